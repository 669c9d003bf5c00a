package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.google.android.material.textfield.TextInputLayout;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.cases.Step2Test;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.standin.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/**
 * Customer self-inspection login with mobile and registration number (requestcustomer): it opens step 2, or
 * step 3 once step 2 is saved.
 */
public class CustomerLoginTest extends JobTest {

    @Test
    public void customerOpensTheWaitingCase() throws Exception {
        Intent next = customerLogin();
        assertEquals(NewCaseStep2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("customer", Pref.getIn().getLoginType());
        assertEquals("9000000004", Pref.getIn().getEmp_id());
        MeltevelDao dao = LocalDB.getInstance(context).getDb().meltevelDao();
        CreateCase row = dao.getCaseByCaseid("AC1001", "9000000004");
        assertEquals("KA01AB1234", row.getReg_num());
        assertEquals("AC1001", next.getStringExtra("case_id"));
        assertEquals(row.getRowid(), next.getIntExtra("rowid", -1));
        try (Cursor icons = LocalDB.getInstance(context).getDb().getOpenHelper().getReadableDatabase()
                .query("SELECT type, count(*) FROM table_feature_icons GROUP BY type ORDER BY type")) {
            assertEquals(2, icons.getCount());
            icons.moveToFirst();
            assertEquals("overlay 3", icons.getString(0) + " " + icons.getInt(1));
            icons.moveToNext();
            assertEquals("preview 2", icons.getString(0) + " " + icons.getInt(1));
        }
        NewCaseStep2Activity step2 = Robolectric.buildActivity(NewCaseStep2Activity.class, next).setup().get();
        assertEquals("Odometer reading", ((TextInputLayout) step2.findViewById(200011)).getHint().toString());
    }

    @Test
    public void secondVisitAfterStep2OpensStep3() throws Exception {
        Intent step3 = Step2Test.fillStep2(customerLogin());
        assertEquals(NewCaseStep3Activity.class.getName(), step3.getComponent().getClassName());
        // the customer comes back on another phone, which holds nothing of the case
        LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseByCaseId("AC1001", "9000000004");

        Intent again = customerLogin();
        assertEquals(NewCaseStep3Activity.class.getName(), again.getComponent().getClassName());
        assertEquals(server.caseById("AC1001").get("field_values").getAsString(), again.getStringExtra("field_values"));
    }

    @Test
    public void iconTheServerLacksDoesNotStopTheLogin() throws Exception {
        server = withoutFile(server, "icons/2.png");
        Intent next = customerLogin();
        assertEquals(NewCaseStep2Activity.class.getName(), next.getComponent().getClassName());
        try (Cursor icons = LocalDB.getInstance(context).getDb().getOpenHelper().getReadableDatabase()
                .query("SELECT count(*) FROM table_feature_icons WHERE type = 'overlay'")) {
            icons.moveToFirst();
            assertEquals(2, icons.getInt(0));
        }
    }

    /** Starts the stand-in again with one of its files (under files/) gone, so that download fails. */
    static StandInServer withoutFile(StandInServer running, String file) throws Exception {
        running.stop();
        File dir = Files.createTempDirectory("standin").toFile();
        StandInServer started = StandInServer.start(8765, dir);
        assertTrue(new File(dir, "files/" + file).delete());
        return started;
    }

    /** The customer item of the login screen with mobile 9000000004 and KA01AB1234; the screen it opens. */
    private static Intent customerLogin() throws InterruptedException {
        Intent next = Login.nextActivity(CustomerRulesTest.customerLogin("KA01AB1234"), 15000);
        assertNotNull("no next screen", next);
        return next;
    }
}
