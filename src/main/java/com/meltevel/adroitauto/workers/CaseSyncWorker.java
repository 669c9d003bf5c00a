package com.meltevel.adroitauto.workers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BGVCreateCase;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.LinkImages;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.Utility;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

/**
 * Pushes locally stored cases through their upload steps. Per-case state lives in instance fields
 * that the async steps below share, so steps for two cases must not overlap on one instance.
 */
public class CaseSyncWorker extends Worker {

    private static final int ALARM_MANAGER_INTERVAL = 20000;
    public static boolean mRunning;
    public static ArrayList<Groups> specialImagesArray;
    public static ArrayList<Images> specialImages = new ArrayList<>();
    public static ArrayList<Images> signatureImages = new ArrayList<>();
    public static ArrayList<Images> hiddenImages = new ArrayList<>();
    public static ArrayList<Images> videoImages = new ArrayList<>();
    public static boolean isServiceRunning = false;
    static final int NOTIFICATION_ID = 543;
    private static NotificationManager mNotifyManager, mNotifyManager1, mNotifyManager2;
    private static NotificationCompat.Builder mBuilder, mBuilder1, mBuilder2;
    static int id = 1;
    Screen_3 screen_3;
    File tempFile;
    boolean compressFlag;
    public List<Table_Cases> table_cases;
    String template_id = "", template_data = "", case_id = "", field_values = "", case_auto_id = "", secondary_case_id = "";
    ArrayList<String> imagesDataList = new ArrayList<>();
    ArrayList<String> uploadedimageData = new ArrayList<>();
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;
    int inc, count, rowid;
    CreateCase createCase, createCase1;
    BGVCreateCase bgvCreateCase;
    JSONObject jsonObject;
    HashMap<String, Object> map;
    String qc_template_id = "", cam_type = "", extra_field_values = "",
            submit_initiated_at = "", redo = "0", reg_no = "";
    String foldername = "", retake = "0";
    int max;
    List<CaseImages> caseImagesArrayList = null;
    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
    NotificationManager notificationManager = null;
    List<LinkImages> linkImagesArrayList = null;
    String compressType = "very_high";
    boolean showflag;
    public boolean vehicleValidflag, signatureValidflag, videoValidflag;
    boolean checkFirstCall;
    private Context mContext;
    public CaseSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    /**
     * On Android O and above a notification needs a channel; creating one that already exists with
     * the same id does not add a second one. The fixed notification id 1 makes each call replace
     * the previous notification.
     */
    private void showNotification(String title, String desc) {

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String Channel_id = "Case_channel";
            NotificationChannel notificationChannel = new NotificationChannel(Channel_id, "Case_sync",
                    importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // build notification
        Notification n = new NotificationCompat.Builder(getApplicationContext(), "Case_channel")
                .setContentTitle(title)
                .setContentText(desc)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .build();


        notificationManager.notify(1, n);
    }

    /**
     * A network that is still connecting counts as connected; no active network gives false.
     */
    public static boolean isConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }


    @NonNull
    @Override
    public Result doWork() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("doWork: mContext=").append(mContext == null);
        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append("doWork: Is MyService Service Running=").append(Utility.isMyServiceRunning(mContext, MyService.class));

        // Sync only when online and the foreground upload service is not already doing it
        if (isConnected(mContext) && !Utility.isMyServiceRunning(mContext, MyService.class)) {
            // Both flags are set before the sync starts, so the callbacks that check mRunning go
            // on to run their steps.
            mRunning = true;
            isServiceRunning = true;
            getSyncCases();
        }


