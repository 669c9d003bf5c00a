package com.meltevel.adroitauto.activities.bgv;

import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.LocationInfo;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BGVNewCaseStep2Activity extends BaseActivity {

    ConstraintLayout breadcrumb, breadcrumb1;
    LinearLayout mainLayout, staticLL, subchild;
    JSONArray jsonArray, featuresJsonArray;
    Calendar myCalendar;
    FloatingActionButton submit;
    LocationUpdates gpsTracker;
    JSONObject jsonObject;
    JSONObject jsonMap;
    Features features;
    View child;
    ScrollView scrollView;


    boolean validation = false, validation_fe = false;
    String template_id = "", template_data = "", case_id = "", field_values = "", field_values_new = "", extra_field_values = "", qc_template_id = "";
    Boolean validate_check = true;
    Boolean validate_check_fe = true;
    List<Object> allTxts = new ArrayList<>();
    boolean check = false;
    boolean check_fe = false;
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    HashMap<String, Object> finalValuesHashMap = new HashMap<>();
    HashMap<String, Object> extrafieldValuesHashMap = new HashMap<>();
    HashMap<String, Object> fieldHashMap = new HashMap<>();
    ArrayList<MaterialSpinner> spinnersList = new ArrayList<>();
    ArrayList<String> spinners_ids = new ArrayList<>();
    HashMap<String, Object> hashMap = new HashMap<>();
    HashMap<String, Object> extrashashMap = new HashMap<>();
    int rowid;
    String fromscreen;

    boolean screen1_flag;
    boolean screen2_flag;
    boolean screen3_flag;

    String state_txt;
    String city_txt;
    String pincode_txt;

    boolean staticFormFlag1 = false, staticFormFlag1Mand = false, staticFormFlag2 = false, staticFormFlag2Mand = false;
    int staticFormid1 = 0, staticFormid2 = 0;

    HashMap<String, Object> aliasMap;
    String alias_1, alias_2;
    boolean audioFlag;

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
                                                        Utility.timePickerDialog(BGVNewCaseStep2Activity.this, editText, error, date[0], date[1]);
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
                                                        Utility.datePickerDialog(BGVNewCaseStep2Activity.this, editText, myCalendar, error, date[0], date[1]);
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
}
