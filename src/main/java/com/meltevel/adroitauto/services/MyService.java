package com.meltevel.adroitauto.services;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;
import com.meltevel.adroitauto.activities.BaseActivity;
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
import com.meltevel.adroitauto.utils.LocaleManager;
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
import java.util.Objects;
import org.json.JSONObject;

/**
 * Background service that uploads locally saved cases one queued row at a time. Per-case values
 * live in instance fields that are overwritten each time a case is loaded.
 */
public class MyService extends Service {

    static final int NOTIFICATION_ID = 543;
    private final static int ALARM_MANAGER_INTERVAL = 20000;// 20 seconds
    /**
     * mRunning and isServiceRunning are always set and cleared together in this class.
     */
    public static boolean mRunning = false;
    public static ArrayList<Images> specialImages = new ArrayList<>();
    public static ArrayList<Images> signatureImages = new ArrayList<>();
    public static ArrayList<Images> hiddenImages = new ArrayList<>();
    public static ArrayList<Images> videoImages = new ArrayList<>();
    public static ArrayList<Groups> specialImagesArray;
    public static boolean isServiceRunning = false;
    private static NotificationManager mNotifyManager1, mNotifyManager, mNotifyManager2;
    private static NotificationCompat.Builder mBuilder1, mBuilder, mBuilder2;
    public boolean vehicleValidflag;
    public boolean videoValidflag;
    public boolean signatureValidflag;
    public List<Table_Cases> table_cases;
    String template_id = "", template_data = "", case_id = "";
    String field_values = "";
    String case_auto_id = "";
    String secondary_case_id = "";
    ArrayList<String> imagesDataList = new ArrayList<>();
    ArrayList<String> uploadedimageData = new ArrayList<>();
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;
    CreateCase createCase1;
    String qc_template_id = "";
    String cam_type = "";
    File tempFile;
    String extra_field_values = "";
    String submit_initiated_at = "";
    boolean showflag;
    String redo = "0";
    boolean checkFirstCall;
    int inc;
    CreateCase createCase;
    int rowid;
    BGVCreateCase bgvCreateCase;
    List<CreateCase> createCases;
    String reg_no = "";
    String foldername = "";
    boolean compressFlag;
    int count;
    int max;
    static int id = 1;
    String retake = "0";
    JSONObject jsonObject;
    List<CaseImages> caseImagesArrayList = null;
    Screen_3 screen_3;
    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
    NotificationManager notificationManager = null;
    HashMap<String, Object> map;
    List<LinkImages> linkImagesArrayList = null;
    String compressType = "very_high";

    @Override
    public void onCreate() {
        super.onCreate();
        LocaleManager.setLocale(this);
        // The flags are static, so they outlive an instance within the process. A fresh instance
        // starts from "not running" so that the next "start" action is accepted.
        mRunning = false;
        isServiceRunning = false;

        // The event label is "BGV" or "Automobile", depending on the user type stored in Pref.
        Utility.eventTrack(this, "My Service|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "My Service|Started", "");

        createNotificationChannel();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Below API 26 the start came through WakefulBroadcastReceiver, and this releases the
            // wake lock it holds. A failure here is caught so that it cannot block the sync below.
            if (Objects.nonNull(intent) && Build.VERSION.SDK_INT < 26) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Utility.checkInternetConnection(MyService.this)) {

            // "taskRemoved" only posts a notification and leaves the sync state untouched.
            if (Objects.nonNull(intent) && intent.getAction().equals("taskRemoved")) {
                addNotification();

            } else {
                if (Objects.nonNull(intent) && intent.getAction().equals("start")) {
                    // A second "start" while a sync is already running is ignored, so only one
                    // sync chain is active at a time.
                    if (!mRunning) {
                        mRunning = true;
                        isServiceRunning = true;
                        BaseActivity.calculateVMHeap();
                        startSync();
                    }
                } else {
                    if (Objects.nonNull(intent) && intent.getAction() != null && intent.getAction().equals("stop")) {
                        stopMyService(2);
                    } else {
                        stopMyService(1);
                    }
                }

            }
        } else {
            stopMyService(1);
        }

        // With START_STICKY the system may recreate the service after killing it and call
        // onStartCommand with a null intent. A null intent matches none of the actions above, so
        // it ends in stopMyService(1) rather than restarting the sync.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // This repeats the call in stopMyService, so it also runs when the system ends the service
        // without a stop action.
        Utility.serviceParams(this, 0);
        super.onDestroy();
    }


    void startSync() {
        getSyncCases();
    }

