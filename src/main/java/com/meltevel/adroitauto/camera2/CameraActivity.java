/*
 * Hosts a landscape camera screen. It reads case and position values from the launching intent, or
 * from a saved state bundle. Once camera and fine-location permissions are granted, it builds a
 * CameraAPIClient and starts one camera fragment in R.id.container. The fragment chosen depends on
 * Pref's BGV flag and on whether type equals "doc", ignoring case. That fragment is kept as
 * anInterface so resume and back-press events reach it. While resumed with location permission,
 * fused location updates write the latest coordinates into the static lat/lng here and in
 * LocationUpdates, and onPause unregisters them.
 */
package com.meltevel.adroitauto.camera2;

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

public class CameraActivity extends AppCompatActivity {

    /**
     * Request code for the camera prompt; the location prompt uses the literal 6, and
     * onRequestPermissionsResult routes on these two values.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 0;
    /**
     * Static, so other classes can read the last fix; onCreate resets both to 0 and they stay 0
     * until the first location callback.
     */
    public static double lat = 0, lng = 0;
    ActivityInterface anInterface;
    /**
     * Passed through to the fragment arguments; imgpos is replaced by id_name whenever a type
     * extra is present.
     */
    int arrpos, imgpos;
    /**
     * Set true only once fine-location permission is known to be granted; onResume starts location
     * updates only when it is true.
     */
    public boolean flag;
    /**
     * Kept so onPause can remove the same callback that was registered; null until
     * startLocationUpdates first runs.
     */
    LocationCallback callback;
    CameraAPIClient apiClient;
    private LocationRequest mLocationRequest;
    private String TAG = "";
    int savedSec = 0, savedPro = 0;
    String case_id = "", rowid = "", mode = "";
    /**
     * Milliseconds; these defaults are overwritten in onCreate from integer resources that hold
     * seconds.
     */
    private long UPDATE_INTERVAL = 5 * 1000;
    private long FASTEST_INTERVAL = 2000;
    private String type = "";
    int id_name = 0;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locale is applied before setContentView so the inflated layout uses localized resources;
        // onResume applies it again.
        LocaleManager.setLocale(this);
        setContentView(R.layout.act_cam);

        // The fields are static, so coordinates from an earlier instance are cleared here.
        lat = 0;
        lng = 0;
        // The resource holds seconds, e.g. a value of 5 gives 5 * 1000 = 5000 ms.
        UPDATE_INTERVAL = getResources().getInteger(R.integer.updateinterval) * 1000;
        FASTEST_INTERVAL = getResources().getInteger(R.integer.fast_interval) * 1000;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        TAG = CameraActivity.class.getSimpleName();
        Utility.eventTrack(CameraActivity.this, "CameraActivity|"+ (Pref.getIn().isBGVVuser()?"BGV":"Automobile"),
                "CameraActivity| "+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            arrpos = bundle.getInt("arrpos");
            imgpos = bundle.getInt("imgpos");
            case_id = bundle.getString("case_id");
            rowid = bundle.getString("rowid");
            // Zero or negative extras are ignored, leaving the field at 0.
            if (bundle.containsKey("savedSec") && bundle.getInt("savedSec") > 0)
                savedSec = bundle.getInt("savedSec");
            if (bundle.containsKey("savedPro") && bundle.getInt("savedPro") > 0)
                savedPro = bundle.getInt("savedPro");
            if (bundle.containsKey("Id_name") && bundle.getInt("Id_name") > 0)
                id_name = bundle.getInt("Id_name");
            if (bundle.containsKey("mode") && bundle.getString("mode") != null)
                mode = bundle.getString("mode");
            // A type extra also switches imgpos to id_name, e.g. Id_name 3 makes imgpos 3 whatever
            // the imgpos extra was; with no positive Id_name, imgpos becomes 0.
            if (bundle.containsKey("type") && bundle.getString("type") != null) {
                type = bundle.getString("type");
                imgpos = id_name;
            }
        }

