/*
 * Uploads cases saved on the device to the server, one case at a time, until the local queue is
 * empty. doWork starts getSyncCases only when a network is up and MyService is not running, then
 * returns success at once; the real work goes on afterwards in RxJava and AsyncTask callbacks.
 * getSyncCases hands the first queued row to getCaseByRowid or getBGVCaseByRowid, which copy the
 * case into instance fields and resume it at its stored step: create the case, send screen 2,
 * upload media, submit the final data, or compress, upload and link folder media for
 * offline-camera cases. Each step starts the next from its success callback, and a finished or
 * server-cancelled case usually ends in deleteOfflineCase, whose last stage calls getSyncCases
 * again. Failures go through casefailedNotification, which may drop the queue row and carry on, or
 * stop the run by clearing the static mRunning flag that later steps test before they move on.
 */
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
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateFormat;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.meltevel.adroitauto.activities.ImagesActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.activities.SubmittedCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVPendingCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVSubmittedCasesActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.activities.offlineimages.utils.pictureFacer;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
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
 * Pushes locally stored cases through their upload steps. Per-case state lives in instance fields
 * that the async steps below share, so steps for two cases must not overlap on one instance.
 *
 * Worker that uploads a case's captured media one file at a time and keeps the offline copy of the
 * case up to date. Each upload starts the next one from inside its response callback, so only one
 * request is in flight at once.
 *
 * Worker that submits a stored case to the server and then removes the local copy. The media lists
 * below are static, so they hold one case at a time, and the last call of uploadVideosImages
 * replaces whatever an earlier call stored.
 *
 * Worker that pushes locally saved cases to the server screen by screen and writes each server
 * result back into the local database. The fields hold the state of the case being sent, so each
 * step reads what the step before it stored.
 *
 * Holds what UploadImageTask fills in: upload entries, field values for elements with nothing to
 * upload, a running count and per-category mandatory flags.
 */
public class CaseSyncWorker extends Worker {