    /**
     * Clears both running flags and reports the stop. It does not call stopSelf. from == 1 also
     * clears every notification from this app, but only below API 26; from == 2, the explicit
     * "stop" action, leaves notifications in place.
     */
    void stopMyService(int from) {
        mRunning = false;
        isServiceRunning = false;
        if (from == 1 && Build.VERSION.SDK_INT < 26) {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();

        }
        Utility.eventTrack(this, "My Service|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "My Service|Stopped", "");
        Utility.serviceParams(this, 0);
    }

    /**
     * Reloads the case by case_id and restarts uploads by source screen. Offline-camera direct
     * cases upload their linked images instead. A missing case does nothing, and unlike
     * getSubmittedAt this does not check mRunning.
     */
    public void getSubmittedAtScreen(final String case_id, final String fromScreen) {

        io.reactivex.Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The result is passed to onComplete through the shared createCase1 field, not
                // through the stream. Two lookups in flight at once would overwrite each other's
                // case.
                createCase1 = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getCaseByCaseid(case_id, Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (Objects.nonNull(createCase1)) {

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

                    @Override
                    public void onError(Throwable e) {
                        // The error is only turned into a message here. The flags and the queue
                        // are left as they are.
                        new StringBuilder().append("Case Data not available").append(e.getMessage());
                    }
                });

    }

    /**
     * Handles only the first queued row, so table_cases must not be empty. foldername and
     * secondary_case_id are reset before the load so BGV cases never reuse values from an earlier
     * automobile case.
     */
    public void getBGVCaseByRowid(final List<Table_Cases> table_cases) {
        this.table_cases = table_cases;
        foldername = "";
        secondary_case_id = "";
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                bgvCreateCase = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getBGVCase(table_cases.get(0).getCase_id(), Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (Objects.nonNull(bgvCreateCase)) {
                            Utility.eventTrack(MyService.this, "My Service|BGV", "My Service|Started|BGV Case Started", bgvCreateCase.getCase_id());
                            redo = bgvCreateCase.getRedo();
                            rowid = bgvCreateCase.getRowid();
                            qc_template_id = bgvCreateCase.getQc_template_id();
                            extra_field_values = bgvCreateCase.getQc_template_values();
                            template_id = bgvCreateCase.getTemplate_id();
                            template_data = bgvCreateCase.getTemplate_data();
                            case_id = bgvCreateCase.getCase_id();
                            field_values = bgvCreateCase.getField_values_new();
                            submit_initiated_at = bgvCreateCase.getSubmit_initiated_at();
                            // The map is cleared first so keys from the previous case do not carry
                            // over. A null or empty field_values leaves it empty.
                            fieldValuesHashMap.clear();
                            if (!Objects.isNull(field_values) && !field_values.equalsIgnoreCase("")) {
                                // Gson parses into a raw HashMap, so JSON numbers arrive as
                                // Double. For example, 5 becomes 5.0.
                                fieldValuesHashMap.putAll(new Gson().fromJson(field_values, HashMap.class));
                            }
                            uploadBGVVideosImages();

                        } else {
                            // With no matching case, the queue row is deleted so it is not picked
                            // up again. The service stops only when that row was the last one
                            // queued.
                            Utility.serviceParams(MyService.this, 0);
                            LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteCaseFromCasesTable(table_cases.get(0).getCase_id(), Pref.getIn().getEmp_id());
                            if (table_cases.size() == 1) {
                                stopMyService(1);
                            }
                            Utility.eventTrack(MyService.this, "My Service", "My Service|Stoped", "");
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data not available").append(e.getMessage());
                    }
                });

    }

