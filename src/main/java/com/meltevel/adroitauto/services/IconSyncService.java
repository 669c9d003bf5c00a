/*
 * Downloads feature overlay icons and then feature preview icons for the logged-in employee,
 * keeping the local icon tables in step with the server. A start intent whose action is "start"
 * runs getFeatureIcons. Its response either skips straight to getFeaturePreviewIcons or hands the
 * icon list to featureIconSyncNew, whose pool workers report each finished download as a Message
 * to handleMessage. handleMessage counts those reports against max in the shared fields incr, max
 * and from, and redraws the progress notification. After the last report it starts the preview
 * stage when from is 1 or finishes through taskDone when from is 0. API failures, parse errors and
 * "no internet" reports go to casefailedNotification, which clears the running flags but leaves
 * the service alive, while status 90 ends the service through a forced-logout path.
 */
package com.meltevel.adroitauto.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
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
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.format.DateFormat;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.NotificationActivityNew;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Syncs feature icons in two stages, overlay icons first and then preview icons. Each stage calls
 * the API, applies deletions to the local database and downloads the listed images on a thread
 * pool. Progress and failure are shown through foreground notifications; the completion and
 * forced-logout notices are posted as the service stops.
 */
public class IconSyncService extends Service implements Handler.Callback {
    /**
     * Used only as a first-use marker: while it is null, generateNotification and handleMessage
     * build mBuilder. Nothing is ever posted through this manager.
     */
    private NotificationManager mNotifyManager;
    /**
     * Guards onStartCommand so that a second "start" intent cannot launch a parallel sync.
     * stopMyService, casefailedNotification and updateNotification reset it.
     */
    private boolean mRunning;
    /**
     * Progress builder shared by both stages and by handleMessage, so each redraw keeps the title
     * and icon set earlier. casefailedNotification replaces it with a fresh builder.
     */
    private NotificationCompat.Builder mBuilder;
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    /**
     * Static copy of mRunning, readable without a reference to the service instance. It is set and
     * cleared at the same points as mRunning.
     */
    public static boolean isServiceRunning = false;
    /**
     * Id used for the stage, progress and failure notifications through startForeground, so each
     * call replaces the notice already shown under it.
     */
    final int NOTIFICATIONID = 20002;
    /**
     * Separate id for the completion notice, so that it is a normal notification rather than the
     * foreground one removed when the service stops.
     */
    final int NOTIFICATIONID1 = 20005;
    int fticons;


    /**
     * Builder and manager kept apart from mBuilder and mNotifyManager so the completion notice
     * does not inherit the progress bar or failure text.
     */
    private NotificationCompat.Builder mBuilder1;
    private NotificationManager mNotifyManager1;

    @Override
    public void onCreate() {
        super.onCreate();
        LocaleManager.setLocale(this);
        mRunning = false;
        Utility.eventTrack(this,"IconSyncService|Automobile","IconSyncService|Started","");
        // On Android O and later, the "adroitauto" channel must exist before any builder using it
        // is passed to startForeground.
        createNotificationChannel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sync starts only with a connection and an intent whose action is "start". Anything else
        // resets the running flags and stops the service.
        if (Utility.checkInternetConnection(this)) {
            // A sticky restart by the system can deliver a null intent, and this case falls
            // through to stopMyService instead of syncing.
            if (intent != null && intent.getAction().equals("start")) {
                // A repeated "start" while a sync is in progress is ignored, and the running sync
                // continues untouched.
                if (!mRunning) {
                    mRunning = true;
                    isServiceRunning = true;
                    getFeatureIcons();
                }
            } else {
                stopMyService(1);
            }
        } else {
            stopMyService(1);
        }
        // START_STICKY asks the system to recreate the service after it is killed. The null-intent
        // check above then stops that restarted instance.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears both running flags and stops the service. Below Android O it also cancels every
     * notification this app posted. On O and later, the foreground notice goes away when the
     * stopped service is destroyed.
     */
    void stopMyService(int from) {
        mRunning = false;
        isServiceRunning = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        }
        Utility.eventTrack(this,"IconSyncService|Automobile","IconSyncService|Stopped","");
        stopSelf();
    }

