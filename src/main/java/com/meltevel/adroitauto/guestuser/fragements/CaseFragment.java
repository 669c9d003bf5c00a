/*
 * Shows one tab of the user's submitted cases, chosen by the "from" argument (0, 1 or 2), as a
 * list loaded from the server 20 rows at a time, and lets the user act on each row. A row's menu
 * either opens the case's remark history or, on tab 1, downloads its PDF report into a folder
 * picked by the user (Android 10+) or the public Documents folder, then offers share, open and a
 * saved notification. Continuing a case first reads the local database: a stored case goes to the
 * payment flow, is submitted in the background, or reopens at its saved step; an unknown case
 * fetches its template, downloads its icons one by one and is inserted before the matching step
 * screen opens. Paging, download and payment state sit in fragment fields shared by the async
 * callbacks, and the database work runs on an io thread with its results handed back to the main
 * thread.
 */
package com.meltevel.adroitauto.guestuser.fragements;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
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
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.CasePaymentActivity;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.activities.NewCaseStep4Activity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.guestuser.Remarks;
import com.meltevel.adroitauto.guestuser.UpdateCaseActivity;
import com.meltevel.adroitauto.guestuser.model.GuestSubmittedCases;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.AppPerm;
import com.meltevel.adroitauto.utils.CustomDialog;
import com.meltevel.adroitauto.utils.FragInterface;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.NotificationActivity;
import com.meltevel.adroitauto.utils.NumberProgressBar;
import com.meltevel.adroitauto.utils.OnProgressBarListener;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the swipe-refresh listener, which restarts at page 1, and as a FragInterface, through
 * which a host can forward activity results to onActivityresultFragment.
 */
public class CaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FragInterface {

