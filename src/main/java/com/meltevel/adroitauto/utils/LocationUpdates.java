/*
 * Tracks the device position through the platform LocationManager and publishes it in the static
 * lat and lng fields for the rest of the app. The constructor does the setup: it reads update
 * intervals from Pref, checks which providers are on, starts a Play services settings check that
 * can prompt the user, registers for provider updates and seeds loc from a last-known fix. Once
 * loc holds a fix, getLocationUpdates copies it into lat and lng and calls callHomeFn on the host
 * activity, and onLocationChanged triggers that only on the first fix. removeLocationUpdates
 * disconnects the settings client and unregisters this listener.
 */
package com.meltevel.adroitauto.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.HomeBaseActivity;
import com.meltevel.adroitauto.db.Pref;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

public class LocationUpdates implements LocationListener, com.google.android.gms.location.LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    Context con;
    /**
     * Static, so every instance writes the same coordinates and readers see whichever fix arrived
     * last; both are set to 0 when no provider is enabled.
     */
    public static double lat;
    public static double lng;
    boolean canGetLocation = false;
    /**
     * Stays null until a last-known or live fix arrives; onLocationChanged uses that null to
     * detect the first fix.
     */
    private Location loc;
    boolean isNetworkEnabled = false;
    boolean isGPSEnabled = false;
    private LocationManager lMng;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequestHighAccuracy, mLocationRequestBalancedPowerAccuracy;
    /**
     * Request code for the settings resolution dialog; the host activity receives it in
     * onActivityResult.
     */
    protected final static int REQUEST_CHECK_SETTINGS = 0x1;
    int from;
    private static long MIN_DISTANCE_CHANGE_FOR_UPDATES = 50;
    private static long MIN_TIME_BW_UPDATES = 1000 * 60 * 3;
    SharedPreferences city;
    SharedPreferences.Editor edit_city;

    public LocationUpdates(Context con) {
        this.con = con;
        // The Pref values replace the defaults on every construction, and because the fields are
        // static they affect all instances.
        MIN_DISTANCE_CHANGE_FOR_UPDATES = Pref.getIn().getDistance_frequency();
        // Converts minutes to milliseconds, so a stored 3 becomes 180000.
        MIN_TIME_BW_UPDATES = Pref.getIn().getTime_frequency() * 60 * 1000;
        lMng = (LocationManager) con.getSystemService(Context.LOCATION_SERVICE);
        isNetworkEnabled = lMng.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        isGPSEnabled = lMng.isProviderEnabled(LocationManager.GPS_PROVIDER);

        city = PreferenceManager.getDefaultSharedPreferences(MeltevelApplication.app_ctx);
        edit_city = city.edit();

        // With both providers off, no updates are registered and the user is only shown the alert.
        if (!isGPSEnabled && !isNetworkEnabled) {
            lat = 0;
            lng = 0;
            showSettingsAlert(con);
        } else {
            location_services();
            this.canGetLocation = true;
            try {
                // The GPS block runs only if the network provider left loc null, so when the
                // network provider already has a last-known fix, GPS updates are never registered.
                if (isNetworkEnabled && loc == null) {
                    lMng.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (lMng != null) {
                        loc = lMng.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                }
                if (isGPSEnabled && loc == null) {
                    lMng.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    if (lMng != null) {
                        loc = lMng.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
            } catch (SecurityException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
            }
            if (canGetLocation()) {
                // Notifies the host only if a last-known fix was found; otherwise notification
                // waits for onLocationChanged.
                getLocationUpdates();
            } else {
                showSettingsAlert(con);
            }
        }
    }

    /**
     * from is assigned only after this(con) returns, so any notification made during construction
     * sees from as 0; later notifications from onLocationChanged see the value passed here.
     */
    public LocationUpdates(Context con, int from) {
        this(con);
        this.con = con;
        this.from = from;
    }

    /**
     * Returns the most accurate last-known fix among the enabled providers, or null without
     * location permission or when no provider has one.
     */
    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = lMng;
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            if (ContextCompat.checkSelfPermission(con, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(con, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // getAccuracy is a radius in metres, so the smaller value wins: between 20 m and 65 m
            // fixes, the 20 m fix is kept.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Branches are tested in order, so a HomeActivity host is notified whatever from holds, and
     * the BaseActivity branch needs from equal to 1.
     */
    public void getLocationUpdates() {
        if (loc != null) {
            lat = loc.getLatitude();
            lng = loc.getLongitude();
            if (con instanceof HomeActivity) {
                ((HomeActivity) con).callHomeFn();
            } else if (from == 1 && con instanceof BaseActivity) {
                ((HomeBaseActivity) con).callHomeFn();
            } else if (con instanceof com.meltevel.adroitauto.guestuser.HomeActivity) {
                ((com.meltevel.adroitauto.guestuser.HomeActivity) con).callHomeFn();
            }
        }
    }

    /**
     * The dialog cannot be dismissed without OK, which only restarts the Play services settings
     * check; it does not register provider updates on this instance.
     */
    public void showSettingsAlert(final Context con) {
        AlertDialog.Builder alert = new AlertDialog.Builder(con);
        alert.setCancelable(false);
        alert.setMessage(con.getString(R.string.gps_not_switched_on_click_ok_to_enable));
        alert.setPositiveButton(con.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                location_services();
                dialog.dismiss();
            }
        });
        alert.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Updates the static coordinates; the host screen is notified on the first fix.
        if (location != null) {
            // Computed before loc is overwritten; otherwise every fix would look like a repeat and
            // the host would never be notified.
            boolean first = loc == null;
            loc = location;
            lat = location.getLatitude();
            lng = location.getLongitude();
            if (first) {
                getLocationUpdates();
            }
        }
    }

    /**
     * Builds and connects a new GoogleApiClient on every call. The two requests below are used
     * only to check device settings; the location updates themselves come from LocationManager.
     */
    private void location_services() {
        mGoogleApiClient = new GoogleApiClient.Builder(con)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
        mLocationRequestHighAccuracy = new LocationRequest();
        mLocationRequestHighAccuracy.setInterval(5 * 60 * 1000);
        mLocationRequestHighAccuracy.setFastestInterval(2 * 60 * 1000);
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);


        mLocationRequestBalancedPowerAccuracy = new LocationRequest();
        mLocationRequestBalancedPowerAccuracy.setInterval(5 * 60 * 1000);
        mLocationRequestBalancedPowerAccuracy.setFastestInterval(2 * 60 * 1000);
        mLocationRequestBalancedPowerAccuracy.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        // Create LocationSettingsRequest object using location request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequestHighAccuracy);
        builder.addLocationRequest(mLocationRequestBalancedPowerAccuracy);

        // Check whether current location settings are satisfied
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                result.getLocationSettingsStates();
                // Only RESOLUTION_REQUIRED is handled; success and unresolvable results do
                // nothing.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        //dialog
                        try {
                            // con must be an Activity here, because the cast fails for any other
                            // Context.
                            status.startResolutionForResult((Activity) con, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        break;
                }
            }
        });

    }

    /**
     * Provider and connection callbacks are empty, so a provider switched on later does not
     * register updates and a failed client connection goes unreported.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    /**
     * The Play services client is disconnected only if it is connected. lMng is set to null, so
     * calling this a second time skips the unregister step.
     */
    public void removeLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,
                    (com.google.android.gms.location.LocationListener) this);
            mGoogleApiClient.disconnect();
        }
        try {
            if (lMng != null) {
                lMng.removeUpdates(LocationUpdates.this);
            }
            lMng = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
