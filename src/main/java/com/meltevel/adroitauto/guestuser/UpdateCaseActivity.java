/*
 * Shows an editable form for a guest case passed in the intent under "submitted_array" and sends
 * the changes to the server. The form is prefilled from that case, with read-only fields disabled
 * or hidden, while the mobile number, registration number, vehicle name, chassis number, remarks,
 * vehicle state and city, payment mode and an optional RC image stay editable. initView wires
 * everything together: it fills the fields, requests payment modes through fetchPaymentModes and
 * addRadioButtons, and loads states through fetchState, while choosing a state calls fetchCity.
 * The spinner listeners, radio buttons and camera result write the shared fields str_state_id,
 * str_city_id, payment_mode_str and rcpath, and uploadWithImage reads them. submitForm resets
 * validate_check and runs validateForm, and it uploads only if no check cleared the flag; on
 * success a dialog restarts HomeActivity in a cleared task.
 */
package com.meltevel.adroitauto.guestuser;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.rejection.CameraActivityAgent;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.GetCities;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.Payment_modes;
import com.meltevel.adroitauto.guestuser.model.GuestSubmittedCases;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCaseActivity extends BaseActivity implements UIUpdateConstants {
    /**
     * The case being edited. It is set only when the intent carries "submitted_array", and
     * uploadWithImage reads its proposal id and cp name; without the extra it stays null.
     */
    GuestSubmittedCases cases;

    TextInputEditText client_company, branch_office, region_name, manager, executive,aggregator,
            productsubtype,producttype,customer_name,customer_email_et,customer_contact_no,
            vehical_reg_no,vehical_name,vehical_chasis_no,add_ref,edt_remarks;

    TextInputLayout client_company_textinputlayout, region_name_textinputlayout, branch_office_textinputlayout,
            manager_textinputlayout, executive_textinputlayout,textinputlayout_aggregator, textinputlayout_customer_name, textinputlayout_mobile,
            regnum_textinputlayout, customer_email_textinputlayout, vehicle_name_textinputlayout, vehical_chasis_no_textinputlayout,
            textinputlayout_productsubtype,textinputlayout_producttype,textinputlayout_add_ref,tl_remark;


    TextView val_payment_mode_error, val_image, txt_payment_mode;
    /**
     * Validation flag shared by validateForm and the shiftScreen helpers. It is set true before
     * checking, and the first failing check that still sees it true focuses and scrolls to its
     * field and sets it false, so later failures only show their message.
     */
    Boolean validate_check = Boolean.TRUE;
    MaterialSpinner spinner_state, spinner_city;
    LinearLayout payment_mode_ll;

    /**
     * onActivityResult handles both this request code and 13, the code that the RC image click
     * listener passes to startActivityForResult.
     */
    private static final int CAPTURE_RC_IMAGE_ACTIVITY_REQUEST_CODE = 303;
    ImageView rc_image;
    /**
     * Absolute path of the captured RC image. An empty value means no new image, and
     * uploadWithImage then calls the plain API without a multipart part; an image already stored
     * on the case is never put here.
     */
    String rcpath = "";
    /**
     * Vehicle state and city names and ids. The ids start as the case's values so fetchState and
     * fetchCity can preselect matching entries; spinner selections overwrite them, and the ids are
     * sent as vehicle_state and vehicle_city.
     */
    String str_state = "", str_city = "",str_state_id="",str_city_id="";


    /**
     * Id of the chosen payment mode as text, sent as fee_payment_mode. It stays empty until
     * addRadioButtons preselects or auto-picks a mode or the user taps a radio button.
     */
    String payment_mode_str="";

    /**
     * Modes parsed from the branch-users record in fetchPaymentModes; the field is replaced with a
     * new list on each successful lookup.
     */
    ArrayList<Payment_modes> payment_modesArrayList=new ArrayList<Payment_modes>();
    RadioGroup mRgAllButtons ;
    /**
     * One radio button per payment mode, each with its view id set to the mode id.
     */
    RadioButton[] rdbtn;


    MeltevelApplication app;
    FloatingActionButton btn_save;

    ScrollView scrollView;

    /**
     * statesList and citiesList back the two spinners, and index 0 of each is always a placeholder
     * prompt, so data row i sits at spinner position i+1; states holds the raw rows that
     * fetchState loads on the io thread.
     */
    MaterialSpinnerCustomAdapter adapter_state, adapter_cities;
    ArrayList<GeneralPojo> statesList = new ArrayList<GeneralPojo>();
    List<Cities> states;
    ArrayList<GeneralPojo> citiesList = new ArrayList<GeneralPojo>();


    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.guest_case_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setText(getString(R.string.update_case));
        app = (MeltevelApplication) getApplication();
        Utility.eventTrack(UpdateCaseActivity.this, "Agent UpdateNewCaseActivity", "Agent UpdateNewCaseActivity", "");
        initView();
    }

    /**
     * Last image file name built by getOutputMediaFile.
     */
    String name = "";

    /**
     * Binds the views, registers the click and text listeners, prefills from the case, and then
     * gives both spinners placeholder-only adapters before starting fetchState. str_state_id and
     * str_city_id are copied from the case before fetchState runs, and fetchState and fetchCity
     * depend on that to find the case's entries.
     */
    void initView() {
        rc_image = findViewById(R.id.rc_image);
        edt_remarks=(TextInputEditText)findViewById(R.id.edt_remarks);
        val_image = findViewById(R.id.val_image);
        txt_payment_mode=(TextView)findViewById(R.id.txt_payment_mode) ;
        payment_mode_ll=(LinearLayout) findViewById(R.id.payment_mode_ll);
        mRgAllButtons = findViewById(R.id.radiogroup) ;


        client_company = (TextInputEditText) findViewById(R.id.client_company);
        branch_office = (TextInputEditText) findViewById(R.id.branch_office);
        region_name = (TextInputEditText) findViewById(R.id.region_name);
        manager = (TextInputEditText) findViewById(R.id.manager);
        executive = (TextInputEditText) findViewById(R.id.executive);

        aggregator = (TextInputEditText) findViewById(R.id.aggregator);
        productsubtype = (TextInputEditText) findViewById(R.id.productsubtype);
        producttype = (TextInputEditText) findViewById(R.id.producttype);
        customer_name = (TextInputEditText) findViewById(R.id.customer_name);
        customer_email_et = (TextInputEditText) findViewById(R.id.customer_email_et);
        customer_contact_no = (TextInputEditText) findViewById(R.id.customer_contact_no);
        vehical_reg_no = (TextInputEditText) findViewById(R.id.vehical_reg_no);
        vehical_name = (TextInputEditText) findViewById(R.id.vehical_name);
        vehical_chasis_no = (TextInputEditText) findViewById(R.id.vehical_chasis_no);
        add_ref = (TextInputEditText) findViewById(R.id.add_ref);

        spinner_city = (MaterialSpinner) findViewById(R.id.spinner_vehicle_city);
        spinner_state = (MaterialSpinner) findViewById(R.id.spinner_vehicle_state);


        client_company_textinputlayout = (TextInputLayout) findViewById(R.id.client_company_textinputlayout);
        region_name_textinputlayout = (TextInputLayout) findViewById(R.id.region_name_textinputlayout);
        branch_office_textinputlayout = (TextInputLayout) findViewById(R.id.branch_office_textinputlayout);
        manager_textinputlayout = (TextInputLayout) findViewById(R.id.manager_textinputlayout);
        executive_textinputlayout = (TextInputLayout) findViewById(R.id.executive_textinputlayout);

        textinputlayout_aggregator = (TextInputLayout) findViewById(R.id.textinputlayout_aggregator);
        textinputlayout_customer_name = (TextInputLayout) findViewById(R.id.textinputlayout_customer_name);
        textinputlayout_mobile = (TextInputLayout) findViewById(R.id.textinputlayout_mobile);
        regnum_textinputlayout = (TextInputLayout) findViewById(R.id.regnum_textinputlayout);
        customer_email_textinputlayout = (TextInputLayout) findViewById(R.id.customer_email_textinputlayout);
        vehicle_name_textinputlayout = (TextInputLayout) findViewById(R.id.vehicle_name_textinputlayout);
        vehical_chasis_no_textinputlayout = (TextInputLayout) findViewById(R.id.vehical_chasis_no_textinputlayout);
        textinputlayout_productsubtype = (TextInputLayout) findViewById(R.id.textinputlayout_productsubtype);
        textinputlayout_producttype = (TextInputLayout) findViewById(R.id.textinputlayout_producttype);
        textinputlayout_add_ref = (TextInputLayout) findViewById(R.id.textinputlayout_add_ref);
        tl_remark = (TextInputLayout) findViewById(R.id.tl_remark);


        val_payment_mode_error=(TextView)findViewById(R.id.val_payment_mode_error);

        scrollView = (ScrollView)findViewById(R.id.step1_scroll);

        rc_image.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(UpdateCaseActivity.this, "Agent UpdateNewCaseActivity", "Agent UpdateNewCaseActivity|Capture RC Image", "");
                // Only a granted CAMERA permission opens the capture screen; otherwise a toast is
                // shown and rcpath keeps its previous value.
                final boolean camera = ContextCompat.checkSelfPermission(
                        UpdateCaseActivity.this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

                if (camera) {
                    // The path is fixed before the camera opens and is passed as "path" to
                    // CameraActivityAgent, and onActivityResult for code 13 then checks whether a
                    // file exists at this same path.
                    File file = getOutputMediaFile(1);
                    rcpath = file.getAbsolutePath();
                    Intent intent = new Intent(UpdateCaseActivity.this, CameraActivityAgent.class);
                    Bundle b = new Bundle();
                    b.putString("path", rcpath);
                    intent.putExtras(b);
                    startActivityForResult(intent, 13);
                } else {
                    Toast.makeText(UpdateCaseActivity.this, getString(R.string.need_camera_permission), Toast.LENGTH_SHORT).show();
                }
            }
        });


        btn_save = (FloatingActionButton) findViewById(R.id.btnUpdateCase);
        btn_save.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                Utility.eventTrack(UpdateCaseActivity.this, "Agent UpdateNewCaseActivity", "Agent UpdateNewCaseActivity|Update Button OnClick", "");
                submitForm();
            }
        });


        // Everything in this block runs only when a case was passed; without it the form stays
        // blank and cases stays null.
        if (getIntent().getSerializableExtra("submitted_array") != null) {
            cases = (GuestSubmittedCases) getIntent().getSerializableExtra("submitted_array");
            txt_case_id.setText("(" + getString(R.string.id) + " " + cases.getProposalId() + ")");

            txt_case_id.setVisibility(View.VISIBLE);
            // Read-only prefill pattern used below: a non-null, non-empty value is shown in a
            // disabled layout, while null or empty hides the whole layout so that it takes no
            // space.
            if (cases.getClientName() != null && !cases.getClientName().equalsIgnoreCase("")) {
                client_company.setText(cases.getClientName());
                client_company_textinputlayout.setVisibility(View.VISIBLE);
                client_company_textinputlayout.setEnabled(false);
            } else {
                client_company_textinputlayout.setVisibility(View.GONE);
            }
            if (cases.getRegionName() != null && !cases.getRegionName().equalsIgnoreCase("")) {
                region_name.setText(cases.getRegionName());
                region_name_textinputlayout.setVisibility(View.VISIBLE);
                region_name_textinputlayout.setEnabled(false);
            } else {
                region_name_textinputlayout.setVisibility(View.GONE);
            }
            if (cases.getBranchName() != null && !cases.getBranchName().equalsIgnoreCase("")) {
                branch_office.setText(cases.getBranchName());
                branch_office_textinputlayout.setVisibility(View.VISIBLE);
                branch_office_textinputlayout.setEnabled(false);
            } else {
                branch_office_textinputlayout.setVisibility(View.GONE);
            }
            if (cases.getManagerName() != null && !cases.getManagerName().equalsIgnoreCase("")) {
                manager.setText(cases.getManagerName());
                manager_textinputlayout.setVisibility(View.VISIBLE);
                manager_textinputlayout.setEnabled(false);
            } else {
                manager_textinputlayout.setVisibility(View.GONE);
            }
            if (cases.getExecutiveName() != null && !cases.getExecutiveName().equalsIgnoreCase("")) {
                executive.setText(cases.getExecutiveName());
                executive_textinputlayout.setVisibility(View.VISIBLE);
                executive_textinputlayout.setEnabled(false);
            } else {
                executive_textinputlayout.setVisibility(View.GONE);
            }

            // Visibility for product type and subtype depends on the id being set, but the text
            // shown is the matching name.
            if (cases.getProduct_type_id() != null && !cases.getProduct_type_id().equalsIgnoreCase("")) {
                producttype.setText(cases.getProduct_type_name());
                textinputlayout_producttype.setVisibility(View.VISIBLE);
                textinputlayout_producttype.setEnabled(false);
            } else {
                textinputlayout_producttype.setVisibility(View.GONE);
            }
            if (cases.getProduct_sub_type_id() != null && !cases.getProduct_sub_type_id().equalsIgnoreCase("")) {
                productsubtype.setText(cases.getProduct_sub_type_name());
                textinputlayout_productsubtype.setVisibility(View.VISIBLE);
                textinputlayout_productsubtype.setEnabled(false);
            } else {
                textinputlayout_productsubtype.setVisibility(View.GONE);
            }

            // Remarks are filled unconditionally and stay editable; uploadWithImage sends whatever
            // this field holds.
            edt_remarks.setText(cases.getRemarks());

            if (cases.getActual_client_name() != null && !cases.getActual_client_name().equalsIgnoreCase("")) {
                aggregator.setText(cases.getActual_client_name());
                textinputlayout_aggregator.setVisibility(View.VISIBLE);
                textinputlayout_aggregator.setEnabled(false);
            } else {
                textinputlayout_aggregator.setVisibility(View.GONE);
            }

            if (cases.getC_lan_no() != null && !cases.getC_lan_no().equalsIgnoreCase("")) {
                add_ref.setText(cases.getC_lan_no());
                textinputlayout_add_ref.setVisibility(View.VISIBLE);
                textinputlayout_add_ref.setEnabled(false);
            } else {
                textinputlayout_add_ref.setVisibility(View.GONE);
            }

            if (cases.getCpName() != null && !cases.getCpName().equalsIgnoreCase("")) {
                customer_name.setText(cases.getCpName());
                textinputlayout_customer_name.setVisibility(View.VISIBLE);
                textinputlayout_customer_name.setEnabled(false);
            } else {
                textinputlayout_customer_name.setVisibility(View.GONE);
            }
            // The mobile field stays editable and is only prefilled when the case has a non-empty
            // number.
            if (cases.getCpMobile() != null && !cases.getCpMobile().equalsIgnoreCase("")) {
                customer_contact_no.setText(cases.getCpMobile());
            }

            vehical_reg_no.setText(cases.getRegNo());
            if(cases.getVehicleName()!=null) {
                vehical_name.setText(cases.getVehicleName());
            }
            vehical_chasis_no.setText(cases.getChassis_no());

            // These four values seed the preselection in fetchState and fetchCity and are what
            // gets submitted if the user never touches the spinners.
            str_state=cases.getVehicle_state();
            str_city=cases.getVehicle_city();
            str_city_id=cases.getVehicle_city_id();
            str_state_id=cases.getVehicle_state_id();
            // The case's image is compared with equals directly, so it must be a non-null string.
            // Caches are skipped so Glide fetches the current image each time, and rcpath stays
            // empty, so this image is not uploaded again.
            if(!cases.getImage().equals("")) {
                try {
                    RequestOptions options = new RequestOptions();
                    options.placeholder(R.drawable.document_icon);
                    options.error(R.drawable.document_icon);
                    options.diskCacheStrategy(DiskCacheStrategy.NONE);
                    options.skipMemoryCache(true);
                    Glide.with(this).applyDefaultRequestOptions(options).load(cases.getImage()).into(rc_image);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

           // Looks up modes at branch level (from = 3), using the case's stored fee payment mode
           // name to preselect a radio button.
           fetchPaymentModes(3,cases.getClient_id(),cases.getRegion_id(),cases.getBranch_id(),cases.getFee_payment_mode());


        }


        vehical_name.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // These watchers only clear errors: once the text passes the same check that
                // validateForm uses, the error is set to empty. They never raise an error
                // themselves.
                if (!hasAlphaNumericName(vehical_name)) {
                    vehicle_name_textinputlayout.setError("");
                }
            }
        });

        customer_contact_no.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String et = customer_contact_no.getText().toString();
                // For example, typing the tenth character of the number clears the mobile error;
                // the number is not checked to be digits only.
                if (et.length() >= 10) {
                    textinputlayout_mobile.setError("");
                }
            }
        });

        vehical_reg_no.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!validateregNo(vehical_reg_no)) {
                    regnum_textinputlayout.setError("");
                }
            }
        });



        vehical_chasis_no.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    vehical_chasis_no_textinputlayout.setError("");
                }
            }
        });

        spinner_state.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View mView, int position, long id) {
                // Position 0 is the placeholder. A real state stores its id and name and reloads
                // the cities through fetchCity, while the placeholder resets the city list to just
                // its own prompt.
                if (position > 0) {
                    spinner_state.setError("");
                    str_state_id = statesList.get(position).getId();
                    str_state=statesList.get(position).getName();
                    StringBuilder vehicle_city = new StringBuilder();
                    vehicle_city.append("id ").append(str_state_id);
                    fetchCity(str_state_id);
                } else {
                    spinner_state.setError("");
                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo s = new GeneralPojo();
                    s.setName(getString(R.string.screen1_select_vehicle_city));
                    citiesList.add(s);
                    adapter_cities.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner spinner) {

            }
        });

        spinner_city.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View mView, int position, long id) {
                // Picking a real city stores it and moves focus to the remarks field with the
                // keyboard shown, because remarks is the next thing the user fills in.
                if (position > 0) {
                    spinner_city.setError("");
                    str_city_id = citiesList.get(position).getId();
                    str_city=citiesList.get(position).getName();
                    StringBuilder vehicle_city = new StringBuilder();
                    vehicle_city.append("id ").append(str_city_id);
                    edt_remarks.setFocusable(true);
                    edt_remarks.requestFocus();
                    showSoftKeyboard(edt_remarks);
                } else {
                    spinner_city.setError("");

                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner spinner) {

            }
        });

        // Placeholder-only lists give both spinners adapters at once, before fetchState finishes
        // in the background and replaces them.
        GeneralPojo s = new GeneralPojo();
        s.setName(getString(R.string.screen1_select_vehicle_state));
        statesList.add(s);

        adapter_state = new MaterialSpinnerCustomAdapter(UpdateCaseActivity.this,
                statesList, R.layout.text_spiner, R.layout.spiner_view);
        spinner_state.setAdapter(adapter_state);

        GeneralPojo s1 = new GeneralPojo();
        s1.setName(getString(R.string.screen1_select_vehicle_city));
        citiesList.add(s1);

        adapter_cities = new MaterialSpinnerCustomAdapter(UpdateCaseActivity.this,
                citiesList, R.layout.text_spiner, R.layout.spiner_view);
        spinner_city.setAdapter(adapter_cities);

        fetchState();
    }


    /**
     * The keyboard is requested only if the view actually took focus; SHOW_IMPLICIT marks it as a
     * request the input method may ignore.
     */
    public void showSoftKeyboard(View view){
        if(view.requestFocus()){
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }




    /**
     * validate_check must be reset before validateForm, because the shiftScreen helpers read and
     * clear it; the upload uses the field cases, which is null when no case was passed.
     */
    void submitForm() {
        validate_check = true;
        validateForm();
        if (validate_check)
            uploadWithImage(cases);
    }

    /**
     * Returns true when the name is invalid. The trimmed text must be 4 to 49 characters long and
     * contain only ASCII letters, digits and spaces: "Swift" passes, "Abc" fails on length, and
     * "Swift-2" fails on the hyphen.
     */
    public static boolean hasAlphaNumericName(TextInputEditText custName) {
        String name = custName.getText().toString().trim();
        if (name.length() >= 4 && name.length() < 50) {
            return !name.matches("[a-zA-Z0-9 ]+");
        } else {
            return true;
        }
    }

    /**
     * Returns true when the registration number is invalid, which means the trimmed text is
     * shorter than 5 characters. For example, "MH12" fails and "MH12A" passes, and no format is
     * checked.
     */
    public boolean validateregNo(TextInputEditText ferreg) {
        String val = ferreg.getText().toString().trim();
        if (val.length() < 5) {
            return true;
        }

        return false;
    }

    /**
     * Asks LocalDB for branch users by client, region and branch id and reads only the first
     * record. If that record's bo_id or bo_name is empty, or if the lookup fails, nothing changes,
     * so the payment section keeps its layout visibility. The list must not be empty, since get(0)
     * is called without a check.
     */
    void fetchPaymentModes(final int from, final String c_id, final String ro_id, final String bo_id, final String payment_mode_str ) {
            LocalDB.getInstance(UpdateCaseActivity.this).getBranchUsers(from, c_id, ro_id, bo_id, "", new GetBranches() {

            @Override
            public void onSuccess(final List<BranchUsers> paymentModes) {
                if (!paymentModes.get(0).getBo_id().equals("") && !paymentModes.get(0).getBo_name().equals("")) {


                    payment_modesArrayList=new ArrayList<>();
                    try {
                        // 3: branch office, 2: regional office, otherwise client
                        JSONArray jsonArray = null;
                        if (from == 3) jsonArray = new JSONArray(paymentModes.get(0).getBo_payment_modes());
                        else if (from == 2) jsonArray = new JSONArray(paymentModes.get(0).getRo_payment_modes());
                        else jsonArray = new JSONArray(paymentModes.get(0).getClient_payment_modes());

                        // Each array element is turned back into JSON text and mapped by Gson onto
                        // a Payment_modes object.
                        for (int i = 0; i < jsonArray.length(); i++){
                            Payment_modes paymentMode = new Gson().fromJson(jsonArray.get(i).toString(), Payment_modes.class);
                            payment_modesArrayList.add(paymentMode);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block runs even after a JSONException, so modes parsed
                        // before a bad element still get buttons. An empty list hides the payment
                        // section, and validateForm then skips the payment check.
                        if (payment_modesArrayList != null && payment_modesArrayList.size() > 0) {
                            payment_mode_ll.setVisibility(View.VISIBLE);
                            addRadioButtons(payment_modesArrayList, payment_mode_str);
                        } else {
                            payment_mode_ll.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onFailure(String noData) {
            }
        });
    }


    /**
     * Rebuilds the payment-mode UI from the given list, preselecting the mode whose name matches
     * payment_mode. An empty list would take the else branch and leave a visible group with no
     * buttons, but fetchPaymentModes only calls it with at least one mode.
     */
    public void addRadioButtons(ArrayList<Payment_modes> paymentModes, String  payment_mode) {
            // With exactly one mode, no radio group is shown and the mode's id is kept in the
            // tag of txt_payment_mode and in payment_mode_str, and the group's
            // validation is skipped because the group is GONE.
            if (paymentModes.size() == 1) {
                val_payment_mode_error.setVisibility(View.INVISIBLE);
                payment_mode_str=paymentModes.get(0).getId()+"";
                mRgAllButtons.setVisibility(View.GONE);
                txt_payment_mode.setVisibility(View.VISIBLE);
                txt_payment_mode.setText(paymentModes.get(0).getName());
                txt_payment_mode.setTag(paymentModes.get(0).getId());
            } else {
                mRgAllButtons.setVisibility(View.VISIBLE);
                txt_payment_mode.setVisibility(View.GONE);
                // Old buttons are removed and the check is cleared first, so a repeated call does
                // not stack duplicate buttons or keep a stale selection.
                mRgAllButtons.removeAllViews();
                mRgAllButtons.setOrientation(LinearLayout.HORIZONTAL);
                rdbtn = new RadioButton[paymentModes.size()];
                mRgAllButtons.clearCheck();
                for (int i = 0; i < paymentModes.size(); i++) {
                    rdbtn[i] = new RadioButton(this);
                    // The mode id doubles as the view id, so both the click listener and
                    // getCheckedRadioButtonId can return the mode id directly.
                    rdbtn[i].setId(paymentModes.get(i).getId());
                    rdbtn[i].setText(paymentModes.get(i).getName());
                    rdbtn[i].setTextSize(13);
                    // When the user type is not "1", a mode named "Client will pay" (trimmed, case
                    // ignored) is shown disabled; it can still be preselected by the name match
                    // below.
                    if (!(Pref.getIn().getUserType().equalsIgnoreCase("1")) && paymentModes.get(i).getName().toString().trim().equalsIgnoreCase("Client will pay")) {
                        rdbtn[i].setEnabled(false);
                    }
                    rdbtn[i].setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            // A button preselected by setChecked below does not fire this
                            // listener, so its id is stored in payment_mode_str where it is
                            // checked.
                            payment_mode_str=v.getId()+"";
                            val_payment_mode_error.setVisibility(View.INVISIBLE);
                        }
                    });
                    // Preselection compares trimmed names with case ignored, not ids. For example,
                    // a stored mode "cash " checks a button named "Cash" and copies that button's
                    // id into payment_mode_str.
                    if (paymentModes.get(i).getName().toString().trim().equalsIgnoreCase(payment_mode)){
                        rdbtn[i].setChecked(true);
                        payment_mode_str=paymentModes.get(i).getId()+"";
                    }

                    mRgAllButtons.addView(rdbtn[i]);
                }
            }
    }



    /**
     * Reads all states on an io thread and handles the result on the main thread. onComplete
     * rebuilds the list with the placeholder first, selects the case's state or the only state,
     * and then resets the city spinner to its placeholder. For example, with states [A, B, C] and
     * str_state_id matching B, index is 1 and position 2 is selected; with a single state and no
     * match, position 1 is selected.
     */
    void fetchState() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                states = LocalDB.getInstance(UpdateCaseActivity.this).getDb().meltevelDao().getStates();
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
                        spinner_state.setError("");
                        statesList = new ArrayList<>();
                        statesList.clear();
                        GeneralPojo s = new GeneralPojo();
                        s.setName(getString(R.string.screen1_select_vehicle_state));
                        statesList.add(s);
                        int index = -1;
                        if (states.size() > 0) {
                            for (int i = 0; i < states.size(); i++) {
                                GeneralPojo p = new GeneralPojo();
                                p.setId(states.get(i).getState_id());
                                p.setName(states.get(i).getState_name());
                                if (str_state_id.equalsIgnoreCase(states.get(i).getState_id())) {
                                    index = i;
                                }
                                statesList.add(p);
                            }
                        }
                        adapter_state = new MaterialSpinnerCustomAdapter(UpdateCaseActivity.this, statesList, R.layout.text_spiner, R.layout.spiner_view);
                        spinner_state.setAdapter(adapter_state);

                        if (index != -1) {
                            spinner_state.setSelection(index + 1);
                        } else if (statesList.size() == 2) {
                            spinner_state.setSelection(1);
                        }

                        // The city list is reset after the state selection is made, and a fresh
                        // adapter replaces the old one so the spinner shows only the prompt.
                        citiesList = new ArrayList<>();
                        citiesList.clear();
                        GeneralPojo s1 = new GeneralPojo();
                        s1.setName(getString(R.string.screen1_select_vehicle_city));
                        citiesList.add(s1);
                        adapter_cities.notifyDataSetChanged();
                        spinner_city.setSelection(0);
                        spinner_city.setEmpty("");

                        adapter_cities = new MaterialSpinnerCustomAdapter(UpdateCaseActivity.this,
                                citiesList, R.layout.text_spiner, R.layout.spiner_view);
                        spinner_city.setAdapter(adapter_cities);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a failed query the spinners keep the placeholder-only lists from
                        // initView.
                        new StringBuilder().append("data not available").append(e.getMessage());
                    }
                });
    }

    /**
     * Fills the city spinner for one state the same way fetchState fills the state spinner. It
     * selects the city whose id matches str_city_id, or the only city, and otherwise focuses and
     * opens the spinner so the user has to pick one. For example, with three cities and no match
     * the dropdown opens, and with one city position 1 is selected.
     */
    void fetchCity(String state_id) {
        LocalDB.getInstance(UpdateCaseActivity.this).getCities(state_id, new GetCities() {
            @Override
            public void onSuccess(List<Cities> cities) {
                spinner_city.setError("");
                citiesList = new ArrayList<>();
                citiesList.clear();
                GeneralPojo s = new GeneralPojo();
                s.setName(getString(R.string.screen1_select_vehicle_city));
                citiesList.add(s);
                int index = -1;
                if (cities.size() > 0) {
                    for (int i = 0; i < cities.size(); i++) {
                        GeneralPojo p = new GeneralPojo();
                        p.setId(cities.get(i).getCity_id());
                        p.setName(cities.get(i).getCity_name());
                        if (str_city_id.equalsIgnoreCase(cities.get(i).getCity_id())) {
                            index = i;
                        }

                        citiesList.add(p);
                    }
                }

                adapter_cities = new MaterialSpinnerCustomAdapter(UpdateCaseActivity.this,
                        citiesList, R.layout.text_spiner, R.layout.spiner_view);
                spinner_city.setAdapter(adapter_cities);
                if (index != -1) {
                    spinner_city.setSelection(index + 1);
                } else if (citiesList.size() == 2) {
                    spinner_city.setSelection(1);
                }else {
                    spinner_city.requestFocus();
                    spinner_city.performClick();
                }
            }

            @Override
            public void onFailure(String noData) {

            }
        });
    }

    /**
     * Clears the old errors and then checks the fields in on-screen order: mobile, registration
     * number, vehicle name, state, city and payment mode. The first failure gets focus and a
     * scroll. Customer name and the RC image are cleared here but never checked, so an update
     * without an image passes.
     */
    void validateForm() {

        validate_check = true;
        val_image.setVisibility(View.INVISIBLE);

        textinputlayout_customer_name.setError("");
        textinputlayout_mobile.setError("");
        regnum_textinputlayout.setError("");
        vehical_chasis_no_textinputlayout.setError("");
        vehicle_name_textinputlayout.setError("");
        vehical_chasis_no_textinputlayout.setError("");

        spinner_city.setError("");
        spinner_state.setError("");


        if (validatemob(customer_contact_no)) {
            String msg=getString(R.string.screen1_pls_enter_mobile);
            // An empty field gets the "enter mobile" prompt and 1 to 9 characters get the "enter
            // correct mobile" prompt.
            if(customer_contact_no.getText().toString().length()>0){
                msg=getString(R.string.screen1_pls_enter_correct_mobile);
            }
            shiftScreenShowError(msg, textinputlayout_mobile, customer_contact_no);
        }

        if (validateregNo(vehical_reg_no)) {
            shiftScreenShowError(getString(R.string.screen1_enter_vehicle_regno), regnum_textinputlayout, vehical_reg_no);
        }

        if (hasAlphaNumericName(vehical_name)) {
            shiftScreenShowError(getString(R.string.screen1_pls_enter_vehicle_name), vehicle_name_textinputlayout, vehical_name);
        }

        // The spinners are checked only while visible, so a hidden spinner never blocks
        // submission.
        if (spinner_state.getVisibility() == View.VISIBLE && validateSpn(spinner_state)) {
            shiftScreenShowError(getString(R.string.screen1_pls_select_state), spinner_state, spinner_state);
        }

        if (spinner_city.getVisibility() == View.VISIBLE && validateSpn(spinner_city)) {
            shiftScreenShowError(getString(R.string.screen1_pls_select_city), spinner_city, spinner_city);
        }

        if (payment_mode_ll.getVisibility()==View.VISIBLE) {
            // Only a visible group with nothing checked fails. With a single mode the group is
            // GONE and txt_payment_mode carries the mode, so the check passes.
            if (mRgAllButtons.getVisibility() == View.VISIBLE && mRgAllButtons.getCheckedRadioButtonId() == -1) {
                val_payment_mode_error.setText(getString(R.string.screen1_pls_select_payment_mode));
                val_payment_mode_error.setVisibility(View.VISIBLE);
                shiftscreen(payment_mode_ll);
            }
        }

    }

    /**
     * Returns true (invalid) when the spinner is still on the placeholder at position 0.
     */
    public boolean validateSpn(MaterialSpinner spn) {
        if (spn.getSelection() > 0 && spn.getSelectedItem().toString().length() >= 0)
            return false;

        return true;
    }

    /**
     * Returns true (invalid) for fewer than 10 trimmed characters. There is no upper limit or
     * digit check, so "98765" fails and "98765432101" passes.
     */
    public boolean validatemob(EditText mob) {
        String num = mob.getText().toString().trim();
        if (num.length() < 10) {
            return true;
        }

        return false;
    }

    /**
     * Unlike the other checks, true means valid here: the text must be non-empty and match
     * Patterns.EMAIL_ADDRESS, and empty text returns false.
     */
    public boolean validateEmail(EditText email) {
        String e = email.getText().toString().trim();
        if (e.length() > 0)
            return Patterns.EMAIL_ADDRESS.matcher(e).matches();
        else
            return false;
    }

    /**
     * Always shows the message on the layout, but only the first error after a reset moves focus
     * and scrolls. The scroll is posted, so it runs after the pending layout pass and uses the
     * layout's top position.
     */
    public void shiftScreenShowError(String errorMsg, TextInputLayout textView, final View et) {


        textView.setError(errorMsg);
        if (validate_check) {
            et.requestFocus();
            validate_check = false;
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, textView.getTop());
                }
            });
        }
    }

    /**
     * Spinner overload: the spinner itself takes focus and the scroll target, and et is not used.
     */
    public void shiftScreenShowError(String errorMsg, MaterialSpinner textView, final View et) {


        textView.setError(errorMsg);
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
    }

    /**
     * Used for the payment section, which has no error slot of its own. It scrolls to the bottom
     * of the view rather than its top, and only for the first error.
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
     * Returns true when the trimmed text is empty.
     */
    public boolean validateET(EditText et) {
        String val = et.getText().toString().trim();
        if (val.length() == 0) {
            return true;
        }

        return false;
    }


    void showProgressDialog(String message) {
        Utility.showProgressDialog_Loader(UpdateCaseActivity.this, message, "");
    }

    void dismissDialog() {
        Utility.dismissDialog_Loader(UpdateCaseActivity.this);
    }


    /**
     * Builds a content URI through FileProvider with the app's authority string, which must match
     * a provider declared for these files.
     */
    private Uri getOutputMediaFileUri(File mediaFile) {
        return FileProvider.getUriForFile(this, "com.meltevel.adroitauto.provider", mediaFile);
    }

    /**
     * Handles two capture paths. For code 303, RESULT_OK loads the file at rcpath and any other
     * result clears rcpath. For code 13 the result code is ignored and the existence of the file
     * at rcpath decides. Caching is disabled so that a new capture at a reused path is not shown
     * from cache.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

       if (requestCode == CAPTURE_RC_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                rc_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.document_icon);
                options.error(R.drawable.document_icon);
                options.diskCacheStrategy(DiskCacheStrategy.NONE);
                options.skipMemoryCache(true);
                Glide.with(this).applyDefaultRequestOptions(options).load(new File(rcpath)).into(rc_image);
                val_image.setVisibility(View.INVISIBLE);
            } else {
                rcpath = "";
            }
        } else if (requestCode == 13) {
            // Result of CameraActivityAgent; the image is written to rcpath
            File f = new File(rcpath);


            if (f.exists()) {
                rc_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.document_icon);
                options.error(R.drawable.document_icon);
                Glide.with(this).applyDefaultRequestOptions(options).load(new File(rcpath)).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(rc_image);
                val_image.setVisibility(View.GONE);

            } else {
                // No file means the camera saved nothing, so rcpath is cleared, the upload will
                // send no image, and the view falls back to the document icon.
                rcpath = "";

                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.document_icon);
                options.error(R.drawable.document_icon);
                Glide.with(this).applyDefaultRequestOptions(options).load(R.drawable.document_icon).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(rc_image);


            }
        }


    }

    /**
     * Returns a new bitmap rotated by angle degrees, with filtering enabled. For example, rotating
     * a 400x300 source by 90 gives a 300x400 result.
     */
    public static Bitmap RotateBitmap(Bitmap source, float angle)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
    /**
     * The file sits in app-private storage under MeltevelAutoCT/Gallery. The name follows the
     * pattern Image_yyyyMMdd_HHmmss.jpg, with one-second resolution, so two captures within the
     * same second get the same path. type is not read.
     */
    private File getOutputMediaFile(int type) {
        File mediaStorageDir = new File(getFilesDir(), "MeltevelAutoCT/Gallery");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        // Create a media file name

        Date date = new Date();
        // The pattern uses the default locale. Hour 14, minute 05 and second 09 give the suffix
        // _140509 after the date part.
        SimpleDateFormat tsLong = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String ts = tsLong.format(date.getTime());

        name = "Image_" + ts + ".jpg";
        String uriSting = (mediaStorageDir.getPath() + File.separator + name);
        File mediaFile = new File(uriSting);

        return mediaFile;
    }

    /**
     * Wraps the file at imagepath as the multipart form field "rcimage", keeping the file's own
     * name. The request body reads the file content when the request is written, so the file must
     * still exist at that time.
     */
    private MultipartBody.Part getMultiPart(String imagepath) {
        new StringBuilder().append("imagepath::").append(imagepath);
        File file = new File(imagepath);
        new StringBuilder().append("file exist::").append(file.exists());
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        return MultipartBody.Part.createFormData("rcimage", file.getName(), requestBody);
    }

    /**
     * Builds the update parameters and sends them with or without the RC image. Later puts replace
     * earlier ones for the same key, so reg_no, cp_mobile and vehicle_name come from the edit
     * fields, not from the case. A progress dialog is shown before the call and dismissed on every
     * callback path.
     */
    void uploadWithImage(GuestSubmittedCases cases) {
        Utility.eventTrack(UpdateCaseActivity.this, "Agent UpdateNewCaseActivity", "Agent UpdateNewCaseActivity| API guestupdatecasedetails", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("case_id", cases.getProposalId());
        // cp_name comes from the stored case (its field is not editable); chassis_no is what the
        // field holds.
        params.put("cp_name", cases.getCpName());
        params.put("cp_mobile", cases.getCpMobile());
        params.put("vehicle_name", cases.getVehicleName());
        params.put("reg_no", cases.getRegNo());
        params.put("remarks", edt_remarks.getText().toString());
        params.put("chassis_no", vehical_chasis_no.getText().toString());

        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("mobile", Pref.getIn().getPhone_number());
        params.put("reg_no", vehical_reg_no.getText().toString());
        params.put("cp_mobile", customer_contact_no.getText().toString());
        params.put("vehicle_name", vehical_name.getText().toString());
        params.put("fee_payment_mode", payment_mode_str);
        // These are the spinner selections, or the case's ids if the user never changed the
        // spinners.
        params.put("vehicle_state", str_state_id);
        params.put("vehicle_city", str_city_id);
        params.put("action", getResources().getString(R.string.guestupdatecasedetails));
        showProgressDialog(getString(R.string.loading));

        // A non-empty rcpath selects the multipart call with the image; otherwise the plain
        // apiCall sends only the parameters.
        if (rcpath != null && !rcpath.equalsIgnoreCase("")) {
            RetrofitClient.getInstance().getNoCryptResImages(UpdateCaseActivity.this, params, getMultiPart(rcpath), new APIResponse() {
                @Override
                public void onSuccess(String response) {
                    JSONObject obj = null;
                    // If the response is not JSON or has no integer "status", status stays 0 and
                    // the error branch handles it, possibly with obj still null.
                    int status = 0;
                    try {
                        obj = new JSONObject(response);
                        status = obj.getInt("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
                    if (status == 1)
                        try {
                            // After a successful upload the local image file is deleted; a failed
                            // delete is ignored and does not affect the success dialog.
                            try {
                                File file = new File(rcpath);
                                file.delete();
                            } catch (Exception e) {
                            }

                            try {


                                // With no case name in Pref the generic "case updated" text is
                                // shown; otherwise the stored case name is put in front of the
                                // "updated" text.
                                if (Pref.getIn().getCaseName().equals(""))
                                    alertCaseDialog(getString(R.string.alert_title), getString(R.string.screen1_case_updated_sus));
                                else
                                    alertCaseDialog(getString(R.string.alert_title), (Pref.getIn().getCaseName().equals("")?getString(R.string.case_text):Pref.getIn().getCaseName()) + " " + getString(R.string.screen1_updated_sus));


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } finally {
                            dismissDialog();
                        }
                    else {
                        dismissDialog();
                        Utility.apiErrorStatusRes(UpdateCaseActivity.this, status, obj);
                    }
                }

                @Override
                public void onFailure(String message) {
                    dismissDialog();
                    Validation vObj = new Validation();
                    vObj.showErrorAlert(getString(R.string.alert), message, UpdateCaseActivity.this, null, null);
                }
            });
        } else {
            // Plain request without an image. On success it logs an event and shows the generic
            // updated message.
            RetrofitClient.getInstance().apiCall(UpdateCaseActivity.this, params, true, new APIResponse() {
                @Override
                public void onSuccess(String response) {
                    JSONObject obj = null;
                    int status = 0;
                    try {
                        obj = new JSONObject(response);
                        status = obj.getInt("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissDialog();
                    }
                    if (status == 1)
                        try {

                            Utility.eventTrack(UpdateCaseActivity.this, "Agent UpdateNewCaseActivity", "Agent UpdateNewCaseActivity| API guestupdatecasedetails| SubmittedCasesActivity", "");

                            alertCaseDialog(getString(R.string.alert_title), getString(R.string.screen1_case_updated_sus));

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissDialog();
                        }
                    else {
                        dismissDialog();
                        Utility.apiErrorStatusRes(UpdateCaseActivity.this, status, obj);
                    }
                }

                @Override
                public void onFailure(String message) {
                    dismissDialog();
                    Validation vObj = new Validation();
                    vObj.showErrorAlert(getString(R.string.alert), message, UpdateCaseActivity.this, null, null);
                }
            });
        }
    }

    /**
     * Shows a one-button dialog. Its close and OK buttons both dismiss it and start HomeActivity
     * with NEW_TASK, CLEAR_TOP and CLEAR_TASK, which empties the task, so this form cannot be
     * reached with Back afterwards.
     */
    public void alertCaseDialog(String title, String message) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(UpdateCaseActivity.this);
        alert_dialog.setdata(true, title, message, "",getResources().getString(R.string.ok));

        alert_dialog.btn_close.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                Intent intent = new Intent(UpdateCaseActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });
        alert_dialog.btn_ok.setOnClickListener(new BaseActivity.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                Intent intent = new Intent(UpdateCaseActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        });

        alert_dialog.show();
    }


    /**
     * Back goes to HomeActivity instead of the previous screen. The second setFlags replaces the
     * first, so the final flags are NEW_TASK and CLEAR_TASK. The activity then applies the slide
     * animation and finishes without calling super.
     */
    @Override
    public void onBackPressed() {

            Intent intent = new Intent(UpdateCaseActivity.this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();

    }

}