    /**
     * Loads the first queued row's case and resumes it at the step it reached. An empty case_id
     * means the case has not been created yet, so creation comes first. Otherwise the next pending
     * screen is sent: screen 2, then screen 3 uploads, then the final data.
     */
    public void getCaseByRowid(final List<Table_Cases> table_cases) {
        secondary_case_id = "";
        this.table_cases = table_cases;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The stored row id is a string. A non-numeric value makes parseInt throw inside
                // the action, so the stream goes to onError and no case is processed.
                createCase = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getCase(Integer.parseInt(table_cases.get(0).getCase_initial_rowid()), Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (Objects.nonNull(createCase)) {
                            // The query runs asynchronously, so the service may have been stopped
                            // in the meantime. A case loaded after a stop is dropped without any
                            // work being done.
                            if (mRunning) {
                                retake = createCase.getRetake();
                                // cam_type is never null; a missing camera type becomes "".
                                cam_type = Objects.nonNull(createCase.getCame_type()) ? createCase.getCame_type() : "";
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
                                // For example, emp id "E12" and row id 7 give "Direct_E12_7".
                                reg_no = "Direct_" + Pref.getIn().getEmp_id() + "_" + createCase.getRowid();
                                if (!Objects.isNull(field_values) && !field_values.equalsIgnoreCase("")) {
                                    fieldValuesHashMap.putAll(new Gson().fromJson(field_values, HashMap.class));
                                }
                                // In the Mnova return flow the case is always treated as a retake,
                                // overriding the stored value.
                                if (Pref.getIn().isIsMnova() && Pref.getIn().isMnovaReturnFlow())
                                    retake = "1";

                                if (createCase.getFrom_mode().equalsIgnoreCase("direct_case")) {
                                    if (createCase.getCase_id().equalsIgnoreCase("")) {
                                        addDirectCaseApi(createCase);
                                    } else {
                                        if (createCase.getCame_type().equalsIgnoreCase("offline_camera")) {
                                            getLinkedImages(createCase);
                                        } else {
                                            if (createCase.isScreen_3_flag()) {
                                                uploadVideosImages(createCase, "direct_case", createCase.getCame_type());
                                            } else {
                                                // The last two arguments come from the camera type.
                                                // "gallery" gives yes/no, "normal_gallery_flow"
                                                // gives yes/yes, and any other type gives no/no.
                                                directCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(), createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                                            }
                                        }
                                    }

                                } else {
                                    if (createCase.getFrom_mode().equalsIgnoreCase("xpress_direct")) {
                                        if (createCase.getCase_id().equalsIgnoreCase("")) {
                                            addXpressCaseApi(createCase);
                                        } else {
                                            if (createCase.isScreen_3_flag()) {
                                                uploadVideosImages(createCase, "xpress", createCase.getCame_type());
                                            } else {
                                                xpressCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(), createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                                            }
                                        }
                                    } else {
                                        if (createCase.getCase_id().equalsIgnoreCase("")) {
                                            createCaseId(createCase);
                                        } else {
                                            if (createCase.isScreen_2_flag()) {
                                                sendScreen2Data(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(), createCase.getScreen_2_data());
                                            } else if (createCase.isScreen_3_flag()) {
                                                uploadVideosImages(createCase, "", createCase.getCame_type());
                                            } else {
                                                sendScreen4Data(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(), createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase.getScreen_4_data(), createCase.getScreen_2_data());
                                            }
                                        }
                                    }
                                }
                            }

                        } else {
                            Utility.serviceParams(MyService.this, 0);
                            LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteRowFromCasesTable(table_cases.get(0).getCase_initial_rowid(), Pref.getIn().getEmp_id());
                            if (table_cases.size() == 1) {
                                stopMyService(1);
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data not available").append(e.getMessage());
                    }
                });

    }

    /**
     * Reloads the case by case_id and refreshes the QC values before sending. from == 1 sends the
     * final step, chosen by fromScreen. Any other value resends screen 2 data.
     */
    public void getSubmittedAt(final String case_id, final int from, final String fromScreen) {

        io.reactivex.Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                createCase1 = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getCaseByCaseid(case_id, Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (Objects.nonNull(createCase1)) {
                            if (mRunning) {
                                if (from == 1) {
                                    extra_field_values = createCase1.getQc_template_values();
                                    qc_template_id = createCase1.getQc_template_id();
                                    if (fromScreen.equalsIgnoreCase("direct_case")) {
                                        directCaseUpdate(createCase1.getSubmit_initiated_at(), createCase1.getBypass_screen2(), createCase1.getCame_type().equalsIgnoreCase("gallery") || createCase1.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase1.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                                    } else if (fromScreen.equalsIgnoreCase("xpress")) {
                                        xpressCaseUpdate(createCase1.getSubmit_initiated_at(), createCase1.getBypass_screen2(), createCase1.getCame_type().equalsIgnoreCase("gallery") || createCase1.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase1.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                                    } else {
                                        sendScreen4Data(createCase1.getSubmit_initiated_at(), createCase1.getBypass_screen2(), createCase1.getCame_type().equalsIgnoreCase("gallery") || createCase1.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase1.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase1.getScreen_4_data(), createCase1.getScreen_2_data());
                                    }
                                } else {
                                    qc_template_id = createCase1.getQc_template_id();
                                    extra_field_values = createCase1.getQc_template_values();
                                    sendScreen2Data(createCase1.getSubmit_initiated_at(), createCase1.getBypass_screen2(), createCase1.getScreen_2_data());
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data not available").append(e.getMessage());
                    }
                });

    }


}
