package com.meltevel.adroitauto.activities.bgv;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.bgv.adapter.SlidingImageAdapter;
import com.meltevel.adroitauto.activities.bgv.camera.CameraActivityBGV;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.db.GetCities;
import com.meltevel.adroitauto.db.GetPincodes;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.LocationInfo;
import com.meltevel.adroitauto.db.models.Pincodes;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.dynamiclayout.Validation_rules;
import com.meltevel.adroitauto.model.imagedata.Values;
import com.meltevel.adroitauto.smoothdaterangepicker.date.SmoothDateRangePickerFragment;
import com.meltevel.adroitauto.utils.MultichoiceAlertDialog;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.zoom_image_slider.ZoomImageAct;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.lang.reflect.Type;
import java.util.Arrays;
import org.json.JSONException;

/**
 * Second step of a new BGV case. It validates the dynamic form fields and fills two state, city
 * and pincode address blocks.
 *
 * globalValidation checks one dynamically built field at a time. It stores the field's value in
 * fieldValuesHashMap, records address ids per alias in aliasMap, and writes the feature back into
 * featuresJsonArray.
 *
 * Each listener and watcher below writes its result into the single validation field of this
 * activity, so the field only reflects the control that changed most recently.
 */
public class BGVNewCaseStep2Activity extends BaseActivity {

    Calendar myCalendar;
    LinearLayout mainLayout;
    LinearLayout subchild;
    View child;
    LinearLayout dot_layout;
    MaterialSpinner spinner_city, spinner_city1;
    MaterialSpinner spinner_pincode,
            spinner_pincode1;
    MaterialSpinner spinner_state,
            spinner_state1;
    LinearLayout zoom_activity;
    ScrollView scrollView;
    ConstraintLayout breadcrumb;
    ConstraintLayout breadcrumb1;

    int rowid;

    int staticFormid1;
    int staticFormid2;

    boolean staticFormFlag1;
    boolean staticFormFlag1Mand;
    boolean staticFormFlag2;
    boolean staticFormFlag2Mand;

    boolean validation = false;
    boolean validation_fe = false;

    String alias_1, alias_2;

    JSONArray jsonArray;
    JSONArray featuresJsonArray;
    Features features;
    Screen_3 screen_3;

    String template_id = "", template_data = "", case_id = "", field_values = "", field_values_new = "", extra_field_values = "";

    String qc_template_id = "";
    /**
     * Both flags start as TRUE, because validate_check is assigned inside the initializer of
     * validate_check_fe.
     */
    Boolean validate_check, validate_check_fe = validate_check = Boolean.TRUE;

    /**
     * Static, so the list is shared by every instance and outlives the activity; it stays null
     * until assigned.
     */
    public static ArrayList<Groups> specialImagesArray;

    FloatingActionButton submit;
    List<Object> allTxts = new ArrayList<>();

    LinearLayout staticLL;

    LocationUpdates gpsTracker;
    boolean check = false;
    boolean check_fe = false;

    //for textview data collection
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    HashMap<String, Object> finalValuesHashMap = new HashMap<>();

    /**
     * Only tempJsonObject is created here; jsonObject and jsonMap stay null until assigned.
     */
    JSONObject jsonObject, jsonMap, tempJsonObject = new JSONObject();

    HashMap<String, Object> extrafieldValuesHashMap = new HashMap<>();
    HashMap<String, Object> fieldHashMap = new HashMap<>();

    ArrayList<MaterialSpinner> spinnersList = new ArrayList<>();
    ArrayList<String> spinners_ids = new ArrayList<>();

    HashMap<String, Object> hashMap = new HashMap<>();
    HashMap<String, Object> extrashashMap = new HashMap<>();

    final int TAKE_MULTI_PICTURE = 12;

    String fromscreen = "";

    boolean screen1_flag = false, screen2_flag = false, screen3_flag = false, screen4_flag = false;

    ArrayList<String> zoomimages = new ArrayList<>();

    MaterialSpinnerCustomAdapter adapter_state, adapter_cities, adapter_pincode, adapter_state1, adapter_cities1, adapter_pincode1;
    ArrayList<GeneralPojo> statesList = new ArrayList<>();
    ArrayList<GeneralPojo> statesList1 = new ArrayList<>();

    ArrayList<GeneralPojo> citiesList = new ArrayList<>();
    ArrayList<GeneralPojo> citiesList1 = new ArrayList<>();
    ArrayList<GeneralPojo> pincodeList = new ArrayList<>();
    ArrayList<GeneralPojo> pincodeList1 = new ArrayList<>();

    String str_state = "", str_city = "", str_state_id = "", str_city_id = "", str_pincode_id = "", str_pincode = "";
    String str_state1 = "", str_city1 = "", str_state_id1 = "", str_city_id1 = "", str_pincode_id1 = "", str_pincode1 = "";

    HashMap<String, Object> aliasMap = new HashMap<>();
    boolean audioFlag = false;

    /**
     * Start at -1, outside any valid list index.
     */
    int state_pos = -1, city_pos = -1, pincode_pos = -1;
    int state_pos1 = -1, city_pos1 = -1, pincode_pos1 = -1;

    String state_txt = "", city_txt = "", pincode_txt = "";
    String state_txt1 = "", city_txt1 = "", pincode_txt1 = "";

    Images hiddenAudioImage = null;
    /**
     * Static and shared across instances; entries persist until cleared.
     */
    public static ArrayList<Images> signatureImages = new ArrayList<>();
    public static ArrayList<Images> videoImages = new ArrayList<>();

    List<CaseImages> caseImagesArrayList = null;

