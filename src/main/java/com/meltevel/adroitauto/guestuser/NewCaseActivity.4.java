package com.meltevel.adroitauto.guestuser;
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
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Payment_modes;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Screen for entering a new case: the client, region and branch hierarchy, customer and vehicle
 * details, vehicle state and city, and fee payment mode. The validated input is stored as a
 * CreateCase.
 */
public class NewCaseActivity extends BaseActivity implements UIUpdateConstants {
    Boolean validate_check;
    TextInputLayout textInputLayout_name, textInputLayout_address, textInputLayout_email, textInputLayout_mobile;
    TextInputLayout regnum_textinputlayout, textinputlayout_add_ref, vehicle_name_textinputlayout;
    TextInputEditText customerName, registrationNum, contactNo, chassisNum, vehical_name, add_ref, edt_remarks;
    LinearLayout payment_mode_ll;
    RadioGroup mRgAllButtons;
    MaterialSpinner spinner_city, spinner_state;
    MaterialSpinner company, branchName, regionName, branchMangerName, branchExecutive_name, businessType, aggregator_client_spinner, serviceType, productType, productSubType;
    TextView val_payment_mode_error;
    String selectedAggregatorName = "", selectedAggregatorID = "";
    /**
     * The client, region, branch and manager ids start at "0" instead of "", and that value is
     * saved when no selection was made.
     */
    String selectedCompId = "0", selectedCompName = "",
            selectedCompRoId = "0", selectedCompRoName = "",
            selectedBranchId = "0", selectedBranchName = "",
            selectedBranchMangerId = "0", selectedMagerName = "";
    String selectedCategoryID = "", selectedCategoryName = "";
    String selectedBusinessID = "", selectedBusinessName = "";
    String selectedServiceID = "", selectedServiceName = "";
    String rcpath = "";
    String payment_mode_str = "";
    String selectedProductID = "", selectedProductSubID = "",
            selectedProductName = "";
    ArrayList<GeneralPojo> statesList = new ArrayList<>(), citiesList = new ArrayList<>();
    ArrayList<Payment_modes> payment_modesArrayList = new ArrayList<>();
    List<Cities> states;

    MaterialSpinnerCustomAdapter adapter_state, adapter_cities;
    /**
     * When true, validateForm requires the additional reference number.
     */
    boolean add_ref_mand;

    /**
     * Copies the current selections and field text into a CreateCase and passes it to
     * uploadWithImage. Hierarchy ids that were never selected go out as "0", while the other ids
     * go out as "".
     */
    void createCaseInDB() {
        CreateCase cc = new CreateCase();

        cc.setClient_id(selectedCompId);
        cc.setClient_name(selectedCompName);
        cc.setRo_id(selectedCompRoId);
        cc.setRo_name(selectedCompRoName);
        cc.setBo_id(selectedBranchId);
        cc.setBo_name(selectedBranchName);

        cc.setC_date(Utility.getCurrentDate());
        cc.setU_date(Utility.getCurrentDate());

        cc.setBm_id(selectedBranchMangerId);
        cc.setBm_name(selectedMagerName);

        cc.setCp_name(customerName.getText().toString());
        cc.setCp_mobile(contactNo.getText().toString());
        cc.setReg_num(registrationNum.getText().toString());
        cc.setChassis_no(chassisNum.getText().toString());
        cc.setMmv_name(vehical_name.getText().toString());
        cc.setActual_client_id(selectedAggregatorID);
        cc.setActual_client_name(selectedAggregatorName);
        cc.setBusiness_id(selectedBusinessID);
        cc.setBusiness_name(selectedBusinessName);
        cc.setService_id(selectedServiceID);
        cc.setService_name(selectedServiceName);
        cc.setProduct_id(selectedProductID);
        cc.setProduct_name(selectedProductName);
        cc.setProduct_sub_type_id(selectedProductSubID);
        cc.setCat_id(selectedCategoryID);
        cc.setCat_name(selectedCategoryName);
        cc.setC_date(Utility.getCurrentDate());
        cc.setGuest_image_rc_path(rcpath);
        cc.setGuest_remarks(edt_remarks.getText().toString());
        cc.setActual_client_id(selectedAggregatorID);
        cc.setActual_client_name(selectedAggregatorName);
        cc.setAdd_ref_number(add_ref.getText().toString());

        // With no payment modes the fee mode is blank, and with exactly one its id is used
        // directly because there is nothing to choose. Only with two or more does the radio-button
        // choice in payment_mode_str apply.
        if(payment_modesArrayList.size() == 0){
            cc.setFee_payment_mode("");
        } else if(payment_modesArrayList.size() == 1) {
            cc.setFee_payment_mode("" + payment_modesArrayList.get(0).getId());
        } else {
            cc.setFee_payment_mode(payment_mode_str);
        }
        cc.setSteps("1");
        cc.setImg_status("n");
        cc.setField_values("");
        cc.setUser_id(Pref.getIn().getEmp_id());
        uploadWithImage(cc);
    }

