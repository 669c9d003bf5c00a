package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.guestuser.CasesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 46: the agent's case list (guest_submitted_cases), a case's remark history (remarkshistory), resuming it with its template. */
public class AgentCasesTest extends JobTest {

    @Test
    public void listShowsRemarksAndResumesCase() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        CasesActivity cases = Robolectric.buildActivity(CasesActivity.class).setup().get();
        RecyclerView list = cases.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        View row = list.getChildAt(0);
        assertEquals("SEC1005", ((TextView) row.findViewById(R.id.txt_caseid)).getText().toString());

        row.findViewById(R.id.imgMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_link).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.recycler_remarks) != null, 10000);
        RecyclerView remarks = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_remarks);
        waitFor(() -> remarks.getChildCount() > 0, 5000);
        assertEquals("Customer prefers a morning visit", ((TextView) remarks.getChildAt(0).findViewById(R.id.txt_remarkstext)).getText().toString());

        row.findViewById(R.id.btn_continue).performClick();
        Intent[] step2 = new Intent[1];
        waitFor(() -> (step2[0] = shadowOf(cases).getNextStartedActivity()) != null, 20000);
        assertEquals(NewCaseStep2Activity.class.getName(), step2[0].getComponent().getClassName());
        assertEquals("AC1005", step2[0].getStringExtra("case_id"));
        assertNotNull(LocalDB.getInstance(context).getDb().meltevelDao().getCaseByCaseid("AC1005", "201").getTemplate_data());
    }

    @Test
    public void continuingAnUnpaidCaseTakesTheFeeInCashAndQueuesIt() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        CasesActivity cases = Robolectric.buildActivity(CasesActivity.class).setup().get();
        RecyclerView list = cases.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        View cont = list.getChildAt(0).findViewById(R.id.btn_continue);
        cont.performClick();
        waitFor(() -> shadowOf(cases).getNextStartedActivity() != null, 20000);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 600 ms are ignored
        cont.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.radio_fee_cash) != null, 10000);
        Dialog fee = ShadowDialog.getLatestDialog();
        assertEquals(cases.getString(R.string.Rs) + " 500.0", ((TextView) fee.findViewById(R.id.tvAmount)).getText().toString());
        ((RadioButton) fee.findViewById(R.id.radio_fee_cash)).setChecked(true);
        ((EditText) fee.findViewById(R.id.mobile_no)).setText("9300000005");
        ((EditText) fee.findViewById(R.id.email)).setText("meena@example.com");
        ((EditText) fee.findViewById(R.id.remarks)).setText("Collected in cash");
        fee.findViewById(R.id.btn_continue).performClick();

        waitFor(() -> !LocalDB.getInstance(context).getDb().meltevelDao().getAllSynCases("201", "normal").isEmpty(), 10000);
        assertEquals("y", server.caseById("AC1005").get("paid").getAsString());
        assertEquals("y", LocalDB.getInstance(context).getDb().meltevelDao().getCaseFeeStatus("AC1005"));
    }
}
