/*
 * Shows background-verification cases that are not yet finished, as tabs for in-progress, awaiting
 * upload, under review and, when the insufficient flow is on, insufficient cases. onCreate clears
 * static screen handles, starts getCounts, builds the pager with setupViewPager and then runs
 * getSyncCases. getCounts fills the shared counters ocase, cipcase and ucase from the local
 * database on an io thread. Its result arrives on the main thread only after onCreate returns, so
 * setupViewPager first labels the tabs with zero counts, and getCounts later relabels them by tab
 * index. getSyncCases starts or winds down MyService depending on whether unsynced cases exist and
 * the device is online.
 */
package com.meltevel.adroitauto.activities.bgv;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.InSuffFragment;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.activities.bgv.fragments.PendingFragment;
import com.meltevel.adroitauto.activities.bgv.fragments.UnderReviewFragment;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BGVCreateCase;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.tabs.TabLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class BGVPendingCasesActivity extends BaseActivity {

    /**
     * Counters of local cases with status "1": ucase has steps "5", ocase has steps "4", and
     * cipcase has any other step; each is reset at the start of getCounts.
     */
    int ocase, cipcase, ucase;
    List<BGVCreateCase> createCaseList;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Static, so it is shared by every instance; the page listener writes it while the user drags
     * and when a page is selected.
     */
    public static int tabpos = 0;
    /**
     * Written by the io-thread query in getSyncCases and read in its onComplete, which runs
     * afterwards on the main thread.
     */
    public List<Table_Cases> table_cases;

    @Override
    protected int getLayoutResourceId() {
        // The locale is applied here as well as in onResume, so it is already in place whenever
        // the layout id is requested.
        LocaleManager.setLocale(BGVPendingCasesActivity.this);
        return R.layout.activity_internal_tabs;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(BGVPendingCasesActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the activity is reused with a new intent, the unsynced-case check runs again. The
        // stop request below is sent before that asynchronous check completes, so the check can
        // still start the service afterwards.
        super.onNewIntent(intent);
        try {
            getSyncCases();
            if (!MyService.isServiceRunning && intent.getExtras() != null) {
                Intent ii = new Intent(BGVPendingCasesActivity.this, MyService.class);
                ii.setAction("stop");
                stopService(ii);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nulls static handles that other screens keep to themselves, so code that tests these
        // fields treats those screens as no longer present.
        InternalCaseActivity.internalCaseActivity = null;
        DirectCaseFragment.context = null;
        AssignedCasesFragment.context = null;
        OfflineFragment.context = null;
        OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;


        header.setText(getString(R.string.menu_pending_cases));

        Utility.eventTrack(BGVPendingCasesActivity.this, "BGV Pending Cases", "BGV Pending Cases Screen", "");

        // Only starts the asynchronous count; the counters are still zero when setupViewPager runs
        // a few lines below.
        getCounts();

        try {
            Intent notificationIntent = new Intent(BGVPendingCasesActivity.this, MyService.class);
            notificationIntent.setAction("stop");
            // A stop is sent only when the service flag says it is not running and the launching
            // intent carries extras.
            if (!MyService.isServiceRunning) {
                if (getIntent().getExtras() != null) {
                    stopService(notificationIntent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Linking before the adapter exists is fine, because TabLayout listens for adapter changes
        // and creates the tabs when setAdapter is called in setupViewPager.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.txt_grey), ContextCompat.getColor(this, R.color.txt_blue));
        // The first child of TabLayout is the strip that holds the tab views; dividers are drawn
        // between them using a 2x1 drawable in the tabline colour with negative padding.
        LinearLayout linearLayout = ((LinearLayout) tabLayout.getChildAt(0));
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.tabline));
        drawable.setSize(2, 1);
        linearLayout.setDividerPadding(-2);
        linearLayout.setDividerDrawable(drawable);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Receives the position of the leftmost visible page, so tabpos can change during
                // a drag before a page is actually selected.
                tabpos = i;
            }

            @Override
            public void onPageSelected(int i) {
                tabpos = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });


        setupViewPager(viewPager);

        // Extras in the launching intent move the pager after 100 ms: to index 2 (under review)
        // for user type "1" with any of the three request flags set to "y", otherwise to index 1
        // (uploads).
        if (getIntent().getExtras() != null) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Pref.getIn().getUserType().equalsIgnoreCase("1") &&
                            (Pref.getIn().getRequest_meltevel().equalsIgnoreCase("y") ||
                                    Pref.getIn().getRequest_customer().equalsIgnoreCase("y") ||
                                    Pref.getIn().getRequest_internal().equalsIgnoreCase("y"))) {
                        viewPager.setCurrentItem(2);
                    } else {
                        viewPager.setCurrentItem(1);
                    }

                }
            }, 100);
        }

        getSyncCases();
    }

    /**
     * Looks up cases for the logged-in employee that are not yet synced, filtered by "bgv" or
     * "normal" depending on the BGV-user flag. If any exist, MyService is started when online, and
     * serviceParams is called when offline. If none exist, the running flag is cleared and
     * serviceParams is called with 1. The call order of subscribeOn and observeOn does not matter
     * here: the query runs on io and the callbacks run on the main thread.
     */
    public void getSyncCases() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                table_cases = LocalDB.getInstance(BGVPendingCasesActivity.this).getDb().meltevelDao().
                        getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {

                        if (table_cases != null && table_cases.size() > 0) {
                            if (Utility.checkInternetConnection(BGVPendingCasesActivity.this)) {
                                Intent intent = new Intent(BGVPendingCasesActivity.this, MyService.class);
                                intent.setAction("start");
                                // From Android O onward a service started this way must be a
                                // foreground service; ContextCompat chooses the matching call.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    ContextCompat.startForegroundService(BGVPendingCasesActivity.this, intent);
                                } else startService(intent);
                            } else {
                                Utility.serviceParams(BGVPendingCasesActivity.this);
                            }
                        } else {
                            // Nothing is left to sync, so the shared flag is set to report that
                            // the service is not running.
                            MyService.isServiceRunning = false;
                            Utility.serviceParams(BGVPendingCasesActivity.this, 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query is logged and still goes through serviceParams, so it is
                        // handled like the offline branch.
                        Log.e("BGVPendingCasesActivity", new StringBuilder().append("internal tabs Case Data not available").append(e.getMessage()).toString(), e);
                        Utility.serviceParams(BGVPendingCasesActivity.this);
                    }
                });
    }

    /**
     * Builds four pages when the insufficient flow is "y" and three otherwise. The order must stay
     * in step with the fixed tab indexes 0 to 3 used in getCounts. The under-review and
     * insufficient tabs start with a count of 0 until getCounts fills in values from Pref.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        if (Pref.getIn().getInsuff_flow().equalsIgnoreCase("y")) {
            adapter.addFragment(PendingFragment.newInstance(0),
                    getString(R.string.pendingc_in_prog) + "(" + cipcase + ")", (cipcase));
            adapter.addFragment(OfflineFragment.newInstance(0),
                    getString(R.string.pendingc_uploads) + "(" + ocase + ")", (ocase));
            adapter.addFragment(UnderReviewFragment.newInstance(0),
                    getString(R.string.bgv_under_review) , (0));
            adapter.addFragment(InSuffFragment.newInstance(0),
                    getString(R.string.bgv_insufficient_cases) , (0));

        } else {
            adapter.addFragment(PendingFragment.newInstance(0),
                    getString(R.string.pendingc_in_prog) + "(" + cipcase + ")", (cipcase));
            adapter.addFragment(OfflineFragment.newInstance(0),
                    getString(R.string.pendingc_uploads) + "(" + ocase + ")", (ocase));
            adapter.addFragment(UnderReviewFragment.newInstance(0),
                    getString(R.string.bgv_under_review), (0));
        }
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current page alive rather than recreating it.
        viewPager.setOffscreenPageLimit(1);
        // The tabs exist once setAdapter has run, so each can be given its custom view with a
        // title and a separate count.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
    }

    /**
     * Keeps three parallel lists indexed by page position; addFragment appends to all three so
     * they stay aligned, and every page must be added before setAdapter, because getCount reads
     * the list size.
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

        public void addFragment(Fragment fragment, String title, Integer count) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
            mFragmentCountList.add(count);
        }

        public View getTabView(int position) {
            // Inflated without a parent, so any layout parameters on the custom tab's root are not
            // applied.
            View v = LayoutInflater.from(context).inflate(R.layout.layout_custom_tab, null);
            TextView tv_tabTitle = v.findViewById(R.id.tv_tabTitle);
            TextView tv_count = v.findViewById(R.id.tv_count);
            tv_tabTitle.setText(mFragmentTitleList.get(position));
            // Concatenating with "" turns the count into text; passing the Integer directly would
            // call the setText overload that takes a string resource id.
            tv_count.setText(mFragmentCountList.get(position) + "");
            return v;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Walks every tab view in the strip and sets roboto_medium on each TextView that is a direct
     * child, loading the typeface once for each match.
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
                    Typeface font = Typeface.createFromAsset(getAssets(), "roboto_medium.ttf");
                    ((TextView) tabViewChild).setTypeface(font);
                }
            }
        }
    }

    /**
     * Public hook that recounts the cases and relabels the tabs through getCounts.
     */
    public void updateCounts() {
        getCounts();
    }

    public void getCounts() {
        // Reset on the main thread before the query, so repeated calls do not add to earlier
        // totals.
        ocase = 0;
        cipcase = 0;
        ucase = 0;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                createCaseList = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getAllBGVCases(Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Example: cases with status and steps (1,5), (1,4), (1,2) and (0,4) give ucase 1,
                // ocase 1 and cipcase 1, and the last case is not counted. Steps "5" is tested
                // first, so it never reaches the in-progress branch.
                for (int i = 0; i < createCaseList.size(); i++) {
                    if (createCaseList.get(i).getStatus().equalsIgnoreCase("1") &&
                            createCaseList.get(i).getSteps().equalsIgnoreCase("5")) {
                        ucase++;
                    } else if (createCaseList.get(i).getStatus().equalsIgnoreCase("1") &&
                            createCaseList.get(i).getSteps().equalsIgnoreCase("4")) {
                        ocase++;
                    } else if (createCaseList.get(i).getStatus().equalsIgnoreCase("1") &&
                            !createCaseList.get(i).getSteps().equalsIgnoreCase("4")) {
                        cipcase++;
                    }

                }

                // The first two tabs use the local counts, while the review and insufficient tabs
                // use counts held in Pref. Tab 3 is touched only when the same flag that created
                // it is "y".
                updatetabtitle(tabLayout.getTabAt(0), getString(R.string.pendingc_in_prog), (cipcase));
                updatetabtitle(tabLayout.getTabAt(1), getString(R.string.pendingc_uploads), (ocase));
                updatetabtitle(tabLayout.getTabAt(2), getString(R.string.bgv_under_review), (Pref.getIn().getBgv_review_cases_count()));
                if (Pref.getIn().getInsuff_flow().equalsIgnoreCase("y")) {
                    updatetabtitle(tabLayout.getTabAt(3), getString(R.string.bgv_insufficient_cases), (Pref.getIn().getBgv_insuff_cases_count()));
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e("BGVPendingCasesActivity", new StringBuilder().append("internal tabs offline data not available").append(e.getMessage()).toString(), e);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(BGVPendingCasesActivity.this, HomeActivity.class);
        // setFlags replaces rather than adds, so the intent ends up with only NEW_TASK and
        // CLEAR_TASK, which clear the task and start Home as its new root.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // The slide animation is set before finish, which then removes this screen.
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }
}
