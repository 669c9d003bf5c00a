package com.meltevel.adroitauto.activities;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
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

/**
 * Builds the second case screen from the "screen_2" part of template_data, plus an optional report
 * template under "extra_data". On submit it collects the entered values and either sends them or
 * stores them locally.
 */
public class NewCaseStep2Activity extends BaseActivity {

    LinearLayout mainLayout;
    LinearLayout subchild;
    LinearLayout subchildTyres;
    FloatingActionButton submit;
    String template_id = "", template_data = "", case_id = "";
    ScrollView scrollView;
    int rowid;
    String from = "", field_values = "", extra_field_values = "", qc_template_id = "";
    boolean screen1_flag = false, screen2_flag = false;
    Boolean validate_check = true,xpressmode=false;
    JSONArray jsonArray, extraJsonArray;
    JSONArray featuresJsonArray;
    Features features;
    JSONArray extrafeaturesJsonArray;
    JSONObject jsonObject, jsonMap, extraJsonMap;
    boolean validation = false;
    View child;
    ArrayAdapter adapter;
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    HashMap<String, Object> extrafieldValuesHashMap = new HashMap<>();
    HashMap<String, Object> finalValuesHashMap = new HashMap<>();
    String created_source="";
    String carType="";
    String selfinspectionkey="";
    boolean check=false;
    String assigned_flag="0";

    Calendar myCalendar;
    ArrayList<MaterialSpinner> spinnersList=new ArrayList<>();
    ArrayList<String> spinners_ids=new ArrayList<>();
    HashMap<String,Object> hashMap=new HashMap<>();
    HashMap<String,Object> extrashashMap=new HashMap<>();
    String fromscreen="";
    String vahan_data="";
    String secondaryID="";
    ArrayList<Object> allError = new ArrayList<>();
    ArrayList<String> aliasLists = new ArrayList<>();

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCurrentChild(this);
        // Clears static references held by other screens. After this, those fields read null until
        // their own screens set them again.
        InternalCaseActivity.internalCaseActivity=null;
        AssignedCasesFragment.context=null;
        DirectCaseFragment.context=null;
        OfflineFragment.context=null;
        com.meltevel.adroitauto.fragments.OfflineFragment.context=null;
        ExpressFragment.context=null;
        CaseImageOfflineFragment.caseImageFragment=null;
        CaseImageOnlineFragment.caseImageFragment =null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity=null;
        if (subchild == null) {
            subchild = new LinearLayout(this);
            subchild.setOrientation(LinearLayout.VERTICAL);
            subchildTyres = new LinearLayout(this);
            subchildTyres.setOrientation(LinearLayout.VERTICAL);
        }
        aliasLists= (ArrayList<String>) LocalDB.getInstance(this).getDb().meltevelDao().getAllAliasList();
        spinnersList=new ArrayList<>();
        spinners_ids=new ArrayList<>();
        hashMap=new HashMap<>();
        extrashashMap=new HashMap<>();
        myCalendar = Calendar.getInstance();
        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        scrollView = (ScrollView) findViewById(R.id.scrollview);
        submit = (FloatingActionButton) findViewById(R.id.btnSubmit);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            template_data = bundle.getString("template_data");
            field_values = bundle.getString("field_values");
            // Requires the "field_values" extra whenever a bundle is present. Gson into a raw
            // HashMap turns JSON numbers into Double, so an id sent as 5 comes back as 5.0.
            if (!field_values.equalsIgnoreCase("")) {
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
            if(bundle.containsKey("fromscreen")){
                fromscreen=bundle.getString("fromscreen");
                Utility.eventTrack(this,"Android|Screen2","Screen2|fromscreen"
                        ,""+(case_id.equals("") ? rowid : case_id));
            }
            // A missing server case id means a locally created case. Both screen flags are marked
            // and the local rowid is shown instead of an id.
            if (case_id.equals("")) {
                screen1_flag = true;
                screen2_flag = true;
                txt_case_id.setText("(" + getString(R.string.rowid) + " " + rowid + ")");
            }
            assigned_flag=getIntent().getStringExtra("assigned_flag");
            if(bundle.containsKey("express")){
                xpressmode=bundle.getBoolean("express");
            }
        }
        header.setText(getString(R.string.case_stage_other_dtls_header));
        header.setTextSize(14);
        if(case_id!=null && !case_id.equalsIgnoreCase("")){
            secondaryID=LocalDB.getInstance(this).getDb().meltevelDao().getSecondaryID(case_id);
            // A non-empty secondary id replaces the case id in the header. The case id is still
            // what is used for sending and tracking.
            if(secondaryID!=null && !secondaryID.equalsIgnoreCase("")){
                txt_case_id.setText("(" + getString(R.string.id) + " " + secondaryID + ")");
            }
        }
        txt_case_id.setVisibility(View.VISIBLE);
        // Vahan prefill is always looked up by rowid, even when a server case id exists.
        vahan_data=LocalDB.getInstance(this).getDb().meltevelDao().getVahanData(rowid+"");
        if(getIntent().getStringExtra("created_source")!=null) {
            created_source = getIntent().getStringExtra("created_source");
        }

