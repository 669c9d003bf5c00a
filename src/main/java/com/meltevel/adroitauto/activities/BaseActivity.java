/*
 * Provides an abstract base activity that puts each subclass layout inside a shared toolbar frame,
 * walks the user through runtime permissions one at a time, shows alert and update sheets, and
 * runs the data sync that fills the local database. The sync is a chain of network callbacks, and
 * each step calls the next only on success: getMMV, then paged branch users, then freelancers or
 * templates, then cities, and after cities either pincodes for BGVV users or tyres, declarations
 * and language labels. Guests use get_branch_users_guest followed by get_cities_guest. Page
 * counters, flags and the parsed lists are instance fields, so each page's database write must
 * finish before the next page is requested. The permission prompts chain through
 * onRequestPermissionsResult in a fixed order: location, camera, audio, then contacts.
 */
package com.meltevel.adroitauto.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.job.JobScheduler;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BE;
import com.meltevel.adroitauto.db.models.BM;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.BusinessType;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.Declaration;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.FreelancerData;
import com.meltevel.adroitauto.db.models.MMV;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.db.models.Pincodes;
import com.meltevel.adroitauto.db.models.ProductSubTypes;
import com.meltevel.adroitauto.db.models.ProductType;
import com.meltevel.adroitauto.db.models.RunningServices;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.db.models.TyreData;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses supply their layout through getLayoutResourceId. All sync state lives on the activity
 * instance, so a sync started from one screen is continued only by callbacks bound to that same
 * instance. Implementing ComponentCallbacks2 is what lets onTrimMemory react to memory pressure.
 */
public abstract class BaseActivity extends AppCompatActivity implements ComponentCallbacks2 {
    /**
     * Request codes 1, 2, 5, 6 and 7 are each matched by one branch of onRequestPermissionsResult.
     * The screen-3 helpers request under 1111, 7777 and 5555 instead, and none of the branches
     * below matches those codes.
     */
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 1;
    private static final int PERMISSION_REQUEST_CODE_AUDIO = 2;
    private static final int PERMISSION_REQUEST_CODE_GALLERY = 5;
    private static final int PERMISSION_REQUEST_CODE_READCONTACT = 6;
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 7;
    /**
     * Used for the foreground request (combined with background before Android 11) and for the
     * background-only request. It is public so subclasses can recognise these results.
     */
    public static final int REQUEST_CODE_PERMISSIONS_LOCATION = 101;
    /**
     * Written only by calculateVMHeap. Because they are static, every instance shares them and
     * they hold only the last measurement. heapMemory is in kilobytes, while the other three are
     * in bytes.
     */
    public static long heapMemory, maxMemory, usedMemory, availableMemory;
    /**
     * Reset to null in onCreate and set only through setCurrentChild. The toolbar back handler,
     * getMMV, get_cities and updateRequestDialog read it. While it is null, the case-step check in
     * the back handler fails and the table deletes in those methods are skipped.
     */
    Activity mChildActivity;
    private Toolbar mToolbar;
    /**
     * Found in the toolbar during onCreate, so it is null until super.onCreate has run. The same
     * holds for txt_case_id.
     */
    public TextView header;
    /**
     * Created only when the update button in updatePopup is pressed. checkUpdate dereferences it
     * without a check, so checkUpdate must not be called before that button has set it.
     */
    private AppUpdateManager mAppUpdateManager;

    /**
     * Passed to startUpdateFlowForResult, so the result of the update flow comes back to
     * onActivityResult under this code.
     */
    private static final int RC_APP_UPDATE = 11; // Request code can be any number
    public TextView txt_case_id;
    RunningServices runningServices, runningServices1;
    MeltevelApplication addapp;
    /**
     * Set to true when getMMV starts a sync. Nothing in this class sets it back to false.
     */
    public boolean syncDone;
    /**
     * The branch-user loaders empty these lists before each page and fill them while parsing, so
     * they hold only the current page when its database write runs. freelancerArrayList is emptied
     * by get_freelancer_users instead.
     */
    public ArrayList<FreelancerData> freelancerArrayList = new ArrayList<>();
    public ArrayList<BranchUsers> branchUsersArrayList = new ArrayList<>();
    public ArrayList<AggregateClients> aggregatorClientArrayList = new ArrayList<>();
    ArrayList<MMV> mmvArrayList = new ArrayList<>();
    ArrayList<GeneralPojo> aggregatorList = new ArrayList<>();
    public ArrayList<ProductType> productTypeArrayList = new ArrayList<>();
    public ArrayList<ProductSubTypes> productSubTypeArrayList = new ArrayList<>();
    public ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    /**
     * The container inside activity_main_new that receives the subclass layout at index 0. It is
     * assigned in onCreate.
     */
    LinearLayout childAt;
    int fticons;
    ProgressDialog progressDialogFeatureIcon;
    /**
     * Filled on an io thread by getSyncOfflineCases and read in that method's onComplete on the
     * main thread. Completion guarantees that the read comes after the write.
     */
    List<Table_Cases> table_cases = new ArrayList<>();
    public Context context;
    //templates
    int template_pagination = 1, template_total;
    //Branch users
    public int branchuser_pagination = 1;
    /**
     * Collects every template page of one sync run. Its size is the loaded count in the template
     * progress message, so after two pages of 50 the message reads 100/ followed by the total.
     * Only getMMV resets it.
     */
    ArrayList<TemplateData> totaltemplateDataList = new ArrayList<>();
    /**
     * Set in onCreate to a Download folder under the app's private files directory. It stays empty
     * until onCreate runs.
     */
    String PATH = "";
    /**
     * Empty by default. The toolbar back handler passes it to alertMessageDialogBackClick, which
     * aborts the case only when it is non-empty. logoutUser uses it as the key for deleting that
     * case's local rows.
     */
    public String mnova_case_id = "";
    final String youTubeUrlRegEx = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/";
    /**
     * Tried in this order by extractVideoIdFromUrl, and each pattern captures the id in group 1.
     * They match, in turn: a v or vi query parameter; a watch path with v= later; an embed, v or
     * vi path segment; and finally a bare leading run of letters, digits and hyphens.
     */
    final String[] videoIdRegex = {"\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)", "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9\\-]*)"};
    /**
     * Holds the last value passed to updatePopup. checkUpdate takes its own parameter and does not
     * read this field.
     */
    public boolean is_critical;
    /**
     * updatePopShow is true while an update sheet is open, so a second updatePopup call shows
     * nothing. mmvflag is true while a getMMV sync runs. Failure paths clear it, and so do the
     * tyre, declaration and language steps as soon as their responses arrive.
     */
    boolean updatePopShow, mmvflag;
    /**
     * nextPage holds the guest branch-user response's next_page flag. It is true only when the key
     * is present and equals y in any case.
     */
    boolean nextPage, nextPageBranch;

    public BaseActivity() {
        super();
    }

    /**
     * Measures the heap through Runtime and stores the figures in the static fields. maxMemory is
     * divided by 1024 to get kilobytes, and heapSize stays 16384 unless max is exactly 24576. A
     * 256 MB heap gives a max of 262144, is logged as unrecognised and keeps 16384. usedMemory is
     * total minus free, and availableMemory is max minus used, so a 512 MB max with 100 MB used
     * leaves 412 MB.
     */
    public static void calculateVMHeap() {
        // Falls back to 16 MB when the heap size is not one of the known values.
        long heapSize = 16 * 1024;
        final long max = Runtime.getRuntime().maxMemory() / 1024;

        if (max == 24 * 1024)
            heapSize = 24 * 1024;
        else if (max != 16 * 1024)
            Log.e("Memory", "Unrecognized VM heap size = " + max);

        Log.e("Memory", "Unrecognized VM heap max size = " + heapSize);
        Runtime runtime = Runtime.getRuntime();
        heapMemory = heapSize;
        maxMemory = runtime.maxMemory();
        usedMemory = runtime.totalMemory() - runtime.freeMemory();
        /* Available = maximum heap space - used heap space */
        availableMemory = maxMemory - usedMemory;
        Log.e("Memory", "usedMemory" + usedMemory);
        Log.e("Memory", "maxMemory" + maxMemory);
        Log.e("Memory", "availableMemory" + availableMemory);
    }

