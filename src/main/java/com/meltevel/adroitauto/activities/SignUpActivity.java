/*
 * Builds an advisor sign-up form at runtime from a JSON description read from local storage,
 * checks it as the user types and again on submit, and posts the values to the server. initViews
 * inflates one view per described field and gives it ids derived from the field id, which is how
 * globalValidation and callTextView find the input, its error holder and its container again
 * later. State and city dropdowns are filled from a local database, and the city list is reloaded
 * each time a state is picked. Business types appear as a row of tabs, and the service checkboxes
 * ticked under each tab are tracked in bus_data by business id. submitForm runs validation,
 * gathers the chosen values into postParam and hands it to advisorSignup.
 */
package com.meltevel.adroitauto.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.adapters.MaterialSpinnerCustomAdapter;
import com.meltevel.adroitauto.db.GetCities;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.model.advisor.Advisor;
import com.meltevel.adroitauto.model.advisor.Business_service_types;
import com.meltevel.adroitauto.model.advisor.Data;
import com.meltevel.adroitauto.model.advisor.Fields;
import com.meltevel.adroitauto.model.advisor.Service_type;
import com.meltevel.adroitauto.model.advisor.Validation;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.MultichoiceAlertDialogAdvisor;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    /**
     * Raw JSON text read in initViews and parsed into the field list and the business types.
     */
    String response;
    /**
     * Cleared by failing checks and set back to true at the start of every callTextView;
     * submitForm sends the request only while it is true after the last check.
     */
    Boolean validate_check = true;
    MaterialButton submit;
    NestedScrollView scrollView;
    LinearLayout mainLL;
    /**
     * Business types, each with its own service types; a position in this list is also the index
     * into markList and buttonList.
     */
    ArrayList<Business_service_types> business_service_types = new ArrayList<>();
    /**
     * Form description; its order sets both the order of views added to mainLL and the order of
     * validation.
     */
    ArrayList<Fields> fields = new ArrayList<Fields>();
    View child;
    /**
     * Ids of the chosen state and city; they are empty while the placeholder entry at position 0
     * is selected, and submitForm sends them unchanged.
     */
    String state_id = "", city_id = "";
    /**
     * Dropdown entries; index 0 is always a label entry with no id, so real choices start at
     * position 1. Being static, the lists outlive a single activity instance.
     */
    public static ArrayList<GeneralPojo> stateList, cityList;
    /**
     * Set true by callTextView when some field still shows an error, which stops submitForm from
     * sending.
     */
    boolean validation;
    MaterialAutoCompleteTextView stateSpinner, citySpinner;
    MaterialSpinnerCustomAdapter adapter_custom;
    EditText businessET, serviceET;
    LinearLayout businessLinearLayout, serviceLinearLayout;
    /**
     * Maps each business type id to the service ids ticked under it; initViews puts an empty list
     * for every business type, so lookups for those ids always find a list.
     */
    HashMap<String, ArrayList<String>> bus_data = new HashMap<>();
    /**
     * Both arrays run parallel to business_service_types: markList holds each tab's tick image and
     * buttonList holds the tab's checkbox.
     */
    ImageView[] markList;
    CheckBox[] buttonList;
    /**
     * Id of the business tab whose services are on screen; CustomOnCheckedChangeListener writes
     * ticks into bus_data under this id.
     */
    String selected_id = "";
    /**
     * Comma-led id lists such as ",2,5", rebuilt in globalValidation; submitForm drops the leading
     * comma before sending.
     */
    String business_id = "";
    String service_id = "";
    /**
     * Mirrors callTextView: true when its scan stopped at a field that shows an error.
     */
    boolean check = false;
    /**
     * Comma-joined ids picked in the dialog opened by CustomOnItemClickedListner; static, which is
     * why onCreate clears them.
     */
    public static String businessTypeData = "", serviceTypeData = "";
    /**
     * Holds the service checkboxes; globalValidation swaps its background drawable to flag a
     * missing mandatory service choice.
     */
    HorizontalScrollView serviceTypeHorScrollView;
    /**
     * Request body; rebuilt on each accepted submit, with field names as keys plus the "action"
     * key added in advisorSignup.
     */
    HashMap<String, String> postParam = new HashMap<>();
    /**
     * Error holder of the service-type field; every service checkbox change clears its error.
     */
    TextInputLayout textInputLayout;

    /**
     * Static selection strings are cleared before building the form because a previous instance
     * may have left values in them; the back image closes the screen through the debounced click
     * listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        setContentView(R.layout.signup_activity);
        businessTypeData = "";
        serviceTypeData = "";
        initViews();

        final ImageView imgback = findViewById(R.id.imgback);

        imgback.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                finish();
            }
        });
    }

    /**
     * For each described field, inflates a view chosen by its validation field_type (dropdown,
     * edittext or multiselect); any other type leaves child null and adds nothing. A field id N
     * gives the input id N, the error holder N+200000 and the container N+600000, so field 7
     * yields 7, 200007 and 600007. globalValidation and callTextView look views up by these
     * offsets, so the numbers must stay in step.
     */
    public void initViews() {

        submit = findViewById(R.id.submit);
        scrollView = findViewById(R.id.step1_scroll);
        mainLL = findViewById(R.id.mainLL);

        response = Utility.readFromFile(SignUpActivity.this);
        // getData() is used straight away, so the stored text has to parse to an object that
        // carries data, fields and business types.
        Advisor advisor = new Gson().fromJson(response, Advisor.class);
        Data data = advisor.getData();
        business_service_types = data.getBusiness_service_types();

        fields = data.getFields();
        if (fields != null) {
            for (int i = 0; i < fields.size(); i++) {
                // Reset for each field so a field of an unknown type does not add the previous
                // field's view a second time.
                child = null;
                final Fields field = fields.get(i);

                if (field.getValidation().getField_type().equalsIgnoreCase("dropdown")) {
                    child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_design, null);
                    child.setId(field.getId() + 600000);

                    TextInputLayout error = (TextInputLayout) child.findViewById(R.id.textinputlayout);
                    error.setId(field.getId() + 200000);
                    error.setHint(Utility.Hintwithstar(this, field.getDisplay_name()));

                    MaterialAutoCompleteTextView spinner = (MaterialAutoCompleteTextView) child.findViewById(R.id.spinner);
                    spinner.setId(field.getId());
                    // Only fields named state or city get entries and a selection listener; any
                    // other dropdown is shown with no list.
                    if (field.getField_name().equalsIgnoreCase("state")) {
                        stateSpinner = spinner;

                        // Loading finishes in a callback; the label built here becomes entry 0 of
                        // stateList.
                        fetchState(getString(R.string.select_lower_case) + field.getDisplay_name());

                        spinner.setOnItemClickListener(new CustomOnSpinnerItemClickedListner(error, 1));

                    } else if (field.getField_name().equalsIgnoreCase("city")) {
                        citySpinner = spinner;

                        // The city list holds only a placeholder until a state is chosen and
                        // fetchCity replaces it.
                        cityList = new ArrayList<>();

                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setName(getString(R.string.select_lower_case)+field.getDisplay_name());
                        cityList.add(generalPojo);
                        final MaterialSpinnerCustomAdapter customAdapter = new MaterialSpinnerCustomAdapter(this, cityList, R.layout.text_spiner, R.layout.spiner_view);
                        spinner.setAdapter(customAdapter);
                        spinner.setOnItemClickListener(new CustomOnSpinnerItemClickedListner(error, 2));

                    }
                } else if (field.getValidation().getField_type().equalsIgnoreCase("edittext")) {

                    child = getLayoutInflater().inflate(R.layout.edittextlayout_new_design, null);
                    child.setId(field.getId() + 600000);

                    TextInputLayout error = (TextInputLayout) child.findViewById(R.id.textinputlayout);
                    EditText et = (EditText) child.findViewById(R.id.txtEdit);
                    et.setId(field.getId());
                    error.setId(field.getId() + 200000);
                    error.setHint(Utility.Hintwithstar(this, field.getDisplay_name()));

                    // Input type and filters follow the element type; email, alphabets and
                    // alphanumeric all use getFilter, which blocks emoji-like characters and caps
                    // length. The mobile branch is reached only when the element type is none of
                    // those three, and it gets just a length cap.
                    if (field.getValidation().getElement_type().equalsIgnoreCase("email")) {
                        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        et.setFilters(getFilter(field.getValidation().getMax_length()));
                    } else if (field.getValidation().getElement_type().equalsIgnoreCase("alphabets")) {
                        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        et.setFilters(getFilter(field.getValidation().getMax_length()));
                    } else if (field.getValidation().getElement_type().equalsIgnoreCase("alphanumeric")) {
                        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        et.setFilters(getFilter(field.getValidation().getMax_length()));
                    } else if (field.getField_name().equalsIgnoreCase("mobile")) {
                        et.setInputType(InputType.TYPE_CLASS_PHONE);
                        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(field.getValidation().getMax_length())});
                    }

                    // The watcher rechecks the field on every change; the message passed in has
                    // any '*' removed from the display name.
                    CustomTextWatcher textWatcher = new CustomTextWatcher(field.getValidation().getElement_type(), et, error, field, getString(R.string.please_enter) + field.getDisplay_name().replace("*", ""));
                    et.addTextChangedListener(textWatcher);

                } else if (field.getValidation().getField_type().equalsIgnoreCase("multiselect")) {

                    // 25 dp converted to pixels for the current screen, used as side margins for
                    // both multiselect layouts.
                    final int dimen = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 25, getResources().getDisplayMetrics());

                    if (field.getField_name().equalsIgnoreCase("business_type")) {
                        child = getLayoutInflater().inflate(R.layout.agent_multi_select_layout, null);
                        child.setId(field.getId() + 600000);

                        businessLinearLayout = child.findViewById(R.id.ll1);

                        // A view that is not yet attached is its own root, so this is the inflated
                        // HorizontalScrollView itself, given a left margin of dimen.
                        HorizontalScrollView ll_view = (HorizontalScrollView) child.getRootView();
                        LinearLayout.LayoutParams paramsheader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        paramsheader.setMargins(dimen, 0, 0, 0);
                        ll_view.setLayoutParams(paramsheader);

                        businessLinearLayout.setVisibility(View.VISIBLE);

                        // Both arrays are sized to the number of business types; index bp ties
                        // together the tab, its tick and the business entry.
                        markList = new ImageView[business_service_types.size()];
                        buttonList = new CheckBox[business_service_types.size()];
                        for (int bp = 0; bp < business_service_types.size(); bp++) {
                            View content_view = getLayoutInflater().inflate(R.layout.agent_multi_select_layout_item, null);
                            final CheckBox btn_child = (CheckBox) content_view.findViewById(R.id.button);
                            buttonList[bp] = btn_child;
                            // Each tab is 110 by 46 dp, converted to pixels here.
                            int px_width = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
                            int px_height = (int) TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP, 46, getResources().getDisplayMetrics());

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px_width, px_height);
                            btn_child.setLayoutParams(params);
                            // The tag carries the business id, and bus_data gets an empty list for
                            // that id so later lookups always find one.
                            btn_child.setTag("" + business_service_types.get(bp).getId());

                            bus_data.put("" + business_service_types.get(bp).getId(), new ArrayList<String>());

                            final ImageView tick = (ImageView) content_view.findViewById(R.id.mark);
                            markList[bp] = tick;
                            // Only the first tab starts with its tick visible, matching the
                            // services shown first.
                            if (bp == 0) {
                                tick.setVisibility(View.VISIBLE);
                            }

                            // Tabs after the first get a 20 pixel left gap; this value is raw
                            // pixels, not dp.
                            if (bp > 0) {
                                params.setMargins(20, 0, 0, 0);
                                btn_child.setLayoutParams(params);
                            }

                            content_view.setPadding(0, 0, 0, 5);

                            btn_child.setText(business_service_types.get(bp).getName());

                            businessLinearLayout.addView(content_view);
                            btn_child.setOnClickListener(new CustomOnClickListener(tick, bp));
                        }

                    } else {
                        // Any multiselect field not named business_type becomes the service list
                        // for the first business type. It reads buttonList[0], so the
                        // business_type field must come earlier in fields.
                        int px_margin = (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
                        child = getLayoutInflater().inflate(R.layout.agent_multi_sub_select_layout, null);
                        child.setId(field.getId() + 600000);
                        serviceLinearLayout = (LinearLayout) child.findViewById(R.id.ll2);
                        textInputLayout = (TextInputLayout) child.findViewById(R.id.textinputlayout);
                        textInputLayout.setId(field.getId() + 200000);

                        serviceLinearLayout.setVisibility(View.VISIBLE);

                        LinearLayout ll_view = (LinearLayout) child.getRootView();
                        LinearLayout.LayoutParams paramsheader = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        serviceTypeHorScrollView = child.findViewById(R.id.horizontalscrollview);
                        paramsheader.setMargins(dimen, 0, dimen, 0);
                        ll_view.setLayoutParams(paramsheader);

                        // Services of the first business type are the ones shown before any tab is
                        // clicked.
                        ArrayList<Service_type> list = business_service_types.get(0).getService_type();

                        LinearLayout secondLayout = null;
                        for (int j = 0; j < list.size(); j++) {
                            // selected_id points at the first business so that ticks made before
                            // any tab click land in its bus_data list.
                            selected_id = business_service_types.get(0).getId() + "";
                            bus_data.put(business_service_types.get(0).getId() + "", bus_data.get(business_service_types.get(0).getId() + ""));
                            // Marks the first tab as checked to match the services on screen.
                            buttonList[0].setChecked(true);

                            View sub_view = getLayoutInflater().inflate(R.layout.agent_multi_sub_select_layout_item, null);
                            MaterialCheckBox btn_child = (MaterialCheckBox) sub_view.findViewById(R.id.checkbox);
                            btn_child.setText(list.get(j).getName());

                            btn_child.setTag(list.get(j).getId() + "");

                            // two service checkboxes per row
                            if (j == 0 || j % 2 == 0) {
                                secondLayout = new LinearLayout(this);
                                secondLayout.setWeightSum(2);
                                secondLayout.setOrientation(LinearLayout.HORIZONTAL);
                                serviceLinearLayout.addView(secondLayout);
                            }
                            // A new row starts at every even j, so five services fill rows of 2, 2
                            // and 1.
                            secondLayout.addView(sub_view);
                            // Bound to position 0 and the first tab, so tick counts appear on that
                            // tab's label.
                            btn_child.setOnCheckedChangeListener(new CustomOnCheckedChangeListener(0, buttonList[0]));

                        }
                    }
                }

                // Only fields of a handled type add a view to the form.
                if (child != null) {
                    mainLL.addView(child);
                }
            }
        }

        // Submit goes through the debounced listener, so taps within 800 ms of the previous one
        // are ignored.
        submit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                submitForm();
            }
        });
    }

    /**
     * Keeps bus_data in step with one service checkbox and shows the tick count on the tab.
     * Removing before adding keeps each service id in the list at most once. With services 4 and 9
     * ticked under a business named X the tab reads "X(2)"; unticking both restores "X".
     */
    class CustomOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        int pos;
        CheckBox btn_child;

        public CustomOnCheckedChangeListener(int pos, CheckBox btn_child) {
            this.pos = pos;
            this.btn_child = btn_child;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Any tick change clears the mandatory-service error and restores the normal
            // background.
            if (textInputLayout != null)
                textInputLayout.setError("");
            serviceTypeHorScrollView.setBackground(getResources().getDrawable(R.drawable.background_rounded));
            if (isChecked) {
                // Writes under selected_id, the tab on screen; CustomOnClickListener rebuilds the
                // checkboxes on each tab click, so pos and selected_id refer to the same business.
                bus_data.get(selected_id + "").remove(buttonView.getTag() + "");
                bus_data.get(selected_id + "").add(buttonView.getTag() + "");
            } else {
                bus_data.get(selected_id + "").remove(buttonView.getTag() + "");
            }

            bus_data.put(selected_id + "", bus_data.get(selected_id + ""));
            if (bus_data.get(selected_id + "").size() > 0) {
                btn_child.setText(business_service_types.get(pos).getName() + "(" + bus_data.get(selected_id + "").size() + ")");
            } else {
                btn_child.setText(business_service_types.get(pos).getName() + "");
            }
        }
    }

    /**
     * Switches the visible business tab: unchecks every tab, hides every tick, checks the clicked
     * tab, then rebuilds the service checkboxes for that business from the ticks stored in
     * bus_data.
     */
    class CustomOnClickListener implements View.OnClickListener {
        int pos;
        ImageView mark;

        public CustomOnClickListener(ImageView mark, int bp) {
            pos = bp;
            this.mark = mark;
        }

        @Override
        public void onClick(View v) {

            if (v != null) {

                if (markList != null && markList.length > 0) {
                    for (int j = 0; j < markList.length; j++) {
                        markList[j].setVisibility(View.INVISIBLE);
                        buttonList[j].setChecked(false);
                    }
                }

                buttonList[pos].setChecked(true);
                ArrayList<Service_type> _list = business_service_types.get(pos).getService_type();

                // Old rows are removed first so only the clicked business's services stay on
                // screen.
                serviceLinearLayout.removeAllViews();

                mark.setVisibility(View.VISIBLE);

                LinearLayout secondLayout = null;
                // Set before the loop because the stored ticks are read under this id and the new
                // listeners write under it.
                selected_id = business_service_types.get(pos).getId() + "";
                for (int j = 0; j < _list.size(); j++) {
                    final View sub_view = getLayoutInflater().inflate(R.layout.agent_multi_sub_select_layout_item, null);
                    MaterialCheckBox btn_child = sub_view.findViewById(R.id.checkbox);
                    btn_child.setText(_list.get(j).getName());
                    btn_child.setTag(_list.get(j).getId() + "");

                    // Restores earlier ticks; setChecked runs before the listener is attached
                    // later in the same pass, so restoring state does not write into bus_data
                    // again.
                    if (bus_data.get(selected_id + "").contains(_list.get(j).getId() + "")) {
                        btn_child.setChecked(true);
                    } else {
                        btn_child.setChecked(false);
                    }
                    if (j == 0 || j % 2 == 0) {
                        secondLayout = new LinearLayout(SignUpActivity.this);
                        secondLayout.setWeightSum(2);
                        secondLayout.setOrientation(LinearLayout.HORIZONTAL);
                        serviceLinearLayout.addView(secondLayout);
                    }
                    secondLayout.addView(sub_view);

                    btn_child.setOnCheckedChangeListener(new CustomOnCheckedChangeListener(pos, buttonList[pos]));

                }
            }
        }
    }

    /**
     * from is 1 for the state dropdown and 2 for the city dropdown; position 0 in either list is
     * the placeholder entry.
     */
    class CustomOnSpinnerItemClickedListner implements AdapterView.OnItemClickListener {
        TextInputLayout error;
        int from;

        public CustomOnSpinnerItemClickedListner(TextInputLayout error, int from) {
            this.error = error;
            this.from = from;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (from == 1) {
                // A real state clears the error, stores its id and loads that state's cities into
                // the city dropdown.
                if (position != 0) {
                    error.setError("");
                    state_id = stateList.get(position).getId();
                    stateSpinner.setText(stateList.get(position).getName());
                    fetchCity(stateList.get(position).getId());
                } else {
                    // Choosing the placeholder clears both ids, shows an error built from the
                    // label, and resets the city dropdown to a single placeholder so cities of an
                    // earlier state can no longer be picked.
                    state_id = city_id = "";
                    stateSpinner.setText(stateList.get(position).getName());
                    error.setError(getString(R.string.please) + " " + stateList.get(0).getName());

                    cityList = new ArrayList<>();
                    GeneralPojo generalPojo = new GeneralPojo();
                    generalPojo.setName(getString(R.string.select_lower_case)+"City");
                    cityList.add(generalPojo);
                    citySpinner.setText("");
                    final MaterialSpinnerCustomAdapter customAdapter = new MaterialSpinnerCustomAdapter(SignUpActivity.this, cityList, R.layout.text_spiner, R.layout.spiner_view);
                    citySpinner.setAdapter(customAdapter);
                }
            } else {
                // Same pattern for city, without reloading anything.
                if (position != 0) {
                    city_id = cityList.get(position).getId();
                    error.setError("");
                    citySpinner.setText(cityList.get(position).getName());
                } else {
                    citySpinner.setText(cityList.get(position).getName());
                    city_id = "";
                    error.setError(getString(R.string.please) + " " + cityList.get(0).getName());
                }
            }
        }
    }

    /**
     * Validates one text field each time its text changes, with the same rules globalValidation
     * applies on submit.
     */
    public class CustomTextWatcher implements TextWatcher {

        private EditText editText;
        private TextInputLayout error;
        private Fields fields;
        private String erromsg;
        private String type;

        public CustomTextWatcher(String type, EditText e, TextInputLayout error, Fields fields, String erromsg) {
            this.editText = e;
            this.error = error;
            this.fields = fields;
            this.type = type;
            this.erromsg = erromsg;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * Mandatory fields: for email a true result from Utility.validateEmail counts as invalid;
         * for others a true result from Utility.validRegex with the field's max length and pattern
         * counts as invalid. Empty text then asks the user to enter the field, email or mobile ask
         * for a valid value, and any other field gets its name, the should_be text and its element
         * type.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (fields.getValidation().getMandatory() == 1) {

                if (fields.getField_name().equalsIgnoreCase("email")) {
                    if (Utility.validateEmail(editText)) {
                        if (editText.getText().toString().trim().length() == 0)
                            error.setError(getString(R.string.please_enter) + fields.getDisplay_name().replace("*", ""));
                        else
                            error.setError(getString(R.string.pls_enter_valid) + fields.getDisplay_name().replace("*", ""));
                    } else
                        error.setError("");
                } else if (Utility.validRegex(editText, fields.getValidation().getMax_length(), fields.getValidation().getPattern())) {
                    if (editText.getText().toString().trim().length() == 0)
                        error.setError(getString(R.string.please_enter) + fields.getDisplay_name().replace("*", ""));
                    else {
                        if (fields.getField_name().equalsIgnoreCase("email") || fields.getField_name().equalsIgnoreCase("mobile"))
                            error.setError(getString(R.string.pls_enter_valid) + fields.getDisplay_name().replace("*", ""));
                        else
                            error.setError(fields.getDisplay_name().replace("*", "") + getString(R.string.should_be) + fields.getValidation().getElement_type());
                    }
                } else
                    error.setError("");
            } else {
                // Optional fields: empty text clears the error, and non-empty text goes through
                // the same checks as a mandatory field.
                if (editText.getText().toString().trim().length() > 0) {
                    if (fields.getField_name().equalsIgnoreCase("email")) {
                        if (Utility.validateEmail(editText)) {
                            if (editText.getText().toString().trim().length() == 0)
                                error.setError(getString(R.string.please_enter) + fields.getDisplay_name().replace("*", ""));
                            else
                                error.setError(getString(R.string.pls_enter_valid) + fields.getDisplay_name().replace("*", ""));
                        } else
                            error.setError("");
                    } else if (Utility.validRegex(editText, fields.getValidation().getMax_length(), fields.getValidation().getPattern())) {
                        if (editText.getText().toString().trim().length() == 0)
                            error.setError(getString(R.string.please_enter) + fields.getDisplay_name().replace("*", ""));
                        else {
                            if (fields.getField_name().equalsIgnoreCase("email") || fields.getField_name().equalsIgnoreCase("mobile"))
                                error.setError(getString(R.string.pls_enter_valid) + fields.getDisplay_name().replace("*", ""));
                            else
                                error.setError(fields.getDisplay_name().replace("*", "") + getString(R.string.should_be) + fields.getValidation().getElement_type());
                        }
                    } else
                        error.setError("");
                } else {
                    error.setError("");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Runs globalValidation on every field and builds postParam only when the flags left by
     * callTextView show no error. State and city send the stored ids, business_type and
     * service_type send the joined ids without their leading comma (",2,4" becomes "2,4"), and
     * other text fields send their raw text.
     */
    void submitForm() {

        if (validate_check = true) {
            // Each globalValidation call ends with callTextView, so the flags after this loop come
            // from a full scan made after the last field was checked.
            for (int i = 0; i < fields.size(); i++) {
                globalValidation(fields.get(i));
            }
            if (validate_check && !validation && !check) {
                // A fresh map each time, so keys from an earlier attempt are not sent again.
                postParam = new HashMap<>();
                for (int i = 0; i < fields.size(); i++) {

                    Fields fields1 = fields.get(i);
                    // Dropdown fields are recognised here by element type.
                    if (fields1.getValidation().getElement_type().equalsIgnoreCase("dropdown")) {
                        MaterialAutoCompleteTextView et = (MaterialAutoCompleteTextView) findViewById(fields1.getId());
                        if (fields1.getField_name().equalsIgnoreCase("state")) {
                            postParam.put(fields.get(i).getField_name(), state_id);
                        } else if (fields1.getField_name().equalsIgnoreCase("city")) {
                            postParam.put(fields.get(i).getField_name(), city_id);
                        }
                    } else if (fields1.getValidation().getField_type().equalsIgnoreCase("edittext") || fields1.getValidation().getField_type().equalsIgnoreCase("multiselect")) {
                        EditText et = (EditText) findViewById(fields1.getId());

                        // These two fields take the id lists built in globalValidation instead of
                        // any text.
                        if (fields1.getField_name().equalsIgnoreCase("business_type")) {
                            postParam.put(fields.get(i).getField_name(), business_id.isEmpty() ? "" : business_id.substring(1, business_id.length()));
                        } else if (fields1.getField_name().equalsIgnoreCase("service_type")) {
                            postParam.put(fields.get(i).getField_name(), service_id.isEmpty() ? "" : service_id.substring(1, service_id.length()));
                        } else {
                            postParam.put(fields.get(i).getField_name(), et.getText().toString());
                        }
                    }
                }

                advisorSignup(postParam);
            }
        } else {
            submit.setEnabled(true);
        }
    }

    /**
     * Sets the error of one field from its current value, using views found through the id
     * offsets; fields whose container is missing or not visible are skipped. Text types, dropdowns
     * and multiselect fields each follow their own branch, and every call ends with a full error
     * scan in callTextView.
     */
    public void globalValidation(Fields fields) {
        TextInputLayout error;
        ViewGroup container;
        Validation validation = fields.getValidation();
        // Text element types handled here: alphabets, alphanumeric, numeric and email.
        if (fields.getValidation().getElement_type().equalsIgnoreCase("alphabets") || fields.getValidation().getElement_type().equalsIgnoreCase("alphanumeric") || fields.getValidation().getElement_type().equalsIgnoreCase("numeric") || fields.getValidation().getElement_type().equalsIgnoreCase("email")) {
            EditText et = (EditText) findViewById(fields.getId());
            error = (TextInputLayout) findViewById(fields.getId() + 200000);
            container = findViewById(fields.getId() + 600000);

            if (container != null) {
                if (container.getVisibility() == View.VISIBLE) {
                    // Same rules as CustomTextWatcher for mandatory fields.
                    if (validation.getMandatory() == 1) {
                        if (fields.getField_name().equalsIgnoreCase("email")) {
                            if (Utility.validateEmail(et)) {
                                if (et.getText().toString().trim().length() == 0)
                                    error.setError(getString(R.string.please_enter) + fields.getDisplay_name().replace("*", ""));
                                else
                                    error.setError(getString(R.string.pls_enter_valid) + fields.getDisplay_name().replace("*", ""));
                            } else
                                error.setError("");
                        } else if (Utility.validRegex(et, validation.getMax_length(), validation.getPattern())) {
                            if (et.getText().toString().trim().length() == 0)
                                error.setError(getString(R.string.please_enter) + fields.getDisplay_name().replace("*", ""));
                            else {
                                if (fields.getField_name().equalsIgnoreCase("email") || fields.getField_name().equalsIgnoreCase("mobile"))
                                    error.setError(getString(R.string.pls_enter_valid) + fields.getDisplay_name().replace("*", ""));
                                else
                                    error.setError(fields.getDisplay_name().replace("*", "") + getString(R.string.should_be) + fields.getValidation().getElement_type());
                            }
                        } else
                            error.setError("");
                    } else {
                        // Optional field: only non-empty text is checked; empty text clears the
                        // error.
                        if (et.getText().toString().trim().length() > 0) {
                            if (fields.getField_name().equalsIgnoreCase("email")) {
                                if (Utility.validateEmail(et)) {
                                    if (et.getText().toString().trim().length() == 0)
                                        error.setError(getString(R.string.please_enter) + fields.getDisplay_name().replace("*", ""));
                                    else
                                        error.setError(getString(R.string.pls_enter_valid) + fields.getDisplay_name().replace("*", ""));
                                } else
                                    error.setError("");
                            } else if (Utility.validRegex(et, validation.getMax_length(), validation.getPattern())) {
                                if (et.getText().toString().trim().length() == 0)
                                    error.setError(getString(R.string.please_enter) + fields.getDisplay_name().replace("*", ""));
                                else {
                                    if (fields.getField_name().equalsIgnoreCase("email") || fields.getField_name().equalsIgnoreCase("mobile"))
                                        error.setError(getString(R.string.pls_enter_valid) + fields.getDisplay_name().replace("*", ""));
                                    else
                                        error.setError(fields.getDisplay_name().replace("*", "") + getString(R.string.should_be) + fields.getValidation().getElement_type());
                                }
                            } else
                                error.setError("");
                        } else
                            error.setError("");
                    }
                }
            }

        } else if (validation.getElement_type().equalsIgnoreCase("dropdown")) {
            // A mandatory dropdown only needs some text in its box; otherwise the error asks the
            // user to enter it.
            MaterialAutoCompleteTextView spinner = (MaterialAutoCompleteTextView) findViewById(fields.getId());
            error = (TextInputLayout) findViewById(fields.getId() + 200000);
            container = findViewById(fields.getId() + 600000);

            if (container != null) {
                if (container.getVisibility() == View.VISIBLE) {
                    if (validation.getMandatory() == 1) {
                        if (spinner.getText().toString().length() == 0) {
                            error.setError(getString(R.string.please_enter) + fields.getDisplay_name().replace("*", ""));
                            validate_check = false;
                        } else {
                            error.setError("");
                            if (!validate_check)
                                validate_check = true;
                        }
                    } else {
                        error.setError("");
                    }
                }
            }

        } else if (validation.getField_type().equalsIgnoreCase("multiselect")) {
            // Both id lists are cleared for any multiselect field and rebuilt only for
            // service_type, walking business types in order: each business with ticks adds ",id"
            // to business_id and ",sid" for every ticked service. Business 2 with services 5 and 6
            // plus business 4 with service 8 give ",2,4" and ",5,6,8".
            service_id = "";
            business_id = "";
            if (fields.getField_name().equalsIgnoreCase("service_type")) {
                error = (TextInputLayout) findViewById(fields.getId() + 200000);

                // collect the selected business ids and their selected service ids
                for (int i = 0; i < business_service_types.size(); i++) {
                    ArrayList<String> selected_ids = bus_data.get(business_service_types.get(i).getId());
                    if (selected_ids.size() > 0) {
                        business_id = business_id + "," + business_service_types.get(i).getId();

                        for (int j = 0; j < selected_ids.size(); j++) {
                            service_id = service_id + "," + selected_ids.get(j);
                        }
                    }
                }
                // For a mandatory field, no tick under any business shows an error and the
                // alternate background.
                if (validation.getMandatory() == 1) {

                    if (service_id.equalsIgnoreCase("")) {
                        validate_check = false;
                        serviceTypeHorScrollView.setBackground(getResources().getDrawable(R.drawable.background_rounded_red));
                        error.setError(getString(R.string.please_select) + fields.getDisplay_name().replace("*", ""));
                    } else {
                        serviceTypeHorScrollView.setBackground(getResources().getDrawable(R.drawable.background_rounded));
                        error.setError("");
                        if (!validate_check)
                            validate_check = true;
                    }
                }
            }
        }

        // Rescans every field after each single check, so the flags always reflect the whole form.
        callTextView();

    }

    /**
     * Clears the flags, then finds the first field other than business_type whose error holder
     * shows text; it scrolls there, sets validate_check false, validation and check true, and
     * stops. The field index is used as the mainLL child index, which lines up only while every
     * earlier field added a view. When no field has an error the flags stay clear and check is
     * false.
     */
    public void callTextView() {
        validate_check = true;
        validation = false;
        for (int i = 0; i < fields.size(); i++) {

            if (!fields.get(i).getField_name().equalsIgnoreCase("business_type")) {

                // business_type never gets a view with id+200000 in initViews, which is why it is
                // skipped above.
                TextInputLayout et_error = (TextInputLayout) findViewById(fields.get(i).getId() + 200000);

                if (!TextUtils.isEmpty(et_error.getError())) {
                    View panel = mainLL.getChildAt(i);
                    validate_check = false;
                    validation = true;
                    shiftscreen(panel);
                    check = true;
                    break;
                } else {
                    check = false;
                }

            } else {
                check = false;
            }
        }
    }

    /**
     * Returns true when the trimmed text is shorter than 10 characters, so true means too short;
     * "98765" gives true.
     */
    public boolean validatemob(EditText editText) {
        boolean valid = false;
        int length = editText.getText().toString().trim().length();
        if (length < 10) {
            valid = true;
        }
        return valid;
    }

    /**
     * True only for non-empty trimmed text matching Android's Patterns.EMAIL_ADDRESS, so empty
     * text gives false. The checks above call Utility.validateEmail rather than this method.
     */
    public boolean validateEmail(EditText editText) {
        boolean valid = false;
        String text = editText.getText().toString().trim();
        int length = text.length();
        if (length > 0) {
            valid = Patterns.EMAIL_ADDRESS.matcher(text).matches();
        }
        return valid;
    }

    /**
     * Shows the given text view and scrolls to the panel only while validate_check is true, then
     * clears it so later calls in the same pass do not scroll again.
     */
    public void shiftscreen(TextView textView, final View panel) {
        textView.setVisibility(View.VISIBLE);

        if (validate_check) {
            // Posting defers the scroll until pending layout is done, so getBottom gives the
            // panel's laid-out position.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.smoothScrollTo(0, panel.getBottom());
                }
            });
            validate_check = false;
        }
    }

    /**
     * Scrolls so the panel's bottom edge becomes the scroll target, posted to run after pending
     * layout.
     */
    public void shiftscreen(final View panel) {

        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, panel.getBottom());
            }
        });
    }

    /**
     * True when the trimmed text is empty.
     */
    public boolean validateET(EditText editText) {
        boolean empty = false;
        int length = editText.getText().toString().trim().length();
        if (length == 0) {
            empty = true;
        }
        return empty;
    }

    /**
     * Any exception from showing the loader is sent to Crashlytics instead of reaching the caller.
     */
    public void showProgress(String progressMsg) {
        try {
            Utility.showProgressDialog_Loader(SignUpActivity.this, getString(R.string.pls_wait), progressMsg);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            ex.printStackTrace();
        }
    }

    /**
     * Same guard as showProgress for dismissing the loader.
     */
    public void hideProgress() {
        try {
            Utility.dismissDialog_Loader(SignUpActivity.this);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Drops clicks that arrive within 800 ms of the previous click on the same listener instance;
     * subclasses put their action in onSingleClick.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        //Called when a view has been clicked and the clicked can be processed as single click.
        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            // uptimeMillis counts from boot and is not changed by wall-clock adjustments.
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // Stored even for skipped clicks, so steady tapping under 800 ms apart keeps being
            // ignored. Clicks at 1000, 1500 and 2400 ms: the first passes, the second is dropped
            // (500), the third passes (900).
            mLastClickTime = currentClickTime;

            // Too many clicks (elapsed time not more than the minimum click interval), skip.
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }

    /**
     * Close, OK and the back key all only dismiss the dialog; nothing else happens.
     */
    public void alertMessageDialog(String title, final String message_txt) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(SignUpActivity.this);
        alert_dialog.setdata(false, title, message_txt, "", getResources().getString(R.string.ok));
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // The back key is consumed so it closes the dialog without also reaching the
                // activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        alert_dialog.show();
    }

    /**
     * Returns two filters: a character filter followed by a LengthFilter capped at maxVal.
     */
    public static InputFilter[] getFilter(final int maxVal) {
        // rejects surrogates (emoji), non-spacing marks and other symbols
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    int type = Character.getType(source.charAt(i));
                    // Returning "" discards the whole inserted chunk, not only the bad character,
                    // so pasting "ab" followed by an emoji inserts nothing; null keeps the input.
                    // Characters outside the Basic Multilingual Plane arrive as surrogate pairs,
                    // hence the SURROGATE check.
                    if (type == Character.SURROGATE || type == Character.NON_SPACING_MARK || type == Character.OTHER_SYMBOL)
                        return "";
                }
                return null;
            }
        };

        return new InputFilter[]{filter, new InputFilter.LengthFilter(maxVal)};
    }

    /**
     * Loads states from the local database and sets a new adapter whose entry 0 is the given label
     * with no id, followed by each state's id and name.
     */
    void fetchState(final String label) {
        LocalDB.getInstance(this).getStates(new GetCities() {
            @Override
            public void onSuccess(List<Cities> cities) {

                stateList = new ArrayList<>();
                GeneralPojo lastpoji = new GeneralPojo();
                lastpoji.setName(label);
                stateList.add(lastpoji);

                // An empty result leaves only the label entry.
                if (cities.size() > 0) {
                    for (int i = 0; i < cities.size(); i++) {
                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setId(cities.get(i).getState_id());
                        generalPojo.setName(cities.get(i).getState_name());
                        stateList.add(generalPojo);
                    }
                }

                adapter_custom = new MaterialSpinnerCustomAdapter(SignUpActivity.this, stateList, R.layout.text_spiner, R.layout.spiner_view);
                stateSpinner.setAdapter(adapter_custom);
            }

            // On failure no list is built and the dropdown keeps whatever adapter it had.
            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Same as fetchState, but for the cities of one state, with a fixed select-city label as entry
     * 0; called on each real state pick.
     */
    void fetchCity(String stateid) {
        LocalDB.getInstance(this).getCities(stateid, new GetCities() {
            @Override
            public void onSuccess(List<Cities> cities) {

                cityList = new ArrayList<>();
                GeneralPojo lastpoji = new GeneralPojo();
                lastpoji.setName(getString(R.string.screen1_select_city));
                cityList.add(lastpoji);

                if (cities.size() > 0) {
                    for (int i = 0; i < cities.size(); i++) {
                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setId(cities.get(i).getCity_id());
                        generalPojo.setName(cities.get(i).getCity_name());
                        cityList.add(generalPojo);
                    }
                }

                adapter_custom = new MaterialSpinnerCustomAdapter(SignUpActivity.this, cityList, R.layout.text_spiner, R.layout.spiner_view);
                citySpinner.setAdapter(adapter_custom);
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * With an empty argument, returns every business type as an id and name pair. Otherwise it
     * returns the services of the first business whose id equals the argument, stopping at that
     * match; an unknown id gives an empty list.
     */
    public ArrayList<GeneralPojo> fetchBusinessServicesType(String business_type) {
        ArrayList<GeneralPojo> serviceTypeList = new ArrayList<>();

        if (!business_type.equals("")) {
            for (int i = 0; i < business_service_types.size(); i++) {
                ArrayList<Service_type> serviceTypes = business_service_types.get(i).getService_type();
                String bId = business_service_types.get(i).getId();
                if (business_type.equals(bId)) {
                    for (int m = 0; m < serviceTypes.size(); m++) {
                        GeneralPojo generalPojo = new GeneralPojo();
                        generalPojo.setId(serviceTypes.get(m).getId());
                        generalPojo.setName(serviceTypes.get(m).getName());
                        serviceTypeList.add(generalPojo);
                    }
                    break;
                }
            }
        } else {
            for (int i = 0; i < business_service_types.size(); i++) {
                GeneralPojo generalPojo = new GeneralPojo();
                generalPojo.setId(business_service_types.get(i).getId());
                generalPojo.setName(business_service_types.get(i).getName());
                serviceTypeList.add(generalPojo);
            }
        }

        return serviceTypeList;
    }

    /**
     * Adds the action key to the given map and sends it through RetrofitClient. The reply is JSON
     * with an integer status: 1 shows the server message in a dialog that closes the screen, 14
     * shows a no-access dialog, and any other status goes to Utility.apiErrorStatusRes.
     */
    public void advisorSignup(HashMap<String, String> posParam) {
        posParam.put("action", getResources().getString(R.string.advisor_signup));
        RetrofitClient.getInstance().apiCall(SignUpActivity.this, posParam, true, new APIResponse() {
            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jobject = new JSONObject(response);
                    int status = jobject.getInt("status");

                    if (status == 1) {
                        alertDialog(jobject.getString("message"));
                    } else if (status == 14) {
                        com.meltevel.adroitauto.utils.Validation validation = new com.meltevel.adroitauto.utils.Validation();
                        validation.alertMessageDialog(SignUpActivity.this, getString(R.string.login_signup), getString(R.string.login_no_access_to_this_user));
                    } else {
                        Utility.apiErrorStatusRes(SignUpActivity.this, status, jobject);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                // A failed call shows its response text in an alert dialog.
                com.meltevel.adroitauto.utils.Validation validation = new com.meltevel.adroitauto.utils.Validation();
                validation.alertMessageDialog(SignUpActivity.this, getString(R.string.advisorsignup), response);
            }
        });
    }

    /**
     * Shows the message with a single OK button that dismisses the dialog and finishes the
     * activity.
     */
    public void alertDialog(String message) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(SignUpActivity.this);
        alert_dialog.setdata(false, getString(R.string.alert), message, "", getResources().getString(R.string.ok));
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                finish();
            }
        });

        alert_dialog.show();
    }

    /**
     * Opens a multi-choice dialog over the business types, preset with businessTypeData when from
     * is 1 or serviceTypeData otherwise, and writes the result back into the text field and the
     * static id strings.
     */
    class CustomOnItemClickedListner implements View.OnClickListener {
        ArrayList<Business_service_types> business_service_types;
        EditText textView;
        TextInputLayout error;
        Fields fields;
        int from;

        public CustomOnItemClickedListner(EditText textView, TextInputLayout error, Fields fields, ArrayList<Business_service_types> business_service_types, int from) {
            this.business_service_types = business_service_types;
            this.textView = textView;
            this.error = error;
            this.fields = fields;
            this.from = from;
        }

        @Override
        public void onClick(View v) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int screenWidth = displayMetrics.widthPixels;

            MultichoiceAlertDialogAdvisor dlg = new MultichoiceAlertDialogAdvisor(SignUpActivity.this, business_service_types, from == 1 ? businessTypeData : serviceTypeData, textView.getText().toString(), getString(R.string.select_lower_case) + fields.getDisplay_name().replace("*", "").toUpperCase(), from);
            // The dialog is 6/7 of the screen width; a 1080 pixel screen gives 925 pixels after
            // integer division.
            dlg.getWindow().setLayout((screenWidth * 6) / 7, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Skips showing the dialog while the activity is finishing.
            if (!SignUpActivity.this.isFinishing()) {
                dlg.show();
            }

            dlg.setDialogResult(new MultichoiceAlertDialogAdvisor.OnMyDialogResult() {
                public void finish(ArrayList<CharSequence> tmp_list, ArrayList<CharSequence> name_list) {

                    // Ids and names are joined with a leading comma, which substring(1) later
                    // strips: ["3","5"] becomes ",3,5" and then "3,5".
                    String selected_ids = "";
                    for (int k = 0; k < tmp_list.size(); k++) {
                        selected_ids = selected_ids + "," + tmp_list.get(k);
                    }

                    String selected_view_item = "";
                    for (int k = 0; k < name_list.size(); k++) {
                        selected_view_item = selected_view_item + "," + name_list.get(k);
                    }

                    // Any business pick clears the service field and its ids before the new result
                    // is applied.
                    if (from == 1) {
                        if (serviceET != null) {
                            serviceET.setText("");
                            serviceTypeData = "";
                        }
                    }

                    if (!selected_ids.equalsIgnoreCase("")) {

                        textView.setText(selected_view_item.substring(1, selected_view_item.length()));

                        if (from == 1) {
                            businessTypeData = selected_ids.substring(1, selected_ids.length());
                            if (serviceET != null) {
                                serviceET.setText("");
                                serviceTypeData = "";
                            }
                        } else if (from == 2) {
                            serviceTypeData = selected_ids.substring(1, selected_ids.length());
                        }

                        error.setError("");
                    } else {
                        // An empty pick clears the text and restores the starred hint; clearing
                        // businesses also clears services, while clearing services leaves
                        // businesses as they were.
                        textView.setText("");
                        textView.setHint(Utility.Hintwithstar(SignUpActivity.this, fields.getDisplay_name()));
                        if (from == 1) {
                            businessTypeData = "";
                            serviceTypeData = "";
                        } else if (from == 2) {
                            serviceTypeData = "";
                        }
                    }

                }
            });
        }
    }
}
