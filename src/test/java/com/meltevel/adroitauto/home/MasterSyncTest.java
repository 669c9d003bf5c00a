package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.services.IconSyncService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The master-data sync chain the first home screen runs (automobile, BGV, agent). */
public class MasterSyncTest extends JobTest {

    @Test
    public void automobileChainFillsMasterDataAndStartsIconSync() throws Exception {
        Intent home = Login.homeIntent(Login.asExecutive("FE1", "pass123"), HomeActivity.class);
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        waitFor(() -> !Pref.getIn().getSync_updatedate().isEmpty(), 30000);

        for (String table : new String[]{"table_mmv", "table_branchusers", "table_freelancers_data", "table_template",
                "table_cities", "table_tyres", "table_client_declaration", "table_multi_language", "table_aggregateclient",
                "table_businesstype", "table_product_type", "table_product_sub_types"}) {
            assertTrue(table, HomeSync.rows(context, table) > 0);
        }
        assertEquals(88, Pref.getIn().getVersion());
        assertTrue(HomeSync.started(context, IconSyncService.class, "start"));
    }

    @Test
    public void bgvChainLoadsCitiesWithPincodesOnly() throws Exception {
        Intent home = Login.homeIntent(Login.asExecutive("BGV1", "pass123"), HomeActivity.class);
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        waitFor(() -> Pref.getIn().getSync(), 30000);

        assertEquals("yes", HomeSync.received(server, "loadallcities").getAsJsonObject("params").get("all").getAsString());
        assertTrue(HomeSync.rows(context, "table_cities") > 0);
        assertTrue(HomeSync.rows(context, "table_pincodes") > 0);
        assertNull(HomeSync.received(server, "mmv"));
        assertFalse(Pref.getIn().getSync_updatedate().isEmpty());
    }

    @Test
    public void guestChainLoadsBranchUsersAndCities() throws Exception {
        Intent home = Login.homeIntent(Login.asAgent("AGENT1", "pass123"), com.meltevel.adroitauto.guestuser.HomeActivity.class);
        assertEquals(com.meltevel.adroitauto.guestuser.HomeActivity.class.getName(), home.getComponent().getClassName());
        Robolectric.buildActivity(com.meltevel.adroitauto.guestuser.HomeActivity.class, home).setup();
        waitFor(() -> !Pref.getIn().getSync_updatedate_guest().isEmpty(), 30000);

        assertNotNull(HomeSync.received(server, "guestbranchusersnew"));
        assertNotNull(HomeSync.received(server, "guestloadallcities"));
        assertTrue(HomeSync.rows(context, "table_branchusers") > 0);
        assertTrue(HomeSync.rows(context, "table_cities") > 0);
        assertNull(HomeSync.received(server, "mmv"));
    }

    @Test
    public void agentResyncOnALaterDayStoresEachBusinessTypeOnce() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        com.meltevel.adroitauto.guestuser.HomeActivity home = Robolectric.buildActivity(com.meltevel.adroitauto.guestuser.HomeActivity.class).setup().get();
        waitFor(() -> !Pref.getIn().getSync_updatedate_guest().isEmpty(), 30000);
        int types = HomeSync.rows(context, "table_businesstype");
        assertTrue(types > 0);

        // a day later the same screen syncs again before opening a new case
        Pref.getIn().setSync_updatedate_guest("01-01-2020 10:00:00");
        RecyclerView cards = home.findViewById(R.id.recycler_view);
        HomeSync.tap(cards.getChildAt(0).findViewById(R.id.cardView_create_case));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> !Pref.getIn().getSync_updatedate_guest().startsWith("01-01-2020"), 30000);
        assertEquals(types, HomeSync.rows(context, "table_businesstype"));
    }

    @Test
    public void clientUserChainSkipsFreelancers() throws Exception {
        Intent home = Login.homeIntent(Login.asExecutive("EXEC1", "pass123"), HomeActivity.class);
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        waitFor(() -> !Pref.getIn().getSync_updatedate().isEmpty(), 30000);
        assertNull(HomeSync.received(server, "freelancer_users"));
        assertEquals(0, HomeSync.rows(context, "table_freelancers_data"));
        assertTrue(HomeSync.rows(context, "table_template") > 0);
    }
}
