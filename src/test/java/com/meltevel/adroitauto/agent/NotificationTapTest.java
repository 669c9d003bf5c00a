package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.SubmittedCasesActivity;
import com.meltevel.adroitauto.bgv.FolderProvider;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.lists.SubmittedCasesTest;
import com.meltevel.adroitauto.services.FCMMessaging;
import com.meltevel.adroitauto.utils.NotificationActivity;
import com.meltevel.adroitauto.utils.NotificationActivityNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Tapping a push's notice opens its screen; tapping a saved report's notice opens the report in a PDF viewer. */
public class NotificationTapTest extends JobTest {

    /** Delivers a push to FCMMessaging as Firebase hands it over, and taps the notice it posts; returns the screen the tap opens. */
    private NotificationActivityNew pushAndTap(String messageId, String pushId) throws Exception {
        FCMMessaging fcm = Robolectric.buildService(FCMMessaging.class).create().get();
        fcm.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("google.message_id", messageId)
                .putExtra("from", "sender").putExtra("push_id", pushId).putExtra("title", "Notice " + pushId)
                .putExtra("body", "Push " + pushId).putExtra("extra_data", "{\"case_id\":\"\"}"));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        Notification notice = shown.get(shown.size() - 1);
        assertEquals("Push " + pushId, shadowOf(notice).getContentText().toString());
        notice.contentIntent.send();
        Intent tap = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(NotificationActivityNew.class.getName(), tap.getComponent().getClassName());
        assertEquals(pushId, tap.getStringExtra("push_id"));
        return Robolectric.buildActivity(NotificationActivityNew.class, tap).setup().get();
    }

    @Test
    public void tappedPushNoticesOpenTheirScreens() throws Exception {
        Login.asExecutive("FE1", "pass123");
        assertEquals(InternalCaseActivity.class.getName(), shadowOf(pushAndTap("m1", "1")).getNextStartedActivity().getComponent().getClassName());

        NotificationActivityNew logout = pushAndTap("m2", "9");
        waitFor(() -> !Pref.getIn().getUserLoginStatus(), 10000);
        assertEquals("1", server.records("logouts").get(0).get("force_logout").getAsString());
        assertEquals(LoginActivityNew.class.getName(), shadowOf(logout).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedOutUserTappingANoticeGetsTheLoginScreen() {
        NotificationActivityNew router = Robolectric.buildActivity(NotificationActivityNew.class,
                new Intent(context, NotificationActivityNew.class).putExtra("push_id", "1")).setup().get();
        Intent next = shadowOf(router).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        assertEquals("logout", next.getStringExtra("logout"));
    }

    /** The executive saves a submitted case's report into a picked folder; the notice it posts opens that file. */
    @Test
    public void savedReportNoticeOpensTheReport() throws Exception {
        Login.asExecutive("FE1", "pass123");
        SubmittedCasesTest.submittedEarlier("AC1002");
        SubmittedCasesActivity list = Robolectric.buildActivity(SubmittedCasesActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rvList);
        waitFor(() -> rows.getChildCount() == 1, 10000);
        tap(rows.getChildAt(0).findViewById(R.id.imgMenu));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_link));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        File folder = Files.createTempDirectory("reports").toFile();
        Uri tree = FolderProvider.install(folder);
        shadowOf(list).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_pdf) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_pdf).isShown(), 15000);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_save_pdf));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        Intent tap = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        NotificationActivity notice = Robolectric.buildActivity(NotificationActivity.class, tap).setup().get();
        Intent viewer = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        Uri report = viewer.getData();
        assertEquals(DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree) + "/AC1002.pdf"), report);
        try (InputStream in = context.getContentResolver().openInputStream(report)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        }
    }

    /** A tap as the screens take it: their click listeners ignore taps closer than 600 ms. */
    private static void tap(View v) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        v.performClick();
        waitFor(() -> true, 100);
    }
}
