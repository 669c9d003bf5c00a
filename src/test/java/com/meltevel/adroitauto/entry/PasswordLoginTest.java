package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.activities.intro.IntroActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;

import org.junit.Test;

/** Executive/client login with username and password, then the intro (first run) on the way to home. */
public class PasswordLoginTest extends JobTest {

    @Test
    public void executiveLogsInWithPassword() throws Exception {
        Intent next = Login.asExecutive("EXEC1", "pass123");

        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Pref.getIn().getUserLoginStatus());
        assertEquals("101", Pref.getIn().getEmp_id());
        assertEquals("1", Pref.getIn().getUserType());
        assertEquals("password_authenticate", server.records("received").get(0).get("action").getAsString());
        assertEquals("login", server.records("received").get(0).get("mode").getAsString());
        assertEquals("Asha", LocalDB.getInstance(context).getDb().meltevelDao().getUserData().blockingGet().get(0).getFirst_name());
    }

    @Test
    public void encryptionUserCallsGoEncryptedAfterLogin() throws Exception {
        Login.home(Login.asExecutive("SECURE1", "pass123"));
        waitFor(() -> received("language_sync") != null, 30000);

        assertTrue(Pref.getIn().getEn_de_flag());
        // the sync chain runs on the session key; templates are among the calls the app always sends plain
        assertEquals("session", received("mmv").get("mode").getAsString());
        assertEquals("session", received("language_sync").get("mode").getAsString());
        assertEquals("plain", received("paginated_templates").get("mode").getAsString());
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
