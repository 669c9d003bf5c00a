package com.meltevel.adroitauto.bgv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVSubmittedCasesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The BGV user's submitted cases, filtered by stage, and a case's report downloaded.
 */
public class SubmittedCasesTest extends BgvTest {

    /** Picks a stage in the filter sheet, waits until the list shows what it should and returns the stage sent. */
    String filter(BGVSubmittedCasesActivity activity, int index, BooleanSupplier shown) throws Exception {
        activity.findViewById(R.id.tv_filter).performClick();
        RadioGroup stages = ShadowDialog.getLatestDialog().findViewById(R.id.rg_dynamic);
        ((RadioButton) stages.getChildAt(index)).setChecked(true);
        waitFor(shown, 10000);
        List<JsonObject> received = server.records("received");
        return received.get(received.size() - 1).getAsJsonObject("params").get("stage_filters").getAsString();
    }

    @Test
    public void listFilteredByStage() throws Exception {
        Login.asExecutive("BGV1", "pass123");
        BGVSubmittedCasesActivity activity = Robolectric.buildActivity(BGVSubmittedCasesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvList);
        TextView stage = activity.findViewById(R.id.tv_filter);
        waitFor(() -> list.getChildCount() == 1, 10000);
        assertEquals("SEC2002", ((TextView) list.getChildAt(0).findViewById(R.id.caseID)).getText().toString());
        assertEquals("ALL (1)", stage.getText().toString());

        View noCases = activity.findViewById(R.id.rl_nodata);
        assertEquals("5", filter(activity, 3, () -> noCases.getVisibility() == View.VISIBLE));
        assertEquals("QC Pass", stage.getText().toString());
        assertEquals("3", filter(activity, 1, () -> noCases.getVisibility() == View.GONE && list.getChildCount() == 1));
        assertEquals("QC Level 1 (1)", stage.getText().toString());
    }

    @Test
    public void reportDownloadsIntoThePickedFolder() throws Exception {
        fillAndQueueCase();
        uploadQueuedCase("BG2001");
        BGVSubmittedCasesActivity activity = Robolectric.buildActivity(BGVSubmittedCasesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2, 10000);
        // newest first: the case sent back for redo, then the one just submitted
        list.scrollToPosition(1);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("SEC2001", ((TextView) row.findViewById(R.id.caseID)).getText().toString());
        tap(row.findViewById(R.id.imgMenu));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_link));
        // no folder yet: the app asks for one and opens the folder picker
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_OPEN_DOCUMENT_TREE.equals(picker.getAction())) {
            picker = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        File folder = Files.createTempDirectory("reports").toFile();
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FolderProvider.install(folder)));

        File report = new File(folder, "BG2001.pdf");
        byte[] served = new URL(server.caseById("BG2001").get("report").getAsString()).openStream().readAllBytes();
        waitFor(() -> report.length() == served.length, 20000);
        assertArrayEquals(served, Files.readAllBytes(report.toPath()));
    }
}