    /*Sync Feature icons and preview icons, Starts*/
    public void getFeatureIcons() {
        // Requests finalization and garbage collection before each API call. These are only hints
        // to the runtime.
        freeMemory();
        // Shows the overlay-stage notice, which also puts the service in the foreground before the
        // network call starts.
        generateNotification(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        // getSync becomes true once a sync finishes through taskDone or the empty preview branch,
        // so later runs ask only for modified records while a first run asks for all of them.
        if (Pref.getIn().getSync()) {
            params.put("sync_type", "modified_records");
        } else {
            params.put("sync_type", "all_records");
        }
        params.put("action", getResources().getString(R.string.updated_feature_icons_master));
        Utility.eventTrack(this,"Home Screen|Automobile","Sync process feature icons api call","feature_icons_master");

        // apiCall reports back through the APIResponse callbacks. Everything after this call runs
        // inside onSuccess or onFailure.
        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                JSONObject job;
                try {
                    job = new JSONObject(response);
                    int status = job.getInt("status");
                    // Status 1 is processed, 90 triggers the forced logout, and any other status
                    // goes to the ignore-branch check or to apiErrorStatusRes.
                    if (status == 1) {
                        try {
                            if (Pref.getIn().getSync()) {
                                // Even when modified records were requested, the server may answer
                                // with a full list. In that case every local overlay row is
                                // dropped before the insert, update and delete lists are applied.
                                if (job.getString("sync_type").equalsIgnoreCase("all_records")) {
                                    LocalDB.getInstance(IconSyncService.this).getDb().meltevelDao().deleteFeatureIcons("sync", "overlay");
                                }
                                JSONObject item_object = job.getJSONObject("updatedfeatureicons");
                                JSONArray insert = item_object.getJSONArray("insert");
                                JSONArray update = item_object.getJSONArray("update");
                                // The delete list holds bare integer ids. It is parsed with the
                                // TypeToken below, not as FeatureIcon objects.
                                JSONArray delete = item_object.getJSONArray("delete");
                                //Insert Records
                                ArrayList<FeatureIcon> image_paths = new ArrayList<>();
                                for (int i = 0; i < insert.length(); i++) {
                                    FeatureIcon hopObj = new Gson().fromJson(insert.get(i).toString(), FeatureIcon.class);
                                    image_paths.add(hopObj);
                                }
                                //Ids of updated and deleted records
                                ArrayList<Integer> update_del_ids = new ArrayList<>();
                                //Update Records
                                for (int j = 0; j < update.length(); j++) {
                                    // Each updated record is downloaded again and also has its id
                                    // queued for deletion, so the old local row is removed before
                                    // the new image is stored.
                                    FeatureIcon hopObj = new Gson().fromJson(update.get(j).toString(), FeatureIcon.class);
                                    image_paths.add(hopObj);
                                    update_del_ids.add(hopObj.getId());
                                }
                                //Delete Records
                                Gson gson1 = new Gson();
                                Type listType1 = new TypeToken<ArrayList<Integer>>() {
                                }.getType();
                                ArrayList<Integer> delete_list = gson1.fromJson(delete.toString(), listType1);
                                // From here on, update_del_ids holds the ids of both updated and
                                // deleted records. For example, update ids [4, 9] and delete ids
                                // [12] give [4, 9, 12].
                                update_del_ids.addAll(delete_list);
                                try {
                                    ArrayList<Integer> data_ids = new ArrayList<>();
                                    if (update_del_ids.size() > 0) {
                                        for (int i = 0; i < update_del_ids.size(); i++) {
                                            data_ids.add(update_del_ids.get(i));
                                            if (i / 100 == 0) {
                                                /* Delete existing images which are present on devices */
                                                LocalDB.getInstance(IconSyncService.this).getDb().meltevelDao().deleteFeatureIconsByList(data_ids);
                                                data_ids.clear();
                                            }
                                        }
                                    }
                                    if (data_ids.size() > 0) {
                                        LocalDB.getInstance(IconSyncService.this).getDb().meltevelDao().deleteFeatureIconsByList(data_ids);
                                    }
                                } catch (Exception ex) {
                                    // A database error while deleting is only logged, and the
                                    // stage still goes on to download image_paths.
                                    ex.printStackTrace();
                                }
                                // With nothing to download, no executor is created and the preview
                                // stage starts at once.
                                if (image_paths.size() > 0) {
                                    fticons = 0;
                                    featureIconsArrayList = new ArrayList<>();
                                    // Passing 1 tags the batch as overlay icons, so handleMessage
                                    // moves on to the preview stage after the last download
                                    // reports.
                                    featureIconSyncNew(image_paths, 1);
                                } else {
                                    getFeaturePreviewIcons();
                                }
                            } else {
                                // Full sync: every local overlay row is deleted, and the complete
                                // list from "featureicons" is downloaded again.
                                LocalDB.getInstance(IconSyncService.this).getDb().meltevelDao().deleteFeatureIcons("sync", "overlay");
                                JSONArray folderArray = job.getJSONArray("featureicons");
                                ArrayList<FeatureIcon> image_paths = new ArrayList<>();
                                //To add all icons into array
                                for (int i = 0; i < folderArray.length(); i++) {
                                    FeatureIcon hopObj = new Gson().fromJson(folderArray.get(i).toString(), FeatureIcon.class);
                                    image_paths.add(hopObj);
                                }
                                if (image_paths.size() > 0) {
                                    fticons = 0;
                                    featureIconsArrayList = new ArrayList<>();
                                    featureIconSyncNew(image_paths, 1);
                                } else {
                                    getFeaturePreviewIcons();
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Any error while processing a status-1 response ends the stage with
                            // the failure notice. No further stage is started.
                            casefailedNotification(ex.getMessage());
                        }
                    } else if (status == 90) {
                        String pop_header = job.getString("popup_header");
                        String pop_description = job.getString("popup_description");
                        // Status 90 stops the service, cancels scheduled jobs or the connectivity
                        // receiver, and posts the server's header and description as a notice.
                        forceLogoutNotification(0, pop_header, pop_description);
                    } else if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")){
                        getFeaturePreviewIcons();
                    } else {
                        apiErrorStatusRes(status, job);
                    }
                } catch (Exception e) {
                    // Reached when the body is not JSON or lacks "status", "popup_header" or
                    // "popup_description". The message of the parse error is shown.
                    casefailedNotification(e.getMessage());
                    return;
                }
            }

            @Override
            public void onFailure(String response) {
                // The failure text passes through casefailedNotification, which turns known
                // network errors into the localized no-internet message.
                casefailedNotification(response);
            }
        });
    }

    /**
     * Same flow as getFeatureIcons for the "preview" icon type. It reads the
     * "updatedfeatureOverlayImages" and "featureOverlayImages" keys and finishes the whole sync
     * rather than chaining to another stage.
     */
    public void getFeaturePreviewIcons() {
        freeMemory();
        // Replaces the overlay-stage text under the same foreground id with the preview-stage
        // text.
        generateNotification(2);
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        if (Pref.getIn().getSync()) {
            params.put("sync_type", "modified_records");
        } else {
            params.put("sync_type", "all_records");
        }
        params.put("action", getResources().getString(R.string.updated_feature_overlay_images_master));

        Utility.eventTrack(this,"Home Screen|Automobile","Sync process feature preview icons api call","feature_preview_icons_master");

        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                JSONObject job;
                try {
                    job = new JSONObject(response);
                    int status = job.getInt("status");
                    if (status == 1) {
                        try {
                            if (Pref.getIn().getSync()) {
                                if (job.getString("sync_type").equalsIgnoreCase("all_records")) {
                                    // A full list in modified mode clears only the preview rows.
                                    // Overlay rows written by the first stage are kept.
                                    LocalDB.getInstance(IconSyncService.this).getDb().meltevelDao().deleteFeatureIcons("sync", "preview");
                                }
                                JSONObject item_object = job.getJSONObject("updatedfeatureOverlayImages");
                                JSONArray insert = item_object.getJSONArray("insert");
                                JSONArray update = item_object.getJSONArray("update");
                                JSONArray delete = item_object.getJSONArray("delete");
                                //Insert Records
                                ArrayList<FeatureIcon> image_paths = new ArrayList<>();
                                for (int i = 0; i < insert.length(); i++) {
                                    FeatureIcon hopObj = new Gson().fromJson(insert.get(i).toString(), FeatureIcon.class);
                                    image_paths.add(hopObj);
                                }
                                //Ids of updated and deleted records
                                ArrayList<Integer> update_del_ids = new ArrayList<>();
                                //Update Records
                                for (int j = 0; j < update.length(); j++) {
                                    FeatureIcon hopObj = new Gson().fromJson(update.get(j).toString(), FeatureIcon.class);
                                    image_paths.add(hopObj);
                                    update_del_ids.add(hopObj.getId());
                                }
                                //Delete Records
                                Gson gson1 = new Gson();
                                Type listType1 = new TypeToken<ArrayList<Integer>>() {
                                }.getType();
                                ArrayList<Integer> delete_list = gson1.fromJson(delete.toString(), listType1);
                                update_del_ids.addAll(delete_list);
                                try {
                                    ArrayList<Integer> data_ids = new ArrayList<>();
                                    if (update_del_ids.size() > 0) {
                                        for (int i = 0; i < update_del_ids.size(); i++) {
                                            data_ids.add(update_del_ids.get(i));
                                            if (i / 100 == 0) {
                                                /* Delete existing images which are present on devices */
                                                LocalDB.getInstance(IconSyncService.this).getDb().meltevelDao().deleteFeatureIconsByList(data_ids);
                                                data_ids.clear();
                                            }
                                        }
                                    }
                                    if (data_ids.size() > 0) {
                                        LocalDB.getInstance(IconSyncService.this).getDb().meltevelDao().deleteFeatureIconsByList(data_ids);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (image_paths.size() > 0) {
                                    fticons = 0;
                                    featureIconsArrayList = new ArrayList<>();
                                    // Passing 0 tags the batch as preview icons, so handleMessage
                                    // calls taskDone after the last download reports.
                                    featureIconSyncNew(image_paths, 0);
                                } else {
                                    // Nothing left to download, so the sync is completed here. The
                                    // preference writes below are the same ones taskDone makes.
                                    updateNotification();
                                    Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                                    Pref.getIn().setIcon_sync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                                    Pref.getIn().setVersion(88);
                                    // Marking the sync done makes the next run send
                                    // "modified_records" in both stages.
                                    Pref.getIn().setSync(true);
                                }
                            } else {
                                // Full sync of previews: every local preview row is deleted before
                                // the complete list is downloaded.
                                LocalDB.getInstance(IconSyncService.this).getDb().meltevelDao().deleteFeatureIcons("sync", "preview");
                                JSONArray folderArray = job.getJSONArray("featureOverlayImages");
                                ArrayList<FeatureIcon> image_paths = new ArrayList<>();
                                //To add all previews into array
                                for (int i = 0; i < folderArray.length(); i++) {
                                    FeatureIcon hopObj = new Gson().fromJson(folderArray.get(i).toString(), FeatureIcon.class);
                                    image_paths.add(hopObj);
                                }
                                if (image_paths.size() > 0) {
                                    fticons = 0;
                                    featureIconsArrayList = new ArrayList<>();
                                    featureIconSyncNew(image_paths, 0);
                                } else {
                                    updateNotification();
                                    Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                                    Pref.getIn().setIcon_sync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                                    Pref.getIn().setVersion(88);
                                    Pref.getIn().setSync(true);
                                }
                            }
                        } catch (Exception ex) {
                            // As in the overlay stage, processing errors show the failure
                            // notification.
                            ex.printStackTrace();
                            casefailedNotification(ex.getMessage());
                        }
                    } else if (status == 90) {
                        String pop_header = job.getString("popup_header");
                        String pop_description = job.getString("popup_description");
                        // Unlike the overlay stage, status 90 here goes through
                        // Utility.forceLogoutAlert and then stops the service directly.
                        Utility.forceLogoutAlert(IconSyncService.this, pop_header, pop_description);
                        stopMyService(1);
                    } else {
                        // Any other status, including validation status 3, is shown as a failure
                        // notice. There is no ignore-branch fallback in this stage.
                        apiErrorStatusRes(status, job);
                    }
                } catch (Exception e) {
                    casefailedNotification(e.getMessage());
                    return;
                }
            }

            @Override
            public void onFailure(String response) {
                casefailedNotification(response);
            }
        });
    }

    /*Sync Feature icons and preview icons, Ends*/

    int max = 0;
    int incr = 0;
    int from;
    public static ThreadPoolExecutor executor;

    /**
     * Starts one download task per icon. The counters here are shared with handleMessage, which
     * compares incr against max. For example, on 4 cores the pool runs 8 tasks at once, and with
     * 50 icons the other 42 wait in the queue while max is 50.
     */
    void featureIconSyncNew(ArrayList<FeatureIcon> image_paths, int from) {
        max = 0;
        incr = 0;
        this.from = from;
        max = image_paths.size();
        int processors = Runtime.getRuntime().availableProcessors();
        // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows.
        // Submissions are never rejected while the pool is open.
        executor = new ThreadPoolExecutor(processors * 2, processors * 2, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
        RejectedTaskHandler rejectedExecutionHandler = new RejectedTaskHandler();
        // The handler only sees tasks rejected by a shut-down pool. The unbounded queue never
        // rejects during a batch.
        executor.setRejectedExecutionHandler(rejectedExecutionHandler);
        for (int i = 0; i < image_paths.size(); i++) {
            // Each worker gets a Handler with this service as callback, bound to the calling
            // thread's Looper, so its result Message is handled on that thread and not on a pool
            // thread. The Handler constructor throws if that thread has no Looper.
            Runnable worker = new LongThread(i, image_paths.get(i), from, IconSyncService.this, new Handler(IconSyncService.this));
            executor.submit(worker);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        incr++;
        // msg.obj must be non-null here. The exact text "no internet", in any case, marks a failed
        // download.
        if (msg.obj.toString().equalsIgnoreCase("no internet")) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            // Shows the failure notice but does not advance incr toward a stage change, beyond the
            // count already taken above.
            casefailedNotification(msg.obj.toString());
        } else {
            // Builds mBuilder here if no stage notice was shown before the first report.
            if (mNotifyManager == null) {
                //Build Builder Objects and create notification manager
                mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mBuilder = new NotificationCompat.Builder(this, "adroitauto");
                } else {
                    mBuilder = new NotificationCompat.Builder(this);
                }
            }

            //Setting the Builder object for Notification Manager
            if (from == 1) {
                if (mBuilder != null) {
                    mBuilder.setContentTitle(getString(R.string.icon_sync))
                            .setContentText(getString(R.string.icon_sync_dwn_overlay_img) + incr + "/" + max)
                            .setSmallIcon(R.mipmap.meltevel_noti)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.icon_sync_dwn_overlay_img) + incr + "/" + max))
                            .setPriority(Notification.PRIORITY_MIN)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true);
                } else {
                    mBuilder.setContentText(getString(R.string.icon_sync_dwn_overlay_img) + incr + "/" + max)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.icon_sync_dwn_overlay_img) + incr + "/" + max));
                }
            } else {
                if (mBuilder != null) {
                    mBuilder.setContentTitle(getString(R.string.icon_sync))
                            .setContentText(getString(R.string.icon_sync_dwn_preview_img) + incr + "/" + max)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.icon_sync_dwn_preview_img) + incr + "/" + max))
                            .setSmallIcon(R.mipmap.meltevel_noti)
                            .setPriority(Notification.PRIORITY_MIN)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true);
                } else {
                    mBuilder.setContentText(getString(R.string.icon_sync_dwn_preview_img) + incr + "/" + max)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.icon_sync_dwn_preview_img) + incr + "/" + max));
                }
            }

            int notificationID = NOTIFICATIONID;
            // Determinate bar. For example, incr 12 with max 50 shows about a quarter full, next
            // to the text "12/50".
            mBuilder.setProgress(max, incr, false);
            Notification notification = mBuilder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Posting again under the foreground id replaces the previous progress notice instead
            // of adding another one.
            startForeground(notificationID, notification);

            //When downloading complete dismiss the notification
            if (incr >= max) {
                if (executor != null) {
                    // Every task has already reported by this point, so shutdownNow mainly stops
                    // the idle pool threads from lingering.
                    executor.shutdownNow();
                }
                NotificationManager notificationManager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
                // Clears the progress notice before the next stage shows its own text.
                notificationManager.cancelAll();
                if (from == 1) {
                    // The preview stage calls featureIconSyncNew again, which resets incr, max and
                    // from and replaces the static executor.
                    getFeaturePreviewIcons();
                } else {
                    taskDone();
                }
            }
            String result = max + ":incr:" + incr + "";
        }
        return true;
    }

    /**
     * Runs finalizers and requests garbage collection twice. The runtime is free to ignore these
     * requests.
     */
    public void freeMemory() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }

    /**
     * Final step after the last preview download. It stores the finish time in the "dd-MM-yyyy
     * hh:mm:ss" pattern for both sync dates, writes version 88, and sets the sync flag so later
     * runs ask only for modified records.
     */
    public void taskDone() {
        Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
        Pref.getIn().setIcon_sync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
        Pref.getIn().setVersion(88);
        Pref.getIn().setSync(true);
        // The preference writes come first, so the completion notice is posted only after the
        // state is saved. updateNotification then stops the service.
        updateNotification();
    }

    /**
     * Status 3 reports a validation description, and any other status reports "details". If the
     * keys are missing, the parse error's message is reported instead.
     */
    public void apiErrorStatusRes(int status, JSONObject job) {
        Validation validation = new Validation();
        if (status == 3) {
            try {
                // "details" is read only to require it. If it is missing, the catch branch shows
                // the parse error message instead of the validation text.
                String details = job.getString("details");
                JSONObject jobjx = job.getJSONObject("validationErrors");
                JSONArray jobar = jobjx.getJSONArray("validationerror");
                String error_message = "";
                // Each pass overwrites error_message, so only the last description is shown. With
                // two entries, the second one wins.
                for (int k = 0; k < jobar.length(); k++) {
                    error_message = jobar.getJSONObject(k).getString("description");
                }
                casefailedNotification(error_message);
            } catch (Exception e) {
                e.printStackTrace();
                casefailedNotification(e.getMessage());
            }
        } else {
            try {
                casefailedNotification(job.getString("details"));
            } catch (Exception e) {
                e.printStackTrace();
                casefailedNotification(e.getMessage());
            }
        }
    }

    class RejectedTaskHandler implements RejectedExecutionHandler {
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            String str = r.toString();
        }
    }

    /**
     * Shows a failure notice as the foreground notification and clears the running flags so a new
     * "start" intent can run again. The service itself is not stopped.
     */
    public void casefailedNotification(String res) {
        isServiceRunning = false;
        mRunning = false;
        int notificationID = NOTIFICATIONID;
        String response = res;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new NotificationCompat.Builder(this, "adroitauto");
        } else {
            mBuilder = new NotificationCompat.Builder(this, "");
        }

        // Null, empty, timeout, gateway, connection and host-resolution texts become the localized
        // no-internet message. For example, "Failed to connect to host" becomes oops_no_internet,
        // while any other text is shown as it is.
        if (response == null || response.equals("") || response.contains("timeout") || response.equals("http_gateway_timeout") || response.equals("http_client_timeout") || response.equals("http_bad_gateway") || response.equals("http_internal_error") || response.equals("http_req_too_long") || response.contains("failed to connect to ") || response.contains("Failed to connect to ") || response.contains("no internet") || response.contains("Read error") || response.contains("Unable to resolve host")) {
            response = getString(R.string.oops_no_internet);
        }

        Intent intent = new Intent(IconSyncService.this, HomeActivity.class);
        intent.putExtra("from", "icons_sync");

        // Tapping the notice opens HomeActivity with "from" set to "icons_sync". The same request
        // code and intent are used by updateNotification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        //Setting the Builder object for Notification Manager
        mBuilder.setContentTitle(getString(R.string.icon_sync_failed))
                .setContentText(response)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(response))
                .setOnlyAlertOnce(true);

        mBuilder.setProgress(0, 0, false);
        // Reusing NOTIFICATIONID replaces the progress notice under that id with the failure text.
        startForeground(notificationID, mBuilder.build());
    }

    /**
     * Shows the stage notice before each API call. A value of 1 selects the overlay text, and any
     * other value selects the preview text. The bar is left as the builder last had it.
     */
    public void generateNotification(int from) {
        if (mNotifyManager == null) {
            //Build Builder Objects and create notification manager
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(this, "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(this, "");
            }
        }

        String contentText;
        if (from == 1) {
            contentText = getString(R.string.icon_sync_overlay_icon);
        } else {
            contentText = getString(R.string.icon_sync_preview_icon);
        }

        //Setting the Builder object for Notification Manager
        mBuilder.setContentTitle(getString(R.string.icon_sync))
                .setContentText(contentText)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setPriority(Notification.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);

        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Entering the foreground here keeps the service running through the network call that
        // follows.
        startForeground(NOTIFICATIONID, notification);

    }

    /**
     * Progress variant that takes its counters as arguments instead of reading the incr, max and
     * from fields. It uses the "dwning" strings in place of the "dwn" strings used by
     * handleMessage.
     */
    public void generateNotification(int incr, int max, int from) {
        if (mNotifyManager == null) {
            //Build Builder Objects and create notification manager
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(this, "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(this);
            }
        }
        //Setting the Builder object for Notification Manager
        if (from == 1) {
            mBuilder.setContentTitle(getString(R.string.icon_sync))
                    .setContentText(getString(R.string.icon_sync_dwning_overlay_img) + incr + "/" + max)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.icon_sync_dwning_overlay_img) + incr + "/" + max))
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);
        } else {
            mBuilder.setContentTitle(getString(R.string.icon_sync))
                    .setContentText(getString(R.string.icon_sync_dwning_preview_img) + incr + "/" + max)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.icon_sync_dwning_preview_img) + incr + "/" + max))
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setAutoCancel(true)
                    .setOnlyAlertOnce(true);
        }

        mBuilder.setProgress(max, incr, false);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        startForeground(NOTIFICATIONID, notification);

    }
    /**
     * this method will create the notification for force logout
     */
    private void forceLogoutNotification(int status, String pop_header, String pop_description) {
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
            stopMyService(1);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                JobScheduler tm = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                tm.cancelAll();
            } else {
                ComponentName receiverComponent = new ComponentName(this, ConnectivityReceiver.class);
                getPackageManager().setComponentEnabledSetting(receiverComponent, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bitmap remote_picture = BitmapFactory.decodeResource(getResources(), R.mipmap.meltevel_noti);
            Intent notificationIntent = new Intent(this, NotificationActivityNew.class);
            notificationIntent.putExtra("push_msg", pop_description);
            notificationIntent.putExtra("push_img_url", "");
            notificationIntent.putExtra("push_id", "9");
            notificationIntent.putExtra("push_name", pop_header);
            notificationIntent.putExtra("push_title", pop_header);
            notificationIntent.putExtra("push_screen_name", pop_header);
            notificationIntent.setAction("0");
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The request code is the current epoch second modulo Integer.MAX_VALUE plus 1000, so
            // separate logouts get separate PendingIntents. For example, second 5000 gives request
            // code 6000.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE) + 1000, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(this, "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(getApplicationContext(), "");
            }
            mBuilder.setSmallIcon(R.mipmap.meltevel_noti);
            mBuilder.setLargeIcon(remote_picture);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setColor(ContextCompat.getColor(this, R.color.primary));
            mBuilder.setContentTitle(pop_header);
            mBuilder.setContentText(pop_description);
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.setBigContentTitle(pop_header);
            bigStyle.bigText(pop_description);
            mBuilder.setStyle(bigStyle);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setSound(sound);
            mBuilder.setAutoCancel(true);
            NotificationManager notificationManager = getManager(getApplicationContext());
            // Removes any other notice, such as the foreground sync notice, before the logout
            // notice is shown.
            notificationManager.cancelAll();
            //set notification id to date value
            int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);
            notificationManager.notify(notificationId, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the "adroitauto" channel that every builder in this service uses on Android O and
     * later. Creating a channel that already exists does not change its importance.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel serviceChannel = new NotificationChannel(
                    "adroitauto",
                    "Foreground Service",
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    /**
     * Completion notice. It has its own builder and id, so it does not reuse the fields left by
     * the progress builder. cancelAll clears the other notices, and stopping the service removes
     * the foreground progress notification.
     */
    public void updateNotification() {
        // Clears the running flags before stopping, so a later "start" intent can run a new sync.
        isServiceRunning = false;
        mRunning = false;
        if (mNotifyManager1 == null) {
            //Build Builder Objects and create notification manager
            mNotifyManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder1 = new NotificationCompat.Builder(this, "adroitauto");
            } else {
                mBuilder1 = new NotificationCompat.Builder(this);
            }
        }

        Intent intent = new Intent(IconSyncService.this, HomeActivity.class);
        intent.putExtra("from", "icons_sync");

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        //Setting the Builder object for Notification Manager
        mBuilder1.setContentTitle(getString(R.string.icon_sync))
                .setContentText(getString(R.string.icon_sync_to_local_db))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.icon_sync_to_local_db)))
                .setPriority(Notification.PRIORITY_MIN)
                .setOnlyAlertOnce(true);

        mBuilder1.setProgress(0, 0, false);
        // Removes the failure and progress notices before the completion notice is posted under
        // its own id.
        mNotifyManager1.cancelAll();
        mNotifyManager1.notify(NOTIFICATIONID1, mBuilder1.build());
        // Stops the service once the completion notice is up. The foreground notice under
        // NOTIFICATIONID disappears with it.
        stopSelf();
    }

    /**
     * Cache for getManager. It is separate from mNotifyManager and mNotifyManager1.
     */
    NotificationManager notificationManager = null;

    /**
     * Looks up the notification manager once and reuses it on later calls. forceLogoutNotification
     * uses it to post the logout notice.
     */
    private NotificationManager getManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }
}
