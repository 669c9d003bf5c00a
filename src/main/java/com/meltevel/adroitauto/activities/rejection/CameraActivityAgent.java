/*
 * Runs a back-camera capture screen and tracks the device location while the screen is in the
 * foreground. A camera client places CameraFragmentAgent into the container view and passes on the
 * "path" extra from the launching intent. onCreate either launches the camera at once or waits for
 * onRequestPermissionsResult to report the camera permission answer. Both routes set flag from the
 * fine-location permission. onResume starts location updates when flag is set and resumes the
 * fragment, onPause removes the location callback, and onDestroy stops the camera client. Back
 * presses go to the fragment through the ActivityInterface field.
 */
package com.meltevel.adroitauto.activities.rejection;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.camera2.ActivityInterface;
import com.meltevel.adroitauto.camera2.CameraAPI;
import com.meltevel.adroitauto.camera2.CameraAPIClient;
import com.meltevel.adroitauto.camera2.CameraFragmentAgent;
import com.meltevel.adroitauto.camera2.dimension.AspectRatio;
import com.meltevel.adroitauto.camera2.dimension.Size;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import java.util.List;

@SuppressWarnings("deprecation")
public class CameraActivityAgent extends AppCompatActivity {
    /**
     * Request code matched in onRequestPermissionsResult; the camera request is the only one this
     * activity issues.
     */
    private final int REQUEST_CAMERA_PERMISSION = 0;
    /**
     * Built in launchCamera, so it stays null when the camera permission is refused; onDestroy
     * checks for that.
     */
    CameraAPIClient apiClient;
    /**
     * The fragment as seen through ActivityInterface, used by onResume and onBackPressed; null
     * until launchCamera runs.
     */
    ActivityInterface anInterface;
    Bundle extras;
    private String TAG = "";
    /**
     * Holds the callback from the latest startLocationUpdates call, which is the one onPause
     * removes. Each onResume with flag set replaces it with a new one.
     */
    LocationCallback callback;
    private LocationRequest mLocationRequest;
    boolean flag;

    /**
     * Kept across recreation under the "data" key of the saved-state bundle.
     */
    String data = "";

    /**
     * Default values in milliseconds; onCreate replaces both with resource values.
     */
    private long UPDATE_INTERVAL = 5 * 1000;
    private long FASTEST_INTERVAL = 2000; /* 2 sec */

    String path = "";


    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        setContentView(R.layout.act_cam);
        // The resource integers are read as seconds, so a value of 5 becomes 5 * 1000 = 5000 ms.
        // The product is computed as an int and then widened to long.
        UPDATE_INTERVAL = getResources().getInteger(R.integer.updateinterval) * 1000;
        FASTEST_INTERVAL = getResources().getInteger(R.integer.fast_interval) * 1000;
        // Keeps the display awake while the preview is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TAG = CameraActivityAgent.class.getSimpleName();

