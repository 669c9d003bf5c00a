package com.meltevel.adroitauto.activities.bgv;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class BGVNewCaseStep2Activity extends BaseActivity {
    int rowid;
    boolean validation = false;
    String template_id = "";
    String template_data = "";
    String case_id = "";
    String field_values = "";
    String field_values_new = "";
    String qc_template_id = "";
    Boolean validate_check;
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    JSONObject tempJsonObject = new JSONObject();
    String fromscreen;

    /**
     * Stores the value and captured images of a feature, or shows an error when no images were captured.
     */
    public void updateFEImage(Features feature, EditText edt_custom, CheckBox featureAL2ch, MaterialSpinner spinner, View mainrl, TextInputLayout errorView, String feature_group_id) {
        FieldValues mObjBGVCaseFieldValues;
        // A spinner takes precedence over the checkbox, and the checkbox over the text field. Only
        // the first non-null input is read, so a caller passing more than one gets only that one
        // stored.
        if (spinner != null) {
            // Captured images are kept in tempJsonObject under the feature id as a string, for
            // example "12" for id 12. With no entry, the feature fails even if a value was chosen.
            if (tempJsonObject.has(feature.getId() + "")) {
                // The size checked here is the feature's configured FE image list, not the
                // captured list. An empty rule list fails the feature just like a missing capture.
                if (feature.getValidation_rules().getInfo().getFe().getImages().size() > 0) {
                    spinner.setError("");
                    // validate_check is a Boolean and is unboxed here, so it must already hold a
                    // value before the first spinner or text feature is checked. The pair is
                    // flipped back to passing only when the last recorded state was failing.
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                    feature.setValue(spinner.getSelectedItem().toString());
                    mObjBGVCaseFieldValues = new FieldValues();
                    mObjBGVCaseFieldValues.setFeature_group_id("" + feature_group_id);
                    mObjBGVCaseFieldValues.setValue(spinner.getSelectedItem().toString());
                    mObjBGVCaseFieldValues.setLatitude("" + LocationUpdates.lat);
                    mObjBGVCaseFieldValues.setLongitude("" + LocationUpdates.lng);
                    mObjBGVCaseFieldValues.setCapture_time(Utility.getCurrentDate());
                    try {
                        // Only JSONException is caught. The stored value must really be an
                        // ArrayList<String>, or the cast throws a ClassCastException past this
                        // block. The has() check above already rules out a missing key.
                        mObjBGVCaseFieldValues.setImages((ArrayList<String>) tempJsonObject.get(feature.getId() + ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // A later call for the same feature id replaces the earlier entry, so the last
                    // captured value and images win.
                    fieldValuesHashMap.put(feature.getId() + "", mObjBGVCaseFieldValues);
                } else {
                    // validation true with validate_check false marks a failure. Both flags are
                    // always set as an opposite pair.
                    spinner.setError(getString(R.string.bgv_pls_choose) + (feature.getName()) + getString(R.string.bgv_images_text));
                    validate_check = false;
                    validation = true;
                }

            } else {
                spinner.setError(getString(R.string.bgv_pls_choose) + (feature.getName()) + getString(R.string.bgv_images_text));
                validate_check = false;
                validation = true;

            }


        } else if (featureAL2ch != null) {
            if (tempJsonObject.has(feature.getId() + "")) {
                // errorView is dereferenced without a null check in this branch, so checkbox
                // features need a non-null error view.
                if (feature.getValidation_rules().getInfo().getFe().getImages().size() > 0) {
                    validate_check = true;
                    validation = false;
                    errorView.setError("");
                    mObjBGVCaseFieldValues = new FieldValues();
                    mObjBGVCaseFieldValues.setFeature_group_id("" + feature_group_id);
                    // The checkbox is stored as the literal "Yes" or "No", never as a boolean.
                    feature.setValue(featureAL2ch.isChecked() ? "Yes" : "No");
                    mObjBGVCaseFieldValues.setValue(featureAL2ch.isChecked() ? "Yes" : "No");
                    // The location is whatever LocationUpdates holds at the moment of the call. It
                    // is not taken when the images were captured.
                    mObjBGVCaseFieldValues.setLatitude("" + LocationUpdates.lat);
                    mObjBGVCaseFieldValues.setLongitude("" + LocationUpdates.lng);
                    mObjBGVCaseFieldValues.setCapture_time(Utility.getCurrentDate());

                    try {
                        mObjBGVCaseFieldValues.setImages((ArrayList<String>) tempJsonObject.get(feature.getId() + ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    fieldValuesHashMap.put(feature.getId() + "", mObjBGVCaseFieldValues);
                } else {
                    if (errorView != null) {
                        errorView.setError(getString(R.string.bgv_pls_choose) + (feature.getName()) + getString(R.string.bgv_images_text));
                    }
                    validate_check = false;
                    validation = true;
                    errorView.setVisibility(View.VISIBLE);
                }

            } else {
                errorView.setError(getString(R.string.bgv_pls_choose) + (feature.getName()) + getString(R.string.bgv_images_text));
                validate_check = false;
                validation = true;

            }

        } else if (edt_custom != null) {
            if (tempJsonObject.has(feature.getId() + "")) {
                if (feature.getValidation_rules().getInfo().getFe().getImages().size() > 0) {
                    errorView.setError("");
                    if (!validate_check) {
                        validate_check = true;
                        validation = false;
                    }
                    feature.setValue(edt_custom.getText().toString());
                    mObjBGVCaseFieldValues = new FieldValues();
                    mObjBGVCaseFieldValues.setFeature_group_id("" + feature_group_id);
                    mObjBGVCaseFieldValues.setValue(edt_custom.getText().toString());
                    mObjBGVCaseFieldValues.setLatitude("" + LocationUpdates.lat);
                    mObjBGVCaseFieldValues.setLongitude("" + LocationUpdates.lng);
                    mObjBGVCaseFieldValues.setCapture_time(Utility.getCurrentDate());
                    try {
                        mObjBGVCaseFieldValues.setImages((ArrayList<String>) tempJsonObject.get(feature.getId() + ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    fieldValuesHashMap.put(feature.getId() + "", mObjBGVCaseFieldValues);

                } else {
                    if (errorView != null) {
                        errorView.setError(getString(R.string.bgv_pls_choose) + (feature.getName()) + getString(R.string.bgv_images_text));
                    }
                    validate_check = false;
                    validation = true;
                    errorView.setVisibility(View.VISIBLE);
                }


            } else {
                if (errorView != null) {
                    errorView.setError(getString(R.string.bgv_pls_choose) + (feature.getName()) + getString(R.string.bgv_images_text));
                }
                validate_check = false;
                validation = true;
                errorView.setVisibility(View.VISIBLE);


            }
        }

    }

    /**
     * Stores the value and captured images of a feature without touching the validation state.
     */
    public void updateFEImage_00(Features feature, EditText edt_custom, CheckBox featureAL2ch, MaterialSpinner spinner, View mainrl, String feature_group_id) {

        // Features that fail the image checks are skipped silently. Any entry already in
        // fieldValuesHashMap for them stays as it was, and no flag or error view changes.
        FieldValues mObjBGVCaseFieldValues;
        if (spinner != null) {
            if (tempJsonObject.has(feature.getId() + "")) {
                if (feature.getValidation_rules().getInfo().getFe().getImages().size() > 0) {
                    feature.setValue(spinner.getSelectedItem().toString());
                    mObjBGVCaseFieldValues = new FieldValues();
                    mObjBGVCaseFieldValues.setFeature_group_id("" + feature_group_id);
                    mObjBGVCaseFieldValues.setValue(spinner.getSelectedItem().toString());
                    mObjBGVCaseFieldValues.setLatitude("" + LocationUpdates.lat);
                    mObjBGVCaseFieldValues.setLongitude("" + LocationUpdates.lng);
                    mObjBGVCaseFieldValues.setCapture_time(Utility.getCurrentDate());
                    try {
                        mObjBGVCaseFieldValues.setImages((ArrayList<String>) tempJsonObject.get(feature.getId() + ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    fieldValuesHashMap.put(feature.getId() + "", mObjBGVCaseFieldValues);
                }

            }


        } else if (featureAL2ch != null) {
            if (tempJsonObject.has(feature.getId() + "")) {
                if (feature.getValidation_rules().getInfo().getFe().getImages().size() > 0) {

                    mObjBGVCaseFieldValues = new FieldValues();
                    mObjBGVCaseFieldValues.setFeature_group_id("" + feature_group_id);
                    feature.setValue(featureAL2ch.isChecked() ? "Yes" : "No");
                    mObjBGVCaseFieldValues.setValue(featureAL2ch.isChecked() ? "Yes" : "No");
                    mObjBGVCaseFieldValues.setLatitude("" + LocationUpdates.lat);
                    mObjBGVCaseFieldValues.setLongitude("" + LocationUpdates.lng);
                    mObjBGVCaseFieldValues.setCapture_time(Utility.getCurrentDate());

                    try {
                        mObjBGVCaseFieldValues.setImages((ArrayList<String>) tempJsonObject.get(feature.getId() + ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    fieldValuesHashMap.put(feature.getId() + "", mObjBGVCaseFieldValues);
                }

            }

        } else if (edt_custom != null) {
            if (tempJsonObject.has(feature.getId() + "")) {
                if (feature.getValidation_rules().getInfo().getFe().getImages().size() > 0) {
                    feature.setValue(edt_custom.getText().toString());
                    mObjBGVCaseFieldValues = new FieldValues();
                    mObjBGVCaseFieldValues.setFeature_group_id("" + feature_group_id);
                    mObjBGVCaseFieldValues.setValue(edt_custom.getText().toString());
                    mObjBGVCaseFieldValues.setLatitude("" + LocationUpdates.lat);
                    mObjBGVCaseFieldValues.setLongitude("" + LocationUpdates.lng);
                    mObjBGVCaseFieldValues.setCapture_time(Utility.getCurrentDate());
                    try {
                        mObjBGVCaseFieldValues.setImages((ArrayList<String>) tempJsonObject.get(feature.getId() + ""));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    fieldValuesHashMap.put(feature.getId() + "", mObjBGVCaseFieldValues);

                }

            }
        }

    }

    /**
     * Saves the case step offline and continues with image cleanup or background submission.
     */
    public void updateBGVCaseScreen(final Context context, final String steps, final String case_id, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        // The database write runs on the io scheduler. The observer callbacks below run on the
        // main thread, so toasts and navigation are only done there.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Audio recording is stopped before the step is saved, so it ends even if the
                // write fails.
                audioFlag = false;
                MeltevelApplication.stopAudioRecording(1);

                if (steps.equalsIgnoreCase("4")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline("4", Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag,screen4_flag, Pref.getIn().getEmp_id(),
                            Utility.getCurrentDate());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(steps, Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag,screen4_flag, Pref.getIn().getEmp_id(),
                            Utility.getCurrentDate());
                }


            }

        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // This overload has no field or template parameters, so step "2" passes
                        // the activity's own field_values, template_data, template_id and rowid on
                        // to image cleanup. Every step other than "2" starts background
                        // submission.
                        if (steps.equals("2")) {
                            // fromscreen must be non-null here. The case is logged by case_id, or
                            // by rowid when case_id is empty, for example "57| qc" when case_id is
                            // "" and rowid is 57.
                            Utility.eventTrack(BGVNewCaseStep2Activity.this, "Android|BGV| " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2"), "BGV " + (!fromscreen.equalsIgnoreCase("screen4") ? "screen_2" : "screen_4") + "|Next Button Click| deleteCaseImages", "" + (case_id.equals("") ? rowid : case_id) + "| " + qc_template_id);


                            Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();
                            deleteCaseImages(context,field_values, template_data, template_id, case_id, rowid, screen1_flag, screen2_flag);
                        } else {

                            Utility.eventTrack(BGVNewCaseStep2Activity.this, "Android|BGV| " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2"), "BGV " + (!fromscreen.equalsIgnoreCase("screen4") ? "screen_2" : "screen_4") + "|Next Button Click| Background submission started", "" + (case_id.equals("") ? rowid : case_id) + "| " + qc_template_id);

                            Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();
                            // The final template is built before the case is queued, and the
                            // update-ready flag is set only once queueing has started.
                            finalTemplateCreation();
                            callTable_Cases(BGVNewCaseStep2Activity.this, case_id, rowid + "");
                            Pref.getIn().setUpdateFlagReady(true);
                            Toast.makeText(BGVNewCaseStep2Activity.this, getString(R.string.background_submission_started_check_pending_cases), Toast.LENGTH_SHORT).show();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                        Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();

                    }
                });

    }

    /**
     * Builds the pending case entry and queues it for background sync.
     */
    public void callTable_Cases(Context context, String case_id, String rowid) {
        // case_initial_rowid holds the local row id as a string and is the key used to replace the
        // queued entry.
        Table_Cases tempTableCases = new Table_Cases();
        tempTableCases.setCase_id(case_id);
        tempTableCases.setCase_initial_rowid(rowid);
        tempTableCases.setEmp_id(Pref.getIn().getEmp_id());
        if (Pref.getIn().isBGVVuser()) {
            tempTableCases.setLogin_type("bgv");
        } else {
            tempTableCases.setLogin_type("normal");
        }
        // Only exceptions thrown while setting up the sync reach this catch. Database failures
        // arrive asynchronously in onError of backGroundSync.
        try {


            backGroundSync(context, tempTableCases);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the case row in the cases table and returns to the home screen.
     */
    public void backGroundSync(final Context context, final Table_Cases tempTableCases) {

        Utility.eventTrack(BGVNewCaseStep2Activity.this, "Android|BGV| " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2"), "BGV " + (!fromscreen.equalsIgnoreCase("screen4") ? "screen_2" : "screen_4") + "|Next Button Click| BackGroundSync", "" + (case_id.equals("") ? rowid : case_id) + "| " + qc_template_id);

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The delete runs before the insert, so queueing the same local row again for the
                // same employee replaces its entry instead of adding a second one.
                LocalDB.getInstance(context).getDb().meltevelDao().deleteRowFromCasesTable(tempTableCases.getCase_initial_rowid(), Pref.getIn().getEmp_id());
                LocalDB.getInstance(context).getDb().meltevelDao().insertTable_Cases(tempTableCases);


            }

        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        Intent intent = new Intent(context, HomeActivity.class);
                        // Each setFlags replaces the previous flags, so the intent ends with only
                        // CLEAR_TASK plus the NEW_TASK added below. Together these clear the back
                        // stack before Home starts.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Saves the case step with its field values offline and moves on to the next step.
     */
    public void updateBGVCaseScreen(final Context context, final String steps, final String qc_template_id, final String extra_field_values, final String field_values, final String template_data, final String template_id, final String case_id, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        // Same flow as the short overload, but it also saves the field values and template data
        // for this step.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                audioFlag = false;
                MeltevelApplication.stopAudioRecording(1);


                // Step "4" uses the DAO overload without qc_template_id and extra_field_values, so
                // those columns are left as they were for that step.
                if (steps.equalsIgnoreCase("4")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(field_values, template_data, "4", Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag,screen4_flag, Pref.getIn().getEmp_id(),
                            Utility.getCurrentDate());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(qc_template_id, extra_field_values, field_values, template_data, steps, Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag,screen4_flag, Pref.getIn().getEmp_id(),
                            Utility.getCurrentDate());
                }
            }

        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        // Here case_id and qc_template_id come from the parameters, which shadow
                        // the fields of the same name.
                        Utility.eventTrack(BGVNewCaseStep2Activity.this, "Android|BGV| " + (fromscreen.equalsIgnoreCase("screen4") ? "screen_4" : "screen_2"), "BGV " + (!fromscreen.equalsIgnoreCase("screen4") ? "screen_2" : "screen_4") + "|Next Button Click| AfterUpdated in DB", "" + (case_id.equals("") ? rowid : case_id) + "| " + qc_template_id);

                        if (steps.equals("2")) {
                            Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();
                            deleteCaseImages(context, field_values, template_data, template_id, case_id, rowid, screen1_flag, screen2_flag);
                        } else if(steps.equals("3")) {
                            Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();


                            // Step "3" reopens this activity in the screen4 role. Events from the
                            // new instance are therefore logged as screen_4, and it receives the
                            // current rowid and field_values_new fields.
                            Intent intent = new Intent(BGVNewCaseStep2Activity.this, BGVNewCaseStep2Activity.class);
                            intent.putExtra("template_id", template_id);
                            intent.putExtra("template_data", template_data);
                            intent.putExtra("case_id", case_id);
                            intent.putExtra("rowid", rowid);
                            intent.putExtra("fromscreen", "screen4");
                            intent.putExtra("field_values", field_values);
                            intent.putExtra("field_values_new", field_values_new);
                            intent.putExtra("screen1_flag", screen1_flag);
                            intent.putExtra("screen2_flag", screen2_flag);
                            intent.putExtra("screen3_flag", screen3_flag);
                            startActivity(intent);
                            // This instance is finished so that Back from the screen4 instance
                            // does not return to it.
                            finish();


                        }
                        else {
                            // Any step other than "2" or "3", including "4", ends in background
                            // submission.
                            finalTemplateCreation();

                            Toast.makeText(context, getString(R.string.case_updated_successfully), Toast.LENGTH_SHORT).show();
                            callTable_Cases(BGVNewCaseStep2Activity.this, case_id, rowid + "");
                            Pref.getIn().setUpdateFlagReady(true);
                            Toast.makeText(BGVNewCaseStep2Activity.this, getString(R.string.background_submission_started_check_pending_cases), Toast.LENGTH_SHORT).show();


                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();

                    }
                });

    }

    /**
     * Cleared before every offline save, alongside stopping the audio recording.
     */
    boolean audioFlag;

}
