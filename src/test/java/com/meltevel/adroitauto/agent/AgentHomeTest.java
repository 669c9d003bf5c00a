package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.guestuser.CasesActivity;
import com.meltevel.adroitauto.guestuser.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The agent home after login: homeapi, the guest master-data sync chain, counts. */
public class AgentHomeTest extends JobTest {

    @Test
    public void homeSyncsMasterDataAndShowsCounts() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        waitFor(() -> Pref.getIn().getVersion() == 88, 20000);
        assertFalse(Pref.getIn().getSync_updatedate_guest().isEmpty());
        assertFalse(LocalDB.getInstance(context).getDb().meltevelDao().getStates().isEmpty());
        assertFalse(LocalDB.getInstance(context).getDb().meltevelDao().getClientUsers().isEmpty());
        assertEquals("Kiran Shah", ((TextView) home.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals("0\n" + home.getString(R.string.submitted), ((TextView) home.findViewById(R.id.btnSubmittedCases)).getText().toString());
    }

    @Test
    public void pendingCountsTheCasesKeptOnTheDevice() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        CasesActivity cases = Robolectric.buildActivity(CasesActivity.class).setup().get();
        RecyclerView list = cases.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        list.getChildAt(0).findViewById(R.id.btn_continue).performClick();
        waitFor(() -> shadowOf(cases).getNextStartedActivity() != null, 20000);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView pending = home.findViewById(R.id.btnPendingCases);
        waitFor(() -> pending.getText().toString().equals("1\n" + home.getString(R.string.pending)), 10000);
    }
}
