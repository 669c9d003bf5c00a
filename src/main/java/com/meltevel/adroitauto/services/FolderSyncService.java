/*
 * Uploads the media files of locally stored folders to the server, one folder at a time, in a
 * foreground Android service. onStartCommand starts the chain when the device is online and the
 * user is logged in. getFolders loads the folder rows on an io thread and takes the first one. A
 * folder marked as linked goes through getLinkedImages, the LinkImages apiCall and
 * submitCaseLinking; any other folder goes through getAllImagesByFolderNew, the String apiCall and
 * submitFolder. A video of 5 MB or more is first sent through compressVideo and saveFiles, which
 * rescan the folder afterwards. A success ends in updateNotification, which calls getFolders
 * again, while each failure path clears the static mRunning flag so that no further recursive step
 * is started.
 */
package com.meltevel.adroitauto.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.exifinterface.media.ExifInterface;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.ImagesActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.LinkImages;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.lightcompressorlibrary.CompressionListener;
import com.meltevel.adroitauto.lightcompressorlibrary.VideoCompressor;
import com.meltevel.adroitauto.lightcompressorlibrary.VideoQuality;
import com.meltevel.adroitauto.lightcompressorlibrary.config.Configuration;
import com.meltevel.adroitauto.lightcompressorlibrary.config.StorageConfiguration;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.FileUtils;
import com.meltevel.adroitauto.utils.GPS;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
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
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all per-folder progress in instance fields and the running flags and notification builders
 * in static fields, so a new service instance sees the previous notification objects but onCreate
 * resets mRunning.
 */
public class FolderSyncService extends Service {


    /**
     * Folder name of the folder being processed, taken from the first folder row in getFolders. It
     * keys the database updates, the notification titles and, for linked folders, the compressed
     * and temp video names; the online paths strip its "folder_" prefix before use.
     */
    String reg_no = "";
    /**
     * Guards against a second chain: onStartCommand starts only when it is false, and every
     * recursive step checks it before going on. Every stop and failure path sets it to false.
     */
    public static boolean mRunning;
    /**
     * Set and cleared in the same places as mRunning.
     */
    public static boolean isFolderServiceRunning;
    /**
     * Manager and builder for the progress notification posted under id 1001; they are created
     * lazily by the generateNotification overloads.
     */
    private static NotificationManager mNotifyManager;
    /**
     * Manager for the failure and served notifications under id 3003; the progress and success
     * paths cancel 3003 through it when it is set.
     */
    private static NotificationManager mNotifyManager2;
    private static NotificationCompat.Builder mBuilder;
    private static NotificationCompat.Builder mBuilder2;

    /**
     * Filled on an io thread and read on the main thread in getFolders; only its first element is
     * used, because the chain comes back to getFolders for each further folder.
     */
    public List<Folder> folderList;
    /**
     * Listing of the current folder directory, refreshed on every scan in getAllImagesByFolderNew.
     */
    File[] listFile;

    /**
     * Cancelled when the chain ends, but only when both it and pendingIntent are set.
     */
    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;
    /**
     * Upload counter for the current pass. getFolders resets it to 0 and each apiCall raises it
     * after posting progress, so the notification shows files done before the current one.
     */
    int inc;
    /**
     * Total number of queued files in the current pass, fixed by the first apiCall of the pass
     * while showflag is false.
     */
    int max;
    /**
     * Queue size at the start of the upload pass; it is sent as "count" by submitFolder and
     * submitCaseLinking.
     */
    int count = 0;
    private String folder_type = "";
    private String segment_name = "";
    private String image_name = "";
    ArrayList<String> imagesdateTime = new ArrayList<>();
    /**
     * Case image row of the file being uploaded in an online folder; apiCall resets it for each
     * file.
     */
    CaseImages caseImages;

    /**
     * Copy of the video made by compressVideo. The compressor reads it, and its path is handed on
     * to saveFiles.
     */
    File tempFile;
    /**
     * Becomes true once a folder row is found in this run. When the list is empty at the end it
     * selects stopMyService(0), which leaves notifications in place, instead of stopMyService(1).
     */
    boolean checkFirstCall;

    @Override
    public void onCreate() {
        super.onCreate();
        // Applies the stored locale first, so every getString call in the notifications below
        // returns text in the chosen language.
        LocaleManager.setLocale(this);
        // Resets the static flag, which could still be true if an earlier instance ended without
        // clearing it.
        mRunning = false;
        // On Android O and later this also makes the service a foreground service as soon as it is
        // created.
        createNotificationChannel();
    }

