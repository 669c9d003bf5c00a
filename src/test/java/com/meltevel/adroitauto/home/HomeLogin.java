package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.intro.IntroActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Logs in as a user would: LoginActivityNew with username and password, then skips the intro. */
final class HomeLogin {

    static {
        // On a device Retrofit hands answers to the main thread; it picks that executor when the VM says it is
        // Dalvik. The host JVM does not, so the app's toasts and dialogs in callbacks would run on OkHttp threads.
        System.setProperty("java.vm.name", "Dalvik");
    }

    private HomeLogin() {
    }

    /** Returns the intent that opens the home screen after an executive/client login. */
    static Intent login(String username, String password) throws InterruptedException {
        Intent next = login(0, username, password);
        assertTrue(next.toString(), next.getComponent().getClassName().equals(HomeActivity.class.getName()));
        return next;
    }

    /** Logs in with the login group's item (0 executive/client, 1 agent); returns the intent of the home screen. */
    static Intent login(int group, String username, String password) throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CONTACTS);
        Activity login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        // the group items get their listeners once the opening animation has run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((ViewGroup) login.findViewById(R.id.ll_group)).getChildAt(group).performClick();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_submit).performClick();
        Intent next = nextStarted(login, 20000, true);
        if (next.getComponent().getClassName().equals(IntroActivity.class.getName())) {
            Activity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
            intro.findViewById(R.id.tvSkip).performClick();
            next = nextStarted(intro, 5000);
        }
        return next;
    }

    static Intent nextStarted(Activity activity, long timeoutMs) throws InterruptedException {
        return nextStarted(activity, timeoutMs, false);
    }

    /** The next screen the activity starts; with chooseCategory, a user of both categories picks automobile. */
    private static Intent nextStarted(Activity activity, long timeoutMs, boolean chooseCategory) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        long end = System.currentTimeMillis() + timeoutMs;
        Intent next;
        while ((next = shadow.getNextStartedActivity()) == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog sheet = ShadowDialog.getLatestDialog();
            if (chooseCategory && sheet != null && sheet.isShowing() && sheet.findViewById(R.id.rb_automobile) != null) {
                sheet.findViewById(R.id.rb_automobile).performClick();
            }
            assertTrue("no activity started by " + activity.getClass().getSimpleName(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return next;
    }
}
