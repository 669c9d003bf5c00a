package com.meltevel.adroitauto.guestuser;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.RequiresApi;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.Payment_modes;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen for creating a new case; it uses the guest_new_case_creation_new layout and gets the
 * UIUpdateConstants values by implementing that interface.
 */
public class NewCaseActivity extends BaseActivity implements UIUpdateConstants {
    MeltevelApplication app;
    FloatingActionButton btn_save;
    MaterialSpinner aggregator_client_spinner, regionName, branchName, branchMangerName, branchExecutive_name,
            company, spinner_city, spinner_state;
    TextInputEditText edt_remarks, add_ref, registrationNum, chassisNum;
    RadioGroup  mRgAllButtons;
    RadioButton[] rdbtn;
    TextInputLayout regnum_textinputlayout, remark_textinputlayout, textinputlayout_add_ref, vehical_chasis_no_textinputlayout,
            textInputLayout_name, vehicle_name_textinputlayout,textInputLayout_mobile,textInputLayout_email,textInputLayout_address;
    LinearLayout payment_mode_ll;
    long rowid;
    boolean add_ref_mand;
    /**
     * Results for the RC image capture are matched by this code, so it must differ from any other
     * request code this activity uses.
     */
    private static final int CAPTURE_RC_IMAGE_ACTIVITY_REQUEST_CODE = 303;
    /**
     * Field initializers run in textual order, so restrictflag copies validate_check after it is
     * set, and both start as true.
     */
    Boolean validate_check = true, restrictflag = validate_check;
    MaterialSpinnerCustomAdapter adapter_aggregator_client, adapter_cities, adapter_state;
    /**
     * The aggregator ID starts as an empty string while the company, RO, branch, manager and
     * executive IDs start as "0", so any check for "nothing selected" must test the right default.
     */
    String selectedAggregatorName = "", selectedAggregatorID = "",selectedCompId = "0", selectedCompName = "" ,selectedCompRoId="0", selectedCompRoName = "",
            selectedBranchId = "0", selectedBranchName = "", selectedBranchMangerId = "0", selectedExeName = "", selectedExeId = "0", selectedMagerName = "";
    ArrayList<GeneralPojo> companies = new ArrayList<>();
    ArrayList<GeneralPojo> companiesRo = new ArrayList<>();
    ArrayList<GeneralPojo> companiesBranch = new ArrayList<>();
    ArrayList<GeneralPojo> branchMangers = new ArrayList<>();
    ArrayList<GeneralPojo> executives = new ArrayList<>();
    MaterialSpinnerCustomAdapter managerAdapter, executivesAdapter, companyAdapter, companyROAdapter, companyBOAdapter;
    MaterialSpinner productType, productSubType;
    String selectedCategoryID = "", selectedCategoryName = "";

    MaterialSpinnerCustomAdapter productTypeAdapter, productSubTypeAdapter;
    List<Cities> states;
    ImageView rc_image;
    String  rcpath = "";
    ProgressDialog_Custom progressDialogFeatureIcon;
    MaterialSpinner businessType, serviceType;
    MaterialSpinnerCustomAdapter businessAdapter, serviceAdapter;
    String selectedBusinessID = "", selectedBusinessName = "";
    String selectedServiceID = "", selectedServiceName = "";
    TextInputEditText customerName,contactNo,customer_email,customer_address,vehical_name;
    TextView txt_payment_mode;
    ScrollView scrollView;

    ArrayList<GeneralPojo> businessTypeList = new ArrayList<>(),  serviceTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> statesList = new ArrayList<>();
    ArrayList<GeneralPojo> citiesList = new ArrayList<>();
    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();

    String str_state = "",str_city="", str_state_id = "",str_city_id = "",payment_mode_str = "";
    TextView val_image,val_payment_mode_error;
    ArrayList<Payment_modes> payment_modesArrayList = new ArrayList<>();

    ArrayList<GeneralPojo> productTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> productSubTypeList = new ArrayList<>();
    String selectedProductID = "", selectedProductSubID = "", selectedProductName = "", selectedProductSubName = "";

    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    String name = "";
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();
    int fticons = 0;
    LayoutInflater inflater;
    String template_data = "",businesstype_clientid="";
    String agency_id = "0";


    @Override
    protected int getLayoutResourceId() {
        // The locale is applied when the layout ID is requested, as well as again in onResume.
        LocaleManager.setLocale(this);
        return R.layout.guest_new_case_creation_new;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
    }

    /**
     * Callers must run on API 23 or higher; lint flags calls from lower levels.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // header is inherited and is only used after super.onCreate has run.
        header.setText(getString(R.string.menu_create_case));
        Utility.eventTrack(NewCaseActivity.this, "Agent New Case Activity", "Agent New Case Activity Screen", "");

        // This cast throws ClassCastException if the manifest's application class is not
        // MeltevelApplication.
        app = (MeltevelApplication) getApplication();
        // The inflater is set before initView, so initView can use it.
        inflater = getLayoutInflater();
        initView();
    }

}
