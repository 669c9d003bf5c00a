package com.meltevel.adroitauto.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.AssignedCasesActivity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.services.LocationUpdateService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** The executive's assigned cases (list, start trip with route recording, continue, reschedule). */
public class AssignedCasesTest extends JobTest {

    Activity activity;
    RecyclerView list;

    @Before
    public void openList() throws Exception {
        Login.asExecutive("FE1", "pass123");
        open();
        assertEquals("MH02CD5678", ((TextView) row().findViewById(R.id.txt_reg_no)).getText().toString());
    }

    @Test
    public void startTripAcceptsTheCaseAndRecordsTheRoute() throws Exception {
        tap(row().findViewById(R.id.btn_start_trip));
        waitFor(() -> server.caseById("AC1002").has("trip_started_on") && row().findViewById(R.id.trip_date_ll).isShown(), 10000);
        assertFalse(row().findViewById(R.id.ll_start_trip).isShown());

        Intent tracking = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(LocationUpdateService.class.getName(), tracking.getComponent().getClassName());
        LocationUpdateService service = Robolectric.buildService(LocationUpdateService.class, tracking).create().startCommand(0, 1).get();
        assertEquals("AC1002", Pref.getIn().getLocationUpdateCaseId());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void continueLoadsTheTemplateAndOpensStep2() throws Exception {
        // the row renumbers its Continue button: 10000 + position
        tap(row().findViewById(10000));
        tap(dialogWith(R.id.txt_ok).findViewById(R.id.txt_ok));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000);
        Intent step2 = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewCaseStep2Activity.class.getName(), step2.getComponent().getClassName());
        assertEquals("AC1002", step2.getStringExtra("case_id"));
        assertTrue(step2.getStringExtra("template_data").contains("screen_2"));
        assertNotNull(LocalDB.getInstance(context).getDb().meltevelDao().getCaseByCaseid("AC1002", "102"));
        assertTrue(server.records("received").stream().anyMatch(r -> r.get("action").getAsString().equals("get_case_template_id")));
    }

    @Test
    public void continueCarriesTheSavedFieldValuesIntoTheTemplate() throws Exception {
        Map<String, JsonObject> cases = ReflectionHelpers.getField(ReflectionHelpers.getField(server, "actions"), "cases");
        JsonObject odometer = new JsonObject();
        odometer.addProperty("value", "45210");
        JsonObject saved = new JsonObject();
        saved.add("11", odometer);
        cases.get("AC1002").add("field_values", saved);
        open();
        tap(row().findViewById(10000));
        tap(dialogWith(R.id.txt_ok).findViewById(R.id.txt_ok));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 15000);
        Intent step2 = shadowOf(activity).getNextStartedActivity();
        assertTrue(step2.getStringExtra("template_data").contains("\"value\":\"45210\""));
    }

    @Test
    public void rescheduleSendsTheNewAppointment() throws Exception {
        tap(row().findViewById(R.id.appointment_ll));
        Dialog sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.tvDateTime));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_apply));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) sheet.findViewById(R.id.remarks)).setText("Customer asked for a later visit");
        sheet.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> server.caseById("AC1002").has("appointment_datetime"), 10000);
        JsonObject c = server.caseById("AC1002");
                assertTrue(c.get("appointment_datetime").getAsString(), c.get("appointment_datetime").getAsString().endsWith("06:00:00"));
        waitFor(() -> ((TextView) row().findViewById(R.id.tvAppointmentTitle)).isShown(), 5000);
    }

    private void open() throws InterruptedException {
        activity = Robolectric.buildActivity(AssignedCasesActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0, 10000);
    }

    private View row() {
        return list.getChildAt(0);
    }

    /** The dialog on top once it shows the given view. */
    static Dialog dialogWith(int id) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null, 10000);
        return ShadowDialog.getLatestDialog();
    }

    /** A tap a second after the last one: the app's listeners drop taps within 800 ms. */
    static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }
}
