package com.meltevel.adroitauto.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep2Activity;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep3Activity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.AlarmBroadCast;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.locationinterface;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public abstract class HomeBaseActivity extends AppCompatActivity implements locationinterface, RefreshToggle, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public ConstraintLayout constraint_duty_toggle;
    public Context context;
    SwitchCompat duty_switch;

    GoogleApiClient mGoogleApiClient;
    LocationManager locationManager;
    LocationRequest mLocationRequestHighAccuracy, mLocationRequestBalancedPowerAccuracy;
    boolean autoLocationFlag;
    Activity mChildActivity;
    List<Folder> folderList;
    int tracking_type = 0;
    boolean logoutFlag, toggleFlag;

    // ignores clicks that follow the previous one within MIN_CLICK_INTERVAL
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;
            // Each tap resets mLastClickTime, even one that is ignored, so a tap is dropped
            // whenever it comes within 800 ms of the tap before it. Taps every 500 ms run only the
            // first; later ones run only after a gap of more than 800 ms.
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;
            onSingleClick(v);
        }
    }

    protected void checkVisibilityStatus() {
        int case_create = ((CardView) findViewById(R.id.casecreate_ll)).getVisibility();
        int expresscase_create = ((CardView) findViewById(R.id.expresscasecreate_ll)).getVisibility();
        int directcase_create = ((CardView) findViewById(R.id.directcasecreate_ll)).getVisibility();
        int offlinecamera = ((CardView) findViewById(R.id.offlinecamera_ll)).getVisibility();
        int submittedCase = ((CardView) findViewById(R.id.submittedCases_ll)).getVisibility();
        int assignedCase = ((CardView) findViewById(R.id.assignedcases_ll)).getVisibility();
        int pendingCase = ((CardView) findViewById(R.id.pendingCases_ll)).getVisibility();
        // Each header hides only when every card in its group is GONE. An INVISIBLE card still
        // keeps the header shown.
        if (case_create == View.GONE && expresscase_create == View.GONE && directcase_create == View.GONE && offlinecamera == View.GONE) {
            ((TextView) findViewById(R.id.tvNewCases)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tvNewCases)).setVisibility(View.VISIBLE);
        }
        if (submittedCase == View.GONE && assignedCase == View.GONE && pendingCase == View.GONE) {
            ((TextView) findViewById(R.id.tvExistingCases)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.tvExistingCases)).setVisibility(View.VISIBLE);
        }

    }

    public void showSettingsAlert() {
        AlertDialog.Builder aleter_dialog = new AlertDialog.Builder(context);
        // Not cancelable: OK, which starts the location settings check, is the only way to close
        // the dialog.
        aleter_dialog.setCancelable(false);
        aleter_dialog.setMessage(getString(R.string.gps_not_switched_on_click_ok_to_enable));
        aleter_dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                location_services();
                dialog.dismiss();
            }
        });
        aleter_dialog.show();
    }

    private void location_services() {
        autoLocationFlag = true;
        mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
        mLocationRequestHighAccuracy = new LocationRequest();
        // 300000 ms is 5 minutes and 120000 ms is 2 minutes. Both requests use the same timing and
        // differ only in priority.
        mLocationRequestHighAccuracy.setInterval(300000);
        mLocationRequestHighAccuracy.setFastestInterval(120000);
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequestBalancedPowerAccuracy = new LocationRequest();
        mLocationRequestBalancedPowerAccuracy.setInterval(300000);
        mLocationRequestBalancedPowerAccuracy.setFastestInterval(120000);
        mLocationRequestBalancedPowerAccuracy.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Both priorities go into one settings check, so SUCCESS means the device settings satisfy
        // both.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequestHighAccuracy).addLocationRequest(mLocationRequestBalancedPowerAccuracy);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(final LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {

                    case LocationSettingsStatusCodes.SUCCESS:
                        // autoLocationFlag stays true from location_services() onward and is
                        // cleared only on SUCCESS. RESOLUTION_REQUIRED and any other status leave
                        // it set.
                        autoLocationFlag = false;
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.toast_gps_on), Toast.LENGTH_SHORT)
                                .show();
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:


                        try {

                            // The outcome of the system dialog is delivered to onActivityResult
                            // with request code 1.
                            status.startResolutionForResult(HomeBaseActivity.this, 1);
                        } catch (IntentSender.SendIntentException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        break;

                }
            }
        });

    }

    /**
     * Only the GPS provider counts here. Location from the network alone returns false.
     */
    public boolean GPSStatus() {
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGPSEnabled;
    }

    public void alertPermissionDialog(int from) {
        String cancel_str = "", ok_str = "", title = "", message = "";
        // Only from == 1 requests the permission on OK. Every other value sends the user to this
        // app's system settings page.
        if (from == 1) { //request location permission
            cancel_str = getResources().getString(R.string.permission_reject);
            ok_str = getResources().getString(R.string.permission_accept);
            title = getResources().getString(R.string.permission_location);
            message = getResources().getString(R.string.permission_location_text_background);
        } else if (from == 2) { //location permission denied.
            ok_str = getResources().getString(R.string.ok);
            cancel_str = getResources().getString(R.string.cancel);
            title = getResources().getString(R.string.permission_functionality_limited);
            message = getResources().getString(R.string.permission_location_rejected);
        } else if (from == 3) { //background location permission denied.
            ok_str = getResources().getString(R.string.ok);
            cancel_str = getResources().getString(R.string.cancel);
            title = getResources().getString(R.string.permission_functionality_limited);
            message = getResources().getString(R.string.permission_background_location_limited);
        }
        Bt_Dialog alert_dialog = new Bt_Dialog(HomeBaseActivity.this);
        alert_dialog.setdata(true, title, message, cancel_str, ok_str);
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                if (from == 1) {
                    requestLocationPermission();
                } else {
                    final Intent i = new Intent();
                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(i);
                }
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // the dialog is skipped then.
        if (!isFinishing()) alert_dialog.show();
    }


    /**
     * Returns the next hour without wrapping: at 23:xx this gives 24, not 0.
     */
    public int currentHour() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int setHr = hour + 1;
        return setHr;
    }


    public void startAlaramService() {
        Intent intent = new Intent(this, AlarmBroadCast.class);
        // The request code and the intent must stay identical to those in stopAlarmService, or
        // cancel() will not match this PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 280192, intent, PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The alarm is set for today at the off-duty hour, at a random minute 0–14 and second
        // 0–58. With an off-duty hour of 19 it fires between 19:00:00 and 19:14:58.
        calendar.set(Calendar.HOUR_OF_DAY, Pref.getIn().getOff_duty_time());
        calendar.set(Calendar.MINUTE, getRandom(15));
        calendar.set(Calendar.SECOND, getRandom(59));
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(0, calendar.getTimeInMillis(), pendingIntent);
        } else {
            am.setExact(0, calendar.getTimeInMillis(), pendingIntent);
        }

    }

    public void stopAlarmService() {
        Intent intent = new Intent(this, AlarmBroadCast.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 280192, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
    }


    /**
     * Math.random() is in [0, 1), so for kl > 0 this returns 0 to kl-1 (kl = 15 gives 0–14). kl =
     * 0 returns 0. Truncation goes toward zero, so a negative kl gives 0 down to kl+1.
     */
    public int getRandom(int kl) {
        double j = Math.random();
        j = j * kl;
        int temp = (int) j;
        return temp;
    }


    public void submitLocApi() {
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.location_track));
        Utility.eventTrack(this, "Base Activity Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Capture Locataion api call", "locapi");
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("latitude", LocationUpdates.lat + "");
        map.put("longitude", LocationUpdates.lng + "");
        map.put("tracking_type", tracking_type + "");
        if (logoutFlag) {
            map.put("from_type", "logout_force");
        }
        // This check comes after logoutFlag's, so when both flags are set "bgv_force" replaces
        // "logout_force".
        if (toggleFlag) {
            map.put("from_type", "bgv_force");
        }
        if (Pref.getIn().isDuty_enable()) {
            map.put("onduty", "1");
        } else {
            map.put("onduty", "0");
        }
        // getLoginType() must not return null, or equalsIgnoreCase throws here.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("is_customer", "1");
        } else {
            map.put("is_customer", "0");
        }
        // Success and failure do the same thing: clear toggleFlag and stop location updates. The
        // "bgv_force" tag is therefore sent on one request at most.
        RetrofitClient.getInstance().apiCall(this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                toggleFlag = false;
                if (callback != null) {
                    LocationServices.getFusedLocationProviderClient(HomeBaseActivity.this).removeLocationUpdates(callback);
                }
            }

            @Override
            public void onFailure(String res) {
                toggleFlag = false;
                if (callback != null) {
                    LocationServices.getFusedLocationProviderClient(HomeBaseActivity.this).removeLocationUpdates(callback);
                }
            }
        });
    }

    // Location update intervals in ms
    private long UPDATE_INTERVAL = 1000;
    private long FASTEST_INTERVAL = 1000;
    private LocationRequest mLocationRequest;

    protected void startLocationUpdates() {
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);
        // The callback is assigned before the permission check, so it is non-null even when
        // updates are never requested. The null checks in onLocationChanged and submitLocApi then
        // still call removeLocationUpdates.
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        };
        // Either fine or coarse permission is enough. Only when both are missing does this return
        // without requesting updates.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, callback, Looper.myLooper());
    }

    LocationCallback callback;

    /**
     * One-shot handler: after the first fix the callback is removed and cleared, so
     * startLocationUpdates must be called again for another fix.
     */
    public void onLocationChanged(Location location) {
        LocationUpdates.lat = location.getLatitude();
        LocationUpdates.lng = location.getLongitude();
        if (callback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(callback);
            callback = null;
            mLocationRequest = null;
        }
        // submitLocApi reads logoutFlag to set from_type, so the flag may only be cleared after
        // this call. Moving the clearing above it would drop "logout_force".
        submitLocApi();
        if (logoutFlag) {
            logoutFlag = false;
            logoutUser();
        }
    }


    public void updateRequestDialog() {
        LocaleManager.setLocale(this);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setContentView(R.layout.popup_categoryupdate);
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        RadioButton rb_automobile = dialog.findViewById(R.id.rb_automobile);
        RadioButton rb_bg_verify = dialog.findViewById(R.id.rb_bg_verify);
        ImageView iv_auto_logo = dialog.findViewById(R.id.iv_auto_logo);
        ImageView iv_bg_verify_logo = dialog.findViewById(R.id.iv_bg_verify_logo);
        TextView updateText = dialog.findViewById(R.id.updateText);
        LinearLayout ll_close = dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        if (Pref.getIn().isBGVVuser()) {
            rb_bg_verify.setChecked(true);
            rb_automobile.setChecked(false);
            iv_auto_logo.setImageResource(R.drawable.bottom_ic_unsel_car);
            iv_bg_verify_logo.setImageResource(R.drawable.bottom_sel_bg_verify);
            updateText.setText(getResources().getString(R.string.bgv_selected));

        } else {
            rb_bg_verify.setChecked(false);
            rb_automobile.setChecked(true);
            iv_auto_logo.setImageResource(R.drawable.bottom_ic_sel_car);
            iv_bg_verify_logo.setImageResource(R.drawable.bottom_unsel_bg_verify);
            updateText.setText(getResources().getString(R.string.automobile_selected));
        }
        rb_automobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_bg_verify.setChecked(false);
                iv_auto_logo.setImageResource(R.drawable.bottom_ic_sel_car);
                iv_bg_verify_logo.setImageResource(R.drawable.bottom_unsel_bg_verify);
                // Nothing is reset unless the category actually changes. Tapping the option
                // already selected only closes the sheet.
                if (Pref.getIn().isBGVVuser()) {
                    LocalDB.getInstance(HomeBaseActivity.this).deleteTemplate();
                    Pref.getIn().setBGVUser(false);
                    Pref.getIn().setSync_updatedate("");
                    Pref.getIn().setSync(false);
                    Pref.getIn().setStage_filters("");
                    Pref.getIn().setIcon_sync_updatedate("");
                    Intent intent = new Intent(HomeBaseActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // setFlags replaces the earlier flags, so only NEW_TASK | CLEAR_TASK apply.
                    // The old task is cleared and HomeActivity starts as its root.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                dialog.dismiss();
            }
        });
        rb_bg_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_automobile.setChecked(false);
                iv_auto_logo.setImageResource(R.drawable.bottom_ic_unsel_car);
                iv_bg_verify_logo.setImageResource(R.drawable.bottom_sel_bg_verify);
                if (!Pref.getIn().isBGVVuser()) {
                    LocalDB.getInstance(HomeBaseActivity.this).deleteTemplate();
                    Pref.getIn().setBGVUser(true);
                    Pref.getIn().setSync_updatedate("");
                    Pref.getIn().setSync(false);
                    Pref.getIn().setStage_filters("");
                    Pref.getIn().setIcon_sync_updatedate("");
                    // Switching to BGV while on duty taps the duty switch through its own click
                    // listener. toggleFlag tags the next location submission "bgv_force".
                    // logoutFlag is cleared so that submission does not also log the user out.
                    if (Pref.getIn().isDuty_enable()) {
                        toggleFlag = true;
                        logoutFlag = false;
                        duty_switch.performClick();
                    }
                    Intent intent = new Intent(HomeBaseActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();

                }
                dialog.dismiss();

            }
        });

        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * folderList is cleared first so a list from an earlier call is never reused. The query runs
     * on the io scheduler and the result is handled on the main thread.
     */
    public void getFolders() {
        folderList = null;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                folderList = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getAllFolder("2");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // A null or empty list falls back to Utility.serviceParams. On error neither
                // branch runs.
                if (folderList != null && folderList.size() > 0) {
                    getServiceFolder();
                } else {
                    Utility.serviceParams(context,1);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });

    }




    //check for low memory in device
    public void doSomethingMemoryIntensive() {
        if (getAvailableMemory().lowMemory) {
            try {
                // Posting the toast through runOnUiThread lets this be called from a background
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(HomeBaseActivity.this, getResources().getString(R.string.toast_lowmemory), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void setCurrentChild(Activity mChildActivity) {
        this.mChildActivity = mChildActivity;
        // In the listed case-creation steps the duty toggle is hidden. Nothing here makes it
        // visible again for other children.
        if (mChildActivity instanceof NewCaseStep1Activity || mChildActivity instanceof com.meltevel.adroitauto.activities.expressflow.NewCaseStep1Activity
                || mChildActivity instanceof com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep1Activity || mChildActivity instanceof NewCaseStep2Activity || mChildActivity instanceof NewCaseStep3Activity
                || mChildActivity instanceof NewCaseStep4Activity || mChildActivity instanceof BGVNewCaseStep2Activity
                || mChildActivity instanceof BGVNewCaseStep3Activity || mChildActivity instanceof com.meltevel.adroitauto.activities.expressflow.NewCaseStep3Activity
                || mChildActivity instanceof com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep3Activity) {
            constraint_duty_toggle.setVisibility(View.GONE);
        }
    }

}
