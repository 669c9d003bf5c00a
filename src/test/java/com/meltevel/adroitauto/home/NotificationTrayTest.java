package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.NotificationTrayActivity;
import com.meltevel.adroitauto.services.FCMMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The notification tray (notification_tray), its search by case id, and opening the row's case screen. */
public class NotificationTrayTest extends JobTest {

    @Test
    public void trayListsSearchesAndOpensTheCaseScreen() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asExecutive("FE1", "pass123"), HomeActivity.class);
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        HomeSync.tap(home.findViewById(R.id.imgNotification));
        Intent trayIntent = Login.nextActivity(home, 1000);
        assertEquals(NotificationTrayActivity.class.getName(), trayIntent.getComponent().getClassName());
        Activity tray = Robolectric.buildActivity(NotificationTrayActivity.class, trayIntent).setup().get();
        RecyclerView list = tray.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2, 10000);
        assertEquals("AC1002", ((TextView) list.getChildAt(0).findViewById(R.id.case_id)).getText().toString());
        // one "today" header above the day's rows; the tray's rows carry no offer buttons
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tvNotificationStatus).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tvNotificationStatus).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.button_ll).getVisibility());

        EditText search = ((Toolbar) tray.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView()
                .findViewById(R.id.edittext);
        search.setText("AC9");
        waitFor(() -> list.getAdapter().getItemCount() == 0, 5000);
        search.setText("ac100");
        waitFor(() -> list.getAdapter().getItemCount() == 2, 5000);

        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        HomeSync.tap(list.getChildAt(0));
        Intent open = Login.nextActivity(tray, 1000);
        assertEquals(InternalCaseActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void drawerOpensTheTrayOnce() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asExecutive("FE1", "pass123"), HomeActivity.class);
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        HomeSync.tap(home.findViewById(R.id.notificationTray));
        assertEquals(NotificationTrayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void openingTheTrayClearsTheHomeBadge() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asExecutive("FE1", "pass123"), HomeActivity.class);
        Bundle push = new Bundle();
        push.putString("push_id", "1");
        push.putString("title", "New case assigned");
        push.putString("body", "Case AC1002 (MH02CD5678) is assigned to you.");
        push.putString("extra_data", "{\"case_id\":\"AC1002\"}");
        Robolectric.buildService(FCMMessaging.class).create().get().onMessageReceived(new RemoteMessage(push));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        TextView badge = home.get().findViewById(R.id.notification_count_header);
        waitFor(() -> badge.getVisibility() == View.VISIBLE, 5000);

        HomeSync.tap(home.get().findViewById(R.id.imgNotification));
        home.pause();
        Robolectric.buildActivity(NotificationTrayActivity.class, Login.nextActivity(home.get(), 1000)).setup();
        waitFor(() -> HomeSync.rows(context, "table_notifications") == 0, 10000);
        home.resume();
        waitFor(() -> badge.getVisibility() == View.GONE, 5000);
    }
}
