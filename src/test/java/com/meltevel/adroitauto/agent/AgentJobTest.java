package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.test.core.app.ApplicationProvider;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.LoginActivityNew;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The agent area's job tests: Retrofit answering on the main thread, as on a device, and a login helper. */
public abstract class AgentJobTest extends JobTest {

    /**
     * On a device Retrofit answers on the main thread; it tells a device by java.vm.name when its Platform class
     * loads, and under Robolectric's JVM it would call the app back on OkHttp threads.
     */
    @Before
    public void retrofitAnswersOnMainThread() throws Exception {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AgentJobTest.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Logs a seed user in through the login screen, as the user does: tile (Agent for agents), username and
     * password, Submit. Returns the screen the login opens next (intro on first run, else home).
     */
    static Intent logIn(boolean agent, String username, String password) throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<LoginActivityNew> c = Robolectric.buildActivity(LoginActivityNew.class).setup();
        LoginActivityNew login = c.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LinearLayout tiles = login.findViewById(R.id.ll_group);
        tiles.getChildAt(agent ? 1 : 0).performClick();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_submit).performClick();
        long end = System.currentTimeMillis() + 20000;
        Intent next;
        while ((next = shadowOf(login).getNextStartedActivity()) == null) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("login did not open a screen", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        c.pause().stop().destroy();
        return next;
    }
}
