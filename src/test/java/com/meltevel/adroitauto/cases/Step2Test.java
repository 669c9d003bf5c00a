package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.CreateCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The step 2 form built from the template's screen_2, saved on the server and locally, then step 3. */
public class Step2Test extends CaseTest {

    @Test
    public void savesScreen2AndOpensStep3() throws Exception {
        logInAndSync("EXEC1");
        Intent toStep2 = submitStep1(fillStep1("KA03XY4321"));
        Intent step3 = fillStep2(toStep2);

        assertEquals(NewCaseStep3Activity.class.getName(), step3.getComponent().getClassName());
        String caseId = toStep2.getStringExtra("case_id");
        JsonObject onServer = server.caseById(caseId);
        assertEquals("screen_2", onServer.get("screen").getAsString());
        assertTrue(onServer.get("field_values").getAsString().contains("\"12\":{\"value\":\"Petrol\"}"));
        CreateCase local = LocalDB.getInstance(context).getDb().meltevelDao().getCaseByRowid("" + toStep2.getIntExtra("rowid", -1));
        assertEquals("2", local.getSteps());
        assertEquals(onServer.get("field_values").getAsString(), local.getField_values());
    }

    /** Odometer 45000, fuel Petrol, registration date today; Next. Returns the screen that opens. */
    public static Intent fillStep2(Intent toStep2) {
        NewCaseStep2Activity a = Robolectric.buildActivity(NewCaseStep2Activity.class, toStep2).setup().get();
        Forms.idle(300);
        ((EditText) a.findViewById(11)).setText("45000");
        Forms.pick(a, 12, "Petrol");
        a.findViewById(14).performClick();
        ((DatePickerDialog) Forms.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Forms.idle(100);
        a.findViewById(R.id.btnSubmit).performClick();
        Intent next = null;
        for (int i = 0; i < 30 && next == null; i++) {
            Forms.idle(300);
            next = shadowOf(a).getNextStartedActivity();
        }
        return next;
    }
}
