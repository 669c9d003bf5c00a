package com.meltevel.adroitauto.bgv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVSubmittedCasesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Job 43: the BGV user's submitted cases, filtered by stage, and a case's report downloaded.
 */
public class SubmittedCasesTest extends BgvTest {

    /** Picks a stage in the filter sheet, waits for the reloaded list and returns the stage sent. */
    String filter(BGVSubmittedCasesActivity activity, int index) throws Exception {
        int before = server.records("received").size();
        activity.findViewById(R.id.tv_filter).performClick();
        RadioGroup stages = ShadowDialog.getLatestDialog().findViewById(R.id.rg_dynamic);
        ((RadioButton) stages.getChildAt(index)).setChecked(true);
        waitFor(() -> server.records("received").size() > before, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        List<JsonObject> received = server.records("received");
        return received.get(received.size() - 1).getAsJsonObject("params").get("stage_filters").getAsString();
    }

    @Test
    public void listFilteredByStage() throws Exception {
        logIn("BGV1", "pass123");
        BGVSubmittedCasesActivity activity = Robolectric.buildActivity(BGVSubmittedCasesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvList);
        TextView stage = activity.findViewById(R.id.tv_filter);
        waitFor(() -> list.getChildCount() == 1, 10000);
        assertEquals("SEC2002", ((TextView) list.getChildAt(0).findViewById(R.id.caseID)).getText().toString());
        assertEquals("ALL (1)", stage.getText().toString());

        assertEquals("5", filter(activity, 3));
        assertEquals("QC Pass", stage.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_nodata).getVisibility());
        assertEquals("3", filter(activity, 1));
        assertEquals("QC Level 1 (1)", stage.getText().toString());
        waitFor(() -> list.getChildCount() == 1, 10000);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_nodata).getVisibility());
    }
}
