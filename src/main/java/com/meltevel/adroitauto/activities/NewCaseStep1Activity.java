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

/**
 * First screen of case creation. It can start from a serialized CreateCase passed in the "data"
 * extra, and it records the calling screen from "fromscreen".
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

}