    /**
     * Manager and builder for the success notification, which is shown with startForeground under
     * id 2002 by updateNotification.
     */
    private static NotificationManager mNotifyManager1;
    private static NotificationCompat.Builder mBuilder1;


    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Without a connection or a logged-in user nothing is uploaded, and the service is stopped
        // with notifications cleared on versions below O.
        if (Utility.checkInternetConnection(this) && Pref.getIn().getUserLoginStatus()) {

            // Only the "start" action begins a chain, and only when none is running; a repeated
            // "start" during a sync is ignored and does not restart the folder.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("start")) {
                if (!mRunning) {
                    mRunning = true;
                    isFolderServiceRunning = true;

                    startSync();
                }
            } else if (intent != null && intent.getAction() != null && intent.getAction().equals("stop")) {
                stopMyService(2);
            } else {
                // Any other action, including a null intent delivered when the system restarts a
                // START_STICKY service, stops the service.
                stopMyService(1);
            }
        } else {
            stopMyService(1);
        }

        return START_STICKY;
    }

    /**
     * Entry point of a new chain; the folder loop starts with getFolders.
     */
    void startSync() {
        BaseActivity.calculateVMHeap();
        getFolders();
    }


    @Override
    public void onDestroy() {
        // Makes the same Utility.serviceParams call that the stop and failure paths make.
        Utility.serviceParams(this, 1);
        super.onDestroy();

    }

    private void createNotificationChannel() {
        // Notification channels exist only from Android O on, so older versions skip both the
        // channel and the early foreground call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel("adroitauto",
                    "Foreground Service",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(serviceChannel);
            Notification notification = new NotificationCompat.Builder(this, "adroitauto")
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            // Puts the service in the foreground with a blank placeholder under id 1. The later
            // progress, success and failure notifications use ids 1001, 2002 and 3003.
            startForeground(1, notification);
        }
    }

    /**
     * Ends the chain by clearing both static flags. A from value of 1 also cancels every
     * notification of the app below Android O; 0 and 2 keep them.
     */
    void stopMyService(int from) {
        if (from == 1) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
            }
        }
        mRunning = false;
        isFolderServiceRunning = false;
        Utility.serviceParams(this, 1);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Central step of the loop. It is called at start, after each folder finishes in
     * updateNotification, and after a folder whose directory is missing or empty has been removed,
     * so folders are handled strictly one after another.
     */
    public void getFolders() {
        // Resets the progress counter and the list before the query, so that a stale list from the
        // previous folder cannot be read in onComplete.
        inc = 0;
        folderList = null;

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // Queries the folder rows with the argument "2" on an io thread; the result is
                // handed over through the field.
                folderList = LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().getAllFolder("2");

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // If the chain was stopped while the query ran, the result is dropped and
                        // nothing more happens.
                        if (mRunning) {
                            if (folderList != null && folderList.size() > 0) {
                                // showflag false makes the next apiCall start a fresh pass with
                                // new count and max values.
                                checkFirstCall = true;
                                showflag = false;

                                reg_no = folderList.get(0).getFoldername();
                                folder_type = folderList.get(0).getFolder_type();
                                segment_name = folderList.get(0).getSelected_vehicle_segment();

                                // The folder row is used only while its directory still exists on
                                // disk.
                                if (new File(folderList.get(0).getFolderpath()).exists()) {
                                    // An is_linked value of "2" sends the folder through case
                                    // linking. The folder name is passed both as folder_path,
                                    // which the link query uses, and as foldername, which the temp
                                    // video names use.
                                    if (folderList.get(0).getIs_linked().equalsIgnoreCase("2")) {
                                        getLinkedImages(folderList.get(0).getFoldername(), folderList.get(0).getCase_id(), folderList.get(0).getFoldernametime(), folderList.get(0).getFolder_type(), folderList.get(0).getFoldername());

                                    } else {
                                        // Other folders are scanned by path. The "folder_" prefix
                                        // is removed from the name passed as foldername, so
                                        // "folder_AB12" gives temp names built from "AB12".
                                        getAllImagesByFolderNew(folderList.get(0).getFolderpath(), folderList.get(0).getFoldernametime(), folderList.get(0).getFolder_type(), folderList.get(0).getFoldername().replace("folder_", ""));
                                    }
                                } else {

                                    // A folder whose directory is gone loses its folder, linked
                                    // image and captured image rows; the recursive getFolders then
                                    // moves on, since the row no longer comes back.
                                    LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().delFolder(reg_no);
                                    LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().deleteLinkedImagesByFolderName(reg_no);
                                    LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().deleteCapturedImages(reg_no);
                                    getFolders();
                                }
                            } else {
                                // No folder is left: the chain ends, the "offline" service row is
                                // removed and the service is stopped.
                                isFolderServiceRunning = false;
                                mRunning = false;
                                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().deleteService("offline");
                                if (pendingIntent != null && alarmManager != null) {
                                    alarmManager.cancel(pendingIntent);
                                }
                                // After at least one folder was processed, stopMyService(0) keeps
                                // the last success or failure notification visible.
                                stopMyService(checkFirstCall ? 0 : 1);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query ends the chain with the same cleanup as the stop paths,
                        // but leaves notifications alone.
                        if (pendingIntent != null && alarmManager != null) {
                            alarmManager.cancel(pendingIntent);
                        }
                        mRunning = false;
                        isFolderServiceRunning = false;
                        Utility.serviceParams(FolderSyncService.this, 1);
                    }
                });
    }


    /**
     * compressFlag is set when a scan stops early for compression or for a corrupt video; it keeps
     * that scan from uploading or submitting. videoFlag and signatureFlag record whether any
     * listed path contains "mp4" or "signature".
     */
    boolean compressFlag;
    boolean videoFlag;
    boolean signatureFlag;
    /**
     * Case id of the last case image row found in the online scan; apiCall and submitFolder send
     * it as reg_no when it is not empty.
     */
    String case_id = "";

    /**
     * Scans the folder directory and builds the list of files still to upload. It starts either
     * the first upload, the folder submit, a compression, or a failure. It is called from
     * getFolders and again from compressVideo and saveFiles after a video has been handled, so one
     * folder can be scanned several times.
     */
    public void getAllImagesByFolderNew(String folder_path, String foldernametime, String folder_type, String foldername) {
        compressFlag = false;
        videoFlag = false;
        signatureFlag = false;
        case_id = "";
        ArrayList<String> folderimagesarraylist = new ArrayList<>();
        ArrayList<String> imageNamesarraylist = new ArrayList<>();
        // Each scan starts from empty lists and cleared flags, so results of an earlier scan of
        // the same folder do not carry over.
        imagesdateTime = new ArrayList<>();
        File folder = new File(folder_path);
        // When the path is not a directory, the method returns without starting an upload, a
        // submit or another folder lookup.
        if (folder.isDirectory()) {
            listFile = folder.listFiles();
            // An empty directory is treated like a missing one: its rows are deleted and the next
            // folder is loaded.
            if (listFile.length != 0) {

                // The flags are set by substring match on the absolute path, so "/x/visit.mp4"
                // sets videoFlag and any path containing "signature" sets signatureFlag, wherever
                // that text appears in the path.
                for (int i = 0; i < listFile.length; i++) {
                    if (listFile[i].getAbsolutePath().contains("mp4")) {
                        videoFlag = true;
                    }
                    if (listFile[i].getAbsolutePath().contains("signature")) {
                        signatureFlag = true;
                    }
                }


                // Online folders are matched against case image rows by path; offline folders use
                // captured image rows in the branch further down.
                if (folder_type.equalsIgnoreCase("online")) {
                    if (listFile.length > 0) {
                        for (int i = 0; i < listFile.length; i++) {

                            // Each file is looked up on the main thread; a null row means the file
                            // has no case image record.
                            CaseImages caseImages = LocalDB.getInstance(this).getDb().meltevelDao().getCaseImagesDataByPath(listFile[i].getAbsolutePath());
                            image_name = "";
                            imageNamesarraylist.add("");
                            if (caseImages != null) {
                                // Overwritten for each file that has a row, so the case id of the
                                // last matching file is the one used for the upload parameters.
                                case_id = caseImages.getCase_id();
                                // a not yet uploaded video is checked and compressed before upload
                                if ((caseImages.getUploaded().equalsIgnoreCase("") || caseImages.getUploaded().equalsIgnoreCase("n")) && caseImages.getImage_path().contains(".mp4")) {
                                    // A video is treated as unusable when
                                    // Utility.videoFileIsReadable returns false. The failure
                                    // notification with from 3 resets the folder sync state and
                                    // stops the chain. compressFlag only keeps this pass from
                                    // uploading.
                                    if (!Utility.videoFileIsReadable(this, caseImages.getImage_path())) {

                                        compressFlag = true;
                                        casefailedNotification(1,getString(R.string.folder_sync_video_corrupted),3);
                                        break;

                                    } else if (Utility.isFileAtLeast5MB(new File(listFile[i].getAbsolutePath()))) {
                                        compressFlag = true;
                                        compressVideo(caseImages.getImage_path(), folder_path, foldernametime, "", folder_type, foldername);
                                        break;
                                    } else {
                                        // A readable video under 5 MB is uploaded as it is.
                                        folderimagesarraylist.add(listFile[i].getAbsolutePath());
                                    }
                                } else {
                                    // Rows with an uploaded value of "", "n" or "c" are queued,
                                    // and rows marked "y" are skipped, so files already sent are
                                    // not uploaded again when the folder is scanned again.
                                    if (caseImages.getUploaded().equalsIgnoreCase("") || caseImages.getUploaded().equalsIgnoreCase("n") || caseImages.getUploaded().equalsIgnoreCase("c")) {
                                        if (caseImages.getImage_path().contains(".mp4")) {
                                            // If the listed file no longer exists, the compressed
                                            // copy in app files is tried first and then the
                                            // compressor's temp copy. Both names are built from
                                            // foldername. If neither exists, the file is left out.
                                            if (new File(listFile[i].getAbsolutePath()).exists()) {
                                                folderimagesarraylist.add(listFile[i].getAbsolutePath());
                                            } else {
                                                File tempfile = new File(getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                                                if (tempfile.exists()) {
                                                    folderimagesarraylist.add(tempfile.getAbsolutePath());
                                                } else {
                                                    tempfile = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", foldername + ".mp4");

                                                    if (tempfile.exists()) {
                                                        folderimagesarraylist.add(tempfile.getAbsolutePath());
                                                    }
                                                }
                                            }
                                        } else {
                                            folderimagesarraylist.add(listFile[i].getAbsolutePath());
                                        }
                                    }
                                }
                            } else {
                                // A file without a row gets no compression. A video is only
                                // checked for readability and queued whatever its size, so a 60 MB
                                // video without a row is uploaded uncompressed.
                                if (listFile[i].getAbsolutePath().contains(".mp4")) {
                                    if (!Utility.videoFileIsReadable(this, listFile[i].getAbsolutePath())) {

                                        compressFlag = true;
                                        casefailedNotification(1,getString(R.string.folder_sync_video_corrupted),3);
                                        break;

                                    } else {
                                        case_id = "";
                                        folderimagesarraylist.add(listFile[i].getAbsolutePath());
                                    }
                                } else {
                                    case_id = "";
                                    folderimagesarraylist.add(listFile[i].getAbsolutePath());
                                }
                            }
                        }
                    }
                    // Uploading starts with the first queued file, and apiCall works through the
                    // rest. With nothing queued the folder is submitted at once.
                    if (!compressFlag && mRunning) {
                        if (folderimagesarraylist.size() > 0) {
                            apiCall(folderimagesarraylist, folderimagesarraylist.get(0), foldernametime, folder_type, folder_path);
                        } else {
                            submitFolder(folder_path, foldernametime, folder_type);
                        }
                    }
                } else {
                    // Offline folders are scanned only when some path contains "mp4"; without one
                    // the list stays empty and the video check below fails the folder.
                    if (listFile.length > 0 && videoFlag) {
                        for (int i = 0; i < listFile.length; i++) {
                            // Captured image rows are looked up by the folder name and path
                            // together.
                            CapturedImages capturedImages = LocalDB.getInstance(this).getDb().meltevelDao().getCapturedImagesData(reg_no, listFile[i].getAbsolutePath());
                            if (capturedImages != null) {
                                // The segment image name of the row is kept in the field; apiCall
                                // sends it, and a later file without a row leaves it unchanged.
                                image_name = capturedImages.getSegment_image_name();
                                imageNamesarraylist.add(image_name);

                                // a not yet uploaded video is checked and compressed before upload
                                if ((capturedImages.getUploaded().equalsIgnoreCase("") || capturedImages.getUploaded().equalsIgnoreCase("n")) && capturedImages.getImage_path().contains(".mp4")) {
                                    if (!Utility.videoFileIsReadable(this, capturedImages.getImage_path())) {

                                        compressFlag = true;
                                        casefailedNotification(1,getString(R.string.folder_sync_video_corrupted),3);
                                        break;

                                    } else if (Utility.isFileAtLeast5MB(new File(listFile[i].getAbsolutePath()))) {
                                        compressFlag = true;
                                        compressVideo(capturedImages.getImage_path(), folder_path, foldernametime, "", folder_type, foldername);
                                        break;
                                    } else {
                                        folderimagesarraylist.add(listFile[i].getAbsolutePath());
                                    }
                                } else {
                                    if (capturedImages.getUploaded().equalsIgnoreCase("") || capturedImages.getUploaded().equalsIgnoreCase("n") || capturedImages.getUploaded().equalsIgnoreCase("c")) {
                                        if (capturedImages.getImage_path().contains(".mp4")) {
                                            if (new File(listFile[i].getAbsolutePath()).exists()) {
                                                folderimagesarraylist.add(listFile[i].getAbsolutePath());
                                            } else {
                                                File tempfile = new File(getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                                                if (tempfile.exists()) {
                                                    folderimagesarraylist.add(tempfile.getAbsolutePath());
                                                } else {
                                                    tempfile = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", foldername + ".mp4");

                                                    if (tempfile.exists()) {
                                                        folderimagesarraylist.add(tempfile.getAbsolutePath());
                                                    }
                                                }
                                            }
                                        } else {
                                            folderimagesarraylist.add(listFile[i].getAbsolutePath());
                                        }
                                    }
                                }
                            } else {
                                if (listFile[i].getAbsolutePath().contains(".mp4")) {
                                    if (!Utility.videoFileIsReadable(this, listFile[i].getAbsolutePath())) {

                                        compressFlag = true;
                                        casefailedNotification(1,getString(R.string.folder_sync_video_corrupted),3);
                                        break;

                                    } else {
                                        folderimagesarraylist.add(listFile[i].getAbsolutePath());
                                    }
                                } else {
                                    folderimagesarraylist.add(listFile[i].getAbsolutePath());
                                }
                            }
                        }
                    }
                    // An offline folder needs both a video and a signature image. A missing one
                    // fails the folder with from 3, which also resets its sync state.
                    if (!compressFlag && mRunning) {
                        if (!videoFlag) {
                            casefailedNotification(1,getString(R.string.folder_sync_video_corrupted_del),3);

                        } else if (!signatureFlag) {
                            casefailedNotification(1,getString(R.string.folder_sync_sign_img_missed),3);

                        } else {
                            // Both checks have passed: the queued files are uploaded, or the
                            // folder is submitted when none are left.
                            if (folderimagesarraylist.size() > 0) {
                                apiCall(folderimagesarraylist, folderimagesarraylist.get(0), foldernametime, folder_type, folder_path);
                            } else {
                                submitFolder(folder_path, foldernametime, folder_type);
                            }
                        }
                    }
                }
            } else {
                // Runs when the directory has no entries; the rows of the folder are removed and
                // the loop moves on to the next folder.
                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().delFolder(reg_no);
                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().deleteLinkedImagesByFolderName(reg_no);
                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().deleteCapturedImages(reg_no);
                getFolders();
            }
        }
    }


    /**
     * Link rows of the current case, filled on an io thread by getLinkedImages.
     */
    List<LinkImages> linkImagesArrayList = null;
    /**
     * Maps the path of a substitute compressed or temp video to the original path of its link row,
     * so that the upload status is written against the original path.
     */
    Map<String, String> linkedOriginalPaths = new HashMap<>();

    /**
     * Builds the upload list for a folder being linked to a case from its LinkImages rows. Videos
     * go through the same readability and 5 MB checks as in the folder scan, and a compression
     * re-enters this method through saveFiles because case_id is not empty.
     */
    public void getLinkedImages(String folder_path, String case_id, String foldernametime, String folder_type, String foldername) {
        compressFlag = false;
        linkImagesArrayList = null;
        // Collects the link rows that still need uploading; apiCall consumes it from the front.
        ArrayList<LinkImages> linkImagesArrayList1 = new ArrayList<>();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // The link rows are selected by case id and by the folder name that getFolders
                // passed as folder_path.
                linkImagesArrayList = LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().getlinkedImages(case_id, folder_path);

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // Each link row is checked against its captured image row, found by the
                        // link's image path.
                        if (linkImagesArrayList != null & linkImagesArrayList.size() > 0) {
                            for (int i = 0; i < linkImagesArrayList.size(); i++) {

                                CapturedImages capturedImages = LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().getCapturedImagesDataByPath(linkImagesArrayList.get(i).getImage_path());
                                if (capturedImages != null) {
                                    // Only a captured video marked "n" goes through the
                                    // readability and size checks. An empty value is not checked
                                    // here and falls through to the link row's own status.
                                    if (capturedImages.getUploaded().equalsIgnoreCase("n") && capturedImages.getImage_path().contains(".mp4")) {
                                        if (!Utility.videoFileIsReadable(FolderSyncService.this, capturedImages.getImage_path())) {
                                            compressFlag = true;
                                            // from 4 resets the image link sync state of the
                                            // folder but not its folder sync state.
                                            casefailedNotification(1,getString(R.string.folder_sync_video_corrupted),4);
                                            break;
                                        } else if (Utility.isFileAtLeast5MB(new File(linkImagesArrayList.get(i).getImage_path()))) {
                                            compressFlag = true;
                                            // The non-empty case_id makes saveFiles come back to
                                            // getLinkedImages instead of the folder scan.
                                            compressVideo(capturedImages.getImage_path(), folder_path, foldernametime, case_id, folder_type, foldername);
                                            break;
                                        } else {
                                            linkImagesArrayList1.add(linkImagesArrayList.get(i));
                                        }
                                    } else {
                                        // Whether a row is queued depends on the status of the
                                        // link row ("", "n" or "c"), not on that of the captured
                                        // row.
                                        if (linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("n") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("c")) {
                                            if (capturedImages.getImage_path().contains(".mp4")) {
                                                if (new File(linkImagesArrayList.get(i).getImage_path()).exists()) {
                                                    linkImagesArrayList1.add(linkImagesArrayList.get(i));
                                                } else {
                                                    // When the linked video file is gone, the queued row
                                                    // is pointed at the compressed or temp copy so that
                                                    // apiCall uploads that file instead; the status
                                                    // update maps it back to the original path.
                                                    File tempfile = new File(getFilesDir().getAbsolutePath(), "Compressed_" + reg_no + ".mp4");
                                                    if (tempfile.exists()) {
                                                        linkedOriginalPaths.put(tempfile.getAbsolutePath(), linkImagesArrayList.get(i).getImage_path());
                                                        linkImagesArrayList.get(i).setImage_path(tempfile.getAbsolutePath());
                                                        linkImagesArrayList1.add(linkImagesArrayList.get(i));
                                                    } else {
                                                        // The fallback names are built from reg_no, the full
                                                        // folder name, while the folder scan builds them
                                                        // from the name without its "folder_" prefix.
                                                        tempfile = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", reg_no + ".mp4");

                                                        if (tempfile.exists()) {
                                                            linkedOriginalPaths.put(tempfile.getAbsolutePath(), linkImagesArrayList.get(i).getImage_path());
                                                            linkImagesArrayList.get(i).setImage_path(tempfile.getAbsolutePath());
                                                            linkImagesArrayList1.add(linkImagesArrayList.get(i));
                                                        }
                                                    }
                                                }
                                            } else {
                                                linkImagesArrayList1.add(linkImagesArrayList.get(i));
                                            }
                                        }
                                    }
                                } else {
                                    // A link row without a captured image row is queued on its own
                                    // status, with no video checks.
                                    if (linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("n") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("c")) {
                                        linkImagesArrayList1.add(linkImagesArrayList.get(i));
                                    }
                                }
                            }
                        }
                        // The upload starts only when no compression or failure has stopped the
                        // scan and the chain is still running.
                        if (!compressFlag && mRunning) {
                            if (linkImagesArrayList1.size() > 0) {
                                apiCall(linkImagesArrayList1, foldernametime);
                            } else {
                                // With nothing left to upload, the case linking is submitted at
                                // once.
                                submitCaseLinking(case_id, foldername);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query ends the chain with the same cleanup as getFolders uses.
                        if (pendingIntent != null && alarmManager != null) {
                            alarmManager.cancel(pendingIntent);
                        }
                        mRunning = false;
                        isFolderServiceRunning = false;
                        Utility.serviceParams(FolderSyncService.this, 1);
                    }
                });
    }


    /**
     * Quality label of the last compression; it goes into the compression reports and, for offline
     * folders, into the captured image row.
     */
    String compressType = "very_high";


    /**
     * Compresses one video and hands the result to saveFiles. The caller must stop its scan right
     * after this call, because the scan is restarted from saveFiles or, when no temp copy is made,
     * from here.
     */
    public void compressVideo(String videoPath, String folder_path, String foldernametime, String case_id, String folder_type, String foldername) {

        File file = new File(videoPath);
        Uri videoUri = Uri.fromFile(file);
        // The compressor works on a copy named after the folder, for example "AB12.mp4", made by
        // FileUtils.saveTempFile; a null result skips compression.
        tempFile = FileUtils.saveTempFile(foldername + ".mp4", this, videoUri);
        // The result is written to app files as "Compressed_" plus the folder name, the same name
        // that the scan fallbacks look for.
        File file_output = new File(getFilesDir(), "Compressed_" + foldername + ".mp4");

        // The original size is read before anything is written back, so the reports and the row
        // keep the size from before compression.
        long fileSize = new File(videoPath).length();
        VideoQuality videoQuality = VideoQuality.VERY_HIGH;
        compressType = "very_high";
        final List<Uri> uriList = new ArrayList<>();
        // Bigger files get lower quality: over 50 MB gives MEDIUM, over 25 MB gives HIGH, and
        // anything else gives VERY_HIGH. A 30 MB video is compressed as "high", and a 10 MB one as
        // "very_high".
        if (Utility.isFileGreaterThan50MB(new File(videoPath))) {
            videoQuality = VideoQuality.MEDIUM;
            compressType = "medium";
        } else if (Utility.isFileGreaterThan25MB(new File(videoPath))) {
            videoQuality = VideoQuality.HIGH;
            compressType = "high";
        }

        // Without a temp copy the video is marked "c" uncompressed and the scan is restarted. The
        // "c" row then takes the branch that queues the original file for upload.
        if (tempFile == null) {
            if (folder_type.equalsIgnoreCase("online")) {
                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updateCaseImageData(reg_no.replace("folder_", ""), videoPath, "c");
            } else {
                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updateCapturedImage(reg_no, videoPath, "c");
            }

            if (!case_id.equalsIgnoreCase("")) {
                getLinkedImages(folder_path, case_id, foldernametime, folder_type, foldername);

            } else
                getAllImagesByFolderNew(folder_path, foldernametime, folder_type, foldername);

        } else {
            // The temp copy, not the original, is what the compressor reads.
            uriList.add(Uri.fromFile(tempFile));
            VideoCompressor.start(getApplicationContext(), uriList, false, new StorageConfiguration(file_output.getName(),
                    file_output.getAbsolutePath(), file_output, false),
                    new Configuration(videoQuality, false, null, false, false, null, null), new CompressionListener() {
                @Override
                public void onStart(int index) {
                    // from 0 shows the compressing text. to is 2 for a folder scan and 1 for a
                    // linked folder, judged by whether case_id is empty.
                    generateNotification(0, case_id.equalsIgnoreCase("") ? 2 : 1);
                }

                @Override
                public void onSuccess(int i, long l, @Nullable String s) {
                    Map<String, String> param = new HashMap<>();
                    Map<String, String> param2 = new HashMap();
                    param2.put("case_id", reg_no);
                    param2.put("row_id", "" + rowid);
                    param2.put("compression_type", "" + compressType);
                    param2.put("cache_file_size", "" + file_output.length());
                    param2.put("original_file_size", "" + fileSize);


                    param.put("err_post", "" + new Gson().toJson(param2));
                    param.put("status", "BGV Flow Compression Success");
                    param.put("err_code", "200");
                    param.put("err_msg", "Compression Success");
                    param.put("err_action", "Compresssion");

                    // An output of 100000 bytes or less does not count as a result. For example,
                    // an 80000-byte output is deleted in mode 2, and saveFiles then marks the
                    // still-readable original "c", so the original is uploaded.
                    if (!file_output.getAbsolutePath().equalsIgnoreCase("") && file_output.exists() && file_output.length() > 100000) {
                        param.put("save", "save");

                        saveFiles(file_output.getAbsolutePath(), videoPath, tempFile.getAbsolutePath(), fileSize, 1, folder_path, case_id, foldernametime, folder_type, foldername);
                    } else {
                        param.put("save", "not saved");

                        saveFiles(file_output.getAbsolutePath(), videoPath, tempFile.getAbsolutePath(), fileSize, 2, folder_path, case_id, foldernametime, folder_type, foldername);
                    }
                    // The report is sent after saveFiles has started; saveFiles does its file work
                    // on an io thread, so the two run independently.
                    RetrofitClient.getInstance().errorApiCall(FolderSyncService.this, param);
                }

                @Override
                public void onFailure(int index, @NotNull String failureMessage) {
                    if (file_output.exists()) {
                        file_output.delete();
                    }
                    compressType = "failed";
                    Map<String, String> param = new HashMap<>();


                    Map<String, String> param2 = new HashMap();
                    param2.put("case_id", reg_no);
                    param2.put("row_id", "" + rowid);
                    param2.put("compression_type", "" + compressType);
                    param2.put("cache_file_size", "" + file_output.length());
                    param2.put("original_file_size", "" + fileSize);
                    param.put("err_post", "" + new Gson().toJson(param2));

                    param.put("status", "Compression Failure");
                    param.put("err_code", "400");
                    param.put("err_msg", "Compression Failure");
                    param.put("err_action", "Compresssion");
                    RetrofitClient.getInstance().errorApiCall(FolderSyncService.this, param);
                    saveFiles(file_output.getAbsolutePath(), videoPath, tempFile.getAbsolutePath(), fileSize, 2, folder_path, case_id, foldernametime, folder_type, foldername);
                }

                @Override
                public void onProgress(int index, float progressPercent) {


                }

                @Override
                public void onCancelled(int index) {

                }
            });
        }
    }

    NotificationManager notificationManager = null;

    /**
     * Caches the system NotificationManager on first use; every channel creation below goes
     * through it.
     */
    private NotificationManager getManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Finishes a compression. The file work runs on an io thread: mode 1 copies the compressed
     * file over the original path, and any other mode deletes the compressed file. On the main
     * thread the original path is then checked, marked "c" and scanned again. The destination is
     * always the original video path.
     */
    public void saveFiles(String sourcePath, String destinationPath, String tempfilePath, long filesize, int from, String folder_path, String case_id, String foldernametime, String folder_type, String foldername) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (from == 1) {
                    // The copy happens only when the compressed file exists. If it is gone, the
                    // original stays as it is and is still checked below.
                    if (!sourcePath.equalsIgnoreCase("")) {
                        if (new File(sourcePath).exists()) {
                            Utility.copyFile(FolderSyncService.this, sourcePath, destinationPath);
                        }
                    }
                } else {
                    if (new File(sourcePath).exists()) {
                        new File(sourcePath).delete();
                    }
                }
            }
        }).subscribeOn(
                Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        // The video counts as usable only when it exists and
                        // Utility.videoFileIsReadable returns true. It is then marked "c" and the
                        // folder is scanned again, which moves it into the upload list. Otherwise
                        // the folder sync is marked failed and the chain stops.
                        if (new File(destinationPath).exists() && Utility.videoFileIsReadable(FolderSyncService.this, destinationPath)) {
                            if (folder_type.equalsIgnoreCase("online")) {
                                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updateCaseImageData(reg_no.replace("folder_", ""), destinationPath, "c");
                            } else {
                                // Offline rows also store the compression label and the original
                                // size, which apiCall later sends as compressType and
                                // original_file_size; a 40 MB source compressed as "high" stores
                                // "high" and "41943040".
                                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updateCapturedImage(reg_no, destinationPath, "c", compressType, "" + filesize);
                            }

                            // Goes back to whichever scan started the compression, so the video
                            // that is now marked "c" is queued in the rescan.
                            if (!case_id.equalsIgnoreCase("")) {
                                getLinkedImages(folder_path, case_id, foldernametime, folder_type, foldername);
                            } else
                                getAllImagesByFolderNew(folder_path, foldernametime, folder_type, foldername);

                        } else {
                            // Here from is the saveFiles mode, not a folder or link marker: mode 2
                            // makes the fragments refresh as folder sync (2), and mode 1 as image
                            // linking (1).
                            casefailedNotification(getString(R.string.folder_sync_video_cpt),from);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Uploads the first link row of the list, then calls itself on the shrunk list until the list
     * is empty, and then submits the case linking. filepath_edit carries the folder time name
     * given by getLinkedImages.
     */
    void apiCall(final ArrayList<LinkImages> filepathArray, final String filepath_edit) {

        // The head of the list is the file sent in this call; the success callback removes it.
        String image_path = filepathArray.get(0).getImage_path();
        String case_id = filepathArray.get(0).getCase_id();

        // A captured image row, when present, supplies stored location and capture time instead of
        // EXIF data.
        CapturedImages capturedImages = LocalDB.getInstance(this).getDb().meltevelDao().getCapturedImagesDataByPath(image_path);
        // Current device time, used as the capture time when neither the row nor EXIF gives one.
        String dateTime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new java.util.Date()).toString();

        HashMap<String, String> params = new HashMap<>();

        // The first call of a pass fixes count and max to the list size and sends restart "1";
        // later calls send "0". With 4 rows the progress goes 0/4, 1/4, 2/4, 3/4 and then 4/4
        // before submit.
        if (!showflag) {
            count = filepathArray.size();
            showflag = true;
            max = filepathArray.size();
            params.put("restart", "1");
        } else {
            params.put("restart", "0");
        }

        // Progress is posted before inc is raised, so it counts the files finished before this
        // one.
        generateNotification(inc, max, 1);
        inc++;
        // Customer logins also send the id of the creating user; other logins send an empty value.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());

        } else {
            params.put("customer_req", "0");
            params.put("created_by_user_id", "");
        }
        if (image_path.contains(".mp4")) {
            if (capturedImages != null) {
                params.put("latitude", "" + capturedImages.getLatitude());
                params.put("longitude", "" + capturedImages.getLongitude());

                params.put("capture_time", capturedImages.getCaptured_time());

            } else {
                try {
                    // A video without a row takes its EXIF location and time from the second
                    // queued file, but only when more than two files are queued; otherwise the
                    // live location and the current time are used.
                    if (filepathArray.size() > 2) {
                        ExifInterface f;
                        f = new ExifInterface(filepathArray.get(1).getImage_path());

                        String datetime = Utility.getDateFromExif(f);
                        if (datetime == null) {
                            datetime = dateTime;
                        }
                        String lat = f.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String latRef = f.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String lon = f.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String lonRef = f.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

                        // EXIF coordinates are used only when all four tags are present. A
                        // reference other than "N" or "E" makes the value negative, so a latitude
                        // of 12.5 with reference "S" is sent as -12.5.
                        if ((lat != null) && (latRef != null) && (lon != null) && (lonRef != null)) {
                            if (latRef.equals("N")) {
                                params.put("latitude", "" + GPS.convertToDegree(lat));
                            } else {
                                params.put("latitude", "" + (0 - GPS.convertToDegree(lat)));
                            }

                            if (lonRef.equals("E")) {
                                params.put("longitude", "" + GPS.convertToDegree(lon));
                            } else {
                                params.put("longitude", "" + (0 - GPS.convertToDegree(lon)));
                            }

                        } else {
                            // Without complete EXIF GPS data the last known location from
                            // LocationUpdates is used, while the EXIF time is kept.
                            params.put("latitude", "" + LocationUpdates.lat);
                            params.put("longitude", "" + LocationUpdates.lng);

                        }
                        params.put("capture_time", datetime);

                    } else {
                        params.put("latitude", "" + LocationUpdates.lat);
                        params.put("longitude", "" + LocationUpdates.lng);
                        params.put("capture_time", dateTime);
                    }
                } catch (Exception e) {
                    params.put("latitude", "" + LocationUpdates.lat);
                    params.put("longitude", "" + LocationUpdates.lng);
                    params.put("capture_time", dateTime);
                } finally {

                    if (capturedImages != null) {
                        params.put("latitude", "" + capturedImages.getLatitude());
                        params.put("longitude", "" + capturedImages.getLongitude());
                        params.put("capture_time", capturedImages.getCaptured_time());
                    }
                }
            }
        } else {

            // Images use their row values or, without a row, the EXIF data of the image itself.
            if (capturedImages != null) {
                params.put("latitude", "" + capturedImages.getLatitude());
                params.put("longitude", "" + capturedImages.getLongitude());
                params.put("capture_time", capturedImages.getCaptured_time());

            } else {
                try {
                    ExifInterface f = new ExifInterface(image_path);

                    String datetime = Utility.getDateFromExif(f);
                    if (datetime == null) {
                        datetime = dateTime;
                    }
                    String lat = f.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String latRef = f.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                    String lon = f.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String lonRef = f.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

                    if ((lat != null) && (latRef != null) && (lon != null) && (lonRef != null)) {
                        if (latRef.equals("N")) {
                            params.put("latitude", "" + GPS.convertToDegree(lat));
                        } else {
                            params.put("latitude", "" + (0 - GPS.convertToDegree(lat)));
                        }

                        if (lonRef.equals("E")) {
                            params.put("longitude", "" + GPS.convertToDegree(lon));
                        } else {
                            params.put("longitude", "" + (0 - GPS.convertToDegree(lon)));
                        }

                    } else {
                        params.put("latitude", "" + LocationUpdates.lat);
                        params.put("longitude", "" + LocationUpdates.lng);

                    }
                    params.put("capture_time", datetime);

                } catch (Exception e) {
                    params.put("latitude", "" + LocationUpdates.lat);
                    params.put("longitude", "" + LocationUpdates.lng);
                    params.put("capture_time", dateTime);
                } finally {
                    if (capturedImages != null) {
                        params.put("latitude", "" + capturedImages.getLatitude());
                        params.put("longitude", "" + capturedImages.getLongitude());
                        params.put("capture_time", capturedImages.getCaptured_time());
                    }
                }


            }


        }
        try {
            // Sends the size of the file actually uploaded, which may be the compressed or temp
            // copy.
            params.put("filesize", "" + new File(image_path).length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (capturedImages != null) {
            // These come from the row written by saveFiles after compression.
            params.put("original_file_size", capturedImages.getFile_size());
            params.put("compressType", capturedImages.getCompress_type());
        }
        // The first match wins, in this order: "backgroundselfie", "wav", "signature", then video
        // or image by ".mp4". So a path containing both "signature" and ".mp4" is sent as
        // "signature".
        if (image_path.contains("backgroundselfie")) {
            params.put("image_type", "secret_selfie");

        } else if (image_path.contains("wav")) {
            params.put("image_type", "audio");

        } else if (image_path.contains("signature")) {
            params.put("image_type", "signature");

        } else
            params.put("image_type", image_path.contains(".mp4") ? "video" : "image");

        params.put("is_direct", "0");
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("image_id", filepathArray.get(0).getImage_id());
        params.put("case_id", filepathArray.get(0).getCase_id());
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("reg_no", reg_no);
        params.put("folder_name", filepath_edit);
        params.put("folder_type", folder_type);
        params.put("feature_group_id", filepathArray.get(0).getFeature_group_id());
        params.put("action", getResources().getString(R.string.offline_gallery_caselinking_mediaupload));

        // Selects the multipart media type: 2 for ".mp4", 3 for ".wav", and 1 for anything else.
        int type = image_path.contains(".mp4") ? 2 : image_path.contains(".wav") ? 3 : 1;

        // The upload result arrives through the APIResponse callbacks; each success recurses into
        // the next file from inside the callback.
        RetrofitClient.getInstance().getNoCryptResImages(this, params, getMultiPart(image_path, type), new APIResponse() {
            @Override
            public void onSuccess(final String result_multipart) {
                try {
                    JSONObject jsonObject = new JSONObject(result_multipart);
                    // Status 1 means success. The two getString calls throw when "url" or
                    // "fieldname" is missing, which sends such a response to the catch and fails
                    // the linking.
                    if (jsonObject.getInt("status") == 1) {
                        jsonObject.getString("url");
                        jsonObject.getString("fieldname");

                        // Marks the link row "y" under its original path, even when a compressed
                        // or temp substitute was sent.
                        LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updateLinkedImages(case_id, linkedOriginalPaths.containsKey(image_path) ? linkedOriginalPaths.get(image_path) : image_path, "y");

                        // After the head is removed, up to two missing files are skipped here; a
                        // third missing one hands over to continueLinkedUpload, which skips any
                        // number of them.
                        filepathArray.remove(0);
                        if (filepathArray.size() > 0) {
                            if (new File(filepathArray.get(0).getImage_path()).exists()) {
                                if (mRunning) {
                                    // Recursion happens only while the chain runs; after a stop
                                    // the remaining files stay queued in the database for a later
                                    // run.
                                    apiCall(filepathArray, filepath_edit);
                                }
                            } else {
                                filepathArray.remove(0);
                                if (filepathArray.size() > 0) {
                                    if (new File(filepathArray.get(0).getImage_path()).exists()) {
                                        if (mRunning) {
                                            apiCall(filepathArray, filepath_edit);
                                        }

                                    } else {
                                        filepathArray.remove(0);
                                        continueLinkedUpload(filepathArray, filepath_edit, case_id);
                                    }
                                } else {
                                    if (mRunning) {
                                        // Posts the final progress, for example 4/4, and clears
                                        // showflag so the next folder starts a new pass before the
                                        // linking is submitted.
                                        generateNotification(inc, max, 1);
                                        showflag = false;

                                        submitCaseLinking(case_id, filepath_edit);

                                    }

                                }
                            }
                        } else {
                            if (mRunning) {
                                generateNotification(inc, max, 1);
                                showflag = false;

                                submitCaseLinking(case_id, filepath_edit);
                            }

                        }
                    } else {
                        // Any status other than 1 goes to apiErrorStatusRes, with from 1 for image
                        // linking.
                        apiErrorStatusRes(jsonObject.getInt("status"), jsonObject,1);
                    }


                } catch (Exception e) {
                    // A bad response body or a missing field fails the linking.
                    casefailedNotification(0, e.getMessage(),1);
                }
            }

            @Override
            public void onFailure(String message) {
                // A transport failure fails the linking; the message is checked later against the
                // network error texts.
                casefailedNotification(1, message,1);

            }
        });

    }

    /**
     * Drops every leading link row whose file is missing, then uploads the next existing file or
     * submits the linking when none is left.
     */
    private void continueLinkedUpload(ArrayList<LinkImages> filepathArray, String filepath_edit, String case_id) {
        while (filepathArray.size() > 0 && !new File(filepathArray.get(0).getImage_path()).exists()) {
            filepathArray.remove(0);
        }
        if (mRunning) {
            if (filepathArray.size() > 0) {
                apiCall(filepathArray, filepath_edit);
            } else {
                generateNotification(inc, max, 1);
                showflag = false;
                submitCaseLinking(case_id, filepath_edit);
            }
        }
    }

    /**
     * False means the next apiCall starts a new pass and resets count and max; getFolders and the
     * final step before each submit set it to false.
     */
    boolean showflag;

    /**
     * Uploads filepath, the head of the queue built by getAllImagesByFolderNew, then recurses on
     * the rest of the queue until it is empty, and then calls submitFolder. foldernametime becomes
     * folder_name, and for online folders without a case id it also becomes reg_no.
     */
    void apiCall(final ArrayList<String> filepathArray, final String filepath, final String foldernametime, String folder_type, String folder_path) {
        CapturedImages capturedImages = null;
        caseImages = null;

        // Online folders look up only case image rows and offline folders only captured image
        // rows, so only one of the two can be non-null.
        if (folder_type.equalsIgnoreCase("online")) {
            caseImages = LocalDB.getInstance(this).getDb().meltevelDao().getCaseImagesDataByPath(filepath);
            // Online uploads send an empty image name.
            image_name = "";
        } else {
            capturedImages = LocalDB.getInstance(this).getDb().meltevelDao().getCapturedImagesDataByPath(filepath);
        }
        String dateTime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new java.util.Date()).toString();


        HashMap<String, String> params = new HashMap<>();

        // Same pass bookkeeping as in the linked upload: the first call sets count and max to the
        // queue size and sends restart "1".
        if (!showflag) {
            count = filepathArray.size();
            showflag = true;
            max = filepathArray.size();
            params.put("restart", "1");
        } else {
            params.put("restart", "0");
        }

        // Progress is posted with to 2 for folder sync before inc is raised.
        generateNotification(inc, max, 2);
        inc++;
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());

        } else {
            params.put("customer_req", "0");
            params.put("created_by_user_id", "");

        }


        // Location and time come from a captured row first, then from a case image row, then from
        // EXIF data or live values.
        if (filepath.contains(".mp4")) {
            if (capturedImages != null) {
                params.put("latitude", "" + capturedImages.getLatitude());
                params.put("longitude", "" + capturedImages.getLongitude());
                params.put("capture_time", capturedImages.getCaptured_time());
                // Offline videos also carry the segment image name stored on their row.
                image_name = capturedImages.getSegment_image_name();

            } else if (caseImages != null) {
                // Empty strings in a case image row fall back to the live location and the current
                // time, each field on its own.
                params.put("latitude", "" + (caseImages.getLatitude().equalsIgnoreCase("") ? LocationUpdates.lat : caseImages.getLatitude()));
                params.put("longitude", "" + (caseImages.getLongitude().equalsIgnoreCase("") ? LocationUpdates.lng : caseImages.getLongitude()));
                params.put("capture_time", caseImages.getCaptured_time().equalsIgnoreCase("") ? dateTime : caseImages.getCaptured_time());
            } else {
                try {
                    // As in the linked upload, a video without a row borrows EXIF data from the
                    // second queued file when more than two are queued.
                    if (filepathArray.size() > 2) {
                        ExifInterface f;
                        f = new ExifInterface(filepathArray.get(1));

                        String datetime = Utility.getDateFromExif(f);
                        if (datetime == null) {
                            datetime = dateTime;
                        }
                        String lat = f.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String latRef = f.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                        String lon = f.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                        String lonRef = f.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

                        if ((lat != null) && (latRef != null) && (lon != null) && (lonRef != null)) {
                            if (latRef.equals("N")) {
                                params.put("latitude", "" + GPS.convertToDegree(lat));
                            } else {
                                params.put("latitude", "" + (0 - GPS.convertToDegree(lat)));
                            }

                            if (lonRef.equals("E")) {
                                params.put("longitude", "" + GPS.convertToDegree(lon));
                            } else {
                                params.put("longitude", "" + (0 - GPS.convertToDegree(lon)));
                            }

                        } else {
                            params.put("latitude", "" + LocationUpdates.lat);
                            params.put("longitude", "" + LocationUpdates.lng);

                        }
                        params.put("capture_time", datetime);

                    } else {
                        params.put("latitude", "" + LocationUpdates.lat);
                        params.put("longitude", "" + LocationUpdates.lng);
                        params.put("capture_time", dateTime);
                    }
                } catch (Exception e) {
                    params.put("latitude", "" + LocationUpdates.lat);
                    params.put("longitude", "" + LocationUpdates.lng);
                    params.put("capture_time", dateTime);
                } finally {
                    if (capturedImages != null) {
                        params.put("latitude", "" + capturedImages.getLatitude());
                        params.put("longitude", "" + capturedImages.getLongitude());
                        params.put("capture_time", capturedImages.getCaptured_time());
                        image_name = capturedImages.getSegment_image_name();

                    } else if (caseImages != null) {
                        params.put("latitude", "" + (caseImages.getLatitude().equalsIgnoreCase("") ? LocationUpdates.lat : caseImages.getLatitude()));
                        params.put("longitude", "" + (caseImages.getLongitude().equalsIgnoreCase("") ? LocationUpdates.lng : caseImages.getLongitude()));
                        params.put("capture_time", caseImages.getCaptured_time().equalsIgnoreCase("") ? dateTime : caseImages.getCaptured_time());
                    }
                }
            }
        } else {

            // Images follow the same priority: captured row, case image row, and then the EXIF
            // data of the image itself.
            if (capturedImages != null) {
                params.put("latitude", "" + capturedImages.getLatitude());
                params.put("longitude", "" + capturedImages.getLongitude());
                params.put("capture_time", capturedImages.getCaptured_time());
                image_name = capturedImages.getSegment_image_name();

            } else if (caseImages != null) {
                params.put("latitude", "" + (caseImages.getLatitude().equalsIgnoreCase("") ? LocationUpdates.lat : caseImages.getLatitude()));
                params.put("longitude", "" + (caseImages.getLongitude().equalsIgnoreCase("") ? LocationUpdates.lng : caseImages.getLongitude()));
                params.put("capture_time", caseImages.getCaptured_time().equalsIgnoreCase("") ? dateTime : caseImages.getCaptured_time());
            } else {
                try {
                    ExifInterface f = new ExifInterface(filepath);

                    String datetime = Utility.getDateFromExif(f);
                    if (datetime == null) {
                        datetime = dateTime;
                    }
                    String lat = f.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String latRef = f.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
                    String lon = f.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
                    String lonRef = f.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

                    if ((lat != null) && (latRef != null) && (lon != null) && (lonRef != null)) {
                        if (latRef.equals("N")) {
                            params.put("latitude", "" + GPS.convertToDegree(lat));
                        } else {
                            params.put("latitude", "" + (0 - GPS.convertToDegree(lat)));
                        }

                        if (lonRef.equals("E")) {
                            params.put("longitude", "" + GPS.convertToDegree(lon));
                        } else {
                            params.put("longitude", "" + (0 - GPS.convertToDegree(lon)));
                        }

                    } else {
                        params.put("latitude", "" + LocationUpdates.lat);
                        params.put("longitude", "" + LocationUpdates.lng);

                    }
                    params.put("capture_time", datetime);

                } catch (Exception e) {
                    params.put("latitude", "" + LocationUpdates.lat);
                    params.put("longitude", "" + LocationUpdates.lng);
                    params.put("capture_time", dateTime);
                } finally {
                    if (capturedImages != null) {
                        params.put("latitude", "" + capturedImages.getLatitude());
                        params.put("longitude", "" + capturedImages.getLongitude());
                        params.put("capture_time", capturedImages.getCaptured_time());
                        image_name = capturedImages.getSegment_image_name();

                    } else if (caseImages != null) {
                        params.put("latitude", "" + (caseImages.getLatitude().equalsIgnoreCase("") ? LocationUpdates.lat : caseImages.getLatitude()));
                        params.put("longitude", "" + (caseImages.getLongitude().equalsIgnoreCase("") ? LocationUpdates.lng : caseImages.getLongitude()));
                        params.put("capture_time", caseImages.getCaptured_time().equalsIgnoreCase("") ? dateTime : caseImages.getCaptured_time());
                    }
                }


            }


        }
        try {
            // Sends the size of the file on disk at upload time.
            params.put("filesize", "" + new File(filepath).length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (capturedImages != null) {
            params.put("original_file_size", capturedImages.getFile_size());
            params.put("compressType", capturedImages.getCompress_type());
        }

        // Same type order as the linked upload, except that audio is matched on ".wav" with the
        // dot.
        if (filepath.contains("backgroundselfie")) {
            params.put("image_type", "secret_selfie");

        } else if (filepath.contains(".wav")) {
            params.put("image_type", "audio");

        } else if (filepath.contains("signature")) {
            params.put("image_type", "signature");

        } else
            params.put("image_type", filepath.contains(".mp4") ? "video" : "image");
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("folder_type", folder_type);
        // Online folders send the case id as reg_no when one was found and the folder time name
        // otherwise; offline folders always send reg_no.
        if (folder_type.equalsIgnoreCase("online")) {
            if (case_id.equalsIgnoreCase("")) {
                params.put("reg_no", foldernametime);
            } else {
                params.put("reg_no", case_id);
            }
        } else {
            params.put("reg_no", reg_no);
        }

        params.put("folder_name", foldernametime);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.offline_gallery_mediaupload));
        params.put("segment_type", segment_name);
        // Empty for online files; for offline files it is the segment name of the row, or, for a
        // file without a row, whatever value the folder scan left.
        params.put("image_name", image_name);

        // Same media type choice as the linked upload: 2 for ".mp4", 3 for ".wav", and 1 for
        // anything else.
        int type = filepath.contains(".mp4") ? 2 : filepath.contains(".wav") ? 3 : 1;

        RetrofitClient.getInstance().getNoCryptResImages(this, params, getMultiPart(filepath, type), new APIResponse() {
            @Override
            public void onSuccess(final String result_multipart) {
                try {
                    JSONObject jsonObject = new JSONObject(result_multipart);
                    if (jsonObject.getInt("status") == 1) {
                        jsonObject.getString("url");
                        jsonObject.getString("fieldname");
                        // The row is marked "y" so that a rescan or a later run does not queue it
                        // again; online rows are keyed by the folder name without "folder_".
                        if (folder_type.equalsIgnoreCase("online")) {
                            LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updateCaseImageData(reg_no.replace("folder_", ""), filepath, "y");
                        } else {
                            LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updateCapturedImage(reg_no, filepath, "y");
                        }

                        // With a String argument this is ArrayList.remove(Object), which removes
                        // the first equal entry; that entry is the head, because filepath is
                        // always element 0.
                        filepathArray.remove(filepath);
                        if (filepathArray.size() > 0) {
                            // Up to two missing files are skipped here, and further ones are
                            // skipped by continueFolderUpload.
                            if (new File(filepathArray.get(0)).exists()) {
                                if (mRunning) {
                                    // The next upload starts only while the chain is running.
                                    apiCall(filepathArray, filepathArray.get(0), foldernametime, folder_type, folder_path);
                                }
                            } else {
                                filepathArray.remove(0);
                                if (filepathArray.size() > 0) {
                                    if (new File(filepathArray.get(0)).exists()) {
                                        if (mRunning) {
                                            apiCall(filepathArray, filepathArray.get(0), foldernametime, folder_type, folder_path);
                                        }
                                    } else {
                                        filepathArray.remove(0);
                                        continueFolderUpload(filepathArray, foldernametime, folder_type, folder_path);
                                    }
                                } else {
                                    if (mRunning) {
                                        // Shows the last count, for example 3/3, and clears
                                        // showflag before the folder is submitted.
                                        generateNotification(inc, max, 2);
                                        showflag = false;

                                        submitFolder(folder_path, foldernametime, folder_type);
                                    }

                                }
                            }
                        } else {
                            if (mRunning) {
                                generateNotification(inc, max, 2);
                                showflag = false;

                                submitFolder(folder_path, foldernametime, folder_type);
                            }

                        }
                    } else {

                        // Any status other than 1 goes to apiErrorStatusRes with from 2, the
                        // folder sync marker.
                        apiErrorStatusRes(jsonObject.getInt("status"), jsonObject,2);
                    }


                } catch (Exception e) {
                    // A bad response body fails the folder sync.
                    casefailedNotification(0, e.getMessage(),2);
                }
            }

            @Override
            public void onFailure(String message) {
                // A transport failure fails the folder sync.
                casefailedNotification(1, message,2);
            }
        });

    }

    /**
     * Skips every leading missing file, then uploads the next existing one or submits the folder
     * when the queue is empty.
     */
    private void continueFolderUpload(ArrayList<String> filepathArray, String foldernametime, String folder_type, String folder_path) {
        while (filepathArray.size() > 0 && !new File(filepathArray.get(0)).exists()) {
            filepathArray.remove(0);
        }
        if (mRunning) {
            if (filepathArray.size() > 0) {
                apiCall(filepathArray, filepathArray.get(0), foldernametime, folder_type, folder_path);
            } else {
                generateNotification(inc, max, 2);
                showflag = false;
                submitFolder(folder_path, foldernametime, folder_type);
            }
        }
    }


    /**
     * Closes a linked folder after its files are uploaded: it shows the details notification,
     * sends the count for the case, and on success deletes the temp and compressed videos named
     * after reg_no before updateNotification moves on.
     */
    public void submitCaseLinking(String case_id, final String filepath_edit) {
        generateNotification(1, 1);

        HashMap<String, String> params = new HashMap<>();
        // count is the queue size set by the first apiCall of the pass.
        params.put("count", "" + count);
        params.put("reg_no", reg_no);
        params.put("device_current_time", Utility.getCurrentDate());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());

        } else {
            params.put("customer_req", "0");
        }
        params.put("is_direct", "0");
        params.put("case_id", case_id);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.offline_gallery_caselinking_sync));


        RetrofitClient.getInstance().apiCall(FolderSyncService.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(final String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // Status 1 confirms the linking; the copies used as upload substitutes are no
                    // longer needed and are deleted.
                    if (status == 1) {
                        try {
                            if (reg_no != null && !reg_no.equalsIgnoreCase("")) {

                                File tempfile = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", reg_no + ".mp4");

                                if (tempfile.exists()) {
                                    tempfile.delete();
                                }
                                tempfile = new File(getFilesDir().getAbsolutePath(), "Compressed_" + reg_no + ".mp4");
                                if (tempfile.exists()) {
                                    tempfile.delete();
                                }
                            }

                            // Marks the link sync in the database, shows the success notification
                            // and loads the next folder.
                            updateNotification(reg_no, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A "delete_case" of "y" shows the server's title and message; no further
                        // folder is started from this branch.
                        if (jsonObject.has("delete_case")) {
                            try {
                                if (jsonObject.getString("delete_case").equalsIgnoreCase("y")) {

                                    caseServedNotification(jsonObject.getString("title"), jsonObject.getString("msg"),2);
                                } else {
                                    apiErrorStatusRes(status, jsonObject,1);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, jsonObject,1);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that is not valid JSON, or has no "status", fails the linking
                    // with from 1.
                    casefailedNotification(0, e.getMessage(), 1);
                }


            }

            @Override
            public void onFailure(String message) {
                casefailedNotification(0, message,1);
            }
        });
    }

    /**
     * Closes a scanned folder. filepath is the folder time name, sent as folder_name and, for
     * online folders without a case id, as reg_no. Online folders are removed from disk and from
     * the database on success, while offline folders only get their sync status updated.
     */
    public void submitFolder(String folder_path, final String filepath, final String folder_type) {
        generateNotification(1, 2);
        HashMap<String, String> params = new HashMap<>();
        params.put("count", "" + count);
        // reg_no follows the same rule as the uploads, so the submit matches the records created
        // by apiCall.
        if (folder_type.equalsIgnoreCase("online")) {
            if (case_id.equalsIgnoreCase("")) {
                params.put("reg_no", filepath);
            } else {
                params.put("reg_no", case_id);
            }
        } else {
            params.put("reg_no", reg_no);
        }

        params.put("segment_type", segment_name);
        params.put("folder_type", folder_type);
        params.put("folder_name", filepath);
        params.put("device_current_time", Utility.getCurrentDate());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());

        } else {
            params.put("customer_req", "0");
        }
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.offline_gallery_sync));


        RetrofitClient.getInstance().apiCall(FolderSyncService.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(final String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {

                        // Only online folders are removed after a successful submit; offline
                        // folder files stay on disk.
                        if (folder_type.equalsIgnoreCase("online")) {
                            try {
                                File fileFolder = new File(folder_path);
                                if (fileFolder.isDirectory()) {
                                    // Deletes the direct children of the folder and then the
                                    // folder itself.
                                    String[] children = fileFolder.list();
                                    for (int i = 0; i < children.length; i++) {
                                        new File(fileFolder, children[i]).delete();
                                    }
                                }
                                fileFolder.delete();
                                if (reg_no != null && !reg_no.equalsIgnoreCase("")) {

                                    // The compressed and temp copies for online folders are named
                                    // after reg_no without "folder_", matching the foldername that
                                    // getFolders passed to the scan.
                                    File tempfile = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", reg_no.replace("folder_", "") + ".mp4");

                                    if (tempfile.exists()) {
                                        tempfile.delete();
                                    }
                                    tempfile = new File(getFilesDir().getAbsolutePath(), "Compressed_" + reg_no.replace("folder_", "") + ".mp4");
                                    if (tempfile.exists()) {
                                        tempfile.delete();
                                    }
                                }
                                // The folder row is deleted by foldernametime here, while the temp
                                // files above use reg_no without its "folder_" prefix.
                                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().delFolder(filepath);
                                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().deleteCaseImagesByRowId("" + rowid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Records the folder sync, shows the success notification and continues
                        // with getFolders.
                        updateNotification(reg_no, 2);

                    } else {
                        if (jsonObject.has("delete_case")) {
                            try {
                                if (jsonObject.getString("delete_case").equalsIgnoreCase("y")) {

                                    // The case was closed on the server, so the served
                                    // notification is shown instead of a failure.
                                    caseServedNotification(jsonObject.getString("title"), jsonObject.getString("msg"),2);
                                } else {
                                    apiErrorStatusRes(status, jsonObject,2);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, jsonObject,2);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed fails the folder sync with from 2.
                    casefailedNotification(0, e.getMessage(), 2);
                }


            }

            @Override
            public void onFailure(String message) {
                casefailedNotification(0, message,2);
            }
        });
    }


    private MultipartBody.Part getMultiPart(String imagepath, int type) {
        File file = new File(imagepath);

        if (type == 1) {
            RequestBody fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("gallery_files", file.getName(), fileRequestBody);
            return filePart;
        } else if (type == 2) {
            RequestBody fileRequestBody = RequestBody.create(MediaType.parse("video/mp4"), file);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("gallery_files", file.getName(), fileRequestBody);
            return filePart;
        } else {
            RequestBody fileRequestBody = RequestBody.create(MediaType.parse("audio/*"), file);
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("gallery_files", file.getName(), fileRequestBody);
            return filePart;
        }
    }

    /**
     * Turns a non-success response into a failure notification. Status 3 carries validation errors
     * and shows the description of the first one; any other status shows "details". from is passed
     * through to casefailedNotification.
     */
    public void apiErrorStatusRes(int status, JSONObject jsonObject,int from) {
        if (status == 3) {

            try {


                // Reads "details" only so that a response without it throws; the exception is then
                // printed and no failure notification is shown.
                jsonObject.getString("details");
                JSONObject jsonObjectvalidationErrors = jsonObject.getJSONObject("validationErrors");
                JSONArray jArray = jsonObjectvalidationErrors.getJSONArray("validationerror");
                String result_error = "";
                // An empty validation array leaves the message empty, which casefailedNotification
                // replaces with the no-internet text.
                if (jArray.length() > 0) {
                    result_error = jArray.getJSONObject(0).getString("description");
                }


                casefailedNotification(1, result_error,from);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            try {
                // Non-validation errors show the server's "details" text, or nothing when that key
                // is missing.
                casefailedNotification(0, jsonObject.getString("details"),from);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a success and moves the chain on. from 2 marks the folder sync with "3" and "y". Any
     * other from marks the image link sync, and also the folder sync when the folder row already
     * has is_sync "1" and sync_completed "y".
     */
    public void updateNotification(String filename, int from) {
        if (from == 2) {
            LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updatefolderSync("3", filename, "y");
        } else {
            LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updatefolderImageLinkSync("3", filename);

            Folder folder = LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().getFolder(filename);

            if (folder != null && folder.getIs_sync().equalsIgnoreCase("1") && folder.getSync_completed().equalsIgnoreCase("y")) {
                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updatefolderSync("3", filename, "y");

            }
        }
        // Removes any earlier failure notification before the success is shown.
        if (mNotifyManager2 != null) {
            mNotifyManager2.cancel(3003);
        }
        // The success builder is created once and kept in the static field; on O and later it uses
        // the "adroitauto" channel.
        if (mNotifyManager1 == null) {
            mNotifyManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                NotificationManager mNotificationManager = getManager(getApplicationContext());
                mNotificationManager.createNotificationChannel(channel);

                mBuilder1 = new NotificationCompat.Builder(this, "adroitauto");
            } else
                mBuilder1 = new NotificationCompat.Builder(this);
        }
        Intent intent = new Intent(this, ImagesActivity.class);
        intent.putExtra("from", "service");
        // FLAG_IMMUTABLE gives the tap action, which opens ImagesActivity marked as coming from
        // the service, a PendingIntent that cannot be changed.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);

        // Title and text differ only by from: folder sync texts for 2 and linking texts for
        // anything else, each prefixed with reg_no.
        mBuilder1.setContentTitle(reg_no + (from == 2 ? " " + getString(R.string.folder_sync) : getString(R.string.folder_sync_img_linked)))
                .setContentText(reg_no + (from == 2 ? " " + getString(R.string.folder_synced_to_server) : " " + getString(R.string.folder_sync_successfully_linked)))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(reg_no + (from == 2 ? " " + getString(R.string.folder_synced_to_server) : " " + getString(R.string.folder_sync_successfully_linked))))
                .setOnlyAlertOnce(true);
        // Zero values remove the progress bar left from the upload.
        mBuilder1.setProgress(0, 0, false);
        // Clears every notification of the app, including the progress one, before the success
        // notification takes the foreground.
        mNotifyManager1.cancelAll();
        Notification notification = mBuilder1.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        // The success notification is shown as the foreground notification under id 2002.
        startForeground(2002, mBuilder1.build());
        // Only one fragment is refreshed: the offline one when it is set, and otherwise the online
        // one.
        if (CaseImageOfflineFragment.caseImageFragment != null) {
            CaseImageOfflineFragment.caseImageFragment.updateData(from);
        } else if (CaseImageOnlineFragment.caseImageFragment != null) {
            CaseImageOnlineFragment.caseImageFragment.updateData(from);
        }

        // The only success path to the next folder; the loop ends when getFolders finds no rows
        // left.
        getFolders();

    }

    /**
     * Row id passed to the fragments with progress, written into the compression reports, and used
     * to delete case image rows after an online folder is submitted.
     */
    int rowid;

    /**
     * @param from 0 while a video is being compressed, otherwise the details are being synced
     * @param to   2 for folder_sync
     *             other for linked img folder
     */
    public void generateNotification(int from, int to) {

        // A new progress step replaces any failure notification still showing.
        if (mNotifyManager2 != null) {
            mNotifyManager2.cancel(3003);
        }


        // The progress builder is created once; creating a channel with an existing id only
        // updates it.
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                NotificationManager mNotificationManager = getManager(getApplicationContext());
                mNotificationManager.createNotificationChannel(channel);

                mBuilder = new NotificationCompat.Builder(this, "adroitauto");
            } else
                mBuilder = new NotificationCompat.Builder(this);
        }
        // The folder sync title is only the label with a trailing space, while the linking title
        // adds reg_no.
        String title = to == 2
                ? getString(R.string.folder_sync_folder) + " "
                : getString(R.string.folder_sync_link_img_folder) + " " + reg_no;
        // from 0 selects the compressing text; any other value selects the sync details text.
        String details = from == 0 ? getString(R.string.folder_sync_comps_video) : getString(R.string.folder_sync_details);
        mBuilder.setContentTitle(title)
                .setContentText(details)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setPriority(Notification.PRIORITY_MIN)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Progress is shown as the foreground notification under id 1001, replacing the previous
        // progress state.
        startForeground(1001, notification);

        // Refreshes one fragment, offline first. Besides the text it passes rowid and the current
        // counters.
        if (CaseImageOfflineFragment.caseImageFragment != null) {
            CaseImageOfflineFragment.caseImageFragment.updateProgress(max, inc, reg_no, details, rowid, to);
        } else if (CaseImageOnlineFragment.caseImageFragment != null) {
            CaseImageOnlineFragment.caseImageFragment.updateProgress(max, inc, reg_no, details, rowid, to);
        }

    }

    /**
     * @param from 2 for folder_sync
     *             other for linked img folder
     */
    public void generateNotification(int incr, int max, int from) {

        // Cancels any failure notification before the counter is shown.
        if (mNotifyManager2 != null) {
            mNotifyManager2.cancel(3003);
        }


        // Uses the same lazily created builder as the other overload, so both write to the
        // notification under id 1001.
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                NotificationManager mNotificationManager = getManager(getApplicationContext());
                mNotificationManager.createNotificationChannel(channel);

                mBuilder = new NotificationCompat.Builder(this, "adroitauto");
            } else
                mBuilder = new NotificationCompat.Builder(this);
        }
        // from 2 is folder sync and any other value is image linking; only the title differs, and
        // both texts show incr over max, for example 2/5.
        if (from == 2) {
            mBuilder.setContentTitle(getString(R.string.folder_sync_folder) + " " + reg_no)
                    .setContentText(getString(R.string.folder_sync_upload_img_vdi) + " " + incr + "/" + max)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);
        } else {
            mBuilder.setContentTitle(getString(R.string.folder_sync_link_img_folder) + " " + reg_no)
                    .setContentText(getString(R.string.folder_sync_upload_img_vdi) + " " + incr + "/" + max)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);
        }
        // A determinate bar from incr and max; for example 2 and 5 show 40 percent.
        mBuilder.setProgress(max, incr, false);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        startForeground(1001, notification);

        // Both fragments are updated, each with the field inc, an empty text and a row id of 0.
        if (CaseImageOfflineFragment.caseImageFragment != null) {
            CaseImageOfflineFragment.caseImageFragment.updateProgress(max, inc, reg_no, "", 0, from);
        }
        if (CaseImageOnlineFragment.caseImageFragment != null) {
            CaseImageOnlineFragment.caseImageFragment.updateProgress(max, inc, reg_no, "", 0, from);
        }

    }


    /**
     * Shown when the server answers with delete_case "y". It hides the progress notification,
     * shows the server's message under id 3003 and refreshes the fragments for reg_no; it leaves
     * the running flags as they are.
     */
    public void caseServedNotification(String title, String msg,int from) {
        if (mNotifyManager != null) {
            mNotifyManager.cancel(1001);
        }
        if (mNotifyManager2 == null) {
            mNotifyManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                NotificationManager mNotificationManager = getManager(getApplicationContext());
                mNotificationManager.createNotificationChannel(channel);

                mBuilder2 = new NotificationCompat.Builder(this, "adroitauto");
            } else
                mBuilder2 = new NotificationCompat.Builder(this);
        }


        // Empty messages, timeouts and connection errors are shown as the no-internet text. This
        // list also includes "Sorry! Not connected to internet", which the failure methods do not
        // check.
        if (msg == null || msg.equals("") ||
                msg.contains("timeout") ||
                msg.equals("http_gateway_timeout") ||
                msg.equals("http_client_timeout") ||
                msg.equals("http_bad_gateway") ||
                msg.equals("http_internal_error") ||
                msg.equals("http_req_too_long") ||
                msg.contains("failed to connect to ") ||
                msg.contains("Failed to connect to ") ||
                msg.contains("Sorry! Not connected to internet") ||
                msg.contains("Unable to resolve host")) {

            msg = getString(R.string.oops_no_internet);
        }
        Intent intent = new Intent(this, ImagesActivity.class);
        intent.putExtra("from", "service");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder2.setContentTitle(title)
                .setContentText(msg + getString(R.string.folder_sync_del_from_pending_cases) + " ")
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setOnlyAlertOnce(true);

        mBuilder2.setProgress(0, 0, false);
        mNotifyManager2.cancel(3003);

        Notification notification = mBuilder2.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Both fragments, when set, get reg_no and from, so they can drop the served case from
        // their list.
        if (CaseImageOfflineFragment.caseImageFragment != null)
            CaseImageOfflineFragment.caseImageFragment.updateData(reg_no, from);
        if (CaseImageOnlineFragment.caseImageFragment != null)
            CaseImageOnlineFragment.caseImageFragment.updateData(reg_no, from);

        // The served notification takes the foreground under id 3003.
        startForeground(3003, mBuilder2.build());
    }


    /**
     * Fails a folder after a compressed video could not be used. It resets the folder sync row of
     * reg_no to "1" and "n", ends the chain and shows the failure under id 3003.
     */
    public void casefailedNotification(final String msg,int from) {
        if (mNotifyManager != null) {
            mNotifyManager.cancel(1001);
        }
        // The folder row goes back to "1" and "n", so a later run syncs it again.
        LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updatefolderSync("1", reg_no, "n");

        // The failure builder is rebuilt on each call, replacing the static one that
        // caseServedNotification may have created.
        mNotifyManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel channel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            NotificationManager mNotificationManager = getManager(getApplicationContext());
            mNotificationManager.createNotificationChannel(channel);

            mBuilder2 = new NotificationCompat.Builder(this, "adroitauto");
        } else
            mBuilder2 = new NotificationCompat.Builder(this);

        String newMsg;

        // Network errors read better as the no-internet text; for example
        // "java.net.SocketTimeoutException: timeout" contains "timeout" and is replaced.
        if (msg == null || msg.equals("") ||
                msg.contains("timeout") ||
                msg.equals("http_gateway_timeout") ||
                msg.equals("http_client_timeout") ||
                msg.equals("http_bad_gateway") ||
                msg.equals("http_internal_error") ||
                msg.equals("http_req_too_long") ||
                msg.contains("failed to connect to ") ||
                msg.contains("Failed to connect to ") ||
                msg.contains("Unable to resolve host")) {
            newMsg = getString(R.string.oops_no_internet);
        } else {
            newMsg = msg;
        }
        // Clearing the flags stops any callback still in flight from starting another upload or
        // folder.
        mRunning = false;
        isFolderServiceRunning = false;
        Intent intent = new Intent(this, ImagesActivity.class);
        intent.putExtra("from", "service");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder2.setContentTitle(reg_no + " " + getString(R.string.folder_sync_failed))
                .setContentText(newMsg)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(newMsg))
                .setOnlyAlertOnce(true);

        Utility.serviceParams(FolderSyncService.this, 1);

        if (CaseImageOfflineFragment.caseImageFragment != null) {
            // from 2 or 3 refreshes the fragments as folder sync (2); other values refresh them as
            // image linking (1).
            CaseImageOfflineFragment.caseImageFragment.updateData(reg_no, from == 3 || from == 2 ? 2 : 1);
        }
        if (CaseImageOnlineFragment.caseImageFragment != null) {
            CaseImageOnlineFragment.caseImageFragment.updateData(reg_no, from == 3 || from == 2 ? 2 : 1);
        }

        mBuilder2.setProgress(0, 0, false);
        mNotifyManager2.cancel(3003);

        Notification notification = mBuilder2.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Removes the "offline" service row, the same row that getFolders removes when no folder
        // is left.
        LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().deleteService("offline");

        // The failure notification takes the foreground under id 3003 and stays until the user
        // dismisses it.
        startForeground(3003, mBuilder2.build());
    }

    /**
     * @param from 2 or 3 for folder sync, otherwise image linking;
     *             3 and 4 also reset the sync state of the folder
     */
    public void casefailedNotification(int status, final String msg, int from) {
        // The whole failure path is wrapped, so an exception while building the notification is
        // only printed.
        try {
            if (mNotifyManager != null) {
                mNotifyManager.cancel(1001);
            }
            // This exact server message removes the folder's linked image rows and resets its
            // image link sync, so those links are not retried.
            if ("Case is not in Pending Service".equalsIgnoreCase(msg)) {
                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().deleteLinkedImagesByFolderName(reg_no);
                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updatefolderImageLinkSync("1", reg_no, "");
            }
            // from 3 resets both the folder sync and the image link sync of reg_no, and from 4
            // only the image link sync; 1 and 2 leave the database alone.
            if (from == 3) {
                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updatefolderSync("1", reg_no, "n");
                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updatefolderImageLinkSync("1", reg_no);
            } else if (from == 4) {
                LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().updatefolderImageLinkSync("1", reg_no);
            }

            // The failure builder is rebuilt on every call, just as in the other overload.
            mNotifyManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

                NotificationManager mNotificationManager = getManager(getApplicationContext());
                mNotificationManager.createNotificationChannel(channel);

                mBuilder2 = new NotificationCompat.Builder(this, "adroitauto");
            } else
                mBuilder2 = new NotificationCompat.Builder(this);

            String newMsg;

            // Same network error mapping as the other overload; for example "Unable to resolve
            // host" becomes the no-internet text.
            if (msg == null || msg.equals("") ||
                    msg.contains("timeout") ||
                    msg.equals("http_gateway_timeout") ||
                    msg.equals("http_client_timeout") ||
                    msg.equals("http_bad_gateway") ||
                    msg.equals("http_internal_error") ||
                    msg.equals("http_req_too_long") ||
                    msg.contains("failed to connect to ") ||
                    msg.contains("Failed to connect to ") ||
                    msg.contains("Unable to resolve host")) {
                newMsg = getString(R.string.oops_no_internet);
            } else {
                newMsg = msg;
            }
            // Ends the chain; pending callbacks see mRunning false and start nothing more.
            mRunning = false;
            isFolderServiceRunning = false;
            Intent intent = new Intent(this, ImagesActivity.class);
            intent.putExtra("from", "service");
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    intent, PendingIntent.FLAG_IMMUTABLE);
            // from 2 and 3 use the folder sync failure title, and every other value uses the image
            // linking failure title.
            if (from != 2 && from != 3) {
                mBuilder2.setContentTitle(reg_no + " " + getString(R.string.folder_sync_img_link_failed))
                        .setContentText(newMsg)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(newMsg))
                        .setOnlyAlertOnce(true);
            } else {
                mBuilder2.setContentTitle(reg_no + " " + getString(R.string.folder_sync_failed))
                        .setContentText(newMsg)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setPriority(Notification.PRIORITY_MIN)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(newMsg))
                        .setOnlyAlertOnce(true);
            }

            Utility.serviceParams(FolderSyncService.this, 1);

            // Fragments are told 2 for folder sync failures (from 2 or 3) and 1 for image linking
            // failures.
            if (CaseImageOfflineFragment.caseImageFragment != null) {
                CaseImageOfflineFragment.caseImageFragment.updateData(reg_no, from != 3 && from != 2 ? 1 : 2);
            }
            if (CaseImageOnlineFragment.caseImageFragment != null) {
                CaseImageOnlineFragment.caseImageFragment.updateData(reg_no, from != 3 && from != 2 ? 1 : 2);
            }

            mBuilder2.setProgress(0, 0, false);
            mNotifyManager2.cancel(3003);

            Notification notification = mBuilder2.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Removes the "offline" service row before the failure notification takes the
            // foreground under id 3003.
            LocalDB.getInstance(FolderSyncService.this).getDb().meltevelDao().deleteService("offline");

            startForeground(3003, mBuilder2.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
