package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.GetTyres;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.TyreData;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.dynamiclayout.Validation_rules;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Activity for the second step of creating a case: tyre and axle selection,
 * error focusing, and the case request and delete flows.
 */
public class NewCaseStep2Activity extends BaseActivity {
    ArrayAdapter adapter;
    LinearLayout addLayout;
    View child;
    LinearLayout linear_noof;
    RadioGroup mRgAllButtons;
    MaterialSpinner noofitems;
    ScrollView scrollView;
    LinearLayout subchild;
    LinearLayout subchildTyres;
    int tyre_from;
    ArrayList<GeneralPojo> tyresList;
    boolean validation = false;
    String case_id = "";
    Boolean validate_check = Boolean.TRUE;
    boolean check = false;
    String vahan_data = "";
    ArrayList<Object> allError = new ArrayList<>();

    /* get the prefilled vahan value for the given field id */
    public String getPrefillVahanData(String field_type) {
        String value = "";
        try {
            // Returns an empty string when there is no vahan data, when the key is missing, or
            // when parsing fails. The data is a JSON object keyed by field id, and each entry is
            // an object with a "value" field.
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
        // Reset to the no-error state first. After a search that finds nothing, validate_check is
        // TRUE and validation and check are false.
        validate_check = Boolean.TRUE;
        validation = false;
        check = false;
        // Entries are checked in list order, and the method stops at the first one with a visible
        // error and a visible partner view. If none matches, the flags keep the reset values set
        // above.
        for (int i = 0; i < allError.size(); i++) {
            if (allError.get(i) instanceof MaterialSpinner) {
                MaterialSpinner spinner = (MaterialSpinner) allError.get(i);
                if (spinner.getVisibility() == View.VISIBLE && spinner.getError() != null && !spinner.getError().equals("")) {
                    // The view scrolled to is the one whose id is the spinner's id plus 600000.
                    // Whatever view carries that id must be created with the same offset. If no
                    // such view is visible, the loop moves on to the next entry.
                    View view = findViewById(spinner.getId() + 600000);
                    if (view != null && view.getVisibility() == View.VISIBLE) {
                        check = true;
                        validate_check = Boolean.FALSE;
                        validation = true;
                        shiftscreen(view);
                        return;
                    }
                }
            } else if (allError.get(i) instanceof TextInputLayout) {
                TextInputLayout layout = (TextInputLayout) allError.get(i);
                if (layout != null && layout.getVisibility() == View.VISIBLE && layout.getError() != null
                        && !layout.getError().equals("")) {
                    // Text input errors use an offset of 400000 from the layout id to find the
                    // view to scroll to. The ids must stay apart from the spinner offset so the
                    // two lookups never hit each other's views.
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
    }

    public void hideKeyboard() {
        try {
            View currentFocus = getCurrentFocus();
            // Nothing is hidden when no view has focus.
            if (currentFocus != null) {
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shiftscreen(final View view) {
        // The scroll is posted so it runs after the pending layout pass. getTop() is measured from
        // the view's direct parent.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    scrollView.smoothScrollTo(0, view.getTop());
                }
            }
        });
    }

    /**
     * Builds one spinner row per tyre matched by rules. A failed lookup does nothing, so no rows
     * are added.
     */
    void getNoOfTyres(final Features feature, String rules, final String tyre_with_make) {
        LocalDB.getInstance(this).getNoOfTyresBy(rules, new GetTyres() {
            @SuppressLint("ResourceType")
            @Override
            public void onSuccess(List<TyreData> tyres) {
                tyresList = getCRBMDataTyres(tyres);

                for (int i = 0; i < tyresList.size(); i++) {

                    // tyre_with_make must not be null. Any value other than "tyres" inflates the
                    // tyres-with-make layout.
                    if (tyre_with_make.equals("tyres")) {
                        child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                    } else {
                        child = getLayoutInflater().inflate(R.layout.spinnerlayout_tyres_material, null);
                    }
                    MaterialSpinner spinner = (MaterialSpinner) child.findViewById(R.id.spinner);
                    spinner.setHint(tyresList.get(i).getId());
                    // Per-tyre spinners get ids 190001, 190002 and so on, one per row. The single
                    // count spinner below uses 190000, so the two never collide.
                    spinner.setId(190000 + i + 1);

                    if (tyre_with_make.equals("tyres_with_make")) {
                        EditText etxt = (EditText) child.findViewById(R.id.makeET);
                        // The make field gets the same index as its spinner: row 3 has spinner
                        // 190003 and make field 130003. Only the "tyres_with_make" layout is
                        // renumbered this way.
                        etxt.setId(130000 + i + 1);
                    }

                    // The prompt and the options come from one comma-split string. For example, a
                    // select prefix plus id "Front" and name "A,B" gives ["Select Front", "A",
                    // "B"]. The prompt text and the id must not contain commas, or they split into
                    // extra options.
                    String[] strings = (getString(R.string.select_lower_case) + tyresList.get(i).getId() + "," + tyresList.get(i).getName()).split(",");
                    /* set adapter using arrayAdapter */
                    ArrayAdapter adapter = new ArrayAdapter<String>(NewCaseStep2Activity.this, R.layout.text_spiner, strings);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    spinner.setAdapter(adapter);
                    // Preselect the first real option when there is one; with only the prompt,
                    // index 0 stays selected.
                    if (strings.length > 1) {
                        spinner.setSelection(1);
                    }

                    spinner.setOnItemSelectedListener(new CustomOnItemClickListener(spinner, feature));
                    /* if view is not null then adding the child into subchild */
                    if (child != null) {
                        subchild.addView(child);
                    }
                }
                if (subchild != null) {
                    subchildTyres.addView(subchild);
                }
            }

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
        // The container id is derived from the feature id: feature 12 gives 55012.
        subchildTyres.setId(feature.getId() + 55000);

        addLayout.addView(subchildTyres);
        child = getLayoutInflater().inflate(R.layout.tyres_layout_material, null);
        mRgAllButtons = (RadioGroup) child.findViewById(R.id.radioGroup);
        this.addLayout = (LinearLayout) child.findViewById(R.id.mainlayout);
        linear_noof = (LinearLayout) child.findViewById(R.id.linear_noof);
        noofitems = (MaterialSpinner) child.findViewById(R.id.noofitems);
        mRgAllButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching the radio button clears the generated rows and the count error before
                // the count spinner is rebuilt for the new mode.
                NewCaseStep2Activity.this.addLayout.removeAllViews();
                noofitems.setError("");
                if (group.getCheckedRadioButtonId() == R.id.radio_tyre) {
                    linear_noof.setVisibility(View.VISIBLE);
                    noofitems.setHint(getString(R.string.no_of_tyres));
                    // Tyre mode offers 2, 3 or 4. It selects the prompt at index 0, so no rows are
                    // built until the user picks a count.
                    String[] strings = (getString(R.string.select_no_of_tyres) + ",2,3,4").split(",");
                    adapter = new ArrayAdapter<String>(NewCaseStep2Activity.this, R.layout.text_spiner, strings);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    noofitems.setAdapter(adapter);
                    noofitems.setSelection(0);
                    // tyre_from records the mode for the count listener: 0 for tyres, 1 for single
                    // axle, 2 for multi axle.
                    tyre_from = 0;
                } else if (group.getCheckedRadioButtonId() == R.id.radio_singleaxle) {
                    // Single axle has one fixed count of 2. The count spinner is hidden,
                    // preselected at index 1, and rows are generated straight away.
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
                    linear_noof.setVisibility(View.VISIBLE);
                    noofitems.setHint(getString(R.string.no_of_multi_axle));
                    // Multi axle offers 3 to 13 and starts on the prompt, like tyre mode.
                    String[] strings = (getString(R.string.select_no_of_multi_axle) + ",3,4,5,6,7,8,9,10,11,12,13").split(",");
                    adapter = new ArrayAdapter<String>(NewCaseStep2Activity.this, R.layout.text_spiner, strings);
                    adapter.setDropDownViewResource(R.layout.spiner_view);
                    noofitems.setAdapter(adapter);
                    noofitems.setSelection(0);
                    tyre_from = 2;
                }

            }
        });

        // Before any radio choice, the count spinner holds the tyre options, which matches
        // tyre_from's default of 0.
        String[] spinLable = (getString(R.string.select_no_of_tyres) + ",2,3,4").split(",");
        adapter = new ArrayAdapter<String>(this, R.layout.text_spiner, spinLable);
        adapter.setDropDownViewResource(R.layout.spiner_view);
        noofitems.setAdapter(adapter);
        noofitems.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner parent, View view, int position, long id) {
                // Position 0 is the prompt, so it clears the rows without generating any.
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

        // A feature with a parent id starts hidden.
        if (feature.getParent_id() != 0) {
            subchildTyres.setVisibility(View.GONE);
        }

    }

    /**
     * get tyres List of numbers
     */
    void getNoOfTyres(final LinearLayout addLayout, final Features feature) {
        subchildTyres.setId(feature.getId() + 55000);
        addLayout.addView(subchildTyres);
        LocalDB.getInstance(NewCaseStep2Activity.this).getNoOfTyres(new GetTyres() {
            @SuppressLint("ResourceType")
            @Override
            public void onSuccess(List<TyreData> tyres) {
                // getCRBMData gives a comma-separated list of counts, which become the options
                // after the prompt.
                String noOfTyres = getCRBMData(tyres);
                String[] strings = null;
                child = getLayoutInflater().inflate(R.layout.spinnerlayout_new_material, null);
                MaterialSpinner spinner = (MaterialSpinner) child.findViewById(R.id.spinner);
                spinner.setHint(NewCaseStep2Activity.this.getString(R.string.no_of_tyres));
                // The count spinner id is the base value, just below the per-tyre ids 190001 and
                // up.
                spinner.setId(190000);

                strings = (getString(R.string.select_no_of_tyres) + "," + noOfTyres).split(",");
                /* set adapter using arrayAdapter */
                ArrayAdapter adapter = new ArrayAdapter<String>(NewCaseStep2Activity.this, R.layout.text_spiner, strings);
                adapter.setDropDownViewResource(R.layout.spiner_view);
                spinner.setAdapter(adapter);
                spinner.setSelection(1);
                Validation_rules validation_rules = feature.getValidation_rules();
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

    /**
     * Sends the case with the requesting client, branch and target executive. Status 1 updates the
     * case status, 90 forces a logout with the server's popup text, and 19 shows the details and
     * deletes the local case. Any other status goes to the shared error handler.
     */
    public void requestCases(final String from, String branch_id, String exe_id) {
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
                    if (status == 1) {
                        // The inner try keeps a failed status update from falling through to the
                        // outer catch.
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
                            // After a status 19 response, the local copy is removed and the user
                            // is sent home.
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
                Validation validation = new Validation();
                // The alert title depends on the stored case name: "add case" when it is empty,
                // the mnova text when that flag is set, and otherwise "add" plus the case name.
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
        // The delete runs on the io scheduler and completion is observed on the main thread, so
        // startActivity runs on the UI thread. Only the row matching both the case id and the
        // current employee id is deleted.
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
                // NEW_TASK with CLEAR_TASK leaves HomeActivity as the only activity in the new
                // task.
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


}
