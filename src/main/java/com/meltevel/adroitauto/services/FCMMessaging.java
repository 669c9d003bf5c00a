package com.meltevel.adroitauto.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.AutoCaseAllocationNotificationActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AutoCaseNotifications;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Notifications;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.NotificationActivityNew;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class FCMMessaging extends FirebaseMessagingService {
    private Context context = this;
    String push_title = "", push_msg = "", push_img_url = "", push_name = "", push_id = "", push_screen_name = "", data_text = "";
    CreateCase createCase = null;
    NotificationManager notificationManager = null;

    @Override
    public void onNewToken(@NonNull final String s) {
        super.onNewToken(s);
        Pref.getIn().setFcm_token(s);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                RetrofitClient.getInstance().sendRegistrationToServer(context);
            }
        }, 2000);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Every push is dropped unless a user is logged in, the login type is not "guest" and the
        // user is not a BGV user.
        if (Pref.getIn().getUserLoginStatus() && !Pref.getIn().getLoginType().equalsIgnoreCase("guest") && !Pref.getIn().isBGVVuser()) {
            try {
                if (remoteMessage != null && remoteMessage.getData().size() > 0) {
                    Bundle bundle = new Bundle();
                    // Flattens the data payload into one Bundle. The "extra_data" value must be
                    // JSON with a "case_id"; getString throws if it is missing, and the outer
                    // catch then drops the whole message. "data" is copied only when present.
                    for (Map.Entry<String, String> stringStringEntry : remoteMessage.getData().entrySet()) {
                        if (stringStringEntry.getKey().equalsIgnoreCase("extra_data")) {
                            "extra_data".concat(stringStringEntry.getValue());
                            JSONObject jsonObject = new JSONObject(stringStringEntry.getValue());
                            bundle.putString("case_id", jsonObject.getString("case_id"));
                            if (jsonObject.has("data")) {
                                bundle.putString("data", jsonObject.getString("data"));
                            }
                        } else {
                            // Keys other than "extra_data" are copied verbatim, so "title",
                            // "body", "push_id" and the rest are read from the Bundle under their
                            // payload names.
                            bundle.putString(stringStringEntry.getKey(), stringStringEntry.getValue());
                        }
                    }
                    if (remoteMessage.getData().size() > 0) {
                        // A payload without "push_id" is ignored. Matching is case-insensitive
                        // string comparison, not numeric.
                        if (bundle.getString("push_id") != null)
                            if (bundle.getString("push_id").equalsIgnoreCase("100")) {
                                if (Pref.getIn().isDuty_enable()) {
                                    // Push "100" only acts when duty is on. The receiver is
                                    // registered on this service and then sent the same action at
                                    // once, so onReceive starts a one-shot location fix.
                                    // submitLocApi unregisters it once the API call returns.
                                    registerReceiver(mMessageReceiver, new IntentFilter("MeltevelAuto"));
                                    sendBroadcast(new Intent("MeltevelAuto"));
                                }
                            } else if (bundle.getString("push_id").equalsIgnoreCase("700")) {
                                try {
                                    // Push "700" stops LocationUpdateService only if it is
                                    // running. Any failure is logged and the message handling ends
                                    // there.
                                    if (Utility.isMyServiceRunning(this, LocationUpdateService.class)) {
                                        Intent myService = new Intent(this, LocationUpdateService.class);
                                        myService.setAction("stop");
                                        stopService(myService);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (bundle.getString("push_id").equalsIgnoreCase("10")) {
                                AutoCaseNotifications notification = new AutoCaseNotifications();
                                notification.setCase_id(bundle.getString("case_id"));
                                notification.setData(bundle.getString("data"));
                                notification.setTitle(bundle.getString("title"));
                                notification.setMessage(bundle.getString("body"));
                                notification.setTimestamp(bundle.getString("timestamp"));
                                notification.setEmp_id(Pref.getIn().getEmp_id());
                                // Delete-then-insert keeps at most one stored auto-case
                                // notification per case_id. These DAO calls run on the thread that
                                // delivered the message.
                                LocalDB.getInstance(this).getDb().meltevelDao().deleteAutoCaseNotification(bundle.getString("case_id"));
                                LocalDB.getInstance(this).getDb().meltevelDao().insertAutoCaseNotificaton(notification);
                                generateAutoCaseNotification(bundle);
                            } else {
                                // Every other push_id is stored first, with case_id as id and
                                // push_id as text, and then shown. Only "1", "2" and "6" get extra
                                // handling below.
                                Notifications notifications = new Notifications();
                                notifications.setId(bundle.getString("case_id"));
                                notifications.setText(bundle.getString("push_id"));
                                LocalDB.getInstance(getApplicationContext()).insertNotifications(notifications);
                                generateNotification(bundle);
                                if (bundle.getString("push_id").equalsIgnoreCase("1") || bundle.getString("push_id").equalsIgnoreCase("2")) {
                                    if (Pref.getIn().getUserLoginStatus() && bundle.containsKey("case_id")) {
                                        // An empty case_id is skipped. AssignedCaseBGService is
                                        // not started again while its static flag is set.
                                        if (!bundle.getString("case_id").equalsIgnoreCase("")) {
                                            if (!AssignedCaseBGService.flag) {
                                                try {
                                                    Intent myService = new Intent(this, AssignedCaseBGService.class);
                                                    myService.putExtra("case_id", bundle.getString("case_id"));
                                                    startService(myService);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } else if (bundle.getString("push_id").equalsIgnoreCase("6")) {
                                    if (Pref.getIn().getUserLoginStatus() && bundle.containsKey("case_id")) {
                                        try {
                                            // Push "6" removes the local copy of the case and its
                                            // offline images. The removal runs on an io thread, so
                                            // it may finish after this method returns.
                                            deleteOfflineCase(bundle.getString("case_id"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fires only for the "MeltevelAuto" broadcast that onMessageReceived sends to itself after
     * registering.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            startLocationUpdates();
        }
    };
    /**
     * The request asks for a fix every 5 s (fastest 2 s). onLocationChanged removes updates after
     * the first result, so normally only one fix is used.
     */
    private long UPDATE_INTERVAL = 5 * 1000;  /* 5 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    private LocationRequest mLocationRequest;
    LocationCallback callback;

    public void deleteOfflineCase(final String case_id) {
        // Reset before the lookup, so a case that is not found leaves createCase null rather than
        // holding an earlier case. The lookup happens before the rows are deleted.
        createCase = null;

        try {
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    createCase = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getCaseByCaseid(case_id, Pref.getIn().getEmp_id());
                    LocalDB.getInstance(FCMMessaging.this).getDb().meltevelDao().deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                    LocalDB.getInstance(FCMMessaging.this).getDb().meltevelDao().deleteCaseImagesOfflineByCaseId("" + case_id);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {
                    new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it is shared by every call; overlapping calls can replace each other's list.
     */
    static List<CaseImages> caseImagesArrayList;

    /**
     * The image rows are loaded on an io thread; file and row deletion happen afterwards in
     * onComplete on the main thread.
     */
    public void deleteCaseImages(final String case_id, final String rowid) {
        try {
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    caseImagesArrayList = LocalDB.getInstance(FCMMessaging.this).getDb().meltevelDao().getCaseImages(case_id);
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {

                    if (caseImagesArrayList != null) {
                        for (int i = 0; i < caseImagesArrayList.size(); i++) {
                            // Deletes each recorded image file, then the per-row folder
                            // "<filesDir>/onlineflow/folder_<rowid>".
                            File file = new File(caseImagesArrayList.get(i).getImage_path());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        if (new File(getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                            File folder = new File(getFilesDir() + "/onlineflow/folder_" + rowid);
                            File[] listfiles = folder.listFiles();

                            if (listfiles.length > 0) {
                                // File.delete only removes an empty directory, so the folder's
                                // files are deleted before the folder.
                                for (int i = 0; i < listfiles.length; i++) {
                                    if (listfiles[i].exists()) {
                                        listfiles[i].delete();
                                    }
                                }
                            }
                            new File(getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                        }
                        LocalDB.getInstance(FCMMessaging.this).getDb().meltevelDao().deleteAllCaseImages(case_id);
                    }
                    // Runs even when no image list was loaded, so the folder is still removed if
                    // it is empty.
                    if (new File(getApplicationContext().getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                        new File(getApplicationContext().getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Builds a tap-to-open notification for NotificationActivityNew. Null icon, push_name and
     * screen_name become "" in the extras; a null title or body is passed through as null.
     */
    private void generateNotification(Bundle bundle) {
        push_title = bundle.getString("title");
        push_msg = bundle.getString("body");
        push_img_url = bundle.getString("icon");
        push_id = bundle.getString("push_id");
        push_name = bundle.getString("push_name");
        push_screen_name = bundle.getString("screen_name");

        try {
            Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.meltevel_noti);
            Intent intent = new Intent(FCMMessaging.this, NotificationActivityNew.class);
            intent.putExtra("push_msg", push_msg);
            intent.putExtra("push_img_url", push_img_url != null ? push_img_url : "");
            intent.putExtra("push_id", push_id);
            intent.putExtra("push_name", push_name != null ? push_name : "");
            intent.putExtra("push_title", push_title);
            intent.putExtra("push_screen_name", push_screen_name != null ? push_screen_name : "");
            intent.setAction(String.valueOf(0));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code is seconds since epoch plus 1000, so 5,000,000 ms gives 6,000.
            // Every intent here has action "0", so the request code is what tells pending intents
            // apart; a push within the same second updates the extras of the one it replaces.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, ((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE)) + 1 * 1000, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel that already exists does not reset its importance. The id
                // "adroitauto" is shared with generateAutoCaseNotification.
                NotificationChannel mChannel = new NotificationChannel("adroitauto", "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager(getApplicationContext()).createNotificationChannel(mChannel);
                builder = new NotificationCompat.Builder(context, "adroitauto");
            } else {
                // Below API 26 the channel id is ignored, so an empty one is accepted.
                builder = new NotificationCompat.Builder(getApplicationContext(), "");
            }
            builder.setSmallIcon(R.mipmap.meltevel_noti);
            builder.setLargeIcon(large_icon);
            builder.setWhen(System.currentTimeMillis());
            builder.setColor(ContextCompat.getColor(context, R.color.primary));
            builder.setContentTitle(push_title);
            builder.setContentText(push_msg);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(push_title);
            bigTextStyle.bigText(push_msg);
            // The picture is downloaded on this thread before notify. If the download fails,
            // getBitmapFromURL returns null and the big-picture style is still used.
            if (push_img_url != null && push_img_url.length() != 0) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(getBitmapFromURL(push_img_url != null ? push_img_url : ""));
                bigPictureStyle.setSummaryText(push_msg);
                builder.setStyle(bigPictureStyle);
            } else {
                builder.setStyle(bigTextStyle);
            }
            builder.setContentIntent(pendingIntent);

            builder.setSound(defaultSoundUri);

            builder.setAutoCancel(true);
            final NotificationManager notificationManager = getManager(getApplicationContext());
            // The id is seconds since epoch (5,000,000 ms gives 5,000). A second push within the
            // same second replaces the first notification.
            notificationManager.notify(((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE)), builder.build());
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same layout as generateNotification, but it opens AutoCaseAllocationNotificationActivity and
     * also passes case_id and "data".
     */
    private void generateAutoCaseNotification(Bundle bundle) {
        push_title = bundle.getString("title");
        push_msg = bundle.getString("body");
        push_img_url = bundle.getString("icon");
        push_id = bundle.getString("push_id");
        push_name = bundle.getString("push_name");
        push_screen_name = bundle.getString("screen_name");
        data_text = bundle.getString("data");
        try {
            Bitmap large_icon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.meltevel_noti);
            Intent intent = new Intent(FCMMessaging.this, AutoCaseAllocationNotificationActivity.class);
            intent.putExtra("push_msg", push_msg);
            intent.putExtra("case_id", bundle.getString("case_id"));
            intent.putExtra("push_img_url", push_img_url != null ? push_img_url : "");
            intent.putExtra("push_id", push_id);
            intent.putExtra("push_name", push_name != null ? push_name : "");
            intent.putExtra("push_title", push_title);
            intent.putExtra("data", data_text);
            intent.putExtra("push_screen_name", push_screen_name != null ? push_screen_name : "");
            intent.setAction(String.valueOf(0));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, ((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE)) + 1 * 1000, intent, PendingIntent.FLAG_IMMUTABLE);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel("adroitauto", "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager(getApplicationContext()).createNotificationChannel(mChannel);
                builder = new NotificationCompat.Builder(context, "adroitauto");
            } else {
                builder = new NotificationCompat.Builder(getApplicationContext(), "");
            }
            builder.setSmallIcon(R.mipmap.meltevel_noti);
            builder.setLargeIcon(large_icon);
            builder.setWhen(System.currentTimeMillis());
            builder.setColor(ContextCompat.getColor(context, R.color.primary));
            builder.setContentTitle(push_title);
            builder.setContentText(push_msg);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(push_title);
            bigTextStyle.bigText(push_msg);
            if (push_img_url != null && push_img_url.length() != 0) {
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                bigPictureStyle.bigPicture(getBitmapFromURL(push_img_url != null ? push_img_url : ""));
                bigPictureStyle.setSummaryText(push_msg);
                builder.setStyle(bigPictureStyle);
            } else {
                builder.setStyle(bigTextStyle);
            }
            builder.setContentIntent(pendingIntent);

            builder.setSound(defaultSoundUri);

            builder.setAutoCancel(true);
            final NotificationManager notificationManager = getManager(getApplicationContext());
            notificationManager.notify(((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE)), builder.build());
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the manager in a field, so later calls ignore the context argument.
     */
    private NotificationManager getManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Blocking download of a bitmap. The connection is cast to HttpsURLConnection, so a plain http
     * URL fails the cast and returns null, as does any other error.
     */
    public static Bitmap getBitmapFromURL(final String src) {
        try {
            URL url = new URL(src);
            HttpsURLConnection connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the last fix stored in LocationUpdates with tracking_type "3". onduty and is_customer
     * are "1" or "0" from the saved preferences.
     */
    public void submitLocApi() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.location_track));
        Utility.eventTrack(this, "FCMMessaging Activity Screen|".concat(Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Capture Locataion api call", "locapi");
        hashMap.put("device_current_time", Utility.getCurrentDate());
        hashMap.put("latitude", "" + LocationUpdates.lat);
        hashMap.put("longitude", "" + LocationUpdates.lng);
        hashMap.put("tracking_type", "3");
        if (Pref.getIn().isDuty_enable()) {
            hashMap.put("onduty", "1");
        } else {
            hashMap.put("onduty", "0");
        }
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            hashMap.put("is_customer", "1");
        } else {
            hashMap.put("is_customer", "0");
        }
        RetrofitClient.getInstance().apiCall(this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                new StringBuilder().append("res").append(result);
                // On the usual path onLocationChanged has already nulled callback, so this removal
                // only matters if the API call was started some other way.
                if (callback != null) {
                    LocationServices.getFusedLocationProviderClient(FCMMessaging.this).removeLocationUpdates(callback);
                }
                try {
                    // The receiver was registered on this service's context, not on LocalBroadcastManager
                    FCMMessaging.this.unregisterReceiver(mMessageReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String result) {
                new StringBuilder().append("").append(result);
                if (callback != null) {
                    LocationServices.getFusedLocationProviderClient(FCMMessaging.this).removeLocationUpdates(callback);
                }
                try {
                    // Unregistering a receiver that is not registered throws; the catch keeps a
                    // repeat call harmless.
                    FCMMessaging.this.unregisterReceiver(mMessageReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses a high-accuracy request. The settings check result is not awaited, so updates are
     * requested whatever it returns.
     */
    protected void startLocationUpdates() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient mFusedLocationProviderClient = LocationServices.getSettingsClient(this);
        mFusedLocationProviderClient.checkLocationSettings(locationSettingsRequest);
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        };
        // Looper.myLooper() is the looper of the calling thread. When called from onReceive that
        // is the main thread, so results arrive there.
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, callback, Looper.myLooper());
    }

    /**
     * Keeps only the first fix. Updates are removed and callback cleared before the API call, so
     * further results cannot trigger more submissions.
     */
    public void onLocationChanged(Location location) {
        LocationUpdates.lat = location.getLatitude();
        LocationUpdates.lng = location.getLongitude();
        "".concat("gps")
                .concat("" + LocationUpdates.lng);
        if (callback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(callback);
            callback = null;
            mLocationRequest = null;
        }
        submitLocApi();
    }
}
