package com.meltevel.adroitauto.workers;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.SubmittedCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVPendingCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVSubmittedCasesActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.LinkImages;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.guestuser.CasesActivity;
import com.meltevel.adroitauto.guestuser.HomeActivity;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.utils.Utility;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CaseSyncWorker extends Worker {

    private Context mContext;

    /**
     * Shared by all worker instances and created lazily, so the first call decides between the
     * channel-aware and the legacy builder.
     */
    private static NotificationManager mNotifyManager;
    private static NotificationManager mNotifyManager1;
    private static NotificationManager mNotifyManager2;
    private static NotificationCompat.Builder mBuilder1;
    private static NotificationCompat.Builder mBuilder2;

    /**
     * Both flags are cleared whenever a sync run stops: no internet, a failed image lookup, or a
     * no-internet failure.
     */
    public static boolean mRunning = false;
    public static boolean isServiceRunning = false;
    /**
     * An empty case_id means the case is known only by rowid.
     */
    String case_id = "";
    String secondary_case_id = "";
    boolean compressFlag;
    int inc, rowid;
    String foldername = "";
    List<LinkImages> linkImagesArrayList = null;


    /**
     * Replaces the progress notice with a final message at id 3 that opens the pending-cases
     * screen.
     */
    public void caseServedNotification(final String title, String res) {
        if (mNotifyManager != null)
            mNotifyManager.cancel(1);
        if (mNotifyManager2 == null) {
            mNotifyManager2 = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder2 = new NotificationCompat.Builder(mContext, "adroitauto");
            else
                mBuilder2 = new NotificationCompat.Builder(mContext);
        }
        // Null, empty, timeout and connection errors all collapse into the one no-internet string;
        // any other message is shown unchanged.
        if (res == null || res.equals("") || res.contains("timeout") || res.equals("http_gateway_timeout") || res.equals("http_client_timeout") ||
                res.equals("http_bad_gateway") || res.equals("http_internal_error") || res.equals("http_req_too_long") ||
                res.contains("failed to connect to ") || res.contains("Failed to connect to ")||res.contains("Sorry! Not connected to internet") ||res.contains("Unable to resolve host"))
            res = mContext.getString(R.string.oops_no_internet);
        Intent mainInt = new Intent(mContext, Pref.getIn().isBGVVuser() ? BGVPendingCasesActivity.class : InternalTabsActivity.class);
        mainInt.putExtra("from", "service");
        // Request code 0 with the same target activity yields the same PendingIntent each time,
        // because extras do not tell intents apart; every caller here sets from=service, so the
        // shared one still carries the right extra.
        PendingIntent mainIntent = PendingIntent.getActivity(mContext, 0, mainInt, PendingIntent.FLAG_IMMUTABLE);

        // The short text appends the folder-sync hint, while the expanded text shows only res.
        mBuilder2.setContentTitle(title)
                .setContentText(res + mContext.getString(R.string.folder_sync_del_from_pending_cases))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(mainIntent)
                .setPriority(Notification.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(res))
                .setOnlyAlertOnce(true);
        // The builder is static and reused, so this clears any progress bar left on it by an
        // earlier post.
        mBuilder2.setProgress(0, 0, false);
        // Cancelling first makes this a fresh notification rather than an update of the one
        // already at id 3, so setOnlyAlertOnce does not silence it.
        mNotifyManager2.cancel(3);
        mNotifyManager2.notify(3, mBuilder2.build());
    }

    /**
     * Reports a failed case at id 3, optionally deletes its row, then either moves on to the next
     * sync or stops, and refreshes open screens.
     */
    public void casefailedNotification(int remove, String res) {
        if (mNotifyManager != null)
            mNotifyManager.cancel(1);
        mNotifyManager2 = (NotificationManager)
                mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mBuilder2 = new NotificationCompat.Builder(mContext, "adroitauto");
        else
            mBuilder2 = new NotificationCompat.Builder(mContext);
        // Shown text; the original message is still checked below
        String s = res;
        if (res == null || res.equals("") || res.contains("timeout") || res.equals("http_gateway_timeout") || res.equals("http_client_timeout") ||
                res.equals("http_bad_gateway") || res.equals("http_internal_error") || res.equals("http_req_too_long") ||
                res.contains("failed to connect to ") || res.contains("Failed to connect to ") ||res.contains("Unable to resolve host")) {
            s = mContext.getString(R.string.oops_no_internet);
            // A connection-type failure forces remove to 0, so the case row is kept for another
            // attempt even when the caller asked for removal.
            remove = 0;
        }
        Intent mainInt = new Intent(mContext, Pref.getIn().isBGVVuser() ? BGVPendingCasesActivity.class : InternalTabsActivity.class);
        mainInt.putExtra("from", "service");
        PendingIntent mainIntent = PendingIntent.getActivity(mContext, 0, mainInt, PendingIntent.FLAG_IMMUTABLE);
        if (secondary_case_id.equalsIgnoreCase("")) {
            // Falls back to the case-id label when case_id is empty; otherwise names case_id.
            mBuilder2.setContentTitle(case_id.equals("") ? mContext.getString(R.string.case_id) : case_id + " failed")
                    .setContentText(s)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setContentIntent(mainIntent)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(s))
                    .setOnlyAlertOnce(true);
        } else {
            // Names the secondary id, yet the fallback still depends on case_id being empty.
            mBuilder2.setContentTitle(case_id.equals("") ? mContext.getString(R.string.case_id) : secondary_case_id + " failed")
                    .setContentText(s)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setContentIntent(mainIntent)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(s))
                    .setOnlyAlertOnce(true);

        }
        // With an empty case_id the row is deleted by its local rowid; either way only rows of the
        // logged-in employee are deleted.
        if (remove == 1)
            if (case_id.equalsIgnoreCase(""))
                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteRowFromCasesTable("" + rowid, Pref.getIn().getEmp_id());
            else
                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteRowFromCasesTableByCaseid(case_id, Pref.getIn().getEmp_id());
        // This tests the original res, not s. A timeout that was only shown as the no-internet
        // text falls through to the connectivity check, so syncing carries on with getSyncCases
        // while the device is online.
        if (res == null || res.equalsIgnoreCase(mContext.getString(R.string.oops_no_internet))) {
            mRunning = false;
            isServiceRunning = false;
        } else {
            if (Utility.checkInternetConnection(mContext))
                getSyncCases();
            else
                mRunning = isServiceRunning = false;
        }
        // Only screens whose static reference is set get refreshed; the BGV assigned-case screen
        // also receives the case id.
        if (Pref.getIn().isBGVVuser()) {
            if (OfflineFragment.context != null)
                OfflineFragment.context.updateData();
            if (BGVAssignedCaseActivity.bgvAssignedCaseActivity != null)
                BGVAssignedCaseActivity.bgvAssignedCaseActivity.updateData(case_id);
        } else {
            if (ExpressFragment.context != null)
                ExpressFragment.context.updateData();
            if (com.meltevel.adroitauto.fragments.OfflineFragment.context != null)
                com.meltevel.adroitauto.fragments.OfflineFragment.context.updateData();
            if (InternalCaseActivity.internalCaseActivity != null)
                InternalCaseActivity.internalCaseActivity.updateData();
            if (DirectCaseFragment.context != null)
                DirectCaseFragment.context.updateData();
            if (AssignedCasesFragment.context != null)
                AssignedCasesFragment.context.updateData();
        }

        mBuilder2.setProgress(0, 0, false);
        mNotifyManager2.cancel(3);
        mNotifyManager2.notify(3, mBuilder2.build());
    }

    /**
     * Success notice; the secondary id is shown in place of case_id when set.
     */
    public void updateNotification() {
        if (mNotifyManager1 == null) {
            mNotifyManager1 = (NotificationManager)
                    mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder1 = new NotificationCompat.Builder(mContext, "adroitauto");
            else
                mBuilder1 = new NotificationCompat.Builder(mContext);
        }
        Intent mainInt;
        if (Pref.getIn().isCustomer()) {
            mainInt = new Intent(mContext, InternalTabsActivity.class);
        } else if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")){
            mainInt = new Intent(mContext, CasesActivity.class);
        } else {
            // Users who are neither customers nor guests land on their submitted-cases list.
            mainInt = new Intent(mContext, Pref.getIn().isBGVVuser() ? BGVSubmittedCasesActivity.class : SubmittedCasesActivity.class);
        }
        mainInt.putExtra("from", "service");
        PendingIntent mainIntent = PendingIntent.getActivity(mContext, 0, mainInt, PendingIntent.FLAG_IMMUTABLE);
        mBuilder1.setContentTitle(mContext.getString(R.string.case_text) + mContext.getString(R.string.myservice_updated))
                .setContentText(mContext.getString(R.string.case_id) + (secondary_case_id.equals("") ? case_id : secondary_case_id) + mContext.getString(R.string.myservice_successfully_submit_to_server))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(mainIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.case_id) + (secondary_case_id.equals("") ? case_id : secondary_case_id) + mContext.getString(R.string.myservice_successfully_submit_to_server)))
                .setPriority(Notification.PRIORITY_MIN)
                .setOnlyAlertOnce(true);
        mBuilder1.setProgress(0, 0, false);
        // cancelAll clears every notification this app has posted, including the progress notice
        // at 1, the failure notice at 3 and the alert at 101, before the success notice goes up as
        // 2.
        mNotifyManager1.cancelAll();
        mNotifyManager1.notify(2, mBuilder1.build());
    }

    private void addNotification() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String id = "CHANNEL_1";
            String name = "Meltevel";

            // Creating a channel whose id already exists does not change its importance.
            makeNotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
        }


        // Below Android O the channel id is ignored.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext, "CHANNEL_1");

        Intent intent;

        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            intent = new Intent(mContext, HomeActivity.class);
        } else {
            intent = new Intent(mContext, com.meltevel.adroitauto.activities.HomeActivity.class);
        }

        intent.putExtra("from", "taskremoved");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);


        notificationBuilder
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentTitle(mContext.getString(R.string.myservice_meltevel_auto))
                .setContentIntent(pendingIntent)
                .setContentText(mContext.getString(R.string.myservice_app_closed_alert))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(mContext.getString(R.string.myservice_app_closed_alert)));


        NotificationManager notifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.notify(101, notificationBuilder.build());
    }

    /**
     * Callers must check for SDK 26 or later first, as addNotification does.
     */
    @RequiresApi(api = 26)
    void makeNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setShowBadge(true); // set false to disable badges, Oreo exclusive

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);

    }

    /**
     * For each linked file, decides whether to upload it, compress it first, or fail the case,
     * then starts the upload or the linking step.
     */
    public void getLinkedImages(CreateCase createCase) {
        compressFlag = false;
        linkImagesArrayList = null;
        ArrayList<LinkImages> images = new ArrayList<>();
        // The lookup runs on the io scheduler and onComplete on the main thread; where subscribeOn
        // sits in the chain does not matter.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                linkImagesArrayList = LocalDB.getInstance(mContext).getDb().meltevelDao().getlinkedImages(createCase.getCase_id());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (linkImagesArrayList != null & linkImagesArrayList.size() > 0) {
                            for (int i = 0; i < linkImagesArrayList.size(); i++) {
                                CapturedImages capturedImages = LocalDB.getInstance(mContext).getDb().meltevelDao().getCapturedImagesDataByPath(linkImagesArrayList.get(i).getImage_path());
                                if (capturedImages != null) {
                                    // For an unuploaded video with a captured row: when
                                    // videoFileIsCorrupted returns true and the file is under 5
                                    // MB, compressVideo takes over and the loop stops; at 5 MB or
                                    // more it is uploaded as is; when it returns false the case
                                    // fails.
                                    if (capturedImages.getUploaded().equalsIgnoreCase("n") && capturedImages.getImage_path().contains(".mp4")) {
                                        if (Utility.videoFileIsCorrupted(mContext, capturedImages.getImage_path())) {
                                            if (Utility.isFileLessThan5MB(new File(capturedImages.getImage_path()))) {
                                                compressFlag = true;
                                                compressVideo(capturedImages.getImage_path(), linkImagesArrayList.get(i).getFolderpath(), linkImagesArrayList.get(i).getFoldername(), createCase);
                                                break;
                                            } else {
                                                images.add(linkImagesArrayList.get(i));
                                            }
                                        } else {
                                            compressFlag = true;
                                            casefailedNotification(mContext.getString(R.string.folder_sync_video_corrupted));
                                            break;
                                        }
                                    } else if (linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("n") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("c")) {
                                        if (capturedImages.getImage_path().contains(".mp4")) {
                                            File file = new File(linkImagesArrayList.get(i).getImage_path());
                                            if (file.exists()) {
                                                images.add(linkImagesArrayList.get(i));
                                            } else {
                                                // If the original video is gone, the compressed copy
                                                // is tried next, then the compressor's temp output,
                                                // both named after this worker's foldername field.
                                                // If neither exists the file is skipped without
                                                // error.
                                                File compressedvideo = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                                                if (compressedvideo.exists()) {
                                                    linkImagesArrayList.get(i).setImage_path(compressedvideo.getAbsolutePath());
                                                    images.add(linkImagesArrayList.get(i));
                                                } else {
                                                    File file1 = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor" + "/" + "Temp/", foldername + ".mp4");
                                                    if (file1.exists()) {
                                                        linkImagesArrayList.get(i).setImage_path(file1.getAbsolutePath());
                                                        images.add(linkImagesArrayList.get(i));
                                                    }

                                                }

                                            }
                                        } else {
                                            images.add(linkImagesArrayList.get(i));
                                        }

                                    }
                                } else {
                                    // With no captured row, the same rules apply to the link's own
                                    // path and state, without the fallback paths.
                                    if (linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("n") || linkImagesArrayList.get(i).getUploaded().equalsIgnoreCase("c")) {
                                        if (linkImagesArrayList.get(i).getImage_path().contains(".mp4")) {
                                            if (Utility.videoFileIsCorrupted(mContext, linkImagesArrayList.get(i).getImage_path())) {
                                                if (Utility.isFileLessThan5MB(new File(linkImagesArrayList.get(i).getImage_path()))) {
                                                    compressFlag = true;
                                                    compressVideo(linkImagesArrayList.get(i).getImage_path(), linkImagesArrayList.get(i).getFolderpath(), linkImagesArrayList.get(i).getFoldername(), createCase);
                                                    break;
                                                } else {
                                                    images.add(linkImagesArrayList.get(i));
                                                }
                                            } else {
                                                compressFlag = true;
                                                casefailedNotification(mContext.getString(R.string.folder_sync_video_corrupted));
                                                break;
                                            }

                                        } else {
                                            images.add(linkImagesArrayList.get(i));
                                        }
                                    }


                                }

                            }
                        }
                        // compressFlag means compression or a failure already took over, so
                        // nothing else starts here.
                        if (!compressFlag && mRunning) {
                            if (images.size() > 0) {
                                // inc is the position in images from which apiCall uploads.
                                inc = 0;
                                // The folder name comes from the first linked row. With nothing to
                                // upload, linking is submitted directly.
                                apiCall(images, linkImagesArrayList.get(0).getFoldername(), createCase);
                            } else
                                submitCaseLinking(createCase);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup ends the sync run.
                        mRunning = isServiceRunning = false;
                    }
                });
    }
}
