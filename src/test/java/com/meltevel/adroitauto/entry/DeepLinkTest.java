package com.meltevel.adroitauto.entry;

import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.android.material.textfield.TextInputLayout;
import com.meltevel.adroitauto.activities.DeeplinkingActivity;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The customer opens the self-inspection link the server texted; the app logs them in to their case. */
public class DeepLinkTest extends JobTest {

    @Test
    public void customerOpensTheTextedLink() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://127.0.0.1:8765/selfinspect?r_no=KA01AB1234&mobile=9000000004"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = context.getPackageManager().resolveActivity(view, 0);
        assertNotNull("no screen takes the link", handler);
        assertEquals(DeeplinkingActivity.class.getName(), handler.activityInfo.name);

        view.setClassName(context, handler.activityInfo.name);
        DeeplinkingActivity link = Robolectric.buildActivity(DeeplinkingActivity.class, view).setup().get();

        Intent next = Login.nextActivity(link, 15000);
        assertEquals(NewCaseStep2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("AC1001", next.getStringExtra("case_id"));
        assertEquals("customer", Pref.getIn().getLoginType());
        assertEquals("9000000004", Pref.getIn().getEmp_id());
        NewCaseStep2Activity step2 = Robolectric.buildActivity(NewCaseStep2Activity.class, next).setup().get();
        assertEquals("Odometer reading", ((TextInputLayout) step2.findViewById(200011)).getHint().toString());
    }

    @Test
    public void wrappedLinkOpenedAgainShowsThePendingCase() throws Exception {
        String link = "http://127.0.0.1:8765/selfinspect?r_no=KA01AB1234&mobile=9000000004";
        Login.nextActivity(open(link), 15000);

        Intent next = Login.nextActivity(open("https://inspection.example/open?link=" + Uri.encode(link)), 15000);
        assertEquals(InternalTabsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, server.records("received").stream().filter(r -> "requestcustomer".equals(r.get("action").getAsString())).count());
        assertEquals(1, LocalDB.getInstance(context).getDb().meltevelDao().getAllCases("9000000004").size());
    }

    @Test
    public void linkWhosePathSaysLinkOpensTheCase() throws Exception {
        Intent next = Login.nextActivity(open("https://inspection.example/applink?r_no=KA01AB1234&mobile=9000000004"), 15000);
        assertNotNull("no next screen", next);
        assertEquals(NewCaseStep2Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("AC1001", next.getStringExtra("case_id"));
    }

    @Test
    public void iconTheServerLacksDoesNotStopTheLink() throws Exception {
        server = CustomerLoginTest.withoutFile(server, "overlays/101.png");
        Intent next = Login.nextActivity(open("http://127.0.0.1:8765/selfinspect?r_no=KA01AB1234&mobile=9000000004"), 15000);
        assertNotNull("no next screen", next);
        assertEquals(NewCaseStep2Activity.class.getName(), next.getComponent().getClassName());
    }

    private DeeplinkingActivity open(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(DeeplinkingActivity.class.getName(), context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        return Robolectric.buildActivity(DeeplinkingActivity.class, view).setup().get();
    }
}
