package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.SubmittedCasesActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.services.FCMMessaging;
import com.meltevel.adroitauto.utils.NotificationActivity;
import com.meltevel.adroitauto.utils.NotificationActivityNew;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 50: a tapped push notice opens its screen; a push broadcast opens its screen; a saved report opens in a PDF viewer. */
public class NotificationTapTest extends JobTest {

    @Test
    public void tappedNoticesAndBroadcastsOpenTheirScreens() throws Exception {
        Login.asExecutive("FE1", "pass123");
        Application app = (Application) context;
        FCMMessaging fcm = Robolectric.buildService(FCMMessaging.class).create().get();
        fcm.onMessageReceived(new RemoteMessage.Builder("x").addData("push_id", "1").addData("title", "New case")
                .addData("body", "Case AC1002 is assigned to you").addData("extra_data", "{\"case_id\":\"\"}").build());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationActivityNew.class.getName(), tap.getComponent().getClassName());
        NotificationActivityNew router = Robolectric.buildActivity(NotificationActivityNew.class, tap).setup().get();
        assertEquals(InternalCaseActivity.class.getName(), shadowOf(router).getNextStartedActivity().getComponent().getClassName());

        app.sendBroadcast(new Intent("0").setPackage(app.getPackageName()).putExtra("push_id", "3"));
        waitFor(() -> true, 100);
        assertEquals(SubmittedCasesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Uri report = Uri.parse("content://com.meltevel.adroitauto.provider/external/Documents/AC1002.pdf");
        NotificationActivity pdf = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(context, NotificationActivity.class).putExtra("path", report.toString())).setup().get();
        Intent viewer = shadowOf(pdf).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(report, viewer.getData());
        assertEquals("application/pdf", viewer.getType());

        NotificationActivityNew logout = Robolectric.buildActivity(NotificationActivityNew.class,
                new Intent(context, NotificationActivityNew.class).putExtra("push_id", "9")).setup().get();
        waitFor(() -> !server.records("logouts").isEmpty(), 10000);
        waitFor(() -> !Pref.getIn().getUserLoginStatus(), 10000);
        assertEquals("1", server.records("logouts").get(0).get("force_logout").getAsString());
        assertEquals(LoginActivityNew.class.getName(), shadowOf(logout).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Pref.getIn().getUserLoginStatus());
    }

    @Test
    public void loggedOutUserTappingANoticeGetsTheLoginScreen() {
        NotificationActivityNew router = Robolectric.buildActivity(NotificationActivityNew.class,
                new Intent(context, NotificationActivityNew.class).putExtra("push_id", "1")).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("logout", next.getStringExtra("logout"));
    }
}
