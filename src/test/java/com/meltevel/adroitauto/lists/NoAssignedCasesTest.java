package com.meltevel.adroitauto.lists;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.AssignedCasesActivity;
import com.meltevel.adroitauto.utils.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;

/** No assigned cases: the list answers with none and the loader goes away. */
public class NoAssignedCasesTest extends JobTest {

    @Test
    public void emptyListDismissesTheLoader() throws Exception {
        Login.asExecutive("EXEC1", "pass123");
        RecyclerView list = Robolectric.buildActivity(AssignedCasesActivity.class).setup().get().findViewById(R.id.recycler_view);
        waitFor(() -> server.records("received").stream().anyMatch(r -> r.get("action").getAsString().equals("assignedcases"))
                && Utility.progressDialog_loader == null, 10000);
        assertEquals(0, list.getChildCount());
    }
}
