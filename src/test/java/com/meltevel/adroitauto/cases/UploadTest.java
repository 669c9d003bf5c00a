package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.NewCaseStep4Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.lists.PendingCasesTest;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.workers.CaseSyncWorker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

/**
 * A submitted case goes up in the background: the home screen starts MyService for it, or the case-sync
 * worker queued when that service ends takes it; each uploads every file and submits the case.
 */
public class UploadTest extends CaseTest {

    /** Steps 1 to 4 of a case the client pays for, submitted: returns the screen step 4 opens after. */
    private Intent submitCase(String[] caseId) throws Exception {
        Intent toStep4 = Step3Test.captureStep3(Step2Test.fillStep2(submitStep1(fillStep1("KA03XY4321"))));
        caseId[0] = toStep4.getStringExtra("case_id");
        NewCaseStep4Activity a = Robolectric.buildActivity(NewCaseStep4Activity.class, toStep4).setup().get();
        Forms.idle(300);
        a.findViewById(R.id.submit).performClick();
        Intent home = null;
        for (int i = 0; i < 30 && home == null; i++) {
            Forms.idle(300);
            home = shadowOf(a).getNextStartedActivity();
        }
        return home;
    }

    /** The server has the case submitted with its six files, and the device's queue no longer holds it. */
    private void submittedWithItsFiles(String caseId) {
        for (int i = 0; i < 100 && !"submitted".equals(server.caseById(caseId).get("state").getAsString()); i++) {
            Forms.idle(300);
        }
        JsonObject onServer = server.caseById(caseId);
        assertEquals("submitted", onServer.get("state").getAsString());
        assertEquals(6, onServer.getAsJsonArray("media").size());
        Forms.idle(500);
        assertNull(LocalDB.getInstance(context).getDb().meltevelDao().getCaseFromSyncTableByCaseID(caseId, "101"));
    }

    /** Submits a case and opens home, which starts MyService for it: returns that start. */
    private Intent uploadServiceStarted(String[] caseId) throws Exception {
        Devices.install();
        logInAndSync("EXEC1");
        Intent home = submitCase(caseId);
        startedServices(context);
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        Forms.idle(1000);
        Intent upload = null;
        for (Intent s; (s = shadowOf((Application) context).getNextStartedService()) != null; ) {
            if (s.getComponent() != null && s.getComponent().getClassName().equals(MyService.class.getName())) {
                upload = s;
            }
        }
        return upload;
    }

    @Test
    public void myServiceUploadsAndSubmitsQueuedCase() throws Exception {
        String[] caseId = new String[1];
        Robolectric.buildService(MyService.class, uploadServiceStarted(caseId)).create().startCommand(0, 1);
        submittedWithItsFiles(caseId[0]);
    }

    /**
     * The system ends MyService before it syncs: its end queues the case-sync worker through Utility.serviceParams
     * (network required, which is there), and WorkManager runs it, which uploads each file and submits the case.
     */
    @Test
    public void workerUploadsCaseWhenTheServiceIsEnded() throws Exception {
        String[] caseId = new String[1];
        Intent upload = uploadServiceStarted(caseId);
        // the connection as Android reports a working one: WorkManager waits for a validated network
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated);
        Robolectric.buildService(MyService.class, upload).create().destroy();
        List<WorkInfo> queued = WorkManager.getInstance(context).getWorkInfosForUniqueWork(AppConstants.TAG_CASE_SYNC_WORKER).get();
        assertEquals(1, queued.size());
        submittedWithItsFiles(caseId[0]);
    }

    /** Queues a row whose case is no longer on the device, then the local case AC1002. */
    private void queueRowWithoutItsCaseThenAC1002() throws Exception {
        Login.asExecutive("FE1", "pass123");
        MeltevelDao dao = LocalDB.getInstance(context).getDb().meltevelDao();
        long row = dao.insertCase(PendingCasesTest.localCase("AC1002", "1", "4"));
        for (String rowid : new String[]{"" + (row + 1), "" + row}) {
            Table_Cases queued = new Table_Cases();
            queued.setEmp_id("102");
            queued.setCase_initial_rowid(rowid);
            queued.setLogin_type("normal");
            dao.insertTable_Cases(queued);
        }
    }

    /** A queued row whose case is no longer on the device is dropped, and the worker goes on with the case queued after it. */
    @Test
    public void workerGoesOnPastAQueuedRowWithoutItsCase() throws Exception {
        queueRowWithoutItsCaseThenAC1002();
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(CaseSyncWorker.class));
        waitFor(() -> "submitted".equals(server.caseById("AC1002").get("state").getAsString()), 20000);
    }

    /** MyService, started as home starts it, likewise drops that row and goes on with the next case. */
    @Test
    public void myServiceGoesOnPastAQueuedRowWithoutItsCase() throws Exception {
        queueRowWithoutItsCaseThenAC1002();
        Robolectric.buildService(MyService.class, new Intent(context, MyService.class).setAction("start")).create().startCommand(0, 1);
        waitFor(() -> "submitted".equals(server.caseById("AC1002").get("state").getAsString()), 20000);
    }
}
