package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.DeeplinkingActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.intro.IntroActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.services.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules of the customer login and the self-inspection link: a case already on the phone is reused, unknown requests are refused, a link waits for uploads. */
public class CustomerRulesTest extends JobTest {

    @Test
    public void secondLoginReusesTheCaseOnThePhone() throws Exception {
        LoginActivityNew first = customerLogin("KA01AB1234");
        Login.nextActivity(first, 15000);
        LoginActivityNew again = customerLogin("KA01AB1234");

        Intent next = Login.nextActivity(again, 15000);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, LocalDB.getInstance(context).getDb().meltevelDao().getAllCases("9000000004").size());
    }

    @Test
    public void unknownRegistrationIsRefused() throws Exception {
        LoginActivityNew login = customerLogin("KA09ZZ0000");
        waitFor(() -> LoginRulesTest.alert() != null, 10000);

        assertTrue(LoginRulesTest.alert().tv_desc.getText().toString().startsWith("No inspection request was found"));
        assertNull(Login.nextActivity(login, 500));
        assertFalse(Pref.getIn().getUserLoginStatus());
    }

    @Test
    public void linkWaitsWhileCasesUpload() throws Exception {
        Login.asExecutive("EXEC1", "pass123");
        int calls = server.records("received").size();
        // what MyService sets while it uploads queued cases
        MyService.isServiceRunning = true;
        try {
            Intent view = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://127.0.0.1:8765/selfinspect?r_no=KA01AB1234&mobile=9000000004"));
            DeeplinkingActivity link = Robolectric.buildActivity(DeeplinkingActivity.class, view).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(link.getString(R.string.case_submitting_in_bg_pls_try_later), LoginRulesTest.alert().tv_desc.getText().toString());
        } finally {
            MyService.isServiceRunning = false;
        }
        assertEquals(calls, server.records("received").size());
        assertTrue(Pref.getIn().getUserLoginStatus());
        assertEquals("101", Pref.getIn().getEmp_id());
    }

    static LoginActivityNew customerLogin(String regNo) {
        LoginActivityNew login = Login.openScreen().get();
        ((LinearLayout) login.findViewById(R.id.ll_group)).getChildAt(2).performClick();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("9000000004");
        ((EditText) login.findViewById(R.id.et_reg_no)).setText(regNo);
        login.findViewById(R.id.btn_submit).performClick();
        return login;
    }
}
