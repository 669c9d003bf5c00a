/*
 * Reacts to connectivity broadcasts in one of two modes. Built with a listener, it only reports
 * whether a network is active or connecting. Built without one, a lost network calls
 * Utility.serviceParams. A regained network reads pending cases, and for non-BGV users folders,
 * from LocalDB on an io thread. Then, on the main thread, it starts, restarts or stops MyService
 * and FolderSyncService according to what was found. Query results pass from the background action
 * to the completion callback through the table_cases and folderList fields.
 */
package com.meltevel.adroitauto.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.Utility;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * Written on an io thread by getSyncCases and read on the main thread in its onComplete; it
     * keeps the last query result afterwards.
     */
    public List<Table_Cases> table_cases;

    List<Folder> folderList = null;
    private ConnectivityReceiverListener mConnectivityReceiverListener;

    /**
     * Leaves the listener null, so onReceive takes the service-sync branch. The platform needs a
     * no-arg constructor to create a receiver itself.
     */
    public ConnectivityReceiver() {
        super();
    }

    /**
     * With a listener set, onReceive only forwards the connection state and never touches the
     * services.
     */
    public ConnectivityReceiver(ConnectivityReceiverListener listener) {
        super();
        mConnectivityReceiverListener = listener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {


        if (mConnectivityReceiverListener != null) {

            mConnectivityReceiverListener.onNetworkConnectionChanged(isConnected(context));


        } else {


            if (!isConnected(context)) {


                Utility.serviceParams(context);

            } else {
                // Both queries are scheduled independently on io threads, so their completions may
                // arrive in either order.
                getSyncCases(context);

                // BGV users skip folder syncing entirely; their cases are still synced, with bgv
                // passed as the case type.
                if (!Pref.getIn().isBGVVuser()) {
                    getFolders(context);
                }
            }
        }

    }

    public void getFolders(final Context context) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Runs on an io thread because of subscribeOn. The result goes into a field
                // because a Completable passes no value to onComplete.
                folderList = LocalDB.getInstance(context).getDb().meltevelDao().getAllFolder("2");

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                try {
                    // Folders plus internet start FolderSyncService unless its static flag says it
                    // is already running. A null or empty list clears the flag and stops the
                    // service.
                    if (folderList != null && folderList.size() > 0) {
                        if (Utility.checkInternetConnection(context)) {
                            if (!FolderSyncService.isFolderServiceRunning) {
                                Intent serviceIntent = new Intent(context, FolderSyncService.class);
                                serviceIntent.setAction("start");
                                // From API 26 a background app must start the service as a
                                // foreground service, which then has to call startForeground soon
                                // after.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ContextCompat.startForegroundService(context, serviceIntent);
                                } else {

                                    context.startService(serviceIntent);
                                }
                            }
                        } else {
                            // Folders exist but the internet check failed, so the same
                            // serviceParams call as on a disconnect is made.
                            Utility.serviceParams(context);
                        }
                    } else {
                        // Clearing the flag before stopping lets a later broadcast that finds
                        // folders start the service again.
                        FolderSyncService.isFolderServiceRunning = false;

                        Intent serviceIntent = new Intent(context, FolderSyncService.class);
                        serviceIntent.setAction("stop");
                        context.stopService(serviceIntent);
                    }
                } catch (Exception e) {
                    // Failures while starting or stopping are recorded to Crashlytics instead of
                    // escaping the callback.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(Throwable e) {


            }
        });
    }

    public void getSyncCases(final Context context) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Cases are filtered by the employee id from Pref and by type: bgv for BGV users,
                // normal otherwise.
                table_cases = LocalDB.getInstance(context).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                try {

                    // Example: three pending cases, MyService not running and internet present, so
                    // it is started. With MyService already running, it is stopped and started
                    // again. Zero cases or a null result call serviceParams(context, 0).
                    if (table_cases != null && table_cases.size() > 0) {




                        if (!MyService.isServiceRunning) {
                            if (Utility.checkInternetConnection(context)) {
                                if (!MyService.isServiceRunning) {
                                    Intent serviceIntent = new Intent(context, MyService.class);
                                    serviceIntent.setAction("start");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        ContextCompat.startForegroundService(context, serviceIntent);
                                    } else {
                                        context.startService(serviceIntent);
                                    }
                                }
                            } else {
                                Utility.serviceParams(context);
                            }
                        } else {
                            // A running MyService is sent stop first. The flag is cleared so the
                            // restart below can start it again.
                            MyService.isServiceRunning = false;
                            Intent serviceIntent = new Intent(context, MyService.class);
                            serviceIntent.setAction("stop");
                            context.stopService(serviceIntent);
                            if (Utility.checkInternetConnection(context)) {
                                if (!MyService.isServiceRunning) {
                                    Intent myServiceIntent = new Intent(context, MyService.class);
                                    myServiceIntent.setAction("start");
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        ContextCompat.startForegroundService(context, myServiceIntent);
                                    } else {
                                        context.startService(myServiceIntent);
                                    }
                                }
                            } else {
                                Utility.serviceParams(context);
                            }
                        }

                    } else {
                        Utility.serviceParams(context, 0);
                    }
                } catch (Exception e) {
                    // Failures here only print a stack trace, whereas getFolders reports them to
                    // Crashlytics.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                String s = "Case Data not available" + e.getMessage();


            }
        });

    }

    /**
     * Returns false when there is no active network. It returns true while a network is still
     * connecting, not only once it is connected.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();
    }

    /**
     * Called on every broadcast received by a receiver built with a listener, with the current
     * result of isConnected.
     */
    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
