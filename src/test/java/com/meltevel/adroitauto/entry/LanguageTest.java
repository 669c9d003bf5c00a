package com.meltevel.adroitauto.entry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.MultiLanguageActivity;
import com.meltevel.adroitauto.activities.Splash;
import com.meltevel.adroitauto.db.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Job 2: a first-run user taps Get Started, chooses Hindi and goes on to the login screen in that locale. */
public class LanguageTest extends EntryJob {

    @Test
    public void firstRunUserChoosesHindi() throws Exception {
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        splash.findViewById(R.id.btn_start).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MultiLanguageActivity.class.getName(), next.getComponent().getClassName());

        MultiLanguageActivity languages = Robolectric.buildActivity(MultiLanguageActivity.class, next).setup().get();
        languages.findViewById(R.id.tvHindi).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        languages.findViewById(R.id.btnProceed).performClick();
        next = shadowOf(languages).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());

        assertEquals("hi", Pref.getIn().getLang());
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, next).setup().get();
        assertEquals("hi", login.getResources().getConfiguration().locale.getLanguage());
    }
}
