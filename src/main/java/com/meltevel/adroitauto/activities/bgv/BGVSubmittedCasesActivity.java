/*
 * Shows the signed-in employee's submitted cases as a list that is loaded from the server one page
 * at a time, with a stage filter chosen in a bottom sheet, a local text search and a per-case menu
 * for downloading a PDF report. get_submittedCases posts the page number and stage filter and
 * appends the parsed cases to submittedCases (the list the adapter shows) and mFilteredList (all
 * loaded cases). The flags calFlag, loading, scrollFlag and scrollDetect decide when another page
 * may be requested. A download goes from showMenuDialog through the storage permission or folder
 * choice to getPdfFile, which runs StrorePdfFileProgress. That task opens the progress dialog
 * built by runShowLoader_download, and the dialog offers share, save and open once the file is
 * written. The payment dialogs send their form data through updatePaymentInfo.
 */
package com.meltevel.adroitauto.activities.bgv;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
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
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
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
import com.meltevel.adroitauto.utils.CustomDialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.NotificationActivity;
import com.meltevel.adroitauto.utils.NumberProgressBar;
import com.meltevel.adroitauto.utils.OnProgressBarListener;
import com.meltevel.adroitauto.utils.SpUtil;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BGVSubmittedCasesActivity extends BaseActivity {

    RecyclerView recyclerView;
    LinearLayout rl_nodata;
    Spinner spiStage;
    TextView tv_filter;
    TextView txtError;
    Button btn_share_pdf, btn_save_pdf, btn_open_pdf;
    View view2;
    SubmitCasesAdapter casesAdapter;
    /**
     * Backing list for SubmitCasesAdapter. The search filter can replace it with a filtered list,
     * or with mFilteredList itself, so code that reads it should not assume it holds every loaded
     * case.
     */
    List<SubmittedCases> submittedCases = new ArrayList<>();
    /**
     * Holds every case loaded for the current filter and search. The search filter scans this
     * list, and page 1 of each load clears it.
     */
    List<SubmittedCases> mFilteredList = new ArrayList<>();
    /**
     * Expected page size. A page with fewer cases than this marks the end of the data, for example
     * 13 cases against 20.
     */
    String NO_OF_RECORDS = "20", company_type = "";
    int pageNo = 1;
    /**
     * loading blocks scroll paging while a request is in flight. scrollFlag stops paging once the
     * last page has arrived or a request has failed. calFlag stops lifecycle and filter triggers
     * from starting a second request while one is pending.
     */
    boolean loading = false, scrollFlag = false, calFlag = false;
    private Menu menu;

    String[] dataStatusFl = {"Status", "All", "Pending", "Recommended", "Not Recommended", "Cancelled", "Hold", "Endorsement", "Decision to be taken by Insurer"};

    String[] dataDurationFl = {"Stage", "All", "QC Level 1", "QC Level 2", "QC Pass"};
    String filter = "0";
    LinearLayoutManager layoutManager;
    int REQUEST_CODE = 12123;
    public CustomDialog customLoader;
    /**
     * True while the user drags the list. The filter sheet will not open and a stage pick will not
     * reload while it is set.
     */
    boolean scrollDetect=false;
    EditText searchEditText;
    DocumentFile documentFile;
    ProgressBar progressBar;
    AppPerm appPerm;
    OnProgressBarListener progressBarListener;

    private static final int PERMISSION_REQUEST_STORAGE = 7;
    /**
     * Report URL and file-safe case id of the pending download. They are kept in fields so that
     * onRequestPermissionsResult and onActivityResult can resume the download after the permission
     * or folder prompt.
     */
    String url = "", case_id = "";
    private File pdfFile_sdCard = null;
    TextView tv_msg_pdf;
    String tv_header_pdf = "";
    private StrorePdfFileProgress async_storePdf;
    private NumberProgressBar progressbar_download;
    /**
     * On Android Q and later this holds the content URI string of the written document, which the
     * share, open, close and notification code parse back. Before Q it stays empty, and the File
     * in pdfFile_sdCard is used instead.
     */
    String path = "";
    File file=null;
    /**
     * Folder name shown in the "saved" toast: the part of the chosen tree path after its last
     * colon, or "Documents" before Android Q.
     */
    String externalpath = "";

    /**
     * Static, so it survives across instances of this activity. generateLocalNotification uses it
     * as both the notification id and the PendingIntent request code, then increments it, so each
     * saved report gets its own notification.
     */
    private static int notification_id = 1;

    @Override
    protected int getLayoutResourceId() {
        // The locale is applied here, before the layout id is returned, so the inflated views pick
        // up the chosen language.
        LocaleManager.setLocale(this);
        return R.layout.activity_submitcases;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent restarts from page 1. The reload is skipped while a request is pending
        // (calFlag) or the list is being dragged, and it sends an empty stage filter rather than
        // the one currently picked.
        pageNo = 1;
        appPerm = new AppPerm(this);
        if (Utility.checkInternetConnection(this)) {
            if (!calFlag && !scrollDetect)
                get_submittedCases(pageNo, "");
        } else {
            Utility.serviceParams(this);
            Toast.makeText(this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }
        try {
            // MyService is stopped only when its isServiceRunning flag is false and the current
            // intent carries extras. Any exception here is logged so that the list still loads.
            if (!MyService.isServiceRunning && getIntent().getExtras() != null) {
                Intent serviceIntent = new Intent(this, MyService.class);
                serviceIntent.setAction("stop");
                stopService(serviceIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These static references held by other screens are set to null before this screen builds
        // its own views.
        InternalCaseActivity.internalCaseActivity = null;
        DirectCaseFragment.context = null;
        AssignedCasesFragment.context = null;
        OfflineFragment.context = null;
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        ExpressFragment.context = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        BGVAssignedCaseActivity.bgvAssignedCaseActivity = null;
        header.setText(getString(R.string.menu_submitted_case));
        appPerm = new AppPerm(this);
        Utility.eventTrack(this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"),"BGV Submitted Cases","");
        try {
            if(!MyService.isServiceRunning&&getIntent().getExtras()!=null) {
                Intent serviceIntent=new Intent(this, MyService.class);
                serviceIntent.setAction("stop");
                stopService(serviceIntent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        com.meltevel.adroitauto.fragments.OfflineFragment.context = null;
        ExpressFragment.context = null;
        OfflineFragment.context = null;
        recyclerView = findViewById(R.id.rvList);
        rl_nodata = findViewById(R.id.rl_nodata);
        tv_filter = findViewById(R.id.tv_filter);
        spiStage = findViewById(R.id.flDuration);
        txtError = findViewById(R.id.error);
        (progressBar = findViewById(R.id.load_progress_submitted_cases)).getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.txt_red),
                PorterDuff.Mode.MULTIPLY);
        // Each comma-separated entry is "value@@label". With the default string, filters becomes
        // ["ALL", "QC Level 1", "QC Level 2", "QC Pass"] and filtersValue becomes ["0", "3", "4",
        // "5"]. temp_filters keeps the bare labels so that count suffixes can be re-applied later.
        // An entry without "@@" would throw when std[1] is read.
        String tmp_stage_filters = Pref.getIn().getStage_filters();
        String[] tmp = (tmp_stage_filters == null || tmp_stage_filters.equalsIgnoreCase("")) ? ("0@@" + "ALL" + "," + "3@@" + "QC Level 1" + "," + "4@@" + "QC Level 2" + "," + "5@@" + "QC Pass").split(",") : tmp_stage_filters.split(",");
        filters = new String[tmp.length];
        temp_filters = new String[tmp.length];
        filtersValue = new String[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            String[] std = tmp[i].split("@@");
            filters[i] = std[1];
            temp_filters[i] = std[1];
            filtersValue[i] = std[0];
        }
        // The first load runs while pageNo is still 1 and passes an empty stage filter. The filter
        // field is set to filtersValue[0] only afterwards, and later scroll pages send that value.
        if (Utility.checkInternetConnection(this)) {
            if (!calFlag&&!scrollDetect)
                get_submittedCases(pageNo, "");
        } else {
            Utility.serviceParams(this);
            Toast.makeText(this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }
        pageNo = 1;
        filter = filtersValue[0];
        Utility.eventTrack(this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"),"BGV Submitted Cases|Filter Spinner Click"+"|"+filters[0],"");
        tv_filter.setText(filters[0]);
        tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!scrollDetect) {
                    LocaleManager.setLocale(BGVSubmittedCasesActivity.this);
                    // The sheet cannot be cancelled or dragged, so it closes only through ll_close
                    // or a stage pick.
                    BottomSheetDialog dialog = new BottomSheetDialog(BGVSubmittedCasesActivity.this, R.style.CloseBottomSheetDialogTheme);
                    dialog.setDismissWithAnimation(true);
                    dialog.setCancelable(false);
                    dialog.getBehavior().setDraggable(false);
                    dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
                    dialog.setContentView(R.layout.bt_dialog_radio_group);
                    LinearLayout ll_close = dialog.findViewById(R.id.ll_close);
                    RadioGroup rg_dynamic = dialog.findViewById(R.id.rg_dynamic);
                    RadioButton[] rb = new RadioButton[filters.length];
                    RadioGroup.LayoutParams rprms = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    rprms.setMargins(15, 15, 15, 15);
                    // One radio button is inflated per stage label, with ids 100, 101 and so on. A
                    // button is pre-checked when its text equals the current label. Because
                    // filters[i] and tv_filter both carry the count suffix, "QC Level 1 (12)"
                    // still matches.
                    for (int i = 0; i < filters.length; i++) {
                        rb[i] = (RadioButton) LayoutInflater.from(BGVSubmittedCasesActivity.this).inflate(R.layout.section_radiobutton, null);
                        rb[i].setLayoutParams(rprms);
                        rb[i].setText(filters[i]);
                        rb[i].setId((100 + i));
                        rg_dynamic.addView(rb[i]);
                        if (tv_filter.getText().toString().equals(filters[i])) {
                            rb[i].setChecked(true);
                        }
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
                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                        // The position of the checked button within the group is taken as the
                        // index into filters and filtersValue, so button order must match array
                        // order.
                        View radioButton = rg_dynamic.findViewById(checkedId);
                        int index = rg_dynamic.indexOfChild(radioButton);
                        tv_filter.setText(filters[index]);
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Picking a stage resets to page 1 and reloads with that stage's value,
                        // unless the list is being dragged or a request is still pending.
                        if (!scrollDetect) {
                            pageNo = 1;
                            filter = filtersValue[index];
                            Utility.eventTrack(BGVSubmittedCasesActivity.this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"),"BGV Submitted Cases|Filter Spinner Click"+"|"+filters[index],"");
                            if (Utility.checkInternetConnection(BGVSubmittedCasesActivity.this)) {
                                if (!calFlag&&!scrollDetect) {
                                    get_submittedCases(pageNo, filter);

                                }
                            } else {
                                Utility.serviceParams(BGVSubmittedCasesActivity.this);
                                Toast.makeText(BGVSubmittedCasesActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                            }

                        }
                    }
                });
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle and dragging states change scrollDetect. Settling leaves it as it
                // was.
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
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging is skipped until the options menu has created searchEditText, and while
                // that field has focus, so that typing a search does not fetch more pages. It also
                // needs no request in flight (loading), at least one loaded case, and scrollFlag
                // unset.
                if (searchEditText != null) {
                    if (!searchEditText.isFocused()) {
                        if (!loading && submittedCases.size() > 0) {
                            if (!scrollFlag) {
                                int totalItem = layoutManager.getChildCount();
                                int totalSize = layoutManager.getItemCount();
                                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                                // The next page is requested when the last item is visible. For
                                // example, 8 visible children starting at position 12 gives 20,
                                // which is at least an item count of 20, so pageNo goes to 2.
                                if ((totalItem + firstPosition) >= totalSize) {
                                    pageNo++;
                                if (spiStage.getSelectedItemPosition() > 0) {
                                    get_submittedCases(pageNo, filter);
                                } else {
                                    get_submittedCases(pageNo, filter);
                                }
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Page 1 shows the full-screen loader. Later pages show only the small progress bar, so the
     * loaded list stays visible while more cases arrive.
     */
    void showProgressDialogSumit(String message) {
        try {
            if (pageNo == 1) {
                Utility.showProgressDialog_Loader(this, message, "");
            }else {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loader and the progress bar are both hidden, but only while the activity is not
     * finishing.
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

    /**
     * Posts the employee id, the submitted-cases action, the stage filter and the page number
     * through RetrofitClient. The callback parses the JSON reply, updates the lists, the
     * filter-count labels and the empty view, and clears the flags set at the start of the
     * request.
     */
    public void get_submittedCases(final int pageNo, String filter) {
        calFlag = true;
        loading = true;
        // A fresh first page allows paging again after an earlier short page or failure set
        // scrollFlag.
        if (pageNo == 1) {
            scrollFlag = false;
        }
        showProgressDialogSumit(getString(R.string.submitted_loading) + "...");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.bgv_submitted_cases));
        params.put("stage_filters", filter);
        params.put("page", pageNo + "");

        RetrofitClient.getInstance().apiCall(BGVSubmittedCasesActivity.this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject job = new JSONObject(result);

                    int status = job.getInt("status");
                    StringBuilder res_sta = new StringBuilder().append("onCreate: BGV_DATA=").append(result);
                    // Page 1 replaces the data, so both lists are emptied before the new cases are
                    // added. Later pages append.
                    if (pageNo == 1) {
                        submittedCases.clear();
                        mFilteredList.clear();
                    }
                    calFlag = false;
                    // On page 1, per-stage counts under filter_counts.bgv are appended to the
                    // labels. For example, {"3":"12"} turns "QC Level 1" into "QC Level 1 (12)".
                    // Stages missing from bgv keep their previous label.
                    if (pageNo == 1) {
                        if (job.has("filter_counts")) {
                            JSONObject filter_counts = job.getJSONObject("filter_counts");
                            if (filter_counts.has("bgv")) {
                                JSONObject bgv = filter_counts.getJSONObject("bgv");
                                for (int j = 0; j < filters.length; j++) {
                                    if (bgv.has(filtersValue[j])) {
                                        filters[j] = temp_filters[j] + " " + "(" + bgv.getString(filtersValue[j]) + ")";
                                    }
                                }
                                // The shown label is refreshed only when it still reads the bare
                                // first label. A label that already has a count or names another
                                // stage is left alone.
                                if (tv_filter.getText().toString().equalsIgnoreCase(temp_filters[0])) {
                                    tv_filter.setText(filters[0]);
                                }
                            }
                        }
                    }
                    // Status 1 is the success path, and it is the only path in onSuccess that
                    // clears loading.
                    if (status == 1) {
                        loading = false;
                        try {
                            JSONArray movies = job.getJSONArray("cases");
                            if (movies.length() > 0) {
                                // A page shorter than NO_OF_RECORDS, such as 13 cases against 20,
                                // sets scrollFlag so that no further pages are requested.
                                if (movies.length() < Integer.parseInt(NO_OF_RECORDS))
                                    scrollFlag = true;
                                for (int i = 0; i < movies.length(); i++) {
                                    final SubmittedCases subCases = new SubmittedCases();

                                    Gson gson = new Gson();
                                    SubmittedCases p = gson.fromJson(movies.get(i).toString(), SubmittedCases.class);
                                    submittedCases.add(p);
                                    mFilteredList.add(p);
                                }
                                // Page 1 builds a new layout manager and adapter, which also
                                // resets the scroll position. Later pages only notify the existing
                                // adapter.
                                if (pageNo == 1) {
                                    layoutManager = new LinearLayoutManager(getApplicationContext());
                                    recyclerView.setLayoutManager(layoutManager);
                                    casesAdapter = new SubmitCasesAdapter();
                                    recyclerView.setAdapter(casesAdapter);
                                } else {
                                    casesAdapter.notifyDataSetChanged();
                                }
                                dismissDialogSubmit();

                            } else {
                                if (casesAdapter != null)
                                    casesAdapter.notifyDataSetChanged();
                                dismissDialogSubmit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // The no-cases message depends on the whole backing list, not on the page
                        // just received, so an empty later page keeps the earlier rows visible.
                        if (submittedCases.size() == 0) {
                            txtError.setVisibility(View.VISIBLE);
                            rl_nodata.setVisibility(View.VISIBLE);
                            txtError.setText(getString(R.string.no_cases));
                        } else {
                            txtError.setVisibility(View.GONE);
                            rl_nodata.setVisibility(View.GONE);
                        }
                    } else if (status == 90) {
                        dismissDialogSubmit();
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Utility.forceLogoutAlert(BGVSubmittedCasesActivity.this, job.getString("popup_header"), job.getString("popup_description"));
                    } else {
                        if (casesAdapter != null)
                            casesAdapter.notifyDataSetChanged();
                        if (submittedCases.size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                            txtError.setVisibility(View.VISIBLE);
                            txtError.setText(getString(R.string.no_cases));
                        } else {
                            rl_nodata.setVisibility(View.GONE);
                            txtError.setVisibility(View.GONE);
                        }
                        dismissDialogSubmit();
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    dismissDialogSubmit();
                    if (progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // A transport failure sets scrollFlag, which stops further scroll paging until a
                // page-1 request resets it, and then shows an error alert.
                scrollFlag = true;
                loading = false;
                calFlag = false;
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.home_submitted), msg, BGVSubmittedCasesActivity.this, null, null);
                dismissDialogSubmit();
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Binds rows from the activity's submittedCases list. Its Filter narrows that list by
     * searching mFilteredList.
     */
    private class SubmitCasesAdapter extends RecyclerView.Adapter<CasesHolder> implements Filterable {
        private List<CreateCase> table_data;

        @Override
        public CasesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CasesHolder(getLayoutInflater().inflate(R.layout.bgv_submitted_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final CasesHolder holder, @SuppressLint("RecyclerView") final int position) {
            if (!submittedCases.get(position).getCp_name().equals("")) {
                holder.txt_customer_name.setVisibility(View.VISIBLE);
                holder.txt_customer_name.setText(submittedCases.get(position).getCp_name());
            } else {
                holder.txt_customer_name.setVisibility(View.GONE);

            }
            // The secondary case id is shown when present; otherwise the proposal id is shown.
            if (submittedCases.get(position).getSecondary_case_id().equalsIgnoreCase("")) {
                holder.txtCaseId.setText(submittedCases.get(position).getProposal_id());
            } else {
                holder.txtCaseId.setText(submittedCases.get(position).getSecondary_case_id());
            }
            holder.txtStage.setText(submittedCases.get(position).getStage());
            holder.txtSubmitDate.setText(AppConstants.getDateByCustomFormat(submittedCases.get(position).getSubmitted_date(), "dd-MM-yyyy hh:mm a"));
            // The submitted-by row appears only when a submitter is set and differs from the
            // requester, compared trimmed and ignoring case. Otherwise it is made INVISIBLE, so it
            // still takes up space.
            if (!submittedCases.get(position).getSubmitted_by().trim().equalsIgnoreCase("") && !submittedCases.get(position).getRequested_by().trim().equalsIgnoreCase(submittedCases.get(position).getSubmitted_by().trim())) {
                holder.ll_submitted.setVisibility(View.VISIBLE);
                holder.submittedBy.setText(submittedCases.get(position).getSubmitted_by());
                holder.tvRequestedBy.setText(submittedCases.get(position).getRequested_by());
            } else {
                holder.ll_submitted.setVisibility(View.INVISIBLE);

            }

            // The client row and its container are shown only for a non-blank client name.
            if (!submittedCases.get(position).getCho_name().trim().equalsIgnoreCase("")) {
                holder.ll_client_and_btn.setVisibility(View.VISIBLE);
                holder.ll_client.setVisibility(View.VISIBLE);
                holder.tvClient.setText(submittedCases.get(position).getCho_name());
            } else {
                holder.ll_client_and_btn.setVisibility(View.GONE);
                holder.ll_client.setVisibility(View.GONE);

            }
            // Payment views are always hidden in this list. imgMenu is hidden here and shown again
            // below only when the case has a report.
            holder.payment_info.setVisibility(View.GONE);
            holder.txt_payment_req.setVisibility(View.GONE);
            holder.imgMenu.setVisibility(View.GONE);
            holder.txt_servicetype.setText(submittedCases.get(position).getService_type_name());
            // The stage is matched exactly. "Rejected" is red, "Completed" is green and every
            // other stage is yellow.
            switch (submittedCases.get(position).getStage()) {
                case "Rejected":
                    holder.txtStage.setTextColor(getResources().getColor(R.color.txt_red));
                    holder.txtStage.setBackgroundResource(R.drawable.stage_box_red);
                    break;
                case "Completed":
                    holder.txtStage.setTextColor(
                            getResources().getColor(R.color.green));
                    holder.txtStage.setBackgroundResource(R.drawable.stage_box_green);
                    break;
                default:
                    holder.txtStage.setTextColor(
                            getResources().getColor(R.color.yellow));
                    holder.txtStage.setBackgroundResource(R.drawable.stage_box_yellow);
                    break;
            }

            // Disk and memory caching are both turned off, so each bind loads the thumbnail again.
            // The document icon is used while loading and when the load fails.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.document_icon);
            options.error(R.drawable.document_icon);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            options.skipMemoryCache(true);
            Glide.with(getApplicationContext())
                    .applyDefaultRequestOptions(options)
                    .load(submittedCases.get(position).getImage())
                    .transform(new CenterCrop(), new RoundedCorners(12))
                    .into(holder.imgCar);


            // An empty image count is shown as "0". Any other value is shown as given.
            if (!(submittedCases.get(position).getImages_count().equals("0") || submittedCases.get(position).getImages_count().equals(""))) {
                holder.txtImagestatus.setText(submittedCases.get(position).getImages_count());
            } else {
                holder.txtImagestatus.setText("0");
            }


            if (!(submittedCases.get(position).getVideos_count().equals("0") || submittedCases.get(position).getVideos_count().equals(""))) {
                holder.imgVideostatus.setImageResource(R.drawable.ic_video_uploaded);
            } else {
                holder.imgVideostatus.setImageResource(R.drawable.ic_video_not_uploaded);
            }


            new StringBuilder().append("").append(submittedCases.get(position).getReport());
            // The menu button, whose only enabled action is the report download, appears only when
            // the report URL is non-empty.
            if (!submittedCases.get(position).getReport().equals("")) {
                holder.imgMenu.setVisibility(View.VISIBLE);
            } else {
                holder.imgMenu.setVisibility(View.GONE);
            }

            holder.imgMenu.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showMenuDialog(position, submittedCases);


                }
            });
        }

        @Override
        public int getItemCount() {
            return submittedCases.size();
        }


        /**
         * Matching is a case-insensitive substring test on the proposal id, the secondary case id
         * and the registration number. For example, "ab12" matches a proposal id "XAB123".
         */
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String charString = constraint.toString().toLowerCase();
                    if (charString.isEmpty()) {
                        // An empty query points submittedCases at mFilteredList itself, so the
                        // adapter again shows every loaded case.
                        submittedCases = mFilteredList;
                    } else {
                        ArrayList<SubmittedCases> filteredList = new ArrayList<>();
                        for (SubmittedCases tableDs : mFilteredList) {
                            if (tableDs.getProposal_id().toLowerCase().contains(charString) || tableDs.getSecondary_case_id().toLowerCase().contains(charString) || tableDs.getReg_no().toLowerCase().contains(charString)) {
                                filteredList.add(tableDs);
                            }
                        }
                        submittedCases = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = submittedCases;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // A null result is replaced by an empty list so that getItemCount never sees
                    // null.
                    submittedCases = (ArrayList<SubmittedCases>) results.values;
                    if (submittedCases == null)
                        submittedCases = new ArrayList<>();
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Builds the per-case action sheet. The resend-link and payment-confirmation entries are
     * hidden, so the download link is the only action offered, and only when the case has a report
     * URL.
     */
    public void showMenuDialog(final int position, final List<SubmittedCases> submittedCases) {
        LocaleManager.setLocale(this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.setContentView(R.layout.dialog_choose_payment);
        TextView txt_ok_pay, txt_res_link, image_pdf, txt_link;

        txt_ok_pay = (TextView) alert_dialog.findViewById(R.id.txt_payment_confirm);
        txt_res_link = (TextView) alert_dialog.findViewById(R.id.txt_resend);
        image_pdf = (TextView) alert_dialog.findViewById(R.id.image_pdf_report);
        txt_link = alert_dialog.findViewById(R.id.txt_link);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        txt_res_link.setVisibility(View.GONE);
        txt_ok_pay.setVisibility(View.GONE);
        image_pdf.setVisibility(View.GONE);
        if (!submittedCases.get(position).getReport().equals("")) {
            txt_link.setVisibility(View.VISIBLE);
            txt_link.setText(getString(R.string.download_report));
            txt_link.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    alert_dialog.dismiss();
                    Utility.eventTrack(BGVSubmittedCasesActivity.this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"),"BGV Submitted Cases|Download Pdf click",submittedCases.get(position).getProposal_id().replace("/","-"));
                    // Slashes are replaced so the id can be used as a file name; for example,
                    // "P/12/7" becomes "P-12-7".
                    case_id = submittedCases.get(position).getProposal_id().replace("/", "-");
                    url = submittedCases.get(position).getReport();
                    // On Android Q and later the download goes ahead only when
                    // appPerm.openDocumentTree() returns true. Otherwise it is expected to resume
                    // from onActivityResult, which uses the case_id and url stored above. Older
                    // versions go through the runtime storage permission.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (appPerm.openDocumentTree()) {
                            getPdfFile(case_id, url);
                        }
                    } else {
                        getPermissionStorage(case_id, url);
                    }
                }
            });
        } else {
            txt_link.setVisibility(View.GONE);
        }

        txt_res_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_dialog.dismiss();
                resendLinkDialog(position, submittedCases);
            }
        });

        txt_ok_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert_dialog.dismiss();
                paymentInfoDialog(position, submittedCases);

            }
        });
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Parallel arrays built in onCreate. filters holds the shown labels, which may carry counts;
     * filtersValue holds the values sent to the server; temp_filters holds the bare labels.
     */
    String filters[];
    String filtersValue[];
    String temp_filters[];
    /**
     * Set by the radio group in paymentInfoDialog: 1 for the button whose text is "Cash", 2 for
     * any other button.
     */
    int payment_mode;

    /**
     * Opens a non-cancellable sheet for confirming an offline payment. Saving requires a checked
     * mode and sends the case's payment id, mobile, order id and case id, with the mode and
     * remarks, to updatePaymentInfo with from = 2.
     */
    public void paymentInfoDialog(final int pos, final List<SubmittedCases> submittedCasesList) {
        Utility.eventTrack(this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"),"BGV Submitted Cases|Offline payment confirmation click",submittedCasesList.get(pos).getProposal_id().replace("/","-"));

        final SubmittedCases submittedCases = submittedCasesList.get(pos);
        LocaleManager.setLocale(this);

        final BottomSheetDialog alert_dialog = new BottomSheetDialog(context, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setContentView(R.layout.bt_dialog_payment);
        alert_dialog.setCancelable(false);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        TextView btn_ok = alert_dialog.findViewById(R.id.btn_ok);
        final TextView edittexterror = alert_dialog.findViewById(R.id.edittexterror);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        final EditText remarks = alert_dialog.findViewById(R.id.remarks);
        final RadioGroup radioGroup = alert_dialog.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                edittexterror.setVisibility(View.INVISIBLE);
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

                // The mode is chosen by comparing the button text with the literal "Cash", so a
                // translated label would fall into the cheque branch.
                if (radioButton.getText().equals("Cash")) {
                    payment_mode = 1;
                    Utility.eventTrack(BGVSubmittedCasesActivity.this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Submitted Cases|Offline payment confirmation click|Cash", submittedCasesList.get(pos).getProposal_id().replace("/", "-"));
                } else {
                    payment_mode = 2;
                    Utility.eventTrack(BGVSubmittedCasesActivity.this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Submitted Cases|Offline payment confirmation click|Cheque", submittedCasesList.get(pos).getProposal_id().replace("/", "-"));
                }


            }
        });
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                Utility.eventTrack(BGVSubmittedCasesActivity.this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Submitted Cases|Offline payment confirmation click|Cancel",submittedCasesList.get(pos).getProposal_id().replace("/","-"));
            }
        });
        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(BGVSubmittedCasesActivity.this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Submitted Cases|Offline payment confirmation click|Save", submittedCasesList.get(pos).getProposal_id().replace("/", "-"));
                // -1 means no button is checked. The error text is shown and the sheet stays open.
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    // No item selected
                    edittexterror.setVisibility(View.VISIBLE);
                } else {
                    edittexterror.setVisibility(View.INVISIBLE);
                    HashMap<String, String> param = new HashMap<>();
                    param.put("payment_id", submittedCases.getPayment_id());
                    param.put("mobile", submittedCases.getPayment_mobile());
                    param.put("order_id", submittedCases.getOrder_id());
                    param.put("case_id", submittedCases.getProposal_id());
                    param.put("payment_mode", payment_mode + "");
                    param.put("remarks", remarks.getText().toString());
                    alert_dialog.dismiss();
                    updatePaymentInfo(pos, (ArrayList<SubmittedCases>) submittedCasesList, param, 2);
                }
            }
        });

        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Opens a sheet for resending the payment link, with the mobile number pre-filled from the
     * case. A valid number is sent to updatePaymentInfo with from = 1.
     */
    public void resendLinkDialog(final int pos, final List<SubmittedCases> submittedCasesList) {
        Utility.eventTrack(this, "BGV " + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "BGV Submitted Case|Resend Payment Link", submittedCasesList.get(pos).getProposal_id());

        final SubmittedCases submittedCases = submittedCasesList.get(pos);
        LocaleManager.setLocale(this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(context, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setCancelable(false);
        alert_dialog.setContentView(R.layout.bt_dialog_resend_paylink);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        final TextInputLayout tl_mobile = alert_dialog.findViewById(R.id.tl_mobile);
        TextView btn_ok = alert_dialog.findViewById(R.id.btn_ok);
        final EditText mobile = alert_dialog.findViewById(R.id.mobile);

        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        mobile.setText(submittedCases.getPayment_mobile());
        // The number starts read-only. The end icon first makes it editable and switches to a
        // clear icon, and every later tap empties the field.
        mobile.setEnabled(false);
        mobile.setTextColor(getResources().getColor(R.color.gray));
        tl_mobile.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mobile.isEnabled()) {
                    mobile.setText("");
                } else {
                    try {
                        Utility.eventTrack(BGVSubmittedCasesActivity.this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Submitted Case|Resend Payment Link|EDIT",submittedCasesList.get(pos).getProposal_id());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    mobile.setEnabled(true);
                    mobile.setFocusable(true);
                    tl_mobile.setEndIconDrawable(R.drawable.ic_bt_clear_24);
                    mobile.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });
        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The live check clears the error once there are at least 10 characters, and asks
                // for a number when the field is blank.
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
                Utility.eventTrack(BGVSubmittedCasesActivity.this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Submitted Case|Resend Payment Link|Cacel",submittedCasesList.get(pos).getProposal_id());
            }
        });
        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(BGVSubmittedCasesActivity.this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Submitted Case|Resend Payment Link|Send",submittedCasesList.get(pos).getProposal_id());
                // Sending needs exactly 10 characters. An 11-digit entry shows no live error but
                // is refused here with the correct-mobile message.
                if (mobile.getText().toString().length() == 10) {
                    tl_mobile.setError("");
                    HashMap<String, String> param = new HashMap<>();
                    param.put("payment_id", submittedCases.getPayment_id());
                    param.put("mobile", mobile.getText().toString());
                    param.put("order_id", submittedCases.getOrder_id());
                    param.put("case_id", submittedCases.getProposal_id());
                    alert_dialog.dismiss();
                    updatePaymentInfo(pos, (ArrayList<SubmittedCases>) submittedCasesList, param, 1);
                } else {
                    tl_mobile.setError(getString(R.string.screen1_pls_enter_correct_mobile));
                }
            }
        });

        if (!isFinishing())
            alert_dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.M)
    public boolean getPermissionStorage(String case_id, String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, PERMISSION_REQUEST_STORAGE);
            } else {
                getPdfFile(case_id, url);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_STORAGE);
            } else {
                getPdfFile(case_id, url);
            }
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first permission and its grant result are read, and the download resumes only
        // when that permission was granted.
        if (requestCode == PERMISSION_REQUEST_STORAGE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (permissions[0].equals(Manifest.permission.READ_MEDIA_IMAGES) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    getPdfFile(case_id, url);

                }
            } else {
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    getPdfFile(case_id, url);

                }
            }
        }
    }

    /**
     * A new task is created for each download, because an AsyncTask instance can be executed only
     * once. The task is kept in a field so that the dialog's close and back actions can cancel it.
     */
    private void getPdfFile(String case_id, String url) {

        async_storePdf = new StrorePdfFileProgress(url, case_id);

        async_storePdf.execute();

    }

    /**
     * Downloads a report into a file named "<file_name>.pdf" and reports progress in percent. It
     * returns null once the report is written, and "failed" after removing a partial file.
     */
    private class StrorePdfFileProgress extends AsyncTask<String, Integer, String> {
        String str_report_url;
        String file_name;

        private StrorePdfFileProgress(String report_url, String file_name) {
            this.str_report_url = report_url;
            this.file_name = file_name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showProgressDialog_Loader(BGVSubmittedCasesActivity.this, getString(R.string.loading), getString(R.string.screen1_pls_wait_loading));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... Url) {
            int count;

            String filename = file_name + ".pdf";
            // On Android Q and later the file is written into the folder tree whose URI is stored
            // under "folder_uri". Any file of the same name is deleted first, so a repeated
            // download replaces it.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                DocumentFile dir = DocumentFile.fromTreeUri(BGVSubmittedCasesActivity.this, Uri.parse(SpUtil.getString("folder_uri", "")));
                path = Uri.parse(SpUtil.getString("folder_uri", "")).getPath();
                // The text after the last colon of the tree path is kept for the toast. For
                // example, "/tree/primary:Download/Reports" gives "Download/Reports".
                externalpath=path.substring(path.lastIndexOf(":")+1,path.length());
                if (dir.findFile(filename) != null && dir.findFile(filename).isFile()) {
                    if (dir.findFile(filename).exists())
                        dir.findFile(filename).delete();
                }

                documentFile = dir.createFile("*/pdf", filename);
                // The new document's URI string is stored in path for later share, open, close and
                // notification use.
                path = documentFile.getUri().toString();
            }else{
                // Before Android Q the file goes into a Documents folder on external storage,
                // which is created when missing. Any existing file with the same name is deleted
                // and recreated empty.
                File folder_path = new File(Environment.getExternalStorageDirectory() + "/Documents");
                externalpath="Documents";
                if (!folder_path.exists()) {
                    boolean isSuccess = folder_path.mkdir();
                    if (isSuccess) {
                        pdfFile_sdCard = new File(folder_path.getAbsolutePath(), filename);
                    }
                } else {
                    pdfFile_sdCard = new File(folder_path.getAbsolutePath(), filename);
                }

                if (pdfFile_sdCard != null && pdfFile_sdCard.exists())
                    pdfFile_sdCard.delete();
                try {
                    pdfFile_sdCard.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            URLConnection connection = null;
            InputStream inStream = null;
            try {
                URL url = new URL(str_report_url);
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();
                inStream = connection.getInputStream();
                // A positive length switches to the percentage dialog. When the server sends no
                // length (-1), the generic loader stays up until onPostExecute.
                int lengthOfFile = connection.getContentLength();
                if (lengthOfFile > 0) {
                    Utility.dismissDialog_Loader(BGVSubmittedCasesActivity.this);
                    tv_header_pdf = "Report";
                    ShowProgressDialogDownload();
                }
                long total = 0;
                // The stream is copied in chunks of up to 1 MiB (1048576 bytes).
                byte byteBuffer[] = new byte[1048576];
                OutputStream os;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ParcelFileDescriptor pfd = getContentResolver().
                            openFileDescriptor(documentFile.getUri(), "w");
                    os = new FileOutputStream(pfd.getFileDescriptor());
                    try {
                    while ((count = inStream.read(byteBuffer)) > 0) {
                        total += count;
                        // Progress is the share of the length received so far. For example,
                        // 1048576 of 2000000 bytes gives 104857600 / 2000000 = 52 percent.
                        publishProgress((int) ((total * 100) / lengthOfFile));
                        os.write(byteBuffer, 0, count);
                    }
                    } finally {
                        // The output stream and the file descriptor are closed even when a read or
                        // write throws.
                        os.close();
                        pfd.close();
                    }

                } else {
                    os = new FileOutputStream(pdfFile_sdCard);
                    try {
                    while ((count = inStream.read(byteBuffer)) > 0) {
                        total += count;
                        publishProgress((int) ((total * 100) / lengthOfFile));
                        os.write(byteBuffer, 0, count);
                    }
                    } finally {
                        os.close();
                    }
                }



            } catch (Exception e) {
                // On any failure the partly written document or file is deleted, and "failed"
                // tells onPostExecute to close the dialog and show the failure toast.
                e.printStackTrace();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (documentFile != null)
                        documentFile.delete();
                } else if (pdfFile_sdCard != null) {
                    pdfFile_sdCard.delete();
                }
                return "failed";
            } finally {
                // The input stream and the HTTP connection are released on success and on failure
                // alike.
                try {
                    if (inStream != null)
                        inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null)
                    ((HttpURLConnection) connection).disconnect();
            }
            return null;
        }

        /**
         * Runs on the main thread and passes the percentage to the dialog's bar, if the dialog has
         * been built.
         */
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressbar_download != null) {
                progressbar_download.setProgress(values[0]);
            }
        }

        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            Utility.dismissDialog_Loader(BGVSubmittedCasesActivity.this);
            // A null result (the report was written) and a non-null progressbar_download (the
            // download dialog was built) reveal its share, save and open buttons; otherwise the
            // dialog is closed and a failure toast is shown.
            if (file_url == null && progressbar_download != null) {
                progressbar_download.setVisibility(View.GONE);
                btn_share_pdf.setVisibility(View.VISIBLE);
                btn_save_pdf.setVisibility(View.VISIBLE);
                btn_open_pdf.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                String message = getString(R.string.your) + tv_header_pdf + getString(R.string.has_been_downloded) +
                        getString(R.string.open_reprt_right_away);
                tv_msg_pdf.setText(message);
            } else {
                HideProgressDialogueDownload();
                Toast.makeText(BGVSubmittedCasesActivity.this, getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Looks up each row's views once, so onBindViewHolder only sets their content.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        TextView txt_customer_name;
        TextView resubmit;
        TextView tvClient;
        TextView txtCaseId;
        TextView case_lable;
        TextView txtImagestatus;
        ImageView imgVideostatus;
        TextView txtStage;
        TextView submittedBy;
        TextView tvRequestedBy;
        TextView txtSubmitDate;


        TextView txt_link;
        TextView txt_servicetype;
        LinearLayout payment_info;
        LinearLayout ll_client_and_btn;
        LinearLayout ll_submitted;
        LinearLayout ll_client;

        TextView txt_add_payment_info, txt_resent_link, txt_payment_req;
        ImageView imgCar, imgMenu;

        public CasesHolder(View itemView) {
            super(itemView);

            txt_customer_name = itemView.findViewById(R.id.txt_customer_name);
            resubmit = itemView.findViewById(R.id.submit);
            tvClient = itemView.findViewById(R.id.tvClient);
            txtCaseId = itemView.findViewById(R.id.caseID);
            case_lable = itemView.findViewById(R.id.case_lable);
            txtImagestatus = itemView.findViewById(R.id.img_status);
            imgVideostatus = itemView.findViewById(R.id.video_status);
            txtStage = itemView.findViewById(R.id.stage);
            submittedBy = itemView.findViewById(R.id.submittedBy);
            tvRequestedBy = itemView.findViewById(R.id.requestedBy);
            txtSubmitDate = itemView.findViewById(R.id.submittedDate);
            txt_link = itemView.findViewById(R.id.txt_link);
            txt_servicetype = itemView.findViewById(R.id.txt_servicetype);
            payment_info = itemView.findViewById(R.id.payment_info);
            ll_client_and_btn = itemView.findViewById(R.id.ll_client_and_btn);
            ll_submitted = itemView.findViewById(R.id.ll_submitted);
            ll_client = itemView.findViewById(R.id.ll_client);


            txt_add_payment_info = itemView.findViewById(R.id.txt_add_payment_info);
            txt_resent_link = itemView.findViewById(R.id.txt_resend_link);
            txt_payment_req = itemView.findViewById(R.id.txt_amnt_req);
            imgCar = itemView.findViewById(R.id.thumb);
            imgMenu = itemView.findViewById(R.id.imgMenu);

        }
    }

    //Runnable of progressbar_download
    Runnable runShowLoader_download = new Runnable() {
        @Override
        public void run() {
            try {
                LayoutInflater inflater = getLayoutInflater();
                View dialoglayout = inflater.inflate(R.layout.custom_loader_download, null);

                // A dialog that is still showing is dismissed before being replaced, so only one
                // download dialog is on screen at a time.
                if (customLoader != null && customLoader.isShowing()) {
                    customLoader.dismiss();
                }
                // The dialog is stretched to full width with a small side padding.
                customLoader = new CustomDialog(BGVSubmittedCasesActivity.this, dialoglayout, -1, -1, false);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                Window window = customLoader.getWindow();
                params.copyFrom(window.getAttributes());
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                window.getDecorView().setPadding(10, 0, 10, 0);
                customLoader.show();
                customLoader.setCancelable(true);
                customLoader.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        customLoader.dismiss();
                    }
                });
                customLoader.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // Back cancels the download, closes the dialog and tries to delete the
                        // file at pdfFile_sdCard's path; failures are logged. The listener returns
                        // true for every key, so no key reaches the dialog's default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            async_storePdf.cancel(true);
                            HideProgressDialogueDownload();
                            try {
                                String image_path=pdfFile_sdCard.getPath();
                                // delete the image
                                deleteImage(image_path);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                });

                // These views are stored in fields so that onProgressUpdate and onPostExecute can
                // update the dialog and reveal the share, save and open buttons.
                progressbar_download = dialoglayout.findViewById(R.id.progress_download);
                progressbar_download.setReachedBarColor(Color.parseColor("#CC0000"));
                progressbar_download.setProgressTextColor(Color.parseColor("#CC0000"));
                progressbar_download.setOnProgressBarListener(progressBarListener);
                tv_msg_pdf = dialoglayout.findViewById(R.id.LB_msz);
                tv_msg_pdf.setText(getString(R.string.downloading) + tv_header_pdf);
                TextView tv_header_pdf_dialog = dialoglayout.findViewById(R.id.LB_msz_header);
                tv_header_pdf_dialog.setText(tv_header_pdf);
                ImageView imageview_close = dialoglayout.findViewById(R.id.img_close_popup);
                btn_share_pdf = dialoglayout.findViewById(R.id.btn_share_pdf);
                btn_save_pdf = dialoglayout.findViewById(R.id.btn_save_pdf);
                btn_open_pdf = dialoglayout.findViewById(R.id.btn_open_pdf);
                view2 = dialoglayout.findViewById(R.id.view2);
                // Share sends the document URI on Android Q and later. Before Q it sends a
                // FileProvider URI whose authority is the package name plus ".provider", and only
                // if the file still exists.
                btn_share_pdf.setOnClickListener(new BaseActivity.OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        HideProgressDialogueDownload();
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Uri imageUri = Uri.parse(path);
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("application/pdf");
                            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            startActivity(intent);
                        } else {
                            Uri pdfFile = FileProvider.getUriForFile(BGVSubmittedCasesActivity.this, getApplicationContext().getPackageName() + ".provider", new File(pdfFile_sdCard.getAbsolutePath()));
                            if (pdfFile_sdCard.exists()) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("application/pdf");
                                intent.putExtra(Intent.EXTRA_STREAM, pdfFile);
                                startActivity(intent);
                            } else {
                                Toast.makeText(BGVSubmittedCasesActivity.this, getString(R.string.no_file_to_share), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                // Save only closes the dialog, posts a notification and shows a toast naming the
                // folder, because the file is already written.
                btn_save_pdf.setOnClickListener(new BaseActivity.OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        HideProgressDialogueDownload();
                        // Notify that the report was saved
                        generateLocalNotification();
                        Toast.makeText(BGVSubmittedCasesActivity.this, getString(R.string.file_sus_saved) + externalpath + getString(R.string.folder), Toast.LENGTH_LONG).show();
                    }
                });
                // The viewer is given read access to the URI. Any exception, such as having no app
                // that handles PDFs, shows the install-a-viewer toast.
                btn_open_pdf.setOnClickListener(new BaseActivity.OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {

                        HideProgressDialogueDownload();
                        try {
                            Uri filepath;
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                filepath = Uri.parse(path);
                            } else {
                                filepath = FileProvider.getUriForFile(BGVSubmittedCasesActivity.this, getApplicationContext().getPackageName() + ".provider", new File(pdfFile_sdCard.getAbsolutePath()));

                            }
                            intent.setDataAndType(filepath, "application/pdf");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(BGVSubmittedCasesActivity.this, getString(R.string.pls_install_pdf_viewer), Toast.LENGTH_SHORT).show();

                        }
                    }
                });
                // Close cancels the task and removes the file: through the content resolver for
                // the document URI on Android Q and later, or by path before Q.
                imageview_close.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View view) {
                        async_storePdf.cancel(true);
                        HideProgressDialogueDownload();
                        try {
                            String image_path=path;
                            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                                ContentResolver contentResolver = getContentResolver();
                                contentResolver.delete(Uri.parse(image_path), null, null);
                            }else{
                                image_path=pdfFile_sdCard.getPath();
                                // delete the image
                                deleteImage(image_path);
                            }
                        }catch (Exception e){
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
     * Deletes the file at filePath if it exists, and logs whether it was deleted, could not be
     * deleted or was missing.
     */
    public void deleteImage(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            boolean deleted = file.delete();
            if (deleted) {
                System.out.println("Image Deleted at:" + filePath);
            } else {
                System.out.println("not able to delete Image at:" + filePath);
            }
        } else {
            System.out.println("Image not exist at:" + filePath);
        }
    }

    /**
     * Posts the dialog builder to the main thread, so doInBackground can call this from its worker
     * thread.
     */
    public void ShowProgressDialogDownload() {
        runOnUiThread(runShowLoader_download);
    }

    /**
     * The dismissal is posted to the main thread, and customLoader is set to null so that a later
     * call finds no dialog.
     */
    public void HideProgressDialogueDownload() {
        runOnUiThread(new Runnable() {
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
     * Posts a notification whose tap opens NotificationActivity with the saved report's location
     * in the "path" extra: the document URI string on Android Q and later, the file's absolute
     * path before Q.
     */
    private void generateLocalNotification() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent resultIntent = new Intent(this, NotificationActivity.class);
            resultIntent.putExtra("path", path);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, notification_id, resultIntent, PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(tv_header_pdf)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setAutoCancel(true)
                    .setContentText(getString(R.string.report_has_been_saved));


            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel must exist before notifying on Android O and later. Creating a channel
            // that already exists with the same id does not add a second one.
            mNotifyMgr.createNotificationChannel(new NotificationChannel("adroitauto", "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT));
            mBuilder.setChannelId("adroitauto");
            mNotifyMgr.notify(notification_id, mBuilder.build());
        } else {
            Intent resultIntent = new Intent(this, NotificationActivity.class);
            resultIntent.putExtra("path", pdfFile_sdCard.getAbsolutePath());
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(this, notification_id, resultIntent, PendingIntent.FLAG_IMMUTABLE);

            // Create notification builder.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setContentTitle(tv_header_pdf)
                    .setSmallIcon(R.mipmap.meltevel_noti)
                    .setAutoCancel(true)
                    .setContentText(getString(R.string.report_has_been_saved));


            // Set pending intent.
            mBuilder.setContentIntent(resultPendingIntent);


            // Get notification manager.
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Before Android Q the channel is created only on Android O and later, where
                // channels exist.
                mNotifyMgr.createNotificationChannel(new NotificationChannel("adroitauto", "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT));
                mBuilder.setChannelId("adroitauto");
            }
            // Build the notification and show it.
            mNotifyMgr.notify(notification_id, mBuilder.build());
        }
        // Increment notification id.
        notification_id++;

    }


    /**
     * Passes each query change to the adapter's filter. Submitting a query returns false, so the
     * SearchView handles the submit itself.
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                try {
                    casesAdapter.getFilter().filter(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.menu = menu;
        getMenuInflater().inflate(R.menu.search_item, menu);
        MenuItem search = menu.findItem(R.id.search);
        searchEditText = (EditText) MenuItemCompat.getActionView(search).findViewById(R.id.edittext);
        View search_btn = MenuItemCompat.getActionView(search).findViewById(R.id.searchicon);
        ImageView clear = MenuItemCompat.getActionView(search).findViewById(R.id.clear);

        // Emptying both lists and then the text triggers the watcher's empty branch, which fetches
        // page 1 again.
        clear.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                submittedCases.clear();
                mFilteredList.clear();
                searchEditText.setText("");
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action reloads page 1 with an empty stage filter. It runs only when
                // text was entered, and it hides the keyboard first.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    if (searchEditText.getText().toString().length() != 0) {
                        get_submittedCases(1, "");
                    }
                    return true;
                }
                return false;
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text shows the clear button and filters what is already loaded. Empty
                // text restores the search icon and refetches page 1 with an empty stage filter.
                if (charSequence.length() != 0) {
                    searchEditText.setCompoundDrawables(null, null, null, null);
                    clear.setVisibility(View.VISIBLE);
                    if (casesAdapter != null)
                        casesAdapter.getFilter().filter(charSequence);

                } else {
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_search_24, 0, 0, 0);
                    clear.setVisibility(View.GONE);
                    get_submittedCases(1, "");
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        search_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(BGVSubmittedCasesActivity.this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Submitted Cases|Search Text button Search Click","");
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                if (searchEditText.getText().toString().length() != 0) {
                    get_submittedCases(1, "");
                }
            }
        });
        MenuItemCompat.setOnActionExpandListener(
                menu.findItem(R.id.search),
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem mi) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        if (searchEditText.getText().toString().length() != 0) {
                            submittedCases.clear();
                            mFilteredList.clear();
                            searchEditText.setText("");

                        }
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        Utility.eventTrack(BGVSubmittedCasesActivity.this, "BGV Submitted Cases"+"|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Submitted Cases|Search Text button click","");

                        // The field is focused and the keyboard is forced open so the user can
                        // type at once.
                        searchEditText.requestFocus();
                        if (searchEditText.requestFocus()) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }

                        return true;
                    }

                });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }

    /**
     * Sends either a payment-link resend (from = 1) or an offline payment update (from = 2) for
     * the case at pos. On success it copies the payment fields the server returns into that case
     * and redraws its row.
     */
    public void updatePaymentInfo(final int pos, final ArrayList<SubmittedCases> submittedCasesArrayList, HashMap<String, String> param, final int from) {

        showProgressDialogSumit((from == 1) ? getString(R.string.assignedc_resend_payment_link) + "..." : getString(R.string.updating_payment_info));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("payment_id", param.get("payment_id"));
        params.put("payment_mobile", param.get("mobile"));
        params.put("order_id", param.get("order_id"));
        params.put("case_id", param.get("case_id"));
        // Only the payment update sends the mode and remarks. The resend sends just the shared
        // fields with the request_payment_link action.
        if (from == 2) {
            params.put("action", getResources().getString(R.string.update_payment_status));
            params.put("payment_mode", param.get("payment_mode"));
            params.put("remarks", param.get("remarks"));
        } else {
            params.put("action", getResources().getString(R.string.request_payment_link));
        }
        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject job = new JSONObject(result);
                    int status = job.getInt("status");
                    // Status 1 and status 29 both copy order id, payment id, mobile and status
                    // from "data" into the case at pos and redraw its row. Status 1 shows the
                    // server message as a toast; status 29 shows the details in a dialog.
                    if (status == 1) {
                        JSONObject data = job.getJSONObject("data");
                        SubmittedCases subCases = submittedCasesArrayList.get(pos);
                        subCases.setOrder_id(data.getString("order_id"));
                        subCases.setPayment_id(data.getString("payment_id"));
                        subCases.setPayment_mobile(data.getString("payment_mobile"));
                        subCases.setPayment_status(data.getString("payment_status"));
                        subCases.setPayment_status_id(data.getInt("payment_status_id"));
                        submittedCasesArrayList.set(pos, subCases);
                        casesAdapter.notifyItemChanged(pos);
                        Toast.makeText(BGVSubmittedCasesActivity.this, job.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else if (status == 29) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(BGVSubmittedCasesActivity.this, getString(R.string.payment_info), job.getString("details"));
                        JSONObject data = job.getJSONObject("data");
                        SubmittedCases subCases = submittedCasesArrayList.get(pos);
                        subCases.setOrder_id(data.getString("order_id"));
                        subCases.setPayment_id(data.getString("payment_id"));
                        subCases.setPayment_mobile(data.getString("payment_mobile"));
                        subCases.setPayment_status(data.getString("payment_status"));
                        subCases.setPayment_status_id(data.getInt("payment_status_id"));
                        submittedCasesArrayList.set(pos, subCases);
                        casesAdapter.notifyItemChanged(pos);
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(BGVSubmittedCasesActivity.this, job.getString("popup_header"), job.getString("popup_description"));
                    } else {
                        // Any status other than 1, 29 or 90 goes to apiErrorStatusRes for an
                        // alert.
                        apiErrorStatusRes(BGVSubmittedCasesActivity.this, status, job);
                    }

                } catch (Exception e) {
                    Validation validation = new Validation();
                    validation.alertMessageDialog(BGVSubmittedCasesActivity.this, getString(R.string.payment_info), e.getMessage());
                } finally {
                    // The loader is dismissed after every onSuccess outcome, including parse
                    // errors.
                    dismissDialogSubmit();
                }

            }

            @Override
            public void onFailure(String msg) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.payment_info), msg, BGVSubmittedCasesActivity.this, null, null);
                dismissDialogSubmit();
            }
        });
    }

    /**
     * Status 3 shows "details" as the title and a validation error description as the message. Any
     * other status shows "details" under the generic alert title. Parse errors are only logged.
     */
    public static void apiErrorStatusRes(Context ctx, int status, JSONObject job) {
        Validation validation = new Validation();
        if (status == 3) {
            try {
                String details = job.getString("details");
                String desc = "";
                JSONObject job_list = job.getJSONObject("validationErrors");
                JSONArray jarry_list = job_list.getJSONArray("validationerror");
                // desc is overwritten on each pass, so only the last description is shown. For
                // example, with two validation errors the second one's description appears.
                for (int k = 0; k < jarry_list.length(); k++) {
                    JSONObject job_list1 = jarry_list.getJSONObject(k);
                    desc = job_list1.getString("description");
                }
                validation.alertMessageDialog(ctx, details, desc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                validation.alertMessageDialog(ctx, ctx.getString(R.string.alert), job.getString("details"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                if (result != null) {
                    Uri uri = result.getData();
                    String u = Uri.decode(uri.toString());
                    new StringBuilder().append("path").append(uri.getPath());
                    if (u.endsWith(":")) {
                        Toast.makeText(this, getString(R.string.cant_use_root_folder), Toast.LENGTH_SHORT).show();
                    } else {
                        // Persisting the grant keeps the folder writable after a restart, so later
                        // downloads can reuse the saved URI.
                        getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        SpUtil.storeString("folder_uri", uri.toString());
                        getPdfFile(case_id, url);

                    }
                }
            }
        }
    }
}
