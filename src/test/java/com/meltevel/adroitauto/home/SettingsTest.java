package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.ManageSettingsAcivity;
import com.meltevel.adroitauto.db.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen (sync, update check, preview switch, stop uploads, language; an agent's sync). */
public class SettingsTest extends JobTest {

    @Test
    public void settingsSyncUpdateCheckPreviewStopAndLanguage() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asExecutive("EXEC1", "pass123"), HomeActivity.class);
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        waitFor(() -> !Pref.getIn().getSync_updatedate().isEmpty(), 30000);
        HomeSync.tap(home.findViewById(R.id.ll_settings));
        Intent settingsIntent = Login.nextActivity(home, 1000);
        Activity settings = Robolectric.buildActivity(ManageSettingsAcivity.class, settingsIntent).setup().get();
        assertTrue(((TextView) settings.findViewById(R.id.tv_last_syc)).getText().toString().endsWith(Pref.getIn().getSync_updatedate()));

        // sync: confirm, and the chain runs again from mmv to language_sync
        int calls = server.records("received").size();
        HomeSync.tap(settings.findViewById(R.id.sync_data));
        HomeSync.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
        assertTrue(Pref.getIn().getSync_updatedate().isEmpty());
        waitFor(() -> !Pref.getIn().getSync_updatedate().isEmpty(), 30000);
        assertEquals("mmv", server.records("received").get(calls).get("action").getAsString());

        // update check: the server's store version is the running one
        HomeSync.tap(settings.findViewById(R.id.update_app));
        waitFor(() -> settings.getString(R.string.already_latest_version).equals(ShadowToast.getTextOfLatestToast()), 10000);

        settings.findViewById(R.id.previewEnable).performClick();
        assertEquals(true, Pref.getIn().isPreview_show_app());

        HomeSync.tap(settings.findViewById(R.id.stop_service_rl));
        assertEquals(settings.getString(R.string.no_active_services), ShadowToast.getTextOfLatestToast());

        ((RadioButton) settings.findViewById(R.id.rb_hi)).setChecked(true);
        assertEquals("hi", Pref.getIn().getLang());
        Intent restarted = Login.nextActivity(settings, 1000);
        assertEquals(HomeActivity.class.getName(), restarted.getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void agentSyncFromSettingsReloadsBranchUsers() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asAgent("AGENT1", "pass123"), com.meltevel.adroitauto.guestuser.HomeActivity.class);
        Activity home = Robolectric.buildActivity(com.meltevel.adroitauto.guestuser.HomeActivity.class, homeIntent).setup().get();
        waitFor(() -> !Pref.getIn().getSync_updatedate_guest().isEmpty(), 30000);
        HomeSync.tap(home.findViewById(R.id.settings));
        Activity settings = Robolectric.buildActivity(ManageSettingsAcivity.class, Login.nextActivity(home, 1000)).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.switch_category).getVisibility());

        int calls = server.records("received").size();
        HomeSync.tap(settings.findViewById(R.id.sync_data));
        HomeSync.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok));
        // the sync tables are emptied and the agent chain runs again
        assertEquals(0, HomeSync.rows(context, "table_branchusers"));
        waitFor(() -> server.records("received").size() > calls + 1, 30000);
        assertEquals("guestbranchusersnew", server.records("received").get(calls).get("action").getAsString());
        assertEquals("guestloadallcities", server.records("received").get(calls + 1).get("action").getAsString());
        waitFor(() -> HomeSync.rows(context, "table_branchusers") > 0, 5000);
        assertNull(HomeSync.received(server, "mmv"));
    }
}
