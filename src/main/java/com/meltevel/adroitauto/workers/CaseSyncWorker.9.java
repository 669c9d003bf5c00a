package com.meltevel.adroitauto.workers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.DateFormat;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.work.Worker;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.ImagesActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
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
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.FileUtils;
import com.meltevel.adroitauto.utils.GPS;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class CaseSyncWorker extends Worker {
    private Context mContext;
    private static NotificationCompat.Builder mBuilder2;

    private static NotificationManager mNotifyManager2;

 
    /**
     * Gate for the upload chain. apiCall only continues while this is true, and
     * casefailedNotification clears it.
     */
    public static boolean mRunning = false;

    /**
     * Flag to indicate service is running
     */
    public static boolean isServiceRunning = false;

    File tempFile;

    /**
     * Case identifiers sent with every upload request.
     */
    String case_auto_id = "";
    String secondary_case_id = "";    String cam_type = "";
    String reg_no = "";
    String foldername = "";

    /**
     * Compression level used for the current video, chosen by file size:
     * very_high -> default for smaller files
     * high -> files larger than 25 MB
     * medium -> files larger than 50 MB
     * failed -> set when compression fails
     */
    String compressType = "very_high";


    /**
     * Upload progress counters: inc is the number started, max is the batch size set on the first
     * call.
     */
    int inc,max;
    /**
     * True while a batch is in progress. While set, a new apiCall does not reset max or count.
     */
    boolean showflag;
    int rowid;
    int count;
    private static NotificationManager mNotifyManager;
    HashMap<String, Object> map;

    /***
     * @param path     - Original video Path
     * @param foldername - Name
     */
    public void compressVideo(String path, String folderPath, final String foldername, final CreateCase createCase) {

         Uri tempPath = Uri.fromFile(new File(path));
        // Compression reads this temp copy, not the original, which lets the result later be
        // copied back over the original path.
        tempFile = FileUtils.saveTempFile((foldername + ".mp4"), mContext, tempPath);
        // Compressed output goes to the app's internal files directory under a "Compressed_"
        // prefix.
        final File cacheFile = new File(mContext.getFilesDir() , "Compressed_" + foldername + ".mp4");

        // Taken before compression, so it stays the original size after the compressed file
        // replaces the file at path.
        final long filesize = new File(path).length();


        VideoQuality videoQuality = VideoQuality.VERY_HIGH;

        final ArrayList<Uri> uriList = new ArrayList<>();
        if (tempFile != null) {
            uriList.add(Uri.fromFile(tempFile));
        }

        // The 50 MB test must come first, because a 60 MB file also passes the 25 MB test and
        // would otherwise get HIGH.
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

        // Without a temp copy, the video is marked "c" uncompressed and linking goes on with the
        // original file.
        if (tempFile == null) {
            //File null failed
            LocalDB.getInstance(mContext).getDb().meltevelDao().updateCapturedImage(reg_no, path, "c");
            getLinkedImages(createCase);
        } else {
            // A single input URI is compressed into cacheFile at the chosen quality.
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
                    // Shows the progress notification when compression starts.
                    generateNotification(0);
                }

                @Override
                public void onSuccess(int index, long cacheFileSize, @Nullable String compressedPath) {

                    HashMap<String, Object> paramsErr = new HashMap<>();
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
                    // This success event is sent before the output size is checked, so it is also
                    // sent for output that is then discarded.
                    RetrofitClient.getInstance().errorApiCall(mContext, paramsErr);

                    "save".concat(String.valueOf(cacheFile.length()));
                    if (!cacheFile.getAbsolutePath().equalsIgnoreCase("") && cacheFile.exists() && cacheFile.length() > (1000 * 100)) {

                        "save".concat(String.valueOf(cacheFile.length()));
                        // Only output larger than 100,000 bytes (1000 * 100) is copied over the
                        // original path; smaller or missing output goes through the discard branch
                        // below.
                        saveFiles(cacheFile.getAbsolutePath(), path, tempFile.getAbsolutePath(), filesize, 1, createCase);
                        Toast.makeText(getApplicationContext(), mContext
                                .getString(R.string.myservice_compression_done), Toast.LENGTH_SHORT).show();
                    } else {
                        "not saved".concat(String.valueOf(cacheFile.length()));
                        // Mode 2 deletes the compressed output and keeps the original video, which
                        // is still recorded and uploaded.
                        saveFiles(cacheFile.getAbsolutePath(), path, tempFile.getAbsolutePath(), filesize, 2, createCase);
                    }


                }

                @Override
                public void onFailure(int index, @NotNull String failureMessage) {
                    // The partial output is removed before the failure is reported.
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }
                    //Compress Failure
                    compressType = "failed";
                    HashMap<String, Object> paramsErr = new HashMap<>();
                    Map<String, String> err_params = new HashMap<>();
                    err_params.put("case_id", reg_no);
                    err_params.put("row_id", rowid + "");
                    err_params.put("compression_type", compressType + "");
                    // Read after the delete above, so this reports 0 whenever the delete
                    // succeeded.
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
     * The file work runs on the io scheduler. The database update and notifications run on the
     * main thread in onComplete.
     */
    public void saveFiles(final String source, final String destination, final String temp, final long filesize, final int from, final CreateCase createCase) {
        final File sourcefile = new File(temp);
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // from == 1 copies the compressed file onto the original path. Any other value
                // only deletes the compressed file.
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
                        // exists and Utility.videoFileIsCorrupted returns true for it. Otherwise
                        // the case is reported through the failure notification.
                        if (new File(destination).exists() && Utility.videoFileIsCorrupted(mContext, destination)) {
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


    public void casefailedNotification(String message2) {
        final String res_ = message2;
        if (mNotifyManager != null) {
            mNotifyManager.cancel(1);
        }
        // Marks the folder's link sync as "1" for this case before the failure is shown.
        LocalDB.getInstance(mContext).getDb().meltevelDao().updatefolderImageLinkSync("1", reg_no, "");

        // Creating a channel that already exists with the same id only updates it, so repeating
        // this on every failure is harmless.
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
        // Empty, null and network-style messages, such as timeouts, gateway errors or unresolved
        // hosts, are replaced with the generic no-internet text.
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

        // Clearing both flags here ends the upload chain in apiCall.
        mRunning = false;
        isServiceRunning = false;
        Intent intent = new Intent(mContext, ImagesActivity.class);
        intent.putExtra("from", "service");
        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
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
        // Open case image screens are told this case ended with status 2.
        if (CaseImageOfflineFragment.caseImageFragment != null) {
            CaseImageOfflineFragment.caseImageFragment.updateData(reg_no, 2);
        }
        if (CaseImageOnlineFragment.caseImageFragment != null) {
            CaseImageOnlineFragment.caseImageFragment.updateData(reg_no, 2);
        }
        mBuilder2.setProgress(0, 0, false);
        // Removes notification 3 before posting the failure as 3003.
        mNotifyManager2.cancel(3);

        //Posting the notification
        //send notification
        Notification n = mBuilder2.build();
        // Auto-cancel is also set directly on the built notification.
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager2.notify(3003, n);

    }

    void apiCall(final ArrayList<LinkImages> result, final String
            folder_name, final CreateCase createCase) {


        // result must not be empty; get(0) throws on an empty list. Only the head entry is
        // uploaded per call.
        final String image_path = result.get(0).getImage_path();
        final String case_id = (result.get(0).getCase_id());
        final CapturedImages capturedImages = LocalDB.getInstance(mContext).getDb().meltevelDao()
                .getCapturedImagesDataByPath(image_path);


        String currentTime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date())
                .toString();
        HashMap<String, Object> map = new HashMap<>();
        // The first call of a batch records the list size as the progress maximum and sends
        // restart "1". Later calls send "0" until showflag is reset at the end of the batch.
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
        // inc counts uploads started in this batch and drives the progress notification.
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
                    // With no stored row, the video takes its time and GPS from the EXIF of the
                    // next list entry, but only when the list has more than two entries; otherwise
                    // it uses the live location and the current time.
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
                            // Any reference other than "N" is treated as south and negated, for
                            // example 12.5 with "S" becomes -12.5.
                            if (att2.equals("N")) {
                                map.put("latitude", GPS.convertToDegree(att1) + "");
                            } else {
                                map.put("latitude", (0.0f - GPS.convertToDegree(att1)) + "");
                            }

                            // Any reference other than "E" is treated as west and negated.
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
                    // Runs after the try or the catch, so a stored CapturedImages row always
                    // overrides EXIF or live-location values.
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

        try {
            map.put("filesize", "" + new File(image_path).length());

            if (capturedImages != null) {
                // A stored size of "0" falls back to the current file length. A null size throws
                // and is absorbed by the catch, leaving both keys unset.
                map.put("original_file_size", capturedImages.getFile_size().equalsIgnoreCase(
                        "0") ? "" + new File(
                        image_path).length() : capturedImages.getFile_size());
                map.put("compressType", capturedImages.getCompress_type());
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Order matters: a selfie path is tagged secret_selfie even if it also contains "wav" or
        // "signature".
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


        // 1 = image, 2 = mp4 video, 3 = wav audio. This test looks for ".wav", while image_type
        // above matches "wav" anywhere in the path.
        int filetype = 1;
        if (image_path.contains(".mp4")) {
            filetype = 2;
        } else if (image_path.contains(".wav")) {
            filetype = 3;
        }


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
                                result.remove(0);

                                if (result.size() > 0) {
                                    //check whether file exists or not
                                    if (new File(result.get(0).getImage_path()).exists()) {
                                        // mRunning is cleared by casefailedNotification, so a
                                        // failure anywhere stops the recursive upload chain here.
                                        if (mRunning) {
                                            apiCall(result, folder_name, createCase);
                                        }

                                    } else {

                                        //skip missing file and check next
                                        result.remove(0);

                                        if (result.size() > 0) {
                                            if (new File(result.get(0).getImage_path()).exists()) {
                                                if (mRunning) {
                                                    apiCall(result, folder_name, createCase);
                                                }

                                            } else {
                                                result.remove(0);
                                            }
                                        } else {

                                            if (mRunning) {
                                                generateNotification(inc, max, 1);
                                                // Resetting showflag makes the next batch start a
                                                // fresh progress count and send restart "1".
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
                                // Any status other than 1 goes to apiErrorStatusRes, and the chain
                                // stops here.
                                apiErrorStatusRes(status, js);
                            }
                        } catch (Exception e) {
                            casefailedNotification(0, e.getMessage());
                        }

                    }



                    @Override
                    public void onFailure(String response) {
                        // Responses mentioning ".php" are passed with code 1, all others with 0.
                        casefailedNotification(response.contains(".php") ? 1 : 0, response);
                    }
                });
    }


}
