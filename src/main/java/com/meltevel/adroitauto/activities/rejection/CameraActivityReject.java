/*
 * Runs the rejection camera flow: a camera client places CameraFragmentReject into the container
 * view, with a case id and a data string taken from the launching intent. onCreate launches the
 * camera at once when the camera permission is held. Otherwise it defers to
 * onRequestPermissionsResult, which launches the camera or finishes. Both routes set flag from the
 * fine-location permission. onResume uses flag to start fused location updates that write
 * coordinates into LocationUpdates. onPause removes that callback and onDestroy stops the camera
 * client. Back presses are forwarded to the fragment.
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
import com.meltevel.adroitauto.camera2.CameraFragmentReject;
import com.meltevel.adroitauto.camera2.dimension.AspectRatio;
import com.meltevel.adroitauto.camera2.dimension.Size;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.model.imagedata.Images;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the rejection camera fragment, asks for the camera permission and
 * tracks the device location while the screen is shown.
 */
@SuppressWarnings("deprecation")
public class CameraActivityReject extends AppCompatActivity {
    /**
     * Request code compared in onRequestPermissionsResult; the camera request is the only one this
     * activity makes.
     */
    private final int REQUEST_CAMERA_PERMISSION = 0;
    /**
     * Assigned in launchCamera; stays null if the permission is refused, which is why onDestroy
     * guards it.
     */
    CameraAPIClient apiClient;
    /**
     * The fragment seen through ActivityInterface, used by onResume and onBackPressed; null before
     * launchCamera.
     */
    ActivityInterface anInterface;
    /**
     * Its size becomes the fragment's "count" argument. Nothing in this class adds to it, so the
     * count is 0 when launched from here.
     */
    ArrayList<Images> arl_images_pojo = new ArrayList<>();
    Bundle extras;
    private String TAG = "";
    String case_id = "", data = "";
    int feature_group_id = 0, feat_position = 0;
    /**
     * The latest callback registered by startLocationUpdates; onPause unregisters this instance.
     */
    LocationCallback callback;
    String features;
    private LocationRequest mLocationRequest;
    boolean flag;

    /**
     * Millisecond defaults that onCreate overwrites from resources.
     */
    private long UPDATE_INTERVAL = 5 * 1000;
    private long FASTEST_INTERVAL = 2000; /* 2 sec */

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        setContentView(R.layout.act_cam);

        // The resource values are taken as seconds, so 2 becomes 2 * 1000 = 2000 ms. The
        // multiplication is done in int before the value is stored as a long.
        UPDATE_INTERVAL = getResources().getInteger(R.integer.updateinterval) * 1000;
        FASTEST_INTERVAL = getResources().getInteger(R.integer.fast_interval) * 1000;

        // Stops the screen from sleeping during capture.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TAG = CameraActivityReject.class.getSimpleName();

