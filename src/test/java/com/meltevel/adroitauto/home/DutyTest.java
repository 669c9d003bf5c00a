package com.meltevel.adroitauto.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.google.gson.JsonObject;
import com.meltevel.adroitauto.Login;
import com.meltevel.adroitauto.JobTest;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.services.AlarmBroadCast;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowDialog;

/** The on-duty toggle with its location report (location_track), its conditions, and the off-duty alarm (AlarmBroadCast). */
public class DutyTest extends JobTest {

    @Test
    public void dutyOnReportsLocationAndTheAlarmTurnsItOff() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asExecutive("DUTY1", "pass123"), HomeActivity.class);
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.constraint_duty_toggle).getVisibility());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        HomeSync.tap(home.findViewById(R.id.dutyOnOff));
        assertTrue(Pref.getIn().isDuty_enable());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Intent alarmIntent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmBroadCast.class.getName(), alarmIntent.getComponent().getClassName());

        HomeSync.locationFix(home, 12.97, 77.59);
        waitFor(() -> HomeSync.received(server, "location_track") != null, 10000);
        JsonObject on = HomeSync.received(server, "location_track").getAsJsonObject("params");
        assertEquals("1", on.get("tracking_type").getAsString());
        assertEquals("1", on.get("onduty").getAsString());
        assertEquals("12.97", on.get("latitude").getAsString());

        // the alarm goes off at the off-duty hour
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        AlarmBroadCast receiver = (AlarmBroadCast) shadowOf((Application) context).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof AlarmBroadCast).findFirst().get().broadcastReceiver;
        assertFalse(Pref.getIn().isDuty_enable());
        HomeSync.locationFix(receiver, 12.98, 77.6);
        waitFor(() -> server.records("locations").size() == 2, 10000);
        JsonObject off = server.records("locations").get(1);
        assertEquals("logout_force_off_time", off.get("from_type").getAsString());
        assertEquals("2", off.get("tracking_type").getAsString());
        assertEquals("0", off.get("onduty").getAsString());
        assertNull(alarms.getNextScheduledAlarm());
        assertTrue(shadowOf(receiver).wentAsync());
        waitFor(() -> ((ShadowBroadcastPendingResult) Shadow.extract(shadowOf(receiver).getOriginalPendingResult())).getFuture().isDone(), 10000);
    }

    @Test
    public void dutyStaysOffWithoutGpsOrBackgroundLocation() throws Exception {
        Intent homeIntent = Login.homeIntent(Login.asExecutive("DUTY1", "pass123"), HomeActivity.class);
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        SwitchCompat duty = home.findViewById(R.id.dutyOnOff);

        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        HomeSync.tap(duty);
        assertFalse(duty.isChecked());
        assertFalse(Pref.getIn().isDuty_enable());
        assertTrue(HomeSync.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.gps_not_switched_on_click_ok_to_enable)));

        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((Application) context).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        HomeSync.tap(duty);
        assertFalse(duty.isChecked());
        assertFalse(Pref.getIn().isDuty_enable());
        assertTrue(HomeSync.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(home.getString(R.string.permission_background_location_limited)));
        assertNull(HomeSync.received(server, "location_track"));
    }
}
