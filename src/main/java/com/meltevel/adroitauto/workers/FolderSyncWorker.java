package com.meltevel.adroitauto.workers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.ImagesActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.LinkImages;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.interfaces.UpdateDataCallFolder;
import com.meltevel.adroitauto.lightcompressorlibrary.CompressionListener;
import com.meltevel.adroitauto.lightcompressorlibrary.VideoCompressor;
import com.meltevel.adroitauto.lightcompressorlibrary.VideoQuality;
import com.meltevel.adroitauto.lightcompressorlibrary.config.Configuration;
import com.meltevel.adroitauto.lightcompressorlibrary.config.StorageConfiguration;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.FileUtils;
import com.meltevel.adroitauto.utils.GPS;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps the whole sync chain's state in instance fields, because each step continues in an Rx or
 * Retrofit callback instead of returning to its caller. One worker instance can move through
 * several folders. After a successful submit, updateNotification calls getFolders, which
 * overwrites reg_no, folder_type and segment_name for the next folder. Counters such as count keep
 * their last values until the next folder's first upload resets them.
 */
public class FolderSyncWorker extends Worker {
    private Context mContext;
    /**
     * mRunning is set true by doWork just before getFolders. It is cleared by both
     * casefailedNotification overloads and by a failed linked-image query. The scans check it
     * before the first upload, and each upload callback checks it before the next upload or the
     * submit, so clearing it stops the chain at the next step; an upload already sent still
     * finishes. This class only ever sets isFolderServiceRunning to false.
     */
    public static boolean mRunning, isFolderServiceRunning = false;
    private static final String WORK_RESULT = "work_result";
    /**
     * Static, so they outlive a single worker and are shared by all instances in the process.
     * mNotifyManager and mBuilder carry the progress notice 1001, mNotifyManager1 and mBuilder1
     * the success notice 2002, and mNotifyManager2 and mBuilder2 the failure and case-served
     * notice 3003. The first two pairs are created once, when their manager is still null; each
     * casefailedNotification call rebuilds the failure pair.
     */
    private static NotificationManager mNotifyManager, mNotifyManager1, mNotifyManager2;
    private static NotificationCompat.Builder mBuilder, mBuilder1, mBuilder2;
    /**
     * Progress counters for the upload notice. When showflag is false, the first upload call sets
     * max to the list size and inc to 0. Each call then shows inc before incrementing it, so four
     * files read 0/4, 1/4, 2/4 and 3/4, and the call just before the submit shows 4/4.
     */
    int inc, max;
    /**
     * Sent as row_id in the compression report, passed to the fragment by the two-argument
     * progress update, and used by submitFolder as the key for deleteCaseImagesByRowId. This class
     * reads it but never assigns it.
     */
    int rowid;
    /**
     * Case image row of the file being uploaded from an online folder, looked up by path in the
     * path-list apiCall; it stays null for offline folders.
     */
    CaseImages caseImages;
    public List<Table_Cases> table_cases;
    /**
     * Name of the folder being synced, copied from the first getFolders row. It keys the offline
     * DB updates and the delete calls, and appears in most notice titles. Online DB updates and
     * some compressed-copy names use it with the folder_ prefix removed.
     */
    String reg_no = "";
    /**
     * folder_type picks the online or offline branch and is sent with each upload, and
     * segment_name is sent as segment_type. image_name is sent with each path-list upload: blank
     * for online folders, and the captured row's segment image name for offline ones.
     */
    private String folder_type = "", segment_name = "", image_name = "";
    /**
     * videoFlag and signatureFlag record whether any path in the folder contains mp4 or signature,
     * which offline folders require. compressFlag marks a scan that stopped early for compression
     * or a corrupt video, and keeps that scan from uploading. showflag tells the first upload call
     * of a folder to reset the progress counters.
     */
    boolean videoFlag, compressFlag, signatureFlag, showflag, checkFirstCall;
    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;
    /**
     * Number of entries in the upload list when the folder's first upload call ran;
     * submitCaseLinking and submitFolder send it as count. If no upload ran for a folder, it still
     * holds the previous folder's value, or 0 on a fresh worker.
     */
    int count = 0;
    /**
     * Directory listing from the latest getAllImagesByFolderNew scan, in the order File.listFiles
     * returns it, which also becomes the upload order.
     */
    File[] listFile;
    NotificationManager notificationManager = null;
    /**
     * Result of the getFolders query. It is written on the io thread and read in onComplete on the
     * main thread, and only its first entry is processed per pass.
     */
    List<Folder> folderList = null;
    ArrayList<String> imagesdateTime = new ArrayList<>();
    /**
     * Case id found during the latest online scan. Each file with a case image row sets it and
     * each file without one clears it, so the last file in listing order decides. The path-list
     * upload and submitFolder send it as reg_no when it is not blank; otherwise they send the
     * folder name-time value.
     */
    String case_id = "";
    /**
     * Linked image rows for the current case, reset to null by getLinkedImages before each query.
     */
    List<LinkImages> linkImagesArrayList = null;
    /**
     * Keyed by the path of a compressed copy, with the path it stood in for as the value.
     * getLinkedImages fills it and the linked upload's success handler reads it.
     */
    Map<String, String> linkedOriginalPaths = new HashMap<>();
    /**
     * Copy of the video being compressed, made by FileUtils.saveTempFile and used as the
     * compressor's only source; saveFiles receives its path. A null value means the copy failed
     * and compression is skipped.
     */
    File tempFile;
    /**
     * Quality label of the latest compression: very_high, high or medium, or failed after a
     * compression failure. Offline rows store it through saveFiles, and their later uploads send
     * it back as compressType.
     */
    String compressType = "very_high";