    /**
     * Checks visible fields in screen order and reports each failure through shiftScreenShowError.
     * A true result from a validate helper is treated as a failure.
     */
    void validateForm() {

        // Errors from the previous attempt are cleared first, so only the current failures remain
        // displayed.
        validate_check = true;
        company.setError("");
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
        spinner_city.setError("");
        spinner_state.setError("");

        // Hidden hierarchy spinners are skipped, while business and service type are always
        // checked.
        if (company.getVisibility() == View.VISIBLE) {
            if (validateSpn(company))
                shiftScreenShowError(getString(R.string.screen1_pls_select_company), company, company);
        }
        if (regionName.getVisibility() == View.VISIBLE) {
            if (validateSpn(regionName))
                shiftScreenShowError(getString(R.string.screen1_pls_select_region), regionName, company);
        }
        if (branchName.getVisibility() == View.VISIBLE) {
            if (validateSpn(branchName))
                shiftScreenShowError(getString(R.string.screen1_pls_select_branch), branchName, regionName);
        }
        if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
            if (validateSpn(aggregator_client_spinner))
                shiftScreenShowError(getString(R.string.screen1_pls_select_client), aggregator_client_spinner, branchName);
        }


        if (validateSpn(businessType))
            shiftScreenShowError(getString(R.string.screen1_pls_select_business), businessType, businessType);

        if (validateSpn(serviceType))
            shiftScreenShowError(getString(R.string.screen1_pls_select_service), serviceType, businessType);


        // The reference is checked only when the selected entry marks it mandatory. The message
        // tells an empty entry apart from one of the wrong length.
        if (add_ref_mand && Utility.validateRef(add_ref)) {
            shiftScreenShowError(add_ref.getText().toString().length() == 0 ? getString(R.string.screen1_pls_enter_reference) : getString(R.string.screen1_referance_len_2_to_50_char), textinputlayout_add_ref, add_ref);
        }


        if (validateET(customerName))
            shiftScreenShowError(getString(R.string.screen1_pls_enter_name), textInputLayout_name, customerName);

        // An empty number gets the "enter mobile" message, and a non-empty invalid one gets the
        // "correct mobile" message.
        if (validatemob(contactNo)) {
            shiftScreenShowError(contactNo.getText().toString().length() > 0 ? getString(R.string.screen1_pls_enter_correct_mobile) : getString(R.string.screen1_pls_enter_mobile), textInputLayout_mobile, contactNo);
        }


        if (validateSpn(productType))
            shiftScreenShowError(getString(R.string.screen1_pls_select_product_type), productType, registrationNum);

        if (validateSpn(productSubType))
            shiftScreenShowError(getString(R.string.screen1_pls_select_product_type), productSubType, registrationNum);

        if (validateregNo(registrationNum))
            shiftScreenShowError(getString(R.string.screen1_enter_vehicle_regno), regnum_textinputlayout, registrationNum);

        if (hasAlphaNumericName(vehical_name))
            shiftScreenShowError(getString(R.string.screen1_pls_enter_vehicle_name), vehicle_name_textinputlayout, vehical_name);


        if (spinner_state.getVisibility() == View.VISIBLE) {
            if(validateSpn(spinner_state))
                shiftScreenShowError(getString(R.string.screen1_pls_select_state), spinner_state, spinner_state);
        }

        if (spinner_city.getVisibility() == View.VISIBLE) {
            if(validateSpn(spinner_city))
                shiftScreenShowError(getString(R.string.screen1_pls_select_city), spinner_city, spinner_city);
        }


