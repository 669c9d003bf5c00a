/*
 * Saves cases and case progress into the local database through LocalDB's DAO, then moves the user
 * to the next case screen or home, or starts a background sync service. Each static method runs
 * one DAO action on an RxJava io thread and handles the result on the main thread: onComplete
 * navigates or starts a service, and onError shows a toast. A new case goes through
 * createCaseOffline1, which must finish its insert before the new row id can be put on the
 * CreateCase and passed to the next screen. Later screens call updateCaseScreen or
 * updateCaseSteps. Upload queueing goes callTable_Cases, then backGroundSync, then MyService,
 * while updateFolder marks a folder in the database and then starts or stops FolderSyncService.
 * The constructors only store one case's values on an instance, and static methods cannot read
 * those instance fields.
 */
package com.meltevel.adroitauto.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep3Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.Utility;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

public class SaveOffline {

    /**
     * Written on the io thread by the insert in createCaseOffline1. It is shared by every call
     * because it is static.
     */
    static long rowid_off;
    /**
     * Screen context given to the constructors; nothing in this class reads it after that.
     */
    Context context;
    String template_id = "";
    String template_data = "";
    String case_id = "";
    String field_values = "";
    /**
     * Local row id passed to the constructors, stored as given.
     */
    int rowid;
    /**
     * Name of the calling screen; it is set only by the seven-argument constructor and stays empty
     * otherwise.
     */
    String fromScreen = "";
    /**
     * Filled by the constructors from the field values JSON; it stays empty when that string is
     * empty.
     */
    HashMap<String, FieldValues> fieldValuesHashMap = new HashMap<>();

    /**
     * Stores only the context, so every case field keeps its empty default.
     */
    public SaveOffline(Context currentContext) {
        context = currentContext;
    }

    /**
     * Copies one case's template, ids and field values onto the instance and parses the field
     * values JSON into fieldValuesHashMap.
     */
    public SaveOffline(Context currentContext, String fieldValues, String templateId, String templateJson, String caseId, int rowId) {
        context = currentContext;
        this.template_id = templateId;
        this.template_data = templateJson;
        case_id = caseId;
        rowid = rowId;
        field_values = fieldValues;
        // An empty string skips Gson, so the map stays empty; a null fieldValues throws
        // NullPointerException here, because equalsIgnoreCase is called on it.
        if (!fieldValues.equalsIgnoreCase("")) {
            fieldValuesHashMap.putAll(new Gson().fromJson(fieldValues, HashMap.class));
        }
    }


    /**
     * Same as the six-argument constructor, and also records which screen created the instance.
     */
    public SaveOffline(Context currentContext, String fieldValues, String templateId, String templateJson, String caseId, int rowId, String fromScreen) {
        context = currentContext;
        this.template_id = templateId;
        this.template_data = templateJson;
        case_id = caseId;
        rowid = rowId;
        this.fromScreen = fromScreen;
        field_values = fieldValues;
        if (!fieldValues.equalsIgnoreCase("")) {
            fieldValuesHashMap.putAll(new Gson().fromJson(fieldValues, HashMap.class));
        }
    }

    /**
     * Inserts a new case row, then opens the next screen with the new row id. A mode of "express"
     * or "direct" (case ignored) opens a step 3 screen; any other mode opens step 2. The insert
     * runs on the io scheduler and the navigation runs on the main thread, so the Context must be
     * able to start activities.
     */
    public static void createCaseOffline1(final Context context, final CreateCase createCase, final int from, final String mode) {
        // A one-element array lets the anonymous Action write the inserted id and lets onComplete
        // read it; a plain local would have to be effectively final.
        final long[] insertedRowId = new long[1];
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The id returned by insertCase is kept both in the array for this call and in the
                // static rowid_off.
                rowid_off = insertedRowId[0] = LocalDB.getInstance(context).getDb().meltevelDao().insertCase(createCase);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // The long id is cast to int before it goes into the intent extras; for
                        // example, an id of 42 stays 42, but values above Integer.MAX_VALUE would
                        // wrap.
                        createCase.setRowid((int) insertedRowId[0]);
                        // The check ignores case, so "Express" or "DIRECT" also take the step 3
                        // path.
                        if (mode.equalsIgnoreCase("express") || mode.equalsIgnoreCase("direct")) {
                            screen1_Offline_express(context, createCase, from, mode);
                        } else
                            screen1_Offline(context, createCase, from);
                    }