    /**
     * Static, so one value is shared by every instance of this fragment. It is set to the adapter
     * position when Continue is tapped, and the payment retry in dialogCasePaymentResponse only
     * runs once it is 0 or more.
     */
    static int itemPosition = -1;
    AppPerm appPerm;
    /**
     * Tab index from the arguments. Tabs 0 and 2 get the remarks menu and the Update button; tab 1
     * gets the report download and shows report_status; tab 2 also writes total_records into its
     * tab label.
     */
    int from;
    /**
     * The download dialog while one is open; HideProgressDialogueDownload sets it back to null.
     */
    public CustomDialog customLoader;
    RecyclerView recycler_view;
    TextView norecords;
    ProgressBar pbr;
    /**
     * Assigned only when page 1 returns rows; the scroll listener reads it for the end-of-list
     * check.
     */
    LinearLayoutManager layoutManager;
    LinearLayoutManager layoutManager_dialog;
    /**
     * True while a list or remarks request is in flight, so the scroll listener does not ask for
     * another page on top of it.
     */
    boolean loading;
    /**
     * Next page number to request, starting at 1. It also picks between the full-screen loader
     * (page 1) and the small spinner under the list (later pages).
     */
    int spage = 1;
    List<Table_Cases> table_cases;
    LinearLayout ll_nodata;
    ProgressBar progressBar;
    /**
     * The running download, kept so the dialog's back key and close button can cancel it.
     */
    private StrorePdfFileProgress async_storePdf;
    /**
     * Static and incremented after each notice, so each saved-report notification and its
     * PendingIntent get their own id and keep their own path extra.
     */
    private static int notification_id = 1;
    /**
     * Bar inside the download dialog; null until that dialog has been built once.
     */
    private NumberProgressBar progressbar_download;
    OnProgressBarListener progressBarListener;
    SubmitCasesAdapter casesAdapter;
    RemarksAdapter remarksAdapter;
    CaseFragment fragment;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a page returns fewer than 20 rows or a request fails; while it is set, scrolling to
     * the end requests no more pages.
     */
    private boolean scrollflag;
    /**
     * Local record found by checkCaseIdExists for the last tapped case; the payment flow and
     * updateCaseDetails read it afterwards.
     */
    CreateCase createCaseList;
    /**
     * List inside the remarks sheet; viewRemarks assigns it each time the sheet opens.
     */
    RecyclerView recyclerView_remarks;
    /**
     * Starts true. setUserVisibleHint sets it false when the tab becomes visible before its view
     * exists, which makes onCreateView run the first load itself.
     */
    private boolean isViewShown = true;
    /**
     * All rows of the pages loaded so far. SubmitCasesAdapter reads this field directly, so each
     * change has to be followed by a notify on casesAdapter.
     */
    List<GuestSubmittedCases> submittedCases = new ArrayList<>();
    List<Remarks> remarksArrayList = new ArrayList<>();
    /**
     * Proposal id (with each '/' turned into '-') and report URL of the last download request,
     * kept so a permission grant or a forwarded activity result can restart that same download.
     */
    private String case_id = "", url = "";
    private String id = "";
    View view;
    /**
     * Request code compared in onActivityresultFragment before the pending download is restarted.
     */
    int REQUEST_CODE = 12123;
    /**
     * Request code for the storage permission prompt, checked in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_STORAGE = 7;


    /**
     * Builds the fragment with the tab index stored under "from" in its arguments bundle.
     */
    public static CaseFragment getInstance(int pos) {
        Bundle args = new Bundle();
        args.putInt("from", pos);
        CaseFragment fragment = new CaseFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getArguments is read without a null check, so the fragment has to be created through
        // getInstance or another path that sets the "from" argument.
        from = getArguments().getInt("from", 0);
        Utility.eventTrack(getActivity(), "Agent Submitted Cases", "Agent Submitted CasesActivity|" + (from == 0 ? "Case InProgress" : "Completed Cases"), "");
        fragment = this;
        appPerm = new AppPerm(getActivity());
        view = inflater.inflate(R.layout.guest_case_fragment, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        norecords = view.findViewById(R.id.norecords);
        ll_nodata = view.findViewById(R.id.ll_nodata);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // This local manager only serves the empty list; get_submittedCases installs the
        // layoutManager field when page 1 arrives.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(manager);

        progressBar = (ProgressBar) view.findViewById(R.id.load_progress_submitted_cases);
        // MULTIPLY tints the indeterminate spinner drawable with the txt_red colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.txt_red), PorterDuff.Mode.MULTIPLY);

        // Loads here only when setUserVisibleHint reported the tab visible before this view
        // existed (isViewShown false). While isViewShown stays true the first load is left to
        // setUserVisibleHint. A drag in progress skips the sync.
        if (!isViewShown) {
            if (Utility.checkInternetConnection(getActivity())) {
                if (!scrollDetect) {
                    getSyncCases();
                }
            } else {
                Utility.serviceParams(getActivity());
                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            }
        }

        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Tracks whether the user is dragging the list: DRAGGING sets scrollDetect, IDLE
                // clears it and SETTLING leaves it as it was. getSyncCases and the constructor
                // load read it to avoid reloading mid-drag.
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
                // Pages only when no request is running, some rows exist and the last page was
                // full. submittedCases becomes non-empty only after page 1 returns rows, which is
                // also when layoutManager is assigned.
                if (!loading && submittedCases.size() > 0 && !scrollflag) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVibleItems = layoutManager.findFirstVisibleItemPosition();

                    // Loads the next page once the last item is on screen. Example: 20 rows, 6
                    // visible, first visible at 14: 6 + 14 = 20 >= 20, so spage becomes 2 and page
                    // 2 is requested. get_submittedCases sets loading at once, so further scroll
                    // events wait for it.
                    if ((visibleItemCount + pastVibleItems) >= totalItemCount) {
                        ++spage;
                        get_submittedCases(spage);
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(this);

        return view;
    }

    @Override
    public void onRefresh() {
        // Only spage is reset here; because the request is for page 1, the success handler clears
        // the old rows before adding the new ones.
        spage = 1;
        if (Utility.checkInternetConnection(getActivity())) {
            get_submittedCases(spage);
        } else {
            Utility.serviceParams(getActivity());
            Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the ids of cases stored locally for this employee and user type ("bgv" or "normal"),
     * then fetches page 1 from the server. caseList is filled before the list request so the
     * adapter can mark those rows as queued for upload.
     */
    public void getSyncCases() {
        loading = false;
        scrollflag = false;
        spage = 1;
        caseList = new ArrayList<>();
        table_cases = new ArrayList<>();

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Runs on an io thread (subscribeOn) and completes on the main thread (observeOn),
                // so onComplete can touch views and start the list request.
                table_cases = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getAllSynCases(
                        Pref.getIn().getEmp_id(),
                        Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        // caseList gets each local case id and rowList its initial row id, in the
                        // same order. With no local cases serviceParams is called with 0 instead.
                        if (table_cases != null && table_cases.size() > 0) {
                            for (int i = 0; i < table_cases.size(); i++) {
                                caseList.add(table_cases.get(i).getCase_id());
                                rowList.add(table_cases.get(i).getCase_initial_rowid());
                            }
                        } else {
                            Utility.serviceParams(getActivity(), 0);
                        }
                        // Page 1 is only requested while the host activity is not finishing and no
                        // drag is under way.
                        if (!getActivity().isFinishing()) {
                            if (!scrollDetect)
                                get_submittedCases(spage);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed local read ends here, and page 1 is not requested on this path.
                        String s = "Case Data not available" + e.getMessage();
                    }
                });

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the tab becomes visible with a view, paging state is reset and page 1 reloaded;
        // before the view exists it only clears isViewShown so onCreateView does the first load.
        if (isVisibleToUser) {
            if (getView() != null) {
                isViewShown = true;
                if (Utility.checkInternetConnection(getActivity())) {
                    spage = 1;
                    loading = false;
                    scrollflag = false;
                    get_submittedCases(spage);
                } else {
                    Utility.serviceParams(getActivity());
                    Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                }
            } else {
                isViewShown = false;
            }
        }
    }

    /**
     * Page 1 blocks the screen with the shared loader dialog; later pages only show the spinner
     * under the list, so the rows already shown stay usable while more load.
     */
    void showProgressDialogLocal(String msg) {
        if (spage == 1) {
            Utility.showProgressDialog_Loader(getActivity(), msg, "");
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides both indicators, whichever one showProgressDialogLocal used.
     */
    void dismissDialogLocal() {
        Utility.dismissDialog_Loader(getActivity());
        progressBar.setVisibility(View.GONE);

    }

    /*get_submitted_cases*/
    public void get_submittedCases(final int pageNo) {

        // Requests one page of 20 cases for this tab and employee. Page 1 replaces the rows and
        // builds a new adapter; later pages append and notify the existing one. The analytics
        // event is only sent for page 1.
        if (pageNo == 1) {
            Utility.eventTrack(getActivity(), "Agent Submitted Cases", "Agent Submitted CasesActivity|" + (from == 0 ? "Case InProgress" : "Completed Cases" + "Submitted CasesActivity|" + "CaseIn Progess/Completed|API guestsubmitcases"), "");
        }

        // Set before the request so scrolling cannot start a second one; the success and failure
        // handlers clear it.
        loading = true;
        showProgressDialogLocal(getString(R.string.loading_cases));

        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.guest_submitted_cases));
        params.put("page", pageNo + "");
        params.put("from_tab", from + "");
        // Must agree with the 20 used in the short-page check below, where fewer rows than this
        // marks the last page.
        params.put("no_of_records", "20");

        RetrofitClient.getInstance().apiCall(getActivity(), params, false, new APIResponse() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getInt("status") == 1) {

                        // Checks the field spage rather than pageNo; each caller here passes
                        // spage, so both hold the same value.
                        if (spage == 1) {
                            submittedCases.clear();
                        }

                        // Tab 2 shows the server's total_records in its tab label, e.g. 37 gives
                        // the pending-requested text followed by "(37)". tabAt is a static on the
                        // host activity and may be null.
                        if (from == 2) {
                            if (InternalTabsActivity.tabAt != null)
                                InternalTabsActivity.tabAt.setText(getString(R.string.pendingc_requested) + "(" + json.getInt("total_records") + ")");
                        }

                        loading = false;

                        try {
                            JSONArray jsonArray = json.getJSONArray("cases");
                            if (jsonArray.length() > 0) {
                                // A short page is the last one. Example: 13 rows come back, 13 <
                                // 20, so scrollflag stops further paging; a full 20 leaves paging
                                // open.
                                if (jsonArray.length() < 20) {
                                    scrollflag = true;
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    GuestSubmittedCases mGuestsubmittedCases = new GuestSubmittedCases();
                                    // Each row is mapped onto GuestSubmittedCases by Gson; the
                                    // object created on the line above is replaced by this one.
                                    mGuestsubmittedCases = new Gson().fromJson(jsonArray.get(i).toString(), GuestSubmittedCases.class);
                                    submittedCases.add(mGuestsubmittedCases);
                                }

                                // Page 1 installs a new adapter together with the shared
                                // layoutManager; later pages only notify the adapter already
                                // attached.
                                if (pageNo == 1) {
                                    layoutManager = new LinearLayoutManager(getActivity());
                                    recycler_view.setLayoutManager(layoutManager);
                                    casesAdapter = new SubmitCasesAdapter();
                                    recycler_view.setAdapter(casesAdapter);
                                } else {
                                    if (casesAdapter != null)
                                        casesAdapter.notifyDataSetChanged();
                                }

                                dismissDialogLocal();
                            } else {
                                // An empty page adds nothing; the notify still lets a cleared page
                                // 1 show an empty list.
                                if (casesAdapter != null)
                                    casesAdapter.notifyDataSetChanged();
                                dismissDialogLocal();
                            }
                        } catch (Exception e) {
                            // A bad or absent cases array is only logged; the refresh and
                            // empty-state handling below still run.
                            e.printStackTrace();

                        }

                        if (swipeRefreshLayout.isShown())
                            swipeRefreshLayout.setRefreshing(false);

                        if (progressBar.isShown())
                            progressBar.setVisibility(View.GONE);

                        // The empty view depends on the whole list, so an empty later page keeps
                        // the rows already shown.
                        if (submittedCases.size() == 0) {
                            norecords.setVisibility(View.VISIBLE);
                            ll_nodata.setVisibility(View.VISIBLE);
                            norecords.setText(getString(R.string.no_cases));
                        } else {
                            norecords.setVisibility(View.GONE);
                            ll_nodata.setVisibility(View.GONE);
                        }

                    } else {
                        // A status other than 1 adds no rows; it only updates the empty state and
                        // hides the indicators.
                        if (submittedCases.size() == 0) {
                            norecords.setVisibility(View.VISIBLE);
                            ll_nodata.setVisibility(View.VISIBLE);
                            norecords.setText(getString(R.string.no_cases));
                        } else {
                            norecords.setVisibility(View.GONE);
                            ll_nodata.setVisibility(View.GONE);
                        }
                        if (swipeRefreshLayout.isShown())
                            swipeRefreshLayout.setRefreshing(false);

                        dismissDialogLocal();
                        if (progressBar.isShown())
                            progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any failure to parse the response only hides the loaders.
                    e.printStackTrace();
                    dismissDialogLocal();
                }

            }

            @Override
            public void onFailure(String res) {
                // A failure stops paging until getSyncCases or the tab becoming visible clears
                // scrollflag, so scrolling does not keep repeating the failed request.
                scrollflag = true;
                loading = false;
                // The error dialog needs an attached activity, so nothing is shown once the
                // fragment is detached.
                if (getActivity() != null) {
                    Validation m_validation = new Validation();
                    if (swipeRefreshLayout.isShown())
                        swipeRefreshLayout.setRefreshing(false);
                    m_validation.showErrorAlert(getString(R.string.home_cases), res, getActivity(), null, null);
                    dismissDialogLocal();
                    if (progressBar.isShown())
                        progressBar.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Opens the row's bottom-sheet menu. The submittedCases parameter shadows the field; the
     * adapter passes the field itself, and position indexes into it.
     */
    public void showMenu(int position, final List<GuestSubmittedCases> submittedCases) {

        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.dialog_case_fg_menu);

        TextView txtRequested = (TextView) alert_dialog.findViewById(R.id.txt_requested);
        TextView txtLink = (TextView) alert_dialog.findViewById(R.id.txt_link);
        TextView txtImagePdfReport = (TextView) alert_dialog.findViewById(R.id.image_pdf_report);
        LinearLayout llClose = alert_dialog.findViewById(R.id.ll_close);

        //1:submitted , 2:requested
        if (from == 2 && submittedCases.get(position).getRequested_msg() != null && !submittedCases.get(position).getRequested_msg().equalsIgnoreCase("")) {
            // Tab 2 shows the server's requested_msg when it is present and non-empty; other cases
            // hide the line.
            txtRequested.setVisibility(View.VISIBLE);
            txtRequested.setText(submittedCases.get(position).getRequested_msg());
        } else {
            txtRequested.setVisibility(View.GONE);
        }


        // Tabs 0 and 2 turn the link into the remark-history action and tab 1 into the report
        // download; the click handler below branches on the same values.
        if (from == 0 || from == 2) {
            txtLink.setText(getString(R.string.remark_history));
            Utility.underline(txtLink);
            txtLink.setVisibility(View.VISIBLE);
            txtLink.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_remark_history, 0, 0, 0);

        } else {
            txtLink.setVisibility(View.VISIBLE);
            txtLink.setMovementMethod(LinkMovementMethod.getInstance());
            txtLink.setText(getString(R.string.download_report));
            Utility.underline(txtLink);
            txtLink.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_report, 0, 0, 0);
        }


        txtLink.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (from == 0 || from == 2) {
                    // The row id is kept in the id field and handed to getRemarks, which sends it
                    // as case_id.
                    id = submittedCases.get(position).getId();
                    Utility.eventTrack(getActivity(), "Agent Submitted Cases", "Agent Submitted CasesActivity|" + (from == 0 ? "Case InProgress" : "Completed|guestsubmitcases" + "|getRemarks"), submittedCases.get(position).getProposalId());
                    getRemarks(id);
                } else if (from == 1) {
                    // The proposal id becomes the PDF file name with each '/' turned into '-',
                    // e.g. "AB/12/3" gives "AB-12-3.pdf"; a slash would otherwise read as a folder
                    // separator.
                    case_id = submittedCases.get(position).getProposalId().replace("/", "-");
                    url = submittedCases.get(position).getReport();
                    // Android 10 and later write through a folder chosen with the document-tree
                    // picker, and a true result from openDocumentTree starts the download now.
                    // Older versions go through the runtime storage permission first.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (appPerm.openDocumentTree()) {
                            getPdfFile(case_id, url);
                        }
                    } else {
                        // Passes the same file name and URL that were just stored in case_id and
                        // url.
                        getPermissionStorage(submittedCases.get(position).getProposalId().replace("/", "-"), submittedCases.get(position).getReport());

                    }

                }
                // The menu closes after any link action, even while a permission or folder prompt
                // is still pending.
                alert_dialog.dismiss();
            }
        });
        // The images link only appears when the server sent a non-empty image_pdf_report URL; that
        // PDF is handed to an external viewer rather than downloaded here.
        if (!submittedCases.get(position).getImage_pdf_report().equals("")) {
            txtImagePdfReport.setVisibility(View.VISIBLE);
            txtImagePdfReport.setText(getString(R.string.submitted_download_images));
            Utility.underline(txtImagePdfReport);
            txtImagePdfReport.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    try {
                        Utility.eventTrack(getActivity(), "Agent Submitted Cases", "Agent Submitted CasesActivity|" + (from == 0 ? "Case InProgress" : "Completed|guestsubmitcases" + "| Images download"), submittedCases.get(position).getProposalId());

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(submittedCases.get(position).getImage_pdf_report()), "application/pdf");
                        // NO_HISTORY keeps the viewer out of the back stack once the user leaves
                        // it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(intent);
                    } catch (Exception e) {
                        // startActivity throws when no app handles the PDF intent, so the toast
                        // asks the user to install a viewer.
                        e.printStackTrace();
                        Toast.makeText(getActivity(),
                                getString(R.string.pls_install_pdf_viewer),
                                Toast.LENGTH_SHORT).show();


                    }
                    alert_dialog.dismiss();
                }
            });

        } else {
            txtImagePdfReport.setVisibility(View.GONE);
        }

        llClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        // Showing a dialog on a finishing activity fails, so the sheet is only shown while the
        // activity is still running.
        if (!getActivity().isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Shows an empty remarks sheet and points recyclerView_remarks at its list. getRemarks calls
     * this before it fills and attaches the adapter, so the adapter lands in the sheet that was
     * just opened.
     */
    public void viewRemarks() {
        LocaleManager.setLocale(getActivity());

        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        bottomSheetDialog.setDismissWithAnimation(true);
        bottomSheetDialog.setContentView(R.layout.popup_view_remarks);
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.getBehavior().setDraggable(false);


        TextView txtTitle = (TextView) bottomSheetDialog.findViewById(R.id.txt_title);
        ImageView imgClose = (ImageView) bottomSheetDialog.findViewById(R.id.img_close);
        recyclerView_remarks = (RecyclerView) bottomSheetDialog.findViewById(R.id.recycler_remarks);

        layoutManager_dialog = new LinearLayoutManager(getActivity());
        recyclerView_remarks.setLayoutManager(layoutManager_dialog);

        imgClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();

    }

    /**
     * Starts the background download and keeps it in async_storePdf, which the download dialog's
     * back key and close button cancel; nothing starts once the fragment has no activity.
     */
    private void getPdfFile(String case_id, String report) {
        Utility.eventTrack(getActivity(), "Agent Submitted Cases", "Agent Submitted CasesActivity|" + (from == 0 ? "Case InProgress" : "Completed|guestsubmitcases" + "|PDF download"), "");

        if (getActivity() != null) {
            async_storePdf = new StrorePdfFileProgress(report, case_id);
            async_storePdf.execute();
        }
    }

    /**
     * Downloads the report URL into a file named file_name + ".pdf", replacing an existing file of
     * that name. Progress goes to progressbar_download once the dialog exists; the result is null
     * on success and "failed" after an exception, which also removes the partly written file.
     */
    private class StrorePdfFileProgress extends AsyncTask<String, Integer, String> {
        String str_report_url;
        String file_name;

        private StrorePdfFileProgress(String str_report_url, String file_name) {
            this.str_report_url = str_report_url;
            this.file_name = file_name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the generic loader until the response length is known; doInBackground then
            // swaps it for the download dialog.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showProgressDialog_Loader(getActivity(), getString(R.string.loading), getString(R.string.screen1_pls_wait_loading));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            String storename = file_name + ".pdf";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The tree URI saved under folder_uri, the folder the user picked earlier, is the
                // target; DocumentFile wraps it for lookup and creation.
                DocumentFile pickedDir = DocumentFile.fromTreeUri(getActivity(), Uri.parse(SpUtil.getString("folder_uri", "")));
                path = Uri.parse(SpUtil.getString("folder_uri", "")).getPath();
                // externalpath keeps the part of the URI path after the last ':' for the saved
                // toast. Example: a path "/tree/primary:Download/Reports" gives
                // "Download/Reports".
                externalpath = path.substring(path.lastIndexOf(":") + 1, path.length());
                // A file of the same name is deleted first so the new report replaces the old one
                // instead of sitting beside it.
                if (pickedDir.findFile(storename) != null && pickedDir.findFile(storename).isFile() && pickedDir.findFile(storename).exists()) {
                    pickedDir.findFile(storename).delete();
                }
                documentFile = pickedDir.createFile("*/pdf", storename);
                // path becomes the new document's content URI string; on Android 10 and later
                // share, open, close and the notification all read it.
                if (documentFile != null)
                    path = documentFile.getUri().toString();
            } else {

                // Below Android 10 the file goes into Documents on external storage, which is
                // created if absent; externalpath is simply "Documents" for the toast.
                final File folder = new File(Environment.getExternalStorageDirectory() + "/Documents");
                externalpath = "Documents";
                boolean success = true;
                if (!folder.exists()) {
                    success = folder.mkdir();
                }
                if (success) {
                    pdfFile_sdCard = new File(folder.getAbsolutePath(), storename);
                }
                // An old copy is removed and an empty file created before writing; a createNewFile
                // failure is only logged and the write below is still attempted.
                if (pdfFile_sdCard != null && pdfFile_sdCard.exists()) {
                    pdfFile_sdCard.delete();
                }
                try {
                    pdfFile_sdCard.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            int count;
            HttpURLConnection httpURLConnection = null;
            InputStream input = null;
            try {
                URL url = new URL(str_report_url);

                // The connection is wrapped for performance monitoring before use; a URL of any
                // non-HTTP scheme fails the cast and ends as "failed".
                URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // HttpURLConnection takes both http and https report URLs.
                httpURLConnection = (HttpURLConnection) urlConnection;
                httpURLConnection.connect();
                input = urlConnection.getInputStream();
                // getContentLength is -1 when the server sends no length; the progress dialog only
                // opens for a known positive length.
                int lenghtOfFile = urlConnection.getContentLength();

                if (lenghtOfFile > 0) {
                    Utility.dismissDialog_Loader(getActivity());
                    tv_header_pdf = "Report";
                    ShowProgressDialogDownload();
                }

                // A single 1 MiB (1,048,576-byte) buffer is reused for every read.
                byte data[] = new byte[1024 * 1024];
                long total = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // On Android 10 and later the bytes go through a write descriptor opened on
                    // the document URI; the finally block closes the stream and the descriptor
                    // even when a read or write throws.
                    ParcelFileDescriptor pfd = getActivity().getContentResolver().
                            openFileDescriptor(documentFile.getUri(), "w");
                    FileOutputStream fileOutputStream =
                            new FileOutputStream(pfd.getFileDescriptor());
                    try {
                    while ((count = input.read(data)) > 0) {
                        total += count;
                        // Progress is a whole percentage computed in long arithmetic. Example:
                        // 1,048,576 bytes read of a 2,500,000-byte file gives 104,857,600 /
                        // 2,500,000 = 41.
                        int curProgress = (int) (total * 100 / lenghtOfFile);
                        publishProgress(curProgress);
                        fileOutputStream.write(data, 0, count);

                    }
                    } finally {
                        fileOutputStream.close();
                        pfd.close();
                    }
                } else {

                    OutputStream output;
                    // Older versions write straight to pdfFile_sdCard, and the finally block
                    // closes the stream.
                    output = new FileOutputStream(pdfFile_sdCard);
                    try {

                    while ((count = input.read(data)) > 0) {
                        total += count;
                        int curProgress = (int) (total * 100 / lenghtOfFile);
                        publishProgress(curProgress);
                        output.write(data, 0, count);

                    }
                    } finally {
                        output.close();
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
                // Any failure deletes the partly written document or file, so no truncated PDF is
                // left under the report's name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (documentFile != null)
                        documentFile.delete();
                } else if (pdfFile_sdCard != null) {
                    pdfFile_sdCard.delete();
                }
                return "failed";
            } finally {
                // The input stream and the connection are released on every path, success or
                // failure.
                try {
                    if (input != null)
                        input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (httpURLConnection != null)
                    httpURLConnection.disconnect();
            }
            // A null result means the report was written. onPostExecute also needs the progress
            // view to report success.
            return null;
        }


        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // progressbar_download stays null until the download dialog has been built on the UI
            // thread, so earlier updates are dropped.
            if (progressbar_download != null)
                progressbar_download.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utility.dismissDialog_Loader(getActivity());
            // Success swaps the bar for the share, save and open buttons and rewrites the message
            // using tv_header_pdf; any other outcome closes the dialog and toasts a failure.
            if (result == null && progressbar_download != null) {
                progressbar_download.setVisibility(View.GONE);
                btn_share_pdf.setVisibility(View.VISIBLE);
                btn_save_pdf.setVisibility(View.VISIBLE);
                btn_open_pdf.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
                String msg =
                        getString(R.string.your) + tv_header_pdf + getString(R.string.has_been_downloded) + "\n" + getString(R.string.open_reprt_right_away);
                tv_msg_pdf.setText(msg);
            } else {
                HideProgressDialogueDownload();
                Toast.makeText(getActivity(), getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
            }

        }


    }

    /**
     * Deletes the file at filePath if it exists and prints the outcome; here it removes downloaded
     * PDFs on versions below Android 10.
     */
    public void deleteImage(String filePath) {
        File fdelete = new File(filePath);
        if (fdelete.exists()) {
            if (fdelete.delete()) {
                System.out.println("Image Deleted at:" + filePath);
            } else {
                System.out.println("not able to delete Image at:" + filePath);
            }
        } else {
            System.out.println("Image not exist at:" + filePath);
        }
    }

    /**
     * Target document on Android 10 and later; set by the download task and deleted there on
     * failure.
     */
    DocumentFile documentFile;
    File file;
    /**
     * Target file below Android 10; the share, open, save and back-key handlers read it after the
     * download.
     */
    private File pdfFile_sdCard = null;


    /**
     * Builds the download dialog and binds its controls; it has to run on the UI thread, which
     * ShowProgressDialogDownload arranges. A dialog still held in customLoader is dismissed first
     * so only one is shown.
     */
    Runnable runShowLoader_download = new Runnable() {
        @Override
        public void run() {
            try {
                View view = getLayoutInflater().inflate(R.layout.custom_loader_download, null);
                if (customLoader != null && customLoader.isShowing()) {
                    customLoader.dismiss();
                }

                customLoader = new CustomDialog(getActivity(), view, -1, -1, false);
                customLoader.show();
                // A cancel only dismisses the dialog; the download task keeps running.
                customLoader.setCancelable(true);

                customLoader.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {

                        customLoader.dismiss();
                    }
                });

                customLoader.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                        // Back cancels the task, closes the dialog and deletes the file at
                        // pdfFile_sdCard; any exception from that last step is only logged.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            async_storePdf.cancel(true);
                            HideProgressDialogueDownload();
                            try {
                                String filePath = pdfFile_sdCard.getPath();
                                deleteImage(filePath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Returning true consumes every key while the dialog is showing, not only
                        // back.
                        return true;
                    }
                });

                // Stored in a field so onProgressUpdate and onPostExecute can reach the bar after
                // this runnable has returned.
                progressbar_download = (NumberProgressBar) view.findViewById(R.id.progress_download);
                progressbar_download.setReachedBarColor(Color.parseColor("#CC0000"));
                progressbar_download.setProgressTextColor(Color.parseColor("#CC0000"));
                progressbar_download.setOnProgressBarListener(progressBarListener);

                tv_msg_pdf = (TextView) view.findViewById(R.id.LB_msz);
                // Caption and message use tv_header_pdf, which the task sets to "Report" just
                // before showing this dialog.
                tv_msg_pdf.setText(getString(R.string.downloading) + tv_header_pdf);
                TextView tv_caption = (TextView) view.findViewById(R.id.LB_msz_header);
                tv_caption.setText(tv_header_pdf);

                ImageView closeImage = (ImageView) view.findViewById(R.id.img_close_popup);

                // Kept in fields because onPostExecute makes them visible when the download
                // succeeds.
                btn_share_pdf = (Button) view.findViewById(R.id.btn_share_pdf);
                btn_save_pdf = (Button) view.findViewById(R.id.btn_save_pdf);
                btn_open_pdf = (Button) view.findViewById(R.id.btn_open_pdf);
                divider = view.findViewById(R.id.view2);

                btn_share_pdf.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        HideProgressDialogueDownload();
                        Intent share = new Intent();
                        // Android 10 and later share the document URI in path as it is; older
                        // versions wrap the file in a FileProvider URI under the package name +
                        // ".provider" authority and share only if the file still exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Uri pathfile = Uri.parse(path);
                            share.setAction(Intent.ACTION_SEND);
                            share.setType("application/pdf");
                            share.putExtra(Intent.EXTRA_STREAM, pathfile);
                            startActivity(share);
                        } else {
                            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(pdfFile_sdCard.getAbsolutePath()));

                            if (pdfFile_sdCard.exists()) {
                                share.setAction(Intent.ACTION_SEND);
                                share.setType("application/pdf");
                                share.putExtra(Intent.EXTRA_STREAM, uri);
                                startActivity(share);
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.no_file_to_share), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                btn_save_pdf.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // The file is already written at this point; Save only closes the dialog,
                        // posts a notification that opens it and toasts the folder held in
                        // externalpath.
                        HideProgressDialogueDownload();
                        generateLocalNotification();
                        Toast.makeText(getActivity(), getString(R.string.file_sus_saved) + externalpath + getString(R.string.folder), Toast.LENGTH_LONG).show();
                    }
                });

                btn_open_pdf.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        HideProgressDialogueDownload();
                        try {
                            // Open uses the same URI rules as Share and grants the viewer read
                            // access; with no PDF app startActivity throws and the install toast
                            // is shown.
                            Intent target = new Intent(Intent.ACTION_VIEW);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                Uri pathfile = Uri.parse(path);
                                target.setDataAndType(pathfile, "application/pdf");

                            } else {
                                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", new File(pdfFile_sdCard.getAbsolutePath()));
                                target.setDataAndType(uri, "application/pdf");
                            }
                            target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(target);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), getString(R.string.pls_install_pdf_viewer), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                closeImage.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Close discards the download: the task is cancelled, the dialog hidden,
                        // and the document (through the content resolver on Android 10 and later)
                        // or the file is deleted.
                        async_storePdf.cancel(true);
                        HideProgressDialogueDownload();
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                getActivity().getContentResolver().delete(Uri.parse(path), null, null);
                            } else {
                                String filePath = pdfFile_sdCard.getPath();
                                deleteImage(filePath);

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
     * path holds the document URI string on Android 10 and later; externalpath holds the folder
     * name shown in the saved toast.
     */
    String path = "", externalpath = "";

    /**
     * Called from doInBackground, so the dialog is built on the UI thread instead.
     */
    public void ShowProgressDialogDownload() {
        getActivity().runOnUiThread(runShowLoader_download);
    }

    /**
     * Posted to the UI thread because it is also reached from the background task; clearing
     * customLoader lets the next download build a fresh dialog.
     */
    public void HideProgressDialogueDownload() {
        getActivity().runOnUiThread(new Runnable() {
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
     * Posts a notification that opens NotificationActivity with the saved report's location under
     * "path": the URI string on Android 10 and later, the absolute file path below.
     * notification_id is also the PendingIntent request code, so each notice keeps its own extra.
     */
    private void generateLocalNotification() {

        int currentapiVersion = Build.VERSION.SDK_INT;
        Intent intent = new Intent(getActivity(), NotificationActivity.class);
        if (currentapiVersion >= Build.VERSION_CODES.Q) {
            intent.putExtra("path", path);
        } else {
            intent.putExtra("path", pdfFile_sdCard.getAbsolutePath());
        }
        // A mutability flag is required for PendingIntents on Android 12 and later; this intent is
        // not changed after creation.
        PendingIntent pIntent = PendingIntent.getActivity(getActivity(), notification_id, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getActivity());
        builder.setContentTitle(tv_header_pdf)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setAutoCancel(true).setContentText(getString(R.string.report_has_been_saved));
        builder.setContentIntent(pIntent);

        NotificationManager manager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8, and creating one again with the same id leaves it as it
        // is, so every notice posts to the same channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("adroitauto", "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("adroitauto");
        }
        manager.notify(notification_id, builder.build());
        notification_id++;

    }

    /**
     * Starts the download at once if the storage permission is already granted, otherwise asks for
     * it under PERMISSION_REQUEST_STORAGE: READ_MEDIA_IMAGES on Android 13 and later,
     * WRITE_EXTERNAL_STORAGE before. After a grant the download resumes in
     * onRequestPermissionsResult from the case_id and url fields.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean getPermissionStorage(String case_id, String report) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                //If permission is not granted
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                        PERMISSION_REQUEST_STORAGE);
            } else {
                getPdfFile(case_id, report);
            }
        } else {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //If permission is not granted
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_STORAGE);
            } else {
                getPdfFile(case_id, report);
            }
        }
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Resumes the pending download only for this request code when the first permission is
        // WRITE_EXTERNAL_STORAGE and it was granted; any other result leaves the download
        // unstarted.
        if (requestCode == PERMISSION_REQUEST_STORAGE
                && permissions.length > 0 && grantResults.length > 0
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPdfFile(case_id, url);
            }
        }
    }


    /**
     * Fetches the remark history of one case; the sheet only opens when at least one remark comes
     * back, so an empty history shows nothing. The loader follows spage, so after paging it is the
     * small spinner rather than the full dialog.
     */
    public void getRemarks(String id) {

        loading = true;
        showProgressDialogLocal(getString(R.string.loading_remarks));

        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("case_id", id);
        params.put("action", getResources().getString(R.string.remarkshistory));

        RetrofitClient.getInstance().apiCall(getActivity(), params, false, new APIResponse() {
            @Override
            public void onSuccess(String data) {
                try {
                    loading = false;
                    JSONObject json = new JSONObject(data);
                    if (json.getInt("status") == 1) {
                        try {
                            JSONArray jsonArray = json.getJSONArray("cases");
                            // Reused across fetches and cleared first, so each sheet shows only
                            // this case's remarks.
                            remarksArrayList.clear();
                            if (jsonArray.length() > 0) {
                                // The sheet is created before the adapter because it assigns
                                // recyclerView_remarks, which the adapter is attached to below.
                                viewRemarks();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Remarks mRemarks = new Remarks();
                                    mRemarks = new Gson().fromJson(jsonArray.get(i).toString(), Remarks.class);
                                    remarksArrayList.add(mRemarks);
                                }

                                layoutManager_dialog = new LinearLayoutManager(getActivity());
                                recyclerView_remarks.setLayoutManager(layoutManager_dialog);
                                remarksAdapter = new RemarksAdapter(remarksArrayList);
                                recyclerView_remarks.setAdapter(remarksAdapter);

                                dismissDialogLocal();
                            } else {
                                dismissDialogLocal();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogLocal();
                        }

                    } else {

                        // A non-1 status shows the server's details text; a response without that
                        // key throws and is handled by the outer catch.
                        Toast.makeText(getActivity(), json.getString("details"), Toast.LENGTH_SHORT).show();
                        dismissDialogLocal();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialogLocal();
                }

            }

            @Override
            public void onFailure(String res) {
                loading = false;
                Validation m_validation = new Validation();
                m_validation.showErrorAlert(getString(R.string.home_cases), res, getActivity(), null, null);
                dismissDialogLocal();
            }
        });

    }

    /*Remark Adapter*/
    private class RemarksAdapter extends RecyclerView.Adapter<RemarksHolder> {
        /**
         * Holds the list passed in, not a copy; here that is remarksArrayList.
         */
        List<Remarks> remarksData = new ArrayList<>();

        public RemarksAdapter(List<Remarks> data) {
            remarksData = data;
        }

        @Override
        public RemarksHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RemarksHolder(getLayoutInflater().inflate(R.layout.remarks_list, parent, false));
        }

        @Override
        public void onBindViewHolder(final RemarksHolder holder, int position) {
            holder.txt_remarkstext.setText(remarksData.get(position).getRemarks());
            holder.txt_date.setText(getString(R.string.created_date) + AppConstants.getDateByCustomFormat(remarksData.get(position).getCreated_date(), "dd-MM-yyyy hh:mm a"));
            // The separate date row is hidden; the date appears inside txt_created_by instead.
            holder.txt_date.setVisibility(View.GONE);
            // A remark whose creator matches the logged-in user name, ignoring case, reads as by
            // you on the date; others name the creator. Dates are formatted as dd-MM-yyyy hh:mm a.
            if (Pref.getIn().getUserName().equalsIgnoreCase(remarksData.get(position).getCreated_by()))
                holder.txt_created_by.setText(getString(R.string.by_you_on) + AppConstants.getDateByCustomFormat(remarksData.get(position).getCreated_date(), "dd-MM-yyyy hh:mm a"));
            else
                holder.txt_created_by.setText(getString(R.string.by) + remarksData.get(position).getCreated_by() + " on " + AppConstants.getDateByCustomFormat(remarksData.get(position).getCreated_date(), "dd-MM-yyyy hh:mm a"));
        }

        @Override
        public int getItemCount() {
            return remarksData.size();
        }
    }

    private class RemarksHolder extends RecyclerView.ViewHolder {
        TextView txt_created_by, txt_remarkstext, txt_date;

        public RemarksHolder(View v) {
            super(v);
            txt_date = v.findViewById(R.id.txt_date);
            txt_created_by = v.findViewById(R.id.txt_created_by);
            txt_remarkstext = v.findViewById(R.id.txt_remarkstext);
        }

    }

    /**
     * Number of feature-icon downloads started in the current pass, which is also one more than
     * the index of the download in flight.
     */
    int fticons;
    Button btn_share_pdf, btn_save_pdf, btn_open_pdf;
    /**
     * Title of the download dialog and the notification; set to "Report" when a download with a
     * known length starts.
     */
    String tv_header_pdf = "";
    TextView tv_msg_pdf;
    View divider;
    /**
     * Images downloaded by featureIconSync, collected until the last one arrives and then inserted
     * in one batch.
     */
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    /**
     * The Continue button of the row last tapped; checkCaseIdExists and updateCaseDetails set its
     * text to "Submitting", which the click handler then refuses.
     */
    MaterialButton viewContinue;
    /**
     * Case ids stored locally, filled by getSyncCases; rows whose proposal id is listed here are
     * shown as queued for upload.
     */
    List<String> caseList = new ArrayList<>();
    List<String> rowList = new ArrayList<>();
    /**
     * True from the start of a drag until the list goes idle.
     */
    boolean scrollDetect = false;

    /*New Adapter*/
    private class SubmitCasesAdapter extends RecyclerView.Adapter<CasesHolder> {

        @Override
        public CasesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.guestcase_list, parent, false);
            return new CasesHolder(v);
        }

        @Override
        public void onBindViewHolder(final CasesHolder holder, @SuppressLint("RecyclerView") final int position) {

            // Every view toggled below is set in both branches because holders are reused for
            // other rows.
            holder.txt_customer_name.setText(submittedCases.get(position).getCpName());
            holder.txt_mobile_number.setText(submittedCases.get(position).getCpMobile());
            if (submittedCases.get(position).getVehicleName() != null && !submittedCases.get(position).getVehicleName().toString().trim().equalsIgnoreCase("")) {

                holder.vehicle_name.setText(submittedCases.get(position).getVehicleName());
                holder.vehicle_name.setVisibility(View.VISIBLE);
            } else {
                holder.vehicle_name.setVisibility(View.GONE);
            }
            // A non-empty secondary case id is shown in place of the proposal id.
            if (submittedCases.get(position).getSecondary_case_id().equalsIgnoreCase("")) {
                holder.txtCaseId.setText(submittedCases.get(position).getProposalId());
            } else {
                holder.txtCaseId.setText(submittedCases.get(position).getSecondary_case_id());
            }

            holder.txtRegNo.setText(submittedCases.get(position).getRegNo());

            // Tab 1 shows report_status when it is non-null and non-empty, otherwise the stage;
            // the other tabs show the stage.
            holder.status.setText(from == 1 ? (submittedCases.get(position).getReport_status() == null || submittedCases.get(position).getReport_status().equals("") ? submittedCases.get(position).getStage() : submittedCases.get(position).getReport_status()) : submittedCases.get(position).getStage());

            // Equal created and last-updated stamps mean the case has not been updated, so the
            // label reads created date; otherwise the updated date is shown. created_source "1"
            // appends " (Web)", any other value " (App)".
            if (submittedCases.get(position).getCreated_on().equalsIgnoreCase(submittedCases.get(position).getLastUpdatedDate())) {
                holder.createdDatelabel.setText(getString(R.string.pendingc_created_date));
                holder.txtSubmitDate.setText(AppConstants.getDateByCustomFormat(submittedCases.get(position).getCreated_on(), "dd-MM-yyyy hh:mm a") + (submittedCases.get(position).getCreated_source().equalsIgnoreCase("1") ? " (Web)" : " (App)"));
            } else {
                holder.createdDatelabel.setText(getString(R.string.updated_date));
                holder.txtSubmitDate.setText(AppConstants.getDateByCustomFormat(submittedCases.get(position).getLastUpdatedDate(), "dd-MM-yyyy hh:mm a") + (submittedCases.get(position).getCreated_source().equalsIgnoreCase("1") ? " (Web)" : " (App)"));
            }

            if (from == 0 || from == 2) {
                // Update is offered on tabs 0 and 2 only for status "1" or "10".
                if (submittedCases.get(position).getStatus().equalsIgnoreCase("1") || submittedCases.get(position).getStatus().equalsIgnoreCase("10")) {
                    holder.btn_update.setVisibility(View.VISIBLE);
                } else
                    holder.btn_update.setVisibility(View.GONE);
            } else {
                holder.btn_update.setVisibility(View.GONE);
            }

            if (submittedCases.get(position).getDo_service().equalsIgnoreCase("y")) {
                holder.continuell.setVisibility(View.VISIBLE);
            } else {
                holder.continuell.setVisibility(View.GONE);
            }

            // A case waiting in the local upload queue cannot be continued or updated: both
            // buttons are disabled and Continue reads as queued.
            if (caseList.contains(submittedCases.get(position).getProposalId())) {
                holder.btn_continue.setText(getString(R.string.pendingc_queued_upload));
                holder.btn_continue.setEnabled(false);
                holder.btn_continue.setVisibility(View.VISIBLE);
                holder.btn_continue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.btn_update.setEnabled(false);
            } else {
                holder.btn_continue.setText(getString(R.string.pendingc_continue));
                holder.btn_continue.setEnabled(true);

                holder.btn_continue.setVisibility(View.VISIBLE);
                holder.btn_continue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_next_small, 0);
                holder.btn_update.setEnabled(true);
            }

            // Glide caches nothing for this image, on disk or in memory, so each bind fetches it
            // again; document_icon covers both loading and errors.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.placeholder(R.drawable.document_icon);
            requestOptions.error(R.drawable.document_icon);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestOptions.skipMemoryCache(true);

            Glide.with(getActivity()).applyDefaultRequestOptions(requestOptions).load(submittedCases.get(position).getImage())
                    .transform(new CenterCrop(), new RoundedCorners(12))
                    .into(holder.img_rc);

            holder.btn_continue.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {

                    // Stored in the static field for the retry check in dialogCasePaymentResponse.
                    itemPosition = position;
                    // The literal "Submitting" set by checkCaseIdExists and updateCaseDetails
                    // marks a case already being submitted; a tap then only shows the
                    // already-submitted toast, using the configured case name or the default case
                    // text.
                    if (!holder.btn_continue.getText().toString().equalsIgnoreCase("Submitting")) {
                        viewContinue = holder.btn_continue;
                        // Builds a fresh case record from the row: ids, customer, vehicle and
                        // template come from the server row and the other fields start empty. It
                        // is only stored when checkCaseIdExists finds no local record.
                        CreateCase cc = new CreateCase();
                        cc.setCase_id(submittedCases.get(position).getProposalId());
                        cc.setClient_id(submittedCases.get(position).getClient_id());
                        cc.setClient_name("");
                        cc.setRo_id("");
                        cc.setRo_name("");
                        cc.setBo_id("");
                        cc.setBo_name("");
                        cc.setBm_id("");
                        cc.setBm_name("");
                        cc.setBe_id("");
                        cc.setBe_name("");
                        cc.setBusiness_id("");
                        cc.setBusiness_name("");
                        cc.setService_id("");
                        cc.setService_name("");
                        cc.setCp_name(submittedCases.get(position).getCpName());
                        cc.setCp_mobile(submittedCases.get(position).getCpMobile());
                        cc.setVehicle_location("");
                        cc.setReg_num(submittedCases.get(position).getRegNo());
                        cc.setProduct_id(submittedCases.get(position).getProduct_type_id());
                        cc.setProduct_sub_type_id(submittedCases.get(position).getProduct_sub_type_id());

                        cc.setProduct_name(submittedCases.get(position).getProduct_type_name());
                        cc.setMake("");
                        cc.setMake_id("");
                        cc.setModel("");
                        cc.setModel_id("");
                        cc.setVariant_name("");
                        cc.setVariant_id("");
                        cc.setTemplate_id(submittedCases.get(position).getTemplate_id());
                        cc.setProposer_name("");
                        cc.setQc_template_id(submittedCases.get(position).getQc_template_id());
                        cc.setOffline_id("");
                        cc.setTemplate_data("");
                        cc.setField_values("");
                        cc.setCat_id("");
                        cc.setCat_name("");
                        cc.setSecondary_case_id(submittedCases.get(position).getSecondary_case_id());
                        cc.setMmv_name(submittedCases.get(position).getVehicleName());
                        cc.setStatus("1");
                        cc.setImg_status("n");
                        cc.setUser_id(Pref.getIn().getEmp_id());
                        cc.setCreated_source(submittedCases.get(position).getCreated_source());
                        cc.setAssigned_flag("1");
                        // The row's last-updated time, reformatted as dd-MM-yyyy HH:mm:ss, becomes
                        // the creation date, and the update date is the current date.
                        cc.setC_date(AppConstants.getDateByCustomFormat(submittedCases.get(position).getLastUpdatedDate(), "dd-MM-yyyy HH:mm:ss"));
                        cc.setU_date(Utility.getCurrentDate());
                        cc.setBypass_screen2(submittedCases.get(position).getBypass_screen2());
                        // bypass_screen2 of "" or "n" starts at step 1 with screen 2 still to do;
                        // any other value starts at step 2 with screen 2 marked done. Screens 3
                        // and 4 are pending in both cases.
                        if (submittedCases.get(position).getBypass_screen2().equalsIgnoreCase("") || submittedCases.get(position).getBypass_screen2().equalsIgnoreCase("n")) {
                            cc.setSteps("1");
                            cc.setScreen_1_flag(false);
                            cc.setScreen_2_flag(true);
                        } else {
                            cc.setSteps("2");
                            cc.setScreen_1_flag(false);
                            cc.setScreen_2_flag(false);
                        }

                        cc.setScreen_3_flag(true);
                        cc.setScreen_4_flag(true);

                        // Looks up an existing local record first; only an unknown case is created
                        // from cc.
                        checkCaseIdExists(cc, 2);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.already_submitted_msg_1) + " " +
                                (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()) + " " + getString(R.string.already_submitted_msg_2), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.btn_update.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Utility.eventTrack(getActivity(), "Agent Submitted Cases", "Agent Submitted CasesActivity|" + (from == 0 ? "Case InProgress" : "Completed|guestsubmitcases" + "|Update Button OnClick"), submittedCases.get(position).getProposalId());

                    // The whole row object goes to UpdateCaseActivity as the "submitted_array"
                    // extra, which requires GuestSubmittedCases to be Serializable or Parcelable.
                    Intent intent = new Intent(getActivity(), UpdateCaseActivity.class);
                    intent.putExtra("submitted_array", submittedCases.get(position));
                    startActivity(intent);
                }
            });

            // This listener is the OnSingleClickListener from the utils package, not the inner
            // class declared below.
            holder.imgMenu.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showMenu(position, submittedCases);
                }
            });
        }

        @Override
        public int getItemCount() {
            return submittedCases.size();
        }
    }

    private class CasesHolder extends RecyclerView.ViewHolder {
        TextView txt_customer_name, txt_mobile_number, txtCaseId, txtRegNo, txtSubmitDate, vehicle_name,
                createdDatelabel, status, caselabel;
        MaterialButton btn_continue, btn_update;
        LinearLayout continuell;
        ImageView img_rc, imgMenu;

        public CasesHolder(View v) {
            super(v);
            continuell = v.findViewById(R.id.continuell);
            btn_continue = v.findViewById(R.id.btn_continue);
            caselabel = v.findViewById(R.id.caselabel);
            status = v.findViewById(R.id.status);
            vehicle_name = v.findViewById(R.id.vehicle_name);
            txtRegNo = v.findViewById(R.id.txt_reg_no);
            txtCaseId = v.findViewById(R.id.txt_caseid);
            txtSubmitDate = v.findViewById(R.id.submittedDate);
            createdDatelabel = v.findViewById(R.id.createdDatelabel);
            txt_customer_name = v.findViewById(R.id.txt_customer_name);
            txt_mobile_number = v.findViewById(R.id.txt_mobile_number);
            btn_update = v.findViewById(R.id.btn_update);
            img_rc = v.findViewById(R.id.img_rc);
            imgMenu = v.findViewById(R.id.imgMenu);
        }
    }

    long rowid;

    /**
     * Drops a click that comes 600 ms or less after the previous click on the same listener. Each
     * click resets the timer, dropped ones included: taps at 0, 500 and 1000 ms run only the
     * first, since each later gap is 500 ms.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {

        private static final long MIN_CLICK_INTERVAL = 600;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;

            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }

    }


    /**
     * Reads the local record for this case and employee on an io thread, then on the main thread
     * picks the next step: an unpaid case with the payment flow on goes to payment, a case at step
     * 4 is submitted in the background when online, other stored cases reopen at their step, and
     * an unknown case fetches its template first.
     */
    public void checkCaseIdExists(final CreateCase createCase, final int from) {
        // Reset before the lookup; onComplete treats null as no local record.
        createCaseList = null;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                createCaseList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseByCaseid(createCase.getCase_id(), Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        if (createCaseList != null) {

                            if (createCaseList.getCase_payment_done().equalsIgnoreCase("n") && Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y")) {
                                callPaymentInfoApi(createCaseList.getCase_id());
                            } else if (createCaseList.getSteps().equalsIgnoreCase("4")) {

                                if (Utility.checkInternetConnection(getActivity())) {
                                    // Marks the tapped button so a second tap is refused while the
                                    // background submit runs.
                                    viewContinue.setText("Submitting");
                                    try {
                                        Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Submit|" + "Background", createCaseList.getCase_id() + "|" + createCaseList.getTemplate_id());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Hands the case id and its local row id to SaveOffline for
                                    // the upload.
                                    SaveOffline.callTable_Cases(getActivity(), createCaseList.getCase_id(), "" + createCaseList.getRowid());
                                } else {
                                    Utility.serviceParams(getActivity());
                                    Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                checkCase(createCaseList);
                            }
                        } else {
                            get_templates(createCase);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        String s = "offline data not available" + e.getMessage();
                    }
                });
    }


    /**
     * Replaces any local record for this case with createCase (delete, then insert) on an io
     * thread and keeps the new row id in rowid. Back on the main thread it opens step 2 for steps
     * "1" and step 3 otherwise, passing the row id and template so the step screens work on that
     * record.
     */
    public void createCase(final CreateCase createCase) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByCaseId(createCase.getCase_id(), Pref.getIn().getEmp_id());
                rowid = LocalDB.getInstance(getActivity()).getDb().meltevelDao().insertCase(createCase);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        if (createCase.getSteps().equals("1")) {

                            createCase.setRowid((int) rowid);
                            Intent intent = new Intent(getActivity(), NewCaseStep2Activity.class);
                            intent.putExtra("selfinspection", createCase.getService_id());
                            intent.putExtra("assigned_flag", createCase.getAssigned_flag());
                            intent.putExtra("template_id", createCase.getTemplate_id());
                            intent.putExtra("carType", createCase.getProduct_id());
                            intent.putExtra("template_data", createCase.getTemplate_data());
                            intent.putExtra("field_values", createCase.getField_values());
                            intent.putExtra("case_id", createCase.getCase_id());
                            // from is "0" for a case without an id and "1" for a case that already
                            // has one.
                            intent.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                            intent.putExtra("rowid", (int) rowid);
                            intent.putExtra("screen1_flag", false);
                            startActivity(intent);

                        } else {
                            createCase.setRowid((int) rowid);
                            Intent intent = new Intent(getActivity(), NewCaseStep3Activity.class);
                            intent.putExtra("carType", createCase.getProduct_id());
                            intent.putExtra("template_id", createCase.getTemplate_id());
                            intent.putExtra("template_data", createCase.getTemplate_data());
                            intent.putExtra("field_values", createCase.getField_values());
                            intent.putExtra("case_id", createCase.getCase_id());
                            intent.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                            intent.putExtra("rowid", (int) rowid);
                            intent.putExtra("screen1_flag", false);
                            intent.putExtra("screen2_flag", false);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String s = "Case Data Not inserted" + e.getMessage();
                        // An insert failure opens no step screen and only shows the not-created
                        // toast.
                        Toast.makeText(getActivity(), getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Reopens a stored case at its saved step: "1" goes to step 2, "2" to step 3 and "3" to step
     * 4, each screen getting the flags of the screens before it. Step "4" is handled by the
     * caller, and any other value opens nothing.
     */
    private void checkCase(CreateCase createCaseList) {
        if (createCaseList.getSteps().equalsIgnoreCase("1")) {
            Intent intent = new Intent(getActivity(), NewCaseStep2Activity.class);
            intent.putExtra("selfinspection", createCaseList.getService_id());
            intent.putExtra("assigned_flag", createCaseList.getAssigned_flag());
            intent.putExtra("carType", createCaseList.getProduct_id());
            intent.putExtra("created_source", createCaseList.getCreated_source());
            intent.putExtra("template_id", createCaseList.getTemplate_id());
            intent.putExtra("template_data", createCaseList.getTemplate_data());
            intent.putExtra("case_id", createCaseList.getCase_id());
            intent.putExtra("from", createCaseList.getCase_id().equals("") ? "0" : "1");
            intent.putExtra("rowid", createCaseList.getRowid());
            intent.putExtra("field_values", createCaseList.getField_values());
            intent.putExtra("screen1_flag", createCaseList.isScreen_1_flag());

            startActivity(intent);

        } else if (createCaseList.getSteps().equalsIgnoreCase("2")) {
            Intent intent = new Intent(getActivity(), NewCaseStep3Activity.class);
            intent.putExtra("carType", createCaseList.getProduct_id());
            intent.putExtra("template_id", createCaseList.getTemplate_id());
            intent.putExtra("template_data", createCaseList.getTemplate_data());
            intent.putExtra("case_id", createCaseList.getCase_id());
            intent.putExtra("from", createCaseList.getCase_id().equals("") ? "0" : "1");
            intent.putExtra("rowid", createCaseList.getRowid());
            intent.putExtra("field_values", createCaseList.getField_values());
            intent.putExtra("screen1_flag", createCaseList.isScreen_1_flag());
            intent.putExtra("screen2_flag", createCaseList.isScreen_2_flag());
            startActivity(intent);

        } else if (createCaseList.getSteps().equalsIgnoreCase("3")) {
            Intent intent = new Intent(getActivity(), NewCaseStep4Activity.class);
            intent.putExtra("template_id", createCaseList.getTemplate_id());
            intent.putExtra("carType", createCaseList.getProduct_id());
            intent.putExtra("template_data", createCaseList.getTemplate_data());
            intent.putExtra("case_id", createCaseList.getCase_id());
            intent.putExtra("from", createCaseList.getCase_id().equals("") ? "0" : "1");
            intent.putExtra("rowid", createCaseList.getRowid());
            intent.putExtra("field_values", createCaseList.getField_values());
            intent.putExtra("screen1_flag", createCaseList.isScreen_1_flag());
            intent.putExtra("screen2_flag", createCaseList.isScreen_2_flag());
            intent.putExtra("screen3_flag", createCaseList.isScreen_3_flag());
            startActivity(intent);

        }
    }


    // Template
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();
    /**
     * Template JSON of the last template in the response; copied into the case before it is
     * stored.
     */
    String template_data = "";

    /**
     * isCompulsory 0 always shows the full loader; any other value behaves like
     * showProgressDialogLocal and depends on spage.
     */
    void showProgressDialogInternal(String msg, int isCompulsory) {
        try {
            if (isCompulsory == 0) {
                Utility.showProgressDialog_Loader(getActivity(), msg, "");
            } else {
                if (spage == 1) {
                    Utility.showProgressDialog_Loader(getActivity(), msg, "");
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while the activity is finishing; exceptions such as a detached fragment are only
     * logged.
     */
    void dismissDialogInternal() {
        try {
            if (!getActivity().isFinishing()) {
                Utility.dismissDialog_Loader(getActivity());
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the template for this case's template, product sub-type and client, stores its JSON
     * in the case, then downloads feature icons and overlay previews before createCase stores the
     * record and opens the step screen. Each stage only starts from the previous stage's success,
     * so any failure stops before the case is stored.
     */
    public void get_templates(final CreateCase createCase) {
        template_data = "";
        previewUrlList = new ArrayList<>();

        try {
            Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Continue|" + "Get Template", createCase.getCase_id() + "|" + createCase.getTemplate_id());
        } catch (Exception e) {
            e.printStackTrace();
        }

        fticons = 0;

        showProgressDialogInternal(getString(R.string.loading_template_data), 0);

        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.templates));
        params.put("template_id", createCase.getTemplate_id());
        params.put("product_sub_type_id", createCase.getProduct_sub_type_id());
        params.put("client_id", createCase.getClient_id());
        RetrofitClient.getInstance().apiCall(getActivity(), params, false, new APIResponse() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    if (json.getInt("status") == 1) {
                        try {
                            JSONArray jsonArray = json.getJSONArray("templates");
                            List<TemplateData> templatesArrayList = new ArrayList<>();
                            // Every template is parsed, but template_data ends up holding the JSON
                            // of the last one.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                TemplateData mTemplateData = new TemplateData();
                                String template_id = jsonArray.getJSONObject(i).getString("template_id");
                                String client_id = jsonArray.getJSONObject(i).getString("client_id");
                                String product_category_id = jsonArray.getJSONObject(i).getString("product_category_id");
                                String product_type_id = jsonArray.getJSONObject(i).getString("product_type_id");
                                String service_type_id = jsonArray.getJSONObject(i).getString("service_type_id");
                                String business_type_id = jsonArray.getJSONObject(i).getString("business_type_id");
                                String template_json = jsonArray.getJSONObject(i).getString("template_json");
                                mTemplateData.setTemplate_id(template_id);
                                mTemplateData.setClient_id(client_id);
                                mTemplateData.setProduct_category_id(product_category_id);
                                mTemplateData.setProduct_type_id(product_type_id);
                                mTemplateData.setService_type_id(service_type_id);
                                mTemplateData.setBusiness_type_id(business_type_id);
                                mTemplateData.setTemplate_json(template_json);
                                templatesArrayList.add(mTemplateData);
                                template_data = template_json;
                            }

                            createCase.setTemplate_data(template_data);
                            // With no templates nothing further happens; the finally block only
                            // hides the loader.
                            if (templatesArrayList.size() > 0) {
                                try {
                                    // featureicons is required here: a response without it throws,
                                    // and the catch shows the exception message in an alert.
                                    JSONArray jsonArrayFeatureIcons = json.getJSONArray("featureicons");
                                    ArrayList<FeatureIcon> FeatureIconList = new ArrayList<>();
                                    for (int i = 0; i < jsonArrayFeatureIcons.length(); i++) {
                                        FeatureIcon mFeatureIcon = new FeatureIcon();
                                        mFeatureIcon = new Gson().
                                                fromJson(jsonArrayFeatureIcons.get(i).toString(), FeatureIcon.class);
                                        FeatureIconList.add(mFeatureIcon);
                                    }
                                    dismissDialogInternal();

                                    // overlay_images is optional; its entries become the preview
                                    // list synced after the icons.
                                    if (json.has("overlay_images")) {
                                        JSONArray jsonArrayPre = json.getJSONArray("overlay_images");
                                        for (int i = 0; i < jsonArrayPre.length(); i++) {
                                            FeatureIcon mFeature = new FeatureIcon();
                                            mFeature = new Gson().fromJson(jsonArrayPre.get(i).toString(), FeatureIcon.class);
                                            previewUrlList.add(mFeature);
                                        }
                                    }

                                    // Icons sync first (type 1) and previews chain after them
                                    // inside featureIconSync; with no icons the previews sync
                                    // alone (type 2), and with neither the case is stored at once.
                                    if (FeatureIconList.size() > 0) {
                                        featureIconsArrayList = new ArrayList<>();
                                        fticons = 0;
                                        featureIconSync(createCase, FeatureIconList, 1);
                                    } else {
                                        if (previewUrlList != null && previewUrlList.size() > 0) {
                                            featureIconsArrayList = new ArrayList<>();
                                            fticons = 0;
                                            featureIconSync(createCase, previewUrlList, 2);
                                        } else {
                                            createCase(createCase);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new Validation().alertMessageDialog(getActivity(),
                                            "Login", e.getMessage());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Runs on every status-1 path, including after the icon sync has
                            // started with its own dialog.
                            dismissDialogInternal();
                        }
                    } else if (json.getInt("status") == 90) {
                        // Status 90 forces a logout using the server's popup header and
                        // description.
                        dismissDialogInternal();
                        Utility.forceLogoutAlert(getActivity(), json.getString("popup_header")
                                , json.getString("popup_description"));
                    } else {
                        // Other statuses go to the shared API error handler.
                        Utility.apiErrorStatusRes(getActivity(), json.getInt("status"), json);
                        dismissDialogInternal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialogInternal();
                }

            }

            @Override
            public void onFailure(String res) {
                Validation m_validation = new Validation();
                m_validation.showErrorAlert(getString(R.string.alert_title), res, getActivity(), null, null);
                dismissDialogInternal();

            }
        });
    }


    /**
     * Non-null only while an icon progress dialog is open; showFeatureIconDialog creates it on
     * first use and updates it afterwards.
     */
    ProgressDialog_Custom progressDialogFeatureIcon;


    /**
     * The first call creates the dialog with max as its total and progress 0; later calls only
     * move progress to fticons, so msg and max are read only at creation.
     */
    void showFeatureIconDialog(String msg, int max, int fticons) {
        try {
            if (progressDialogFeatureIcon == null) {
                progressDialogFeatureIcon = new ProgressDialog_Custom(getActivity(),
                        R.style.ProgressDialog);
                progressDialogFeatureIcon.setwidth();
                progressDialogFeatureIcon.setMessage(msg, "imagecnt");
                progressDialogFeatureIcon.setMax(max);
                progressDialogFeatureIcon.setProgress(0);
                progressDialogFeatureIcon.show();
            } else {
                progressDialogFeatureIcon.setProgress(fticons);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the field only after dismissing a showing dialog, so the next sync pass creates a new
     * one with its own max.
     */
    void dismissFeatureIconDialog() {
        try {
            if (!getActivity().isFinishing()) {
                if (progressDialogFeatureIcon != null) {
                    if (progressDialogFeatureIcon.isShowing()) {
                        progressDialogFeatureIcon.dismiss();
                        progressDialogFeatureIcon = null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Downloads image_path one entry at a time, each success starting the next call, with fticons
     * as the shared counter raised before each request. Example with 3 icons: fticons goes 1, 2,
     * 3; the first two successes store the image and recurse, the third (fticons equals size)
     * stores it, inserts the batch, closes the dialog and moves on.
     */
    void featureIconSync(final CreateCase createCase, final ArrayList<FeatureIcon> image_path, int type) {
        try {
            Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Continue|" + "Get Template" + "|Sync template and icons", createCase.getCase_id() + "|" + createCase.getTemplate_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The dialog shows how many downloads had started before this one.
        showFeatureIconDialog(getString(type == 1 ? R.string.syncing_icons : R.string.syncing_preview_icons), image_path.size(), fticons);
        ++fticons;
        RetrofitClient.getInstance().
                getImageFromUrl(getActivity(), image_path.get(fticons - 1).getValue(),
                        new FeatureIconAPIResponse() {
                            @Override
                            public void onSuccess(byte[] image) {

                                if (fticons != 0) {
                                    if (fticons < image_path.size()) {
                                        // Each image is stored with its URL, icon id, bytes,
                                        // fromscreen "internal" and the type "overlay" for icons
                                        // (type 1) or "preview" (type 2).
                                        FeatureIcons mFeatureIcons = new FeatureIcons();
                                        mFeatureIcons.setImageurl(image_path.get(fticons - 1).getValue());
                                        mFeatureIcons.setImage(image);
                                        mFeatureIcons.setFromscreen("internal");

                                        mFeatureIcons.setType(type == 1 ? "overlay" : "preview");
                                        mFeatureIcons.setIcon_id(image_path.get(fticons - 1).getId() + "");
                                        featureIconsArrayList.add(mFeatureIcons);
                                        featureIconSync(createCase, image_path, type);
                                    } else {
                                        if (fticons == image_path.size()) {
                                            FeatureIcons mFeatureIcons = new FeatureIcons();
                                            mFeatureIcons.setImageurl(image_path.get(fticons - 1).getValue());
                                            mFeatureIcons.setIcon_id(image_path.get(fticons - 1).getId() + "");
                                            mFeatureIcons.setImage(image);
                                            mFeatureIcons.setType(type == 1 ? "overlay" : "preview");
                                            mFeatureIcons.setFromscreen("internal");
                                            featureIconsArrayList.add(mFeatureIcons);
                                        }

                                        if (featureIconsArrayList.size() > 0) {
                                            LocalDB.getInstance(getActivity()).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                                        }
                                        dismissFeatureIconDialog();

                                        // After the icons, the previews sync next with fticons
                                        // reset; after the previews, or when there are none, the
                                        // case is stored and the step screen opens.
                                        if (type == 1) {
                                            if (previewUrlList.size() > 0) {
                                                fticons = 0;
                                                featureIconSync(createCase, previewUrlList, 2);
                                            } else {
                                                createCase(createCase);
                                            }
                                        } else {
                                            createCase(createCase);
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onFailure(String res) {
                                // One failed download ends the chain: the dialog closes, the
                                // server message is toasted and the case is not stored.
                                dismissFeatureIconDialog();
                                Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
                            }
                        });

    }


    @Override
    public void onActivityresultFragment(int requestCode, int resultCode, Intent data) {
        getActivity();
        // Called by a host forwarding its activity results; a RESULT_OK with data for REQUEST_CODE
        // restarts the download saved in case_id and url.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            if (data != null) {
                getPdfFile(case_id, url);
            }
        }
    }


    /***************************************Payment******************************************/
    String caseFee = "";
    /**
     * Case id of the current payment flow, read by the response sheet for the paid mark and for
     * the retry.
     */
    String caseId = "";
    /**
     * Request code for CasePaymentActivity, matched in onActivityResult.
     */
    int CASE_FEE_REQUEST_CODE = 1170;

    void showProgressDialogSubmit(String msg) {
        Utility.showProgressDialog_Loader(getActivity(), msg, "");
    }

    void dismissDialogSubmit() {
        Utility.dismissDialog_Loader(getActivity());
    }


    /**
     * Asks the server whether this case still owes its fee. Status 1 with paid 0 and a positive
     * payment_amount opens the fee sheet; paid 1 or status 34 mark the fee paid locally and submit
     * the case; status 33 shows the failure sheet with the server details; 90 forces a logout. The
     * loader closes in finally for every parsed response.
     */
    public void callPaymentInfoApi(String caseId) {
        caseFee = "";
        int tabPosition = itemPosition;
        itemPosition = tabPosition;
        this.caseId = caseId;
        showProgressDialogSubmit(getString(R.string.pls_wait));

        HashMap<String, String> params = new HashMap<>();
        params.put("case_id", caseId);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getString(R.string.get_payment_info));
        new StringBuilder().append("callPaymentInfoApi: params=").append(params);
        // customer_req is "1" for customer logins and "0" otherwise; the fee sheet also hides the
        // cash option for customers.
        if (Pref.getIn().isCustomer()) {
            params.put("customer_req", "1");
        } else {
            params.put("customer_req", "0");
        }

        Utility.eventTrack(getActivity(), "Android|Get payment Info", "Requested|Normal Case" + "Case id|", "" + caseId);

        RetrofitClient.getInstance().apiCall(getActivity(), params,
                false, new APIResponse() {

                    @Override
                    public void onSuccess(String res) {

                        try {
                            new StringBuilder().append("onSuccess: DATA=").append(res);
                            JSONObject object = new JSONObject(res);
                            int status = object.getInt("status");
                            if (status == 1) {
                                JSONObject jsonObject = object.getJSONObject("data");
                                // Missing keys default to unpaid, zero fee and an empty link; paid
                                // 0 with fee 0 goes to the error handler.
                                int paymentStatus = 0;
                                if (jsonObject.has("paid")) {
                                    paymentStatus = jsonObject.getInt("paid");
                                }
                                new StringBuilder().append("onSuccess: paid=").append(paymentStatus);
                                double fee = 0;
                                if (jsonObject.has("payment_amount")) {
                                    fee = jsonObject.getDouble("payment_amount");
                                }
                                String link = "";
                                if (jsonObject.has("link")) {
                                    link = jsonObject.getString("link");

                                }
                                new StringBuilder().append("onSuccess: paid=").append(paymentStatus);
                                if (paymentStatus == 0 && fee > 0) {
                                    // caseFee is the fee as Java prints a double, e.g. 250 becomes
                                    // "250.0"; the fee sheet and the response sheet show this
                                    // text.
                                    caseFee = "" + fee;
                                    openCasePaymentDialog(caseId, link, jsonObject);
                                } else if (paymentStatus == 1) {

                                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseFeeStatus(caseId, "y");

                                    updateCaseDetails();
                                } else {
                                    Utility.apiErrorStatusRes(getActivity(), status, object);
                                }
                            } else if (status == 34) {

                                LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseFeeStatus(caseId, "y");

                                updateCaseDetails();

                            } else if (status == 33) {
                                dialogCasePaymentResponse("failed", object.getString("details"));

                            } else if (status == 90) {
                                Utility.forceLogoutAlert(getActivity(), object.getString("popup_header"), object.getString("popup_description"));
                            } else {
                                Utility.apiErrorStatusRes(getActivity(), status, object);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissDialogSubmit();
                        }

                    }

                    @Override
                    public void onFailure(String response) {
                        dismissDialogSubmit();
                        Validation validation = new Validation();
                        validation.showErrorAlert(getActivity().getString(R.string.alert), response, getActivity(), null, null);
                    }
                });
    }

    /**
     * Shows the payment result sheet, which cannot be cancelled. Status "success" marks the fee
     * paid locally and submits the case as soon as the sheet opens; any other status shows a
     * failure icon and a try-again button.
     */
    public void dialogCasePaymentResponse(final String status, String statusMessageStr) {
        LocaleManager.setLocale(getActivity().getApplication());
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);

        dialog.setContentView(R.layout.dialog_payment_response);
        dialog.setCancelable(false);
        dialog.setDismissWithAnimation(true);
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        TextView txtResponse = (TextView) dialog.findViewById(R.id.txt_response);
        TextView btnClose = (TextView) dialog.findViewById(R.id.btn_close);
        ImageView ivPaymentIcon = (ImageView) dialog.findViewById(R.id.iv_payment_icon);
        LinearLayout llClose = (LinearLayout) dialog.findViewById(R.id.ll_close);
        llClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dialog.dismiss();
            }
        });

        // The amount line is added unless caseFee is empty or "0".
        if (!caseFee.equalsIgnoreCase("") && !caseFee.equalsIgnoreCase("0")) {
            txtResponse.setText(getResources().getString(R.string.Rs) + " " + caseFee + "\n\n" + statusMessageStr);
        } else {
            txtResponse.setText(statusMessageStr);
        }

        if (!status.equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
            ivPaymentIcon.setImageResource(R.drawable.ic_success);
            btnClose.setText(getString(R.string.done));
            DrawableCompat.setTint(btnClose.getBackground(), ContextCompat.getColor(getActivity(), R.color.blue));
            llClose.setVisibility(View.GONE);
            if (!status.equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {

                LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseFeeStatus(caseId, "y");

                updateCaseDetails();

            }
        } else {
            ivPaymentIcon.setImageResource(R.drawable.ic_failure);
            btnClose.setText(getString(R.string.try_again));
            llClose.setVisibility(View.VISIBLE);
            DrawableCompat.setTint(btnClose.getBackground(), ContextCompat.getColor(getActivity(), R.color.txt_red));

        }
        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Try again asks for payment info again only after a "failed" status, with a
                // connection, a known caseId and a Continue tap recorded in itemPosition; the
                // sheet closes either way.
                if (status.equalsIgnoreCase("failed") && Utility.checkInternetConnection(getActivity()) && !caseId.equalsIgnoreCase("") && (getActivity() != null) && (itemPosition >= 0)) {

                    callPaymentInfoApi(caseId);

                }
                dialog.dismiss();
            }
        });
        if (!getActivity().isFinishing()) {
            dialog.show();

        }
    }

    /**
     * Kept in a field so onActivityResult can close it when the payment screen returns.
     */
    BottomSheetDialog fee_alert_dialog;
    String userEmail = "", userPhone = "";
    /**
     * Recomputed on each Continue tap; only the online payment path reads it.
     */
    boolean isAllGood = true;

    /**
     * Opens the fee sheet with the amount, mobile, email, payment mode and a remark for cash.
     * Online payment needs a 10-character mobile and a valid email and opens CasePaymentActivity;
     * cash needs a non-blank remark and calls the cash status API. data is the payment info
     * object, reused there for order, payment id and mobile.
     */
    private void openCasePaymentDialog(String caseId, String link, JSONObject data) {
        String case_id = caseId;
        Utility.eventTrack(getActivity(), "Android|Screen4", "Screen4|Next button Click|" + "Background Image Started", "id=" + case_id + "|" + Utility.getCurrentDate());

        LocaleManager.setLocale(getActivity());
        fee_alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        fee_alert_dialog.setContentView(R.layout.bt_case_fee_dialog);
        fee_alert_dialog.setCancelable(true);
        fee_alert_dialog.getBehavior().setDraggable(false);
        fee_alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        Button btnContinue = (Button) fee_alert_dialog.findViewById(R.id.btn_continue);

        TextView edittexterror = (TextView) fee_alert_dialog.findViewById(R.id.edittexterror);

        TextView tvAmountStr = (TextView) fee_alert_dialog.findViewById(R.id.tvAmount);
        tvAmountStr.setText(getResources().getString(R.string.Rs) + " " + caseFee);
        TextInputLayout error_mobile_no = (TextInputLayout) fee_alert_dialog.findViewById(R.id.tl_mobile_no);
        TextInputEditText mobile_no = (TextInputEditText) fee_alert_dialog.findViewById(R.id.mobile_no);
        TextInputLayout error_email = (TextInputLayout) fee_alert_dialog.findViewById(R.id.tl_email);
        TextInputEditText email = (TextInputEditText) fee_alert_dialog.findViewById(R.id.email);
        TextView remarks = (TextView) fee_alert_dialog.findViewById(R.id.remarks);
        TextInputLayout tl_remark = (TextInputLayout) fee_alert_dialog.findViewById(R.id.tl_remark);
        userEmail = "";
        userPhone = "";


        LinearLayout ll_close = (LinearLayout) fee_alert_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                fee_alert_dialog.dismiss();
            }
        });

        RadioGroup radioGroup = fee_alert_dialog.findViewById((R.id.radioGroup));

        // Customers only get the online option.
        if (Pref.getIn().isCustomer()) {
            RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.radio_fee_cash);
            radioButton.setVisibility(View.GONE);

        }

        // Choosing cash shows the remark field and online hides it; either choice hides the
        // no-selection error.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                edittexterror.setVisibility(View.INVISIBLE);
                RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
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

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // userPhone holds the number only while exactly 10 characters are present.
                // Continue checks this same length.
                if (s.toString().length() == 10) {
                    error_mobile_no.setError("");
                    userPhone = "";
                    userPhone = mobile_no.getText().toString().trim();

                } else {
                    userPhone = "";
                    error_mobile_no.setError(getActivity().getString(R.string.err_mobile));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Shows the mandatory-remark error whenever the remark field becomes empty.
        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (remarks.getText().toString().length() > 0) {
                    tl_remark.setError("");
                } else {
                    tl_remark.setError(getActivity().getString(R.string.remarks_mandatory));
                }
            }
        });


        email.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // userEmail holds the text only while it passes validateEmail, so an invalid edit
                // empties it.
                if (validateEmail(s.toString())) {
                    error_email.setError("");
                    userEmail = "";
                    userEmail = email.getText().toString().trim();
                } else {
                    userEmail = "";
                    error_email.setError(getActivity().getString(R.string.screen1_pls_enter_valid_email));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        btnContinue.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // isAllGood ends true only when userPhone has 10 characters and userEmail is
                // valid. Example: a 10-digit number with email "abc" leaves userEmail empty,
                // validateEmail fails and isAllGood is false.
                if (userPhone.length() != 10) {
                    error_mobile_no.setError(getActivity().getString(R.string.err_mobile));
                    isAllGood = false;
                } else {
                    isAllGood = true;
                }

                if (validateEmail(userEmail)) {
                    isAllGood = userPhone.length() == 10;

                } else {
                    error_email.setError(getActivity().getString(R.string.screen1_pls_enter_valid_email));
                    isAllGood = false;
                }

                int seletecId = radioGroup.getCheckedRadioButtonId();
                // With no mode chosen only the selection error is shown.
                if (seletecId == -1) {
                    //no radio buttons are checked
                    edittexterror.setVisibility(View.VISIBLE);
                } else {
                    edittexterror.setVisibility(View.INVISIBLE);
                    if (seletecId == R.id.radio_fee_online) {
                        //when Online payment is selected
                        if (!isAllGood) return;


                        // order_id is the case id itself, and gateway_url is the link from the
                        // payment info response.
                        Intent iCasePaymentActivity = new Intent(getActivity(), CasePaymentActivity.class);
                        iCasePaymentActivity.putExtra("case_fee", caseFee);
                        iCasePaymentActivity.putExtra("case_id", case_id);
                        iCasePaymentActivity.putExtra("order_id", case_id);
                        iCasePaymentActivity.putExtra("gateway_url", link);
                        // Started from this fragment, whichever activity hosts it, so its result
                        // with CASE_FEE_REQUEST_CODE comes back to onActivityResult below.
                        startActivityForResult(iCasePaymentActivity, CASE_FEE_REQUEST_CODE);
                    } else {
                        //when Cash payment is selected
                        edittexterror.setVisibility(View.INVISIBLE);
                        // Cash does not consult the mobile and email checks; only a non-blank
                        // remark is required, and the sheet closes before the API call.
                        if (!remarks.getText().toString().trim().equals("")) {
                            if (fee_alert_dialog != null) {
                                fee_alert_dialog.dismiss();
                            }

                            updateCashPaymentStatusApi(case_id, data, remarks.getText().toString().trim());
                        } else {
                            tl_remark.setError(getActivity().getString(R.string.remarks_mandatory));
                        }

                    }

                }

            }
        });
        fee_alert_dialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data reaches the response sheet, using the "status" and
        // "info" extras; any other result leaves the fee sheet open.
        if (requestCode == CASE_FEE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            if (fee_alert_dialog != null)
                fee_alert_dialog.dismiss();
            dialogCasePaymentResponse(data.getStringExtra("status"), data.getStringExtra("info"));
        }
    }

    /**
     * Reports a cash payment (payment_mode "1") with the remark; order_id, payment_id and
     * payment_mobile come from the payment info object when present and are empty otherwise. Only
     * status 1 with payment_status_id 1 marks the fee paid and submits the case.
     */
    public void updateCashPaymentStatusApi(String caseId, JSONObject data, String remarks) {
        Utility.eventTrack(getActivity(), "Android|Get updateCashPaymentStatusApi ", "Screen 4|Normal Case" + "Case id|", "" + caseId);
        showProgressDialogSubmit(getActivity().getString(R.string.pls_wait));

        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("case_id", caseId);
        params.put("action", getActivity().getString(R.string.update_payment_status));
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
            // A JSON error here leaves the later keys unset, and the request is still sent.
            new StringBuilder()
                    .append("updateCashPaymentStatusApi: error=")
                    .append(e.getLocalizedMessage());
        }

        RetrofitClient.getInstance().apiCall(getActivity(), params,
                false, new APIResponse() {

                    @Override
                    public void onSuccess(String res) {

                        try {
                            new StringBuilder()
                                    .append("onSuccess: DATA=")
                                    .append(res);
                            JSONObject object = new JSONObject(res);
                            int status = object.getInt("status");

                            JSONObject jsonObject = null;
                            int payment_status_id = 0;
                            if (object.has("data")) {
                                jsonObject = object.getJSONObject("data");
                                if (jsonObject.has("payment_status_id")) {
                                    payment_status_id = jsonObject.getInt("payment_status_id");


                                }
                            }

                            if (status == 1 && payment_status_id == 1) {

                                LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseFeeStatus(caseId, "y");

                                updateCaseDetails();

                            } else if (status == 90) {
                                Utility.forceLogoutAlert(getActivity(), object.getString("popup_header"), object.getString("popup_description"));
                            } else {
                                Utility.apiErrorStatusRes(getActivity(), status, object);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissDialogSubmit();
                        }

                    }

                    @Override
                    public void onFailure(String response) {
                        dismissDialogSubmit();
                        Validation validation = new Validation();
                        validation.showErrorAlert(getActivity().getString(R.string.alert), response, getActivity(), null, null);
                    }
                });
    }

    /**
     * Finishes a paid case: refreshes the list, marks the tapped Continue as "Submitting" and
     * hands the record in createCaseList to SaveOffline. createCaseList and viewContinue come from
     * the Continue tap; if either is null the outer catch ends the call without feedback.
     */
    private void updateCaseDetails() {
        try {
            if (casesAdapter != null) {
                casesAdapter.notifyDataSetChanged();
            }

            viewContinue.setText("Submitting");
            // The button stays enabled; its "Submitting" text is what makes the click handler
            // refuse another submit.
            viewContinue.setEnabled(true);


            try {
                Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Submit|" + "Background", createCaseList.getCase_id() + "|" + createCaseList.getTemplate_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
            SaveOffline.callTable_Cases(getActivity(), createCaseList.getCase_id(), "" + createCaseList.getRowid());

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    public boolean validateEmail(String userEmail) {
        if (userEmail.length() > 0) {
            if (Patterns.EMAIL_ADDRESS.matcher(userEmail).matches()) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
