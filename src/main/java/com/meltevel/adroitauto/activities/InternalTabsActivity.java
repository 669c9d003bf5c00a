/*
 * Shows the user's pending cases in a tabbed pager whose tabs depend on saved preferences,
 * counting cases per tab from the local database on an I/O thread and writing the counts into the
 * tab titles on the main thread. It also runs the case-fee flow: callPaymentInfoApi saves the
 * case, type, position and context in shared fields, then opens the fee sheet or marks the case
 * paid. Online payments return through onActivityResult and cash payments go through
 * updateCashPaymentStatusApi, and each paid outcome reaches the owning fragment via
 * updateCaseDetails. createCaseId sends an offline case to the server, and updateFromOffline moves
 * the local rows to the returned id before refreshing other screens through their static
 * references.
 */
package com.meltevel.adroitauto.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.CaseInProgressFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.fragments.OfflineFragment;
import com.meltevel.adroitauto.fragments.RequestFragment;
import com.meltevel.adroitauto.guestuser.fragements.CaseFragment;
import com.meltevel.adroitauto.interfaces.OfflineCasePaymentDone;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

/**
 * Several fields are static, so their values outlive one instance and are shared by whichever
 * instance is running; onCreate and onDestroy reset part of them.
 */
public class InternalTabsActivity extends BaseActivity  {


    /**
     * Set by getCounts to the tab at index 1 for guest logins, and set back to null in onCreate
     * and onDestroy so no tab of a finished instance is kept.
     */
    public static TabLayout.Tab tabAt;
    /**
     * Filled on an I/O thread inside getCounts and read by its onComplete on the main thread; the
     * Completable orders the write before the read.
     */
    List<CreateCase> createCaseList;
    /**
     * Result of the synced-cases query in getSyncCases; a null or empty list leads to the
     * serviceParams call with 0 instead of starting the service.
     */
    public List<Table_Cases> table_cases;

    /**
     * Case type of the last callPaymentInfoApi call. updateCaseDetails matches it against
     * "Normal_Case", "Direct_Case" and "Xpress_Case", and the retry button requires it to be
     * non-empty.
     */
    static String caseType = "";
    /**
     * Context for the loader, alerts, API calls and payment sheets, set by callPaymentInfoApi.
     * openCasePaymentDialog casts it to InternalTabsActivity to start the payment page, so it must
     * be this activity when online payment is chosen. onDestroy clears it only when it points at
     * the instance being destroyed.
     */
    static Context fragContext;
    /**
     * List position of the case being paid, passed to the fragment's onPaymentComplete; -1 means
     * none has been set and blocks the retry in dialogCasePaymentResponse.
     */
    static int itemPosition = -1;
    /**
     * Index of the page last scrolled to or selected, kept current by the page-change listener set
     * in onCreate.
     */
    public static int tabpos;
    /**
     * Fee of the case being paid as text, built from the server's double, so 250 arrives as
     * "250.0". Only an exact "" or "0" hides the amount in the response sheet.
     */
    String caseFee = "";
    String caseId = "";
    /**
     * Request code for the payment page; onActivityResult matches the literal 1170, so the two
     * values must stay equal.
     */
    int CASE_FEE_REQUEST_CODE = 1170;
    /**
     * Static so onActivityResult can dismiss the fee sheet that opened the payment page; onDestroy
     * drops it only together with fragContext.
     */
    static BottomSheetDialog fee_alert_dialog;
    String template_id = "";
    String template_data = "";
    String field_values = "";
    private ViewPager viewPager;
    private TabLayout tabLayout;
    int rowid;
    /**
     * Server auto id from the last successful createCaseId, read by updateFromOffline on its I/O
     * thread for the submit_1 update.
     */
    String case_auto_id = "";
    /**
     * Secondary id returned by createCaseId when present; updateFromOffline writes it to the local
     * row for submit_1, so a response without it leaves the previous value in this field.
     */
    String secondary_case_id = "";
    /**
     * Starts from the saved preference value when the activity object is built; getCaseCount
     * replaces it with the server count for guest logins.
     */
    int requested_cases_count = Pref.getIn().getRequested_cases_count();
    /**
     * Phone and email from the fee sheet, each stored only once its text watcher finds a valid
     * value, and reset to empty whenever the sheet opens.
     */
    String userEmail = "";
    String userPhone = "";
    /**
     * Result of the fee sheet's continue checks. The phone check first sets it to true or false,
     * then a bad email can only turn it false; only the online branch reads it.
     */
    boolean isAllGood = true;
    /**
     * Created in onCreate only while the preference says the spotlight has not been shown.
     * addSpotLightView and the show call in setupViewPager check the same preference, so they use
     * it only when it exists.
     */
    MaterialTapTargetSequence spotlightView;
    private OfflineCasePaymentDone offlineCasePaymentDone;
    /**
     * Set in setupViewPager only when the matching tab is added, so updateCaseDetails checks each
     * for null before notifying it.
     */
    private OfflineFragment offlineFragment;
    private ExpressFragment expressFragment;
    private DirectCaseFragment directCaseFragment;
    /**
     * Per-tab case counts recalculated by getCounts for the in-progress, requested, express,
     * direct and uploads tabs.
     */
    int cipcase, rcase, ecase, dcase, ocase;

    /**
     * Applies the saved locale each time the layout id is asked for, before handing back the
     * resource id.
     */
    @Override
    protected int getLayoutResourceId() {
        LocaleManager.setLocale(InternalTabsActivity.this);
        return R.layout.activity_internal_tabs;
    }

