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

public class NewCaseStep2Activity extends BaseActivity {
    /**
     * Static, so this list is shared by every instance of the activity rather than held per
     * screen.
     */
    static List<CaseImages> caseImagesArrayList;
    Features features;
    JSONObject jsonObject;
    JSONArray jsonArray;
    LinearLayout mainLayout, linear_noof;
    LinearLayout addLayout;
    ArrayAdapter adapter;
    boolean validation = false;
    View child;
    String template_id = "", template_data = "", case_id = "", from = "", field_values = "", extra_field_values = "", qc_template_id = "";
    int rowid;
    SpinnerCustomAdapter userAdapter;
    SpinnerCustomAdapter brachAdatper;
    String branch_id = "";
    JSONArray featuresJsonArray, extraJsonArray, extrafeaturesJsonArray;
    JSONObject jsonMap, extraJsonMap;
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();

    HashMap<String, Object> extrafieldValuesHashMap = new HashMap<>();
    HashMap<String, Object> finalValuesHashMap = new HashMap<>();

    LinearLayout subchild;
    LinearLayout subchildTyres;
    RadioGroup mRgAllButtons;
    ScrollView scrollView;
    Tyres maintyre;
    Calendar myCalendar;
    MaterialSpinner noofitems;
    int tyre_from;
    int tyreid;
    ArrayList<GeneralPojo> tyresList;
    ArrayList<Tyres> tyresArrayList = new ArrayList<>();
    ArrayList<HashMap<String, Object>> multiAxleArrayList = new ArrayList<>();
    FloatingActionButton submit;

    boolean screen1_flag = false;
    boolean screen2_flag = false;
    Boolean validate_check = Boolean.TRUE;
    Boolean xpressmode = Boolean.FALSE;
    boolean check = false;
    String created_source = "";
    String carType = "";
    String selfinspectionkey = "";
    String assigned_flag = "0";
    ArrayList<MaterialSpinner> spinnersList = new ArrayList<>();
    ArrayList<String> spinners_ids = new ArrayList<>();
    HashMap<String, Object> hashMap = new HashMap<>();
    HashMap<String, Object> extrashashMap = new HashMap<>();
    String fromscreen = "";
    String vahan_data = "";

    String secondaryID = "";
    ArrayList<Object> allError = new ArrayList<>();
    ArrayList<String> aliasLists = new ArrayList<>();
    ArrayList<GeneralPojo> userList = new ArrayList<>();
    ArrayList<GeneralPojo> branchList = new ArrayList<>();


    String exe_id = "";

    /**
     * Rejects input containing surrogate characters (e.g. emoji), non-spacing marks or other symbols.
     */
    public static InputFilter[] getFilter() {
        // A fresh array and filter are built on each call, so no two callers share a filter
        // instance.
        return new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // Only the inserted range start..end is checked, never text already in
                        // dest. Checks go by UTF-16 unit, so a character outside the Basic
                        // Multilingual Plane, such as most emoji, shows up as two SURROGATE units.
                        for (int i = start; i < end; i++) {
                            int type = Character.getType(source.charAt(i));
                            if (type == Character.SURROGATE || type == Character.NON_SPACING_MARK || type == Character.OTHER_SYMBOL) {
                                // Returning "" drops the whole inserted chunk, not only the bad
                                // character: pasting "ab" followed by one emoji inserts nothing at
                                // all.
                                return "";
                            }
                        }
                        // null keeps the source exactly as typed.
                        return null;
                    }
                }
        };
    }

    @Override
    protected int getLayoutResourceId() {
        // The locale is set as a side effect every time the layout id is requested.
        LocaleManager.setLocale(this);
        return R.layout.activity_new_case_step2;
    }

}
