package com.meltevel.adroitauto.bgv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVPendingCasesActivity;
import com.meltevel.adroitauto.workers.CaseSyncWorker;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The queued BGV case goes up in the background: its photos and recordings one by one,
 * a field's photos together, then the case details.
 */
public class UploadTest extends BgvTest {

    @Test
    public void queuedCaseIsUploadedAndSubmitted() throws Exception {
        fillAndQueueCase();
        uploadQueuedCase("BG2001");

        List<String> uploads = new ArrayList<>();
        for (JsonObject u : server.records("uploads")) {
            uploads.add(u.get("action").getAsString() + " " + u.get("image_id").getAsString() + " " + u.get("image_type").getAsString());
        }
        assertEquals(List.of("bgv_media_upload 611 image", "bgv_media_upload 999999991 audio", "bgv_media_upload 999999992 audio",
                "bgv_media_upload 999999993 audio", "bgv_multiple_media_upload 41 image"), uploads);
        // each recording says which screen it was made on (screen 2 of the app is the server's screen_1)
        List<String> screens = new ArrayList<>();
        for (JsonObject r : server.records("received")) {
            JsonObject p = r.getAsJsonObject("params");
            if ("audio".equals(p.has("image_type") ? p.get("image_type").getAsString() : "")) {
                screens.add(p.get("screen").getAsString());
            }
        }
        assertEquals(List.of("screen_1", "screen_2", "screen_3"), screens);
        // the field's photo is sent under the name the server gave it
        JsonObject sent = JsonParser.parseString(server.caseById("BG2001").get("field_values").getAsString()).getAsJsonObject();
        String photo = sent.getAsJsonObject("41").getAsJsonArray("images").get(0).getAsString();
        assertEquals(server.records("uploads").get(4).get("fieldname").getAsString(), photo);
        assertFalse(sent.toString().contains("/files/BGV/"));
        assertTrue(server.records("received").stream().anyMatch(r -> "bgv_submit_case_details".equals(r.get("action").getAsString())));
    }

    /** A case sent back for redo, resubmitted from the under-review tab and redone, goes up as a redo. */
    @Test
    public void redoneCaseIsSentAsRedo() throws Exception {
        Login.asExecutive("BGV1", "pass123");
        BGVPendingCasesActivity hub = Robolectric.buildActivity(BGVPendingCasesActivity.class).setup().get();
        tap(PendingTabsTest.tab(hub, 2, R.id.rvList, 1).getChildAt(0).findViewById(R.id.submit));
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null, 10000);
        fillAndQueueCase(shadowOf(hub).getNextStartedActivity());
        uploadQueuedCase("BG2002");

        List<String> actions = new ArrayList<>();
        for (JsonObject r : server.records("received")) {
            JsonObject p = r.getAsJsonObject("params");
            if (r.get("action").getAsString().startsWith("bgv_") && p.has("case_id")) {
                actions.add(r.get("action").getAsString() + (p.has("redo") ? " redo " + p.get("redo").getAsString() : ""));
            }
        }
        assertEquals(List.of("bgv_media_upload redo 1", "bgv_media_upload redo 1", "bgv_media_upload redo 1", "bgv_media_upload redo 1",
                "bgv_multiple_media_upload redo 1", "bgv_redo_case_details"), actions);
    }

    /** With the service not running, the periodic case-sync worker uploads the queued case the same way. */
    @Test
    public void workerUploadsQueuedCase() throws Exception {
        fillAndQueueCase();
        uploadQueuedCase("BG2001", () -> WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(CaseSyncWorker.class)));
        assertEquals(5, server.records("uploads").size());
        assertTrue(server.records("received").stream().anyMatch(r -> "bgv_submit_case_details".equals(r.get("action").getAsString())));
    }
}