    /**
     * Reapplies the saved locale on every resume, not only when the layout is requested.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(InternalTabsActivity.this);
    }

    /**
     * On a relaunch of the running activity, stops the service when it is not running and the
     * activity carries extras, then checks for synced cases. getIntent() here still returns the
     * intent the activity was created with, because the new intent is not passed to setIntent. Any
     * exception is printed and dropped.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (!MyService.isServiceRunning) {
                if (getIntent().getExtras() != null) {
                    Intent intentService = new Intent(this, MyService.class);
                    intentService.setAction("stop");
                    stopService(intentService);
                }
            }
            getSyncCases();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the screen in a fixed order: reset static references, set the header, start the count
     * query, stop the service when needed, style the tabs, create the spotlight sequence, fill the
     * pager, then choose a starting tab after a short delay.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabAt = null;

        // Clears static back-references held by other screens. updateFromOffline calls updateData
        // only on references that are non-null, so none left by an earlier screen is refreshed
        // from here.
        InternalCaseActivity.internalCaseActivity = null;
        DirectCaseFragment.context = null;
        AssignedCasesFragment.context = null;
        com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context = null;
        com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context = null;
        OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;

        // Mnova users get their own header text; header is provided by the base activity.
        if (Pref.getIn().isIsMnova()) {
            header.setText(getString(R.string.menu_pending_cases_mnova));
        } else {
            header.setText(getString(R.string.menu_pending_cases));
        }

        Utility.eventTrack(InternalTabsActivity.this, "Pending Cases", "Pending Cases Screen", "");

        // The count query delivers through a callback posted to the main thread, so it cannot
        // finish before this onCreate returns. setupViewPager below therefore labels tabs with
        // zero counts, and getCounts corrects them when it completes.
        getCounts();

        try {

            // The stop intent is built every time but sent only when the service is not running
            // and the activity was started with extras.
            Intent intent = new Intent(InternalTabsActivity.this, MyService.class);
            intent.setAction("stop");
            if (!MyService.isServiceRunning) {
                if (getIntent().getExtras() != null) {
                    stopService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Scrollable is only the starting mode; setupViewPager switches to fixed when three or
        // fewer pages are added.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(ContextCompat.getColor(InternalTabsActivity.this, R.color.txt_grey),
                ContextCompat.getColor(InternalTabsActivity.this, R.color.txt_blue));
        // The first child of TabLayout is the strip holding the tab views. A 2-by-1 drawable with
        // -2 divider padding draws a thin line between neighbouring tabs.
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.tabline));
        drawable.setSize(2, 1);
        tabStrip.setDividerPadding(-2);
        tabStrip.setDividerDrawable(drawable);

        // tabpos is updated during scrolls as well as on selection; while a drag is in progress it
        // holds the leftmost visible page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                tabpos = position;
            }

            @Override
            public void onPageSelected(int position) {
                tabpos = position;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // The spotlight sequence exists only while the tutorial has not been shown, and every
        // later use of it sits behind the same preference check.
        if (!Pref.getIn().isSpotLightShown())
            spotlightView = new MaterialTapTargetSequence();

        setupViewPager(viewPager);

        // After 100 ms the starting tab is chosen. A launch from "assigned_service" opens index 0,
        // a user of type "1" with any request flag "y" opens index 2, and any other launch with
        // extras opens index 1. Because this runs after setupViewPager, it overrides that method's
        // selectTab choice. Example: a non-guest type-1 user with requests has In progress,
        // Requested, Uploads, so index 2 is Uploads.
        if (getIntent().getExtras() != null) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getIntent().getExtras().getString("from") != null && getIntent().getExtras().getString("from").equalsIgnoreCase("assigned_service")) {
                        viewPager.setCurrentItem(0);
                    } else if (Pref.getIn().getUserType().equalsIgnoreCase("1") && (Pref.getIn().getRequest_meltevel().equalsIgnoreCase("y") ||
                            Pref.getIn().getRequest_customer().equalsIgnoreCase("y") || Pref.getIn().getRequest_internal().equalsIgnoreCase("y"))) {
                        viewPager.setCurrentItem(2);
                    } else {
                        viewPager.setCurrentItem(1);
                    }
                }
            }, 100);
        }
    }

    /**
     * Looks up the employee's synced cases for the "bgv" or "normal" mode on an I/O thread, then
     * acts on the main thread. With cases and a connection it starts the service with action
     * "start" unless it is already running, as a foreground service from API 26. With cases but no
     * connection it calls serviceParams(this), and with none it calls the form taking 0.
     */
    public void getSyncCases() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                table_cases = LocalDB.getInstance(InternalTabsActivity.this).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (table_cases != null && table_cases.size() > 0) {
                    if (Utility.checkInternetConnection(InternalTabsActivity.this)) {
                        try {
                            if (!MyService.isServiceRunning) {
                                Intent intentService = new Intent(InternalTabsActivity.this, MyService.class);
                                intentService.setAction("start");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ContextCompat.startForegroundService(InternalTabsActivity.this, intentService);
                                } else {
                                    startService(intentService);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Utility.serviceParams(InternalTabsActivity.this);
                    }
                } else {
                    Utility.serviceParams(InternalTabsActivity.this, 0);
                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("internal tabs Case Data not available").append(e.getMessage());
            }
        });
    }

    /**
     * Adds pages in a fixed order that getCounts, the delayed start-tab choice and the spotlight
     * prompts all assume by index. Guests get In progress, Requested, Uploads, then Express and
     * Direct when their flows are "y". Others get In progress, Requested only for user type "1"
     * with a request flag, then Uploads, Express and Direct. Example: a non-guest without request
     * rights and both flows on gets pages 0 to 3.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Titles are built from the count fields as they stand now, which are zero at first; the
        // count also goes to the custom tab's separate count view.
        pagerAdapter.addFragment(new CaseInProgressFragment(), getString(R.string.pendingc_in_prog) + "(" + cipcase + ")", cipcase);
        addSpotLightView(R.string.pendingc_in_prog);

        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            // The guest Requested page starts with the count from preferences; getCaseCount then
            // asks the server and relabels tab 1 when it answers.
            pagerAdapter.addFragment(CaseFragment.getInstance(2), getString(R.string.pendingc_requested) + "(" + requested_cases_count + ")", requested_cases_count);
            getCaseCount();

            // The fragment is kept in a field so updateCaseDetails can notify this instance after
            // a payment.
            offlineFragment = new OfflineFragment();
            pagerAdapter.addFragment(offlineFragment, getString(R.string.pendingc_uploads) + "(" + ocase + ")", ocase);
            addSpotLightView(R.string.pendingc_uploads);

            if (Pref.getIn().getExpress_flow().equalsIgnoreCase("y")) {
                expressFragment = new ExpressFragment();
                pagerAdapter.addFragment(expressFragment, getString(R.string.pendingc_xpress) + "(" + ecase + ")", ecase);
                addSpotLightView(R.string.pendingc_xpress);
            }
            if (Pref.getIn().getDirect_flow().equalsIgnoreCase("y")) {
                directCaseFragment = new DirectCaseFragment();
                pagerAdapter.addFragment(directCaseFragment, getString(R.string.pendingc_direct) + "(" + dcase + ")", dcase);
                addSpotLightView(R.string.pendingc_direct);
            }
        } else {
            // Same three-flag condition as the delayed start-tab choice in onCreate and the title
            // update in getCounts; all three must change together or tab indexes no longer line
            // up.
            if (Pref.getIn().getUserType().equalsIgnoreCase("1") && (Pref.getIn().getRequest_meltevel().equalsIgnoreCase("y") ||
                    Pref.getIn().getRequest_customer().equalsIgnoreCase("y") || Pref.getIn().getRequest_internal().equalsIgnoreCase("y"))) {
                pagerAdapter.addFragment(new RequestFragment(), getString(R.string.pendingc_requested) + "(" + rcase + ")", rcase);
                addSpotLightView(R.string.pendingc_requested);
            }

            offlineFragment = new OfflineFragment();
            pagerAdapter.addFragment(offlineFragment, getString(R.string.pendingc_uploads) + "(" + ocase + ")", ocase);
            addSpotLightView(R.string.pendingc_uploads);

            if (Pref.getIn().getExpress_flow().equalsIgnoreCase("y")) {
                expressFragment = new ExpressFragment();
                pagerAdapter.addFragment(expressFragment, getString(R.string.pendingc_xpress) + "(" + ecase + ")", ecase);
                addSpotLightView(R.string.pendingc_xpress);
            }

            if (Pref.getIn().getDirect_flow().equalsIgnoreCase("y")) {
                directCaseFragment = new DirectCaseFragment();
                pagerAdapter.addFragment(directCaseFragment, getString(R.string.pendingc_direct) + "(" + dcase + ")", dcase);
                addSpotLightView(R.string.pendingc_direct);
            }
        }

        // With three or fewer tabs they share the width in fixed mode; with four or more they
        // scroll.
        if (pagerAdapter.getCount() <= 3) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // setupWithViewPager was called earlier, so TabLayout rebuilds its tabs from this
        // adapter's page titles when the adapter is set. The custom views can only be attached
        // after this line.
        viewPager.setAdapter(pagerAdapter);

        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);

        // Replaces each tab's view with the custom layout holding title and count; tab i matches
        // index i of the adapter's lists.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.getTabView(i));
        }

        try {
            new StringBuilder().append("setupViewPager: getCount=").append(viewPager.getAdapter().getCount());
            // A "PENDING_UPLOADS" selectTab extra (any case) opens index 2 when at least three
            // pages exist. A selectTab extra with a null value throws on the comparison, and the
            // catch absorbs it.
            if (getIntent().hasExtra("selectTab") &&
                    getIntent().getStringExtra("selectTab").equalsIgnoreCase("PENDING_UPLOADS")
                    && viewPager.getAdapter().getCount() >= 3) {
                viewPager.setCurrentItem(2);
            }
        } catch (Exception e) {
            new StringBuilder().append("setupViewPager: error=").append(e.getLocalizedMessage());
        }

        // The tutorial starts only when pages exist and the preference is still unset; each
        // prompt's listener then moves the pager.
        if (viewPager.getAdapter().getCount() > 0 && !Pref.getIn().isSpotLightShown()) {
            //Spotlight
            spotlightView.show();
        }
    }

    /**
     * Appends one prompt for the given tab-title resource to the spotlight sequence, in the order
     * tabs were added. Every prompt targets the whole tab layout, and when its state changes to 3
     * or 8 the pager moves to a fixed index for that tab. The adapter is read only inside those
     * listeners, which fire after show() at the end of setupViewPager, when the adapter is already
     * set.
     */
    private void addSpotLightView(int spotlightFor) {
        if (!Pref.getIn().isSpotLightShown()) {
            switch (spotlightFor) {
                // In-progress prompt: moves to index 1 when at least one page exists.
                case R.string.pendingc_in_prog:
                    spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(tabLayout)
                            .setPrimaryText(getString(R.string.pendingc_in_prog))
                            .setSecondaryText(getString(R.string.pendingc_in_prog_mgs))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal())
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                    if (state == 3 || state == 8) {
                                        if (viewPager.getAdapter().getCount() > 0)
                                            viewPager.setCurrentItem(1);
                                    }
                                }
                            })
                    );
                    break;

                // Requested prompt: also moves to index 1, the index the Requested page itself
                // occupies.
                case R.string.pendingc_requested:
                    spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(tabLayout)
                            .setPrimaryText(getString(R.string.pendingc_requested))
                            .setSecondaryText(getString(R.string.pendingc_requested_mgs))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal())
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                    if (state == 3 || state == 8) {
                                        if (viewPager.getAdapter().getCount() > 0)
                                            viewPager.setCurrentItem(1);
                                    }
                                }
                            })
                    );
                    break;

                // Uploads prompt: moves to index 2 when more than one page exists, so a three-page
                // layout lands on its last page.
                case R.string.pendingc_uploads:
                    spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(tabLayout)
                            .setPrimaryText(getString(R.string.pendingc_uploads))
                            .setSecondaryText(getString(R.string.pendingc_uploads_mgs))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal())
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                    if (state == 3 || state == 8) {
                                        if (viewPager.getAdapter().getCount() > 1)
                                            viewPager.setCurrentItem(2);
                                    }
                                }
                            })
                    );
                    break;

                // Express prompt: moves to index 3 when more than two pages exist.
                case R.string.pendingc_xpress:
                    spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(tabLayout)
                            .setPrimaryText(getString(R.string.pendingc_xpress))
                            .setSecondaryText(getString(R.string.pendingc_xpress_mgs))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal())
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                    if (state == 3 || state == 8) {
                                        if (viewPager.getAdapter().getCount() > 2)
                                            viewPager.setCurrentItem(3);
                                    }
                                }
                            })
                    );
                    break;

                // Direct prompt: moves to index 4 when more than three pages exist. ViewPager
                // clamps the index to the last page, so with four pages it lands on index 3.
                case R.string.pendingc_direct:
                    spotlightView.addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(tabLayout)
                            .setPrimaryText(getString(R.string.pendingc_direct))
                            .setSecondaryText(getString(R.string.pendingc_direct_mgs))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal())
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(MaterialTapTargetPrompt prompt, int state) {
                                    if (state == 3 || state == 8) {
                                        if (viewPager.getAdapter().getCount() > 3)
                                            viewPager.setCurrentItem(4);
                                    }
                                }
                            })
                    );
                    break;
            }
        }
    }

    /**
     * Walks each tab view in the strip and gives every direct TextView child the roboto_medium
     * typeface from the app's assets, loading the typeface once per TextView.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface ToneTypeFace = Typeface.createFromAsset(getAssets(), "roboto_medium.ttf");
                    ((TextView) tabViewChild).setTypeface(ToneTypeFace);
                }
            }
        }
    }

    /**
     * Public entry that reruns the count query and relabels the tabs.
     */
    public void updateCounts() {
        getCounts();
    }

    /**
     * Zeroes the five counts first, so a recount never adds to old totals. It then loads the
     * employee's local cases on an I/O thread, filtered by proposal for Mnova users, and
     * classifies them on the main thread.
     */
    public void getCounts() {
        cipcase = 0;
        rcase = 0;
        ecase = 0;
        dcase = 0;
        ocase = 0;

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (Pref.getIn().isIsMnova()) {
                    createCaseList = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getAllCasesProposal(Pref.getIn().getEmp_id(), Pref.getIn().getProposalID());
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
                // Each case lands in exactly one count: status "15" is direct, "14" is express,
                // "1" with step "4" or "18" is uploads, "1" with any other step is in progress,
                // and any other status is requested. Example: cases with status 15, 1 with step 4,
                // 1 with step 7, and 3 give dcase, ocase, cipcase and rcase one each.
                for (int i = 0; i < createCaseList.size(); i++) {
                    if (createCaseList.get(i).getStatus().equalsIgnoreCase("15")) {
                        dcase += 1;
                    } else if (createCaseList.get(i).getStatus().equalsIgnoreCase("14")) {
                        ecase += 1;
                    } else if (createCaseList.get(i).getStatus().equalsIgnoreCase("1") && (createCaseList.get(i).getSteps().equalsIgnoreCase("4") || createCaseList.get(i).getSteps().equalsIgnoreCase("18"))) {
                        ocase += 1;
                    } else if (createCaseList.get(i).getStatus().equalsIgnoreCase("1") && !createCaseList.get(i).getSteps().equalsIgnoreCase("4") && !createCaseList.get(i).getSteps().equalsIgnoreCase("18")) {
                        cipcase += 1;
                    } else if (!createCaseList.get(i).getStatus().equalsIgnoreCase("1")) {
                        rcase += 1;
                    }
                }

                // Tab indexes below follow the order setupViewPager used; index 0 is always the
                // in-progress tab.
                updatetabtitle(tabLayout.getTabAt(0), getString(R.string.pendingc_in_prog), cipcase);

                // Guests get Requested at index 1 with the server-backed requested_cases_count
                // rather than rcase, Uploads at 2, Express at 3 and Direct at 4. Direct moves to
                // index 3 when express is off.
                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                    updatetabtitle(tabLayout.getTabAt(1), getString(R.string.pendingc_requested), requested_cases_count);
                    tabAt = tabLayout.getTabAt(1);
                    updatetabtitle(tabLayout.getTabAt(2), getString(R.string.pendingc_uploads), ocase);
                    if (Pref.getIn().getExpress_flow().equalsIgnoreCase("y")) {
                        updatetabtitle(tabLayout.getTabAt(3), getString(R.string.pendingc_xpress), ecase);
                        if (Pref.getIn().getDirect_flow().equalsIgnoreCase("y")) {
                            updatetabtitle(tabLayout.getTabAt(4), getString(R.string.pendingc_direct), dcase);
                        }
                    } else {
                        if (Pref.getIn().getDirect_flow().equalsIgnoreCase("y")) {
                            updatetabtitle(tabLayout.getTabAt(3), getString(R.string.pendingc_direct), dcase);
                        }
                    }
                } else {
                    // Non-guests with request rights use the guest layout, with rcase on the
                    // Requested tab.
                    if (Pref.getIn().getUserType().equalsIgnoreCase("1") && (Pref.getIn().getRequest_meltevel().equalsIgnoreCase("y") ||
                            Pref.getIn().getRequest_customer().equalsIgnoreCase("y") || Pref.getIn().getRequest_internal().equalsIgnoreCase("y"))) {
                        updatetabtitle(tabLayout.getTabAt(1), getString(R.string.pendingc_requested), rcase);
                        updatetabtitle(tabLayout.getTabAt(2), getString(R.string.pendingc_uploads), ocase);
                        if (Pref.getIn().getExpress_flow().equalsIgnoreCase("y")) {
                            updatetabtitle(tabLayout.getTabAt(3), getString(R.string.pendingc_xpress), ecase);
                            if (Pref.getIn().getDirect_flow().equalsIgnoreCase("y")) {
                                updatetabtitle(tabLayout.getTabAt(4), getString(R.string.pendingc_direct), dcase);
                            }
                        } else {
                            if (Pref.getIn().getDirect_flow().equalsIgnoreCase("y")) {
                                updatetabtitle(tabLayout.getTabAt(3), getString(R.string.pendingc_direct), dcase);
                            }
                        }
                    } else {
                        // Without request rights, Uploads moves up to index 1, Express to 2 and
                        // Direct to 3, or Direct to 2 when express is off.
                        updatetabtitle(tabLayout.getTabAt(1), getString(R.string.pendingc_uploads), ocase);
                        if (Pref.getIn().getExpress_flow().equalsIgnoreCase("y")) {
                            updatetabtitle(tabLayout.getTabAt(2), getString(R.string.pendingc_xpress), ecase);
                            if (Pref.getIn().getDirect_flow().equalsIgnoreCase("y")) {
                                updatetabtitle(tabLayout.getTabAt(3), getString(R.string.pendingc_direct), dcase);
                            }
                        } else {
                            if (Pref.getIn().getDirect_flow().equalsIgnoreCase("y")) {
                                updatetabtitle(tabLayout.getTabAt(2), getString(R.string.pendingc_direct), dcase);
                            }
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("internal tabs offline data not available").append(e.getMessage());
            }
        });
    }

    /**
     * Holds pages with their titles and counts in three parallel lists that addFragment grows
     * together, so index i in each describes the same page. getItem returns the stored instance
     * instead of creating one.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<Integer> mFragmentCountList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title, Integer cnt) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            mFragmentCountList.add(cnt);
        }

        /**
         * Inflates the custom tab layout and fills its title and count views. The title passed to
         * addFragment already contains the count in brackets, while the count view shows the
         * number alone.
         */
        public View getTabView(int i) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_custom_tab, null);
            TextView tv = (TextView) v.findViewById(R.id.tv_tabTitle);
            TextView tv_count = (TextView) v.findViewById(R.id.tv_count);
            tv.setText(mFragmentTitleList.get(i));
            tv_count.setText(mFragmentCountList.get(i) + "");
            return v;
        }

        /**
         * Supplies the titles TabLayout uses when it builds tabs from the adapter.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Returns to the guest or regular home screen instead of the previous screen. setFlags
     * replaces rather than adds, so the intent carries NEW_TASK and CLEAR_TASK, which clear the
     * task before home starts; this activity then finishes with a slide animation.
     */
    @Override
    public void onBackPressed() {
        Intent intent;
        if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
            intent = new Intent(InternalTabsActivity.this, com.meltevel.adroitauto.guestuser.HomeActivity.class);
        } else {
            intent = new Intent(InternalTabsActivity.this, HomeActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }

    /**
     * Server lookup of the requested-cases count, called from the guest branch of setupViewPager.
     * On status 1 it stores data.requested_cases and relabels tab 1. Any other status is ignored,
     * a parse error is printed, and a transport failure shows an alert titled "Assigned Cases".
     */
    public void getCaseCount() {

        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.guest_cases_count));

        RetrofitClient.getInstance().apiCall(InternalTabsActivity.this, params, false, new APIResponse() {

            @Override
            public void onSuccess(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("status") == 1) {

                        JSONObject data = jsonObject.getJSONObject("data");
                        requested_cases_count = data.getInt("requested_cases");
                        updatetabtitle(tabLayout.getTabAt(1), getString(R.string.pendingc_requested), requested_cases_count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err) {
                new Validation().showErrorAlert("Assigned Cases", err, InternalTabsActivity.this, null, null);
            }
        });
    }

    /**
     * Loader helpers bound to fragContext, so fragContext must be set before either runs;
     * callPaymentInfoApi sets it before showing the loader.
     */
    void showProgressDialogSubmit(String message) {
        Utility.showProgressDialog_Loader(fragContext, message, "");
    }

    void dismissDialogSubmit() {
        Utility.dismissDialog_Loader(fragContext);
    }


    /**
     * Start of the fee flow. It resets caseFee and saves the case id, type, position and context
     * for the later steps (response sheet, retry, updateCaseDetails). It then shows the loader and
     * requests payment info, sending customer_req "1" for customers and "0" otherwise. The loader
     * is dismissed on every path, in finally or in onFailure.
     */
    public void callPaymentInfoApi(String case_id, String method_type, int position, Context context) {
        caseFee = "";
        caseType = method_type;
        itemPosition = position;
        fragContext = context;
        caseId = case_id;
        showProgressDialogSubmit(context.getString(R.string.pls_wait));
        HashMap<String, String> params = new HashMap<>();
        params.put("case_id", case_id);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", fragContext.getString(R.string.get_payment_info));
        new StringBuilder().append("callPaymentInfoApi: params=").append(params);
        if (Pref.getIn().isCustomer()) {
            params.put("customer_req", "1");
        } else {
            params.put("customer_req", "0");
        }

        Utility.eventTrack(fragContext, "Android|Get payment Info", "Screen 4|Normal CaseCase id|", "" + case_id);
        RetrofitClient.getInstance().apiCall(fragContext, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    new StringBuilder().append("onSuccess: DATA=").append(response);
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // Status 1 branches on the data. Unpaid with a positive fee opens the fee
                    // sheet, and paid marks the case locally and notifies its fragment. Anything
                    // else, such as unpaid with a zero fee, goes to the generic error handler.
                    // Missing paid or payment_amount keys count as 0.
                    if (status == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int paidStatus = 0;
                        if (data.has("paid")) {
                            paidStatus = data.getInt("paid");
                        }
                        new StringBuilder().append("onSuccess: paid=").append(paidStatus);
                        // This local double shadows the caseFee field, which is set from it only
                        // when a payment is needed. Example: payment_amount 250 gives the field
                        // "250.0".
                        double caseFee = 0;
                        if (data.has("payment_amount")) {
                            caseFee = data.getDouble("payment_amount");
                        }

                        String url = "";
                        if (data.has("link")) {
                            url = data.getString("link");
                        }
                        new StringBuilder().append("onSuccess: paid=").append(paidStatus);

                        if (paidStatus == 0 && caseFee > 0) {
                            InternalTabsActivity.this.caseFee = "" + caseFee;

                            openCasePaymentDialog(case_id, url, data);

                        } else if (paidStatus == 1) {
                            LocalDB.getInstance(fragContext).getDb().meltevelDao().updateCaseFeeStatus(case_id, "y");
                            updateCaseDetails();
                        } else {
                            Utility.apiErrorStatusRes(fragContext, status, jsonObject);
                        }

                    } else if (status == 34) {
                        LocalDB.getInstance(fragContext).getDb().meltevelDao().updateCaseFeeStatus(case_id, "y");
                        updateCaseDetails();

                    } else if (status == 33) {
                        dialogCasePaymentResponse("failed", jsonObject.getString("details"));
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(fragContext, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(fragContext, status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String err) {
                dismissDialogSubmit();
                new Validation().showErrorAlert(fragContext.getString(R.string.alert), err, fragContext, null, null);
            }
        });

    }

    /**
     * Routes the paid result to the fragment for caseType, passing this activity and the saved
     * itemPosition. A type without a match is skipped, as is a fragment never created because its
     * tab is hidden.
     */
    private void updateCaseDetails() {
        switch (caseType) {
            case "Normal_Case":
                if (offlineFragment != null)
                    offlineFragment.onPaymentComplete(InternalTabsActivity.this, itemPosition);
                break;
            case "Direct_Case":
                if (directCaseFragment != null)
                    directCaseFragment.onPaymentComplete(InternalTabsActivity.this, itemPosition);
                break;
            case "Xpress_Case":
                if (expressFragment != null)
                    expressFragment.onPaymentComplete(InternalTabsActivity.this, itemPosition);
                break;
        }
    }

    /**
     * Shows the payment outcome in a bottom sheet that cannot be cancelled or dragged. A "success"
     * status (any case) gets the success icon and Done button, hides the close row, and marks the
     * case paid and notifies its fragment as soon as the sheet is built. Any other status gets the
     * failure icon and a Try again button.
     */
    public void dialogCasePaymentResponse(final String status, String statusMessage) {
        LocaleManager.setLocale(getApplication());
        final BottomSheetDialog dialog = new BottomSheetDialog(fragContext, R.style.CloseBottomSheetDialogTheme);
        dialog.setContentView(R.layout.dialog_payment_response);
        dialog.setCancelable(false);
        dialog.setDismissWithAnimation(true);
        dialog.getBehavior().setDraggable(false);
        // expanded state
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        TextView txtResponse = dialog.findViewById(R.id.txt_response);
        TextView btnClose = dialog.findViewById(R.id.btn_close);
        ImageView ivPaymentIcon = dialog.findViewById(R.id.iv_payment_icon);

        LinearLayout llClose = dialog.findViewById(R.id.ll_close);
        llClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dialog.dismiss();
            }
        });

        // The amount line appears only when caseFee is non-empty and not exactly "0". For "250.0"
        // it shows the Rs string, the amount, a blank line, then the message.
        if (!caseFee.equalsIgnoreCase("") && !caseFee.equalsIgnoreCase("0")) {
            txtResponse.setText(getResources().getString(R.string.Rs) + " " + caseFee + "\n\n" + statusMessage);
        } else {
            txtResponse.setText(statusMessage);
        }

        if (status.equalsIgnoreCase("") || !status.equalsIgnoreCase("success")) {
            ivPaymentIcon.setImageResource(R.drawable.ic_failure);
            btnClose.setText(getString(R.string.try_again));
            llClose.setVisibility(View.VISIBLE);
            DrawableCompat.setTint(btnClose.getBackground(), ContextCompat.getColor(this, R.color.txt_red));
        } else {
            ivPaymentIcon.setImageResource(R.drawable.ic_success);
            btnClose.setText(getString(R.string.done));
            DrawableCompat.setTint(btnClose.getBackground(), ContextCompat.getColor(this, R.color.blue));
            llClose.setVisibility(View.GONE);
        }

        // For online payments this is where the paid status is written, since onActivityResult
        // reaches this sheet with the payment page's status.
        if (!status.equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
            LocalDB.getInstance(fragContext).getDb().meltevelDao().updateCaseFeeStatus(caseId, "y");
            updateCaseDetails();
        }

        // Try again reruns callPaymentInfoApi only for the status "failed" (any case), with a
        // connection, and with the saved case id, type, context and position still set. The sheet
        // is dismissed in every case.
        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (status.equalsIgnoreCase("failed") && Utility.checkInternetConnection(InternalTabsActivity.this) && !caseType.equalsIgnoreCase("") && !caseId.equalsIgnoreCase("") && fragContext != null && itemPosition >= 0) {
                    callPaymentInfoApi(caseId, caseType, itemPosition, fragContext);
                }
                dialog.dismiss();
            }
        });

        if (!isFinishing()) dialog.show();

    }

    /**
     * Builds the fee sheet for one case: amount, phone, email, a cash or online choice, and
     * remarks. It is kept in the static fee_alert_dialog so onActivityResult can close it after
     * online payment. Continue checks the inputs, then either starts CasePaymentActivity with the
     * gateway link or closes the sheet and reports a cash payment with the payment-info data.
     */
    private void openCasePaymentDialog(String case_id, String url, JSONObject jsonObject) {
        Utility.eventTrack(fragContext, "Android|Screen4", "Screen4|Next button Click|Background Image Started", "id=" + case_id + "|" + Utility.getCurrentDate());
        LocaleManager.setLocale(fragContext);
        fee_alert_dialog = new BottomSheetDialog(fragContext, R.style.CloseBottomSheetDialogTheme);
        fee_alert_dialog.setContentView(R.layout.bt_case_fee_dialog);
        fee_alert_dialog.setCancelable(true);
        fee_alert_dialog.getBehavior().setDraggable(false);
        // expanded state
        fee_alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        final Button btnContinue = (Button) fee_alert_dialog.findViewById(R.id.btn_continue);
        final TextView edittexterror = (TextView) fee_alert_dialog.findViewById(R.id.edittexterror);
        TextView tvAmount = fee_alert_dialog.findViewById(R.id.tvAmount);
        tvAmount.setText(getResources().getString(R.string.Rs) + " " + caseFee);
        TextInputLayout error_mobile_no = fee_alert_dialog.findViewById(R.id.tl_mobile_no);
        TextInputEditText mobile_no = fee_alert_dialog.findViewById(R.id.mobile_no);
        TextInputLayout error_email = fee_alert_dialog.findViewById(R.id.tl_email);
        TextInputEditText email = fee_alert_dialog.findViewById(R.id.email);
        RadioGroup radioGroup = fee_alert_dialog.findViewById(R.id.radioGroup);
        TextView remarks = (TextView) fee_alert_dialog.findViewById(R.id.remarks);
        TextInputLayout tl_remark = (TextInputLayout) fee_alert_dialog.findViewById(R.id.tl_remark);

        // Cleared each time the sheet opens, so values typed into an earlier sheet are not reused.
        userEmail = "";
        userPhone = "";
        LinearLayout ll_close = fee_alert_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                fee_alert_dialog.dismiss();
            }
        });

        RadioButton rb_cash = radioGroup.findViewById(R.id.radio_fee_cash);
        // Customers cannot pick cash, which leaves online as the only visible choice.
        if (Pref.getIn().isCustomer()) {
            rb_cash.setVisibility(View.GONE);
        }

        // Cash shows the remarks field and online hides it; any choice also hides the option
        // error.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                edittexterror.setVisibility(View.INVISIBLE);
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                switch (checkedId) {
                    case R.id.radio_fee_cash:
                        tl_remark.setVisibility(View.VISIBLE);
                        break;
                    case R.id.radio_fee_online:
                        tl_remark.setVisibility(View.GONE);

                        break;
                }
            }
        });

        // Valid only at exactly 10 characters of raw text. userPhone is trimmed and stored only
        // then, and an earlier valid number stays stored if the text later becomes invalid.
        mobile_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 10) {
                    error_mobile_no.setError("");
                    userPhone = mobile_no.getText().toString().trim();
                } else {
                    error_mobile_no.setError(fragContext.getString(R.string.err_mobile));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The remarks error is updated after every edit, and empty text shows the mandatory
        // message.
        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (remarks.getText().toString().length() > 0) {
                    tl_remark.setError("");
                } else {
                    tl_remark.setError(fragContext.getString(R.string.remarks_mandatory));
                }
            }
        });
        // Email follows the same pattern: userEmail changes only when validateEmail accepts the
        // text.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (validateEmail(s.toString())) {
                    error_email.setError("");
                    userEmail = email.getText().toString().trim();
                } else {
                    error_email.setError(fragContext.getString(R.string.screen1_pls_enter_valid_email));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Continue checks, in order, the phone length (sets isAllGood), the email (can clear it),
        // then the payment choice; with no choice only the option error shows. The online branch
        // stops when isAllGood is false. The cash branch ignores phone and email and needs only
        // non-empty trimmed remarks.
        View.OnClickListener onClickListener = new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                if (mobile_no.getText().toString().trim().length() != 10) {
                    error_mobile_no.setError(fragContext.getString(R.string.err_mobile));
                    isAllGood = false;
                } else {
                    isAllGood = true;
                }

                if (!validateEmail(email.getText().toString().trim())) {
                    error_email.setError(fragContext.getString(R.string.screen1_pls_enter_valid_email));
                    isAllGood = false;
                }

                int radioId = radioGroup.getCheckedRadioButtonId();

                if (radioId == -1) {
                    edittexterror.setVisibility(View.VISIBLE);
                } else {

                    edittexterror.setVisibility(View.INVISIBLE);

                    // For online payment the case id is sent as both case_id and order_id, and the
                    // result returns to onActivityResult under CASE_FEE_REQUEST_CODE through the
                    // activity fragContext is cast to.
                    if (radioId == R.id.radio_fee_online) {
                        if (!isAllGood) return;
                        Intent intent = new Intent(fragContext, CasePaymentActivity.class);
                        intent.putExtra("case_fee", caseFee);
                        intent.putExtra("case_id", case_id);
                        intent.putExtra("order_id", case_id);
                        intent.putExtra("gateway_url", url);
                        ((InternalTabsActivity) fragContext).startActivityForResult(intent, CASE_FEE_REQUEST_CODE);
                    } else {
                        edittexterror.setVisibility(View.INVISIBLE);
                        if (!remarks.getText().toString().trim().equals("")) {
                            // For cash, the sheet is closed first, then the payment is reported
                            // with the trimmed remarks and the payment-info data.
                            if (fee_alert_dialog != null)
                                fee_alert_dialog.dismiss();
                            updateCashPaymentStatusApi(case_id, jsonObject, remarks.getText().toString().trim());
                        } else {
                            tl_remark.setError(fragContext.getString(R.string.remarks_mandatory));
                        }
                    }
                }
            }
        };
        btnContinue.setOnClickListener(onClickListener);

        fee_alert_dialog.show();
    }

    /**
     * Reports a cash payment with payment_mode "1" and the remarks. It copies order_id, payment_id
     * and mobile from the payment-info data when present and sends empty strings otherwise, so a
     * missing key never leaves a parameter out.
     */
    public void updateCashPaymentStatusApi(final String case_id, JSONObject data, String remarks) {
        Utility.eventTrack(fragContext, "Android|Get updateCashPaymentStatusApi ", "Screen 4|Normal CaseCase id|", "" + case_id);
        showProgressDialogSubmit(fragContext.getString(R.string.pls_wait));
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("case_id", case_id);
        params.put("action", fragContext.getString(R.string.update_payment_status));
        params.put("payment_mode", "1");
        params.put("remarks", remarks);

        try {
            if (data.has("order_id")) {
                params.put("order_id", data.getString("order_id"));
            } else {
                params.put("order_id", "");
            }
            if (data.has("payment_id")) {
                params.put("payment_id", data.getString("payment_id"));
            } else {
                params.put("payment_id", "");
            }
            if (data.has("mobile")) {
                params.put("payment_mobile", data.getString("mobile"));
            } else {
                params.put("payment_mobile", "");
            }

        } catch (Exception e) {
            new StringBuilder().append("updateCashPaymentStatusApi: error=").append(e.getLocalizedMessage());
        }

        RetrofitClient.getInstance().apiCall(fragContext, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    new StringBuilder().append("onSuccess: DATA=").append(response);
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    int payment_status_id = 0;
                    if (jsonObject.has("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("payment_status_id")) {
                            payment_status_id = data.getInt("payment_status_id");
                        }
                    }

                    // Success needs both status 1 and payment_status_id 1, which defaults to 0
                    // when data or the key is missing; status 1 with any other id goes to the
                    // generic error handler. Example: status 1 with payment_status_id 2 is not
                    // treated as paid.
                    if (status == 1 && payment_status_id == 1) {
                        LocalDB.getInstance(fragContext).getDb().meltevelDao().updateCaseFeeStatus(case_id, "y");
                        updateCaseDetails();
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(fragContext, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(fragContext, status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String err) {
                dismissDialogSubmit();
                new Validation().showErrorAlert(fragContext.getString(R.string.alert), err, fragContext, null, null);
            }
        });
    }

    /**
     * Empty text fails before the pattern runs; otherwise the whole string must match the
     * platform's EMAIL_ADDRESS pattern.
     */
    public boolean validateEmail(String email) {
        return (email.length() > 0) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Handles only a RESULT_OK return from the payment page that carries data; other returns leave
     * the fee sheet open. The status and info extras go to dialogCasePaymentResponse, which marks
     * the case paid on "success".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1170:
                    if (data != null) {
                        String status = data.getExtras().getString("status");
                        String statusMessage = data.getExtras().getString("info");

                        new StringBuilder().append("onActivityResult: status=").append(status);
                        new StringBuilder().append("onActivityResult: statusMessage=").append(statusMessage);
                        new StringBuilder().append("onActivityResult: caseType=").append(caseType);
                        if (fee_alert_dialog != null)
                            fee_alert_dialog.dismiss();
                        // onDestroy clears fragContext, so a screen recreated while the payment page
                        // was open sets it again.
                        if (fragContext == null) fragContext = this;
                        dialogCasePaymentResponse(status, statusMessage);
                    }
                    break;
            }
        }
    }

    /**
     * Sends a case created offline to the server, using fields from data_Case, the logged-in
     * employee and the current location. On status 1 the returned case id, auto id and optional
     * secondary id are stored in fields and in data_Case. updateFromOffline then moves the local
     * rows to the server id with status "submit_1" and step "4". The loader dismissal in finally
     * uses fragContext.
     */
    public void createCaseId(CreateCase data_Case, String method_type, int position, Context context) {

        Utility.eventTrack(InternalTabsActivity.this, "InternalTabsActivity|Automobile", "InternalTabsActivity|Automobile Offline Case creation |createCaseId", data_Case.getCase_id());

        HashMap<String, String> params = new HashMap<>();
        String gid = Utility.generateID();
        params.put("product_category_id", data_Case.getCat_id());
        params.put("case_offline_id", data_Case.getCase_offline_id());
        params.put("cho_id", data_Case.getClient_id());
        params.put("cro_id", data_Case.getRo_id());
        params.put("cbo_id", data_Case.getBo_id());
        params.put("cbom_id", data_Case.getBm_id());
        params.put("cbe_id", data_Case.getBe_id());
        params.put("business_type_id", data_Case.getBusiness_id());
        params.put("service_type_id", data_Case.getService_id());
        params.put("cp_name", data_Case.getCp_name());
        params.put("cp_mobile", data_Case.getCp_mobile());
        params.put("cp_relation", data_Case.getRelation());
        params.put("cp_email", data_Case.getEmail());
        params.put("cp_address", data_Case.getAddress());
        params.put("cp_state", data_Case.getState());
        params.put("cp_city", data_Case.getCity());
        params.put("vehicle_state", data_Case.getVehicle_state());
        params.put("vehicle_city", data_Case.getVehicle_city());
        // Coordinates are read from LocationUpdates at the moment of the call, not from data_Case.
        params.put("cp_lat", "" + LocationUpdates.lat);
        params.put("cp_lon", "" + LocationUpdates.lng);
        // Every "Other|" occurrence is removed, so "Other|Near depot" is sent as "Near depot".
        String vehicleLocation = data_Case.getVehicle_location().replace("Other|", "");
        params.put("vehicle_location", vehicleLocation);
        params.put("reg_no", data_Case.getReg_num());
        params.put("foldername", data_Case.getFoldername());
        params.put("product_type_id", data_Case.getProduct_id());
        params.put("product_sub_type_id", data_Case.getProduct_sub_type_id());
        params.put("asset_make", data_Case.getMake_id());
        params.put("asset_model", data_Case.getModel_id());
        params.put("asset_variant", data_Case.getVariant_id());
        params.put("template_id", data_Case.getTemplate_id());
        params.put("actual_client_id", data_Case.getActual_client_id());
        params.put("actual_client_name", data_Case.getActual_client_name());
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("submit_initiated_at", data_Case.getC_date());
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("chassis_no", data_Case.getChassis_no());
        params.put("client_ofe_user_id", data_Case.getClient_ofe_user_id());
        params.put("client_ofe_mobile", data_Case.getClient_ofe_mobile());
        params.put("search_mobile", data_Case.getSearch_mobile());
        params.put("fee_payment_mode", data_Case.getFee_payment_mode());
        params.put("mfg_year", data_Case.getMfg_year());
        params.put("case_id", data_Case.getCase_id());
        params.put("proposer_name", data_Case.getProposer_name());
        params.put("c_lan_no", data_Case.getAdd_ref_number());
        params.put("action", getResources().getString(R.string.addcasedetails));
        params.put("capture_type", data_Case.getCame_type());

        RetrofitClient.getInstance().apiCall(InternalTabsActivity.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // caseId is also the field updateFromOffline reads on its I/O thread,
                            // so it must be set before that call.
                            caseId = data.getString("case_id");
                            case_auto_id = "" + data.getInt("case_auto_id");
                            if (data.has("secondary_case_id")) {
                                data_Case.setSecondary_case_id(data.getString("secondary_case_id"));
                                secondary_case_id = data.getString("secondary_case_id");
                            }

                            data_Case.setCase_id(caseId);
                            data_Case.setOffline_id(case_auto_id);
                            // The step value "4" used below is one of the two that getCounts puts
                            // on the Uploads tab for status "1" cases.
                            data_Case.setScreen_1_flag(false);
                            // field_values, template_data and rowid are those of the offline
                            // row in data_Case, so that row is the one moved to the server id.
                            updateFromOffline("submit_1", "4", data_Case.getField_values(), data_Case.getTemplate_data(), data_Case.getRowid(), false, true, true, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(fragContext, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(fragContext, status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String err) {
                // The failure alert appears only when a context has been set; otherwise the
                // failure passes silently and the loader is left as it is.
                if (fragContext != null) {
                    dismissDialogSubmit();
                    new Validation().showErrorAlert(fragContext.getString(R.string.alert), err, fragContext, null, null);
                }

            }
        });
    }

    /**
     * On an I/O thread, moves the local data of row rowid to the server id in caseId: first the
     * case row, offline images and images. For "submit_1" it then writes the secondary id and
     * updates field values, template data, steps, timestamp and case_auto_id; other statuses use
     * the update without case_auto_id. The four boolean flags pass to the DAO unchanged, and on
     * the main thread "submit_1" refreshes each screen whose static reference is set.
     */
    public void updateFromOffline(String status, final String steps, final String field_values, final String template_data, final int rowid, boolean activity_flag, final boolean flag, final boolean flag1, final boolean flag2) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                LocalDB.getInstance(InternalTabsActivity.this).getDb().meltevelDao().updateCaseOffline(caseId, rowid + "",
                        Pref.getIn().getEmp_id());

                LocalDB.getInstance(InternalTabsActivity.this).getDb().meltevelDao().updateCaseImagesOffline(caseId, rowid + "");

                LocalDB.getInstance(InternalTabsActivity.this).getDb().meltevelDao().updateCaseImages(caseId, rowid + "");

                if (status.equalsIgnoreCase("submit_1")) {
                    LocalDB.getInstance(InternalTabsActivity.this).getDb().meltevelDao().updateCaseSecondaryID(rowid + "",
                            secondary_case_id);
                }


                // Inside this branch the status is "submit_1", so the submit_3 test passes "n".
                if (status.equalsIgnoreCase("submit_1")) {
                    LocalDB.getInstance(InternalTabsActivity.this).getDb().meltevelDao().updateCaseOffline(
                            field_values, template_data, steps, Utility.getCurrentDate(), caseId, case_auto_id,
                            rowid, status.equalsIgnoreCase("submit_3") ? "y" : "n", activity_flag, flag, flag1, flag2, Pref.getIn().getEmp_id()
                    );
                } else {
                    // Other statuses pass "y" only for "submit_3".
                    LocalDB.getInstance(InternalTabsActivity.this).getDb().meltevelDao().updateCaseOffline(
                            field_values, template_data, steps, Utility.getCurrentDate(), caseId, rowid, status.equalsIgnoreCase("submit_3") ? "y" : "n",
                            activity_flag, flag, flag1, flag2, Pref.getIn().getEmp_id()
                    );
                }


            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

                // Only submit_1 triggers refreshes, and each screen is called only when its static
                // reference is non-null; onCreate resets those references.
                if (status.equalsIgnoreCase("submit_1")) {
                    if (ExpressFragment.context != null) {
                        ExpressFragment.context.updateData();
                    }

                    if (OfflineFragment.context != null) {
                        OfflineFragment.context.updateData();
                    }


                    if (InternalCaseActivity.internalCaseActivity != null) {
                        InternalCaseActivity.internalCaseActivity.updateData();
                    }


                    if (AssignedCasesFragment.context != null) {
                        AssignedCasesFragment.context.updateData();
                    }
                    if (DirectCaseFragment.context != null) {
                        DirectCaseFragment.context.updateData();
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted from oflline").append(e.getMessage());
            }
        });
    }

    /**
     * Clears tabAt and dismisses the loader when a context is set. The fee sheet and fragContext
     * are dropped only when fragContext is this instance, so a context set by another screen is
     * left untouched.
     */
    @Override
    protected void onDestroy() {
        tabAt = null;
        if (fragContext != null) dismissDialogSubmit();
        if (fragContext == this) {
            if (fee_alert_dialog != null) fee_alert_dialog.dismiss();
            fee_alert_dialog = null;
            fragContext = null;
        }
        super.onDestroy();
    }
}
