package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.activities.NewCaseStep1Activity;
import com.meltevel.adroitauto.db.Pref;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** A logged-in user whose home screen has synced the master data, and step 1 of a new case as the user fills it. */
public abstract class CaseTest extends JobTest {

    @Before
    public void noUploadServiceRunning() {
        // a fresh process: no upload service left "running" by an earlier test
        MyService.isServiceRunning = false;
    }

    void logInAndSync(String username) throws Exception {
        Login.asExecutive(username, "pass123");
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> !Pref.getIn().getSync_updatedate().equals(""), 30000);
        Forms.idle(500);
    }

    /** Step 1 for Acme's Hatchback Maruti Swift VXI, client pays. */
    static NewCaseStep1Activity fillStep1(String regNo) {
        return fillStep1(regNo, 0);
    }

    /** Payment mode 0: client pays, 1: customer pays (Rs 500). */
    static NewCaseStep1Activity fillStep1(String regNo, int paymentMode) {
        NewCaseStep1Activity a = Robolectric.buildActivity(NewCaseStep1Activity.class).setup().get();
        Forms.idle(800);
        Forms.pick(a, R.id.business_type, "Inspection");
        Forms.pick(a, R.id.service_type, "Inspection");
        Forms.pick(a, R.id.product_type, "Private Car");
        Forms.pick(a, R.id.product_sub_type, "Hatchback");
        ((EditText) a.findViewById(R.id.customer_name)).setText("Ravi Verma");
        ((EditText) a.findViewById(R.id.customer_contact_no)).setText("9876543210");
        ((EditText) a.findViewById(R.id.vehical_reg_no)).setText(regNo);
        Forms.pick(a, R.id.veh_location_spinner, "Showroom");
        Forms.pick(a, R.id.vehical_make, "Maruti");
        Forms.pick(a, R.id.vehical_mode, "Swift");
        Forms.pick(a, R.id.vehical_variant, "VXI");
        ((RadioGroup) a.findViewById(R.id.radiogroup)).getChildAt(paymentMode).performClick();
        Forms.idle(300);
        return a;
    }

    /**
     * Pending cases, tab "Express" (3) or "Direct" (4): Continue on the case's row; then MyService, once started,
     * runs until the server has the case submitted.
     */
    void submitFromPendingTab(int tab, String caseId) {
        startedServices(context);
        continueOnPendingTab(tab);
        for (int i = 0; i < 100 && !"submitted".equals(server.caseById(caseId).get("state").getAsString()); i++) {
            Forms.idle(300);
            if (startedServices(context).contains(MyService.class.getName())) {
                Robolectric.buildService(MyService.class, new Intent(context, MyService.class).setAction("start")).create().startCommand(0, 1);
            }
        }
    }

    /** Pending cases, tab "Express" (3) or "Direct" (4): Continue on the first case's row. */
    void continueOnPendingTab(int tab) {
        InternalTabsActivity tabs = Robolectric.buildActivity(InternalTabsActivity.class).setup().get();
        Forms.idle(500);
        ((ViewPager) tabs.findViewById(R.id.viewpager)).setCurrentItem(tab);
        Forms.idle(1000);
        View root = tabs.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Forms.idle(300);
        ArrayList<View> buttons = new ArrayList<>();
        root.findViewsWithText(buttons, tabs.getString(R.string.dialog_continue), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    /** The classes of the services started so far. */
    static List<String> startedServices(Context context) {
        List<String> started = new ArrayList<>();
        Intent service;
        while ((service = shadowOf((Application) context).getNextStartedService()) != null) {
            started.add(service.getComponent() == null ? String.valueOf(service.getAction()) : service.getComponent().getClassName());
        }
        return started;
    }

    /** Taps Create case, then Continue / Fill details / I'll complete on the dialogs until a screen opens. */
    static Intent submitStep1(Activity a) {
        a.findViewById(R.id.btnCreateCase).performClick();
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) {
            Forms.idle(300);
            next = shadowOf(a).getNextStartedActivity();
            Dialog d = Forms.dialog();
            if (next == null && d != null) {
                if (d.findViewById(R.id.txtSelf) != null) {
                    d.findViewById(R.id.txtSelf).performClick();
                } else if (d.findViewById(R.id.btn_ok) != null) {
                    d.findViewById(R.id.btn_ok).performClick();
                }
            }
        }
        assertNotNull("step 1 opened no screen", next);
        return next;
    }
}
