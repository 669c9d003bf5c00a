/*
 * Turns the template JSON from the intent into views at runtime, one per feature, giving each
 * container, input layout and input an id derived from the feature id so later steps can find them
 * again by id alone. Selection listeners reveal, hide or refill dependent views, and the tyre
 * widget builds its own spinners in fixed id ranges. On submit each feature is validated and
 * written back into the template, callTextView then decides from the visible error text whether to
 * continue, and a saved case has its local images removed before step three opens.
 */
package com.meltevel.adroitauto.activities;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.adapters.SpinnerCustomAdapter;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.Tyres;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.RequiresApi;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.db.GetBranches;
import com.meltevel.adroitauto.db.GetTyres;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BranchUsers;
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
import com.meltevel.adroitauto.utils.MultichoiceAlertDialog;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.io.File;
import java.util.Arrays;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

/**
 * Builds the second case screen from the "screen_2" part of template_data, plus an optional report
 * template under "extra_data". On submit it collects the entered values and either sends them or
 * stores them locally.
 *
 * Activity for the second step of creating a case: tyre and axle selection,
 * error focusing, and the case request and delete flows.
 *
 * Lets the user pick a branch and then a user from it in a bottom sheet. It also shows or hides
 * form fields driven by JSON rules.
 *
 * Shows and hides dynamically built form fields. The rules come from jsonMap and extraJsonMap,
 * keyed by a controlling view's id as a string and listing the child view ids it affects.
 *
 * Activity step that checks each dynamic form field described by a Features entry. It shows the
 * error on the field's widget and stores the entered value in fieldValuesHashMap and back into
 * featuresJsonArray.
 *
 * Activity state used while validating the dynamic extra fields of a case. It keeps the failure
 * flags, the entered values and the features array that is written back.
 */
public class NewCaseStep2Activity extends BaseActivity {
    /**
     * Filled on an io thread inside deleteCaseImages and read back on the main thread in its
     * onComplete. Because it is static it outlives this activity instance and keeps whatever list
     * was loaded last.
     */
    static List<CaseImages> caseImagesArrayList;
    /**
     * The feature currently being built or validated. onCreate and the submit handler both
     * reassign it for every entry, so listeners receive the current instance as a constructor
     * argument and keep their own reference instead of reading this field later.
     */
    Features features;
    /**
     * Parsed form of template_data. The submit handler parses template_data again on each tap, so
     * the object that validation edits and re-serializes always starts from the latest saved text.
     */
    JSONObject jsonObject;
    /**
     * The "values" array under screen_2: one entry per section, each holding a name and a
     * "features" array that the build loop and the submit loop walk in order.
     */
    JSONArray jsonArray;
    /**
     * mainLayout receives every dynamic field in template order. linear_noof is the row around the
     * count spinner inside the tyre widget; it is hidden for the single-axle choice, where the
     * count is fixed at 2.
     */
    LinearLayout mainLayout, linear_noof;
    /**
     * Row container inside the tyre widget that holds the per-tyre or per-axle spinners; every
     * radio change and every return of the count spinner to its placeholder empties it. addTyres
     * has a parameter with the same name, so its listeners reach this field through
     * NewCaseStep2Activity.this.
     */
    LinearLayout addLayout;
    /**
     * Adapter last built for the count spinner noofitems; it is replaced whenever the tyre,
     * single-axle or multi-axle radio changes, and again by the default set in addTyres.
     */
    ArrayAdapter adapter;
    /**
     * Set to true by the validators when a field fails and to false when one passes, so after a
     * full pass it only reflects whichever branch ran last. callTextView resets it and sets it
     * again from the visible errors before the submit gate reads it.
     */
    boolean validation = false;
    /**
     * Scratch reference to the view under construction. onCreate, the tyre builders and their
     * database callbacks all assign it just before use; onCreate sets it to null for tyre features
     * so its generic add step skips them.
     */
    View child;
    /**
     * Values read from the intent in onCreate. field_values and extra_field_values are overwritten
     * with the JSON built on each successful submit, and qc_template_id is taken from extra_data
     * when the template has one, otherwise it stays "".
     */
    String template_id = "", template_data = "", case_id = "", from = "", field_values = "", extra_field_values = "", qc_template_id = "";
    /**
     * Local database row of the case. bundle.getInt returns 0 when the extra is absent, and the
     * carType overload of updateCaseScreen then matches the stored case by case_id instead.
     */
    int rowid;
    /**
     * Adapters for the user and branch spinners of the bottom sheet; fetchBraches builds a new one
     * each time its query returns rows.
     */
    SpinnerCustomAdapter userAdapter;
    SpinnerCustomAdapter brachAdatper;
    /**
     * Branch chosen in the bottom sheet, taken from branchList at the selected position, or ""
     * while the placeholder is selected; requestCases sends it as branch_id.
     */
    String branch_id = "";
    /**
     * featuresJsonArray is the features array of the section being processed, which
     * globalValidation updates in place by position. extraJsonArray and extrafeaturesJsonArray are
     * read from the same path of the same parsed object and so refer to one array, which
     * extraglobalValidation writes into by position.
     */
    JSONArray featuresJsonArray, extraJsonArray, extrafeaturesJsonArray;
    /**
     * Rule maps from the template, keyed by a controlling feature id as a string. Each entry lists
     * all child_ids and an "action" object keyed by the selected option text, or by checked and
     * unchecked for checkboxes. Either stays null when the template has no map.
     */
    JSONObject jsonMap, extraJsonMap;
    /**
     * Main-form values for the next save, keyed by feature id string, plus one "tyres" entry for
     * the tyre widget. The submit handler rebuilds it each time starting from finalValuesHashMap,
     * so ids that are hidden or not recorded keep their earlier values.
     */
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();

    /**
     * Report-template values keyed by feature id string. Unlike the main map they are stored as
     * plain strings rather than FieldValuesAuto, and the map is emptied on every submit.
     */
    HashMap<String, Object> extrafieldValuesHashMap = new HashMap<>();
    /**
     * Values the case already had, parsed from the intent's field_values JSON. Gson turns nested
     * JSON objects here into maps, so entries copied from it into fieldValuesHashMap are not
     * FieldValuesAuto instances.
     */
    HashMap<String, Object> finalValuesHashMap = new HashMap<>();

    /**
     * Holds the per-tyre spinners of the older tyre field; it is emptied whenever that field's
     * count changes, returns to its placeholder, or a parent rule hides the field.
     */
    LinearLayout subchild;
    /**
     * Wrapper given the tyre feature's id plus 55000, the id that the show and hide rules and both
     * tyre validators look up. It is one view per activity, so it can sit in only one parent.
     */
    LinearLayout subchildTyres;
    /**
     * Radio group choosing tyres, single axle or multi axle. The tyre validator and
     * TyreCustomOnItemClickListener read its checked id to know which set of spinners currently
     * exists.
     */
    RadioGroup mRgAllButtons;
    /**
     * Scrolled by shiftscreen to bring a failing field or an unselected tyre spinner into view.
     */
    ScrollView scrollView;
    /**
     * Scratch Tyres object used while tyre lists are filled; every entry gets a fresh instance
     * before being added, so no two list entries share one object.
     */
    Tyres maintyre;
    /**
     * Shared by every date field's picker; the date helper receives it together with the field and
     * its layout.
     */
    Calendar myCalendar;
    /**
     * Count spinner of the tyre widget. Position 0 is the placeholder, and its selected text
     * becomes no_of_tyres or no_of_axle in the saved tyre data.
     */
    MaterialSpinner noofitems;
    /**
     * Which radio last configured noofitems: 0 tyres, 1 single axle, 2 multi axle. It stays 0
     * until a radio is chosen, which matches the tyre options addTyres loads by default.
     */
    int tyre_from;
    int tyreid;
    /**
     * Rows from the local tyre table for the older tyre field; each entry has the tyre name as id
     * and its comma-separated condition options as name. It stays null until the database callback
     * in getNoOfTyres has run.
     */
    ArrayList<GeneralPojo> tyresList;
    /**
     * Tyre list of the newer widget. generateTyresData fills it for tyre mode,
     * generateMultiAxleData reassigns it while building axles, and the multi-axle validator points
     * it at each axle in turn, so its content depends on which of these ran last.
     */
    ArrayList<Tyres> tyresArrayList = new ArrayList<>();
    /**
     * One map per axle row in display order, each with "name" (the axle types offered) and "axle"
     * (its Tyres list), followed by one spare entry. TyreCustomOnItemClickListener swaps an
     * entry's "axle" list when a type changes, and the validator reads entries by row index.
     */
    ArrayList<HashMap<String, Object>> multiAxleArrayList = new ArrayList<>();
    FloatingActionButton submit;

    /**
     * Screen-done flags passed to the database update and on to step three. Both start false and
     * become true in onCreate when case_id is empty; sendData's success path saves with false for
     * screen 2.
     */
    boolean screen1_flag = false;
    boolean screen2_flag = false;
    /**
     * With validation and check this forms the submit gate: the form proceeds only when
     * validate_check is true and the other two are false. callTextView resets and recomputes all
     * three after every validation pass.
     */
    Boolean validate_check = Boolean.TRUE;
    /**
     * Read from the intent's "express" extra. When true, a successful save opens step three
     * directly and the local case images are not deleted.
     */
    Boolean xpressmode = Boolean.FALSE;
    /**
     * Set by callTextView when a visible field shows an error text; the submit gate requires it to
     * be false.
     */
    boolean check = false;
    /**
     * Set by the tyre validators when a count or a tyre condition is unselected and reset at the
     * start of every submit. callTextView turns it into a closed gate even when no error text is
     * visible on the form.
     */
    boolean tyresInvalid = false;
    String created_source = "";
    /**
     * Passed through unchanged to the database update and to step three.
     */
    String carType = "";
    String selfinspectionkey = "";
    String assigned_flag = "0";
    /**
     * Top-level dropdowns that control child views, collected across all sections without
     * duplicates by feature id. The passes after each section select those with a single real
     * option.
     */
    ArrayList<MaterialSpinner> spinnersList = new ArrayList<>();
    ArrayList<String> spinners_ids = new ArrayList<>();
    /**
     * Option arrays of the collected main-form dropdowns, keyed by feature id string; a length of
     * 2 means the placeholder plus exactly one real option.
     */
    HashMap<String, Object> hashMap = new HashMap<>();
    /**
     * Same as hashMap for report-template dropdowns; the report pass consults only this map, so
     * main-form dropdowns in spinnersList are skipped there.
     */
    HashMap<String, Object> extrashashMap = new HashMap<>();
    /**
     * Non-empty when the intent names a previous screen; onBackPressed then finishes without
     * starting a home screen.
     */
    String fromscreen = "";
    /**
     * JSON object keyed by feature id string whose entries each hold a "value"; it is loaded for
     * rowid in onCreate and read by getPrefillVahanData.
     */
    String vahan_data = "";

    /**
     * Alternative id for display; when the database returns one it replaces case_id in the header
     * label.
     */
    String secondaryID = "";
    /**
     * Error-bearing views in the order they were built: MaterialSpinner for dropdowns and
     * TextInputLayout for every other field. callTextView scans it in this order, so the first
     * failing visible field in form order receives the scroll.
     */
    ArrayList<Object> allError = new ArrayList<>();
    /**
     * Alias names known to the local database; a feature's alias is used for the isIsMnova prefill
     * only when it appears here.
     */
    ArrayList<String> aliasLists = new ArrayList<>();
    /**
     * Spinner rows for the bottom sheet, each list starting with a placeholder at index 0 so that
     * a list index equals the spinner position.
     */
    ArrayList<GeneralPojo> userList = new ArrayList<>();
    ArrayList<GeneralPojo> branchList = new ArrayList<>();


    /**
     * User chosen in the bottom sheet, or "" while the placeholder is selected; requestCases sends
     * it as request_to.
     */
    String exe_id = "";

