package com.meltevel.adroitauto.lists;

import static com.meltevel.adroitauto.lists.AssignedCasesTest.dialogWith;
import static com.meltevel.adroitauto.lists.AssignedCasesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.AssignedCasesActivity;
import com.meltevel.adroitauto.activities.rejection.CameraActivityReject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The executive rejects an assigned case with a reason, remarks and two photos. */
public class RejectCaseTest extends JobTest {

    RecyclerView list;
    Dialog sheet;

    @Before
    public void rejectSheetWithTwoPhotos() throws Exception {
        Login.asExecutive("FE1", "pass123");
        Activity activity = Robolectric.buildActivity(AssignedCasesActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1, 10000);
        tap(list.getChildAt(0).findViewById(R.id.reject_case));
        sheet = dialogWith(R.id.uploadimage);
        tap(sheet.findViewById(R.id.uploadimage));

        // the camera screen: two shots, then done
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivityReject.class.getName(), request.intent.getComponent().getClassName());
        Activity camera = Robolectric.buildActivity(CameraActivityReject.class, request.intent).setup().get();
        TextView count = camera.findViewById(R.id.tv_camera_title);
        tap(camera.findViewById(R.id.iv_camera_shutter));
        waitFor(() -> count.getText().toString().contains("1/"), 10000);
        tap(camera.findViewById(R.id.iv_camera_shutter));
        waitFor(() -> count.getText().toString().contains("2/"), 10000);
        tap(camera.findViewById(R.id.iv_camera_done));
        assertTrue(camera.isFinishing());
        shadowOf(activity).receiveResult(request.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
    }

    @Test
    public void rejectUploadsReasonRemarksAndPhotosAndDropsTheRow() throws Exception {
        ((EditText) sheet.findViewById(R.id.edt_remarks)).setText("Customer not at home");
        tap(sheet.findViewById(R.id.txt_upload));
        waitFor(() -> server.caseById("AC1002").has("rejection_files") && list.getChildCount() == 0, 15000);
        JsonObject c = server.caseById("AC1002");
        assertEquals(2, c.getAsJsonArray("rejection_files").size());
        assertEquals("Customer not available: Customer not at home", c.get("rejection_note").getAsString());
        assertEquals("", c.get("assigned_to").getAsString());
    }

    @Test
    public void remarksOfFourCharactersAreRefusedWithAnError() throws Exception {
        EditText remarks = sheet.findViewById(R.id.edt_remarks);
        remarks.setText("Away");
        ((TextInputLayout) sheet.findViewById(R.id.tl_remark)).setError(null);
        tap(sheet.findViewById(R.id.txt_upload));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((TextInputLayout) sheet.findViewById(R.id.tl_remark)).getError());
        assertFalse(server.records("received").stream().anyMatch(r -> r.get("action").getAsString().equals("case_fe_reject")));
    }
}