        // Success is returned whether or not a sync was started, so a run skipped because the
        // device is offline or MyService is running is not retried by WorkManager.
        return Result.success();
    }

    /**
     * Unlike getSubmittedAt, this does not check mRunning. fromScreen must not be null. A
     * direct_case with offline_camera goes to linked images; other direct_case and xpress cases
     * upload media under their screen name; anything else uploads with an empty screen name.
     */
    public void getSubmittedAtScreen(String case_id, final String fromScreen) {
        // The lookup runs on the io scheduler and onComplete runs on the main thread, so the next
        // step starts there. The result comes back through createCase1, which getSubmittedAt also
        // writes, so two lookups in flight at once can hand each other's case to onComplete.
        Completable.fromAction(() -> createCase1 = LocalDB.getInstance(mContext)
                .getDb().meltevelDao().
                        getCaseByCaseid(case_id, Pref.getIn().getEmp_id()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (createCase1 != null) {

                            if (fromScreen.equalsIgnoreCase("direct_case")) {
                                if (createCase1.getCame_type().equalsIgnoreCase("offline_camera")) {
                                    getLinkedImages(createCase1);
                                } else {
                                    uploadVideosImages(createCase1, fromScreen, createCase1.getCame_type());

                                }
                            } else if (fromScreen.equalsIgnoreCase("xpress")) {
                                uploadVideosImages(createCase1, fromScreen, createCase1.getCame_type());

                            } else {
                                uploadVideosImages(createCase1, "", createCase1.getCame_type());

                            }
                        }
                    }

                    // The error only builds a message; nothing is deleted, so the queue entry
                    // stays.
                    @Override
                    public void onError(@NonNull Throwable e) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Case Data not available").append(e.getMessage());
                    }
                });
    }

    public void getBGVCaseByRowid(List<Table_Cases> table_cases) {
        this.table_cases = table_cases;
        // These fields would otherwise keep the previous case's values, and the BGV path never
        // sets them, so they are reset here.
        foldername = "";
        secondary_case_id = "";
        // Same threading as the other lookups; the result is handed over through bgvCreateCase.
        // Only the first queue entry is read, so the list must not be empty.
        Completable.fromAction(() -> bgvCreateCase = LocalDB.getInstance(mContext)
                .getDb().meltevelDao().
                        getBGVCase(table_cases.get(0).getCase_id(), Pref.getIn().getEmp_id()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (bgvCreateCase != null) {
                            Utility.eventTrack(mContext, "CaseSyncWorker|BGV", "CaseSyncWorker|Started|BGV Case Started", bgvCreateCase.getCase_id());

                            redo = bgvCreateCase.getRedo();
                            rowid = bgvCreateCase.getRowid();
                            qc_template_id = bgvCreateCase.getQc_template_id();
                            extra_field_values = bgvCreateCase.getQc_template_values();
                            template_id = bgvCreateCase.getTemplate_id();
                            template_data = bgvCreateCase.getTemplate_data();
                            case_id = bgvCreateCase.getCase_id();
                            // BGV cases take their values from field_values_new, not field_values.
                            field_values = bgvCreateCase.getField_values_new();
                            submit_initiated_at = bgvCreateCase.getSubmit_initiated_at();
                            fieldValuesHashMap.clear();
                            if (field_values != null && !field_values.equalsIgnoreCase("")) {
                                // Gson into a raw HashMap turns every JSON number into a Double,
                                // so a stored 3 reads back as 3.0. The map is cleared first
                                // because the worker reuses it from one case to the next.
                                fieldValuesHashMap.putAll(new Gson().fromJson(field_values, HashMap.class));
                            }
                            uploadBGVVideosImages();

                        } else {
                            // The case no longer exists locally, so drop its queue entry
                            LocalDB.getInstance(mContext)
                                    .getDb().meltevelDao().
                                    deleteCaseFromCasesTable(table_cases.get(0).getCase_id(), Pref.getIn().getEmp_id());
                            table_cases.size();
                            Utility.eventTrack(mContext, "CaseSyncWorker", "CaseSyncWorker|Stoped", "");

                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Case Data not available").append(e.getMessage());
                    }
                });
    }

    public void getCaseByRowid(final List<Table_Cases> table_cases) {
        // Reset so a lookup that finds nothing, or is skipped because mRunning is off, does not
        // keep the previous case's secondary id.
        secondary_case_id = "";
        this.table_cases = table_cases;
        Completable.fromAction(() -> createCase = LocalDB.getInstance(mContext)
                .getDb().meltevelDao().
                        getCase(Integer.parseInt(table_cases.get(0).getCase_initial_rowid()), Pref.getIn().getEmp_id()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (createCase != null) {

                            // Fields are loaded and the next step started only while the static
                            // mRunning flag is set.
                            if (mRunning) {
                                retake = createCase.getRetake();
                                cam_type =
                                        (createCase.getCame_type() != null ? createCase.getCame_type() : "");
                                rowid = createCase.getRowid();
                                foldername = createCase.getFoldername();
                                qc_template_id = createCase.getQc_template_id();
                                extra_field_values = createCase.getQc_template_values();

                                template_id = createCase.getTemplate_id();
                                template_data = createCase.getTemplate_data();
                                case_id = createCase.getCase_id();
                                secondary_case_id = createCase.getSecondary_case_id();
                                case_auto_id = createCase.getOffline_id();
                                field_values = createCase.getField_values();
                                fieldValuesHashMap.clear();
                                // Built from the employee id and the local row id, so employee
                                // "E12" and row 7 give "Direct_E12_7".
                                reg_no = "Direct_" + Pref.getIn().getEmp_id() + "_" + createCase.getRowid();
                                if (field_values != null && !field_values.equalsIgnoreCase("")) {
                                    fieldValuesHashMap.putAll(new Gson().fromJson(field_values, HashMap.class));
                                }
                                // Resume the case at the step it last reached
                                if (createCase.getFrom_mode().equalsIgnoreCase("direct_case")) {
                                    // An empty case id means the case was never created, so
                                    // creation comes before any other step.
                                    if (createCase.getCase_id().equalsIgnoreCase("")) {
                                        addDirectCaseApi(createCase);
                                    } else {
                                        if (createCase.getCame_type().equalsIgnoreCase("offline_camera")) {
                                            getLinkedImages(createCase);
                                        } else if (createCase.isScreen_3_flag()) {
                                            uploadVideosImages(createCase, "direct_case",
                                                    createCase.getCame_type());
                                        } else {

                                            // The third flag is "yes" for gallery and
                                            // normal_gallery_flow, the fourth only for
                                            // normal_gallery_flow: gallery gives yes/no,
                                            // normal_gallery_flow gives yes/yes, and any other
                                            // camera type gives no/no.
                                            directCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(), (createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow")) ? "yes" : "no",
                                                    createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                                        }
                                    }
                                } else if (createCase.getFrom_mode().equalsIgnoreCase("xpress_direct")) {
                                    if (createCase.getCase_id().equalsIgnoreCase("")) {
                                        addXpressCaseApi(createCase);
                                    } else if (createCase.isScreen_3_flag()) {
                                        uploadVideosImages(createCase, "xpress",
                                                createCase.getCame_type());
                                    } else {

                                        xpressCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(), (createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow")) ? "yes" : "no",
                                                createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                                    }
                                } else if (createCase.getCase_id().equalsIgnoreCase("")) {
                                    createCaseId(createCase);
                                } else if (createCase.isScreen_2_flag()) {
                                    sendScreen2Data(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(), createCase.getScreen_2_data());
                                } else if (!createCase.isScreen_3_flag()) {
                                    sendScreen4Data(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                            (createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow")) ? "yes" : "no",
                                            createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                            createCase.getScreen_4_data(), createCase.getScreen_2_data());

                                } else {
                                    uploadVideosImages(createCase, "",
                                            createCase.getCame_type());
                                }
                            }
                        } else {
                            LocalDB.getInstance(mContext)
                                    .getDb().meltevelDao().
                                    deleteRowFromCasesTable(table_cases.get(0).getCase_initial_rowid(), Pref.getIn().getEmp_id());
                            table_cases.size();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Case Data not available").append(e.getMessage());
                    }
                });
    }

    /**
     * from == 1 sends the update for the screen named by fromScreen (direct, xpress or screen 4);
     * any other value sends screen 2 data. Nothing happens unless the case is found and mRunning
     * is set.
     */
    public void getSubmittedAt(final String case_id, final int from, final String fromScreen) {
        Completable.fromAction(() -> createCase1 = LocalDB.getInstance(mContext)
                .getDb().meltevelDao().
                        getCaseByCaseid(case_id, Pref.getIn().getEmp_id()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (createCase1 != null && mRunning) {
                            if (from == 1) {
                                extra_field_values = createCase1.getQc_template_values();
                                qc_template_id = createCase1.getQc_template_id();
                                if (fromScreen.equalsIgnoreCase("direct_case")) {
                                    directCaseUpdate(createCase1.getSubmit_initiated_at(), createCase1.getBypass_screen2(), (createCase1.getCame_type().equalsIgnoreCase("gallery") || createCase1.getCame_type().equalsIgnoreCase("normal_gallery_flow")) ? "yes" : "no",
                                            createCase1.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                                } else if (fromScreen.equalsIgnoreCase("xpress")) {
                                    xpressCaseUpdate(createCase1.getSubmit_initiated_at(), createCase1.getBypass_screen2(), (createCase1.getCame_type().equalsIgnoreCase("gallery") || createCase1.getCame_type().equalsIgnoreCase("normal_gallery_flow")) ? "yes" : "no",
                                            createCase1.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                                } else {
                                    sendScreen4Data(createCase1.getSubmit_initiated_at(), createCase1.getBypass_screen2(), (createCase1.getCame_type().equalsIgnoreCase("gallery") || createCase1.getCame_type().equalsIgnoreCase("normal_gallery_flow")) ? "yes" : "no",
                                            createCase1.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase1.getScreen_4_data(), createCase1.getScreen_2_data());
                                }
                            } else {
                                qc_template_id = createCase1.getQc_template_id();
                                extra_field_values = createCase1.getQc_template_values();
                                sendScreen2Data(createCase1.getSubmit_initiated_at(), createCase1.getBypass_screen2(), createCase1.getScreen_2_data());

                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Case Data not available").append(e.getMessage());
                    }
                });
    }

}
