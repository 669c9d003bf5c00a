package com.meltevel.adroitauto.cases;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.LoginActivityNew;

import org.robolectric.Robolectric;

/** Logs a seed user in through the login screen, as the user does (permissions granted, username, password). */
final class Login {

    private Login() {
    }

    /** Returns the screen the login opened (intro on a first login, else home). */
    static Intent as(String username, String password) throws InterruptedException {
        Application app = ApplicationProvider.getApplicationContext();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS);
        Activity login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        login.findViewById(R.id.btn_submit).performClick();
        long end = System.currentTimeMillis() + 20000;
        Intent next;
        while ((next = shadowOf(login).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (next == null) {
            throw new AssertionError("login of " + username + " opened no screen");
        }
        return next;
    }
}
