package com.meltevel.adroitauto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.test.core.app.ApplicationProvider;

import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.intro.IntroActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Logs in through the app's own login screen as its users do (username and password for executives/client
 * users, the agent item with its password for agents) and returns the screen the login opens next; a user of both
 * categories picks automobile. The job tests of every area use it.
 */
public final class Login {

    private Login() {
    }

    /** Executive/client user login with username and password (e.g. EXEC1 / pass123). */
    public static Intent asExecutive(String username, String password) throws InterruptedException {
        return withPassword(0, username, password);
    }

    /** Agent (guest) login with username and password (AGENT1 / pass123). */
    public static Intent asAgent(String username, String password) throws InterruptedException {
        return withPassword(1, username, password);
    }

    /** The login screen after start: permissions granted, the user-group animation run. */
    public static ActivityController<LoginActivityNew> openScreen() {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CONTACTS);
        ActivityController<LoginActivityNew> login = Robolectric.buildActivity(LoginActivityNew.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return login;
    }

    private static Intent withPassword(int group, String username, String password) throws InterruptedException {
        LoginActivityNew activity = openScreen().get();
        if (group != 0) {
            ((LinearLayout) activity.findViewById(R.id.ll_group)).getChildAt(group).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) activity.findViewById(R.id.et_username)).setText(username);
        ((EditText) activity.findViewById(R.id.et_pwd)).setText(password);
        activity.findViewById(R.id.btn_submit).performClick();
        long end = System.currentTimeMillis() + 20000;
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog sheet = ShadowDialog.getLatestDialog();
            if (sheet != null && sheet.isShowing() && sheet.findViewById(R.id.rb_automobile) != null) {
                sheet.findViewById(R.id.rb_automobile).performClick();
            }
            assertTrue("login of " + username + " opened no screen", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return next;
    }

    /** Opens the home screen a login led to, skipping the intro on a first run as its user would. */
    public static ActivityController<HomeActivity> home(Intent next) throws InterruptedException {
        return home(next, HomeActivity.class);
    }

    /** The same for the agent's home (guestuser.HomeActivity) or another home class. */
    public static <T extends Activity> ActivityController<T> home(Intent next, Class<T> home) throws InterruptedException {
        return Robolectric.buildActivity(home, homeIntent(next, home)).setup();
    }

    /** The intent of the home screen a login led to, past the intro on a first run. */
    public static Intent homeIntent(Intent next, Class<? extends Activity> home) throws InterruptedException {
        if (next.getComponent().getClassName().equals(IntroActivity.class.getName())) {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
            intro.findViewById(R.id.tvSkip).performClick();
            next = nextActivity(intro, 5000);
        }
        assertEquals(home.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Idles the main looper until the activity starts another one (the server's answers are posted to it). */
    public static Intent nextActivity(Activity activity, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null || System.currentTimeMillis() > end) {
                return next;
            }
            Thread.sleep(20);
        }
    }
}
