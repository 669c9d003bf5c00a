package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.AssignedCasesActivity;
import com.meltevel.adroitauto.cases.Step2Test;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.services.AssignedCaseBGService;
import com.meltevel.adroitauto.services.FCMMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Pushes as Firebase delivers them to FCMMessaging, for a logged-in executive. */
public class PushMessagesTest extends JobTest {

    private static RemoteMessage push(String pushId, String caseId) {
        return new RemoteMessage.Builder("x").addData("push_id", pushId).addData("title", "Case " + caseId)
                .addData("body", "Push " + pushId).addData("extra_data", "{\"case_id\":\"" + caseId + "\",\"data\":\"{}\"}").build();
    }

    @Test
    public void tokenAssignedCaseCopyAutoCaseAndDelete() throws Exception {
        Login.asExecutive("FE1", "pass123");
        MeltevelDao dao = LocalDB.getInstance(context).getDb().meltevelDao();
        FCMMessaging fcm = Robolectric.buildService(FCMMessaging.class).create().get();

        fcm.onNewToken("token-1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> !server.records("fcm_tokens").isEmpty(), 10000);
        assertEquals("token-1", server.records("fcm_tokens").get(0).get("fcm_token").getAsString());

        fcm.onMessageReceived(push("1", "AC1002"));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Push 1", shadowOf(shown).getContentText().toString());
        assertEquals(1, dao.getNotificationCount());
        Intent copy = shadowOf((Application) context).getNextStartedService();
        assertEquals(AssignedCaseBGService.class.getName(), copy.getComponent().getClassName());
        Robolectric.buildService(AssignedCaseBGService.class, copy).create().startCommand(0, 1);
        waitFor(() -> dao.getCaseByCaseid("AC1002", "102") != null, 20000);
        assertTrue(dao.getCaseByCaseid("AC1002", "102").getTemplate_data().contains("screen_2"));

        fcm.onMessageReceived(push("10", "AC1003"));
        assertEquals("AC1003", dao.getAutoCasesNotifications("102").get(0).getCase_id());

        fcm.onMessageReceived(push("6", "AC1002"));
        waitFor(() -> dao.getCaseByCaseid("AC1002", "102") == null, 10000);
    }

    /** The copy of an assigned case carries the form values already saved for it on the server. */
    @Test
    public void assignedCaseCopyKeepsItsSavedFormValues() throws Exception {
        Login.asExecutive("FE1", "pass123");
        MeltevelDao dao = LocalDB.getInstance(context).getDb().meltevelDao();
        // the executive fills step 2 of AC1002 from the assigned list (saved on the server) ...
        AssignedCasesActivity assigned = Robolectric.buildActivity(AssignedCasesActivity.class).setup().get();
        RecyclerView list = assigned.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0, 10000);
        tap(list.getChildAt(0).findViewById(10000));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok) != null, 10000);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
        waitFor(() -> shadowOf(assigned).peekNextStartedActivity() != null, 15000);
        Step2Test.fillStep2(shadowOf(assigned).getNextStartedActivity());
        waitFor(() -> server.caseById("AC1002").get("field_values").getAsString().contains("Petrol"), 10000);

        // ... the device copy is removed, and the case is pushed again
        FCMMessaging fcm = Robolectric.buildService(FCMMessaging.class).create().get();
        fcm.onMessageReceived(push("6", "AC1002"));
        waitFor(() -> dao.getCaseByCaseid("AC1002", "102") == null, 10000);
        shadowOf((Application) context).clearStartedServices();
        fcm.onMessageReceived(push("2", "AC1002"));
        Intent copy = shadowOf((Application) context).getNextStartedService();
        Robolectric.buildService(AssignedCaseBGService.class, copy).create().startCommand(0, 1);
        waitFor(() -> dao.getCaseByCaseid("AC1002", "102") != null, 20000);
        assertTrue(dao.getCaseByCaseid("AC1002", "102").getTemplate_data().contains("\"value\":\"Petrol\""));
    }

    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(view.performClick());
    }

    @Test
    public void agentsGetNoPushes() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        FCMMessaging fcm = Robolectric.buildService(FCMMessaging.class).create().get();
        fcm.onMessageReceived(push("1", "AC1005"));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals(0, LocalDB.getInstance(context).getDb().meltevelDao().getNotificationCount());
    }
}
