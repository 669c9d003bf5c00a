package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.lists.PendingCasesTest;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.services.NetworkSchedulerService;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The home screen schedules the network job, which outlives WorkManager's scheduling; a case queued while
 * offline is uploaded once the job, run by JobScheduler, sees the network return.
 */
public class NetworkReturnTest extends JobTest {

    @Test
    public void queuedCaseReachesTheServerWhenNetworkReturns() throws Exception {
        Application app = (Application) context;
        Robolectric.buildActivity(HomeActivity.class, Login.asExecutive("FE1", "pass123")).setup();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);

        long row = LocalDB.getInstance(context).getDb().meltevelDao().insertCase(PendingCasesTest.localCase("AC1002", "1", "4"));
        SaveOffline.callTable_Cases(context, "AC1002", "" + row);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        waitFor(() -> scheduler.getAllPendingJobs().size() > 1, 5000); // WorkManager's job beside the home screen's
        assertTrue(scheduler.getAllPendingJobs().stream().anyMatch(j -> j.getService().getClassName().equals(NetworkSchedulerService.class.getName())));

        NetworkSchedulerService service = Robolectric.buildService(NetworkSchedulerService.class).create().get();
        service.onStartJob(null);
        startedUpload(app);
        shadowOf(cm).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> startedUpload(app), 5000);
        Robolectric.buildService(MyService.class, new Intent(context, MyService.class).setAction("start")).create().startCommand(0, 1);
        // the network changes while the upload runs: the receiver stops the upload and starts it again
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> startedUpload(app), 5000);
        waitFor(() -> "submitted".equals(server.caseById("AC1002").get("state").getAsString()), 10000);
    }

    /** Whether MyService was started ("start") since the last look; WorkManager's own services are passed over. */
    private static boolean startedUpload(Application app) {
        boolean upload = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            upload |= i.getComponent() != null && MyService.class.getName().equals(i.getComponent().getClassName()) && "start".equals(i.getAction());
        }
        return upload;
    }
}
