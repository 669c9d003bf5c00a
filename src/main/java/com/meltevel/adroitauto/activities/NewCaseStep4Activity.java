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

public class NewCaseStep4Activity extends BaseActivity {
    Calendar myCalendar;
    MaterialButton submit;
    LinearLayout linear_noof;
    ScrollView scrollView;
    MaterialSpinner noofitems;
    ArrayAdapter adapter;
    LinearLayout addLayout, subchild, subchildTyres, mainLayout;
    boolean validation = false;
    View child;
    String template_id = "", template_data = "",case_id = "",from = "";
    Boolean validate_check = true;
    boolean screen1_flag = false, screen2_flag = false, screen3_flag = false, screen4_flag = false;
    List<TextView> allTxts = new ArrayList<>();
    boolean check = false;
    org.json.JSONArray jsonArray;
    org.json.JSONObject jsonObject;
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    HashMap<String, Object> finalValuesHashMap = new HashMap<>();
    String field_values = "";
    ArrayList<MaterialSpinner> spinnersList = new ArrayList<>();
    ArrayList<String> spinners_ids = new ArrayList<>();
    BottomSheetDialog fee_alert_dialog;
    RadioGroup mRgAllButtons;
    HashMap<String, Object> hashMap = new HashMap<>();
    ArrayList<Tyres> tyresArrayList = new ArrayList<>();
    Tyres maintyre;
    ArrayList<HashMap<String, Object>> multiAxleArrayList = new ArrayList<>();
    int rowid, tyre_from, tyreid;
    String vahan_data = "";
    org.json.JSONObject jsonMap, screen4JsonObject;
    ArrayList<Object> allError = new ArrayList<>();
    JSONArray featuresJsonArray;
    com.meltevel.adroitauto.model.dynamiclayout.Features features;
    boolean tyresCheck = false;
    ArrayList<GeneralPojo> tyresList;
    String secondaryID = "";
    String caseFee = "", isCasePaymentDone = "";
    int CASE_FEE_REQUEST_CODE = 1110;
    String userEmail = "", userPhone = "";

    boolean isAllGood = true;


    // Rejects input containing surrogate characters (e.g. emoji), non-spacing marks or other symbols.
    public static InputFilter[] getFilter() {
        // This builds a fresh filter array on every call, so each field gets its own instance.
        return new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Each UTF-16 char is checked on its own, so a character outside the Basic
                // Multilingual Plane shows up as two halves typed SURROGATE.
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    if (type == Character.SURROGATE || type == Character.NON_SPACING_MARK || type == Character.OTHER_SYMBOL) {
                        // Returning "" drops the whole inserted chunk, not just the offending
                        // character, so pasting "ok🙂" inserts nothing.
                        return "";
                    }
                }
                // Null tells the framework to keep the source text as typed.
                return null;
            }
        }};
    }

    @Override
    protected int getLayoutResourceId() {
        // The locale is set as a side effect of looking up the layout id, so resources resolved
        // afterwards use the saved language.
        LocaleManager.setLocale(this);
        return R.layout.activity_new_case_step4;
    }




}
