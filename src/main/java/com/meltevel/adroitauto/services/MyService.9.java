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
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.ImagesActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.LinkImages;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.lightcompressorlibrary.CompressionListener;
import com.meltevel.adroitauto.lightcompressorlibrary.VideoCompressor;
import com.meltevel.adroitauto.lightcompressorlibrary.VideoQuality;
import com.meltevel.adroitauto.lightcompressorlibrary.config.Configuration;
import com.meltevel.adroitauto.lightcompressorlibrary.config.StorageConfiguration;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.FileUtils;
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

import org.jetbrains.annotations.NotNull;

public class MyService extends Service {

    public static boolean mRunning=false;
    public static boolean isServiceRunning = false;
    private static NotificationCompat.Builder mBuilder2;
    private static NotificationManager mNotifyManager2;
    private static NotificationManager mNotifyManager;
    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;
    String reg_no = "", foldername = "";
    List<LinkImages> linkImagesArrayList = null;
    boolean compressFlag;
    int inc;
    int rowid;
    HashMap<String, Object> map;
    File tempFile;
    String compressType = "very_high";



    /**
     * One sync pass for a case. The database read runs on the io scheduler and the decision loop
     * runs on the main thread. A pass either starts one compression or raises one failure
     * notification, and then breaks. Or it uploads the pending links, or submits the linking when
     * none are pending. A compression ends in saveFiles, which calls this method again, so the
     * next pass starts from the first link with the stored state refreshed.
     */
    public void getLinkedImages(final CreateCase mDataModel) {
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
                        // A null or empty list skips the loop. images then stays empty, so a
                        // running service goes straight to submitCaseLinking.
                        boolean flag = (linkImagesArrayList != null) && (linkImagesArrayList.size() > 0);
                        if (flag) {
                            for (int i = 0; i < linkImagesArrayList.size(); i++) {
                                CapturedImages mData = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getCapturedImagesDataByPath(linkImagesArrayList.get(i).getImage_path());
                                if (mData != null) {
                                    // This is the branch where a captured-image record exists for
                                    // the link. An unuploaded mp4 continues only when
                                    // videoFileIsCorrupted returns true. A false result ends the
                                    // run with the corrupted-video notification.
                                    if (mData.getUploaded().equalsIgnoreCase("n") && mData.getImage_path().contains(".mp4")) {
                                        if (Utility.videoFileIsCorrupted(MyService.this, mData.getImage_path())) {
                                            // When isFileLessThan5MB is true the video is
                                            // compressed and the pass stops. Otherwise it is
                                            // queued for upload as it is.
                                            if (Utility.isFileLessThan5MB(new File(mData.getImage_path()))) {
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
                                        if (mData.getImage_path().contains(".mp4")) {
                                            File comp;
                                                // The recorded path is preferred. After it come the
                                                // compressed copy and then the compressor's temp
                                                // copy. If none of these exist, the link is left out
                                                // of this upload.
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
                                    // There is no captured-image record here, so the link's own
                                    // state and path decide. Videos follow the same check and
                                    // compress rules as above.
                                    if (linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("n") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("c")) {
                                        if (linkImagesArrayList.get(i).getImage_path().contains(".mp4")) {
                                            if (Utility.videoFileIsCorrupted(MyService.this, linkImagesArrayList.get(i).getImage_path())) {
                                                if (Utility.isFileLessThan5MB(new File(linkImagesArrayList.get(i).getImage_path()))) {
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
                        // Nothing is uploaded if this pass started a compression or raised a
                        // failure. Nothing is uploaded either once mRunning has been cleared.
                        if (!compressFlag) {
                            if (mRunning) {
                                if (images.size() > 0) {
                                    inc = 0;
                                    // The folder name is taken from the first link, not from the
                                    // queued images.
                                    apiCall(images, linkImagesArrayList.get(0).getFoldername(), mDataModel);
                                } else {
                                    submitCaseLinking(mDataModel);
                                }

                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // If the database read fails, the alarm is cancelled and both running
                        // flags are cleared. No notification is shown on this path.
                        if (pendingIntent != null && alarmManager != null)
                            alarmManager.cancel(pendingIntent);
                        mRunning = false;
                        isServiceRunning = false;
                        Utility.serviceParams(MyService.this, 1);
                    }
                });
    }

    /**
     * Compresses one video. The source is first copied to a temp file, and that copy is compressed
     * into Compressed_<fname>.mp4 in the files directory. Quality: over 50 MB gives MEDIUM, over
     * 25 MB gives HIGH, and otherwise VERY_HIGH. compressType is a field, so below 25 MB it keeps
     * whatever value an earlier video left.
     */
    public void compressVideo(final String path, String folderpath, String fname, final CreateCase mCitizenData) {
        Uri uri = Uri.fromFile(new File(path));
        tempFile = FileUtils.saveTempFile(fname + ".mp4", this, uri);
        final File cacheFile = new File(getFilesDir(), "Compressed_" + fname + ".mp4");
        final long filesize = new File(path).length();
        VideoQuality videoQuality = VideoQuality.VERY_HIGH;

        List<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(tempFile));

        if (Utility.isFileGreaterThan50MB(new File(path))) {
            videoQuality = VideoQuality.MEDIUM;
            compressType = "medium";
        } else if (Utility.isFileGreaterThan25MB(new File(path))) {
            videoQuality = VideoQuality.HIGH;
            compressType = "high";
        }
        // Without a temp copy there is nothing to compress. The video is stored as "c" and a new
        // pass starts, which routes it to the pending branch.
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
                            generateNotification(0);
                        }

                        @Override
                        public void onSuccess(int index, long size, @Nullable String outputPath) {
                            // The outcome is reported through errorApiCall. Success and failure
                            // reports carry the same fields and differ only in status, code and
                            // message.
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
                            // The output is kept only if it exists and is larger than 100000
                            // bytes. A smaller or missing output goes through mode 2, which
                            // deletes it and keeps the original file.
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
                            // The output is deleted before the report is built, so cache_file_size
                            // is reported as 0 on failure, because File.length() returns 0 for a
                            // missing file.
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
     * from == 1 copies the compressed output over the original path. Any other value deletes the
     * output and leaves the original untouched. Either way, onComplete checks the original path.
     * If that file exists and the video check returns true, it is stored with state "c",
     * compressType and the original size, and a new pass starts. Otherwise the run ends through
     * casefailedNotification.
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

                        if (new File(destination).exists() && Utility.videoFileIsCorrupted(MyService.this, destination)) {
                            LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateCapturedImage(reg_no, destination, "c", compressType, filesize+"");
                            getLinkedImages(mCitizenData);
                        } else {


                            casefailedNotification(getString(R.string.folder_sync_video_cpt));
                        }
                    }

                    // An error in the copy or delete step ends the chain here. No new pass starts
                    // and no notification is raised.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * This is the final failure path. It cancels notification 1, sets the folder sync flag to "1"
     * for the case, clears both running flags, tells the open image fragments status 2, and brings
     * the service to the foreground with notification 3.
     */
    public void casefailedNotification(String res) {
        if (mNotifyManager != null) {
            mNotifyManager.cancel(1);
        }


        LocalDB.getInstance(MyService.this).getDb().meltevelDao().updatefolderImageLinkSync("1", reg_no, "");
        mNotifyManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // From API 26 on, a notification needs a channel, so the channel is created before the
        // builder that uses its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Notification Channel Creation for API 26+
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel("adroitauto", "MeltevelAuto App", importance);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            getManager(getApplicationContext()).createNotificationChannel(notificationChannel);
            mBuilder2 = new NotificationCompat.Builder(this, "adroitauto");

        } else {
            mBuilder2 = new NotificationCompat.Builder(this);
        }

        // Null, empty, timeout, gateway and connection messages are all replaced by the
        // no-internet text. Any other message is shown as it is.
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
        // The title is reg_no joined directly to the failed-link text, with no separator added
        // here.
        mBuilder2.setContentTitle(reg_no + getString(R.string.folder_sync_img_link_failed))
                .setContentText(res).setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent).setPriority(
                NotificationCompat.PRIORITY_MIN).setStyle(
                new NotificationCompat.BigTextStyle().bigText(
                        res)).setOnlyAlertOnce(true);


        Utility.serviceParams(MyService.this, 1);
        if (CaseImageOfflineFragment.caseImageFragment != null)
            CaseImageOfflineFragment.caseImageFragment.updateData(reg_no, 2);

        if (CaseImageOnlineFragment.caseImageFragment != null)
            CaseImageOnlineFragment.caseImageFragment.updateData(reg_no, 2);


        mBuilder2.setProgress(0, 0, false);
        // Cancelling id 3 first makes startForeground post a fresh notification instead of
        // updating an earlier failure notice.
        mNotifyManager2.cancel(3);
        mBuilder2.build().flags |= Notification.FLAG_AUTO_CANCEL;
        startForeground(3, mBuilder2.build());
    }

}
