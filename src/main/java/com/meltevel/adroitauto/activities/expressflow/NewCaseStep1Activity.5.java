package com.meltevel.adroitauto.activities.expressflow;

import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetProductTypes;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.Categories;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Step-one form. validateForm checks the inputs, and the helpers turn local database rows into
 * GeneralPojo items for the spinners.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    boolean vehicel_other;

    boolean add_ref_mand;

    LinearLayout veh_location_ll;

    ArrayList<GeneralPojo> productTypeList = new ArrayList<>();

    String client_ofe_id = "";

    Boolean validate_check = true;

    EditText proposer_name, customerName, contactNo, customer_address, registrationNum, mobileSearch,
            veh_location, customer_email, add_ref;

    MaterialSpinner company, spinner_vehicle_state, spinner_vehicle_city, branchName, regionName, productType, productSubType;
    FloatingActionButton button;

    /**
     * Ids that getCRBMData compares against, ignoring case, to set client_pos, ro_pos and bo_pos.
     */
    String selectedCompIdNew = "0";
    String selectedCompRoIdNew = "0";
    String selectedBranchIdNew = "0";

    TextInputLayout textInputLayout_mobile, textInputLayout_name, textInputLayout_address, regnum_textinputlayout, mobile_search_textinputlayout;
    LinearLayout payment_mode_ll, mobilesearch_ll, newFieldsCTEMp_LL;
    TextInputLayout textInputLayout_email;
    TextView val_payment_mode_error;
    RadioGroup mRgAllButtons;


    String selectedProductID = "";
    MaterialSpinnerCustomAdapter productTypeAdapter;

    /**
     * Positions set by getCRBMData. Each stays -1 until a row matches.
     */
    int client_pos = -1, ro_pos = -1, bo_pos = -1;

    MaterialSpinner businessType;
    MaterialSpinner serviceType;

    TextInputLayout veh_location_textinputlayout, textinputlayout_add_ref, textinputlayout_proposer_name;
    MaterialSpinner veh_location_spinner, aggregator_client_spinner, spinner_state, spinner_city;

    /**
     * Allowed client, regional and branch ids. When a list is non-empty, getCRBMData lists only
     * ids found in it.
     */
    ArrayList<String> freelancerHo = new ArrayList<>();
    ArrayList<String> freelancerRo = new ArrayList<>();
    ArrayList<String> freelancerBo = new ArrayList<>();

    /**
     * Clears every error first, so fields corrected since the last attempt lose their old message.
     * Then it checks fields top to bottom. Each failed check reports through shiftScreenShowError,
     * or sets its own error and scrolls. validate_check is reset to true here and not changed
     * elsewhere in this method.
     */
    void validateForm() {
        validate_check = true;
        company.setError("");
        mobile_search_textinputlayout.setError("");
        branchName.setError("");
        regionName.setError("");
        businessType.setError("");
        serviceType.setError("");

        textInputLayout_name.setError("");
        textInputLayout_mobile.setError("");
        textInputLayout_address.setError("");
        textInputLayout_email.setError("");
        regnum_textinputlayout.setError("");
        aggregator_client_spinner.setError("");
        textinputlayout_add_ref.setError("");
        productType.setError("");
        productSubType.setError("");
        spinner_city.setError("");
        spinner_state.setError("");
        if (mobilesearch_ll.getVisibility() == View.VISIBLE) {
            // Only the length is checked. It must be exactly 10 characters after trimming, so 9 or
            // 11 fail.
            if (mobileSearch.getText().toString().trim().length() != 10) {
                shiftScreenShowError(getString(R.string.screen1_pls_enter_mobile), mobile_search_textinputlayout, mobileSearch);
            }
        }

        if (newFieldsCTEMp_LL.getVisibility() == View.VISIBLE) {
            if (company.getVisibility() == View.VISIBLE) {
                if (validateSpn(company)) {
                    String msg = getString(R.string.screen1_pls_select_company);
                    shiftScreenShowError(msg, company, company);
                }
            }
            if (regionName.getVisibility() == View.VISIBLE) {
                if (validateSpn(regionName)) {
                    String msg = getString(R.string.screen1_pls_select_region);
                    shiftScreenShowError(msg, regionName, company);
                }
            }
            if (branchName.getVisibility() == View.VISIBLE) {
                if (validateSpn(branchName)) {
                    String msg = getString(R.string.screen1_pls_select_branch);
                    shiftScreenShowError(msg, branchName, regionName);
                }
            }

            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                if (validateSpn(aggregator_client_spinner)) {
                    String msg = getString(R.string.screen1_pls_select_client);
                    shiftScreenShowError(msg, aggregator_client_spinner, branchName);
                }
            }

            if (validateSpn(businessType)) {
                String msg = getString(R.string.screen1_pls_select_business);
                shiftScreenShowError(msg, businessType, businessType);
            }

            if (validateSpn(serviceType)) {
                String msg = getString(R.string.screen1_pls_select_service);
                shiftScreenShowError(msg, serviceType, serviceType);
            }


        }

        // The reference is checked only when add_ref_mand is set. An empty field gets the
        // enter-reference message, and any other failure gets the 2-to-50-character message.
        if (add_ref_mand) {
            if (Utility.validateRef(add_ref)) {
                String msg = "";
                if (add_ref.getText().toString().length() == 0) {
                    msg = getString(R.string.screen1_pls_enter_reference);
                } else {
                    msg = getString(R.string.screen1_referance_len_2_to_50_char);
                }
                shiftScreenShowError(msg, textinputlayout_add_ref, add_ref);

            }
        }

        if (validateET(customerName)) {
            String customername = getString(R.string.screen1_pls_enter_name);
            shiftScreenShowError(customername, textInputLayout_name, customerName);
        }
        if (validatemob(contactNo)) {
            String contactno = contactNo.getText().toString().length() > 0 ? getString(R.string.screen1_pls_enter_correct_mobile) : getString(R.string.screen1_pls_enter_mobile);
            shiftScreenShowError(contactno, textInputLayout_mobile, contactNo);
        }
        // Email is optional, so a blank field skips the check. This matters because validateEmail
        // returns false for blank input.
        if (customer_email.getText().toString().trim().length() != 0) {
            if (!validateEmail(customer_email)) {
                String msg = getString(R.string.screen1_pls_enter_valid_email);
                shiftScreenShowError(msg, textInputLayout_email, customer_email);
            }
        }
        if (textinputlayout_proposer_name.getVisibility() == View.VISIBLE) {
            if (proposer_name.getText().toString().trim().length() != 0) {
                // Runs only when a proposer name is typed. The name needs at least 3 characters,
                // counted untrimmed, and then must match the allowed-character pattern.
                if (proposer_name.getText().toString().length() < 3) {
                    shiftScreenShowError(getString(R.string.screen1_name_lenght_min), textinputlayout_proposer_name, proposer_name);
                } else if (!proposer_name.getText().toString().matches("^[a-zA-Z0-9 &-/]+$")) {
                    shiftScreenShowError(getString(R.string.screen1_name_alphanumeric), textinputlayout_proposer_name, proposer_name);
                }
            }
        }
        if (customer_address.getText().toString().trim().length() > 0) {
            // Length is counted on the untrimmed text and must be 6 to 50. A failed length check
            // and a failed character pattern both show the same length message.
            if (customer_address.getText().toString().length() < 6 || customer_address.getText().toString().length() > 50) {
                shiftScreenShowError(getString(R.string.screen1_lenght_6_to_50_char), textInputLayout_address, customer_address);
            } else if (!customer_address.getText().toString().matches("^[a-zA-Z0-9 #/\\\\()-.,:\\[\\]]+$")) {
                shiftScreenShowError(getString(R.string.screen1_lenght_6_to_50_char), textInputLayout_address, customer_address);
            }

        }

        // User type "1" skips the state and city checks here, and also the vehicle state and city
        // checks below.
        if (!Pref.getIn().getUserType().equalsIgnoreCase("1")) {
            if (spinner_state.getVisibility() == View.VISIBLE) {
                if (validateSpn(spinner_state)) {
                    String msg = getString(R.string.screen1_pls_select_state);
                    shiftScreenShowError(msg, spinner_state, customer_address);
                }
            }
        }

        if (!Pref.getIn().getUserType().equalsIgnoreCase("1")) {
            if (spinner_city.getVisibility() == View.VISIBLE) {
                if (validateSpn(spinner_city)) {
                    String msg = getString(R.string.screen1_pls_select_city);
                    shiftScreenShowError(msg, spinner_city, spinner_state);
                }
            }
        }


        if (veh_location_ll.getVisibility() == View.VISIBLE) {
            if (veh_location_spinner.getVisibility() == View.VISIBLE) {
                if (validateSpn(veh_location_spinner)) {
                    veh_location_spinner.setError(getString(R.string.screen1_pls_enter_vehicle_location));
                    shiftscreen(veh_location_ll);
                }
            }
        }

        // The typed vehicle location is checked when vehicel_other is set. It is also checked
        // whenever anything was typed, even if vehicel_other is not set.
        if (vehicel_other || veh_location.getText().toString().trim().length() > 0) {

            if (validateET(veh_location)) {
                veh_location_textinputlayout.setError(getString(R.string.screen1_pls_enter_vehicle_location));
                shiftscreen(veh_location);
            }
        }

        // Unlike the customer state and city, the vehicle state and city are checked without
        // regard to visibility, for every user type other than "1".
        if (!Pref.getIn().getUserType().equalsIgnoreCase("1")) {
            if (validateSpn(spinner_vehicle_state)) {
                String msg = getString(R.string.screen1_select_vehicle_state);
                shiftScreenShowError(msg, spinner_vehicle_state, customer_address);
            }
        }

        if (!Pref.getIn().getUserType().equalsIgnoreCase("1")) {
            if (validateSpn(spinner_vehicle_city)) {
                String msg = getString(R.string.screen1_pls_select_vehicle_city);
                shiftScreenShowError(msg, spinner_vehicle_city, spinner_vehicle_state);
            }
        }
        if (validateregNo(registrationNum)) {
            String regnum = getString(R.string.screen1_enter_vehicle_regno);
            shiftScreenShowError(regnum, regnum_textinputlayout, registrationNum);
        }

        if (validateSpn(productType)) {
            String msg = getString(R.string.screen1_pls_select_product_type);
            shiftScreenShowError(msg, productType, registrationNum);
        }
        if (validateSpn(productSubType)) {
            String msg = getString(R.string.screen1_pls_select_product_type);
            shiftScreenShowError(msg, productSubType, registrationNum);
        }

        if (payment_mode_ll.getVisibility() == View.VISIBLE) {
            if (mRgAllButtons.getVisibility() == View.VISIBLE) {

                // -1 means no radio button is checked. RadioGroup has no error slot, so the
                // message goes to val_payment_mode_error.
                if (mRgAllButtons.getCheckedRadioButtonId() == -1) {
                    val_payment_mode_error.setText(getString(R.string.screen1_pls_select_payment_mode));
                    val_payment_mode_error.setVisibility(View.VISIBLE);
                    shiftscreen(payment_mode_ll);
                }
            }

        }


    }

    /**
     * Trims the text before matching against Patterns.EMAIL_ADDRESS. Blank input returns false, so
     * callers decide separately whether an empty email is allowed.
     */
    public boolean validateEmail(EditText et) {
        CharSequence _email = et.getText().toString().trim();
        if (_email.length() > 0) {
            Pattern pattern = Patterns.EMAIL_ADDRESS;
            return pattern.matcher(_email).matches();
        }
        return false;
    }

    /**
     * from 0 maps the business id and name, and from 1 maps the service type id and name. Any
     * other value still adds one empty GeneralPojo per row, so the result always has lst.size()
     * entries.
     */
    ArrayList<GeneralPojo> getBusineessData(final List<BusinessType> lst, int from) {
        ArrayList<GeneralPojo> mBean = new ArrayList<>();

        for (int i = 0; i < lst.size(); i++) {
            GeneralPojo _pojo = new GeneralPojo();
            if (from == 0) {
                _pojo.setId(lst.get(i).getBusiness_id());
                _pojo.setName(lst.get(i).getBusiness_name());
            } else if (from == 1) {
                _pojo.setId(lst.get(i).getServicetype_id());
                _pojo.setName(lst.get(i).getServicetype_name());
            }

            mBean.add(_pojo);
        }

        return mBean;
    }

    /**
     * from 0 maps the category id and name, and from 1 maps the type id and name. Other values
     * give one empty entry per row.
     */
    ArrayList<GeneralPojo> getCategoryRawData(final List<Categories> lst, int from) {
        ArrayList<GeneralPojo> mBean = new ArrayList<>();

        for (int i = 0; i < lst.size(); i++) {
            GeneralPojo _pojo = new GeneralPojo();
            if (from == 0) {
                _pojo.setId(lst.get(i).getCat_id());
                _pojo.setName(lst.get(i).getCat_name());
            } else if (from == 1) {
                _pojo.setId(lst.get(i).getType_id());
                _pojo.setName(lst.get(i).getType_name());
            }

            mBean.add(_pojo);
        }

        return mBean;
    }

    /**
     * One entry per sub type, in lst order.
     */
    ArrayList<GeneralPojo> getProductSubRawData(final List<ProductSubTypes> lst) {
        ArrayList<GeneralPojo> mBean = new ArrayList<>();

        for (int i = 0; i < lst.size(); i++) {
            GeneralPojo _pojo = new GeneralPojo();
            _pojo.setId(lst.get(i).getSub_type_id());
            _pojo.setName(lst.get(i).getSub_type_name());

            mBean.add(_pojo);
        }

        return mBean;
    }

    /**
     * One entry per product type, in lst order. fetchProductType puts a placeholder in front of
     * these.
     */
    ArrayList<GeneralPojo> getProductRawData(final List<ProductType> lst) {
        ArrayList<GeneralPojo> mBean = new ArrayList<>();

        for (int i = 0; i < lst.size(); i++) {
            GeneralPojo _pojo = new GeneralPojo();
            _pojo.setId(lst.get(i).getType_id());
            _pojo.setName(lst.get(i).getType_name());

            mBean.add(_pojo);
        }

        return mBean;
    }

    // from: 0 = clients, 1 = regional offices, 2 = branch offices
    ArrayList<GeneralPojo> getCRBMData(final List<BranchUsers> lst, int from) {
        ArrayList<GeneralPojo> mBean = new ArrayList<>();

        for (int i = 0; i < lst.size(); i++) {
            GeneralPojo _pojo = new GeneralPojo();
            if (from == 0) {
                // Rows with an empty id or name are skipped. Position fields are not reset here,
                // so they keep their earlier value when no row matches.
                if (!lst.get(i).getClient_id().equals("")) {
                    if (!lst.get(i).getClient_name().equals("")) {
                        _pojo.setId(lst.get(i).getClient_id());
                        _pojo.setName(lst.get(i).getClient_name());
                        _pojo.setCatid(lst.get(i).getClient_cat_id());
                        _pojo.setLocation_list(lst.get(i).getLocation_list());
                        _pojo.setExpress_flow_eligible(lst.get(i).getExpress_flow_eligible());

                        _pojo.setLocation_list_applicable(lst.get(i).getLocation_list_applicable());
                        _pojo.setAggregatorclientid(lst.get(i).getIs_aggregator_client());
                        _pojo.setAdd_ref(lst.get(i).getRef_no_mandatory());
                        _pojo.setVahan_flow_eligible(lst.get(i).getVahan_flow_eligible());
                        // With no freelancer client list and an empty client_ofe_id, every named
                        // client is listed, and a row whose id matches selectedCompIdNew sets
                        // client_pos. Otherwise only ids in freelancerHo are listed. So a
                        // non-empty client_ofe_id with an empty freelancerHo lists nothing.
                        if (freelancerHo.size() == 0 && client_ofe_id.equalsIgnoreCase("")) {
                            mBean.add(_pojo);

                            if (lst.get(i).getClient_id().equalsIgnoreCase(selectedCompIdNew)) {
                                client_pos = i;
                            }

                        } else {
                            if (freelancerHo.contains(lst.get(i).getClient_id())) {


                                // With exactly one allowed client, position 0 is used, the first
                                // entry listed.
                                if (freelancerHo.size() == 1) {
                                    client_pos = 0;
                                }

                                mBean.add(_pojo);
                            }
                        }
                    }

                }
            } else if (from == 1) {
                if (!lst.get(i).getRo_id().equals("")) {
                    if (!lst.get(i).getRo_name().equals("")) {
                        _pojo.setId(lst.get(i).getRo_id());
                        _pojo.setName(lst.get(i).getRo_name());
                        _pojo.setAggregatorclientid(lst.get(i).getIs_aggregator_client());
                        _pojo.setAdd_ref(lst.get(i).getRef_no_mandatory());

                        // Same filtering as for clients, using freelancerRo and
                        // selectedCompRoIdNew.
                        if (freelancerRo.size() == 0 && client_ofe_id.equalsIgnoreCase("")) {

                            if (lst.get(i).getRo_id().equalsIgnoreCase(selectedCompRoIdNew)) {
                                ro_pos = i;
                            }

                            mBean.add(_pojo);

                        } else {
                            if (freelancerRo.contains(lst.get(i).getRo_id())) {

                                if (freelancerRo.size() == 1) {
                                    ro_pos = 0;
                                }
                                mBean.add(_pojo);
                            }
                        }
                    }
                }
            } else if (from == 2) {
                if (!lst.get(i).getBo_id().equals("")) {
                    if (!lst.get(i).getBo_name().equals("")) {
                        _pojo.setId(lst.get(i).getBo_id());
                        _pojo.setName(lst.get(i).getBo_name());
                        _pojo.setAggregatorclientid(lst.get(i).getIs_aggregator_client());
                        _pojo.setAdd_ref(lst.get(i).getRef_no_mandatory());

                        // Same filtering as for clients, using freelancerBo and
                        // selectedBranchIdNew.
                        if (freelancerBo.size() == 0 && client_ofe_id.equalsIgnoreCase("")) {

                            mBean.add(_pojo);

                            if (lst.get(i).getBo_id().equalsIgnoreCase(selectedBranchIdNew)) {
                                bo_pos = i;
                            }

                        } else {
                            if (freelancerBo.contains(lst.get(i).getBo_id())) {
                                if (freelancerBo.size() == 1) {
                                    bo_pos = 0;
                                }
                                mBean.add(_pojo);
                            }
                        }
                    }
                }
            }

        }

        return mBean;
    }

    // from: 0 = fill the product type spinner, 1 = check access to the selected product type
    void fetchProductType(final int from, String service_id, String branch_id, final String businessid) {

        LocalDB.getInstance(this).getProductType(from, service_id, branch_id, businessid, new GetProductTypes() {

            @Override
            public void onSuccess(List<ProductType> list) {
                switch (from) {
                    case 0:

                        productTypeList = new ArrayList<>();
                        productTypeList.clear();

                        // The placeholder at index 0 carries only a name and no id. The real
                        // product types follow it.
                        GeneralPojo _selpropojo = new GeneralPojo();
                        _selpropojo.setName(getString(R.string.screen1_select_product_type));
                        productTypeList.add(_selpropojo);


                        productTypeList.addAll(getProductRawData(list));

                        productType.setEmpty("");
                        productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        productType.setAdapter(productTypeAdapter);

                        // Size 2 means the placeholder plus exactly one product, and that product
                        // is selected so the user need not pick it.
                        if (productTypeList.size() == 2) {
                            productType.setSelection(1);
                        }

                        break;
                    case 1:
                        // A null or empty result ends the access check with an alert. The button
                        // is enabled again so the form can be submitted again.
                        if (list == null || (list != null && list.size() == 0)) {

                            button.setEnabled(true);
                            alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_product_type));
                            return;
                        }


                        boolean acccess_flag = false;
                        // The chosen product passes only if its id is in the returned list,
                        // compared ignoring case. Only then does the sub type lookup run, and the
                        // button is not re-enabled on that path.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getType_id().equalsIgnoreCase(selectedProductID)) {
                                acccess_flag = true;
                                break;
                            }
                        }

                        if (acccess_flag) {
                            fetchProductSubType(1, selectedProductID);
                        } else {
                            button.setEnabled(true);
                            alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_product_type));
                        }
                        break;
                }
            }

            @Override
            public void onFailure(String errorResult) {
                // Failure also enables the button, as the other stopping paths do.
                button.setEnabled(true);

                new StringBuilder().append("data not available").append(errorResult);
            }

        });
    }

}
