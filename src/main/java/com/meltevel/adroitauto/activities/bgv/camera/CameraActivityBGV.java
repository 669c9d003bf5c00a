/*
 * Runs a camera screen that starts CameraFragmentBGV through a CameraAPIClient and tracks the
 * device location while the screen is shown. Case and feature values come from intent extras, or
 * from saved state after recreation, and are handed to the fragment as arguments under the same
 * keys. If camera permission is missing, the camera starts only after the permission callbacks,
 * which also ask for fine location if that is missing. While resumed with location permission,
 * high-accuracy fused location updates write the latest coordinates into static fields of
 * LocationUpdates, and onPause removes them. Resume and back-press events are forwarded to the
 * fragment through ActivityInterface.
 */
package com.meltevel.adroitauto.activities.bgv.camera;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.camera2.ActivityInterface;
import com.meltevel.adroitauto.camera2.CameraAPI;
import com.meltevel.adroitauto.camera2.CameraAPIClient;
import com.meltevel.adroitauto.camera2.CameraFragmentBGV;
import com.meltevel.adroitauto.camera2.dimension.AspectRatio;
import com.meltevel.adroitauto.camera2.dimension.Size;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;

import java.util.ArrayList;
import java.util.List;

public class CameraActivityBGV extends AppCompatActivity {
    /**
     * Empty until onCreate sets it to the class's simple name.
     */
    private String TAG = "";
    ActivityInterface anInterface;
    ArrayList<Images> arl_images_pojo = new ArrayList<Images>();
    /**
     * Default intervals in milliseconds, replaced in onCreate by resource values given in seconds.
     */
    private long UPDATE_INTERVAL = 5000;
    private long FASTEST_INTERVAL = 2000;
    /**
     * Request code for the camera prompt; the location prompt uses the literal code 6 in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0;

    String case_id = "",features;
    String rowid="";
    String data = "";
    int feature_group_id=0, feat_position = 0;
    private LocationRequest mLocationRequest;
    LocationCallback callback;
    boolean flag;
    /**
     * Null until launchCamera runs, so onDestroy checks it before stopping.
     */
    CameraAPIClient apiClient;
    private static final int REQUEST_WRITE = 1;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        setContentView(R.layout.act_cam);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        TAG = CameraActivityBGV.class.getSimpleName();

        // A resource value of 5 gives 5 * 1000 = 5000 ms between requested location updates.
        UPDATE_INTERVAL = this.getResources().getInteger(R.integer.updateinterval) * 1000;
        FASTEST_INTERVAL = this.getResources().getInteger(R.integer.fast_interval) * 1000;