    private static final int ALARM_MANAGER_INTERVAL = 20000;
    /**
     * Static run flag. doWork sets it, and getSyncCases clears it when the queue is empty or
     * cannot be read; offline checks and several failure paths clear it too. Steps such as
     * getCaseByRowid, getSubmittedAt, apiCall and the linked-upload chain test it before they
     * start the next request. Clearing it therefore lets the request already in flight finish but
     * starts nothing after it. Because it is static, every instance of this worker in the process
     * shares it.
     */
    public static boolean mRunning;
    /**
     * Groups of the case's image_group block, taken by reference from the parsed template in
     * uploadVideosImages or uploadBGVVideosImages. Upload callbacks write the server url and
     * fieldname into the matching Images, and finalTemplateCreation puts the list back into the
     * template. Unlike the lists below, it stays null until one of those methods assigns it.
     */
    public static ArrayList<Groups> specialImagesArray;
    public static ArrayList<Images> specialImages = new ArrayList<>();
    /**
     * Signature and document items of the signature_docs_group block. The empty list assigned here
     * is replaced by the template's own list when a case's media is prepared, so edits made during
     * upload land in that parsed screen_3 object.
     */
    public static ArrayList<Images> signatureImages = new ArrayList<>();
    /**
     * Items of the audio_selfie block. Uploaded entries in the hidden category are matched here by
     * image id. In apiCall a hidden image, unlike a hidden audio file, is sent with the image_type
     * secret_selfie.
     */
    public static ArrayList<Images> hiddenImages = new ArrayList<>();
    /**
     * Items of the video_group block. Like the two lists above, it is replaced by reference for
     * each case and updated with the server url and fieldname once each video is uploaded.
     */
    public static ArrayList<Images> videoImages = new ArrayList<>();
    /**
     * Mirrors mRunning: every place in this class that sets or clears one sets or clears the other
     * in the same step.
     */
    public static boolean isServiceRunning = false;
    static final int NOTIFICATION_ID = 543;
    /**
     * Three lazily created manager and builder pairs, static so they outlive one worker instance.
     * The first posts progress under id 1, the second the success message under id 2, and the
     * third failures and server-cancelled cases under id 3, or 3003 for a linking failure.
     * casefailedNotification recreates the third pair on every call, while caseServedNotification
     * creates it only when it is missing.
     */
    private static NotificationManager mNotifyManager, mNotifyManager1, mNotifyManager2;
    private static NotificationCompat.Builder mBuilder, mBuilder1, mBuilder2;
    static int id = 1;
    /**
     * Screen 3 section of the current template. uploadVideosImages and uploadBGVVideosImages parse
     * it, and every finalTemplateCreation call parses it again from template_data.
     */
    Screen_3 screen_3;
    /**
     * Temporary copy of the video that compressVideo makes before compressing; the compression
     * callbacks pass its path to saveFiles.
     */
    File tempFile;
    /**
     * Set by getLinkedImages once it has handed a video to compressVideo or reported an unreadable
     * video. While it is true, that pass starts no upload and no linking request, because the
     * compression path or the failure notice takes over.
     */
    boolean compressFlag;
    /**
     * Pending queue rows read by getSyncCases. Only the first row is worked on; once that case is
     * removed, the next read brings up the following one.
     */
    public List<Table_Cases> table_cases;
    /**
     * Working copy of the case being sent. case_id stays empty until addDirectCaseApi,
     * addXpressCaseApi or createCaseId stores the server's id, and casefailedNotification and
     * forceLogoutNotification fall back to rowid while it is empty. field_values is the JSON form
     * of fieldValuesHashMap and template_data the whole template JSON; both are rewritten as
     * uploads progress.
     */
    String template_id = "", template_data = "", case_id = "", field_values = "", case_auto_id = "", secondary_case_id = "";
    /**
     * Media entries still to upload for the current case, each being the ten values listed in
     * apiCall joined with "@@@". The upload tasks clear and refill it and hand it to apiCall or
     * bgvApiCall, and each upload removes its own entry, so the list shrinks as the case advances.
     */
    ArrayList<String> imagesDataList = new ArrayList<>();
    /**
     * Local paths of the media that bgvApiCall has sent successfully, appended in upload order.
     */
    ArrayList<String> uploadedimageData = new ArrayList<>();
    /**
     * Map from element id to value, sent as field_values. It is filled from the stored JSON when a
     * case is loaded, so nested objects start out as Gson's generic maps. The upload tasks and
     * callbacks then replace them element by element with FieldValuesAuto or FieldValues objects.
     */
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    /**
     * getSyncCases and forceLogoutNotification cancel the alarm only when both this and
     * pendingIntent are non-null.
     */
    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;
    /**
     * inc counts the media sent in the current batch and feeds the progress notifications. count
     * rises by one for each entry the upload tasks add, and the linked apiCall sets it to the size
     * of its first batch; submitCaseLinking sends it. rowid is the local row id of the case.
     */
    int inc, count, rowid;
    /**
     * createCase holds the case loaded for the current queue row. createCase1 holds the same case
     * reloaded by server id in getSubmittedAt and getSubmittedAtScreen, so those methods read what
     * the earlier steps wrote to the database.
     */
    CreateCase createCase, createCase1;
    /**
     * Case loaded by getBGVCaseByRowid for a BGV user.
     */
    BGVCreateCase bgvCreateCase;
    /**
     * Template JSON parsed by uploadVideosImages and uploadBGVVideosImages to reach its screen_3
     * section.
     */
    JSONObject jsonObject;
    /**
     * Head entry of the list in uploadMultipleFiles: "name" is the field key and "value" its
     * FieldValues. onFinish reads it again to know which field the server reply belongs to, so no
     * new upload may replace it before that reply arrives.
     */
    HashMap<String, Object> map;
    /**
     * Extra case details copied from the stored row. When redo equals "1", a BGV case is sent
     * through sendBGVREDOCaseSubmit. reg_no is built in getCaseByRowid and keys the linked images
     * and compression reports of a direct case. The BGV submits send submit_initiated_at.
     */
    String qc_template_id = "", cam_type = "", extra_field_values = "",
            submit_initiated_at = "", redo = "0", reg_no = "";
    /**
     * foldername names the capture folder whose compressed and temp videos are looked up and
     * deleted. retake is passed through to the media and screen requests.
     */
    String foldername = "", retake = "0";
    /**
     * Progress total, fixed on the first upload call of a batch while showflag is false.
     */
    int max;
    /**
     * Image rows read by deleteCaseImages on the io thread and handed to deleteAllImages once that
     * read completes.
     */
    List<CaseImages> caseImagesArrayList = null;
    /**
     * BGV fields whose value lists images with upload "0". updateBGVCaseScreen builds the list,
     * and uploadMultipleFiles consumes it head first.
     */
    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
    /**
     * Cached by getManager; the first context passed in decides which context it comes from.
     */
    NotificationManager notificationManager = null;
    /**
     * Linked images of the current direct case, read by getLinkedImages on the io thread.
     */
    List<LinkImages> linkImagesArrayList = null;
    /**
     * Quality label sent with a compressed video. compressVideo sets "medium" or "high" for large
     * files and "failed" when compression fails, and saveFiles passes it to the video record.
     */
    String compressType = "very_high";
    /**
     * False means the next upload call opens a new batch, so that call records max, and for linked
     * media also sends restart "1". Upload chains set it on their first call and reset it when the
     * batch ends; getSyncCases resets it for each new case.
     */
    boolean showflag;
    /**
     * The upload tasks set these when a mandatory item of a video, vehicle image or signature
     * block has no value. onPostExecute then shows a toast and starts no request for the case.
     */
    public boolean vehicleValidflag, signatureValidflag, videoValidflag;
    /**
     * Set to true each time getSyncCases finds a pending row.
     */
    boolean checkFirstCall;
    private Context mContext;
    /**
     * Keeps the worker's context in mContext, which the async steps below use for the database,
     * resources and notifications.
     */
    public CaseSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    /**
     * Posts a plain notification under id 1, the same id the progress notifications use, so one
     * replaces the other. On Android O and later it first creates the Case_channel channel;
     * creating a channel that already exists does not reset the user's settings for it.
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
     * Returns true when the system reports an active network that is connected or connecting, and
     * false when there is no active network at all. doWork uses it to decide whether to start a
     * sync run.
     */
    public static boolean isConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }


    /**
     * Starts a sync run and returns success straight away. getSyncCases only subscribes to a
     * background read, and the rest of the case chain runs later in callbacks, so the result does
     * not reflect whether any case was sent. When the device is offline or MyService reports
     * running, nothing starts and mRunning keeps its previous value.
     */
    @NonNull
    @Override
    public Result doWork() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("doWork: mContext=").append(mContext == null);
        StringBuilder stringBuilder1 = new StringBuilder();
        stringBuilder1.append("doWork: Is MyService Service Running=").append(Utility.isMyServiceRunning(mContext, MyService.class));

        // Sync only when online and the foreground upload service is not already doing it
        if (isConnected(mContext) && !Utility.isMyServiceRunning(mContext, MyService.class)) {
            // Both flags are set before the queue is read, so the callbacks started below see the
            // run as active.
            mRunning = true;
            isServiceRunning = true;
            // Begins the chain. Each finished case comes back to getSyncCases through
            // deleteAllImages until the queue is empty.
            getSyncCases();
        }


        // Success is reported whether or not a case was picked up and whatever happens later in
        // the chain.
        return Result.success();
    }

    /**
     * Reloads the case by its server id after a screen-1 or screen-2 result has been stored, then
     * moves on to media. A direct case shot with the offline camera goes to getLinkedImages. Other
     * direct and xpress cases go to uploadVideosImages with their own type. Any other fromScreen
     * is passed on as an empty type, so the submit that follows the uploads is sendScreen4Data.
     * Unlike getSubmittedAt, it does not test mRunning, and when no row matches nothing further
     * starts.
     */
    public void getSubmittedAtScreen(String case_id, final String fromScreen) {
        // The lookup assigns createCase1 on the io scheduler and onComplete reads it on the main
        // thread. Placing observeOn before subscribeOn still gives that split, because subscribeOn
        // applies wherever it sits in the chain.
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

                            // The updateFromOffline callers supply fromScreen: "direct_case" comes
                            // from addDirectCaseApi, "xpress" from addXpressCaseApi, and "" from
                            // sendScreen2Data.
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
                    public void onError(@NonNull Throwable e) {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("Case Data not available").append(e.getMessage());
                    }
                });
    }

    /**
     * Loads the BGV case named by the first queued row, copies its details into the working fields
     * and starts its media stage through uploadBGVVideosImages. BGV cases go straight to media,
     * with no screen-1 or screen-2 request here. A queued row whose case is gone is deleted, and
     * the queue is read again so the next case can start.
     */
    public void getBGVCaseByRowid(List<Table_Cases> table_cases) {
        this.table_cases = table_cases;
        // A BGV row does not set foldername or secondary_case_id, so both are cleared to keep a
        // previous normal case's values out of file clean-up and notification titles.
        foldername = "";
        secondary_case_id = "";
        // The case is matched by server case id and employee id, not by local row id as in
        // getCaseByRowid.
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
                            // Logs the start of the case with its server id as the event label.
                            Utility.eventTrack(mContext, "CaseSyncWorker|BGV", "CaseSyncWorker|Started|BGV Case Started", bgvCreateCase.getCase_id());

                            // When redo is "1", the final data is later sent through
                            // sendBGVREDOCaseSubmit instead of sendBGVDataSubmit.
                            redo = bgvCreateCase.getRedo();
                            // rowid names the BGV temp and compressed video files that the upload
                            // task falls back on and that deleteAllImages removes.
                            rowid = bgvCreateCase.getRowid();
                            qc_template_id = bgvCreateCase.getQc_template_id();
                            extra_field_values = bgvCreateCase.getQc_template_values();
                            template_id = bgvCreateCase.getTemplate_id();
                            template_data = bgvCreateCase.getTemplate_data();
                            case_id = bgvCreateCase.getCase_id();
                            // BGV rows keep their field values under field_values_new; that JSON
                            // seeds fieldValuesHashMap below.
                            field_values = bgvCreateCase.getField_values_new();
                            submit_initiated_at = bgvCreateCase.getSubmit_initiated_at();
                            // The map is cleared first so entries from the previously processed
                            // case are not sent with this one; a null or empty stored value leaves
                            // it empty.
                            fieldValuesHashMap.clear();
                            if (field_values != null && !field_values.equalsIgnoreCase("")) {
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
                            // Reads the queue again; with the stale row deleted, the next pending
                            // row comes first.
                            getSyncCases();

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
     * Loads the normal case named by the first queued row through its initial local row id, then
     * picks the request the case still needs from its stored case id, mode and screen flags. The
     * order of the tests matters: an empty case id means the server has not created the case yet,
     * so no later screen can be sent. A queued row whose case is gone is deleted and the queue is
     * read again.
     */
    public void getCaseByRowid(final List<Table_Cases> table_cases) {
        secondary_case_id = "";
        this.table_cases = table_cases;
        // case_initial_rowid is parsed with Integer.parseInt inside the action, so a non-numeric
        // value fails there and is reported to onError instead of being thrown to the caller.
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

                            // If the run was stopped while the case was loading, the case is left
                            // untouched and no further step starts.
                            if (mRunning) {
                                retake = createCase.getRetake();
                                // A null camera type is stored as "", so the capture_type
                                // parameter of this case's requests is never null.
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
                                // Example: employee id E12 and row 7 give Direct_E12_7.
                                // addDirectCaseApi uses the same key to pass linked images to the
                                // new case id, and the compression reports and link-failure
                                // notices carry it too.
                                reg_no = "Direct_" + Pref.getIn().getEmp_id() + "_" + createCase.getRowid();
                                // The stored JSON is merged into an emptied map, so ids uploaded
                                // in an earlier run keep their server values.
                                if (field_values != null && !field_values.equalsIgnoreCase("")) {
                                    fieldValuesHashMap.putAll(new Gson().fromJson(field_values, HashMap.class));
                                }
                                // Resume the case at the step it last reached
                                if (createCase.getFrom_mode().equalsIgnoreCase("direct_case")) {
                                    // No server case id yet, so the direct case must be created
                                    // first.
                                    if (createCase.getCase_id().equalsIgnoreCase("")) {
                                        addDirectCaseApi(createCase);
                                    } else {
                                        // Offline-camera cases upload their linked folder media
                                        // and then call the linking API instead of the screen
                                        // requests.
                                        if (createCase.getCame_type().equalsIgnoreCase("offline_camera")) {
                                            getLinkedImages(createCase);
                                        } else if (createCase.isScreen_3_flag()) {
                                            uploadVideosImages(createCase, "direct_case",
                                                    createCase.getCame_type());
                                        } else {

                                            // Only the final submit is left. Both flags come from
                                            // the camera type: "gallery" gives yes and no,
                                            // "normal_gallery_flow" gives yes and yes, and any
                                            // other type, such as "camera", gives no and no.
                                            directCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(), (createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow")) ? "yes" : "no",
                                                    createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                                        }
                                    }
                                } else if (createCase.getFrom_mode().equalsIgnoreCase("xpress_direct")) {
                                    if (createCase.getCase_id().equalsIgnoreCase("")) {
                                        // Xpress cases have no screen 2. After creation they go to
                                        // media and then to xpressCaseUpdate.
                                        addXpressCaseApi(createCase);
                                    } else if (createCase.isScreen_3_flag()) {
                                        uploadVideosImages(createCase, "xpress",
                                                createCase.getCame_type());
                                    } else {

                                        xpressCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(), (createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow")) ? "yes" : "no",
                                                createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                                    }
                                } else if (createCase.getCase_id().equalsIgnoreCase("")) {
                                    // Normal cases run screen 1, screen 2, media and screen 4 in
                                    // that order; these tests resume at the first step the stored
                                    // flags still mark as pending.
                                    createCaseId(createCase);
                                } else if (createCase.isScreen_2_flag()) {
                                    // screen_2_flag is tested before screen_3_flag, so a case with
                                    // both set sends screen 2 first.
                                    sendScreen2Data(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(), createCase.getScreen_2_data());
                                } else if (!createCase.isScreen_3_flag()) {
                                    // Screen 3 is already done, so only the final screen-4 submit
                                    // is left.
                                    sendScreen4Data(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                            (createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow")) ? "yes" : "no",
                                            createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                            createCase.getScreen_4_data(), createCase.getScreen_2_data());

                                } else {
                                    // Screen 3 is pending, so its media goes first, with an empty
                                    // type so that the submit after it is sendScreen4Data.
                                    uploadVideosImages(createCase, "",
                                            createCase.getCame_type());
                                }
                            }
                        } else {
                            // The queued row has no matching case, so the row is deleted by its
                            // initial row id and the queue is read again.
                            LocalDB.getInstance(mContext)
                                    .getDb().meltevelDao().
                                    deleteRowFromCasesTable(table_cases.get(0).getCase_initial_rowid(), Pref.getIn().getEmp_id());
                            table_cases.size();
                            getSyncCases();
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
     * Reloads the case by server id and sends the next screen request, but only while the run is
     * active. from 1 means media is finished and the final submit is due, and fromScreen then
     * picks directCaseUpdate, xpressCaseUpdate or sendScreen4Data. Any other from sends screen 2.
     * The QC template id and values are refreshed from the stored row first, because those
     * requests read the fields, not the row.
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
                        // With no stored case or a stopped run, nothing is sent and the chain ends
                        // here.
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
                                // Screen 2 is sent with the QC values as stored on the row; the
                                // case id, template id and field values sent with it come from the
                                // working fields.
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

    // Stores the case data offline, by case id when no row id is known, otherwise by row id
    public static void updateCaseScreen(final Context context, final String steps, final String field_values,
                                        final String template_data, final String case_id, final int rowid,
                                        final boolean screen1_flag, final boolean screen2_flag,
                                        final boolean screen3_flag, final boolean screen4_flag) {
        // The write runs on the io scheduler and the method returns at once, so callers carry on
        // without waiting for it to finish.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // A zero row id with a known case id updates by case id; every other combination,
                // including a zero row id with an empty case id, updates by row id. The "n"
                // argument fills the slot to which updateFromOffline passes "y" only on submit_3.
                if (rowid == 0 && !case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOfflineByCaseId(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id, "n", screen1_flag,
                            screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id, rowid, "n", screen1_flag,
                            screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * Same two-way update as the overload above, chosen by the same row id and case id rule, and
     * also written in the background without waiting.
     */
    public static void updateCaseScreen(final Context context, final String steps, final String field_values,
                                        final String template_data, final String template_id, final String case_id,
                                        final int rowid, final String from, final boolean screen1_flag,
                                        final boolean screen2_flag, final boolean screen3_flag,
                                        final boolean screen4_flag, final ArrayList<String> uploadedimageData) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (rowid == 0 && !case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOfflineByCaseId(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id, "n", screen1_flag,
                            screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id, rowid, "n", screen1_flag,
                            screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * Uploads one media entry of a normal case and moves on to the next when the reply comes. imgs
     * is the list UploadImageTask returned, which is imagesDataList itself, so each removal here
     * also shrinks that field. An entry whose file is missing is skipped without a request. When
     * the list runs out, the field values and template are rebuilt and stored as submit_3, which
     * leads to the final submit through updateFromOffline and getSubmittedAt. Status 90, error
     * statuses, unreadable replies and network failures all save progress first, so a later run
     * resumes at media.
     */
    void apiCall(final ArrayList<String> imgs, final String imgpath, final String from, final String cam_type) {
        // An alias, not a copy: removing from it changes the caller's list.
        ArrayList<String> images = imgs;

        // The first call of a batch fixes max at the list size; for example, 5 entries give max 5.
        // Later calls see showflag true and keep that value while the list shrinks.
        if (!showflag) {
            showflag = true;
            max = imagesDataList.size();
        }

        // The count is shown before this entry is sent, so the first file appears as 0/5, and the
        // bar reaches 5/5 only in the call that closes the batch.
        generateNotification(inc, max, 0);
        HashMap<String, String> img_param = new HashMap<>();
        String image_path = imgpath;

        // split image path
        String[] img_data = image_path.split("@@@");
        //img_data
        // 0-fg_id, 1-img-id, 2-img_type, 3-original_img_path, 4-section,5-lat,6-long,7, capture_time, 8-compress_type,9-originalpath_filesize
        CapturedImages cdata = null;
        // Non-camera captures keep a database record of their file, which supplies the video size
        // and quality label below. The record is read synchronously on the thread that calls
        // apiCall.
        if (!cam_type.equalsIgnoreCase("camera")) {
            cdata = LocalDB.getInstance(mContext).getDb().meltevelDao().getCapturedImagesDataByPath(img_data[3]);
        }
        // Counted before the request, so the next progress update shows this file as sent.
        inc++;
        String user_type = "0", created_by_user_id = "";
        // Customer logins send customer_req 1 with their created_by_user_id; everyone else sends 0
        // and an empty creator id.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            user_type = "1";
            created_by_user_id = Pref.getIn().getCreated_by_user_id();
        }

        img_param.put("customer_req", user_type);
        img_param.put("created_by_user_id", created_by_user_id);
        // Latitude and longitude are the text stored in the entry, so an item whose getter
        // returned null sends the text null.
        img_param.put("latitude", img_data[5]);
        img_param.put("longitude", img_data[6]);

        img_param.put("feature_group_id", img_data[0]);
        img_param.put("image_id", img_data[1]);

        // A hidden entry that is an image is sent as secret_selfie; a hidden audio file keeps the
        // type audio.
        if (img_data[4].equalsIgnoreCase("hidden") && img_data[2].equalsIgnoreCase("image")) {
            img_param.put("image_type", "secret_selfie");
        } else {
            img_param.put("image_type", img_data[2]);
        }

        img_param.put("capture_time", img_data[7]);
        //putting original file size
        /*Video*/
        if (img_data[2].equalsIgnoreCase("video")) {
            // Without a captured record, the video's size and quality label come from the entry.
            // With a record, a stored size of "0" is replaced by the file's current length, so a
            // record holding "0" for a 3,000,000-byte file sends "3000000". A failure while
            // reading the record is reported to Crashlytics, and either key may be left unset.
            if (cdata == null) {
                img_param.put("original_file_size", img_data[9]);
                img_param.put("compressType", img_data[8]);
            } else {
                try {
                    img_param.put("original_file_size", cdata.getFile_size().equalsIgnoreCase("0") ? "" + new File(img_data[3]).length() : cdata.getFile_size());
                    img_param.put("compressType", cdata.getCompress_type());
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else {
            // Images, audio and signatures take both values from the entry itself.
            img_param.put("original_file_size", img_data[9]);
            img_param.put("compressType", img_data[8]);
        }
        /*Video*/
        img_param.put("device_current_time", Utility.getCurrentDate());

        // Case identity and capture folder, read from the working fields set when the case was
        // loaded or created.
        img_param.put("case_id", case_id);
        img_param.put("employee_id", Pref.getIn().getEmp_id());
        img_param.put("case_auto_id", case_auto_id);
        img_param.put("secondary_case_id", secondary_case_id);
        img_param.put("foldername", foldername);
        img_param.put("retake", retake);
        // Sync API

        img_param.put("action", mContext.getString(R.string.mediaupload));
        img_param.put("capture_type", cam_type);

        // A vanished file is dropped without a request and without any failure notice. Only a
        // missing next file after a successful upload is treated as lost media.
        if (!new File(img_data[3]).exists()) {
            // Removes the first entry equal to this string, which is the head of the list.
            images.remove(image_path);

            // With the run stopped, the entry is dropped and nothing else happens; a later run
            // resumes the case from what was last saved.
            if (mRunning) {
                if (images.size() > 0) {
                    // next image
                    images.get(0).split("@@@");

                    // call next image
                    apiCall(images, images.get(0), from, cam_type);

                } else {
                    /*No more images left in Offline Mode*/
                    generateNotification(inc, max, 0);
                    // Closes the batch, so the next batch or case computes max afresh.
                    showflag = false;
                    // field_values and template_data are rebuilt from the in-memory state, so the
                    // stored row carries every url received so far.
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();

                    // submit_3 with step 4 and only the fourth screen flag set records that media
                    // is done. Its completion calls getSubmittedAt with from 1, which sends the
                    // final submit chosen by from.
                    updateFromOffline("submit_3", "4", field_values,
                            template_data, rowid, false, false, false, true, from);

                }


            }
        } else {

            // get file size
            try {
                // The current file size goes alongside original_file_size, which may have been
                // recorded before compression.
                img_param.put("filesize", "" + new File(img_data[3]).length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The part type is read from the whole entry string: any ".mp4" gives 2 (video/mp4),
            // otherwise any ".wav" gives 3 (audio), otherwise 1. For example, an entry for
            // clip.mp4 gives 2.
            int file_size_type = image_path.contains(".mp4") ? 2 : image_path.contains(".wav") ? 3 : 1;
            // Sends the parameters and the file in one multipart request; the part name comes from
            // getMultiPart, and the callbacks below handle the reply.
            RetrofitClient.getInstance().getNoCryptResImages(mContext, img_param, getMultiPart(img_data[3], file_size_type), new APIResponse() {
                @Override
                public void onSuccess(String res) {
                    try {
                        new StringBuilder().append("response:").append(res);
                        JSONObject jobj = new JSONObject(res);
                        int api_status = jobj.getInt("status");
                        // Status 1 is success, 90 a forced logout, and any other value an error
                        // that may carry delete_case.
                        switch (api_status) {
                            case 1:
                                // url is where the server stored the file, and fieldname is the
                                // value the field must carry from now on. Field values store only
                                // fieldname, while the template item stores both.
                                String url = jobj.getString("url");
                                String fieldname = jobj.getString("fieldname");
                                // The entry's category (index 4) decides which list holds the
                                // item. Every item whose id matches the image id is updated, not
                                // only the first.
                                if (img_data[4].equalsIgnoreCase("hidden")) {
                                    for (int i = 0; i < hiddenImages.size(); i++) {
                                        if (hiddenImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                            // tempImage ends up as the list's own element, so the
                                            // setters change it in place.
                                            Images tempImage = new Images();
                                            tempImage = hiddenImages.get(i);
                                            tempImage.setValue(url);
                                            tempImage.setFieldname(fieldname);
                                            hiddenImages.set(i, tempImage);

                                            // FieldValuesAuto carries the server fieldname,
                                            // location and capture time of the item. It replaces
                                            // any value stored for that id, including a local path
                                            // loaded from the stored JSON.
                                            FieldValuesAuto fData = new FieldValuesAuto();
                                            fData.setValue(fieldname);
                                            fData.setLongitude(tempImage.getLongitude());
                                            fData.setLatitude(tempImage.getLatitude());
                                            fData.setCapture_time(tempImage.getCapture_time());
                                            fieldValuesHashMap.remove("" + hiddenImages.get(i).getId());
                                            fieldValuesHashMap.put("" + hiddenImages.get(i).getId(), fData);
                                        }
                                    }
                                } else if (img_data[4].equalsIgnoreCase("signature")) {
                                    for (int i = 0; i < signatureImages.size(); i++) {
                                        if (signatureImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                            Images tempImage = new Images();
                                            tempImage = signatureImages.get(i);
                                            tempImage.setValue(url);
                                            tempImage.setFieldname(fieldname);
                                            signatureImages.set(i, tempImage);

                                            FieldValuesAuto fData = new FieldValuesAuto();
                                            fData.setValue(fieldname);
                                            fData.setLongitude(tempImage.getLongitude());
                                            fData.setLatitude(tempImage.getLatitude());
                                            fData.setCapture_time(tempImage.getCapture_time());
                                            fieldValuesHashMap.remove("" + signatureImages.get(i).getId());
                                            fieldValuesHashMap.put("" + signatureImages.get(i).getId(), fData);
                                        }
                                    }
                                } else if (img_data[4].equalsIgnoreCase("video")) {
                                    for (int i = 0; i < videoImages.size(); i++) {
                                        if (videoImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                            Images tempImage = new Images();
                                            tempImage = videoImages.get(i);
                                            tempImage.setValue(url);
                                            tempImage.setFieldname(fieldname);
                                            videoImages.set(i, tempImage);

                                            FieldValuesAuto fData = new FieldValuesAuto();
                                            fData.setValue(fieldname);
                                            fData.setLongitude(tempImage.getLongitude());
                                            fData.setLatitude(tempImage.getLatitude());
                                            fData.setCapture_time(tempImage.getCapture_time());
                                            fieldValuesHashMap.remove("" + videoImages.get(i).getId());
                                            fieldValuesHashMap.put("" + videoImages.get(i).getId(), fData);
                                        }
                                    }
                                } else if (img_data[4].equalsIgnoreCase("vehicle")) {
                                    //Special
                                    for (int x = 0; x < specialImagesArray.size(); x++) {
                                        Groups g_data = specialImagesArray.get(x);
                                        ArrayList<Images> images_ = g_data.getImages();
                                        for (int y = 0; y < images_.size(); y++) {
                                            if (images_.get(y).getId().equalsIgnoreCase(img_data[1])) {
                                                Images tempImage = new Images();
                                                tempImage = images_.get(y);
                                                tempImage.setValue(url);
                                                tempImage.setFieldname(fieldname);
                                                images_.set(y, tempImage);

                                                FieldValuesAuto fData = new FieldValuesAuto();
                                                fData.setValue(fieldname);
                                                fData.setLongitude(tempImage.getLongitude());
                                                fData.setLatitude(tempImage.getLatitude());
                                                fData.setCapture_time(tempImage.getCapture_time());
                                                fieldValuesHashMap.remove("" + images_.get(y).getId());
                                                fieldValuesHashMap.put("" + images_.get(y).getId(), fData);
                                            }
                                        }
                                        // Writing the group back keeps specialImagesArray pointing
                                        // at the updated images that finalTemplateCreation later
                                        // copies into the template.
                                        g_data.setImages(images_);
                                        specialImagesArray.set(x, g_data);
                                    }
                                }
                                // Drops the finished entry; the new head is the next file to send.
                                images.remove(image_path);
                                if (mRunning) {
                                    /*Add to case + Update case offline*/
                                    // Checking images left to upload

                                    if (images.size() > 0) {
                                        // next image following synch
                                        String[] img_path = images.get(0).split("@@@");
                                        // The next file must still exist at this point. A missing
                                        // one ends the case with a lost-media notice whose remove
                                        // flag 1 deletes the queue row, unlike the silent skip at
                                        // the top of this method.
                                        if (new File(img_path[3]).exists()) {
                                            //Update case object offline
                                            field_values = new Gson().toJson(fieldValuesHashMap);
                                            template_data = finalTemplateCreation();
                                            // Progress is saved with the screen 3 and 4 flags set,
                                            // so a resumed case returns to media with the urls
                                            // already received. The save is not awaited before the
                                            // next upload starts.
                                            CaseSyncWorker.updateCaseScreen(mContext, "4", field_values,
                                                    template_data, case_id, rowid, false,
                                                    false, true, true);

                                            apiCall(images, images.get(0), from, cam_type);
                                        } else {
                                            template_data = finalTemplateCreation();
                                            field_values = new Gson().toJson(fieldValuesHashMap);
                                            CaseSyncWorker.updateCaseScreen(mContext, "4", field_values,
                                                    template_data, case_id, rowid, false,
                                                    false, true, true);
                                            // casefailedNotification receives a message that is
                                            // not a network text, so with remove 1 it deletes the
                                            // row and, when the device is online, moves on to the
                                            // next case.
                                            casefailedNotification(1, mContext.getString(R.string.myservice_some_img_lost_try_from_normal));
                                        }
                                    } else {
                                        // no images left into server
                                        generateNotification(inc, max, 0);
                                        showflag = false;
                                        field_values = new Gson().toJson(fieldValuesHashMap);
                                        template_data = finalTemplateCreation();
                                        updateFromOffline("submit_3", "4", field_values,
                                                template_data, rowid, false, false,
                                                false, true, from);

                                    }
                                }
                                break;

                            case 90:
                                // 90- Force loggout case

                                //update
                                field_values = new Gson().toJson(fieldValuesHashMap);
                                template_data = finalTemplateCreation();
                                // Progress is saved before the logout notice so the uploaded urls
                                // are kept; forceLogoutNotification is called with 0, so the queue
                                // row stays.
                                CaseSyncWorker.updateCaseScreen(mContext, "4", field_values,
                                        template_data, case_id, rowid, false,
                                        false, true, true);

                                // The popup header and description from the reply become the title
                                // and text of the logout notice.
                                forceLogoutNotification(0, jobj.getString("popup_header"), jobj.getString("popup_description"));

                                break;
                            default:

                                // delete_case "y" means the server no longer wants the case. A
                                // notice is shown and the local copy is removed without its files,
                                // and that removal ends by reading the queue again.
                                if (jobj.has("delete_case")) {
                                    try {
                                        String delete_case = jobj.getString("delete_case");
                                        if (delete_case.equalsIgnoreCase("y")) {
                                            caseServedNotification(jobj.getString("title"), jobj.getString("msg"));
                                            deleteOfflineCase(case_id, false);
                                        } else {
                                            // Any other delete_case value is handled as an
                                            // ordinary error status.
                                            apiErrorStatusRes(api_status, jobj);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    //update
                                    field_values = new Gson().toJson(fieldValuesHashMap);
                                    template_data = finalTemplateCreation();
                                    CaseSyncWorker.updateCaseScreen(mContext, "4", field_values,
                                            template_data, case_id, rowid, false,
                                            false, true, true);
                                    // apiErrorStatusRes turns the status into a failure notice;
                                    // statuses 3 and 13 also drop the queue row.
                                    apiErrorStatusRes(api_status, jobj);
                                }
                        }
                    } catch (Exception e) {
                        // A reply that is not valid JSON, or lacks a key read above, saves
                        // progress and fails the case with remove 0, which keeps its row.
                        field_values = new Gson().toJson(fieldValuesHashMap);
                        template_data = finalTemplateCreation();
                        CaseSyncWorker.updateCaseScreen(mContext, "4", field_values,
                                template_data, case_id, rowid, false,
                                false, true, true);
                        casefailedNotification(0, e.getMessage());
                    }
                }

                @Override
                public void onFailure(String res) {

                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    CaseSyncWorker.updateCaseScreen(mContext, "4", field_values,
                            template_data, case_id, rowid, false,
                            false, true, true);

                    // Network failures keep the queue row unless the failure text contains ".php",
                    // in which case the row is deleted.
                    casefailedNotification(res.contains(".php") ? 1 : 0, res);
                }
            });
        }

    }

    /**
     * Builds the file part for the linking upload under the form name gallery_files. Type 1 is
     * labelled multipart/form-data and every other type video/mp4. OkHttp reads the file when the
     * request body is written, so the file must still exist at that point.
     */
    private MultipartBody.Part getMultiPartDirect(String imagePath, int type) {
        File file = new File(imagePath);
        new StringBuilder().append("file exist::").append(file.exists());

        if (type == 1) {
            RequestBody someData =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"), file);

            MultipartBody.Part imgpart = MultipartBody.Part.createFormData("gallery_files",
                    file.getName(), someData);
            return imgpart;

        } else {
            // Video Part
            RequestBody someData =
                    RequestBody.create(
                            MediaType.parse("video/mp4"), file);

            MultipartBody.Part imgpart = MultipartBody.Part.createFormData("gallery_files",
                    file.getName(), someData);
            return imgpart;
        }

    }

    private MultipartBody.Part getMultiPart(String imagePath, int type) {

        new StringBuilder().append("imagepath::").append(imagePath);

        File file = new File(imagePath);
        new StringBuilder().append("file exist::").append(file.exists());

        if (type == 1) {
            RequestBody someData =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"), file);
            if (Pref.getIn().isBGVVuser()) {
                MultipartBody.Part imgpart = MultipartBody.Part.createFormData(mContext.getString(R.string.bgv_media_upload),
                        file.getName(), someData);
                return imgpart;
            } else {
                MultipartBody.Part imgpart = MultipartBody.Part.createFormData("mediaupload",
                        file.getName(), someData);
                return imgpart;
            }
        } else if (type == 2) {
            // Video Part
            RequestBody someData =
                    RequestBody.create(
                            MediaType.parse("video/mp4"), file);
            if (Pref.getIn().isBGVVuser()) {
                MultipartBody.Part imgpart = MultipartBody.Part.createFormData(mContext.getString(R.string.bgv_media_upload),
                        file.getName(), someData);
                return imgpart;
            } else {
                MultipartBody.Part imgpart = MultipartBody.Part.createFormData("mediaupload",
                        file.getName(), someData);
                return imgpart;
            }

        } else {
            // Audio Part
            RequestBody someData =
                    RequestBody.create(
                            MediaType.parse("audio/*"), file);
            if (Pref.getIn().isBGVVuser()) {
                MultipartBody.Part imgpart = MultipartBody.Part.createFormData(mContext.getString(R.string.bgv_media_upload),
                        file.getName(), someData);
                return imgpart;
            } else {
                MultipartBody.Part imgpart = MultipartBody.Part.createFormData("mediaupload",
                        file.getName(), someData);
                return imgpart;
            }
        }

    }


    /**
     * Writes the in-memory media lists back into the template and returns it. It reparses
     * template_data, gives each screen_3 block of a known type the matching static list by
     * reference, serialises screen_3 with Gson into the template, and stores the result in
     * template_data and screen_3. Blocks of other types keep their parsed content. If parsing
     * fails, including when there is no screen_3 key, the exception is printed and template_data
     * is returned unchanged.
     */
    String finalTemplateCreation() {
        try {
            JSONObject jsonObject = new JSONObject(template_data);

            screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);
            for (int i = 0; i < screen_3.getValues().size(); i++) {
                Values mValues = screen_3.getValues().get(i);
                if (mValues.getBlock_type().equalsIgnoreCase("video_group")) {
                    mValues.setImages(videoImages);
                } else if (mValues.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                    mValues.setImages(signatureImages);
                } else if (mValues.getBlock_type().equalsIgnoreCase("image_group")) {
                    mValues.setGroups(specialImagesArray);
                } else if (mValues.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                    mValues.setImages(hiddenImages);
                }
            }

            // The Gson string is wrapped in a JSONObject so that the template holds screen_3 as a
            // nested object rather than as a quoted string.
            jsonObject.put("screen_3", new JSONObject(new Gson().toJson(screen_3, Screen_3.class)));
            template_data = jsonObject.toString();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return template_data;
    }


    //normal case
    public void sendScreen4Data(final String submitted_at, final String bypass_screen2, final String galleryflow, final String normal_gallery_flow, String Screen4Data, String screen2Data) {
        // Final submit of a normal case: screen 4 with the screen-2 and screen-4 JSON, the field
        // values and the gallery flags. Status 1 shows the success notice and deletes the local
        // case with its files, which moves on to the next queued case. Status 90 shows the logout
        // notice, delete_case "y" removes the case without its files, other statuses go to
        // apiErrorStatusRes, and network failures drop the row only for texts containing ".php".
        // An unreadable reply is only printed, and no later step starts from it.
        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Normal Case Started|Submitting Final Data", case_id);
        // Replaces the progress notice (id 1) with the final-data message; BGV users get their own
        // wording.
        generateNotification(4);
        HashMap<String, String> mHashMap = new HashMap<>();
        // extra_field_values and qc_template_id were refreshed from the stored row by
        // getSubmittedAt just before this call on that path.
        mHashMap.put("qc_template_values", extra_field_values);
        mHashMap.put("template_id", template_id);
        mHashMap.put("field_values", field_values);
        mHashMap.put("screen", "screen_4");
        mHashMap.put("screen_4_data", Screen4Data);
        mHashMap.put("screen_2_data", screen2Data);
        mHashMap.put("gallery_flow", galleryflow);
        mHashMap.put("normal_gallery_flow", normal_gallery_flow);
        mHashMap.put("case_id", case_id);
        mHashMap.put("submit_initiated_at", submitted_at);
        mHashMap.put("qc_template_id", qc_template_id);
        mHashMap.put("bypass_screen2", bypass_screen2);
        mHashMap.put("case_auto_id", case_auto_id);
        mHashMap.put("secondary_case_id", secondary_case_id);
        mHashMap.put("foldername", foldername);
        mHashMap.put("retake", retake);
        mHashMap.put("device_current_time", Utility.getCurrentDate());

        // bypass_screen4 is sent only when isCustomer holds, while customer_req below checks the
        // login type; the two tests are independent.
        if (Pref.getIn().isCustomer())
            mHashMap.put("bypass_screen4", Pref.getIn().getBypass_screen4());

        // for customer
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            mHashMap.put("customer_req", "1");
            mHashMap.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            mHashMap.put("customer_req", "0");
        }

        // These are the device's latest known coordinates, not the capture location of any media.
        mHashMap.put("lat", LocationUpdates.lat + "");
        mHashMap.put("lng", LocationUpdates.lng + "");
        mHashMap.put("employee_id", Pref.getIn().getEmp_id());
        mHashMap.put("action", mContext.getString(R.string.editcasedetails));
        mHashMap.put("capture_type", cam_type);


        RetrofitClient.getInstance().apiCall(mContext, mHashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (status == 1) {
                        try {
                            updateNotification();
                            // Passing true makes the delete chain remove the media files and
                            // temporary videos of the case as well.
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        forceLogoutNotification(0, object.getString("popup_header"), object.getString("popup_description"));
                    } else {
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    // The title and msg of the reply become the served notice, and
                                    // the local case is then removed without its files.
                                    caseServedNotification(object.getString("title"), object.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                } else
                                    apiErrorStatusRes(status, object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            apiErrorStatusRes(status, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String cause) {
                casefailedNotification(cause.contains(".php") ? 1 : 0, cause);
            }
        });

    }


    //xpress case
    public void xpressCaseUpdate(final String submitted_at, final String bypass_screen2, final String galleryflow, final String normal_gallery_flow) {

        // Final submit of an xpress case: the screen_3 form with express_flow 1 and no screen-2 or
        // screen-4 JSON. Replies are handled as in sendScreen4Data: success deletes the local case
        // and moves on, status 90 logs out, delete_case "y" drops the case, and other statuses
        // become failure notices.
        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Xpress Case Started|Submitting Final Data", case_id);
        generateNotification(4);
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("qc_template_values", extra_field_values);
        mHashMap.put("template_id", template_id);
        mHashMap.put("field_values", field_values);
        mHashMap.put("screen", "screen_3");
        mHashMap.put("case_id", case_id);
        // express_flow marks this submit as the xpress form of the screen_3 request;
        // directCaseUpdate sends direct_flow instead.
        mHashMap.put("express_flow", "1");
        mHashMap.put("submit_initiated_at", submitted_at);
        mHashMap.put("bypass_screen2", bypass_screen2);
        mHashMap.put("gallery_flow", galleryflow);
        mHashMap.put("qc_template_id", qc_template_id);
        mHashMap.put("normal_gallery_flow", normal_gallery_flow);
        mHashMap.put("device_current_time", Utility.getCurrentDate());
        mHashMap.put("case_auto_id", case_auto_id);
        mHashMap.put("secondary_case_id", secondary_case_id);

        // for customer
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            mHashMap.put("customer_req", "1");
            mHashMap.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            mHashMap.put("customer_req", "0");
        }

        mHashMap.put("lat", LocationUpdates.lat + "");
        mHashMap.put("lng", LocationUpdates.lng + "");
        mHashMap.put("foldername", foldername);
        mHashMap.put("employee_id", Pref.getIn().getEmp_id());
        mHashMap.put("action", mContext.getString(R.string.editcasedetails));
        mHashMap.put("capture_type", cam_type);


        RetrofitClient.getInstance().apiCall(mContext, mHashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (status == 1) {
                        try {
                            updateNotification();
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        forceLogoutNotification(0, object.getString("popup_header"), object.getString("popup_description"));
                    } else {
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(object.getString("title"), object.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                } else
                                    apiErrorStatusRes(status, object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            apiErrorStatusRes(status, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String cause) {
                casefailedNotification(cause.contains(".php") ? 1 : 0, cause);
            }
        });
    }


    //direct case
    public void directCaseUpdate(final String submitted_at, final String bypass_screen2, final String galleryflow, final String normal_gallery_flow) {

        // Final submit of a direct case: like xpressCaseUpdate, but with direct_flow 1 and the
        // editcasedetails_direct action. Replies are handled the same way, so success deletes the
        // local case and the queue moves on.
        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Xpress Case Started|Submitting Final Data", case_id);
        generateNotification(4);
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("qc_template_values", extra_field_values);
        mHashMap.put("template_id", template_id);
        mHashMap.put("field_values", field_values);
        mHashMap.put("screen", "screen_3");
        mHashMap.put("case_id", case_id);
        mHashMap.put("direct_flow", "1");
        mHashMap.put("submit_initiated_at", submitted_at);
        mHashMap.put("bypass_screen2", bypass_screen2);
        mHashMap.put("gallery_flow", galleryflow);
        mHashMap.put("qc_template_id", qc_template_id);
        mHashMap.put("normal_gallery_flow", normal_gallery_flow);
        mHashMap.put("device_current_time", Utility.getCurrentDate());

        // for customer
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            mHashMap.put("customer_req", "1");
            mHashMap.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            mHashMap.put("customer_req", "0");
        }

        mHashMap.put("foldername", foldername);
        mHashMap.put("case_auto_id", case_auto_id);
        mHashMap.put("secondary_case_id", secondary_case_id);
        mHashMap.put("employee_id", Pref.getIn().getEmp_id());
        mHashMap.put("lat", LocationUpdates.lat + "");
        mHashMap.put("lng", LocationUpdates.lng + "");
        // A direct case posts its final data to a separate action from the normal and xpress
        // submits.
        mHashMap.put("action", mContext.getString(R.string.editcasedetails_direct));
        mHashMap.put("capture_type", cam_type);


        RetrofitClient.getInstance().apiCall(mContext, mHashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (status == 1) {
                        try {
                            updateNotification();
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        forceLogoutNotification(0, object.getString("popup_header"), object.getString("popup_description"));
                    } else {
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(object.getString("title"), object.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                } else
                                    apiErrorStatusRes(status, object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            apiErrorStatusRes(status, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String cause) {
                casefailedNotification(cause.contains(".php") ? 1 : 0, cause);
            }
        });
    }


    /**
     * Turns an error reply into a failure notice. Status 3 shows the first description under
     * validationErrors.validationerror and deletes the queue row; status 13 shows details and also
     * deletes it; any other status shows details and keeps the row. For example, status 3 with
     * validationerror [{"description":"Chassis missing"}] shows that text. A reply without the
     * keys read here throws inside the try, and no notice is posted.
     */
    public void apiErrorStatusRes(int status, JSONObject object) {
        Validation mValidation = new Validation();
        if (status == 3) {
            try {

                object.getString("details");
                JSONObject bs = object.getJSONObject("validationErrors");
                JSONArray valArray = bs.getJSONArray("validationerror");
                String description = "";
                // An empty validation list leaves the description empty, which
                // casefailedNotification shows as the no-internet text and handles with remove 0,
                // keeping the row.
                if (valArray.length() > 0) {
                    description = valArray.getJSONObject(0).getString("description");
                }
                casefailedNotification(1, description);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Status 13 is the only status besides 3 that passes remove 1.
                if (status == 13) {
                    casefailedNotification(1, object.getString("details"));
                } else {
                    casefailedNotification(0, object.getString("details"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Calls the DAO deletes for the stored case (BGV or normal, by user type), its queue entry,
     * offline images and locations on the io thread, then lists the case's image rows and removes
     * files through deleteCaseImages and deleteAllImages. caseServed is true after a successful
     * submit, and the media files are then deleted too; it is false when the server cancelled the
     * case, and the files stay on disk. When every stage succeeds, both paths end in getSyncCases.
     */
    public void deleteOfflineCase(final String case_id, boolean caseServed) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // BGV and normal cases are kept in separate tables, chosen by the logged-in user
                // type.
                if (Pref.getIn().isBGVVuser()) {
                    LocalDB.getInstance(mContext).getDb().meltevelDao().deleteBGVCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(mContext).getDb().meltevelDao().deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                }

                // The queue entry is removed by server case id, so getSyncCases will not offer
                // this case again.
                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteCaseFromCasesTable(case_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteCaseImagesOfflineByCaseId("" + case_id);
                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteCaseLocations(case_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // The file stage starts only after the database deletes have finished.
                deleteCaseImages(case_id, caseServed);
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder("Failed to delete case  ").append(e.getMessage());
            }
        });
    }


    /**
     * Reads the case's image rows into caseImagesArrayList on the io thread and passes them to
     * deleteAllImages with the same caseServed flag.
     */
    public void deleteCaseImages(final String case_id, boolean caseServed) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                caseImagesArrayList = LocalDB.getInstance(mContext).getDb().meltevelDao().getCaseImages(case_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                deleteAllImages(caseImagesArrayList, caseServed);
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder("Failed to delete case  ").append(e.getMessage());
            }
        });
    }


    /**
     * Prepares the media of a normal, direct or xpress case. When template_data has a screen_3
     * section, the static media lists are bound to its blocks and UploadImageTask collects the
     * entries to send. Without screen_3, or when it parses to null, there is no media step and the
     * final submit for type runs at once: "direct_case" uses directCaseUpdate, "xpress" uses
     * xpressCaseUpdate, and anything else sendScreen4Data. Nothing happens when template_data is
     * null or the run is stopped, and a JSON error is only printed.
     */
    public void uploadVideosImages(CreateCase mCaseModel, String type, String cameratype) {
        Utility.eventTrack(mContext,
                "CaseSyncWorker|" + ((Pref.getIn().isBGVVuser()) ? "BGV" : "Automobile")
                , "CaseSyncWorker|Started|Automobile "
                        + ((!Pref.getIn().isBGVVuser()) ? "Automobile" : "BGV") + " Case Started|Video && Images Uploading"
                , case_id);
        try {
            // mCaseModel is read only on the fallback paths below; the media path works from
            // template_data and the static lists.
            if (template_data != null) {
                if (mRunning) {
                    jsonObject = new JSONObject(template_data);

                    if (jsonObject.has("screen_3")) {
                        screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);
                        if (screen_3 != null) {
                            for (int i = 0; i < screen_3.getValues().size(); i++) {
                                Values mValues = screen_3.getValues().get(i);
                                if (mValues.getBlock_type().equalsIgnoreCase("video_group")) {
                                    // The block's own list object is assigned, not a copy, so
                                    // upload results written into it also change screen_3.
                                    videoImages = mValues.getImages();
                                } else if (mValues.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                                    signatureImages = mValues.getImages();
                                } else if (mValues.getBlock_type().equalsIgnoreCase("image_group")) {
                                    specialImagesArray = mValues.getGroups();
                                } else if (mValues.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                                    hiddenImages = mValues.getImages();
                                }
                            }
                            // cameratype decides where UploadImageTask looks for fallback videos,
                            // and type decides which final submit follows the uploads.
                            new UploadImageTask(type, cameratype).execute(screen_3);
                        } else {
                            if (type.equalsIgnoreCase("direct_case")) {
                                directCaseUpdate(mCaseModel.getSubmit_initiated_at(), mCaseModel.getBypass_screen2(),
                                        ((mCaseModel.getCame_type().equalsIgnoreCase("gallery")
                                                || mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                                ? "yes"
                                                : "no"),
                                        (mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                                ? "yes"
                                                : "no");
                            } else if (type.equalsIgnoreCase("xpress")) {
                                xpressCaseUpdate(mCaseModel.getSubmit_initiated_at(), mCaseModel.getBypass_screen2(),
                                        ((mCaseModel.getCame_type().equalsIgnoreCase("gallery")
                                                || mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                                ? "yes"
                                                : "no"),
                                        (mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                                ? "yes"
                                                : "no");
                            } else {
                                sendScreen4Data(mCaseModel.getSubmit_initiated_at(), mCaseModel.getBypass_screen2(),
                                        ((mCaseModel.getCame_type().equalsIgnoreCase("gallery")
                                                || mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                                ? "yes"
                                                : "no"),
                                        (mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                                ? "yes"
                                                : "no",
                                        mCaseModel.getScreen_4_data(), mCaseModel.getScreen_2_data());
                            }
                        }
                    } else {
                        if (type.equalsIgnoreCase("direct_case")) {
                            directCaseUpdate(mCaseModel.getSubmit_initiated_at(), mCaseModel.getBypass_screen2(),
                                    ((mCaseModel.getCame_type().equalsIgnoreCase("gallery")
                                            || mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                            ? "yes"
                                            : "no"),
                                    (mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                            ? "yes"
                                            : "no");
                        } else if (type.equalsIgnoreCase("xpress")) {
                            xpressCaseUpdate(mCaseModel.getSubmit_initiated_at(), mCaseModel.getBypass_screen2(),
                                    ((mCaseModel.getCame_type().equalsIgnoreCase("gallery")
                                            || mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                            ? "yes"
                                            : "no"),
                                    (mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                            ? "yes"
                                            : "no");
                        } else {
                            sendScreen4Data(mCaseModel.getSubmit_initiated_at(), mCaseModel.getBypass_screen2(),
                                    ((mCaseModel.getCame_type().equalsIgnoreCase("gallery")
                                            || mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                            ? "yes"
                                            : "no"),
                                    (mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                            ? "yes"
                                            : "no",
                                    mCaseModel.getScreen_4_data(), mCaseModel.getScreen_2_data());
                        }
                    }

                }
            }

        } catch (
                Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the files of a finished case, then starts the next one. Only when isSubmitted is
     * true does it delete each image file, the contents of onlineflow/folder_<rowid> (under BGV/
     * for BGV users), the temp and compressed videos named after the row id and, for normal users,
     * after foldername, and the image rows. For rowid 12, a normal user loses
     * VideoCompressor/Temp/Automobile_12.mp4 and Compressed_Automobile_12.mp4. In both cases the
     * folder sync check runs, open screens refresh, and getSyncCases reads the queue.
     */
    void deleteAllImages(List<CaseImages> caseImagesArrayList, boolean isSubmitted) {
       Completable.fromAction(new Action() {
           @Override
           public void run() throws Exception {
               if (isSubmitted){
                   if (caseImagesArrayList != null) {
                       for (int i = 0; i < caseImagesArrayList.size(); i++) {
                           File fdelete = new File(caseImagesArrayList.get(i).getImage_path());
                           if (fdelete.exists()) {
                               fdelete.delete();
                           }
                       }
                       // The per-row folder is emptied inside the null check on the image list.
                       // File.delete removes a directory only when it is empty, so its files go
                       // first.
                       if (new File(mContext.getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid).exists()) {
                           File[] list = new File(mContext.getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid).listFiles();
                           if (list.length > 0) {
                               for (int i = 0; i < list.length; i++) {
                                   if (list[i].exists()) {
                                       list[i].delete();
                                   }
                               }
                           }
                           new File(mContext.getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid).delete();
                       }
                   }

                   if (Pref.getIn().isBGVVuser()) {
                       // BGV temp and compressed videos are named after the row only, e.g.
                       // BGV_12.mp4 and Compressed_BGV_12.mp4 for row 12.
                       File fdelete_temp = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "BGV_" + rowid + ".mp4");
                       if (fdelete_temp.exists()) {
                           fdelete_temp.delete();
                       }

                       File fdelete_compresss = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_BGV_" + rowid + ".mp4");
                       if (fdelete_compresss.exists()) {
                           fdelete_compresss.delete();
                       }
                   } else {
                       File fdelete_temp = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "Automobile_" + rowid + ".mp4");
                       if (fdelete_temp.exists()) {
                           fdelete_temp.delete();
                       }

                       File fdelete_compresss = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_Automobile_" + rowid + ".mp4");
                       if (fdelete_compresss.exists()) {
                           fdelete_compresss.delete();
                       }

                       // Normal cases with a capture folder also drop the videos named after that
                       // folder.
                       if (foldername != null && !foldername.equalsIgnoreCase("")) {
                           File fdelete_folderTemp = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", foldername + ".mp4");
                           if (fdelete_folderTemp.exists()) {
                               fdelete_folderTemp.delete();
                           }

                           File fdelete_folder_compresss = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                           if (fdelete_folder_compresss.exists()) {
                               fdelete_folder_compresss.delete();
                           }
                       }
                   }

                   // A second attempt at the per-row folder, made even when the image list was
                   // null.
                   if (new File(mContext.getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid).exists()) {
                       new File(mContext.getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid).delete();
                   }

                   // Uses the case_id field, which still holds the case being finished.
                   LocalDB.getInstance(mContext).getDb().meltevelDao().deleteAllCaseImages(case_id);
               }
               // Runs for served and submitted cases alike. A folder still syncing, with is_sync
               // "1" and sync_completed "n", is checked for completeness by folderSync.
               if (foldername != null && !foldername.equalsIgnoreCase("")) {
                   Folder folder = LocalDB.getInstance(mContext).getDb().meltevelDao().getFolder(foldername);
                   if (folder != null && folder.getIs_sync().equalsIgnoreCase("1") && folder.getSync_completed().equalsIgnoreCase("n")) {
                       folderSync(folder.getFolderpath());
                   }
               }
           }
       }).subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
           @Override
           public void onSubscribe(@androidx.annotation.NonNull Disposable d) {

           }

           @Override
           public void onComplete() {
               // Refreshes whichever list screens are open through their static references; null
               // references are skipped.
               if (Pref.getIn().isBGVVuser()) {
                   if (OfflineFragment.context != null) {
                       OfflineFragment.context.updateData();
                   }
                   if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null) {
                       BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateData(case_id);
                   }
               } else {
                   if (ExpressFragment.context != null) {
                       ExpressFragment.context.updateData();
                   }
                   if (com.meltevel.adroitauto.fragments.OfflineFragment.context != null) {
                       com.meltevel.adroitauto.fragments.OfflineFragment.context.updateData();
                   }
                   if (InternalCaseActivity.internalCaseActivity != null) {
                       InternalCaseActivity.internalCaseActivity.updateData(case_id);
                   }
                   if (CaseImageOnlineFragment.caseImageFragment != null) {
                       CaseImageOnlineFragment.caseImageFragment.updateData();
                   }
                   if (AssignedCasesFragment.context != null) {
                       AssignedCasesFragment.context.updateData();
                   }
                   if (DirectCaseFragment.context != null) {
                       DirectCaseFragment.context.updateData();
                   }
               }

               // Continues with the next queued case, or ends the run when none is left.
               getSyncCases();
           }

           @Override
           public void onError(@androidx.annotation.NonNull Throwable e) {
                   String message = "Failed to delete case  " + e.getMessage();
           }
       });

    }

    // Marks the folder as updated once it holds a signature, a checked video and more than 11 entries.
    public void folderSync(String folder) {
        // Only top-level entries are counted, skipping names containing .zip: a video only when it
        // is readable, any path containing "signature", and every other file. For example, 10
        // photos, 1 signature and 1 readable video give 12 and pass, while 11 entries do not. The
        // folder updated is the one named by the foldername field, not the path argument.
        List<pictureFacer> imagesNameList = new ArrayList<>();
        File yourDir = new File(folder);
        boolean listingvalue = false;
        boolean listingvideo_status = false;
        if (yourDir.isDirectory()) {
            File[] f = yourDir.listFiles();
            if (f.length > 0) {
                for (int d = 0; d < f.length; d++) {
                    if (!f[d].getAbsolutePath().contains(".zip")) {
                        pictureFacer obj = new pictureFacer();
                        obj.setPicturName(f[d].getName());
                        obj.setPicturePath(f[d].getAbsolutePath());
                        // A video that fails the readability check is neither listed nor counted.
                        if (f[d].getAbsolutePath().contains(".mp4")) {
                            // A video is listed, and counted toward the video condition, only when
                            // Utility.videoFileIsReadable returns true.
                            if (Utility.videoFileIsReadable(mContext, f[d].getAbsolutePath())) {
                                imagesNameList.add(obj);
                                listingvideo_status = true;
                            }
                        } else if (f[d].getAbsolutePath().contains("signature")) {
                            imagesNameList.add(obj);
                            listingvalue = true;
                        } else {
                            imagesNameList.add(obj);
                        }
                    }
                }
            }
        }
        if (listingvalue && listingvideo_status && imagesNameList.size() > 11) {
            SaveOffline.updateFolder(mContext, foldername, Utility.getCurrentDate());
        }
    }

    /**
     * Creates an xpress case on the server from the stored screen-1 data. Status 1 copies case_id,
     * case_auto_id and any secondary_case_id into the fields and the CreateCase object, then
     * stores submit_1 through the twelve-argument updateFromOffline with from "xpress"; its
     * completion reloads the case and goes to media. Status 90 shows the logout notice, other
     * statuses become failure notices, and network failures drop the queue row only for texts
     * containing ".php".
     */
    public void addXpressCaseApi(final CreateCase object) {
        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Xpress Case Started|Submitting Screen1", object.getCase_id());
        HashMap<String, String> params = new HashMap<>();
        Utility.generateID();
        params.put("product_category_id", object.getCat_id());
        params.put("case_offline_id",object.getCase_offline_id());
        params.put("cho_id", object.getClient_id());
        params.put("cro_id", object.getRo_id());
        params.put("cbo_id", object.getBo_id());
        params.put("business_type_id", object.getBusiness_id());
        params.put("service_type_id", object.getService_id());
        params.put("cp_lat", LocationUpdates.lat + "");
        params.put("cp_lon", LocationUpdates.lng + "");
        // Strips an "Other|" marker from the location text, so "Other|Depot 4" becomes "Depot 4".
        params.put("vehicle_location", object.getVehicle_location().replace("Other|", ""));
        params.put("reg_no", object.getReg_num());
        // foldername is the field set when the case was loaded, not a value of object.
        params.put("foldername", foldername);
        params.put("product_type_id", object.getProduct_id());
        params.put("product_sub_type_id", object.getProduct_sub_type_id());
        params.put("template_id", object.getTemplate_id());
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("submit_initiated_at", object.getC_date());
        params.put("chk_version", "y");
        params.put("fee_payment_mode", object.getFee_payment_mode());
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("actual_client_id", object.getActual_client_id());
        params.put("actual_client_name", object.getActual_client_name());
        params.put("cp_name", object.getCp_name());
        params.put("cp_mobile", object.getCp_mobile());
        params.put("cp_email", object.getEmail());
        params.put("cp_address", object.getAddress());
        params.put("cp_state", object.getState());
        params.put("cp_city", object.getCity());
        params.put("vehicle_state", object.getVehicle_state());
        params.put("vehicle_city", object.getVehicle_city());
        params.put("client_ofe_user_id", object.getClient_ofe_user_id());
        params.put("client_ofe_mobile", object.getClient_ofe_mobile());
        params.put("search_mobile", object.getSearch_mobile());
        params.put("proposer_name", object.getProposer_name());
        params.put("c_lan_no", object.getAdd_ref_number());
        params.put("action",mContext.getString(R.string.add_express_case));
        params.put("capture_type",cam_type);
        // Shows the screen-1 message in the progress notification before the request goes out.
        generateNotification(1);
        RetrofitClient.getInstance().apiCall(mContext, params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                JSONObject jobj = null;
                int status = 0;
                try {
                    // A reply that is not JSON, or has no status, is passed to apiErrorStatusRes
                    // with status 0, and the method returns.
                    jobj = new JSONObject(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jobj);
                    return;
                }
                try {
                    status = jobj.getInt("status");
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jobj);
                    return;
                }
                if (status == 1) {
                    JSONObject jdata = null;
                    try {
                        jdata = jobj.getJSONObject("data");
                        case_id = jdata.getString("case_id");
                        // case_auto_id arrives as a number and is kept as text, so 4521 becomes
                        // "4521".
                        case_auto_id = jdata.getInt("case_auto_id") + "";
                        if(jdata.has("secondary_case_id")){
                            // A secondary id is stored only when the reply carries one; otherwise
                            // the value cleared when the case was loaded remains.
                            object.setSecondary_case_id(jdata.getString("secondary_case_id"));
                            secondary_case_id=jdata.getString("secondary_case_id");
                        }
                        object.setCase_id(case_id);
                        object.setOffline_id(case_auto_id);
                        object.setScreen_1_flag(false);
                        // The flags false, true, true, true clear screen 1 and leave the later
                        // screens pending.
                        updateFromOffline("submit_1", "4", field_values, template_data, template_id, rowid, mContext,false,true,true,true,"xpress");
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception d) {
                            d.printStackTrace();
                            apiErrorStatusRes(status, jobj);
                        }
                    }
                } else {
                    try {
                        if (status == 90) {
                            forceLogoutNotification(0, jobj.getString("popup_header"), jobj.getString("popup_description"));
                        } else {
                            apiErrorStatusRes(status, jobj);
                        }
                    } catch (Exception d) {
                        d.printStackTrace();
                        apiErrorStatusRes(status, jobj);
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                casefailedNotification(res.contains(".php") ? 1 : 0, res);
            }
        });
    }

    /**
     * Creates a direct case on the server, like addXpressCaseApi but with a format number. On
     * status 1 it also passes reg_no and the new case id to the folder-link and linked-image DAO
     * updates before storing submit_1 with from "direct_case". The reload that follows sends
     * offline-camera cases to getLinkedImages and other cases to uploadVideosImages.
     */
    public void addDirectCaseApi(final CreateCase object) {
        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Xpress Case Started|Submitting Screen1", object.getCase_id());
        HashMap<String, String> params = new HashMap<>();
        Utility.generateID();
        params.put("product_category_id", object.getCat_id());
        params.put("case_offline_id", object.getCase_offline_id());
        params.put("cho_id", object.getClient_id());
        params.put("cro_id", object.getRo_id());
        params.put("cbo_id", object.getBo_id());
        params.put("business_type_id", object.getBusiness_id());
        params.put("service_type_id", object.getService_id());
        params.put("cp_lat", LocationUpdates.lat + "");
        params.put("cp_lon", LocationUpdates.lng + "");
        params.put("vehicle_location", object.getVehicle_location().replace("Other|", ""));
        params.put("reg_no", object.getReg_num());
        params.put("foldername", foldername);
        params.put("product_type_id", object.getProduct_id());
        params.put("product_sub_type_id", object.getProduct_sub_type_id());
        params.put("template_id", object.getTemplate_id());
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("submit_initiated_at", object.getC_date());
        params.put("chk_version", "y");
        params.put("fee_payment_mode", object.getFee_payment_mode());
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("actual_client_id", object.getActual_client_id());
        params.put("actual_client_name", object.getActual_client_name());
        params.put("cp_name", object.getCp_name());
        params.put("cp_mobile", object.getCp_mobile());
        params.put("cp_email", object.getEmail());
        params.put("cp_address", object.getAddress());
        params.put("cp_state", object.getState());
        params.put("cp_city", object.getCity());
        params.put("capture_type", cam_type);
        params.put("vehicle_state", object.getVehicle_state());
        params.put("vehicle_city", object.getVehicle_city());
        params.put("client_ofe_user_id", object.getClient_ofe_user_id());
        params.put("client_ofe_mobile", object.getClient_ofe_mobile());
        params.put("search_mobile", object.getSearch_mobile());
        params.put("proposer_name", object.getProposer_name());
        params.put("format_no", object.getFormat_number());
        params.put("c_lan_no", object.getAdd_ref_number());
        params.put("action",mContext.getString(R.string.add_direct_case));
        generateNotification(1);
        RetrofitClient.getInstance().apiCall(mContext, params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                JSONObject jobj = null;
                int status = 0;
                try {
                    jobj = new JSONObject(res);
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jobj);
                    return;
                }
                try {
                    status = jobj.getInt("status");
                } catch (Exception e) {
                    e.printStackTrace();
                    apiErrorStatusRes(status, jobj);
                    return;
                }
                if (status == 1) {
                    JSONObject jdata = null;
                    try {
                        jdata = jobj.getJSONObject("data");
                        case_id = jdata.getString("case_id");
                        case_auto_id = jdata.getInt("case_auto_id") + "";
                        if(jdata.has("secondary_case_id")){
                            object.setSecondary_case_id(jdata.getString("secondary_case_id"));
                            secondary_case_id=jdata.getString("secondary_case_id");
                        }

                        object.setCase_id(case_id);
                        object.setOffline_id(case_auto_id);
                        object.setScreen_1_flag(false);
                        // These two writes run synchronously in the reply callback, before the
                        // asynchronous store below, and getLinkedImages later reads linked images
                        // by the new case id.
                        LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderImageLinkSyncbyCaseid(reg_no, case_id);
                        LocalDB.getInstance(mContext).getDb().meltevelDao().updateLinkedImages(reg_no, case_id);
                        updateFromOffline("submit_1", "4", field_values, template_data, template_id, rowid, mContext,false,true,true,true,"direct_case");
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception d) {
                            d.printStackTrace();
                            apiErrorStatusRes(status, jobj);
                        }
                    }
                } else {
                    try {
                        if (status == 90) {
                            forceLogoutNotification(0, jobj.getString("popup_header"), jobj.getString("popup_description"));

                        } else {
                            apiErrorStatusRes(status, jobj);
                        }

                    } catch (Exception d) {
                        d.printStackTrace();
                        apiErrorStatusRes(status, jobj);
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                casefailedNotification(res.contains(".php") ? 1 : 0, res);
            }
        });
    }

    /**
     * Creates a normal case on the server from the stored screen-1 data, including vehicle make,
     * model, variant, chassis number and year. Status 1 stores the returned ids and saves submit_1
     * through the nine-argument updateFromOffline, whose completion calls getSubmittedAt with from
     * 2, so screen 2 is sent next. Status 90 logs out, other statuses become failure notices, and
     * a failed call drops the row only for texts containing ".php".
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
        map.put("vehicle_location", createCaseData.getVehicle_location().replace("Other|", ""));
        map.put("reg_no", createCaseData.getReg_num());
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
        // The stored case id goes along too; within this class the method is called only when that
        // id is empty.
        map.put("case_id", createCaseData.getCase_id());
        map.put("proposer_name", createCaseData.getProposer_name());
        map.put("c_lan_no", createCaseData.getAdd_ref_number());

        map.put("action", mContext.getString(R.string.addcasedetails));
        map.put("capture_type", cam_type);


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
                            case_id = data.getString("case_id");
                            case_auto_id = "" + data.getInt("case_auto_id");
                            if(data.has("secondary_case_id")){
                                createCaseData.setSecondary_case_id(data.getString("secondary_case_id"));
                                secondary_case_id = data.getString("secondary_case_id");
                            }
                            createCaseData.setCase_id(case_id);
                            createCaseData.setOffline_id(case_auto_id);
                            createCaseData.setScreen_1_flag(false);
                            // Flags false, true, true, true mark screen 1 as done while screens 2
                            // to 4 stay pending.
                            updateFromOffline("submit_1", "4", field_values, template_data, rowid, false, true, true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(status == 90){
                        forceLogoutNotification(0, jsonObject1.getString("popup_header"), jsonObject1.getString("popup_description"));
                    } else {
                        apiErrorStatusRes(status, jsonObject1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                // type 1 makes casefailedNotification delete the queue row.
                int type=0;
                if(res.contains(".php"))
                {type=1;}
                casefailedNotification(type,res);
            }
        });
    }
    /**
     * Sends screen 2 of a normal case. Status 1 saves submit_2, which clears the screen-2 flag and
     * leads through getSubmittedAtScreen to uploadVideosImages with an empty type, so media and
     * then sendScreen4Data follow. Status 90 logs out, delete_case "y" drops the case without its
     * files, other statuses become failure notices, and failed calls drop the row only for texts
     * containing ".php".
     */
    public void sendScreen2Data(String submitted_at, String bypass_screen2,String screen_2_data) {
        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Normal Case Started|Submitting Screen2", case_id);
        HashMap<String, String> map = new HashMap<>();
        map.put("template_id", template_id);
        map.put("screen", "screen_2");
        map.put("case_id", case_id);
        map.put("field_values", field_values);
        // The stored submit time is sent as submit_completed_at for this screen, while the final
        // submits send it as submit_initiated_at.
        map.put("submit_completed_at", submitted_at);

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

        generateNotification(2);
        RetrofitClient.getInstance().apiCall(mContext, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject1 = new JSONObject(res);
                    int status = jsonObject1.getInt("status");
                    if (status == 1) {

                        try {
                            // Flags false, false, true, true leave screens 3 and 4 pending, so a
                            // restarted run resumes at media.
                            updateFromOffline("submit_2", "4", field_values, template_data, rowid, false, false, true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(status == 90){
                        forceLogoutNotification(0, jsonObject1.getString("popup_header"), jsonObject1.getString("popup_description"));
                    } else {
                        if (jsonObject1.has("delete_case")) {
                            try {
                                String delete_case = jsonObject1.getString("delete_case");
                                if (delete_case.equalsIgnoreCase("y")) {
                                    String title = jsonObject1.getString("title");
                                    String msg = jsonObject1.getString("msg");

                                    caseServedNotification(title, msg);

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

    /**
     * Stores a step result for direct and xpress cases, then starts the step after it. On the io
     * thread it calls the DAO updates that take the server case id and local row id for the case,
     * its offline images and its images, and writes secondary_case_id. submit_1 also stores
     * case_auto_id, and the ready slot gets "y" only for submit_3. On completion, submit_1
     * refreshes open lists; submit_1 and submit_2 reload the case for media, and submit_3 calls
     * getSubmittedAt with from 1 for the final submit of kind from.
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
        // The next step starts on the main thread only after the writes finish, so the reload
        // finds the row under its new case id.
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

                    // from is passed through, so a direct offline-camera case goes to
                    // getLinkedImages and the others to uploadVideosImages.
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
     * Same store-then-continue step for normal cases. Unlike the twelve-argument form, it writes
     * secondary_case_id only on submit_1, and submit_1 continues to screen 2 through
     * getSubmittedAt with from 2. submit_2 reloads the case for media with an empty type, submit_3
     * leads to sendScreen4Data, and submit_5 stores without continuing.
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

                    // from 2 makes getSubmittedAt send screen 2.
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
     * Stores the submit_3 result that apiCall writes once media is finished. It makes the same
     * three case-id updates as the other forms but writes neither secondary_case_id nor
     * case_auto_id. Only submit_3 continues, and only while the run is active, keeping from so
     * that the final submit matches the case type.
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
     * Reads the logged-in employee's pending queue, filtered to bgv or normal rows by user type,
     * and starts on the first row. An empty queue ends the run: the flags are cleared,
     * deleteService is called with "normal", and the alarm is cancelled. A failed read also clears
     * the flags. Every finished or skipped case comes back here, so this is where a run either
     * continues or stops.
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
                if (table_cases != null && table_cases.size() > 0) {
                    // Each new case starts a fresh progress batch.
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
                    // This delete runs on the main thread, inside the completion callback.
                    LocalDB.getInstance(mContext).getDb().meltevelDao().deleteService("normal");

                    if (pendingIntent != null && alarmManager != null)
                        alarmManager.cancel(pendingIntent);
                }
            }

            @Override
            public void onError(Throwable e) {
                mRunning = false;
                isServiceRunning = false;
                showflag=false;
                new StringBuilder().append("Case Data not available").append(e.getMessage());
            }
        });
    }


    /**
     * Uploads one media entry of a BGV case and continues with the next. It works on
     * imagesDataList directly: missing files are dropped and skipped, and each success writes the
     * url and fieldname into the matching list and fieldValuesHashMap. When the list is empty, the
     * field values and template are stored as step "5", whose completion starts the multi-file and
     * submit stage. Unlike apiCall, it goes on to the next entry without testing mRunning. Errors
     * store step "4", so a later run resumes at media.
     */
    void bgvApiCall(final String image_path) {
        if (!showflag) {
            showflag = true;
            max = imagesDataList.size();
        }

        // As in apiCall, the count shown is taken before this entry is counted.
        generateNotification(inc, max, 0);

        HashMap<String, String> map = new HashMap<>();
        // Entry layout: feature_group_id@@@image_id@@@image_type@@@path@@@category@@@latitude@@@longitude@@@capture_time@@@compressType@@@original_file_size
        final String[] img_data = image_path.split("@@@");

        inc++;
        CapturedImages capturedImages = null;

        // Camera captures are not looked up; for them the video values come from the entry.
        if (!cam_type.equalsIgnoreCase("camera"))
            capturedImages = LocalDB.getInstance(mContext).getDb().meltevelDao().getCapturedImagesDataByPath(img_data[3]);

        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            map.put("customer_req", "0");
            map.put("created_by_user_id", "");
        }

        map.put("latitude", img_data[5]);
        map.put("longitude", img_data[6]);
        map.put("feature_group_id", img_data[0]);
        map.put("image_id", img_data[1]);
        map.put("image_type", img_data[2]);

        // Hidden audio carries a screen label taken from its path: a path containing
        // screen2audiorecorder is labelled screen_1, screen3audiorecorder screen_2, and
        // screen4audiorecorder screen_3. Other paths send no screen key.
        if (img_data[4].equalsIgnoreCase("hidden") && img_data[2].equalsIgnoreCase("audio")) {
            map.put("image_type", img_data[2]);
            if (img_data[3].contains("screen2audiorecorder")) {
                map.put("screen", "screen_1");
            } else if (img_data[3].contains("screen3audiorecorder")) {
                map.put("screen", "screen_2");
            } else if (img_data[3].contains("screen4audiorecorder")) {
                map.put("screen", "screen_3");
            }
        } else {
            map.put("image_type", img_data[2]);
        }
        map.put("capture_time", img_data[7]);


        // Video size and quality come from the captured record when there is one, with a stored
        // size of "0" replaced by the file's current length; otherwise, and for every other type,
        // they come from the entry.
        if (img_data[2].equalsIgnoreCase("video")) {
            if (capturedImages == null) {
                map.put("original_file_size", img_data[9]);
                map.put("compressType", img_data[8]);
            } else {
                map.put("original_file_size", capturedImages.getFile_size().equalsIgnoreCase("0") ? "" + new File(img_data[3]).length() : capturedImages.getFile_size());
                map.put("compressType", capturedImages.getCompress_type());
            }
        } else {
            map.put("original_file_size", img_data[9]);
            map.put("compressType", img_data[8]);
        }

        map.put("device_current_time", Utility.getCurrentDate());
        map.put("case_id", case_id);
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", mContext.getString(R.string.bgv_media_upload));
        // redo goes with every BGV media upload, matching the submit that will follow.
        map.put("redo", redo);
        map.put("capture_type", cam_type);

        // A missing file is dropped silently; if it was the last one, the batch closes the same
        // way a successful last upload does.
        if (!new File(img_data[3]).exists() ) {
            imagesDataList.remove(image_path);
            if (imagesDataList.size() > 0) {
                String[] img_data_ = imagesDataList.get(0).split("@@@");
                bgvApiCall(imagesDataList.get(0));
            } else {

                showflag = false;
                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                // Step "5" is saved as step 4 with the ready flag, and its completion decides
                // between the multi-file uploads and the final BGV submit.
                updateBGVCaseScreen(mContext, "5", field_values, template_data, case_id, false, false, true, true);
            }
            return;
        } else {
            try {
                map.put("filesize", ""+new File(img_data[3]).length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Type 2 for any .mp4 in the entry, 3 for .wav, otherwise 1, as in apiCall.
        int filesType = 1;

        if (image_path.contains(".mp4")) {
            filesType = 2;
        } else if (image_path.contains(".wav")) {
            filesType = 3;
        }
        RetrofitClient.getInstance().getNoCryptResImages(mContext, map, getMultiPart(img_data[3], filesType), new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    new StringBuilder().append("response:").append(res);
                    JSONObject jo = new JSONObject(res);
                    final int status = jo.getInt("status");
                    if (status == 1) {
                        final String url = jo.getString("url");
                        String fieldname = jo.getString("fieldname");
                        if (img_data[4].equalsIgnoreCase("hidden")) {
                            for (int j = 0; j < hiddenImages.size(); j++) {
                                if (hiddenImages.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                    Images images = new Images();
                                    images = hiddenImages.get(j);
                                    images.setValue(url);
                                    images.setFieldname(fieldname);
                                    hiddenImages.set(j, images);
                                    // BGV field values use FieldValues holding only the fieldname
                                    // and location; no capture time is stored, unlike apiCall's
                                    // FieldValuesAuto.
                                    FieldValues fieldValues = new FieldValues();
                                    fieldValues.setValue(fieldname);
                                    fieldValues.setLongitude(images.getLongitude());
                                    fieldValues.setLatitude(images.getLatitude());
                                    fieldValuesHashMap.put("" + hiddenImages.get(j).getId(), fieldValues);
                                }
                            }
                        } else if (img_data[4].equalsIgnoreCase("signature")) {
                            for (int j = 0; j < signatureImages.size(); j++) {
                                if (signatureImages.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                    Images images = new Images();
                                    images = signatureImages.get(j);
                                    images.setValue(url);
                                    images.setFieldname(fieldname);
                                    signatureImages.set(j, images);
                                    FieldValues fieldValues = new FieldValues();
                                    fieldValues.setValue(fieldname);
                                    fieldValues.setLongitude(images.getLongitude());
                                    fieldValues.setLatitude(images.getLatitude());
                                    fieldValuesHashMap.put("" + signatureImages.get(j).getId(), fieldValues);

                                }
                            }
                        } else if (img_data[4].equalsIgnoreCase("video")) {
                            for (int j = 0; j < videoImages.size(); j++) {
                                if (videoImages.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                    Images images = new Images();
                                    images = videoImages.get(j);
                                    images.setValue(url);
                                    images.setFieldname(fieldname);
                                    videoImages.set(j, images);
                                    FieldValues fieldValues = new FieldValues();
                                    fieldValues.setValue(fieldname);
                                    fieldValues.setLongitude(images.getLongitude());
                                    fieldValues.setLatitude(images.getLatitude());

                                    fieldValuesHashMap.put("" + videoImages.get(j).getId(), fieldValues);
                                }
                            }
                        } else if (img_data[4].equalsIgnoreCase("vehicle")) {

                            // Vehicle images are updated inside their group, and each group is
                            // written back into specialImagesArray.
                            for (int i = 0; i < specialImagesArray.size(); i++) {
                                Groups groups = specialImagesArray.get(i);
                                ArrayList<Images> imagesArrayList = groups.getImages();
                                for (int j = 0; j < imagesArrayList.size(); j++) {
                                    if (imagesArrayList.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                        Images images = new Images();
                                        images = imagesArrayList.get(j);
                                        images.setValue(url);
                                        images.setFieldname(fieldname);
                                        imagesArrayList.set(j, images);
                                        FieldValues fieldValues = new FieldValues();
                                        fieldValues.setValue(fieldname);
                                        fieldValues.setLongitude(images.getLongitude());
                                        fieldValues.setLatitude(images.getLatitude());

                                        fieldValuesHashMap.put("" + imagesArrayList.get(j).getId(), fieldValues);

                                    }
                                }
                                groups.setImages(imagesArrayList);
                                specialImagesArray.set(i, groups);
                            }


                        }

                        // Keeps the path of each uploaded file; the entry itself then leaves the
                        // queue.
                        uploadedimageData.add(img_data[3]);
                        imagesDataList.remove(image_path);
                        if (imagesDataList.size() > 0) {
                            String[] img_data_2 = imagesDataList.get(0).split("@@@");
                            bgvApiCall(imagesDataList.get(0));


                        } else {
                            showflag = false;
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateBGVCaseScreen(mContext, "5", field_values, template_data, case_id, false, false, true, true);
                        }

                    } else {

                        // delete_case "y" removes the case without its files; other errors save
                        // step 4 with only the screen-4 flag and post a notice.
                        if (jo.has("delete_case")) {

                            if (jo.getString("delete_case").equalsIgnoreCase("y")) {
                                caseServedNotification(jo.getString("title"), jo.getString("msg"));
                                deleteOfflineCase(case_id, false);

                            } else {
                                apiErrorStatusRes(status, jo);
                            }

                        } else {
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            // Saved before the notice, so a resumed run sees the urls received so
                            // far.
                            updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, false, true);
                            apiErrorStatusRes(status, jo);
                        }
                    }

                } catch (Exception e) {
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, false, true);
                    // An unreadable reply fails with remove 1, so the queue row is deleted,
                    // whereas the matching branch in apiCall keeps it.
                    casefailedNotification(1, e.getMessage());

                }
            }

            @Override
            public void onFailure(String res) {

                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, false, true);
                casefailedNotification(res.contains(".php") ? 1 : 0, res);


            }
        });
    }

    /**
     * Stores BGV progress, and only for step "5" starts the remaining work. Step "6" is stored
     * after the final submit and step "4" is plain progress, so calls with "4" never start
     * uploads. For "5", the completion collects into arrayList the fields whose value has images
     * with upload "0". If there are any and the run is active, uploadMultipleFiles sends them from
     * the first; otherwise the final submit runs, using the redo form when redo is "1". A failed
     * write shows the not-uploaded toast.
     */
    public void updateBGVCaseScreen(final Context context, final String steps, final String field_values_new, final String template_data, final String case_id, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // Step "5" is stored as step "4" and marked as ready for submission
                LocalDB.getInstance(context).getDb().meltevelDao().
                        updateBGVCaseOffline(field_values_new, template_data, steps.equals("5") ? "4" : steps, Utility.getCurrentDate(),
                                case_id, steps.equals("5") ? "y" : "n",
                                screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id(), Utility.getCurrentDate());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        if (steps.equalsIgnoreCase("5")) {
                            arrayList.clear();
                            Gson gson_ = new Gson();
                            // The field keys come from a Gson map, and each value is reread as
                            // FieldValues from the JSON so that its images and upload flag can be
                            // tested. Values that cannot be read that way throw and are skipped by
                            // the catch.
                            HashMap<String, Object> fieldValues_ = gson_.fromJson(field_values_new, HashMap.class);
                            for (Map.Entry<String, Object> entry : fieldValues_.entrySet()) {
                                try {

                                    JSONObject jo = new JSONObject(field_values_new);

                                    FieldValues childfieldValues = new Gson().fromJson(jo.getJSONObject("" + entry.getKey()).toString(), FieldValues.class);

                                    // Only fields still holding local images, marked upload "0",
                                    // are queued; a field that has been sent has upload "1".
                                    if (childfieldValues.getImages().size() > 0 && childfieldValues.getUpload().equalsIgnoreCase("0")) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("name", entry.getKey());
                                        map.put("value", childfieldValues);
                                        arrayList.add(map);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (mRunning) {
                                if (arrayList.size() > 0) {
                                    // Progress restarts for this stage; uploadMultipleFiles sets
                                    // max only while showflag is false, which the end of
                                    // bgvApiCall's batch ensures.
                                    inc = 0;
                                    uploadMultipleFiles(arrayList, field_values_new);
                                } else {
                                    // With no multi-file work left, the submit is chosen by redo:
                                    // "1" sends the redo form, and any other value the normal
                                    // form.
                                    if (redo.equalsIgnoreCase("1")) {
                                        sendBGVREDOCaseSubmit(field_values_new);
                                    } else {
                                        sendBGVDataSubmit(field_values_new);
                                    }
                                }

                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(context, mContext.getString(R.string.myservice_not_uploaded_offline), Toast.LENGTH_SHORT).show();
                    }
                });



    }

    /**
     * Sends every image of the first queued field in one multipart request, then repeats for the
     * next field. The reply's fieldname array replaces the field's local paths and upload becomes
     * "1"; progress is stored as step 4 and the field leaves the list. When the last field is
     * done, the final BGV submit follows. Callers pass a non-empty list, since the head is read
     * without a size check.
     */
    public void uploadMultipleFiles(final ArrayList<HashMap<String, Object>> arrayList, final String field_values_new) {
        Utility.eventTrack(mContext, "CaseSyncWorker|BGV", "CaseSyncWorker|Started|BGV Case|uploading multiple media", case_id);
        if (!showflag) {
            showflag = true;
            // max counts fields, not files, so two fields of three images each show 0/2 and then
            // 1/2.
            max = arrayList.size();
        }

        generateNotification(inc, max, 1);

        map = arrayList.get(0);

        String name = "" + map.get("name").toString();
        // updateBGVCaseScreen stored the value as a FieldValues object, so the cast holds for
        // lists built there.
        FieldValues childfieldValues = (FieldValues) map.get("value");

        ArrayList<String> img = childfieldValues.getImages();
        inc++;

        // One File for each stored path; all of them go in the same request.
        File[] all_files = new File[img.size()];
        for (int i = 0; i < img.size(); i++) {
            all_files[i] = new File(img.get(i));
        }

        HashMap<String, String> requestparams = new HashMap<>();
        requestparams.put("action", mContext.getString(R.string.bgv_multiple_media_upload));
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            requestparams.put("is_customer", "1");
        } else {
            requestparams.put("is_customer", "0");
        }
        requestparams.put("latitude", childfieldValues.getLatitude());
        requestparams.put("longitude", childfieldValues.getLongitude());
        requestparams.put("feature_group_id", childfieldValues.getFeature_group_id());

        // image_id is the field key, shared by all files of the field.
        requestparams.put("image_id", name);
        requestparams.put("image_type", "image");
        requestparams.put("capture_time", childfieldValues.getCapture_time());
        requestparams.put("device_current_time", Utility.getCurrentDate());
        requestparams.put("case_id", case_id);
        requestparams.put("employee_id", Pref.getIn().getEmp_id());

        // redo travels with each upload so the server can match it to the later submit form.
        requestparams.put("redo", redo);

        RetrofitClient.getInstance().uploadMultipleFiles(mContext, "/", all_files, requestparams, new RetrofitClient.FileUploaderCallback() {
            @Override
            public void onError(String res) {

                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, false, true);
                // A transport error fails the case with remove 1, deleting the queue row after
                // progress is saved.
                casefailedNotification(1, res);
            }

            @Override
            public void onFinish(String res) {
                try {
                    new StringBuilder().append("url").append(res);
                    JSONObject jo = new JSONObject(res);
                    int statusres = jo.getInt("status");
                    if (statusres == 1) {
                        try {

                            // The field is reread from the JSON this call was given, so its
                            // location and other data stay as stored and only the images and
                            // upload flag change.
                            JSONObject jsonObject = new JSONObject(field_values_new);

                            Gson gson = new Gson();
                            FieldValues childfieldValues = gson.fromJson(jsonObject.getJSONObject("" + map.get("name").toString()).toString(), FieldValues.class);
                            if (childfieldValues.getImages().size() > 0) {
                                // For example, fieldname ["a1.jpg","a2.jpg"] replaces the two
                                // local paths with those names and marks the field uploaded.
                                JSONArray jsonArray = jo.getJSONArray("fieldname");

                                ArrayList<String> imgarray = new ArrayList<>();


                                for (int i = 0; i < jsonArray.length(); i++) {

                                    imgarray.add(jsonArray.getString(i));


                                }

                                childfieldValues.setImages(imgarray);
                                childfieldValues.setUpload("1");


                            }

                            fieldValuesHashMap.put(map.get("name").toString(), childfieldValues);
                            // Saved as step "4", which updateBGVCaseScreen stores without starting
                            // another upload pass, so this cannot loop back.
                            updateBGVCaseScreen(mContext, "4", new Gson().toJson(fieldValuesHashMap), template_data, case_id, false, false, false, true);
                            if (arrayList.size() > 0) {
                                arrayList.remove(0);
                            }
                            if (mRunning) {
                                if (arrayList.size() > 0) {
                                    // The next call receives the updated field values, so its
                                    // reply can reread its own field from them.
                                    uploadMultipleFiles(arrayList, new Gson().toJson(fieldValuesHashMap));
                                } else {
                                    if (redo.equalsIgnoreCase("1")) {
                                        sendBGVREDOCaseSubmit(new Gson().toJson(fieldValuesHashMap));
                                    } else {
                                        sendBGVDataSubmit(new Gson().toJson(fieldValuesHashMap));
                                    }
                                }
                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }


                    } else {
                        if (jo.has("delete_case")) {

                            try {
                                if (jo.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(jo.getString("title"), jo.getString("msg"));
                                    deleteOfflineCase(case_id, false);

                                } else {
                                    apiErrorStatusRes(statusres, jo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, false, true);
                            apiErrorStatusRes(statusres, jo);
                        }
                    }


                } catch (Exception e) {
                    // An unreadable reply saves progress and fails with remove 1, so the queue row
                    // is deleted.
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, false, true);
                    casefailedNotification(1, e.getMessage());
                }
            }

        });
    }


    /*BGV submit of the final case data*/
    public void sendBGVDataSubmit(String field_values) {
        // Final submit of a BGV case with the collected field values, which shadow the field of
        // the same name. Status 1 shows the success notice, stores step 6, and deletes the case
        // with its files, which moves on to the next case. Status 90 also stores step 6 before the
        // logout notice. delete_case "y" drops the case without its files, other statuses become
        // failure notices, and failed calls drop the row only for texts containing ".php".
        Utility.eventTrack(mContext, "CaseSyncWorker|BGV", "CaseSyncWorker|Started|BGV Case|Submit final Data", case_id);
        generateNotification(4);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("template_id", template_id);
        map.put("field_values", field_values);
        map.put("screen", "screen_4");
        map.put("case_id", case_id);
        // submit_initiated_at comes from the stored BGV row, and submit_completed_at is the time
        // of this request.
        map.put("submit_initiated_at", submit_initiated_at);
        map.put("submit_completed_at", Utility.getCurrentDate());
        map.put("bypass_screen2", "");
        map.put("device_current_time", Utility.getCurrentDate());
        if(Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        }else {
            map.put("customer_req", "0");
        }
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", mContext.getString(R.string.bgv_submit_case_details));
        map.put("capture_type", cam_type);

        RetrofitClient.getInstance().apiCall(mContext, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");

                    if (status == 1) {
                        try {
                            updateNotification();
                            updateBGVCaseScreen(mContext, "6", field_values, template_data, case_id, false, false, false, true);
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        updateBGVCaseScreen(mContext, "6", field_values, template_data, case_id, false, false, false, true);
                        forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        if (jsonObject.has("delete_case")) {
                            try {
                                if (jsonObject.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(jsonObject.getString("title"), jsonObject.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                }else{
                                    apiErrorStatusRes(status, jsonObject);
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }else{
                            apiErrorStatusRes(status, jsonObject);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                int type = 0;
                if (res.contains(".php")) {
                    type = 1;
                }
                casefailedNotification(type, res);
            }
        });
    }

    /*BGV submit of a redo case*/
    public void sendBGVREDOCaseSubmit(String field_values) {
        // Redo form of sendBGVDataSubmit: the same fields and reply handling under the
        // bgv_redo_case_details action, used when redo is "1".
        Utility.eventTrack(mContext, "CaseSyncWorker|BGV", "CaseSyncWorker|Started|BGV Redo Case|Submit", case_id);
        generateNotification(4);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("template_id", template_id);
        map.put("field_values", field_values);
        map.put("screen", "screen_4");
        map.put("case_id", case_id);
        map.put("submit_initiated_at", submit_initiated_at);
        map.put("bypass_screen2", "");
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("submit_completed_at", Utility.getCurrentDate());
        if(Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        }else {
            map.put("customer_req", "0");
        }
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", mContext.getString(R.string.bgv_redo_case_details));
        map.put("capture_type", cam_type);

        RetrofitClient.getInstance().apiCall(mContext, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");

                    if (status == 1) {
                        try {
                            updateNotification();
                            updateBGVCaseScreen(mContext, "6", field_values, template_data, case_id, false, false, false, true);
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        updateBGVCaseScreen(mContext, "6", field_values, template_data, case_id, false, false, false, true);
                        forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        if (jsonObject.has("delete_case")) {
                            try {
                                if (jsonObject.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(jsonObject.getString("title"), jsonObject.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                }else{
                                    apiErrorStatusRes(status, jsonObject);
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }else{
                            apiErrorStatusRes(status, jsonObject);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                int type = 0;
                if (res.contains(".php")) {
                    type = 1;
                }
                casefailedNotification(type, res);
            }
        });
    }

    /**
     * Prepares the media of a BGV case: binds the static lists to the screen_3 blocks of
     * template_data and runs UploadBGVImageTask. Without screen_3, it stores step "5" at once, so
     * the case moves on to the multi-file uploads or the final submit; finalTemplateCreation then
     * finds no screen_3 and returns the template unchanged. A null template does nothing, and a
     * JSON error is only printed.
     */
    public void uploadBGVVideosImages() {
        try {
            if (template_data != null) {
                Utility.eventTrack(mContext, "CaseSyncWorker|BGV", "CaseSyncWorker|Started|BGV Case Started|Video & Images Uploading", case_id);
                jsonObject = new JSONObject(template_data);
                if (jsonObject.has("screen_3")) {
                    screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);

                    for (int j = 0; j < screen_3.getValues().size(); j++) {
                        Values values = screen_3.getValues().get(j);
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
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(mContext, "5", field_values, template_data, case_id, false, false, false, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Creates the adroitauto channel on Android O and later; the builders below post to that
     * channel id.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel("adroitauto", "Foreground Service", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(serviceChannel);
            Notification notification = new NotificationCompat.Builder(mContext, "adroitauto")
                    .setContentTitle("")
                    .setContentText("")
                    .build();
        }
    }

    /**
     * Posts the stage text on the progress notification (id 1) and pushes progress to the open
     * list screens. from 1 and 2 name the screen-1 and screen-2 submits, 4 the final submit (with
     * a BGV text for BGV users), and 5 case linking (with its own text for mnova users). Any other
     * value, such as 0 when compression starts, shows the upload-details text. The manager and
     * builder are created on first use and shared with the three-argument overload.
     */
    public void generateNotification(int from) {
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(mContext, "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(mContext);
            }
        }
        String msg = mContext.getString(R.string.myservice_upload_dtl);
        if (from == 1) {
            msg = mContext.getString(R.string.myservice_submit_screen1_data);
        } else if (from == 2) {
            msg = mContext.getString(R.string.myservice_submit_screen2_data);
        } else if (from == 4) {
            msg = mContext.getString(R.string.myservice_submit_screen4_data);
            if (Pref.getIn().isBGVVuser()) {
                msg = mContext.getString(R.string.myservice_submit_basic_dtl_data);
            }
        } else if (from == 5) {
            if (Pref.getIn().isIsMnova()) {
                msg = mContext.getString(R.string.myservice_submiting_case_data_mnova);
            } else {
                msg = mContext.getString(R.string.myservice_submiting_case_data);
            }
        }
        // PRIORITY_MIN and setOnlyAlertOnce keep repeated stage updates quiet.
        mBuilder.setContentTitle(mContext.getString(R.string.myservice_submiting_case))
                .setContentText(msg)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
        Notification mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager.notify(1, mNotification);
        // The screens receive the current max, inc, case id and row id with the upload-details
        // text, whatever message the notification shows.
        if (Pref.getIn().isBGVVuser()) {
            if (OfflineFragment.context != null) {
                OfflineFragment.context.updateProgress(max, inc, case_id, mContext.getString(R.string.myservice_upload_dtl), rowid);
            }
            if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null) {
                BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateProgress(max, inc, case_id, mContext.getString(R.string.myservice_upload_dtl), rowid);
            }
        } else {
            if (ExpressFragment.context != null) {
                ExpressFragment.context.updateProgress(max, inc, case_id, mContext.getString(R.string.myservice_upload_dtl), rowid);
            }
            if (com.meltevel.adroitauto.fragments.OfflineFragment.context != null) {
                com.meltevel.adroitauto.fragments.OfflineFragment.context.updateProgress(max, inc, case_id, mContext.getString(R.string.myservice_upload_dtl), rowid);
            }
            if (InternalCaseActivity.internalCaseActivity != null) {
                InternalCaseActivity.internalCaseActivity.updateProgress(max, inc, case_id, mContext.getString(R.string.myservice_upload_dtl), rowid);
            }
            if (DirectCaseFragment.context != null) {
                DirectCaseFragment.context.updateProgress(max, inc, case_id, mContext.getString(R.string.myservice_upload_dtl), rowid);
            }
            if (AssignedCasesFragment.context != null) {
                AssignedCasesFragment.context.updateProgress(max, inc, case_id, mContext.getString(R.string.myservice_upload_dtl), rowid);
            }
        }
    }

    /**
     * Posts a media-progress notification whose text ends in incr/max, with a bar at the same
     * point; incr 2 and max 5 show 2/5. For BGV users, from 1 selects the multi-file wording and
     * any other value the single-media wording; normal users get one wording. Open screens receive
     * max with the inc field, row id 0 and an empty message.
     */
    public void generateNotification(int incr, int max, int from) {
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(mContext, "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(mContext);
            }
        }
        if (Pref.getIn().isBGVVuser()) {
            if (from == 1) {
                mBuilder.setContentTitle(mContext.getString(R.string.myservice_submiting_case))
                        .setContentText(mContext.getString(R.string.myservice_uploading_main_other_dtl) + incr + "/" + max)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true);
            } else {
                mBuilder.setContentTitle(mContext.getString(R.string.myservice_submiting_case))
                        .setContentText(mContext.getString(R.string.myservice_uploading_other_img_videos_dtl) + incr + "/" + max)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setAutoCancel(true)
                        .setOnlyAlertOnce(true);
            }
        } else {
            mBuilder.setContentTitle(mContext.getString(R.string.myservice_submiting_case))
                    .setContentText(mContext.getString(R.string.myservice_uploading_img_videos_dtl) + incr + "/" + max)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);
        }
        // setProgress with indeterminate false draws a bar filled incr of max.
        mBuilder.setProgress(max, incr, false);
        Notification mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager.notify(1, mNotification);

        if (Pref.getIn().isBGVVuser()) {
            if (OfflineFragment.context != null) {
                OfflineFragment.context.updateProgress(max, inc, case_id, "", 0);
            }
            if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null) {
                BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateProgress(max, inc, case_id, "", 0);
            }
        } else {
            if (ExpressFragment.context != null) {
                ExpressFragment.context.updateProgress(max, inc, case_id, "", 0);
            }
            if (com.meltevel.adroitauto.fragments.OfflineFragment.context != null) {
                com.meltevel.adroitauto.fragments.OfflineFragment.context.updateProgress(max, inc, case_id, "", 0);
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

    /*Force logout notification; also stops scheduled jobs and pending alarms*/
    private void forceLogoutNotification(int isAttached, String Cntitle, String Cndesc) {
        // Clears everything that could start more work: all notifications, the alarm when it is
        // set, and all JobScheduler jobs on Android M and later, or the connectivity receiver
        // component on older versions. Failures in this part are printed, and the notice is still
        // posted.
        try {
            ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            if (pendingIntent != null && alarmManager != null) alarmManager.cancel(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                JobScheduler tm = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                tm.cancelAll();
            } else {
                ComponentName receiver = new ComponentName(mContext, ConnectivityReceiver.class);
                PackageManager pm = mContext.getPackageManager();
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The notice opens NotificationActivityNew with the title and text as push extras. Its
            // request code and notification id are taken from the current time in seconds:
            // 5,000,123 ms gives 5,000, so the request code is 6,000.
            Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.meltevel_noti);
            Intent notifyIntent = new Intent(mContext, NotificationActivityNew.class);
            notifyIntent.putExtra("push_msg", Cndesc);
            notifyIntent.putExtra("push_img_url", "");
            notifyIntent.putExtra("push_id", "9");
            notifyIntent.putExtra("push_name", Cntitle);
            notifyIntent.putExtra("push_title", Cntitle);
            notifyIntent.putExtra("push_screen_name", Cntitle);
            notifyIntent.setAction("0");
            notifyIntent.setFlags(67108864 | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE) + 1000, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder;
            // On Android O and later the adroitauto channel is created with private lock-screen
            // visibility before the builder is made.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("adroitauto", "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager(this.getApplicationContext()).createNotificationChannel(notificationChannel);
                builder = new NotificationCompat.Builder(mContext, "adroitauto");
            } else {
                builder = new NotificationCompat.Builder(this.getApplicationContext(), "");
            }
            builder.setSmallIcon(R.mipmap.meltevel_noti);
            builder.setLargeIcon(icon);
            builder.setWhen(System.currentTimeMillis());
            builder.setColor(ContextCompat.getColor(mContext, R.color.primary));
            builder.setContentTitle(Cntitle);
            builder.setContentText(Cndesc);
            NotificationCompat.Style bigTextStyle = new NotificationCompat.BigTextStyle();
            ((NotificationCompat.BigTextStyle) bigTextStyle).setBigContentTitle(Cntitle);
            ((NotificationCompat.BigTextStyle) bigTextStyle).bigText(Cndesc);
            builder.setStyle(bigTextStyle);
            builder.setContentIntent(pendingIntent);
            builder.setSound(uri);
            builder.setAutoCancel(true);
            // cancelAll runs again just before posting, so only this notice remains.
            getManager(this.getApplicationContext()).cancelAll();
            getManager(this.getApplicationContext()).notify((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE), builder.build());

            // Every call in this class passes 0, so the queue row is kept; 1 would delete it by
            // case id, or by row id when no case id is known.
            if (isAttached == 1) {
                if (case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(mContext).getDb().meltevelDao().deleteRowFromCasesTable(rowid + "", Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(mContext).getDb().meltevelDao().deleteRowFromCasesTableByCaseid(case_id, Pref.getIn().getEmp_id());
                }
            }

            if (Pref.getIn().isBGVVuser()) {
                if (OfflineFragment.context != null) {
                    OfflineFragment.context.updateData();
                }
                if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null) {
                    BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateData(case_id);
                }
            } else {
                if (ExpressFragment.context != null) {
                    ExpressFragment.context.updateData();
                }
                if (com.meltevel.adroitauto.fragments.OfflineFragment.context != null) {
                    com.meltevel.adroitauto.fragments.OfflineFragment.context.updateData();
                }
                if (InternalCaseActivity.internalCaseActivity != null) {
                    InternalCaseActivity.internalCaseActivity.updateData();
                }
                if (DirectCaseFragment.context != null) {
                    DirectCaseFragment.context.updateData();
                }
                if (AssignedCasesFragment.context != null) {
                    AssignedCasesFragment.context.updateData();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the cached manager, creating it from the given context on first use.
     */
    private NotificationManager getManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    /**
     * Tells the user that the server cancelled the case. It clears the progress notice, maps empty
     * or network-style texts to the no-internet string, appends the pending-cases removal text,
     * and posts under id 3, opening the pending BGV cases or the tab screen. It changes no run
     * flags; the deleteOfflineCase call that most callers make next continues the queue.
     */
    public void caseServedNotification(final String title, String res) {
        if (mNotifyManager != null)
            mNotifyManager.cancel(1);
        if (mNotifyManager2 == null) {
            mNotifyManager2 = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder2 = new NotificationCompat.Builder(mContext, "adroitauto");
            else
                mBuilder2 = new NotificationCompat.Builder(mContext);
        }
        // This list also matches "Sorry! Not connected to internet", which neither
        // casefailedNotification list matches.
        if (res == null || res.equals("") || res.contains("timeout") || res.equals("http_gateway_timeout") || res.equals("http_client_timeout") ||
                res.equals("http_bad_gateway") || res.equals("http_internal_error") || res.equals("http_req_too_long") ||
                res.contains("failed to connect to ") || res.contains("Failed to connect to ")||res.contains("Sorry! Not connected to internet") ||res.contains("Unable to resolve host"))
            res = mContext.getString(R.string.oops_no_internet);
        Intent mainInt = new Intent(mContext, Pref.getIn().isBGVVuser() ? BGVPendingCasesActivity.class : InternalTabsActivity.class);
        mainInt.putExtra("from", "service");
        PendingIntent mainIntent = PendingIntent.getActivity(mContext, 0, mainInt, PendingIntent.FLAG_IMMUTABLE);

        // The short text has the removal suffix appended; the expanded text shows res alone.
        mBuilder2.setContentTitle(title)
                .setContentText(res + mContext.getString(R.string.folder_sync_del_from_pending_cases))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(mainIntent)
                .setPriority(Notification.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(res))
                .setOnlyAlertOnce(true);
        mBuilder2.setProgress(0, 0, false);
        // Cancelling id 3 first makes the notice appear anew even when a failure notice is already
        // posted.
        mNotifyManager2.cancel(3);
        mNotifyManager2.notify(3, mBuilder2.build());
    }

    /**
     * Reports a failed case and decides whether the run goes on. remove 1 deletes the queue row by
     * case id, or by row id when the server id is empty; network-style texts force remove 0 and
     * are shown as the no-internet string. The title names the secondary id when there is one,
     * otherwise the case id, for example "C-88 failed", or the case_id resource text when no
     * server id exists. Open list screens refresh, and the notice is posted under id 3.
     */
    public void casefailedNotification(int remove, String res) {
        if (mNotifyManager != null)
            mNotifyManager.cancel(1);
        // A fresh manager and builder are made on every call, so no setting from an earlier notice
        // carries over.
        mNotifyManager2 = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mBuilder2 = new NotificationCompat.Builder(mContext, "adroitauto");
        else
            mBuilder2 = new NotificationCompat.Builder(mContext);
        // Shown text; the original message is still checked below
        String s = res;
        if (res == null || res.equals("") || res.contains("timeout") || res.equals("http_gateway_timeout") || res.equals("http_client_timeout") ||
                res.equals("http_bad_gateway") || res.equals("http_internal_error") || res.equals("http_req_too_long") ||
                res.contains("failed to connect to ") || res.contains("Failed to connect to ") ||res.contains("Unable to resolve host")) {
            s = mContext.getString(R.string.oops_no_internet);
            remove = 0;
        }
        Intent mainInt = new Intent(mContext, Pref.getIn().isBGVVuser() ? BGVPendingCasesActivity.class : InternalTabsActivity.class);
        mainInt.putExtra("from", "service");
        PendingIntent mainIntent = PendingIntent.getActivity(mContext, 0, mainInt, PendingIntent.FLAG_IMMUTABLE);
        // An empty secondary id means the case is titled by its server case id.
        if (secondary_case_id.equalsIgnoreCase("")) {
            mBuilder2.setContentTitle(case_id.equals("") ? mContext.getString(R.string.case_id) : case_id + " failed")
                    .setContentText(s)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setContentIntent(mainIntent)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(s))
                    .setOnlyAlertOnce(true);
        } else {
            mBuilder2.setContentTitle(case_id.equals("") ? mContext.getString(R.string.case_id) : secondary_case_id + " failed")
                    .setContentText(s)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setContentIntent(mainIntent)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(s))
                    .setOnlyAlertOnce(true);

        }
        // With remove 1, the row is deleted at once on the calling thread, before the decision
        // below, so a following getSyncCases reads the next case instead.
        if (remove == 1)
            if (case_id.equalsIgnoreCase(""))
                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteRowFromCasesTable("" + rowid, Pref.getIn().getEmp_id());
            else
                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteRowFromCasesTableByCaseid(case_id, Pref.getIn().getEmp_id());
        // This tests the original res, not s. A timeout that was only shown as the no-internet
        // text falls through to the connectivity check, so syncing carries on with getSyncCases
        // while the device is online; so does a failure whose row was removed. A case the server
        // refused with its row kept would only be sent again at once, so syncing stops there.
        if (res == null || res.equalsIgnoreCase(mContext.getString(R.string.oops_no_internet))) {
            mRunning = false;
            isServiceRunning = false;
        } else {
            if ((remove == 1 || !s.equals(res)) && Utility.checkInternetConnection(mContext))
                getSyncCases();
            else
                mRunning = isServiceRunning = false;
        }
        // Open list screens reload, so the failed or removed case shows its new state.
        if (Pref.getIn().isBGVVuser()) {
            if (OfflineFragment.context != null)
                OfflineFragment.context.updateData();
            if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null)
                BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateData(case_id);
        } else {
            if (ExpressFragment.context != null)
                ExpressFragment.context.updateData();
            if (com.meltevel.adroitauto.fragments.OfflineFragment.context != null)
                com.meltevel.adroitauto.fragments.OfflineFragment.context.updateData();
            if (InternalCaseActivity.internalCaseActivity != null)
                InternalCaseActivity.internalCaseActivity.updateData();
            if (DirectCaseFragment.context != null)
                DirectCaseFragment.context.updateData();
            if (AssignedCasesFragment.context != null)
                AssignedCasesFragment.context.updateData();
        }

        mBuilder2.setProgress(0, 0, false);
        mNotifyManager2.cancel(3);
        mNotifyManager2.notify(3, mBuilder2.build());
    }

    /**
     * Posts the success notice under id 2 after cancelAll, which also removes this app's progress
     * and failure notices. Tapping opens the tab screen for customers, the cases screen for
     * guests, and the submitted cases of the user's kind for everyone else. The text names the
     * secondary case id when there is one, otherwise the server case id.
     */
    public void updateNotification() {
        if (mNotifyManager1 == null) {
            mNotifyManager1 = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder1 = new NotificationCompat.Builder(mContext, "adroitauto");
            else
                mBuilder1 = new NotificationCompat.Builder(mContext);
        }
        Intent mainInt;
        // Customers are tested before the login type, so a customer is sent to the tab screen
        // whatever that type is.
        if (Pref.getIn().isCustomer()) {
            mainInt = new Intent(mContext, InternalTabsActivity.class);
        } else if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")){
            mainInt = new Intent(mContext, CasesActivity.class);
        } else {
            mainInt = new Intent(mContext, Pref.getIn().isBGVVuser() ? BGVSubmittedCasesActivity.class : SubmittedCasesActivity.class);
        }
        mainInt.putExtra("from", "service");
        PendingIntent mainIntent = PendingIntent.getActivity(mContext, 0, mainInt, PendingIntent.FLAG_IMMUTABLE);
        mBuilder1.setContentTitle(mContext.getString(R.string.case_text) + mContext.getString(R.string.myservice_updated))
                .setContentText(mContext.getString(R.string.case_id) + (secondary_case_id.equals("") ? case_id : secondary_case_id) + mContext.getString(R.string.myservice_successfully_submit_to_server))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(mainIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.case_id) + (secondary_case_id.equals("") ? case_id : secondary_case_id) + mContext.getString(R.string.myservice_successfully_submit_to_server)))
                .setPriority(Notification.PRIORITY_MIN)
                .setOnlyAlertOnce(true);
        mBuilder1.setProgress(0, 0, false);
        mNotifyManager1.cancelAll();
        mNotifyManager1.notify(2, mBuilder1.build());
    }

    /**
     * Posts an app-closed alert under id 101 on the CHANNEL_1 channel, which it creates on Android
     * O and later. Tapping opens the guest home screen or the regular one, with from set to
     * taskremoved.
     */
    private void addNotification() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = "CHANNEL_1";
            String name = "Meltevel";

            makeNotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        }


        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "CHANNEL_1");

        Intent intent;

        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            intent = new Intent(mContext, HomeActivity.class);
        } else {
            intent = new Intent(mContext, com.meltevel.adroitauto.activities.HomeActivity.class);
        }

        intent.putExtra("from", "taskremoved");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);


        notificationBuilder
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentTitle(mContext.getString(R.string.myservice_meltevel_auto))
                .setContentIntent(pendingIntent)
                .setContentText(mContext.getString(R.string.myservice_app_closed_alert))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.myservice_app_closed_alert)));


        NotificationManager notifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.notify(101, notificationBuilder.build());
    }

    /**
     * Creates a notification channel that shows a badge; addNotification uses it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void makeNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setShowBadge(true); // set false to disable badges, Oreo exclusive

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

    }

    /**
     * Collects the linked folder media of an offline-camera direct case and uploads it,
     * compressing large videos first. Each linked item is checked against its captured record on
     * the main thread. Items whose uploaded value is "", "n" or "c" are pending, and videos for
     * which Utility.isFileAtLeast5MB returns true go to compressVideo, which ends this pass and
     * restarts the scan when done. With no hand-off and the run active, the pending items go to
     * the linked apiCall, or, when there are none, the case is linked at once.
     */
    public void getLinkedImages(CreateCase createCase) {
        compressFlag = false;
        linkImagesArrayList = null;
        // Items to upload in this pass: the same LinkImages objects as in linkImagesArrayList,
        // some with a fallback video path.
        ArrayList<LinkImages> images = new ArrayList<>();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                linkImagesArrayList = LocalDB.getInstance(mContext).getDb().meltevelDao().getlinkedImages(createCase.getCase_id());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (linkImagesArrayList != null & linkImagesArrayList.size() > 0) {
                            for (int i = 0; i < linkImagesArrayList.size(); i++) {
                                // The captured record is looked up by the linked item's path,
                                // synchronously on the main thread.
                                CapturedImages capturedImages = LocalDB.getInstance(mContext).getDb().meltevelDao().getCapturedImagesDataByPath(linkImagesArrayList.get(i).getImage_path());
                                if (capturedImages != null) {
                                    // For an unuploaded video with a captured row: when
                                    // videoFileIsReadable returns true and the file is 5 MB or
                                    // more, compressVideo takes over and the loop stops; under 5
                                    // MB it is uploaded as is; when it returns false the case
                                    // fails.
                                    if (capturedImages.getUploaded().equalsIgnoreCase("n") && capturedImages.getImage_path().contains(".mp4")) {
                                        if (Utility.videoFileIsReadable(mContext, capturedImages.getImage_path())) {
                                            if (Utility.isFileAtLeast5MB(new File(capturedImages.getImage_path()))) {
                                                compressFlag = true;
                                                compressVideo(capturedImages.getImage_path(), linkImagesArrayList.get(i).getFolderpath(), linkImagesArrayList.get(i).getFoldername(), createCase);
                                                break;
                                            } else {
                                                images.add(linkImagesArrayList.get(i));
                                            }
                                        } else {
                                            // An unreadable video stops the whole case:
                                            // compressFlag blocks the uploads below, and the
                                            // single-argument casefailedNotification ends the run
                                            // and marks the folder link as failed.
                                            compressFlag = true;
                                            casefailedNotification(mContext.getString(R.string.folder_sync_video_corrupted));
                                            break;
                                        }
                                    } else if (linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("n") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("c")) {
                                        if (capturedImages.getImage_path().contains(".mp4")) {
                                            File file = new File(linkImagesArrayList.get(i).getImage_path());
                                            if (file.exists()) {
                                                images.add(linkImagesArrayList.get(i));
                                            } else {
                                                // A pending video whose file is gone falls back to
                                                // Compressed_<foldername>.mp4 in the files
                                                // directory, then to
                                                // VideoCompressor/Temp/<foldername>.mp4; with
                                                // neither, the item is left out.
                                                File compressedvideo = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                                                if (compressedvideo.exists()) {
                                                    linkImagesArrayList.get(i).setImage_path(compressedvideo.getAbsolutePath());
                                                    images.add(linkImagesArrayList.get(i));
                                                } else {
                                                    File file1 = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor" + "/" + "Temp/", foldername + ".mp4");
                                                    if (file1.exists()) {
                                                        linkImagesArrayList.get(i).setImage_path(file1.getAbsolutePath());
                                                        images.add(linkImagesArrayList.get(i));
                                                    }

                                                }

                                            }
                                        } else {
                                            images.add(linkImagesArrayList.get(i));
                                        }

                                    }
                                } else {
                                    // Without a captured record, the item's own uploaded value and
                                    // path decide, and videos get the same readability and size
                                    // checks as above.
                                    if (linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("n") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("c")) {
                                        if (linkImagesArrayList.get(i).getImage_path().contains(".mp4")) {
                                            if (Utility.videoFileIsReadable(mContext, linkImagesArrayList.get(i).getImage_path())) {
                                                if (Utility.isFileAtLeast5MB(new File(linkImagesArrayList.get(i).getImage_path()))) {
                                                    compressFlag = true;
                                                    compressVideo(linkImagesArrayList.get(i).getImage_path(), linkImagesArrayList.get(i).getFolderpath(), linkImagesArrayList.get(i).getFoldername(), createCase);
                                                    break;
                                                } else {
                                                    images.add(linkImagesArrayList.get(i));
                                                }
                                            } else {
                                                compressFlag = true;
                                                casefailedNotification(mContext.getString(R.string.folder_sync_video_corrupted));
                                                break;
                                            }

                                        } else {
                                            images.add(linkImagesArrayList.get(i));
                                        }
                                    }


                                }

                            }
                        }
                        // compressFlag true means compression or a failure notice has taken over,
                        // so this pass starts nothing.
                        if (!compressFlag && mRunning) {
                            if (images.size() > 0) {
                                // inc restarts at 0 for the linked batch, and the first apiCall
                                // fixes max while showflag is false.
                                inc = 0;
                                // The folder name sent with every upload is that of the first
                                // linked item, even when that item itself was not pending.
                                apiCall(images, linkImagesArrayList.get(0).getFoldername(), createCase);
                            } else
                                submitCaseLinking(createCase);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed read stops the run without a notice.
                        mRunning = isServiceRunning = false;
                    }
                });
    }

    /***
     * @param path     - Original video Path
     * @param foldername - Name
     */
    public void compressVideo(String path, String folderPath, final String foldername, final CreateCase createCase) {

         // Compresses one linked video and hands the result to saveFiles, which restarts the
         // linked scan. The video is first copied to a temp file named <foldername>.mp4, and the
         // output goes to Compressed_<foldername>.mp4 in the files directory. Quality follows the
         // original's size: MEDIUM ("medium") when Utility.isFileGreaterThan50MB returns true,
         // otherwise HIGH ("high") when isFileGreaterThan25MB does, otherwise VERY_HIGH. Success
         // and failure are each reported to the error endpoint with the sizes and the quality
         // label.
         Uri tempPath = Uri.fromFile(new File(path));
        tempFile = FileUtils.saveTempFile((foldername + ".mp4"), mContext, tempPath);
        final File cacheFile = new File(mContext.getFilesDir() , "Compressed_" + foldername + ".mp4");

        // The original size is kept before any file changes, so the reports and saveFiles get the
        // pre-compression length.
        final long filesize = new File(path).length();


        VideoQuality videoQuality = VideoQuality.VERY_HIGH;

        final ArrayList<Uri> uriList = new ArrayList<>();
        if (tempFile != null) {
            uriList.add(Uri.fromFile(tempFile));
        }

        if (Utility.isFileGreaterThan50MB(new File(path)))
        {
            videoQuality = VideoQuality.MEDIUM;
            compressType = "medium";
        }
        else if (Utility.isFileGreaterThan25MB(new File(path)))
        {
            videoQuality = VideoQuality.HIGH;
            compressType = "high";
        }

        // Without a temp copy nothing can be compressed, so updateCapturedImage is called with
        // reg_no, the path and "c", and the scan starts again.
        if (tempFile == null) {
            //File null failed
            LocalDB.getInstance(mContext).getDb().meltevelDao().updateCapturedImage(reg_no, path, "c");
            getLinkedImages(createCase);
        } else {
            // Compresses the single temp file into cacheFile; the listener below receives the
            // outcome.
            VideoCompressor.start(getApplicationContext(), uriList, false, new StorageConfiguration(cacheFile.getName(), cacheFile.getAbsolutePath(), cacheFile, false), new Configuration(
                    videoQuality,
                    false,
                    null,
                    false,
                    false,
                    null,
                    null
            ), new CompressionListener() {
                @Override
                public void onProgress(int index, float v) {

                }

                @Override
                public void onStart(int index) {
                    // Shows the default upload-details text, since 0 matches no stage in
                    // generateNotification.
                    generateNotification(0);
                }

                @Override
                public void onSuccess(int index, long cacheFileSize, @Nullable String compressedPath) {

                    HashMap<String, String> paramsErr = new HashMap<>();
                    Map<String, String> err_params = new HashMap<>();
                    err_params.put("case_id", reg_no);
                    err_params.put("row_id", rowid + "");
                    err_params.put("compression_type", compressType + "");
                    err_params.put("cache_file_size", cacheFile.length() + "");
                    err_params.put("original_file_size", filesize + "");

                    paramsErr.put("err_post", "" + new Gson().toJson(err_params));
                    paramsErr.put("status", "BGV Flow Compression Success");
                    paramsErr.put("err_code", "200");
                    paramsErr.put("err_msg", "Compression Success");
                    paramsErr.put("err_action", "Compresssion");
                    RetrofitClient.getInstance().errorApiCall(mContext, paramsErr);

                    "save".concat(String.valueOf(cacheFile.length()));
                    // An output above 100,000 bytes counts as usable and goes to mode 1; a smaller
                    // or missing output goes to mode 2, where it is deleted and the original
                    // stays. For example, an 80,000-byte result takes mode 2.
                    if (!cacheFile.getAbsolutePath().equalsIgnoreCase("") && cacheFile.exists() && cacheFile.length() > (1000 * 100)) {

                        "save".concat(String.valueOf(cacheFile.length()));
                        saveFiles(cacheFile.getAbsolutePath(), path, tempFile.getAbsolutePath(), filesize, 1, createCase);
                        Toast.makeText(getApplicationContext(), mContext
                                .getString(R.string.myservice_compression_done), Toast.LENGTH_SHORT).show();
                    } else {
                        "not saved".concat(String.valueOf(cacheFile.length()));
                        saveFiles(cacheFile.getAbsolutePath(), path, tempFile.getAbsolutePath(), filesize, 2, createCase);
                    }


                }

                @Override
                public void onFailure(int index, @NotNull String failureMessage) {
                    // A partial output is removed, and the original is used as it is through mode
                    // 2.
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    //Compress Failure
                    compressType = "failed";
                    HashMap<String, String> paramsErr = new HashMap<>();
                    Map<String, String> err_params = new HashMap<>();
                    err_params.put("case_id", reg_no);
                    err_params.put("row_id", rowid + "");
                    err_params.put("compression_type", compressType + "");
                    err_params.put("cache_file_size", cacheFile.length() + "");
                    err_params.put("original_file_size", filesize + "");

                    paramsErr.put("err_post", "" + new Gson().toJson(err_params));
                    paramsErr.put("status", "Compression Failure");
                    paramsErr.put("err_code", "400");
                    paramsErr.put("err_msg", "Compression Failure");
                    paramsErr.put("err_action", "Compresssion");
                    RetrofitClient.getInstance().errorApiCall(mContext, paramsErr);

                    saveFiles(cacheFile.getAbsolutePath(), path, tempFile.getAbsolutePath(), filesize, 2, createCase);
                }

                @Override
                public void onCancelled(int index) {

                }

            });
        }

    }



    /**
     * Finishes a compression. On the io thread, mode 1 calls Utility.copyFile with the compressed
     * file as source and the original path as destination, and any other mode deletes the
     * compressed file. Back on the main thread, the original path must exist and be readable: then
     * updateCapturedImage is called with reg_no, that path, "c", the quality label and the
     * original size, and getLinkedImages scans again. Otherwise the link fails through the
     * single-argument casefailedNotification, which ends the run.
     */
    public void saveFiles(final String source, final String destination, final String temp, final long filesize, final int from, final CreateCase createCase) {
        final File sourcefile = new File(temp);
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (from == 1) {
                    if (!source.equalsIgnoreCase("") && new File(source).exists())
                        Utility.copyFile(mContext, source, destination);
                } else {
                    if (new File(source).exists())
                        new File(source).delete();
                }



            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The record is updated and linking continues only when the destination
                        // exists and Utility.videoFileIsReadable returns true for it. Otherwise
                        // the case is reported through the failure notification.
                        if (new File(destination).exists() && Utility.videoFileIsReadable(mContext, destination)) {
                            LocalDB.getInstance(mContext).getDb().meltevelDao().updateCapturedImage(reg_no, destination, "c", compressType, filesize + "");
                            getLinkedImages(createCase);
                        } else {
                            // Video file is corrupted
                            casefailedNotification(mContext.getString(R.string.folder_sync_video_cpt));
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });


    }


    /**
     * Reports a failed media link for reg_no and ends the run. It clears the progress notice,
     * passes "1" and reg_no to updatefolderImageLinkSync, maps network-style texts to the
     * no-internet string, and posts under id 3003, opening the images screen. Open case image
     * screens receive reg_no with 2. The queue row and the stored case are left as they are.
     */
    public void casefailedNotification(String message2) {
        final String res_ = message2;
        if (mNotifyManager != null) {
            mNotifyManager.cancel(1);
        }
        // Runs on the calling thread, which is the main thread when called from getLinkedImages
        // and saveFiles.
        LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderImageLinkSync("1", reg_no, "");

        mNotifyManager2 = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "adroitauto";// The id of the channel.
            CharSequence name = "MeltevelAuto App";// The user-visible name of the channel.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getManager(getApplicationContext()).createNotificationChannel(mChannel);
            mBuilder2 = new NotificationCompat.Builder(mContext, CHANNEL_ID);
        } else {

            mBuilder2 = new NotificationCompat.Builder(mContext);

        }
        String message = res_;
        if (message == null || message.equals("") || message.contains("timeout") || message
                .equals("http_gateway_timeout") || message
                .equals("http_client_timeout") || message
                .equals("http_bad_gateway") || message
                .equals("http_internal_error") || message
                .equals("http_req_too_long") || res_
                .contains("failed to connect to ") || res_
                .contains("Failed to connect to ") || res_
                .contains("Unable to resolve host"))
            message = mContext.getString(R.string
                    .oops_no_internet);

        // The run flags are cleared before posting, so no step after this one starts.
        mRunning = false;
        isServiceRunning = false;
        Intent intent = new Intent(mContext, ImagesActivity.class);
        intent.putExtra("from", "service");
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.
                FLAG_IMMUTABLE);

        mBuilder2.setContentTitle(reg_no + mContext.getString(R.string.folder_sync_img_link_failed))
                .setContentText(message)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setOnlyAlertOnce(true);
        if (CaseImageOfflineFragment.caseImageFragment != null) {
            CaseImageOfflineFragment.caseImageFragment.updateData(reg_no, 2);
        }
        if (CaseImageOnlineFragment.caseImageFragment != null) {
            CaseImageOnlineFragment.caseImageFragment.updateData(reg_no, 2);
        }
        mBuilder2.setProgress(0, 0, false);
        // Removes any failure notice under id 3; this one is posted under id 3003.
        mNotifyManager2.cancel(3);

        //Posting the notification
        //send notification
        Notification n = mBuilder2.build();
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager2.notify(3003, n);

    }

    /**
     * Uploads the head of a linked-media list, continues with the next existing file, and then
     * links the case. The first call of a batch fixes count and max at the list size and sends
     * restart "1"; later calls send "0". Location and capture time come from the captured record
     * when there is one, otherwise from EXIF data, or from the device's latest location and the
     * current time. Success passes "y" for the item to updateLinkedImages, missing files are
     * skipped, and a non-1 status becomes a failure notice.
     */
    void apiCall(final ArrayList<LinkImages> result, final String
            folder_name, final CreateCase createCase) {


        final String image_path = result.get(0).getImage_path();
        // This case_id is the item's own, and it shadows the field for the rest of the method,
        // including the callbacks.
        final String case_id = (result.get(0).getCase_id());
        final CapturedImages capturedImages = LocalDB.getInstance(mContext).getDb().meltevelDao()
                .getCapturedImagesDataByPath(image_path);


        // Fallback capture time in dd-MM-yyyy HH:mm:ss, used when neither a record nor EXIF
        // supplies one.
        String currentTime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date())
                .toString();
        HashMap<String, String> map = new HashMap<>();
        if (!showflag) {
            count = result.size();


            showflag = true;
            //notification data
            max = result.size();
            map.put("restart", "1");
        } else {
            map.put("restart", "0");
        }

        //notification data
        generateNotification(inc, max, 0);
        // Counted before the request, as in the other upload chains.
        inc++;


        //customer login handling
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            map.put("customer_req", "0");
            map.put("created_by_user_id", "");
        }

        //lat long
        if (image_path.contains(".mp4")) {
            if (capturedImages != null) {
                map.put("latitude", capturedImages.getLatitude() + "");
                map.put("longitude", capturedImages.getLongitude() + "");
                map.put("capture_time", capturedImages.getCaptured_time());
            } else {
                try {
                    String datetime;
                    // For a video without a record, EXIF is read from the second item of the list,
                    // and only when the list has more than two items; otherwise the device
                    // location and current time are used.
                    if (result.size() > 2) {

                        ExifInterface exifInterface = new ExifInterface(result.get(1).getImage_path());
                        datetime = Utility.getDateFromExif(exifInterface);

                        if (datetime == null) {
                            datetime = currentTime;
                        }
                        "datetime".concat(datetime);

                        String att1 = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String att2 = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);

                        String att3 = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String att4 = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

                        if ((att1) != null && (att2) != null && (att3) != null
                                && (att4) != null) {
                            // EXIF coordinates are converted to degrees and made negative unless
                            // the reference is N or E, so latitude 12.5 with reference S is sent
                            // as -12.5.
                            if (att2.equals("N")) {
                                map.put("latitude", GPS.convertToDegree(att1) + "");
                            } else {
                                map.put("latitude", (0.0f - GPS.convertToDegree(att1)) + "");
                            }

                            if (att4.equals("E")) {
                                map.put("longitude", GPS.convertToDegree(att3) + "");
                            } else {
                                map.put("longitude", (0.0f - GPS.convertToDegree(att3)) + "");
                            }
                        } else {
                            map.put("latitude", LocationUpdates.lat + "");
                            map.put("longitude", LocationUpdates.lng + "");

                        }

                        map.put("capture_time", datetime);
                    } else {
                        map.put("latitude", LocationUpdates.lat + "");
                        map.put("longitude", LocationUpdates.lng + "");
                        map.put("capture_time", currentTime);
                    }
                } catch (Exception e) {
                    map.put("latitude", LocationUpdates.lat + "");
                    map.put("longitude", LocationUpdates.lng + "");
                    map.put("capture_time", currentTime);
                } finally {
                    if (capturedImages != null) {
                        map.put("latitude", capturedImages.getLatitude() + "");
                        map.put("longitude", capturedImages.getLongitude() + "");
                        map.put("capture_time", capturedImages.getCaptured_time());
                    }
                }
            }
        } else {
            // Photos with a captured record use its stored location and time; otherwise their own
            // EXIF data is read.
            if (capturedImages != null) {
                map.put("latitude", capturedImages.getLatitude() + "");
                map.put("longitude", capturedImages.getLongitude() + "");
                map.put("capture_time", capturedImages.getCaptured_time());
            } else {
                try {
                    ExifInterface exifInterface = new ExifInterface(image_path);

                    String datetime = Utility.getDateFromExif(exifInterface);
                    if (datetime == null) {
                        datetime = currentTime;
                    }
                    "datetime".concat(datetime);

                    String att1 = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String att2 = exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);

                    String att3 = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String att4 = exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

                    if ((att1) != null && (att2) != null && (att3) != null
                            && (att4) != null) {
                        if (att2.equals("N")) {
                            map.put("latitude", GPS.convertToDegree(att1) + "");
                        } else {
                            map.put("latitude", (0.0f - GPS.convertToDegree(att1)) + "");
                        }

                        if (att4.equals("E")) {
                            map.put("longitude", GPS.convertToDegree(att3) + "");
                        } else {
                            map.put("longitude", (0.0f - GPS.convertToDegree(att3)) + "");
                        }
                    } else {
                        map.put("latitude", LocationUpdates.lat + "");
                        map.put("longitude", LocationUpdates.lng + "");

                    }

                    map.put("capture_time", datetime);
                } catch (Exception e) {
                    map.put("latitude", LocationUpdates.lat + "");
                    map.put("longitude", LocationUpdates.lng + "");
                    map.put("capture_time", currentTime);
                } finally {
                    if (capturedImages != null) {
                        map.put("latitude", capturedImages.getLatitude() + "");
                        map.put("longitude", capturedImages.getLongitude() + "");
                        map.put("capture_time", capturedImages.getCaptured_time());
                    }
                }
            }
        }

        // filesize is the current length; original_file_size and compressType are sent only when a
        // record exists, with a stored size of "0" replaced by that length.
        try {
            map.put("filesize", "" + new File(image_path).length());

            if (capturedImages != null) {
                map.put("original_file_size", capturedImages.getFile_size().equalsIgnoreCase(
                        "0") ? "" + new File(
                        image_path).length() : capturedImages.getFile_size());
                map.put("compressType", capturedImages.getCompress_type());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // The type is read from the path in this order: backgroundselfie gives secret_selfie, then
        // any "wav" gives audio, then "signature" gives signature, else .mp4 gives video and
        // anything else image. For example, a path ending signature_2.jpg is sent as signature.
        if (image_path.contains("backgroundselfie")) {
            map.put("image_type", "secret_selfie");
        } else if (image_path.contains("wav")) {
            map.put("image_type", "audio");
        } else if (image_path.contains("signature")) {
            map.put("image_type", "signature");
        } else {
            map.put("image_type", image_path.contains(".mp4") ? "video" : "image");
        }
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("image_id", result.get(0).getImage_id());
        map.put("case_id", result.get(0).getCase_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("reg_no", reg_no);
        map.put("foldername", foldername);
        map.put("is_direct", "1");
        map.put("capture_type", cam_type);
        map.put("folder_name", folder_name);
        map.put("owner_mobile", createCase.getCp_mobile());
        map.put("feature_group_id", result.get(0).getFeature_group_id());
        map.put("case_auto_id", case_auto_id);
        map.put("secondary_case_id", secondary_case_id);
        map.put("action", mContext.getString(R.string.offline_gallery_caselinking_mediaupload));


        int filetype = 1;
        if (image_path.contains(".mp4")) {
            filetype = 2;
        } else if (image_path.contains(".wav")) {
            filetype = 3;
        }


        // The file goes in the gallery_files part built by getMultiPartDirect.
        RetrofitClient.getInstance().getNoCryptResImages(mContext, map, getMultiPartDirect(
                        image_path,
                        filetype),
                new
                        APIResponse() {

                    @Override
                    public void onSuccess(String response) {
                        try {
                            "response:".concat(response);
                            JSONObject js = new JSONObject(response);
                            int status = js.getInt("status");
                            if (status == 1) {

                                String url = js.getString("url");
                                String fieldname = js.getString("fieldname");

                                //mark image as uploaded
                                LocalDB.getInstance(mContext).getDb().meltevelDao().updateLinkedImages(case_id, image_path, "y");
                                // The finished item leaves the in-memory list; its database row
                                // was updated just before.
                                result.remove(0);

                                if (result.size() > 0) {
                                    //check whether file exists or not
                                    if (new File(result.get(0).getImage_path()).exists()) {
                                        if (mRunning) {
                                            apiCall(result, folder_name, createCase);
                                        }

                                    } else {

                                        //skip missing file and check next
                                        result.remove(0);

                                        // After one missing file, the next head is checked once
                                        // more here, and continueLinkedUpload handles any longer
                                        // run of missing files.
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

                                            // With nothing left, the batch closes and the case is
                                            // linked, but only while the run is active.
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
                                // Non-1 replies are not checked for delete_case here; they go
                                // straight to apiErrorStatusRes.
                                apiErrorStatusRes(status, js);
                            }
                        } catch (Exception e) {
                            casefailedNotification(0, e.getMessage());
                        }

                    }



                    @Override
                    public void onFailure(String response) {
                        casefailedNotification(response.contains(".php") ? 1 : 0, response);
                    }
                });
    }


    /**
     * Drops leading items whose files are gone, then uploads the next existing item or links the
     * case. For example, [missing, missing, present] uploads the third item. It stops without any
     * step when the run has been cleared.
     */
    private void continueLinkedUpload(ArrayList<LinkImages> result, String folder_name, CreateCase createCase) {
        while (result.size() > 0 && !new File(result.get(0).getImage_path()).exists()) {
            result.remove(0);
        }
        if (!mRunning) return;
        if (result.size() > 0) {
            apiCall(result, folder_name, createCase);
        } else {
            generateNotification(inc, max, 1);
            showflag = false;
            submitCaseLinking(createCase);
        }
    }

    /**
     * Links the uploaded folder media to the case by sending the batch count, reg_no, folder name
     * and case id. Status 1 shows the success notice and deletes the case with its files, which
     * moves on to the next case. It then passes "3" and reg_no to updatefolderImageLinkSync and,
     * for a folder marked synced and completed, passes "3" to updatefolderSync. delete_case "y"
     * shows the served notice only; other statuses and failed calls become failure notices.
     */
    public void submitCaseLinking(CreateCase createCase){

        generateNotification(5);
        /*----Call API for CAse Linking -------*/
        HashMap<String, String> hmWhole = new HashMap<>();
        // count comes from the first linked batch of this run, set in the linked apiCall.
        hmWhole.put("count", String.valueOf(count)); //Count
        hmWhole.put("reg_no", reg_no); //RegNo
        hmWhole.put("foldername", foldername);

        hmWhole.put("device_current_time", Utility.getCurrentDate());  //Curernt Date

        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            hmWhole.put("customer_req", "1");
            hmWhole.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else
            hmWhole.put("customer_req", "0");

        hmWhole.put("is_direct", "1");
        hmWhole.put("case_id", createCase.getCase_id()); //CaseId
        hmWhole.put("owner_mobile", createCase.getCp_mobile()); //Customer Mobile
        hmWhole.put("employee_id", Pref.getIn().getEmp_id());
        hmWhole.put("action", mContext.getString(R.string.offline_gallery_caselinking_sync));
        hmWhole.put("capture_type", cam_type);

        RetrofitClient.getInstance().apiCall(mContext,hmWhole,false,new APIResponse(){
            @Override
            public void onSuccess(String res) {

                try {
                    JSONObject jobj = new JSONObject(res);

                    int status = jobj.getInt("status");
                    if (status != 1) {
                        if (jobj.has("delete_case")) {
                            try {
                                if (jobj.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(jobj.getString("title"), jobj.getString("msg"));
                                    return;
                                }
                                apiErrorStatusRes(status, jobj);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        } else {
                            apiErrorStatusRes(status, jobj);
                            return;
                        }
                    }
                    /*----Updating Status -----*/
                    updateNotification();
                    // The case_id field is used here. The database writes below run at once on the
                    // main thread while the delete goes on in the background.
                    deleteOfflineCase(case_id, true);
                    LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderImageLinkSync("3", reg_no);
                    Folder folder = LocalDB.getInstance(mContext).getDb().meltevelDao().getFolder(foldername);
                    if (folder!= null && folder.getIs_sync().equalsIgnoreCase("1") &&
                            folder.getSync_completed().equalsIgnoreCase("y")) {
                        LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderSync("3",foldername, "y");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                boolean btn;
                if(res.contains(".php"))
                {
                    btn=true;
                }else{
                    btn=false;
                }
                    casefailedNotification(btn?1:0,res);
            }
        });
    }

    // Walks a screen's value blocks and collects media entries, validation flags and field values.
    public class UploadImageTask extends AsyncTask<Screen_3, Integer, ArrayList<String>> {

        /**
         * Case kind that decides the step after the uploads: "direct_case", "xpress" or "".
         */
        String from;
        /**
         * Camera type of the case; "gallery" selects the second branch of doInBackground.
         */
        String cam_type;

        public UploadImageTask(String from, String camType) {
            this.from=from;
            this.cam_type=camType;
        }

        /**
         * Runs on the main thread before doInBackground, clearing the validation flags and
         * restarting the progress count for this case.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            videoValidflag = false;
            vehicleValidflag = false;
            signatureValidflag = false;
            inc = 0;
        }

        /**
         * Decides what follows the scan. A missing mandatory video, vehicle image or signature,
         * tested in that order, only shows a toast and starts nothing. Online with entries, the
         * first entry goes to apiCall while the run is active; with no entries, the media step is
         * stored as submit_3 at once.
         */
        @Override
        protected void onPostExecute(ArrayList<String> path) {
            super.onPostExecute(path);
            if (videoValidflag)
                Toast.makeText(mContext, mContext.getString(R.string.myservice_capture_video), Toast.LENGTH_SHORT).show();
            else if (vehicleValidflag)
                Toast.makeText(mContext, mContext.getString(R.string.myservice_capture_img), Toast.LENGTH_SHORT).show();
            else if (signatureValidflag)
                Toast.makeText(mContext, mContext.getString(R.string.myservice_capture_signature), Toast.LENGTH_SHORT).show();
            else if (Utility.checkInternetConnection(mContext)) {
                if (path.size() > 0) {
                    if (mRunning) {
                        apiCall(path, path.get(0),from,cam_type);
                    }
                } else {
                    // Xpress keeps its kind by using the ten-argument updateFromOffline, so its
                    // final step is xpressCaseUpdate; every other kind uses the nine-argument
                    // form, whose final step is sendScreen4Data.
                    if (from.equalsIgnoreCase("xpress")) {

                        template_data = finalTemplateCreation();
                        updateFromOffline("submit_3", "4", field_values, template_data, rowid, false, false, false, true, from);
                    } else {
                        template_data = finalTemplateCreation();
                        updateFromOffline("submit_3", "4", field_values, template_data, rowid, false, false, false, true);
                    }
                }
            } else {
                // Offline: stop syncing and keep the case at screen 4
                mRunning=false;
                isServiceRunning=false;
                template_data = finalTemplateCreation();
                // Saved with the screen 3 and 4 flags, so the next run starts again at media.
                updateCaseScreen(mContext, "4", field_values, template_data, case_id, rowid, false, false, true, true);
            }
        }

        /**
         * Runs on a background thread and builds the upload queue from the screen's blocks. Each
         * item whose value is a local path, meaning non-empty and without "http", becomes an entry
         * in the ten-field "@@@" layout and raises count. Every other item gets a FieldValuesAuto
         * with its stored fieldname and location. The gallery branch differs only in where it
         * looks for a missing video and in skipping the vehicle mandatory check. The list returned
         * is imagesDataList itself.
         */
        @Override
        protected ArrayList<String> doInBackground(Screen_3... arg0) {

            Screen_3 screen = arg0[0];
            // The shared list is emptied first, so entries from an earlier case or pass are not
            // sent again.
            imagesDataList.clear();

            for (int j = 0; j < screen.getValues().size(); j++) {
                String valueid = screen.getValues().get(j).getId();
                Values value = screen.getValues().get(j);
                if (!cam_type.equalsIgnoreCase("gallery")) {

                    if (value.getBlock_type().equalsIgnoreCase("video_group")) {
                        for (int a = 0; a < value.getImages().size(); a++) {
                            // A mandatory item with an empty value sets the flag, but the scan
                            // carries on so the whole screen is still read.
                            if (value.getImages().get(a).getValidation_rules().getMandatory() == 1 && value.getImages().get(a).getValue().equalsIgnoreCase("")) {
                                videoValidflag = true;
                            }
                            if (!(value.getImages().get(a).getValue().equalsIgnoreCase("") || value.getImages().get(a).getValue().contains("http"))) {
                                File file = new File(value.getImages().get(a).getValue());
                                if (file.exists()) {
                                    count++;
                                    // Example entry: block v1, item 12, /x/a.mp4, 18.5, 73.8,
                                    // capture time t, high and 2048 give
                                    // v1@@@12@@@video@@@/x/a.mp4@@@video@@@18.5@@@73.8@@@t@@@high@@@2048.
                                    // A getter that returns null appears as the text null.
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + value.getImages().get(a).getValue() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                } else {
                                    // When the local video is gone, a case with a folder name
                                    // looks for Compressed_<foldername>.mp4 and then
                                    // VideoCompressor/Temp/<foldername>.mp4; if neither exists,
                                    // the item gets neither an entry nor a field value.
                                    if (foldername != null && !foldername.equalsIgnoreCase("")) {
                                        File output = null;
                                        File dir = new File(mContext.getFilesDir().getAbsolutePath());
                                        String filepath = "Compressed_" + foldername + ".mp4";
                                        output = new File(dir, filepath);
                                        if (output.exists()) {
                                            count++;
                                            imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + output.getAbsolutePath() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                        } else {

                                            File locVideo = null;
                                            File direct = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/");
                                            String direcoryName = foldername;
                                            String praname = direcoryName + ".mp4";
                                            locVideo = new File(direct, praname);
                                            if (locVideo.exists()) {
                                                count++;
                                                imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + locVideo.getAbsolutePath() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                            }

                                        }
                                    } else {
                                        // Without a folder name, the fallbacks are named after the
                                        // row, so row 7 gives Compressed_Automobile_7.mp4 and
                                        // Temp/Automobile_7.mp4.
                                        File output = null;
                                        File dir = new File(mContext.getFilesDir().getAbsolutePath());
                                        String filepath = "Compressed_Automobile_" + rowid + ".mp4";
                                        output = new File(dir, filepath);
                                        if (output.exists()) {
                                            count++;
                                            imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + output.getAbsolutePath() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                        } else {

                                            File locVideo = null;
                                            File direct = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/");
                                            String direcoryName = "Automobile_" + rowid;
                                            String praname = direcoryName + ".mp4";
                                            locVideo = new File(direct, praname);
                                            if (locVideo.exists()) {
                                                count++;
                                                imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + locVideo.getAbsolutePath() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                            }

                                        }
                                    }
                                }
                            } else {
                                // An empty or already uploaded value is recorded from the stored
                                // fieldname; capture time is not copied here.
                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(value.getImages().get(a).getFieldname());
                                fieldValues.setLongitude(value.getImages().get(a).getLongitude());
                                fieldValues.setLatitude(value.getImages().get(a).getLatitude());
                                fieldValuesHashMap.put("" + value.getImages().get(a).getId(), fieldValues);
                            }
                        }
                    } else if (value.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                        for (int a = 0; a < value.getImages().size(); a++) {
                            if (value.getImages().get(a).getValidation_rules().getMandatory() == 1 && value.getImages().get(a).getValue().equalsIgnoreCase("")) {
                                signatureValidflag = true;
                            }
                            if (!(value.getImages().get(a).getValue().equalsIgnoreCase("") || value.getImages().get(a).getValue().contains("http"))) {

                                count++;
                                // Signature elements are sent with image_type signature and other
                                // documents as image; both carry the signature category.
                                if (value.getImages().get(a).getElement_type().equalsIgnoreCase("signature")) {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@signature" + "@@@" + value.getImages().get(a).getValue() + "@@@signature@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                } else {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@image@@@" + value.getImages().get(a).getValue() + "@@@signature@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                }
                            } else {
                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(value.getImages().get(a).getFieldname());
                                fieldValues.setLongitude(value.getImages().get(a).getLongitude());
                                fieldValues.setLatitude(value.getImages().get(a).getLatitude());
                                fieldValuesHashMap.put("" + value.getImages().get(a).getId(), fieldValues);
                            }
                        }
                    } else if (value.getBlock_type().equalsIgnoreCase("image_group")) {
                        // Vehicle images are read from specialImagesArray, which
                        // uploadVideosImages bound to this block's groups, and the group id takes
                        // the place of the block id in the entry.
                        for (int b = 0; b < specialImagesArray.size(); b++) {
                            String Carval = specialImagesArray.get(b).getId();
                            for (int c = 0; c < specialImagesArray.get(b).getImages().size(); c++) {
                                if (specialImagesArray.get(b).getImages().get(c).getValidation_rules().getMandatory() == 1 && specialImagesArray.get(b).getImages().get(c).getValue().equalsIgnoreCase("")) {
                                    vehicleValidflag = true;
                                }
                                if (!(specialImagesArray.get(b).getImages().get(c).getValue().equalsIgnoreCase("") || specialImagesArray.get(b).getImages().get(c).getValue().contains("http"))) {
                                    count++;
                                    imagesDataList.add(Carval + "@@@" + specialImagesArray.get(b).getImages().get(c).getId() + "@@@image@@@" + specialImagesArray.get(b).getImages().get(c).getValue() + "@@@vehicle" + "@@@" + specialImagesArray.get(b).getImages().get(c).getLatitude() + "@@@" + specialImagesArray.get(b).getImages().get(c).getLongitude() + "@@@" + specialImagesArray.get(b).getImages().get(c).getCapture_time() + "@@@" + specialImagesArray.get(b).getImages().get(c).getCompressType() + "@@@" + specialImagesArray.get(b).getImages().get(c).getFile_size());
                                } else {
                                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                                    fieldValues.setValue(specialImagesArray.get(b).getImages().get(c).getFieldname());
                                    fieldValues.setLongitude(specialImagesArray.get(b).getImages().get(c).getLongitude());
                                    fieldValues.setLatitude(specialImagesArray.get(b).getImages().get(c).getLatitude());
                                    fieldValuesHashMap.put("" + specialImagesArray.get(b).getImages().get(c).getId(), fieldValues);
                                }
                            }
                        }
                    } else if (value.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                        // Audio selfies have no mandatory check. Audio elements become audio
                        // entries and the rest image entries, both in the hidden category, which
                        // apiCall sends as secret_selfie for images.
                        for (int a = 0; a < value.getImages().size(); a++) {
                            if (!(value.getImages().get(a).getValue().equalsIgnoreCase("") || value.getImages().get(a).getValue().contains("http"))) {
                                count++;
                                if (value.getImages().get(a).getElement_type().equalsIgnoreCase("audio")) {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@audio@@@" + value.getImages().get(a).getValue() + "@@@hidden@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                } else {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@image@@@" + value.getImages().get(a).getValue() + "@@@hidden@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                }

                            } else {
                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(value.getImages().get(a).getFieldname());
                                fieldValues.setLongitude(value.getImages().get(a).getLongitude());
                                fieldValues.setLatitude(value.getImages().get(a).getLatitude());
                                fieldValuesHashMap.put("" + value.getImages().get(a).getId(), fieldValues);
                            }
                        }
                    }
                } else {

                    // Gallery captures look for a missing video only under the row-based names.
                    if (value.getBlock_type().equalsIgnoreCase("video_group")) {
                        for (int a = 0; a < value.getImages().size(); a++) {
                            if (value.getImages().get(a).getValidation_rules().getMandatory() == 1 && value.getImages().get(a).getValue().equalsIgnoreCase("")) {
                                videoValidflag = true;
                            }
                            if (!(value.getImages().get(a).getValue().equalsIgnoreCase("") || value.getImages().get(a).getValue().contains("http"))) {
                                File file = new File(value.getImages().get(a).getValue());
                                if (file.exists()) {
                                    count++;
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + value.getImages().get(a).getValue() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                } else {
                                    File output = null;
                                    File dir = new File(mContext.getFilesDir().getAbsolutePath());
                                    String filepath = "Compressed_Automobile_" + rowid + ".mp4";
                                    output = new File(dir, filepath);
                                    if (output.exists()) {
                                        count++;
                                        imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + output.getAbsolutePath() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                    } else {

                                        File locVideo = null;
                                        File direct = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/");
                                        String direcoryName = "Automobile_" + rowid;
                                        String praname = direcoryName + ".mp4";
                                        locVideo = new File(direct, praname);
                                        if (locVideo.exists()) {
                                            count++;
                                            imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + locVideo.getAbsolutePath() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                        }

                                    }
                                }
                            } else {
                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(value.getImages().get(a).getFieldname());
                                fieldValues.setLongitude(value.getImages().get(a).getLongitude());
                                fieldValues.setLatitude(value.getImages().get(a).getLatitude());
                                fieldValuesHashMap.put("" + value.getImages().get(a).getId(), fieldValues);
                            }
                        }
                    } else if (value.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                        for (int a = 0; a < value.getImages().size(); a++) {
                            if (value.getImages().get(a).getValidation_rules().getMandatory() == 1 && value.getImages().get(a).getValue().equalsIgnoreCase("")) {
                                signatureValidflag = true;
                            }
                            if (!(value.getImages().get(a).getValue().equalsIgnoreCase("") || value.getImages().get(a).getValue().contains("http"))) {

                                count++;
                                if (value.getImages().get(a).getElement_type().equalsIgnoreCase("signature")) {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@signature" + "@@@" + value.getImages().get(a).getValue() + "@@@signature@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                } else {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@image@@@" + value.getImages().get(a).getValue() + "@@@signature@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                }
                            } else {
                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(value.getImages().get(a).getFieldname());
                                fieldValues.setLongitude(value.getImages().get(a).getLongitude());
                                fieldValues.setLatitude(value.getImages().get(a).getLatitude());
                                fieldValuesHashMap.put("" + value.getImages().get(a).getId(), fieldValues);
                            }
                        }
                    } else if (value.getBlock_type().equalsIgnoreCase("image_group")) {
                        // In the gallery branch, vehicle images raise no mandatory flag.
                        for (int b = 0; b < specialImagesArray.size(); b++) {
                            String Carval = specialImagesArray.get(b).getId();
                            for (int c = 0; c < specialImagesArray.get(b).getImages().size(); c++) {
                                if (!(specialImagesArray.get(b).getImages().get(c).getValue().equalsIgnoreCase("") || specialImagesArray.get(b).getImages().get(c).getValue().contains("http"))) {
                                    count++;
                                    imagesDataList.add(Carval + "@@@" + specialImagesArray.get(b).getImages().get(c).getId() + "@@@image@@@" + specialImagesArray.get(b).getImages().get(c).getValue() + "@@@vehicle" + "@@@" + specialImagesArray.get(b).getImages().get(c).getLatitude() + "@@@" + specialImagesArray.get(b).getImages().get(c).getLongitude() + "@@@" + specialImagesArray.get(b).getImages().get(c).getCapture_time() + "@@@" + specialImagesArray.get(b).getImages().get(c).getCompressType() + "@@@" + specialImagesArray.get(b).getImages().get(c).getFile_size());
                                } else {
                                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                                    fieldValues.setValue(specialImagesArray.get(b).getImages().get(c).getFieldname());
                                    fieldValues.setLongitude(specialImagesArray.get(b).getImages().get(c).getLongitude());
                                    fieldValues.setLatitude(specialImagesArray.get(b).getImages().get(c).getLatitude());
                                    fieldValuesHashMap.put("" + specialImagesArray.get(b).getImages().get(c).getId(), fieldValues);
                                }
                            }
                        }
                    } else if (value.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                        for (int a = 0; a < value.getImages().size(); a++) {
                            if (!(value.getImages().get(a).getValue().equalsIgnoreCase("") || value.getImages().get(a).getValue().contains("http"))) {
                                count++;
                                if (value.getImages().get(a).getElement_type().equalsIgnoreCase("audio")) {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@audio@@@" + value.getImages().get(a).getValue() + "@@@hidden@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                } else {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@image@@@" + value.getImages().get(a).getValue() + "@@@hidden@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                }

                            } else {
                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(value.getImages().get(a).getFieldname());
                                fieldValues.setLongitude(value.getImages().get(a).getLongitude());
                                fieldValues.setLatitude(value.getImages().get(a).getLatitude());
                                fieldValuesHashMap.put("" + value.getImages().get(a).getId(), fieldValues);
                            }
                        }
                    }

                }
            }
            return imagesDataList;
        }
    }


  /**
   * Builds the upload queue of a BGV case in the same layout as UploadImageTask, then starts
   * bgvApiCall or stores the screen as done.
   */
  public class UploadBGVImageTask extends AsyncTask<Screen_3, Integer, ArrayList<String>> {

    /**
     * Resets the validation flags and progress count on the main thread before the scan.
     */
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      videoValidflag = false;
      vehicleValidflag = false;
      signatureValidflag = false;
      inc = 0;
    }

    /**
     * Collects the local files of the screen to upload and records the fields without a local file.
     */
    @Override
    protected ArrayList<String> doInBackground(Screen_3... params) {
      // There is no camera-type branch here. Fallback videos use the BGV row names, items without
      // a local file get FieldValues (FieldValuesAuto for audio selfies), and the image_group
      // block adds nothing when specialImagesArray is null.
      Screen_3 screen3 = params[0];
      imagesDataList.clear();

      for (int elements = 0; elements < screen3.getValues().size(); elements++) {
        String fieldid = screen3.getValues().get(elements).getId();
        Values values = screen3.getValues().get(elements);


        if (values.getBlock_type().equalsIgnoreCase("video_group")) {

          for (int i = 0; i < values.getImages().size(); i++) {
            if ((values.getImages().get(i).getValidation_rules().getMandatory() == 1) && values.getImages().get(i).getValue().equalsIgnoreCase("")) {
              videoValidflag = true;
            }

            if (!(values.getImages().get(i).getValue().equalsIgnoreCase("")) && !(values.getImages().get(i).getValue().contains("http"))) {
              File vfile = new File(values.getImages().get(i).getValue());
              if (vfile.exists()) {
                {
                  count++;
                  String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@video@@@" + values.getImages().get(i).getValue() + "@@@video@@@" + values.getImages().get(i).getLatitude() + "@@@" +
                          values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" + values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                  imagesDataList.add(filename);
                }
              } else {

                // Fall back to the compressed copy, then to the compressor's temp file
                File compressedImageFile = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_BGV_" + rowid + ".mp4");
                if (compressedImageFile.exists()) {
                  count++;
                  String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@video@@@" + compressedImageFile.getAbsolutePath() + "@@@video@@@" + values.getImages().get(i).getLatitude() + "@@@" +
                          values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" + values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                  imagesDataList.add(filename);

                } else {
                  File InputFile = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "BGV_" + rowid + ".mp4");
                  if (InputFile.exists()) {
                    count++;
                    String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@video@@@" + InputFile.getAbsolutePath() + "@@@video@@@" + values.getImages().get(i).getLatitude() + "@@@" +
                            values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" + values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                    imagesDataList.add(filename);
                  }
                }

              }
            } else {
              FieldValues objfieldValues = new FieldValues();
              objfieldValues.setValue(values.getImages().get(i).getFieldname());
              objfieldValues.setLongitude(values.getImages().get(i).getLongitude());
              objfieldValues.setLatitude(values.getImages().get(i).getLatitude());

              fieldValuesHashMap.put(values.getImages().get(i).getId() + "", objfieldValues);
            }

          }

        } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
          for (int i = 0; i < values.getImages().size(); i++) {
            if ((values.getImages().get(i).getValidation_rules().getMandatory() == 1) && values.getImages().get(i).getValue().equalsIgnoreCase("")) {
              signatureValidflag = true;
            }

            if (!(values.getImages().get(i).getValue().equalsIgnoreCase("")) && !(values.getImages().get(i).getValue().contains("http"))) {
              count++;
              if (values.getImages().get(i).getElement_type().equalsIgnoreCase("signature")) {
                String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@signature@@@" + values.getImages().get(i).getValue() + "@@@signature@@@" + values.getImages().get(i).getLatitude() + "@@@" +
                        values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" + values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                imagesDataList.add(filename);
              } else {
                String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@image@@@" + values.getImages().get(i).getValue() + "@@@signature@@@" + values.getImages().get(i).getLatitude() + "@@@" +
                        values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" + values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                imagesDataList.add(filename);
              }

            } else {
              FieldValues objfieldValues = new FieldValues();
              objfieldValues.setValue(values.getImages().get(i).getFieldname());
              objfieldValues.setLongitude(values.getImages().get(i).getLongitude());
              objfieldValues.setLatitude(values.getImages().get(i).getLatitude());
              fieldValuesHashMap.put(values.getImages().get(i).getId() + "", objfieldValues);
            }
          }

        } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {

          // The bound block's groups may be null, and in that case this block adds no entries and
          // no field values.
          if (specialImagesArray != null) {
            for (int imageGroup = 0; imageGroup < specialImagesArray.size(); imageGroup++) {
              String specialid = specialImagesArray.get(imageGroup).getId();

              for (int ima = 0; ima < specialImagesArray.get(imageGroup).getImages().size(); ima++) {
                if ((specialImagesArray.get(imageGroup).getImages().get(ima).getValidation_rules().getMandatory() == 1) &&
                        specialImagesArray.get(imageGroup).getImages().get(ima).getValue().equalsIgnoreCase("")) {
                  vehicleValidflag = true;
                }

                if (!(specialImagesArray.get(imageGroup).getImages().get(ima).getValue().equalsIgnoreCase("")) && !(specialImagesArray.get(imageGroup).getImages().get(ima).getValue().contains("http"))) {
                  count++;

                  String filename = specialid + "@@@" + specialImagesArray.get(imageGroup).getImages().get(ima).getId() + "@@@image@@@" +
                          specialImagesArray.get(imageGroup).getImages().get(ima).getValue() + "@@@vehicle@@@" +
                          specialImagesArray.get(imageGroup).getImages().get(ima).getLatitude() + "@@@" +
                          specialImagesArray.get(imageGroup).getImages().get(ima).getLongitude() + "@@@" +
                          specialImagesArray.get(imageGroup).getImages().get(ima).getCapture_time() + "@@@" +
                          specialImagesArray.get(imageGroup).getImages().get(ima).getCompressType() + "@@@" +
                          specialImagesArray.get(imageGroup).getImages().get(ima).getFile_size();
                  imagesDataList.add(filename);

                } else {
                  FieldValues objfieldValues = new FieldValues();
                  objfieldValues.setValue(specialImagesArray.get(imageGroup).getImages().get(ima).getFieldname());
                  objfieldValues.setLongitude(specialImagesArray.get(imageGroup).getImages().get(ima).getLongitude());
                  objfieldValues.setLatitude(specialImagesArray.get(imageGroup).getImages().get(ima).getLatitude());
                  fieldValuesHashMap.put(specialImagesArray.get(imageGroup).getImages().get(ima).getId() + "", objfieldValues);

                }
              }
            }
          }

        } else if (values.getBlock_type().equalsIgnoreCase("audio_selfie")) {

          for (int i = 0; i < values.getImages().size(); i++) {

            if (!(values.getImages().get(i).getValue().equalsIgnoreCase("")) && !(values.getImages().get(i).getValue().contains("http"))) {
              count++;
              if (values.getImages().get(i).getElement_type().equalsIgnoreCase("audio")) {
                String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@audio@@@" + values.getImages().get(i).getValue() + "@@@hidden@@@"
                        + values.getImages().get(i).getLatitude() + "@@@" +
                        values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" +
                        values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                imagesDataList.add(filename);
              } else {
                String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@image@@@" + values.getImages().get(i).getValue()
                        + "@@@hidden@@@" + values.getImages().get(i).getLatitude() + "@@@" +
                        values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" +
                        values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                imagesDataList.add(filename);
              }

            } else {
              // Audio selfies use FieldValuesAuto even in the BGV flow.
              FieldValuesAuto objfieldValues = new FieldValuesAuto();
              objfieldValues.setValue(values.getImages().get(i).getFieldname());
              objfieldValues.setLongitude(values.getImages().get(i).getLongitude());
              objfieldValues.setLatitude(values.getImages().get(i).getLatitude());

              fieldValuesHashMap.put(values.getImages().get(i).getId() + "", objfieldValues);
            }

          }

        }

      }

      return imagesDataList;

    }

    /**
     * After completing background task
     **/
    @Override
    protected void onPostExecute(final ArrayList<String> result) {
      super.onPostExecute(result);

      // A missing mandatory video, vehicle image or signature, tested in that order, shows a toast
      // and starts nothing.
      if (videoValidflag) {
        Toast.makeText(mContext, mContext.getString(R.string.myservice_capture_video), Toast.LENGTH_SHORT).show();
      } else if (vehicleValidflag) {
        Toast.makeText(mContext, mContext.getString(R.string.myservice_capture_img), Toast.LENGTH_SHORT).show();
      } else if (signatureValidflag) {
        Toast.makeText(mContext, mContext.getString(R.string.myservice_capture_signature), Toast.LENGTH_SHORT).show();
      } else {
        // Online, the first entry starts bgvApiCall without a test of mRunning; with no entries,
        // the screen is stored as step "5", so the multi-file stage or the final submit follows.
        if (Utility.checkInternetConnection(mContext)) {
          if (result.size() > 0) {
            bgvApiCall(result.get(0));

          } else {
            template_data = finalTemplateCreation();
            updateBGVCaseScreen(mContext, "5", field_values, template_data, case_id, false, false, false, true);
          }

        } else {
          // Offline, the run ends and the case is saved at step 4 with the screen 3 and 4 flags,
          // so the next run repeats the media step.
          mRunning = false;
          isServiceRunning = false;
          template_data = finalTemplateCreation();
          updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, true, true);

        }

      }
    }

  }

}
