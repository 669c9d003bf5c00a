package com.meltevel.adroitauto.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.meltevel.adroitauto.activities.DeeplinkingActivity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.db.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 8: the customer opens the self-inspection link the server texted; the app logs them in to their case. */
public class DeepLinkTest extends EntryJob {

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
    }
}