        // The event label says BGV or Automobile depending on the user flag in Pref.
        Utility.eventTrack(this, "CameraActivityBGV|"+ (Pref.getIn().isBGVVuser()?"BGV":"Automobile"),
                "CameraActivityBGV| "+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"),"");

        // Missing keys leave strings null and ints 0, as Bundle getters return those defaults.
        if (getIntent().getExtras() != null) {
            case_id = getIntent().getExtras().getString("case_id");
            feature_group_id = getIntent().getExtras().getInt("feature_group_id");
            feat_position = getIntent().getExtras().getInt("feature_pos");
            features = getIntent().getExtras().getString("features");
            data = getIntent().getExtras().getString("data");
            rowid = getIntent().getExtras().getString("rowid");
        }

        // Without camera permission the camera is not launched here. It starts from
        // onRequestPermissionsResult, and flag stays false until the camera starts there.
        if (ContextCompat.checkSelfPermission(CameraActivityBGV.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            flag=false;
            Utility.eventTrack(this, "CameraActivityBGV|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"),
                    "CameraActivityBGV| "+(!Pref.getIn().isBGVVuser()?"Automobile|Permission":"BGV"),"");
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
        else
        {
            // After recreation, saved values replace the intent extras before the fragment
            // arguments are built.
            if (savedInstanceState != null) {
                data = savedInstanceState.getString("data");
                case_id = savedInstanceState.getString("case_id");
                rowid = savedInstanceState.getString("rowid");
                feature_group_id = savedInstanceState.getInt("feature_group_id");
                feat_position = savedInstanceState.getInt("feature_pos");
                features = savedInstanceState.getString("features");
            }
            flag=true;
            launchCamera();

        }


    }

    /**
     * Runs after onStart only when state was saved, and reassigns the same fields from the keys
     * written in onSaveInstanceState.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        feat_position = savedInstanceState.getInt("feature_pos");
        feature_group_id = savedInstanceState.getInt("feature_group_id");
        case_id =  savedInstanceState.getString("case_id");
        features =  savedInstanceState.getString("features");
        data =  savedInstanceState.getString("data");
        rowid =  savedInstanceState.getString("rowid");


    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in onCreate, onRestoreInstanceState and by the fragment
        // arguments.
        outState.putInt("feature_pos", feat_position);
        outState.putInt("feature_group_id", feature_group_id);
        outState.putString("case_id", case_id);
        outState.putString("features", features);
        outState.putString("rowid", rowid);
        outState.putString("data", data);
        super.onSaveInstanceState(outState);

    }


    private void launchCamera() {
        Utility.eventTrack(this, "CameraActivityBGV|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"),
                "CameraActivityBGV| "+(Pref.getIn().isBGVVuser()?"BGV":"Automobile|LaunchCamera" ),"");
        // Only the back lens is used; the client asks for a surface-view preview with the smaller
        // picture side capped at 1000 pixels.
        final CameraAPI.LensFacing lensFacing = CameraAPI.LensFacing.BACK;
        apiClient = new CameraAPIClient.Builder(CameraActivityBGV.this)
                .previewType(CameraAPI.PreviewType.SURFACE_VIEW)             //Camera preview type
                .maxSizeSmallerDimPixels(1000)      //Desired size of picture (max size implied)
                .lensFacing(lensFacing)                 // Back or front facing (one of {@link CameraAPI.LensFacing})
                .build();

        // Every callback method is empty, so client events cause no action in this activity.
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
            public void onBitmapProcessed(Bitmap bitmap) {

            }

            @Override
            public void onAspectRatioAvailable(AspectRatio desiredRatio, AspectRatio resultRatio, List<Size> supportedResolutions) {

            }
        };
        Utility.eventTrack(this, "CameraActivityBGV|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"),
                "CameraActivityBGV| "+(!Pref.getIn().isBGVVuser()?"Automobile|LaunchCamera|CameraFragmentBGV":"BGV" ),"");
        // A new fragment is created on each launch; its arguments repeat the state keys and add
        // Position set to 0.
        CameraFragmentBGV cameraFragment = new CameraFragmentBGV();

        Bundle args = new Bundle();
        args.putInt( "feature_group_id", feature_group_id );
        args.putInt( "feature_pos", feat_position );
        args.putString( "case_id", case_id );
        args.putString( "features", features );
        args.putString( "data", data );
        args.putString( "rowid", rowid );
        args.putInt("Position", 0);
        cameraFragment.setArguments(args);
        // Kept so that onResume and onBackPressed can forward to the fragment; it stays null until
        // the camera launches.
        anInterface = cameraFragment;


        // The client places the fragment into the R.id.container view and reports to the empty
        // callback.
        apiClient.start(cameraFragment, R.id.container, callback);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION: {
                // Only a single granted result counts; a cancelled prompt returns empty arrays,
                // which shows the toast and finishes the activity.
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With camera granted but location missing, a second prompt with code 6 is
                    // shown, and the camera launches only after that result.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 6);
                    }
                    else
                    {
                        flag = true;
                        launchCamera();
                    }
                }else{
                    Toast.makeText(this, getString(R.string.need_camera_permission), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
            // Result of the location prompt: granting launches the camera and enables location
            // updates on the next resume, while denial closes the screen.
            case 6: {
                if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    flag = true;
                    launchCamera();
                }else{
                    Toast.makeText(this, getString(R.string.need_location_permission), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // apiClient is null when the permissions were never granted, so there is nothing to stop.
        if (apiClient != null)
            apiClient.stop();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
        // flag is true once the camera has started, at onCreate or after the permissions were
        // granted. Updates start only while fine location permission is held.
        if (flag && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            startLocationUpdates();
        // Landscape orientation is requested again on every resume.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        LocaleManager.setLocale(this);
        // Null while a permission prompt is still pending, because the fragment is created only in
        // launchCamera.
        if (anInterface != null) {
            anInterface.resume();
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the default finish does not happen here and back
        // handling is left to the fragment.
        anInterface.backPressed();
    }
    /**
     * Builds a high-accuracy request with the intervals loaded in onCreate and issues a location
     * settings check. A new callback is stored in the field on each call so that onPause can
     * remove it, and updates run on the looper of the calling thread, which is the main thread
     * when called from onResume.
     */
    protected void startLocationUpdates() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        };
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, callback,
                Looper.myLooper());

    }

    /**
     * Each update overwrites the shared static latitude and longitude with the newest fix.
     */
    public void onLocationChanged(Location location) {

         LocationUpdates.lat = location.getLatitude();
         LocationUpdates.lng = location.getLongitude();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is null if updates were never started, for example while permissions are
        // still pending.
        if (callback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(callback);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