        // The event label picks BGV or Automobile from the user flag in Pref.
        Utility.eventTrack(CameraActivityReject.this, "CameraActivityReject|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "CameraActivityReject| " + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile|Permission"), "");

        // When the permission is missing, request it and defer launchCamera to
        // onRequestPermissionsResult. flag is true only while location permission is held too, so
        // onResume never asks for updates without it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            flag = false;
            Utility.eventTrack(CameraActivityReject.this, "CameraActivityReject|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "CameraActivityReject| " + (!Pref.getIn().isBGVVuser() ? "Automobile|Permission" : "BGV"), "");
            String[] strings = {Manifest.permission.CAMERA};
            requestPermissions(strings, REQUEST_CAMERA_PERMISSION);
        } else {
            if (savedInstanceState != null) {
                // Values from saved state are read only on the branch where the camera permission
                // is already held.
                case_id = savedInstanceState.getString("case_id");
                data = savedInstanceState.getString("data");
                case_id = savedInstanceState.getString("case_id");
            }
            flag = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // launchCamera reads the intent extras after this point, so the restored case_id and
            // data are replaced by the intent's values.
            launchCamera();
        }
    }

    private void launchCamera() {

        Utility.eventTrack(CameraActivityReject.this, "CameraActivityReject|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "CameraActivityReject| " + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile|LaunchCamera|CameraFragmentNew"), "");

        // The client is set up for a SurfaceView preview on the back lens, with 1000 passed as
        // maxSizeSmallerDimPixels.
        apiClient = new CameraAPIClient.Builder(this)
                .previewType(CameraAPI.PreviewType.SURFACE_VIEW)
                .maxSizeSmallerDimPixels(1000)
                .lensFacing(CameraAPI.LensFacing.BACK)
                .build();

        // Every method of this callback is empty, so camera events cause no action in the activity
        // itself.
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

        // The launching intent is expected to provide extras with "case_id" and "data".
        extras = getIntent().getExtras();

        // These assignments overwrite whatever onCreate restored, so the fragment always receives
        // the intent's values.
        case_id = extras.getString("case_id");
        data = extras.getString("data");

        Utility.eventTrack(CameraActivityReject.this, "CameraActivityReject|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "CameraActivityReject| " + (!Pref.getIn().isBGVVuser() ? "Automobile|LaunchCamera|CameraFragmentReject" : "BGV"), "");
        CameraFragmentReject anInterface = new CameraFragmentReject();
        Bundle bundle = new Bundle();
        // Arguments for the fragment. "Position" is always 0, so the fragment starts at the first
        // position.
        bundle.putString("case_id", case_id);
        bundle.putString("data", data);
        bundle.putInt("count", arl_images_pojo.size());
        bundle.putInt("Position", 0);
        anInterface.setArguments(bundle);
        // Stored in the field so that onResume and onBackPressed can call the fragment.
        this.anInterface = anInterface;
        // The client places the fragment into R.id.container and reports camera events to the
        // empty callback above.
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
            // The dialog asked only for the camera, so fine location is checked here on its own.
            // Without it, flag stays false and onResume skips location updates.
            flag = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            launchCamera();
        } else {
            // Reached on denial, on an empty result from a cancelled dialog, or on any other
            // request code.
            finish();
        }
    }


    @Override
    public void onDestroy() {
        // apiClient is null if the permission was refused and launchCamera never ran.
        if (apiClient != null) apiClient.stop();
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The locale is set again on each resume, not only in onCreate.
        LocaleManager.setLocale(this);
        // flag is true only when the camera and location permissions are held.
        if (flag) {
            // After a grant, onRequestPermissionsResult has already run by this point, so flag
            // reflects the location permission.
            startLocationUpdates();
        }
        // Landscape is requested again on every resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (anInterface != null)
            anInterface.resume();
    }



    @Override
    public void onBackPressed() {

        // The fragment decides what back does; super is not called, so the activity does not
        // finish by default.
        anInterface.backPressed();
    }



    /**
     * Starting location updates
     * Check whether location settings are satisfied and initialize location requests
     */
    protected void startLocationUpdates() {
        // A fresh high-accuracy request is built on each call, using the intervals computed in
        // onCreate.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        // The Task returned by the settings check has no listener, so updates are requested below
        // whatever it reports.
        settingsClient.checkLocationSettings(mLocationSettingsRequest);

        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the newest location in the batch is passed on.
                onLocationChanged(locationResult.getLastLocation());
            }
        };
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        // Because this runs from onResume, Looper.myLooper() is the main looper and results arrive
        // on the UI thread.
        fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, callback, Looper.myLooper());
    }

    /**
     * Location listener
     */
    public void onLocationChanged(Location location) {

        // Updates the static fields in LocationUpdates, which are shared with other code that
        // needs the current position.
        LocationUpdates.lat = location.getLatitude();
        LocationUpdates.lng = location.getLongitude();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stays null until startLocationUpdates has run once, for example while flag is false.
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
