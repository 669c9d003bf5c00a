package com.meltevel.adroitauto.workers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import androidx.work.Worker;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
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
 * Worker that pushes locally saved cases to the server screen by screen and writes each server
 * result back into the local database. The fields hold the state of the case being sent, so each
 * step reads what the step before it stored.
 */
public class CaseSyncWorker extends Worker {
    /**
     * Static, so every instance shares it. The third updateFromOffline overload moves on past
     * submit_3 only while this is true, and getSyncCases clears it when there is nothing left to
     * send or loading fails.
     */
    public static boolean mRunning = false;
    private Context mContext;
    public static boolean isServiceRunning = false;

    /**
     * Every field starts empty. case_id, case_auto_id and secondary_case_id are filled from the
     * screen-1 response and read later by sendScreen2Data and by the database writes.
     */
    String template_id = "", template_data = "", case_id = "", field_values = "", case_auto_id = "", secondary_case_id = "";
    int rowid;
    JSONObject jsonObject;
    boolean showflag;
    public List<Table_Cases> table_cases;
    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;
    /**
     * Sends screen 1 of a new case. On status 1 it stores the server's ids on the worker and on
     * createCaseData, then saves the row locally as submit_1.
     */
    public void createCaseId(final CreateCase createCaseData) {
        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Normal Case Started|Submitting Screen1", createCaseData.getCase_id());
        HashMap<String, String> map = new HashMap<>();
        Utility.generateID();
        map.put("product_category_id", createCaseData.getCat_id());
        map.put("case_offline_id", createCaseData.getCase_offline_id());
        map.put("cho_id", createCaseData.getClient_id());
        map.put("cro_id", createCaseData.getRo_id());
        map.put("cbo_id", createCaseData.getBo_id());
        map.put("cbom_id", createCaseData.getBm_id());
        map.put("cbe_id", createCaseData.getBe_id());
        map.put("business_type_id", createCaseData.getBusiness_id());
        map.put("service_type_id", createCaseData.getService_id());
        map.put("cp_name", createCaseData.getCp_name());
        map.put("cp_mobile", createCaseData.getCp_mobile());
        map.put("cp_relation", createCaseData.getRelation());
        map.put("cp_email", createCaseData.getEmail());
        map.put("cp_address", createCaseData.getAddress());
        map.put("cp_state", createCaseData.getState());
        map.put("cp_city", createCaseData.getCity());
        map.put("vehicle_state", createCaseData.getVehicle_state());
        map.put("vehicle_city", createCaseData.getVehicle_city());
        map.put("cp_lat", LocationUpdates.lat + "");
        map.put("cp_lon", LocationUpdates.lng + "");
        // Drops the "Other|" marker before sending, so "Other|Yard 4" is sent as "Yard 4".
        map.put("vehicle_location", createCaseData.getVehicle_location().replace("Other|", ""));
        map.put("reg_no", createCaseData.getReg_num());
        // foldername and cam_type are declared further down. They are read as they stand when this
        // runs, which is empty unless something set them first.
        map.put("foldername", foldername);
        map.put("product_type_id", createCaseData.getProduct_id());
        map.put("product_sub_type_id", createCaseData.getProduct_sub_type_id());
        map.put("asset_make", createCaseData.getMake_id());
        map.put("asset_model", createCaseData.getModel_id());
        map.put("asset_variant", createCaseData.getVariant_id());
        map.put("template_id", createCaseData.getTemplate_id());
        map.put("actual_client_id", createCaseData.getActual_client_id());
        map.put("actual_client_name", createCaseData.getActual_client_name());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("submit_initiated_at", createCaseData.getC_date());
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("chassis_no", createCaseData.getChassis_no());
        map.put("client_ofe_user_id", createCaseData.getClient_ofe_user_id());
        map.put("client_ofe_mobile", createCaseData.getClient_ofe_mobile());
        map.put("search_mobile", createCaseData.getSearch_mobile());
        map.put("fee_payment_mode", createCaseData.getFee_payment_mode());
        map.put("mfg_year", createCaseData.getMfg_year());
        map.put("case_id", createCaseData.getCase_id());
        map.put("proposer_name", createCaseData.getProposer_name());
        map.put("c_lan_no", createCaseData.getAdd_ref_number());

        map.put("action", mContext.getString(R.string.addcasedetails));
        map.put("capture_type", cam_type);


        // The progress notification for screen 1 goes up before the request starts.
        generateNotification(1);
        RetrofitClient.getInstance().apiCall(mContext, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject1 = new JSONObject(res);
                    int status = jsonObject1.getInt("status");
                    if (status == 1) {
                        try {
                            JSONObject data = jsonObject1.getJSONObject("data");
                            // These fields must be set before updateFromOffline runs, because its
                            // database action reads case_id and case_auto_id from the worker, not
                            // from its parameters.
                            case_id = data.getString("case_id");
                            // Stored as text, so a case_auto_id of 1523 becomes "1523".
                            case_auto_id = "" + data.getInt("case_auto_id");
                            // secondary_case_id is overwritten only when the response carries it.
                            // Otherwise the field keeps the value it already had, and that value
                            // is what gets written locally and sent with screen 2.
                            if(data.has("secondary_case_id")){
                                createCaseData.setSecondary_case_id(data.getString("secondary_case_id"));
                                secondary_case_id = data.getString("secondary_case_id");
                            }
                            createCaseData.setCase_id(case_id);
                            createCaseData.setOffline_id(case_auto_id);
                            createCaseData.setScreen_1_flag(false);
                            // Uses the nine-argument overload. Once the write finishes, it
                            // refreshes the open list screens and then calls
                            // getSubmittedAt(case_id, 2, "").
                            updateFromOffline("submit_1", "4", field_values, template_data, rowid, false, true, true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(status == 90){
                        // Status 90 leads to the force-logout notification instead of the generic
                        // error handler.
                        forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        apiErrorStatusRes(status, jsonObject1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                int type=0;
                // The failure type is 1 when the failure text contains ".php" and 0 otherwise.
                // Both the type and the text go to the notification.
                if(res.contains(".php"))
                {type=1;}
                casefailedNotification(type,res);
            }
        });
    }

    String qc_template_id = "", cam_type = "", extra_field_values = "", foldername ="", retake="0";
    /**
     * Sends screen 2 for the case whose ids are already on the worker. Run it only after screen 1
     * has filled case_id and case_auto_id, or empty ids are sent.
     */
    public void sendScreen2Data(String submitted_at, String bypass_screen2,String screen_2_data) {
        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Normal Case Started|Submitting Screen2", case_id);
        HashMap<String, String> map = new HashMap<>();
        map.put("template_id", template_id);
        map.put("screen", "screen_2");
        map.put("case_id", case_id);
        map.put("field_values", field_values);
        map.put("submit_completed_at", submitted_at);

        // Only a "customer" login, in any letter case, sends customer_req "1" and its creator id.
        // Every other login sends "0".
        if(Pref.getIn().getLoginType().equalsIgnoreCase("customer")){
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            map.put("customer_req", "0");

        }
        map.put("screen_2_data", screen_2_data);
        map.put("qc_template_values", extra_field_values);
        map.put("bypass_screen2", bypass_screen2);
        map.put("qc_template_id", qc_template_id);
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("case_auto_id", case_auto_id);
        map.put("secondary_case_id", secondary_case_id);

        map.put("action", mContext.getString(R.string.editcasedetails));
        map.put("lat", LocationUpdates.lat+"");
        map.put("lng", LocationUpdates.lng+"");
        map.put("foldername", foldername);
        map.put("capture_type", cam_type);
        map.put("retake", retake);

        // The progress notification for screen 2 goes up before the request starts.
        generateNotification(2);
        RetrofitClient.getInstance().apiCall(mContext, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject1 = new JSONObject(res);
                    int status = jsonObject1.getInt("status");
                    if (status == 1) {

                        try {
                            // Saves as submit_2 with steps "4" and flags false, false, true, true.
                            // When the write completes, it goes on to getSubmittedAtScreen.
                            updateFromOffline("submit_2", "4", field_values, template_data, rowid, false, false, true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(status == 90){
                        forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        // A rejected screen 2 removes the local case only when delete_case equals
                        // "y", ignoring letter case. Any other value, or no delete_case key, goes
                        // to the generic error handler.
                        if (jsonObject1.has("delete_case")) {
                            try {
                                String delete_case = jsonObject1.getString("delete_case");
                                if (delete_case.equalsIgnoreCase("y")) {
                                    String title = jsonObject1.getString("title");
                                    String msg = jsonObject1.getString("msg");

                                    caseServedNotification(title, msg);

                                    // The served-case notification is shown before the local copy
                                    // is deleted, using the title and msg from the response.
                                    deleteOfflineCase(case_id, false);
                                } else {
                                    apiErrorStatusRes(status, jsonObject1);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, jsonObject1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                int type=0;
                if(res.contains(".php"))
                {type=1;}
                casefailedNotification(type,res);
            }
        });
    }

    boolean checkFirstCall;

    /**
     * Twelve-argument form. It always writes secondary_case_id, whatever the submit value. For
     * submit_1 it also stores case_auto_id, and afterwards it passes from on to the next step.
     */
    public void updateFromOffline(final String submit, final String steps, final String field_values, final String template_data, String template_id,
                                  final int rowid, final Context context, final boolean update_flag_1,
                                  final boolean update_flag_2, final boolean update_flag_3, final boolean update_flag_4, final String from) {

         Completable completable = Completable.fromAction(new Action() {
             @Override
             public void run() throws Exception {
                 LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseOffline(case_id, "" + rowid, Pref.getIn().getEmp_id());
                 LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseImagesOffline(case_id, "" + rowid);
                 LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseImages(case_id, "" + rowid);
                 LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseSecondaryID("" + rowid, secondary_case_id);
                 if (submit.equalsIgnoreCase("submit_1"))
                     LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseOfflineCaseAutoID(field_values, template_data, steps, Utility.getCurrentDate(), case_id, case_auto_id, rowid, submit.equalsIgnoreCase("submit_3") ? "y" : "n", update_flag_1, update_flag_2, update_flag_3, update_flag_4, Pref.getIn().getEmp_id());
                 else
                     LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseOffline(field_values, template_data, steps, Utility.getCurrentDate(), case_id, rowid, submit.equalsIgnoreCase("submit_3") ? "y" : "n", update_flag_1, update_flag_2, update_flag_3, update_flag_4, Pref.getIn().getEmp_id());
             }
        });
        // subscribeOn(io) runs the database writes off the main thread. observeOn(mainThread)
        // delivers onComplete on the main thread, where the screen callbacks are invoked.
        completable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // Each list screen exposes a static UpdateDataCall that is null when it is not
                // registered, so each one is checked before it is refreshed.
                if (submit.equalsIgnoreCase("submit_1")) {

                    UpdateDataCall mContextOf1 = ExpressFragment.context;
                    if (mContextOf1 != null) {
                        mContextOf1.updateData();
                    }

                    UpdateDataCall mContextOf2 = com.meltevel.adroitauto.fragments.OfflineFragment.context;
                    if (mContextOf2 != null) {
                        mContextOf2.updateData();
                    }

                    UpdateDataCall mContextOf3 = InternalCaseActivity.internalCaseActivity;
                    if (mContextOf3 != null) {
                        mContextOf3.updateData();
                    }

                    UpdateDataCall mContextOf4 = AssignedCasesFragment.context;
                    if (mContextOf4 != null) {
                        mContextOf4.updateData();
                    }

                    UpdateDataCall mContextOf5 = DirectCaseFragment.context;
                    if (mContextOf5 != null) {
                        mContextOf5.updateData();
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
     * Nine-argument form. It writes secondary_case_id and case_auto_id only for submit_1. After
     * submit_5 nothing else happens, and any other submit value also stops after the write.
     */
    public void updateFromOffline(final String submit, final String steps, final String field_values, final String template_data, final int rowid,
                                  final boolean update_flag_1, final boolean update_flag_2, final boolean update_flag_3,
                                  final boolean update_flag_4) {
        Completable completable = Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseOffline(case_id, "" + rowid, Pref.getIn().getEmp_id());
                LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseImagesOffline(case_id, "" + rowid);
                LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseImages(case_id, "" + rowid);
                if(submit.equalsIgnoreCase("submit_1")) {
                    LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseSecondaryID("" + rowid, secondary_case_id);
                }
                // Only submit_1 goes through the variant that also takes case_auto_id. Every other
                // submit leaves that column alone.
                if (submit.equalsIgnoreCase("submit_1"))
                    LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseOffline(field_values, template_data, steps, Utility.getCurrentDate(), case_id, case_auto_id, rowid, submit.equalsIgnoreCase("submit_3") ? "y" : "n", update_flag_1, update_flag_2, update_flag_3, update_flag_4, Pref.getIn().getEmp_id());
                else
                    LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseOffline(field_values, template_data, steps, Utility.getCurrentDate(), case_id, rowid, submit.equalsIgnoreCase("submit_3") ? "y" : "n", update_flag_1, update_flag_2, update_flag_3, update_flag_4, Pref.getIn().getEmp_id());
            }
        });
        completable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (submit.equalsIgnoreCase("submit_1")) {

                    UpdateDataCall mContextOf1 = ExpressFragment.context;
                    if (mContextOf1 != null) {
                        mContextOf1.updateData();
                    }

                    UpdateDataCall mContextOf2 = com.meltevel.adroitauto.fragments.OfflineFragment.context;
                    if (mContextOf2 != null) {
                        mContextOf2.updateData();
                    }

                    UpdateDataCall mContextOf3 = InternalCaseActivity.internalCaseActivity;
                    if (mContextOf3 != null) {
                        mContextOf3.updateData();
                    }

                    UpdateDataCall mContextOf4 = AssignedCasesFragment.context;
                    if (mContextOf4 != null) {
                        mContextOf4.updateData();
                    }

                    UpdateDataCall mContextOf5 = DirectCaseFragment.context;
                    if (mContextOf5 != null) {
                        mContextOf5.updateData();
                    }

                    // Unlike the twelve-argument form, submit_1 here goes on with getSubmittedAt
                    // with 2 instead of getSubmittedAtScreen.
                    getSubmittedAt(case_id,2, "");
                } else if (submit.equalsIgnoreCase("submit_2")) {
                    getSubmittedAtScreen(case_id, "");


                } else if (submit.equalsIgnoreCase("submit_5")) {
                    // nothing to do for submit_5
                } else if (submit.equalsIgnoreCase("submit_3")) {
                    getSubmittedAt(case_id, 1, "");
                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted from oflline").append(e.getMessage());
            }
        });
    }

    /**
     * Ten-argument form. It never writes case_auto_id or secondary_case_id, and it moves on only
     * after submit_3 while mRunning is set.
     */
    public void updateFromOffline(final String submit, final String steps, final String field_values, final String template_data, final int rowid,
                                  final boolean update_flag_1, final boolean update_flag_2, final boolean update_flag_3,
                                  final boolean update_flag_4, final String from) {
        Completable completable = Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseOffline(case_id, "" + rowid, Pref.getIn().getEmp_id());
                LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseImagesOffline(case_id, "" + rowid);
                LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseImages(case_id, "" + rowid);
                LocalDB.getInstance(mContext).getDb().meltevelDao().updateCaseOffline(field_values, template_data, steps, Utility.getCurrentDate(), case_id, rowid, submit.equalsIgnoreCase("submit_3") ? "y" : "n", update_flag_1, update_flag_2, update_flag_3, update_flag_4, Pref.getIn().getEmp_id());
            }
        });
        completable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // only the final screen moves on, and only while the sync is running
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
     * Loads the pending cases for the current employee, as "bgv" or "normal" depending on the user
     * type, and starts sending them. When none are found, it stops the sync.
     */
    public void getSyncCases()
    {
         Completable completable = Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                table_cases = LocalDB.getInstance(mContext).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }
        });
        completable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // A null list and an empty list are both treated as nothing to send.
                if (table_cases != null && table_cases.size() > 0) {
                    // Both flags are reset each time a new batch starts.
                    checkFirstCall = true;
                    showflag = false;
                    if (Pref.getIn().isBGVVuser()) {
                        getBGVCaseByRowid(table_cases);
                    } else {
                        getCaseByRowid(table_cases);
                    }

                } else {
                    mRunning = false;
                    isServiceRunning = false;
                    // Only the "normal" service row is removed here, even when the current user is
                    // a bgv user.
                    LocalDB.getInstance(mContext).getDb().meltevelDao().deleteService("normal");

                    // The alarm is cancelled only when both the manager and the intent have been
                    // set. Both start as null in this worker.
                    if (pendingIntent != null && alarmManager != null)
                        alarmManager.cancel(pendingIntent);
                }
            }

            @Override
            public void onError(Throwable e) {
                // On a load error the running flags are cleared, but the service row and the alarm
                // are left as they are.
                mRunning = false;
                isServiceRunning = false;
                showflag=false;
                new StringBuilder().append("Case Data not available").append(e.getMessage());
            }
        });
    }

}
