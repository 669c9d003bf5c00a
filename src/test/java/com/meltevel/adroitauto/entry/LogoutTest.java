package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.Splash;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.services.FCMMessaging;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.NotificationActivityNew;
import com.meltevel.adroitauto.utils.Utility;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Logout from the drawer (app_logout; the launcher then opens the login screen), and the forced logouts
 * (status 90 answers, push 9).
 */
public class LogoutTest extends JobTest {

    @Test
    public void userLogsOutFromTheDrawer() throws Exception {
        HomeActivity home = Login.home(Login.asExecutive("EXEC1", "pass123")).get();
        waitFor(() -> received("language_sync") != null, 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        home.findViewById(R.id.logout).performClick();
        ((Bt_Dialog) ShadowDialog.getLatestDialog()).btn_ok.performClick();

        Intent next = Login.nextActivity(home, 10000);
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        JsonObject logout = server.records("logouts").get(0);
        assertEquals("101", logout.get("employee_id").getAsString());
        assertFalse(Pref.getIn().getUserLoginStatus());
        waitFor(() -> LocalDB.getInstance(context).getDb().meltevelDao().getUserData().blockingGet().isEmpty(), 5000);

        // not a first run any more: the launcher goes on to the login screen
        shadowOf((Application) context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivityNew.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void answer90AfterALoginElsewhereLogsOut() throws Exception {
        ActivityController<HomeActivity> home = Login.home(Login.asExecutive("EXEC1", "pass123"));
        waitFor(() -> received("language_sync") != null, 30000);
        // the same user logs in on another phone: this device's session ends there
        post("generateotp", "mobile=9000000001&device_id=other-phone");
        post("authenticate", "mobile=9000000001&device_id=other-phone&otp=" + server.lastOtp("9000000001"));

        home.pause().resume();
        waitFor(() -> Utility.alert_dialog_forcelogout != null, 10000);
        Utility.alert_dialog_forcelogout.btn_ok.performClick();
        Intent push9 = shadowOf(home.get()).getNextStartedActivity();
        assertEquals("9", push9.getStringExtra("push_id"));
        assertForcedLogout(push9);
    }

    @Test
    public void answer90ReachingAClosingScreenStillLogsOut() throws Exception {
        ActivityController<HomeActivity> home = Login.home(Login.asExecutive("EXEC1", "pass123"));
        waitFor(() -> received("language_sync") != null, 30000);
        post("generateotp", "mobile=9000000001&device_id=other-phone");
        post("authenticate", "mobile=9000000001&device_id=other-phone&otp=" + server.lastOtp("9000000001"));

        // the user leaves the screen before its answer comes: no dialog can show, the logout screen opens directly
        home.pause().resume();
        home.get().finish();
        Intent push9 = Login.nextActivity(home.get(), 10000);
        assertEquals("9", push9.getStringExtra("push_id"));
        assertForcedLogout(push9);
    }

    @Test
    public void push9LogsOut() throws Exception {
        Login.asExecutive("EXEC1", "pass123");
        Bundle push = new Bundle();
        push.putString("push_id", "9");
        push.putString("title", "Logged out");
        push.putString("body", "Your account was logged out by the administrator.");
        push.putString("extra_data", "{\"case_id\":\"\"}");
        Robolectric.buildService(FCMMessaging.class).create().get().onMessageReceived(new RemoteMessage(push));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent tap = shadowOf(nm).getAllNotifications().get(0).contentIntent;
        assertForcedLogout(shadowOf(tap).getSavedIntent());
    }

    /** Opens the screen a forced logout leads to and checks it ends the session with force_logout. */
    private void assertForcedLogout(Intent intent) throws Exception {
        NotificationActivityNew screen = Robolectric.buildActivity(NotificationActivityNew.class, intent).setup().get();
        Intent next = Login.nextActivity(screen, 10000);
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        JsonObject logout = server.records("logouts").get(0);
        assertEquals("1", logout.get("force_logout").getAsString());
        assertEquals("101", logout.get("employee_id").getAsString());
        assertFalse(Pref.getIn().getUserLoginStatus());
    }

    private JsonObject received(String action) {
        for (JsonObject r : server.records("received")) {
            if (action.equals(r.get("action").getAsString())) {
                return r;
            }
        }
        return null;
    }
}