        // Any JSON or parsing error stops building the remaining fields and shows the message. The
        // submit listener below is still attached.
        try {
            if (this.template_data != null) {
                this.jsonObject = new JSONObject(this.template_data);
                // "screen_2" and its "values" array are required. "map" is optional and jsonMap
                // stays null without it.
                this.jsonArray = this.jsonObject.getJSONObject("screen_2").getJSONArray("values");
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
                    for (int j = 0; j < featuresJsonArray.length(); j++) {
                        this.child = null;
                        // this.features is overwritten on every iteration, so each listener and
                        // watcher is given the current Features object at construction rather than
                        // reading the field later.
                        this.features = new Gson().fromJson(featuresJsonArray.get(j).toString(), Features.class);
                        // Field types are compared without regard to case. A type not listed in
                        // any branch leaves child null and adds nothing to the layout.
                        if (this.features.getField_type().equalsIgnoreCase("time") || this.features.getField_type().equalsIgnoreCase("alphabets") || this.features.getField_type().equalsIgnoreCase("date") || this.features.getField_type().equalsIgnoreCase("alphanumeric") || this.features.getField_type().equalsIgnoreCase("numeric")){
                            this.child = getLayoutInflater().inflate(R.layout.edittextlayout_new_material, null);
                            // For feature id 42 the container gets 600042, the input layout 200042
                            // and the field 42. The field and its layout are found later by these
                            // ids, so feature ids must stay below 200000 to avoid clashing with
                            // another feature's layout id.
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
                            if (this.features.getValidation_rules().getTransform().equalsIgnoreCase("upper_case")){
                                edittext.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
                            }
                            if (this.features.getField_type().equalsIgnoreCase("alphabets")) {
                                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                                edittext.setFilters(getFilter());
                            } else if (this.features.getField_type().equalsIgnoreCase("alphanumeric")) {
                                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                                edittext.setFilters(getFilter());
                            } else if (this.features.getField_type().equalsIgnoreCase("numeric")) {
                                edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
                                // Numeric entries are limited to 10 characters. This replaces any
                                // filter set earlier on this field.
                                edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
                            } else if (this.features.getField_type().equalsIgnoreCase("date") || this.features.getField_type().equalsIgnoreCase("time")) {
                                edittext.setInputType(InputType.TYPE_CLASS_TEXT);
                                edittext.setClickable(true);
                                // Date and time fields take no keyboard input. They are filled
                                // only through the picker opened on click.
                                edittext.setFocusable(false);
                                edittext.setInputType(InputType.TYPE_NULL);
                                if (this.features.getField_type().equalsIgnoreCase("time")) {
                                    // Tag holds "min,max". With both bounds empty the tag is ",",
                                    // which split(",") turns into a zero-length array because
                                    // trailing empty strings are dropped, so the picker gets no
                                    // bounds. With "09:00" and "18:00" it becomes
                                    // ["09:00","18:00"]. A null bound is concatenated as the text
                                    // "null".
                                    edittext.setTag(this.features.getValidation_rules().getMin_time()+","+this.features.getValidation_rules().getMax_time());
                                    edittext.setOnClickListener(new OnSingleClickListener() {
                                        @Override
                                        public void onSingleClick(View v) {
                                            String[] tagText=edittext.getTag().toString().split(",");
                                            if(tagText.length==0) {
                                                Utility.timePickerDialog(NewCaseStep2Activity.this, edittext, textinputlayout,"","");
                                            } else {
                                                Utility.timePickerDialog(NewCaseStep2Activity.this, edittext, textinputlayout,tagText[0],tagText[1]);
                                            }

                                        }
                                    });
                                } else {
                                    // Same "min,max" tag format as the time field. Empty bounds
                                    // give "," and a zero-length split, so the date picker opens
                                    // with no limits.
                                    edittext.setTag(this.features.getValidation_rules().getMin_date()+","+this.features.getValidation_rules().getMax_date());
                                    edittext.setOnClickListener(new OnSingleClickListener() {
                                        @Override
                                        public void onSingleClick(View v) {
                                            String[] tagText=edittext.getTag().toString().split(",");
                                            if(tagText.length==0) {
                                                Utility.datePickerDialog(NewCaseStep2Activity.this, edittext, myCalendar, textinputlayout,"","");
                                            } else {
                                                Utility.datePickerDialog(NewCaseStep2Activity.this, edittext, myCalendar, textinputlayout,tagText[0],tagText[1]);
                                            }
                                        }
                                    });
                                }
                            }
                            // Vahan data is written first. The value looked up by alias or id
                            // below replaces it only when non-empty, so that value wins when both
                            // exist.
                            edittext.setText(getPrefillVahanData(features.getId()+""));
                            if(Pref.getIn().isIsMnova()){
                                // When an alias is set, only the alias is tried, and only if it is
                                // in aliasLists. The feature id is used as the key only when there
                                // is no alias.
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
                            // The watcher is attached after both prefill steps, so the setText
                            // calls above do not reach it.
                            edittext.addTextChangedListener(new CustomTextWatcher(this.features.getField_type(), edittext, textinputlayout, this.features, this.features.getName()));
                            // allError holds every input layout and spinner in form order,
                            // including hidden child fields.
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
                            // Checkboxes get no prefill and start unchecked.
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
                            // Index 0 is always the "select" placeholder, and options follow from
                            // the comma-separated field_value without trimming. For "Yes,No" the
                            // array is [placeholder, "Yes", "No"], length 3. For "Yes" alone it is
                            // length 2.
                            list_temp.add(getString(R.string.select_lower_case) + this.features.getName());
                            list_temp.addAll(Arrays.asList(this.features.getField_value().split(",")));
                            final String[] elements = list_temp.toArray(new String[list_temp.size()]);
                            ArrayAdapter mainAdapter = new ArrayAdapter(this, R.layout.text_spiner, elements);
                            int pos_=-1;
                            // For dropdowns the alias value is used only when the alias is in
                            // aliasLists. Otherwise vahan data is matched, and there is no
                            // fallback to an id key as with the text fields. Matching ignores
                            // case.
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
                            // Auto-selection applies only to standalone top-level dropdowns: no
                            // parent and no children. A matched prefill wins. Otherwise a single
                            // real option (length 2) is selected at index 1, and with more options
                            // the placeholder stays.
                            if(features.getParent_id()==0 && features.getChild_ids().size()==0 && elements.length>1) {
                                if(pos_!=-1){
                                    spinner.setSelection(pos_);
                                } else  if(elements.length==2){
                                    spinner.setSelection(1);
                                }
                            }
                            // Top-level dropdowns with children skip the prefill match. They are
                            // recorded once per id so the loop after each group can default them.
                            if(features.getParent_id()==0 && features.getChild_ids().size()!=0) {
                                if(!spinners_ids.contains(features.getId()+"")){
                                    spinnersList.add(spinner);
                                    spinners_ids.add(features.getId()+"");
                                    hashMap.put(features.getId()+"",elements);
                                }
                            }
                            spinner.setOnItemSelectedListener(new CustomOnItemClickListener(spinner, this.features));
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
                        if (this.child != null ) {
                            mainLayout.addView(this.child);
                            // Fields with a non-zero parent_id are added hidden. Only top-level
                            // fields are visible when the screen opens.
                            if (!(this.features.getParent_id() == 0)) {
                                this.child.setVisibility(View.GONE);
                            }
                        }

                    }
                   // Runs after each group over every parent dropdown collected so far.
                   // Re-selecting index 1 on an earlier spinner is harmless because it is the same
                   // choice.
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

                if(this.jsonObject.getJSONObject("screen_2").has("extra_data")){
                    // When "extra_data" exists it must contain "qc_template_id", because getString
                    // throws otherwise. "report_template" is optional.
                    qc_template_id=this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getString("qc_template_id");
                    if(this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").has("report_template")){
                        this.extraJsonArray = this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").getJSONArray("values");
                        // Both fields refer to the same "values" array of the report template.
                        this.extrafeaturesJsonArray= this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").getJSONArray("values");

                        if (this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").has("map")) {
                            extraJsonMap = this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").getJSONObject("map");
                        }

                        View linf = this.getLayoutInflater().inflate(R.layout.sideheading, null);
                        TextView textview = (TextView) linf.findViewById(R.id.subheading);
                        String text=this.jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").getString("name");
                        text=text.toUpperCase();
                        textview.setText(text);
                        for (int j = 0; j < this.extraJsonArray.length(); j++) {
                            this.child = null;
                            this.features = new Gson().fromJson(extraJsonArray.get(j).toString(), Features.class);

                            // Report fields follow the screen 2 pattern but look up translations
                            // under "Report Fields". They get no vahan prefill and, for text
                            // types, no getFilter().
                            if (this.features.getField_type().equalsIgnoreCase("time") || this.features.getField_type().equalsIgnoreCase("alphabets") || this.features.getField_type().equalsIgnoreCase("date") || this.features.getField_type().equalsIgnoreCase("alphanumeric") || this.features.getField_type().equalsIgnoreCase("numeric")){
                                this.child = getLayoutInflater().inflate(R.layout.edittextlayout_new_material, null);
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
                                                    Utility.timePickerDialog(NewCaseStep2Activity.this, edittext, textinputlayout,tagText[0],tagText[1]);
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
                                                    Utility.datePickerDialog(NewCaseStep2Activity.this, edittext, myCalendar, textinputlayout,tagText[0],tagText[1]);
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
                                label.setText(this.features.getName());
                                if (Pref.getIn().getLang().equalsIgnoreCase("en")){
                                    label.setText(this.features.getName());
                                    cb.setText(this.features.getName());
                                }else{
                                    String data = Utility.getLanguageText(this, this.features.getName(), "Report Fields");
                                    textinputlayout.setHint(data);
                                    cb.setText(data);
                                }
                                // The extra argument 1 is the only difference from the listener
                                // used for screen 2 checkboxes. The same applies to the dropdown
                                // listener below.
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

                                // The order here is the reverse of screen 2. A single-option
                                // standalone dropdown takes index 1 before any alias value is
                                // tried. The alias match also applies to dropdowns with a parent
                                // or children.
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
                                if(features.getParent_id()==0 && features.getChild_ids().size()!=0) {
                                    if(!spinners_ids.contains(features.getId()+"")){
                                        spinnersList.add(spinner);
                                        spinners_ids.add(features.getId()+"");
                                        // Extra parents share spinnersList and spinners_ids with
                                        // screen 2, but their options go to extrashashMap. The
                                        // loop below therefore only touches spinners whose ids are
                                        // in extrashashMap.
                                        extrashashMap.put(features.getId()+"",elements);
                                    }
                                }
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
                            // This loop sits inside the per-feature loop, so it runs once per
                            // extra feature. Setting the same index again each time has no further
                            // effect.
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

        // Each click re-parses template_data, so validation always starts from the template text
        // saved by the previous click.
        submit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    Utility.eventTrack(NewCaseStep2Activity.this,"Android|Screen2"
                            ,"Screen2|fromscreen|Next Button Click",""+(case_id.equals("") ? rowid : case_id));
                    field_values = "";
                    jsonObject= new JSONObject(template_data);
                    jsonArray =jsonObject.getJSONObject("screen_2").getJSONArray("values");
                    fieldValuesHashMap = new HashMap<>();
                    // Starts from the values passed in from the earlier screen. Keys not produced
                    // on this screen are carried into field_values unchanged.
                    fieldValuesHashMap.putAll(finalValuesHashMap);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        featuresJsonArray= jsonArray.getJSONObject(i).getJSONArray("features");
                        for (int j = 0; j < featuresJsonArray.length(); j++) {
                            features = new Gson().fromJson(featuresJsonArray.get(j).toString(), Features.class);
                            globalValidation(j, features);
                        }
                        // Writes featuresJsonArray back under "features". Whatever that array
                        // holds after validation ends up in template_data.
                        jsonObject.getJSONObject("screen_2").getJSONArray("values").getJSONObject(i).put("features",featuresJsonArray);
                        template_data=jsonObject.toString();
                    }


                    // Report fields are validated only when both "extra_data" and its
                    // "report_template" are present.
                    if(jsonObject.getJSONObject("screen_2").has("extra_data") && jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").has("report_template")){
                        extraJsonArray =jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").getJSONArray("values");
                        extrafeaturesJsonArray =jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").getJSONArray("values");
                        // Unlike fieldValuesHashMap, the extra values map starts empty on each
                        // click and inherits nothing.
                        extrafieldValuesHashMap = new HashMap<>();
                        for (int j = 0; j < extraJsonArray.length(); j++) {
                            features = new Gson().fromJson(extraJsonArray.get(j).toString(), Features.class);
                            extraglobalValidation(j, features);
                        }
                        jsonObject.getJSONObject("screen_2").getJSONObject("extra_data").getJSONObject("report_template").put("values",extrafeaturesJsonArray);
                    }

                    callTextView();
                    template_data=jsonObject.toString();
                    // Saving happens only when validate_check is true and both validation and
                    // check are false once the calls above have run.
                    if (validate_check && !validation && !check) {
                        // The "tyres_new" key is dropped so it never reaches the serialized
                        // field_values.
                        fieldValuesHashMap.remove("tyres_new");
                        field_values = new Gson().toJson(fieldValuesHashMap);
                        extra_field_values = new Gson().toJson(extrafieldValuesHashMap);
                        // An empty case_id marks a case known only locally by rowid, so it is
                        // always saved to the local database. A case with an id is sent when
                        // online and saved locally with screen2_flag set when offline.
                        if (case_id.equals("")) {
                            screen2_flag = true;
                            Utility.eventTrack(NewCaseStep2Activity.this,"Android|Screen2"
                                    ,"Screen2|fromscreen|Next Button Click|Case Updated in LocalDB",""+rowid);
                            updateCaseScreen(NewCaseStep2Activity.this, carType,"2",qc_template_id,extra_field_values,field_values, template_data, template_id, case_id, rowid, from, screen1_flag, screen2_flag, true,true);
                        } else {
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
                    e.printStackTrace();

                }
            }
        });
    }
}
