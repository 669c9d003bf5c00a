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

public abstract class HomeBaseActivity extends AppCompatActivity implements locationinterface, RefreshToggle, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final int PERMISSION_REQUEST_CODE_AUDIO = 2;
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 1;
    private static final int PERMISSION_REQUEST_CODE_GALLERY = 5;
    private static final int PERMISSION_REQUEST_CODE_READCONTACT = 6;
    LocationManager locationManager;
    public Context context;
    Activity mChildActivity;
    /**
     * Static, so one count is shared by every instance of every subclass.
     */
    public static int pendingCaseCount = 0;
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 7;
    private static final int PERMISSION_REQUEST_CODE_NOTIFICATION = 29;
    public AppUpdateManager mAppUpdateManager;
    public static final int REQUEST_CODE_PERMISSIONS_LOCATION = 101;
    protected static final int REQUEST_CHECK_SETTINGS = 1;
    private long UPDATE_INTERVAL = 1000;
    private long FASTEST_INTERVAL = 1000;
    TextView txt_uname;
    TextView txt_urole;
    public ArrayList<FreelancerData> freelancerArrayList = new ArrayList<>();
    public ArrayList<BranchUsers> branchUsersArrayList = new ArrayList<>();
    public ArrayList<AggregateClients> aggregatorClientArrayList = new ArrayList<>();
    ArrayList<MMV> mmvArrayList = new ArrayList<>();
    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();
    public ArrayList<ProductType> productTypeArrayList = new ArrayList<>();
    public ArrayList<ProductSubTypes> productSubTypeArrayList = new ArrayList<>();
    public ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    List<Table_Cases> table_cases = new ArrayList<>();
    int template_pagination = 1;
    public int branchuser_pagination = 1;
    int fticons;
    ProgressDialog progressDialogFeatureIcon;
    ArrayList<TemplateData> totaltemplateDataList = new ArrayList<>();
    public boolean syncDone;
    boolean logoutFlag;
    public boolean is_critical;
    RunningServices runningServices;
    RunningServices runningServices1;
    AppCompatTextView notification_count;
    AppCompatTextView notification_count_header;
    public TextView txt_case_id;
    boolean isXpress;
    boolean isDirect;
    boolean toggleFlag;
    int template_total;
    int tracking_type = 0;
    protected DrawerLayout childAt;
    protected DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    List<Folder> folderList;
    public TextView addgallery;
    public ImageView cat_interchange;
    public ProgressDialog_Loader progress_loader;

    public static long heapMemory;
    public static long maxMemory;
    public static long availableMemory;
    public static long usedMemory;

    boolean nextPage = false;
    boolean nextPageBranch = false;
    GoogleApiClient mGoogleApiClient;
    LocationRequest mLocationRequestHighAccuracy;
    LocationRequest mLocationRequestBalancedPowerAccuracy;
    private LocationRequest mLocationRequest;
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
    boolean timeSettingPopShow;
    boolean updatePopShow;
    FrameLayout imgNotification;


    LocationCallback callback;

    int noti_count;

    MeltevelApplication addapp;

    // Heap sizes are compared in kilobytes.
    public static void calculateVMHeap() {

        long maxHeapSizeKB = Runtime.getRuntime().maxMemory() / 1024L;
        long heapSizeKB = 16384L;
        // Only a maximum of exactly 24576 KB changes the result. Any other size keeps heapSizeKB
        // at 16384; for example, a 256 MB cap (262144 KB) does.
        if (maxHeapSizeKB != 16384L) {
            if (maxHeapSizeKB == 24576L) {
                heapSizeKB = 24576L;
            } else {
                new StringBuilder().append("Unrecognized VM heap size = ").append(maxHeapSizeKB);
            }
        }
        new StringBuilder().append("Unrecognized VM heap max size = ").append(heapSizeKB);
        Runtime info = Runtime.getRuntime();

        // heapMemory is in kilobytes, but maxMemory, usedMemory and availableMemory below are in
        // bytes. Convert before comparing them.
        heapMemory = heapSizeKB;
        maxMemory = info.maxMemory();
        // Bytes the runtime has claimed for the heap, minus the unused part of that claim. For
        // example, 50 MB total with 10 MB free gives 40 MB used.
        usedMemory = info.totalMemory() - info.freeMemory();
        // Headroom before the heap reaches its cap: a 256 MB cap with 40 MB used gives 216 MB.
        // These statics are shared by every instance and are overwritten on each call.
        availableMemory = maxMemory - usedMemory;
        new StringBuilder().append("usedMemory").append(usedMemory);
        new StringBuilder().append("maxMemory").append(maxMemory);
        new StringBuilder().append("availableMemory").append(availableMemory);
    }

    public void memoryDetails() {
        // "activity" is the value of Context.ACTIVITY_SERVICE.
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Sizes in GiB
        double availGb = memoryInfo.availMem / 1.073741824E09;
        // Same 2^30 divisor as availGb, so a totalMem of 4294967296 bytes gives 4.0.
        double totalGb = memoryInfo.totalMem / 1.073741824E09;
        new StringBuilder().append(" memoryInfo.availMem ").append(memoryInfo.availMem).append("\n");
        new StringBuilder().append(" memoryInfo.lowMemory ").append(memoryInfo.lowMemory).append("\n");
        new StringBuilder().append(" memoryInfo.threshold ").append(memoryInfo.threshold).append("\n");
        new StringBuilder().append(" memoryInfo.threshold ").append(availGb).append("\n");
        new StringBuilder().append(" memoryInfo.threshold ").append(totalGb).append("\n");
    }


    InstallStateUpdatedListener installStateUpdatedListener = new
            InstallStateUpdatedListener() {
                @Override
                public void onStateUpdate(InstallState state) {
                    // Once the download finishes, the user is asked to complete the update. If the
                    // activity is already finishing, the manager reference is dropped so it is not
                    // held past this activity.
                    if (state.installStatus() == InstallStatus.DOWNLOADED) {
                        popupSnackbarForCompleteUpdate();
                        if (HomeBaseActivity.this.isFinishing()) {
                            HomeBaseActivity.this.mAppUpdateManager = null;
                        }
                    } else if (state.installStatus() == InstallStatus.INSTALLED) {
                        // The null check covers a manager already cleared by the finishing branch
                        // or by an earlier INSTALLED callback, so each manager is unregistered at
                        // most once.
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

    final String youTubeUrlRegEx = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/";
    /**
     * In each pattern, group 1 is the video id. The id is taken from "?v=" or "?vi=" up to the
     * next "&", from the "v=" parameter of a "watch?" query, from the segment after "embed/", "v/"
     * or "vi/", or from a leading run of letters, digits and hyphens. The last pattern also
     * matches an empty string.
     */
    final String[] videoIdRegex = {"\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9\\-]*)"};

}
