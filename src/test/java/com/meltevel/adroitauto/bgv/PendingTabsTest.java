package com.meltevel.adroitauto.bgv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep2Activity;
import com.meltevel.adroitauto.activities.bgv.BGVPendingCasesActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BGVCreateCase;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.Bt_Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The BGV pending tabs: uploads (a queued case), under review (a case sent back for redo,
 * resubmitted), in progress (continued after the server confirms it, or flagged insufficient) and
 * insufficient.
 */
public class PendingTabsTest extends BgvTest {

    /** Shows a tab and returns its list once it holds the given number of rows. */
    static RecyclerView tab(BGVPendingCasesActivity hub, int index, int listId, int rows) throws Exception {
        ViewPager pager = hub.findViewById(R.id.viewpager);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView().findViewById(listId);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == rows, 10000);
        return list;
    }

    static String caseId(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.caseID)).getText().toString();
    }

    @Test
    public void eachTabShowsItsCasesAndGoesOn() throws Exception {
        fillAndQueueCase();
        BGVPendingCasesActivity hub = Robolectric.buildActivity(BGVPendingCasesActivity.class).setup().get();
        // a queued case starts the background upload
        Intent service = shadowOf(hub).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        assertEquals("start", service.getAction());
        assertEquals("SEC2001", caseId(tab(hub, 1, R.id.recycler_view, 1)));

        // nothing is insufficient yet: the tab says so and its loader goes
        ViewPager pager = hub.findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        TextView none = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3).getView().findViewById(R.id.error);
        waitFor(() -> hub.getString(R.string.no_cases).equals(none.getText().toString()), 10000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        RecyclerView review = tab(hub, 2, R.id.rvList, 1);
        assertEquals("SEC2002", caseId(review));
        tap(review.getChildAt(0).findViewById(R.id.submit));
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null, 10000);
        Intent redo = shadowOf(hub).getNextStartedActivity();
        assertEquals(BGVNewCaseStep2Activity.class.getName(), redo.getComponent().getClassName());
        assertEquals("BG2002", redo.getStringExtra("case_id"));
        // resubmitted again, the case goes on from the copy the first tap kept on the device
        tap(review.getChildAt(0).findViewById(R.id.submit));
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null, 10000);
        assertEquals(redo.getIntExtra("rowid", 0), shadowOf(hub).getNextStartedActivity().getIntExtra("rowid", 0));

        // back on the hub the resubmitted case is in progress
        BGVPendingCasesActivity again = Robolectric.buildActivity(BGVPendingCasesActivity.class).setup().get();
        RecyclerView inProgress = tab(again, 0, R.id.recycler_view, 1);
        assertEquals("SEC2002", caseId(inProgress));
        tap(inProgress.getChildAt(0).findViewById(R.id.submit));
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 10000);
        assertEquals("BG2002", shadowOf(again).getNextStartedActivity().getStringExtra("case_id"));
        assertTrue(server.records("received").stream().anyMatch(r -> "bgv_case_served".equals(r.get("action").getAsString())));

        tap(inProgress.getChildAt(0).findViewById(R.id.in_suff));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edt_remarks)).setText("Landlord not reachable");
        tap(sheet.findViewById(R.id.txt_ok));
        waitFor(() -> "insufficient".equals(server.caseById("BG2002").get("state").getAsString()), 10000);
        assertEquals("SEC2002", caseId(tab(again, 3, R.id.rvList, 1)));
    }

    /**
     * A started case that is closed on the server (flagged insufficient from the assigned list)
     * cannot be continued: the server says so and OK removes the device's copy.
     */
    @Test
    public void caseClosedOnTheServerIsDroppedFromTheDevice() throws Exception {
        continueAssignedCase();
        BGVAssignedCaseActivity assigned = Robolectric.buildActivity(BGVAssignedCaseActivity.class).setup().get();
        RecyclerView rows = assigned.findViewById(R.id.recycler_view);
        waitFor(() -> rows.getChildCount() == 1, 10000);
        tap(rows.getChildAt(0).findViewById(R.id.btn_in_suff));
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.edt_remarks)).setText("Address does not exist");
        tap(sheet.findViewById(R.id.txt_ok));
        waitFor(() -> "insufficient".equals(server.caseById("BG2001").get("state").getAsString()), 10000);

        BGVPendingCasesActivity hub = Robolectric.buildActivity(BGVPendingCasesActivity.class).setup().get();
        RecyclerView inProgress = tab(hub, 0, R.id.recycler_view, 1);
        tap(inProgress.getChildAt(0).findViewById(R.id.submit));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof Bt_Dialog, 10000);
        assertNull(shadowOf(hub).getNextStartedActivity());
        tap(((Bt_Dialog) ShadowDialog.getLatestDialog()).btn_ok);
        MeltevelDao dao = LocalDB.getInstance(context).getDb().meltevelDao();
        waitFor(() -> dao.getBGVCaseByCaseid("BG2001", Pref.getIn().getEmp_id()) == null, 10000);
        waitFor(() -> inProgress.getChildCount() == 0, 10000);
    }

    /**
     * Two cases started on the device that have no server id yet: continuing one moves only that
     * one on, and deleting it leaves the other on the device.
     */
    @Test
    public void offlineCasesWithoutServerIdAreContinuedAndDeletedOneByOne() throws Exception {
        Login.asExecutive("BGV1", "pass123");
        MeltevelDao dao = LocalDB.getInstance(context).getDb().meltevelDao();
        for (String name : new String[]{"Asha Rao", "Ravi Kumar"}) {
            BGVCreateCase c = new BGVCreateCase();
            c.setUser_id(Pref.getIn().getEmp_id());
            c.setStatus("1");
            c.setSteps("1");
            c.setScreen_2_flag(false);
            c.setCp_name(name);
            c.setTemplate_data("{\"screen_2\":{}}");
            c.setU_date("02-06-2024 11:30:00");
            dao.insertBGVCase(c);
        }
        BGVPendingCasesActivity hub = Robolectric.buildActivity(BGVPendingCasesActivity.class).setup().get();
        // the screen has room for one row; both are in the list
        RecyclerView inProgress = tab(hub, 0, R.id.recycler_view, 1);
        assertEquals(2, inProgress.getAdapter().getItemCount());
        tap(inProgress.getChildAt(0).findViewById(R.id.submit));
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null, 10000);
        int tapped = shadowOf(hub).getNextStartedActivity().getIntExtra("rowid", 0);
        List<BGVCreateCase> cases = dao.getAllBGVCases(Pref.getIn().getEmp_id());
        assertEquals(2, cases.size());
        for (BGVCreateCase c : cases) {
            assertEquals(c.getRowid() == tapped, c.isScreen_2_flag());
        }

        tap(inProgress.getChildAt(0).findViewById(R.id.delete));
        tap(((Bt_Dialog) ShadowDialog.getLatestDialog()).btn_ok);
        waitFor(() -> inProgress.getAdapter().getItemCount() == 1, 10000);
        assertEquals(1, dao.getAllBGVCases(Pref.getIn().getEmp_id()).size());
    }
}