    /**
     * Filter for edit texts that rejects input containing surrogate characters (such as emoji),
     * non-spacing marks or other symbols.
     */
    public static InputFilter[] getFilter() {
        // A new filter array is built on every call, so instances are never shared between edit
        // texts.
        return new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end,
                                               Spanned dest, int dstart, int dend) {
                        for (int i = start; i < end; i++) {
                            int type = Character.getType(source.charAt(i));
                            // The check runs per UTF-16 char, so an emoji outside the Basic
                            // Multilingual Plane is caught by its surrogate halves; combining
                            // accents and symbols such as © are caught by the other two types.
                            if (type == Character.SURROGATE || type == Character.NON_SPACING_MARK || type == Character.OTHER_SYMBOL) {
                                // Returning an empty string drops the whole inserted chunk, not
                                // just the offending char, so pasting "ab😀" inserts nothing.
                                return "";
                            }
                        }
                        // Null tells the framework to keep the source text unchanged.
                        return null;
                    }
                }
        };
    }

    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.activity_new_case_step2_bgv;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The locale is applied again on every resume, not only when the layout id is requested.
        LocaleManager.setLocale(this);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioFlag = true;
        gpsTracker = new LocationUpdates(this);
        InternalCaseActivity.internalCaseActivity = null;
        DirectCaseFragment.context = null;
        AssignedCasesFragment.context = null;
        OfflineFragment.context = null;
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;

        if (subchild == null) {
            subchild = new LinearLayout(this);
            subchild.setOrientation(LinearLayout.VERTICAL);
        }


        spinnersList = new ArrayList<>();
        spinners_ids = new ArrayList<>();
        hashMap = new HashMap<>();
        extrashashMap = new HashMap<>();

        myCalendar = Calendar.getInstance();

        breadcrumb1 = findViewById(R.id.breadcrumb1);
        breadcrumb = findViewById(R.id.breadcrumb);

        mainLayout = findViewById(R.id.mainLayout);
        scrollView = findViewById(R.id.scrollview);

        submit = findViewById(R.id.btnSubmit);


        header.setText(getString(R.string.case_dtl));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            template_data = bundle.getString("template_data");
            field_values_new = bundle.getString("field_values_new");
            field_values = bundle.getString("field_values");

            if (!field_values_new.equalsIgnoreCase("")) {
                finalValuesHashMap = new Gson().fromJson(field_values_new, HashMap.class);
            }

            if (!field_values.equalsIgnoreCase("")) {
                fieldHashMap = new Gson().fromJson(field_values, HashMap.class);
            }

            case_id = bundle.getString("case_id");

            txt_case_id.setVisibility(View.VISIBLE);
            txt_case_id.setText("(" + getString(R.string.id) + " " + case_id + ")");
            if (case_id.length() > 12)
                txt_case_id.setTextSize(10);
            template_id = bundle.getString("template_id");

            rowid = bundle.getInt("rowid");

            if (bundle.containsKey("fromscreen")) {
                fromscreen = bundle.getString("fromscreen");
                Utility.eventTrack(BGVNewCaseStep2Activity.this, "Android|BGV| " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2"), "BGV " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2") + "| fromscreen", "" + (case_id.equals("") ? rowid : case_id));
            }

            screen1_flag = bundle.getBoolean("screen1_flag");
            screen2_flag = bundle.getBoolean("screen2_flag");
            screen3_flag = bundle.getBoolean("screen3_flag");
        }

        if (fromscreen.equalsIgnoreCase("screen4")) {
            MeltevelApplication.startAudioRecording(case_id, "" + rowid, "screen4");
            breadcrumb.setVisibility(View.GONE);
            breadcrumb1.setVisibility(View.VISIBLE);
        } else
            MeltevelApplication.startAudioRecording(case_id, "" + rowid, "screen2");


        try {
            if (template_data != null) {
                jsonObject = new JSONObject(template_data);

                if (jsonObject.has(fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2")) {
                    if (jsonObject.getJSONObject(fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2").has("values")) {
                        jsonArray = jsonObject.getJSONObject(fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2").getJSONArray("values");

                        if (jsonObject.getJSONObject(fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2").has("map"))
                            jsonMap = jsonObject.getJSONObject(fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2").getJSONObject("map");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject data = jsonArray.getJSONObject(i);
                            featuresJsonArray = jsonArray.getJSONObject(i).getJSONArray("features");
                            View heading = getLayoutInflater().inflate(R.layout.sideheading, null);
                            TextView subheading = (TextView) heading.findViewById(R.id.subheading);

                            subheading.setText(data.getString("name"));
                            if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                subheading.setText(data.getString("name"));
                            } else {
                                subheading.setText(Utility.getLanguageText(this, data.getString("name"), "Feature Groups"));
                            }

                            final int feature_group_id = data.getInt("id");
                            mainLayout.addView(heading);

                            for (int j = 0; j < featuresJsonArray.length(); j++) {
                                child = null;
                                features = new Gson().fromJson(featuresJsonArray.get(j).toString(), Features.class);
                                boolean time = features.getField_type().equalsIgnoreCase("time");
                                if (time || features.getField_type().equalsIgnoreCase("alphabets") || features.getField_type().equalsIgnoreCase("date") || features.getField_type().equalsIgnoreCase("date_range") || features.getField_type().equalsIgnoreCase("alphanumeric") ||
                                        (features.getField_type().equalsIgnoreCase("numeric") && (features.getValidation_rules().getInfo().getFe() != null && features.getValidation_rules().getInfo().getFe().getShow() == 1))) {

                                    child = getLayoutInflater().inflate(R.layout.edittextlayout_bgv_new, null);

                                    child.setId(features.getId() + 600000);
                                    final TextView name = (TextView) child.findViewById(R.id.name);
                                    name.setText(features.getName());
                                    if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        name.setText(features.getName());
                                    } else {
                                        name.setText(Utility.getLanguageText(this, features.getName(), "Features"));
                                    }

                                    final TextInputLayout error = child.findViewById(R.id.textinputlayout);
                                    final EditText editText = child.findViewById(R.id.txtEdit);

                                    ImageView addimage = child.findViewById(R.id.add_image);
                                    addimage.setId(features.getId() + 3000000);

                                    ImageView copy = child.findViewById(R.id.copy);
                                    LinearLayout co_ll = child.findViewById(R.id.co_ll);
                                    TextView co_tv = child.findViewById(R.id.co_tv);
                                    ImageView co_image = child.findViewById(R.id.co_image);
                                    RelativeLayout co_image_rl = child.findViewById(R.id.co_image_rl);

                                    String valueText = "";

                                    if (features.getValidation_rules().getInfo().getShow_co_value_to_fe() == 1) {
                                        co_ll.setVisibility(View.VISIBLE);

                                        try {
                                            JSONObject jsonObject = new JSONObject(this.field_values);

                                            if (jsonObject.has("" + features.getId()) && jsonObject.getJSONObject("" + features.getId()).has("co")) {
                                                jsonObject = jsonObject.getJSONObject("" + features.getId()).getJSONObject("co");

                                                if (jsonObject.getString("value").equalsIgnoreCase("") && !jsonObject.has("images")) {

                                                    co_ll.setVisibility(View.VISIBLE);
                                                    co_tv.setText(getString(R.string.bgv_no_information_provided));
                                                    copy.setVisibility(View.GONE);
                                                } else {
                                                    valueText = jsonObject.getString("value");
                                                    co_tv.setText(jsonObject.getString("value"));
                                                    String alias = features.getAlias_id();
                                                    if (alias != null && !alias.equalsIgnoreCase("")) {
                                                        JSONObject jsonObject1 = new JSONObject(this.field_values).getJSONObject("location_info");
                                                        if (jsonObject1.has(alias)) {
                                                            LocationInfo location = new Gson().fromJson(jsonObject1.getJSONObject(alias).toString(), LocationInfo.class);
                                                            co_tv.setText(jsonObject.getString("value") + ", " + location.getState() + ", " + location.getCity() + ", " + location.getPincode());
                                                            state_txt = location.getState_id();
                                                            city_txt = location.getCity_id();
                                                            pincode_txt = location.getPincode_id();
                                                        }
                                                    }
                                                    if (features.getValidation_rules().getInfo().getCo().getImage() == 1) {
                                                        if (jsonObject.has("images")) {
                                                            RequestOptions requestOptions = new RequestOptions();
                                                            requestOptions.placeholder(R.drawable.document_icon);
                                                            requestOptions.error(R.drawable.document_icon);
                                                            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                                                            requestOptions.skipMemoryCache(true);
                                                            Glide.with(getApplicationContext()).applyDefaultRequestOptions(requestOptions).load(getResources().getString(R.string.bgv_images) + jsonObject.getJSONArray("images").getString(0)).into(co_image);
                                                            co_image.setVisibility(View.VISIBLE);
                                                            co_image_rl.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            } else {
                                                co_ll.setVisibility(View.VISIBLE);
                                                co_tv.setText(getString(R.string.bgv_no_information_provided));
                                                copy.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            co_ll.setVisibility(View.GONE);
                                            copy.setVisibility(View.GONE);
                                        }
                                    } else {
                                        co_ll.setVisibility(View.GONE);
                                        copy.setVisibility(View.GONE);
                                    }

                                    if (features.getValidation_rules().getInfo().getFe().getImage() == 1) {
                                        addimage.setVisibility(View.VISIBLE);
                                    } else {
                                        addimage.setVisibility(View.GONE);
                                    }

                                    editText.setId(features.getId());
                                    error.setId(features.getId() + 200000);

                                    if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setHint(features.getName());
                                    } else {
                                        error.setHint(Utility.getLanguageText(this, features.getName(), "Features"));
                                    }

                                    if (features.getValidation_rules().getTransform().equalsIgnoreCase("upper_case")) {
                                        editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                                    }

                                    if (features.getField_type().equalsIgnoreCase("alphabets")) {
                                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                        editText.setFilters(getFilter());

                                    } else if (features.getField_type().equalsIgnoreCase("alphanumeric")) {
                                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                        editText.setFilters(getFilter());
                                    } else if (features.getField_type().equalsIgnoreCase("numeric")) {
                                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                    } else if (features.getField_type().equalsIgnoreCase("date") || features.getField_type().equalsIgnoreCase("time") || features.getField_type().equalsIgnoreCase("date_range")) {
                                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                        editText.setClickable(true);
                                        editText.setFocusable(false);
                                        editText.setInputType(InputType.TYPE_NULL);

                                        // the tag carries the "min,max" bounds for the picker dialogs
                                        if (features.getField_type().equalsIgnoreCase("time")) {
                                            editText.setTag(features.getValidation_rules().getMin_time() + "," + features.getValidation_rules().getMax_time());
                                            editText.setOnClickListener(new OnSingleClickListener() {
                                                @Override
                                                public void onSingleClick(View v) {
                                                    String[] date = editText.getTag().toString().split(",");

                                                    if (date.length == 0) {

                                                        Utility.timePickerDialog(BGVNewCaseStep2Activity.this, editText, error, "", "");
                                                    } else {
                                                        Utility.timePickerDialog(BGVNewCaseStep2Activity.this, editText, error, date[0], date.length > 1 ? date[1] : "");
                                                    }
                                                }
                                            });
                                        } else if (features.getField_type().equalsIgnoreCase("date_range")) {
                                            editText.setTag(features.getValidation_rules().getMin_date() + "," + features.getValidation_rules().getMax_date());
                                            editText.setOnClickListener(new OnSingleClickListener() {
                                                @Override
                                                public void onSingleClick(View v) {
                                                    openCalendar(editText);
                                                }
                                            });
                                        } else {
                                            editText.setTag(features.getValidation_rules().getMin_date() + "," + features.getValidation_rules().getMax_date());
                                            editText.setOnClickListener(new OnSingleClickListener() {
                                                @Override
                                                public void onSingleClick(View v) {
                                                    String[] date = editText.getTag().toString().split(",");

                                                    if (date.length == 0) {
                                                        Utility.datePickerDialog(BGVNewCaseStep2Activity.this, editText, myCalendar, error, "", "");
                                                    } else {
                                                        Utility.datePickerDialog(BGVNewCaseStep2Activity.this, editText, myCalendar, error, date[0], date.length > 1 ? date[1] : "");
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    allTxts.add(error);

                                    if (co_ll.getVisibility() == View.VISIBLE && co_image.getVisibility() == View.VISIBLE) {
                                        co_image.setOnClickListener(new CustomOnClickListnerZoom(features));
                                    }
                                    copy.setOnClickListener(new CustomOnClickListner(valueText, features, editText, 1));
                                    addimage.setOnClickListener(new CustomOnClickListner(features, feature_group_id, j));
                                    editText.addTextChangedListener(new CustomTextWatcher(features.getField_type(), editText, error, features, "Please enter " + features.getName()));
                                    staticLL = child.findViewById(R.id.mainLayout);
                                    staticLL.setId(features.getId() + 9000000);
                                } else if (features.getField_type().equalsIgnoreCase("freetext") && (features.getValidation_rules().getInfo().getFe() != null && features.getValidation_rules().getInfo().getFe().getShow() == 1)) {
                                    child = getLayoutInflater().inflate(R.layout.edittextaddresslayout_bgv_new, null);
                                    child.setId(features.getId() + 600000);
                                    final TextView name = (TextView) child.findViewById(R.id.name);
                                    name.setText(features.getName());
                                    if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        name.setText(features.getName());
                                    } else {
                                        name.setText(Utility.getLanguageText(this, features.getName(), "Features"));
                                    }

                                    final TextInputLayout error = child.findViewById(R.id.textinputlayout);
                                    error.setHint(features.getName());
                                    final EditText editText = child.findViewById(R.id.txtEdit);

                                    ImageView copy = child.findViewById(R.id.copy);
                                    ImageView addimage = child.findViewById(R.id.add_image);
                                    addimage.setId(features.getId() + 3000000);

                                    LinearLayout co_ll = child.findViewById(R.id.co_ll);
                                    TextView co_tv = child.findViewById(R.id.co_tv);
                                    ImageView co_image = child.findViewById(R.id.co_image);
                                    RelativeLayout co_image_rl = child.findViewById(R.id.co_image_rl);

                                    String valueText = "";

                                    if (features.getValidation_rules().getInfo().getShow_co_value_to_fe() == 1) {
                                        co_ll.setVisibility(View.VISIBLE);

                                        try {
                                            JSONObject jsonObject = new JSONObject(this.field_values);

                                            if (jsonObject.has("" + features.getId()) && jsonObject.getJSONObject("" + features.getId()).has("co")) {
                                                jsonObject = jsonObject.getJSONObject("" + features.getId()).getJSONObject("co");

                                                if (jsonObject.getString("value").equalsIgnoreCase("") && !jsonObject.has("images")) {

                                                    co_ll.setVisibility(View.VISIBLE);
                                                    co_tv.setText(getString(R.string.bgv_no_information_provided));
                                                    copy.setVisibility(View.GONE);
                                                } else {
                                                    valueText = jsonObject.getString("value");
                                                    co_tv.setText(jsonObject.getString("value"));
                                                    String alias = features.getAlias_id();
                                                    if (alias != null && !alias.equalsIgnoreCase("")) {
                                                        JSONObject jsonObject1 = new JSONObject(this.field_values).getJSONObject("location_info");
                                                        if (jsonObject1.has(alias)) {
                                                            LocationInfo location = new Gson().fromJson(jsonObject1.getJSONObject(alias).toString(), LocationInfo.class);
                                                            co_tv.setText(jsonObject.getString("value") + ", " + location.getState() + ", " + location.getCity() + ", " + location.getPincode());
                                                            state_txt = location.getState_id();
                                                            city_txt = location.getCity_id();
                                                            pincode_txt = location.getPincode_id();
                                                        }
                                                    }
                                                    if (features.getValidation_rules().getInfo().getCo().getImage() == 1) {
                                                        if (jsonObject.has("images")) {
                                                            RequestOptions requestOptions = new RequestOptions();
                                                            requestOptions.placeholder(R.drawable.document_icon);
                                                            requestOptions.error(R.drawable.document_icon);
                                                            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                                                            requestOptions.skipMemoryCache(true);
                                                            Glide.with(getApplicationContext()).applyDefaultRequestOptions(requestOptions).load(getResources().getString(R.string.bgv_images) + jsonObject.getJSONArray("images").getString(0)).into(co_image);
                                                            co_image.setVisibility(View.VISIBLE);
                                                            co_image_rl.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            } else {
                                                co_ll.setVisibility(View.VISIBLE);
                                                co_tv.setText(getString(R.string.bgv_no_information_provided));
                                                copy.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            co_ll.setVisibility(View.GONE);
                                            copy.setVisibility(View.GONE);
                                        }
                                    } else {
                                        co_ll.setVisibility(View.GONE);
                                        copy.setVisibility(View.GONE);
                                    }

                                    if (features.getValidation_rules().getInfo().getFe().getImage() == 1) {
                                        addimage.setVisibility(View.VISIBLE);
                                    } else {
                                        addimage.setVisibility(View.GONE);
                                    }

                                    editText.setId(features.getId());
                                    error.setId(features.getId() + 200000);

                                    if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setHint(features.getName());
                                    } else {
                                        error.setHint(Utility.getLanguageText(this, features.getName(), "Features"));
                                    }

                                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                    editText.setFilters(getFilter());

                                    allTxts.add(error);

                                    if (co_ll.getVisibility() == View.VISIBLE && co_image.getVisibility() == View.VISIBLE) {
                                        co_image.setOnClickListener(new CustomOnClickListnerZoom(features));
                                    }
                                    copy.setOnClickListener(new CustomOnClickListner(valueText, features, editText, 1));
                                    addimage.setOnClickListener(new CustomOnClickListner(features, feature_group_id, j));
                                    editText.addTextChangedListener(new CustomTextWatcher(features.getField_type(), editText, error, features, "Please enter " + features.getName()));
                                    staticLL = child.findViewById(R.id.mainLayout);
                                    staticLL.setId(features.getId() + 9000000);
                                } else if (features.getField_type().equalsIgnoreCase("checkbox") && (features.getValidation_rules().getInfo().getFe() != null && features.getValidation_rules().getInfo().getFe().getShow() == 1)) {
                                    child = getLayoutInflater().inflate(R.layout.checkboxlayout_bgv_new, null);
                                    child.setId(features.getId() + 600000);
                                    final TextView name = (TextView) child.findViewById(R.id.name);
                                    name.setText(features.getName());
                                    if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        name.setText(features.getName());
                                    } else {
                                        name.setText(Utility.getLanguageText(this, features.getName(), "Features"));
                                    }

                                    final TextView error = (TextView) child.findViewById(R.id.label);
                                    final TextInputLayout error2 = child.findViewById(R.id.textinputlayout);
                                    final CheckBox checkBox = child.findViewById(R.id.chkBox);
                                    ImageView addimage = child.findViewById(R.id.add_image);
                                    addimage.setId(features.getId() + 3000000);


                                    LinearLayout co_ll = child.findViewById(R.id.co_ll);
                                    TextView co_tv = child.findViewById(R.id.co_tv);
                                    ImageView co_image = child.findViewById(R.id.co_image);
                                    RelativeLayout co_image_rl = child.findViewById(R.id.co_image_rl);

                                    if (features.getValidation_rules().getInfo().getShow_co_value_to_fe() == 1) {
                                        co_ll.setVisibility(View.VISIBLE);

                                        try {
                                            JSONObject jsonObject = new JSONObject(this.field_values);

                                            if (jsonObject.has("" + features.getId()) && jsonObject.getJSONObject("" + features.getId()).has("co")) {
                                                jsonObject = jsonObject.getJSONObject("" + features.getId()).getJSONObject("co");

                                                if (jsonObject.getString("value").equalsIgnoreCase("") && !jsonObject.has("images")) {

                                                    co_ll.setVisibility(View.VISIBLE);
                                                    co_tv.setText(getString(R.string.bgv_no_information_provided));
                                                } else {

                                                    co_tv.setText(jsonObject.getString("value"));
                                                    String alias = features.getAlias_id();
                                                    if (alias != null && !alias.equalsIgnoreCase("")) {
                                                        JSONObject jsonObject1 = new JSONObject(this.field_values).getJSONObject("location_info");
                                                        if (jsonObject1.has(alias)) {
                                                            LocationInfo location = new Gson().fromJson(jsonObject1.getJSONObject(alias).toString(), LocationInfo.class);
                                                            co_tv.setText(jsonObject.getString("value") + ", " + location.getState() + ", " + location.getCity() + ", " + location.getPincode());
                                                            state_txt = location.getState_id();
                                                            city_txt = location.getCity_id();
                                                            pincode_txt = location.getPincode_id();
                                                        }
                                                    }
                                                    if (features.getValidation_rules().getInfo().getCo().getImage() == 1) {
                                                        if (jsonObject.has("images")) {
                                                            RequestOptions requestOptions = new RequestOptions();
                                                            requestOptions.placeholder(R.drawable.document_icon);
                                                            requestOptions.error(R.drawable.document_icon);
                                                            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                                                            requestOptions.skipMemoryCache(true);
                                                            Glide.with(getApplicationContext()).applyDefaultRequestOptions(requestOptions).load(getResources().getString(R.string.bgv_images) + jsonObject.getJSONArray("images").getString(0)).into(co_image);
                                                            co_image.setVisibility(View.VISIBLE);
                                                            co_image_rl.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            } else {
                                                co_ll.setVisibility(View.VISIBLE);
                                                co_tv.setText(getString(R.string.bgv_no_information_provided));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            co_ll.setVisibility(View.GONE);
                                        }
                                    } else {
                                        co_ll.setVisibility(View.GONE);
                                    }

                                    if (features.getValidation_rules().getInfo().getFe().getImage() == 1) {
                                        addimage.setVisibility(View.VISIBLE);
                                    } else {
                                        addimage.setVisibility(View.GONE);
                                    }

                                    checkBox.setId(features.getId());
                                    error2.setId(features.getId() + 200000);

                                    if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setText(features.getName());
                                    } else {
                                        error.setText(Utility.getLanguageText(this, features.getName(), "Features"));
                                    }

                                    error.setId(features.getId() + 800000);

                                    checkBox.setText(features.getName());
                                    allTxts.add(error2);

                                    addimage.setOnClickListener(new CustomOnClickListner(features, feature_group_id, j));
                                    checkBox.setOnCheckedChangeListener(new CustomOnCheckedChangeListener(checkBox, error2, error, features));
                                    staticLL = child.findViewById(R.id.mainLayout);
                                    staticLL.setId(features.getId() + 9000000);
                                } else if (features.getField_type().equalsIgnoreCase("dropdown") && (features.getValidation_rules().getInfo().getFe() != null && features.getValidation_rules().getInfo().getFe().getShow() == 1)) {
                                    child = getLayoutInflater().inflate(R.layout.spinnerlayout_bgv_new, null);
                                    child.setId(features.getId() + 600000);
                                    final TextView name = (TextView) child.findViewById(R.id.name);
                                    name.setText(features.getName());
                                    if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        name.setText(features.getName());
                                    } else {
                                        name.setText(Utility.getLanguageText(this, features.getName(), "Features"));
                                    }

                                    ImageView addimage = child.findViewById(R.id.add_image);
                                    addimage.setId(features.getId() + 3000000);

                                    ImageView copy = child.findViewById(R.id.copy);
                                    LinearLayout co_ll = child.findViewById(R.id.co_ll);
                                    TextView co_tv = child.findViewById(R.id.co_tv);
                                    RelativeLayout co_image_rl = child.findViewById(R.id.co_image_rl);
                                    ImageView co_image = child.findViewById(R.id.co_image);


                                    String valueText = "";
                                    if (features.getValidation_rules().getInfo().getShow_co_value_to_fe() == 1) {
                                        co_ll.setVisibility(View.VISIBLE);

                                        try {
                                            JSONObject jsonObject = new JSONObject(this.field_values);

                                            if (jsonObject.has("" + features.getId()) && jsonObject.getJSONObject("" + features.getId()).has("co")) {
                                                jsonObject = jsonObject.getJSONObject("" + features.getId()).getJSONObject("co");

                                                if (jsonObject.getString("value").equalsIgnoreCase("") && !jsonObject.has("images")) {
                                                    co_ll.setVisibility(View.VISIBLE);
                                                    co_tv.setText(getString(R.string.bgv_no_information_provided));
                                                    copy.setVisibility(View.GONE);
                                                } else {


                                                    co_tv.setText(jsonObject.getString("value"));
                                                    valueText = jsonObject.getString("value");
                                                    String alias = features.getAlias_id();
                                                    if (alias != null && !alias.equalsIgnoreCase("")) {
                                                        JSONObject jsonObject1 = new JSONObject(this.field_values).getJSONObject("location_info");
                                                        if (jsonObject1.has(alias)) {
                                                            LocationInfo location = new Gson().fromJson(jsonObject1.getJSONObject(alias).toString(), LocationInfo.class);
                                                            co_tv.setText(jsonObject.getString("value") + ", " + location.getState() + ", " + location.getCity() + ", " + location.getPincode());
                                                            state_txt = location.getState_id();
                                                            city_txt = location.getCity_id();
                                                            pincode_txt = location.getPincode_id();

                                                        }
                                                    }
                                                    if (features.getValidation_rules().getInfo().getCo().getImage() == 1) {
                                                        if (jsonObject.has("images")) {
                                                            RequestOptions requestOptions = new RequestOptions();
                                                            requestOptions.placeholder(R.drawable.document_icon);
                                                            requestOptions.error(R.drawable.document_icon);
                                                            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                                                            requestOptions.skipMemoryCache(true);
                                                            Glide.with(getApplicationContext()).applyDefaultRequestOptions(requestOptions).load(getResources().getString(R.string.bgv_images) + jsonObject.getJSONArray("images").getString(0)).into(co_image);
                                                            co_image.setVisibility(View.VISIBLE);
                                                            co_image_rl.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            } else {
                                                co_ll.setVisibility(View.VISIBLE);
                                                co_tv.setText(getString(R.string.bgv_no_information_provided));
                                                copy.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            co_ll.setVisibility(View.GONE);
                                            copy.setVisibility(View.GONE);
                                        }
                                    } else {
                                        co_ll.setVisibility(View.GONE);
                                        copy.setVisibility(View.GONE);
                                    }

                                    if (features.getValidation_rules().getInfo().getFe().getImage() == 1) {
                                        addimage.setVisibility(View.VISIBLE);
                                    } else {
                                        addimage.setVisibility(View.GONE);
                                    }

                                    final MaterialSpinner spinner = (MaterialSpinner) child.findViewById(R.id.spinner);
                                    spinner.setId(features.getId());

                                    if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        spinner.setHint(features.getName());
                                    } else {
                                        spinner.setHint(Utility.getLanguageText(this, features.getName(), "Features"));
                                    }

                                    ArrayList<String> options = new ArrayList<>();
                                    options.add(getString(R.string.select_lower_case) + features.getName());
                                    options.addAll(Arrays.asList(features.getField_value().split(",")));
                                    String[] fields = options.toArray(new String[options.size()]);
                                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.text_spiner, fields);
                                    adapter.setDropDownViewResource(R.layout.spiner_view_bgv);
                                    spinner.setAdapter(adapter);

                                    // a single real option (after the "select" prompt) is picked right away
                                    if (features.getParent_id() == 0) {
                                        if (features.getChild_ids().size() == 0) {
                                            if (fields.length == 2)
                                                spinner.setSelection(1);
                                        }
                                    }

                                    if (features.getParent_id() == 0) {
                                        if (features.getChild_ids().size() != 0) {
                                            if (!spinners_ids.contains("" + features.getId())) {
                                                spinnersList.add(spinner);
                                                spinners_ids.add("" + features.getId());
                                                hashMap.put("" + features.getId(), fields);
                                            }
                                        }
                                    }


                                    if (co_ll.getVisibility() == View.VISIBLE && co_image.getVisibility() == View.VISIBLE) {
                                        co_image.setOnClickListener(new CustomOnClickListnerZoom(features));
                                    }
                                    String finalValueText = valueText;
                                    copy.setOnClickListener(new CustomOnClickListner(finalValueText, features, spinner));
                                    addimage.setOnClickListener(new CustomOnClickListner(features, feature_group_id, j));
                                    spinner.setOnItemSelectedListener(new CustomOnItemClickListener(spinner, features));
                                    allTxts.add(spinner);
                                    staticLL = child.findViewById(R.id.mainLayout);
                                    staticLL.setId(features.getId() + 9000000);
                                } else if (features.getField_type().equalsIgnoreCase("multiselect") && (features.getValidation_rules().getInfo().getFe() != null && features.getValidation_rules().getInfo().getFe().getShow() == 1)) {

                                    child = getLayoutInflater().inflate(R.layout.multiselect_layout_bgv_new, null);
                                    child.setId(features.getId() + 600000);
                                    final TextView name = (TextView) child.findViewById(R.id.name);
                                    name.setText(features.getName());
                                    if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        name.setText(features.getName());
                                    } else {
                                        name.setText(Utility.getLanguageText(this, features.getName(), "Features"));
                                    }

                                    final TextInputLayout error = child.findViewById(R.id.textinputlayout);
                                    error.setHint(features.getName());

                                    final EditText editText = child.findViewById(R.id.txtEdit);

                                    if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setHint(features.getName());
                                    } else {
                                        error.setHint(Utility.getLanguageText(this, features.getName(), "Features"));
                                    }

                                    staticLL = child.findViewById(R.id.mainLayout);
                                    staticLL.setId(features.getId() + 9000000);

                                    ImageView addimage = child.findViewById(R.id.add_image);
                                    addimage.setId(features.getId() + 3000000);

                                    LinearLayout co_ll = child.findViewById(R.id.co_ll);
                                    TextView co_tv = child.findViewById(R.id.co_tv);
                                    ImageView co_image = child.findViewById(R.id.co_image);


                                    if (features.getValidation_rules().getInfo().getShow_co_value_to_fe() == 1) {
                                        co_ll.setVisibility(View.VISIBLE);

                                        try {
                                            JSONObject jsonObject = new JSONObject(this.field_values);

                                            if (jsonObject.has("" + features.getId()) && jsonObject.getJSONObject("" + features.getId()).has("co")) {
                                                jsonObject = jsonObject.getJSONObject("" + features.getId()).getJSONObject("co");

                                                if (jsonObject.getString("value").equalsIgnoreCase("") && !jsonObject.has("images")) {

                                                    co_ll.setVisibility(View.VISIBLE);
                                                    co_tv.setText(getString(R.string.bgv_no_information_provided));
                                                } else {

                                                    co_tv.setText(jsonObject.getString("value"));
                                                    String alias = features.getAlias_id();
                                                    if (alias != null && !alias.equalsIgnoreCase("")) {
                                                        JSONObject jsonObject1 = new JSONObject(this.field_values).getJSONObject("location_info");
                                                        if (jsonObject1.has(alias)) {
                                                            LocationInfo location = new Gson().fromJson(jsonObject1.getJSONObject(alias).toString(), LocationInfo.class);
                                                            co_tv.setText(jsonObject.getString("value") + ", " + location.getState() + ", " + location.getCity() + ", " + location.getPincode());
                                                            state_txt = location.getState_id();
                                                            city_txt = location.getCity_id();
                                                            pincode_txt = location.getPincode_id();
                                                        }
                                                    }
                                                    if (features.getValidation_rules().getInfo().getCo().getImage() == 1) {
                                                        if (jsonObject.has("images")) {
                                                            RequestOptions requestOptions = new RequestOptions();
                                                            requestOptions.placeholder(R.drawable.document_icon);
                                                            requestOptions.error(R.drawable.document_icon);
                                                            requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                                                            requestOptions.skipMemoryCache(true);
                                                            Glide.with(getApplicationContext()).applyDefaultRequestOptions(requestOptions).load(getResources().getString(R.string.bgv_images) + jsonObject.getJSONArray("images").getString(0)).into(co_image);
                                                            co_image.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            } else {
                                                co_ll.setVisibility(View.VISIBLE);
                                                co_tv.setText(getString(R.string.bgv_no_information_provided));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            co_ll.setVisibility(View.GONE);
                                        }
                                    } else {
                                        co_ll.setVisibility(View.GONE);
                                    }

                                    if (features.getValidation_rules().getInfo().getFe().getImage() == 1) {
                                        addimage.setVisibility(View.VISIBLE);
                                    } else {
                                        addimage.setVisibility(View.GONE);
                                    }

                                    editText.setId(features.getId());
                                    error.setId(features.getId() + 200000);

                                    if (co_ll.getVisibility() == View.VISIBLE && co_image.getVisibility() == View.VISIBLE) {
                                        co_image.setOnClickListener(new CustomOnClickListnerZoom(features));
                                    }
                                    addimage.setOnClickListener(new CustomOnClickListner(features, feature_group_id, j));
                                    editText.setOnClickListener(new CustomOnItemClickedListner(editText, error, features));
                                    allTxts.add(error);
                                }


                                if (child != null) {
                                    mainLayout.addView(child);

                                    if (features.getAlias_name() != null && (features.getAlias_name().equalsIgnoreCase("Address Line 1") || features.getAlias_name().equalsIgnoreCase("Address Line 2"))) {
                                        if (features.getAlias_name().equalsIgnoreCase("Address Line 1")) {
                                            staticFormFlag1 = true;
                                            alias_1 = features.getAlias_id();
                                            if (features.getValidation_rules().getInfo().getFe().getMandatory() == 1)
                                                staticFormFlag1Mand = true;
                                            staticFormid1 = features.getId() + 9000000;
                                        } else if (features.getAlias_name().equalsIgnoreCase("Address Line 2")) {
                                            staticFormFlag2 = true;
                                            alias_2 = features.getAlias_id();
                                            if (features.getValidation_rules().getInfo().getFe().getMandatory() == 1)
                                                staticFormFlag2Mand = true;
                                            staticFormid2 = features.getId() + 9000000;
                                        }
                                        setAdressLayout(staticLL, features);
                                    }

                                    if (features.getParent_id() != 0)
                                        child.setVisibility(View.GONE);
                                }
                            }

                            for (int j = 0; j < spinnersList.size(); j++) {
                                if (hashMap.containsKey(spinners_ids.get(j))) {
                                    String[] options = (String[]) hashMap.get(spinners_ids.get(j));
                                    if (options.length == 2) {
                                        spinnersList.get(j).setSelection(1);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        submit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    Utility.eventTrack(BGVNewCaseStep2Activity.this, "Android|BGV| " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2"), "BGV " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2") + "|Next Button Click", "" + (case_id.equals("") ? rowid : case_id));
                    field_values_new = "";
                    jsonObject = new JSONObject(template_data);
                    if (jsonObject.has(fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2")) {
                        if (jsonObject.getJSONObject(fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2").has("values")) {
                            jsonArray = jsonObject.getJSONObject(fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2").getJSONArray("values");
                            fieldValuesHashMap = new HashMap<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                featuresJsonArray = jsonArray.getJSONObject(i).getJSONArray("features");

                                for (int j = 0; j < featuresJsonArray.length(); j++) {
                                    features = new Gson().fromJson(featuresJsonArray.get(j).toString(), Features.class);

                                    globalValidation(j, features, jsonArray.getJSONObject(i).getString("id"));

                                }
                                jsonObject.getJSONObject(fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2").getJSONArray("values").getJSONObject(i).put("features", featuresJsonArray);
                                template_data = jsonObject.toString();
                            }

                            callTextView();

                            if (validate_check && !validation && validate_check_fe && !validation_fe && !check && !check_fe) {

                                if (alias_1 != null || alias_2 != null) {
                                    fieldValuesHashMap.put("location_info", aliasMap);
                                }

                                finalValuesHashMap.putAll(fieldValuesHashMap);
                                field_values_new = new Gson().toJson(finalValuesHashMap);
                                extra_field_values = new Gson().toJson(extrafieldValuesHashMap);
                                screen2_flag = true;
                                Utility.eventTrack(BGVNewCaseStep2Activity.this, "Android|BGV| " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2"), "BGV " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2") + "|Next Button Click| Update in LocalDB", "" + (case_id.equals("") ? rowid : case_id) + "| " + qc_template_id);

                                if (fromscreen != null && (fromscreen.equalsIgnoreCase("assign") || fromscreen.equalsIgnoreCase(""))) {
                                    if (jsonObject.has("screen_3")) {
                                        screen2_flag = true;
                                        updateBGVCaseScreen(BGVNewCaseStep2Activity.this, "2", qc_template_id, extra_field_values, field_values_new, template_data, template_id, case_id, screen1_flag, true, true, true);
                                    } else if (jsonObject.has("screen_4")) {
                                        screen2_flag = true;
                                        updateBGVCaseScreen(BGVNewCaseStep2Activity.this, "3", qc_template_id, extra_field_values, field_values_new, template_data, template_id, case_id, screen1_flag, true, true, true);
                                    } else {
                                        screen2_flag = true;
                                        updateBGVCaseScreen(BGVNewCaseStep2Activity.this, "4", qc_template_id, extra_field_values, field_values_new, template_data, template_id, case_id, screen1_flag, true, true, true);
                                    }
                                } else {
                                    updateBGVCaseScreen(BGVNewCaseStep2Activity.this, fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "4" : "2", qc_template_id, extra_field_values, field_values_new, template_data, template_id, case_id, screen1_flag, screen2_flag, true, true);
                                }
                            }
                        } else {
                            screen2_flag = true;

                            updateBGVCaseScreen(BGVNewCaseStep2Activity.this, fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "4" : "2", case_id, screen1_flag, screen2_flag, true, true);
                        }
                    } else {
                        screen2_flag = true;
                        updateBGVCaseScreen(BGVNewCaseStep2Activity.this, fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "4" : "2", case_id, screen1_flag, screen2_flag, true, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Opens a date range picker and writes the chosen range into editText as "dd/MM/yyyy -
     * dd/MM/yyyy". The tag of editText must be non-null and hold "min,max", where each part is
     * year/month/day or empty.
     */
    public void openCalendar(final EditText editText) {
        SmoothDateRangePickerFragment smoothDateRangePickerFragment = SmoothDateRangePickerFragment.newInstance(
                new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                    @Override
                    public void onDateRangeSet(SmoothDateRangePickerFragment view,
                                               int yearStart, int monthStart,
                                               int dayStart, int yearEnd,
                                               int monthEnd, int dayEnd) {
                        // The picker's months are zero-based, so 1 is added. Day and month are
                        // padded to two digits: day 5 with month index 8 becomes "05/09".
                        String date = "" + (dayStart < 10 ? "0" + dayStart : dayStart) + "/" + (monthStart + 1 < 10 ? "0" + (monthStart + 1) : monthStart + 1) + "/" + yearStart + " - " + (dayEnd < 10 ? "0" + dayEnd : dayEnd) + "/" + (monthEnd + 1 < 10 ? "0" + (monthEnd + 1) : monthEnd + 1) + "/" + yearEnd;
                        editText.setText(date);

                    }
                });
        // Index 0 is the minimum date and index 1 the maximum. An empty part leaves that bound
        // unset.
        String[] maxmindata = editText.getTag().toString().split(",", -1);

        if (!maxmindata[0].equalsIgnoreCase("")) {
            String[] mindate = maxmindata[0].split("/");
            // Only year, month and day are set, so the current time of day stays on the bound.
            Calendar minCal = Calendar.getInstance();
            // The tag is in year/month/day order, unlike the day-first text written into the
            // field. Its month is 1-based, so 1 is subtracted for Calendar.
            minCal.set(Integer.parseInt(mindate[0]), Integer.parseInt(mindate[1]) - 1, Integer.parseInt(mindate[2]));
            smoothDateRangePickerFragment.setMinDate(minCal);
        }
        if (!maxmindata[1].equalsIgnoreCase("")) {
            String[] maxdate = maxmindata[1].split("/");
            Calendar maxCal = Calendar.getInstance();
            maxCal.set(Integer.parseInt(maxdate[0]), Integer.parseInt(maxdate[1]) - 1, Integer.parseInt(maxdate[2]));
            smoothDateRangePickerFragment.setMaxDate(maxCal);
        }
        smoothDateRangePickerFragment.show(getFragmentManager(), "Date Range");
    }




    /**
     * checks all required fields whether they are valid or not
     */
    public void callTextView() {

        validate_check = true;
        validation = false;

        check = false;

        for (int i = 0; i < allTxts.size(); i++) {

            View t1 = null;
            if (allTxts.get(i) instanceof MaterialSpinner) {
                MaterialSpinner theView = (MaterialSpinner) allTxts
                        .get(i);
                if (theView != null) {
                    if (theView.getVisibility() == View.VISIBLE) {

                        // An error of null or "" counts as valid. An error only counts if its
                        // label view also exists and is visible.
                        if (!(theView.getError() == null) && !theView.getError().equals("")) {

                            // error label view id is the spinner id offset by 600000
                            t1 = findViewById(theView.getId() + 600000);

                            if (t1 != null && t1.getVisibility() == View.VISIBLE) {

                                check = true;
                                validate_check = false;
                                validation = true;
                                shiftscreen(t1);
                                break;
                            }
                        }
                    }
                }
            } else if (allTxts.get(i) instanceof TextInputLayout) {
                TextInputLayout theView = (TextInputLayout) allTxts
                        .get(i);
                if (theView != null) {
                    if (theView.getVisibility() == View.VISIBLE) {

                        if (!(theView.getError() == null) && !theView.getError().equals("")) {

                            // error label view id is the layout id offset by 400000
                            t1 = findViewById(theView.getId() + 400000);

                            if (t1 != null && t1.getVisibility() == View.VISIBLE) {

                                check = true;
                                validate_check = true;
                                validation = true;
                                shiftscreen(t1);
                                break;
                            }
                        }
                    }
                }
            } else if (allTxts.get(i) instanceof LinearLayout) {
                LinearLayout theView = (LinearLayout) allTxts
                        .get(i);
                if (theView != null) {
                    if (theView.getVisibility() == View.VISIBLE) {

                        // Address block 1 is checked in state, city, pincode order. A selection of
                        // 0 is the placeholder, so "<= 0" means nothing was chosen.
                        if (staticFormFlag1Mand && staticFormid1 != 0 && staticFormid1 == ((LinearLayout) allTxts
                                .get(i)).getId()) {
                            LinearLayout tempLL = staticLL;
                            if (spinner_state != null && spinner_state.getSelection() <= 0) {
                                check = true;
                                validate_check = true;
                                validation = true;

                                // With no state chosen, city and pincode cannot be valid either,
                                // so all three get an error.
                                spinner_state.setError(getString(R.string.screen1_pls_select_state));
                                spinner_city.setError(getString(R.string.screen1_pls_select_city));
                                spinner_pincode.setError(getString(R.string.bgv_select_pincode));

                                shiftscreen(tempLL);

                                break;
                            } else if (spinner_city != null && spinner_city.getSelection() <= 0) {
                                // Clearing the earlier error with "" makes it count as valid on
                                // the next pass.
                                spinner_state.setError("");
                                check = true;
                                validate_check = true;
                                validation = true;


                                spinner_city.setError(getString(R.string.screen1_pls_select_city));
                                spinner_pincode.setError(getString(R.string.bgv_select_pincode));

                                shiftscreen(tempLL);

                                break;

                            }
                            else if (spinner_pincode != null && spinner_pincode.getSelection() <= 0) {
                                spinner_state.setError("");
                                spinner_city.setError("");
                                check = true;
                                validate_check = true;
                                validation = true;


                                spinner_pincode.setError(getString(R.string.bgv_select_pincode));

                                shiftscreen(tempLL);

                                break;

                            }
                            // An entry matching block 1 is not also tested against block 2.
                            continue;
                        }
                        // Block 2 follows the same order and rules as block 1, using the
                        // "1"-suffixed spinners.
                        if (staticFormFlag2Mand && staticFormid2 != 0 && staticFormid2 == ((LinearLayout) allTxts
                                .get(i)).getId()) {

                            LinearLayout tempLL = staticLL;

                            if (spinner_state1 != null && spinner_state1.getSelection() <= 0) {
                                check = true;
                                validate_check = true;
                                validation = true;

                                spinner_state1.setError(getString(R.string.screen1_pls_select_state));
                                spinner_city1.setError(getString(R.string.screen1_pls_select_city));
                                spinner_pincode1.setError(getString(R.string.bgv_select_pincode));

                                shiftscreen(tempLL);

                                break;
                            } else if (spinner_city1 != null && spinner_city1.getSelection() <= 0) {
                                spinner_state1.setError("");
                                check = true;
                                validate_check = true;
                                validation = true;

                                spinner_city1.setError(getString(R.string.screen1_pls_select_city));
                                spinner_pincode1.setError(getString(R.string.bgv_select_pincode));

                                shiftscreen(tempLL);

                                break;
                            }else if (spinner_pincode1 != null && spinner_pincode1.getSelection() <= 0) {
                                spinner_state1.setError("");
                                spinner_city1.setError("");
                                check = true;
                                validate_check = true;
                                validation = true;

                                spinner_pincode1.setError(getString(R.string.bgv_select_pincode));

                                shiftscreen(tempLL);

                                break;
                            }

                        }



                    }
                }
            } else {
                // Entries of any other type are not validated.
                check = false;
            }


        }

    }


    /**
     * Without a focused view there is no window token to hide from, so nothing happens. Errors are
     * only logged.
     */
    public void hideKeyboard() {
        try {
            // Hide only when a view has focus
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager inputManager = (InputMethodManager) this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls so the top of view sits at the top of scrollView. The scroll is posted so it runs
     * after pending layout, when getTop is final. getTop is relative to the view's parent, so the
     * target is exact only when that parent is the scroll content. A null view does nothing.
     */
    public void shiftscreen(final View view) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (view != null)
                    scrollView.smoothScrollTo(0, view.getTop());
            }
        });
    }



    /**
     * from == 1 fills address block 1; any other value fills block 2. state_txt1 is compared with
     * state ids and must be non-null. On failure the spinners are left as they were.
     */
    void getStatesData(final int from, String state_txt1) {
        state_pos = -1;
        LocalDB.getInstance(this).getStates(new GetCities() {

            @Override
            public void onSuccess(List<Cities> countries) {

                // Each list starts with a placeholder at position 0, so state i from the database
                // sits at spinner position i + 1.
                if (from == 1) {
                    statesList = new ArrayList<>();
                    statesList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_select_state));
                    statesList.add(generalPojo);

                    if (countries.size() > 0) {
                        for (int i = 0; i < countries.size(); i++) {
                            GeneralPojo generalPojo1 = new GeneralPojo();
                            generalPojo1.setId(countries.get(i).getState_id());
                            generalPojo1.setName(countries.get(i).getState_name());
                            statesList.add(generalPojo1);
                            // The comparison ignores case. If ids repeat, the last match wins.
                            if (state_txt1.equalsIgnoreCase(countries.get(i).getState_id())) {
                                state_pos = i;
                            }
                        }
                    }

                    adapter_state = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this,
                            statesList,
                            R.layout.text_spiner,R.layout.spiner_view_bgv);

                    // City and pincode depend on the state, so each is reset to its placeholder
                    // alone whenever the states reload.
                    spinner_state.setAdapter(adapter_state);

                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo generalPojo1 = new GeneralPojo();
                    generalPojo1.setName(getString(R.string.screen1_select_city));
                    citiesList.add(generalPojo1);

                    adapter_cities = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this,
                            citiesList,
                            R.layout.text_spiner,R.layout.spiner_view_bgv);

                    spinner_city.setAdapter(adapter_cities);


                    pincodeList = new ArrayList<>();
                    pincodeList.clear();
                    GeneralPojo pincode = new GeneralPojo();
                    pincode.setName(getString(R.string.bgv_select_pincode));
                    pincodeList.add(pincode);

                    adapter_pincode = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this,
                            pincodeList,
                            R.layout.text_spiner,R.layout.spiner_view_bgv);

                    spinner_pincode.setAdapter(adapter_pincode);

                    // -1 means no state matched, and the placeholder stays selected.
                    if (state_pos != -1) {
                        spinner_state.setSelection(state_pos + 1);
                    }



                } else {
                    statesList1 = new ArrayList<>();
                    statesList1.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_select_state));
                    statesList1.add(generalPojo);

                    if (countries.size() > 0) {
                        for (int i = 0; i < countries.size(); i++) {
                            GeneralPojo generalPojo2 = new GeneralPojo();
                            generalPojo2.setId(countries.get(i).getState_id());
                            generalPojo2.setName(countries.get(i).getState_name());
                            statesList1.add(generalPojo2);
                            if (state_txt1.equalsIgnoreCase(countries.get(i).getState_id())) {
                                state_pos1 = i;
                            }
                        }
                    }
                    adapter_state1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this,
                            statesList1,
                            R.layout.text_spiner,R.layout.spiner_view_bgv);

                    spinner_state1.setAdapter(adapter_state1);

                    citiesList1 = new ArrayList<>();
                    citiesList1.clear();
                    GeneralPojo generalPojo1 = new GeneralPojo();
                    generalPojo1.setName(getString(R.string.screen1_select_city));
                    citiesList1.add(generalPojo1);

                    adapter_cities1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this,
                            citiesList1,
                            R.layout.text_spiner,R.layout.spiner_view_bgv);

                    spinner_city1.setAdapter(adapter_cities1);

                    pincodeList1 = new ArrayList<>();
                    pincodeList1.clear();
                    GeneralPojo pincode = new GeneralPojo();
                    pincode.setName(getString(R.string.bgv_select_pincode));
                    pincodeList1.add(pincode);

                    adapter_pincode1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this,
                            pincodeList1,
                            R.layout.text_spiner,R.layout.spiner_view_bgv);

                    spinner_pincode1.setAdapter(adapter_pincode1);

                    // Same placeholder offset as block 1: a match at i selects position i + 1.
                    if (state_pos1 != -1) {
                        spinner_state1.setSelection(state_pos1 + 1);
                    }



                }


            }

            @Override
            public void onFailure(String msg) {
            }
        });

    }

    @SuppressLint("ResourceType")
    void setAdressLayout(LinearLayout mainLayout, Features features) {
        allTxts.add(mainLayout);
        // The match is case-insensitive. Every other alias, including an unexpected one, goes to
        // the second picker.
        if (features.getAlias_name().equalsIgnoreCase("Address Line 1")) {
            View view = getLayoutInflater().inflate(R.layout.address_layout, null);
            spinner_city = (MaterialSpinner) view.findViewById(R.id.spinner_city);
            spinner_state = (MaterialSpinner) view.findViewById(R.id.spinner_state);
            spinner_pincode = (MaterialSpinner) view.findViewById(R.id.spinner_pincode);
            mainLayout.addView(view);
            // Only top-level features (parent_id 0) start visible. Child features start hidden.
            if (!(features.getParent_id() == 0)) {
                mainLayout.setVisibility(View.GONE);
            }
            // The first argument picks the target picker: 1 for these spinners, 2 for the suffixed
            // ones. This is the same code fetchCity uses.
            getStatesData(1, state_txt);
            spinner_state.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                    // Index 0 of every list here is a "select ..." placeholder with no id. Only a
                    // position above 0 is a real choice, so that position indexes statesList
                    // directly.
                    if (position > 0) {
                        spinner_state.setError("");
                        str_state_id = statesList.get(position).getId();
                        str_state = statesList.get(position).getName();
                        fetchCity(str_state_id, 1, city_txt);
                    } else {
                        str_state_id = "";
                        str_state = "";
                        citiesList = new ArrayList<>();
                        citiesList.clear();
                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setName(getString(R.string.screen1_select_city));
                        citiesList.add(generalPojo);
                        adapter_cities = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, citiesList, R.layout.text_spiner, R.layout.spiner_view_bgv);
                        spinner_city.setAdapter(adapter_cities);

                        pincodeList = new ArrayList<>();
                        pincodeList.clear();
                        GeneralPojo pincode = new GeneralPojo();
                        pincode.setName(getString(R.string.bgv_select_pincode));
                        pincodeList.add(pincode);
                        adapter_pincode = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, pincodeList, R.layout.text_spiner, R.layout.spiner_view_bgv);
                        spinner_pincode.setAdapter(adapter_pincode);
                        spinner_city.setSelection(0);
                        spinner_pincode.setSelection(0);
                        spinner_city.setEmpty("");
                        spinner_pincode.setEmpty("");
                    }
                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });
            spinner_city.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                    // The selected city's id is looked up in citiesList, which fetchCity rebuilds
                    // for the current state. Both must be rebuilt together.
                    if (position > 0) {
                        spinner_city.setError("");
                        str_city_id = citiesList.get(position).getId();
                        str_city = citiesList.get(position).getName();
                        // The pincode lookup needs the state id as well as the city id, so
                        // str_state_id must already be set.
                        fetchPincode(str_state_id, str_city_id, 1, pincode_txt);
                    } else {
                        str_city_id = "";
                        str_city = "";
                        pincodeList = new ArrayList<>();
                        pincodeList.clear();
                        GeneralPojo pincode = new GeneralPojo();
                        pincode.setName(getString(R.string.bgv_select_pincode));
                        pincodeList.add(pincode);
                        adapter_pincode = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, pincodeList, R.layout.text_spiner, R.layout.spiner_view_bgv);
                        spinner_pincode.setAdapter(adapter_pincode);
                        spinner_pincode.setSelection(0);
                        spinner_pincode.setEmpty("");
                    }
                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });
            spinner_pincode.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                    // Position 0 is the placeholder, so it stores empty strings rather than an id.
                    if (position > 0) {
                        spinner_pincode.setError("");
                        str_pincode_id = pincodeList.get(position).getId();
                        str_pincode = pincodeList.get(position).getName();
                    } else {
                        str_pincode_id = "";
                        str_pincode = "";
                    }
                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });
        } else {
            // This is the same cascade as above, but every field and adapter ends in 1, and
            // lookups pass 2 as the target.
            View view = getLayoutInflater().inflate(R.layout.address_layout1, null);
            spinner_city1 = (MaterialSpinner) view.findViewById(R.id.spinner_city1);
            spinner_state1 = (MaterialSpinner) view.findViewById(R.id.spinner_state1);
            spinner_pincode1 = (MaterialSpinner) view.findViewById(R.id.spinner_pincode1);
            mainLayout.addView(view);
            if (!(features.getParent_id() == 0)) {
                mainLayout.setVisibility(View.GONE);
            }
            getStatesData(2, state_txt1);
            spinner_state1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                    if (position > 0) {
                        spinner_state1.setError("");
                        str_state_id1 = statesList1.get(position).getId();
                        str_state1 = statesList1.get(position).getName();
                        fetchCity(str_state_id1, 2, city_txt1);
                    } else {
                        str_state_id1 = "";
                        str_state1 = "";
                        citiesList1 = new ArrayList<>();
                        citiesList1.clear();
                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setName(getString(R.string.screen1_select_city));
                        citiesList1.add(generalPojo);
                        adapter_cities1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, citiesList1,R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                        spinner_city1.setAdapter(adapter_cities1);

                        pincodeList1 = new ArrayList<>();
                        pincodeList1.clear();
                        GeneralPojo pincodeList1_ = new GeneralPojo();
                        pincodeList1_.setName(getString(R.string.bgv_select_pincode));
                        pincodeList1.add(pincodeList1_);
                        adapter_pincode1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, pincodeList1, R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                        spinner_pincode1.setAdapter(adapter_pincode1);
                        spinner_city1.setSelection(0);
                        spinner_pincode1.setSelection(0);
                        spinner_city1.setEmpty("");
                        spinner_pincode1.setEmpty("");
                    }
                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });
            spinner_city1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                    if (position > 0) {
                        spinner_city1.setError("");
                        str_city_id1 = citiesList1.get(position).getId();
                        str_city1 = citiesList1.get(position).getName();
                        fetchPincode(str_state_id1, str_city_id1, 2, pincode_txt1);
                    } else {
                        str_city_id1 = "";
                        str_city1 = "";
                        pincodeList1 = new ArrayList<>();
                        pincodeList1.clear();
                        GeneralPojo pincodeList1_ = new GeneralPojo();
                        pincodeList1_.setName(getString(R.string.bgv_select_pincode));
                        pincodeList1.add(pincodeList1_);
                        adapter_pincode1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, pincodeList1, R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                        spinner_pincode1.setAdapter(adapter_pincode1);
                        spinner_pincode1.setSelection(0);
                        spinner_pincode1.setEmpty("");
                    }
                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });
            spinner_pincode1.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
                @Override
                public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                    if (position > 0) {
                        spinner_pincode1.setError("");
                        str_pincode_id1 = pincodeList1.get(position).getId();
                        str_pincode1 = pincodeList1.get(position).getName();
                    } else {
                        str_pincode_id1 = "";
                        str_pincode1 = "";
                    }
                }

                @Override
                public void onNothingSelected(MaterialSpinner parent) {

                }
            });
        }
    }

    /**
     * Loads the cities for state_id into the picker chosen by from. Pass 1 for the unsuffixed
     * spinners; any other value fills the suffixed ones. city is compared against city ids, not
     * names, so a matching id is preselected.
     */
    void fetchCity(String state_id, int from, String city) {
        // All three remembered positions are reset, whichever picker is being filled. This means a
        // stale match from an earlier lookup is never reused.
        city_pos = -1;
        pincode_pos = -1;
        city_pos1 = -1;
        LocalDB.getInstance(BGVNewCaseStep2Activity.this).getCities(state_id, new GetCities() {
            @Override
            public void onSuccess(List<Cities> cities) {
                // The list is rebuilt from scratch, with the placeholder first. For example, three
                // cities give four entries, and the city at index 2 appears at spinner position 3.
                if (from == 1) {
                    citiesList = new ArrayList<>();
                    citiesList.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_select_city));
                    citiesList.add(generalPojo);
                    // An empty result leaves only the placeholder, so nothing can be selected.
                    if (cities.size() > 0) {
                        for (int i = 0; i < cities.size(); i++) {
                            GeneralPojo generalPojo1 = new GeneralPojo();
                            generalPojo1.setId(cities.get(i).getCity_id());
                            generalPojo1.setName(cities.get(i).getCity_name());
                            // The match is case-insensitive and the loop does not stop early. If
                            // ids repeat, the last match wins.
                            if (city.equalsIgnoreCase(cities.get(i).getCity_id())) {
                                city_pos = i;
                            }
                            citiesList.add(generalPojo1);
                        }
                    }
                    adapter_cities = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, citiesList, R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                    // The adapter is replaced before any selection is made, so the position refers
                    // to the new list.
                    spinner_city.setAdapter(adapter_cities);
                    // list index is offset by the leading "select city" entry
                    if (city_pos != -1)
                        spinner_city.setSelection(city_pos + 1);
                } else {
                    citiesList1 = new ArrayList<>();
                    citiesList1.clear();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.screen1_select_city));
                    citiesList1.add(generalPojo);

                    if (cities.size() > 0) {
                        for (int i = 0; i < cities.size(); i++) {
                            GeneralPojo generalPojo1 = new GeneralPojo();
                            generalPojo1.setId(cities.get(i).getCity_id());
                            generalPojo1.setName(cities.get(i).getCity_name());
                            if (city.equalsIgnoreCase(cities.get(i).getCity_id())) {
                                city_pos1 = i;
                            }
                            citiesList1.add(generalPojo1);
                        }
                    }
                    adapter_cities1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, citiesList1, R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                    spinner_city1.setAdapter(adapter_cities1);
                    // When no id matched, city_pos1 stays -1 and the spinner keeps the
                    // placeholder.
                    if (city_pos1 != -1)
                        spinner_city1.setSelection(city_pos1 + 1);
                }
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

     /**
      * Loads pincodes for the state and city from the local DB. When from is 1 it fills the first
      * address spinner, otherwise the second. pincode_txt is compared with each pincode's id, not
      * its text, to restore an earlier choice. On failure the spinner is left as it was.
      */
     void fetchPincode(String state_id, String city_id, final int from, final String pincode_txt)
     {
         pincode_pos=-1;
         LocalDB.getInstance(this).getPincodes(state_id, city_id, new GetPincodes() {
             @Override
             public void onSuccess(List<Pincodes> pincodeslist)
             {
                 if(from==1)
                 {
                     pincodeList = new ArrayList<>();
                     pincodeList.clear();

                     // Index 0 is the "select pincode" placeholder, so list entry i sits at
                     // spinner position i+1.
                     GeneralPojo generalPojo = new GeneralPojo();
                     generalPojo.setName(getString(R.string.bgv_select_pincode));
                     pincodeList.add(generalPojo);


                     if(pincodeslist.size()>0)
                     {
                         for (int i = 0; i < pincodeslist.size(); i++) {
                             GeneralPojo generalPojo1 = new GeneralPojo();
                             generalPojo1.setId(pincodeslist.get(i).getId());
                             generalPojo1.setName(pincodeslist.get(i).getPincode());
                             if (pincode_txt.equalsIgnoreCase(pincodeslist.get(i).getId())) {
                                 pincode_pos = i;
                             }
                             pincodeList.add(generalPojo1);
                         }
                     }

                     adapter_pincode = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, pincodeList, R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                     spinner_pincode.setAdapter(adapter_pincode);

                     // A match at i = 2 selects spinner item 3. With no match the placeholder
                     // stays selected.
                     if (pincode_pos != -1) {
                         spinner_pincode.setSelection(pincode_pos+1);
                     }



                 }else
                 {
                     pincodeList1 = new ArrayList<>();
                     pincodeList1.clear();

                     GeneralPojo generalPojo = new GeneralPojo();
                     generalPojo.setName(getString(R.string.bgv_select_pincode));
                     pincodeList1.add(generalPojo);

                     if(pincodeslist.size()>0)
                     {
                         for (int i = 0; i < pincodeslist.size(); i++) {
                             GeneralPojo generalPojo1 = new GeneralPojo();
                             generalPojo1.setId(pincodeslist.get(i).getId());
                             generalPojo1.setName(pincodeslist.get(i).getPincode());
                             if (pincode_txt.equalsIgnoreCase(pincodeslist.get(i).getId())) {
                                 pincode_pos1 = i;
                             }
                             pincodeList1.add(generalPojo1);
                         }
                     }

                     adapter_pincode1 = new MaterialSpinnerCustomAdapter(BGVNewCaseStep2Activity.this, pincodeList1, R.layout.text_spiner_bgv, R.layout.spiner_view_bgv);
                     spinner_pincode1.setAdapter(adapter_pincode1);

                     if (pincode_pos1 != -1) {
                         spinner_pincode1.setSelection(pincode_pos1+1);
                     }

                 }

             }

             @Override
             public void onFailure(String msg) {

             }
         });

     }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 12 returns images for one feature, read from the extras "features", "data",
        // "feature_group_id" and "feature_pos". A result with no data intent is ignored.
        if (requestCode == TAKE_MULTI_PICTURE && data != null) {
            Features features = new Gson().fromJson(data.getExtras().getString("features"), Features.class);

            // This feature's old paths are dropped first, so a result with no usable images leaves
            // no stale entry behind.
            tempJsonObject.remove(features.getId() + "");
            Type type = new TypeToken<ArrayList<Images>>() {
            }.getType();

            ArrayList<Images> imagesList = new Gson().fromJson(data.getExtras().getString("data"), type);

            features.setImages(imagesList);


            // Related views are found by adding fixed offsets to the feature id: +200000 is the
            // wrapping TextInputLayout, +600000 or +55000 the container, and +3000000 the image
            // preview. A lookup finds nothing unless the view was given exactly that id.
            if (findViewById(features.getId() + 200000) != null) {
                if (findViewById(features.getId() + 200000) instanceof TextInputLayout) {
                    TextInputLayout inputLayout = (TextInputLayout) findViewById(features.getId() + 200000);
                    inputLayout.setError("");

                }
            }

            if (findViewById(features.getId()) != null) {
                if (findViewById(features.getId()) instanceof MaterialSpinner) {
                    TextInputLayout inputLayout = (TextInputLayout) findViewById(features.getId());
                    inputLayout.setError("");

                }
            }


            if (imagesList != null && imagesList.size() > 0) {
                ArrayList<String> imagesPath = new ArrayList<>();
                for (int i = 0; i < imagesList.size(); i++) {
                    // Entries with an empty original path are skipped. They get no local record
                    // and no entry in imagesPath.
                    if (!imagesList.get(i).getOrg_path().equalsIgnoreCase("")) {
                        imagesPath.add(imagesList.get(i).getOrg_path());

                        CaseImages caseImages = new CaseImages();
                        caseImages.setCase_id(case_id);
                        caseImages.setCase_row_id(rowid+"");
                        caseImages.setLatitude(imagesList.get(i).getLatitude()+"");
                        caseImages.setLongitude(imagesList.get(i).getLongitude()+"");
                        caseImages.setCaptured_time(imagesList.get(i).getCapture_time());
                        // Each kept image is stored locally as not yet uploaded ("n"), tied to
                        // this case and row. Its path doubles as its tag.
                        caseImages.setUploaded("n");
                        caseImages.setImage_path(imagesList.get(i).getOrg_path());
                        caseImages.setImage_tag(imagesList.get(i).getOrg_path());
                        LocalDB.getInstance(this).insertCaseImages(caseImages);
                    }
                }

                if (imagesPath.size() > 0) {
                    try {
                        tempJsonObject.put(features.getId() + "", imagesPath);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // Images are written back into the cached template under "screen_2", or under
                    // "screen_4" when fromscreen is "screen4". Any failure in this block is
                    // swallowed and leaves template_data as it was. It is replaced only after the
                    // matching feature has been rewritten.
                    try {
                        jsonObject = new JSONObject(template_data);
                        String group = "screen_2";

                        if (fromscreen != null && fromscreen.equalsIgnoreCase("screen4")) {
                            group = "screen_4";
                        }

                        jsonArray = jsonObject.getJSONObject(group).getJSONArray("values");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // The group is matched by id and the feature by its position in
                            // "features". Both come from the result extras, so they must refer to
                            // the template held in template_data.
                            if (jsonArray.getJSONObject(i).getInt("id") == data.getExtras().getInt("feature_group_id")) {
                                featuresJsonArray = jsonArray.getJSONObject(i).getJSONArray("features");

                                Features features1 = new Gson().fromJson(featuresJsonArray.get(data.getExtras().getInt("feature_pos")).toString(), Features.class);
                                features1.getValidation_rules().getInfo().getFe().setImages(imagesPath);
                                JSONObject jsonObject1 = new JSONObject(new Gson().toJson(features1, Features.class));
                                featuresJsonArray.put(data.getExtras().getInt("feature_pos"), jsonObject1);

                                if (fromscreen != null && fromscreen.equalsIgnoreCase("screen4")) {
                                    group = "screen_4";
                                }
                                jsonObject.getJSONObject(group).getJSONArray("values").getJSONObject(i).put("features", featuresJsonArray);
                                template_data = jsonObject.toString();
                                break;
                            }
                        }
                    } catch (Exception e) {

                    }


                    if (findViewById(features.getId() + 3000000) != null) {
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.placeholder(R.mipmap.add_file);
                        requestOptions.error(R.mipmap.add_file);
                        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                        requestOptions.skipMemoryCache(true);

                        // The preview shows element 0 of imagesList, not the first entry of
                        // imagesPath.
                        Glide.with(getApplicationContext()).applyDefaultRequestOptions(requestOptions).load(imagesList.get(0).getOrg_path()).into((ImageView) findViewById(features.getId() + 3000000));
                        findViewById(features.getId() + 3000000).setVisibility(View.VISIBLE);



                    }
                } else {
                    // Images came back but none had a path, so the preview falls back to the
                    // add-file icon. A null or empty list skips this step and leaves the preview
                    // untouched.
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.mipmap.add_file);
                    requestOptions.error(R.mipmap.add_file);
                    requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA);
                    requestOptions.skipMemoryCache(true);
                    Glide.with(getApplicationContext()).applyDefaultRequestOptions(requestOptions).load(R.mipmap.add_file).into((ImageView) findViewById(features.getId() + 3000000));
                    findViewById(features.getId() + 3000000).setVisibility(View.VISIBLE);
                }


            }
        }
    }



    /**
     * Reveals the children that jsonMap lists for this feature under the chosen value. Everything
     * under the feature is hidden and reset first, so switching values never leaves an earlier
     * value's children visible. Only from == 0 does anything.
     */
    public void showChildViews(Features feature, String dependValue, int from) {
        hideChilViews(feature.getId(), from);
        if (from == 0) {

            if (jsonMap != null && feature.getChild_ids() != null) {

                for (int i = 0; i < feature.getChild_ids().size(); i++) {

                    try {
                        // jsonMap is keyed by feature id. Each entry holds "child_ids" and an
                        // "action" object keyed by selectable value, and each action has a "type"
                        // ("show" or "dependent") and its own "child_ids". A value with no action
                        // keeps the children hidden.
                        if (jsonMap.getJSONObject("" + feature.getId()).getJSONObject("action").has(dependValue)) {
                            JSONObject actionObject = jsonMap.getJSONObject("" + feature.getId()).getJSONObject("action").getJSONObject(dependValue);
                            if (actionObject.getString("type").equalsIgnoreCase("show")) {
                                JSONArray child_ids = actionObject.getJSONArray("child_ids");
                                for (int j = 0; j < child_ids.length(); j++) {
                                    if ((ViewGroup) findViewById(child_ids.getInt(j) + 600000) != null) {
                                        ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(j) + 600000);
                                        linearLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        if ((ViewGroup) findViewById(child_ids.getInt(j) + 55000) != null) {
                                            ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(j) + 55000);
                                            linearLayout.setVisibility(View.VISIBLE);
                                        }

                                    }
                                    if (findViewById(child_ids.getInt(j)) instanceof EditText) {
                                        EditText editText = (EditText) findViewById(child_ids.getInt(j));
                                        editText.setText("");
                                        TextInputLayout inputLayout = (TextInputLayout) findViewById(child_ids.getInt(j) + 200000);
                                        inputLayout.setError("");
                                    } else if (findViewById(child_ids.getInt(j)) instanceof MaterialSpinner) {
                                        MaterialSpinner materialSpinner = (MaterialSpinner) findViewById(child_ids.getInt(j));
                                        materialSpinner.setError("");


                                        // A count of 2 means the placeholder plus one real choice,
                                        // so that choice is picked automatically.
                                        if(materialSpinner.getAdapter().getCount()==2)
                                        {
                                            materialSpinner.setSelection(1);
                                        }



                                        if (jsonMap.has(child_ids.getInt(j) + "")) {
                                            // A revealed spinner that has its own rules in jsonMap
                                            // also shows its children for its current value,
                                            // recursively.
                                            showAllChilds(materialSpinner);
                                        }

                                    }
                                }

                            } else if (actionObject.getString("type").equalsIgnoreCase("dependent")) {
                                JSONArray child_ids = actionObject.getJSONArray("child_ids");
                                for (int j = 0; j < child_ids.length(); j++) {
                                    // Dependent children are handled only when their +600000
                                    // container exists. The +55000 fallback is not used here.
                                    if ((ViewGroup) findViewById(child_ids.getInt(j) + 600000) != null) {
                                        ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(j) + 600000);
                                        linearLayout.setVisibility(View.VISIBLE);

                                        if (findViewById(child_ids.getInt(j)) instanceof MaterialSpinner) {
                                            MaterialSpinner materialSpinner = (MaterialSpinner) findViewById(child_ids.getInt(j));
                                            // The dependent spinner's choices are rebuilt as its
                                            // current selection followed by the comma-separated
                                            // child_values. Selection "Select" with child_values
                                            // "Yes,No" gives ["Select", "Yes", "No"]. With "Yes"
                                            // alone the count is 2, so "Yes" is selected.
                                            String currentValue = materialSpinner.getSelectedItem() + "," + actionObject.getString("child_values");
                                            String[] values = currentValue.split(",");


                                            ArrayAdapter<String> myAdapter1 = new ArrayAdapter<String>(this, R.layout.text_spiner_bgv, values);
                                            myAdapter1.setDropDownViewResource(R.layout.spiner_view_bgv);
                                            materialSpinner.setAdapter(myAdapter1);



                                            if(myAdapter1.getCount()==2)
                                            {
                                                materialSpinner.setSelection(1);
                                            }

                                            if (jsonMap.has(child_ids.getInt(j) + "")) {
                                                showAllChilds(materialSpinner);
                                            }
                                            materialSpinner.setError("");
                                        }
                                    }
                                }
                            }
                        } else {
                            hideChilViews(feature.getId(), from);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does the same as showChildViews for one spinner, keyed by the text of its selected item.
     * Nothing is hidden first. A missing entry or action throws and is caught, so nothing is
     * shown.
     */
    public void showAllChilds(MaterialSpinner materialSpinner) {
        try {
            JSONObject actionObject = jsonMap.getJSONObject(materialSpinner.getId() + "").getJSONObject("action").getJSONObject(materialSpinner.getSelectedItem().toString());

            if (actionObject.getString("type").equalsIgnoreCase("show")) {
                JSONArray child_ids = actionObject.getJSONArray("child_ids");
                for (int j = 0; j < child_ids.length(); j++) {
                    if ((ViewGroup) findViewById(child_ids.getInt(j) + 600000) != null) {
                        ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(j) + 600000);
                        linearLayout.setVisibility(View.VISIBLE);
                    } else {
                        if ((ViewGroup) findViewById(child_ids.getInt(j) + 55000) != null) {
                            ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(j) + 55000);
                            linearLayout.setVisibility(View.VISIBLE);
                        }

                    }
                    if (findViewById(child_ids.getInt(j)) instanceof EditText) {
                        EditText editText = (EditText) findViewById(child_ids.getInt(j));
                        editText.setText("");
                        TextInputLayout inputLayout = (TextInputLayout) findViewById(child_ids.getInt(j) + 200000);
                        inputLayout.setError("");
                    } else if (findViewById(child_ids.getInt(j)) instanceof MaterialSpinner) {
                        MaterialSpinner spinner = (MaterialSpinner) findViewById(child_ids.getInt(j));
                        spinner.setError("");
                        if(spinner.getAdapter().getCount()==2)
                        {
                            spinner.setSelection(1);
                        }
                        if (jsonMap.has(child_ids.getInt(j) + "")) {
                            showAllChilds(spinner);
                        }

                    }
                }
            } else if (actionObject.getString("type").equalsIgnoreCase("dependent")) {
                JSONArray child_ids = actionObject.getJSONArray("child_ids");
                for (int j = 0; j < child_ids.length(); j++) {
                    if ((ViewGroup) findViewById(child_ids.getInt(j) + 600000) != null) {
                        ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(j) + 600000);
                        linearLayout.setVisibility(View.VISIBLE);

                        if (findViewById(child_ids.getInt(j)) instanceof MaterialSpinner) {
                            MaterialSpinner spinner = (MaterialSpinner) findViewById(child_ids.getInt(j));

                            String currentValue = spinner.getSelectedItem() + "," + actionObject.getString("child_values");
                            String[] values = currentValue.split(",");


                            ArrayAdapter<String> myAdapter1 = new ArrayAdapter<String>(this, R.layout.text_spiner_bgv, values);
                            myAdapter1.setDropDownViewResource(R.layout.spiner_view_bgv);
                            spinner.setAdapter(myAdapter1);

                            if(myAdapter1.getCount()==2)
                            {
                                spinner.setSelection(1);
                            }
                        }


                        materialSpinner.setError("");
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Suppressed because findViewById receives computed ints and literals rather than R.id values.
     */
    @SuppressLint("ResourceType")
    public void hideChilViews(int key, int from) {

        if (from == 0) {
            try {


                if (jsonMap != null && jsonMap.has(key + "")) {
                    JSONArray child_ids = jsonMap.getJSONObject(key + "").getJSONArray("child_ids");
                    for (int i = 0; i < child_ids.length(); i++) {
                        int group_count = child_ids.getInt(i);
                        if ((ViewGroup) findViewById(child_ids.getInt(i) + 600000) != null) {
                            ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(i) + 600000);
                            linearLayout.setVisibility(View.GONE);

                            if (findViewById(group_count) instanceof MaterialSpinner) {
                                MaterialSpinner spinner = (MaterialSpinner) findViewById(group_count);

                                spinner.setError("");

                                spinner.getSelectedItem().toString();

                                spinner.setSelection(0);


                            } else if (findViewById(group_count) instanceof EditText) {


                                TextInputLayout inputLayout_text = (TextInputLayout) findViewById(child_ids.getInt(i) + 200000);
                                inputLayout_text.setError("");

                                EditText editText = (EditText) findViewById(group_count);
                                editText.setText("");

                            } else if (findViewById(group_count) instanceof CheckBox) {


                                TextInputLayout inputLayout_text = (TextInputLayout) findViewById(child_ids.getInt(i) + 200000);
                                inputLayout_text.setError("");

                                CheckBox checkBox = (CheckBox) findViewById(group_count);
                                checkBox.setChecked(false);

                            } else {


                                // Any other child type is treated as a group. All views in
                                // subchild are removed, and the spinner with id 19000, if present,
                                // goes back to position 0.
                                try {
                                    subchild.removeAllViews();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }


                                if (findViewById(19000) instanceof MaterialSpinner)
                                {
                                    MaterialSpinner materialSpinner1 = (MaterialSpinner) findViewById(19000);
                                    materialSpinner1.setSelection(0);

                                }



                            }


                            hideChilViews(child_ids.getInt(i), from);
                        } else {
                            if ((ViewGroup) findViewById(child_ids.getInt(i) + 55000) != null) {
                                ViewGroup linearLayout = (ViewGroup) findViewById(child_ids.getInt(i) + 55000);
                                linearLayout.setVisibility(View.GONE);


                                try {
                                    subchild.removeAllViews();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (findViewById(19000) instanceof MaterialSpinner)
                                {
                                    MaterialSpinner materialSpinner1 = (MaterialSpinner) findViewById(19000);
                                    materialSpinner1.setSelection(0);

                                }

                            }


                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the mandatory state, city and pincode spinners of the first static address form. The
     * second form is checked only when the first is not mandatory or has id 0. A selection of 0 or
     * less means the placeholder, or nothing, is chosen. A missing level also flags the levels
     * below it: no state marks all three, and no city marks city and pincode.
     */
    public void checkstaticAddress()
    {

        if(staticFormFlag1Mand && staticFormid1!=0)
        {
            if (spinner_state != null && spinner_state.getSelection() <= 0) {
                // Only failures touch check, validate_check and validation. A passing check leaves
                // them as they were, so they must be reset before validating again.
                check = true;
                validate_check = false;
                validation = true;

                spinner_state.setError(getString(R.string.screen1_pls_select_state));
                spinner_city.setError(getString(R.string.screen1_pls_select_city));
                spinner_pincode.setError(getString(R.string.bgv_select_pincode));



            } else {
                if (spinner_city != null && spinner_city.getSelection() <= 0) {
                    spinner_state.setError("");
                    check = true;
                    validate_check = false;
                    validation = true;
                    spinner_city.setError(getString(R.string.screen1_pls_select_city));
                    spinner_pincode.setError(getString(R.string.bgv_select_pincode));

                } else {

                    if (spinner_pincode != null && spinner_pincode.getSelection() <= 0) {
                        spinner_state.setError("");
                        spinner_city.setError("");
                        check = true;
                        validate_check = false;
                        validation = true;
                        spinner_pincode.setError(getString(R.string.bgv_select_pincode));

                    }else
                    {
                        spinner_state.setError("");
                        spinner_city.setError("");
                        spinner_pincode.setError("");
                    }

                }
            }
        }else if(staticFormFlag2Mand && staticFormid2!=0)
        {
            if (spinner_state1 != null && spinner_state1.getSelection() <= 0) {
                check = true;
                validate_check = false;
                validation = true;

                spinner_state1.setError(getString(R.string.screen1_pls_select_state));
                spinner_city1.setError(getString(R.string.screen1_pls_select_city));
                spinner_pincode1.setError(getString(R.string.bgv_select_pincode));

            } else {
                if (spinner_city1 != null && spinner_city1.getSelection() <= 0) {
                    spinner_state1.setError("");
                    check = true;
                    validate_check = false;
                    validation = true;
                    spinner_city1.setError(getString(R.string.screen1_pls_select_city));
                    spinner_pincode1.setError(getString(R.string.bgv_select_pincode));

                } else {

                    if (spinner_pincode1 != null && spinner_pincode1.getSelection() <= 0) {
                        spinner_state1.setError("");
                        spinner_city1.setError("");
                        check = true;
                        validate_check = false;
                        validation = true;
                        spinner_pincode1.setError(getString(R.string.bgv_select_pincode));

                    }else
                    {
                        spinner_state1.setError("");
                        spinner_city1.setError("");
                        spinner_pincode1.setError("");
                    }

                }
            }
        }


    }

    /**
     * Checks the entered value of one form field according to its type, shows errors on its layout,
     * stores the value and the alias address ids, and writes the updated feature back into the JSON array.
     */
    public void globalValidation(final int position, final Features features, String fe_group_id) {

        // fieldName is the localized label. Localized messages are used only when it is non-null
        // and the app language is not "en"; otherwise the English text is built from
        // features.getName().
        String fieldName = Utility.getLanguageText(this, features.getName(), "Features");

        Validation_rules validation_rules = features.getValidation_rules();

        // Field types are matched ignoring case. These six types all read an EditText at the
        // feature id. A type that matches no branch goes straight to the alias and JSON steps.
        if (features.getField_type().equalsIgnoreCase("time")
                || features.getField_type().equalsIgnoreCase("alphabets")
                || features.getField_type().equalsIgnoreCase("date")
                || features.getField_type().equalsIgnoreCase("date_range")
                || features.getField_type().equalsIgnoreCase("alphanumeric")
                || features.getField_type().equalsIgnoreCase("numeric")) {
            // Once the layouts below are visible, this EditText is read without a null check, so
            // it must exist at the feature id.
            EditText editText = findViewById(features.getId());
            // Companion views are found by fixed id offsets from the feature id: +200000 is the
            // TextInputLayout that shows the error, and +600000 is the container whose visibility
            // decides whether the field is checked at all. For feature id 15 these are 200015 and
            // 600015. Any change to these offsets has to match the ids given to the views when
            // they are created.
            TextInputLayout errorLayout = findViewById(features.getId() + 200000);
            // Only a field whose error layout and container are both present and visible is
            // validated and stored. A hidden field only has its error cleared, and nothing is
            // removed from fieldValuesHashMap for it, so an earlier entry stays.
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE
                    && (ViewGroup) findViewById(features.getId() + 600000) != null
                    && findViewById(features.getId() + 600000).getVisibility() == View.VISIBLE) {
                if (features.getField_type().equalsIgnoreCase("alphanumeric") || features.getField_type().equalsIgnoreCase("alphabets")) {
                    // The rules run for a mandatory field or for any field with non-blank text. An
                    // optional blank field skips them and its text is stored as it is.
                    if (features.getValidation_rules().getInfo().getFe().getMandatory() == 1 || editText.getText().toString().trim().length() > 0) {
                        // A non-empty regex takes precedence over the type-specific checks, so an
                        // "alphabets" field with a regex is checked by validateRegex, not
                        // validAlphabet.
                        if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {

                            // A true result from this check means the input failed: the true
                            // branch writes an error and sets validation to true and
                            // validate_check to false. The false branch is the pass path. The same
                            // holds for validAlphabet, validAlphaNumeric, validNumericVal,
                            // validNumericValRegex and validateAddress below.
                            if (Utility.validateRegex(editText, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                                validation = true;
                                validate_check = false;
                                // A blank value that reached a failing check gets a "please enter"
                                // message instead of the rule text.
                                if (editText.getText().toString().trim().length() == 0) {
                                    if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                    } else {
                                        errorLayout.setError("Please enter " + features.getName());
                                    }
                                } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    // A max_length of 0 or less means no limit was configured. The
                                    // message then falls back to the fixed 5 to 30 text, whatever
                                    // min_length is. With min 10 and max 10 the text reads "10
                                    // characters"; with min 3 and max 8 it reads "3 to 8
                                    // characters".
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            // The English "Allowed characters" prefix is removed
                                            // from err_msg so it does not follow the localized
                                            // prefix. Only that exact casing is removed.
                                            errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            errorLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                        } else
                                            errorLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                    } else
                                        errorLayout.setError(validation_rules.getErr_msg() + " and length should be  5 to 30 characters");
                                }
                            } else {
                                // On a passing value, the image rules decide how the value is
                                // stored. A mandatory image goes through updateFEImage. An
                                // optional image with data already in tempJsonObject goes through
                                // updateFEImage_00. An optional image with nothing in
                                // tempJsonObject yet falls through to the plain store below.
                                if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                    updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                        && tempJsonObject.has(features.getId() + "")) {
                                    updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                } else {
                                    errorLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    // The untrimmed text is stored, both in the feature and in the
                                    // FieldValues entry.
                                    features.setValue(editText.getText().toString());
                                    FieldValues data = new FieldValues();
                                    // Concatenating with "" turns a null group id into the text
                                    // "null".
                                    data.setFeature_group_id(fe_group_id + "");
                                    data.setValue(editText.getText().toString());
                                    fieldValuesHashMap.put(features.getId() + "", data);
                                }
                            }
                        } else if (features.getField_type().equalsIgnoreCase("alphabets")) {
                            if (Utility.validAlphabet(editText, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                validate_check = false;
                                validation = true;
                                if (editText.getText().toString().trim().length() == 0) {
                                    if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                    } else {
                                        errorLayout.setError("Please enter " + features.getName());
                                    }
                                } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            errorLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            errorLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        errorLayout.setError(getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            errorLayout.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                        } else
                                            errorLayout.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                    } else
                                        errorLayout.setError("Length should be  5 to 30 characters");
                                }
                            } else {
                                if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                    updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                        && tempJsonObject.has(features.getId() + "")) {
                                    updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                } else {
                                    errorLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(editText.getText().toString());
                                    FieldValues data = new FieldValues();
                                    data.setFeature_group_id(fe_group_id + "");
                                    data.setValue(editText.getText().toString());
                                    fieldValuesHashMap.put(features.getId() + "", data);
                                }
                            }
                        } else {
                            if (Utility.validAlphaNumeric(editText, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                validation = true;
                                validate_check = false;
                                if (editText.getText().toString().trim().length() == 0) {
                                    if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                    } else {
                                        errorLayout.setError("Please enter " + features.getName());
                                    }
                                } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            errorLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            errorLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        errorLayout.setError(getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            errorLayout.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                        } else
                                            errorLayout.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                    } else
                                        errorLayout.setError("Length should be  5 to 30 characters");
                                }
                            } else {
                                if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                    updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                        && tempJsonObject.has(features.getId() + "")) {
                                    updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                } else {
                                    errorLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(editText.getText().toString());
                                    FieldValues data = new FieldValues();
                                    data.setFeature_group_id(fe_group_id + "");
                                    data.setValue(editText.getText().toString());
                                    fieldValuesHashMap.put(features.getId() + "", data);
                                }
                            }
                        }
                    } else {
                        // An optional field left blank gets no rule check and no change to its
                        // error. The flags are set to passing and the blank text is stored, unless
                        // an image rule sends it to the image helpers.
                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                            updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                && tempJsonObject.has(features.getId() + "")) {
                            updateFEImage_00(features, editText, null, null, null, fe_group_id);
                        } else {
                            features.setValue(editText.getText().toString());
                            validate_check = true;
                            validation = false;
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(editText.getText().toString());
                            fieldValuesHashMap.put(features.getId() + "", data);
                        }
                    }
                } else if (features.getField_type().equalsIgnoreCase("numeric")) {
                    if (validation_rules.getInfo().getFe().getMandatory() == 1 || editText.getText().toString().trim().length() > 0) {
                        // checkstaticAddress runs before the rule check, and only for fields that
                        // will be checked, meaning mandatory or non-blank ones. The alphanumeric
                        // and alphabets branch does not call it.
                        checkstaticAddress();

                        if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                            // Numeric checks use min_value and max_value, not the length limits,
                            // and have no 5 to 30 fallback. Equal bounds print a single value: min
                            // 1 and max 1 give "value should be 1".
                            if (Utility.validNumericValRegex(editText, validation_rules.getMin_value(), validation_rules.getMax_value(), validation_rules.getRegex())) {
                                validation = true;
                                if (editText.getText().toString().trim().length() == 0) {
                                    if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                    } else {
                                        errorLayout.setError("Please enter " + features.getName());
                                    }
                                } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                        errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                    } else {
                                        errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                    }
                                } else {
                                    if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                        errorLayout.setError(validation_rules.getErr_msg() + " and value should be " + validation_rules.getMin_value());
                                    } else {
                                        errorLayout.setError(validation_rules.getErr_msg() + " and value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                    }
                                }
                                validate_check = false;
                            } else {
                                if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                    updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                        && tempJsonObject.has(features.getId() + "")) {
                                    updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                } else {
                                    errorLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(editText.getText().toString());
                                    FieldValues data = new FieldValues();
                                    data.setFeature_group_id(fe_group_id + "");
                                    data.setValue(editText.getText().toString());
                                    fieldValuesHashMap.put(features.getId() + "", data);
                                }
                            }
                        } else {
                            // Without a regex, the message names the field instead of quoting
                            // err_msg.
                            if (Utility.validNumericVal(editText, validation_rules.getMin_value(), validation_rules.getMax_value())) {
                                validation = true;
                                if (editText.getText().toString().trim().length() == 0) {
                                    if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                    } else {
                                        errorLayout.setError("Please enter " + features.getName());
                                    }
                                } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                        errorLayout.setError(fieldName + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                    } else {
                                        errorLayout.setError(fieldName + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                    }
                                } else {
                                    if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                        errorLayout.setError(features.getName() + " value should be " + validation_rules.getMin_value());
                                    } else {
                                        errorLayout.setError(features.getName() + " value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                    }
                                }

                                validate_check = false;
                            } else {
                                if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                    updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                        && tempJsonObject.has(features.getId() + "")) {
                                    updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                } else {
                                    errorLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(editText.getText().toString());
                                    FieldValues data = new FieldValues();
                                    data.setFeature_group_id(fe_group_id + "");
                                    data.setValue(editText.getText().toString());
                                    fieldValuesHashMap.put(features.getId() + "", data);
                                }
                            }
                        }

                    } else {
                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                            updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                && tempJsonObject.has(features.getId() + "")) {
                            updateFEImage_00(features, editText, null, null, null, fe_group_id);
                        } else {
                            validate_check = true;
                            validation = false;
                            features.setValue(editText.getText().toString());
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(editText.getText().toString());
                            fieldValuesHashMap.put(features.getId() + "", data);
                        }
                    }
                } else if (features.getField_type().equalsIgnoreCase("date")
                        || features.getField_type().equalsIgnoreCase("time")
                        || features.getField_type().equalsIgnoreCase("date_range")) {
                    if (validation_rules.getInfo().getFe().getMandatory() == 1 || editText.getText().toString().trim().length() > 0) {

                        checkstaticAddress();

                        // This emptiness check does not trim, unlike the gate above. A value of
                        // only spaces goes on to the bounds check.
                        if (editText.getText().toString().length() == 0) {
                            validation = true;
                            if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                errorLayout.setError(getString(R.string.please_select) + " " + fieldName);
                            } else {
                                errorLayout.setError("Please select " + features.getName());
                            }
                            validate_check = false;
                        } else {
                            if (features.getField_type().equalsIgnoreCase("date_range")) {
                                // Unlike the text and numeric checks, the date and time helpers
                                // return true when the value is inside its bounds, so here the
                                // true branch is the pass path.
                                if (Utility.isRangeDateInBetweenIncludingEndPoints(validation_rules.getMin_date(), validation_rules.getMax_date(), editText.getText().toString())) {
                                    if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                        updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                    } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                            && tempJsonObject.has(features.getId() + "")) {
                                        updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                    } else {

                                        errorLayout.setError("");
                                        if (!validate_check) {
                                            validate_check = true;
                                            validation = false;
                                        }
                                        features.setValue(editText.getText().toString());
                                        FieldValues data = new FieldValues();
                                        data.setFeature_group_id(fe_group_id + "");
                                        data.setValue(editText.getText().toString());
                                        fieldValuesHashMap.put(features.getId() + "", data);
                                    }
                                } else {
                                    validation = true;
                                    if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        // date_range bounds are shown through
                                        // Utility.changeDateFormat. Plain date messages below
                                        // print min_date and max_date as received.
                                        errorLayout.setError(fieldName + " " + getString(R.string.should_be_in_range_of) + " " + Utility.changeDateFormat(validation_rules.getMin_date()) + " ," + Utility.changeDateFormat(validation_rules.getMax_date()));
                                    } else {
                                        errorLayout.setError(features.getName() + " should be in range of " + Utility.changeDateFormat(validation_rules.getMin_date()) + " ," + Utility.changeDateFormat(validation_rules.getMax_date()));
                                    }
                                    validate_check = false;
                                }

                            } else {
                                if (features.getField_type().equalsIgnoreCase("time")) {
                                    if (Utility.isTimeInBetweenIncludingEndPoints(validation_rules.getMin_time(), validation_rules.getMax_time(), editText.getText().toString())) {
                                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                            updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                                && tempJsonObject.has(features.getId() + "")) {
                                            updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                        } else {
                                            errorLayout.setError("");
                                            if (!validate_check) {
                                                validate_check = true;
                                                validation = false;
                                            }
                                            features.setValue(editText.getText().toString());
                                            FieldValues data = new FieldValues();
                                            data.setFeature_group_id(fe_group_id + "");
                                            data.setValue(editText.getText().toString());
                                            fieldValuesHashMap.put(features.getId() + "", data);
                                        }
                                    } else {
                                        validation = true;
                                        if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            // min_time and max_time must be non-null, and an empty
                                            // string means that side is unbounded. An empty
                                            // max_time gives a "greater than" min_time message,
                                            // and an empty min_time gives a "less than" max_time
                                            // message. With both set, the range is shown as "min
                                            // ,max". If both are empty, the first branch applies.
                                            if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                                errorLayout.setError(fieldName + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_time());
                                            } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                errorLayout.setError(fieldName + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_time());
                                            } else if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                errorLayout.setError(fieldName + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                            }

                                        } else {
                                            if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                                errorLayout.setError(features.getName() + " should be greater than " + validation_rules.getMin_time());
                                            } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                errorLayout.setError(features.getName() + " should be less than " + validation_rules.getMax_time());
                                            } else if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                errorLayout.setError(features.getName() + " should be in range of " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                            }
                                        }

                                        validate_check = false;

                                    }
                                } else {
                                    if (Utility.isDateInBetweenIncludingEndPoints(validation_rules.getMin_date(), validation_rules.getMax_date(), editText.getText().toString())) {
                                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                            updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                                && tempJsonObject.has(features.getId() + "")) {
                                            updateFEImage_00(features, editText, null, null, null, fe_group_id);
                                        } else {
                                            errorLayout.setError("");
                                            if (!validate_check) {
                                                validate_check = true;
                                                validation = false;
                                            }
                                            features.setValue(editText.getText().toString());


                                            FieldValues data = new FieldValues();
                                            data.setFeature_group_id(fe_group_id + "");
                                            data.setValue(editText.getText().toString());
                                            fieldValuesHashMap.put(features.getId() + "", data);
                                        }
                                    } else {
                                        validation = true;
                                        if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            // These follow the same bound rules as time: min_date
                                            // and max_date must be non-null, and empty means
                                            // unbounded on that side.
                                            if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                                errorLayout.setError(fieldName + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_date());
                                            } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                errorLayout.setError(fieldName + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_date());
                                            } else if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                errorLayout.setError(fieldName + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                            }

                                        } else {
                                            if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                                errorLayout.setError(features.getName() + " should be greater than " + validation_rules.getMin_date());
                                            } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                errorLayout.setError(features.getName() + " should be less than " + validation_rules.getMax_date());
                                            } else if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                errorLayout.setError(features.getName() + " should be in range of " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                            }
                                        }

                                        validate_check = false;
                                    }
                                }

                            }
                        }
                    } else {
                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                            updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                && tempJsonObject.has(features.getId() + "")) {
                            updateFEImage_00(features, editText, null, null, null, fe_group_id);
                        } else {
                            validate_check = true;
                            validation = false;
                            features.setValue(editText.getText().toString());
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(editText.getText().toString());
                            fieldValuesHashMap.put(features.getId() + "", data);
                        }
                    }
                }
            } else if (errorLayout != null) {
                errorLayout.setError("");
            }
        } else if (features.getField_type().equalsIgnoreCase("freetext")) {
            EditText editText = findViewById(features.getId());
            TextInputLayout errorLayout = findViewById(features.getId() + 200000);
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE
                    && (ViewGroup) findViewById(features.getId() + 600000) != null
                    && findViewById(features.getId() + 600000).getVisibility() == View.VISIBLE) {
                if (features.getValidation_rules().getInfo().getFe().getMandatory() == 1 || editText.getText().toString().trim().length() > 0) {
                    checkstaticAddress();
                    if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                        if (Utility.validateRegex(editText, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                            validation = true;
                            validate_check = false;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                } else {
                                    errorLayout.setError("Please enter " + features.getName());
                                }
                            } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                if (validation_rules.getMax_length() > 0) {
                                    if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                        errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                    } else {
                                        errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                    }
                                } else {
                                    errorLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                }
                            } else {
                                if (validation_rules.getMax_length() > 0) {
                                    if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                        errorLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                    } else {
                                        errorLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                    }
                                } else {
                                    errorLayout.setError(validation_rules.getErr_msg() + " and length should be  5 to 30 characters");
                                }
                            }
                        } else {
                            if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                            } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                    && tempJsonObject.has(features.getId() + "")) {
                                updateFEImage_00(features, editText, null, null, null, fe_group_id);
                            } else {
                                errorLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                features.setValue(editText.getText().toString());
                                FieldValues data = new FieldValues();
                                data.setFeature_group_id(fe_group_id + "");
                                data.setValue(editText.getText().toString());
                                fieldValuesHashMap.put(features.getId() + "", data);
                            }
                        }
                    } else {
                        if (Utility.validateAddress(editText, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                            validation = true;
                            validate_check = false;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    errorLayout.setError(getString(R.string.please_enter) + " " + fieldName);
                                } else {
                                    errorLayout.setError("Please enter " + features.getName());
                                }
                            } else if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                if (validation_rules.getMax_length() > 0) {
                                    if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                        errorLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                    } else {
                                        errorLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                    }
                                } else {
                                    errorLayout.setError(getString(R.string.length_should_be_5_to_30));
                                }
                            } else {
                                if (validation_rules.getMax_length() > 0) {
                                    if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                        errorLayout.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                    } else {
                                        errorLayout.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                    }
                                } else {
                                    errorLayout.setError("Length should be  5 to 30 characters");
                                }
                            }
                        } else {
                            if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                                updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                            } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                    && tempJsonObject.has(features.getId() + "")) {
                                updateFEImage_00(features, editText, null, null, null, fe_group_id);
                            } else {
                                errorLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                features.setValue(editText.getText().toString());
                                FieldValues data = new FieldValues();
                                data.setFeature_group_id(fe_group_id + "");
                                data.setValue(editText.getText().toString());
                                fieldValuesHashMap.put(features.getId() + "", data);
                            }
                        }
                    }
                } else {
                    if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                        updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                    } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                            && tempJsonObject.has(features.getId() + "")) {
                        updateFEImage_00(features, editText, null, null, null, fe_group_id);
                    } else {
                        features.setValue(editText.getText().toString());
                        validate_check = true;
                        validation = false;
                        FieldValues data = new FieldValues();
                        data.setFeature_group_id(fe_group_id + "");
                        data.setValue(editText.getText().toString());
                        fieldValuesHashMap.put(features.getId() + "", data);
                    }
                }
            } else if (errorLayout != null) {
                errorLayout.setError("");
            }
        } else if (features.getField_type().equalsIgnoreCase("multiselect")) {
            EditText editText = findViewById(features.getId());
            TextInputLayout errorLayout = findViewById(features.getId() + 200000);
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE
                    && (ViewGroup) findViewById(features.getId() + 600000) != null
                    && findViewById(features.getId() + 600000).getVisibility() == View.VISIBLE) {
                // A multiselect is checked only for being non-blank, and only when it is
                // mandatory. Its text has no format rules and is stored as it is.
                if (features.getValidation_rules().getInfo().getFe().getMandatory() == 1) {
                    checkstaticAddress();
                    if (editText.getText().toString().trim().length() <= 0) {
                        validation = true;
                        validate_check = false;
                        if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            errorLayout.setError(getString(R.string.please_select) + " " + fieldName);
                        } else {
                            errorLayout.setError("Please select " + features.getName());
                        }
                    } else {
                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                            updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                && tempJsonObject.has(features.getId() + "")) {
                            updateFEImage_00(features, editText, null, null, null, fe_group_id);
                        } else {
                            features.setValue(editText.getText().toString());
                            validate_check = true;
                            validation = false;
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(editText.getText().toString());
                            fieldValuesHashMap.put(features.getId() + "", data);
                        }
                    }
                } else {
                    if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                        updateFEImage(features, editText, null, null, null, errorLayout, fe_group_id);
                    } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                            && tempJsonObject.has(features.getId() + "")) {
                        updateFEImage_00(features, editText, null, null, null, fe_group_id);
                    } else {
                        features.setValue(editText.getText().toString());
                        validate_check = true;
                        validation = false;
                        FieldValues data = new FieldValues();
                        data.setFeature_group_id(fe_group_id + "");
                        data.setValue(editText.getText().toString());
                        fieldValuesHashMap.put(features.getId() + "", data);
                    }
                }
            } else if (errorLayout != null) {
                errorLayout.setError("");
            }

        } else if (features.getField_type().equalsIgnoreCase("checkbox")) {

            CheckBox checkBox = findViewById(features.getId());
            TextInputLayout errorLayout = findViewById(features.getId() + 200000);
            if (errorLayout != null && errorLayout.getVisibility() == View.VISIBLE
                    && (ViewGroup) findViewById(features.getId() + 600000) != null
                    && findViewById(features.getId() + 600000).getVisibility() == View.VISIBLE) {
                if (features.getValidation_rules().getInfo().getFe().getMandatory() == 1) {
                    checkstaticAddress();
                    // A mandatory checkbox fails when it is unchecked. This failure sets only
                    // validation.
                    if (!checkBox.isChecked()) {
                        validation = true;
                        if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {

                            errorLayout.setError(getString(R.string.please_select) + " " + fieldName);
                        } else {
                            errorLayout.setError("Please select " + features.getName());
                        }
                    } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {

                        updateFEImage(features, null, checkBox, null, null, errorLayout, fe_group_id);
                    } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                            && tempJsonObject.has(features.getId() + "")) {
                        updateFEImage_00(features, null, checkBox, null, null, fe_group_id);
                    } else {
                        validate_check = true;
                        validation = false;
                        errorLayout.setError("");

                        FieldValues data = new FieldValues();
                        data.setFeature_group_id(fe_group_id + "");
                        // A checkbox is stored as "Yes" or "No", never as empty text.
                        features.setValue(checkBox.isChecked() ? "Yes" : "No");
                        data.setValue(checkBox.isChecked() ? "Yes" : "No");
                        fieldValuesHashMap.put(features.getId() + "", data);
                    }
                } else {
                    // An optional checkbox whose image is mandatory is always flagged here, and
                    // its error layout is forced visible. tempJsonObject is not consulted and
                    // nothing is stored.
                    if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                        errorLayout.setError(getString(R.string.bgv_pls_choose) + features.getName() + getString(R.string.bgv_images_text));
                        validate_check = false;
                        validation = true;
                        errorLayout.setVisibility(View.VISIBLE);
                    } else {
                        validate_check = true;
                        validation = false;
                        FieldValues data = new FieldValues();
                        data.setFeature_group_id(fe_group_id + "");
                        features.setValue(checkBox.isChecked() ? "Yes" : "No");
                        data.setValue(checkBox.isChecked() ? "Yes" : "No");
                        fieldValuesHashMap.put(features.getId() + "", data);
                    }
                }
            } else if (errorLayout != null) {
                errorLayout.setError("");
            }
        } else if (features.getField_type().equalsIgnoreCase("dropdown")) {

            MaterialSpinner spinnerView = findViewById(features.getId());
            // Dropdowns are gated on the spinner and the +600000 container only; no +200000 layout
            // is looked up.
            if (spinnerView != null && spinnerView.getVisibility() == View.VISIBLE
                    && (ViewGroup) findViewById(features.getId() + 600000) != null
                    && findViewById(features.getId() + 600000).getVisibility() == View.VISIBLE) {
                if (validation_rules.getInfo().getFe().getMandatory() == 1) {
                    checkstaticAddress();
                    // A selection of 0 or below counts as nothing chosen, so position 0 cannot be
                    // a real option. Dropdown errors are shown on the spinner itself.
                    if (spinnerView.getSelection() <= 0) {
                        validation = true;
                        if (fieldName != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            spinnerView.setError(getString(R.string.please_enter) + " " + fieldName);
                        } else {
                            spinnerView.setError("Please enter " + features.getName());
                        }
                        validate_check = false;
                    } else {
                        if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                            updateFEImage(features, null, null, spinnerView, null, null, fe_group_id);
                        } else if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 0
                                && tempJsonObject.has(features.getId() + "")) {
                            updateFEImage_00(features, null, null, spinnerView, null, fe_group_id);
                        } else {
                            spinnerView.setError("");
                            if (!validate_check) {
                                validate_check = true;
                                validation = false;
                            }
                            features.setValue(spinnerView.getSelectedItem().toString());
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(spinnerView.getSelectedItem().toString());
                            fieldValuesHashMap.put(features.getId() + "", data);
                        }
                    }
                } else {
                    // An optional dropdown with a mandatory image passes only once tempJsonObject
                    // holds images for it. The feature value is cleared. The FieldValues entry
                    // gets the selected item, the current LocationUpdates coordinates and those
                    // images.
                    if (validation_rules.getInfo().getFe().getImage() == 1 && validation_rules.getInfo().getFe().getImage_mandatory() == 1) {
                        if (tempJsonObject.has(features.getId() + "")) {
                            spinnerView.setError("");
                            if (!validate_check) {
                                validate_check = true;
                                validation = false;
                            }
                            features.setValue("");
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(spinnerView.getSelectedItem().toString());
                            data.setLatitude(LocationUpdates.lat + "");
                            data.setLongitude(LocationUpdates.lng + "");
                            try {
                                // The has() check above ensures the key exists. The stored value
                                // must be an ArrayList, because a ClassCastException is not caught
                                // here.
                                data.setImages((ArrayList) tempJsonObject.get(features.getId() + ""));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            fieldValuesHashMap.put(features.getId() + "", data);
                        } else {
                            spinnerView.setError(getString(R.string.bgv_pls_choose) + features.getName() + getString(R.string.bgv_images_text));

                            validate_check = false;
                            validation = true;

                        }
                    } else {
                        // An optional dropdown with nothing selected clears the feature value but
                        // neither adds nor removes a fieldValuesHashMap entry, so an entry from an
                        // earlier selection stays.
                        if (spinnerView.getSelection() <= 0) {
                            features.setValue("");
                        } else {
                            features.setValue(spinnerView.getSelectedItem().toString());
                            FieldValues data = new FieldValues();
                            data.setFeature_group_id(fe_group_id + "");
                            data.setValue(spinnerView.getSelectedItem().toString());
                            fieldValuesHashMap.put(features.getId() + "", data);
                        }
                        if (!validate_check) {
                            validate_check = true;
                            validation = false;
                        }
                    }
                }
            } else if (spinnerView != null) {
                spinnerView.setError("");
            }
        }

        //-- Store the selected address ids under the form's alias

        if (alias_1 != null && staticFormid1 != 0) {
            // Both branches store the same three ids, so the entry is written whether or not all
            // three spinners have a selection above 0. Ids that were never assigned go in as null.
            if (spinner_state != null && spinner_state.getSelection() > 0
                    && spinner_city != null && spinner_city.getSelection() > 0
                    && spinner_pincode != null && spinner_pincode.getSelection() > 0) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("state_id", str_state_id);
                map.put("city_id", str_city_id);
                map.put("pincode_id", str_pincode_id);


                aliasMap.put(alias_1, map);
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("state_id", str_state_id);
                map.put("city_id", str_city_id);
                map.put("pincode_id", str_pincode_id);

                aliasMap.put(alias_1, map);
            }
        } else if (alias_2 != null && staticFormid2 != 0) {
            if (spinner_state1 != null && spinner_state1.getSelection() > 0
                    && spinner_city1 != null && spinner_city1.getSelection() > 0
                    && spinner_pincode1 != null && spinner_pincode1.getSelection() > 0) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("state_id", str_state_id1);
                map.put("city_id", str_city_id1);
                map.put("pincode_id", str_pincode_id1);

                aliasMap.put(alias_2, map);
            } else {
                HashMap<String, Object> map = new HashMap<>();
                map.put("state_id", str_state_id1);
                map.put("city_id", str_city_id1);
                map.put("pincode_id", str_pincode_id1);

                aliasMap.put(alias_2, map);
            }
        }

        // The feature is serialised again with Gson and replaces the element at position, so the
        // array carries the value set above. org.json pads with nulls when position is past the
        // end. A failure is only logged, and by then the feature and fieldValuesHashMap have
        // already been updated.
        try {
            featuresJsonArray.put(position, new JSONObject(new Gson().toJson(features, Features.class)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the value and captured images of a feature, or shows an error when no images were captured.
     */
    public void updateFEImage(Features feature, EditText edt_custom, CheckBox featureAL2ch, MaterialSpinner spinner, View mainrl, TextInputLayout errorView, String feature_group_id) {
        FieldValues mObjBGVCaseFieldValues;
        // A spinner takes precedence over the checkbox, and the checkbox over the text field. Only
        // the first non-null input is read, so a caller passing more than one gets only that one
        // stored.
        if (spinner != null) {
            // Captured images are kept in tempJsonObject under the feature id as a string, for
            // example "12" for id 12. With no entry, the feature fails even if a value was chosen.
            if (tempJsonObject.has(feature.getId() + "")) {
                // The size checked here is the feature's configured FE image list, not the
                // captured list. An empty rule list fails the feature just like a missing capture.
                if (feature.getValidation_rules().getInfo().getFe().getImages().size() > 0) {
                    spinner.setError("");
                    // validate_check is a Boolean and is unboxed here, so it must already hold a
                    // value before the first spinner or text feature is checked. The pair is
                    // flipped back to passing only when the last recorded state was failing.
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                    feature.setValue(spinner.getSelectedItem().toString());
                    mObjBGVCaseFieldValues = new FieldValues();
                    mObjBGVCaseFieldValues.setFeature_group_id("" + feature_group_id);
                    mObjBGVCaseFieldValues.setValue(spinner.getSelectedItem().toString());
                    mObjBGVCaseFieldValues.setLatitude("" + LocationUpdates.lat);
                    mObjBGVCaseFieldValues.setLongitude("" + LocationUpdates.lng);
                    mObjBGVCaseFieldValues.setCapture_time(Utility.getCurrentDate());
                    try {
                        // Only JSONException is caught. The stored value must really be an
                        // ArrayList<String>, or the cast throws a ClassCastException past this
                        // block. The has() check above already rules out a missing key.
                        mObjBGVCaseFieldValues.setImages((ArrayList<String>) tempJsonObject.get(feature.getId() + ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // A later call for the same feature id replaces the earlier entry, so the last
                    // captured value and images win.
                    fieldValuesHashMap.put(feature.getId() + "", mObjBGVCaseFieldValues);
                } else {
                    // validation true with validate_check false marks a failure. Both flags are
                    // always set as an opposite pair.
                    spinner.setError(getString(R.string.bgv_pls_choose) + (feature.getName()) + getString(R.string.bgv_images_text));
                    validate_check = false;
                    validation = true;
                }

            } else {
                spinner.setError(getString(R.string.bgv_pls_choose) + (feature.getName()) + getString(R.string.bgv_images_text));
                validate_check = false;
                validation = true;

            }


        } else if (featureAL2ch != null) {
            if (tempJsonObject.has(feature.getId() + "")) {
                // errorView is dereferenced without a null check in this branch, so checkbox
                // features need a non-null error view.
                if (feature.getValidation_rules().getInfo().getFe().getImages().size() > 0) {
                    validate_check = true;
                    validation = false;
                    errorView.setError("");
                    mObjBGVCaseFieldValues = new FieldValues();
                    mObjBGVCaseFieldValues.setFeature_group_id("" + feature_group_id);
                    // The checkbox is stored as the literal "Yes" or "No", never as a boolean.
                    feature.setValue(featureAL2ch.isChecked() ? "Yes" : "No");
                    mObjBGVCaseFieldValues.setValue(featureAL2ch.isChecked() ? "Yes" : "No");
                    // The location is whatever LocationUpdates holds at the moment of the call. It
                    // is not taken when the images were captured.
                    mObjBGVCaseFieldValues.setLatitude("" + LocationUpdates.lat);
                    mObjBGVCaseFieldValues.setLongitude("" + LocationUpdates.lng);
                    mObjBGVCaseFieldValues.setCapture_time(Utility.getCurrentDate());

                    try {
                        mObjBGVCaseFieldValues.setImages((ArrayList<String>) tempJsonObject.get(feature.getId() + ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    fieldValuesHashMap.put(feature.getId() + "", mObjBGVCaseFieldValues);
                } else {
                    if (errorView != null) {
                        errorView.setError(getString(R.string.bgv_pls_choose) + (feature.getName()) + getString(R.string.bgv_images_text));
                    }
                    validate_check = false;
                    validation = true;
                    errorView.setVisibility(View.VISIBLE);
                }

            } else {
                errorView.setError(getString(R.string.bgv_pls_choose) + (feature.getName()) + getString(R.string.bgv_images_text));
                validate_check = false;
                validation = true;

            }

        } else if (edt_custom != null) {
            if (tempJsonObject.has(feature.getId() + "")) {
                if (feature.getValidation_rules().getInfo().getFe().getImages().size() > 0) {
                    errorView.setError("");
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                    feature.setValue(edt_custom.getText().toString());
                    mObjBGVCaseFieldValues = new FieldValues();
                    mObjBGVCaseFieldValues.setFeature_group_id("" + feature_group_id);
                    mObjBGVCaseFieldValues.setValue(edt_custom.getText().toString());
                    mObjBGVCaseFieldValues.setLatitude("" + LocationUpdates.lat);
                    mObjBGVCaseFieldValues.setLongitude("" + LocationUpdates.lng);
                    mObjBGVCaseFieldValues.setCapture_time(Utility.getCurrentDate());
                    try {
                        mObjBGVCaseFieldValues.setImages((ArrayList<String>) tempJsonObject.get(feature.getId() + ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    fieldValuesHashMap.put(feature.getId() + "", mObjBGVCaseFieldValues);

                } else {
                    if (errorView != null) {
                        errorView.setError(getString(R.string.bgv_pls_choose) + (feature.getName()) + getString(R.string.bgv_images_text));
                    }
                    validate_check = false;
                    validation = true;
                    errorView.setVisibility(View.VISIBLE);
                }


            } else {
                if (errorView != null) {
                    errorView.setError(getString(R.string.bgv_pls_choose) + (feature.getName()) + getString(R.string.bgv_images_text));
                }
                validate_check = false;
                validation = true;
                errorView.setVisibility(View.VISIBLE);


            }
        }

    }

    /**
     * Stores the value and captured images of a feature without touching the validation state.
     */
    public void updateFEImage_00(Features feature, EditText edt_custom, CheckBox featureAL2ch, MaterialSpinner spinner, View mainrl, String feature_group_id) {

        // Features that fail the image checks are skipped silently. Any entry already in
        // fieldValuesHashMap for them stays as it was, and no flag or error view changes.
        FieldValues mObjBGVCaseFieldValues;
        if (spinner != null) {
            if (tempJsonObject.has(feature.getId() + "")) {
                if (feature.getValidation_rules().getInfo().getFe().getImages().size() > 0) {
                    feature.setValue(spinner.getSelectedItem().toString());
                    mObjBGVCaseFieldValues = new FieldValues();
                    mObjBGVCaseFieldValues.setFeature_group_id("" + feature_group_id);
                    mObjBGVCaseFieldValues.setValue(spinner.getSelectedItem().toString());
                    mObjBGVCaseFieldValues.setLatitude("" + LocationUpdates.lat);
                    mObjBGVCaseFieldValues.setLongitude("" + LocationUpdates.lng);
                    mObjBGVCaseFieldValues.setCapture_time(Utility.getCurrentDate());
                    try {
                        mObjBGVCaseFieldValues.setImages((ArrayList<String>) tempJsonObject.get(feature.getId() + ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    fieldValuesHashMap.put(feature.getId() + "", mObjBGVCaseFieldValues);
                }

            }


        } else if (featureAL2ch != null) {
            if (tempJsonObject.has(feature.getId() + "")) {
                if (feature.getValidation_rules().getInfo().getFe().getImages().size() > 0) {

                    mObjBGVCaseFieldValues = new FieldValues();
                    mObjBGVCaseFieldValues.setFeature_group_id("" + feature_group_id);
                    feature.setValue(featureAL2ch.isChecked() ? "Yes" : "No");
                    mObjBGVCaseFieldValues.setValue(featureAL2ch.isChecked() ? "Yes" : "No");
                    mObjBGVCaseFieldValues.setLatitude("" + LocationUpdates.lat);
                    mObjBGVCaseFieldValues.setLongitude("" + LocationUpdates.lng);
                    mObjBGVCaseFieldValues.setCapture_time(Utility.getCurrentDate());

                    try {
                        mObjBGVCaseFieldValues.setImages((ArrayList<String>) tempJsonObject.get(feature.getId() + ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    fieldValuesHashMap.put(feature.getId() + "", mObjBGVCaseFieldValues);
                }

            }

        } else if (edt_custom != null) {
            if (tempJsonObject.has(feature.getId() + "")) {
                if (feature.getValidation_rules().getInfo().getFe().getImages().size() > 0) {
                    feature.setValue(edt_custom.getText().toString());
                    mObjBGVCaseFieldValues = new FieldValues();
                    mObjBGVCaseFieldValues.setFeature_group_id("" + feature_group_id);
                    mObjBGVCaseFieldValues.setValue(edt_custom.getText().toString());
                    mObjBGVCaseFieldValues.setLatitude("" + LocationUpdates.lat);
                    mObjBGVCaseFieldValues.setLongitude("" + LocationUpdates.lng);
                    mObjBGVCaseFieldValues.setCapture_time(Utility.getCurrentDate());
                    try {
                        mObjBGVCaseFieldValues.setImages((ArrayList<String>) tempJsonObject.get(feature.getId() + ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    fieldValuesHashMap.put(feature.getId() + "", mObjBGVCaseFieldValues);

                }

            }
        }

    }

    /**
     * Saves the case step offline and continues with image cleanup or background submission.
     */
    public void updateBGVCaseScreen(final Context context, final String steps, final String case_id, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        // The database write runs on the io scheduler. The observer callbacks below run on the
        // main thread, so toasts and navigation are only done there.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Audio recording is stopped before the step is saved, so it ends even if the
                // write fails.
                audioFlag = false;
                MeltevelApplication.stopAudioRecording(1);

                if (steps.equalsIgnoreCase("4")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline("4", Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag,screen4_flag, Pref.getIn().getEmp_id(),
                            Utility.getCurrentDate());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(steps, Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag,screen4_flag, Pref.getIn().getEmp_id(),
                            Utility.getCurrentDate());
                }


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
                        // This overload has no field or template parameters, so step "2" passes
                        // the activity's own field_values, template_data, template_id and rowid on
                        // to image cleanup. Every step other than "2" starts background
                        // submission.
                        if (steps.equals("2")) {
                            // fromscreen must be non-null here. The case is logged by case_id, or
                            // by rowid when case_id is empty, for example "57| qc" when case_id is
                            // "" and rowid is 57.
                            Utility.eventTrack(BGVNewCaseStep2Activity.this, "Android|BGV| " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2"), "BGV " + (!fromscreen.equalsIgnoreCase("screen4") ? "screen_2" : "screen_4") + "|Next Button Click| deleteCaseImages", "" + (case_id.equals("") ? rowid : case_id) + "| " + qc_template_id);


                            Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();
                            deleteCaseImages(context,field_values, template_data, template_id, case_id, rowid, screen1_flag, screen2_flag);
                        } else {

                            Utility.eventTrack(BGVNewCaseStep2Activity.this, "Android|BGV| " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2"), "BGV " + (!fromscreen.equalsIgnoreCase("screen4") ? "screen_2" : "screen_4") + "|Next Button Click| Background submission started", "" + (case_id.equals("") ? rowid : case_id) + "| " + qc_template_id);

                            Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();
                            // The final template is built before the case is queued, and the
                            // update-ready flag is set only once queueing has started.
                            finalTemplateCreation();
                            callTable_Cases(BGVNewCaseStep2Activity.this, case_id, rowid + "");
                            Pref.getIn().setUpdateFlagReady(true);
                            Toast.makeText(BGVNewCaseStep2Activity.this, getString(R.string.background_submission_started_check_pending_cases), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                        Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();

                    }
                });

    }

    /**
     * Builds the pending case entry and queues it for background sync.
     */
    public void callTable_Cases(Context context, String case_id, String rowid) {
        // case_initial_rowid holds the local row id as a string and is the key used to replace the
        // queued entry.
        Table_Cases tempTableCases = new Table_Cases();
        tempTableCases.setCase_id(case_id);
        tempTableCases.setCase_initial_rowid(rowid);
        tempTableCases.setEmp_id(Pref.getIn().getEmp_id());
        if (Pref.getIn().isBGVVuser()) {
            tempTableCases.setLogin_type("bgv");
        } else {
            tempTableCases.setLogin_type("normal");
        }
        // Only exceptions thrown while setting up the sync reach this catch. Database failures
        // arrive asynchronously in onError of backGroundSync.
        try {


            backGroundSync(context, tempTableCases);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the case row in the cases table and returns to the home screen.
     */
    public void backGroundSync(final Context context, final Table_Cases tempTableCases) {

        Utility.eventTrack(BGVNewCaseStep2Activity.this, "Android|BGV| " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2"), "BGV " + (!fromscreen.equalsIgnoreCase("screen4") ? "screen_2" : "screen_4") + "|Next Button Click| BackGroundSync", "" + (case_id.equals("") ? rowid : case_id) + "| " + qc_template_id);

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The delete runs before the insert, so queueing the same local row again for the
                // same employee replaces its entry instead of adding a second one.
                LocalDB.getInstance(context).getDb().meltevelDao().deleteRowFromCasesTable(tempTableCases.getCase_initial_rowid(), Pref.getIn().getEmp_id());
                LocalDB.getInstance(context).getDb().meltevelDao().insertTable_Cases(tempTableCases);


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
                        Intent intent = new Intent(context, HomeActivity.class);
                        // Each setFlags replaces the previous flags, so the intent ends with only
                        // CLEAR_TASK plus the NEW_TASK added below. Together these clear the back
                        // stack before Home starts.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Saves the case step with its field values offline and moves on to the next step.
     */
    public void updateBGVCaseScreen(final Context context, final String steps, final String qc_template_id, final String extra_field_values, final String field_values, final String template_data, final String template_id, final String case_id, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        // Same flow as the short overload, but it also saves the field values and template data
        // for this step.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                audioFlag = false;
                MeltevelApplication.stopAudioRecording(1);


                // Step "4" uses the DAO overload without qc_template_id and extra_field_values, so
                // those columns are left as they were for that step.
                if (steps.equalsIgnoreCase("4")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(field_values, template_data, "4", Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag,screen4_flag, Pref.getIn().getEmp_id(),
                            Utility.getCurrentDate());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(qc_template_id, extra_field_values, field_values, template_data, steps, Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag,screen4_flag, Pref.getIn().getEmp_id(),
                            Utility.getCurrentDate());
                }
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

                        // Here case_id and qc_template_id come from the parameters, which shadow
                        // the fields of the same name.
                        Utility.eventTrack(BGVNewCaseStep2Activity.this, "Android|BGV| " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2"), "BGV " + (!fromscreen.equalsIgnoreCase("screen4") ? "screen_2" : "screen_4") + "|Next Button Click| AfterUpdated in DB", "" + (case_id.equals("") ? rowid : case_id) + "| " + qc_template_id);

                        if (steps.equals("2")) {
                            Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();
                            deleteCaseImages(context, field_values, template_data, template_id, case_id, rowid, screen1_flag, screen2_flag);
                        } else if(steps.equals("3")) {
                            Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();


                            // Step "3" reopens this activity in the screen4 role. Events from the
                            // new instance are therefore logged as screen_4, and it receives the
                            // current rowid and field_values_new fields.
                            Intent intent = new Intent(BGVNewCaseStep2Activity.this, BGVNewCaseStep2Activity.class);
                            intent.putExtra("template_id", template_id);
                            intent.putExtra("template_data", template_data);
                            intent.putExtra("case_id", case_id);
                            intent.putExtra("rowid", rowid);
                            intent.putExtra("fromscreen", "screen4");
                            intent.putExtra("field_values", field_values);
                            intent.putExtra("field_values_new", field_values_new);
                            intent.putExtra("screen1_flag", screen1_flag);
                            intent.putExtra("screen2_flag", screen2_flag);
                            intent.putExtra("screen3_flag", screen3_flag);
                            startActivity(intent);
                            // This instance is finished so that Back from the screen4 instance
                            // does not return to it.
                            finish();


                        }
                        else {
                            // Any step other than "2" or "3", including "4", ends in background
                            // submission.
                            finalTemplateCreation();

                            Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();
                            callTable_Cases(BGVNewCaseStep2Activity.this, case_id, rowid + "");
                            Pref.getIn().setUpdateFlagReady(true);
                            Toast.makeText(BGVNewCaseStep2Activity.this, getString(R.string.background_submission_started_check_pending_cases), Toast.LENGTH_SHORT).show();


                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();

                    }
                });

    }

    /**
     * Rebuilds screen_3 of template_data and saves it for this case. Recorded audio for the case
     * is folded into one audio_selfie block named "Background". If the template has no screen_3, a
     * new "Images" screen holding only that block is created. Any exception, such as bad JSON or a
     * null field, is sent to Crashlytics. template_data is only reassigned after serialization
     * succeeds.
     */
    public void finalTemplateCreation() {
        try {
            if (template_data != null) {

                jsonObject = new JSONObject(template_data);
                if (jsonObject.has("screen_3")) {
                    screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);
                    if (screen_3 != null) {
                        // First pass: the video, signature and image-group lists are copied into
                        // the static fields so other screens can read them. A null block_type
                        // throws here and aborts the whole rebuild through the outer catch.
                        for (int i = 0; i < screen_3.getValues().size(); i++) {
                            Values values = screen_3.getValues().get(i);
                            if (values.getBlock_type().equalsIgnoreCase("video_group")) {
                                videoImages = values.getImages();
                            } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                                signatureImages = values.getImages();

                            } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {
                                specialImagesArray = values.getGroups();
                            }

                        }

                        ArrayList<Images> audioImageListnew = new ArrayList<>();
                        ArrayList<Values> finalScreenValuesnew = new ArrayList<>();
                        Screen_3 screen_3new;
                        if (screen_3 != null) {
                            screen_3new = screen_3;

                            for (int i = 0; i < screen_3new.getValues().size(); i++) {
                                Values values = screen_3new.getValues().get(i);

                                // audio_selfie blocks are dropped from the rebuilt list. Only
                                // their images whose element_type is "audio" survive, and they are
                                // merged into the single block built at the end. Images with a
                                // null element_type are skipped.
                                if (values.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                                    ArrayList<Images> images1new = values.getImages();
                                    for (int x = 0; x < images1new.size(); x++) {
                                        Images images1 = images1new.get(x);
                                        if (images1.getElement_type() != null && images1.getElement_type().equalsIgnoreCase("audio")) {
                                            audioImageListnew.add(images1);
                                        }
                                    }
                                } else {
                                    // Each block gets the list held in the static field. When
                                    // several blocks share a type, the field holds the last
                                    // block's list, so every block of that type receives that same
                                    // list.
                                    if (values.getBlock_type().equalsIgnoreCase("video_group")) {
                                        values.setImages(videoImages);
                                    } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                                        values.setImages(signatureImages);
                                    } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {
                                        values.setGroups(specialImagesArray);
                                    }
                                    finalScreenValuesnew.add(values);
                                }

                            }
                            List<CaseImages> imagesList12 = LocalDB.getInstance(context).getDb().meltevelDao()
                                    .getBGVCaseImagesAudio(case_id);

                            if (imagesList12 != null && imagesList12.size() > 0) {
                                for (int x = 0; x < imagesList12.size(); x++) {
                                    CaseImages caseImages = imagesList12.get(x);
                                    hiddenAudioImage = new Images();
                                    hiddenAudioImage.setName("Audio");
                                    // The id depends on which screen name the stored path
                                    // contains, checked in the order screen4, screen3, screen2. A
                                    // path matching none leaves the id unset. A null path throws
                                    // and ends the rebuild.
                                    if (caseImages.getImage_path().contains("screen4")) {
                                        hiddenAudioImage.setId("999999993");
                                    } else if (caseImages.getImage_path().contains("screen3")) {
                                        hiddenAudioImage.setId("999999992");
                                    } else if (caseImages.getImage_path().contains("screen2")) {
                                        hiddenAudioImage.setId("999999991");
                                    }
                                    hiddenAudioImage.setTimeline_max(0);
                                    hiddenAudioImage.setTimeline_min(0);
                                    hiddenAudioImage.setElement_type("audio");
                                    hiddenAudioImage.setField_value("");
                                    hiddenAudioImage.setValue(caseImages.getImage_path());
                                    hiddenAudioImage.setCapture_time(caseImages.getCaptured_time());
                                    hiddenAudioImage.setLatitude(caseImages.getLatitude());
                                    hiddenAudioImage.setLongitude(caseImages.getLongitude());
                                    hiddenAudioImage.setOrg_path(caseImages.getImage_path());
                                    audioImageListnew.add(hiddenAudioImage);
                                }
                            }
                            // The synthetic audio block is appended only when audio images exist,
                            // and it always goes last. With no audio images, screen_3 keeps its
                            // original values, including any audio_selfie blocks, and is still
                            // written back below.
                            if(audioImageListnew.size() > 0){
                                Values value12 = new Values();
                                value12.setId("99999999");
                                value12.setName("Background");
                                value12.setBlock_type("audio_selfie");
                                value12.setImages(audioImageListnew);
                                finalScreenValuesnew.add(value12);
                                screen_3.setValues(finalScreenValuesnew);
                            }

                            // The field is reassigned before the DB write. If the write throws,
                            // template_data in memory differs from the stored copy.
                            jsonObject.put("screen_3", new JSONObject(new Gson().toJson(screen_3, Screen_3.class)));
                            template_data = jsonObject.toString();

                            LocalDB.getInstance(this).getDb().meltevelDao()
                                    .updateBGVCaseTempalateData(case_id, template_data, template_id);
                        } else {
                            Screen_3 screen_ = new Screen_3();
                            screen_.setId("3");
                            screen_.setName("Images");


                                Values value12 = new Values();
                                value12.setId("99999999");
                                value12.setName("Background");
                                value12.setBlock_type("audio_selfie");
                                ArrayList<Images> audioImageList = new ArrayList<>();

                                List<CaseImages> imagesList1 = LocalDB.getInstance(context).getDb().meltevelDao()
                                        .getBGVCaseImagesAudio(case_id);
                                ArrayList<Values> finalScreenValues = new ArrayList<>();
                                if (imagesList1 != null && imagesList1.size() > 0) {
                                    for (int x = 0; x < imagesList1.size(); x++) {
                                        CaseImages caseImages = imagesList1.get(x);
                                        hiddenAudioImage = new Images();
                                        hiddenAudioImage.setName("Audio");
                                        if(caseImages.getImage_path().contains("screen4")){
                                            hiddenAudioImage.setId("999999993");
                                        }else  if(caseImages.getImage_path().contains("screen3")){
                                            hiddenAudioImage.setId("999999992");
                                        }else if(caseImages.getImage_path().contains("screen2")){
                                            hiddenAudioImage.setId("999999991");
                                        }
                                        hiddenAudioImage.setTimeline_max(0);
                                        hiddenAudioImage.setTimeline_min(0);
                                        hiddenAudioImage.setElement_type("audio");
                                        hiddenAudioImage.setField_value("");
                                        hiddenAudioImage.setValue(caseImages.getImage_path());
                                        hiddenAudioImage.setCapture_time(caseImages.getCaptured_time());
                                        hiddenAudioImage.setLatitude(caseImages.getLatitude());
                                        hiddenAudioImage.setLongitude(caseImages.getLongitude());
                                        hiddenAudioImage.setOrg_path(caseImages.getImage_path());
                                        audioImageList.add(hiddenAudioImage);
                                    }
                                }
                                if (audioImageList.size() > 0) {
                                    value12.setImages(audioImageList);
                                    finalScreenValues.add(value12);
                                    screen_.setValues(finalScreenValues);

                                jsonObject.put("screen_3", new JSONObject(new Gson().toJson(screen_, Screen_3.class)));

                                template_data = jsonObject.toString();
                                 LocalDB.getInstance(this).getDb().meltevelDao()
                                        .updateBGVCaseTempalateData(case_id, template_data, template_id);
                            }
                        }
                    }
                }
                else
                {
                    // Template without screen_3. A new screen is written only when recorded audio
                    // exists. Otherwise template_data and the DB are left untouched.
                    Screen_3 screen_ = new Screen_3();
                    screen_.setId("3");
                    screen_.setName("Images");
                    Values value12 = new Values();
                    value12.setId("99999999");
                    value12.setName("Background");
                    value12.setBlock_type("audio_selfie");
                    ArrayList<Images> audioImageList = new ArrayList<>();
                    List<CaseImages> imagesList = LocalDB.getInstance(context).getDb().meltevelDao()
                            .getBGVCaseImagesAudio(case_id);
                    ArrayList<Values> finalScreenValues = new ArrayList<>();
                    if (imagesList != null && imagesList.size() > 0) {
                        for (int x = 0; x < imagesList.size(); x++) {
                            CaseImages caseImages = imagesList.get(x);
                            hiddenAudioImage = new Images();
                            hiddenAudioImage.setName("Audio");
                            if(caseImages.getImage_path().contains("screen4")){
                                hiddenAudioImage.setId("999999993");
                            }else  if(caseImages.getImage_path().contains("screen3")){
                                hiddenAudioImage.setId("999999992");
                            }else if(caseImages.getImage_path().contains("screen2")){
                                hiddenAudioImage.setId("999999991");
                            }
                            hiddenAudioImage.setTimeline_max(0);
                            hiddenAudioImage.setTimeline_min(0);
                            hiddenAudioImage.setElement_type("audio");
                            hiddenAudioImage.setField_value("");
                            hiddenAudioImage.setValue(caseImages.getImage_path());
                            hiddenAudioImage.setCapture_time(caseImages.getCaptured_time());
                            hiddenAudioImage.setLatitude(caseImages.getLatitude());
                            hiddenAudioImage.setLongitude(caseImages.getLongitude());
                            hiddenAudioImage.setOrg_path(caseImages.getImage_path());
                            audioImageList.add(hiddenAudioImage);
                        }
                    }
                    if (audioImageList.size() > 0) {
                        value12.setImages(audioImageList);
                        finalScreenValues.add(value12);
                        screen_.setValues(finalScreenValues);

                        jsonObject.put("screen_3", new JSONObject(new Gson().toJson(screen_, Screen_3.class)));

                        template_data = jsonObject.toString();
                        LocalDB.getInstance(this).getDb().meltevelDao()
                                .updateBGVCaseTempalateData(case_id, template_data, template_id);
                    }
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    /**
     * Loads the case's images on the io thread into caseImagesArrayList. Then, on the main thread,
     * it opens step 3 and finishes this activity. On error neither happens and the user stays
     * here. field_values is taken from the activity field, while the other extras come from the
     * parameters.
     */
    public void deleteCaseImages(Context context, String field_values_new, String template_data, String template_id, String case_id, int rowid,
                                 boolean screen1_flag, boolean screen2_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                caseImagesArrayList = LocalDB.getInstance(context).getDb().meltevelDao()
                        .getBGVCaseImages(case_id);

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                Intent intent = new Intent(context, BGVNewCaseStep3Activity.class);
                intent.putExtra("template_id", template_id);
                intent.putExtra("field_values", field_values);
                intent.putExtra("field_values_new", field_values_new);
                intent.putExtra("template_data", template_data);
                intent.putExtra("case_id", case_id);
                intent.putExtra("rowid", rowid);
                intent.putExtra("screen1_flag", screen1_flag);
                intent.putExtra("screen2_flag", screen2_flag);
                context.startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
            }
        });
    }

    /**
     * Shows zoomimages in a non-draggable, fully expanded bottom sheet and offers a retake through
     * the camera screen. zoomimages must be filled before this is called, because the dots are
     * built from it.
     */
    public void zoomImage(Features features, int feature_group_id, int position) {
        ArrayList<Images> arl_images_pojo = new ArrayList<Images>();
        LocaleManager.setLocale(this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.bgv_sliding_dialgo);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        ViewPager mChildViewPager = alert_dialog.findViewById(R.id.car_image_pager);
        zoom_activity = alert_dialog.findViewById(R.id.zoom_activity);
        dot_layout = alert_dialog.findViewById(R.id.big_pager_dots);
        TextView retake_photo = alert_dialog.findViewById(R.id.retake_photo);
        retake_photo.setVisibility(View.VISIBLE);
        alert_dialog.show();
        //pager height follows the screen width
        int Screenwidth = (getResources().getDisplayMetrics().widthPixels);
        // A 4:3 pager. For example, 1080 px wide gives 1080 / 1.33 = 812 px high.
        int screenHeight = (int) (Screenwidth / 1.33);
        mChildViewPager.getLayoutParams().height = (screenHeight);
        // Keeps two pages on each side of the current one built, so swiping does not reload nearby
        // images.
        mChildViewPager.setOffscreenPageLimit(2);
        mChildViewPager.setAdapter(new SlidingImageAdapter(this, zoomimages));
        // The start page and the highlighted dot both come from the "pos" extra, defaulting to 0.
        // They must use the same index.
        mChildViewPager.setCurrentItem(getIntent().getIntExtra("pos", 0));
        addimage(getIntent().getIntExtra("pos", 0));
        retake_photo.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // One empty placeholder per allowed upload is added, so a maximum of 0 leaves the
                // list empty and shows the toast instead.
                for (int i = 0; i < features.getValidation_rules().getInfo().getFe().getImage_maxupload(); i++) {
                    Images images = new Images();
                    arl_images_pojo.add(images);
                }
                if (arl_images_pojo.size() > 0) {
                    alert_dialog.dismiss();
                    Intent intent = new Intent(BGVNewCaseStep2Activity.this, CameraActivityBGV.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("feature_group_id", feature_group_id);
                    bundle.putInt("feature_pos", position);
                    bundle.putString("title", features.getName());
                    bundle.putString("case_id", case_id);
                    // rowid goes into this bundle as a String, while step 3 receives it as an int.
                    // The camera screen must read it with getString.
                    bundle.putString("rowid", "" + rowid);
                    bundle.putString("features", new Gson().toJson(features));
                    bundle.putString("data", new Gson().toJson(arl_images_pojo));
                    bundle.putInt("Position", 0);
                    intent.putExtras(bundle);
                    // The camera result returns with request code 12.
                    startActivityForResult(intent, TAKE_MULTI_PICTURE);
                } else {
                    Toast.makeText(BGVNewCaseStep2Activity.this, features.getName() + getString(R.string.image_upload_count_is_0), Toast.LENGTH_SHORT).show();
                }

            }
        });
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        mChildViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int arg0) {
                addimage(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        alert_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
    }

    /**
     * Rebuilds every dot on each page change. Only index arg0 is red. Each dot's id is set to its
     * index, so the ids run from 0 to size minus 1.
     */
    public void addimage(int arg0) {
        LayoutInflater inflator = getLayoutInflater();
        dot_layout.removeAllViews();
        for (int i = 0; i < zoomimages.size(); i++) {
            View v = inflator.inflate(R.layout.dotedimageview, null);
            ImageView imageview = v.findViewById(R.id.dotedimage);
            if (i == arg0) {
                imageview.setBackgroundResource(R.drawable.pagerindicator_red);
            } else {
                imageview.setBackgroundResource(R.drawable.pagerindicator_white);
            }
            imageview.setId(i);
            dot_layout.addView(v);
        }
    }

    public class CustomOnClickListnerZoom implements View.OnClickListener {
        Features features;
        int from;
        int feature_group_id;
        int position;

        public CustomOnClickListnerZoom(Features features) {
            this.features = features;
        }

        public CustomOnClickListnerZoom(Features features, int from, int feature_group_id, int position) {
            this.features = features;
            this.from = from;
            this.feature_group_id = feature_group_id;
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            try {
                // zoomimages must be non-null before any click. Otherwise the NullPointerException
                // is caught below and only printed.
                zoomimages.clear();
                if (from == 0) {
                    // Mode 0: images come from field_values, keyed by feature id, under "co". They
                    // are opened only when the co image rule equals 1. Each name is prefixed with
                    // the bgv_images string resource.
                    JSONObject fieldValuesJsonobject = new JSONObject(field_values);
                    if (fieldValuesJsonobject.has("" + features.getId())) {
                        JSONObject feature_jsonObject = fieldValuesJsonobject.getJSONObject("" + features.getId());

                        if (feature_jsonObject.has("co")) {
                            feature_jsonObject = feature_jsonObject.getJSONObject("co");
                        } else {
                            return;
                        }
                        if ((features.getValidation_rules().getInfo().getCo().getImage() == 1) && feature_jsonObject.has("images")) {
                            for (int i = 0; i < feature_jsonObject.getJSONArray("images").length(); i++) {
                                zoomimages.add(getResources().getString(R.string.bgv_images) + feature_jsonObject.getJSONArray("images").getString(i));
                            }
                            if (zoomimages.size() > 0) {
                                Bundle bundle = new Bundle();
                                Intent intent = new Intent(BGVNewCaseStep2Activity.this, ZoomImageAct.class);
                                bundle.putSerializable("images", zoomimages);
                                intent.putExtras(bundle);
                                startActivity(intent);

                            }
                        }
                    }
                } else {
                    // Other modes need the feature id present in tempJsonObject. Errors inside the
                    // inner try are swallowed without output.
                    if (!tempJsonObject.has("" + features.getId())) {
                        return;
                    }
                    try {
                        jsonObject = new JSONObject(template_data);
                        // screen_4 is read only when fromscreen equals "screen4", ignoring case. A
                        // null or any other value reads screen_2.
                        jsonArray = jsonObject.getJSONObject(!(fromscreen != null && fromscreen.equalsIgnoreCase("screen4")) ? "screen_2" : "screen_4").getJSONArray("values");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            if (jsonArray.getJSONObject(j).getInt("id") == feature_group_id) {
                                featuresJsonArray = jsonArray.getJSONObject(j).getJSONArray("features");
                                // position indexes the features array inside the group whose id
                                // matches feature_group_id. This local shadows the listener's
                                // features field.
                                Features features = new Gson().fromJson(featuresJsonArray.get(position).toString(), Features.class);
                                // This replaces the zoomimages reference with the parsed feature's
                                // list. The next clear() at the top of onClick empties that list,
                                // not the earlier one.
                                zoomimages = features.getValidation_rules().getInfo().getFe().getImages();

                                if (zoomimages.size() > 0) {
                                    Bundle bundle = new Bundle();
                                    Intent intent = new Intent(BGVNewCaseStep2Activity.this, ZoomImageAct.class);
                                    bundle.putSerializable("images", zoomimages);
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                }
                                break;
                            }
                        }

                    } catch (Exception e) {

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty fromscreen returns to HomeActivity in a new, cleared task. Any other value just
     * closes this screen. fromscreen must be non-null here.
     */
    @Override
    public void onBackPressed() {
        if (fromscreen.equalsIgnoreCase("")) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.left_slide_in,
                R.anim.left_slide_out);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A recording still running is stopped before the activity is torn down.
        if (audioFlag) {
            MeltevelApplication.stopAudioRecording(0);
        }
        super.onDestroy();
    }


    // Handles taps that either paste copied text into a field or open the camera / zoom view for a feature.
    public class CustomOnClickListner implements View.OnClickListener {
        int feature_group_id = 0, position = 0;
        Features features;
        EditText editText;
        MaterialSpinner spinner;
        String copytext;

        public CustomOnClickListner(String copytext, Features features, EditText editText, int i) {
            this.copytext = copytext;
            this.features = features;
            this.editText = editText;
        }

        public CustomOnClickListner(String copytext, Features features, MaterialSpinner simpleSpinner) {
            this.copytext = copytext;
            this.features = features;
            this.spinner = simpleSpinner;
        }

        public CustomOnClickListner(Features features, int feature_group_id, int position) {
            this.features = features;
            this.feature_group_id = feature_group_id;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (copytext != null) {
                if (editText != null) {

                    if (features.getField_type().equalsIgnoreCase("date")) {
                        // Only dates containing "-" are reformatted through Utility; any other
                        // date text is pasted unchanged.
                        if (copytext.contains("-")) {
                            editText.setText(Utility.dataformatchange(copytext));
                        } else {
                            editText.setText(copytext);
                        }
                    } else {
                        editText.setText(copytext);
                    }

                    // Pasting into either address line refreshes the state data, passing 1 or 2 to
                    // say which line changed.
                    if (features.getAlias_name() != null) {
                        if (features.getAlias_name().equalsIgnoreCase("Address Line 1")) {
                            getStatesData(1, state_txt);
                        } else if (features.getAlias_name().equalsIgnoreCase("Address Line 2")) {
                            getStatesData(2, state_txt);
                        }
                    }
                } else if (spinner != null) {

                    // The first entry joins the select label with the field name, so field values
                    // start at index 1; the matching index goes straight to setSelection, and with
                    // no match the spinner is left as it was.
                    String[] radio_data = (getString(R.string.select_lower_case) + features.getName() + "," + features.getField_value()).split(",");

                    if (radio_data.length != 0) {
                        for (int i = 0; i < radio_data.length; i++) {
                            if (copytext.equalsIgnoreCase(radio_data[i])) {
                                spinner.setSelection(i);
                                break;
                            }
                        }
                    }

                    if (features.getAlias_name() != null) {
                        if (features.getAlias_name().equalsIgnoreCase("Address Line 1")) {
                            getStatesData(1, state_txt);
                        } else if (features.getAlias_name().equalsIgnoreCase("Address Line 2")) {
                            getStatesData(2, state_txt);
                        }
                    }
                }
                // Shown whenever copied text exists, even if no spinner value matched.
                Toast.makeText(BGVNewCaseStep2Activity.this, getString(R.string.copied), Toast.LENGTH_SHORT).show();
            } else {

                ArrayList<Images> imagearray = new ArrayList<>();

                // Needs a non-null list. It stays empty when no group id matches or parsing
                // throws, which sends the tap to the camera branch with the features given to the
                // constructor.
                zoomimages.clear();

                try {
                    jsonObject = new JSONObject(template_data);
                    // Only "screen4" reads screen_4; null or any other value reads screen_2.
                    jsonArray = jsonObject.getJSONObject(fromscreen != null && fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2").getJSONArray("values");

                    for (int j = 0; j < jsonArray.length(); j++) {

                        if (jsonArray.getJSONObject(j).getInt("id") == feature_group_id) {
                            featuresJsonArray = jsonArray.getJSONObject(j).getJSONArray("features");

                            Gson gson = new Gson();
                            // This replaces the features field, so later taps on this listener use
                            // the copy parsed from template_data.
                            features = gson.fromJson(featuresJsonArray.get(position).toString(), Features.class);

                            zoomimages = features.getValidation_rules().getInfo().getFe().getImages();

                            break;
                        }
                    }

                } catch (Exception e) {
                }

                // No stored images means capture; otherwise the existing images open in the zoom
                // view.
                if (zoomimages.size() == 0) {

                    // One empty Images placeholder per allowed upload, e.g. a maximum of 3 sends
                    // three blank slots to the camera.
                    for (int i = 0; i < features.getValidation_rules().getInfo().getFe().getImage_maxupload(); i++) {
                        imagearray.add(new Images());
                    }

                    // A maximum of 0 or less leaves the list empty, so a toast appears instead of
                    // the camera.
                    if (imagearray.size() > 0) {
                        Intent i = new Intent(BGVNewCaseStep2Activity.this, CameraActivityBGV.class);

                        Bundle bundle = new Bundle();
                        bundle.putInt("feature_group_id", feature_group_id);
                        bundle.putInt("feature_pos", position);
                        bundle.putString("title", features.getName());
                        bundle.putString("case_id", case_id);
                        bundle.putString("rowid", rowid + "");
                        bundle.putString("features", new Gson().toJson(features));
                        bundle.putString("data", new Gson().toJson(imagearray));
                        bundle.putInt("Position", 0);

                        i.putExtras(bundle);
                        // Request code 12 marks this capture when the result comes back.
                        startActivityForResult(i, TAKE_MULTI_PICTURE);
                    } else {
                        Toast.makeText(BGVNewCaseStep2Activity.this, features.getName() + " " + getString(R.string.image_upload_count_is_0), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    zoomImage(features, feature_group_id, position);
                }
            }
        }
    }

    /**
     * This listener updates the error state of one checkbox and, when the feature has children,
     * shows or hides them to match the new checked state.
     */
    class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        CheckBox checkBox;
        TextInputLayout error;
        TextView label;
        Features features;
        int from;

        /**
         * With this constructor from keeps its default of 0. That 0 is what gets passed to
         * showChildViews.
         */
        public CustomOnCheckedChangeListener(CheckBox checkBox, TextInputLayout error, TextView label, Features features) {
            this.checkBox = checkBox;
            this.error = error;
            this.features = features;
            this.label = label;
        }

        /**
         * This constructor forwards from unchanged to showChildViews, so the caller decides which
         * child layout is targeted.
         */
        public CustomOnCheckedChangeListener(CheckBox checkBox, TextInputLayout error, TextView label, Features features, int from) {
            this.from = from;
            this.checkBox = checkBox;
            this.error = error;
            this.features = features;
            this.label = label;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Mandatory here comes from getInfo().getFe(), not from
            // Validation_rules.getMandatory(). features and this whole chain must be non-null, or
            // this line throws before the null check further down is reached.
            if (features.getValidation_rules().getInfo().getFe().getMandatory() == 1) {
                if (isChecked) {
                    // The label ends up INVISIBLE on every path. INVISIBLE keeps its space in the
                    // layout, unlike GONE.
                    label.setVisibility(View.INVISIBLE);
                    error.setError("");

                } else {
                    // An unchecked mandatory box shows the feature name as its error text.
                    // Checking it clears the error with an empty string.
                    error.setError(features.getName());
                    label.setVisibility(View.INVISIBLE);

                }
            } else {
                // An optional checkbox never shows an error, whichever state it is in.
                error.setError("");
                if (isChecked) {
                    label.setVisibility(View.INVISIBLE);
                } else {
                    label.setVisibility(View.INVISIBLE);
                }
            }

            // Children are refreshed only when child_ids is non-empty. The state is passed as the
            // literal "checked" or "unchecked", so showChildViews must match those exact strings.
            if (features != null && features.getChild_ids() != null && features.getChild_ids().size() != 0) {

                showChildViews(features, isChecked ? "checked" : "unchecked", from);
            }
        }
    }


    /**
     * The watcher validates one EditText on every keystroke according to type. It sets the
     * TextInputLayout error text and the activity's validation flag.
     */
    public class CustomTextWatcher implements TextWatcher {
        private String type, erromsg;
        private EditText editText;
        private TextInputLayout error;
        private Validation_rules rules;
        private Features features;

        /**
         * rules is read once here, so a Validation_rules object swapped into features later is not
         * seen by this watcher. features must not be null, or construction throws.
         */
        public CustomTextWatcher(String type, EditText editText, TextInputLayout error, Features features, String erromsg) {
            this.editText = editText;
            this.error = error;
            this.features = features;
            this.type = type;
            this.erromsg = erromsg;
            rules = features.getValidation_rules();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // This is looked up on every keystroke and may be null. A null result makes every
            // message fall back to English.
            String masterDataNameHindi = Utility.getLanguageText(BGVNewCaseStep2Activity.this, features.getName(), "Features");
            // The type is matched ignoring case. An unknown type leaves both the error text and
            // validation untouched.
            if (type.equalsIgnoreCase("numeric")) {
                // An optional field that is empty shows no error and is not flagged. Both this
                // mandatory flag and the one under getInfo().getFe() must be 0 for the empty case
                // to clear. If either is non-zero, the empty text goes on to the validator.
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;

                } else {
                    if (rules.getRegex() != null&&!rules.getRegex().equalsIgnoreCase("")) {
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else {

                            // When the validator returns true, validation becomes true and a
                            // message is shown. When it returns false, the error is cleared. This
                            // keeps validation true exactly while an error message is visible.
                            if(Utility.validNumericValRegex(editText, rules.getMin_value(), rules.getMax_value(), rules.getRegex())) {
                                validation = true;
                                // Whitespace-only input such as "   " trims to empty, so it gets
                                // the "Please enter" text instead of the range text.
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    // The translated strings and the getLanguageText result are
                                    // used only when that result is non-null and the stored
                                    // language is not "en". Otherwise the English literals with
                                    // features.getName() are used.
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (rules.getMin_value() == rules.getMax_value()) {
                                            // Removing "Allowed characters" from err_msg keeps the
                                            // prefix from appearing twice next to the translated
                                            // R.string.allowed_characters. For example, "Allowed
                                            // characters: 0-9" leaves ": 0-9" after the translated
                                            // prefix.
                                            error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+" "+getString(R.string.and)+" "+getString(R.string.value_should_be)+" "+rules.getMin_value());
                                        }
                                        else
                                        {
                                            error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+" "+
                                                    getString(R.string.and)+" "+getString(R.string.value_should_be_in_between)+" "+rules.getMin_value() + " "+getString(R.string.and)+" "+rules.getMax_value());
                                        }
                                    } else {
                                        // With equal bounds the message names a single value, for
                                        // example min 5 and max 5 gives "... and value should be
                                        // 5". Otherwise it gives a range, for example min 10 and
                                        // max 99 gives "... value should be in between 10 and 99".
                                        if (rules.getMin_value() == rules.getMax_value()) {
                                            error.setError(rules.getErr_msg()+" and value should be " + rules.getMin_value());
                                        } else {
                                            error.setError(rules.getErr_msg()+" and value should be in between " + rules.getMin_value() + " and " + rules.getMax_value());
                                        }

                                    }
                                }

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    }  else {
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else {
                            // This branch uses the same optional-empty rule as the regex branch,
                            // but its messages carry only the bounds and never err_msg.
                            if(Utility.validNumericVal(editText, rules.getMin_value(), rules.getMax_value())) {
                                validation = true;
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (rules.getMin_value() == rules.getMax_value()) {
                                            error.setError(getString(R.string.value_should_be) + " " + rules.getMin_value());
                                        } else {
                                            error.setError(getString(R.string.value_should_be_in_between) + " " + rules.getMin_value() + " "+getString(R.string.and)+" " + rules.getMax_value());
                                        }
                                    } else {
                                        if (rules.getMin_value() == rules.getMax_value()) {
                                            error.setError("Value should be " + rules.getMin_value());
                                        } else {
                                            error.setError("Value should be in between " + rules.getMin_value() + " and " + rules.getMax_value());
                                        }

                                    }
                                }

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    }

                }
            }
            else if (type.equalsIgnoreCase("freetext")) {
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;
                } else {
                    // Freetext with a regex checks the length bounds plus the pattern. Without a
                    // regex it goes to Utility.validateAddress with only the length bounds.
                    if (rules.getRegex() != null&&!rules.getRegex().equalsIgnoreCase("")) {
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else {
                            if(Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())) {

                                validation = true;
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {


                                        // A max_length of 0 or less means no configured range, so
                                        // a fixed "5 to 30" message is shown whatever min_length
                                        // holds. With max 10 and min 10 the text reads "length
                                        // should be 10 characters". With min 3 and max 10 it reads
                                        // "length should be 3 to 10 characters".
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+ getString(R.string.and)+" "+ getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.characters));
                                            } else {
                                                error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+
                                                        getString(R.string.and)+" "+ getString(R.string.length_should_be) + " " + rules.getMin_length() + " " + getString(R.string.to) + " " + rules.getMax_length()+" "+getString(R.string.characters));
                                            }
                                        } else {
                                            error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+
                                                    getString(R.string.and)+" "+getString(R.string.length_should_be_5_to_30));
                                        }
                                    } else {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(rules.getErr_msg()+" and length should be " + rules.getMin_length() + " characters");
                                            } else {
                                                error.setError(rules.getErr_msg()+" and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            error.setError(rules.getErr_msg()+" and length should be 5 to 30 characters");
                                        }

                                    }
                                }

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    } else {
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else
                        {
                            // The regex-free freetext messages drop err_msg and report only the
                            // length rule.
                            if(Utility.validateAddress(editText, rules.getMin_length(), rules.getMax_length())) {
                                validation = true;
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {

                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.characters));
                                            } else {
                                                error.setError(getString(R.string.length_should_be)+" " + rules.getMin_length()+ " " + getString(R.string.to)+" " + rules.getMax_length()+" "+getString(R.string.characters));
                                            }
                                        } else {
                                            error.setError(getString(R.string.length_should_be_5_to_30));
                                        }

                                    } else {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError("Length should be " + rules.getMin_length() + " characters");
                                            } else {
                                                error.setError("Length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            error.setError("Length should be 5 to 30 characters");
                                        }

                                    }
                                }

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    }
                }

            }
            else if (type.equalsIgnoreCase("alphanumeric") || type.equalsIgnoreCase("alphabets")) {
                // Both "alphanumeric" and "alphabets" enter here. If a non-empty regex is set, the
                // regex path handles either type. Only without one does the type choose between
                // validAlphabet and validAlphaNumeric.
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;
                } else {
                    if (rules.getRegex() != null&&!rules.getRegex().equalsIgnoreCase("")) {
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else {
                            if(Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())) {
                                validation = true;
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+" "+getString(R.string.and)+" "+getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.characters));
                                            } else {
                                                error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+" "+
                                                        getString(R.string.and)+" "+getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.to)+" "+rules.getMax_length()+" "+getString(R.string.characters));
                                            }
                                        } else {
                                            error.setError(getString(R.string.allowed_characters)+" "+rules.getErr_msg().replace("Allowed characters", "")+" "+
                                                    getString(R.string.and)+" "+getString(R.string.length_should_be_5_to_30));
                                        }
                                    } else {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(rules.getErr_msg()+" and length should be " + rules.getMin_length() + " characters");
                                            } else {
                                                error.setError(rules.getErr_msg()+" and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            error.setError(rules.getErr_msg()+" and length should be  5 to 30 characters");
                                        }

                                    }
                                }

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    } else if (type.equalsIgnoreCase("alphabets")) {
                        // This is reached only for "alphabets" when no regex is set. The length
                        // bounds go to Utility.validAlphabet.
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else
                        {
                            if(Utility.validAlphabet(editText, rules.getMin_length(), rules.getMax_length())) {
                                validation = true;
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.characters));
                                            } else {
                                                error.setError(getString(R.string.length_should_be)+" " + rules.getMin_length()+ " " + getString(R.string.to)+" " + rules.getMax_length()+" "+getString(R.string.characters));
                                            }
                                        } else {
                                            error.setError(getString(R.string.length_should_be_5_to_30));
                                        }
                                    } else {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError("Length should be " + rules.getMin_length() + " characters");
                                            } else {
                                                error.setError("Length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            error.setError("Length should be  5 to 30 characters");
                                        }

                                    }
                                }

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    } else {
                        // This is reached only for "alphanumeric" when no regex is set. The length
                        // bounds go to Utility.validAlphaNumeric.
                        if(s.length()==0&& features.getValidation_rules().getInfo().getFe().getMandatory()==0)
                        {
                            error.setError("");
                            validation = false;
                        }
                        else
                        {
                            if(Utility.validAlphaNumeric(editText, rules.getMin_length(), rules.getMax_length())) {
                                validation = true;
                                if(editText.getText().toString().trim().length()==0)
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        error.setError(getString(R.string.please_enter)+" " +masterDataNameHindi);
                                    } else {
                                        error.setError("Please enter " + features.getName());
                                    }
                                }
                                else
                                {
                                    if (masterDataNameHindi != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.characters));
                                            } else {
                                                error.setError(getString(R.string.length_should_be)+" " + rules.getMin_length()+ " " + getString(R.string.to)+" " + rules.getMax_length()+" "+getString(R.string.characters));
                                            }
                                        } else {
                                            error.setError(getString(R.string.length_should_be_5_to_30));
                                        }
                                    } else {
                                        if (rules.getMax_length() > 0) {
                                            if (rules.getMin_length() == rules.getMax_length()) {
                                                error.setError("Length should be " + rules.getMin_length() + " characters");
                                            } else {
                                                error.setError("Length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            error.setError("Length should be 5 to 30 characters");
                                        }

                                    }
                                }

                            }
                            else
                            {
                                error.setError("");
                                validation = false;
                            }

                        }

                    }
                }

            }

        }

        /**
         * Validation runs only in onTextChanged, so nothing needs to happen after the edit is
         * applied.
         */
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

    }

    /**
     * This listener reacts to spinner selection by clearing the spinner error and showing or
     * hiding the feature's child views.
     */
    public class CustomOnItemClickListener implements MaterialSpinner.OnItemSelectedListener {
        MaterialSpinner spinner;
        Features features;

        Validation_rules rules;
        LinearLayout mainLayout;
        String type = "";
        int from;

        /**
         * Only spinner and features are set here. from stays 0 and is the value passed to
         * showChildViews and hideChilViews.
         */
        public CustomOnItemClickListener(
                MaterialSpinner spinner,
                Features features) {
            this.spinner = spinner;
            this.features = features;

        }

        @Override
        public void onItemSelected(MaterialSpinner parent, View view, int i, long l) {
            // Position 0 is treated as no choice. The spinner error is cleared only when a later
            // position is picked, and the selected item's toString() is the value given to
            // showChildViews.
            if (i > 0) {
                spinner.setError("");

                if (features != null && features.getChild_ids() != null && features.getChild_ids().size() != 0) {
                    showChildViews(features, spinner.getSelectedItem().toString(), from);

                }
            }
            else {
                // Going back to position 0 hides the children by feature id but leaves any
                // existing spinner error as it is.
                if(features!=null&&features.getChild_ids()!=null&&features.getChild_ids().size()>0)
                {
                    hideChilViews(features.getId(),from);
                }
            }

        }

        @Override
        public void onNothingSelected(MaterialSpinner parent) {
        }

    }

    // Opens a multi-choice dialog for a field and writes the chosen values back to its text box,
    // or restores the hint when nothing is selected.
    class CustomOnItemClickedListner implements View.OnClickListener {
        EditText textView;
        TextInputLayout error;
        Features features;

        public CustomOnItemClickedListner(EditText textView, TextInputLayout error, Features features) {
            this.textView = textView;
            this.error = error;
            this.features = features;
        }

        @Override
        public void onClick(View v) {

            String[] split = features.getField_value().split(",");


            int dialogWidth = 0;

            Resources res = context.getResources();

            int pixels = res.getDisplayMetrics().widthPixels;

            dialogWidth = (pixels);

            MultichoiceAlertDialog multichoiceAlertDialog = new MultichoiceAlertDialog(
                    BGVNewCaseStep2Activity.this, split, textView.getText().toString(), "SELECT "+features.getName().toUpperCase());

            // Width is six sevenths of the screen width, multiplied before dividing so integer
            // division loses less; 1080 px gives 6480 / 7 = 925 px.
            multichoiceAlertDialog.getWindow()
                    .setLayout(dialogWidth * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
            // Showing a dialog for an activity that is already closing would fail, so the dialog
            // is skipped then.
            if (!isFinishing())
                multichoiceAlertDialog.show();



            multichoiceAlertDialog.setDialogResult(new MultichoiceAlertDialog.OnMyDialogResult() {
                @Override
                public void finish(ArrayList<CharSequence> tmp_list) {

                    String tmp = "";
                    for (int i = 0; i < tmp_list.size(); i++) {
                        // Every choice gets a leading comma, so ["A","B"] builds ",A,B" and the
                        // first character is dropped below to give "A,B".
                        tmp += ("," + String.valueOf(tmp_list.get(i)));

                    }

                    // An empty selection leaves the string empty, so the box is cleared and its
                    // hint restored.
                    if (!tmp.equalsIgnoreCase("")) {
                        textView.setText(tmp.substring(1, tmp.length()));
                        error.setError("");

                    } else {
                        textView.setText("");
                        // English shows the field name as is; other languages look it up under
                        // "Features".
                        if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            textView.setHint(features.getName());
                        } else {
                            String languageText = Utility.getLanguageText(getOuterActivity(), features.getName(), "Features");
                            textView.setHint(languageText);
                        }

                    }


                }
            });
        }

        final BGVNewCaseStep2Activity getOuterActivity() {
            return BGVNewCaseStep2Activity.this;
        }

    }

}
