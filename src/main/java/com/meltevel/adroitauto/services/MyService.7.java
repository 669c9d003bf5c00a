package com.meltevel.adroitauto.services;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.fragments.OfflineFragment;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.model.imagedata.Values;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Utility;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

public class MyService extends Service {

    /**
     * These lists are static, so they outlive a single service instance. uploadBGVVideosImages
     * replaces them with references to the parsed template's own lists.
     */
    public static ArrayList<Images> signatureImages = new ArrayList<>();
    public static ArrayList<Images> videoImages = new ArrayList<>();
    public static ArrayList<Images> hiddenImages = new ArrayList<>();
    public static ArrayList<Groups> specialImagesArray;
    /**
     * Created once, on the first generateNotification call. Later calls reuse the same builder, so
     * setters from an earlier call stay in effect unless overwritten.
     */
    private static NotificationCompat.Builder mBuilder;
    private static NotificationManager mNotifyManager;

    /**
     * max, inc and rowid are sent to the case screens as progress values. They start at 0 until
     * set elsewhere.
     */
    int rowid;
    int max = 0, inc = 0;
    HashMap<String, Object> map;
    String template_id = "", template_data = "", case_id = "", field_values = "", cam_type = "", submit_initiated_at = "";

    Screen_3 screen_3;
    JSONObject jsonObject;

    

    /**
     * Submits screen_4 for a redo case. It matches sendBGVDataSubmit except for the action string
     * and the tracking label.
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
        // bypass_screen2 is always sent empty on this path.
        map.put("bypass_screen2", "");
        // device_current_time and submit_completed_at are both taken when the request is built,
        // not when the server answers.
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("submit_completed_at", Utility.getCurrentDate());
        // Only customer logins send created_by_user_id. For every other login type customer_req is
        // "0" and no creator id is sent.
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
                            // The case moves to screen "6" before its offline copy is deleted. The
                            // true flag separates this from the served-case deletion, which passes
                            // false.
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        // On status 90 the case still moves to screen "6" before the logout
                        // notice, so the submit is not repeated after logging in again.
                        updateBGVCaseScreen(MyService.this, "6", field_values, template_data, case_id, false, false, false, true);

                        try{
                            // This branch reads popup_header and popup_description from the
                            // jsonObject field, not the local response parsed above. A missing key
                            // throws and is caught here, after the screen update has already run.
                            forceLogoutNotification(0, MyService.this.jsonObject.getString("popup_header"), MyService.this.jsonObject.getString("popup_description"));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    } else {
                        // Any status other than 1 or 90 goes to apiErrorStatusRes unless
                        // delete_case is "y" (any case). In that case the user is told the case
                        // was served and the offline copy is deleted with false.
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
                // The first argument is 1 only when the failure text contains ".php", otherwise 0.
                casefailedNotification((res.contains(".php")) ? 1 : 0, res);
            }
        });

    }


    /**
     * Submits screen_4 for a normal BGV case. Its status handling matches sendBGVREDOCaseSubmit,
     * so a change to one usually belongs in both.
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
                            forceLogoutNotification(0, MyService.this.jsonObject.getString("popup_header"), MyService.this.jsonObject.getString("popup_description"));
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
     * Does nothing when template_data is null. Any exception, including a null block type reaching
     * equalsIgnoreCase, drops the whole upload with only a stack trace.
     */
    public void uploadBGVVideosImages() {
        try {
            if (template_data != null) {
                Utility.eventTrack(this, "My Service|BGV", "My Service|Started|BGV Case Started|Video & Images Uploading", case_id);
                jsonObject = new JSONObject(template_data);
                if (jsonObject.has("screen_3")) {
                    screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);

                    // Each block type is matched case-insensitively. A later block of the same
                    // type overwrites an earlier one, and unmatched types are ignored. A type
                    // missing from this template leaves its static list as it was before this
                    // call.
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


                    // The full Screen_3 is handed over, not only the four lists picked out above.
                    new UploadBGVImageTask().execute(screen_3);


                } else {
                    // With no screen_3 there is nothing to upload, so the final template is built
                    // and the case goes straight to screen "5".
                    template_data = finalTemplateCreation();

                    updateBGVCaseScreen(MyService.this, "5", field_values, template_data, case_id, false, false, false, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Only runs on API 26 and above. The channel id "adroitauto" must match the id the builders
     * use, or those notifications have no channel. Below API 26 this method does not start the
     * foreground state.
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

            // Notification id 1 is also used by both generateNotification overloads, so their
            // notifications replace this blank one.
            startForeground(1, notification);
        }
    }

    /**
     * Status text by from: 1 and 2 are screen submits, 4 is screen 4 (basic details for BGV
     * users), and 5 is case data (mNova wording when that flag is set). Any other value keeps the
     * upload text.
     */
    public void generateNotification(int from) {
        // mNotifyManager only guards one-time creation. Below API 26 the builder is created
        // without a channel id.
        if (null == mNotifyManager) {
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(this, "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(this);
            }
        }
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
        Notification mNote = mBuilder.build();
        mNote.flags |= Notification.FLAG_AUTO_CANCEL;

        // The same id is used every time, so each call updates one notification instead of adding
        // another.
        startForeground(1, mNote);

        // BGV users refresh only the two BGV screens, and other users only the five regular ones.
        // Each static reference is null-checked because that screen may not be open.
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
     * The max parameter hides the field of the same name inside this method. The notification
     * shows incr/max, e.g. incr 3 and max 10 gives "3/10".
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
        // Only BGV users get different text by from: 1 is main and other details, anything else is
        // other images and videos. Non-BGV users get one text whatever from is.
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

        // A determinate bar: incr 3 of max 10 shows it 30% full.
        mBuilder.setProgress(max, incr, false);

        Notification mNote = mBuilder.build();
        mNote.flags |= Notification.FLAG_AUTO_CANCEL;

        startForeground(1, mNote);


        // Screens get an empty label and rowid 0 here, unlike the single-argument overload, which
        // sends the upload text and the rowid field.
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


}