    /**
     * Rejects input containing surrogate characters (e.g. emoji), non-spacing marks or other symbols.
     */
    public static InputFilter[] getFilter() {
        return new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Only the inserted range from start to end is scanned. Returning "" drops
                        // the whole inserted chunk, not just the offending character, so pasting a
                        // word that contains one emoji inserts nothing; returning null keeps the
                        // input as typed.
                        for (int i = start; i < end; i++) {
                            int type = Character.getType(source.charAt(i));
                            if (type == Character.SURROGATE || type == Character.NON_SPACING_MARK || type == Character.OTHER_SYMBOL) {
                                return "";
                            }
                        }
                        return null;
                    }
                }
        };
    }

    @Override
    protected int getLayoutResourceId() {
        // The locale is applied before the layout id is returned, so strings and layouts inflated
        // from it resolve in the chosen language.
        LocaleManager.setLocale(this);
        return R.layout.activity_new_case_step2;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCurrentChild(this);
        // Each static instance or context reference held by the list, offline, express, image and
        // assigned-case screens is set to null before this screen builds its form.
        InternalCaseActivity.internalCaseActivity=null;
        AssignedCasesFragment.context=null;
        DirectCaseFragment.context=null;
        OfflineFragment.context=null;
        com.meltevel.adroitauto.fragments.OfflineFragment.context=null;
        ExpressFragment.context=null;
        CaseImageOfflineFragment.caseImageFragment=null;
        CaseImageOnlineFragment.caseImageFragment =null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity=null;
        // On a freshly created activity both wrappers are still null, so they are created here
        // together; both are vertical so tyre rows stack one under another.
        if (subchild == null) {
            subchild = new LinearLayout(this);
            subchild.setOrientation(LinearLayout.VERTICAL);
            subchildTyres = new LinearLayout(this);
            subchildTyres.setOrientation(LinearLayout.VERTICAL);
        }
        // Loaded once before building because every text and dropdown field checks its alias
        // against this list during the loop below.
        aliasLists= (ArrayList<String>) LocalDB.getInstance(this).getDb().meltevelDao().getAllAliasList();
        // The collections used by the dropdown passes are recreated so nothing remains from an
        // earlier build.
        spinnersList=new ArrayList<>();
        spinners_ids=new ArrayList<>();
        hashMap=new HashMap<>();
        extrashashMap=new HashMap<>();
        myCalendar = Calendar.getInstance();
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        submit = (FloatingActionButton) findViewById(R.id.btnSubmit);

        // Without a bundle template_data stays "", which fails to parse as JSON and ends in the
        // toast of the catch below.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            template_data = bundle.getString("template_data");
            field_values = bundle.getString("field_values");
            if (!field_values.equalsIgnoreCase("")) {
                // Existing values are kept so every submit can seed fieldValuesHashMap with them;
                // an empty string means the case has none yet.
                finalValuesHashMap = new Gson().fromJson(field_values, HashMap.class);
            }
            case_id = bundle.getString("case_id");
            txt_case_id.setVisibility(View.VISIBLE);
            mnova_case_id = case_id;
            carType = bundle.getString("carType");
            selfinspectionkey=bundle.getString("selfinspection");
            txt_case_id.setText("(" + getString(R.string.id) + " " + case_id + ")");
            template_id = bundle.getString("template_id");
            from = bundle.getString("from");
            rowid = bundle.getInt("rowid");
            // The analytics event carries the row id when case_id is empty and case_id otherwise;
            // the same choice is repeated in the submit events.
            if(bundle.containsKey("fromscreen")){
                fromscreen=bundle.getString("fromscreen");
                Utility.eventTrack(this,"Android|Screen2","Screen2|fromscreen"
                        ,""+(case_id.equals("") ? rowid : case_id));
            }
            // An empty case_id marks a case that exists only locally: both screen flags are set
            // and the header shows the row id instead of a case id.
            if (case_id.equals("")) {
                screen1_flag = true;
                screen2_flag = true;
                txt_case_id.setText("(" + getString(R.string.rowid) + " " + rowid + ")");
            }
            // Read with getStringExtra, which returns null when the extra is absent.
            assigned_flag=getIntent().getStringExtra("assigned_flag");
            if(bundle.containsKey("express")){
                xpressmode=bundle.getBoolean("express");
            }
        }
        header.setText(getString(R.string.case_stage_other_dtls_header));
        header.setTextSize(14);
        // Only a non-empty secondary id changes the header; otherwise the label set above stays.
        if(case_id!=null && !case_id.equalsIgnoreCase("")){
            secondaryID=LocalDB.getInstance(this).getDb().meltevelDao().getSecondaryID(case_id);
            if(secondaryID!=null && !secondaryID.equalsIgnoreCase("")){
                txt_case_id.setText("(" + getString(R.string.id) + " " + secondaryID + ")");
            }
        }
        txt_case_id.setVisibility(View.VISIBLE);
        // Looked up by rowid even when case_id is known; getPrefillVahanData returns "" whenever
        // nothing usable was stored.
        vahan_data=LocalDB.getInstance(this).getDb().meltevelDao().getVahanData(rowid+"");
        if(getIntent().getStringExtra("created_source")!=null) {
            created_source = getIntent().getStringExtra("created_source");
        }

        // Any exception while building, such as a missing screen_2 or a feature that fails to
        // parse, stops the build at that point and shows its message in a toast; views already
        // added stay on screen.
        try {
            if (this.template_data != null) {
                this.jsonObject = new JSONObject(this.template_data);
                // screen_2 and its values array are required: getJSONObject and getJSONArray throw
                // when either is missing.
                this.jsonArray = this.jsonObject.getJSONObject("screen_2").getJSONArray("values");
                // The map is optional; without it jsonMap stays null and showChildViews does
                // nothing for main-form fields.
                if (this.jsonObject.getJSONObject("screen_2").has("map")) {
                    this.jsonMap = this.jsonObject.getJSONObject("screen_2").getJSONObject("map");
                }

                // View ids are derived from the feature id: container +600000, input layout +200000, field = id
                for (int i = 0; i < this.jsonArray.length(); i++) {

                    JSONObject rec = this.jsonArray.getJSONObject(i);
                    featuresJsonArray= this.jsonArray.getJSONObject(i).getJSONArray("features");
                    View linf = this.getLayoutInflater().inflate(R.layout.sideheading, null);
                    TextView textview = (TextView) linf.findViewById(R.id.subheading);
                    textview.setText(rec.getString("name"));
                    // Features are built in template order, which fixes both their on-screen order
                    // and their order in allError.
                    for (int j = 0; j < featuresJsonArray.length(); j++) {
                        this.child = null;
                        // Each feature is deserialized on its own and this.features is reassigned
                        // every iteration; the listeners created below capture the current
                        // instance.
                        this.features = new Gson().fromJson(featuresJsonArray.get(j).toString(), Features.class);
                        // These five types share one text-input layout; the branches below differ
                        // only in input type, filters and pickers.
                        if (this.features.getField_type().equalsIgnoreCase("time") || this.features.getField_type().equalsIgnoreCase("alphabets") || this.features.getField_type().equalsIgnoreCase("date") || this.features.getField_type().equalsIgnoreCase("alphanumeric") || this.features.getField_type().equalsIgnoreCase("numeric")){
                            this.child = getLayoutInflater().inflate(R.layout.edittextlayout_new_material, null);
                            // callTextView reaches this container from the input layout by adding
                            // 400000 to the layout's id: for feature 15 the layout is 200015 and
                            // 200015 plus 400000 gives 600015.
                            this.child.setId(features.getId() + 600000);
                            final TextInputLayout textinputlayout = this.child.findViewById(R.id.textinputlayout);
                            textinputlayout.setId(this.features.getId() + 200000);
                            final EditText edittext = this.child.findViewById(R.id.txtEdit);
                            edittext.setId(this.features.getId());
                            // English hints use the feature name as given; other languages use its
                            // translation from the "Features" group.
                            if (Pref.getIn().getLang().equalsIgnoreCase("en")){
                                textinputlayout.setHint(this.features.getName());
                            }else{
                                textinputlayout.setHint(Utility.getLanguageText(this, this.features.getName(), "Features"));
                            }
                            // An upper_case transform turns typed letters into capitals through
                            // the AllCaps filter.
                            if (this.features.getValidation_rules().getTransform().equalsIgnoreCase("upper_case")){
                                edittext.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                            }
                            // Alphabets and alphanumeric fields take plain text and go through
                            // getFilter, which rejects inserted chunks holding emoji or symbols.
                            if (this.features.getField_type().equalsIgnoreCase("alphabets")) {
                                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                                edittext.setFilters(getFilter());
                            } else if (this.features.getField_type().equalsIgnoreCase("alphanumeric")) {
                                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                                edittext.setFilters(getFilter());
                            } else if (this.features.getField_type().equalsIgnoreCase("numeric")) {
                                edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                                edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            } else if (this.features.getField_type().equalsIgnoreCase("date") || this.features.getField_type().equalsIgnoreCase("time")) {
                                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                                edittext.setClickable(true);
                                edittext.setFocusable(false);
                                edittext.setInputType(InputType.TYPE_NULL);
                                if (this.features.getField_type().equalsIgnoreCase("time")) {
                                    // The bounds travel on the tag as "min,max" and are split
                                    // again on every tap.
                                    edittext.setTag(this.features.getValidation_rules().getMin_time()+","+this.features.getValidation_rules().getMax_time());
                                    edittext.setOnClickListener(new OnSingleClickListener() {
                                        @Override
                                        public void onSingleClick(View v) {
                                            // String.split drops trailing empty strings, so a tag
                                            // of "09:00," yields one element and "," yields none;
                                            // the length checks cover both and pass "" for a
                                            // missing bound.
                                            String[] tagText=edittext.getTag().toString().split(",");
                                            if(tagText.length==0) {
                                                Utility.timePickerDialog(NewCaseStep2Activity.this, edittext, textinputlayout,"","");
                                            } else {
                                                Utility.timePickerDialog(NewCaseStep2Activity.this, edittext, textinputlayout,tagText[0],tagText.length > 1 ? tagText[1] : "");
                                            }

                                        }
                                    });
                                } else {
                                    // Same tag format as the time field, built from min_date and
                                    // max_date and handed to the date picker together with the
                                    // shared calendar.
                                    edittext.setTag(this.features.getValidation_rules().getMin_date()+","+this.features.getValidation_rules().getMax_date());
                                    edittext.setOnClickListener(new OnSingleClickListener() {
                                        @Override
                                        public void onSingleClick(View v) {
                                            String[] tagText=edittext.getTag().toString().split(",");
                                            if(tagText.length==0) {
                                                Utility.datePickerDialog(NewCaseStep2Activity.this, edittext, myCalendar, textinputlayout,"","");
                                            } else {
                                                Utility.datePickerDialog(NewCaseStep2Activity.this, edittext, myCalendar, textinputlayout,tagText[0],tagText.length > 1 ? tagText[1] : "");
                                            }
                                        }
                                    });
                                }
                            }
                            // Prefill order: the stored value for this feature id first, then,
                            // when the isIsMnova preference is on, a non-empty preference value
                            // replaces it.
                            edittext.setText(getPrefillVahanData(features.getId()+""));
                            if(Pref.getIn().isIsMnova()){
                                // With an alias the value is looked up by alias, but only for
                                // aliases known to the database; without one the feature id string
                                // is the key that getMnovaValue compares with its fixed keys.
                                if(this.features.getAlias_name()!=null && !this.features.getAlias_name().equalsIgnoreCase("")) {
                                    if (aliasLists.contains(this.features.getAlias_name())) {
                                        String value = getMnovaValue(this.features.getAlias_name());
                                        if (value != null && value.length() > 0) {
                                            edittext.setText(value);
                                        }
                                    }
                                } else {
                                    String value = getMnovaValue(features.getId() + "");
                                    if (value != null && value.length() > 0) {
                                        edittext.setText(value);
                                    }
                                }
                            }
                            // The watcher is attached after all prefills, so prefilled text is not
                            // checked until the user edits it; later programmatic setText calls,
                            // such as the clearing in showChildViews, do run it.
                            edittext.addTextChangedListener(new CustomTextWatcher(this.features.getField_type(), edittext, textinputlayout, this.features, this.features.getName()));
                            // The layout, not the EditText, goes into allError because the error
                            // text is shown on the layout.
                            allError.add(textinputlayout);
                        } else if (this.features.getField_type().equalsIgnoreCase("freetext")) {
                            // Freetext uses the multi-line address layout but the same id scheme,
                            // filter and prefill order as the text fields above.
                            this.child = getLayoutInflater().inflate(R.layout.edittextaddresslayout_material, null);
                            this.child.setId(features.getId() + 600000);
                            final TextInputLayout textinputlayout = this.child.findViewById(R.id.textinputlayout);
                            textinputlayout.setId(this.features.getId() + 200000);
                            final EditText edittext = this.child.findViewById(R.id.txtEdit);
                            edittext.setId(this.features.getId());
                            if (Pref.getIn().getLang().equalsIgnoreCase("en")){
                                textinputlayout.setHint(this.features.getName());
                            }else{
                                textinputlayout.setHint(Utility.getLanguageText(this, this.features.getName(), "Features"));
                            }
                            edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                            edittext.setFilters(getFilter());
                            edittext.setText(getPrefillVahanData(features.getId()+""));
                            if(Pref.getIn().isIsMnova()){
                                if(this.features.getAlias_name()!=null && !this.features.getAlias_name().equalsIgnoreCase("")) {
                                    if (aliasLists.contains(this.features.getAlias_name())) {
                                        String value = getMnovaValue(this.features.getAlias_name());
                                        if (value != null && value.length() > 0) {
                                            edittext.setText(value);
                                        }
                                    }
                                } else {
                                    String value = getMnovaValue(features.getId() + "");
                                    if (value != null && value.length() > 0) {
                                        edittext.setText(value);
                                    }
                                }
                            }
                            edittext.addTextChangedListener(new CustomTextWatcher(this.features.getField_type(), edittext, textinputlayout, this.features, this.features.getName()));
                            allError.add(textinputlayout);
                        } else if (this.features.getField_type().equalsIgnoreCase("checkbox")) {
                            // Checkboxes get a TextInputLayout only to carry the error message;
                            // the visible label and the box itself both show the feature name.
                            this.child = getLayoutInflater().inflate(R.layout.checkboxlayout_new_material, null);
                            this.child.setId(features.getId() + 600000);
                            final TextView label = this.child.findViewById(R.id.label);
                            final TextInputLayout textinputlayout = this.child.findViewById(R.id.textinputlayout);
                            textinputlayout.setId(this.features.getId() + 200000);
                            final CheckBox cb = this.child.findViewById(R.id.chkBox);
                            cb.setId(this.features.getId());
                            if (Pref.getIn().getLang().equalsIgnoreCase("en")){
                                label.setText(this.features.getName());
                                cb.setText(this.features.getName());
                            }else{
                                String data = Utility.getLanguageText(this, this.features.getName(), "Features");
                                label.setText(data);
                                cb.setText(data);
                            }
                            // The three-argument constructor leaves from at 0, so rule lookups for
                            // this checkbox use jsonMap.
                            cb.setOnCheckedChangeListener(new CustomOnCheckedChangeListener(cb, textinputlayout, this.features));
                            allError.add(textinputlayout);
                        } else if (this.features.getField_type().equalsIgnoreCase("dropdown")) {
                            this.child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                            this.child.setId(features.getId() + 600000);
                            final MaterialSpinner spinner = this.child.findViewById(R.id.spinner);
                            if (Pref.getIn().getLang().equalsIgnoreCase("en")){
                                spinner.setHint(this.features.getName());
                            }else{
                                spinner.setHint(Utility.getLanguageText(this, this.features.getName(), "Features"));
                            }
                            spinner.setId(this.features.getId());
                            spinner.setError("");
                            List<String> list_temp = new ArrayList<>();
                            list_temp.add(getString(R.string.select_lower_case) + this.features.getName());
                            // For field_value "Petrol,Diesel" the array becomes the placeholder
                            // followed by "Petrol" and "Diesel".
                            list_temp.addAll(Arrays.asList(this.features.getField_value().split(",")));
                            final String[] elements = list_temp.toArray(new String[list_temp.size()]);
                            ArrayAdapter mainAdapter = new ArrayAdapter(this, R.layout.text_spiner, elements);
                            // pos_ is the index of a prefill match, or -1. With isIsMnova on and a
                            // known alias the preference value is matched, otherwise the stored
                            // prefill for this id; matching ignores case, so "diesel" picks index
                            // 2 in the example above.
                            int pos_=-1;
                            if(Pref.getIn().isIsMnova() && aliasLists.contains(this.features.getAlias_name())) {
                                String value = getMnovaValue(this.features.getAlias_name());
                                if (value != null && !value.equalsIgnoreCase("") && elements!=null && elements.length>0) {
                                    for(int value_pos=0;value_pos<elements.length;value_pos++){
                                        if(elements[value_pos].toLowerCase().equalsIgnoreCase(value.toLowerCase())){
                                            pos_=value_pos;
                                            break;
                                        }
                                    }

                                }
                            } else {
                                String value = getPrefillVahanData(features.getId() + "");
                                if (value != null && !value.equalsIgnoreCase("") && elements!=null && elements.length>0) {
                                    for(int value_pos=0;value_pos<elements.length;value_pos++){
                                        if(elements[value_pos].toLowerCase().equalsIgnoreCase(value.toLowerCase())){
                                            pos_=value_pos;
                                            break;
                                        }
                                    }
                                }
                            }
                            mainAdapter.setDropDownViewResource(R.layout.spiner_view);
                            spinner.setAdapter(mainAdapter);
                            // Preselection applies only to standalone dropdowns with no parent and
                            // no children: a prefill match wins, else a list with one real option
                            // picks it. Dropdowns with children are selected in the pass after the
                            // section instead.
                            if(features.getParent_id()==0 && features.getChild_ids().size()==0 && elements.length>1) {
                                if(pos_!=-1){
                                    spinner.setSelection(pos_);
                                } else  if(elements.length==2){
                                    spinner.setSelection(1);
                                }
                            }
                            // Parent-less dropdowns with children are remembered once each,
                            // together with their options, for the pass below.
                            if(features.getParent_id()==0 && features.getChild_ids().size()!=0) {
                                if(!spinners_ids.contains(features.getId()+"")){
                                    spinnersList.add(spinner);
                                    spinners_ids.add(features.getId()+"");
                                    hashMap.put(features.getId()+"",elements);
                                }
                            }
                            // Built with from 0, so the listener reads its show and hide rules
                            // from jsonMap.
                            spinner.setOnItemSelectedListener(new CustomOnItemClickListener(spinner, this.features));
                            // For a dropdown the spinner itself carries the error; callTextView
                            // finds its container by adding 600000 to the spinner id.
                            allError.add(spinner);
                        } else if (this.features.getField_type().equalsIgnoreCase("multiselect")) {
                            this.child = getLayoutInflater().inflate(R.layout.multiselect_layout_material, null);
                            this.child.setId(features.getId() + 600000);
                            final TextInputLayout textinputlayout = this.child.findViewById(R.id.textinputlayout);
                            textinputlayout.setId(this.features.getId() + 200000);
                            if (Pref.getIn().getLang().equalsIgnoreCase("en")){
                                textinputlayout.setHint(this.features.getName());
                            }else{
                                textinputlayout.setHint(Utility.getLanguageText(this, this.features.getName(), "Features"));
                            }
                            final EditText edittext = this.child.findViewById(R.id.txtEdit);
                            edittext.setId(this.features.getId());
                            edittext.setText(getPrefillVahanData(features.getId()+""));
                            edittext.setOnClickListener(new CustomOnItemClickedListner(edittext, textinputlayout, this.features));
                            allError.add(textinputlayout);
                        } else if (this.features.getField_type().equalsIgnoreCase("tyres")||features.getField_type().equalsIgnoreCase("tyres_with_make")) {
                            getNoOfTyres(mainLayout, this.features);
                            this.child=null;
                        } else if (this.features.getField_type().equalsIgnoreCase("tyres_new")||features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                            addTyres(mainLayout, this.features);
                            child=null;
                        }
                        // Every feature with a parent starts hidden; only a show or dependent rule
                        // makes it visible, and the validators skip hidden containers.
                        if (this.child != null ) {
                            mainLayout.addView(this.child);
                            if (!(this.features.getParent_id() == 0)) {
                                this.child.setVisibility(View.GONE);
                            }
                        }

                    }
                   // Runs after each section is built, over every controlling dropdown collected
                   // so far, including those of earlier sections. Any whose options are the
                   // placeholder plus one real value get that value selected now that the children
                   // it may reveal exist.
                   for(int spinner_pos=0;spinner_pos<spinnersList.size();spinner_pos++){

                        String[] temp_array=null;
                        if(hashMap.containsKey(spinners_ids.get(spinner_pos))){
                            temp_array= (String[]) hashMap.get(spinners_ids.get(spinner_pos));
                         if(temp_array.length==2){
                             spinnersList.get(spinner_pos).setSelection(1);
                         }
                        }
                    }
                }

                // extra_data must carry qc_template_id: getString throws when it is absent, and
                // the catch below ends the build there.
                if(this.jsonObject.getJSONObject("screen_2").has("extra_data")){
                    qc_template_id=this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getString("qc_template_id");
                    if(this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").has("report_template")){
                        this.extraJsonArray = this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").getJSONArray("values");
                        this.extrafeaturesJsonArray= this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").getJSONArray("values");

                        // A separate rule map for the report fields; showChildViews and
                        // hideChilViews read it when called with from 1.
                        if (this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").has("map")) {
                            extraJsonMap = this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").getJSONObject("map");
                        }

                        View linf = this.getLayoutInflater().inflate(R.layout.sideheading, null);
                        TextView textview = (TextView) linf.findViewById(R.id.subheading);
                        String text=this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").getString("name");
                        text=text.toUpperCase();
                        textview.setText(text);
                        // Report fields follow the main loop's id scheme with some differences: no
                        // stored prefill, no getFilter on text types, translations from the
                        // "Report Fields" group, and from 1 on their listeners.
                        for (int j = 0; j < this.extraJsonArray.length(); j++) {
                            this.child = null;
                            this.features = new Gson().fromJson(extraJsonArray.get(j).toString(), Features.class);

                            if (this.features.getField_type().equalsIgnoreCase("time") || this.features.getField_type().equalsIgnoreCase("alphabets") || this.features.getField_type().equalsIgnoreCase("date") || this.features.getField_type().equalsIgnoreCase("alphanumeric") || this.features.getField_type().equalsIgnoreCase("numeric")){
                                this.child = getLayoutInflater().inflate(R.layout.edittextlayout_new_material, null);
                                // Report fields use the same derived ids as the main form, so
                                // their feature ids must differ from every main-form id or
                                // findViewById returns whichever view comes first.
                                this.child.setId(features.getId() + 600000);
                                final TextInputLayout textinputlayout = this.child.findViewById(R.id.textinputlayout);
                                textinputlayout.setId(this.features.getId() + 200000);
                                final EditText edittext = this.child.findViewById(R.id.txtEdit);
                                edittext.setId(this.features.getId());
                                if (Pref.getIn().getLang().equalsIgnoreCase("en")){
                                    textinputlayout.setHint(this.features.getName());
                                }else{
                                    textinputlayout.setHint(Utility.getLanguageText(this, this.features.getName(), "Report Fields"));
                                }
                                if (this.features.getValidation_rules().getTransform().equalsIgnoreCase("upper_case")){
                                    edittext.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                                }
                                if (this.features.getField_type().equalsIgnoreCase("alphabets")) {
                                    edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                                } else if (this.features.getField_type().equalsIgnoreCase("alphanumeric")) {
                                    edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                                } else if (this.features.getField_type().equalsIgnoreCase("numeric")) {
                                    edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                                    edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                                } else if (this.features.getField_type().equalsIgnoreCase("date") || this.features.getField_type().equalsIgnoreCase("time")) {
                                    edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                                    edittext.setClickable(true);
                                    edittext.setFocusable(false);
                                    edittext.setInputType(InputType.TYPE_NULL);
                                    if (this.features.getField_type().equalsIgnoreCase("time")) {
                                        edittext.setTag(this.features.getValidation_rules().getMin_time()+","+this.features.getValidation_rules().getMax_time());
                                        edittext.setOnClickListener(new OnSingleClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
                                                String[] tagText=edittext.getTag().toString().split(",");
                                                if(tagText.length==0) {
                                                    Utility.timePickerDialog(NewCaseStep2Activity.this, edittext, textinputlayout,"","");
                                                } else {
                                                    Utility.timePickerDialog(NewCaseStep2Activity.this, edittext, textinputlayout,tagText[0],tagText.length > 1 ? tagText[1] : "");
                                                }

                                            }
                                        });
                                    } else {
                                        edittext.setTag(this.features.getValidation_rules().getMin_date()+","+this.features.getValidation_rules().getMax_date());
                                        edittext.setOnClickListener(new OnSingleClickListener() {
                                            @Override
                                            public void onSingleClick(View v) {
                                                String[] tagText=edittext.getTag().toString().split(",");
                                                if(tagText.length==0) {
                                                    Utility.datePickerDialog(NewCaseStep2Activity.this, edittext, myCalendar, textinputlayout,"","");
                                                } else {
                                                    Utility.datePickerDialog(NewCaseStep2Activity.this, edittext, myCalendar, textinputlayout,tagText[0],tagText.length > 1 ? tagText[1] : "");
                                                }
                                            }
                                        });
                                    }
                                }
                                if(Pref.getIn().isIsMnova()){
                                    if(this.features.getAlias_name()!=null && !this.features.getAlias_name().equalsIgnoreCase("")) {
                                        if (aliasLists.contains(this.features.getAlias_name())) {
                                            String value = getMnovaValue(this.features.getAlias_name());
                                            if (value != null && value.length() > 0) {
                                                edittext.setText(value);
                                            }
                                        }
                                    } else {
                                        String value = getMnovaValue(features.getId() + "");
                                        if (value != null && value.length() > 0) {
                                            edittext.setText(value);
                                        }
                                    }
                                }
                                edittext.addTextChangedListener(new CustomTextWatcher(this.features.getField_type(), edittext, textinputlayout, this.features, this.features.getName()));
                                allError.add(textinputlayout);
                            } else if (this.features.getField_type().equalsIgnoreCase("freetext")) {
                                this.child = getLayoutInflater().inflate(R.layout.edittextaddresslayout_material, null);
                                this.child.setId(features.getId() + 600000);
                                final TextInputLayout textinputlayout = this.child.findViewById(R.id.textinputlayout);
                                textinputlayout.setId(this.features.getId() + 200000);
                                final EditText edittext = this.child.findViewById(R.id.txtEdit);
                                edittext.setId(this.features.getId());
                                if (Pref.getIn().getLang().equalsIgnoreCase("en")){
                                    textinputlayout.setHint(this.features.getName());
                                }else{
                                    textinputlayout.setHint(Utility.getLanguageText(this, this.features.getName(), "Report Fields"));
                                }
                                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                                if(Pref.getIn().isIsMnova()){
                                    if(this.features.getAlias_name()!=null && !this.features.getAlias_name().equalsIgnoreCase("")) {
                                        if (aliasLists.contains(this.features.getAlias_name())) {
                                            String value = getMnovaValue(this.features.getAlias_name());
                                            if (value != null && value.length() > 0) {
                                                edittext.setText(value);
                                            }
                                        }
                                    } else {
                                        String value = getMnovaValue(features.getId() + "");
                                        if (value != null && value.length() > 0) {
                                            edittext.setText(value);
                                        }
                                    }
                                }
                                edittext.addTextChangedListener(new CustomTextWatcher(this.features.getField_type(), edittext, textinputlayout, this.features, this.features.getName()));
                                allError.add(textinputlayout);
                            } else if (this.features.getField_type().equalsIgnoreCase("checkbox")) {
                                this.child = getLayoutInflater().inflate(R.layout.checkboxlayout_new_material, null);
                                this.child.setId(features.getId() + 600000);
                                final TextView label = this.child.findViewById(R.id.label);
                                final TextInputLayout textinputlayout = this.child.findViewById(R.id.textinputlayout);
                                textinputlayout.setId(this.features.getId() + 200000);
                                final CheckBox cb = this.child.findViewById(R.id.chkBox);
                                cb.setId(this.features.getId());
                                // The label is set in every language; for other languages the
                                // translation goes to the layout hint and the box rather than the
                                // label.
                                label.setText(this.features.getName());
                                if (Pref.getIn().getLang().equalsIgnoreCase("en")){
                                    label.setText(this.features.getName());
                                    cb.setText(this.features.getName());
                                }else{
                                    String data = Utility.getLanguageText(this, this.features.getName(), "Report Fields");
                                    textinputlayout.setHint(data);
                                    cb.setText(data);
                                }
                                // from 1 makes this checkbox's show and hide rules come from
                                // extraJsonMap.
                                cb.setOnCheckedChangeListener(new CustomOnCheckedChangeListener(cb, textinputlayout, this.features, 1));
                                allError.add(textinputlayout);
                            } else if (this.features.getField_type().equalsIgnoreCase("dropdown")) {
                                this.child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                                this.child.setId(features.getId() + 600000);
                                final MaterialSpinner spinner = this.child.findViewById(R.id.spinner);
                                if (Pref.getIn().getLang().equalsIgnoreCase("en")){
                                    spinner.setHint(this.features.getName());
                                }else{
                                    spinner.setHint(Utility.getLanguageText(this, this.features.getName(), "Report Fields"));
                                }
                                spinner.setError("");
                                spinner.setId(this.features.getId());
                                List<String> list_temp = new ArrayList<String>();
                                list_temp.add(getString(R.string.select_lower_case) + this.features.getName());
                                list_temp.addAll(Arrays.asList(this.features.getField_value().split(",")));
                                final String[] elements = list_temp.toArray(new String[list_temp.size()]);
                                ArrayAdapter mainAdapter = new ArrayAdapter(this, R.layout.text_spiner, elements);
                                mainAdapter.setDropDownViewResource(R.layout.spiner_view);
                                spinner.setAdapter(mainAdapter);

                                // Report dropdowns take the single-option case first and only
                                // otherwise try an alias match; there is no stored-prefill match
                                // for them.
                                if (this.features.getParent_id() == 0 && this.features.getChild_ids().size() == 0 && elements.length==2) {
                                    spinner.setSelection(1);
                                } else if(Pref.getIn().isIsMnova() && aliasLists.contains(this.features.getAlias_name())){
                                    String value=getMnovaValue(this.features.getAlias_name());
                                    int pos_=-1;
                                    if(value!=null && !value.equalsIgnoreCase("") && elements!=null && elements.length>0){
                                        for(int value_pos=0;value_pos<elements.length;value_pos++){
                                            if(elements[value_pos].toLowerCase().equalsIgnoreCase(value.toLowerCase())){
                                                pos_=value_pos;
                                                break;
                                            }
                                        }

                                    }
                                    if(pos_!=-1){
                                        spinner.setSelection(pos_);
                                    }
                                }
                                // Collected into the same spinnersList as the main form, with
                                // options recorded in extrashashMap instead of hashMap.
                                if(features.getParent_id()==0 && features.getChild_ids().size()!=0) {
                                    if(!spinners_ids.contains(features.getId()+"")){
                                        spinnersList.add(spinner);
                                        spinners_ids.add(features.getId()+"");
                                        extrashashMap.put(features.getId()+"",elements);
                                    }
                                }
                                // from 1 routes this dropdown's rules through extraJsonMap.
                                spinner.setOnItemSelectedListener(new CustomOnItemClickListener(spinner, this.features, 1));
                                allError.add(spinner);
                            } else if (this.features.getField_type().equalsIgnoreCase("multiselect")) {
                                this.child = getLayoutInflater().inflate(R.layout.multiselect_layout_material, null);
                                this.child.setId(features.getId() + 600000);
                                final TextInputLayout textinputlayout = this.child.findViewById(R.id.textinputlayout);
                                textinputlayout.setId(this.features.getId() + 200000);
                                if (Pref.getIn().getLang().equalsIgnoreCase("en")){
                                    textinputlayout.setHint(this.features.getName());
                                }else{
                                    textinputlayout.setHint(Utility.getLanguageText(this, this.features.getName(), "Report Fields"));
                                }
                                final EditText edittext = this.child.findViewById(R.id.txtEdit);
                                edittext.setId(this.features.getId());
                                textinputlayout.setId(this.features.getId() + 200000);
                                edittext.setOnClickListener(new CustomOnItemClickedListner(edittext, textinputlayout, this.features));
                                allError.add(textinputlayout);
                            }
                            if (this.child != null ) {
                                mainLayout.addView(this.child);
                                if (!(this.features.getParent_id() == 0)) {
                                    this.child.setVisibility(View.GONE);
                                }
                            }
                            // This pass sits inside the per-feature loop, so it runs after every
                            // report field is added; only ids present in extrashashMap are
                            // considered.
                            for(int spinner_pos=0;spinner_pos<spinnersList.size();spinner_pos++){

                                String[] temp_array=null;
                                if(extrashashMap.containsKey(spinners_ids.get(spinner_pos))){
                                    temp_array= (String[]) extrashashMap.get(spinners_ids.get(spinner_pos));
                                    if(temp_array.length==2){
                                        spinnersList.get(spinner_pos).setSelection(1);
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

        // On tap, every feature is validated from its live view, the template and value maps are
        // rebuilt, and the case is saved locally or sent, depending on whether it has a server id
        // and a connection.
        submit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    Utility.eventTrack(NewCaseStep2Activity.this,"Android|Screen2"
                            ,"Screen2|fromscreen|Next Button Click",""+(case_id.equals("") ? rowid : case_id));
                    // Cleared so a failed attempt carries no stale JSON; it is set again only when
                    // the gate below passes.
                    field_values = "";
                    // template_data is parsed again from its latest text, which already includes
                    // values written back by earlier attempts.
                    jsonObject= new JSONObject(template_data);
                    jsonArray =jsonObject.getJSONObject("screen_2").getJSONArray("values");
                    // Reset here because only the tyre validators set it and callTextView reads it
                    // at the end of the pass.
                    tyresInvalid = false;
                    fieldValuesHashMap = new HashMap<>();
                    // Seeding with the values the case arrived with means fields that are hidden,
                    // or that record nothing, still send their earlier value.
                    fieldValuesHashMap.putAll(finalValuesHashMap);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        featuresJsonArray= jsonArray.getJSONObject(i).getJSONArray("features");
                        for (int j = 0; j < featuresJsonArray.length(); j++) {
                            features = new Gson().fromJson(featuresJsonArray.get(j).toString(), Features.class);
                            // globalValidation replaces entry j of featuresJsonArray with the
                            // feature carrying its entered value.
                            globalValidation(j, features);
                        }
                        // The updated array is stored back into section i and the whole template
                        // re-serialized, so template_data carries the entered values forward.
                        jsonObject.getJSONObject("screen_2").getJSONArray("values").getJSONObject(i).put("features",featuresJsonArray);
                        template_data=jsonObject.toString();
                    }


                    // Report fields are validated only when the template has a report_template
                    // under extra_data.
                    if(jsonObject.getJSONObject("screen_2").has("extra_data") && jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").has("report_template")){
                        extraJsonArray =jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").getJSONArray("values");
                        extrafeaturesJsonArray =jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").getJSONArray("values");
                        // Report values start empty on every attempt; nothing is carried over from
                        // the intent.
                        extrafieldValuesHashMap = new HashMap<>();
                        for (int j = 0; j < extraJsonArray.length(); j++) {
                            features = new Gson().fromJson(extraJsonArray.get(j).toString(), Features.class);
                            extraglobalValidation(j, features);
                        }
                        // The updated report values array is put back so template_data also holds
                        // the report answers.
                        jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").put("values",extrafeaturesJsonArray);
                    }

                    // callTextView resets the three flags and sets them again from the error text
                    // on visible views and from tyresInvalid, so the gate below does not depend on
                    // which validator branch ran last.
                    callTextView();
                    template_data=jsonObject.toString();
                    // Proceeds only when no visible field shows an error and the tyre data is
                    // complete.
                    if (validate_check && !validation && !check) {
                        // A "tyres_new" key, which can only arrive through the seeded earlier
                        // values, is dropped; the tyre validators store their data under "tyres".
                        fieldValuesHashMap.remove("tyres_new");
                        field_values = new Gson().toJson(fieldValuesHashMap);
                        extra_field_values = new Gson().toJson(extrafieldValuesHashMap);
                        // Without a server id the case is only saved locally, with both screen
                        // flags true, through the overload that receives carType.
                        if (case_id.equals("")) {
                            screen2_flag = true;
                            Utility.eventTrack(NewCaseStep2Activity.this,"Android|Screen2"
                                    ,"Screen2|fromscreen|Next Button Click|Case Updated in LocalDB",""+rowid);
                            updateCaseScreen(NewCaseStep2Activity.this, carType,"2",qc_template_id,extra_field_values,field_values, template_data, template_id, case_id, rowid, from, screen1_flag, screen2_flag, true,true);
                        } else {
                            // With a server id the values are sent when a connection is available;
                            // otherwise they are saved locally with screen2_flag set to true.
                            if(Utility.checkInternetConnection(getApplicationContext())){
                                Utility.eventTrack(NewCaseStep2Activity.this,"Android|Screen2"
                                        ,"Screen2|fromscreen|Next Button Click|Api Call",""+case_id);
                                sendData();
                            } else {
                                screen2_flag = true;
                                Utility.eventTrack(NewCaseStep2Activity.this,"Android|Screen2"
                                        ,"Screen2|fromscreen|Next Button Click|Case Updated in LocalDB",""+case_id);
                                updateCaseScreen(NewCaseStep2Activity.this, carType, "2",qc_template_id,extra_field_values,field_values, template_data, template_id, case_id, rowid, from, screen1_flag, screen2_flag,true,true);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure during submit is only logged; the user gets no message and stays
                    // on the form.
                    e.printStackTrace();

                }
            }
        });
    }

    /* get the prefilled vahan value for the given field id */
    public String getPrefillVahanData(String field_type) {
        // Returns "" when nothing is stored, the id is absent or the JSON fails to parse; the
        // stored JSON is parsed again on every call. For stored data {"12":{"value":"Diesel"}} a
        // call with "12" returns "Diesel".
        String value = "";
        try {
            if (vahan_data != null && !vahan_data.equalsIgnoreCase("")) {
                JSONObject jsonObject = new JSONObject(vahan_data);
                if (jsonObject != null && jsonObject.has(field_type)) {
                    value = jsonObject.getJSONObject(field_type).getString("value");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * scrolls to the first visible field that shows an error
     */
    public void callTextView() {
        // Reset to the no-error state first. After a search that finds nothing, and with no tyre
        // data missing, validate_check is TRUE and validation and check are false.
        validate_check = Boolean.TRUE;
        validation = false;
        check = false;
        // Entries are checked in list order, and the method stops at the first one with a visible
        // error and a visible partner view. If none matches, the flags keep the reset values set
        // above unless tyre data is missing.
        for (int i = 0; i < allError.size(); i++) {
            // A dropdown counts only when the spinner and its container at spinner id plus 600000
            // are both visible, so errors left on hidden fields never block the form.
            if (allError.get(i) instanceof MaterialSpinner) {
                MaterialSpinner spinner = (MaterialSpinner) allError.get(i);
                if (spinner.getVisibility() == View.VISIBLE && spinner.getError() != null && !spinner.getError().equals("")) {
                    View view = findViewById(spinner.getId() + 600000);
                    if (view != null && view.getVisibility() == View.VISIBLE) {
                        check = true;
                        validate_check = Boolean.FALSE;
                        validation = true;
                        // The scroll targets the container rather than the input, so the field's
                        // whole block comes into view.
                        shiftscreen(view);
                        return;
                    }
                }
            } else if (allError.get(i) instanceof TextInputLayout) {
                // Text, multiselect and checkbox fields keep their error on the layout; both the
                // layout and its container must be visible for it to count.
                TextInputLayout layout = (TextInputLayout) allError.get(i);
                if (layout != null && layout.getVisibility() == View.VISIBLE && layout.getError() != null
                        && !layout.getError().equals("")) {
                    View view = findViewById(layout.getId() + 400000);
                    if (view != null && view.getVisibility() == View.VISIBLE) {
                        check = true;
                        validate_check = Boolean.FALSE;
                        validation = true;
                        shiftscreen(view);
                        return;
                    }
                }
            } else {
                check = false;
            }
        }
        // tyresInvalid closes the gate without scrolling here; the newer tyre validator has
        // already scrolled to the first unselected spinner.
        if (tyresInvalid) {
            check = true;
            validate_check = Boolean.FALSE;
            validation = true;
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; nothing happens when no view has
     * focus, and any exception is only logged.
     */
    public void hideKeyboard() {
        try {
            View currentFocus = getCurrentFocus();
            if (currentFocus != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shiftscreen(final View view) {
        // Posted to the scroll view's queue so the scroll runs after pending layout, when getTop
        // holds the final position. getTop is measured from the view's own parent, so it matches
        // the scroll offset only for views whose parent starts at the top of the scroll content.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    scrollView.smoothScrollTo(0, view.getTop());
                }
            }
        });
    }

    void getNoOfTyres(final Features feature, String rules, final String tyre_with_make) {
        // rules is the selected count text; the database returns the tyre rows for that count
        // asynchronously and the callback builds one condition spinner per tyre.
        LocalDB.getInstance(this).getNoOfTyresBy(rules, new GetTyres() {
            @SuppressLint("ResourceType")
            @Override
            public void onSuccess(List<TyreData> tyres) {
                tyresList = getCRBMDataTyres(tyres);

                for (int i = 0; i < tyresList.size(); i++) {

                    // The caller passes only "tyres" or "tyres_with_make"; the plain type gets the
                    // plain spinner layout and the other gets the layout with a make field.
                    if (tyre_with_make.equals("tyres")) {
                        child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                    } else {
                        child = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material, null);
                    }
                    MaterialSpinner spinner = (MaterialSpinner) child.findViewById(R.id.spinner);
                    spinner.setHint(tyresList.get(i).getId());
                    // Per-tyre ids start at 190001 so they never clash with the count spinner at
                    // 190000; the validator reads them back as 190000 + i + 1 and the make fields
                    // as 130000 + i + 1.
                    spinner.setId(190000 + i + 1);

                    if (tyre_with_make.equals("tyres_with_make")) {
                        EditText etxt = (EditText) child.findViewById(R.id.makeET);
                        etxt.setId(130000 + i + 1);
                    }

                    // The placeholder names the tyre and the remaining entries come from its
                    // comma-separated options: a tyre "Front" with options "Good,Worn" gives the
                    // placeholder, "Good" and "Worn", and index 1 is preselected.
                    String[] strings = (getString(R.string.select_lower_case) + tyresList.get(i).getId() + "," + tyresList.get(i).getName()).split(",");
                    /* set adapter using arrayAdapter */
                    ArrayAdapter adapter = new ArrayAdapter<String>(NewCaseStep2Activity.this, R.layout.text_spiner, strings);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    spinner.setAdapter(adapter);
                    if (strings.length > 1) {
                        spinner.setSelection(1);
                    }

                    // feature is whatever the count listener held, which is null for the count
                    // spinner built in getNoOfTyres(LinearLayout, Features); the listener's null
                    // checks then skip any rule lookup.
                    spinner.setOnItemSelectedListener(new CustomOnItemClickListener(spinner, feature));
                    /* if view is not null then adding the child into subchild */
                    if (child != null) {
                        subchild.addView(child);
                    }
                }
                // subchild joins the wrapper only the first time; later counts reuse it after it
                // has been emptied.
                if (subchild != null && subchild.getParent() == null) {
                    subchildTyres.addView(subchild);
                }
            }

            // A database failure leaves the tyre rows empty and shows no message.
            @Override
            public void onFailure(String response) {

            }
        });
    }

    /**
     * setting the spinner w.r.t the selected option: 2, 3 or 4 tyres, 2 single axles,
     * or 3 to 13 multi axles
     */
    @SuppressLint("ResourceType")
    void addTyres(final LinearLayout addLayout, final Features feature) {
        // The wrapper takes feature id plus 55000, the id that the show, hide and validation code
        // use for tyre fields.
        subchildTyres.setId(feature.getId() + 55000);

        // The wrapper is a single view, so a second tyre field in one template would add it again;
        // addView then throws because it already has a parent, and the catch in onCreate shows
        // that as a toast.
        addLayout.addView(subchildTyres);
        child = getLayoutInflater().inflate(R.layout.tyres_layout_material, null);
        mRgAllButtons = (RadioGroup) child.findViewById(R.id.radioGroup);
        this.addLayout = (LinearLayout) child.findViewById(R.id.mainlayout);
        linear_noof = (LinearLayout) child.findViewById(R.id.linear_noof);
        noofitems = (MaterialSpinner) child.findViewById(R.id.noofitems);
        // Each radio change empties the rows, clears the count error and rebuilds the count
        // options, and tyre_from records the mode that the count listener and the validator rely
        // on.
        mRgAllButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                NewCaseStep2Activity.this.addLayout.removeAllViews();
                noofitems.setError("");
                // Tyre mode offers 2, 3 or 4 tyres behind a placeholder and waits for the user to
                // pick one before any rows exist.
                if (group.getCheckedRadioButtonId() == R.id.radio_tyre) {
                    linear_noof.setVisibility(View.VISIBLE);
                    noofitems.setHint(getString(R.string.no_of_tyres));
                    String[] strings = (getString(R.string.select_no_of_tyres) + ",2,3,4").split(",");
                    adapter = new ArrayAdapter<String>(NewCaseStep2Activity.this, R.layout.text_spiner, strings);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    noofitems.setAdapter(adapter);
                    noofitems.setSelection(0);
                    tyre_from = 0;
                } else if (group.getCheckedRadioButtonId() == R.id.radio_singleaxle) {
                    // Single axle hides the count row, offers only 2 and selects it, then builds
                    // the axles at once: front axle, rear axle and the spare entry.
                    linear_noof.setVisibility(View.GONE);
                    noofitems.setHint(getString(R.string.no_of_single_axle));
                    String[] strings = (getString(R.string.select_no_of_single_axle) + ",2").split(",");
                    adapter = new ArrayAdapter<String>(NewCaseStep2Activity.this, R.layout.text_spiner, strings);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    noofitems.setAdapter(adapter);
                    noofitems.setSelection(1);
                    tyre_from = 1;
                    generateMultiAxleData(noofitems.getSelectedItem().toString(), NewCaseStep2Activity.this.addLayout, feature);

                } else {
                    // Multi axle offers 3 to 13 axles behind a placeholder; rows appear once a
                    // count is chosen.
                    linear_noof.setVisibility(View.VISIBLE);
                    noofitems.setHint(getString(R.string.no_of_multi_axle));
                    String[] strings = (getString(R.string.select_no_of_multi_axle) + ",3,4,5,6,7,8,9,10,11,12,13").split(",");
                    adapter = new ArrayAdapter<String>(NewCaseStep2Activity.this, R.layout.text_spiner, strings);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    noofitems.setAdapter(adapter);
                    noofitems.setSelection(0);
                    tyre_from = 2;
                }

            }
        });

        // Before any radio is chosen the tyre-count options are loaded, matching tyre_from's
        // initial 0.
        String[] spinLable = (getString(R.string.select_no_of_tyres) + ",2,3,4").split(",");
        adapter = new ArrayAdapter<String>(this, R.layout.text_spiner, spinLable);
        adapter.setDropDownViewResource(R.layout.spiner_view);
        noofitems.setAdapter(adapter);
        noofitems.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                // Position 0 is the placeholder and removes the rows. Any other position rebuilds
                // them from the selected count text, as tyres in mode 0 and as axles in the other
                // two modes.
                if (position == 0) {
                    noofitems.setError("");
                    NewCaseStep2Activity.this.addLayout.removeAllViews();
                } else {
                    noofitems.setError("");
                    if (tyre_from == 0) {
                        generateTyresData(noofitems.getSelectedItem().toString(), NewCaseStep2Activity.this.addLayout, feature);
                    } else if (tyre_from == 1) {
                        generateMultiAxleData(noofitems.getSelectedItem().toString(), NewCaseStep2Activity.this.addLayout, feature);
                    } else {
                        generateMultiAxleData(noofitems.getSelectedItem().toString(), NewCaseStep2Activity.this.addLayout, feature);
                    }
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner parent) {

            }

        });


        /* if view is not null then adding the child into subchildTyres */
        if (child != null) {
            subchildTyres.addView(child);
        }

        // A tyre field with a parent starts hidden like every other child field.
        if (feature.getParent_id() != 0) {
            subchildTyres.setVisibility(View.GONE);
        }

    }

    /**
     * get tyres List of numbers
     */
    void getNoOfTyres(final LinearLayout addLayout, final Features feature) {
        // Uses the same wrapper as addTyres, so a template can hold only one tyre field of either
        // kind.
        subchildTyres.setId(feature.getId() + 55000);
        addLayout.addView(subchildTyres);
        // The available counts come from the local tyre table asynchronously; the count spinner is
        // built inside the callback.
        LocalDB.getInstance(NewCaseStep2Activity.this).getNoOfTyres(new GetTyres() {
            @SuppressLint("ResourceType")
            @Override
            public void onSuccess(List<TyreData> tyres) {
                // Counts are joined with commas, so rows with 2 and 4 tyres give "2,4" and the
                // options become the placeholder, "2" and "4".
                String noOfTyres = getCRBMData(tyres);
                String[] strings = null;
                child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                MaterialSpinner spinner = (MaterialSpinner) child.findViewById(R.id.spinner);
                spinner.setHint(NewCaseStep2Activity.this.getString(R.string.no_of_tyres));
                // The fixed id 190000 is where the older tyre validator and hideChilViews look for
                // the count spinner.
                spinner.setId(190000);

                strings = (getString(R.string.select_no_of_tyres) + "," + noOfTyres).split(",");
                /* set adapter using arrayAdapter */
                ArrayAdapter adapter = new ArrayAdapter<String>(NewCaseStep2Activity.this, R.layout.text_spiner, strings);
                adapter.setDropDownViewResource(R.layout.spiner_view);
                spinner.setAdapter(adapter);
                // The first real count is preselected so a tyre count exists without user action.
                spinner.setSelection(1);
                Validation_rules validation_rules = feature.getValidation_rules();
                // This constructor carries the field type and leaves features null, which routes
                // selections to getNoOfTyres instead of the show and hide rules.
                spinner.setOnItemSelectedListener(new CustomOnItemClickListener(spinner, validation_rules, feature.getField_type(), addLayout));

                /* if view is not null then adding the child into subchildTyres */
                if (child != null) {
                    subchildTyres.addView(child);
                }

                if (feature.getParent_id() != 0) {
                    subchildTyres.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String response) {

            }
        });
    }

    public void requestCases(final String from, String branch_id, String exe_id) {
        // clients_request carries from, which updateCaseStatus also maps to a local status on
        // success; the bottom sheet passes "1".
        HashMap<String, String> map = new HashMap<>();
        map.put("case_id", case_id);
        map.put("clients_request", from);
        map.put("branch_id", branch_id);
        map.put("request_to", exe_id);
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.clients_request));
        RetrofitClient.getInstance().apiCall(this, map, true, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // Status 1 updates the local row; 90 forces a logout with the server's popup
                    // text; 19 shows the details and deletes the local case; any other status goes
                    // to the shared error handler.
                    if (status == 1) {
                        try {
                            updateCaseStatus(from);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(NewCaseStep2Activity.this, jsonObject.getString("popup_header"),
                                jsonObject.getString("popup_description"));
                    } else if (status == 19) {
                        try {
                            Toast.makeText(NewCaseStep2Activity.this, jsonObject.getString("details"), Toast.LENGTH_SHORT).show();
                            deleteCase(case_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utility.apiErrorStatusRes(NewCaseStep2Activity.this, status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                // The alert title depends on the case-name preference: a generic title when it is
                // empty, the isIsMnova wording when that flag is on, else "Add" followed by the
                // configured name.
                Validation validation = new Validation();
                if (Pref.getIn().getCaseName().equals("")) {
                    validation.showErrorAlert(getString(R.string.add_case), response,
                            NewCaseStep2Activity.this, null, null);
                } else if (Pref.getIn().isIsMnova()) {
                    validation.showErrorAlert(getString(R.string.add) + " " + getString(R.string.case_text_mnova),
                            response, NewCaseStep2Activity.this, null, null);
                } else {
                    validation.showErrorAlert(getString(R.string.add) + " "
                            + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()),
                            response, NewCaseStep2Activity.this, null, null);
                }
            }
        });
    }

    /**
     * deletes the case from the local db and goes back to the home screen
     */
    public void deleteCase(final String case_id) {
        // The delete runs on an io thread, and the home screen opens on the main thread only after
        // it completes.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao()
                        .deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onComplete() {
                Intent intent = new Intent(NewCaseStep2Activity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Each setFlags call replaces the flags set before it, so the intent leaves with
                // NEW_TASK and CLEAR_TASK, which opens home in a fresh task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
            }

            @Override
            public void onSubscribe(Disposable d) {

            }
        });
    }

    public void internalDialog() {
        LocaleManager.setLocale(this);

        // The sheet can only be left through the request button: it is not cancelable, ignores
        // outside taps, cannot be dragged, and opens fully expanded.
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        // set custom view
        dialog.setContentView(R.layout.popup_internal);

        Spinner spinner_branch = (Spinner) dialog.findViewById(R.id.select_branch);
        Spinner spinner_user = (Spinner) dialog.findViewById(R.id.select_user);
        Button btn_request = (Button) dialog.findViewById(R.id.btn_request);
        TextView va_user = dialog.findViewById(R.id.va_user);
        TextView val_branch = dialog.findViewById(R.id.val_branch);


        // Mode 0 loads the branches for the stored company and region into the branch spinner.
        fetchBraches(0, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), "", spinner_branch);

        spinner_branch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                spinner_branch.getSelectedItem().toString();
                // Choosing a branch loads its users into the user spinner; returning to the
                // placeholder clears both ids and leaves the user spinner with only its
                // placeholder.
                if (position > 0) {
                    val_branch.setVisibility(View.GONE);
                    // branchList starts with the same placeholder as the adapter, so the spinner
                    // position indexes it directly.
                    branch_id = branchList.get(position).getId();
                    fetchBraches(1, Pref.getIn().getComp_id(), Pref.getIn().getRegion_id(), branch_id, spinner_user);
                } else {
                    branch_id = "";
                    exe_id = "";
                    userList.clear();
                    GeneralPojo initial = new GeneralPojo();
                    initial.setId("");
                    initial.setName(getString(R.string.screen1_select_user));
                    userList.add(initial);
                    userAdapter = new SpinnerCustomAdapter(NewCaseStep2Activity.this, userList, R.layout.text_spiner, R.layout.spiner_view);
                    spinner_user.setAdapter(userAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });
        spinner_user.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // A real user choice hides the user warning and stores its id; the placeholder
                // clears exe_id.
                if(position>0){
                    va_user.setVisibility(View.GONE);
                    exe_id=userList.get(position).getId();
                }else{
                    exe_id="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btn_request.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Both spinners must be past their placeholders; the first one still unset shows
                // its warning and the sheet stays open. Otherwise the request is sent with
                // clients_request "1" and the sheet closes.
                if (spinner_branch.getSelectedItemPosition() == 0) {
                    val_branch.setVisibility(View.VISIBLE);
                } else if (spinner_user.getSelectedItemPosition() == 0) {
                    va_user.setVisibility(View.VISIBLE);
                } else {
                    val_branch.setVisibility(View.GONE);
                    va_user.setVisibility(View.GONE);
                    requestCases("1", branch_id, exe_id);
                    dialog.dismiss();
                }
            }
        });


        // show dialog on screen
        dialog.show();

    }

    void fetchBraches(final int from, String c_id, String ro_id, String bo_id, final Spinner spinner) {
        // Mode 0 fills branchList from the bo columns and mode 1 fills userList from the be
        // columns, skipping the logged-in user; each list gets its placeholder first so positions
        // match. Other modes do nothing, and a failed query leaves the spinner unchanged.
        LocalDB.getInstance(this).getBranches(from, c_id, ro_id, bo_id, new GetBranches() {

            @Override
            public void onSuccess(List<BranchUsers> branchUsers) {
                switch (from) {
                    case 0:
                        branchList.clear();
                        GeneralPojo initialBranch = new GeneralPojo();
                        initialBranch.setId("");
                        initialBranch.setName(getString(R.string.screen1_select_branch));
                        branchList.add(initialBranch);
                        branchList.addAll(getCRBMData(branchUsers, 2));
                        brachAdatper = new SpinnerCustomAdapter(NewCaseStep2Activity.this, branchList, R.layout.text_spiner, R.layout.spiner_view);
                        spinner.setAdapter(brachAdatper);

                        break;
                    case 1:
                        userList.clear();
                        GeneralPojo initial = new GeneralPojo();
                        initial.setId("");
                        initial.setName(getString(R.string.screen1_select_user));
                        userList.add(initial);
                        userList.addAll(getCRBMData(branchUsers, 4));
                        userAdapter = new SpinnerCustomAdapter(NewCaseStep2Activity.this, userList, R.layout.text_spiner, R.layout.spiner_view);
                        spinner.setAdapter(userAdapter);
                        break;
                }
            }

            @Override
            public void onFailure(String res) {

            }
        });
    }

    String getCRBMData(List<TyreData> data) {
        // Each row's tyre count is appended after a comma and the leading comma stripped: counts 2
        // and 4 give ",2,4" and then "2,4". An empty list returns "".
        String from = "";
        for (int i = 0; i < data.size(); i++) {
            from += "," + data.get(i).getNo_tyres();
        }
        if (!from.equals("")) {
            from = from.substring(1, from.length());
        }
        return from;
    }

    ArrayList<GeneralPojo> getCRBMDataTyres(List<TyreData> data) {
        // Each tyre row becomes a pojo whose id is the tyre name and whose name holds its
        // comma-separated condition options, which getNoOfTyres later splits.
        ArrayList<GeneralPojo> from = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo pojo = new GeneralPojo();
            pojo.setId(data.get(i).getTyre_name());
            pojo.setName(data.get(i).getTyre_values());
            from.add(pojo);
        }
        return from;
    }

    /**
     * Builds one entry per row, skipping the logged-in user's own be row. from picks the
     * column pair: 0 client (plus category id), 1 ro, 2 bo, 3 bm, 4 be. Any other value yields
     * entries with nothing set.
     */
    ArrayList<GeneralPojo> getCRBMData(List<BranchUsers> data, int from) {
        ArrayList<GeneralPojo> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            GeneralPojo pojo = new GeneralPojo();
            if (from == 0) {
                pojo.setId(data.get(i).getClient_id());
                pojo.setName(data.get(i).getClient_name());
                pojo.setCatid(data.get(i).getClient_cat_id());
            } else if (from == 1) {
                pojo.setId(data.get(i).getRo_id());
                pojo.setName(data.get(i).getRo_name());
            } else if (from == 2) {
                pojo.setId(data.get(i).getBo_id());
                pojo.setName(data.get(i).getBo_name());
            } else if (from == 3) {
                pojo.setId(data.get(i).getBm_id());
                pojo.setName(data.get(i).getBm_name());
            } else if (from == 4) {
                // The logged-in user's own row is skipped and not added to the list.
                if(!data.get(i).getBe_id().equalsIgnoreCase(Pref.getIn().getId())){
                    pojo.setId(data.get(i).getBe_id());
                    pojo.setName(data.get(i).getBe_name());
                } else {
                    continue;
                }
            }
            list.add(pojo);
        }
        return list;
    }

    // Child views are found by their field id; their containers use the id plus fixed offsets
    // (+600000 / +55000 for the wrappers, +200000 for the view that shows the error).
    public void showChildViews(Features mDynamicField, String event_value, int from) {
        // All children of this field are hidden and reset first, recursively, so only the children
        // named by the new value's action end up visible.
        hideChilViews(mDynamicField.getId(), from);
        if (from == 0) {
            // from picks the rule map: 0 uses jsonMap for the main form, 1 uses extraJsonMap for
            // the report fields. A null map or a null child list leaves everything hidden.
            if (jsonMap != null) {
                if (mDynamicField.getChild_ids() != null) {
                    for (int i = 0; i < mDynamicField.getChild_ids().size(); i++) {
                        try {
                            // Actions are keyed by the selected option text, or by checked and
                            // unchecked for checkboxes. For
                            // {"40":{"child_ids":[41,42],"action":{"Yes":{"type":"show","child_ids":[41]}}}},
                            // choosing "Yes" on field 40 hides 41 and 42, then shows 41.
                            if (jsonMap.getJSONObject(mDynamicField.getId() + "").getJSONObject("action").has(event_value)) {
                                JSONObject jsonObject = jsonMap.getJSONObject(mDynamicField.getId() + "").getJSONObject("action").getJSONObject(event_value);
                                // A show action reveals each named child's container, or its tyre
                                // wrapper at id plus 55000 when no container exists.
                                if (jsonObject.getString("type").equalsIgnoreCase("show")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("child_ids");
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        if ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000) != null) {
                                            ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000)).setVisibility(View.VISIBLE);
                                        } else if ((ViewGroup) findViewById(jsonArray.getInt(k) + 55000) != null) {
                                            ViewGroup v55 = (ViewGroup) findViewById(jsonArray.getInt(k) + 55000);
                                            v55.setVisibility(View.VISIBLE);
                                        }
                                        if (findViewById(jsonArray.getInt(k)) instanceof TextInputEditText || (findViewById(jsonArray.getInt(k)) instanceof EditText)) {
                                            EditText mTextField = ((EditText) findViewById(jsonArray.getInt(k)));
                                            // Revealed text children are emptied unless the
                                            // isIsMnova preference is on, so prefilled values
                                            // survive in that mode.
                                            if (!Pref.getIn().isIsMnova()) {
                                                mTextField.setText("");
                                            }
                                        } else if ((findViewById(jsonArray.getInt(k)) instanceof MaterialSpinner)) {
                                            MaterialSpinner customSpinner = (MaterialSpinner) findViewById(jsonArray.getInt(k));
                                            // A revealed dropdown with one real option gets it
                                            // selected, and when that dropdown has its own rules
                                            // the cascade continues through showAllChilds.
                                            if (customSpinner.getAdapter().getCount() == 2) {
                                                ((MaterialSpinner) findViewById(jsonArray.getInt(k))).setSelection(1);
                                            }
                                            if (jsonMap.has(jsonArray.getInt(k) + "")) {
                                                showAllChilds((MaterialSpinner) findViewById(jsonArray.getInt(k)));
                                            }
                                        }
                                    }
                                } else if (jsonObject.getString("type").equalsIgnoreCase("dependent")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("child_ids");
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        if ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000) != null) {
                                            ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000)).setVisibility(View.VISIBLE);
                                            if (findViewById(jsonArray.getInt(k)) instanceof MaterialSpinner) {
                                                MaterialSpinner customSpinner = (MaterialSpinner) findViewById(jsonArray.getInt(k));
                                                ArrayList<String> list = new ArrayList<String>();
                                                list.addAll(Arrays.asList(jsonObject.getString("child_values").split(",")));

                                                String[] mStringList = list.toArray(new String[list.size()]);
                                                ArrayAdapter adapter = new ArrayAdapter(NewCaseStep2Activity.this, R.layout.text_spiner, mStringList);
                                                adapter.setDropDownViewResource(R.layout.spiner_view);
                                                customSpinner.setAdapter(adapter);
                                                if (mStringList.length == 2) {
                                                    ((MaterialSpinner) findViewById(jsonArray.getInt(k))).setSelection(1);
                                                }
                                                if (jsonMap.has(jsonArray.getInt(k) + "")) {
                                                    showAllChilds(customSpinner);
                                                }
                                            }

                                            if (findViewById(jsonArray.getInt(k)) instanceof MaterialSpinner) {
                                                ((MaterialSpinner) findViewById(jsonArray.getInt(k))).setError("");
                                            }
                                        }
                                    }
                                }
                            } else {
                                // With no action for this value the children stay hidden, as the
                                // hide at the top already left them.
                                hideChilViews(mDynamicField.getId(), from);
                            }
                        } catch (JSONException e) {
                            // A missing map entry or field for this id throws JSONException,
                            // caught here, which leaves the children hidden.
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (from == 1) {
            // The report branch mirrors the main one with extraJsonMap and also clears the error
            // on each revealed field, so earlier failures do not linger.
            if (extraJsonMap != null) {
                if (mDynamicField.getChild_ids() != null) {
                    for (int i = 0; i < mDynamicField.getChild_ids().size(); i++) {
                        try {
                            if (extraJsonMap.getJSONObject(mDynamicField.getId() + "").getJSONObject("action").has(event_value)) {
                                JSONObject jsonObject = extraJsonMap.getJSONObject(mDynamicField.getId() + "").getJSONObject("action").getJSONObject(event_value);
                                if (jsonObject.getString("type").equalsIgnoreCase("show")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("child_ids");
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        if ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000) != null) {
                                            ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000)).setVisibility(View.VISIBLE);
                                        } else if ((ViewGroup) findViewById(jsonArray.getInt(k) + 55000) != null) {
                                            ViewGroup v55 = (ViewGroup) findViewById(jsonArray.getInt(k) + 55000);
                                            v55.setVisibility(View.VISIBLE);
                                        }
                                        if (findViewById(jsonArray.getInt(k)) instanceof TextInputEditText || (findViewById(jsonArray.getInt(k)) instanceof EditText)) {
                                            // The cast below assumes every text child has a
                                            // TextInputLayout at id plus 200000, as the text
                                            // fields built in onCreate do.
                                            EditText mTextField = ((EditText) findViewById(jsonArray.getInt(k)));
                                            if (!Pref.getIn().isIsMnova()) {
                                                mTextField.setText("");
                                            }
                                            ((TextInputLayout) findViewById(jsonArray.getInt(k) + 200000)).setError("");
                                        } else if ((findViewById(jsonArray.getInt(k)) instanceof MaterialSpinner)) {
                                            MaterialSpinner customSpinner = (MaterialSpinner) findViewById(jsonArray.getInt(k));
                                            customSpinner.setError("");
                                            if (customSpinner.getAdapter().getCount() == 2) {
                                                ((MaterialSpinner) findViewById(jsonArray.getInt(k))).setSelection(1);
                                            }
                                            if (extraJsonMap.has(jsonArray.getInt(k) + "")) {
                                                extraShowAllChilds((MaterialSpinner) findViewById(jsonArray.getInt(k)));
                                            }
                                        }
                                    }
                                } else if (jsonObject.getString("type").equalsIgnoreCase("dependent")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("child_ids");
                                    for (int k = 0; k < jsonArray.length(); k++) {
                                        if ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000) != null) {
                                            ((ViewGroup) findViewById(jsonArray.getInt(k) + 600000)).setVisibility(View.VISIBLE);
                                            if (findViewById(jsonArray.getInt(k)) instanceof MaterialSpinner) {
                                                MaterialSpinner customSpinner = (MaterialSpinner) findViewById(jsonArray.getInt(k));
                                                ArrayList<String> list = new ArrayList<String>();
                                                list.addAll(Arrays.asList(jsonObject.getString("child_values").split(",")));

                                                String[] mStringList = list.toArray(new String[list.size()]);
                                                ArrayAdapter adapter = new ArrayAdapter(NewCaseStep2Activity.this, R.layout.text_spiner, mStringList);
                                                adapter.setDropDownViewResource(R.layout.spiner_view);
                                                customSpinner.setAdapter(adapter);
                                                if (mStringList.length == 2) {
                                                    ((MaterialSpinner) findViewById(jsonArray.getInt(k))).setSelection(1);
                                                }
                                                if (extraJsonMap.has(jsonArray.getInt(k) + "")) {
                                                    extraShowAllChilds(customSpinner);
                                                }
                                            }

                                            if (findViewById(jsonArray.getInt(k)) instanceof MaterialSpinner) {
                                                ((MaterialSpinner) findViewById(jsonArray.getInt(k))).setError("");
                                            }
                                        }
                                    }
                                }
                            } else {
                                hideChilViews(mDynamicField.getId(), from);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    // Child containers use the child id + 600000 (or + 55000), their input layouts the child id + 200000.
    public void showAllChilds(MaterialSpinner sel_spinner){
        // Cascades a rule from a dropdown selected by code: nothing happens at the placeholder,
        // and the action is read for the selected text. A missing entry throws inside the try and
        // is only logged.
        if(sel_spinner.getSelection()>0){
            try {

                JSONObject jsonObject_show=jsonMap.getJSONObject(sel_spinner.getId()+"");
                JSONObject actionJSON = jsonObject_show.getJSONObject("action");
                JSONObject queryType = actionJSON.getJSONObject(sel_spinner.getSelectedItem().toString());

                // show reveals and resets children as showChildViews does, recursing into revealed
                // dropdowns that have rules, so nested rules are applied depth first.
                if(queryType.getString("type").equalsIgnoreCase("show")){
                    JSONArray jsonArray= queryType.getJSONArray("child_ids");
                    for (int j=0;j< jsonArray.length();j++)
                    {

                        if((ViewGroup)findViewById(jsonArray.getInt(j)+600000) != null){
                            ((ViewGroup)findViewById(jsonArray.getInt(j)+600000)).setVisibility(View.VISIBLE);
                        }else if((ViewGroup)findViewById(jsonArray.getInt(j)+55000) != null){
                            ((ViewGroup)findViewById(jsonArray.getInt(j)+55000)).setVisibility(View.VISIBLE);
                        }
                        if(findViewById(jsonArray.getInt(j)) instanceof TextInputEditText || findViewById(jsonArray.getInt(j)) instanceof EditText ){
                            final EditText et_spinner = (EditText) findViewById(jsonArray.getInt(j));
                            if(!Pref.getIn().isIsMnova()) {
                                et_spinner.setText("");
                            }

                        }else if(findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner){

                            MaterialSpinner spinner=(MaterialSpinner) findViewById(jsonArray.getInt(j));
                            if(spinner.getAdapter().getCount()==2){
                                spinner.setSelection(1);
                            }
                            if(jsonMap.has(jsonArray.getInt(j)+""))
                                showAllChilds(spinner);

                        }
                    }

                }else if(queryType.getString("type").equalsIgnoreCase("dependent")){

                    // dependent swaps each child dropdown's options for child_values and selects
                    // the single real option when there is exactly one; this main-form method does
                    // not recurse further from that dropdown.
                    JSONArray jsonArray= queryType.getJSONArray("child_ids");
                    for (int j=0;j< jsonArray.length();j++) {
                        if((ViewGroup)findViewById(jsonArray.getInt(j)+600000) != null){
                            ((ViewGroup)findViewById(jsonArray.getInt(j)+600000)).setVisibility(View.VISIBLE);

                            if(findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner){

                                MaterialSpinner spinner = (MaterialSpinner) findViewById(jsonArray.getInt(j));
                                List<String> list = new ArrayList<String>();
                                list.addAll(Arrays.asList(queryType.getString("child_values").split(",")));
                                String[] stringTypeArray = list.toArray(new String[list.size()]);
                                ArrayAdapter<String> stateAdapter =new ArrayAdapter(this,R.layout.text_spiner,stringTypeArray);
                                stateAdapter.setDropDownViewResource(R.layout.spiner_view);
                                spinner.setAdapter(stateAdapter);
                                if(stringTypeArray.length==2){
                                    spinner.setSelection(1);
                                }

                            }
                        }
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same rules as showAllChilds, read from extraJsonMap. It also clears the error on each text
     * child's layout at id+200000 and on each dropdown child itself.
     */
    public void extraShowAllChilds(MaterialSpinner sel_spinner){
        // Same cascade over extraJsonMap; in the dependent branch a refilled dropdown with its own
        // rules continues the cascade as well.
        if(sel_spinner.getSelection()>0) {
            try {

                JSONObject jsonObject_show = extraJsonMap.getJSONObject(sel_spinner.getId() + "");
                JSONObject actionJSON = jsonObject_show.getJSONObject("action");
                JSONObject queryType = actionJSON.getJSONObject(sel_spinner.getSelectedItem().toString());

                if(queryType.getString("type").equalsIgnoreCase("show")){

                    JSONArray jsonArray= queryType.getJSONArray("child_ids");
                    for (int j=0;j< jsonArray.length();j++)
                    {

                        if((ViewGroup)findViewById(jsonArray.getInt(j)+600000) != null){
                            ((ViewGroup)findViewById(jsonArray.getInt(j)+600000)).setVisibility(View.VISIBLE);
                        }else if((ViewGroup)findViewById(jsonArray.getInt(j)+55000) != null){
                            ((ViewGroup)findViewById(jsonArray.getInt(j)+55000)).setVisibility(View.VISIBLE);
                        }
                        if(findViewById(jsonArray.getInt(j)) instanceof TextInputEditText|| findViewById(jsonArray.getInt(j)) instanceof EditText){
                            final EditText et_spinner = (EditText) findViewById(jsonArray.getInt(j));
                            if(!Pref.getIn().isIsMnova()) {
                                et_spinner.setText("");
                            }
                            // The cast assumes a layout at id plus 200000; a text child without
                            // one throws, and the catch below ends the loop there.
                            TextInputLayout view_layout = (TextInputLayout) findViewById(jsonArray.getInt(j)+200000);
                            view_layout.setError("");

                        }else if(findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner){

                            MaterialSpinner spinner=(MaterialSpinner) findViewById(jsonArray.getInt(j));
                            spinner.setError("");
                            if(spinner.getAdapter().getCount()==2){
                                spinner.setSelection(1);
                            }

                            if(extraJsonMap.has(jsonArray.getInt(j)+""))
                                extraShowAllChilds(spinner);

                        }
                    }

                }else if(queryType.getString("type").equalsIgnoreCase("dependent")){

                    JSONArray jsonArray= queryType.getJSONArray("child_ids");
                    for (int j=0;j< jsonArray.length();j++) {
                        if((ViewGroup)findViewById(jsonArray.getInt(j)+600000) != null){
                            ((ViewGroup)findViewById(jsonArray.getInt(j)+600000)).setVisibility(View.VISIBLE);

                            if(findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner){

                                MaterialSpinner spinner = (MaterialSpinner) findViewById(jsonArray.getInt(j));
                                List<String> list = new ArrayList<String>();
                                list.addAll(Arrays.asList(queryType.getString("child_values").split(",")));
                                String[] stringTypeArray = list.toArray(new String[list.size()]);
                                ArrayAdapter<String> stateAdapter =new ArrayAdapter(this,R.layout.text_spiner,stringTypeArray);
                                stateAdapter.setDropDownViewResource(R.layout.spiner_view);
                                spinner.setAdapter(stateAdapter);
                                if(stringTypeArray.length==2){
                                    spinner.setSelection(1);
                                }
                                if(extraJsonMap.has(jsonArray.getInt(j)+""))
                                    extraShowAllChilds(spinner);
                            }

                            if (findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner) {
                                ((MaterialSpinner) findViewById(jsonArray.getInt(j))).setError("");
                            }

                        }
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("ResourceType")
    public void hideChilViews(int id, int type){
        //type = 0 hides children listed in jsonMap
        //type = 1 hides children listed in extraJsonMap
        try {
            // Uses the entry's top-level child_ids, the full set of children whatever value is
            // selected.
            if(type==0 && jsonMap!=null && jsonMap.has(id+"")) {
                JSONObject jsonObject_hide=jsonMap.getJSONObject(id+"");
                JSONArray jsonArray_child=jsonObject_hide.getJSONArray("child_ids");
                for (int j=0;j< jsonArray_child.length();j++) {
                    int view_id = jsonArray_child.getInt(j);

                    // A child with a normal container is hidden and reset by type; a child with
                    // only a tyre wrapper at id plus 55000 is hidden and its tyre rows cleared.
                    if((ViewGroup)findViewById(jsonArray_child.getInt(j)+600000) != null) {
                        ((ViewGroup)findViewById(jsonArray_child.getInt(j)+600000)).setVisibility(View.GONE);

                        if(findViewById(view_id) instanceof MaterialSpinner) {
                            MaterialSpinner spinner=(MaterialSpinner) findViewById(view_id);
                            spinner.setError("");
                            MaterialSpinner spin = (MaterialSpinner) findViewById(view_id);
                            spin.getSelectedItem().toString();
                            // Resetting to the placeholder means a later show starts with nothing
                            // chosen.
                            spin.setSelection(0);

                        } else if(findViewById(view_id) instanceof TextInputEditText || findViewById(view_id) instanceof EditText){
                            TextInputLayout view_layout = (TextInputLayout) findViewById(view_id+200000);
                            view_layout.setError("");
                            TextView view = (EditText) findViewById(view_id);
                            // Text is kept when isIsMnova is on, matching the show paths.
                            if(!Pref.getIn().isIsMnova()) {
                                view.setText("");
                            }


                        }else if(findViewById(view_id) instanceof CheckBox){
                            TextInputLayout view_layout = (TextInputLayout) findViewById(view_id+200000);
                            view_layout.setError("");
                            CheckBox view =(CheckBox)findViewById(view_id);
                            view.setChecked(false);

                        }else{
                            // Any other child type is treated as tyre content: the per-tyre rows
                            // are removed and the count spinner at 190000 returns to its
                            // placeholder when it exists.
                            try {
                                subchild.removeAllViews();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(findViewById(190000) instanceof MaterialSpinner){
                                MaterialSpinner spin = (MaterialSpinner) findViewById(190000);
                                spin.setSelection(0);
                            }
                        }

                        // Recurses on the child's own id so grandchildren are hidden too. The map
                        // must be free of cycles: an id listing an ancestor would recurse until
                        // the stack overflows, and that Error is not caught by the Exception
                        // handler below.
                        hideChilViews(jsonArray_child.getInt(j),type);

                    }else if((ViewGroup)findViewById(jsonArray_child.getInt(j)+55000) != null) {
                        ((ViewGroup)findViewById(jsonArray_child.getInt(j)+55000)).setVisibility(View.GONE);
                        try {
                            subchild.removeAllViews();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(findViewById(190000) instanceof MaterialSpinner){
                            MaterialSpinner spin = (MaterialSpinner) findViewById(190000);
                            spin.setSelection(0);
                        }
                    }

                }

            }
            // The same walk over extraJsonMap for report fields; type picks the map, and the two
            // checks are independent.
            if(type==1 && extraJsonMap!=null && extraJsonMap.has(id+"")) {
                JSONObject jsonObject_hide=extraJsonMap.getJSONObject(id+"");
                JSONArray jsonArray_child=jsonObject_hide.getJSONArray("child_ids");
                for (int j=0;j< jsonArray_child.length();j++) {
                    int view_id = jsonArray_child.getInt(j);

                    if((ViewGroup)findViewById(jsonArray_child.getInt(j)+600000) != null) {
                        ((ViewGroup)findViewById(jsonArray_child.getInt(j)+600000)).setVisibility(View.GONE);

                        if(findViewById(view_id) instanceof MaterialSpinner) {
                            MaterialSpinner spinner=(MaterialSpinner) findViewById(view_id);
                            spinner.setError("");
                            MaterialSpinner spin = (MaterialSpinner) findViewById(view_id);
                            spin.getSelectedItem().toString();
                            spin.setSelection(0);

                        } else if(findViewById(view_id) instanceof TextInputEditText || findViewById(view_id) instanceof EditText){
                            TextInputLayout view_layout = (TextInputLayout) findViewById(view_id+200000);
                            view_layout.setError("");
                            TextView view = (EditText) findViewById(view_id);
                            if(!Pref.getIn().isIsMnova()) {
                                view.setText("");
                            }


                        }else if(findViewById(view_id) instanceof CheckBox){
                            TextInputLayout view_layout = (TextInputLayout) findViewById(view_id+200000);
                            view_layout.setError("");
                            CheckBox view =(CheckBox)findViewById(view_id);
                            view.setChecked(false);

                        }else{
                            try {
                                subchild.removeAllViews();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if(findViewById(190000) instanceof MaterialSpinner){
                                MaterialSpinner spin = (MaterialSpinner) findViewById(190000);
                                spin.setSelection(0);
                            }
                        }

                        hideChilViews(jsonArray_child.getInt(j),type);

                    }else if((ViewGroup)findViewById(jsonArray_child.getInt(j)+55000) != null) {
                        ((ViewGroup)findViewById(jsonArray_child.getInt(j)+55000)).setVisibility(View.GONE);
                        try {
                            subchild.removeAllViews();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(findViewById(190000) instanceof MaterialSpinner){
                            MaterialSpinner spin = (MaterialSpinner) findViewById(190000);
                            spin.setSelection(0);
                        }
                    }

                }
            }
        } catch (Exception e) {
            // Any exception, such as a missing entry or a text child without its layout, stops the
            // walk at that point.
            e.printStackTrace();
        }
    }

    /**
     * Validates the main-form feature at index position of featuresJsonArray from its live view:
     * it sets the error text, records accepted values under the feature id in fieldValuesHashMap,
     * and finally writes the feature and its value back into the array. Fields whose container is
     * hidden only get their error cleared.
     */
    public void globalValidation(int position, Features features) {

        // The translated name is used in non-English messages; English messages use the raw
        // feature name.
        String text = Utility.getLanguageText(this, features.getName(), "Features");
        Validation_rules validation_rules = features.getValidation_rules();

        if (features.getField_type().equalsIgnoreCase("time") ||
                features.getField_type().equalsIgnoreCase("alphabets") ||
                features.getField_type().equalsIgnoreCase("date") ||
                features.getField_type().equalsIgnoreCase("alphanumeric") ||
                features.getField_type().equalsIgnoreCase("numeric")
        ) {

            // The container at id plus 600000, the input at id and the layout at id plus 200000
            // are all looked up; only a visible container is validated.
            View mInputLayout = findViewById(600000 + features.getId());
            EditText wo_orderbook = (EditText) findViewById(features.getId());

            TextInputLayout mInputLayout1 = (TextInputLayout) findViewById(200000 + features.getId());
            if (mInputLayout != null && mInputLayout.getVisibility() == View.VISIBLE && findViewById(600000 + features.getId()) != null && findViewById(600000 + features.getId()).getVisibility() == View.VISIBLE) {


                if (features.getField_type().equalsIgnoreCase("alphanumeric")
                        || features.getField_type().equalsIgnoreCase("alphabets")
                ) {

                    // An optional field left blank is accepted, and its raw text is recorded in
                    // both the feature and the map.
                    if (features.getValidation_rules().getMandatory() != 1 &&
                            wo_orderbook.getText().toString().trim().length() <= 0) {

                        features.setValue(wo_orderbook.getText().toString());
                        validate_check = true;
                        validation = false;
                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);

                    } else {

                        // With a regex rule the helper checks pattern and length together, and a
                        // true result is handled as a failure.
                        if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {

                            if (Utility.validateRegex(wo_orderbook, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                                validation = true;
                                validate_check = false;

                                // Blank input gets a please-enter message; other failures get the
                                // rule's err_msg followed by a length hint.
                                if (wo_orderbook.getText().toString().trim().length() == 0) {

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                    } else {
                                        mInputLayout1.setError("Please enter " + features.getName());
                                    }
                                } else {

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        // The length part follows max_length: min 10 and max 10
                                        // give "length should be 10 characters", min 5 and max 12
                                        // give "5 to 12 characters", and max_length 0 or less
                                        // falls back to a fixed 5 to 30 text. Other languages
                                        // strip the English "Allowed characters" from err_msg and
                                        // add a localized prefix.
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                                mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                            } else {
                                                mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                            }

                                        } else {
                                            mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                        }
                                    } else {
                                        if (validation_rules.getMax_length() > 0) {
                                            if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                                mInputLayout1.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                            } else {
                                                mInputLayout1.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                            }

                                        } else {
                                            mInputLayout1.setError(validation_rules.getErr_msg() + " and length should be " + " 5 to 30 characters");
                                        }
                                    }
                                }
                            } else {
                                // On success the error is cleared, the flags only flip when they
                                // were failing, and the value is recorded in the feature and the
                                // map.
                                mInputLayout1.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }


                                features.setValue(wo_orderbook.getText().toString());

                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                fieldValuesHashMap.put(features.getId() + "", fieldValues);
                            }
                        } else {
                            // Without a regex, alphabets and alphanumeric fields use their own
                            // length-aware helpers, and the messages only describe length.
                            if (features.getField_type().equalsIgnoreCase("alphabets")) {

                                if (Utility.validAlphabet(wo_orderbook, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                    validate_check = false;
                                    validation = true;
                                    if (wo_orderbook.getText().toString().trim().length() == 0) {

                                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                        } else {
                                            mInputLayout1.setError("Please enter " + features.getName());
                                        }
                                    } else {

                                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                                    mInputLayout1.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    mInputLayout1.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }

                                            } else {
                                                mInputLayout1.setError(getString(R.string.length_should_be_5_to_30));
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                                    mInputLayout1.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    mInputLayout1.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }

                                            } else {
                                                mInputLayout1.setError("Length should be " + " 5 to 30 characters");
                                            }
                                        }
                                    }
                                } else {
                                    mInputLayout1.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(wo_orderbook.getText().toString());

                                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                                    fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                    fieldValuesHashMap.put(features.getId() + "", fieldValues);
                                }
                            } else {
                                if (Utility.validAlphaNumeric(wo_orderbook, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                    validation = true;
                                    validate_check = false;
                                    if (wo_orderbook.getText().toString().trim().length() == 0) {

                                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                        } else {
                                            mInputLayout1.setError("Please enter " + features.getName());
                                        }
                                    } else {

                                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                                    mInputLayout1.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    mInputLayout1.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }

                                            } else {
                                                mInputLayout1.setError(getString(R.string.length_should_be_5_to_30));
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                                    mInputLayout1.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    mInputLayout1.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }

                                            } else {
                                                mInputLayout1.setError("Length should be " + " 5 to 30 characters");
                                            }
                                        }
                                    }
                                } else {
                                    mInputLayout1.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(String.valueOf(wo_orderbook.getText().toString()));

                                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                                    fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                    fieldValuesHashMap.put(features.getId() + "", fieldValues);
                                }
                            }

                        }


                    }
                } else if (features.getField_type().equalsIgnoreCase("numeric")) {

                    // Numeric fields check a value range instead of length: min_value 1 and
                    // max_value 100 produce "value should be in between 1 and 100", equal bounds
                    // produce "value should be" followed by that one value.
                    if (validation_rules.getMandatory() != 1 &&
                            wo_orderbook.getText().toString().trim().length() <= 0) {
                        validate_check = true;
                        validation = false;
                        features.setValue(wo_orderbook.getText().toString());
                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);
                    } else {
                        if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                            if (Utility.validNumericValRegex(wo_orderbook, validation_rules.getMin_value(), validation_rules.getMax_value(), validation_rules.getRegex())) {
                                // Here validation is set before the message is chosen and
                                // validate_check after it; the resulting state matches the text
                                // branches.
                                validation = true;

                                if (wo_orderbook.getText().toString().trim().length() == 0) {

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                    } else {
                                        mInputLayout1.setError("Please enter " + features.getName());
                                    }
                                } else {

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {

                                            mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                        } else {
                                            mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                        }
                                    } else {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                            mInputLayout1.setError(validation_rules.getErr_msg() + " and value should be " + validation_rules.getMin_value());
                                        } else {
                                            mInputLayout1.setError(validation_rules.getErr_msg() + " and value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                        }
                                    }
                                }

                                validate_check = false;

                            } else {
                                mInputLayout1.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }

                                features.setValue(wo_orderbook.getText().toString());

                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                fieldValuesHashMap.put(features.getId() + "", fieldValues);
                            }
                        } else {
                            if (Utility.validNumericVal(wo_orderbook, validation_rules.getMin_value(), validation_rules.getMax_value())) {
                                validation = true;


                                if (wo_orderbook.getText().toString().trim().length() == 0) {

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                    } else {
                                        mInputLayout1.setError("Please enter " + features.getName());
                                    }
                                } else {

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {

                                            mInputLayout1.setError(text + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                        } else {
                                            mInputLayout1.setError(text + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                        }
                                    } else {
                                        if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                            mInputLayout1.setError(features.getName() + " value should be " + validation_rules.getMin_value());
                                        } else {
                                            mInputLayout1.setError(features.getName() + " value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                        }
                                    }
                                }

                                validate_check = false;

                            } else {
                                mInputLayout1.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }

                                features.setValue(wo_orderbook.getText().toString());

                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                fieldValuesHashMap.put(features.getId() + "", fieldValues);
                            }
                        }


                    }
                } else if (features.getField_type().equalsIgnoreCase("date") ||
                        features.getField_type().equalsIgnoreCase("time")) {


                    if (validation_rules.getMandatory() != 1 &&
                            wo_orderbook.getText().toString().trim().length() <= 0) {
                        validate_check = true;
                        validation = false;
                        features.setValue(wo_orderbook.getText().toString());
                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);
                    } else {

                        // Date and time fields are filled only by pickers; an empty mandatory one
                        // asks the user to select a value.
                        if (wo_orderbook.getText().toString().length() == 0) {

                            validation = true;

                            if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                mInputLayout1.setError(getString(R.string.please_select) + " " + text);
                            } else {
                                mInputLayout1.setError("Please select " + features.getName());
                            }

                            validate_check = false;
                        } else {

                            if (features.getField_type().equalsIgnoreCase("time")) {

                                // The time must lie within min_time and max_time, both ends
                                // included.
                                if (Utility.isTimeInBetweenIncludingEndPoints(validation_rules.getMin_time(), validation_rules.getMax_time(), wo_orderbook.getText().toString())) {

                                    mInputLayout1.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }

                                    features.setValue(wo_orderbook.getText().toString());

                                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                                    fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                    fieldValuesHashMap.put(features.getId() + "", fieldValues);
                                } else {
                                    validation = true;

                                    // The message follows which bounds exist: no max gives "should
                                    // be greater than" the min, no min gives "should be less than"
                                    // the max, and both give "should be in range of" min and max.
                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(text + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_time());
                                        } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(text + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_time());
                                        } else if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(text + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                        }
                                    } else {

                                        if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(features.getName() + " should be greater than " + validation_rules.getMin_time());
                                        } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(features.getName() + " should be less than " + validation_rules.getMax_time());
                                        } else if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(features.getName() + " should be in range of " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                        }
                                    }

                                    validate_check = false;
                                }
                            } else {
                                if (Utility.isDateInBetweenIncludingEndPoints(validation_rules.getMin_date(), validation_rules.getMax_date(), wo_orderbook.getText().toString())) {

                                    mInputLayout1.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }

                                    features.setValue(wo_orderbook.getText().toString());

                                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                                    fieldValues.setValue(String.valueOf(wo_orderbook.getText().toString()));
                                    fieldValuesHashMap.put(features.getId() + "", fieldValues);
                                } else {
                                    validation = true;

                                    if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(text + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_date());
                                        } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(text + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_date());
                                        } else if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(text + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                        }
                                    } else {
                                        if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(features.getName() + " should be greater than " + validation_rules.getMin_date());
                                        } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(features.getName() + " should be less than " + validation_rules.getMax_date());
                                        } else if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                            mInputLayout1.setError(features.getName() + " should be in range of " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                        }
                                    }

                                    validate_check = false;
                                }
                            }
                        }
                    }
                }
            } else {
                // A hidden field keeps no error, so callTextView and a later show start clean; its
                // value is not recorded here.
                if (mInputLayout1 != null) {
                    mInputLayout1.setError("");
                }
            }
        } else if (features.getField_type().equalsIgnoreCase("freetext")) {
            EditText mEdt = findViewById(features.getId());
            TextInputLayout mInputLayout1 = findViewById(200000 + features.getId());
            if (mInputLayout1 != null && mInputLayout1.getVisibility() == View.VISIBLE &&
                    findViewById(600000 + features.getId()) != null && findViewById(600000 + features.getId()).getVisibility() == View.VISIBLE) {
                // Freetext mirrors the alphanumeric checks, with validateAddress used when no
                // regex is set.
                if (features.getValidation_rules().getMandatory() != 1 &&
                        mEdt.getText().toString().trim().length() <= 0) {
                    features.setValue(mEdt.getText().toString());
                    validate_check = true;
                    validation = false;
                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                    fieldValues.setValue(String.valueOf(mEdt.getText().toString()));
                    fieldValuesHashMap.put(features.getId() + "", fieldValues);

                    //If not mandatory dont validate it.
                } else {

                    if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {

                        if (Utility.validateRegex(mEdt, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                            validation = true;
                            validate_check = false;

                            if (mEdt.getText().toString().trim().length() == 0) {

                                if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                } else {
                                    mInputLayout1.setError("Please enter " + features.getName());
                                }
                            } else {

                                if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                            mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }

                                    } else {
                                        mInputLayout1.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                    }


                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                            mInputLayout1.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                        } else {
                                            mInputLayout1.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                        }

                                    } else {
                                        mInputLayout1.setError(validation_rules.getErr_msg() + " and length should be " + " 5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            mInputLayout1.setError("");
                            if (!validate_check) {
                                validate_check = true;
                                validation = false;
                            }

                            features.setValue(mEdt.getText().toString());

                            FieldValuesAuto fieldValues = new FieldValuesAuto();
                            fieldValues.setValue(String.valueOf(mEdt.getText().toString()));
                            fieldValuesHashMap.put(features.getId() + "", fieldValues);
                        }

                    } else {
                        if (Utility.validateAddress(mEdt, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                            validation = true;
                            validate_check = false;

                            if (mEdt.getText().toString().trim().length() == 0) {

                                if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    mInputLayout1.setError(getString(R.string.please_enter) + " " + text);
                                } else {
                                    mInputLayout1.setError("Please enter " + features.getName());
                                }
                            } else {

                                if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                            mInputLayout1.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                        } else {
                                            mInputLayout1.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                        }

                                    } else {
                                        mInputLayout1.setError(getString(R.string.length_should_be_5_to_30));
                                    }
                                } else {
                                    if (validation_rules.getMax_length() > 0) {
                                        if (validation_rules.getMin_length() == validation_rules.getMax_length()) {

                                            mInputLayout1.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                        } else {
                                            mInputLayout1.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                        }

                                    } else {
                                        mInputLayout1.setError("Length should be " + " 5 to 30 characters");
                                    }
                                }
                            }
                        } else {
                            mInputLayout1.setError("");
                            if (!validate_check) {
                                validate_check = true;
                                validation = false;
                            }

                            features.setValue(mEdt.getText().toString());

                            FieldValuesAuto fieldValues = new FieldValuesAuto();
                            fieldValues.setValue(String.valueOf(mEdt.getText().toString()));
                            fieldValuesHashMap.put(features.getId() + "", fieldValues);
                        }
                    }

                }
            } else {
                if (mInputLayout1 != null) {
                    mInputLayout1.setError("");
                }
            }


        } else if (features.getField_type().equalsIgnoreCase("multiselect")) {
            EditText editText = findViewById(features.getId());
            TextInputLayout mInputLayout1 = findViewById(200000 + features.getId());
            if (mInputLayout1 != null && mInputLayout1.getVisibility() == View.VISIBLE && findViewById(600000 + features.getId()) != null && findViewById(600000 + features.getId()).getVisibility() == View.VISIBLE) {
                // Only a mandatory multiselect is checked and recorded; an optional one keeps
                // whatever value was seeded from the earlier data.
                if (features.getValidation_rules().getMandatory() == 1) {

                    if (editText.getText().toString().trim().length() == 0) {

                        validation = true;
                        validate_check = false;

                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            mInputLayout1.setError(getString(R.string.please_select) + " " + text);
                        } else {
                            mInputLayout1.setError("Please select " + features.getName());
                        }

                    } else {
                        features.setValue(editText.getText().toString());
                        validate_check = true;
                        validation = false;
                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        fieldValues.setValue(String.valueOf(editText.getText().toString()));
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);
                    }

                }
            } else {
                if (mInputLayout1 != null) {
                    mInputLayout1.setError("");
                }
            }
        } else if (features.getField_type().equalsIgnoreCase("checkbox")) {
            CheckBox chkBox1 = findViewById(features.getId());
            TextInputLayout mInputLayout1 = findViewById(200000 + features.getId());
            if (mInputLayout1 != null && mInputLayout1.getVisibility() == View.VISIBLE && findViewById(600000 + features.getId()) != null && findViewById(600000 + features.getId()).getVisibility() == View.VISIBLE) {
                if (features.getValidation_rules().getMandatory() == 1) {

                    // A mandatory checkbox must be ticked. Accepted checkboxes are recorded as
                    // "Yes" or "No" in both the feature and the map.
                    if (!chkBox1.isChecked()) {
                        validation = true;
                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            mInputLayout1.setError(getString(R.string.please_select) + " " + text);
                        } else {
                            mInputLayout1.setError("Please select " + features.getName());
                        }
                    } else {
                        validate_check = true;
                        validation = false;
                        mInputLayout1.setError("");

                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        features.setValue(chkBox1.isChecked() ? "Yes" : "No");
                        fieldValues.setValue(chkBox1.isChecked() ? "Yes" : "No");
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);

                    }
                } else {
                    validate_check = true;
                    validation = false;

                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                    features.setValue(chkBox1.isChecked() ? "Yes" : "No");
                    fieldValues.setValue(chkBox1.isChecked() ? "Yes" : "No");
                    fieldValuesHashMap.put(features.getId() + "", fieldValues);
                }
            } else {
                if (mInputLayout1 != null) {
                    mInputLayout1.setError("");
                }
            }


        }
        //Dropdown
        else if (features.getField_type().equalsIgnoreCase("dropdown"
        )) {
            MaterialSpinner country_spinner1 = (MaterialSpinner) findViewById(features.getId());

            if (country_spinner1 != null && country_spinner1.getVisibility() == View.VISIBLE && findViewById(600000 + features.getId()) != null && findViewById(600000 + features.getId()).getVisibility() == View.VISIBLE) {
                if (validation_rules.getMandatory() == 1) {

                    // Position 0 is the placeholder and -1 means no selection; both count as
                    // nothing chosen.
                    if (country_spinner1.getSelection() == 0 || country_spinner1.getSelection() == -1) {
                        validation = true;
                        if (text != null && !Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            country_spinner1.setError(getString(R.string.please_enter) + " " + text);
                        } else {
                            country_spinner1.setError("Please enter " + features.getName());
                        }
                        validate_check = false;
                    } else {


                        country_spinner1.setError("");
                        if (!validate_check) {
                            validate_check = true;
                            validation = false;
                        }

                        features.setValue(country_spinner1.getSelectedItem().toString());

                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        fieldValues.setValue(String.valueOf(country_spinner1.getSelectedItem().toString()));
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);
                    }
                } else {
                    // An optional dropdown left at the placeholder clears the feature's value but
                    // adds nothing to the map, so an earlier seeded value for this id stays.
                    if (country_spinner1.getSelection() == 0 || country_spinner1.getSelection() == -1) {
                        features.setValue("");
                    } else {
                        features.setValue(country_spinner1.getSelectedItem().toString());

                        FieldValuesAuto fieldValues = new FieldValuesAuto();
                        fieldValues.setValue(String.valueOf(country_spinner1.getSelectedItem().toString()));
                        fieldValuesHashMap.put(features.getId() + "", fieldValues);
                    }
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                }
            } else if (country_spinner1 != null) {
                country_spinner1.setError("");
            }
        } else if (features.getField_type().equalsIgnoreCase("tyres_new") ||
                features.getField_type().equalsIgnoreCase("tyres_with_make_new")
        ) {
            // The newer tyre widget is checked only while its wrapper at feature id plus 55000 is
            // visible.
            if (findViewById(55000 + features.getId()) != null && findViewById(55000 + features.getId()).getVisibility() == View.VISIBLE) {

                // An unselected count is reported only in tyre and multi-axle modes; single-axle
                // mode has its count preselected at 2.
                if (noofitems.getSelection() == 0 || noofitems.getSelection() == -1) {

                    if (mRgAllButtons.getCheckedRadioButtonId() == R.id.radio_tyre) {
                        noofitems.setError(getString(R.string.pls_select_no_of_tyres));
                        tyresInvalid = true;
                    } else if (mRgAllButtons.getCheckedRadioButtonId() == R.id.radio_multiaxle) {
                        noofitems.setError(getString(R.string.pls_select_no_of_axle));
                        tyresInvalid = true;
                    }
                } else {
                    noofitems.setError("");

                    // Tyre mode reads one condition spinner per entry of tyresArrayList at 190000
                    // + i + 1 and, for the make variant, a text field at 130000 + i + 1. The first
                    // unselected spinner stops the loop, marks tyresInvalid and scrolls to it.
                    if (mRgAllButtons.getCheckedRadioButtonId() == R.id.radio_tyre) {
                        HashMap<String, Object> tyres_data = new HashMap<>();
                        ArrayList<Object> tyres_data_array = new ArrayList<>();
                        // The stored shape is
                        // {"type":"Tyres","no_of_tyres":"4","tyres_data":[{"name":...,"value":...,"make":...},
                        // ...]}, with make "" for the plain variant.
                        tyres_data.put("type", "Tyres");
                        tyres_data.put("no_of_tyres", noofitems.getSelectedItem().toString() + "");
                        for (int i = 0; i < tyresArrayList.size(); i++) {
                            HashMap<String, Object> tyres_data_hash = new HashMap<>();

                            MaterialSpinner country_spinner = (MaterialSpinner) findViewById(i + 190000 + 1);
                            EditText edt_make_val = null;
                            if (features.getField_type().equals("tyres_with_make_new")) {
                                edt_make_val = (EditText) findViewById(130000 + i + 1);
                            }
                            if (country_spinner.getSelection() == 0 || country_spinner.getSelection() == -1) {
                                country_spinner.setHint(getString(R.string.pls_select) + tyresArrayList.get(i).getId());
                                validation = false;
                                tyresInvalid = true;
                                shiftscreen(country_spinner);
                                break;
                            } else {

                                country_spinner.setHint("");
                                validation = true;
                                tyres_data_hash.put("name", tyresArrayList.get(i).getId());
                                tyres_data_hash.put("value", country_spinner.getSelectedItem().toString());
                                tyres_data_hash.put("make", edt_make_val != null ? edt_make_val.getText().toString() : "");

                                tyres_data_array.add(tyres_data_hash);
                            }


                        }
                        tyres_data.put("tyres_data", tyres_data_array);


                        // The entry is stored even after an early stop, holding the tyres read so
                        // far; tyresInvalid keeps the gate closed in that case.
                        fieldValuesHashMap.put("tyres", tyres_data);
                        String tyresText = "tyres" + tyres_data.toString();
                    } else {
                        HashMap<String, Object> tyres_data = new HashMap<>();
                        ArrayList<Object> tyres_data_array = new ArrayList<>();
                        // Axle modes record the type and axle count: single axle always reports 2,
                        // and multi axle adds rear_axle_type "dynamic".
                        if (tyre_from == 1) {
                            tyres_data.put("type", "Single Axle");
                            tyres_data.put("no_of_axle", "2");

                        } else {
                            tyres_data.put("type", "Multi Axle");
                            tyres_data.put("no_of_axle", noofitems.getSelectedItem().toString());

                            tyres_data.put("rear_axle_type", "dynamic");
                        }

                        // Each axle row i has its type spinner at 190000 + i + 1, its tyres at
                        // 2900000 + i * 1000 + j + 1 and its makes at 2300000 + i * 1000 + j + 1.
                        // For row 1, tyre 2 that is 2901003.
                        axleLoop:
                        for (int i = 0; i < multiAxleArrayList.size(); i++) {


                            HashMap<String, Object> tyres_data_hash = new HashMap<>();

                            ArrayList<Object> tyres_data_array_object = new ArrayList<>();

                            MaterialSpinner country_spinner = (MaterialSpinner) findViewById(i + 190000 + 1);
                            // The row name is the selected axle text, read before the row is
                            // checked, so an unselected row would read its placeholder.
                            tyres_data_hash.put("name", country_spinner.getSelectedItem().toString());
                            tyres_data_hash.put("id", "" + (i + 1));
                            // tyresArrayList is pointed at this row's current tyre list, which
                            // TyreCustomOnItemClickListener may have replaced after a type change.
                            tyresArrayList = (ArrayList) multiAxleArrayList.get(i).get("axle");

                            // An axle still at its placeholder stops the scan of all later rows
                            // and marks the tyre data incomplete.
                            if (country_spinner.getSelection() == 0 || country_spinner.getSelection() == -1) {

                                validate_check = false;
                                validation = false;
                                tyresInvalid = true;
                                shiftscreen(country_spinner);
                                break;
                            } else {
                                for (int j = 0; j < tyresArrayList.size(); j++) {
                                    HashMap<String, Object> tyres_data_object = new HashMap<>();

                                    MaterialSpinner country_spinner1 = (MaterialSpinner) findViewById(2900000 + (i * 1000) + j + 1);
                                    EditText edt_make_val = null;
                                    if (features.getField_type().equals("tyres_with_make_new")) {
                                        edt_make_val = (EditText) findViewById(2300000 + (i * 1000) + j + 1);
                                    }
                                    if (country_spinner1.getSelection() == 0 || country_spinner1.getSelection() == -1) {
                                        tyreid = 25000 * 100 + (i * 1000) + j + 1;

                                        country_spinner1.setError(getString(R.string.pls_select) + tyresArrayList.get(j).getId());
                                        validation = false;
                                        tyresInvalid = true;
                                        shiftscreen(country_spinner1);
                                        // an unselected tyre stops the whole axle scan
                                        break axleLoop;
                                    } else {

                                        tyreid = 0;

                                        country_spinner1.setError("");
                                        validation = true;
                                        tyres_data_object.put("name", tyresArrayList.get(j).getId());
                                        tyres_data_object.put("value", country_spinner1.getSelectedItem().toString());
                                        tyres_data_object.put("make", edt_make_val != null ? edt_make_val.getText().toString() : "");

                                        tyres_data_array_object.add(tyres_data_object);
                                    }


                                }
                                // Each accepted row stores its axle text as name, its row number
                                // from 1 as id, and its list of tyre entries as value.
                                tyres_data_hash.put("value", tyres_data_array_object);
                                tyres_data_array.add(tyres_data_hash);
                            }
                        }
                        tyres_data.put("tyres_data", tyres_data_array);


                        fieldValuesHashMap.put("tyres", tyres_data);
                        String tyresText = "tyres" + tyres_data.toString();
                    }
                }

            }
        }

        else if (features.getField_type().equalsIgnoreCase("tyres") ||
                features.getField_type().equalsIgnoreCase("tyres_with_make")
        ) {
            // The older tyre field reads its count spinner at 190000 and one per-tyre spinner from
            // 190001 for each row of tyresList, with makes from 130001.
            if (findViewById(55000 + features.getId()) != null && findViewById(55000 + features.getId()).getVisibility() == View.VISIBLE) {
                MaterialSpinner noofitems =
                        (MaterialSpinner) findViewById(100 * 1900);
                HashMap<String, Object> stringObjectHashMap = new HashMap<String, Object>();
                HashMap<String, Object> stringObjectObjectHashMap = new HashMap<String, Object>();
                HashMap<String, Object> stringObjectHashMapMake = new HashMap<String, Object>();
                // When mandatory, no count is an error; with a count, every unselected tyre marks
                // tyresInvalid, and the map is stored only in this branch.
                if (validation_rules.getMandatory() == 1) {

                    if (noofitems.getSelection() == 0 || noofitems.getSelection() == -1) {

                        noofitems.setError(getString(R.string.pls_select_no_of_tyres));
                        validation = true;
                        validate_check = false;
                        tyresInvalid = true;
                    } else {
                        noofitems.setError("");
                        if (!validate_check) {
                            validate_check = true;
                            validation = false;
                        }
                        // Stored shape: {"no_of_tyres": count, "tyres": {tyre name: condition},
                        // "make": {tyre name: make}}; unselected tyres are left out of both inner
                        // maps.
                        stringObjectHashMap.put("no_of_tyres", noofitems.getSelectedItem().toString());
                        for (int i = 0; i < tyresList.size(); i++) {
                            MaterialSpinner country_spinner = (MaterialSpinner) findViewById(190000 + (i + 1));
                            EditText edt_make_val = null;
                            if (features.getField_type().equals("tyres_with_make")) {
                                edt_make_val = (EditText) findViewById(100 * 1300 + (i + 1));
                            }

                            if (country_spinner.getSelection() == 0 || country_spinner.getSelection() == -1) {
                                tyresInvalid = true;
                                country_spinner.setError(getString(R.string.pls_select) + tyresList.get(i).getId());
                                validation = true;
                                validate_check = false;
                            } else {

                                country_spinner.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }

                                stringObjectObjectHashMap.put(tyresList.get(i).getId(), country_spinner.getSelectedItem().toString());
                                stringObjectHashMapMake.put(tyresList.get(i).getId(), edt_make_val != null ? edt_make_val.getText().toString() : "");
                            }

                        }
                        stringObjectHashMap.put("tyres", stringObjectObjectHashMap);
                        stringObjectHashMap.put("make", stringObjectHashMapMake);
                        fieldValuesHashMap.put("tyres", stringObjectHashMap);


                        String tyresText = "tyres" + stringObjectHashMap.toString();

                    }
                } else {

                    // When optional, the entry is always stored, with no_of_tyres "" and no inner
                    // maps when no count is chosen; unselected tyres show an error but do not set
                    // tyresInvalid.
                    if (noofitems.getSelection() == 0 || noofitems.getSelection() == -1) {

                        stringObjectHashMap.put("no_of_tyres", "");
                    } else {
                        stringObjectHashMap.put("no_of_tyres", noofitems.getSelectedItem().toString());
                        for (int i = 0; i < tyresList.size(); i++) {
                            MaterialSpinner country_spinner = (MaterialSpinner) findViewById(190000 + (i + 1));
                            EditText edt_make_val = null;
                            if (features.getField_type().equals("tyres_with_make")) {
                                edt_make_val = (EditText) findViewById(100 * 1300 + (i + 1));
                            }
                            if (country_spinner.getSelection() == 0 || country_spinner.getSelection() == -1) {
                                country_spinner.setError(getString(R.string.pls_select) + tyresList.get(i).getId());
                                validation = true;
                                validate_check = false;
                            } else {

                                country_spinner.setError("");
                                if (!validate_check) {
                                    validate_check = true;
                                    validation = false;
                                }

                                stringObjectObjectHashMap.put(tyresList.get(i).getId(), country_spinner.getSelectedItem().toString());
                                stringObjectHashMapMake.put(tyresList.get(i).getId(), edt_make_val != null ? edt_make_val.getText().toString() : "");
                            }
                        }
                        stringObjectHashMap.put("tyres", stringObjectObjectHashMap);
                        stringObjectHashMap.put("make", stringObjectHashMapMake);
                    }


                    String tyresText = "tyres" + stringObjectHashMap.toString();

                    fieldValuesHashMap.put("tyres", stringObjectHashMap);
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                }

            }
        }
        try {
            // Every call ends here, whatever the type: the feature is serialized with Gson and
            // replaces entry position, so the stored template keeps the entered value. A feature
            // skipped as hidden is written back with the value it was parsed with.
            featuresJsonArray.put(position, new JSONObject(new Gson().toJson(features, Features.class)));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void generateMultiAxleData(String size, LinearLayout multiAxleTyres, Features features) {
        // Any earlier rows and axle data are discarded first; size is the selected count text.
        multiAxleTyres.removeAllViews();
        multiAxleArrayList.clear();
        try {
            // A non-numeric size, such as placeholder text, throws here and is caught below,
            // leaving no rows.
            int totalAxle = Integer.parseInt(size);
            HashMap<String, Object> map = new HashMap<>();
            ArrayList<String> arrayList = new ArrayList<>();

            // Row 0 is the front axle with two tyres and one type option; the last row is the rear
            // axle with four tyres and four type options; rows between are "Axle n" with four
            // tyres. A spare row with one tyre follows the loop. For size "3": Front Axle, Axle 2,
            // Rear Axle, Spare.
            for (int i = 0; i < totalAxle; i++) {
                map = new HashMap<>();
                arrayList = new ArrayList<>();
                tyresArrayList = new ArrayList<>();
                if (i == 0) {
                    arrayList.add("Front Axle");
                    maintyre = new Tyres();
                    maintyre.setId("Front Axle Left");
                    // Each tyre's options are a comma-separated list split later into its
                    // condition spinner; the spare row adds two extra choices after the shared
                    // list.
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Front Axle Right");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);
                    map.put("name", arrayList);
                    map.put("axle", tyresArrayList);
                } else if (i == totalAxle - 1) {
                    arrayList.add("Rear Axle");
                    arrayList.add("Rear Lift Axle");
                    arrayList.add("Rear Load Axle (2 Tyre)");
                    arrayList.add("Rear Load Axle (4 Tyre)");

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

                    map.put("name", arrayList);
                    map.put("axle", tyresArrayList);
                } else {
                    arrayList.add("Axle " + (i + 1));
                    arrayList.add("Lift Axle");
                    arrayList.add("Load Axle (2 Tyre)");
                    arrayList.add("Load Axle (4 Tyre)");

                    maintyre = new Tyres();
                    maintyre.setId("Axle " + (i + 1) + " Left Out");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Axle " + (i + 1) + " Left In");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Axle " + (i + 1) + " Right Out");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    maintyre = new Tyres();
                    maintyre.setId("Axle " + (i + 1) + " Right In");
                    maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                    tyresArrayList.add(maintyre);

                    map.put("name", arrayList);
                    map.put("axle", tyresArrayList);
                }

                multiAxleArrayList.add(map);
            }

            tyresArrayList = new ArrayList<>();
            map = new HashMap<>();
            arrayList = new ArrayList<>();
            arrayList.add("Spare");

            maintyre = new Tyres();
            maintyre.setId("Spare Wheel");
            maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing,Not applicable,Not checked");
            tyresArrayList.add(maintyre);

            map.put("name", arrayList);
            map.put("axle", tyresArrayList);

            multiAxleArrayList.add(map);

            for (int i = 0; i < multiAxleArrayList.size(); i++) {
                HashMap<String, Object> map_te = multiAxleArrayList.get(i);
                tyresArrayList = (ArrayList<Tyres>) map_te.get("axle");
                ArrayList<String> arrayList_te = new ArrayList<>();
                // The placeholder comes first, so a row offering one axle type has exactly two
                // entries.
                arrayList_te.add("Select Axle");
                arrayList_te.addAll((ArrayList<String>) map_te.get("name"));

                child = getLayoutInflater().inflate(R.layout.spinnerlayout_multiaxle_material, null);
                MaterialSpinner materialSpinner = (MaterialSpinner) child.findViewById(R.id.spinner);
                LinearLayout axlechildlayout = (LinearLayout) child.findViewById(R.id.subchildlayout);

                // Ids are derived from the row position
                materialSpinner.setId(190000 + i + 1);
                // The row's tyre container gets the small id row number; the listener receives the
                // container object itself and never looks it up by id.
                axlechildlayout.setId((i + 1));

                String spinnerArray[] = new String[arrayList_te.size()];
                spinnerArray = arrayList_te.toArray(spinnerArray);

                ArrayAdapter<String> adapter = new ArrayAdapter<>(NewCaseStep2Activity.this, R.layout.text_spiner, spinnerArray);
                adapter.setDropDownViewResource(R.layout.spiner_view);

                materialSpinner.setAdapter(adapter);

                // The hint counts the row's default tyres, for example "4 Tyres" or "1 Tyre".
                if (tyresArrayList.size() > 1) {
                    materialSpinner.setHint(tyresArrayList.size() + " Tyres");
                } else {
                    materialSpinner.setHint(tyresArrayList.size() + " Tyre");
                }


                // Each row's listener keeps the row index so it can update the matching entry of
                // multiAxleArrayList and number its tyre spinners.
                materialSpinner.setOnItemSelectedListener(new TyreCustomOnItemClickListener(materialSpinner, axlechildlayout, tyresArrayList, i, features));

                // A row with one type option, the front axle or the spare, is locked so its type
                // cannot change.
                if (spinnerArray.length == 2) {
                    materialSpinner.setEnabled(false);
                } else {

                    materialSpinner.setEnabled(true);
                }
                // Index 1 is the first real type; the listener builds the tyre rows for whichever
                // type is selected.
                if (spinnerArray.length > 1) {
                    materialSpinner.setSelection(1);
                }

                if (child != null) {
                    multiAxleTyres.addView(child);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void generateTyresData(String str_type, LinearLayout tyres_layout_inside, Features features) {
        // Rebuilds tyre mode for a count of "2", "3" or "4", each layout ending with a spare
        // wheel. Any other count leaves the list empty and adds no rows.
        tyres_layout_inside.removeAllViews();
        tyresArrayList.clear();
        // 2 gives Front, Rear and Spare Wheel; 3 splits the rear into LH and RH; 4 splits both
        // front and rear.
        if (str_type.equalsIgnoreCase("2")) {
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
        } else if (str_type.equalsIgnoreCase("3")) {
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
        } else if (str_type.equalsIgnoreCase("4")) {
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
            if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                child = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material, null);
            } else {
                child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
            }

            MaterialSpinner materialSpinner = (MaterialSpinner) child.findViewById(R.id.spinner);
            materialSpinner.setHint(tyresArrayList.get(i).getId());
            // Ids from 190001 and makes from 130001 are what the tyre-mode validator reads back,
            // so their order follows tyresArrayList.
            materialSpinner.setId(190000 + i + 1);

            if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                EditText makeET = (EditText) child.findViewById(R.id.makeET);
                makeET.setId(130000 + i + 1);
            }

            // The first entry is the placeholder, so the preselected index 1 is the first listed
            // condition.
            String[] str = ("Select Tyre condition," + tyresArrayList.get(i).getValue()).split(",");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(NewCaseStep2Activity.this, R.layout.text_spiner, str);
            adapter.setDropDownViewResource(R.layout.spiner_view);
            materialSpinner.setAdapter(adapter);
            // The one-argument listener only clears the error on a selection, since it has no row
            // container or tyre list.
            materialSpinner.setOnItemSelectedListener(new TyreCustomOnItemClickListener(materialSpinner));

            if (str.length > 1) {
                materialSpinner.setSelection(1);
            }

            if (child != null) {
                tyres_layout_inside.addView(child);
            }
        }
    }

    /**
     * Validates the input of one extra (dynamic) field, shows the matching error,
     * stores the entered value and writes the feature back into the extra features array.
     * The field's input layout has the id feature id + 200000, its container feature id + 600000.
     */
    public void extraglobalValidation(int position, Features features) {
        EditText et_feature;
        TextInputLayout til;

        // customName null or an English locale selects the English messages in every branch below.
        String customName = Utility.getLanguageText(NewCaseStep2Activity.this, features.getName(), "Features");
        Validation_rules validation_rules = features.getValidation_rules();
        if (features.getField_type().equalsIgnoreCase("time") || features.getField_type().equalsIgnoreCase("alphabets") ||
                features.getField_type().equalsIgnoreCase("date") || features.getField_type().equalsIgnoreCase("alphanumeric") ||
                features.getField_type().equalsIgnoreCase("numeric") || features.getField_type().equalsIgnoreCase("freetext")) {
            et_feature = (EditText) findViewById(features.getId());
            til = (TextInputLayout) findViewById(features.getId() + 200000);
            // 200000 + id + 400000 is the container id; both the layout and the container must be
            // visible for the field to be checked.
            if ((til != null && til.getVisibility() == View.VISIBLE) && (findViewById(features.getId() + 600000) != null && findViewById(200000 + features.getId() + 400000).getVisibility() == View.VISIBLE)) {
                // A field is checked when mandatory or non-empty; an optional empty field goes to
                // the final else, which records its text.
                if (features.getValidation_rules().getMandatory() == 1 || et_feature.getText().toString().trim().length() > 0) {

                    if (features.getField_type().equalsIgnoreCase("alphanumeric") ||
                            features.getField_type().equalsIgnoreCase("alphabets")) {
                        if (features.getValidation_rules().getMandatory() == 1 || et_feature.getText().toString().trim().length() > 0) {
                            if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                                if (Utility.validateRegex(et_feature, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                                    validate_check = false;
                                    validation = true;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }
                                    } else {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    til.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }
                                            } else {
                                                til.setError(validation_rules.getErr_msg() + " and length should be  5 to 30 characters");
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }
                                            } else {
                                                til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                            }
                                        }
                                    }
                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    // Report values are stored as plain strings, keyed by feature
                                    // id, unlike the FieldValuesAuto entries of the main map.
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            } else if (features.getField_type().equalsIgnoreCase("alphabets")) {
                                if (Utility.validAlphabet(et_feature, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                    validate_check = false;
                                    validation = true;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }
                                    } else {

                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    til.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }
                                            } else {
                                                til.setError("Length should be  5 to 30 characters");
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    til.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }
                                            } else {
                                                til.setError(getString(R.string.length_should_be_5_to_30));
                                            }
                                        }
                                    }
                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            } else {
                                if (Utility.validAlphaNumeric(et_feature, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                    validation = true;
                                    validate_check = false;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }

                                    } else {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    til.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }
                                            } else {
                                                til.setError("Length should be  5 to 30 characters");
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    til.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }
                                            } else {
                                                til.setError(getString(R.string.length_should_be_5_to_30));
                                            }
                                        }
                                    }

                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            }
                        }
                    } else if (features.getField_type().equalsIgnoreCase("numeric")) {
                        // Numeric report fields check the value range with or without a regex,
                        // using the same message shapes as the main validator.
                        if (features.getValidation_rules().getMandatory() == 1 || et_feature.getText().toString().trim().length() > 0) {
                            if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                                if (Utility.validNumericValRegex(et_feature, validation_rules.getMin_value(), validation_rules.getMax_value(), validation_rules.getRegex())) {
                                    validation = true;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }

                                    } else {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                                til.setError(validation_rules.getErr_msg() + " and value should be " + validation_rules.getMin_value());
                                            } else {
                                                til.setError(validation_rules.getErr_msg() + " and value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                            }

                                        } else {
                                            if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                                til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                            } else {
                                                til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                            }
                                        }
                                    }
                                    validate_check = false;
                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            } else {
                                if (Utility.validNumericVal(et_feature, validation_rules.getMin_value(), validation_rules.getMax_value())) {
                                    validation = true;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }

                                    } else {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                                til.setError(features.getName() + " value should be " + validation_rules.getMin_value());
                                            } else {
                                                til.setError(features.getName() + " value should be in between " + validation_rules.getMin_value() + " and " + validation_rules.getMax_value());
                                            }

                                        } else {
                                            if (validation_rules.getMin_value() == validation_rules.getMax_value()) {
                                                til.setError(customName + " " + getString(R.string.value_should_be) + " " + validation_rules.getMin_value());
                                            } else {
                                                til.setError(customName + " " + getString(R.string.value_should_be_in_between) + " " + validation_rules.getMin_value() + " " + getString(R.string.and) + " " + validation_rules.getMax_value());
                                            }
                                        }
                                    }
                                    validate_check = false;
                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            }
                        }
                    } else if (features.getField_type().equalsIgnoreCase("freetext")) {
                        if (features.getValidation_rules().getMandatory() == 1 || et_feature.getText().toString().trim().length() > 0) {
                            if (validation_rules.getRegex() != null && !validation_rules.getRegex().equalsIgnoreCase("")) {
                                if (Utility.validateRegex(et_feature, validation_rules.getMin_length(), validation_rules.getMax_length(), validation_rules.getRegex())) {
                                    validation = true;
                                    validate_check = false;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }

                                    } else {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    til.setError(validation_rules.getErr_msg() + " and length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }
                                            } else {
                                                til.setError(validation_rules.getErr_msg() + " and length should be  5 to 30 characters");
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }
                                            } else {
                                                til.setError(getString(R.string.allowed_characters) + " " + validation_rules.getErr_msg().replace("Allowed characters", "") + " " + getString(R.string.and) + " " + getString(R.string.length_should_be_5_to_30));
                                            }
                                        }
                                    }
                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            } else {
                                if (Utility.validateAddress(et_feature, validation_rules.getMin_length(), validation_rules.getMax_length())) {
                                    validation = true;
                                    validate_check = false;
                                    if (et_feature.getText().toString().trim().length() == 0) {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            til.setError("Please enter " + features.getName());
                                        } else {
                                            til.setError(getString(R.string.please_enter) + " " + customName);
                                        }

                                    } else {
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError("Length should be " + validation_rules.getMin_length() + " characters");
                                                } else {
                                                    til.setError("Length should be " + validation_rules.getMin_length() + " to " + validation_rules.getMax_length() + " characters");
                                                }
                                            } else {
                                                til.setError("Length should be  5 to 30 characters");
                                            }
                                        } else {
                                            if (validation_rules.getMax_length() > 0) {
                                                if (validation_rules.getMin_length() == validation_rules.getMax_length()) {
                                                    til.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.characters));
                                                } else {
                                                    til.setError(getString(R.string.length_should_be) + " " + validation_rules.getMin_length() + " " + getString(R.string.to) + " " + validation_rules.getMax_length() + " " + getString(R.string.characters));
                                                }
                                            } else {
                                                til.setError(getString(R.string.length_should_be_5_to_30));
                                            }
                                        }
                                    }
                                } else {
                                    til.setError("");
                                    if (!validate_check) {
                                        validate_check = true;
                                        validation = false;
                                    }
                                    features.setValue(et_feature.getText().toString());
                                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                }
                            }
                        }
                    } else if (features.getField_type().equalsIgnoreCase("date") ||
                            features.getField_type().equalsIgnoreCase("time")) {
                        // Date and time report fields must be picked when mandatory; a picked
                        // value is range-checked with both ends included.
                        if (validation_rules.getMandatory() == 1 || et_feature.getText().toString().trim().length() > 0) {
                            if (et_feature.getText().toString().length() == 0) {
                                validation = true;
                                validate_check = false;
                                if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                    til.setError("Please select " + features.getName());
                                } else {
                                    til.setError(getString(R.string.please_select) + " " + customName);
                                }

                            } else {
                                if (features.getField_type().equalsIgnoreCase("time")) {
                                    if (Utility.isTimeInBetweenIncludingEndPoints(validation_rules.getMin_time(), validation_rules.getMax_time(), et_feature.getText().toString())) {
                                        til.setError("");
                                        if (!validate_check) {
                                            validate_check = true;
                                            validation = false;
                                        }
                                        features.setValue(et_feature.getText().toString());
                                        extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                    } else {
                                        validation = true;
                                        validate_check = false;
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                                til.setError(features.getName() + " should be greater than " + validation_rules.getMin_time());
                                            } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                til.setError(features.getName() + " should be less than " + validation_rules.getMax_time());
                                            } else if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                til.setError(features.getName() + " should be in range of " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                            }

                                        } else {
                                            if (validation_rules.getMax_time().equalsIgnoreCase("")) {
                                                til.setError(customName + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_time());
                                            } else if (validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                til.setError(customName + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_time());
                                            } else if (!validation_rules.getMax_time().equalsIgnoreCase("") && !validation_rules.getMin_time().equalsIgnoreCase("")) {
                                                til.setError(customName + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_time() + " ," + validation_rules.getMax_time());
                                            }

                                        }
                                    }
                                } else {
                                    if (Utility.isDateInBetweenIncludingEndPoints(validation_rules.getMin_date(), validation_rules.getMax_date(), et_feature.getText().toString())) {
                                        til.setError("");
                                        if (!validate_check) {
                                            validate_check = true;
                                            validation = false;
                                        }
                                        features.setValue(et_feature.getText().toString());
                                        extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                                    } else {
                                        validation = true;
                                        validate_check = false;
                                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                            if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                                til.setError(features.getName() + " should be greater than " + validation_rules.getMin_date());
                                            } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                til.setError(features.getName() + " should be less than " + validation_rules.getMax_date());
                                            } else if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                til.setError(features.getName() + " should be in range of " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                            }

                                        } else {
                                            if (validation_rules.getMax_date().equalsIgnoreCase("")) {
                                                til.setError(customName + " " + getString(R.string.should_be_greater_than) + " " + validation_rules.getMin_date());
                                            } else if (validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                til.setError(customName + " " + getString(R.string.should_be_less_than) + " " + validation_rules.getMax_date());
                                            } else if (!validation_rules.getMax_date().equalsIgnoreCase("") && !validation_rules.getMin_date().equalsIgnoreCase("")) {
                                                til.setError(customName + " " + getString(R.string.should_be_in_range_of) + " " + validation_rules.getMin_date() + " ," + validation_rules.getMax_date());
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // optional field left empty
                    validate_check = true;
                    validation = false;
                    features.setValue(et_feature.getText().toString());
                    extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                }

            } else {
                // A hidden report field only has its error cleared and records nothing.
                if (til != null) {
                    til.setError("");
                }
            }

        } else if (features.getField_type().equalsIgnoreCase("multiselect")) {
            //multiselect fields
            et_feature = (EditText) findViewById(features.getId());
            til = (TextInputLayout) findViewById(features.getId() + 200000);

            if ((til != null && til.getVisibility() == View.VISIBLE) && (findViewById(features.getId() + 600000) != null && findViewById(200000 + features.getId() + 400000).getVisibility() == View.VISIBLE)) {
                // Only a mandatory report multiselect is checked and recorded.
                if (features.getValidation_rules().getMandatory() == 1) {
                    if (et_feature.getText().toString().trim().length() == 0) {
                        validation = true;
                        validate_check = false;
                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            til.setError("Please select " + features.getName());
                        } else {
                            til.setError(getString(R.string.please_select) + " " + customName);
                        }
                    } else {
                        features.setValue(et_feature.getText().toString());
                        validate_check = true;
                        validation = false;
                        extrafieldValuesHashMap.put("" + features.getId(), et_feature.getText().toString());
                    }
                }
            } else {
                if (til != null) {
                    til.setError("");
                }
            }

        } else if (features.getField_type().equalsIgnoreCase("checkbox")) {
            final CheckBox checkBox = (CheckBox) findViewById(features.getId());
            til = (TextInputLayout) findViewById(features.getId() + 200000);

            if ((til != null && til.getVisibility() == View.VISIBLE) && (findViewById(features.getId() + 600000) != null && findViewById(200000 + features.getId() + 400000).getVisibility() == View.VISIBLE)) {
                // A mandatory unticked box sets validation without touching validate_check;
                // callTextView recomputes both afterwards anyway.
                if (features.getValidation_rules().getMandatory() == 1) {
                    if (!checkBox.isChecked()) {
                        validation = true;
                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            til.setError("Please select " + features.getName());
                        } else {
                            til.setError(getString(R.string.please_select) + " " + customName);
                        }
                    } else {
                        validate_check = true;
                        validation = false;
                        til.setError("");
                        features.setValue(checkBox.isChecked() ? "Yes" : "No");
                        extrafieldValuesHashMap.put("" + features.getId(), checkBox.isChecked() ? "Yes" : "No");
                    }
                } else {
                    validate_check = true;
                    validation = false;
                    features.setValue(checkBox.isChecked() ? "Yes" : "No");
                    extrafieldValuesHashMap.put("" + features.getId(), checkBox.isChecked() ? "Yes" : "No");
                }

            } else {
                if (til != null) {
                    til.setError("");
                }
            }

        } else if (features.getField_type().equalsIgnoreCase("dropdown")) {
            final MaterialSpinner dropdown = (MaterialSpinner) findViewById(features.getId());
            if ((dropdown != null && dropdown.getVisibility() == View.VISIBLE) && (findViewById(features.getId() + 600000) != null && findViewById(200000 + features.getId() + 400000).getVisibility() == View.VISIBLE)) {
                // Report dropdowns follow the main rules: placeholder or no selection fails when
                // mandatory, and an optional empty one records nothing.
                if (validation_rules.getMandatory() == 1) {
                    if (dropdown.getSelection() == 0 || dropdown.getSelection() == -1) {
                        validation = true;
                        if (customName == null || Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            dropdown.setError("Please enter " + features.getName());
                        } else {
                            dropdown.setError(getString(R.string.please_enter) + " " + customName);
                        }

                        validate_check = false;
                    } else {
                        dropdown.setError("");
                        if (!validate_check) {
                            validate_check = true;
                            validation = false;
                        }
                        features.setValue(dropdown.getSelectedItem().toString());
                        extrafieldValuesHashMap.put("" + features.getId(), dropdown.getSelectedItem().toString());
                    }
                } else {
                    if (dropdown.getSelection() == 0 || dropdown.getSelection() == -1) {
                        features.setValue("");
                    } else {
                        features.setValue(dropdown.getSelectedItem().toString());
                        extrafieldValuesHashMap.put("" + features.getId(), dropdown.getSelectedItem().toString());
                    }

                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                }

            } else {
                dropdown.setError("");
            }
        }


        try {
            // As in the main validator, the feature is written back by position into the report
            // values array.
            JSONObject featureobj = new JSONObject(new Gson().toJson(features, Features.class));
            extrafeaturesJsonArray.put(position, featureobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    public void sendData() {
        // Posts the collected values: field_values goes out both as field_values and as
        // screen_2_data, the report values as qc_template_values, with the same current date for
        // completion and device time.
        HashMap<String, String> map = new HashMap<>();
        map.put("template_id", template_id);
        map.put("field_values", field_values);
        map.put("screen", "screen_2");
        map.put("case_id", case_id);
        map.put("qc_template_values", extra_field_values);
        map.put("qc_template_id",  qc_template_id);
        map.put("bypass_screen2", "");
        map.put("screen_2_data", field_values);
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("submit_completed_at", Utility.getCurrentDate());
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("action", getResources().getString(R.string.editcasedetails));
        // Customer logins mark the request with customer_req 1 and the creating user's id; all
        // other logins send 0.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")){
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        }else {
            map.put("customer_req", "0");
        }
        RetrofitClient.getInstance().apiCall(this, map, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int status = object.getInt("status");
                    // Status 1 saves the case locally with screen 2 done; 90 forces a logout; 19
                    // shows the server details and deletes the local case; other statuses go to
                    // the shared handler.
                    if (status == 1) {
                        try {
                            screen2_flag = false;
                            // carType is passed so the overload that matches the local row by
                            // case id when rowid is 0 is used. Screen 2 is saved as not pending
                            // and screens 3 and 4 as pending.
                            updateCaseScreen(NewCaseStep2Activity.this, carType, "2",qc_template_id, extra_field_values, field_values, template_data, template_id, case_id, rowid, from, screen1_flag, false, true, true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (status == 90) {
                        Utility.forceLogoutAlert(NewCaseStep2Activity.this, object.getString("popup_header"), object.getString("popup_description"));
                    } else if (status == 19) {
                        try {
                            Toast.makeText(NewCaseStep2Activity.this, object.getString("details"), Toast.LENGTH_SHORT).show();

                            deleteCase(case_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utility.apiErrorStatusRes(NewCaseStep2Activity.this, status, object);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                // A transport failure only shows an alert titled for screen 2; nothing is saved
                // locally on this path.
                new Validation().showErrorAlert("Screen 2 ",res, NewCaseStep2Activity.this, null, null);
            }
        });
    }


    public void updateCaseStatus(final String req_cases) {
        // Maps the request type to a local status: "1" to "11", "2" to "12", "3" to "13"; any
        // other value writes nothing but still completes. subscribeOn puts the work on an io
        // thread wherever it appears in the chain, and callbacks arrive on the main thread.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (req_cases.equalsIgnoreCase("1")) {
                    LocalDB.getInstance(NewCaseStep2Activity.this).getDb().meltevelDao().updateStatus("11", rowid, Pref.getIn().getEmp_id());
                } else if (req_cases.equalsIgnoreCase("2")) {
                    LocalDB.getInstance(NewCaseStep2Activity.this).getDb().meltevelDao().updateStatus("12", rowid, Pref.getIn().getEmp_id());
                } else if (req_cases.equalsIgnoreCase("3")) {
                    LocalDB.getInstance(NewCaseStep2Activity.this).getDb().meltevelDao().updateStatus("13", rowid, Pref.getIn().getEmp_id());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // "9" moves on through deleteCaseImages to step three; every other value
                        // returns to the home screen with a cleared task.
                        if(req_cases.equalsIgnoreCase("9")) {
                            deleteCaseImages(context,field_values, template_data, template_id, case_id, rowid,carType, screen1_flag, screen2_flag, from);
                        }else {
                            Intent intent = new Intent(NewCaseStep2Activity.this, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (Pref.getIn().isIsMnova())
                            Toast.makeText(NewCaseStep2Activity.this, getString(R.string.case_not_updated_offline_mnova), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(NewCaseStep2Activity.this, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Saves the form to the local case on an io thread, then, for step "2", reports success and
     * moves on: with express off through deleteCaseImages, with express on straight to step three.
     * Flags and template reach step three as passed.
     */
    public void updateCaseScreen(final Context context,final String carType, final String steps,final String qc_template_id, final String extra_field_values, final String field_values, final String template_data, final String template_id, final String case_id, final int rowid,
                                 final String from, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Cases not yet stored locally by row are matched by their server case id
                if (rowid == 0 && !case_id.equalsIgnoreCase("")){
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOfflineByCaseId(qc_template_id, extra_field_values, field_values, template_data, steps, Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id(), Utility.getCurrentDate(), field_values);
                }else
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(qc_template_id, extra_field_values, field_values, template_data, steps, Utility.getCurrentDate(), case_id, rowid, "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id(), Utility.getCurrentDate(), field_values);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // Only step "2" triggers a message and navigation; any other step value
                        // just saves.
                        if (steps.equals("2")) {
                            if (Pref.getIn().isIsMnova())
                                Toast.makeText(context, getString(R.string.case_updated_successfully_mnova), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();

                            // Express mode skips the image cleanup and opens step three with the
                            // same extras, finishing this screen.
                            if (!xpressmode) {
                                deleteCaseImages(context, field_values, template_data, template_id, case_id, rowid, carType, screen1_flag, screen2_flag, from);
                            }else {
                                Intent intent = new Intent(context, NewCaseStep3Activity.class);
                                intent.putExtra("carType", carType);
                                intent.putExtra("template_id", template_id);
                                intent.putExtra("field_values", field_values);
                                intent.putExtra("template_data", template_data);
                                intent.putExtra("case_id", case_id);
                                intent.putExtra("rowid", rowid);
                                intent.putExtra("screen1_flag", screen1_flag);
                                intent.putExtra("screen2_flag", screen2_flag);
                                intent.putExtra("from", ""+from);
                                context.startActivity(intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (Pref.getIn().isIsMnova())
                            Toast.makeText(context, getString(R.string.case_not_updated_offline_mnova), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }



    /**
     * This overload always matches the stored case by rowid and takes carType from the field; its
     * success toast appears only when express mode is off.
     */
    public void updateCaseScreen(final Context context,final String steps,final String qc_template_id, final String extra_field_values, final String field_values, final String template_data, final String template_id, final String case_id, final int rowid,
                                 final String from, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(qc_template_id, extra_field_values, field_values, template_data, steps, Utility.getCurrentDate(), case_id, rowid, "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id(), Utility.getCurrentDate(), field_values);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (steps.equals("2")) {
                            if (!xpressmode) {
                                if (Pref.getIn().isIsMnova())
                                    Toast.makeText(context, getString(R.string.case_updated_successfully_mnova), Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();
                                deleteCaseImages(context, field_values, template_data, template_id, case_id, rowid, carType, screen1_flag, screen2_flag, from);
                            } else {
                                Intent intent = new Intent(context, NewCaseStep3Activity.class);
                                intent.putExtra("template_id", template_id);
                                intent.putExtra("carType", carType);
                                intent.putExtra("field_values", field_values);
                                intent.putExtra("template_data", template_data);
                                intent.putExtra("case_id", case_id);
                                intent.putExtra("rowid", rowid);
                                intent.putExtra("screen1_flag", screen1_flag);
                                intent.putExtra("screen2_flag", screen2_flag);
                                intent.putExtra("from", ""+from);
                                context.startActivity(intent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (Pref.getIn().isIsMnova())
                            Toast.makeText(context, getString(R.string.case_not_updated_offline_mnova), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Loads the case's images on an io thread, then on the main thread deletes each image file
     * that still exists, the image rows, and the files of the row's onlineflow folder, before
     * opening step three with the passed values.
     */
    public void deleteCaseImages(final Context context, final String field_values, final String template_data, final String template_id, final String case_id, final int rowid,
                                 final String carType, final boolean screen1_flag, final boolean screen2_flag, final String from) {
        Utility.eventTrack(NewCaseStep2Activity.this, "Android|Screen2","Screen2|fromscreen|Delete case images",""+(case_id.equals("") ? rowid: case_id));
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Images are matched by both case_id and rowid as a string.
                caseImagesArrayList = LocalDB.getInstance(context).getDb().meltevelDao().getCaseImages(case_id, rowid + "");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // A null list skips every deletion but step three still opens below.
                        if(caseImagesArrayList!=null) {
                            File fileDelete;
                            for (int i = 0; i < caseImagesArrayList.size(); i++) {
                                fileDelete = new File(caseImagesArrayList.get(i).getImage_path());

                                if (fileDelete.exists()) {
                                    fileDelete.delete();
                                }
                            }
                            LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseImages(case_id, rowid + "");

                            if (new File(getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                                // listFiles lists only direct entries, and File.delete removes a
                                // folder only when it is empty, so the folder is removed after its
                                // files.
                                File[] listFile = new File(getFilesDir() + "/onlineflow/folder_" + rowid).listFiles();
                                if (listFile.length > 0) {
                                    for (int i = 0; i < listFile.length; i++) {
                                        if (listFile[i].exists()) {
                                            listFile[i].delete();
                                        }
                                    }
                                }
                                new File(getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                            }

                        }
                        if(!new File(getFilesDir() + "/onlineflow/folder_" + rowid).exists()){
                            new File(getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                        }
                        // The extras match those that the express path of updateCaseScreen passes
                        // to step three.
                        Intent intent = new Intent(context, NewCaseStep3Activity.class);
                        intent.putExtra("template_id", template_id);
                        intent.putExtra("carType", carType);
                        intent.putExtra("field_values", field_values);
                        intent.putExtra("template_data", template_data);
                        intent.putExtra("case_id", case_id);
                        intent.putExtra("rowid", rowid);
                        intent.putExtra("screen1_flag", screen1_flag);
                        intent.putExtra("screen2_flag", screen2_flag);
                        intent.putExtra("from", ""+from);
                        context.startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query does not navigate; the user stays on this screen.
                        String message = "Failed to delete case  " + e.getMessage();
                    }
                });
    }



    /**
     * With isIsMnova on, back goes to a confirmation dialog for this case. Otherwise a screen
     * opened without fromscreen starts the guest or regular home screen in a fresh task, and the
     * screen always finishes with a slide animation.
     */
    @Override
    public void onBackPressed() {
        if (Pref.getIn().isIsMnova()){
            alertMessageDialogBackClick(case_id);
        }else {
            if (fromscreen.equalsIgnoreCase("")) {
                Intent intent;
                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) intent = new Intent(NewCaseStep2Activity.this, com.meltevel.adroitauto.guestuser.HomeActivity.class);
                else intent = new Intent(NewCaseStep2Activity.this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }

            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();
        }
    }


    /**
     * Maps a fixed set of alias names, and one key made of digits that onCreate can pass as a
     * feature id, to stored preference values, ignoring case. Both year-of-manufacture aliases
     * read the same preference. Any other key returns "", so the caller's prefill stays; "engine
     * no actual" returns the EngineNumber preference.
     */
    public String getMnovaValue(String prefill){
        return prefill.equalsIgnoreCase("999999") ? Pref.getIn().getPrefString("OtherRemarks"):
                prefill.equalsIgnoreCase("Proposed Market Value") ? Pref.getIn().getPrefString("ExpectedMarketValue"):
                        prefill.equalsIgnoreCase("Chassis No Actual") ? Pref.getIn().getPrefString("ChassisNumber"):
                                prefill.equalsIgnoreCase("Engine No Actual") ? Pref.getIn().getPrefString("EngineNumber"):
                                        prefill.equalsIgnoreCase("Year Of Manufacture Actual") ? Pref.getIn().getPrefString("ManufacturingYear"):
                                                prefill.equalsIgnoreCase("Year Of Manufacture RC") ? Pref.getIn().getPrefString("ManufacturingYear"):
                                                        prefill.equalsIgnoreCase("Insurance Expiry Date") ? Pref.getIn().getPrefString("PolicyExpiryDate"):
                                                                prefill.equalsIgnoreCase("Number Plate") ? Pref.getIn().getPrefString("NumberPlateColor"):
                                                                        prefill.equalsIgnoreCase("IDV") ? Pref.getIn().getPrefString("sumInsuredVehicleInspection") : "";
    }

    // Validates a dynamic form field while the user types and sets the matching hint on its layout.
    public class CustomTextWatcher implements TextWatcher {
        /**
         * State captured when the watcher is attached: the field, its layout, the feature and that
         * feature's rules.
         */
        private EditText editText;
        private TextInputLayout error;
        private Validation_rules rules;
        private String type, erromsg;
        private Features features;

        public CustomTextWatcher(String type, EditText editText, TextInputLayout error, Features features , String erromsg) {
            this.editText = editText;
            this.error = error;
            this.features = features;
            this.type = type;
            this.erromsg = erromsg;
            rules = features.getValidation_rules();

        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Runs on every edit, including programmatic setText, and updates the layout's error text
         * and the shared validation flag; validate_check is not touched. Date, time and any other
         * type match no branch and are ignored.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            String resource =null;
            resource = Utility.getLanguageText(NewCaseStep2Activity.this,features.getName(),"Features");
            if(type.equalsIgnoreCase("alphanumeric") ||
                    type.equalsIgnoreCase("alphabets")){
                // An optional field that becomes empty clears its error at once.
                if(rules.getMandatory()==0 && s.toString().length() == 0){
                    error.setError("");
                    validation = false;
                } else if(rules.getRegex()!=null && !rules.getRegex().equalsIgnoreCase("")) {
                    // As in the submit validator, a true result from the helper means the text
                    // fails.
                    if(Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())){
                        validation = true;
                        if(editText.getText().toString().trim().length() == 0){
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                                error.setError("Please enter " + features.getName());
                            else
                                error.setError(getString(R.string.please_enter)+" "+ resource);
                        }
                        else{
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                                if(rules.getMax_length()>0){
                                    if(rules.getMin_length()==rules.getMax_length()){
                                        error.setError(rules.getErr_msg() + " and length should be " +  rules.getMin_length() +" characters");
                                    }else
                                        error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                }else
                                    error.setError(rules.getErr_msg() + " and length should be  5 to 30 characters");

                            }
                            else{
                                if(rules.getMax_length()>0){
                                    if(rules.getMin_length()==rules.getMax_length()){
                                        error.setError(getString(R.string.allowed_characters)+" "+
                                                rules.getErr_msg().replace("Allowed characters","") +" "+getString(R.string.and)+" "+
                                                getString(R.string.length_should_be)+" "+
                                                rules.getMin_length() +" "+getString(R.string.characters));
                                    }else
                                        error.setError(getString(R.string.allowed_characters)+" "+
                                                rules.getErr_msg().replace("Allowed characters","") +" "+getString(R.string.and)+" "+
                                                getString(R.string.length_should_be)+" "+rules.getMin_length() +" "+
                                                getString(R.string.to)+" "+ rules.getMax_length() +" "+getString(R.string.characters));
                                }else
                                    error.setError(getString(R.string.allowed_characters)+" "+
                                            rules.getErr_msg().replace("Allowed characters","") +" "+getString(R.string.and)+" "+
                                            getString(R.string.length_should_be_5_to_30));
                            }
                        }
                    }else{
                        error.setError("");
                        validation = false;
                    }
                }else if(type.equalsIgnoreCase("alphabets")){
                    if(Utility.validAlphabet(editText, rules.getMin_length(), rules.getMax_length())){
                        validation = true;
                        if(editText.getText().toString().trim().length() == 0){
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                                error.setError("Please enter " + features.getName());
                            else
                                error.setError(getString(R.string.please_enter)+" "+ resource);
                        }
                        else{
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                                if(rules.getMax_length()>0){
                                    if(rules.getMin_length()==rules.getMax_length()){
                                        error.setError("Length should be " +  rules.getMin_length() +" characters");
                                    }else
                                        error.setError("Length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                }else
                                    error.setError("Length should be  5 to 30 characters");

                            }
                            else{
                                if(rules.getMax_length()>0){
                                    if(rules.getMin_length()==rules.getMax_length()){
                                        error.setError(getString(R.string.length_should_be)+" "+ rules.getMin_length() +" "+getString(R.string.characters));
                                    }else
                                        error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length() +" "+
                                                getString(R.string.to)+" "+ rules.getMax_length() +" "+getString(R.string.characters));
                                }else
                                    error.setError(getString(R.string.length_should_be_5_to_30));
                            }

                        }
                    }else{
                        error.setError("");
                        validation = false;
                    }
                }else if(Utility.validAlphaNumeric(editText, rules.getMin_length(), rules.getMax_length())){
                    validation = true;
                    if(editText.getText().toString().trim().length() == 0){
                        if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                            error.setError("Please enter " + features.getName());
                        else
                            error.setError(getString(R.string.please_enter)+" "+ resource);
                    }
                    else{
                        if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                            if(rules.getMax_length()>0){
                                if(rules.getMin_length()==rules.getMax_length()){
                                    error.setError("Length should be " +  rules.getMin_length() +" characters");
                                }else
                                    error.setError("Length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                            }else
                                error.setError("Length should be 5 to 30 characters");

                        }
                        else{
                            if(rules.getMax_length()>0){
                                if(rules.getMin_length()==rules.getMax_length()){
                                    error.setError(getString(R.string.length_should_be)+" "+ rules.getMin_length() +" "+getString(R.string.characters));
                                }else
                                    error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length() +" "+
                                            getString(R.string.to)+" "+ rules.getMax_length() +" "+getString(R.string.characters));
                            }else
                                error.setError(getString(R.string.length_should_be_5_to_30));
                        }

                    }
                }else{
                    error.setError("");
                    validation = false;
                }
            }else if(type.equalsIgnoreCase("numeric")){
                // Numeric fields check the value range as the text changes, with or without a
                // regex.
                if(rules.getMandatory()==0 && s.toString().length() == 0){
                    error.setError("");
                    validation = false;
                }
                else if(rules.getRegex()!=null && !rules.getRegex().equalsIgnoreCase("")) {
                    if(Utility.validNumericValRegex(editText, rules.getMin_value(), rules.getMax_value(),rules.getRegex())){
                        validation = true;
                        if(editText.getText().toString().trim().length() == 0){
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                                error.setError("Please enter " + features.getName());
                            else
                                error.setError(getString(R.string.please_enter)+" "+ resource);
                        }
                        else{
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                                if(rules.getMin_value()==rules.getMax_value()){
                                    error.setError(rules.getErr_msg() + " and value should be " +  rules.getMin_value());
                                }else
                                    error.setError(rules.getErr_msg() + " and value should be in between " +  rules.getMin_value() + " and " +  rules.getMax_value());
                            }
                            else{
                                if(rules.getMin_value()==rules.getMax_value()){
                                    error.setError(getString(R.string.allowed_characters)+" "+
                                            rules.getErr_msg().replace("Allowed characters","") +" "+getString(R.string.and)+" "+
                                            getString(R.string.value_should_be)+" "+rules.getMin_value());
                                }else
                                    error.setError(getString(R.string.allowed_characters)+" "+
                                            rules.getErr_msg().replace("Allowed characters","") +" "+getString(R.string.and)+" "+
                                            getString(R.string.value_should_be_in_between)+" "+rules.getMin_value() +" "+
                                            getString(R.string.and)+" "+ rules.getMax_value());
                            }
                        }
                    }else{
                        error.setError("");
                        validation = false;
                    }
                }else if(rules.getMandatory()==0 && s.toString().length() == 0){
                    error.setError("");
                    validation = false;
                }else if(Utility.validNumericVal(editText, rules.getMin_value(), rules.getMax_value())){
                    validation = true;
                    if(editText.getText().toString().trim().length() == 0){
                        if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                            error.setError("Please enter " + features.getName());
                        else
                            error.setError(getString(R.string.please_enter)+" "+ resource);
                    }
                    else{
                        if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                            if(rules.getMin_value()==rules.getMax_value()){
                                error.setError("Value should be " +  rules.getMin_value());
                            }else
                                error.setError("Value should be in between " +  rules.getMin_value() + " and " +  rules.getMax_value());
                        }else{
                            if(rules.getMin_value()==rules.getMax_value()){
                                error.setError(getString(R.string.value_should_be)+" "+rules.getMin_value());
                            }else
                                error.setError(getString(R.string.value_should_be_in_between)+" "+rules.getMin_value() +" "+
                                        getString(R.string.and)+" "+ rules.getMax_value());
                        }
                    }
                }else{
                    error.setError("");
                    validation = false;
                }
            }else if(type.equalsIgnoreCase("freetext")){
                // Freetext uses validateAddress when no regex is set, with the same message shapes
                // as the submit validator.
                if(rules.getMandatory()==0 && s.toString().length() == 0){
                    error.setError("");
                    validation = false;
                }
                else if(rules.getRegex()!=null && !rules.getRegex().equalsIgnoreCase("")) {
                    if(Utility.validateRegex(editText, rules.getMin_length(), rules.getMax_length(), rules.getRegex())){
                        validation = true;
                        if(editText.getText().toString().trim().length() == 0){
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                                error.setError("Please enter " + features.getName());
                            else
                                error.setError(getString(R.string.please_enter)+" "+ resource);
                        }
                        else{
                            if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                                if(rules.getMax_length()>0){
                                    if(rules.getMin_length()==rules.getMax_length()){
                                        error.setError(rules.getErr_msg() + " and length should be " +  rules.getMin_length() +" characters");
                                    }else
                                        error.setError(rules.getErr_msg() + " and length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                                }else
                                    error.setError(rules.getErr_msg() + " and length should be 5 to 30 characters");
                            }else {
                                if (rules.getMax_length() > 0) {
                                    if (rules.getMin_length() == rules.getMax_length()) {
                                        error.setError(getString(R.string.allowed_characters) + " " +
                                                rules.getErr_msg().replace("Allowed characters", "") + getString(R.string.and) + " " +
                                                getString(R.string.length_should_be) + " " + rules.getMin_length() +
                                                " " + getString(R.string.characters));
                                    } else {
                                        error.setError(getString(R.string.allowed_characters) + " " +
                                                rules.getErr_msg().replace("Allowed characters", "") + getString(R.string.and) + " " +
                                                getString(R.string.length_should_be) + " " + rules.getMin_length() +
                                                " " + getString(R.string.to) + " " + rules.getMax_length() +
                                                " " + getString(R.string.characters));
                                    }
                                } else
                                    error.setError(getString(R.string.allowed_characters) + " " +
                                            rules.getErr_msg().replace("Allowed characters", "") + getString(R.string.and) + " " +
                                            getString(R.string.length_should_be_5_to_30));

                            }
                        }
                    }else{
                        error.setError("");
                        validation = false;
                    }
                }else if(Utility.validateAddress(editText, rules.getMin_length(), rules.getMax_length())){
                    validation = true;
                    if(editText.getText().toString().trim().length() == 0){
                        if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en"))
                            error.setError("Please enter " + features.getName());
                        else
                            error.setError(getString(R.string.please_enter)+" "+ resource);
                    }
                    else{
                        if(resource==null || Pref.getIn().getLang().equalsIgnoreCase("en")){
                            if(rules.getMax_length()>0){
                                if(rules.getMin_length()==rules.getMax_length()){
                                    error.setError("Length should be " +  rules.getMin_length() +" characters");
                                }else
                                    error.setError("Length should be " + rules.getMin_length() + " to " + rules.getMax_length() + " characters");
                            }else
                                error.setError("Length should be 5 to 30 characters");
                        }else{
                            if(rules.getMax_length()>0){
                                if(rules.getMin_length()==rules.getMax_length()){
                                    error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+getString(R.string.characters));
                                }else
                                    error.setError(getString(R.string.length_should_be)+" "+rules.getMin_length()+" "+
                                            getString(R.string.to)+" "+rules.getMax_length()+" "+getString(R.string.characters));
                            }else
                                error.setError(getString(R.string.length_should_be_5_to_30));
                        }
                    }
                }else{
                    error.setError("");
                    validation = false;
                }
            }
        }
    }

    /**
     * Keeps a mandatory checkbox's error in step with its state and fires the checked or unchecked
     * rule for its children.
     */
    class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        CheckBox checkBox;
        TextInputLayout error;
        /**
         * 0 for main-form checkboxes and 1 for report ones; the three-argument constructor leaves
         * it at 0.
         */
        int from;
        Features features;

        public CustomOnCheckedChangeListener(CheckBox checkBox, TextInputLayout error, Features features) {
            this.checkBox = checkBox;
            this.error = error;
            this.features = features;
        }

        public CustomOnCheckedChangeListener(CheckBox checkBox, TextInputLayout error, Features features, int from) {
            this.from=from;
            this.checkBox = checkBox;
            this.error = error;
            this.features = features;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The message uses the raw feature name in every language.
            if(features.getValidation_rules().getMandatory()==1){
                if(isChecked)
                    error.setError("");
                else
                    error.setError(getString(R.string.please_select)+" "+features.getName());
            }else
                error.setError("");
            // Checkboxes without children skip the rule lookup.
            if(features!=null && features.getChild_ids()!=null && features.getChild_ids().size()!=0)
                showChildViews(features,isChecked?"checked":"unchecked",from);
        }
    }

    /**
     * Serves three kinds of spinner: main-form dropdowns with from 0, report dropdowns with from
     * 1, and the count spinner of the older tyre field, which passes a type and no features.
     */
    public class CustomOnItemClickListener implements MaterialSpinner.OnItemSelectedListener{
        MaterialSpinner spinner;
        Features features;
        Validation_rules rules;
        String type ="";
        int from;
        LinearLayout mainLayout;

        public CustomOnItemClickListener(MaterialSpinner spinner, Features features) {
            this.spinner = spinner;
            this.features = features;
        }

        public CustomOnItemClickListener(MaterialSpinner spinner, Features features,  int from) {
            this.from=from;
            this.spinner = spinner;
            this.features = features;
        }
        public CustomOnItemClickListener(MaterialSpinner spinner, Validation_rules rules, String type, LinearLayout mainLayout) {
            this.spinner = spinner;
            this.rules = rules;
            this.type = type;
            this.mainLayout = mainLayout;
        }

        @Override
        public void onItemSelected(MaterialSpinner parent, View view, int position, long l) {
            // A real choice clears the error. For the tyre count the old rows are removed and the
            // rows for the chosen count are loaded; otherwise the children's rule for the chosen
            // text is applied.
            if(position>0){
                spinner.setError("");
                if(type.equals("tyres") || type.equals("tyres_with_make")){
                    try{
                        subchild.removeAllViews();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // features is null for the count spinner, so the per-tyre spinners built by
                    // this call get listeners without features.
                    getNoOfTyres(features,spinner.getSelectedItem().toString(),type);
                }else{
                    if(features!=null && features.getChild_ids()!=null && features.getChild_ids().size()!=0){
                        showChildViews(features,spinner.getSelectedItem().toString(),from);
                    }
                }
            }else{
                spinner.setEmpty("");
                // Back at the placeholder, tyre rows are removed or the children are hidden and
                // reset.
                if(type.equals("tyres") || type.equals("tyres_with_make")){
                    try{
                        subchild.removeAllViews();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    if(features!=null && features.getChild_ids()!=null && features.getChild_ids().size()>0){
                        hideChilViews(features.getId(),from);
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(@NotNull MaterialSpinner parent) {

        }
    }

    /**
     * Opens a multi-choice dialog for a multiselect field and writes the chosen options back as
     * one comma-separated string.
     */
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
            String[] mOptions;

            final String values = features.getField_value();
            // Options come from the comma-separated field_value; the current text is passed to the
            // dialog along with them.
            mOptions = values.split(",");
            DisplayMetrics display = context.getResources().getDisplayMetrics();
            // The dialog spans six sevenths of the screen width: 1080 pixels gives 925 after
            // integer division.
            final int width = display.widthPixels;

            MultichoiceAlertDialog multiChoiceDailog = new MultichoiceAlertDialog(NewCaseStep2Activity.this, mOptions, textView.getText().toString(), getString(R.string.select) + features.getName().toUpperCase());

            multiChoiceDailog.getWindow().setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
            // The dialog is not shown when the activity is finishing; the result listener is still
            // attached.
            if (!isFinishing()) {
                multiChoiceDailog.show();
            }

            multiChoiceDailog.setDialogResult(new MultichoiceAlertDialog.OnMyDialogResult() {
                @Override
                public void finish(ArrayList<CharSequence> tmp_list) {
                    String previousOptions;
                    previousOptions = "";

                    // Choices are joined with a leading comma that substring(1) strips: "A" and
                    // "B" give ",A,B" and then "A,B". No choices empties the field and restores
                    // its hint.
                    for (int i = 0; i < tmp_list.size(); i++) {
                        previousOptions = previousOptions + "," + tmp_list.get(i);
                    }
                    if (!previousOptions.equalsIgnoreCase("")) {
                        textView.setText(previousOptions.substring(1, previousOptions.length()));
                        error.setError("");
                    } else {
                        textView.setText("");
                        if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                            textView.setHint(features.getName());
                        } else {
                            textView.setHint(Utility.getLanguageText(NewCaseStep2Activity.this, features.getName(), "Features"));
                        }
                    }
                }
            });
        }

    }

    /**
     * Handles axle-type spinners, built with a row container, that row's tyre list and index, and
     * tyre-condition spinners, built with only the spinner, for which it just clears the error.
     */
    public class TyreCustomOnItemClickListener implements MaterialSpinner.OnItemSelectedListener {
        MaterialSpinner spinner;
        LinearLayout mainLayout;
        /**
         * Starts as the list given for the row and is replaced when the axle type changes; it
         * shadows the activity field of the same name.
         */
        ArrayList<Tyres> tyresArrayList;
        Features features;
        /**
         * Row index into multiAxleArrayList, also used to number this row's tyre spinners.
         */
        int pos;

        public TyreCustomOnItemClickListener(MaterialSpinner spinner, LinearLayout layout, ArrayList<Tyres> tyresArrayList, int pos, Features features) {
            this.spinner = spinner;
            this.mainLayout = layout;
            this.tyresArrayList = tyresArrayList;
            this.features = features;
            this.pos = pos;
        }

        public TyreCustomOnItemClickListener(MaterialSpinner spinner) {
            this.spinner = spinner;
        }

        @Override
        public void onItemSelected(MaterialSpinner parent, View view, final int position, long id) {
            if (position > 0) {
                spinner.setError("");
                // Axle logic runs only outside tyre mode and only for the axle constructor, where
                // the container and list are set.
                if (mRgAllButtons.getCheckedRadioButtonId() != R.id.radio_tyre && mainLayout != null && tyresArrayList != null) {


                        // Text is matched by substring in this order, so any option containing
                        // "Lift", including "Rear Lift Axle", gets two lift tyres.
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
                            // The new list replaces the row's "axle" entry so the validator reads
                            // the tyres now shown.
                            HashMap<String, Object> axle = multiAxleArrayList.get(pos);
                            axle.put("axle", tyresArrayList);
                            multiAxleArrayList.set(pos, axle);

                        } else if (spinner.getSelectedItem().toString().contains("Rear")) {
                            // The plain rear axle gets four rear tyres, the two-tyre rear load
                            // axle two load tyres, and the remaining rear option four load tyres.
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
                            HashMap<String, Object> axle = multiAxleArrayList.get(pos);
                            axle.put("axle", tyresArrayList);
                            multiAxleArrayList.set(pos, axle);
                        } else if (spinner.getSelectedItem().toString().contains("Load")) {

                            // Load options on middle rows: the two-tyre variant gets two tyres and
                            // the other gets four.
                            if (spinner.getSelectedItem().toString().equalsIgnoreCase("Load Axle (2 Tyre)")) {
                                tyresArrayList = new ArrayList<>();
                                mainLayout.removeAllViews();
                                maintyre = new Tyres();
                                maintyre.setId(spinner.getSelectedItem().toString().contains("Lift") ? "Lift Axle Left" : "Load Axle Left");
                                maintyre.setValue("100,90,80,70,60,50,40,30,20,10,Missing");
                                tyresArrayList.add(maintyre);

                                maintyre = new Tyres();
                                maintyre.setId(spinner.getSelectedItem().toString().contains("Lift") ? "Lift Axle Right" : "Load Axle Right");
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
                            HashMap<String, Object> axle = multiAxleArrayList.get(pos);
                            axle.put("axle", tyresArrayList);
                            multiAxleArrayList.set(pos, axle);

                        } else if (spinner.getSelectedItem().toString().equalsIgnoreCase("Front Axle") || spinner.getSelectedItem().toString().equalsIgnoreCase("Rear Axle") || spinner.getSelectedItem().toString().equalsIgnoreCase("Spare")) {
                            // these keep their current tyre list
                        } else {
                            // Any other option, the plain "Axle n" type of a middle row, restores
                            // four tyres named with row number pos + 1.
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
                            HashMap<String, Object> axle = multiAxleArrayList.get(pos);
                            axle.put("axle", tyresArrayList);
                            multiAxleArrayList.set(pos, axle);
                        }

                        // The hint shows the tyre count, for example "2 Tyres".
                        if (tyresArrayList.size() > 1) {
                            spinner.setHint(tyresArrayList.size() + " Tyres");
                        } else {
                            spinner.setHint(tyresArrayList.size() + " Tyre");
                        }
                        ArrayAdapter adapter;

                        // Rows are appended to the container. Every branch above emptied it except
                        // the one that keeps the list, which is reached by single-option spinners
                        // that are locked after their one selection.
                        for (int i = 0; i < tyresArrayList.size(); i++) {
                            View view2;

                            if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                                view2 = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material, null);

                            } else {
                                view2 = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                            }

                            final MaterialSpinner spinner1 = (MaterialSpinner) view2.findViewById(R.id.spinner);
                            spinner1.setHint(tyresArrayList.get(i).getId());
                            // Same scheme the validator reads: 2900000 + pos * 1000 + i + 1, with
                            // makes at 2300000 plus the same offset.
                            spinner1.setId(2900000 + (i + 1) + (pos * 1000));

                            if (features.getField_type().equalsIgnoreCase("tyres_with_make_new")) {
                                EditText makeET = view2.findViewById(R.id.makeET);
                                makeET.setId(2300000 + (i + 1) + (pos * 1000));
                            }

                            String[] options = ("Select Tyre condition," + tyresArrayList.get(i).getValue()).split(",");
                            adapter = new ArrayAdapter<String>(NewCaseStep2Activity.this, R.layout.text_spiner, options);
                            adapter.setDropDownViewResource(R.layout.spiner_view);
                            spinner1.setAdapter(adapter);

                            // Condition spinners get the one-argument listener, which only clears
                            // their error.
                            spinner1.setOnItemSelectedListener(new TyreCustomOnItemClickListener(spinner1));
                            if (options.length > 1) {
                                spinner1.setSelection(1);
                            }
                            mainLayout.addView(view2);
                        }
                    }

            } else {
                // Back at the placeholder in axle mode, the row's tyres are removed.
                if (mRgAllButtons.getCheckedRadioButtonId() != R.id.radio_tyre) {
                    if (mainLayout != null) {
                        mainLayout.removeAllViews();
                    }
                }
            }
        }

        @Override
        public void onNothingSelected(MaterialSpinner adapterView) {

        }
    }

}
