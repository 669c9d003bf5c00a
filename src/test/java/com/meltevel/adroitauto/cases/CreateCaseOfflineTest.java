package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.CreateCase;

import org.junit.Test;

/** With no network, step 1 saves the case on the phone only and opens step 2 for it. */
public class CreateCaseOfflineTest extends CaseTest {

    @Test
    public void savesCaseLocallyWithoutServer() throws Exception {
        logInAndSync("EXEC1");
        int calls = server.records("received").size();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent step2 = submitStep1(fillStep1("KA03XY4321"));

        assertEquals(NewCaseStep2Activity.class.getName(), step2.getComponent().getClassName());
        assertEquals("", step2.getStringExtra("case_id"));
        CreateCase local = LocalDB.getInstance(context).getDb().meltevelDao().getCaseByRowid("" + step2.getIntExtra("rowid", -1));
        assertEquals("KA03XY4321", local.getReg_num());
        assertFalse(local.getCase_offline_id().isEmpty());
        assertEquals(calls, server.records("received").size());
    }
}