    /**
     * @param context      The application {@link Context}
     * @param workerParams Parameters to setup the internal state of this worker
     */
    public FolderSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        // Kept for the callbacks, which use it for DB access, strings, files and notifications
        // long after the constructor returns.
        mContext = context;
    }


    @NonNull
    @Override
    public Result doWork() {
        Log.d("ADROITAPP", "doWork: mContext=" + (mContext == null));
        Log.d("ADROITAPP", "doWork: Is FolderSyncService Service Running=" + Utility.isMyServiceRunning(mContext, FolderSyncService.class));

        // Without an active or connecting network nothing runs, and the worker still reports
        // success.
        if (isConnected(mContext)) {
            // When FolderSyncService is not running, this worker does the sync itself; when
            // isBGVVuser is true nothing is synced from here.
            if (!Utility.isMyServiceRunning(mContext, FolderSyncService.class)) {
                mRunning = true;
                if (!Pref.getIn().isBGVVuser()) {
                    getFolders(mContext);
                }
            } else {
                // While the service runs, the worker takes over only when the last recorded app
                // open is more than 15 minutes old. Otherwise it leaves the service alone and does
                // nothing this run.
                if (isAppNotOpenForLong(Pref.getIn().getLastAppOpenTime())) {
                    if (Utility.isMyServiceRunning(mContext, FolderSyncService.class)) {
                        try {
                            Intent intent = new Intent(mContext, FolderSyncService.class);
                            intent.setAction("stop");
                            mContext.stopService(intent);
                        } catch (Exception e) {
                            Log.d("ADROITAPP", "doWork: Error=" + e.getLocalizedMessage());
                        } finally {
                            mRunning = true;
                            if (!Pref.getIn().isBGVVuser()) {
                                getFolders(mContext);
                            }
                        }
                    }
                }
            }
        }
        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }


    /**
     * Returns true when more than 15 whole minutes have passed since dateFormatted, a dd-MM-yyyy
     * HH:mm:ss string. Example: last open at 10:00:00 and now 10:16:30 gives diffInMins 16 and min
     * -1, so true; at 10:15:59 diffInMins is 15 and min is 0, so false. A null or unparseable
     * value is caught and gives false, which leaves a running service in place.
     */
    public boolean isAppNotOpenForLong(String dateFormatted) {
        long diff, diffInHours, diffInMins;
        int min = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        try {
            Date entrydate = formatter.parse(dateFormatted);
            // The current time is formatted and parsed with the same pattern, so both dates drop
            // their milliseconds and use the same time zone before the subtraction.
            Date currentTime = formatter.parse(android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss",
                    new Date()).toString());
            diff = currentTime.getTime() - entrydate.getTime();
            diffInHours = TimeUnit.MILLISECONDS.toHours(diff);
            diffInMins = TimeUnit.MILLISECONDS.toMinutes(diff);

            Log.d("ADROITAPP", "isAppNotOpenForLong: diffinhour=" + diffInHours + "");
            Log.d("ADROITAPP", "isAppNotOpenForLong: diffinmins=" + diffInMins + "");
            // TimeUnit truncates, so 15 minutes 59 seconds still counts as 15 and min stays 0. A
            // stored time in the future gives a negative diff and a positive min, which also
            // returns false.
            min = 15 - (int) diffInMins;
            Log.d("ADROITAPP", "isAppNotOpenForLong: min=" + min + "");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return min < 0;
    }

    /**
     * Starts a pass over the folder queue. The getAllFolder("2") query runs on an io thread, then
     * onComplete handles only the first row on the main thread and picks the linked or the folder
     * flow. updateNotification calls this again after each successful submit, so folders are taken
     * one at a time until the query comes back empty.
     */
    public void getFolders(Context mContext) {
        Completable.fromAction(new Action() {
                                   @Override
                                   public void run() throws Exception {
                                       folderList = LocalDB.getInstance(mContext).getDb().meltevelDao().getAllFolder("2");
                                   }
                               }
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onComplete() {
                                   try {
                                       Log.d("ADROITAPP", "getting getFolders...data=" + new Gson().toJson(folderList));
                                       Log.d("ADROITAPP", "getting getFolders...Network=" + Utility.checkInternetConnection(mContext));
                                       if (folderList != null && folderList.size() > 0) {
                                           // Clearing showflag makes the first upload for this
                                           // folder reset inc, max and count and send restart 1.
                                           checkFirstCall = true;
                                           showflag = false;
                                           // These fields describe the folder for the whole chain
                                           // that follows; later steps read them instead of
                                           // receiving them as arguments.
                                           reg_no = folderList.get(0).getFoldername();
                                           folder_type = folderList.get(0).getFolder_type();
                                           segment_name = folderList.get(0).getSelected_vehicle_segment();
                                           // A row whose folder path no longer exists is removed
                                           // from the folder, linked image and captured image
                                           // tables, and the query runs again. Stale rows are
                                           // skipped this way until a folder with a real path
                                           // turns up or none remain.
                                           File file = new File(folderList.get(0).getFolderpath());
                                           if (file.exists()) {
                                               // An is_linked value of "2" sends the folder to case
                                               // linking, keyed by the folder name and its case id;
                                               // any other value scans the directory. The folder
                                               // scan gets the name with folder_ removed, and that
                                               // name is used for the temp and compressed video
                                               // copies.
                                               if (folderList.get(0).getIs_linked().equalsIgnoreCase("2")) {
                                                   getLinkedImages(folderList.get(0).getFoldername(), folderList.get(0).getCase_id(), folderList.get(0).getFoldernametime(), folderList.get(0).getFolder_type(), folderList.get(0).getFoldername());
                                               } else {
                                                   getAllImagesByFolderNew(folderList.get(0).getFolderpath(), folderList.get(0).getFoldernametime(), folderList.get(0).getFolder_type(), folderList.get(0).getFoldername().replace("folder_", ""));
                                               }
                                           } else {
                                               LocalDB.getInstance(mContext).getDb().meltevelDao().delFolder(reg_no);
                                               LocalDB.getInstance(mContext).getDb().meltevelDao().deleteLinkedImagesByFolderName(reg_no);
                                               LocalDB.getInstance(mContext).getDb().meltevelDao().deleteCapturedImages(reg_no);
                                               getFolders(mContext);
                                           }
                                       } else {
                                           // With no folder left, the unique work named
                                           // TAG_FOLDER_SYNC_WORKER is cancelled, so its later
                                           // runs stop until something enqueues it again.
                                           WorkManager.getInstance(mContext).cancelUniqueWork(AppConstants.TAG_FOLDER_SYNC_WORKER);
                                       }
                                   } catch (Exception e) {
                                       // Any exception in this handler, such as a null is_linked
                                       // value, is only reported to Crashlytics. No notice is
                                       // shown and the chain ends here.
                                       FirebaseCrashlytics.getInstance().recordException(e);
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                               }
                           }
                );
    }


    /**
     * Returns true when there is an active network that is connected or still connecting; no
     * active network gives false.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    /**
     * Scans a folder directory and decides which files still need uploading. It then starts the
     * first upload, sends a large pending video to compressVideo, or submits the folder when
     * nothing is left. compressVideo and saveFiles call it again after marking the video "c", so
     * it runs from the top each time, and rows already marked "y" drop out of the list.
     */
    public void getAllImagesByFolderNew(final String folderPath, final String foldernametime, final String folder_type, final String foldername) {
        // Reset here because this method runs again after each compression, and a compressFlag
        // left over from the previous scan would block the upload of the rescanned list.
        videoFlag = false;
        compressFlag = false;
        signatureFlag = false;
        case_id = "";
        final ArrayList<String> imageList = new ArrayList<>();
        final ArrayList<String> objects = new ArrayList<>();
        imagesdateTime = new ArrayList<>();
        File file = new File(folderPath);
        // A path that is not a directory ends the chain here, with no notice and no call to
        // getFolders.
        if (file.isDirectory()) {
            listFile = file.listFiles();
            if (listFile.length != 0) {
                for (int i = 0; i < listFile.length; i++) {
                    // These checks match anywhere in the absolute path, so a directory name that
                    // contains mp4 or signature sets the flag for every file in it.
                    if (listFile[i].getAbsolutePath().contains("mp4")) {
                        videoFlag = true;
                    }
                    if (listFile[i].getAbsolutePath().contains("signature")) {
                        signatureFlag = true;
                    }
                }
                // Online folders: each file is matched to a case image row by its absolute path,
                // and the row's uploaded status decides what happens to it.
                if (folder_type.equalsIgnoreCase("online")) {
                    if (listFile.length > 0) {
                        for (int i = 0; i < listFile.length; i++) {
                            CaseImages caseImages = LocalDB.getInstance(mContext).getDb()
                                    .meltevelDao().getCaseImagesDataByPath(listFile[i].getAbsolutePath());
                            image_name = "";
                            objects.add(image_name);

                            // Files with a row take their case id from it even when already
                            // uploaded, and files without one clear it below, so the last file in
                            // listing order sets case_id for the upload and the submit.
                            if (caseImages != null) {
                                case_id = caseImages.getCase_id();
                                // A pending video is checked for corruption and compressed before upload
                                if ((caseImages.getUploaded().equalsIgnoreCase("") || caseImages.getUploaded().equalsIgnoreCase("n"))
                                        && caseImages.getImage_path().contains(".mp4")) {
                                    // When Utility.videoFileIsReadable returns false, the scan
                                    // stops and a failure with flag 3 is shown. That failure
                                    // clears mRunning, so no upload follows.
                                    if (!Utility.videoFileIsReadable(mContext, caseImages.getImage_path())) {
                                        compressFlag = true;
                                        casefailedNotification(1, mContext.getString(R.string.folder_sync_video_corrupted), 3);
                                        break;
                                    }
                                    // When Utility.isFileAtLeast5MB returns true, the video goes
                                    // to compressVideo and the scan stops here. The compression
                                    // callbacks rescan the folder once the row has been marked
                                    // "c".
                                    if (Utility.isFileAtLeast5MB(new File(listFile[i].getAbsolutePath()))) {
                                        compressFlag = true;
                                        compressVideo(caseImages.getImage_path(), folderPath, foldernametime, "", folder_type, foldername);
                                        break;
                                    } else {
                                        imageList.add(listFile[i].getAbsolutePath());
                                    }
                                } else if (caseImages.getUploaded().equalsIgnoreCase("") || caseImages.getUploaded().equalsIgnoreCase("n")
                                        || caseImages.getUploaded().equalsIgnoreCase("c")) {
                                    if (caseImages.getImage_path().contains(".mp4")) {
                                        if (new File(listFile[i].getAbsolutePath()).exists()) {
                                            imageList.add(listFile[i].getAbsolutePath());
                                        } else {
                                            // If the original video is gone, its compressed copy
                                            // is used. The worker looks first for
                                            // Compressed_<foldername>.mp4 in the files directory, then
                                            // for the compressor's temp copy. If neither exists,
                                            // the video is left out of the upload.
                                            File file1 = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                                            if (file1.exists()) {
                                                imageList.add(file1.getAbsolutePath());
                                            } else {
                                                File file2 = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", foldername + ".mp4");
                                                if (file2.exists()) {
                                                    imageList.add(file2.getAbsolutePath());
                                                }
                                            }
                                        }
                                    } else {
                                        imageList.add(listFile[i].getAbsolutePath());
                                    }
                                }
                            } else if (listFile[i].getAbsolutePath().contains(".mp4")) {
                                if (!Utility.videoFileIsReadable(mContext, listFile[i].getAbsolutePath())) {
                                    compressFlag = true;
                                    casefailedNotification(1, mContext.getString(R.string.folder_sync_video_corrupted), 3);
                                    break;
                                }
                                case_id = "";
                                imageList.add(listFile[i].getAbsolutePath());
                            } else {
                                case_id = "";
                                imageList.add(listFile[i].getAbsolutePath());
                            }
                        }
                    }
                    // The upload starts only when the scan ran to the end and no failure has
                    // cleared mRunning; a compression started above continues through its own
                    // callbacks. An empty list means nothing is left to send, so the folder is
                    // submitted at once.
                    if (!compressFlag && mRunning) {
                        if (imageList.size() > 0) {
                            Log.d("ADROITAPP", "Runiing 2=" + mRunning);
                            // The list and its first path are passed together. Each upload
                            // callback removes the sent path and calls again with the new head.
                            apiCall(imageList, imageList.get(0), foldernametime, folder_type, folderPath);
                        } else {
                            submitFolder(folderPath, foldernametime, folder_type);
                        }
                    }
                } else {
                    // Offline folders are only scanned when some path contains mp4. Without one,
                    // imageList stays empty and the check below fails the folder.
                    if (listFile.length > 0 && videoFlag) {
                        for (int i = 0; i < listFile.length; i++) {
                            // Captured image rows are looked up by folder name and absolute path.
                            CapturedImages capturedImages = LocalDB.getInstance(mContext).getDb()
                                    .meltevelDao().getCapturedImagesData(reg_no, listFile[i].getAbsolutePath());
                            Log.d("ADROITAPP", "getAllImagesByFolderNew: capturedImages=" + new Gson().toJson(capturedImages));
                            if (capturedImages != null) {
                                image_name = capturedImages.getSegment_image_name();
                                objects.add(image_name);
                                // A pending video is checked for corruption and compressed before upload
                                if ((capturedImages.getUploaded().equalsIgnoreCase("") || capturedImages.getUploaded().equalsIgnoreCase("n"))
                                        && capturedImages.getImage_path().contains(".mp4")) {
                                    if (!Utility.videoFileIsReadable(mContext, capturedImages.getImage_path())) {
                                        compressFlag = true;
                                        casefailedNotification(1, mContext.getString(R.string.folder_sync_video_corrupted), 3);
                                        break;
                                    }
                                    if (Utility.isFileAtLeast5MB(new File(listFile[i].getAbsolutePath()))) {
                                        compressFlag = true;
                                        compressVideo(capturedImages.getImage_path(), folderPath, foldernametime, "", folder_type, foldername);
                                        break;
                                    } else {
                                        imageList.add(listFile[i].getAbsolutePath());
                                    }
                                } else if (capturedImages.getUploaded().equalsIgnoreCase("") || capturedImages.getUploaded().equalsIgnoreCase("n")
                                        || capturedImages.getUploaded().equalsIgnoreCase("c")) {
                                    if (capturedImages.getImage_path().contains(".mp4")) {
                                        if (new File(listFile[i].getAbsolutePath()).exists()) {
                                            imageList.add(listFile[i].getAbsolutePath());
                                        } else {
                                            File file1 = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                                            if (file1.exists()) {
                                                imageList.add(file1.getAbsolutePath());
                                            } else {
                                                File file2 = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", foldername + ".mp4");
                                                if (file2.exists()) {
                                                    imageList.add(file2.getAbsolutePath());
                                                }
                                            }
                                        }
                                    } else {
                                        imageList.add(listFile[i].getAbsolutePath());
                                    }
                                }
                            } else {
                                // Without a row, a video is listed only if it is readable, and
                                // other files are listed as they are. A row whose status is
                                // neither pending nor "c" is skipped.
                                if (listFile[i].getAbsolutePath().contains(".mp4")) {
                                    if (!Utility.videoFileIsReadable(mContext, listFile[i].getAbsolutePath())) {
                                        compressFlag = true;
                                        casefailedNotification(1, mContext.getString(R.string.folder_sync_video_corrupted), 3);
                                        break;
                                    } else {
                                        imageList.add(listFile[i].getAbsolutePath());
                                    }
                                } else {
                                    imageList.add(listFile[i].getAbsolutePath());
                                }
                            }
                        }
                    }
                    // Offline folders need both a video and a signature file. If either is
                    // missing, the folder fails with flag 3 before any upload; that resets the
                    // folder and link sync states and clears mRunning.
                    if (!compressFlag && mRunning) {
                        if (!videoFlag) {
                            casefailedNotification(1, mContext.getString(R.string.folder_sync_video_corrupted_del), 3);
                            return;
                        } else if (!signatureFlag) {
                            casefailedNotification(1, mContext.getString(R.string.folder_sync_sign_img_missed), 3);
                            return;
                        }

                        if (imageList.size() > 0) {
                            Log.d("ADROITAPP", "Runiing 1=" + mRunning);
                            apiCall(imageList, imageList.get(0), foldernametime, folder_type, folderPath);
                        } else {
                            submitFolder(folderPath, foldernametime, folder_type);
                        }
                    }
                }

            } else {
                // An empty directory is handled like a missing one: its rows are deleted from the
                // three tables and getFolders picks the next folder.
                LocalDB.getInstance(mContext).getDb().meltevelDao().delFolder(reg_no);
                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteLinkedImagesByFolderName(reg_no);
                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteCapturedImages(reg_no);
                getFolders(mContext);
            }
        }
    }


    /**
     * Loads the linked image rows for a case on an io thread, then on the main thread builds the
     * list of entries still to upload, sending a large pending video to compressVideo. folderPath
     * carries the folder name passed in by getFolders or by the compression chain, and is the
     * second query key. Like the folder scan, this runs again after each compression, and entries
     * already marked "y" drop out.
     */
    public void getLinkedImages(final String folderPath, final String case_id, final String foldernametime, final String folder_type, final String foldername) {
        compressFlag = false;
        // Cleared before the query so this run never works on rows left from an earlier run.
        linkImagesArrayList = null;
        final ArrayList<LinkImages> images = new ArrayList<>();
        Completable.fromAction(new Action() {
                                   @Override
                                   public void run() throws Exception {
                                       linkImagesArrayList = LocalDB.getInstance(mContext).getDb()
                                               .meltevelDao().getlinkedImages(case_id, folderPath);

                                   }
                               }
        )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                               @Override
                               public void onSubscribe(Disposable d) {

                               }

                               @Override
                               public void onComplete() {
                                   if (linkImagesArrayList != null && linkImagesArrayList.size() > 0) {
                                       for (int i = 0; i < linkImagesArrayList.size(); i++) {
                                           CapturedImages capturedImages = LocalDB.getInstance(mContext).getDb()
                                                   .meltevelDao().getCapturedImagesDataByPath(linkImagesArrayList.get(i).getImage_path());
                                           // A captured row decides the compression check. Only
                                           // status "n" counts as pending here, while the folder
                                           // scan also accepts a blank status. A corrupt video
                                           // fails with flag 4, which resets only the link sync
                                           // state.
                                           if (capturedImages != null) {
                                               if (capturedImages.getUploaded().equalsIgnoreCase("n") && capturedImages.getImage_path().contains(".mp4")) {
                                                   if (!Utility.videoFileIsReadable(mContext, capturedImages.getImage_path())) {
                                                       compressFlag = true;
                                                       casefailedNotification(1, mContext.getString(R.string.folder_sync_video_corrupted), 4);
                                                       break;
                                                   }
                                                   if (Utility.isFileAtLeast5MB(new File(linkImagesArrayList.get(i).getImage_path()))) {
                                                       compressFlag = true;
                                                       compressVideo(capturedImages.getImage_path(), folderPath, foldernametime, case_id, folder_type, foldername);
                                                       break;
                                                   } else {
                                                       images.add(linkImagesArrayList.get(i));
                                                   }
                                               } else if (linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("n") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("c")) {
                                                   if (capturedImages.getImage_path().contains(".mp4")) {
                                                       if (new File(linkImagesArrayList.get(i).getImage_path()).exists()) {
                                                           images.add(linkImagesArrayList.get(i));
                                                       } else {
                                                           // A missing video is replaced by a copy named after
                                                           // reg_no: the compressed output first, then the
                                                           // compressor's temp copy. If neither exists, the
                                                           // entry is left out.
                                                           File file1 = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_" + reg_no + ".mp4");
                                                           if (file1.exists()) {
                                                               // The compressed copy's path is written into the
                                                               // in-memory entry only, and the upload uses that path.
                                                               // The status update maps it back to the original path.
                                                               linkedOriginalPaths.put(file1.getAbsolutePath(), linkImagesArrayList.get(i).getImage_path());
                                                               linkImagesArrayList.get(i).setImage_path(file1.getAbsolutePath());
                                                               images.add(linkImagesArrayList.get(i));
                                                           } else {
                                                               File file2 = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", reg_no + ".mp4");
                                                               if (file2.exists()) {
                                                                   linkedOriginalPaths.put(file2.getAbsolutePath(), linkImagesArrayList.get(i).getImage_path());
                                                                   linkImagesArrayList.get(i).setImage_path(file2.getAbsolutePath());
                                                                   images.add(linkImagesArrayList.get(i));
                                                               }
                                                           }
                                                       }
                                                   } else {
                                                       images.add(linkImagesArrayList.get(i));
                                                   }
                                               }
                                           } else {
                                               // With no captured row, the linked row's status
                                               // alone decides, and videos are not checked for
                                               // readability or size.
                                               if (linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("n") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("c"))
                                                   images.add(linkImagesArrayList.get(i));
                                           }
                                       }
                                   }


                                   // Same gate as the folder scan: a stopped scan or a cleared
                                   // mRunning uploads nothing, and an empty list goes straight to
                                   // submitCaseLinking.
                                   if (!compressFlag && mRunning) {
                                       if (images.size() > 0) {
                                           Log.d("ADROITAPP", "Runiing 3=" + mRunning);
                                           apiCall(images, foldernametime);
                                       } else {
                                           submitCaseLinking(case_id, foldername);
                                       }
                                   }
                               }

                               @Override
                               public void onError(Throwable e) {
                                   // A failed query clears both running flags and shows no notice.
                                   mRunning = false;
                                   isFolderServiceRunning = false;
                               }
                           }
                );
    }


    /**
     * Compresses one pending video, then hands off to saveFiles, which rescans with
     * getLinkedImages when case_id is not blank and with getAllImagesByFolderNew otherwise.
     * foldername names both working files: the temp copy foldername.mp4, made by
     * FileUtils.saveTempFile as the compressor's input, and Compressed_<foldername>.mp4 in the
     * files directory as its output. folderName is the folder name-time value, passed on unchanged
     * to the rescan.
     */
    public void compressVideo(String path, String folder_path, String folderName, String case_id,
                              String folder_type, String foldername) {
        final Uri uri = Uri.fromFile(new File(path));
        tempFile = FileUtils.saveTempFile(foldername + ".mp4", mContext, uri);
        final File cacheFile = new File(mContext.getFilesDir(), "Compressed_" + foldername + ".mp4");
        // The size is read before compression, so the report and the offline row keep the size
        // before compression.
        final long filesize = new File(path).length();
        VideoQuality quality = VideoQuality.VERY_HIGH;
        compressType = "very_high";
        final String inputPath = path;
        List<Uri> sources = new ArrayList<>();
        if (tempFile != null) {
            sources.add(Uri.fromFile(tempFile));
        }
        // isFileGreaterThan50MB is tested first, so a file that passes both checks gets MEDIUM. A
        // file that passes only isFileGreaterThan25MB gets HIGH, and any other keeps VERY_HIGH.
        if (Utility.isFileGreaterThan50MB((new File(path)))) {
            quality = VideoQuality.MEDIUM;
            compressType = "medium";
        } else if (Utility.isFileGreaterThan25MB((new File(path)))) {
            quality = VideoQuality.HIGH;
            compressType = "high";
        }

        // If the temp copy could not be made, the video is marked "c" without compressing and the
        // folder is rescanned, so it is uploaded at full size.
        if (tempFile == null) {
            if (folder_type.equalsIgnoreCase("online")) {
                LocalDB.getInstance(mContext).getDb().
                        meltevelDao().updateCaseImageData(reg_no.replace("folder_", ""), path, "c");
            } else {
                LocalDB.getInstance(mContext).getDb().
                        meltevelDao().updateCapturedImage(reg_no, path, "c");
            }
            // A non-blank case_id means the call came from the linking flow, which is rescanned
            // with getLinkedImages.
            if (!case_id.equalsIgnoreCase("")) {
                getLinkedImages(folder_path, case_id, folderName, folder_type, foldername);
            } else {
                getAllImagesByFolderNew(folder_path, folderName, folder_type, foldername);
            }
        } else {
            // The compressor reads the temp copy and writes to cacheFile. Each result reaches the
            // listener below, and both its success and failure paths go through saveFiles.
            VideoCompressor.start(getApplicationContext(),
                    sources,
                    false,
                    new StorageConfiguration(
                            cacheFile.getName(),
                            cacheFile.getAbsolutePath(),
                            cacheFile, false
                    ),
                    new Configuration(quality, /*isMinBitrateCheckEnabled*/ false, /*videoBitrateInMbps*/ null, /*disableAudio*/false,
                            false, /*videoWidth*/ null, /*videoHeight*/null),

                    new CompressionListener() {
                        @Override
                        public void onCancelled(int index) {

                        }

                        @Override
                        public void onStart(int index) {
                            // An incr of 0 shows the compressing-video text. The flow value is 1
                            // for linking and 2 for a folder, matching the from values of the
                            // progress methods.
                            generateNotification(0, case_id.equalsIgnoreCase("") ? 2 : 1);
                        }

                        @Override
                        public void onSuccess(int index, long size, @Nullable String path) {
                            // The report goes to errorApiCall on success too, with err_code 200,
                            // and carries the folder, row id, quality and both sizes.
                            Map<String, String> data = new HashMap<>();
                            Map<String, String> post = new HashMap<>();
                            post.put("case_id", reg_no);
                            post.put("row_id", rowid + "");
                            post.put("compression_type", compressType + "");
                            post.put("cache_file_size", cacheFile.length() + "");
                            post.put("original_file_size", filesize + "");
                            data.put("err_post", "" + new Gson().toJson(post));
                            data.put("status", "BGV Flow Compression Success");
                            data.put("err_code", "200");
                            data.put("err_msg", "Compression Success");
                            data.put("err_action", "Compresssion");
                            Log.d("ADROITAPP", "save" + cacheFile.length());
                            // Output of 100000 bytes or less is not kept. Example: an 80000-byte
                            // result is reported as not saved and saveFiles with 2 deletes it; if
                            // the source video is still readable, it is marked "c" and uploaded
                            // uncompressed. Larger output goes to saveFiles with 1, which copies
                            // it over the source path.
                            if (!cacheFile.getAbsolutePath().equalsIgnoreCase("") &&
                                    cacheFile.exists() && cacheFile.length() > 100000) {
                                data.put("save", "save");
                                saveFiles(cacheFile.getAbsolutePath(), inputPath, tempFile.getAbsolutePath(), filesize, 1, folder_path, case_id, folderName, folder_type, foldername);
                            } else {
                                data.put("save", "not saved");
                                saveFiles(cacheFile.getAbsolutePath(), inputPath, tempFile.getAbsolutePath(), filesize, 2, folder_path, case_id, folderName, folder_type, foldername);
                            }
                            RetrofitClient.getInstance().errorApiCall(mContext, data);
                        }

                        @Override
                        public void onFailure(int index, @NotNull String failureMessage) {
                            // A failed compression deletes any partial output and reports err_code
                            // 400 with compression_type failed. saveFiles with 2 then keeps the
                            // source video, which is uploaded uncompressed if still readable, and
                            // offline rows store failed as their compress type.
                            if (cacheFile.exists()) {
                                cacheFile.delete();
                            }
                            compressType = "failed";
                            Map<String, String> data = new HashMap<>();
                            Map<String, String> post = new HashMap<>();
                            post.put("case_id", reg_no);
                            post.put("row_id", rowid + "");
                            post.put("compression_type", compressType + "");
                            post.put("cache_file_size", cacheFile.length() + "");
                            post.put("original_file_size", filesize + "");
                            data.put("err_post", "" + new Gson().toJson(post));
                            data.put("status", "Compression Failure");
                            data.put("err_code", "400");
                            data.put("err_msg", "Compression Failure");
                            data.put("err_action", "Compresssion");
                            RetrofitClient.getInstance().errorApiCall(mContext, data);
                            saveFiles(cacheFile.getAbsolutePath(), inputPath, tempFile.getAbsolutePath(), filesize, 2, folder_path, case_id, folderName, folder_type, foldername);
                        }

                        @Override
                        public void onProgress(int index, float percent) {

                        }

                    });

        }
    }


    /**
     * Finishes a compression. On the io scheduler, from 1 copies the compressed source over the
     * original destination, and any other value deletes the compressed source. Back on the main
     * thread, the destination must exist and Utility.videoFileIsReadable must return true. In
     * that case the row is marked "c", offline rows also store compressType and the original size,
     * and the matching scan is rerun. Otherwise a failure is shown and the chain stops.
     */
    public void saveFiles(final String source, final String destination, final String temp,
                          final long filesize, final int from, final String folder_path, final String case_id,
                          final String folderName, final String folder_type, final String foldername) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Copying over destination replaces the source video in place, so the rescan finds
                // the compressed file at the path its row already holds.
                if (from == 1) {
                    if (!source.equalsIgnoreCase("")) {
                        if (new File(source).exists()) {
                            Utility.copyFile(mContext, source, destination);
                        }
                    }
                } else {
                    // Any value other than 1 discards the compressed output and leaves the source
                    // video as it was.
                    if (new File(source).exists()) {
                        new File(source).delete();
                    }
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
                        // After 1 the file at destination is the compressed copy, and after 2 the
                        // untouched source, so an unreadable result fails the folder instead of
                        // being uploaded.
                        if (new File(destination).exists() && Utility.videoFileIsReadable(mContext, destination)) {
                            if (folder_type.equalsIgnoreCase("online")) {
                                LocalDB.getInstance(mContext).getDb().
                                        meltevelDao().updateCaseImageData(reg_no.replace("folder_", ""), destination, "c");
                            } else {
                                // Later uploads send the stored compress type and size as
                                // compressType and original_file_size.
                                LocalDB.getInstance(mContext).getDb().
                                        meltevelDao().updateCapturedImage(reg_no, destination, "c", compressType, "" + filesize);
                            }

                            if (!case_id.equalsIgnoreCase("")) {
                                getLinkedImages(folder_path, case_id, folderName, folder_type, foldername);
                            } else {
                                getAllImagesByFolderNew(folder_path, folderName, folder_type, foldername);
                            }
                        } else {
                            // This overload sets the folder sync state to "1" with "n", clears
                            // mRunning and posts the folder failure notice, which ends the chain.
                            casefailedNotification(mContext.getString(R.string.folder_sync_video_cpt), from);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }


    /**
     * Uploads the head of the linked list. On success it marks that linked row "y", removes the
     * head and calls itself for the next existing entry. When the list runs out it shows the final
     * progress and calls submitCaseLinking. Location and capture time come from the captured row
     * when one exists, otherwise from EXIF data or the current location and time.
     */
    void apiCall(final ArrayList<LinkImages> result, final String folder_name) {

        // The head's path may be a compressed copy put in place by getLinkedImages, and the
        // captured row is looked up by that path.
        String imagepath = result.get(0).getImage_path();
        final String case_id = result.get(0).getCase_id();
        CapturedImages capturedImages = LocalDB.getInstance(mContext).getDb().meltevelDao()
                .getCapturedImagesDataByPath(imagepath);
        String format_date1 = android.text.format.DateFormat.format("dd-MM-yyyy " +
                "HH:mm:ss", new java.util.Date())
                .toString();
        final HashMap<String, String> data = new HashMap<>();


        // The first call for a folder, with showflag false, sets inc, max and count from the list
        // size and sends restart 1. Later calls send restart 0 and keep the counters.
        if (!showflag) {
            inc = 0;
            count = result.size();
            showflag = true;
            max = result.size();
            data.put("restart", "1");
        } else {
            data.put("restart", "0");
        }

        // inc is shown before it is incremented, so three files read 0/3, 1/3 and 2/3 during the
        // uploads and 3/3 just before the submit. A file skipped because it is missing does not
        // advance inc: with four files and the third missing, the last bar shows 3/4.
        generateNotification(inc, max, 1);
        inc++;

        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            data.put("customer_req", "1");
            data.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            data.put("customer_req", "0");
            data.put("created_by_user_id", "");
        }


        // A video with no captured row takes EXIF data from the entry after the head, and only
        // when more than two entries remain. With two or fewer, the current location and time are
        // used.
        if (imagepath.contains(".mp4")) {
            if (capturedImages != null) {
                data.put("latitude", capturedImages.getLatitude() + "");
                data.put("longitude", capturedImages.getLongitude() + "");
                data.put("capture_time", capturedImages.getCaptured_time());
            } else {
                try {
                    if (result.size() > 2) {
                        ExifInterface intf = new ExifInterface(result.get(1).getImage_path());
                        String retrieved_datetime = Utility.getDateFromExif(intf);
                        if (retrieved_datetime == null)
                            retrieved_datetime = format_date1;
                        Log.d("ADROITAPP", "datetime" + retrieved_datetime);
                        String LATITUDE = intf.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String LATITUDE_REF = intf.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String LONGITUDE = intf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String LONGITUDE_REF = intf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        if ((LATITUDE != null) && (LATITUDE_REF != null)
                                && (LONGITUDE != null) && (LONGITUDE_REF != null)) {


                            // A reference other than N makes the latitude negative and one other
                            // than E makes the longitude negative, following the EXIF convention
                            // for south and west.
                            if (LATITUDE_REF.equals("N")) {
                                data.put("latitude", (GPS.convertToDegree(LATITUDE)) + "");
                            } else {
                                data.put("latitude", (0 - GPS.convertToDegree(LATITUDE)) + "");
                            }

                            if (LONGITUDE_REF.equals("E")) {
                                data.put("longitude", (GPS.convertToDegree(LONGITUDE)) + "");
                            } else {
                                data.put("longitude", (0 - GPS.convertToDegree(LONGITUDE)) + "");
                            }
                        } else {
                            // If any of the four GPS tags is absent, the last position held by
                            // LocationUpdates is sent.
                            data.put("latitude", "" + LocationUpdates.lat);
                            data.put("longitude", "" + LocationUpdates.lng);
                        }

                        data.put("capture_time", retrieved_datetime);
                    } else {
                        data.put("latitude", "" + LocationUpdates.lat);
                        data.put("longitude", "" + LocationUpdates.lng);
                        data.put("capture_time", format_date1);
                    }
                } catch (Exception e) {
                    // An unreadable EXIF source falls back to the current location and time.
                    data.put("latitude", "" + LocationUpdates.lat);
                    data.put("longitude", "" + LocationUpdates.lng);
                    data.put("capture_time", format_date1);
                } finally {
                    if (capturedImages != null) {
                        data.put("latitude", "" + capturedImages.getLatitude());
                        data.put("longitude", "" + capturedImages.getLongitude());
                        data.put("capture_time", capturedImages.getCaptured_time());
                    }
                }
            }
        } else {
            if (capturedImages != null) {
                data.put("latitude", capturedImages.getLatitude() + "");
                data.put("longitude", capturedImages.getLongitude() + "");
                data.put("capture_time", capturedImages.getCaptured_time());
            } else {
                try {
                    // An image with no captured row reads EXIF from its own file; a missing EXIF
                    // date falls back to the current time.
                    ExifInterface intf = new ExifInterface(imagepath);
                    String retrieved_datetime = Utility.getDateFromExif(intf);
                    if (retrieved_datetime == null)
                        retrieved_datetime = format_date1;
                    Log.d("ADROITAPP", "datetime" + retrieved_datetime);
                    String LATITUDE = intf.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String LATITUDE_REF = intf.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                    String LONGITUDE = intf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String LONGITUDE_REF = intf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                    if ((LATITUDE != null) && (LATITUDE_REF != null)
                            && (LONGITUDE != null) && (LONGITUDE_REF != null)) {


                        if (LATITUDE_REF.equals("N")) {
                            data.put("latitude", (GPS.convertToDegree(LATITUDE)) + "");
                        } else {
                            data.put("latitude", (0 - GPS.convertToDegree(LATITUDE)) + "");
                        }

                        if (LONGITUDE_REF.equals("E")) {
                            data.put("longitude", (GPS.convertToDegree(LONGITUDE)) + "");
                        } else {
                            data.put("longitude", (0 - GPS.convertToDegree(LONGITUDE)) + "");
                        }
                    } else {
                        data.put("latitude", "" + LocationUpdates.lat);
                        data.put("longitude", "" + LocationUpdates.lng);
                    }

                    data.put("capture_time", retrieved_datetime);
                } catch (Exception e) {
                    data.put("latitude", "" + LocationUpdates.lat);
                    data.put("longitude", "" + LocationUpdates.lng);
                    data.put("capture_time", format_date1);
                } finally {
                    if (capturedImages != null) {
                        data.put("latitude", "" + capturedImages.getLatitude());
                        data.put("longitude", "" + capturedImages.getLongitude());
                        data.put("capture_time", capturedImages.getCaptured_time());
                    }
                }

            }


        }
        try {
            // The size sent is that of the file actually uploaded, which is the compressed copy
            // when one stands in for a missing video.
            data.put("filesize", "" + new File(imagepath).length());
        } catch (Exception e) {
            e.printStackTrace();
        }


        // original_file_size and compressType are sent only when a captured row exists.
        if (capturedImages != null) {
            data.put("original_file_size", capturedImages.getFile_size());
            data.put("compressType", capturedImages.getCompress_type());
        }

        // The first matching substring wins, in this order: backgroundselfie, wav, signature.
        // After that, .mp4 means video and anything else means image. This overload matches wav
        // anywhere in the path.
        if (imagepath.contains("backgroundselfie"))
            data.put("image_type", "secret_selfie");
        else if (imagepath.contains("wav"))
            data.put("image_type", "audio");
        else if (imagepath.contains("signature"))
            data.put("image_type", "signature");
        else
            data.put("image_type", imagepath.contains(".mp4") ? "video" : "image");
        data.put("is_direct", "0");
        data.put("device_current_time", Utility.getCurrentDate());
        data.put("image_id", result.get(0).getImage_id());
        data.put("case_id", result.get(0).getCase_id());
        data.put("employee_id", Pref.getIn().getEmp_id());
        data.put("reg_no", reg_no);
        data.put("folder_name", folder_name);
        data.put("folder_type", folder_type);
        data.put("feature_group_id", result.get(0).getFeature_group_id());
        data.put("action", mContext.getString(R.string.offline_gallery_caselinking_mediaupload));
        Log.d("ADROITAPP", "apiCall: api Calls 4=" + mContext.getString(R.string.offline_gallery_caselinking_mediaupload));
        // Picks the multipart media type: 2 for .mp4, 3 for .wav and 1 for anything else. A path
        // that contains both extensions gets 2.
        int from = imagepath.contains(".mp4") ? 2 : imagepath.contains(".wav") ? 3 : 1;
        RetrofitClient.getInstance().getNoCryptResImages(mContext, data, getMultiPart(imagepath, from), new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    Log.d("ADROITAPP", "response:" + res);
                    JSONObject obj = new JSONObject(res);
                    int status = obj.getInt("status");

                    // url and fieldname are read only to require them: a status 1 response without
                    // either throws, and the catch shows a failure instead of going on.
                    if (status == 1) {
                        obj.getString("url");
                        obj.getString("fieldname");
                        // The linked row is marked "y", keyed by case_id and by the stored path
                        // of the entry that was sent.
                        LocalDB.getInstance(mContext).getDb().meltevelDao()
                                .updateLinkedImages(case_id, linkedOriginalPaths.containsKey(imagepath) ? linkedOriginalPaths.get(imagepath) : imagepath, "y");
                        // The sent entry is always at index 0. Missing files at the head are
                        // dropped without being marked, and the next existing one is uploaded.
                        result.remove(0);
                        if (result.size() > 0) {
                            if (new File(result.get(0).getImage_path()).exists()) {
                                // Each continuation checks mRunning, so a failure shown elsewhere
                                // stops the chain after the current upload and no submit follows.
                                if (mRunning) {
                                    apiCall(result, folder_name);
                                }
                                Log.d("ADROITAPP", "Runiing 4=" + mRunning);

                            } else {
                                result.remove(0);
                                if (result.size() > 0) {
                                    if (new File(result.get(0).getImage_path()).exists()) {
                                        if (mRunning) {
                                            apiCall(result, folder_name);
                                        }
                                        Log.d("ADROITAPP", "Runiing 5=" + mRunning);

                                    } else {
                                        // The loop drops every missing entry at the head. If none
                                        // of them exists, the link is submitted with what was
                                        // already sent.
                                        while (result.size() > 0 && !new File(result.get(0).getImage_path()).exists()) {
                                            result.remove(0);
                                        }
                                        if (mRunning) {
                                            if (result.size() > 0) {
                                                apiCall(result, folder_name);
                                            } else {
                                                generateNotification(inc, max, 1);
                                                showflag = false;
                                                submitCaseLinking(case_id, folder_name);
                                            }
                                        }
                                    }
                                } else {
                                    if (mRunning) {
                                        Log.d("ADROITAPP", "Runiing 6=" + mRunning);
                                        generateNotification(inc, max, 1);
                                        showflag = false;
                                        submitCaseLinking(case_id, folder_name);
                                    }
                                }
                            }
                        } else {
                            if (mRunning) {
                                generateNotification(inc, max, 1);
                                showflag = false;
                                submitCaseLinking(case_id, folder_name);
                            }
                        }


                    } else {
                        // Any other status goes to apiErrorStatusRes with flag 1, which uses the
                        // link failure title.
                        apiErrorStatusRes(status, obj, 1);
                    }
                } catch (Exception e) {
                    // A response that is not JSON, lacks status, or lacks url or fieldname on
                    // success ends here with flag 1.
                    casefailedNotification(0, e.getMessage(), 1);
                }
            }

            @Override
            public void onFailure(String res) {
                // A transport failure passes the raw message, which casefailedNotification
                // replaces with the no-internet text when it matches a known network error.
                casefailedNotification(1, res, 1);
            }
        });

    }


    /**
     * Uploads the head of a folder's path list, with the same recursion, progress and location
     * rules as the linked overload. It looks up a case image row for online folders or a captured
     * row for offline ones, and on success marks that row "y". When the list runs out it calls
     * submitFolder. Every caller passes the list's head as image_path, and success removes it by
     * value and continues with the new head.
     */
    void apiCall(final ArrayList<String> result, final String image_path, final String foldernametime, final String folder_type, final String folderPath) {

        CapturedImages capturedImages = null;
        // caseImages is a field and is reset here, so an offline folder never sees an online row
        // from an earlier call.
        caseImages = null;
        if (folder_type.equalsIgnoreCase("online")) {
            caseImages = LocalDB.getInstance(mContext).getDb().meltevelDao()
                    .getCaseImagesDataByPath(image_path);
            // Online uploads always send a blank image_name. Offline ones set it from the captured
            // row below, and keep the previous value when there is no row.
            image_name = "";
        } else
            capturedImages = LocalDB.getInstance(mContext).getDb().meltevelDao()
                    .getCapturedImagesDataByPath(image_path);

        String format_date1 = android.text.format.DateFormat.format("dd-MM-yyyy " +
                "HH:mm:ss", new java.util.Date())
                .toString();
        final HashMap<String, String> data = new HashMap<>();


        if (!showflag) {
            inc = 0;
            count = result.size();
            showflag = true;
            max = result.size();
            data.put("restart", "1");
        } else {
            data.put("restart", "0");
        }

        generateNotification(inc, max, 2);
        inc++;

        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            data.put("customer_req", "1");
            data.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            data.put("customer_req", "0");
            data.put("created_by_user_id", "");
        }
        if (image_path.contains(".mp4")) {
            if (capturedImages != null) {
                data.put("latitude", capturedImages.getLatitude() + "");
                data.put("longitude", capturedImages.getLongitude() + "");
                data.put("capture_time", capturedImages.getCaptured_time());
                image_name = capturedImages.getSegment_image_name();
            } else if (caseImages != null) {
                // An online row with a blank latitude, longitude or capture time falls back, field
                // by field, to LocationUpdates or the current time.
                data.put("latitude", "" + (caseImages.getLatitude().equalsIgnoreCase("") ? LocationUpdates.lat : caseImages.getLatitude()));
                data.put("longitude", "" + (caseImages.getLongitude().equalsIgnoreCase("") ? LocationUpdates.lng : caseImages.getLongitude()));
                data.put("capture_time", caseImages.getCaptured_time().equalsIgnoreCase("") ? format_date1 : caseImages.getCaptured_time());
            } else {
                try {
                    // Reached only by videos with neither kind of row. EXIF comes from the entry
                    // after the head, and only when more than two entries remain.
                    if (result.size() > 2) {
                        ExifInterface intf = new ExifInterface(result.get(1));
                        String retrieved_datetime = Utility.getDateFromExif(intf);
                        if (retrieved_datetime == null)
                            retrieved_datetime = format_date1;
                        Log.d("ADROITAPP", "datetime" + retrieved_datetime);
                        String LATITUDE = intf.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String LATITUDE_REF = intf.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String LONGITUDE = intf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String LONGITUDE_REF = intf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                        if ((LATITUDE != null) && (LATITUDE_REF != null)
                                && (LONGITUDE != null) && (LONGITUDE_REF != null)) {


                            if (LATITUDE_REF.equals("N")) {
                                data.put("latitude", (GPS.convertToDegree(LATITUDE)) + "");
                            } else {
                                data.put("latitude", (0 - GPS.convertToDegree(LATITUDE)) + "");
                            }

                            if (LONGITUDE_REF.equals("E")) {
                                data.put("longitude", (GPS.convertToDegree(LONGITUDE)) + "");
                            } else {
                                data.put("longitude", (0 - GPS.convertToDegree(LONGITUDE)) + "");
                            }
                        } else {
                            data.put("latitude", "" + LocationUpdates.lat);
                            data.put("longitude", "" + LocationUpdates.lng);
                        }

                        data.put("capture_time", retrieved_datetime);
                    } else {
                        data.put("latitude", "" + LocationUpdates.lat);
                        data.put("longitude", "" + LocationUpdates.lng);
                        data.put("capture_time", format_date1);
                    }
                } catch (Exception e) {
                    data.put("latitude", "" + LocationUpdates.lat);
                    data.put("longitude", "" + LocationUpdates.lng);
                    data.put("capture_time", format_date1);
                } finally {
                    if (capturedImages != null) {
                        data.put("latitude", "" + capturedImages.getLatitude());
                        data.put("longitude", "" + capturedImages.getLongitude());
                        data.put("capture_time", capturedImages.getCaptured_time());
                        image_name = capturedImages.getSegment_image_name();
                    } else if (caseImages != null) {
                        data.put("latitude", "" + (caseImages.getLatitude().equalsIgnoreCase("") ? LocationUpdates.lat : caseImages.getLatitude()));
                        data.put("longitude", "" + (caseImages.getLongitude().equalsIgnoreCase("") ? LocationUpdates.lng : caseImages.getLongitude()));
                        data.put("capture_time", caseImages.getCaptured_time().equalsIgnoreCase("") ? format_date1 : caseImages.getCaptured_time());
                    }
                }
            }
        } else {
            if (capturedImages != null) {
                data.put("latitude", capturedImages.getLatitude() + "");
                data.put("longitude", capturedImages.getLongitude() + "");
                data.put("capture_time", capturedImages.getCaptured_time());
                image_name = capturedImages.getSegment_image_name();
            } else if (caseImages != null) {
                data.put("latitude", "" + (caseImages.getLatitude().equalsIgnoreCase("") ? LocationUpdates.lat : caseImages.getLatitude()));
                data.put("longitude", "" + (caseImages.getLongitude().equalsIgnoreCase("") ? LocationUpdates.lng : caseImages.getLongitude()));
                data.put("capture_time", caseImages.getCaptured_time().equalsIgnoreCase("") ? format_date1 : caseImages.getCaptured_time());
            } else {
                try {
                    ExifInterface intf = new ExifInterface(image_path);
                    String retrieved_datetime = Utility.getDateFromExif(intf);
                    if (retrieved_datetime == null)
                        retrieved_datetime = format_date1;
                    Log.d("ADROITAPP", "datetime" + retrieved_datetime);
                    String LATITUDE = intf.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String LATITUDE_REF = intf.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                    String LONGITUDE = intf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String LONGITUDE_REF = intf.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
                    if ((LATITUDE != null) && (LATITUDE_REF != null)
                            && (LONGITUDE != null) && (LONGITUDE_REF != null)) {


                        if (LATITUDE_REF.equals("N")) {
                            data.put("latitude", (GPS.convertToDegree(LATITUDE)) + "");
                        } else {
                            data.put("latitude", (0 - GPS.convertToDegree(LATITUDE)) + "");
                        }

                        if (LONGITUDE_REF.equals("E")) {
                            data.put("longitude", (GPS.convertToDegree(LONGITUDE)) + "");
                        } else {
                            data.put("longitude", (0 - GPS.convertToDegree(LONGITUDE)) + "");
                        }
                    } else {
                        data.put("latitude", "" + LocationUpdates.lat);
                        data.put("longitude", "" + LocationUpdates.lng);
                    }

                    data.put("capture_time", retrieved_datetime);
                } catch (Exception e) {
                    data.put("latitude", "" + LocationUpdates.lat);
                    data.put("longitude", "" + LocationUpdates.lng);
                    data.put("capture_time", format_date1);
                } finally {
                    if (capturedImages != null) {
                        data.put("latitude", "" + capturedImages.getLatitude());
                        data.put("longitude", "" + capturedImages.getLongitude());
                        data.put("capture_time", capturedImages.getCaptured_time());
                        image_name = capturedImages.getSegment_image_name();
                    } else if (caseImages != null) {
                        data.put("latitude", "" + (caseImages.getLatitude().equalsIgnoreCase("") ? LocationUpdates.lat : caseImages.getLatitude()));
                        data.put("longitude", "" + (caseImages.getLongitude().equalsIgnoreCase("") ? LocationUpdates.lng : caseImages.getLongitude()));
                        data.put("capture_time", caseImages.getCaptured_time().equalsIgnoreCase("") ? format_date1 : caseImages.getCaptured_time());
                    }
                }

            }


        }
        try {
            data.put("filesize", "" + new File(image_path).length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (capturedImages != null) {
            data.put("original_file_size", capturedImages.getFile_size());
            data.put("compressType", capturedImages.getCompress_type());
        }

        if (image_path.contains("backgroundselfie"))
            data.put("image_type", "secret_selfie");
        else if (image_path.contains(".wav"))
            data.put("image_type", "audio");
        else if (image_path.contains("signature"))
            data.put("image_type", "signature");
        else
            data.put("image_type", image_path.contains(".mp4") ? "video" : "image");

        data.put("device_current_time", Utility.getCurrentDate());
        data.put("folder_type", folder_type);
        // Online folders are sent under the case id the scan found, or under the folder name-time
        // value when it found none; offline folders use reg_no. submitFolder applies the same
        // rule, so both calls name the folder the same way.
        if (folder_type.equalsIgnoreCase("online")) {
            if (case_id.equalsIgnoreCase("")) {
                data.put("reg_no", foldernametime);
            } else {
                data.put("reg_no", case_id);
            }
        } else {
            data.put("reg_no", reg_no);
        }
        data.put("folder_name", foldernametime);
        data.put("employee_id", Pref.getIn().getEmp_id());
        data.put("action", mContext.getString(R.string.offline_gallery_mediaupload));
        data.put("segment_type", segment_name);
        data.put("image_name", image_name);
        Log.d("ADROITAPP", "apiCall: api Calls 1=" + mContext.getString(R.string.offline_gallery_mediaupload));
        int from = image_path.contains(".mp4") ? 2 : image_path.contains(".wav") ? 3 : 1;
        RetrofitClient.getInstance().getNoCryptResImages(mContext, data, getMultiPart(image_path, from), new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    Log.d("ADROITAPP", "response:" + res);
                    JSONObject obj = new JSONObject(res);
                    int status = obj.getInt("status");

                    if (status == 1) {
                        obj.getString("url");
                        obj.getString("fieldname");
                        // The row is marked "y" by its path, so a rescan after a later compression
                        // skips it. Online rows are keyed by reg_no without folder_.
                        if (folder_type.equalsIgnoreCase("online")) {
                            LocalDB.getInstance(mContext).getDb().meltevelDao()
                                    .updateCaseImageData(reg_no.replace("folder_", ""), image_path, "y");

                        } else {
                            LocalDB.getInstance(mContext).getDb().meltevelDao()
                                    .updateCapturedImage(reg_no, image_path, "y");

                        }

                        // remove(Object) drops the first equal path; since image_path is the head,
                        // that is the entry at index 0.
                        result.remove(image_path);
                        if (result.size() > 0) {
                            if (new File(result.get(0)).exists()) {

                                if (mRunning) {
                                    Log.d("ADROITAPP", "Runiing 7=" + mRunning);
                                    apiCall(result, result.get(0), foldernametime, folder_type, folderPath);
                                }

                            } else {
                                result.remove(0);
                                if (result.size() > 0) {
                                    if (new File(result.get(0)).exists()) {
                                        if (mRunning) {
                                            Log.d("ADROITAPP", "Runiing 8=" + mRunning);
                                            apiCall(result, result.get(0), foldernametime, folder_type, folderPath);
                                        }

                                    } else {
                                        while (result.size() > 0 && !new File(result.get(0)).exists()) {
                                            result.remove(0);
                                        }
                                        if (mRunning) {
                                            if (result.size() > 0) {
                                                apiCall(result, result.get(0), foldernametime, folder_type, folderPath);
                                            } else {
                                                // Shows the final count before the submit, for
                                                // example 4/4 when every file was sent.
                                                generateNotification(inc, max, 2);
                                                showflag = false;
                                                submitFolder(folderPath, foldernametime, folder_type);
                                            }
                                        }
                                    }
                                } else {
                                    if (mRunning) {
                                        generateNotification(inc, max, 2);
                                        showflag = false;
                                        submitFolder(folderPath, foldernametime, folder_type);
                                    }
                                }
                            }
                        } else {
                            if (mRunning) {
                                generateNotification(inc, max, 2);
                                showflag = false;
                                submitFolder(folderPath, foldernametime, folder_type);
                            }
                        }


                    } else {
                        // Any other status goes to apiErrorStatusRes with flag 2, which uses the
                        // folder failure title.
                        apiErrorStatusRes(status, obj, 2);
                    }
                } catch (Exception e) {
                    casefailedNotification(0, e.getMessage(), 2);
                }
            }

            @Override
            public void onFailure(String res) {
                casefailedNotification(1, res, 2);
            }
        });

    }


    /**
     * Tells the server that the linked files of the case are uploaded. On status 1 it deletes the
     * temp and compressed copies named after reg_no and hands off to updateNotification, which
     * continues with the next folder.
     */
    public void submitCaseLinking(String case_id, final String folderName) {
        // An incr of 1 with flow 1 shows the details text under the link title and reg_no.
        generateNotification(1, 1);
        HashMap<String, String> data = new HashMap<>();
        // count is the total from this folder's first upload, or an earlier value when nothing was
        // uploaded this time.
        data.put("count", count + "");
        data.put("reg_no", reg_no);

        data.put("device_current_time", Utility.getCurrentDate());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            data.put("customer_req", "1");
            data.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            data.put("customer_req", "0");
        }

        data.put("is_direct", "0");
        data.put("case_id", case_id);
        data.put("employee_id", Pref.getIn().getEmp_id());
        data.put("action", mContext.getString(R.string.offline_gallery_caselinking_sync));
        Log.d("ADROITAPP", "apiCall: api Calls 2=" + mContext.getString(R.string.offline_gallery_caselinking_sync));
        RetrofitClient.getInstance().apiCall(mContext, data, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                // A response that is not JSON or lacks status ends in the failure notification.
                JSONObject object = null;
                try {
                    object = new JSONObject(res);
                    int status = object.getInt("status");
                    if (status == 1) {
                        try {
                            // Only copies named after reg_no are deleted here, the same names
                            // getLinkedImages looks for.
                            if (reg_no != null && !reg_no.equalsIgnoreCase("")) {
                                File file2 = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", reg_no + ".mp4");
                                if (file2.exists()) {
                                    file2.delete();
                                }
                                File file1 = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_" + reg_no + ".mp4");
                                if (file1.exists()) {
                                    file1.delete();
                                }
                            }
                            updateNotification(reg_no, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A delete_case value of "y" shows the server's title and message as a
                        // case-served notice and stops without calling getFolders or clearing
                        // mRunning. Any other delete_case value is handled as an error.
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    String msg = object.getString("title");
                                    String message = object.getString("msg");
                                    caseServedNotification(msg, message, 2);

                                } else
                                    apiErrorStatusRes(status, object, 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, object, 1);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    casefailedNotification(0, e.getMessage(), 1);
                }

            }

            @Override
            public void onFailure(String res) {
                // A transport failure shows the link failure notice with the raw message, after
                // the same no-internet mapping.
                casefailedNotification(0, res, 1);
            }
        });
    }


    /**
     * Tells the server that the folder is uploaded. On status 1, an online folder's files, the
     * folder, its compressed copies and its folder and case image rows are removed, while an
     * offline folder keeps its files and rows. Both then go to updateNotification, which marks the
     * folder synced and moves on to the next one.
     */
    public void submitFolder(String folderPath, String folderName, String folder_type) {
        generateNotification(1, 2);
        HashMap<String, String> data = new HashMap<>();
        data.put("count", count + "");

        if (folder_type.equalsIgnoreCase("online")) {
            if (case_id.equalsIgnoreCase("")) {
                data.put("reg_no", folderName);
            } else {
                data.put("reg_no", case_id);
            }
        } else {
            data.put("reg_no", reg_no);
        }
        data.put("segment_type", segment_name);
        data.put("folder_type", folder_type);
        data.put("folder_name", folderName);
        data.put("device_current_time", Utility.getCurrentDate());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            data.put("customer_req", "1");
            data.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            data.put("customer_req", "0");
        }
        data.put("employee_id", Pref.getIn().getEmp_id());
        data.put("action", mContext.getString(R.string.offline_gallery_sync));
        Log.d("ADROITAPP", "apiCall: api Calls 3=" + mContext.getString(R.string.offline_gallery_sync));
        RetrofitClient.getInstance().apiCall(mContext, data, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                JSONObject object = null;
                try {
                    object = new JSONObject(res);
                    int status = object.getInt("status");

                    if (status == 1) {
                        try {
                            if (folder_type.equalsIgnoreCase("online")) {
                                try {
                                    File file = new File(folderPath);
                                    if (file.isDirectory()) {
                                        // The direct children are deleted first because
                                        // File.delete removes a directory only when it is empty.
                                        String[] children = file.list();
                                        for (int j = 0; j < children.length; j++) {
                                            new File(file, children[j]).delete();
                                        }
                                    }
                                    file.delete();
                                    if (reg_no != null && !reg_no.equalsIgnoreCase("")) {
                                        // The copies here are named with folder_ removed, matching
                                        // the name the folder scan passed to compressVideo.
                                        File file2 = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", reg_no.replace("folder_", "") + ".mp4");
                                        if (file2.exists()) {
                                            file2.delete();
                                        }
                                        File file1 = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_" + reg_no.replace("folder_", "") + ".mp4");
                                        if (file1.exists()) {
                                            file1.delete();
                                        }
                                    }

                                    // The folder row is deleted by the folder name-time argument,
                                    // and the case image rows by rowid.
                                    LocalDB.getInstance(mContext).getDb().meltevelDao().delFolder(folderName);
                                    LocalDB.getInstance(mContext).getDb().meltevelDao().deleteCaseImagesByRowId("" + rowid);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            updateNotification(reg_no, 2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // delete_case is handled as in submitCaseLinking, with flag 2 for other
                        // errors.
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    String msg = object.getString("title");
                                    String message = object.getString("msg");
                                    caseServedNotification(msg, message, 2);

                                } else
                                    apiErrorStatusRes(status, object, 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            apiErrorStatusRes(status, object, 2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    casefailedNotification(0, e.getMessage(), 2);
                }


            }

            @Override
            public void onFailure(String res) {
                casefailedNotification(0, res, 2);
            }
        });
    }

    private MultipartBody.Part getMultiPart(String path, int from) {
        File file = new File(path);
        Log.d("ADROITAPP", "file exist::" + file.exists());
        if (from == 1) {
            RequestBody attachmentfile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            return MultipartBody.Part.createFormData("gallery_files", file.getName(), attachmentfile);
        } else if (from == 2) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("video/mp4"), file);
            return MultipartBody.Part.createFormData("gallery_files", file.getName(), requestFile);
        } else {
            RequestBody requestFile = RequestBody.create(MediaType.parse("audio/*"), file);
            return MultipartBody.Part.createFormData("gallery_files", file.getName(), requestFile);
        }
    }


    /**
     * Turns a non-success response into a failure notice. Status 3 shows the description of the
     * first validationerror entry, or a blank message that becomes the no-internet text when the
     * array is empty; other statuses show details. The first getString requires details even for
     * status 3. If a key is missing the exception is only printed, so no notice is shown and
     * mRunning keeps its value.
     */
    public void apiErrorStatusRes(int status, JSONObject object, int flag) {
        if (status == 3) {
            try {
                object.getString("details");
                JSONObject obj = object.getJSONObject("validationErrors");
                JSONArray array = obj.getJSONArray("validationerror");
                casefailedNotification(1, array.length() > 0 ? array.getJSONObject(0).getString("description") : "", flag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String resp = object.getString("details");
                casefailedNotification(0, resp, flag);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Records a finished folder or link, posts the success notice 2002 and calls getFolders for
     * the next folder. Both callers pass reg_no as foldername.
     */
    public void updateNotification(String foldername, int from) {
        // A folder submit sets the folder sync state to "3" with "y". A link submit sets the link
        // state to "3", and also sets the folder state when the folder row already has is_sync "1"
        // and sync_completed "y".
        if (from == 2) {
            LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderSync("3", foldername, "y");
        } else {
            LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderImageLinkSync("3", foldername);
            Folder folder = LocalDB.getInstance(mContext).getDb().meltevelDao().getFolder(foldername);
            if (folder != null) {
                if (folder.getIs_sync().equalsIgnoreCase("1") && folder.getSync_completed().equalsIgnoreCase("y")) {
                    LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderSync("3", foldername, "y");
                }
            }
        }
        // Removes any failure notice 3003 left from an earlier run before the success notice is
        // posted.
        if (mNotifyManager2 != null) {
            mNotifyManager2.cancel(3003);
        }
        // The manager and builder are created once per process, and the builder keeps the fields
        // set below between calls.
        if (mNotifyManager1 == null) {
            mNotifyManager1 = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                // From Android 8.0 on, notices need a channel. Creating the adroitauto channel
                // again when it already exists does not add a second one.
                NotificationChannel notificationChannel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager(getApplicationContext()).createNotificationChannel(notificationChannel);
                mBuilder1 = new NotificationCompat.Builder(mContext, "adroitauto");
            } else {
                mBuilder1 = new NotificationCompat.Builder(mContext);
            }
        }
        Intent repeating_intent = new Intent(mContext, ImagesActivity.class);
        repeating_intent.putExtra("from", "service");
        // Tapping the notice opens ImagesActivity with the extra from=service.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, repeating_intent, PendingIntent.FLAG_IMMUTABLE);
        // From Android 8.0 on, the channel's default importance applies and PRIORITY_MIN affects
        // only older versions.
        mBuilder1.setContentTitle(reg_no + (from == 2 ? " " + mContext.getString(R.string.folder_sync) : mContext.getString(R.string.folder_sync_img_linked)))
                .setContentText(reg_no + (from == 2 ? " " + mContext.getString(R.string.folder_synced_to_server) : " " + mContext.getString(R.string.folder_sync_successfully_linked)))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(reg_no + (from == 2 ? " " + mContext.getString(R.string.folder_synced_to_server) : " " + mContext.getString(R.string.folder_sync_successfully_linked))))
                .setPriority(Notification.PRIORITY_MIN)
                .setOnlyAlertOnce(true);


        // setProgress(0, 0, false) removes any progress bar from the builder.
        mBuilder1.setProgress(0, 0, false);
        // cancelAll clears every notice this app has posted, including the progress notice 1001,
        // before 2002 is posted.
        mNotifyManager1.cancelAll();
        Notification notification = mBuilder1.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager1.notify(2002, notification);

        // Only one fragment is told: the offline one when it is registered, otherwise the online
        // one.
        UpdateDataCallFolder updateData = CaseImageOfflineFragment.caseImageFragment;
        if (updateData != null) {
            updateData.updateData(from);
        } else {
            updateData = CaseImageOnlineFragment.caseImageFragment;
            if (updateData != null) {
                updateData.updateData(from);
            }
        }

        // Continues with the next folder. The loop ends when getFolders finds none and cancels the
        // work, or when a failure notice stops the chain first.
        getFolders(mContext);


    }


    /**
     * Shows a status text in notice 1001 at the start of a compression (incr 0) or of a submit
     * (incr 1). For from 2 the title is the folder text and a space with no reg_no, because the
     * ternary attaches reg_no only to the link title. The builder is shared with the
     * three-argument overload and this one never calls setProgress, so a bar left by the last
     * upload stays on it.
     */
    public void generateNotification(int incr, int from) {
        if (mNotifyManager2 != null) {
            mNotifyManager2.cancel(3003);
        }
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager(getApplicationContext()).createNotificationChannel(notificationChannel);
                mBuilder = new NotificationCompat.Builder(mContext, "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(mContext);
            }
        }


        mBuilder.setContentTitle(from == 2 ? mContext.getString(R.string.folder_sync_folder) + " " : mContext.getString(R.string.folder_sync_link_img_folder) + " " + reg_no)
                .setContentText(incr == 0 ? mContext.getString(R.string.folder_sync_comps_video) : mContext.getString(R.string.folder_sync_details))
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setPriority(Notification.PRIORITY_MIN)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);


        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager.notify(1001, notification);
        // The offline fragment gets the update when it is registered, otherwise the online one,
        // along with rowid and the status text.
        UpdateDataCallFolder updateData = CaseImageOfflineFragment.caseImageFragment;
        if (updateData != null) {
            updateData.updateProgress(max, inc, reg_no, incr == 0 ? mContext.getString(R.string.folder_sync_comps_video) : mContext.getString(R.string.folder_sync_details), rowid, from);
        } else {
            updateData = CaseImageOnlineFragment.caseImageFragment;
            if (updateData != null) {
                updateData.updateProgress(max, inc, reg_no, incr == 0 ? mContext.getString(R.string.folder_sync_comps_video) : mContext.getString(R.string.folder_sync_details), rowid, from);
            }
        }
    }


    /**
     * Shows upload progress in notice 1001 as incr/max, for example 2/5 with a bar at 2 of 5,
     * titled by flow (2 for a folder, 1 for a link) together with reg_no. Unlike the two-argument
     * overload it updates both registered fragments, with the field inc, blank text and row id 0.
     */
    public void generateNotification(int incr, int max, int from) {
        if (mNotifyManager2 != null) {
            mNotifyManager2.cancel(3003);
        }
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager(getApplicationContext()).createNotificationChannel(notificationChannel);
                mBuilder = new NotificationCompat.Builder(mContext, "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(mContext);
            }
        }

        if (from == 2) {
            mBuilder.setContentTitle(mContext.getString(R.string.folder_sync_folder) + " " + reg_no)
                    .setContentText(mContext.getString(R.string.folder_sync_upload_img_vdi) + " " + incr + "/" + max)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);
        } else {
            mBuilder.setContentTitle(mContext.getString(R.string.folder_sync_link_img_folder) + " " + reg_no)
                    .setContentText(mContext.getString(R.string.folder_sync_upload_img_vdi) + " " + incr + "/" + max)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);
        }

        // A determinate bar: incr out of max.
        mBuilder.setProgress(max, incr, false);


        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager.notify(1001, notification);
        UpdateDataCallFolder updateData = CaseImageOfflineFragment.caseImageFragment;
        if (updateData != null) {
            updateData.updateProgress(max, inc, reg_no, "", 0, from);
        }
        updateData = CaseImageOnlineFragment.caseImageFragment;
        if (updateData != null) {
            updateData.updateProgress(max, inc, reg_no, "", 0, from);
        }
    }


    /**
     * Caches, for this worker, the NotificationManager used to create the channels, read from
     * mContext.
     */
    private NotificationManager getManager(Context context) {
        if (notificationManager == null) {
            notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }


    /**
     * Shows the server's case-served notice as 3003 after removing the progress notice, and passes
     * reg_no and from to both registered fragments. Unlike the failure notices, it leaves mRunning
     * and the DB unchanged and reuses mBuilder2 when it exists.
     */
    public void caseServedNotification(String title, String res, int from) {
        if (mNotifyManager != null) {
            mNotifyManager.cancel(1001);
        }

        if (mNotifyManager2 == null) {
            mNotifyManager2 = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager(getApplicationContext()).createNotificationChannel(notificationChannel);
                mBuilder2 = new NotificationCompat.Builder(mContext, "adroitauto");
            } else {
                mBuilder2 = new NotificationCompat.Builder(mContext);
            }
        }

        // Messages that look like network errors are replaced by the no-internet text. That covers
        // null, blank, anything containing timeout, the listed http_ codes, connection failures,
        // host lookup failures and the not-connected phrase; a message such as "read timeout" is
        // replaced.
        if ((res == null) || (res.equals("")) || (res.contains("timeout")) ||
                res.equals("http_gateway_timeout") || res.equals("http_client_timeout") ||
                res.equals("http_bad_gateway") ||
                res.equals("http_internal_error") ||
                res.equals("http_req_too_long") || res.contains("failed to connect to ") || res.contains("Failed to connect to ") || res.contains("Sorry! Not connected to internet") || res.contains("Unable to resolve host")) {
            res = mContext.getString(R.string.oops_no_internet);
        }

        Intent repeating_intent = new Intent(mContext, ImagesActivity.class);
        repeating_intent.putExtra("from", "service");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, repeating_intent, PendingIntent.FLAG_IMMUTABLE);
        // The short text adds the served-case string to the message, while the expanded style
        // shows the message alone.
        mBuilder2.setContentTitle(title)
                .setContentText(res + mContext.getString(R.string.folder_sync_del_from_pending_cases) + " ")
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(res))
                .setOnlyAlertOnce(true);


        mBuilder2.setProgress(0, 0, false);
        // The old 3003 is cancelled before posting so that the new notice replaces it.
        mNotifyManager2.cancel(3003);
        Notification notification = mBuilder2.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager2.notify(3003, notification);
        UpdateDataCallFolder updateData = CaseImageOfflineFragment.caseImageFragment;
        if (updateData != null) {
            updateData.updateData(reg_no, from);
        }
        updateData = CaseImageOnlineFragment.caseImageFragment;
        if (updateData != null) {
            updateData.updateData(reg_no, from);
        }

    }


    /**
     * Failure notice for a compressed or kept video that cannot be read; only saveFiles calls it.
     * It sets the folder sync state to "1" with "n", clears both running flags, posts 3003 with
     * the folder failure title and deletes the offline service row. Unlike the three-argument
     * overload, it does not catch exceptions.
     */
    public void casefailedNotification(String res, int from) {
        if (mNotifyManager != null) {
            mNotifyManager.cancel(1001);
        }
        LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderSync("1", reg_no, "n");


        // The manager and builder are rebuilt on every call, so no text from an earlier notice
        // carries over.
        mNotifyManager2 = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getManager(getApplicationContext()).createNotificationChannel(notificationChannel);
            mBuilder2 = new NotificationCompat.Builder(mContext, "adroitauto");
        } else {
            mBuilder2 = new NotificationCompat.Builder(mContext);
        }

        // Same no-internet mapping as caseServedNotification, without the not-connected phrase.
        if ((res == null) || (res.equals("")) || (res.contains("timeout")) ||
                res.equals("http_gateway_timeout") || res.equals("http_client_timeout") ||
                res.equals("http_bad_gateway") ||
                res.equals("http_internal_error") ||
                res.equals("http_req_too_long") ||
                res.contains("failed to connect to ") || res.contains("Failed to connect to ") || res.contains("Unable to resolve host")) {
            res = mContext.getString(R.string.oops_no_internet);
        }

        mRunning = false;
        isFolderServiceRunning = false;
        Intent repeating_intent = new Intent(mContext, ImagesActivity.class);
        repeating_intent.putExtra("from", "service");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, repeating_intent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder2.setContentTitle(reg_no + " " + mContext.getString(R.string.folder_sync_failed))
                .setContentText(res + "")
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(res))
                .setOnlyAlertOnce(true);


        UpdateDataCallFolder updateData = CaseImageOfflineFragment.caseImageFragment;
        if (updateData != null) {
            // Fragments receive 2 only for from 3; saveFiles passes 1 or 2, so here they always
            // receive 1.
            updateData.updateData(reg_no, from == 3 ? 2 : 1);
        }
        updateData = CaseImageOnlineFragment.caseImageFragment;
        if (updateData != null) {
            updateData.updateData(reg_no, from == 3 ? 2 : 1);
        }

        mBuilder2.setProgress(0, 0, false);
        mNotifyManager2.cancel(3003);
        Notification notification = mBuilder2.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager2.notify(3003, notification);

        // The offline service row is deleted as the last step, after the notice is posted.
        LocalDB.getInstance(mContext).getDb().meltevelDao().deleteService("offline");
    }


    /**
     * Main failure notice for scans, uploads and submits. flag picks the DB reset and the title:
     * flags 2 and 3 use the folder failure title, and flags 1 and 4 the link failure title. It
     * removes the progress notice, clears both running flags, posts 3003, updates both fragments
     * and deletes the offline service row; any exception inside is printed and the remaining steps
     * are skipped.
     */
    public void casefailedNotification(int from, String res, int flag) {

        // A null res is shown as the no-internet text.
        try {
            if (mNotifyManager != null) {
                mNotifyManager.cancel(1001);
            }

            // This exact server message, compared without case, removes the folder's linked image
            // rows and resets its link sync state with a blank third value, whatever the flag.
            if ("Case is not in Pending Service".equalsIgnoreCase(res)) {
                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteLinkedImagesByFolderName(reg_no);
                LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderImageLinkSync("1", reg_no, "");
            }

            // Flag 3, from the folder scan checks, resets both the folder and the link sync state
            // to "1"; flag 4, a corrupt linked video, resets only the link state. Flags 1 and 2
            // change no sync state here.
            if (flag == 3) {
                LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderSync("1", reg_no, "n");
                LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderImageLinkSync("1", reg_no);
            } else if (flag == 4) {
                LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderImageLinkSync("1", reg_no);
            }


            mNotifyManager2 = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                int importance = android.app.NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager(getApplicationContext()).createNotificationChannel(notificationChannel);
                mBuilder2 = new NotificationCompat.Builder(mContext, "adroitauto");
            } else {
                mBuilder2 = new NotificationCompat.Builder(mContext);
            }

            if (res == null || (res.equals("")) || (res.contains("timeout")) ||
                    res.equals("http_gateway_timeout") || res.equals("http_client_timeout") ||
                    res.equals("http_bad_gateway") ||
                    res.equals("http_internal_error") ||
                    res.equals("http_req_too_long") ||
                    res.contains("failed to connect to ") || res.contains("Failed to connect to ") || res.contains("Unable to resolve host")) {
                res = mContext.getString(R.string.oops_no_internet);
            }

            // Clearing these flags is what keeps the upload recursion and the rescans from
            // starting further work.
            mRunning = false;
            isFolderServiceRunning = false;
            Intent repeating_intent = new Intent(mContext, ImagesActivity.class);
            repeating_intent.putExtra("from", "service");
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, repeating_intent, PendingIntent.FLAG_IMMUTABLE);

            if (flag == 2 || flag == 3) {
                mBuilder2.setContentTitle(reg_no + " " + mContext.getString(R.string.folder_sync_failed))
                        .setContentText(res)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(res))
                        .setOnlyAlertOnce(true);
            } else {
                mBuilder2.setContentTitle(reg_no + " " + mContext.getString(R.string.folder_sync_img_link_failed))
                        .setContentText(res)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(res))
                        .setOnlyAlertOnce(true);
            }

            UpdateDataCallFolder updateData = CaseImageOfflineFragment.caseImageFragment;
            if (updateData != null) {
                // Fragments receive 2 only for flag 3, and 1 for every other flag, including the
                // folder failures of flag 2.
                updateData.updateData(reg_no, flag == 3 ? 2 : 1);
            }
            updateData = CaseImageOnlineFragment.caseImageFragment;
            if (updateData != null) {
                updateData.updateData(reg_no, flag == 3 ? 2 : 1);
            }

            mBuilder2.setProgress(0, 0, false);
            mNotifyManager2.cancel(3003);
            Notification notification = mBuilder2.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotifyManager2.notify(3003, notification);

            LocalDB.getInstance(mContext).getDb().meltevelDao().deleteService("offline");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(String task, String desc) {
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "Folder_channel";
            NotificationChannel channel = new NotificationChannel(channelId, "folder_sync", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        Notification notification = new NotificationCompat.Builder(getApplicationContext(),
                "Folder_channel")
                .setContentTitle(task)
                .setContentText(desc)
                .setSmallIcon(R.mipmap.meltevel_noti).build();
        manager.notify(1, notification);
    }
}
