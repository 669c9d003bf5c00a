/*
 * Hosts every home-style screen: onCreate inflates the shared shell, places the subclass layout
 * from getLayoutResourceId inside the drawer, then shows or hides menu cards from flags stored in
 * Pref. Opening a case screen runs callMain, then permissionCheck, then loadScreens or callHomeFn.
 * Each missing permission prompts through alertMessageDialog and comes back through
 * onRequestPermissionsResult. A duty toggle ties together the switch, the location permissions, an
 * exact alarm and a one-shot location fix that submitLocApi reports; the same fix completes a
 * logout or account deletion started while on duty. The non-guest data sync is a chain of
 * callbacks (getMMV, paged get_branch_users parsed by LoadUsers, paged templates or freelancer
 * users, cities, then pincodes or tyres, declarations and language labels) that shares the list
 * fields, page counters and one progress loader on this instance.
 */
package com.meltevel.adroitauto.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.FreelancerData;
import com.meltevel.adroitauto.db.models.MMV;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.db.models.RunningServices;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.interfaces.RefreshToggle;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.utils.ProgressDialog_Loader;
import com.meltevel.adroitauto.utils.locationinterface;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.InstallStatus;
import java.util.ArrayList;
import java.util.List;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.NestedScrollView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep2Activity;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep3Activity;
import com.meltevel.adroitauto.activities.bgv.BGVPendingCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVSubmittedCasesActivity;
import com.meltevel.adroitauto.chat_support_bot.ChatSupportActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BE;
import com.meltevel.adroitauto.db.models.BM;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.Declaration;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.db.models.Pincodes;
import com.meltevel.adroitauto.db.models.TyreData;
import com.meltevel.adroitauto.guestuser.CasesActivity;
import com.meltevel.adroitauto.guestuser.NewCaseActivity;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.AlarmBroadCast;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base for the home screens. It builds the shared header, navigation drawer and duty toggle, then
 * places the content from getLayoutResourceId() inside the drawer.
 *
 * Base for the home-side screens. Subclasses supply the menu buttons and the other callbacks.
 *
 * Abstract base for the home screens. It routes every navigation drawer click through onNavClick,
 * and subclasses supply the drawer and the listed callback interfaces.
 *
 * Shared base for the home screens. It holds the language switch, the permission gate in front of
 * the main screens, the sync of MMV and branch-user data, and one reusable progress loader.
 *
 * Base for the home screen sync chain. Freelancer users lead to templates. Cities lead to pincodes
 * for BGV users, or to tyres for everyone else. The shared lists and page counters live on this
 * instance, so only one sync should run at a time.
 *
 * Abstract base for the home screens. It runs the guest sync chain (branch users, page by page,
 * then cities) and shows the logout and delete-account confirmations. A subclass must assign
 * duty_switch before either confirmation can be accepted while on duty.
 *
 * Base for the home screens: drawer and toolbar wiring, the duty toggle, permission results,
 * logout and account deletion. Subclasses supply the views and the helper methods called here.
 *
 * Shared base for home screens: the permission prompt chain, alert dialogs, and routing into the
 * new case flows.
 *
 * Base for the home screens. It turns a branch-user response and the template responses into
 * database rows, then starts the next request in the chain: branch-user pages first, then template
 * pages (user type "1") or freelancer users, then cities.
 */
