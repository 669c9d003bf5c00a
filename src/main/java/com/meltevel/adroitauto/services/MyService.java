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
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.ImagesActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.activities.SubmittedCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVPendingCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVSubmittedCasesActivity;
import com.meltevel.adroitauto.activities.offlineimages.utils.pictureFacer;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.fragments.OfflineFragment;
import com.meltevel.adroitauto.guestuser.CasesActivity;
import com.meltevel.adroitauto.guestuser.HomeActivity;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.lightcompressorlibrary.CompressionListener;
import com.meltevel.adroitauto.lightcompressorlibrary.VideoCompressor;
import com.meltevel.adroitauto.lightcompressorlibrary.VideoQuality;
import com.meltevel.adroitauto.lightcompressorlibrary.config.Configuration;
import com.meltevel.adroitauto.lightcompressorlibrary.config.StorageConfiguration;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.casevalues.FieldValuesAuto;
import com.meltevel.adroitauto.model.imagedata.Values;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.FileUtils;
import com.meltevel.adroitauto.utils.GPS;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.NotificationActivityNew;
import com.meltevel.adroitauto.utils.Validation;
import java.util.Date;
import java.util.Map;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

/**
 * Background service that uploads locally saved cases one queued row at a time. Per-case values
 * live in instance fields that are overwritten each time a case is loaded.
 *
 * Background service that uploads a case's captured media and then submits the case's final data.
 * The per-case fields are read when a request is built, so they must be set before
 * uploadVideosImages runs.
 *
 * Service that removes offline cases from the local database and disk, and submits Xpress and
 * direct cases. The fields are shared by every call on this instance, and the async callbacks read
 * whatever values they hold when they run.
 *
 * Background service that sends locally stored cases to the server screen by screen, then moves
 * the local rows over to the ids the server returns. The static flags let other code see whether a
 * sync run is active; both are cleared when the run ends or fails.
 *
 * Background service that uploads one case's media as a chain of callbacks, one request at a time.
 * Single files from imagesDataList go first through bgvApiCall. When that queue empties, the case
 * is saved as step "5", which starts the multi-image stage in uploadMultipleFiles. That stage ends
 * with the case submit.
 *
 * Background service that handles the foreground notifications, case updates
 * and notification channel setup.
 */
public class MyService extends Service {

    static final int NOTIFICATION_ID = 543;
    private final static int ALARM_MANAGER_INTERVAL = 20000;// 20 seconds
    /**
     * Static so that other components can see whether a run is active. Only the "start" branch of
     * onStartCommand sets it to true; stopMyService, getSyncCases on an empty queue or an error,
     * and the failure paths clear it. Most chain steps test it before they issue the next request,
     * so clearing it lets the request in flight finish but stops the chain after that.
     */
    public static boolean mRunning = false;
    public static ArrayList<Images> specialImages = new ArrayList<>();
    /**
     * Static media lists of the case being sent, one per screen_3 block type: signature_docs_group
     * here, video_group in videoImages and audio_selfie in hiddenImages. uploadVideosImages and
     * uploadBGVVideosImages replace them with the lists parsed from template_data, the upload
     * callbacks write the server URL and field name into the matching item, and
     * finalTemplateCreation copies them back into template_data.
     */
    public static ArrayList<Images> signatureImages = new ArrayList<>();
    public static ArrayList<Images> hiddenImages = new ArrayList<>();
    public static ArrayList<Images> videoImages = new ArrayList<>();
    /**
     * Groups parsed from the image_group block, each holding its own image list. Upload entries
     * for these images carry the group id at index 0 and the category "vehicle", which is how the
     * upload callbacks know to search here.
     */
    public static ArrayList<Groups> specialImagesArray;
    /**
     * Each assignment of mRunning in this class is paired with the same assignment here, so the
     * two flags read alike.
     */
    public static boolean isServiceRunning = false;
    /**
     * Static and created on first use: mNotifyManager with mBuilder drive the progress
     * notification (id 1), mNotifyManager1 with mBuilder1 the success notification (id 2), and
     * mNotifyManager2 with mBuilder2 the failure and served-case notifications (id 3). Each is
     * posted with startForeground, so the latest one becomes the service's foreground
     * notification.
     */
    private static NotificationManager mNotifyManager1, mNotifyManager, mNotifyManager2;
    private static NotificationCompat.Builder mBuilder1, mBuilder, mBuilder2;
    /**
     * Set by UploadImageTask and UploadBGVImageTask when a mandatory video, vehicle image or
     * signature has an empty value. onPostExecute then shows a toast for the first one set (video,
     * then vehicle, then signature) and neither uploads nor saves the case.
     */
    public boolean vehicleValidflag;
    public boolean videoValidflag;
    public boolean signatureValidflag;
    /**
     * Queue rows read by getSyncCases. Only the head row is used per pass; the list size tells the
     * loaders whether deleting a head row without a case empties the queue.
     */
    public List<Table_Cases> table_cases;
    /**
     * Per-case values copied from the stored row when a case is loaded and sent with later
     * requests. template_data is a JSON object whose "screen_3" member holds the media blocks;
     * case_id stays empty until the server creates the case and returns its id.
     */
    String template_id = "", template_data = "", case_id = "";
    /**
     * JSON object of field id to value, sent as field_values; fieldValuesHashMap is its parsed
     * form and is serialised back into this string after uploads.
     */
    String field_values = "";
    /**
     * Server case number, taken from the stored row's offline id or from the case_auto_id of a
     * create response, and sent with every later request of the case.
     */
    String case_auto_id = "";
    /**
     * When not empty, notification titles and texts show this id in place of case_id.
     */
    String secondary_case_id = "";
    /**
     * Upload queue built by UploadImageTask and UploadBGVImageTask. Each entry joins ten fields
     * with "@@@": 0 block or group id, 1 image id, 2 media type (image, video, signature or
     * audio), 3 local path, 4 category (vehicle, video, signature or hidden), 5 latitude, 6
     * longitude, 7 capture time, 8 compress type, 9 file size. Finished entries are removed, so
     * index 0 is the next one to send.
     */
    ArrayList<String> imagesDataList = new ArrayList<>();
    /**
     * bgvApiCall appends the local path of each file after the server accepts it.
     */
    ArrayList<String> uploadedimageData = new ArrayList<>();
    /**
     * Field id to value map for the case being sent. The scans add an entry for each item that is
     * not uploaded, and the upload callbacks replace an item's entry with its server field name
     * once the file is accepted.
     */
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    /**
     * The stop paths cancel the alarm only when both of these are non-null.
     */
    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;
    /**
     * Row loaded by getSubmittedAt and getSubmittedAtScreen on an io thread and read in their
     * onComplete on the main thread; each load overwrites it.
     */
    CreateCase createCase1;
    /**
     * The QC template id and its values (extra_field_values) go out with every screen submit as
     * qc_template_id and qc_template_values, so loaders refresh both before a submit.
     */
    String qc_template_id = "";
    String cam_type = "";
    /**
     * Temporary copy of the video made by compressVideo; the compression callbacks pass its path
     * on to saveFiles.
     */
    File tempFile;
    String extra_field_values = "";
    /**
     * Start time of a BGV case, sent unchanged with its final submit.
     */
    String submit_initiated_at = "";
    /**
     * True while a media batch runs. The first upload call of a batch sees it false, sets it and
     * fixes max to the batch size; the end of the batch clears it, and getSyncCases clears it
     * before each case.
     */
    boolean showflag;
    /**
     * BGV redo marker from the stored case. "1" sends the final data through sendBGVREDOCaseSubmit
     * instead of sendBGVDataSubmit, and every BGV upload request carries it.
     */
    String redo = "0";
    /**
     * Set to true once getSyncCases finds a queued row and not reset afterwards. When the queue
     * later empties, stopMyService gets 0 and the last success or failure notice stays; with 1 (no
     * row found in this instance) it cancels all notifications below Android O.
     */
    boolean checkFirstCall;
    /**
     * Number of uploads started in the current batch and the progress numerator. UploadImageTask,
     * UploadBGVImageTask, updateBGVCaseScreen and getLinkedImages set it to 0 before a batch.
     */
    int inc;
    CreateCase createCase;
    /**
     * Local row id of the case. It names the per-case files, e.g. row 42 gives folder_42 under
     * onlineflow and Compressed_Automobile_42.mp4 (Compressed_BGV_42.mp4 for BGV users), and the
     * local rows are moved from it to the server case id once that id exists.
     */
    int rowid;
    BGVCreateCase bgvCreateCase;
    /**
     * Offline cases read by getSyncCases only when isIsMnova is set; when the queue is empty and
     * this list is null or empty, the user is logged out.
     */
    List<CreateCase> createCases;
    /**
     * Key for a direct case's linked images, built as "Direct_" + employee id + "_" + row id; e.g.
     * employee "E7" and row 42 give "Direct_E7_42".
     */
    String reg_no = "";
    String foldername = "";
    /**
     * Set when a getLinkedImages pass has handed a video to compression or stopped on an
     * unreadable one, so that pass starts no upload and no submit.
     */
    boolean compressFlag;
    /**
     * Media count sent as "count" by submitCaseLinking. The linked-image apiCall sets it to the
     * batch size on its first call, and UploadImageTask and UploadBGVImageTask add one for each
     * file they queue.
     */
    int count;
    /**
     * Batch size used as the progress maximum; fixed by the first call of each batch while
     * showflag is false.
     */
    int max;
    static int id = 1;
    /**
     * Sent as "retake"; it is the stored case value, forced to "1" when both isIsMnova and
     * isMnovaReturnFlow are set.
     */
    String retake = "0";
    JSONObject jsonObject;
    /**
     * Image rows of the case being deleted; filled on an io thread by deleteCaseImages and handed
     * to deleteAllImages.
     */
    List<CaseImages> caseImagesArrayList = null;
    Screen_3 screen_3;
    /**
     * BGV multi-image work list rebuilt by updateBGVCaseScreen on step "5". Each map has "name"
     * (field id) and "value" (its FieldValues); uploadMultipleFiles sends the head entry and
     * removes it when the server accepts it.
     */
    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
    NotificationManager notificationManager = null;
    /**
     * Entry being sent by uploadMultipleFiles, read back in its onFinish callback to find the
     * field to update; it belongs to the one multi-file request in flight.
     */
    HashMap<String, Object> map;
    List<LinkImages> linkImagesArrayList = null;
    /**
     * Compression label stored on the video's captured-image row and reported with the compression
     * result. compressVideo sets "high" or "medium" by file size and "failed" when compression
     * fails.
     */
    String compressType = "very_high";

