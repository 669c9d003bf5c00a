package com.meltevel.adroitauto.lists;

import static com.meltevel.adroitauto.lists.AssignedCasesTest.dialogWith;
import static com.meltevel.adroitauto.lists.AssignedCasesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.fragments.CaseInProgressFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The pending-cases hub of an executive (in progress, uploads, Xpress, direct). */
public class PendingCasesTest extends JobTest {

    MeltevelDao dao;

    @Before
    public void logIn() throws Exception {
        Login.asExecutive("FE1", "pass123");
        dao = LocalDB.getInstance(context).getDb().meltevelDao();
    }

    @Test
    public void inProgressDropsCasesTheServerTookBackAndContinuesAServedCase() throws Exception {
        dao.insertCase(localCase("AC1002", "1", "1"));
        dao.insertCase(localCase("AC1003", "1", "1"));
        InternalTabsActivity activity = Robolectric.buildActivity(InternalTabsActivity.class).setup().get();
        // AC1003 is not the executive's on the server: the tab drops it
        waitFor(() -> dao.getCaseByCaseid("AC1003", "102") == null, 10000);
        RecyclerView list = list(activity, CaseInProgressFragment.class);
        waitFor(() -> list.getChildCount() == 1, 5000);
        assertEquals("AC1002", ((TextView) list.getChildAt(0).findViewById(R.id.caseID)).getText().toString());

        tap(list.getChildAt(0).findViewById(R.id.submit));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewCaseStep2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("AC1002", next.getStringExtra("case_id"));
    }

    @Test
    public void deletingACaseTheServerKeepsRemovesOnlyTheDeviceCopy() throws Exception {
        dao.insertCase(localCase("AC1002", "1", "1"));
        InternalTabsActivity activity = Robolectric.buildActivity(InternalTabsActivity.class).setup().get();
        RecyclerView list = list(activity, CaseInProgressFragment.class);
        waitFor(() -> list.getChildCount() == 1, 10000);
        tap(list.getChildAt(0).findViewById(R.id.delete));
        tap(dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok));
        // casedeletion answers 17 (only the creator may delete it); the app offers to delete the device copy
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_desc) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_desc)).getText().toString().startsWith("Only the creator"), 10000);
        tap(dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok));
        waitFor(() -> dao.getCaseByCaseid("AC1002", "102") == null, 5000);
        assertEquals("open", server.caseById("AC1002").get("state").getAsString());
    }

    @Test
    public void tabsCountUploadsXpressAndDirectCasesAndAnXpressDraftResumesAtItsPhotos() throws Exception {
        dao.insertCase(localCase("", "1", "4"));
        dao.insertCase(localCase("", "14", "-1"));
        dao.insertCase(localCase("", "15", "-1"));
        InternalTabsActivity activity = Robolectric.buildActivity(InternalTabsActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        waitFor(() -> count(tabs, 1).equals("1") && count(tabs, 2).equals("1") && count(tabs, 3).equals("1"), 10000);
        assertEquals("0", count(tabs, 0));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView xpress = list(activity, ExpressFragment.class);
        waitFor(() -> xpress.getChildCount() == 1, 10000);
        tap(xpress.getChildAt(0).findViewById(10000)); // the row renumbers its button: 10000 + position
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        assertEquals(com.meltevel.adroitauto.activities.expressflow.NewCaseStep3Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static String count(TabLayout tabs, int i) {
        return ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_count)).getText().toString();
    }

    static RecyclerView list(androidx.fragment.app.FragmentActivity activity, Class<? extends Fragment> tab) throws InterruptedException {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        }, 5000);
        return found[0].getView().findViewById(R.id.recycler_view);
    }

    /** A case as the app keeps it on the device for executive 102 (case id "" = not yet on the server). */
    public static CreateCase localCase(String caseId, String status, String steps) {
        CreateCase c = new CreateCase();
        c.setUser_id("102");
        c.setCase_id(caseId);
        c.setStatus(status);
        c.setSteps(steps);
        c.setAssigned_flag(caseId.isEmpty() ? "0" : "1");
        c.setTemplate_id("2");
        c.setClient_id("1");
        c.setProduct_id("1");
        c.setProduct_sub_type_id("2");
        c.setReg_num("MH02CD5678");
        c.setCp_name("Neha Joshi");
        c.setCp_mobile("9300000001");
        c.setC_date("02-06-2024 11:30:00");
        c.setU_date("02-06-2024 11:30:00");
        return c;
    }
}
