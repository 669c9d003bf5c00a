package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.NewCaseStep4Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.services.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 30: the home screen starts MyService for a submitted case, which uploads each file and submits the case. */
public class UploadTest extends CaseTest {

    @Test
    public void myServiceUploadsAndSubmitsQueuedCase() throws Exception {
        Devices.install();
        logInAndSync("EXEC1");
        Intent toStep4 = Step3Test.captureStep3(Step2Test.fillStep2(submitStep1(fillStep1("KA03XY4321"))));
        String caseId = toStep4.getStringExtra("case_id");
        NewCaseStep4Activity a = Robolectric.buildActivity(NewCaseStep4Activity.class, toStep4).setup().get();
        Forms.idle(300);
        a.findViewById(R.id.submit).performClick();
        Intent home = null;
        for (int i = 0; i < 30 && home == null; i++) {
            Forms.idle(300);
            home = shadowOf(a).getNextStartedActivity();
        }
        startedServices(context);
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        Forms.idle(1000);
        Intent upload = null;
        for (Intent s; (s = shadowOf((Application) context).getNextStartedService()) != null; ) {
            if (s.getComponent() != null && s.getComponent().getClassName().equals(MyService.class.getName())) {
                upload = s;
            }
        }
        Robolectric.buildService(MyService.class, upload).create().startCommand(0, 1);
        for (int i = 0; i < 100 && !"submitted".equals(server.caseById(caseId).get("state").getAsString()); i++) {
            Forms.idle(300);
        }
        JsonObject onServer = server.caseById(caseId);
        assertEquals("submitted", onServer.get("state").getAsString());
        assertEquals(6, onServer.getAsJsonArray("media").size());
        Forms.idle(500);
        assertNull(LocalDB.getInstance(context).getDb().meltevelDao().getCaseFromSyncTableByCaseID(caseId, "101"));
    }
}
