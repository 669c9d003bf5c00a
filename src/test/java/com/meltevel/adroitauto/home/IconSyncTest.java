package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.services.IconSyncService;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The feature and overlay icon sync the master-data sync ends with (IconSyncService, LongThread). */
public class IconSyncTest extends JobTest {

    @Test
    public void downloadsFeatureAndOverlayIcons() throws Exception {
        Intent home = Login.homeIntent(Login.asExecutive("FE1", "pass123"), HomeActivity.class);
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        waitFor(() -> !Pref.getIn().getSync_updatedate().isEmpty(), 30000);
        Intent start = new Intent(context, IconSyncService.class).setAction("start");
        assertTrue(HomeSync.started(context, IconSyncService.class, "start"));

        IconSyncService service = Robolectric.buildService(IconSyncService.class, start).create().startCommand(0, 1).get();
        waitFor(() -> !Pref.getIn().getIcon_sync_updatedate().isEmpty(), 20000);

        assertFalse(IconSyncService.isServiceRunning);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(Pref.getIn().getSync());
        assertEquals("all_records", HomeSync.received(server, "updated_feature_icons_master").getAsJsonObject("params").get("sync_type").getAsString());
        assertEquals(3, HomeSync.rows(context, "table_feature_icons WHERE fromscreen = 'sync' AND type = 'overlay' AND length(image) > 0"));
        assertEquals(2, HomeSync.rows(context, "table_feature_icons WHERE fromscreen = 'sync' AND type = 'preview' AND length(image) > 0"));
    }

    @Test
    public void stopsWhenStartedWithoutConnection() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent start = new Intent(context, IconSyncService.class).setAction("start");

        IconSyncService service = Robolectric.buildService(IconSyncService.class, start).create().startCommand(0, 1).get();

        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
