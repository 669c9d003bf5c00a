package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HelpLineActivity;
import com.meltevel.adroitauto.activities.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The helpline screen: dial the region's number, send feedback with picked images. */
public class HelpLineTest extends JobTest {

    @Test
    public void dialsHelplineAndSendsFeedbackWithImages() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asExecutive("EXEC1", "pass123"), HomeActivity.class);
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        HomeSync.tap(home.findViewById(R.id.ll_helpLine));
        Activity help = Robolectric.buildActivity(HelpLineActivity.class, Login.nextActivity(home, 1000)).setup().get();

        // the numbers are the ones the login answer gave
        assertEquals("9000044444", ((TextView) help.findViewById(R.id.txt_east_number)).getText().toString());
        HomeSync.tap(help.findViewById(R.id.cvEast));
        Intent dial = Login.nextActivity(help, 1000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000044444", dial.getDataString());

        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        HomeSync.tap(help.findViewById(R.id.uploadimage));
        ShadowActivity.IntentForResult pick = shadowOf(help).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Intent picked = new Intent();
        ClipData clip = ClipData.newRawUri("", HomeImages.picture(context, "dent"));
        clip.addItem(new ClipData.Item(HomeImages.picture(context, "scratch")));
        picked.setClipData(clip);
        shadowOf(help).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertTrue(((TextView) help.findViewById(R.id.files)).getText().toString().startsWith("2 "));

        ((EditText) help.findViewById(R.id.remarks)).setText("The app asks for the sync twice a day");
        HomeSync.tap(help.findViewById(R.id.upload));
        waitFor(() -> !server.records("feedback").isEmpty(), 10000);
        JsonObject feedback = server.records("feedback").get(0);
        assertEquals("101", feedback.get("employee_id").getAsString());
        assertEquals("The app asks for the sync twice a day", feedback.get("remarks").getAsString());
        assertEquals(2, feedback.getAsJsonArray("files").size());
        waitFor(() -> ((TextView) help.findViewById(R.id.files)).getText().length() == 0, 5000);
    }

    @Test
    public void feedbackNeedsRemarksAndAtMostFiveImages() throws Exception {
        Login.homeIntent(Login.asExecutive("EXEC1", "pass123"), HomeActivity.class);
        Activity help = Robolectric.buildActivity(HelpLineActivity.class).setup().get();
        HomeSync.tap(help.findViewById(R.id.upload));
        assertEquals(help.getString(R.string.please_enter_remarks),
                ((TextInputLayout) help.findViewById(R.id.tl_remark)).getError().toString());

        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        HomeSync.tap(help.findViewById(R.id.uploadimage));
        ShadowActivity.IntentForResult pick = shadowOf(help).getNextStartedActivityForResult();
        ClipData clip = ClipData.newRawUri("", HomeImages.picture(context, "p0"));
        for (int i = 1; i < 6; i++) {
            clip.addItem(new ClipData.Item(HomeImages.picture(context, "p" + i)));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(help).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        assertEquals(help.getString(R.string.image_count_5), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) help.findViewById(R.id.files)).getText().toString());
        assertTrue(server.records("feedback").isEmpty());
    }
}
