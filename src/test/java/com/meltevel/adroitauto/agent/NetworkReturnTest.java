package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.work.WorkManager;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.services.NetworkSchedulerService;
import com.meltevel.adroitauto.utils.AppConstants;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 51: a case queued while offline; when the network returns the connectivity broadcast starts the upload service. */
public class NetworkReturnTest extends JobTest {

    @Test
    public void queuedCaseStartsUploadWhenNetworkReturns() throws Exception {
        Login.asExecutive("FE1", "pass123");
        Application app = (Application) context;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        SaveOffline.callTable_Cases(context, "AC1002", "1");
        waitFor(() -> !noWorker(AppConstants.TAG_CASE_SYNC_WORKER), 5000);
        assertFalse(LocalDB.getInstance(context).getDb().meltevelDao().getAllSynCases("102", "normal").isEmpty());
        NetworkSchedulerService job = Robolectric.buildService(NetworkSchedulerService.class).create().get();
        job.onStartJob(null);
        assertFalse(startedUpload(app));

        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> startedUpload(app), 5000);
    }

    private boolean noWorker(String name) {
        try {
            return WorkManager.getInstance(context).getWorkInfosForUniqueWork(name).get().isEmpty();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Whether MyService was started ("start") since the last look; WorkManager's own services are passed over. */
    private static boolean startedUpload(Application app) {
        boolean upload = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            upload |= MyService.class.getName().equals(i.getComponent().getClassName()) && "start".equals(i.getAction());
        }
        return upload;
    }
}