                    // Nothing is navigated on failure; the user stays on the current screen and
                    // sees a toast.
                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted offline").append(e.getMessage());
                        // The Pref flag picks which of the two string resources is shown.
                        if (Pref.getIn().isIsMnova())
                            Toast.makeText(context, context.getString(R.string.screen1_case_not_created_offline_mnova), Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(context, context.getString(R.string.screen1_case_not_created_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shows the created-offline toast and opens step 3 straight away, marking screens 1 and 2 as
     * done. The Context is cast to Activity and finished, so it must be an Activity or a
     * ClassCastException follows.
     */
    private static void screen1_Offline_express(Context context, CreateCase createCase, final int flag, String mode) {
        if (Pref.getIn().isIsMnova())
            Toast.makeText(context, context.getString(R.string.screen1_case_created_offline_mnova), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, context.getString(R.string.screen1_case_created_offline), Toast.LENGTH_SHORT).show();
        Intent intent;
        // Only "direct" picks the direct case flow class; every other mode reaching here, meaning
        // "express", picks the express flow class.
        if (mode.equalsIgnoreCase("direct"))
            intent = new Intent(context, com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep3Activity.class);
        else
            intent = new Intent(context, com.meltevel.adroitauto.activities.expressflow.NewCaseStep3Activity.class);
        // The case id comes from the CreateCase; field values start empty because no fields have
        // been filled yet.
        intent.putExtra("template_id", createCase.getTemplate_id());
        intent.putExtra("carType", createCase.getProduct_id());
        intent.putExtra("field_values", "");
        intent.putExtra("template_data", createCase.getTemplate_data());
        intent.putExtra("case_id", createCase.getCase_id());
        intent.putExtra("rowid", createCase.getRowid());
        intent.putExtra("screen1_flag", true);
        intent.putExtra("screen2_flag", true);
        // The int flag is sent as a string; for example, from = 2 becomes "2".
        intent.putExtra("from", "" + flag);
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    /**
     * Opens step 2 for a case that exists only locally. Unlike the express path, it does not
     * finish the calling screen, so back navigation returns to it.
     */
    private static void screen1_Offline(Context context, CreateCase createCase, final int flag) {
        if (Pref.getIn().isIsMnova())
            Toast.makeText(context, context.getString(R.string.screen1_case_created_offline_mnova), Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, context.getString(R.string.screen1_case_created_offline), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, NewCaseStep2Activity.class);
        // The service id is passed under the "selfinspection" key.
        intent.putExtra("selfinspection", createCase.getService_id());
        intent.putExtra("assigned_flag", createCase.getAssigned_flag());
        intent.putExtra("carType", createCase.getProduct_id());
        intent.putExtra("template_id", createCase.getTemplate_id());
        intent.putExtra("template_data", createCase.getTemplate_data());
        // The case id is sent as an empty string, so the next screen identifies the case by its
        // rowid extra.
        intent.putExtra("case_id", "");
        intent.putExtra("field_values", "");
        intent.putExtra("rowid", createCase.getRowid());
        intent.putExtra("from", "" + flag);
        context.startActivity(intent);
    }

    /**
     * Writes the field values, template, step, screen flags, submit time and screen 4 data to one
     * case, then navigates. Navigation is chosen first by from and then by steps: "screen_5" does
     * nothing, "screen4" goes home, steps "3" opens step 4 and steps "4" goes home. Any other
     * combination stays on the current screen.
     */
    public static void updateCaseScreen(final Context context, final String steps, final String field_values, final String template_data, final String template_id, final String case_id, final int rowid, final String from, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag, final String submitted_at, final String screeen_4_data) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // A zero rowid with a non-empty case id updates the case by case id. For example,
                // rowid 0 with case id "C1" takes this branch, while rowid 0 with an empty case id
                // falls to updateCaseOffline with rowid 0.
                if (rowid == 0 && !case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOfflineByCaseId(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag,
                            screen4_flag, Pref.getIn().getEmp_id(), submitted_at, screeen_4_data);

                } else {
                    // This branch passes both case_id and rowid to the DAO, along with the same
                    // "n" literal, employee id and current date.
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id, rowid, "n", screen1_flag, screen2_flag, screen3_flag,
                            screen4_flag, Pref.getIn().getEmp_id(), submitted_at, screeen_4_data);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // Both from checks ignore case, but the steps checks below use equals, so
                        // "3" must match exactly.
                        if (!from.equalsIgnoreCase("screen_5")) {
                            // from is checked before steps, so from "screen4" goes home even when
                            // steps is "3".
                            if (from.equalsIgnoreCase("screen4")) {
                                Intent intent;
                                // Guest logins go to the guestuser home screen and all other
                                // logins go to the main HomeActivity.
                                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest"))
                                    intent = new Intent(context, com.meltevel.adroitauto.guestuser.HomeActivity.class);
                                else
                                    intent = new Intent(context, HomeActivity.class);
                                // These flags are set before the home screen starts, so it opens
                                // as a fresh task rather than on top of the case screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else if (steps.equals("3")) {
                                Intent intent = new Intent(context, NewCaseStep4Activity.class);
                                intent.putExtra("template_id", template_id);
                                intent.putExtra("template_data", template_data);
                                intent.putExtra("field_values", field_values);
                                intent.putExtra("case_id", case_id);
                                intent.putExtra("rowid", rowid);
                                intent.putExtra("screen1_flag", screen1_flag);
                                intent.putExtra("screen2_flag", screen2_flag);
                                intent.putExtra("screen3_flag", screen3_flag);
                                // The string concatenation leaves from unchanged, since it is
                                // already a String.
                                intent.putExtra("from", "" + from);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            } else if (steps.equals("4")) {
                                Intent intent;
                                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                                    intent = new Intent(context, com.meltevel.adroitauto.guestuser.HomeActivity.class);
                                } else {
                                    intent = new Intent(context, HomeActivity.class);
                                }
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }

                    // Write failures show a toast only, and no navigation happens.
                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                        Toast.makeText(context, context.getString(R.string.myservice_not_uploaded_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Same update and navigation rules as the fourteen-argument version, but it calls the DAO
     * overloads without submit time or screen 4 data.
     */
    public static void updateCaseScreen(final Context context, final String steps, final String field_values,
                                        final String template_data, final String template_id, final String case_id,
                                        final int rowid, final String from, final boolean screen1_flag,
                                        final boolean screen2_flag, final boolean screen3_flag,
                                        final boolean screen4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // The choice between case id and rowid uses the same rule as the other overload:
                // zero rowid and non-empty case id means update by case id.
                if (rowid == 0 && !case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOfflineByCaseId(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());

                } else
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id, rowid, "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    // The branch order is from "screen_5", then from "screen4", then steps "3" or
                    // "4", exactly as in the other overload.
                    @Override
                    public void onComplete() {

                        if (!from.equalsIgnoreCase("screen_5")) {
                            if (from.equalsIgnoreCase("screen4")) {
                                Intent intent;
                                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest"))
                                    intent = new Intent(context, com.meltevel.adroitauto.guestuser.HomeActivity.class);
                                else
                                    intent = new Intent(context, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else if (steps.equals("3")) {
                                Intent intent = new Intent(context, NewCaseStep4Activity.class);
                                intent.putExtra("template_id", template_id);
                                intent.putExtra("template_data", template_data);
                                intent.putExtra("field_values", field_values);
                                intent.putExtra("case_id", case_id);
                                intent.putExtra("rowid", rowid);
                                intent.putExtra("screen1_flag", screen1_flag);
                                intent.putExtra("screen2_flag", screen2_flag);
                                intent.putExtra("screen3_flag", screen3_flag);
                                intent.putExtra("from", "" + from);
                                context.startActivity(intent);
                                ((Activity) context).finish();
                            } else if (steps.equals("4")) {
                                Intent intent;
                                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest"))
                                    intent = new Intent(context, com.meltevel.adroitauto.guestuser.HomeActivity.class);
                                else
                                    intent = new Intent(context, HomeActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                context.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                        Toast.makeText(context, context.getString(R.string.myservice_not_uploaded_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Updates only the step, employee id and current date of the row with this rowid. It navigates
     * home only when steps is exactly "4", and any other step leaves the user where they are.
     */
    public static void updateCaseSteps(final Context context, final String steps, final int rowid) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The employee id and date are read when the action runs on the io thread, not
                // when the method is called.
                LocalDB.getInstance(context).getDb().meltevelDao().updateCaseSteps(steps, Pref.getIn().getEmp_id(), Utility.getCurrentDate(), rowid);

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // Guest logins go to the guestuser home and all other logins go to
                        // HomeActivity, with the back stack cleared.
                        if (steps.equals("4")) {
                            Intent intent;
                            if (Pref.getIn().getLoginType().equalsIgnoreCase("guest"))
                                intent = new Intent(context, com.meltevel.adroitauto.guestuser.HomeActivity.class);
                            else
                                intent = new Intent(context, HomeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                        Toast.makeText(context, context.getString(R.string.myservice_not_uploaded_offline), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * Queues a case for upload: it marks the update flag ready in Pref, builds a Table_Cases entry
     * for the current employee and hands it to backGroundSync.
     */
    public static void callTable_Cases(Context context, String case_id, String rowid)
    {
        // The flag is set before the database write is queued, so it is already true while that
        // write is still pending.
        Pref.getIn().setUpdateFlagReady(true);
        Table_Cases table_cases = new Table_Cases();
        table_cases.setCase_id(case_id);
        table_cases.setCase_initial_rowid(rowid);
        table_cases.setEmp_id(Pref.getIn().getEmp_id());
        // The login type is stored as "bgv" for users that Pref marks as BGV users, and "normal"
        // for everyone else.
        if (Pref.getIn().isBGVVuser()) {
            table_cases.setLogin_type("bgv");
        } else {
            table_cases.setLogin_type("normal");
        }
        // This catch only covers exceptions thrown while building the subscription; a database
        // failure arrives later in backGroundSync's onError.
        try {
            backGroundSync(context, table_cases);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes "2" and the folder name to updatefolderImageLinkSync, then makes sure
     * FolderSyncService is started when online or stopped when offline.
     */
    public static void updateFolder(final Context context, final String foldername) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                LocalDB.getInstance(context).getDb().meltevelDao().updatefolderImageLinkSync("2", foldername);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The service start logic runs when either the static flag or the system
                        // check reports that FolderSyncService is not running.
                        if (!FolderSyncService.isFolderServiceRunning || !Utility.isMyServiceRunning(context, FolderSyncService.class)) {
                            //Check network and data connection
                            if (Utility.checkInternetConnection(context)) {
                                Intent service = new Intent(context, FolderSyncService.class);
                                service.setAction("start");
                                // On API 26 and above the service is started with
                                // startForegroundService, which requires the service itself to
                                // call startForeground soon after it starts.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ContextCompat.startForegroundService(context, service);
                                } else {
                                    context.startService(service);
                                }
                            } else {
                                // With no connection, Utility.serviceParams runs and the service
                                // is told to stop, so no folder sync runs while offline.
                                Utility.serviceParams(context);
                                Intent service = new Intent(context, FolderSyncService.class);
                                service.setAction("stop");
                                context.stopService(service);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted from oflline").append(e.getMessage());
                        Toast.makeText(context, context.getString(R.string.offlineimg_case_not_updated_from_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Same flow as the two-argument updateFolder, but it calls the DAO's updatefolder instead of
     * updatefolderImageLinkSync; updated_at is not passed on.
     */
    public static void updateFolder(final Context context, final String foldername, final String updated_at) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(context).getDb().meltevelDao().updatefolder("2", foldername);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (!FolderSyncService.isFolderServiceRunning || !Utility.isMyServiceRunning(context, FolderSyncService.class)) {
                            //Check network and data connection
                            if (Utility.checkInternetConnection(context)) {
                                Intent service = new Intent(context, FolderSyncService.class);
                                service.setAction("start");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ContextCompat.startForegroundService(context, service);
                                } else {
                                    context.startService(service);
                                }
                            } else {
                                Utility.serviceParams(context);
                                Intent service = new Intent(context, FolderSyncService.class);
                                service.setAction("stop");
                                context.stopService(service);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted from oflline").append(e.getMessage());
                        Toast.makeText(context, context.getString(R.string.offlineimg_case_not_updated_from_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Writes the Table_Cases entry and then, when online, starts MyService for the calling screens
     * that allow it.
     */
    public static void backGroundSync(final Context context, final Table_Cases table_cases) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The delete and the insert run in one action, delete first. If the delete throws,
                // the insert is skipped and onError shows the toast.
                LocalDB.getInstance(context).getDb().meltevelDao().deleteRowFromCasesTable(table_cases.getCase_initial_rowid(), Pref.getIn().getEmp_id());
                LocalDB.getInstance(context).getDb().meltevelDao().insertTable_Cases(table_cases);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        //Check network and data connection
                        if (Utility.checkInternetConnection(context)) {
                            // Step 4 and the BGV step 3 screens take this branch. Only step 4 with
                            // a customer login can start the service here, so the BGV screen never
                            // starts it.
                            if (context instanceof NewCaseStep4Activity || context instanceof BGVNewCaseStep3Activity || context instanceof BGVNewCaseStep3Activity) {
                                if (context instanceof NewCaseStep4Activity && Pref.getIn().isCustomer()) {//Start service only for customer transactions
                                    // The connection is checked again here, after the check above,
                                    // before the service is started.
                                    if ((!MyService.isServiceRunning || !Utility.isMyServiceRunning(context, MyService.class))
                                            && Utility.checkInternetConnection(context)) {
                                        try {
                                            // The service is started only when the static flag is
                                            // false. The system check above can let the code into
                                            // this block, but on its own it does not start the
                                            // service.
                                            if (!MyService.isServiceRunning) {
                                                Intent serviceIntent = new Intent(context, MyService.class);
                                                serviceIntent.setAction("start");
                                                // API 26 and above need a foreground start, as in
                                                // updateFolder.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                    ContextCompat.startForegroundService(context, serviceIntent);
                                                } else {
                                                    context.startService(serviceIntent);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            } else {
                                // Any other calling Context starts MyService whenever it is
                                // reported as not running, with no customer check.
                                if (!MyService.isServiceRunning || !Utility.isMyServiceRunning(context, MyService.class)) {
                                    try {
                                        if (!MyService.isServiceRunning) {
                                            Intent serviceIntent = new Intent(context, MyService.class);
                                            serviceIntent.setAction("start");
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                ContextCompat.startForegroundService(context, serviceIntent);
                                            } else {
                                                context.startService(serviceIntent);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // When offline, no service is started; only Utility.serviceParams
                            // runs.
                            Utility.serviceParams(context);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted from oflline").append(e.getMessage());
                        Toast.makeText(context, context.getString(R.string.offlineimg_case_not_updated_from_offline), Toast.LENGTH_SHORT).show();
                    }
                });
    }

}
