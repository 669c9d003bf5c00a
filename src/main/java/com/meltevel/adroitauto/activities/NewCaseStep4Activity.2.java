package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.RequiresApi;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen 4 of the case flow: builds the form from the template JSON and submits its values.
 */
public class NewCaseStep4Activity extends BaseActivity {

    ArrayAdapter adapter;
    View child;
    Features features;
    JSONArray featuresJsonArray;
    JSONArray jsonArray;
    JSONObject jsonMap;
    JSONObject jsonObject;
    LinearLayout mainLayout;
    Calendar myCalendar;
    int rowid;
    JSONObject screen4JsonObject;
    ScrollView scrollView;
    LinearLayout subchild;
    LinearLayout subchildTyres;
    MaterialButton submit;
    int tyreid;
    boolean validation = false;
    String template_id = "";
    String template_data = "";
    String case_id = "";
    String from = "";
    Boolean validate_check = Boolean.TRUE;
    boolean screen1_flag = false;
    boolean screen2_flag = false;
    boolean screen3_flag = false;
    boolean screen4_flag = false;
    boolean check = false;
    /**
     * Holds only this screen's values for one submit. finalValuesHashMap holds the values passed
     * in plus these.
     */
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();//Store Field values
    HashMap<String, Object> finalValuesHashMap = new HashMap<>();
    String field_values = "";
    ArrayList<MaterialSpinner> spinnersList = new ArrayList<>();
    ArrayList<String> spinners_ids = new ArrayList<>();
    HashMap<String, Object> hashMap = new HashMap<>();
    String vahan_data = "";
    ArrayList<Object> allError = new ArrayList<>();
    boolean tyresCheck = false;
    String secondaryID = "";
    String caseFee = "";
    String isCasePaymentDone = "";

    /**
     * Builds screen 4 from template_data: a row per feature, hidden child rows, and tyre sections.
     * It also wires submit, which validates, merges the values into finalValuesHashMap and sends
     * them on.
     */
    @SuppressLint("ResourceType")
    @RequiresApi(api = 23)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCurrentChild(NewCaseStep4Activity.this);//currentChild tracks which activity is currently launched

        // Every static screen or context holder listed here is cleared on entry, so any code that
        // reads them after this screen opens sees null rather than an earlier screen.
        InternalCaseActivity.internalCaseActivity = null;
        DirectCaseFragment.context = null;
        AssignedCasesFragment.context = null;
        OfflineFragment.context = null;
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;

        // The two layouts get fixed ids, 65000 and 25000, so they can be found again by id.
        if (subchild == null) {
            subchild = new LinearLayout(this);
            subchild.setId(65000);//ID is set just to keep track of the View
            subchild.setOrientation(LinearLayout.VERTICAL);
            subchildTyres = new LinearLayout(this);
            subchildTyres.setId(25000);//ID Specially for Tyres
            subchildTyres.setOrientation(LinearLayout.VERTICAL);

        }
        // The dropdown bookkeeping is rebuilt on every onCreate and filled only while the form is
        // built below.
        spinnersList = new ArrayList<>();
        spinners_ids = new ArrayList<>();
        hashMap = new HashMap<>();
        myCalendar = Calendar.getInstance();


        mainLayout = findViewById(R.id.mainLayout);
        scrollView = findViewById(R.id.scrollview);
        submit = findViewById(R.id.submit);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            template_data = bundle.getString("template_data");
            field_values = bundle.getString("field_values");
            try {
                if (!field_values.trim().equalsIgnoreCase("")) {
                    // Gson fills an untyped HashMap with its default types, so JSON numbers come
                    // back as Double (5 becomes 5.0) when these values are written out again. A
                    // null or malformed field_values fails inside this try and leaves
                    // finalValuesHashMap as the empty map it started as.
                    finalValuesHashMap = new Gson().fromJson(field_values, HashMap.class);//Imp Conversion String value to HashMap
                }
            } catch (Exception e) {

            }
            case_id = bundle.getString("case_id");
            // The case id is also copied into the inherited mnova_case_id.
            mnova_case_id = case_id;
            txt_case_id.setVisibility(View.VISIBLE);
            txt_case_id.setText("(" + getString(R.string.id) + " " + case_id + ")");
            template_id = bundle.getString("template_id");//Template unique ID
            from = bundle.getString("from");
            rowid = bundle.getInt("rowid");

            screen1_flag = bundle.getBoolean("screen1_flag");
            screen2_flag = bundle.getBoolean("screen2_flag");
            screen3_flag = bundle.getBoolean("screen3_flag");

