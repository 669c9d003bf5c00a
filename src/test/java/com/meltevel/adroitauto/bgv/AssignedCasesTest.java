package com.meltevel.adroitauto.bgv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep2Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BGVCreateCase;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The BGV user's assigned cases, accepting one and continuing it into the form.
 */
public class AssignedCasesTest extends BgvTest {

    BGVAssignedCaseActivity activity;
    RecyclerView list;

    @Before
    public void openList() throws Exception {
        Login.asExecutive("BGV1", "pass123");
        activity = Robolectric.buildActivity(BGVAssignedCaseActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 1, 20000);
    }

    /** The row's first button: Accept, later Continue (its id is the row position + 10000). */
    TextView rowButton() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return list.getChildAt(0).findViewById(10000);
    }

    @Test
    public void acceptThenContinueOpensTheForm() throws Exception {
        // the row shows the secondary case id when there is one
        assertEquals("SEC2001", ((TextView) list.getChildAt(0).findViewById(R.id.txt_case_id)).getText().toString());
        assertEquals(activity.getString(R.string.permission_accept), rowButton().getText().toString());
        rowButton().performClick();
        waitFor(() -> "1".equals(server.caseById("BG2001").get("fe_accepted").getAsString()), 10000);
        waitFor(() -> activity.getString(R.string.dialog_continue).equals(rowButton().getText().toString()), 10000);

        rowButton().performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BGVNewCaseStep2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("BG2001", next.getStringExtra("case_id"));
        BGVCreateCase row = LocalDB.getInstance(context).getDb().meltevelDao().getBGVCaseByCaseid("BG2001", Pref.getIn().getEmp_id());
        assertNotNull(row);
        assertEquals(row.getRowid(), next.getIntExtra("rowid", -1));
    }

    /** Reject and in-suff ask for remarks in a sheet, refuse blank ones, then send them and drop the row. */
    JsonObject sendRemarks(int button) throws Exception {
        rowButton();
        list.getChildAt(0).findViewById(button).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sheet.findViewById(R.id.txt_ok).performClick();
        assertEquals(activity.getString(R.string.please_enter_remarks),
                ((TextInputLayout) sheet.findViewById(R.id.tl_remark)).getError().toString());
        ((EditText) sheet.findViewById(R.id.edt_remarks)).setText("Candidate moved out");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        sheet.findViewById(R.id.txt_ok).performClick();
        waitFor(() -> list.getChildCount() == 0, 10000);
        return server.caseById("BG2001");
    }

    static String lastRemark(JsonObject c) {
        return c.getAsJsonArray("remarks").get(0).getAsJsonObject().get("remarks").getAsString();
    }

    @Test
    public void rejectNeedsRemarks() throws Exception {
        JsonObject c = sendRemarks(R.id.btn_Reject);
        assertEquals("2", c.get("fe_accepted").getAsString());
        assertEquals("Rejected: Candidate moved out", lastRemark(c));
        // with no case left, the list opened again says so and its loader goes
        BGVAssignedCaseActivity again = Robolectric.buildActivity(BGVAssignedCaseActivity.class).setup().get();
        TextView empty = again.findViewById(R.id.error);
        waitFor(() -> again.getString(R.string.no_cases).equals(empty.getText().toString()), 10000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void insufficientNeedsRemarks() throws Exception {
        JsonObject c = sendRemarks(R.id.btn_in_suff);
        assertEquals("insufficient", c.get("state").getAsString());
        assertEquals("Insufficient: Candidate moved out", lastRemark(c));
    }
}
