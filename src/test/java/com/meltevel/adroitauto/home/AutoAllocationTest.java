package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.AssignedCasesActivity;
import com.meltevel.adroitauto.activities.AutoCaseAllocationNotificationActivity;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.fragments.AutoCasesFragment;
import com.meltevel.adroitauto.services.FCMMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Accepting or rejecting an auto-allocated case, from its push and from the auto-cases tab. */
public class AutoAllocationTest extends JobTest {

    /** The offer push the server's allocation sends (push_id 10). */
    private void offerPush(String caseId, String regNo) {
        Bundle push = new Bundle();
        push.putString("push_id", "10");
        push.putString("title", "New case offered");
        push.putString("body", "Case " + caseId + " is offered to you.");
        push.putString("timestamp", "2024-06-05 10:50:00");
        push.putString("extra_data", "{\"case_id\":\"" + caseId + "\",\"data\":\"[{\\\"title\\\":\\\"Registration number\\\",\\\"text\\\":\\\""
                + regNo + "\\\"}]\"}");
        Robolectric.buildService(FCMMessaging.class).create().get().onMessageReceived(new RemoteMessage(push));
    }

    @Test
    public void acceptFromThePush() throws Exception {
        Login.homeIntent(Login.asExecutive("FE1", "pass123"), HomeActivity.class);
        offerPush("AC1003", "KA05EF9012");
        assertEquals(1, HomeSync.rows(context, "table_auto_case_notifications"));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(AutoCaseAllocationNotificationActivity.class.getName(), open.getComponent().getClassName());

        Activity offer = Robolectric.buildActivity(AutoCaseAllocationNotificationActivity.class, open).setup().get();
        assertTrue(HomeSync.texts(offer.findViewById(R.id.mainlist)).contains("KA05EF9012"));
        HomeSync.tap(offer.findViewById(R.id.txt_accept));
        waitFor(() -> "102".equals(server.caseById("AC1003").get("assigned_to").getAsString()), 10000);
        waitFor(() -> HomeSync.rows(context, "table_auto_case_notifications") == 0, 5000);
        assertTrue(HomeSync.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Case AC1003 is now assigned to you."));
    }

    @Test
    public void rejectFromTheAutoCasesTab() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asExecutive("DUTY1", "pass123"), HomeActivity.class);
        offerPush("AC1006", "TN09GH3456");
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        HomeSync.tap(home.findViewById(R.id.btnAssignedCases));
        Intent assignedIntent = Login.nextActivity(home, 1000);
        assertEquals(AssignedCasesActivity.class.getName(), assignedIntent.getComponent().getClassName());
        FragmentActivity assigned = Robolectric.buildActivity(AssignedCasesActivity.class, assignedIntent).setup().get();
        ((TabLayout) assigned.findViewById(R.id.tabs)).getTabAt(1).select();
        View tab = null;
        for (Fragment f : assigned.getSupportFragmentManager().getFragments()) {
            if (f instanceof AutoCasesFragment) {
                tab = f.getView();
            }
        }
        RecyclerView rows = tab.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getAdapter() != null, 5000);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals("AC1006", ((TextView) rows.getChildAt(0).findViewById(R.id.case_id)).getText().toString());

        HomeSync.tap(rows.getChildAt(0).findViewById(R.id.reject));
        Dialog sheet = ShadowDialog.getLatestDialog();
        HomeSync.tap(sheet.findViewById(R.id.txt_ok));
        // a reason is required
        MaterialSpinner reason = sheet.findViewById(R.id.spinner);
        HomeSync.tap(sheet.findViewById(R.id.txt_ok));
        assertEquals(assigned.getString(R.string.select_reason), reason.getError().toString());
        assertNull(HomeSync.received(server, "auto_allocation_accept_reject"));
        reason.setSelection(1);
        HomeSync.tap(sheet.findViewById(R.id.txt_ok));
        waitFor(() -> server.caseById("AC1006").get("offered_to").getAsString().isEmpty(), 10000);
        assertTrue(server.caseById("AC1006").getAsJsonArray("remarks").get(0).getAsJsonObject().get("remarks").getAsString()
                .endsWith("Too far"));
        waitFor(() -> HomeSync.rows(context, "table_auto_case_notifications") == 0, 5000);
    }

    @Test
    public void offerOpenedAfterLogoutGoesToLogin() throws Exception {
        Intent open = new Intent(context, AutoCaseAllocationNotificationActivity.class)
                .putExtra("push_id", "10").putExtra("case_id", "AC1003").putExtra("data", "[]");
        Activity offer = Robolectric.buildActivity(AutoCaseAllocationNotificationActivity.class, open).setup().get();
        assertEquals(LoginActivityNew.class.getName(), shadowOf(offer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offer.isFinishing());
    }
}
