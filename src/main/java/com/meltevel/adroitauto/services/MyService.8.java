package com.meltevel.adroitauto.services;

import android.app.AlarmManager;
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
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.SubmittedCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVPendingCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVSubmittedCasesActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.fragments.OfflineFragment;
import com.meltevel.adroitauto.guestuser.CasesActivity;
import com.meltevel.adroitauto.guestuser.HomeActivity;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.utils.NotificationActivityNew;
import com.meltevel.adroitauto.utils.Utility;
import java.util.Date;

/**
 * Background service that handles the foreground notifications, case updates
 * and notification channel setup.
 */
public class MyService extends Service {

    /**
     * An empty case_id means the local row is identified by rowid instead.
     */
    String case_id = "";
    String secondary_case_id = "";
    int rowid;
    /**
     * These flags are static, so other components can read them without a reference to the
     * service. casefailedNotification clears both together when the run stops.
     */
    public static boolean mRunning;
    public static boolean isServiceRunning = false;
    private static NotificationCompat.Builder mBuilder2;
    private static NotificationCompat.Builder mBuilder1;
    private static NotificationManager mNotifyManager;
    private static NotificationManager mNotifyManager1;
    private static NotificationManager mNotifyManager2;
    PendingIntent pendingIntent = null;
    AlarmManager alarmManager = null;
    NotificationManager notificationManager = null;