public abstract class HomeBaseActivity extends AppCompatActivity implements locationinterface, RefreshToggle, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request codes passed to requestPermissions by the getPermision* helpers and matched branch
     * by branch in onRequestPermissionsResult. The values in use here are 1, 2, 5, 6, 7, 29 and
     * 101, and they must stay distinct, or a result would run the wrong branch of the permission
     * chain.
     */
    private static final int PERMISSION_REQUEST_CODE_AUDIO = 2;
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 1;
    private static final int PERMISSION_REQUEST_CODE_GALLERY = 5;
    private static final int PERMISSION_REQUEST_CODE_READCONTACT = 6;
    /**
     * Reassigned on every GPSStatus call, so it holds only the manager from the last check.
     */
    LocationManager locationManager;
    /**
     * Set to this activity in onCreate. showSettingsAlert, GPSStatus and the service start and
     * stop code read it, so none of them can run before onCreate has assigned it.
     */
    public Context context;
    /**
     * The case-flow screen hosted here. onCreate reads it to hide the duty toggle, and
     * setCurrentChild both stores it and applies the same hiding, so a subclass that calls
     * setCurrentChild after super.onCreate still gets the toggle hidden.
     */
    Activity mChildActivity;
    public static int pendingCaseCount = 0;
    /**
     * Request code for the single location request made by getPermisionForLocation. Its result
     * branch goes on to prompt for the next missing permission.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 7;
    /**
     * Used both as the POST_NOTIFICATIONS request code and as the case number 29 in
     * alertMessageDialog and declineAlertMessageDialog, so the three places must change together.
     */
    private static final int PERMISSION_REQUEST_CODE_NOTIFICATION = 29;
    /**
     * Created only when the user accepts the update popup. installStateUpdatedListener sets it to
     * null once the update is installed, or when a download finishes while the activity is
     * finishing.
     */
    public AppUpdateManager mAppUpdateManager;
    /**
     * Request code shared by both location requests in requestLocationPermission. The first branch
     * of onRequestPermissionsResult handles it and tells the fine and background results apart by
     * permission name.
     */
    public static final int REQUEST_CODE_PERMISSIONS_LOCATION = 101;
    /**
     * Passed to startResolutionForResult when the location settings check in location_services
     * needs a system dialog. That result arrives in onActivityResult, not
     * onRequestPermissionsResult, so it does not clash with the camera permission code of the same
     * value.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Both intervals are 1000 ms. Because onLocationChanged removes the callback after the first
     * result, they only shape how soon that single fix can arrive.
     */
    private long UPDATE_INTERVAL = 1000;
    private long FASTEST_INTERVAL = 1000;
    TextView txt_uname;
    TextView txt_urole;
    /**
     * These lists hold the rows parsed from one response page only. They are cleared before each
     * page and written to the database before the next page is requested.
     */
    public ArrayList<FreelancerData> freelancerArrayList = new ArrayList<>();
    public ArrayList<BranchUsers> branchUsersArrayList = new ArrayList<>();
    public ArrayList<AggregateClients> aggregatorClientArrayList = new ArrayList<>();
    ArrayList<MMV> mmvArrayList = new ArrayList<>();
    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();
    public ArrayList<ProductType> productTypeArrayList = new ArrayList<>();
    public ArrayList<ProductSubTypes> productSubTypeArrayList = new ArrayList<>();
    public ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    List<Table_Cases> table_cases = new ArrayList<>();
    /**
     * Page number sent to the templates API. It starts at 1 and Loadtemplate increments it while
     * full pages keep arriving.
     */
    int template_pagination = 1;
    /**
     * Page number of the branch-user request. Page 1 is the signal for the save methods to delete
     * the old rows before inserting, and later pages append to them.
     */
    public int branchuser_pagination = 1;
    int fticons;
    ProgressDialog progressDialogFeatureIcon;
    /**
     * Accumulates every template page of one sync. Only its size is read, to show progress such as
     * 40/120 in get_templates.
     */
    ArrayList<TemplateData> totaltemplateDataList = new ArrayList<>();
    /**
     * Set to true when getMMV starts the sync chain.
     */
    public boolean syncDone;
    /**
     * True only between confirming a logout or deletion while on duty and the next location fix.
     * The duty switch listener then skips its off-duty hour check, submitLocApi tags the report as
     * logout_force, and onLocationChanged finishes the logout or deletion.
     */
    boolean logoutFlag;
    /**
     * Read by onLocationChanged, when logoutFlag is set, to choose deleteUserAccount over
     * logoutUser.
     */
    boolean deleteFlag;
    /**
     * Last criticality passed to updatePopup. The update flow itself reads the parameter, not this
     * field.
     */
    public boolean is_critical;
    RunningServices runningServices;
    RunningServices runningServices1;
    AppCompatTextView notification_count;
    AppCompatTextView notification_count_header;
    public TextView txt_case_id;
    boolean isXpress;
    boolean isDirect;
    /**
     * Set when the user moves to the BGV category while on duty, so the next location report
     * carries from_type bgv_force. Both API callbacks in submitLocApi clear it.
     */
    boolean toggleFlag;
    /**
     * Total template count reported by the server on a template page. It is used only as the
     * denominator of the progress text.
     */
    int template_total;
    /**
     * Tracking type sent with every location report: 0 until toogleDutyCode runs, then 1 for duty
     * on and 2 for duty off.
     */
    int tracking_type = 0;
    protected DrawerLayout childAt;
    protected DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    List<Folder> folderList;
    public TextView addgallery;
    public ImageView cat_interchange;
    /**
     * The single progress dialog shared by all sync steps. It is null whenever no dialog is
     * showing, which tells showProgress_Loader to create a new one.
     */
    public ProgressDialog_Loader progress_loader;

    /**
     * Written only by calculateVMHeap. heapMemory is in kilobytes, while the other three hold
     * bytes.
     */
    public static long heapMemory;
    public static long maxMemory;
    public static long availableMemory;
    public static long usedMemory;

    /**
     * Next-page flag of the guest branch-user chain. LoadUsers keeps a separate field of the same
     * name for the non-guest chain.
     */
    boolean nextPage = false;
    boolean nextPageBranch = false;
    /**
     * Client, and two requests, built by location_services only for the one-off location settings
     * check.
     */
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequestHighAccuracy;
    LocationRequest mLocationRequestBalancedPowerAccuracy;
    private LocationRequest mLocationRequest;
    /**
     * True while the MMV sync chain is running. Each failure or end point of the chain sets it
     * back to false.
     */
    boolean mmvflag;
    boolean homeflag;
    ImageView img_back;
    public ConstraintLayout constraint_duty_toggle;
    SwitchCompat duty_switch;
    TextView duty_on_off;
    ConstraintLayout user_data;
    Button delete_account_btn, change_language_btn;
    Button settings_btn;
    Button notificationtray_btn;
    Button userDetails;
    ImageView ivUserPic;
    Button privacy_btn;
    Button payment_policy_btn;
    TextView versionNum;
    TextView version;
    private static final int RC_APP_UPDATE = 11;
    /**
     * Set while the date-settings dialog is on screen, so repeated clock warnings do not stack
     * more dialogs.
     */
    boolean timeSettingPopShow;
    /**
     * Set while the update popup is on screen. It blocks both a second update popup and
     * languagePopup.
     */
    boolean updatePopShow;
    FrameLayout imgNotification;


    /**
     * The fused-location callback started by startLocationUpdates. It is non-null only while
     * updates may still be active; onLocationChanged removes it and sets it to null after the
     * first fix.
     */
    LocationCallback callback;

    /**
     * Unread notification count loaded on the IO thread by getNotifyCounts and read on the main
     * thread once the load completes.
     */
    int noti_count;

    MeltevelApplication addapp;

    // Heap sizes are compared in kilobytes.
    public static void calculateVMHeap() {

        // The heap limit in kilobytes chooses heapSizeKB: exactly 24576 keeps 24576, and any other
        // value, for example 262144, leaves the default 16384.
        long maxHeapSizeKB = Runtime.getRuntime().maxMemory() / 1024L;
        long heapSizeKB = 16384L;
        if (maxHeapSizeKB != 16384L) {
            if (maxHeapSizeKB == 24576L) {
                heapSizeKB = 24576L;
            } else {
                new StringBuilder().append("Unrecognized VM heap size = ").append(maxHeapSizeKB);
            }
        }
        new StringBuilder().append("Unrecognized VM heap max size = ").append(heapSizeKB);
        // The memory figures below are in bytes. For example, maxMemory 268435456 with totalMemory
        // 52428800 and freeMemory 10485760 gives usedMemory 41943040 and availableMemory
        // 226492416.
        Runtime info = Runtime.getRuntime();

        heapMemory = heapSizeKB;
        maxMemory = info.maxMemory();
        usedMemory = info.totalMemory() - info.freeMemory();
        availableMemory = maxMemory - usedMemory;
        new StringBuilder().append("usedMemory").append(usedMemory);
        new StringBuilder().append("maxMemory").append(maxMemory);
        new StringBuilder().append("availableMemory").append(availableMemory);
    }

    public void memoryDetails() {
        // The string "activity" is the value of Context.ACTIVITY_SERVICE.
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Sizes in GiB
        double availGb = memoryInfo.availMem / 1.073741824E09;
        // Divides bytes by 1.073741824E09, so totalMem 4294967296 gives 4.0 and availMem
        // 1610612736 gives 1.5.
        double totalGb = memoryInfo.totalMem / 1.073741824E09;
        new StringBuilder().append(" memoryInfo.availMem ").append(memoryInfo.availMem).append("\n");
        new StringBuilder().append(" memoryInfo.lowMemory ").append(memoryInfo.lowMemory).append("\n");
        new StringBuilder().append(" memoryInfo.threshold ").append(memoryInfo.threshold).append("\n");
        new StringBuilder().append(" memoryInfo.threshold ").append(availGb).append("\n");
        new StringBuilder().append(" memoryInfo.threshold ").append(totalGb).append("\n");
    }


    /**
     * Reports the download state of an update started by checkUpdate. It is registered on
     * mAppUpdateManager in updatePopup just before checkUpdate runs.
     */
    InstallStateUpdatedListener installStateUpdatedListener = new
            InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState state) {
                    // A finished download only asks the user to install through the snackbar. If
                    // the activity is finishing, the manager reference is dropped so the Install
                    // action can no longer call completeUpdate.
                    if (state.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompleteUpdate();
                        if (HomeBaseActivity.this.isFinishing()) {
                            HomeBaseActivity.this.mAppUpdateManager = null;
                        }
                    } else if (state.installStatus() == InstallStatus.INSTALLED) {
                        // Once installed, the listener removes itself and the manager is released.
                        // A second INSTALLED event then finds the field null and does nothing.
                        if (mAppUpdateManager != null) {
                            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
                            mAppUpdateManager = null;
                        }
                    } else {
                        new StringBuilder().append("InstallStateUpdatedListener: state: ").append(state.installStatus());
                    }
                }
            };

    ArrayList<BusinessType> businessTypeArrayList = new ArrayList<>();

    List<Table_Cases> table_cases1 = null;

    List<Folder> folderList1 = null;

    /**
     * Prefix pattern for YouTube links; the same literal is compiled again in
     * youTubeLinkWithoutProtocolAndDomain. Its dots are unescaped, so each one matches any
     * character.
     */
    final String youTubeUrlRegEx = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/";
    /**
     * Tried in this order on the link with its prefix removed: a v or vi query parameter, a watch
     * URL with v, an embed or vi path segment, and finally a leading run of id characters.
     */
    final String[] videoIdRegex = {"\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9\\-]*)"};

    /**
     * True from the moment location_services starts until its settings check reports SUCCESS.
     * While it is true, callHomeFn does nothing.
     */
    boolean autoLocationFlag;
    /**
     * Download folder inside app-private storage, built from getFilesDir in onCreate.
     */
    String PATH = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale is applied before setContentView, so whatever LocaleManager.setLocale changes
        // is already in place when the layout and its strings are inflated.
        super.onCreate(savedInstanceState);
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_main);
        addapp = (MeltevelApplication) getApplication();
        version = findViewById(R.id.version);
        cat_interchange = findViewById(R.id.cat_interchange);
        imgNotification = findViewById(R.id.imgNotification);
        // A fresh activity starts with the location-settings wait cleared, so callHomeFn is not
        // blocked by a previous instance.
        autoLocationFlag = false;

        if (version != null) {
            version.setText(" (V 9.0.3)");
        }
        // Only shows a toast on low memory; nothing in onCreate is skipped because of it.
        doSomethingMemoryIntensive();
        PATH = getFilesDir() + "/Download/";
        context = HomeBaseActivity.this;
        // from 0 runs the permission prompts without opening any case screen. Only a from of 1
        // reaches loadScreens.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            callMain(0);
        }
        cat_interchange.setVisibility(View.GONE);
        totaltemplateDataList = new ArrayList<>();
        // FCM registration is sent once per stored login, only for users who are neither customers
        // nor guests. It is posted 2000 ms later on the main looper, and if the device is offline
        // at that moment it is skipped.
        if (!Pref.getIn().isFCMCalled()) {
            if (!Pref.getIn().isCustomer()) {
                if (!Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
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
        // txt_uname stands in for the whole header. When it exists, the role, case id and version
        // views are assumed to exist as well.
        if (txt_uname != null) {
            txt_uname.setText(Pref.getIn().getUserName());
            txt_urole.setText(Pref.getIn().getRole());

            txt_case_id.setText("");
            // The version label gains a stage or uat suffix when the base URL resource contains
            // testadroit3 or uat. Any other base shows the plain number.
            versionNum.setText(getResources().getString(R.string.version) + " 9.0.3");
            if (getResources().getString(R.string.base).contains("testadroit3")) {
                versionNum.setText(getResources().getString(R.string.version) + " 9.0.3 stage");
            } else if (getResources().getString(R.string.base).contains("uat")) {
                versionNum.setText(getResources().getString(R.string.version) + " 9.0.3 uat");
            }
        }
        CardView assignedcases_ll = findViewById(R.id.assignedcases_ll);
        // Visible by default. The co_user, customer and isIsMnova branches below may hide it
        // again.
        assignedcases_ll.setVisibility(View.VISIBLE);
        RelativeLayout relativeLayout = findViewById(R.id.lay_activity_new_home);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The first child of lay_activity_new_home is the DrawerLayout. The subclass layout is
        // inserted at index 0 because DrawerLayout treats its first child as the main content and
        // later children as drawers.
        childAt = (DrawerLayout) relativeLayout.getChildAt(0);
        childAt.addView(inflater.inflate(getLayoutResourceId(), null), 0);
        childAt.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        setUpToolbar();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.nav_drawer);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The built-in hamburger animation is turned off, and the menu drawable is shown as the up
        // indicator instead; setUpNavDrawer swaps it for an arrow while the drawer is open.
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        Drawable d = ResourcesCompat.getDrawable(getResources(), R.drawable.menu, getTheme());
        mDrawerToggle.setHomeAsUpIndicator(d);
        // Setup navigation drawer for the activity
        setUpNavDrawer();

        mDrawerToggle.syncState();
        // BGV users get no notification bell, no case creation and no offline camera, regardless
        // of the per-flow flags read in the other branch.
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
            // co_user hides the case cards first. The flag checks that follow can make offline
            // camera and case creation visible again when their own flags are y.
            if (Pref.getIn().getCo_user().equals("y")) {
                ((CardView) findViewById(R.id.casecreate_ll)).setVisibility(View.GONE);
                ((CardView) findViewById(R.id.pendingCases_ll)).setVisibility(View.GONE);
                ((CardView) findViewById(R.id.assignedcases_ll)).setVisibility(View.GONE);
                findViewById(R.id.notificationtray_view).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.notificationtray_ll)).setVisibility(View.GONE);
                ((CardView) findViewById(R.id.offlinecamera_ll)).setVisibility(View.GONE);
            }
            // Each of these four checks sets both states, so the stored flag alone decides each
            // card for a non-BGV user, until the customer, guest or isIsMnova branches override
            // it.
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
            // Customers lose user details, the notification tray and case creation, but keep the
            // offline camera and settings. Their visibility rules apply after the flow flags
            // above.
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
            // isIsMnova applies last, hiding assigned cases, express and direct creation, and
            // relabeling the headings. Creation is also hidden when isMnovaReturnFlow is set.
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
        // The duty toggle is hidden on case-flow screens. Elsewhere it is shown only for non-BGV,
        // non-customer users whose on_duty flag is y and who are not isIsMnova; an isIsMnova user
        // with on_duty y keeps the layout's own visibility.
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
                if (!Pref.getIn().isIsMnova()) {
                    constraint_duty_toggle.setVisibility(View.VISIBLE);
                }
            } else {
                constraint_duty_toggle.setVisibility(View.GONE);
            }
        }
        // The category switch opens only when no submission, folder sync or icon sync service is
        // running. It then checks for unsynced cases and folders before updateRequestDialog can
        // appear.
        cat_interchange.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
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
        // The switch starts from the stored duty flag. onResume calls refreshToggle to match it
        // again after other screens change it.
        if (Pref.getIn().isDuty_enable()) {
            duty_on_off.setText(getResources().getString(R.string.on_duty));
            duty_switch.setChecked(true);
        } else {
            duty_on_off.setText(getResources().getString(R.string.off_duty));
            duty_switch.setChecked(false);
        }
        // CompoundButton toggles its checked state before it calls this listener, so every branch
        // that calls setChecked(false) undoes the user's flip, and toogleDutyCode reads the state
        // the user chose.
        duty_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The off-duty hour check is skipped during a logout or deletion, so the off
                // report can still be sent. For example, at 21:10 currentHour returns 22, and with
                // an off-duty time of 21 the switch is forced off.
                if (!logoutFlag && currentHour() > Pref.getIn().getOff_duty_time()) {
                    duty_switch.setChecked(false);
                    Pref.getIn().setDuty_enable(false);
                    // Formats the hour for the message. An off-duty time of 9 is shown as 9 with
                    // the am text, and 21 becomes 9 with the pm text.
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
                    // Turning duty on or off needs fine location and GPS, and from Android 10 also
                    // background location. Missing any of them reverts the switch and clears the
                    // stored duty flag.
                    if (main) {
                        if (GPSStatus()) {
                            // Background location is only needed from Android 10 on
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                if (back) {
                                    toogleDutyCode();
                                } else {
                                    Pref.getIn().setDuty_enable(false);

                                    duty_switch.setChecked(false);
                                    // Case 3 explains the limited functionality, and its OK button
                                    // opens this app's system settings page, where background
                                    // location can be granted.
                                    alertPermissionDialog(3);
                                }
                            } else {
                                toogleDutyCode();
                            }
                        } else {
                            // GPS is known to be off in this branch, so the settings alert always
                            // follows and offers to turn location on through location_services.
                            duty_switch.setChecked(false);
                            Pref.getIn().setDuty_enable(false);
                            if (!GPSStatus()) {
                                showSettingsAlert();
                            }
                        }
                    } else {
                        // Without fine location the switch is only reverted; the permission is not
                        // requested here. The GPS alert appears only when GPS is also off.
                        duty_switch.setChecked(false);
                        Pref.getIn().setDuty_enable(false);
                        if (!GPSStatus()) {
                            showSettingsAlert();
                        }
                    }
                }
            }
        });
        // Runs after every visibility rule above, so the two section headings follow the final
        // state of their cards.
        checkVisibilityStatus();
    }


    /**
     * Ignores a click that comes within 800 ms of the previous one. Each listener instance keeps
     * its own time, so two different buttons do not block each other.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {

        private final static long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            // For example, clicks at 10000 and 10500 ms uptime give an elapsed time of 500, so the
            // second is dropped. The time is stored even for dropped clicks, so tapping every 500
            // ms keeps every tap after the first ignored.
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;

            // If click is fast, then ignore it.
            if (elapsedTime <= MIN_CLICK_INTERVAL) {
                return;
            }

            onSingleClick(v);
        }
    }

    /**
     * Hides a section heading only when every card under it is GONE. An INVISIBLE card still
     * counts as shown, so its heading stays.
     */
    protected void checkVisibilityStatus() {
        int case_create = ((CardView) findViewById(R.id.casecreate_ll)).getVisibility();
        int expresscase_create = ((CardView) findViewById(R.id.expresscasecreate_ll)).getVisibility();
        int directcase_create = ((CardView) findViewById(R.id.directcasecreate_ll)).getVisibility();
        int offlinecamera = ((CardView) findViewById(R.id.offlinecamera_ll)).getVisibility();
        int submittedCase = ((CardView) findViewById(R.id.submittedCases_ll)).getVisibility();
        int assignedCase = ((CardView) findViewById(R.id.assignedcases_ll)).getVisibility();
        int pendingCase = ((CardView) findViewById(R.id.pendingCases_ll)).getVisibility();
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
        // Uses the context field, so it needs onCreate to have run. The dialog cannot be
        // cancelled; its only button starts the location settings flow.
        AlertDialog.Builder aleter_dialog = new AlertDialog.Builder(context);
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
        // Blocks callHomeFn until the settings check reports SUCCESS. A resolution dialog or any
        // other status code leaves the flag set.
        autoLocationFlag = true;
        // The activity's own ConnectionCallbacks and OnConnectionFailedListener are registered
        // here; they are the empty methods at the end of this class.
        mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
        mGoogleApiClient.connect();
        mLocationRequestHighAccuracy = new LocationRequest();
        // Both requests poll every 300000 ms (5 minutes), and no more often than every 120000 ms
        // (2 minutes). They exist only so the settings check knows which accuracies to test.
        mLocationRequestHighAccuracy.setInterval(300000);
        mLocationRequestHighAccuracy.setFastestInterval(120000);
        mLocationRequestHighAccuracy.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequestBalancedPowerAccuracy = new LocationRequest();
        mLocationRequestBalancedPowerAccuracy.setInterval(300000);
        mLocationRequestBalancedPowerAccuracy.setFastestInterval(120000);
        mLocationRequestBalancedPowerAccuracy.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequestHighAccuracy).addLocationRequest(mLocationRequestBalancedPowerAccuracy);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(final LocationSettingsResult result) {
                final Status status = result.getStatus();
                final LocationSettingsStates state = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {

                    // Settings already allow location, so the wait ends and a toast confirms that
                    // GPS is on.
                    case LocationSettingsStatusCodes.SUCCESS:
                        autoLocationFlag = false;
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.toast_gps_on), Toast.LENGTH_SHORT)
                                .show();
                        break;

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:


                        try {

                            // Shows the system dialog that can turn location on. Its answer
                            // returns through onActivityResult with REQUEST_CHECK_SETTINGS.
                            status.startResolutionForResult(HomeBaseActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                        break;

                }
            }
        });

    }

    public boolean GPSStatus() {
        // Checks only the GPS provider, so a device using network location alone counts as off for
        // the duty switch.
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isGPSEnabled;
    }

    public void alertPermissionDialog(int from) {
        String cancel_str = "", ok_str = "", title = "", message = "";
        // 1 asks for location, 2 reports location denied, and 3 reports background location
        // denied. Any other value leaves every text empty.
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
                // For case 1, OK starts the runtime location request. For cases 2 and 3, the
                // permission was already refused, so OK opens this app's settings page instead.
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
                // Back closes the dialog without either action, and returning true stops the
                // default back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Skips the dialog while the activity is finishing, because showing a window then can
        // fail.
        if (!isFinishing()) alert_dialog.show();
    }


    public int currentHour() {
        // Returns the current hour plus one, from 1 to 24. At 23:40 it returns 24, so any stored
        // off-duty time below 24 already counts as passed.
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int setHr = hour + 1;
        return setHr;
    }


    public void startAlaramService() {
        // The intent and request code 280192 must match those in stopAlarmService. PendingIntent
        // compares both, so cancel can only find an alarm built the same way.
        Intent intent = new Intent(this, AlarmBroadCast.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 280192, intent, PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The alarm is set for today at the off-duty hour, a random minute from 0 to 14 and a
        // random second from 0 to 58. With an off-duty time of 21 it fires between 21:00:00 and
        // 21:14:58.
        calendar.set(Calendar.HOUR_OF_DAY, Pref.getIn().getOff_duty_time());
        calendar.set(Calendar.MINUTE, getRandom(15));
        calendar.set(Calendar.SECOND, getRandom(59));
        // The calendar is not moved to the next day, so when this is called after that time the
        // alarm time is already past, and AlarmManager delivers a past alarm right away.
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // From Android 6 the idle-safe variant is used so the alarm also fires in Doze; older
        // versions use setExact.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }

    }

    public void stopAlarmService() {
        // Builds the same PendingIntent as startAlaramService so that cancel removes that alarm.
        Intent intent = new Intent(this, AlarmBroadCast.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 280192, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
    }


    public int getRandom(int kl) {
        // Returns an integer from 0 to kl minus 1. For example, kl 15 gives 0 to 14, and kl 0
        // always gives 0.
        double j = Math.random();
        j = j * kl;
        int temp = (int) j;
        return temp;
    }


    public void submitLocApi() {
        // Sends the last stored coordinates together with the duty state. LocationUpdates.lat and
        // lng are written by onLocationChanged just before this runs.
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.location_track));
        Utility.eventTrack(this, "Base Activity Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Capture Locataion api call", "locapi");
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("latitude", LocationUpdates.lat + "");
        map.put("longitude", LocationUpdates.lng + "");
        map.put("tracking_type", tracking_type + "");
        // When both flags are set, the bgv_force value below overwrites logout_force, since both
        // use the from_type key.
        if (logoutFlag) {
            map.put("from_type", "logout_force");
        }
        if (toggleFlag) {
            map.put("from_type", "bgv_force");
        }
        // Reads the stored duty flag at send time, which toogleDutyCode has already updated, so
        // the report carries the new state.
        if (Pref.getIn().isDuty_enable()) {
            map.put("onduty", "1");
        } else {
            map.put("onduty", "0");
        }
        // Uses the stored login type string customer, not isCustomer, to set is_customer.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("is_customer", "1");
        } else {
            map.put("is_customer", "0");
        }
        RetrofitClient.getInstance().apiCall(this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                // Both outcomes clear the category-switch tag and stop updates in case the
                // callback is still registered. Usually onLocationChanged has already removed it
                // and set it to null.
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

    protected void startLocationUpdates() {
        // Builds a high-accuracy request. The settings check result below is not awaited, so
        // updates are requested whatever the settings state.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(locationSettingsRequest);
        // Every location result is forwarded to onLocationChanged, which ends the updates after
        // the first one.
        callback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                onLocationChanged(locationResult.getLastLocation());
            }
        };
        // With neither fine nor coarse location granted, the method returns without requesting
        // updates. No report is then sent, and a pending logout or deletion waits in logoutFlag.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Results arrive on the calling thread's looper, which is the main thread when called from
        // the duty switch or the permission result.
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, callback, Looper.myLooper());
    }

    public void onLocationChanged(Location location) {
        // The coordinates go to static fields, so submitLocApi and callHomeFn see the latest fix
        // even from other code.
        LocationUpdates.lat = location.getLatitude();
        LocationUpdates.lng = location.getLongitude();
        // Unregisters after the first fix, so each duty change yields a single report.
        if (callback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(callback);
            callback = null;
            mLocationRequest = null;
        }
        // submitLocApi runs before logoutFlag is cleared below, so the report still carries
        // from_type logout_force.
        submitLocApi();
        if (logoutFlag) {
            // The flag is cleared before the logout or deletion starts, so a second fix cannot
            // start it again.
            logoutFlag = false;
            if (deleteFlag) deleteUserAccount(); else logoutUser();
        }
    }


    public void updateRequestDialog() {
        // Lets the user switch between the automobile and BGV categories. Picking the category
        // already in use only closes the sheet.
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

        // The radio buttons and logos start from the stored category, so the sheet opens showing
        // the current choice.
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
                // Switching category deletes the templates and clears the sync date, sync flag,
                // stage filters and icon sync date. That forces a full sync for the new category
                // before cases can be created.
                if (Pref.getIn().isBGVVuser()) {
                    LocalDB.getInstance(HomeBaseActivity.this).deleteTemplate();
                    Pref.getIn().setBGVUser(false);
                    Pref.getIn().setSync_updatedate("");
                    Pref.getIn().setSync(false);
                    Pref.getIn().setStage_filters("");
                    Pref.getIn().setIcon_sync_updatedate("");
                    // HomeActivity is restarted in a new task that clears the old one, so every
                    // screen is rebuilt for the new category.
                    Intent intent = new Intent(HomeBaseActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
                    // Moving to BGV while on duty turns duty off first. toggleFlag tags that
                    // report bgv_force, and logoutFlag false keeps the off-duty hour check active
                    // and stops the fix from logging out.
                    if (Pref.getIn().isDuty_enable()) {
                        toggleFlag = true;
                        logoutFlag = false;
                        // performClick flips the switch and runs its listener at once, so the
                        // location request has started before finish() below, but the report is
                        // sent only when the fix arrives.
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

    public void getFolders() {
        // Cleared first, so a failed query is not mistaken for the result of an earlier call.
        folderList = null;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Folders with status 2 are those checked here. The IO thread writes the field,
                // and onComplete reads it on the main thread after the load has finished.
                folderList = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getAllFolder("2");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // Pending folders lead to the folder sync service check. With none, serviceParams
                // is called with 1. A failed query does nothing.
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
        // The toast is posted through runOnUiThread, so the method can also be called off the main
        // thread.
        if (getAvailableMemory().lowMemory) {
            try {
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
        // Case-flow screens hide the duty toggle; this check mirrors the one in onCreate. Other
        // screens leave it as it is, so calling this never shows the toggle.
        if (mChildActivity instanceof NewCaseStep1Activity || mChildActivity instanceof com.meltevel.adroitauto.activities.expressflow.NewCaseStep1Activity
                || mChildActivity instanceof com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep1Activity || mChildActivity instanceof NewCaseStep2Activity || mChildActivity instanceof NewCaseStep3Activity
                || mChildActivity instanceof NewCaseStep4Activity || mChildActivity instanceof BGVNewCaseStep2Activity
                || mChildActivity instanceof BGVNewCaseStep3Activity || mChildActivity instanceof com.meltevel.adroitauto.activities.expressflow.NewCaseStep3Activity
                || mChildActivity instanceof com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep3Activity) {
            constraint_duty_toggle.setVisibility(View.GONE);
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    public void menuHighlight(Context cls) {
        // Every drawer button is reset to the normal colour first, so only the screen passed in
        // ends up highlighted.
        userDetails.setBackgroundColor(getResources().getColor(R.color.menuline));
        notificationtray_btn.setBackgroundColor(getResources().getColor(R.color.menuline));

        settings_btn.setBackgroundColor(getResources().getColor(R.color.menuline));
        privacy_btn.setBackgroundColor(getResources().getColor(R.color.menuline));
        change_language_btn.setBackgroundColor(getResources().getColor(R.color.menuline));
        payment_policy_btn.setBackgroundColor(getResources().getColor(R.color.menuline));

        if (cls instanceof NotificationTrayActivity) {
            notificationtray_btn.setBackgroundColor(getResources().getColor(R.color.txt_red));
        } else if (cls instanceof UserDetailsActivity) {
            userDetails.setBackgroundColor(getResources().getColor(R.color.txt_red));
        } else if (cls instanceof ManageSettingsAcivity) {
            settings_btn.setBackgroundColor(getResources().getColor(R.color.txt_red));
        } else if (cls instanceof AppPrivacyAcivity) {
            privacy_btn.setBackgroundColor(getResources().getColor(R.color.txt_red));
            payment_policy_btn.setBackgroundColor(getResources().getColor(R.color.txt_red));
        }

    }


    public void updateTimeSetting(String msgT, String msg) {

        try {
            // The dialog is built on every call, but it is shown only when no date-settings dialog
            // is already up.
            Dialog dialog;
            dialog = new Dialog(this);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.customalert);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView msgTitle = (TextView) dialog.findViewById(R.id.custom_alert_dialog_title);
            TextView msgcontent = (TextView) dialog.findViewById(R.id.custom_alert_dialog_msg);
            TextView ok = (TextView) dialog.findViewById(R.id.custom_alert_dialog_button_ok);
            TextView cancel = (TextView) dialog.findViewById(R.id.custom_alert_dialog_button_cancel);
            msgTitle.setText(msgT);
            msgcontent.setText(msg);
            ok.setText(getResources().getString(R.string.ok));
            cancel.setText(getResources().getString(R.string.cancel));

            ok.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    timeSettingPopShow = false;
                    dialog.dismiss();
                    // Opens the system date and time settings with request code 0. The flag is
                    // cleared first, so a later clock warning can show again.
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_DATE_SETTINGS), 0);
                }
            });

            cancel.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    timeSettingPopShow = false;
                    dialog.dismiss();
                }
            });

            // The flag is set right after the first show, so calls that follow while the dialog is
            // open only build a dialog that is never shown.
            if (!isFinishing() && !timeSettingPopShow)
                dialog.show();

            if (!timeSettingPopShow)
                timeSettingPopShow = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updatePopup(boolean is_critical, String update_msg_title, String update_msg_body) {
        try {
            // Stores the criticality. The listeners below use the captured parameter rather than
            // this field.
            this.is_critical = is_critical;

            Utility.eventTrack(HomeBaseActivity.this,"Home Screen|"+(Pref.getIn().isBGVVuser()? "BGV" : "Automobile"), "Update popup dialog" ,"");

            LocaleManager.setLocale(this);
            final BottomSheetDialog alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
            alert_dialog.setDismissWithAnimation(true);
            alert_dialog.setContentView(R.layout.bt_alert_dialog);
            TextView tv_title = alert_dialog.findViewById(R.id.alert_title);
            TextView tv_description = alert_dialog.findViewById(R.id.txt_alert_description);
            TextView tv_ok = alert_dialog.findViewById(R.id.txt_ok);
            TextView tv_cancel = alert_dialog.findViewById(R.id.txt_cancel);
            LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
            ImageView iv_auto_logo = alert_dialog.findViewById(R.id.iv_auto_logo);

            ll_close.setVisibility(View.GONE);

            tv_cancel.setText(getResources().getString(R.string.cancel));
            tv_ok.setText(getResources().getString(R.string.update));
            tv_title.setText(update_msg_title);
            tv_description.setText(Html.fromHtml(update_msg_body));

            // The plain HTML text set above is replaced at once with a copy whose web URLs are
            // linkified. LinkMovementMethod makes those links react to taps.
            SpannableString spannableString = new SpannableString(Html.fromHtml(update_msg_body));
            Linkify.addLinks(spannableString, Linkify.WEB_URLS);
            tv_description.setText(spannableString);
            tv_description.setMovementMethod(LinkMovementMethod.getInstance());

            // A critical update hides Cancel and turns off outside-touch and back cancelling of
            // the sheet. The key listener below still closes it on Back.
            if (is_critical) {
                tv_cancel.setVisibility(View.GONE);
                alert_dialog.setCancelable(false);
            }
            ll_close.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    alert_dialog.dismiss();
                }
            });
            tv_cancel.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    alert_dialog.dismiss();
                    updatePopShow = false;
                    Utility.eventTrack(HomeBaseActivity.this,"Home Screen|"+(Pref.getIn().isBGVVuser()? "BGV" : "Automobile"), "Update popup dialog|Cancel button" ,"");
                }
            });
            tv_ok.setOnClickListener(new OnSingleClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onSingleClick(View v) {
                    alert_dialog.dismiss();

                    Utility.eventTrack(HomeBaseActivity.this,"Home Screen|"+(Pref.getIn().isBGVVuser()? "BGV" : "Automobile"), "Update popup dialog|Ok button" ,"");

                    // The manager is created, and the install listener registered, only when the
                    // user accepts, so checkUpdate always finds mAppUpdateManager set when called
                    // from here.
                    mAppUpdateManager = AppUpdateManagerFactory.create(HomeBaseActivity.this);
                    mAppUpdateManager.registerListener(installStateUpdatedListener);

                    updatePopShow = false;
                    checkUpdate(is_critical);
                }
            });

            alert_dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        alert_dialog.dismiss();
                        updatePopShow = false;
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            // Blocks a second update popup while one is flagged as open; languagePopup checks the
            // same flag.
            if (!isFinishing() && !updatePopShow)
                alert_dialog.show();

            if (!updatePopShow)
                updatePopShow = true;


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void checkUpdate(boolean is_critical) {
        // Requires mAppUpdateManager to be set, since it is dereferenced at once. updatePopup
        // assigns it just before calling this.
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {

            // A critical update asks for the IMMEDIATE flow and any other for FLEXIBLE, and starts
            // only if the store allows that type. Otherwise an update that has already downloaded
            // just prompts for install.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(is_critical ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE)) {
                try {
                    // The flow result comes back with request code 11. A flexible download then
                    // reports progress to installStateUpdatedListener.
                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, is_critical ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE, HomeBaseActivity.this, RC_APP_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }


            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }
        });
    }


    private void popupSnackbarForCompleteUpdate() {
        try {
            // The snackbar is attached to HomeActivity's static scroll view. When that view is
            // null, for example because the home screen is not open, no prompt appears.
            NestedScrollView nestedsrollview = HomeActivity.nestedsrollview;
            if (nestedsrollview != null) {
                Snackbar snackbar = Snackbar.make(nestedsrollview, "New update is ready!", Snackbar.LENGTH_INDEFINITE);

                snackbar.setAction("Install", view -> {
                    if (mAppUpdateManager != null) {
                        // completeUpdate installs the downloaded flexible update and restarts the
                        // app. The null check covers a manager released by
                        // installStateUpdatedListener.
                        mAppUpdateManager.completeUpdate();
                    }
                });

                snackbar.setActionTextColor(getResources().getColor(R.color.white));
                snackbar.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /*Called when ever navigation drawer item is clicked*/
    public void onNavClick(View view) {
        // Screens that need an intent set i and are opened together at the end. Cases that open
        // dialogs or start their own activity leave i null.
        int id = view.getId();
        Intent i = null;
        // Guests get their own set of menu actions. The same view id can lead to a different
        // screen than for other users, for example submitted cases.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            switch (id) {
                case R.id.casecreate_ll:
                    Utility.eventTrack(this, "Home Screen|Agent",
                            "Create Case icon Click|Menu", "");
                    // A guest needs a stored version of at least 88 and a guest sync date.
                    // Otherwise the sync dialog is shown instead of the case flow.
                    if (Pref.getIn().getVersion() == 0 || Pref.getIn().getVersion() < 88 || Pref.getIn().getSync_updatedate_guest().equals("")) {
                        alertSyncDialog();
                    } else {
                        // from 1 runs the whole permission chain and, once everything is granted,
                        // loadScreens.
                        callMain(1);
                    }
                    break;
                case R.id.tutotrial_ll:
                    // Navigate to TutorialActivity
                    i = new Intent(this, TutorialsActivity.class);
                    break;
                case R.id.sharetheapp:
                    // Share the app link
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    // Shares a store link built from this app's own package name through the
                    // system share sheet, closing the drawer first.
                    String app_url = getPackageName();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Meltevel Auto");
                    sendIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "Try this awesome app on Google Play! , It is easy to use solution for inspection/valuation for authorized users \n"
                                    + "https://play.google.com/store/apps/details?id="
                                    + app_url);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    break;
                case R.id.change_language:
                    Utility.eventTrack(this, "Home Screen|Agent",
                            "Language Change button click|Menu", "");
                    languagePopup();
                    break;
                case R.id.privacy:
                    Utility.eventTrack(this, "Home Screen|Agent",
                            "Privacy text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, AppPrivacyAcivity.class);
                    i.putExtra("from", "privacy");
                    break;
                case R.id.help:
                    Utility.eventTrack(this, "Home Screen|Agent",
                            "Help Line text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, HelpLineActivity.class);
                    break;
                case R.id.payment_policy:
                    Utility.eventTrack(this, "Home Screen|Agent",
                            "Payment Privacy text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, AppPrivacyAcivity.class);
                    i.putExtra("from", "payment");
                    break;
                case R.id.settings:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Settings Click|Menu", "");
                    i = new Intent(this, ManageSettingsAcivity.class);
                    break;
                case R.id.submittedCases_ll:
                    Utility.eventTrack(this,
                            "Home Screen|Agent",
                            "Submitted Cases button click|Menu", "");
                    // Guest submitted cases open only when online. Offline, serviceParams is
                    // called and a toast is shown.
                    if (Utility.checkInternetConnection(this)) {
                        i = new Intent(this, CasesActivity.class);
                    } else {
                        Toast.makeText(
                                this,
                                this.getResources()
                                        .getString(
                                                R.string.toast_nointernetconnection),
                                Toast.LENGTH_SHORT).show();
                        Utility.serviceParams(this);
                    }
                    break;
                case R.id.pendingCases_ll:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Pending Cases button click|Menu", "");
                    i = new Intent(this, InternalTabsActivity.class);
                    if (Pref.getIn().isBGVVuser())
                        i = new Intent(this, BGVPendingCasesActivity.class);


                    break;
                case R.id.delete_account:
                    Utility.eventTrack(this,
                            "Home Screen|Agent",
                            "Delete Account Click|Menu", "");
                    try {
                        if (Utility.checkInternetConnection(this)) {
                            // Deletion is refused while a case submission, folder sync or icon
                            // sync is running. These checks read MyService.mRunning and
                            // FolderSyncService.mRunning, while the category switch reads the
                            // isServiceRunning and isFolderServiceRunning fields.
                            if (MyService.mRunning || FolderSyncService.mRunning
                                    || IconSyncService.isServiceRunning) {
                                final Validation valid = new Validation();

                                // The message names the first busy service found, in order: icon
                                // sync, then case submission for the isIsMnova text or the default
                                // text, then folder sync.
                                if (IconSyncService.isServiceRunning)
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            getString(R.string.icon_sync_in_bg_pls_try_later));
                                else if (Pref.getIn().isIsMnova())
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            (MyService.mRunning) ? getString(R.string.case_submitting_in_bg_pls_try_later_mnova)
                                                    : getString(R.string.folder_sync_in_bg_pls_try_later));
                                else
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            (MyService.mRunning) ? getString(R.string.case_submitting_in_bg_pls_try_later)
                                                    : getString(R.string.folder_sync_in_bg_pls_try_later));

                            } else deleteAccount();
                        } else {
                            Utility.serviceParams(this);
                            Toast.makeText(
                                    this,
                                    this.getResources().getString(
                                            R.string.toast_nointernetconnection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

                case R.id.logout:
                    Utility.eventTrack(this,
                            "Home Screen|Agent",
                            "Logout Click|Menu", "");

                    try {
                        // Logout follows the same online and busy-service checks as deletion, and
                        // then shows the logout confirmation.
                        if (Utility.checkInternetConnection(this)) {
                            if (MyService.mRunning || FolderSyncService.mRunning
                                    || IconSyncService.isServiceRunning) {
                                final Validation valid = new Validation();

                                if (IconSyncService.isServiceRunning)
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            getString(R.string.icon_sync_in_bg_pls_try_later));

                                else if (Pref.getIn().isIsMnova())
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            (MyService.mRunning) ? getString(R.string.case_submitting_in_bg_pls_try_later_mnova)
                                                    : getString(R.string.folder_sync_in_bg_pls_try_later));
                                else
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            (MyService.mRunning) ? getString(R.string.case_submitting_in_bg_pls_try_later)
                                                    : getString(R.string.folder_sync_in_bg_pls_try_later));

                            } else logout();
                        } else {
                            Utility.serviceParams(this);
                            Toast.makeText(
                                    this,
                                    this.getResources().getString(
                                            R.string.toast_nointernetconnection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        } else {
            switch (id) {
                case R.id.expresscasecreate_ll:
                    // to initiate the Xpress case creation
                    if (Pref.getIn().getExpress_flow().equals("n")) {
                        Validation valid = new Validation();
                        valid.alertMessageDialog(
                                this,
                                getString(R.string.alert),
                                getString(R.string.you_dont_have_access_to_create_xpress_case)
                                        + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref
                                        .getIn().getCaseName()));
                    } else {
                        // Non-guest users are checked against getSync_updatedate, not the guest
                        // sync date.
                        if (Pref.getIn().getVersion() == 0 || Pref.getIn().getVersion() < 88 || Pref.getIn().getSync_updatedate().equals("")) {
                            alertSyncDialog();
                        } else {
                            // These flags outlive this click. loadScreens, callHomeFn and
                            // iconSyncalert read them later to pick the direct, express or
                            // standard first step.
                            isDirect = false;
                            isXpress = true;
                            callMain(1);
                        }
                    }
                    break;
                case R.id.directcasecreate_ll:
                    // to initiate the Direct case creation
                    if (Pref.getIn().getDirect_flow().equals("n")) {
                        Validation valid1 = new Validation();
                        valid1.alertMessageDialog(
                                this,
                                getString(R.string.alert),
                                getString(R.string.you_dont_have_access_to_create_direct_case)
                                        + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref
                                        .getIn().getCaseName()));
                    } else {
                        if (Pref.getIn().getVersion() == 0 || Pref.getIn().getVersion() < 88 || Pref.getIn().getSync_updatedate().equals("")) {
                            alertSyncDialog();
                        } else {
                            isDirect = true;
                            isXpress = false;
                            callMain(1);
                        }
                    }
                    break;
                case R.id.casecreate_ll:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Create Case icon Click|Menu", "");
                    if (Pref.getIn().getCreate_case_flow().equals("n")) {
                        Validation valid2 = new Validation();
                        if (Pref.getIn().isIsMnova()) {
                            valid2.alertMessageDialog(
                                    this,
                                    getString(R.string.alert),
                                    getString(R.string.you_dont_have_access_to_create_case)
                                            + getString(R.string.case_text_mnova));
                        } else {
                            valid2.alertMessageDialog(
                                    this,
                                    getString(R.string.alert),
                                    getString(R.string.you_dont_have_access_to_create_case)
                                            + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref
                                            .getIn().getCaseName()));
                        }
                    } else {
                        if (Pref.getIn().getVersion() == 0 || Pref.getIn().getVersion() < 88 || Pref.getIn().getSync_updatedate().equals("")) {
                            alertSyncDialog();
                        } else {
                            // Standard creation clears both flags, so a flow picked earlier does
                            // not carry over.
                            isDirect = false;
                            isXpress = false;
                            callMain(1);
                        }
                    }

                    break;
                case R.id.userDetails:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "User Details Click|Menu", "");
                    // Navigate to UserDetailsActivity
                    i = new Intent(this, UserDetailsActivity.class);
                    break;
                case R.id.ivUserPic:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "User Details Click|Menu", "");
                    // Navigate to UserDetailsActivity
                    i = new Intent(this, UserDetailsActivity.class);
                    break;
                case R.id.chat_bot:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "ChatBot text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, ChatSupportActivity.class);

                    break;
                case R.id.sharetheapp:
                    // Share the app link
                    String app_url = getPackageName();
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Meltevel Auto");
                    sendIntent
                            .putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Try this awesome app on Google Play! , It is easy to use solution for inspection/valuation for authorized users \n"
                                            + "https://play.google.com/store/apps/details?id=" + app_url);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                    break;
                case R.id.change_language:
                    Utility.eventTrack(this, "Home Screen|Agent",
                            "Language Change button click|Menu", "");
                    languagePopup();
                    break;
                case R.id.privacy:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Privacy text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, AppPrivacyAcivity.class);
                    i.putExtra("from", "privacy");
                    break;
                case R.id.payment_policy:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Payment Policy text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, AppPrivacyAcivity.class);
                    i.putExtra("from", "payment");
                    break;
                case R.id.help:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Help Line text click|Menu", "");
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                    i = new Intent(this, HelpLineActivity.class);
                    break;
                case R.id.settings:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Settings Click|Menu", "");
                    i = new Intent(this, ManageSettingsAcivity.class);

                    break;

                case R.id.submittedCases_ll:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Create Case icon Click|Menu", "");
                    if (Utility.checkInternetConnection(this)) {
                        i = new Intent(this, SubmittedCasesActivity.class);
                        if (Pref.getIn().isBGVVuser())
                            i = new Intent(this, BGVSubmittedCasesActivity.class);
                    } else {
                        Utility.serviceParams(this);
                        Toast.makeText(
                                this,
                                this.getResources()
                                        .getString(
                                                R.string.toast_nointernetconnection),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.pendingCases_ll:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Pending Cases button click|Menu", "");
                    i = new Intent(this, InternalTabsActivity.class);
                    if (Pref.getIn().isBGVVuser())
                        i = new Intent(this, BGVPendingCasesActivity.class);

                    break;
                case R.id.assignedcases_ll:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Submitted Cases button click|Menu", "");
                    if (Utility.checkInternetConnection(this)) {
                        // Assigned cases open InternalCaseActivity by default,
                        // AssignedCasesActivity when on_duty is y, and the BGV screen for BGV
                        // users, with each later check overriding the earlier one.
                        i = new Intent(this, InternalCaseActivity.class);
                        if (Pref.getIn().getOn_duty().equalsIgnoreCase("y"))
                            i = new Intent(this, AssignedCasesActivity.class);
                        if (Pref.getIn().isBGVVuser())
                            i = new Intent(this, BGVAssignedCaseActivity.class);
                    } else {
                        Utility.serviceParams(this);
                        Toast.makeText(
                                this,
                                this.getResources()
                                        .getString(
                                                R.string.toast_nointernetconnection),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case R.id.tutotrial_ll:
                    // Navigate to TutorialActivity
                    i = new Intent(this, TutorialsActivity.class);
                    break;

                case R.id.logout:
                    Utility.eventTrack(this,
                            "Home Screen|"
                                    + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"),
                            "Logout Click|Menu", "");

                    try {
                        if (Utility.checkInternetConnection(this)) {
                            if (MyService.mRunning || FolderSyncService.mRunning
                                    || IconSyncService.isServiceRunning) {
                                final Validation valid = new Validation();

                                if (IconSyncService.isServiceRunning)
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            getString(R.string.icon_sync_in_bg_pls_try_later));

                                else if (Pref.getIn().isIsMnova())
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            (MyService.mRunning) ? getString(R.string.case_submitting_in_bg_pls_try_later_mnova)
                                                    : getString(R.string.folder_sync_in_bg_pls_try_later));
                                else
                                    valid.alertMessageDialog(
                                            this,
                                            getString(R.string.alert),
                                            (MyService.mRunning) ? getString(R.string.case_submitting_in_bg_pls_try_later)
                                                    : getString(R.string.folder_sync_in_bg_pls_try_later));

                            } else logout();
                        } else {
                            Utility.serviceParams(this);
                            Toast.makeText(
                                    this,
                                    this.getResources().getString(
                                            R.string.toast_nointernetconnection),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                case R.id.notificationTray:
                    i = new Intent(this, NotificationTrayActivity.class);
                    break;
                case R.id.offlinecamera_ll:
                    // Navigate to ImagesActivity
                    i = new Intent(this, ImagesActivity.class);
                    break;
            }
        }
        if (null != i) {
            // Restores the menu icon and closes the drawer before launching. CLEAR_TOP reuses an
            // instance of the target already in the back stack.
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);
            mDrawerLayout.closeDrawer(GravityCompat.START);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }
    }

    public void languagePopup() {
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Language Change popup dialog", "");

        // The dialog is six sevenths of the screen width, for example 925 px on a 1080 px screen.
        int width = getResources().getDisplayMetrics().widthPixels;
        final Dialog dialog = new Dialog(HomeBaseActivity.this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_language);
        dialog.getWindow().setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView hindi_tv = (TextView) dialog.findViewById(R.id.hindi_tv);
        TextView english_tv = (TextView) dialog.findViewById(R.id.english_tv);

        // The active language is shown in red and the other in blue. Only the values hi and en are
        // handled.
        if (Pref.getIn().getLang().equalsIgnoreCase("hi")) {
            hindi_tv.setTextColor(getResources().getColor(R.color.txt_red));
            english_tv.setTextColor(getResources().getColor(R.color.txt_blue));
        } else {
            hindi_tv.setTextColor(getResources().getColor(R.color.txt_blue));
            english_tv.setTextColor(getResources().getColor(R.color.txt_red));
        }

        hindi_tv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // Picking the active language only shows a toast. Picking the other stores it
                // through setNewLocale and restarts the matching home screen in a fresh task.
                if (Pref.getIn().getLang().equalsIgnoreCase("hi")) {
                    Toast.makeText(HomeBaseActivity.this, getResources().getString(R.string.already_hindi_selected), Toast.LENGTH_SHORT).show();
                } else {
                    LocaleManager.setNewLocale(HomeBaseActivity.this, "hi");
                    Intent intent;
                    // Guests return to the guest HomeActivity, and everyone else to the main
                    // HomeActivity.
                    if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                        intent = new Intent(HomeBaseActivity.this, com.meltevel.adroitauto.guestuser.HomeActivity.class);
                    } else {
                        intent = new Intent(HomeBaseActivity.this, HomeActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    finish();

                }
            }
        });

        english_tv.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                if (Pref.getIn().getLang().equalsIgnoreCase("en")) {

                    Toast.makeText(HomeBaseActivity.this, getResources().getString(R.string.already_english_selected), Toast.LENGTH_SHORT).show();
                } else {
                    LocaleManager.setNewLocale(HomeBaseActivity.this, "en");
                    Intent intent;
                    if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                        intent = new Intent(HomeBaseActivity.this, com.meltevel.adroitauto.guestuser.HomeActivity.class);
                    } else {
                        intent = new Intent(HomeBaseActivity.this, HomeActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    finish();
                }
            }
        });

        // The dialog stays hidden while the update popup is flagged as open.
        if (!isFinishing() && !updatePopShow) {
            dialog.show();
        }
    }


    public void callMain(int from) {
        // From Android 13 the notification permission has to be granted before the rest of the
        // chain runs. A grant comes back through onRequestPermissionsResult, which calls
        // permissionCheck(1) whatever the original from value was.
        boolean notification_per = ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (notification_per) {
                permissionCheck(from);
            } else {
                alertMessageDialog(29);
            }
        } else {
            permissionCheck(from);
        }
    }


    void permissionCheck(int from) {

        // Each permission is asked for in a fixed order: location, camera, then audio and contacts
        // for non-guests. Only the first missing one is prompted, and its result handler prompts
        // for the next.
        boolean loc_perm = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean camera_per = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean audio_per = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        boolean cotacts_per = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

        // Guests need only location and camera before loadScreens.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            if (loc_perm) {
                if (camera_per) {
                    if (from == 1) {
                        loadScreens();
                    }
                } else {
                    alertMessageDialog(2);
                }
            } else {
                alertMessageDialog(6);
            }
        } else {
            if (loc_perm) {
                if (camera_per) {
                    if (audio_per) {
                        if (cotacts_per) {
                            if (from == 1) {
                                loadScreens();
                            }
                        } else {
                            // Customers may go on without contacts; other users are asked for them
                            // with dialog 5.
                            if (!Pref.getIn().isCustomer()) {
                                alertMessageDialog(5);
                            } else {
                                if (from == 1) {
                                    loadScreens();
                                }
                            }
                        }
                    } else {
                        alertMessageDialog(3);
                    }
                } else {
                    alertMessageDialog(2);
                }
            } else {
                alertMessageDialog(6);
            }

        }
    }

    void showProgressDialogHomeActivity(final String msg) {
        try {
            // Skips the loader while the activity is finishing. The second argument is always
            // empty.
            if (!isFinishing()) {
                showProgress_Loader(msg, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void dismissDialogHomeBaseActivity() {
        try {
            if (!isFinishing())
                dismiss_Loader();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showProgress_Loader(String message, String t) {
        // The first call creates and shows the loader. Later calls only change its text, so a sync
        // chain keeps one dialog on screen and swaps messages from step to step.
        if (progress_loader == null) {
            progress_loader = new ProgressDialog_Loader(this, R.style.ProgressDialog);
            progress_loader.setwidth();
            progress_loader.setdata(message, t);
            progress_loader.setCancelable(false);
            progress_loader.show();
        } else
            progress_loader.setdata(message, t);
    }

    public void dismiss_Loader() {
        // The loader is set to null only after it is actually dismissed, so the next
        // showProgress_Loader builds a new one.
        if (!isFinishing() && progress_loader != null && progress_loader.isShowing()) {
            progress_loader.dismiss();
            progress_loader = null;
        }
    }


    public void getMMV() {
        // All sync tables except icons are cleared before the request, so they stay empty if the
        // chain stops early.
        LocalDB.getInstance(HomeBaseActivity.this).deleteSyncDataTablesExceptIcons();
        // Starts a new template total for the progress text of this sync.
        totaltemplateDataList = new ArrayList<>();
        mmvflag = true;
        syncDone = true;
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_mmmv));

        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("mobile", Pref.getIn().getPhone_number());
        map.put("action", getResources().getString(R.string.mmv));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process mmv api call", "loadmodels");
        mmvArrayList.clear();
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {

                try {
                    JSONObject obj = new JSONObject(res);
                    int status = obj.getInt("status");
                    if (status == 1) {
                        try {

                            JSONArray categoriesArray = obj.getJSONArray("categories");
                            // Flattens the category, type, make, model and variant tree into one
                            // MMV row per variant. For example, one type with two makes of one
                            // model and three variants each gives 6 rows; a level with no children
                            // gives none.
                            for (int i = 0; i < categoriesArray.length(); i++) {
                                String cat_id = categoriesArray.getJSONObject(i).getString("id");
                                JSONArray typesArray = categoriesArray.getJSONObject(i).getJSONArray("types");

                                if (typesArray.length() > 0) {
                                    for (int j = 0; j < typesArray.length(); j++) {
                                        String type_id = typesArray.getJSONObject(j).getString("id");
                                        JSONArray makesArray = typesArray.getJSONObject(j).getJSONArray("makes");

                                        if (makesArray.length() > 0) {
                                            for (int k = 0; k < makesArray.length(); k++) {
                                                String make_name = makesArray.getJSONObject(k).getString("name");
                                                String make_id = makesArray.getJSONObject(k).getString("id");

                                                JSONArray modelsArray = makesArray.getJSONObject(k).getJSONArray("models");

                                                if (modelsArray.length() > 0) {
                                                    for (int l = 0; l < modelsArray.length(); l++) {
                                                        String model_name = modelsArray.getJSONObject(l).getString("name");
                                                        String model_id = modelsArray.getJSONObject(l).getString("id");

                                                        JSONArray varientarray = modelsArray.getJSONObject(l).getJSONArray("variants");

                                                        if (varientarray.length() > 0) {
                                                            for (int m = 0; m < varientarray.length(); m++) {
                                                                MMV mmv = new MMV();
                                                                mmv.setCat_id(cat_id);
                                                                mmv.setType_id(type_id);
                                                                mmv.setMake_id(make_id);
                                                                mmv.setMake_name(make_name);
                                                                mmv.setModel_id(model_id);
                                                                mmv.setModel_name(model_name);
                                                                mmv.setVariant_name(varientarray.getJSONObject(m).getString("name"));
                                                                mmv.setVariant_id(varientarray.getJSONObject(m).getString("id"));
                                                                mmvArrayList.add(mmv);
                                                            }
                                                        }
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // Rows found: the MMV data is stored and the branch-user sync starts
                            // again from page 1. No rows: the chain stops and the loader closes.
                            if (mmvArrayList.size() > 0) {
                                LocalDB.getInstance(HomeBaseActivity.this).insertAllMMV(mmvArrayList);
                                branchuser_pagination = 1;
                                get_branch_users();
                            } else {
                                mmvflag = false;
                                dismissDialogHomeBaseActivity();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            mmvflag = false;
                            dismissDialogHomeBaseActivity();
                        }
                    } else if (status == 90) {
                        mmvflag = false;
                        dismissDialogHomeBaseActivity();
                        Utility.forceLogoutAlert(HomeBaseActivity.this, obj.getString("popup_header"), obj.getString("popup_description"));
                    } else {
                        mmvflag = false;
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, obj);
                        dismissDialogHomeBaseActivity();
                    }
                } catch (Exception t) {
                    t.printStackTrace();
                    mmvflag = false;
                    if (!isFinishing()) {
                        new Validation().showErrorAlert("Alert", t.getMessage(), HomeBaseActivity.this, null, null);
                        dismissDialogHomeBaseActivity();
                    }
                }

            }

            @Override
            public void onFailure(String errorMsg) {
                if (!isFinishing()) {
                    mmvflag = false;
                    new Validation().showErrorAlert("Alert", errorMsg, HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();

                }
            }
        });
    }

    public void get_branch_users() {

        // The loader message is updated on every page, since this method runs once per page.
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_branchusers));

        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("mobile", Pref.getIn().getPhone_number());
        map.put("page", "" + branchuser_pagination);
        map.put("action", getResources().getString(R.string.branchusersnew));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process branch user api call", "branch_users");
        // Cleared on the main thread before each page, so LoadUsers starts from empty lists and
        // saves only the rows of the current page.
        branchUsersArrayList.clear();
        aggregatorClientArrayList.clear();
        businessTypeArrayList.clear();
        productTypeArrayList.clear();
        productSubTypeArrayList.clear();

        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                // Parsing runs on a background thread in LoadUsers, which then decides on the next
                // page or the next step.
                LoadUsers loadUsers = new LoadUsers(res);
                loadUsers.execute();
            }

            @Override
            public void onFailure(String errorMsg) {
                new Validation().showErrorAlert(getString(R.string.alert), errorMsg, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
                mmvflag = false;
            }
        });

    }


    public void insertAllAggregatorClient(final List<AggregateClients> aggregateClientsList, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // from 0 replaces the stored aggregator clients; any other value appends to them.
                if (from == 0)
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();

                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregateClientsList);

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // insertion failures are ignored
                    }

                });


    }

    public void saveBranchUsers(int show_preview_image, int preview_image_timer, String client_id, String client_name, String client_cat_id, String clinet_payment_mode, String ro_payment_mode,
                                String bo_payment_mode, String is_aggregate_client, String location_list_applicable, String location_list, String express_flow_eligible, String direct_flow, BM ro_objnew, BM bo_objnew,
                                BM bmobj, BE beobj, String ref_no_mandatory, String vahan_flow_eligible) {
        BranchUsers branchUsers = new BranchUsers();
        // Builds one row per branch executive. The head-office fields are repeated on every row,
        // and the RO, BO, BM and BE names and ids are trimmed.
        branchUsers.setClient_name(client_name.trim());
        branchUsers.setClient_id(client_id.trim());
        branchUsers.setClient_cat_id(client_cat_id.trim());
        // Stored untrimmed, as received. The guest chain passes empty strings for the location
        // list, express, direct and vahan fields.
        branchUsers.setDirect_case(direct_flow);
        branchUsers.setRef_no_mandatory(ref_no_mandatory);
        branchUsers.setClient_payment_modes(clinet_payment_mode.trim());
        branchUsers.setLocation_list(location_list);
        branchUsers.setLocation_list_applicable(location_list_applicable.trim());
        branchUsers.setExpress_flow_eligible(express_flow_eligible);
        branchUsers.setVahan_flow_eligible(vahan_flow_eligible);
        branchUsers.setRo_name(ro_objnew.getName().trim());
        branchUsers.setRo_id(ro_objnew.getId().trim());
        branchUsers.setRo_payment_modes(ro_payment_mode.trim());
        branchUsers.setBo_name(bo_objnew.getName().trim());
        branchUsers.setBo_id(bo_objnew.getId().trim());
        branchUsers.setBo_payment_modes(bo_payment_mode.trim());
        branchUsers.setBm_id(bmobj.getId().trim());
        branchUsers.setBm_name(bmobj.getName().trim());
        branchUsers.setBm_mobile(bmobj.getMobile().trim());
        branchUsers.setBm_active(bmobj.getBm_active().trim());
        branchUsers.setBe_id(beobj.getId().trim());
        branchUsers.setBe_name(beobj.getName().trim());
        branchUsers.setBe_mobile(beobj.getMobile().trim());
        branchUsers.setBe_active(beobj.getBe_active().trim());
        branchUsers.setIs_aggregator_client(is_aggregate_client.trim());
        branchUsers.setPreview_image_timer(preview_image_timer);
        branchUsers.setShow_preview_image(show_preview_image);
        branchUsersArrayList.add(branchUsers);
    }

    public void get_freelancer_users() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_freelancer));
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("mobile", Pref.getIn().getPhone_number());
        params.put("action", getResources().getString(R.string.freelancer_users));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process freelancer_users api", "freelancer_users");
        freelancerArrayList.clear();
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            // Each entry gives a freelancer id, name, mobile and preferred
                            // clients.
                            JSONArray branchArray = jsonObject.getJSONArray("list");
                            for (int i = 0; i < branchArray.length(); i++) {
                                FreelancerData bData = new FreelancerData();
                                String id = branchArray.getJSONObject(i).getString("id");
                                String name = branchArray.getJSONObject(i).getString("name");
                                String mobile = branchArray.getJSONObject(i).getString("mobile");
                                String preferred_clients = branchArray.getJSONObject(i).getString("preferred_clients");
                                bData.setId(id);
                                bData.setName(name);
                                bData.setMobile(mobile);
                                bData.setPreferred_clients(preferred_clients);
                                freelancerArrayList.add(bData);
                            }
                            // Freelancers found: they are stored and the templates load from page
                            // 1. An empty list continues only when ignore_branch_users_response is
                            // y; otherwise a toast ends the sync.
                            if (freelancerArrayList.size() > 0) {
                                LocalDB.getInstance(HomeBaseActivity.this).insertAllFreeLancerData(freelancerArrayList);
                                template_pagination = 1;
                                get_templates();
                            } else {
                                if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                                    template_pagination = 1;
                                    get_templates();
                                } else {
                                    Toast.makeText(HomeBaseActivity.this, getResources().getString(R.string.toast_nobranchuserexist), Toast.LENGTH_SHORT).show();
                                    dismissDialogHomeBaseActivity();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogHomeBaseActivity();
                        }
                    } else if (status == 90) {
                        dismissDialogHomeBaseActivity();
                        String popup_header = jsonObject.getString("popup_header");
                        String popup_description = jsonObject.getString("popup_description");
                        Utility.forceLogoutAlert(HomeBaseActivity.this, popup_header, popup_description);
                    } else {

                        // Any other status also continues to templates when
                        // ignore_branch_users_response is y, so that flag lets the sync get past
                        // this step without freelancer data.
                        if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                            template_pagination = 1;
                            get_templates();
                        } else {
                            Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jsonObject);
                            dismissDialogHomeBaseActivity();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isFinishing())
                    {
                        Validation validation = new Validation();
                        validation.showErrorAlert(getString(R.string.screen1_branch_user), e.getMessage(), HomeBaseActivity.this, null, null);
                        dismissDialogHomeBaseActivity();
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (!isFinishing())
                {
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.alert), error, HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();
                }


            }

        });
    }

    public void saveBusinessType() {
        // Called from the IO thread inside LoadUsers and the guest chain. The old rows are cleared
        // only on page 1, and later pages append.
        if (businessTypeArrayList.size() > 0) {
            if (branchuser_pagination == 1) {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBusinessTypeExceptLogin("branchuser");
            }
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBusinessType(businessTypeArrayList);
        }
    }

    public void businessType(String branchId, JSONArray jsonArray) {
        // Each service type under each business type becomes a row tagged with the office id. A
        // malformed entry ends the loop, but the rows added before it stay.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Reset for each business entry, not for each service type, so a service without
                // request_flags keeps the value read for an earlier service of the same business.
                String request_type = "";
                JSONObject jsonOb = jsonArray.getJSONObject(i);
                String businesID = jsonOb.getString("id");
                String businesName = jsonOb.getString("name");
                JSONArray serviceTypeArray = jsonOb.getJSONArray("service_type");
                for (int st = 0; st < serviceTypeArray.length(); st++) {
                    JSONObject serviceObject = serviceTypeArray.getJSONObject(st);
                    if (serviceObject.has("request_flags")) {
                        request_type = serviceObject.getString("request_flags");
                    }
                    String servicetypeId = serviceObject.getString("id");
                    String servicetypeName = serviceObject.getString("name");
                    BusinessType dboj = new BusinessType();
                    dboj.setBusiness_id(businesID);
                    dboj.setBusiness_name(businesName);
                    dboj.setServicetype_id(servicetypeId);
                    dboj.setRequest_flag(request_type);
                    dboj.setServicetype_name(servicetypeName);
                    dboj.setClient_id(branchId);
                    dboj.setUser_from("branchuser");
                    // The duplicate check relies on BusinessType.equals. The same JSON may be
                    // parsed several times for different office ids.
                    if (!businessTypeArrayList.contains(dboj)) {
                        businessTypeArrayList.add(dboj);
                    }
                    /*******Product type*******/
                    JSONArray productArray = serviceObject.getJSONArray("product_type");
                    // Each service type then feeds its product types, and those feed their sub
                    // types, all carrying the same office, business and service ids.
                    productType(branchId, businesID, servicetypeId, productArray);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void productType(String branchId, String businesID, String servicetypeId, JSONArray productArray) {
        try {
            // One ProductType row per product under the service type, skipping rows already in the
            // list according to ProductType.equals.
            for (int i = 0; i < productArray.length(); i++) {
                JSONObject jsonObject = productArray.getJSONObject(i);
                String productId = jsonObject.getString("id");
                String productName = jsonObject.getString("name");
                ProductType productType = new ProductType();
                productType.setCat_id(branchId);
                productType.setBusiness_id(businesID);
                productType.setService_id(servicetypeId);
                productType.setType_id(productId);
                productType.setType_name(productName);
                productType.setUser_from("branchuser");
                if (!productTypeArrayList.contains(productType)) {
                    productTypeArrayList.add(productType);
                }
                JSONArray productSubTypeArray = jsonObject.getJSONArray("product_sub_type");
                productSubType(branchId, businesID, servicetypeId, productId, productSubTypeArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void productSubType(String branchId, String businesID, String servicetypeId, String productId, JSONArray productSubTypeArray) {
        try {
            // One row per sub type. The client fee is always empty, and customer_case_fee is
            // required, so an entry without it stops the remaining sub types of this product.
            for (int i = 0; i < productSubTypeArray.length(); i++) {
                JSONObject object = productSubTypeArray.getJSONObject(i);
                String subTypeId = object.getString("id");
                String subTypeName = object.getString("name");
                ProductSubTypes prodSubtypes = new ProductSubTypes();
                prodSubtypes.setCat_id(branchId);
                prodSubtypes.setBusiness_id(businesID);
                prodSubtypes.setService_id(servicetypeId);
                prodSubtypes.setProduct_id(productId);
                prodSubtypes.setSub_type_id(subTypeId);
                prodSubtypes.setSub_type_name(subTypeName);
                prodSubtypes.setClient_case_fee("");
                prodSubtypes.setCustomer_case_fee(object.getString("customer_case_fee"));
                prodSubtypes.setUser_from("branchuser");
                if (!productSubTypeArrayList.contains(prodSubtypes)) {
                    productSubTypeArrayList.add(prodSubtypes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveProductType() {
        // Page 1 clears the stored product types through deleteProductTypeExceptLogin with
        // branchuser before inserting; later pages append.
        if (productTypeArrayList.size() > 0) {
            if (branchuser_pagination == 1) {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteProductTypeExceptLogin("branchuser");
            }
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllProductType(productTypeArrayList);
        }
    }

    public void saveGuestProductType() {
        // Same as saveProductType but with guest passed to the delete call.
        if (productTypeArrayList.size() > 0) {
            if (branchuser_pagination == 1) {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteProductTypeExceptLogin("guest");
            }
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllProductType(productTypeArrayList);
        }
    }

    public void saveProductSubType() {
        // Page 1 clears stored sub types through deleteProductSubTypeExceptLogin with branchuser;
        // later pages append.
        if (productSubTypeArrayList.size() > 0) {
            if (branchuser_pagination == 1) {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteProductSubTypeExceptLogin("branchuser");
            }
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllProductSubType(productSubTypeArrayList);
        }
    }

    public void saveGuestProductSubType() {
        // Same as saveProductSubType but with guest passed to the delete call.
        if (productSubTypeArrayList.size() > 0)
        {
            if (branchuser_pagination == 1) {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteProductSubTypeExceptLogin("guest");
            }
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllProductSubType(productSubTypeArrayList);
        }
    }

    public void get_templates(){
        String totaltemplatesPagination = getResources().getString(R.string.sync_template);
        // The first page shows the bare label. Later pages show a count, for example 40/120 when
        // 40 templates are loaded out of a reported total of 120.
        if (template_pagination == 1) {
            showProgressDialogHomeActivity(totaltemplatesPagination + "....");
        } else {
            showProgressDialogHomeActivity(totaltemplatesPagination + " " + totaltemplateDataList.size() + "/" + template_total);
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("page", "" + template_pagination);
        params.put("action", getResources().getString(R.string.paginated_templates));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync proces paginated_templates api call","paginated_templates");
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                // Loadtemplate parses and stores the page in the background and then decides
                // whether to fetch another page or go on to cities.
                new Loadtemplate(response).execute();
            }
            @Override
            public void onFailure(String error) {
                new Validation().showErrorAlert(getString(R.string.alert), error,HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
                mmvflag = false;
            }
        });
    }

    public void get_cities() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_cities));
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.loadallcities));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process loadallcities api call","loadallcities");
        // BGV users reach this step directly, so the sync tables are cleared here, and all=yes
        // asks for pincodes with every city.
        if(Pref.getIn().isBGVVuser()) {
            LocalDB.getInstance(HomeBaseActivity.this).deleteSyncDataTablesExceptIcons();
            params.put("all", "yes");
        }
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            JSONArray citiesArray = jsonObject.getJSONArray("list");
                            ArrayList<Cities> arraylist = new ArrayList<>();
                            ArrayList<Pincodes> arraylistPincodes = new ArrayList<>();
                            // Each state entry lists its cities, and each city becomes a row with
                            // its state id and name. For BGV users the pincodes of the city are
                            // collected too.
                            for (int i = 0; i < citiesArray.length(); i++) {
                                String state_id = citiesArray.getJSONObject(i).getString("id");
                                String state_name = citiesArray.getJSONObject(i).getString("name");
                                JSONArray cities = citiesArray.getJSONObject(i).getJSONArray("cities");
                                for (int j = 0; j < cities.length(); j++) {

                                    Cities dboj = new Cities();
                                    String city_id = cities.getJSONObject(j).getString("id");
                                    String city_name = cities.getJSONObject(j).getString("name");
                                    dboj.setState_id(state_id);
                                    dboj.setState_name(state_name);
                                    dboj.setCity_id(city_id);
                                    dboj.setCity_name(city_name);
                                    arraylist.add(dboj);
                                    if(Pref.getIn().isBGVVuser()) {
                                        JSONArray pincodes = cities.getJSONObject(j).getJSONArray("pincodes");
                                        for (int p = 0; p < pincodes.length(); p++) {
                                            Pincodes pDb = new Pincodes();
                                            pDb.setCity_id(city_id);
                                            pDb.setState_id(state_id);
                                            String pincode_id = pincodes.getJSONObject(p).getString("id");
                                            String pincode = pincodes.getJSONObject(p).getString("pincode");
                                            pDb.setId(pincode_id);
                                            pDb.setPincode(pincode);
                                            arraylistPincodes.add(pDb);
                                        }
                                    }
                                }
                            }
                            // Cities found: they are stored, followed by pincodes or tyres. None
                            // found: the chain goes straight to tyres, whatever the user type.
                            if (arraylist.size() > 0){
                                insertAllCities(arraylist, arraylistPincodes);
                            }else{
                                getTyres();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogHomeBaseActivity();
                        }

                    }
                    else if (status == 90)
                    {
                        dismissDialogHomeBaseActivity();
                        String popup_header = jsonObject.getString("popup_header");
                        String popup_description = jsonObject.getString("popup_description");
                        Utility.forceLogoutAlert(HomeBaseActivity.this, popup_header, popup_description);
                    }
                    else
                    {
                        // For non-BGV users with ignore_branch_users_response set to y, an error
                        // status still moves on to tyres.
                        if (!Pref.getIn().isBGVVuser() && Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                            getTyres();
                        } else {
                            Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jsonObject);
                            dismissDialogHomeBaseActivity();
                        }
                    }
                } catch (Exception e) {
                    // Covers a response that is not JSON or lacks status.
                    new Validation().showErrorAlert(getString(R.string.login_cities_data),e.getMessage(), HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();
                    e.printStackTrace();
                    mmvflag = false;
                }
            }

            @Override
            public void onFailure(String error) {


                new Validation().showErrorAlert(getString(R.string.alert), error,HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
                mmvflag = false;

            }
        });
    }

    public void insertAllCities(final List<Cities> cities, final List<Pincodes> pincodesList){
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_insertingcities));
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The cities table is replaced rather than appended, since the city list comes in
                // one response.
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteCities();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllCities(cities);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // BGV users go on to pincodes. With no pincodes the sync ends here: the version is
                // set to 88, the sync date stored and the sync flag set.
                if(Pref.getIn().isBGVVuser()) {
                    if(pincodesList.size() > 0){
                        insertAllPincodes(pincodesList);
                    }else{
                        mmvflag = false;
                        // The hh pattern is the 12-hour field and no AM or PM marker is added, so
                        // 14:05 is stored as 02:05.
                        Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                        Pref.getIn().setVersion(88);
                        Pref.getIn().setSync(true);
                        if (Utility.checkInternetConnection(HomeBaseActivity.this)) {
                            // Sync ends by checking for unsent cases, except for co_user accounts.
                            // Offline, serviceParams is called instead.
                            if (!Pref.getIn().getCo_user().equals("y")) {
                                getSyncOfflineCases();
                            }
                        }
                        else {
                            Utility.serviceParams(HomeBaseActivity.this);
                        }
                        dismissDialogHomeBaseActivity();
                    }
                }else{
                    // Non-BGV users continue to tyres, declarations and language labels.
                    getTyres();
                }
            }
            @Override
            public void onError(Throwable e) {
                String logt = "cities Not inserted" + e.getMessage();
                dismissDialogHomeBaseActivity();
            }
        });
    }

    public void insertAllPincodes(final List<Pincodes> pincodesList){
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_pincodes));
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Pincodes are replaced in full, and this end of the chain writes the same
                // completion values as the no-pincode case in insertAllCities.
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deletePincodes();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllPincodes(pincodesList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                mmvflag = false;
                Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                Pref.getIn().setVersion(88);
                Pref.getIn().setSync(true);
                if (Utility.checkInternetConnection(HomeBaseActivity.this)) {
                    if (!Pref.getIn().getCo_user().equals("y")) {
                        getSyncOfflineCases();
                    }
                }
                else {
                    Utility.serviceParams(HomeBaseActivity.this);
                }
                dismissDialogHomeBaseActivity();
            }
            @Override
            public void onError(Throwable e) {
                String logt = "pincodes Not inserted" + e.getMessage();
                dismissDialogHomeBaseActivity();
            }
        });
    }

    public void getCasesCheck() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Checks for cases still waiting to sync, for the current user and category,
                // before allowing a category switch.
                table_cases1 = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv":"normal");
        }}).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }
            @Override
            public void onComplete() {
                // Cases waiting to sync block the switch with an alert. Otherwise folders are
                // checked, and only when there are none does the category sheet open.
                if (table_cases1 != null && table_cases1.size() > 0) {
                    Validation validation = new Validation();
                    if(Pref.getIn().isIsMnova()) {
                        validation.alertMessageDialog(HomeBaseActivity.this, getString(R.string.alert), getString(R.string.case_submitting_in_bg_pls_try_later_mnova));
                    }else {
                        validation.alertMessageDialog(HomeBaseActivity.this, getString(R.string.alert), getString(R.string.case_submitting_in_bg_pls_try_later));
                    }
                }
                else
                {
                    getFoldersCheck();
                 }
            }
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public void getFoldersCheck() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Folders with status 2 block the category switch just as unsent cases do.
                folderList1 = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getAllFolder("2");
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (folderList1 != null && folderList1.size() > 0) {
                            Validation validation = new Validation();
                            validation.alertMessageDialog(HomeBaseActivity.this, getString(R.string.alert), getString(R.string.folder_sync_in_bg_pls_try_later));
                        } else {
                            updateRequestDialog();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }


    public void getSyncOfflineCases() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Loads the current user's cases for the active category that are still waiting to
                // be sent.
                table_cases = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(),
                        Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        try {
                            // Nothing happens when no cases are waiting, or when a service row of
                            // type normal already exists.
                            if (table_cases != null && table_cases.size() > 0) {
                                runningServices = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getService("normal");

                                if (runningServices == null) {
                                    // If MyService reports running and is actually running,
                                    // serviceParams is called with 0. Otherwise it is started as a
                                    // foreground service online, or stopped offline.
                                    if (MyService.isServiceRunning && com.meltevel.adroitauto.utils.Utility.isMyServiceRunning(HomeBaseActivity.this, MyService.class)) {
                                        Utility.serviceParams(HomeBaseActivity.this, 0);
                                    } else {
                                        if (com.meltevel.adroitauto.utils.Utility.checkInternetConnection(context)) {
                                            try {
                                                Intent intent = new Intent(HomeBaseActivity.this, MyService.class);
                                                intent.setAction("start");

                                                // From Android 8 a background start needs
                                                // startForegroundService.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                                    ContextCompat.startForegroundService(HomeBaseActivity.this, intent);
                                                else
                                                    startService(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            Intent intent = new Intent(HomeBaseActivity.this.context, MyService.class);
                                            intent.setAction("stop");

                                            HomeBaseActivity.this.context.stopService(intent);
                                            Utility.serviceParams(HomeBaseActivity.this.context);
                                        }

                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    public void getServiceFolder() {
        runningServices1 = null;

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                runningServices1 = LocalDB.getInstance(HomeBaseActivity.this).getDb().meltevelDao().getService("offline");
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The folder sync service is started again when either its own flag says
                        // it is not running or the system shows no running instance. For example,
                        // a flag left true after the process died still leads to a restart.
                        if (!FolderSyncService.isFolderServiceRunning || !com.meltevel.adroitauto.utils.Utility.isMyServiceRunning(HomeBaseActivity.this.context, FolderSyncService.class)) {
                            // Online starts the folder sync. Offline stops it and calls
                            // serviceParams.
                            if (com.meltevel.adroitauto.utils.Utility.checkInternetConnection(HomeBaseActivity.this.context)) {
                                Intent intent = new Intent(HomeBaseActivity.this.context, FolderSyncService.class);
                                intent.setAction("start");

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    ContextCompat.startForegroundService(HomeBaseActivity.this.context, intent);
                                else
                                    HomeBaseActivity.this.context.startService(intent);
                            } else {
                                Intent intent = new Intent(HomeBaseActivity.this.context, FolderSyncService.class);
                                intent.setAction("stop");

                                HomeBaseActivity.this.context.stopService(intent);

                                Utility.serviceParams(HomeBaseActivity.this.context);

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed service-row query falls back to serviceParams with 1, like the
                        // no-folder case in getFolders.
                        Utility.serviceParams(HomeBaseActivity.this, 1);
                    }
                });
    }


    public void getTyres() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_tyres));
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.tyresdata));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process tyresdata api call", "tyresdata");
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    mmvflag = false;
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    ArrayList<TyreData> TyresDataArray = new ArrayList<>();
                    TyresDataArray.clear();
                    if (status == 1) {
                        JSONArray jsonArrayTers = jsonObject.getJSONArray("tyres");
                        // Each tyre group gives its tyre count, and each named tyre in it becomes
                        // one row.
                        for (int i = 0; i < jsonArrayTers.length(); i++) {
                            String no_tyres = jsonArrayTers.getJSONObject(i).getString("no_tyres");
                            JSONArray tyresNames = jsonArrayTers.getJSONObject(i).getJSONArray("tyre_name");
                            for (int j = 0; j < tyresNames.length(); j++) {
                                String values = "";
                                String name = tyresNames.getJSONObject(j).getString("name");
                                JSONArray jsonArrayvalus = tyresNames.getJSONObject(j).getJSONArray("values");
                                for (int k = 0; k < jsonArrayvalus.length(); k++) {
                                    // Builds the values as one string, with a comma before each
                                    // value; for example 145 and 155 give ,145,155, which becomes
                                    // 145,155 below.
                                    values = values + "," + tyresNames.getJSONObject(j).getJSONArray("values").getString(k);
                                }
                                TyreData tyreData = new TyreData();
                                tyreData.setNo_tyres(no_tyres);
                                tyreData.setTyre_name(name);
                                // drop the leading comma
                                tyreData.setTyre_values(values.isEmpty() ? "" : values.substring(1, values.length()));
                                TyresDataArray.add(tyreData);
                            }
                        }
                        // Stores only when rows were parsed, but goes on to declarations in either
                        // case.
                        if (TyresDataArray.size() > 0) {
                            LocalDB.getInstance(getApplicationContext()).insertTyres(TyresDataArray);
                        }
                        getDeclarations();
                    } else if (status == 90) {
                        mmvflag = false;
                        dismissDialogHomeBaseActivity();
                        Utility.forceLogoutAlert(HomeBaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        mmvflag = false;
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jsonObject);
                        dismissDialogHomeBaseActivity();
                    }
                } catch (Exception ex) {
                    mmvflag = false;
                    ex.printStackTrace();
                    Validation validation = new Validation();
                    validation.showErrorAlert("Tyres Data", ex.getMessage(), HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();
                }
            }

            @Override
            public void onFailure(String string) {
                mmvflag = false;
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.alert), string, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
            }
        });

    }
    public void getDeclarations() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_declaration));
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.customer_declarations));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process customer_declarations api call", "customer_declarations");
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                mmvflag = false;

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");

                    Gson gson = new Gson();
                    ArrayList<Declaration> TyresDataArray = new ArrayList<>();
                    TyresDataArray.clear();

                    if (status == 1) {
                        JSONArray jsonArrayTers = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArrayTers.length(); i++) {
                            // Gson maps each declaration entry straight onto a Declaration row.
                            TyresDataArray.add(gson.fromJson(jsonArrayTers.getJSONObject(i).toString(), Declaration.class));
                        }
                        if (TyresDataArray.size() > 0) {
                            LocalDB.getInstance(getApplicationContext()).insertDeclarations(TyresDataArray);
                        }
                        // Declarations are followed by language labels, the last step of the
                        // non-BGV chain.
                        getLanguageLables();
                    } else if (status == 90) {

                        dismissDialogHomeBaseActivity();
                        Utility.forceLogoutAlert(HomeBaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jsonObject);
                        dismissDialogHomeBaseActivity();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.alert), ex.getMessage(), HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();
                }


            }

            @Override
            public void onFailure(String string) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.alert), string, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
            }
        });
    }

    public void getLanguageLables() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_language));
        final HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.language_sync));
        Utility.eventTrack(HomeBaseActivity.this, "Home Screen|Automobile", "Sync process multi language label api call", "customer_declarations");
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                mmvflag = false;

                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");

                    ArrayList<MultiLanguage> TyresDataArray = new ArrayList<>();
                    TyresDataArray.clear();

                    if (status == 1) {
                        JSONArray jsonArrayTers = jsonObject.getJSONArray("data");
                        Type type = new TypeToken<ArrayList<MultiLanguage>>() {
                        }.getType();
                        // The whole data array is turned into MultiLanguage rows in one Gson call
                        // through the list type token.
                        ArrayList<MultiLanguage> multiLanguages = new Gson().fromJson(jsonArrayTers.toString(), type);
                        if (multiLanguages.size() > 0)
                            LocalDB.getInstance(getApplicationContext()).insertAllMultiLanguage(multiLanguages);

                        mmvflag = false;
                        // This end of the chain writes the sync date and version 88, but not the
                        // sync flag that the BGV endings set.
                        Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                        Pref.getIn().setVersion(88);

                        // The icon sync starts after a completed sync unless it is already
                        // running.
                        if (!IconSyncService.isServiceRunning) {
                            Intent intent = new Intent(HomeBaseActivity.this.context, IconSyncService.class);
                            intent.setAction("start");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                ContextCompat.startForegroundService(HomeBaseActivity.this.context, intent);
                            else
                                HomeBaseActivity.this.context.startService(intent);
                        }

                    } else if (status == 90) {
                        Utility.forceLogoutAlert(HomeBaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jsonObject);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.alert), ex.getMessage(), HomeBaseActivity.this, null, null);
                } finally {
                    // The loader closes here on every outcome of a successful call. onFailure
                    // closes it separately.
                    dismissDialogHomeBaseActivity();
                }


            }

            @Override
            public void onFailure(String string) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.alert), string, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
            }
        });

    }

    public void get_branch_users_guest() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_branchusers));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("mobile", Pref.getIn().getPhone_number());
        // The guest chain sends the same page counter as the non-guest one. alertSyncDialog and
        // loadScreens reset it to 1 before a fresh guest sync.
        hashMap.put("page", branchuser_pagination + "");
        hashMap.put("action", getResources().getString(R.string.guestbranchusersnew));
        Utility.eventTrack(this, "Agent Home Screen", "Sync process guest_branch_users api call", "guest_branch_users");
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                // These lists hold only the current page. Earlier pages are already in the
                // database, so clearing them here does not lose rows.
                branchUsersArrayList.clear();
                aggregatorClientArrayList.clear();
                businessTypeArrayList.clear();
                productTypeArrayList.clear();
                productSubTypeArrayList.clear();
                try {
                    JSONObject jobj = new JSONObject(response);
                    int status = jobj.getInt("status");
                    // Only the exact value y means more pages follow. A missing key ends the
                    // paging after this page.
                    if (jobj.has("next_page")) {
                        String nextpage = jobj.getString("next_page");
                        nextPage = nextpage.equalsIgnoreCase("y");
                    } else {
                        nextPage = false;
                    }
                    if (status == 1) {
                        try {
                            JSONObject json_list = jobj.getJSONObject("list");
                            JSONArray HO_array = json_list.getJSONArray("HO");
                            // These fall back to 0 and "n" for each head office that omits the keys
                            int show_pre = 0, preview_image = 0;
                            String ref_no = "n";
                            for (int i = 0; i < HO_array.length(); i++) {
                                String client_name = HO_array.getJSONObject(i).getString("name");
                                String client_id = HO_array.getJSONObject(i).getString("id");
                                String client_cat_id = HO_array.getJSONObject(i).getString("client_cat_id");
                                ref_no = "n";
                                show_pre = 0;
                                preview_image = 0;
                                if (HO_array.getJSONObject(i).has("ref_no_mandatory")) {
                                    ref_no = HO_array.getJSONObject(i).getString("ref_no_mandatory");
                                }
                                if (HO_array.getJSONObject(i).has("show_preview_image")) {
                                    boolean is_preview_image = HO_array.getJSONObject(i).getBoolean("show_preview_image");
                                    if (is_preview_image) {
                                        show_pre = 1;
                                    } else {
                                        show_pre = 0;
                                    }
                                }
                                if (HO_array.getJSONObject(i).has("preview_image_timer")) {
                                    preview_image = HO_array.getJSONObject(i).getInt("preview_image_timer");
                                }
                                // Payment modes start from the head office value. RO and BO
                                // entries replace them according to agr_client_level.
                                String is_aggregator = HO_array.getJSONObject(i).getString("is_aggregator_client");
                                String payment_mode_HO = HO_array.getJSONObject(i).getString("payment_modes");
                                String payment_mode_RO = payment_mode_HO;
                                String payment_mode_BO = payment_mode_HO;
                                // Aggregator clients are read only when is_aggregator_client is 1,
                                // and each one is tagged with the head office id.
                                if (is_aggregator.equalsIgnoreCase("1")) {
                                    JSONArray AC_ar = HO_array.getJSONObject(i).getJSONArray("AC");
                                    for (int j = 0; j < AC_ar.length(); j++) {
                                        AggregateClients aggregatorDetails = new Gson().fromJson(AC_ar.getJSONObject(j).toString(), AggregateClients.class);
                                        aggregatorDetails.setClient_id(client_id);
                                        aggregatorClientArrayList.add(aggregatorDetails);
                                    }
                                }
                                // The head office's business types are stored under its own id
                                // first.
                                businessType(client_id, HO_array.getJSONObject(i).getJSONArray("bussiness_type"));
                                JSONArray ro_array = HO_array.getJSONObject(i).getJSONArray("RO");
                                if (ro_array.length() > 0) {
                                    for (int j = 0; j < ro_array.length(); j++) {
                                        BM ro_office = new Gson().fromJson(ro_array.getJSONObject(j).toString(), BM.class);
                                        // agr_client_level picks the level whose business types and payment modes apply
                                        if (ro_array.getJSONObject(j).getString("agr_client_level").equalsIgnoreCase("1")) {
                                            businessType(ro_office.getId(), HO_array.getJSONObject(i).getJSONArray("bussiness_type"));
                                            payment_mode_RO = HO_array.getJSONObject(i).getString("payment_modes");
                                        } else {
                                            payment_mode_RO = ro_array.getJSONObject(j).getString("payment_modes");
                                            businessType(ro_office.getId(), ro_array.getJSONObject(j).getJSONArray("bussiness_type"));
                                        }
                                        JSONArray bo_array = ro_array.getJSONObject(j).getJSONArray("BO");
                                        if (bo_array.length() > 0) {
                                            for (int k = 0; k < bo_array.length(); k++) {
                                                BM bo_office = new Gson().fromJson(bo_array.getJSONObject(k).toString(), BM.class);
                                                String agr_client_level = bo_array.getJSONObject(k).getString("agr_client_level");
                                                JSONArray bm_array = bo_array.getJSONObject(k).getJSONArray("BM");
                                                // A branch office with level 1 takes the head
                                                // office's business types and payment modes, level 2
                                                // takes its regional office's, and any other level
                                                // uses its own.
                                                if (agr_client_level.equalsIgnoreCase("1")) {
                                                    businessType(bo_office.getId(), HO_array.getJSONObject(i).getJSONArray("bussiness_type"));
                                                    payment_mode_BO = HO_array.getJSONObject(i).getString("payment_modes");
                                                } else if (agr_client_level.equalsIgnoreCase("2")) {
                                                    businessType(bo_office.getId(), ro_array.getJSONObject(j).getJSONArray("bussiness_type"));
                                                    payment_mode_BO = ro_array.getJSONObject(j).getString("payment_modes");
                                                } else {
                                                    businessType(bo_office.getId(), bo_array.getJSONObject(k).getJSONArray("bussiness_type"));
                                                    payment_mode_BO = bo_array.getJSONObject(k).getString("payment_modes");
                                                }
                                                // A missing BM or BE level is filled with an empty
                                                // object, so each branch office still produces at
                                                // least one branch-user row.
                                                if (bm_array.length() > 0) {
                                                    for (int l = 0; l < bm_array.length(); l++) {
                                                        BM bm_office = new Gson().fromJson(bm_array.getJSONObject(l).toString(), BM.class);
                                                        JSONArray be_array = bm_array.getJSONObject(l).getJSONArray("BE");
                                                        if (be_array.length() > 0) {
                                                            for (int m = 0; m < be_array.length(); m++) {
                                                                BE be_office = new Gson().fromJson(be_array.getJSONObject(m).toString(), BE.class);
                                                                // Guest rows get empty location list, express,
                                                                // direct and vahan values.
                                                                saveBranchUsers(show_pre, preview_image, client_id, client_name, client_cat_id, payment_mode_HO, payment_mode_RO, payment_mode_BO, is_aggregator, "", "", "", "", ro_office, bo_office, bm_office, be_office, ref_no,"");
                                                            }
                                                        } else {
                                                            BE be_office = new BE();
                                                            saveBranchUsers(show_pre, preview_image, client_id, client_name, client_cat_id, payment_mode_HO, payment_mode_RO, payment_mode_BO, is_aggregator, "", "", "", "", ro_office, bo_office, bm_office, be_office, ref_no,"");
                                                        }
                                                    }
                                                } else {
                                                    BM bm_office = new BM();
                                                    BE be_office = new BE();
                                                    saveBranchUsers(show_pre, preview_image, client_id, client_name, client_cat_id, payment_mode_HO, payment_mode_RO, payment_mode_BO, is_aggregator, "", "", "", "", ro_office, bo_office, bm_office, be_office, ref_no,"");
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // The rows of this page are written on the IO thread with the same
                            // branchuser save methods as the non-guest chain, and page 1 clears
                            // the old rows first.
                            if (branchUsersArrayList.size() > 0) {
                                Completable.fromAction(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        if (branchuser_pagination == 1){
                                            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                                        }
                                        LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersArrayList);
                                        if (aggregatorClientArrayList.size() > 0) {
                                            if (branchuser_pagination == 1) {
                                                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                                            }
                                            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregatorClientArrayList);
                                        }
                                        saveBusinessType();
                                        saveProductType();
                                        saveProductSubType();
                                    }
                                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onComplete() {
                                        // When no next page is flagged, cities follow. Otherwise
                                        // the counter moves on and the same request runs for the
                                        // next page.
                                        if (!nextPage) {
                                            get_cities_guest();
                                        } else {
                                            branchuser_pagination++;
                                            get_branch_users_guest();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        dismissDialogHomeBaseActivity();
                                    }
                                });
                            } else {
                                // An empty page after page 1 just ends the paging. An empty first
                                // page means the guest has no branch users, so the sync stops with
                                // a toast.
                                if (branchuser_pagination != 1) {
                                    get_cities_guest();
                                } else {
                                    Toast.makeText(HomeBaseActivity.this, getResources().getString(R.string.toast_nobranchuserexist), Toast.LENGTH_SHORT).show();
                                    dismissDialogHomeBaseActivity();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogHomeBaseActivity();
                        }

                    } else if (status == 90) {
                        dismissDialogHomeBaseActivity();
                        Utility.forceLogoutAlert(HomeBaseActivity.this, jobj.getString("popup_header"), jobj.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jobj);
                        dismissDialogHomeBaseActivity();
                    }
                } catch (Exception e) {
                    new Validation().showErrorAlert(getString(R.string.screen1_branch_user), e.getMessage(), HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();
                }
            }

            @Override
            public void onFailure(String response) {
                new Validation().showErrorAlert(getString(R.string.screen1_branch_user), response, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
            }
        });
    }
    public void get_cities_guest() {
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_cities));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.guestloadallcities));
        Utility.eventTrack(this, "Agent Home Screen", "Sync process guestloadallcities api call", "guestloadallcities");
        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    int status = jobj.getInt("status");
                    if (status == 1) {
                        try {
                            JSONArray jarray = jobj.getJSONArray("list");
                            ArrayList<Cities> cities = new ArrayList<>();
                            for (int i = 0; i < jarray.length(); i++) {
                                // Same state and city layout as get_cities, without pincodes.
                                String state_id = jarray.getJSONObject(i).getString("id");
                                String state_name = jarray.getJSONObject(i).getString("name");
                                JSONArray city_array = jarray.getJSONObject(i).getJSONArray("cities");
                                for (int j = 0; j < city_array.length(); j++) {
                                    Cities city = new Cities();
                                    String city_id = city_array.getJSONObject(j).getString("id");
                                    String city_name = city_array.getJSONObject(j).getString("name");
                                    city.setState_id(state_id);
                                    city.setState_name(state_name);
                                    city.setCity_id(city_id);
                                    city.setCity_name(city_name);
                                    cities.add(city);
                                }
                            }
                            // The sync date and flag are written only when at least one city
                            // arrives. An empty list stores nothing and closes the progress dialog.
                            if (cities.size() > 0) {
                                Utility.eventTrack(HomeBaseActivity.this, "Agent Home Screen", "Sync process ended", DateFormat.format("dd-MM-yyyy hh:mm:ss", new java.util.Date()).toString());
                                LocalDB.getInstance(getApplicationContext()).insertAllCities(cities);
                                // Version 88, the guest sync date and the sync flag are what
                                // onNavClick and loadScreens check before letting a guest open a
                                // case.
                                Pref.getIn().setVersion(88);
                                Pref.getIn().setSync_updatedate_guest(DateFormat.format("dd-MM-yyyy hh:mm:ss", new java.util.Date()).toString());
                                Pref.getIn().setSync(true);
                                dismissDialogHomeBaseActivity();
                            } else {
                                dismissDialogHomeBaseActivity();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogHomeBaseActivity();
                        }
                    } else if (status == 90) {
                        dismissDialogHomeBaseActivity();
                        Utility.forceLogoutAlert(HomeBaseActivity.this, jobj.getString("popup_header"), jobj.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, jobj);
                        dismissDialogHomeBaseActivity();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new Validation().showErrorAlert(getString(R.string.login_cities_data), e.getMessage(), HomeBaseActivity.this, null, null);
                    dismissDialogHomeBaseActivity();
                }
            }

            @Override
            public void onFailure(String response) {
                new Validation().showErrorAlert(getString(R.string.login_cities_data), response, HomeBaseActivity.this, null, null);
                dismissDialogHomeBaseActivity();
            }
        });
    }
    public void logout() {
        LocaleManager.setLocale(this);
        // Clears any flag left by an earlier attempt, so the confirmation starts clean.
        logoutFlag=false;
        String title = getResources().getString(R.string.logout_title);
        String message = getResources().getString(R.string.logout_message);
        // The cancel text goes in the first button slot, whose btn_close only dismisses; the ok
        // text goes in the second, whose btn_ok goes ahead.
        String pos_btn = getResources().getString(R.string.cancel);
        String nev_btn = getResources().getString(R.string.ok);
        // The on-duty message differs because confirming then also turns duty off.
        if (Pref.getIn().isDuty_enable())
            message = getResources().getString(R.string.logout_message_onduty);
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(true, title, message, pos_btn, nev_btn);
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
                // On duty, the logout waits for the duty-off report: performClick turns the switch
                // off, toogleDutyCode requests a fix, and onLocationChanged sends the report and
                // then calls logoutUser. If permissions or GPS are missing, the switch reverts and
                // no logout happens.
                if (Pref.getIn().isDuty_enable()) {
                    logoutFlag =true;
                    deleteFlag = false;
                    toggleFlag = false;
                    duty_switch.performClick();
                } else
                    logoutUser();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        if(!this.isFinishing()){
            alert_dialog.show();
        }
    }

    /**
     * Same flow as logout(), but confirming ends in deleteUserAccount. When on duty it too goes
     * through the duty switch, with the same flags as a logout plus deleteFlag, so that
     * onLocationChanged sends the deletion request instead of logging out.
     */
    public void deleteAccount() {
        LocaleManager.setLocale(this);
        // Clears a flag left by an earlier attempt before the confirmation is shown.
        logoutFlag=false;
        String title = getResources().getString(R.string.delete_account_title);
        String message = getResources().getString(R.string.delete_account_message);
        String pos_btn = getResources().getString(R.string.cancel);
        String nev_btn = getResources().getString(R.string.offline_delete);

        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(true, title, message, pos_btn, nev_btn);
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
                if (Pref.getIn().isDuty_enable()) {
                    logoutFlag =true;
                    deleteFlag = true;
                    toggleFlag = false;
                    duty_switch.performClick();
                }else
                    deleteUserAccount();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        if(!this.isFinishing()){
            alert_dialog.show();
        }
    }

    public void logoutUser() {
        // The shared loader in Utility is cleared before this activity shows its own.
        Utility.progressDialog_loader = null;
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_logout));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        // other_user_login tells the server the login kind: 1 for customers, 2 for guests, and
        // empty for everyone else.
        if(Pref.getIn().isCustomer()) {
            params.put("other_user_login", "1");
        }else if( Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            params.put("other_user_login", "2");
        } else {
            params.put("other_user_login", "");
        }

        params.put("action", getResources().getString(R.string.app_logout));

        Utility.eventTrack(this, "Home Screen|Automobile", "Sync process app_logout api call", "app_logout");

        RetrofitClient.getInstance().apiCall(HomeBaseActivity.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                int status = 0;
                // Read before Pref.clearData runs below, because the finally block still needs the
                // value after the stored data is gone.
                boolean isMnova = Pref.getIn().isIsMnova();
                try {
                    JSONObject reader = new JSONObject(res);
                    status = reader.getInt("status");
                    // Read before the status check. A response without "details" throws into the
                    // outer catch, which shows the data error; no logout step runs even when status is 1.
                    String details = reader.getString("details");

                    if (status == 1) {
                        // Stops the submission, folder sync and icon sync services before the data
                        // they use is deleted.
                        Intent imei_in_service = new Intent(HomeBaseActivity.this, MyService.class);
                        imei_in_service.setAction("stop");
                        stopService(imei_in_service);

                        Intent folder_service = new Intent(HomeBaseActivity.this, FolderSyncService.class);
                        folder_service.setAction("stop");
                        stopService(folder_service);

                        Intent icon_service = new Intent(HomeBaseActivity.this, IconSyncService.class);
                        icon_service.setAction("stop");
                        stopService(icon_service);

                        // From Android 6 all scheduled jobs are cancelled. Older versions disable
                        // the connectivity receiver instead. The string jobscheduler is the value
                        // of Context.JOB_SCHEDULER_SERVICE.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                            ((JobScheduler)getSystemService("jobscheduler")).cancelAll();
                        } else {
                            ComponentName componentName=new  ComponentName(getApplicationContext(),ConnectivityReceiver.class);
                            getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        }

                        try {
                            // Logged-out status, preferences and data tables are cleared together.
                            // A failure here is only logged, and the login screen still opens
                            // below.
                            Pref.getIn().setUserLoginStatus(false);
                            Pref.clearData();
                            LocalDB.getInstance(HomeBaseActivity.this).deleteDataTables();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            nMgr.cancelAll();
                            // Opens login in a new task that clears the old one, so Back cannot
                            // return to a logged-out screen.
                            Intent intent1 = new Intent(HomeBaseActivity.this, LoginActivityNew.class);
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        Validation validation = new Validation();
                        // A non-success status shows the server's details text and keeps the user
                        // logged in.
                        validation.showErrorAlert("Logout!", details, HomeBaseActivity.this, null, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    new Validation().showErrorAlert("Logout!", getString(R.string.data_connection_error), HomeBaseActivity.this, null, null);
                } finally {
                    dismissDialogHomeBaseActivity();
                    //for mnova
                    if (isMnova && status == 1) {
                        // For isIsMnova users a successful logout also removes this task.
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

    public void deleteUserAccount() {
        Utility.progressDialog_loader = null;
        showProgressDialogHomeActivity(getResources().getString(R.string.sync_delete_user));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        // Sends the stored mobile number with the employee id for the deletion request.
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
                    // On success the server's message is shown; the user stays logged in, and no
                    // local data is cleared here.
                    if (status == 1) {
                        final String message = reader.getString("message");
                        alertMessageDialog(getString(R.string.menu_delete_account), message);
                    } else {
                        Validation validation = new Validation();
                        validation.showErrorAlert(getString(R.string.menu_delete_account), details, HomeBaseActivity.this, null, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the loader on every outcome, including a response that cannot be
                    // parsed, which is only logged.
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
            // Dark status-bar icons are requested for the light toolbar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

    }
    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and unlocks it. Only a closed drawer lets Back leave
        // the screen.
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
        // The back arrow inside the drawer closes it and restores the menu icon. It does nothing
        // when the drawer is closed.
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
            childAt.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.menu);

            // The toolbar button toggles the drawer and swaps the icon, showing the arrow while
            // the drawer is open.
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
                    // Once the drawer starts settling open, it is locked open, so swipes cannot
                    // close it. Only the code paths that set LOCK_MODE_UNDEFINED release it.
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
        if (requestCode == REQUEST_CODE_PERMISSIONS_LOCATION) {
            // Fine and background results are told apart by name, since both requests use code
            // 101.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equalsIgnoreCase(
                        android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so a value of 0 or more
                    // means granted.
                    if (grantResults[i] >= 0) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.permission_foreground_allowed), Toast.LENGTH_SHORT).show();
                    } else {
                        alertPermissionDialog(2);
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
                        // A denied fine location ends the loop, so a background result in the same
                        // array is skipped.
                        return;
                    }
                } else if (permissions[i].equalsIgnoreCase(
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    // A granted background location goes straight on to the duty change. From
                    // Android 11 fine is asked for alone, so that answer carries no background
                    // entry, and the user has to tap the switch again.
                    if (grantResults[i] >= 0) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.permission_background_allowed), Toast.LENGTH_SHORT).show();
                        toogleDutyCode();
                    }else {
                        // Below Android 10 background location is not a separate permission, so a
                        // denial there does not block the duty change.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                            alertPermissionDialog(3);
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.permission_background_denied), Toast.LENGTH_SHORT).show();
                        }  else
                            toogleDutyCode();
                    }
                }
            }

        } else if (requestCode == PERMISSION_REQUEST_CODE_AUDIO) {
            boolean cameraAccepted = false;
            boolean contactAccepted = false;
            // Despite its name, cameraAccepted holds whether RECORD_AUDIO is granted. The chain
            // then prompts for contacts unless the user is a customer.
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
        } else if (requestCode == PERMISSION_REQUEST_CODE_CAMERA) {
            boolean cameraAccepted = false;
            boolean contactAccepted = false;
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                    cameraAccepted = true;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    contactAccepted = true;

                // Guests need only the camera, so after a camera grant their chain ends; other
                // users are prompted for audio, then contacts.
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

        } else if (requestCode == PERMISSION_REQUEST_CODE_GALLERY) {
            boolean contactAccepted = false;
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
                    contactAccepted = true;

                if (!contactAccepted && !Pref.getIn().getLoginType().equalsIgnoreCase("guest") && !Pref.getIn().isCustomer())
                    alertMessageDialog(5);
            } else {
                declineAlertMessageDialog(4);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.permission_storage_denied), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PERMISSION_REQUEST_CODE_READCONTACT) {
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                declineAlertMessageDialog(6);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.permission_readcontact_denied), Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == PERMISSION_REQUEST_CODE_NOTIFICATION) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(),
                        "Notification permission allowed", Toast.LENGTH_SHORT).show();
                // A granted notification permission runs permissionCheck(1), which can open a case
                // screen once the remaining permissions are granted.
                permissionCheck(1);
            } else {
                declineAlertMessageDialog(29);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.permission_notification_denied), Toast.LENGTH_SHORT).show();
            }

        }else if (requestCode == PERMISSION_REQUEST_CODE_LOCATION) {

            // After location, the next missing permission is prompted in the same order as
            // permissionCheck: camera, then audio and contacts for non-guests.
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


        }
    }

    void toogleDutyCode() {
        // The switch has already been flipped by its click, so its state here is the one the user
        // chose.
        if (duty_switch.isChecked()) {
            duty_switch.setChecked(true);
            duty_on_off.setText(getResources().getString(R.string.on_duty));
            Pref.getIn().setDuty_enable(true);
            tracking_type = 1;
            // Duty on schedules the off-duty alarm and reports tracking type 1. Duty off reports
            // tracking type 2.
            startAlaramService();
        } else {
            duty_switch.setChecked(false);
            duty_on_off.setText(getResources().getString(R.string.off_duty));
            Pref.getIn().setDuty_enable(false);
            tracking_type = 2;
        }
        // Stores the day of the change in the dd-MM-yyyy format.
        String date1 = DateFormat.format("dd-MM-yyyy", new Date()).toString();
        Pref.getIn().setOn_duty_date(date1);

        // A single fix is requested; onLocationChanged reports it through submitLocApi.
        startLocationUpdates();

    }

    public void getNotifyCounts() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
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
                        // 0 hides the badge, 1 to 99 shows the number, and 100 or more shows 99+;
                        // for example 150 shows 99+.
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
        // Loads the picture only for https addresses of non-customer users, with disk and memory
        // caching turned off so a changed picture appears at once.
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
        // Duty is turned off, and its alarm cancelled, when the permission it needs is gone:
        // background location from Android 10, fine location before that.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationAccepted = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
            locationBackAccepted = true;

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
        // The switch is refreshed from the stored flag before the off-duty hour check below, which
        // can clear the flag again.
        refreshToggle();
        if (currentHour() > Pref.getIn().getOff_duty_time()) {
            Pref.getIn().setDuty_enable(false);
        }
        LocaleManager.setLocale(this);
        // Only non-BGV users check pending folders. Every user checks pending cases.
        if(!Pref.getIn().isBGVVuser()) {
            getFolders();
            getSyncOfflineCases();
        }else {
            getSyncOfflineCases();
        }
        super.onResume();
    }
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getPermisionForCamerarFromScreen3() {
        // Returns true only when the camera is already granted. Otherwise it starts the request
        // with code 1111 and returns false at once, before the user answers.
        boolean camera_permision = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1111);
        } else {
            return true;
        }
        return camera_permision;

    }


    @TargetApi(Build.VERSION_CODES.M)
    public boolean getPermisionForLocationFromScreen3() {
        // Same pattern for fine location with code 7777: true only when already granted.
        boolean locationaccess_permision = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 7777);
        } else {
            return true;
        }
        return locationaccess_permision;
    }
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getpermissionaudioFromScreen3() {

        // Same pattern for audio with code 5555.
        boolean audioAccessP = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    5555);
        } else {
            audioAccessP = true;

        }
        return audioAccessP;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getPermisionForLocation() {

        // Without fine location it requests it with code 7. With it, the next missing permission
        // is prompted at once.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSION_REQUEST_CODE_LOCATION);
        } else {
            boolean camstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean audiostatus = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            boolean read_contactstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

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

    @TargetApi(Build.VERSION_CODES.M)
    public void getPermisionForCamera() {

        // Without the camera it requests it with code 1. With it, non-guests are prompted for
        // audio, then contacts.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA
        ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CODE_CAMERA);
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

    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionaudio() {

        // Without audio it requests it with code 2. With it, contacts are prompted unless the user
        // is a customer or a guest.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO
        ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    PERMISSION_REQUEST_CODE_AUDIO);
        } else {
            boolean read_contactstatus = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
            if (!Pref.getIn().isCustomer() && !Pref.getIn().getLoginType().equalsIgnoreCase("guest") && !read_contactstatus)
                alertMessageDialog(5);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionReadContact() {

        // Requests contacts with code 6. Nothing happens when it is already granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS
        ) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSION_REQUEST_CODE_READCONTACT);
        }
    }

    public void declineAlertMessageDialog(int from) {

        // The title is fixed English text, while the messages come from resources.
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
        // Case 5 shows only a settings button; every other case offers cancel and ok.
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
                alert_dialog.dismiss();
                // Open this app's system settings page so the user can grant the permission
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", HomeBaseActivity.this.getPackageName(), null);
                intent.setData(uri);
                HomeBaseActivity.this.startActivity(intent);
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
     * A single OK button is shown; both buttons only close the dialog.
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
     * 1 and 6 ask for location, 2 camera, 3 audio and 5 contacts. 19 warns that a case already
     * exists, and 29 asks for notifications.
     */
    public void alertMessageDialog(int from) {

        String title = "";
        String message = "";
        if (from == 1) {
            title = getResources().getString(R.string.permission_location);
            message = getResources().getString(R.string.permission_location_text_background);
        } else if (from == 2) {
            title = getResources().getString(R.string.permission_camera);
            // isIsMnova users see their own camera message.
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
        // Case 19 is an ordinary notice with cancel and ok. The others use the deny and accept
        // labels of a permission prompt.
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
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                // Accepting starts the matching permission request. Case 1 goes through
                // requestLocationPermission, which also covers background location.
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
                    HomeBaseActivity.this.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE_NOTIFICATION);
                } else if(from == 19){
                    // Case 19 sends the user to the cases list instead of a new case.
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
     * Without fine location, fine and background are requested together (from Android 11 fine
     * alone, as the system ignores the pair there). With fine already
     * granted, only background is requested. Both use request code 101. Only when both are granted
     * does it go on to toogleDutyCode.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestLocationPermission() {
        boolean fine_location_status = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine_location_status) {
            ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    REQUEST_CODE_PERMISSIONS_LOCATION);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                    REQUEST_CODE_PERMISSIONS_LOCATION);
        } else {
            toogleDutyCode();
        }
    }

    @Override
    public void callHomeFn() {
        // Runs nothing while the location settings check from location_services is still waiting.
        if (!autoLocationFlag) {
            // A latitude of 0.0 means no fix has been stored yet, so the user is asked to turn on
            // GPS.
            if (LocationUpdates.lat != 0.0) {
                // A running icon sync first asks the user to confirm before going on.
                if (IconSyncService.isServiceRunning) {
                    iconSyncalert();
                } else {
                    // Needs version 88 or above and a sync date. Otherwise the sync dialog is
                    // shown.
                    if (Pref.getIn().getVersion() != 0 && Pref.getIn().getVersion() >= 88 && !Pref.getIn().getSync_updatedate().equals("")) {
                        autoLocationFlag = false;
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
                            // The case flow opens as a new task that clears this one, so Back from
                            // it does not return here.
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
                // Clears the shared Utility loader before opening the case flow.
                Utility.progressDialog_loader = null;
                Intent cases = null;
                autoLocationFlag = false;
                // There is no guest branch here, so the screen follows isDirect, isXpress and
                // isIsMnova just as for other users.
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
                // Guests always resync in full: the page counter is reset to 1 and the sync tables
                // are cleared before the first branch-user page.
                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")){
                    branchuser_pagination = 1;
                    LocalDB.getInstance(HomeBaseActivity.this).deleteSyncDataTables();
                    get_branch_users_guest();
                }else {
                    // A user synced before with version 88 or above gets a lighter path. An empty
                    // icon sync date starts the icon sync.
                    if (Pref.getIn().getVersion() != 0 && Pref.getIn().getVersion() >= 88 && !Pref.getIn().getSync_updatedate().equalsIgnoreCase("")){
                        if(Pref.getIn().getIcon_sync_updatedate().equalsIgnoreCase("")){
                            if (!IconSyncService.isServiceRunning) {
                                Intent intent = new Intent(HomeBaseActivity.this.context, IconSyncService.class);
                                intent.setAction("start");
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
                        // Never synced, or an older version: the full sync chain starts from
                        // getMMV.
                        getMMV();
                    }
                }
            }
        });
        if (!HomeBaseActivity.this.isFinishing()) {
            alert_dialog.show();
        }
    }

    public String extractVideoIdFromUrl(String url) {
        String youTubeLinkWithoutProtocolAndDomain = youTubeLinkWithoutProtocolAndDomain(url);
        for (String regex : videoIdRegex) {
            Pattern compiledPattern = Pattern.compile(regex);
            Matcher matcher = compiledPattern.matcher(youTubeLinkWithoutProtocolAndDomain);
            // The last pattern can match zero characters, so the loop always returns by then. A
            // link with no usable id gives an empty string, not null.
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
            // Every occurrence of the matched prefix text is removed, not only the one at the
            // start.
            return url.replace(matcher.group(), "");
        }
        return url;
    }
    private ActivityManager.MemoryInfo getAvailableMemory() {
        // Returns the memory snapshot whose lowMemory flag doSomethingMemoryIntensive tests.
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return mi;
    }

    public void loadScreens() {
        // Clears the location-settings wait before any routing.
        autoLocationFlag = false;
        if (IconSyncService.isServiceRunning) {
            iconSyncalert();
        } else {
            if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")){
                // A guest goes straight to the new-case screen when a version of 88 or above is
                // stored and Utility.comparetime returns false for the guest sync date. Otherwise
                // the guest data is synced again from page 1.
                if(Pref.getIn().getVersion()!=0 && Pref.getIn().getVersion() >= 88 && !Utility.comparetime(Pref.getIn().getSync_updatedate_guest())){
                    autoLocationFlag = false;
                    Intent cases = new Intent(HomeBaseActivity.this, NewCaseActivity.class);
                    startActivity(cases);
                }else {
                    branchuser_pagination = 1;
                    LocalDB.getInstance(HomeBaseActivity.this).deleteSyncDataTables();
                    Utility.eventTrack(HomeBaseActivity.this,"Agent Home Screen","Sync process started",String.valueOf(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date())));
                    get_branch_users_guest();
                }
            }else {
                // A non-guest needs version 88 or above and a sync date. isDirect and isXpress,
                // set by the menu click, then choose the first step.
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
     * Called from onCreate of this base class to inflate the subclass content, so an
     * implementation must not depend on fields the subclass sets in its own onCreate.
     */
    protected abstract int getLayoutResourceId();

    @Override
    public void refreshToggle() {
        if (Pref.getIn().isDuty_enable()) {
            duty_on_off.setText(getResources().getString(R.string.on_duty));
            duty_switch.setChecked(true);
        } else {
            duty_on_off.setText(getResources().getString(R.string.off_duty));
            duty_switch.setChecked(false);
        }
    }

    /**
     * Parses one branch-user page off the main thread, fills the activity's shared lists, and then
     * stores them and picks the next request on the main thread.
     */
    public class LoadUsers extends AsyncTask<Void, Void, Void> {
        String res = "";
        boolean flag;
        int status = 0;
        int count;
        String title = "";
        String des = "";
        /**
         * This task's own next-page flag, separate from the activity's nextPage field used by the
         * guest chain.
         */
        boolean nextPage;

        public LoadUsers(String response) {
            res = response;
        }

        JSONObject object = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A parse failure leaves status at 0 and object possibly null. onPostExecute then
                // treats it as an error status.
                object = new JSONObject(res);
                status = object.getInt("status");
                if (object.has("next_page")) {
                    nextPage = object.getString("next_page").equalsIgnoreCase("y") ? true : false;
                } else nextPage = false;
                // Status 90 keeps the popup texts for the force-logout alert shown later on the
                // main thread.
                if (status == 90) {
                    title = object.getString("popup_header");
                    des = object.getString("popup_description");
                }

            } catch (Exception e) {
                e.printStackTrace();
                mmvflag = false;
            }
            if (status == 1) {
                try {
                    JSONArray array_users = object.getJSONObject("list").getJSONArray("HO");
                    // count is set but not read in this class.
                    count = array_users.length();
                    // these fall back to "n" and 0 for each head office that lacks the key
                    String refMandatory = "n";
                    int showImage = 0;
                    int time = 0;
                    for (int i = 0; i < array_users.length(); i++) {

                        String user_name = array_users.getJSONObject(i).getString("name");
                        String ho_id = array_users.getJSONObject(i).getString("id");
                        String client_cat_id = array_users.getJSONObject(i).getString("client_cat_id");
                        // Like refMandatory, this falls back to "n" for each head office.
                        String directCase = array_users.getJSONObject(i).has("direct_case") ? array_users.getJSONObject(i).getString("direct_case") : "n";
                        refMandatory = "n";
                        showImage = 0;
                        time = 0;
                        if (array_users.getJSONObject(i).has("ref_no_mandatory")) {
                            refMandatory = array_users.getJSONObject(i).getString("ref_no_mandatory");
                        }
                        if (array_users.getJSONObject(i).has("show_preview_image")) {
                            showImage = array_users.getJSONObject(i).getBoolean("show_preview_image") ? 1 : 0;
                        }
                        if (array_users.getJSONObject(i).has("preview_image_timer")) {
                            time = array_users.getJSONObject(i).getInt("preview_image_timer");
                        }
                        String ho_is_ac = array_users.getJSONObject(i).getString("is_aggregator_client");
                        String ho_payment_modes = array_users.getJSONObject(i).getString("payment_modes");
                        String location_list_applicable = array_users.getJSONObject(i).getString("location_list_applicable");
                        String location_list = array_users.getJSONObject(i).getString("location_list");
                        String express_flow_eligible = array_users.getJSONObject(i).getString("express_flow_eligible");
                        // vahan_apiaccess_app is optional and falls back to n.
                        String vahan="n";
                        if (array_users.getJSONObject(i).has("vahan_apiaccess_app")) {
                            vahan = array_users.getJSONObject(i).getString("vahan_apiaccess_app");
                        }

                        // Aggregator clients are read only when is_aggregator_client is 1, and
                        // each one is tagged with the head office id.
                        if (ho_is_ac.equalsIgnoreCase("1")) {
                            JSONArray ac = array_users.getJSONObject(i).getJSONArray("AC");
                            for (int j = 0; j < ac.length(); j++) {
                                AggregateClients aggregateClients = new Gson().fromJson(ac.getJSONObject(j).toString(), AggregateClients.class);
                                aggregateClients.setClient_id(ho_id);
                                aggregatorClientArrayList.add(aggregateClients);
                            }
                        }

                        businessType(ho_id, array_users.getJSONObject(i).getJSONArray("bussiness_type"));


                        JSONArray ro_array_users = array_users.getJSONObject(i).getJSONArray("RO");
                        if (ro_array_users.length() > 0) {
                            for (int j = 0; j < ro_array_users.length(); j++) {
                                String ro_payment_modes;
                                BM ro = new Gson().fromJson(ro_array_users.getJSONObject(j).toString(), BM.class);

                                // A regional office with level 1 takes the head office's business
                                // types and payment modes. Any other level uses its own.
                                if (ro_array_users.getJSONObject(j).getString("agr_client_level").equalsIgnoreCase("1")) {
                                    businessType(ro.getId(), array_users.getJSONObject(i).getJSONArray("bussiness_type"));
                                    ro_payment_modes = array_users.getJSONObject(i).getString("payment_modes");
                                } else {
                                    ro_payment_modes = ro_array_users.getJSONObject(j).getString("payment_modes");
                                    businessType(ro.getId(), ro_array_users.getJSONObject(j).getJSONArray("bussiness_type"));
                                }


                                JSONArray bo_array_users = ro_array_users.getJSONObject(j).getJSONArray("BO");
                                if (bo_array_users.length() > 0) {
                                    for (int k = 0; k < bo_array_users.length(); k++) {
                                        String bo_payment_modes;
                                        BM bo = new Gson().fromJson(bo_array_users.getJSONObject(k).toString(), BM.class);
                                        String bo_agr_client = bo_array_users.getJSONObject(k).getString("agr_client_level");
                                        JSONArray bm_array_users = bo_array_users.getJSONObject(k).getJSONArray("BM");

                                        // A branch office with level 1 takes the head office's
                                        // business types and payment modes, level 2 its regional
                                        // office's, and any other level its own.
                                        if (bo_agr_client.equalsIgnoreCase("1")) {
                                            businessType(bo.getId(), array_users.getJSONObject(i).getJSONArray("bussiness_type"));
                                            bo_payment_modes = array_users.getJSONObject(i).getString("payment_modes");
                                        } else if (bo_agr_client.equalsIgnoreCase("2")) {
                                            businessType(bo.getId(), ro_array_users.getJSONObject(j).getJSONArray("bussiness_type"));
                                            bo_payment_modes = ro_array_users.getJSONObject(j).getString("payment_modes");
                                        } else {
                                            businessType(bo.getId(), bo_array_users.getJSONObject(k).getJSONArray("bussiness_type"));
                                            bo_payment_modes = bo_array_users.getJSONObject(k).getString("payment_modes");
                                        }


                                        // A missing BM or BE level is filled with an empty object,
                                        // so every branch office still yields at least one row.
                                        if (bm_array_users.length() > 0) {
                                            for (int l = 0; l < bm_array_users.length(); l++) {
                                                BM bmLevel = new Gson().fromJson(bm_array_users.getJSONObject(l).toString(), BM.class);
                                                JSONArray be_array_users = bm_array_users.getJSONObject(l).getJSONArray("BE");
                                                if (be_array_users.length() > 0) {
                                                    for (int m = 0; m < be_array_users.length(); m++) {
                                                        BE beLevel = new Gson().fromJson(be_array_users.getJSONObject(m).toString(), BE.class);

                                                        saveBranchUsers(showImage, time, ho_id, user_name, client_cat_id, ho_payment_modes, ro_payment_modes, bo_payment_modes, ho_is_ac, location_list_applicable, location_list, express_flow_eligible, directCase, ro, bo, bmLevel, beLevel,refMandatory,vahan);
                                                    }
                                                } else {
                                                    BE beLevel = new BE();
                                                    saveBranchUsers(showImage, time, ho_id, user_name, client_cat_id, ho_payment_modes, ro_payment_modes, bo_payment_modes, ho_is_ac, location_list_applicable, location_list, express_flow_eligible, directCase, ro, bo, bmLevel, beLevel,refMandatory,vahan);
                                                }

                                            }
                                        } else {
                                            BM bmLevel = new BM();
                                            BE beLevel = new BE();
                                            saveBranchUsers(showImage, time, ho_id, user_name, client_cat_id, ho_payment_modes, ro_payment_modes, bo_payment_modes, ho_is_ac, location_list_applicable, location_list, express_flow_eligible, directCase, ro, bo, bmLevel, beLevel,refMandatory,vahan);
                                        }


                                    }
                                }

                            }
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A structure error marks the page as failed. onPostExecute then only closes
                    // the loader, and nothing from this page is saved.
                    flag = true;
                    mmvflag = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!flag) {
                if (status == 1) {
                    // Rows are written on the IO thread, and page 1 clears the old branch users
                    // and aggregator clients first.
                    if (branchUsersArrayList.size() > 0) {
                        Completable.fromAction(new Action() {
                            @Override
                            public void run() throws Exception {
                                if (branchuser_pagination == 1) {
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                                }
                                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersArrayList);
                                if (aggregatorClientArrayList.size() > 0) {
                                    if (branchuser_pagination == 1) {
                                        LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                                    }
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregatorClientArrayList);
                                }
                                saveBusinessType();
                                saveProductType();
                                saveProductSubType();
                            }
                        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onComplete() {
                                // When no next page is flagged, user type 1 goes to templates from
                                // page 1 and any other type to freelancer users.
                                if (!nextPage) {
                                    if (Pref.getIn().getUserType().equals("1")) {
                                        template_pagination = 1;
                                        get_templates();
                                    } else {
                                        get_freelancer_users();
                                    }
                                } else {
                                    // getActivity() reaches the outer counter, so the next
                                    // get_branch_users call sends the next page number.
                                    getActivity().branchuser_pagination++;

                                    get_branch_users();
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append("Aggregaor users nor inserted");
                                stringBuilder.append(e.getMessage());

                            }
                        });
                    } else {
                        // An empty first page ends the sync with a toast unless
                        // ignore_branch_users_response is y. An empty later page simply moves on
                        // to the next step.
                        if (branchuser_pagination == 1 && !Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                            Toast.makeText(HomeBaseActivity.this, getResources().getString(R.string.toast_nobranchuserexist), Toast.LENGTH_SHORT).show();
                            dismissDialogHomeBaseActivity();
                        } else {
                            if (Pref.getIn().getUserType().equals("1")) {
                                template_pagination = 1;
                                get_templates();
                            } else {
                                get_freelancer_users();
                            }
                        }
                    }


                } else if (status == 90) {
                    dismissDialogHomeBaseActivity();
                    Utility.forceLogoutAlert(HomeBaseActivity.this, title, des);
                } else {
                    // Any other status, including a response that failed to parse, still moves on
                    // when ignore_branch_users_response is y; otherwise the error is shown with
                    // the parsed object, which may be null.
                    if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                        if (Pref.getIn().getUserType().equals("1")) {
                            template_pagination = 1;
                            get_templates();
                        } else {
                            get_freelancer_users();
                        }
                    } else {
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, object);
                        dismissDialogHomeBaseActivity();
                    }
                }
            } else {
                dismissDialogHomeBaseActivity();
            }
        }

        /**
         * Lets the anonymous observer reach the outer activity's fields explicitly.
         */
        final HomeBaseActivity getActivity() {
            return HomeBaseActivity.this;
        }
    }

    /**
     * Parses and stores one template page off the main thread, then either asks for the next page
     * or moves on to cities.
     */
    public class Loadtemplate extends AsyncTask<Void, Void, Void> {
        String res = "";
        boolean flag;
        int status = 0;
        String title = "";
        String des = "";
        JSONObject object = null;

        public Loadtemplate(String response) {
            res = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        int count;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                object = new JSONObject(res);
                status = object.getInt("status");
                if (status == 90) {
                    title = object.getString("popup_header");
                    des = object.getString("popup_description");
                }

            } catch (Exception e) {
                e.printStackTrace();
                mmvflag = false;

            }
            if (status == 1) {
                try {
                    JSONArray array_template = object.getJSONArray("templates");

                    // The reported total is used only for the progress text; paging itself depends
                    // on the page size.
                    if (object.has("total_templates")) {
                        template_total = object.getInt("total_templates");
                    }
                    ArrayList<TemplateData> templateDataList = new ArrayList<>();
                    count = array_template.length();
                    for (int i = 0; i < array_template.length(); i++) {
                        TemplateData templateData = new TemplateData();
                        // The numeric ids are read as ints and stored as strings, so a missing or
                        // non-numeric id fails the whole page.
                        String template_id = array_template.getJSONObject(i).getInt("template_id") + "";
                        String qc_template_id = array_template.getJSONObject(i).getInt("qc_template_id") + "";
                        String client_id = array_template.getJSONObject(i).getInt("client_id") + "";
                        String product_category_id = array_template.getJSONObject(i).getInt("product_category_id") + "";
                        String product_type_id = array_template.getJSONObject(i).getInt("product_type_id") + "";
                        String product_sub_type_id = array_template.getJSONObject(i).getInt("product_sub_type_id") + "";
                        String service_type_id = array_template.getJSONObject(i).getInt("service_type_id") + "";
                        String business_type_id = array_template.getJSONObject(i).getInt("business_type_id") + "";
                        String template_json = array_template.getJSONObject(i).getString("template_json");
                        templateData.setTemplate_id(template_id);
                        templateData.setClient_id(client_id);
                        templateData.setProduct_category_id(product_category_id);
                        templateData.setProduct_type_id(product_type_id);
                        templateData.setProduct_sub_type_id(product_sub_type_id);
                        templateData.setQc_template_id(qc_template_id);
                        templateData.setService_type_id(service_type_id);
                        templateData.setBusiness_type_id(business_type_id);
                        templateData.setTemplate_json(template_json);
                        templateDataList.add(templateData);
                    }
                    // The running total for progress text grows even when a page is empty.
                    totaltemplateDataList.addAll(templateDataList);
                    if (templateDataList.size() > 0) {
                        // The page number is passed to insertAllTemplate along with the rows of
                        // this page.
                        LocalDB.getInstance(getApplicationContext()).insertAllTemplate(templateDataList, template_pagination);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    flag = true;
                    mmvflag = false;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!flag) {
                if (status == 1) {
                    // A page shorter than the stored template count is the last one. For example,
                    // with a count of 50, a page of 50 fetches another and a page of 12 moves on
                    // to cities; if the last full page is followed by an empty one, that empty
                    // page ends it.
                    if (count < Pref.getIn().getTemplate_count()) {
                        get_cities();
                    } else {
                        template_pagination++;
                        get_templates();
                    }
                } else if (status == 90) {
                    dismissDialogHomeBaseActivity();
                    Utility.forceLogoutAlert(HomeBaseActivity.this, title, des);
                } else {
                    // With ignore_branch_users_response set to y, an error status still moves on
                    // to cities.
                    if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                        get_cities();
                    } else {
                        Utility.apiErrorStatusRes(HomeBaseActivity.this, status, object);
                        dismissDialogHomeBaseActivity();
                    }
                }
            } else {
                // A failed page closes the loader and ends the chain.
                dismissDialogHomeBaseActivity();
            }

        }

    }

    /**
     * Required by ConnectionCallbacks, since location_services registers this activity on its
     * GoogleApiClient; the settings check there does not need it.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    /**
     * Required by ConnectionCallbacks; a suspended connection needs no handling here.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Required by OnConnectionFailedListener; a failed connection is not reported to the user.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

}
