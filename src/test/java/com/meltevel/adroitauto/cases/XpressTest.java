package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.expressflow.NewCaseStep1Activity;
import com.meltevel.adroitauto.activities.expressflow.NewCaseStep3Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.services.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** An Xpress case: step 1 (case_check, add_express_case), straight to step 3, then submitted from the pending Xpress tab (upload and final submit). */
public class XpressTest extends CaseTest {

    @Test
    public void xpressCaseCreatedCapturedAndSubmitted() throws Exception {
        Intent step3 = xpressStep1("KA04XP1111");
        assertEquals(NewCaseStep3Activity.class.getName(), step3.getComponent().getClassName());
        String caseId = step3.getStringExtra("case_id");
        assertEquals("xpress", server.caseById(caseId).get("flow").getAsString());

        Intent home = Step3Test.captureStep3(NewCaseStep3Activity.class, step3);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Forms.idle(300);
        CreateCase local = LocalDB.getInstance(context).getDb().meltevelDao().getCaseByRowid("" + step3.getIntExtra("rowid", -1));
        assertEquals("-3", local.getSteps());
        assertEquals("xpress_direct", local.getFrom_mode());
        assertTrue(local.getTemplate_data().contains("video_211.mp4"));

        submitFromPendingTab(3, caseId);
        JsonObject onServer = server.caseById(caseId);
        assertEquals("submitted", onServer.get("state").getAsString());
        assertEquals(6, onServer.getAsJsonArray("media").size());
        JsonObject submit = server.records("received").stream().filter(r -> r.get("action").getAsString().equals("editcasedetails")).reduce((x, y) -> y).get();
        assertEquals("1", submit.getAsJsonObject("params").get("express_flow").getAsString());
    }

    /** An Xpress case whose template has no screen_3 block: it goes up through the express submit, not the direct one. */
    @Test
    public void xpressCaseWithoutScreen3IsSubmittedAsXpress() throws Exception {
        String caseId = capturedXpressCaseWithoutScreen3();
        submitFromPendingTab(3, caseId);
        assertEquals("submitted", server.caseById(caseId).get("state").getAsString());
        JsonObject submit = server.records("received").stream().filter(r -> r.get("action").getAsString().startsWith("editcasedetails")).reduce((x, y) -> y).get();
        assertEquals("editcasedetails", submit.get("action").getAsString());
        assertEquals("1", submit.getAsJsonObject("params").get("express_flow").getAsString());
    }

    /** The user logs in on another phone after queuing the case: the server answers its submit with 90 and the service posts the logout notice. */
    @Test
    public void answer90ToTheXpressSubmitPostsTheLogoutNotice() throws Exception {
        capturedXpressCaseWithoutScreen3();
        continueOnPendingTab(3);
        Forms.idle(1000);
        post("generateotp", "mobile=9000000001&device_id=other-phone");
        post("authenticate", "mobile=9000000001&device_id=other-phone&otp=" + server.lastOtp("9000000001"));
        Robolectric.buildService(MyService.class, new Intent(context, MyService.class).setAction("start")).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(n -> n.contentIntent != null
                && "9".equals(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("push_id"))), 30000);
    }

    /** Steps 1 and 3 of an Xpress case, whose stored template then has no screen_3 block: returns its case id. */
    private String capturedXpressCaseWithoutScreen3() throws Exception {
        Intent step3 = xpressStep1("KA04XP2222");
        Step3Test.captureStep3(NewCaseStep3Activity.class, step3);
        Forms.idle(300);
        int rowid = step3.getIntExtra("rowid", -1);
        JsonObject template = JsonParser.parseString(LocalDB.getInstance(context).getDb().meltevelDao().getCaseByRowid("" + rowid).getTemplate_data()).getAsJsonObject();
        template.remove("screen_3");
        LocalDB.getInstance(context).getDb().getOpenHelper().getWritableDatabase()
                .execSQL("UPDATE table_create_case SET template_data = ? WHERE rowid = ?", new Object[]{template.toString(), rowid});
        return step3.getStringExtra("case_id");
    }

    /** Logs in EXEC1 and sends step 1 of an Xpress case for the vehicle regNo: returns the step 3 that opens. */
    private Intent xpressStep1(String regNo) throws Exception {
        Devices.install();
        logInAndSync("EXEC1");
        NewCaseStep1Activity a = Robolectric.buildActivity(NewCaseStep1Activity.class).setup().get();
        Forms.idle(800);
        Forms.pick(a, R.id.business_type, "Inspection");
        Forms.pick(a, R.id.service_type, "Inspection");
        Forms.pick(a, R.id.product_type, "Private Car");
        Forms.pick(a, R.id.product_sub_type, "Hatchback");
        ((EditText) a.findViewById(R.id.customer_name)).setText("Ravi Verma");
        ((EditText) a.findViewById(R.id.customer_contact_no)).setText("9876543210");
        ((EditText) a.findViewById(R.id.vehical_reg_no)).setText(regNo);
        Forms.pick(a, R.id.veh_location_spinner, "Showroom");
        ((RadioGroup) a.findViewById(R.id.radiogroup)).getChildAt(0).performClick();
        return submitStep1(a);
    }
}
