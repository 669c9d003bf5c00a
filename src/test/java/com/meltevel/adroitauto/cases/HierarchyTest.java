package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.NewCaseStep1Activity;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.model.GeneralPojo;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * An executive who is not a client user types a person's mobile number in step 1 and gets the client
 * hierarchy: a branch executive's, or a freelancer's preferred client. (Numbers not on the phone yet are fetched by
 * "Sync Users": DirectTest.)
 */
public class HierarchyTest extends CaseTest {

    @Test
    public void hierarchyFoundByMobileNumber() throws Exception {
        logInAndSync("FE1");
        NewCaseStep1Activity a = Robolectric.buildActivity(NewCaseStep1Activity.class).setup().get();
        Forms.idle(800);
        EditText search = a.findViewById(R.id.mobileSearch);
        search.setText("9100000001");
        Forms.idle(1500);
        assertEquals("Acme Insurance|South Region|Bengaluru Branch|Ramesh Iyer|Farah Khan|",
                selected(a, R.id.company) + selected(a, R.id.region_name) + selected(a, R.id.branch_name)
                        + selected(a, R.id.branchmanager_name) + selected(a, R.id.branchexecutive_name));

        search.setText("");
        search.setText("9200000001");
        Forms.idle(1500);
        assertEquals("Acme Insurance|South Region|Bengaluru Branch|",
                selected(a, R.id.company) + selected(a, R.id.region_name) + selected(a, R.id.branch_name));
        assertEquals("Joseph Mathew", ((TextView) a.findViewById(R.id.freelancerName)).getText().toString());
    }

    static String selected(NewCaseStep1Activity a, int id) {
        Object item = ((MaterialSpinner) a.findViewById(id)).getSelectedItem();
        return (item instanceof GeneralPojo ? ((GeneralPojo) item).getName() : String.valueOf(item)) + "|";
    }
}
