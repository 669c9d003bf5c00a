package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.OTPinView;
import com.meltevel.adroitauto.activities.intro.IntroActivity;
import com.meltevel.adroitauto.db.Pref;

import org.junit.Test;

import java.time.Duration;

/** Executive/client login with mobile and OTP (generateotp, resend, authenticate). */
public class OtpLoginTest extends JobTest {

    @Test
    public void executiveLogsInWithResentOtp() throws Exception {
        LoginActivityNew login = Login.openScreen().get();
        ((TabLayout) login.findViewById(R.id.tl_group)).getTabAt(1).select();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("9000000001");
        login.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> login.findViewById(R.id.ll_verify_otp).getVisibility() == View.VISIBLE, 10000);
        String first = server.lastOtp("9000000001");
        assertNotNull(first);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.tv_resend_otp).performClick();
        waitFor(() -> !first.equals(server.lastOtp("9000000001")), 10000);
        ((OTPinView) login.findViewById(R.id.secondPinView)).setText(server.lastOtp("9000000001"));
        login.findViewById(R.id.btn_submit).performClick();

        Intent next = Login.nextActivity(login, 10000);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", Pref.getIn().getEmp_id());
        assertEquals(2, server.records("sms").size());
    }

    @Test
    public void encryptionUserSendsTheOtpEncrypted() throws Exception {
        LoginActivityNew login = Login.openScreen().get();
        ((TabLayout) login.findViewById(R.id.tl_group)).getTabAt(1).select();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("9000000007");
        login.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> login.findViewById(R.id.ll_verify_otp).getVisibility() == View.VISIBLE, 10000);
        ((OTPinView) login.findViewById(R.id.secondPinView)).setText(server.lastOtp("9000000007"));
        login.findViewById(R.id.btn_submit).performClick();

        Intent next = Login.nextActivity(login, 10000);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("103", Pref.getIn().getEmp_id());
        assertEquals("session", server.records("received").get(1).get("mode").getAsString());
    }
}
