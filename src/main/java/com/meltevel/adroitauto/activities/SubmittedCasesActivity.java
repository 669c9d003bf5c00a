/*
 * Lists the user's submitted cases one page at a time from the server, filtered by a stage picked
 * in a bottom sheet and narrowed locally by a search box, and offers actions on each case.
 * get_submittedCases fills submittedCases and mFilteredList. SubmitCasesAdapter binds
 * submittedCases, and its Filter replaces that field with matches taken from mFilteredList. The
 * flags loading, calFlag, scrollFlag and scrollDetect, together with pageNo and filter, coordinate
 * reloads, endless scrolling and responses that arrive after the stage has changed. Row menus open
 * dialogs that post hold, suspicious and payment updates and then patch the row in place. A report
 * download runs in an AsyncTask and ends with share, open and notification actions.
 */
package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.BGVAssignedCaseActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.SubmittedCases;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOfflineFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.AppPerm;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.CustomDialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.NotificationActivity;
import com.meltevel.adroitauto.utils.NumberProgressBar;
import com.meltevel.adroitauto.utils.OnProgressBarListener;
import com.meltevel.adroitauto.utils.SpUtil;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.meltevel.adroitauto.zoom_image_slider.ZoomImageAct;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class SubmittedCasesActivity extends BaseActivity {
    /**
     * The rows the adapter reads for getItemCount and binding. It holds either everything loaded
     * or, after a search, the subset set by publishResults. Dialog actions index into it with the
     * bound row position.
     */
    List<SubmittedCases> submittedCases = new ArrayList<>();
    /**
     * Every case loaded for the current stage, across all pages. The search Filter takes its
     * matches from here, so an empty query shows all loaded rows again. A page-1 response clears
     * both lists together.
     */
    List<SubmittedCases> mFilteredList = new ArrayList<>();
    RecyclerView recyclerView;
    ProgressBar progressBar;
    TextView txtError;
    Button btn_save_pdf, btn_open_pdf, btn_share_pdf;
    private Menu menu;
    AppPerm appPerm;
    LinearLayout rl_nodata;
    LinearLayoutManager layoutManager;
    SubmitCasesAdapter casesAdapter;
    String NO_OF_RECORDS = "20";
    String company_type = "";
    /**
     * Page to request next. New intents and stage changes reset it to 1, and the scroll listener
     * increments it before each further request.
     */
    int pageNo = 1;
    /**
     * True while a list request is in flight, so the scroll listener does not start another page.
     * It is cleared on status 1, on failure and on the stale-response reload path.
     */
    boolean loading = false;
    /**
     * Set once a page returns fewer than 20 cases or a request fails, which stops further paging.
     * A page-1 request clears it again.
     */
    boolean scrollFlag = false;
    TextView tv_filter;
    /**
     * Parallel arrays built from the stage_filters preference. filters holds the shown label, with
     * a count appended after a page-1 response. temp_filters keeps the bare label, and
     * filtersValue holds the value sent to the server.
     */
    String[] filters, filtersValue, temp_filters;
    Spinner spiStage;
    EditText searchEditText;
    /**
     * True from the start of get_submittedCases until its response is handled. The start-up,
     * new-intent and stage-picker loads skip their call while it is set.
     */
    boolean calFlag = false;
    /**
     * Set only by the radio group in paymentInfoDialog: 1 for the button whose text is Cash, 2 for
     * any other. It is sent to the server as payment_mode.
     */
    int payment_mode;

    String dataStatusFl[] = {"Status", "All", "Pending", "Recommended", "Not Recommended", "Cancelled", "Hold", "Endorsement", "Decision to be taken by Insurer"};
    String dataDurationFl[] = {"Stage", "All", "Customer Not Cooperate", "Hold", "QC Level 1", "QC Level 2", "QC Pass"};
    /**
     * Server value of the stage last requested, taken from filtersValue; empty after a reload
     * with an empty stage filter.
     */
    String filter = "0";
    /**
     * True while the user drags the list. During a drag the stage picker, the search reloads and
     * the clearing on menu collapse do nothing, so no page-1 reload starts mid-drag.
     */
    boolean scrollDetect = false;


    /**
     * Request code shared by both permission requests in getPermissionStorage and matched in
     * onRequestPermissionsResult.
     */
    private final static int PERMISSION_REQUEST_STORAGE = 7;

    @Override
    protected int getLayoutResourceId() {
        // The app locale is applied each time the layout id is requested, before it is returned.
        LocaleManager.setLocale(this);
        return R.layout.activity_submitcases;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on every resume, so dialogs built afterwards use the app locale.
        LocaleManager.setLocale(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent restarts from page 1 with an empty stage value. The load is skipped while a
        // request is in flight or the list is being dragged.
        pageNo = 1;
        appPerm = new AppPerm(SubmittedCasesActivity.this);
        if (Utility.checkInternetConnection(this)) {
            if (!calFlag && !scrollDetect)
                get_submittedCases(pageNo, "");
        } else {
            Utility.serviceParams(this);
            Toast.makeText(this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }
        try {
            // getIntent() still returns the intent that first started the activity, because the
            // new one is not stored with setIntent. A stop action goes to MyService only when that
            // intent has extras and the service reports that it is not running.
            if (!MyService.isServiceRunning && getIntent().getExtras() != null) {
                Intent serviceIntent = new Intent(this, MyService.class);
                serviceIntent.setAction("stop");
                stopService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header wording depends on the isIsMnova preference, as do several dialog titles
        // below.
        if (Pref.getIn().isIsMnova()) {
            header.setText(getString(R.string.menu_submitted_case_mnova));
        } else
            header.setText(getString(R.string.menu_submitted_case));
        // Clears static references that other screens' classes hold to their instances, so those
        // fields are null once this screen is created.
        InternalCaseActivity.internalCaseActivity = null;
        DirectCaseFragment.context = null;
        AssignedCasesFragment.context = null;
        OfflineFragment.context = null;
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;

        appPerm = new AppPerm(SubmittedCasesActivity.this);

        // Analytics event whose category ends in BGV or Automobile, depending on isBGVVuser. Every
        // event in this screen follows the same pattern.
        Utility.eventTrack(this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Cases Screen", "");
        try {
            // Same service stop check as in onNewIntent, done here at first creation.
            if (!MyService.isServiceRunning && getIntent().getExtras() != null) {
                Intent serviceIntent = new Intent(this, MyService.class);
                serviceIntent.setAction("stop");
                stopService(serviceIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        ExpressFragment.context = null;
        OfflineFragment.context = null;

        recyclerView = (RecyclerView) findViewById(R.id.rvList);
        tv_filter = (TextView) findViewById(R.id.tv_filter);
        spiStage = (Spinner) findViewById(R.id.flDuration);
        txtError = (TextView) findViewById(R.id.error);
        rl_nodata = (LinearLayout) findViewById(R.id.rl_nodata);

        progressBar = (ProgressBar) findViewById(R.id.load_progress_submitted_cases);
        // Tints the indeterminate spinner used while later pages load with the red text colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.txt_red), PorterDuff.Mode.MULTIPLY);

        String stage_filters = Pref.getIn().getStage_filters();

        // Default stage list, used when the preference is missing or empty.
        if (stage_filters == null || stage_filters.equalsIgnoreCase(""))
            stage_filters = "0@@ALL,3@@QC Level 1,4@@QC Level 2,5@@QC Pass";

        // Each entry has the form "value@@label"
        String[] filt = stage_filters.split(",");

        filters = new String[filt.length];
        temp_filters = new String[filt.length];
        filtersValue = new String[filt.length];

        // Example: "0@@ALL,3@@QC Level 1" gives filtersValue {"0","3"}, and filters and
        // temp_filters {"ALL","QC Level 1"}. An entry without "@@" splits into one element and
        // stages[1] throws, so every entry must carry both parts.
        for (int i = 0; i < filt.length; i++) {
            String stages[] = filt[i].split("@@");
            filters[i] = stages[1];
            temp_filters[i] = stages[1];
            filtersValue[i] = stages[0];
        }

        pageNo = 1;
        // The first entry is the starting stage. Its label is shown, and its value is sent with
        // the first page.
        filter = filtersValue[0];
        Utility.eventTrack(this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Cases" + "|Filter Spinner Click|" + filters[0], "");
        tv_filter.setText(filters[0]);
        if (Utility.checkInternetConnection(this)) {
            if (!calFlag && !scrollDetect)
                get_submittedCases(pageNo, filter);
        } else {
            Utility.serviceParams(this);
            Toast.makeText(this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }


        tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The stage sheet does not open during a drag. It lists the current filters
                // labels, with the shown label checked, and picking one closes the sheet and
                // reloads page 1 for that stage.
                if (!scrollDetect) {
                    LocaleManager.setLocale(SubmittedCasesActivity.this);
                    final BottomSheetDialog dialog = new BottomSheetDialog(SubmittedCasesActivity.this, R.style.CloseBottomSheetDialogTheme);
                    dialog.setDismissWithAnimation(true);
                    dialog.getBehavior().setDraggable(false);
                    dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                    dialog.setContentView(R.layout.bt_dialog_radio_group);

                    final LinearLayout ll_close = (LinearLayout) dialog.findViewById(R.id.ll_close);
                    RadioGroup rg_dynamic = (RadioGroup) dialog.findViewById(R.id.rg_dynamic);
                    // One radio button per stage, built from filters, so the labels include any
                    // counts from the last page-1 response.
                    RadioButton[] rb = new RadioButton[filters.length];
                    RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    rprms.setMargins(15, 15, 15, 15);

                    for (int i = 0; i < filters.length; i++) {
                        rb[i] = (RadioButton) LayoutInflater.from(SubmittedCasesActivity.this).inflate(R.layout.section_radiobutton, null);
                        rb[i].setLayoutParams(rprms);
                        rb[i].setText(filters[i]);
                        // Ids are offset by 100, but the listener maps a checked button back to
                        // its array position with indexOfChild, not through the id.
                        rb[i].setId(i + 100);
                        rg_dynamic.addView(rb[i]);
                        // The current choice is checked before the change listener is attached, so
                        // opening the sheet does not itself trigger a reload. The comparison works
                        // with counts, because tv_filter and filters both carry the same "(n)"
                        // suffix.
                        if (tv_filter.getText().toString().equals(filters[i]))
                            rb[i].setChecked(true);
                    }

                    dialog.show();

                    ll_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });

                    rg_dynamic.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup swGroup, int checkId) {
                            // Buttons were added in array order, so the child index equals the
                            // index into filters and filtersValue.
                            View view = rg_dynamic.findViewById(checkId);
                            int position = rg_dynamic.indexOfChild(view);
                            tv_filter.setText(filters[position]);

                            if (dialog != null)
                                dialog.dismiss();

                            // filter is updated even when calFlag blocks the call. A request still
                            // in flight then sees that its stage differs from the field in
                            // onSuccess and reloads page 1 for the newly picked stage. Example:
                            // stage "3" is loading and the user picks "4"; the call is skipped,
                            // then the "3" response is dropped and "4" is requested.
                            if (scrollDetect == false) {
                                pageNo = 1;
                                filter = filtersValue[position];
                                Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Cases" + "|Filter Spinner Click|" + filters[position], "");
                                if (Utility.checkInternetConnection(SubmittedCasesActivity.this)) {
                                    if (!calFlag && !scrollDetect)
                                        get_submittedCases(pageNo, filter);
                                } else {
                                    Utility.serviceParams(SubmittedCasesActivity.this);
                                    Toast.makeText(SubmittedCasesActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });

                }

            }
        });
        // Tracks drags for scrollDetect and asks for the next page when the last loaded row comes
        // into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only dragging and idle change scrollDetect. During settling it keeps the value
                // from the drag until the list stops.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scrollDetect = false;
                        System.out.println("The RecyclerView is not scrolling");
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrollDetect = true;
                        System.out.println("Scrolling now");
                        break;

                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");

                        break;

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging needs all of the following: the search field has been created and is not
                // focused, no request is loading, rows exist, and scrollFlag has not marked the
                // last page.
                if (searchEditText != null && !searchEditText.isFocused()) {
                    if (!loading && submittedCases.size() > 0) {
                        if (!scrollFlag) {
                            int visibleItemCount = layoutManager.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            int pastItemVisible = layoutManager.findFirstVisibleItemPosition();

                            // Example: 20 items loaded, first visible position 14 and 6 children
                            // visible gives 20 >= 20, so page 2 is requested for the current
                            // stage. pageNo is incremented before the request, and a failure also
                            // sets scrollFlag, which ends paging.
                            if ((visibleItemCount + pastItemVisible) >= totalItemCount) {
                                pageNo++;
                                if (spiStage.getSelectedItemPosition() > 0) {
                                    get_submittedCases(pageNo, filter);
                                } else
                                    get_submittedCases(pageNo, filter);
                            }
                        }
                    }
                }

            }
        });


        // The filter spotlight appears only while the isSpotLightShown preference is false.
        if (!Pref.getIn().isSpotLightShown())
            startSpotlightView();

    }

    /**
     * Shows one tap-target prompt over the stage label, with a rectangular focal. Any exception
     * thrown by the prompt library is caught, so the screen still opens.
     */
    private void startSpotlightView() {
        try {
            new MaterialTapTargetSequence()
                    .addPrompt(
                            new MaterialTapTargetPrompt.Builder(this)
                                    .setTarget(tv_filter)
                                    .setPrimaryText(getString(R.string.apply_filter))
                                    .setSecondaryText(getString(R.string.apply_filter_to_case))
                                    .setAnimationInterpolator(new CycleInterpolator(0))
                                    .setPromptFocal(new RectanglePromptFocal()))
                    .show();
        } catch (Exception e) {
            new StringBuilder().append("startSpotlightView: Error=").append(e.getLocalizedMessage());
        }
    }

    /**
     * Reads the activity's pageNo field, not the page passed to get_submittedCases. Page 1 uses
     * the full-screen loader; any other value uses the inline progressBar.
     */
    void showProgressDialogSumit(String msg) {
        try {
            if (pageNo == 1) {
                Utility.showProgressDialog_Loader(this, msg, "");

            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes both loaders. It is skipped once the activity is finishing, which includes the call
     * from onDestroy after finish().
     */
    void dismissDialogSubmit() {
        try {
            if (!isFinishing()) {
                Utility.dismissDialog_Loader(this);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        dismissDialogSubmit();
        super.onDestroy();
    }

    /**
     * Requests one page of cases for a stage and merges it into both lists. The parameter pageNo
     * shadows the field, and the handler uses the parameter: a page-1 response clears the lists
     * and builds a new adapter, while other pages append. The filter argument is also written to
     * the field, which is how onSuccess detects a stage change made while it waited.
     */
    public void get_submittedCases(final int pageNo, String filter) {

        calFlag = true;
        loading = true;
        // Later pages request the same stage as this one.
        this.filter = filter;
        if (pageNo == 1) {
            // A fresh first page may page again, so the end-of-list mark left by the previous
            // stage is cleared.
            scrollFlag = false;
        }
        showProgressDialogSumit(getString(R.string.submitted_loading) + "...");

        // Request body: the employee id, the action name from resources, the stage value (possibly
        // empty) and the 1-based page number as text.
        HashMap<String, String> hashmap = new HashMap<>();
        hashmap.put("employee_id", Pref.getIn().getEmp_id());
        hashmap.put("action", getResources().getString(R.string.submitted_cases));
        hashmap.put("stage_filters", filter);
        hashmap.put("page", "" + pageNo);


        RetrofitClient.getInstance().apiCall(this, hashmap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                new StringBuilder().append("onSuccess: DaTA=").append(res);

                // A stage picked while this request was in flight is loaded now instead.
                if (!filter.equals(SubmittedCasesActivity.this.filter)) {
                    // Both flags are cleared first so the replacement call is not treated as busy.
                    // The stale rows are dropped without touching the lists.
                    calFlag = false;
                    loading = false;
                    dismissDialogSubmit();
                    get_submittedCases(1, SubmittedCasesActivity.this.filter);
                    return;
                }

                // A first page replaces everything loaded before, including search results, so
                // both lists start empty.
                if (pageNo == 1) {
                    submittedCases.clear();
                    mFilteredList.clear();
                }
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");

                    if (pageNo == 1) {

                        // Counts are refreshed only with page 1. Example: filter_counts.automobile
                        // {"0":"12","3":"4"} turns the labels into "ALL (12)" and "QC Level 1
                        // (4)". Stages missing from the object keep their previous text. Building
                        // each label from temp_filters keeps counts from stacking up across
                        // reloads.
                        if (jsonObject.has("filter_counts")) {
                            JSONObject counts = jsonObject.getJSONObject("filter_counts");

                            if (counts.has("automobile")) {
                                JSONObject filter_counts = counts.getJSONObject("automobile");
                                for (int i = 0; i < filters.length; i++) {
                                    if (filter_counts.has(filtersValue[i])) {
                                        filters[i] = temp_filters[i] + " (" + filter_counts.getString(filtersValue[i]) + ")";
                                    }
                                }

                                // The shown label is refreshed only while it still reads the bare
                                // first label, which is its state after onCreate. A label picked
                                // from the sheet already carries a count from an earlier response.
                                if (tv_filter.getText().toString().equals(temp_filters[0]))
                                    tv_filter.setText(filters[0]);

                            }
                        }


                    }
                    // calFlag is cleared for every status. loading is cleared only in the status 1
                    // branch below.
                    calFlag = false;
                    if (status == 1) {
                        loading = false;
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("cases");
                            if (jsonArray.length() > 0) {

                                // A page shorter than 20 is taken as the last one, so scrolling
                                // stops requesting more. Example: pages of 20, 20 and 7 rows load
                                // pages 1 to 3, and page 4 is never asked for.
                                if (jsonArray.length() < 20)
                                    scrollFlag = true;
                                for (int j = 0; j < jsonArray.length(); j++) {
                                    SubmittedCases submittedCase = new SubmittedCases();
                                    // Gson maps each JSON case onto SubmittedCases. The same
                                    // object goes into both lists, so a change made through one
                                    // list is seen through the other.
                                    submittedCase = new Gson().fromJson(jsonArray.get(j).toString(), SubmittedCases.class);
                                    submittedCases.add(submittedCase);
                                    mFilteredList.add(submittedCase);
                                }

                                // A first page gets a new layout manager and adapter; later pages
                                // only notify the existing adapter. layoutManager is first
                                // assigned here, and the scroll listener reads it only once rows
                                // exist.
                                if (pageNo == 1) {
                                    layoutManager = new LinearLayoutManager(getApplicationContext());
                                    recyclerView.setLayoutManager(layoutManager);
                                    casesAdapter = new SubmitCasesAdapter();
                                    recyclerView.setAdapter(casesAdapter);

                                } else {
                                    if (casesAdapter != null)
                                        casesAdapter.notifyDataSetChanged();
                                }
                            } else if (casesAdapter != null) {
                                // An empty page still notifies the adapter, so after a page-1
                                // clear the old rows disappear from view.
                                casesAdapter.notifyDataSetChanged();
                            }
                            // also after an empty page (e.g. a stage with no cases)
                            dismissDialogSubmit();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }

                        // The empty-state views depend on the total number of loaded rows, not on
                        // the size of this page.
                        if (submittedCases.size() == 0) {
                            txtError.setVisibility(View.VISIBLE);
                            rl_nodata.setVisibility(View.VISIBLE);
                            txtError.setText(getString(R.string.no_cases));
                        } else {
                            txtError.setVisibility(View.GONE);
                            rl_nodata.setVisibility(View.GONE);
                        }


                    } else if (status == 90) {
                        // Status 90 hides the loaders and shows the forced-logout alert, built
                        // from popup_header and popup_description.
                        dismissDialogSubmit();
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Utility.forceLogoutAlert(SubmittedCasesActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {

                        // Any other status shows the empty state when no rows remain (a page-1
                        // response has already cleared them) and refreshes the adapter.
                        if (submittedCases.size() == 0) {
                            txtError.setVisibility(View.VISIBLE);
                            rl_nodata.setVisibility(View.VISIBLE);
                            txtError.setText(getString(R.string.no_cases));
                        } else {
                            txtError.setVisibility(View.GONE);
                            rl_nodata.setVisibility(View.GONE);
                        }
                        if (casesAdapter != null)
                            casesAdapter.notifyDataSetChanged();

                        dismissDialogSubmit();
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {

                    // A response that is not valid JSON, or that lacks a status, only hides the
                    // loaders.
                    dismissDialogSubmit();
                    if (progressBar != null && progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                // After a failure, scrollFlag stops further page requests. The alert title follows
                // the isIsMnova wording.
                scrollFlag = true;
                loading = false;
                calFlag = false;
                Validation validation = new Validation();
                if (Pref.getIn().isIsMnova())
                    validation.showErrorAlert(getString(R.string.menu_submitted_case_mnova), res, SubmittedCasesActivity.this, null, null);
                else
                    validation.showErrorAlert(getString(R.string.menu_submitted_case), res, SubmittedCasesActivity.this, null, null);
                dismissDialogSubmit();
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Holds the views of one case row from the adb_submitcases layout, looked up once per holder.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        TextView txtMake;
        TextView txtRegNo;
        TextView txtCaseId;
        TextView case_lable;
        TextView txtImagestatus;
        ImageView imgVideoStatus;
        ImageView imgMenu;
        TextView txtStage;
        TextView submittedBy;
        TextView txtSubmitDate;
        TextView txt_link;
        LinearLayout submitteddatell;
        LinearLayout ll_submittedBy;
        TextView txt_payment_req;
        LinearLayout ll_amnt_req;
        ImageView imgCar;
        ImageView imgFraud;
        LinearLayout internal_tablerow;
        TextView internal_status;
        TextView internal_remarks;
        TextView status_tv;
        TextView remarks_tv;

        public CasesHolder(View itemView) {
            super(itemView);
            txtMake = (TextView) itemView.findViewById(R.id.makeModel);
            txtRegNo = (TextView) itemView.findViewById(R.id.reg_no);
            txtCaseId = (TextView) itemView.findViewById(R.id.caseID);
            case_lable = (TextView) itemView.findViewById(R.id.case_lable);
            txtImagestatus = (TextView) itemView.findViewById(R.id.img_status);
            imgVideoStatus = (ImageView) itemView.findViewById(R.id.video_status);
            imgMenu = (ImageView) itemView.findViewById(R.id.imgMenu);
            txtStage = (TextView) itemView.findViewById(R.id.stage);
            submittedBy = (TextView) itemView.findViewById(R.id.submittedBy);
            txtSubmitDate = (TextView) itemView.findViewById(R.id.submittedDate);
            txt_link = (TextView) itemView.findViewById(R.id.txt_link);
            submitteddatell = (LinearLayout) itemView.findViewById(R.id.submitteddatell);
            ll_submittedBy = (LinearLayout) itemView.findViewById(R.id.ll_submittedBy);
            txt_payment_req = (TextView) itemView.findViewById(R.id.txt_amnt_req);
            ll_amnt_req = (LinearLayout) itemView.findViewById(R.id.ll_amnt_req);
            imgCar = (ImageView) itemView.findViewById(R.id.thumb);
            imgFraud = (ImageView) itemView.findViewById(R.id.imgFraud);
            internal_tablerow = (LinearLayout) itemView.findViewById(R.id.internal_ll);
            internal_status = (TextView) itemView.findViewById(R.id.internal_status);
            internal_remarks = (TextView) itemView.findViewById(R.id.internal_remarks);
            status_tv = (TextView) itemView.findViewById(R.id.status_tv);
            remarks_tv = (TextView) itemView.findViewById(R.id.remarks_tv);
        }
    }

    /**
     * Binds submittedCases by position and filters mFilteredList for the search box. Each click
     * listener captures the bound position and reads the list when tapped, so it acts on whatever
     * row sits at that index at that moment.
     */
    private class SubmitCasesAdapter extends RecyclerView.Adapter<CasesHolder> implements Filterable {

        @NonNull
        @Override
        public CasesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are inflated without attaching them to the parent; RecyclerView attaches them
            // itself.
            return new CasesHolder(getLayoutInflater().inflate(R.layout.adb_submitcases, parent, false));
        }

        @Override
        public void onBindViewHolder(CasesHolder holder, @SuppressLint("RecyclerView") final int position) {
            if (Pref.getIn().isIsMnova()) {
                holder.case_lable.setText(getString(R.string.submitted_caseid_mnova));
            } else
                holder.case_lable.setText(getString(R.string.submitted_caseid));

            // The getters are used without null checks, so every string field of a case has to be
            // present, possibly empty, in the response. A blank product name hides its view.
            holder.txtMake.setText(submittedCases.get(position).getProduct_name());
            if (submittedCases.get(position).getProduct_name().trim().equals("")) {
                holder.txtMake.setVisibility(View.GONE);
            } else {
                holder.txtMake.setVisibility(View.VISIBLE);
            }
            // A non-empty secondary case id is shown instead of the proposal id. The remark dialog
            // title uses the same rule.
            if (submittedCases.get(position).getSecondary_case_id().equalsIgnoreCase("")) {
                holder.txtCaseId.setText(submittedCases.get(position).getProposal_id());
            } else {
                holder.txtCaseId.setText(submittedCases.get(position).getSecondary_case_id());
            }
            holder.txtRegNo.setText(submittedCases.get(position).getReg_no());

            holder.txtStage.setText(submittedCases.get(position).getStage());
            // Rejected is red and Completed is green, both without the suspicious-case icon. Any
            // other stage is yellow and shows the icon.
            switch (submittedCases.get(position).getStage()) {
                case "Rejected":
                    holder.txtStage.setTextColor(getResources().getColor(R.color.txt_red));
                    holder.txtStage.setBackgroundResource(R.drawable.stage_box_red);
                    holder.imgFraud.setVisibility(View.GONE);
                    break;

                case "Completed":
                    holder.txtStage.setTextColor(getResources().getColor(R.color.green));
                    holder.txtStage.setBackgroundResource(R.drawable.stage_box_green);
                    holder.imgFraud.setVisibility(View.GONE);
                    break;

                default:
                    holder.txtStage.setTextColor(getResources().getColor(R.color.yellow));
                    holder.txtStage.setBackgroundResource(R.drawable.stage_box_yellow);
                    holder.imgFraud.setVisibility(View.VISIBLE);
                    break;
            }

            // The icon is hidden again when the case is already marked suspicious or isIsMnova is
            // set, overriding the stage rule.
            if (submittedCases.get(position).getSuspicious() == 1 || Pref.getIn().isIsMnova()) {
                holder.imgFraud.setVisibility(View.GONE);
            }

            // INVISIBLE keeps the date row's space in the layout. A present date is reformatted to
            // day-month-year with 12-hour time.
            if (submittedCases.get(position).getSubmitted_date().equalsIgnoreCase("")) {
                holder.submitteddatell.setVisibility(View.INVISIBLE);
            } else {
                holder.submitteddatell.setVisibility(View.VISIBLE);
                holder.txtSubmitDate.setText(AppConstants.getDateByCustomFormat(submittedCases.get(position).getSubmitted_date(), "dd-MM-yyyy hh:mm a"));
            }

            // The submitter line appears only when it names someone other than the requester. The
            // check compares trimmed values, ignoring case, and a blank submitter also hides it.
            if (submittedCases.get(position).getSubmitted_by().trim().equalsIgnoreCase("") ||
                    submittedCases.get(position).getRequested_by().trim().equalsIgnoreCase(submittedCases.get(position).getSubmitted_by().trim())) {
                holder.ll_submittedBy.setVisibility(View.GONE);

            } else {
                holder.ll_submittedBy.setVisibility(View.VISIBLE);
                holder.submittedBy.setText(Html.fromHtml(getString(R.string.submitted_by) + " <i>" + submittedCases.get(position).getSubmitted_by() + "</i>, " + getString(R.string.submitted_requested_by) + " <i>" + submittedCases.get(position).getRequested_by() + "</i>"));
            }


            // payment_mode 1 hides the amount row. Any other value shows the amount label followed
            // by payment_status.
            if (submittedCases.get(position).getPayment_mode() == 1) {
                holder.ll_amnt_req.setVisibility(View.GONE);
            } else {
                holder.ll_amnt_req.setVisibility(View.VISIBLE);
                holder.txt_payment_req.setText(getString(R.string.amount) + submittedCases.get(position).getPayment_status());
            }

            // The remarks row shows the internal status when one exists. Otherwise it shows a hold
            // with remarks on an open case, and otherwise the row is INVISIBLE.
            if (!submittedCases.get(position).getInternal_status().equalsIgnoreCase("")) {
                holder.internal_tablerow.setVisibility(View.VISIBLE);
                holder.internal_status.setText(submittedCases.get(position).getInternal_status());

                // Remarks longer than 24 characters become their first 10 plus "... Read More", 23
                // characters in all. Characters 14 to 22 are "Read More" and get smaller blue text
                // and a click that shows the full remarks. Remarks of 24 characters or fewer are
                // shown whole.
                if (submittedCases.get(position).getInternal_remarks() != null && submittedCases.get(position).getInternal_remarks().length() > 24) {
                    String remark = submittedCases.get(position).getInternal_remarks().substring(0, 10) + "... Read More";
                    SpannableString mSpan = new SpannableString(remark);
                    mSpan.setSpan(new RelativeSizeSpan(0.8f), 14, 23, 0);
                    mSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 14, 23, 0);


                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View textView) {
                            Validation validation = new Validation();
                            validation.alertMessageDialog(SubmittedCasesActivity.this, "Remarks!", submittedCases.get(position).getInternal_remarks());
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            ds.setColor(Color.BLUE);
                            ds.setUnderlineText(true);
                        }
                    };
                    mSpan.setSpan(clickableSpan, 14, 23, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    // LinkMovementMethod is what lets the ClickableSpan receive taps inside the
                    // TextView.
                    holder.internal_remarks.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.internal_remarks.setText(mSpan);
                } else {
                    holder.internal_remarks.setText(submittedCases.get(position).getInternal_remarks());
                }
                holder.internal_status.setText(submittedCases.get(position).getInternal_status());

            }


            else if(submittedCases.get(position).getHold()==1 &&  !submittedCases.get(position).getStage().equalsIgnoreCase("Completed")
                    && !submittedCases.get(position).getStage().equalsIgnoreCase("Rejected"))
            {
                // A hold on a case that is neither Completed nor Rejected is labelled Hold by FE
                // in yellow, with the same 24-character cut for hold remarks. Without hold remarks
                // the row stays INVISIBLE.
                if(!submittedCases.get(position).getHold_remarks().equalsIgnoreCase("")) {
                    holder.internal_tablerow.setVisibility(View.VISIBLE);
                    holder.status_tv.setText(getString(R.string.status));
                    holder.internal_status.setText("Hold by FE");
                    holder.internal_status.setTextColor(getResources().getColor(R.color.yellow));
                    holder.remarks_tv.setText(getString(R.string.remark));
                    if (submittedCases.get(position).getHold_remarks() != null && submittedCases.get(position).getHold_remarks().length() > 24) {
                        String remark = submittedCases.get(position).getHold_remarks().substring(0, 10) + "... Read More";
                        SpannableString mSpan = new SpannableString(remark);
                        mSpan.setSpan(new RelativeSizeSpan(0.8f), 14, 23, 0);
                        mSpan.setSpan(new ForegroundColorSpan(Color.BLUE), 14, 23, 0);


                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View textView) {
                                Validation validation = new Validation();
                                validation.alertMessageDialog(SubmittedCasesActivity.this, "Remarks!", submittedCases.get(position).getHold_remarks());
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                ds.setColor(Color.BLUE);
                                ds.setUnderlineText(true);
                            }
                        };
                        mSpan.setSpan(clickableSpan, 14, 23, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        holder.internal_remarks.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.internal_remarks.setText(mSpan);
                    }
                    else {
                        holder.internal_remarks.setText(submittedCases.get(position).getHold_remarks());
                    }
                    holder.internal_remarks.setTextColor(getResources().getColor(R.color.yellow));
                }
                else {
                    holder.internal_tablerow.setVisibility(View.INVISIBLE);
                }
            }
            else {
                holder.internal_tablerow.setVisibility(View.INVISIBLE);
            }
            // Thumbnails bypass Glide's disk and memory caches, so each bind loads the image
            // again. The document icon covers both loading and failure.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.document_icon);
            requestOptions.error(R.drawable.document_icon);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestOptions.skipMemoryCache(true);

            // The image is centre-cropped first and then given 12 px rounded corners.
            Glide.with(getApplicationContext()).applyDefaultRequestOptions(requestOptions)
                    .load(submittedCases.get(position).getImage()).transform(new CenterCrop(), new RoundedCorners(12))
                    .into(holder.imgCar);

            // An empty count is shown as 0.
            if (submittedCases.get(position).getImages_count().equals("0") || submittedCases.get(position).getImages_count().equals("")) {
                holder.txtImagestatus.setText("0");
            } else {
                holder.txtImagestatus.setText(submittedCases.get(position).getImages_count());
            }


            if (submittedCases.get(position).getVideos_count().equals("0") || submittedCases.get(position).getVideos_count().equals("")) {
                holder.imgVideoStatus.setImageResource(R.drawable.ic_video_not_uploaded);
            } else {
                holder.imgVideoStatus.setImageResource(R.drawable.ic_video_uploaded);
            }

            // The menu button is hidden only when all of these hold: no report, no image PDF, a
            // non-zero hold value, and either no fee or payment_status_id 1. If any one fails, it
            // is shown.
            if (submittedCases.get(position).getReport().equals("") && submittedCases.get(position).getImage_pdf_report().equals("") && submittedCases.get(position).getHold() != 0 && (submittedCases.get(position).getTotal_fee().equals("") || submittedCases.get(position).getPayment_status_id() == 1)) {
                holder.imgMenu.setVisibility(View.GONE);
            } else {
                holder.imgMenu.setVisibility(View.VISIBLE);
            }

            holder.imgMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMenuDialog(position, submittedCases);
                }
            });
            holder.imgFraud.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateFraudCaseDialog(submittedCases.get(position), "FraudCase", position);
                }
            });

            // The thumbnail opens the image viewer only for cases without a report. Cases with
            // entries in all_images pass that list in the bundle under "images"; otherwise a toast
            // says there are no images.
            holder.imgCar.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (submittedCases != null && submittedCases.size() > 0) {

                        if (submittedCases.get(position).getReport().equals("")) {

                            if (submittedCases.get(position).getAll_images() != null && submittedCases.get(position).getAll_images().size() > 0) {
                                try {
                                    Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Cases|Zoom Images click", submittedCases.get(position).getProposal_id().replace("/", "-"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                Bundle zoom = new Bundle();
                                Intent in = new Intent(SubmittedCasesActivity.this, ZoomImageAct.class);
                                zoom.putSerializable("images", submittedCases.get(position).getAll_images());
                                in.putExtras(zoom);
                                startActivity(in);
                            } else {
                                Toast.makeText(SubmittedCasesActivity.this, getString(R.string.no_images), Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                }
            });

        }

        /**
         * Counts the list being shown, which after a search is only the matches.
         */
        @Override
        public int getItemCount() {
            return submittedCases.size();
        }

        /**
         * Returns a fresh Filter on each call. Android runs performFiltering on a worker thread
         * and publishResults on the UI thread.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // Case-insensitive substring match on proposal id, registration number and
                    // secondary case id. Example: "MH12" is lowered to "mh12" and matches a row
                    // whose reg_no is "MH12AB1234". An empty query returns mFilteredList itself.
                    String charString = charSequence.toString().toLowerCase();
                    List<SubmittedCases> result;
                    if (charString.isEmpty()) {
                        result = mFilteredList;

                    } else {
                        ArrayList<SubmittedCases> filteredList = new ArrayList<>();
                        for (SubmittedCases row : mFilteredList) {
                            if (row.getProposal_id().toLowerCase().contains(charString) || row.getReg_no().toLowerCase().contains(charString)
                                    || row.getSecondary_case_id().toLowerCase().contains(charString)) {
                                filteredList.add(row);

                            }
                        }
                        result = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = result;
                    return filterResults;

                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                    // Replacing submittedCases changes what getItemCount and onBindViewHolder
                    // read. A null result becomes an empty list.
                    submittedCases = (ArrayList<SubmittedCases>) filterResults.values;
                    if (submittedCases == null)
                        submittedCases = new ArrayList<>();

                    SubmitCasesAdapter.this.notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Builds the action sheet for one case. The list passed in is the adapter's list, and position
     * indexes it.
     */
    public void showMenuDialog(final int position, final List<SubmittedCases> submittedCases) {
        LocaleManager.setLocale(this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(SubmittedCasesActivity.this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.dialog_choose_payment);

        final TextView btnConfirm = (TextView) alert_dialog.findViewById(R.id.txt_payment_confirm);
        final TextView btnResend = (TextView) alert_dialog.findViewById(R.id.txt_resend);
        final TextView image_pdf_report = (TextView) alert_dialog.findViewById(R.id.image_pdf_report);
        final TextView txt_link = (TextView) alert_dialog.findViewById(R.id.txt_link);
        final TextView txt_hold_case = (TextView) alert_dialog.findViewById(R.id.txt_hold_case);
        final TextView txt_fraud_case = alert_dialog.findViewById(R.id.txt_fraud_case);
        final View image_view = alert_dialog.findViewById(R.id.image_view);
        final View payment_view = alert_dialog.findViewById(R.id.payment_view);
        final View resend_view = alert_dialog.findViewById(R.id.resend_view);
        final View hold_case_view = alert_dialog.findViewById(R.id.hold_case_view);
        final View fraud_case_view = alert_dialog.findViewById(R.id.fraud_case_view);
        final LinearLayout ll_close = (LinearLayout) alert_dialog.findViewById(R.id.ll_close);


        // payment_status_id 0 or 2 offers only the resend link, 1 offers neither payment action,
        // and 3 offers both. Other values leave the layout defaults.
        switch (submittedCases.get(position).getPayment_status_id()) {
            case 0:
            case 2:
                btnResend.setVisibility(View.VISIBLE);
                resend_view.setVisibility(View.VISIBLE);
                btnConfirm.setVisibility(View.GONE);
                payment_view.setVisibility(View.GONE);
                break;

            case 1:
                btnConfirm.setVisibility(View.GONE);
                btnResend.setVisibility(View.GONE);
                resend_view.setVisibility(View.GONE);
                payment_view.setVisibility(View.GONE);
                break;

            case 3:
                btnConfirm.setVisibility(View.VISIBLE);
                btnResend.setVisibility(View.VISIBLE);
                resend_view.setVisibility(View.VISIBLE);
                payment_view.setVisibility(View.VISIBLE);
                break;

        }

        // When the show_payment_flow preference is "n", the confirm action is shown whatever the
        // status.
        if (Pref.getIn().getShow_payment_flow().equalsIgnoreCase("n")) {
            btnConfirm.setVisibility(View.VISIBLE);
            payment_view.setVisibility(View.VISIBLE);
        }
        // This check runs last and wins: a status id of 1, or a fee that is empty or "0", hides
        // both payment actions. Example: status 0, preference "n" and fee "500" show resend and
        // confirm; the same case with fee "0" shows neither.
        if (submittedCases.get(position).getPayment_status_id() == 1 || submittedCases.get(position).getTotal_fee().equalsIgnoreCase("") || submittedCases.get(position).getTotal_fee().equalsIgnoreCase("0")) {
            btnConfirm.setVisibility(View.GONE);
            payment_view.setVisibility(View.GONE);
            btnResend.setVisibility(View.GONE);
            resend_view.setVisibility(View.GONE);
        }

        if (!submittedCases.get(position).getReport().equals("")) {
            txt_link.setVisibility(View.VISIBLE);
            image_view.setVisibility(View.VISIBLE);
            txt_link.setText(getString(R.string.submitted_download_report));
            txt_link.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    alert_dialog.dismiss();
                    try {
                        Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Cases|Download Pdf click", submittedCases.get(position).getProposal_id().replace("/", "-"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Slashes in the proposal id are replaced so it can serve as a file name:
                        // "AB/12/3" becomes "AB-12-3" and is later saved as AB-12-3.pdf. case_id
                        // and url are kept in fields for the permission and folder-picker
                        // callbacks.
                        case_id = submittedCases.get(position).getProposal_id().replace("/", "-");
                        url = submittedCases.get(position).getReport();
                        // From Android 10 the file is written into a folder granted through the
                        // storage access framework. The download starts here only when
                        // appPerm.openDocumentTree() returns true, and onActivityResult also
                        // starts it when a folder comes back for REQUEST_CODE. Older versions need
                        // the storage permission first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (appPerm.openDocumentTree())
                                getPdfFile(case_id, url);
                        } else {
                            getPermissionStorage(case_id, url);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            txt_link.setVisibility(View.GONE);
        }

        if (!submittedCases.get(position).getImage_pdf_report().equals("")) {
            image_pdf_report.setVisibility(View.VISIBLE);

            image_pdf_report.setText(getString(R.string.submitted_download_images));

            image_pdf_report.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    alert_dialog.dismiss();

                    try {
                        Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Cases|Download Images click", submittedCases.get(position).getProposal_id().replace("/", "-"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The image report is not downloaded; its URL goes to a PDF viewer app,
                        // and a missing viewer leads to a toast. NO_HISTORY keeps the viewer out
                        // of the back stack once the user leaves it.
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.setDataAndType(Uri.parse(submittedCases.get(position).getImage_pdf_report()), "application/pdf");
                        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SubmittedCasesActivity.this, getString(R.string.pls_install_pdf_viewer), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            image_pdf_report.setVisibility(View.GONE);
        }

        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
                resendLinkDialog(position, submittedCases);
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
                paymentInfoDialog(position, submittedCases);
            }
        });
        // Hold is offered only for cases not yet on hold and neither Completed nor Rejected, and
        // never when isIsMnova is set.
        if (submittedCases.get(position).getHold() == 0 && !submittedCases.get(position).getStage().equalsIgnoreCase("Completed") && !submittedCases.get(position).getStage().equalsIgnoreCase("Rejected")) {
            txt_hold_case.setVisibility(View.VISIBLE);
            hold_case_view.setVisibility(View.VISIBLE);
        } else {
            txt_hold_case.setVisibility(View.GONE);
            hold_case_view.setVisibility(View.GONE);
        }
        if (Pref.getIn().isIsMnova()) {
            txt_hold_case.setVisibility(View.GONE);
            hold_case_view.setVisibility(View.GONE);
        }

        txt_hold_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
                updateCaseRemark(submittedCases.get(position), "HoldCase", position);
            }
        });
        // From this sheet, marking a case suspicious goes through the remark dialog. The remarks
        // typed there are not sent, because updateCaseStatus adds remarks only for HoldCase.
        txt_fraud_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
                updateCaseRemark(submittedCases.get(position), "FraudCase", position);
            }
        });
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        // The sheet is not shown once the activity is finishing, so no window is attached to a
        // finishing activity.
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Asks for a mandatory remark and passes it, trimmed, with remarksFor to updateCaseStatus. The
     * title uses the secondary case id when one is present.
     */
    private void updateCaseRemark(SubmittedCases submittedCases, String remarksFor, final int position) {

        LocaleManager.setLocale(this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(SubmittedCasesActivity.this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.setContentView(R.layout.bt_dialog_update_remarks);

        final Button button_submit = (Button) alert_dialog.findViewById(R.id.btn_submit);
        final TextView remarks = (TextView) alert_dialog.findViewById(R.id.remarks);
        final TextView alert_title = (TextView) alert_dialog.findViewById(R.id.alert_title);
        final TextInputLayout tl_remark = (TextInputLayout) alert_dialog.findViewById(R.id.tl_remark);
        final LinearLayout ll_close = (LinearLayout) alert_dialog.findViewById(R.id.ll_close);

        if (submittedCases.getSecondary_case_id().equalsIgnoreCase("")) {
            alert_title.setText(submittedCases.getProposal_id());
        } else {
            alert_title.setText(submittedCases.getSecondary_case_id());
        }
        // Closing only logs an event; no request is sent.
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    Utility.eventTrack(SubmittedCasesActivity.this, "SubmittedCases", "Submitted Case|Hold case|Close", submittedCases.getId() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alert_dialog.dismiss();
            }
        });
        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The error clears once one character is typed and returns when the field is
                // emptied. Submit applies the stricter trimmed check, so spaces alone are
                // rejected.
                if (remarks.getText().toString().length() >= 1) {
                    tl_remark.setError("");
                } else {
                    tl_remark.setError(getString(R.string.remarks_mandatory));
                }
            }
        });
        button_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The event is logged before validation, so every tap counts even when the
                    // remark is empty.
                    Utility.eventTrack(SubmittedCasesActivity.this, "SubmittedCases", "Submitted Case|Hold case | Remark Send", submittedCases.getId() + "");
                    if (!remarks.getText().toString().trim().equals("")) {
                        alert_dialog.dismiss();
                        updateCaseStatus(submittedCases, position, remarksFor, remarks.getText().toString().trim());

                    } else {
                        tl_remark.setError(getString(R.string.remarks_mandatory));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (!alert_dialog.isShowing())
            alert_dialog.show();

    }

    /**
     * Yes/no confirmation for marking a case suspicious. Yes sends the request only when online,
     * and the dialog closes either way.
     */
    private void updateFraudCaseDialog(final SubmittedCases submittedCases, final String remarksFor, final int position) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(true, getString(R.string.alert_title), getString(R.string.fraud_case_alert), getResources().getString(R.string.no), getResources().getString(R.string.yes));
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (Utility.checkInternetConnection(SubmittedCasesActivity.this))
                    updateCaseStatus(submittedCases, position, remarksFor, "");
                else {
                    Toast.makeText(SubmittedCasesActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                }
                alert_dialog.dismiss();
            }
        });
        alert_dialog.show();
    }


    /**
     * Posts a hold (action_flag 1 with remarks) or a suspicious mark (action_flag 2, for any other
     * remarksFor) for one case. On status 1 it updates the row at pos in the list currently shown,
     * not the submittedCasesDtl argument. It then redraws only that row and shows the server's
     * msg.
     */
    public void updateCaseStatus(final SubmittedCases submittedCasesDtl, final int pos, String remarksFor, String remarks) {

        HashMap<String, String> params = new HashMap<>();
        params.put("case_id", submittedCasesDtl.getProposal_id());
        params.put("employee_id", Pref.getIn().getEmp_id());

        if (remarksFor.equals("HoldCase")) {
            params.put("action_flag", "1");
            params.put("remarks", remarks);
        } else {
            params.put("action_flag", "2");
        }

        params.put("action", getResources().getString(R.string.case_hold_suspicious));

        RetrofitClient.getInstance().apiCall(this, params, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");

                    if (status == 1) {
                        try {

                            if (remarksFor.equals("HoldCase")) {
                                submittedCases.get(pos).setHold(1);
                                submittedCases.get(pos).setHold_remarks(remarks);
                            } else {
                                submittedCases.get(pos).setSuspicious(1);
                            }
                            casesAdapter.notifyItemChanged(pos);

                            Bt_Dialog alert_dialog = new Bt_Dialog(SubmittedCasesActivity.this);
                            alert_dialog.setdata(true, getString(R.string.alert_title), jsonObject.getString("msg"), "", getResources().getString(R.string.ok));
                            alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View view) {
                                    alert_dialog.dismiss();
                                }
                            });
                            alert_dialog.show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        // Status 90 forces a logout. Other statuses go to
                        // Utility.apiErrorStatusRes, not to the static method of the same name in
                        // this class.
                        Utility.forceLogoutAlert(SubmittedCasesActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else
                        Utility.apiErrorStatusRes(SubmittedCasesActivity.this, status, jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                // The error title uses the add-case wording when no caseName preference is set.
                // Otherwise it is "add" followed by the case word, with the isIsMnova variant
                // preferred.
                Validation validation = new Validation();
                if (Pref.getIn().getCaseName().equals("")) {
                    if (Pref.getIn().isIsMnova()) {
                        validation.showErrorAlert(getString(R.string.add_case_mnova), res, SubmittedCasesActivity.this, null, null);
                    } else {
                        validation.showErrorAlert(getString(R.string.add_case), res, SubmittedCasesActivity.this, null, null);
                    }
                } else if (Pref.getIn().isIsMnova()) {
                    validation.showErrorAlert(getString(R.string.add) + " " + getString(R.string.case_text_mnova), res, SubmittedCasesActivity.this, null, null);
                } else
                    validation.showErrorAlert(getString(R.string.add) + " " + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()), res, SubmittedCasesActivity.this, null, null);
            }
        });
    }


    /**
     * Offline payment confirmation. It needs a payment mode and a non-empty remark, then sends the
     * case's payment identifiers through updatePaymentInfo with from = 2.
     */
    public void paymentInfoDialog(final int pos, final List<SubmittedCases> submittedCasesList) {
        try {
            Utility.eventTrack(this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Case|Offline payment confirmation", submittedCasesList.get(pos).getProposal_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final SubmittedCases submittedcases = submittedCasesList.get(pos);
        LocaleManager.setLocale(this);

        final BottomSheetDialog alert_dialog = new BottomSheetDialog(SubmittedCasesActivity.this.context, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setContentView(R.layout.bt_dialog_payment);
        alert_dialog.setCancelable(false);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        final TextView save_btn = (TextView) alert_dialog.findViewById(R.id.btn_ok);
        final TextView edittexterror = (TextView) alert_dialog.findViewById(R.id.edittexterror);
        final TextView edittextamount = (TextView) alert_dialog.findViewById(R.id.edittextamount);

        // The fee is shown only when the case has one.
        if (submittedCasesList.get(pos).getTotal_fee().equalsIgnoreCase(""))
            edittextamount.setVisibility(View.GONE);
        else {
            edittextamount.setText(submittedCasesList.get(pos).getTotal_fee());
            edittextamount.setVisibility(View.VISIBLE);
        }
        final LinearLayout ll_close = (LinearLayout) alert_dialog.findViewById(R.id.ll_close);
        final TextInputLayout tl_remark = (TextInputLayout) alert_dialog.findViewById(R.id.tl_remark);
        final EditText remarks = (EditText) alert_dialog.findViewById(R.id.remarks);
        final RadioGroup radioGroup = (RadioGroup) alert_dialog.findViewById(R.id.radioGroup);


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                edittexterror.setVisibility(View.INVISIBLE);

                // The mode is read from the button text: exactly "Cash" gives 1, and any other
                // text gives 2.
                if (((RadioButton) group.findViewById(checkedId)).getText().equals("Cash")) {
                    payment_mode = 1;
                    try {
                        Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Case|Offline payment confirmation|Cash", submittedCasesList.get(pos).getProposal_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    payment_mode = 2;
                    try {
                        Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Case|Offline payment confirmation|Cheque", submittedCasesList.get(pos).getProposal_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Case|Offline payment confirmation|Close", submittedCasesList.get(pos).getProposal_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alert_dialog.dismiss();
            }
        });
        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (remarks.getText().toString().length() >= 1) {
                    tl_remark.setError("");
                } else {
                    tl_remark.setError(getString(R.string.screen1_pls_enter_review));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        save_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                try {
                    Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Case|Offline payment confirmation|Save", submittedCasesList.get(pos).getProposal_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Checks run in order. With no mode selected, edittexterror is shown; with an
                // empty remark, the field error is shown. Spaces count as text in this check.
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    edittexterror.setVisibility(View.VISIBLE);
                } else if (remarks.getText().toString().length() >= 1) {

                    edittexterror.setVisibility(View.INVISIBLE);

                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("payment_id", submittedcases.getPayment_id());
                    hashMap.put("mobile", submittedcases.getPayment_mobile());
                    hashMap.put("order_id", submittedcases.getOrder_id());
                    hashMap.put("case_id", submittedcases.getProposal_id());
                    // payment_mode comes from the activity field set by the radio listener. The
                    // check above guarantees a button is checked at this point.
                    hashMap.put("payment_mode", payment_mode + "");
                    hashMap.put("remarks", remarks.getText().toString());

                    alert_dialog.dismiss();
                    // The cast holds because every value assigned to the adapter's list in this
                    // class is an ArrayList.
                    updatePaymentInfo(pos, (ArrayList<SubmittedCases>) submittedCasesList, hashMap, 2);
                } else {
                    tl_remark.setError(getString(R.string.screen1_pls_enter_review));
                }


            }
        });
        alert_dialog.show();
    }

    /**
     * Resend-payment-link sheet. The stored mobile number is prefilled and locked until the end
     * icon is tapped, then sent with the payment ids through updatePaymentInfo with from = 1.
     */
    public void resendLinkDialog(final int pos, final List<SubmittedCases> submittedCasesList) {
        try {
            Utility.eventTrack(this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Case|Resend Payment Link", submittedCasesList.get(pos).getProposal_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final SubmittedCases submittedcases = submittedCasesList.get(pos);
        LocaleManager.setLocale(this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(SubmittedCasesActivity.this.context, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setCancelable(false);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bt_dialog_resend_paylink);

        final TextInputLayout tl_mobile = (TextInputLayout) alert_dialog.findViewById(R.id.tl_mobile);
        final TextView save_btn = (TextView) alert_dialog.findViewById(R.id.btn_ok);
        final EditText mobile = (EditText) alert_dialog.findViewById(R.id.mobile);
        final LinearLayout ll_close = (LinearLayout) alert_dialog.findViewById(R.id.ll_close);

        mobile.setText(submittedcases.getPayment_mobile());
        mobile.setEnabled(false);
        mobile.setTextColor(getResources().getColor(R.color.gray));
        tl_mobile.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap unlocks the field and turns the icon into a clear button; later
                // taps empty the field.
                if (mobile.isEnabled()) {
                    mobile.setText("");
                } else {
                    try {
                        Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Case|Resend Payment Link|EDIT", submittedCasesList.get(pos).getProposal_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mobile.setEnabled(true);
                    mobile.setFocusable(true);
                    tl_mobile.setEndIconDrawable(R.drawable.ic_bt_clear_24);
                    mobile.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        // Set again before the watcher is attached, so the prefill does not trigger it.
        mobile.setText(submittedcases.getPayment_mobile());
        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Live hint: 10 or more characters clear the error, a blank field gets the
                // enter-mobile message, and anything else gets the correct-mobile message.
                // Example: "98765" gets the correct-mobile message. Save accepts exactly 10
                // characters, so an 11-character entry clears the hint but is refused on save.
                if (mobile.getText().toString().length() >= 10) {
                    tl_mobile.setError("");
                } else if (mobile.getText().toString().trim().length() == 0) {
                    tl_mobile.setError(getString(R.string.screen1_pls_enter_mobile));
                } else {
                    tl_mobile.setError(getString(R.string.screen1_pls_enter_correct_mobile));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                try {
                    Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Case|Resend Payment Link|Cancel", submittedCasesList.get(pos).getProposal_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        save_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v1) {
                try {
                    Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Case|Resend Payment Link|Send", submittedCasesList.get(pos).getProposal_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mobile.getText().toString().length() != 10) {
                    tl_mobile.setError(getString(R.string.screen1_pls_enter_correct_mobile));
                } else {
                    tl_mobile.setError("");


                    final HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("payment_id", submittedcases.getPayment_id());
                    hashMap.put("mobile", mobile.getText().toString());
                    hashMap.put("order_id", submittedcases.getOrder_id());
                    hashMap.put("case_id", submittedcases.getProposal_id());
                    alert_dialog.dismiss();
                    updatePaymentInfo(pos, (ArrayList<SubmittedCases>) submittedCasesList, hashMap, 1);

                }
            }
        });
        alert_dialog.show();
    }

    /**
     * Checks the storage permission for the running version: READ_MEDIA_IMAGES from Android 13,
     * WRITE_EXTERNAL_STORAGE before. If granted, it downloads at once. Otherwise it requests the
     * permission, and onRequestPermissionsResult continues with the case_id and url fields.
     * Returns false on every path.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getPermissionStorage(String case_id, String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.READ_MEDIA_IMAGES},
                        PERMISSION_REQUEST_STORAGE);
            }
            else {
                getPdfFile(case_id, url);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_STORAGE);
            }
            else {
                getPdfFile(case_id, url);
            }
        }
        return false;
    }

    /**
     * File-name stem for the pending download. It is set when the report link is tapped and read
     * by the permission and folder callbacks.
     */
    String case_id = "";

    @SuppressLint("MissingSuperCall")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                // Only the first entry is checked, which matches the single permission requested
                // above. grantResults[0] is read only after permissions is known to be non-empty.
                if (permissions != null && permissions.length > 0 && permissions[0].equals(android.Manifest.permission.READ_MEDIA_IMAGES)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPdfFile(case_id, url);
                }
            }
            else {
                if (permissions != null && permissions.length > 0 && permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getPdfFile(case_id, url);
                }
            }
        }
    }

    /**
     * Download state shared by the AsyncTask, the download dialog's buttons and the notification.
     * path holds the document URI string from Android 10 on, pdfFile_sdCard holds the file before
     * that, and externalpath holds the folder name shown in the saved toast.
     */
    private File pdfFile_sdCard = null;
    String tv_header_pdf = "";
    String path = "";
    String externalpath = "";
    OnProgressBarListener progressBarListener;
    private NumberProgressBar progressbar_download;
    private StrorePdfFileProgress async_storePdf;
    TextView tv_msg_pdf;
    public CustomDialog customLoader;
    DocumentFile documentFile;
    File file;

    /**
     * Each call starts a new task. The field keeps the latest one so the dialog can cancel it.
     */
    private void getPdfFile(String case_id, String url) {
        async_storePdf = new StrorePdfFileProgress(url, case_id);
        async_storePdf.execute();

    }


    /**
     * Downloads the report URL into a new PDF named after the case. onPreExecute shows a loader,
     * and doInBackground prepares the target and streams the body, switching to the numbered
     * progress dialog when the size is known. onPostExecute then reveals the share, save and open
     * buttons.
     */
    private class StrorePdfFileProgress extends AsyncTask<String, Integer, String> {

        String str_report_url = "";
        String file_name;

        private StrorePdfFileProgress(String report_url, String file_name) {
            str_report_url = report_url;
            this.file_name = file_name;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                // onPreExecute already runs on the UI thread, so runOnUiThread runs the loader
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showProgressDialog_Loader(SubmittedCasesActivity.this, getString(R.string.loading), getString(R.string.screen1_pls_wait_loading));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... Url) {

            // file_name starts as the case id, so "AB-12-3" is saved as "AB-12-3.pdf".
            file_name = file_name + ".pdf";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the target folder is the tree URI saved under folder_uri.
                // externalpath takes the part of its path after the last ':', which is the folder
                // named in the save toast.
                DocumentFile pickedDir = DocumentFile.fromTreeUri(SubmittedCasesActivity.this, Uri.parse(SpUtil.getString("folder_uri", "")));
                path = Uri.parse(SpUtil.getString("folder_uri", "")).getPath();
                externalpath = path.substring(path.lastIndexOf(":") + 1, path.length());
                // A file with the same name is deleted first, so each download replaces the
                // previous copy.
                DocumentFile fileExist = pickedDir.findFile(file_name);
                if (pickedDir.findFile(file_name) != null) {
                    if (fileExist.isFile() && fileExist.exists()) {
                        fileExist.delete();
                    }
                }
                documentFile = pickedDir.createFile("*/pdf", file_name);
                if (documentFile != null) {
                    // path becomes the new document's URI string, used later for share, open,
                    // delete and the notification.
                    path = documentFile.getUri().toString();
                }

            } else {
                // Before Android 10 the file goes to the Documents folder at the root of external
                // storage, created if missing. An existing copy is deleted and an empty file is
                // created in its place.
                File folder = new File(Environment.getExternalStorageDirectory() + "/" + "Documents");
                externalpath = "Documents";
                boolean success = true;
                if (!folder.exists()) {
                    success = folder.mkdir();
                }

                if (success) {
                    // pdfFile_sdCard is assigned only when the folder exists or was just created.
                    pdfFile_sdCard = new File(folder.getAbsolutePath(), file_name);
                }
                if (pdfFile_sdCard != null && pdfFile_sdCard.exists()) {
                    pdfFile_sdCard.delete();
                }
                try {
                    pdfFile_sdCard.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            HttpURLConnection connection = null;
            InputStream inputstream = null;
            FileOutputStream fileOutputStream = null;
            ParcelFileDescriptor pfd = null;
            try {
                URL url = new URL(str_report_url);
                // The connection is wrapped by Firebase Performance so the request is recorded.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();
                inputstream = connection.getInputStream();
                int lenghtOfFile = connection.getContentLength();
                long total = 0;
                // The numbered dialog replaces the loader only when the server reports a positive
                // Content-Length. With an unknown length, the loader stays up.
                if (lenghtOfFile > 0) {
                    Utility.dismissDialog_Loader(SubmittedCasesActivity.this);
                    tv_header_pdf = "Report";
                    ShowProgressDialogDownload();
                }
                // 1 MB read buffer. Progress is the percentage of bytes written: for a
                // 2,000,000-byte file, the first full read gives 1,048,576 * 100 / 2,000,000 = 52.
                byte[] buffer = new byte[1024 * 1024];
                int bufferLength = 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From Android 10 the bytes are written through a file descriptor opened in
                    // write mode on the new document's URI.
                    pfd = getContentResolver().
                            openFileDescriptor(documentFile.getUri(), "w");
                    fileOutputStream = new FileOutputStream(pfd.getFileDescriptor());
                    while ((bufferLength = inputstream.read(buffer)) > 0) {
                        total += bufferLength;
                        publishProgress((int) ((total * 100) / lenghtOfFile));
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                    fileOutputStream.close();
                    pfd.close();
                } else {
                    fileOutputStream = new FileOutputStream(pdfFile_sdCard);
                    while ((bufferLength = inputstream.read(buffer)) > 0) {
                        total += bufferLength;
                        publishProgress((int) ((total * 100) / lenghtOfFile));
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                    fileOutputStream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success and after an exception alike. closeQuietly skips nulls, and
                // closing a stream that was already closed has no effect.
                closeQuietly(fileOutputStream);
                closeQuietly(pfd);
                closeQuietly(inputstream);
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Values come from publishProgress and arrive on the UI thread. The bar exists only
            // after the download dialog has been built.
            if (progressbar_download != null)
                progressbar_download.setProgress(progress[0]);

        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // A non-null progressbar_download leads to the buttons and divider appearing and the
            // message switching to downloaded. Otherwise a download-failed toast is shown.
            if (!isFinishing()) {
                Utility.dismissDialog_Loader(SubmittedCasesActivity.this);
                if (progressbar_download != null) {
                    progressbar_download.setVisibility(View.GONE);

                    btn_share_pdf.setVisibility(View.VISIBLE);
                    btn_save_pdf.setVisibility(View.VISIBLE);
                    btn_open_pdf.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    String msg = getString(R.string.your) + tv_header_pdf + getString(R.string.has_been_downloded) + "\n"
                            + (getString(R.string.open_reprt_right_away));
                    tv_msg_pdf.setText(msg);

                } else {
                    Toast.makeText(SubmittedCasesActivity.this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }

    }


    /**
     * Closes a stream, doing nothing for null and only printing any IOException.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable == null)
            return;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a file by path and prints the outcome. The download dialog uses it to remove the
     * file held in pdfFile_sdCard.
     */
    public void deleteImage(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.delete()) {
                System.out.println("Image Deleted at:" + filePath);
            } else {
                System.out.println("not able to delete Image at:" + filePath);
            }
        } else {
            System.out.println("Image not exist at:" + filePath);
        }
    }

    /**
     * Divider revealed together with the buttons once a download completes.
     */
    View view2;
    /**
     * Builds and shows the full-screen download dialog, dismissing any one already showing, and
     * wires its buttons. It runs on the UI thread through ShowProgressDialogDownload. It sets
     * progressbar_download, tv_msg_pdf, the three buttons and view2, which onProgressUpdate and
     * onPostExecute then use.
     */
    Runnable runShowLoader_download = new Runnable() {

        @Override
        public void run() {
            try {
                View v = getLayoutInflater().inflate(R.layout.custom_loader_download, null);

                if (customLoader != null && customLoader.isShowing()) {
                    customLoader.dismiss();
                }
                customLoader = new CustomDialog(SubmittedCasesActivity.this, v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
                customLoader.show();
                customLoader.setCancelable(true);

                customLoader.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        customLoader.dismiss();
                    }
                });
                customLoader.setOnKeyListener(new Dialog.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Back cancels the task, closes the dialog and deletes the file held in
                        // pdfFile_sdCard, catching any error. Every key returns true, so the
                        // dialog consumes all key events.
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK: {
                                async_storePdf.cancel(true);
                                HideProgressDialogueDownload();
                                try {
                                    String path = pdfFile_sdCard.getPath();
                                    deleteImage(path);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }

                        return true;
                    }
                });
                progressbar_download = (NumberProgressBar) v.findViewById(R.id.progress_download);
                progressbar_download.setReachedBarColor(Color.parseColor("#CC0000"));
                progressbar_download.setProgressTextColor(Color.parseColor("#CC0000"));
                progressbar_download.setOnProgressBarListener(progressBarListener);

                tv_msg_pdf = (TextView) v.findViewById(R.id.LB_msz);
                tv_msg_pdf.setText(getString(R.string.downloading) + tv_header_pdf);
                ((TextView) v.findViewById(R.id.LB_msz_header)).setText(tv_header_pdf);

                ImageView img_close_popup = (ImageView) v.findViewById(R.id.img_close_popup);
                btn_share_pdf = (Button) v.findViewById(R.id.btn_share_pdf);
                btn_save_pdf = (Button) v.findViewById(R.id.btn_save_pdf);
                btn_open_pdf = (Button) v.findViewById(R.id.btn_open_pdf);
                view2 = v.findViewById(R.id.view2);


                btn_share_pdf.setOnClickListener(new OnSingleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        HideProgressDialogueDownload();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                            // From Android 10 the share intent carries the document URI directly.
                            Uri u = Uri.parse(path);
                            Intent intentShareFile = new Intent();
                            intentShareFile.setAction(Intent.ACTION_SEND);
                            intentShareFile.setType("application/pdf");
                            intentShareFile.putExtra(Intent.EXTRA_STREAM, u);
                            startActivity(intentShareFile);
                        } else {
                            Uri uri = FileProvider.getUriForFile(SubmittedCasesActivity.this, getApplicationContext().getPackageName() + ".provider", new File(pdfFile_sdCard.getAbsolutePath()));
                            if (pdfFile_sdCard.exists()) {
                                Intent intentShareFile = new Intent();
                                intentShareFile.setAction(Intent.ACTION_SEND);
                                intentShareFile.setType("application/pdf");
                                intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(intentShareFile);
                            } else {
                                Toast.makeText(SubmittedCasesActivity.this, getString(R.string.no_file_to_share), Toast.LENGTH_LONG).show();
                            }
                        }


                    }
                });


                btn_save_pdf.setOnClickListener(new OnSingleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        // Save only closes the dialog, posts a notification and names the folder;
                        // the file is already written.
                        HideProgressDialogueDownload();
                        generateLocalNotification();
                        Toast.makeText(SubmittedCasesActivity.this, getString(R.string.file_sus_saved) + externalpath + getString(R.string.folder), Toast.LENGTH_LONG).show();
                    }
                });

                btn_open_pdf.setOnClickListener(new OnSingleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        HideProgressDialogueDownload();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                uri = Uri.parse(path);
                            } else {
                                // Before Android 10 a FileProvider URI is built with the package
                                // name plus ".provider" as authority; the share action does the
                                // same, and only when the file exists.
                                uri = FileProvider.getUriForFile(SubmittedCasesActivity.this, getApplicationContext().getPackageName() + ".provider", new File(pdfFile_sdCard.getAbsolutePath()));
                            }
                            intent.setDataAndType(uri, "application/pdf");
                            // Lets the viewer read the content URI it is handed.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(SubmittedCasesActivity.this, getString(R.string.pls_install_pdf_viewer), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                img_close_popup.setOnClickListener(new OnSingleClickListener() {

                    @Override
                    public void onSingleClick(View v) {
                        // Close cancels the task and deletes what was written: the document by URI
                        // from Android 10, the file by path before that.
                        async_storePdf.cancel(true);
                        HideProgressDialogueDownload();
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Uri u = Uri.parse(path);
                                DocumentFile.fromSingleUri(SubmittedCasesActivity.this, u).delete();
                            } else {
                                String path = pdfFile_sdCard.getPath();
                                deleteImage(path);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    };

    /**
     * Called from doInBackground, so the dialog is built on the UI thread through runOnUiThread.
     */
    public void ShowProgressDialogDownload() {
        runOnUiThread(runShowLoader_download);
    }

    /**
     * Dismisses the download dialog on the UI thread and drops the reference to it.
     */
    public void HideProgressDialogueDownload() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (customLoader != null && customLoader.isShowing()) {
                        customLoader.dismiss();
                    }
                    customLoader = null;

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static counter, so each saved report gets its own notification id and PendingIntent request
     * code within the process.
     */
    private static int notification_id = 1;

    private static final String REPORT_CHANNEL_ID = "adroitauto";

    private void generateLocalNotification() {
        Intent intent = new Intent(this, NotificationActivity.class);
        // NotificationActivity receives the document URI string from Android 10 on, and the
        // absolute file path before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            intent.putExtra("path", path);
        else
            intent.putExtra("path", pdfFile_sdCard.getAbsolutePath());

        // FLAG_IMMUTABLE is required for PendingIntents on apps targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notification_id, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, REPORT_CHANNEL_ID);
        mBuilder.setContentTitle(tv_header_pdf)
                .setSmallIcon(R.mipmap.meltevel_noti) // notification icon
                .setAutoCancel(true)
                .setContentText(getString(R.string.report_has_been_saved));

        mBuilder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist from Android 8 on. Creating a channel whose id already exists keeps that
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(REPORT_CHANNEL_ID, "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT));
        }
        mNotificationManager.notify(notification_id, mBuilder.build());
        notification_id = notification_id + 1;
    }

    /**
     * Sends each SearchView text change to the adapter filter. Any exception, such as one from a
     * missing adapter, is caught.
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                try {
                    casesAdapter.getFilter().filter(newText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });


    }


    /**
     * Wires the custom search action view. Typed text filters the loaded rows, clearing the text
     * or submitting a search reloads page 1, and collapsing the item clears the text.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.search_item, menu);

        final MenuItem searchItem = menu.findItem(R.id.search);
        // searchEditText is first assigned here; until then the scroll listener does not page.
        searchEditText = (EditText) MenuItemCompat.getActionView(searchItem).findViewById(R.id.edittext);
        ImageView searchIcon = (ImageView) MenuItemCompat.getActionView(searchItem).findViewById(R.id.searchicon);
        final ImageView clear = (ImageView) MenuItemCompat.getActionView(searchItem).findViewById(R.id.clear);
        clear.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                searchEditText.setText("");
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // A search action with text hides the keyboard and reloads page 1 with an empty
                // stage value, unless the list is being dragged.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                    if (!(searchEditText.getText().toString().length() == 0)) {
                        if (!scrollDetect) {
                            get_submittedCases(1, "");
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text changes are ignored during a drag. Non-empty text filters the rows already
                // loaded. Emptying the field restores the search icon and reloads page 1 with an
                // empty stage.
                if (!scrollDetect) {
                    if (!(s.length() == 0)) {
                        searchEditText.setCompoundDrawables(null, null, null, null);
                        clear.setVisibility(View.VISIBLE);
                        if (casesAdapter != null) {
                            casesAdapter.getFilter().filter(s);
                        }
                    } else {
                        searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_search_24, 0, 0, 0);
                        clear.setVisibility(View.GONE);
                        if (!scrollDetect) {
                            get_submittedCases(1, "");
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        searchIcon.setOnClickListener(new OnSingleClickListener() {

            @Override
            public void onSingleClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                // Same as the keyboard search action, plus an analytics event carrying the query.
                if (!(searchEditText.getText().toString().length() == 0)) {
                    if (!scrollDetect) {
                        get_submittedCases(1, "");

                        try {
                            Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Cases|Search Text button Search Click", searchEditText.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });


        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.search), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                try {
                    Utility.eventTrack(SubmittedCasesActivity.this, "Submitted Cases" + "|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Submitted Cases|Search Text button click", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // requestFocus is called twice, and the result of the second call decides whether
                // the keyboard is forced open.
                searchEditText.requestFocus();

                if (searchEditText.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                // Clearing the text fires the watcher, which reloads page 1 with an empty stage.
                if (!(searchEditText.getText().toString().length() == 0)) {
                    if (!scrollDetect) {
                        searchEditText.setText("");
                    }
                }
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onBackPressed() {


        // setFlags replaces the flags rather than adding to them, so the intent ends up with
        // NEW_TASK and CLEAR_TASK only. HomeActivity starts in a fresh task and this activity
        // finishes.
        Intent in = new Intent(SubmittedCasesActivity.this, HomeActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }


    /**
     * Posts either a payment-link resend (from = 1) or an offline payment update with mode and
     * remarks (from = 2). On status 1 or 29, the row at pos takes order_id, payment_id,
     * payment_mobile, payment_status and payment_status_id from data and is redrawn, so its menu
     * reflects the new payment state. Status 29 also shows the details message.
     */
    public void updatePaymentInfo(final int pos, final ArrayList<SubmittedCases> submittedCases, HashMap<String, String> param, final int from) {

        showProgressDialogSumit(getString(from == 1 ? R.string.assignedc_resend_payment_link : R.string.updating_payment_info) + "...");

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("payment_id", param.get("payment_id"));
        // The dialogs pass the number under "mobile", and it is sent as payment_mobile.
        hashMap.put("payment_mobile", param.get("mobile"));
        hashMap.put("order_id", param.get("order_id"));
        hashMap.put("case_id", param.get("case_id"));
        if (from == 2) {
            hashMap.put("action", getResources().getString(R.string.update_payment_status));
            hashMap.put("payment_mode", param.get("payment_mode"));
            hashMap.put("remarks", param.get("remarks"));
        } else {
            hashMap.put("action", getResources().getString(R.string.request_payment_link));
        }
        RetrofitClient.getInstance().apiCall(this, hashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int status = jsonObject.getInt("status");

                    if (status == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        SubmittedCases submittedcase = submittedCases.get(pos);
                        submittedcase.setOrder_id(data.getString("order_id"));
                        submittedcase.setPayment_id(data.getString("payment_id"));
                        submittedcase.setPayment_mobile(data.getString("payment_mobile"));
                        submittedcase.setPayment_status(data.getString("payment_status"));
                        submittedcase.setPayment_status_id(data.getInt("payment_status_id"));
                        // The same object was already changed in place; set writes it back, and
                        // notifyItemChanged redraws only that row.
                        submittedCases.set(pos, submittedcase);
                        casesAdapter.notifyItemChanged(pos);
                        Toast.makeText(SubmittedCasesActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();


                    } else if (status == 29) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(SubmittedCasesActivity.this, getString(R.string.payment_info), jsonObject.getString("details"));
                        JSONObject data = jsonObject.getJSONObject("data");
                        SubmittedCases submittedcase = submittedCases.get(pos);
                        submittedcase.setOrder_id(data.getString("order_id"));
                        submittedcase.setPayment_id(data.getString("payment_id"));
                        submittedcase.setPayment_mobile(data.getString("payment_mobile"));
                        submittedcase.setPayment_status(data.getString("payment_status"));
                        submittedcase.setPayment_status_id(data.getInt("payment_status_id"));
                        submittedCases.set(pos, submittedcase);
                        casesAdapter.notifyItemChanged(pos);
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(SubmittedCasesActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        apiErrorStatusRes(SubmittedCasesActivity.this, status, jsonObject);
                    }
                } catch (Exception e) {
                    // A parse error shows its message under the payment title. The finally block
                    // hides the loader on every path.
                    Validation validation = new Validation();
                    validation.alertMessageDialog(SubmittedCasesActivity.this, getString(R.string.payment_info), e.getMessage());
                } finally {
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String res) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.payment_info), res, SubmittedCasesActivity.this, null, null);
                dismissDialogSubmit();
            }
        });
    }

    /**
     * Shows a server error. Status 3 uses details as the title and the description of the last
     * validationerror entry as the message; other statuses show details under the alert title.
     * Example: with two validation errors, only the second description appears. A missing key is
     * caught, and then nothing is shown.
     */
    public static void apiErrorStatusRes(final Context ctx, final int status, JSONObject jsonObject) {
        Validation validation = new Validation();

        if (status == 3) {
            try {
                String msg1 = jsonObject.getString("details");
                JSONArray jsonArray_errors = jsonObject.getJSONObject("validationErrors").getJSONArray("validationerror");
                String msg2 = "";
                for (int k = 0; k < jsonArray_errors.length(); k++) {
                    JSONObject json_errors = jsonArray_errors.getJSONObject(k);
                    msg2 = json_errors.getString("description");
                }
                validation.alertMessageDialog(ctx, msg1, msg2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                validation.alertMessageDialog(ctx, ctx.getString(R.string.alert), jsonObject.getString("details"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Request code that onActivityResult matches for the folder picker result.
     */
    int REQUEST_CODE = 12123;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked folder is refused when its decoded URI ends with ':', the form a tree URI takes
        // for a storage root. Otherwise read and write access are persisted so later downloads can
        // reuse the folder. The URI is stored under folder_uri for doInBackground, and the pending
        // download starts.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                final Uri treeUri = data.getData();
                new StringBuilder().append("path").append(treeUri.getPath());
                if (Uri.decode(treeUri.toString()).endsWith(":")) {
                    Toast.makeText(this, getString(R.string.cant_use_root_folder), Toast.LENGTH_SHORT).show();
                    return;
                }
                getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                SpUtil.storeString("folder_uri", treeUri.toString());
                getPdfFile(case_id, url);
            }
        }
    }

    /**
     * Report URL of the pending download, set together with case_id.
     */
    String url = "";
}
