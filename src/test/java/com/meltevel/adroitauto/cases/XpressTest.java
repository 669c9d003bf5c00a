package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.expressflow.NewCaseStep1Activity;
import com.meltevel.adroitauto.activities.expressflow.NewCaseStep3Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.CreateCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 31: an Xpress case: step 1 (case_check, add_express_case), straight to step 3, then submitted from the pending Xpress tab (upload and final submit). */
public class XpressTest extends CaseTest {

    @Test
    public void xpressCaseCreatedCapturedAndSubmitted() throws Exception {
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
        ((EditText) a.findViewById(R.id.vehical_reg_no)).setText("KA04XP1111");
        Forms.pick(a, R.id.veh_location_spinner, "Showroom");
        ((RadioGroup) a.findViewById(R.id.radiogroup)).getChildAt(0).performClick();
        Intent step3 = submitStep1(a);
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
}
