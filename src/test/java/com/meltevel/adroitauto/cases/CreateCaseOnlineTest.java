package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.CreateCase;

import org.junit.Test;

import java.io.File;

/** Job 24: a client executive creates a case online in step 1 and keeps it for himself. */
public class CreateCaseOnlineTest extends CaseTest {

    @Test
    public void createsCaseOnServerAndOpensStep2() throws Exception {
        logInAndSync("EXEC1");
        Intent step2 = submitStep1(fillStep1("KA03XY4321"));

        assertEquals(NewCaseStep2Activity.class.getName(), step2.getComponent().getClassName());
        String caseId = step2.getStringExtra("case_id");
        JsonObject onServer = server.caseById(caseId);
        assertEquals("KA03XY4321", onServer.get("reg_no").getAsString());
        assertEquals("9", onServer.get("request_type").getAsString());
        assertEquals("101", onServer.get("assigned_to").getAsString());
        assertTrue(server.records("received").stream().anyMatch(r -> r.get("action").getAsString().equals("vahan_api_request")));
        int rowid = step2.getIntExtra("rowid", -1);
        CreateCase local = LocalDB.getInstance(context).getDb().meltevelDao().getCaseByRowid("" + rowid);
        assertEquals(caseId, local.getCase_id());
        assertTrue(new File(context.getFilesDir(), "onlineflow/folder_" + rowid).isDirectory());
    }
}