        // Without camera permission nothing is started here; onRequestPermissionsResult launches
        // the camera after a grant. flag stays false so onResume skips location updates until
        // then.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            flag=false;
            Utility.eventTrack(CameraActivity.this, "CameraActivity|"+ (Pref.getIn().isBGVVuser()?"BGV":"Automobile"),
                    "CameraActivity| "+(!Pref.getIn().isBGVVuser()?"Automobile|Permission":"BGV"), "");
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            // Saved values override the intent extras after a recreation, but only on this branch;
            // id_name is never saved, so it always comes from the intent.
            if(savedInstanceState!=null) {
                arrpos = savedInstanceState.getInt("arrpos");
                imgpos = savedInstanceState.getInt("imgpos");
                case_id = savedInstanceState.getString("case_id");
                rowid = savedInstanceState.getString("rowid");
                type = savedInstanceState.getString("type");
                savedSec = savedInstanceState.getInt("savedSec");
                // Read under "savedProgress", the key onSaveInstanceState writes.
                savedPro = savedInstanceState.getInt("savedProgress");
                mode = savedInstanceState.getString("mode");

            }
            // On this path location permission is only checked, not requested; without it the
            // camera still launches but no location updates run.
            flag = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            launchCamera();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so launchCamera has already built the fragment arguments; values
        // read here only reach fragments created later.
        arrpos = savedInstanceState.getInt("arrpos");
        imgpos = savedInstanceState.getInt("imgpos");
        case_id = savedInstanceState.getString("case_id");
        rowid = savedInstanceState.getString("rowid");
        type = savedInstanceState.getString("type");
        savedSec = savedInstanceState.getInt("savedSec");
        savedPro = savedInstanceState.getInt("savedProgress");
        mode = savedInstanceState.getString("mode");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate and onRestoreInstanceState; savedPro is stored as
        // "savedProgress".
        outState.putInt("arrpos", arrpos);
        outState.putInt("imgpos", imgpos);
        outState.putInt("savedSec", savedSec);
        outState.putInt("savedProgress", savedPro);
        outState.putString("case_id", case_id);
        outState.putString("rowid", rowid);
        outState.putString("mode", mode);
        outState.putString("type", type);
        super.onSaveInstanceState(outState);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(
            final int requestCode,
            @NonNull final String[] permissions,
            @NonNull final int[] grantResults) {
        // After a camera grant, fine location is requested with code 6 if still missing, and the
        // camera launches only once both are granted; denying either shows a toast and finishes.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // One permission was requested, so exactly one result is expected; an empty array from
            // a cancelled dialog is treated as a denial.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 6);
                } else {
                    flag = true;
                    launchCamera();
                }
            } else {
                Toast.makeText(this, getString(R.string.need_camera_permission), Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (requestCode == 6) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                flag = true;
                launchCamera();
            } else {
                Toast.makeText(this, getString(R.string.need_location_permission), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Builds a client for the back lens with a SurfaceView preview and the smaller preview
     * dimension capped at 1000 px, then starts the fragment chosen below.
     */
    private void launchCamera() {
        Utility.eventTrack(CameraActivity.this, "CameraActivity|"+ (Pref.getIn().isBGVVuser()?"BGV":"Automobile"),
                "CameraActivity| "+(Pref.getIn().isBGVVuser()?"BGV":"Automobile|LaunchCamera"), "");
        CameraAPI.LensFacing lensFacing = CameraAPI.LensFacing.BACK;
        int sizePx = 1000;
        apiClient = new CameraAPIClient.Builder(this)
                .previewType(CameraAPI.PreviewType.SURFACE_VIEW)
                .maxSizeSmallerDimPixels(sizePx)
                .lensFacing(lensFacing)
                .build();
        // Every method is empty, so the activity itself takes no action on open, close, capture,
        // aspect-ratio or bitmap events.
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
            public void onAspectRatioAvailable(AspectRatio desired, AspectRatio chosen,
                                               List<Size> available) {

            }

            @Override
            public void onBitmapProcessed(Bitmap bitmap) {

            }
        };
        // For "doc" both user kinds get DocumentCameraFragment with the same arguments; otherwise
        // BGV users get BGVCameraFragment and others get CameraFragmentNew.
        if (Pref.getIn().isBGVVuser()) {
            Utility.eventTrack(CameraActivity.this, "CameraActivity|"+ (Pref.getIn().isBGVVuser()?"BGV":"Automobile"),
                    "CameraActivity| "+(!Pref.getIn().isBGVVuser()?"Automobile|LaunchCamera|BGVCameraFragment":"BGV"), "");
            if(type!=null && type.equalsIgnoreCase("doc")) {
                DocumentCameraFragment fragment = new DocumentCameraFragment();
                Bundle b = new Bundle();
                b.putInt("Id_name",id_name);
                b.putInt("savedSec", savedSec);
                b.putInt("savedProgress", savedPro);
                b.putInt("arrpos", arrpos);
                b.putInt("imgpos", imgpos);
                b.putString("case_id", case_id);
                b.putString("rowid", rowid);
                b.putString("mode", mode);
                fragment.setArguments(b);
                // Keeping the fragment as anInterface lets onResume and onBackPressed forward to
                // it, so each fragment type started here must implement ActivityInterface.
                anInterface = fragment;
                apiClient.start(fragment, R.id.container, callback);
            }
            else {
                // This fragment receives only positions and ids, not Id_name, saved progress or
                // mode.
                BGVCameraFragment bgvFragment = new BGVCameraFragment();
                Bundle b = new Bundle();
                b.putInt("arrpos", arrpos);
                b.putInt("imgpos", imgpos);
                b.putString("case_id", case_id);
                b.putString("rowid", rowid);
                bgvFragment.setArguments(b);
                anInterface = bgvFragment;
                apiClient.start(bgvFragment, R.id.container, callback);
            }
        } else {
            Utility.eventTrack(CameraActivity.this, "CameraActivity|"+ (Pref.getIn().isBGVVuser()?"BGV":"Automobile"),
                    "CameraActivity| "+(!Pref.getIn().isBGVVuser()?"Automobile|LaunchCamera|CameraFragmentNew":"BGV"), "");
            if(type!=null && type.equalsIgnoreCase("doc")) {
                DocumentCameraFragment fragment = new DocumentCameraFragment();
                Bundle b = new Bundle();
                b.putInt("Id_name",id_name);
                b.putInt("savedSec", savedSec);
                b.putInt("savedProgress", savedPro);
                b.putInt("arrpos", arrpos);
                b.putInt("imgpos", imgpos);
                b.putString("case_id", case_id);
                b.putString("rowid", rowid);
                b.putString("mode", mode);
                fragment.setArguments(b);
                anInterface = fragment;
                apiClient.start(fragment, R.id.container, callback);

            }else {

                CameraFragmentNew cfn = new CameraFragmentNew();
                Bundle b = new Bundle();
                b.putInt("Id_name",id_name);
                b.putInt("savedSec", savedSec);
                b.putInt("savedProgress", savedPro);
                b.putInt("arrpos", arrpos);
                b.putInt("imgpos", imgpos);
                b.putString("case_id", case_id);
                b.putString("rowid", rowid);
                b.putString("mode", mode);
                cfn.setArguments(b);
                anInterface = cfn;
                apiClient.start(cfn, R.id.container, callback);
            }
        }
    }

    @Override
    public void onDestroy() {
        // apiClient is still null if the camera was never launched, e.g. when permission was
        // denied.
        if (apiClient != null) {
            apiClient.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
        // Updates are registered again on every resume because onPause removes them.
        if (flag) startLocationUpdates();
        // Landscape is requested on each resume, not only at creation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (anInterface != null)
            anInterface.resume();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving the screen depends on what the fragment's
        // backPressed does.
        anInterface.backPressed();
    }

    /**
     * Requests high-accuracy fixes every UPDATE_INTERVAL ms, no faster than FASTEST_INTERVAL ms,
     * delivered on the calling thread's looper, which is the main thread when called from
     * onResume.
     */
    protected void startLocationUpdates() {
        // Create the location request to start receiving updates
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);

        // Create LocationSettingsRequest object using location request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        // The result of the settings check is not observed; updates are requested whatever it
        // returns.
        settingsClient.checkLocationSettings(locationSettingsRequest);

        // A new callback replaces the field on each call, so onPause removes the one registered by
        // the latest resume.
        callback = new LocationCallback() {

            @Override
            public void onLocationResult(LocationResult locationResult) {
                // Only the most recent location in a delivered batch is used.
                onLocationChanged(locationResult.getLastLocation());
            }
        };

        LocationServices.getFusedLocationProviderClient(this)
                .requestLocationUpdates(mLocationRequest, callback,
                        Looper.myLooper());
    }

    /**
     * Copies the fix into both this class's statics and LocationUpdates so either can be read
     * elsewhere.
     */
    public void onLocationChanged(Location location) {
        lat = location.getLatitude();
        lng = location.getLongitude();
        LocationUpdates.lat = lat;
        LocationUpdates.lng = lng;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Null when updates were never started because flag was false.
        if (callback != null)
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(callback);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
