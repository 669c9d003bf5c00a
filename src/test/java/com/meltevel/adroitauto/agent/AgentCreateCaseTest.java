package com.meltevel.adroitauto.agent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.guestuser.CasesActivity;
import com.meltevel.adroitauto.guestuser.HomeActivity;
import com.meltevel.adroitauto.guestuser.NewCaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The agent creates a case from the home card (guest_addCase), chooses to do it himself (guest_request_service), step 2 opens;
 * or hands it to an agency, and the Requested tab counts it (guest_cases_count). */
public class AgentCreateCaseTest extends JobTest {

    /** From the home card: the form filled in and saved; returns the form showing who is to inspect the case. */
    private NewCaseActivity createCase() throws Exception {
        Login.asAgent("AGENT1", "pass123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> Pref.getIn().getVersion() == 88, 20000);
        RecyclerView cards = home.findViewById(R.id.recycler_view);
        cards.getChildAt(0).findViewById(R.id.cardView_create_case).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(NewCaseActivity.class.getName(), open.getComponent().getClassName());

        NewCaseActivity form = Robolectric.buildActivity(NewCaseActivity.class, open).setup().get();
        for (int id : new int[]{R.id.company, R.id.region_name, R.id.branch_name, R.id.business_type, R.id.service_type,
                R.id.product_type, R.id.product_sub_type, R.id.spinner_vehicle_state, R.id.spinner_vehicle_city}) {
            MaterialSpinner s = form.findViewById(id);
            waitFor(() -> s.getAdapter() != null && s.getAdapter().getCount() > 1, 5000);
            s.setSelection(1);
        }
        ((EditText) form.findViewById(R.id.customer_name)).setText("Ravi Kumar");
        ((EditText) form.findViewById(R.id.customer_contact_no)).setText("9876543210");
        ((EditText) form.findViewById(R.id.vehical_reg_no)).setText("KA03MN4455");
        ((EditText) form.findViewById(R.id.vehical_name)).setText("Swift");
        RadioGroup modes = form.findViewById(R.id.radiogroup);
        modes.getChildAt(0).performClick();
        form.findViewById(R.id.btnCreateCase).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.rg_dynamic) != null, 10000);
        return form;
    }

    private static void choose(NewCaseActivity form, int choice) {
        RadioGroup choices = ShadowDialog.getLatestDialog().findViewById(R.id.rg_dynamic);
        for (int i = 0; i < choices.getChildCount(); i++) {
            RadioButton rb = (RadioButton) choices.getChildAt(i);
            if (rb.getText().toString().equals(form.getString(choice))) {
                rb.performClick();
            }
        }
    }

    @Test
    public void agentCreatesCaseAndOpensStep2() throws Exception {
        NewCaseActivity form = createCase();
        choose(form, R.string.screen1_ill_complete);
        Intent[] step2 = new Intent[1];
        waitFor(() -> (step2[0] = shadowOf(form).getNextStartedActivity()) != null, 20000);

        assertEquals(NewCaseStep2Activity.class.getName(), step2[0].getComponent().getClassName());
        String caseId = step2[0].getStringExtra("case_id");
        JsonObject onServer = server.caseById(caseId);
        assertEquals("201", onServer.get("created_by").getAsString());
        assertEquals("201", onServer.get("assigned_to").getAsString());
        assertEquals("KA03MN4455", onServer.get("reg_no").getAsString());
        CreateCase row = LocalDB.getInstance(context).getDb().meltevelDao().getCaseByCaseid(caseId, "201");
        assertEquals("1", row.getSteps());
        assertEquals(step2[0].getStringExtra("template_data"), row.getTemplate_data());
        Robolectric.buildActivity(NewCaseStep2Activity.class, step2[0]).setup();
    }

    @Test
    public void agentHandsCaseToAnAgency() throws Exception {
        NewCaseActivity form = createCase();
        String caseId = server.cases().get(server.cases().size() - 1).get("case_id").getAsString();
        choose(form, R.string.screen1_req_to_meltevel_agency);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.agency) != null, 10000);
        Dialog agencies = ShadowDialog.getLatestDialog();
        MaterialSpinner agency = agencies.findViewById(R.id.agency);
        agency.setSelection(1);
        assertEquals("QuickCheck Agency", agency.getSelectedItem().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // taps closer than 800 ms are ignored
        agencies.findViewById(R.id.txt_ok).performClick();

        waitFor(() -> server.caseById(caseId).has("agency_id"), 10000);
        assertEquals("601", server.caseById(caseId).get("agency_id").getAsString());
        assertEquals("", server.caseById(caseId).get("assigned_to").getAsString());
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null, 5000);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(CasesActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

        // the pending cases' Requested tab counts it, as the server does (guest_cases_count)
        InternalTabsActivity tabs = Robolectric.buildActivity(InternalTabsActivity.class).setup().get();
        TextView requested = ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(1).getCustomView().findViewById(R.id.tv_count);
        waitFor(() -> "1".equals(requested.getText().toString()), 10000);
    }
}
