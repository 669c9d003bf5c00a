/*
 * Keeps the app running as a foreground service by posting an ongoing notification when the
 * service is created and again on every start command. onStartCommand first releases the wake lock
 * a WakefulBroadcastReceiver may hold (below Oreo), then calls addNotification. addNotification
 * creates the "CHANNEL_1" channel on Oreo and later, builds a notification whose tap opens one of
 * two home screens depending on the stored login type, and passes it to startForeground.
 */
package com.meltevel.adroitauto.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.guestuser.HomeActivity;

public class MyBackGroundService extends Service {



    @Override
    public void onCreate() {
        super.onCreate();

        // Promoting to foreground here as well as in onStartCommand means the notification is up
        // as soon as the instance exists; a service started with startForegroundService on Oreo
        // and later must call startForeground quickly.
        addNotification();
    }

    /**
     * Posts a plain notification on a separate "Folder_channel" with case_id as title and emp_id
     * as text. The channel is created only from Oreo, where NotificationChannel exists.
     * Notification id 1 means a later post here replaces the earlier one.
     */
    private void createNotificationChannel(String case_id, String emp_id) {

        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        //check if sdk is greater than or equal to oreo, then create notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel("Folder_channel", "folder_sync", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), "Folder_channel")
                .setContentTitle(case_id)
                .setContentText(emp_id)
                .setSmallIcon(R.mipmap.meltevel_noti);
        Notification notification = mBuilder.build();

        notificationManager.notify(1, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // completeWakefulIntent releases the wake lock taken by startWakefulService. The null
            // check skips starts that carry no intent.
            if (intent != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        addNotification();


        // If the process is killed, the system recreates the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }



    /**
     * Callers must check the API level first, as addNotification does. Calling it again with an
     * existing id does not reset settings the user changed.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    void makeNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(
                id, name, importance);
        channel.setShowBadge(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

    }

    private void addNotification() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            makeNotificationChannel("CHANNEL_1", "Meltevel", NotificationManager.IMPORTANCE_DEFAULT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "CHANNEL_1");

        Intent m_intent;
            // A login type of "guest" (any case) opens the guest HomeActivity; any other value
            // opens the main HomeActivity. Both intents carry from=taskremoved.
            if(Pref.getIn().getLoginType().equalsIgnoreCase("guest"))
                m_intent = new Intent(this, HomeActivity.class);
            else
                m_intent = new Intent(this, com.meltevel.adroitauto.activities.HomeActivity.class);
            m_intent.putExtra("from", "taskremoved");
        // Request code 0 with FLAG_IMMUTABLE; an immutable or mutable flag is required from
        // Android 12.
        PendingIntent m_pendingIntent = PendingIntent.getActivity(this, 0, m_intent, PendingIntent.FLAG_IMMUTABLE);
        // Build notification
        builder.setSmallIcon(R.mipmap.meltevel_noti)
                .setContentTitle(getString(R.string.myservice_meltevel_auto))
                .setContentIntent(m_pendingIntent)
                .setContentText(getString(R.string.myservice_app_closed_alert))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getString(R.string.myservice_app_closed_alert)));
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 101 differs from the id 1 used in createNotificationChannel, so the two notifications
        // do not replace each other.
        startForeground(101, builder.build());

    }
}
