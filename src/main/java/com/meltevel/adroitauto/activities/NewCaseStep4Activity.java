/*
 * Turns the "screen_4" part of a case template into a live form, checks it when Next is tapped,
 * and passes the collected values on to saving and payment. onCreate parses each section's
 * features into views whose ids are derived from the feature id, and registers each view that can
 * show an error in allError. On submit, globalValidation reads those views back by id, writes
 * errors and fills fieldValuesHashMap; callTextView then scans allError to decide whether to stop.
 * Passing values are merged into finalValuesHashMap and serialized into field_values, which the
 * payment and save methods hand to SaveOffline. Dependent fields are shown and hidden through the
 * template's "map" by showChildViews and hideChilViews.
 */
package com.meltevel.adroitauto.activities;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.models.Tyres;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.db.GetTyres;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.TyreData;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.model.casevalues.FieldValuesAuto;
import com.meltevel.adroitauto.model.dynamiclayout.Validation_rules;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.LocationUpdateService;
import com.meltevel.adroitauto.utils.MultichoiceAlertDialog;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.Arrays;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

/**
 * Screen 4 of the case flow: builds the form from the template JSON and submits its values.
 *
 * Fourth screen of the new-case flow. Before the case is queued for background submission, the
 * case fee is checked with the server. An unpaid fee opens a payment sheet (online or cash). A
 * paid fee, or status 34, marks the fee as "y" and queues the case.
 *
 * This screen validates the dynamically built fields of a case. Each field's views are found by
 * the feature id plus fixed offsets: +200000 for the TextInputLayout, +600000 for the container
 * whose visibility gates validation, and +55000 for a tyre section.
 *
 * Activity for the fourth step of creating a case. Holds the listeners for the dynamic form's
 * check boxes, spinners, multi-choice fields and the tyre and axle selection widgets.
 */
public class NewCaseStep4Activity extends BaseActivity {
    /**
     * One Calendar, created in onCreate and handed to every date picker this screen opens.
     */
    Calendar myCalendar;
    MaterialButton submit;
    /**
     * Count row of the tyre section built in addTyres: linear_noof wraps noofitems, the spinner
     * whose choice gives the number of tyres or axles, depending on which radio button is checked.
     */
    LinearLayout linear_noof;
    /**
     * Scrolled by shiftscreen so that the first failing field comes into view after a submit.
     */
    ScrollView scrollView;
    MaterialSpinner noofitems;
    /**
     * Adapter currently set on noofitems; addTyres replaces it each time the tyre mode changes.
     * The form builder's dropdowns use their own local adapters instead.
     */
    ArrayAdapter adapter;
    /**
     * addLayout holds the tyre or axle rows of the newer tyre section, subchild holds the per-tyre
     * spinners of the older tyre field, subchildTyres wraps the whole tyre section, and mainLayout
     * is the form itself.
     */
    LinearLayout addLayout, subchild, subchildTyres, mainLayout;
    /**
     * Failure flag written by globalValidation and the text watchers. The submit path finally
     * reads the value that callTextView recomputes, where true means a visible error was found.
     */
    boolean validation = false;
    /**
     * Most recently inflated view, used as scratch by the form builder, the tyre builders and the
     * database callbacks; its value only means something right after it is assigned.
     */
    View child;
    /**
     * template_data is the whole template JSON and is rewritten on submit so it carries the
     * entered values. An empty case_id marks a case known only on the device, which is then
     * tracked by rowid.
     */
    String template_id = "", template_data = "",case_id = "",from = "";
    /**
     * Third gate of submit, next to validation and check; callTextView sets it back to true and
     * clears it only when a visible error is found.
     */
    Boolean validate_check = true;
    /**
     * Passed unchanged to every SaveOffline.updateCaseScreen call. onCreate sets all four for a
     * device-only case and, for a server case, sets screen4_flag only when screen3_flag arrived
     * true.
     */
    boolean screen1_flag = false, screen2_flag = false, screen3_flag = false, screen4_flag = false;
    List<TextView> allTxts = new ArrayList<>();
    /**
     * Set by callTextView when a visible error is found; submit goes ahead only while it is false.
     */
    boolean check = false;
    org.json.JSONArray jsonArray;
    org.json.JSONObject jsonObject;
    /**
     * Values collected by globalValidation during the current submit, keyed by the feature id as
     * text, or by "tyres" for the tyre section. It is created anew on every submit, so values of
     * fields that were hidden at the time do not carry over.
     */
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    /**
     * Values of all screens: seeded from the field_values extra, then overlaid with this screen's
     * values when validation passes, so a key from this screen replaces an earlier entry with the
     * same key.
     */
    HashMap<String, Object> finalValuesHashMap = new HashMap<>();
    String field_values = "";
    /**
     * Top-level dropdowns that have child fields, kept in step with spinners_ids (their ids as
     * text) and with hashMap (their option arrays). Used only to auto-select a dropdown that
     * offers a single option.
     */
    ArrayList<MaterialSpinner> spinnersList = new ArrayList<>();
    ArrayList<String> spinners_ids = new ArrayList<>();
    BottomSheetDialog fee_alert_dialog;
    RadioGroup mRgAllButtons;
    /**
     * Maps a parent dropdown's id, as text, to its option array including the placeholder, so the
     * auto-select step can count the options.
     */
    HashMap<String, Object> hashMap = new HashMap<>();
    /**
     * Tyre definitions of the current tyre layout. Shared by generateTyresData,
     * generateMultiAxleData and the tyre branch of globalValidation, which repoints it at each
     * axle's list while scanning, so its contents depend on the last method that touched it.
     */
    ArrayList<Tyres> tyresArrayList = new ArrayList<>();
    /**
     * Scratch instance reused while tyre lists are filled; every Tyres added is a new object, so
     * reassigning this field does not alter entries already in a list.
     */
    Tyres maintyre;
    /**
     * One map per axle, each with "name" (the axle names offered in its spinner) and "axle" (its
     * list of Tyres); the spare wheel is the final entry. TyreCustomOnItemClickListener swaps an
     * entry's "axle" list when another axle kind is picked, and validation reads the list from
     * here.
     */
    ArrayList<HashMap<String, Object>> multiAxleArrayList = new ArrayList<>();
    /**
     * rowid identifies the case in the local database. tyre_from records the tyre mode: 0 for
     * tyres, 1 for single axle, 2 for multi axle. tyreid holds the derived id of the last tyre row
     * that failed in the axle scan.
     */
    int rowid, tyre_from, tyreid;
    /**
     * JSON read from the local database for this rowid; getPrefillVahanData looks fields up in it
     * by feature id.
     */
    String vahan_data = "";
    /**
     * jsonMap is the template's screen_4 "map", keyed by parent feature id. It stays null when the
     * template has no map, and then no child field is ever shown or hidden. screen4JsonObject is
     * null when the template has no screen_4.
     */
    org.json.JSONObject jsonMap, screen4JsonObject;
    /**
     * Views that can show an error, in form order: TextInputLayouts, dropdown spinners, the tyre
     * section's LinearLayout and its count spinner. callTextView scans it from the front and stops
     * at the first visible failure.
     */
    ArrayList<Object> allError = new ArrayList<>();
    /**
     * Features array of the section being built or validated; globalValidation writes each checked
     * feature back into it at the index it is given.
     */
    JSONArray featuresJsonArray;
    com.meltevel.adroitauto.model.dynamiclayout.Features features;
    /**
     * Set when a tyre, axle or count selection is missing. callTextView reports the tyre section
     * as failing only while this is true, because that section's LinearLayout carries no error
     * text of its own.
     */
    boolean tyresCheck = false;
    /**
     * Tyres for the chosen count in the older tyre field, filled by the database callback; in each
     * GeneralPojo the id holds the tyre name and the name holds its comma-separated conditions.
     */
    ArrayList<GeneralPojo> tyresList;
    /**
     * Second case id read from the local database; when present it replaces case_id in the
     * heading.
     */
    String secondaryID = "";
    /**
     * caseFee starts from the local database and is replaced by the server amount when payment
     * info asks for payment; isCasePaymentDone holds the stored fee status.
     */
    String caseFee = "", isCasePaymentDone = "";
    /**
     * Request code for CasePaymentActivity; onActivityResult acts only on results that carry it.
     */
    int CASE_FEE_REQUEST_CODE = 1110;
    /**
     * Both are cleared whenever the fee sheet opens, so entries typed into an earlier sheet never
     * pass the Continue checks.
     */
    String userEmail = "", userPhone = "";

    /**
     * Result of the fee sheet's phone and email checks, recomputed on each Continue tap; only the
     * online payment path consults it.
     */
    boolean isAllGood = true;


