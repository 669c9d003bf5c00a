package com.meltevel.adroitauto.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.guestuser.NewCaseActivity;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.locationinterface;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shared base for home screens: the permission prompt chain, alert dialogs, and routing into the
 * new case flows.
 */
public abstract class HomeBaseActivity extends AppCompatActivity implements locationinterface, RefreshToggle,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Must be set by the subclass; alertSyncDialog starts and stops the icon sync service through
     * it.
     */
    public Context context;
    public int branchuser_pagination = 1;
    /**
     * Direct is checked before express, so direct wins when both are set.
     */
    boolean isXpress,isDirect;
    /**
     * While true, callHomeFn ignores calls. Every path that opens a case clears it.
     */
    boolean autoLocationFlag;

    /**
     * Location comes first. Once it is granted, only the first other missing permission is
     * prompted for, in order camera, audio, contacts.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermisionForLocation() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The result arrives in onRequestPermissionsResult with request code 7.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    7);
        } else {
            boolean camstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean audiostatus = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            boolean read_contactstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

            // Guests are only asked for the camera.
            if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                if (!camstatus)
                    alertMessageDialog(2);
            } else {
                if (!camstatus)
                    alertMessageDialog(2);
                else if (!audiostatus)
                    alertMessageDialog(3);
                else if (!Pref.getIn().isCustomer() && !read_contactstatus)
                    alertMessageDialog(5);
            }
        }
    }

    /**
     * After the camera is granted, non-guests continue to audio and then contacts, one dialog at a
     * time.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermisionForCamera() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA
        ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    1);
        } else {
            if (!Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {

                boolean audiostatus = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
                boolean read_contactstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

                if (!audiostatus)
                    alertMessageDialog(3);
                else if (!Pref.getIn().isCustomer() && !read_contactstatus)
                    alertMessageDialog(5);
            }
        }
    }

    /**
     * Contacts follow only for users who are neither customers nor guests.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionaudio() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO
        ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    2);
        } else {
            boolean read_contactstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            if (!Pref.getIn().isCustomer() && !Pref.getIn().getLoginType().equalsIgnoreCase("guest") && !read_contactstatus)
                alertMessageDialog(5);
        }
    }

    /**
     * Does nothing when contacts access is already granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionReadContact() {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS
        ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    6);
        }
    }

    /**
     * The codes here have their own meanings: 5 is limited background location and 6 is contacts,
     * unlike alertMessageDialog(int). An unknown code shows an empty message.
     */
    public void declineAlertMessageDialog(int from) {

        final String title = "Functionality limited";
        String message = "";
        if (from == 1) {
            message = getResources().getString(R.string.permission_location_rejected);
        } else if (from == 3) {
            message = getResources().getString(R.string.permission_audio_rejected);
        } else if (from == 2) {
            message = getResources().getString(R.string.permission_camera_rejected);
        } else if (from == 4) {
            message = getResources().getString(R.string.permission_storage_rejected);
        } else if (from == 5) {
            message = getResources().getString(R.string.permission_background_location_limited);
        } else if (from == 6) {
            message = getResources().getString(R.string.permission_readcontact_rejected);
        }else if (from == 29){
            message = getResources().getString(R.string.permission_notfication_rejected);
        }
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        // Code 5 passes an empty close label and a Settings label. Every other code gets Cancel
        // and OK, where OK still opens settings.
        if (from == 5)
            alert_dialog.setdata(true, title, message, "", getResources().getString(R.string.menu_settings));
        else
            alert_dialog.setdata(true, title, message, getResources().getString(R.string.cancel), getResources().getString(R.string.ok));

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
                // The dialog is dismissed before leaving, so it is not left over when the user
                // returns from settings.
                alert_dialog.dismiss();
                // Open this app's system settings page so the user can grant the permission
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", HomeBaseActivity.this.getPackageName(), null);
                intent.setData(uri);
                HomeBaseActivity.this.startActivity(intent);
            }
        });
        // Consuming Back here closes only the dialog, not the activity behind it.
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // No dialog is shown for an activity that is already finishing.
        if (!HomeBaseActivity.this.isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Plain notice: both buttons and Back only dismiss.
     */
    public void alertMessageDialog(String title, final String message) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(false, title, message, "", getResources().getString(R.string.ok));

        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        if (!HomeBaseActivity.this.isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Code 19 is the existing-case prompt with Cancel and OK. The other codes are permission
     * explanations with Deny and Accept. An unknown code gives an empty dialog whose accept only
     * dismisses.
     */
    public void alertMessageDialog(int from) {

        String title = "";
        String message = "";
        if (from == 1) {
            title = getResources().getString(R.string.permission_location);
            message = getResources().getString(R.string.permission_location_text_background);
        } else if (from == 2) {
            title = getResources().getString(R.string.permission_camera);
            if(Pref.getIn().isIsMnova()){
                message = getResources().getString(R.string.permission_camera_text_mnova);
            }else {
                message = getResources().getString(R.string.permission_camera_text);
            }
        } else if (from == 3) {
            title = getResources().getString(R.string.permission_audio);
            message = getResources().getString(R.string.permission_audio_text);
        } else if (from == 5) {
            title = getResources().getString(R.string.permission_read_contact);
            message = getResources().getString(R.string.permission_read_conatact_text);
        } else if (from == 6) {
            title = getResources().getString(R.string.permission_location);
            message = getResources().getString(R.string.permission_location_text_foreground);
        } else if(from == 19) {
            title = getResources().getString(R.string.alert_title);
            message = getResources().getString(R.string.already_case_created);
        }else if (from == 29) {
            title = getResources().getString(R.string.notification);
            message = getResources().getString(R.string.notification_alert);
        }
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        if(from == 19){
            alert_dialog.setdata(false, title, message, getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
        }else{
            alert_dialog.setdata(false, title, message, getResources().getString(R.string.permission_deny), getResources().getString(R.string.permission_accept));
        }

        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();

            }
        });
        // Dialog codes are not permission request codes: accepting code 2 asks via
        // getPermisionForCamera, which uses request code 1. Code 6 here leads to the foreground
        // location request, not contacts.
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                if (from == 1) {
                    requestLocationPermission();
                } else if (from == 2) {
                    getPermisionForCamera();
                } else if (from == 3) {
                    getpermissionaudio();
                } else if (from == 5) {
                    getpermissionReadContact();
                } else if (from == 6) {
                    getPermisionForLocation();
                } else if (from == 29) {
                    // The grant result comes back with request code 29.
                    HomeBaseActivity.this.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 29);
                } else if(from == 19){
                    Intent cases = new Intent(HomeBaseActivity.this, InternalTabsActivity.class);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    startActivity(cases);
                }

            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        if (!HomeBaseActivity.this.isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Without fine location, fine and background are requested together. With fine already
     * granted, only background is requested. Both use request code 101. Only when both are granted
     * does it go on to toogleDutyCode.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestLocationPermission() {
        boolean fine_location_status = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine_location_status) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    101);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    101);
        } else {
            toogleDutyCode();
        }
    }

    /**
     * Does nothing while autoLocationFlag is set. A case can only be opened once a location fix
     * exists, no icon sync is running, and a sync is on record (stored version at least 88 and a
     * non-empty sync date). Otherwise the user is asked to sync.
     */
    @Override
    public void callHomeFn() {
        if (!autoLocationFlag) {
            // A latitude of exactly 0.0 is taken as no fix yet.
            if (LocationUpdates.lat != 0.0) {
                if (IconSyncService.isServiceRunning) {
                    iconSyncalert();
                } else {
                    if (Pref.getIn().getVersion() != 0 && Pref.getIn().getVersion() >= 88 && !Pref.getIn().getSync_updatedate().equals("")) {
                        autoLocationFlag = false;
                        // Stays null when an Mnova case already exists. Dialog 19 is shown
                        // instead, and nothing is started.
                        Intent cases = null;
                        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                            cases = new Intent(HomeBaseActivity.this, NewCaseActivity.class);
                        } else {
                            if(isDirect){
                                cases = new Intent(HomeBaseActivity.this, com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep1Activity.class);
                            }else if(isXpress){
                                cases = new Intent(HomeBaseActivity.this, com.meltevel.adroitauto.activities.expressflow.NewCaseStep1Activity.class);
                            }else {
                                // Mnova users may open a new case only while no Mnova case is stored for them
                                if(Pref.getIn().isIsMnova()){
                                    if (LocalDB.getInstance(HomeBaseActivity.this)
                                            .getDb().meltevelDao().getMnovaCases(Pref.getIn().getEmp_id(), Pref.getIn().getProposalID()) == null) {
                                        cases = new Intent(HomeBaseActivity.this, NewCaseStep1Activity.class);
                                    } else {
                                        alertMessageDialog(19);
                                    }
                                }else {
                                    cases = new Intent(HomeBaseActivity.this, NewCaseStep1Activity.class);
                                }

                            }
                        }
                        if (cases != null) {
                            // NEW_TASK with CLEAR_TASK empties the current task, so the new case
                            // screen becomes its root and Back does not return here.
                            cases.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(cases);
                        }
                    } else {
                        alertSyncDialog();
                    }
                }
            } else {
                Toast.makeText(HomeBaseActivity.this, getResources().getString(R.string.toast_gps_enable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shown while icon sync is running. OK opens the new case flow anyway, without the guest and
     * sync-date checks callHomeFn makes.
     */
    public void iconSyncalert() {
        final Bt_Dialog alert_dialog = new Bt_Dialog(HomeBaseActivity.this);
        alert_dialog.setdata(true, getResources().getString(R.string.alert_title), getResources().getString(R.string.icon_alert_text), getResources().getString(R.string.cancel),
                getResources().getString(R.string.ok));

        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();

            }
        });

        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                Utility.progressDialog_loader = null;
                Intent cases = null;
                autoLocationFlag = false;
                if (isDirect) {
                    cases = new Intent(HomeBaseActivity.this, com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep1Activity.class);
                }else if (isXpress) {
                    cases = new Intent(HomeBaseActivity.this, com.meltevel.adroitauto.activities.expressflow.NewCaseStep1Activity.class);
                }else {
                    if(Pref.getIn().isIsMnova()){
                        if (LocalDB.getInstance(HomeBaseActivity.this)
                                .getDb().meltevelDao().getMnovaCases(Pref.getIn().getEmp_id(), Pref.getIn().getProposalID()) == null) {
                            cases = new Intent(HomeBaseActivity.this, NewCaseStep1Activity.class);
                        } else {
                            alertMessageDialog(19);
                        }
                    }else {
                        cases= new Intent(HomeBaseActivity.this, NewCaseStep1Activity.class);
                    }

                }
                if (cases != null) {
                    cases.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    startActivity(cases);
                }
            }
        });
        if (!HomeBaseActivity.this.isFinishing()) {
            alert_dialog.show();
        }
    }
    /**
     * On OK, guests wipe the synced tables and refetch them. Other users who have synced before
     * either start or stop icon sync or refresh via getMMV, depending on the two stored dates.
     * Users who never synced go straight to getMMV.
     */
    public void alertSyncDialog() {
        final Bt_Dialog alert_dialog = new Bt_Dialog(HomeBaseActivity.this);
        alert_dialog.setdata(true, getResources().getString(R.string.sync_title), getResources().getString(R.string.sync_message), getResources().getString(R.string.cancel),
                getResources().getString(R.string.ok));

        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();

            }
        });

        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                Utility.progressDialog_loader = null;
                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")){
                    // Paging restarts at 1 because the tables it fills are wiped just below.
                    branchuser_pagination = 1;
                    LocalDB.getInstance(HomeBaseActivity.this).deleteSyncDataTables();
                    get_branch_users_guest();
                }else {
                    if (Pref.getIn().getVersion() != 0 && Pref.getIn().getVersion() >= 88 && !Pref.getIn().getSync_updatedate().equalsIgnoreCase("")){
                        if(Pref.getIn().getIcon_sync_updatedate().equalsIgnoreCase("")){
                            // Skips a second start while the service reports itself running.
                            if (!IconSyncService.isServiceRunning) {
                                // Uses the public context field, not the activity. A subclass must
                                // have assigned it before OK is tapped.
                                Intent intent = new Intent(HomeBaseActivity.this.context, IconSyncService.class);
                                intent.setAction("start");
                                // From Android O, starting a service from here must use
                                // startForegroundService. The service then has to call
                                // startForeground promptly.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ContextCompat.startForegroundService(HomeBaseActivity.this.context, intent);
                                } else {
                                    HomeBaseActivity.this.context.startService(intent);
                                }
                            }
                        }else if (Utility.comparetime(Pref.getIn().getSync_updatedate())) {
                            getMMV();
                        }else if (Utility.comparetime(Pref.getIn().getIcon_sync_updatedate())) {
                            if (!IconSyncService.isServiceRunning) {
                                Intent intent = new Intent(HomeBaseActivity.this.context, IconSyncService.class);
                                intent.setAction("start");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ContextCompat.startForegroundService(HomeBaseActivity.this.context, intent);
                                } else {
                                    HomeBaseActivity.this.context.startService(intent);
                                }
                            }
                        } else {
                            Intent intent = new Intent(HomeBaseActivity.this.context, IconSyncService.class);
                            intent.setAction("stop");
                            HomeBaseActivity.this.context.stopService(intent);
                        }
                    } else {
                        getMMV();
                    }
                }
            }
        });
        if (!HomeBaseActivity.this.isFinishing()) {
            alert_dialog.show();
        }
    }


    /**
     * Patterns are tried in array order, and the first that finds a match wins. Each pattern must
     * capture the id in group 1.
     */
    final String[] videoIdRegex;

    /**
     * Returns null when no pattern matches the stripped link. Patterns are compiled on every call.
     */
    public String extractVideoIdFromUrl(String url) {
        String youTubeLinkWithoutProtocolAndDomain = youTubeLinkWithoutProtocolAndDomain(url);
        for (String regex : videoIdRegex) {
            Pattern compiledPattern = Pattern.compile(regex);
            Matcher matcher = compiledPattern.matcher(youTubeLinkWithoutProtocolAndDomain);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    private String youTubeLinkWithoutProtocolAndDomain(String url) {
        Pattern compiledPattern = Pattern.compile("^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/");
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return url.replace(matcher.group(), "");
        }
        return url;
    }
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    /**
     * Unlike callHomeFn, this neither checks autoLocationFlag nor needs a location fix. It also
     * starts the case screen without task flags, so this screen stays on the back stack.
     */
    public void loadScreens() {
        autoLocationFlag = false;
        if (IconSyncService.isServiceRunning) {
            iconSyncalert();
        } else {
            if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")){
                // For guests, the new case screen opens only when comparetime reports the guest
                // sync date as current. Otherwise all synced data is rebuilt from page 1.
                if(Pref.getIn().getVersion()!=0 && Pref.getIn().getVersion() >= 88 && !Utility.comparetime(Pref.getIn().getSync_updatedate_guest())){
                    autoLocationFlag = false;
                    Intent cases = new Intent(HomeBaseActivity.this, NewCaseActivity.class);
                    startActivity(cases);
                }else {
                    branchuser_pagination = 1;
                    LocalDB.getInstance(HomeBaseActivity.this).deleteSyncDataTables();
                    // The sync start is logged before the fetch begins.
                    Utility.eventTrack(HomeBaseActivity.this,"Agent Home Screen","Sync process started",String.valueOf(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date())));
                    get_branch_users_guest();
                }
            }else {
                if(Pref.getIn().getVersion()!=0 && Pref.getIn().getVersion() >= 88 && !Pref.getIn().getSync_updatedate().equals("")){
                    autoLocationFlag = false;
                    Intent cases = null;
                    if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                        cases = new Intent(HomeBaseActivity.this, NewCaseActivity.class);
                    } else {
                        if(isDirect){
                            cases = new Intent(HomeBaseActivity.this, com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep1Activity.class);
                        }else if (isXpress){
                            cases = new Intent(HomeBaseActivity.this, com.meltevel.adroitauto.activities.expressflow.NewCaseStep1Activity.class);
                        }else {
                            // Mnova users may open a new case only while no Mnova case is stored for them
                            if(Pref.getIn().isIsMnova()){
                                if (LocalDB.getInstance(HomeBaseActivity.this)
                                        .getDb().meltevelDao().getMnovaCases(Pref.getIn().getEmp_id(), Pref.getIn().getProposalID()) == null) {
                                    cases = new Intent(HomeBaseActivity.this, NewCaseStep1Activity.class);
                                } else {
                                    alertMessageDialog(19);
                                }
                            }else {
                                cases = new Intent(HomeBaseActivity.this, NewCaseStep1Activity.class);
                            }

                        }
                    }
                    if(cases!=null){
                        startActivity(cases);
                    }

                }else {
                    alertSyncDialog();
                }
            }

        }
    }

    /**
     * Each listener keeps its own timer, and every tap resets it, dropped taps included. With taps
     * at uptime 1000, 1500 and 2400 ms, the first runs (1000 after the initial 0), the second is
     * dropped (500) and the third runs (900). Steady tapping faster than 800 ms is therefore
     * dropped entirely.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {

        // Clicks that follow the previous one within this many milliseconds are ignored
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        @Override
        public final void onClick(View v) {
            // Uptime is monotonic, so changing the wall clock cannot unblock or block clicks.
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL) return;

            onSingleClick(v);
        }

        public abstract void onSingleClick(View v);
    }


}