    @Override
    public void onCreate() {
        super.onCreate();
        // Applies the saved language before any string resource is read, since every notification
        // here is built from localized strings.
        LocaleManager.setLocale(this);
        // The flags are static and may still hold values from an earlier instance in the same
        // process, so a new instance starts as not running and the next "start" can begin a run.
        mRunning = false;
        isServiceRunning = false;

        // The event label uses "BGV" or "Automobile" by user type; the same pattern marks each
        // stage of the chain.
        Utility.eventTrack(this, "My Service|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "My Service|Started", "");

        // On Android O and later this also puts the service in the foreground with a blank
        // notification on id 1, which the progress notifications later replace.
        createNotificationChannel();

    }

    /**
     * Online, the intent action decides: "taskRemoved" shows the app-closed notice, "start" begins
     * a run unless one is active, "stop" stops with from 2 and anything else with from 1. Offline,
     * it stops with from 1.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Below Android O the intent may come from a WakefulBroadcastReceiver that holds a
            // wake lock for this start; completing it releases the lock. Errors are only printed,
            // so the start goes on.
            if (Objects.nonNull(intent) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Utility.checkInternetConnection(MyService.this)) {

            // "taskRemoved" is checked first and only posts the app-closed notice; it does not
            // touch the running flags.
            if (Objects.nonNull(intent) && intent.getAction().equals("taskRemoved")) {
                addNotification();

            } else {
                if (Objects.nonNull(intent) && intent.getAction().equals("start")) {
                    // Guard against a second "start" while a run is active: the chain keeps its
                    // state in shared fields, and a second chain would overwrite them.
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
                        // A restart after the system kills the service (START_STICKY) delivers a
                        // null intent, which fails every check above and ends here, so a recreated
                        // instance does not resume syncing by itself.
                        stopMyService(1);
                    }
                }

            }
        } else {
            stopMyService(1);
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Records state 0 through Utility.serviceParams, as the stop paths do, before the service
        // goes away.
        Utility.serviceParams(this, 0);
        super.onDestroy();
    }


    void startSync() {
        getSyncCases();
    }

    /**
     * Clears the running flags, logs the stop and records state 0. Only from == 1 on a device
     * below Android O cancels all notifications; from 0 and 2 leave them visible.
     */
    void stopMyService(int from) {
        mRunning = false;
        isServiceRunning = false;
        if (from == 1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancelAll();

        }
        Utility.eventTrack(this, "My Service|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "My Service|Stopped", "");
        Utility.serviceParams(this, 0);
    }

    /**
     * Reloads the case by server id after a submit_1 or submit_2 save and starts its media stage.
     * Direct cases captured with "offline_camera" go to getLinkedImages; other direct cases,
     * Xpress cases and normal cases go to uploadVideosImages with the mode "direct_case", "xpress"
     * or "".
     */
    public void getSubmittedAtScreen(final String case_id, final String fromScreen) {

        // fromAction runs on an io thread (subscribeOn) and the observer on the main thread
        // (observeOn); swapping the two calls in the chain would not change that.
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
                        // With no matching row the chain ends here: nothing is posted and
                        // getSyncCases is not called.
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
                        new StringBuilder().append("Case Data not available").append(e.getMessage());
                    }
                });

    }

    /**
     * Loads the BGV case of the head queue row by its case id and starts its media stage through
     * uploadBGVVideosImages, or drops the queue row when no case matches.
     */
    public void getBGVCaseByRowid(final List<Table_Cases> table_cases) {
        this.table_cases = table_cases;
        // The BGV flow does not set these two fields, so they are cleared here to keep the
        // previous case's values out of this case's requests and notifications.
        foldername = "";
        secondary_case_id = "";
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The lookup uses the head row's case id and the logged-in employee id; only
                // table_cases.get(0) is used in this pass.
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
                            // The upload steps, the notifications and deleteAllImages read these
                            // fields rather than bgvCreateCase, so all of them must be set before
                            // uploadBGVVideosImages runs.
                            redo = bgvCreateCase.getRedo();
                            rowid = bgvCreateCase.getRowid();
                            qc_template_id = bgvCreateCase.getQc_template_id();
                            extra_field_values = bgvCreateCase.getQc_template_values();
                            template_id = bgvCreateCase.getTemplate_id();
                            template_data = bgvCreateCase.getTemplate_data();
                            case_id = bgvCreateCase.getCase_id();
                            field_values = bgvCreateCase.getField_values_new();
                            submit_initiated_at = bgvCreateCase.getSubmit_initiated_at();
                            fieldValuesHashMap.clear();
                            // Gson parses into a raw HashMap, so nested objects come back as maps
                            // and numbers as Double; a null or empty field_values leaves the map
                            // empty after the clear above.
                            if (!Objects.isNull(field_values) && !field_values.equalsIgnoreCase("")) {
                                fieldValuesHashMap.putAll(new Gson().fromJson(field_values, HashMap.class));
                            }
                            uploadBGVVideosImages();

                        } else {
                            // With no matching case, the queue row is deleted so it is not picked
                            // up again. The service stops when that row was the last one queued;
                            // otherwise the next queued case is loaded.
                            Utility.serviceParams(MyService.this, 0);
                            LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteCaseFromCasesTable(table_cases.get(0).getCase_id(), Pref.getIn().getEmp_id());
                            if (table_cases.size() == 1) {
                                stopMyService(1);
                            } else {
                                getSyncCases();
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
     * Loads the normal, Xpress or direct case of the head queue row by its initial row id and
     * dispatches its next pending step. A non-numeric case_initial_rowid makes parseInt throw
     * inside the action, which reaches onError and ends the chain.
     */
    public void getCaseByRowid(final List<Table_Cases> table_cases) {
        secondary_case_id = "";
        this.table_cases = table_cases;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The case row is keyed by the queue row's initial row id and the employee id.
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
                            // If the run was stopped while the row loaded, nothing else happens
                            // for this case.
                            if (mRunning) {
                                retake = createCase.getRetake();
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
                                // Recomputed for every case so the linked-image lookups, the
                                // compression records and the folder updates all use this row's
                                // key.
                                reg_no = "Direct_" + Pref.getIn().getEmp_id() + "_" + createCase.getRowid();
                                if (!Objects.isNull(field_values) && !field_values.equalsIgnoreCase("")) {
                                    fieldValuesHashMap.putAll(new Gson().fromJson(field_values, HashMap.class));
                                }
                                // The forced retake is applied after loading so it overrides the
                                // stored value for every request of this case.
                                if (Pref.getIn().isIsMnova() && Pref.getIn().isMnovaReturnFlow())
                                    retake = "1";

                                // Screen flags mark screens still to send: a create save stores
                                // (false, true, true, true), a screen 2 save (false, false, true,
                                // true) and a media save (false, false, false, true). So a case
                                // without a server id is created first; a direct case captured
                                // with "offline_camera" goes to its linked images; normal cases
                                // send a pending screen 2; a pending screen 3 starts the media
                                // stage; otherwise the final submit goes out.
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
                                                // gallery_flow is "yes" for cam types "gallery" and
                                                // "normal_gallery_flow", normal_gallery_flow only
                                                // for the latter; e.g. "gallery" gives ("yes",
                                                // "no"), "normal_gallery_flow" gives ("yes", "yes")
                                                // and "camera" gives ("no", "no").
                                                directCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(), createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                                            }
                                        }
                                    }

                                } else {
                                    // Xpress cases follow the same order as direct cases but have
                                    // no linked-image path and submit through xpressCaseUpdate.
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
                                        // Normal cases are the only mode with a separate screen 2
                                        // step; after create they go through getSubmittedAt with
                                        // from 2.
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
                            // The queue row has no case behind it, so it is deleted by initial row
                            // id; the run stops if it was the only row, and otherwise the queue is
                            // reloaded and the next head taken.
                            Utility.serviceParams(MyService.this, 0);
                            LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteRowFromCasesTable(table_cases.get(0).getCase_initial_rowid(), Pref.getIn().getEmp_id());
                            if (table_cases.size() == 1) {
                                stopMyService(1);
                            } else {
                                getSyncCases();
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
     * Reloads the case by server id and sends the next screen: from 1 submits the final data
     * through directCaseUpdate, xpressCaseUpdate or sendScreen4Data according to fromScreen, and
     * any other from sends screen 2. The QC values are refreshed from the row first because those
     * senders read the fields, not the row.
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
                            // A run stopped while the row loaded sends nothing more for this case.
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

    /**
     * Saves step, field values, template data and screen flags of a case without waiting for the
     * result. With rowid 0 and a non-empty case id the row is found by case id, otherwise by row
     * id. The upload steps call it to keep progress, so a later run resumes from the saved
     * template.
     */
    public static void updateCaseScreen(final Context context, final String steps, final String field_values,
                                        final String template_data, final String case_id,
                                        final int rowid, final boolean screen1_flag,
                                        final boolean screen2_flag, final boolean screen3_flag,
                                        final boolean screen4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (rowid == 0 && !case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOfflineByCaseId(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id,"n",screen1_flag,screen2_flag,
                            screen3_flag,screen4_flag, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(field_values, template_data,
                            steps, Utility.getCurrentDate(),
                            case_id, rowid,"n",screen1_flag,screen2_flag, screen3_flag,screen4_flag, Pref.getIn().getEmp_id());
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

                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                    }
                });
    }

    /**
     * Performs the same database update as the ten-argument overload.
     */
    public static void updateCaseScreen(final Context context, final String steps, final String field_values,
                                        final String template_data,
                                        final String template_id, final String case_id,
                                        final int rowid, final String from, final boolean screen1_flag,
                                        final boolean screen2_flag, final boolean screen3_flag,
                                        final boolean screen4_flag,final ArrayList<String> uploadedimageData) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (rowid == 0 && !case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOfflineByCaseId(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id,"n",screen1_flag,screen2_flag,
                            screen3_flag,screen4_flag, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(field_values, template_data,
                            steps, Utility.getCurrentDate(),
                            case_id, rowid,"n",screen1_flag,screen2_flag, screen3_flag,screen4_flag, Pref.getIn().getEmp_id());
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

                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                    }
                });
    }


    /**
     * Uploads the head entry of result (the imagesDataList queue) in one multipart request and
     * calls itself for the next entry from the response callback, so files go up one at a time.
     * When the queue is empty the case is saved as submit_3 and the final submit follows. from is
     * the case mode ("direct_case", "xpress" or "") and is passed along unchanged.
     */
    void apiCall(final ArrayList<String> result, final String image_path, final String from, final String cam_type) {
        // Progress example: three queued files show 0/3, 1/3 and 2/3 as each request starts and
        // 3/3 once the last one is accepted, because inc is read before it is incremented.
        if (!showflag) {
            showflag = true;
            max = imagesDataList.size();
        }
        generateNotification(inc, max, 0);
        final HashMap<String, String> map = new HashMap<>();
        // image_path holds the media's fields joined by "@@@"; index 3 is the file path
        final String[] img_data = image_path.split("@@@");
        // For non-camera captures the stored captured-image row for this path can supply a video's
        // size and compress type, overriding entry fields 8 and 9; a stored size of "0" falls back
        // to the current file length.
        CapturedImages capturedImages = null;
        if (!cam_type.equalsIgnoreCase("camera")) {
            capturedImages = LocalDB.getInstance(this).getDb().meltevelDao().getCapturedImagesDataByPath(img_data[3]);
        }
        inc++;
        // Customer logins send customer_req "1" with the creating user id; all other logins send
        // "0" and an empty id.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            map.put("customer_req", "0");
            map.put("created_by_user_id", "");
        }
        // Location, group id, image id and capture time come straight from entry fields 5, 6, 0, 1
        // and 7.
        map.put("latitude", img_data[5]);
        map.put("longitude", img_data[6]);
        map.put("feature_group_id", img_data[0]);
        map.put("image_id", img_data[1]);
        // A hidden-category still image is sent as "secret_selfie"; hidden audio keeps the type
        // "audio".
        if (img_data[4].equalsIgnoreCase("hidden") && img_data[2].equalsIgnoreCase("image")) {
            map.put("image_type", "secret_selfie");
        } else {
            map.put("image_type", img_data[2]);
        }
        map.put("capture_time", img_data[7]);
        if (img_data[2].equalsIgnoreCase("video")) {
            if (capturedImages == null) {
                map.put("original_file_size", img_data[9]);
                map.put("compressType", img_data[8]);
            } else {
                try {
                    map.put("original_file_size", capturedImages.getFile_size().equalsIgnoreCase("0") ? new File(img_data[3]).length() + "" : capturedImages.getFile_size());
                    map.put("compressType", capturedImages.getCompress_type());
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else {
            map.put("original_file_size", img_data[9]);
            map.put("compressType", img_data[8]);
        }
        // Device time, employee and the per-case ids are read from the fields at the moment the
        // request is built, which is why the loaders must set them before the media stage starts.
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("case_id", case_id);
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("case_auto_id", case_auto_id);
        map.put("secondary_case_id", secondary_case_id);
        map.put("foldername", foldername);
        // The forced retake is also written to the field, so the screen 4 submit that follows
        // sends the same value.
        if (Pref.getIn().isIsMnova() && Pref.getIn().isMnovaReturnFlow()) {
            retake = "1";
            map.put("retake", "1");
        } else {
            map.put("retake", retake);
        }
        map.put("action", getResources().getString(R.string.mediaupload));
        map.put("capture_type", cam_type);
        File img_file = new File(img_data[3]);
        // A file that no longer exists is dropped without a request. If it was the last entry, the
        // case is saved as submit_3 and goes on to the final submit with the files that were sent.
        if (!img_file.exists()) {
            result.remove(image_path);
            if (mRunning) {
                if (result.size() > 0) {
                    String[] next_data = result.get(0).split("@@@");
                    apiCall(result, result.get(0), from, cam_type);
                } else {
                    generateNotification(inc, max, 0);
                    showflag = false;
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    updateFromOffline("submit_3",
                            "4", field_values, template_data, rowid, false, false, false, true, from);
                }
            }
        } else {
            try {
                // filesize is the current length of the local file, read just before sending.
                map.put("filesize", img_file.length() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The type is read from the whole entry string: ".mp4" anywhere gives 2 (video/mp4
            // part), ".wav" gives 3 (audio part), anything else 1.
            int img_type_int = 1;
            if (image_path.contains(".mp4")) {
                img_type_int = 2;
            } else if (image_path.contains(".wav")) {
                img_type_int = 3;
            }
            // One request carries the fields and the file part; its callback either continues with
            // the next entry or saves progress and posts a failure.
            RetrofitClient.getInstance().getNoCryptResImages(this, map,
                    getMultiPart(img_data[3], img_type_int), new APIResponse() {
                        @Override
                        public void onSuccess(String response) {
                            try {

                                new StringBuilder().append("response:").append(response);
                                JSONObject object = new JSONObject(response);
                                int status = object.getInt("status");
                                // On status 1 the response gives the stored URL and the server
                                // field name. The matching item in the list for the entry's
                                // category takes the URL as its value, so the saved template shows
                                // it as uploaded, while fieldValuesHashMap gets the field name
                                // with the item's location and capture time.
                                if (status == 1) {

                                    String url = object.getString("url");
                                    String fieldname = object.getString("fieldname");
                                    if (img_data[4].equalsIgnoreCase("hidden")) {
                                        Images images;
                                        for (int i = 0; i < hiddenImages.size(); i++) {
                                            if (hiddenImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                                images = new Images();
                                                images = hiddenImages.get(i);
                                                images.setValue(url);
                                                images.setFieldname(fieldname);
                                                hiddenImages.set(i, images);
                                                FieldValuesAuto auto = new FieldValuesAuto();
                                                auto.setValue(fieldname);
                                                auto.setLongitude(images.getLongitude());
                                                auto.setLatitude(images.getLatitude());
                                                auto.setCapture_time(images.getCapture_time());

                                                fieldValuesHashMap.remove(hiddenImages.get(i).getId() + "");
                                                fieldValuesHashMap.put(hiddenImages.get(i).getId() + "", auto);
                                            }
                                        }
                                    } else if (img_data[4].equalsIgnoreCase("signature")) {
                                        Images images;
                                        for (int i = 0; i < signatureImages.size(); i++) {
                                            if (signatureImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                                images = new Images();
                                                images = signatureImages.get(i);
                                                images.setValue(url);
                                                images.setFieldname(fieldname);
                                                signatureImages.set(i, images);
                                                FieldValuesAuto auto = new FieldValuesAuto();
                                                auto.setValue(fieldname);
                                                auto.setLongitude(images.getLongitude());
                                                auto.setLatitude(images.getLatitude());
                                                auto.setCapture_time(images.getCapture_time());
                                                fieldValuesHashMap.remove(signatureImages.get(i).getId() + "");
                                                fieldValuesHashMap.put(signatureImages.get(i).getId() + "", auto);
                                            }
                                        }
                                    } else if (img_data[4].equalsIgnoreCase("video")) {
                                        Images images;
                                        for (int i = 0; i < videoImages.size(); i++) {
                                            if (videoImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                                images = new Images();
                                                images = videoImages.get(i);
                                                images.setValue(url);
                                                images.setFieldname(fieldname);
                                                videoImages.set(i, images);
                                                FieldValuesAuto auto = new FieldValuesAuto();
                                                auto.setValue(fieldname);
                                                auto.setLongitude(images.getLongitude());
                                                auto.setLatitude(images.getLatitude());
                                                auto.setCapture_time(images.getCapture_time());
                                                fieldValuesHashMap.remove(videoImages.get(i).getId() + "");
                                                fieldValuesHashMap.put(videoImages.get(i).getId() + "", auto);
                                            }
                                        }
                                    } else if (img_data[4].equalsIgnoreCase("vehicle")) {
                                        // Vehicle images sit inside groups, so every group is
                                        // searched and written back even when it holds no matching
                                        // item.
                                        Groups groups;
                                        for (int i = 0; i < specialImagesArray.size(); i++) {
                                            groups = specialImagesArray.get(i);
                                            ArrayList<Images> imagesArray = groups.getImages();
                                            Images images;
                                            for (int j = 0; j < imagesArray.size(); j++) {
                                                if (imagesArray.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                                    images = new Images();
                                                    images = imagesArray.get(j);
                                                    images.setValue(url);
                                                    images.setFieldname(fieldname);
                                                    imagesArray.set(j, images);
                                                    FieldValuesAuto auto = new FieldValuesAuto();
                                                    auto.setValue(fieldname);
                                                    auto.setLongitude(images.getLongitude());
                                                    auto.setLatitude(images.getLatitude());
                                                    auto.setCapture_time(images.getCapture_time());
                                                    fieldValuesHashMap.remove(imagesArray.get(j).getId() + "");
                                                    fieldValuesHashMap.put(imagesArray.get(j).getId() + "", auto);
                                                }
                                            }
                                            groups.setImages(imagesArray);
                                            specialImagesArray.set(i, groups);
                                        }
                                    }

                                    // Progress is saved before each next upload with screens 3 and
                                    // 4 still pending. Values that now hold an "http" URL are
                                    // skipped by UploadImageTask, so a later run resends only the
                                    // rest.
                                    result.remove(image_path);
                                    if (mRunning) {
                                        if (result.size() > 0) {
                                            String[] next_data = result.get(0).split("@@@");
                                            File nextImage = new File(next_data[3]);
                                            if (nextImage.exists()) {
                                                field_values = new Gson().toJson(fieldValuesHashMap);
                                                template_data = finalTemplateCreation();
                                                updateCaseScreen(MyService.this, "4", field_values,
                                                        template_data, case_id, rowid, false, false, true, true);
                                                apiCall(result, result.get(0), from, cam_type);
                                            } else {
                                                template_data = finalTemplateCreation();
                                                field_values = new Gson().toJson(fieldValuesHashMap);
                                                updateCaseScreen(MyService.this, "4", field_values,
                                                        template_data, case_id, rowid, false, false, true, true);
                                                // When the next file is gone, progress is saved and
                                                // the failure is posted with status 1, which drops
                                                // the queue row, so this case is not retried on its
                                                // own.
                                                casefailedNotification(1, getString(R.string.myservice_some_img_lost_try_from_normal));
                                            }
                                        } else {
                                            // Last file accepted: the bar is filled, the batch
                                            // flag cleared and the case saved as submit_3, whose
                                            // completion starts the final submit while the run is
                                            // active.
                                            generateNotification(inc, max, 0);
                                            showflag = false;
                                            field_values = new Gson().toJson(fieldValuesHashMap);
                                            template_data = finalTemplateCreation();
                                            updateFromOffline("submit_3",
                                                    "4", field_values, template_data, rowid, false, false, false, true, from);
                                        }
                                    }
                                } else if (status == 90) {
                                    field_values = new Gson().toJson(fieldValuesHashMap);
                                    template_data = finalTemplateCreation();
                                    updateCaseScreen(MyService.this, "4", field_values,
                                            template_data, case_id, rowid, false, false, true, true);
                                    forceLogoutNotification(0, object.getString("popup_header"),
                                            object.getString("popup_description"));
                                } else if (object.has("delete_case")) {
                                    try {
                                        if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                            caseServedNotification(object.getString("title"), object.getString("msg"));
                                            deleteOfflineCase(case_id, false);
                                        } else {
                                            apiErrorStatusRes(status, object);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Any other status saves progress first, so the items already
                                    // accepted are not sent again, and then reports the server's
                                    // details.
                                    field_values = new Gson().toJson(fieldValuesHashMap);
                                    template_data = finalTemplateCreation();
                                    updateCaseScreen(MyService.this, "4", field_values,
                                            template_data, case_id, rowid, false, false, true, true);
                                    apiErrorStatusRes(status, object);
                                }
                            } catch (Exception e) {
                                field_values = new Gson().toJson(fieldValuesHashMap);
                                template_data = finalTemplateCreation();
                                updateCaseScreen(MyService.this, "4", field_values,
                                        template_data, case_id, rowid, false, false, true, true);
                                casefailedNotification(0, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateCaseScreen(MyService.this, "4", field_values,
                                    template_data, case_id, rowid, false, false, true, true);
                            // A message containing ".php" is posted with status 1, which drops the
                            // queue row and lets the run go on with the next case when online; any
                            // other message keeps the row.
                            casefailedNotification(message.contains(".php") ? 1 : 0, message);
                        }
                    });
        }
    }


    /**
     * Builds the "gallery_files" part used by the linked-image upload: type 1 is sent as
     * multipart/form-data and any other type, audio included, as video/mp4.
     */
    private MultipartBody.Part getMultiPartDirect(String image_path, int img_type_int) {
        MultipartBody.Part fileToUpload = null;
        File file = new File(image_path);
        new StringBuilder().append("file exist::").append(file.exists());
        if (img_type_int == 1) {
            RequestBody mFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            fileToUpload = MultipartBody.Part.createFormData("gallery_files", file.getName(), mFile);
        } else {
            RequestBody mFile = RequestBody.create(MediaType.parse("video/mp4"), file);
            fileToUpload = MultipartBody.Part.createFormData("gallery_files", file.getName(), mFile);
        }
        return fileToUpload;
    }

    private MultipartBody.Part getMultiPart(String path, int img_type_int) {
        final MultipartBody.Part fileToUpload;
        new StringBuilder().append("imagepath::").append(path);
        File file = new File(path);
        new StringBuilder().append("file exist::").append(file.exists());
        if (img_type_int == 1) {
            RequestBody mFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            if (Pref.getIn().isBGVVuser()) {
                fileToUpload = MultipartBody.Part.createFormData(getResources().getString(R.string.bgv_media_upload), file.getName(), mFile);
            } else {
                fileToUpload = MultipartBody.Part.createFormData("mediaupload", file.getName(), mFile);
            }
        } else if (img_type_int == 2) {
            RequestBody mFile = RequestBody.create(MediaType.parse("video/mp4"), file);
            if (Pref.getIn().isBGVVuser()) {
                fileToUpload = MultipartBody.Part.createFormData(getResources().getString(R.string.bgv_media_upload), file.getName(), mFile);
            } else {
                fileToUpload = MultipartBody.Part.createFormData("mediaupload", file.getName(), mFile);
            }
        } else {
            RequestBody mFile = RequestBody.create(MediaType.parse("audio/*"), file);
            if (Pref.getIn().isBGVVuser()) {
                fileToUpload = MultipartBody.Part.createFormData(getResources().getString(R.string.bgv_media_upload), file.getName(), mFile);
            } else {
                fileToUpload = MultipartBody.Part.createFormData("mediaupload", file.getName(), mFile);
            }
        }
        return fileToUpload;
    }

    /**
     * Starts the media stage of a normal, Xpress or direct case. When template_data has a screen_3
     * object, the static media lists are refreshed from it and UploadImageTask builds the queue;
     * without screen_3 there is nothing to upload and the final submit for the mode runs at once.
     * Nothing runs when template_data is null or the run was stopped; a parse error is printed and
     * ends the chain.
     */
    public void uploadVideosImages(CreateCase createCase, String from, String cam_type) {
        Utility.eventTrack(this, "My Service|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "My Service|Started|Automobile " + (!Pref.getIn().isBGVVuser() ? "Automobile" : "BGV") + " Case Started|Video && Images Uploading", case_id);
        try {
            if (template_data != null && mRunning) {
                jsonObject = new JSONObject(template_data);
                if (jsonObject.has("screen_3")) {
                    screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);
                    if (screen_3 != null) {
                        for (int i = 0; i < screen_3.getValues().size(); i++) {
                            Values values = screen_3.getValues().get(i);
                            // Only block types present in this template replace their static list;
                            // the others keep what was last stored in them.
                            if (values.getBlock_type().equalsIgnoreCase("video_group")) {
                                videoImages = values.getImages();
                            } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                                signatureImages = values.getImages();
                            } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {
                                specialImagesArray = values.getGroups();
                            } else if (values.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                                hiddenImages = values.getImages();
                            }
                        }
                        new UploadImageTask(from, cam_type).execute(screen_3);
                    } else {
                        if (from.equalsIgnoreCase("direct_case")) {

                            directCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                    createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                    createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                        } else if (from.equalsIgnoreCase("xpress")) {
                            xpressCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                    createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                    createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                        } else {
                            sendScreen4Data(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                    createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                    createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase.getScreen_4_data(), createCase.getScreen_2_data());

                        }
                    }
                } else {
                    if (from.equalsIgnoreCase("direct_case")) {
                        directCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                    } else if (from.equalsIgnoreCase("xpress")) {
                        xpressCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                    } else {
                        sendScreen4Data(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase.getScreen_4_data(), createCase.getScreen_2_data());

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the static media lists, which hold the uploaded URLs, back into the screen_3 of
     * template_data by block type and returns the result. It both sets template_data and returns
     * it, so callers can assign the result. Any parse error, such as a template without screen_3,
     * leaves template_data as it was and returns it.
     */
    String finalTemplateCreation() {
        try {

            JSONObject requestObject = new JSONObject(template_data);

            // screen_3 is re-read from the current template_data each time, so earlier write-backs
            // are kept and only the four block types are replaced.
            screen_3 = new Gson().fromJson(requestObject.getJSONObject("screen_3").toString(), Screen_3.class);
            for (int i = 0; i < screen_3.getValues().size(); i++) {
                Values values = screen_3.getValues().get(i);
                if (values.getBlock_type().equalsIgnoreCase("video_group")) {
                    values.setImages(videoImages);
                } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                    values.setImages(signatureImages);
                } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {
                    values.setGroups(specialImagesArray);
                } else if (values.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                    values.setImages(hiddenImages);
                }
            }
            requestObject.put("screen_3", new JSONObject(new Gson().toJson(screen_3, Screen_3.class)));
            template_data = requestObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return template_data;
    }

    /**
     * Sends the final screen 4 submit of a normal case with every per-case field. On status 1, a
     * customer whose case fee status is "y" (with isIsMnova unset), or any non-customer, gets the
     * success notice and a full local delete; other customers keep the case at step "18" with a
     * payment-pending notice while the run moves on.
     */
    public void sendScreen4Data(String submit_initiated_at, String bypass_screen2, String gallery_flow, String normal_gallery_flow, String screen_4_data, String screen_2_data) {
        Utility.eventTrack(this, "My Service|Automobile", "My Service|Started|Automobile Normal Case Started|Submitting Final Data", case_id);
        generateNotification(4);
        HashMap<String, String> params = new HashMap<>();
        params.put("qc_template_values", extra_field_values);
        params.put("template_id", template_id);
        params.put("field_values", field_values);
        params.put("screen", "screen_4");
        params.put("screen_4_data", screen_4_data);
        params.put("screen_2_data", screen_2_data);
        params.put("gallery_flow", gallery_flow);
        params.put("normal_gallery_flow", normal_gallery_flow);
        params.put("case_id", case_id);
        params.put("submit_initiated_at", submit_initiated_at);
        params.put("qc_template_id", qc_template_id);
        params.put("bypass_screen2", bypass_screen2);
        params.put("case_auto_id", case_auto_id);
        params.put("secondary_case_id", secondary_case_id);
        params.put("foldername", foldername);
        params.put("retake", retake);
        params.put("device_current_time", Utility.getCurrentDate());
        // Only customer logins add bypass_screen4, taken from the stored preference.
        if (Pref.getIn().isCustomer())
            params.put("bypass_screen4", Pref.getIn().getBypass_screen4());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            params.put("customer_req", "0");
        }
        // The location is the one LocationUpdates holds when the request is built, not the capture
        // location.
        params.put("lat", LocationUpdates.lat + "");
        params.put("lng", LocationUpdates.lng + "");
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.editcasedetails));
        params.put("capture_type", cam_type);
        // tracking_details carries the stored case locations as JSON, or "" when they cannot be
        // read.
        params.put("tracking_details", getCaseLocations(case_id));
        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object;
                    int status;
                    // A response that is not JSON or has no status returns here; no notification
                    // is posted and the chain ends.
                    try {
                        object = new JSONObject(response);
                        status = object.getInt("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (status == 1) {
                        /*
                         * Success
                         * */
                        try {
                            if (Pref.getIn().isCustomer()) {
                                if (LocalDB.getInstance(MyService.this).getDb().meltevelDao().getCaseFeeStatus(case_id).equalsIgnoreCase("y") && !Pref.getIn().isIsMnova()) {
                                    deleteOfflineCase(case_id, true);
                                    updateNotification(1);
                                } else {
                                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteCaseFromCasesTable(case_id, Pref.getIn().getEmp_id());
                                    // The case row stays on the device at step "18" with its queue
                                    // row removed; getSyncCases then moves on to the next queued
                                    // case.
                                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateStep("18", rowid, Pref.getIn().getEmp_id());
                                    updateNotification(2);
                                    /*
                                     * for updating list
                                     * */

                                    UpdateDataCall updateDataCall = ExpressFragment.context;
                                    // Each open list screen keeps itself in a static field; those
                                    // that are open reload their data.
                                    if (updateDataCall != null) {
                                        updateDataCall.updateData();
                                    }
                                    if (OfflineFragment.context != null) {
                                        OfflineFragment.context.updateData();
                                    }
                                    if (InternalCaseActivity.internalCaseActivity != null)
                                        InternalCaseActivity.internalCaseActivity.updateData(case_id);
                                    if (CaseImageOnlineFragment.caseImageFragment != null) {
                                        CaseImageOnlineFragment.caseImageFragment.updateData();
                                    }
                                    if (AssignedCasesFragment.context != null) {
                                        AssignedCasesFragment.context.updateData();
                                    }
                                    if (DirectCaseFragment.context != null) {
                                        DirectCaseFragment.context.updateData();
                                    }
                                    getSyncCases();
                                }

                            } else {
                                // Non-customers: success notice, then the delete chain, which
                                // reloads the queue for the next case.
                                updateNotification(1);
                                deleteOfflineCase(case_id, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        try {
                            forceLogoutNotification(0, object.getString("popup_header"), object.getString("popup_description"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // delete_case "y" drops the case locally without its files; any other
                        // error status is reported through apiErrorStatusRes.
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(object.getString("title"), object.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                } else {
                                    apiErrorStatusRes(status, object);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, object);
                        }

                    }
                } catch (Throwable throwable) {
                    throw throwable;
                }
            }

            @Override
            public void onFailure(String response) {
                // Transport failure: ".php" in the text gives status 1, which drops the queue row;
                // other texts keep it.
                casefailedNotification(response.contains(".php") ? 1 : 0, response);
            }
        });

    }

    /**
     * Any exception returns "", so the final submit still goes out without locations.
     */
    private String getCaseLocations(String case_id) {
        try {
            String s = new Gson().toJson(LocalDB.getInstance(this).getDb().meltevelDao().getCaseLocations(case_id));
            return s;
        } catch (Exception e) {
            return "";
        }

    }


    /**
     * Final submit of an Xpress case as screen_3 with express_flow "1". On status 1 it posts the
     * success notice and deletes the case with its files; unlike sendScreen4Data there is no fee
     * check.
     */
    public void xpressCaseUpdate(String submit_initiated_at, String bypass_screen2, String gallery_flow, String normal_gallery_flow) {
        Utility.eventTrack(this, "My Service|Automobile", "My Service|Started|Automobile Xpress Case Started|Submitting Final Data", case_id);
        generateNotification(4);
        HashMap<String, String> params = new HashMap<>();
        params.put("qc_template_values", extra_field_values);
        params.put("template_id", template_id);
        params.put("field_values", field_values);
        params.put("screen", "screen_3");
        params.put("case_id", case_id);
        params.put("express_flow", "1");
        params.put("submit_initiated_at", submit_initiated_at);
        params.put("bypass_screen2", bypass_screen2);
        params.put("gallery_flow", gallery_flow);
        params.put("qc_template_id", qc_template_id);
        params.put("normal_gallery_flow", normal_gallery_flow);
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("case_auto_id", case_auto_id);
        params.put("secondary_case_id", secondary_case_id);
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            params.put("customer_req", "0");
        }
        params.put("lat", LocationUpdates.lat + "");
        params.put("lng", LocationUpdates.lng + "");
        params.put("foldername", foldername);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.editcasedetails));
        params.put("capture_type", cam_type);
        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object;
                    int status;
                    try {
                        object = new JSONObject(response);
                        status = object.getInt("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (status == 1) {
                        try {
                            /*
                             * Success
                             * */
                            updateNotification(1);
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        try {
                            forceLogoutNotification(0, object.getString("popup_header"), object.getString("popup_description"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(object.getString("title"), object.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                } else {
                                    apiErrorStatusRes(status, object);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, object);
                        }

                    }
                } catch (Throwable throwable) {
                    throw throwable;
                }
            }

            @Override
            public void onFailure(String response) {
                casefailedNotification(response.contains(".php") ? 1 : 0, response);
            }
        });

    }

    /**
     * Final submit of a direct case as screen_3 with direct_flow "1" and the
     * editcasedetails_direct action; the response is handled as in xpressCaseUpdate.
     */
    public void directCaseUpdate(String submit_initiated_at, String bypass_screen2, String gallery_flow, String normal_gallery_flow) {
        Utility.eventTrack(this, "My Service|Automobile", "My Service|Started|Automobile Xpress Case Started|Submitting Final Data", case_id);
        generateNotification(4);
        HashMap<String, String> params = new HashMap<>();
        params.put("qc_template_values", extra_field_values);
        params.put("template_id", template_id);
        params.put("field_values", field_values);
        params.put("screen", "screen_3");
        params.put("case_id", case_id);
        params.put("direct_flow", "1");
        params.put("submit_initiated_at", submit_initiated_at);
        params.put("bypass_screen2", bypass_screen2);
        params.put("gallery_flow", gallery_flow);
        params.put("qc_template_id", qc_template_id);
        params.put("normal_gallery_flow", normal_gallery_flow);
        params.put("device_current_time", Utility.getCurrentDate());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            params.put("customer_req", "0");
        }
        params.put("foldername", foldername);
        params.put("case_auto_id", case_auto_id);
        params.put("secondary_case_id", secondary_case_id);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("lat", LocationUpdates.lat + "");
        params.put("lng", LocationUpdates.lng + "");
        params.put("action", getResources().getString(R.string.editcasedetails_direct));
        params.put("capture_type", cam_type);
        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object;
                    int status;
                    try {
                        object = new JSONObject(response);
                        status = object.getInt("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (status == 1) {
                        try {
                            /*
                             * Success
                             * */
                            updateNotification(1);
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        try {
                            forceLogoutNotification(0, object.getString("popup_header"), object.getString("popup_description"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(object.getString("title"), object.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                } else {
                                    apiErrorStatusRes(status, object);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, object);
                        }

                    }
                } catch (Throwable throwable) {
                    throw throwable;
                }
            }

            @Override
            public void onFailure(String response) {
                casefailedNotification(response.contains(".php") ? 1 : 0, response);
            }
        });
    }

    /**
     * Shows a failure notification for an error status returned by the server.
     *
     * @param status status code from the response
     * @param object response
     */

    public void apiErrorStatusRes(int status, JSONObject object) {
        new Validation();
        // Status 3 reports the first validation error with status 1, which drops the queue row;
        // e.g.
        // {"status":3,"details":"x","validationErrors":{"validationerror":[{"description":"Bad
        // reg"}]}} posts "Bad reg". An empty error array gives "", which casefailedNotification
        // shows as the no-internet text with status 0.
        if(status==3) {
            try {
                // fails when "details" is missing, so no notification is shown then
                object.getString("details");
                JSONObject validationErrors = object.getJSONObject("validationErrors");
                JSONArray validationerror = validationErrors.getJSONArray("validationerror");
                String erroDetail = "";
                if (validationerror.length() > 0) {
                    erroDetail = validationerror.getJSONObject(0).getString("description");
                }
                casefailedNotification(1,erroDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                // Status 13 posts details with status 1 and drops the queue row; every other
                // status posts details with status 0 and keeps it. A missing details key only
                // prints the exception.
                if(status==13) {
                    String errorDetails = object.getString("details");
                    casefailedNotification( 1,errorDetails);
                }
                else {
                    String errorDetails = object.getString("details");
                    casefailedNotification(0,errorDetails);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Deletes a finished or refused case: the case row (BGV or normal table), its queue row,
     * offline image rows and stored locations are removed on an io thread, then deleteCaseImages
     * and deleteAllImages clear its files and getSyncCases takes the next case. from true also
     * deletes the media files; false keeps them.
     */
    public void deleteOfflineCase(final String case_id, final boolean from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // BGV users keep cases in their own table, so the user type picks which delete
                // runs.
                if (Pref.getIn().isBGVVuser())
                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteBGVCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                else
                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteCaseFromCasesTable(case_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteCaseImagesOfflineByCaseId("" + case_id);
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteCaseLocations(case_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // The next step only starts after the rows are gone, so a refreshed list no longer
                // shows the case.
                deleteCaseImages(case_id, from);
            }

            // An error in this step or the next two stops the chain, since getSyncCases is only
            // called from deleteAllImages's onComplete.
            @Override
            public void onError(Throwable e) {
            }
        });

    }

    /**
     * Reads the case's image rows so deleteAllImages can delete their files; the list is handed
     * over through caseImagesArrayList.
     */
    public void deleteCaseImages(final String case_id, final boolean from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                caseImagesArrayList = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getCaseImages(case_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                deleteAllImages(caseImagesArrayList, from);

            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * With from true it deletes the listed image files, the onlineflow/folder_<rowid> folder, the
     * temporary and compressed videos named after the row (BGV_<rowid> or Automobile_<rowid>) or
     * after the folder name, and the image rows. Either way it then checks whether the case's
     * folder still needs a folder sync, refreshes open screens and reloads the queue. rowid and
     * foldername are read when the action runs, so they must still belong to this case.
     */
    void deleteAllImages(final List<CaseImages> caseImagesArrayList, final boolean from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                if (from) {
                    if (caseImagesArrayList != null) {
                        for (int i = 0; i < caseImagesArrayList.size(); i++) {
                            File file = new File(caseImagesArrayList.get(i).getImage_path());
                            if (file.exists())
                                file.delete();
                        }
                        // Example for BGV row 42: BGV/onlineflow/folder_42 under the app's files
                        // directory. File.delete only removes an empty folder, so its files are
                        // deleted first.
                        File folder_online = new File(getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow" + "/" + ("folder_" + rowid));
                        if (folder_online.exists()) {
                            File[] listoffiles = new File(getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow" + "/" + ("folder_" + rowid)).listFiles();
                            if (listoffiles.length > 0) {
                                for (int i = 0; i < listoffiles.length; i++) {
                                    if (listoffiles[i].exists())
                                        listoffiles[i].delete();
                                }
                            }
                            folder_online.delete();
                        }
                    }
                    // The compressor writes its working copy under VideoCompressor/Temp and the
                    // result as Compressed_<name>.mp4 in the files directory; both are removed by
                    // name.
                    if (Pref.getIn().isBGVVuser()) {
                        File video = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "BGV_" + rowid + ".mp4");
                        if (video.exists())
                            video.delete();

                        File compressed_video = new File(getFilesDir().getAbsolutePath(), "Compressed_" + "BGV_" + rowid + ".mp4");
                        if (compressed_video.exists())
                            compressed_video.delete();
                    } else {
                        File video = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "Automobile" + "_" + rowid + ".mp4");
                        if (video.exists())
                            video.delete();

                        File compressed_video = new File(getFilesDir().getAbsolutePath(), "Compressed_" + "Automobile" + "_" + rowid + ".mp4");
                        if (compressed_video.exists())
                            compressed_video.delete();
                        // Direct cases with a folder name also have videos named after that
                        // folder, removed here as well.
                        if (foldername != null && !foldername.equalsIgnoreCase("")) {
                            File folder_video = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", foldername + ".mp4");
                            if (folder_video.exists())
                                folder_video.delete();
                            File compressed_folder_video = new File(getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                            if (compressed_folder_video.exists())
                                compressed_folder_video.delete();
                        }
                    }

                    // This second attempt covers a null image list; it only succeeds when the
                    // folder is already empty.
                    File folder_online = new File(getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow" + "/" + ("folder_" + rowid));
                    if (folder_online.exists())
                        folder_online.delete();

                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteAllCaseImages(case_id);
                }
                // A folder sync is still pending when is_sync is "1" and sync_completed is "n";
                // only then is the folder recounted.
                if (foldername != null && !foldername.equalsIgnoreCase("")) {
                    Folder folder = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getFolder(foldername);
                    if (folder != null && folder.getIs_sync().equalsIgnoreCase("1") && folder.getSync_completed().equalsIgnoreCase("n"))
                        folderSync(folder.getFolderpath());
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Screens are refreshed by user type before the queue is reloaded, so a deleted
                // case disappears from them.
                if (Pref.getIn().isBGVVuser()) {
                    if (com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context != null)
                        com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context.updateData();
                    if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null) {
                        BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateData(case_id);
                    }
                } else {
                    if (ExpressFragment.context != null)
                        ExpressFragment.context.updateData();
                    if (OfflineFragment.context != null)
                        OfflineFragment.context.updateData();
                    if (InternalCaseActivity.internalCaseActivity != null) {
                        InternalCaseActivity.internalCaseActivity.updateData(case_id);
                    }
                    if (CaseImageOnlineFragment.caseImageFragment != null) {
                        CaseImageOnlineFragment.caseImageFragment.updateData();
                    }
                    if (AssignedCasesFragment.context != null)
                        AssignedCasesFragment.context.updateData();
                    if (DirectCaseFragment.context != null)
                        DirectCaseFragment.context.updateData();
                }
                getSyncCases();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    // Updates the folder once it holds a signature, an accepted video and more than 11 files.
    public void folderSync(String path) {
        // Example: 10 photos, one file whose path contains "signature" and one readable .mp4 give
        // 12 counted files, so the folder is updated; with 9 photos the count is 11 and nothing
        // happens. Paths containing ".zip" are not counted.
        boolean isImagesMatching = false;
        boolean isVideoMatching = false;
        File picturePath = new File(path);
        ArrayList<pictureFacer> pictures = new ArrayList<>();
        // A path that is not a directory counts nothing, so the folder is not updated.
        if (picturePath.isDirectory()) {
            File[] listsubfiles = picturePath.listFiles();
            if (listsubfiles.length > 0) {

                for (File file : listsubfiles) {
                    if (!file.getAbsolutePath().contains(".zip")) {
                        pictureFacer subFolder = new pictureFacer();
                        subFolder.setPicturName(file.getName());
                        subFolder.setPicturePath(file.getAbsolutePath());
                        // An .mp4 counts, and sets the video flag, only when videoFileIsReadable
                        // returns true. Otherwise it is left out of the count entirely.
                        if (file.getAbsolutePath().contains(".mp4")) {
                            if (Utility.videoFileIsReadable(MyService.this, file.getAbsolutePath())) {
                                pictures.add(subFolder);
                                isVideoMatching = true;
                            }
                        } else if (file.getAbsolutePath().contains("signature")) {
                            pictures.add(subFolder);
                            isImagesMatching = true;
                        } else {
                            pictures.add(subFolder);
                        }
                    }
                }

            }
        }
        // Both flags are required; a folder of many photos without a readable video or a signature
        // is left as it is.
        if (isImagesMatching && isVideoMatching) {
            if (pictures.size() > 11) {
                SaveOffline.updateFolder(MyService.this, foldername, Utility.getCurrentDate());
            }
        }
    }

    /**
     * Creates an Xpress case on the server from the stored case data. On status 1 the returned
     * case_id, case_auto_id and optional secondary_case_id go into the fields and into caseData,
     * and the case is saved as submit_1 in "xpress" mode, which moves its local rows to the new id
     * and starts the media stage.
     */
    public void addXpressCaseApi(final CreateCase caseData) {
        Utility.eventTrack(MyService.this, "My Service|Automobile", "My Service|Started|Automobile Xpress Case Started|Submitting Screen1", caseData.getCase_id());
        HashMap<String, String> map = new HashMap<String, String>();
        Utility.generateID();
        map.put("product_category_id", caseData.getCat_id());
        map.put("case_offline_id", caseData.getCase_offline_id());
        map.put("cho_id", caseData.getClient_id());
        map.put("cro_id", caseData.getRo_id());
        map.put("cbo_id", caseData.getBo_id());
        map.put("business_type_id", caseData.getBusiness_id());
        map.put("service_type_id", caseData.getService_id());
        map.put("cp_lat", LocationUpdates.lat + "");
        map.put("cp_lon", LocationUpdates.lng + "");
        // Strips the "Other|" marker, e.g. "Other|North gate" is sent as "North gate".
        map.put("vehicle_location", caseData.getVehicle_location().replace("Other|", ""));
        map.put("reg_no", caseData.getReg_num());
        map.put("foldername", foldername);
        map.put("product_type_id", caseData.getProduct_id());
        map.put("product_sub_type_id", caseData.getProduct_sub_type_id());
        map.put("template_id", caseData.getTemplate_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        // The create request carries the stored creation date as submit_initiated_at.
        map.put("submit_initiated_at", caseData.getC_date());
        map.put("chk_version", "y");
        map.put("fee_payment_mode", caseData.getFee_payment_mode());
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("actual_client_id", caseData.getActual_client_id());
        map.put("actual_client_name", caseData.getActual_client_name());
        map.put("cp_name", caseData.getCp_name());
        map.put("cp_mobile", caseData.getCp_mobile());
        map.put("cp_email", caseData.getEmail());
        map.put("cp_address", caseData.getAddress());
        map.put("cp_state", caseData.getState());
        map.put("cp_city", caseData.getCity());
        map.put("vehicle_state", caseData.getVehicle_state());
        map.put("vehicle_city", caseData.getVehicle_city());
        map.put("client_ofe_user_id", caseData.getClient_ofe_user_id());
        map.put("client_ofe_mobile", caseData.getClient_ofe_mobile());
        map.put("search_mobile", caseData.getSearch_mobile());
        map.put("proposer_name", caseData.getProposer_name());
        map.put("c_lan_no", caseData.getAdd_ref_number());
        map.put("action", getResources().getString(R.string.add_express_case));
        map.put("capture_type", cam_type);
        generateNotification(1);
        RetrofitClient.getInstance().apiCall(MyService.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                // If the body is not JSON or has no status, apiErrorStatusRes gets status 0 with
                // whatever object was parsed.
                int status = 0;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jsonObject);
                    return;
                }
                try {
                    status = jsonObject.getInt("status");
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jsonObject);
                    return;
                }
                if (status == 1) {
                    try {
                        JSONObject json_data = jsonObject.getJSONObject("data");
                        case_id = json_data.getString("case_id");
                        case_auto_id = json_data.getInt("case_auto_id") + "";
                        if (json_data.has("secondary_case_id")) {
                            caseData.setSecondary_case_id(json_data.getString("secondary_case_id"));
                            secondary_case_id = json_data.getString("secondary_case_id");
                        }
                        caseData.setCase_id(case_id);
                        caseData.setOffline_id(case_auto_id);
                        caseData.setScreen_1_flag(false);
                        // Flags (false, true, true, true): screen 1 is done and screens 2 to 4
                        // remain.
                        updateFromOffline("submit_1", "4", field_values, template_data, template_id, rowid, MyService.this, false, true, true, true, "xpress");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (status == 90) {
                    try {
                        forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        apiErrorStatusRes(status, jsonObject);
                    }
                } else {
                    apiErrorStatusRes(status, jsonObject);
                }
            }

            @Override
            public void onFailure(String res) {
                // Transport failures follow the same ".php" rule as the other requests: status 1
                // drops the queue row.
                int status = 0;
                if (res.contains(".php"))
                    status = 1;
                casefailedNotification(status, res);
            }
        });
    }

    /**
     * Creates a direct case on the server; it matches addXpressCaseApi but also sends format_no,
     * and after success passes reg_no and the new case_id to the two linked-image DAO updates
     * before saving submit_1 in "direct_case" mode.
     */
    public void addDirectCaseApi(final CreateCase caseData) {
        Utility.eventTrack(MyService.this, "My Service|Automobile", "My Service|Started|Automobile Xpress Case Started|Submitting Screen1", caseData.getCase_id());
        HashMap<String, String> map = new HashMap<String, String>();
        Utility.generateID();
        map.put("product_category_id", caseData.getCat_id());
        map.put("case_offline_id", caseData.getCase_offline_id());
        map.put("cho_id", caseData.getClient_id());
        map.put("cro_id", caseData.getRo_id());
        map.put("cbo_id", caseData.getBo_id());
        map.put("business_type_id", caseData.getBusiness_id());
        map.put("service_type_id", caseData.getService_id());
        map.put("cp_lat", LocationUpdates.lat + "");
        map.put("cp_lon", LocationUpdates.lng + "");
        map.put("vehicle_location", caseData.getVehicle_location().replace("Other|", ""));
        map.put("reg_no", caseData.getReg_num());
        map.put("foldername", foldername);
        map.put("product_type_id", caseData.getProduct_id());
        map.put("product_sub_type_id", caseData.getProduct_sub_type_id());
        map.put("template_id", caseData.getTemplate_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("submit_initiated_at", caseData.getC_date());
        map.put("chk_version", "y");
        map.put("fee_payment_mode", caseData.getFee_payment_mode());
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("actual_client_id", caseData.getActual_client_id());
        map.put("actual_client_name", caseData.getActual_client_name());
        map.put("cp_name", caseData.getCp_name());
        map.put("cp_mobile", caseData.getCp_mobile());
        map.put("cp_email", caseData.getEmail());
        map.put("cp_address", caseData.getAddress());
        map.put("cp_state", caseData.getState());
        map.put("cp_city", caseData.getCity());
        map.put("capture_type", cam_type);
        map.put("vehicle_state", caseData.getVehicle_state());
        map.put("vehicle_city", caseData.getVehicle_city());
        map.put("client_ofe_user_id", caseData.getClient_ofe_user_id());
        map.put("client_ofe_mobile", caseData.getClient_ofe_mobile());
        map.put("search_mobile", caseData.getSearch_mobile());
        map.put("proposer_name", caseData.getProposer_name());
        map.put("format_no", caseData.getFormat_number());
        map.put("c_lan_no", caseData.getAdd_ref_number());
        map.put("action", getResources().getString(R.string.add_direct_case));
        generateNotification(1);
        RetrofitClient.getInstance().apiCall(MyService.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                int status = 0;
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jsonObject);
                    return;
                }
                try {
                    status = jsonObject.getInt("status");
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jsonObject);
                    return;
                }
                if (status == 1) {
                    try {
                        JSONObject json_data = jsonObject.getJSONObject("data");
                        case_id = json_data.getString("case_id");
                        case_auto_id = json_data.getInt("case_auto_id") + "";
                        if (json_data.has("secondary_case_id")) {
                            caseData.setSecondary_case_id(json_data.getString("secondary_case_id"));
                            secondary_case_id = json_data.getString("secondary_case_id");
                        }
                        caseData.setCase_id(case_id);
                        caseData.setOffline_id(case_auto_id);
                        caseData.setScreen_1_flag(false);
                        // These updates run before the save, so the getLinkedImages pass that
                        // follows, which looks linked images up by case id, runs after them.
                        LocalDB.getInstance(MyService.this).getDb().meltevelDao().updatefolderImageLinkSyncbyCaseid(reg_no, case_id);
                        LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateLinkedImages(reg_no, case_id);
                        updateFromOffline("submit_1", "4", field_values, template_data, template_id, rowid, MyService.this, false, true, true, true, "direct_case");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (status == 90) {
                    try {
                        forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } catch (Exception e) {
                        e.printStackTrace();
                        apiErrorStatusRes(status, jsonObject);
                    }
                } else {
                    apiErrorStatusRes(status, jsonObject);
                }
            }

            @Override
            public void onFailure(String res) {
                int status = 0;
                if (res.contains(".php"))
                    status = 1;
                casefailedNotification(status, res);
            }
        });
    }

    /**
     * Sends screen 2 of a normal case. On status 1 the case is saved as submit_2 with screens 3
     * and 4 pending, and getSubmittedAtScreen then starts the media stage.
     */
    public void sendScreen2Data(String submitted_at, String bypass_screen2, String screen_2_data) {
        Utility.eventTrack(MyService.this, "My Service|Automobile", "My Service|Started|Automobile Normal Case Started|Submitting Screen2", case_id);
        HashMap<String, String> params = new HashMap<>();
        params.put("template_id", template_id);
        params.put("screen", "screen_2");
        params.put("case_id", case_id);
        params.put("field_values", field_values);
        // The submitted-at value from the stored row goes out as submit_completed_at for this
        // screen.
        params.put("submit_completed_at", submitted_at);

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
        // The screen 2 stage text is shown before the request is sent.
        generateNotification(2);
        RetrofitClient.getInstance().apiCall(MyService.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            updateFromOffline("submit_2", "4", field_values, template_data, rowid, false,
                                    false, true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        // Status 90 forces a logout with the server's popup texts and keeps the
                        // queue row.
                        forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));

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
     * Creates a normal case on the server from the stored row, including asset and contact
     * details. On status 1 the server ids are stored and the case is saved as submit_1, whose
     * completion reloads it and sends screen 2, so a normal case runs create, screen 2, media,
     * screen 4.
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
        // This method only runs for rows without a server id, so case_id is sent empty here.
        params.put("case_id", createCase.getCase_id());
        params.put("proposer_name", createCase.getProposer_name());
        params.put("c_lan_no", createCase.getAdd_ref_number());
        params.put("action", getResources().getString(R.string.addcasedetails));
        params.put("capture_type", cam_type);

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
                            case_id = data.getString("case_id");
                            case_auto_id = "" + data.getInt("case_auto_id");
                            if (data.has("secondary_case_id")) {
                                createCase.setSecondary_case_id(data.getString("secondary_case_id"));
                                secondary_case_id = data.getString("secondary_case_id");
                            }
                            createCase.setCase_id(case_id);
                            createCase.setOffline_id(case_auto_id);
                            createCase.setScreen_1_flag(false);
                            // The nine-argument overload is used here: its submit_1 completion
                            // goes to getSubmittedAt with from 2 (screen 2), while the
                            // twelve-argument one used by the Xpress and direct creates goes
                            // straight to the media stage.
                            updateFromOffline("submit_1", "4", field_values, template_data, rowid, false,
                                    true, true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));

                    } else {
                        apiErrorStatusRes(status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                boolean isServerError = res.contains(".php");
                casefailedNotification(isServerError ? 1 : 0, res);

            }
        });
    }

    /**
     * Moves the local case, offline images and images from the row id to the server case id,
     * stores the secondary id and saves the step, then goes on by submit: submit_1 refreshes the
     * open lists and starts the media stage, submit_2 starts it too, and submit_3 goes to the
     * final submit in the given mode.
     */
    public void updateFromOffline(final String submit, final String steps, final String field_values, final String template_data, String template_id, final int rowid, final Context context, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag, String from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // field_values and template_data here are the parameters, while case_id,
                // case_auto_id and secondary_case_id are the fields as they stand when the action
                // runs on the io thread.
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseOffline(MyService.this.case_id, rowid + "", Pref.getIn().getEmp_id());
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseImagesOffline(MyService.this.case_id, rowid + "");
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseImages(MyService.this.case_id, rowid + "");

                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseSecondaryID(rowid + "", secondary_case_id);
                if (submit.equalsIgnoreCase("submit_1")) {

                    // Inside this branch submit is "submit_1", so the y/n argument is "n".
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
                    // The mode is passed on so getSubmittedAtScreen picks the right media path for
                    // Xpress and direct cases.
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
     * Variant used by the normal create and by screen 2. submit_1 also stores the secondary id and
     * case_auto_id and then sends screen 2 through getSubmittedAt with from 2; submit_2 starts the
     * media stage; submit_3 goes to the final submit with mode ""; submit_5 does nothing further.
     */
    public void updateFromOffline(final String submit, final String steps, final String field_values, final String template_data, final int rowid, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseOffline(MyService.this.case_id, rowid + "", Pref.getIn().getEmp_id());
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseImagesOffline(MyService.this.case_id, rowid + "");
                LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseImages(MyService.this.case_id, rowid + "");
                // Only submit_1 has a new secondary id to store; later saves leave it as it is.
                if (submit.equalsIgnoreCase("submit_1")) {
                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCaseSecondaryID(rowid + "", secondary_case_id);
                }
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


                    // from 2 makes getSubmittedAt send screen 2 instead of the final submit.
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
     * Variant used when the media queue of a normal, Xpress or direct case empties. It moves the
     * rows to the server id and saves the step, then continues only for submit_3 while the run is
     * active, passing the case mode on to getSubmittedAt.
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
                // A run stopped during the save ends here with the case saved as submit_3, so a
                // later run resumes at the final submit.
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
     * Reads the queue for the current employee and user type ("bgv" or "normal") and starts the
     * head case. An empty queue ends the run: flags cleared, the "normal" service row deleted, the
     * alarm cancelled and stopMyService called; with isIsMnova set and no offline cases left, the
     * user is logged out.
     */
    public void getSyncCases() {
        // Reset before and inside the read so a list from an earlier pass cannot decide the logout
        // check.
        createCases = null;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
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
                if (table_cases != null && table_cases.size() > 0) {
                    // showflag is reset so the next media batch recomputes max.
                    checkFirstCall = true;
                    showflag = false;


                    // The user type picks the loader; BGV cases are found by case id, the others
                    // by initial row id.
                    if (Pref.getIn().isBGVVuser()) {
                        getBGVCaseByRowid(table_cases);
                    } else {
                        getCaseByRowid(table_cases);
                    }
                } else {

                    mRunning = false;
                    isServiceRunning = false;
                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteService("normal");
                    if (pendingIntent != null && alarmManager != null) {
                        alarmManager.cancel(pendingIntent);
                    }
                    // checkFirstCall decides whether stopMyService may cancel the notices; see the
                    // field.
                    stopMyService(checkFirstCall ? 0 : 1);


                    // Logout happens only after the last queued case is gone and no offline case
                    // remains.
                    if (Pref.getIn().isIsMnova()) {
                        if (createCases == null || createCases.size() == 0) {

                            logoutUser();
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                // A queue read error ends the run and records state 0; no notice is posted.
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

    /*
     * <p>
     * Update partially completed CASE Details in DB
     * </p>
     */
    public void updateBGVCaseScreen(final Context context, final String steps,
                                    final String field_values_new, final String template_data, final String case_id, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(field_values_new, template_data, steps.equals("5") ? "4" : steps, Utility.getCurrentDate(), case_id, steps.equals("5") ? "y" : "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id(), Utility.getCurrentDate());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Collects every field whose value is an object with a non-empty images list and
                // upload "0"; e.g.
                // {"f1":{"images":["/a.jpg"],"upload":"0"},"f2":{"images":[],"upload":"0"}} yields
                // only f1. Fields that are not objects make getJSONObject throw and are skipped.
                if (steps.equalsIgnoreCase("5")) {
                    arrayList.clear();
                    HashMap<String, Object> fieldValues = new HashMap<>();
                    fieldValues = new Gson().fromJson(field_values_new, fieldValues.getClass());
                    for (Map.Entry<String, Object> entry : fieldValues.entrySet()) {
                        String key = entry.getKey();
                        HashMap<String, Object> map1 = new HashMap<>();
                        FieldValues fieldValues1 = new FieldValues();
                        JSONObject fieldvalues_obj = null;
                        try {
                            fieldvalues_obj = new JSONObject(field_values_new);
                            fieldValues1 = new Gson().fromJson(fieldvalues_obj.getJSONObject("" + key).toString(), FieldValues.class);
                            if (fieldValues1.getImages().size() > 0 && fieldValues1.getUpload().equalsIgnoreCase("0")) {
                                map1.put("name", key);
                                map1.put("value", fieldValues1);
                                arrayList.add(map1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // With multi-image fields pending they are sent first; otherwise the final
                    // submit goes out, through the redo variant when redo is "1". A stopped run
                    // goes no further.
                    if(mRunning) {
                        if (arrayList.size() > 0) {
                            inc = 0;
                            uploadMultipleFiles(arrayList, field_values_new);
                        } else {
                            if (redo.equalsIgnoreCase("1"))
                                sendBGVREDOCaseSubmit(field_values_new);
                            else
                                sendBGVDataSubmit(field_values_new);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                // The failure is shown only as a toast; the chain does not continue.
                Toast.makeText(context, getString(R.string.myservice_not_uploaded_offline), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uploads one queued media file and then continues with the next queued entry.
     *
     * @param image_path "@@@"-separated media entry
     */
    void bgvApiCall(final String image_path) {
        // Works like apiCall for BGV cases on imagesDataList, with the BGV upload action and the
        // redo field. A failure saves step "4" with only screen 4 pending (apiCall keeps screens 3
        // and 4), and an empty queue saves step "5", which starts the multi-image stage.
        if (!showflag) {
            showflag = true;
            max = imagesDataList.size();
        }
        generateNotification(inc, max, 0);
        int fileType = 1;
        HashMap<String, String> params = new HashMap<>();
        final String[] img_data = image_path.split("@@@");
        inc++;
        CapturedImages capturedImage = null;
        // As in apiCall, only non-camera captures look up a stored record to supply a video's size
        // and compress type.
        if (!cam_type.equalsIgnoreCase("camera"))
            capturedImage = LocalDB.getInstance(this).getDb().meltevelDao().getCapturedImagesDataByPath(img_data[3]);
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            params.put("customer_req", "0");
            params.put("created_by_user_id", "");
        }
        params.put("latitude", img_data[5]);
        params.put("longitude", img_data[6]);
        params.put("feature_group_id", img_data[0]);
        params.put("image_id", img_data[1]);
        // A "geo" type is sent as it is. Hidden audio also gets a screen taken from its path:
        // "screen2audiorecorder" gives screen_1, "screen3audiorecorder" screen_2 and
        // "screen4audiorecorder" screen_3; no match sends no screen.
        if (img_data[2].equalsIgnoreCase("geo"))
            params.put("image_type", img_data[2]);
        else if (!img_data[4].equalsIgnoreCase("hidden")) {
            params.put("image_type", img_data[2]);
        } else {
            if (img_data[2].equalsIgnoreCase("audio")) {
                params.put("image_type", img_data[2]);

                if (img_data[3].contains("screen2audiorecorder"))
                    params.put("screen", "screen_1");
                else if (img_data[3].contains("screen3audiorecorder")) {
                    params.put("screen", "screen_2");
                } else if (img_data[3].contains("screen4audiorecorder"))
                    params.put("screen", "screen_3");
            } else
                params.put("image_type", img_data[2]);
        }
        params.put("capture_time", img_data[7]);
        if (img_data[2].equalsIgnoreCase("video") && capturedImage == null) {
            params.put("original_file_size", img_data[9]);
            params.put("compressType", img_data[8]);
        } else {
            if (img_data[2].equalsIgnoreCase("video") && capturedImage != null) {
                params.put("original_file_size", capturedImage.getFile_size().equalsIgnoreCase("0") ? (new File(img_data[3])).length() + "" : capturedImage.getFile_size());
                params.put("compressType", capturedImage.getCompress_type());
            } else {
                params.put("original_file_size", img_data[9]);
                params.put("compressType", img_data[8]);
            }
        }
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("case_id", case_id);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.bgv_media_upload));
        params.put("redo", redo);
        params.put("capture_type", cam_type);

        // A file that no longer exists is dropped without a request; the next entry follows, or
        // step "5" when none is left.
        if (!new File(img_data[3]).exists()) {
            imagesDataList.remove(image_path);
            if (imagesDataList.size() > 0) {
                String[] img_data1 = imagesDataList.get(0).split("@@@");
                bgvApiCall(imagesDataList.get(0));
            } else {
                showflag = false;
                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                updateBGVCaseScreen(MyService.this, "5", field_values, template_data, case_id, false, false, true, true);
            }
            return;
        } else {
            try {
                params.put("filesize", (new File(img_data[3])).length() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // File type follows the same substring rule as apiCall: ".mp4" gives 2, ".wav" gives 3,
        // otherwise 1.
        if (image_path.contains(".mp4"))
            fileType = 2;
        else if (image_path.contains(".wav"))
            fileType = 3;
        RetrofitClient.getInstance().getNoCryptResImages(this, params, getMultiPart(img_data[3], fileType), new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    new StringBuilder().append("response:").append(res);
                    JSONObject resObj = new JSONObject(res);
                    int status = resObj.getInt("status");
                    if (status == 1) {
                        String url = resObj.getString("url");
                        String fieldname = resObj.getString("fieldname");
                        // Same item update as apiCall, but the field entry is a FieldValues with
                        // value and location only, no capture time.
                        if (img_data[4].equalsIgnoreCase("hidden")) {
                            for (int i = 0; i < hiddenImages.size(); i++) {
                                if (hiddenImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                    Images images = new Images();
                                    images = hiddenImages.get(i);
                                    images.setValue(url);
                                    images.setFieldname(fieldname);
                                    hiddenImages.set(i, images);
                                    FieldValues fieldValues1 = new FieldValues();
                                    fieldValues1.setValue(fieldname);
                                    fieldValues1.setLongitude(images.getLongitude());
                                    fieldValues1.setLatitude(images.getLatitude());
                                    fieldValuesHashMap.put("" + hiddenImages.get(i).getId(), fieldValues1);
                                }
                            }
                        } else if (img_data[4].equalsIgnoreCase("signature")) {
                            for (int i = 0; i < signatureImages.size(); i++) {
                                if (signatureImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                    Images images = new Images();
                                    images = signatureImages.get(i);
                                    images.setValue(url);
                                    images.setFieldname(fieldname);
                                    signatureImages.set(i, images);
                                    FieldValues fieldValues1 = new FieldValues();
                                    fieldValues1.setValue(fieldname);
                                    fieldValues1.setLongitude(images.getLongitude());
                                    fieldValues1.setLatitude(images.getLatitude());
                                    fieldValuesHashMap.put("" + signatureImages.get(i).getId(), fieldValues1);
                                }
                            }
                        } else if (img_data[4].equalsIgnoreCase("video")) {
                            for (int i = 0; i < videoImages.size(); i++) {
                                if (videoImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                    Images images = new Images();
                                    images = videoImages.get(i);
                                    images.setValue(url);
                                    images.setFieldname(fieldname);
                                    videoImages.set(i, images);
                                    FieldValues fieldValues1 = new FieldValues();
                                    fieldValues1.setValue(fieldname);
                                    fieldValues1.setLongitude(images.getLongitude());
                                    fieldValues1.setLatitude(images.getLatitude());
                                    fieldValuesHashMap.put("" + videoImages.get(i).getId(), fieldValues1);
                                }
                            }
                        } else if (img_data[4].equalsIgnoreCase("vehicle")) {
                            for (int i = 0; i < specialImagesArray.size(); i++) {
                                Groups groups = specialImagesArray.get(i);
                                ArrayList<Images> images = groups.getImages();
                                for (int j = 0; j < images.size(); j++) {
                                    if (images.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                        Images images1 = new Images();
                                        images1 = images.get(j);
                                        images1.setValue(url);
                                        images1.setFieldname(fieldname);
                                        images.set(j, images1);
                                        FieldValues fieldValues1 = new FieldValues();
                                        fieldValues1.setValue(fieldname);
                                        fieldValues1.setLongitude(images1.getLongitude());
                                        fieldValues1.setLatitude(images1.getLatitude());
                                        fieldValuesHashMap.put("" + images.get(j).getId(), fieldValues1);
                                    }
                                }
                                groups.setImages(images);
                                specialImagesArray.set(i, groups);
                            }
                        }
                        uploadedimageData.add(img_data[3]);
                        imagesDataList.remove(image_path);
                        // The next upload is started from the callback, so requests never overlap.
                        if (imagesDataList.size() > 0) {
                            String[] img_data1 = imagesDataList.get(0).split("@@@");
                            bgvApiCall(imagesDataList.get(0));
                        } else {
                            showflag = false;
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateBGVCaseScreen(MyService.this, "5", field_values, template_data, case_id, false, false, true, true);
                        }
                    } else {
                        // Only delete_case gets its own branch here; any other status, 90
                        // included, saves step "4" and is reported through apiErrorStatusRes.
                        if (resObj.has("delete_case")) {
                            if (resObj.getString("delete_case").equalsIgnoreCase("y")) {
                                caseServedNotification(resObj.getString("title"), resObj.getString("msg"));
                                deleteOfflineCase(case_id, false);
                            } else {
                                apiErrorStatusRes(status, resObj);
                            }
                        } else {
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, false, true);
                            apiErrorStatusRes(status, resObj);
                        }
                    }
                } catch (Exception e) {
                    // A response that cannot be read saves step "4" and posts status 1, which
                    // drops the queue row.
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, false, true);
                    casefailedNotification(1, e.getMessage());
                }
            }

            @Override
            public void onFailure(String res) {
                // Transport failures save progress first, then follow the ".php" rule for the
                // queue row.
                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, false, true);
                casefailedNotification(res.contains(".php") ? 1 : 0, res);
            }
        });
    }

    /**
     * Sends all local images of the head multi-image field in one request. On status 1 the field's
     * image list is replaced with the returned field names, marked upload "1" and saved as step
     * "4", and the entry is removed; the next entry or the final submit follows while the run is
     * active.
     */
    public void uploadMultipleFiles(final ArrayList<HashMap<String, Object>> arrayList, final String field_values_new) {
        Utility.eventTrack(this, "My Service|BGV", "My Service|Started|BGV Case|uploading multiple media", case_id);
        if (!showflag) {
            showflag = true;
            max = arrayList.size();
        }
        // Progress example: two fields show 0/2 and then 1/2 with the multi-image text; inc was
        // set to 0 by updateBGVCaseScreen and max is fixed on the first call.
        generateNotification(inc, max, 1);
        map = arrayList.get(0);
        String imageId = map.get("name").toString();
        FieldValues values = (FieldValues) map.get("value");
        ArrayList<String> list = values.getImages();
        inc++;
        // Each stored path becomes one file of the request; the paths are not checked for
        // existence here.
        File[] files = new File[list.size()];
        for (int i = 0; i < list.size(); i++) {
            files[i] = new File(list.get(i));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("action", getResources().getString(R.string.bgv_multiple_media_upload));
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer"))
            params.put("is_customer", "1");
        else
            params.put("is_customer", "0");
        // Location, group id and capture time come from the field's FieldValues; image_type is
        // "image" for every file.
        params.put("latitude", values.getLatitude());
        params.put("longitude", values.getLongitude());
        params.put("feature_group_id", values.getFeature_group_id());
        params.put("image_id", imageId);
        params.put("image_type", "image");
        params.put("capture_time", values.getCapture_time());
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("case_id", case_id);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("redo", redo);
        RetrofitClient.getInstance().uploadMultipleFiles(this, "/", files, params, new RetrofitClient.FileUploaderCallback() {
            @Override
            public void onError(String res) {
                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                // This error path saves through updateBGVCaseScreen with step "4", like the other
                // failure paths here.
                updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, false, true);
                casefailedNotification(1, res);
            }

            @Override
            public void onFinish(String response) {
                try {
                    new StringBuilder().append("url").append(response);
                    JSONObject resObj = new JSONObject(response);
                    int status = resObj.getInt("status");
                    if (status == 1) {
                        FieldValues fieldValues = new FieldValues();
                        try {
                            JSONObject fieldvalues_obj = new JSONObject(field_values_new);
                            // The field is re-read from the JSON passed in, which after the first
                            // entry is the serialised fieldValuesHashMap, so earlier replacements
                            // are kept.
                            fieldValues = new Gson().fromJson(fieldvalues_obj.getJSONObject(""
                                    + map.get("name").toString()).toString(), fieldValues.getClass());
                            if (fieldValues.getImages().size() > 0) {
                                JSONArray jsonArray = resObj.getJSONArray("fieldname");
                                ArrayList<String> list = new ArrayList<>();
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    list.add(jsonArray.getString(k));
                                }
                                fieldValues.setImages(list);
                                fieldValues.setUpload("1");
                            }
                            // Saving step "4" after each accepted field keeps its upload "1", so a
                            // restarted stage does not send it again.
                            fieldValuesHashMap.put(map.get("name").toString(), fieldValues);
                            updateBGVCaseScreen(MyService.this, "4", new Gson().toJson(fieldValuesHashMap), template_data, case_id, false, false, false, true);
                            if (arrayList.size() > 0)
                                arrayList.remove(0);
                            if(mRunning) {
                                if (arrayList.size() > 0) {
                                    // The fresh serialisation is passed on because the next call
                                    // reads its field from this string.
                                    uploadMultipleFiles(arrayList, new Gson().toJson(fieldValuesHashMap));
                                } else {
                                    if (redo.equalsIgnoreCase("1"))
                                        sendBGVREDOCaseSubmit(new Gson().toJson(fieldValuesHashMap));
                                    else
                                        sendBGVDataSubmit(new Gson().toJson(fieldValuesHashMap));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (resObj.has("delete_case")) {
                            try {
                                if (resObj.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(resObj.getString("title"), resObj.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                } else {
                                    apiErrorStatusRes(status, resObj);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, false, true);
                            apiErrorStatusRes(status, resObj);
                        }
                    }
                } catch (Exception e) {
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, false, true);
                    casefailedNotification(1, e.getMessage());
                }
            }
        });
    }

    

    /**
     * Final submit of a BGV redo case. Status 1 posts the success notice, saves step "6" and
     * deletes the case with its files; status 90 saves step "6" and forces a logout; delete_case
     * "y" deletes without files; other statuses go to apiErrorStatusRes.
     */
    public void sendBGVREDOCaseSubmit(final String field_values) {

        Utility.eventTrack(this, "My Service|BGV", "My Service|Started|BGV Redo Case|Submit", case_id);
        generateNotification(4);


        HashMap<String, String> map = new HashMap<>();
        map.put("template_id", template_id);
        map.put("field_values", field_values);
        map.put("screen", "screen_4");
        map.put("case_id", case_id);
        map.put("submit_initiated_at", submit_initiated_at);
        map.put("bypass_screen2", "");
        map.put("device_current_time", Utility.getCurrentDate());
        // submit_completed_at is the time this request is built.
        map.put("submit_completed_at", Utility.getCurrentDate());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            map.put("customer_req", "0");
        }
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.bgv_redo_case_details));
        map.put("capture_type", cam_type);

        RetrofitClient.getInstance().apiCall(MyService.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            updateNotification(1);
                            updateBGVCaseScreen(MyService.this, "6", field_values, template_data, case_id, false, false, false, true);
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        updateBGVCaseScreen(MyService.this, "6", field_values, template_data, case_id, false, false, false, true);

                        try{
                            // This branch reads popup_header and popup_description from the local
                            // response parsed above. A missing key
                            // throws and is caught here, after the screen update has already run.
                            forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        if (jsonObject.has("delete_case")) {
                            try {
                                if (jsonObject.getString("delete_case").equalsIgnoreCase("y") ) {
                                    caseServedNotification(jsonObject.getString("title"), jsonObject.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                }else{
                                    apiErrorStatusRes(status, jsonObject);
                                }
                            }   catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, jsonObject);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                // ".php" in a transport failure text gives status 1 and drops the queue row.
                casefailedNotification((res.contains(".php")) ? 1 : 0, res);
            }
        });

    }


    /**
     * Final submit of a normal BGV case with the bgv_submit_case_details action; its responses are
     * handled as in sendBGVREDOCaseSubmit.
     */
    public void sendBGVDataSubmit(final String field_values) {

        Utility.eventTrack(this, "My Service|BGV", "My Service|Started|BGV Case|Submit final Data", case_id);
        generateNotification(4);


        HashMap<String, String> map = new HashMap<>();
        map.put("template_id", template_id);
        map.put("field_values", field_values);
        map.put("screen", "screen_4");
        map.put("case_id", case_id);
        map.put("submit_initiated_at", submit_initiated_at);
        map.put("submit_completed_at", Utility.getCurrentDate());
        map.put("bypass_screen2", "");
        map.put("device_current_time", Utility.getCurrentDate());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            map.put("customer_req", "0");
        }
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.bgv_submit_case_details));
        map.put("capture_type", cam_type);

        RetrofitClient.getInstance().apiCall(MyService.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            updateNotification(1);
                            updateBGVCaseScreen(MyService.this, "6", field_values, template_data, case_id, false, false, false, true);
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        updateBGVCaseScreen(MyService.this, "6", field_values, template_data, case_id, false, false, false, true);
                        try{
                            forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } else {
                        if (jsonObject.has("delete_case")) {
                            try {
                                if (jsonObject.getString("delete_case").equalsIgnoreCase("y") ) {
                                    caseServedNotification(jsonObject.getString("title"), jsonObject.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                }else{
                                    apiErrorStatusRes(status, jsonObject);
                                }
                            }   catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, jsonObject);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                casefailedNotification((res.contains(".php")) ? 1 : 0, res);
            }
        });

    }


    /**
     * Starts a BGV case's media stage. With screen_3 the static lists are refreshed and
     * UploadBGVImageTask builds the queue; without it the case goes straight to step "5". Unlike
     * uploadVideosImages it does not check mRunning.
     */
    public void uploadBGVVideosImages() {
        try {
            if (template_data != null) {
                Utility.eventTrack(this, "My Service|BGV", "My Service|Started|BGV Case Started|Video & Images Uploading", case_id);
                jsonObject = new JSONObject(template_data);
                if (jsonObject.has("screen_3")) {
                    screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);

                    for (int i = 0; i < screen_3.getValues().size(); i++) {
                        Values values = screen_3.getValues().get(i);
                        if (values.getBlock_type().equalsIgnoreCase("video_group")) {
                            videoImages = values.getImages();
                        } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                            signatureImages = values.getImages();
                        } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {
                            specialImagesArray = values.getGroups();
                        } else if (values.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                            hiddenImages = values.getImages();
                        }
                    }


                    new UploadBGVImageTask().execute(screen_3);


                } else {
                    // finalTemplateCreation finds no screen_3 here, so template_data comes back as
                    // it was.
                    template_data = finalTemplateCreation();

                    updateBGVCaseScreen(MyService.this, "5", field_values, template_data, case_id, false, false, false, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Creates the app's notification channel and, on Android O and later, puts the service in the
     * foreground with an empty notification on id 1.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel("adroitauto", "Foreground Service", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "adroitauto");
            notificationBuilder.setContentTitle("")
                    .setContentText("");
            Notification notification = notificationBuilder.build();

            startForeground(1, notification);
        }
    }

    /**
     * Shows a stage text on the progress notification (id 1): 1 screen 1, 2 screen 2, 4 screen 4
     * (basic details for BGV), 5 case data, any other value the upload-details text. It also
     * pushes max, inc, case_id and rowid to each open list screen of the user type.
     */
    public void generateNotification(int from) {
        if (null == mNotifyManager) {
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(this, "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(this);
            }
        }
        // 0 (compression start) and 3 fall through to this default text.
        String screen = getString(R.string.myservice_upload_dtl);
        if (from == 1) {
            screen = getString(R.string.myservice_submit_screen1_data);
        } else if (from == 2) {
            screen = getString(R.string.myservice_submit_screen2_data);
        } else if (from == 4) {
            screen = getString(R.string.myservice_submit_screen4_data);
            if (Pref.getIn().isBGVVuser()) {
                screen = getString(R.string.myservice_submit_basic_dtl_data);
            }
        } else if (from == 5) {
            if (Pref.getIn().isIsMnova()) {
                screen = getString(R.string.myservice_submiting_case_data_mnova);
            } else {
                screen = getString(R.string.myservice_submiting_case_data);
            }
        }

        if (Pref.getIn().isIsMnova()) {
            mBuilder.setContentTitle(getString(R.string.myservice_submiting_case_mnova))
                    .setContentText(screen)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setPriority(Notification.PRIORITY_MIN).setAutoCancel(true).setOnlyAlertOnce(true);
        } else {
            mBuilder.setContentTitle(getString(R.string.myservice_submiting_case))
                    .setContentText(screen)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setPriority(Notification.PRIORITY_MIN).setAutoCancel(true).setOnlyAlertOnce(true);
        }
        // startForeground with id 1 replaces the current foreground notification in place.
        Notification mNote = mBuilder.build();
        mNote.flags |= Notification.FLAG_AUTO_CANCEL;

        startForeground(1, mNote);

        if (Pref.getIn().isBGVVuser()) {
            if (com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context != null) {
                com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context.updateProgress(max, inc, case_id, getString(R.string.myservice_upload_dtl), rowid);
            }
            if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null) {
                BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateProgress(max, inc, case_id, getString(R.string.myservice_upload_dtl), rowid);
            }
        } else {
            if (ExpressFragment.context != null) {
                ExpressFragment.context.updateProgress(max, inc, case_id, getString(R.string.myservice_upload_dtl), rowid);
            }
            if (OfflineFragment.context != null) {
                OfflineFragment.context.updateProgress(max, inc, case_id, getString(R.string.myservice_upload_dtl), rowid);
            }
            if (InternalCaseActivity.internalCaseActivity != null) {
                InternalCaseActivity.internalCaseActivity.updateProgress(max, inc, case_id, getString(R.string.myservice_upload_dtl), rowid);
            }
            if (DirectCaseFragment.context != null) {
                DirectCaseFragment.context.updateProgress(max, inc, case_id, getString(R.string.myservice_upload_dtl), rowid);
            }
            if (AssignedCasesFragment.context != null) {
                AssignedCasesFragment.context.updateProgress(max, inc, case_id, getString(R.string.myservice_upload_dtl), rowid);
            }
        }
    }

    /**
     * Shows upload progress as "incr/max" on the progress notification, e.g. incr 2 and max 5
     * append "2/5" and set the bar to 2 of 5. BGV from 1 uses the multi-image text and other BGV
     * calls the images and videos text; non-BGV users get their own upload text. Open screens
     * receive the inc field, not incr, with an empty label and row 0.
     */
    public void generateNotification(int incr, int max, int from) {
        if (null == mNotifyManager) {
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(this, "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(this);
            }
        }
        if (Pref.getIn().isBGVVuser()) {
            if (from == 1) {
                if (Pref.getIn().isIsMnova()) {
                    mBuilder.setContentTitle(getString(R.string.myservice_submiting_case_mnova))
                            .setContentText(getString(R.string.myservice_uploading_main_other_dtl) + incr + "/" + max)
                            .setSmallIcon(R.mipmap.meltevel_noti)
                            .setPriority(Notification.PRIORITY_MIN).setAutoCancel(true).setOnlyAlertOnce(true);

                } else {
                    mBuilder.setContentTitle(getString(R.string.myservice_submiting_case))
                            .setContentText(getString(R.string.myservice_uploading_main_other_dtl) + incr + "/" + max)
                            .setSmallIcon(R.mipmap.meltevel_noti)
                            .setPriority(Notification.PRIORITY_MIN).setAutoCancel(true).setOnlyAlertOnce(true);

                }
            } else {
                if (Pref.getIn().isIsMnova()) {
                    mBuilder.setContentTitle(getString(R.string.myservice_submiting_case_mnova))
                            .setContentText(getString(R.string.myservice_uploading_other_img_videos_dtl) + incr + "/" + max)
                            .setSmallIcon(R.mipmap.meltevel_noti)
                            .setPriority(Notification.PRIORITY_MIN).setAutoCancel(true).setOnlyAlertOnce(true);

                } else {
                    mBuilder.setContentTitle(getString(R.string.myservice_submiting_case))
                            .setContentText(getString(R.string.myservice_uploading_other_img_videos_dtl) + incr + "/" + max)
                            .setSmallIcon(R.mipmap.meltevel_noti)
                            .setPriority(Notification.PRIORITY_MIN).setAutoCancel(true).setOnlyAlertOnce(true);

                }
            }
        } else {
            if (Pref.getIn().isIsMnova()) {
                mBuilder.setContentTitle(getString(R.string.myservice_submiting_case_mnova))
                        .setContentText(getString(R.string.myservice_uploading_img_videos_dtl) + incr + "/" + max)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setPriority(Notification.PRIORITY_MIN).setAutoCancel(true).setOnlyAlertOnce(true);

            } else {
                mBuilder.setContentTitle(getString(R.string.myservice_submiting_case))
                        .setContentText(getString(R.string.myservice_uploading_img_videos_dtl) + incr + "/" + max)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setPriority(Notification.PRIORITY_MIN).setAutoCancel(true).setOnlyAlertOnce(true);

            }
        }

        mBuilder.setProgress(max, incr, false);

        Notification mNote = mBuilder.build();
        mNote.flags |= Notification.FLAG_AUTO_CANCEL;

        startForeground(1, mNote);


        if (Pref.getIn().isBGVVuser()) {
            if (com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context != null) {
                com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context.updateProgress(max, inc, case_id, "", 0);
            }
            if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null) {
                BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateProgress(max, inc, case_id, "", 0);
            }
        } else {
            if (ExpressFragment.context != null) {
                ExpressFragment.context.updateProgress(max, inc, case_id, "", 0);
            }
            if (OfflineFragment.context != null) {
                OfflineFragment.context.updateProgress(max, inc, case_id, "", 0);
            }
            if (InternalCaseActivity.internalCaseActivity != null) {
                InternalCaseActivity.internalCaseActivity.updateProgress(max, inc, case_id, "", 0);
            }
            if (AssignedCasesFragment.context != null) {
                AssignedCasesFragment.context.updateProgress(max, inc, case_id, "", 0);
            }
            if (DirectCaseFragment.context != null) {
                DirectCaseFragment.context.updateProgress(max, inc, case_id, "", 0);
            }
        }
    }

    /**
     * Stops the run for a forced logout: clears every notification, clears the running flags,
     * cancels the alarm and every JobScheduler job (below Android M it disables
     * ConnectivityReceiver instead), then posts a notice that opens NotificationActivityNew with
     * the title and message.
     */
    private void forceLogoutNotification(int status, String title, String message) {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.cancelAll();

            stopMyService(1);

            if (pendingIntent != null && alarmManager != null)
                alarmManager.cancel(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).cancelAll();
            else {
                ComponentName receiver = new ComponentName(this, ConnectivityReceiver.class);
                PackageManager pm = getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.meltevel_noti);

            Intent intent1 = new Intent(this, NotificationActivityNew.class);
            intent1.putExtra("push_msg", message);
            intent1.putExtra("push_img_url", "");
            intent1.putExtra("push_id", "9");
            intent1.putExtra("push_name", title);
            intent1.putExtra("push_title", title);
            intent1.putExtra("push_screen_name", title);
            intent1.setAction("0");
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code is the current time in seconds plus 1000, so each call gets its own
            // PendingIntent; e.g. at second 5000 it is 6000, and the notification id below is
            // 5000.
            PendingIntent intent = PendingIntent.getActivity(this, (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE) + 1000, intent1, PendingIntent.FLAG_IMMUTABLE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("adroitauto", "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager(getApplicationContext()).createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(MyService.this, "adroitauto");
            } else {
                // Below Android O the channel id is ignored.
                builder = new NotificationCompat.Builder(getApplicationContext(), "");
            }

            builder.setSmallIcon(R.mipmap.meltevel_noti);
            builder.setLargeIcon(icon);
            builder.setWhen(System.currentTimeMillis());
            builder.setColor(ContextCompat.getColor(this, R.color.primary));
            builder.setContentTitle(title);
            builder.setContentText(message);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(title);
            style.bigText(message);
            builder.setStyle(style);
            builder.setContentIntent(intent);
            builder.setSound(soundUri);
            builder.setAutoCancel(true);

            // Earlier notices are cleared so this one is the only visible notice.
            getManager(getApplicationContext()).cancelAll();
            Notification notfication = builder.build();
            // A time-based id keeps this notice apart from the fixed ids 1 to 3.
            startForeground((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE), notfication);


            // Every call in this class passes status 0, so the queue row is kept and the case is
            // sent again on the next run.
            if (status == 1) {
                if (case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(this).getDb().meltevelDao().deleteRowFromCasesTable(rowid + "", Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(this).getDb().meltevelDao().deleteRowFromCasesTableByCaseid(case_id, Pref.getIn().getEmp_id());
                }
            }
            Utility.serviceParams(this, 0);
            if (Pref.getIn().isBGVVuser()) {
                if (com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context != null)
                    com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context.updateData();
                if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null)
                    BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateData(case_id);
            } else {
                if (ExpressFragment.context != null)
                    ExpressFragment.context.updateData();
                if (OfflineFragment.context != null)
                    OfflineFragment.context.updateData();
                if (InternalCaseActivity.internalCaseActivity != null)
                    InternalCaseActivity.internalCaseActivity.updateData();
                if (DirectCaseFragment.context != null)
                    DirectCaseFragment.context.updateData();
                if (AssignedCasesFragment.context != null)
                    AssignedCasesFragment.context.updateData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private NotificationManager getManager(Context context) {
        // The manager is fetched once and cached for later calls.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Posts the notice for a case the server refused to keep (delete_case "y") on id 3 after
     * removing the progress notification. Network-style messages are replaced by the no-internet
     * text; tapping opens the pending cases screen for BGV users or the tabs screen otherwise.
     */
    public void caseServedNotification(String title, String res) {
        //cancel progress notification
        if (mNotifyManager != null)
            mNotifyManager.cancel(1);
        if (mNotifyManager2 == null) {
            mNotifyManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder2 = new NotificationCompat.Builder(MyService.this, "adroitauto");
            else
                mBuilder2 = new NotificationCompat.Builder(MyService.this);

        }
        // Null, empty, timeout, gateway, connect and host lookup messages all show as the
        // no-internet text; this list also matches the not-connected message.
        if (res == null || res.equals("") || res.contains("timeout") || res.equals("http_gateway_timeout")
                || res.equals("http_client_timeout") || res.equals("http_bad_gateway")
                || res.equals("http_internal_error") || res.equals("http_req_too_long")
                || res.contains("failed to connect to ") || res.contains("Failed to connect to ") || res.contains("Sorry! Not connected to internet") || res.contains("Unable to resolve host"))
            res = getString(R.string.oops_no_internet);

        //intent to start after notification click
        Intent myIntent;
        if (Pref.getIn().isBGVVuser())
            myIntent = new Intent(this, BGVPendingCasesActivity.class);
        else
            myIntent = new Intent(this, InternalTabsActivity.class);
        myIntent.putExtra("from", "service");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

        //start new notification
        mBuilder2.setContentTitle(title)
                .setContentText(res + getString(R.string.folder_sync_del_from_pending_cases))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(res))
                .setOnlyAlertOnce(true);
        mBuilder2.setProgress(0, 0, false);
        mNotifyManager2.cancel(3);
        Notification notification2 = mBuilder2.build();
        startForeground(3, notification2);


    }

    /**
     * Posts a failure notice on id 3 and decides what happens to the queue. Status 1 deletes the
     * queue row (by row id when the case has no server id, else by case id). Network-style
     * messages are shown as the no-internet text and force status 0, so the row is kept.
     */
    public void casefailedNotification(int status, String res) {
        //cancel progress notification
        if (mNotifyManager != null)
            mNotifyManager.cancel(1);
        //start new notification
        mNotifyManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // A new builder is made for each failure, so nothing from an earlier failure notice
        // carries over.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mBuilder2 = new NotificationCompat.Builder(MyService.this, "adroitauto");
        else
            mBuilder2 = new NotificationCompat.Builder(MyService.this);
        String message = res;
        if (res == null || res.equals("") || res.contains("timeout") || res.equals("http_gateway_timeout")
                || res.equals("http_client_timeout") || res.equals("http_bad_gateway")
                || res.equals("http_internal_error") || res.equals("http_req_too_long")
                || res.contains("failed to connect to ") || res.contains("Failed to connect to ") || res.contains("Unable to resolve host")) {
            message = getString(R.string.oops_no_internet);
            status = 0;
        }
        //intent to start after notification click
        Intent myIntent;
        if (Pref.getIn().isBGVVuser())
            myIntent = new Intent(this, BGVPendingCasesActivity.class);
        else
            myIntent = new Intent(this, InternalTabsActivity.class);
        myIntent.putExtra("from", "service");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

        // Title example: case_id "C12" with no secondary id gives "C12 failed"; secondary id "S9"
        // gives "S9 failed"; an empty case_id shows the plain case-id string.
        if (secondary_case_id.equalsIgnoreCase("")) {
            if (Pref.getIn().isIsMnova()) {
                mBuilder2.setContentTitle(case_id.equals("") ? getString(R.string.case_id_mnova) : case_id + " failed")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setOnlyAlertOnce(true);
            } else {
                mBuilder2.setContentTitle(case_id.equals("") ? getString(R.string.case_id) : case_id + " failed")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setOnlyAlertOnce(true);
            }
        } else {
            if (Pref.getIn().isIsMnova()) {
                mBuilder2.setContentTitle(case_id.equals("") ? getString(R.string.case_id_mnova) : secondary_case_id + " failed")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setOnlyAlertOnce(true);
            } else {
                mBuilder2.setContentTitle(case_id.equals("") ? getString(R.string.case_id) : secondary_case_id + " failed")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setOnlyAlertOnce(true);
            }
        }
        if (status == 1) {
            if (case_id.equalsIgnoreCase("")) {
                LocalDB.getInstance(this).getDb().meltevelDao().deleteRowFromCasesTable(rowid + "", Pref.getIn().getEmp_id());
            } else {
                LocalDB.getInstance(this).getDb().meltevelDao().deleteRowFromCasesTableByCaseid(case_id, Pref.getIn().getEmp_id());
            }
        }
        // Examples: "timeout" becomes the no-internet text with status 0, keeps the row and, when
        // online, reloads the queue and retries the same case; a server error with status 1 drops
        // the row and moves on; a plain error with status 0 ends the run. A message that already
        // equals the no-internet text ends the run.
        if (getResources().getString(R.string.oops_no_internet).equalsIgnoreCase(res)) {
            Utility.serviceParams(this, 0);
            mRunning = false;
            isServiceRunning=false;
        } else {
            // For a connection-type failure, or one whose row was removed, processing continues
            // through getSyncCases while a connection exists. A case the server refused with its
            // row kept would only be sent again at once, so the running flags are cleared.
            if ((status == 1 || !message.equals(res)) && Utility.checkInternetConnection(this)) {

                getSyncCases();
            } else {
                mRunning = false;
                isServiceRunning=false;
                Utility.serviceParams(this, 0);
            }
        }
        // Open screens reload so they show the case's new state after the row change.
        if (Pref.getIn().isBGVVuser()) {
            if (com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context != null)
                com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context.updateData();
            if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null)
                BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateData(case_id);
        } else {
            if (ExpressFragment.context != null)
                ExpressFragment.context.updateData();
            if (OfflineFragment.context != null)
                OfflineFragment.context.updateData();
            if (InternalCaseActivity.internalCaseActivity != null)
                InternalCaseActivity.internalCaseActivity.updateData();
            if (DirectCaseFragment.context != null)
                DirectCaseFragment.context.updateData();
            if (AssignedCasesFragment.context != null)
                AssignedCasesFragment.context.updateData();
        }
        // setProgress(0, 0, false) removes any bar before the notice is posted as foreground id 3.
        mBuilder2.setProgress(0, 0, false);
        mNotifyManager2.cancel(3);
        Notification notification2 = mBuilder2.build();
        startForeground(3, notification2);
    }

    /**
     * Posts the success notice on id 2 after cancelling all of the app's notifications. from 1
     * says the case was submitted; from 2 replaces the text with the payment-pending variant.
     * Tapping opens the customer tabs, the guest cases screen, or the submitted-cases screen for
     * BGV or normal users.
     */
    public void updateNotification(int from) {
        if (mNotifyManager1 == null) {
            mNotifyManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder1 = new NotificationCompat.Builder(MyService.this, "adroitauto");
            else
                mBuilder1 = new NotificationCompat.Builder(MyService.this);
        }
        Intent myIntent;
        if (Pref.getIn().isCustomer()) {
            myIntent = new Intent(this, InternalTabsActivity.class);
        } else {
            if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                myIntent = new Intent(this, CasesActivity.class);
            } else {
                if (Pref.getIn().isBGVVuser())
                    myIntent = new Intent(this, BGVSubmittedCasesActivity.class);
                else
                    myIntent = new Intent(this, SubmittedCasesActivity.class);
            }
        }

        myIntent.putExtra("from", "service");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
        if (Pref.getIn().isIsMnova()) {
            mBuilder1.setContentTitle(getString(R.string.case_text_mnova) + getString(R.string.myservice_updated))
                    .setContentText(getString(R.string.case_id_mnova) + (secondary_case_id.equals("") ? case_id : secondary_case_id) + getString(R.string.myservice_successfully_submit_to_server))
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText (getString(R.string.case_id_mnova) + (secondary_case_id.equals("") ? case_id : secondary_case_id) + getString(R.string.myservice_successfully_submit_to_server)))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setOnlyAlertOnce(true);        } else {

        mBuilder1.setContentTitle(getString(R.string.case_text) + getString(R.string.myservice_updated))
                .setContentText(getString(R.string.case_id)+(secondary_case_id.equals("") ? case_id : secondary_case_id) +getString(R.string.myservice_successfully_submit_to_server))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.case_id)+(secondary_case_id.equals("") ? case_id : secondary_case_id) +getString(R.string.myservice_successfully_submit_to_server)))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOnlyAlertOnce(true);
    }
        // The payment-pending text overwrites the one set just above.
        if(from==2){
            if (Pref.getIn().isIsMnova()) {
                mBuilder1.setContentTitle(getString(R.string.case_text_mnova) + getString(R.string.myservice_updated))
                        .setContentText(getString(R.string.case_id_mnova) + (secondary_case_id.equals("") ? case_id : secondary_case_id) + getString(R.string.myservice_successfully_submit_to_server_payment_pending))
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText (getString(R.string.case_id_mnova) + (secondary_case_id.equals("") ? case_id : secondary_case_id) + getString(R.string.myservice_successfully_submit_to_server_payment_pending)))
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setOnlyAlertOnce(true);        } else {

            mBuilder1.setContentTitle(getString(R.string.case_text) + getString(R.string.myservice_updated))
                    .setContentText(getString(R.string.case_id)+(secondary_case_id.equals("") ? case_id : secondary_case_id) +getString(R.string.myservice_successfully_submit_to_server_payment_pending))
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.case_id)+(secondary_case_id.equals("") ? case_id : secondary_case_id) +getString(R.string.myservice_successfully_submit_to_server_payment_pending)))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setOnlyAlertOnce(true);
        }
    }
        mBuilder1.setProgress(0, 0, false);
        // Clears the app's earlier progress, success and failure notices before this one is shown.
        mNotifyManager1.cancelAll();

        //starting notification update on service
        Notification notification = mBuilder1.build();
        startForeground(2, notification);
    }


    /**
     * Shown for the "taskRemoved" action: creates CHANNEL_1 on Android O and later and posts the
     * app-closed alert as foreground notification 101; tapping opens the guest or regular home
     * screen.
     */
    private void addNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "CHANNEL_1";
            makeNotificationChannel(id, "Meltevel", NotificationManager.IMPORTANCE_DEFAULT);
        }
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "CHANNEL_1");
        Intent myIntent;
        if(Pref.getIn().getLoginType().equalsIgnoreCase("guest"))
            myIntent=new Intent(this, HomeActivity.class);
        else
            myIntent = new Intent(this, com.meltevel.adroitauto.activities.HomeActivity.class);
        myIntent.putExtra("from", "taskremoved");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.mipmap.meltevel_noti)
                .setContentTitle(getString(R.string.myservice_meltevel_auto))
                .setContentIntent(pendingIntent)
                .setContentText(getString(R.string.myservice_app_closed_alert))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.myservice_app_closed_alert)));
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        startForeground(101, builder.build());

    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    void makeNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setShowBadge(true); // set false to disable badges, Oreo exclusive

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        notificationManager.createNotificationChannel(channel);

    }
    @Override
    public void onTaskRemoved(Intent rootIntent){
        // Only the default handling runs; the app-closed notice comes through the "taskRemoved"
        // start action.
        super.onTaskRemoved(rootIntent);

    }



    /**
     * Prepares the linked gallery media of a direct case captured with "offline_camera". It reads
     * the linked rows by case id and builds the upload list; a large unuploaded video is
     * compressed first and this method runs again afterwards, and an unreadable one ends the run.
     * With files to send it starts the linked-image apiCall, otherwise submitCaseLinking.
     */
    public void getLinkedImages(final CreateCase mDataModel) {
        // Reset for each pass, since compression re-enters this method.
        compressFlag = false;
        linkImagesArrayList = null;
        final ArrayList<LinkImages> images = new ArrayList<>();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                linkImagesArrayList = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getlinkedImages(mDataModel.getCase_id());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        boolean flag = (linkImagesArrayList != null) && (linkImagesArrayList.size() > 0);
                        if (flag) {
                            for (int i = 0; i < linkImagesArrayList.size(); i++) {
                                CapturedImages mData = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getCapturedImagesDataByPath(linkImagesArrayList.get(i).getImage_path());
                                if (mData != null) {
                                    // This is the branch where a captured-image record exists for
                                    // the link. An unuploaded mp4 continues only when
                                    // videoFileIsReadable returns true. A false result ends the
                                    // run with the corrupted-video notification.
                                    if (mData.getUploaded().equalsIgnoreCase("n") && mData.getImage_path().contains(".mp4")) {
                                        if (Utility.videoFileIsReadable(MyService.this, mData.getImage_path())) {
                                            // When isFileAtLeast5MB is true the video is
                                            // compressed and the pass stops. Otherwise it is
                                            // queued for upload as it is.
                                            if (Utility.isFileAtLeast5MB(new File(mData.getImage_path()))) {
                                                compressFlag = true;
                                                compressVideo(mData.getImage_path(), linkImagesArrayList.get(i).getFolderpath(), linkImagesArrayList.get(i).getFoldername(), mDataModel);
                                                break;
                                            } else {
                                                images.add(linkImagesArrayList.get(i));
                                            }
                                        } else {

                                            compressFlag = true;
                                            casefailedNotification(getString(R.string.folder_sync_video_corrupted));
                                            break;
                                        }
                                    } else if (linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("n") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("c")) {
                                        // An .mp4 whose stored path is gone is replaced by
                                        // Compressed_<foldername>.mp4 and then by the compressor's
                                        // temp copy; if neither exists the video is left out.
                                        if (mData.getImage_path().contains(".mp4")) {
                                            File comp;
                                                if(new File(linkImagesArrayList.get(i).getImage_path()).exists())
                                                {

                                                    images.add(linkImagesArrayList.get(i));
                                                }
                                                else
                                                {
                                                    // fall back to the compressed copy of the video
                                                    comp=  new File(getFilesDir().getAbsolutePath(), "Compressed_" + foldername+ ".mp4");
                                                    if(comp.exists())
                                                    {

                                                        linkImagesArrayList.get(i).setImage_path(comp.getAbsolutePath());
                                                        images.add(linkImagesArrayList.get(i));
                                                    }
                                                    else
                                                    {
                                                        // then to the compressor's temporary copy
                                                        comp=  new File(getFilesDir().getAbsolutePath()+ File.separator+"VideoCompressor/Temp/", foldername+ ".mp4");
                                                        if(comp.exists())
                                                        {

                                                            linkImagesArrayList.get(i).setImage_path(comp.getAbsolutePath());
                                                            images.add(linkImagesArrayList.get(i));
                                                        }
                                                    }

                                                }

                                        } else
                                            images.add(linkImagesArrayList.get(i));
                                    }

                                } else {
                                    // Without a captured record the same checks apply to the link
                                    // row: readable videos of 5 MB or more go to compression,
                                    // smaller ones are queued, unreadable ones end the run.
                                    if (linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("n") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("c")) {
                                        if (linkImagesArrayList.get(i).getImage_path().contains(".mp4")) {
                                            if (Utility.videoFileIsReadable(MyService.this, linkImagesArrayList.get(i).getImage_path())) {
                                                if (Utility.isFileAtLeast5MB(new File(linkImagesArrayList.get(i).getImage_path()))) {
                                                    compressFlag = true;
                                                    compressVideo(linkImagesArrayList.get(i).getImage_path(), linkImagesArrayList.get(i).getFolderpath(), linkImagesArrayList.get(i).getFoldername(), mDataModel);
                                                    break;
                                                } else {
                                                    images.add(linkImagesArrayList.get(i));
                                                }
                                            } else {

                                                compressFlag = true;
                                                casefailedNotification(getString(R.string.folder_sync_video_corrupted));
                                                break;
                                            }


                                        } else {
                                            images.add(linkImagesArrayList.get(i));
                                        }
                                    }
                                }
                            }
                        }
                        // Example: three links where the second is a 20 MB unuploaded video: the
                        // first is queued, the second goes to compression and the loop stops, so
                        // nothing is uploaded in this pass; after compression its record is "c",
                        // and with link status "n" the next pass queues all three.
                        if (!compressFlag) {
                            if (mRunning) {
                                if (images.size() > 0) {
                                    inc = 0;
                                    // The folder name passed on is the first linked row's, not
                                    // necessarily the first queued row's.
                                    apiCall(images, linkImagesArrayList.get(0).getFoldername(), mDataModel);
                                } else {
                                    submitCaseLinking(mDataModel);
                                }

                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A read error clears the run flags and records state 1 through
                        // Utility.serviceParams; no notice is posted.
                        if (pendingIntent != null && alarmManager != null)
                            alarmManager.cancel(pendingIntent);
                        mRunning = false;
                        isServiceRunning = false;
                        Utility.serviceParams(MyService.this, 1);
                    }
                });
    }

    /**
     * Compresses one linked video and hands the result to saveFiles. The source is first copied to
     * a temporary file; sizes above 50 MB use MEDIUM, above 25 MB HIGH, otherwise VERY_HIGH, e.g.
     * 30 MB gives HIGH ("high"). If the temporary copy fails, the video is marked "c" and
     * getLinkedImages runs again, which then queues it uncompressed.
     */
    public void compressVideo(final String path, String folderpath, String fname, final CreateCase mCitizenData) {
        Uri uri = Uri.fromFile(new File(path));
        tempFile = FileUtils.saveTempFile(fname + ".mp4", this, uri);
        // Output goes to Compressed_<fname>.mp4 in the files directory, the name deleteAllImages
        // and getLinkedImages look for.
        final File cacheFile = new File(getFilesDir(), "Compressed_" + fname + ".mp4");
        // The source size is kept for the compression report and for the captured-image row.
        final long filesize = new File(path).length();
        VideoQuality videoQuality = VideoQuality.VERY_HIGH;

        List<Uri> uris = new ArrayList<>();
        if (tempFile != null)
            uris.add(Uri.fromFile(tempFile));

        if (Utility.isFileGreaterThan50MB(new File(path))) {
            videoQuality = VideoQuality.MEDIUM;
            compressType = "medium";
        } else if (Utility.isFileGreaterThan25MB(new File(path))) {
            videoQuality = VideoQuality.HIGH;
            compressType = "high";
        }
        if (tempFile == null) {
            LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCapturedImage(reg_no, path, "c");
            getLinkedImages(mCitizenData);
        } else {
            VideoCompressor.start(getApplicationContext(), uris, false,
                    new StorageConfiguration(
                            cacheFile.getName(),
                            cacheFile.getAbsolutePath(),
                            cacheFile,
                            false
                    ),
                    new Configuration(
                            videoQuality,
                            false,
                            null,
                            false,
                            false,
                            null,
                            null
                    ), new CompressionListener() {
                        @Override
                        public void onStart(int index) {
                            // Compression start shows the default upload text.
                            generateNotification(0);
                        }

                        @Override
                        public void onSuccess(int index, long size, @Nullable String outputPath) {
                            Map<String, String> map = new HashMap<>();
                            Map<String, String> sp = new HashMap<>();
                            sp.put("case_id", reg_no);
                            sp.put("row_id", rowid + "");
                            sp.put("compression_type", compressType + "");
                            sp.put("cache_file_size",  cacheFile.length()+ "");
                            sp.put("original_file_size", filesize+ "");
                            map.put("err_post", "" + new Gson().toJson(sp));
                            map.put("status", "BGV Flow Compression Success");
                            map.put("err_code", "200");
                            map.put("err_msg", "Compression Success");
                            map.put("err_action", "Compresssion");
                            RetrofitClient.getInstance().errorApiCall(MyService.this, map);

                            new StringBuilder().append("save").append(cacheFile.length());
                            if(!cacheFile.getAbsolutePath().equalsIgnoreCase("") && cacheFile.exists()&&cacheFile.length()>100000) {
                                new StringBuilder().append("save").append(cacheFile.length());
                                saveFiles(cacheFile.getAbsolutePath(), path, tempFile.getAbsolutePath(), filesize, 1, mCitizenData);

                                Toast.makeText(getApplicationContext(), getString(R.string.myservice_compression_done), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                new StringBuilder().append("not saved").append(cacheFile.length());
                                saveFiles(cacheFile.getAbsolutePath(), path, tempFile.getAbsolutePath(), filesize, 2, mCitizenData);
                            }



                        }

                        @Override
                        public void onFailure(int index, @NotNull String failureMessage) {
                            if (cacheFile.exists())
                                cacheFile.delete();

                            compressType = "failed";
                            Map<String, String> map = new HashMap<>();
                            Map<String, String> sp = new HashMap<>();
                            sp.put("case_id", reg_no);
                            sp.put("row_id", rowid + "");
                            sp.put("compression_type", compressType + "");
                            sp.put("cache_file_size", cacheFile.length()+"");
                            sp.put("original_file_size", filesize+"");
                            map.put("err_post", "" + new Gson().toJson(sp));
                            map.put("status", "Compression Failure");
                            map.put("err_code", "400");
                            map.put("err_msg", "Compression Failure");
                            map.put("err_action", "Compresssion");
                            RetrofitClient.getInstance().errorApiCall(MyService.this, map);

                            saveFiles(cacheFile.getAbsolutePath(), path, tempFile.getAbsolutePath(), filesize, 2, mCitizenData);


                        }

                        @Override
                        public void onProgress(int index, float percent) {
                        }

                        @Override
                        public void onCancelled(int index) {

                        }
                    });

        }
    }

    /**
     * from 1 copies source over destination; any other value deletes source. Afterwards the
     * destination must exist and be readable: then its record is marked "c" with the compression
     * label and the source size and getLinkedImages runs again; otherwise the corrupted-video
     * failure is shown.
     */
    public void saveFiles(final String source, final String destination, final String temp, final long filesize, final int from, final CreateCase mCitizenData) {
        new File(temp);
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {


                if (from == 1) {

                    if (!source.equalsIgnoreCase("") && new File(source).exists())
                        Utility.copyFile(MyService.this, source, destination);
                } else {
                    if (new File(source).exists()) {
                        new File(source).delete();
                    }
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {

                        // The readability check guards the copy: a destination that cannot be read
                        // as a video ends the run instead of being uploaded.
                        if (new File(destination).exists() && Utility.videoFileIsReadable(MyService.this, destination)) {
                            LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCapturedImage(reg_no, destination, "c", compressType, filesize+"");
                            getLinkedImages(mCitizenData);
                        } else {


                            casefailedNotification(getString(R.string.folder_sync_video_cpt));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Failure notice for linked-image and compression problems on id 3: marks the folder link sync
     * of reg_no with "1", ends the run, opens ImagesActivity on tap and tells the case-image
     * screens about reg_no with status 2. Unlike the status overload it leaves the queue row alone
     * and does not continue.
     */
    public void casefailedNotification(String res) {
        if (mNotifyManager != null) {
            mNotifyManager.cancel(1);
        }


        LocalDB.getInstance(MyService.this).getDb().meltevelDao().updatefolderImageLinkSync("1", reg_no, "");
        mNotifyManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Notification Channel Creation for API 26+
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getManager(getApplicationContext()).createNotificationChannel(notificationChannel);
            mBuilder2 = new NotificationCompat.Builder(this, "adroitauto");

        } else {
            mBuilder2 = new NotificationCompat.Builder(this);
        }

        // The same network-style messages as in the status overload are shown as the no-internet
        // text.
        if (res == null || res.equals("") || res.contains("timeout") || res.equals("http_gateway_timeout")
                || res.equals("http_client_timeout")
                || res.equals("http_bad_gateway") || res
                .equals("http_internal_error") || res.equals(
                "http_req_too_long") || res.contains(
                "failed to connect to ") || res.contains(
                "Failed to connect to ") || res.contains(
                "Unable to resolve host")) {
            res = getString(R.string.oops_no_internet);
        }
        mRunning = false;
        isServiceRunning = false;
        Intent notificationIntent = new Intent(this, ImagesActivity.class);
        notificationIntent.putExtra("from", "service");
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder2.setContentTitle(reg_no + getString(R.string.folder_sync_img_link_failed))
                .setContentText(res).setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent).setPriority(
                NotificationCompat.PRIORITY_MIN).setStyle(
                new NotificationCompat.BigTextStyle().bigText(
                        res)).setOnlyAlertOnce(true);


        // State 1 is recorded here, as in getLinkedImages's error path, not the 0 of the normal
        // stop paths.
        Utility.serviceParams(MyService.this, 1);
        if (CaseImageOfflineFragment.caseImageFragment != null)
            CaseImageOfflineFragment.caseImageFragment.updateData(reg_no, 2);

        if (CaseImageOnlineFragment.caseImageFragment != null)
            CaseImageOnlineFragment.caseImageFragment.updateData(reg_no, 2);


        mBuilder2.setProgress(0, 0, false);
        mNotifyManager2.cancel(3);
        mBuilder2.build().flags |= Notification.FLAG_AUTO_CANCEL;
        startForeground(3, mBuilder2.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Uploads the head linked image and calls itself for the next one; the last accepted file
     * leads to submitCaseLinking. Location and capture time come from the captured-image record
     * when there is one, else from EXIF, else from the current location and time.
     */
    void apiCall(final ArrayList<LinkImages> result, final String folder_name, final CreateCase createCase) {
        String image_path1 = result.get(0).getImage_path();
        // This local case_id is the link row's own and is what the success callback uses to mark
        // the row; the service field is sent separately below.
        String case_id = result.get(0).getCase_id();
        final CapturedImages capturedImages = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getCapturedImagesDataByPath(image_path1);
        String date = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
        HashMap map = new HashMap<>();

        // "restart" is "1" only on the first call of a batch, which also fixes count and max to
        // the batch size.
        if (!showflag) {
            count = result.size();
            showflag = true;
            max = result.size();
            map.put("restart", "1");
        } else {
            map.put("restart", "0");
        }

        generateNotification(inc, max, 0);
        inc++;
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            map.put("customer_req", "0");
            map.put("created_by_user_id", "");

        }

        if (image_path1.contains(".mp4")) {

            if (capturedImages != null) {
                map.put("latitude", capturedImages.getLatitude() + "");
                map.put("longitude", capturedImages.getLongitude() + "");
                map.put("capture_time", capturedImages.getCaptured_time());
            } else {
                try {
                    // For a video without a record the EXIF of the next item is used, and only
                    // when at least three items remain; e.g. with two items left the current
                    // location and time are sent.
                    if (result.size() > 2) {
                        // location and time of a video are taken from the next captured item
                        ExifInterface ei = new ExifInterface(result.get(1).getImage_path());
                        String date1 = Utility.getDateFromExif(ei);
                        if (date1 == null) {
                            date1 = date;
                        }
                        String att_lat = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String att_lat_ref = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String att_long = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String att_long_ref = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

                        if (att_lat != null && att_lat_ref != null && att_long != null && att_long_ref != null) {
                            // EXIF stores unsigned values with a reference letter; "N" and "E"
                            // keep the sign, any other reference negates the value.
                            if (att_lat_ref.equals("N")) {
                                map.put("latitude", GPS.convertToDegree(att_lat) + "");
                            } else {
                                map.put("latitude", (0 - GPS.convertToDegree(att_lat)) + "");
                            }

                            if (att_long_ref.equals("E")) {
                                map.put("longitude", GPS.convertToDegree(att_long) + "");
                            } else {
                                map.put("longitude", (0 - GPS.convertToDegree(att_long)) + "");
                            }
                        } else {
                            map.put("latitude", LocationUpdates.lat + "");
                            map.put("longitude", LocationUpdates.lng + "");
                        }
                        map.put("capture_time", date1);
                    } else {
                        map.put("latitude", LocationUpdates.lat + "");
                        map.put("longitude", LocationUpdates.lng + "");
                        map.put("capture_time", date);
                    }
                } catch (Exception ex) {
                    map.put("latitude", LocationUpdates.lat + "");
                    map.put("longitude", LocationUpdates.lng + "");
                    map.put("capture_time", date);
                } finally {
                    if (capturedImages != null) {
                        map.put("latitude", capturedImages.getLatitude() + "");
                        map.put("longitude", capturedImages.getLongitude() + "");
                        map.put("capture_time", capturedImages.getCaptured_time());
                    }
                }
            }
        } else {
            if (capturedImages != null) {
                map.put("latitude", capturedImages.getLatitude() + "");
                map.put("longitude", capturedImages.getLongitude() + "");
                map.put("capture_time", capturedImages.getCaptured_time());
            } else {
                try {
                    // A still image without a record reads its own EXIF; an unreadable file falls
                    // back to the current location and time.
                    ExifInterface ei = new ExifInterface(image_path1);
                    String date1 = Utility.getDateFromExif(ei);
                    if (date1 == null) {
                        date1 = date;
                    }

                    String att_lat = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String att_lat_ref = ei.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                    String att_long = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String att_long_ref = ei.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

                    if (att_lat != null && att_lat_ref != null && att_long != null && att_long_ref != null) {
                        if (att_lat_ref.equals("N")) {
                            map.put("latitude", GPS.convertToDegree(att_lat) + "");
                        } else {
                            map.put("latitude", (0 - GPS.convertToDegree(att_lat)) + "");
                        }

                        if (att_long_ref.equals("E")) {
                            map.put("longitude", GPS.convertToDegree(att_long) + "");
                        } else {
                            map.put("longitude", (0 - GPS.convertToDegree(att_long)) + "");
                        }
                    } else {
                        map.put("latitude", LocationUpdates.lat + "");
                        map.put("longitude", LocationUpdates.lng + "");
                    }
                    map.put("capture_time", date1);
                } catch (Exception ex) {
                    map.put("latitude", LocationUpdates.lat + "");
                    map.put("longitude", LocationUpdates.lng + "");
                    map.put("capture_time", date);

                } finally {

                    if (capturedImages != null) {
                        map.put("latitude", capturedImages.getLatitude() + "");
                        map.put("longitude", capturedImages.getLongitude() + "");
                        map.put("capture_time", capturedImages.getCaptured_time());
                    }


                }
            }
        }
        try {
            map.put("filesize", new File(image_path1).length() + "");
            // With a record, its stored size (or the current length when it is "0") and compress
            // type are sent alongside the current filesize.
            if (capturedImages != null) {
                map.put("original_file_size", capturedImages.getFile_size().equalsIgnoreCase("0") ? new File(image_path1).length() + "" : capturedImages.getFile_size() + "");
                map.put("compressType", capturedImages.getCompress_type());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Type from the path, first match wins: "backgroundselfie" gives secret_selfie, "wav"
        // audio, "signature" signature, ".mp4" video, otherwise image; e.g. ".../signature_1.jpg"
        // gives signature.
        if (image_path1.contains("backgroundselfie")) {
            map.put("image_type", "secret_selfie");

        } else if (image_path1.contains("wav")) {
            map.put("image_type", "audio");

        } else if (image_path1.contains("signature")) {
            map.put("image_type", "signature");
        } else {
            if (image_path1.contains(".mp4")) {
                map.put("image_type", "video");
            } else {
                map.put("image_type", "image");

            }
        }


        map.put("device_current_time", Utility.getCurrentDate());
        map.put("image_id", result.get(0).getImage_id());
        map.put("case_id", result.get(0).getCase_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("reg_no", reg_no);
        map.put("foldername", foldername);
        // is_direct "1" and the folder names mark these uploads as linked-gallery media of a
        // direct case.
        map.put("is_direct", "1");
        map.put("capture_type", cam_type);
        map.put("folder_name", folder_name);
        map.put("owner_mobile", createCase.getCp_mobile());
        map.put("feature_group_id", result.get(0).getFeature_group_id());
        map.put("case_auto_id", case_auto_id);
        map.put("secondary_case_id", secondary_case_id);
        /**case linking*/
        map.put("action", getResources().getString(R.string.offline_gallery_caselinking_mediaupload));


        int view_file = 1;
        if (image_path1.contains(".mp4")) {
            view_file = 2;
        } else if (image_path1.contains(".wav")) {
            view_file = 3;
        }

        // The part is built with getMultiPartDirect, so the server receives it under
        // "gallery_files".
        RetrofitClient.getInstance().getNoCryptResImages(MyService.this, map, getMultiPartDirect(image_path1, view_file), new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject job = new JSONObject(res);
                    int status = job.getInt("status");
                    // On status 1 the link row is marked "y" by its case id and path and the head
                    // is removed. Missing files after it are skipped, up to two inline and the
                    // rest in continueLinkedUpload, before the next request.
                    if (status == 1) {
                        String url = job.getString("url");
                        String fieldname = job.getString("fieldname");
                        LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateLinkedImages(case_id, image_path1, "y");
                        result.remove(0);

                        if (result.size() > 0) {
                            if (new File(result.get(0).getImage_path()).exists()) {
                                if (mRunning) {
                                    apiCall(result, folder_name, createCase);
                                }
                            } else {
                                result.remove(0);
                                if (result.size() > 0) {
                                    if (new File(result.get(0).getImage_path()).exists()) {
                                        if (mRunning) {
                                            apiCall(result, folder_name, createCase);
                                        }
                                    } else {
                                        result.remove(0);
                                        continueLinkedUpload(result, folder_name, createCase);
                                    }
                                } else {
                                    if (mRunning) {
                                        generateNotification(inc, max, 1);
                                        showflag = false;
                                        submitCaseLinking(createCase);
                                    }
                                }
                            }
                        } else {
                            if (mRunning) {
                                generateNotification(inc, max, 1);
                                showflag = false;
                                submitCaseLinking(createCase);
                            }
                        }
                    } else {
                        // Any other status goes to apiErrorStatusRes; delete_case is not handled
                        // for this request.
                        apiErrorStatusRes(status, job);
                    }
                } catch (Exception ex) {
                    // A response that cannot be read posts status 0 and keeps the queue row.
                    casefailedNotification(0, ex.getMessage());
                }

            }

            @Override
            public void onFailure(String res) {
                casefailedNotification(res.contains(".php") ? 1 : 0, res);

            }
        });

    }


    /**
     * Drops heads whose file is gone, e.g. [missing, missing, present] becomes [present], then
     * uploads the next one or submits the linking when nothing is left. A stopped run does
     * neither.
     */
    private void continueLinkedUpload(ArrayList<LinkImages> result, String folder_name, CreateCase createCase) {
        while (result.size() > 0 && !new File(result.get(0).getImage_path()).exists()) {
            result.remove(0);
        }
        if (mRunning) {
            if (result.size() > 0) {
                apiCall(result, folder_name, createCase);
            } else {
                generateNotification(inc, max, 1);
                showflag = false;
                submitCaseLinking(createCase);
            }
        }
    }

    /**
     * Finishes a linked case with the media count, reg_no and owner mobile. On status 1 it posts
     * success, deletes the case with its files, marks the link sync "3" and, when the folder sync
     * is done (is_sync "1" and sync_completed "y"), marks the folder "3". delete_case "y" only
     * posts the served notice here.
     */
    public void submitCaseLinking(final CreateCase createCase) {


        // Stage 5 shows the case-data submit text.
        generateNotification(5);

        HashMap<String, String> map = new HashMap<>();
        map.put("count", count + "");
        map.put("reg_no", reg_no);
        map.put("foldername", foldername);

        map.put("device_current_time", Utility.getCurrentDate());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            map.put("customer_req", "0");

        }
        map.put("is_direct", "1");

        map.put("case_id", createCase.getCase_id());
        map.put("owner_mobile", createCase.getCp_mobile());
        map.put("employee_id", Pref.getIn().getEmp_id());
        /**case linking*/
        map.put("action", getResources().getString(R.string.offline_gallery_caselinking_sync));
        map.put("capture_type", cam_type);

        RetrofitClient.getInstance().apiCall(MyService.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject job = new JSONObject(res);
                    int status = job.getInt("status");

                    if (status == 1) {
                        try {
                            updateNotification(1);
                            // The delete chain reloads the queue, so the next case starts once it
                            // completes.
                            deleteOfflineCase(case_id, true);
                            LocalDB.getInstance(MyService.this).getDb().meltevelDao().updatefolderImageLinkSync("3", reg_no);
                            Folder locFolder = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getFolder(foldername);
                            if (locFolder != null) {
                                if (locFolder.getIs_sync().equalsIgnoreCase("1") && locFolder.getSync_completed().equalsIgnoreCase("y")) {

                                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().updatefolderSync("3", foldername, "y");

                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {

                        if (job.has("delete_case")) {
                            try {
                                if (job.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(job.getString("title"), job.getString("msg"));
                                } else {
                                    apiErrorStatusRes(status, job);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, job);
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                casefailedNotification(res.contains(".php") ? 1 : 0, res);

            }
        });

    }

    /**
     * Logs the user out after an isIsMnova run empties the queue. other_user_login is "1" for
     * customers, "2" for guests and "" otherwise. On status 1 it clears notifications, stops this
     * service and (for non-BGV users) FolderSyncService, cancels jobs or disables
     * ConnectivityReceiver, clears the login state, preferences and tables, and opens the login
     * screen on a new cleared task. A transport failure does nothing.
     */
    public void logoutUser() {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("employee_id", Pref.getIn().getEmp_id());
        hm.put("force_logout", "1");
        if (Pref.getIn().isCustomer()) {
            hm.put("other_user_login", "1");
        } else if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            hm.put("other_user_login", "2");
        } else {
            hm.put("other_user_login", "");
        }
        hm.put("action", getResources().getString(R.string.app_logout));
        RetrofitClient.getInstance().apiCall(MyService.this, hm, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject job = new JSONObject(res);
                    int status = job.getInt("status");
                    // A missing "details" key throws here, and the whole logout is then skipped,
                    // even when status is 1; the data error is shown instead.
                    String details = job.getString("details");
                    if (status == 1) {

                        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        nm.cancelAll();

                        // stopService ends this service; the "stop" action on the intent does not
                        // change that.
                        Intent my = new Intent(MyService.this, MyService.class);
                        my.setAction("stop");
                        stopService(my);

                        if (!Pref.getIn().isBGVVuser()) {
                            Intent serv = new Intent(MyService.this, FolderSyncService.class);
                            serv.setAction("stop");
                            stopService(serv);
                        }

                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                            jobScheduler.cancelAll();
                        } else {
                            ComponentName component = new ComponentName(MyService.this, ConnectivityReceiver.class);
                            MyService.this.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        }

                        if (Pref.getIn().isIsMnova()) {
                            Toast.makeText(MyService.this, "Proposal was submitted successfully", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MyService.this, "Case was submitted successfully", Toast.LENGTH_SHORT).show();
                        }
                        // Login state, preferences and local tables are cleared before the login
                        // screen opens, so it starts with no saved user.
                        try {
                            Pref.getIn().setUserLoginStatus(false);
                            Pref.clearData();//clear neccessary data
                            LocalDB.getInstance(MyService.this).deleteDataTables();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Intent intent = new Intent(MyService.this, LoginActivityNew.class);
                        // NEW_TASK is needed to start an activity from a service; CLEAR_TASK
                        // removes the old screens behind the login screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                                Intent.FLAG_ACTIVITY_NO_ANIMATION |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("logout", "logout");
                        startActivity(intent);
                        try {


                            Utility.eventTrack(MyService.this, getClass().getName() + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Force logout done", "forcelogout");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(MyService.this, getString(R.string.data_connection_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String res) {

            }
        });

    }


    // Walks the screen's value blocks and collects image, video, signature and audio entries for upload;
    // entries without a local file are stored in fieldValuesHashMap instead.
    public class UploadImageTask extends AsyncTask<Screen_3, Integer, ArrayList<String>> {
        /**
         * Case mode and capture type; cam_type here shadows the service field of the same name.
         */
        String from;
        String cam_type;

        public UploadImageTask(String from, String cam_type) {
            this.from = from;
            this.cam_type = cam_type;
        }


        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            // A missing mandatory item shows one toast, video first, and the case is neither
            // uploaded nor saved.
            if (videoValidflag) {
                Toast.makeText(MyService.this, MyService.this.getString(R.string.myservice_capture_video), Toast.LENGTH_SHORT).show();
            } else if (vehicleValidflag) {
                Toast.makeText(MyService.this, MyService.this.getString(R.string.myservice_capture_img), Toast.LENGTH_SHORT).show();
            } else if (signatureValidflag) {
                Toast.makeText(MyService.this, MyService.this.getString(R.string.myservice_capture_signature), Toast.LENGTH_SHORT).show();
            } else {

                // Offline: the flags are cleared and progress saved as step "4" with screens 3 and
                // 4 pending.
                if (Utility.checkInternetConnection(MyService.this)) {
                    if (result.size() > 0) {
                        if (mRunning) {
                            apiCall(result, result.get(0), from, cam_type);
                        }
                    } else {
                        // nothing left to upload: update the offline case data

                        if (from.equalsIgnoreCase("xpress")) {

                            // Nothing to upload: Xpress cases use the overload that passes the
                            // mode on; the others use the nine-argument one. Both save as submit_3
                            // and lead to the final submit.
                            template_data = finalTemplateCreation();
                            updateFromOffline("submit_3", "4", field_values, template_data, rowid, false, false, false, true, from);
                        } else {
                            template_data = finalTemplateCreation();
                            updateFromOffline("submit_3", "4", field_values, template_data, rowid, false, false, false, true);
                        }
                    }
                } else {

                    mRunning = false;
                    isServiceRunning = false;

                    template_data = finalTemplateCreation();
                    updateCaseScreen(MyService.this, "4", field_values, template_data, case_id, rowid, false, false, true, true);

                }


            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            videoValidflag = false;
            vehicleValidflag = false;
            signatureValidflag = false;
            inc = 0;


        }

        @Override
        protected ArrayList<String> doInBackground(Screen_3... params) {
            Screen_3 localScreen3 = params[0];

            // The queue is rebuilt from scratch each time, so entries left from an earlier batch
            // are dropped.
            imagesDataList.clear();


            for (int i = 0; i < localScreen3.getValues().size(); i++) {
                String blockId = localScreen3.getValues().get(i).getId();
                Values value1 = localScreen3.getValues().get(i);

                if (!cam_type.equalsIgnoreCase("gallery")) {
                    if (value1.getBlock_type().equalsIgnoreCase("video_group")) {
                        for (int k = 0; k < value1.getImages().size(); k++) {
                            if (value1.getImages().get(k).getValidation_rules().getMandatory() == 1 && value1.getImages().get(k).getValue().equalsIgnoreCase("")) {
                                videoValidflag = true;
                            }
                            if (value1.getImages().get(k).getValue().equalsIgnoreCase("") || value1.getImages().get(k).getValue().contains("http")) {
                                FieldValuesAuto valuesimage = new FieldValuesAuto();
                                valuesimage.setValue(value1.getImages().get(k).getFieldname());
                                valuesimage.setLongitude(value1.getImages().get(k).getLongitude());
                                valuesimage.setLatitude(value1.getImages().get(k).getLatitude());
                                fieldValuesHashMap.put(value1.getImages().get(k).getId() + "", valuesimage);
                            } else {
                                // A video whose stored path is gone falls back, in order, to
                                // Compressed_<foldername>.mp4 and the temp <foldername>.mp4 when a
                                // folder name is set, otherwise to
                                // Compressed_Automobile_<rowid>.mp4 and the temp
                                // Automobile_<rowid>.mp4; if none exists the video is neither
                                // queued nor recorded.
                                File file = new File(value1.getImages().get(k).getValue());
                                if (file.exists()) {
                                    count++;
                                    // Example: block "b1", image "i7", path "/v.mp4" gives
                                    // "b1@@@i7@@@video@@@/v.mp4@@@video@@@" followed by latitude,
                                    // longitude, capture time, compress type and file size.
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + value1.getImages().get(k).getValue() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                } else {
                                    if (foldername != null && !foldername.equalsIgnoreCase("")) {

                                        file = new File(getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                                        if (file.exists()) {
                                            count++;
                                            imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + file.getAbsolutePath() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());

                                        } else {
                                            file = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", foldername + ".mp4");
                                            if (file.exists()) {
                                                count++;
                                                imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + file.getAbsolutePath() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());

                                            }
                                        }
                                    } else {
                                        file = new File(getFilesDir().getAbsolutePath(), "Compressed_Automobile_" + rowid + ".mp4");

                                        if (file.exists()) {
                                            count++;
                                            imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + file.getAbsolutePath() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());

                                        } else {
                                            file = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "Automobile_" + rowid + ".mp4");
                                            if (file.exists()) {
                                                count++;
                                                imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + file.getAbsolutePath() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (value1.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                        for (int k = 0; k < value1.getImages().size(); k++) {
                            if (value1.getImages().get(k).getValidation_rules().getMandatory() == 1 && value1.getImages().get(k).getValue().equalsIgnoreCase("")) {
                                signatureValidflag = true;
                            }
                            if (value1.getImages().get(k).getValue().equalsIgnoreCase("") || value1.getImages().get(k).getValue().contains("http")) {
                                FieldValuesAuto valuesimage = new FieldValuesAuto();
                                valuesimage.setValue(value1.getImages().get(k).getFieldname());
                                valuesimage.setLongitude(value1.getImages().get(k).getLongitude());
                                valuesimage.setLatitude(value1.getImages().get(k).getLatitude());
                                fieldValuesHashMap.put(value1.getImages().get(k).getId() + "", valuesimage);
                            } else {
                                count++;
                                // Signature items are typed "signature" and other items in this
                                // block "image"; both use the category "signature".
                                if (value1.getImages().get(k).getElement_type().equalsIgnoreCase("signature")) {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@signature@@@" + value1.getImages().get(k).getValue() + "@@@signature@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                } else {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@image@@@" + value1.getImages().get(k).getValue() + "@@@signature@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                }
                            }
                        }
                    } else if (value1.getBlock_type().equalsIgnoreCase("image_group")) {
                        // Vehicle images come from specialImagesArray and carry their group id at
                        // index 0 and the category "vehicle".
                        for (int k = 0; k < specialImagesArray.size(); k++) {
                            String specialBlockId = specialImagesArray.get(k).getId();
                            for (int l = 0; l < specialImagesArray.get(k).getImages().size(); l++) {
                                if (specialImagesArray.get(k).getImages().get(l).getValidation_rules().getMandatory() == 1 && specialImagesArray.get(k).getImages().get(l).getValue().equalsIgnoreCase("")) {
                                    vehicleValidflag = true;
                                }
                                if (specialImagesArray.get(k).getImages().get(l).getValue().equalsIgnoreCase("") || specialImagesArray.get(k).getImages().get(l).getValue().contains("http")) {
                                    FieldValuesAuto valuesimage = new FieldValuesAuto();
                                    valuesimage.setValue(specialImagesArray.get(k).getImages().get(l).getFieldname());
                                    valuesimage.setLongitude(specialImagesArray.get(k).getImages().get(l).getLongitude());
                                    valuesimage.setLatitude(specialImagesArray.get(k).getImages().get(l).getLatitude());
                                    fieldValuesHashMap.put(specialImagesArray.get(k).getImages().get(l).getId() + "", valuesimage);
                                } else {
                                    count++;
                                    imagesDataList.add(specialBlockId + "@@@" + specialImagesArray.get(k).getImages().get(l).getId() + "@@@image@@@" + specialImagesArray.get(k).getImages().get(l).getValue() + "@@@vehicle@@@" + specialImagesArray.get(k).getImages().get(l).getLatitude() + "@@@" + specialImagesArray.get(k).getImages().get(l).getLongitude() + "@@@" +specialImagesArray.get(k).getImages().get(l).getCapture_time()+ "@@@" + specialImagesArray.get(k).getImages().get(l).getCompressType() + "@@@" + specialImagesArray.get(k).getImages().get(l).getFile_size());
                                }
                            }
                        }
                    } else if (value1.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                        for (int k = 0; k < value1.getImages().size(); k++) {
                            if (value1.getImages().get(k).getValue().equalsIgnoreCase("") || value1.getImages().get(k).getValue().contains("http")) {
                                FieldValuesAuto valuesimage = new FieldValuesAuto();
                                valuesimage.setValue(value1.getImages().get(k).getFieldname());
                                valuesimage.setLongitude(value1.getImages().get(k).getLongitude());
                                valuesimage.setLatitude(value1.getImages().get(k).getLatitude());
                                fieldValuesHashMap.put(value1.getImages().get(k).getId() + "", valuesimage);
                            } else {
                                count++;
                                // Audio selfies are typed "audio" and other items "image"; both
                                // use the category "hidden", which apiCall turns into
                                // "secret_selfie" for images.
                                if (value1.getImages().get(k).getElement_type().equalsIgnoreCase("audio")) {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@audio@@@" + value1.getImages().get(k).getValue() + "@@@hidden@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                } else {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@image@@@" + value1.getImages().get(k).getValue() + "@@@hidden@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                }
                            }
                        }
                    }
                } else {
                    if (value1.getBlock_type().equalsIgnoreCase("video_group")) {
                        for (int k = 0; k < value1.getImages().size(); k++) {
                            if (value1.getImages().get(k).getValidation_rules().getMandatory() == 1 && value1.getImages().get(k).getValue().equalsIgnoreCase("")) {
                                videoValidflag = true;
                            }
                            if (value1.getImages().get(k).getValue().equalsIgnoreCase("") || value1.getImages().get(k).getValue().contains("http")) {
                                FieldValuesAuto valuesimage = new FieldValuesAuto();
                                valuesimage.setValue(value1.getImages().get(k).getFieldname());
                                valuesimage.setLongitude(value1.getImages().get(k).getLongitude());
                                valuesimage.setLatitude(value1.getImages().get(k).getLatitude());
                                fieldValuesHashMap.put(value1.getImages().get(k).getId() + "", valuesimage);
                            } else {
                                File file = new File(value1.getImages().get(k).getValue());
                                if (file.exists()) {
                                    count++;
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + value1.getImages().get(k).getValue() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                } else {
                                    // Gallery captures only try the row-named compressed video and
                                    // then the temp copy.
                                    file = new File(getFilesDir().getAbsolutePath(), "Compressed_Automobile_" + rowid + ".mp4");


                                    if (file.exists()) {
                                        count++;
                                        imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + file.getAbsolutePath() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());

                                    } else {
                                        file = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "Automobile_" + rowid + ".mp4");
                                        if (file.exists()) {
                                            count++;
                                            imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + file.getAbsolutePath() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());

                                        }
                                    }
                                }
                            }
                        }
                    } else if (value1.getBlock_type().equalsIgnoreCase("signature_docs_group")) {

                        for (int k = 0; k < value1.getImages().size(); k++) {
                            if (value1.getImages().get(k).getValidation_rules().getMandatory() == 1 && value1.getImages().get(k).getValue().equalsIgnoreCase("")) {
                                signatureValidflag = true;
                            }
                            if (value1.getImages().get(k).getValue().equalsIgnoreCase("") || value1.getImages().get(k).getValue().contains("http")) {
                                FieldValuesAuto valuesimage = new FieldValuesAuto();
                                valuesimage.setValue(value1.getImages().get(k).getFieldname());
                                valuesimage.setLongitude(value1.getImages().get(k).getLongitude());
                                valuesimage.setLatitude(value1.getImages().get(k).getLatitude());
                                fieldValuesHashMap.put(value1.getImages().get(k).getId() + "", valuesimage);
                            } else {
                                count++;
                                if (value1.getImages().get(k).getElement_type().equalsIgnoreCase("signature")) {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@signature@@@" + value1.getImages().get(k).getValue() + "@@@signature@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                } else {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@image@@@" + value1.getImages().get(k).getValue() + "@@@signature@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                }
                            }
                        }
                    } else if (value1.getBlock_type().equalsIgnoreCase("image_group")) {

                        for (int k = 0; k < specialImagesArray.size(); k++) {
                            String specialBlockId = specialImagesArray.get(k).getId();
                            for (int l = 0; l < specialImagesArray.get(k).getImages().size(); l++) {


                                // In gallery mode vehicle images are queued or recorded without
                                // the mandatory check.
                                if (specialImagesArray.get(k).getImages().get(l).getValue().equalsIgnoreCase("") || specialImagesArray.get(k).getImages().get(l).getValue().contains("http")) {
                                    FieldValuesAuto valuesimage = new FieldValuesAuto();
                                    valuesimage.setValue(specialImagesArray.get(k).getImages().get(l).getFieldname());
                                    valuesimage.setLongitude(specialImagesArray.get(k).getImages().get(l).getLongitude());
                                    valuesimage.setLatitude(specialImagesArray.get(k).getImages().get(l).getLatitude());
                                    fieldValuesHashMap.put(specialImagesArray.get(k).getImages().get(l).getId() + "", valuesimage);
                                } else {
                                    count++;
                                    imagesDataList.add(specialBlockId + "@@@" + specialImagesArray.get(k).getImages().get(l).getId() + "@@@image@@@" + specialImagesArray.get(k).getImages().get(l).getValue() + "@@@vehicle@@@" + specialImagesArray.get(k).getImages().get(l).getLatitude() + "@@@" + specialImagesArray.get(k).getImages().get(l).getLongitude() + "@@@" + specialImagesArray.get(k).getImages().get(l).getCapture_time() + "@@@" + specialImagesArray.get(k).getImages().get(l).getCompressType() + "@@@" + specialImagesArray.get(k).getImages().get(l).getFile_size());
                                }
                            }
                        }



                    } else if (value1.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                        for (int k = 0; k < value1.getImages().size(); k++) {
                            if (value1.getImages().get(k).getValue().equalsIgnoreCase("") || value1.getImages().get(k).getValue().contains("http")) {
                                FieldValuesAuto valuesimage = new FieldValuesAuto();
                                valuesimage.setValue(value1.getImages().get(k).getFieldname());
                                valuesimage.setLongitude(value1.getImages().get(k).getLongitude());
                                valuesimage.setLatitude(value1.getImages().get(k).getLatitude());
                                fieldValuesHashMap.put(value1.getImages().get(k).getId() + "", valuesimage);
                            } else {
                                count++;
                                if (value1.getImages().get(k).getElement_type().equalsIgnoreCase("audio")) {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@audio@@@" + value1.getImages().get(k).getValue() + "@@@hidden@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                } else {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@image@@@" + value1.getImages().get(k).getValue() + "@@@hidden@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                }
                            }
                        }
                    }
                }
            }

            // The returned list is the imagesDataList field itself, so the removals apiCall makes
            // also shrink the field.
            return imagesDataList;
        }

    }

    /**
     * Collects the captured videos, signatures, images and audio of a screen into an
     * upload list ("@@@"-separated entries) and records the empty fields; then starts
     * the upload or updates the case.
     */
    public class UploadBGVImageTask extends AsyncTask<Screen_3, Integer, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            // Clears the flags and inc before the scan, as UploadImageTask does.
            super.onPreExecute();

            videoValidflag = false;
            vehicleValidflag = false;
            signatureValidflag = false;
            inc = 0;
        }

        @Override
        protected ArrayList<String> doInBackground(Screen_3... params) {

            // Same scan as UploadImageTask without the gallery split: video fallbacks are
            // Compressed_BGV_<rowid>.mp4 and then the temp BGV_<rowid>.mp4; unsent videos,
            // signatures and vehicle images are recorded as FieldValues and audio selfies as
            // FieldValuesAuto.
            Screen_3 screen3 = params[0];

            imagesDataList.clear();

            for (int i = 0; i < screen3.getValues().size(); i++) {

                String block_Id = screen3.getValues().get(i).getId();

                if (screen3.getValues().get(i).getBlock_type().equalsIgnoreCase("video_group")) {

                    Values results = screen3.getValues().get(i);

                    for (int j = 0; j < results.getImages().size(); j++) {

                        if (results.getImages().get(j).getValidation_rules().getMandatory() == 1 && results.getImages().get(j).getValue().equalsIgnoreCase("")) {
                            videoValidflag = true;
                        }


                        // Only non-empty local values are queued; empty and "http" values are
                        // recorded in fieldValuesHashMap instead.
                        if (!results.getImages().get(j).getValue().equalsIgnoreCase("") && !results.getImages().get(j).getValue().contains("http")) {

                            File compressedVideo = new File(results.getImages().get(j).getValue());
                            if (compressedVideo.exists()) {

                                count++;
                                imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@video@@@" + results.getImages().get(j).getValue() + "@@@video@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());

                            } else {

                                File comp = new File(getFilesDir().getAbsolutePath(), "Compressed_BGV_" + rowid + ".mp4");
                                if (comp.exists()) {
                                    count++;
                                    imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@video@@@" + comp.getAbsolutePath() + "@@@video@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());
                                } else {

                                    File compressedData = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "BGV_" + rowid + ".mp4");

                                    if (compressedData.exists()) {

                                        count++;

                                        imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@video@@@" + compressedData.getAbsolutePath() + "@@@video@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());
                                    }
                                }
                            }

                        } else {

                            FieldValues values = new FieldValues();
                            values.setValue(results.getImages().get(j).getFieldname());
                            values.setLongitude(results.getImages().get(j).getLongitude());
                            values.setLatitude(results.getImages().get(j).getLatitude());
                            fieldValuesHashMap.put(results.getImages().get(j).getId() + "", values);

                        }
                    }
                } else if (screen3.getValues().get(i).getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                    Values results = screen3.getValues().get(i);

                    for (int j = 0; j < results.getImages().size(); j++) {

                        if (results.getImages().get(j).getValidation_rules().getMandatory() == 1 && results.getImages().get(j).getValue().equalsIgnoreCase("")) {
                            signatureValidflag = true;
                        }

                        if (!(results.getImages().get(j).getValue().equalsIgnoreCase("")) && !results.getImages().get(j).getValue().contains("http")) {

                            count++;

                            if (results.getImages().get(j).getElement_type().equalsIgnoreCase("signature")) {
                                imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@signature@@@" + results.getImages().get(j).getValue() + "@@@signature@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());
                            } else {
                                imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@image@@@" + results.getImages().get(j).getValue() + "@@@signature@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());
                            }

                        } else {

                            FieldValues values = new FieldValues();
                            values.setValue(results.getImages().get(j).getFieldname());
                            values.setLongitude(results.getImages().get(j).getLongitude());
                            values.setLatitude(results.getImages().get(j).getLatitude());
                            fieldValuesHashMap.put(results.getImages().get(j).getId() + "", values);

                        }
                    }
                } else if (screen3.getValues().get(i).getBlock_type().equalsIgnoreCase("image_group")) {

                    // The image_group block is skipped when no groups were parsed.
                    if (specialImagesArray != null) {
                        for (int j = 0; j < specialImagesArray.size(); j++) {

                            String id = specialImagesArray.get(j).getId();

                            for (int k = 0; k < specialImagesArray.get(j).getImages().size(); k++) {

                                if ((specialImagesArray.get(j).getImages().get(k).getValidation_rules().getMandatory() == 1) && (specialImagesArray.get(j).getImages().get(k).getValue().equalsIgnoreCase(""))) {
                                    vehicleValidflag = true;
                                }

                                if (!(specialImagesArray.get(j).getImages().get(k).getValue().equalsIgnoreCase("")) && !specialImagesArray.get(j).getImages().get(k).getValue().contains("http")) {

                                    count++;

                                    imagesDataList.add(id + "@@@" + specialImagesArray.get(j).getImages().get(k).getId() + "@@@image@@@" + specialImagesArray.get(j).getImages().get(k).getValue() + "@@@vehicle@@@" + specialImagesArray.get(j).getImages().get(k).getLatitude() + "@@@" + specialImagesArray.get(j).getImages().get(k).getLongitude() + "@@@" + specialImagesArray.get(j).getImages().get(k).getCapture_time() + "@@@" + specialImagesArray.get(j).getImages().get(k).getCompressType() + "@@@" + specialImagesArray.get(j).getImages().get(k).getFile_size());
                                } else {

                                    FieldValues values = new FieldValues();
                                    values.setValue(specialImagesArray.get(j).getImages().get(k).getFieldname());
                                    values.setLongitude(specialImagesArray.get(j).getImages().get(k).getLongitude());
                                    values.setLatitude(specialImagesArray.get(j).getImages().get(k).getLatitude());
                                    fieldValuesHashMap.put(specialImagesArray.get(j).getImages().get(k).getId() + "", values);

                                }
                            }
                        }
                    }
                } else if (screen3.getValues().get(i).getBlock_type().equalsIgnoreCase("audio_selfie")) {
                    Values results = screen3.getValues().get(i);

                    for (int j = 0; j < results.getImages().size(); j++) {
                        if (!(results.getImages().get(j).getValue().equalsIgnoreCase("")) && !results.getImages().get(j).getValue().contains("http")) {
                            count++;
                            if (results.getImages().get(j).getElement_type().equalsIgnoreCase("audio")) {
                                imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@audio@@@" + results.getImages().get(j).getValue() + "@@@hidden@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());
                            } else {
                                imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@image@@@" + results.getImages().get(j).getValue() + "@@@hidden@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());
                            }
                        } else {
                            FieldValuesAuto values = new FieldValuesAuto();
                            values.setValue(results.getImages().get(j).getFieldname());
                            values.setLongitude(results.getImages().get(j).getLongitude());
                            values.setLatitude(results.getImages().get(j).getLatitude());
                            fieldValuesHashMap.put(results.getImages().get(j).getId() + "", values);
                        }
                    }
                }
            }
            return imagesDataList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> data) {
            super.onPostExecute(data);

            // A missing mandatory item shows a toast and the case stops here.
            if (videoValidflag) {
                Toast.makeText(MyService.this, getString(R.string.myservice_capture_video), Toast.LENGTH_SHORT).show();
            } else if (vehicleValidflag) {
                Toast.makeText(MyService.this, getString(R.string.myservice_capture_img), Toast.LENGTH_SHORT).show();
            } else if (signatureValidflag) {
                Toast.makeText(MyService.this, getString(R.string.myservice_capture_signature), Toast.LENGTH_SHORT).show();
            } else {

                //Here we check the internet connection.
                if (Utility.checkInternetConnection(MyService.this)) {

                    // Online: bgvApiCall starts with the head entry, or the case goes straight to
                    // step "5" when nothing is queued. Offline: the flags are cleared and step "4"
                    // is saved.
                    if (data.size() > 0) {
                        bgvApiCall(data.get(0));
                    } else {
                        template_data = finalTemplateCreation();
                        updateBGVCaseScreen(MyService.this, "5", field_values, template_data, case_id, false, false, false, true);
                    }

                } else {
                    mRunning = false;
                    isServiceRunning = false;
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, true, true);
                }

            }
        }
    }


}
