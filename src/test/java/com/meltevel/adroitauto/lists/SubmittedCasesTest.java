package com.meltevel.adroitauto.lists;

import static com.meltevel.adroitauto.lists.AssignedCasesTest.dialogWith;
import static com.meltevel.adroitauto.lists.AssignedCasesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.SubmittedCasesActivity;
import com.meltevel.adroitauto.bgv.FolderProvider;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.Utility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The executive's submitted cases (stage filters, hold, suspicious, report). */
public class SubmittedCasesTest extends JobTest {

    SubmittedCasesActivity activity;
    RecyclerView list;

    @Before
    public void openSubmitted() throws Exception {
        Login.asExecutive("FE1", "pass123");
        submittedEarlier("AC1002");
        activity = Robolectric.buildActivity(SubmittedCasesActivity.class).setup().get();
        list = activity.findViewById(R.id.rvList);
        waitFor(() -> list.getChildCount() == 1, 10000);
        assertEquals("SEC1002", ((TextView) list.getChildAt(0).findViewById(R.id.caseID)).getText().toString());
        assertEquals("QC Level 1", ((TextView) list.getChildAt(0).findViewById(R.id.stage)).getText().toString());
    }

    @Test
    public void stageFilterAsksTheServerForThatStage() throws Exception {
        TextView filter = activity.findViewById(R.id.tv_filter);
        chooseStage(filter, 2);
        waitFor(() -> lastListCall().get("stage_filters").getAsString().equals("4") && list.getChildCount() == 0, 10000);
        assertEquals("QC Level 2", filter.getText().toString());
        assertNull("the loader is gone", Utility.progressDialog_loader);
        chooseStage(filter, 1);
        waitFor(() -> lastListCall().get("stage_filters").getAsString().equals("3") && list.getChildCount() == 1, 10000);
    }

    @Test
    public void holdSendsTheRemarks() throws Exception {
        tap(list.getChildAt(0).findViewById(R.id.imgMenu));
        tap(dialogWith(R.id.txt_hold_case).findViewById(R.id.txt_hold_case));
        Dialog sheet = dialogWith(R.id.remarks);
        ((EditText) sheet.findViewById(R.id.remarks)).setText("Customer disputes the damage");
        sheet.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> server.caseById("AC1002").has("hold"), 10000);
        JsonObject c = server.caseById("AC1002");
        assertEquals("Customer disputes the damage", c.get("hold_remarks").getAsString());
        waitFor(() -> shownText(R.id.tv_desc).equals("Case is put on hold."), 5000);
    }

    @Test
    public void suspiciousMarksTheCase() throws Exception {
        tap(list.getChildAt(0).findViewById(R.id.imgFraud));
        tap(dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok));
        waitFor(() -> server.caseById("AC1002").has("suspicious"), 10000);
        assertEquals(1, server.caseById("AC1002").get("suspicious").getAsInt());
    }

    @Test
    public void reportIsDownloadedIntoThePickedFolderAndOpens() throws Exception {
        File storage = Files.createTempDirectory("reports").toFile();
        Uri folder = FolderProvider.install(storage);
        tap(list.getChildAt(0).findViewById(R.id.imgMenu));
        tap(dialogWith(R.id.txt_link).findViewById(R.id.txt_link));
        // first download: the app asks for a folder (its popup, then the system folder picker)
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(folder));

        File pdf = new File(storage, "AC1002.pdf");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_pdf) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_pdf).isShown(), 15000);
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        tap(dialogWith(R.id.btn_open_pdf).findViewById(R.id.btn_open_pdf));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(folder, "primary:Reports/AC1002.pdf"), view.getData());
    }

    private void chooseStage(TextView filter, int index) throws InterruptedException {
        filter.performClick();
        RadioGroup stages = dialogWith(R.id.rg_dynamic).findViewById(R.id.rg_dynamic);
        stages.getChildAt(index).performClick();
    }

    /** The text of a view of the dialog on top ("" when it has none). */
    static String shownText(int id) {
        Dialog top = ShadowDialog.getLatestDialog();
        TextView view = top == null ? null : top.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    private JsonObject lastListCall() {
        JsonObject last = null;
        for (JsonObject r : server.records("received")) {
            if (r.get("action").getAsString().equals("submitted_cases")) {
                last = r.getAsJsonObject("params");
            }
        }
        return last;
    }

    /** The case as the executive's upload left it: final screen sent from this device earlier. */
    public static void submittedEarlier(String caseId) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8765/api/editcasedetails").openConnection();
        http.setDoOutput(true);
        String form = "action=editcasedetails&screen=screen_4&employee_id=" + Pref.getIn().getEmp_id() + "&case_id=" + caseId + "&device_id=" + Pref.getIn().getDeviceId();
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(answer, answer.contains("\"status\":1"));
    }
}
