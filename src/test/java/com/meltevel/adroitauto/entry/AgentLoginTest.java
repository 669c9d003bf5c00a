package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.tabs.TabLayout;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.OTPinView;
import com.meltevel.adroitauto.activities.intro.IntroActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;

import org.junit.Test;

/** Agent (guest) login by OTP (guestlogin, guestotpcheck) and by password (is_agent=1). */
public class AgentLoginTest extends JobTest {

    @Test
    public void agentLogsInWithOtp() throws Exception {
        LoginActivityNew login = Login.openScreen().get();
        ((LinearLayout) login.findViewById(R.id.ll_group)).getChildAt(1).performClick();
        ((TabLayout) login.findViewById(R.id.tl_group)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("9000000003");
        login.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> login.findViewById(R.id.ll_verify_otp).getVisibility() == View.VISIBLE, 10000);
        ((OTPinView) login.findViewById(R.id.secondPinView)).setText(server.lastOtp("9000000003"));
        login.findViewById(R.id.btn_submit).performClick();

        Intent next = Login.nextActivity(login, 10000);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertAgent();
    }

    @Test
    public void agentLogsInWithPassword() throws Exception {
        Intent next = Login.asAgent("AGENT1", "pass123");

        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", server.records("received").get(0).getAsJsonObject("params").get("is_agent").getAsString());
        assertAgent();
    }

    private void assertAgent() throws Exception {
        assertEquals("guest", Pref.getIn().getLoginType());
        assertEquals("201", Pref.getIn().getEmp_id());
        waitFor(() -> LocalDB.getInstance(context).getDb().meltevelDao().getPrefferedUsers().blockingGet().size() == 1, 5000);
    }
}
