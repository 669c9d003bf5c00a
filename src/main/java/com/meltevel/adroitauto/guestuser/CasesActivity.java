/*
 * Shows two tabbed CaseFragment pages, built with indexes 0 and 1 and titled in-progress and
 * completed, in a ViewPager, each tab using a custom view with a title and a case count read from
 * Pref. manageTabs wires the TabLayout and styles its dividers, then setupViewPager adds the
 * fragments to ViewPagerAdapter and attaches the custom tab views. The activity, tab layout and
 * pager are published through static fields for the lifetime of this instance. When a folder-pick
 * result arrives with REQUEST_CODE, the chosen tree URI is checked, its read/write access is
 * persisted, it is saved under "folder_uri", and the result is forwarded to the completed-tab
 * fragment through fragInterface.
 */
package com.meltevel.adroitauto.guestuser;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.guestuser.fragements.CaseFragment;
import com.meltevel.adroitauto.utils.FragInterface;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.SpUtil;
import com.meltevel.adroitauto.utils.Utility;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class CasesActivity extends BaseActivity {

    /**
     * Static handles let other classes reach this screen; onDestroy clears them only while they
     * still point at this instance, so a newer instance's values are not wiped by an older one
     * being destroyed.
     */
    public static Activity activity;
    /**
     * Target for forwarded activity results; set to the second fragment in setupViewPager and
     * replaced in instantiateItem by whichever instance the pager actually attaches.
     */
    FragInterface fragInterface;

    ArrayList<Fragment> fragments;

    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * Only results carrying this code are handled as a folder pick in onActivityResult.
     */
    int REQUEST_CODE=12123;

    @Override
    protected int getLayoutResourceId() {
        // Applies LocaleManager's locale whenever the layout id is requested, and again in
        // onResume so the screen follows a language change on return.
        LocaleManager.setLocale(this);
        return R.layout.guest_cases_activity;
    }
    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activity == this) {
            activity = null;
            tabLayout = null;
            viewPager = null;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the tabs are built so the static handle is valid while the fragments are
        // created.
        activity = this;
        header.setText(getString(R.string.menu_submitted_case));
        Utility.eventTrack(this, "Agent Submitted Cases", "Agent Submitted CasesActivity", "");

        manageTabs();
    }

    private void manageTabs() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragments = new ArrayList<>();
        tabLayout=(TabLayout) findViewById(R.id.sliding_tabs);


        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.setTabTextColors(ContextCompat.getColor(this,R.color.txt_grey),ContextCompat.getColor(this,R.color.txt_blue));
        // Links the tabs to the pager before it has an adapter; the tabs are created once
        // setupViewPager sets one, and the custom tab views are attached only after that.
        tabLayout.setupWithViewPager(viewPager);
        // The first child of TabLayout is its internal strip of tab views, and its LinearLayout
        // dividers draw a 2×1 line between neighbouring tabs.
        LinearLayout vg = (LinearLayout) tabLayout.getChildAt(0);
        vg.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.tabline));
        drawable.setSize(2, 1);
        vg.setDividerPadding(-2);
        vg.setDividerDrawable(drawable);

        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

        setupViewPager(viewPager);
    }

    private void setupViewPager(ViewPager viewPager) {

        // Index 0 backs the in-progress tab and index 1 the completed tab, matching the titles
        // added just below.
        final CaseFragment frag1 = CaseFragment.getInstance(0);
        final CaseFragment frag2 = CaseFragment.getInstance(1);
        fragInterface = frag2;

        final ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Counts are read from Pref once, at setup, and are not refreshed by this class
        // afterwards.
        adapter.addFragment(frag1, getString(R.string.pendingc_in_prog), Pref.getIn().getIn_progress_cases_count());
        adapter.addFragment(frag2, getString(R.string.completed), Pref.getIn().getCompleted_cases_count());

        viewPager.setAdapter(adapter);
        // With only two pages, a limit of 1 keeps both fragments instantiated while swiping
        // between them.
        viewPager.setOffscreenPageLimit(1);

        // Two pages are added, so 2 ≤ 3 keeps the fixed mode already set in manageTabs.
        if (adapter.getCount() <= 3)
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        else
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Runs after setAdapter, so getTabCount matches the adapter's page count and each tab's
        // default label is replaced by the view from getTabView.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        /**
         * Three parallel lists indexed by page position; addFragment appends to all three, so they
         * always have the same length.
         */
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final List<Integer> mFragmentCountList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // The pager may reuse a restored fragment, so the forwarding target is the attached one.
            if (position == 1 && item instanceof FragInterface) {
                fragInterface = (FragInterface) item;
            }
            return item;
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

        public View getTabView(int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_custom_tab, null);
            TextView txtTitle = (TextView) view.findViewById(R.id.tv_tabTitle);
            TextView txtCount = (TextView) view.findViewById(R.id.tv_count);
            txtTitle.setText(mFragmentTitleList.get(i));
            // Shows the count given to addFragment; a null count is printed as "null" by
            // String.valueOf.
            txtCount.setText("" + String.valueOf(mFragmentCountList.get(i)));
            return view;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }
    /**
     * Walks every tab in the strip and sets roboto_medium from assets on each direct TextView
     * child; TextViews nested inside a custom tab view are not reached.
     */
    private void changeTabsFont() {

        Typeface typeface = null;

        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    typeface = Typeface.createFromAsset(getAssets(),
                            "roboto_medium.ttf");
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }

        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flags in effect are NEW_TASK and CLEAR_TASK, so HomeActivity starts as the only
        // activity in a fresh task before this one finishes.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {

        super.onActivityResult(requestCode, resultCode, resultData);

        // Handles only a successful result that carries this screen's request code and non-null
        // data; anything else is ignored after super.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE && resultData !=null) {
            // The result data contains a URI for the document or directory that the user selected.
            Uri uri = null;

            uri = resultData.getData();

            if (uri != null) {
                String path = Uri.decode(uri.toString());
                // A decoded tree URI ending in a colon means a storage volume's root was chosen,
                // which is rejected with a toast, and nothing is stored or forwarded.
                if (path.endsWith(":")) {
                    Toast.makeText(this, getString(R.string.cant_use_root_folder), Toast.LENGTH_SHORT).show();
                } else {
                    // Taking a persistable grant keeps read and write access to the folder after a
                    // restart, so the URI string saved under "folder_uri" stays usable.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    SpUtil.storeString("folder_uri", uri.toString());

                    // Forwards the full result to the completed-tab fragment currently attached to
                    // the pager.
                    fragInterface.onActivityresultFragment(requestCode, resultCode, resultData);
                }
            }
        }

    }


}
