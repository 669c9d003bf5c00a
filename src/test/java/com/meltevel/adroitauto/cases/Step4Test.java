package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.NewCaseStep4Activity;
import com.meltevel.adroitauto.db.LocalDB;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 29: step 4 form, the fee check, cash taken from the customer, the case queued for upload. */
public class Step4Test extends CaseTest {

    @Test
    public void cashFeeThenQueuedForUpload() throws Exception {
        Devices.install();
        logInAndSync("EXEC1");
        Intent toStep4 = Step3Test.captureStep3(Step2Test.fillStep2(submitStep1(fillStep1("KA03XY4321", 1))));
        String caseId = toStep4.getStringExtra("case_id");
        NewCaseStep4Activity a = Robolectric.buildActivity(NewCaseStep4Activity.class, toStep4).setup().get();
        Forms.idle(300);
        Forms.pick(a, 32, "Scratched");
        a.findViewById(R.id.submit).performClick();
        Forms.idle(1000);
        Dialog fee = Forms.dialog();
        fee.findViewById(R.id.radio_fee_cash).performClick();
        ((EditText) fee.findViewById(R.id.mobile_no)).setText("9876543210");
        ((EditText) fee.findViewById(R.id.remarks)).setText("Rs 500 cash received");
        fee.findViewById(R.id.btn_continue).performClick();
        Intent home = null;
        for (int i = 0; i < 30 && home == null; i++) {
            Forms.idle(300);
            home = shadowOf(a).getNextStartedActivity();
        }

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        JsonObject onServer = server.caseById(caseId);
        assertEquals("y", onServer.get("paid").getAsString());
        assertEquals("cash", onServer.get("payment_type").getAsString());
        assertNotNull(LocalDB.getInstance(context).getDb().meltevelDao().getCaseFromSyncTableByCaseID(caseId, "101"));
    }
}