        // The payment mode must be chosen only when both the section and its radio group are
        // shown; -1 means no radio button is checked. This error goes to its own TextView instead
        // of a text input layout.
        if(payment_mode_ll.getVisibility() == View.VISIBLE) {
            if (mRgAllButtons.getVisibility() == View.VISIBLE) {
                if (mRgAllButtons.getCheckedRadioButtonId() == -1) {
                    val_payment_mode_error.setText(getString(R.string.screen1_pls_select_payment_mode));
                    val_payment_mode_error.setVisibility(View.VISIBLE);
                    shiftscreen(payment_mode_ll);
                }
            }
        }
    }

    /**
     * Returns true when the trimmed number has fewer than 5 characters, which means invalid. "
     * AB12 " trims to 4 characters and fails.
     */
    public boolean validateregNo(EditText et) {
        return et.getText().toString().trim().length() < 5;
    }

    /**
     * Unlike validateregNo, true here means valid. Blank input returns false.
     */
    public boolean validateEmail(EditText text) {
        String s = text.getText().toString().trim();
        if (s.length() > 0)
            return Patterns.EMAIL_ADDRESS.matcher(s).matches();
        else
            return false;
    }

    /**
     * Builds spinner items for one level of the hierarchy chosen by i: 0 client, 1 region, 2
     * branch, 3 manager, 4 executive. Rows with an empty id or name are skipped. Empty data, or an
     * i outside 0 to 4, gives an empty list.
     */
    ArrayList<GeneralPojo> getCRBMData(List<BranchUsers> data, int i, int showOnlineClients) {
        ArrayList<GeneralPojo> o = new ArrayList<>();
        boolean showpm = true;

        for (int j = 0; j < data.size(); j++) {
            GeneralPojo pojo = new GeneralPojo();
            if (i == 0) {


                if (data.get(j).getClient_id().equals("") || data.get(j).getClient_name().equals("")) {

                } else {

                    pojo.setId(data.get(j).getClient_id());
                    pojo.setName(data.get(j).getClient_name());
                    pojo.setCatid(data.get(j).getClient_cat_id());
                    pojo.setAggregatorclientid(data.get(j).getIs_aggregator_client());
                    pojo.setAdd_ref(data.get(j).getRef_no_mandatory());
                    o.add(pojo);
                }
            } else if (i == 1) {

                if (data.get(j).getRo_id().equals("") || data.get(j).getRo_name().equals("")) {

                } else {

                    // This list is replaced for every accepted region row. Only the first accepted
                    // row (guarded by showpm) fills it from that row's client payment modes.
                    payment_modesArrayList = new ArrayList<>();
                    //Get Payment Modes...
                    if(showpm) {
                        showpm = false;
                        // If the JSON is malformed, the modes parsed before the bad element stay
                        // in the list. The finally block then shows or hides the payment section
                        // based on whatever was parsed.
                        try {
                            JSONArray cat2 = new JSONArray(data.get(j).getClient_payment_modes());
                            for (int k = 0; k < cat2.length(); k++) {
                                Payment_modes payment_modes = new Gson().fromJson(cat2.get(k).toString(), Payment_modes.class);
                                payment_modesArrayList.add(payment_modes);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if (payment_modesArrayList != null && payment_modesArrayList.size() > 0) {
                                payment_mode_ll.setVisibility(View.VISIBLE);
                                addRadioButtons(payment_modesArrayList);
                            } else {
                                payment_mode_ll.setVisibility(View.GONE);
                            }
                        }
                    }

                    pojo.setId(data.get(j).getRo_id());
                    pojo.setName(data.get(j).getRo_name());
                    pojo.setAggregatorclientid(data.get(j).getIs_aggregator_client());
                    pojo.setAdd_ref(data.get(j).getRef_no_mandatory());
                    o.add(pojo);
                }
            } else if (i == 2) {

                if (data.get(j).getBo_id().equals("") || data.get(j).getBo_name().equals("")) {

                } else {

                    payment_modesArrayList = new ArrayList<>();
                    //Get Payment Modes...
                    if(showpm) {
                        showpm = false;
                        try {
                            // Branch rows take their payment modes from the region's list, one
                            // level up, as region rows take them from the client's.
                            JSONArray cat2 = new JSONArray(data.get(j).getRo_payment_modes());
                            for (int k = 0; k < cat2.length(); k++) {
                                Payment_modes payment_modes = new Gson().fromJson(cat2.get(k).toString(), Payment_modes.class);
                                payment_modesArrayList.add(payment_modes);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if (payment_modesArrayList != null && payment_modesArrayList.size() > 0) {
                                payment_mode_ll.setVisibility(View.VISIBLE);
                                addRadioButtons(payment_modesArrayList);
                            } else {
                                payment_mode_ll.setVisibility(View.GONE);
                            }
                        }
                    }


                    pojo.setId(data.get(j).getBo_id());
                    pojo.setName(data.get(j).getBo_name());
                    pojo.setAggregatorclientid(data.get(j).getIs_aggregator_client());
                    pojo.setAdd_ref(data.get(j).getRef_no_mandatory());


                    //Combined client and region ids and names
                    if (showOnlineClients == 0) {
                        payment_mode_ll.setVisibility(View.GONE);
                        pojo.setCatid(data.get(j).getClient_id() + "@@@" + data.get(j).getRo_id());
                        pojo.setClientName(data.get(j).getClient_name() + "@@@" + data.get(j).getRo_name());
                    }

                    o.add(pojo);
                }
            } else if (i == 3) {


                if (data.get(j).getBm_id().equals("") || data.get(j).getBm_name().equals("")) {

                } else {

                    if(showpm) {
                        showpm = false;

                        payment_modesArrayList = new ArrayList<>();
                        //Get Payment Modes...
                        try {
                            // Manager rows take their payment modes from the branch's list. Here
                            // the reset sits inside the showpm guard, so it happens only once per
                            // call.
                            JSONArray cat2 = new JSONArray(data.get(j).getBo_payment_modes());
                            for (int k = 0; k < cat2.length(); k++) {
                                Payment_modes payment_modes = new Gson().fromJson(cat2.get(k).toString(), Payment_modes.class);
                                payment_modesArrayList.add(payment_modes);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            if (payment_modesArrayList != null && payment_modesArrayList.size() > 0) {
                                payment_mode_ll.setVisibility(View.VISIBLE);
                                addRadioButtons(payment_modesArrayList);
                            } else {
                                payment_mode_ll.setVisibility(View.GONE);
                            }
                        }
                    }

                    pojo.setId(data.get(j).getBm_id());
                    pojo.setName(data.get(j).getBm_name());
                    pojo.setAdd_ref(data.get(j).getRef_no_mandatory());
                    pojo.setAggregatorclientid(data.get(j).getIs_aggregator_client());
                    o.add(pojo);
                }
            } else if (i == 4) {

                if (data.get(j).getBe_id().equals("") || data.get(j).getBe_name().equals("")) {

                } else {

                    pojo.setId(data.get(j).getBe_id());
                    pojo.setName(data.get(j).getBe_name());
                    pojo.setAggregatorclientid(data.get(j).getIs_aggregator_client());
                    pojo.setAdd_ref(data.get(j).getRef_no_mandatory());
                    o.add(pojo);
                }
            }
        }

        return o;
    }

    void fetchState() {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                states = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getStates();


            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

                spinner_state.setError("");
                statesList = new ArrayList<>();
                statesList.clear();
                GeneralPojo pojo1 = new GeneralPojo();
                pojo1.setName("Select Vehicle State");
                statesList.add(pojo1);

                if (states.size() > 0) {
                    for (int i = 0; i < states.size(); i++) {
                        GeneralPojo pojo = new GeneralPojo();
                        pojo.setId(states.get(i).getState_id());
                        pojo.setName(states.get(i).getState_name());
                        statesList.add(pojo);
                    }
                }


                //Set Data to Spinner
                spinner_state.setEmpty("");
                adapter_state = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, statesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_state.setAdapter(adapter_state);

                // Index 0 is the placeholder, which has no id. When there is exactly one real
                // state, it is selected automatically.
                if(statesList.size() == 2) {
                    spinner_state.setSelection(1);
                }


                // Whenever the states reload, the city list is reset to just its placeholder, so
                // no city from an earlier state choice can stay selected.
                citiesList = new ArrayList<>();
                citiesList.clear();
                GeneralPojo pojoc = new GeneralPojo();
                pojoc.setName(getString(R.string.screen1_select_vehicle_city));
                citiesList.add(pojoc);
                // adapter_cities must already be set before this runs, because it is used here
                // before being replaced.
                adapter_cities.notifyDataSetChanged();
                spinner_city.setEmpty("");
                adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_city.setAdapter(adapter_cities);


            }

            @Override
            public void onError(Throwable e) {
                // On a failed query, nothing is shown and both spinners keep their previous
                // contents.
                String s = "data not available" + e.getMessage();

            }
        });

    }
}
