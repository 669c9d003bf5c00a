package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.MnovaSplash;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.Bt_Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The partner app hands a user and a proposal over (MnovaSplash extras, bypassmnovalogin). */
public class PartnerHandOffTest extends JobTest {

    @Test
    public void partnerUserLandsOnHome() throws Exception {
        Intent handOff = new Intent(context, MnovaSplash.class)
                .putExtra("UserID", "MN001").putExtra("Name", "Partner Desk").putExtra("MobileNo", "9000000006")
                .putExtra("ProposalID", "PRP-5001").putExtra("CustomerName", "Sita Iyer")
                .putExtra("VehicleRegistrationNumber", "KA03GH3456");
        MnovaSplash splash = Robolectric.buildActivity(MnovaSplash.class, handOff).setup().get();

        Intent next = Login.nextActivity(splash, 15000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Pref.getIn().isIsMnova());
        assertEquals("PRP-5001", Pref.getIn().getProposalID());
        assertEquals("401", Pref.getIn().getEmp_id());
        assertEquals("KA03GH3456", PreferenceManager.getDefaultSharedPreferences(context).getString("VehicleRegistrationNumber", ""));
        assertEquals("MN001", server.records("received").get(0).getAsJsonObject("params").get("user_id").getAsString());
    }

    @Test
    public void partnerRedoOpensCaptureAndBackAbortsIt() throws Exception {
        Intent handOff = new Intent(context, MnovaSplash.class)
                .putExtra("UserID", "MN001").putExtra("MobileNo", "9000000006").putExtra("ProposalID", "PRP-7001");
        MnovaSplash splash = Robolectric.buildActivity(MnovaSplash.class, handOff).setup().get();
        Intent capture = Login.nextActivity(splash, 15000);
        assertEquals(NewCaseStep3Activity.class.getName(), capture.getComponent().getClassName());
        assertEquals("AC1004", capture.getStringExtra("case_id"));
        assertEquals("1", LocalDB.getInstance(context).getDb().meltevelDao().getCaseByCaseid("AC1004", "401").getRetake());

        NewCaseStep3Activity step3 = Robolectric.buildActivity(NewCaseStep3Activity.class, capture).setup().get();
        step3.onBackPressed();
        ((Bt_Dialog) ShadowDialog.getLatestDialog()).btn_ok.performClick();

        Intent next = Login.nextActivity(step3, 10000);
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("aborted", server.caseById("AC1004").get("state").getAsString());
        assertEquals("401", server.records("logouts").get(0).get("employee_id").getAsString());
        assertTrue(step3.isFinishing()); // the partner's task leaves recents after the logout
    }

    @Test
    public void handOffWithoutProposalIsDropped() throws Exception {
        Intent handOff = new Intent(context, MnovaSplash.class).putExtra("UserID", "MN001").putExtra("MobileNo", "9000000006");
        MnovaSplash splash = Robolectric.buildActivity(MnovaSplash.class, handOff).setup().get();

        assertTrue(splash.isFinishing());
        assertEquals("Proposal ID is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(server.records("received").isEmpty());
    }
}
