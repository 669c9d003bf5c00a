package com.meltevel.adroitauto.services;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;
import androidx.exifinterface.media.ExifInterface;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.LinkImages;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.GPS;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;

public class MyService extends Service {

    public static boolean mRunning = false;
    public boolean videoValidflag, signatureValidflag, vehicleValidflag;
    String template_data = "", case_id = "", field_values = "";
    String case_auto_id = "", secondary_case_id = "", cam_type = "", reg_no = "";
    int rowid;
    HashMap<String, Object> map;
    int max, inc, count;
    String foldername = "";
    boolean showflag;

    public static boolean isServiceRunning = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so this service can only be used by starting it.
        return null;
    }


    void apiCall(final ArrayList<LinkImages> result, final String folder_name, final CreateCase createCase) {
        String image_path1 = result.get(0).getImage_path();
        // This local case_id shadows the field of the same name, so the success callback below
        // marks the linked image under the item's own case id, not the service's current case.
        String case_id = result.get(0).getCase_id();
        final CapturedImages capturedImages = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getCapturedImagesDataByPath(image_path1);
        String date = android.text.format.DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
        HashMap map = new HashMap<>();

        // The first call of a batch has showflag false. It fixes count and max at the starting
        // list size and sends restart=1. Later recursive calls send restart=0. Completing the
        // batch sets showflag back to false, so the next batch restarts the same way.
        if (!showflag) {
            count = result.size();
            showflag = true;
            max = result.size();
            map.put("restart", "1");
        } else {
            map.put("restart", "0");
        }

        // The notification is raised before inc is incremented, so it shows the items already
        // done. With three items it shows 0, 1 and 2 of 3, and then generateNotification(3, 3, 1)
        // when the batch finishes.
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
                    // Video metadata is read from result.get(1) only when more than two items are
                    // queued. With one or two items the live location and the device time are
                    // used.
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
                            // Any reference other than "N" or "E" is treated as south or west and
                            // negated. For example, 12.5 with reference "S" is sent as -12.5.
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
            // File.length() yields 0 for a file that does not exist. A stored size of "0" is
            // replaced by the on-disk length. An exception here only leaves out the remaining size
            // keys, and the upload still goes ahead.
            map.put("filesize", new File(image_path1).length() + "");
            if (capturedImages != null) {
                map.put("original_file_size", capturedImages.getFile_size().equalsIgnoreCase("0") ? new File(image_path1).length() + "" : capturedImages.getFile_size() + "");
                map.put("compressType", capturedImages.getCompress_type());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The checks run in order and match anywhere in the path. A path containing
        // "backgroundselfie" is always sent as secret_selfie, even if it also contains "wav" or
        // ".mp4".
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
        map.put("is_direct", "1");
        map.put("capture_type", cam_type);
        map.put("folder_name", folder_name);
        map.put("owner_mobile", createCase.getCp_mobile());
        map.put("feature_group_id", result.get(0).getFeature_group_id());
        map.put("case_auto_id", case_auto_id);
        map.put("secondary_case_id", secondary_case_id);
        /**case linking*/
        map.put("action", getResources().getString(R.string.offline_gallery_caselinking_mediaupload));


        // view_file is 1 for images, 2 for ".mp4" and 3 for ".wav". It is decided separately from
        // image_type above.
        int view_file = 1;
        if (image_path1.contains(".mp4")) {
            view_file = 2;
        } else if (image_path1.contains(".wav")) {
            view_file = 3;
        }

        RetrofitClient.getInstance().getNoCryptResImages(MyService.this, map, getMultiPartDirect(image_path1, view_file), new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject job = new JSONObject(res);
                    int status = job.getInt("status");
                    if (status == 1) {
                        String url = job.getString("url");
                        String fieldname = job.getString("fieldname");
                        LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateLinkedImages(case_id, image_path1, "y");
                        // The head item is removed only after the server reports status 1. Each
                        // recursive call then uploads the new head, so result must hold at least
                        // one item whenever apiCall is entered.
                        result.remove(0);

                        if (result.size() > 0) {
                            // A missing file is dropped without being uploaded, and the next item
                            // is checked instead.
                            if (new File(result.get(0).getImage_path()).exists()) {
                                // Recursion continues only while the static mRunning is true.
                                // Clearing it lets the current upload finish but starts no further
                                // uploads and no final sync.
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
                        apiErrorStatusRes(status, job);
                    }
                } catch (Exception ex) {
                    casefailedNotification(0, ex.getMessage());
                }

            }

            @Override
            public void onFailure(String res) {
                // The first argument is 1 when the failure text contains ".php" and 0 otherwise.
                casefailedNotification(res.contains(".php") ? 1 : 0, res);

            }
        });

    }


    public void submitCaseLinking(final CreateCase createCase) {


        generateNotification(5);

        HashMap<String, String> map = new HashMap<>();
        // count is the batch size captured on the first upload call, not the number of files
        // actually uploaded.
        map.put("count", count + "");
        map.put("reg_no", reg_no);
        map.put("foldername", foldername);

        map.put("device_current_time", Utility.getCurrentDate());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            // Unlike the upload request, non-customer logins omit created_by_user_id entirely here
            // instead of sending an empty value.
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
                            // This uses the case_id field, unlike the upload callback, which uses
                            // the id taken from the first linked item.
                            deleteOfflineCase(case_id, true);
                            LocalDB.getInstance(MyService.this).getDb().meltevelDao().updatefolderImageLinkSync("3", reg_no);
                            Folder locFolder = LocalDB.getInstance(MyService.this).getDb().meltevelDao().getFolder(foldername);
                            if (locFolder != null) {
                                // The folder itself is marked synced only when it was already
                                // flagged is_sync "1" with sync_completed "y". Otherwise only the
                                // image-link rows for reg_no move to state "3".
                                if (locFolder.getIs_sync().equalsIgnoreCase("1") && locFolder.getSync_completed().equalsIgnoreCase("y")) {

                                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().updatefolderSync("3", foldername, "y");

                                }
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {

                        // A response with delete_case "y" is shown as a served-case notification
                        // instead of an error. A missing title or msg is caught and silently
                        // ignored.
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

    public void logoutUser() {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("employee_id", Pref.getIn().getEmp_id());
        hm.put("force_logout", "1");
        // other_user_login is "1" for customers, "2" for guest logins and empty for everyone else.
        // The customer check takes precedence.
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
                    // even when status is 1.
                    String details = job.getString("details");
                    if (status == 1) {

                        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        nm.cancelAll();

                        // The stop action is delivered to this same service, and the remaining
                        // steps still run in this callback.
                        Intent my = new Intent(MyService.this, MyService.class);
                        my.setAction("stop");
                        stopService(my);

                        if (!Pref.getIn().isBGVVuser()) {
                            Intent serv = new Intent(MyService.this, FolderSyncService.class);
                            serv.setAction("stop");
                            stopService(serv);
                        }

                        // From API 23 all scheduled jobs are cancelled. Below that, the
                        // connectivity receiver is disabled instead.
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
                        try {
                            // Login state and stored data are cleared before the login screen is
                            // started, so that screen opens logged out. A failure here is only
                            // logged, and navigation still happens.
                            Pref.getIn().setUserLoginStatus(false);
                            Pref.clearData();//clear neccessary data
                            LocalDB.getInstance(MyService.this).deleteDataTables();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Intent intent = new Intent(MyService.this, LoginActivityNew.class);
                        // CLEAR_TASK with NEW_TASK replaces the whole back stack, so the user
                        // cannot go back into the app. NEW_TASK is also needed to start an
                        // activity from a service.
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
                }
            }

            @Override
            public void onFailure(String res) {

            }
        });

    }


    public class UploadImageTask extends AsyncTask<Screen_3, Integer, ArrayList<String>> {
        String from;
        /**
         * This field shadows the service's cam_type, so uploads started from this task use the
         * value given to the constructor.
         */
        String cam_type;

        public UploadImageTask(String from, String cam_type) {
            this.from = from;
            this.cam_type = cam_type;
        }


        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            // The flags are checked in this order, and only the first one set shows its message.
            // In that case nothing is uploaded or saved.
            if (videoValidflag) {
                Toast.makeText(MyService.this, MyService.this.getString(R.string.myservice_capture_video), Toast.LENGTH_SHORT).show();
            } else if (vehicleValidflag) {
                Toast.makeText(MyService.this, MyService.this.getString(R.string.myservice_capture_img), Toast.LENGTH_SHORT).show();
            } else if (signatureValidflag) {
                Toast.makeText(MyService.this, MyService.this.getString(R.string.myservice_capture_signature), Toast.LENGTH_SHORT).show();
            } else {

                if (Utility.checkInternetConnection(MyService.this)) {
                    if (result.size() > 0) {
                        if (mRunning) {
                            // The first path is passed separately alongside the whole list.
                            apiCall(result, result.get(0), from, cam_type);
                        }
                    } else {
                        // nothing left to upload: update the offline case data

                        if (from.equalsIgnoreCase("xpress")) {

                            // The xpress flow passes its origin through to the offline update. The
                            // other flows use the overload without it.
                            template_data = finalTemplateCreation();
                            updateFromOffline("submit_3", "4", field_values, template_data, rowid, false, false, false, true, from);
                        } else {
                            template_data = finalTemplateCreation();
                            updateFromOffline("submit_3", "4", field_values, template_data, rowid, false, false, false, true);
                        }
                    }
                } else {

                    // Without a connection, the running flags are cleared and the case screen is
                    // saved locally with status "4" instead of being submitted.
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

    }
}
