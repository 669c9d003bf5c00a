package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.MultiLanguageActivity;
import com.meltevel.adroitauto.activities.Splash;
import com.meltevel.adroitauto.db.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** A first-run user taps Get Started, chooses Hindi or Telugu and goes on to the login and home screens in that locale; later from the drawer. */
public class LanguageTest extends JobTest {

    @Test
    public void firstRunUserChoosesHindi() throws Exception {
        choosesOnFirstRun(R.id.tvHindi, "hi", "आगे बढ़ें", "असाइन");
    }

    @Test
    public void firstRunUserChoosesTelugu() throws Exception {
        choosesOnFirstRun(R.id.tvTelugu, "te", "కొనసాగండి", "కేటాయించినవి");
    }

    /** Get Started, the language item, Proceed: the login button and home's Assigned button show that locale's texts. */
    private void choosesOnFirstRun(int item, String code, String proceed, String assigned) throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MultiLanguageActivity.class.getName(), next.getComponent().getClassName());

        MultiLanguageActivity languages = Robolectric.buildActivity(MultiLanguageActivity.class, next).setup().get();
        languages.findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        languages.findViewById(R.id.btnProceed).performClick();
        next = shadowOf(languages).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());

        assertEquals(code, Pref.getIn().getLang());
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, next).setup().get();
        assertEquals(code, login.getResources().getConfiguration().locale.getLanguage());
        assertEquals(proceed, ((Button) login.findViewById(R.id.btn_submit)).getText().toString());

        HomeActivity home = Login.home(Login.asExecutive("EXEC1", "pass123")).get();
        assertTrue(((Button) home.findViewById(R.id.btnAssignedCases)).getText().toString().endsWith("\n" + assigned));
    }

    @Test
    public void userSwitchesToHindiFromTheDrawer() throws Exception {
        HomeActivity home = Login.home(Login.asExecutive("EXEC1", "pass123")).get();
        waitFor(() -> server.records("received").stream().anyMatch(r -> "language_sync".equals(r.get("action").getAsString())), 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        home.findViewById(R.id.change_language).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.hindi_tv).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hi", Pref.getIn().getLang());
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, next).create().get();
        assertEquals("hi", again.getResources().getConfiguration().locale.getLanguage());
    }
}
