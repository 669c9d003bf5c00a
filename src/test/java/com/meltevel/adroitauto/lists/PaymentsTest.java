package com.meltevel.adroitauto.lists;

import static com.meltevel.adroitauto.lists.AssignedCasesTest.dialogWith;
import static com.meltevel.adroitauto.lists.AssignedCasesTest.tap;
import static com.meltevel.adroitauto.lists.PendingCasesTest.localCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.AssignedCasesActivity;
import com.meltevel.adroitauto.activities.CasePaymentActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.models.CreateCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** Payments of a listed case whose customer pays the fee (Rs 500). */
public class PaymentsTest extends JobTest {

    MeltevelDao dao;

    @Before
    public void customerPays() throws Exception {
        Login.asExecutive("FE1", "pass123");
        dao = LocalDB.getInstance(context).getDb().meltevelDao();
        // the client set AC1002 to "customer pays" (the seed has it client-paid)
        Map<String, JsonObject> cases = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "actions"), "cases");
        cases.get("AC1002").addProperty("fee_payment_mode", "2");
        cases.get("AC1002").addProperty("total_fee", "500");
    }

    @Test
    public void resendSendsThePaymentLinkToTheEditedMobile() throws Exception {
        RecyclerView list = openAssigned().findViewById(R.id.recycler_view);
        tap(list.getChildAt(0).findViewById(R.id.imgMenu));
        tap(dialogWith(R.id.txt_resend).findViewById(R.id.txt_resend));
        Dialog sheet = dialogWith(R.id.mobile);
        sheet.findViewById(com.google.android.material.R.id.text_input_end_icon).performClick();
        ((EditText) sheet.findViewById(R.id.mobile)).setText("9876543210");
        tap(sheet.findViewById(R.id.btn_ok));
        waitFor(() -> !server.records("sms").isEmpty(), 10000);
        assertEquals("9876543210", server.records("sms").get(0).get("mobile").getAsString());
        waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.txt_amnt_req)).getText().toString().endsWith("Link sent"), 5000);
    }

    @Test
    public void continuingAFinishedCaseCollectsTheFeeInCashAndQueuesTheUpload() throws Exception {
        CreateCase done = localCase("AC1002", "1", "4");
        done.setCase_payment_done("n");
        dao.insertCase(done);
        RecyclerView list = openAssigned().findViewById(R.id.recycler_view);
        tap(list.getChildAt(0).findViewById(10000)); // Continue (the row renumbers it: 10000 + position)
        Dialog fee = dialogWith(R.id.radio_fee_cash);
        assertTrue(((TextView) fee.findViewById(R.id.tvAmount)).getText().toString().contains("500"));
        fee.findViewById(R.id.radio_fee_cash).performClick();
        ((EditText) fee.findViewById(R.id.remarks)).setText("Collected in cash");
        tap(fee.findViewById(R.id.btn_continue));
        waitFor(() -> !dao.getAllSynCases("102", "normal").isEmpty(), 10000);
        assertEquals("y", dao.getCaseByCaseid("AC1002", "102").getCase_payment_done());
        JsonObject paid = server.records("payments").get(0);
        assertEquals("cash", paid.get("mode").getAsString());
        assertEquals("500", paid.get("amount").getAsString());
    }

    @Test
    public void onlinePaymentWaitsForAValidMobileAndEmail() throws Exception {
        CreateCase done = localCase("AC1002", "1", "4");
        done.setCase_payment_done("n");
        dao.insertCase(done);
        Activity activity = openAssigned();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        tap(list.getChildAt(0).findViewById(10000));
        Dialog fee = dialogWith(R.id.radio_fee_online);
        fee.findViewById(R.id.radio_fee_online).performClick();
        EditText mobile = fee.findViewById(R.id.mobile_no);
        mobile.setText("9876543210");
        mobile.setText("987654321");
        ((EditText) fee.findViewById(R.id.email)).setText("owner@example.com");
        tap(fee.findViewById(R.id.btn_continue));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        mobile.setText("9876543210");
        tap(fee.findViewById(R.id.btn_continue));
        assertEquals(CasePaymentActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private Activity openAssigned() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(AssignedCasesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0, 10000);
        return activity;
    }
}
