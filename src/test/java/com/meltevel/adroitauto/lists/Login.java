package com.meltevel.adroitauto.lists;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.db.Pref;

import org.robolectric.Robolectric;

/** Logs a seed user in through the login screen, as the user does: permissions granted, username, password, Proceed (the
 * intro or home screen it opens is taken off the list of started activities). */
final class Login {

    static {
        // On a device Retrofit hands its answers to the main thread; it decides that by the VM's name when its Platform
        // class loads, and under Robolectric the JVM's name would make it answer on OkHttp's threads instead.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Login.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    static void as(String username, String password) throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_submit).performClick();
        long end = System.currentTimeMillis() + 15000;
        while (!Pref.getIn().getUserLoginStatus()) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("login timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        shadowOf(app).getNextStartedActivity();
    }
}
