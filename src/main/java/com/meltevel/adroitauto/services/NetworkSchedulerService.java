/*
 * Watches network connectivity while a scheduled job runs and starts the upload services when
 * local work is waiting. onStartJob sets a repeating alarm that fires ConnectivityReceiver about
 * every minute and registers that receiver for the connectivity broadcast. The receiver reports
 * back through onNetworkConnectionChanged. When the device is online and a user is logged in,
 * getSyncCases and getFolders query the local database on an io thread and then, on the main
 * thread, start MyService or FolderSyncService if rows are waiting and the service's static
 * running flag is false. When no cases remain, getSyncCases stops MyService and cancels the alarm.
 * The table_cases and folderList fields are written on the io thread and read in the matching
 * onComplete, so overlapping calls share them.
 */
package com.meltevel.adroitauto.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.utils.Utility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NetworkSchedulerService extends JobService implements ConnectivityReceiver.ConnectivityReceiverListener {

    /**
     * Action of the platform connectivity-change broadcast; used as the receiver filter in
     * onStartJob.
     */
    public static final String CONNECTIVITY_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private static final String TAG = "NetworkSchedulerService";
    private ConnectivityReceiver mConnectivityReceiver;
    public List<Table_Cases> table_cases;
    private AlarmManager alarmMgr;
    /**
     * Kept so getSyncCases can cancel exactly the alarm that onStartJob scheduled.
     */
    private PendingIntent alarmIntent;
    public List<Folder> folderList;

    @Override
    public void onCreate() {
        super.onCreate();

        if(alarmIntent==null) {
            alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(getApplicationContext(), ConnectivityReceiver.class);
            // Broadcast PendingIntent aimed at ConnectivityReceiver with request code 0; each
            // alarm fire delivers it to that receiver.
            alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }

        // The receiver is given this service, which implements its listener interface, so
        // connectivity callbacks arrive in onNetworkConnectionChanged.
        mConnectivityReceiver = new ConnectivityReceiver(NetworkSchedulerService.this);
    }

    /**
     * Schedules a repeating alarm that triggers the connectivity receiver and registers
     * that receiver for connectivity changes.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            if (alarmMgr != null) {
                // First fire is 60000 ms (one minute) from now, then repeats every 60000 ms. It is
                // inexact, so the system may batch fires, and ELAPSED_REALTIME_WAKEUP wakes the
                // device. Once getSyncCases has nulled alarmMgr, this instance no longer schedules
                // the alarm.
                alarmMgr.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000, 60000, alarmIntent);
            }

            // Failures are reported to Crashlytics, and the job is still reported as running.
            registerReceiver(mConnectivityReceiver,
                    new IntentFilter(CONNECTIVITY_ACTION));

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();

        }

        // Returning true tells the system the job keeps working after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        try {

            // One last case check runs before the receiver is unregistered. Returning true asks
            // the system to reschedule the job.
            getSyncCases();

            if (mConnectivityReceiver != null)
                unregisterReceiver(mConnectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;
    }

    /**
     * Callback delivered when the network connection changes while the job is scheduled.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        String message = isConnected ? getString(R.string.connected_to_internet) : getString(R.string.not_connected_to_internet);

        // The sync path runs only when the device is online and the user is logged in; in every
        // other case, Utility.serviceParams is called.
        if (isConnected && Pref.getIn().getUserLoginStatus()) {

                getSyncCases();

                // call folder

                if (!Pref.getIn().isBGVVuser()) {
                    // Folder sync is skipped for BGV users.
                    getFolders();

                }

        } else {
            Utility.serviceParams(this);
        }

    }

    public void getFolders() {

        // Because of subscribeOn, the query runs on the io scheduler, and onComplete runs on the
        // main thread. onError is empty, so query failures are dropped silently.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Only folders matching the "2" argument are fetched.
                folderList = LocalDB.getInstance(NetworkSchedulerService.this).getDb().meltevelDao().getAllFolder("2");
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        try {
                            // FolderSyncService starts only if folders were found, the network
                            // check passes and its static flag says it is not running. From Oreo
                            // it must be started with startForegroundService.
                            if (folderList != null && folderList.size() > 0) {
                                if (Utility.checkInternetConnection(NetworkSchedulerService.this)) {
                                        if (!FolderSyncService.isFolderServiceRunning) {
                                            Intent intent = new Intent(NetworkSchedulerService.this, FolderSyncService.class);
                                            intent.setAction("start");

                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                ContextCompat.startForegroundService(NetworkSchedulerService.this, intent);

                                            } else {
                                                startService(intent);
                                            }
                                        }
                                } else {
                                    Utility.serviceParams(NetworkSchedulerService.this);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }

    public void getSyncCases() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {


                // Pending cases are filtered by the stored employee id and by "bgv" or "normal"
                // depending on the BGV flag.
                table_cases = LocalDB.getInstance(NetworkSchedulerService.this).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        try {
                            // A non-empty result with a network connection starts MyService. A
                            // non-empty result without a connection goes to Utility.serviceParams.
                            // An empty or null result goes to the cleanup branch below.
                            if (table_cases != null && table_cases.size() > 0) {
                                if (Utility.checkInternetConnection(NetworkSchedulerService.this)) {


                                    try {
                                        if (!MyService.isServiceRunning) {
                                            Intent intent = new Intent(NetworkSchedulerService.this, MyService.class);
                                            intent.setAction("start");
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                // Uses the application context, whereas getFolders
                                                // passes the service itself; both start the service
                                                // the same way.
                                                ContextCompat.startForegroundService(getApplicationContext(), intent);
                                            } else {
                                                startService(intent);
                                            }
                                        }
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                        e.printStackTrace();
                                    }
                                } else {
                                    Utility.serviceParams(NetworkSchedulerService.this);
                                }
                            } else {
                                try {
                                    // No cases are pending, so MyService is stopped if its flag
                                    // shows it running.
                                    Utility.serviceParams(NetworkSchedulerService.this, 0);

                                    if (MyService.isServiceRunning) {

                                        Intent intent = new Intent(NetworkSchedulerService.this, MyService.class);
                                        intent.setAction("stop");
                                        stopService(intent);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }

                                try {
                                    // The alarm is cancelled, and both fields are nulled. A repeat
                                    // call then skips this block, and onStartJob no longer
                                    // reschedules the alarm.
                                    if (alarmMgr != null) {
                                        alarmMgr.cancel(alarmIntent);
                                        alarmMgr = null;
                                        alarmIntent = null;
                                    }

                                } catch (Exception e) {
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the component is started through startService and then killed, the system does not
        // recreate it.
        return START_NOT_STICKY;
    }

}