    /**
     * Reads system-wide memory from ActivityManager and only logs it. Dividing bytes by 1073741824
     * (1024 cubed) gives gibibytes, so an availMem of 3221225472 logs as 3.0. onCreate calls it
     * every time a screen is created.
     */
    public void memoryDetails() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);

        double availableGB = memoryInfo.availMem / 1073741824.0;
        double totalGB = memoryInfo.totalMem / 1073741824.0;

        Log.e("Memory", " memoryInfo.availMem " + memoryInfo.availMem + "\n");
        Log.e("Memory", " memoryInfo.lowMemory " + memoryInfo.lowMemory + "\n");
        Log.e("Memory", " memoryInfo.threshold " + memoryInfo.threshold + "\n");
        Log.e("Memory", " memoryInfo.threshold " + availableGB + "\n");
        Log.e("Memory", " memoryInfo.threshold " + totalGB + "\n");

    }


    /**
     * Supplies the subclass layout that onCreate inflates into the shared frame. It is inflated
     * with a null parent, so the root element's layout_ attributes in that file do not take
     * effect.
     */
    protected abstract int getLayoutResourceId();


    /**
     * Builds the common frame. It applies the locale, inflates activity_main_new, and inserts the
     * subclass view into the second child of lay_activity_new_home. It then installs the toolbar,
     * finds the header and subheader views, and sets PATH, addapp and context. Subclasses must
     * call super.onCreate before touching header or txt_case_id. They must call setCurrentChild
     * afterwards, because this method resets mChildActivity to null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChildActivity = null;
        LocaleManager.setLocale(this);
        setContentView(R.layout.activity_main_new);
        RelativeLayout rootlayout = findViewById(R.id.lay_activity_new_home);
        LayoutInflater inflater =
                (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root's second child is cast to LinearLayout, so the cast throws if the layout places
        // anything else there. The subclass view goes in at index 0, ahead of any views that child
        // already holds.
        childAt = (LinearLayout) rootlayout.getChildAt(1);
        View view = inflater.inflate(getLayoutResourceId(), null);
        childAt.addView(view, 0);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before. Hiding the title leaves the header TextView to show screen titles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        header = mToolbar.findViewById(R.id.header);
        txt_case_id = mToolbar.findViewById(R.id.subheader);
        PATH = getFilesDir() + "/Download/";
        addapp = (MeltevelApplication) getApplication();
        context = this;
        memoryDetails();

        // Handles the back arrow. In the isIsMnova mode on case steps 2 to 4, it asks for
        // confirmation, which can abort the case and log the user out, instead of closing. In
        // every other case it finishes the activity. This listener is the utils
        // OnSingleClickListener, not the inner class at the end of this file.
        mToolbar.setNavigationOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Pref.getIn().isIsMnova()) {
                    if (mChildActivity instanceof NewCaseStep2Activity || mChildActivity instanceof NewCaseStep3Activity
                            || mChildActivity instanceof NewCaseStep4Activity) {
                        alertMessageDialogBackClick(mnova_case_id);
                    } else {
                        finish();
                    }
                } else
                    finish();
            }
        });


    }

    /**
     * Shows a bottom-sheet prompt chosen by from. With 1 it explains background location, and
     * accept calls requestLocationPermission. With 2 (location refused) and 3 (background location
     * limited) it shows OK and Cancel, and OK opens this app's details settings. Any other value
     * leaves the title and description empty, and OK still opens settings. Close, cancel and the
     * back key only dismiss the sheet.
     */
    public void alertPermissionDialog(int from) {
        LocaleManager.setLocale(this);
        BottomSheetDialog alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);

        TextView alert_title = (TextView) alert_dialog.findViewById(R.id.alert_title);
        TextView alert_message = (TextView) alert_dialog.findViewById(R.id.txt_alert_description);
        TextView ok_txt = (TextView) alert_dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = (TextView) alert_dialog.findViewById(R.id.txt_cancel);
        View ll_close = (LinearLayout) alert_dialog.findViewById(R.id.ll_close);
        String title, description = "";
        if (from == 1) {
            txt_cancel.setText(getResources().getString(R.string.permission_reject));
            ok_txt.setText(getResources().getString(R.string.permission_accept));
            title = getResources().getString(R.string.permission_location);
            description = getResources().getString(R.string.permission_location_text_background);
        } else if (from == 2) {
            ok_txt.setText(getResources().getString(R.string.ok));
            txt_cancel.setText(getResources().getString(R.string.cancel));
            title = getResources().getString(R.string.permission_functionality_limited);
            description = getResources().getString(R.string.permission_location_rejected);
        } else if (from == 3) {
            ok_txt.setText(getResources().getString(R.string.ok));
            txt_cancel.setText(getResources().getString(R.string.cancel));
            title = getResources().getString(R.string.permission_functionality_limited);
            description = getResources().getString(R.string.permission_background_location_limited);

        } else {
            title = "";
        }
        alert_title.setText(title);
        // The description is set as HTML first and then replaced by a SpannableString of the raw
        // text with web URLs linkified. LinkMovementMethod makes those links respond to taps.
        alert_message.setText(Html.fromHtml(description));
        SpannableString s = new SpannableString(description);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        alert_message.setText(s);
        alert_message.setMovementMethod(LinkMovementMethod.getInstance());
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        txt_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {

                alert_dialog.dismiss();

            }
        });
        ok_txt.setOnClickListener(new OnSingleClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                // Only the background-location prompt requests in place. The refusal prompts send
                // the user to settings, because a permission the user has turned down may no
                // longer show a system dialog.
                if (from == 1)
                    requestLocationPermission();
                else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package: URI built from this app's package name opens its app-details
                    // settings page, where the user can grant permissions by hand.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }

        });
        // The back key closes the sheet and consumes the event. Every other key falls through to
        // the default handling.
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
        // Showing a dialog on a finishing activity can fail with a bad window token, so the sheet
        // is not shown in that state.
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Returns the 24-hour clock hour plus one, so the range is 1 to 24. At 00:30 it returns 1, and
     * at 23:15 it returns 24.
     */
    public int currentHour() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour + 1;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Routes each permission result by request code. A refusal shows a settings prompt and a
     * toast. A grant moves on to the first permission still missing, in the order location,
     * camera, audio, contacts, by showing alertMessageDialog. That dialog's accept button issues
     * the next request, whose result comes back here. Guests stop after camera, and customers are
     * never asked for contacts.
     */
    @Override
    public void onRequestPermissionsResult(int request_code, @NonNull String permissions[], @NonNull int[] grant_results) {
        super.onRequestPermissionsResult(request_code, permissions, grant_results);

        // Code 101 can carry fine and background location together (before Android 11) or
        // background alone, so each entry in the result is matched by permission name rather than
        // by position.
        if (request_code == REQUEST_CODE_PERMISSIONS_LOCATION) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Checking for a value below 0 catches PERMISSION_DENIED, which is -1. A
                    // refused fine permission returns at once, so a background entry later in the
                    // same array is never reported.
                    if (grant_results[i] < 0) {
                        alertPermissionDialog(2);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_foreground_allowed), Toast.LENGTH_SHORT).show();
                    }
                } else if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (grant_results[i] < 0) {
                        // Background location became a separate permission in Android 10. On older
                        // versions a denied entry here produces no prompt and no toast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            alertPermissionDialog(3);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_background_denied), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_background_allowed), Toast.LENGTH_SHORT).show();
                    }
                }


            }
        } else if (request_code == PERMISSION_REQUEST_CODE_AUDIO) {
            // Anything other than exactly one granted entry counts as a refusal. That includes the
            // empty arrays the platform delivers when a request is interrupted.
            if (grant_results.length != 1 || grant_results[0] != PackageManager.PERMISSION_GRANTED) {
                declineAlertMessageDialog(3);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_audio_denied), Toast.LENGTH_SHORT).show();
                return;
            }
            // Audio has just been granted, so the contacts step follows unless the user is a
            // customer. The has_audio check repeats the grant seen in the result.
            int check_audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            boolean has_audio = check_audio == PackageManager.PERMISSION_GRANTED;
            int check_contact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            boolean has_contact = check_contact == PackageManager.PERMISSION_GRANTED;

            if (!has_audio) {
                alertMessageDialog(3);
            } else {
                if (!Pref.getIn().isCustomer() && !has_contact) {
                    alertMessageDialog(5);
                }
            }
        } else if (request_code == PERMISSION_REQUEST_CODE_CAMERA) {
            if (grant_results.length != 1 || grant_results[0] != PackageManager.PERMISSION_GRANTED) {
                declineAlertMessageDialog(2);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_camera_denied), Toast.LENGTH_SHORT).show();
                return;
            }
            int check_audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            boolean has_audio = check_audio == PackageManager.PERMISSION_GRANTED;
            int check_contact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);

            boolean has_contact = check_contact == PackageManager.PERMISSION_GRANTED;
            // Guests end the chain at the camera. Other users go on to audio and then, unless they
            // are customers, to contacts.
            if (!Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                if (!has_audio) {
                    alertMessageDialog(3);
                } else {
                    if (!Pref.getIn().isCustomer() && !has_contact) {
                        alertMessageDialog(5);
                    }
                }
            }

        } else if (request_code == PERMISSION_REQUEST_CODE_GALLERY) {
            // A storage grant can lead only to the contacts step, and only for users who are
            // neither guests nor customers.
            if (grant_results.length != 1 || grant_results[0] != PackageManager.PERMISSION_GRANTED) {
                declineAlertMessageDialog(4);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_storage_denied), Toast.LENGTH_SHORT).show();
            } else {

                int check_contact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                boolean hasContact = check_contact == PackageManager.PERMISSION_GRANTED;
                if (!hasContact && !Pref.getIn().getLoginType().equalsIgnoreCase("guest") && !Pref.getIn().isCustomer()) {
                    alertMessageDialog(5);
                }
            }
        } else if (request_code == PERMISSION_REQUEST_CODE_READCONTACT) {
            // Contacts are the last step of the chain, so a grant ends it with no message.
            if (grant_results.length != 1 || grant_results[0] != PackageManager.PERMISSION_GRANTED) {
                declineAlertMessageDialog(6);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_readcontact_denied), Toast.LENGTH_SHORT).show();
            }
        } else if (request_code == PERMISSION_REQUEST_CODE_LOCATION) {
            // Code 7 is the result of getPermisionForLocation. After a grant the toast confirms
            // foreground access, and the first of camera, audio and contacts that is still missing
            // is prompted, the same order that method uses when location is already held.
            if (grant_results.length != 1 || grant_results[0] != PackageManager.PERMISSION_GRANTED) {
                alertPermissionDialog(2);
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.permission_foreground_allowed), Toast.LENGTH_SHORT).show();
                int check_camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
                boolean has_camera = check_camera == PackageManager.PERMISSION_GRANTED;
                int check_audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
                boolean has_audio = check_audio == PackageManager.PERMISSION_GRANTED;
                int check_contact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                boolean has_contact = check_contact == PackageManager.PERMISSION_GRANTED;
                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                    if (!has_camera) {
                        alertMessageDialog(2);
                    }


                } else {
                    if (!has_camera) {
                        alertMessageDialog(2);
                    } else if (!has_audio) {
                        alertMessageDialog(3);
                    } else {
                        if (!Pref.getIn().isCustomer() && !has_contact) {
                            alertMessageDialog(5);
                        }
                    }
                }
            }


        }
    }


    /**
     * Both permission checks are evaluated and their results discarded. The locale is applied on
     * every resume, after super.onResume, as well as in onCreate.
     */
    @Override
    protected void onResume() {
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        super.onResume();
        LocaleManager.setLocale(this);

    }

    /**
     * Returns true when the camera is already granted. Otherwise it requests the camera under code
     * 1111 and returns false, and the caller must wait for the permission result before using the
     * camera. The shouldShowRequestPermissionRationale result is not used.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getPermisionForCamerarFromScreen3() {
        boolean flag = true;
        int check_camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (check_camera != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1111);
            flag = false;
        }
        return flag;

    }

    /**
     * Same contract as the camera variant, for fine location under code 7777. A false return means
     * a request is in flight and location cannot be read yet.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getPermisionForLocationFromScreen3() {
        boolean flag = true;
        int check_camera_location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (check_camera_location != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 7777);
            flag = false;
        }
        return flag;
    }

    /**
     * Same contract again, for recording audio under code 5555. A true return means recording can
     * start right away.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getpermissionaudioFromScreen3() {
        boolean flag = true;
        int check_camera_audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        if (check_camera_audio != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO);
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 5555);
            flag = false;
        }
        return flag;

    }

    /**
     * Called from alertPermissionDialog(1) and alertMessageDialog(1), and the result arrives in
     * onRequestPermissionsResult under 101. On Android 11 and later, full location access takes
     * two calls: the first asks for fine location, and a second call after that grant asks for
     * background location alone.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestLocationPermission() {

        boolean isDenied = false;
        // If fine location is missing, it is requested under code 101, together with background
        // before Android 11. If
        // it is granted, only a missing background permission is requested. When both are held,
        // nothing is requested.
        if (!((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED))){
            isDenied = true;
        }
        if (!isDenied) {
            boolean denied = false;
            if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_GRANTED)) {
                denied = true;
            }

            if (denied) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        REQUEST_CODE_PERMISSIONS_LOCATION);
            }
            // Returns here whenever fine location is already held, whether or not a background
            // request was just issued.
            return;
        }
        // Foreground and background location are requested together before Android 11; from
        // Android 11 only fine location is requested here
        ActivityCompat.requestPermissions(this,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                        : new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_BACKGROUND_LOCATION
                },
                REQUEST_CODE_PERMISSIONS_LOCATION);
    }

    /*
     * To extract the video id from all different type of youtube urls.
     */
    public String extractVideoIdFromUrl(String url) {
        String newUrl = youTubeLinkWithoutProtocolAndDomain(url);
        for (String regex : videoIdRegex) {
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(newUrl);
            if (m.find()) {
                return m.group(1);
            }
        }
        return null;
    }


    /**
     * Strips the protocol and domain from the url.
     */
    private String youTubeLinkWithoutProtocolAndDomain(String url) {
        // Because the pattern is anchored, only a leading prefix can match. String.replace then
        // removes every literal occurrence of the matched text. A URL whose start does not match
        // is returned unchanged.
        Pattern compiledPattern = Pattern.compile(youTubeUrlRegEx);
        Matcher matcher = compiledPattern.matcher(url);
        if (matcher.find()) {
            return url.replace(matcher.group(), "");
        }
        return url;
    }

    /**
     * While the app runs, the moderate, low and critical levels call freeMemory, which does
     * nothing unless a subclass overrides it; low and critical also show a toast. When the UI is
     * hidden, SQLite is asked to release cached memory, and failures are printed and sent to
     * Crashlytics. Every other level is ignored.
     */
    @Override
    public void onTrimMemory(int i) {
        super.onTrimMemory(i);
        switch (i) {
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE:
                freeMemory();
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW:
                freeMemory();
                Toast.makeText(this, getResources().getString(R.string.toast_lowmemory), Toast.LENGTH_SHORT).show();
                break;
            case ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL:
                freeMemory();
                Toast.makeText(this, getResources().getString(R.string.toast_critical_lowmemory), Toast.LENGTH_SHORT).show();
                break;
            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:
                try {
                    SQLiteDatabase.releaseMemory();
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                break;
        }
    }

    /**
     * Get a MemoryInfo object for the device's current memory status.
     */
    private ActivityManager.MemoryInfo getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Shows a one-button information sheet. Cancel is hidden, leaving OK, the close icon and the
     * back key, each of which only dismisses. The message is shown as plain text with web URLs
     * linkified and made tappable.
     */
    public void alertMessageDialog(String title, final String message) {
        LocaleManager.setLocale(this);
        BottomSheetDialog alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);
        View ll_close = (LinearLayout) alert_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        TextView alert_title = (TextView) alert_dialog.findViewById(R.id.alert_title);
        TextView alert_message = (TextView) alert_dialog.findViewById(R.id.txt_alert_description);
        View ok_txt = (TextView) alert_dialog.findViewById(R.id.txt_ok);
        View txt_cancel = (TextView) alert_dialog.findViewById(R.id.txt_cancel);
        txt_cancel.setVisibility(View.GONE);
        alert_title.setText(title);
        alert_message.setText(message);
        SpannableString s = new SpannableString(message);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        alert_message.setText(s);
        alert_message.setMovementMethod(LinkMovementMethod.getInstance());
        txt_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        ok_txt.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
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
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Called by onTrimMemory at the three running levels. It is empty here, so nothing is released
     * unless a subclass overrides it.
     */
    public void freeMemory() {
    }



    /**
     * Requests the camera under code 1 when it is missing, and the result goes to the camera
     * branch of onRequestPermissionsResult. When the camera is already held, it continues for
     * non-guests exactly as that branch does after a grant: the audio prompt first, then contacts
     * for non-customers.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermisionForCamera() {
        int check_camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        boolean has_camera = check_camera == PackageManager.PERMISSION_GRANTED;
        if (!has_camera) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE_CAMERA);
        } else {
            int check_audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            boolean has_audio = check_audio == PackageManager.PERMISSION_GRANTED;
            int check_contact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            boolean has_contact = check_contact == PackageManager.PERMISSION_GRANTED;

            if (!Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {

                if (!has_audio) {
                    alertMessageDialog(3);
                } else {
                    if (!Pref.getIn().isCustomer() && !has_contact) {
                        alertMessageDialog(5);
                    }
                }
            }
        }

    }

    /**
     * Entry point of the permission chain. It requests fine location under code 7 when missing.
     * When location is held, it shows the prompt for the first of camera, audio and contacts still
     * missing. Guests are only taken as far as camera, and customers are never asked for contacts.
     * Each call shows at most one prompt, and the next one comes from that prompt's result.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermisionForLocation() {
        int check_camera_location = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean has_camera = check_camera_location == PackageManager.PERMISSION_GRANTED;
        if (!has_camera) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE_LOCATION);
        } else {
            int check_camera = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            boolean has_camera2 = check_camera == PackageManager.PERMISSION_GRANTED;
            int check_audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            boolean has_audio = check_audio == PackageManager.PERMISSION_GRANTED;
            int check_contact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
            boolean has_contact = check_contact == PackageManager.PERMISSION_GRANTED;

            if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                if (!has_camera2) {
                    alertMessageDialog(2);
                }


            } else {
                if (!has_camera2) {
                    alertMessageDialog(2);
                } else if (!has_audio) {
                    alertMessageDialog(3);
                } else {
                    if (!Pref.getIn().isCustomer() && !has_contact) {
                        alertMessageDialog(5);
                    }
                }
            }
        }
    }

    /**
     * Requests audio under code 2 when missing. When audio is held, it shows the contacts prompt
     * only for users who are neither customers nor guests and lack contacts.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionaudio() {
        int check_audio = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        boolean has_audio = check_audio == PackageManager.PERMISSION_GRANTED;
        if (!has_audio) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST_CODE_AUDIO);
        } else {
            if (!Pref.getIn().isCustomer() && !Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                int check_contact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
                boolean has_contact = check_contact == PackageManager.PERMISSION_GRANTED;
                if (!has_contact) {
                    alertMessageDialog(5);
                }
            }
        }
    }

    /**
     * Requests contacts under code 6 when missing and does nothing when they are held. A refusal
     * leads to declineAlertMessageDialog(6) through the result handler.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getpermissionReadContact() {
        int check_contact = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS);
        boolean has_contact = check_contact == PackageManager.PERMISSION_GRANTED;
        if (!has_contact) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_CODE_READCONTACT);
        }
    }

    /**
     * Shown after a refusal, with the message chosen by from: 1 location, 2 camera, 3 audio, 4
     * storage, 5 background location, 6 contacts. Any other value gives an empty message. Code 5
     * gets an empty cancel label and a settings label, and every code uses the same fixed English
     * title. OK opens this app's details settings, while close and back only dismiss.
     */
    public void declineAlertMessageDialog(int from) {
        String text = "";
        if (from == 1) {
            text = getResources().getString(R.string.permission_location_rejected);
        } else if (from == 3) {
            text = getResources().getString(R.string.permission_audio_rejected);
        } else if (from == 2) {
            text = getResources().getString(R.string.permission_camera_rejected);
        } else if (from == 4) {
            text = getResources().getString(R.string.permission_storage_rejected);
        } else if (from == 5) {
            text = getResources().getString(R.string.permission_background_location_limited);
        } else if (from == 6) {
            text = getResources().getString(R.string.permission_readcontact_rejected);
        }

        Bt_Dialog alert_dialog = new Bt_Dialog(this);
        if (from == 5) {
            alert_dialog.setdata(true, "Functionality limited", text, "", getResources().getString(R.string.menu_settings));
        } else {
            alert_dialog.setdata(true, "Functionality limited", text, getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
        }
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
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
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
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Shows the prompt before a permission request, chosen by from: 1 background location, 2
     * camera (with different text in the isIsMnova mode), 3 audio, 5 contacts, 6 foreground
     * location. Accept calls requestLocationPermission, getPermisionForCamera, getpermissionaudio,
     * getpermissionReadContact or getPermisionForLocation. Because accept re-enters those methods,
     * a permission granted in the meantime moves straight on to the next step. Other values give
     * empty text and an accept that does nothing.
     */
    public void alertMessageDialog(int from) {
        String title = "";
        String text = "";
        if (from == 1) {
            title = getResources().getString(R.string.permission_location);
            text = getResources().getString(R.string.permission_location_text_background);
        } else if (from == 2) {
            title = getResources().getString(R.string.permission_camera);
            if (Pref.getIn().isIsMnova())
                text = getResources().getString(R.string.permission_camera_text_mnova);
            else
                text = getResources().getString(R.string.permission_camera_text);
        } else if (from == 3) {
            title = getResources().getString(R.string.permission_audio);
            text = getResources().getString(R.string.permission_audio_text);
        } else if (from == 5) {
            title = getResources().getString(R.string.permission_read_contact);
            text = getResources().getString(R.string.permission_read_conatact_text);
        } else if (from == 6) {
            title = getResources().getString(R.string.permission_location);
            text = getResources().getString(R.string.permission_location_text_foreground);
        }

        Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(true, title, text, getResources().getString(R.string.cancel), getResources().getString(R.string.permission_accept));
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
        if (!isFinishing())
            alert_dialog.show();
    }


    /**
     * Shows the shared Utility loader with msg. Every sync step calls this with its own message.
     * The call is skipped while finishing, and any exception from the loader is printed and
     * swallowed so the dialog never breaks a sync step.
     */
    void showProgressDialog(final String msg) {
        try {
            if (!isFinishing())
                Utility.showProgressDialog_Loader(BaseActivity.this, msg, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the shared loader. While the activity is finishing it is not dismissed from here, and
     * any exception is printed and swallowed.
     */
    void dismissDialog() {
        try {
            if (!isFinishing())
                Utility.dismissDialog_Loader(BaseActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses pass themselves here after super.onCreate. Calling it earlier has no lasting
     * effect, because onCreate sets the field back to null.
     */
    public void setCurrentChild(Activity activity) {
        mChildActivity = activity;
    }

    /**
     * Starts the full sync. It wipes the sync tables except icons when a child is registered,
     * empties the template accumulator, marks the sync as running and posts the mmv action. The
     * response nests categories, types, makes, models and variants, and one MMV row is built per
     * variant, so a make or model with no variants adds nothing. One category with two types, each
     * holding one make with one model of three variants, stores 6 rows.
     */
    public void getMMV() {
        if (mChildActivity != null)
            LocalDB.getInstance(mChildActivity).deleteSyncDataTablesExceptIcons();
        totaltemplateDataList = new ArrayList<>();
        // When no sync is marked as running, the Utility loader reference is cleared before the
        // first progress message. A call made while a sync is already running keeps the existing
        // loader.
        if (!mmvflag)
            Utility.progressDialog_loader = null;
        mmvflag = true;
        syncDone = true;
        showProgressDialog(getResources().getString(R.string.sync_mmmv));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("mobile", Pref.getIn().getPhone_number());
        hashMap.put("action", getResources().getString(R.string.mmv));
        Utility.eventTrack(BaseActivity.this, "Home Screen|Automobile", "Sync process mmv api call","loadmodels");
        mmvArrayList.clear();
        RetrofitClient.getInstance().apiCall(BaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("categories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String cat_id, type_id, make_name_id, make_name, model_id, model_name, variant_id, variant_name;
                                cat_id = jsonArray.getJSONObject(i).getString("id");

                                JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("types");
                                if (jsonArray1.length() > 0) {
                                    for (int j = 0; j < jsonArray1.length(); j++) {
                                        type_id = jsonArray1.getJSONObject(j).getString("id");
                                        JSONArray jsonArray2 = jsonArray1.getJSONObject(j).getJSONArray("makes");
                                        if (jsonArray2.length() > 0) {
                                            for (int k = 0; k < jsonArray2.length(); k++) {
                                                make_name = jsonArray2.getJSONObject(k).getString("name");
                                                make_name_id = jsonArray2.getJSONObject(k).getString("id");
                                                JSONArray jsonArray3 = jsonArray2.getJSONObject(k).getJSONArray("models");
                                                if (jsonArray3.length() > 0) {
                                                    for (int l = 0; l < jsonArray3.length(); l++) {
                                                        model_name = jsonArray3.getJSONObject(l).getString("name");
                                                        model_id = jsonArray3.getJSONObject(l).getString("id");
                                                        JSONArray jsonArray4 = jsonArray3.getJSONObject(l).getJSONArray("variants");
                                                        if (jsonArray4.length() > 0) {
                                                            for (int m = 0; m < jsonArray4.length(); m++) {
                                                                MMV mmv = new MMV();
                                                                mmv.setCat_id(cat_id);
                                                                mmv.setType_id(type_id);
                                                                mmv.setMake_id(make_name_id);
                                                                mmv.setMake_name(make_name);
                                                                mmv.setModel_id(model_id);
                                                                mmv.setModel_name(model_name);
                                                                variant_name = jsonArray4.getJSONObject(m).getString("name");
                                                                mmv.setVariant_name(variant_name);
                                                                variant_id = jsonArray4.getJSONObject(m).getString("id");
                                                                mmv.setVariant_id(variant_id);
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
                            // Branch-user paging restarts at 1, so the write of that first page
                            // deletes the old branch-user rows before inserting.
                            if (mmvArrayList.size() > 0) {
                                LocalDB.getInstance(BaseActivity.this).insertAllMMV(mmvArrayList);
                                branchuser_pagination = 1;
                                get_branch_users();
                            } else {
                                mmvflag = false;
                                dismissDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            mmvflag = false;
                            dismissDialog();
                        }
                    } else if (status == 90) {
                        mmvflag = false;
                        dismissDialog();
                        Utility.forceLogoutAlert(BaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        mmvflag = false;
                        Utility.apiErrorStatusRes(BaseActivity.this, status, jsonObject);
                        dismissDialog();
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON, or that has no numeric status, lands
                    // here. When the activity is finishing, the alert and the dismissal are both
                    // skipped, and only mmvflag is cleared.
                    e.printStackTrace();
                    mmvflag = false;
                    if (!isFinishing()) {
                        Validation validation = new Validation();
                        validation.showErrorAlert("Alert", e.getMessage(), BaseActivity.this, null, null);
                        dismissDialog();
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                // A network failure clears mmvflag and shows the failure text, but only if the
                // activity is still alive.
                if (!isFinishing()) {
                    mmvflag = false;
                    Validation validation = new Validation();
                    validation.showErrorAlert("Alert", res, BaseActivity.this, null, null);
                    dismissDialog();
                }
            }
        });
    }

    //branch users
    public void get_branch_users() {
        // Fetches page branchuser_pagination of branch users. The response is parsed off the main
        // thread by LoadUsers, which writes the page and then either requests the next page or
        // moves on to the next sync step. Callers set the counter to 1 to start over.
        showProgressDialog(getResources().getString(R.string.sync_branchusers));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("mobile", Pref.getIn().getPhone_number());
        hashMap.put("page", "" + branchuser_pagination);
        hashMap.put("action", getResources().getString(R.string.branchusersnew));
        Utility.eventTrack(BaseActivity.this, "Home Screen|Automobile", "Sync process branch user api call","branch_users");
        // The lists are cleared per page so each page inserts only its own rows.
        branchUsersArrayList.clear();
        aggregatorClientArrayList.clear();
        businessTypeArrayList.clear();
        productTypeArrayList.clear();
        productSubTypeArrayList.clear();
        RetrofitClient.getInstance().apiCall(BaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                Log.e("res", "" + res);
                // AsyncTask.execute runs tasks one after another on the shared serial executor.
                // The next page is requested only from the write callback in onPostExecute, so two
                // pages are never parsed at once.
                new LoadUsers(res).execute();
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                // A failed request ends the whole sync at this page. Pages already written stay in
                // the database.
                validation.showErrorAlert(getString(R.string.alert), res, BaseActivity.this, null, null);
                dismissDialog();
                mmvflag = false;
            }
        });
    }

    /**
     * Writes aggregator clients on an io thread. A from of 0 deletes the existing rows first, and
     * any other value appends. Failures are only logged, and the caller is not told when the write
     * finishes. subscribeOn selects the io thread for the action wherever it appears in the chain.
     */
    public void insertAllAggregatorClient(final List<AggregateClients> aggregateClientsList, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (from == 0)
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregateClientsList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("Aggregaor users nor inserted", "" + e.getMessage());
            }
        });
    }

    /**
     * Builds one BranchUsers row for an HO, RO, BO, BM and BE combination and appends it to
     * branchUsersArrayList. Nothing is written to the database here. Most strings are trimmed, so
     * a null client name, id, category, payment mode, location flag or aggregator flag throws a
     * NullPointerException. The BM and BE getters are trimmed as well, so the empty BM and BE that
     * callers build for missing levels must return non-null strings.
     */
    public void saveBranchUsers(int flag_preview_image, int preview_timer, String clinet_id, String client_name, String clinet_cat_id, String clinet_payment_mode, String ro_payment_mode, String bo_payment_mode, String is_aggregate_client, String location_list_applicable, String location_list, String express_flow_eligible, String direct_flow, BM roArray1, BM boArray1, BM bmsArray1, BE beArray1, String ref_no_mandatory, String vahan_api_accessible) {

        BranchUsers branchUsers = new BranchUsers();
        branchUsers.setClient_name(client_name.trim());
        branchUsers.setClient_id(clinet_id.trim());
        branchUsers.setClient_cat_id(clinet_cat_id.trim());
        // direct_flow, ref_no_mandatory, location_list, express_flow_eligible and
        // vahan_api_accessible are stored as given without trimming. The guest loader passes empty
        // strings for most of them.
        branchUsers.setDirect_case(direct_flow);
        branchUsers.setRef_no_mandatory(ref_no_mandatory);
        branchUsers.setClient_payment_modes(clinet_payment_mode.trim());
        branchUsers.setLocation_list(location_list);
        branchUsers.setLocation_list_applicable(location_list_applicable.trim());
        branchUsers.setExpress_flow_eligible(express_flow_eligible);
        branchUsers.setVahan_flow_eligible(vahan_api_accessible);

        branchUsers.setRo_name(roArray1.getName().trim());
        branchUsers.setRo_id(roArray1.getId().trim());
        branchUsers.setRo_payment_modes(ro_payment_mode.trim());

        branchUsers.setBo_name(boArray1.getName().trim());
        branchUsers.setBo_id(boArray1.getId().trim());
        branchUsers.setBo_payment_modes(bo_payment_mode.trim());

        branchUsers.setBm_id(bmsArray1.getId().trim());
        branchUsers.setBm_name(bmsArray1.getName().trim());
        branchUsers.setBm_mobile(bmsArray1.getMobile().trim());
        branchUsers.setBm_active(bmsArray1.getBm_active().trim());

        branchUsers.setBe_id(beArray1.getId().trim());
        branchUsers.setBe_name(beArray1.getName().trim());
        branchUsers.setBe_mobile(beArray1.getMobile().trim());
        branchUsers.setBe_active(beArray1.getBe_active().trim());
        branchUsers.setIs_aggregator_client(is_aggregate_client.trim());
        branchUsers.setPreview_image_timer(preview_timer);
        branchUsers.setShow_preview_image(flag_preview_image);
        branchUsersArrayList.add(branchUsers);
    }

    /*-----------------------------FREELANCER DATA------------------------------------------*/
    public void get_freelancer_users() {
        // Runs after branch users when the user type is not 1. Each list item becomes a
        // FreelancerData row, and a non-empty list is stored before templates start at page 1. An
        // empty list, or a status other than 1 and 90, continues to templates only when the
        // ignore-branch-users preference is y. Otherwise the sync stops here.
        showProgressDialog(getResources().getString(R.string.sync_freelancer));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("mobile", Pref.getIn().getPhone_number());
        hashMap.put("action", getResources().getString(R.string.freelancer_users));
        Utility.eventTrack(BaseActivity.this, "Home Screen|Automobile", "Sync process freelancer_users api", "freelancer_users");
        freelancerArrayList.clear();
        RetrofitClient.getInstance().apiCall(BaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            String id, name, mobile, preferred_client;
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                FreelancerData freelancerData = new FreelancerData();
                                id = jsonArray.getJSONObject(i).getString("id");
                                name = jsonArray.getJSONObject(i).getString("name");
                                mobile = jsonArray.getJSONObject(i).getString("mobile");
                                preferred_client = jsonArray.getJSONObject(i).getString("preferred_clients");
                                freelancerData.setId(id);
                                freelancerData.setName(name);
                                freelancerData.setMobile(mobile);
                                freelancerData.setPreferred_clients(preferred_client);
                                freelancerArrayList.add(freelancerData);
                            }
                            // insertAllFreeLancerData runs in this callback before templates are
                            // requested, so the freelancer rows exist by the time Loadtemplate
                            // runs.
                            if (freelancerArrayList.size() > 0) {
                                LocalDB.getInstance(BaseActivity.this).insertAllFreeLancerData(freelancerArrayList);
                                template_pagination = 1;
                                get_templates();
                            } else {
                                if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                                    template_pagination = 1;
                                    get_templates();
                                } else {
                                    Toast.makeText(BaseActivity.this, BaseActivity.this.getResources().getString(R.string.toast_nobranchuserexist), Toast.LENGTH_SHORT).show();
                                    dismissDialog();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                    } else if (status == 90) {
                        dismissDialog();
                        Utility.forceLogoutAlert(BaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                            template_pagination = 1;
                            get_templates();
                        } else {
                            Utility.apiErrorStatusRes(BaseActivity.this, status, jsonObject);
                            dismissDialog();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!isFinishing()) {
                        Validation validation = new Validation();
                        validation.showErrorAlert(getString(R.string.screen1_branch_user), e.getMessage(), BaseActivity.this, null, null);

                        dismissDialog();
                    }

                }
            }

            @Override
            public void onFailure(String res) {
                if (!isFinishing()) {
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.alert), res, BaseActivity.this, null, null);
                    dismissDialog();
                }
            }
        });
    }
    /*-----------------------------FREELANCER DATA------------------------------------------*/

    public class LoadUsers extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the raw page JSON. LoadUsers parses it in doInBackground, filling the activity's
         * lists. onPostExecute on the main thread then writes those lists through an io-thread
         * Completable and chooses the next step.
         */
        String res;
        public LoadUsers(String res) {
            this.res = res;
        }

        /**
         * Stays 0 if the JSON cannot be parsed. onPostExecute then takes the branch for statuses
         * other than 1 and 90, where jsonObject may still be null.
         */
        int status = 0;
        String title = "", des = "";
        JSONObject jsonObject = null;
        boolean next_page;
        /**
         * flag records a failure inside the HO walk and makes onPostExecute only dismiss the
         * loader.
         */
        boolean flag;int count;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread and changes the activity's shared lists and mmvflag directly.
         * get_branch_users emptied those lists before the request, so they receive only this page.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                jsonObject = new JSONObject(res);
                status = jsonObject.getInt("status");
                // Any value of next_page other than y, or a missing key, makes this the last page.
                if (jsonObject.has("next_page")) {
                    next_page = jsonObject.getString("next_page").equalsIgnoreCase("y");
                } else
                    next_page = false;
                if (status == 90) {
                    title = jsonObject.getString("popup_header");
                    des = jsonObject.getString("popup_description");
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                mmvflag = false;
            }


            // Walks HO, then RO, BO, BM and BE, adding one row per leaf. A BM with no BE gets an
            // empty BE, and a BO with no BM gets an empty BM and BE. An RO with no BO, or an HO
            // with no RO, adds no rows. One HO with one RO holding two BOs, the first with two BMs
            // of three BEs each and the second with no BM, yields 3 + 3 + 1 = 7 rows.
            if (status == 1) {
                try {
                    // ref_no_mandatory, flag_preview_image and preview_image_timer fall back to "n"
                    // and 0 for every HO that lacks the key, as direct_flow and
                    // vahan_api_accessible do.
                    String ref_no_mandatory = "n";
                    int preview_image_timer=0,flag_preview_image=0;
                    // The response must carry list.HO, and every HO needs name, id, client_cat_id,
                    // is_aggregator_client, payment_modes, the location keys,
                    // express_flow_eligible, bussiness_type and RO. Any missing key ends the walk
                    // and sets flag.
                    JSONArray hoArray = jsonObject.getJSONObject("list").getJSONArray("HO");
                    count=hoArray.length();
                    for (int itr_ho = 0; itr_ho < hoArray.length(); itr_ho++) {
                        String name, id, clinet_cat_id;

                        name = hoArray.getJSONObject(itr_ho).getString("name");
                        id = hoArray.getJSONObject(itr_ho).getString("id");
                        clinet_cat_id = hoArray.getJSONObject(itr_ho).getString("client_cat_id");
                        String direct_flow = "n";
                        ref_no_mandatory = "n";
                        flag_preview_image = 0;
                        preview_image_timer = 0;
                        if (hoArray.getJSONObject(itr_ho).has("direct_case")) {
                            direct_flow = hoArray.getJSONObject(itr_ho).getString("direct_case");
                        }
                        if (hoArray.getJSONObject(itr_ho).has("ref_no_mandatory")) {
                            ref_no_mandatory = hoArray.getJSONObject(itr_ho).getString("ref_no_mandatory");
                        }
                        if (hoArray.getJSONObject(itr_ho).has("show_preview_image")) {
                            // org.json getBoolean accepts a JSON boolean or the string true or
                            // false in any case. Any other value throws and ends the walk for this
                            // page.
                            flag_preview_image = hoArray.getJSONObject(itr_ho).getBoolean("show_preview_image")?1:0;
                        }


                        if (hoArray.getJSONObject(itr_ho).has("preview_image_timer")) {
                            // org.json getInt also accepts a numeric string or a fractional
                            // number, which it truncates, so 5.9 becomes 5.
                            preview_image_timer = hoArray.getJSONObject(itr_ho).getInt("preview_image_timer");
                        }
                        String is_aggregator_client = hoArray.getJSONObject(itr_ho).getString("is_aggregator_client");
                        String client_payment_mode = hoArray.getJSONObject(itr_ho).getString("payment_modes");
                        String location_list_applicable = hoArray.getJSONObject(itr_ho).getString("location_list_applicable");
                        String location_list = hoArray.getJSONObject(itr_ho).getString("location_list");
                        String express_flow_eligible = hoArray.getJSONObject(itr_ho).getString("express_flow_eligible");
                        String vahan_api_accessible="n";
                        if (hoArray.getJSONObject(itr_ho).has("vahan_apiaccess_app")){
                            vahan_api_accessible = hoArray.getJSONObject(itr_ho).getString("vahan_apiaccess_app");
                        }

                        // Aggregator clients come from the HO's AC array only when
                        // is_aggregator_client is exactly 1, ignoring case. Each one is mapped
                        // with Gson and tagged with the HO id so it can be joined back to its
                        // client.
                        if (is_aggregator_client.equalsIgnoreCase("1")) {
                            JSONArray selfExtra_client = hoArray.getJSONObject(itr_ho).getJSONArray("AC");
                            Gson gson = new Gson();
                            for (int index = 0; index < selfExtra_client.length(); index++) {
                                AggregateClients aggregateClients = gson.fromJson(selfExtra_client.getJSONObject(index).toString(), AggregateClients.class);
                                aggregateClients.setClient_id(id);
                                aggregatorClientArrayList.add(aggregateClients);
                            }

                        }
                        //ho
                        businessType(id, hoArray.getJSONObject(itr_ho).getJSONArray("bussiness_type"));



                        JSONArray roArray = hoArray.getJSONObject(itr_ho).getJSONArray("RO");
                        if (roArray.length() > 0) {
                            for (int itr_ro = 0; itr_ro < roArray.length(); itr_ro++) {
                                BM roArray1;
                                Gson gson = new Gson();
                                roArray1 = gson.fromJson(roArray.getJSONObject(itr_ro).toString(), BM.class);
                                String ro_payment_mode;
                                // An RO with agr_client_level 1 inherits the HO's business types
                                // and payment modes. Any other value uses the RO's own keys. In
                                // both cases the business types are stored under the RO's id.
                                if(roArray.getJSONObject(itr_ro).getString("agr_client_level").equalsIgnoreCase("1")){
                                    businessType(roArray1.getId(),hoArray.getJSONObject(itr_ho).getJSONArray("bussiness_type"));
                                    ro_payment_mode=hoArray.getJSONObject(itr_ho).getString("payment_modes");
                                }else{
                                    ro_payment_mode = roArray.getJSONObject(itr_ro).getString("payment_modes");
                                    businessType(roArray1.getId(),roArray.getJSONObject(itr_ro).getJSONArray("bussiness_type"));
                                }

                                JSONArray boArray = roArray.getJSONObject(itr_ro).getJSONArray("BO");
                                if (boArray.length() > 0) {
                                    for (int itr_bo = 0; itr_bo < boArray.length(); itr_bo++) {
                                        BM boArray1 = gson.fromJson(boArray.getJSONObject(itr_bo).toString(), BM.class);
                                        String bo_payment_mode;

                                        String boArraybmflag=boArray.getJSONObject(itr_bo).getString("agr_client_level");

                                        JSONArray bmArray = boArray.getJSONObject(itr_bo).getJSONArray("BM");
                                        // For a BO, level 1 inherits from the HO, level 2 from its
                                        // RO, and anything else uses the BO's own keys. Level 2
                                        // reads the RO's own JSON rather than the inherited
                                        // ro_payment_mode, so the RO must carry payment_modes and
                                        // bussiness_type even when it is itself at level 1.
                                        if(boArraybmflag.equalsIgnoreCase("1")){

                                            businessType(boArray1.getId(),hoArray.getJSONObject(itr_ho).getJSONArray("bussiness_type"));
                                            bo_payment_mode=hoArray.getJSONObject(itr_ho).getString("payment_modes");
                                        }else if(boArraybmflag.equalsIgnoreCase("2")){
                                            businessType(boArray1.getId(),roArray.getJSONObject(itr_ro).getJSONArray("bussiness_type"));
                                            bo_payment_mode=roArray.getJSONObject(itr_ro).getString("payment_modes");
                                        }else{
                                            businessType(boArray1.getId(),boArray.getJSONObject(itr_bo).getJSONArray("bussiness_type"));
                                            bo_payment_mode=boArray.getJSONObject(itr_bo).getString("payment_modes");
                                        }

                                        if (bmArray.length() > 0) {
                                            for (int itr_bam = 0; itr_bam < bmArray.length(); itr_bam++) {

                                                BM bmsArray1 = gson.fromJson(bmArray.getJSONObject(itr_bam).toString(), BM.class);
                                                JSONArray beArray = bmArray.getJSONObject(itr_bam).getJSONArray("BE");
                                                if (beArray.length() > 0) {
                                                    for (int itr_be = 0; itr_be < beArray.length(); itr_be++) {
                                                        BE beArray1 = gson.fromJson(beArray.getJSONObject(itr_be).toString(), BE.class);
                                                        saveBranchUsers(flag_preview_image,preview_image_timer,id, name, clinet_cat_id, client_payment_mode, ro_payment_mode, bo_payment_mode, is_aggregator_client, location_list_applicable, location_list, express_flow_eligible, direct_flow, roArray1, boArray1, bmsArray1, beArray1, ref_no_mandatory,vahan_api_accessible);
                                                    }
                                                } else {
                                                    // An empty BE stands in for a BM without executives,
                                                    // so that BM still produces one row.
                                                    BE beArray1 = new BE();
                                                    saveBranchUsers(flag_preview_image,preview_image_timer,id, name, clinet_cat_id, client_payment_mode, ro_payment_mode, bo_payment_mode, is_aggregator_client, location_list_applicable, location_list, express_flow_eligible, direct_flow, roArray1, boArray1, bmsArray1, beArray1, ref_no_mandatory,vahan_api_accessible);
                                                }
                                            }
                                        } else {
                                            // A BO without BMs still produces one row, with an
                                            // empty BM and an empty BE.
                                            BM bmsArray1 = new BM();
                                            BE beArray1 = new BE();
                                            saveBranchUsers(flag_preview_image,preview_image_timer,id, name, clinet_cat_id, client_payment_mode, ro_payment_mode, bo_payment_mode, is_aggregator_client, location_list_applicable, location_list, express_flow_eligible, direct_flow, roArray1, boArray1, bmsArray1, beArray1, ref_no_mandatory,vahan_api_accessible);
                                        }
                                    }
                                }



                            }
                        }

                    }
                } catch (Exception e) {
                    // Any missing key or wrong type aborts the rest of this page. Rows gathered so
                    // far are not written, because flag makes onPostExecute only dismiss the
                    // loader.
                    e.printStackTrace();
                    flag = true;
                    mmvflag = false;
                }
            }
            return null;
        }


        /**
         * Runs on the main thread. When there are rows, it writes them on an io thread and then
         * either requests the next page or moves on: templates for user type 1, freelancers
         * otherwise. With no rows, page 1 continues only when the ignore-branch-users preference
         * is y and otherwise stops with a toast, while a later empty page simply moves on.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!flag) {
                if (status == 1) {
                    if (branchUsersArrayList.size() > 0) {
                        Completable.fromAction(new Action() {
                            @Override
                            public void run() throws Exception {
                                // Only page 1 deletes before inserting, so rows from earlier pages
                                // of the same run are kept while later pages append.
                                if (branchuser_pagination == 1)
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersArrayList);
                                if (aggregatorClientArrayList.size() > 0) {
                                    if (branchuser_pagination == 1)
                                        LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
                                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllAggregatorClient(aggregatorClientArrayList);
                                }
                                // The business, product-type and product-sub-type writes run in
                                // the same io action, after branch users and aggregator clients,
                                // so onComplete fires only when all of them are done.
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
                                if (!next_page) {
                                    if (Pref.getIn().getUserType().equals("1")) {
                                        template_pagination = 1;
                                        get_templates();
                                    } else {
                                        get_freelancer_users();
                                    }
                                } else {
                                    // The counter is advanced only after this page's write
                                    // completes, so the page-1 check in the save methods still
                                    // sees the page that was just written.
                                    branchuser_pagination++;
                                    get_branch_users();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed write is logged and neither dismisses the loader nor
                                // continues the chain.
                                Log.e("Aggregaor users nor inserted", "" + e.getMessage());
                            }
                        });
                    } else {

                        if (branchuser_pagination == 1) {
                            if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                                if (Pref.getIn().getUserType().equals("1")) {
                                    template_pagination = 1;
                                    get_templates();
                                } else {
                                    get_freelancer_users();
                                }
                            } else {
                                Toast.makeText(BaseActivity.this, BaseActivity.this.getResources().getString(R.string.toast_nobranchuserexist), Toast.LENGTH_SHORT).show();
                                dismissDialog();
                            }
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
                    dismissDialog();
                    Utility.forceLogoutAlert(BaseActivity.this, title, des);
                } else {
                    if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                        if (Pref.getIn().getUserType().equals("1")) {
                            template_pagination = 1;
                            get_templates();
                        } else {
                            get_freelancer_users();
                        }
                    } else {
                        Utility.apiErrorStatusRes(BaseActivity.this, status, jsonObject);
                        dismissDialog();
                    }
                }
            } else
                dismissDialog();
        }
    }

    /**
     * Called from each page's io-thread write. When businessTypeArrayList is non-empty, page 1
     * first calls the DAO delete with branchuser and then inserts. Later pages only insert, so
     * their rows are added to page 1's.
     */
    public void saveBusinessType() {
        if (businessTypeArrayList.size() > 0) {
            if (branchuser_pagination == 1)
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBusinessTypeExceptLogin("branchuser");
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBusinessType(businessTypeArrayList);
        }
    }

    /**
     * Declared here instead of with the other lists. Both branch-user loaders empty it per page,
     * and businessType fills it.
     */
    ArrayList<BusinessType> businessTypeArrayList = new ArrayList<>();

    //businesstype.....................
    public void businessType(String id, JSONArray business_array) {
        // Turns one bussiness_type array into BusinessType rows, one per business and service
        // pair, tagged with the owner id and branchuser, then walks each service's product types.
        // contains relies on BusinessType.equals, so whether a repeat is dropped depends on that
        // class. A missing key ends the walk of this array, keeping the rows already added, and
        // the exception is only printed.
        String buss_id, buss_name, ser_id, ser_name;
        try {
            for (int itr_ser_type = 0; itr_ser_type < business_array.length(); itr_ser_type++) {
                JSONObject object = business_array.getJSONObject(itr_ser_type);
                buss_id = object.getString("id");
                buss_name = object.getString("name");
                // request_flag is reset for each business but overwritten only when a service has
                // request_flags. A service without that key therefore takes the previous service's
                // value within the same business.
                String request_flag="";
                JSONArray service_array = object.getJSONArray("service_type");
                for (int itr_business_type = 0; itr_business_type < service_array.length(); itr_business_type++) {

                    JSONObject object1 = service_array.getJSONObject(itr_business_type);

                    if (object1.has("request_flags")) {
                        request_flag = object1.getString("request_flags");
                    }

                    ser_id = object1.getString("id");
                    ser_name = object1.getString("name");

                    BusinessType businessType = new BusinessType();
                    businessType.setBusiness_id(buss_id);
                    businessType.setBusiness_name(buss_name);
                    businessType.setServicetype_id(ser_id);
                    businessType.setRequest_flag(request_flag);
                    businessType.setServicetype_name(ser_name);
                    businessType.setClient_id(id);
                    businessType.setUser_from("branchuser");
                    if (!businessTypeArrayList.contains(businessType)) {
                        businessTypeArrayList.add(businessType);
                    }


                    productType(id, buss_id, ser_id, object1.getJSONArray("product_type"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //product type...............
    void productType(String id, String business_id, String service_id, JSONArray product_array) {
        // Adds one ProductType per product_type entry, keyed by owner, business and service ids,
        // then walks that entry's product_sub_type array. A missing key stops this array, keeping
        // the entries already added.
        String pro_id, pro_name;
        try {
            for (int itr_sub_type = 0; itr_sub_type < product_array.length(); itr_sub_type++) {
                JSONObject object = product_array.getJSONObject(itr_sub_type);
                pro_id = object.getString("id");
                pro_name = object.getString("name");

                ProductType productType = new ProductType();
                productType.setCat_id(id);
                productType.setBusiness_id(business_id);
                productType.setService_id(service_id);
                productType.setType_id(pro_id);
                productType.setType_name(pro_name);
                productType.setUser_from("branchuser");

                if (!productTypeArrayList.contains(productType)) {
                    productTypeArrayList.add(productType);
                }
                productSubType(id, business_id, service_id, pro_id, object.getJSONArray("product_sub_type"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ///product sub type...............
    void productSubType(String id, String business_id, String service_id, String product_id, JSONArray sub_product_array) {
        // Adds one ProductSubTypes per entry. The client fee is always stored empty, and
        // customer_case_fee must be present, or the remaining entries of this array are skipped.
        String sub_id, sub_name;
        try {
            for (int itr_pro_type = 0; itr_pro_type < sub_product_array.length(); itr_pro_type++) {
                JSONObject object = sub_product_array.getJSONObject(itr_pro_type);
                sub_id = object.getString("id");
                sub_name = object.getString("name");

                ProductSubTypes productSubTypes = new ProductSubTypes();
                productSubTypes.setCat_id(id);
                productSubTypes.setBusiness_id(business_id);
                productSubTypes.setService_id(service_id);
                productSubTypes.setProduct_id(product_id);
                productSubTypes.setSub_type_id(sub_id);
                productSubTypes.setSub_type_name(sub_name);
                productSubTypes.setClient_case_fee("");
                productSubTypes.setCustomer_case_fee(object.getString("customer_case_fee"));
                productSubTypes.setUser_from("branchuser");
                if (!productSubTypeArrayList.contains(productSubTypes)) {
                    productSubTypeArrayList.add(productSubTypes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes productTypeArrayList when it is non-empty. On page 1 it first calls the DAO delete
     * with branchuser. It runs on the io thread of a page write.
     */
    public void saveProductType() {
        if (productTypeArrayList.size() > 0) {
            if (branchuser_pagination == 1)
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteProductTypeExceptLogin("branchuser");
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllProductType(productTypeArrayList);
        }
    }

    /**
     * Same write as saveProductType, except that page 1's delete passes guest.
     */
    public void saveGuestProductType() {
        if (productTypeArrayList.size() > 0) {
            if (branchuser_pagination == 1)
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteProductTypeExceptLogin("guest");
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllProductType(productTypeArrayList);
        }
    }

    /**
     * Writes productSubTypeArrayList when it is non-empty, with the same page-1 delete rule as
     * saveProductType.
     */
    public void saveProductSubType() {
        if (productSubTypeArrayList.size() > 0) {
            if (branchuser_pagination == 1)
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteProductSubTypeExceptLogin("branchuser");
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllProductSubType(productSubTypeArrayList);
        }
    }

    /**
     * Same write as saveProductSubType, except that page 1's delete passes guest.
     */
    public void saveGuestProductSubType() {
        if (productSubTypeArrayList.size() > 0) {
            if (branchuser_pagination == 1)
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteProductSubTypeExceptLogin("guest");
            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllProductSubType(productSubTypeArrayList);
        }
    }

    //templates
    public class Loadtemplate extends AsyncTask<Void, Void, Void> {
        /**
         * Holds the raw template page. Loadtemplate parses and writes it in doInBackground on a
         * worker thread. onPostExecute then decides whether another page follows or the sync moves
         * on to cities.
         */
        String res;
        public Loadtemplate(String res) {
            this.res = res;
        }


        int status = 0;
        JSONObject object = null;
        String title = "", des = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Holds the number of templates on this page. onPostExecute compares it with the
         * template_count preference to decide whether this was the last page.
         */
        int count;
        boolean flag;

        /**
         * Parses the page on a worker thread, records total_templates when present, builds
         * TemplateData rows and writes them together with the page number. The ids are read with
         * getInt and stored as strings, so a numeric string such as "12" is kept as "12", while a
         * non-numeric id aborts the page.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                object = new JSONObject(res);
                status = object.getInt("status");
                if (status == 90) {
                    title = object.getString("popup_header");
                    des = object.getString("popup_description");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mmvflag = false;
            }


                if (status == 1) {
                    try {
                        String template_id, client_id, service_id, bussiness_id, producttypeid, sp_type, sp_sub_type;
                        int qc_template_id;
                        String template_json;

                        JSONArray jsonArray = object.getJSONArray("templates");

                        // When total_templates is missing, the total from an earlier page, or 0,
                        // stays in the progress message.
                        if (object.has("total_templates")) {
                            template_total = object.getInt("total_templates");
                        }
                        ArrayList<TemplateData> templateDataList = new ArrayList<>();
                        count = jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            TemplateData templateData = new TemplateData();
                            template_id = "" + jsonArray.getJSONObject(i).getInt("template_id");
                            qc_template_id = jsonArray.getJSONObject(i).getInt("qc_template_id");
                            client_id = "" + jsonArray.getJSONObject(i).getInt("client_id");
                            service_id = "" + jsonArray.getJSONObject(i).getInt("product_category_id");
                            producttypeid = "" + jsonArray.getJSONObject(i).getInt("product_type_id");
                            sp_type = "" + jsonArray.getJSONObject(i).getInt("product_sub_type_id");
                            sp_sub_type = "" + jsonArray.getJSONObject(i).getInt("service_type_id");
                            bussiness_id = "" + jsonArray.getJSONObject(i).getInt("business_type_id");
                            template_json = jsonArray.getJSONObject(i).getString("template_json");

                            templateData.setTemplate_id(template_id);
                            templateData.setClient_id(client_id);
                            templateData.setProduct_category_id(service_id);
                            templateData.setProduct_type_id(producttypeid);
                            templateData.setProduct_sub_type_id(sp_type);
                            templateData.setQc_template_id("" + qc_template_id);
                            templateData.setService_type_id(sp_sub_type);
                            templateData.setBusiness_type_id(bussiness_id);
                            templateData.setTemplate_json(template_json);
                            templateDataList.add(templateData);


                        }

                        // The accumulator grows before the write, so the progress count includes
                        // this page even if the write then throws.
                        totaltemplateDataList.addAll(templateDataList);
                        if (templateDataList.size() > 0) {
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

        /**
         * A page shorter than the template_count preference is treated as the last page. With
         * template_count 50, pages of 50 and 50 lead to page 3, and a page of 20 moves on to
         * cities. A page of exactly that size always asks for one more, which may return fewer or
         * none. Statuses other than 1 and 90 go on to cities only when the ignore-branch-users
         * preference is y.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!flag) {
                if (status == 1) {
                    if (count < Pref.getIn().getTemplate_count()) {
                        get_cities();
                    } else {
                        template_pagination++;
                        get_templates();
                    }
                } else if (status == 90) {
                    dismissDialog();
                    Utility.forceLogoutAlert(BaseActivity.this, title, des);
                } else {
                    if (Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                        get_cities();
                    } else {
                        Utility.apiErrorStatusRes(BaseActivity.this, status, object);
                        dismissDialog();
                    }
                }
            } else {
                dismissDialog();
            }
        }
    }

    /**
     * Requests page template_pagination, which callers reset to 1. The first page shows a plain
     * message, and later pages show loaded against total, such as 100/230. The response goes to
     * Loadtemplate.
     */
    public void get_templates() {
        if (template_pagination == 1) {
            showProgressDialog(getResources().getString(R.string.sync_template) + "....");
        } else {
            showProgressDialog(getResources().getString(R.string.sync_template) + " " + totaltemplateDataList.size() + "/" + template_total);
        }

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("page", "" + template_pagination);
        hashMap.put("action", getResources().getString(R.string.paginated_templates));
        Utility.eventTrack(BaseActivity.this, "Home Screen|Automobile", "Sync proces paginated_templates api call","paginated_templates");
        RetrofitClient.getInstance().apiCall(BaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                new Loadtemplate(res).execute();
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.alert), res, BaseActivity.this, null, null);
                dismissDialog();
                mmvflag = false;

            }
        });
    }

    //fetch all cities
    public void get_cities() {
        // Loads states and their cities. For BGVV users it also sends all=yes, wipes the sync
        // tables when a child is registered, and collects each city's pincodes, which then must be
        // present on every city. A non-empty city list goes to insertAllCities, and an empty one
        // skips straight to tyres.
        showProgressDialog(getResources().getString(R.string.sync_cities));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.loadallcities));
        Utility.eventTrack(BaseActivity.this, "Home Screen|Automobile", "Sync process loadallcities api call","loadallcities");
        if (Pref.getIn().isBGVVuser()) {
            if (mChildActivity != null)
                LocalDB.getInstance(mChildActivity).deleteSyncDataTablesExceptIcons();
            hashMap.put("all", "yes");
        }
        RetrofitClient.getInstance().apiCall(BaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            String state_id, state_name, city_id, city_name, pincode, pincode_id;
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            ArrayList<Cities> cities = new ArrayList<>();
                            ArrayList<Pincodes> pincodesArrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                state_id = jsonArray.getJSONObject(i).getString("id");
                                state_name = jsonArray.getJSONObject(i).getString("name");
                                JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("cities");
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    Cities cities1 = new Cities();
                                    city_id = jsonArray1.getJSONObject(j).getString("id");
                                    city_name = jsonArray1.getJSONObject(j).getString("name");
                                    cities1.setState_id(state_id);
                                    cities1.setState_name(state_name);
                                    cities1.setCity_id(city_id);
                                    cities1.setCity_name(city_name);
                                    cities.add(cities1);
                                    if (Pref.getIn().isBGVVuser()) {
                                        JSONArray jsonArray2 = jsonArray1.getJSONObject(j).getJSONArray("pincodes");
                                        for (int k = 0; k < jsonArray2.length(); k++) {
                                            Pincodes pincodes = new Pincodes();
                                            pincodes.setCity_id(city_id);
                                            pincodes.setState_id(state_id);
                                            pincode_id = jsonArray2.getJSONObject(k).getString("id");
                                            pincode = jsonArray2.getJSONObject(k).getString("pincode");
                                            pincodes.setId(pincode_id);
                                            pincodes.setPincode(pincode);
                                            pincodesArrayList.add(pincodes);
                                        }
                                    }
                                }
                            }
                            if (cities.size() > 0) {
                                insertAllCities(cities, pincodesArrayList);
                            } else {
                                getTyres();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                    } else if (status == 90) {
                        dismissDialog();
                        Utility.forceLogoutAlert(BaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        // For statuses other than 1 and 90, only non-BGVV users with the
                        // ignore-branch-users preference y continue to tyres. BGVV users always
                        // stop here.
                        if (!Pref.getIn().isBGVVuser() && Pref.getIn().getIgnore_branch_users_response().equalsIgnoreCase("y")) {
                            getTyres();
                        } else {
                            Utility.apiErrorStatusRes(BaseActivity.this, status, jsonObject);
                            dismissDialog();
                        }
                    }
                } catch (Exception e) {
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.login_cities_data), e.getMessage(), BaseActivity.this, null, null);
                    dismissDialog();
                    e.printStackTrace();
                    mmvflag = false;
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.alert), res, BaseActivity.this, null, null);
                dismissDialog();
                mmvflag = false;
            }
        });
    }

    /**
     * Replaces the cities table on an io thread. Afterwards, BGVV users store pincodes when there
     * are any, and otherwise finish the sync here. Other users continue to tyres. Finishing
     * records the sync time, sets version 88 and the sync flag, then starts pending offline cases
     * when online and not a co-user, or calls Utility.serviceParams when offline.
     */
    public void insertAllCities(final List<Cities> cities, final List<Pincodes> pincodesList) {
        showProgressDialog(getResources().getString(R.string.sync_insertingcities));
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Delete and insert run in one action, so readers on other threads can briefly see
                // an empty cities table.
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteCities();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllCities(cities);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (Pref.getIn().isBGVVuser()) {
                    if (pincodesList.size() > 0) {
                        insertAllPincodes(pincodesList);
                    } else {
                        Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                        Pref.getIn().setVersion(88);
                        Pref.getIn().setSync(true);
                        if (Utility.checkInternetConnection(BaseActivity.this)) {
                            dismissDialog();
                            // Co-users skip the offline-case upload after a sync.
                            if (!Pref.getIn().getCo_user().equals("y")) {
                                getSyncOfflineCases();
                            }
                        } else {
                            dismissDialog();
                            Utility.serviceParams(BaseActivity.this);
                        }
                    }
                } else {
                    getTyres();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("cities Not inserted", "" + e.getMessage());
                dismissDialog();
            }
        });

    }

    /**
     * Final BGVV step. It replaces the pincodes table on an io thread, then records the sync time,
     * version 88 and the sync flag. Pending cases are started when online and not a co-user, and
     * serviceParams is called when offline. A failed write is logged and dismissed without setting
     * the sync flag.
     */
    public void insertAllPincodes(final List<Pincodes> pincodesList) {
        showProgressDialog(getResources().getString(R.string.sync_pincodes));
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deletePincodes();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllPincodes(pincodesList);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                dismissDialog();
                Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                Pref.getIn().setVersion(88);
                Pref.getIn().setSync(true);
                if (Utility.checkInternetConnection(BaseActivity.this)) {
                    if (!Pref.getIn().getCo_user().equals("y")) {
                        getSyncOfflineCases();
                    }
                } else {
                    dismissDialog();
                    Utility.serviceParams(BaseActivity.this);
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("pincodes Not inserted", "" + e.getMessage());
                dismissDialog();
            }
        });
    }

    /**
     * Written on the io thread in getCasesCheck and read in its onComplete. It is null until the
     * first check.
     */
    List<Table_Cases> table_cases1 = null;

    //offline case data
    public void getCasesCheck() {
        // First of two checks before the mode dialog. Pending cases for this employee and mode
        // (bgv or normal) block it with a try-later alert, and with none the folder check runs. An
        // error in the query is ignored, and nothing is shown.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                table_cases1 = LocalDB.getInstance(BaseActivity.this).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (table_cases1 != null && table_cases1.size() > 0) {
                    Validation validation = new Validation();
                    validation.alertMessageDialog(BaseActivity.this, getString(R.string.alert), getString(R.string.case_submitting_in_bg_pls_try_later));
                } else {
                    getFoldersCheck();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Written on the io thread in getFoldersCheck and read in its onComplete.
     */
    List<Folder> folderList1 = null;

    //folder
    public void getFoldersCheck() {
        // Second check. Folders returned by getAllFolder("2") block the mode dialog with a
        // try-later alert. With none, updateRequestDialog opens. Query errors are ignored.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                folderList1 = LocalDB.getInstance(BaseActivity.this).getDb().meltevelDao().getAllFolder("2");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (folderList1 != null && folderList1.size() > 0) {
                    Validation validation = new Validation();
                    validation.alertMessageDialog(BaseActivity.this, getString(R.string.alert), getString(R.string.folder_sync_in_bg_pls_try_later));
                } else {
                    updateRequestDialog();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }
    //offline case data

    public void getSyncOfflineCases() {
        // Loads pending cases on an io thread. When there are any, it starts MyService with action
        // start, as a foreground service from Android 8, unless the service's static
        // isServiceRunning flag says it runs. With none it calls Utility.serviceParams with 0. A
        // failure to start is printed and ignored.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                table_cases = LocalDB.getInstance(BaseActivity.this).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (table_cases != null && table_cases.size() > 0) {
                    runningServices = LocalDB.getInstance(BaseActivity.this).getDb().meltevelDao().getService("normal");
                    try {
                        if (!(MyService.isServiceRunning)) {
                            Intent notificationIntent = new Intent(BaseActivity.this, MyService.class);
                            notificationIntent.setAction("start");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(BaseActivity.this, notificationIntent);
                            } else {
                                startService(notificationIntent);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    Utility.serviceParams(BaseActivity.this, 0);

                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("Case Data not available", "" + e.getMessage());
            }
        });
    }

    /**
     * Loads the offline service record on an io thread, then decides on the main thread whether
     * FolderSyncService must start.
     */
    public void getServiceFolder() {
        runningServices1 = null;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                runningServices1 = LocalDB.getInstance(BaseActivity.this).getDb().meltevelDao().getService("offline");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

                // The service is started if either its static flag is false or Utility finds no
                // running instance, and only when online. When offline it is sent stop and
                // serviceParams is called. When both checks say it runs, nothing happens.
                if (!(FolderSyncService.isFolderServiceRunning) || (!Utility.isMyServiceRunning(context, FolderSyncService.class))) {
                    if (Utility.checkInternetConnection(context)) {
                        Intent notificationIntent;
                        notificationIntent = new Intent(context, FolderSyncService.class);
                        notificationIntent.setAction("start");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(context, notificationIntent);
                        } else {
                            context.startService(notificationIntent);
                        }
                    } else {
                        Intent notificationIntent = new Intent(context, FolderSyncService.class);
                        notificationIntent.setAction("stop");
                        context.stopService(notificationIntent);
                        Utility.serviceParams(context);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed lookup calls serviceParams with 1 instead of touching the service.
                Utility.serviceParams(BaseActivity.this, 1);
            }
        });
    }

    /**
     * Requests tyre data. mmvflag is cleared as soon as a response arrives. Each tyre group gives
     * one TyreData per named entry, carrying the group's no_tyres and its values joined by commas.
     * Rows are written only when there are any, and declarations follow on status 1 even with
     * none.
     */
    public void getTyres() {
        showProgressDialog(getResources().getString(R.string.sync_tyres));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.tyresdata));
        Utility.eventTrack(BaseActivity.this, "Home Screen|Automobile", "Sync process tyresdata api call","tyresdata");
        RetrofitClient.getInstance().apiCall(BaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    mmvflag = false;
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    String no_tyres, tyre_name;
                    String tyre_values;
                    ArrayList<TyreData> tyreDataList = new ArrayList<>();
                    tyreDataList.clear();
                    if (status == 1) {
                        JSONArray tyreArray = jsonObject.getJSONArray("tyres");
                        for (int i = 0; i < tyreArray.length(); i++) {
                            no_tyres = tyreArray.getJSONObject(i).getString("no_tyres");
                            JSONArray tyre_array_values = tyreArray.getJSONObject(i).getJSONArray("tyre_name");
                            for (int j = 0; j < tyre_array_values.length(); j++) {
                                tyre_name = tyre_array_values.getJSONObject(j).getString("name");
                                tyre_values = "";
                                for (int k = 0; k < tyre_array_values.getJSONObject(j).getJSONArray("values").length(); k++) {
                                    tyre_values += "," + tyre_array_values.getJSONObject(j).getJSONArray("values").getString(k);
                                }
                                TyreData tyreData = new TyreData();
                                tyreData.setNo_tyres(no_tyres);
                                tyreData.setTyre_name(tyre_name);
                                // Each value is prefixed with a comma, and substring(1) drops the
                                // first comma. Values ["a","b"] build ",a,b" and store "a,b". An
                                // empty values array leaves "", which is stored as it is.
                                tyreData.setTyre_values(tyre_values.isEmpty() ? "" : tyre_values.substring(1, tyre_values.length()));
                                tyreDataList.add(tyreData);
                            }
                        }
                        if (tyreDataList.size() > 0) {
                            LocalDB.getInstance(getApplicationContext()).insertTyres(tyreDataList);
                        }
                        // Declarations follow whenever status is 1, including when no tyre rows
                        // were built.
                        getDeclarations();
                    } else if (status == 90) {
                        mmvflag = false;
                        dismissDialog();
                        Utility.forceLogoutAlert(BaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        mmvflag = false;
                        Utility.apiErrorStatusRes(BaseActivity.this, status, jsonObject);
                        dismissDialog();
                    }
                } catch (Exception e) {
                    mmvflag = false;
                    e.printStackTrace();
                    Validation validation = new Validation();
                    validation.showErrorAlert("Tyres Data", e.getMessage(), BaseActivity.this, null, null);
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(String res) {
                mmvflag = false;
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.alert), res, BaseActivity.this, null, null);
                dismissDialog();
            }
        });
    }

    /**
     * Maps each list entry with Gson into a Declaration and stores them when there are any.
     * Language labels follow on status 1 even with an empty list, while a failure ends the sync.
     */
    public void getDeclarations() {
        showProgressDialog(getResources().getString(R.string.sync_declaration));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.customer_declarations));
        Utility.eventTrack(BaseActivity.this, "Home Screen|Automobile", "Sync process customer_declarations api call","customer_declarations");
        RetrofitClient.getInstance().apiCall(BaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                mmvflag = false;
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    ArrayList<Declaration> declarations = new ArrayList<>();
                    declarations.clear();
                    if (status == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            Declaration declaration = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), Declaration.class);
                            declarations.add(declaration);
                        }
                        if (declarations.size() > 0) {
                            LocalDB.getInstance(getApplicationContext()).insertDeclarations(declarations);
                        }
                        getLanguageLables();
                    } else if (status == 90) {
                        dismissDialog();
                        Utility.forceLogoutAlert(BaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(BaseActivity.this, status, jsonObject);
                        dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.alert), e.getMessage(), BaseActivity.this, null, null);
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.alert), res, BaseActivity.this, null, null);
                dismissDialog();
            }
        });
    }


    /**
     * Last step of the non-BGVV chain. It maps data into MultiLanguage with Gson, stores the
     * labels, records the sync time and version 88, dismisses the loader, and starts
     * IconSyncService as a foreground service from Android 8 unless the service's static flag says
     * it runs.
     */
    public void getLanguageLables() {
        showProgressDialog(getResources().getString(R.string.sync_language));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.language_sync));
        Utility.eventTrack(BaseActivity.this, "Home Screen|Automobile", "Sync process multi language label api call","customer_declarations");
        RetrofitClient.getInstance().apiCall(BaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                mmvflag = false;
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    ArrayList<MultiLanguage> multiLanguageArrayList = new ArrayList<>();
                    multiLanguageArrayList.clear();
                    if (status == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        Type type = new TypeToken<ArrayList<MultiLanguage>>() {
                        }.getType();
                        // A data array of [] yields an empty list, so nothing is written but the
                        // step still completes and the icon service starts.
                        multiLanguageArrayList = new Gson().fromJson(jsonArray.toString(), type);

                        if (multiLanguageArrayList.size() > 0) {
                            LocalDB.getInstance(getApplicationContext()).insertAllMultiLanguage(multiLanguageArrayList);
                        }
                        mmvflag = false;

                        Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                        Pref.getIn().setVersion(88);
                        dismissDialog();
                        if (!IconSyncService.isServiceRunning) {
                            Intent notificationIntent = new Intent(context, IconSyncService.class);
                            notificationIntent.setAction("start");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(context, notificationIntent);
                            } else {
                                context.startService(notificationIntent);
                            }
                        }
                    } else if (status == 90) {
                        dismissDialog();
                        Utility.forceLogoutAlert(BaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(BaseActivity.this, status, jsonObject);
                        dismissDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.alert), e.getMessage(), BaseActivity.this, null, null);
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.alert), res, BaseActivity.this, null, null);
                dismissDialog();
            }
        });
    }

    /*-----------------------GUEST USER------------------------*/
    public void get_branch_users_guest() {
        // Guest version of the branch-user page load. It uses the same HO-to-BE walk and
        // agr_client_level inheritance as LoadUsers, but parses inside the response callback
        // instead of an AsyncTask. Location, express, direct-flow and vahan values are stored as
        // empty strings. Pages continue while next_page is y, and after the last page guest cities
        // load.
        showProgressDialog(getResources().getString(R.string.sync_branchusers));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("mobile", Pref.getIn().getPhone_number());
        hashMap.put("page", "" + branchuser_pagination);
        hashMap.put("action", getResources().getString(R.string.guestbranchusersnew));
        Utility.eventTrack(BaseActivity.this, "Agent Home Screen", "Sync process guest_branch_users api call","guest_branch_users");
        RetrofitClient.getInstance().apiCall(BaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                // The lists are emptied when the response arrives rather than before the request,
                // so they keep the previous page until this one is parsed.
                branchUsersArrayList.clear();
                aggregatorClientArrayList.clear();
                businessTypeArrayList.clear();
                productTypeArrayList.clear();
                productSubTypeArrayList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (jsonObject.has("next_page")) {
                        nextPage = jsonObject.getString("next_page").equalsIgnoreCase("y");
                    } else
                        nextPage = false;
                    if (status == 1) {
                        try {
                            String name, id, clinet_cat_id;
                            int preview_image_timer=0,flag_preview_image=0;
                            AggregateClients aggregateClients;
                            JSONArray hoArray = jsonObject.getJSONObject("list").getJSONArray("HO");
                            // ref_no_mandatory1 and the preview values fall back to "n" and 0 for
                            // each HO that lacks those keys.
                            String ref_no_mandatory1="n";
                            for (int j = 0; j < hoArray.length(); j++) {
                                name = hoArray.getJSONObject(j).getString("name");
                                id = hoArray.getJSONObject(j).getString("id");
                                clinet_cat_id = hoArray.getJSONObject(j).getString("client_cat_id");
                                ref_no_mandatory1 = "n";
                                flag_preview_image = 0;
                                preview_image_timer = 0;
                                if (hoArray.getJSONObject(j).has("ref_no_mandatory")) {
                                    ref_no_mandatory1 = hoArray.getJSONObject(j).getString("ref_no_mandatory");
                                }

                                if (hoArray.getJSONObject(j).has("show_preview_image")) {
                                    flag_preview_image = hoArray.getJSONObject(j).getBoolean("show_preview_image")?1:0;
                                }
                                if (hoArray.getJSONObject(j).has("preview_image_timer")) {
                                    preview_image_timer = hoArray.getJSONObject(j).getInt("preview_image_timer");
                                }



                                String is_aggregator_client = hoArray.getJSONObject(j).getString("is_aggregator_client");
                                String client_payment_mode1 = hoArray.getJSONObject(j).getString("payment_modes");
                                if (is_aggregator_client.equalsIgnoreCase("1")) {
                                    JSONArray selfExtra_client = hoArray.getJSONObject(j).getJSONArray("AC");
                                    for (int l = 0; l < selfExtra_client.length(); l++) {
                                        Gson gson = new Gson();
                                        aggregateClients = gson.fromJson(selfExtra_client.getJSONObject(l).toString(), AggregateClients.class);
                                        aggregateClients.setClient_id(id);
                                        aggregatorClientArrayList.add(aggregateClients);
                                    }
                                }
                                businessType(id, hoArray.getJSONObject(j).getJSONArray("bussiness_type"));

                                JSONArray roArray = hoArray.getJSONObject(j).getJSONArray("RO");

                                if (roArray.length() > 0) {
                                    for (int k = 0; k < roArray.length(); k++) {
                                        Gson gson = new Gson();
                                        BM roArray1 = gson.fromJson(roArray.getJSONObject(k).toString(), BM.class);
                                        String ro_payment_mode;
                                        if (roArray.getJSONObject(k).getString("agr_client_level").equalsIgnoreCase("1")) {
                                            businessType(roArray1.getId(), hoArray.getJSONObject(j).getJSONArray("bussiness_type"));
                                            ro_payment_mode = hoArray.getJSONObject(j).getString("payment_modes");
                                        } else {
                                            ro_payment_mode = roArray.getJSONObject(k).getString("payment_modes");
                                            businessType(roArray1.getId(), roArray.getJSONObject(k).getJSONArray("bussiness_type"));
                                        }
                                        JSONArray boArray = roArray.getJSONObject(k).getJSONArray("BO");
                                        if (boArray.length() > 0) {
                                            for (int l = 0; l < boArray.length(); l++) {
                                                BM boArray1 = gson.fromJson(boArray.getJSONObject(l).toString(), BM.class);
                                                String bo_payment_mode;
                                                String boArray_bmflag = boArray.getJSONObject(l).getString("agr_client_level");

                                                JSONArray bmArray = boArray.getJSONObject(l).getJSONArray("BM");
                                                if (boArray_bmflag.equalsIgnoreCase("1")) {
                                                    businessType(boArray1.getId(), hoArray.getJSONObject(j).getJSONArray("bussiness_type"));
                                                    bo_payment_mode = hoArray.getJSONObject(j).getString("payment_modes");
                                                } else if (boArray_bmflag.equalsIgnoreCase("2")) {
                                                    businessType(boArray1.getId(), roArray.getJSONObject(k).getJSONArray("bussiness_type"));
                                                    bo_payment_mode = roArray.getJSONObject(k).getString("payment_modes");
                                                } else {
                                                    businessType(boArray1.getId(), boArray.getJSONObject(l).getJSONArray("bussiness_type"));
                                                    bo_payment_mode = boArray.getJSONObject(l).getString("payment_modes");
                                                }

                                                if (bmArray.length() > 0) {
                                                    for (int m = 0; m < bmArray.length(); m++) {
                                                        BM bmArray1 = gson.fromJson(bmArray.getJSONObject(m).toString(), BM.class);
                                                        JSONArray beArray = bmArray.getJSONObject(m).getJSONArray("BE");
                                                        if (beArray.length() > 0) {
                                                            for (int n = 0; n < beArray.length(); n++) {
                                                                BE beArray1 = gson.fromJson(beArray.getJSONObject(n).toString(), BE.class);
                                                                saveBranchUsers(flag_preview_image,preview_image_timer,id, name, clinet_cat_id, client_payment_mode1, ro_payment_mode, bo_payment_mode, is_aggregator_client, "", "", "", "", roArray1, boArray1, bmArray1, beArray1,ref_no_mandatory1,"");
                                                            }
                                                        } else {
                                                            BE beArray1 = new BE();
                                                            saveBranchUsers(flag_preview_image,preview_image_timer,id, name, clinet_cat_id, client_payment_mode1, ro_payment_mode, bo_payment_mode, is_aggregator_client, "", "", "", "", roArray1, boArray1, bmArray1, beArray1,ref_no_mandatory1,"");
                                                        }

                                                    }
                                                } else {
                                                    BM bmArray1 = new BM();
                                                    BE beArray1 = new BE();
                                                    saveBranchUsers(flag_preview_image,preview_image_timer,id, name, clinet_cat_id, client_payment_mode1, ro_payment_mode, bo_payment_mode, is_aggregator_client, "", "", "", "", roArray1, boArray1, bmArray1, beArray1,ref_no_mandatory1,"");

                                                }


                                            }
                                        }
                                    }
                                }
                            }

                            // Writes the page on an io thread. As in the non-guest loader, only
                            // page 1 deletes before inserting.
                            if (branchUsersArrayList.size() > 0) {
                                Completable.fromAction(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        if (branchuser_pagination == 1) {
                                            LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteBranchUsers();
                                        }
                                        LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertAllBranchUser(branchUsersArrayList);

                                        if (aggregatorClientArrayList.size() > 0) {
                                            if (branchuser_pagination == 1)
                                                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteAggregatoryClient();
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
                                        if (!nextPage) {
                                            get_cities_guest();
                                        } else {
                                            branchuser_pagination++;
                                            get_branch_users_guest();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        dismissDialog();
                                    }
                                });
                            } else {
                                // An empty later page ends paging and moves on to cities. An empty
                                // first page stops the sync with a toast.
                                if (branchuser_pagination != 1) {
                                    get_cities_guest();
                                } else {
                                    Toast.makeText(BaseActivity.this, getResources().getString(R.string.toast_nobranchuserexist), Toast.LENGTH_SHORT).show();
                                    dismissDialog();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                    } else if (status == 90) {
                        dismissDialog();
                        Utility.forceLogoutAlert(BaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(BaseActivity.this, status, jsonObject);
                        dismissDialog();
                    }
                } catch (Exception e) {
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.screen1_branch_user), e.getMessage(), BaseActivity.this, null, null);
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.screen1_branch_user), res, BaseActivity.this, null, null);
                dismissDialog();
            }
        });
    }

    /**
     * Final guest step. It builds cities without pincodes, writes them through
     * LocalDB.insertAllCities, logs the end event, and sets version 88, the guest sync date and
     * the sync flag. An empty city list only dismisses the loader, leaving the sync flag as it
     * was.
     */
    public void get_cities_guest() {
        showProgressDialog(getResources().getString(R.string.sync_cities));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.guestloadallcities));
        Utility.eventTrack(BaseActivity.this, "Agent Home Screen", "Sync process guestloadallcities api call","guestloadallcities");
        RetrofitClient.getInstance().apiCall(BaseActivity.this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            String state_id, state_name, city_id, city_name;
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            ArrayList<Cities> cities = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                state_id = jsonArray.getJSONObject(i).getString("id");
                                state_name = jsonArray.getJSONObject(i).getString("name");
                                JSONArray jsonArray1 = jsonArray.getJSONObject(i).getJSONArray("cities");
                                for (int j = 0; j < jsonArray1.length(); j++) {
                                    Cities cities1 = new Cities();
                                    city_id = jsonArray1.getJSONObject(j).getString("id");
                                    city_name = jsonArray1.getJSONObject(j).getString("name");
                                    cities1.setState_id(state_id);
                                    cities1.setState_name(state_name);
                                    cities1.setCity_id(city_id);
                                    cities1.setCity_name(city_name);
                                    cities.add(cities1);
                                }
                            }
                            if (cities.size() > 0) {
                                Utility.eventTrack(BaseActivity.this, "Agent Home Screen", "Sync process ended", DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                                LocalDB.getInstance(getApplicationContext()).insertAllCities(cities);
                                Pref.getIn().setVersion(88);
                                Pref.getIn().setSync_updatedate_guest(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                                Pref.getIn().setSync(true);
                                dismissDialog();
                            } else {
                                dismissDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialog();
                        }
                    } else if (status == 90) {
                        dismissDialog();
                        Utility.forceLogoutAlert(BaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(BaseActivity.this, status, jsonObject);
                        dismissDialog();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.login_cities_data), ex.getMessage(), BaseActivity.this, null, null);
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.login_cities_data), res, BaseActivity.this, null, null);
                dismissDialog();
            }
        });
    }



    /**
     * Asks the user to update the app. A critical update hides the close icon and cancel and turns
     * off cancelling, leaving the update button as the visible action. Any exception while
     * building the sheet is printed and the popup is skipped.
     */
    public void updatePopup(boolean is_critical, String title, String update_text) {
        try {
            this.is_critical = is_critical;
            Utility.eventTrack(BaseActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Update popup dialog", "");
            LocaleManager.setLocale(this);
            BottomSheetDialog alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
            alert_dialog.setDismissWithAnimation(true);
            alert_dialog.setContentView(R.layout.bt_alert_dialog);
            TextView alert_title = (TextView) alert_dialog.findViewById(R.id.alert_title);
            TextView alert_message = (TextView) alert_dialog.findViewById(R.id.txt_alert_description);
            TextView ok_txt = (TextView) alert_dialog.findViewById(R.id.txt_ok);
            TextView txt_cancel = (TextView) alert_dialog.findViewById(R.id.txt_cancel);
            View ll_close = (LinearLayout) alert_dialog.findViewById(R.id.ll_close);
            View iv_auto_logo = (ImageView) alert_dialog.findViewById(R.id.iv_auto_logo);
            iv_auto_logo.setVisibility(View.GONE);
            txt_cancel.setText(getResources().getString(R.string.cancel));
            ok_txt.setText(getResources().getString(R.string.update));
            alert_title.setText(title);
            // update_text is treated as HTML. The rendered text is then linkified, so plain URLs
            // inside it also respond to taps.
            alert_message.setText(Html.fromHtml(update_text));
            SpannableString s = new SpannableString(Html.fromHtml(update_text));
            Linkify.addLinks(s, Linkify.WEB_URLS);
            alert_message.setText(s);
            alert_message.setMovementMethod(LinkMovementMethod.getInstance());
            if (is_critical) {
                ll_close.setVisibility(View.GONE);
                txt_cancel.setVisibility(View.GONE);
                alert_dialog.setCancelable(false);
            }
            ll_close.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    alert_dialog.dismiss();
                }
            });
            txt_cancel.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    alert_dialog.dismiss();
                    updatePopShow = false;
                    Utility.eventTrack(BaseActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Update popup dialog|Cancel button", "");
                }
            });
            ok_txt.setOnClickListener(new OnSingleClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onSingleClick(View view) {
                    alert_dialog.dismiss();
                    // A new manager is created and the listener registered on each press. The
                    // listener removes itself once the install reports INSTALLED.
                    mAppUpdateManager = AppUpdateManagerFactory.create(BaseActivity.this);
                    mAppUpdateManager.registerListener(installStateUpdatedListener);
                    checkUpdate(is_critical);
                    updatePopShow = false;
                }
            });
            alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        alert_dialog.dismiss();
                        updatePopShow = false;
                        return true;
                    }
                    return false;
                }
            });

            // The sheet appears only while updatePopShow is false, and the flag is set after the
            // first show. Repeated calls while a sheet is open therefore show nothing, until
            // cancel, update or back clears the flag.
            if (!isFinishing() && !updatePopShow)
                alert_dialog.show();
            if (!updatePopShow)
                updatePopShow = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs mAppUpdateManager from the update button. It fetches update info asynchronously, and
     * the decision runs in the success listener, so nothing happens if that lookup fails.
     */
    public void checkUpdate(boolean is_critical) {
        mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // A flow starts only when the type it uses is allowed: immediate for critical updates,
            // flexible otherwise. Otherwise an update already downloaded gets the install
            // snackbar.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(is_critical ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE)) {
                try {
                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, is_critical ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE, this, RC_APP_UPDATE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }
        });
    }

    /**
     * Registered by the update button. A finished download offers the install snackbar, INSTALLED
     * unregisters the listener, and any other state is only logged.
     */
    InstallStateUpdatedListener installStateUpdatedListener = new InstallStateUpdatedListener() {
        @Override
        public void onStateUpdate(InstallState state) {
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                if (mAppUpdateManager != null) {
                    mAppUpdateManager.unregisterListener(installStateUpdatedListener);
                }
            } else {
                Log.i("", "InstallStateUpdatedListener: state: " + state.installStatus());
            }
        }
    };

    /**
     * Anchors an indefinite snackbar on the static ManageSettingsAcivity.scrollView. When that
     * view is null, no prompt appears. The Install action calls completeUpdate, which applies the
     * downloaded flexible update.
     */
    private void popupSnackbarForCompleteUpdate() {
        try {
            if (ManageSettingsAcivity.scrollView != null) {
                Snackbar snackbar =
                        Snackbar.make(
                                ManageSettingsAcivity.scrollView, "New update is ready!", Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction("Install", view -> {
                    if (mAppUpdateManager != null) {
                        mAppUpdateManager.completeUpdate();
                    }
                });
                snackbar.setActionTextColor(getResources().getColor(R.color.red));
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode picker opened after both pending-work checks pass. It opens expanded and cannot be
     * dragged. Choosing the mode already active only closes it. Choosing the other mode deletes
     * templates when a child is registered, flips the BGVV preference, clears the sync date, sync
     * flag, stage filters and icon sync date, and restarts HomeActivity in a fresh task.
     */
    public void updateRequestDialog() {
        LocaleManager.setLocale(this);
        BottomSheetDialog alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.popup_categoryupdate);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.getBehavior().setDraggable(false);
        RadioButton rb_automobile = (RadioButton) alert_dialog.findViewById(R.id.rb_automobile);
        RadioButton rb_bg_verify = (RadioButton) alert_dialog.findViewById(R.id.rb_bg_verify);
        ImageView iv_auto_logo = (ImageView) alert_dialog.findViewById(R.id.iv_auto_logo);
        ImageView iv_bg_verify_logo = (ImageView) alert_dialog.findViewById(R.id.iv_bg_verify_logo);
        TextView updateText = (TextView) alert_dialog.findViewById(R.id.updateText);
        // The radio buttons and logos start from the stored mode, so the current choice is shown
        // selected when the sheet opens.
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
                // Only a real change of mode resets the sync preferences. Clearing the sync flag
                // and dates makes the next sync start from scratch in the new mode.
                if (Pref.getIn().isBGVVuser()) {
                    if (mChildActivity != null)
                        LocalDB.getInstance(mChildActivity).deleteTemplate();
                    Pref.getIn().setBGVUser(false);
                    Pref.getIn().setSync_updatedate("");
                    Pref.getIn().setSync(false);
                    Pref.getIn().setStage_filters("");
                    Pref.getIn().setIcon_sync_updatedate("");
                    Intent activityIntent = new Intent(BaseActivity.this, HomeActivity.class);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(activityIntent);
                    finish();
                }
                alert_dialog.dismiss();
            }
        });
        rb_bg_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rb_automobile.setChecked(false);
                iv_auto_logo.setImageResource(R.drawable.bottom_ic_unsel_car);
                iv_bg_verify_logo.setImageResource(R.drawable.bottom_sel_bg_verify);
                if (!Pref.getIn().isBGVVuser()) {
                    if (mChildActivity != null)
                        LocalDB.getInstance(mChildActivity).deleteTemplate();
                    Pref.getIn().setBGVUser(true);
                    Pref.getIn().setSync_updatedate("");
                    Pref.getIn().setSync(false);
                    Pref.getIn().setStage_filters("");
                    Pref.getIn().setIcon_sync_updatedate("");
                    Intent activityIntent = new Intent(BaseActivity.this, HomeActivity.class);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(activityIntent);
                    finish();
                }
                alert_dialog.dismiss();
            }
        });
        alert_dialog.show();
    }


    /**
     * Needs a custom tab view containing tv_tabTitle and tv_count, or findViewById returns null
     * and setText throws. count is shown as a decimal string.
     */
    public void updatetabtitle(TabLayout.Tab selectedTab, String text, int count) {
        View tabView = selectedTab.view;
        TextView tv_tabTitle = tabView.findViewById(R.id.tv_tabTitle);
        TextView tv_count = tabView.findViewById(R.id.tv_count);
        tv_tabTitle.setText(text);
        tv_count.setText("" + count);
    }

    /**
     * Confirms leaving a case in the isIsMnova mode. OK aborts the given case on the server when
     * its id is non-empty, without waiting for the answer, and then logs the user out. Cancel only
     * closes the dialog.
     */
    public void alertMessageDialogBackClick(String getMnova_case_id) {
        Bt_Dialog alert_dialog = new Bt_Dialog(context);
        alert_dialog.setdata(false, getString(R.string.alert), getString(R.string.mnova_back_click), getString(R.string.cancel), context.getResources().getString(R.string.ok));
        alert_dialog.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
                if (!getMnova_case_id.equalsIgnoreCase("")) {
                    mnovaAbort(getMnova_case_id);
                }
                logoutUser(BaseActivity.this);
            }
        });
        alert_dialog.btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
            }
        });
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Sends the abort through getNoCryptCoreRes with the case id, the proposal id and the employee
     * id. Both callbacks are empty, so the caller neither waits for nor sees the outcome.
     */
    public void mnovaAbort(String case_id) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("action", "mnova_abort_case");
        hashMap.put("case_id", case_id);
        hashMap.put("proposalID", Pref.getIn().getProposalID());
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        RetrofitClient.getInstance().getNoCryptCoreRes(getApplicationContext(), hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {

            }

            @Override
            public void onFailure(String res) {

            }
        });
    }

    /**
     * Sends a forced logout. other_user_login is 1 for customers, 2 for guests and empty for
     * everyone else. On status 1 it cancels notifications, stops MyService and, for non-BGVV
     * users, FolderSyncService. It then cancels scheduled jobs, or disables the connectivity
     * receiver before Android 6, deletes the current case in the isIsMnova mode, clears
     * preferences and tables, and opens LoginActivityNew in a fresh task.
     */
    public void logoutUser(final Context context) {
        showProgressDialog(context.getString(R.string.sync_logout));
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("force_logout", "1");
        if (Pref.getIn().isCustomer()) {
            hashMap.put("other_user_login", "1");
        } else {
            if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                hashMap.put("other_user_login", "2");
            } else
                hashMap.put("other_user_login", "");
        }
        hashMap.put("action", context.getResources().getString(R.string.app_logout));
        RetrofitClient.getInstance().apiCall(context, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                int status = 0;
                // Captured before Pref.clearData, so the finally block still knows the mode after
                // the preferences are wiped.
                boolean isMnova = Pref.getIn().isIsMnova();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    status = jsonObject.getInt("status");
                    // "details" must be present even on success. Without it, getString throws
                    // before any logout step and the data error is shown.
                    String details = jsonObject.getString("details");
                    if (status == 1) {

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancelAll();
                        Intent notificationIntent = new Intent(context, MyService.class);
                        notificationIntent.setAction("stop");
                        context.stopService(notificationIntent);
                        if (!Pref.getIn().isBGVVuser()) {
                            Intent folderSynIntent = new Intent(context, FolderSyncService.class);
                            folderSynIntent.setAction("stop");
                            context.stopService(folderSynIntent);
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                            jobScheduler.cancelAll();
                        } else {
                            // Disable BR launched in AndroidManifest
                            ComponentName receiver = new ComponentName(context, ConnectivityReceiver.class);
                            PackageManager pm = context.getPackageManager();
                            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                        }
                        // In the isIsMnova mode the open case's rows, images and locations are
                        // removed by mnova_case_id before the tables are cleared below.
                        if (Pref.getIn().isIsMnova()) {
                            LocalDB.getInstance(BaseActivity.this).getDb().meltevelDao().deleteCaseByCaseId(mnova_case_id, Pref.getIn().getEmp_id());
                            LocalDB.getInstance(BaseActivity.this).getDb().meltevelDao().deleteCaseFromCasesTable(mnova_case_id, Pref.getIn().getEmp_id());
                            LocalDB.getInstance(BaseActivity.this).getDb().meltevelDao().deleteCaseImagesOfflineByCaseId("" + mnova_case_id);
                            LocalDB.getInstance(BaseActivity.this).getDb().meltevelDao().deleteCaseLocations("" + mnova_case_id);
                        }
                        try {
                            Pref.getIn().setUserLoginStatus(false);
                            // Preferences and tables are cleared only after the mode checks above,
                            // since those checks read the preferences.
                            Pref.clearData();
                            LocalDB.getInstance(context).deleteDataTables();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Intent intent = new Intent(context, LoginActivityNew.class);
                        // CLEAR_TASK together with NEW_TASK removes every activity of the task
                        // before the login screen opens, so back cannot return to a signed-in
                        // screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("logout", "logout");
                        context.startActivity(intent);
                        try {
                            Utility.eventTrack((Activity) context, context.getClass().getName() + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Force logout done", "forcelogout");

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Validation validation = new Validation();
                        validation.showErrorAlert(context.getString(R.string.menu_logout), details, context, null, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    new Validation().showErrorAlert(context.getString(R.string.menu_logout), context.getString(R.string.data_connection_error), context, null, null);
                } finally {
                    // Runs on every outcome. In the isIsMnova mode, a successful logout also
                    // removes this task.
                    dismissDialog();
                    if (isMnova) {
                        if (status == 1) {
                            finishAndRemoveTask();
                        }
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.showErrorAlert(context.getString(R.string.menu_logout), res, context, null, null);
                dismissDialog();
            }
        });
    }




    /**
     * Drops a click that arrives within 800 ms of the previous one on the same listener instance.
     * The time is updated even for dropped clicks, so clicks at 10000, 10500 and 11400 ms uptime
     * run the first, drop the second (500 ms) and run the third (900 ms after the second).
     * mLastClickTime starts at 0, so the first click runs once uptime exceeds 800 ms.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        //minimum time between two handled clicks
        private static final long MIN_CLICK_INTERVAL = 800;
        //time of the last click
        private long mLastClickTime;

        @Override
        public final void onClick(View v) {
            // uptimeMillis is monotonic and unaffected by changes to the wall clock, so adjusting
            // the device time cannot block or release clicks.
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;

            //Ignore clicks that come too soon after the previous one
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            // Only clicks that pass the interval check reach the subclass. onClick is final, so
            // subclasses cannot bypass the check.
            onSingleClick(v);
        }

        public abstract void onSingleClick(View v);
    }
}