    // Rejects input containing surrogate characters (e.g. emoji), non-spacing marks or other symbols.
    public static InputFilter[] getFilter() {
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Each character of the inserted range is checked. Returning the empty string
                // drops the whole range, not only the offending character, so pasting "ab"
                // followed by an emoji inserts nothing; returning null keeps the input as typed.
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE || type == Character.NON_SPACING_MARK || type == Character.OTHER_SYMBOL) {
                        return "";
                    }
                }
                return null;
            }
        }};
    }

    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(this);
        return R.layout.activity_new_case_step4;
    }

    /**
     * Reads the extras and local case data, builds one view per template feature into mainLayout,
     * and wires the Next button. Exceptions while building the form are only printed, so a bad
     * template leaves the form partly built instead of closing the screen.
     */
    @SuppressLint("ResourceType")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCurrentChild(NewCaseStep4Activity.this);//currentChild tracks which activity is currently launched

        // Each listed screen keeps a static reference to itself; all of them are set to null when
        // this screen is created.
        InternalCaseActivity.internalCaseActivity = null;
        DirectCaseFragment.context = null;
        AssignedCasesFragment.context = null;
        OfflineFragment.context = null;
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;

        // Created only while subchild is still null. Both ids are placeholders: subchildTyres
        // takes the tyre feature id plus 55000 once a tyre section is built, and subchild is
        // filled with tyre rows by the older tyre field.
        if (subchild == null) {
            subchild = new LinearLayout(this);
            subchild.setId(65000);//ID is set just to keep track of the View
            subchild.setOrientation(LinearLayout.VERTICAL);
            subchildTyres = new LinearLayout(this);
            subchildTyres.setId(25000);//ID Specially for Tyres
            subchildTyres.setOrientation(LinearLayout.VERTICAL);

        }
        // The parent-dropdown bookkeeping is rebuilt from the template on each onCreate, so
        // entries from a previous creation never reach the auto-select step.
        spinnersList = new ArrayList<>();
        spinners_ids = new ArrayList<>();
        hashMap = new HashMap<>();
        myCalendar = Calendar.getInstance();


        mainLayout = findViewById(R.id.mainLayout);
        scrollView = findViewById(R.id.scrollview);
        submit = findViewById(R.id.submit);


        // Without extras template_data stays empty, parsing it fails and screen4JsonObject stays
        // null, so the form is empty and Next goes straight to payment or saving.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            template_data = bundle.getString("template_data");
            field_values = bundle.getString("field_values");
            try {
                // Gson turns the JSON object into a plain HashMap whose nested objects are maps
                // too, not FieldValuesAuto. A parse failure is ignored and finalValuesHashMap
                // stays empty.
                if (!field_values.trim().equalsIgnoreCase("")) {
                    finalValuesHashMap = new Gson().fromJson(field_values, HashMap.class);//Imp Conversion String value to HashMap
                }
            } catch (Exception e) {

            }
            case_id = bundle.getString("case_id");
            mnova_case_id = case_id;
            txt_case_id.setVisibility(View.VISIBLE);
            txt_case_id.setText("(" + getString(R.string.id) + " " + case_id + ")");
            template_id = bundle.getString("template_id");//Template unique ID
            from = bundle.getString("from");
            rowid = bundle.getInt("rowid");

            screen1_flag = bundle.getBoolean("screen1_flag");
            screen2_flag = bundle.getBoolean("screen2_flag");
            screen3_flag = bundle.getBoolean("screen3_flag");

            // An empty case_id means a case saved only on the device: its heading shows rowid
            // instead of an id and all four screen flags are set.
            if (case_id.equals("")) {//means New case
                screen1_flag = true;
                screen2_flag = true;
                screen3_flag = true;
                screen4_flag = true;
                txt_case_id.setText("(" + getString(R.string.rowid) + " " + rowid + ")");
            } else {
                // For a case already on the server, screen 4 counts as reached only when screen 3
                // was reached.
                if (screen3_flag) {
                    screen4_flag = true;
                }
            }

        }

        header.setText(getString(R.string.case_stage_body_parts_header));//StageHeader
        header.setTextSize(14);

        txt_case_id.setVisibility(View.VISIBLE);
        // Only a server case has a secondary id and a fee record; for a device-only case caseFee
        // and isCasePaymentDone keep their empty defaults.
        if (case_id != null && !case_id.equalsIgnoreCase("")) {
            secondaryID = LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().getSecondaryID(case_id);
            if (secondaryID != null && !secondaryID.equalsIgnoreCase("")) {
                txt_case_id.setText("(" + getString(R.string.id) + " " + secondaryID + ")");
            }

            caseFee = LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().getCaseFee(case_id);
            isCasePaymentDone = LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().getCaseFeeStatus(case_id);

        }

        // The prefill data is stored per rowid, so it is read for device-only and server cases
        // alike.
        vahan_data = LocalDB.getInstance(NewCaseStep4Activity.this).getDb().
                meltevelDao().getVahanData(rowid + "");


        try {
            if (template_data != null) {
                jsonObject = new JSONObject(template_data);
                try {
                    // getJSONObject throws when "screen_4" is absent; the catch leaves
                    // screen4JsonObject null, and submit then skips validation entirely.
                    screen4JsonObject = jsonObject.getJSONObject("screen_4");//JsonObject screen4 checking validity
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (screen4JsonObject != null) { //screen4JsonObject contains Json data
                    // Each element of "values" is one section with a "name" and a "features"
                    // array.
                    jsonArray = jsonObject.getJSONObject("screen_4").getJSONArray("values");
                    // "map" is optional; without it jsonMap stays null and the show and hide
                    // methods do nothing.
                    if (jsonObject.getJSONObject("screen_4").has("map")) {
                        jsonMap = jsonObject.getJSONObject("screen_4").getJSONObject("map");
                    }

                    // Sections are built in template order and their views appended to mainLayout
                    // one after another, so allError and the form share the same order.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonTitleObj = jsonArray.getJSONObject(i);
                        featuresJsonArray = jsonArray.getJSONObject(i).getJSONArray("features");

                        LayoutInflater inflater = getLayoutInflater();

                        View view = inflater.inflate(R.layout.sideheading, null);
                        TextView textView = view.findViewById(R.id.subheading);
                        textView.setText(jsonTitleObj.getString("name"));

                        for (int j = 0; j < featuresJsonArray.length(); j++) {

                            // child is a field that still refers to the previous view, so it is
                            // cleared before each feature; a type that builds no view then leaves
                            // it null and nothing is added below.
                            child = null;
                            // Each feature is parsed on its own; globalValidation parses the same
                            // JSON again on submit, so these Features objects are only used by the
                            // listeners created here.
                            features = new Gson().fromJson(featuresJsonArray.get(j).toString(), Features.class);


                            // These five types share the single-line input layout; the branches
                            // below only differ in keyboard type, filters and picker wiring.
                            if (features.getField_type().equalsIgnoreCase("time") || features.getField_type().equalsIgnoreCase("alphabets") || features.getField_type().equalsIgnoreCase("date") || features.getField_type().equalsIgnoreCase("alphanumeric") || features.getField_type().equalsIgnoreCase("numeric")) {
                                //2 For EditText
                                child = getLayoutInflater().inflate(R.layout.edittextlayout_new_material, null);
                                // For a feature with id 12, the container becomes 600012, the
                                // TextInputLayout 200012 and the EditText 12; globalValidation and
                                // callTextView find the views only through these sums.
                                child.setId(features.getId() + 600000);//adding some default value for future use

                                final TextInputLayout textInputLayout = child.findViewById(R.id.textinputlayout);
                                textInputLayout.setId(features.getId() + 200000);//adding some default value for future use
                                final EditText editText = child.findViewById(R.id.txtEdit);
                                editText.setId(features.getId());//adding some default value for future use


                                if (Pref.getIn().getLang().equalsIgnoreCase("en")) {   //2--For Adding Label
                                    textInputLayout.setHint(features.getName());
                                } else {
                                    textInputLayout.setHint(Utility.getLanguageText(NewCaseStep4Activity.this, features.getName(), "Features"));
                                }

                                // Only the "upper_case" transform is handled; the filter array set
                                // by a later branch replaces this one.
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

                                    // Number keyboard, and at most ten characters can be typed.
                                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

                                } else if (features.getField_type().equalsIgnoreCase("date") || features.getField_type().equalsIgnoreCase("time")) {//for Date Time

                                    // TYPE_NULL together with setFocusable(false) keeps the
                                    // keyboard from opening, so the value can only come from the
                                    // picker the click listener opens.
                                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                    editText.setClickable(true);
                                    editText.setFocusable(false);
                                    editText.setInputType(InputType.TYPE_NULL);

                                    if (features.getField_type().equalsIgnoreCase("time"))//for TimePicker
                                    {
                                        // The bounds travel in the view's tag as "min,max" and are
                                        // split again on each click.
                                        editText.setTag(features.getValidation_rules().getMin_time() + "," + features.getValidation_rules().getMax_time());

                                        editText.setOnClickListener(new OnSingleClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
                                                String tag_min_max = editText.getTag().toString();
                                                String min_max[] = tag_min_max.split(",");
                                                // The split can yield fewer than two parts: ","
                                                // gives no parts because split drops trailing empty
                                                // strings, "09:00," gives ["09:00"], and ",18:00"
                                                // gives ["", "18:00"]. A missing bound reaches the
                                                // picker as the empty string.
                                                if (min_max.length == 0) {
                                                    Utility.timePickerDialog(NewCaseStep4Activity.this, editText, textInputLayout, "", "");
                                                } else {
                                                    Utility.timePickerDialog(NewCaseStep4Activity.this, editText, textInputLayout, min_max[0], min_max.length > 1 ? min_max[1] : "");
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
                                                    Utility.datePickerDialog(NewCaseStep4Activity.this, editText, myCalendar, textInputLayout, min_max[0], min_max.length > 1 ? min_max[1] : "");
                                                }
                                            }
                                        });
                                    }
                                }
                                // The prefill is set before the watcher is added, so filling it in
                                // does not trigger the as-you-type validation.
                                editText.setText(getPrefillVahanData(features.getId() + ""));
                                editText.addTextChangedListener(new CustomTextWatcher(features.getField_type(), editText, textInputLayout, features, features.getName()));
                                // Registered so callTextView can find this field's error later;
                                // its container is reached by adding 400000 to the layout id.
                                allError.add(textInputLayout);

                            } else if (features.getField_type().equalsIgnoreCase("freetext")) {//
                                //For Multi Line EditText
                                child = getLayoutInflater().inflate(R.layout.edittextaddresslayout_material, null);
                                // Multi-line input with the same id scheme as the single-line
                                // fields: container at id plus 600000, layout at id plus 200000,
                                // EditText at the feature id.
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
                                // The spinner itself takes the feature id and carries the error
                                // text; a dropdown has no TextInputLayout, and its container is
                                // found at id plus 600000.
                                spinner.setId(features.getId());//adding some default value for future use
                                spinner.setError("");
                                ArrayList<String> list = new ArrayList<>();
                                // Index 0 is always a placeholder, so a selection of 0 means
                                // nothing chosen. For field_value "Petrol,Diesel" the options are
                                // the placeholder, "Petrol" and "Diesel".
                                list.add(getString(R.string.select_lower_case) + features.getName());
                                list.addAll(Arrays.asList(features.getField_value().split(",")));
                                final String[] strings = list.toArray(new String[list.size()]);

                                // Local adapter for this dropdown only; the field named adapter
                                // belongs to the tyre count spinner.
                                ArrayAdapter adapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, strings);
                                String spinnerPrefillText = getPrefillVahanData(features.getId() + "");
                                int resultId = -1;
                                // resultId becomes the index of the option matching the prefill,
                                // ignoring case: with options placeholder, "Petrol", "Diesel" and
                                // prefill "diesel" it is 2; without a match it stays -1.
                                if (spinnerPrefillText != null && !spinnerPrefillText.equalsIgnoreCase("") && strings != null && strings.length > 0) {
                                    for (int k = 0; k < strings.length; k++) {
                                        if (strings[k].toLowerCase().equalsIgnoreCase(spinnerPrefillText.toLowerCase())) {
                                            resultId = k;
                                            break;
                                        }
                                    }
                                }
                                adapter.setDropDownViewResource(R.layout.spiner_view);
                                spinner.setAdapter(adapter);
                                spinner.setOnItemSelectedListener(new CustomOnItemClickListener(spinner, features));
                                // Only a standalone dropdown (no parent, no children, at least one
                                // real option) is preselected: the prefilled option when one
                                // matched, otherwise the first real option at index 1.
                                if (features.getParent_id() == 0 && features.getChild_ids().size() == 0 && strings.length > 1) {
                                    if (resultId != -1) {
                                        spinner.setSelection(resultId);
                                    } else {
                                        spinner.setSelection(1);
                                    }
                                }
                                // Top-level dropdowns with children are recorded once each, keyed
                                // by their id, for the single-option step after the section.
                                if (features.getParent_id() == 0 && features.getChild_ids().size() != 0) {
                                    if (!spinners_ids.contains(features.getId() + "")) {
                                        spinnersList.add(spinner);//Adding Spinners To ArrayList
                                        spinners_ids.add(features.getId() + "");//Keep id's
                                        hashMap.put(features.getId() + "", strings);//Keep id's
                                    }
                                }
                                // A dropdown is registered by the spinner itself; callTextView
                                // adds 600000 to its id to reach the container.
                                allError.add(spinner);


                            } else if (features.getField_type().equalsIgnoreCase("checkbox")) {
                                //4--For CheckBox
                                child = getLayoutInflater().inflate(R.layout.checkboxlayout_new_material, null);
                                // The checkbox error is shown by a TextInputLayout at id plus
                                // 200000, so checkboxes fit the same error scheme as text fields.
                                child.setId(features.getId() + 600000);//adding some default value for future use

                                final TextView label = child.findViewById(R.id.label);
                                final TextInputLayout textInputLayout = child.findViewById(R.id.textinputlayout);
                                textInputLayout.setId(features.getId() + 200000);

                                // Both the label and the checkbox show the name; the listener
                                // below shows or hides child fields by the "checked" and
                                // "unchecked" keys.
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


                                // The listener keeps the Features parsed here, so its mandatory
                                // rule comes from the template as it was at build time.
                                checkBox.setOnCheckedChangeListener(new CustomOnCheckedChangeListener(checkBox, textInputLayout, features));
                                allError.add(textInputLayout);

                            } else if (features.getField_type().equalsIgnoreCase("multiselect")) {//6 ==Multi Select List


                                child = getLayoutInflater().inflate(R.layout.multiselect_layout_material, null);
                                // A multiselect is an EditText inside the usual layout; tapping it
                                // opens a choice dialog instead of a keyboard.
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
                                // The chosen items are written into the EditText as
                                // comma-separated text, which globalValidation later stores as the
                                // value.
                                editText.setOnClickListener(new CustomOnItemClickedListner(editText, textInputLayout, features));
                                allError.add(textInputLayout);
                            }

                            /**
                             * Adding Tyres
                             * */

                            if (features.getField_type().equalsIgnoreCase("tyres") || features.getField_type().equalsIgnoreCase("tyres_with_make")) {//5 for Number of Tyres
                                // The older tyre types take their tyre counts from the local
                                // database; the view is added to the form inside getNoOfTyres, not
                                // by the branch below.
                                getNoOfTyres(mainLayout, features);
                            } else if (features.getField_type().equalsIgnoreCase("tyres_new") || features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {//5 for Number of Tyres
                                // The newer tyre types build a section with a tyres, single-axle
                                // and multi-axle choice; addTyres adds it to the form itself.
                                addTyres(mainLayout, features);
                            } else {
                                // A feature with a parent starts hidden; a selection on its parent
                                // reveals it through showChildViews.
                                if (child != null) {
                                    mainLayout.addView(child);
                                    if (features.getParent_id() != 0) {
                                        child.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }

                        // Runs after every section over all parent dropdowns gathered so far. One
                        // whose array has two entries, the placeholder and one real option, is set
                        // to that option; for field_value "Yes" that is index 1.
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

        // Clicks arrive through OnSingleClickListener; the button is also disabled while the
        // submit runs and enabled again on each path out of it.
        submit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Analytics label uses the server case id when there is one, otherwise the local
                // rowid.
                Utility.eventTrack(NewCaseStep4Activity.this, "Android|Screen4", "Screen4|Next button Click", "" + (case_id.equals("") ? rowid : case_id));
                tyreid = 0;
                // tyreid and tyresCheck are cleared before validation so only this submit's tyre
                // failures count.
                submit.setEnabled(false);
                tyresCheck = false;
                try {
                    field_values = "";

                    // Without a screen_4 there is nothing to validate: the values from earlier
                    // screens are serialized as they are and sent down the same payment or save
                    // route as a validated submit.
                    if (screen4JsonObject == null) {
                        submit.setEnabled(true);
                        field_values = new Gson().toJson(finalValuesHashMap);//convert to String value
                        // With the payment flow on, a server case with a connection gets its fee
                        // checked; a device-only case, or one without a connection, is saved
                        // locally. With the flow off the case is queued at once.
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

                    // Features are parsed again from the template for validation, and
                    // fieldValuesHashMap is started afresh so values of fields hidden since the
                    // last submit drop out.
                    jsonArray = screen4JsonObject.getJSONArray("values");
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

                        // The features array holds the features as globalValidation wrote them
                        // back, values included, and template_data is re-serialized so the saved
                        // template carries them.
                        jsonObject.getJSONObject("screen_4").getJSONArray("values").getJSONObject(i).put("features", featuresJsonArray);
                        template_data = jsonObject.toString();
                    }

                    try {
                        Utility.dismissDialog_Loader(NewCaseStep4Activity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // callTextView resets validation, check and validate_check and recomputes them
                    // from the error text now shown, so the decision below rests on that scan
                    // rather than on the flags left by globalValidation.
                    callTextView();

                    if (validate_check) {
                        // Both flags come from callTextView: they stay false only when no visible
                        // field in allError shows an error and the tyre section did not fail.
                        if (!validation && !check) {

                            // When no field produced a value, field_values stays the empty string
                            // set at the start of the click and the earlier screens' values are
                            // not re-serialized.
                            if (fieldValuesHashMap.size() > 0) {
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
                    // Reached both after a successful hand-off and after a failed check, so the
                    // button is usable again in either case.
                    submit.setEnabled(true);


                } catch (Exception e) {
                    // Any exception in the submit path is shown as a toast; the button is
                    // re-enabled and the loader dismissed so the screen does not stay blocked.
                    Toast.makeText(NewCaseStep4Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    submit.setEnabled(true);
                    Utility.dismissDialog_Loader(NewCaseStep4Activity.this);
                    e.printStackTrace();
                }


            }
        });
    }


    /**
     * Stores screen 4 on the device without the fee being settled.
     */
    private void saveOfflineCaseData(String field_values) {

        // The notify date is updated by case id when there is one, otherwise by rowid.
        if (!case_id.equalsIgnoreCase("")) {
            LocalDB.getInstance(this).getDb().meltevelDao().updateNotifyDateWithCaseId(case_id, Utility.getCurrentDate());
        } else {
            LocalDB.getInstance(this).getDb().meltevelDao().updateNotifyDateWithRowId(rowid, Utility.getCurrentDate());
        }

         // The fee status is set to "n" here, including for a device-only case whose case_id is
         // empty.
         LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao()
                .updateCaseFeeStatus(case_id, "n");
        Utility.eventTrack(this, "Android|Screen4", "Screen4|Next button Click|Background Image Started",
                "" + ((case_id.equals("")) ? rowid : case_id) + "|" + Utility.getCurrentDate());
        // Unlike updateCaseDetails, this saves screen 4 but does not call
        // SaveOffline.callTable_Cases.
        SaveOffline.updateCaseScreen(this, "4", field_values,
                template_data, template_id, case_id, rowid, from,
                screen1_flag, screen2_flag, screen3_flag, screen4_flag, MeltevelApplication.getCurrentTime(),
                new Gson().toJson(finalValuesHashMap));
        Toast.makeText(this, getString(R.string.save_case_in_local), Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onDestroy() {
        // Dismisses the shared loader before the activity goes away, so a progress dialog still on
        // screen is not left tied to it.
        dismissDialogSubmit();
        super.onDestroy();
    }

    // FOR PROGRESS DIALOG
    void showProgressDialogSubmit(String msg) {
        Utility.showProgressDialog_Loader(this, msg,"");
    }

    void dismissDialogSubmit() {
        Utility.dismissDialog_Loader(this);
    }


    /**
     * Asks the server whether the case fee is paid and branches on the answer: payment sheet,
     * queue the case, failure dialog or error handling.
     */
    public void callPaymentInfoApi(String field_values) {
        showProgressDialogSubmit(getString(R.string.pls_wait));
        HashMap<String, String> map = new HashMap<>();
        map.put("case_id", case_id);
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.get_payment_info));
        // customer_req is "1" for a customer login and "0" otherwise.
        if (Pref.getIn().isCustomer()) {
            map.put("customer_req", "1");
        } else {
            map.put("customer_req", "0");
        }
        Utility.eventTrack(NewCaseStep4Activity.this, "Android|Get payment Info", "Screen 4|Normal CaseCase id|", "" + case_id);
        // The response arrives in onSuccess or onFailure; both paths dismiss the progress dialog.
        RetrofitClient.getInstance().apiCall(this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    // Status 1 carries a "data" object; the other handled statuses are 90 (forced
                    // logout), 34 (treated as paid) and 33 (failure with "details"), and any other
                    // goes to Utility.apiErrorStatusRes.
                    int status = object.getInt("status");
                    if (status == 1) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        // Missing keys count as unpaid, zero amount and no link.
                        int paid = (jsonObject.has("paid") ? jsonObject.getInt("paid") : 0);
                        double paymentAmount = (jsonObject.has("payment_amount") ? jsonObject.getDouble("payment_amount") : 0);
                        String link = (jsonObject.has("link") ? jsonObject.getString("link") : "");

                        // Payment is asked for only when unpaid and the amount is positive: paid 0
                        // with payment_amount 250.0 sets caseFee to "250.0" and opens the sheet,
                        // while paid 0 with amount 0 falls through to the error handler.
                        if (paid == 0 && paymentAmount > 0) {
                            caseFee = "" + paymentAmount;
                            openCasePaymentDialog(field_values, link, jsonObject);
                        } else if (paid == 1) {
                            // Already paid: the stored fee status becomes "y" and the case is
                            // queued with the values from this submit.
                            LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao()
                                    .updateCaseFeeStatus(case_id, "y");
                            updateCaseDetails(field_values);
                        } else
                            Utility.apiErrorStatusRes(NewCaseStep4Activity.this, status, object);
                    } else if (status == 90) {
                        // Shows the server's logout popup texts; the case is neither saved nor
                        // queued.
                        Utility.forceLogoutAlert(NewCaseStep4Activity.this, object.getString("popup_header"), object.getString("popup_description"));
                    } else if (status == 34) {
                        // Status 34 is handled exactly like a paid fee.
                        LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao()
                                .updateCaseFeeStatus(case_id, "y");
                        updateCaseDetails(field_values);
                    } else if (status == 33) {
                        // "failure" matches neither the "success" nor the "failed" branch of the
                        // dialog, so it shows the Cancel styling with the save-on-device option.
                        dialogCasePaymentResponse("failure", object.getString("details"));
                    } else
                        Utility.apiErrorStatusRes(NewCaseStep4Activity.this, status, object);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after any branch, including a JSON error, so the loader never stays up;
                    // a sheet opened above stays open.
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String res) {
                // Network failure: the message from the client is shown and nothing is saved.
                dismissDialogSubmit();
                new Validation().showErrorAlert(getString(R.string.alert), res, NewCaseStep4Activity.this, null, null) ;
            }
        });
    }

    /**
     * Saves screen 4 and queues the case through SaveOffline.callTable_Cases.
     */
    private void updateCaseDetails(String field_values) {

        Utility.eventTrack(this, "Android|Screen4", "Screen4|Next button Click|Background Image Started",
                "" + ((case_id.equals("")) ? rowid : case_id) + "|" + Utility.getCurrentDate());
        if (Pref.getIn().isCustomer()) {
            // For a customer the case is saved and queued only when the sync table has no entry
            // for this case id and employee; other users always save and queue.
            if (LocalDB.getInstance(this).getDb().meltevelDao().getCaseFromSyncTableByCaseID(case_id, Pref.getIn().getEmp_id()) == null) {
                SaveOffline.updateCaseScreen(this, "4", field_values, template_data,
                        template_id, case_id, rowid, from,
                        screen1_flag, screen2_flag, screen3_flag, screen4_flag, MeltevelApplication.getCurrentTime(),
                        new Gson().toJson(finalValuesHashMap));
                SaveOffline.callTable_Cases(NewCaseStep4Activity.this, case_id, "" + rowid);
            }
        } else {
            SaveOffline.updateCaseScreen(this, "4", field_values, template_data,
                    template_id, case_id, rowid, from,
                    screen1_flag, screen2_flag, screen3_flag, screen4_flag, MeltevelApplication.getCurrentTime(),
                    new Gson().toJson(finalValuesHashMap));
            SaveOffline.callTable_Cases(NewCaseStep4Activity.this, case_id, "" + rowid);
        }
        // The toast is shown after either branch.
        Toast.makeText(this, getString(R.string.background_submission_started_check_pending_cases), Toast.LENGTH_SHORT).show();
    }

    private void stopLocationUpdateService() {
        // Only a running service is stopped; the service parameters are handled first, then a
        // "stop" intent is passed to stopService.
        if (Utility.isMyServiceRunning(this, LocationUpdateService.class)) {
            Utility.serviceParams(this);
            Intent intent = new Intent(this, LocationUpdateService.class);
            intent.setAction("stop");
            stopService(intent);
        }
    }

    /**
     * Bottom sheet reporting a payment result. "success" shows only a Done button; "failed" adds
     * the close control and a red Try again; any other status shows a grey Cancel. Every
     * non-success status also offers saving the case on the device.
     */
    @SuppressLint("SetTextI18n")
    public void dialogCasePaymentResponse(String status, String statusMessage) {
        LocaleManager.setLocale(this);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setContentView(R.layout.dialog_payment_response);
        // Not cancelable and not draggable, so it closes only through its own buttons.
        dialog.setCancelable(false);
        dialog.setDismissWithAnimation(true);
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        TextView txtResponse = dialog.findViewById(R.id.txt_response);
        TextView btnSaveData = dialog.findViewById(R.id.btn_save_data);
        TextView btnClose = dialog.findViewById(R.id.btn_close);
        TextView txtSaveInDb = dialog.findViewById(R.id.txt_save_in_db);
        ImageView ivPaymentIcon = dialog.findViewById(R.id.iv_payment_icon);
        LinearLayout llClose = dialog.findViewById(R.id.ll_close);
        llClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dialog.dismiss();
            }
        });

        // The amount line is added only for a known, non-zero fee: caseFee "250.0" with message
        // "Declined" shows the currency label, " 250.0", a blank line and "Declined".
        if (!caseFee.equalsIgnoreCase("") && !caseFee.equalsIgnoreCase("0")) {
            txtResponse.setText(getResources().getString(R.string.Rs) + " " + caseFee + "\n\n" + statusMessage);
        } else {
            txtResponse.setText(statusMessage);
        }
        // Each status gets one of three button stylings here; the icon and save option for
        // failures are set in the next block.
        if (!status.equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
            ivPaymentIcon.setImageResource(R.drawable.ic_success);
            btnSaveData.setVisibility(View.GONE);
            llClose.setVisibility(View.GONE);
            btnClose.setText(getString(R.string.done));
            txtSaveInDb.setVisibility(View.GONE);
            DrawableCompat.setTint(btnClose.getBackground(), ContextCompat.getColor(this, R.color.blue));
        } else if (status.equalsIgnoreCase("failed")) {
            // Only a failed payment shows the close control, since its main button is used for Try
            // again.
            llClose.setVisibility(View.VISIBLE);
            btnClose.setText(getString(R.string.try_again));
            DrawableCompat.setTint(btnClose.getBackground(), ContextCompat.getColor(this, R.color.txt_red));
        } else {
            // Statuses other than "success" and "failed" get Cancel and no close control.
            btnClose.setText(getString(R.string.cancel));
            llClose.setVisibility(View.GONE);
            DrawableCompat.setTint(btnClose.getBackground(), ContextCompat.getColor(this, R.color.gray_light));
        }

        // Any status that is not "success" gets the failure icon and the save option; the note is
        // rendered from HTML on Android N and later and shown as plain text before that.
        if (!status.equalsIgnoreCase("success")) {
            ivPaymentIcon.setImageResource(R.drawable.ic_failure);
            btnSaveData.setVisibility(View.VISIBLE);
            txtSaveInDb.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtSaveInDb.setText(Html.fromHtml(getString(R.string.save_case_in_db), Html.FROM_HTML_MODE_COMPACT));
            } else {
                txtSaveInDb.setText(getString(R.string.save_case_in_db));
            }
        }

        // field_values here is the activity field, which holds the JSON from the last submit;
        // nothing is saved when it is empty.
        btnSaveData.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!field_values.equalsIgnoreCase(""))
                    saveOfflineCaseData(field_values);
                dialog.dismiss();
            }
        });
        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Try again asks for payment info again only for a failed payment on a server case
                // with a connection; every other tap of this button just closes the dialog.
                if (!field_values.equalsIgnoreCase("")) {
                    if (status.equalsIgnoreCase("failed")) {
                        if (Utility.checkInternetConnection(NewCaseStep4Activity.this)) {
                            if (!case_id.equalsIgnoreCase("")) {
                                callPaymentInfoApi(field_values);
                            }
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        // Skipped while the activity is finishing, so no window is added to a closing activity.
        if (!isFinishing())
            dialog.show();
    }
    /**
     * Fee sheet offering online or cash payment. Online needs a 10-character phone and a valid
     * email, then opens CasePaymentActivity; cash needs a remark and reports the payment through
     * updateCashPaymentStatusApi. Customers see only the online choice.
     */
    private void openCasePaymentDialog(String field_values, String link, JSONObject data) {
        Utility.eventTrack(this, "Android|Screen4", "Screen4|Next button Click|Background Image Started",
                "" + ((case_id.equals("")) ? rowid : case_id) + "|" + Utility.getCurrentDate());
        LocaleManager.setLocale(this);
        // The sheet is kept in a field so onActivityResult and the cash path can dismiss it.
        fee_alert_dialog = new BottomSheetDialog(context, R.style.CloseBottomSheetDialogTheme);
        fee_alert_dialog.setContentView(R.layout.bt_case_fee_dialog);
        // Unlike the result dialog this sheet is cancelable, so closing it leaves the case unsaved
        // and unqueued.
        fee_alert_dialog.setCancelable(true);
        fee_alert_dialog.getBehavior().setDraggable(false);
        fee_alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        Button btnContinue = fee_alert_dialog.findViewById(R.id.btn_continue);
        final TextView edittexterror = fee_alert_dialog.findViewById(R.id.edittexterror);
        TextView tvAmount = fee_alert_dialog.findViewById(R.id.tvAmount);
        tvAmount.setText(getResources().getString(R.string.Rs) + " " + caseFee);

        TextInputLayout error_mobile_no = fee_alert_dialog.findViewById(R.id.tl_mobile_no);
        TextInputEditText mobile_no = fee_alert_dialog.findViewById(R.id.mobile_no);
        TextInputLayout error_email = fee_alert_dialog.findViewById(R.id.tl_email);
        TextInputEditText email = fee_alert_dialog.findViewById(R.id.email);
        TextView remarks = fee_alert_dialog.findViewById(R.id.remarks);
        TextInputLayout tl_remark = fee_alert_dialog.findViewById(R.id.tl_remark);

        // Cleared on each opening; the watchers below fill them only with values that pass their
        // checks.
        userEmail = "";
        userPhone = "";

        final LinearLayout ll_close = fee_alert_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                fee_alert_dialog.dismiss();
            }
        });

        final RadioGroup radioGroup = fee_alert_dialog.findViewById(R.id.radioGroup);
        // The cash option is hidden for customers, so they can only pay online.
        if (Pref.getIn().isCustomer()) {
            RadioButton radioButton = radioGroup.findViewById(R.id.radio_fee_cash);
            radioButton.setVisibility(View.GONE);
        }
        // Remarks are shown for cash and hidden for online; choosing either hides the error asking
        // for a payment mode.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                edittexterror.setVisibility(View.INVISIBLE);
                RadioButton rb = group.findViewById(checkedId);
                switch (checkedId) {
                    case R.id.radio_fee_cash: {
                        tl_remark.setVisibility(View.VISIBLE);
                        break;
                    }

                    case R.id.radio_fee_online: {
                        tl_remark.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });

        mobile_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // userPhone holds a value only while the text is exactly 10 characters long. Other
                // lengths clear it and show the mobile error instead.
                if (s.toString().length() == 10) {
                    error_mobile_no.setError("");
                    userPhone = mobile_no.getText().toString().trim();
                } else {
                    userPhone = "";
                    error_mobile_no.setError(getString(R.string.err_mobile));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The remarks error is refreshed after every edit; an empty remark shows the mandatory
        // message.
        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (remarks.getText().toString().length() > 0) {
                    tl_remark.setError("");
                } else {
                    tl_remark.setError(getString(R.string.remarks_mandatory));
                }
            }
        });

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // userEmail holds only text that passes validateEmail.
                if (validateEmail(s.toString())) {
                    error_email.setError("");
                    userEmail = email.getText().toString().trim();
                } else {
                    userEmail = "";
                    error_email.setError(getString(R.string.screen1_pls_enter_valid_email));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Runs all checks on every tap, so errors appear even for fields the user never touched.
        btnContinue.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // isAllGood ends up true only when both checks pass: phone "9876543210" with an
                // empty email sets it true here, then false below.
                if (userPhone.length() != 10) {
                    error_mobile_no.setError(getString(R.string.err_mobile));
                    isAllGood = false;
                } else {
                    isAllGood = true;
                }

                // The else branch recomputes from the phone rule rather than keeping the earlier
                // value, so the result is phone valid and email valid.
                if (!validateEmail(userEmail)) {
                    error_email.setError(getString(R.string.screen1_pls_enter_valid_email));
                    isAllGood = false;
                } else {
                    isAllGood = userPhone.length() == 10;
                }

                // -1 means no payment mode chosen; the error text is shown and nothing else
                // happens.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                if (selectedId == -1) {
                    edittexterror.setVisibility(View.VISIBLE);
                } else {
                    edittexterror.setVisibility(View.INVISIBLE);
                    // Online payment is the only path that requires a valid phone and email.
                    if (selectedId == R.id.radio_fee_online) {
                        if (!isAllGood) return;
                        // For customers the case is saved with "screen_5" as its from value and
                        // queued before the payment screen opens.
                        if (Pref.getIn().isCustomer()) {
                            Utility.eventTrack(NewCaseStep4Activity.this, "Android|Screen4",
                                    "Screen4|Next button Click|Customer automatic Background Started",
                                    "" + ((case_id.equals("")) ? rowid : case_id) + "|" + Utility.getCurrentDate());
                            SaveOffline.updateCaseScreen(NewCaseStep4Activity.this, "4", field_values,
                                    template_data, template_id, case_id, rowid, "screen_5",
                                    screen1_flag, screen2_flag, screen3_flag, screen4_flag, MeltevelApplication.getCurrentTime(),
                                    new Gson().toJson(finalValuesHashMap));
                            SaveOffline.callTable_Cases(NewCaseStep4Activity.this, case_id, "" + rowid);
                        }
                        // The case id is also sent as the order id; the result comes back to
                        // onActivityResult under CASE_FEE_REQUEST_CODE.
                        Intent i = new Intent(NewCaseStep4Activity.this, CasePaymentActivity.class);
                        i.putExtra("case_fee", caseFee);
                        i.putExtra("case_id", case_id);
                        i.putExtra("order_id", case_id);
                        i.putExtra("gateway_url", link);
                        startActivityForResult(i, CASE_FEE_REQUEST_CODE);
                    } else {
                        // Cash payment checks only the remark, not the phone or email; the sheet
                        // is dismissed before the request is sent.
                        if (!remarks.getText().toString().trim().equals("")) {
                            if (fee_alert_dialog != null)
                                fee_alert_dialog.dismiss();
                            updateCashPaymentStatusApi(field_values, data, remarks.getText().toString().trim());
                        } else {
                            tl_remark.setError(getString(R.string.remarks_mandatory));
                        }
                    }
                }
            }
        });
        fee_alert_dialog.show();
    }



    /**
     * Reports a cash payment. The case is queued only when the reply has status 1 and
     * data.payment_status_id 1.
     */
    public void updateCashPaymentStatusApi(String field_values, JSONObject jsonObject,String remark) {
        Utility.eventTrack(NewCaseStep4Activity.this, "Android|Get " + "updateCashPaymentStatusApi" + " ", "Screen " + "4" + "|Normal Case"+ "Case id|", "" + case_id);

        showProgressDialogSubmit(getString(R.string.pls_wait));

        HashMap<String,String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("case_id", case_id);
        params.put("action", getResources().getString(R.string.update_payment_status));
        // payment_mode is always "1" on this path, which is only reached from the cash choice.
        params.put("payment_mode", "1");
        params.put("remarks", remark);


        try {

            // The order id, payment id and mobile come from the payment-info data; each missing
            // key is sent as an empty string.
            if(jsonObject.has("order_id")){
                params.put("order_id", jsonObject.getString("order_id"));
            }else{
                params.put("order_id", "");
            }



            if(jsonObject.has("payment_id")){
                params.put("payment_id", jsonObject.getString("payment_id"));
            }else{
                params.put("payment_id", "");
            }


            if(jsonObject.has("mobile")){
                params.put("payment_mobile", jsonObject.getString("mobile"));
            }else{
                params.put("payment_mobile", "");
            }
        } catch (Exception e) {
            // the request is still sent with whatever payment details were read
        }

        // Both outcomes dismiss the progress dialog, in the finally block or in onFailure.
        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject responceMain = new JSONObject(response);
                    int status = responceMain.getInt("status");

                    int paymentStatusId = 0;

                    // payment_status_id stays 0 when "data" or the key is missing, which counts as
                    // not paid.
                    if(responceMain.has("data")){
                        JSONObject dataObj = responceMain.getJSONObject("data");

                        if(dataObj.has("payment_status_id")){
                            paymentStatusId = dataObj.getInt("payment_status_id");
                        }
                    }


                    // Status 1 with payment_status_id 0 goes to the else branch and reaches
                    // Utility.apiErrorStatusRes with status 1.
                    if (status == 1 && paymentStatusId == 1) {

                        LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().updateCaseFeeStatus(case_id, "y");

                        updateCaseDetails(field_values);


                    } else {
                        // Status 90 shows the forced-logout popup; any other failure goes to the
                        // shared error handler.
                        if (status == 90) {
                            Utility.forceLogoutAlert(NewCaseStep4Activity.this, responceMain.getString("popup_header"), responceMain.getString("popup_description"));
                        } else {
                            Utility.apiErrorStatusRes(NewCaseStep4Activity.this, status, responceMain);
                        }
                    }

                } catch (Exception e) {

                    e.printStackTrace();

                } finally {

                    dismissDialogSubmit();

                }

            }

            @Override
            public void onFailure(String message) {

                // A network failure leaves the fee unpaid and the case unqueued; only an alert is
                // shown.
                dismissDialogSubmit();
                new Validation().showErrorAlert(getString(R.string.alert), message, NewCaseStep4Activity.this, null, null);

            }
        });

    }

    /**
     * Used for the fee sheet's email field.
     */
    public boolean validateEmail(String userEmail) {
        boolean result = false;
        // An empty string is false without running the pattern; anything else must match
        // Patterns.EMAIL_ADDRESS in full.
        if (userEmail.length() > 0) {
            result = Patterns.EMAIL_ADDRESS.matcher(userEmail).matches();
        }
        return result;
    }


    /**
     * Handles the return from CasePaymentActivity: success marks the fee paid and queues the case;
     * any other status opens the result dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result or another request code is ignored, and the fee sheet stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == CASE_FEE_REQUEST_CODE) {

            if (data != null) {
                // The payment screen reports its outcome in the "status" and "info" extras.
                String status = data.getExtras().getString("status");
                String statusMessage = data.getExtras().getString("info");

                // The fee sheet is closed whatever the status, before success or failure is
                // handled.
                if (fee_alert_dialog != null) {
                    fee_alert_dialog.dismiss();
                }


                // field_values here is the activity field set by the last submit, so the values
                // queued are those that were validated then.
                if (!status.equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {

                    LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().updateCaseFeeStatus(case_id, "y");

                    updateCaseDetails(field_values);


                    Toast.makeText(NewCaseStep4Activity.this, statusMessage, Toast.LENGTH_SHORT).show();


                } else {
                    // Failures and other statuses go to the result dialog, which offers Try again
                    // or saving on the device.
                    dialogCasePaymentResponse(status,statusMessage);
                }


            }

        }
    }


    /**
     * Scrolls the form so that the given view's top edge is at the top of the scroll view.
     */
    public void shiftscreen(final View view) {

        if (view != null) {

            // Posting defers the scroll until queued layout work has run, so views just shown or
            // given errors have their final position.
            scrollView.post(new Runnable() {
                public void run() {
                    try {
                        // getTop is the offset within the view's direct parent.
                        scrollView.smoothScrollTo(0, view.getTop());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    /**
     * Builds the axle rows for axlesCount axles plus a spare: the first is always the front axle
     * with 2 tyres, the last a rear axle with 4, and each one between is numbered with 4 tyres.
     * Example: "5" gives Front, Axle 2, Axle 3, Axle 4, Rear and Spare.
     */
    public void generateMultiAxleData(String axlesCount, LinearLayout addLayout, Features features){

        // Old rows and axle definitions are discarded so a new count never mixes with the previous
        // one.
        addLayout.removeAllViews();

        multiAxleArrayList.clear();



        try{

            // A count that is not a number throws and the catch leaves the rows empty; the callers
            // pass a number chosen from the count spinner.
            int axlescount = Integer.parseInt(axlesCount);
            HashMap<String,Object> axlehashmap = new HashMap<>();
            ArrayList<String> axleArrayList = new ArrayList<>();

            // Each axle gets its own new tyre list, so the maps in multiAxleArrayList never share
            // a list.
            for(int i=0;i<axlescount;i++){
                HashMap<String,Object> axleHashmap = new HashMap<>();
                ArrayList<String> axlename = new ArrayList<>();
                tyresArrayList   = new ArrayList<>();
                // The front axle offers one name, which later disables its spinner.
                if(i==0){
                    axlename.add("Front Axle");

                    maintyre = new Tyres();
                    maintyre.setId("Front Axle Left");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Front Axle Right");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);


                    axleHashmap.put("name",axlename);
                    axleHashmap.put("axle",tyresArrayList);

                }else if(i==axlescount-1){
                    // The last axle offers four rear variants; picking another variant rebuilds
                    // its tyre list in TyreCustomOnItemClickListener.
                    axlename.add("Rear Axle");
                    axlename.add("Rear Lift Axle");
                    axlename.add("Rear Load Axle (2 Tyre)");
                    axlename.add("Rear Load Axle (4 Tyre)");


                    maintyre = new Tyres();
                    maintyre.setId("Rear Axle Left Out");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Rear Axle Left In");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Rear Axle Right Out");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Rear Axle Right In");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    axleHashmap.put("name",axlename);
                    axleHashmap.put("axle",tyresArrayList);



                }else{
                    // Middle axles are numbered from 2: index 1 becomes "Axle 2", with lift and
                    // load variants offered.
                    axlename.add("Axle "+(i+1));
                    axlename.add("Lift Axle");
                    axlename.add("Load Axle (2 Tyre)");
                    axlename.add("Load Axle (4 Tyre)");


                    maintyre = new Tyres();
                    maintyre.setId("Axle "+(i+1)+" Left Out");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Axle "+(i+1)+" Left In");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Axle "+(i+1)+" Right Out");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Axle "+(i+1)+" Right In");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    axleHashmap.put("name",axlename);
                    axleHashmap.put("axle",tyresArrayList);


                }



                // Entries keep axle order, so the index here is the position the listener and
                // validation use.
                multiAxleArrayList.add(axleHashmap);
            }

            // the spare wheel is always added as a last, separate entry
            tyresArrayList   = new ArrayList<>();
            HashMap<String,Object> axleHashmap = new HashMap<>();
            ArrayList<String> axlename = new ArrayList<>();

            axlename.add("Spare");
            maintyre = new Tyres();
            maintyre.setId("Spare Wheel");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing,Not applicable,Not checked");
            tyresArrayList.add(maintyre);

            axleHashmap.put("name",axlename);
            axleHashmap.put("axle",tyresArrayList);

            multiAxleArrayList.add(axleHashmap);




            // One spinner row per entry, spare included, with "Select Axle" prepended as the
            // placeholder.
            for(int i=0;i<multiAxleArrayList.size();i++){
                HashMap<String,Object> axleHashmap1 = multiAxleArrayList.get(i);

                tyresArrayList   = (ArrayList<Tyres>) axleHashmap1.get("axle");


                ArrayList<String> exitinglist = new ArrayList<>();
                exitinglist.add("Select Axle");
                ArrayList<String> axleNameArray = (ArrayList<String>) axleHashmap1.get("name");
                exitinglist.addAll(axleNameArray);




                child = getLayoutInflater().inflate(R.layout.spinnerlayout_multiaxle_material, null);



                MaterialSpinner spinner = (MaterialSpinner) child.findViewById(R.id.spinner);
                LinearLayout subLayout = (LinearLayout) child.findViewById(R.id.subchildlayout);

                // Ids are derived from the index: the third axle (i = 2) gets spinner 190003 and
                // sub layout 3. Validation reads the axle spinner back with the same formula.
                spinner.setId(190000 + i + 1);
                subLayout.setId(i+1);

                String[] existing_value_list_array = exitinglist.toArray(new String[exitinglist.size()]);


                ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.text_spiner, existing_value_list_array);
                adapter.setDropDownViewResource(R.layout.spiner_view);
                spinner.setAdapter(adapter);



                // The hint shows the tyre count of the axle's current list, such as "4 Tyres" or
                // "1 Tyre".
                if(tyresArrayList.size()>1){
                    spinner.setHint(tyresArrayList.size()+" Tyres");
                }else{
                    spinner.setHint(tyresArrayList.size()+" Tyre");
                }
                // The listener gets this axle's own list, its index and its names; it builds the
                // tyre rows into subLayout.
                spinner.setOnItemSelectedListener(new TyreCustomOnItemClickListener(spinner,subLayout,tyresArrayList,i,features,existing_value_list_array));

                // Two entries means the placeholder plus one name, which applies to the front axle
                // and the spare, so those spinners cannot be changed.
                if(existing_value_list_array.length==2){
                    spinner.setEnabled(false);
                }else{
                    spinner.setEnabled(true);
                }


                // Every axle starts on its first name, for example "Rear Axle" for the last axle.
                if(existing_value_list_array.length>1){

                    spinner.setSelection(1);

                }


                if (child != null) {
                    addLayout.addView(child);
                }


            }





        }catch(Exception e){
            // A failure stops the build; rows already added stay in addLayout.
            e.printStackTrace();
        }


    }
    /**
     * Builds the condition spinners for 2, 3 or 4 tyres, each list ending with the spare wheel: 2
     * gives Front, Rear and Spare. Any other count leaves the list and the rows empty.
     */
    public void generateTyresData(String tyresCount, LinearLayout addLayout, Features features) {

        addLayout.removeAllViews();
        // The shared list is emptied in place before refilling, so the rows always match
        // tyresArrayList.
        tyresArrayList.clear();


        // Counts are compared as text, as chosen from the count spinner.
        if (tyresCount.equalsIgnoreCase("2")) {


            maintyre = new Tyres();
            maintyre.setId("Front");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);

            maintyre = new Tyres();
            maintyre.setId("Rear");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);


            maintyre = new Tyres();
            maintyre.setId("Spare Wheel");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing,Not applicable,Not checked");
            tyresArrayList.add(maintyre);


        } else if (tyresCount.equalsIgnoreCase("3")) {

            maintyre = new Tyres();
            maintyre.setId("Front");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);


            maintyre = new Tyres();
            maintyre.setId("LH Rear");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);


            maintyre = new Tyres();
            maintyre.setId("RH Rear");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);


            maintyre = new Tyres();
            maintyre.setId("Spare Wheel");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing,Not applicable,Not checked");
            tyresArrayList.add(maintyre);
        } else if (tyresCount.equalsIgnoreCase("4")) {


            maintyre = new Tyres();
            maintyre.setId("LH Front");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);


            maintyre = new Tyres();
            maintyre.setId("RH Front");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);

            maintyre = new Tyres();
            maintyre.setId("LH Rear");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);


            maintyre = new Tyres();
            maintyre.setId("RH Rear");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
            tyresArrayList.add(maintyre);


            maintyre = new Tyres();
            maintyre.setId("Spare Wheel");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing,Not applicable,Not checked");
            tyresArrayList.add(maintyre);

        }


        for (int i = 0; i < tyresArrayList.size(); i++) {



            // Only "tyres_with_make_new" uses the layout with a make field.
            if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                child = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material, null);
            } else {
                child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
            }



            MaterialSpinner spinner = (MaterialSpinner) child.findViewById(R.id.spinner);
            spinner.setHint(tyresArrayList.get(i).getId());

            // Spinner ids are 190000 plus the position from 1, and make fields 130000 plus the
            // same: for four tyres the spinners are 190001 to 190005, the spare last. The tyres
            // branch of globalValidation reads them back with these sums.
            spinner.setId(190000 + i + 1);

            if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                EditText brandET = (EditText) child.findViewById(R.id.makeET);
                brandET.setId(130000 + i + 1);
            }


            // "Tyre condition" becomes the placeholder at index 0: a regular tyre has 11
            // conditions and so 12 items, the spare 13 conditions and 14 items.
            String key = "Tyre condition," + tyresArrayList.get(i).getValue();

            String[] existing_value_list_array = key.split(",");


            ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.text_spiner, existing_value_list_array);
            adapter.setDropDownViewResource(R.layout.spiner_view);


            spinner.setAdapter(adapter);



            // The one-argument listener has no row layout, so a selection here only clears the
            // row's error.
            spinner.setOnItemSelectedListener(new TyreCustomOnItemClickListener(spinner));


            // Each tyre starts on its first condition, "100".
            if (existing_value_list_array.length > 1) {

                spinner.setSelection(1);

            }


            if (child != null) {
                addLayout.addView(child);
            }


        }

    }


    /**
     * Checks one feature against its validation rules, sets or clears its error, stores a passing
     * value in fieldValuesHashMap under the feature id, and writes the feature back into
     * featuresJsonArray at position. Only visible fields are checked; hidden ones lose their error
     * and store nothing.
     */
    public void globalValidation(int position, Features features) {

        // Translated name used in messages when the app language is not English; English messages
        // use the template name.
        String leadname = Utility.getLanguageText(this, features.getName(), "Features");

        Validation_rules validation_rules = features.getValidation_rules();
        // The five single-line types share the id scheme: EditText at the feature id,
        // TextInputLayout at id plus 200000.
        if (features.getField_type().equalsIgnoreCase("time") || features.getField_type().equalsIgnoreCase("alphabets") || features.getField_type().equalsIgnoreCase("date") || features.getField_type().equalsIgnoreCase("alphanumeric") || features.getField_type().equalsIgnoreCase("numeric")) {
            EditText vehiclesValue = findViewById(features.getId());
            TextInputLayout inputLayout = findViewById(features.getId() + 200000);
            // A field counts only when its layout and its container at id plus 600000 are both
            // visible; a child hidden by hideChilViews falls to the final else and only loses its
            // error.
            if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE
                    && findViewById(features.getId()+600000) != null && findViewById(features.getId()+600000).getVisibility() == View.VISIBLE) {
                // Alphanumeric and alphabets share one rule set; numeric, date and time follow in
                // their own branches.
                if (features.getField_type().equalsIgnoreCase("alphanumeric") || features.getField_type().equalsIgnoreCase("alphabets")) {
                    // Checked when mandatory or non-blank; an optional blank field goes to the
                    // final else and its raw text is stored.
                    if (features.getValidation_rules().getMandatory() == 1 || vehiclesValue.getText().toString().trim().length() > 0) {
                        // A template regex takes precedence; otherwise the type's own check is
                        // used.
                        if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                            // This code treats a true result as a failure: that branch writes the
                            // error, the other one stores the value.
                            if (Utility.validateRegex(vehiclesValue, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                                validate_check = false;
                                validation = true;
                                // A blank mandatory field gets "Please enter" plus the name; a
                                // non-blank failing value gets the rule message.
                                if (vehiclesValue.getText().toString().trim().length() == 0) {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                    } else {
                                        inputLayout.setError("Please enter " + features.getName());
                                    }

                                } else {
                                    // Non-English messages take err_msg without its "Allowed
                                    // characters" prefix and wrap it in translated strings.
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMax_length() > 0) {
                                            // Equal bounds mean a fixed length: min 10 and max 10
                                            // yields the err_msg followed by "and length should be
                                            // 10 characters". A max of 0 or less falls back to the
                                            // fixed 5 to 30 wording.
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                            } else {
                                                inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                            }
                                        } else {
                                            inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                        }

                                    } else {
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                inputLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                            } else {
                                                inputLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            inputLayout.setError(validation_rules.getErr_msg() + " and length should be  5 to 30 characters");
                                        }

                                    }
                                }
                            } else {
                                inputLayout.setError("");
                                // A passing field resets the flags only if an earlier field had
                                // set them; the error text left on the failing field is what
                                // callTextView later finds.
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                // The value goes both into the feature, which is written back into
                                // the template, and into fieldValuesHashMap, which is submitted.
                                features.setValue(vehiclesValue.getText().toString());
                                FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                            }
                        } else if (features.getField_type().equalsIgnoreCase("alphabets")) {
                            // Without a regex, alphabets use Utility.validAlphabet; a true result
                            // is again handled as a failure.
                            if (Utility.validAlphabet(vehiclesValue, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                validate_check = false;
                                validation = true;
                                if (vehiclesValue.getText().toString().trim().length() == 0) {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                    } else {
                                        inputLayout.setError("Please enter " + features.getName());
                                    }

                                } else {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                inputLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                            } else {
                                                inputLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                            }
                                        } else {
                                            inputLayout.setError(getString(R.string.length_should_be_5_to_30));
                                        }

                                    } else {
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                inputLayout.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                            } else {
                                                inputLayout.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            inputLayout.setError("Length should be  5 to 30 characters");
                                        }

                                    }
                                }
                            } else {
                                inputLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                features.setValue(vehiclesValue.getText().toString());
                                FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                            }
                        } else {
                            // The remaining type in this branch is alphanumeric, checked with
                            // Utility.validAlphaNumeric.
                            if (Utility.validAlphaNumeric(vehiclesValue, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                validation = true;
                                validate_check = false;
                                if (vehiclesValue.getText().toString().trim().length() == 0) {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                    } else {
                                        inputLayout.setError("Please enter " + features.getName());
                                    }

                                } else {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                inputLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                            } else {
                                                inputLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                            }
                                        } else {
                                            inputLayout.setError(getString(R.string.length_should_be_5_to_30));
                                        }

                                    } else {
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                inputLayout.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                            } else {
                                                inputLayout.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                            }
                                        } else {
                                            inputLayout.setError("Length should be  5 to 30 characters");
                                        }

                                    }
                                }
                            } else {
                                inputLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                features.setValue(vehiclesValue.getText().toString());
                                FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                            }
                        }

                    } else {
                        // Optional and blank: the flags are reset and the text is stored as typed.
                        features.setValue(vehiclesValue.getText().toString());
                        validate_check = true;
                        validation = false;
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                } else if (features.getField_type().equalsIgnoreCase("numeric")) {

                    // Numeric fields are checked against min_value and max_value instead of
                    // lengths.
                    if (features.getValidation_rules().getMandatory() == 1 || vehiclesValue.getText().toString().trim().length() > 0) {
                        if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                            // With a regex, value and pattern are checked together; a true result
                            // is handled as a failure.
                            if (Utility.validNumericValRegex(vehiclesValue, validation_rules.getMin_value(), validation_rules.getMax_value(), validation_rules.getRegex())) {
                                validation = true;
                                if (vehiclesValue.getText().toString().trim().length() == 0) {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                    } else {
                                        inputLayout.setError("Please enter " + features.getName());
                                    }

                                } else {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        // Equal bounds give "value should be" and the single
                                        // value; otherwise a range, such as "in between 1 and 99".
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                            inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                        } else {
                                            inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                        }

                                    } else {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                            inputLayout.setError(validation_rules.getErr_msg() + " and value should be " + validation_rules.getMin_value());
                                        } else {
                                            inputLayout.setError(validation_rules.getErr_msg() + " and value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                        }

                                    }
                                }
                                // validate_check is cleared after the message for both blank and
                                // out-of-range values.
                                validate_check = false;
                            } else {
                                inputLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                features.setValue(vehiclesValue.getText().toString());
                                FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                            }
                        } else {
                            if (Utility.validNumericVal(vehiclesValue, validation_rules.getMin_value(), validation_rules.getMax_value())) {
                                validation = true;
                                if (vehiclesValue.getText().toString().trim().length() == 0) {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                    } else {
                                        inputLayout.setError("Please enter " + features.getName());
                                    }

                                } else {
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                            // Without a regex the message starts with the field
                                            // name instead of err_msg.
                                            inputLayout.setError(leadname + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                        } else {
                                            inputLayout.setError(leadname + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                        }

                                    } else {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                            inputLayout.setError(features.getName() + " value should be " + validation_rules.getMin_value());
                                        } else {
                                            inputLayout.setError(features.getName() + " value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                        }

                                    }
                                }
                                validate_check = false;
                            } else {
                                inputLayout.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }
                                features.setValue(vehiclesValue.getText().toString());
                                FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                            }
                        }

                    } else {
                        validate_check = true;
                        validation = false;
                        features.setValue(vehiclesValue.getText().toString());
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                } else if (features.getField_type().equalsIgnoreCase("date") || features.getField_type().equalsIgnoreCase("time")) {
                    // Date and time fields only check the range when a value is present or the
                    // field is mandatory.
                    if (features.getValidation_rules().getMandatory() == 1 || vehiclesValue.getText().toString().trim().length() > 0) {
                        // An empty mandatory date or time gets "Please select" plus the name,
                        // since the value can only come from a picker.
                        if (vehiclesValue.getText().toString().length() == 0) {
                            validation = true;
                            if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                inputLayout.setError(getString(R.string.please_select) + " " + leadname);
                            } else {
                                inputLayout.setError("Please select " + features.getName());
                            }

                            validate_check = false;
                        } else {
                            if (features.getField_type().equalsIgnoreCase("time")) {
                                // Times are checked against the min and max time in the rules; a
                                // passing value is stored as shown in the field.
                                if (Utility.isTimeInBetweenIncludingEndPoints(validation_rules.getMin_time(), validation_rules.getMax_time(), vehiclesValue.getText().toString())) {
                                    inputLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(vehiclesValue.getText().toString());
                                    FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                    fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                    fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                                } else {
                                    validation = true;
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        // Message by which bound is set: no max gives "should be
                                        // greater than" the min, no min gives "should be less
                                        // than" the max, both give a range.
                                        if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                            inputLayout.setError(leadname + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_time());
                                        } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                            inputLayout.setError(leadname + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_time());
                                        } else {
                                            if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                inputLayout.setError(leadname + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                            }
                                        }

                                    } else {
                                        if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                            inputLayout.setError(features.getName() + " " + "should be greater than " + validation_rules.getMin_time());
                                        } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                            inputLayout.setError(features.getName() + " " + "should be less than " + validation_rules.getMax_time());
                                        } else {
                                            if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                inputLayout.setError(features.getName() + " " + "should be in range of " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                            }
                                        }

                                    }
                                    validate_check = false;
                                }
                            } else {
                                // Dates are checked the same way with min_date and max_date.
                                if (Utility.isDateInBetweenIncludingEndPoints(validation_rules.getMin_date(), validation_rules.getMax_date(), vehiclesValue.getText().toString())) {
                                    inputLayout.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(vehiclesValue.getText().toString());
                                    FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                                    fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                                    fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                                } else {
                                    validation = true;
                                    if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                            inputLayout.setError(leadname + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_date());
                                        } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                            inputLayout.setError(leadname + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_date());
                                        } else {
                                            if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                inputLayout.setError(leadname + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                            }
                                        }

                                    } else {
                                        if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                            inputLayout.setError(features.getName() + " " + "should be greater than " + validation_rules.getMin_date());
                                        } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                            inputLayout.setError(features.getName() + " " + "should be less than " + validation_rules.getMax_date());
                                        } else {
                                            if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                inputLayout.setError(features.getName() + " " + "should be in range of " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                            }
                                        }

                                    }

                                    validate_check = false;
                                }
                            }

                        }
                    } else {
                        // Optional and empty: the flags are reset and the empty text is stored.
                        validate_check = true;
                        validation = false;
                        features.setValue(vehiclesValue.getText().toString());
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                }
            } else {
                // Hidden or missing field: only its error is cleared, so a field hidden after
                // failing cannot block submit.
                if (inputLayout != null) {
                    inputLayout.setError("");
                }
            }

        }
        //===== Free text===//
        else if (features.getField_type().equalsIgnoreCase("freetext")) {
            // Free text uses the same ids and visibility rule as the single-line fields.
            EditText vehiclesValue = findViewById(features.getId());
            TextInputLayout inputLayout = findViewById(features.getId() + 200000);
            if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE
                    && findViewById(features.getId()+600000) != null && findViewById(features.getId()+600000).getVisibility() == View.VISIBLE) {
                // Checked when mandatory or non-blank; with no regex, Utility.validateAddress does
                // the length check.
                if (features.getValidation_rules().getMandatory() == 1 || vehiclesValue.getText().toString().trim().length() > 0) {
                    if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                        if (Utility.validateRegex(vehiclesValue, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                            validation = true;
                            validate_check = false;
                            if (vehiclesValue.getText().toString().trim().length() == 0) {
                                if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                } else {
                                    inputLayout.setError("Please enter " + features.getName());
                                }

                            } else {
                                if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        inputLayout.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                    }

                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            inputLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                        } else {
                                            inputLayout.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        inputLayout.setError(validation_rules.getErr_msg() + " and length should be  5 to 30 characters");
                                    }

                                }
                            }
                        } else {
                            inputLayout.setError("");
                            if (!validate_check) {
                                validate_check = true;
                                validation = false;
                            }
                            features.setValue(vehiclesValue.getText().toString());
                            FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                            fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                            fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                        }
                    } else {
                        // A true result from validateAddress is handled as a failure, like the
                        // other validators.
                        if (Utility.validateAddress(vehiclesValue, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                            validation = true;
                            validate_check = false;
                            if (vehiclesValue.getText().toString().trim().length() == 0) {
                                if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    inputLayout.setError(getString(R.string.please_enter) + " " + leadname);
                                } else {
                                    inputLayout.setError("Please enter " + features.getName());
                                }

                            } else {
                                if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            inputLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            inputLayout.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }
                                    } else {
                                        inputLayout.setError(getString(R.string.length_should_be_5_to_30));
                                    }

                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                            inputLayout.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                        } else {
                                            inputLayout.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        inputLayout.setError("Length should be  5 to 30 characters");
                                    }

                                }
                            }
                        } else {
                            inputLayout.setError("");
                            if (!validate_check) {
                                validate_check = true;
                                validation = false;
                            }
                            features.setValue(vehiclesValue.getText().toString());
                            FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                            fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                            fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                        }
                    }

                } else {
                    features.setValue(vehiclesValue.getText().toString());
                    validate_check = true;
                    validation = false;
                    FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                    fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                    fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                }
            } else {
                if (inputLayout != null) {
                    inputLayout.setError("");
                }
            }
        }
        //===== Multi select===//
        else if (features.getField_type().equalsIgnoreCase("multiselect")) {
            // A multiselect keeps the comma-joined choices in its EditText, so its value is that
            // text.
            EditText vehiclesValue = findViewById(features.getId());
            TextInputLayout inputLayout = findViewById(features.getId() + 200000);
            // The same visibility rule as the text fields decides whether the field is checked at
            // all.
            if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE
                    && findViewById(features.getId()+600000) != null && findViewById(features.getId()+600000).getVisibility() == View.VISIBLE) {
                // Only mandatory multiselects are checked. An optional one is stored as picked.
                if (features.getValidation_rules().getMandatory() == 1) {
                    // A blank mandatory multiselect fails with "Please select" plus the name.
                    if (vehiclesValue.getText().toString().trim().length() <= 0) {
                        validation = true;
                        validate_check = false;
                        if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            inputLayout.setError(getString(R.string.please_select) + " " + leadname);
                        } else {
                            inputLayout.setError("Please select " + features.getName());
                        }
                    } else {
                        features.setValue(vehiclesValue.getText().toString());
                        validate_check = true;
                        validation = false;
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                } else {
                    // An optional multiselect is stored as it is, even when empty, and leaves the
                    // flags untouched.
                    features.setValue(vehiclesValue.getText().toString());
                    FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                    fieldValuesAuto.setValue(vehiclesValue.getText().toString());
                    fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                }
            } else {
                if (inputLayout != null) {
                    inputLayout.setError("");
                }
            }
        }
        //===== Check box===//
        else if (features.getField_type().equalsIgnoreCase("checkbox")) {
            // The CheckBox is at the feature id and its error layout at id plus 200000.
            CheckBox vehiclesValue = findViewById(features.getId());
            TextInputLayout inputLayout = findViewById(features.getId() + 200000);
            if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE
                    && findViewById(features.getId()+600000) != null && findViewById(features.getId()+600000).getVisibility() == View.VISIBLE) {
                // A mandatory checkbox must be ticked; an unticked one gets an error and stores
                // nothing.
                if (features.getValidation_rules().getMandatory() == 1) {
                    if (!vehiclesValue.isChecked()) {
                        validation = true;
                        if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            inputLayout.setError(getString(R.string.please_select) + " " + leadname);
                        } else {
                            inputLayout.setError("Please select " + features.getName());
                        }
                    } else {
                        validate_check = true;
                        validation = false;
                        inputLayout.setError("");
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        // Checkbox values are stored as "Yes" or "No", never as a boolean.
                        features.setValue(vehiclesValue.isChecked() ? "Yes" : "No");
                        fieldValuesAuto.setValue(vehiclesValue.isChecked() ? "Yes" : "No");
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                } else {
                    // An optional checkbox is always stored, "No" when unticked.
                    validate_check = true;
                    validation = false;
                    FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                    features.setValue(vehiclesValue.isChecked() ? "Yes" : "No");
                    fieldValuesAuto.setValue(vehiclesValue.isChecked() ? "Yes" : "No");
                    fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                }
            } else {
                if (inputLayout != null) {
                    inputLayout.setError("");
                }
            }
        }
        //===== drop down===//
        else if (features.getField_type().equalsIgnoreCase("dropdown")) {
            // Dropdowns are checked on the spinner itself, which also carries the error.
            MaterialSpinner vehiclesValue = findViewById(features.getId());
            // Both the spinner and its container at id plus 600000 must be visible.
            if (vehiclesValue != null && vehiclesValue.getVisibility() == View.VISIBLE
                    && findViewById(features.getId()+600000) != null && findViewById(features.getId()+600000).getVisibility() == View.VISIBLE) {
                if (validation_rules.getMandatory() == 1) {

                    // Selection 0 is the placeholder and -1 means nothing selected; both count as
                    // empty.
                    if (vehiclesValue.getSelection() == 0 || vehiclesValue.getSelection() == -1) {
                        validation = true;
                        if (leadname != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            vehiclesValue.setError(getString(R.string.please_enter) + " " + leadname);
                        } else {
                            vehiclesValue.setError("Please enter " + features.getName());
                        }
                        validate_check = false;
                    } else {
                        vehiclesValue.setError("");
                        if (!validate_check) {
                            validate_check = true;
                            validation = false;
                        }
                        features.setValue(vehiclesValue.getSelectedItem().toString());
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        fieldValuesAuto.setValue(vehiclesValue.getSelectedItem().toString());
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                } else {
                    // An optional dropdown left on the placeholder gets an empty feature value and
                    // no entry in fieldValuesHashMap.
                    if (vehiclesValue.getSelection() == 0 || vehiclesValue.getSelection() == -1) {
                        features.setValue("");
                    } else {
                        features.setValue(vehiclesValue.getSelectedItem().toString());
                        FieldValuesAuto fieldValuesAuto = new FieldValuesAuto();
                        fieldValuesAuto.setValue(vehiclesValue.getSelectedItem().toString());
                        fieldValuesHashMap.put("" + features.getId(), fieldValuesAuto);
                    }
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                }
            } else {
                vehiclesValue.setError("");
            }
        } else if (features.getField_type().equalsIgnoreCase("tyres_new") || features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
            // The newer tyre section is checked only while its wrapper at feature id plus 55000 is
            // visible.
            if (findViewById(features.getId() + 55000) != null && findViewById(features.getId() + 55000).getVisibility() == View.VISIBLE) {
                // A count must be chosen before any tyre row is checked; otherwise the branch at
                // the end sets the count error.
                if (noofitems.getSelection() != 0 && noofitems.getSelection() != -1) {
                    noofitems.setError("");

                    // Tyre mode stores {"type": "Tyres", "no_of_tyres", "tyres_data": [name,
                    // value, make per tyre]} under the key "tyres".
                    if (mRgAllButtons.getCheckedRadioButtonId() == R.id.radio_tyre) {
                        HashMap<String, Object> tyre_map = new HashMap<>();
                        HashMap<String, Object> tyre = new HashMap<>();
                        ArrayList<HashMap<String, Object>> tyreslist = new ArrayList<>();
                        tyre.put("type", "Tyres");
                        tyre.put("no_of_tyres", "" + noofitems.getSelectedItem().toString());

                        // Rows are read back by the same ids generateTyresData gave them: position
                        // plus 1 plus 190000, and 130000 for make fields.
                        for (int i = 0; i < tyresArrayList.size(); i++) {
                            HashMap<String, Object> tyres = new HashMap<>();
                            MaterialSpinner materialSpinner = (MaterialSpinner) this.findViewById(i + 1 + 190000);
                            EditText make = null;
                            if (features.getField_type().equals("tyres_with_make_new")) {
                                make = this.findViewById(i + 1 + 130000);

                            }

                            // The first tyre without a condition gets its name as the error, is
                            // scrolled to and stops the loop. With five rows and the fourth empty,
                            // only the first three are stored.
                            if ((materialSpinner.getSelection() == 0 || materialSpinner.getSelection() == -1)) {
                                materialSpinner.setError(tyresArrayList.get(i).getId());
                                validation = false;
                                shiftscreen(materialSpinner);
                                tyresCheck = true;

                                break;
                            } else {
                                materialSpinner.setError("");
                                validation = true;
                                tyres.put("name", tyresArrayList.get(i).getId());
                                tyres.put("value", materialSpinner.getSelectedItem().toString());
                                // The make is empty text when the layout has no make field.
                                String tyreSerName = make != null ? make.getText().toString() : "";
                                tyres.put("make", tyreSerName);
                                tyreslist.add(tyres);
                            }

                        }
                        // The list is stored even when the loop stopped early; tyresCheck marks
                        // the failure for callTextView.
                        tyre.put("tyres_data", tyreslist);
                        fieldValuesHashMap.put("tyres", tyre);
                        new StringBuilder().append("tyres").append(tyre.toString());
                    } else {
                        HashMap<String, Object> tyre_map = new HashMap<>();
                        HashMap<String, Object> multi_axle = new HashMap<>();
                        ArrayList<HashMap<String, Object>> multitype = new ArrayList<>();
                        // Single axle always records two axles; multi axle records the chosen
                        // count with rear_axle_type "dynamic".
                        if (tyre_from == 1) {
                            tyre_map.put("type", "Single Axle");
                            tyre_map.put("no_of_axle", "2");
                        } else {
                            tyre_map.put("type", "Multi Axle");
                            tyre_map.put("no_of_axle", noofitems.getSelectedItem().toString());
                            tyre_map.put("rear_axle_type", "dynamic");
                        }
                        // a missing tyre selection on any axle stops the whole axle scan
                        axles:
                        for (int j = 0; j < multiAxleArrayList.size(); j++) {
                            HashMap<String, Object> tyres = new HashMap<>();
                            ArrayList<HashMap<String, Object>> axle_list = new ArrayList<>();


                            // Axle spinners are read with the generateMultiAxleData formula, j
                            // plus 1 plus 190000.
                            MaterialSpinner axle = (MaterialSpinner) this.findViewById(j + 1 + 190000);
                            tyres.put("name", axle.getSelectedItem().toString());
                            tyres.put("id", j + 1 + "");
                            // tyresArrayList is repointed at this axle's list, so tyre names below
                            // come from the list the listener last set.
                            ArrayList<Tyres> financialPojoArrayList = (ArrayList<Tyres>) multiAxleArrayList.get(j).get("axle");
                            tyresArrayList = financialPojoArrayList;
                            // An axle left on "Select Axle" stops the scan through the existing
                            // break.
                            if ((axle.getSelection() == 0 || axle.getSelection() == -1)) {
                                validate_check = false;
                                validation = false;
                                shiftscreen(axle);
                                tyresCheck = true;
                                break;
                            } else {
                                for (int i = 0; i < financialPojoArrayList.size(); i++) {
                                    HashMap<String, Object> tyre = new HashMap<>();
                                    // Tyre rows of axle j start at 2900000 plus j times 1000: the
                                    // second tyre of the second axle (i = 1, j = 1) is 2901002,
                                    // and its make field 2301002.
                                    MaterialSpinner materialSpinner = (MaterialSpinner) this.findViewById(i + 1 + 2900000 + (j * 1000));
                                    if (materialSpinner != null) {
                                        EditText make = null;
                                        if (features.getField_type().equals("tyres_with_make_new"))
                                            make = this.findViewById(i + 1 + 2300000 + (j * 1000));
                                        if ((materialSpinner.getSelection() == 0 || materialSpinner.getSelection() == -1)) {
                                            materialSpinner.setError(tyresArrayList.get(i).getId());
                                            validation = false;
                                            // tyreid records the failing row under its own
                                            // 2500000-based sum.
                                            tyreid = (i + 1 + 2500000 + (j * 1000));
                                            shiftscreen(materialSpinner);
                                            tyresCheck = true;

                                            break axles;

                                        } else {
                                            tyreid = 0;
                                            materialSpinner.setError("");
                                            validation = true;
                                            tyre.put("name", tyresArrayList.get(i).getId());
                                            tyre.put("value", materialSpinner.getSelectedItem().toString());
                                            String tyreSerName = make != null ? make.getText().toString() : "";
                                            tyre.put("make", tyreSerName);
                                            axle_list.add(tyre);
                                        }
                                    }

                                }
                                // Each axle entry holds its selected name, its position from 1 as
                                // text and its list of tyres.
                                tyres.put("value", axle_list);
                                multitype.add(tyres);
                            }

                        }

                        // Stored as {"type", "no_of_axle", "tyres_data": [...]} under "tyres",
                        // replacing any tyre-mode entry.
                        tyre_map.put("tyres_data", multitype);
                        fieldValuesHashMap.put("tyres", tyre_map);
                        new StringBuilder().append("tyres").append(tyre_map.toString());

                    }

                } else {
                    // No count chosen: the count spinner gets the message for the current mode and
                    // tyresCheck marks the section as failed.
                    if (mRgAllButtons.getCheckedRadioButtonId() == R.id.radio_tyre) {
                        noofitems.setError(getString(R.string.pls_select_no_of_tyres));
                        tyresCheck = true;
                    } else if (mRgAllButtons.getCheckedRadioButtonId() == R.id.radio_multiaxle) {

                        noofitems.setError(getString(R.string.pls_select_no_of_axle));
                        tyresCheck = true;
                    }
                }

            }
        } else if (features.getField_type().equalsIgnoreCase("tyres") || features.getField_type().equalsIgnoreCase("tyres_with_make")) {
            // The older tyre section is also gated on its wrapper at feature id plus 55000.
            if (findViewById(features.getId() + 55000) != null && findViewById(features.getId() + 55000).getVisibility() == View.VISIBLE) {
                // The count spinner has the fixed id 190000 set in getNoOfTyres.
                MaterialSpinner vehiclesValue = findViewById(190000);
                HashMap<String, Object> tyre = new HashMap<>();
                HashMap<String, Object> tyres = new HashMap<>();
                HashMap<String, Object> make_list = new HashMap<>();
                // A mandatory older tyre section needs a count; an empty count stores nothing and
                // marks the section as failed.
                if (validation_rules.getMandatory() == 1) {

                    // The count spinner's first entry is its placeholder, so index 0 means no
                    // count chosen.
                    if ((vehiclesValue.getSelection() == 0 || vehiclesValue.getSelection() == -1)) {
                        validation = true;
                        vehiclesValue.setError(getString(R.string.select_no_of_tyres));
                        tyresCheck = true;
                        validate_check = false;
                    } else {
                        vehiclesValue.setError("");
                        if (!validate_check) {
                            validate_check = true;
                            validation = false;
                        }

                        tyre.put("no_of_tyres", vehiclesValue.getSelectedItem().toString());
                        // Rows are read at 190000 plus position from 1, matching getNoOfTyres;
                        // unlike the newer section every row is checked, so each missing one gets
                        // its own error.
                        for (int i = 0; i < tyresList.size(); i++) {
                            MaterialSpinner materialSpinner = (MaterialSpinner) this.findViewById(i + 1 + 190000);
                            EditText make = null;
                            if (materialSpinner != null) {
                                if (features.getField_type().equals("tyres_with_make"))
                                    make = this.findViewById(i + 1 + 130000);

                                if ((materialSpinner.getSelection() == 0 || materialSpinner.getSelection() == -1)) {
                                    validation = true;
                                    materialSpinner.setError(tyresList.get(i).getId());
                                    tyresCheck = true;
                                    validate_check = false;
                                } else {
                                    materialSpinner.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }

                                    // Conditions and makes go into two maps keyed by tyre name,
                                    // stored as "tyres" and "make" next to "no_of_tyres".
                                    make_list.put(tyresList.get(i).getId(), materialSpinner.getSelectedItem().toString());
                                    String tyreSerName = make != null ? make.getText().toString() : "";
                                    tyres.put(tyresList.get(i).getId(), tyreSerName);
                                }
                            }
                        }

                        tyre.put("tyres", make_list);
                        tyre.put("make", tyres);
                        fieldValuesHashMap.put("tyres", tyre);
                        new StringBuilder().append("tyres").append(tyre.toString());
                    }
                } else {

                    // An optional section without a count still stores an entry, with
                    // "no_of_tyres" set to the empty string.
                    if ((vehiclesValue.getSelection() == 0 || vehiclesValue.getSelection() == -1)) {
                        tyre.put("no_of_tyres", "");

                    } else {
                        tyre.put("no_of_tyres", vehiclesValue.getSelectedItem().toString());
                        for (int i = 0; i < tyresList.size(); i++) {
                            MaterialSpinner materialSpinner = (MaterialSpinner) this.findViewById(i + 1 + 190000);
                            if (materialSpinner != null) {
                                EditText make = null;
                                if (features.getField_type().equals("tyres_with_make"))
                                    make = this.findViewById(i + 1 + 130000);
                                if ((materialSpinner.getSelection() == 0 || materialSpinner.getSelection() == -1)) {
                                    validation = true;
                                    tyresCheck = true;
                                    materialSpinner.setError(tyresList.get(i).getId());
                                    validate_check = false;
                                } else {
                                    materialSpinner.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }

                                    make_list.put(tyresList.get(i).getId(), materialSpinner.getSelectedItem().toString());
                                    String tyreSerName = make != null ? make.getText().toString() : "";
                                    tyres.put(tyresList.get(i).getId(), tyreSerName);
                                }
                            }
                        }

                        tyre.put("tyres", make_list);
                        tyre.put("make", tyres);
                    }
                    new StringBuilder().append("tyres").append(tyre.toString());
                    fieldValuesHashMap.put("tyres", tyre);
                    // The optional path resets the flags at the end; missing rows still count
                    // through tyresCheck.
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                }
            }
        }
        // position must be the feature's index in the section now held in featuresJsonArray, since
        // put replaces the entry at that index.
        try {
            featuresJsonArray.put(position, new JSONObject(new Gson().toJson(features, Features.class)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the prefill value for a feature id, or the empty string.
     */
    public String getPrefillVahanData(String tag) {
        String gotValue = "";
        try {
            // vahan_data is a JSON object keyed by feature id, each entry holding a "value": for
            // data {"14":{"value":"Petrol"}} and tag "14" the result is "Petrol". Missing data, a
            // missing key or a parse error all give the empty string.
            if (vahan_data != null && !vahan_data.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(vahan_data);
                if (jsonObject.has(tag)) {
                    gotValue = jsonObject.getJSONObject(tag).getString("value");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gotValue;
    }

    /**
     * Decides whether submit may go on by looking at the error text now on screen rather than at
     * the validators' flags.
     */
    public void callTextView() {
        validate_check = true;
        validation = false;
        check = false;
        // allError is in form order, so the first visible failure found is the one highest on the
        // form, and the loop stops there.
        for (int i = 0; i < allError.size(); i++) {
            View view1;
            // A dropdown counts only when it is visible, shows non-empty error text and its
            // container at id plus 600000 is visible.
            if (allError.get(i) instanceof MaterialSpinner) {
                MaterialSpinner materialEditText = (MaterialSpinner) allError.get(i);
                if (materialEditText.getVisibility() == View.VISIBLE) {
                    if (materialEditText.getError() != null && !materialEditText.getError().equals("")) {
                        view1 = findViewById(600000 + materialEditText.getId());
                        if (view1 != null && view1.getVisibility() == View.VISIBLE) {
                            check = true;
                            validate_check = false;
                            validation = true;
                            shiftscreen(view1);
                            break;
                        }
                    }
                }
            } else if (allError.get(i) instanceof TextInputLayout) {
                TextInputLayout materialEditText = (TextInputLayout) allError.get(i);
                if (materialEditText != null && materialEditText.getVisibility() == View.VISIBLE) {
                    if (materialEditText.getError() != null && !materialEditText.getError().equals("")) {
                        // The layout id is the feature id plus 200000, so adding 400000 reaches
                        // the container: layout 200012 leads to container 600012.
                        view1 = findViewById(400000 + materialEditText.getId());
                        if (view1 != null && view1.getVisibility() == View.VISIBLE) {
                            check = true;
                            validate_check = false;
                            validation = true;
                            shiftscreen(view1);
                            break;
                        }
                    }
                }
            } else if (allError.get(i) instanceof LinearLayout) {
                // The tyre section shows no error text itself, so it counts as failing only while
                // tyresCheck is set, and the form scrolls to the section.
                LinearLayout linearLayout = (LinearLayout) allError.get(i);
                if (linearLayout != null && linearLayout.getVisibility() == View.VISIBLE) {
                    if (tyresCheck) {
                        check = true;
                        validate_check = false;
                        validation = true;
                        shiftscreen(subchildTyres);
                        break;
                    }
                }
            } else {
                check = false;
            }
        }
    }

    /**
     * Reveals the children of a parent field for one selected value. Every child of the parent is
     * hidden first; the template action stored under the value then either shows its child ids or
     * refills them as dependent dropdowns.
     */
    @SuppressLint("ResourceType")
    public void showChildViews(final Features features, String key) {
        // Hiding first means children tied to the previous value disappear and are reset before
        // the new value's children appear.
        hideChilViews(features.getId());
        // The map has the shape {"parent id": {"child_ids": [...], "action": {"value": {"type",
        // "child_ids", "child_values"}}}}. key is a dropdown's selected text, or "checked" or
        // "unchecked" for a checkbox.
        if (jsonMap != null && features.getChild_ids() != null) {
            for (int i = 0; i < features.getChild_ids().size(); i++) {
                try {
                    // A parent id missing from the map throws JSONException, which the catch
                    // prints; the children then stay hidden.
                    if (jsonMap.getJSONObject("" + features.getId()).getJSONObject("action").has(key)) {
                        JSONObject jsonObject = jsonMap.getJSONObject("" + features.getId()).getJSONObject("action").getJSONObject(key);
                        // "show" makes each listed child visible again with an empty value.
                        if (jsonObject.getString("type").equalsIgnoreCase("show")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("child_ids");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                // Field containers are registered under the field id plus a fixed offset
                                if ((ViewGroup) findViewById(jsonArray.getInt(j) + 600000) != null) {
                                    ((ViewGroup) findViewById(jsonArray.getInt(j) + 600000)).setVisibility(View.VISIBLE);
                                } else if ((ViewGroup) findViewById(jsonArray.getInt(j) + 55000) != null) {
                                    ((ViewGroup) findViewById(jsonArray.getInt(j) + 55000)).setVisibility(View.VISIBLE);
                                }
                                // Shown text fields start empty; a shown dropdown with a single
                                // real option is set to it.
                                if (findViewById(jsonArray.getInt(j)) instanceof TextInputEditText || findViewById(jsonArray.getInt(j)) instanceof EditText) {
                                    ((EditText) findViewById(jsonArray.getInt(j))).setText("");
                                } else if (findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner) {
                                    MaterialSpinner materialEditText = (MaterialSpinner) findViewById(jsonArray.getInt(j));
                                    if (materialEditText.getAdapter().getCount() == 2) {
                                        materialEditText.setSelection(1);
                                    }
                                    // A shown dropdown that is itself a parent has its children
                                    // revealed for its current selection.
                                    if (jsonMap.has("" + jsonArray.getInt(j))) {
                                        showAllChilds(materialEditText);
                                    }
                                }
                            }
                        } else if (jsonObject.getString("type").equalsIgnoreCase("dependent")) {
                            // "dependent" replaces the options of each listed child dropdown with
                            // the action's child_values.
                            JSONArray jsonArray = jsonObject.getJSONArray("child_ids");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                if ((ViewGroup) findViewById(jsonArray.getInt(j) + 600000) != null) {
                                    ((ViewGroup) findViewById(jsonArray.getInt(j) + 600000)).setVisibility(View.VISIBLE);
                                    if (findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner) {
                                        MaterialSpinner materialEditText = (MaterialSpinner) findViewById(jsonArray.getInt(j));
                                        ArrayList<String> arrayList = new ArrayList<>();
                                        // Unlike the form builder, no placeholder is added here,
                                        // so the new adapter holds exactly the child_values items.
                                        arrayList.addAll(Arrays.asList(jsonObject.getString("child_values").split(",")));
                                        String[] s = arrayList.toArray(new String[arrayList.size()]);
                                        ArrayAdapter arrayAdapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, s);
                                        arrayAdapter.setDropDownViewResource(R.layout.spiner_view);
                                        materialEditText.setAdapter(arrayAdapter);
                                        // With exactly two values the second, at index 1, is
                                        // selected.
                                        if (s.length == 2) {
                                            materialEditText.setSelection(1);
                                        }
                                        if (jsonMap.has("" + jsonArray.getInt(j))) {
                                            showAllChilds(materialEditText);
                                        }
                                    }
                                    // The error-bearing view is a dropdown itself, or for other
                                    // fields the layout at their id plus 200000. Its error is
                                    // cleared so a newly shown dependent field does not start
                                    // flagged.
                                    TextInputLayout materialEditText = findViewById(findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner ? jsonArray.getInt(j) : 200000 + jsonArray.getInt(j));
                                    materialEditText.setError("");
                                }

                            }
                        }
                    } else {
                        // The selected value has no action, so its children stay hidden.
                        if (features.getField_type().equalsIgnoreCase("tyres") || features.getField_type().equalsIgnoreCase("tyres_with_make")) {
                            hideChilViews(features.getId());
                        } else {
                            hideChilViews(features.getId());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Cascades a reveal down a chain of dropdowns: each spinner's current selection is looked up
     * in the map under its own id and applied as in showChildViews, recursing into children that
     * are parents themselves.
     */
    public void showAllChilds(MaterialSpinner materialSpinner) {
        try {
            // A selection with no action in the map throws inside the try, and the children are
            // left as they are.
            JSONObject jsonObject = jsonMap.getJSONObject("" + materialSpinner.getId()).getJSONObject("action").getJSONObject(materialSpinner.getSelectedItem().toString());
            if (jsonObject.getString("type").equalsIgnoreCase("show")) {
                JSONArray jsonValues = jsonObject.getJSONArray("child_ids");
                for (int j = 0; j < jsonValues.length(); j++) {
                    if ((ViewGroup) findViewById(jsonValues.getInt(j) + 600000) != null) {
                        ((ViewGroup) findViewById(jsonValues.getInt(j) + 600000)).setVisibility(View.VISIBLE);
                    } else if ((ViewGroup) findViewById(jsonValues.getInt(j) + 55000) != null) {
                        ((ViewGroup) findViewById(jsonValues.getInt(j) + 55000)).setVisibility(View.VISIBLE);
                    }
                    if (findViewById(jsonValues.getInt(j)) instanceof TextInputEditText || findViewById(jsonValues.getInt(j)) instanceof EditText) {
                        ((EditText) findViewById(jsonValues.getInt(j))).setText("");
                    } else if (findViewById(jsonValues.getInt(j)) instanceof MaterialSpinner) {
                        MaterialSpinner child_materialEditText = (MaterialSpinner) findViewById(jsonValues.getInt(j));
                        if (child_materialEditText.getAdapter().getCount() == 2) {
                            child_materialEditText.setSelection(1);
                        }
                        if (jsonMap.has("" + jsonValues.getInt(j))) {
                            showAllChilds(child_materialEditText);
                        }
                    }
                }
            } else if (jsonObject.getString("type").equalsIgnoreCase("dependent")) {
                // The dependent case only refills the child dropdowns; it does not recurse
                // further.
                JSONArray jsonValues = jsonObject.getJSONArray("child_ids");
                for (int j = 0; j < jsonValues.length(); j++) {
                    if ((ViewGroup) findViewById(jsonValues.getInt(j) + 600000) != null) {
                        ((ViewGroup) findViewById(jsonValues.getInt(j) + 600000)).setVisibility(View.VISIBLE);
                        if (findViewById(jsonValues.getInt(j)) instanceof MaterialSpinner) {
                            MaterialSpinner child_materialEditText = (MaterialSpinner) findViewById(jsonValues.getInt(j));
                            ArrayList<String> arrayList = new ArrayList<>();
                            arrayList.addAll(Arrays.asList(jsonObject.getString("child_values").split(",")));
                            String[] s = arrayList.toArray(new String[arrayList.size()]);
                            ArrayAdapter arrayAdapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, s);
                            arrayAdapter.setDropDownViewResource(R.layout.spiner_view);
                            child_materialEditText.setAdapter(arrayAdapter);
                            if (s.length == 2) {
                                child_materialEditText.setSelection(1);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides every child of a parent and resets it, recursing so that grandchildren disappear too:
     * hiding A's child B also hides what B controls.
     */
    @SuppressLint("ResourceType")
    public void hideChilViews(int id) {
        try {
            // A parent without a map entry has nothing to hide.
            if (jsonMap != null && jsonMap.has("" + id)) {
                JSONArray jsonArray = jsonMap.getJSONObject("" + id).getJSONArray("child_ids");
                for (int j = 0; j < jsonArray.length(); j++) {
                    int old_id = jsonArray.getInt(j);
                    if ((ViewGroup) findViewById(jsonArray.getInt(j) + 600000) != null) {
                        ((ViewGroup) findViewById(jsonArray.getInt(j) + 600000)).setVisibility(View.GONE);
                        // A hidden dropdown goes back to its placeholder, so validation and later
                        // reveals see it as empty.
                        if (findViewById(old_id) instanceof MaterialSpinner) {
                            if ((MaterialSpinner) findViewById(200000 + old_id) != null) {
                                ((MaterialSpinner) findViewById(200000 + old_id)).setError("");
                            }
                            MaterialSpinner child_materialEditText = (MaterialSpinner) findViewById(old_id);
                            child_materialEditText.getSelectedItem().toString();
                            child_materialEditText.setSelection(0);
                        } else if (findViewById(old_id) instanceof TextInputEditText || findViewById(old_id) instanceof EditText) {
                            // A hidden text field loses both its error and its text.
                            if ((TextInputLayout) findViewById(200000 + old_id) != null) {
                                ((TextInputLayout) findViewById(200000 + old_id)).setError("");
                            }
                            ((EditText) findViewById(old_id)).setText("");
                        } else if (findViewById(old_id) instanceof CheckBox) {
                            if ((TextInputLayout) findViewById(200000 + old_id) != null) {
                                ((TextInputLayout) findViewById(200000 + old_id)).setError("");
                            }
                            // A hidden checkbox is unticked, which also fires its own listener.
                            CheckBox cb_id = (CheckBox) findViewById(old_id);
                            cb_id.setChecked(false);
                        } else {
                            // Any other view kind empties subchild and puts the spinner at 190000
                            // back on its placeholder, the same reset used for a hidden tyre
                            // section below.
                            try {
                                subchild.removeAllViews();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (findViewById(190000) instanceof MaterialSpinner) {
                                MaterialSpinner materialSpinner = (MaterialSpinner) findViewById(190000);
                                materialSpinner.setSelection(0);
                            }

                        }
                        // Recursion only follows children that have a field container; tyre
                        // sections end the chain.
                        hideChilViews(jsonArray.getInt(j));
                    } else {
                        // Tyre sections are registered at id plus 55000 instead of 600000.
                        if ((ViewGroup) findViewById(jsonArray.getInt(j) + 55000) != null) {
                            ((ViewGroup) findViewById(jsonArray.getInt(j) + 55000)).setVisibility(View.GONE);
                            try {
                                subchild.removeAllViews();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (findViewById(190000) instanceof MaterialSpinner) {
                                MaterialSpinner materialSpinner = (MaterialSpinner) findViewById(190000);
                                materialSpinner.setSelection(0);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the newer tyre section: a radio choice between tyres, single axle and multi axle,
     * plus a count spinner that fills addLayout.
     */
    @SuppressLint("ResourceType")
    void addTyres(final LinearLayout mainLayou, final Features features) {
        // subchildTyres is one shared view; addView on it a second time throws, so a screen holds
        // at most one tyre section.
        subchildTyres.setId(features.getId() + 55000);
        mainLayou.addView(subchildTyres);
        child = getLayoutInflater().inflate(R.layout.tyres_layout_material, null);
        mRgAllButtons = child.findViewById(R.id.radioGroup);
        addLayout = child.findViewById(R.id.mainlayout);
        linear_noof = child.findViewById(R.id.linear_noof);
        noofitems = child.findViewById(R.id.noofitems);
        // The wrapper and, a few steps below, the count spinner are registered so callTextView can
        // report the tyre section.
        allError.add(subchildTyres);
        // Each mode change clears the rows and the count error first, so rows from the previous
        // mode never remain.
        mRgAllButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                addLayout.removeAllViews();
                noofitems.setError("");
                // Tyre mode offers 2, 3 or 4 and starts on the placeholder, so no rows exist until
                // a count is picked.
                if ((radioGroup.getCheckedRadioButtonId() == R.id.radio_tyre)) {
                    linear_noof.setVisibility(View.VISIBLE);
                    noofitems.setHint(getString(R.string.no_of_tyres));
                    String[] valuearray = (getString(R.string.no_of_tyres) + ",2,3,4").split(",");
                    adapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, valuearray);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    noofitems.setAdapter(adapter);
                    noofitems.setSelection(0);
                    tyre_from = 0;
                } else if ((radioGroup.getCheckedRadioButtonId() == R.id.radio_singleaxle)) {
                    // Single axle has only the count 2: the count row is hidden and the axle rows
                    // (front, rear, spare) are built at once.
                    linear_noof.setVisibility(View.GONE);
                    noofitems.setHint(getString(R.string.no_of_single_axle));
                    String[] valuearray = (getString(R.string.no_of_single_axle) + ",2").split(",");
                    adapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, valuearray);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    noofitems.setAdapter(adapter);
                    noofitems.setSelection(1);
                    tyre_from = 1;
                    generateMultiAxleData(noofitems.getSelectedItem().toString(), addLayout, features);
                } else {
                    // Multi axle offers 3 to 13 axles and waits for a choice.
                    linear_noof.setVisibility(View.VISIBLE);
                    noofitems.setHint(getString(R.string.no_of_multi_axle));
                    String[] valuearray = (getString(R.string.no_of_multi_axle) + ",3,4,5,6,7,8,9,10,11,12,13").split(",");
                    adapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, valuearray);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    noofitems.setAdapter(adapter);
                    noofitems.setSelection(0);
                    tyre_from = 2;
                }
            }
        });
        // Starting adapter before any mode is chosen.
        String[] valuearray = (getString(R.string.select_no_of_tyres) + ",2,3,4").split(",");
        adapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, valuearray);
        adapter.setDropDownViewResource(R.layout.spiner_view);
        noofitems.setHint(getString(R.string.no_of_tyres));
        noofitems.setAdapter(adapter);
        allError.add(noofitems);
        // Index 0 is the placeholder and clears the rows; any other count rebuilds them for the
        // current mode.
        noofitems.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, View view, int i, long l) {
                if (i == 0) {
                    noofitems.setError("");
                    addLayout.removeAllViews();
                } else {
                    noofitems.setError("");
                    // Tyre mode builds one row per tyre; both axle modes build axle rows through
                    // generateMultiAxleData.
                    if (tyre_from == 0) {
                        generateTyresData(noofitems.getSelectedItem().toString(), addLayout, features);
                    } else if (tyre_from == 1) {
                        generateMultiAxleData(noofitems.getSelectedItem().toString(), addLayout, features);
                    } else {
                        generateMultiAxleData(noofitems.getSelectedItem().toString(), addLayout, features);
                    }
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner materialSpinner) {

            }
        });
        if (child != null) {
            subchildTyres.addView(child);
        }
        // The section starts hidden when the feature has a parent.
        if (features.getParent_id() != 0) {
            subchildTyres.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the older tyre section: a count spinner filled from the tyre counts in the local
     * database; picking a count loads that count's tyres into subchild.
     */
    void getNoOfTyres(final LinearLayout mainLayou, final Features features) {
        subchildTyres.setId(features.getId() + 55000);
        mainLayou.addView(subchildTyres);
        allError.add(subchildTyres);
        // The database answers through a callback, so the count spinner is added after this method
        // returns.
        LocalDB.getInstance(NewCaseStep4Activity.this).getNoOfTyres(new GetTyres() {
            @Override
            @SuppressLint("ResourceType")
            public void onSuccess(List<TyreData> data) {
                // The counts are joined into one comma-separated string, for example "2,4,6".
                String crbmData = getCRBMData(data);
                child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                MaterialSpinner spinnerField = child.findViewById(R.id.spinner);
                spinnerField.setHint(getString(R.string.no_of_tyres));
                // The count spinner takes the fixed id 190000, which validation and hideChilViews
                // use to find it.
                spinnerField.setId(190000);
                String[] yearArray = (getString(R.string.no_of_tyres) + "," + crbmData).split(",");
                ArrayAdapter tyresAdapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, yearArray);
                tyresAdapter.setDropDownViewResource(R.layout.spiner_view);
                spinnerField.setAdapter(tyresAdapter);
                // This listener is built with the feature's type and no Features, so it loads tyre
                // rows on selection instead of showing children.
                spinnerField.setOnItemSelectedListener(new CustomOnItemClickListener(spinnerField, features.getValidation_rules(), features.getField_type(), mainLayou));
                // The first real count is preselected.
                spinnerField.setSelection(1);
                if (child != null) {
                    subchildTyres.addView(child);
                }
                if (features.getParent_id() != 0) {
                    subchildTyres.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String msg) {
                // A database failure leaves the section empty; nothing is shown to the user.
                String res = "res" + msg;
            }
        });
    }

    /**
     * Converts database rows to GeneralPojo: the tyre name goes into id and the comma-separated
     * conditions into name.
     */
    ArrayList<GeneralPojo> getCRBMDataTyres(List<TyreData> data) {
        ArrayList<GeneralPojo> gList = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo mTyreData = new GeneralPojo();
            mTyreData.setId(data.get(i).getTyre_name());
            mTyreData.setName(data.get(i).getTyre_values());
            gList.add(mTyreData);
        }
        return gList;
    }



    /**
     * Loads the tyres for one count and adds a condition spinner per tyre into subchild; the
     * caller empties subchild first.
     */
    void getNoOfTyres(final Features features, String no_of_tyres, final String childVal) {
        LocalDB.getInstance(NewCaseStep4Activity.this).getNoOfTyresBy(no_of_tyres, new GetTyres() {
            @SuppressLint("ResourceType")
            @Override
            public void onSuccess(List<TyreData> tyresData) {
                // tyresList is replaced on each load, so validation always reads the tyres of the
                // last chosen count.
                tyresList = getCRBMDataTyres(tyresData);

                for (int i = 0; i < tyresList.size(); i++) {
                    // "tyres" uses the plain spinner layout; any other type uses the layout with a
                    // make field.
                    if(childVal.equals("tyres"))
                        child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                    else
                        child = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material, null);


                    final MaterialSpinner spinner = child.findViewById(R.id.spinner);
                    spinner.setHint(tyresList.get(i).getId());
                    // Each tyre row gets its own id derived from its index
                    spinner.setId(190000 + i + 1);

                    if (childVal.equals("tyres_with_make"))
                        ((EditText) child.findViewById(R.id.makeET)).setId(130000 + i + 1);

                    String message;
                    // The placeholder is the translated "select" text plus the tyre name, followed
                    // by the conditions: "Front" with "Good,Average,Bad" gives four items.
                    message = getString(R.string.select_lower_case) + tyresList.get(i).getId() + "," + tyresList.get(i).getName();

                    String[] simpleArray = message.split(",");

                    ArrayAdapter adapter = new ArrayAdapter<>(NewCaseStep4Activity.this, R.layout.text_spiner, simpleArray);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    spinner.setAdapter(adapter);
                    // features is null when the count spinner called this, and the listener then
                    // skips the child-view logic.
                    spinner.setOnItemSelectedListener(new CustomOnItemClickListener(spinner, features));
                    // Each tyre starts on its first condition when it has one.
                    if (simpleArray.length > 1) {
                        spinner.setSelection(1);
                    }

                    if (child != null) {
                        subchild.addView(child);
                    }
                }

                // All rows are added to subchild first, then subchild is attached on the first
                // load only. A later load finds it still attached, and addView throws on a view
                // that is already attached.
                if (subchild != null && subchild.getParent() == null) {
                    subchildTyres.addView(subchild);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Joins the counts with commas: counts 2, 4, 6 give ",2,4,6" and then "2,4,6". An empty list
     * gives the empty string.
     */
    String getCRBMData(List<TyreData> data) {
        String crbmData = "";

        for (int i = 0; i < data.size(); i++) {
            crbmData += "," + data.get(i).getNo_tyres();
        }

        // Drops the leading comma added by the loop.
        if (!crbmData.equals("")) {
            crbmData = crbmData.substring(1, crbmData.length());
        }

        return crbmData;
    }

    /**
     * Deletes the case row for this employee and the device images stored under rowid, then
     * returns to the home screen.
     */
    public void deleteOfflineCase(String case_id) {

        // The deletes run on the io scheduler; completion is delivered on the main thread, where
        // the screen can be finished and the next one started.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao().deleteCaseImagesOfflineByRowId(rowid + "");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // The home screen is started as a new task with the old task cleared.
                finish();
                Intent intent = new Intent(NewCaseStep4Activity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                // On failure a message string is built but not shown, and the screen stays open.
                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
            }
        });

    }

    /**
     * When the stored isIsMnova flag is set, back shows the base class's confirmation for this
     * case id; otherwise the screen closes with a slide animation.
     */
    @Override
    public void onBackPressed() {

        if (Pref.getIn().isIsMnova()) {
            alertMessageDialogBackClick(case_id);
        } else {
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();
        }
    }

    /**
     * Re-checks a text field as the user types and updates its error, using the same validators
     * and message wording as globalValidation. Date and time fields also get this watcher, but no
     * branch matches their types, so they are checked only on submit.
     */
    public class CustomTextWatcher implements TextWatcher {

        private TextInputLayout error;
        private EditText editText;
        private Features features;
        private String type;
        private String erromsg = "";
        private Validation_rules rules;

        /**
         * The rules are taken from the Features parsed at build time, not from the copy
         * globalValidation parses on submit.
         */
        public CustomTextWatcher(String type, EditText editText, TextInputLayout error, Features features, String erromsg) {
            this.editText = editText;
            this.error = error;
            this.features = features;
            this.type = type;
            this.erromsg = erromsg;
            this.rules = features.getValidation_rules();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            // Translated name; when it is null or the language is English the template name is
            // used in messages.
            String featureValue = Utility.getLanguageText(NewCaseStep4Activity.this, features.getName(), "Features");

            if (type.equalsIgnoreCase("alphanumeric")) {

                // An optional field that has just been emptied loses its error at once; a
                // mandatory empty field goes through the checks below and gets the "Please enter"
                // message.
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;
                } else {

                    // A template regex takes precedence over the type's own check, as in
                    // globalValidation.
                    if (rules.getRegex() != null && !rules.getRegex().equalsIgnoreCase("")) {
                        // A true result is handled as a failure and sets the message; a false
                        // result clears the error.
                        if (Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) + " "+ getString(R.string.length_should_be) + " "
                                                    + rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) +" " + getString(R.string.length_should_be) + " "
                                                    + rules.getMin_length() + " " + getString(R.string.to) + " " + rules.getMax_length() +" " +getString(R.string.characters));
                                        }
                                    } else {
                                        error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) + " "+getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " characters");
                                        } else {
                                            error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        error.setError(rules.getErr_msg() + " and length should be  5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            error.setError("");
                            validation = false;
                        }


                    } else {
                        if (Utility.validAlphaNumeric(editText, rules.getMin_length(), rules.getMax_length())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(getString(R.string.length_should_be) + " " + rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            error.setError(getString(R.string.length_should_be) + " " + rules.getMin_length() + " " +
                                                    getString(R.string.to) + " " + rules.getMax_length() + " " + getString(R.string.characters));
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
                        } else {
                            error.setError("");
                            validation = false;
                        }
                    }
                }

            } else if (type.equalsIgnoreCase("alphabets")) {
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;
                } else {

                    if (rules.getRegex() != null && !rules.getRegex().equalsIgnoreCase("")) {
                        if (Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) + " "+ getString(R.string.length_should_be) + " "
                                                    + rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) +" " + getString(R.string.length_should_be) + " "
                                                    + rules.getMin_length() + " " + getString(R.string.to) + " " + rules.getMax_length() +" " +getString(R.string.characters));
                                        }
                                    } else {
                                        error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) + " "+getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " characters");
                                        } else {
                                            error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        error.setError(rules.getErr_msg() + " and length should be  5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            error.setError("");
                            validation = false;
                        }
                    } else {
                        if (Utility.validAlphabet(editText, rules.getMin_length(), rules.getMax_length())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(getString(R.string.length_should_be) + " " + rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            error.setError(getString(R.string.length_should_be) + " " + rules.getMin_length() + " " +
                                                    getString(R.string.to) + " " + rules.getMax_length() + " " + getString(R.string.characters));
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
                        } else {
                            error.setError("");
                            validation = false;
                        }
                    }
                }

            } else if (type.equalsIgnoreCase("numeric")) {
                // Numeric fields are checked against min_value and max_value, with messages that
                // name no field.
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;
                } else {
                    if (rules.getRegex() != null && !rules.getRegex().equalsIgnoreCase("")) {
                        if (Utility.validNumericValRegex(editText, rules.getMin_value(), rules.getMax_value(), rules.getRegex())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMin_value() == rules.getMax_value()) {
                                        error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) + " "+ getString(R.string.value_should_be) + " "
                                                + rules.getMin_value());
                                    } else {
                                        error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + " " + getString(R.string.and) +" " + getString(R.string.value_should_be_in_between) + " "
                                                + rules.getMin_value() + " " + getString(R.string.and) + " " + rules.getMax_value());
                                    }
                                } else {
                                    if (rules.getMin_value() == rules.getMax_value()) {
                                        error.setError(rules.getErr_msg() + " and value should be " + rules.getMin_value());
                                    } else {
                                        error.setError(rules.getErr_msg() + " and value should be in between " + rules.getMin_value() + " and " + rules.getMax_value());
                                    }
                                }
                            }

                        } else {
                            error.setError("");
                            validation = false;
                        }
                    } else {
                        if (Utility.validNumericVal(editText, rules.getMin_value(), rules.getMax_value())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMin_value() == rules.getMax_value()) {
                                        error.setError(getString(R.string.value_should_be) + " " + rules.getMin_value());
                                    } else {
                                        error.setError(getString(R.string.value_should_be_in_between) + " "
                                                + rules.getMin_value() + " " + getString(R.string.and) + " " + rules.getMax_value());
                                    }
                                } else {
                                    if (rules.getMin_value() == rules.getMax_value()) {
                                        error.setError("Value should be " + rules.getMin_value());
                                    } else {
                                        error.setError("Value should be in between " + rules.getMin_value() + " and " + rules.getMax_value());
                                    }
                                }

                            }
                        } else {
                            error.setError("");
                            validation = false;
                        }
                    }
                }

            } else if (type.equalsIgnoreCase("freetext")) {
                // Free text follows the same pattern, with Utility.validateAddress when there is
                // no regex.
                if (rules.getMandatory() == 0 && s.toString().length() == 0) {
                    error.setError("");
                    validation = false;
                } else {

                    if (rules.getRegex() != null && !rules.getRegex().equalsIgnoreCase("")) {
                        if (Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + getString(R.string.and) + " "+ getString(R.string.length_should_be) + " "
                                                    + rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + getString(R.string.and) +" " + getString(R.string.length_should_be) + " "
                                                    + rules.getMin_length() + " " + getString(R.string.to) + " " + rules.getMax_length() +" " +getString(R.string.characters));
                                        }
                                    } else {
                                        error.setError(getString(R.string.allowed_characters) + " " + rules.getErr_msg().replace("Allowed characters","") + getString(R.string.and) + " "+getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " characters");
                                        } else {
                                            error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                        }
                                    } else {
                                        error.setError(rules.getErr_msg() + " and length should be 5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            error.setError("");
                            validation = false;
                        }
                    } else {
                        if (Utility.validateAddress(editText, rules.getMin_length(), rules.getMax_length())) {
                            validation = true;
                            if (editText.getText().toString().trim().length() == 0) {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    error.setError(getString(R.string.please_enter) + " " + featureValue);
                                } else {
                                    error.setError("Please enter " + features.getName());
                                }
                            } else {
                                if (featureValue != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (rules.getMax_length() > 0) {
                                        if (rules.getMin_length() == rules.getMax_length()) {
                                            error.setError(getString(R.string.length_should_be) + " " + rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            error.setError(getString(R.string.length_should_be) + " " + rules.getMin_length() + " " +
                                                    getString(R.string.to) + " " + rules.getMax_length() + " " + getString(R.string.characters));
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
                        } else {
                            error.setError("");
                            validation = false;
                        }
                    }
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Updates a checkbox's error and shows or hides its child fields under the keys "checked" and
     * "unchecked".
     */
    class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        CheckBox checkBox;
        TextInputLayout error;
        Features features;
        int from;
        public CustomOnCheckedChangeListener(CheckBox checkbox, TextInputLayout error, Features features) {
            super();
            this.checkBox = checkbox;
            this.error = error;
            this.features = features;
        }

        public CustomOnCheckedChangeListener(CheckBox checkbox, TextInputLayout error, Features features, int from) {
            super();
            this.from = from;
            this.checkBox = checkbox;
            this.error = error;
            this.features = features;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // Only a mandatory checkbox shows an error, and only while unticked; the message uses
            // the untranslated name.
            if(features.getValidation_rules().getMandatory() == 1){
                if(b){
                    error.setError("");
                }else {
                    error.setError(getString(R.string.please_select)+" "+features.getName());
                }
            }else{
                error.setError("");
            }
            // Children are looked up only when the feature lists child ids.
            if (features != null){
                if (features.getChild_ids() != null){
                    if(features.getChild_ids().size() != 0){
                        showChildViews(features, b ? "checked" : "unchecked");
                    }
                }
            }
        }
    }
    /**
     * Opens a multiple-choice dialog for a multiselect field and writes the chosen items back as
     * comma-separated text.
     */
    class CustomOnItemClickedListner implements View.OnClickListener {
        EditText textView;
        TextInputLayout error;
        Features features;
        public CustomOnItemClickedListner(EditText view, TextInputLayout error, Features features) {
           super();
            this.textView = view;
            this.error = error;
            this.features = features;
        }
        @Override
        public void onClick(View view) {

            // The options come from the template's comma-separated field_value; the current text
            // and a title built from the upper-cased name are passed as well.
            String[] isselected = features.getField_value().split(",");
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            final MultichoiceAlertDialog multichoiceAlertDialog;
            multichoiceAlertDialog = new MultichoiceAlertDialog(NewCaseStep4Activity.this, isselected, textView.getText().toString(), getString(R.string.select) + features.getName().toUpperCase());
            // The dialog takes six sevenths of the screen width.
            multichoiceAlertDialog.getWindow().setLayout(6 * width / 7, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (!isFinishing())
                multichoiceAlertDialog.show();
            multichoiceAlertDialog.setDialogResult(new MultichoiceAlertDialog.OnMyDialogResult() {
                @Override
                public void finish(ArrayList<CharSequence> tmp_list) {
                    // Items are joined with a leading comma that is then dropped: choosing "A" and
                    // "C" gives ",A,C" and then "A,C".
                    String product = "";
                    for (int i = 0; i < tmp_list.size(); i++) {
                        product = product + "," + tmp_list.get(i);
                    }
                    if (!product.equalsIgnoreCase("")) {
                        textView.setText(product.substring(1, product.length()));
                        error.setError("");
                    } else {
                        // An empty choice clears the text and restores the hint but leaves any
                        // error text in place.
                        textView.setText("");
                        if (Pref.getIn().getLang().equalsIgnoreCase("en"))
                            textView.setHint(features.getName());
                        else {
                            String temp = Utility.getLanguageText(NewCaseStep4Activity.this,features.getName(),"Features");
                            textView.setHint(temp);
                        }
                    }
                }

            });
        }
    }
    /**
     * Selection listener for dropdowns and for the older tyre count spinner. A non-empty type
     * marks the count spinner, whose selections load tyre rows; otherwise a selection shows or
     * hides child fields.
     */
    public class CustomOnItemClickListener implements MaterialSpinner.OnItemSelectedListener {
        MaterialSpinner spinner;
        Features features;
        int from;
        Validation_rules rules;
        /**
         * Empty by default, so the two constructors without a type take the child-field path.
         */
        String type = "";
        LinearLayout mainLayout;

        public CustomOnItemClickListener(MaterialSpinner spinner,
                                         Features features) {
            this.spinner = spinner;
            this.features = features;
        }

        public CustomOnItemClickListener(MaterialSpinner spinner,
                                         Features features, int from) {
            super();
            this.from = from;
            this.spinner = spinner;
            this.features = features;

        }

        /**
         * Used only by the count spinner; features stays null in this case.
         */
        public CustomOnItemClickListener(MaterialSpinner spinner, Validation_rules rules, String type, LinearLayout mainLayout) {
            this.spinner = spinner;
            this.rules = rules;
            this.type = type;
            this.mainLayout = mainLayout;
        }

        @Override
        public void onItemSelected(MaterialSpinner adapterView, View view,
                                   int i, long l) {
            // Index 0 is the placeholder; any other index is a real selection.
            if (i > 0) {
                spinner.setError("");

                // Picking a count replaces the tyre rows: subchild is emptied, then rows for the
                // new count are loaded.
                if (type.equals("tyres") || type.equals("tyres_with_make")) {
                    try {
                        subchild.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    getNoOfTyres(features, spinner.getSelectedItem().toString(), type);

                } else {
                    // Children are revealed for the selected text only when the feature lists
                    // child ids.
                    if (features != null) {
                        if (features.getChild_ids() != null) {
                            if (features.getChild_ids().size() != 0) {
                                    showChildViews(features, spinner.getSelectedItem().toString());
                            }
                        }
                    }
                }
            } else {
                // Back on the placeholder: the error is cleared and the tyre rows or the child
                // fields are removed.
                spinner.setEmpty("");
                if (type.equals("tyres") || type.equals("tyres_with_make")) {

                    try {
                        subchild.removeAllViews();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (features != null) {
                        if (features.getChild_ids() != null) {
                            if (features.getChild_ids().size() > 0) {
                                hideChilViews(features.getId());
                            }
                        }
                    }
                }
            }

        }

        @Override
        public void onNothingSelected(@NotNull MaterialSpinner adapterView) {

        }
    }
    /**
     * Selection listener for the axle spinners and the tyre condition spinners of the newer tyre
     * section. Built with an axle's list, position and names, it rebuilds that axle's tyre rows
     * when an axle kind is picked; built with only a spinner, it just clears the error.
     */
    public class TyreCustomOnItemClickListener implements MaterialSpinner.OnItemSelectedListener {
        MaterialSpinner spinner;
        LinearLayout mainLayout;
        ArrayList<Tyres> tyresArrayList;
        int pos;
        Features features;
        String[] data;

        /**
         * data holds the axle names with "Select Axle" first; it is shown as the error when the
         * spinner returns to the placeholder.
         */
        public TyreCustomOnItemClickListener(MaterialSpinner spinner, LinearLayout mainlayout, ArrayList<Tyres> tyresArrayList, int pos, Features features, String[] strings) {
            this.spinner = spinner;
            this.mainLayout = mainlayout;
            this.tyresArrayList = tyresArrayList;
            this.features = features;
            this.pos = pos;
            this.data = strings;
        }

        /**
         * Condition spinners use this form; mainLayout stays null, so only the error handling
         * applies.
         */
        public TyreCustomOnItemClickListener(MaterialSpinner spinner) {
            this.spinner = spinner;
        }

        @Override
        public void onItemSelected(MaterialSpinner adapterView, View view,
                                   final int i, long l) {
            // Rows are rebuilt only for a real selection in an axle mode, with a row layout and a
            // tyre list present.
            if (i > 0) {
                spinner.setError("");
                if (mRgAllButtons.getCheckedRadioButtonId() != R.id.radio_tyre) {
                    if (mainLayout != null) {
                        if (tyresArrayList != null) {

                            // Any name containing "Lift" gives a two-tyre lift axle, written back
                            // into multiAxleArrayList at this position so validation reads the
                            // same list.
                            if (spinner.getSelectedItem().toString().contains("Lift")) {
                                tyresArrayList = new ArrayList<>();
                                mainLayout.removeAllViews();
                                maintyre = new Tyres();
                                maintyre.setId("Lift Axle Left");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);
                                maintyre = new Tyres();
                                maintyre.setId("Lift Axle Right");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);

                                HashMap<String, Object> item = multiAxleArrayList.get(pos);
                                item.put("axle", tyresArrayList);
                                multiAxleArrayList.set(pos, item);
                            } else if (spinner.getSelectedItem().toString().contains("Rear")) {
                                // Rear variants: "Rear Axle" gives four rear tyres, "Rear Load
                                // Axle (2 Tyre)" two load tyres, and the remaining variant four
                                // load tyres.
                                if (spinner.getSelectedItem().toString().equalsIgnoreCase("Rear Axle")) {
                                    tyresArrayList = new ArrayList<>();
                                    mainLayout.removeAllViews();
                                    maintyre = new Tyres();
                                    maintyre.setId("Rear Axle Left Out");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Rear Axle Left In");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Rear Axle Right Out");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Rear Axle Right In");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Rear Lift Axle")) {
                                    tyresArrayList = new ArrayList<>();
                                    mainLayout.removeAllViews();
                                    maintyre = new Tyres();
                                    maintyre.setId("Lift Axle Left");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Lift Axle Right");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Rear Load Axle (2 Tyre)")) {
                                    tyresArrayList = new ArrayList<>();
                                    mainLayout.removeAllViews();
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Left");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Right");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);

                                } else {
                                    tyresArrayList = new ArrayList<>();
                                    mainLayout.removeAllViews();
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Left Out");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Left In");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Right Out");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Right In");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);

                                }
                                // The new list replaces this axle's entry, so validation reads the
                                // same tyres the rows show.
                                HashMap<String, Object> item = multiAxleArrayList.get(pos);
                                item.put("axle", tyresArrayList);
                                multiAxleArrayList.set(pos, item);
                            } else if (spinner.getSelectedItem().toString().contains("Load")) {
                                // Load variants of a middle axle: "(2 Tyre)" gives two tyres,
                                // otherwise four.
                                if (spinner.getSelectedItem().toString().equalsIgnoreCase("Load Axle (2 Tyre)")) {
                                    tyresArrayList = new ArrayList<>();
                                    mainLayout.removeAllViews();
                                    maintyre = new Tyres();
                                    maintyre.setId(!spinner.getSelectedItem().toString().contains("Lift") ? "Load Axle Left" : "Lift Axle Left");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId(!spinner.getSelectedItem().toString().contains("Lift") ? "Load Axle Right" : "Lift Axle Right");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                } else {

                                    tyresArrayList = new ArrayList<>();
                                    mainLayout.removeAllViews();
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Left Out");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Left In");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Right Out");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                    maintyre = new Tyres();
                                    maintyre.setId("Load Axle Right In");
                                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                    tyresArrayList.add(maintyre);
                                }
                                HashMap<String, Object> item = multiAxleArrayList.get(pos);
                                item.put("axle", tyresArrayList);
                                multiAxleArrayList.set(pos, item);
                            } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Front Axle") || spinner.getSelectedItem().toString().contains("Rear") || spinner.getSelectedItem().toString().equalsIgnoreCase("Spare")) {
                                //no sub axle needed
                            } else {
                                // A numbered axle gets four tyres named after its position:
                                // position 1 gives "Axle 2 Left Out" and so on. "Front Axle" and
                                // "Spare" keep the list passed in and add rows to the empty sub
                                // layout generateMultiAxleData created.
                                tyresArrayList = new ArrayList<>();
                                mainLayout.removeAllViews();
                                maintyre = new Tyres();
                                maintyre.setId("Axle " + (pos + 1) + " Left Out");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);
                                maintyre = new Tyres();
                                maintyre.setId("Axle " + (pos + 1) + " Left In");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);
                                maintyre = new Tyres();
                                maintyre.setId("Axle " + (pos + 1) + " Right Out");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);
                                maintyre = new Tyres();
                                maintyre.setId("Axle " + (pos + 1) + " Right In");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);
                                HashMap<String, Object> item = multiAxleArrayList.get(pos);
                                item.put("axle", tyresArrayList);
                                multiAxleArrayList.set(pos, item);
                            }
                            // The hint shows how many tyres the chosen axle kind has.
                            if (tyresArrayList.size() > 1)
                                spinner.setHint(tyresArrayList.size() + " Tyres");
                            else
                                spinner.setHint(tyresArrayList.size() + " Tyre");
                            // One condition row per tyre of the current list.
                            for (int j = 0; j < tyresArrayList.size(); j++) {
                                View v;
                                // The make layout is used only for "tyres_with_make_new"; the
                                // multi-axle variant applies whenever a row layout is present.
                                if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                                    if (mainLayout == null)
                                        v = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material, null);
                                    else
                                        v = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material_multiaxle, null);

                                } else
                                    v = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                                // This local spinner is the new tyre row and hides the field,
                                // which is still the axle spinner.
                                MaterialSpinner spinner = v.findViewById(R.id.spinner);
                                spinner.setHint(tyresArrayList.get(j).getId());
                                // Row ids follow 2900000 plus the tyre position from 1 plus the
                                // axle position times 1000, so axle 3 (pos 2) starts at 2902001;
                                // with at most four tyres per axle, axles never share ids.
                                spinner.setId(2900000 + j + 1 + (pos * 1000));
                                if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                                    EditText et = v.findViewById(R.id.makeET);
                                    et.setId(2300000 + j + 1 + (pos * 1000));
                                }
                                String[] datatyre;
                                // Placeholder "Tyre condition" first, then the conditions; index
                                // 1, "100", is preselected.
                                datatyre = ("Tyre condition," + tyresArrayList.get(j).getValue()).split(",");
                                ArrayAdapter adapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, datatyre);
                                adapter.setDropDownViewResource(R.layout.spiner_view);
                                spinner.setAdapter(adapter);
                                if (datatyre.length > 1)
                                    spinner.setSelection(1);
                                // Rows get the one-argument listener, so changing a condition only
                                // clears its error.
                                spinner.setOnItemSelectedListener(new TyreCustomOnItemClickListener(spinner));
                                mainLayout.addView(v);
                            }
                        }
                    }
                }
            } else {
                // Back on the placeholder: in an axle mode the tyre rows are removed and the
                // spinner shows its first entry, "Select Axle", as the error.
                spinner.setError("");
                if (mRgAllButtons.getCheckedRadioButtonId() != R.id.radio_tyre) {
                    if (mainLayout != null) {
                        mainLayout.removeAllViews();
                    }
                    if (data != null) {
                        spinner.setError(data[0]);
                    }
                }
            }
        }
        @Override
        public void onNothingSelected(MaterialSpinner adapterView) {
        }
    }




}
