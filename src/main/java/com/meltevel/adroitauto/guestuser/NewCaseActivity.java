/*
 * Collects a new case on one form, sends it to the server, lets the user choose who completes it,
 * and then saves it locally and opens the next step. The spinner chains are filled from LocalDB
 * callbacks. fetchCompanyDetails fills company, region, branch, manager and executive one level at
 * a time, and fetchPaymentModes shows the fee options of the deepest chosen level.
 * fetchBusinessType, fetchProductType and fetchProductSubType fill business, service, product and
 * sub type. submitForm runs validateForm, builds a CreateCase and posts it through
 * uploadWithImage; a status 1 reply opens requestDialog, and the chosen option goes to
 * requestCases. For the self option, the reply's templates are kept, featureIconSync downloads the
 * icons one at a time, and createCase writes the row and opens step 2 or step 3.
 */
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
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.activities.rejection.CameraActivityAgent;
import com.meltevel.adroitauto.db.GetAggrateClients;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.GetBusinessType;
import com.meltevel.adroitauto.db.GetCities;
import com.meltevel.adroitauto.db.GetProductSubTypes;
import com.meltevel.adroitauto.db.GetProductTypes;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.guestuser.adapter.AgencyCustomAdapter;
import com.meltevel.adroitauto.guestuser.model.Agencies_list;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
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
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for creating a new case; it uses the guest_new_case_creation_new layout and gets the
 * UIUpdateConstants values by implementing that interface.
 *
 * New case form. It has three chains of dependent spinners: company, region, branch, manager and
 * executive; business, service, product type and sub type; state and city. Every spinner list
 * holds a prompt item at index 0, so every listener treats index 0 as "nothing chosen" and reads
 * real items only from index 1.
 *
 * Screen for entering a new case: the client, region and branch hierarchy, customer and vehicle
 * details, vehicle state and city, and fee payment mode. The validated input is stored as a
 * CreateCase.
 *
 * This screen fills a chain of spinners (company, region, branch, manager, executive, plus city
 * and aggregator client) from LocalDB callbacks. Every list starts with a prompt entry at index 0
 * that has no real choice behind it.
 *
 * New-case form: customer and vehicle fields, a cascading company → region → branch → manager →
 * executive selection, an optional client spinner, and product, business and service types.
 *
 * This screen drives guest case creation. It requests a case from the server, optionally lets the
 * user pick an agency, downloads feature and preview icons into the local database, stores the
 * case locally, and then opens the next step screen.
 */
public class NewCaseActivity extends BaseActivity implements UIUpdateConstants {
    MeltevelApplication app;
    FloatingActionButton btn_save;
    /**
     * Every spinner here is bound to a MaterialSpinnerCustomAdapter built over one of the list
     * fields below. When a list is refilled, the code usually builds a new adapter and calls
     * setAdapter rather than only notifying the old one, so the field always points at the adapter
     * that is shown.
     */
    MaterialSpinner aggregator_client_spinner, regionName, branchName, branchMangerName, branchExecutive_name,
            company, spinner_city, spinner_state;
    TextInputEditText edt_remarks, add_ref, registrationNum, chassisNum;
    RadioGroup  mRgAllButtons;
    /**
     * Payment mode buttons built by addRadioButtons. Each button's view id is set to the mode's
     * numeric id, so the click handler can copy v.getId() straight into payment_mode_str.
     */
    RadioButton[] rdbtn;
    TextInputLayout regnum_textinputlayout, remark_textinputlayout, textinputlayout_add_ref, vehical_chasis_no_textinputlayout,
            textInputLayout_name, vehicle_name_textinputlayout,textInputLayout_mobile,textInputLayout_email,textInputLayout_address;
    LinearLayout payment_mode_ll;
    /**
     * Row id returned by insertCase inside createCase. It is written on the io thread and read in
     * onComplete on the main thread, where it is cast to int and passed to the next screen as
     * "rowid".
     */
    long rowid;
    /**
     * True when the chosen company's Add_ref value equals "y" ignoring case. Only then do the
     * reference watcher and validateForm treat a true result from Utility.validateRef as an error
     * on the reference field.
     */
    boolean add_ref_mand;
    /**
     * Request code checked first in onActivityResult. Its branch loads rcpath into the RC image
     * with Glide on RESULT_OK and clears rcpath for any other result code.
     */
    private static final int CAPTURE_RC_IMAGE_ACTIVITY_REQUEST_CODE = 303;
    /**
     * validate_check is cleared by the first failing check in validateForm, so only that field
     * gets focus and the scroll; later failures only set their error text. restrictflag is set to
     * false just before the case is built and set back to true in each upload callback. Both start
     * as true, because restrictflag is initialised from validate_check.
     */
    Boolean validate_check = true, restrictflag = validate_check;
    MaterialSpinnerCustomAdapter adapter_aggregator_client, adapter_cities, adapter_state;
    /**
     * Ids and names chosen in the company chain. The ids default to "0" (the client id to ""), and
     * spinnerControl writes these defaults back when a level is reset. uploadWithImage sends the
     * five chain ids as cho_id, cro_id, cbo_id, cbom_id and cbe_id.
     */
    String selectedAggregatorName = "", selectedAggregatorID = "",selectedCompId = "0", selectedCompName = "" ,selectedCompRoId="0", selectedCompRoName = "",
            selectedBranchId = "0", selectedBranchName = "", selectedBranchMangerId = "0", selectedExeName = "", selectedExeId = "0", selectedMagerName = "";
    /**
     * Backing lists of the five chain spinners. Each list holds its prompt at index 0, so a size
     * of 2 means exactly one real entry; the fetch callbacks select that entry automatically
     * instead of opening the picker.
     */
    ArrayList<GeneralPojo> companies = new ArrayList<>();
    ArrayList<GeneralPojo> companiesRo = new ArrayList<>();
    ArrayList<GeneralPojo> companiesBranch = new ArrayList<>();
    ArrayList<GeneralPojo> branchMangers = new ArrayList<>();
    ArrayList<GeneralPojo> executives = new ArrayList<>();
    MaterialSpinnerCustomAdapter managerAdapter, executivesAdapter, companyAdapter, companyROAdapter, companyBOAdapter;
    MaterialSpinner productType, productSubType;
    /**
     * selectedCategoryID is taken from the chosen company's catid and stored in the case as
     * cat_id.
     */
    String selectedCategoryID = "", selectedCategoryName = "";

    MaterialSpinnerCustomAdapter productTypeAdapter, productSubTypeAdapter;
    /**
     * Raw state rows, read on the io thread in fetchState and turned into statesList on the main
     * thread in onComplete.
     */
    List<Cities> states;
    ImageView rc_image;
    /**
     * Absolute path of the RC photo that the camera screen writes to, or empty when there is no
     * photo. uploadWithImage checks whether this file exists to choose between the multipart call
     * and the plain call.
     */
    String  rcpath = "";
    /**
     * Progress dialog for the icon downloads. It is created on the first showFeatureIconDialog
     * call of a run and set back to null on dismissal, so the next run builds a new one with its
     * own maximum.
     */
    ProgressDialog_Custom progressDialogFeatureIcon;
    MaterialSpinner businessType, serviceType;
    MaterialSpinnerCustomAdapter businessAdapter, serviceAdapter;
    String selectedBusinessID = "", selectedBusinessName = "";
    String selectedServiceID = "", selectedServiceName = "";
    TextInputEditText customerName,contactNo,customer_email,customer_address,vehical_name;
    TextView txt_payment_mode;
    ScrollView scrollView;

    /**
     * Business and service lists for their spinners; index 0 is the prompt. fetchBusinessType
     * fills businessTypeList when from is 0 and serviceTypeList when from is 1.
     */
    ArrayList<GeneralPojo> businessTypeList = new ArrayList<>(),  serviceTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> statesList = new ArrayList<>();
    ArrayList<GeneralPojo> citiesList = new ArrayList<>();
    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();

    /**
     * Vehicle state and city ids and names, sent by uploadWithImage as vehicle_state, vehicle_city
     * and their _name keys. payment_mode_str holds the clicked payment button's id as text, or ""
     * when no button has been clicked.
     */
    String str_state = "",str_city="", str_state_id = "",str_city_id = "",payment_mode_str = "";
    TextView val_image,val_payment_mode_error;
    /**
     * Payment modes parsed from a BranchUsers row by getCRBMData or fetchPaymentModes.
     * createCaseInDB uses the size of this list to decide how fee_payment_mode is filled.
     */
    ArrayList<Payment_modes> payment_modesArrayList = new ArrayList<>();

    ArrayList<GeneralPojo> productTypeList = new ArrayList<>();
    ArrayList<GeneralPojo> productSubTypeList = new ArrayList<>();
    String selectedProductID = "", selectedProductSubID = "", selectedProductName = "", selectedProductSubName = "";

    /**
     * Downloaded icons collected by featureIconSync. They are inserted into LocalDB together when
     * the last icon of a run arrives.
     */
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    /**
     * File name set by getOutputMediaFile for the RC photo.
     */
    String name = "";
    /**
     * Overlay images from a template reply. featureIconSync downloads them as type "preview" after
     * the feature icons. requestCases appends to this list and never clears it.
     */
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();
    /**
     * 1-based position of the icon being downloaded by featureIconSync. It is incremented before
     * each request, so the current entry is image_path.get(fticons - 1).
     */
    int fticons = 0;
    LayoutInflater inflater;
    /**
     * template_data holds the template_json of the last template in a step 9 reply.
     * businesstype_clientid is set only when fetchBusinessType is called with from_user "login".
     */
    String template_data = "",businesstype_clientid="";
    /**
     * Agency picked in the agency sheet, or "0" when none is picked. It is sent as agency_id with
     * fr_request 2, and the agency sheet's OK only goes on when it is not "0".
     */
    String agency_id = "0";


