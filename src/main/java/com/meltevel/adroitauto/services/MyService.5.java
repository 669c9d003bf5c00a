package com.meltevel.adroitauto.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.fragments.OfflineFragment;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Background service that sends locally stored cases to the server screen by screen, then moves
 * the local rows over to the ids the server returns. The static flags let other code see whether a
 * sync run is active; both are cleared when the run ends or fails.
 */
public class MyService extends Service {
    public static boolean isServiceRunning = false;

    List<CreateCase> createCases;
    public List<Table_Cases> table_cases;
    boolean checkFirstCall;
    int rowid;
    /**
     * Per-case state shared by the request builders and the database callbacks. The success
     * handlers overwrite case_id, case_auto_id and secondary_case_id, so two submissions running
     * at once would write into the same values.
     */
    String template_id = "", template_data = "", case_id = "", field_values = "", case_auto_id = "",
            secondary_case_id = "", foldername = "",
            retake = "0";

    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;
    String qc_template_id = "", cam_type = "", extra_field_values = "";

    public static boolean mRunning;

    boolean showflag;
    JSONObject jsonObject;

    /**
     * Sends screen 2 of the current case. On status 1 the local row is saved as step "4" with
     * screen 3 and 4 flags set, which then goes on to getSubmittedAtScreen.
     */
    public void sendScreen2Data(String submitted_at, String bypass_screen2, String screen_2_data) {
        Utility.eventTrack(MyService.this, "My Service|Automobile", "My Service|Started|Automobile Normal Case Started|Submitting Screen2", case_id);
        HashMap<String, String> params = new HashMap<>();
        params.put("template_id", template_id);
        params.put("screen", "screen_2");
        params.put("case_id", case_id);
        params.put("field_values", field_values);
        params.put("submit_completed_at", submitted_at);

        // Case-insensitive match. Only customer logins send created_by_user_id; every other login
        // type sends just customer_req "0".
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            params.put("customer_req", "0");
        }
        params.put("screen_2_data", screen_2_data);

        params.put("qc_template_values", extra_field_values);
        params.put("bypass_screen2", bypass_screen2);
        params.put("qc_template_id", qc_template_id);
        params.put("employee_id", Pref.getIn().getEmp_id());

