package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.rejection.CameraActivityAgent;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.guestuser.CasesActivity;
import com.meltevel.adroitauto.guestuser.HomeActivity;
import com.meltevel.adroitauto.guestuser.UpdateCaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** The agent updates a case from his list with a new document photo and what he typed (guestupdatecasedetails). */
public class AgentUpdateCaseTest extends JobTest {

    /** Home (which syncs the master data the form's lists need), the case list, Update on the agent's case. */
    private UpdateCaseActivity openUpdate() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> Pref.getIn().getVersion() == 88, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 800 ms after start are ignored
        home.findViewById(R.id.btnSubmittedCases).performClick();
        CasesActivity cases = Robolectric.buildActivity(CasesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = cases.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        list.getChildAt(0).findViewById(R.id.btn_update).performClick();
        return Robolectric.buildActivity(UpdateCaseActivity.class, shadowOf(cases).getNextStartedActivity()).setup().get();
    }

    @Test
    public void updateWithDocumentPhoto() throws Exception {
        UpdateCaseActivity update = openUpdate();

        update.findViewById(R.id.rc_image).performClick();
        Intent camera = shadowOf(update).getNextStartedActivity();
        assertEquals(CameraActivityAgent.class.getName(), camera.getComponent().getClassName());
        CameraActivityAgent shooter = Robolectric.buildActivity(CameraActivityAgent.class, camera).setup().get();
        shooter.findViewById(R.id.iv_camera_shutter).performClick();
        waitFor(shooter::isFinishing, 5000);
        String photo = camera.getStringExtra("path");
        assertTrue(new File(photo).exists());
        shadowOf(update).receiveResult(camera, shadowOf(shooter).getResultCode(), shadowOf(shooter).getResultIntent());

        ((EditText) update.findViewById(R.id.vehical_name)).setText("Swift Dzire");
        ((EditText) update.findViewById(R.id.vehical_chasis_no)).setText("MA3EWDE1S00123456");
        ((EditText) update.findViewById(R.id.edt_remarks)).setText("New RC photo");
        update.findViewById(R.id.btnUpdateCase).performClick();
        waitFor(() -> server.caseById("AC1005").has("rc_image"), 10000);
        JsonObject c = server.caseById("AC1005");
        assertEquals("Swift Dzire", c.get("vehicle_name").getAsString());
        assertEquals("MA3EWDE1S00123456", c.get("chassis_no").getAsString());
        assertEquals("2", c.get("fee_payment_mode").getAsString()); // the case's fee mode, preselected and untouched
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals(Activity.RESULT_OK, shadowOf(shooter).getResultCode());
    }

    @Test
    public void vehicleNameShorterThanFourLettersIsRefused() throws Exception {
        UpdateCaseActivity update = openUpdate();
        ((EditText) update.findViewById(R.id.vehical_name)).setText("Car");
        update.findViewById(R.id.btnUpdateCase).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(update.getString(R.string.screen1_pls_enter_vehicle_name),
                String.valueOf(((TextInputLayout) update.findViewById(R.id.vehicle_name_textinputlayout)).getError()));
        assertTrue(server.records("received").stream().noneMatch(r -> r.get("action").getAsString().equals("guestupdatecasedetails")));
    }
}