    /**
     * Applies the saved locale when the base activity asks for the layout id, so the layout's
     * strings can resolve in that locale. onResume applies it again.
     */
    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.guest_new_case_creation_new;
    }

    /**
     * Applies the locale again each time the screen comes back to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
    }

    /**
     * The header view comes from BaseActivity and is set after super.onCreate. initView then binds
     * the form and wires every listener.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setText(getString(R.string.menu_create_case));
        Utility.eventTrack(NewCaseActivity.this, "Agent New Case Activity", "Agent New Case Activity Screen", "");

        // This cast throws ClassCastException if the manifest's application class is not
        // MeltevelApplication.
        app = (MeltevelApplication) getApplication();
        inflater = getLayoutInflater();
        initView();
    }


    /**
     * Binds the views, seeds every spinner list with its prompt entry and adapter, and attaches
     * all listeners. It then schedules the first company load. The listeners read the list fields
     * by index, so each list must hold its prompt at index 0 before any adapter is shown.
     */
    void initView() {
        remark_textinputlayout = (TextInputLayout) findViewById(R.id.tl_remark);
        textInputLayout_name = (TextInputLayout) findViewById(R.id.textinputlayout_name);
        textInputLayout_mobile = (TextInputLayout) findViewById(R.id.textinputlayout_mobile);
        textInputLayout_email =  (TextInputLayout) findViewById(R.id.customer_email_textinputlayout);
        textInputLayout_address =  (TextInputLayout) findViewById(R.id.customer_address_textinputlayout);
        textinputlayout_add_ref = (TextInputLayout) findViewById(R.id.textinputlayout_add_ref);
        regnum_textinputlayout = (TextInputLayout) findViewById(R.id.regnum_textinputlayout);
        vehicle_name_textinputlayout = (TextInputLayout) findViewById(R.id.vehicle_name_textinputlayout);
        vehical_chasis_no_textinputlayout = (TextInputLayout) findViewById(R.id.vehical_chasis_no_textinputlayout);
        add_ref = (TextInputEditText) findViewById(R.id.add_ref);
        mRgAllButtons = (RadioGroup) findViewById(R.id.radiogroup);
        txt_payment_mode = (TextView) findViewById(R.id.txt_payment_mode);
        payment_mode_ll = (LinearLayout) findViewById(R.id.payment_mode_ll);
        rc_image = (ImageView) findViewById(R.id.rc_image);
        val_image = (TextView) findViewById(R.id.val_image);
        edt_remarks = (TextInputEditText) findViewById(R.id.edt_remarks);

        aggregator_client_spinner = (MaterialSpinner) findViewById(R.id.aggregator_client_spinner);
        company = (MaterialSpinner) findViewById(R.id.company);
        regionName = (MaterialSpinner) findViewById(R.id.region_name);
        branchName = (MaterialSpinner) findViewById(R.id.branch_name);
        branchMangerName = (MaterialSpinner) findViewById(R.id.branchmanager_name);
        branchExecutive_name = (MaterialSpinner) findViewById(R.id.branchexecutive_name);
        businessType = (MaterialSpinner) findViewById(R.id.business_type);
        serviceType = (MaterialSpinner) findViewById(R.id.service_type);
        productType= (MaterialSpinner) findViewById(R.id.product_type);
        productSubType= (MaterialSpinner) findViewById(R.id.product_sub_type);
        customer_address =(TextInputEditText)findViewById(R.id.customer_address);

        customerName = (TextInputEditText) findViewById(R.id.customer_name);
        contactNo = (TextInputEditText) findViewById(R.id.customer_contact_no);
        vehical_name = (TextInputEditText) findViewById(R.id.vehical_name);
        customer_email = (TextInputEditText) findViewById(R.id.customer_email);
        chassisNum = (TextInputEditText) findViewById(R.id.vehical_chasis_no);
        registrationNum = (TextInputEditText) findViewById(R.id.vehical_reg_no);
        val_payment_mode_error = (TextView) findViewById(R.id.val_payment_mode_error);

        spinner_city = (MaterialSpinner) findViewById(R.id.spinner_vehicle_city);
        spinner_state = (MaterialSpinner) findViewById(R.id.spinner_vehicle_state);

        scrollView =(ScrollView)findViewById(R.id.step1_scroll);
        //adding spinner default data
        GeneralPojo pojo = new GeneralPojo();
        pojo.setId("");
        pojo.setName(getString(R.string.screen1_select_company));
        companies.add(pojo);
        companyAdapter = new MaterialSpinnerCustomAdapter(this, companies, R.layout.text_spiner, R.layout.spiner_view);
        company.setAdapter(companyAdapter);

        // These lists start empty; clearing them first keeps exactly one prompt in each even if
        // initView runs again on the same instance.
        companiesRo.clear();
        GeneralPojo pojo3 = new GeneralPojo();
        pojo3.setName(getString(R.string.screen1_select_region));
        companiesRo.add(pojo3);
        companyROAdapter = new MaterialSpinnerCustomAdapter(this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
        regionName.setAdapter(companyROAdapter);

        companiesBranch.clear();
        GeneralPojo pojo4 = new GeneralPojo();
        pojo4.setName(getString(R.string.screen1_select_branch));
        companiesBranch.add(pojo4);
        companyBOAdapter = new MaterialSpinnerCustomAdapter(this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
        branchName.setAdapter(companyBOAdapter);

        branchMangers.clear();
        GeneralPojo pojo5 = new GeneralPojo();
        pojo5.setName(getString(R.string.screen1_select_manager));
        branchMangers.add(pojo5);
        managerAdapter = new MaterialSpinnerCustomAdapter(this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
        branchMangerName.setAdapter(managerAdapter);

        executives.clear();
        GeneralPojo pojo6 = new GeneralPojo();
        pojo6.setName(getString(R.string.screen1_select_executive));
        executives.add(pojo6);
        executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
        branchExecutive_name.setAdapter(executivesAdapter);


        // The client list starts with only its prompt. fetchAggreatorClient replaces it when a
        // company or branch has Aggregatorclientid "1".
        GeneralPojo aggregator = new GeneralPojo();
        aggregator.setName(getString(R.string.screen1_select_client));
        aggregatorList.add(aggregator);
        adapter_aggregator_client = new MaterialSpinnerCustomAdapter(this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
        aggregator_client_spinner.setAdapter(adapter_aggregator_client);

        // Business and service prompts. The service list gets real entries only after a business
        // is chosen, through fetchBusinessType with from 1.
        GeneralPojo pojo8 = new GeneralPojo();
        pojo8.setName(getString(R.string.screen1_selectbusiness));
        businessTypeList.add(pojo8);

        GeneralPojo pojo9 = new GeneralPojo();
        pojo9.setName(getString(R.string.screen1_selectservice));
        serviceTypeList.add(pojo9);
        serviceAdapter = new MaterialSpinnerCustomAdapter(this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
        serviceType.setAdapter(serviceAdapter);

        businessAdapter = new MaterialSpinnerCustomAdapter(this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
        businessType.setAdapter(businessAdapter);

        // Product and sub type lists start with their prompts. They are refilled once a service
        // and then a product type are chosen.
        productTypeList.clear();
        GeneralPojo productTypeObj = new GeneralPojo();
        productTypeObj.setName(getString(R.string.screen1_select_product));
        productTypeList.add(productTypeObj);

        productSubTypeList.clear();
        GeneralPojo productSubTypeObj = new GeneralPojo();
        productSubTypeObj.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(productSubTypeObj);

        productTypeAdapter = new MaterialSpinnerCustomAdapter(this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);


        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);


        // fetchState reads on the io thread and delivers onComplete on the main thread. initView
        // is still running on that thread, so adapter_cities below is always set before onComplete
        // calls notifyDataSetChanged on it and then replaces the city list and adapter.
        fetchState();
        GeneralPojo vehicleCityObj = new GeneralPojo();
        vehicleCityObj.setName(getString(R.string.screen1_select_vehicle_city));
        citiesList.add(vehicleCityObj);
        adapter_cities = new MaterialSpinnerCustomAdapter(this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
        spinner_city.setAdapter(adapter_cities);


        // The camera is only opened when the CAMERA permission is already granted; otherwise a
        // toast asks for it and nothing else happens.
        rc_image.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                int cameraPermissionCheck = ContextCompat.checkSelfPermission(NewCaseActivity.this, Manifest.permission.CAMERA);

                if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(NewCaseActivity.this, getString(R.string.need_camera_permission), Toast.LENGTH_SHORT).show();
                } else {
                    String eventName = "Agent New Case Activity";
                    String eventDescription = "Agent New Case Activity Screen|RC Image Click";
                    Utility.eventTrack(NewCaseActivity.this, eventName,eventDescription, "");
                    // getOutputMediaFile always returns the same file name and deletes any earlier
                    // file there, so each capture replaces the last photo.
                    File file = getOutputMediaFile(1);
                    rcpath = file.getAbsolutePath();

                    Intent intent = new Intent(NewCaseActivity.this, CameraActivityAgent.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("path", rcpath);
                    intent.putExtras(bundle);
                    // Request code 13 is handled in onActivityResult by checking whether the file
                    // at rcpath now exists, not by the result code.
                    startActivityForResult(intent, 13);
                }

            }
        });

        btn_save = (FloatingActionButton) findViewById(R.id.btnCreateCase);
        btn_save.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String eventName = "Agent New Case Activity";
                String eventDescription = "Agent New Case Activity Screen|Submit Button OnClick";
                Utility.eventTrack(NewCaseActivity.this, eventName,eventDescription, "");

                // submitForm validates first and builds and sends the case only when every check
                // passes.
                submitForm();
            }
        });
        // Checks the reference field while the user types. Blank text is skipped, so clearing the
        // field leaves any earlier error in place.
        add_ref.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A true result from Utility.validateRef is treated as a failed check. The error
                // is shown only while the reference is mandatory; otherwise any error is cleared.
                if(charSequence.toString().trim().length()>0){
                    if(add_ref_mand){
                        if(Utility.validateRef(add_ref)){
                            if (add_ref.getText().toString().length() == 0) {
                                textinputlayout_add_ref.setError(getString(R.string.screen1_pls_enter_reference));
                            } else {
                                textinputlayout_add_ref.setError(getString(R.string.screen1_referance_len_2_to_50_char));
                            }

                        }else {
                            textinputlayout_add_ref.setError("");
                        }
                    }else {
                        textinputlayout_add_ref.setError("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Restricts the first digit of the mobile number and clears the mobile error once the
        // number is long enough.
        contactNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString().trim().length()>0){

                    // A lone first digit below 6 is erased, so the number can start only with 6 to
                    // 9: typing "5" empties the field and typing "7" keeps it. A non-digit first
                    // character throws NumberFormatException, which is caught and ignored, so the
                    // character stays. setText("") calls this watcher again with empty text, which
                    // the length check above stops.
                    if(s.length()==1){
                        try {
                            int mobinum = Integer.parseInt(s.toString());
                            if(mobinum < 6){
                                contactNo.setText("");
                            }

                        }catch (Exception e){

                        }
                    }else {
                        if (s.length()>=10) {
                            textInputLayout_mobile.setError("");
                        }
                    }
                }
            }
        });

        // Done or Next on the vehicle name field hides the keyboard, moves focus to the state
        // spinner and opens it. Returning true consumes every editor action, including ones this
        // branch does not handle.
        vehical_name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    hideKeyboard(vehical_name);
                    textView.clearFocus();
                    spinner_state.requestFocus();
                    spinner_state.performClick();
                }

                return true;
            }
        });

        // A real client stores its id and name and moves focus to the reference field. The prompt
        // sets both back to "".
        aggregator_client_spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {
                if (i > 0) {

                    aggregator_client_spinner.setError("");
                    selectedAggregatorID = aggregatorList.get(i).getId();
                    selectedAggregatorName = aggregatorList.get(i).getName();

                    add_ref.setFocusable(true);
                    add_ref.requestFocus();
                    showSoftKeyboard(add_ref);
                }else {
                    selectedAggregatorID = "";
                    selectedAggregatorName = "";

                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        // A real company decides whether the client spinner shows (Aggregatorclientid "1") and
        // whether the reference is mandatory. It then loads regions at level 1 and the company's
        // payment modes. The prompt hides the payment row, clears payment_mode_str and resets
        // every level below company with spinnerControl(4).
        company.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {
                if (i > 0) {
                    selectedCompId = companies.get(i).getId();
                    selectedCompName = companies.get(i).getName();
                    selectedCategoryID = companies.get(i).getCatid();

                    if(companies.get(i).getAggregatorclientid().equalsIgnoreCase("1")){
                        aggregator_client_spinner.setVisibility(View.VISIBLE);
                        fetchAggreatorClient(selectedCompId);
                    }else {
                        aggregator_client_spinner.setVisibility(View.GONE);
                    }
                    add_ref_mand = companies.get(i).getAdd_ref().equalsIgnoreCase("y");
                    if(!add_ref_mand){
                        textinputlayout_add_ref.setError("");
                    }

                    // fetchCompanyDetails case 1 calls spinnerControl(4) before filling regions,
                    // so the lower levels and business lists are cleared when the regions arrive.
                    fetchCompanyDetails(1, selectedCompId, "", "", "");
                    fetchPaymentModes(1, selectedCompId, "", "", "");
                } else {
                    textinputlayout_add_ref.setError("");
                    payment_mode_ll.setVisibility(View.GONE);
                    payment_mode_str = "";

                    spinnerControl(4);
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        // A real region loads its branches at level 2 and the region's payment modes. The prompt
        // clears the levels below region and falls back to the company's business types and
        // payment modes.
        regionName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    regionName.setError("");
                    selectedCompRoId = companiesRo.get(i).getId();
                    selectedCompRoName = companiesRo.get(i).getName();

                    fetchCompanyDetails(2, selectedCompId, selectedCompRoId, "","");
                    fetchPaymentModes(2, selectedCompId, selectedCompRoId, "", "");
                } else {
                    spinnerControl(3);
                    fetchBusinessType("",0, "", selectedCompId,"","branchuser");
                    fetchPaymentModes(1, selectedCompId, "", "", "");
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        // A real branch decides the client spinner's visibility and then loads payment modes at
        // level 3. fetchPaymentModes then loads the branch's business types, whether the lookup
        // succeeds or fails.
        branchName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    branchName.setError("");
                    selectedBranchId = companiesBranch.get(i).getId();
                    selectedBranchName = companiesBranch.get(i).getName();

                    if(companiesBranch.get(i).getAggregatorclientid().equalsIgnoreCase("1")){
                        aggregator_client_spinner.setVisibility(View.VISIBLE);
                        fetchAggreatorClient(selectedCompId);
                    }else {
                        aggregator_client_spinner.setVisibility(View.GONE);
                    }
                    fetchPaymentModes(3, selectedCompId, selectedCompRoId, selectedBranchId,"");
                } else {
                    // The prompt resets manager and executive, empties the product and sub type
                    // lists to their prompts, and shows the region's payment modes again.
                    spinnerControl(2);
                    productTypeList.clear();
                    productTypeArrayList.clear();
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_product));
                    productTypeList.add(pojo);
                    productType.setSelection(0);
                    productType.setEmpty("");

                    productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productType.setAdapter(productTypeAdapter);

                    productSubTypeList.clear();
                    GeneralPojo productSubTypeObj = new GeneralPojo();
                    productSubTypeObj.setName(getString(R.string.screen1_product_sub_type));
                    productSubTypeList.add(productSubTypeObj);

                    productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productSubType.setAdapter(productSubTypeAdapter);
                    productSubType.setSelection(0);
                    productSubType.setEmpty("");

                    fetchPaymentModes(2, selectedCompId, selectedCompRoId, "", "");

                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        // Manager ids that are null or blank are skipped, which leaves the previous manager id in
        // place. A real manager loads its executives at level 4.
        branchMangerName.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    branchMangerName.setError("");
                    if (branchMangers.get(i).getId() != null && !branchMangers.get(i).getId().trim().equalsIgnoreCase("")) {
                        selectedBranchMangerId = branchMangers.get(i).getId();
                        selectedMagerName = branchMangers.get(i).getName();

                        fetchCompanyDetails(4, selectedCompId, selectedCompRoId, selectedBranchId, selectedBranchMangerId);
                    }

                } else {
                    spinnerControl(1);
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        // Choosing the executive prompt again leaves selectedExeId and selectedExeName unchanged;
        // spinnerControl is what resets them.
        branchExecutive_name.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    branchExecutive_name.setError("");
                    if (executives.get(i).getId() != null && !executives.get(i).getId().trim().equalsIgnoreCase("")) {
                        selectedExeId = executives.get(i).getId();
                        selectedExeName = executives.get(i).getName();
                    }
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        // Service types are loaded for the most specific id that is neither "" nor "0", checked as
        // branch, then region, then company. Example: with branch "0" and region "12", the call
        // uses "12". The prompt clears the business selection and empties the service list to its
        // prompt.
        businessType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    businessType.setError("");
                    selectedBusinessID = businessTypeList.get(i).getId();
                    selectedBusinessName = businessTypeList.get(i).getName();

                    if(!selectedBranchId.equalsIgnoreCase("") && !selectedBranchId.equalsIgnoreCase("0")){
                        fetchBusinessType("next",1, selectedBusinessID, selectedBranchId,"","branchuser");
                    }else if(!selectedCompRoId.equalsIgnoreCase("") && !selectedCompRoId.equalsIgnoreCase("0")){
                        fetchBusinessType("next",1, selectedBusinessID, selectedCompRoId,"","branchuser");
                    }else {
                        fetchBusinessType("next",1, selectedBusinessID, selectedCompId,"","branchuser");
                    }
                } else {
                    serviceTypeList.clear();
                    selectedBusinessID = "";
                    selectedBusinessName = "";
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_selectservice));
                    serviceTypeList.add(pojo);
                    serviceAdapter.notifyDataSetChanged();
                    serviceType.setSelection(0);
                    serviceType.setEmpty("");

                    // A new adapter is set so the service spinner shows the list that now holds
                    // only the prompt.
                    serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    serviceType.setAdapter(serviceAdapter);
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });

        // A real service loads product types. Users whose role type is "4" or "5" use the branch
        // id stored in Pref instead of the branch chosen on this form.
        serviceType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    serviceType.setError("");
                    selectedServiceID = serviceTypeList.get(i).getId();
                    selectedServiceName = serviceTypeList.get(i).getName();
                    if(Pref.getIn().getRoleTypeValue().equalsIgnoreCase("4") || Pref.getIn().getRoleTypeValue().equalsIgnoreCase("5")){
                        fetchProductType(0,selectedServiceID,Pref.getIn().getBranch_id(),selectedBusinessID);
                    }else {
                        fetchProductType(0,selectedServiceID,selectedBranchId,selectedBusinessID);
                    }

                    // Focus moves to the reference field only when the client spinner is visible
                    // and a client is chosen.
                    if(aggregator_client_spinner.getVisibility()==View.VISIBLE && aggregator_client_spinner.getVisibility()==View.VISIBLE && aggregator_client_spinner.getSelection()>0){
                        add_ref.setFocusable(true);
                        add_ref.requestFocus();
                        showSoftKeyboard(add_ref);
                    }
                } else {
                    // The prompt clears the service selection and empties the product and sub type
                    // lists to their prompts.
                    productTypeList.clear();
                    selectedServiceID = "";
                    selectedServiceName = "";
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_product));
                    productTypeList.add(pojo);
                    productType.setSelection(0);
                    productType.setEmpty("");

                    productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productType.setAdapter(productTypeAdapter);

                    productSubTypeList.clear();
                    GeneralPojo productSubTypeObj = new GeneralPojo();
                    productSubTypeObj.setName(getString(R.string.screen1_product_sub_type));
                    productSubTypeList.add(productSubTypeObj);

                    productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productSubType.setAdapter(productSubTypeAdapter);
                    productSubType.setSelection(0);
                    productSubType.setEmpty("");

                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });

        // A real state loads its cities. The prompt replaces the city list with only its prompt;
        // the new adapter set below is what shows that list.
        spinner_state.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {
                if (i > 0) {
                    spinner_state.setError("");
                    str_state_id = statesList.get(i).getId();
                    str_state = statesList.get(i).getName();

                    fetchCity(str_state_id);
                } else {
                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_select_vehicle_city));
                    citiesList.add(pojo);
                    adapter_cities.notifyDataSetChanged();
                    spinner_city.setSelection(0);
                    spinner_city.setEmpty("");

                    adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_city.setAdapter(adapter_cities);
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        // A real city stores its id and name and moves focus to the remarks field. Choosing the
        // prompt keeps the previous city id and name.
        spinner_city.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {
                if (i > 0) {
                    spinner_city.setError("");
                    str_city_id = citiesList.get(i).getId();
                    str_city = citiesList.get(i).getName();

                    edt_remarks.setFocusable(true);
                    edt_remarks.requestFocus();
                    showSoftKeyboard(edt_remarks);
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        // A real product type loads its sub types. The prompt clears the product and sub type
        // selections and empties the sub type list to its prompt.
        productType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    productType.setError("");
                    selectedProductID = productTypeList.get(i).getId();
                    selectedProductName = productTypeList.get(i).getName();

                    fetchProductSubType(0,selectedProductID);
                } else {
                    selectedProductID = "";
                    selectedProductName = "";
                    productSubTypeList.clear();
                    GeneralPojo pojo = new GeneralPojo();
                    pojo.setName(getString(R.string.screen1_product_sub_type));
                    productSubTypeList.add(pojo);
                    productSubTypeAdapter.notifyDataSetChanged();
                    productSubType.setSelection(0);
                    productSubType.setError("");
                    productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    productSubType.setAdapter(productSubTypeAdapter);
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });

        // Only index 0 clears the sub type id and name; any other index copies them from
        // productSubTypeList.
        productSubType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int i, long l) {

                if (i > 0) {
                    productSubType.setError("");
                    selectedProductSubID = productSubTypeList.get(i).getId();
                    selectedProductSubName = productSubTypeList.get(i).getName();

                } else {
                    selectedProductSubID = "";
                    selectedProductSubName = "";

                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });
        // initTextwatcher adds a second watcher to contactNo, so that field has one watcher from
        // initView and one from initTextwatcher.
        initTextwatcher();

        // Branch and executive ids start as "0", the values uploadWithImage sends when no branch
        // or executive is chosen.
        selectedBranchId = "0";
        selectedExeId = "0";

        payment_mode_ll.setVisibility(View.GONE);
        payment_mode_str = "";
        // Companies are loaded 100 ms after initView returns, on the main thread. The payment row
        // is hidden again first, and fetchCompanyDetails(0) then selects a single company or opens
        // the picker after a further 500 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                payment_mode_ll.setVisibility(View.GONE);
                payment_mode_str = "";
                fetchCompanyDetails(0, "", "", "", "");
            }
        }, 100);
    }

    /**
     * Builds each hint from its current text plus " *" and passes it through Utility.Hintwithstar.
     * Each call adds another star, because it starts from the hint as it is at that moment.
     */
    private void setMandatoryFields() {
        company.setHint(Utility.Hintwithstar(this, company.getHint() + " *"));
        regionName.setHint(Utility.Hintwithstar(this, regionName.getHint() + " *"));
        branchName.setHint(Utility.Hintwithstar(this, branchName.getHint() + " *"));
        businessType.setHint(Utility.Hintwithstar(this, businessType.getHint() + " *"));
        serviceType.setHint(Utility.Hintwithstar(this, serviceType.getHint() + " *"));
        customerName.setHint(Utility.Hintwithstar(this, customerName.getHint() + " *"));
        contactNo.setHint(Utility.Hintwithstar(this, contactNo.getHint() + " *"));
        spinner_state.setHint(Utility.Hintwithstar(this, spinner_state.getHint() + " *"));
        spinner_city.setHint(Utility.Hintwithstar(this, spinner_city.getHint() + " *"));
        registrationNum.setHint(Utility.Hintwithstar(this, registrationNum.getHint() + " *"));
        productType.setHint(Utility.Hintwithstar(this, productType.getHint() + " *"));
        productSubType.setHint(Utility.Hintwithstar(this, productSubType.getHint() + " *"));
    }

    /**
     * Hides the soft keyboard through the window token of the given field; HIDE_NOT_ALWAYS leaves
     * it open if the user opened it explicitly.
     */
    private void hideKeyboard(EditText ext_input) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ext_input.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }

    /**
     * Shows the soft keyboard for the given view if it takes focus.
     *
     * @param view view that should receive keyboard input
     */
    public void showSoftKeyboard(View view) {
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Both flags are set to true first so each tap starts a fresh validation; validateForm clears
     * validate_check at the first failure. When everything passes, restrictflag is cleared before
     * createCaseInDB, and the upload callbacks set it back to true.
     */
    void submitForm() {
        restrictflag = validate_check = true;
        validateForm();
        if (validate_check && restrictflag) {
            restrictflag = false;
            createCaseInDB();
        }
    }

    /**
     * Replaces the product list with the prompt plus the rows returned for the service, branch and
     * business, and binds a new adapter. With exactly one product (list size 2) it is selected
     * automatically. On failure the list is left as it was and nothing is shown.
     */
    void fetchProductType(final int from, String service_id, String branch_id, String businessid) {
        LocalDB.getInstance(this).getProductType(from, service_id, branch_id, businessid, new GetProductTypes() {

            @Override
            public void onSuccess(List<ProductType> res) {
                productTypeList = new ArrayList<>();
                productTypeList.clear();
                GeneralPojo generalPojo = new GeneralPojo();
                generalPojo.setName(getString(R.string.screen1_select_product));
                productTypeList.add(generalPojo);
                productTypeList.addAll(getProductRawData(res));
                productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
                productType.setAdapter(productTypeAdapter);
                productType.setSelection(0);
                productType.setEmpty("");
                if (productTypeList.size() == 2) {
                    productType.setSelection(1);
                }

            }

            @Override
            public void onFailure(String res) {
                new StringBuilder().append("data not available").append(res);
            }
        });
    }


    /**
     * Turns BusinessType rows into spinner entries. from 0 reads the business id and name, and
     * from 1 reads the service type id and name. Any other value adds one entry per row with no id
     * or name set.
     */
    ArrayList<GeneralPojo> getBusineessData(List<BusinessType> data, int from) {
        ArrayList<GeneralPojo> generalPojos = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo generalPojo = new GeneralPojo();
            if (from == 0) {
                generalPojo.setId(data.get(i).getBusiness_id());
                generalPojo.setName(data.get(i).getBusiness_name());
            } else if (from == 1) {
                generalPojo.setId(data.get(i).getServicetype_id());
                generalPojo.setName(data.get(i).getServicetype_name());
            }
            generalPojos.add(generalPojo);
        }
        return generalPojos;
    }

    /**
     * Loads sub types using the service, branch and business saved in the fields together with the
     * given product id. A single sub type is selected automatically. Any other size, including a
     * list holding only the prompt, opens the picker after 500 ms.
     */
    void fetchProductSubType(final int from, String product_id) {
        LocalDB.getInstance(this).getProductSubType(selectedServiceID, selectedBranchId, selectedBusinessID, product_id, new GetProductSubTypes() {

            @Override
            public void onSuccess(List<ProductSubTypes> res) {
                productSubTypeList = new ArrayList<>();
                productSubTypeList.clear();
                GeneralPojo generalPojo = new GeneralPojo();
                generalPojo.setName(getString(R.string.screen1_product_sub_type));
                productSubTypeList.add(generalPojo);
                productSubTypeList.addAll(getProductSubRawData(res));
                productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
                productSubType.setAdapter(productSubTypeAdapter);
                productSubType.setSelection(0);
                productSubType.setEmpty("");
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
            public void onFailure(String res) {
                new StringBuilder().append("data not available").append(res);
            }
        });
    }


    /**
     * Maps each sub type row to an entry with the sub type id and name, in the same order as the
     * rows.
     */
    ArrayList<GeneralPojo> getProductSubRawData(List<ProductSubTypes> data) {
        ArrayList<GeneralPojo> generalPojos = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setId(data.get(i).getSub_type_id());
            generalPojo.setName(data.get(i).getSub_type_name());
            generalPojos.add(generalPojo);
        }
        return generalPojos;
    }

    /**
     * Maps each product type row to an entry with the type id and name, in the same order as the
     * rows.
     */
    ArrayList<GeneralPojo> getProductRawData(List<ProductType> data) {
        ArrayList<GeneralPojo> generalPojos = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo generalPojo = new GeneralPojo();
            generalPojo.setId(data.get(i).getType_id());
            generalPojo.setName(data.get(i).getType_name());
            generalPojos.add(generalPojo);
        }
        return generalPojos;
    }

    /**
     * Loads business types (from 0) or service types (from 1) for client_id, which may be a
     * company, region or branch id. A non-empty next allows the picker to open by itself. Both
     * paths end with updateBusinessType, which empties the product lists, because a new business
     * or service list makes the old product choices stale.
     */
    void fetchBusinessType(final String next, final int from, String business_id, final String client_id, String service_id, String from_user) {
        if (from_user.equalsIgnoreCase("login")) {
            businesstype_clientid = client_id;
        }
        LocalDB.getInstance(this).getBusinessType(client_id, from, business_id, service_id, from_user, new GetBusinessType() {

            @Override
            public void onSuccess(List<BusinessType> res) {
                // from 0 first resets both the business and the service spinner to their prompts,
                // then appends the returned businesses and binds a new adapter.
                if (from == 0) { //business type data which fetch after branch name
                    businessTypeList.clear();
                    GeneralPojo generalPojo1 = new GeneralPojo();
                    generalPojo1.setId("");
                    generalPojo1.setName(getString(R.string.screen1_selectbusiness));
                    businessTypeList.add(generalPojo1);
                    businessAdapter.notifyDataSetChanged();
                    businessType.setSelection(0);
                    businessType.setEmpty("");
                    serviceTypeList = new ArrayList<>();
                    serviceTypeList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_selectservice));
                    serviceTypeList.add(generalPojo);
                    serviceAdapter.notifyDataSetChanged();
                    serviceType.setSelection(0);
                    serviceType.setEmpty("");
                    serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
                    serviceType.setAdapter(serviceAdapter);
                    ArrayList<GeneralPojo> generalPojos = getBusineessData(res, 0);
                    if (generalPojos.size() > 0) {
                        businessTypeList.addAll(generalPojos);
                        businessType.setEmpty("");
                        businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        businessType.setAdapter(businessAdapter);
                        // Example: with four businesses (list size 5), next "next" and a branch
                        // chosen, the picker opens only when the client spinner is visible and has
                        // a choice; when that spinner is hidden, this branch opens nothing. With
                        // next "" and a branch chosen, the code takes the last else below, where a
                        // hidden client spinner does open the picker.
                        if (businessTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && businessType.getSelection() <= 0) {
                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    businessType.performClick();
                                }
                            }
                        } else {
                            if (businessTypeList.size() == 2) {
                                if (businessType.getSelection() <= 0) {
                                    if (branchName.getSelection() > 0) {
                                        // A single business is selected only after a branch is
                                        // chosen. Only its id is copied here; selectedBusinessName
                                        // keeps its previous value.
                                        selectedBusinessID = businessTypeList.get(1).getId();
                                        businessType.setSelection(1);
                                    }
                                }
                            } else {
                                if (branchName.getSelection() > 0) {
                                    if (businessType.getSelection() <= 0) {
                                        if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                            if (aggregator_client_spinner.getSelection() > 0) {
                                                businessType.performClick();
                                            }
                                        } else {
                                            businessType.performClick();
                                        }
                                    }
                                }
                            }
                        }

                    } else {
                        // No businesses: the list keeps only its prompt, and the picker may still
                        // open under the same branch and client conditions.
                        businessType.setEmpty("");
                        businessAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        businessType.setAdapter(businessAdapter);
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
                    // Empties product and sub type to their prompts.
                    updateBusinessType(0, client_id);

                } else if (from == 1) { // service type data which fetch after business name
                    businessType.setError("");
                    serviceTypeList = new ArrayList<>();
                    serviceTypeList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_selectservice));
                    serviceTypeList.add(generalPojo);
                    serviceAdapter.notifyDataSetChanged();
                    serviceType.setSelection(0);
                    serviceType.setEmpty("");
                    ArrayList<GeneralPojo> generalPojos = getBusineessData(res, 1);
                    if (generalPojos.size() > 0) {
                        serviceTypeList.addAll(generalPojos);
                        serviceType.setEmpty("");
                        serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        serviceType.setAdapter(serviceAdapter);
                        // Same opening rules as for businesses, except that a hidden client
                        // spinner also opens the picker here.
                        if (serviceTypeList.size() > 2 && next.length() > 0 && branchName.getSelection() > 0 && serviceType.getSelection() <= 0) {
                            if (aggregator_client_spinner.getVisibility() == View.VISIBLE) {
                                if (aggregator_client_spinner.getSelection() > 0) {
                                    serviceType.performClick();
                                }
                            } else {
                                serviceType.performClick();
                            }
                        } else {
                            if (serviceTypeList.size() == 2) {
                                if (serviceType.getSelection() <= 0) {
                                    if (branchName.getSelection() > 0 && businessType.getSelection() > 0) {
                                        // A single service is selected and its id and name are
                                        // copied, but only when both a branch and a business are
                                        // chosen.
                                        selectedServiceID = serviceTypeList.get(1).getId();
                                        selectedServiceName = serviceTypeList.get(1).getName();
                                        serviceType.setSelection(1);
                                    }
                                }
                            } else {
                                if (branchName.getSelection() > 0 && businessType.getSelection() > 0) {
                                    serviceType.performClick();
                                }
                            }
                        }
                    } else {
                        // No services: the spinner gets a new adapter over the list that holds
                        // only its prompt.
                        serviceType.setEmpty("");
                        serviceAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
                        serviceType.setAdapter(serviceAdapter);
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

                    updateBusinessType(1, client_id);
                }

            }

            @Override
            public void onFailure(String res) {
                new StringBuilder().append("data not available").append(res);
            }
        });
    }


    /**
     * Resets product and sub type to lists that hold only their prompts and binds new adapters.
     * Both parameters are accepted but not read here.
     */
    void updateBusinessType(int from, String client_id) {
        productTypeList.clear();
        GeneralPojo generalPojo = new GeneralPojo();
        generalPojo.setName(getString(R.string.screen1_select_product));
        productTypeList.add(generalPojo);
        productTypeAdapter.notifyDataSetChanged();
        productSubTypeList.clear();
        GeneralPojo generalPojo1 = new GeneralPojo();
        generalPojo1.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(generalPojo1);
        productSubTypeAdapter.notifyDataSetChanged();
        productType.setSelection(0);
        productSubType.setSelection(0);
        productType.setEmpty("");
        productSubType.setEmpty("");
        productTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);
        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);
    }

    /**
     * One mode is shown as plain text with its id in the tag, and payment_mode_str is emptied,
     * because createCaseInDB then takes that mode's id from payment_modesArrayList. Two or more
     * modes become horizontal radio buttons, and validateForm requires one of them to be checked
     * while the payment row is visible.
     */
    public void addRadioButtons(ArrayList<Payment_modes> kpt_modes) {
        if (kpt_modes.size() == 1) {
            val_payment_mode_error.setVisibility(View.INVISIBLE);
            payment_mode_str = "";
            mRgAllButtons.setVisibility(View.GONE);
            txt_payment_mode.setVisibility(View.VISIBLE);
            txt_payment_mode.setText(kpt_modes.get(0).getName());
            txt_payment_mode.setTag(Integer.valueOf(kpt_modes.get(0).getId()));
        } else {
            mRgAllButtons.setVisibility(View.VISIBLE);
            txt_payment_mode.setVisibility(View.GONE);
            // Removing the old buttons and clearing the check lets this run once for each level
            // change without stacking buttons or keeping an earlier choice.
            mRgAllButtons.removeAllViews();
            mRgAllButtons.setOrientation(RadioGroup.HORIZONTAL);
            rdbtn = new RadioButton[kpt_modes.size()];
            mRgAllButtons.clearCheck();
            for (int i = 0; i < kpt_modes.size(); i++) {
                rdbtn[i] = new RadioButton(this);
                rdbtn[i].setId(kpt_modes.get(i).getId());
                rdbtn[i].setText(kpt_modes.get(i).getName());
                rdbtn[i].setTextSize(11);// Text Size
                // When the user type is not "1", a mode named "Client will pay" (trimmed, ignoring
                // case) is shown but disabled.
                if (!Pref.getIn().getUserType().equalsIgnoreCase("1")) {
                    if (kpt_modes.get(i).getName().toString().trim().equalsIgnoreCase("Client will pay")) {
                        rdbtn[i].setEnabled(false);
                    }
                }
                rdbtn[i].setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        payment_mode_str = v.getId() + "";
                        val_payment_mode_error.setVisibility(View.INVISIBLE);
                    }
                });
                mRgAllButtons.addView(rdbtn[i]);

            }

        }
    }

    /**
     * Copies the chain selections, customer and vehicle fields, product choices, RC photo path and
     * remarks into a CreateCase marked as step "1" with img_status "n". Nothing is written locally
     * here; the case goes to uploadWithImage, and createCase writes the row later.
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

        // fee_payment_mode: no modes gives ""; one mode with id 4 gives "4" without any click; two
        // or more use the clicked button, so clicking the button with id 7 gives "7".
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
     * Clears every error, then checks the fields in screen order. The first failure takes focus
     * and the scroll through validate_check; later failures only show their message. Spinners that
     * can be hidden (company, region, branch, client, state, city, payment) are checked only while
     * visible.
     */
    void validateForm() {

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


        // Business and service are required whatever is visible.
        if (validateSpn(businessType))
            shiftScreenShowError(getString(R.string.screen1_pls_select_business), businessType, businessType);

        if (validateSpn(serviceType))
            shiftScreenShowError(getString(R.string.screen1_pls_select_service), serviceType, businessType);


        // The reference is checked only when the chosen company made it mandatory; the message
        // depends on whether the field is empty.
        if (add_ref_mand && Utility.validateRef(add_ref)) {
            shiftScreenShowError(add_ref.getText().toString().length() == 0 ? getString(R.string.screen1_pls_enter_reference) : getString(R.string.screen1_referance_len_2_to_50_char), textinputlayout_add_ref, add_ref);
        }


        if (validateET(customerName))
            shiftScreenShowError(getString(R.string.screen1_pls_enter_name), textInputLayout_name, customerName);

        // A mobile number with fewer than 10 trimmed characters fails; the message asks for the
        // number when the field is empty and for a correct one otherwise.
        if (validatemob(contactNo)) {
            shiftScreenShowError(contactNo.getText().toString().length() > 0 ? getString(R.string.screen1_pls_enter_correct_mobile) : getString(R.string.screen1_pls_enter_mobile), textInputLayout_mobile, contactNo);
        }


        if (validateSpn(productType))
            shiftScreenShowError(getString(R.string.screen1_pls_select_product_type), productType, registrationNum);

        if (validateSpn(productSubType))
            shiftScreenShowError(getString(R.string.screen1_pls_select_product_type), productSubType, registrationNum);

        // The registration number needs at least 5 trimmed characters: "MH12" fails and "MH12A"
        // passes.
        if (validateregNo(registrationNum))
            shiftScreenShowError(getString(R.string.screen1_enter_vehicle_regno), regnum_textinputlayout, registrationNum);

        // The vehicle name must be 4 to 49 trimmed characters of letters, digits and spaces; "i20"
        // fails for being too short.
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


        // The payment choice is required only when the radio group is shown, meaning two or more
        // modes. A single mode shown as text needs no choice.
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
     * Returns true when the trimmed registration number is shorter than 5 characters, which
     * callers treat as invalid.
     */
    public boolean validateregNo(EditText et) {
        return et.getText().toString().trim().length() < 5;
    }

    /**
     * Unlike the other validators, true here means the trimmed text matches
     * Patterns.EMAIL_ADDRESS; empty text gives false.
     */
    public boolean validateEmail(EditText text) {
        String s = text.getText().toString().trim();
        if (s.length() > 0)
            return Patterns.EMAIL_ADDRESS.matcher(s).matches();
        else
            return false;
    }

    /**
     * Converts BranchUsers rows into spinner entries for level i: 0 company, 1 region, 2 branch, 3
     * manager, 4 executive. Rows whose id or name for that level is empty are skipped. For levels
     * 1 to 3, the first row that is kept also supplies the parent level's payment modes, which are
     * shown in the payment row.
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

                    // Only the first kept row's client_payment_modes JSON is parsed, because
                    // showpm turns false after it. The finally block shows the row and buttons
                    // whenever at least one mode was read, even if parsing stopped part way.
                    payment_modesArrayList = new ArrayList<>();
                    //Get Payment Modes...
                    if(showpm) {
                        showpm = false;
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
                            // Branches carry the region's payment modes, read from the first kept
                            // row.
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

                    // Managers carry the branch's payment modes, read from the first kept row.
                    if(showpm) {
                        showpm = false;

                        payment_modesArrayList = new ArrayList<>();
                        //Get Payment Modes...
                        try {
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

                // Executives carry no payment modes; only id, name, client flag and reference rule
                // are copied.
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

    /**
     * Reads all states on the io thread and builds the state list on the main thread, with a
     * literal prompt text instead of a string resource. A single state is selected automatically,
     * and the city list is reset to its prompt. On error the spinner keeps its previous adapter.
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

                if(statesList.size() == 2) {
                    spinner_state.setSelection(1);
                }


                citiesList = new ArrayList<>();
                citiesList.clear();
                GeneralPojo pojoc = new GeneralPojo();
                pojoc.setName(getString(R.string.screen1_select_vehicle_city));
                citiesList.add(pojoc);
                adapter_cities.notifyDataSetChanged();
                spinner_city.setEmpty("");
                adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_city.setAdapter(adapter_cities);


            }

            @Override
            public void onError(Throwable e) {
                String s = "data not available" + e.getMessage();

            }
        });

    }

	/**
	 * Replaces the city list for the given state id. A single city is selected automatically. Any
	 * other size, including only the prompt, focuses the city spinner and opens it.
	 */
	void fetchCity(String record) {
		LocalDB.getInstance(this).getCities(record, new GetCities() {
			@Override
			public void onSuccess(List<Cities> data) {
				spinner_city.setError("");
				citiesList = new ArrayList<>();
				citiesList.clear();
				GeneralPojo branch_this = new GeneralPojo();
				branch_this.setName(getString(R.string.screen1_select_vehicle_city));
				citiesList.add(branch_this);
				if (data.size() > 0) {
					for (int i = 0; i < data.size(); i++) {
						GeneralPojo pojo = new GeneralPojo();
						pojo.setId(data.get(i).getCity_id());
						pojo.setName(data.get(i).getCity_name());
						citiesList.add(pojo);
					}
				}
				spinner_city.setEmpty("");
				adapter_cities = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view);
				spinner_city.setAdapter(adapter_cities);
				if (citiesList.size() == 2) {
					spinner_city.setSelection(1);
				} else {
					spinner_city.requestFocus();
					spinner_city.performClick();
				}
			}

			@Override
			public void onFailure(String record) {
			}
		});
	}

	/**
	 * Loads preferred branches into the branch spinner with client and region joined in each
	 * entry, through getCRBMData with showOnlineClients 0. A single branch is selected; otherwise
	 * the picker opens at once. Failures show the returned text as a toast.
	 */
	void fetchPreferredUsers() {
		LocalDB.getInstance(this).getPrefeeredBranches(new GetBranches() {
			@Override
			public void onSuccess(List<BranchUsers> data) {

				companiesBranch = new ArrayList<>();
				companiesBranch.clear();
				branchName.setEmpty("");
				GeneralPojo branch_this = new GeneralPojo();
				branch_this.setName(getString(R.string.screen1_select_branch));
				companiesBranch.add(branch_this);
				ArrayList<GeneralPojo> list = getCRBMData(data, 2, 0);
				if (list.size() > 0) {
					companiesBranch.addAll(list);
				}
				companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
				branchName.setAdapter(companyBOAdapter);
				if (companiesBranch.size() == 2) {
					branchName.setSelection(1);
				} else {
					branchName.performClick();
				}
			}

			@Override
			public void onFailure(String record) {
				Toast.makeText(NewCaseActivity.this, record, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Loads the clients linked to company_id and resets the client spinner to its prompt. A single
	 * client is selected automatically. With more than one, the picker opens only when a branch is
	 * already chosen and the spinner is visible.
	 */
	void fetchAggreatorClient(String company_id) {
		LocalDB.getInstance(this).getAggregateClientByCatid(company_id, new GetAggrateClients() {
			@Override
			public void onSuccess(List<AggregateClients> data) {
				aggregatorList = new ArrayList<>();
				aggregatorList.clear();
				GeneralPojo branch_this = new GeneralPojo();
				branch_this.setName(getString(R.string.screen1_select_client));
				aggregatorList.add(branch_this);
				if (data.size() > 0) {
					for (int i = 0; i < data.size(); i++) {
						GeneralPojo pojo = new GeneralPojo();
						pojo.setId(data.get(i).getId());
						pojo.setName(data.get(i).getName());
						aggregatorList.add(pojo);
					}
				}
				adapter_aggregator_client = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
				aggregator_client_spinner.setAdapter(adapter_aggregator_client);
				aggregator_client_spinner.setSelection(0);
				aggregator_client_spinner.setEmpty("");
				if (aggregatorList.size() == 2) {
					aggregator_client_spinner.setSelection(1);
				} else if (branchName.getSelection() > 0) {
					if (aggregator_client_spinner.getVisibility() == View.VISIBLE && aggregatorList.size() > 2) {
						aggregator_client_spinner.performClick();
					}
				}
			}

			@Override
			public void onFailure(String record) {
			}
		});
	}

	/**
	 * Looks up level 1 rows for the given id and shows the client spinner only when the first
	 * row's is_aggregator_client is "1"; an empty result hides it.
	 */
	void fetchDetailAggreagate(final String id) {
		LocalDB.getInstance(this).getBranchUsers(1, id, "", "", "", new GetBranches() {
			@Override
			public void onSuccess(List<BranchUsers> data) {
				if (data.size() > 0) {
					if (data.get(0).getIs_aggregator_client().equalsIgnoreCase("1")) {
						aggregator_client_spinner.setVisibility(View.VISIBLE);
						fetchAggreatorClient(selectedCompId);
					} else {
						aggregator_client_spinner.setVisibility(View.GONE);
					}
				} else {
					aggregator_client_spinner.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(String record) {
				new StringBuilder().append("fail:").append(record);
			}
		});
	}

	/**
	 * Fills one chain level from LocalDB rows; from gives the level, 0 company through 4
	 * executive. Except at level 0, each case first clears the levels below through spinnerControl
	 * (1→4, 2→3, 3→2, 4→1). A single real entry is selected; otherwise the picker opens after 500
	 * ms. Failures are ignored.
	 */
	void fetchCompanyDetails(final int from, String id, String ro_id, String br_id, String ex_id) {
		LocalDB.getInstance(this).getBranchUsers(from, id, ro_id, br_id, ex_id, new GetBranches() {
			@Override
			public void onSuccess(List<BranchUsers> data) {
				switch (from) {
					case 0:
						companies.clear();
						GeneralPojo branch_this = new GeneralPojo();
						branch_this.setId("");
						branch_this.setName(getString(R.string.screen1_select_company));
						companies.add(branch_this);
						ArrayList<GeneralPojo> list = getCRBMData(data, 0, 1);
						if (list.size() > 0) {
							companies.addAll(list);
						}
						company.setEmpty("");
						companyAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, companies, R.layout.text_spiner, R.layout.spiner_view);
						company.setAdapter(companyAdapter);
						// The single company's reference rule is read here, because selecting it
						// may not go through the reference handling of the company listener.
						if (companies.size() == 2) {
							add_ref_mand = companies.get(1).getAdd_ref().equalsIgnoreCase("y");
							if (!add_ref_mand) {
								textinputlayout_add_ref.setError("");
							}
							company.setSelection(1);
						} else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									company.performClick();
								}
							}, 500);
						}
						break;
					case 1:
						spinnerControl(4);
						company.setError("");
						companiesRo = new ArrayList<>();
						companiesRo.clear();
						GeneralPojo branch_this3 = new GeneralPojo();
						branch_this3.setName(getString(R.string.screen1_select_region));
						companiesRo.add(branch_this3);
						ArrayList<GeneralPojo> list2 = getCRBMData(data, 1, 1);
						if (list2.size() > 0) {
							companiesRo.addAll(list2);
						}
						regionName.setEmpty("");
						companyROAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
						regionName.setAdapter(companyROAdapter);
						if (companiesRo.size() == 2) {
							regionName.setSelection(1);
						} else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									regionName.performClick();
								}
							}, 500);
							// Business types for the company are loaded here only when there is
							// more than one region to choose from.
							fetchBusinessType("", 0, "", id, "", "branchuser");
						}
						break;
					case 2:
						spinnerControl(3);
						regionName.setError("");
						companiesBranch = new ArrayList<>();
						companiesBranch.clear();
						GeneralPojo branch_this2 = new GeneralPojo();
						branch_this2.setName(getString(R.string.screen1_select_branch));
						companiesBranch.add(branch_this2);
						ArrayList<GeneralPojo> list3 = getCRBMData(data, 2, 1);
						if (list3.size() > 0) {
							companiesBranch.addAll(list3);
						}
						companyBOAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
						branchName.setAdapter(companyBOAdapter);
						branchName.setEmpty("");
						if (companiesBranch.size() == 2) {
							branchName.setSelection(1);
						} else {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									branchName.performClick();
								}
							}, 500);
							// Business types for the region are loaded here only when there is
							// more than one branch to choose from.
							fetchBusinessType("", 0, "", ro_id, "", "branchuser");
						}
						break;
					case 3:
						spinnerControl(2);
						branchName.setError("");
						branchMangers = new ArrayList<>();
						branchMangers.clear();
						GeneralPojo branch_this4 = new GeneralPojo();
						branch_this4.setName(getString(R.string.screen1_select_manager));
						branchMangers.add(branch_this4);
						ArrayList<GeneralPojo> list4 = getCRBMData(data, 3, 1);
						// Managers and a fresh executive list are bound only when at least one
						// manager exists. Otherwise the spinners keep the prompt-only adapters set
						// by spinnerControl(2).
						if (list4.size() > 0) {
							branchMangers.addAll(list4);
							branchMangerName.setEmpty("");
							managerAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
							branchMangerName.setAdapter(managerAdapter);
							executives.clear();
							GeneralPojo branch_this5 = new GeneralPojo();
							branch_this5.setName(getString(R.string.screen1_select_executive));
							executives.add(branch_this5);
							branchExecutive_name.setEmpty("");
							executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, executives, R.layout.text_spiner, R.layout.spiner_view);
							branchExecutive_name.setAdapter(executivesAdapter);
							if (branchMangers.size() == 2) {
								branchMangerName.setSelection(1);
							} else {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										branchMangerName.performClick();
									}
								}, 500);

							}
						}
						// Business types for the branch are loaded whether or not any managers
						// were found.
						fetchBusinessType("", 0, "", br_id, "", "branchuser");
						break;
					case 4:
						spinnerControl(1);
						branchMangerName.setError("");
						executives = new ArrayList<>();
						executives.clear();
						GeneralPojo branch_this6 = new GeneralPojo();
						branch_this6.setName(getString(R.string.screen1_select_executive));
						executives.add(branch_this6);
						ArrayList<GeneralPojo> list5 = getCRBMData(data, 4, 1);
						// Executives are bound only when at least one exists; a single executive
						// is selected automatically.
						if (list5.size() > 0) {
							executives.addAll(list5);
							branchExecutive_name.setEmpty("");
							executivesAdapter = new MaterialSpinnerCustomAdapter(NewCaseActivity.this, executives, R.layout.text_spiner, R.layout.spiner_view);
							branchExecutive_name.setAdapter(executivesAdapter);
							if (executives.size() == 2) {
								branchExecutive_name.setSelection(1);
							} else {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										branchExecutive_name.performClick();
									}
								}, 500);
							}

						}
						break;
				}
			}

			@Override
			public void onFailure(String record) {
			}
		});
	}

	/**
	 * Shows the payment modes of one level from the first returned row: branch modes for from 3,
	 * region modes for from 2, and client modes otherwise. For example, choosing a region calls
	 * this with from 2 and reads ro_payment_modes. The modes are read only when that row has a
	 * branch id and name.
	 */
	void fetchPaymentModes(final int from, final String id, final String ro_id, final String br_id, String ex_id) {
		LocalDB.getInstance(this).getBranchUsers(from, id, ro_id, br_id, ex_id, new GetBranches() {
			@Override
			public void onSuccess(List<BranchUsers> data) {
				if (!data.get(0).getBo_id().equals("") && !data.get(0).getBo_name().equals("")) {
					payment_modesArrayList = new ArrayList<>();
					try {
						JSONArray array = null;
						if (from == 3) {
							array = new JSONArray(data.get(0).getBo_payment_modes());
						} else if (from == 2) {
							array = new JSONArray(data.get(0).getRo_payment_modes());
						} else {
							array = new JSONArray(data.get(0).getClient_payment_modes());
						}
						for (int i = 0; i < array.length(); i++) {
							Payment_modes mod = new Gson().fromJson(array.get(i).toString(), Payment_modes.class);
							payment_modesArrayList.add(mod);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// The row and buttons are shown whenever at least one mode was parsed,
						// even if parsing stopped part way; otherwise the payment row is hidden.
						if (payment_modesArrayList != null && payment_modesArrayList.size() > 0) {
							payment_mode_ll.setVisibility(View.VISIBLE);
							addRadioButtons(payment_modesArrayList);
						} else {
							payment_mode_ll.setVisibility(View.GONE);
						}
					}
				}
				// At the branch level, business types are loaded with next "next" here and also in
				// onFailure, so they load whether or not the lookup succeeded.
				if (from == 3) {
					fetchBusinessType("next", 0, "", selectedBranchId, "", "branchuser");
				}
			}

			@Override
			public void onFailure(String record) {
				if (from == 3) {
					fetchBusinessType("next", 0, "", selectedBranchId, "", "branchuser");
				}
			}
		});
	}

    /**
     * Adds watchers that only clear errors: each one clears its field's error once the text passes
     * the check validateForm uses. None of them sets an error.
     */
    public void initTextwatcher() {
        customerName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!hasName(customerName))
                    textInputLayout_name.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        vehical_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!hasAlphaNumericName(vehical_name))
                    vehicle_name_textinputlayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        contactNo.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Uses the untrimmed length, so ten characters including spaces also clear the
                // mobile error.
                if (contactNo.getText().toString().length() >= 10)
                    textInputLayout_mobile.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        registrationNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!validateregNo(registrationNum))
                    regnum_textinputlayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        chassisNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Any text in the chassis field clears its error; validateForm does not check this
                // field.
                if (s.length() > 0)
                    vehical_chasis_no_textinputlayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Resets business, service, product and sub type to lists that hold only their prompts, sets
     * each selection to 0 and binds new adapters. The selected business, service and product id
     * fields are not changed here.
     */
    void clearBusinessTypes(){
        productTypeList.clear();
        businessTypeList.clear();
        serviceTypeList.clear();

        GeneralPojo obj=new GeneralPojo();
        obj.setName(getString(R.string.screen1_select_product));
        productTypeList.add(obj);

        GeneralPojo obj1=new GeneralPojo();
        obj1.setName(getString(R.string.screen1_selectbusiness));
        businessTypeList.add(obj1);

        GeneralPojo obj2=new GeneralPojo();
        obj2.setName(getString(R.string.screen1_selectservice));
        serviceTypeList.add(obj2);

        productTypeAdapter.notifyDataSetChanged();
        serviceAdapter.notifyDataSetChanged();
        businessAdapter.notifyDataSetChanged();

        //product sub type
        productSubTypeList.clear();

        GeneralPojo obj3=new GeneralPojo();
        obj3.setName(getString(R.string.screen1_product_sub_type));
        productSubTypeList.add(obj3);

        productSubTypeAdapter.notifyDataSetChanged();

        //Clear
        productType.setSelection(0); productSubType.setSelection(0);
        businessType.setSelection(0); serviceType.setSelection(0);

        productType.setEmpty(""); productSubType.setEmpty("");
        businessType.setEmpty(""); serviceType.setEmpty("");

        businessAdapter = new MaterialSpinnerCustomAdapter(this, businessTypeList, R.layout.text_spiner, R.layout.spiner_view);
        businessType.setAdapter(businessAdapter);
        serviceAdapter = new MaterialSpinnerCustomAdapter(this, serviceTypeList, R.layout.text_spiner, R.layout.spiner_view);
        serviceType.setAdapter(serviceAdapter);

        productTypeAdapter = new MaterialSpinnerCustomAdapter(this, productTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productType.setAdapter(productTypeAdapter);

        //product sub type
        productSubTypeAdapter = new MaterialSpinnerCustomAdapter(this, productSubTypeList, R.layout.text_spiner, R.layout.spiner_view);
        productSubType.setAdapter(productSubTypeAdapter);
    }

    // Resets the dependent spinners below the given level (5 = everything from company down, 1 = executive only)
    void spinnerControl(int etype){
        // Level 5 also resets the company, hides the client spinner, clears selectedProductID and
        // then clears the business lists.
        if(etype==5){
            selectedCompRoId = "0"; selectedCompId = "0"; selectedBranchId = "0";

            selectedCompName = ""; selectedCompRoName = "";
            selectedBranchName = "";

            companies.clear();
            GeneralPojo objgp = new GeneralPojo();
            objgp.setId("");
            objgp.setName(getString(R.string.screen1_select_company));
            companies.add(objgp);
            companyAdapter.notifyDataSetChanged();

            companiesRo.clear();

            GeneralPojo objgpro = new GeneralPojo();
            objgpro.setName(getString(R.string.screen1_select_region));
            companiesRo.add(objgpro);

            companyROAdapter.notifyDataSetChanged();

            companiesBranch.clear();

            GeneralPojo objgpBr = new GeneralPojo();
            objgpBr.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(objgpBr);

            companyBOAdapter.notifyDataSetChanged();

            branchMangers.clear();

            GeneralPojo objMng = new GeneralPojo();
            objMng.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(objMng);

            managerAdapter.notifyDataSetChanged();

            executives.clear();

            GeneralPojo objExe = new GeneralPojo();
            objExe.setName(getString(R.string.screen1_select_executive));
            executives.add(objExe);

            executivesAdapter.notifyDataSetChanged();

            //Client List
            aggregatorList.clear();
            GeneralPojo objclient=new GeneralPojo();
            objclient.setName(getString(R.string.screen1_select_client));
            aggregatorList.add(objclient);


            //Set Selection
            company.setSelection(0); regionName.setSelection(0);
            branchName.setSelection(0); branchMangerName.setSelection(0);
            branchExecutive_name.setSelection(0); aggregator_client_spinner.setSelection(0);

            //Clear
            company.setEmpty(""); regionName.setEmpty("");
            branchName.setEmpty(""); branchMangerName.setEmpty("");
            branchExecutive_name.setEmpty(""); aggregator_client_spinner.setEmpty("");

            //Client
            adapter_aggregator_client = new MaterialSpinnerCustomAdapter(this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
            aggregator_client_spinner.setAdapter(adapter_aggregator_client);

            companyAdapter = new MaterialSpinnerCustomAdapter(this, companies, R.layout.text_spiner, R.layout.spiner_view);
            company.setAdapter(companyAdapter);
            companyROAdapter = new MaterialSpinnerCustomAdapter(this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);
            companyBOAdapter = new MaterialSpinnerCustomAdapter(this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);
            managerAdapter = new MaterialSpinnerCustomAdapter(this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);
            executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);

            //Client
            aggregator_client_spinner.setVisibility(View.GONE);

            selectedProductID = "";

            clearBusinessTypes();
        }
        else if(etype==4){
            // Level 4 keeps the company but resets region, branch, manager, executive and client.
            // It hides the client spinner and clears the business lists, since those depend on the
            // chosen region or branch.
            selectedExeId = "0"; selectedExeName = "";
            selectedCompRoId = "0";
            selectedBranchId = "0";
            selectedBranchMangerId = "0";

            selectedMagerName = ""; selectedCompRoName = "";
            selectedBranchName = "";

            companiesRo.clear();

            selectedExeId = "0"; selectedExeName = "";

            GeneralPojo objgpro = new GeneralPojo();
            objgpro.setName(getString(R.string.screen1_select_region));
            companiesRo.add(objgpro);

            companyROAdapter.notifyDataSetChanged();

            companiesBranch.clear();

            GeneralPojo objgpBr = new GeneralPojo();
            objgpBr.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(objgpBr);

            companyBOAdapter.notifyDataSetChanged();

            branchMangers.clear();

            GeneralPojo objMng = new GeneralPojo();
            objMng.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(objMng);

            managerAdapter.notifyDataSetChanged();

            executives.clear();

            GeneralPojo objExe = new GeneralPojo();
            objExe.setName(getString(R.string.screen1_select_executive));
            executives.add(objExe);

            executivesAdapter.notifyDataSetChanged();

            //Client List
            aggregatorList.clear();
            GeneralPojo objclient=new GeneralPojo();
            objclient.setName(getString(R.string.screen1_select_client));
            aggregatorList.add(objclient);


            //Set Selection
            regionName.setSelection(0); branchName.setSelection(0);
            branchMangerName.setSelection(0); branchExecutive_name.setSelection(0);
            aggregator_client_spinner.setSelection(0);

            //Clear
            regionName.setEmpty(""); branchName.setEmpty("");
            branchMangerName.setEmpty(""); branchExecutive_name.setEmpty("");
            aggregator_client_spinner.setEmpty("");

            //Client
            adapter_aggregator_client = new MaterialSpinnerCustomAdapter(this, aggregatorList, R.layout.text_spiner, R.layout.spiner_view);
            aggregator_client_spinner.setAdapter(adapter_aggregator_client);

            companyROAdapter = new MaterialSpinnerCustomAdapter(this, companiesRo, R.layout.text_spiner, R.layout.spiner_view);
            regionName.setAdapter(companyROAdapter);
            companyBOAdapter = new MaterialSpinnerCustomAdapter(this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);
            managerAdapter = new MaterialSpinnerCustomAdapter(this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);
            executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);

            //Client
            aggregator_client_spinner.setVisibility(View.GONE);

            clearBusinessTypes();
        }
        else if(etype==3){
            // Level 3 keeps company and region, resets branch, manager and executive, and clears
            // the business lists. The client spinner keeps its state.
            selectedBranchId = "0"; selectedBranchMangerId = "0";
            selectedMagerName = ""; selectedBranchName = "";
            selectedExeId = "0"; selectedExeName = "";

            companiesBranch.clear();

            GeneralPojo objgpBr = new GeneralPojo();
            objgpBr.setName(getString(R.string.screen1_select_branch));
            companiesBranch.add(objgpBr);

            companyBOAdapter.notifyDataSetChanged();

            branchMangers.clear();

            GeneralPojo objMng = new GeneralPojo();
            objMng.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(objMng);

            managerAdapter.notifyDataSetChanged();

            executives.clear();

            GeneralPojo objExe = new GeneralPojo();
            objExe.setName(getString(R.string.screen1_select_executive));
            executives.add(objExe);

            executivesAdapter.notifyDataSetChanged();


            //Set Selection
            branchName.setSelection(0); branchMangerName.setSelection(0);
            branchExecutive_name.setSelection(0);

            //Clear
            branchName.setEmpty(""); branchMangerName.setEmpty("");
            branchExecutive_name.setEmpty("");

            //ADAPTERS
            companyBOAdapter = new MaterialSpinnerCustomAdapter(this, companiesBranch, R.layout.text_spiner, R.layout.spiner_view);
            branchName.setAdapter(companyBOAdapter);
            managerAdapter = new MaterialSpinnerCustomAdapter(this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);
            executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);

            clearBusinessTypes();
        }
        else if(etype==2){
            // Level 2 resets only manager and executive; the business and product lists are kept.
            selectedBranchMangerId = "0";
            selectedMagerName = "";
            selectedExeId = "0"; selectedExeName = "";

            branchMangers.clear();

            GeneralPojo objMng = new GeneralPojo();
            objMng.setName(getString(R.string.screen1_select_manager));
            branchMangers.add(objMng);

            managerAdapter.notifyDataSetChanged();

            executives.clear();

            GeneralPojo objExe = new GeneralPojo();
            objExe.setName(getString(R.string.screen1_select_executive));
            executives.add(objExe);

            executivesAdapter.notifyDataSetChanged();

            //Set Selection
            branchMangerName.setSelection(0); branchExecutive_name.setSelection(0);

            //Clear
            branchMangerName.setEmpty(""); branchExecutive_name.setEmpty("");

            //ADAPTERS
            managerAdapter = new MaterialSpinnerCustomAdapter(this, branchMangers, R.layout.text_spiner, R.layout.spiner_view);
            branchMangerName.setAdapter(managerAdapter);
            executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);
        }
        else if(etype==1){

            // Level 1 resets only the executive.
            selectedExeId = "0"; selectedExeName = "";

            executives.clear();

            GeneralPojo objExe = new GeneralPojo();
            objExe.setName(getString(R.string.screen1_select_executive));
            executives.add(objExe);

            executivesAdapter.notifyDataSetChanged();

            //Set Selection
            branchExecutive_name.setSelection(0);

            //Clear
            branchExecutive_name.setEmpty("");

            //ADAPTERS
            executivesAdapter = new MaterialSpinnerCustomAdapter(this, executives, R.layout.text_spiner, R.layout.spiner_view);
            branchExecutive_name.setAdapter(executivesAdapter);
        }
    }

    /**
     * Always shows msg in tv. Only the first failure of a validation run scrolls to the bottom of
     * vv and clears validate_check.
     */
    public void shiftscreen(TextView tv, final View vv, String msg) {

        tv.setVisibility(View.VISIBLE);
        tv.setText(msg);

        if (validate_check) {

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, vv.getBottom());
                }
            });
            validate_check = false;
        }
    }

    /**
     * Always sets the error on the layout. For the first failure of a run it focuses vv, clears
     * validate_check and scrolls after layout so the top of the input layout is in view.
     */
    public void shiftScreenShowError(String msg, TextInputLayout tv, final View vv) {

        tv.setError(msg);
        if (validate_check) {
            vv.requestFocus();
            validate_check = false;

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, tv.getTop());
                }
            });

        }
    }

    /**
     * Spinner variant: the error is always set, but for the first failure it focuses the spinner
     * itself and scrolls to the spinner's top.
     */
    public void shiftScreenShowError(String msg, MaterialSpinner tv, final View vv) {

        tv.setError(msg);
        if (validate_check) {
            tv.requestFocus();
            validate_check = false;
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, tv.getTop());
                }
            });

        }
    }

    /**
     * Used for the payment row: the first failure of a run focuses vv and scrolls to its bottom
     * edge.
     */
    public void shiftscreen(final View vv) {


        if (validate_check) {
            vv.requestFocus();
            validate_check = false;

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, vv.getBottom());
                }
            });

        }
    }

    // Returns true when nothing has been selected
    public boolean validateSpn(MaterialSpinner s) {
        return s.getSelection() <= 0 || s.getSelectedItem().toString().length() < 0;
    }

    // The has* checks return true when the input is NOT valid
    public static boolean hasMobileNumber(EditText editText) {
        String s = editText.getText().toString().trim();
        if (s.length() == 10) {
            return !s.matches("^[6-9][0-9]{9}$");
        }
        return true;
    }

    /**
     * Valid only for 3 to 49 trimmed characters of letters and spaces: "Ab" and "Ann2" give true.
     */
    public static boolean hasName(EditText editText) {
        String s = editText.getText().toString().trim();
        if (s.length() >= 3 && s.length() < 50) {
            return !s.matches("[a-zA-Z ]+");
        }
        return true;
    }

    /**
     * Valid only for 6 to 24 trimmed characters of letters, digits and spaces.
     */
    public static boolean hasAlphaNumericNameChasis(EditText editText) {
        String s = editText.getText().toString().trim();
        if (s.length() >= 6 && s.length() < 25) {
            return !s.matches("[a-zA-Z0-9 ]+");
        }
        return true;
    }

    /**
     * Valid only for 4 to 49 trimmed characters of letters, digits and spaces; validateForm uses
     * it for the vehicle name.
     */
    public static boolean hasAlphaNumericName(EditText editText) {
        String s = editText.getText().toString().trim();
        if (s.length() >= 4 && s.length() < 50) {
            return !s.matches("[a-zA-Z0-9 ]+");
        }
        return true;
    }

    public boolean validateET(EditText et) {
        return et.getText().toString().trim().length() == 0;
    }

    /**
     * Returns true when the trimmed text is shorter than 10 characters; content is not checked
     * here.
     */
    public boolean validatemob(EditText et) {
        return et.getText().toString().trim().length() < 10;
    }

    public boolean validateTV(TextView tv) {
        return tv.getText().toString().trim().length() == 0;
    }

    /**
     * Opens nextId only after prevID has a real choice and nextId still shows index 0.
     */
    public void focusSpinner_onSpinnerDone(Spinner prevID, Spinner nextId) {
        if (prevID.getSelectedItemPosition() != 0) {
            if (nextId.getSelectedItemPosition() == 0) {
                nextId.performClick();
            }
        }
    }

    /**
     * Returns true only when the text is letters and digits with at least one of each:
     * "MH12AB1234" gives true, "1234" gives false, and "MH 12" gives false because of the space.
     */
    Boolean isValidNumber(String num) {

        Pattern pattern = null;
        Matcher matcher = null;
        String regNoPattern = "^[A-Z]{2}\\s[0-9]{2}\\s[A-Z]{2}\\s[0-9]{4}$";
        pattern = pattern.compile(regNoPattern);
        matcher = pattern.matcher(num);

        if (num.matches("^(?=.*[0-9])(?=.*[a-zA-Z])([a-zA-Z0-9]+)$")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Only uppercase ASCII letters count; isNumber below accepts only ASCII digits.
     */
    Boolean isLetter(char c) {
        return c >= 'A' && c <= 'Z';
    }

    Boolean isNumber(char c) {

        return c >= '0' && c <= '9';
    }

    void showProgressDialog(String msg) {
        Utility.showProgressDialog_Loader(this, msg, "");
    }

    void dismissDialog() {
        Utility.dismissDialog_Loader(this);
    }

    /**
     * The authority must match a FileProvider declared in the app manifest, or getUriForFile
     * throws IllegalArgumentException.
     */
    private Uri getOutputMediaFileUri(File file) {
        return FileProvider.getUriForFile(this, "com.meltevel.adroitauto.provider", file);
    }

    /**
     * Handles the RC photo. One branch uses CAPTURE_RC_IMAGE_ACTIVITY_REQUEST_CODE and the result
     * code; the other uses code 13 from the camera screen and decides by whether the file exists.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CAPTURE_RC_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    rc_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.document_icon);
                    options.error(R.drawable.document_icon);

                    Glide.with(this).applyDefaultRequestOptions(options).load(new File(rcpath)).into(rc_image);
                    val_image.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                rcpath = "";
            }

        } else if (requestCode == 13) {
            // For code 13, the result code is ignored: the photo counts as taken when the file
            // exists. Glide's disk and memory caches are skipped so the image is read from the
            // file each time, even though every capture reuses the same path.
            if (new File(rcpath).exists()) {
                rc_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.document_icon);
                options.error(R.drawable.document_icon);
                Glide.with(this).applyDefaultRequestOptions(options).load(new File(rcpath)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(rc_image);
                val_image.setVisibility(View.GONE);

            } else {
                // No file: rcpath is cleared so the case is sent without a photo, and the
                // placeholder icon is shown.
                rcpath = "";
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.document_icon);
                options.error(R.drawable.document_icon);
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.document_icon).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(rc_image);
            }

        }

    }

    /**
     * Returns a new bitmap rotated by angle degrees with filtering on. For 90 degrees, a 400x300
     * source gives a 300x400 result; the source is left as it was.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Returns a File for image_rc_path.jpg in a folder under the app's private files directory,
     * deleting any file already there. It returns null when the folder cannot be created; the type
     * argument does not change the result.
     */
    private File getOutputMediaFile(int type) {

        File mediaStorageDir = new File(getFilesDir(), "MeltevelAutoAgetn/Gallery");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        name = "image_rc_path" + ".jpg";
        String mImageName = mediaStorageDir.getPath() + File.separator + name;
        File mediaFile = new File(mImageName);
        if (mediaFile.exists()) {
            mediaFile.delete();
        }

        return mediaFile;
    }

    /**
     * Builds the request map from the chain ids, the case fields and the state and city choices.
     * The cp_state and cp_city keys and their names are sent empty, and latitude and longitude
     * come from LocationUpdates. A status 1 reply stores the case ids and opens requestDialog with
     * the reply's request flags. Status 3 shows the first validation description; other statuses
     * go to Utility.apiErrorStatusRes.
     */
    void uploadWithImage(CreateCase createCaseVal) {

        Utility.eventTrack(this, "Android| Agent New Case Activity", "New Case Activity Screen|API guestaddcasedetails", "");

         final HashMap<String, String> stringObjectMap = new HashMap<>();
        showProgressDialog(getString(R.string.loading));

        stringObjectMap.put("cho_id", selectedCompId);
        stringObjectMap.put("cro_id", selectedCompRoId);
        stringObjectMap.put("cbo_id", selectedBranchId);
        stringObjectMap.put("cbom_id", selectedBranchMangerId);
        stringObjectMap.put("cbe_id", selectedExeId);
        stringObjectMap.put("cp_name", createCaseVal.getCp_name());
        stringObjectMap.put("cp_mobile", createCaseVal.getCp_mobile());
        stringObjectMap.put("vehicle_name", createCaseVal.getMmv_name());
        stringObjectMap.put("cp_state", "");
        stringObjectMap.put("vehicle_state", str_state_id);
        stringObjectMap.put("cp_state_name", "");
        stringObjectMap.put("vehicle_state_name", str_state);
        stringObjectMap.put("cp_city", "");
        stringObjectMap.put("vehicle_city", str_city_id);
        stringObjectMap.put("cp_city_name", "");
        stringObjectMap.put("vehicle_city_name", str_city);
        stringObjectMap.put("cp_lat", "" + LocationUpdates.lat);
        stringObjectMap.put("cp_lon", "" + LocationUpdates.lng);
        stringObjectMap.put("reg_no", createCaseVal.getReg_num());
        stringObjectMap.put("business_type_id", selectedBusinessID);
        stringObjectMap.put("service_type_id", selectedServiceID);

        stringObjectMap.put("product_type_id", selectedProductID);
        stringObjectMap.put("product_sub_type_id", selectedProductSubID);
        stringObjectMap.put("chassis_no", createCaseVal.getChassis_no());
        stringObjectMap.put("mobile", Pref.getIn().getPhone_number());
        stringObjectMap.put("actual_client_id", createCaseVal.getActual_client_id());
        stringObjectMap.put("actual_client_name", createCaseVal.getActual_client_name());
        stringObjectMap.put("remarks", createCaseVal.getGuest_remarks());
        stringObjectMap.put("fee_payment_mode", createCaseVal.getFee_payment_mode());
        stringObjectMap.put("employee_id", Pref.getIn().getEmp_id());
        stringObjectMap.put("c_lan_no", createCaseVal.getAdd_ref_number());
        stringObjectMap.put("action", getResources().getString(R.string.guest_addCase));

        // When the RC photo file exists it is sent as a multipart part; when rcpath is empty or
        // the file is missing, the plain call is used.
        if (new File(createCaseVal.getGuest_image_rc_path()).exists()) {

            RetrofitClient.getInstance().getNoCryptResImages(this, stringObjectMap, getMultiPart(createCaseVal.getGuest_image_rc_path()), new APIResponse() {

                @Override
                public void onSuccess(String s) {

                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");

                            String case_id = dataObj.getString("case_id");
                            createCaseVal.setCase_id(case_id);

                            // secondary_case_id is optional. When it is present and non-empty, the
                            // toast shows it instead of case_id.
                            if(dataObj.has("secondary_case_id")) {
                                String secondary_case_id = dataObj.getString("secondary_case_id");

                                createCaseVal.setSecondary_case_id(secondary_case_id);

                            }

                            // Each request flag must be present; a missing key throws
                            // JSONException, which the catch below shows as an alert.
                            JSONObject request_flags = dataObj.getJSONObject("request_flags");
                            String request_meltevel = request_flags.getString("request_meltevel");
                            String request_agency = request_flags.getString("request_agency");
                            String request_customer = request_flags.getString("request_customer");
                            String request_self = request_flags.getString("request_self");
                            requestDialog(request_meltevel, request_agency, request_customer, request_self, createCaseVal);

                            if ((createCaseVal.getSecondary_case_id() != null) && (!createCaseVal.getSecondary_case_id().equalsIgnoreCase(""))) {
                                Toast.makeText(NewCaseActivity.this, createCaseVal.getSecondary_case_id() + " " + getString(R.string.screen1_case_created_sus), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(NewCaseActivity.this, createCaseVal.getCase_id() + " " + getString(R.string.screen1_case_created_sus), Toast.LENGTH_LONG).show();
                            }

                        } else if (status == 3) {
                            // Status 3 reads details and the first validationerror description; an
                            // empty error array leaves the description "".
                            String details = jsonObject.getString("details");
                            JSONObject validationErrors = jsonObject.getJSONObject("validationErrors");
                            JSONArray validation = validationErrors.getJSONArray("validationerror");
                            String vali_desc = "";
                            if (validation.length() > 0)
                                vali_desc = validation.getJSONObject(0).getString("description");
                            alertMessageDialog(details, vali_desc);

                        } else {
                            dismissDialog();
                            Utility.apiErrorStatusRes(NewCaseActivity.this, status, jsonObject);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        new Validation().alertMessageDialog(NewCaseActivity.this, getString(R.string.alert_title), ex.getMessage());
                    } finally {
                        // Runs after every outcome of this callback, so the loader closes and
                        // restrictflag is true again, even when parsing threw.
                        restrictflag = true;
                        dismissDialog();
                    }

                }

                @Override
                public void onFailure(String s) {
                    dismissDialog();
                    restrictflag = true;
                    new Validation().alertMessageDialog(NewCaseActivity.this, getString(R.string.alert_title), s);
                }
            });

        } else {

            RetrofitClient.getInstance().apiCall(this, stringObjectMap, false, new APIResponse() {
                @Override
                public void onSuccess(String s) {

                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        int status = jsonObject.getInt("status");
                        if (status == 1) {
                            JSONObject dataObj = jsonObject.getJSONObject("data");

                            String case_id = dataObj.getString("case_id");
                            createCaseVal.setCase_id(case_id);
                            if(dataObj.has("secondary_case_id")) {
                                String secondary_case_id = dataObj.getString("secondary_case_id");

                                createCaseVal.setSecondary_case_id(secondary_case_id);

                            }
                            JSONObject request_flags = dataObj.getJSONObject("request_flags");
                            String request_meltevel = request_flags.getString("request_meltevel");
                            String request_agency = request_flags.getString("request_agency");
                            String request_customer = request_flags.getString("request_customer");
                            String request_self = request_flags.getString("request_self");
                            requestDialog(request_meltevel, request_agency, request_customer, request_self, createCaseVal);

                            // This path's toast shows no case id.
                            Toast.makeText(NewCaseActivity.this, getString(R.string.screen1_case_created_sus), Toast.LENGTH_LONG).show();
                            restrictflag = true;
                            dismissDialog();

                        } else if (status == 3) {

                            try {
                                String details = jsonObject.getString("details");
                                JSONObject validationErrors = jsonObject.getJSONObject("validationErrors");
                                JSONArray validation = validationErrors.getJSONArray("validationerror");
                                String vali_desc = "";
                                if (validation.length() > 0)
                                    vali_desc = validation.getJSONObject(0).getString("description");
                                alertMessageDialog(details, vali_desc);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new Validation().alertMessageDialog(NewCaseActivity.this, getString(R.string.alert_title), e.getMessage());
                            } finally {
                                dismissDialog();
                                restrictflag = true;
                            }

                        } else {
                            restrictflag = true;
                            dismissDialog();
                            Utility.apiErrorStatusRes(NewCaseActivity.this, status, jsonObject);
                        }
                    } catch (Exception ex) {
                        restrictflag = true;
                        ex.printStackTrace();
                        dismissDialog();
                        new Validation().alertMessageDialog(NewCaseActivity.this, getString(R.string.alert_title), ex.getMessage());
                    } finally {
                        // The finally block repeats the cleanup done in each branch, so every
                        // outcome ends with the loader dismissed and restrictflag true.
                        dismissDialog();
                        restrictflag = true;

                    }
                }

                @Override
                public void onFailure(String s) {
                    restrictflag = true;
                    dismissDialog();
                    // Network failures on the plain path show the offline alert instead of the
                    // plain message dialog used by the multipart path.
                    new Validation().showErrorAlert(getString(R.string.offline_alert), s, NewCaseActivity.this, null, null);
                }
            });
        }
    }

    /**
     * Wraps the file as form part "rcimage" and keeps the file's own name, with media type
     * multipart/form-data.
     */
    private MultipartBody.Part getMultiPart(String location) {
        File file = new File(location);

        RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData("rcimage", file.getName(), reqFile);
    }


    /**
     * Shows a bottom sheet that cannot be dragged, with one radio button for each request flag
     * that is "y". caseVal carries the case_id from the upload reply, and requestCases sends it.
     */
    public void requestDialog(String request_meltevel, String request_agency, String request_customer, String request_self, CreateCase caseVal) {
        final List<String> listOfreqcases = new ArrayList<String>();

        LocaleManager.setLocale(this);
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        BottomSheetBehavior behavior = dialog.getBehavior();
        behavior.setDraggable(false);
        dialog.setContentView(R.layout.bt_dialog_radio_group);

        // Options are added in a fixed order (customer, meltevel, agency, self), each only when its
        // flag equals "y" ignoring case. If no flag is "y", the sheet shows with no options.
        if (request_customer.equalsIgnoreCase("y")) {
            listOfreqcases.add(getString(R.string.screen1_rqe_customer_to_complete));

        }

        if (request_meltevel.equalsIgnoreCase("y")) {
            listOfreqcases.add(getString(R.string.screen1_req_to_meltevel));
        }

        if (request_agency.equalsIgnoreCase("y")) {
            listOfreqcases.add(getString(R.string.screen1_req_to_meltevel_agency));
        }

        if (request_self.equalsIgnoreCase("y")) {
            listOfreqcases.add(getString(R.string.screen1_ill_complete));
        }
        // The close row is hidden, so the sheet closes only through a choice; the click listener
        // set below is for that hidden row.
        LinearLayout ll_close = dialog.findViewById(R.id.ll_close);
        ll_close.setVisibility(View.GONE);
        final RadioGroup rg_dynamic = dialog.findViewById(R.id.rg_dynamic);
        RadioButton[] rb = new RadioButton[listOfreqcases.size()];

        RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        rprms.setMargins(15, 15, 15, 15);

        for (int l = 0; l < listOfreqcases.size(); l++) {
            rb[l] = (RadioButton) LayoutInflater.from(this).inflate(R.layout.section_radiobutton, null);

            rb[l].setLayoutParams(rprms);
            rb[l].setText(listOfreqcases.get(l));
            rb[l].setTag(listOfreqcases.get(l));
            // Button ids start at 100 so they are positive and unique inside the group; each tag
            // holds the same text as the label, which the listener compares.
            rb[l].setId(100 + l);

            rg_dynamic.addView(rb[l]);
        }
        dialog.show();

        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rg_dynamic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                View radioButton = rg_dynamic.findViewById(checkedId);
                int index = rg_dynamic.indexOfChild(radioButton);
                // The sheet is dismissed before the request starts. For the agency option, the
                // same dialog object is passed on as mapsDialog.
                if (dialog != null)
                    dialog.dismiss();

                // The choice is matched by its tag text against the same localized strings, not by
                // position. Self maps to "9", agency to "2" with "request" and this dialog, meltevel
                // to "1" and customer to "3". Each path resets agency_id to "0".
                if (radioButton.getTag().toString().equalsIgnoreCase(getString(R.string.screen1_ill_complete)))
                {
                    agency_id="0";
                    requestCases("9", caseVal, "",null);
                } else if (radioButton.getTag().toString().equalsIgnoreCase(getString(R.string.screen1_req_to_meltevel_agency))) {
                    agency_id="0";
                    requestCases("2", caseVal, "request",dialog);
                } else if (radioButton.getTag().toString().equalsIgnoreCase(getString(R.string.screen1_req_to_meltevel))) {
                    agency_id="0";
                    requestCases("1", caseVal, "",null);

                } else if (radioButton.getTag().toString().equalsIgnoreCase(getString(R.string.screen1_rqe_customer_to_complete))) {
                    agency_id="0";
                    requestCases("3", caseVal, "",null);

                }

            }

        });

    }

    /**
     * Shows an expanded bottom sheet that cannot be cancelled or dragged, listing the agencies;
     * the first entry is the prompt added by requestCases. OK sends fr_request 2 with sub_action
     * "allocate" and the chosen agency_id, after closing this sheet and mapsDialog when one is
     * given.
     */
    public void requestChoseAgencyDialog(ArrayList<Agencies_list> agenciesLists, CreateCase createCase, Dialog mapsDialog) {
        LocaleManager.setLocale(this);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.choose_agency_alert);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().setDraggable(false);

        MaterialSpinner agency = dialog.findViewById(R.id.agency);
        TextView txt_ok = dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
        AgencyCustomAdapter adapter = new AgencyCustomAdapter(NewCaseActivity.this, agenciesLists);

        agency.setAdapter(adapter);
        agency.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int position, long l) {
                if (position > 0) {
                    Agencies_list agencies_list = agenciesLists.get(position);
                    agency_id = agencies_list.getAgency_id();
                    // Agencies with disable_flag 1 show their disable message as a spinner error.
                    // agency_id is then reset to "0", so OK does not accept them.
                    if (agencies_list.getDisable_flag() == 1) {
                        agency_id = "0";
                        agency.setError(agencies_list.getDisable_msg());
                    } else
                        agency.setError("");
                } else {
                    agency_id = "0";
                    agency.setError("");
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });


        txt_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dialog.dismiss();
            }
        });
        txt_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // agency_id is still "0" when nothing is picked or the pick is disabled; OK then
                // only shows a toast and the sheet stays open.
                if (!agency_id.equalsIgnoreCase("0")) {
                    dialog.dismiss();
                    if (mapsDialog != null)
                        mapsDialog.dismiss();
                    requestCases("2", createCase, "allocate", null);
                } else {
                    Toast.makeText(NewCaseActivity.this, getString(R.string.screen1_pls_select_active_agency_user), Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Sends the request choice for the case. sub_action and agency_id are added only for
     * fr_request "2". Status 1 is handled by flag: "9" stores templates and icons, "2" with
     * "request" opens the agency picker, and everything else shows the reply message. Status 90
     * forces logout, and 23 and 26 show the message.
     */
    public void requestCases(String stepFlag, CreateCase createCase, String subAction, Dialog mapsDialog) {

        HashMap<String, String> parm = new HashMap<>();

        parm.put("case_id", createCase.getCase_id());
        parm.put("fr_request", stepFlag);
        if (stepFlag.equalsIgnoreCase("2")) {
            parm.put("sub_action", subAction);
            parm.put("agency_id", agency_id);

        }
        parm.put("employee_id", Pref.getIn().getEmp_id());
        parm.put("action", getResources().getString(R.string.guest_request_service));


        RetrofitClient.getInstance().apiCall(NewCaseActivity.this, parm, true, new APIResponse() {

            @Override
            public void onSuccess(String resp) {
                JSONObject obj;

                try {

                    obj = new JSONObject(resp);
                    switch (obj.getInt("status")) {


                        case 1:


                            // Reads every template; template_id and qc_template_id are taken from
                            // the last template in the array, and template_data holds its
                            // template_json.
                            if (stepFlag.equalsIgnoreCase("9")) {
                                TemplateData templateData = null;

                                try {
                                    JSONArray myCustomArray = obj.getJSONArray("templates");
                                    ArrayList<TemplateData> templateDataArrayList = new ArrayList<>();
                                    String template_id = "";
                                    String qc_template_id = "";

                                    for (int i = 0; i < myCustomArray.length(); i++) {
                                        templateData = new TemplateData();
                                        template_id = myCustomArray.getJSONObject(i).getString("template_id");
                                        qc_template_id = myCustomArray.getJSONObject(i).getString("qc_template_id");

                                        String client_id = myCustomArray.getJSONObject(i).getString("client_id");
                                        String product_category_id = myCustomArray.getJSONObject(i).getString("product_category_id");
                                        String product_type_id = myCustomArray.getJSONObject(i).getString("product_type_id");
                                        String service_type_id = myCustomArray.getJSONObject(i).getString("service_type_id");
                                        String business_type_id = myCustomArray.getJSONObject(i).getString("business_type_id");
                                        String templatejson = myCustomArray.getJSONObject(i).getString("template_json");
                                        templateData.setTemplate_id(template_id);
                                        templateData.setClient_id(client_id);
                                        templateData.setProduct_category_id(product_category_id);
                                        templateData.setProduct_type_id(product_type_id);
                                        templateData.setService_type_id(service_type_id);
                                        templateData.setBusiness_type_id(business_type_id);
                                        templateData.setTemplate_json(templatejson);
                                        templateDataArrayList.add(templateData);
                                        template_data = templatejson;
                                    }
                                    createCase.setStatus("1");
                                    createCase.setTemplate_id(template_id);
                                    createCase.setQc_template_id(qc_template_id);
                                    createCase.setTemplate_data(template_data);


                                    createCase.setSteps("1");
                                    createCase.setScreen_1_flag(false);
                                    createCase.setScreen_2_flag(true);

                                    // bypass_screen2 "y" sets steps to "2", which later makes
                                    // createCase open step 3 instead of step 2.
                                    if (obj.getJSONObject("data").getString("bypass_screen2").equalsIgnoreCase("y")) {
                                        createCase.setSteps("2");
                                        createCase.setScreen_1_flag(false);
                                        createCase.setScreen_2_flag(false);
                                    }
                                    createCase.setScreen_3_flag(true);
                                    createCase.setScreen_4_flag(true);


                                    if (obj.getJSONObject("data").getString("bypass_screen2").equalsIgnoreCase("y")) {
                                        createCase.setSteps("2");

                                    }
                                    createCase.setBypass_screen2(obj.getJSONObject("data").getString("bypass_screen2"));


                                    // Icons are fetched and the case is saved only when at least
                                    // one template came back; with an empty templates array no row
                                    // is written and no screen opens.
                                    if (templateDataArrayList.size() > 0) {

                                        try {
                                            JSONArray featurearray = obj.getJSONArray("featureicons");
                                            ArrayList<FeatureIcon> featurimages = new ArrayList<>();
                                            for (int i = 0; i < featurearray.length(); i++) {
                                                featurimages.add(new Gson().fromJson(featurearray.get(i).toString(), FeatureIcon.class));
                                            }

                                            if (obj.has("overlay_images")) {
                                                JSONArray overlayarray = obj.getJSONArray("overlay_images");
                                                for (int i = 0; i < overlayarray.length(); i++) {
                                                    FeatureIcon feature = new Gson().fromJson(overlayarray.get(i).toString(), FeatureIcon.class);
                                                    previewUrlList.add(feature);

                                                }
                                            }
                                            // Order: feature icons first as type 1 ("overlay"),
                                            // then the overlay_images list as type 2 ("preview"),
                                            // then createCase. Each run restarts fticons at 0.
                                            if (featurimages != null && featurimages.size() > 0) {
                                                featureIconsArrayList = new ArrayList<>();
                                                fticons = 0;
                                                featureIconSync(createCase, featurimages, 1);
                                            } else if (previewUrlList != null && previewUrlList.size() > 0) {
                                                featureIconsArrayList = new ArrayList<>();
                                                fticons = 0;
                                                featureIconSync(createCase, previewUrlList, 2);
                                            } else {
                                                createCase(createCase);
                                            }
                                        } catch (Exception featureError) {
                                            featureError.printStackTrace();
                                            Validation validation = new Validation();
                                            validation.alertMessageDialog(NewCaseActivity.this, getString(R.string.add_case), featureError.getMessage());
                                        }


                                    }


                                } catch (Exception iteem) {
                                    iteem.printStackTrace();
                                    new Validation().alertMessageDialog(NewCaseActivity.this, getString(R.string.add_case), iteem.getMessage());


                                }


                            } else if (subAction.equalsIgnoreCase("request") && stepFlag.equalsIgnoreCase("2")) {

                                // The agency prompt is added only when the reply lists agencies;
                                // an empty list goes to alertDialog with the reply message.
                                JSONArray myCustomArray = obj.getJSONArray("agencies_list");

                                ArrayList<Agencies_list> agenciesLists = new ArrayList<>();
                                Agencies_list agencies_list = new Agencies_list();
                                agencies_list.setAgency_name(getString(R.string.screen1_select_agency));
                                if (myCustomArray.length() > 0)
                                    agenciesLists.add(agencies_list);

                                for (int i = 0; i < myCustomArray.length(); i++) {
                                    Agencies_list agencyList = new Gson().fromJson(myCustomArray.getString(i), Agencies_list.class);
                                    agenciesLists.add(agencyList);
                                }

                                if (agenciesLists.size() > 0) {
                                    requestChoseAgencyDialog(agenciesLists, createCase, mapsDialog);
                                } else {
                                    alertDialog(obj.getString("message"));
                                }

                            } else {
                                // Other choices end here: the reply message is shown, and its OK
                                // button opens the cases list.
                                alertDialog(obj.getString("message"));


                            }


                            break;
                        case 90:
                            Utility.forceLogoutAlert(NewCaseActivity.this, obj.getString("popup_header"), obj.getString("popup_description"));

                            break;

                        case 23:
                        case 26:

                            alertDialog(obj.getString("message"));

                            break;

                        default:
                            Utility.apiErrorStatusRes(NewCaseActivity.this, obj.getInt("status"), obj);

                            break;


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    new Validation().alertMessageDialog(NewCaseActivity.this, getString(R.string.alert_title), e.getMessage());
                }


            }

            // The alert title uses the case name saved in Pref when it is set, and the add case
            // string otherwise.
            @Override
            public void onFailure(String result) {
                Validation mValidation = new Validation();
                if (Pref.getIn().getCaseName().equals("")) {

                    mValidation.showErrorAlert(getString(R.string.add_case), result, NewCaseActivity.this, null, null);
                } else {

                    mValidation.showErrorAlert(getString(R.string.add) + " " + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()), result, NewCaseActivity.this, null, null);
                }


            }
        });


    }

    /**
     * On the io thread, deletes any stored row with this case id for the current employee and
     * inserts the new one, so a resent case replaces its old row. On the main thread, it opens
     * step 2 when steps is "1" and step 3 otherwise, passing the template, case id and row id, and
     * finishes this screen.
     */
    public void createCase(CreateCase createCase) {
        Completable.fromAction(() -> {

            LocalDB.getInstance(NewCaseActivity.this).getDb().meltevelDao().deleteCaseByCaseId(createCase.getCase_id(), Pref.getIn().getEmp_id());


            rowid = LocalDB.getInstance(NewCaseActivity.this).getDb().meltevelDao().insertCase(createCase);


        }).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        String toastMsg = getString(R.string.screen1_case_created_sus);

                        if (createCase.getSteps().equals("1")) {
                            createCase.setRowid((int) rowid);
                            Intent nextint = new Intent(getApplicationContext(), NewCaseStep2Activity.class);
                            nextint.putExtra("selfinspection", createCase.getService_id());
                            nextint.putExtra("assigned_flag", createCase.getAssigned_flag());
                            nextint.putExtra("template_id", createCase.getTemplate_id());
                            nextint.putExtra("carType", createCase.getProduct_id());
                            nextint.putExtra("template_data", createCase.getTemplate_data());
                            nextint.putExtra("field_values", createCase.getField_values());
                            nextint.putExtra("case_id", createCase.getCase_id());
                            // "from" is "1" whenever the case has a non-empty id, which is the
                            // case for every reply handled here.
                            nextint.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                            nextint.putExtra("rowid", (int) rowid);
                            nextint.putExtra("screen1_flag", false);
                            startActivity(nextint);
                            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                            finish();
                        } else {
                            createCase.setRowid((int) rowid);
                            Intent nextintStep3 = new Intent(getApplicationContext(), NewCaseStep3Activity.class);
                            nextintStep3.putExtra("carType", createCase.getProduct_id());
                            nextintStep3.putExtra("template_id", createCase.getTemplate_id());
                            nextintStep3.putExtra("template_data", createCase.getTemplate_data());
                            nextintStep3.putExtra("field_values", createCase.getField_values());
                            nextintStep3.putExtra("case_id", createCase.getCase_id());
                            nextintStep3.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                            nextintStep3.putExtra("rowid", (int) rowid);
                            nextintStep3.putExtra("screen1_flag", false);
                            nextintStep3.putExtra("screen2_flag", false);
                            startActivity(nextintStep3);
                            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                            finish();
                        }


                    }

                    // A failed insert only shows a toast; the screen stays open and no step screen
                    // starts.
                    @Override
                    public void onError(Throwable e) {
                        String errorMsg = "Case Data Not inserted" + e.getMessage();
                        Toast.makeText(NewCaseActivity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();

                    }
                });


    }

    /**
     * Downloads image_path one entry at a time, starting the next request from the success
     * callback. Example with 3 icons: calls with fticons 1 and 2 store entries 0 and 1; the third
     * call reaches fticons == 3, stores entry 2, inserts all 3 into LocalDB and moves on. A failed
     * download dismisses the dialog, shows a toast and stops, so the case is not saved.
     */
    void featureIconSync(CreateCase createCase, ArrayList<FeatureIcon> image_path, int icontype) {
        // The progress shown is fticons before the increment, so a run of 3 displays 0, 1 and 2.
        showFeatureIconDialog(getString(icontype == 1 ? R.string.syncing_icons : R.string.syncing_preview_icons), image_path.size(), fticons);
        fticons++;

        RetrofitClient.getInstance().getImageFromUrl(this, image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] resp) {
                if (fticons != 0) {

                    if (fticons < image_path.size()) {
                        FeatureIcons featureIcon = new FeatureIcons();
                        featureIcon.setImageurl(image_path.get(fticons - 1).getValue());
                        featureIcon.setImage(resp);
                        featureIcon.setFromscreen("internal");
                        featureIcon.setType(icontype == 1 ? "overlay" : "preview");
                        featureIcon.setIcon_id("" + image_path.get(fticons - 1).getId());
                        featureIconsArrayList.add(featureIcon);

                        featureIconSync(createCase, image_path, icontype);

                    } else {
                        if (fticons == image_path.size()) {
                            FeatureIcons featureIcon = new FeatureIcons();
                            featureIcon.setImageurl(image_path.get(fticons - 1).getValue());
                            featureIcon.setIcon_id("" + image_path.get(fticons - 1).getId());
                            featureIcon.setImage(resp);
                            featureIcon.setType(icontype == 1 ? "overlay" : "preview");
                            featureIcon.setFromscreen("internal");
                            featureIconsArrayList.add(featureIcon);
                        }
                        if (featureIconsArrayList.size() > 0) {
                            LocalDB.getInstance(NewCaseActivity.this).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                        }
                        dismissFeatureIconDialog();
                        // After the overlay run, the preview list is downloaded when it has
                        // entries; otherwise, and after the preview run, the case is saved.
                        if (icontype == 1) {


                            if (previewUrlList.size() > 0) {
                                fticons = 0;
                                featureIconSync(createCase, previewUrlList, 2);
                            } else {
                                createCase(createCase);
                            }
                        } else {
                            createCase(createCase);
                        }

                    }
                }
            }

            @Override
            public void onFailure(String error) {
                dismissFeatureIconDialog();
                Toast.makeText(NewCaseActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The first call of a run creates the dialog with the message and a maximum of total; later
     * calls only update the progress, so message and maximum stay fixed until the dialog is
     * dismissed. Exceptions are caught and printed.
     */
    void showFeatureIconDialog(final String message, final int total, final int fticons) {
        try {

            if (progressDialogFeatureIcon == null) {

                progressDialogFeatureIcon = new ProgressDialog_Custom(NewCaseActivity.this, R.style.ProgressDialog);

                progressDialogFeatureIcon.setwidth();

                progressDialogFeatureIcon.setMessage(message, "imagecnt");
                progressDialogFeatureIcon.setMax(total);
                progressDialogFeatureIcon.setProgress(0);
                progressDialogFeatureIcon.show();
            } else {
                progressDialogFeatureIcon.setProgress(fticons);
            }

        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Dismisses only when the activity is not finishing and the dialog is showing; setting the
     * field to null lets the next run create a new dialog.
     */
    void dismissFeatureIconDialog() {
        try {

            if (!isFinishing()) {
                if (progressDialogFeatureIcon != null && progressDialogFeatureIcon.isShowing()) {
                    progressDialogFeatureIcon.dismiss();
                    progressDialogFeatureIcon = null;

                }
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Shows the message with one OK button. OK opens the cases list in a new, cleared task and
     * finishes this screen, so the user cannot come back to this form.
     */
    public void alertDialog(String message) {
        Bt_Dialog alert_dialog = new Bt_Dialog(NewCaseActivity.this);
        alert_dialog.setdata(false, getString(R.string.alert_title), message, "", getResources().getString(R.string.ok));

        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();

                Intent nextintloc = new Intent(NewCaseActivity.this, CasesActivity.class);
                nextintloc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                nextintloc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(nextintloc);
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                finish();
            }
        });
        alert_dialog.show();

    }

    /**
     * Back never returns to an earlier screen: it starts the home screen in a new, cleared task
     * and finishes this one, and super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {

        Intent nextintloc = new Intent(NewCaseActivity.this, HomeActivity.class);
        nextintloc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        nextintloc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(nextintloc);
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }

}
