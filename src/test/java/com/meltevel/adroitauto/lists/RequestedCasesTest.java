package com.meltevel.adroitauto.lists;

import static com.meltevel.adroitauto.lists.AssignedCasesTest.dialogWith;
import static com.meltevel.adroitauto.lists.AssignedCasesTest.tap;
import static com.meltevel.adroitauto.lists.PendingCasesTest.list;
import static com.meltevel.adroitauto.lists.PendingCasesTest.localCase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.fragments.RequestFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The Requested tab of a client executive (a case waiting for the customer's self-inspection). */
public class RequestedCasesTest extends JobTest {

    MeltevelDao dao;
    InternalTabsActivity activity;
    RecyclerView list;

    @Before
    public void openRequested() throws Exception {
        Login.asExecutive("EXEC1", "pass123");
        dao = LocalDB.getInstance(context).getDb().meltevelDao();
        CreateCase waiting = localCase("AC1001", "13", "1");
        waiting.setUser_id("101");
        dao.insertCase(waiting);
        activity = Robolectric.buildActivity(InternalTabsActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        list = list(activity, RequestFragment.class);
        // the tab also asks which of its cases were submitted meanwhile (none: the row stays)
        waitFor(() -> list.getChildCount() == 1 && server.records("received").stream()
                .anyMatch(r -> r.get("action").getAsString().equals("submitted_cases")), 10000);
    }

    @Test
    public void shareLinkHandsTheCustomersLinkToTheShareSheet() throws Exception {
        tap(list.getChildAt(0).findViewById(R.id.imgMenu));
        tap(dialogWith(R.id.txt_copy_link).findViewById(R.id.txt_copy_link));
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("selfinspect?r_no=KA01AB1234&mobile=9000000004"));
    }

    @Test
    public void deleteRemovesTheCaseOnTheServerAndTheDevice() throws Exception {
        tap(list.getChildAt(0).findViewById(R.id.delete));
        tap(dialogWith(R.id.btn_ok).findViewById(R.id.btn_ok));
        waitFor(() -> dao.getCaseByCaseid("AC1001", "101") == null, 10000);
        assertEquals("deleted", server.caseById("AC1001").get("state").getAsString());
    }
}