    private void forceLogoutNotification(int status, String title, String message) {
        try {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // This clears every notification of the app before teardown, including the progress
            // and result notices from the other methods.
            manager.cancelAll();

            stopMyService(1);

            if (pendingIntent != null && alarmManager != null)
                alarmManager.cancel(pendingIntent);

            // On API 23 and later all scheduled jobs of the app are cancelled; below that,
            // ConnectivityReceiver is disabled instead. DONT_KILL_APP keeps the process alive
            // while the component state changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).cancelAll();
            else {
                ComponentName receiver = new ComponentName(this, ConnectivityReceiver.class);
                PackageManager pm = getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        try {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.meltevel_noti);

            Intent intent1 = new Intent(this, NotificationActivityNew.class);
            intent1.putExtra("push_msg", message);
            intent1.putExtra("push_img_url", "");
            intent1.putExtra("push_id", "9");
            intent1.putExtra("push_name", title);
            intent1.putExtra("push_title", title);
            intent1.putExtra("push_screen_name", title);
            intent1.setAction("0");
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The request code is the current time in seconds, reduced modulo Integer.MAX_VALUE,
            // plus 1000. Each logout notice therefore gets its own PendingIntent and does not
            // match an earlier one. For example, 1,700,000,000 s gives request code 1,700,001,000.
            PendingIntent intent = PendingIntent.getActivity(this, (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE) + 1000, intent1, PendingIntent.FLAG_IMMUTABLE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder builder = null;
            // The channel "adroitauto" is created here on Android O and later. The other methods
            // build with the same id and depend on the channel already existing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("adroitauto", "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getManager(getApplicationContext()).createNotificationChannel(channel);
                builder = new NotificationCompat.Builder(MyService.this, "adroitauto");
            } else {
                // Before O there are no channels, and the id passed here is not used.
                builder = new NotificationCompat.Builder(getApplicationContext(), "");
            }

            builder.setSmallIcon(R.mipmap.meltevel_noti);
            builder.setLargeIcon(icon);
            builder.setWhen(System.currentTimeMillis());
            builder.setColor(ContextCompat.getColor(this, R.color.primary));
            builder.setContentTitle(title);
            builder.setContentText(message);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style.setBigContentTitle(title);
            style.bigText(message);
            builder.setStyle(style);
            builder.setContentIntent(intent);
            builder.setSound(soundUri);
            builder.setAutoCancel(true);

            // The second clear happens right before posting, so the logout notice is the only one
            // left.
            getManager(getApplicationContext()).cancelAll();
            Notification notfication = builder.build();
            // The notification id is the same seconds value without the +1000, for example
            // 1,700,000,000. In practice it is far above the fixed ids 2, 3 and 101 used
            // elsewhere, and the service goes to the foreground under it.
            startForeground((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE), notfication);


            // With status 1 the local case row is deleted. It is found by rowid when case_id is
            // empty, otherwise by case_id, and in both cases only for the current employee id.
            if (status == 1) {
                if (case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(this).getDb().meltevelDao().deleteRowFromCasesTable(rowid + "", Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(this).getDb().meltevelDao().deleteRowFromCasesTableByCaseid(case_id, Pref.getIn().getEmp_id());
                }
            }
            Utility.serviceParams(this, 0);
            // This refreshes whichever case screens are open. Each static reference is null when
            // its screen is not showing, so the null checks are required.
            if (Pref.getIn().isBGVVuser()) {
                if (com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context != null)
                    com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context.updateData();
                if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null)
                    BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateData(case_id);
            } else {
                if (ExpressFragment.context != null)
                    ExpressFragment.context.updateData();
                if (OfflineFragment.context != null)
                    OfflineFragment.context.updateData();
                if (InternalCaseActivity.internalCaseActivity != null)
                    InternalCaseActivity.internalCaseActivity.updateData();
                if (DirectCaseFragment.context != null)
                    DirectCaseFragment.context.updateData();
                if (AssignedCasesFragment.context != null)
                    AssignedCasesFragment.context.updateData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The manager is cached on first use; once it is set, the context passed later is ignored.
     */
    private NotificationManager getManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void caseServedNotification(String title, String res) {
        //cancel progress notification
        if (mNotifyManager != null)
            mNotifyManager.cancel(1);
        // The manager and builder are static and created only once. Later calls reuse the same
        // builder, which may be the one casefailedNotification last assigned, so every field that
        // must change is set again below.
        if (mNotifyManager2 == null) {
            mNotifyManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder2 = new NotificationCompat.Builder(MyService.this, "adroitauto");
            else
                mBuilder2 = new NotificationCompat.Builder(MyService.this);

        }
        // The null check comes first so the later calls on res cannot throw. Empty, timeout,
        // gateway, connect and host-resolution texts are all replaced by the no-internet message.
        if (res == null || res.equals("") || res.contains("timeout") || res.equals("http_gateway_timeout")
                || res.equals("http_client_timeout") || res.equals("http_bad_gateway")
                || res.equals("http_internal_error") || res.equals("http_req_too_long")
                || res.contains("failed to connect to ") || res.contains("Failed to connect to ") || res.contains("Sorry! Not connected to internet") || res.contains("Unable to resolve host"))
            res = getString(R.string.oops_no_internet);

        //intent to start after notification click
        Intent myIntent;
        if (Pref.getIn().isBGVVuser())
            myIntent = new Intent(this, BGVPendingCasesActivity.class);
        else
            myIntent = new Intent(this, InternalTabsActivity.class);
        myIntent.putExtra("from", "service");
        // The request code is 0 and the target depends only on the user type. An existing
        // PendingIntent for the same activity is matched and reused, because extras are not part
        // of PendingIntent matching.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

        //start new notification
        mBuilder2.setContentTitle(title)
                .setContentText(res + getString(R.string.folder_sync_del_from_pending_cases))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(res))
                .setOnlyAlertOnce(true);
        mBuilder2.setProgress(0, 0, false);
        // Notification 3 is cancelled and then posted again through startForeground. The service
        // stays in the foreground under id 3, and the old result does not linger.
        mNotifyManager2.cancel(3);
        Notification notification2 = mBuilder2.build();
        startForeground(3, notification2);


    }

    public void casefailedNotification(int status, String res) {
        //cancel progress notification
        if (mNotifyManager != null)
            mNotifyManager.cancel(1);
        //start new notification
        mNotifyManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mBuilder2 = new NotificationCompat.Builder(MyService.this, "adroitauto");
        else
            mBuilder2 = new NotificationCompat.Builder(MyService.this);
        String message = res;
        // This is the same error list as in caseServedNotification, except the "Sorry! Not
        // connected to internet" text, which is shown unchanged here.
        if (res == null || res.equals("") || res.contains("timeout") || res.equals("http_gateway_timeout")
                || res.equals("http_client_timeout") || res.equals("http_bad_gateway")
                || res.equals("http_internal_error") || res.equals("http_req_too_long")
                || res.contains("failed to connect to ") || res.contains("Failed to connect to ") || res.contains("Unable to resolve host")) {
            message = getString(R.string.oops_no_internet);
            // Network-type failures force status to 0, so the local case row below is kept rather
            // than deleted.
            status = 0;
        }
        //intent to start after notification click
        Intent myIntent;
        if (Pref.getIn().isBGVVuser())
            myIntent = new Intent(this, BGVPendingCasesActivity.class);
        else
            myIntent = new Intent(this, InternalTabsActivity.class);
        myIntent.putExtra("from", "service");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

        // When a secondary case id exists, the title shows it, but the fallback title is still
        // chosen by whether case_id is empty.
        if (secondary_case_id.equalsIgnoreCase("")) {
            if (Pref.getIn().isIsMnova()) {
                mBuilder2.setContentTitle(case_id.equals("") ? getString(R.string.case_id_mnova) : case_id + " failed")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setOnlyAlertOnce(true);
            } else {
                mBuilder2.setContentTitle(case_id.equals("") ? getString(R.string.case_id) : case_id + " failed")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setOnlyAlertOnce(true);
            }
        } else {
            if (Pref.getIn().isIsMnova()) {
                mBuilder2.setContentTitle(case_id.equals("") ? getString(R.string.case_id_mnova) : secondary_case_id + " failed")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setOnlyAlertOnce(true);
            } else {
                mBuilder2.setContentTitle(case_id.equals("") ? getString(R.string.case_id) : secondary_case_id + " failed")
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setOnlyAlertOnce(true);
            }
        }
        if (status == 1) {
            if (case_id.equalsIgnoreCase("")) {
                LocalDB.getInstance(this).getDb().meltevelDao().deleteRowFromCasesTable(rowid + "", Pref.getIn().getEmp_id());
            } else {
                LocalDB.getInstance(this).getDb().meltevelDao().deleteRowFromCasesTableByCaseid(case_id, Pref.getIn().getEmp_id());
            }
        }
        // This compares the original res, not message. Only a res that already equals the
        // no-internet text ends the run here. A timeout text remapped above still reaches the
        // connectivity check below.
        if (res.equalsIgnoreCase(getResources().getString(R.string.oops_no_internet))) {
            Utility.serviceParams(this, 0);
            mRunning = false;
            isServiceRunning=false;
        } else {
            // For any failure other than the no-internet text, processing continues through
            // getSyncCases only while a connection exists. Otherwise the running flags are
            // cleared.
            if (Utility.checkInternetConnection(this)) {

                getSyncCases();
            } else {
                mRunning = false;
                isServiceRunning=false;
                Utility.serviceParams(this, 0);
            }
        }
        // This runs after the row deletion, so open lists reload without the deleted case.
        if (Pref.getIn().isBGVVuser()) {
            if (com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context != null)
                com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context.updateData();
            if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null)
                BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateData(case_id);
        } else {
            if (ExpressFragment.context != null)
                ExpressFragment.context.updateData();
            if (OfflineFragment.context != null)
                OfflineFragment.context.updateData();
            if (InternalCaseActivity.internalCaseActivity != null)
                InternalCaseActivity.internalCaseActivity.updateData();
            if (DirectCaseFragment.context != null)
                DirectCaseFragment.context.updateData();
            if (AssignedCasesFragment.context != null)
                AssignedCasesFragment.context.updateData();
        }
        // The notification is built last, after the database work and the screen refresh.
        mBuilder2.setProgress(0, 0, false);
        mNotifyManager2.cancel(3);
        Notification notification2 = mBuilder2.build();
        startForeground(3, notification2);
    }

    /**
     * This posts the success notification. When from is 2, the later setter calls overwrite the
     * text with the payment-pending variant.
     */
    public void updateNotification(int from) {
        if (mNotifyManager1 == null) {
            mNotifyManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder1 = new NotificationCompat.Builder(MyService.this, "adroitauto");
            else
                mBuilder1 = new NotificationCompat.Builder(MyService.this);
        }
        Intent myIntent;
        // Customers always open InternalTabsActivity whatever the login type. After that, guests
        // are checked, then BGV users.
        if (Pref.getIn().isCustomer()) {
            myIntent = new Intent(this, InternalTabsActivity.class);
        } else {
            if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                myIntent = new Intent(this, CasesActivity.class);
            } else {
                if (Pref.getIn().isBGVVuser())
                    myIntent = new Intent(this, BGVSubmittedCasesActivity.class);
                else
                    myIntent = new Intent(this, SubmittedCasesActivity.class);
            }
        }

        myIntent.putExtra("from", "service");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
        if (Pref.getIn().isIsMnova()) {
            // The case shown is secondary_case_id when it is present, otherwise case_id.
            mBuilder1.setContentTitle(getString(R.string.case_text_mnova) + getString(R.string.myservice_updated))
                    .setContentText(getString(R.string.case_id_mnova) + (secondary_case_id.equals("") ? case_id : secondary_case_id) + getString(R.string.myservice_successfully_submit_to_server))
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText (getString(R.string.case_id_mnova) + (secondary_case_id.equals("") ? case_id : secondary_case_id) + getString(R.string.myservice_successfully_submit_to_server)))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setOnlyAlertOnce(true);        } else {

        mBuilder1.setContentTitle(getString(R.string.case_text) + getString(R.string.myservice_updated))
                .setContentText(getString(R.string.case_id)+(secondary_case_id.equals("") ? case_id : secondary_case_id) +getString(R.string.myservice_successfully_submit_to_server))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.case_id)+(secondary_case_id.equals("") ? case_id : secondary_case_id) +getString(R.string.myservice_successfully_submit_to_server)))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOnlyAlertOnce(true);
    }
        if(from==2){
            if (Pref.getIn().isIsMnova()) {
                mBuilder1.setContentTitle(getString(R.string.case_text_mnova) + getString(R.string.myservice_updated))
                        .setContentText(getString(R.string.case_id_mnova) + (secondary_case_id.equals("") ? case_id : secondary_case_id) + getString(R.string.myservice_successfully_submit_to_server_payment_pending))
                        .setAutoCancel(true)
                        .setSmallIcon(R.mipmap.meltevel_noti)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText (getString(R.string.case_id_mnova) + (secondary_case_id.equals("") ? case_id : secondary_case_id) + getString(R.string.myservice_successfully_submit_to_server_payment_pending)))
                        .setPriority(NotificationCompat.PRIORITY_MIN)
                        .setOnlyAlertOnce(true);        } else {

            mBuilder1.setContentTitle(getString(R.string.case_text) + getString(R.string.myservice_updated))
                    .setContentText(getString(R.string.case_id)+(secondary_case_id.equals("") ? case_id : secondary_case_id) +getString(R.string.myservice_successfully_submit_to_server_payment_pending))
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.case_id)+(secondary_case_id.equals("") ? case_id : secondary_case_id) +getString(R.string.myservice_successfully_submit_to_server_payment_pending)))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setOnlyAlertOnce(true);
        }
    }
        mBuilder1.setProgress(0, 0, false);
        // cancelAll removes every notification of the app, including failure notice 3, before the
        // success notice takes id 2.
        mNotifyManager1.cancelAll();

        //starting notification update on service
        Notification notification = mBuilder1.build();
        startForeground(2, notification);
    }


    /**
     * This posts the notice that the app was closed, on channel CHANNEL_1, and makes it the
     * foreground notification under id 101.
     */
    private void addNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "CHANNEL_1";
            makeNotificationChannel(id, "Meltevel", NotificationManager.IMPORTANCE_DEFAULT);
        }
        // The builder uses "CHANNEL_1" on every version; before O the id has no effect.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "CHANNEL_1");
        Intent myIntent;
        // Guest logins open the guestuser HomeActivity; all other logins open the activities
        // HomeActivity.
        if(Pref.getIn().getLoginType().equalsIgnoreCase("guest"))
            myIntent=new Intent(this, HomeActivity.class);
        else
            myIntent = new Intent(this, com.meltevel.adroitauto.activities.HomeActivity.class);
        myIntent.putExtra("from", "taskremoved");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.mipmap.meltevel_noti)
                .setContentTitle(getString(R.string.myservice_meltevel_auto))
                .setContentIntent(pendingIntent)
                .setContentText(getString(R.string.myservice_app_closed_alert))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.myservice_app_closed_alert)));
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        startForeground(101, builder.build());

    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    void makeNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setShowBadge(true); // set false to disable badges, Oreo exclusive

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);

        notificationManager.createNotificationChannel(channel);

    }
    @Override
    public void onTaskRemoved(Intent rootIntent){
        super.onTaskRemoved(rootIntent);

    }
}
