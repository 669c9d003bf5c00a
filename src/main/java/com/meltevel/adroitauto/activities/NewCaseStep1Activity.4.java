package com.meltevel.adroitauto.activities;

import android.text.InputFilter;
import android.text.Spanned;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.Categories;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.MMV;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.List;

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    MaterialSpinner company, aggregator_client_spinner, serviceType, veh_location_spinner;
    TextInputLayout mobile_search_textinputlayout, regnum_textinputlayout;
    LinearLayout payment_mode_ll;
    RadioGroup mRgAllButtons;
    TextView val_payment_mode_error;
    MaterialSpinner businessType;
    MaterialSpinner regionName;
    MaterialSpinner branchName;
    CreateCase createCaseFrom;
    TextInputLayout textInputLayout_name, textInputLayout_mobile, textInputLayout_address, textInputLayout_email, textinputlayout_add_ref, textinputlayout_proposer_name;
    MaterialSpinner spinner_state, spinner_city, spinner_vehicle_state, spinner_vehicle_city, spinner_relation;
    EditText registrationNum, add_ref, customer_address, contactNo, customerName, proposer_name;
    LinearLayout newFieldsCTEMp_LL, mobilesearch_ll;
    boolean add_ref_mand, vehicel_other, vehicle_flag;
    TextInputLayout vehicle_name_textinputlayout;
    EditText mobileSearch, customer_email, veh_location;
    LinearLayout veh_location_ll;

    MaterialSpinner branchMangerName, branchExecutive_name;
    MaterialSpinner vehicalMake, vehicalModel, vehicalVariant, productType, productSubType;

    Boolean validate_check = true;
    String selectedAggregatorID = "";
    /**
     * Company, region and branch start at "0", the other ids at "".
     */
    String selectedCompIdNew = "0";
    String selectedCompRoIdNew = "0";
    String selectedBranchIdNew = "0";
    String selectedProductIDNew = "";
    String selectedProductSubIDNew = "";
    String selectedBusinessID = "";
    String selectedBusinessIDNew = "";
    String selectedServiceIDNew = "";
    String selectedServiceName = "";
    /**
     * -1 means no saved id matched an entry in that list.
     */
    int bs_pos = -1;
    int se_pos = -1;
    int p_pos = -1;
    int ps_pos = -1;

    ArrayList<String> makesStringList = new ArrayList<>();
    ArrayList<String> modelStringList = new ArrayList<>();
    ArrayList<String> variantsStringList = new ArrayList<>();
    String geo_data = "", search_mobile = "";
    private int makeSelection = -1;
    private int modelSelection = -1;

    /**
     * Clears every field error first, so only the checks that fail on this pass show a message. No
     * check stops the others, so every invalid field is marked in one pass.
     */
    void validateForm() {
        validate_check = true;
        company.setError("");
        mobile_search_textinputlayout.setError("");
        branchName.setError("");
        regionName.setError("");
        branchExecutive_name.setError("");
        branchMangerName.setError("");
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
        vehicalMake.setError("");
        vehicalModel.setError("");
        spinner_city.setError("");
        spinner_state.setError("");
        spinner_relation.setError("");
        // Only checked while the search row is shown; the trimmed number must be exactly 10
        // characters.
        if (mobilesearch_ll.getVisibility() == LinearLayout.VISIBLE) {
            if (mobileSearch.getText().toString().trim().length() != 10) {
                shiftScreenShowError(getString(R.string.screen1_pls_enter_mobile), mobile_search_textinputlayout, mobileSearch);
            }
        }
        if (newFieldsCTEMp_LL.getVisibility() == LinearLayout.VISIBLE) {
            if (company.getVisibility() == LinearLayout.VISIBLE && validateSpn(company)) {
                shiftScreenShowError(getString(R.string.screen1_pls_select_company), company, company);
            }
            if (regionName.getVisibility() == LinearLayout.VISIBLE && validateSpn(regionName)) {
                shiftScreenShowError(getString(R.string.screen1_pls_select_region), regionName, company);
            }
            if (branchName.getVisibility() == LinearLayout.VISIBLE && validateSpn(branchName)) {
                shiftScreenShowError(getString(R.string.screen1_pls_select_branch), branchName, regionName);
            }
            if (aggregator_client_spinner.getVisibility() == LinearLayout.VISIBLE && validateSpn(aggregator_client_spinner)) {
                shiftScreenShowError(getString(R.string.screen1_pls_select_client), aggregator_client_spinner, branchName);
            }
            // Business and service are checked whenever the block is visible, even though their
            // own visibility is not tested, unlike the spinners above.
            if (validateSpn(businessType)) {
                shiftScreenShowError(getString(R.string.screen1_pls_select_business), businessType, branchMangerName);
            }
            if (validateSpn(serviceType)) {
                shiftScreenShowError(getString(R.string.screen1_pls_select_service), serviceType, businessType);
            }
        }
        if (add_ref_mand) {
            if (Utility.validateRef(add_ref)) {
                // An empty reference and a reference of the wrong length get different messages.
                shiftScreenShowError(add_ref.getText().toString().length() == 0 ? getString(R.string.screen1_pls_enter_reference) : getString(R.string.screen1_referance_len_2_to_50_char), textinputlayout_add_ref, add_ref);
            }
        }
        if (validateET(customerName)) {
            shiftScreenShowError(getString(R.string.screen1_pls_enter_name), textInputLayout_name, customerName);
        }
        if (validatemob(contactNo)) {
            shiftScreenShowError(contactNo.getText().toString().length() > 0 ? getString(R.string.screen1_pls_enter_correct_mobile) : getString(R.string.screen1_pls_enter_mobile), textInputLayout_mobile, contactNo);
        }
        // Email is optional: it is validated only when it is not blank.
        if (!(customer_email.getText().toString().trim().length() == 0)) {
            if (!validateEmail(customer_email)) {
                shiftScreenShowError(getString(R.string.screen1_pls_enter_valid_email), textInputLayout_email, customer_email);
            }
        }
        if (textinputlayout_proposer_name.getVisibility() == LinearLayout.VISIBLE) {
            if (!(proposer_name.getText().toString().trim().length() == 0)) {
                // The emptiness test trims but this length test does not, so a name padded with
                // spaces can reach 3 characters.
                if (proposer_name.getText().toString().length() < 3) {
                    shiftScreenShowError(getString(R.string.screen1_name_lenght_min), textinputlayout_proposer_name, proposer_name);
                } else if (!proposer_name.getText().toString().matches("^[a-zA-Z0-9 &-/]+$")) {
                    shiftScreenShowError(getString(R.string.screen1_name_alphanumeric), textinputlayout_proposer_name, proposer_name);
                }
            }
        }
        if (customer_address.getText().toString().trim().length() > 0) {
            // The length is counted on the untrimmed text: 6 to 50 characters, inclusive.
            if (!(customer_address.getText().toString().length() >= 6 && customer_address.getText().toString().length() <= 50)) {
                shiftScreenShowError(getString(R.string.screen1_lenght_6_to_50_char), textInputLayout_address, customer_address);
            } else {
                // The class holds a backslash, and ")-." is a range, so * and + pass too; a
                // failure here shows the same 6-to-50 message as a wrong length.
                if (!customer_address.getText().toString().matches("^[a-zA-Z0-9 #/\\\\()-.,:\\[\\]]+$")) {
                    shiftScreenShowError(getString(R.string.screen1_lenght_6_to_50_char), textInputLayout_address, customer_address);
                }
            }
        }
        // Users of type "1" skip the customer and vehicle state/city checks below.
        if (!Pref.getIn().getUserType().equalsIgnoreCase("1")) {
            if (spinner_state.getVisibility() == LinearLayout.VISIBLE) {
                if (validateSpn(spinner_state)) {
                    shiftScreenShowError(getString(R.string.screen1_pls_select_state), spinner_state, customer_address);
                }
            }
        }
        if (!Pref.getIn().getUserType().equalsIgnoreCase("1")) {
            if (spinner_city.getVisibility() == LinearLayout.VISIBLE) {
                if (validateSpn(spinner_city)) {
                    shiftScreenShowError(getString(R.string.screen1_pls_select_city), spinner_city, spinner_state);
                }
            }
        }
        // These two checks set the error and scroll directly instead of going through
        // shiftScreenShowError.
        if (veh_location_ll.getVisibility() == LinearLayout.VISIBLE) {
            if (veh_location_spinner.getVisibility() == LinearLayout.VISIBLE) {
                if (validateSpn(veh_location_spinner)) {
                    veh_location_spinner.setError(getString(R.string.screen1_pls_enter_vehicle_location));
                    shiftscreen(veh_location_ll);
                }
            }
        }
        // Free-text location is required when "Other" was chosen, and checked whenever anything
        // was typed.
        if (vehicel_other || veh_location.getText().toString().trim().length() > 0) {
            if (validateET(veh_location)) {
                vehicle_name_textinputlayout.setError(getString(R.string.screen1_pls_enter_vehicle_location));
                shiftscreen(veh_location);
            }
        }
        if (!Pref.getIn().getUserType().equalsIgnoreCase("1")) {
            if (validateSpn(spinner_vehicle_state)) {
                shiftScreenShowError(getString(R.string.screen1_select_vehicle_state), spinner_vehicle_state, customer_address);
            }
        }
        if (!Pref.getIn().getUserType().equalsIgnoreCase("1")) {
            if (validateSpn(spinner_vehicle_city)) {
                shiftScreenShowError(getString(R.string.screen1_pls_select_vehicle_city), spinner_vehicle_city, spinner_vehicle_state);
            }
        }
        if (validateregNoNew(registrationNum)) {
            shiftScreenShowError(getString(R.string.screen1_enter_vehicle_regno), regnum_textinputlayout, registrationNum);
        }
        if (validateSpn(productType)) {
            shiftScreenShowError(getString(R.string.screen1_pls_select_product_type), productType, registrationNum);
        }
        if (validateSpn(productSubType)) {
            shiftScreenShowError(getString(R.string.screen1_pls_select_product_type), productSubType, registrationNum);
        }
        if (validateSpn(vehicalMake)) {
            shiftScreenShowError(getString(R.string.screen1_pls_select_product_type), vehicalMake, vehicalMake);
        }
        if (validateSpn(vehicalModel)) {
            shiftScreenShowError(getString(R.string.screen1_pls_select_model), vehicalModel, vehicalMake);
        }

        // With variants optional, a variant is still required unless selectedBusinessID is "1".
        // Otherwise it is always required.
        if (Pref.getIn().getVariant_optional().equalsIgnoreCase("y")) {
            if (!selectedBusinessID.equals("1")) {
                if (validateSpn(vehicalVariant)) {
                    shiftScreenShowError(getString(R.string.screen1_pls_select_variant), vehicalVariant, vehicalVariant);
                }
            }
        } else {
            if (validateSpn(vehicalVariant)) {
                shiftScreenShowError(getString(R.string.screen1_pls_select_variant), vehicalVariant, vehicalVariant);
            }
        }

        if (payment_mode_ll.getVisibility() == LinearLayout.VISIBLE) {
            if (mRgAllButtons.getVisibility() == LinearLayout.VISIBLE) {
                // -1 means no radio button is checked. The group has no error slot of its own, so
                // a separate TextView shows the message.
                if (mRgAllButtons.getCheckedRadioButtonId() == -1) {
                    val_payment_mode_error.setText(getString(R.string.screen1_pls_select_payment_mode));
                    val_payment_mode_error.setVisibility(LinearLayout.VISIBLE);
                    shiftscreen(payment_mode_ll);
                }
            }
        }
    }

    public void filldata() {
        // No-op when there is no saved case, leaving the defaults in place.
        if (createCaseFrom == null) {
            return;
        }
        // These ids are copied before any spinner list is built, because the get*Data builders
        // compare against them to find the entry to preselect.
        selectedCompIdNew = createCaseFrom.getClient_id();
        selectedCompRoIdNew = createCaseFrom.getRo_id();
        selectedBranchIdNew = createCaseFrom.getBo_id();
        selectedAggregatorID = createCaseFrom.getActual_client_id();
        selectedProductIDNew = createCaseFrom.getProduct_id();
        selectedProductSubIDNew = createCaseFrom.getProduct_sub_type_id();
        selectedBusinessIDNew = createCaseFrom.getBusiness_id();
        selectedServiceIDNew = createCaseFrom.getService_id();
        selectedServiceName = createCaseFrom.getService_name();

        registrationNum.setText(createCaseFrom.getReg_num());
        add_ref.setText(createCaseFrom.getAdd_ref_number());
        geo_data = createCaseFrom.getVehicle_location();
        // Null becomes "" so the contains/replace calls below cannot fail.
        if (geo_data == null) {
            geo_data = "";
        }
        // A location starting "Other|" marks free text typed by the user; the flags make
        // validateForm require the text field.
        if (geo_data.contains("Other|")) {
            vehicle_flag = true;
            vehicel_other = true;
            veh_location.setText(geo_data);
        }
        // Runs on every path and removes every "Other|", so the field only ever shows the bare
        // location.
        veh_location.setText(geo_data.replace("Other|", ""));
        contactNo.setText(createCaseFrom.getCp_mobile());
        customer_email.setText(createCaseFrom.getEmail());
        customer_address.setText(createCaseFrom.getAddress());
        customerName.setText(createCaseFrom.getCp_name());
        proposer_name.setText(createCaseFrom.getProposer_name());
        // For users not of type "1" the search mobile comes from the saved case and is locked.
        if (!Pref.getIn().getUserType().equalsIgnoreCase("1")) {
            search_mobile = createCaseFrom.getSearch_mobile();
            mobileSearch.setText(createCaseFrom.getSearch_mobile());
            mobileSearch.setEnabled(false);
        }
    }

    public boolean validateEmail(EditText editText) {
        String email = editText.getText().toString().trim();
        boolean result = false;
        // Blank input returns false without running the pattern.
        if (email.length() > 0) {
            result = Patterns.EMAIL_ADDRESS.matcher(email).matches();
        }
        return result;
    }

    // Rejects surrogates (emoji), non-spacing marks and other symbols
    public static InputFilter[] getFilter() {
        return new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            int type = Character.getType(source.charAt(i));
                            if (type == Character.SURROGATE || type == Character.NON_SPACING_MARK || type == Character.OTHER_SYMBOL) {
                                // Returning an empty string drops the whole inserted chunk, not
                                // just the bad character, so pasting "ab" plus an emoji inserts
                                // nothing. An emoji arrives as a surrogate pair, so checking each
                                // char finds it.
                                return "";
                            }
                        }
                        // Null tells the framework to keep the input unchanged.
                        return null;
                    }
                }
        };
    }

    /**
     * from 0 builds business entries and from 1 service entries; any other value yields one empty
     * GeneralPojo per item. Matching ids are compared ignoring case.
     */
    ArrayList<GeneralPojo> getBusineessData(List<BusinessType> data, int from) {
        ArrayList<GeneralPojo> result = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo obj = new GeneralPojo();
            if (from == 0) {
                if (selectedBusinessIDNew.equalsIgnoreCase(data.get(i).getBusiness_id())) {
                    // Written only on a match; with duplicate ids the last one wins.
                    bs_pos = i;
                }
                obj.setId(data.get(i).getBusiness_id());
                obj.setName(data.get(i).getBusiness_name());
            } else if (from == 1) {
                if (selectedServiceIDNew.equalsIgnoreCase(data.get(i).getServicetype_id())) {
                    se_pos = i;
                }
                obj.setId(data.get(i).getServicetype_id());
                obj.setName(data.get(i).getServicetype_name());
            }
            result.add(obj);
        }
        return result;
    }

    ArrayList<GeneralPojo> getCategoryRawData(List<Categories> data, int from) {
        ArrayList<GeneralPojo> result = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo obj = new GeneralPojo();
            if (from == 0) {
                obj.setId(data.get(i).getCat_id());
                obj.setName(data.get(i).getCat_name());
            } else if (from == 1) {
                obj.setId(data.get(i).getType_id());
                obj.setName(data.get(i).getType_name());
            }
            result.add(obj);
        }
        return result;
    }

    /**
     * Also records in ps_pos the index of the saved sub-type, if present.
     */
    ArrayList<GeneralPojo> getProductSubRawData(List<ProductSubTypes> data) {
        ArrayList<GeneralPojo> result = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo obj = new GeneralPojo();
            obj.setId(data.get(i).getSub_type_id());
            obj.setName(data.get(i).getSub_type_name());
            result.add(obj);
            if (selectedProductSubIDNew.equalsIgnoreCase(data.get(i).getSub_type_id())) {
                ps_pos = i;
            }
        }
        return result;
    }

    /**
     * Also records in p_pos the index of the saved product type, if present.
     */
    ArrayList<GeneralPojo> getProductRawData(List<ProductType> data) {
        ArrayList<GeneralPojo> result = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo obj = new GeneralPojo();
            obj.setId(data.get(i).getType_id());
            obj.setName(data.get(i).getType_name());
            result.add(obj);
            if (selectedProductIDNew.equalsIgnoreCase(data.get(i).getType_id())) {
                p_pos = i;
            }
        }
        return result;
    }

    ArrayList<GeneralPojo> getMMVRawData(List<MMV> data, int from) {
        ArrayList<GeneralPojo> result = new ArrayList<>();
        // The saved index is reset first, so a list without the saved name leaves it at -1 rather
        // than an index from an older list.
        if (from == 0) {
            makeSelection = -1;
        } else if (from == 1) {
            modelSelection = -1;
        }
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo obj = new GeneralPojo();
            if (from == 0) {
                // Makes and models are preselected by name against the saved preferences, ignoring
                // case; variants get no preselection.
                if (data.get(i).getMake_name().equalsIgnoreCase(Pref.getIn().getPrefString("VehicleMake"))) {
                    makeSelection = i;
                }
                // These string lists are only appended to; this method never clears them.
                makesStringList.add(data.get(i).getMake_name());
                obj.setId(data.get(i).getMake_id());
                obj.setName(data.get(i).getMake_name());
            } else if (from == 1) {
                if (data.get(i).getModel_name().equalsIgnoreCase(Pref.getIn().getPrefString("VehicleModel"))) {
                    modelSelection = i;
                }
                modelStringList.add(data.get(i).getModel_name());
                obj.setId(data.get(i).getModel_id());
                obj.setName(data.get(i).getModel_name());
            } else if (from == 2) {
                variantsStringList.add(data.get(i).getVariant_name());
                obj.setId(data.get(i).getVariant_id());
                obj.setName(data.get(i).getVariant_name());
            }
            result.add(obj);
        }
        return result;
    }

}