        // The event label records whether Pref marks the user as a BGV user or an Automobile user.
        Utility.eventTrack(CameraActivityAgent.this, "CameraActivityReject|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "CameraActivityReject| " + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile|Permission"), "");
        // Without the camera permission the camera is not launched here.
        // onRequestPermissionsResult starts it once the dialog is answered. flag is true only while
        // location permission is held too, so onResume never asks for updates without it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            flag = false;
            Utility.eventTrack(CameraActivityAgent.this, "CameraActivityReject|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "CameraActivityReject| " + (!Pref.getIn().isBGVVuser() ? "Automobile|Permission" : "BGV"), "");
            String[] strings = {Manifest.permission.CAMERA};
            requestPermissions(strings, REQUEST_CAMERA_PERMISSION);
        } else {
            if (savedInstanceState != null) {
                // Restored only on this branch, because the permission branch launches the camera
                // later.
                data = savedInstanceState.getString("data");
            }
            flag = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            launchCamera();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, and only when saved state exists, so data is set again whichever
        // permission branch was taken.
        data = savedInstanceState.getString("data");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written under the same "data" key that onCreate and onRestoreInstanceState read.
        outState.putString("data", data);
        super.onSaveInstanceState(outState);
    }

    private void launchCamera() {

        Utility.eventTrack(CameraActivityAgent.this, "CameraActivityReject|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "CameraActivityReject| " + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile|LaunchCamera|CameraFragmentNew"), "");

        // The client gets a SurfaceView preview, the back lens, and 1000 as
        // maxSizeSmallerDimPixels.
        apiClient = new CameraAPIClient.Builder(this)
                .previewType(CameraAPI.PreviewType.SURFACE_VIEW)
                .maxSizeSmallerDimPixels(1000)
                .lensFacing(CameraAPI.LensFacing.BACK)
                .build();

        // All five callback methods are empty, so nothing in this activity reacts to camera
        // events.
        final CameraAPIClient.Callback callback = new CameraAPIClient.Callback() {
            @Override
            public void onCameraOpened() {
            }

            @Override
            public void onCameraClosed() {
            }

            @Override
            public void onPhotoTaken(byte[] data) {
            }

            @Override
            public void onAspectRatioAvailable(AspectRatio desiredAspectRatio, AspectRatio selectedAspectRatio, List<Size> sizes) {

            }

            @Override
            public void onBitmapProcessed(Bitmap bitmap) {

            }
        };

        // The launching intent is expected to carry extras with a "path" string, which is handed
        // to the fragment as its argument.
        extras = getIntent().getExtras();

        path = extras.getString("path");
        Utility.eventTrack(CameraActivityAgent.this, "CameraActivityReject|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "CameraActivityReject| " + (!Pref.getIn().isBGVVuser() ? "Automobile|LaunchCamera|CameraFragmentReject" : "BGV"), "");
        CameraFragmentAgent anInterface = new CameraFragmentAgent();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        anInterface.setArguments(bundle);
        // Kept in the field so that onResume and onBackPressed can reach the fragment.
        this.anInterface = anInterface;
        // Hands the fragment and the callback to the client, which places the fragment in
        // R.id.container.
        apiClient.start(anInterface, R.id.container, callback);
    }


    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {
        // The camera is launched only when the permission was granted; otherwise the activity
        // finishes.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Fine location is checked separately because the dialog asked only for the camera. If
            // fine location is not held, flag stays false and no updates start.
            flag = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            launchCamera();
        } else {
            // A denial, or an empty result from a cancelled dialog, ends the activity.
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Still null when the permission was denied before launchCamera ran.
        if (apiClient != null) {
            apiClient.stop();
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is applied again on every resume as well as in onCreate.
        LocaleManager.setLocale(this);
        // Location updates start only when the camera and location permissions are held.
        if (flag) {
            // Android delivers the permission result before onResume, so after a grant flag and
            // anInterface are already set here.
            startLocationUpdates();
        }
        // Landscape is requested on every resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        if (anInterface != null) {
            anInterface.resume();
        }
    }

    @Override
    public void onBackPressed() {
        // Back handling is left to the fragment. super is not called, so the activity does not
        // close by itself here.
        anInterface.backPressed();
    }

    /**
     * Starting location updates
     * Check whether location settings are satisfied and initialize location requests
     */
    protected void startLocationUpdates() {
        // A new request is built on every call, using the intervals set in onCreate.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        // No listener is attached to the Task this returns, so updates are requested below
        // whatever its outcome.
        settingsClient.checkLocationSettings(mLocationSettingsRequest);

        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // getLastLocation gives the most recent fix in the delivered batch.
                onLocationChanged(locationResult.getLastLocation());
            }
        };
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Called from onResume, so Looper.myLooper() is the main looper and callbacks run on the
        // UI thread.
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, callback, Looper.myLooper());
    }

    /**
     * Location listener
     */
    public void onLocationChanged(Location location) {

        // Writes to static fields of LocationUpdates, where other code can read the latest
        // coordinates.
        LocationUpdates.lat = location.getLatitude();
        LocationUpdates.lng = location.getLongitude();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // callback is null until startLocationUpdates has run at least once, for example when flag
        // was false.
        if (callback != null) {
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            fusedLocationProviderClient.removeLocationUpdates(callback);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
