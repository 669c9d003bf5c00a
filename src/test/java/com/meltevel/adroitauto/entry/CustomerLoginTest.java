package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.LoginActivityNew;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;

import org.junit.Test;

/** Job 7: customer self-inspection login with mobile and registration number (requestcustomer). */
public class CustomerLoginTest extends JobTest {

    @Test
    public void customerOpensTheWaitingCase() throws Exception {
        LoginActivityNew login = Login.openScreen().get();
        ((LinearLayout) login.findViewById(R.id.ll_group)).getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("9000000004");
        ((EditText) login.findViewById(R.id.et_reg_no)).setText("KA01AB1234");
        login.findViewById(R.id.btn_submit).performClick();

        Intent next = Login.nextActivity(login, 15000);
        assertNotNull("no next screen", next);
        assertEquals(NewCaseStep2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("customer", Pref.getIn().getLoginType());
        assertEquals("9000000004", Pref.getIn().getEmp_id());
        MeltevelDao dao = LocalDB.getInstance(context).getDb().meltevelDao();
        CreateCase row = dao.getCaseByCaseid("AC1001", "9000000004");
        assertEquals("KA01AB1234", row.getReg_num());
        assertEquals("AC1001", next.getStringExtra("case_id"));
        assertEquals(row.getRowid(), next.getIntExtra("rowid", -1));
        try (Cursor icons = LocalDB.getInstance(context).getDb().getOpenHelper().getReadableDatabase()
                .query("SELECT type, count(*) FROM table_feature_icons GROUP BY type ORDER BY type")) {
            assertEquals(2, icons.getCount());
            icons.moveToFirst();
            assertEquals("overlay 3", icons.getString(0) + " " + icons.getInt(1));
            icons.moveToNext();
            assertEquals("preview 2", icons.getString(0) + " " + icons.getInt(1));
        }
    }
}
