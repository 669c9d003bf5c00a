package com.meltevel.adroitauto.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * This is the first step of creating a case: customer, hierarchy, business, service, product and
 * vehicle fields. They are wired as chained spinners, where each choice clears and refetches the
 * spinners below it.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    EditText customerName, contactNo, customer_email, customer_address, registrationNum;
    MaterialSpinner company, branchMangerName, branchName, regionName, branchExecutive_name, productType, serviceType, businessType;
    MaterialSpinner vehicalMake, vehicalModel, vehicalVariant;
    MaterialSpinner spinner_state, spinner_city, spinner_relation, spinner_vehicle_city, spinner_vehicle_state, veh_location_spinner;
    MaterialSpinner productSubType,aggregator_client_spinner;
    /**
     * This keeps "Self" until a relation is picked in the spinner.
     */
    String str_relation = "Self";
    FloatingActionButton button;
    RadioGroup mRgAllButtons;
    TextInputLayout textInputLayout_name, textInputLayout_mobile, textInputLayout_email, textInputLayout_address, textinputlayout_proposer_name, textinputlayout_add_ref,mobile_search_textinputlayout,regnum_textinputlayout, vehicle_name_textinputlayout;

    SwitchCompat show_hide_switch;
    TextView txt_on_off;
    LinearLayout newFieldsCTEMp_LL, mobilesearch_ll, mobilesearch_freelancer_ll, veh_location_ll;
    ConstraintLayout constraint_toggle;

    EditText mobileSearch;
    EditText freelancerName, proposer_name, add_ref, veh_location;

    ScrollView scrollView;
    boolean syncUserFlag, add_ref_mand;

    boolean be_active_flag, bm_active_flag, vehicel_other, vehicle_flag;
    boolean boenableflag, boenableflag1, beenableflag;


    String str_state = "", str_city = "";
    String str_state_id = "", str_city_id = "";
    TextView txt_payment_mode, payment_mode_text, val_payment_mode_error;
    LinearLayout payment_mode_ll;
    ProductSubTypes productSubTypes;
    RadioButton[] rdbtn;

    MaterialSpinnerCustomAdapter productTypeAdapter;

    MaterialSpinnerCustomAdapter companyAdapter, companyROAdapter, companyBOAdapter, managerAdapter, executivesAdapter, adapter_aggregator_client;
    MaterialSpinnerCustomAdapter adapter_make, adapter_varient, adapter_model;
    MaterialSpinnerCustomAdapter serviceAdapter, businessAdapter,productSubTypeAdapter;
    MaterialSpinnerCustomAdapter adapter_cities, adapter_vehicle_cities;
    MaterialSpinnerCustomAdapter adapter_vehicle_location;

    String selectedAggregatorName = "";
    String selectedAggregatorID = "";

    /**
     * These ids start as "0" for nothing chosen, while clearing a spinner later sets "" instead.
     * Any check for an unset id has to accept both, as the business-type lookup does.
     */
    String selectedCompId = "0", selectedCompIdNew = "0";
    String selectedCompName = "";
    String selectedCompRoId = "0", selectedCompRoIdNew = "0";
    String selectedCompRoName = "";

    String selectedBranchId = "0", selectedBranchIdNew = "0";
    String selectedBranchName = "";

    String selectedBranchMangerId = "0", selectedBranchMangerIdNew = "0";
    String selectedExeId = "0", selectedExeIdNew = "0";
    String selectedExeName = "";
    String selectedMagerName = "";

    String selectedVariantID = "0";
    String selectedVariantName = "";
    String selectedModelID = "0";
    String selectedModelName = "";
    String selectedMakeID = "0";
    String selectedMakeName = "";


    String selectedCategoryID = "";
    String selectedProductID = "";
    String selectedProductSubID = "";
    String selectedProductName = "";
    String selectedProductSubName = "";

    String selectedBusinessID = "";
    String selectedBusinessName = "";
    String selectedServiceID = "";
    String selectedServiceName = "";

    CreateCase createCaseFrom;
    /**
     * -1 means no position is remembered; the mobile search reset puts all of them back to -1.
     */
    int client_pos = -1, ro_pos = -1, bo_pos = -1, bm_pos = -1, be_pos = -1;

    String template_id = "", template_data = "";


    /**
     * This binds the views, seeds every spinner with a placeholder, applies the role or
     * mobile-search setup and then attaches the listeners. setSelection calls made before a
     * listener is attached do not reach that listener.
     */
    void initView() {

        add_ref = findViewById(R.id.add_ref);
        constraint_toggle = findViewById(R.id.constraint_toggle);
        constraint_toggle.setVisibility(View.VISIBLE);
        mRgAllButtons = findViewById(R.id.radiogroup);
        txt_payment_mode = findViewById(R.id.txt_payment_mode);
        payment_mode_text = findViewById(R.id.txt_payment_mode_text);
        val_payment_mode_error = findViewById(R.id.val_payment_mode_error);
        newFieldsCTEMp_LL = findViewById(R.id.newfieldctemp_ll);
        aggregator_client_spinner = findViewById(R.id.aggregator_client_spinner);

        spinner_city = findViewById(R.id.spinner_city);
        spinner_vehicle_city = findViewById(R.id.spinner_vehicle_city);
        spinner_state = findViewById(R.id.spinner_state);
        spinner_vehicle_state = findViewById(R.id.spinner_vehicle_state);
        company = findViewById(R.id.company);
        veh_location_spinner = findViewById(R.id.veh_location_spinner);
        branchName = findViewById(R.id.branch_name);
        branchMangerName = findViewById(R.id.branchmanager_name);
        branchExecutive_name = findViewById(R.id.branchexecutive_name);
        regionName = findViewById(R.id.region_name);
        businessType = findViewById(R.id.business_type);
        serviceType = findViewById(R.id.service_type);
        spinner_relation = findViewById(R.id.Spinner_Relation);
        productType = findViewById(R.id.product_type);
        productSubType = findViewById(R.id.product_sub_type);
        vehicalMake = findViewById(R.id.vehical_make);
        vehicalModel = findViewById(R.id.vehical_mode);
        vehicalVariant = findViewById(R.id.vehical_variant);
        customerName = findViewById(R.id.customer_name);
        contactNo = findViewById(R.id.customer_contact_no);
        customer_email = findViewById(R.id.customer_email_et);
        veh_location = findViewById(R.id.veh_location_et);
        customer_address = findViewById(R.id.customer_address_et);
        registrationNum = findViewById(R.id.vehical_reg_no);
        mobileSearch = findViewById(R.id.mobileSearch);
        freelancerName = findViewById(R.id.freelancerName);
        // These three free-text fields share the input filter from getFilter.
        veh_location.setFilters(getFilter());
        freelancerName.setFilters(getFilter());
        customer_address.setFilters(getFilter());

        show_hide_switch = findViewById(R.id.swOnOff);
        txt_on_off = findViewById(R.id.txt_on_off);
        veh_location_ll = findViewById(R.id.veh_location);
        payment_mode_ll = findViewById(R.id.payment_mode_ll);
        mobilesearch_ll = findViewById(R.id.mobilesearch_ll);
        mobilesearch_freelancer_ll = findViewById(R.id.mobilesearch_freelancer_ll);

        textInputLayout_name = findViewById(R.id.textinputlayout_name);
        textInputLayout_mobile = findViewById(R.id.textinputlayout_mobile);
        textInputLayout_email = findViewById(R.id.customer_email);
        textInputLayout_address = findViewById(R.id.customer_address);
        textinputlayout_proposer_name = findViewById(R.id.textinputlayout_proposer_name);
        mobile_search_textinputlayout = findViewById(R.id.mobile_search_textinputlayout);
        textinputlayout_add_ref = findViewById(R.id.textinputlayout_add_ref);
        regnum_textinputlayout = findViewById(R.id.regnum_textinputlayout);
        vehicle_name_textinputlayout = findViewById(R.id.veh_location_textinputlayout);

        proposer_name = findViewById(R.id.proposer_name);


        // The aggregator client spinner stays hidden until a company with the aggregator flag is
        // picked.
        aggregator_client_spinner.setVisibility(View.GONE);


        ArrayAdapter adapterRelation = new ArrayAdapter(this, R.layout.text_spiner, getResources().getStringArray(R.array.screen1_relation_array));
        adapterRelation.setDropDownViewResource(R.layout.spiner_view);
        spinner_relation.setAdapter(adapterRelation);
        // The relation spinner starts on entry 1, the position the relation listener gives owner
        // hints. The listener is attached later, so this selection does not reach it.
        spinner_relation.setSelection(1);
        scrollView = findViewById(R.id.step1_scroll);

        // Every spinner list starts with a placeholder at index 0. The listeners treat position 0
        // as nothing chosen and only pos > 0 as a real selection. The company placeholder carries
        // id "".
        GeneralPojo generalPojo = new GeneralPojo();
        generalPojo.setId("");
        generalPojo.setName(getString(R.string.screen1_select_company));
        companies.add(generalPojo);
        companyAdapter = new MaterialSpinnerCustomAdapter(this, companies, R.layout.text_spiner, R.layout.spiner_view);
        company.setAdapter(companyAdapter);

        companiesRo.clear();
        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_region));
        companiesRo.add(generalPojo);
        companyROAdapter = new MaterialSpinnerCustomAdapter(this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
        regionName.setAdapter(companyROAdapter);


        companiesBranch.clear();
        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_branch));
        companiesBranch.add(generalPojo);
        companyBOAdapter = new MaterialSpinnerCustomAdapter(this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
        branchName.setAdapter(companyBOAdapter);

        branchMangers.clear();
        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_manager));
        branchMangers.add(generalPojo);
        managerAdapter = new MaterialSpinnerCustomAdapter(this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
        branchMangerName.setAdapter(managerAdapter);

        executives.clear();
        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_executive));
        executives.add(generalPojo);
        executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
        branchExecutive_name.setAdapter(executivesAdapter);

        GeneralPojo generalPojo1 = new GeneralPojo();
        generalPojo1.setName(getString(R.string.screen1_select_client));
        aggregatorList.add(generalPojo1);
        adapter_aggregator_client = new MaterialSpinnerCustomAdapter(this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
        aggregator_client_spinner.setAdapter(adapter_aggregator_client);


        productTypeList.clear();
        businessTypeList.clear();
        serviceTypeList.clear();
        productSubTypeList.clear();

        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_product));
        productTypeList.add(generalPojo);

        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_business));
        businessTypeList.add(generalPojo);

        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_service));
        serviceTypeList.add(generalPojo);

        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_pls_select_sub_type));
        productSubTypeList.add(generalPojo);


        productTypeAdapter = new MaterialSpinnerCustomAdapter(this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);
        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);

        serviceAdapter = new MaterialSpinnerCustomAdapter(this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
        serviceType.setAdapter(serviceAdapter);
        businessAdapter = new MaterialSpinnerCustomAdapter(this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
        businessType.setAdapter(businessAdapter);




        // The make, model and variant placeholders carry id "0", the same value the selected*ID
        // fields start with.
        makesList.clear();
        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_make));
        generalPojo.setId("0");
        makesList.add(generalPojo);

        modelsList.clear();
        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_model));
        generalPojo.setId("0");
        modelsList.add(generalPojo);

        variantsList.clear();
        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_variant));
        generalPojo.setId("0");
        variantsList.add(generalPojo);


        adapter_make = new MaterialSpinnerCustomAdapter(this, makesList, R.layout.text_spiner, R.layout.spiner_view);
        vehicalMake.setAdapter(adapter_make);
        adapter_model = new MaterialSpinnerCustomAdapter(this, modelsList, R.layout.text_spiner, R.layout.spiner_view);
        vehicalModel.setAdapter(adapter_model);
        adapter_varient = new MaterialSpinnerCustomAdapter(this, variantsList, R.layout.text_spiner, R.layout.spiner_view);
        vehicalVariant.setAdapter(adapter_varient);

        fetchState();
        // citiesList gets a new list here, so adapter_cities below wraps this one.
        citiesList = new ArrayList<>();
        citiesList.clear();
        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_city));
        citiesList.add(generalPojo);
        adapter_cities = new MaterialSpinnerCustomAdapter(this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
        spinner_city.setAdapter(adapter_cities);


        vehiclecitiesList = new ArrayList<>();

        vehiclecitiesList.clear();
        generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_vehicle_city));
        vehiclecitiesList.add(generalPojo);
        adapter_vehicle_cities = new MaterialSpinnerCustomAdapter(this, vehiclecitiesList, R.layout.text_spiner, R.layout.spiner_view);
        spinner_vehicle_city.setAdapter(adapter_vehicle_cities);

        button = findViewById(R.id.btnCreateCase);

        // The switch state is read once here, before its listener is attached below, so the first
        // layout matches the switch without waiting for a change event.
        if (show_hide_switch.isChecked()) {
            txt_on_off.setText(getString(R.string.screen1_show_few));
            show_fields();
        } else {
            txt_on_off.setText(getString(R.string.screen1_show_all));
            hide_fields();
        }


        // Each prefilled value is locked only when the stored value is non-empty; an empty one
        // leaves the field editable.
        if (Pref.getIn().isIsMnova()) {

            if (!Pref.getIn().getPrefString("CustomerName").equalsIgnoreCase("")) {
                customerName.setText(Pref.getIn().getPrefString("CustomerName"));
                customerName.setEnabled(false);
            }
            if (!Pref.getIn().getProposalID().equalsIgnoreCase("")) {
                add_ref.setText(Pref.getIn().getProposalID());
                add_ref.setEnabled(false);
            }
            if (!Pref.getIn().getPrefString("CustomerMobileNumber").equalsIgnoreCase("")) {
                contactNo.setText(Pref.getIn().getPrefString("CustomerMobileNumber"));
                contactNo.setEnabled(false);
            }
            if (!Pref.getIn().getPrefString("VehicleRegistrationNumber").equalsIgnoreCase("")) {
                registrationNum.setText(Pref.getIn().getPrefString("VehicleRegistrationNumber"));
                registrationNum.setEnabled(false);
            }
        }

        show_hide_switch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                txt_on_off.setText(getString(R.string.screen1_show_few));
                show_fields();
            } else {
                txt_on_off.setText(getString(R.string.screen1_show_all));
                hide_fields();
            }
        });

        mobileSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke marks the searched user as not synced, even when the text
                // reaches 10 characters again.
                syncUserFlag = false;
                // Exactly 10 characters starts the lookup; any other length, including 11 after a
                // paste, takes the reset path. The length is taken before trimming, so ten
                // characters that include a space still start a search with the shorter, trimmed
                // text.
                if (s.toString().length() == 10) {

                    mobile_search_textinputlayout.setError("");
                    search_mobile = s.toString().trim();
                    fetchBranchUserMobileSearchBE(s.toString().trim());
                } else {
                    // Any other length discards the whole hierarchy picked from the previous
                    // search. The *New ids become "", the remembered positions go back to -1, the
                    // freelancer lists empty and the payment mode is hidden, so nothing from an
                    // earlier number stays in the form.
                    company.setEnabled(false);
                    regionName.setEnabled(false);
                    branchName.setEnabled(false);
                    // When an existing case is loaded (createCaseFrom non-null), the manager and
                    // executive spinners stay enabled.
                    if (createCaseFrom == null) {
                        branchMangerName.setEnabled(false);
                        branchExecutive_name.setEnabled(false);
                    }
                    boenableflag = false;
                    boenableflag1 = false;
                    beenableflag = false;
                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");
                    selectedCompIdNew = "";
                    selectedCompRoIdNew = "";
                    selectedBranchIdNew = "";
                    selectedBranchMangerIdNew = "";
                    selectedExeIdNew = "";
                    client_pos = -1;
                    ro_pos = -1;
                    bo_pos = -1;
                    bm_pos = -1;
                    be_pos = -1;
                    client_ofe_id = "";
                    client_ofe_mobile = "";
                    freelancerBo.clear();
                    freelancerHo.clear();
                    freelancerRo.clear();
                    spinnerControl(5);
                    payment_mode_str = "";
                    payment_mode_ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // User type "1" takes the hierarchy from the logged-in account and hides the mobile
        // search. Every other user type finds the hierarchy by mobile number, with the hierarchy
        // spinners disabled until then.
        if (Pref.getIn().getUserType().equals("1")) {
            filldata();
            mobilesearch_ll.setVisibility(View.GONE);
            mobilesearch_freelancer_ll.setVisibility(View.GONE);

            selectedCategoryID = Pref.getIn().getClient_cat_id();
            vahan_cal = Pref.getIn().getVahan_flow_eligible();
            // The role decides which levels of the hierarchy come from the logged-in user
            switch (Pref.getIn().getRoleTypeValue()) {
                // Role "5" fixes every level from the stored profile, including the executive. Its
                // own id becomes the executive and its parent id the manager, so no hierarchy
                // spinner is shown.
                case "5":
                    company.setVisibility(View.GONE);
                    regionName.setVisibility(View.GONE);
                    branchName.setVisibility(View.GONE);
                    branchMangerName.setVisibility(View.GONE);
                    selectedCompId = Pref.getIn().getComp_id();
                    selectedCompRoId = Pref.getIn().getRegion_id();
                    selectedBranchId = Pref.getIn().getBranch_id();
                    selectedBranchMangerId = Pref.getIn().getParent_id();
                    selectedExeId = Pref.getIn().getId();
                    branchExecutive_name.setVisibility(View.GONE);
                    break;

                // Role "4" fixes everything down to the manager, using its own id as the manager;
                // the executive spinner stays visible.
                case "4":
                    company.setVisibility(View.GONE);
                    regionName.setVisibility(View.GONE);
                    branchName.setVisibility(View.GONE);
                    branchMangerName.setVisibility(View.GONE);
                    selectedCompId = Pref.getIn().getComp_id();
                    selectedCompRoId = Pref.getIn().getRegion_id();
                    selectedBranchId = Pref.getIn().getBranch_id();
                    selectedBranchMangerId = Pref.getIn().getId();

                    break;
                // Role "3" fixes company, region and branch; manager and executive are still
                // picked.
                case "3":

                    company.setVisibility(View.GONE);
                    regionName.setVisibility(View.GONE);
                    branchName.setVisibility(View.GONE);
                    selectedCompId = Pref.getIn().getComp_id();
                    selectedCompRoId = Pref.getIn().getRegion_id();
                    selectedBranchId = Pref.getIn().getBranch_id();
                    break;
                // Role "2" fixes company and region, and role "1" below fixes only the company.
                // Any other role value leaves every spinner visible and every id at its default.
                case "2":
                    company.setVisibility(View.GONE);
                    regionName.setVisibility(View.GONE);
                    selectedCompId = Pref.getIn().getComp_id();
                    selectedCompRoId = Pref.getIn().getRegion_id();
                    break;
                case "1":
                    company.setVisibility(View.GONE);
                    selectedCompId = Pref.getIn().getComp_id();
                    break;
            }
            // This runs for every role, after the ids above are set.
            fetchDetailAggreagate(Pref.getIn().getRoleTypeValue(), Pref.getIn().getComp_id());

        } else {
            mobilesearch_ll.setVisibility(View.VISIBLE);
            company.setEnabled(false);
            regionName.setEnabled(false);
            branchName.setEnabled(false);
            if (createCaseFrom == null) {
                branchMangerName.setEnabled(false);
                branchExecutive_name.setEnabled(false);
            }
            filldata();

        }


        button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The event is recorded before the form is validated and submitted.
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Create Case Button onclick", "");
                submitForm();
            }
        });

        add_ref.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    if (add_ref_mand && Utility.validateRef(add_ref)) {
                        if ((add_ref.getText().toString()).length() == 0)
                            textinputlayout_add_ref.setError(getString(R.string.screen1_pls_enter_reference));
                        else
                            textinputlayout_add_ref.setError(getString(R.string.screen1_referance_len_2_to_50_char));
                    } else {
                        textinputlayout_add_ref.setError("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The handler always returns true, consuming Next and Done, so focus moves only where this
        // code sends it. The order is email when all fields are shown, then proposer name, then
        // the state picker, else vehicle location or registration number once a name is entered.
        contactNo.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                if (show_hide_switch.isChecked()) {
                    customer_email.setFocusable(true);
                    customer_email.requestFocus();
                } else if (textinputlayout_proposer_name.getVisibility() == View.VISIBLE) {
                    proposer_name.setFocusable(true);
                    proposer_name.requestFocus();
                } else if (spinner_state.getVisibility() == View.VISIBLE) {
                    hideKeyboard(contactNo);
                    v.clearFocus();
                    spinner_state.requestFocus();
                    spinner_state.performClick();
                } else {
                    if (show_hide_switch.isChecked()) {
                        if (customerName.getText().toString().length() != 0) {
                            veh_location.setFocusable(true);
                            veh_location.requestFocus();
                            showSoftKeyboard(veh_location);
                        }
                    } else {
                        if (customerName.getText().toString().length() != 0) {
                            registrationNum.setFocusable(true);
                            registrationNum.requestFocus();
                            showSoftKeyboard(registrationNum);
                        }
                    }
                }
            }
            return true;
        });

        // This follows the same chain as the contact number, without the email step.
        customer_address.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                if (textinputlayout_proposer_name.getVisibility() == View.VISIBLE) {
                    proposer_name.setFocusable(true);
                    proposer_name.requestFocus();
                } else if (spinner_state.getVisibility() == View.VISIBLE) {
                    hideKeyboard(contactNo);
                    v.clearFocus();
                    spinner_state.requestFocus();
                    spinner_state.performClick();
                } else {
                    if (show_hide_switch.isChecked()) {
                        if (customerName.getText().toString().length() != 0) {
                            veh_location.setFocusable(true);
                            veh_location.requestFocus();
                            showSoftKeyboard(veh_location);
                        }
                    } else {
                        if (customerName.getText().toString().length() != 0) {
                            registrationNum.setFocusable(true);
                            registrationNum.requestFocus();
                            showSoftKeyboard(registrationNum);
                        }
                    }
                }
            }
            return true;
        });

        // The registration number is followed by the product type picker, which is opened
        // directly.
        registrationNum.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {

                hideKeyboard(registrationNum);
                v.clearFocus();
                productType.requestFocus();
                productType.performClick();

            }
            return true;
        });




        vehicalMake.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    vehicalMake.setError("");
                    // A new make invalidates any model and variant. Both lists drop back to their
                    // placeholder and get fresh adapters before models are fetched, so a model of
                    // the previous make cannot still be picked.
                    modelStringList.clear();
                    variantsStringList.clear();
                    selectedMakeName = makesList.get(pos).getName();
                    selectedMakeID = makesList.get(pos).getId();
                    try {

                        modelsList.clear();
                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setName(getString(R.string.screen1_select_model));
                        generalPojo.setId("0");
                        modelsList.add(generalPojo);

                        variantsList.clear();
                        generalPojo = new GeneralPojo();
                        generalPojo.setName(getString(R.string.screen1_select_variant));
                        generalPojo.setId("0");
                        variantsList.add(generalPojo);

                        adapter_model.notifyDataSetChanged();
                        adapter_varient.notifyDataSetChanged();

                        vehicalModel.setSelection(0);
                        vehicalVariant.setSelection(0);
                        vehicalModel.setEmpty("");
                        vehicalVariant.setEmpty("");

                        adapter_model = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, modelsList,
                                R.layout.text_spiner, R.layout.spiner_view);
                        vehicalModel.setAdapter(adapter_model);

                        adapter_varient = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, variantsList,
                                R.layout.text_spiner, R.layout.spiner_view);
                        vehicalVariant.setAdapter(adapter_varient);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This is level 1 with an empty model id; the model listener calls level 2
                    // with both ids.
                    fetchMMV(1,selectedCategoryID,selectedProductID, selectedMakeID, "");


                } else {
                    // Unset here is "", not the "0" the field starts with; both mean no make is
                    // chosen.
                    selectedMakeName = "";
                    selectedMakeID = "";
                    vehicalModel.setEmpty("");
                    vehicalVariant.setEmpty("");

                    adapter_model = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, modelsList,
                            R.layout.text_spiner, R.layout.spiner_view);
                    vehicalModel.setAdapter(adapter_model);

                    adapter_varient = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, variantsList,
                            R.layout.text_spiner, R.layout.spiner_view);
                    vehicalVariant.setAdapter(adapter_varient);

                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });


        vehicalModel.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    variantsStringList.clear();
                    vehicalModel.setError("");

                    selectedModelName = modelsList.get(pos).getName();
                    selectedModelID = modelsList.get(pos).getId();

                    try {

                        // A new model invalidates only the variant list; the make stays.
                        variantsList.clear();
                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setName(getString(R.string.screen1_select_variant));
                        generalPojo.setId("0");
                        variantsList.add(generalPojo);

                        adapter_varient.notifyDataSetChanged();
                        vehicalVariant.setSelection(0);
                        vehicalVariant.setEmpty("");

                        adapter_varient = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, variantsList,
                                R.layout.text_spiner, R.layout.spiner_view);
                        vehicalVariant.setAdapter(adapter_varient);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fetchMMV(2,selectedCategoryID,selectedProductID, selectedMakeID, selectedModelID);


                } else {
                    selectedModelName = "";
                    selectedModelID = "";
                    vehicalVariant.setEmpty("");

                    adapter_varient = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, variantsList,
                            R.layout.text_spiner, R.layout.spiner_view);
                    vehicalVariant.setAdapter(adapter_varient);

                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });

        vehicalVariant.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    vehicalVariant.setError("");

                    selectedVariantName = variantsList.get(pos).getName();
                    selectedVariantID = variantsList.get(pos).getId();
                } else {
                    selectedVariantName = "";
                    selectedVariantID = "";
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });


        veh_location.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // geo_data follows every edit of the location field, so the "Other" branch of the
                // location picker can refill it.
                geo_data = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                //Do Nothing
            }
        });


        contactNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().trim().length() > 0) {
                    if (s.length() == 1) {
                        try {
                            // A mobile number may not start with a digit below 5
                            if (Integer.parseInt(s.toString()) < 5) {
                                String mob = "";
                                contactNo.setText(mob);
                            }
                        } catch (Exception ignored) {

                        }
                    } else if (s.length() >= 10) {
                        // The error clears at 10 characters or more; shorter input keeps whatever
                        // error was set elsewhere.
                        textInputLayout_mobile.setError("");
                    }
                }
            }
        });

        aggregator_client_spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, View view, int i, long l) {
                if (i > 0) {
                    aggregator_client_spinner.setError("");
                    selectedAggregatorID = aggregatorList.get(i).getId();
                    selectedAggregatorName = aggregatorList.get(i).getName();

                    // Picking an aggregator client walks the user on to the next empty spinner:
                    // business type first, then service type. Each branch returns, so the rest
                    // runs again from the next selection callback. A business list of size 2 is
                    // the placeholder plus one real entry, and that entry is picked without
                    // opening the list. When an existing case is edited (createCaseFrom non-null),
                    // these prompts are skipped.
                    if (businessType.getSelection()>0 || (createCaseFrom!=null ) ){

                    }else {
                        if(businessTypeList.size()==2 && businessType.getSelection()<=0){
                            businessType.setSelection(1);
                            return;
                        }
                        businessType.performClick();
                        return;
                    }

                    // Service type is offered only once a business type is chosen. A one-entry
                    // service list is picked directly. For isIsMnova with the switch off, the
                    // business and service spinners are then hidden.
                    if (serviceType.getSelection()>0 || (createCaseFrom!=null ) || businessType.getSelection()<=0){

                    }else {
                        if(serviceTypeList.size()==2 && serviceType.getSelection()<=0){
                            serviceType.setSelection(1);
                            if (Pref.getIn().isIsMnova() && !show_hide_switch.isChecked()) {
                                businessType.setVisibility(View.GONE);
                                serviceType.setVisibility(View.GONE);
                            }
                        }else {
                            serviceType.performClick();
                        }
                        serviceType.performClick();
                        return;
                    }
                    // This is reached once business and service are set, or when an existing case
                    // is edited; focus moves to the reference field.
                    add_ref.setFocusable(true);
                    add_ref.requestFocus();
                    showSoftKeyboard(add_ref);
                } else {
                    selectedAggregatorID = "";
                    selectedAggregatorName = "";
                    aggregator_client_spinner.setError("");
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });

        company.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    company.setError("");
                    selectedCompId = companies.get(pos).getId();
                    selectedCompName = companies.get(pos).getName();
                    selectedCategoryID = companies.get(pos).getCatid();
                    vahan_cal = companies.get(pos).getVahan_flow_eligible();
                    // The aggregator client spinner appears only for companies whose aggregator
                    // flag is "1" in any case, and its list is fetched for that company.
                    if (companies.get(pos).getAggregatorclientid().equalsIgnoreCase("1")) {
                        aggregator_client_spinner.setVisibility(View.VISIBLE);
                        fetchAggreatorClient("", selectedCompId);
                    } else {
                        aggregator_client_spinner.setVisibility(View.GONE);
                    }
                    // The location picker is used only when the company marks the list applicable
                    // with "1" and sends a non-empty list. Otherwise only the free-text field is
                    // offered, and it is shown only when the switch shows all fields.
                    if (companies.get(pos).getLocation_list_applicable().equals("1") && !companies.get(pos).getLocation_list().equals("")) {
                        vehicle_flag = true;
                        vehicleLocation.clear();
                        Gson gson = new Gson();
                        // Gson is given the raw ArrayList type, so the elements are whatever Gson
                        // builds from the JSON. The string comparisons below need them to be
                        // strings, so location_list must be a JSON array of strings, such as
                        // ["A","Other"]. A number in it fails with a ClassCastException when it is
                        // read.
                        ArrayList<String> list = gson.fromJson(companies.get(pos).getLocation_list(), ArrayList.class);
                        GeneralPojo pojo = new GeneralPojo();
                        pojo.setName(getString(R.string.screen1_select_vehicle_location));
                        pojo.setId("0");
                        vehicleLocation.add(pojo);
                        int selectedLocationPos = -1;
                        // When several entries match, the last one wins, because
                        // selectedLocationPos is overwritten on each hit. With vehicel_other set,
                        // an entry named "other" in any case also counts as a match.
                        for (int k = 0; k < list.size(); k++) {
                            pojo = new GeneralPojo();
                            pojo.setName(list.get(k));
                            pojo.setId(list.get(k));
                            vehicleLocation.add(pojo);
                            if (vehicel_other) {
                                if (list.get(k).equalsIgnoreCase("other") || (createCaseFrom != null && list.get(k).equalsIgnoreCase(createCaseFrom.getVehicle_location())))
                                    selectedLocationPos = k;
                            } else if ((createCaseFrom != null && createCaseFrom != null && list.get(k).equalsIgnoreCase(createCaseFrom.getVehicle_location())))
                                selectedLocationPos = k;
                        }
                        veh_location_spinner.setEmpty("");
                        adapter_vehicle_location = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehicleLocation, R.layout.text_spiner, R.layout.spiner_view);
                        veh_location_spinner.setAdapter(adapter_vehicle_location);

                        if (selectedLocationPos != -1) {
                            // This is the same one-slot offset the other way round. k indexes the
                            // parsed location list, but the spinner has its placeholder at 0, so
                            // the location at k = 0 sits at position 1.
                            veh_location_spinner.setSelection(selectedLocationPos + 1);
                            if (vehicel_other)
                                vehicle_name_textinputlayout.setVisibility(View.VISIBLE);
                        }
                        veh_location_spinner.setVisibility(View.VISIBLE);
                        veh_location_ll.setVisibility(View.VISIBLE);
                        vehicle_name_textinputlayout.setVisibility(View.GONE);
                        // Stored vehicle locations may carry an "Other|" prefix. It is stripped
                        // before the text goes back into the free-text field, so "Other|Yard"
                        // shows as "Yard".
                        if (createCaseFrom != null)
                            veh_location.setText(createCaseFrom.getVehicle_location().replace("Other|", ""));

                    } else {
                        veh_location_ll.setVisibility(View.VISIBLE);
                        veh_location_spinner.setVisibility(View.GONE);
                        if (show_hide_switch.isChecked()) {
                            vehicle_name_textinputlayout.setVisibility(View.VISIBLE);
                        } else {
                            vehicle_name_textinputlayout.setVisibility(View.GONE);
                        }
                    }

                    // The reference becomes mandatory for companies whose add_ref is "y" in any
                    // case. When it is not mandatory, a pending reference error is cleared.
                    add_ref_mand = companies.get(pos).getAdd_ref().equalsIgnoreCase("y");
                    if (!add_ref_mand)
                        textinputlayout_add_ref.setError("");
                    // Level 1 is the company. The region, branch and manager listeners use 2, 3
                    // and 4, each adding its own id.
                    fetchCompanyDetails("next", 1, selectedCompId, "", "", "");
                    fetchPaymentModes(1, selectedCompId, "", "", "");
                } else {
                    // Clearing the company resets everything that came from it: category,
                    // vahan_cal back to "n", the payment mode and the aggregator spinner.
                    // spinnerControl gets 4 here; the region, branch and manager listeners pass 3,
                    // 2 and 1, and the mobile reset passes 5.
                    textinputlayout_add_ref.setError("");
                    if (show_hide_switch.isChecked()) {
                        if (vehicel_other)
                            vehicle_name_textinputlayout.setVisibility(View.VISIBLE);
                    }
                    vehicle_flag = false;
                    veh_location_ll.setVisibility(View.GONE);
                    veh_location_spinner.setVisibility(View.GONE);
                    selectedCompId = "";
                    selectedCompName = "";
                    selectedCategoryID = "";
                    vahan_cal = "n";
                    company.setError("");
                    payment_mode_ll.setVisibility(View.GONE);
                    payment_mode_str = "";
                    spinnerControl(4);
                    aggregator_client_spinner.setVisibility(View.GONE);

                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });


        regionName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    regionName.setError("");
                    selectedCompRoId = companiesRo.get(pos).getId();
                    selectedCompRoName = companiesRo.get(pos).getName();

                    fetchCompanyDetails("next", 2, selectedCompId, selectedCompRoId, "", "");
                    fetchPaymentModes(2, selectedCompId, selectedCompRoId, "", "");
                } else {
                    // Without a region, business types and payment modes fall back to the company
                    // level.
                    selectedCompRoId = "";
                    selectedCompRoName = "";
                    spinnerControl(3);
                    fetchBusinessType("", 0, "", selectedCompId, "","branchuser");
                    fetchPaymentModes(1, selectedCompId, "", "", "");
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });

        branchName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    branchName.setError("");
                    selectedBranchId = companiesBranch.get(pos).getId();
                    selectedBranchName = companiesBranch.get(pos).getName();
                    fetchCompanyDetails("next", 3, selectedCompId, selectedCompRoId, selectedBranchId, "");
                    fetchPaymentModes(3, selectedCompId, selectedCompRoId, selectedBranchId, "");
                } else {
                    // Without a branch, payment modes fall back to the region level.
                    selectedBranchId = "";
                    selectedBranchName = "";
                    spinnerControl(2);
                    fetchPaymentModes(2, selectedCompId, selectedCompRoId, "", "");
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner materialSpinner) {

            }
        });


        branchMangerName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    branchMangerName.setError("");
                    // Rows with a null or blank id are skipped, so the previously chosen manager
                    // id stays in place.
                    if (branchMangers.get(pos).getId() != null) {
                        if (!branchMangers.get(pos).getId().trim().equalsIgnoreCase("")) {
                            branchMangerName.setError("");
                            selectedBranchMangerId = branchMangers.get(pos).getId();
                            selectedMagerName = branchMangers.get(pos).getName();
                            bm_active_flag = branchMangers.get(pos).getActive().equals("1");
                            fetchCompanyDetails("next", 4, selectedCompId, selectedCompRoId, selectedBranchId, selectedBranchMangerId);
                        }
                    }
                } else {
                    branchMangerName.setError("");
                    selectedBranchMangerId = "";
                    selectedMagerName = "";
                    spinnerControl(1);
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });


        branchExecutive_name.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    branchExecutive_name.setError("");
                    // Rows with a null or blank id leave the previous executive id in place.
                    if (executives.get(pos).getId() != null) {
                        if (!executives.get(pos).getId().trim().equalsIgnoreCase("")) {
                            branchExecutive_name.setError("");
                            selectedExeId = executives.get(pos).getId();
                            selectedExeName = executives.get(pos).getName();
                        }
                    }
                    be_active_flag = executives.get(pos).getActive().equals("0");

                    // After an executive is chosen, the flow continues with the aggregator client
                    // when that spinner is visible. Otherwise it goes to business type, then
                    // service type, then the reference field. Each step returns, so the chain
                    // carries on from the next selection. Editing an existing case skips these
                    // prompts.
                    if(aggregator_client_spinner.getVisibility() == View.VISIBLE){
                        if (createCaseFrom == null) {
                            if(aggregator_client_spinner.getSelection()<=0) {
                                aggregator_client_spinner.performClick();
                                return;
                            }
                        }
                    }else{
                        if ( branchExecutive_name.getVisibility() == View.VISIBLE) {
                            if (businessType.getSelection()>0 || (createCaseFrom!=null)){

                            }else {
                                businessType.performClick();
                                return;
                            }

                            if (serviceType.getSelection()>0 || (createCaseFrom!=null)) {
                            }else {
                                serviceType.performClick();
                                return;
                            }

                            // Focus goes to the reference only when the mobile search produced no
                            // client_ofe_id.
                            if (client_ofe_id.equalsIgnoreCase("")) {
                                add_ref.setFocusable(true);
                                add_ref.requestFocus();
                                showSoftKeyboard(add_ref);
                            }
                        }
                    }




                } else {
                    selectedExeId = "";
                    selectedExeName = "";
                    bm_active_flag = false;
                    be_active_flag = false;
                    branchExecutive_name.setError("");
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });


        businessType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    businessType.setError("");

                    selectedBusinessID = businessTypeList.get(pos).getId();
                    selectedBusinessName = businessTypeList.get(pos).getName();

                    // When variant optional is "y", business id "1" removes the variant error.
                    if (Pref.getIn().getVariant_optional().equalsIgnoreCase("y") && selectedBusinessID.equalsIgnoreCase("1")) {
                        vehicalVariant.setError("");
                    }

                    // The proposer name is shown for the business named "valuation" in any case.
                    // For isIsMnova it appears only when the switch shows all fields.
                    if (selectedBusinessName.equalsIgnoreCase("valuation")) {
                        if (!Pref.getIn().isIsMnova() || show_hide_switch.isChecked()) {
                            textinputlayout_proposer_name.setVisibility(View.VISIBLE);
                        } else {
                            textinputlayout_proposer_name.setVisibility(View.GONE);
                        }
                    } else {
                        textinputlayout_proposer_name.setVisibility(View.GONE);
                    }

                    // Business types are looked up for the most specific level chosen: branch,
                    // then region, then company. Both "" and "0" count as unset, so with branch
                    // "0" and region "7" the region id is sent.
                    if (!selectedBranchId.equalsIgnoreCase("") && !selectedBranchId.equalsIgnoreCase("0")) {
                        fetchBusinessType("next", 1, selectedBusinessID, selectedBranchId, "","branchuser");
                    } else if (!selectedCompRoId.equalsIgnoreCase("") && !selectedCompRoId.equalsIgnoreCase("0")) {
                        fetchBusinessType("next", 1, selectedBusinessID, selectedCompRoId, "","branchuser");
                    } else {
                        fetchBusinessType("next", 1, selectedBusinessID, selectedCompId, "","branchuser");
                    }
                } else {
                    // Clearing the business type also clears service, product and sub-type, each
                    // back to its placeholder, because all three depend on it.
                    textinputlayout_proposer_name.setVisibility(View.GONE);
                    businessType.setError("");
                    serviceTypeList.clear();
                    selectedBusinessID = "";
                    selectedBusinessName = "";

                    GeneralPojo generalPojoTemp = new GeneralPojo();
                    generalPojoTemp.setName(getString(R.string.screen1_selectservice));
                    serviceTypeList.add(generalPojoTemp);
                    serviceAdapter.notifyDataSetChanged();

                    serviceType.setSelection(0);
                    serviceType.setEmpty("");

                    serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, serviceTypeList,
                            R.layout.text_spiner, R.layout.spiner_view);
                    serviceType.setAdapter(serviceAdapter);


                    productTypeList.clear();
                    selectedServiceID = "";
                    selectedServiceName = "";

                    generalPojoTemp = new GeneralPojo();
                    generalPojoTemp.setName(getString(R.string.screen1_select_product_type));
                    productTypeList.add(generalPojoTemp);


                    productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productType.setAdapter(productTypeAdapter);
                    productSubTypeList.clear();
                    generalPojoTemp = new GeneralPojo();
                    generalPojoTemp.setName(getString(R.string.screen1_product_sub_type));
                    productSubTypeList.add(generalPojoTemp);

                    productSubTypeAdapter= new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productSubType.setAdapter(productSubTypeAdapter);

                    productType.setSelection(0);
                    productSubType.setSelection(0);
                    productType.setEmpty("");
                    productSubType.setEmpty("");
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {
            }
        });

        serviceType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    serviceType.setError("");

                    selectedServiceID = serviceTypeList.get(pos).getId();
                    selectedServiceName = serviceTypeList.get(pos).getName();

                    // A new service, product or sub-type drops the loaded template; the template
                    // is fetched again once a sub-type is chosen.
                    template_id="";
                    template_data="";

                    // Roles "4" and "5" always send the branch stored for the logged-in user, not
                    // the branch field.
                    if (!Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4")
                            && !Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                        fetchProductType(0, selectedServiceID, selectedBranchId, selectedBusinessID);
                    } else {
                        fetchProductType(0, selectedServiceID, Pref.getIn().getBranch_id(), selectedBusinessID);
                    }

                    // With an aggregator client already chosen, focus moves on to the reference.
                    if(aggregator_client_spinner.getVisibility() == View.VISIBLE){
                        if (aggregator_client_spinner.getSelection()>0) {
                            add_ref.setFocusable(true);
                            add_ref.requestFocus();
                            showSoftKeyboard(add_ref);
                        }
                    }


                } else {
                    serviceType.setError("");
                    productTypeList.clear();
                    selectedServiceID = "";
                    selectedServiceName = "";

                    GeneralPojo generalPojoTemp = new GeneralPojo();
                    generalPojoTemp.setName(getString(R.string.screen1_select_product));
                    productTypeList.add(generalPojoTemp);


                    productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productType.setAdapter(productTypeAdapter);


                    productSubTypeList.clear();
                    generalPojoTemp = new GeneralPojo();
                    generalPojoTemp.setName(getString(R.string.screen1_pls_select_sub_type));
                    productSubTypeList.add(generalPojoTemp);


                    productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productSubType.setAdapter(productSubTypeAdapter);

                    productType.setSelection(0);
                    productSubType.setSelection(0);
                    productType.setEmpty("");
                    productSubType.setEmpty("");
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });

        spinner_relation.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    spinner_relation.setError("");
                    // str_relation takes the shown text of the entry. Position 1 gets owner hints,
                    // other positions get contact-person hints, and the placeholder gets the
                    // generic ones.
                    str_relation = spinner_relation.getSelectedItem().toString();
                    if (pos == 1) {
                        textInputLayout_address.setHint(getString(R.string.screen1_owner_address));
                        textInputLayout_email.setHint(getString(R.string.screen1_owner_email));
                        textInputLayout_mobile.setHint(getString(R.string.screen1_owner_mobile));
                        textInputLayout_name.setHint(getString(R.string.screen1_owner_name));
                    } else {
                        textInputLayout_address.setHint(getString(R.string.screen1_contact_person_address));
                        textInputLayout_email.setHint(getString(R.string.screen1_contact_person_email));
                        textInputLayout_mobile.setHint(getString(R.string.screen1_contact_person_mobile));
                        textInputLayout_name.setHint(getString(R.string.screen1_contact_person_name));
                    }
                } else {
                    textInputLayout_address.setHint(getString(R.string.screen1_address));
                    textInputLayout_email.setHint(getString(R.string.email_id));
                    textInputLayout_mobile.setHint(getString(R.string.mobile));
                    textInputLayout_name.setHint(getString(R.string.name));
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });


        spinner_vehicle_state.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    spinner_vehicle_state.setError("");
                    str_vehicle_state_id = statesList.get(pos).getId();
                    str_vehicle_state = statesList.get(pos).getName();

                    // The second argument tells fetchCity which list to fill: 1 for vehicle
                    // cities, 0 for customer cities.
                    fetchCity(str_vehicle_state_id, 1);

                } else {
                    spinner_vehicle_state.setError("");
                    str_vehicle_state_id = "";
                    str_vehicle_state = "";
                    // A new list object replaces the old one, so a fresh adapter is built for it,
                    // and the city spinner is reset again after the swap.
                    vehiclecitiesList = new ArrayList<>();
                    vehiclecitiesList.clear();
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_vehicle_city));
                    vehiclecitiesList.add(pojo);
                    adapter_vehicle_cities.notifyDataSetChanged();
                    spinner_vehicle_city.setSelection(0);
                    spinner_vehicle_city.setEmpty("");
                    adapter_vehicle_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehiclecitiesList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_vehicle_city.setAdapter(adapter_vehicle_cities);
                    spinner_vehicle_city.setSelection(0);
                    spinner_vehicle_city.setEmpty("");

                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });


        spinner_vehicle_city.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    spinner_vehicle_city.setError("");
                    str_vehicle_city_id = vehiclecitiesList.get(pos).getId();
                    str_vehicle_city = vehiclecitiesList.get(pos).getName();
                    // After a vehicle city is chosen, focus goes to the vehicle location when all
                    // fields are shown, otherwise to the registration number. This happens only
                    // once the customer name has text.
                    if (show_hide_switch.isChecked()) {
                        if (customerName.getText().toString().length() != 0) {
                            veh_location.setFocusable(true);
                            veh_location.requestFocus();
                            showSoftKeyboard(veh_location);
                        }
                    } else {
                        if (customerName.getText().toString().length() != 0) {
                            registrationNum.setFocusable(true);
                            registrationNum.requestFocus();
                            showSoftKeyboard(registrationNum);
                        }
                    }

                } else {
                    spinner_vehicle_city.setError("");
                    str_vehicle_city_id = "";
                    str_vehicle_city = "";
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });




        spinner_state.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    spinner_state.setError("");
                    str_state_id = statesList.get(pos).getId();
                    str_state = statesList.get(pos).getName();

                    spinner_city.setEmpty("");
                    fetchCity(str_state_id, 0);
                } else {
                    spinner_state.setError("");
                    str_state_id = "";
                    str_state = "";
                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_city));
                    citiesList.add(pojo);
                    adapter_cities.notifyDataSetChanged();
                    spinner_city.setSelection(0);
                    spinner_city.setEmpty("");
                    adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_city.setAdapter(adapter_cities);
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {
            }
        });


        spinner_city.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    spinner_city.setError("");
                    str_city_id = citiesList.get(pos).getId();
                    str_city = citiesList.get(pos).getName();
                } else {
                    spinner_city.setError("");
                    str_city_id = "";
                    str_city = "";
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });

        productType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    productType.setError("");

                    selectedProductID = productTypeList.get(pos).getId();
                    selectedProductName = productTypeList.get(pos).getName();


                    // A new product clears the makes, the template and the sub-type before
                    // sub-types are fetched for it.
                    makesStringList.clear();
                    modelStringList.clear();

                    template_id="";
                    template_data="";

                    clearMakesList();
                    productSubType.setEmpty("");
                    fetchProductSubType(0, selectedProductID);

                } else {
                    productType.setError("");
                    selectedProductID = "";
                    selectedProductName = "";
                    try {
                        // Both sub-type lists are cleared together to keep the one-slot offset the
                        // sub-type listener relies on.
                        productSubTypeList.clear();
                        productSubTypeArryList.clear();
                        GeneralPojo  generalPojoTemp = new GeneralPojo();
                        generalPojoTemp.setName(getString(R.string.screen1_pls_select_sub_type));
                        productSubTypeList.add(generalPojoTemp);
                        productSubTypeAdapter.notifyDataSetChanged();
                        productSubType.setSelection(0);
                        productSubType.setEmpty("");
                        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        productSubType.setAdapter(productSubTypeAdapter);
                        clearMakesList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {
            }
        });

        productSubType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {

            @SuppressLint("ResourceType")
            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    productSubType.setError("");

                    selectedProductSubID = productSubTypeList.get(pos).getId();
                    selectedProductSubName = productSubTypeList.get(pos).getName();
                    template_id="";
                    template_data="";
                    // The sub-type spinner shows a placeholder at index 0 that
                    // productSubTypeArryList does not hold. So spinner position pos maps to list
                    // index pos - 1: position 3 reads element 2. Both lists must be filled and
                    // cleared together, or this lookup reads the wrong sub-type or runs past the
                    // end.
                    productSubTypes = productSubTypeArryList.get(pos-1);
                    // A single payment mode with id 2 shows the sub-type's customer fee, inserted
                    // into the stored amount message at its "<amount>" token. An empty fee hides
                    // the text and empties caseFee. With two modes, the fee is shown only while
                    // the radio button with id 2 is checked, the same id the single-mode test
                    // uses.
                    if (payment_modesArrayList.size() == 1 && payment_modesArrayList.get(0).getId() == 2) {
                        if (productSubTypes != null) {
                            if (!productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                                payment_mode_text.setVisibility(View.VISIBLE);
                                val_payment_mode_error.setText("");
                                payment_mode_text.setText(Pref.getIn().getAmount_msg().replace("<amount>", productSubTypes.getCustomer_case_fee()));
                                caseFee = productSubTypes.getCustomer_case_fee();
                            }else{
                                payment_mode_text.setVisibility(View.GONE);
                                caseFee = "";
                            }
                        } else {
                            payment_mode_text.setVisibility(View.GONE);
                            caseFee = "";
                        }
                    } else if (payment_modesArrayList.size() == 2 && rdbtn != null) {
                        for (int i = 0; i < rdbtn.length; i++) {
                            if (rdbtn[i].getId() == 2 && rdbtn[i].isChecked()) {
                                if (!productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                                    payment_mode_text.setVisibility(View.VISIBLE);
                                    payment_mode_text.setText(Pref.getIn().getAmount_msg().replace("<amount>", productSubTypes.getCustomer_case_fee()));
                                    caseFee = productSubTypes.getCustomer_case_fee();
                                }
                                break;
                            }
                        }
                    }

                    // Makes are cleared, and the template is requested for this category and
                    // product.
                    clearMakesList();
                    getTemplate(selectedCategoryID, selectedProductID);
                } else {
                    productSubType.setError("");
                    selectedProductSubID = "";
                    selectedProductSubName = "";
                    // productSubTypes is set to null so that no fee from the previous sub-type is
                    // used.
                    productSubTypes=null;
                    payment_mode_text.setVisibility(View.GONE);

                    try {
                        clearMakesList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {
            }
        });


        mobile_search_textinputlayout.setEndIconOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Permission is checked on every tap. Without it only a message is shown, and
                // contacts are not read.
                boolean hasPermission = (ContextCompat.checkSelfPermission(NewCaseStep1Activity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
                if (hasPermission) {
                    new LoadContact().execute();
                } else {
                    Toast.makeText(context, getString(R.string.screen1_contact_person_permission_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });


        veh_location_spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View adapter, int pos, long id) {
                if (pos > 0) {
                    veh_location_spinner.setError("");

                    // An "Other" entry, in any case, opens the free-text field, filled from
                    // geo_data without its "Other|" prefix. geo_data is null until the field first
                    // changes, hence the fallback to "".
                    if (vehicleLocation.get(pos).getId().equalsIgnoreCase("Other")) {
                        vehicle_name_textinputlayout.setVisibility(View.VISIBLE);
                        if (geo_data == null)
                            geo_data = "";
                        veh_location.setText(geo_data.replace("Other|", ""));
                        vehicel_other = true;
                    } else {
                        // Any other location hides the free-text field and moves on to the vehicle
                        // state picker.
                        vehicel_other = false;
                        vehicle_name_textinputlayout.setVisibility(View.GONE);
                        spinner_vehicle_state.setFocusable(true);
                        spinner_vehicle_state.performClick();
                    }
                    vehicle_name_textinputlayout.setError("");
                } else {
                    veh_location_spinner.setError("");
                    vehicel_other = false;
                    vehicle_name_textinputlayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner materialSpinner) {

            }
        });

    }

}
