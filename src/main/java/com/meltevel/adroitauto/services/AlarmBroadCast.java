/*
 * When the alarm fires while the stored duty flag is set, the receiver clears that flag, takes one
 * high-accuracy location fix and reports it to the server as a forced logout location. onReceive
 * keeps the broadcast alive with goAsync and saves the context that every later step uses, so
 * startLocationUpdates, onLocationChanged and submitLocApi must run in that order after it. The
 * first fix stops further updates, is stored in the shared LocationUpdates coordinates and posted,
 * and the repeating alarm is cancelled. The pending broadcast is finished only when the server
 * call succeeds or fails.
 */
package com.meltevel.adroitauto.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;

import java.util.HashMap;

public class AlarmBroadCast extends BroadcastReceiver {
    /**
     * Must be set by onReceive before any other method here runs, since each of them uses it.
     */
    Context context;
    LocationCallback callback;
    RefreshToggle refreshToggle;
    /**
     * Set by goAsync in onReceive; finishing it in either server callback ends the broadcast.
     */
    PendingResult pendingResult;
    private LocationRequest mLocationRequest;
    /**
     * Both intervals are 1000 ms, so fixes are asked for once a second, though only the first one
     * is used.
     */
    private long UPDATE_INTERVAL = 1 * 1000;
    private long FASTEST_INTERVAL = 1 * 1000;
    /**
     * Sent as the tracking_type parameter; onReceive sets it to 2 on this path.
     */
    int tracking_type;

    @Override
    public void onReceive(Context context, Intent intent) {

        // Nothing happens unless the duty flag is set, and clearing it right away means a later
        // delivery does nothing until the flag is set again.
        if (Pref.getIn().isDuty_enable()) {
            this.context = context;
            // Holds the broadcast open until the report's reply, so the process is kept for it.
            pendingResult = goAsync();
            Pref.getIn().setDuty_enable(false);
            tracking_type = 2;
            startLocationUpdates();
        }
    }

    protected void startLocationUpdates() {
        // Create the location request
        mLocationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL)
                .setFastestInterval(FASTEST_INTERVAL);

        // Create LocationSettingsRequest object using location request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // Check whether location settings are satisfied
        LocationServices.getSettingsClient(context).checkLocationSettings(locationSettingsRequest);
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        };
        // Results arrive on the calling thread's looper, here the main thread that runs onReceive,
        // and reach onLocationChanged through the callback.
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(mLocationRequest, callback, Looper.myLooper());
    }


    public void onLocationChanged(Location location) {

        LocationUpdates.lat = location.getLatitude();
        LocationUpdates.lng = location.getLongitude();

        // Stops updates after the first fix and nulls callback, so the checks in the server
        // callbacks find it null and skip a second removal.
        if (callback != null) {
            LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(callback);
            callback = null;
            mLocationRequest = null;
        }
        submitLocApi();
        stopAlarmService();
    }

    public void stopAlarmService() {
        Intent intent1 = new Intent(context, AlarmBroadCast.class);
        // Cancellation only matches a PendingIntent built with the same request code 280192 and an
        // equal intent, so this must mirror how the alarm was set.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context.getApplicationContext(), 280192, intent1,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager1 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // cancel running alarm
        alarmManager1.cancel(pendingIntent1);
    }

    public void submitLocApi() {
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", context.getResources().getString(R.string.location_track));
        params.put("device_current_time", Utility.getCurrentDate());
        // Concatenation turns the double into its string form, for example 12.5 becomes "12.5".
        params.put("latitude", "" + LocationUpdates.lat);
        params.put("longitude", "" + LocationUpdates.lng);
        params.put("tracking_type", "" + tracking_type);
        params.put("from_type", "logout_force_off_time");

        // onReceive cleared the duty flag before this runs, so on this path the flag is read after
        // clearing.
        if (Pref.getIn().isDuty_enable()) {
            params.put("onduty", "1");
        } else {
            params.put("onduty", "0");
        }

        // Compared ignoring case, so "Customer" or "CUSTOMER" also send is_customer as 1.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("is_customer", "1");
        } else {
            params.put("is_customer", "0");
        }

        RetrofitClient.getInstance().apiCall(context, params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                if (callback != null) {
                    LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(callback);
                }
                // Called on both outcomes so the broadcast started with goAsync always ends.
                pendingResult.finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                if (callback != null) {
                    LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(callback);
                }
                pendingResult.finish();
            }
        });
    }
}
