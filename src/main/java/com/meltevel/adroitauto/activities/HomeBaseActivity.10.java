package com.meltevel.adroitauto.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.meltevel.adroitauto.utils.locationinterface;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.api.GoogleApiClient;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Base for the home screens: drawer and toolbar wiring, the duty toggle, permission results,
 * logout and account deletion. Subclasses supply the views and the helper methods called here.
 */
public abstract class HomeBaseActivity extends AppCompatActivity implements locationinterface, RefreshToggle, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    protected DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    TextView duty_on_off;
    SwitchCompat duty_switch;
    ImageView img_back;
    AppCompatTextView notification_count_header;
    int noti_count;
    int tracking_type = 0;
    protected DrawerLayout childAt;
    ImageView  ivUserPic;
    /**
     * Swallows a click that comes within MIN_CLICK_INTERVAL ms of the previous one. Each listener
     * instance keeps its own timestamp.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL =800;
        private long mLastClickTime;
        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            // uptimeMillis counts from boot and mLastClickTime starts at 0, so the first click
            // passes unless it comes within 800 ms of boot.
            long currentClickTime= SystemClock.uptimeMillis();
            long elapsedTime=currentClickTime-mLastClickTime;
            // The timestamp moves on every click, including swallowed ones. With taps at 0, 500
            // and 1000 ms, both later taps are swallowed because each gap is 500 ms. Steady
            // tapping faster than 800 ms never gets through.
            mLastClickTime=currentClickTime;
            if(elapsedTime<=MIN_CLICK_INTERVAL)
                return;
            onSingleClick(v);
        }
    }

    public void logoutUser() {
        Utility.progressDialog_loader = null;
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_logout));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        if(Pref.getIn().isCustomer()) {
            params.put("other_user_login", "1");
        }else if( Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            params.put("other_user_login", "2");
        } else {
            params.put("other_user_login", "");
        }

        params.put("action", getResources().getString(R.string.app_logout));

        Utility.eventTrack(this, "Home Screen|Automobile", "Sync process app_logout api call", "app_logout");

        // The server reply must be JSON with integer "status" and string "details". Only status 1
        // tears down the session; any other value shows "details" in an alert.
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                // Declared outside the try so the finally block can read it. If the response fails
                // to parse, it stays 0 and the task is not removed.
                int status = 0;
                try {
                    JSONObject reader = new JSONObject(res);
                    status = reader.getInt("status");
                    // Read before the status check. A response without "details" throws into the
                    // outer catch, so none of the logout steps run even when status is 1.
                    String details = reader.getString("details");

                    if (status == 1) {
                        Intent imei_in_service = new Intent(HomeBaseActivity.this, MyService.class);
                        imei_in_service.setAction("stop");
                        stopService(imei_in_service);

                        Intent folder_service = new Intent(HomeBaseActivity.this, FolderSyncService.class);
                        folder_service.setAction("stop");
                        stopService(folder_service);

                        Intent icon_service = new Intent(HomeBaseActivity.this, IconSyncService.class);
                        icon_service.setAction("stop");
                        stopService(icon_service);

                        // On M and above, every job this app scheduled is cancelled. Below M,
                        // ConnectivityReceiver is disabled instead. DONT_KILL_APP keeps the
                        // process alive so this callback can finish.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            ((JobScheduler)getSystemService("jobscheduler")).cancelAll();
                        } else {
                            ComponentName componentName=new  ComponentName(getApplicationContext(),ConnectivityReceiver.class);
                            getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        }

                        // Has its own try so a failure while clearing stored data still lets
                        // notifications be cleared and the login screen open.
                        try {
                            Pref.getIn().setUserLoginStatus(false);
                            Pref.clearData();
                            LocalDB.getInstance(HomeBaseActivity.this).deleteDataTables();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            nMgr.cancelAll();
                            Intent intent1 = new Intent(HomeBaseActivity.this, LoginActivityNew.class);
                            intent1.addFlags(276922368);
                            startActivity(intent1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        Validation validation = new Validation();
                        validation.showErrorAlert("Logout!", details, HomeBaseActivity.this, null, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogHomeBaseActivity();
                    //for mnova
                    if (Pref.getIn().isIsMnova() && status == 1) {
                        HomeBaseActivity.this.finishAndRemoveTask();
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.showErrorAlert("Logout!", res, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
            }
        });
    }

    /**
     * Sends a deletion request and only shows the server's reply. No local data is cleared here.
     */
    public void deleteUserAccount() {
        Utility.progressDialog_loader = null;
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_delete_user));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("mobile", Pref.getIn().getMobile());
        params.put("action", getResources().getString(R.string.advisor_deletion_request));

        Utility.eventTrack(this, "Home Screen|Automobile", "Sync process advisor_deletion_request api call", "advisor_deletion_request");

        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject reader = new JSONObject(res);
                    int status = reader.getInt("status");
                    String details = reader.getString("details");
                    if (status == 1) {
                        // "message" is required only on success. If it is missing, the exception
                        // skips the alert and the finally block still dismisses the loader.
                        final String message = reader.getString("message");
                        alertMessageDialog(getString(R.string.menu_delete_account), message);
                    } else {
                        Validation validation = new Validation();
                        validation.showErrorAlert(getString(R.string.menu_delete_account), details, HomeBaseActivity.this, null, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogHomeBaseActivity();
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.menu_delete_account), res, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
            }
        });
    }

    private void setUpToolbar() {
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            // Light status bar icons are set only when the layout has a toolbar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, restoring the menu icon and clearing the lock set by
        // the drawer listener.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
        } else {
            super.onBackPressed();
        }
    }
    private void setUpNavDrawer()
    {
        img_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
                }
            }
        });
        if (mToolbar != null) {
            // childAt is unlocked here. The lock handling below acts on mDrawerLayout.
            childAt.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);

            mToolbar.setNavigationOnClickListener( new OnSingleClickListener() {

                @Override
                public void onSingleClick(View view) {
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
                    } else {
                        mDrawerLayout.openDrawer(GravityCompat.START);
                        getSupportActionBar().setHomeAsUpIndicator(R.drawable.arrow);
                    }
                }
            });

            mDrawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
                @Override
                public void onDrawerStateChanged(int state) {
                    // Settling while not yet open means the drawer is opening. It is then locked
                    // open, so a swipe cannot close it. Only the toolbar button, img_back or back
                    // unlock it, by resetting to LOCK_MODE_UNDEFINED.
                    if (state == DrawerLayout.STATE_SETTLING && !mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                    }
                }
            });
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equalsIgnoreCase(
                        android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so >= 0 means granted.
                    if (grantResults[i] >= 0) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.permission_foreground_allowed), Toast.LENGTH_SHORT).show();
                    } else {
                        alertPermissionDialog(2);
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
                        // Stops at a fine-location denial, so any background-location entry later
                        // in the arrays is not handled.
                        return;
                    }
                } else if (permissions[i].equalsIgnoreCase(
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (grantResults[i] >= 0) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.permission_background_allowed), Toast.LENGTH_SHORT).show();
                        toogleDutyCode();
                    }else {
                        // Only on Q and later does a background-location denial block the duty
                        // toggle. Earlier versions toggle anyway.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            alertPermissionDialog(3);
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.permission_background_denied), Toast.LENGTH_SHORT).show();
                        }  else
                            toogleDutyCode();
                    }
                }
            }

        } else if (requestCode == 2) {
            boolean cameraAccepted = false;
            boolean contactAccepted = false;
            // Only a single granted entry counts as success. The other permissions are then
            // checked, and the first one missing is prompted for next. cameraAccepted holds the
            // RECORD_AUDIO result.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    cameraAccepted = true;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    contactAccepted = true;

                if (!cameraAccepted)
                    alertMessageDialog(3);
                else if (!Pref.getIn().isCustomer() && !contactAccepted)
                    alertMessageDialog(5);
            } else {
                declineAlertMessageDialog(3);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.permission_audio_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1) {
            boolean cameraAccepted = false;
            boolean contactAccepted = false;
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    cameraAccepted = true;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    contactAccepted = true;

                // Guest logins skip the follow-up prompts.
                if(!Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                    if (!cameraAccepted)
                        alertMessageDialog(3);
                    else if (!Pref.getIn().isCustomer() && !contactAccepted)
                        alertMessageDialog(5);
                }

            } else {
                declineAlertMessageDialog(2);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.permission_camera_denied), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 5) {
            boolean contactAccepted = false;
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    contactAccepted = true;

                // Contacts are asked for again only for users who are neither guests nor
                // customers.
                if (!contactAccepted && !Pref.getIn().getLoginType().equalsIgnoreCase("guest") && !Pref.getIn().isCustomer())
                    alertMessageDialog(5);
            } else {
                declineAlertMessageDialog(4);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.permission_storage_denied), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 6) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                declineAlertMessageDialog(6);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.permission_readcontact_denied), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 29) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(),
                        "Notification permission allowed", Toast.LENGTH_SHORT).show();
                // A granted notification permission goes on to the next check in the sequence.
                permissionCheck(1);
            } else {
                declineAlertMessageDialog(29);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.permission_notification_denied), Toast.LENGTH_SHORT).show();
            }

        }else if (requestCode == 7) {

            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.permission_foreground_allowed), Toast.LENGTH_SHORT).show();

                boolean cameraAccepted = false;
                boolean contactAccepted = false;
                boolean cameraReadAccepted = false;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                    cameraReadAccepted = true;

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    cameraAccepted = true;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    contactAccepted = true;

                // Guests need only CAMERA. Other users are prompted in the order camera, audio,
                // then contacts, and contacts are skipped for customers.
                if(Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                    if (!cameraReadAccepted)
                        alertMessageDialog(2);
                }else {
                    if (!cameraReadAccepted) {
                        alertMessageDialog(2);
                    }else if (!cameraAccepted) {
                        alertMessageDialog(3);
                    } else if (!Pref.getIn().isCustomer() && !contactAccepted) {
                        alertMessageDialog(5);
                    }
                }

            }else {
                alertPermissionDialog(2);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
            }


        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Mirrors the switch's current state into the label, the stored duty flag and tracking_type (1
     * on, 2 off). The day is stored as dd-MM-yyyy, then location updates are restarted.
     */
    void toogleDutyCode() {
        if (duty_switch.isChecked()) {
            duty_switch.setChecked(true);
            duty_on_off.setText(getResources().getString(R.string.on_duty));
            Pref.getIn().setDuty_enable(true);
            tracking_type = 1;
        } else {
            duty_switch.setChecked(false);
            duty_on_off.setText(getResources().getString(R.string.off_duty));
            Pref.getIn().setDuty_enable(false);
            tracking_type = 2;
        }
        String date1 = DateFormat.format("dd-MM-yyyy", new Date()).toString();
        Pref.getIn().setOn_duty_date(date1);

        startLocationUpdates();

    }

    public void getNotifyCounts() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Runs on an io thread. noti_count is read in onComplete only after observeOn
                // hands over to the main thread.
                noti_count = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getNotificationCount();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The badge is hidden at 0, shows the number for 1 to 99, and shows "99+"
                        // from 100 up.
                        if (noti_count == 0) {
                            notification_count_header.setVisibility(View.GONE);
                        } else if (noti_count < 100) {
                            notification_count_header.setVisibility(View.VISIBLE);
                            notification_count_header.setText("" + noti_count);
                        } else {
                            notification_count_header.setVisibility(View.VISIBLE);
                            notification_count_header.setText("99+");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("offline data not available").append(e.getMessage());
                    }
                });
    }
    private void setProfileImage() {
        // Only loads when the stored value contains "https" and the login type is not customer.
        // Otherwise whatever the view already shows stays.
        if(Pref.getIn().getProfileImage().contains("https") && !Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            Glide.with(HomeBaseActivity.this)
                    .load(Pref.getIn().getProfileImage())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.ic_customer)
                    .skipMemoryCache(true)
                    .circleCrop()
                    .into(ivUserPic);
        }
    }
    @Override
    protected void onResume() {
        Pref.getIn().setLastAppOpenTime(Utility.getCurrentDate());
        boolean locationAccepted = false;
        boolean locationBackAccepted = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationAccepted = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationBackAccepted = true;

        // From Q on, duty needs background location. Before Q, fine location is enough. Without
        // it, duty is switched off and the alarm service stopped.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            if (!locationBackAccepted) {
                Pref.getIn().setDuty_enable(false);
                stopAlarmService();
            }
        } else {
            if (!locationAccepted) {
                Pref.getIn().setDuty_enable(false);
                stopAlarmService();
            }
        }

        getNotifyCounts();
        setProfileImage();
        refreshToggle();
        // This runs after refreshToggle, so the toggle reflects the stored duty flag as it was
        // before this check.
        if (currentHour() > Pref.getIn().getOff_duty_time()) {
            Pref.getIn().setDuty_enable(false);
        }
        LocaleManager.setLocale(this);
        // BGVV users skip the folder fetch. Offline cases are synced for everyone.
        if(!Pref.getIn().isBGVVuser()) {
            getFolders();
            getSyncOfflineCases();
        }else {
            getSyncOfflineCases();
        }
        super.onResume();
    }
    @TargetApi(23)
    public boolean getPermisionForCamerarFromScreen3() {
        boolean camera_permision = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // The rationale result is not used. The request is always made.
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            // Returns false while the request is pending, and the answer arrives later. Results
            // for 1111, 7777 and 5555 match no branch above, so they fall to the final super call.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1111);
        } else {
            return true;
        }
        return camera_permision;

    }


    @TargetApi(23)
    public boolean getPermisionForLocationFromScreen3() {
        boolean locationaccess_permision = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            // Same pattern as the camera request: false means a request was just issued, not that
            // the user refused.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 7777);
        } else {
            return true;
        }
        return locationaccess_permision;
    }
    @TargetApi(23)
    public boolean getpermissionaudioFromScreen3() {

        boolean audioAccessP = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    5555);
        } else {
            // true only when RECORD_AUDIO was already granted at call time.
            audioAccessP = true;

        }
        return audioAccessP;
    }
}
