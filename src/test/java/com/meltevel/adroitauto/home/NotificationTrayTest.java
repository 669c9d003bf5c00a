package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.NotificationTrayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 22: the notification tray (notification_tray), its search by case id, and opening the row's case screen. */
public class NotificationTrayTest extends JobTest {

    @Test
    public void trayListsSearchesAndOpensTheCaseScreen() throws Exception {
        Intent homeIntent = HomeLogin.login("FE1", "pass123");
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        HomeSync.tap(home.findViewById(R.id.imgNotification));
        Intent trayIntent = HomeLogin.nextStarted(home, 1000);
        assertEquals(NotificationTrayActivity.class.getName(), trayIntent.getComponent().getClassName());
        Activity tray = Robolectric.buildActivity(NotificationTrayActivity.class, trayIntent).setup().get();
        RecyclerView list = tray.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1, 10000);
        assertEquals("AC1002", ((TextView) list.getChildAt(0).findViewById(R.id.case_id)).getText().toString());

        EditText search = ((Toolbar) tray.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView()
                .findViewById(R.id.edittext);
        search.setText("AC9");
        waitFor(() -> list.getAdapter().getItemCount() == 0, 5000);
        search.setText("ac100");
        waitFor(() -> list.getAdapter().getItemCount() == 1, 5000);

        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        HomeSync.tap(list.getChildAt(0));
        Intent open = HomeLogin.nextStarted(tray, 1000);
        assertEquals(InternalCaseActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void drawerOpensTheTrayOnce() throws Exception {
        Intent homeIntent = HomeLogin.login("FE1", "pass123");
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        HomeSync.tap(home.findViewById(R.id.notificationTray));
        assertEquals(NotificationTrayActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
