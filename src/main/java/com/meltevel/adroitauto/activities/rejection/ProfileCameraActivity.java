/*
 * Shows a camera screen that first makes sure camera permission is held, asking for it if needed
 * and finishing if it is refused. It then builds a CameraAPIClient and starts a
 * CameraFragmentProfile that receives the "path" extra from the launching intent. The front lens
 * is chosen whenever any camera reports front-facing. While the screen is resumed and
 * fine-location permission is held, it requests high-accuracy fused location updates and copies
 * each latest fix into the static fields of LocationUpdates; onPause removes them. Resume and
 * back-press events are forwarded to the fragment through ActivityInterface, and the "data" string
 * survives recreation through the instance-state bundle.
 */
package com.meltevel.adroitauto.activities.rejection;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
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
import com.meltevel.adroitauto.camera2.CameraFragmentProfile;
import com.meltevel.adroitauto.camera2.dimension.AspectRatio;
import com.meltevel.adroitauto.camera2.dimension.Size;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import java.util.List;

public class ProfileCameraActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int REQUEST_CAMERA_PERMISSION = 0;
    private String TAG = "";
    String data = "";
    CameraAPIClient apiClient;
    Bundle extras; boolean flag;
    ActivityInterface anInterface;
    private LocationRequest mLocationRequest;
    /**
     * Defaults in milliseconds; onCreate overwrites both fields from integer resources before any
     * location request is built.
     */
    private long UPDATE_INTERVAL = 5000;
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    LocationCallback callback;
    String path = "";
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        setContentView(R.layout.act_cam);
        // The resources hold seconds, and multiplying by 1000 gives the milliseconds
        // LocationRequest expects; for example, a resource value of 5 gives 5000 ms.
        UPDATE_INTERVAL = (1000 * getResources().getInteger(R.integer.updateinterval));
        FASTEST_INTERVAL = (1000 * getResources().getInteger(R.integer.fast_interval));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TAG = ProfileCameraActivity.class.getSimpleName();

        Utility.eventTrack(this, "CameraActivityProfile" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "CameraActivityProfile" + "| " + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile" + "|" + "Permission"), "");

        // flag is true once camera permission is held, at creation or after the dialog, and
        // location permission is held too. onResume starts location updates only when it is true.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            flag = false;
            Utility.eventTrack(this, "CameraActivityProfile" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "CameraActivityProfile" + "| " + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile" + "|" + "Permission"), "");
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            // State is restored here only on the already-granted path; onRestoreInstanceState also
            // reads the same key afterwards.
            if (savedInstanceState != null) {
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
        // The framework calls this only when saved state exists, so the bundle is non-null here.
        data = savedInstanceState.getString("data");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key "data" must match the one read in onCreate and onRestoreInstanceState.
        outState.putString("data", data);
        super.onSaveInstanceState(outState);
    }

    @SuppressWarnings("deprecation")
    private boolean hasFrontCamera() {
        // One CameraInfo is reused for every index. The loop stops at the first front-facing
        // camera, and a device reporting zero cameras returns false, so the back lens is chosen.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0, count = Camera.getNumberOfCameras(); i < count; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    private void launchCamera() {

        Utility.eventTrack(this, "CameraActivityProfile" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "CameraActivityProfile" + "| " + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile" + "|" + "LaunchCamera" + "|" + "CameraFragmentNew"), "");

        final CameraAPI.LensFacing lensFacing;
        if (hasFrontCamera()) {
            lensFacing = CameraAPI.LensFacing.FRONT;
        } else {
            lensFacing = CameraAPI.LensFacing.BACK;
        }
        // The client uses a SurfaceView preview, the chosen lens, and 1000 as the builder's
        // smaller-dimension pixel setting.
        apiClient = new CameraAPIClient.Builder(this)
                .previewType(CameraAPI.PreviewType.SURFACE_VIEW)
                .maxSizeSmallerDimPixels(1000)
                .lensFacing(lensFacing).build();
        // Every callback method is empty, so this activity itself takes no action on open, close,
        // photo, bitmap or aspect-ratio events.
        CameraAPIClient.Callback callback = new CameraAPIClient.Callback() {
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
            public void onBitmapProcessed(Bitmap bitmap) {
            }

            @Override
            public void onAspectRatioAvailable(final AspectRatio desired, final AspectRatio chosen, final List<Size> availableSizes) {
            }
        };

        // The launching intent's "path" extra is read here and forwarded unchanged as the
        // fragment's "path" argument.
        extras = getIntent().getExtras();
        path = extras.getString("path");

        Utility.eventTrack(this, "CameraActivityProfile" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "CameraActivityProfile" + "| " + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile" + "|" + "LaunchCamera" + "|" + "CameraFragmentReject"), "");

        CameraFragmentProfile cameraFragmentReject = new CameraFragmentProfile();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        cameraFragmentReject.setArguments(bundle);
        // Kept so onResume and onBackPressed can reach the fragment; it stays null until
        // launchCamera has run.
        anInterface = cameraFragmentReject;
        // The client receives the fragment, the container view id and the empty callback together.
        apiClient.start(cameraFragmentReject, R.id.container, callback);

    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Runs after the permission dialog. The camera is launched only when the permission was
        // granted; otherwise the activity finishes.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The dialog asked only for camera permission, so location permission is checked
            // separately before flag is set.
            flag = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            launchCamera();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // apiClient is still null when permission was refused and the activity finished without
        // launching the camera.
        if (apiClient != null) {
            apiClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
        if (flag) {
            startLocationUpdates();
        }
        // Skipped while no fragment has been created yet, for example while the permission dialog
        // is still pending.
        if (anInterface != null)
            anInterface.resume();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the fragment alone decides what back does, including whether the
        // activity closes.
        anInterface.backPressed();
    }


    protected void startLocationUpdates() {
        // A new request is built on every resume using the intervals read in onCreate.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);
        // The field is replaced each time, so onPause removes the callback registered by the most
        // recent resume.
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        };
        // startLocationUpdates runs from onResume on the main thread, so Looper.myLooper()
        // delivers results on the main looper.
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, callback, Looper.myLooper());
    }

    /**
     * Only the last location in each result is kept; it overwrites the static coordinates that
     * other code reads from LocationUpdates.
     */
    public void onLocationChanged(Location location) {
        LocationUpdates.lat = location.getLatitude();
        LocationUpdates.lng = location.getLongitude();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // callback stays null if updates were never started because location permission was
        // missing.
        if (callback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(callback);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
