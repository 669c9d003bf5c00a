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

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {
    MaterialSpinner company, regionName, branchName, productType, productSubType, businessType, serviceType, veh_location_spinner;
    MaterialSpinnerCustomAdapter companyAdapter, companyROAdapter, companyBOAdapter,
            productTypeAdapter, productSubTypeAdapter, businessAdapter, serviceAdapter;
    MaterialSpinner aggregator_client_spinner;
    MaterialSpinnerCustomAdapter adapter_aggregator_client;
    MaterialSpinnerCustomAdapter adapter_cities, adapter_state, adapter_vehicle_cities, adapter_vehicle_location, adapter_vehicle_state;
    MaterialSpinner spinner_city, spinner_state, spinner_vehicle_city, spinner_vehicle_state;
    LocationUpdates gpsTracker;
    MeltevelApplication app;
    RadioButton[] rdbtn;
    RadioGroup mRgAllButtons;
    FloatingActionButton button;
    boolean beenableflag, boenableflag, boenableflag1, bm_active_flag, be_active_flag, vehicle_flag, syncUserFlag;
    LayoutInflater inflater;
    ArrayList<GeneralPojo> companies = new ArrayList<>(),
            companiesRo = new ArrayList<>(),
            companiesBranch = new ArrayList<>(),
            aggregatorList = new ArrayList<>(),
            productTypeList = new ArrayList<>(),
            productSubTypeList = new ArrayList<>();

    ArrayList<ProductSubTypes> productSubTypeArryList = new ArrayList<>();
    ProductSubTypes productSubTypes;
    ArrayList<GeneralPojo> businessTypeList = new ArrayList<>(),
            serviceTypeList = new ArrayList<>(),
            vehicleLocation = new ArrayList<>();
    ArrayList<String> freelancerHo = new ArrayList<>(),
            freelancerRo = new ArrayList<>(),
            freelancerBo = new ArrayList<>();
    TextInputLayout textInputLayout_name, textInputLayout_mobile, mobile_search_textinputlayout;
    TextInputLayout textInputLayout_email, textInputLayout_address, textinputlayout_proposer_name, textinputlayout_add_ref;
    TextInputLayout veh_location_textinputlayout, regnum_textinputlayout;

    LinearLayout mobilesearch_ll, mobilesearch_freelancer_ll, newFieldsCTEMp_LL, payment_mode_ll, veh_location_ll;

    EditText mobileSearch, freelancerName, contactNo, customerName, customer_email, customer_address;
    EditText proposer_name, add_ref, veh_location, registrationNum;

    Boolean validate_check = Boolean.TRUE;
    ScrollView scrollView;
    boolean vehicel_other;

    long rowid;

    BottomSheetDialog recepnt_dialog;
    boolean add_ref_mand, express_flow_eligible_flag = false;

    /**
     * Company, region and branch ids start at "0", while the other selections start empty.
     */
    String selectedAggregatorName = "", selectedAggregatorID = "", selectedCompId = "0", selectedCompIdNew = "0", selectedCompName = "", selectedCompRoId = "0";
    String selectedCompRoIdNew = "0", selectedCompRoName = "", selectedBranchId = "0", selectedBranchIdNew = "0", selectedBranchName = "", selectedCategoryID = "", selectedCategoryName = "";
    String selectedProductID = "", selectedProductSubID = "", selectedProductName = "", selectedProductSubName = "", selectedBusinessID = "", selectedBusinessName = "",
            selectedServiceID = "", selectedServiceName = "";
    /**
     * -1 is the starting value and lies outside every list index.
     */
    int client_pos = -1, ro_pos = -1, bo_pos = -1;
    String template_id = "", template_data = "";
    String businesstype_clientid = "", client_ofe_id = "", client_ofe_mobile = "", client_ofe_name = "", search_mobile = "";
    TemplateData templateData = null;
    String client_id = "";
    String geo_data = "";
    ArrayList<Payment_modes> payment_modesArrayList = new ArrayList<>();
    String payment_mode_str = "", caseFee = "";
    List<Cities> states;
    ArrayList<GeneralPojo> statesList = new ArrayList<>(),
            vehiclestatesList = new ArrayList<>(),
            citiesList = new ArrayList<>(),
            vehiclecitiesList = new ArrayList<>();
    String str_state = "", str_city = "", str_state_id = "", str_city_id = "";
    String str_vehicle_state = "", str_vehicle_city = "", str_vehicle_state_id = "", str_vehicle_city_id = "";
    String vehicle_city_id = "", vehicle_state_id = "";
    int preview_image_timer_client = 0, show_preview_image_client = 0;
    String vahan_cal = "n";

    TextView payment_mode_text, txt_payment_mode, val_payment_mode_error;

    // Rejects surrogates (e.g. emoji), non-spacing marks and other symbols
    public static InputFilter[] getFilter() {
        // A one-element array so the result can be handed straight to EditText.setFilters. That
        // call replaces any filters already on the field, such as a length limit.
        InputFilter[] contentFilter = new InputFilter[1];
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    // charAt reads UTF-16 code units, so a character outside the Basic
                    // Multilingual Plane (most emoji) arrives as two surrogate halves, and the
                    // SURROGATE check catches it.
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.NON_SPACING_MARK || type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                        // Returning an empty string discards the whole inserted range, not just
                        // the offending character. Pasting "ab" followed by one emoji therefore
                        // inserts nothing.
                        return "";
                    }
                }
                // Null tells the framework to keep the inserted text unchanged.
                return null;
            }
        };
        contentFilter[0] = filter;
        return contentFilter;
    }

    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.activity_new_case_step1_new_express;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is applied again on every resume, as well as when the layout id is requested.
        LocaleManager.setLocale(this);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        header.setText(getString(R.string.menu_create_case));
        setCurrentChild(NewCaseStep1Activity.this);

        // Static references held by other screens are cleared here so they stop keeping those
        // screens alive. Any code that reads these fields later must expect null.
        InternalCaseActivity.internalCaseActivity = null;
        DirectCaseFragment.context = null;
        AssignedCasesFragment.context = null;
        OfflineFragment.context = null;
        // This is a second OfflineFragment from another package. It is fully qualified because the
        // imported bgv OfflineFragment has the same simple name.
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;

        app = (MeltevelApplication) getApplication();
        inflater = this.getLayoutInflater();

        // A failure while creating LocationUpdates is ignored, so gpsTracker can stay null for the
        // rest of this activity.
        try {
            gpsTracker = new LocationUpdates(this);
        } catch (Exception e) {
        }

        // Views are set up before the geo lookup runs, whether or not the device is online.
        initView();

        // The geo lookup needs both a connection and a fix. Without either one, geo_data keeps its
        // empty starting value.
        if (Utility.checkInternetConnection(NewCaseStep1Activity.this)) {
            // A latitude of exactly 0.0 is taken to mean no fix yet, so the lookup is skipped
            // until LocationUpdates.lat is set.
            if (LocationUpdates.lat != 0.0) {
                get_geo_location();
            }
        }

    }
}
