package com.meltevel.adroitauto.activities;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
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
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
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
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.meltevel.adroitauto.db.GetAggrateClients;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.GetBusinessType;
import com.meltevel.adroitauto.db.GetCities;
import com.meltevel.adroitauto.db.GetFreeLancerData;
import com.meltevel.adroitauto.db.GetMMVCalBack;
import com.meltevel.adroitauto.db.GetProductSubTypes;
import com.meltevel.adroitauto.db.GetProductTypes;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.db.models.BE;
import com.meltevel.adroitauto.db.models.BM;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.Categories;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.FreelancerData;
import com.meltevel.adroitauto.db.models.MMV;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.model.ContactsPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Validation;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First screen of case creation. It can start from a serialized CreateCase passed in the "data"
 * extra, and it records the calling screen from "fromscreen".
 *
 * This is the first step of creating a case: customer, hierarchy, business, service, product and
 * vehicle fields. They are wired as chained spinners, where each choice clears and refetches the
 * spinners below it.
 *
 * First step of creating a case: picks client, office and user levels, then product and sub-type,
 * and checks access before creating the case.
 *
 * Case creation step one. A mobile number is looked up first as a branch executive, then as a
 * branch manager, then as a freelancer. Each lookup sets the client, region, branch, manager and
 * executive ids used to fill the spinners.
 *
 * First step of creating a case. Company, vehicle location and payment-mode choices are filled
 * from locally stored branch user records, following the logged-in user's role type from Pref.
 *
 * The first case screen walks a chain of spinners: client, region, branch, manager, executive.
 * Each level's result picks or prompts the next.
 *
 * Step one of a new case: cascading company, region, branch, manager and executive spinners plus
 * customer fields, with helpers that flag and scroll to the first invalid input.
 *
 * First step of new case creation. Depending on user type, the case is either handed to someone
 * else (internal, Meltevel, customer) through bottom-sheet dialogs or taken on as a self-inspection.
 * That choice is posted to the server, mirrored in the local case status, and then the user is
 * routed on.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    MeltevelApplication app;
    LayoutInflater inflater;
    ScrollView scrollView;
    EditText customerName, proposer_name, contactNo, customer_address, customer_email, registrationNum, add_ref, mobileSearch;
    boolean add_ref_mand;
    TextInputLayout textInputLayout_name, textInputLayout_mobile, regnum_textinputlayout,vehicle_name_textinputlayout;
    TextInputLayout textinputlayout_proposer_name;
    TextInputLayout textinputlayout_add_ref, mobile_search_textinputlayout;

    MaterialSpinner company, branchName, regionName, vehicalMake, vehicalModel, vehicalVariant, businessType, serviceType, productType, productSubType;
    MaterialSpinner branchMangerName, branchExecutive_name;

    FloatingActionButton button;
    TextInputLayout textInputLayout_address, textInputLayout_email;
    BottomSheetDialog recepnt_dialog;
    RadioGroup mRgAllButtons;
    RadioButton[] rdbtn;
    SwitchCompat show_hide_switch;

    MaterialSpinnerCustomAdapter companyAdapter, companyROAdapter, companyBOAdapter, managerAdapter, adapter_vehicle_state, adapter_vehicle_location,
            executivesAdapter, userAdapter, productTypeAdapter, productSubTypeAdapter, businessAdapter, serviceAdapter, brachAdatper,adapter_model,adapter_varient,adapter_make;

    TextView payment_mode_text,txt_payment_mode,txt_on_off;
    LinearLayout payment_mode_ll,veh_location_ll;
    TextView val_payment_mode_error;
    EditText veh_location;
    MaterialSpinner veh_location_spinner;
    ArrayList<GeneralPojo> vehicleLocation = new ArrayList<>();
    MaterialSpinnerCustomAdapter adapter_vehicle_cities;

    LinearLayout newFieldsCTEMp_LL;
    MaterialSpinner spinner_city, spinner_state, spinner_vehicle_city, spinner_vehicle_state, spinner_relation;
    EditText freelancerName;
    MaterialSpinnerCustomAdapter adapter_state, adapter_cities;
    boolean boenableflag, beenableflag;
    boolean boenableflag1;
    /**
     * This is a boxed Boolean that starts as true, so it is never null unless something assigns
     * null to it.
     */
    Boolean validate_check = true;
    LinearLayout mobilesearch_ll, mobilesearch_freelancer_ll;

    boolean vehicle_flag;

    String selectedAggregatorName = "";
    String selectedAggregatorID = "";

    /**
     * Company, office, branch and user ids use "0" for no selection. The product, business and
     * service ids below use an empty string instead. Check against the matching sentinel when
     * testing for a selection.
     */
    String selectedCompId = "0";
    String selectedCompIdNew = "0";
    String selectedCompName = "";
    String selectedBEName = "";

    String selectedCompRoId = "0";
    String selectedCompRoIdNew = "0";
    String selectedCompRoName = "";

    String selectedBranchId = "0";
    String selectedBranchIdNew = "0";
    String selectedBranchName = "";

    String selectedBranchMangerId = "0";
    String selectedBranchMangerIdNew = "0";

    String selectedExeName = "";
    String selectedExeId = "0";
    String selectedExeIdNew = "0";


    String selectedMagerName = "";

    String selectedVariantID = "0";
    String selectedVariantName = "";
    String selectedYear = "";
    String selectedModelID = "0";
    String selectedModelName = "";
    String selectedMakeID = "0";
    String selectedMakeName = "";

    String selectedCategoryID = "";
    String selectedCategoryName = "";

    String selectedProductIDNew = "";
    String selectedProductID = "";
    String selectedProductSubIDNew = "";
    String selectedProductSubID = "";

    String selectedProductName = "";
    String selectedProductSubName = "";

    String selectedBusinessID = "";
    String selectedBusinessIDNew = "";
    String selectedBusinessName = "";

    String selectedServiceID = "";
    String selectedServiceIDNew = "";
    String selectedServiceName = "";

    ArrayList<GeneralPojo> companies = new ArrayList<>();
    ArrayList<GeneralPojo> companiesRo = new ArrayList<>();
    ArrayList<GeneralPojo> companiesBranch = new ArrayList<>();
    ArrayList<GeneralPojo> branchMangers = new ArrayList<>();
    ArrayList<GeneralPojo> executives = new ArrayList<>();
    ArrayList<GeneralPojo> productCategoryList = new ArrayList<>();
    ArrayList<GeneralPojo> productTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> productSubTypeList = new ArrayList<>();
    ArrayList<ProductSubTypes> productSubTypeArryList = new ArrayList<>();
    ProductSubTypes productSubTypes;
    ArrayList<GeneralPojo> statesList  = new ArrayList<>();
    ArrayList<GeneralPojo> vehiclestatesList  = new ArrayList<>();
    ArrayList<GeneralPojo> citiesList = new ArrayList<>();
    ArrayList<GeneralPojo> vehiclecitiesList = new ArrayList<>();

    ArrayList<GeneralPojo> businessTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> serviceTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> makesList = new ArrayList<>();
    ArrayList<GeneralPojo> modelsList = new ArrayList<>();
    ArrayList<GeneralPojo> variantsList = new ArrayList<>();
    ArrayList<GeneralPojo> mfgList = new ArrayList<>();

    MaterialSpinner aggregator_client_spinner;
    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();
    ArrayList<String> makesStringList = new ArrayList<>();
    ArrayList<String> modelStringList = new ArrayList<>();
    ArrayList<String> variantsStringList = new ArrayList<>();


    /**
     * Index 0 is a prompt, not a relation. str_relation starts as "Self" independently of this
     * list.
     */
    String[] relation = {"Select Relation", "Self", "Driver", "Staff", "Family", "Others"};

    MaterialSpinnerCustomAdapter adapter_aggregator_client;

    /**
     * Each position is -1 until the matching spinner has a selection.
     */
    int client_pos = -1, ro_pos = -1, bo_pos = -1, bm_pos = -1, be_pos = -1, bs_pos = -1, se_pos = -1, p_pos = -1, ps_pos = -1, ac_pos = -1;

    String str_relation = "Self";

    String template_id = "", template_data = "";
    String str_state = "", str_city = "", str_state_id = "", str_city_id = "";
    String str_vehicle_state = "", str_vehicle_city = "", str_vehicle_state_id = "", str_vehicle_city_id = "";

    ProgressDialog progressDialog;
    ProgressDialog_Custom progressDialogFeatureIcon;
    List<Cities> states;
    long rowid;
    boolean be_active_flag, bm_active_flag, vehicel_other, syncUserFlag;
    String businesstype_clientid = "";

    CreateCase createCaseFrom;
    ArrayList<Payment_modes> payment_modesArrayList = new ArrayList<>();

    String payment_mode_str = "", client_ofe_id = "", client_ofe_mobile = "";

    TemplateData templateData = null;
    ConstraintLayout constraint_toggle;

    String client_id = "";

    ArrayList<String> freelancerHo = new ArrayList<>();
    ArrayList<String> freelancerRo = new ArrayList<>();
    ArrayList<String> freelancerBo = new ArrayList<>();

    String veh_location_str = "", geo_data = "", search_mobile = "";

    String fromscreen = "";

    String vehicle_city_id = "", vehicle_state_id = "";

    /**
     * Unlike rowid, which defaults to 0, this stays null until it is assigned.
     */
    Long rowid_off;

    int preview_image_timer_client = 0;
    int show_preview_image_client = 0;
    String case_id = "";
    String offline_id = "";
    /**
     * These flags are held as strings and start at "n".
     */
    String vahan_cal = "n";
    String caseFee = "";
    /**
     * -1 means no make has been chosen yet.
     */
    private int makeSelection = -1;
    private int modelSelection = -1;
    String request_customer = "n";
    String request_meltevel = "n";
    String request_internal = "n";
    String request_self = "n";
    ArrayList<GeneralPojo> userList = new ArrayList<>();
    String branch_id = "";
    String exe_id = "";
    ArrayList<GeneralPojo> branchList = new ArrayList<>();
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();

    @Override
    protected int getLayoutResourceId() {
        // The locale is applied here and again in onResume, so strings shown on first load and
        // after returning to the screen both use the chosen language.
        LocaleManager.setLocale(this);
        return R.layout.activity_new_case_step1_temp;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);

    }

    /**
     * The annotation only informs lint. The system still calls onCreate on releases below API 23.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears static handles that other screens keep to themselves, so nothing created earlier
        // is reached through them while a case is being created. Anything that reads these fields
        // must handle null.
        InternalCaseActivity.internalCaseActivity = null;
        AssignedCasesFragment.context = null;
        DirectCaseFragment.context = null;
        OfflineFragment.context = null;
        // This is a different class from the imported bgv OfflineFragment. The full name is needed
        // because the two simple names clash.
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;

        if (Pref.getIn().isIsMnova()) {
            header.setText(getString(R.string.menu_create_case_mnova));
        } else {
            header.setText(getString(R.string.menu_create_case));
        }
        // getExtras returns null when the activity is started without extras, hence the check.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {

            if (bundle.getString("data") != null) {
                // A non-null createCaseFrom means an existing case is being continued, and the
                // location fetch below is skipped. Malformed JSON in "data" makes Gson throw here.
                createCaseFrom = new Gson().fromJson(bundle.getString("data"), CreateCase.class);

            }
            if (bundle.getString("fromscreen") != null) {
                // If the extra is absent, fromscreen stays an empty string rather than null.
                fromscreen = bundle.getString("fromscreen");
            }
        }

        app = (MeltevelApplication) getApplication();
        inflater = getLayoutInflater();

        initView();
        // Fetch the device location only for a fresh online case
        if (Utility.checkInternetConnection(NewCaseStep1Activity.this) && !vehicel_other && createCaseFrom == null) {
            get_geo_location();
        }
    }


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

    private void setMandatoryFields() {// Set the mandatory fields
        // Each call appends " *" to the current hint, so running it twice would add a second star.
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
        vehicalMake.setHint(Utility.Hintwithstar(this, vehicalMake.getHint() + " *"));
        vehicalModel.setHint(Utility.Hintwithstar(this, vehicalModel.getHint() + " *"));
        vehicalVariant.setHint(Utility.Hintwithstar(this, vehicalVariant.getHint() + " *"));
    }

    // Show the payment modes as a single label or as radio buttons
    public void addRadioButtons(ArrayList<Payment_modes> paymentModes) {
        val_payment_mode_error.setText("");
        if (paymentModes.size() == 1) { // If One option show then visible txtview

            // With a single option the string stays blank, and createCaseInDB stores that option's
            // id directly instead.
            payment_mode_str = "";// Initialize Payment_mode as blank

            mRgAllButtons.setVisibility(View.GONE);
            txt_payment_mode.setVisibility(View.VISIBLE);

            txt_payment_mode.setText(paymentModes.get(0).getName());
            txt_payment_mode.setTag(paymentModes.get(0).getId());
            // Set Id as Tag


            if (paymentModes.size() == 1 && paymentModes.get(0).getId()==2) {
                if (productSubTypes != null && !productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                    payment_mode_text.setVisibility(View.VISIBLE);
                    val_payment_mode_error.setText("");
                    // The "<amount>" placeholder is replaced by the sub-type fee, e.g. "Pay
                    // <amount>" with fee "500" becomes "Pay 500".
                    payment_mode_text.setText(Pref.getIn().getAmount_msg().replace("<amount>", productSubTypes.getCustomer_case_fee()));
                    caseFee = productSubTypes.getCustomer_case_fee();
                } else {
                    payment_mode_text.setVisibility(View.GONE);
                    caseFee = "";
                }
            }

        } else {// More than one option: add a radio button for each

            mRgAllButtons.setVisibility(View.VISIBLE);
            txt_payment_mode.setVisibility(View.GONE);

            // Clear old buttons so a repeated call does not stack a second set in the group.
            mRgAllButtons.removeAllViews();
            mRgAllButtons.setOrientation(LinearLayout.HORIZONTAL);// setting the orientation

            rdbtn = new RadioButton[paymentModes.size()];

            mRgAllButtons.clearCheck();

            for (int i = 0; i < paymentModes.size(); i++) {// run loop for items/Options

                rdbtn[i] = new RadioButton(this);

                // The payment mode id becomes the view id, which the click listener reads back as
                // the chosen mode. @SuppressLint("ResourceType") is there because this id is not a
                // resource id.
                rdbtn[i].setId(paymentModes.get(i).getId());// set its id from payment id

                rdbtn[i].setText(paymentModes.get(i).getName()); // RadioButton Text From Name
                rdbtn[i].setTextSize(11);

                rdbtn[i].setOnClickListener(new OnSingleClickListener() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void onSingleClick(View v) {
                        payment_mode_str = "" + v.getId();  // Payment Mode Id

                        val_payment_mode_error.setText("");
                        // Only mode id 2 carries a case fee. Any other mode clears the fee text
                        // and caseFee.
                        if (v.getId() == 2) {
                            if (productSubTypes != null && !productSubTypes.getCustomer_case_fee().equalsIgnoreCase("")) {
                                payment_mode_text.setVisibility(View.VISIBLE);
                                val_payment_mode_error.setText("");
                                payment_mode_text
                                        .setText(Pref.getIn().getAmount_msg().replace("<amount>", productSubTypes.getCustomer_case_fee()));
                                // Set Amount In TextView from ProductSubTypes Amount
                                caseFee = productSubTypes.getCustomer_case_fee();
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

                mRgAllButtons.addView(rdbtn[i]);   // Add the radio button to the group
            }

            // Restore the saved payment mode when editing an existing case
            if (createCaseFrom != null) {
                if (createCaseFrom.getFee_payment_mode().equalsIgnoreCase("2")) {
                    // The saved mode is restored by position: "1" checks the first button and "2"
                    // the second, so this matches only when the list puts id 1 first and id 2
                    // second.
                    rdbtn[1].setChecked(true);
                } else if (createCaseFrom.getFee_payment_mode().equalsIgnoreCase("1")) {
                    rdbtn[0].setChecked(true);
                }
                // setChecked does not call the click listener, so the saved mode id is copied here
                // by hand.
                payment_mode_str = createCaseFrom.getFee_payment_mode();
            }
        }
    }

    private void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showSoftKeyboard(View view) {
        // The keyboard is shown only if the view actually takes focus.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    void submitForm() {
        // Reset before each pass. Only a true value after validateForm lets the case go ahead.
        validate_check = true;
        initTextwatcher();
        validateForm(); // Check Validations
        if (validate_check) {
            // With agreement flag 0 the template and confirmation checks run here. Any other value
            // hands off to fetchBusinessType instead.
            if (Pref.getIn().getPrefInt("agreement_flag") == 0) {  // Agreement Flag
                if (template_id.equalsIgnoreCase("")) { // No Template Available
                    // Re-enabled so the user can change the selection and submit again.
                    button.setEnabled(true);
                    if (Pref.getIn().isIsMnova()) {
                        alertMessageDialog(getString(R.string.home_create_mnova),
                                getString(R.string.screen1_no_template_for_selection), 0);
                    } else {
                        alertMessageDialog(getString(R.string.home_create),
                                getString(R.string.screen1_no_template_for_selection), 0);
                    }
                } else {
                    // A new case needs the user to confirm the service/product/sub-type path
                    // (dialog type 1). An edited case is saved directly.
                    if (createCaseFrom == null) {
                        if (Pref.getIn().isIsMnova()) {
                            alertMessageDialog(getString(R.string.alert),
                                    getString(R.string.screen1_case_creation_msg1_mnova) + " "
                                            + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName
                                            + getString(R.string.screen1_case_creation_msg2_mnova), 1);
                        } else {
                            alertMessageDialog(getString(R.string.alert),
                                    getString(R.string.screen1_case_creation_msg1) + " "
                                            + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName
                                            + getString(R.string.screen1_case_creation_msg2), 1);
                        }
                    } else {
                        createCaseInDB(); // All correct.. Create Case
                    }
                }
            } else {
                fetchBusinessType("", 2, selectedBusinessID, Pref.getIn().getId(), selectedServiceID, "login");
            }
        } else {
            // Validation failed, so the button is usable again for another try.
            button.setEnabled(true);// Enable Click Button
        }
    }

    // Create Folder if Does Not Exist
    public void createFolder(String rowid) {
        File folder = new File(getFilesDir(), "onlineflow" + "/" + "folder_" + rowid);
        if (!folder.exists()) {
            // mkdirs also creates the parent onlineflow folder when it does not exist yet.
            folder.mkdirs();
        }
    }

    void createCaseInDB() {
        // Re-enabled up front, since both the online and offline paths return to the user.
        button.setEnabled(true); //Click enable
        CreateCase cc = new CreateCase(); // ModelClass Object
        ArrayList<BranchUsers> branchUsers = (ArrayList<BranchUsers>) LocalDB.getInstance(this).getDb().meltevelDao()
                .getCRegionalUsers(selectedCompId); // Select From BranchUsers Table Using Company ID
        // Preview settings come from the first regional user of the company. With no rows they are
        // left unset.
        if (branchUsers != null && !branchUsers.isEmpty()) {
            cc.setPreview_image_timer(branchUsers.get(0).getPreview_image_timer());// Preview image Timer
            cc.setShow_preview_image(branchUsers.get(0).getShow_preview_image()); // Preview image  of Flag

        }
        cc.setClient_id(selectedCompId);
        cc.setClient_name(selectedCompName);
        cc.setRo_id(selectedCompRoId);
        cc.setRo_name(selectedCompRoName);
        cc.setBo_id(selectedBranchId);
        cc.setBo_name(selectedBranchName);
        cc.setBm_id(selectedBranchMangerId);
        cc.setBm_name(selectedMagerName);
        cc.setBe_id(selectedExeId);
        cc.setBe_name(selectedBEName);
        cc.setActual_client_id(selectedAggregatorID); // Insurance AggregatorID
        cc.setActual_client_name(selectedAggregatorName);   // Insurance Aggregator Name
        // The proposer name is saved only when its field is shown. Otherwise a blank is stored.
        if (textinputlayout_proposer_name.getVisibility() == View.VISIBLE) {

            cc.setProposer_name(proposer_name.getText().toString());// Proposer Name

        } else {
            cc.setProposer_name(""); //if not in Visible Case ProposerName is a Blank String
        }
        cc.setBusiness_id(selectedBusinessID);
        cc.setBusiness_name(selectedBusinessName);
        cc.setService_id(selectedServiceID);
        cc.setService_name(selectedServiceName);
        cc.setCp_name(customerName.getText().toString());
        cc.setCp_mobile(contactNo.getText().toString());
        cc.setAdd_ref_number(add_ref.getText().toString());
        cc.setAddress(customer_address.getText().toString());
        // Default value, replaced below when the location spinner is shown.
        cc.setVehicle_location(veh_location.getText().toString());
        if (veh_location_ll.getVisibility() == View.VISIBLE && veh_location_spinner.getVisibility() == View.VISIBLE) {
            // Selection 0 counts as no choice, and the typed text set above is kept. An "other"
            // entry is stored as "Other|" plus the typed text, e.g. "Other|Near gate"; any other
            // entry stores its id.
            if (veh_location_spinner.getSelection() > 0
                    & vehicleLocation.get(veh_location_spinner.getSelection()).getId().equalsIgnoreCase("other")) {
                cc.setVehicle_location("Other" + "|" + veh_location.getText().toString());
            } else if (veh_location_spinner.getSelection() > 0) {
                cc.setVehicle_location(vehicleLocation.get(veh_location_spinner.getSelection()).getId());
            }
        }
        cc.setChassis_no("");
        cc.setRelation(str_relation);
        cc.setEmail(customer_email.getText().toString());
        cc.setState(str_state_id);
        cc.setVehicle_state(str_vehicle_state_id);
        cc.setCity(str_city_id);
        cc.setVehicle_city(str_vehicle_city_id);
        cc.setRetake("0");

        // An edited case keeps its row id, server case id, status, template data, dates and
        // folder, so saving does not create a second record.
        if (createCaseFrom != null) { // Existing case: keep its saved values
            cc.setRowid(createCaseFrom.getRowid());
            cc.setCase_id(createCaseFrom.getCase_id());
            cc.setAssigned_flag("1");
            cc.setStatus(createCaseFrom.getStatus());
            cc.setTemplate_data(createCaseFrom.getTemplate_data());
            cc.setC_date(createCaseFrom.getC_date());
            cc.setCame_type(createCaseFrom.getCame_type());
            cc.setFrom_mode(createCaseFrom.getFrom_mode());
            cc.setOffline_id(createCaseFrom.getOffline_id());
            cc.setFoldername(createCaseFrom.getFoldername());
            cc.setVahan_data(createCaseFrom.getVahan_data());
            cc.setRetake(createCaseFrom.getRetake());
        } else {
            cc.setStatus("1");
            cc.setCase_id("");
            cc.setTemplate_data(template_data);
            cc.setC_date(Utility.getCurrentDate());
        }
        // Vehicle Info
        cc.setReg_num(registrationNum.getText().toString());
        cc.setCat_id(selectedCategoryID);
        cc.setCat_name(selectedCategoryName);
        cc.setProduct_id(selectedProductID);
        cc.setProduct_sub_type_id(selectedProductSubID);
        cc.setProduct_name(selectedProductName);
        cc.setMake(selectedMakeName);
        cc.setMake_id(selectedMakeID);
        cc.setModel(selectedModelName);
        cc.setModel_id(selectedModelID);
        cc.setVariant_name(selectedVariantName);
        cc.setVariant_id(selectedVariantID);
        cc.setU_date(Utility.getCurrentDate());
        // Make and model joined with a space, e.g. "Honda" and "City" give "Honda City".
        cc.setMmv_name(selectedMakeName + " " + selectedModelName);
        cc.setTemplate_id(template_id);
        cc.setSteps("1");
        cc.setImg_status("n");
        cc.setField_values("");  // Fields values is blank
        cc.setUser_id(Pref.getIn().getEmp_id());

        cc.setClient_ofe_user_id(client_ofe_id);

        cc.setClient_ofe_mobile(client_ofe_mobile);

        cc.setSearch_mobile(search_mobile);

        cc.setMfg_year(selectedYear);

        cc.setProposal_id(Pref.getIn().getProposalID());// ProposalID

        // Payment mode: blank with no options, the only option's id, or the selected option
        if (payment_modesArrayList.size() == 0) {

            cc.setFee_payment_mode("");

        } else if (payment_modesArrayList.size() == 1) {

            // The only option needs no selection, so its id is stored as text, e.g. id 1 gives
            // "1".
            cc.setFee_payment_mode("" + payment_modesArrayList.get(0).getId());

        } else {

            cc.setFee_payment_mode(payment_mode_str);

        }

        cc.setCase_fee(caseFee); //CaseFee Amount

        // Save online when connected, otherwise offline
        if (Utility.checkInternetConnection(getApplicationContext())) {
            cc.setScreen_1_flag(false); // Offline Flag False
            if (createCaseFrom != null)
                addCaseApi(cc);
            else
                regCheck(cc);
        } else {
            button.setEnabled(true);
            // A fresh offline id is made on each offline save, but only a new case takes it. An
            // existing case keeps the one copied from createCaseFrom.
            offline_id = Utility.generateID();
            if (createCaseFrom == null) {
                cc.setCase_offline_id(offline_id);    // Offline Id
            }
            cc.setScreen_1_flag(true); // Offline Flag True
            createCaseOffline(this, cc, 1, ""); // insert it into table in offline mode
        }
    }

    /**
     * Saves the case to the local table off the main thread, then opens step 2 with the stored row
     * id. `from` is passed on to step 2 as text.
     */
    public void createCaseOffline(final Context context, final CreateCase createCase, final int from, final String mode) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // First Delete case on behalf of this rowID and then insert case in case table
                LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseByRowID(createCase.getRowid(), Pref.getIn().getEmp_id());
                // insertCase returns the new row id. It is kept in a field because the anonymous
                // Action cannot assign a local, and onComplete reads it afterwards.
                rowid_off = LocalDB.getInstance(context).getDb().meltevelDao().insertCase(createCase);
                // The image folder is named after the new row id, e.g. row 42 gives
                // onlineflow/folder_42 under the files dir.
                createFolder("" + rowid_off); // create folder for images

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // Logged with the case's previous row id, before the next line replaces it
                        // with the inserted one.
                        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Offline Save due to no internet"
                                , "" + createCase.getRowid());
                        createCase.setRowid(rowid_off.intValue()); // Use the row id of the inserted case
                        screen1_Offline(context, createCase, from); // open step 2 with the saved case

                    }

                    @Override
                    public void onError(Throwable e) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("Case Data Not inserted offline").append(e.getMessage());
                        if (Pref.getIn().isIsMnova())
                            Toast.makeText(context, getString(R.string.screen1_case_not_created_offline_mnova), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, getString(R.string.screen1_case_not_created_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // Used For Offline Case Creation
    private void screen1_Offline(Context context, final CreateCase createCase, final int flag) {
        if (Pref.getIn().isIsMnova())
            Toast.makeText(context, getString(R.string.screen1_case_creation_success_mnova),
                    Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, getString(R.string.screen1_case_creation_success),
                    Toast.LENGTH_SHORT).show();

        Intent intent;
        intent = new Intent(context, NewCaseStep2Activity.class);
        // For an edited case this is overwritten with "1" below, and the express flag is added.
        intent.putExtra("assigned_flag", createCase.getAssigned_flag());
        if (createCaseFrom != null) {
            intent.putExtra("express", true);
            intent.putExtra("assigned_flag", "1");
        }
        intent.putExtra("selfinspection", createCase.getService_id());
        intent.putExtra("carType", createCase.getProduct_id());
        intent.putExtra("template_id", createCase.getTemplate_id());
        intent.putExtra("template_data", createCase.getTemplate_data());
        // Case id and field values are blank because step 2 starts from a locally saved case.
        intent.putExtra("case_id", "");
        intent.putExtra("field_values", "");
        intent.putExtra("rowid", createCase.getRowid());
        intent.putExtra("from", "" + flag);
        context.startActivity(intent);
        // Step 1 is closed so Back from step 2 does not return to this form.
        finish();
    }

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

	// type: 0 client, 1 RO, 2 BO, 3 branch manager, 4 branch executive
	ArrayList<GeneralPojo> getCRBMData(final List<BranchUsers> branchUsersList, int type) {
		final ArrayList<GeneralPojo> branchUsersTempList = new ArrayList<>();
		for (int o = 0; o < branchUsersList.size(); o++) {
			GeneralPojo po = new GeneralPojo();
			if (type == 0) {
				// Rows with an empty id or name are left out, so the returned list can be shorter
				// than the input.
				if (branchUsersList.get(o).getClient_id().equals("") ||
						branchUsersList.get(o).getClient_name().equals("")) continue;
				po.setId(branchUsersList.get(o).getClient_id());
				po.setName(branchUsersList.get(o).getClient_name());
				po.setCatid(branchUsersList.get(o).getClient_cat_id());
				po.setLocation_list(branchUsersList.get(o).getLocation_list());
				po.setLocation_list_applicable(branchUsersList.get(o).getLocation_list_applicable());
				po.setAggregatorclientid(branchUsersList.get(o).getIs_aggregator_client());
				po.setAdd_ref(branchUsersList.get(o).getRef_no_mandatory());
				po.setVahan_flow_eligible(branchUsersList.get(o).getVahan_flow_eligible());
				// All clients are listed only when there are no freelancer ids and client_ofe_id
				// is empty; otherwise only ids in freelancerHo are kept.
				if (freelancerHo.size() == 0 && client_ofe_id.equalsIgnoreCase("")) {
					branchUsersTempList.add(po);
					if (branchUsersList.get(o).getClient_id().equalsIgnoreCase(selectedCompIdNew))
						client_pos = o;
				} else {
					if (freelancerHo.contains(branchUsersList.get(o).getClient_id())) {
						// With a single freelancer id, at most that one id passes the filter, so
						// position 0 is preselected unless the lookup after the loop finds the
						// selected id.
						if (freelancerHo.size() == 1)
							client_pos = 0;
						branchUsersTempList.add(po);
					}
				}
			} else if (type == 1) {
				if (branchUsersList.get(o).getRo_id().equals("") ||
						branchUsersList.get(o).getRo_name().equals("")) continue;
				po.setId(branchUsersList.get(o).getRo_id());
				po.setName(branchUsersList.get(o).getRo_name());
				po.setAggregatorclientid(branchUsersList.get(o).getIs_aggregator_client());
				po.setAdd_ref(branchUsersList.get(o).getRef_no_mandatory());
				if (freelancerRo.size() == 0 && client_ofe_id.equalsIgnoreCase("")) {
					if (branchUsersList.get(o).getRo_id().equalsIgnoreCase(selectedCompRoIdNew)) {
						ro_pos = o;
					}
					branchUsersTempList.add(po);
				} else {
					if (freelancerRo.contains(branchUsersList.get(o).getRo_id())) {
						if (freelancerRo.size() == 1)
							ro_pos = 0;
						branchUsersTempList.add(po);
					}
				}

			} else if (type == 2) {
				if (branchUsersList.get(o).getBo_id().equals("") ||
						branchUsersList.get(o).getBo_name().equals("")) continue;
				po.setId(branchUsersList.get(o).getBo_id());
				po.setName(branchUsersList.get(o).getBo_name());
				po.setAggregatorclientid(branchUsersList.get(o).getIs_aggregator_client());
				po.setAdd_ref(branchUsersList.get(o).getRef_no_mandatory());
				if (freelancerBo.size() == 0 && client_ofe_id.equalsIgnoreCase("")) {
					branchUsersTempList.add(po);
					if (branchUsersList.get(o).getBo_id().equalsIgnoreCase(selectedBranchIdNew))
						bo_pos = o;
				} else {
					if (freelancerBo.contains(branchUsersList.get(o).getBo_id())) {
						if (freelancerBo.size() == 1)
							bo_pos = 0;
						branchUsersTempList.add(po);
					}
				}

			} else if (type == 3) {
				if (branchUsersList.get(o).getBm_id().equals("") ||
						branchUsersList.get(o).getBm_name().equals("")) continue;
				// For types 3 and 4, bm_pos and be_pos stay as indexes into branchUsersList
				// because there is no second lookup for these types.
				if (branchUsersList.get(o).getBm_id().equalsIgnoreCase(selectedBranchMangerIdNew))
					bm_pos = o;
				po.setId(branchUsersList.get(o).getBm_id());
				po.setName(branchUsersList.get(o).getBm_name());
				po.setAggregatorclientid(branchUsersList.get(o).getIs_aggregator_client());
				po.setActive(branchUsersList.get(o).getBm_active());
				po.setAdd_ref(branchUsersList.get(o).getRef_no_mandatory());
				branchUsersTempList.add(po);
			} else if (type == 4) {
				if (branchUsersList.get(o).getBe_id().equals("") ||
						branchUsersList.get(o).getBe_name().equals("")) continue;
				if (branchUsersList.get(o).getBe_id().equalsIgnoreCase(selectedExeIdNew))
					be_pos = o;
				po.setId(branchUsersList.get(o).getBe_id());
				po.setName(branchUsersList.get(o).getBe_name());
				po.setAggregatorclientid(branchUsersList.get(o).getIs_aggregator_client());
				po.setActive(branchUsersList.get(o).getBe_active());
				po.setAdd_ref(branchUsersList.get(o).getRef_no_mandatory());
				branchUsersTempList.add(po);
			}
		}

		// Position of the preselected entry within the filtered list
		if (type == 0) {
			for (int t = 0; t < branchUsersTempList.size(); t++) {
				if (branchUsersTempList.get(t).getId().equalsIgnoreCase(selectedCompIdNew)) {
					client_pos = t;
					break;
				}
			}
		} else if (type == 1) {
			for (int t = 0; t < branchUsersTempList.size(); t++) {
				if (branchUsersTempList.get(t).getId().equalsIgnoreCase(selectedCompRoIdNew)) {
					ro_pos = t;
					break;
				}
			}
		} else if (type == 2) {
			for (int t = 0; t < branchUsersTempList.size(); t++) {
				if (branchUsersTempList.get(t).getId().equalsIgnoreCase(selectedBranchIdNew)) {
					bo_pos = t;
					break;
				}
			}
		}

		return branchUsersTempList;
	}

	// product_type 0 fills the product spinner, 1 checks access to the selected product
	void fetchProductType(final int product_type, String service_id, String product_source_id, String business_id) {
		LocalDB.getInstance(NewCaseStep1Activity.this).getProductType(product_type, service_id, product_source_id, business_id, new GetProductTypes() {
			@Override
			public void onSuccess(List<ProductType> dataList) {
				if (product_type == 0) {
					productTypeList.clear();
					final GeneralPojo po = new GeneralPojo();
					po.setName(getString(R.string.screen1_select_product));
					productTypeList.add(po);
					productTypeList.addAll(getProductRawData(dataList));
					productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view); // The drop down vieww
					productType.setAdapter(productTypeAdapter);
					if (createCaseFrom != null && p_pos != -1) {
						// Index 0 holds the placeholder, so list positions shift by one; p_pos 2
						// selects spinner row 3. The spinner is locked while creating from an
						// existing case.
						productType.setSelection(p_pos + 1);
						productType.setEnabled(false);
					} else if (productTypeList.size() == 2) {
						productType.setSelection(1);
					}
					// A reloaded product list invalidates any make, model and variant chosen
					// earlier, so they are cleared.
					selectedMakeID = "";
					selectedMakeName = "";
					selectedModelID = "";
					selectedModelName = "";
					selectedVariantID = "";
					selectedVariantName = "";
				} else if (product_type == 1) {
					// A null or empty result means the user has no product types, so access is
					// refused.
					if (dataList == null || dataList.size() == 0) {
						// Every path that ends the check re-enables the button, including failure,
						// so the user can try again.
						button.setEnabled(true);
						if (Pref.getIn().isIsMnova()) {
							alertMessageDialog(getString(R.string.home_create_mnova), getString(R.string.screen1_no_access_product_type), 0);
						} else {
							alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_product_type), 0);
						}
					} else {
						boolean checkPrdId = false;
						for (int j = 0; j < dataList.size(); j++) {
							if (dataList.get(j).getType_id().equalsIgnoreCase(selectedProductID)) {
								checkPrdId = true;
								break;
							}
						}
						if (checkPrdId) {
							// Only a product the user can access goes on to the sub-type check,
							// which continues case creation.
							fetchProductSubType(1, selectedProductID);
						} else {
							button.setEnabled(true);
							if (Pref.getIn().isIsMnova()) {
								alertMessageDialog(getString(R.string.home_create_mnova), getString(R.string.screen1_no_access_product_type), 0);
							} else {
								alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_product_type), 0);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(String json) {
				button.setEnabled(true);
			}
		});
	}

	// location_from 0 fills the sub-type spinner, 1 checks access and continues case creation
	void fetchProductSubType(final int location_from, final String type_id) {
		// The spinner fill queries by branch, while the access check queries by the logged-in
		// employee id.
		LocalDB.getInstance(NewCaseStep1Activity.this).getProductSubType(selectedServiceID, location_from == 0 ? selectedBranchId : Pref.getIn().getEmp_id(), selectedBusinessID, type_id, new GetProductSubTypes() {
			@Override
			public void onSuccess(List<ProductSubTypes> dataList) {
				if (location_from == 1) {
					boolean checkProdSubId = false;
					for (int j = 0; j < dataList.size(); j++) {
						if (dataList.get(j).getSub_type_id().equalsIgnoreCase(selectedProductSubID)) {
							checkProdSubId = true;
							break;
						}
					}
					if (checkProdSubId) {
						button.setEnabled(true);
						// An empty template_id means no template matches the selection, so the
						// case cannot be created.
						if (template_id.equalsIgnoreCase("")) {
							if (Pref.getIn().isIsMnova()) {
								alertMessageDialog(getString(R.string.home_create_mnova), getString(R.string.screen1_no_template_for_selection), 0);
							} else {
								alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_template_for_selection), 0);
							}
						} else {
							// A new case asks the user to confirm service, product and sub-type
							// first; a case copied from another goes straight to the database.
							if (createCaseFrom == null) {
								if (Pref.getIn().isIsMnova()) {
									alertMessageDialog(getString(R.string.alert), getString(R.string.screen1_case_creation_msg1_mnova) + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName, 1);
								} else {
									alertMessageDialog(getString(R.string.alert), getString(R.string.screen1_case_creation_msg1) + selectedServiceName + " / " + selectedProductName + " / " + selectedProductSubName, 1);
								}
							} else {
								createCaseInDB();
							}
						}
					} else {
						button.setEnabled(true);
						if (Pref.getIn().isIsMnova()) {
							alertMessageDialog(getString(R.string.home_create_mnova), getString(R.string.screen1_no_access_sub_product_type), 0);
						} else {
							alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_sub_product_type), 0);
						}
					}
				} else {
					productSubTypeList.clear();
					productSubTypeArryList.clear();
					// Raw models are kept in the same order as productSubTypeList, minus its
					// placeholder at index 0.
					productSubTypeArryList.addAll(dataList);
					GeneralPojo po = new GeneralPojo();
					po.setName(getString(R.string.screen1_product_sub_type));
					productSubTypeList.add(po);
					productSubTypeList.addAll(getProductSubRawData(dataList));
					productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view); // The drop down vieww
					productSubType.setAdapter(productSubTypeAdapter);
					if (createCaseFrom != null && ps_pos != -1) {
						// As with products, ps_pos is shifted by one for the placeholder.
						productSubType.setSelection(ps_pos + 1);
						productSubType.setEnabled(false);
					} else if (productSubTypeList.size() == 2) {
						productSubType.setSelection(1);
					} else {
						// When no single sub-type can be chosen for the user, the dropdown opens
						// after 500 ms, but only if a customer name has been entered.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (customerName.getText().toString().length() != 0) {
									productSubType.performClick();
								}
							}
						}, 500);
					}
				}
			}

			@Override
			public void onFailure(String json) {
				button.setEnabled(true);
			}
		});
	}

    /**
     * Loads one level of the make/model/variant chain and rebinds its spinner. A from of 0 loads
     * makes and resets models and variants, 1 loads models and 2 loads variants. Every list keeps
     * a placeholder with id "0" at index 0, so real entries start at spinner position 1.
     */
    void fetchMMV(final int from, String cat_id, String type_id, String make_id, String model_id) {
        LocalDB.getInstance(this).getMMV(from, cat_id, type_id, make_id, model_id, new GetMMVCalBack() {
            @Override
            public void onSuccess(List<MMV> mMV) {
                switch (from) {
                    case 1:
                        modelsList = new ArrayList<>();
                        modelsList.clear();
                        GeneralPojo pojo2 = new GeneralPojo();
                        pojo2.setName(getString(R.string.screen1_select_model));
                        pojo2.setId("0");
                        modelsList.add(pojo2);

                        ArrayList<GeneralPojo> raw_models = getMMVRawData(mMV, from);

                        if (raw_models.size() > 0) {
                            modelsList.addAll(raw_models);
                        }

                        adapter_model = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, modelsList, R.layout.text_spiner, R.layout.spiner_view);
                        vehicalModel.setAdapter(adapter_model);

                        // A size of 2 means exactly one real model, so it is selected without
                        // asking. With none or several, the dropdown opens only once a customer
                        // name is filled in.
                        if (modelsList.size() == 2) { // 1 for select model and 1 for models list
                            vehicalModel.setSelection(1);
                        } else {
                            // Opening the dropdown here is gated on the customer name, so an empty
                            // name leaves the spinner closed.
                            if (customerName.getText().toString().length() != 0) {
                                vehicalModel.requestFocus();
                                vehicalModel.performClick();
                            }
                            if (Pref.getIn().isIsMnova())
                                if (modelSelection != -1) {
                                    // modelSelection counts from the first real model, so the
                                    // placeholder offset is added: a stored 2 selects spinner
                                    // position 3. The -1 default means nothing is stored, and the
                                    // step is skipped.
                                    vehicalModel.setSelection(modelSelection + 1);
                                }
                        }
                        break;
                    case 0:
                        // This case clears the existing lists in place, while the model and
                        // variant cases assign fresh lists. Either way, each list is bound to a
                        // new adapter before this method returns.
                        makesList.clear();
                        GeneralPojo pojo = new GeneralPojo();
                        pojo.setName(getString(R.string.screen1_select_make));
                        pojo.setId("0");
                        makesList.add(pojo);

                        // A new make list makes the current models and variants stale, so both
                        // fall back to their placeholders. Their adapters are rebound below so the
                        // old entries are not shown.
                        modelsList.clear();
                        GeneralPojo pojo1 = new GeneralPojo();
                        pojo1.setName(getString(R.string.screen1_select_model));
                        pojo1.setId("0");
                        modelsList.add(pojo1);

                        variantsList.clear();
                        GeneralPojo pojo3 = new GeneralPojo();
                        pojo3.setName(getString(R.string.screen1_select_variant));
                        pojo3.setId("0");
                        variantsList.add(pojo3);

                        ArrayList<GeneralPojo> raw_makes = getMMVRawData(mMV, from);

                        if (raw_makes.size() > 0) {
                            makesList.addAll(raw_makes);
                        }

                        adapter_make = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, makesList, R.layout.text_spiner, R.layout.spiner_view);
                        vehicalMake.setAdapter(adapter_make);

                        if (makesList.size() == 2) { // 1 for select make and 1 for makes list
                            vehicalMake.setSelection(1);
                        } else {
                            if (customerName.getText().toString().length() != 0) {
                                vehicalMake.requestFocus();
                                vehicalMake.performClick();
                            }

                            if (Pref.getIn().isIsMnova()) {
                                if (makeSelection != -1) {
                                    // Same placeholder offset as for models: a stored
                                    // makeSelection of 0 selects position 1, the first real make.
                                    vehicalMake.setSelection(makeSelection + 1);
                                }
                            }
                        }
                        adapter_model = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, modelsList, R.layout.text_spiner, R.layout.spiner_view);
                        vehicalModel.setAdapter(adapter_model);

                        adapter_varient = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, variantsList, R.layout.text_spiner, R.layout.spiner_view);
                        vehicalVariant.setAdapter(adapter_varient);
                        break;
                    case 2:
                        variantsList = new ArrayList<>();
                        variantsList.clear();
                        GeneralPojo pojo3_ = new GeneralPojo();
                        pojo3_.setName(getString(R.string.screen1_select_variant));
                        pojo3_.setId("0");
                        variantsList.add(pojo3_);

                        ArrayList<GeneralPojo> a_variants = getMMVRawData(mMV, from);

                        if (a_variants.size() > 0) {
                            variantsList.addAll(a_variants);
                        }

                        adapter_varient = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, variantsList, R.layout.text_spiner, R.layout.spiner_view);
                        vehicalVariant.setAdapter(adapter_varient);

                        // One real variant is selected directly. Otherwise the dropdown opens only
                        // when a customer name is present.
                        if (variantsList.size() == 2) {
                            vehicalVariant.setSelection(1);
                        } else if (customerName.getText().toString().length() != 0) {
                            vehicalVariant.requestFocus();
                            vehicalVariant.performClick();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(String str) {
                new StringBuilder().append("data not available").append(str);
            }
        });
    }

    /**
     * Resets product, sub-type, business and service choices to their placeholders. The existing
     * adapters are notified before being replaced, so they must already be set when this runs.
     * These placeholders get no id, unlike the make/model/variant ones.
     */
    void clearBusinessTypes() {
        productTypeList.clear();
        GeneralPojo pojo = new GeneralPojo();
        pojo.setName(getString(R.string.screen1_select_product));
        productTypeList.add(pojo);

        businessTypeList.clear();
        GeneralPojo pojo1 = new GeneralPojo();
        pojo1.setName(getString(R.string.screen1_select_business));
        businessTypeList.add(pojo1);

        serviceTypeList.clear();
        GeneralPojo pojo2 = new GeneralPojo();
        pojo2.setName(getString(R.string.screen1_select_service));
        serviceTypeList.add(pojo2);

        productTypeAdapter.notifyDataSetChanged();
        serviceAdapter.notifyDataSetChanged();
        businessAdapter.notifyDataSetChanged();
        productSubTypeList.clear();

        // Only the display list gets a placeholder. The ProductSubTypes list stays empty, and the
        // selected sub-type is cleared further down.
        productSubTypeArryList.clear();
        GeneralPojo pojo3 = new GeneralPojo();
        pojo3.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(pojo3);

        productSubTypeAdapter.notifyDataSetChanged();

        payment_mode_text.setVisibility(View.GONE);

        // Position 0 is the placeholder, so each spinner shows its prompt again.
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

        // Hides the fields that belong to a chosen product type, since no product is selected any
        // more.
        productSubTypes = null;
        textinputlayout_proposer_name.setVisibility(View.GONE);
    }


    /**
     * Resets make, model and variant to their placeholders and rebinds all three spinners. Like
     * clearBusinessTypes, this notifies the current adapters first, so they must already exist.
     */
    void clearMakesList() {
        makesList.clear();
        GeneralPojo pojo = new GeneralPojo();
        pojo.setName(getString(R.string.screen1_select_make));
        pojo.setId("0");
        makesList.add(pojo);

        modelsList.clear();
        GeneralPojo pojo1 = new GeneralPojo();
        pojo1.setName(getString(R.string.screen1_select_model));
        pojo1.setId("0");
        modelsList.add(pojo1);

        variantsList.clear();
        GeneralPojo pojo2 = new GeneralPojo();
        pojo2.setName(getString(R.string.screen1_select_variant));
        pojo2.setId("0");
        variantsList.add(pojo2);

        adapter_make.notifyDataSetChanged();
        adapter_model.notifyDataSetChanged();
        adapter_varient.notifyDataSetChanged();

        // Selecting 0 puts each spinner back on its placeholder entry.
        vehicalMake.setSelection(0);
        vehicalModel.setSelection(0);
        vehicalVariant.setSelection(0);

        vehicalMake.setEmpty("");
        vehicalModel.setEmpty("");
        vehicalVariant.setEmpty("");

        adapter_make = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, makesList, R.layout.text_spiner, R.layout.spiner_view);
        vehicalMake.setAdapter(adapter_make);

        adapter_model = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, modelsList, R.layout.text_spiner, R.layout.spiner_view);
        vehicalModel.setAdapter(adapter_model);

        adapter_varient = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, variantsList, R.layout.text_spiner, R.layout.spiner_view);
        vehicalVariant.setAdapter(adapter_varient);
    }

    /**
     * from picks the stage: 0 fills the business list, 1 fills the service list, and 2 only checks
     * whether any business or service type is returned before loading products. from_user must not
     * be null because it is compared directly.
     */
    void fetchBusinessType(final String next, final int from, String business_id, final String client_id, String service_id, String from_user)
    {
        // The client id is remembered only for the login flow. Other callers leave the previous
        // value in place.
        if(from_user.equalsIgnoreCase("login"))
        {
            businesstype_clientid=client_id;
        }
        // A failed lookup does nothing, so the spinners keep whatever lists they already had.
        LocalDB.getInstance(this).getBusinessType(client_id, from, business_id, service_id, from_user, new GetBusinessType() {
            @Override
            public void onSuccess(List<BusinessType> businessTypes) {
                // Each list starts with a prompt row whose id is empty. Selection 0 therefore
                // means nothing is chosen, and a list with one real option has size 2.
                if (from == 0) {
                    businessTypeList.clear();

                    GeneralPojo pojoo = new GeneralPojo();
                    pojoo.setId("");
                    pojoo.setName(getString(R.string.screen1_select_business));
                    businessTypeList.add(pojoo);

                    ArrayList<GeneralPojo> data1 = getBusineessData(businessTypes, from);
                    if (data1.size() > 0) {
                        businessTypeList.addAll(data1);
                        businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        businessType.setAdapter(businessAdapter);
                        // When a saved case is being shown, its business position is restored,
                        // shifted by one for the prompt row, and the spinner is locked so it
                        // cannot be changed.
                        if (createCaseFrom != null && bs_pos != -1) {
                            selectedBusinessID = businessTypeList.get(bs_pos + 1).getId();
                            businessType.setSelection(bs_pos + 1);
                            businessType.setEnabled(false);
                        } else {
                            // With several options the dropdown opens by itself only if a branch
                            // is chosen and no business is chosen yet. If the client spinner is
                            // shown, a client must also be chosen first.
                            if (businessTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && businessType.getSelection() <= 0) {
                                if(aggregator_client_spinner.getVisibility()==View.VISIBLE)// only open the business list once a client is selected
                                {
                                    if(aggregator_client_spinner.getSelection()>0)
                                    {
                                        businessType.performClick();
                                    }
                                }

                            } else if (businessTypeList.size() == 2 && businessType.getSelection() <= 0) {
                                selectedBusinessID = businessTypeList.get(1).getId();
                                businessType.setSelection(1);
                            } else {
                                if(aggregator_client_spinner.getVisibility()==View.VISIBLE)
                                {
                                    if(aggregator_client_spinner.getSelection()>0)
                                    {
                                        businessType.performClick();
                                    }
                                }
                                else {
                                    businessType.performClick();
                                }
                            }
                        }
                    } else {
                        businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        businessType.setAdapter(businessAdapter);
                        // No business types came back, so the spinner holds only the prompt row.
                        // It is still opened under the same branch and client conditions.
                        if (next.length() > 0 && branchName.getSelection() > 0 && businessType.getSelection() <= 0) {

                            if(aggregator_client_spinner.getVisibility()==View.VISIBLE)
                            {
                                if(aggregator_client_spinner.getSelection()>0)
                                {
                                    businessType.performClick();
                                }
                            }
                            else {
                                businessType.performClick();
                            }
                        }
                    }
                    // Changing the business list resets products, because products depend on the
                    // business and service chosen.
                    updateBusinessType(from, client_id);
                } else if (from == 1) {
                    // An empty error string clears the business error once the service list loads.
                    businessType.setError("");
                    serviceTypeList = new ArrayList<>();
                    serviceTypeList.clear();

                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_service));
                    serviceTypeList.add(pojo);

                    ArrayList<GeneralPojo> data2 = getBusineessData(businessTypes, from);
                    if (data2.size() > 0) {
                        serviceTypeList.addAll(data2);
                        serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        serviceType.setAdapter(serviceAdapter);
                        // Same restore-and-lock rule as for business, using se_pos.
                        if (createCaseFrom != null && se_pos != -1) {
                            serviceType.setSelection(se_pos + 1);

                            serviceType.setEnabled(false);

                            selectedServiceID = serviceTypeList.get(se_pos + 1).getId();
                            selectedServiceName = serviceTypeList.get(se_pos + 1).getName();
                        } else {
                            // Services are offered only after a business is chosen.
                            if (businessType.getSelection() > 0) {
                                if (serviceTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && serviceType.getSelection() <= 0) {
                                    if(aggregator_client_spinner.getVisibility()==View.VISIBLE)// only open the service list once a client is selected
                                    {
                                        if(aggregator_client_spinner.getSelection()>0)
                                        {
                                            serviceType.performClick();
                                        }
                                    }
                                    else {
                                        serviceType.performClick();
                                    }
                                } else if (serviceTypeList.size() == 2 && serviceType.getSelection() <= 0) {
                                    selectedServiceID = serviceTypeList.get(1).getId();
                                    selectedServiceName = serviceTypeList.get(1).getName();
                                    serviceType.setSelection(1);
                                    if (Pref.getIn().isIsMnova()) {
                                        if (!show_hide_switch.isChecked()) {
                                            businessType.setVisibility(View.GONE);
                                            serviceType.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    serviceType.performClick();
                                }
                            }
                        }
                    } else {
                        serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        serviceType.setAdapter(serviceAdapter);
                        if (businessType.getSelection() > 0) {
                            if (serviceTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && aggregator_client_spinner.getSelection() <= 0) {
                                if(aggregator_client_spinner.getVisibility()==View.VISIBLE)
                                {
                                    if(aggregator_client_spinner.getSelection()>0)
                                    {
                                        serviceType.performClick();
                                    }
                                }
                                else {
                                    serviceType.performClick();
                                }
                            }
                        }
                    }
                    // A new service list also resets products.
                    updateBusinessType(from, client_id);
                } else if (from == 2) {

                    // An empty result means the user has no access to this business and service
                    // pair. The button is re-enabled and a dialog explains why. A null result
                    // skips this check and goes on to products.
                    if (businessTypes != null&& businessTypes.size() == 0) {
                        button.setEnabled(true);
                        String eventValue = "New Case Creation|Normal|Screen1|Service type popup";
                        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", eventValue, "");
                        if (Pref.getIn().isIsMnova())
                            alertMessageDialog(getString(R.string.home_create_mnova), getString(R.string.screen1_no_access_business_service_type), 0);
                        else {
                            alertMessageDialog(getString(R.string.home_create), getString(R.string.screen1_no_access_business_service_type), 0);
                        }

                    } else {
                        // Products are fetched for the branch, business and service selected at
                        // this moment.
                        fetchProductType(1, selectedServiceID, selectedBranchId, selectedBusinessID);
                    }
                }

            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Hide_fields holds a JSON array of view id names, looked up by name at runtime. A name with
     * no matching id gives a null view and is skipped. State and city are always hidden here, even
     * when the preference is empty.
     */
    void hide_fields() {
        try {
            spinner_state.setVisibility(View.GONE);
            spinner_city.setVisibility(View.GONE);
            if (!Pref.getIn().getHide_fields().equalsIgnoreCase("")) {
                JSONArray jsonArray = new JSONArray(Pref.getIn().getHide_fields());
                for (int i = 0; i < jsonArray.length(); i++) {
                    View tempView = null;
                    try {
                        // veh_location is kept visible while both its layout and its spinner are
                        // showing.
                        if (!(veh_location_ll.getVisibility() == View.VISIBLE && veh_location_spinner.getVisibility() == View.VISIBLE && jsonArray.getString(i).equalsIgnoreCase("veh_location"))) {
                            tempView = findViewById(getResources().getIdentifier(jsonArray.getString(i), "id", context.getPackageName()));
                            if (tempView != null) {
                                tempView.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the views named in Hide_fields visible again, with extra rules for some names. In
     * Mnova mode, state, city and proposer name follow the switch.
     */
    void show_fields() {
        try {
            if (Pref.getIn().isIsMnova()) {
                if (!show_hide_switch.isChecked()) {
                    spinner_state.setVisibility(View.GONE);
                    spinner_city.setVisibility(View.GONE);
                    textinputlayout_proposer_name.setVisibility(View.GONE);
                } else {
                    spinner_state.setVisibility(View.VISIBLE);
                    spinner_city.setVisibility(View.VISIBLE);
                    // Proposer name is only ever made visible here, never hidden. A non-valuation
                    // business leaves it as it was.
                    if (selectedBusinessName.equalsIgnoreCase("valuation")) {// proposer name is shown for valuation only
                        textinputlayout_proposer_name.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                spinner_state.setVisibility(View.VISIBLE);
                spinner_city.setVisibility(View.VISIBLE);
                if (selectedBusinessName.equalsIgnoreCase("valuation")) {// proposer name is shown for valuation only
                    textinputlayout_proposer_name.setVisibility(View.VISIBLE);
                }
            }
            if (!Pref.getIn().getHide_fields().equalsIgnoreCase("")) {
                JSONArray jsonArray = new JSONArray(Pref.getIn().getHide_fields());
                for (int i = 0; i < jsonArray.length(); i++) {
                    View tempView = null;
                    // Branch manager and executive names appear only for user type "1" whose role
                    // value is not "5".
                    if (jsonArray.getString(i).equalsIgnoreCase("branchmanager_name")) {
                        if (Pref.getIn().getUserType().equalsIgnoreCase("1") && !Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                            int resourceId = getResources().getIdentifier(jsonArray.getString(i), "id", context.getPackageName());
                            try {
                                tempView = findViewById(resourceId);
                                if (tempView != null) {
                                    tempView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (jsonArray.getString(i).equalsIgnoreCase("branchexecutive_name")) {
                        if (Pref.getIn().getUserType().equalsIgnoreCase("1") && !Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                            int resourceId = getResources().getIdentifier(jsonArray.getString(i), "id", context.getPackageName());
                            try {
                                tempView = findViewById(resourceId);
                                if (tempView != null) {
                                    tempView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (jsonArray.getString(i).equalsIgnoreCase("vehical_chassis_no")) {
                        // Chassis number appears only for user type "1".
                        if (Pref.getIn().getUserType().equalsIgnoreCase("1")) {
                            int resourceId = getResources().getIdentifier(jsonArray.getString(i), "id", context.getPackageName());
                            try {
                                tempView = findViewById(resourceId);
                                if (tempView != null) {
                                    tempView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (jsonArray.getString(i).equalsIgnoreCase("veh_location")) {
                        if (!(veh_location_ll.getVisibility() == View.VISIBLE && veh_location_spinner.getVisibility() == View.VISIBLE && jsonArray.getString(i).equalsIgnoreCase("veh_location"))) {
                            int resourceId = getResources().getIdentifier(jsonArray.getString(i), "id", context.getPackageName());
                            // The location can be either a spinner, with the _spinner id suffix,
                            // or a text field, with the _textinputlayout suffix.
                            int resourceId_spinner = getResources().getIdentifier(jsonArray.getString(i) + "_spinner", "id", context.getPackageName());
                            int resourceId_textinputlayout = getResources().getIdentifier(jsonArray.getString(i) + "_textinputlayout", "id", context.getPackageName());
                            try {
                                tempView = findViewById(resourceId);
                                View tempView2 = findViewById(resourceId_spinner);
                                View tempView3 = findViewById(resourceId_textinputlayout);
                                if (tempView != null) {
                                    tempView.setVisibility(View.VISIBLE);
                                }
                                // With vehicle_flag set, the spinner shows and the text field
                                // appears only when vehicel_other is set. Without the flag, only
                                // the text field shows.
                                if (vehicle_flag) {
                                    if (tempView2 != null) {
                                        tempView2.setVisibility(View.VISIBLE);
                                    }
                                    if (tempView3 != null) {
                                        if (vehicel_other) {
                                            tempView3.setVisibility(View.VISIBLE);
                                        } else {
                                            tempView3.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    if (tempView3 != null) {
                                        tempView3.setVisibility(View.VISIBLE);
                                    }
                                    if (tempView2 != null) {
                                        tempView2.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        int resourceId = getResources().getIdentifier(jsonArray.getString(i), "id", context.getPackageName());
                        View tempView1 = null;
                        try {
                            tempView1 = findViewById(resourceId);
                            if (tempView1 != null) {
                                tempView1.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets product type and sub type to their prompt rows. productTypeAdapter and
     * productSubTypeAdapter must already exist, because they are notified before being replaced.
     */
    void updateBusinessType(int flag, String clientId) {
        productTypeList.clear();
        GeneralPojo pojo1 = new GeneralPojo();
        pojo1.setName(getString(R.string.screen1_select_product));
        productTypeList.add(pojo1);
        productTypeAdapter.notifyDataSetChanged();

        productSubTypeList.clear();
        GeneralPojo pojo2 = new GeneralPojo();
        pojo2.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(pojo2);
        productSubTypeAdapter.notifyDataSetChanged();

        // Selections go back to the prompt row and any empty-state message is cleared before the
        // new adapters are attached.
        productType.setSelection(0);
        productSubType.setSelection(0);

        productType.setEmpty("");
        productSubType.setEmpty("");
        productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);
        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);
        // Makes depend on the product, so their list is cleared as well.
        clearMakesList();
    }



    // Fills the state, city, vehicle city and aggregator client spinners from local data and
    // applies any saved or pending case selections.
    /**
     * Loads all states, rebuilds the state and vehicle state spinners, and applies the preferred
     * or case-saved selection. It also resets both city spinners to empty.
     */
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
                statesList = new ArrayList<>();
                statesList.clear();
                vehiclestatesList = new ArrayList<>();
                vehiclestatesList.clear();
                GeneralPojo obj = new GeneralPojo();
                obj.setName(getString(R.string.screen1_select_state));
                statesList.add(obj);
                GeneralPojo obj1 = new GeneralPojo();
                obj1.setName(getString(R.string.screen1_select_vehicle_state));
                vehiclestatesList.add(obj1);
                // Both stay -1 when nothing matches. Vehicle state is matched only from
                // createCaseFrom, never from Pref.
                int selectedPos = -1, selectedPosVh = -1;
                if (states.size() > 0) {

                    for (int i = 0; i < states.size(); i++) {
                        GeneralPojo obj2 = new GeneralPojo();
                        obj2.setId(states.get(i).getState_id());
                        obj2.setName(states.get(i).getState_name());

                        statesList.add(obj2);
                        // The same GeneralPojo is added to both lists, so a change to one entry
                        // also shows in the other list.
                        vehiclestatesList.add(obj2);
                        if (createCaseFrom == null) {
                            // The loop does not break, so if several ids match, the last one wins.
                            // The comparison ignores case.
                            if (states.get(i).getState_id().equalsIgnoreCase(Pref.getIn().getState())) {
                                selectedPos = i;
                            }
                        } else {
                            if (states.get(i).getState_id().equalsIgnoreCase(createCaseFrom.getState())) {
                                selectedPos = i;
                            }
                            if (states.get(i).getState_id().equalsIgnoreCase(createCaseFrom.getVehicle_state())) {
                                selectedPosVh = i;
                            }
                        }

                    }
                }

                adapter_state = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, statesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_state.setAdapter(adapter_state);

                adapter_vehicle_state = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehiclestatesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_vehicle_state.setAdapter(adapter_vehicle_state);

                if (createCaseFrom == null) {
                    spinner_state.setEnabled(true);
                    if (!Pref.getIn().getState().equalsIgnoreCase("")) {
                        if (selectedPos != -1) {
                            str_state_id = Pref.getIn().getState();
                            // The spinner lists start with a placeholder at index 0, so a match at
                            // data index i sits at spinner position i + 1. For example, a saved
                            // state found at i = 2 is selected at position 3.
                            spinner_state.setSelection(selectedPos + 1);

                        }else{
                            // A saved state that is missing from the list hides the state and city
                            // spinners only when isIsMnova is set and the switch is off. Otherwise
                            // both stay visible.
                            if(Pref.getIn().isIsMnova() && !show_hide_switch.isChecked() ){
                                spinner_state.setVisibility(View.GONE);
                                spinner_city.setVisibility(View.GONE);}else {

                                spinner_state.setVisibility(View.VISIBLE);
                                spinner_city.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A size of 2 means the placeholder plus exactly one state, so that state
                        // is selected for both the residence and vehicle spinners.
                        if (statesList.size() == 2) {

                            spinner_state.setSelection(1);
                            spinner_vehicle_state.setSelection(1);
                        }else {
                            if(Pref.getIn().isIsMnova() && !show_hide_switch.isChecked() ){
                                spinner_state.setVisibility(View.GONE);
                                spinner_city.setVisibility(View.GONE);}else {
                                spinner_state.setVisibility(View.VISIBLE);
                                spinner_city.setVisibility(View.VISIBLE);
                            }
                        }

                    }
                } else {
                    if (selectedPos != -1) {
                        // Reads the id at selectedPos + 1 from statesList, which is the same entry
                        // as states.get(selectedPos) because of the leading placeholder.
                        str_state_id = statesList.get(selectedPos + 1).getId();
                        spinner_state.setSelection(selectedPos + 1);

                        // When editing from an existing case, a matched state is selected and
                        // locked so the saved location cannot be changed here.
                        spinner_state.setEnabled(false);
                    }

                    if (selectedPosVh != -1) {
                        str_vehicle_state_id = vehiclestatesList.get(selectedPosVh + 1).getId();
                        spinner_vehicle_state.setSelection(selectedPosVh + 1);
                        spinner_vehicle_state.setEnabled(false);
                    }


                }

                // Both city lists are reset to just their placeholder after the states reload.
                // Real cities are filled in per state by fetchCity.
                citiesList = new ArrayList<>();
                citiesList.clear();
                GeneralPojo obj2 = new GeneralPojo();
                obj2.setName(getString(R.string.screen1_select_city));
                citiesList.add(obj2);
                adapter_cities.notifyDataSetChanged();


                spinner_city.setSelection(0);
                spinner_city.setEmpty("");
                adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_city.setAdapter(adapter_cities);


                vehiclecitiesList = new ArrayList<>();
                vehiclecitiesList.clear();
                GeneralPojo obj3 = new GeneralPojo();
                obj3.setName(getString(R.string.screen1_select_vehicle_city));
                vehiclecitiesList.add(obj3);
                adapter_vehicle_cities.notifyDataSetChanged();

                spinner_vehicle_city.setSelection(0);
                spinner_vehicle_city.setEmpty("");
                adapter_vehicle_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehiclecitiesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_vehicle_city.setAdapter(adapter_vehicle_cities);


            }

            @Override
            public void onError(Throwable e) {
                String st = "data not available" + e.getMessage();
            }
        });


    }


    /**
     * Fills the residence city spinner when from is 0, and the vehicle city spinner for any other
     * value. Cities come from state_id.
     */
    void fetchCity(String state_id, final int from) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getCities(state_id, new GetCities() {
            @Override
            public void onSuccess(List<Cities> cities) {
                if (from == 0) {
                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo obj = new GeneralPojo();
                    obj.setName(getString(R.string.screen1_select_city));
                    citiesList.add(obj);

                    int selectedPos = -1;

                    if (cities.size() > 0) {
                        for (int i = 0; i < cities.size(); i++) {
                            GeneralPojo obj1 = new GeneralPojo();
                            obj1.setId(cities.get(i).getCity_id());
                            obj1.setName(cities.get(i).getCity_name());
                            citiesList.add(obj1);

                            if (createCaseFrom == null) {
                                if (cities.get(i).getCity_id().equalsIgnoreCase(Pref.getIn().getCity())) {
                                    selectedPos = i;
                                }
                            } else {
                                if (cities.get(i).getCity_id().equalsIgnoreCase(createCaseFrom.getCity())) {
                                    selectedPos = i;
                                }
                            }

                        }
                    }

                    spinner_city.setEmpty("");
                    adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_city.setAdapter(adapter_cities);
                    if (createCaseFrom == null) {
                        spinner_city.setEnabled(true);
                        if (!Pref.getIn().getCity().equalsIgnoreCase("")) {
                            if (selectedPos != -1) {
                                // Here selectedPos indexes cities directly, with no placeholder
                                // offset, so it has no + 1.
                                str_city_id = cities.get(selectedPos).getCity_id();
                                spinner_city.setSelection(selectedPos + 1);

                                // The inner isChecked test repeats the outer one, so inside it
                                // only isIsMnova decides between hiding and showing. Visibility is
                                // touched only while the state spinner is visible.
                                if(!show_hide_switch.isChecked()) {
                                    if(spinner_state.getVisibility()==View.VISIBLE) {
                                        if (Pref.getIn().isIsMnova() && !show_hide_switch.isChecked()) {
                                            spinner_state.setVisibility(View.GONE);
                                            spinner_city.setVisibility(View.GONE);
                                        } else {
                                            spinner_state.setVisibility(View.VISIBLE);
                                            spinner_city.setVisibility(View.VISIBLE);
                                        }
                                    }}

                            }else{
                                if(Pref.getIn().isIsMnova() && !show_hide_switch.isChecked() ){
                                    // A saved city that is not found hides only the city spinner,
                                    // and only under isIsMnova with the switch off.
                                    spinner_city.setVisibility(View.GONE);}else {

                                    spinner_city.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // With no preferred city, a single city is selected automatically.
                            // Otherwise the city picker is shown and opened so the user must
                            // choose.
                            if (citiesList.size() == 2) {
                                spinner_city.setSelection(1);

                            }else {
                                spinner_city.setVisibility(View.VISIBLE);
                                spinner_city.requestFocus();
                                spinner_city.performClick();
                            }

                        }
                    } else {
                        if (selectedPos != -1) {
                            str_city_id = citiesList.get(selectedPos + 1).getId();
                            spinner_city.setEnabled(false);
                            spinner_city.setSelection(selectedPos + 1);
                            if(!show_hide_switch.isChecked()) {
                                if(spinner_state.getVisibility()==View.VISIBLE) {
                                    if (Pref.getIn().isIsMnova() && !show_hide_switch.isChecked()) {
                                        spinner_state.setVisibility(View.GONE);
                                        spinner_city.setVisibility(View.GONE);
                                    } else {
                                        spinner_state.setVisibility(View.VISIBLE);
                                        spinner_city.setVisibility(View.VISIBLE);
                                    }
                                }}
                        }

                    }

                } else {
                    vehiclecitiesList = new ArrayList<>();
                    vehiclecitiesList.clear();
                    GeneralPojo obj = new GeneralPojo();
                    obj.setName(getString(R.string.screen1_select_vehicle_city));
                    vehiclecitiesList.add(obj);
                    int selectedPos = -1;

                    if (cities.size() > 0) {
                        for (int i = 0; i < cities.size(); i++) {
                            GeneralPojo obj1 = new GeneralPojo();
                            obj1.setId(cities.get(i).getCity_id());
                            obj1.setName(cities.get(i).getCity_name());
                            vehiclecitiesList.add(obj1);
                            // Vehicle city is matched only against createCaseFrom, so in the
                            // branch without a case selectedPos stays -1 and only the single-city
                            // auto-select can apply.
                            if (createCaseFrom != null) {
                                if (cities.get(i).getCity_id().equalsIgnoreCase(createCaseFrom.getVehicle_city())) {
                                    selectedPos = i;
                                }
                            }


                        }
                    }

                    spinner_vehicle_city.setEmpty("");
                    adapter_vehicle_cities = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehiclecitiesList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_vehicle_city.setAdapter(adapter_vehicle_cities);
                    if (createCaseFrom != null) {
                        // The spinner is enabled first, then locked again only when the case's
                        // vehicle city is found. An unmatched case city leaves it editable.
                        spinner_vehicle_city.setEnabled(true);
                        if (selectedPos != -1) {
                            str_vehicle_city_id = vehiclecitiesList.get(selectedPos + 1).getId();
                            spinner_vehicle_city.setSelection(selectedPos + 1);
                            spinner_vehicle_city.setEnabled(false);
                        } else {
                            if (vehiclecitiesList.size() == 2) {
                                spinner_vehicle_city.setSelection(1);
                            }
                        }

                    } else {
                        if (selectedPos != -1) {
                            str_vehicle_city_id = vehiclecitiesList.get(selectedPos + 1).getId();
                            // Only this branch records str_vehicle_city, the display name,
                            // alongside the id.
                            str_vehicle_city = vehiclecitiesList.get(selectedPos + 1).getName();
                            spinner_vehicle_city.setEnabled(false);
                            spinner_vehicle_city.setSelection(selectedPos + 1);
                        } else {
                            if (vehiclecitiesList.size() == 2) {
                                spinner_vehicle_city.setSelection(1);
                            }
                        }

                    }


                }
            }

            @Override
            public void onFailure(String res) {

            }
        });
    }

    /**
     * Lists aggregator clients for cat_id and preselects selectedAggregatorID. The role parameter
     * is not read here.
     */
    void fetchAggreatorClient(final String role, String cat_id) {

            LocalDB.getInstance(NewCaseStep1Activity.this).getAggregateClientByCatid(cat_id, new GetAggrateClients() {
                @Override
                public void onSuccess(List<AggregateClients> aggregateClients) {
                    aggregatorList = new ArrayList<>();
                    aggregatorList.clear();
                    GeneralPojo obj1 = new GeneralPojo();
                    obj1.setName(getString(R.string.screen1_select_client));
                    aggregatorList.add(obj1);
                    if (aggregateClients.size() > 0) {
                        for (int i = 0; i < aggregateClients.size(); i++) {
                            GeneralPojo obj2 = new GeneralPojo();
                            obj2.setId(aggregateClients.get(i).getId());
                            obj2.setName(aggregateClients.get(i).getName());
                            aggregatorList.add(obj2);


                            // ac_pos is a field, so it is not reset by this callback. It holds the
                            // last matching data index, and the spinner position is ac_pos + 1.
                            if (selectedAggregatorID.equalsIgnoreCase(aggregateClients.get(i).getId())) {
                                ac_pos = i;
                            }
                        }
                    }

                    aggregator_client_spinner.setEmpty("");
                    adapter_aggregator_client = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
                    aggregator_client_spinner.setAdapter(adapter_aggregator_client);


                    // A match is selected and locked only when editing an existing case. Otherwise
                    // a lone client is selected automatically.
                    if (createCaseFrom != null && ac_pos != -1) {

                        aggregator_client_spinner.setSelection(ac_pos + 1);

                        aggregator_client_spinner.setEnabled(false);
                    } else {
                        if (aggregatorList.size() == 2) {
                            aggregator_client_spinner.setSelection(1);
                        } else if (
                                Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") ||
                                        Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")
                        ) {
                            if (aggregator_client_spinner.getSelection() <= 0) {
                                aggregator_client_spinner.performClick();
                            }

                        }

                    }

                    // Company details are loaded only for user type "1" with a non-empty role type
                    // value, after the client list is built.
                    if (Pref.getIn().getUserType().equalsIgnoreCase("1")) {
                        if (!Pref.getIn().getRoleTypeValue().equalsIgnoreCase("")) {
                            fetchCompanyDetails(Pref.getIn().getComp_id());
                        }
                    }
                }

                @Override
                public void onFailure(String res) {

                }
            });




    }


    /**
     * Queries branch users of type 1 by mobile. Only the first matching row is used, even when
     * several match.
     */
    void fetchBranchUserMobileSearchBE(final String moible) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(1, moible, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> list) {
                if (list.size() > 0) {
                    beenableflag = true;

                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");

                    // These ids are only overwritten when no case object is set, so an existing
                    // case keeps its own selections.
                    if (createCaseFrom == null) {
                        selectedCompIdNew = list.get(0).getClient_id();
                        selectedCompRoIdNew = list.get(0).getRo_id();
                        selectedBranchIdNew = list.get(0).getBo_id();
                        selectedBranchMangerIdNew =  list.get(0).getBm_id();
                        selectedBranchMangerId = selectedBranchMangerIdNew;
                        selectedExeId = selectedExeIdNew = list.get(0).getBe_id();
                    }

                    // The manager's active state is checked before the executive's, so an inactive
                    // manager shows the manager message whatever the executive's state is.
                    if (list.get(0).getBm_active().equals("1")) {

                        if (list.get(0).getBe_active().equals("1")) {

                            fetchCompanyDetails("next", 0,"","","","");
                        } else {
                            Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_user_inactive), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_manager_inactive), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    boenableflag = false;
                    boenableflag1 = false;
                    beenableflag = false;
                    fetchBranchUserMobileSearchBM(moible);
                }
            }


            @Override
            public void onFailure(String msg) {
            }

        });


    }

    /**
     * Queries branch users of type 2 by mobile. If nothing matches, the search continues to
     * freelancers with from = 1.
     */
    void fetchBranchUserMobileSearchBM(final String moible) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(2, moible, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> list) {
                if (list.size() > 0) {
                    boenableflag1 = true;
                    // More than one manager row means the number covers several branches, so the
                    // branch, manager and executive spinners stay editable for the user to choose.
                    if (list.size() > 1) {
                        boenableflag = true;
                        branchName.setEnabled(true);
                        branchMangerName.setEnabled(true);
                        branchExecutive_name.setEnabled(true);
                    }

                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");

                    if (createCaseFrom == null) {
                        selectedCompIdNew = list.get(0).getClient_id();
                        selectedCompRoIdNew = list.get(0).getRo_id();
                        selectedBranchIdNew = list.get(0).getBo_id();
                        selectedBranchMangerId = selectedBranchMangerIdNew = list.get(0).getBm_id();

                        // A manager match fixes no executive, so the executive id is emptied and
                        // its spinner enabled.
                        selectedExeIdNew = "";
                        branchExecutive_name.setEnabled(true);
                    }

                    if (list.get(0).getBm_active().equals("1")) {

                        fetchCompanyDetails("search", 0,"","","","");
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
            }

        });


    }


    /**
     * The last step of the mobile search. "from" is 1 when reached from the manager search. Only
     * then can an empty result or an empty preferred-client list open the alert dialog.
     */
    void fetchFreelancerListMobileSearch(final String moible, final int from) {

        LocalDB.getInstance(NewCaseStep1Activity.this).getFreelancerUsers(moible, new GetFreeLancerData() {
            @Override
            public void onSuccess(List<FreelancerData> freelancerData) {

                boenableflag = false;
                boenableflag1 = false;
                beenableflag = false;
                if (freelancerData.size() > 0) {

                    // The freelancer row is shown only when a name is stored. A blank name leaves
                    // the field editable so one can be typed in.
                    if (freelancerData.get(0).getName() != null && !freelancerData.get(0).getName().equalsIgnoreCase("")) {
                        mobilesearch_freelancer_ll.setVisibility(View.VISIBLE);
                    } else {
                        mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    }


                    client_ofe_mobile = freelancerData.get(0).getMobile();
                    client_ofe_id = freelancerData.get(0).getId();

                    if (freelancerData.get(0).getName() == null || freelancerData.get(0).getName().trim().length() == 0) {
                        freelancerName.setEnabled(true);
                    } else {
                        freelancerName.setEnabled(false);
                    }
                    freelancerName.setText(freelancerData.get(0).getName());

                    company.setEnabled(true);
                    regionName.setEnabled(true);
                    branchName.setEnabled(true);
                    branchMangerName.setEnabled(true);
                    branchExecutive_name.setEnabled(true);


                    // Preferred clients is a JSON array of objects with cho_id, cro_id and cbo_id.
                    // An empty string skips all of this, leaving the allow-lists and selections as
                    // they were.
                    String pref_clients = freelancerData.get(0).getPreferred_clients();
                    if (!pref_clients.equalsIgnoreCase("")) {
                        try {
                            JSONArray jsonarPrefClients = new JSONArray(pref_clients);

                            freelancerHo.clear();
                            freelancerRo.clear();
                            freelancerBo.clear();

                            // The dialog needs an empty array, no completed user sync and a
                            // network connection. With an empty array and from other than 1, the
                            // else branch runs with empty allow-lists.
                            if (jsonarPrefClients.length() == 0 && from == 1) {
                                if (!syncUserFlag && Utility.checkInternetConnection(NewCaseStep1Activity.this)) {
                                    //alert dialog
                                    alertMessageDialog(moible, 2);
                                }

                            } else {
                                // A single preferred client is preselected. With several, the ids
                                // only go into the parallel lists freelancerHo, freelancerRo and
                                // freelancerBo, one index per client.
                                if (jsonarPrefClients.length() == 1) {
                                    if (createCaseFrom == null) {
                                        selectedCompIdNew = jsonarPrefClients.getJSONObject(0).getString("cho_id");
                                        selectedCompRoIdNew = jsonarPrefClients.getJSONObject(0).getString("cro_id");
                                        selectedBranchIdNew = jsonarPrefClients.getJSONObject(0).getString("cbo_id");
                                        selectedBranchMangerIdNew = "";
                                        selectedExeIdNew = "";
                                    }


                                    freelancerHo.add(jsonarPrefClients.getJSONObject(0).getString("cho_id"));
                                    freelancerRo.add(jsonarPrefClients.getJSONObject(0).getString("cro_id"));
                                    freelancerBo.add(jsonarPrefClients.getJSONObject(0).getString("cbo_id"));


                                } else {
                                    for (int i = 0; i < jsonarPrefClients.length(); i++) {
                                        freelancerHo.add(jsonarPrefClients.getJSONObject(i).getString("cho_id"));
                                        freelancerRo.add(jsonarPrefClients.getJSONObject(i).getString("cro_id"));
                                        freelancerBo.add(jsonarPrefClients.getJSONObject(i).getString("cbo_id"));
                                    }
                                }

                                fetchCompanyDetails("next", 0,"","","","");
                                // Both location spinners are hidden only when each already has a
                                // selection past index 0.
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

                    mobilesearch_freelancer_ll.setVisibility(View.GONE);
                    freelancerName.setText("");

                    company.setSelection(0);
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
                    ac_pos = -1;


                    client_ofe_id = "";
                    client_ofe_mobile = "";

                    freelancerBo.clear();
                    freelancerHo.clear();
                    freelancerRo.clear();

                    spinnerControl(5);


                    company.setEnabled(false);
                    regionName.setEnabled(false);
                    branchName.setEnabled(false);

                    // The manager and executive spinners are only locked for a new case. An
                    // existing case keeps them usable.
                    if (createCaseFrom == null) {
                        branchMangerName.setEnabled(false);
                        branchExecutive_name.setEnabled(false);
                    }

                    // The dialog is offered only on the first pass from the manager search, before
                    // a user sync, and when online. Every other path just shows the not-found
                    // toast.
                    if (!syncUserFlag && from == 1){
                        if (Utility.checkInternetConnection(NewCaseStep1Activity.this)) {
                            alertMessageDialog(moible, 1);

                        } else {
                            Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_user_with_mobileno), Toast.LENGTH_SHORT).show();

                        }
                    }else{
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_user_with_mobileno), Toast.LENGTH_SHORT).show();
                    }

                }

            }


            @Override
            public void onFailure(String msg) {
            }

        });


    }

    /**
     * Sends the last known coordinates and, if the response has status 1, fills the vehicle
     * location text and the state and city spinners from it.
     */
    public void get_geo_location() {
        showProgressDialogSubmit(getString(R.string.screen1_getting_location));
        final HashMap<String, String> String = new HashMap<>();
        String.put("longitude", LocationUpdates.lng+"");
        String.put("latitude", LocationUpdates.lat+"");
        String.put("action", getResources().getString(R.string.get_location_info));
        RetrofitClient.getInstance().apiCall(this, String, false, new APIResponse() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject obj = new JSONObject(data);
                    if (obj.getInt("status") == 1) {
                        geo_data = obj.getString("data");
                        // The server can return the literal text "null", which is treated as no
                        // address.
                        if (geo_data == null || geo_data.equalsIgnoreCase("null")) {
                            geo_data = "";
                        }
                        // A location the user has already typed is never overwritten.
                        if (veh_location.getText().toString().trim().length() == 0) {
                            // Every "Other|" occurrence is removed from the displayed address.
                            // geo_data itself keeps it.
                            veh_location.setText(geo_data.replace("Other|", ""));
                        }


                        if (obj.has("fields")) {
                            JSONObject fields = obj.getJSONObject("fields");
                            vehicle_city_id = fields.getString("city_id");
                            vehicle_state_id = fields.getString("state_id");

                            // Ids are matched without regard to case and the first match is
                            // selected. If nothing matches, the spinner keeps its current
                            // selection.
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
                    }

                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    // Dismissing in finally closes the progress dialog even when the response
                    // fails to parse.
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String failureMessage) {
                dismissDialogSubmit();
            }


        });


    }


    /**
     * from == 0 marks the first page: the table is emptied before inserting, so later pages
     * append. The work runs on the io scheduler, and errors are dropped without notice.
     */
    @Override
    public void insertAllAggregatorClient(final List<AggregateClients> aggregateClientsList, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                if (from == 0) {
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                }
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregateClientsList);

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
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
     * Same paging rule as the aggregator clients: page 0 replaces the stored branch users, and
     * later pages add to them.
     */
    public void insertAllBranchUser(final List<BranchUsers> branchUsersIterator, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (from == 0) {
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                }
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersIterator);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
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
     * Requests one page of branch users for the logged-in employee. The request sends the stored
     * phone number. mobile_num only goes to LoadUsers.
     */
    public void get_branch_users(final String mobile_num) {
        showProgressDialogSubmit(getString(R.string.sync_branchusers));
        final HashMap<String, String> String = new HashMap<>();
        String.put("employee_id", Pref.getIn().getEmp_id());
        String.put("mobile", Pref.getIn().getPhone_number());
        String.put("page", branchuser_pagination + "");
        String.put("action", getResources().getString(R.string.branchusersnew));
        // The lists are cleared before the call and again on success, so LoadUsers always fills
        // empty lists.
        branchUsersArrayList.clear();
        aggregatorClientArrayList.clear();
        productTypeArrayList.clear();
        productSubTypeArrayList.clear();

        RetrofitClient.getInstance().apiCall(this, String, false, new APIResponse() {
            @Override
            public void onSuccess(final String data) {

                branchUsersArrayList.clear();
                aggregatorClientArrayList.clear();
                productTypeArrayList.clear();
                productSubTypeArrayList.clear();

                new LoadUsers(data, mobile_num).execute();
            }

            @Override
            public void onFailure(String msg) {
                new Validation().showErrorAlert(getString(R.string.screen1_branch_user), msg,
                        NewCaseStep1Activity.this, null, null);
                // Only the failure path closes the dialog here. On success it stays open while
                // LoadUsers runs.
                dismissDialogSubmit();
            }
        });
    }


    /**
     * Builds one branch user row with every field trimmed, and only adds it to
     * branchUsersArrayList. Nothing is written to the database here. Each argument must be
     * non-null, because trim() is called on all of them.
     */
    void saveBranchUsers(String client_id, String client_name, String client_cat_id, String clinet_payment_mode,
                         String ro_id, String ro_name, String ro_payment_mode,
                         String bo_id, String bo_name, String bo_payment_mode,
                         String bm_id, String bm_name,
                         String be_id, String be_name, String is_aggregate_client, String bm_mobile, String be_mobile) {

        BranchUsers modelsBranchUser = new BranchUsers();
        modelsBranchUser.setClient_name(client_name.trim());
        modelsBranchUser.setClient_id(client_id.trim());
        modelsBranchUser.setClient_cat_id(client_cat_id.trim());
        modelsBranchUser.setClient_payment_modes(clinet_payment_mode.trim());


        modelsBranchUser.setRo_name(ro_name.trim());
        modelsBranchUser.setRo_id(ro_id.trim());
        modelsBranchUser.setRo_payment_modes(ro_payment_mode.trim());

        modelsBranchUser.setBo_name(bo_name.trim());
        modelsBranchUser.setBo_id(bo_id.trim());
        modelsBranchUser.setBo_payment_modes(bo_payment_mode.trim());


        modelsBranchUser.setBm_id(bm_id.trim());
        modelsBranchUser.setBm_name(bm_name.trim());
        modelsBranchUser.setBm_mobile(bm_mobile.trim());

        modelsBranchUser.setBe_id(be_id.trim());
        modelsBranchUser.setBe_name(be_name.trim());
        modelsBranchUser.setBe_mobile(be_mobile.trim());

        modelsBranchUser.setIs_aggregator_client(is_aggregate_client.trim());

        branchUsersArrayList.add(modelsBranchUser);
    }

    /**
     * Downloads the freelancer list from the server. If the list is not empty, it replaces the
     * local freelancer table, and then the mobile number search runs. The progress dialog is
     * dismissed on every path, including parse errors and network failure.
     */
    public void get_freelancer_users(final String mobile_num) {


        showProgressDialogSubmit(getString(R.string.screen1_sync_users));
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("employee_id", Pref.getIn().getEmp_id());
        parameter.put("mobile", Pref.getIn().getPhone_number());
        parameter.put("action", getResources().getString(R.string.freelancer_users));
        // The list is cleared before the request, so a repeated sync replaces the previous entries
        // instead of adding to them.
        freelancerArrayList.clear();
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, parameter,
                false, new APIResponse() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int status = jsonObject.getInt("status");
                            if (status == 1) {
                                try {
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");


                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        FreelancerData userData = new FreelancerData();
                                        userData.setId(jsonArray.getJSONObject(i).getString("id"));
                                        userData.setName(jsonArray.getJSONObject(i).getString("name"));
                                        userData.setMobile(jsonArray.getJSONObject(i).getString("mobile"));
                                        userData.setPreferred_clients(jsonArray.getJSONObject(i).getString("preferred_clients"));
                                        freelancerArrayList.add(userData);
                                    }
                                    // An empty result leaves the stored freelancers untouched and
                                    // only shows a toast.
                                    if (freelancerArrayList.size() > 0) {
                                        insertAllFreeLancer(freelancerArrayList, mobile_num);
                                    } else {
                                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_user_with_mobileno), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    dismissDialogSubmit();
                                }
                            } else if (status == 90) {
                                dismissDialogSubmit();
                                Utility.forceLogoutAlert(NewCaseStep1Activity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                            } else {
                                dismissDialogSubmit();
                                Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, jsonObject);
                            }
                        } catch (Exception e) {
                            dismissDialogSubmit();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        new Validation().showErrorAlert(getString(R.string.freelancer_users), result, NewCaseStep1Activity.this, null, null);
                        dismissDialogSubmit();
                    }
                });
    }

    /**
     * The old rows are deleted before the new ones are inserted, so the table holds only the
     * latest sync. The search runs only after both steps have finished.
     */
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
                        String errorMsg = "Freelancers Data Not inserted" + e.getMessage();
                    }
                });
    }

    /**
     * from == 1 offers a sync button. Any other value hides OK, so the dialog can only be closed.
     */
    public void alertMessageDialog(final String mobile_num, int from) {
        Bt_Dialog alert_dialog = new Bt_Dialog(NewCaseStep1Activity.this);

        // The title, message and OK text passed here are overwritten below.
        alert_dialog.setdata(true, "title", "message", getResources().getString(R.string.cancel), getResources().getString(R.string.ok));

        if (from == 1) {
            alert_dialog.btn_ok.setText(getString(R.string.screen1_sync_user));
            alert_dialog.tv_title.setText(getString(R.string.screen1_number_not_found));
            alert_dialog.tv_desc.setText(getString(R.string.screen1_speak_to_meltevel_msg));
        } else {
            alert_dialog.btn_ok.setText(getString(R.string.screen1_sync_user));
            alert_dialog.btn_ok.setVisibility(View.GONE);
            alert_dialog.tv_title.setText(getString(R.string.alert));
            alert_dialog.tv_desc.setText(getString(R.string.screen1_client_not_match));
        }


        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                syncUserFlag = true;
                // Paging restarts at 1, so a new sync does not continue from a page reached
                // earlier.
                branchuser_pagination = 1;
                get_branch_users(mobile_num);
            }
        });
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back closes the dialog and consumes the key.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // Showing a dialog on an activity that is finishing would fail with a bad window token.
        if (!isFinishing()) {
            alert_dialog.show();
        }
    }


    /**
     * Reads the company-level record (from = 1). If it is flagged as an aggregator client "1", the
     * client spinner is shown and filled. Otherwise the spinner is hidden, and company details
     * load only if a role type is stored. An empty result is treated like a non-aggregator
     * company.
     */
    void fetchDetailAggreagate(final String role, final String company_id) {

        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(1, company_id, "", "", "", new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {

                if (branchUsers.size() > 0) {
                    if (branchUsers.get(0).getIs_aggregator_client().equalsIgnoreCase("1")) {
                        aggregator_client_spinner.setVisibility(View.VISIBLE);
                        fetchAggreatorClient(role, company_id);
                    } else {
                        aggregator_client_spinner.setVisibility(View.GONE);
                        if (!Pref.getIn().getRoleTypeValue().equalsIgnoreCase("")) {
                            fetchCompanyDetails(Pref.getIn().getComp_id());
                        }
                    }
                } else {
                    aggregator_client_spinner.setVisibility(View.GONE);
                    if (!Pref.getIn().getRoleTypeValue().equalsIgnoreCase("")) {
                        fetchCompanyDetails(Pref.getIn().getComp_id());
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                String data = ("fail1:" + error);

            }
        });
    }

    void fetchPaymentModes(final int from, String comp_id, String region_id, String branch_id, String branch_manager_id) {

        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(from, comp_id, region_id, branch_id, branch_manager_id, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {
                // Payment modes are read only when there is a first record and it has both a
                // bo_id and a bo_name.
                if (!branchUsers.isEmpty() && !branchUsers.get(0).getBo_id().equals("") && !branchUsers.get(0).getBo_name().equals("")) {

                    // A new list is built on each call, so modes from an earlier lookup never
                    // carry over.
                    payment_modesArrayList = new ArrayList<>();
                    try {
                        JSONArray jsonArray;
                        // from picks the JSON column. 3 reads branch office modes, 2 reads RO
                        // modes, and any other value reads client modes.
                        if (from == 3)
                            jsonArray = new JSONArray(branchUsers.get(0).getBo_payment_modes());
                        else if (from == 2)
                            jsonArray = new JSONArray(branchUsers.get(0).getRo_payment_modes());
                        else
                            jsonArray = new JSONArray(branchUsers.get(0).getClient_payment_modes());

                        for (int i = 0; i < jsonArray.length(); i++) {
                            Payment_modes payment_modes = new Gson().fromJson(jsonArray.get(i).toString(), Payment_modes.class);
                            payment_modesArrayList.add(payment_modes);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // This runs after a JSON error too, so modes parsed before the bad entry
                        // are still shown. With no modes at all, the section is hidden.
                        if (payment_modesArrayList != null && payment_modesArrayList.size() > 0) {
                            // With isIsMnova set and the switch off, the section stays hidden, but
                            // the radio buttons are still built so they can be shown later.
                            if (Pref.getIn().isIsMnova() && !show_hide_switch.isChecked())
                                payment_mode_ll.setVisibility(View.GONE);
                            else
                                payment_mode_ll.setVisibility(View.VISIBLE);
                            addRadioButtons(payment_modesArrayList);
                        } else {
                            payment_mode_ll.setVisibility(View.GONE);
                        }
                    }

                }

                // Role 4 uses its own id as the branch manager. Role 5 is an executive: its parent
                // id is the branch manager and its own id is the executive.
                if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4")) {
                    selectedCompId = Pref.getIn().getComp_id();
                    selectedCompRoId = Pref.getIn().getRegion_id();
                    selectedBranchId = Pref.getIn().getBranch_id();
                    selectedBranchMangerId = Pref.getIn().getId();
                } else if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")) {
                    selectedCompId = Pref.getIn().getComp_id();
                    selectedCompRoId = Pref.getIn().getRegion_id();
                    selectedBranchId = Pref.getIn().getBranch_id();
                    selectedBranchMangerId = Pref.getIn().getParent_id();
                    selectedExeId = Pref.getIn().getId();
                }


                if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5"))
                    fetchBusinessType("next", 0, "", selectedBranchId, "", "branchuser");

            }

            @Override
            public void onFailure(String msg) {
                // The lookup can fail, but roles 4 and 5 still go on to load business types for
                // the branch.
                if (Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5"))
                    fetchBusinessType("next", 0, "", selectedBranchId, "", "branchuser");
            }
        });
    }

    /**
     * Builds the vehicle location spinner from the company record when location_list_applicable is
     * "1" and the list is not empty. It then loads the next level for the user's role type.
     */
    void fetchCompanyDetails(String companyId) {

        LocalDB.getInstance(NewCaseStep1Activity.this).getBranchUsers(1, companyId, "", "", "", "", 0, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {
                if (branchUsers.size() > 0) {
                    if (branchUsers.get(0).getLocation_list_applicable().equals("1") && !branchUsers.get(0).getLocation_list().equals("")) {
                        vehicle_flag = true;
                        vehicleLocation.clear();
                        // location_list is read as a JSON array of strings. Each string is used as
                        // both the name and the id of a spinner entry.
                        ArrayList vehicle_locatons = new Gson().fromJson(branchUsers.get(0).getLocation_list(), ArrayList.class);
                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setName(getString(R.string.screen1_select_vehicle_location));
                        generalPojo.setId("0");
                        vehicleLocation.add(generalPojo);
                        // veh_loc is an index into the parsed location list, and -1 means no
                        // match. When several entries match, the last one wins.
                        int veh_loc = -1;
                        for (int i = 0; i < vehicle_locatons.size(); i++) {
                            GeneralPojo gp = new GeneralPojo();
                            gp.setName((String) vehicle_locatons.get(i));
                            gp.setId((String) vehicle_locatons.get(i));
                            vehicleLocation.add(gp);
                            // When vehicel_other is set, an "other" entry matches as well as the
                            // saved location. Otherwise only the saved location matches, and only
                            // when editing an existing case.
                            if (vehicel_other) {
                                if (((String) vehicle_locatons.get(i)).equalsIgnoreCase("other") || (createCaseFrom != null && ((String) vehicle_locatons.get(i)).equalsIgnoreCase(createCaseFrom.getVehicle_location()))) {
                                    veh_loc = i;
                                }
                            } else {
                                if (createCaseFrom != null) {
                                    if (createCaseFrom != null && ((String) vehicle_locatons.get(i)).equalsIgnoreCase(createCaseFrom.getVehicle_location())) {
                                        veh_loc = i;
                                    }
                                }
                            }
                        }
                        veh_location_spinner.setEmpty("");
                        adapter_vehicle_location = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, vehicleLocation, R.layout.text_spiner, R.layout.spiner_view);
                        veh_location_spinner.setAdapter(adapter_vehicle_location);
                        if (veh_loc != -1) {
                            // first entry is the "select" placeholder
                            veh_location_spinner.setSelection(veh_loc + 1);
                            if (vehicel_other) {
                                vehicle_name_textinputlayout.setVisibility(View.VISIBLE);
                            }
                        }
                        veh_location_spinner.setVisibility(View.VISIBLE);
                        veh_location_ll.setVisibility(View.VISIBLE);
                        vehicle_name_textinputlayout.setVisibility(View.GONE);
                        if (createCaseFrom != null) {
                            // A saved value such as "Other|Garage" is shown as "Garage".
                            veh_location.setText(createCaseFrom.getVehicle_location().replace("Other|", ""));
                        }
                    } else {
                        if (show_hide_switch.isChecked()) {
                            vehicle_name_textinputlayout.setVisibility(View.VISIBLE);
                        } else {
                            vehicle_name_textinputlayout.setVisibility(View.GONE);

                        }
                    }

                } else {
                    if (show_hide_switch.isChecked()) {
                        if (vehicel_other) {
                            vehicle_name_textinputlayout.setVisibility(View.VISIBLE);
                        }
                    }
                    vehicle_flag = false;
                    veh_location_spinner.setVisibility(View.GONE);
                    veh_location_ll.setVisibility(View.GONE);
                }


                // load the next level of details according to the user's role type
                switch (Pref.getIn().getRoleTypeValue()) {
                    // Roles 1 to 4 walk down the company, region, branch and manager chain, with
                    // one more id for each level. A role type outside 1 to 5 loads nothing
                    // further.
                    case "1":

                        fetchCompanyDetails("next", 1, Pref.getIn().getComp_id(), "", "", "");
                        break;

                    case "2":
                        fetchCompanyDetails("next", 2, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), "", "");
                        break;

                    case "3":

                        fetchCompanyDetails("next", 3, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), Pref.getIn().getBranch_id(), "");
                        break;

                    case "4":
                        fetchCompanyDetails("next", 4, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), Pref.getIn().getBranch_id(), Pref.getIn().getId());
                        break;
                    // An executive goes straight to branch-level payment modes (from = 3), passing
                    // its own id in the branch manager position.
                    case "5":
                        fetchPaymentModes(3, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), Pref.getIn().getBranch_id(), Pref.getIn().getId());
                        break;
                }

            }

            @Override
            public void onFailure(String msg) {
                String data = ("fail2:" + msg);

            }
        });
    }

    /**
     * Loads the branch users for the given level (0 client, 1 region, 2 branch, 3 manager,
     * 4 executive) and fills the matching spinner.
     */
    void fetchCompanyDetails(final String next, final int from, final String c_id, final String ro_id, final String bo_id, String bm_id) {
        String m_no = "";
        // The mobile number filters the query only when one of the two flags is set. Otherwise an
        // empty string is sent, so old text in the search box is ignored.
        if (boenableflag1 || beenableflag) {
            m_no = mobileSearch.getText().toString();
        }
        // beenableflag goes to the query as 1 or 0.
        LocalDB.getInstance(this).getBranchUsers(from, c_id, ro_id, bo_id, bm_id, m_no, beenableflag ? 1 : 0, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {
                switch (from) {

                    case 0:

                        companies.clear();
                        GeneralPojo generalPojo = new GeneralPojo();
                        // Only the client placeholder gets an explicit empty id. The other levels'
                        // placeholders leave the id unset.
                        generalPojo.setId("");
                        generalPojo.setName(getString(R.string.screen1_select_company));
                        companies.add(generalPojo);
                        ArrayList<GeneralPojo> list = getCRBMData(branchUsers, from);
                        if (list.size() > 0) {
                            companies.addAll(list);
                        }
                        // The "no client" toast appears only when client_ofe_id is set and the
                        // query returned no rows. With no client_ofe_id an empty list stays
                        // silent.
                        if (!client_ofe_id.equalsIgnoreCase("")) {
                            if (list.size() == 0) {
                                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_client_for_user), Toast.LENGTH_SHORT).show();
                            }
                        }
                        company.setEmpty("");
                        companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companies, R.layout.text_spiner, R.layout.spiner_view);
                        company.setAdapter(companyAdapter);
                        // Stored positions count only real entries, while each list has a
                        // placeholder at index 0, so a saved position p is read at index p + 1.
                        // For example, client_pos 0 selects companies.get(1).
                        if (client_pos != -1) {
                            company.setSelection(client_pos + 1);
                            // A client needs the add_ref field when its add_ref flag is "y", in
                            // any case. Otherwise any earlier error on that field is cleared.
                            add_ref_mand = companies.get(client_pos + 1).getAdd_ref().equalsIgnoreCase("y");
                            if (!add_ref_mand)
                                textinputlayout_add_ref.setError("");
                            // When this screen was opened with an existing case, the preset choice
                            // is locked.
                            if (createCaseFrom != null)
                                company.setEnabled(false);
                        } else {
                            // A size of 2 means the placeholder plus exactly one real client, so
                            // that client is picked without asking. Only this branch, with no
                            // client_ofe_id, also updates add_ref_mand.
                            if (client_ofe_id.equalsIgnoreCase("") && companies.size() == 2) {
                                company.setSelection(1);
                                add_ref_mand = companies.get(1).getAdd_ref().equalsIgnoreCase("y");
                                if (!add_ref_mand)
                                    textinputlayout_add_ref.setError("");
                            } else {
                                if (companies.size() == 2) {
                                    company.setSelection(1);
                                } else {
                                    // Opens the dropdown after 500 ms only when the caller asked
                                    // to move on, which is when next is non-empty. The delay lets
                                    // the new adapter attach before the click.
                                    if (next.length() > 0) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                company.performClick();
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        spinnerControl(4);
                        companiesRo.clear();
                        GeneralPojo generalPojo1 = new GeneralPojo();
                        generalPojo1.setName(getString(R.string.screen1_select_region));
                        companiesRo.add(generalPojo1);
                        ArrayList<GeneralPojo> listRo = getCRBMData(branchUsers, from);
                        if (listRo.size() > 0) {
                            companiesRo.addAll(listRo);
                        }
                        if (!client_ofe_id.equalsIgnoreCase("")) {
                            if (listRo.size() == 0) {
                                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_region_office_for_user), Toast.LENGTH_SHORT).show();
                            }
                        }
                        regionName.setEmpty("");
                        companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
                        regionName.setAdapter(companyROAdapter);
                        if (ro_pos != -1) {
                            // The region id is copied here because setSelection alone leaves
                            // selectedCompRoId unchanged in this method.
                            selectedCompRoId = companiesRo.get(ro_pos + 1).getId();
                            regionName.setSelection(ro_pos + 1);
                            if (createCaseFrom != null)
                                regionName.setEnabled(false);

                        } else {
                            if (companiesRo.size() == 2) {
                                regionName.setSelection(1);
                            } else {
                                if (next.length() > 0) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            regionName.performClick();
                                        }
                                    }, 500);
                                }
                                // Business types for the client load only when no region was
                                // preset and the region was not auto-picked.
                                fetchBusinessType("", 0, "", c_id, "", "branchuser");
                            }
                        }
                        break;
                    case 2:
                        spinnerControl(3);
                        companiesBranch.clear();
                        GeneralPojo generalPojoBr = new GeneralPojo();
                        generalPojoBr.setName(getString(R.string.screen1_select_branch));
                        companiesBranch.add(generalPojoBr);
                        ArrayList<GeneralPojo> listBr = getCRBMData(branchUsers, from);
                        if (listBr.size() > 0) {
                            companiesBranch.addAll(listBr);
                        }
                        if (!client_ofe_id.equalsIgnoreCase("")) {
                            if (listBr.size() == 0) {
                                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.screen1_no_branch_office_for_user), Toast.LENGTH_SHORT).show();
                            }
                        }
                        branchName.setEmpty("");
                        companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
                        branchName.setAdapter(companyBOAdapter);
                        if (bo_pos != -1) {
                            // Same p + 1 offset as the client level, and the branch id is copied
                            // before selecting.
                            selectedBranchId = companiesBranch.get(bo_pos + 1).getId();
                            branchName.setSelection(bo_pos + 1);
                            if (createCaseFrom != null)
                                branchName.setEnabled(false);
                            if (branchMangerName.getVisibility() == View.GONE & aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                // getSelection() of -1 or 0 means no real aggregator is chosen,
                                // since index 0 is the placeholder. A lone aggregator, with the
                                // list at size 2, is auto-picked; otherwise the list is opened.
                                if (aggregator_client_spinner.getSelection() <= 0) {
                                    if (aggregatorList.size() == 2) {
                                        aggregator_client_spinner.setSelection(1);
                                    } else if (aggregator_client_spinner.getSelection() <= 0) {
                                        aggregator_client_spinner.performClick();
                                    }
                                }
                            }
                        } else {
                            if (companiesBranch.size() == 2) {
                                branchName.setSelection(1);
                            } else {
                                if (next.length() > 0) {
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            branchName.performClick();
                                        }
                                    }, 500);
                                }
                            }
                            // Business types for the region load whenever no branch was preset,
                            // whether or not a branch was auto-picked.
                            fetchBusinessType("", 0, "", ro_id, "", "branchuser");
                        }
                        break;
                    case 3:
                        spinnerControl(2);
                        branchMangers.clear();
                        GeneralPojo generalPojoMng = new GeneralPojo();
                        generalPojoMng.setName(getString(R.string.screen1_select_manager));
                        branchMangers.add(generalPojoMng);
                        ArrayList<GeneralPojo> listMng = getCRBMData(branchUsers, from);
                        if (listMng.size() > 0) {
                            // The manager spinner gets a new adapter only when rows exist. With
                            // none, the old adapter and items stay on screen.
                            branchMangers.addAll(listMng);
                            branchMangerName.setEmpty("");
                            managerAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
                            branchMangerName.setAdapter(managerAdapter);
                            if (bm_pos != -1) {
                                branchMangerName.setSelection(bm_pos + 1);
                                // With the switch on, the manager is only shown as selected. No
                                // manager id is stored and no executive fetch starts, so the user
                                // picks the manager by hand.
                                if (!show_hide_switch.isChecked()) {
                                    selectedBranchMangerId = branchMangers.get(bm_pos + 1).getId();
                                    // The manager counts as active when getActive() is "1".
                                    // Executives below use "0" for be_active_flag, so the two
                                    // codes must not be swapped when editing either check.
                                    if (branchMangers.get(bm_pos + 1).getActive().equals("1")) {
                                        bm_active_flag = true;
                                    }
                                    // Chains straight to the executive level using the selected*
                                    // fields, not this call's parameters. Those fields must
                                    // already hold the client, region and branch ids before this
                                    // runs.
                                    fetchCompanyDetails("next", 4, selectedCompId, selectedCompRoId, selectedBranchId, selectedBranchMangerId);
                                    if (branchMangerName.getVisibility() == View.GONE & aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                        if (aggregator_client_spinner.getSelection() == -1 || aggregator_client_spinner.getSelection() == 0) {
                                            if (aggregatorList.size() == 2) {
                                                aggregator_client_spinner.setSelection(1);
                                            } else if (aggregator_client_spinner.getSelection() <= 0) {
                                                aggregator_client_spinner.performClick();
                                            }
                                        }
                                    }

                                }
                            } else {
                                if (branchMangers.size() == 2) {
                                    if (!show_hide_switch.isChecked()) {
                                        // A single manager is auto-picked. The executive fetch
                                        // chains only when the switch is off, but the spinner is
                                        // still set to that manager either way.
                                        selectedBranchMangerId = branchMangers.get(1).getId();
                                        if (branchMangers.get(1).getActive().equals("1")) {
                                            bm_active_flag = true;
                                        }
                                        fetchCompanyDetails("next", 4, selectedCompId, selectedCompRoId, selectedBranchId, selectedBranchMangerId);
                                    }
                                    branchMangerName.setSelection(1);
                                    // Focus moves on only when creating a new case with the switch
                                    // off. The aggregator comes first if it is shown without a
                                    // manager; otherwise the reference field gets focus, but only
                                    // with no client_ofe_id.
                                    if (createCaseFrom == null && !show_hide_switch.isChecked()) {
                                        if (branchMangerName.getVisibility() == View.GONE && aggregator_client_spinner.getVisibility() == View.VISIBLE
                                                && aggregator_client_spinner.getVisibility() == View.VISIBLE && aggregator_client_spinner.getSelection() <= 0) {
                                            if (aggregatorList.size() == 2) {
                                                aggregator_client_spinner.setSelection(1);
                                            } else if (aggregator_client_spinner.getSelection() <= 0) {
                                                aggregator_client_spinner.performClick();
                                            }
                                        } else if (client_ofe_id.equalsIgnoreCase("")) {
                                            add_ref.setFocusable(true);
                                            add_ref.requestFocus();
                                            showSoftKeyboard(add_ref);
                                        }
                                    }
                                } else {
                                    if (next.length() > 0) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                // The delayed check reads the switch when it fires,
                                                // not when it was posted. Flipping it within the 500
                                                // ms changes which control opens.
                                                if (show_hide_switch.isChecked()) {
                                                    branchMangerName.performClick();
                                                } else {
                                                    if (createCaseFrom == null) {
                                                        if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                                            if (aggregator_client_spinner.getSelection() <= 0) {
                                                                aggregator_client_spinner.performClick();
                                                            }
                                                        } else if (client_ofe_id.equalsIgnoreCase("")) {
                                                            add_ref.setFocusable(true);
                                                            add_ref.requestFocus();
                                                            showSoftKeyboard(add_ref);
                                                        }
                                                    }
                                                }
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } else {
                            // With no managers, the flow skips ahead to the aggregator choice or
                            // the reference field.
                            if (branchMangerName.getVisibility() == View.GONE && aggregator_client_spinner.getVisibility() == View.VISIBLE
                                    && aggregator_client_spinner.getVisibility() == View.VISIBLE && aggregator_client_spinner.getSelection() <= 0) {
                                if (aggregatorList.size() == 2) {
                                    aggregator_client_spinner.setSelection(1);
                                } else if (aggregator_client_spinner.getSelection() <= 0) {
                                    aggregator_client_spinner.performClick();
                                }
                            } else if (client_ofe_id.equalsIgnoreCase("")) {
                                add_ref.setFocusable(true);
                                add_ref.requestFocus();
                                showSoftKeyboard(add_ref);
                            }
                        }
                        // Business types for the branch load after every manager query, including
                        // an empty one.
                        fetchBusinessType("", 0, "", bo_id, "", "branchuser");
                        break;
                    case 4:
                        spinnerControl(1);
                        executives.clear();
                        GeneralPojo generalPojoExe = new GeneralPojo();
                        generalPojoExe.setName(getString(R.string.screen1_select_executive));
                        executives.add(generalPojoExe);
                        ArrayList<GeneralPojo> listExe = getCRBMData(branchUsers, from);
                        if (listExe.size() > 0) {
                            executives.addAll(listExe);
                            branchExecutive_name.setEmpty("");
                            executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, executives, R.layout.text_spiner, R.layout.spiner_view);
                            branchExecutive_name.setAdapter(executivesAdapter);
                            if (be_pos != -1) {
                                branchExecutive_name.setSelection(be_pos + 1);
                                // With the switch on, the preset executive is only shown;
                                // selectedExeId and be_active_flag stay unchanged.
                                if (!show_hide_switch.isChecked()) {
                                    if (executives.get(be_pos + 1).getActive().equals("0")) {
                                        // be_active_flag is only ever set true here and never
                                        // reset in this method. It stays true for later loads
                                        // until something else clears it.
                                        be_active_flag = true;
                                    }
                                    selectedExeId = executives.get(be_pos + 1).getId();
                                }
                            } else {
                                if(executives.size() == 2)
                                {
                                    // Unlike the preset path, a lone executive's id and flag are
                                    // stored even when the switch is on.
                                    selectedExeId = executives.get(1).getId();
                                    if (executives.get(1).getActive().equals("0")) {
                                        be_active_flag = true;
                                    }
                                    branchExecutive_name.setSelection(1);

                                    if (!show_hide_switch.isChecked()) {
                                        if(createCaseFrom == null) {
                                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                                if (aggregator_client_spinner.getSelection() <= 0) {
                                                    aggregator_client_spinner.performClick();
                                                }
                                            } else if (client_ofe_id.equalsIgnoreCase("")) {
                                                add_ref.setFocusable(true);
                                                add_ref.requestFocus();
                                                showSoftKeyboard(add_ref);
                                            }
                                        }
                                    }
                                } else{
                                    if (next.length() > 0) {

                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                // Several executives and the switch on opens the
                                                // executive list. With the switch off nothing opens,
                                                // so the user must choose.
                                                if (show_hide_switch.isChecked()) {
                                                    branchExecutive_name.performClick();
                                                }
                                            }
                                        }, 500);
                                    }
                                }
                            }
                        } else {
                            // With no executives, the flow goes on to the aggregator or the
                            // reference field, as at the manager level.
                            if (branchMangerName.getVisibility() == View.GONE && aggregator_client_spinner.getVisibility() == View.VISIBLE
                                    && aggregator_client_spinner.getVisibility() == View.VISIBLE && aggregator_client_spinner.getSelection() <= 0) {
                                if (aggregatorList.size() == 2) {
                                    aggregator_client_spinner.setSelection(1);
                                } else if (aggregator_client_spinner.getSelection() <= 0) {
                                    aggregator_client_spinner.performClick();
                                }
                            } else {
                                if (client_ofe_id.equalsIgnoreCase("")) {
                                    add_ref.setFocusable(true);
                                    add_ref.requestFocus();
                                    showSoftKeyboard(add_ref);
                                }
                            }

                        }
                        break;
                }

            }

            @Override
            public void onFailure(String e) {
                new StringBuilder().append("fail2:").append(e);
            }
        });
    }


    /**
     * Resets the dropdown chain from a given level down. 5 resets everything from company down,
     * including the client spinner, which it also hides. 4 resets from region down, 3 from branch
     * down, 2 resets manager and executive, and 1 resets executive only. Any other value does
     * nothing. Each list is left holding one placeholder row, so index 0 always means "nothing
     * chosen".
     */
    void spinnerControl(int from) {
        if (from == 5) {
            bm_active_flag = false;
            be_active_flag = false;
            //Company Empty
            selectedCompRoId = "0";
            selectedBranchId = "0";
            selectedCompRoName = "";
            selectedBranchName = "";
            // Only this placeholder gets an explicit empty id; the other placeholders keep
            // GeneralPojo's default.
            companies.clear();
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setId("");
            generalPojo.setName(getString(R.string.screen1_select_company));
            companies.add(generalPojo);
            companyAdapter.notifyDataSetChanged();
            //Region Empty
            companiesRo.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_region));
            companiesRo.add(generalPojo);
            companyROAdapter.notifyDataSetChanged();

            //Branch Empty
            companiesBranch.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(generalPojo);
            companyBOAdapter.notifyDataSetChanged();
            //Branch manager Empty
            branchMangers.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(generalPojo);
            managerAdapter.notifyDataSetChanged();
            executives.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_executive));
            executives.add(generalPojo);
            executivesAdapter.notifyDataSetChanged();
            aggregatorList.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_client));
            aggregatorList.add(generalPojo);
            adapter_aggregator_client.notifyDataSetChanged();

            // Selection goes back to the placeholder row before the adapters are rebuilt below.
            company.setSelection(0);
            regionName.setSelection(0);
            branchName.setSelection(0);
            branchMangerName.setSelection(0);
            branchExecutive_name.setSelection(0);
            aggregator_client_spinner.setSelection(0);
            company.setEmpty("");
            regionName.setEmpty("");
            branchName.setEmpty("");
            branchMangerName.setEmpty("");
            branchExecutive_name.setEmpty("");
            aggregator_client_spinner.setEmpty("");

            // The new adapter wraps the same list object, so later notifyDataSetChanged calls must
            // use this field, not a reference kept from before.
            companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    companies, R.layout.text_spiner, R.layout.spiner_view);
            company.setAdapter(companyAdapter);

            companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            adapter_aggregator_client = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
            aggregator_client_spinner.setAdapter(adapter_aggregator_client);
            aggregator_client_spinner.setVisibility(View.GONE);


            managerAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);

            executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);

            //Clearing all selected dropdowns

            selectedBusinessID = "" ;
            selectedServiceID = "";
            selectedProductID =  "";

            // Level 5 clears business, service and product ids but leaves make, model and variant
            // ids and the makes list as they are. Levels 4 and 3 clear those too.
            clearBusinessTypes();
        } else if (from == 4) {
            bm_active_flag = false;
            be_active_flag = false;
            selectedCompRoId = "0";
            selectedBranchId = "0";
            selectedBranchMangerId = "0";
            selectedMagerName = "";
            selectedCompRoName = "";
            selectedBranchName = "";
            selectedExeId = "0";
            selectedExeName = "";
            //Region Empty
            companiesRo.clear();
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_region));
            companiesRo.add(generalPojo);
            companyROAdapter.notifyDataSetChanged();

            //Branch Empty
            companiesBranch.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(generalPojo);
            companyBOAdapter.notifyDataSetChanged();
            //Branch manager Empty
            branchMangers.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(generalPojo);
            managerAdapter.notifyDataSetChanged();
            executives.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_executive));
            executives.add(generalPojo);
            executivesAdapter.notifyDataSetChanged();

            regionName.setSelection(0);
            branchName.setSelection(0);
            branchMangerName.setSelection(0);
            branchExecutive_name.setSelection(0);

            regionName.setEmpty("");
            branchName.setEmpty("");
            branchMangerName.setEmpty("");
            branchExecutive_name.setEmpty("");

            companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            managerAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);

            executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);

            selectedBusinessID = "";
            selectedServiceID = "";
            selectedProductID =  "";
            // Make, model and variant are reset to "" here, not to "0" as their field declarations
            // are.
            selectedMakeID = "";
            selectedModelID = "";
            selectedVariantID = "";

            clearBusinessTypes();
            clearMakesList();
        } else if (from == 3) {
            bm_active_flag = false;
            be_active_flag = false;
            selectedBranchId = "0";
            selectedBranchMangerId = "0";
            selectedMagerName = "";
            selectedBranchName = "";
            selectedExeId = "0";
            selectedExeName = "";
            //Branch Empty
            companiesBranch.clear();
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(generalPojo);
            companyBOAdapter.notifyDataSetChanged();
            //Branch manager Empty
            branchMangers.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(generalPojo);
            managerAdapter.notifyDataSetChanged();
            executives.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_executive));
            executives.add(generalPojo);
            executivesAdapter.notifyDataSetChanged();

            branchName.setSelection(0);
            branchMangerName.setSelection(0);
            branchExecutive_name.setSelection(0);

            branchName.setEmpty("");
            branchMangerName.setEmpty("");
            branchExecutive_name.setEmpty("");

            companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);

            managerAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);

            executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);

            selectedBusinessID = "";
            selectedServiceID = "";
            selectedProductID =  "";
            selectedMakeID = "";
            selectedModelID = "";
            selectedVariantID = "";

            clearBusinessTypes();
            clearMakesList();
        } else if (from == 2) {
            bm_active_flag = false;
            be_active_flag = false;
            selectedBranchMangerId = "0";
            selectedMagerName = "";
            selectedExeId = "0";
            selectedExeName = "";
            //Branch manager Empty
            branchMangers.clear();
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(generalPojo);
            managerAdapter.notifyDataSetChanged();
            executives.clear();
            generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_executive));
            executives.add(generalPojo);
            executivesAdapter.notifyDataSetChanged();
            branchMangerName.setSelection(0);
            branchExecutive_name.setSelection(0);


            branchMangerName.setEmpty("");
            branchExecutive_name.setEmpty("");

            managerAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);

            executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);
        } else if (from == 1) {
            selectedExeId = "0";
            selectedExeName = "";
            be_active_flag = false;

            //Executive Empty
            executives.clear();
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setName(getString(R.string.screen1_select_executive));
            executives.add(generalPojo);
            executivesAdapter.notifyDataSetChanged();
            branchExecutive_name.setSelection(0);

            branchExecutive_name.setEmpty("");

            executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this,
                    executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);
        }
    }

    /**
     * Shows the error on the layout every time, but only the first failure of a pass takes focus
     * and scrolls. Nothing here sets validate_check back to true, so callers must reset it before
     * each validation pass.
     */
    public void shiftScreenShowError(String msg, final TextInputLayout textView, final View view) {
        textView.setError(msg);
        if (validate_check) {
            view.requestFocus();
            validate_check = false;
            // The scroll is posted so it runs on a later turn of the UI thread, after the setError
            // call above has been handled.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // getTop() is relative to the direct parent, so the scroll lands correctly
                    // only when the field sits directly in the scroll content.
                    scrollView.smoothScrollTo(0, textView.getTop());
                }
            });
        }
    }

    public void shiftScreenShowError(String msg, final MaterialSpinner textView, final View view) {
        // Any failure while showing the error is logged and reported to Crashlytics rather than
        // thrown to the validation caller.
        try {

            textView.setError(msg);
            if (validate_check) {
                textView.requestFocus();
                validate_check = false;
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.smoothScrollTo(0, textView.getTop());
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Same first-failure rule as the error helpers, but it sets no error and scrolls to the view's
     * bottom edge.
     */
    public void shiftscreen(final View view) {
        try {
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
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * @param spinner MaterialSpinner
     * @return true if no item is selected
     */
    public boolean validateSpn(MaterialSpinner spinner) {
        // The index check covers the placeholder row at 0 and the negative index of an empty
        // selection.
        if (spinner.getSelection() <= 0 || spinner.getSelectedItem() == null || spinner.getSelectedItem().toString().length() < 0 ) {
            return true;
        }
        return false;
    }

    /**
     * @param editText EditText
     * @return true if the text is empty
     */
    public boolean validateET(EditText editText) {
        // Whitespace-only input counts as empty.
        if (editText.getText().toString().trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * @param editText EditText
     * @return true if the number is shorter than 10 characters
     */
    public boolean validatemob(EditText editText) {
        // Only the trimmed length is checked, not the characters; "12345 67890" has 11 characters
        // and passes.
        if (editText.getText().toString().trim().length() < 10) {
            return true;
        }
        return false;
    }

    /**
     * @param textView TextView
     * @return true if the text is empty
     */
    public boolean validateTV(TextView textView) {
        if (textView.getText().toString().trim().length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * initializing the TextWatcher
     */
    public void initTextwatcher() {
        //Text-Watcher for TextInputLayout EditText's
        customerName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //validation for editText
                textInputLayout_name.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        contactNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //validation for editText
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
                //validation for editText
                if (proposer_name.getText().toString().length() >= 3&&proposer_name.getText().toString().matches("^[a-zA-Z0-9 &-/]+$")) {
                    textinputlayout_proposer_name.setError("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // This watcher is attached only when the field already holds text when initTextwatcher
        // runs.
        if (customer_address.getText().length() > 0) {
            customer_address.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    //validation for editText
                    if (customer_address.getText().toString().length() >= 6 && customer_address.getText().toString().matches("^[a-zA-Z0-9 #/\\\\()-.,:\\[\\]]+$")) {
                        textInputLayout_address.setError("");
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
        // Attached only when the email field already holds text at this point. The error clears
        // only when validateEmail returns true.
        if (customer_email.getText().length() > 0) {
            customer_email.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    //validation for editText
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
                regnum_textinputlayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Returns true when the trimmed registration number is shorter than 6 characters, i.e. true
     * means invalid.
     */
    public boolean validateregNo(EditText editText) {
        if (editText.getText().toString().trim().length() < 6) {
            return true;
        }
        return false;
    }

    /**
     * @param editText
     * @return true or false
     */
    public boolean validateregNoNew(EditText editText) {
        // Looser version of validateregNo: trimmed length under 5 returns true, meaning invalid.
        if (editText.getText().toString().trim().length() < 5) {
            return true;
        }
        return false;
    }

    /**
     * @param regNo registration number to validate
     * @return true or false
     */
    Boolean isValidNumber(String regNo) {
        // Four groups separated by single whitespace characters: 2 letters, 2 digits, 2 or 3
        // letters, 4 digits. "AB 12 CD 3456" and "ab 12 cde 3456" match. "AB12CD3456" fails
        // because the separators are required.
        String regex = "^[A-Za-z]{2}\\s[0-9]{2}\\s[A-Za-z]{2,3}\\s[0-9]{4}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(regNo);
        // With both anchors in the pattern, find() succeeds only when the whole string matches.
        if (matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only ASCII upper-case letters count; lower-case input returns false.
     */
    Boolean isLetter(char ch) {
        if (ch >= 'A' && ch <= 'Z')
            return true;
        else
            return false;
    }

    /**
     * Only ASCII digits '0' to '9' count.
     */
    Boolean isNumber(char ch) {
        if (ch >= '0' && ch <= '9')
            return true;
        else
            return false;
    }

    /**
     * Builds a local case from a server case JSON object. Its keys must match the AssignedCases
     * fields for Gson to fill them.
     */
    public void createCase(JSONObject jsonObject) {

        AssignedCases assignedCase = new Gson().fromJson(jsonObject.toString(), AssignedCases.class);
        CreateCase createCase = new CreateCase();

        // The boolean flag is stored as 1 or 0.
        createCase.setShow_preview_image(assignedCase.isShow_preview_image() ? 1 : 0);
        createCase.setPreview_image_timer(assignedCase.getPreview_image_timer());
        createCase.setCase_id(assignedCase.getCase_id());
        createCase.setClient_id(assignedCase.getCho_id());
        createCase.setClient_name(assignedCase.getCho_id());
        createCase.setRo_id(assignedCase.getCro_id());
        createCase.setRo_name(assignedCase.getCro_id());
        createCase.setBo_id(assignedCase.getCbo_id());
        createCase.setBo_name(assignedCase.getCbo_id());
        createCase.setBm_id(assignedCase.getCbom_id());
        createCase.setBm_name(assignedCase.getCbom_id());
        createCase.setBe_id(assignedCase.getCbe_id());
        createCase.setBe_name(assignedCase.getCbe_id());
        createCase.setBusiness_id(assignedCase.getBusiness_type_id());
        createCase.setBusiness_name(assignedCase.getBusiness_type_id());
        createCase.setService_id(assignedCase.getService_type_id());
        createCase.setService_name(assignedCase.getServiceTypeName());
        createCase.setCp_name(assignedCase.getCp_name());
        createCase.setCp_mobile(assignedCase.getCp_mobile());
        createCase.setVehicle_location(assignedCase.getVehicle_location());
        createCase.setReg_num(assignedCase.getReg_no());
        createCase.setProduct_id(assignedCase.getProduct_type_id());
        createCase.setProduct_sub_type_id(assignedCase.getProduct_sub_type_id());
        createCase.setProduct_name(assignedCase.getProductTypeName());
        createCase.setMake(assignedCase.getAsset_make());
        createCase.setMake_id(assignedCase.getAsset_make());
        createCase.setModel(assignedCase.getAsset_model());
        createCase.setModel_id(assignedCase.getAsset_model());
        createCase.setVariant_name(assignedCase.getAsset_variant());
        createCase.setVariant_id(assignedCase.getAsset_variant());
        createCase.setTemplate_id(assignedCase.getTemplate_id());
        createCase.setProposer_name(assignedCase.getProposer_name());
        createCase.setQc_template_id(assignedCase.getQc_template_id());
        createCase.setOffline_id(assignedCase.getCase_auto_id());
        createCase.setSecondary_case_id(assignedCase.getSecondary_case_id());
        createCase.setRetake(assignedCase.getRetake());
        createCase.setTemplate_data("");
        createCase.setField_values(assignedCase.getField_values());
        createCase.setCat_id("");
        createCase.setCat_name("");
        createCase.setMmv_name(assignedCase.getMmv());
        createCase.setStatus("1");
        createCase.setImg_status("n");
        createCase.setUser_id(Pref.getIn().getEmp_id());

        createCase.setCreated_source(assignedCase.getCreated_source());

        // Marks the row as coming from a server-assigned case.
        createCase.setAssigned_flag("1");
        // The server's created date is reformatted to dd-MM-yyyy HH:mm:ss; u_date is the device's
        // current time.
        createCase.setC_date(AppConstants.getDateByCustomFormat(assignedCase.getCreated_date(), "dd-MM-yyyy HH:mm:ss"));
        createCase.setU_date(Utility.getCurrentDate());
        createCase.setBypass_screen2(assignedCase.getBypass_screen2());
        createCase.setCase_fee(getCaseFee(assignedCase));
        createCase.setFee_payment_mode(assignedCase.getPayment_mode());

        // Only mode "1" marks the fee as paid; every other mode, including "2", records "n".
        if (assignedCase.getPayment_mode().equalsIgnoreCase("1"))
            createCase.setCase_payment_done("y");
        else
            createCase.setCase_payment_done("n");

        // The proposal id comes from stored preferences, not from the response.
        createCase.setProposal_id(Pref.getIn().getProposalID());

        // An empty screen value is treated like "screen_1". Screen 2 stays pending only when the
        // case resumes at step 1; screens 3 and 4 are always left pending.
        if (assignedCase.getScreen().equalsIgnoreCase("screen_1") ||
                assignedCase.getScreen().equalsIgnoreCase("")) {
            createCase.setSteps("1");
            createCase.setScreen_1_flag(false);
            createCase.setScreen_2_flag(true);
        } else {
            createCase.setSteps("2");
            createCase.setScreen_1_flag(false);
            createCase.setScreen_2_flag(false);
        }
        createCase.setScreen_3_flag(true);
        createCase.setScreen_4_flag(true);

        getTemplate(createCase);
    }

    /**
     * Returns "" unless the payment mode is "2". Any exception while reading the fee also yields
     * "".
     */
    private String getCaseFee(AssignedCases assignedCase) {
        String case_fee = "";
        try {
            // the fee is only kept for payment mode "2", without the currency prefix
            if (assignedCase.getPayment_mode().equalsIgnoreCase("2")) {

                // The contains check is literal, but replaceAll treats "." as any character. "Rs.
                // 1,200 " becomes "1,200".
                case_fee = assignedCase.getTotal_fee().contains("Rs.") ? assignedCase.getTotal_fee().replaceAll("Rs.", "").trim():assignedCase.getTotal_fee().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return case_fee;
    }

    public void getTemplate(final String cat_id, final String type_id) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                MeltevelDao meltevelDao = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao();
                // The lookup uses the activity's selected business, service, company and product
                // sub-type, so those must be set before this runs.
                templateData = meltevelDao.getTemplateData(cat_id, type_id, selectedBusinessID,selectedServiceID,selectedCompId,selectedProductSubID);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // When no template matches, template_id, template_data and client_id keep whatever
                // values they already had.
                if (templateData != null) {
                    template_id = templateData.getTemplate_id();
                    template_data = templateData.getTemplate_json();
                    client_id = templateData.getClient_id();
                }

                // The make/model/variant fetch runs whether or not a template was found.
                fetchMMV(0, selectedCategoryID, selectedProductID, "", "");
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted").append(e.getMessage());
                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void alertMessageDialog(String title, final String message, final int from) {

        final Bt_Dialog alert_dialog = new Bt_Dialog(NewCaseStep1Activity.this);
        alert_dialog.setdata(true, title, message, getResources().getString(R.string.cancel),
                getResources().getString(R.string.ok));

        // from 0 gives a single OK that only dismisses. from 1 gives Continue, which saves the
        // case, and Edit, which just closes so the user can change fields.
        if (from == 0)
            alert_dialog.btn_close.setVisibility(View.GONE);
        else {
            alert_dialog.btn_ok.setText(getString(R.string.screen1_continue));
            alert_dialog.btn_close.setText(getString(R.string.edit));
        }

        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                if (from == 1)
                    createCaseInDB();
            }
        });

        // Showing a dialog on a finishing activity fails on Android because its window is going
        // away, so it is skipped.
        if (!isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * This overload goes straight to the offline step-1 flow after saving, with no confirmation
     * dialog.
     */
    public void createCase(final CreateCase createCase) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // Delete the earlier local row before inserting, so an edited case replaces its
                // old record instead of leaving a duplicate. The insert must come next, because
                // the folder below is named after the new row id.
                if (createCaseFrom != null)
                    LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().deleteCaseByRowID(createCaseFrom.getRowid(), Pref.getIn().getEmp_id());
                rowid = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().insertCase(createCase);
                createFolder(rowid + "");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

                // rowid is written on the io thread; it is read here only after completion, on the
                // main thread.
                createCase.setRowid((int) rowid);

                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Case Created popup", createCase.getCase_id());

                screen1_Offline(context, createCase, 1);

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted").append(e.getMessage());
                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This overload shows the confirmation dialog after saving, passing from through.
     */
    public void createCase(final CreateCase createCase, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // Same order as the other overload: drop the row being edited, insert the new one,
                // then create the folder named after the new row id.
                if (createCaseFrom != null)
                    LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().deleteCaseByRowID(createCaseFrom.getRowid(), Pref.getIn().getEmp_id());
                rowid = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().insertCase(createCase);
                createFolder(rowid + "");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

                createCase.setRowid((int) rowid);

                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Case Created popup", createCase.getCase_id());

                alertMessageDialog(createCase, from);

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted").append(e.getMessage());
                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void addCaseApi(final CreateCase createCaseData) {
        // The progress dialog is shown only when editing an existing case, but both outcomes call
        // dismissDialogSubmit.
        if (createCaseFrom != null)
            showProgressDialogSubmit(getString(R.string.screen1_updating_case_dtl));

        HashMap<String, String> map = new HashMap<>();

        // Replaced by the server's case_auto_id once the call succeeds.
        offline_id = Utility.generateID();

        map.put("product_category_id", selectedCategoryID);
        map.put("case_offline_id", createCaseData.getCase_offline_id());

        // The company and branch ids come from the activity's current selections, not from
        // createCaseData, and stay "0" when nothing was picked.
        map.put("cho_id", selectedCompId);
        map.put("cro_id", selectedCompRoId);
        map.put("cbo_id", selectedBranchId);
        map.put("cbom_id", selectedBranchMangerId);
        map.put("cbe_id", selectedExeId);

        map.put("business_type_id", createCaseData.getBusiness_id());
        map.put("service_type_id", createCaseData.getService_id());
        map.put("cp_name", createCaseData.getCp_name());
        map.put("cp_mobile", createCaseData.getCp_mobile());
        map.put("cp_relation", createCaseData.getRelation());
        map.put("cp_email", createCaseData.getEmail());
        map.put("cp_address", createCaseData.getAddress());
        map.put("cp_state", createCaseData.getState());
        map.put("cp_city", createCaseData.getCity());
        map.put("vehicle_state", createCaseData.getVehicle_state());
        map.put("vehicle_city", createCaseData.getVehicle_city());

        map.put("cp_lat", "" + LocationUpdates.lat);
        map.put("cp_lon", "" + LocationUpdates.lng);

        // Strips the free-text marker, e.g. "Other|Yard 4" is sent as "Yard 4".
        map.put("vehicle_location", createCaseData.getVehicle_location().replace("Other|", ""));
        map.put("reg_no", createCaseData.getReg_num());
        map.put("product_type_id", createCaseData.getProduct_id());
        map.put("product_sub_type_id", createCaseData.getProduct_sub_type_id());
        map.put("asset_make", createCaseData.getMake_id());
        map.put("asset_model", createCaseData.getModel_id());
        map.put("asset_variant", createCaseData.getVariant_id());
        map.put("template_id", createCaseData.getTemplate_id());

        map.put("actual_client_id", createCaseData.getActual_client_id());
        map.put("actual_client_name", createCaseData.getActual_client_name());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("submit_initiated_at", createCaseData.getC_date());
        map.put("fee_payment_mode", createCaseData.getFee_payment_mode());
        map.put("chk_version", "y");
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("chassis_no", createCaseData.getChassis_no());
        map.put("mfg_year", createCaseData.getMfg_year());
        map.put("case_id", createCaseData.getCase_id());
        map.put("client_ofe_user_id", createCaseData.getClient_ofe_user_id());
        map.put("client_ofe_mobile", createCaseData.getClient_ofe_mobile());
        map.put("search_mobile", createCaseData.getSearch_mobile());
        map.put("proposer_name", createCaseData.getProposer_name());
        map.put("c_lan_no", createCaseData.getAdd_ref_number());

        map.put("action", getResources().getString(R.string.addcasedetails));

        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1", "");

        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {

                try {
                    JSONObject jsonObject = new JSONObject(res);

                    // Status 1 means the case was created. 90 forces a logout. 15 shows the update
                    // popup from stored preferences, not from this response. 3 with a "data"
                    // object, when the Mnova flag is set, lists validation errors. Anything else
                    // goes to the generic error handler.
                    int status = jsonObject.getInt("status");
                    int status_code = status;

                    if (status_code == 1) {

                        try {

                            JSONObject data = jsonObject.getJSONObject("data");

                            case_id = data.getString("case_id");
                            // case_auto_id must be an integer in the response; it is stored as a
                            // string, e.g. 4521 becomes "4521".
                            offline_id = "" + data.getInt("case_auto_id");
                            // secondary_case_id is optional; when it is absent, the case keeps its
                            // current value.
                            if (data.has("secondary_case_id"))
                                createCaseData.setSecondary_case_id(data.getString("secondary_case_id"));

                            createCaseData.setCase_id(case_id);
                            createCaseData.setOffline_id(offline_id);
                            createCaseData.setScreen_1_flag(false);

                            createCase(createCaseData, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status_code == 90) {
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else if (status_code == 15) {
                        updatePopup(Pref.getIn().getIsCritical(), Pref.getIn().getPopup_header(), Pref.getIn().getPopup_description());
                    } else {
                        if (Pref.getIn().isIsMnova() && status_code == 3 && jsonObject.has("data")) {
                            Validation validation = new Validation();
                            try {

                                String validationError = "";
                                JSONObject validationErrors = jsonObject.getJSONObject("validationErrors");
                                JSONArray array = validationErrors.getJSONArray("validationerror");
                                for (int cIndex = 0; cIndex < array.length(); cIndex++) {
                                    // Each description gets a leading newline, so two errors "A"
                                    // and "B" give "\nA\nB".
                                    validationError += "\n" + array.getJSONObject(cIndex).getString("description");
                                }
                                // Choosing Continue in this sheet builds and stores the local case
                                // from the response's "data" object.
                                alertMessageDialogMnova("Alert", validationError, jsonObject.getJSONObject("data"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, jsonObject);

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The progress dialog is closed even when parsing fails or the status is not
                    // 1.
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String res) {

                dismissDialogSubmit();

                Validation validation = new Validation();

                if (Pref.getIn().isIsMnova())
                    validation.showErrorAlert(getString(R.string.add_case_mnova), res, NewCaseStep1Activity.this, null, null);
                else
                    validation.showErrorAlert(getString(R.string.add_case), res, NewCaseStep1Activity.this, null, null);
            }
        });
    }

    /**
     * Bottom sheet shown when the server rejects the case with validation errors. Continue creates
     * the case from the returned data; Cancel and back only close it.
     */
    public void alertMessageDialogMnova(String title, final String message, JSONObject jsonObject) {
        // The locale is applied before the layout is inflated, so its strings use the chosen
        // language.
        LocaleManager.setLocale(NewCaseStep1Activity.this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(NewCaseStep1Activity.this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);

        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        // The close icon is hidden, so only Cancel, Continue or the back key dismiss the sheet.
        ll_close.setVisibility(View.GONE);

        TextView tv_title = alert_dialog.findViewById(R.id.alert_title);
        TextView tv_description = alert_dialog.findViewById(R.id.txt_alert_description);
        TextView tv_submit_btn = alert_dialog.findViewById(R.id.txt_ok);

        TextView tv_cancel_btn = alert_dialog.findViewById(R.id.txt_cancel);
        tv_cancel_btn.setVisibility(View.VISIBLE);

        tv_title.setText(title);
        tv_description.setText(message);

        SpannableString spannableString = new SpannableString(message);

        // Turns web addresses in the message into links. LinkMovementMethod is what makes them
        // respond to taps.
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);

        tv_description.setText(spannableString);
        tv_description.setMovementMethod(LinkMovementMethod.getInstance());

        tv_cancel_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });

        tv_submit_btn.setText(getString(R.string.dialog_continue));
        tv_submit_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();

                createCase(jsonObject);
            }
        });

        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back is consumed here, so it closes the sheet without further handling; other
                // keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                } else
                    return false;
            }
        });

        if (!isFinishing()) {
            alert_dialog.show();
        }
    }


    /**
     * @param createCaseData CHECKS THE REGISTRATION NUMBER FOR DUPLICATES, THEN CREATES THE CASE
     */

    public void regCheck(final CreateCase createCaseData) {

        // The request carries employee id, registration number, contact mobile and the case-check
        // action.
        HashMap<String, String> lvhmMap = new HashMap<String, String>();
        if(Pref.getIn().isIsMnova()){
            showProgressDialogSubmit(getString(R.string.screen1_creating_case_mnova));
        }
        else{
        showProgressDialogSubmit(getString(R.string.screen1_creating_case));}
        lvhmMap.put("employee_id", Pref.getIn().getEmp_id());
        lvhmMap.put("reg_no", createCaseData.getReg_num());
        lvhmMap.put("cp_mobile", createCaseData.getCp_mobile());
        lvhmMap.put("action", getResources().getString(R.string.case_check));

        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|CaseCheck api call", "");
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, lvhmMap, false, new APIResponse() {
            @Override
            public void onSuccess(String jsonRes) {

                // The button is enabled on every reply, success or failure, so the user can submit
                // again.
                button.setEnabled(true);
                try {
                    JSONObject obj = new JSONObject(jsonRes);
                    final int status = obj.getInt("status");
                    // Status 1 calls addCaseApi without dismissing the loader, so the same
                    // progress dialog stays up through case creation.
                    if (status == 1) {

                        try {
                            addCaseApi(createCaseData);
                        } catch (Exception i) {
                            i.printStackTrace();
                        }
                    } else if (status == 90) {
                        dismissDialogSubmit();
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this, obj.getString("popup_header"), obj.getString("popup_description"));
                    } else if (status == 20) {
                        dismissDialogSubmit();
                        try {
                            String string = obj.getString("details");
                            Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Duplicate Registration Check Popup", "");
                            regnoPop(createCaseData, string);
                        } catch (Exception c) {
                            c.printStackTrace();
                        }

                    } else {
                        dismissDialogSubmit();

                        Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, obj);
                    }
                } catch (Exception e) {
                    dismissDialogSubmit();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String jsonRes) {
                button.setEnabled(true);
                dismissDialogSubmit();
                Validation lvVadalidation = new Validation();
                if(Pref.getIn().isIsMnova()){
                lvVadalidation.showErrorAlert(getString(R.string.add_case_mnova), jsonRes, NewCaseStep1Activity.this, null, null);

                }
                else{
                lvVadalidation.showErrorAlert(getString(R.string.add_case), jsonRes, NewCaseStep1Activity.this, null, null);}

            }
        });
    }

    /**
     * @param createCase CREATING CUSTOME DIALOG FOR DUPLIACTE REGISTRATION NUMBER
     * @param desc       CHECK DUPLICATE RESPONSE MESSAGE
     */
    public void regnoPop(final CreateCase createCase, String desc) {
        // The locale is applied before the dialog is built so its strings use the app language.
        LocaleManager.setLocale(NewCaseStep1Activity.this);
        final BottomSheetDialog dialog = new BottomSheetDialog(NewCaseStep1Activity.this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setContentView(R.layout.popup_add_case);
        // The popup cannot be dragged or cancelled, so only OK or Cancel closes it.
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.setCancelable(false);
        TextView alert_title = (TextView) dialog.findViewById(R.id.alert_title);
        TextView alert_text = (TextView) dialog.findViewById(R.id.alert_text);
        TextView btn_cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);
        if(Pref.getIn().isIsMnova()){
            alert_title.setText(getString(R.string.add_case_mnova));

        }
        else{
        alert_title.setText(getString(R.string.add_case));}
        if(Pref.getIn().isIsMnova()){
            // The server text is joined to the resource string with no separator, so any spacing
            // must come from one of the two strings.
            alert_text.setText(desc + getString(R.string.screen1_click_ok_for_regno_mnova));
        }
        else{
        alert_text.setText(desc + getString(R.string.screen1_click_ok_for_regno));}
        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Duplicate Registration Check Popup|Continue button Click", "");
                dialog.dismiss();
                // The loader was dismissed before this popup opened, so it is shown again.
                // Continuing skips the duplicate check and creates the case directly.
                if(Pref.getIn().isIsMnova()){
                    showProgressDialogSubmit(getString(R.string.screen1_creating_case_mnova));
                }
                else{
                showProgressDialogSubmit(getString(R.string.screen1_creating_case));}
                addCaseApi(createCase); // api calling
            }
        });
        btn_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Duplicate Registration Check Popup|Cancel button Click", "");
                // Cancel only closes the popup. No case is created and the loader is already gone.
                dialog.dismiss();
            }
        });
        dialog.show();

    }


    /**
     * @param createCase SHOWS THE CASE CREATED / UPDATED DIALOG,
     *                   ON CONTINUE MOVES ON TO THE NEXT STEP
     */
    public void alertMessageDialog(final CreateCase createCase, final int from_where) {
        Bt_Dialog alert_dialog = new Bt_Dialog(NewCaseStep1Activity.this);
        if(Pref.getIn().isIsMnova()){
            // createCaseFrom being null selects the "created" wording; otherwise the "updated"
            // wording is used.
            if (createCaseFrom == null) {
                // A non-empty secondary case id is shown in place of the case id.
                // getSecondary_case_id must not return null here, or equalsIgnoreCase throws.
                if (createCase.getSecondary_case_id().equalsIgnoreCase("")) {
                    alert_dialog.setdata(false, getString(R.string.case_id_mnova) + createCase.getCase_id(), getString(R.string.screen1_case_created_successfully), "", getResources().getString(R.string.ok));
                } else {
                    alert_dialog.setdata(false, getString(R.string.case_id_mnova) + createCase.getSecondary_case_id(), getString(R.string.screen1_case_created_successfully), "", getResources().getString(R.string.ok));
                }
            } else {
                if (createCase.getSecondary_case_id().equalsIgnoreCase("")) {
                    alert_dialog.setdata(false, getString(R.string.case_id_mnova) + createCase.getCase_id(), getString(R.string.screen1_case_updated_successfully), "", getResources().getString(R.string.ok));
                } else {
                    alert_dialog.setdata(false, getString(R.string.case_id_mnova) + createCase.getSecondary_case_id(), getString(R.string.screen1_case_updated_successfully), "", getResources().getString(R.string.ok));
                }
            }
        }
        else{
        if (createCaseFrom == null)
            if (createCase.getSecondary_case_id().equalsIgnoreCase(""))
                alert_dialog.setdata(false, getString(R.string.case_id) + createCase.getCase_id(), getString(R.string.screen1_case_created_successfully), "", getResources().getString(R.string.ok));
            else
                alert_dialog.setdata(false, getString(R.string.case_id) + createCase.getSecondary_case_id(), getString(R.string.screen1_case_created_successfully), "", getResources().getString(R.string.ok));
        else if (createCase.getSecondary_case_id().equalsIgnoreCase(""))
            alert_dialog.setdata(false, getString(R.string.case_id) + createCase.getCase_id(), getString(R.string.screen1_case_updated_successfully), "", getResources().getString(R.string.ok));
        else
            alert_dialog.setdata(false, getString(R.string.case_id) + createCase.getSecondary_case_id(), getString(R.string.screen1_case_updated_successfully), "", getResources().getString(R.string.ok));
    }
        if (alert_dialog.iv_alert != null) {
            alert_dialog.iv_alert.setVisibility(View.VISIBLE);
            // LayoutParams sizes are raw pixels, so the icon is 65x65 px whatever the screen
            // density.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(65, 65);
            alert_dialog.iv_alert.setLayoutParams(params);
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
            // setTextSize with one argument uses scaled pixels (sp), so this is 26 sp.
            alert_dialog.tv_desc.setTextSize(26);
            alert_dialog.tv_desc.setTypeface(alert_dialog.tv_desc.getTypeface(), Typeface.BOLD);

        }
        // btn_close and btn_ok are used without the null checks applied to the other views, so
        // Bt_Dialog must always provide them.
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Case Created popup|Cancel button click", createCase.getCase_id());
                alert_dialog.dismiss();

            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Case Created popup|Continue button click", createCase.getCase_id());
                if (createCaseFrom == null) {

                    // New cases go through vahanApi only when vahan_cal is "y", case-insensitive.
                    // Any other value goes straight to the submit redirect.
                    if (vahan_cal != null && vahan_cal.equalsIgnoreCase("y")) {

                        vahanApi(createCase, from_where);
                    } else {
                        vahanSubmitRedirect(createCase, from_where);
                    }
                } else {
                    Intent intent = new Intent(NewCaseStep1Activity.this, NewCaseStep2Activity.class);
                    // This branch runs only when createCaseFrom is not null, so this test always
                    // passes here: the intent always gets express true and assigned_flag "1".
                    if (createCaseFrom != null) {
                        intent.putExtra("express", true);
                        intent.putExtra("assigned_flag", "1");
                    } else {
                        intent.putExtra("assigned_flag", "0");
                    }
                    intent.putExtra("selfinspection", selectedServiceID);
                    intent.putExtra("carType", selectedProductID);
                    intent.putExtra("template_id", createCase.getTemplate_id());
                    intent.putExtra("template_data", createCase.getTemplate_data());
                    intent.putExtra("case_id", createCase.getCase_id());
                    intent.putExtra("rowid", createCase.getRowid());
                    intent.putExtra("field_values", "");
                    // from_where is sent as a string, so 3 becomes "3".
                    intent.putExtra("from", from_where + "");
                    startActivity(intent);
                    finish();
                }
                alert_dialog.dismiss();
            }
        });
        // Showing a dialog on a finishing activity can throw a window token error, so it is
        // skipped then.
        if (!NewCaseStep1Activity.this.isFinishing()) {
            alert_dialog.show();
        }
    }

    /*--------display the contact list with search in a bottom sheet ---*/
    private void showRecipients(final ArrayList<ContactsPojo> contacts) {
        LocaleManager.setLocale(NewCaseStep1Activity.this);
        // recepnt_dialog is replaced on every call, so the field holds only the most recent sheet.
        recepnt_dialog = new BottomSheetDialog(NewCaseStep1Activity.this, R.style.CloseBottomSheetDialogTheme);
        recepnt_dialog.setDismissWithAnimation(true);
        recepnt_dialog.getBehavior().setDraggable(false);
        recepnt_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        final View view = getLayoutInflater().inflate(R.layout.dialog_contact_list, null);
        recepnt_dialog.setContentView(view);
        RecyclerView recyclerView = view.findViewById(R.id.list_contacts);
        final EditText et_provide_reason = view.findViewById(R.id.et_contact_search);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(NewCaseStep1Activity.this);
        final ContactsAdapter adapter = new ContactsAdapter(contacts);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);


        // ll_close is looked up through the dialog, which works only after setContentView has
        // attached the view.
        LinearLayout ll_close = (LinearLayout) recepnt_dialog.findViewById(R.id.ll_close);

        ll_close.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                recepnt_dialog.dismiss();
            }
        });

        et_provide_reason.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The query is lowercased with the device locale before filtering. The adapter
                // must compare against text lowered the same way.
                String text = s.toString().toLowerCase(Locale.getDefault());
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        recepnt_dialog.show();
    }

    /**
     * OPEN PROGRESS DIALOG WITH MESSAGE
     */

    void showProgressDialogSubmit(String message) {
        Utility.showProgressDialog_Loader(this, message, "");
    }

    /*--------Dismiss Dialog---*/
    void dismissDialogSubmit() {
        Utility.dismissDialog_Loader(this);

    }

    /**
     * HANDLING BACK BUTTON PREESED, REDIRECT TO HOME SCREEN UNLESS OPENED FROM XPRESS
     */

    @Override
    public void onBackPressed() {
        // Opened from "xpress", back just finishes and returns to the previous screen. From
        // anywhere else it restarts Home. fromscreen starts as "" and so is never null here.
        if(!fromscreen.equalsIgnoreCase("xpress")) {
            Intent intent = new Intent(NewCaseStep1Activity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // setFlags replaces the flags set on the line above, so the intent carries only
            // NEW_TASK and CLEAR_TASK, which empties the task before Home opens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        // The transition must be set before finish so the slide animation applies to this exit.
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }

    /**
     * READS THE REQUEST FLAGS OF THE SELECTED SERVICE, THEN EITHER OPENS STEP 2 OR THE REQUEST DIALOG
     */
    void fetchReguestDialog(final CreateCase createCase, final int from) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getRequestFlags(selectedServiceID, new GetBusinessType() {
            @Override
            public void onSuccess(List<BusinessType> businessTypes) throws JSONException {
                // Flags are read only when exactly one business type matches. Zero or several rows
                // fall through to opening Step 2 directly.
                if (businessTypes.size() == 1) {
                    // getString throws JSONException if any of the four keys is missing. onSuccess
                    // declares that exception, so it leaves this method without opening Step 2.
                    JSONObject request_flag = new JSONObject(businessTypes.get(0).getRequest_flag());
                    request_meltevel = request_flag.getString("request_meltevel");
                    request_customer = request_flag.getString("request_customer");
                    request_internal = request_flag.getString("request_internal");
                    request_self = request_flag.getString("request_self");
                    // A service with all four request flags at "n" is given a default. Services
                    // "2" and "12" become self-only, and every other service becomes meltevel.
                    if(request_meltevel.equalsIgnoreCase("n") && request_customer.equalsIgnoreCase("n") &&
                            request_internal.equalsIgnoreCase("n") && request_self.equalsIgnoreCase("n")){
                        // Service IDs are compared exactly, so "2" and "12" must match the stored
                        // strings character for character.
                        if (selectedServiceID.equals("2") || selectedServiceID.equals("12")){
                            request_self = "y";}
                        else{
                            request_meltevel ="y";
                        }
                    }
                    // Only the pure self-only combination opens Step 2 directly. Any other mix,
                    // including the meltevel default set above, goes through the request dialog.
                    if (request_meltevel.equalsIgnoreCase("n") && request_customer.equalsIgnoreCase("n") &&
                            request_internal.equalsIgnoreCase("n") && request_self.equalsIgnoreCase("y")){
                        Intent intent = new Intent(NewCaseStep1Activity.this, NewCaseStep2Activity.class);
                        if (createCaseFrom != null) {
                            intent.putExtra("express", true);
                            intent.putExtra("assigned_flag", "1");
                        } else {
                            intent.putExtra("assigned_flag", "0");
                        }
                        intent.putExtra("selfinspection", selectedServiceID);
                        intent.putExtra("carType", selectedProductID);
                        intent.putExtra("template_id", createCase.getTemplate_id());
                        intent.putExtra("template_data", createCase.getTemplate_data());
                        intent.putExtra("case_id", createCase.getCase_id());
                        intent.putExtra("rowid", createCase.getRowid());
                        intent.putExtra("field_values", "");
                        intent.putExtra("from", from + "");
                        startActivity(intent);
                        finish();
                    }
                    else{
                        requestDialog(request_meltevel, request_customer, request_internal, request_self, createCase, from);
                    }
                }
                else{
                    Intent intent = new Intent(NewCaseStep1Activity.this, NewCaseStep2Activity.class);
                    if (createCaseFrom != null) {
                        intent.putExtra("express", true);
                        intent.putExtra("assigned_flag", "1");
                    } else {
                        intent.putExtra("assigned_flag", "0");
                    }
                    intent.putExtra("selfinspection", selectedServiceID);
                    intent.putExtra("carType", selectedProductID);
                    intent.putExtra("template_id", createCase.getTemplate_id());
                    intent.putExtra("template_data", createCase.getTemplate_data());
                    intent.putExtra("case_id", createCase.getCase_id());
                    intent.putExtra("rowid", createCase.getRowid());
                    intent.putExtra("field_values", "");
                    intent.putExtra("from", from + "");
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(String jsonRes) {
                // If the flags cannot be read, the flow still opens Step 2, the same as when no
                // single row matches.
                Intent intent = new Intent(NewCaseStep1Activity.this, NewCaseStep2Activity.class);
                if (createCaseFrom != null) {
                    intent.putExtra("express", true);
                    intent.putExtra("assigned_flag", "1");
                } else {
                    intent.putExtra("assigned_flag", "0");
                }

                intent.putExtra("selfinspection", selectedServiceID);
                intent.putExtra("carType", selectedProductID);
                intent.putExtra("template_id", createCase.getTemplate_id());
                intent.putExtra("template_data", createCase.getTemplate_data());
                intent.putExtra("case_id", createCase.getCase_id());
                intent.putExtra("rowid", createCase.getRowid());
                intent.putExtra("field_values", "");
                intent.putExtra("from", from + "");
                startActivity(intent);
                finish();
                }
        });
    }

    /**
     * Each request_* argument hides its option when it equals "n" in any case; any other value
     * shows it. A null argument throws. Request codes sent: internal leads to "1" via
     * internalDialog, Meltevel "2", customer "3", self "9".
     */
    public void requestDialog(String request_meltevel, String request_customer, String request_internal, String request_self, CreateCase createCase, int flag) {
        LocaleManager.setLocale(this);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setContentView(R.layout.popup_assigncase);
        // The sheet opens fully expanded, cannot be dragged or cancelled, so the user must pick an
        // option.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().setDraggable(false);
        dialog.setCancelable(false);
        TextView customer = dialog.findViewById(R.id.txtassigncus);
        TextView meltevel = dialog.findViewById(R.id.txtassignadroit);
        TextView internal = dialog.findViewById(R.id.txtInternal);
        TextView self = dialog.findViewById(R.id.txtSelf);

        if (request_self.equalsIgnoreCase("n")) {
            self.setVisibility(View.GONE);
            self.setVisibility(View.GONE);
        }
        if (request_meltevel.equalsIgnoreCase("n")) {
            meltevel.setVisibility(View.GONE);
        }
        if (request_internal.equalsIgnoreCase("n")) {
            internal.setVisibility(View.GONE);
        }
        if (request_customer.equalsIgnoreCase("n")) {
            customer.setVisibility(View.GONE);
        }
        internal.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Pref.getIn().setUpdateFlagReady(true);
                internalDialog(createCase, flag);
                dialog.dismiss();
            }
        });
        meltevel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Pref.getIn().setUpdateFlagReady(true);
                requestCases("2", "", "", createCase, flag);
                dialog.dismiss();
            }
        });
        customer.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Pref.getIn().setUpdateFlagReady(true);
                requestCases("3", "", "", createCase, flag);
                dialog.dismiss();
            }
        });
        self.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Unlike the other options, self does not set the update-ready flag.
                requestCases("9", "", "", createCase, flag);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Internal assignment needs both a branch and a user. Users are loaded only after a branch is
     * picked, and the request button checks both.
     */
    public void internalDialog(CreateCase createCase, int flag) {
        LocaleManager.setLocale(this);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setContentView(R.layout.popup_internal);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().setDraggable(false);
        dialog.setCancelable(false);

        MaterialSpinner select_branch = dialog.findViewById(R.id.select_branch);
        MaterialSpinner select_user = dialog.findViewById(R.id.select_user);
        TextView request = dialog.findViewById(R.id.btn_request);
        TextView va_user = dialog.findViewById(R.id.va_user);
        TextView val_branch = dialog.findViewById(R.id.val_branch);


        // from = 0 loads branches for the company and region; no branch id is needed yet.
        fetchBraches(0, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), "", select_branch);

        select_branch.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner parentView, View selectedItemView, int position, long id) {
                select_branch.getSelectedItem().toString();
                // Position 0 is the placeholder added by fetchBraches, so list index and spinner
                // position match.
                if (position > 0) {
                    val_branch.setVisibility(View.GONE);
                    branch_id = branchList.get(position).getId();
                    fetchBraches(1, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), branch_id, select_user);
                } else {
                    // Resets the user spinner to its placeholder alone, so users of a previously
                    // chosen branch cannot stay selectable.
                    branch_id = "";
                    exe_id = "";
                    userList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setId("");
                    generalPojo.setName(getString(R.string.screen1_select_user));
                    userList.add(generalPojo);
                    select_user.setEmpty("");
                    userAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, userList, R.layout.text_spiner, R.layout.spiner_view);
                    select_user.setAdapter(userAdapter);
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner parentView) {

            }
        });


        select_user.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {
                if (i > 0) {
                    va_user.setVisibility(View.GONE);
                    exe_id = userList.get(i).getId();
                } else {
                    exe_id = "";
                }
            }

            @Override
            public void onNothingSelected(@NotNull MaterialSpinner parent) {

            }
        });

        request.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Branch is checked before user, so only one validation message appears per tap. A
                // selection of 0 or less means the placeholder or nothing.
                if (select_branch.getSelection() <= 0) {
                    val_branch.setVisibility(View.VISIBLE);
                } else if (select_user.getSelection() <= 0) {
                    va_user.setVisibility(View.VISIBLE);
                } else {
                    val_branch.setVisibility(View.GONE);
                    va_user.setVisibility(View.GONE);
                    requestCases("1", branch_id, exe_id, createCase, flag);
                    dialog.dismiss();
                }


            }
        });
        dialog.show();
    }

    /**
     * from = 0 fills branchList, from = 1 fills userList for branch bo_id; other values change
     * nothing. On failure the spinner keeps its old items.
     */
    void fetchBraches(int from, String c_id, String ro_id, String bo_id, MaterialSpinner spinner) {
        LocalDB.getInstance(NewCaseStep1Activity.this).getBranches(from, c_id, ro_id, bo_id, new GetBranches() {
            @Override
            public void onSuccess(List<BranchUsers> data) {
                if (from == 0) {
                    branchList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setId("");
                    generalPojo.setName(getString(R.string.screen1_select_branch));
                    branchList.add(generalPojo);
                    // The placeholder goes in first so spinner positions line up with list
                    // indexes. For example, position 1 is data item 0.
                    branchList.addAll(getCRBMData(data, 2));
                    spinner.setEmpty("");
                    brachAdatper = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, branchList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner.setAdapter(brachAdatper);
                } else if (from == 1) {
                    userList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setId("");
                    generalPojo.setName(getString(R.string.screen1_select_user));
                    userList.add(generalPojo);
                    userList.addAll(getCRBMData(data, 4));
                    spinner.setEmpty("");
                    userAdapter = new MaterialSpinnerCustomAdapter(NewCaseStep1Activity.this, userList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner.setAdapter(userAdapter);
                }
            }

            @Override
            public void onFailure(String res) {

            }
        });
    }

    /**
     * from is the request code ("1", "2", "3" or "9"). branch_id and exe_id are empty except for
     * internal requests. Status 1 updates the local case, 90 forces a logout, and any other status
     * goes to the generic error handler. Malformed JSON is only printed.
     */
    public void requestCases(final String from, String branch_id, String exe_id, CreateCase createCase, int flag) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("case_id", case_id);
        hashMap.put("clients_request", from);
        hashMap.put("branch_id", branch_id);
        hashMap.put("request_to", exe_id);
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.clients_request));
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, hashMap, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            // A failure while updating the status is printed and swallowed, so the
                            // server request still counts as sent.
                            updateCaseStatus(from, createCase, flag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                // Mnova users see a different dialog title; the message is the same.
                if (Pref.getIn().isIsMnova()) {
                    validation.showErrorAlert(getString(R.string.add_case_mnova), res, NewCaseStep1Activity.this, null, null);
                } else {
                    validation.showErrorAlert(getString(R.string.add_case), res, NewCaseStep1Activity.this, null, null);
                }
            }
        });
    }

    /**
     * Maps request codes to local status: "1" to "11", "2" to "12", "3" to "13". "9" leaves the
     * status unchanged and only decides routing in onComplete. Codes are compared ignoring case.
     */
    public void updateCaseStatus(final String req_cases, CreateCase createCase, int flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (req_cases.equalsIgnoreCase("1")) {
                    LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().updateStatus("11", (int) rowid, Pref.getIn().getEmp_id());
                } else if (req_cases.equalsIgnoreCase("2")) {
                    LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().updateStatus("12", (int) rowid, Pref.getIn().getEmp_id());
                } else if (req_cases.equalsIgnoreCase("3")) {
                    LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().updateStatus("13", (int) rowid, Pref.getIn().getEmp_id());
                }

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Self-inspection continues to step 2 with the same extras that
                // vahanSubmitRedirect uses for non-admin users.
                if (req_cases.equalsIgnoreCase("9")) {
                    Intent nextIntent = new Intent(NewCaseStep1Activity.this, NewCaseStep2Activity.class);
                    if (createCaseFrom != null) {
                        nextIntent.putExtra("express", true);
                        nextIntent.putExtra("assigned_flag", "1");
                    } else {
                        nextIntent.putExtra("assigned_flag", "0");
                    }
                    nextIntent.putExtra("selfinspection", selectedServiceID);
                    nextIntent.putExtra("carType", selectedProductID);
                    nextIntent.putExtra("template_id", createCase.getTemplate_id());
                    nextIntent.putExtra("template_data", createCase.getTemplate_data());
                    nextIntent.putExtra("case_id", createCase.getCase_id());
                    nextIntent.putExtra("rowid", createCase.getRowid());
                    nextIntent.putExtra("field_values", "");
                    nextIntent.putExtra("from", flag + "");
                    startActivity(nextIntent);
                    finish();

                } else {
                    if (Pref.getIn().isIsMnova()) {
                        // For Mnova the assigned case is removed from the local database and the
                        // user is logged out instead of returning home.
                        LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().deleteCaseByCaseId(createCase.getCase_id(), Pref.getIn().getEmp_id());
                        logoutUser(NewCaseStep1Activity.this);
                    } else {
                        Intent i = new Intent(NewCaseStep1Activity.this, HomeActivity.class);
                        // Together these flags start Home in a fresh task, so back does not return
                        // to the case screens.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }

                }

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.myservice_not_uploaded_offline), Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * The button is re-enabled and the redirect happens whether the call succeeds or fails.
     * Vehicle data is stored on the case only when status is 1.
     */
    public void vahanApi(final CreateCase createCaseData, int flag) {
        HashMap<String, String> hashMap = new HashMap<>();
        showProgressDialogSubmit(getString(R.string.fetching_vahan_details));
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("reg_no", createCaseData.getReg_num());
        hashMap.put("cp_mobile", createCaseData.getCp_mobile());
        hashMap.put("case_id", createCaseData.getCase_id());
        hashMap.put("action", getResources().getString(R.string.vahan_api_request));
        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|vahan api call", "");
        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                button.setEnabled(true);
                try {
                    new StringBuilder().append("onSuccess: VAHAN_DATA=").append(res);
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        String vahanData = jsonObject.getString("data");
                        LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().updateCase(createCaseData.getCase_id(), vahanData, Pref.getIn().getEmp_id());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogSubmit();
                    vahanSubmitRedirect(createCaseData, flag);
                }
            }

            @Override
            public void onFailure(String res) {
                button.setEnabled(true);
                dismissDialogSubmit();
                vahanSubmitRedirect(createCaseData, flag);
            }
        });
    }

    public void vahanSubmitRedirect(CreateCase createCase, int flag) {
        // User type "1" chooses who handles the case; all other users go straight to step 2.
        if (Pref.getIn().getUserType().equalsIgnoreCase("1")) {
            if (Pref.getIn().isIsMnova()) {
                // Argument order is meltevel, customer, internal, self, so Mnova offers only Meltevel
                // and self.
                requestDialog("y", "n", "n", "y", createCase, flag);
            } else {
                fetchReguestDialog(createCase, flag);
            }
        } else {
            Intent nextIntent = new Intent(NewCaseStep1Activity.this, NewCaseStep2Activity.class);
            if (createCaseFrom != null) {
                nextIntent.putExtra("express", true);
                nextIntent.putExtra("assigned_flag", "1");
            } else {
                nextIntent.putExtra("assigned_flag", "0");
            }
            nextIntent.putExtra("selfinspection", selectedServiceID);
            nextIntent.putExtra("carType", selectedProductID);
            nextIntent.putExtra("template_id", createCase.getTemplate_id());
            nextIntent.putExtra("template_data", createCase.getTemplate_data());
            nextIntent.putExtra("case_id", createCase.getCase_id());
            nextIntent.putExtra("rowid", createCase.getRowid());
            nextIntent.putExtra("field_values", "");
            nextIntent.putExtra("from", flag + "");
            startActivity(nextIntent);
            finish();
        }
    }

    /**
     * Only from = 0 shows the loader; any other value does nothing.
     */
    void showProgressDialogInternal(String msg, int from) {
        if (from == 0) {
            try {
                Utility.showProgressDialog_Loader(NewCaseStep1Activity.this, msg, "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    void dismissDialogInternal() {
        try {
            // Skipped once the activity is finishing.
            if (!isFinishing()) {
                Utility.dismissDialog_Loader(NewCaseStep1Activity.this);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Looks up the local template by template id, client and product sub-type. If one is found,
     * its JSON is attached and the case is created; if none is found, get_templates is called
     * instead. Errors only show a toast.
     */
    public void getTemplate(final CreateCase createCase) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                templateData = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().getTemplate(createCase.getTemplate_id(), createCase.getClient_id(), createCase.getProduct_sub_type_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (templateData != null) {
                    template_data = templateData.getTemplate_json();
                    createCase.setTemplate_data(template_data);
                    createCase(createCase);
                } else {
                    get_templates(createCase);
                }
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(NewCaseStep1Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the template for the case, stores its language data and icons locally, then creates
     * the case. The counter and preview list are reset first so entries from an earlier call are
     * not downloaded again.
     */
    public void get_templates(final CreateCase case1) {
        previewUrlList = new ArrayList<>();
        fticons = 0;
        showProgressDialogInternal(getString(R.string.loading_template_data), 0);

        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.templates));
        map.put("template_id", case1.getTemplate_id());
        map.put("product_sub_type_id", case1.getProduct_sub_type_id());
        map.put("client_id", case1.getClient_id());

        // case_id and retake are sent only for a retake, that is when retake equals "1" in any
        // letter case.
        if (case1.getRetake().equalsIgnoreCase("1")) {
            map.put("case_id", case1.getCase_id());
            map.put("retake", case1.getRetake());
        }

        RetrofitClient.getInstance().apiCall(this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);

                    int status = jsonObject.getInt("status");

                    if (status == 1) {
                        try {
                            JSONArray templateJarr = jsonObject.getJSONArray("templates");
                            List<TemplateData> tData = new ArrayList<>();
                            for (int i = 0; i < templateJarr.length(); i++) {
                                templateData = new TemplateData();
                                String template_id = templateJarr.getJSONObject(i).getString("template_id");
                                String client_id = templateJarr.getJSONObject(i).getString("client_id");
                                String product_category_id = templateJarr.getJSONObject(i).getString("product_category_id");
                                String product_type_id = templateJarr.getJSONObject(i).getString("product_type_id");
                                String service_type_id = templateJarr.getJSONObject(i).getString("service_type_id");
                                String business_type_id = templateJarr.getJSONObject(i).getString("business_type_id");
                                String template_json = templateJarr.getJSONObject(i).getString("template_json");

                                templateData.setTemplate_id(template_id);
                                templateData.setClient_id(client_id);
                                templateData.setProduct_category_id(product_category_id);
                                templateData.setProduct_type_id(product_type_id);
                                templateData.setService_type_id(service_type_id);
                                templateData.setBusiness_type_id(business_type_id);
                                templateData.setTemplate_json(template_json);

                                tData.add(templateData);
                                // With several templates in the response, templateData and
                                // template_data end up holding the last one.
                                template_data = template_json;
                            }
                            // With an empty templates array nothing further happens: no icons are
                            // fetched and no case is created; the finally block only closes the
                            // loading dialog.
                            if (tData.size() > 0) {
                                try {
                                    JSONArray jsonArray = jsonObject.getJSONArray("featureicons");

                                    ArrayList<FeatureIcon> LoadData = new ArrayList<>();
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        Gson gson = new Gson();
                                        FeatureIcon jsonObjectFeatureIcon = gson
                                                .fromJson(jsonArray.get(j).toString(), FeatureIcon.class);

                                        LoadData.add(jsonObjectFeatureIcon);
                                    }

                                    // The loading dialog is closed here because the icon downloads
                                    // show their own progress dialog.
                                    dismissDialogInternal();


                                    ArrayList<MultiLanguage> languageData = new ArrayList<>();

                                    // Unlike overlay_images, both featureicons and language_data
                                    // must be present. A missing array throws and ends in the
                                    // alert below without creating the case.
                                    JSONArray mlJSONArray = jsonObject.getJSONArray("language_data");
                                    Type ml_type = new TypeToken<ArrayList<MultiLanguage>>() {
                                    }.getType();
                                    languageData = new Gson().fromJson(mlJSONArray.toString(), ml_type);

                                    if (languageData.size() > 0) {
                                        LocalDB.getInstance(NewCaseStep1Activity.this).insertAllMultiLanguage(languageData);
                                    }

                                    // overlay images
                                    if (jsonObject.has("overlay_images")) {
                                        // These entries fill previewUrlList, the list downloaded
                                        // after the feature icons.
                                        JSONArray overlay_img_Array = jsonObject.getJSONArray("overlay_images");

                                        for (int j = 0; j < overlay_img_Array.length(); j++) {
                                            Gson gson = new Gson();
                                            FeatureIcon jsonObjectFeatureIcon = gson
                                                    .fromJson(overlay_img_Array.get(j).toString(), FeatureIcon.class);

                                            previewUrlList.add(jsonObjectFeatureIcon);
                                        }
                                    }


                                    // overlay end

                                    if (LoadData.size() > 0) {
                                        // Preview icons go first only when there are no feature
                                        // icons. With neither, the case is created right away.
                                        featureIconsArrayList=new ArrayList<>();
                                        fticons = 0;
                                        featureIconSync(case1, LoadData, 1);
                                    } else if (previewUrlList != null && previewUrlList.size() > 0) {
                                        featureIconsArrayList=new ArrayList<>();
                                        fticons = 0;
                                        featureIconSync(case1, previewUrlList, 2);
                                    } else {
                                        createCase(case1);
                                    }
                                } catch (Exception ex) {
                                    try {
                                        ex.printStackTrace();
                                        new Validation().alertMessageDialog(NewCaseStep1Activity.this, "Login",
                                                ex.getMessage());
                                    } catch (Exception alertEx) {
                                        alertEx.printStackTrace();
                                    }
                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Runs on every status-1 path, also after icon downloads have started.
                            // It closes only the loading dialog, not the icon progress dialog.
                            dismissDialogInternal();
                        }
                    } else if (status == 90) {
                        // Status 90 forces a logout with the header and description sent by the
                        // server.
                        dismissDialogInternal();
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this,
                                jsonObject.getString("popup_header"),
                                jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, jsonObject);
                        dismissDialogInternal();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                    dismissDialogInternal();
                }
            }

            @Override

            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.showErrorAlert("Alert!", res,
                        NewCaseStep1Activity.this, null, null);

                dismissDialogInternal();
            }

        });

    }

    void showFeatureIconDialog(String msg, int max, int progress) {
        try {
            if (progressDialogFeatureIcon == null) {
                progressDialogFeatureIcon = new ProgressDialog_Custom(this, R.style.ProgressDialog);
                progressDialogFeatureIcon.setwidth();
                progressDialogFeatureIcon.setMessage(msg, "imagecnt");
                progressDialogFeatureIcon.setMax(max);
                progressDialogFeatureIcon.setProgress(0);
                progressDialogFeatureIcon.show();
            } else {
                progressDialogFeatureIcon.setProgress(progress);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void dismissFeatureIconDialog() {
        try {
            if (progressDialogFeatureIcon != null && progressDialogFeatureIcon.isShowing()) {
                progressDialogFeatureIcon.dismiss();
                // Clearing the reference makes the next showFeatureIconDialog call build a new
                // dialog, so the preview pass gets its own message and max.
                progressDialogFeatureIcon = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Downloads the icons one after another; after the feature icons (fro == 1) the preview icons follow
    void featureIconSync(final CreateCase case1, final ArrayList<FeatureIcon> image_path, final int fro) {

        // fticons counts downloads already started, so the item being fetched is
        // image_path.get(fticons - 1). The dialog is built only on the first call, with max set to
        // the list size. Later calls only move progress to the number finished so far. With 3
        // icons, the calls show progress 0, 1, 2 and fetch indexes 0, 1, 2.
        showFeatureIconDialog(fro == 1 ? "Syncing icons.." : "Syncing preview icons..", (image_path.size()), fticons);
        fticons++;


        RetrofitClient.getInstance().getImageFromUrl(this, image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] res) {
                // A response that arrives while the counter is 0 belongs to a sequence that
                // get_templates has reset, so it is dropped without storing anything.
                if (fticons == 0)
                    return;
                // Items before the last are buffered in featureIconsArrayList. The next download
                // starts only from this callback, so one request is in flight at a time.
                if (fticons < image_path.size()) {

                    FeatureIcons feat = new FeatureIcons();
                    feat.setImageurl(image_path.get(fticons - 1).getValue());
                    feat.setImage(res);
                    feat.setFromscreen("internal");
                    // Items from the first list are typed "overlay" and those from the second
                    // "preview", following the fro value the list was passed with.
                    feat.setType((fro == 1) ? "overlay" : "preview");
                    feat.setIcon_id("" + image_path.get(fticons - 1).getId());
                    featureIconsArrayList.add(feat);

                    featureIconSync(case1, image_path, fro);
                } else {
                    // Reached when the last item has finished. It is buffered, then everything
                    // collected so far goes to the local database in one insert.
                    if (fticons == image_path.size()) {
                        FeatureIcons overlay = new FeatureIcons();
                        overlay.setImageurl(image_path.get(fticons - 1).getValue());
                        overlay.setIcon_id("" + image_path.get(fticons - 1).getId());
                        overlay.setImage(res);
                        overlay.setType((fro == 1) ? "overlay" : "preview");
                        overlay.setFromscreen("internal");

                        featureIconsArrayList.add(overlay);
                    }


                    if (featureIconsArrayList.size() > 0) {
                        LocalDB.getInstance(NewCaseStep1Activity.this).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                    }

                    dismissFeatureIconDialog();

                    // After the first list, the preview list follows with the counter restarted at
                    // 0. createCase runs only once both lists are done, or when the preview list
                    // is empty.
                    if(fro==1){
                        if (previewUrlList.size() > 0) {
                            fticons = 0;
                            featureIconSync(case1,previewUrlList,2);
                        }else{
                            createCase(case1);
                        }
                    }else {
                        createCase(case1);
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                Toast.makeText(NewCaseStep1Activity.this, res, Toast.LENGTH_SHORT).show();
                // A failed image is not retried. The toast shows the error and the sequence moves
                // on to the next index. When the failed one was the last, the buffered icons are
                // still saved and the flow continues as on success.
                if (fticons != 0 && fticons < image_path.size()) {
                    featureIconSync(case1, image_path, fro);
                } else {
                    if (featureIconsArrayList.size() > 0) {
                        LocalDB.getInstance(NewCaseStep1Activity.this).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                    }


                    dismissFeatureIconDialog();

                    if(fro==1){
                        if (previewUrlList.size() > 0) {
                            fticons = 0;
                            featureIconSync(case1,previewUrlList,2);
                        }else{
                            createCase(case1);
                        }
                    }else {
                        createCase(case1);
                    }
                }
            }
        });
    }

    //######################################################

    public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> {

        /**
         * userList is the list passed in, not a copy, and is what the adapter shows. filter()
         * clears and refills it, so the caller's list changes too. contactsPojos is the full copy
         * that filtering starts from.
         */
        public List<ContactsPojo> userList;
        private List<ContactsPojo> contactsPojos = new ArrayList<>();

        public ContactsAdapter(List<ContactsPojo> userList) {
            this.userList = userList;
            contactsPojos.addAll(userList);
        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.contacts_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int pos) {
            holder.name.setText(userList.get(pos).getName());
            holder.mobile_num.setText(userList.get(pos).getMobile());

            holder.ll_contact_item.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Every "+91", dash and space is removed, e.g. "+91 98765-43210" becomes
                    // "9876543210".
                    NewCaseStep1Activity.this.mobileSearch.setText(userList.get(pos).getMobile().replace("+91", "").replace("-", "").replaceAll(" ", "").trim());
                    // The dialog is closed and dropped after one pick.
                    if (recepnt_dialog != null) {
                        recepnt_dialog.dismiss();
                        recepnt_dialog = null;
                    }
                }
            });

        }

        public void filter(String text) {

            try {
                // Matching is a case-insensitive substring test on name or mobile, and empty text
                // restores every contact. Entries with a null name or mobile are left out of
                // filtered results but kept when the text is empty.
                String charText = text.toLowerCase(Locale.getDefault());
                userList.clear();
                if (charText.length() == 0) {
                    userList.addAll(contactsPojos);
                } else {
                    for (ContactsPojo parentSubItem : contactsPojos) {
                        if (parentSubItem != null) {
                            if (parentSubItem.getMobile() != null && parentSubItem.getName() != null) {
                                if (parentSubItem.getName().toLowerCase(Locale.getDefault()).contains(charText) || parentSubItem.getMobile().toLowerCase(Locale.getDefault()).contains(charText)) {
                                    userList.add(parentSubItem);
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(ex);
            }

            // Runs even when filtering threw, so the rows shown always match what userList holds.
            notifyDataSetChanged();
        }


        @Override
        public int getItemCount() {
            return userList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView mobile_num;
            RelativeLayout ll_contact_item;

            public MyViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.name);
                mobile_num = view.findViewById(R.id.mobile_num);
                ll_contact_item = view.findViewById(R.id.ll_contact_item);
            }
        }
    }


    /**
     * Parses one page of the branch user hierarchy (HO → RO → BO → BM → BE) off the main thread,
     * then stores it and requests the next page or the freelancer users.
     */
    public class LoadUsers extends AsyncTask<Void, Void, Void> {

        int status = 0, count;
        boolean nextPage;
        String res, title = "", des = "";
        JSONObject object = null;
        boolean flag = false;

        String mobile_num;

        public LoadUsers(String res, String mobile_num) {
            this.res = res;
            this.mobile_num = mobile_num;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // If parsing fails before status is read, status stays 0 and onPostExecute sends it
            // down the generic API error path.
            try {
                object = new JSONObject(res);

                status = object.getInt("status");
                if (object.has("next_page")) {
                    // Only "y", in any case, means more pages follow. A missing key means this is
                    // the last page.
                    nextPage = object.getString("next_page").equalsIgnoreCase("y") ? true : false;
                } else {
                    nextPage = false;
                }
                // Status 90 carries the popup header and text for the forced logout alert.
                if (status == 90) {
                    title = object.getString("popup_header");
                    des = object.getString("popup_description");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (status == 1) {
                try {


                    JSONObject listObj = object.getJSONObject("list");
                    JSONArray branchArray = listObj.getJSONArray("HO");
                    count = branchArray.length();

                    // These fall back to "n" and 0 for each entry that doesn't carry the key
                    String ref_no_mandatory = "n";
                    int show_preview_image = 0;
                    int preview_image_timer = 0;

                    for (int i = 0; i < branchArray.length(); i++) {
                        String client_name = branchArray.getJSONObject(i).getString("name");
                        String client_id = branchArray.getJSONObject(i).getString("id");
                        String client_cat_id = branchArray.getJSONObject(i).getString("client_cat_id");
                        // direct_case and vahan_apiaccess_app default to "n" when absent. Keys
                        // read with plain getString are required: a missing one throws and fails
                        // the whole page.
                        String direct_case = branchArray.getJSONObject(i).has("direct_case") ? branchArray.getJSONObject(i).getString("direct_case") : "n";
                        ref_no_mandatory = "n";
                        show_preview_image = 0;
                        preview_image_timer = 0;
                        if (branchArray.getJSONObject(i).has("ref_no_mandatory")) {
                            ref_no_mandatory = branchArray.getJSONObject(i).getString("ref_no_mandatory");
                        }
                        if (branchArray.getJSONObject(i).has("show_preview_image")){
                            show_preview_image = branchArray.getJSONObject(i).getBoolean("show_preview_image") ? 1 : 0;
                        }
                        if (branchArray.getJSONObject(i).has("preview_image_timer")){
                            preview_image_timer = branchArray.getJSONObject(i).getInt("preview_image_timer");
                        }

                        // Only "1" marks an aggregator client. Then "AC" must be present, and each
                        // parsed client is tagged with this HO's client_id.
                        String is_aggregator_client = branchArray.getJSONObject(i).getString("is_aggregator_client");
                        String payment_modes = branchArray.getJSONObject(i).getString("payment_modes");
                        String location_list_applicable = branchArray.getJSONObject(i).getString("location_list_applicable");
                        String location_list = branchArray.getJSONObject(i).getString("location_list");
                        String express_flow_eligible = branchArray.getJSONObject(i).getString("express_flow_eligible");
                        String vahanAPiAccess = branchArray.getJSONObject(i).has("vahan_apiaccess_app") ? branchArray.getJSONObject(i).getString("vahan_apiaccess_app") : "n";

                        new StringBuilder().append("location:").append(location_list);

                        if (is_aggregator_client.equalsIgnoreCase("1")) {
                            JSONArray agrClientArray = branchArray.getJSONObject(i).getJSONArray("AC");

                            for (int b = 0; b < agrClientArray.length(); b++) {
                                AggregateClients parser = new Gson().fromJson(agrClientArray.getJSONObject(b).toString(), AggregateClients.class);
                                parser.setClient_id(client_id);
                                aggregatorClientArrayList.add(parser);
                            }
                        }


                        // The HO client's own business types are recorded for every entry, even
                        // when it has no RO.
                        businessType(client_id, branchArray.getJSONObject(i).getJSONArray("bussiness_type"));

                        JSONArray roArray = branchArray.getJSONObject(i).getJSONArray("RO");
                        if (roArray.length() > 0) {

                            for (int j = 0; j < roArray.length(); j++) {

                                BM parser2 = new Gson().fromJson(roArray.getJSONObject(j).toString(), BM.class);
                                String payment_modes_ro = "";
                                // An RO with agr_client_level "1" takes its business types and
                                // payment modes from the HO entry. Any other value uses the RO's
                                // own.
                                if (roArray.getJSONObject(j).getString("agr_client_level").equalsIgnoreCase("1")) {
                                    businessType(parser2.getId(), branchArray.getJSONObject(i).getJSONArray("bussiness_type"));
                                    payment_modes_ro = branchArray.getJSONObject(i).getString("payment_modes");
                                } else {
                                    payment_modes_ro = roArray.getJSONObject(j).getString("payment_modes");
                                    businessType(parser2.getId(), roArray.getJSONObject(j).getJSONArray("bussiness_type"));
                                }

                                JSONArray boArray = roArray.getJSONObject(j).getJSONArray("BO");

                                if (boArray.length() > 0) {

                                    for (int k = 0; k < boArray.length(); k++) {
                                        BM parser3 = new Gson().fromJson(boArray.getJSONObject(k).toString(), BM.class);
                                        String agr_client_level = boArray.getJSONObject(k).getString("agr_client_level");
                                        String payment_modes_bo = "";


                                        JSONArray bmArray = boArray.getJSONObject(k).getJSONArray("BM");

                                        // For a BO, level "1" inherits from the HO, "2" from the
                                        // enclosing RO, and anything else uses the BO's own
                                        // business types and payment modes.
                                        if (agr_client_level.equalsIgnoreCase("1")) {
                                            businessType(parser3.getId(), branchArray.getJSONObject(i).getJSONArray("bussiness_type"));
                                            payment_modes_bo = branchArray.getJSONObject(i).getString("payment_modes");
                                        } else if (agr_client_level.equalsIgnoreCase("2")) {
                                            businessType(parser3.getId(), roArray.getJSONObject(j).getJSONArray("bussiness_type"));
                                            payment_modes_bo = roArray.getJSONObject(j).getString("payment_modes");
                                        } else {
                                            businessType(parser3.getId(), boArray.getJSONObject(k).getJSONArray("bussiness_type"));
                                            payment_modes_bo = boArray.getJSONObject(k).getString("payment_modes");
                                        }

                                        if (bmArray.length() > 0) {
                                            for (int l = 0; l < bmArray.length(); l++) {

                                                BM parser4 = new Gson().fromJson(bmArray.getJSONObject(l).toString(), BM.class);
                                                JSONArray buArray = bmArray.getJSONObject(l).getJSONArray("BE");

                                                if (buArray.length() > 0) {
                                                    for (int m = 0; m < buArray.length(); m++) {
                                                        BE parser5 = new Gson().fromJson(buArray.getJSONObject(m).toString(), BE.class);
                                                        saveBranchUsers(show_preview_image, preview_image_timer,client_id,client_name, client_cat_id, payment_modes, payment_modes_ro, payment_modes_bo, is_aggregator_client, location_list_applicable, location_list, express_flow_eligible, direct_case, parser2, parser3, parser4, parser5, ref_no_mandatory, vahanAPiAccess);
                                                    }
                                                } else {

                                                    BE parser6 = new BE();
                                                    saveBranchUsers(show_preview_image, preview_image_timer,client_id,client_name, client_cat_id, payment_modes, payment_modes_ro, payment_modes_bo, is_aggregator_client, location_list_applicable, location_list, express_flow_eligible, direct_case, parser2, parser3, parser4, parser6, ref_no_mandatory, vahanAPiAccess);
                                                }
                                            }
                                        } else {
                                            BM parser7 = new BM();
                                            BE parser8 = new BE();
                                            saveBranchUsers(show_preview_image, preview_image_timer,client_id,client_name, client_cat_id, payment_modes, payment_modes_ro, payment_modes_bo, is_aggregator_client, location_list_applicable, location_list, express_flow_eligible, direct_case, parser2, parser3, parser7, parser8, ref_no_mandatory, vahanAPiAccess);
                                        }
                                    }
                                }

                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in the tree sets flag. onPostExecute then only dismisses the
                    // dialog and stores nothing, even if some rows were already collected.
                    flag = true;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            if (!flag) {
                if (status == 1) {
                    // If no rows were collected, nothing is cleared or written, and the flow goes
                    // straight to freelancer users.
                    if (branchUsersArrayList.size() > 0) {
                        Completable.fromAction(new Action() {
                            @Override
                            public void run() throws Exception {

                                // Only the first page (branchuser_pagination == 1) clears the
                                // stored branch users. Later pages add their rows to what earlier
                                // pages wrote.
                                if (branchuser_pagination == 1){
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                                }
                                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersArrayList);

                                // The aggregator table is cleared only when this page has
                                // aggregator clients to insert. If page 1 has none, rows from an
                                // earlier sync stay.
                                if (aggregatorClientArrayList.size() > 0) {
                                    if (branchuser_pagination == 1){
                                        LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                                    }
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregatorClientArrayList);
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
                                        }else{
                                            // The counter is raised before the next request, so
                                            // the next response counts as a later page and does
                                            // not clear the rows already stored.
                                            branchuser_pagination +=1;
                                            get_branch_users(mobile_num);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        new StringBuilder().append("Aggregaor users nor inserted").append(e.getMessage());
                                    }
                                });

                    } else {
                        get_freelancer_users(mobile_num);
                    }
                } else if (status == 90) {
                    dismissDialogSubmit();
                    Utility.forceLogoutAlert(NewCaseStep1Activity.this, title, des);
                } else {
                    Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, object);
                    dismissDialogSubmit();
                }
            } else {
                dismissDialogSubmit();
            }
        }
    }



    /**
     * Reads the device's phone contacts in the background and shows them as recipients. Numbers
     * that occur more than once are listed once.
     */
    public class LoadContact extends AsyncTask<Void, Void, Void> {
        ArrayList<ContactsPojo> contactsPojoArrayList;
        ContactsPojo selectUser;
        Activity context;
        ArrayList<String> lst_duplicatecheck;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before doInBackground runs, so the background code and its
            // toasts use this activity.
            context = NewCaseStep1Activity.this;
            lst_duplicatecheck = new ArrayList<>();
            contactsPojoArrayList = new ArrayList<>();
            Utility.showProgressDialog_Loader(NewCaseStep1Activity.this, getString(R.string.screen1_loading_contact), getString(R.string.screen1_pls_wait_loading));
        }

        @Override
        protected Void doInBackground(Void... voids) {


            Cursor phones = null;
            try {

                // One row per phone number, sorted by display name, so a contact with several
                // numbers yields several entries.
                phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        null,
                        null, "display_name ASC");


                if (phones != null) {

                    // With zero rows only the toast appears. The loop adds nothing, so
                    // onPostExecute shows no recipients.
                    if (phones.getCount() == 0) {

                        // Toasts are posted to the UI thread because this code runs on a
                        // background thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, getString(R.string.screen1_no_contact_in_list), Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    while (phones.moveToNext()) {


                        String contactId = phones.getString(phones.getColumnIndex("contact_id"));
                        String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        selectUser = new ContactsPojo();
                        selectUser.setName(name);
                        selectUser.setMobile(phoneNumber);
                        // Duplicates are matched on the exact number string. The first name in
                        // sort order is kept, and the same number written another way counts as
                        // distinct.
                        if (!lst_duplicatecheck.contains(phoneNumber)) {
                            contactsPojoArrayList.add(selectUser);
                            lst_duplicatecheck.add(phoneNumber);
                        }


                    }

                } else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "No contacts in your contact list.", Toast.LENGTH_SHORT).show();
                        }
                    });

                }


            } catch (Exception e) {

                e.printStackTrace();
                e.getMessage();

                e.getMessage();

                // A missing contacts permission is recognised only by the exception message. Other
                // failures show nothing to the user.
                if (e.getMessage() != null && e.getMessage().contains("Permission Denial")) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getString(R.string.screen1_contact_person_permission_msg), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            } finally {
                if (phones != null)
                    phones.close();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // The loader shown in onPreExecute is dismissed in every case, including empty results
            // and failures.
            Utility.dismissDialog_Loader(NewCaseStep1Activity.this);

            // The recipient list opens only when at least one contact was read.
            if (contactsPojoArrayList.size() > 0) {
                showRecipients(contactsPojoArrayList);
            }


        }
    }

}
