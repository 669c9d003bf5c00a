package com.meltevel.adroitauto.workers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.model.imagedata.Values;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.NotificationActivityNew;
import com.meltevel.adroitauto.utils.Utility;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;

public class CaseSyncWorker extends Worker {

    /**
     * These are static, so every worker instance and any other reader share them. Each call to
     * uploadBGVVideosImages reassigns them.
     */
    public static ArrayList<Groups> specialImagesArray;
    public static ArrayList<Images> signatureImages = new ArrayList<>();
    public static ArrayList<Images> hiddenImages = new ArrayList<>();
    public static ArrayList<Images> videoImages = new ArrayList<>();
    JSONObject jsonObject;
    Screen_3 screen_3;
    String template_id = "";
    String template_data = "";
    String case_id = "";
    String field_values = "";
    AlarmManager alarmManager = null;
    PendingIntent pendingIntent = null;
    String cam_type = "";
    String submit_initiated_at = "";
    int rowid, inc, max;
    NotificationManager notificationManager = null;
    HashMap<String, Object> map;
    /**
     * Static and created lazily on the first generateNotification call. All instances therefore
     * update the same builder and the same notification.
     */
    private static NotificationCompat.Builder mBuilder;
    private static NotificationManager mNotifyManager;
    private Context mContext;


    /*BGV submit of the final case data*/
    public void sendBGVDataSubmit(String field_values) {
        Utility.eventTrack(mContext, "CaseSyncWorker|BGV", "CaseSyncWorker|Started|BGV Case|Submit final Data", case_id);
        // Posted before the request so the user sees the submit in progress.
        generateNotification(4);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("template_id", template_id);
        map.put("field_values", field_values);
        map.put("screen", "screen_4");
        map.put("case_id", case_id);
        map.put("submit_initiated_at", submit_initiated_at);
        // Both times are taken when the request is built, not when the server answers.
        map.put("submit_completed_at", Utility.getCurrentDate());
        map.put("bypass_screen2", "");
        map.put("device_current_time", Utility.getCurrentDate());
        // Customer logins send customer_req 1 with created_by_user_id. All other logins send 0 and
        // leave that key out.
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
                // A non-JSON body or a missing "status" ends here with only a stack trace, and the
                // progress notification stays as posted.
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");

                    // Only status 1 counts as success. The case is saved as screen "6" and the
                    // offline copy is deleted with true. If a step throws, the steps after it are
                    // skipped.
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
                        // For any other status, delete_case "y" means the server no longer needs
                        // this case, so the local copy is removed with false. Any other value, or
                        // no delete_case key, goes to apiErrorStatusRes.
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
                // Messages that contain ".php" are passed as type 1. Every other failure is type
                // 0.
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
     * Parses screen_3 from template_data, picks the media lists by block type and starts the
     * upload. Without screen_3 there is nothing to upload, so the template is finalised and the
     * case moves straight to screen "5". Null template_data does nothing. Any exception, including
     * malformed JSON, is only logged.
     */
    public void uploadBGVVideosImages() {
        try {
            if (template_data != null) {
                Utility.eventTrack(mContext, "CaseSyncWorker|BGV", "CaseSyncWorker|Started|BGV Case Started|Video & Images Uploading", case_id);
                jsonObject = new JSONObject(template_data);
                if (jsonObject.has("screen_3")) {
                    screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);

                    // Every Values entry needs a non-null block type. A null one throws out of the
                    // loop, and the upload task is then never started.
                    for (int j = 0; j < screen_3.getValues().size(); j++) {
                        Values values = screen_3.getValues().get(j);
                        if (values.getBlock_type().equalsIgnoreCase("video_group")) {
                            // Only block types present in screen_3 reassign their static list. The
                            // others keep whatever was assigned before.
                            videoImages = values.getImages();
                        } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                            signatureImages = values.getImages();
                        } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {
                            specialImagesArray = values.getGroups();
                        } else if (values.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                            hiddenImages = values.getImages();
                        }
                    }
                    // Started after the loop so the task runs once the lists for this case have
                    // been assigned.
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
     * Channels exist only from Android O. The id "adroitauto" must match the id the builders use.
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
     * Posts a step message under id 1, replacing the previous progress notification, and passes
     * the current fields to any open screens. from 1, 2, 4 and 5 select a message; other values
     * keep the default upload text. For from 4, BGV users get the basic-detail text instead.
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
        mBuilder.setContentTitle(mContext.getString(R.string.myservice_submiting_case))
                .setContentText(msg)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);
        Notification mNotification = mBuilder.build();
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager.notify(1, mNotification);
        // BGV users refresh only the BGV screens; all other users refresh only the regular ones. A
        // null static reference means that screen is not open.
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
     * Overload that shows a determinate "incr/max" progress. The max parameter shadows the max
     * field, so the screens below receive this max but the inc field rather than incr. With incr 3
     * and max 10 the text ends in "3/10" and the bar is 30% full.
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
            // The request code is the current time in seconds, wrapped to int range, plus 1000, so
            // each logout notice gets its own PendingIntent. At 2,147,483,700 seconds the modulo
            // gives 53 and the code is 1053. FLAG_IMMUTABLE is required for PendingIntents on apps
            // targeting Android 12 or later.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE) + 1000, notifyIntent, PendingIntent.FLAG_IMMUTABLE);
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Same channel id as the progress notifications. Creating an existing channel
                // again only updates its name, so the importance set at first creation stays.
                NotificationChannel notificationChannel = new NotificationChannel("adroitauto", "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager(this.getApplicationContext()).createNotificationChannel(notificationChannel);
                builder = new NotificationCompat.Builder(mContext, "adroitauto");
            } else {
                // Below O the channel id is not used.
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
            // Cleared again just before posting, so the logout notice is the only notification
            // left, including the progress notification posted when the submit began.
            getManager(this.getApplicationContext()).cancelAll();
            // A time-based id keeps this notice apart from the fixed id 1 that the progress
            // notifications use.
            getManager(this.getApplicationContext()).notify((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE), builder.build());

            // isAttached 1 also deletes the local case. It deletes by rowid when case_id is empty
            // and by case id otherwise, both scoped to the current employee. The submit paths in
            // this class pass 0.
            if (isAttached == 1) {
                if (case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(mContext).getDb().meltevelDao().deleteRowFromCasesTable(rowid + "", Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(mContext).getDb().meltevelDao().deleteRowFromCasesTableByCaseid(case_id, Pref.getIn().getEmp_id());
                }
            }

            // Open screens reload so they reflect the logout and any deleted row.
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
     * Cached on the first call. Context arguments on later calls are ignored.
     */
    private NotificationManager getManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
