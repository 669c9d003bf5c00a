package com.meltevel.adroitauto.activities.expressflow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Payment_modes;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Step 1 of the express case flow. It holds customer details and a chain of drop-downs: company,
 * region, branch, aggregator client, business, service, product and sub type. Each pick reloads
 * the levels below it.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    EditText customerName;
    EditText contactNo, customer_email, customer_address;
    LinearLayout veh_location_ll;
    TextView txt_payment_mode, payment_mode_text,val_payment_mode_error;
    RadioGroup mRgAllButtons;
    RadioButton[] rdbtn;
    LinearLayout payment_mode_ll;
    EditText add_ref;
    LinearLayout newFieldsCTEMp_LL;
    EditText registrationNum;
    MaterialSpinner spinner_city, spinner_vehicle_city, spinner_state, spinner_vehicle_state;

    // company, region and branch drop downs
    MaterialSpinner company,branchName,regionName;
    EditText veh_location, proposer_name;
    MaterialSpinner aggregator_client_spinner;
    FloatingActionButton button;

    MaterialSpinnerCustomAdapter adapter_cities, adapter_vehicle_cities;

    boolean beenableflag, boenableflag,boenableflag1, add_ref_mand, vehicel_other, vehicle_flag;

    boolean express_flow_eligible_flag = false;
    String selectedAggregatorName = "";
    String selectedAggregatorID = "";
    /**
     * -1 marks that no position has been found; changing the search number resets these to -1.
     */
    int client_pos = -1, ro_pos = -1, bo_pos = -1;

    /**
     * Ids start as "0" and are set to "" when a prompt is picked, so checks must treat both values
     * as unset.
     */
    String selectedCompId = "0", selectedCompIdNew = "0", selectedCompName = "";
    String selectedCompRoId = "0",selectedCompRoIdNew = "0", selectedCompRoName = "";
    String selectedBranchId = "0", selectedBranchIdNew = "0", selectedBranchName = "";

    String selectedCategoryID = "";
    String selectedProductID = "";
    String selectedProductSubID = "";
    String selectedProductName = "";
    String selectedProductSubName = "";
    String selectedBusinessID = "", selectedBusinessName = "";
    String selectedServiceID = "", selectedServiceName = "";
    MaterialSpinnerCustomAdapter adapter_vehicle_location;
    String template_id = "";
    String template_data = "";
    ArrayList<GeneralPojo> companies = new ArrayList<>();
    ArrayList<GeneralPojo> companiesRo = new ArrayList<>();
    ArrayList<GeneralPojo> companiesBranch = new ArrayList<>();

    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();
    ArrayList<GeneralPojo> productTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> productSubTypeList = new ArrayList<>();
    ArrayList<ProductSubTypes> productSubTypeArryList = new ArrayList<>();
    ArrayList<GeneralPojo> businessTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> serviceTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> vehicleLocation = new ArrayList<>();
    ArrayList<GeneralPojo> statesList = new ArrayList<>();

    MaterialSpinner productType, productSubType, businessType, serviceType, veh_location_spinner;

    MaterialSpinnerCustomAdapter companyAdapter, companyROAdapter, companyBOAdapter, adapter_aggregator_client,
            serviceAdapter, businessAdapter, productTypeAdapter, productSubTypeAdapter;
    String client_ofe_id = "", client_ofe_mobile = "", client_ofe_name = "";
    String search_mobile = "";
    EditText mobileSearch;
    LinearLayout mobilesearch_ll, mobilesearch_freelancer_ll;
    boolean syncUserFlag;
    EditText freelancerName;
    String geo_data = "";
    ArrayList<String> freelancerHo = new ArrayList<String>(),
            freelancerRo = new ArrayList<String>(), freelancerBo = new ArrayList<String>();
    ProductSubTypes productSubTypes;
    ArrayList<Payment_modes> payment_modesArrayList = new ArrayList<>();
    TextInputLayout textInputLayout_name, textInputLayout_mobile, textInputLayout_email,
            textInputLayout_address, textinputlayout_add_ref, mobile_search_textinputlayout, regnum_textinputlayout,
            veh_location_textinputlayout;
    String payment_mode_str = "", caseFee = "";

    ScrollView scrollView;

    TextInputLayout textinputlayout_proposer_name;
    /**
     * Looks up the views, seeds every drop-down with its prompt, chooses the flow for the user
     * type and attaches all listeners. The prompts are seeded before the first fetch call is made.
     */
    void initView() {
        customerName = findViewById(R.id.customer_name);
        contactNo = findViewById(R.id.customer_contact_no);
        customer_email = findViewById(R.id.customer_email_et);
        customer_address = findViewById(R.id.customer_address_et);
        add_ref = findViewById(R.id.add_ref);
        mRgAllButtons = findViewById(R.id.radiogroup);
        txt_payment_mode = findViewById(R.id.txt_payment_mode);
        payment_mode_text = findViewById(R.id.txt_payment_mode_text);
        val_payment_mode_error = findViewById(R.id.val_payment_mode_error);
        payment_mode_ll = findViewById(R.id.payment_mode_ll);
        newFieldsCTEMp_LL = findViewById(R.id.newfieldctemp_ll);
        veh_location_ll = findViewById(R.id.veh_location);
        veh_location = findViewById(R.id.veh_location_et);
        registrationNum = findViewById(R.id.vehical_reg_no);
        spinner_city = findViewById(R.id.spinner_city);
        spinner_vehicle_city = findViewById(R.id.spinner_vehicle_city);
        spinner_state = findViewById(R.id.spinner_state);
        spinner_vehicle_state = findViewById(R.id.spinner_vehicle_state);
        company = findViewById(R.id.company);
        branchName = findViewById(R.id.branch_name);
        regionName = findViewById(R.id.region_name);
        aggregator_client_spinner = findViewById(R.id.aggregator_client_spinner);
        businessType = findViewById(R.id.business_type);
        serviceType = findViewById(R.id.service_type);
        veh_location_spinner = findViewById(R.id.veh_location_spinner);
        productType = findViewById(R.id.product_type);
        productSubType = findViewById(R.id.product_sub_type);
        mobileSearch = findViewById(R.id.mobileSearch);
        freelancerName = findViewById(R.id.freelancerName);
        // Only these free-text fields get the input filter from getFilter. Email, contact number,
        // registration number and proposer name do not.
        freelancerName.setFilters(getFilter());
        veh_location.setFilters(getFilter());
        customer_address.setFilters(getFilter());
        customerName.setFilters(getFilter());
        add_ref.setFilters(getFilter());

        textInputLayout_name = findViewById(R.id.textinputlayout_name);
        textInputLayout_mobile = findViewById(R.id.textinputlayout_mobile);
        textInputLayout_email = findViewById(R.id.customer_email);
        textInputLayout_address = findViewById(R.id.customer_address);
        textinputlayout_proposer_name = findViewById(R.id.textinputlayout_proposer_name);
        mobile_search_textinputlayout = findViewById(R.id.mobile_search_textinputlayout);
        textinputlayout_add_ref = findViewById(R.id.textinputlayout_add_ref);
        regnum_textinputlayout = findViewById(R.id.regnum_textinputlayout);
        veh_location_textinputlayout = findViewById(R.id.veh_location_textinputlayout);
        mobilesearch_ll = findViewById(R.id.mobilesearch_ll);
        mobilesearch_freelancer_ll = findViewById(R.id.mobilesearch_freelancer_ll);
        scrollView = findViewById(R.id.step1_scroll);

        textinputlayout_proposer_name = findViewById(R.id.textinputlayout_proposer_name);
        proposer_name= findViewById(R.id.proposer_name);

        // Every drop-down list starts with one prompt entry at index 0. All listeners treat
        // position 0 as nothing chosen and only positions above 0 as real picks, so fetched items
        // have to be appended after the prompt.
        GeneralPojo companieslist = new GeneralPojo();
        companieslist.setId("");
        companieslist.setName(getString(R.string.screen1_select_company));
        companies.add(companieslist);
        companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companies,
                R.layout.text_spiner, R.layout.spiner_view);
        company.setAdapter(companyAdapter);

        // The list is cleared first so the prompt is its only entry and sits at index 0.
        companiesRo.clear();
        GeneralPojo companieslistRO = new GeneralPojo();
        companieslistRO.setName(getString(R.string.screen1_select_region));
        companiesRo.add(companieslistRO);

        companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesRo,
                R.layout.text_spiner, R.layout.spiner_view);
        regionName.setAdapter(companyROAdapter);

        companiesBranch.clear();
        GeneralPojo companieslistBO = new GeneralPojo();
        companieslistBO.setName(getString(R.string.screen1_select_branch));
        companiesBranch.add(companieslistBO);
        companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
        branchName.setAdapter(companyBOAdapter);

        GeneralPojo companieslistbo = new GeneralPojo();
        companieslistbo.setName(getString(R.string.screen1_select_client));
        aggregatorList.add(companieslistbo);
        adapter_aggregator_client = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, aggregatorList,
                R.layout.text_spiner, R.layout.spiner_view);
        aggregator_client_spinner.setAdapter(adapter_aggregator_client);

        productTypeList.clear();
        businessTypeList.clear();
        serviceTypeList.clear();
        productSubTypeList.clear();

        GeneralPojo productTypelist = new GeneralPojo();
        productTypelist.setName(getString(R.string.screen1_select_product_type));
        productTypeList.add(productTypelist);

        GeneralPojo businessTypeDdata = new GeneralPojo();
        businessTypeDdata.setName(getString(R.string.screen1_select_business));
        businessTypeList.add(businessTypeDdata);

        GeneralPojo serviceTypeData = new GeneralPojo();
        serviceTypeData.setName(getString(R.string.screen1_select_service));
        serviceTypeList.add(serviceTypeData);


        GeneralPojo productSubTypelist = new GeneralPojo();
        productSubTypelist.setName(getString(R.string.screen1_select_product_type));
        productSubTypeList.add(productSubTypelist);

        productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList,
                R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);

        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);

        serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, serviceTypeList,
                R.layout.text_spiner, R.layout.spiner_view);
        serviceType.setAdapter(serviceAdapter);

        businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, businessTypeList,
                R.layout.text_spiner, R.layout.spiner_view);
        businessType.setAdapter(businessAdapter);

        fetchState();
        // The city list starts with only its prompt; fetchCity fills it once a state is chosen.
        citiesList = new ArrayList<>();
        citiesList.clear();
        GeneralPojo cityList = new GeneralPojo();
        cityList.setName(getString(R.string.screen1_select_city));
        citiesList.add(cityList);
        adapter_cities = new MaterialSpinnerCustomAdapter(this, citiesList, R.layout.text_spiner,
                R.layout.spiner_view);
        spinner_city.setAdapter(adapter_cities);

        vehiclecitiesList = new ArrayList<>();
        vehiclecitiesList.clear();
        GeneralPojo vehiclecityList = new GeneralPojo();
        vehiclecityList.setName(getString(R.string.screen1_select_vehicle_city));
        vehiclecitiesList.add(vehiclecityList);
        adapter_vehicle_cities = new MaterialSpinnerCustomAdapter(this, vehiclecitiesList,
                R.layout.text_spiner, R.layout.spiner_view);
        spinner_vehicle_city.setAdapter(adapter_vehicle_cities);

        if (Pref.getIn().getUserType().equals("1")) {
            mobilesearch_ll.setVisibility(View.GONE);
            mobilesearch_freelancer_ll.setVisibility(View.GONE);
            selectedCategoryID = Pref.getIn().getClient_cat_id();
            vahan_cal = Pref.getIn().getVahan_flow_eligible();
            // For user type "1", the category and vahan flag come from the login rather than from
            // a company pick.
            fetchDetailAggreagate(Pref.getIn().getRoleTypeValue(), Pref.getIn().getComp_id());

            // The role type decides which levels are fixed by the login: "1" fixes the company,
            // "2" the company and region, "3" all three. Any other value also hides all three, but
            // loads the aggregator client list directly instead of company details. Hidden levels
            // take their ids from Pref.
            switch (Pref.getIn().getRoleTypeValue()) {
                case "1":
                    company.setVisibility(View.GONE);
                    selectedCompId = Pref.getIn().getComp_id();
                    fetchCompanyDetails("next", 1, Pref.getIn().getComp_id(),"","","");
                    break;
                case "2":
                    company.setVisibility(View.GONE);
                    regionName.setVisibility(View.GONE);
                    selectedCompId = Pref.getIn().getComp_id();
                    selectedCompRoId = Pref.getIn().getRegion_id();
                    fetchCompanyDetails("next", 2, Pref.getIn().getComp_id(),Pref.getIn().getRegion_id(),"","");
                    break;
                case "3":
                    company.setVisibility(View.GONE);
                    regionName.setVisibility(View.GONE);
                    branchName.setVisibility(View.GONE);
                    selectedCompId = Pref.getIn().getComp_id();
                    selectedCompRoId = Pref.getIn().getRegion_id();
                    selectedBranchId = Pref.getIn().getBranch_id();
                    fetchCompanyDetails("next", 3, Pref.getIn().getComp_id(),Pref.getIn().getRegion_id(),Pref.getIn().getBranch_id(),"");
                    break;
                default:
                    company.setVisibility(View.GONE);
                    regionName.setVisibility(View.GONE);
                    branchName.setVisibility(View.GONE);
                    selectedCompId = Pref.getIn().getComp_id();
                    selectedCompRoId = Pref.getIn().getRegion_id();
                    selectedBranchId = Pref.getIn().getBranch_id();
                    fetchAggreatorClient("",selectedCompId);
                    break;
            }

            // This runs in addition to the switch above for every non-empty role type, so the
            // company-only details fetch follows the level-specific one.
            if (!Pref.getIn().getRoleTypeValue().equalsIgnoreCase("")) {
                fetchCompanyDetails(Pref.getIn().getComp_id());
            }
        } else {
            // Users whose type is not "1" cannot pick anything until a mobile search succeeds. The
            // company, region and branch spinners stay disabled until then.
            mobilesearch_ll.setVisibility(View.VISIBLE);
            company.setEnabled(false);
            regionName.setEnabled(false);
            branchName.setEnabled(false);
        }

        button = findViewById(R.id.btnCreateCase);
        button.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress",
                        "New Case Creation|Xpress|Screen1|Create Case Button onclick", "");
                // The tap is logged through Utility.eventTrack before the form is submitted.
                submitForm();
            }
        });
        veh_location.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // geo_data mirrors the free-text location, so the text can be put back
                        // when "Other" is picked again.
                        geo_data = charSequence.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

        company.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    company.setError("");
                    selectedCompId = companies.get(arg2).getId();
                    selectedCompName = companies.get(arg2).getName();
                    selectedCategoryID = companies.get(arg2).getCatid();
                    vahan_cal = companies.get(arg2).getVahan_flow_eligible();

                    // Only "1" counts as eligible. An ineligible company stays selected and the
                    // chain continues; the user only sees a toast.
                    express_flow_eligible_flag = companies.get(arg2).getExpress_flow_eligible().equalsIgnoreCase("1");
                    if (!express_flow_eligible_flag) {
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_client_no_access_for_xpress)
                                + " " + getString(R.string.screen1_creation_flow), Toast.LENGTH_SHORT).show();
                    }

                    // An aggregator client value of "1" shows the client spinner and loads the
                    // clients for this company. Any other value hides the spinner.
                    if(companies.get(arg2).getAggregatorclientid().equalsIgnoreCase("1")){
                        aggregator_client_spinner.setVisibility(View.VISIBLE);
                        fetchAggreatorClient("",selectedCompId);
                    } else {
                        aggregator_client_spinner.setVisibility(View.GONE);
                    }

                    // The vehicle location drop-down is used only when the company marks the list
                    // as applicable and supplies a non-empty list. Otherwise the free-text
                    // location box is shown.
                    if (companies.get(arg2).getLocation_list_applicable().equals("1") && !companies.get(arg2).getLocation_list().equals("")) {
                        vehicle_flag = true;
                        vehicleLocation.clear();
                        // location list is a JSON array of location names
                        ArrayList<String> myList = new Gson().fromJson(companies.get(arg2).getLocation_list(), ArrayList.class);

                        // The prompt gets id "0", so it never matches "Other".
                        GeneralPojo city = new GeneralPojo();
                        city.setName(getString(R.string.screen1_select_vehicle_location));
                        city.setId("0");
                        vehicleLocation.add(city);

                        // Each parsed entry is read as a String and used as both name and id, in
                        // the order of the JSON array. The array therefore has to hold strings.
                        for (int i = 0; i < myList.size(); i++) {
                            GeneralPojo cityadd = new GeneralPojo();
                            cityadd.setName(myList.get(i));
                            cityadd.setId(myList.get(i));
                            vehicleLocation.add(cityadd);
                        }
                        veh_location_spinner.setEmpty("");
                        adapter_vehicle_location = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehicleLocation,
                                R.layout.text_spiner, R.layout.spiner_view);
                        veh_location_spinner.setAdapter(adapter_vehicle_location);
                        veh_location_spinner.setVisibility(View.VISIBLE);
                        veh_location_ll.setVisibility(View.VISIBLE);
                        veh_location_textinputlayout.setVisibility(View.GONE);

                    } else {
                        veh_location_spinner.setVisibility(View.GONE);
                        veh_location_ll.setVisibility(View.VISIBLE);
                        veh_location_textinputlayout.setVisibility(View.VISIBLE);
                    }
                    // The reference is mandatory only when add_ref is "y" in any case. When it is
                    // not, any reference error already shown is cleared.
                    add_ref_mand = companies.get(arg2).getAdd_ref().equalsIgnoreCase("y");
                    if(!add_ref_mand) {
                        textinputlayout_add_ref.setError("");
                    }
                    // Picking a company loads its regions (level 1) and the payment modes for that
                    // level. Region and branch picks repeat this at levels 2 and 3.
                    fetchCompanyDetails("next",1,selectedCompId,"","","");
                    fetchPaymentModes(1,selectedCompId,"","","");

                } else {

                    // Choosing the company prompt undoes the company pick. Ids and names become
                    // "", vahan_cal goes back to "n", the location box returns and the aggregator
                    // spinner is hidden.
                    textinputlayout_add_ref.setError("");
                    veh_location_textinputlayout.setVisibility(View.VISIBLE);
                    vehicle_flag = false;
                    veh_location_spinner.setVisibility(View.GONE);
                    selectedCompId = "";
                    selectedCompName = "";
                    selectedCategoryID = "";
                    vahan_cal = "n";
                    spinnerControl(4);

                    aggregator_client_spinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {

            }
        });

        regionName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    // clearBusinessTypes runs before the new fetch, so business, service and
                    // product picks from the previous region do not carry over.
                    clearBusinessTypes();
                    regionName.setError("");
                    selectedCompRoId = companiesRo.get(arg2).getId();
                    selectedCompRoName = companiesRo.get(arg2).getName();
                    fetchCompanyDetails("next",2,selectedCompId,selectedCompRoId,"","");
                    fetchPaymentModes(2,selectedCompId,selectedCompRoId,"","");

                } else {
                    // Going back to the region prompt falls back to company level: business types
                    // and payment modes are reloaded for the company alone.
                    selectedCompRoId = "";
                    selectedCompRoName = "";
                    spinnerControl(3);
                    fetchBusinessType("",0,"",selectedCompId,"","branchuser");
                    fetchPaymentModes(1,selectedCompId,"","","");
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {

            }
        });


        branchName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    clearBusinessTypes();
                    branchName.setError("");
                    selectedBranchId = companiesBranch.get(arg2).getId();
                    selectedBranchName = companiesBranch.get(arg2).getName();
                    // When a branch is chosen and the aggregator spinner is visible but still
                    // unset, its list is opened right away to ask for the next pick.
                    if (aggregator_client_spinner.getSelection() <= 0 &&
                            aggregator_client_spinner.getVisibility() == View.VISIBLE)
                        aggregator_client_spinner.performClick();
                    fetchPaymentModes(3,selectedCompId,selectedCompRoId,selectedBranchId,"");
                    fetchBusinessType("",0,"",selectedBranchId,"","branchuser");
                } else {
                    // Going back to the branch prompt falls back to the region for business types
                    // and payment modes.
                    selectedBranchId = "";
                    selectedBranchName = "";
                    spinnerControl(2);
                    fetchBusinessType("",0,"",selectedCompRoId,"","branchuser");
                    fetchPaymentModes(2,selectedCompId,selectedCompRoId,"","");
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {

            }
        });

        aggregator_client_spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int position, long l) {
                if (position > 0) {
                    aggregator_client_spinner.setError("");
                    selectedAggregatorID = aggregatorList.get(position).getId();
                    selectedAggregatorName = aggregatorList.get(position).getName();

                    // After an aggregator pick, this opens the first spinner that is still unset,
                    // checking business type first and then service type.
                    if(businessType.getSelection() <= 0 ){
                        businessType.performClick();
                    } else if(serviceType.getSelection() <= 0 ){
                        serviceType.performClick();
                    }
                } else {
                    selectedAggregatorID = "";
                    selectedAggregatorName = "";
                    aggregator_client_spinner.setError(""); // clears any error shown on the drop-down
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });

        businessType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    businessType.setError("");
                    selectedBusinessID = businessTypeList.get(arg2).getId();
                    selectedBusinessName = businessTypeList.get(arg2).getName();

                    // Only the business name "valuation" (any case) shows the proposer name field.
                    if(selectedBusinessName.equalsIgnoreCase("valuation")){
                        textinputlayout_proposer_name.setVisibility(View.VISIBLE);
                    } else {
                        textinputlayout_proposer_name.setVisibility(View.GONE);
                    }

                    // Business types are looked up at the most specific level chosen: branch, else
                    // region, else company. Both "" and "0" count as unset, because the ids start
                    // as "0" and are set to "" when a prompt is picked.
                    if(!selectedBranchId.equalsIgnoreCase("") && !selectedBranchId.equalsIgnoreCase("0"))
                        fetchBusinessType("next",1,selectedBusinessID,selectedBranchId,"","branchuser");
                    else if(!selectedCompRoId.equalsIgnoreCase("") && !selectedCompRoId.equalsIgnoreCase("0"))
                        fetchBusinessType("next",1,selectedBusinessID,selectedCompRoId,"","branchuser");
                    else
                        fetchBusinessType("next",1,selectedBusinessID,selectedCompId,"","branchuser");

                } else {
                    // Choosing the business prompt empties every level below it. The service,
                    // product and sub type lists are rebuilt with only their prompt, and their
                    // selections are cleared.
                    textinputlayout_proposer_name.setVisibility(View.GONE);
                    businessType.setError("");
                    serviceTypeList.clear();
                    selectedBusinessID = "";
                    selectedBusinessName = "";
                    GeneralPojo productTypelist = new GeneralPojo();
                    productTypelist.setName(getString(R.string.screen1_select_service));
                    serviceTypeList.add(productTypelist);
                    serviceAdapter.notifyDataSetChanged();
                    serviceType.setSelection(0);
                    serviceType.setEmpty("");
                    serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, serviceTypeList,
                            R.layout.text_spiner, R.layout.spiner_view);
                    serviceType.setAdapter(serviceAdapter);

                    productTypeList.clear();
                    selectedServiceID = "";
                    selectedServiceName = "";
                    GeneralPojo productTypelistCat = new GeneralPojo();
                    productTypelistCat.setName(getString(R.string.screen1_select_product_type));
                    productTypeList.add(productTypelistCat);
                    productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList,
                            R.layout.text_spiner, R.layout.spiner_view);
                    productType.setAdapter(productTypeAdapter);

                    productSubTypeList.clear();
                    GeneralPojo productSubTypelist = new GeneralPojo();
                    productSubTypelist.setName(getString(R.string.screen1_product_sub_type));
                    productSubTypeList.add(productSubTypelist);
                    productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                            productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productSubType.setAdapter(productSubTypeAdapter);
                    productType.setSelection(0);
                    productSubType.setSelection(0);
                    productType.setEmpty("");
                    productSubType.setEmpty("");
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {

            }
        });


        serviceType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    serviceType.setError("");
                    selectedServiceID = serviceTypeList.get(arg2).getId();
                    selectedServiceName = serviceTypeList.get(arg2).getName();
                    // The template is cleared whenever the service, product or sub type changes;
                    // getTemplate reloads it after a sub type pick.
                    template_id = "";
                    template_data = "";

                    // The keyboard moves to the reference box only when both an aggregator client
                    // and a service are chosen.
                    if (aggregator_client_spinner.getSelection() > 0 &&
                            serviceType.getSelection() > 0) {
                        add_ref.setFocusable(true);
                        add_ref.requestFocus();
                        showSoftKeyboard(add_ref);
                    }

                    fetchProductType(0,selectedServiceID,selectedBranchId,selectedBusinessID);
                } else {
                    serviceType.setError("");
                    productTypeList.clear();
                    selectedServiceID = "";
                    selectedServiceName = "";
                    GeneralPojo productTypelist = new GeneralPojo();
                    productTypelist.setName(getString(R.string.screen1_select_product_type));
                    productTypeList.add(productTypelist);
                    productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList,
                            R.layout.text_spiner, R.layout.spiner_view);
                    productType.setAdapter(productTypeAdapter);
                    productSubTypeList.clear();
                    GeneralPojo productSubTypelist = new GeneralPojo();
                    productSubTypelist.setName(getString(R.string.screen1_product_sub_type));
                    productSubTypeList.add(productSubTypelist);
                    productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                            productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productSubType.setAdapter(productSubTypeAdapter);
                    productType.setSelection(0);
                    productSubType.setSelection(0);
                    productType.setEmpty("");
                    productSubType.setEmpty("");
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {

            }
        });

        add_ref.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or spaces-only text skips the check entirely.
                if (s.toString().trim().length() > 0) {
                    if (add_ref_mand) {
                        // A false result from validateRef clears the error here, so true means the
                        // reference failed the check. The message shown then states the 2 to 50
                        // character rule.
                        if (!Utility.validateRef(add_ref)) {
                            textinputlayout_add_ref.setError("");
                        } else {
                            if(add_ref.getText().toString().length() == 0)
                                textinputlayout_add_ref.setError(getString(R.string.screen1_pls_enter_reference));
                            else
                                textinputlayout_add_ref.setError(getString(R.string.screen1_referance_len_2_to_50_char));
                        }
                    } else
                        textinputlayout_add_ref.setError("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        registrationNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done or Next on the registration number closes the keyboard and opens the
                // product type list. Returning true consumes every editor action, not only these
                // two.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {

                    hideKeyboard(registrationNum);
                    v.clearFocus();

                    productType.requestFocus();
                    productType.performClick();

                }
                return true;
            }
        });

        productType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    productType.setError("");
                    selectedProductID = productTypeList.get(arg2).getId();
                    selectedProductName = productTypeList.get(arg2).getName();
                    template_id = "";
                    template_data = "";
                    fetchProductSubType(0,selectedProductID);

                } else {
                    productType.setError("");
                    selectedProductID = "";
                    selectedProductName = "";
                    try {
                        // Both sub type lists are reset together, so productSubTypeArryList stays
                        // one entry shorter than productSubTypeList, as the n - 1 lookup requires.
                        productSubTypeList.clear();
                        productSubTypeArryList.clear();
                        GeneralPojo productSubTypelist = new GeneralPojo();
                        productSubTypelist.setName(getString(R.string.screen1_product_sub_type));
                        productSubTypeList.add(productSubTypelist);
                        productSubTypeAdapter.notifyDataSetChanged();
                        productSubType.setSelection(0);
                        productSubType.setEmpty("");
                        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        productSubType.setAdapter(productSubTypeAdapter);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {

            }
        });

        productSubType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @SuppressLint("ResourceType")
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    productSubType.setError("");
                    selectedProductSubID = productSubTypeList.get(arg2).getId();
                    selectedProductSubName = productSubTypeList.get(arg2).getName();
                    template_id = "";
                    template_data = "";


                    // The sub type spinner list has its prompt at index 0, but
                    // productSubTypeArryList has no prompt, so spinner position n maps to
                    // productSubTypeArryList index n - 1. For example, picking position 3 reads
                    // index 2. Both lists must be filled in the same order, or the fee shown will
                    // belong to a different sub type than the chosen name.
                    productSubTypes = productSubTypeArryList.get(arg2 - 1);
                    // show the case fee when payment mode 2 is the only mode or is the checked one
                    if (!productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                        // With a single payment mode, the fee shows only if that mode's id is 2.
                        // caseFee keeps the trimmed fee, so " 500 " is stored as "500".
                        if (payment_modesArrayList.size() == 1) {
                            if (payment_modesArrayList.get(0).getId() == 2) {
                                if (productSubTypes != null) {
                                    if (!productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                                        payment_mode_text.setVisibility(View.VISIBLE);
                                        val_payment_mode_error.setVisibility(View.INVISIBLE);
                                        // The amount message from Pref carries an <amount> token
                                        // that is replaced by the fee, so "Pay <amount>" with a
                                        // fee of 500 reads "Pay 500".
                                        payment_mode_text.setText(Pref.getIn().getAmount_msg().replace("<amount>",
                                                productSubTypes.getCustomer_case_fee()));
                                        caseFee = productSubTypes.getCustomer_case_fee().trim();
                                    } else {
                                        payment_mode_text.setVisibility(View.GONE);
                                        caseFee = "";
                                    }
                                }
                            }
                        } else if (payment_modesArrayList.size() == 2) {
                            // With two modes, the fee follows the radio buttons: it shows only
                            // when the button whose view id is 2 is checked. Nothing happens here
                            // while rdbtn is null.
                            if (rdbtn != null) {
                                for (int i = 0; i < rdbtn.length; i++) {
                                    if (rdbtn[i].getId() == 2) {
                                        if (rdbtn[i].isChecked()) {
                                            payment_mode_text.setVisibility(View.VISIBLE);
                                            val_payment_mode_error.setVisibility(View.INVISIBLE);
                                            payment_mode_text.setText(Pref.getIn().getAmount_msg().replace("<amount>",
                                                    productSubTypes.getCustomer_case_fee()));
                                            caseFee = productSubTypes.getCustomer_case_fee().trim();
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // getTemplate is called with the category and product ids; the sub type id is
                    // not passed.
                    getTemplate(selectedCategoryID, selectedProductID);
                } else {
                    productSubType.setError("");
                    selectedProductSubID = "";
                    selectedProductSubName = "";
                    // Cleared so that no fee lookup uses a sub type from an earlier pick.
                    productSubTypes = null;

                    payment_mode_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {

            }
        });

        // Both state spinners read from the same statesList. fetchCity receives 1 for the vehicle
        // city and 0 for the customer city.
        spinner_vehicle_state.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    spinner_vehicle_state.setError("");
                    str_vehicle_state_id = statesList.get(arg2).getId();
                    str_vehicle_state = statesList.get(arg2).getName();
                    new StringBuilder().append("id ").append(str_vehicle_state_id);
                    fetchCity(str_vehicle_state_id, 1);
                } else {
                    // Going back to the prompt rebuilds the vehicle city list with only its
                    // prompt, so the city spinner matches the cleared state.
                    spinner_vehicle_state.setError("");
                    str_vehicle_state_id = "";
                    str_vehicle_state = "";
                    vehiclecitiesList = new ArrayList<>();
                    vehiclecitiesList.clear();
                    GeneralPojo cityList = new GeneralPojo();
                    cityList.setName(getString(R.string.screen1_select_vehicle_city));
                    vehiclecitiesList.add(cityList);
                    adapter_vehicle_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehiclecitiesList,
                            R.layout.text_spiner, R.layout.spiner_view);
                    spinner_vehicle_city.setAdapter(adapter_vehicle_cities);
                    spinner_vehicle_city.setSelection(0);
                    spinner_vehicle_city.setEmpty("");
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {

            }
        });

        spinner_vehicle_city.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    spinner_vehicle_city.setError("");
                    str_vehicle_city_id = vehiclecitiesList.get(arg2).getId();
                    str_vehicle_city = vehiclecitiesList.get(arg2).getName();
                    new StringBuilder().append("id ").append(str_vehicle_city_id);

                } else {
                    spinner_vehicle_city.setError("");
                    str_vehicle_city_id = "";
                    str_vehicle_city = "";
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {

            }
        });

        spinner_state.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    spinner_state.setError("");
                    str_state_id = statesList.get(arg2).getId();
                    str_state = statesList.get(arg2).getName();
                    new StringBuilder().append("id ").append(str_state_id);
                    fetchCity(str_state_id, 0);
                } else {
                    // Going back to the prompt rebuilds the customer city list with only its
                    // prompt, so the city spinner matches the cleared state.
                    spinner_state.setError("");
                    str_state_id = "";
                    str_state = "";
                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo cityList = new GeneralPojo();
                    cityList.setName(getString(R.string.screen1_select_city));
                    citiesList.add(cityList);
                    adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, citiesList,
                            R.layout.text_spiner, R.layout.spiner_view);
                    spinner_city.setAdapter(adapter_cities);
                    spinner_city.setSelection(0);
                    spinner_city.setEmpty("");
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {

            }
        });

        spinner_city.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    spinner_city.setError("");
                    str_city_id = citiesList.get(arg2).getId();
                    str_city = citiesList.get(arg2).getName();
                } else {
                    spinner_city.setError("");
                    str_city_id = "";
                    str_city = "";
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {

            }
        });

        mobileSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                syncUserFlag = false;
                // A search runs only when the raw text is exactly 10 characters. Any other length,
                // including 11 after a paste, drops everything from the previous search and
                // disables company, region and branch again. syncUserFlag is reset on every
                // change.
                if (s.toString().length() == 10) {
                    search_mobile = s.toString().trim();
                    mobile_search_textinputlayout.setError("");
                    fetchBranchUserMobileSearchBE(s.toString().trim());
                } else {
                    branchName.setEnabled(false);
                    boenableflag = false;
                    boenableflag1 = false;
                    beenableflag = false;
                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");

                    // Ids set by the search go back to "", and positions go back to -1, which
                    // means no match.
                    selectedCompIdNew = "";
                    selectedCompRoIdNew = "";
                    selectedBranchIdNew = "";
                    client_pos = -1;
                    ro_pos = -1;
                    bo_pos = -1;
                    client_ofe_id = "";
                    client_ofe_mobile = "";
                    client_ofe_name = "";
                    search_mobile = "";

                    freelancerBo.clear();
                    freelancerHo.clear();
                    freelancerRo.clear();
                    spinnerControl(5);
                    company.setEnabled(false);
                    regionName.setEnabled(false);
                    branchName.setEnabled(false);
                    payment_mode_str = "";
                    payment_mode_ll.setVisibility(View.GONE);

                }
            }

        });

        mobile_search_textinputlayout.setEndIconOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // READ_CONTACTS is only checked here, never requested. Without an earlier grant,
                // the contact picker does not open and a toast explains why.
                boolean PermissionFlag = (ContextCompat.checkSelfPermission(NewCaseStep1Activity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);

                if (PermissionFlag) {
                    new LoadContact().execute();
                } else {
                    Toast.makeText(context, getString(R.string.screen1_contact_person_permission_msg),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        veh_location_spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View view, int position, long l) {
                if (position > 0) {

                    veh_location_spinner.setError("");
                    // Location entries use their name as their id, so choosing the entry "Other"
                    // (any case) brings back the free-text box. The restored text is geo_data with
                    // any "Other|" prefix removed, so "Other|Depot" becomes "Depot".
                    if (vehicleLocation.get(position).getId().equalsIgnoreCase("Other")) {
                        veh_location_textinputlayout.setVisibility(View.VISIBLE);
                        if (geo_data == null) {
                            geo_data = "";
                        }
                        veh_location.setText(geo_data.replace("Other|", ""));
                        vehicel_other = true;
                    } else {
                        vehicel_other = false;
                        veh_location_textinputlayout.setVisibility(View.GONE);

                        spinner_vehicle_state.setFocusable(true);
                        spinner_vehicle_state.performClick();
                    }
                    veh_location_textinputlayout.setError("");

                } else {
                    veh_location_spinner.setError("");
                    vehicel_other = false;
                    veh_location_textinputlayout.setVisibility(View.GONE);

                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner parent) {

            }
        });

        customerName.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the name error; a new error is only set elsewhere.
                textInputLayout_name.setError("");
            }

        });


        contactNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The mobile error is cleared at 10 or more characters; this watcher never sets
                // it.
                if (contactNo.getText().toString().length() >= 10) {
                    textInputLayout_mobile.setError("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        proposer_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The error is cleared once the name has at least 3 characters, all from the
                // allowed set; this watcher never sets an error. Inside the character class, &-/
                // is a range, so every character from & to / passes. That includes ' ( ) * + , and
                // . as well as & - and /.
                if (proposer_name.getText().toString().length() >= 3 &&
                        proposer_name.getText().toString().matches("^[a-zA-Z0-9 &-/]+$")) {
                    textinputlayout_proposer_name.setError("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This watcher is added only if the address already holds text when initView runs. An
        // empty field gets no watcher here.
        if (customer_address.getText().length() > 0) {
            customer_address.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Same rule for the address, with a minimum of 6 characters. In the pattern,
                    // )-. is a range covering ) * + , - and . ; the \\\\ in the Java string is one
                    // literal backslash.
                    if (customer_address.getText().toString().length() >= 6 &&
                            customer_address.getText().toString().matches("^[a-zA-Z0-9 #/\\\\()-.,:\\[\\]]+$")) {
                        textInputLayout_address.setError("");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        // As with the address, this watcher is added only if the email field already holds text
        // when initView runs.
        if (customer_email.getText().length() > 0) {
            customer_email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (validateEmail(customer_email)) {
                        textInputLayout_email.setError("");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        registrationNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the registration number error; a new error is only set
                // elsewhere.
                regnum_textinputlayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }

}
