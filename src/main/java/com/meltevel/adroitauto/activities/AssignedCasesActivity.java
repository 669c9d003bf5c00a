/*
 * Hosts the assigned-cases screen: a two-tab pager of assigned and auto cases, plus the case-fee
 * payment flow that the case list starts through callPaymentInfoApi. That call asks the server for
 * payment info and, depending on the status and the paid flag, marks the fee paid locally, shows a
 * fee sheet or a result sheet. The fee sheet either opens CasePaymentActivity for online payment,
 * whose result returns through onActivityResult, or posts a cash payment through
 * updateCashPaymentStatusApi. Static fields carry the caller's context, case type, list position
 * and open fee sheet between these steps.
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

import androidx.annotation.NonNull;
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
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.AutoCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class AssignedCasesActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    public List<Table_Cases> table_cases;
    int rowid;
    /**
     * Index of the page the pager currently shows, kept current by the page-change listener set in
     * onCreate; it is static, so it holds the last value set by any instance.
     */
    public static int tabpos;

    /**
     * Request code for CasePaymentActivity; onActivityResult handles only results with this code
     * and RESULT_OK.
     */
    int CASE_FEE_REQUEST_CODE = 1170;
    /**
     * Fee text for the current case, reset to empty at the start of each payment-info call and set
     * only when the server reports an unpaid amount above zero, for example 250.0 becomes "250.0".
     */
    String caseFee = "";
    String caseId = "";
    //Case Payment Dialog
    private AssignedCasesFragment assignedCasesFragment;
    /**
     * Context given by the caller of callPaymentInfoApi; the loader, dialogs, database calls and
     * API calls of the payment flow all use it instead of this activity.
     */
    static Context fragContext;
    String userEmail = "", userPhone = "";
    /**
     * Set by the Continue button of the fee sheet; true only when both the phone and the email
     * checks passed on that click.
     */
    boolean isAllGood = true;
    /**
     * Fee sheet currently open, if any; static so onActivityResult and onDestroy can dismiss it.
     */
    static BottomSheetDialog fee_alert_dialog;
    /**
     * Case type and list position of the last payment-info call, reused by the Try again button to
     * repeat the same call; -1 means no call has been made yet.
     */
    static String caseType="";
    static int itemPosition=-1;

    @Override
    protected int getLayoutResourceId() {
        // Locale is applied before the layout id is returned so the layout inflates with the
        // chosen language.
        LocaleManager.setLocale(this);
        return R.layout.activity_internal_tabs;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
       
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // Only the instance that owns the shared payment context clears it, so a newer instance
        // that has already set fragContext keeps its dialog and context.
        if (fragContext == this) {
            if (fee_alert_dialog != null)
                fee_alert_dialog.dismiss();
            fee_alert_dialog = null;
            fragContext = null;
        }
        super.onDestroy();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears static references held by other screens and fragments before this screen builds
        // its own views.
        InternalCaseActivity.internalCaseActivity = null;
        DirectCaseFragment.context = null;
        AssignedCasesFragment.context = null;
        header.setText(getString(R.string.assignedc_cases));
        OfflineFragment.context = null;
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;
        Utility.eventTrack(this, "Assigned Cases", "Assigned Cases Screen", "");
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The tabs are created from the adapter set later in setupViewPager; custom tab views are
        // applied there after the adapter exists.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.txt_grey), ContextCompat.getColor(this, R.color.txt_blue));

        //add space between tabs
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(R.color.tabline));
        drawable.setSize(2, 1);
        linearLayout.setDividerPadding(-2);
        linearLayout.setDividerDrawable(drawable);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Both scrolling and selection update tabpos, so it follows the page under the
                // finger during a swipe as well as the settled page.
                tabpos = position;
            }

            @Override
            public void onPageSelected(int position) {
                tabpos = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        setupViewPager(viewPager);

        // Any extras cause an initial tab choice after a 100 ms delay: "from" equal to
        // "assigned_service", ignoring case, opens tab 0 and every other value opens tab 1.
        if (getIntent().getExtras() != null) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getIntent().getExtras().getString("from") != null && getIntent().getExtras().getString("from").equalsIgnoreCase("assigned_service"))
                        viewPager.setCurrentItem(0);
                    else
                        viewPager.setCurrentItem(1);
                }
            }, 100);
        }

        // The spotlight guide runs only when the pager has pages and the preference says it has
        // not been shown yet.
        if (viewPager.getAdapter().getCount() > 0) {
            if (!Pref.getIn().isSpotLightShown())
                startSpotlightView();
        }

    }

    /**
     * Shows a tap-target prompt over the tab strip; on the listed prompt states, and when more
     * than one page exists, it moves the pager and shows a second prompt for the auto-cases tab.
     * Any exception is caught so a failing prompt does not stop the screen.
     */
    private void startSpotlightView() {
        try {
            new MaterialTapTargetPrompt.Builder(this).setTarget(tabLayout).setPrimaryText(getString(R.string.assignedc_cases))
                    .setSecondaryText(getString(R.string.assigned_case_mgs)).setAnimationInterpolator(new CycleInterpolator(0)).
                    setPromptFocal(new RectanglePromptFocal()).setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                @Override
                public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {
                    if (state == 3 || state == 8) {
                        if (viewPager.getAdapter().getCount() > 1) {
                            viewPager.setCurrentItem(2);
                            new MaterialTapTargetPrompt.Builder(AssignedCasesActivity.this).setTarget(tabLayout).setPrimaryText(getString(R.string.auto_cases))
                                    .setSecondaryText(getString(R.string.assigned_case_mgs)).setAnimationInterpolator(new CycleInterpolator(0)).
                                    setPromptFocal(new RectanglePromptFocal()).show();
                        }
                    }

                }
            }).show();
        } catch (Exception e) {
            String msg = "startSpotlightView: Error=" + e.getLocalizedMessage();
          
        }
    }

    /**
     * Builds the adapter with the assigned-cases tab, whose count comes from preferences, and the
     * auto-cases tab, whose count comes from the local database for the current employee. If the
     * database query throws, only the first tab is added.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        assignedCasesFragment = new AssignedCasesFragment();
        adapter.addFragment(assignedCasesFragment, getString(R.string.assignedc_cases),
                Pref.getIn().getAssigned_cases_count());
        try {
            adapter.addFragment(new AutoCasesFragment(), getString(R.string.auto_cases),
                    LocalDB.getInstance(this).getDb().meltevelDao().getAutoCasesCount(Pref.getIn().getEmp_id()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive, which with two tabs keeps both
        // fragments loaded.
        viewPager.setOffscreenPageLimit(1);

        // Runs after setAdapter because setupWithViewPager creates one tab per adapter page only
        // once the adapter is set; each tab then gets the inflated title-and-count view.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }

    }

    /**
     * Refreshes only the auto-cases tab at index 1 with a fresh count from the local database; the
     * assigned-cases count is left as set at creation.
     */
    public void updateCounts() {
        updatetabtitle(tabLayout.getTabAt(1), getString(R.string.auto_cases),
                LocalDB.getInstance(this).getDb().meltevelDao().getAutoCasesCount(Pref.getIn().getEmp_id()));
    }

    /**
     * Walks every tab view inside the tab strip and sets the roboto_medium.ttf asset font on each
     * TextView child; a font is loaded from assets for each TextView found.
     */
    private void changeTabsFont() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabChildAt = vgTab.getChildAt(i);
                if (tabChildAt instanceof TextView) {
                    //Put your font in assests folder
                    //assign name of the font here (Must be case sensitive)
                    Typeface tf = Typeface.createFromAsset(getAssets(), "roboto_medium.ttf");
                    ((TextView) tabChildAt).setTypeface(tf);

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back always returns to HomeActivity started in a fresh task, then closes this screen
        // with a left slide animation.
        Intent backIntent = new Intent(this, HomeActivity.class);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(backIntent);
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }


    @Override
    public void updatetabtitle(TabLayout.Tab Tab, String title, int count) {
        View ta = Tab.view;
        TextView tv = ta.findViewById(R.id.tv_tabTitle);
        TextView tc = ta.findViewById(R.id.tv_count);
        tv.setText(title);
        tc.setText("" + count);
    }

    /**
     * Pager adapter that keeps fragments, titles and counts in three parallel lists; addFragment
     * appends to all three so one index reads a matching entry from each.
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

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

        /**
         * Inflates a fresh custom tab view for the page at this index, showing its title and its
         * count as text, for example "Auto Cases" and 4.
         */
        public View getTabView(int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.layout_custom_tab, null);
            TextView tv = v.findViewById(R.id.tv_tabTitle);
            TextView tc = v.findViewById(R.id.tv_count);
            tv.setText(mFragmentTitleList.get(position));
            tc.setText("" + String.valueOf(mFragmentCountList.get(position)));
            return v;
        }
    }

    /**
     * Both loader helpers use fragContext, so they require callPaymentInfoApi or onActivityResult
     * to have set it first.
     */
    void showProgressDialogSubmit(String msg) {
        Utility.showProgressDialog_Loader(fragContext, msg, "");
    }

    void dismissDialogSubmit() {
        Utility.dismissDialog_Loader(fragContext);
    }

    /**
     * Starts the payment check for one case. The case type, list position and context are stored
     * in static fields before the request so the Try again button and later callbacks can use
     * them.
     */
    public void callPaymentInfoApi(String case_id,String case_type,int position,Context context) {
        caseFee="";
        caseType=case_type;
        itemPosition=position;
        fragContext=context;
        caseId = case_id;
       
        showProgressDialogSubmit(context.getString(R.string.pls_wait));
        HashMap<String, String> params = new HashMap<>();
        params.put("case_id", case_id);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", fragContext.getString(R.string.get_payment_info));

        String msg = "callPaymentInfoApi: params=" + params;
       
        // Customers send customer_req "1", everyone else "0".
        if (Pref.getIn().isCustomer())
            params.put("customer_req", "1");
        else
            params.put("customer_req", "0");


        Utility.eventTrack(fragContext, "Android|Get payment Info", "Screen 4|Normal CaseCase id|", "" + case_id);
        RetrofitClient retrofitClient = RetrofitClient.getInstance();
        retrofitClient.apiCall(fragContext, params, false, new APIResponse() {
            @Override
            public void onSuccess(String DATA) {
                try {
                    String msg = "onSuccess: DATA=" + DATA;
                
                    JSONObject jsonobject = new JSONObject(DATA);
                    int status = jsonobject.getInt("status");
                  
                    // Status 1 branches on the data block: unpaid with an amount above zero opens
                    // the fee sheet, paid equal to 1 marks the fee paid locally and refreshes the
                    // list, and anything else goes to the shared error handler.
                    if (status == 1) {
                        JSONObject jout = jsonobject.getJSONObject("data");
                        int paid=0;
                        if (jout.has("paid")){
                            paid  = jout.getInt("paid");
                        }
                        double payment_amount=0;
                        if (jout.has("payment_amount")){
                            payment_amount  = jout.getDouble("payment_amount");
                        }
                        String link="";
                        if (jout.has("link")){
                            link= jout.getString("link");
                        }

                         msg = "onSuccess: paid=" + paid;
                      

                        if (paid==0 && payment_amount>0){
                            caseFee=""+ payment_amount;
                            openCasePaymentDialog(case_id,link,jout);
                        }else if (paid==1) {
                            LocalDB.getInstance(fragContext).getDb().meltevelDao().updateCaseFeeStatus(case_id, "y");
                            updateCaseDetails();
                        }else {
                            Utility.apiErrorStatusRes(fragContext,status,  jsonobject);
                        }
                    } else if (status==34){
                        LocalDB.getInstance(fragContext).getDb().meltevelDao().updateCaseFeeStatus(case_id, "y");
                        updateCaseDetails();
                    } else if (status==33){
                        dialogCasePaymentResponse("failed", jsonobject.getString("details"));
                    } else if (status==90){
                        // Status 90 shows the forced-logout alert with the server's header and
                        // description.
                        Utility.forceLogoutAlert(fragContext,  jsonobject.getString("popup_header"), jsonobject.getString("popup_description"));
                    }else {
                        Utility.apiErrorStatusRes(fragContext, status,  jsonobject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The loader is dismissed in finally so it closes even when the response is
                    // not valid JSON or a key is missing.
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String ERROR_MESSAGE) {
                dismissDialogSubmit();
                new Validation().showErrorAlert(fragContext.getString(R.string.alert), ERROR_MESSAGE, fragContext, null, null);
            }
        });
    }

    /**
     * Tells the assigned-cases fragment that payment for the stored list position is done; it does
     * nothing if the fragment was never created.
     */
    private void updateCaseDetails() {
        if (assignedCasesFragment!=null) {
            assignedCasesFragment.onPaymentComplete(this,itemPosition);
        }
    }

    /**
     * Shows the payment result sheet, which cannot be cancelled or dragged. The message is
     * prefixed with the currency sign and fee when a fee is known; "success" marks the fee paid
     * and refreshes the list, any other status shows the failure look with a Try again button.
     */
    public void dialogCasePaymentResponse(String status, String statusMessage) {
        LocaleManager.setLocale(getApplication());
        BottomSheetDialog response_alert_dialog = new BottomSheetDialog(fragContext, R.style.CloseBottomSheetDialogTheme);
        response_alert_dialog.setContentView(R.layout.dialog_payment_response);
        response_alert_dialog.setCancelable(false);
        response_alert_dialog.setDismissWithAnimation(true);
        response_alert_dialog.getBehavior().setDraggable(false);
        response_alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        TextView txtResponse = response_alert_dialog.findViewById(R.id.txt_response);
        TextView btnClose = response_alert_dialog.findViewById(R.id.btn_close);
        ImageView ivPaymentIcon = response_alert_dialog.findViewById(R.id.iv_payment_icon);
        LinearLayout llClose=response_alert_dialog.findViewById(R.id.ll_close);
        llClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                response_alert_dialog.dismiss();
            }
        });

        // Empty or "0" fee shows only the message; for fee "250.0" the text becomes the currency
        // sign, a space, "250.0", a blank line and the message.
        if (caseFee.equalsIgnoreCase("") || caseFee.equalsIgnoreCase("0"))
            txtResponse.setText(statusMessage);
        else
            txtResponse.setText(getResources().getString(R.string.Rs) + " " + caseFee + "\n\n" + statusMessage);

        if (!status.equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
            ivPaymentIcon.setImageResource(R.drawable.ic_success);
            btnClose.setText(getString(R.string.done));
            DrawableCompat.setTint(btnClose.getBackground(), ContextCompat.getColor(this, R.color.blue));
            llClose.setVisibility(View.GONE);
            if (!status.equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
                LocalDB.getInstance(fragContext).getDb().meltevelDao().updateCaseFeeStatus(caseId, "y");
                updateCaseDetails();
            }
        } else {
            ivPaymentIcon.setImageResource(R.drawable.ic_failure);
            btnClose.setText(getString(R.string.try_again));
            llClose.setVisibility(View.VISIBLE);
            DrawableCompat.setTint(btnClose.getBackground(), ContextCompat.getColor(this, R.color.txt_red));
        }

        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Try again repeats the payment-info call only for a "failed" status, with a
                // connection available and all stored case details present; in every case the
                // sheet is then dismissed.
                if (status.equalsIgnoreCase("failed") && Utility.checkInternetConnection(AssignedCasesActivity.this) && !caseType.equalsIgnoreCase("") && !caseId.equalsIgnoreCase("") && fragContext!=null && itemPosition>=0){
                    callPaymentInfoApi(caseId,caseType,itemPosition,fragContext);
                }
                response_alert_dialog.dismiss();
            }
        });

        // The sheet is not shown while the activity is finishing, since showing a window for a
        // finishing activity can fail.
        if (!isFinishing())
            response_alert_dialog.show();
    }

    /**
     * Builds the fee sheet for an unpaid case. It collects phone, email, payment mode and, for
     * cash, remarks; online payment hands the fee, case id and gateway link to
     * CasePaymentActivity, while cash closes the sheet and posts the cash update.
     */
    private void openCasePaymentDialog(String case_id,String link, JSONObject jout){
        case_id.equals("");
        Utility.eventTrack(fragContext, "Android|Screen4", "Screen4|Next button Click|Background Image Started", "id=" + case_id + "|" + Utility.getCurrentDate());
        LocaleManager.setLocale(fragContext);
        fee_alert_dialog = new BottomSheetDialog(fragContext, R.style.CloseBottomSheetDialogTheme);
        fee_alert_dialog.setContentView(R.layout.bt_case_fee_dialog);
        fee_alert_dialog.setCancelable(true);
        fee_alert_dialog.getBehavior().setDraggable(false);
        fee_alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        Button btnContinue = fee_alert_dialog.findViewById(R.id.btn_continue);

        TextView edittexterror = fee_alert_dialog.findViewById(R.id.edittexterror);
        TextView tvAmount = fee_alert_dialog.findViewById(R.id.tvAmount);
        tvAmount.setText(getResources().getString(R.string.Rs) + " " + caseFee);
        TextInputLayout error_mobile_no = fee_alert_dialog.findViewById(R.id.tl_mobile_no);
        TextInputEditText mobile_no = fee_alert_dialog.findViewById(R.id.mobile_no);
        TextInputLayout error_email = fee_alert_dialog.findViewById(R.id.tl_email);
        TextInputEditText email = fee_alert_dialog.findViewById(R.id.email);
        TextView remarks = fee_alert_dialog.findViewById(R.id.remarks);
        TextInputLayout tl_remark = fee_alert_dialog.findViewById(R.id.tl_remark);

        // Phone and email start empty for each new sheet, so values from an earlier sheet never
        // pass validation.
        userEmail = "";
        userPhone = "";

        LinearLayout llClose=fee_alert_dialog.findViewById(R.id.ll_close);
        llClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                fee_alert_dialog.dismiss();
            }
        });

        RadioGroup radioGroup = fee_alert_dialog.findViewById(R.id.radioGroup);

        // Customers get no cash option, which leaves online as the only choice.
        if (Pref.getIn().isCustomer()) {
            RadioButton radioButton = radioGroup.findViewById(R.id.radio_fee_cash);
            radioButton.setVisibility(View.GONE);
        }

        // Choosing a mode hides the mode-missing message; cash shows the remarks field and online
        // hides it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                edittexterror.setVisibility(View.INVISIBLE);
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(checkedId);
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

        mobile_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // userPhone is set only when the text is exactly 10 characters; any other length
                // clears it and shows the mobile error.
                if (s.toString().length() == 10) {
                    error_mobile_no.setError("");
                    userPhone = mobile_no.getText().toString().trim();
                } else {
                    userPhone = "";
                    error_mobile_no.setError(fragContext.getString(R.string.err_mobile));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remarks stay required while the cash option is used; an empty field shows the
                // mandatory error.
                if (remarks.getText().toString().length() > 0) {
                    tl_remark.setError("");
                } else {
                    tl_remark.setError(fragContext.getString(R.string.remarks_mandatory));
                }
            }
        });


        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // userEmail holds the text only while it matches the email pattern; otherwise it
                // is cleared and the email error is shown.
                if (validateEmail(s.toString())) {
                    error_email.setError("");
                    userEmail = email.getText().toString().trim();
                } else {
                    userEmail = "";
                    error_email.setError(fragContext.getString(R.string.screen1_pls_enter_valid_email));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        btnContinue.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // isAllGood is computed in two steps: a 10-character phone sets it true, then the
                // email check either forces false or sets it from the phone length again. Example:
                // phone of 10 digits with an invalid email gives false; both valid gives true.
                if (userPhone.length() != 10) {
                    error_mobile_no.setError(fragContext.getString(R.string.err_mobile));
                    isAllGood = false;
                } else {
                    isAllGood = true;
                }

                if (!validateEmail(userEmail)) {
                    error_email.setError(fragContext.getString(R.string.screen1_pls_enter_valid_email));
                    isAllGood = false;
                } else {
                    isAllGood = userPhone.length() == 10;
                }

                // find the radiobutton by returned id
                int radioId = radioGroup.getCheckedRadioButtonId();
                // No mode chosen shows the mode-missing message and nothing else happens.
                if (radioId == -1) {
                    edittexterror.setVisibility(View.VISIBLE);
                } else {
                    edittexterror.setVisibility(View.INVISIBLE);
                    if (radioId == R.id.radio_fee_online) {
                        // Only the online path requires the phone and email checks to pass; it
                        // then opens the payment screen with the case id as both case id and order
                        // id.
                        if (!isAllGood) return;
                        Intent casePaymentActivity = new Intent(fragContext, CasePaymentActivity.class);
                        casePaymentActivity.putExtra("case_fee", caseFee);
                        casePaymentActivity.putExtra("case_id", case_id);
                        casePaymentActivity.putExtra("order_id", case_id);

                        casePaymentActivity.putExtra("gateway_url", link);
                        ((AssignedCasesActivity) fragContext).startActivityForResult(casePaymentActivity, CASE_FEE_REQUEST_CODE);

                    } else {
                        edittexterror.setVisibility(View.INVISIBLE);
                        // The cash path needs non-blank remarks; the sheet is closed before the
                        // request so the loader shows on its own.
                        if (!remarks.getText().toString().trim().equals("")) {
                            if (fee_alert_dialog != null)
                                fee_alert_dialog.dismiss();

                            updateCashPaymentStatusApi(case_id, jout, remarks.getText().toString().trim());
                        } else {
                            tl_remark.setError(fragContext.getString(R.string.remarks_mandatory));
                        }
                    }
                }
            }
        });
        fee_alert_dialog.show();
    }

    /**
     * Posts a cash payment with payment mode "1" and the given remarks; order id, payment id and
     * mobile are copied from the earlier payment-info data, each sent as an empty string when the
     * data lacks it.
     */
    public void updateCashPaymentStatusApi(String case_id, JSONObject jout, String remarks) {
        Utility.eventTrack(fragContext, "Android|Get updateCashPaymentStatusApi ", "Screen 4|Normal CaseCase id|", "" + case_id);
        showProgressDialogSubmit(fragContext.getString(R.string.pls_wait));
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("case_id", case_id);
        params.put("action", fragContext.getString(R.string.update_payment_status));
        params.put("payment_mode", "1");
        params.put("remarks", remarks);

        try {
            if (jout.has("order_id")) {
                params.put("order_id", jout.getString("order_id"));
            } else {
                params.put("order_id", "");
            }
            if (jout.has("payment_id")) {
                params.put("payment_id", jout.getString("payment_id"));
            } else {
                params.put("payment_id", "");
            }

            if (jout.has("mobile")) {
                params.put("payment_mobile", jout.getString("mobile"));
            } else {
                params.put("payment_mobile", "");
            }


        } catch (Exception e) {

            String msg = "updateCashPaymentStatusApi: error=" + e.getLocalizedMessage();
          
        }



        RetrofitClient retrofitClient = RetrofitClient.getInstance();
        retrofitClient.apiCall(fragContext, params, false, new APIResponse() {
            @Override
            public void onSuccess(String DATA) {
                try {
                    String msg = "onSuccess: DATA=" + DATA;
        
                    JSONObject jsonobject = new JSONObject(DATA);
                    int status = jsonobject.getInt("status");
                    int payment_status_id = 0;
                    if (jsonobject.has("data")) {
                        JSONObject jout = jsonobject.getJSONObject("data");
                        if (jout.has("payment_status_id")) {
                            payment_status_id = jout.getInt("payment_status_id");
                        }
                    }
                    // Success needs both status 1 and a payment_status_id of 1 in the data block;
                    // a status of 1 with any other payment status goes to the shared error
                    // handler.
                    if (status == 1 && payment_status_id == 1) {
                        LocalDB.getInstance(fragContext).getDb().meltevelDao().updateCaseFeeStatus(case_id, "y");
                        updateCaseDetails();
                    } else if (status==90){
                        Utility.forceLogoutAlert(fragContext,  jsonobject.getString("popup_header"), jsonobject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(fragContext, status,  jsonobject);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String ERROR_MESSAGE) {
                dismissDialogSubmit();
                new Validation().showErrorAlert(fragContext.getString(R.string.alert), ERROR_MESSAGE, fragContext, null, null);
            }
        });
    }

    /**
     * Empty text is rejected before the pattern runs; otherwise the result is whether the whole
     * string matches Android's email pattern.
     */
    public boolean validateEmail(String email) {
        if (email.length() > 0) {
            return Patterns.EMAIL_ADDRESS.matcher(email).matches();
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the case-fee request is handled; the returned extras carry
        // "status" and "info", which become the result sheet's status and message.
        if (resultCode == RESULT_OK && requestCode == CASE_FEE_REQUEST_CODE) {
            if (data != null) {
                String status = data.getExtras().getString("status");
                String statusMessage = data.getExtras().getString("info");
                String msg = "onActivityResult: status=" + status;
              
                msg = "onActivityResult: statusMessage=" + statusMessage;
              
                msg = "onActivityResult: caseType=" + caseType;
              
                // The fee sheet is closed first so the result sheet is the only one on screen.
                if (fee_alert_dialog != null)
                    fee_alert_dialog.dismiss();
                // onDestroy clears fragContext, so a screen recreated while the payment page was
                // open sets it again.
                if (fragContext == null) fragContext = this;

                dialogCasePaymentResponse(status, statusMessage);
            }
        }
    }
}
