package com.meltevel.adroitauto.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.meltevel.adroitauto.activities.intro.IntroActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;

import org.junit.Test;

/** Job 4: executive/client login with username and password, then the intro (first run) on the way to home. */
public class PasswordLoginTest extends EntryJob {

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
}