        params.put("device_current_time", Utility.getCurrentDate());
        params.put("case_auto_id", case_auto_id);
        params.put("secondary_case_id", secondary_case_id);
        params.put("action", getResources().getString(R.string.editcasedetails));
        params.put("lat", "" + LocationUpdates.lat);
        params.put("lng", "" + LocationUpdates.lng);
        params.put("foldername", foldername);
        params.put("capture_type", cam_type);
        params.put("retake", retake);
        // Notification type 2 marks a screen 2 upload; createCaseId uses 1.
        generateNotification(2);
        RetrofitClient.getInstance().apiCall(MyService.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // getInt throws if "status" is missing or not numeric, so such a reply ends in
                    // the outer catch and is only printed.
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            updateFromOffline("submit_2", "4", field_values, template_data, rowid, false,
                                    false, true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        forceLogoutNotification(0, MyService.this.jsonObject.getString("popup_header"), MyService.this.jsonObject.getString("popup_description"));

                    } else if (jsonObject.has("delete_case")) {
                        try {
                            if (jsonObject.getString("delete_case").equalsIgnoreCase("y")) {
                                caseServedNotification(jsonObject.getString("title"), jsonObject.getString("msg"));
                                deleteOfflineCase(case_id, false);

                            } else {
                                apiErrorStatusRes(status, jsonObject);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        apiErrorStatusRes(status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String res) {
                // ".php" in the failure text marks a server-side error
                boolean isServerError = res.contains(".php");
                casefailedNotification(isServerError ? 1 : 0, res);
            }
        });
    }

    /**
     * Sends screen 1 and gets the server case id. The event is tracked with the id the case had
     * before the server assigns one.
     */
    public void createCaseId(final CreateCase createCase) {
        Utility.eventTrack(MyService.this, "My Service|Automobile", "My Service|Started|Automobile Normal Case Started|Submitting Screen1", createCase.getCase_id());
        HashMap<String, String> params = new HashMap<>();
        Utility.generateID();
        params.put("product_category_id", createCase.getCat_id());
        params.put("case_offline_id", createCase.getCase_offline_id());
        params.put("cho_id", createCase.getClient_id());
        params.put("cro_id", createCase.getRo_id());
        params.put("cbo_id", createCase.getBo_id());
        params.put("cbom_id", createCase.getBm_id());
        params.put("cbe_id", createCase.getBe_id());
        params.put("business_type_id", createCase.getBusiness_id());
        params.put("service_type_id", createCase.getService_id());
        params.put("cp_name", createCase.getCp_name());
        params.put("cp_mobile", createCase.getCp_mobile());
        params.put("cp_relation", createCase.getRelation());
        params.put("cp_email", createCase.getEmail());
        params.put("cp_address", createCase.getAddress());
        params.put("cp_state", createCase.getState());
        params.put("cp_city", createCase.getCity());
        params.put("vehicle_state", createCase.getVehicle_state());
        params.put("vehicle_city", createCase.getVehicle_city());
        params.put("cp_lat", "" + LocationUpdates.lat);
        params.put("cp_lon", "" + LocationUpdates.lng);
        // Removes every "Other|" in the text, so "Other|Pune" is sent as "Pune".
        params.put("vehicle_location", createCase.getVehicle_location().replace("Other|", ""));
        params.put("reg_no", createCase.getReg_num());
        params.put("foldername", foldername);
        params.put("product_type_id", createCase.getProduct_id());
        params.put("product_sub_type_id", createCase.getProduct_sub_type_id());
        params.put("asset_make", createCase.getMake_id());
        params.put("asset_model", createCase.getModel_id());
        params.put("asset_variant", createCase.getVariant_id());
        params.put("template_id", createCase.getTemplate_id());
        params.put("actual_client_id", createCase.getActual_client_id());
        params.put("actual_client_name", createCase.getActual_client_name());
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("submit_initiated_at", createCase.getC_date());
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("chassis_no", createCase.getChassis_no());
        params.put("client_ofe_user_id", createCase.getClient_ofe_user_id());
        params.put("client_ofe_mobile", createCase.getClient_ofe_mobile());
        params.put("search_mobile", createCase.getSearch_mobile());
        params.put("fee_payment_mode", createCase.getFee_payment_mode());
        params.put("mfg_year", createCase.getMfg_year());
        params.put("case_id", createCase.getCase_id());
        params.put("proposer_name", createCase.getProposer_name());
        params.put("c_lan_no", createCase.getAdd_ref_number());
        params.put("action", getResources().getString(R.string.addcasedetails));
        params.put("capture_type", cam_type);

        // Notification type 1 marks a screen 1 upload.
        generateNotification(1);
        RetrofitClient.getInstance().apiCall(MyService.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // These fields must be set before updateFromOffline runs. Its
                            // background action reads case_id and case_auto_id from the service,
                            // not from createCase.
                            case_id = data.getString("case_id");
                            case_auto_id = "" + data.getInt("case_auto_id");
                            // When the reply has no secondary_case_id, the field keeps its earlier
                            // value, and that value is still written to the local row.
                            if (data.has("secondary_case_id")) {
                                createCase.setSecondary_case_id(data.getString("secondary_case_id"));
                                secondary_case_id = data.getString("secondary_case_id");
                            }
                            createCase.setCase_id(case_id);
                            createCase.setOffline_id(case_auto_id);
                            createCase.setScreen_1_flag(false);
                            // Flags false, true, true, true mark screen 1 as done. The next step
                            // is chosen in the submit_1 branch of onComplete.
                            updateFromOffline("submit_1", "4", field_values, template_data, rowid, false,
                                    true, true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        forceLogoutNotification(0, MyService.this.jsonObject.getString("popup_header"), MyService.this.jsonObject.getString("popup_description"));

                    } else {
                        apiErrorStatusRes(status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                // Argument 1 marks a failure text containing ".php", 0 anything else.
                boolean isServerError = res.contains(".php");
                casefailedNotification(isServerError ? 1 : 0, res);

            }
        });
    }

    /**
     * Writes the server case id into the case row and its image rows, and always writes the
     * secondary id, whatever the submit value. Then it continues the flow named by submit, passing
     * from along.
     */
    public void updateFromOffline(final String submit, final String steps, final String field_values, final String template_data, String template_id, final int rowid, final Context context, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag, String from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseOffline(MyService.this.case_id, rowid + "", Pref.getIn().getEmp_id());
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseImagesOffline(MyService.this.case_id, rowid + "");
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseImages(MyService.this.case_id, rowid + "");

                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseSecondaryID(rowid + "", secondary_case_id);
                if (submit.equalsIgnoreCase("submit_1")) {

                    // This branch runs only for submit_1, so the submit_3 test here always yields
                    // "n".
                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseOfflineCaseAutoID(field_values, template_data, steps, Utility.getCurrentDate(), case_id, case_auto_id, rowid, submit.equalsIgnoreCase("submit_3") ? "y" : "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                } else {

                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseOffline(field_values, template_data, steps, Utility.getCurrentDate(), MyService.this.case_id, rowid, submit.equalsIgnoreCase("submit_3") ? "y" : "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Every screen whose static reference is non-null reloads its list, so open views
                // show the new server id.
                if (submit.equalsIgnoreCase("submit_1")) {
                    UpdateDataCall expressFragment = ExpressFragment.context;
                    if (expressFragment != null) {
                        expressFragment.updateData();
                    }

                    UpdateDataCall offlineFragment = OfflineFragment.context;
                    if (offlineFragment != null) {
                        offlineFragment.updateData();
                    }

                    UpdateDataCall internalCaseFragment = InternalCaseActivity.internalCaseActivity;
                    if (internalCaseFragment != null) {
                        internalCaseFragment.updateData();
                    }

                    UpdateDataCall assignedCases = AssignedCasesFragment.context;
                    if (assignedCases != null) {
                        assignedCases.updateData();
                    }
                    UpdateDataCall directFragment = DirectCaseFragment.context;
                    if (directFragment != null) {
                        directFragment.updateData();
                    }
                    getSubmittedAtScreen(case_id, from);


                } else if (submit.equalsIgnoreCase("submit_2")) {

                    getSubmittedAtScreen(case_id, from);

                } else if (submit.equalsIgnoreCase("submit_3")) {

                    getSubmittedAt(case_id, 1, from);
                }

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted from oflline").append(e.getMessage());

            }
        });


    }

    /**
     * Variant used by the upload callbacks. Only submit_1 stores the secondary id and
     * case_auto_id. submit_5 saves the row and does nothing further.
     */
    public void updateFromOffline(final String submit, final String steps, final String field_values, final String template_data, final int rowid, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseOffline(MyService.this.case_id, rowid + "", Pref.getIn().getEmp_id());
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseImagesOffline(MyService.this.case_id, rowid + "");
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseImages(MyService.this.case_id, rowid + "");
                if (submit.equalsIgnoreCase("submit_1")) {
                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseSecondaryID(rowid + "", secondary_case_id);
                }
                // The case_auto_id overload is used only after screen 1, because case_auto_id is
                // only known once createCaseId succeeds.
                if (submit.equalsIgnoreCase("submit_1"))
                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseOffline(field_values, template_data, steps, Utility.getCurrentDate(), case_id, case_auto_id, rowid, submit.equalsIgnoreCase("submit_3") ? "y" : "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                else
                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseOffline(field_values, template_data, steps, Utility.getCurrentDate(), case_id, rowid, submit.equalsIgnoreCase("submit_3") ? "y" : "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (submit.equalsIgnoreCase("submit_1")) {
                    UpdateDataCall expressFragment = ExpressFragment.context;
                    if (expressFragment != null) {
                        expressFragment.updateData();
                    }

                    UpdateDataCall offlineFragment = OfflineFragment.context;
                    if (offlineFragment != null) {
                        offlineFragment.updateData();
                    }

                    UpdateDataCall internalCaseFragment = InternalCaseActivity.internalCaseActivity;
                    if (internalCaseFragment != null) {
                        internalCaseFragment.updateData();
                    }

                    UpdateDataCall assignedCases = AssignedCasesFragment.context;
                    if (assignedCases != null) {
                        assignedCases.updateData();
                    }

                    UpdateDataCall directFragment = DirectCaseFragment.context;
                    if (directFragment != null) {
                        directFragment.updateData();
                    }


                    // After screen 1 this variant calls getSubmittedAt with 2, while the
                    // twelve-argument variant calls getSubmittedAtScreen.
                    getSubmittedAt(case_id, 2, "");


                } else if (submit.equalsIgnoreCase("submit_2")) {
                    getSubmittedAtScreen(case_id, "");

                } else if (submit.equalsIgnoreCase("submit_3")) {

                    getSubmittedAt(case_id, 1, "");
                } else if (submit.equalsIgnoreCase("submit_5")) {

                }

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted from oflline").append(e.getMessage());

            }
        });


    }

    /**
     * Saves the row for any submit value. It goes on only for submit_3, and only while mRunning is
     * true, so a run that has already stopped just saves.
     */
    public void updateFromOffline(final String submit, final String steps, final String field_values, final String template_data, final int rowid, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag, final String from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseOffline(MyService.this.case_id, rowid + "", Pref.getIn().getEmp_id());
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseImagesOffline(MyService.this.case_id, rowid + "");
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseImages(MyService.this.case_id, rowid + "");
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseOffline(field_values, template_data, steps, Utility.getCurrentDate(), case_id, rowid, submit.equalsIgnoreCase("submit_3") ? "y" : "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (mRunning && submit.equalsIgnoreCase("submit_3")) {
                    getSubmittedAt(case_id, 1, from);

                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted from oflline").append(e.getMessage());

            }
        });
    }

    /**
     * One sync pass. It loads the pending cases for the signed-in employee, filtered by "bgv" or
     * "normal" to match the user type. Mnova users also load their offline cases for the current
     * proposal.
     */
    public void getSyncCases() {
        createCases = null;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Cleared inside the action too, so a non-Mnova pass always sees null and an
                // earlier result is never reused.
                createCases = null;
                table_cases = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");
                if (Pref.getIn().isIsMnova()) {

                    createCases = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getOfflineCasesMnova(Pref.getIn().getEmp_id(), Pref.getIn().getProposalID());

                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // While cases remain, the pass hands them to the matching per-row upload and the
                // run stays active.
                if (table_cases != null && table_cases.size() > 0) {
                    // Once set, checkFirstCall stays true for this service instance. It is what
                    // tells stopMyService whether any cases were found.
                    checkFirstCall = true;
                    showflag = false;


                    if (Pref.getIn().isBGVVuser()) {
                        getBGVCaseByRowid(table_cases);
                    } else {
                        getCaseByRowid(table_cases);
                    }
                } else {

                    // Nothing left to send. Clear the running flags, remove the stored "normal"
                    // service entry and cancel the repeat alarm, if both alarm parts exist, before
                    // stopping.
                    mRunning = false;
                    isServiceRunning = false;
                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteService("normal");
                    if (pendingIntent != null && alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                    // Passes 0 if this service instance found cases in some earlier pass, and 1 if
                    // it never found any.
                    stopMyService(checkFirstCall ? 0 : 1);


                    // An Mnova user is logged out only when both the sync list and the Mnova
                    // offline list are empty. A null list counts as empty.
                    if (Pref.getIn().isIsMnova()) {
                        if (createCases == null || createCases.size() == 0) {

                            logoutUser();
                        }
                    }

                }
            }

            // A failed query stops the run the same way, but the stored service entry is kept.
            // Utility.serviceParams is called with 0 instead of stopMyService.
            @Override
            public void onError(Throwable e) {
                mRunning = false;
                isServiceRunning = false;
                if (pendingIntent != null && alarmManager != null) {
                    alarmManager.cancel(pendingIntent);
                }
                Utility.serviceParams(MyService.this, 0);
                showflag = false;

                new StringBuilder().append("Case Data not available").append(e.getMessage());
            }
        });

    }
}