            // An empty case_id marks a new case. All four screen flags are forced on, and the
            // label shows the row id instead of a case id.
            if (case_id.equals("")) {//means New case
                screen1_flag = true;
                screen2_flag = true;
                screen3_flag = true;
                screen4_flag = true;
                txt_case_id.setText("(" + getString(R.string.rowid) + " " + rowid + ")");
            } else {
                // For an existing case, screen 4 counts as reached only when screen 3 was.
                if (screen3_flag) {
                    screen4_flag = true;
                }
            }

        }

        header.setText(getString(R.string.case_stage_body_parts_header));//StageHeader
        header.setTextSize(14);

        txt_case_id.setVisibility(View.VISIBLE);
        // Secondary id, fee and payment status exist only for saved cases. For a new case they
        // stay "" and the row-id label from above is kept.
        if (case_id != null && !case_id.equalsIgnoreCase("")) {
            secondaryID = LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().getSecondaryID(case_id);
            if (secondaryID != null && !secondaryID.equalsIgnoreCase("")) {
                // A non-empty secondary id replaces the case id in the label.
                txt_case_id.setText("(" + getString(R.string.id) + " " + secondaryID + ")");
            }

            caseFee = LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().getCaseFee(case_id);
            isCasePaymentDone = LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().getCaseFeeStatus(case_id);

        }

        // Vahan data is looked up by row id, so it is read for new and existing cases alike.
        vahan_data = LocalDB.getInstance(NewCaseStep4Activity.this).getDb().
                meltevelDao().getVahanData(rowid + "");


        try {
            if (template_data != null) {
                jsonObject = new JSONObject(template_data);
                try {
                    // A template without screen_4 is caught here, leaving screen4JsonObject null.
                    // No form is built, and submit then forwards the stored values unchanged.
                    screen4JsonObject = jsonObject.getJSONObject("screen_4");//JsonObject screen4 checking validity
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (screen4JsonObject != null) { //screen4JsonObject contains Json data
                    jsonArray = jsonObject.getJSONObject("screen_4").getJSONArray("values");
                    // The map section is optional and jsonMap stays null when it is absent.
                    if (jsonObject.getJSONObject("screen_4").has("map")) {
                        jsonMap = jsonObject.getJSONObject("screen_4").getJSONObject("map");
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonTitleObj = jsonArray.getJSONObject(i);
                        featuresJsonArray = jsonArray.getJSONObject(i).getJSONArray("features");

                        LayoutInflater inflater = getLayoutInflater();

                        View view = inflater.inflate(R.layout.sideheading, null);
                        TextView textView = view.findViewById(R.id.subheading);
                        textView.setText(jsonTitleObj.getString("name"));

                        for (int j = 0; j < featuresJsonArray.length(); j++) {

                            child = null;
                            features = new Gson().fromJson(featuresJsonArray.get(j).toString(), Features.class);


                            if (features.getField_type().equalsIgnoreCase("time") || features.getField_type().equalsIgnoreCase("alphabets") || features.getField_type().equalsIgnoreCase("date") || features.getField_type().equalsIgnoreCase("alphanumeric") || features.getField_type().equalsIgnoreCase("numeric")) {
                                //2 For EditText
                                child = getLayoutInflater().inflate(R.layout.edittextlayout_new_material, null);
                                // Each feature id gives three view ids: container id+600000, input
                                // layout id+200000, input id. For feature 12 that is 600012,
                                // 200012 and 12. The ranges stay apart only while feature ids are
                                // below 200000, and a feature id of 25000 or 65000 would repeat
                                // the ids given to the tyre and sub-row layouts.
                                child.setId(features.getId() + 600000);//adding some default value for future use

                                final TextInputLayout textInputLayout = child.findViewById(R.id.textinputlayout);
                                textInputLayout.setId(features.getId() + 200000);//adding some default value for future use
                                final EditText editText = child.findViewById(R.id.txtEdit);
                                editText.setId(features.getId());//adding some default value for future use


                                // With the language "en" the raw feature name is shown. Any other
                                // language looks the name up in the "Features" group.
                                if (Pref.getIn().getLang().equalsIgnoreCase("en")) {   //2--For Adding Label
                                    textInputLayout.setHint(features.getName());
                                } else {
                                    textInputLayout.setHint(Utility.getLanguageText(NewCaseStep4Activity.this, features.getName(), "Features"));
                                }

                                if (features.getValidation_rules().getTransform().equalsIgnoreCase("upper_case")) {
                                    editText.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                                }

                                if (features.getField_type().equalsIgnoreCase("alphabets")) { //For Alphabets

                                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                    editText.setFilters(getFilter());

                                } else if (features.getField_type().equalsIgnoreCase("alphanumeric")) {//For AlphaNumeric

                                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                    editText.setFilters(getFilter());

                                } else if (features.getField_type().equalsIgnoreCase("numeric")) {//For Numeric

                                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    // Numeric fields accept at most 10 characters.
                                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                                } else if (features.getField_type().equalsIgnoreCase("date") || features.getField_type().equalsIgnoreCase("time")) {//for Date Time

                                    // The second setInputType overrides the first. TYPE_NULL
                                    // together with focusable false keeps the keyboard closed, so
                                    // the value can only come from the picker opened on click.
                                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                    editText.setClickable(true);
                                    editText.setFocusable(false);
                                    editText.setInputType(InputType.TYPE_NULL);

                                    if (features.getField_type().equalsIgnoreCase("time"))//for TimePicker
                                    {
                                        // The tag carries the limits as "min,max", and the click
                                        // handler splits them back apart.
                                        editText.setTag(features.getValidation_rules().getMin_time() + "," + features.getValidation_rules().getMax_time());

                                        editText.setOnClickListener(new OnSingleClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
                                                String tag_min_max = editText.getTag().toString();
                                                // With both limits empty the tag is ",", and split
                                                // drops trailing empty strings, so the array has
                                                // length 0. That is the case that opens the picker
                                                // with no limits.
                                                String min_max[] = tag_min_max.split(",");
                                                if (min_max.length == 0) {
                                                    Utility.timePickerDialog(NewCaseStep4Activity.this, editText, textInputLayout, "", "");
                                                } else {
                                                    Utility.timePickerDialog(NewCaseStep4Activity.this, editText, textInputLayout, min_max[0], min_max[1]);
                                                }

                                            }
                                        });

                                    } else {//for Date Picker
                                        editText.setTag(features.getValidation_rules().getMin_date() + "," + features.getValidation_rules().getMax_date());

                                        editText.setOnClickListener(new OnSingleClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
                                                String tag_min_max = editText.getTag().toString();
                                                String min_max[] = tag_min_max.split(",");
                                                if (min_max.length == 0) {
                                                    Utility.datePickerDialog(NewCaseStep4Activity.this, editText, myCalendar, textInputLayout, "", "");
                                                } else {
                                                    Utility.datePickerDialog(NewCaseStep4Activity.this, editText, myCalendar, textInputLayout, min_max[0], min_max[1]);
                                                }
                                            }
                                        });
                                    }
                                }
                                // The prefill is set before the watcher is attached, so loading
                                // vahan data does not go through CustomTextWatcher.
                                editText.setText(getPrefillVahanData(features.getId() + ""));
                                editText.addTextChangedListener(new CustomTextWatcher(features.getField_type(), editText, textInputLayout, features, features.getName()));
                                allError.add(textInputLayout);

                            } else if (features.getField_type().equalsIgnoreCase("freetext")) {//
                                //For Multi Line EditText
                                child = getLayoutInflater().inflate(R.layout.edittextaddresslayout_material, null);
                                child.setId(features.getId() + 600000);

                                final TextInputLayout textInputLayout = child.findViewById(R.id.textinputlayout);
                                textInputLayout.setId(features.getId() + 200000);
                                final EditText editText = child.findViewById(R.id.txtEdit);
                                editText.setId(features.getId());


                                if (Pref.getIn().getLang().equalsIgnoreCase("en")) { //--For Adding Label
                                    textInputLayout.setHint(features.getName());
                                } else {
                                    textInputLayout.setHint(Utility.getLanguageText(NewCaseStep4Activity.this, features.getName(), "Features"));
                                }

                                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                editText.setFilters(getFilter());
                                editText.setText(getPrefillVahanData(features.getId() + ""));
                                editText.addTextChangedListener(new CustomTextWatcher(features.getField_type(), editText, textInputLayout, features, features.getName()));
                                allError.add(textInputLayout);
                            } else if (features.getField_type().equalsIgnoreCase("dropdown")) {
                                //3--For Dropdown
                                child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                                child.setId(features.getId() + 600000);//adding some default value for future use

                                final MaterialSpinner spinner = child.findViewById(R.id.spinner);
                                if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    spinner.setHint(features.getName());
                                } else {
                                    spinner.setHint(Utility.getLanguageText(NewCaseStep4Activity.this, features.getName(), "Features"));
                                }
                                spinner.setId(features.getId());//adding some default value for future use
                                spinner.setError("");
                                ArrayList<String> list = new ArrayList<>();
                                // Index 0 is always the "select" placeholder, so the real options
                                // from the comma-separated field_value start at index 1.
                                list.add(getString(R.string.select_lower_case) + features.getName());
                                list.addAll(Arrays.asList(features.getField_value().split(",")));
                                final String[] strings = list.toArray(new String[list.size()]);

                                ArrayAdapter adapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, strings);
                                String spinnerPrefillText = getPrefillVahanData(features.getId() + "");
                                int resultId = -1;
                                if (spinnerPrefillText != null && !spinnerPrefillText.equalsIgnoreCase("") && strings != null && strings.length > 0) {
                                    for (int k = 0; k < strings.length; k++) {
                                        // The match ignores case and the first hit wins. A prefill
                                        // equal to the placeholder text gives index 0.
                                        if (strings[k].toLowerCase().equalsIgnoreCase(spinnerPrefillText.toLowerCase())) {
                                            resultId = k;
                                            break;
                                        }
                                    }
                                }
                                adapter.setDropDownViewResource(R.layout.spiner_view);
                                spinner.setAdapter(adapter);
                                // The listener is attached before the setSelection calls below, so
                                // those selections are delivered to it.
                                spinner.setOnItemSelectedListener(new CustomOnItemClickListener(spinner, features));
                                // Auto-selection applies only to a standalone dropdown (no parent,
                                // no children) with at least one real option. It picks the vahan
                                // match, otherwise the first real option at index 1.
                                if (features.getParent_id() == 0 && features.getChild_ids().size() == 0 && strings.length > 1) {
                                    if (resultId != -1) {
                                        spinner.setSelection(resultId);
                                    } else {
                                        spinner.setSelection(1);
                                    }
                                }
                                // Dropdowns with no parent but with children are collected once
                                // per id, and their option arrays are kept in hashMap under the
                                // same id string.
                                if (features.getParent_id() == 0 && features.getChild_ids().size() != 0) {
                                    if (!spinners_ids.contains(features.getId() + "")) {
                                        spinnersList.add(spinner);//Adding Spinners To ArrayList
                                        spinners_ids.add(features.getId() + "");//Keep id's
                                        hashMap.put(features.getId() + "", strings);//Keep id's
                                    }
                                }
                                allError.add(spinner);


                            } else if (features.getField_type().equalsIgnoreCase("checkbox")) {
                                //4--For CheckBox
                                child = getLayoutInflater().inflate(R.layout.checkboxlayout_new_material, null);
                                child.setId(features.getId() + 600000);//adding some default value for future use

                                final TextView label = child.findViewById(R.id.label);
                                final TextInputLayout textInputLayout = child.findViewById(R.id.textinputlayout);
                                textInputLayout.setId(features.getId() + 200000);

                                final CheckBox checkBox = child.findViewById(R.id.chkBox);
                                checkBox.setId(features.getId());//adding some default value for future use
                                if (Pref.getIn().getLang().equalsIgnoreCase("en")) { //--For Adding Label
                                    label.setText(features.getName());
                                    checkBox.setText(features.getName());
                                } else {
                                    String value = Utility.getLanguageText(NewCaseStep4Activity.this, features.getName(), "Features");
                                    label.setText(value);
                                    checkBox.setText(value);
                                }


                                checkBox.setOnCheckedChangeListener(new CustomOnCheckedChangeListener(checkBox, textInputLayout, features));
                                allError.add(textInputLayout);

                            } else if (features.getField_type().equalsIgnoreCase("multiselect")) {//6 ==Multi Select List


                                child = getLayoutInflater().inflate(R.layout.multiselect_layout_material, null);
                                child.setId(features.getId() + 600000);
                                final TextInputLayout textInputLayout = child.findViewById(R.id.textinputlayout);
                                textInputLayout.setId(features.getId() + 200000);

                                if (Pref.getIn().getLang().equalsIgnoreCase("en")) {//For Adding Display Hint
                                    textInputLayout.setHint(features.getName());
                                } else {
                                    textInputLayout.setHint(Utility.getLanguageText(NewCaseStep4Activity.this, features.getName(), "Features"));
                                }

                                final EditText editText = child.findViewById(R.id.txtEdit);
                                editText.setId(features.getId());
                                editText.setText(getPrefillVahanData(features.getId() + ""));
                                editText.setOnClickListener(new CustomOnItemClickedListner(editText, textInputLayout, features));
                                allError.add(textInputLayout);
                            }

                            /**
                             * Adding Tyres
                             * */

                            if (features.getField_type().equalsIgnoreCase("tyres") || features.getField_type().equalsIgnoreCase("tyres_with_make")) {//5 for Number of Tyres
                                // Tyre types create no child row here. Their rows are built by
                                // getNoOfTyres or addTyres directly into mainLayout.
                                getNoOfTyres(mainLayout, features);
                            } else if (features.getField_type().equalsIgnoreCase("tyres_new") || features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {//5 for Number of Tyres
                                addTyres(mainLayout, features);
                            } else {
                                if (child != null) {
                                    mainLayout.addView(child);
                                    // Fields with a parent start hidden.
                                    if (features.getParent_id() != 0) {
                                        child.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        // This runs after every section over all parent dropdowns collected so
                        // far. A parent with exactly one real option (placeholder plus one, length
                        // 2) gets that option selected.
                        for (int a = 0; a < spinnersList.size(); a++) {
                            if (hashMap.containsKey(spinners_ids.get(a))) {
                                String[] value = (String[]) hashMap.get(spinners_ids.get(a));
                                if (value.length == 2) {
                                    spinnersList.get(a).setSelection(1);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Submit is disabled while it runs and re-enabled on every exit: on the no-screen_4 path,
        // after validation, and in the catch.
        submit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The event is tagged with the row id for a new case and with the case id
                // otherwise.
                Utility.eventTrack(NewCaseStep4Activity.this, "Android|Screen4", "Screen4|Next button Click", "" + (case_id.equals("") ? rowid : case_id));
                tyreid = 0;
                submit.setEnabled(false);
                tyresCheck = false;
                try {
                    field_values = "";

                    // Without screen_4 nothing is validated, and the values from earlier screens
                    // are sent as they are.
                    if (screen4JsonObject == null) {
                        submit.setEnabled(true);
                        field_values = new Gson().toJson(finalValuesHashMap);//convert to String value
                        // With the payment flow on, an online, saved case goes through the payment
                        // info call. Offline or new cases are stored locally. With the flow off
                        // the case details are updated directly.
                        if (Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y")) {//payment flow enabled
                            if (Utility.checkInternetConnection(NewCaseStep4Activity.this) && !case_id.equalsIgnoreCase("")) {
                                callPaymentInfoApi(field_values);
                            } else {
                                saveOfflineCaseData(field_values);
                            }
                        } else {
                            updateCaseDetails(field_values);
                        }
                        return;
                    }

                    try {
                        Utility.showProgressDialog_Loader(NewCaseStep4Activity.this, getString(R.string.loading), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    jsonArray = screen4JsonObject.getJSONArray("values");
                    // Values from an earlier submit attempt are dropped, so only this pass's
                    // values are merged.
                    fieldValuesHashMap = new HashMap<>();


                    /**
                     * Screen4 Validation
                     * */
                    for (int i = 0; i < jsonArray.length(); i++) {
                        featuresJsonArray = jsonArray.getJSONObject(i).getJSONArray("features");

                        for (int j = 0; j < featuresJsonArray.length(); j++) {
                            features = new Gson().fromJson(featuresJsonArray.get(j).toString(), Features.class);
                            //GLobalValidation
                            globalValidation(j, features);
                        }

                        // Writes the section's features back and rebuilds template_data, so
                        // template_data carries any change made to featuresJsonArray while
                        // validating.
                        jsonObject.getJSONObject("screen_4").getJSONArray("values").getJSONObject(i).put("features", featuresJsonArray);
                        template_data = jsonObject.toString();
                    }

                    try {
                        Utility.dismissDialog_Loader(NewCaseStep4Activity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    callTextView();

                    // Values are sent only when validate_check is true and both validation and
                    // check are false. Otherwise submit is re-enabled and nothing is sent.
                    if (validate_check) {
                        if (!validation && !check) {

                            if (fieldValuesHashMap.size() > 0) {
                                // putAll lets this screen's values overwrite earlier values stored
                                // under the same keys.
                                finalValuesHashMap.putAll(fieldValuesHashMap);
                                field_values = new Gson().toJson(finalValuesHashMap);//convert to String value
                            }

                            if (Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y")) {
                                if (Utility.checkInternetConnection(NewCaseStep4Activity.this) && !case_id.equalsIgnoreCase("")) {
                                    callPaymentInfoApi(field_values);
                                } else {
                                    saveOfflineCaseData(field_values);
                                }
                            } else {
                                updateCaseDetails(field_values);
                            }

                        }


                    }
                    submit.setEnabled(true);


                } catch (Exception e) {
                    // Any exception while submitting shows its message, re-enables submit and
                    // closes the loader, so the user can retry.
                    Toast.makeText(NewCaseStep4Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    Utility.dismissDialog_Loader(NewCaseStep4Activity.this);
                    e.printStackTrace();
                }


            }
        });
    }
}
