package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetTyres;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.TyreData;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCaseStep4Activity extends BaseActivity {


    ArrayAdapter adapter;
    LinearLayout subchildTyres, subchild;
    View child;
    int tyre_from;
    LinearLayout addLayout, linear_noof;
    JSONObject jsonObject, jsonMap;
    JSONArray jsonArray;
    MaterialSpinner noofitems;
    boolean validation = false;
    Boolean validate_check = true;
    boolean check = false;
    String vahan_data = "";
    RadioGroup mRgAllButtons;
    /**
     * Holds spinners, TextInputLayouts and tyre LinearLayouts. The add order is the priority order
     * for scrolling to the first error.
     */
    ArrayList<Object> allError = new ArrayList<Object>();
    boolean tyresCheck = false;

    /**
     * Returns "" when there is no prefill data or the tag is absent. It also returns "" when the
     * JSON cannot be parsed or the tag does not map to an object with a "value" field.
     */
    public String getPrefillVahanData(String tag) {
        String gotValue = "";
        try {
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
     * Walks allError in insertion order and stops at the first visible field that has a non-empty
     * error, so registration order sets which error the screen scrolls to. All three flags are
     * reset first so a clean pass reports no error.
     */
    public void callTextView() {
        validate_check = true;
        validation = false;
        check = false;
        for (int i = 0; i < allError.size(); i++) {
            View view1;
            if (allError.get(i) instanceof MaterialSpinner) {
                MaterialSpinner materialEditText = (MaterialSpinner) allError.get(i);
                if (materialEditText.getVisibility() == View.VISIBLE) {
                    if (materialEditText.getError() != null && !materialEditText.getError().equals("")) {
                        // The scroll target is the spinner's own id plus 600000, which is the
                        // container offset used by the show and hide logic. A spinner whose error
                        // is set but whose container is hidden or absent is skipped.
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
                        // TextInputLayout errors are located through a separate offset of 400000.
                        // This must match the id given to that layout's wrapper, or the field is
                        // never scrolled to.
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
                LinearLayout linearLayout = (LinearLayout) allError.get(i);
                if (linearLayout != null && linearLayout.getVisibility() == View.VISIBLE) {
                    // Tyre blocks carry no error text of their own. The tyresCheck flag, set
                    // elsewhere, is the only signal that one is invalid.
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

    @SuppressLint("ResourceType")
    public void showChildViews(final Features features, String key) {
        // Every child of this feature is hidden and cleared first. Changing the selection
        // therefore never leaves the previous branch's fields visible or holding values.
        hideChilViews(features.getId());
        if (jsonMap != null && features.getChild_ids() != null) {
            for (int i = 0; i < features.getChild_ids().size(); i++) {
                try {
                    // jsonMap is keyed by the feature id as a string. The "action" object is keyed
                    // by the selected value, and each action has a "type" of "show" or "dependent"
                    // plus a "child_ids" list.
                    if (jsonMap.getJSONObject("" + features.getId()).getJSONObject("action").has(key)) {
                        JSONObject jsonObject = jsonMap.getJSONObject("" + features.getId()).getJSONObject("action").getJSONObject(key);
                        if (jsonObject.getString("type").equalsIgnoreCase("show")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("child_ids");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                // Field containers are registered under the field id plus a fixed offset
                                if ((ViewGroup) findViewById(jsonArray.getInt(j) + 600000) != null) {
                                    ((ViewGroup) findViewById(jsonArray.getInt(j) + 600000)).setVisibility(View.VISIBLE);
                                } else if ((ViewGroup) findViewById(jsonArray.getInt(j) + 55000) != null) {
                                    ((ViewGroup) findViewById(jsonArray.getInt(j) + 55000)).setVisibility(View.VISIBLE);
                                }
                                if (findViewById(jsonArray.getInt(j)) instanceof TextInputEditText || findViewById(jsonArray.getInt(j)) instanceof EditText) {
                                    ((EditText) findViewById(jsonArray.getInt(j))).setText("");
                                } else if (findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner) {
                                    MaterialSpinner materialEditText = (MaterialSpinner) findViewById(jsonArray.getInt(j));
                                    // A count of 2 means the hint entry plus a single real option,
                                    // so that option is picked automatically.
                                    if (materialEditText.getAdapter().getCount() == 2) {
                                        materialEditText.setSelection(1);
                                    }
                                    // Cascades into the child spinner's own rules. The child_ids
                                    // graph in jsonMap must be acyclic or this recursion never
                                    // ends.
                                    if (jsonMap.has("" + jsonArray.getInt(j))) {
                                        showAllChilds(materialEditText);
                                    }
                                }
                            }
                        } else if (jsonObject.getString("type").equalsIgnoreCase("dependent")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("child_ids");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                if ((ViewGroup) findViewById(jsonArray.getInt(j) + 600000) != null) {
                                    ((ViewGroup) findViewById(jsonArray.getInt(j) + 600000)).setVisibility(View.VISIBLE);
                                    if (findViewById(jsonArray.getInt(j)) instanceof MaterialSpinner) {
                                        MaterialSpinner materialEditText = (MaterialSpinner) findViewById(jsonArray.getInt(j));
                                        ArrayList<String> arrayList = new ArrayList<>();
                                        // child_values is one comma-separated string, so an option
                                        // containing a comma becomes two entries. For example,
                                        // "Select,A" gives two entries and auto-selects "A".
                                        arrayList.addAll(Arrays.asList(jsonObject.getString("child_values").split(",")));
                                        String[] s = arrayList.toArray(new String[arrayList.size()]);
                                        ArrayAdapter arrayAdapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, s);
                                        arrayAdapter.setDropDownViewResource(R.layout.spiner_view);
                                        materialEditText.setAdapter(arrayAdapter);
                                        if (s.length == 2) {
                                            materialEditText.setSelection(1);
                                        }
                                        if (jsonMap.has("" + jsonArray.getInt(j))) {
                                            showAllChilds(materialEditText);
                                        }
                                    }
                                    // The error-bearing view for a field sits at its id plus
                                    // 200000. Its error is cleared so a newly shown dependent
                                    // field does not start flagged.
                                    MaterialSpinner materialEditText = (MaterialSpinner) findViewById(200000 + jsonArray.getInt(j));
                                    materialEditText.setError("");
                                }

                            }
                        }
                    } else {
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

    public void showAllChilds(MaterialSpinner materialSpinner) {
        try {
            // The action is looked up by the spinner's current text. A missing key or an empty
            // selection throws, which is caught below, so nothing is shown.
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
                // Unlike the "show" branch, dependent children are not cascaded further here.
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


    @SuppressLint("ResourceType")
    public void hideChilViews(int id) {
        try {
            if (jsonMap != null && jsonMap.has("" + id)) {
                JSONArray jsonArray = jsonMap.getJSONObject("" + id).getJSONArray("child_ids");
                for (int j = 0; j < jsonArray.length(); j++) {
                    int old_id = jsonArray.getInt(j);
                    if ((ViewGroup) findViewById(jsonArray.getInt(j) + 600000) != null) {
                        ((ViewGroup) findViewById(jsonArray.getInt(j) + 600000)).setVisibility(View.GONE);
                        if (findViewById(old_id) instanceof MaterialSpinner) {
                            if ((MaterialSpinner) findViewById(200000 + old_id) != null) {
                                ((MaterialSpinner) findViewById(200000 + old_id)).setError("");
                            }
                            MaterialSpinner child_materialEditText = (MaterialSpinner) findViewById(old_id);
                            child_materialEditText.getSelectedItem().toString();
                            child_materialEditText.setSelection(0);
                        } else if (findViewById(old_id) instanceof TextInputEditText || findViewById(old_id) instanceof EditText) {
                            if ((TextInputLayout) findViewById(200000 + old_id) != null) {
                                ((TextInputLayout) findViewById(200000 + old_id)).setError("");
                            }
                            ((EditText) findViewById(old_id)).setText("");
                        } else if (findViewById(old_id) instanceof CheckBox) {
                            if ((TextInputLayout) findViewById(200000 + old_id) != null) {
                                ((TextInputLayout) findViewById(200000 + old_id)).setError("");
                            }
                            CheckBox cb_id = (CheckBox) findViewById(old_id);
                            cb_id.setChecked(false);
                        } else {
                            try {
                                // A child with no input view of its own is treated as the tyre
                                // section. Its generated rows are cleared and the tyre-count
                                // spinner at the fixed id 190000 is reset.
                                subchild.removeAllViews();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (findViewById(190000) instanceof MaterialSpinner) {
                                MaterialSpinner materialSpinner = (MaterialSpinner) findViewById(190000);
                                materialSpinner.setSelection(0);
                            }

                        }
                        // Recursion is by child id, so grandchildren are hidden even when their
                        // direct parent was already gone.
                        hideChilViews(jsonArray.getInt(j));
                    } else {
                        // Tyre blocks have only the 55000 container, so they are hidden and reset
                        // here and are not recursed into.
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

    @SuppressLint("ResourceType")
    void addTyres(final LinearLayout mainLayou, final Features features) {
        // The offset id lets showChildViews and hideChilViews find this block from the feature id
        // alone. subchildTyres must already exist before this call.
        subchildTyres.setId(features.getId() + 55000);
        mainLayou.addView(subchildTyres);
        child = getLayoutInflater().inflate(R.layout.tyres_layout_material, null);
        mRgAllButtons = child.findViewById(R.id.radioGroup);
        addLayout = child.findViewById(R.id.mainlayout);
        linear_noof = child.findViewById(R.id.linear_noof);
        noofitems = child.findViewById(R.id.noofitems);
        // Registered so callTextView can scroll to the tyre block when tyresCheck is set.
        allError.add(subchildTyres);
        mRgAllButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                addLayout.removeAllViews();
                noofitems.setError("");
                if ((radioGroup.getCheckedRadioButtonId() == R.id.radio_tyre)) {
                    linear_noof.setVisibility(View.VISIBLE);
                    noofitems.setHint(getString(R.string.no_of_tyres));
                    // Position 0 is always the label, for example "label,2,3,4" gives four entries
                    // where only indices 1 to 3 are counts. The label string must not contain a
                    // comma, or it would split into extra entries.
                    String[] valuearray = (getString(R.string.no_of_tyres) + ",2,3,4").split(",");
                    adapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, valuearray);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    noofitems.setAdapter(adapter);
                    noofitems.setSelection(0);
                    // tyre_from records the mode for the count listener: 0 means tyres, 1 means
                    // single axle, and 2 means multi-axle.
                    tyre_from = 0;
                } else if ((radioGroup.getCheckedRadioButtonId() == R.id.radio_singleaxle)) {
                    // Single axle has exactly one count (2). The picker stays hidden, and the rows
                    // are generated right away without waiting for a selection.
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
                    linear_noof.setVisibility(View.VISIBLE);
                    noofitems.setHint(getString(R.string.no_of_multi_axle));
                    // Multi-axle counts run from 3 to 13.
                    String[] valuearray = (getString(R.string.no_of_multi_axle) + ",3,4,5,6,7,8,9,10,11,12,13").split(",");
                    adapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, valuearray);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    noofitems.setAdapter(adapter);
                    noofitems.setSelection(0);
                    tyre_from = 2;
                }
            }
        });
        String[] valuearray = (getString(R.string.select_no_of_tyres) + ",2,3,4").split(",");
        adapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, valuearray);
        adapter.setDropDownViewResource(R.layout.spiner_view);
        noofitems.setHint(getString(R.string.no_of_tyres));
        noofitems.setAdapter(adapter);
        allError.add(noofitems);
        noofitems.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, View view, int i, long l) {
                // Index 0 is the label entry, so choosing it clears the generated rows instead of
                // building any.
                if (i == 0) {
                    noofitems.setError("");
                    addLayout.removeAllViews();
                } else {
                    noofitems.setError("");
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
        // A block that belongs to a parent field starts hidden until that parent's rule shows it
        // through the 55000 id.
        if (features.getParent_id() != 0) {
            subchildTyres.setVisibility(View.GONE);
        }
    }

    /**
     * The option list is loaded asynchronously, so the spinner is added to the layout only when
     * the load succeeds. On failure the tyre block stays empty.
     */
    void getNoOfTyres(final LinearLayout mainLayou, final Features features) {
        subchildTyres.setId(features.getId() + 55000);
        mainLayou.addView(subchildTyres);
        allError.add(subchildTyres);
        LocalDB.getInstance(NewCaseStep4Activity.this).getNoOfTyres(new GetTyres() {
            @Override
            @SuppressLint("ResourceType")
            public void onSuccess(List<TyreData> data) {
                String crbmData = getCRBMData(data);
                child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                MaterialSpinner spinnerField = child.findViewById(R.id.spinner);
                spinnerField.setHint(getString(R.string.no_of_tyres));
                // The fixed id 190000 is how hideChilViews resets this spinner, so only one such
                // spinner can exist on the screen.
                spinnerField.setId(190000);
                // The label is prepended, so index 0 is a placeholder. Selecting index 1 below
                // preselects the first loaded value.
                String[] yearArray = (getString(R.string.no_of_tyres) + "," + crbmData).split(",");
                ArrayAdapter tyresAdapter = new ArrayAdapter(NewCaseStep4Activity.this, R.layout.text_spiner, yearArray);
                tyresAdapter.setDropDownViewResource(R.layout.spiner_view);
                spinnerField.setAdapter(tyresAdapter);
                spinnerField.setOnItemSelectedListener(new CustomOnItemClickListener(spinnerField, features.getValidation_rules(), features.getField_type(), mainLayou));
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
                String res = "res" + msg;
            }
        });
    }

    /**
     * Copies tyre_name into id and tyre_values into name, in the same order. An empty list gives
     * an empty result.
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

}
