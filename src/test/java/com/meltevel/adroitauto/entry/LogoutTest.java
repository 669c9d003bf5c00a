package com.meltevel.adroitauto.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.Bt_Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 11: logout from the drawer (app_logout), and the forced logouts (status 90 answers, push 9). */
public class LogoutTest extends EntryJob {

    @Test
    public void userLogsOutFromTheDrawer() throws Exception {
        HomeActivity home = Login.home(Login.asExecutive("EXEC1", "pass123")).get();
        waitFor(() -> received("language_sync") != null, 30000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        home.findViewById(R.id.logout).performClick();
        ((Bt_Dialog) ShadowDialog.getLatestDialog()).btn_ok.performClick();

        Intent next = Login.nextActivity(home, 10000);
        assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
        JsonObject logout = server.records("logouts").get(0);
        assertEquals("101", logout.get("employee_id").getAsString());
        assertFalse(Pref.getIn().getUserLoginStatus());
        waitFor(() -> LocalDB.getInstance(context).getDb().meltevelDao().getUserData().blockingGet().isEmpty(), 5000);
    }

    private JsonObject received(String action) {
        for (JsonObject r : server.records("received")) {
            if (action.equals(r.get("action").getAsString())) {
                return r;
            }
        }
        return null;
    }
}
