package com.meltevel.adroitauto.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep2Activity;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep3Activity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.meltevel.adroitauto.utils.locationinterface;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;

/**
 * Base for the home screens. It builds the shared header, navigation drawer and duty toggle, then
 * places the content from getLayoutResourceId() inside the drawer.
 */
public abstract class HomeBaseActivity extends AppCompatActivity implements locationinterface, RefreshToggle, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public ConstraintLayout constraint_duty_toggle;
    public TextView txt_case_id,addgallery;
    public Context context;
    public ImageView cat_interchange;
    TextView txt_uname, txt_urole, version, duty_on_off;
    ImageView ivUserPic;
    Activity mChildActivity;
    SwitchCompat duty_switch;
    Button delete_account_btn, change_language_btn, notificationtray_btn, settings_btn, userDetails, privacy_btn, payment_policy_btn;
    protected DrawerLayout childAt;
    protected DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    ArrayList<TemplateData> totaltemplateDataList = new ArrayList<>();
    AppCompatTextView notification_count,notification_count_header;
    boolean autoLocationFlag;
    String PATH = "";
    TextView versionNum;
    MeltevelApplication addapp;
    boolean logoutFlag;
    ImageView img_back;
    ConstraintLayout user_data;
    FrameLayout imgNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView for the chosen locale to apply to the strings in
        // the inflated layout.
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_main);
        addapp = (MeltevelApplication) getApplication();
        version = findViewById(R.id.version);
        cat_interchange = findViewById(R.id.cat_interchange);
        imgNotification = findViewById(R.id.imgNotification);
        autoLocationFlag = false;

        if (version != null) {
            version.setText(" (V 9.0.3)");
        }
        doSomethingMemoryIntensive();
        // The trailing slash lets file names be appended directly.
        PATH = getFilesDir() + "/Download/";
        context = HomeBaseActivity.this;
        // callMain(0) runs only from API 22 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            callMain(0);
        }
        cat_interchange.setVisibility(View.GONE);
        totaltemplateDataList = new ArrayList<>();
        // FCM registration runs only once per install state, and never for customers or guests.
        // Connectivity is checked when the delayed task runs, not when it is posted. If the device
        // is offline then, nothing is sent and there is no retry.
        if (!Pref.getIn().isFCMCalled()) {
            if (!Pref.getIn().isCustomer()) {
                if (!Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                    // The registration call is posted to the main looper 2000 ms after onCreate.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Utility.checkInternetConnection(getApplicationContext())) {
                                RetrofitClient.getInstance().sendRegistrationToServer(getApplicationContext());
                            }
                        }
                    }, 2000);
                }
            }
        }
        memoryDetails();
        user_data = findViewById(R.id.user_data);
        txt_case_id = findViewById(R.id.txt_case_id);
        addgallery = findViewById(R.id.addgallery);
        txt_urole = findViewById(R.id.urole);
        txt_uname = findViewById(R.id.uname);
        versionNum = findViewById(R.id.versionNum);
        notification_count = findViewById(R.id.notification_count);
        notification_count_header = findViewById(R.id.notification_count_header);
        constraint_duty_toggle = findViewById(R.id.constraint_duty_toggle);
        duty_switch = findViewById(R.id.dutyOnOff);
        duty_on_off = findViewById(R.id.duty_on_off);
        change_language_btn = findViewById(R.id.change_language_btn);
        notificationtray_btn = findViewById(R.id.notificationtray_btn);
        userDetails = findViewById(R.id.userdetails_btn);
        settings_btn = findViewById(R.id.settings_btn);
        privacy_btn = findViewById(R.id.privacy_btn);
        payment_policy_btn = findViewById(R.id.payment_policy_btn);
        delete_account_btn = findViewById(R.id.delete_account_btn);
        ivUserPic = findViewById(R.id.ivUserPic);
        img_back = findViewById(R.id.img_back);
        // The whole header block is keyed on txt_uname. If the layout has no uname view, the name,
        // role, case id and version labels are left untouched.
        if (txt_uname != null) {
            txt_uname.setText(Pref.getIn().getUserName());
            txt_urole.setText(Pref.getIn().getRole());

            txt_case_id.setText("");
            versionNum.setText(getResources().getString(R.string.version) + " 9.0.3");
            // Only the first matching marker in the base string is used, "testadroit3" for stage
            // and then "uat". Otherwise the plain version is shown.
            if (getResources().getString(R.string.base).contains("testadroit3")) {
                versionNum.setText(getResources().getString(R.string.version) + " 9.0.3 stage");
            } else if (getResources().getString(R.string.base).contains("uat")) {
                versionNum.setText(getResources().getString(R.string.version) + " 9.0.3 uat");
            }
        }
        CardView assignedcases_ll = findViewById(R.id.assignedcases_ll);
        // Visible by default. It is hidden again below for co-users, customers, guests and Mnova
        // users.
        assignedcases_ll.setVisibility(View.VISIBLE);
        RelativeLayout relativeLayout = findViewById(R.id.lay_activity_new_home);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The first child of lay_activity_new_home must be a DrawerLayout, or this cast throws.
        childAt = (DrawerLayout) relativeLayout.getChildAt(0);
        // DrawerLayout treats its first child as the main content, so the subclass layout goes in
        // at index 0, ahead of the drawer views. With a null parent, the inflated root's layout_*
        // attributes are ignored.
        childAt.addView(inflater.inflate(getLayoutResourceId(), null), 0);
        childAt.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // This runs before the drawer toggle is built, because the toggle takes mToolbar.
        setUpToolbar();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The default hamburger animation is turned off in favour of the fixed menu drawable set
        // as the home indicator.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.menu, getTheme());
        mDrawerToggle.setHomeAsUpIndicator(d);
        // Setup navigation drawer for the activity
        setUpNavDrawer();

        // syncState comes after the listener and the indicator are set, so the icon reflects the
        // drawer's current open state.
        mDrawerToggle.syncState();
        // Visibility rules run in order, and later ones override earlier ones. The order is: BGV
        // or not, then co-user, then the feature flags, then customer or guest, and Mnova last.
        if (Pref.getIn().isBGVVuser()) {
            imgNotification.setVisibility(View.GONE);
            cat_interchange.setImageDrawable(getResources().getDrawable(R.drawable.bottom_sel_bg_verify));
            ((CardView) findViewById(R.id.casecreate_ll)).setVisibility(View.GONE);
            ((CardView) findViewById(R.id.offlinecamera_ll)).setVisibility(View.GONE);
            findViewById(R.id.notificationtray_view).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.notificationtray_ll)).setVisibility(View.GONE);

        } else {
            imgNotification.setVisibility(View.VISIBLE);
            cat_interchange.setImageDrawable(getResources().getDrawable(R.drawable.bottom_ic_sel_car));
            // The co-user flag is compared case-sensitively, unlike the other flags.
            // offlinecamera_ll and casecreate_ll can be shown again by the flag checks that
            // follow.
            if (Pref.getIn().getCo_user().equals("y")) {
                ((CardView) findViewById(R.id.casecreate_ll)).setVisibility(View.GONE);
                ((CardView) findViewById(R.id.pendingCases_ll)).setVisibility(View.GONE);
                ((CardView) findViewById(R.id.assignedcases_ll)).setVisibility(View.GONE);
                findViewById(R.id.notificationtray_view).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.notificationtray_ll)).setVisibility(View.GONE);
                ((CardView) findViewById(R.id.offlinecamera_ll)).setVisibility(View.GONE);
            }
            if (Pref.getIn().getShow_offline_gallery().equalsIgnoreCase("y")) {
                ((CardView) findViewById(R.id.offlinecamera_ll)).setVisibility(View.VISIBLE);
            } else {
                ((CardView) findViewById(R.id.offlinecamera_ll)).setVisibility(View.GONE);
            }
            if (Pref.getIn().getCreate_case_flow().equalsIgnoreCase("y")) {
                ((CardView) findViewById(R.id.casecreate_ll)).setVisibility(View.VISIBLE);
            } else {
                ((CardView) findViewById(R.id.casecreate_ll)).setVisibility(View.GONE);
            }
            if (Pref.getIn().getExpress_flow().equalsIgnoreCase("y")) {
                ((CardView) findViewById(R.id.expresscasecreate_ll)).setVisibility(View.VISIBLE);
            } else {
                ((CardView) findViewById(R.id.expresscasecreate_ll)).setVisibility(View.GONE);
            }
            if (Pref.getIn().getDirect_flow().equalsIgnoreCase("y")) {
                ((CardView) findViewById(R.id.directcasecreate_ll)).setVisibility(View.VISIBLE);
            } else {
                ((CardView) findViewById(R.id.directcasecreate_ll)).setVisibility(View.GONE);
            }
            // Customer takes precedence over guest, because only one branch runs.
            if (Pref.getIn().isCustomer()) {
                user_data.setVisibility(View.GONE);
                txt_uname.setVisibility(View.GONE);
                txt_urole.setVisibility(View.GONE);
                ((CardView) findViewById(R.id.casecreate_ll)).setVisibility(View.GONE);
                ((CardView) findViewById(R.id.submittedCases_ll)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.userDetails_ll)).setVisibility(View.GONE);
                ((CardView) findViewById(R.id.assignedcases_ll)).setVisibility(View.GONE);
                ((CardView) findViewById(R.id.offlinecamera_ll)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.notificationtray_ll)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.settings_ll)).setVisibility(View.VISIBLE);

                findViewById(R.id.userdetails_view).setVisibility(View.GONE);
                findViewById(R.id.settings_view).setVisibility(View.VISIBLE);
                findViewById(R.id.notificationtray_view).setVisibility(View.GONE);
                imgNotification.setVisibility(View.GONE);
            } else if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                user_data.setVisibility(View.GONE);
                txt_uname.setVisibility(View.GONE);
                txt_urole.setVisibility(View.GONE);
                txt_case_id.setVisibility(View.GONE);
                ((CardView) findViewById(R.id.casecreate_ll)).setVisibility(View.VISIBLE);
                ((CardView) findViewById(R.id.submittedCases_ll)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.userDetails_ll)).setVisibility(View.GONE);
                ((CardView) findViewById(R.id.assignedcases_ll)).setVisibility(View.GONE);
                ((CardView) findViewById(R.id.pendingCases_ll)).setVisibility(View.VISIBLE);
                ((CardView) findViewById(R.id.offlinecamera_ll)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.settings_ll)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.notificationtray_ll)).setVisibility(View.GONE);

                findViewById(R.id.userdetails_view).setVisibility(View.GONE);
                findViewById(R.id.settings_view).setVisibility(View.VISIBLE);
                findViewById(R.id.notificationtray_view).setVisibility(View.GONE);
                findViewById(R.id.ll_delete_account).setVisibility(View.VISIBLE);
                findViewById(R.id.delete_account_view).setVisibility(View.VISIBLE);
                imgNotification.setVisibility(View.GONE);

            }
            // This block runs last, so it hides assigned, express and direct cases regardless of
            // the flags above. In the return flow it also hides case creation.
            if (Pref.getIn().isIsMnova()) {
                ((CardView) findViewById(R.id.assignedcases_ll)).setVisibility(View.GONE);
                if (Pref.getIn().isMnovaReturnFlow()) {
                    ((CardView) findViewById(R.id.casecreate_ll)).setVisibility(View.GONE);
                }
                ((CardView) findViewById(R.id.expresscasecreate_ll)).setVisibility(View.GONE);
                ((CardView) findViewById(R.id.directcasecreate_ll)).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.tvNewCases)).setText(getResources().getString(R.string.menu_new_cases_mnova));
                ((TextView) findViewById(R.id.tvExistingCases)).setText(getResources().getString(R.string.menu_existing_cases_mnova));
                ((TextView) findViewById(R.id.newcase)).setText(getResources().getString(R.string.home_create_mnova));
                ((TextView) findViewById(R.id.pending_cases_home)).setText(getResources().getString(R.string.menu_pending_cases_mnova));
                ((TextView) findViewById(R.id.submitted_cases_home)).setText(getResources().getString(R.string.menu_submitted_case_mnova));
            }
        }
        // Inside the case-flow screens the duty toggle is always hidden. Elsewhere it is hidden
        // for BGV users and customers, and shown only when on-duty is "y".
        if (mChildActivity != null && (mChildActivity instanceof SubmittedCasesActivity || mChildActivity instanceof NewCaseStep1Activity ||
                mChildActivity instanceof com.meltevel.adroitauto.activities.expressflow.NewCaseStep1Activity ||
                mChildActivity instanceof com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep1Activity ||
                mChildActivity instanceof NewCaseStep2Activity || mChildActivity instanceof NewCaseStep3Activity ||
                mChildActivity instanceof NewCaseStep4Activity || mChildActivity instanceof BGVNewCaseStep2Activity ||
                mChildActivity instanceof BGVNewCaseStep3Activity ||
                mChildActivity instanceof com.meltevel.adroitauto.activities.expressflow.NewCaseStep3Activity
                || mChildActivity instanceof com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep3Activity)) {
            constraint_duty_toggle.setVisibility(View.GONE);
        } else {
            if (Pref.getIn().isBGVVuser() || Pref.getIn().isCustomer()) {
                constraint_duty_toggle.setVisibility(View.GONE);
            } else if (Pref.getIn().getOn_duty().equalsIgnoreCase("y")) {
                // For Mnova users with on-duty "y", the toggle keeps whatever visibility the
                // layout gave it.
                if (!Pref.getIn().isIsMnova()) {
                    constraint_duty_toggle.setVisibility(View.VISIBLE);
                }
            } else {
                constraint_duty_toggle.setVisibility(View.GONE);
            }
        }
        cat_interchange.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // These are static flags on the services. Switching is refused while any of the
                // three syncs is running. When several are running, the icon-sync message wins.
                if (!MyService.isServiceRunning && !FolderSyncService.isFolderServiceRunning && !IconSyncService.isServiceRunning) {
                    getCasesCheck();
                } else {
                    Validation mValidation = new Validation();
                    if (IconSyncService.isServiceRunning)
                        mValidation.alertMessageDialog(HomeBaseActivity.this, getString(R.string.alert), getString(R.string.icon_sync_in_bg_pls_try_later));
                    else if (Pref.getIn().isIsMnova())
                        mValidation.alertMessageDialog(HomeBaseActivity.this, getString(R.string.alert), MyService.isServiceRunning ? getString(R.string.case_submitting_in_bg_pls_try_later_mnova) : getString(R.string.folder_sync_in_bg_pls_try_later));
                    else
                        mValidation.alertMessageDialog(HomeBaseActivity.this, getString(R.string.alert), MyService.isServiceRunning ? getString(R.string.case_submitting_in_bg_pls_try_later) : getString(R.string.folder_sync_in_bg_pls_try_later));
                }
            }
        });
        imgNotification.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startActivity(new Intent(HomeBaseActivity.this, NotificationTrayActivity.class));
            }
        });
        // setChecked does not invoke the OnClickListener, so restoring the saved state here never
        // runs the duty checks.
        if (Pref.getIn().isDuty_enable()) {
            duty_on_off.setText(getResources().getString(R.string.on_duty));
            duty_switch.setChecked(true);
        } else {
            duty_on_off.setText(getResources().getString(R.string.off_duty));
            duty_switch.setChecked(false);
        }
        // By the time this runs, SwitchCompat has already flipped its checked state. Every failure
        // path below sets it back to unchecked and clears the duty pref, so the UI and the stored
        // state stay the same.
        duty_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // logoutFlag skips the cut-off check. Otherwise, once currentHour() is past
                // getOff_duty_time(), the switch is forced off whichever way it was flipped.
                if (!logoutFlag && currentHour() > Pref.getIn().getOff_duty_time()) {
                    duty_switch.setChecked(false);
                    Pref.getIn().setDuty_enable(false);
                    // The cut-off is shown in 12-hour form. For example, 9 is shown as "9" with
                    // the am suffix, and 18 is shown as "6" with the pm suffix.
                    if (Pref.getIn().getOff_duty_time() < 12) {
                        alertMessageDialog(getString(R.string.alert), getString(R.string.on_duty_feature_was_disabled) + Pref.getIn().getOff_duty_time() + getString(R.string.on_duty_feature_was_disabled_after_am));
                    } else {
                        alertMessageDialog(getString(R.string.alert), getString(R.string.on_duty_feature_was_disabled) + (Pref.getIn().getOff_duty_time() - 12) + getString(R.string.on_duty_feature_was_disabled_after_pm));
                    }
                } else {
                    boolean main, back;
                    main = ContextCompat.checkSelfPermission(HomeBaseActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    back = ContextCompat.checkSelfPermission(HomeBaseActivity.this,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (main) {
                        if (GPSStatus()) {
                            // Background location is only needed from Android 10 on
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (back) {
                                    toogleDutyCode();
                                } else {
                                    Pref.getIn().setDuty_enable(false);

                                    duty_switch.setChecked(false);
                                    alertPermissionDialog(3);
                                }
                            } else {
                                toogleDutyCode();
                            }
                        } else {
                            duty_switch.setChecked(false);
                            Pref.getIn().setDuty_enable(false);
                            if (!GPSStatus()) {
                                showSettingsAlert();
                            }
                        }
                    } else {
                        // Without fine location no permission request is made here. The user only
                        // sees the GPS settings prompt, and only if GPS is off.
                        duty_switch.setChecked(false);
                        Pref.getIn().setDuty_enable(false);
                        if (!GPSStatus()) {
                            showSettingsAlert();
                        }
                    }
                }
            }
        });
        checkVisibilityStatus();
    }


    /**
     * Drops repeat taps that come within MIN_CLICK_INTERVAL of the previous tap. It uses uptime,
     * so wall-clock changes do not affect it. Each instance keeps its own timer, so separate views
     * do not debounce each other.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {

        private final static long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The timestamp is updated before the check, so ignored taps also restart the window.
            // A steady stream of taps under 800 ms apart never fires after the first one. For
            // example, taps at 1000, 1500 and 2100 ms fire only at 1000.
            mLastClickTime = currentClickTime;

            // If click is fast, then ignore it.
            if (elapsedTime <= MIN_CLICK_INTERVAL) {
                return;
            }

            onSingleClick(v);
        }
    }

}
