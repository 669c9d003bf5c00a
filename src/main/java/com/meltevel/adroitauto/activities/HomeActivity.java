package com.meltevel.adroitauto.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.BGVPendingCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVSubmittedCasesActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.adapters.TabsAdapter;
import com.meltevel.adroitauto.db.DBCallsUser;
import com.meltevel.adroitauto.db.GetFreeLancerData;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BGVCreateCase;
import com.meltevel.adroitauto.db.models.Cities;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Customer;
import com.meltevel.adroitauto.db.models.Folder;
import com.meltevel.adroitauto.db.models.FreelancerData;
import com.meltevel.adroitauto.db.models.UserApiData;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.model.GeneralPojo;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.services.NetworkSchedulerService;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class HomeActivity extends HomeBaseActivity {
    Button btnAssignedCases, btnSubmittedCases, btnPendingCases;
    TextView tvUserName;
    PieChart pieChart;
    /**
     * Slice colours for the non-empty pie. MPAndroidChart assigns colours by entry index, and
     * loadPieChart adds assigned, pending and submitted in that order, so the first colour marks
     * assigned cases, the second pending and the third submitted.
     */
    public static final int[] JOYFUL_COLORS = {Color.rgb(0, 57, 111),
            Color.rgb(139, 0, 0), Color.rgb(79, 79, 79)};
    /**
     * Raw list behind the pie data set. loadPieChart clears and refills it on every call and wraps
     * it in a new PieDataSet, so entries never pile up across reloads.
     */
    ArrayList pieEntries = new ArrayList<>();
    PieDataSet pieDataSet;
    PieData pieData;
    ProgressBar progressBarChart;
    RecyclerView recyclerView;
    /**
     * Replaced by a new instance on every onResume; the count callbacks notify it only when it is
     * non-null, which covers results that arrive before the first adapter exists.
     */
    AdapterForHome adapterForHome;
    int fticons;
    /**
     * These four lists run in parallel and accessFlags rebuilds them together: entry i of each
     * describes the same home card. The id list drives click dispatch in AdapterForHome, so the
     * lists must always have the same length.
     */
    ArrayList<Integer> active_icon_arralylist;
    ArrayList<Integer> default_icon_arralylist;
    ArrayList<String> sting_list_array;
    ArrayList<String> sting_id_list_array;
    /**
     * Filled on an IO thread by getCounts. It is read only in the main-thread completion callback,
     * after the query has finished.
     */
    List<CreateCase> createCaseList;
    /**
     * BGV counterpart of createCaseList, filled by getBGVCounts in the same way.
     */
    List<BGVCreateCase> createBGVCaseList;
    List<CreateCase> casesNotifyDateList;
    MeltevelApplication app;
    ImageView imgCategory;
    TextView helpText;
    TextView roleText;
    TextView need_help;
    /**
     * Static, so the reference outlives this instance and is overwritten each time a home screen
     * is created.
     */
    public static NestedScrollView nestedsrollview;
    public static ArrayList<GeneralPojo> statesListMain = new ArrayList();
    public static List<Cities> mainstates;
    LinearLayout ll_settings, ll_profile, ll_category, ll_helpLine;
    /**
     * Set to 88 in onCreate and compared with the server version that homeApi stores. A larger
     * stored version triggers updatePopup, but only while no app update manager is active.
     */
    int versionNumber;
    /**
     * Tap guard for the home cards. It is set on a tap and cleared at the end of the delayed
     * dispatch, so a second tap in that window is ignored.
     */
    boolean createCase = false;
    int hours = 0;
    MaterialButton btnTutorials, btnFaqs;
    TextView tvCasesCount;
    /**
     * The first-run guide sequence, kept so that the skip button and onBackPressed can dismiss it.
     */
    MaterialTapTargetSequence spotlightView;
    MaterialButton btnSkipSpotlight;
    /**
     * Scratch list of offline folders that getFoldersData selects for deletion; it is cleared at
     * the start of each call.
     */
    ArrayList<Folder> folderArrayListTemp = new ArrayList<>();
    ArrayList<Folder> folderArrayList;

    @Override
    protected int getLayoutResourceId() {
        // Applies the stored locale from LocaleManager whenever the layout id is requested, before
        // activity_home is returned.
        LocaleManager.setLocale(this);
        return R.layout.activity_home;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        calculateVMHeap();
        // Runs when the activity comes back with a new intent. Each background service is sent a
        // stop request only when its static isServiceRunning flag reads false, so a service
        // flagged as running is left alone. Any exception is printed and does not stop the rest of
        // the method.
        try {
            if (!MyService.isServiceRunning) {
                Intent myServiceIntent = new Intent(HomeActivity.this, MyService.class);
                myServiceIntent.setAction("stop");
                stopService(myServiceIntent);
            }
            if (!IconSyncService.isServiceRunning) {
                Intent myServiceIntent = new Intent(HomeActivity.this, IconSyncService.class);
                myServiceIntent.setAction("stop");
                stopService(myServiceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("LongLogTag")
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCurrentChild(this);
        // The pending count starts at 0, so the three count buttons first show 0. getCounts or
        // getBGVCounts, started from onResume, replace it with the number of locally stored cases.
        pendingCaseCount = 0;
        // Sets the static context and instance references of the case fragments, the case-image
        // fragments and BGVAssignedCaseActivity to null each time the home screen is created. The
        // resets for the two OfflineFragment classes and ExpressFragment run a second time after
        // calculateVMHeap.
        DirectCaseFragment.context = null;
        AssignedCasesFragment.context = null;
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;
        calculateVMHeap();
        // mmvflag starts false. The branches below set it when a data sync is started or offered.
        // While it stays set, onResume skips homeApi and onCreate does not offer the review
        // dialog.
        mmvflag = false;
        OfflineFragment.context = null;
        ExpressFragment.context = null;
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        app = (MeltevelApplication) getApplication();

        versionNumber = 88;
        try {
            // Uses the same stop-when-not-flagged logic as onNewIntent. Here a failure is also
            // recorded in Crashlytics before setup continues.
            if (!MyService.isServiceRunning) {
                Intent myServiceIntent = new Intent(HomeActivity.this, MyService.class);
                myServiceIntent.setAction("stop");
                stopService(myServiceIntent);
            }
            if (!IconSyncService.isServiceRunning) {
                Intent myServiceIntent = new Intent(HomeActivity.this, IconSyncService.class);
                myServiceIntent.setAction("stop");
                stopService(myServiceIntent);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
        nestedsrollview = findViewById(R.id.nestedsrollview);
        recyclerView = findViewById(R.id.recycler_view);
        // The card row keeps a fixed size, so RecyclerView does not re-measure the view when
        // adapter contents change.
        recyclerView.setHasFixedSize(true);

        // BGV users: accessFlags hides the card row, then the stored sync date picks the next
        // step. An empty date starts get_cities at once. A date for which Utility.comparetime
        // returns true opens alertSyncDialog(1). Any other date leaves mmvflag false and either
        // uploads offline cases through getSyncOfflineCases when online or calls
        // Utility.serviceParams when offline.
        if (Pref.getIn().isBGVVuser()) {
            accessFlags();
            if (Pref.getIn().getSync_updatedate().equalsIgnoreCase("") || Utility.comparetime(Pref.getIn().getSync_updatedate())) {
                mmvflag = true;

                if (Pref.getIn().getSync_updatedate().equalsIgnoreCase("")) {
                    get_cities();
                } else if (Utility.comparetime(Pref.getIn().getSync_updatedate())) {
                    alertSyncDialog(1);
                }
            } else {
                mmvflag = false;
                if (Utility.checkInternetConnection(this)) {
                    getSyncOfflineCases();
                } else {
                    Utility.serviceParams(this);
                }
            }
        } else {
            // Non-BGV users: the lists are allocated here, and accessFlags allocates them again.
            // Co-users get only the cards. Customers and all other users also run getFoldersData,
            // which clears aged offline folders and then chooses the sync step in syncDataApi.
            default_icon_arralylist = new ArrayList<>();
            active_icon_arralylist = new ArrayList<>();
            sting_list_array = new ArrayList<>();
            sting_id_list_array = new ArrayList<>();
            if (Pref.getIn().getCo_user().equalsIgnoreCase("y")) {
                accessFlags();
            } else if (Pref.getIn().isCustomer()) {
                accessFlags();
                getFoldersData();
            } else {
                accessFlags();
                getFoldersData();
            }
        }


        // The adapter keeps references to the lists that accessFlags built above, so it has to be
        // created after them. onResume later swaps in a new adapter over rebuilt lists.
        LinearLayoutManager horizaontalLayout = new LinearLayoutManager(HomeActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizaontalLayout);
        adapterForHome = new AdapterForHome(sting_list_array, sting_id_list_array, default_icon_arralylist, active_icon_arralylist);
        recyclerView.setAdapter(adapterForHome);

        need_help = findViewById(R.id.need_help);
        helpText = findViewById(R.id.help_text);

        // The help text and the bottom helpline item both open HelpLineActivity and log the same
        // analytics event.
        helpText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(HomeActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Help Line text click", "");
                Intent intent = new Intent(HomeActivity.this, HelpLineActivity.class);
                startActivity(intent);
            }
        });

        // Uses the version stored by an earlier homeApi response, so the update prompt can appear
        // before this session's call returns. onResume and the homeApi response repeat the same
        // check.
        if (versionNumber < Pref.getIn().getNewVersion() && mAppUpdateManager == null) {
            Utility.eventTrack(HomeActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Update popup dialog", "");
            updatePopup(Pref.getIn().getIsCritical(), Pref.getIn().getPopup_header(), Pref.getIn().getPopup_description());

        }

        // Co-users get no connectivity hook. On M and later a JobScheduler job for
        // NetworkSchedulerService is scheduled. On older versions the ConnectivityReceiver
        // component is enabled instead, and DONT_KILL_APP keeps the app process running while the
        // component state changes.
        if (!Pref.getIn().getCo_user().equalsIgnoreCase("y")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                scheduleJob();
            } else {
                ComponentName receiver = new ComponentName(getApplicationContext(), ConnectivityReceiver.class);
                PackageManager pm = this.getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }

        // Adds two tabs, two-wheeler first and four-wheeler second. TabsAdapter receives the tab
        // count so its page count matches.
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.two_wheeler)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.four_wheeler)));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.viewpager);
        final TabsAdapter adapter = new TabsAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);

        // The page listener moves the tab indicator when the pager is swiped, and the tab listener
        // below moves the pager when a tab is tapped, so the two stay in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Opens AssistanceActivity. The analytics category for this item is always Automobile,
        // whatever the user category.
        need_help.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(HomeActivity.this, "Home Screen|Automobile", "Need Help button Click|Home", "");
                Intent intent = new Intent(HomeActivity.this, AssistanceActivity.class);
                startActivity(intent);
            }
        });

        // Opens on index 1, the second tab added (four-wheeler).
        viewPager.setCurrentItem(1);

        // On-duty reminder. It applies only to users who are not Mnova, BGV, customer or guest,
        // whose on_duty value is "y", whose duty switch is off, and whose stored on-duty date is
        // not today. Both dialog buttons store today's date in dd-MM-yyyy form, so this comparison
        // keeps the reminder from showing again the same day.
        if (!Pref.getIn().isIsMnova() && !Pref.getIn().isBGVVuser() && !Pref.getIn().isCustomer() && !Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            if (Pref.getIn().getOn_duty().equalsIgnoreCase("y") && !Pref.getIn().isDuty_enable() &&
                    !Pref.getIn().getOn_duty_date().equalsIgnoreCase(DateFormat.format("dd-MM-yyyy", new Date()).toString())
            ) {
                alertSyncDialog(3);
            }
        }

        tvUserName = findViewById(R.id.tvUserName);
        btnAssignedCases = findViewById(R.id.btnAssignedCases);
        btnPendingCases = findViewById(R.id.btnPendingCases);
        btnSubmittedCases = findViewById(R.id.btnSubmittedCases);
        // Placeholder text of count, newline, label, built from pendingCaseCount, which is 0 here.
        // loadPieChart later rewrites assigned and submitted with the stored server counts and
        // pending with the local count.
        btnAssignedCases.setText(pendingCaseCount + "\n" + getString(R.string.assigned));
        btnPendingCases.setText(pendingCaseCount + "\n" + getString(R.string.pending));
        btnSubmittedCases.setText(pendingCaseCount + "\n" + getString(R.string.submitted));
        // Has to follow the button lookups above. updateUserSettings, called inside it, hides or
        // blanks btnAssignedCases and btnSubmittedCases for customer logins.
        setUpBottomNavigationBar();

        // Chooses the target: InternalCaseActivity by default, AssignedCasesActivity when on_duty
        // is "y", and BGVAssignedCaseActivity for BGV users, which overrides both. Unlike the
        // "assigned" home card, this button does not check the connection first.
        btnAssignedCases.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent i = new Intent(HomeActivity.this, InternalCaseActivity.class);
                Intent i1 = i;
                if (Pref.getIn().getOn_duty().equalsIgnoreCase("y")){
                    i1 = new Intent(HomeActivity.this, AssignedCasesActivity.class);
                }
                if (Pref.getIn().isBGVVuser())
                    i1 = new Intent(HomeActivity.this, BGVAssignedCaseActivity.class);
                startActivity(i1);
            }
        });
        // BGV users go to BGVSubmittedCasesActivity and everyone else to SubmittedCasesActivity.
        // There is no connectivity check here, unlike the "submitted" card.
        btnSubmittedCases.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent i = new Intent(HomeActivity.this, SubmittedCasesActivity.class);
                if (Pref.getIn().isBGVVuser()) i = new Intent(HomeActivity.this, BGVSubmittedCasesActivity.class);
                startActivity(i);
            }
        });
        // Pending cases open InternalTabsActivity, or BGVPendingCasesActivity for BGV users.
        btnPendingCases.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent i = new Intent(HomeActivity.this, InternalTabsActivity.class);
                if (Pref.getIn().isBGVVuser()) i = new Intent(HomeActivity.this, BGVPendingCasesActivity.class);
                startActivity(i);
            }
        });
        btnTutorials = findViewById(R.id.btnTutorials);
        btnTutorials.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent i = new Intent(HomeActivity.this, TutorialsActivity.class);
                startActivity(i);
            }
        });
        btnFaqs = findViewById(R.id.btnFaqs);
        btnFaqs.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Intent i = new Intent(HomeActivity.this, FaqActivity.class);
                startActivity(i);
            }
        });
        // Chooses the header name. Customers get the stored customer's contact name, read
        // synchronously; nothing is set when no record exists. Guests get the stored agent name.
        // All others get the first and last name of the first stored user, delivered through the
        // DBCallsUser callback. An empty user list or a failure leaves the header unchanged.
        if (Pref.getIn().isCustomer()) {
            Customer customer = LocalDB.getInstance(context).getDb().meltevelDao().getCustomerData();
            if (customer != null) {
                TextView tvUserName = findViewById(R.id.tvUserName);
                tvUserName.setText(customer.getCp_name());
            }
        } else if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            TextView tvUserName = findViewById(R.id.tvUserName);
            tvUserName.setText(Pref.getIn().getAgentName());
        } else {
            LocalDB.getInstance(this).getUser(new DBCallsUser() {
                @Override
                public void onSuccess(List<UserApiData> userApiData) {
                    if (userApiData != null && userApiData.size() > 0) {
                        TextView tvUserName = findViewById(R.id.tvUserName);
                        tvUserName.setText(userApiData.get(0).getFirst_name()+" "+userApiData.get(0).getLast_name());
                    }
                }

                @Override
                public void onFailure(String error) {

                }
            });
        }
        // Configures the chart before loadPieChart draws the first data: no description and no
        // legend, with home_cases as centre text. Value labels are switched off per data set
        // inside loadPieChart.
        pieChart = findViewById(R.id.pieChart);
        pieChart.setCenterText(getString(R.string.home_cases));
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawEntryLabels(true);
        pieChart.setDrawMarkers(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);
        progressBarChart = findViewById(R.id.progressBarChart);
        tvCasesCount = findViewById(R.id.tvCasesCount);
        loadPieChart();

        // Play review prompt. It needs mmvflag clear, the update flag marked ready and no review
        // recorded yet (isUpdateFlag false). It then shows when no prompt time is stored or when
        // Utility.compare24hrtime returns true for the stored time. Declining stores the current
        // date, and finishing the review flow sets the flag.
        if (!mmvflag && Pref.getIn().isUpdateFlagReady() && !Pref.getIn().isUpdateFlag()) {
            if (Pref.getIn().getUpdateTime().equalsIgnoreCase("") || Utility.compare24hrtime(Pref.getIn().getUpdateTime())) {
                reviewPlaystoreDialog();
            }
        }

        // The review flow is requested in advance. reviewInfo is filled asynchronously, and
        // showReviewPopup can launch the flow only after this request has succeeded. A failed
        // request shows a toast and leaves reviewInfo null.
        reviewManager = ReviewManagerFactory.create(getApplicationContext());
        final Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // getting ReviewInfo object
                reviewInfo = task.getResult();

            } else {
                // In App Review Failed to Start
                Toast.makeText(getApplicationContext(), "In App ReviewFlow failed to start", Toast.LENGTH_LONG).show();
            }
        });


        // Spotlight views code
        btnSkipSpotlight = findViewById(R.id.btnSkipSpotlight);
        // The guide runs on each creation until startSpotlightView stores the shown flag.
        if (!Pref.getIn().isSpotLightShown()){
            startSpotlightView();
        }
    }

    /**
     * Builds a MaterialTapTargetSequence in which each prompt highlights one view with a title and
     * a text. Prompts are added in display order, and only for views the current user type sees.
     * The shown flag is stored only after show() returns. An exception before that is swallowed,
     * so the flag stays unset and the guide is tried again on the next creation.
     */
    private void startSpotlightView() {
        try {
            btnSkipSpotlight.setVisibility(View.VISIBLE);
            spotlightView = new MaterialTapTargetSequence();

            // The notification and duty-switch prompts depend on those views' visibility when the
            // sequence is built. homeApi may change the duty toggle's visibility afterwards.
            if (imgNotification.getVisibility() == View.VISIBLE){
                spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                        .setTarget(imgNotification)
                        .setPrimaryText(getString(R.string.menu_notifications))
                        .setSecondaryText(getString(R.string.notification_mgs))
                        .setAnimationInterpolator(new CycleInterpolator(0))
                        .setPromptFocal(new RectanglePromptFocal()));
            }

            if (!Pref.getIn().isIsMnova()) {
                if (constraint_duty_toggle.getVisibility() == View.VISIBLE) {
                    spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(duty_switch)
                            .setPrimaryText(getString(R.string.on_duty))
                            .setSecondaryText(getString(R.string.enable_on_duty_toggle))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal()));
                }
            }

            // Case-button prompts. BGV users who are not co-users get assigned and pending. Other
            // non-co-users get pending, preceded by assigned unless they are customers. Co-users,
            // whose assigned and pending buttons accessFlags hides, get neither.
            if (Pref.getIn().isBGVVuser()){
                if (!Pref.getIn().getCo_user().equalsIgnoreCase("y")){
                    spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                                    .setTarget(btnAssignedCases)
                                    .setPrimaryText(getString(R.string.assignedc_cases))
                                    .setSecondaryText(getString(R.string.assigned_case_mgs))
                                    .setAnimationInterpolator(new CycleInterpolator(0))
                                    .setPromptFocal(new RectanglePromptFocal()))
                            .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                                    .setTarget(btnPendingCases)
                                    .setPrimaryText(getString(R.string.menu_pending_cases))
                                    .setSecondaryText(getString(R.string.pending_case_mgs))
                                    .setAnimationInterpolator(new CycleInterpolator(0))
                                    .setPromptFocal(new RectanglePromptFocal()));
                }
            }else {
                if (!Pref.getIn().getCo_user().equalsIgnoreCase("y")){
                    if (!Pref.getIn().isCustomer()) {
                        spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                                .setTarget(btnAssignedCases)
                                .setPrimaryText(getString(R.string.assignedc_cases))
                                .setSecondaryText(getString(R.string.assigned_case_mgs))
                                .setAnimationInterpolator(new CycleInterpolator(0))
                                .setPromptFocal(new RectanglePromptFocal()));
                    }
                    spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(btnPendingCases)
                            .setPrimaryText(getString(R.string.menu_pending_cases))
                            .setSecondaryText(getString(R.string.pending_case_mgs))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal()));

                }
            }

            // Non-customers also get prompts for submitted cases, the pie chart, FAQs and
            // tutorials, in that order.
            if (!Pref.getIn().isCustomer()) {
                spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                                .setTarget(btnSubmittedCases)
                                .setPrimaryText(getString(R.string.menu_submitted_case))
                                .setSecondaryText(getString(R.string.submitted_case_mgs))
                                .setAnimationInterpolator(new CycleInterpolator(0))
                                .setPromptFocal(new RectanglePromptFocal()))
                        .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                                .setTarget(pieChart)
                                .setPrimaryText(getString(R.string.case_piechart))
                                .setSecondaryText(getString(R.string.case_piechart_msg))
                                .setAnimationInterpolator(new CycleInterpolator(0))
                                .setPromptFocal(new CirclePromptFocal())
                                .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                    @Override
                                    public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                                        // When the pie-chart prompt reaches state 3 or 8, the skip
                                        // button is moved from the bottom to the top of its
                                        // RelativeLayout parent with a 110-pixel top margin. If
                                        // that fails, the exception is swallowed and the button
                                        // stays where it was.
                                        if (state == 3 || state == 8){
                                            try {
                                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnSkipSpotlight.getLayoutParams();
                                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, findViewById(R.id.rlHome).getId());
                                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,0);
                                                layoutParams.topMargin = 110;
                                                btnSkipSpotlight.setLayoutParams(layoutParams);
                                            }catch (Exception e){
                                                new StringBuilder().append("onPromptStateChanged: Error=").append(e.getLocalizedMessage());
                                            }
                                        }
                                    }
                                }))
                        .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                                .setTarget(btnFaqs)
                                .setPrimaryText(getString(R.string.menu_faq))
                                .setSecondaryText(getString(R.string.faq_mgs))
                                .setAnimationInterpolator(new CycleInterpolator(0))
                                .setPromptFocal(new RectanglePromptFocal()))
                        .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                                .setTarget(btnTutorials)
                                .setPrimaryText(getString(R.string.menu_tutorial))
                                .setSecondaryText(getString(R.string.tutorial_msg))
                                .setAnimationInterpolator(new CycleInterpolator(0))
                                .setPromptFocal(new RectanglePromptFocal()));
            }

            // Category and profile prompts appear for non-customer logins with user_category 0.
            // This matches updateUserSettings, which shows ll_category only in that case.
            if (!Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
                if (Pref.getIn().getUser_category() == 0) {
                    spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                                    .setTarget(ll_category)
                                    .setPrimaryText(getString(R.string.category))
                                    .setSecondaryText(getString(R.string.tutorial_msg))
                                    .setAnimationInterpolator(new CycleInterpolator(0))
                                    .setPromptFocal(new RectanglePromptFocal()))

                            .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                                    .setTarget(ll_profile)
                                    .setPrimaryText(getString(R.string.profile))
                                    .setSecondaryText(getString(R.string.profile_msg))
                                    .setAnimationInterpolator(new CycleInterpolator(0))
                                    .setPromptFocal(new RectanglePromptFocal()));

                }
            }

            // Settings and helpline prompts are added for every user and come last. Any state
            // change of the final helpline prompt hides the skip button.
            spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(ll_settings)
                            .setPrimaryText(getString(R.string.menu_settings))
                            .setSecondaryText(getString(R.string.setting_msg))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal()))
                    .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(ll_helpLine)
                            .setPrimaryText(getString(R.string.menu_helpline))
                            .setSecondaryText(getString(R.string.helpline_msg))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal())
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                                    btnSkipSpotlight.setVisibility(View.GONE);
                                }
                            }))
                    .show();
            // Skip dismisses the rest of the sequence and hides itself.
            btnSkipSpotlight.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (spotlightView != null){
                        spotlightView.dismiss();
                        btnSkipSpotlight.setVisibility(View.GONE);
                    }
                }
            });
            Pref.getIn().setSpotLightShown(true);
        }catch (Exception e){
            new StringBuilder().append("startSpotlightView: Error=").append(e.getLocalizedMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, a guide that is still running is dismissed and its skip
        // button hidden.
        super.onBackPressed();
        if (spotlightView != null){
            spotlightView.dismiss();
            btnSkipSpotlight.setVisibility(View.GONE);
        }
    }

    //Code for RatingPopup
    //region playstoreUpdateDialog
    public void reviewPlaystoreDialog() {
        // Review prompt built on the shared bt_alert_dialog layout, with dragging disabled and the
        // sheet fully expanded. "No thanks" stores the current date as the last prompt time, which
        // onCreate checks through compare24hrtime. "Yes" passes on to showReviewPopup. The close
        // control only dismisses, so nothing is stored and the prompt can return on the next
        // creation.
        LocaleManager.setLocale(this);
        @SuppressLint("CutPasteId") final BottomSheetDialog alert_dialog = new BottomSheetDialog(this,
                R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        ImageView iv_auto_logo = alert_dialog.findViewById(R.id.iv_auto_logo);
        iv_auto_logo.setVisibility(View.GONE);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        TextView alert_title = alert_dialog.findViewById(R.id.alert_title);
        TextView alert_description = alert_dialog.findViewById(R.id.txt_alert_description);
        TextView btn_ok = alert_dialog.findViewById(R.id.txt_ok);
        TextView btn_cancel = alert_dialog.findViewById(R.id.txt_cancel);
        btn_cancel.setText(getString(R.string.no_thanks));
        btn_ok.setText(getString(R.string.yes));
        alert_title.setText(getString(R.string.review_title));
        alert_description.setText(getResources().getString(R.string.review_message));
        btn_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                Pref.getIn().setUpdateTime(Utility.getCurrentDate());
            }
        });
        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                showReviewPopup();
            }
        });
        // The sheet is not shown while the activity is finishing.
        if (!isFinishing())
            alert_dialog.show();
    }
    //endregion

    private void setUpBottomNavigationBar() {
        // Finds the four bottom-bar items and the category icon, applies the visibility rules in
        // updateUserSettings, then wires each item. Category opens changeCategoryDialog, profile
        // opens UserDetailsActivity, settings opens ManageSettingsAcivity and helpline opens
        // HelpLineActivity. The category icon shows the BGV image or the car image to match the
        // current category.
        ll_category = (LinearLayout) findViewById(R.id.ll_category);
        ll_profile = (LinearLayout) findViewById(R.id.ll_profile);
        ll_settings = (LinearLayout) findViewById(R.id.ll_settings);
        ll_helpLine = (LinearLayout) findViewById(R.id.ll_helpLine);
        imgCategory = (ImageView) findViewById(R.id.imgCategory);

        updateUserSettings();

        if (Pref.getIn().isBGVVuser()) {
            imgCategory.setImageResource(R.drawable.bottom_sel_bg_verify);
        } else {
            imgCategory.setImageResource(R.drawable.bottom_ic_sel_car);
        }


        ll_category.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                changeCategoryDialog();
            }
        });

        ll_profile.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(HomeActivity.this, UserDetailsActivity.class);
                startActivity(intent);
            }
        });

        ll_settings.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ManageSettingsAcivity.class);
                startActivity(intent);
            }
        });

        ll_helpLine.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(HomeActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Help Line text click", "");
                Intent intent = new Intent(HomeActivity.this, HelpLineActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Draws the progress bar and the pie, and refreshes the three count buttons from stored
     * counts. Pending is the local pendingCaseCount. Assigned and submitted come from the
     * automobile counts for non-BGV users and from the BGV counts otherwise, as last stored by
     * homeApi.
     */
    private void loadPieChart() {
        try {
            int bgv_assigned_cases = Pref.getIn().getBgv_assigned_cases_count();
            int bgv_submitted_cases = Pref.getIn().getBgv_submitted_cases_count();
            double tot_pending, assignedI, submittedI;
            tot_pending = pendingCaseCount;
            if (!Pref.getIn().isBGVVuser()) {
                assignedI = (double) Pref.getIn().getAssigned_cases_count();
                submittedI = (double) Pref.getIn().getSubmitted_cases_count();
            } else if (!Pref.getIn().isBGVVuser()) {
                assignedI = 0;
                submittedI = 0;
            } else {
                assignedI = (double) Pref.getIn().getBgv_assigned_cases_count();
                submittedI = (double) Pref.getIn().getBgv_submitted_cases_count();
            }

            // Progress is pending as a percentage of assigned; for example, 3 pending and 12
            // assigned give 3 / 12 * 100 = 25. With nothing pending and nothing assigned the bar
            // shows 0 and its background is tinted gray. With pending cases but none assigned it
            // is set to 100, which also keeps the division from running with a zero divisor.
            if (tot_pending == 0 && assignedI == 0) {
                progressBarChart.setProgress(0);
                DrawableCompat.setTint(progressBarChart.getBackground(), ContextCompat.getColor(this,
                        R.color.gray_ic));
            } else if (assignedI == 0 && tot_pending > 0) {
                progressBarChart.setProgress(100);
            } else {
                // The int cast truncates, so 1 pending of 3 assigned gives 33.
                progressBarChart.setProgress((int) ((tot_pending / assignedI) * (double) 100));
            }

            int step1 = (int) tot_pending;
            int step2 = (int) assignedI;
            int step3 = (int) submittedI;

            pieEntries.clear();
            pieDataSet = new PieDataSet(pieEntries, "");
            // When all three counts are zero, the chart gets one gray placeholder slice of value 1
            // so the ring is still drawn. Otherwise it gets three slices in the order assigned,
            // pending, submitted, coloured from JOYFUL_COLORS; a zero count gives an empty slice.
            if (tot_pending == 0 && submittedI == 0 && assignedI == 0) {
                pieEntries.add(new PieEntry(Math.abs(1), ""));
                pieDataSet.setColor(Color.rgb(216, 216, 216));
            } else {
                pieEntries.add(new PieEntry(Math.abs(step2), ""));
                pieEntries.add(new PieEntry(Math.abs(step1), ""));
                pieEntries.add(new PieEntry(Math.abs(step3), ""));
                pieDataSet.setColors(JOYFUL_COLORS);
            }
            // Values are not drawn on the slices, so the text colour and size set below only take
            // effect if drawing is switched back on.
            pieDataSet.setDrawValues(false);
            pieData = new PieData(pieDataSet);
            pieChart.setData(pieData);
            pieChart.setHoleRadius(80f);
            pieDataSet.setHighlightEnabled(true);
            pieDataSet.setSliceSpace(1f);
            pieDataSet.setSelectionShift(8f);
            pieDataSet.setValueTextColor(Color.WHITE);
            pieDataSet.setValueTextSize(10f);
            // Button texts take their numbers from the same sources as the slices; pending always
            // shows the local count.
            if (!Pref.getIn().isBGVVuser()) {
                btnAssignedCases.setText(Pref.getIn().getAssigned_cases_count() + "\n" + getString(R.string.assigned));
                btnSubmittedCases.setText(Pref.getIn().getSubmitted_cases_count() + "\n" + getString(R.string.submitted));
            } else if (Pref.getIn().isBGVVuser()) {
                btnAssignedCases.setText(Pref.getIn().getBgv_assigned_cases_count() + "\n" + getString(R.string.assigned));
                btnSubmittedCases.setText(Pref.getIn().getBgv_submitted_cases_count() + "\n" + getString(R.string.submitted));
            }

            btnPendingCases.setText(pendingCaseCount + "\n" + getString(R.string.pending));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bottom sheet for switching between the automobile and BGV categories, with the current one
     * pre-checked. Choosing the active category only updates the icons and closes the sheet.
     * Choosing the other one deletes the local template data, flips the BGV flag and clears the
     * sync date, sync flag, stage filters and icon sync date, so the restarted home screen syncs
     * again from scratch.
     */
    public void changeCategoryDialog() {
        LocaleManager.setLocale(this);
        final BottomSheetDialog dialog = new BottomSheetDialog(this,
                R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setContentView(R.layout.popup_categoryupdate);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().setDraggable(false);
        final RadioButton rb_automobile = dialog.findViewById(R.id.rb_automobile);
        final RadioButton rb_bg_verify = dialog.findViewById(R.id.rb_bg_verify);
        final ImageView iv_auto_logo = dialog.findViewById(R.id.iv_auto_logo);
        final ImageView iv_bg_verify_logo = dialog.findViewById(R.id.iv_bg_verify_logo);
        LinearLayout ll_close = dialog.findViewById(R.id.ll_close);
        TextView updateText = dialog.findViewById(R.id.updateText);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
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
            public void onClick(View view) {
                rb_bg_verify.setChecked(false);
                iv_auto_logo.setImageResource(R.drawable.bottom_ic_sel_car);
                iv_bg_verify_logo.setImageResource(R.drawable.bottom_unsel_bg_verify);
                if (Pref.getIn().isBGVVuser()) {
                    LocalDB.getInstance(mChildActivity).deleteTemplate();
                    Pref.getIn().setBGVUser(false);
                    Pref.getIn().setSync_updatedate("");
                    Pref.getIn().setSync(false);
                    Pref.getIn().setStage_filters("");
                    Pref.getIn().setIcon_sync_updatedate("");
                    Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                    // The second setFlags replaces the first, so the intent carries only NEW_TASK
                    // and CLEAR_TASK. The task is cleared, a new HomeActivity starts, and this one
                    // finishes.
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
            public void onClick(View view) {
                rb_automobile.setChecked(false);
                iv_auto_logo.setImageResource(R.drawable.bottom_ic_unsel_car);
                iv_bg_verify_logo.setImageResource(R.drawable.bottom_sel_bg_verify);
                if (!Pref.getIn().isBGVVuser()) {
                    LocalDB.getInstance(mChildActivity).deleteTemplate();
                    Pref.getIn().setBGVUser(true);
                    Pref.getIn().setSync_updatedate("");
                    Pref.getIn().setSync(false);
                    Pref.getIn().setStage_filters("");
                    Pref.getIn().setIcon_sync_updatedate("");
                    // When switching to BGV with duty enabled, the duty switch is clicked first
                    // with toggleFlag set and logoutFlag cleared, so its handler runs before the
                    // screen restarts.
                    if (Pref.getIn().isDuty_enable()) {
                        toggleFlag = true;
                        logoutFlag = false;
                        duty_switch.performClick();
                    }
                    Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shared bottom-sheet prompt whose behaviour depends on from. 1 is the sync prompt from
     * onCreate. 2 is the sync prompt before case creation when no usable sync is stored. 3 is the
     * on-duty reminder. The sync texts are the default, and 3 replaces them with the alert title
     * and the HTML-rendered reminder text.
     */
    public void alertSyncDialog(final int from) {
        LocaleManager.setLocale(this);
        @SuppressLint("CutPasteId") final BottomSheetDialog alert_dialog = new BottomSheetDialog(this,
                R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        ImageView iv_auto_logo = alert_dialog.findViewById(R.id.iv_auto_logo);
        iv_auto_logo.setVisibility(View.GONE);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        // setCancelable(false) blocks only back-press and outside-tap dismissal. The close control
        // still dismisses reminder 3 without storing the date, so the reminder can return on the
        // next creation.
        if (from == 3)
            alert_dialog.setCancelable(false);
        final TextView alert_title = alert_dialog.findViewById(R.id.alert_title);
        TextView alert_description = alert_dialog.findViewById(R.id.txt_alert_description);
        TextView btn_ok = alert_dialog.findViewById(R.id.txt_ok);
        TextView btn_cancel = alert_dialog.findViewById(R.id.txt_cancel);
        alert_title.setText(getResources().getString(R.string.sync_title));
        alert_description.setText(getResources().getString(R.string.sync_message));

        if (from == 3) {
            alert_title.setText(getResources().getString(R.string.alert_title));
            alert_description.setText(Html.fromHtml(getResources().getString(R.string.enable_on_duty_toggle)));
        }

        btn_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Declining with 1 stores the current time as the sync date, which the next
                // Utility.comparetime check reads. Declining with 3 stores today's date, so the
                // reminder is not repeated today. Declining with 2 stores nothing.
                if (from == 1) {
                    Pref.getIn().setSync_updatedate(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                } else if (from == 3) {
                    Pref.getIn().setOn_duty_date(DateFormat.format("dd-MM-yyyy", new Date()).toString());
                }
                alert_dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Accepting first sets Utility.progressDialog_loader to null. For 3, today's date
                // is stored, and the duty switch is clicked if the current hour is at or before
                // the stored off-duty hour. For 1 and 2, the sync date is cleared and a full sync
                // starts, through get_cities for BGV users and getMMV for others.
                alert_dialog.dismiss();
                Utility.progressDialog_loader = null;
                if (from == 3) {
                    Pref.getIn().setOn_duty_date(DateFormat.format("dd-MM-yyyy", new Date()).toString());
                    if (currentHour() <= Pref.getIn().getOff_duty_time()) {
                        duty_switch.performClick();
                    }
                } else {
                    if (Pref.getIn().isBGVVuser()) {
                        Utility.eventTrack(HomeActivity.this, "Home Screen|BGV", "Sync process started", DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                        Pref.getIn().setSync_updatedate("");
                        get_cities();
                    } else {
                        Utility.eventTrack(HomeActivity.this, "Home Screen|Automobile", "Sync process started", DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());
                        Pref.getIn().setSync_updatedate("");
                        getMMV();
                    }
                }
            }
        });
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Rebuilds the four parallel card lists from stored flags and hides views the user type does
     * not use. It always allocates new lists, so the adapter has to be recreated afterwards to
     * show them. Example: a non-Mnova user with create_case_flow "y", express_flow "n",
     * direct_flow "y" and show_offline_gallery "y" gets the ids Create, Direct and Offline, in
     * that order.
     */
    public void accessFlags() {
        default_icon_arralylist = new ArrayList<>();
        active_icon_arralylist = new ArrayList<>();
        sting_list_array = new ArrayList<>();
        sting_id_list_array = new ArrayList<>();
        if (Pref.getIn().isIsMnova()) {
            TextView tvCaseRelatedAction = findViewById(R.id.tvCaseRelatedAction);
            tvCaseRelatedAction.setText(getResources().getString(R.string.home_case_related_actions_mnova));
        }
        // BGV users get no card row, heading or divider, and their lists stay empty. BGV co-users
        // also lose the assigned and pending buttons.
        if (Pref.getIn().isBGVVuser()) {
            recyclerView.setVisibility(View.GONE);
            findViewById(R.id.tvCaseRelatedAction).setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
            if (Pref.getIn().getCo_user().equalsIgnoreCase("y")) {
                findViewById(R.id.btnAssignedCases).setVisibility(View.GONE);
                findViewById(R.id.btnPendingCases).setVisibility(View.GONE);
            }
        } else {
            // Co-users get one Submitted card and no assigned or pending buttons. Customers get
            // one Offline card.
            if (Pref.getIn().getCo_user().equalsIgnoreCase("y")) {
                findViewById(R.id.btnAssignedCases).setVisibility(View.GONE);
                findViewById(R.id.btnPendingCases).setVisibility(View.GONE);
                default_icon_arralylist.add(R.drawable.ic_menu_submitted_cases);
                active_icon_arralylist.add(R.drawable.ic_menu_submitted_cases);
                sting_list_array.add(getResources().getString(R.string.home_submitted));
                sting_id_list_array.add("Submitted");
            } else if (Pref.getIn().isCustomer()) {
                default_icon_arralylist.add(R.drawable.ic_menu_offline_camera);
                active_icon_arralylist.add(R.drawable.ic_menu_offline_camera);
                sting_list_array.add(getResources().getString(R.string.home_card_offline));
                sting_id_list_array.add("Offline");
            } else {
                // Create appears when create_case_flow is "y", except for Mnova users in the
                // return flow; Mnova users get their own label for it.
                if (Pref.getIn().getCreate_case_flow().equalsIgnoreCase("y") && !(Pref.getIn().isIsMnova() && Pref.getIn().isMnovaReturnFlow())) {
                    default_icon_arralylist.add(R.drawable.ic_menu_create_case);
                    active_icon_arralylist.add(R.drawable.ic_menu_create_case);
                    if (Pref.getIn().isIsMnova()) {
                        if (!Pref.getIn().isMnovaReturnFlow()) {
                            sting_list_array.add(getResources().getString(R.string.home_card_create_mnova));
                            sting_id_list_array.add("Create");
                        }
                    } else {
                        sting_list_array.add(getResources().getString(R.string.home_card_create));
                        sting_id_list_array.add("Create");
                    }
                }
                // Xpress and Direct cards are never offered to Mnova users, whatever their flow
                // flags say.
                if (!Pref.getIn().isIsMnova()) {
                    if (Pref.getIn().getExpress_flow().equalsIgnoreCase("y")) {
                        default_icon_arralylist.add(R.drawable.ic_menu_xpress_case);
                        active_icon_arralylist.add(R.drawable.ic_menu_xpress_case);
                        sting_list_array.add(getResources().getString(R.string.home_card_xpress));
                        sting_id_list_array.add("Xpress");
                    }
                }
                if (!Pref.getIn().isIsMnova()) {
                    if (Pref.getIn().getDirect_flow().equalsIgnoreCase("y")) {
                        default_icon_arralylist.add(R.drawable.ic_menu_direct_case);
                        active_icon_arralylist.add(R.drawable.ic_menu_direct_case);
                        sting_list_array.add(getResources().getString(R.string.home_card_direct));
                        sting_id_list_array.add("Direct");
                    }
                }
                if (Pref.getIn().getShow_offline_gallery().equalsIgnoreCase("y")) {
                    default_icon_arralylist.add(R.drawable.ic_menu_offline_camera);
                    active_icon_arralylist.add(R.drawable.ic_menu_offline_camera);
                    sting_list_array.add(getResources().getString(R.string.home_card_offline));
                    sting_id_list_array.add("Offline");
                }
                // Mnova users also lose the assigned-cases button.
                if (Pref.getIn().isIsMnova()) {
                    findViewById(R.id.btnAssignedCases).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Reads the connectivity state from ConnectivityReceiver and reports it through showSnack.
     */
    private void checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected(getApplicationContext());
        showSnack(isConnected);
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen. It recounts locally stored cases for the current
        // category, then either calls homeApi or, when offline or while mmvflag is set, only
        // repeats the version check. The cards are rebuilt from the flags stored so far. Flags
        // changed by this homeApi response arrive asynchronously, so they reach the cards only on
        // a later resume.
        LocaleManager.setLocale(this);
        if (!Pref.getIn().isBGVVuser()) {
            getCounts();
        } else {
            getBGVCounts();
        }

        if (!Utility.checkInternetConnection(this) || mmvflag) {
            if (versionNumber < Pref.getIn().getNewVersion() && mAppUpdateManager == null) {
                Utility.eventTrack(HomeActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Update popup dialog", "");
                updatePopup(Pref.getIn().getIsCritical(), Pref.getIn().getPopup_header(), Pref.getIn().getPopup_description());
            }
        } else {
            homeApi();
        }
        // A new adapter is set rather than notifying the old one, because accessFlags replaced the
        // list objects the old adapter holds. A failure is recorded in Crashlytics and the resume
        // continues.
        try {
            accessFlags();
            adapterForHome = new AdapterForHome(sting_list_array, sting_id_list_array, default_icon_arralylist, active_icon_arralylist);
            recyclerView.setAdapter(adapterForHome);
            adapterForHome.notifyDataSetChanged();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        super.onResume();
    }

    /**
     * Counts locally stored BGV cases for the logged-in employee. The query runs on an IO thread
     * and the result is handled on the main thread. There pendingCaseCount becomes the number of
     * cases found (0 for an empty list), the cards are refreshed and loadPieChart redraws. An
     * error leaves pendingCaseCount unchanged.
     */
    public void getBGVCounts() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                createBGVCaseList = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getAllBGVCases(Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                if (createBGVCaseList.size() > 0) {
                    pendingCaseCount = createBGVCaseList.size();
                } else {
                    pendingCaseCount = 0;
                }
                if (adapterForHome != null) adapterForHome.notifyDataSetChanged();
                loadPieChart();
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("offline data not available").append(e.getMessage());
            }
        });
    }


    /**
     * Automobile counterpart of getBGVCounts. Mnova users count only the cases of the stored
     * proposal id, and others count all cases of the employee. createCaseList starts as an empty
     * list and is then replaced by the query result that onComplete reads.
     */
    public void getCounts() {

        createCaseList = new ArrayList<>();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (Pref.getIn().isIsMnova()) {
                    createCaseList = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getAllCasesProposal(Pref.getIn().getEmp_id(),
                            Pref.getIn().getProposalID());
                } else {
                    createCaseList = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getAllCases(Pref.getIn().getEmp_id());

                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                if (createCaseList.size() > 0) {
                    pendingCaseCount = createCaseList.size();

                } else {
                    pendingCaseCount = 0;
                }
                if (adapterForHome != null) adapterForHome.notifyDataSetChanged();
                loadPieChart();
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("offline data not available").append(e.getMessage());
            }
        });
    }

    @Override
    @SuppressLint("MissingSuperCall")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the REQUEST_CHECK_SETTINGS result is handled, and it leads to callHomeFn. The super
        // call is skipped, so any other result ends here.
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            callHomeFn();
        }
    }

    /**
     * When fine location is not granted, requests it with request code 11;
     * onRequestPermissionsResult then creates LocationUpdates on a grant. When it is already
     * granted, LocationUpdates is created at once.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getPermisionForLocationHome() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    11);
        } else {
            LocationUpdates locationUpdates = new LocationUpdates(HomeActivity.this);
        }
    }

    /**
     * When POST_NOTIFICATIONS is not granted, requests it with request code 33; a grant is
     * confirmed by a toast in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS);
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    33);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case acts only on a single granted result. 11 creates LocationUpdates, 22 restarts
        // the location request through getPermisionForLocationHome, and 33 shows a toast. Denials
        // do nothing, and other codes go to the superclass.
        switch (requestCode) {
            case 11:
                if (requestCode == 11 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LocationUpdates locationUpdates = new LocationUpdates(HomeActivity.this);
                }
                break;
            case 22:
                if (requestCode == 22 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPermisionForLocationHome();
                }
                break;
            case 33:
                if (requestCode == 33 && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(HomeActivity.this, "Notification permission enabled", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Final check before a case screen opens. It does nothing while autoLocationFlag is set, and
     * asks for GPS while LocationUpdates.lat is 0. A sync must be stored, meaning a non-empty sync
     * date and a stored version of at least 88, the same value as versionNumber; otherwise
     * alertSyncDialog(2) offers one. While IconSyncService runs, iconSyncalert asks first. User
     * type "1" then opens the direct, express or standard first step according to isDirect and
     * isXpress, and other user types go through fetchFreeLancerData.
     */
    @Override
    @SuppressLint("SuspiciousIndentation")
    public void callHomeFn() {
        if (!autoLocationFlag) {
            if (LocationUpdates.lat != 0) {
                if (Pref.getIn().getVersion() != 0 && Pref.getIn().getVersion() >= 88 && !Pref.getIn().getSync_updatedate().equalsIgnoreCase("")) {
                    if (!IconSyncService.isServiceRunning) {
                        Intent i = null;
                        if (Pref.getIn().getUserType().equalsIgnoreCase("1")) {
                            if (isDirect) {
                                i = new Intent(HomeActivity.this, com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep1Activity.class);
                            } else if (isXpress) {
                                i = new Intent(HomeActivity.this, com.meltevel.adroitauto.activities.expressflow.NewCaseStep1Activity.class);
                            } else if (Pref.getIn().isIsMnova()) {
                                CreateCase createCase = LocalDB.getInstance(HomeActivity.this).getDb().meltevelDao().getMnovaCases(Pref.getIn().getEmp_id(), Pref.getIn().getProposalID());
                                if (createCase == null) {
                                    i = new Intent(HomeActivity.this, NewCaseStep1Activity.class);
                                } else {
                                    alertMessageDialog(19);
                                }
                            } else {
                                i = new Intent(HomeActivity.this, NewCaseStep1Activity.class);
                            }
                            if (i != null) startActivity(i);
                        } else fetchFreeLancerData();
                    } else iconSyncalert(null);
                } else {
                    alertSyncDialog(2);
                }
            } else {
                Toast.makeText(HomeActivity.this, getString(R.string.toast_gps_enable), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Used for user types other than "1", which need freelancer data stored locally. An empty list
     * or a failed lookup offers the sync through alertSyncDialog(2). Otherwise the same flow
     * choice as callHomeFn opens the first step.
     */
    void fetchFreeLancerData() {
        LocalDB.getInstance(this).getFreelancerUsersData(new GetFreeLancerData() {
            @Override
            public void onSuccess(List<FreelancerData> list) {
                if (list.size() == 0) {
                    alertSyncDialog(2);
                } else {
                    Intent i = null;
                    if (isDirect) {
                        i = new Intent(HomeActivity.this, com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep1Activity.class);
                    } else if (isXpress) {
                        i = new Intent(HomeActivity.this, com.meltevel.adroitauto.activities.expressflow.NewCaseStep1Activity.class);
                    } else if (Pref.getIn().isIsMnova()) {
                        CreateCase createCase = LocalDB.getInstance(HomeActivity.this).getDb().meltevelDao().getMnovaCases(Pref.getIn().getEmp_id(), Pref.getIn().getProposalID());
                        if (createCase == null) {
                            i = new Intent(HomeActivity.this, NewCaseStep1Activity.class);
                        } else {
                            alertMessageDialog(19);
                        }
                    } else {
                        i = new Intent(HomeActivity.this, NewCaseStep1Activity.class);
                    }
                    if (i != null) startActivity(i);
                }
            }

            @Override
            public void onFailure(String error) {
                alertSyncDialog(2);
            }
        });
    }

    /**
     * Posts the home request and copies the returned settings and counts into Pref. The request
     * carries the employee id, the action name (the BGV variant for BGV users), the device time,
     * and is_customer, which is "1" only for the customer login type. homeflag is set before the
     * call and cleared when a response reaches onSuccess.
     */
    public void homeApi() {
        homeflag = true;
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.homeapi));
        Utility.eventTrack(HomeActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Home api call", "homeapi");
        if (Pref.getIn().isBGVVuser()) {
            map.put("action", getResources().getString(R.string.bgv_homeapi));
        }
        map.put("device_current_time", Utility.getCurrentDate());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("is_customer", "1");
        } else {
            map.put("is_customer", "0");
        }
        RetrofitClient.getInstance().apiCall(HomeActivity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String json) {
                homeflag = false;
                try {
                    JSONObject object = new JSONObject(json);
                    int status = object.getInt("status");
                    new StringBuilder().append("onCreate HOME: _DATA=").append(json);

                    // Status 1 is applied and status 90 raises a forced logout; any other status
                    // changes nothing.
                    if (status == 1) {

                        JSONObject fields = object.getJSONObject("fields");

                        // Optional keys are read only when present, so an absent key keeps the
                        // value stored earlier.
                        if (fields.has("case_alias_name")) {
                            Pref.getIn().setCaseName(fields.getString("case_alias_name"));
                        }
                        if (fields.has("create_case_flow")) {
                            Pref.getIn().setCreate_case_flow(fields.getString("create_case_flow"));
                        }
                        // new_version, iscritical, offline_delete_time, offline_disable_time, the
                        // popup texts, video_link, tcflag, tc_text, the four helplines and year
                        // are read without a has() check. If one is missing, the getter throws and
                        // the outer catch records it. Every setting after that point is then
                        // skipped for this response, including counts, chart redraw and duty
                        // toggle, while values already stored stay. new_version arrives as a
                        // string and is parsed to int.
                        Pref.getIn().setNewVersion(Integer.parseInt(fields.getString("new_version")));
                        if (fields.has("playstore_version")) {
                            Pref.getIn().setPlaystore_version(Integer.parseInt(fields.getString("playstore_version")));
                        }
                        Pref.getIn().setIsCritical(fields.getBoolean("iscritical"));
                        Pref.getIn().setOffline_delete_time(fields.getString("offline_delete_time"));
                        Pref.getIn().setOffline_disable_time(fields.getInt("offline_disable_time"));
                        Pref.getIn().setPopup_description(fields.getString("popup_description"));
                        Pref.getIn().setPopup_header(fields.getString("popup_header"));
                        Pref.getIn().setVideo_link(fields.getString("video_link"));
                        Pref.getIn().setTcflag(fields.getString("tcflag"));
                        Pref.getIn().setTc_text(fields.getString("tc_text"));
                        Pref.getIn().setHelpline_east(fields.getString("helpline_east"));
                        Pref.getIn().setHelpline_west(fields.getString("helpline_west"));
                        Pref.getIn().setHelpline_north(fields.getString("helpline_north"));
                        Pref.getIn().setHelpline_south(fields.getString("helpline_south"));

                        Pref.getIn().setHelpline_south(fields.getString("helpline_south"));

                        Pref.getIn().setMFGYear(fields.getString("year"));
                        if (fields.has("fe_reject_flow")) {
                            Pref.getIn().setFe_reject_flow(fields.getString("fe_reject_flow"));
                        }
                        if (fields.has("fe_reject_reasons")) {
                            Pref.getIn().setFe_reject_reasons(fields.getString("fe_reject_reasons"));
                        }
                        if (fields.has("auto_allocation_reject_reasons")) {
                            Pref.getIn().setAuto_allocation_reject_reasons(fields.getString("auto_allocation_reject_reasons"));
                        }
                        if (fields.has("offline_gallery_timer")) {
                            Pref.getIn().setTimercount(fields.getString("offline_gallery_timer"));
                        }
                        if (fields.has("vahan_apiaccess_app")) {
                            Pref.getIn().setVahan_flow_eligible(fields.getString("vahan_apiaccess_app"));
                        }
                        if (fields.has("export_offline_gallery")) {
                            Pref.getIn().setExport_offline_gallery(fields.getString("export_offline_gallery"));
                        }
                        if (fields.has("stage_filters")) {
                            Pref.getIn().setStage_filters(fields.getString("stage_filters"));
                        }

                        if (fields.has("cust_amount_msg")) {
                            Pref.getIn().setAmount_msg(fields.getString("cust_amount_msg"));
                        }

                        if (fields.has("express_flow")) {
                            Pref.getIn().setExpress_flow(fields.getString("express_flow"));
                        }
                        if (fields.has("direct_flow")) {
                            Pref.getIn().setDirect_flow(fields.getString("direct_flow"));
                        }

                        if (fields.has("imageflow_alert_text")) {
                            Pref.getIn().setImageflow_alert_text(fields.getString("imageflow_alert_text"));
                        }
                        if (fields.has("insuff_flow")) {
                            Pref.getIn().setInsuff_flow(fields.getString("insuff_flow"));
                        }
                        if (fields.has("template_count")) {
                            Pref.getIn().setTemplate_count(fields.getInt("template_count"));
                        }
                        if (fields.has("branch_users_count")) {
                            Pref.getIn().setBranchusercount(fields.getInt("branch_users_count"));
                        }
                        if (fields.has("show_offline_gallery")) {
                            Pref.getIn().setShow_offline_gallery(fields.getString("show_offline_gallery"));
                        }

                        if (fields.has("on_duty")) {
                            Pref.getIn().setOn_duty(fields.getString("on_duty"));
                        }
                        if (fields.has("privacy_policy")) {
                            Pref.getIn().setPrivacy_policy(fields.getString("privacy_policy"));
                        }
                        if (fields.has("payment_privacy_policy")) {
                            Pref.getIn().setPayment_policy(fields.getString("payment_privacy_policy"));
                        }
                        if (fields.has("off_duty_time")) {
                            Pref.getIn().setOff_duty_time(fields.getInt("off_duty_time"));
                        }

                        if (fields.has("indus_user")) {
                            Pref.getIn().setIndus_user(fields.getInt("indus_user"));
                        }
                        if (fields.has("app_url")) {
                            Pref.getIn().setApp_url(fields.getString("app_url"));
                        }
                        if (fields.has("apk_filesize")) {
                            Pref.getIn().setFilesize(fields.getInt("apk_filesize"));
                        }
                        if (fields.has("profile_pic")) {
                            Pref.getIn().setProfileImage(fields.getString("profile_pic"));
                        }
                        // Counts are nested under counts.automobile and counts.bgv, and each
                        // present value overwrites the stored count. loadPieChart below redraws
                        // from them straight away.
                        if (fields.has("counts")) {
                            if (fields.getJSONObject("counts").has("automobile")) {
                                final JSONObject caseCounts = fields.getJSONObject("counts").getJSONObject("automobile");
                                if (caseCounts.has("assigned_cases")) {
                                    Pref.getIn().setAssigned_cases_count(caseCounts.getInt("assigned_cases"));
                                }
                                if (caseCounts.has("submitted_cases")) {
                                    Pref.getIn().setSubmitted_cases_count(caseCounts.getInt("submitted_cases"));
                                }
                                if (caseCounts.has("requested_cases")) {
                                    Pref.getIn().setRequested_cases_count(caseCounts.getInt("requested_cases"));
                                }
                                if (caseCounts.has("completed_cases")) {
                                    Pref.getIn().setCompleted_cases_count(caseCounts.getInt("completed_cases"));
                                }
                                if (caseCounts.has("inprogress_cases")) {
                                    Pref.getIn().setIn_progress_cases_count(caseCounts.getInt("inprogress_cases"));
                                }
                            }
                            if (fields.getJSONObject("counts").has("bgv")) {
                                final JSONObject caseCounts = fields.getJSONObject("counts").getJSONObject("bgv");
                                if (caseCounts.has("bgv_assigned_cases")) {
                                    Pref.getIn().setBgv_assigned_cases_count(caseCounts.getInt("bgv_assigned_cases"));
                                }
                                if (caseCounts.has("bgv_submitted_cases")) {
                                    Pref.getIn().setBgv_submitted_cases_count(caseCounts.getInt("bgv_submitted_cases"));
                                }
                                if (caseCounts.has("insuff_cases")) {
                                    Pref.getIn().setBgv_insuff_cases_count(caseCounts.getInt("insuff_cases"));
                                }
                                if (caseCounts.has("review_cases")) {
                                    Pref.getIn().setBgv_review_cases_count(caseCounts.getInt("review_cases"));
                                }
                            }
                        }
                        loadPieChart();
                        if (fields.has("client_logo_exist")) {
                            Pref.getIn().setClient_logo_exist(fields.getString("client_logo_exist"));
                        }
                        if (fields.has("logo")) {
                            Pref.getIn().setLogo(fields.getString("logo"));
                        }
                        // The duty toggle is shown for on_duty "y" to non-BGV, non-Mnova users. It
                        // is hidden for BGV users and whenever on_duty is not "y". A non-BGV Mnova
                        // user with on_duty "y" keeps the toggle's current visibility.
                        if (Pref.getIn().getOn_duty().equalsIgnoreCase("y")) {
                            if (!Pref.getIn().isBGVVuser()) {
                                if (!Pref.getIn().isIsMnova()) {
                                    constraint_duty_toggle.setVisibility(View.VISIBLE);
                                }
                            } else {
                                constraint_duty_toggle.setVisibility(View.GONE);
                            }
                        } else {
                            constraint_duty_toggle.setVisibility(View.GONE);
                        }

                        if (fields.has("mincompression")) {
                            Pref.getIn().setMincompression(fields.getInt("mincompression"));
                        }
                        if (fields.has("mediumcompression")) {
                            Pref.getIn().setMediumcompression(fields.getInt("mediumcompression"));
                        }
                        if (fields.has("maxcompression")) {
                            Pref.getIn().setMaxcompression(fields.getInt("maxcompression"));
                        }
                        if (fields.has("show_payment_flow")) {
                            Pref.getIn().setShow_payment_flow(fields.getString("show_payment_flow"));
                        }

                        if (fields.has("compressflag")) {
                            Pref.getIn().setCompressflag(fields.getBoolean("compressflag"));
                        }

                        if (fields.has("variant_optional")) {
                            Pref.getIn().setVariant_optional(fields.getString("variant_optional"));
                        }
                        if (fields.has("distance_frequency")) {
                            Pref.getIn().setDistance_frequency(fields.getInt("distance_frequency"));
                        }
                        if (fields.has("time_frequency")) {
                            Pref.getIn().setTime_frequency(fields.getInt("time_frequency"));
                        }
                        if (fields.has("video_timestamp")) {
                            Pref.getIn().setVideo_timestamp(fields.getString("video_timestamp"));
                        }
                        if (fields.has("user_category")) {
                            Pref.getIn().setUser_category(fields.getInt("user_category"));
                        }
                        if (fields.has("appointment_schedule")) {
                            Pref.getIn().setAppointment_schedule(fields.getString("appointment_schedule"));
                        }
                        if (fields.has("ignore_branch_users_response")) {
                            Pref.getIn().setIgnore_branch_users_response(fields.getString("ignore_branch_users_response"));
                        }
                        // Records when settings were last refreshed, in dd-MM-yyyy hh:mm:ss form.
                        Pref.getIn().setHomeApi_Update(DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString());

                        if (object.has("errorApi")) {
                            Pref.getIn().setErrorApi(object.getString("errorApi"));
                        }

                        // A true time_difference_flag shows the time-setting alert in place of the
                        // update check. If the flag or its description is missing, the exception
                        // is recorded and the update check runs as if the flag were false.
                        try {
                            if (fields.getBoolean("time_difference_flag")) {
                                updateTimeSetting(getString(R.string.alert),fields.getString("time_popup_description"));
                            } else {
                                if (versionNumber < Pref.getIn().getNewVersion() && mAppUpdateManager == null) {
                                    updatePopup(Pref.getIn().getIsCritical(), Pref.getIn().getPopup_header(), Pref.getIn().getPopup_description());
                                }
                            }
                        }catch (Exception e){
                            FirebaseCrashlytics.getInstance().recordException(e);
                            if (versionNumber < Pref.getIn().getNewVersion() && mAppUpdateManager == null) {
                                updatePopup(Pref.getIn().getIsCritical(), Pref.getIn().getPopup_header(), Pref.getIn().getPopup_description());
                            }
                        }
                    } else if (status == 90) {
                        // The forced-logout alert is raised only when Utility does not already
                        // hold one, so repeated status 90 responses do not stack alerts.
                        if (Utility.alert_dialog_forcelogout == null) {
                            Utility.forceLogoutAlert(HomeActivity.this, object.getString("popup_header"), object.getString("popup_description"));
                        }
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    new StringBuilder().append("").append(e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                new StringBuilder().append("").append(error);
            }
        });
    }

    /**
     * Applies visibility by login type. Non-customer logins see the profile item, and see the
     * category item only with user_category 0. Customer logins lose category, profile and the
     * assigned button, and the submitted button becomes INVISIBLE so it still takes up its layout
     * space.
     */
    private void updateUserSettings() {
        if (!Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            ll_category.setVisibility(View.VISIBLE);
            ll_profile.setVisibility(View.VISIBLE);
            if (Pref.getIn().getUser_category() == 0) {
                ll_category.setVisibility(View.VISIBLE);
            } else
                ll_category.setVisibility(View.GONE);
        } else {
            ll_category.setVisibility(View.GONE);
            ll_profile.setVisibility(View.GONE);
            btnAssignedCases.setVisibility(View.GONE);
            btnSubmittedCases.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * View holder for one home card built from home_item_new: icon, label, and the card view that
     * receives taps.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        ImageView img_create_case;
        TextView txt_create_case;
        CardView cardView_create_case;

        public CasesHolder(View itemView) {
            super(itemView);
            img_create_case = itemView.findViewById(R.id.img_create_case);
            txt_create_case = itemView.findViewById(R.id.txt_create_case);
            cardView_create_case = itemView.findViewById(R.id.cardView_create_case);
        }
    }

    /**
     * Entry point for the Direct, Xpress and Create cards, matched case-insensitively. It clears
     * autoLocationFlag so callHomeFn will proceed, then logs the tap. It refuses with an alert
     * when the matching flow flag is exactly "n". Otherwise it records the choice in isDirect and
     * isXpress (both false for Create) and starts the location step.
     */
    public void loadScreens(String from) {
        autoLocationFlag = false;
        if (from.equalsIgnoreCase("Direct")) {
            Utility.eventTrack(HomeActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Direct Case button Click|Home", "");

            if (Pref.getIn().getDirect_flow().equals("n")) {
                Validation validation = new Validation();
                if (Pref.getIn().isIsMnova()) {
                    // The refusal text ends with the Mnova case text for Mnova users. Otherwise it
                    // ends with the stored case alias, or with the default case text when the
                    // alias equals "".
                    validation.alertMessageDialog(HomeActivity.this, getString(R.string.alert), getString(R.string.you_dont_have_access_to_create_direct_case) + getString(R.string.case_text_mnova));
                } else
                    validation.alertMessageDialog(HomeActivity.this, getString(R.string.alert), getString(R.string.you_dont_have_access_to_create_direct_case) + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()));
            } else {
                isDirect = true;
                isXpress = false;
                getPermisionForLocationHome();
            }
        } else if (from.equalsIgnoreCase("xpress")) {
            Utility.eventTrack(HomeActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Xpress Case button Click|Home", "");

            if (Pref.getIn().getExpress_flow().equals("n")) {
                Validation validation = new Validation();
                validation.alertMessageDialog(HomeActivity.this, getString(R.string.alert), getString(R.string.you_dont_have_access_to_create_xpress_case) + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()));
            } else {
                isDirect = false;
                isXpress = true;
                getPermisionForLocationHome();
            }
        } else if (from.equalsIgnoreCase("create")) {
            Utility.eventTrack(HomeActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Create Case button Click|Home", "");

            if (Pref.getIn().getCreate_case_flow().equals("n")) {
                Validation validation = new Validation();
                if (Pref.getIn().isIsMnova()) {
                    validation.alertMessageDialog(HomeActivity.this, getString(R.string.alert), getString(R.string.you_dont_have_access_to_create_case) + getString(R.string.case_text_mnova));
                } else
                    validation.alertMessageDialog(HomeActivity.this, getString(R.string.alert), getString(R.string.you_dont_have_access_to_create_case) + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()));

            } else {
                isDirect = false;
                isXpress = false;
                getPermisionForLocationHome();
            }
        }
    }

    /**
     * Alert with fixed English text and one OK button. OK closes the alert and opens
     * InternalTabsActivity, the same screen the pending button opens.
     */
    public void userNotAllowToCreateMoreCase() {
        LocaleManager.setLocale(getApplication());
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(false, "More Case creation not allowed!", "You already have a case in pending case. Please go there and complete the case.", "", getResources().getString(R.string.ok));
        alert_dialog.btn_ok.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (alert_dialog.isShowing()) {
                    alert_dialog.dismiss();
                }
                Intent i = null;
                i = new Intent(HomeActivity.this, InternalTabsActivity.class);
                startActivity(i);
            }
        });
        if (!alert_dialog.isShowing())
            alert_dialog.show();

    }

    /**
     * callHomeFn calls this with null while IconSyncService is running. Cancel and close only
     * dismiss. OK continues anyway: with a null from, it repeats callHomeFn's flow choice, where
     * user type "1" opens a first-step screen and others go through fetchFreeLancerData; with a
     * non-null from, it calls loadScreens(from), which starts the permission step again.
     */
    public void iconSyncalert(final String from) {
        LocaleManager.setLocale(this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(this,
                R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        ImageView iv_auto_logo = alert_dialog.findViewById(R.id.iv_auto_logo);
        iv_auto_logo.setVisibility(View.GONE);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        final TextView alert_title = alert_dialog.findViewById(R.id.alert_title);
        TextView alert_description = alert_dialog.findViewById(R.id.txt_alert_description);
        TextView btn_ok = alert_dialog.findViewById(R.id.txt_ok);
        TextView btn_cancel = alert_dialog.findViewById(R.id.txt_cancel);
        alert_title.setText(getString(R.string.alert));
        alert_description.setText(getString(R.string.icon_alert_text));
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                Intent i = null;
                Utility.progressDialog_loader = null;
                if (from == null) {
                    if (Pref.getIn().getUserType().equals("1")) {
                        if (isDirect) {
                            i = new Intent(HomeActivity.this, com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep1Activity.class);
                        } else if (isXpress) {
                            i = new Intent(HomeActivity.this, com.meltevel.adroitauto.activities.expressflow.NewCaseStep1Activity.class);
                        } else if (Pref.getIn().isIsMnova()) {
                            CreateCase createCase = LocalDB.getInstance(HomeActivity.this).getDb().meltevelDao().getMnovaCases(Pref.getIn().getEmp_id(), Pref.getIn().getProposalID());

                            if (createCase == null) {
                                i = new Intent(HomeActivity.this, NewCaseStep1Activity.class);
                            } else {
                                alertMessageDialog(19);
                                i = null;
                            }
                        } else {
                            i = new Intent(HomeActivity.this, NewCaseStep1Activity.class);
                        }
                        if (i != null) startActivity(i);
                    } else {
                        fetchFreeLancerData();
                    }
                } else {
                    loadScreens(from);
                }
            }
        });
        if (!isFinishing())
            alert_dialog.show();
    }

    @Override
    protected void onStop() {
        // The update install listener is unregistered on every stop while an update manager
        // exists.
        super.onStop();
        if (mAppUpdateManager != null)
            mAppUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    /**
     * Short snackbar anchored to the help text view, with white text when connected and red when
     * not.
     */
    private void showSnack(boolean isConnected) {
        String message;
        int color;
        if (isConnected) {
            message = getString(R.string.connected_to_internet);
            color = Color.WHITE;
        } else {
            message = getString(R.string.not_connected_to_internet);
            color = Color.RED;
        }

        Snackbar snackbar = Snackbar.make(findViewById(R.id.help_text), message, Snackbar.LENGTH_SHORT);

        View sbView = snackbar.getView();
        TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(color);
        snackbar.show();
    }

    /**
     * Job id -1 is fixed, so scheduling again replaces the earlier job instead of adding one; it
     * lies outside WorkManager's ids (0 and up), so WorkManager's jobs never replace it. The
     * job needs charging and any network, and runs between 1 s and 30 s (30 * 1000 ms) later.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void scheduleJob() {
        // Any exception while building or scheduling the job is printed and swallowed, so onCreate
        // continues without the job.
        try {
            JobInfo myJob = new JobInfo.Builder(-1, new ComponentName(getApplicationContext(), NetworkSchedulerService.class)).setRequiresCharging(true)
                    .setMinimumLatency(1000).setOverrideDeadline(30 * 1000).setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true).build();
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.schedule(myJob);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Thin wrappers over Utility's shared loader; cleanFolder shows it before its background work
     * and dismisses it in both outcomes.
     */
    void showProgressDialogSubmit(String message) {
        Utility.showProgressDialog_Loader(HomeActivity.this, message, "");


    }

    void dismissDialogSubmit() {

        Utility.dismissDialog_Loader(HomeActivity.this);

    }

    /**
     * Selects offline folders for deletion: folders returned by getSyncdFolder("3") that no stored
     * case references by folder name, and for whose creation time Utility.compare24hrtime returns
     * true. The DAO calls run on the calling thread, which is the main thread when called from
     * onCreate. syncDataApi runs once either way, directly when nothing is selected or from
     * cleanFolder's completion after deletion.
     */
    @SuppressLint("SuspiciousIndentation")
    public void getFoldersData() {
        folderArrayListTemp.clear();
        folderArrayList = (ArrayList<Folder>) LocalDB.getInstance(HomeActivity.this).getDb().meltevelDao().getSyncdFolder("3");
        if (folderArrayList != null && folderArrayList.size() > 0) {
            for (int i = 0; i < folderArrayList.size(); i++) {
                Folder folder = folderArrayList.get(i);
                String date = folder.getCreated_at();
                CreateCase foldercase = LocalDB.getInstance(HomeActivity.this).getDb().meltevelDao().getCaseByFolderName(folder.getFoldername());
                    if (foldercase == null) {
                        if (Utility.compare24hrtime(date)) {
                            folderArrayListTemp.add(folder);
                        }
                    }
            }
            if (folderArrayListTemp.size() > 0) {
                cleanFolder(folderArrayListTemp);
            }else {
                syncDataApi();
            }
        } else {
            syncDataApi();
        }
    }

    /**
     * Chooses which sync work to start. Mnova users in the return flow only upload offline cases.
     * Other non-guest users are handled only if they are online and neither customers nor
     * co-users. In that case, if the icon sync date is empty or Utility.comparetime returns true
     * for either stored date, the first match below runs. A missing sync date starts getMMV, once
     * under the mmvflag guard. A missing icon date starts IconSyncService. A due sync date runs
     * getMMV, and a due icon date starts the service.
     */
    public void syncDataApi() {

        if (Pref.getIn().isIsMnova() && Pref.getIn().isMnovaReturnFlow()) {
            mmvflag = false;
            if (!MyService.isServiceRunning && Utility.checkInternetConnection(this)) {
                getSyncOfflineCases();
            }
        } else if (!Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            if (!Pref.getIn().isCustomer() && Utility.checkInternetConnection(this) && !Pref.getIn().getCo_user().equals("y")) {
                // Example: a sync date is stored and the icon date is empty. The outer test passes
                // on the empty icon date, the first inner test fails, and the second starts
                // IconSyncService with mmvflag false.
                if (Pref.getIn().getIcon_sync_updatedate().equalsIgnoreCase("") || Utility.comparetime(Pref.getIn().getSync_updatedate()) || Utility.comparetime(Pref.getIn().getIcon_sync_updatedate())) {
                    if (Pref.getIn().getSync_updatedate().equalsIgnoreCase("")) {
                        if (!mmvflag) {
                            mmvflag = true;
                            getMMV();
                        }
                    } else if (Pref.getIn().getIcon_sync_updatedate().equalsIgnoreCase("")) {
                        mmvflag = false;
                        if (!IconSyncService.isServiceRunning) {
                            Intent serviceIntent = new Intent(context, IconSyncService.class);
                            serviceIntent.setAction("start");
                            // From Android O the service starts as a foreground service through
                            // ContextCompat, which requires it to call startForeground shortly
                            // after starting.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(context, serviceIntent);
                            } else {
                                context.startService(serviceIntent);
                            }
                        }
                    } else if (Utility.comparetime(Pref.getIn().getSync_updatedate())) {
                        getMMV();
                    } else if (Utility.comparetime(Pref.getIn().getIcon_sync_updatedate())) {
                        if (!IconSyncService.isServiceRunning) {
                            Intent serviceIntent = new Intent(context, IconSyncService.class);
                            serviceIntent.setAction("start");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                ContextCompat.startForegroundService(context, serviceIntent);
                            } else {
                                context.startService(serviceIntent);
                            }
                        }
                    } else {
                        if (IconSyncService.isServiceRunning) {
                            Intent serviceIntent = new Intent(context, IconSyncService.class);
                            serviceIntent.setAction("stop");
                            context.stopService(serviceIntent);
                        }
                    }
                } else {
                    // Nothing is due: the icon service is stopped if it is running, mmvflag is
                    // cleared, and offline cases are uploaded when MyService is idle and the
                    // device is online.
                    if (IconSyncService.isServiceRunning) {
                        Intent serviceIntent = new Intent(context, IconSyncService.class);
                        serviceIntent.setAction("stop");
                        context.stopService(serviceIntent);
                    }
                    mmvflag = false;
                    if (!MyService.isServiceRunning && Utility.checkInternetConnection(this)) {
                        getSyncOfflineCases();
                    }
                }
            }
        }
    }

    /**
     * Deletes the selected offline folders on an IO thread while the loader is shown. For each
     * folder it removes the files directly inside the folder directory, the temp and compressed
     * mp4 files named after the folder in app storage, and the directory itself. It also removes
     * the folder's row, linked images and captured images from the database. Success and failure
     * both show a toast, dismiss the loader and continue with syncDataApi.
     */
    public void cleanFolder(final ArrayList<Folder> folderList) {
        showProgressDialogSubmit(getString(R.string.loading));
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                    for (int i = 0; i < folderList.size(); i++) {
                        Folder folder = folderList.get(i);
                        File dir = new File(folder.getFolderpath());
                        if (dir.isDirectory()) {
                            String[] children = dir.list();
                            for (int j = 0; j < children.length; j++) {
                                new File(dir, children[j]).delete();
                            }
                        }
                        // The mp4 cleanup runs only for folders with a non-empty name, because
                        // both file names are built from it.
                        if (folder.getFoldername() != null && (!folder.getFoldername().equalsIgnoreCase(""))) {
                            File filetemp = new File(getFilesDir().getAbsolutePath() + File.separator
                                    + "VideoCompressor/Temp/", folder.getFoldername() + ".mp4");
                            boolean deleted = false;
                            if (filetemp.exists()) {
                                deleted = filetemp.delete();
                            }
                            File file = new File(getFilesDir().getAbsolutePath(), "Compressed_" + folder.getFoldername() + ".mp4");
                            if (file.exists()) {
                                deleted = file.delete();
                            }
                        }
                        // File.delete removes a directory only when it is empty, so anything left
                        // inside keeps the directory on disk. The database rows below are removed
                        // either way.
                        dir.delete();
                        LocalDB.getInstance(HomeActivity.this).getDb().meltevelDao().delFolder(folder.getFoldername());
                        LocalDB.getInstance(HomeActivity.this).getDb().meltevelDao().deleteLinkedImagesByFolderName(folder.getFoldername());
                        LocalDB.getInstance(HomeActivity.this).getDb().meltevelDao().deleteCapturedImages(folder.getFoldername());
                    }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                Toast.makeText(HomeActivity.this, getString(R.string.offline_folder_cleaned), Toast.LENGTH_SHORT).show();
                dismissDialogSubmit();
                syncDataApi();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(HomeActivity.this, getString(R.string.offline_folder_cleaned_failed) + e.getMessage(), Toast.LENGTH_SHORT).show();
                dismissDialogSubmit();
                syncDataApi();
            }
        });
    }

    //region In App Review
    private ReviewManager reviewManager;
    /**
     * Filled by the review request in onCreate; stays null until that request succeeds.
     */
    private ReviewInfo reviewInfo = null;

    /**
     * Launches the in-app review flow when both the manager and reviewInfo are ready. On
     * completion, whether or not the flow succeeded, it stores the current date and sets the
     * update flag, which stops onCreate from offering the review prompt again.
     */
    void showReviewPopup() {
        if (reviewManager != null && reviewInfo != null) {
            reviewManager.launchReviewFlow(HomeActivity.this, reviewInfo).addOnCompleteListener(task -> {
                //update to pref here
                Pref.getIn().setUpdateTime(Utility.getCurrentDate());
                Pref.getIn().setUpdateFlag(true);
            });
        } else {
            Toast.makeText(getApplicationContext(), "In App Rating failed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adapter over the parallel card lists built by accessFlags. getItemCount uses the label list,
     * while binding and clicks index the icon and id lists with the same position, so all four
     * lists must have equal length.
     */
    private class AdapterForHome extends RecyclerView.Adapter<CasesHolder> {
        private ArrayList<String> table_data;
        private ArrayList<String> sting_id_list_array;
        private ArrayList<Integer> act_array;
        private ArrayList<Integer> def_array;

        AdapterForHome(ArrayList<String> table_data, ArrayList<String> sting_id_list_array, ArrayList<Integer> def_array, ArrayList<Integer> act_array) {
            this.sting_id_list_array = sting_id_list_array;
            this.table_data = table_data;
            this.def_array = def_array;
            this.act_array = act_array;
        }

        @Override
        public CasesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CasesHolder(getLayoutInflater().inflate(R.layout.home_item_new, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final CasesHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Only the default icon list sets the image.
            holder.img_create_case.setImageResource(def_array.get(position));
            holder.txt_create_case.setText(table_data.get(position));

            // A card whose label contains "pending" gets the local count appended when it is
            // non-zero. For example, the label "Pending" with 3 stored cases shows "Pending(3)".
            if (pendingCaseCount != 0) {
                if (table_data.get(position).toLowerCase().contains("pending")) {
                    holder.txt_create_case.setText(table_data.get(position) + "(" + pendingCaseCount + ")");
                }
            }

            holder.cardView_create_case.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(final View v) {
                    // createCase blocks other card taps from the first tap until the delayed
                    // action runs 200 ms later. Dispatch matches the id list, not the visible
                    // label, so translated labels do not change routing.
                    if (!createCase) {
                        createCase = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (sting_id_list_array.get(position).toLowerCase().equalsIgnoreCase("Direct") || sting_id_list_array.get(position).toLowerCase().equalsIgnoreCase("xpress") ||
                                        sting_id_list_array.get(position).toLowerCase().equalsIgnoreCase("create")) {
                                    loadScreens(sting_id_list_array.get(position).toLowerCase());
                                } else if (sting_id_list_array.get(position).toLowerCase().equalsIgnoreCase("assigned")) {
                                    Utility.eventTrack(HomeActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Assigned Case button Click|Home", "");

                                    // Assigned and submitted cards need a connection; offline,
                                    // Utility.serviceParams runs and a toast is shown. Pending and
                                    // offline cards open without a check.
                                    if (Utility.checkInternetConnection(HomeActivity.this)) {
                                        Intent i = new Intent(HomeActivity.this, InternalCaseActivity.class);
                                        Intent i1 = i;
                                        if (Pref.getIn().getOn_duty().equalsIgnoreCase("y")) {
                                            i1 = new Intent(HomeActivity.this, AssignedCasesActivity.class);
                                        }
                                        if (Pref.getIn().isBGVVuser())
                                            i1 = new Intent(HomeActivity.this, BGVAssignedCaseActivity.class);
                                        startActivity(i1);
                                    } else {
                                        Utility.serviceParams(HomeActivity.this);
                                        Toast.makeText(HomeActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (sting_id_list_array.get(position).toLowerCase().equalsIgnoreCase("pending")) {
                                    Utility.eventTrack(HomeActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Pending Cases button click|Home", "");
                                    Intent i = new Intent(HomeActivity.this, InternalTabsActivity.class);
                                    if (Pref.getIn().isBGVVuser()){
                                        i = new Intent(HomeActivity.this, BGVPendingCasesActivity.class);
                                    }
                                    startActivity(i);
                                } else if (sting_id_list_array.get(position).toLowerCase().equalsIgnoreCase("submitted")) {
                                    Utility.eventTrack(HomeActivity.this, "Home Screen|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Cases button click|Home", "");
                                    if (Utility.checkInternetConnection(HomeActivity.this)) {
                                        Intent i = new Intent(HomeActivity.this, SubmittedCasesActivity.class);
                                        if (Pref.getIn().isBGVVuser()){
                                            i = new Intent(HomeActivity.this, BGVSubmittedCasesActivity.class);
                                        }
                                        startActivity(i);
                                    } else {
                                        Utility.serviceParams(HomeActivity.this);
                                        Toast.makeText(HomeActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                                    }
                                } else if (sting_id_list_array.get(position).toLowerCase().equalsIgnoreCase("offline")) {
                                    Intent i = new Intent(HomeActivity.this, ImagesActivity.class);
                                    startActivity(i);
                                }
                                // Reset after dispatch so the next tap is accepted.
                                createCase = false;
                            }
                        }, 200);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return table_data.size();
        }
    }
}
