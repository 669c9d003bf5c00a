/*
 * Shows the launch screen, plays a bundled video and decides where the user goes next from the
 * login and first-run flags stored in Pref. Every route forward first passes through
 * checkAndRequestPermissions, which rebuilds listPermissionsNeeded and, if anything is missing,
 * opens a bottom sheet whose proceed button requests exactly that list. The system answer arrives
 * in onRequestPermissionsResult, which either calls goAhead to continue to the destination
 * recorded in userClickedOn, or explains the denial and offers the app settings page. Coming back
 * from settings is caught in onResume through openedSettings, which re-runs navigateToNextView.
 * Delayed navigation is posted on navigateHandler so that onDestroy can cancel it.
 */
package com.meltevel.adroitauto.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Splash extends Activity {

    VideoView splashVideoView;
    ImageView splash__image;
    /**
     * Multiplied by 1000 for postDelayed, so the value 2 makes automatic navigation wait 2000 ms.
     */
    int secondsDelayed = 2;
    MeltevelApplication app;
    Button btn_start;
    LinearLayout ll_signin;
    private String TAG = "Splash";
    /**
     * Stays false until the first onResume plays the video; every later resume of the same
     * instance shows the static image instead.
     */
    boolean splash = false;
    LinearLayout ll_get_start;
    /**
     * These grant flags are refreshed by checkAndRequestPermissions and again by permissionDialog,
     * which uses them to decide which rows of the sheet to show.
     */
    private boolean foreground = false;
    private boolean cameracheck = false;
    private boolean audiocheck = false;
    private boolean notificationcheck = false;
    /**
     * Holds "getStarted" or "signIn" when a button started the permission check; empty means the
     * check came from automatic navigation, and goAhead then falls back to navigateToNextView.
     */
    private String userClickedOn = "";
    /**
     * onRequestPermissionsResult only acts on results that carry this code.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 124;
    /**
     * Cleared and refilled on each check; the proceed button requests exactly this list, so it
     * reflects the most recent checkAndRequestPermissions call.
     */
    List<String> listPermissionsNeeded = new ArrayList<>();
    private BottomSheetDialog permissionDialog;
    /**
     * Set by goToSetting and consumed once in onResume so navigation is retried after the user
     * returns from settings.
     */
    private boolean openedSettings = false;
    /**
     * A single handler for delayed navigation, so onDestroy can remove its pending runnables
     * before they call startActivity and finish.
     */
    private final Handler navigateHandler = new Handler();

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (MeltevelApplication) getApplication();

        // The locale is only applied here when no language has been stored yet; onResume repeats
        // the same check.
        if (Pref.getIn().getLang().equals("")){
            LocaleManager.setLocale(this);
        }

        setContentView(R.layout.splash);
        btn_start = findViewById(R.id.btn_start);
        ll_signin = findViewById(R.id.ll_signin);
        splashVideoView = findViewById(R.id.splashVideoView);
        splash__image = findViewById(R.id.splash__image);
        splash__image.setVisibility(View.VISIBLE);
        ll_get_start = findViewById(R.id.ll_get_start);
            // A first-time user who is logged out sees both Get Started and Sign In; a first-time
            // user who is logged in sees neither; a returning user sees neither, because
            // navigateToNextView moves them on automatically.
            if (Pref.getIn().isFirstTimeUser()){
                btn_start.setVisibility(View.VISIBLE);
                if (Pref.getIn().getUserLoginStatus()){
                    ll_signin.setVisibility(View.GONE);
                    btn_start.setVisibility(View.GONE);
                }else {
                    ll_signin.setVisibility(View.VISIBLE);
                }
            }else {
                btn_start.setVisibility(View.GONE);
                ll_signin.setVisibility(View.GONE);
            }

        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the check so that, if permissions must be requested first,
                // goAhead can continue to the same screen once they are granted.
                userClickedOn = "getStarted";
                // When something is missing the method shows the permission sheet and returns
                // false, so navigation waits for the permission result.
                if (checkAndRequestPermissions()) {
                    startActivity(new Intent(Splash.this, MultiLanguageActivity.class));
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    finish();
                }
            }
        });

        ll_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userClickedOn = "signIn";
                if (checkAndRequestPermissions()) {
                    startActivity(new Intent(Splash.this, LoginActivityNew.class));
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    finish();
                }
            }
        });

        // Example: at 21:15 currentHour returns 22; with an off-duty time of 21 the test 22 > 21
        // holds and duty is disabled. At 20:15 it returns 21, which is not greater, so the flag is
        // left as it is.
        int currentHour = currentHour();
        int duty_time = Pref.getIn().getOff_duty_time();
        if (currentHour > duty_time){
            Pref.getIn().setDuty_enable(false);
        }

        // Runs on every create; for a first-time user who is logged out it does nothing, leaving
        // navigation to the two buttons.
        navigateToNextView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Pref.getIn().getLang().equals("")){
            LocaleManager.setLocale(this);
        }
        // The flag is reset before navigating so a single trip to settings triggers only one
        // retry, which checks the permissions again.
        if (openedSettings) {
            openedSettings = false;
            navigateToNextView();
        }
        // Only the first resume plays the video and schedules the slide-up panel; later resumes
        // just show the still image.
        if (!splash){
            splash__image.setVisibility(View.GONE);
            splashVideoView.setVisibility(View.VISIBLE);
            loadAnimation();
            splash = true;
        }else {
            splash__image.setVisibility(View.VISIBLE);
            splashVideoView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing pending runnables stops a delayed startActivity and finish from firing after
        // the activity is destroyed.
        navigateHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void loadAnimation() {
        // Points the player at the raw resource app_video inside this package.
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/app_video");
        if (splashVideoView != null) {
            splashVideoView.setVideoURI(videoUri);
            splashVideoView.requestFocus();
            splashVideoView.start();
        }
        // After 1000 ms the get-start panel becomes visible and slides up, regardless of how long
        // the video runs.
        Handler ha = new Handler();
        ha.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_get_start.setVisibility(View.VISIBLE);
                ll_get_start.startAnimation(AnimationUtils.loadAnimation(Splash.this, R.anim.slide_up));
            }
        }, 1000);
    }

    /**
     * HOUR_OF_DAY runs from 0 to 23, so the result runs from 1 to 24: 00:30 gives 1 and 23:59
     * gives 24.
     */
    public int currentHour() {
        Calendar calendar = Calendar.getInstance();
        int dayNight = calendar.get(Calendar.HOUR_OF_DAY)+1;
        return dayNight;
    }

    /**
     * Logged-in users go to a home screen after the delay, logged-out returning users go to login,
     * and logged-out first-time users stay here. Each route only posts its runnable when all
     * permissions are granted; otherwise the sheet appears and the result handler resumes through
     * goAhead.
     */
    void navigateToNextView() {
        if (Pref.getIn().getUserLoginStatus()) {
            if (checkAndRequestPermissions()) {
                navigateHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // equalsIgnoreCase lets "Guest" or "GUEST" match too; only the regular
                        // home branch sets a custom transition.
                        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                            startActivity(new Intent(Splash.this, com.meltevel.adroitauto.guestuser.HomeActivity.class));
                        }else {
                            startActivity(new Intent(Splash.this, HomeActivity.class));
                            overridePendingTransition(R.anim.slide_up, R.anim.left_slide_out);
                        }
                        finish();
                    }
                }, secondsDelayed * 1000);
            }
        } else {
            if (!Pref.getIn().isFirstTimeUser()) {
                if (checkAndRequestPermissions()) {
                    navigateHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(Splash.this, LoginActivityNew.class));
                            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                            finish();
                        }
                    }, secondsDelayed * 1000);
                }
            }
        }
    }

    /**
     * Returns true only when every required permission is already granted; the notification
     * permission is required only on API 33 and above. Example: on API 33 with location and
     * notifications granted but camera and audio denied, the list holds CAMERA and RECORD_AUDIO,
     * the sheet opens and the method returns false.
     */
    private boolean checkAndRequestPermissions() {
        // Cleared so the list describes only the current state and not an earlier check.
        listPermissionsNeeded.clear();
        foreground = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        cameracheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        audiocheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationcheck = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            if (!notificationcheck){
                listPermissionsNeeded.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        if (!foreground)
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);

        if (!cameracheck)
            listPermissionsNeeded.add(Manifest.permission.CAMERA);

        if (!audiocheck)
            listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);

        if (!listPermissionsNeeded.isEmpty()) {
            permissionDialog();
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            // Every required permission starts out as granted and is then overwritten by the
            // returned results, so one that was already granted and not asked for counts as
            // granted. Example: a request for CAMERA alone that is granted leaves all entries
            // granted, and goAhead runs.
            Map<String, Integer> perms = new HashMap<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                perms.put(Manifest.permission.POST_NOTIFICATIONS, PackageManager.PERMISSION_GRANTED);
            }
            perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);

            // An empty result array, as with an interrupted request, leads to neither navigation
            // nor a dialog.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (perms.get(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        goAhead();
                    } else {
                        // A true rationale means the permission was denied but may still be asked
                        // for; the first match in the order notification (7), location (1), audio
                        // (3), camera (2) picks the explanation dialog. If none matches, as after
                        // a denial with "don't ask again", the user is sent straight to settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                            declineAlertMessageDialog(7);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_notification_denied), Toast.LENGTH_SHORT).show();
                        }else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            declineAlertMessageDialog(1);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                            declineAlertMessageDialog(3);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_audio_denied), Toast.LENGTH_SHORT).show();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            declineAlertMessageDialog(2);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_camera_denied), Toast.LENGTH_SHORT).show();
                        } else {
                            goToSetting();
                            Toast.makeText(this, getString(R.string.go_to_setting), Toast.LENGTH_LONG).show();
                        }
                    }
                }else {
                    // The same decision below API 33, where the notification permission is not
                    // part of the set.
                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        goAhead();
                    } else {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            declineAlertMessageDialog(1);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                            declineAlertMessageDialog(3);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_audio_denied), Toast.LENGTH_SHORT).show();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            declineAlertMessageDialog(2);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_camera_denied), Toast.LENGTH_SHORT).show();
                        } else {
                            goToSetting();
                            Toast.makeText(this, getString(R.string.go_to_setting), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Dismisses the sheet if it is still present before leaving. The last branch covers the
     * automatic route, where navigateToNextView checks the permissions again and then posts the
     * delayed navigation.
     */
    private void goAhead() {
        if (userClickedOn.equals("signIn")){
            if(permissionDialog!=null){
                permissionDialog.dismiss();
            }
            startActivity(new Intent(this, LoginActivityNew.class));
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();
        }else if (userClickedOn.equals("getStarted")){
            if(permissionDialog!=null){
                permissionDialog.dismiss();
            }
            startActivity(new Intent(this, MultiLanguageActivity.class));
            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            finish();
        }else {
            navigateToNextView();
        }
    }

    /**
     * The codes are 1 location, 2 camera, 3 audio, 4 storage, 5 background location, 6 contacts
     * and 7 notifications; any other value leaves the message empty. Code 5 gets a Settings button
     * and an empty cancel label, the rest get Cancel and OK, and in both layouts the OK button
     * opens settings.
     */
    public void declineAlertMessageDialog(int from) {
        String title = getString(R.string.permission_functionality_limited);
        String msg = "";
        if (from == 1) {
            msg = getResources().getString(R.string.permission_location_rejected);
        } else if (from == 3) {
            msg = getResources().getString(R.string.permission_audio_rejected);
        } else if (from == 2) {
            msg = getResources().getString(R.string.permission_camera_rejected);
        } else if (from == 4) {
            msg = getResources().getString(R.string.permission_storage_rejected);
        } else if (from == 5) {
            msg = getResources().getString(R.string.permission_background_location_limited);
        } else if (from == 6) {
            msg = getResources().getString(R.string.permission_readcontact_rejected);
        }else if (from == 7) {
            msg = getResources().getString(R.string.permission_notification_denied);
        }
        Bt_Dialog alert_dialog = new Bt_Dialog(this);
        if (from == 5) {
            alert_dialog.setdata(true, title, msg, "", getResources().getString(R.string.menu_settings));
        } else {
            alert_dialog.setdata(true, title, msg, getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
        }
        // Both buttons use OnSingleClickListener, so a second tap within 800 ms cannot open
        // settings twice.
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                goToSetting();
            }
        });
        // Back only dismisses this dialog and is consumed, so it does not also close the activity
        // behind it.
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    alert_dialog.dismiss();
                    return true; // consume the back key
                } else
                    return false; // pass on to be processed as normal
            }
        });
        // Showing is skipped when the activity is finishing, since its window may already be going
        // away.
        if (!isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Opens this app's system details page; openedSettings lets onResume retry navigation when the
     * user returns.
     */
    private void goToSetting() {
        Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        settingIntent.setData(uri);
        openedSettings = true;
        startActivity(settingIntent);
    }

    /**
     * Re-reads the grant flags so that each row of dialog_permission is visible only for a
     * permission that is still missing; the notification row is always hidden below API 33.
     */
    private void permissionDialog() {
        LocaleManager.setLocale(Splash.this);
        foreground = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        cameracheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        audiocheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            notificationcheck = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }

        permissionDialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        permissionDialog.setDismissWithAnimation(true);
        permissionDialog.setContentView(R.layout.dialog_permission);
        permissionDialog.getBehavior().setDraggable(false);
        permissionDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        Button btn_proceed = permissionDialog.findViewById(R.id.btn_proceed);
        LinearLayout llClose = permissionDialog.findViewById(R.id.ll_close);

        LinearLayout llNotification = permissionDialog.findViewById(R.id.ll_notification);
        LinearLayout llLocation = permissionDialog.findViewById(R.id.ll_location);
        LinearLayout llCamera = permissionDialog.findViewById(R.id.ll_camera);
        LinearLayout llAudio = permissionDialog.findViewById(R.id.ll_audio);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (notificationcheck){
                llNotification.setVisibility(View.GONE);
            }else {
                llNotification.setVisibility(View.VISIBLE);
            }
        }else {
            llNotification.setVisibility(View.GONE);
        }

        if (foreground){
            llLocation.setVisibility(View.GONE);
        }else {
            llLocation.setVisibility(View.VISIBLE);
        }

        if (cameracheck){
            llCamera.setVisibility(View.GONE);
        }else {
            llCamera.setVisibility(View.VISIBLE);
        }

        if (audiocheck){
            llAudio.setVisibility(View.GONE);
        }else {
            llAudio.setVisibility(View.VISIBLE);
        }

        // Closing the sheet requests nothing, so navigation stays paused until a button or a
        // resume starts another check.
        llClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
            }
        });

        // Requests exactly the list from the last check; the answer returns to
        // onRequestPermissionsResult tagged with REQUEST_ID_MULTIPLE_PERMISSIONS.
        btn_proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                try {
                    if (!listPermissionsNeeded.isEmpty()) {
                        ActivityCompat.requestPermissions(Splash.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (permissionDialog != null)
            permissionDialog.show();

    }

    /**
     * Debounces clicks: a click within 800 ms of the previous one is dropped. Because even a
     * dropped click restarts the window, taps every 500 ms never get through after the first one.
     * mLastClickTime starts at 0, so the first click normally passes.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private final static long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // Updated before the test, which is why rejected clicks also push the window forward.
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL) {
                return;
            }
            onSingleClick(v);
        }

        public abstract void onSingleClick(View v);
    }
}
