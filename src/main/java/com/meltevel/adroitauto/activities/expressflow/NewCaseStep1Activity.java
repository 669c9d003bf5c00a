/*
 * Builds a new express case from customer, vehicle and client details, checks it on the server and
 * stores it locally before opening NewCaseStep3Activity. LocalDB lookups are turned into
 * GeneralPojo lists by the get…Data helpers and bound to MaterialSpinners. Each spinner listener
 * writes its pick into a selected… field and starts the lookup for the next level down. Users of
 * type "1" take the client hierarchy from Pref. Other users type a 10-digit mobile, which is
 * looked up three ways in turn and can trigger a paged server sync. Submitting runs validateForm
 * and submitForm, then createCaseInDB either calls regCheck, addCaseApi and createCase when
 * online, or saves the case offline through SaveOffline.
 */
package com.meltevel.adroitauto.activities.expressflow;

import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.Payment_modes;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.db.GetAggrateClients;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.GetBusinessType;
import com.meltevel.adroitauto.db.GetCities;
import com.meltevel.adroitauto.db.GetFreeLancerData;
import com.meltevel.adroitauto.db.GetProductSubTypes;
import com.meltevel.adroitauto.db.GetProductTypes;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BE;
import com.meltevel.adroitauto.db.models.BM;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.Categories;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FreelancerData;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.model.ContactsPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.Validation;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Step 1 of the express case flow. It holds customer details and a chain of drop-downs: company,
 * region, branch, aggregator client, business, service, product and sub type. Each pick reloads
 * the levels below it.
 *
 * Step-one form. validateForm checks the inputs, and the helpers turn local database rows into
 * GeneralPojo items for the spinners.
 *
 * This screen drives a chain of dependent spinners for branch, aggregator client, business,
 * service, product type and product sub type. Every list keeps a placeholder at index 0, so a
 * selection of 0 means nothing is chosen yet.
 *
 * Resolves a mobile number against the local tables, first as a branch user and then as a
 * freelancer, and offers a server sync of those tables when the number is not found.
 *
 * First screen of the express case flow. regCheck asks the server about the registration number,
 * addCaseApi creates the case there, createCase stores it locally, and the success popup moves the
 * user to the next step.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {
    /**
     * Each listener below uses the spinner position directly as an index into the list its adapter
     * was built from. The list and its adapter must therefore be replaced together, or positions
     * point at the wrong rows.
     */
    MaterialSpinner company, regionName, branchName, productType, productSubType, businessType, serviceType, veh_location_spinner;
    /**
     * Adapters are rebuilt with a fresh MaterialSpinnerCustomAdapter whenever a fetch assigns a
     * new list object to a field. notifyDataSetChanged alone would leave the adapter bound to the
     * list the field held before.
     */
    MaterialSpinnerCustomAdapter companyAdapter, companyROAdapter, companyBOAdapter,
            productTypeAdapter, productSubTypeAdapter, businessAdapter, serviceAdapter;
    MaterialSpinner aggregator_client_spinner;
    MaterialSpinnerCustomAdapter adapter_aggregator_client;
    MaterialSpinnerCustomAdapter adapter_cities, adapter_state, adapter_vehicle_cities, adapter_vehicle_location, adapter_vehicle_state;
    MaterialSpinner spinner_city, spinner_state, spinner_vehicle_city, spinner_vehicle_state;
    LocationUpdates gpsTracker;
    MeltevelApplication app;
    /**
     * Holds one radio button per payment mode when more than one mode applies. Each button's view
     * id is set to its mode id, so a checked id is a mode id and -1 means no button is checked.
     */
    RadioButton[] rdbtn;
    RadioGroup mRgAllButtons;
    FloatingActionButton button;
    /**
     * beenableflag marks a match in the first mobile lookup (getBranchUsers mode 1) and
     * boenableflag1 a match in the second (mode 2). boenableflag means the second lookup returned
     * several rows. fetchCompanyDetails narrows its query by the typed mobile when either of the
     * first two is set. syncUserFlag turns true once the user accepts a server sync and keeps the
     * not-found prompt from reappearing until the search text changes.
     */
    boolean beenableflag, boenableflag, boenableflag1, bm_active_flag, be_active_flag, vehicle_flag, syncUserFlag;
    LayoutInflater inflater;
    /**
     * Display lists for company, region, branch, aggregator client, product type and subtype.
     * fetchCompanyDetails assigns new objects to companiesRo and companiesBranch, while
     * spinnerControl clears them in place, so both paths end by binding a new adapter.
     */
    ArrayList<GeneralPojo> companies = new ArrayList<>(),
            companiesRo = new ArrayList<>(),
            companiesBranch = new ArrayList<>(),
            aggregatorList = new ArrayList<>(),
            productTypeList = new ArrayList<>(),
            productSubTypeList = new ArrayList<>();

    /**
     * Raw subtype rows that run parallel to productSubTypeList but have no placeholder, so the row
     * for spinner position p is at index p - 1. It has to be cleared whenever productSubTypeList
     * is reset, or that mapping breaks.
     */
    ArrayList<ProductSubTypes> productSubTypeArryList = new ArrayList<>();
    /**
     * Row of the chosen subtype, or null when none is chosen. The payment-mode code reads its
     * customer_case_fee to show and store the fee.
     */
    ProductSubTypes productSubTypes;
    /**
     * vehicleLocation uses each location name as both id and label, plus a placeholder whose id is
     * "0". The "Other" test therefore compares ids.
     */
    ArrayList<GeneralPojo> businessTypeList = new ArrayList<>(),
            serviceTypeList = new ArrayList<>(),
            vehicleLocation = new ArrayList<>();
    /**
     * Client, region and branch ids taken from a freelancer's preferred_clients entries (cho_id,
     * cro_id, cbo_id). When one of these lists is non-empty, or client_ofe_id is set, getCRBMData
     * keeps only rows whose id appears here.
     */
    ArrayList<String> freelancerHo = new ArrayList<>(),
            freelancerRo = new ArrayList<>(),
            freelancerBo = new ArrayList<>();
    TextInputLayout textInputLayout_name, textInputLayout_mobile, mobile_search_textinputlayout;
    TextInputLayout textInputLayout_email, textInputLayout_address, textinputlayout_proposer_name, textinputlayout_add_ref;
    TextInputLayout veh_location_textinputlayout, regnum_textinputlayout;

    /**
     * newFieldsCTEMp_LL has to be visible for validateForm to check the company, region, branch,
     * aggregator, business and service spinners. payment_mode_ll is shown only when
     * fetchPaymentModes found at least one mode.
     */
    LinearLayout mobilesearch_ll, mobilesearch_freelancer_ll, newFieldsCTEMp_LL, payment_mode_ll, veh_location_ll;

    EditText mobileSearch, freelancerName, contactNo, customerName, customer_email, customer_address;
    EditText proposer_name, add_ref, veh_location, registrationNum;

    /**
     * Set to true at the start of each validation. The first failing check focuses and scrolls to
     * its field, then flips this to false, so later failures only mark their error. submitForm
     * continues only when it is still true.
     */
    Boolean validate_check = Boolean.TRUE;
    ScrollView scrollView;
    /**
     * True while "Other" is picked in veh_location_spinner. It makes the free-text vehicle
     * location required in validateForm.
     */
    boolean vehicel_other;

    /**
     * Row id that insertCase returns on the io thread. onComplete copies it into the CreateCase so
     * the next screen receives it as the rowid extra.
     */
    long rowid;

    /**
     * Contact picker sheet. The adapter dismisses it and sets it to null once a contact is chosen.
     */
    BottomSheetDialog recepnt_dialog;
    /**
     * add_ref_mand follows the chosen client's reference flag: "y" makes add_ref required.
     * express_flow_eligible_flag is true only when the client row's express_flow_eligible is "1",
     * and submitForm refuses to create a case while it is false.
     */
    boolean add_ref_mand, express_flow_eligible_flag = false;

    /**
     * Selected hierarchy ids. "" and "0" both mean nothing is chosen: spinnerControl writes "0",
     * the deselect branches write "", and the business listener tests for both. The …New ids come
     * from the mobile search and are used only to find which row to preselect.
     */
    String selectedAggregatorName = "", selectedAggregatorID = "", selectedCompId = "0", selectedCompIdNew = "0", selectedCompName = "", selectedCompRoId = "0";
    String selectedCompRoIdNew = "0", selectedCompRoName = "", selectedBranchId = "0", selectedBranchIdNew = "0", selectedBranchName = "", selectedCategoryID = "", selectedCategoryName = "";
    String selectedProductID = "", selectedProductSubID = "", selectedProductName = "", selectedProductSubName = "", selectedBusinessID = "", selectedBusinessName = "",
            selectedServiceID = "", selectedServiceName = "";
    /**
     * Index of the row to preselect within the filtered list from getCRBMData, which has no
     * placeholder, or -1 for none. The spinner is set to pos + 1. Example: a match as the third
     * kept row gives client_pos 2 and selection 3.
     */
    int client_pos = -1, ro_pos = -1, bo_pos = -1;
    /**
     * Template for the current client, product and subtype, filled asynchronously by getTemplate.
     * The service, product and subtype listeners clear both fields before a new lookup, so a
     * template from an earlier pick is not kept. submitForm stops with a message while template_id
     * is empty.
     */
    String template_id = "", template_data = "";
    /**
     * client_ofe_* hold the freelancer found by the mobile search and are sent with the case.
     * search_mobile is the 10-digit number that produced a match. businesstype_clientid records
     * the id passed when fetchBusinessType runs for the logged-in user.
     */
    String businesstype_clientid = "", client_ofe_id = "", client_ofe_mobile = "", client_ofe_name = "", search_mobile = "";
    TemplateData templateData = null;
    String client_id = "";
    /**
     * Vehicle location text, set by the server's address lookup or by typing in veh_location. When
     * "Other" is picked again, it is written back with any "Other|" prefix removed.
     */
    String geo_data = "";
    /**
     * Payment modes of the deepest level looked up so far. createCaseInDB stores "" when the list
     * is empty, the only mode's id when it has one entry, and payment_mode_str (the clicked radio
     * id) otherwise.
     */
    ArrayList<Payment_modes> payment_modesArrayList = new ArrayList<>();
    /**
     * caseFee takes the selected subtype's trimmed customer_case_fee when mode id 2 is in effect.
     * addRadioButtons and the radio handlers clear it when no fee applies, and it is stored on the
     * case as it stands.
     */
    String payment_mode_str = "", caseFee = "";
    List<Cities> states;
    ArrayList<GeneralPojo> statesList = new ArrayList<>(),
            vehiclestatesList = new ArrayList<>(),
            citiesList = new ArrayList<>(),
            vehiclecitiesList = new ArrayList<>();
    /**
     * Customer and vehicle state and city picks. The ids are what the case stores and sends to the
     * server.
     */
    String str_state = "", str_city = "", str_state_id = "", str_city_id = "";
    String str_vehicle_state = "", str_vehicle_city = "", str_vehicle_state_id = "", str_vehicle_city_id = "";
    /**
     * State and city ids returned with the address lookup, used to preselect the vehicle spinners.
     */
    String vehicle_city_id = "", vehicle_state_id = "";
    int preview_image_timer_client = 0, show_preview_image_client = 0;
    /**
     * Vahan flag of the chosen client. With "y", the success dialog calls vahanApi before moving
     * on; any other value goes straight to the next screen.
     */
    String vahan_cal = "n";

    /**
     * payment_mode_text shows Pref's amount message with <amount> replaced by the fee.
     * val_payment_mode_error shows the missing-mode error.
     */
    TextView payment_mode_text, txt_payment_mode, val_payment_mode_error;

    // Rejects surrogates (e.g. emoji), non-spacing marks and other symbols
    public static InputFilter[] getFilter() {
        InputFilter[] contentFilter = new InputFilter[1];
        // Returning "" drops the whole inserted chunk when any of its characters has a blocked
        // type. Pasting "ab" followed by an emoji inserts nothing, because the emoji arrives as a
        // UTF-16 surrogate pair and each half reports SURROGATE.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.NON_SPACING_MARK || type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                // Returning null tells the framework to accept the source text unchanged.
                return null;
            }
        };
        contentFilter[0] = filter;
        return contentFilter;
    }

    /**
     * Applies the saved locale before handing the base class the layout id, so strings resolved
     * while the layout is built use that locale.
     */
    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.activity_new_case_step1_new_express;
    }

    /**
     * Applies the saved locale again each time the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
    }

    /**
     * Sets the header and current child, drops static references held by other screens' classes,
     * and builds the form. When online with a known location, it then asks the server for an
     * address.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        header.setText(getString(R.string.menu_create_case));
        setCurrentChild(NewCaseStep1Activity.this);

        // These static fields belong to other screens' classes; clearing them stops them holding
        // references to earlier instances.
        InternalCaseActivity.internalCaseActivity = null;
        DirectCaseFragment.context = null;
        AssignedCasesFragment.context = null;
        OfflineFragment.context = null;
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;

        app = (MeltevelApplication) getApplication();
        inflater = this.getLayoutInflater();

        // A failure to start location updates is ignored. The rest of the screen reads only the
        // static LocationUpdates.lat and lng, and a latitude of 0.0 is treated below as no
        // location.
        try {
            gpsTracker = new LocationUpdates(this);
        } catch (Exception e) {
        }

        initView();

        // The address lookup needs both a connection and a non-zero latitude; otherwise the
        // vehicle location is left for the user to type.
        if (Utility.checkInternetConnection(NewCaseStep1Activity.this)) {
            if (LocationUpdates.lat != 0.0) {
                get_geo_location();
            }
        }

    }

    /**
     * Binds the views and gives each spinner a placeholder list, then picks how the client
     * hierarchy is filled from the user type. Finally it registers every listener; the listener
     * bodies form the dependency chain, each one reloading the levels below its own.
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
        // Runs free-text fields through getFilter so emoji and symbol characters cannot be
        // entered.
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

        // The company placeholder gets id "", so picking it reads as no client.
        GeneralPojo companieslist = new GeneralPojo();
        companieslist.setId("");
        companieslist.setName(getString(R.string.screen1_select_company));
        companies.add(companieslist);
        companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companies,
                R.layout.text_spiner, R.layout.spiner_view);
        company.setAdapter(companyAdapter);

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

        // fetchState queries on an io thread and delivers onComplete through the main looper, so
        // it finishes only after initView returns. By then adapter_cities and
        // adapter_vehicle_cities below exist for its notifyDataSetChanged calls.
        fetchState();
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

        // User type "1" takes the client hierarchy from Pref and hides the mobile search. Each
        // level the role already fixes is hidden: role "1" fixes the client and loads regions, and
        // "2" fixes client and region and loads branches. "3" fixes all three, and any other role
        // does the same and loads aggregator clients for the client.
        if (Pref.getIn().getUserType().equals("1")) {
            mobilesearch_ll.setVisibility(View.GONE);
            mobilesearch_freelancer_ll.setVisibility(View.GONE);
            selectedCategoryID = Pref.getIn().getClient_cat_id();
            vahan_cal = Pref.getIn().getVahan_flow_eligible();
            // Shows or hides the aggregator client spinner from the stored client's
            // is_aggregator_client flag.
            fetchDetailAggreagate(Pref.getIn().getRoleTypeValue(), Pref.getIn().getComp_id());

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
                    // Passes the client id as the key for getAggregateClientByCatid, the same
                    // value every caller here uses.
                    fetchAggreatorClient("",selectedCompId);
                    break;
            }

            // For any non-empty role, also loads the client's express eligibility and vehicle
            // location list.
            if (!Pref.getIn().getRoleTypeValue().equalsIgnoreCase("")) {
                fetchCompanyDetails(Pref.getIn().getComp_id());
            }
        } else {
            // Other users start with the hierarchy disabled. A freelancer match in the mobile
            // search enables it, and several rows in the second lookup enable the branch spinner.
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
                submitForm();
            }
        });
        // Mirrors each edit into geo_data, so picking "Other" again restores the latest typed
        // text.
        veh_location.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        geo_data = charSequence.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

        // A company pick stores the client's fields, warns when express creation is not allowed,
        // and shows the aggregator spinner for aggregator clients. It then sets up the vehicle
        // location input and loads regions (level 1) and client-level payment modes. Clearing the
        // pick resets every field taken from the client, and spinnerControl(4) clears region,
        // branch and the business chain.
        company.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    company.setError("");
                    selectedCompId = companies.get(arg2).getId();
                    selectedCompName = companies.get(arg2).getName();
                    selectedCategoryID = companies.get(arg2).getCatid();
                    vahan_cal = companies.get(arg2).getVahan_flow_eligible();

                    // Only the value "1" makes the client eligible. submitForm blocks creation
                    // otherwise; the toast warns the user early.
                    express_flow_eligible_flag = companies.get(arg2).getExpress_flow_eligible().equalsIgnoreCase("1");
                    if (!express_flow_eligible_flag) {
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_client_no_access_for_xpress)
                                + " " + getString(R.string.screen1_creation_flow), Toast.LENGTH_SHORT).show();
                    }

                    if(companies.get(arg2).getAggregatorclientid().equalsIgnoreCase("1")){
                        aggregator_client_spinner.setVisibility(View.VISIBLE);
                        fetchAggreatorClient("",selectedCompId);
                    } else {
                        aggregator_client_spinner.setVisibility(View.GONE);
                    }

                    // A location list is used only when the client marks it applicable and the
                    // JSON is non-empty. The spinner then replaces the free-text field, which
                    // returns only when "Other" is picked.
                    if (companies.get(arg2).getLocation_list_applicable().equals("1") && !companies.get(arg2).getLocation_list().equals("")) {
                        vehicle_flag = true;
                        vehicleLocation.clear();
                        // location list is a JSON array of location names
                        ArrayList<String> myList = new Gson().fromJson(companies.get(arg2).getLocation_list(), ArrayList.class);

                        // Example: ["Yard","Other"] gives a placeholder row with id "0", then
                        // "Yard" and "Other", each with an id equal to its name.
                        GeneralPojo city = new GeneralPojo();
                        city.setName(getString(R.string.screen1_select_vehicle_location));
                        city.setId("0");
                        vehicleLocation.add(city);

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
                    // Clears any reference error when the new client does not require a reference.
                    add_ref_mand = companies.get(arg2).getAdd_ref().equalsIgnoreCase("y");
                    if(!add_ref_mand) {
                        textinputlayout_add_ref.setError("");
                    }
                    fetchCompanyDetails("next",1,selectedCompId,"","","");
                    fetchPaymentModes(1,selectedCompId,"","","");

                } else {

                    // Deselecting the client restores the free-text location field and resets the
                    // vahan flag to "n".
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

        // A region pick first clears the business chain, so no business, service or product chosen
        // under the previous region remains. It then loads branches (level 2) and region-level
        // payment modes. Deselecting clears the branch list through spinnerControl(3) and falls
        // back to client-level business types and payment modes.
        regionName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    clearBusinessTypes();
                    regionName.setError("");
                    selectedCompRoId = companiesRo.get(arg2).getId();
                    selectedCompRoName = companiesRo.get(arg2).getName();
                    fetchCompanyDetails("next",2,selectedCompId,selectedCompRoId,"","");
                    fetchPaymentModes(2,selectedCompId,selectedCompRoId,"","");

                } else {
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


        // A branch pick clears the business chain and opens the aggregator picker if that is
        // visible and still empty. It then loads branch-level payment modes and business types
        // keyed by branch id. Deselecting falls back to region-level business types and payment
        // modes.
        branchName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    clearBusinessTypes();
                    branchName.setError("");
                    selectedBranchId = companiesBranch.get(arg2).getId();
                    selectedBranchName = companiesBranch.get(arg2).getName();
                    if (aggregator_client_spinner.getSelection() <= 0 &&
                            aggregator_client_spinner.getVisibility() == View.VISIBLE)
                        aggregator_client_spinner.performClick();
                    fetchPaymentModes(3,selectedCompId,selectedCompRoId,selectedBranchId,"");
                    fetchBusinessType("",0,"",selectedBranchId,"","branchuser");
                } else {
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

        // A client pick moves the user to the first empty spinner below it: business first, then
        // service.
        aggregator_client_spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int position, long l) {
                if (position > 0) {
                    aggregator_client_spinner.setError("");
                    selectedAggregatorID = aggregatorList.get(position).getId();
                    selectedAggregatorName = aggregatorList.get(position).getName();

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

        // A business pick shows the proposer name only for a business named "valuation" (any
        // case). It then loads services from the most specific level with a real id: branch "0"
        // and region "12" load with region 12. Deselecting resets service, product type and
        // subtype to placeholders with new adapters.
        businessType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    businessType.setError("");
                    selectedBusinessID = businessTypeList.get(arg2).getId();
                    selectedBusinessName = businessTypeList.get(arg2).getName();

                    if(selectedBusinessName.equalsIgnoreCase("valuation")){
                        textinputlayout_proposer_name.setVisibility(View.VISIBLE);
                    } else {
                        textinputlayout_proposer_name.setVisibility(View.GONE);
                    }

                    if(!selectedBranchId.equalsIgnoreCase("") && !selectedBranchId.equalsIgnoreCase("0"))
                        fetchBusinessType("next",1,selectedBusinessID,selectedBranchId,"","branchuser");
                    else if(!selectedCompRoId.equalsIgnoreCase("") && !selectedCompRoId.equalsIgnoreCase("0"))
                        fetchBusinessType("next",1,selectedBusinessID,selectedCompRoId,"","branchuser");
                    else
                        fetchBusinessType("next",1,selectedBusinessID,selectedCompId,"","branchuser");

                } else {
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


        // A service pick clears the template and focuses the reference field once a client and
        // service are both chosen. It then loads product types for this service, branch and
        // business (mode 0 fills the spinner). Deselecting resets product type and subtype.
        serviceType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View arg1, int arg2, long arg3) {
                if (arg2 > 0) {
                    serviceType.setError("");
                    selectedServiceID = serviceTypeList.get(arg2).getId();
                    selectedServiceName = serviceTypeList.get(arg2).getName();
                    template_id = "";
                    template_data = "";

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

        // Re-checks only while the field has non-blank text. Utility.validateRef is treated here,
        // as in validateForm, as true for an invalid reference, so a false result clears the
        // error. When the reference is optional, any error is cleared.
        add_ref.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() > 0) {
                    if (add_ref_mand) {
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

        // Done or Next on the registration number closes the keyboard and opens the product type
        // picker. Returning true consumes every editor action, including ones not handled here.
        registrationNum.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {

                    hideKeyboard(registrationNum);
                    v.clearFocus();

                    productType.requestFocus();
                    productType.performClick();

                }
                return true;
            }
        });

        // A product pick clears the template and loads subtypes in mode 0. Deselecting clears both
        // the display and raw subtype lists, so the position - 1 lookup in the subtype listener
        // stays aligned.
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

        // A subtype pick takes its raw row at position - 1 (position 3 reads raw index 2). The
        // case fee is shown when mode id 2 is the only mode or the checked radio, then the
        // template lookup starts. Deselecting drops the row and hides the fee text.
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


                    productSubTypes = productSubTypeArryList.get(arg2 - 1);
                    // show the case fee when payment mode 2 is the only mode or is the checked one
                    if (!productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                        if (payment_modesArrayList.size() == 1) {
                            if (payment_modesArrayList.get(0).getId() == 2) {
                                if (productSubTypes != null) {
                                    if (!productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                                        payment_mode_text.setVisibility(View.VISIBLE);
                                        val_payment_mode_error.setVisibility(View.INVISIBLE);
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
                            // rdbtn stays null until addRadioButtons has built buttons for a list
                            // with several modes.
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
                    // The template lookup is asynchronous; template_id stays empty until it
                    // completes.
                    getTemplate(selectedCategoryID, selectedProductID);
                } else {
                    productSubType.setError("");
                    selectedProductSubID = "";
                    selectedProductSubName = "";
                    productSubTypes = null;

                    payment_mode_text.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner arg0) {

            }
        });

        // The vehicle state pick indexes statesList rather than vehiclestatesList. fetchState
        // fills both with the same entries in the same order, so the position matches either list.
        // It then loads vehicle cities with fetchCity mode 1.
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
                    spinner_vehicle_state.setError("");
                    str_vehicle_state_id = "";
                    str_vehicle_state = "";
                    // Deselecting resets the vehicle city spinner to its placeholder alone.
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

        // A customer state pick loads that state's cities with fetchCity mode 0; deselecting
        // resets the city spinner.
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

        // A number is looked up only when the text is exactly 10 characters. Any other length
        // undoes an earlier match: search flags, preselect ids and positions, freelancer fields
        // and preferred ids, the hierarchy lists through spinnerControl(5), and the payment modes.
        // syncUserFlag is cleared on every edit, so a new number can prompt a sync again.
        mobileSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                syncUserFlag = false;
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

        // Opens the contact picker only when READ_CONTACTS is already granted; this listener does
        // not ask for it.
        mobile_search_textinputlayout.setEndIconOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                boolean PermissionFlag = (ContextCompat.checkSelfPermission(NewCaseStep1Activity.this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);

                if (PermissionFlag) {
                    new LoadContact().execute();
                } else {
                    Toast.makeText(context, getString(R.string.screen1_contact_person_permission_msg),
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Picking "Other" shows the text field, filled from geo_data without its "Other|" prefix.
        // A named location hides the field and opens the vehicle state picker, and the placeholder
        // hides the field.
        veh_location_spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<>() {
            @Override
            public void onItemSelected(MaterialSpinner arg0, View view, int position, long l) {
                if (position > 0) {

                    veh_location_spinner.setError("");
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
                // Any edit clears the name error; validateForm sets it again if the name is still
                // blank.
                textInputLayout_name.setError("");
            }

        });


        contactNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears the error once 10 or more characters are typed, the same limit
                // validatemob applies to trimmed text.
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
                // Same rule validateForm applies: at least 3 characters, all from the pattern's
                // character class.
                if (proposer_name.getText().toString().length() >= 3 &&
                        proposer_name.getText().toString().matches("^[a-zA-Z0-9 &-/]+$")) {
                    textinputlayout_proposer_name.setError("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // This watcher clears the address error once the typed text is valid.
            customer_address.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Clears the error at 6 or more characters from the allowed set. Only
                    // validateForm checks the 50-character limit.
                    if (customer_address.getText().toString().length() >= 6 &&
                            customer_address.getText().toString().matches("^[a-zA-Z0-9 #/\\\\()-.,:\\[\\]]+$")) {
                        textInputLayout_address.setError("");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        // As with the address, this watcher clears the email error once the typed text is valid.
            customer_email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // validateEmail is false for empty text, so clearing the field leaves an email
                    // error in place until the next validation clears it.
                    if (validateEmail(customer_email)) {
                        textInputLayout_email.setError("");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

        registrationNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the registration number error.
                regnum_textinputlayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


    }


    private void setMandatoryFields() {
        mobile_search_textinputlayout.setHint(Utility.Hintwithstar(this, mobileSearch.getHint() + " *"));
        company.setHint(Utility.Hintwithstar(this, company.getHint() + " *"));
        regionName.setHint(Utility.Hintwithstar(this, regionName.getHint() + " *"));
        branchName.setHint(Utility.Hintwithstar(this, branchName.getHint() + " *"));
        businessType.setHint(Utility.Hintwithstar(this, businessType.getHint() + " *"));
        serviceType.setHint(Utility.Hintwithstar(this, serviceType.getHint() + " *"));
        textInputLayout_name.setHint(Utility.Hintwithstar(this, customerName.getHint() + " *"));
        textInputLayout_mobile.setHint(Utility.Hintwithstar(this, contactNo.getHint() + " *"));
        spinner_state.setHint(Utility.Hintwithstar(this, spinner_state.getHint() + " *"));
        spinner_city.setHint(Utility.Hintwithstar(this, spinner_city.getHint() + " *"));
        spinner_vehicle_state.setHint(Utility.Hintwithstar(this, spinner_vehicle_state.getHint() + " *"));
        spinner_vehicle_city.setHint(Utility.Hintwithstar(this, spinner_vehicle_city.getHint() + " *"));
        regnum_textinputlayout.setHint(Utility.Hintwithstar(this, registrationNum.getHint() + " *"));
        productType.setHint(Utility.Hintwithstar(this, productType.getHint() + " *"));
        productSubType.setHint(Utility.Hintwithstar(this, productSubType.getHint() + " *"));
    }


    /**
     * Loads states on an io thread, then builds the customer and vehicle state lists on the main
     * thread; the two lists share their GeneralPojo objects. A state matching Pref's saved state
     * is preselected in the customer spinner only. With no saved state and exactly one state, both
     * spinners select it. Example: states [A, B] with B saved give oldState 1 and selection 2.
     */
    void fetchState() {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                states = LocalDB.getInstance(getApplicationContext())
                        .getDb().meltevelDao().getStates();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                spinner_state.setError("");
                spinner_vehicle_state.setError("");
                statesList = new ArrayList<>();
                statesList.clear();
                vehiclestatesList = new ArrayList<>();
                vehiclestatesList.clear();
                GeneralPojo pojo = new GeneralPojo();
                pojo.setName(getString(R.string.screen1_select_state));
                statesList.add(pojo);
                GeneralPojo vehiclepojo = new GeneralPojo();
                vehiclepojo.setName(getString(R.string.screen1_select_vehicle_state));
                vehiclestatesList.add(vehiclepojo);
                // Index within states, which has no placeholder; -1 means the saved state was not
                // found.
                int oldState = -1;

                if (states.size() > 0) {
                    for (int i = 0; i < states.size(); i++) {
                        GeneralPojo pojoo = new GeneralPojo();
                        pojoo.setId(states.get(i).getState_id());
                        pojoo.setName(states.get(i).getState_name());
                        statesList.add(pojoo);
                        vehiclestatesList.add(pojoo);
                        // The saved state is matched by id, ignoring case.
                        if (states.get(i).getState_id().equalsIgnoreCase(Pref.getIn().getState())) {
                            oldState = i;
                        }
                    }
                }
                spinner_state.setEmpty("");
                adapter_state = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, statesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_state.setAdapter(adapter_state);

                spinner_vehicle_state.setEmpty("");
                adapter_vehicle_state = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehiclestatesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_vehicle_state.setAdapter(adapter_vehicle_state);
                if (!Pref.getIn().getState().equalsIgnoreCase("")) {
                    if (oldState != -1) {
                        str_state_id = Pref.getIn().getState();
                        spinner_state.setSelection(oldState + 1); // +1 skips the placeholder entry
                    } else {
                        // The saved state was not found, so both customer spinners stay visible
                        // for the user.
                        spinner_state.setVisibility(View.VISIBLE);
                        spinner_city.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (statesList.size() == 2) {
                        spinner_state.setSelection(1);
                        spinner_vehicle_state.setSelection(1);
                    } else {
                        spinner_state.setVisibility(View.VISIBLE);
                        spinner_city.setVisibility(View.VISIBLE);
                    }

                }
                // Seeds the city lists with their placeholders before the first fetchCity.
                citiesList = new ArrayList<>();
                citiesList.clear();
                GeneralPojo pojocity = new GeneralPojo();
                pojocity.setName(getString(R.string.screen1_select_city));
                citiesList.add(pojocity);
                adapter_cities.notifyDataSetChanged();

                vehiclecitiesList = new ArrayList<>();
                vehiclecitiesList.clear();
                GeneralPojo vehiclepojocity = new GeneralPojo();
                vehiclepojocity.setName(getString(R.string.screen1_select_vehicle_city));
                vehiclecitiesList.add(vehiclepojocity);
                adapter_vehicle_cities.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("data not available").append(e.getMessage());
            }
        });
    }

    /**
     * Loads the cities of a state. cameFrom 0 fills the customer city spinner and preselects
     * Pref's saved city; any other value fills the vehicle city spinner. With exactly one city the
     * list has size 2 and position 1 is selected. With several cities, the customer picker is
     * opened for the user.
     */
    void fetchCity(String stateCode, final int cameFrom) {
        LocalDB.getInstance(this).getCities(stateCode, new GetCities() {
            @Override
            public void onSuccess(List<Cities> data) {
                if (cameFrom == 0) {
                    spinner_city.setError("");
                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_city));
                    citiesList.add(pojo);
                    int oldCity = -1;
                    if (data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            GeneralPojo pojoo = new GeneralPojo();
                            pojoo.setId(data.get(i).getCity_id());
                            pojoo.setName(data.get(i).getCity_name());
                            citiesList.add(pojoo);
                            if (data.get(i).getCity_id().equalsIgnoreCase(Pref.getIn().getCity())) {
                                oldCity = i;
                            }
                        }
                    }
                    spinner_city.setEmpty("");
                    adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_city.setAdapter(adapter_cities);

                    if (!Pref.getIn().getCity().equalsIgnoreCase("")) {
                        // When the saved city is found, state and city both come from the profile,
                        // so both spinners are hidden; validateForm skips hidden spinners.
                        if (oldCity != -1) {
                            str_city_id = Pref.getIn().getCity();
                            spinner_city.setSelection(oldCity + 1); // +1 skips the placeholder entry
                            spinner_state.setVisibility(View.GONE);
                            spinner_city.setVisibility(View.GONE);
                        } else {
                            spinner_city.setVisibility(View.VISIBLE);
                            if (citiesList.size() == 2) {
                                spinner_city.setSelection(1);
                            } else {
                                spinner_city.setVisibility(View.VISIBLE);
                                spinner_city.requestFocus();
                                spinner_city.performClick();
                            }
                        }
                    } else {
                        if (citiesList.size() == 2) {
                            spinner_city.setSelection(1);
                        } else {
                            spinner_city.setVisibility(View.VISIBLE);
                            spinner_city.requestFocus();
                            spinner_city.performClick();
                        }
                    }
                } else {
                    spinner_vehicle_city.setError("");
                    vehiclecitiesList = new ArrayList<>();
                    vehiclecitiesList.clear();
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_vehicle_city));
                    vehiclecitiesList.add(pojo);
                    if (data.size() > 0) {
                        for (int i = 0; i < data.size(); i++) {
                            GeneralPojo pojoo = new GeneralPojo();
                            pojoo.setId(data.get(i).getCity_id());
                            pojoo.setName(data.get(i).getCity_name());
                            vehiclecitiesList.add(pojoo);
                        }
                    }
                    spinner_vehicle_city.setEmpty("");
                    adapter_vehicle_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehiclecitiesList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_vehicle_city.setAdapter(adapter_vehicle_cities);
                    // Vehicle cities are auto-selected only when there is exactly one.
                    if (vehiclecitiesList.size() == 2) {
                        spinner_vehicle_city.setSelection(1);
                    }
                }
            }

            @Override
            public void onFailure(String data) {
            }
        });
    }

    /**
     * Rebuilds the aggregator client list for the given id, which is the selected client id at
     * every call here, and selects the client when there is exactly one. For role types "4" and
     * "5" it then loads branch-level payment modes, whose callback in turn loads business types.
     */
    void fetchAggreatorClient(final String cid_role, String catId) {
        LocalDB.getInstance(this).getAggregateClientByCatid(catId, new GetAggrateClients() {
            @Override
            public void onSuccess(List<AggregateClients> data) {
                aggregatorList = new ArrayList<>();
                aggregatorList.clear();
                GeneralPojo pojo = new GeneralPojo();
                pojo.setName(getString(R.string.screen1_actual_client));
                aggregatorList.add(pojo);
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        GeneralPojo pojoo = new GeneralPojo();
                        pojoo.setId(data.get(i).getId());
                        pojoo.setName(data.get(i).getName());
                        aggregatorList.add(pojoo);
                    }
                }
                aggregator_client_spinner.setEmpty("");
                adapter_aggregator_client = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
                aggregator_client_spinner.setAdapter(adapter_aggregator_client);
                if (aggregatorList.size() == 2) {
                    aggregator_client_spinner.setSelection(1);
                }

                if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                    fetchPaymentModes(3, selectedCompId, selectedCompRoId, selectedBranchId, "");
                }
            }

            @Override
            public void onFailure(String data) {
            }
        });
    }


    /**
     * A single mode becomes a plain label tagged with its id, and payment_mode_str is cleared
     * because createCaseInDB then stores that mode's id. The fee text appears when that mode's id
     * is 2 and a subtype with a fee is chosen. Several modes become radio buttons rebuilt from
     * scratch; each click stores its id in payment_mode_str and shows or hides the fee.
     */
    public void addRadioButtons(ArrayList<Payment_modes> listData) {
        val_payment_mode_error.setVisibility(View.INVISIBLE);
        if (listData.size() == 1) {
            payment_mode_str = "";
            mRgAllButtons.setVisibility(View.GONE);
            txt_payment_mode.setVisibility(View.VISIBLE);
            txt_payment_mode.setText(listData.get(0).getName());
            txt_payment_mode.setTag(listData.get(0).getId());

            if (listData.size() == 1 && listData.get(0).getId() == 2) {
                if (productSubTypes != null && !productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                    payment_mode_text.setVisibility(View.VISIBLE);
                    val_payment_mode_error.setVisibility(View.INVISIBLE);
                    payment_mode_text.setText(Pref.getIn().getAmount_msg().replace("<amount>", productSubTypes.getCustomer_case_fee()));
                    caseFee = productSubTypes.getCustomer_case_fee().trim();
                } else {
                    payment_mode_text.setVisibility(View.GONE);
                    caseFee = "";
                }
            }

        } else {
            mRgAllButtons.setVisibility(View.VISIBLE);
            txt_payment_mode.setVisibility(View.GONE);
            // Removing the old buttons and clearing the check means every level change starts with
            // no mode chosen, and validateForm then requires one.
            mRgAllButtons.removeAllViews();
            mRgAllButtons.setOrientation(LinearLayout.HORIZONTAL);
            rdbtn = new RadioButton[listData.size()];
            mRgAllButtons.clearCheck();
            for (int i = 0; i < listData.size(); i++) {
                rdbtn[i] = new RadioButton(this);
                rdbtn[i].setId(listData.get(i).getId());
                rdbtn[i].setText(listData.get(i).getName());
                rdbtn[i].setTextSize(11f);
                rdbtn[i].setOnClickListener(new OnSingleClickListener() {
                    @Override
                    @SuppressLint("ResourceType")
                    public void onSingleClick(final View v) {
                        payment_mode_str = v.getId() + "";
                        val_payment_mode_error.setVisibility(View.INVISIBLE);
                        if (v.getId() == 2) {
                            if (productSubTypes != null && !productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                                payment_mode_text.setVisibility(View.VISIBLE);
                                val_payment_mode_error.setVisibility(View.INVISIBLE);
                                payment_mode_text.setText(Pref.getIn().getAmount_msg().replace("<amount>", productSubTypes.getCustomer_case_fee()));
                                caseFee = productSubTypes.getCustomer_case_fee().trim();
                            } else {
                                payment_mode_text.setVisibility(View.GONE);
                                caseFee = "";
                            }
                        } else {
                            payment_mode_text.setText("");
                            payment_mode_text.setVisibility(View.GONE);
                            caseFee = "";
                        }
                    }
                });
                mRgAllButtons.addView(rdbtn[i]);
            }

        }
    }


    /**
     * Reads the payment modes JSON of the first matching row: the branch column for from 3, the
     * region column for 2, and the client column otherwise. An empty result throws
     * IndexOutOfBoundsException and bad JSON throws JSONException. Both are caught and leave the
     * list empty, so the finally block hides the section. For role types "4" and "5" it then loads
     * business types for the Pref branch; on failure only role "5" does.
     */
    void fetchPaymentModes(final int from, final String c_id, final String ro_id, final String bo_id, String bm_id) {

        LocalDB.getInstance(this).getBranchUsers(from, c_id, ro_id, bo_id, bm_id, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {

                payment_modesArrayList = new ArrayList<>();
                try {
                    JSONArray payment_modes = null;
                    if (from == 3) {
                        payment_modes = new JSONArray(branchUsers.get(0).getBo_payment_modes());
                    } else if (from == 2) {
                        payment_modes = new JSONArray(branchUsers.get(0).getRo_payment_modes());
                    } else {
                        payment_modes = new JSONArray(branchUsers.get(0).getClient_payment_modes());
                    }
                    for (int i = 0; i < payment_modes.length(); i++) {
                        Payment_modes payment_modes_data = new Gson().fromJson(payment_modes.get(i).toString(), Payment_modes.class);
                        payment_modesArrayList.add(payment_modes_data);
                    }

                } catch (JSONException | IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } finally {
                    if (payment_modesArrayList != null && payment_modesArrayList.size() > 0) {
                        payment_mode_ll.setVisibility(View.VISIBLE);
                        addRadioButtons(payment_modesArrayList);
                    } else {
                        payment_mode_ll.setVisibility(View.GONE);
                    }
                }

                if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                    fetchBusinessType("next", 0, "", Pref.getIn().getBranch_id(), "", "branchuser");
                }

            }

            @Override
            public void onFailure(String res) {
                if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                    fetchBusinessType("next", 0, "", Pref.getIn().getBranch_id(), "", "branchuser");
                }
            }
        });

    }

    /**
     * Reads the client's first row to set express eligibility. When a non-empty location list
     * applies, it builds the vehicle location spinner in place of the text field; with no row the
     * text field is used.
     */
    void fetchCompanyDetails(String c_id) {
        LocalDB.getInstance(this).getBranchUsers(1, c_id, "", "", "", "", 0, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {

                if (branchUsers.size() > 0) {
                    express_flow_eligible_flag = branchUsers.get(0).getExpress_flow_eligible().equalsIgnoreCase("1");
                    if (branchUsers.get(0).getLocation_list_applicable().equals("1") && !branchUsers.get(0).getLocation_list().equals("")) {
                        vehicle_flag = true;

                        vehicleLocation.clear();
                        ArrayList<String> vehiclelocations = new Gson().fromJson(branchUsers.get(0).getLocation_list(), ArrayList.class);
                        GeneralPojo obj = new GeneralPojo();
                        obj.setName(getString(R.string.screen1_select_vehicle_location));
                        obj.setId("0");
                        vehicleLocation.add(obj);
                        for (int i = 0; i < vehiclelocations.size(); i++) {
                            GeneralPojo object = new GeneralPojo();
                            object.setName(vehiclelocations.get(i));
                            object.setId(vehiclelocations.get(i));
                            vehicleLocation.add(object);
                        }

                        veh_location_spinner.setEmpty("");
                        adapter_vehicle_location = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehicleLocation, R.layout.text_spiner, R.layout.spiner_view);
                        veh_location_spinner.setAdapter(adapter_vehicle_location);
                        veh_location_spinner.setVisibility(View.VISIBLE);
                        veh_location_ll.setVisibility(View.VISIBLE);
                        veh_location_textinputlayout.setVisibility(View.GONE);
                    } else {
                        veh_location_textinputlayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    veh_location_textinputlayout.setVisibility(View.VISIBLE);
                    vehicle_flag = false;
                    veh_location_spinner.setVisibility(View.GONE);

                }
            }

            @Override
            public void onFailure(String res) {
                new StringBuilder().append("fail2:").append(res);
            }
        });
    }

    /**
     * When the client's first row has is_aggregator_client "1", shows the aggregator client
     * spinner and loads its clients; the role is passed through to fetchAggreatorClient.
     */
    void fetchDetailAggreagate(final String role, final String c_id) {
        LocalDB.getInstance(this).getBranchUsers(1, c_id, "", "", "", new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {
                if (branchUsers.size() > 0) {

                    if (branchUsers.get(0).getIs_aggregator_client().equalsIgnoreCase("1")) {
                        aggregator_client_spinner.setVisibility(View.VISIBLE);
                        fetchAggreatorClient(role, selectedCompId);
                    } else {
                        aggregator_client_spinner.setVisibility(View.GONE);
                    }
                } else {
                    aggregator_client_spinner.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String res) {
                new StringBuilder().append("fail1:").append(res);
            }
        });
    }

    /**
     * Sends the current coordinates and asks for an address. On status 1 the address becomes
     * geo_data and fills veh_location only if that is still empty, so typed text is kept. Any
     * returned state and city ids preselect the vehicle spinners by matching ids. Status 90 raises
     * the forced-logout alert. The finally block and onFailure both dismiss the loader.
     */
    public void get_geo_location() {
        showProgressDialogLocal(getString(R.string.screen1_getting_location));
        HashMap<String, String> map = new HashMap<>();
        map.put("longitude", LocationUpdates.lng + "");
        map.put("latitude", LocationUpdates.lat + "");
        map.put("action", getResources().getString(R.string.get_location_info));
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {

                        geo_data = jsonObject.getString("data");

                        if (geo_data == null || geo_data.equalsIgnoreCase("null")) {
                            geo_data = "";
                        }
                        if (veh_location.getText().toString().trim().length() == 0) {
                            veh_location.setText(geo_data);
                        }


                        if (jsonObject.has("fields")) {
                            JSONObject fields_details = jsonObject.getJSONObject("fields");
                            vehicle_city_id = fields_details.getString("city_id");
                            vehicle_state_id = fields_details.getString("state_id");

                            if (!vehicle_state_id.equalsIgnoreCase("")) {
                                for (int i = 0; i < vehiclestatesList.size(); i++) {
                                    if (vehiclestatesList.get(i).getId().equalsIgnoreCase(vehicle_state_id)) {
                                        spinner_vehicle_state.setSelection(i);
                                        break;
                                    }
                                }
                            }
                            if (!vehicle_city_id.equalsIgnoreCase("")) {
                                for (int i = 0; i < vehiclecitiesList.size(); i++) {
                                    if (vehiclecitiesList.get(i).getId().equalsIgnoreCase(vehicle_city_id)) {
                                        spinner_vehicle_city.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }

                    } else if (status == 90) {
                        dismissDialogLocal();
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this,
                                jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogLocal();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissDialogLocal();
            }
        });
    }

    private void hideKeyboard(EditText et) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Shows the keyboard only if the view actually took focus.
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Runs validateForm and stops if any check failed. An ineligible client gets a message. With
     * agreement_flag 0 the template check and confirm dialog follow directly. Otherwise access is
     * verified first through fetchBusinessType mode 2 for the logged-in user, then
     * fetchProductType mode 1 and fetchProductSubType mode 1, which end in the same template check
     * and dialog.
     */
    void submitForm() {
        validate_check = true;

        validateForm();

        if (validate_check) {
            if (express_flow_eligible_flag) {
                if (Pref.getIn().getPrefInt("agreement_flag") == 0) {
                    if (template_id.equalsIgnoreCase("")) {
                        button.setEnabled(true);
                        alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_template_for_selection));
                    } else {
                        // Confirming this dialog, opened with from 1, calls createCaseInDB.
                        alertMessageDialog(getString(R.string.alert_title), getString(R.string.screen1_case_creation_msg1) + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName + getString(R.string.screen1_case_creation_msg2), 1);
                    }
                } else {
                    // Checks business and service access for the logged-in user's id; the answer
                    // arrives in fetchBusinessType mode 2.
                    fetchBusinessType("", 2, selectedBusinessID, Pref.getIn().getId(), selectedServiceID, "login");
                }
            } else {
                alertMessageDialog(getString(R.string.alert_title), getString(R.string.screen1_client_no_access_for_xpress) + getString(R.string.screen1_creation_flow));
            }
        } else {
            button.setEnabled(true);
        }
    }

    /**
     * from 0 shows a single OK button. Any other value relabels the buttons as Continue and Edit,
     * and only from 1 creates the case when Continue is pressed.
     */
    public void alertMessageDialog(String title, final String message, final int from) {

        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(true, title, message,
                getResources().getString(R.string.cancel),
                getResources().getString(R.string.ok));

        if (from == 0) {
            alert_dialog.btn_close.setVisibility(View.GONE);
        } else {
            alert_dialog.btn_ok.setText(getString(R.string.screen1_continue));
            alert_dialog.btn_close.setText(getString(R.string.edit));
        }

        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();

                if (from == 1) {
                    createCaseInDB();
                }
            }
        });

        if (!isFinishing()) {
            alert_dialog.show();
        }

    }

    /**
     * Builds the CreateCase from the form and the selection fields. The branch user query runs on
     * the calling thread and supplies the preview image settings from its first row. Online, the
     * case goes to regCheck. Offline, it gets a generated offline id and screen_1_flag true and is
     * saved through SaveOffline.
     */
    void createCaseInDB() {
        button.setEnabled(true);
        CreateCase createCaseData = new CreateCase();

        ArrayList<BranchUsers> mBranchUser = (ArrayList<BranchUsers>) LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().getCRegionalUsers(selectedCompId);
        if (mBranchUser != null && !mBranchUser.isEmpty()) {
            createCaseData.setPreview_image_timer(mBranchUser.get(0).getPreview_image_timer());
            createCaseData.setShow_preview_image(mBranchUser.get(0).getShow_preview_image());
        }

        createCaseData.setClient_id(selectedCompId);
        createCaseData.setClient_name(selectedCompName);
        createCaseData.setRo_id(selectedCompRoId);
        createCaseData.setRo_name(selectedCompRoName);
        createCaseData.setBo_id(selectedBranchId);
        createCaseData.setBo_name(selectedBranchName);

        createCaseData.setAdd_ref_number(add_ref.getText().toString());
        createCaseData.setCp_name(customerName.getText().toString());
        createCaseData.setCp_mobile(contactNo.getText().toString());
        createCaseData.setAddress(customer_address.getText().toString());
        createCaseData.setEmail(customer_email.getText().toString());

        createCaseData.setState(str_state_id);
        createCaseData.setVehicle_state(str_vehicle_state_id);

        createCaseData.setCity(str_city_id);
        createCaseData.setVehicle_city(str_vehicle_city_id);

        if (textinputlayout_proposer_name.getVisibility() == View.VISIBLE) {
            createCaseData.setProposer_name(proposer_name.getText().toString());
        } else {
            createCaseData.setProposer_name("");
        }

        createCaseData.setBusiness_id(selectedBusinessID);
        createCaseData.setBusiness_name(selectedBusinessName);

        createCaseData.setService_id(selectedServiceID);
        createCaseData.setService_name(selectedServiceName);
        createCaseData.setReg_num(registrationNum.getText().toString());

        createCaseData.setVehicle_location(veh_location.getText().toString());


        // A chosen location replaces the typed text. "Other" stores "Other|" plus the text, e.g.
        // "Other|Gate 4", and addCaseApi strips the prefix again. A named location stores its
        // name, and the placeholder keeps the typed text.
        if (veh_location_ll.getVisibility() == View.VISIBLE) {

            if (veh_location_spinner.getVisibility() == View.VISIBLE) {
                if (veh_location_spinner.getSelection() != -1 && (veh_location_spinner.getSelection() != 0) & vehicleLocation.get(veh_location_spinner.getSelection()).getId().equalsIgnoreCase("other")) {
                    createCaseData.setVehicle_location("Other|" + veh_location.getText().toString());
                } else if (veh_location_spinner.getSelection() != -1 && veh_location_spinner.getSelection() != 0) {
                    createCaseData.setVehicle_location(vehicleLocation.get(veh_location_spinner.getSelection()).getId());
                }
            }

        }

        if (payment_modesArrayList.size() == 0) {
            createCaseData.setFee_payment_mode("");
        } else {
            if (payment_modesArrayList.size() == 1) {
                createCaseData.setFee_payment_mode(payment_modesArrayList.get(0).getId() + "");   //setting payment mode
            } else {
                createCaseData.setFee_payment_mode(payment_mode_str);   //setting payment mode
            }
        }

        createCaseData.setCase_fee(caseFee);
        createCaseData.setService_name(selectedServiceName);
        createCaseData.setCat_id(selectedCategoryID);
        createCaseData.setCat_name(selectedCategoryName);
        createCaseData.setProduct_id(selectedProductID);
        createCaseData.setProduct_sub_type_id(selectedProductSubID);
        createCaseData.setProduct_name(selectedProductName);

        createCaseData.setActual_client_id(selectedAggregatorID);
        createCaseData.setActual_client_name(selectedAggregatorName);

        createCaseData.setC_date(Utility.getCurrentDate());
        createCaseData.setU_date(Utility.getCurrentDate());
        createCaseData.setTemplate_id(template_id);
        createCaseData.setTemplate_data(template_data);
        createCaseData.setStatus("1");
        createCaseData.setCase_id("");
        createCaseData.setSteps("-1");
        createCaseData.setStatus("14");
        createCaseData.setImg_status("n");
        createCaseData.setField_values("");
        createCaseData.setUser_id(Pref.getIn().getEmp_id());
        createCaseData.setClient_ofe_user_id(client_ofe_id);
        createCaseData.setClient_ofe_mobile(client_ofe_mobile);
        createCaseData.setClient_ofe_name(client_ofe_name);
        createCaseData.setSearch_mobile(search_mobile);
        createCaseData.setFrom_mode("xpress");


        if (Utility.checkInternetConnection(getApplicationContext())) {
            createCaseData.setScreen_1_flag(false);

            // screen_1_flag false marks an online attempt; regCheck opens the loader and starts
            // the server calls.
            regCheck(createCaseData);
        } else {
            button.setEnabled(true);
            // no connection: keep the case for later upload
            createCaseData.setCase_offline_id(Utility.generateID());
            // A generated offline id and screen_1_flag true mark a case saved before any server
            // call.
            createCaseData.setScreen_1_flag(true);

            Utility.eventTrack(this, "Android|Screen1|Xpress",
                    "New Case Creation|Xpress|Screen1|Offline Save due to no internet", "" + createCaseData.getRowid());

            SaveOffline.createCaseOffline1(NewCaseStep1Activity.this, createCaseData, 1, "express");
        }
    }

    /**
     * Clears every error, then checks the fields in screen order. Each failing check sets its
     * error, but only the first one focuses and scrolls, through validate_check. Hierarchy
     * spinners are checked only while their container and the spinner itself are visible. Customer
     * state and city are checked only for users whose type is not "1".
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
        // The mobile search has to hold exactly 10 characters after trimming.
        if (mobilesearch_ll.getVisibility() == View.VISIBLE) {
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

        // Utility.validateRef returns true for an invalid reference. An empty field gets the
        // enter-reference message and anything else the length message.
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
        // validatemob flags fewer than 10 trimmed characters. The message asks for a correct
        // number when something was typed, and for a number when the field is empty.
        if (validatemob(contactNo)) {
            String contactno = contactNo.getText().toString().length() > 0 ? getString(R.string.screen1_pls_enter_correct_mobile) : getString(R.string.screen1_pls_enter_mobile);
            shiftScreenShowError(contactno, textInputLayout_mobile, contactNo);
        }
        // Email is optional and is checked only when not blank.
        if (customer_email.getText().toString().trim().length() != 0) {
            if (!validateEmail(customer_email)) {
                String msg = getString(R.string.screen1_pls_enter_valid_email);
                shiftScreenShowError(msg, textInputLayout_email, customer_email);
            }
        }
        // The proposer name is optional even when shown. When present it needs 3 or more
        // characters from the allowed set.
        if (textinputlayout_proposer_name.getVisibility() == View.VISIBLE) {
            if (proposer_name.getText().toString().trim().length() != 0) {
                if (proposer_name.getText().toString().length() < 3) {
                    shiftScreenShowError(getString(R.string.screen1_name_lenght_min), textinputlayout_proposer_name, proposer_name);
                } else if (!proposer_name.getText().toString().matches("^[a-zA-Z0-9 &-/]+$")) {
                    shiftScreenShowError(getString(R.string.screen1_name_alphanumeric), textinputlayout_proposer_name, proposer_name);
                }
            }
        }
        // The address is optional. When present it must be 6 to 50 characters from the allowed
        // set, and both failures show the same message.
        if (customer_address.getText().toString().trim().length() > 0) {
            if (customer_address.getText().toString().length() < 6 || customer_address.getText().toString().length() > 50) {
                shiftScreenShowError(getString(R.string.screen1_lenght_6_to_50_char), textInputLayout_address, customer_address);
            } else if (!customer_address.getText().toString().matches("^[a-zA-Z0-9 #/\\\\()-.,:\\[\\]]+$")) {
                shiftScreenShowError(getString(R.string.screen1_lenght_6_to_50_char), textInputLayout_address, customer_address);
            }

        }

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


        // A visible location spinner needs a real choice. The error goes on the spinner and the
        // scroll targets its container.
        if (veh_location_ll.getVisibility() == View.VISIBLE) {
            if (veh_location_spinner.getVisibility() == View.VISIBLE) {
                if (validateSpn(veh_location_spinner)) {
                    veh_location_spinner.setError(getString(R.string.screen1_pls_enter_vehicle_location));
                    shiftscreen(veh_location_ll);
                }
            }
        }

        // Typed location text is required after picking "Other". Text typed without "Other" is
        // already non-blank when this runs, so it passes.
        if (vehicel_other || veh_location.getText().toString().trim().length() > 0) {

            if (validateET(veh_location)) {
                veh_location_textinputlayout.setError(getString(R.string.screen1_pls_enter_vehicle_location));
                shiftscreen(veh_location);
            }
        }

        // Vehicle state and city are checked for every user whose type is not "1", with no
        // visibility test.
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
        // validateregNo flags fewer than 5 trimmed characters.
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

        // A visible radio group needs a checked button; -1 means none is checked.
        if (payment_mode_ll.getVisibility() == View.VISIBLE) {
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
     * Matches the trimmed text against Android's Patterns.EMAIL_ADDRESS. Empty text returns false.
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
     * Maps business type rows to spinner items: from 0 reads business ids and names, and from 1
     * reads the service type ids and names of the same rows. Order is kept, so row i shows at
     * position i + 1 after the placeholder.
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
     * Maps subtype rows to spinner items in the same order as productSubTypeArryList, which keeps
     * the position - 1 lookup valid.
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
     * Maps product type rows to spinner items, keeping query order.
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
                        if (freelancerHo.size() == 0 && client_ofe_id.equalsIgnoreCase("")) {
                            mBean.add(_pojo);

                            if (lst.get(i).getClient_id().equalsIgnoreCase(selectedCompIdNew)) {
                                client_pos = mBean.size() - 1;
                            }

                        } else {
                            if (freelancerHo.contains(lst.get(i).getClient_id())) {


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

                        if (freelancerRo.size() == 0 && client_ofe_id.equalsIgnoreCase("")) {

                            if (lst.get(i).getRo_id().equalsIgnoreCase(selectedCompRoIdNew)) {
                                // Recorded before the add, so size() equals the new row's index.
                                // The client and branch cases record size() - 1 after adding,
                                // which gives the same index.
                                ro_pos = mBean.size();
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

                        if (freelancerBo.size() == 0 && client_ofe_id.equalsIgnoreCase("")) {

                            mBean.add(_pojo);

                            if (lst.get(i).getBo_id().equalsIgnoreCase(selectedBranchIdNew)) {
                                bo_pos = mBean.size() - 1;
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

                        GeneralPojo _selpropojo = new GeneralPojo();
                        _selpropojo.setName(getString(R.string.screen1_select_product_type));
                        productTypeList.add(_selpropojo);


                        productTypeList.addAll(getProductRawData(list));

                        productType.setEmpty("");
                        productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        productType.setAdapter(productTypeAdapter);

                        if (productTypeList.size() == 2) {
                            productType.setSelection(1);
                        }

                        break;
                    case 1:
                        if (list == null || (list != null && list.size() == 0)) {

                            button.setEnabled(true);
                            alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_product_type));
                            return;
                        }


                        boolean acccess_flag = false;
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
                button.setEnabled(true);

                new StringBuilder().append("data not available").append(errorResult);
            }

        });
    }

    /**
     * Mode 0 looks up subtypes by the selected branch and fills the spinner. Mode 1 looks them up
     * by the logged-in employee id and only checks that the selected subtype is among them, then
     * shows the confirm dialog or the no-template message. Returning early in mode 1 leaves the
     * spinner and raw list untouched.
     */
    void fetchProductSubType(final int from, String product_id) {

        LocalDB.getInstance(NewCaseStep1Activity.this).getProductSubType(selectedServiceID, from == 0 ? selectedBranchId : Pref.getIn().getEmp_id(), selectedBusinessID, product_id, new GetProductSubTypes() {
            @Override
            public void onSuccess(List<ProductSubTypes> data) {

                if (from == 1) {

                    // check that the selected sub product type is accessible
                    int flag = 0;
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getSub_type_id().equalsIgnoreCase(selectedProductSubID)) {
                            flag = 1;
                            break;
                        }
                    }

                    // flag 1 means the selected subtype is permitted for this employee.
                    if (flag != 0) {
                        button.setEnabled(true);

                        if (template_id.equalsIgnoreCase(""))
                            alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_template_for_selection));
                        else {
                            alertMessageDialog(getString(R.string.alert_title), getString(R.string.screen1_case_creation_msg1) + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName + getString(R.string.screen1_case_creation_msg2), 1);
                        }
                    } else {
                        button.setEnabled(true);
                        alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_sub_product_type));
                    }
                    return;
                }

                productSubTypeList = new ArrayList<>();
                productSubTypeList.clear();
                productSubTypeArryList.clear();
                // The raw rows keep the same order as the display items, so the position - 1
                // lookup finds the right fee.
                productSubTypeArryList.addAll(data);

                GeneralPojo pojo1 = new GeneralPojo();
                pojo1.setName(getString(R.string.screen1_product_sub_type));
                productSubTypeList.add(pojo1);

                productSubTypeList.addAll(getProductSubRawData(data));
                productSubType.setEmpty("");
                productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                productSubType.setAdapter(productSubTypeAdapter);

                // A lone subtype is selected directly. Otherwise a Handler on the current looper
                // opens the picker after 500 ms.
                if (productSubTypeList.size() == 2) {
                    productSubType.setSelection(1);
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            productSubType.performClick();
                        }
                    }, 500);
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                button.setEnabled(true);
                new StringBuilder().append("data not available").append(errorMsg);
            }
        });
    }

    /**
     * Resets business, service, product type and subtype to their placeholders. The current
     * adapters are notified, then replaced with new ones bound to the cleared lists.
     * productSubTypes becomes null so the payment code sees no fee, and the proposer field is
     * hidden.
     */
    void clearBusinessTypes() {

        productTypeList.clear();
        businessTypeList.clear();
        serviceTypeList.clear();

        GeneralPojo pojo = new GeneralPojo();
        pojo.setName(getString(R.string.screen1_select_product_type));
        productTypeList.add(pojo);

        GeneralPojo pojo1 = new GeneralPojo();
        pojo1.setName(getString(R.string.screen1_select_business));
        businessTypeList.add(pojo1);

        GeneralPojo pojo2 = new GeneralPojo();
        pojo2.setName(getString(R.string.screen1_select_service));
        serviceTypeList.add(pojo2);

        productTypeAdapter.notifyDataSetChanged();
        serviceAdapter.notifyDataSetChanged();
        businessAdapter.notifyDataSetChanged();

        productSubTypeList.clear();
        productSubTypeArryList.clear();
        GeneralPojo pojo3 = new GeneralPojo();
        pojo3.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(pojo3);
        productSubTypeAdapter.notifyDataSetChanged();

        payment_mode_text.setVisibility(View.GONE);
        productType.setSelection(0);
        productSubType.setSelection(0);
        businessType.setSelection(0);
        serviceType.setSelection(0);

        productType.setEmpty("");
        productSubType.setEmpty("");
        businessType.setEmpty("");
        serviceType.setEmpty("");

        businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
        businessType.setAdapter(businessAdapter);

        serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
        serviceType.setAdapter(serviceAdapter);

        productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);

        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);
        productSubTypes = null;
        textinputlayout_proposer_name.setVisibility(View.GONE);
    }

    /**
     * Looks up business rows for a client id in one of three modes. Mode 0 fills the business
     * spinner, and mode 1 fills the service spinner for business_id. Mode 2 checks access for
     * business_id and service_id with "login" as from_user, going on to fetchProductType mode 1
     * when rows exist. In modes 0 and 1, a non-empty next and a chosen branch let it open the
     * aggregator picker while that is visible and empty, or else the business or service picker.
     */
    void fetchBusinessType(final String next, final int from, String business_id, String client_id, String service_id, String from_user) {

        if (from_user.equalsIgnoreCase("login"))
            businesstype_clientid = client_id;

        LocalDB.getInstance(NewCaseStep1Activity.this).getBusinessType(client_id, from, business_id, service_id, from_user, new GetBusinessType() {
            @Override
            public void onSuccess(List<BusinessType> data) {

                if (from == 0) {

                    businessTypeList.clear();

                    GeneralPojo pojo1 = new GeneralPojo();
                    pojo1.setId("");
                    pojo1.setName(getString(R.string.screen1_select_business));
                    businessTypeList.add(pojo1);

                    ArrayList<GeneralPojo> getList = getBusineessData(data, from);

                    if (getList.size() > 0) {
                        businessTypeList.addAll(getList);

                        if (businessTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && businessType.getSelection() <= 0) {

                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    businessType.performClick();
                                } else {
                                    if (branchName.getVisibility() == View.VISIBLE && branchName.getSelection() > 0) {
                                        aggregator_client_spinner.performClick();
                                    } else {
                                        // With the branch spinner hidden or empty, roles "4" and
                                        // "5" still move on to the aggregator picker.
                                        if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                                            aggregator_client_spinner.performClick();
                                        }
                                    }
                                }
                            }
                        } else {

                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    if (branchName.getVisibility() == View.VISIBLE && branchName.getSelection() > 0) {
                                        businessType.performClick();
                                    }
                                } else {
                                    if (branchName.getVisibility() == View.VISIBLE && branchName.getSelection() > 0) {
                                        aggregator_client_spinner.performClick();
                                    } else {
                                        if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                                            aggregator_client_spinner.performClick();
                                        }
                                    }
                                }
                            } else {
                                if (branchName.getVisibility() == View.VISIBLE && branchName.getSelection() > 0) {
                                    businessType.performClick();
                                }
                            }
                        }
                    } else {
                        if (next.length() > 0 && branchName.getSelection() > 0 && businessType.getSelection() <= 0) {

                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    businessType.performClick();
                                }
                            } else {
                                businessType.performClick();
                            }

                        }
                    }

                    // updateBusinessType binds the refilled list and clears product type and
                    // subtype.
                    updateBusinessType(0);

                } else if (from == 1) {
                    businessType.setError("");

                    serviceTypeList = new ArrayList<>();
                    serviceTypeList.clear();

                    GeneralPojo pojo1 = new GeneralPojo();
                    pojo1.setName(getString(R.string.screen1_select_service));
                    serviceTypeList.add(pojo1);

                    ArrayList<GeneralPojo> getList = getBusineessData(data, 1);
                    if (getList.size() > 0) {
                        serviceTypeList.addAll(getList);
                        if (serviceTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && serviceType.getSelection() <= 0) {

                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    serviceType.performClick();
                                }
                            } else {
                                serviceType.performClick();
                            }
                        }
                    } else {
                        if (serviceTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && serviceType.getSelection() <= 0) {
                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    serviceType.performClick();
                                }
                            } else {
                                serviceType.performClick();
                            }
                        }
                    }

                    updateBusinessType(1);
                } else if (from == 2) {
                    // An empty result means the user may not create this business and service.
                    // Pref.isIsMnova decides which dialog title is shown.
                    if (data != null && data.size() == 0) {
                        button.setEnabled(true);
                        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Service type popup", "");
                        if (Pref.getIn().isIsMnova())
                            alertMessageDialog(getString(R.string.home_create_mnova), getString(R.string.screen1_no_access_business_service_type));
                        else
                            alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_business_service_type));

                    } else {
                        fetchProductType(1, selectedServiceID, selectedBranchId, selectedBusinessID);
                    }
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                new StringBuilder().append("data not available").append(errorMsg);
            }
        });
    }

    /**
     * Binds the business list (from 0) or the service list to a new adapter, selecting the entry
     * when there is only one. It then resets product type and subtype to placeholders by notifying
     * their current adapters.
     */
    void updateBusinessType(int from) {

        if (from == 0) {
            businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
            businessType.setAdapter(businessAdapter);
            if (businessTypeList.size() == 2)
                businessType.setSelection(1);
        } else {
            serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
            serviceType.setAdapter(serviceAdapter);
            if (serviceTypeList.size() == 2)
                serviceType.setSelection(1);
        }

        productTypeList.clear();
        GeneralPojo pojo = new GeneralPojo();
        pojo.setName(getString(R.string.screen1_select_product_type));
        productTypeList.add(pojo);
        productTypeAdapter.notifyDataSetChanged();

        productSubTypeList.clear();
        GeneralPojo pojo1 = new GeneralPojo();
        pojo1.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(pojo1);
        productSubTypeAdapter.notifyDataSetChanged();

        productType.setSelection(0);
        productSubType.setSelection(0);

        productType.setEmpty("");
        productSubType.setEmpty("");
    }


    /**
     * First step of the mobile lookup (getBranchUsers mode 1). A match records the row's client,
     * region and branch as preselect ids. Clients load only when both bm_active and be_active are
     * "1"; otherwise a toast names the inactive account. With no match it clears the search flags
     * and tries fetchBranchUserMobileSearchBM.
     */
    void fetchBranchUserMobileSearchBE(final String moible) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(1, moible, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> data) {

                if (data.size() > 0) {
                    beenableflag = true;
                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");
                    selectedCompIdNew = data.get(0).getClient_id();
                    selectedCompRoIdNew = data.get(0).getRo_id();
                    selectedBranchIdNew = data.get(0).getBo_id();
                    search_mobile = moible;
                    client_ofe_name = "";
                    if (data.get(0).getBm_active().equals("1")) {
                        if (data.get(0).getBe_active().equals("1")) {
                            fetchCompanyDetails("next", 0, "", "", "", "");
                        } else {
                            Context context = NewCaseStep1Activity.this;
                            Toast.makeText(context, context.getString(R.string.screen1_user_inactive), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Context context = NewCaseStep1Activity.this;
                        Toast.makeText(context, context.getString(R.string.screen1_manager_inactive), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    boenableflag = boenableflag1 = beenableflag = false;
                    fetchBranchUserMobileSearchBM(moible);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                new StringBuilder().append("fail1:").append(errorMsg);
            }
        });
    }

    //mobile as client user
    void fetchBranchUserMobileSearchBM(String moible) {
        LocalDB.getInstance(this).getBranchUsers(2, moible, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {

                if (branchUsers.size() > 0) {
                    boenableflag1 = true;
                    if (branchUsers.size() > 1) {
                        boenableflag = true;
                        branchName.setEnabled(true);
                    }
                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");
                    search_mobile = moible;
                    client_ofe_name = "";
                    selectedCompIdNew = branchUsers.get(0).getClient_id();
                    selectedCompRoIdNew = branchUsers.get(0).getRo_id();
                    selectedBranchIdNew = branchUsers.get(0).getBo_id();
                    if (branchUsers.get(0).getBm_active().equals("1")) {
                        fetchCompanyDetails("search", 0, "", "", "", "");
                    } else {
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_user_inactive), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    boenableflag = false;
                    boenableflag1 = false;
                    beenableflag = false;
                    fetchFreelancerListMobileSearch(moible, 1);
                }
            }

            @Override
            public void onFailure(String msg) {
                // lookup failures are ignored
            }
        });
    }

    //freelancer Details
    void fetchFreelancerListMobileSearch(String moible, int from) {

        LocalDB.getInstance(this).getFreelancerUsers(moible, new GetFreeLancerData() {
            @Override
            public void onSuccess(List<FreelancerData> freeLancerData) {

                boenableflag = false;
                boenableflag1 = false;
                beenableflag = false;
                if (freeLancerData.size() > 0) {

                    if (freeLancerData.get(0).getName() != null && !freeLancerData.get(0).getName().equalsIgnoreCase("")) {
                        mobilesearch_freelancer_ll.setVisibility(View.VISIBLE);
                    } else {
                        mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    }

                    search_mobile = moible;
                    client_ofe_mobile = freeLancerData.get(0).getMobile();
                    client_ofe_id = freeLancerData.get(0).getId();
                    client_ofe_name = freeLancerData.get(0).getName();

                    // The name field stays editable only when the stored name is blank.
                    if (freeLancerData.get(0).getName() == null || freeLancerData.get(0).getName().trim().length() == 0) {
                        freelancerName.setEnabled(true);
                    } else {
                        freelancerName.setEnabled(false);
                    }

                    freelancerName.setText(freeLancerData.get(0).getName());
                    company.setEnabled(true);
                    regionName.setEnabled(true);
                    branchName.setEnabled(true);
                    String pref = freeLancerData.get(0).getPreferred_clients();
                    // An empty preferred_clients string skips both the filtering and the client
                    // load.
                    if (!pref.equalsIgnoreCase("")) {
                        try {
                            JSONArray jsonArray = new JSONArray(pref);

                            freelancerHo.clear();
                            freelancerRo.clear();
                            freelancerBo.clear();
                            if (jsonArray.length() == 0 && from == 1) {
                                if (!syncUserFlag && Utility.checkInternetConnection(NewCaseStep1Activity.this)) {
                                    alertMessageDialog(moible, 2);
                                }
                            } else {
                                if (jsonArray.length() == 1) {
                                    selectedCompIdNew = jsonArray.getJSONObject(0).getString("cho_id");
                                    selectedCompRoIdNew = jsonArray.getJSONObject(0).getString("cro_id");
                                    selectedBranchIdNew = jsonArray.getJSONObject(0).getString("cbo_id");
                                    freelancerHo.add(jsonArray.getJSONObject(0).getString("cho_id"));
                                    freelancerRo.add(jsonArray.getJSONObject(0).getString("cro_id"));
                                    freelancerBo.add(jsonArray.getJSONObject(0).getString("cbo_id"));
                                } else {
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        freelancerHo.add(jsonArray.getJSONObject(j).getString("cho_id"));
                                        freelancerRo.add(jsonArray.getJSONObject(j).getString("cro_id"));
                                        freelancerBo.add(jsonArray.getJSONObject(j).getString("cbo_id"));
                                    }
                                }
                                fetchCompanyDetails("next", 0, "", "", "", "");
                                // When customer state and city are already chosen, their spinners
                                // are hidden.
                                if (spinner_state != null && spinner_state.getSelection() > 0 && spinner_city != null && spinner_city.getSelection() > 0) {
                                    spinner_state.setVisibility(View.GONE);
                                    spinner_city.setVisibility(View.GONE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    boenableflag = false;
                    boenableflag1 = false;
                    beenableflag = false;
                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");
                    company.setSelection(0);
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

                    if (!syncUserFlag && from == 1 && Utility.checkInternetConnection(NewCaseStep1Activity.this)) {
                        alertMessageDialog(moible, 1);
                    } else {
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_user_with_mobileno), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                // lookup failures are ignored
            }
        });


    }

    /**
     * Writes aggregator clients on an io thread. from 0 deletes existing rows first; any other
     * value appends. Completion and errors are not reported.
     */
    @Override
    public void insertAllAggregatorClient(final List<AggregateClients> aggregateClientsList, int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (from == 0) {
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                }
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregateClientsList);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    // onSync BM user
    public void insertAllBranchUser(final List<BranchUsers> branchUsersIterator, int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (from == 0) {
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                }
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersIterator);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Requests one page of branch users, with the page number taken from branchuser_pagination.
     * The shared accumulation lists are cleared before LoadUsers parses the page in the
     * background. LoadUsers then asks for the next page or moves on to the freelancer sync.
     */
    public void get_branch_users(final String mobile_num) {
        showProgressDialogLocal(getString(R.string.screen1_sync_branch_u));
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("mobile", Pref.getIn().getPhone_number());
        map.put("page", branchuser_pagination + "");
        map.put("action", getResources().getString(R.string.branchusersnew));
        RetrofitClient.getInstance().apiCall(this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String json) {
                branchUsersArrayList.clear();
                aggregatorClientArrayList.clear();
                productTypeArrayList.clear();
                productSubTypeArrayList.clear();
                new LoadUsers(json, mobile_num).execute();
            }

            @Override
            public void onFailure(String error) {
                new Validation().showErrorAlert(getString(R.string.screen1_branch_user), error, NewCaseStep1Activity.this, null, null);
                dismissDialogLocal();
            }
        });
    }

    //Freelancer data Get
    public void get_freelancer_users(final String mobile_num) {
        showProgressDialogLocal(getString(R.string.screen1_sync_users));
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("mobile", Pref.getIn().getPhone_number());
        map.put("action", getResources().getString(R.string.freelancer_users));
        freelancerArrayList.clear();

        RetrofitClient.getInstance().apiCall(this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject obj = new JSONObject(res);
                    int status = obj.getInt("status");
                    if (status == 1) {
                        try {
                            JSONArray jsonArray = obj.getJSONArray("list");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                FreelancerData mapData = new FreelancerData();
                                String id = jsonArray.getJSONObject(j).getString("id");
                                String name = jsonArray.getJSONObject(j).getString("name");
                                String mobile = jsonArray.getJSONObject(j).getString("mobile");
                                String pref = jsonArray.getJSONObject(j).getString("preferred_clients");
                                mapData.setId(id);
                                mapData.setName(name);
                                mapData.setMobile(mobile);
                                mapData.setPreferred_clients(pref);
                                freelancerArrayList.add(mapData);
                            }
                            if (freelancerArrayList.size() > 0) {
                                insertAllFreeLancer(freelancerArrayList, mobile_num);
                            } else {
                                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_user_with_mobileno), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissDialogLocal();
                        }
                    } else if (status == 90) {
                        dismissDialogLocal();
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this, obj.getString("popup_header"), obj.getString("popup_description"));
                    } else {
                        dismissDialogLocal();
                        Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialogLocal();
                }
            }
            @Override
            public void onFailure(String error) {
                new Validation().showErrorAlert("Freelancer Users", error, NewCaseStep1Activity.this, null, null);
                dismissDialogLocal();
            }
        });
    }

    // onSync freelancer
    public void insertAllFreeLancer(final List<FreelancerData> freelancerData, final String mobile_num) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteFreelancerData();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllFreeLancerData(freelancerData);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        fetchBranchUserMobileSearchBE(mobile_num);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * from 1 asks whether to sync after a number was not found; any other value shows the
     * client-mismatch message with an empty OK label. In both cases OK marks the sync as started
     * and resets branchuser_pagination to 1, so LoadUsers deletes old rows before storing page
     * one.
     */
    public void alertMessageDialog(final String mobile_num, int from) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        if (from == 1) {
            alert_dialog.setdata(false, getString(R.string.screen1_number_not_found), getString(R.string.screen1_speak_to_meltevel_msg), getResources().getString(R.string.cancel), getResources().getString(R.string.screen1_sync_user));
        } else {
            alert_dialog.setdata(true, getString(R.string.alert_title), getString(R.string.screen1_client_not_match), getResources().getString(R.string.cancel), "");
        }

        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                syncUserFlag = true;
                branchuser_pagination = 1;
                get_branch_users(mobile_num);
            }
        });
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    alert_dialog.dismiss();
                    return true;

                }
                return false;
            }
        });
        if (!isFinishing()) alert_dialog.show();
    }


    /**
     * Loads one level of the hierarchy: from 0 loads clients, 1 the regions of c_id, and 2 the
     * branches of ro_id. After a branch or client user match the typed mobile narrows the query,
     * and beenableflag is passed as 1 or 0. Each case rebuilds its list through getCRBMData and
     * selects the recorded position (pos + 1) or a lone entry. Otherwise, when next is non-empty,
     * it opens the picker after 500 ms.
     */
    void fetchCompanyDetails(final String next, final int from, final String c_id, final String ro_id, final String bo_id, String bm_id) {
        String usersearch = "";

        if (boenableflag1 || beenableflag)
            usersearch = mobileSearch.getText().toString();
        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(from, c_id, ro_id, bo_id, bm_id, usersearch, beenableflag ? 1 : 0, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {
                switch (from) {
                    case 0:
                        companies.clear();
                        GeneralPojo companyIntro = new GeneralPojo();
                        companyIntro.setId("");
                        companyIntro.setName(getString(R.string.screen1_select_company));
                        companies.add(companyIntro);
                        ArrayList<GeneralPojo> clients = getCRBMData(branchUsers, 0);
                        if (clients.size() > 0)
                            companies.addAll(clients);

                        // Tells a freelancer when none of the loaded clients are permitted.
                        if (!client_ofe_id.equalsIgnoreCase("") && clients.size() == 0)
                            Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_client_for_user), Toast.LENGTH_SHORT).show();

                        company.setEmpty("");
                        companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companies, R.layout.text_spiner, R.layout.spiner_view);
                        company.setAdapter(companyAdapter);

                        // The position from getCRBMData excludes the placeholder, hence + 1; the
                        // reference flag is read from the same entry.
                        if (client_pos != -1) {
                            company.setSelection(client_pos + 1);
                            add_ref_mand = companies.get(client_pos + 1).getAdd_ref().equalsIgnoreCase("y");
                            if (!add_ref_mand)
                                textinputlayout_add_ref.setError("");
                        } else {
                            // With no recorded position, a lone company is selected. In the
                            // freelancer case its reference flag is read here as well.
                            if (client_ofe_id.equalsIgnoreCase("") && companies.size() == 2)
                                company.setSelection(1);
                            else if (companies.size() == 2) {
                                company.setSelection(1);
                                add_ref_mand = companies.get(1).getAdd_ref().equalsIgnoreCase("y");
                                if (!add_ref_mand)
                                    textinputlayout_add_ref.setError("");
                            } else {
                                if (next.length() > 0) {

                                    //Handler used to open the dropdown after a short delay
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            company.performClick();
                                        }
                                    }, 500);
                                }

                            }

                        }
                        break;

                    case 1:
                        // Clears region, branch and the business chain before refilling the
                        // regions.
                        spinnerControl(4);
                        companiesRo = new ArrayList<>();
                        companiesRo.clear();
                        GeneralPojo region = new GeneralPojo();
                        region.setName(getString(R.string.screen1_select_region));
                        companiesRo.add(region);
                        ArrayList<GeneralPojo> ROs = getCRBMData(branchUsers, 1);
                        if (ROs.size() > 0)
                            companiesRo.addAll(ROs);

                        if (!client_ofe_id.equalsIgnoreCase("") && ROs.size() == 0)
                            Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_region_office_for_user), Toast.LENGTH_SHORT).show();

                        regionName.setEmpty("");
                        companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
                        regionName.setAdapter(companyROAdapter);


                        if (ro_pos != -1) {
                            regionName.setSelection(ro_pos + 1);
                        } else {
                            if (companiesRo.size() == 2) {
                                regionName.setSelection(1);
                            } else {
                                if (next.length() > 0) {

                                    //Handler used to open the dropdown after a short delay
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            regionName.performClick();
                                        }
                                    }, 500);
                                }

                            }

                        }
                        // Business types at this level are keyed by the client id.
                        fetchBusinessType("", 0, "", c_id, "", "branchuser");
                        break;

                    case 2:
                        spinnerControl(3);
                        companiesBranch = new ArrayList<>();
                        companiesBranch.clear();
                        GeneralPojo branch = new GeneralPojo();
                        branch.setName(getString(R.string.screen1_select_branch));
                        companiesBranch.add(branch);
                        ArrayList<GeneralPojo> BOs = getCRBMData(branchUsers, 2);
                        if (BOs.size() > 0)
                            companiesBranch.addAll(BOs);

                        if (!client_ofe_id.equalsIgnoreCase("") && BOs.size() == 0)
                            Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_branch_office_for_user), Toast.LENGTH_SHORT).show();

                        branchName.setEmpty("");
                        companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
                        branchName.setAdapter(companyBOAdapter);

                        // With a branch chosen, the aggregator picker opens while it is visible
                        // and empty. With exactly one client (list size 2) that client is selected
                        // instead. Business types then load for the chosen branch.
                        if (bo_pos != -1) {
                            branchName.setSelection(bo_pos + 1);
                            // A selection of -1 or 0 both mean no client is chosen yet. Unless
                            // aggregatorList holds exactly one client, the picker is opened for the
                            // user; otherwise position 1 is selected directly.
                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE && (aggregator_client_spinner.getSelection() == -1 || aggregator_client_spinner.getSelection() == 0)) {
                                if (aggregatorList.size() != 2) {
                                    aggregator_client_spinner.performClick();
                                } else {
                                    aggregator_client_spinner.setSelection(1);
                                }

                            }

                            fetchBusinessType("", 0, "", companiesBranch.get(bo_pos + 1).getId(), "", "branchuser");
                        } else {
                            if (companiesBranch.size() == 2) {
                                branchName.setSelection(1);
                                // The same aggregator rule applies when the only branch is
                                // auto-selected; business types load for that branch.
                                if (aggregator_client_spinner.getVisibility() == View.VISIBLE && (aggregator_client_spinner.getSelection() == 0 || aggregator_client_spinner.getSelection() == -1)) {
                                    if (aggregatorList.size() != 2) {
                                        aggregator_client_spinner.performClick();
                                    } else {
                                        aggregator_client_spinner.setSelection(1);
                                    }

                                }

                                fetchBusinessType("", 0, "", companiesBranch.get(1).getId(), "", "branchuser");
                            } else {

                                if (next.length() > 0) {
                                    //Handler used to open the dropdown after a short delay
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            branchName.performClick();
                                        }
                                    }, 500);
                                }
                                // With no branch chosen, business types load for the region.
                                fetchBusinessType("", 0, "", ro_id, "", "branchuser");
                            }
                        }
                        break;
                }
            }

            @Override
            public void onFailure(final String res) {
            }
        });
    }


    /**
     * Resets the hierarchy from one level down: 5 from the client, also hiding the aggregator
     * spinner, 4 from the region and 3 from the branch. Region and branch ids go back to "0" and
     * business, service and product ids to "", and clearBusinessTypes resets everything below.
     * Other values do nothing.
     */
    void spinnerControl(int from) {
        if (from == 5) {

            bm_active_flag = false;
            be_active_flag = false;

            selectedCompRoId = "0";
            selectedBranchId = "0";
            selectedCompRoName = "";
            selectedBranchName = "";

            companies.clear();
            GeneralPojo companyIntro = new GeneralPojo();
            companyIntro.setId("");
            companyIntro.setName(getString(R.string.screen1_select_company));
            companies.add(companyIntro);

            companiesRo.clear();
            GeneralPojo region = new GeneralPojo();
            region.setName(getString(R.string.screen1_select_region));
            companiesRo.add(region);
            companyROAdapter.notifyDataSetChanged();

            companiesBranch.clear();
            GeneralPojo branch = new GeneralPojo();
            branch.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(branch);
            companyBOAdapter.notifyDataSetChanged();

            aggregatorList.clear();
            GeneralPojo client = new GeneralPojo();
            client.setName(getString(R.string.screen1_select_client));
            aggregatorList.add(client);
            adapter_aggregator_client.notifyDataSetChanged();

            company.setSelection(0);
            regionName.setSelection(0);
            branchName.setSelection(0);
            aggregator_client_spinner.setSelection(0);

            company.setEmpty("");
            regionName.setEmpty("");
            branchName.setEmpty("");
            aggregator_client_spinner.setEmpty("");

            companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companies, R.layout.text_spiner, R.layout.spiner_view);
            company.setAdapter(companyAdapter);

            companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            adapter_aggregator_client = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
            aggregator_client_spinner.setAdapter(adapter_aggregator_client);

            aggregator_client_spinner.setVisibility(View.GONE);

            selectedBusinessID = "";
            selectedServiceID = "";
            selectedProductID = "";
            clearBusinessTypes();

        } else if (from == 4) {

            bm_active_flag = false;
            be_active_flag = false;

            selectedCompRoId = "0";
            selectedBranchId = "0";
            selectedCompRoName = "";
            selectedBranchName = "";


            companiesRo.clear();
            GeneralPojo region = new GeneralPojo();
            region.setName(getString(R.string.screen1_select_region));
            companiesRo.add(region);
            companyROAdapter.notifyDataSetChanged();

            companiesBranch.clear();
            GeneralPojo branch = new GeneralPojo();
            branch.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(branch);
            companyBOAdapter.notifyDataSetChanged();

            regionName.setSelection(0);
            branchName.setSelection(0);

            regionName.setEmpty("");
            branchName.setEmpty("");

            companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            selectedBusinessID = "";
            selectedServiceID = "";
            selectedProductID = "";
            clearBusinessTypes();

        } else if (from == 3) {

            bm_active_flag = false;
            be_active_flag = false;

            selectedBranchId = "0";
            selectedBranchName = "";

            companiesBranch.clear();
            GeneralPojo branch = new GeneralPojo();
            branch.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(branch);
            companyBOAdapter.notifyDataSetChanged();


            branchName.setSelection(0);
            branchName.setEmpty("");

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            selectedBusinessID = "";
            selectedServiceID = "";
            selectedProductID = "";
            clearBusinessTypes();

        }
    }

    /**
     * Sets the error on the layout on every call. Only the first call in a validation moves focus
     * to view and scrolls. The scroll is posted, so it runs after the error text has been laid
     * out.
     */
    public void shiftScreenShowError(String errorMsg, final TextInputLayout textView, final View view) {
        textView.setError(errorMsg);
        if (validate_check) {
            view.requestFocus();
            validate_check = false;
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.smoothScrollTo(0, textView.getTop());
                }
            });
        }
    }

    /**
     * Spinner form of the method above; focus goes to the spinner itself.
     */
    public void shiftScreenShowError(String errorMsg, final MaterialSpinner textView, final View view) {
        textView.setError(errorMsg);
        if (validate_check) {
            textView.requestFocus();
            validate_check = false;
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.smoothScrollTo(0, textView.getTop());
                }
            });
        }
    }

    public void shiftscreen(TextView textView, final View view) {
        textView.setVisibility(View.VISIBLE);
        if (validate_check) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, view.getBottom());
                }
            });
            validate_check = false;
        }
    }

    /**
     * Focuses the view and scrolls to its bottom edge, only for the first failure of a validation.
     */
    public void shiftscreen(final View view) {
        if (validate_check) {
            view.requestFocus();
            validate_check = false;
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, view.getBottom());
                }
            });
        }
    }

    /**
     * Returns true when the spinner holds no real choice: position 0 or less, or no selected item.
     */
    public boolean validateSpn(MaterialSpinner spn) {
        if (spn.getSelection() > 0 && spn.getSelectedItem() != null && spn.getSelectedItem().toString().length() >= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when the trimmed text is empty.
     */
    public boolean validateET(EditText et) {
        if (et.getText().toString().trim().length() == 0)
            return true;

        return false;
    }

    /**
     * Returns true for fewer than 10 trimmed characters; longer input passes.
     */
    public boolean validatemob(EditText et) {
        if (et.getText().toString().trim().length() < 10)
            return true;

        return false;
    }

    public boolean validateTV(TextView tv) {
        if (tv.getText().toString().trim().length() == 0)
            return true;

        return false;
    }

    public void focusSpinner_onSpinnerDone(Spinner sp1, Spinner sp2) {
        if (sp1.getSelectedItemPosition() != 0 && sp2.getSelectedItemPosition() == 0) {
            sp2.performClick();

        }
    }

    /**
     * Returns true for fewer than 5 trimmed characters.
     */
    public boolean validateregNo(EditText et) {
        if (et.getText().toString().trim().length() < 5)
            return true;

        return false;
    }

    Boolean isValidNumber(String num) {
        Pattern p = Pattern.compile("^[A-Za-z]{2}\\s[0-9]{2}\\s[A-Za-z]{2,3}\\s[0-9]{4}$");
        Matcher m = p.matcher(num);
        if (m.find()) {
            return true;
        } else {
            return false;
        }
    }

    Boolean isLetter(char c) {
        if (c >= 65 && c <= 90) {
            return true;
        } else {
            return false;
        }
    }

    Boolean isNumber(char c) {
        if (c >= 48 && c <= 57) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts the case on an io thread. On the main thread the returned row id is copied into
     * createCase and the success dialog is shown, unless the screen is finishing. A failed insert
     * shows a toast.
     */
    public void createCase(final CreateCase createCase, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                rowid = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().insertCase(createCase);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (!isFinishing()) {
                            createCase.setRowid((int) rowid);
                            Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Case Created popup", createCase.getCase_id());
                            alertMessageDialog(createCase, from);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted").append(e.getMessage());
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Looks up the template for category, product type, business, service, client and subtype on
     * an io thread. A match sets template_id, template_data and client_id. No match leaves them as
     * the listeners last set them, which is empty.
     */
    public void getTemplate(final String cat_id, final String type_id) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                templateData = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().getTemplateData(cat_id, type_id, selectedBusinessID, selectedServiceID, selectedCompId, selectedProductSubID);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (templateData != null) {
                            template_id = templateData.getTemplate_id();
                            template_data = templateData.getTemplate_json();
                            client_id = templateData.getClient_id();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted").append(e.getMessage());
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Message dialog with a single button; back or either button dismisses it.
     */
    @Override
    public void alertMessageDialog(String title, final String message) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(false, title, message, "", getResources().getString(R.string.ok));
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Creates the case on the server. Hierarchy ids come from the current selection fields and the
     * rest from createCaseData; the vehicle location is sent without its "Other|" prefix. Status 1
     * stores the returned case id, case_auto_id as the offline id and any secondary id, then saves
     * locally through createCase. Status 90 forces logout, 15 shows the update popup from Pref
     * values, and other statuses go to the generic handler. Every response dismisses the loader.
     */
    public void addCaseApi(final CreateCase createCaseData) {
        HashMap<String, String> parms = new HashMap<String, String>();

        Utility.generateID();

        parms.put("product_category_id", selectedCategoryID);
        parms.put("case_offline_id", createCaseData.getCase_offline_id());
        parms.put("cho_id", selectedCompId);
        parms.put("cro_id", selectedCompRoId);
        parms.put("cbo_id", selectedBranchId);
        parms.put("business_type_id", createCaseData.getBusiness_id());
        parms.put("service_type_id", createCaseData.getService_id());
        parms.put("cp_lat", "" + LocationUpdates.lat);
        parms.put("cp_lon", "" + LocationUpdates.lng);
        parms.put("vehicle_location", createCaseData.getVehicle_location().replace("Other|", ""));
        parms.put("reg_no", createCaseData.getReg_num());
        parms.put("product_type_id", createCaseData.getProduct_id());
        parms.put("product_sub_type_id", createCaseData.getProduct_sub_type_id());
        parms.put("template_id", createCaseData.getTemplate_id());
        parms.put("employee_id", Pref.getIn().getEmp_id());
        parms.put("submit_initiated_at", createCaseData.getC_date());
        parms.put("chk_version", "y");
        parms.put("fee_payment_mode", createCaseData.getFee_payment_mode());
        parms.put("device_current_time", Utility.getCurrentDate());
        parms.put("actual_client_id", createCaseData.getActual_client_id());
        parms.put("actual_client_name", createCaseData.getActual_client_name());
        parms.put("cp_name", createCaseData.getCp_name());
        parms.put("cp_mobile", createCaseData.getCp_mobile());
        parms.put("cp_email", createCaseData.getEmail());
        parms.put("cp_address", createCaseData.getAddress());
        parms.put("cp_state", createCaseData.getState());
        parms.put("cp_city", createCaseData.getCity());

        parms.put("vehicle_state", createCaseData.getVehicle_state());
        parms.put("vehicle_city", createCaseData.getVehicle_city());

        parms.put("client_ofe_user_id", createCaseData.getClient_ofe_user_id());
        parms.put("client_ofe_mobile", createCaseData.getClient_ofe_mobile());

        parms.put("search_mobile", createCaseData.getSearch_mobile());
        parms.put("proposer_name", createCaseData.getProposer_name());
        parms.put("c_lan_no", createCaseData.getAdd_ref_number());


        parms.put("action", getResources().getString(R.string.add_express_case));

        Utility.eventTrack(this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1", "");

        RetrofitClient.getInstance().apiCall(this, parms, false,
                new APIResponse() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            int status = root.getInt("status");
                            if (status == 1) {
                                try {
                                    JSONObject object = root.getJSONObject("data");
                                    String case_id = object.getString("case_id");
                                    // case_auto_id arrives as a number and is kept as its string
                                    // form.
                                    String offline_id = object.getInt("case_auto_id") + "";

                                    if (object.has("secondary_case_id"))
                                        createCaseData.setSecondary_case_id(object.getString("secondary_case_id"));

                                    createCaseData.setCase_id(case_id);
                                    createCaseData.setOffline_id(offline_id);
                                    createCaseData.setScreen_1_flag(false);
                                    createCase(createCaseData, 1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {

                                if (status == 90) {
                                    Utility.forceLogoutAlert(NewCaseStep1Activity.this, root.getString("popup_header"), root.getString("popup_description"));
                                } else if (status == 15) {
                                    updatePopup(Pref.getIn().getIsCritical(), Pref.getIn().getPopup_header(), Pref.getIn().getPopup_description());
                                } else {
                                    Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, root);
                                }
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        } finally {
                            dismissDialogLocal();
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        dismissDialogLocal();
                        new Validation().showErrorAlert(getString(R.string.add_case), error, NewCaseStep1Activity.this, null, null);
                    }
                });
    }

    /**
     * Asks the server whether the registration number and customer mobile are already in use.
     * Status 1 continues to addCaseApi with the loader still open. Status 20 closes the loader and
     * shows regnoPop with the server's details. 90 forces logout and other statuses go to the
     * generic handler.
     */
    public void regCheck(final CreateCase createCaseData) {
        HashMap<String, String> parms = new HashMap<String, String>();

        showProgressDialogLocal(getString(R.string.screen1_creating_case));

        parms.put("employee_id", Pref.getIn().getEmp_id());

        parms.put("express_case", "1");
        parms.put("reg_no", createCaseData.getReg_num());
        parms.put("cp_mobile", createCaseData.getCp_mobile());

        parms.put("action", getResources().getString(R.string.case_check));

        Utility.eventTrack(this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|CaseCheck api call", "");

        RetrofitClient.getInstance().apiCall(this, parms, false,
                new APIResponse() {
                    @Override
                    public void onSuccess(String response) {
                        button.setEnabled(true);
                        try {
                            JSONObject root = new JSONObject(response);
                            int status = root.getInt("status");

                            if (status == 1) {
                                addCaseApi(createCaseData);
                            } else if (status == 20) {
                                dismissDialogLocal();

                                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Duplicate Registration Check Popup", "");
                                try {
                                    String message = root.getString("details");

                                    regnoPop(createCaseData, message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                if (status == 90) {
                                    dismissDialogLocal();
                                    Utility.forceLogoutAlert(NewCaseStep1Activity.this, root.getString("popup_header"), root.getString("popup_description"));
                                } else {
                                    dismissDialogLocal();
                                    Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, root);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogLocal();
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        button.setEnabled(true);

                        dismissDialogLocal();
                        new Validation().showErrorAlert(getString(R.string.add_case), error, NewCaseStep1Activity.this, null, null);
                    }
                });
    }

    /**
     * Duplicate-registration sheet that cannot be dragged or cancelled from outside. Continue
     * reopens the loader that regCheck closed and calls addCaseApi; Cancel only dismisses the
     * sheet.
     */
    public void regnoPop(final CreateCase createCase, String message) {
        LocaleManager.setLocale(this);
        final BottomSheetDialog dialog = new BottomSheetDialog(NewCaseStep1Activity.this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        BottomSheetBehavior behaviour = dialog.getBehavior();
        behaviour.setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.setContentView(R.layout.popup_add_case);

        final TextView tv_title = (TextView) dialog.findViewById(R.id.alert_title);
        TextView tv_desc = (TextView) dialog.findViewById(R.id.alert_text);
        TextView cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);

        tv_title.setText(getString(R.string.add_case));
        tv_desc.setText(message + getString(R.string.screen1_click_ok_for_regno));


        dialog.setCancelable(false);
        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Duplicate Registration Check Popup|Continue button Click", "");
                dialog.dismiss();
                showProgressDialogLocal(getString(R.string.screen1_creating_case));
                addCaseApi(createCase);
            }
        });

        cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Duplicate Registration Check Popup|Cancel button Click", "");
                dialog.dismiss();
            }
        });

        if (!isFinishing())
            dialog.show();
    }

    /**
     * Success dialog, titled with the secondary case id when present and with the case id
     * otherwise. When online, Continue calls vahanApi if vahan_cal is "y" and otherwise goes
     * straight to NewCaseStep3Activity. Offline, it opens that screen directly with the same
     * extras.
     */
    public void alertMessageDialog(final CreateCase createCase, final int from) {

        final Bt_Dialog alert_dialog = new Bt_Dialog(this);

        if (createCase.getSecondary_case_id().equalsIgnoreCase("")) {
            alert_dialog.setdata(false, getString(R.string.case_id) + createCase.getCase_id(), getString(R.string.screen1_case_created_successfully),
                    "", getResources().getString(R.string.ok));
        } else {
            alert_dialog.setdata(false, getString(R.string.case_id) + createCase.getSecondary_case_id(), getString(R.string.screen1_case_created_successfully),
                    "", getResources().getString(R.string.ok));
        }

        if (alert_dialog.iv_alert != null) {
            alert_dialog.iv_alert.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams imgParas = new LinearLayout.LayoutParams(65, 65);
            alert_dialog.iv_alert.setLayoutParams(imgParas);
            alert_dialog.iv_alert.setImageResource(R.drawable.ic_check_white_bg);
        }
        if (alert_dialog.btn_ok != null)
            alert_dialog.btn_ok.setText(getString(R.string.proceed_to_fill_dtls));

        if (alert_dialog.tv_title != null) {
            alert_dialog.tv_title.setTextColor(getResources().getColor(R.color.txt_black));
            alert_dialog.tv_title.setTypeface(alert_dialog.tv_title.getTypeface(), Typeface.BOLD);
        }

        if (alert_dialog.tv_desc != null) {
            alert_dialog.tv_desc.setTextColor(getResources().getColor(R.color.green));
            alert_dialog.tv_desc.setTextSize(26);
            alert_dialog.tv_desc.setTypeface(alert_dialog.tv_desc.getTypeface(), Typeface.BOLD);
        }

        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Case Created popup|Cancel button click", createCase.getCase_id());
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Case Created popup|Continue button click", createCase.getCase_id());
                if (Utility.checkInternetConnection(getApplicationContext())) {
                    if (vahan_cal != null && vahan_cal.equalsIgnoreCase("y")) {
                        vahanApi(createCase, from);
                    } else {
                        vahanSubmitRedirect(createCase, from);
                    }
                } else {
                    Intent case_inf_intent = new Intent(context, NewCaseStep3Activity.class);

                    case_inf_intent.putExtra("template_id", template_id);
                    case_inf_intent.putExtra("carType", selectedProductID);
                    case_inf_intent.putExtra("field_values", "");
                    case_inf_intent.putExtra("template_data", template_data);
                    case_inf_intent.putExtra("case_id", createCase.getCase_id());
                    case_inf_intent.putExtra("rowid", createCase.getRowid());
                    case_inf_intent.putExtra("screen1_flag", false);
                    case_inf_intent.putExtra("screen2_flag", true);
                    case_inf_intent.putExtra("from", from + "");
                    startActivity(case_inf_intent);
                    finish();

                }
                alert_dialog.dismiss();
            }
        });
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Shows device contacts in a bottom sheet. Typing in the search box filters them by name or
     * number through the adapter.
     */
    private void showRecipients(final ArrayList<ContactsPojo> conList) {
        LocaleManager.setLocale(this);
        final View dialogContactList;
        recepnt_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        recepnt_dialog.setDismissWithAnimation(true);
        BottomSheetBehavior behaviour = recepnt_dialog.getBehavior();
        behaviour.setDraggable(false);
        recepnt_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        dialogContactList = getLayoutInflater().inflate(R.layout.dialog_contact_list, null);
        recepnt_dialog.setContentView(dialogContactList);
        RecyclerView recipentsLL = (RecyclerView) dialogContactList.findViewById(R.id.list_contacts);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        final ContactsAdapter contactsAdapter = new ContactsAdapter(conList);

        recipentsLL.setLayoutManager(mLayoutManager);
        recipentsLL.setAdapter(contactsAdapter);
        final EditText et_contact_search = (EditText) dialogContactList.findViewById(R.id.et_contact_search);
        LinearLayout ll_close = (LinearLayout) recepnt_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                recepnt_dialog.dismiss();
            }
        });
        et_contact_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence,
                                      int i, int i1, int i2) {
                // When user changed the Text
                String text = charSequence.toString().toLowerCase(Locale.getDefault());
                contactsAdapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0,
                                          int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        if (!isFinishing())
            recepnt_dialog.show();
    }

    void showProgressDialogLocal(String message) {
        Utility.showProgressDialog_Loader(NewCaseStep1Activity.this, message, "");
    }

    void dismissDialogLocal() {
        Utility.dismissDialog_Loader(NewCaseStep1Activity.this);
    }

    /**
     * Back starts HomeActivity as a new, cleared task with a slide animation and finishes this
     * screen.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }

    /**
     * Fetches vahan details for the created case. A status 1 response stores its data on the local
     * case through updateCase, called directly in the callback. Success, parse error and failure
     * all continue to vahanSubmitRedirect.
     */
    public void vahanApi(final CreateCase createCaseData, int flag) {
        HashMap<String, String> _page_params_2 = new HashMap<>();
        showProgressDialogLocal(getString(R.string.fetching_vahan_details));
        _page_params_2.put("employee_id", Pref.getIn().getEmp_id());
        _page_params_2.put("reg_no", createCaseData.getReg_num());
        _page_params_2.put("cp_mobile", createCaseData.getCp_mobile());
        _page_params_2.put("case_id", createCaseData.getCase_id());
        _page_params_2.put("action", getResources().getString(R.string.vahan_api_request));
        Utility.eventTrack(this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|vahan api call", "");
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, _page_params_2, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                button.setEnabled(true);
                try {
                    JSONObject object = new JSONObject(res);
                    if (object.getInt("status") == 1) {
                        String value = object.getString("data");
                        LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().updateCase(createCaseData.getCase_id(), value, Pref.getIn().getEmp_id());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogLocal();
                    vahanSubmitRedirect(createCaseData, flag);
                }
            }

            @Override
            public void onFailure(String res) {
                button.setEnabled(true);
                dismissDialogLocal();
                vahanSubmitRedirect(createCaseData, flag);
            }
        });
    }

    /**
     * Opens NewCaseStep3Activity with the template, product type, case id and row id, marking step
     * 1 as done, and finishes this screen.
     */
    public void vahanSubmitRedirect(CreateCase createCase, int from) {

        Intent i = new Intent(context, NewCaseStep3Activity.class);
        i.putExtra("template_id", template_id);
        i.putExtra("carType", selectedProductID);
        i.putExtra("field_values", "");
        i.putExtra("template_data", template_data);
        i.putExtra("case_id", createCase.getCase_id());
        i.putExtra("rowid", createCase.getRowid());
        i.putExtra("screen1_flag", false);
        i.putExtra("screen2_flag", true);
        i.putExtra("from", from + "");
        startActivity(i);
        finish();

    }

    /**
     * userList is the list shown, and filter rewrites it. contactsPojos holds the full copy it is
     * rebuilt from.
     */
    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {
        public List<ContactsPojo> userList;
        private List<ContactsPojo> contactsPojos = new ArrayList<ContactsPojo>();

        public ContactsAdapter(List<ContactsPojo> userList_) {
            this.userList = userList_;
            contactsPojos.addAll(userList_);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.contacts_item, parent, false);

            return new MyViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int pos) {

            holder.name.setText(userList.get(pos).getName());
            holder.mobile_num.setText(userList.get(pos).getMobile());

            holder.ll_contact_item.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {

                    // Strips "+91", dashes and spaces, so "+91 90000-00001" becomes "9000000001"
                    // and the search watcher sees 10 characters and starts the lookup.
                    getOuterActivity().mobileSearch.setText(userList.get(pos).getMobile().replace("+91", "").replace("-", "").replaceAll(" ", "").trim());

                    if (recepnt_dialog != null) {
                        recepnt_dialog.dismiss();
                        recepnt_dialog = null;
                    }

                }
            });

        }

        /**
         * Matches the text as a case-insensitive substring of the name or number; empty text
         * restores every contact. An exception ends filtering with whatever was collected, and the
         * list is refreshed either way.
         */
        public void filter(String text) {
            try {
                text = text.toLowerCase(Locale.getDefault());
                userList.clear();
                if (text.length() == 0) {
                    userList.addAll(contactsPojos);
                } else {
                    for (ContactsPojo postDetail : contactsPojos) {
                        if (postDetail.getName().toLowerCase(Locale.getDefault()).contains(text) || postDetail.getMobile().toLowerCase(Locale.getDefault()).contains(text)) {
                            userList.add(postDetail);
                        }
                    }
                }
            } catch (Exception e) {

            }
            notifyDataSetChanged();
        }
        @Override
        public int getItemCount() {
            return userList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name, mobile_num;
            RelativeLayout ll_contact_item;

            public MyViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.name);
                mobile_num = view.findViewById(R.id.mobile_num);
                ll_contact_item = view.findViewById(R.id.ll_contact_item);
            }
        }

        final NewCaseStep1Activity getOuterActivity() {
            return NewCaseStep1Activity.this;
        }
    }



    /**
     * Reads phone contacts off the main thread behind a loader, ordered by display name. A contact
     * is dropped when its exact number string was already seen, so the same number written two
     * ways appears twice. Toasts from the background go through runOnUiThread. The picker opens
     * only when at least one contact was read.
     */
    public class LoadContact extends AsyncTask<Void, Void, Void> {
        Activity context;
        ArrayList<String> lst_duplicatecheck;
        ArrayList<ContactsPojo> contactsPojoArrayList;
        ContactsPojo selectUser;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            context = NewCaseStep1Activity.this;
            lst_duplicatecheck = new ArrayList<>();
            contactsPojoArrayList = new ArrayList<>();
            Utility.showProgressDialog_Loader(context, getString(R.string.screen1_loading_contact), getString(R.string.screen1_pls_wait_loading));

        }

        @Override
        protected Void doInBackground(Void... params) {
            Cursor phones = null;
            try {
                phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
                if (phones != null) {
                    if (phones.getCount() == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, getOuterActivity().getString(R.string.screen1_no_contact_in_list), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        while (phones.moveToNext()) {
                            phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            selectUser = new ContactsPojo();
                            selectUser.setName(name);
                            selectUser.setMobile(phoneNumber);
                            if (!lst_duplicatecheck.contains(phoneNumber)) {
                                lst_duplicatecheck.add(phoneNumber);
                                contactsPojoArrayList.add(selectUser);
                            }

                        }
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getOuterActivity().getString(R.string.screen1_no_contact_in_list), Toast.LENGTH_SHORT).show();
                        }
                    });


                }
            } catch (Exception e) {
                e.printStackTrace();
                e.getMessage();
                e.getMessage();
                // A permission denial from the contacts provider is reported with the permission
                // message.
                if (e.getMessage().contains("Permission Denial")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getOuterActivity().getString(R.string.screen1_contact_person_permission_msg), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } finally {
                if (phones != null) {
                    phones.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            Utility.dismissDialog_Loader(NewCaseStep1Activity.this);
            if (contactsPojoArrayList.size() > 0) {
                showRecipients(contactsPojoArrayList);
            }

        }

        final NewCaseStep1Activity getOuterActivity() {
            return NewCaseStep1Activity.this;
        }


    }

    /**
     * Parses one page of branch users in the background and stores it on the main thread. On
     * status 1 it walks the nested HO, RO, BO, BM and BE arrays and saves one branch user row per
     * BE. A BM with no BE is saved once with an empty BE, and a BO with no BM once with an empty
     * BM and BE. Any parse error sets flag, and then only the loader is dismissed.
     */
    public class LoadUsers extends AsyncTask<Void, Void, Void> {

        String res;
        JSONObject object = null;
        boolean flag = false;
        int status = 0, count;
        String title = "", des = "";
        String mobile_num;
        boolean nextPage;

        public LoadUsers(String res, String mobile_num) {
            this.res = res;
            this.mobile_num =mobile_num;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                object = new JSONObject(res);
                status = object.getInt("status");
                // next_page "y" means another page follows this one.
                if (object.has("next_page")) {
                    nextPage = object.getString("next_page").equalsIgnoreCase("y") ? true : false;
                } else {
                    nextPage = false;
                }
                if (status == 90) {
                    title = object.getString("popup_header");
                    des = object.getString("popup_description");
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            if (status == 1) {
                try {
                    String direct_case, vahan_apiaccess_app;
                    // these fall back to "n", false and 0 for each HO entry that omits the key
                    String agr_ref_no_mandatory = "n";
                    boolean show_preview_image = false;
                    int preview_image_timer = 0;
                    JSONArray jsonArray = object.getJSONObject("list").getJSONArray("HO");
                    count = jsonArray.length();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String ho_name, client_id, client_cat_id, agr_client_id, ho_agr_location_applicable, ho_agr_location_list, client_payment_mode;
                        String agr_express_eligible;

                        ho_name = jsonArray.getJSONObject(i).getString("name");
                        client_id = jsonArray.getJSONObject(i).getString("id");
                        client_cat_id = jsonArray.getJSONObject(i).getString("client_cat_id");
                        agr_client_id = jsonArray.getJSONObject(i).getString("is_aggregator_client");
                        // Like the three values above, direct_case and vahan_apiaccess_app fall
                        // back to "n" for every HO entry that lacks the key.
                        direct_case = jsonArray.getJSONObject(i).has("direct_case") ? jsonArray.getJSONObject(i).getString("direct_case") : "n";
                        agr_ref_no_mandatory = "n";
                        show_preview_image = false;
                        preview_image_timer = 0;
                        if (jsonArray.getJSONObject(i).has("ref_no_mandatory")) {
                            agr_ref_no_mandatory = jsonArray.getJSONObject(i).getString("ref_no_mandatory");
                        }

                        if (jsonArray.getJSONObject(i).has("show_preview_image")) {
                            show_preview_image = jsonArray.getJSONObject(i).getBoolean("show_preview_image");
                        }
                        if (jsonArray.getJSONObject(i).has("preview_image_timer")) {
                            preview_image_timer = jsonArray.getJSONObject(i).getInt("preview_image_timer");
                        }

                        // Each entry's own payment_modes becomes the client value on every row it
                        // produces.
                        client_payment_mode = jsonArray.getJSONObject(i).getString("payment_modes");
                        ho_agr_location_applicable = jsonArray.getJSONObject(i).getString("location_list_applicable");
                        ho_agr_location_list = jsonArray.getJSONObject(i).getString("location_list");
                        agr_express_eligible = jsonArray.getJSONObject(i).getString("express_flow_eligible");
                        vahan_apiaccess_app = jsonArray.getJSONObject(i).has("vahan_apiaccess_app") ? jsonArray.getJSONObject(i).getString("vahan_apiaccess_app") : "n";

                        // Aggregator clients come from the AC array and are tagged with their
                        // parent's client_id.
                        if (agr_client_id.equalsIgnoreCase("1")) {

                            JSONArray objAggregatorClients = jsonArray.getJSONObject(i).getJSONArray("AC");
                            for (int ACCount = 0; ACCount < objAggregatorClients.length(); ACCount++) {
                                AggregateClients aggregateClients = new Gson().fromJson(objAggregatorClients.getJSONObject(ACCount).toString(), AggregateClients.class);
                                aggregateClients.setClient_id(client_id);
                                aggregatorClientArrayList.add(aggregateClients);
                            }
                        }
                        // Business types are saved for the client, and again below for each RO and
                        // BO id.
                        businessType(client_id, jsonArray.getJSONObject(i).getJSONArray("bussiness_type"));
                        JSONArray objRO = jsonArray.getJSONObject(i).getJSONArray("RO");
                        if (objRO.length() > 0) {
                            for (int j = 0; j < objRO.length(); j++) {
                                String branch_payment_mode;
                                BM bm = new Gson().fromJson(objRO.getJSONObject(j).toString(), BM.class);
                                // agr_client_level "1" makes an RO use the parent entry's business
                                // types and payment modes instead of its own.
                                if (objRO.getJSONObject(j).getString("agr_client_level").equalsIgnoreCase("1")) {
                                    businessType(bm.getId(), jsonArray.getJSONObject(i).getJSONArray("bussiness_type"));
                                    branch_payment_mode = jsonArray.getJSONObject(i).getString("payment_modes");
                                } else {
                                    branch_payment_mode = objRO.getJSONObject(j).getString("payment_modes");
                                    businessType(bm.getId(), objRO.getJSONObject(j).getJSONArray("bussiness_type"));
                                }


                                JSONArray objBO = objRO.getJSONObject(j).getJSONArray("BO");
                                if (objBO.length() > 0) {
                                    for (int k = 0; k < objBO.length(); k++) {

                                        String boPaymentMode;
                                        BM bm1 = new Gson().fromJson(objBO.getJSONObject(k).toString(), BM.class);

                                        String agr_client_level = objBO.getJSONObject(k).getString("agr_client_level");
                                        JSONArray objBM = objBO.getJSONObject(k).getJSONArray("BM");
                                        // For a BO, level "1" takes the parent entry's values, "2"
                                        // the RO's, and any other value its own.
                                        if (agr_client_level.equalsIgnoreCase("1")) { //if parent is ho

                                            businessType(bm1.getId(), jsonArray.getJSONObject(i).getJSONArray("bussiness_type"));
                                            boPaymentMode = jsonArray.getJSONObject(i).getString("payment_modes");

                                        } else if (agr_client_level.equalsIgnoreCase("2")) {

                                            businessType(bm1.getId(), objRO.getJSONObject(j).getJSONArray("bussiness_type"));
                                            boPaymentMode = objRO.getJSONObject(j).getString("payment_modes");

                                        } else {

                                            businessType(bm1.getId(), objBO.getJSONObject(k).getJSONArray("bussiness_type"));
                                            boPaymentMode = objBO.getJSONObject(k).getString("payment_modes");

                                        }

                                        if (objBM.length() > 0) {
                                            for (int l = 0; l < objBM.length(); l++) {

                                                BM bm2 = new Gson().fromJson(objBM.getJSONObject(l).toString(), BM.class);
                                                JSONArray objBE = objBM.getJSONObject(l).getJSONArray("BE");
                                                if (objBE.length() > 0) {
                                                    for (int m = 0; m < objBE.length(); m++) {

                                                        BE be = new Gson().fromJson(objBE.getJSONObject(m).toString(), BE.class);
                                                        saveBranchUsers(show_preview_image?1:0, preview_image_timer, client_id, ho_name, client_cat_id, client_payment_mode,
                                                                branch_payment_mode, boPaymentMode, agr_client_id, ho_agr_location_applicable,
                                                                ho_agr_location_list, agr_express_eligible, direct_case, bm, bm1, bm2, be, agr_ref_no_mandatory,
                                                                vahan_apiaccess_app);


                                                    }
                                                } else {
                                                    BE be = new BE();
                                                    saveBranchUsers(show_preview_image?1:0, preview_image_timer, client_id, ho_name, client_cat_id, client_payment_mode,
                                                            branch_payment_mode, boPaymentMode, agr_client_id, ho_agr_location_applicable,
                                                            ho_agr_location_list, agr_express_eligible, direct_case, bm, bm1, bm2, be, agr_ref_no_mandatory,
                                                            vahan_apiaccess_app);

                                                }


                                            }
                                        } else {

                                            // no BM entries: save with an empty BM and BE
                                            BM bm2 = new BM();
                                            BE be = new BE();
                                            saveBranchUsers(show_preview_image?1:0, preview_image_timer, client_id, ho_name, client_cat_id, client_payment_mode,
                                                    branch_payment_mode, boPaymentMode, agr_client_id, ho_agr_location_applicable,
                                                    ho_agr_location_list, agr_express_eligible, direct_case, bm, bm1, bm2, be, agr_ref_no_mandatory,
                                                    vahan_apiaccess_app);

                                        }
                                    }
                                }
                            }

                        }

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    flag = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            // On status 1 with rows, the page is written on an io thread. Page 1 first deletes
            // existing branch users, and aggregator clients too when any came; later pages append.
            // The business, product and subtype save helpers run in the same block. onComplete
            // asks for the next page, or after the last page starts the freelancer sync; a page
            // with no rows goes straight to that sync.
            super.onPostExecute(s);
            if (!flag) {
                if (status == 1) {
                    if (branchUsersArrayList.size() > 0) {
                        Completable.fromAction(new Action() {
                            @Override
                            public void run() throws Exception {
                                if (branchuser_pagination == 1) {
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                                }
                                LocalDB.getInstance(getApplicationContext())
                                        .getDb()
                                        .meltevelDao()
                                        .insertAllBranchUser(branchUsersArrayList);
                                if (aggregatorClientArrayList.size() > 0) {
                                    if (branchuser_pagination == 1) {
                                        LocalDB.getInstance(getApplicationContext()).getDb()
                                                .meltevelDao().deleteAggregatoryClient();
                                    }
                                    LocalDB.getInstance(getApplicationContext())
                                            .getDb()
                                            .meltevelDao()
                                            .insertAllAggregatorClient(aggregatorClientArrayList);
                                }
                                saveBusinessType();
                                saveProductType();
                                saveProductSubType();

                            }
                        }).observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onComplete() {
                                        if (!nextPage) {
                                            get_freelancer_users(mobile_num);
                                        } else {
                                            branchuser_pagination += 1;
                                            get_branch_users(mobile_num);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }
                                });
                    } else {
                        get_freelancer_users(mobile_num);
                    }
                } else if (status == 90) {
                    dismissDialogLocal();
                    Utility.forceLogoutAlert(NewCaseStep1Activity.this, title, des);
                } else {
                    Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, object);
                    dismissDialogLocal();
                }
            } else {
                dismissDialogLocal();
            }
        }
        final NewCaseStep1Activity getOuterActivity() {
            return NewCaseStep1Activity.this;
        }


    }
}
