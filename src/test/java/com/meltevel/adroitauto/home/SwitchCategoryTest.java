package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.ManageSettingsAcivity;
import com.meltevel.adroitauto.db.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A user of both categories switches from automobile to BGV (home screen, settings). */
public class SwitchCategoryTest extends JobTest {

    @Test
    public void switchesToBgvAndSyncsItsData() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asExecutive("BOTH1", "pass123"), HomeActivity.class);
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        waitFor(() -> !Pref.getIn().getSync_updatedate().isEmpty(), 30000);
        assertTrue(HomeSync.rows(context, "table_template") > 0);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_category).getVisibility());

        HomeSync.tap(home.findViewById(R.id.ll_category));
        HomeSync.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rb_bg_verify));
        assertTrue(Pref.getIn().isBGVVuser());
        assertEquals("", Pref.getIn().getSync_updatedate());
        assertEquals(0, HomeSync.rows(context, "table_template"));
        assertTrue(home.isFinishing());
        Intent restart = Login.nextActivity(home, 1000);
        assertEquals(HomeActivity.class.getName(), restart.getComponent().getClassName());

        Activity bgvHome = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        waitFor(() -> Pref.getIn().getSync(), 30000);
        assertEquals("yes", HomeSync.received(server, "loadallcities").getAsJsonObject("params").get("all").getAsString());
        assertEquals(View.GONE, bgvHome.findViewById(R.id.recycler_view).getVisibility());
        assertFalse(HomeSync.rows(context, "table_pincodes") == 0);
    }

    @Test
    public void switchesFromSettingsOnceNothingIsQueued() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asExecutive("BOTH1", "pass123"), HomeActivity.class);
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        waitFor(() -> !Pref.getIn().getSync_updatedate().isEmpty(), 30000);
        HomeSync.tap(home.findViewById(R.id.ll_settings));
        Activity settings = Robolectric.buildActivity(ManageSettingsAcivity.class, Login.nextActivity(home, 1000)).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.switch_category).getVisibility());

        // the queued-case and pending-folder checks run first, then the choice opens
        HomeSync.tap(settings.findViewById(R.id.switch_category));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rb_bg_verify) != null, 5000);
        HomeSync.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rb_bg_verify));
        assertTrue(Pref.getIn().isBGVVuser());
        assertEquals(0, HomeSync.rows(context, "table_template"));
        assertEquals(HomeActivity.class.getName(), Login.nextActivity(settings, 1000).getComponent().getClassName());
    }
}
