package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.meltevel.adroitauto.lists.SubmittedCasesTest.submittedEarlier;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.CasePaymentActivity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.bgv.FolderProvider;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.guestuser.CasesActivity;
import com.meltevel.adroitauto.utils.ProgressDialog_Loader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The agent's case list (guest_submitted_cases), remark history (remarkshistory), resuming a case, its fee (cash or online), its report. */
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

    /** The Completed tab has no case yet: it says so and closes its loader. */
    @Test
    public void emptyCompletedTabClosesItsLoader() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        CasesActivity cases = Robolectric.buildActivity(CasesActivity.class).setup().get();
        RecyclerView list = cases.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        CasesActivity.viewPager.setCurrentItem(1);
        waitFor(() -> server.records("received").stream().anyMatch(r -> r.get("action").getAsString().equals("guest_submitted_cases")
                && r.getAsJsonObject("params").get("from_tab").getAsString().equals("1")), 10000);
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog_Loader && ShadowDialog.getLatestDialog().isShowing()), 5000);
        View completed = cases.getSupportFragmentManager().getFragments().get(1).getView();
        assertEquals(cases.getString(R.string.no_cases), ((TextView) completed.findViewById(R.id.norecords)).getText().toString());
    }

    /** Continue on the unpaid case (the first tap resumes it, a later one asks the fee): the fee sheet, mobile and email filled in. */
    private Dialog feeSheet(CasesActivity cases) throws Exception {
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
        ((EditText) fee.findViewById(R.id.mobile_no)).setText("9300000005");
        ((EditText) fee.findViewById(R.id.email)).setText("meena@example.com");
        return fee;
    }

    /** The case is paid on the server and on the device, and queued for upload. */
    private void paidAndQueued() throws Exception {
        waitFor(() -> !LocalDB.getInstance(context).getDb().meltevelDao().getAllSynCases("201", "normal").isEmpty(), 10000);
        assertEquals("y", server.caseById("AC1005").get("paid").getAsString());
        assertEquals("y", LocalDB.getInstance(context).getDb().meltevelDao().getCaseFeeStatus("AC1005"));
    }

    @Test
    public void continuingAnUnpaidCaseTakesTheFeeInCashAndQueuesIt() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        Dialog fee = feeSheet(Robolectric.buildActivity(CasesActivity.class).setup().get());
        ((RadioButton) fee.findViewById(R.id.radio_fee_cash)).setChecked(true);
        ((EditText) fee.findViewById(R.id.remarks)).setText("Collected in cash");
        fee.findViewById(R.id.btn_continue).performClick();
        paidAndQueued();
    }

    @Test
    public void onlinePaymentOnThePaymentPageEndsPaidAndQueued() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        CasesActivity cases = Robolectric.buildActivity(CasesActivity.class).setup().get();
        Dialog fee = feeSheet(cases);
        ((RadioButton) fee.findViewById(R.id.radio_fee_online)).setChecked(true);
        fee.findViewById(R.id.btn_continue).performClick();
        Intent pay = shadowOf(cases).getNextStartedActivityForResult().intent;
        assertEquals(CasePaymentActivity.class.getName(), pay.getComponent().getClassName());
        CasePaymentActivity page = Robolectric.buildActivity(CasePaymentActivity.class, pay).setup().get();

        // the customer presses Pay on the stand-in's page; the page it answers calls the app's bridge
        WebView web = page.findViewById(R.id.payment_wv);
        HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.getOutputStream().close();
        Matcher call = Pattern.compile("paymentResponse\\(JSON.stringify\\((.*?)\\)\\)").matcher(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(call.find());
        Object bridge = shadowOf(web).getJavascriptInterface("AndroidFunction");
        Method response = bridge.getClass().getMethod("paymentResponse", String.class);
        response.setAccessible(true);
        response.invoke(bridge, call.group(1));

        assertTrue(page.isFinishing());
        shadowOf(cases).receiveResult(pay, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertFalse(fee.isShowing());
        paidAndQueued();
    }

    @Test
    public void reportOfACompletedCaseIsSavedWithThePdfsBytes() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        submittedEarlier("AC1005");
        CasesActivity cases = Robolectric.buildActivity(CasesActivity.class).setup().get();
        CasesActivity.viewPager.setCurrentItem(1);
        waitFor(() -> cases.getSupportFragmentManager().getFragments().get(1).getView() != null, 5000);
        RecyclerView completed = cases.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.recycler_view);
        waitFor(() -> completed.getChildCount() == 1, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 800 ms are ignored
        completed.getChildAt(0).findViewById(R.id.imgMenu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_link).performClick();
        // no folder yet: the app asks for one and opens the folder picker
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(cases).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        File folder = Files.createTempDirectory("reports").toFile();
        shadowOf(cases).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FolderProvider.install(folder)));

        File report = new File(folder, "AC1005.pdf");
        byte[] served = new URL(server.caseById("AC1005").get("report").getAsString()).openStream().readAllBytes();
        waitFor(() -> report.length() == served.length, 20000);
        assertArrayEquals(served, Files.readAllBytes(report.toPath()));
    }
}
