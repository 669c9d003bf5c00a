package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.services.FCMMessaging;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The home dashboard after login (homeapi: counts, pie chart, cards by flags, badge). */
public class HomeDashboardTest extends JobTest {

    @Test
    public void homeShowsServerCountsCardsAndBadge() throws Exception {
        Intent home = Login.homeIntent(Login.asExecutive("FE1", "pass123"), HomeActivity.class);
        Bundle push = new Bundle();
        push.putString("push_id", "3");
        push.putString("title", "Case submitted");
        push.putString("body", "Case AC1002 is submitted.");
        push.putString("extra_data", "{\"case_id\":\"AC1002\"}");
        Robolectric.buildService(FCMMessaging.class).create().get().onMessageReceived(new RemoteMessage(push));

        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, home).setup();
        Activity a = c.get();
        // the first open runs the master-data sync; the next return to home refreshes from homeapi
        waitFor(() -> HomeSync.received(server, "language_sync") != null, 30000);
        c.pause().resume();
        waitFor(() -> HomeSync.received(server, "homeapi") != null, 10000);
        JsonObject params = HomeSync.received(server, "homeapi").getAsJsonObject("params");
        assertEquals("102", params.get("employee_id").getAsString());

        TextView assigned = a.findViewById(R.id.btnAssignedCases);
        waitFor(() -> assigned.getText().toString().startsWith("1\n"), 5000);
        assertEquals("1\n" + a.getString(R.string.assigned), assigned.getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.btnPendingCases)).getText().toString().startsWith("0\n"));
        // create, xpress, direct and offline cards: the seed's flags are all "y"
        assertEquals(4, ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("1", ((TextView) a.findViewById(R.id.notification_count_header)).getText().toString());
    }

    @Test
    public void userWithoutCasesSeesOneGreySlice() throws Exception {
        Intent home = Login.homeIntent(Login.asExecutive("EXEC1", "pass123"), HomeActivity.class);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Field data = PieChart.class.getDeclaredField("data");
        data.setAccessible(true);
        PieData pie = (PieData) data.get(a.findViewById(R.id.pieChart));
        assertEquals(1, pie.getDataSet().getEntries().size());
    }

    @Test
    public void bgvHomeShowsBgvCountsWithoutCards() throws Exception {
        Intent home = Login.homeIntent(Login.asExecutive("BGV1", "pass123"), HomeActivity.class);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, home).setup();
        waitFor(() -> Pref.getIn().getSync(), 30000);
        c.pause().resume();
        waitFor(() -> HomeSync.received(server, "bgv_homeapi") != null, 10000);
        assertEquals("bgvapi/", HomeSync.received(server, "bgv_homeapi").get("host").getAsString());
        assertNull(HomeSync.received(server, "homeapi"));
        HomeActivity a = c.get();
        assertEquals(View.GONE, a.findViewById(R.id.recycler_view).getVisibility());
        assertEquals("1\n" + a.getString(R.string.assigned), ((TextView) a.findViewById(R.id.btnAssignedCases)).getText().toString());
    }

    @Test
    public void criticalUpdateIsPromptedWithoutCancel() throws Exception {
        Intent home = Login.homeIntent(Login.asExecutive("UPDATE1", "pass123"), HomeActivity.class);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, home).setup();
        waitFor(() -> !Pref.getIn().getSync_updatedate().isEmpty(), 30000);
        c.pause().resume();
        waitFor(() -> Pref.getIn().getNewVersion() == 89, 10000);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Update required", ((TextView) prompt.findViewById(R.id.alert_title)).getText().toString());
        assertEquals(View.GONE, prompt.findViewById(R.id.txt_cancel).getVisibility());
        assertFalse(shadowOf(prompt).isCancelable());
    }
}
