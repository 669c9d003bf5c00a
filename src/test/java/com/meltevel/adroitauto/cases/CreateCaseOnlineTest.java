package com.meltevel.adroitauto.cases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.NewCaseStep1Activity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.CreateCase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

/** A client executive creates a case online in step 1 and keeps it for himself. */
public class CreateCaseOnlineTest extends CaseTest {

    @Test
    public void createsCaseOnServerAndOpensStep2() throws Exception {
        logInAndSync("EXEC1");
        Intent step2 = submitStep1(fillStep1("KA03XY4321"));

        assertEquals(NewCaseStep2Activity.class.getName(), step2.getComponent().getClassName());
        String caseId = step2.getStringExtra("case_id");
        JsonObject onServer = server.caseById(caseId);
        assertEquals("KA03XY4321", onServer.get("reg_no").getAsString());
        assertEquals("9", onServer.get("request_type").getAsString());
        assertEquals("101", onServer.get("assigned_to").getAsString());
        assertTrue(server.records("received").stream().anyMatch(r -> r.get("action").getAsString().equals("vahan_api_request")));
        int rowid = step2.getIntExtra("rowid", -1);
        CreateCase local = LocalDB.getInstance(context).getDb().meltevelDao().getCaseByRowid("" + rowid);
        assertEquals(caseId, local.getCase_id());
        assertTrue(new File(context.getFilesDir(), "onlineflow/folder_" + rowid).isDirectory());
    }

    /** Create case on home while the phone has no fix yet: step 1 opens once the first fix arrives. */
    @Test
    public void createCardOpensStep1OnTheFirstFix() throws Exception {
        logInAndSync("EXEC1");
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((RecyclerView) home.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.cardView_create_case).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        shadowOf(locations).simulateLocation(fix);
        Forms.idle(300);
        assertEquals(NewCaseStep1Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
