package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep1Activity;
import com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep3Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.CreateCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A Direct case for a freelancer's number: step 1 (add_direct_case), step 3 captures, then submitted from the pending Direct tab (editcasedetails_direct). */
public class DirectTest extends CaseTest {

    @Test
    public void directCaseCreatedCapturedAndSubmitted() throws Exception {
        Devices.install();
        logInAndSync("EXEC1");
        NewCaseStep1Activity a = Robolectric.buildActivity(NewCaseStep1Activity.class).setup().get();
        Forms.idle(800);
        ((EditText) a.findViewById(R.id.mobileSearch)).setText("9200000001");
        Forms.idle(1000);
        Forms.dialog().findViewById(R.id.btn_ok).performClick(); // "Sync Users": the number is not on the phone yet
        Forms.idle(2000);
        Forms.pick(a, R.id.product_type, "Private Car");
        Forms.pick(a, R.id.product_sub_type, "Hatchback");
        ((EditText) a.findViewById(R.id.customer_contact_no)).setText("9876543210");
        ((EditText) a.findViewById(R.id.format_number)).setText("F123");
        ((RadioGroup) a.findViewById(R.id.radiogroup)).getChildAt(0).performClick();
        Intent step3 = submitStep1(a);
        assertEquals(NewCaseStep3Activity.class.getName(), step3.getComponent().getClassName());
        String caseId = step3.getStringExtra("case_id");
        assertEquals("direct", server.caseById(caseId).get("flow").getAsString());
        assertEquals("F123", server.caseById(caseId).get("format_no").getAsString());

        Intent home = Step3Test.captureStep3(NewCaseStep3Activity.class, step3);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        Forms.idle(300);
        CreateCase local = LocalDB.getInstance(context).getDb().meltevelDao().getCaseByRowid("" + step3.getIntExtra("rowid", -1));
        assertEquals("-3", local.getSteps());
        assertEquals("direct_case", local.getFrom_mode());
        assertTrue(local.getTemplate_data().contains("IMG_2211_"));

        submitFromPendingTab(4, caseId);
        JsonObject onServer = server.caseById(caseId);
        assertEquals("submitted", onServer.get("state").getAsString());
        assertEquals(6, onServer.getAsJsonArray("media").size());
        JsonObject submit = server.records("received").stream().filter(r -> r.get("action").getAsString().equals("editcasedetails_direct")).reduce((x, y) -> y).get();
        assertEquals("1", submit.getAsJsonObject("params").get("direct_flow").getAsString());
    }
}
