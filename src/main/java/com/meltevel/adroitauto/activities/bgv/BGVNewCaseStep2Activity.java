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

}
