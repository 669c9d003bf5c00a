/*
 * Lists a user's cases under review from the server in pages of up to twenty, and lets the user
 * redo a case the server marks "Redo". When the tab is both started and visible, getSyncCases
 * reads the locally synced cases on a background thread, then get_submittedCases fetches page 1;
 * scrolling to the end fetches the next pages. Rows whose proposal id is among the synced cases
 * are labelled as queued for upload. A redo click runs checkCaseIdExists, which resumes the stored
 * local case or has createCase insert one; either path ends in updateBGVCaseScreen, which saves
 * the step and then opens the next screen or starts a background submission. The fields
 * submittedCases, pageNo, loading, scrollFlag, caseList, createCaseList, viewContinue and rowid
 * carry state between these steps.
 */
package com.meltevel.adroitauto.activities.bgv.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep2Activity;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep3Activity;
import com.meltevel.adroitauto.activities.bgv.BGVPendingCasesActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BGVCreateCase;
import com.meltevel.adroitauto.db.models.SubmittedCases;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tab fragment whose host activity is cast to BGVPendingCasesActivity when the list ends up empty.
 * Room work runs on the io scheduler and writes table_cases, createCaseList or rowid. Each
 * onComplete runs on the main thread, so these fields are read there only after the write has
 * finished.
 */
public class UnderReviewFragment extends Fragment{

    protected SharedPreferences preferences;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    /**
     * Last page requested, starting at 1. getSyncCases resets it, and the scroll listener
     * increments it before each further fetch.
     */
    int pageNo = 1;
    /**
     * True while a page request is in flight. The scroll listener checks it, so repeated
     * onScrolled calls during one request start no second fetch.
     */
    boolean loading = false;
    /**
     * Set once paging should stop: a page returned fewer than 20 cases or none, or a request
     * failed. Only getSyncCases clears it again.
     */
    boolean scrollFlag = false;
    boolean calFlag = false;
    SubmitCasesAdapter casesAdapter;
    /**
     * Rows shown by the adapter. Refreshes clear it, a page 1 reply replaces it, and each later
     * page appends to it.
     */
    List<SubmittedCases> submittedCases = new ArrayList<>();
    LinearLayoutManager layoutManager;
    TextView txtError;
    TextView viewContinue;
    /**
     * Case ids of the locally synced cases. onBindViewHolder checks each row's proposal id against
     * it to show the queued-upload label.
     */
    List<String> caseList = new ArrayList<>();
    /**
     * Written on the io thread inside getSyncCases and read in its onComplete on the main thread.
     */
    List<Table_Cases> table_cases;
    /**
     * Filled with each synced case's initial row id in the same loop that fills caseList.
     */
    List<String> rowList = new ArrayList<>();
    /**
     * Local case record being redone. checkCaseIdExists sets it from the database lookup (null
     * when absent), and createCase sets it to the newly inserted record.
     */
    BGVCreateCase createCaseList;
    /**
     * Row id returned by insertBGVCase on the io thread. createCase's onComplete casts it to int
     * and stores it in the record.
     */
    long rowid;
    /**
     * Tab index from the arguments, defaulting to 0.
     */
    int position;
    /**
     * isVisible and isStarted together ensure a refresh runs only when the tab is both started and
     * visible, whichever of the two events comes last.
     */
    private boolean isVisible;
    private boolean isStarted;
    LinearLayout layTop;

    /**
     * Stores num under "position" so that onCreateView can read it back from getArguments after
     * the fragment is recreated.
     */
    public static UnderReviewFragment newInstance(int num) {
        UnderReviewFragment f = new UnderReviewFragment();
        Bundle data = new Bundle();
        data.putInt("position", num);
        f.setArguments(data);
        return f;
    }



    /**
     * Clearing isStarted stops setUserVisibleHint from fetching while the fragment is stopped.
     */
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    /**
     * Refreshes only if the tab is already visible. The list is cleared and the adapter notified
     * before the fetch, so stale rows disappear while the first page loads.
     */
    public void onStart() {
        super.onStart();
        isStarted = true;
        Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| Under Review","");
        if (isVisible) {
            if (Utility.checkInternetConnection(getActivity())) {
                submittedCases.clear();
                if (casesAdapter != null) {
                    casesAdapter.notifyDataSetChanged();
                }

                getSyncCases();
            } else {
                // Offline: the current rows stay as they are, and the user only gets a toast.
                Utility.serviceParams(getActivity());
                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Counterpart of onStart: it runs the same refresh when the tab becomes visible after the
     * fragment has started. Without it, a tab swiped to after onStart would never load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser && isStarted) {
            if (Utility.checkInternetConnection(getActivity())) {
                submittedCases.clear();
                if (casesAdapter != null) {
                    casesAdapter.notifyDataSetChanged();
                }

                getSyncCases();
            } else {
                Utility.serviceParams(getActivity());
                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // getArguments() must be non-null here; instances built through newInstance always have
        // arguments.
        position = getArguments().getInt("position", 0);

        View view = inflater.inflate(R.layout.activity_submitcases, container, false);

        layTop=view.findViewById(R.id.layTop);
        // The top layout is hidden for this tab.
        layTop.setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.rvList);
        txtError = view.findViewById(R.id.error);
        progressBar = view.findViewById(R.id.load_progress_submitted_cases);
        // Tints the inline progress bar, which shows while later pages load, with the red text
        // colour.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.txt_red), PorterDuff.Mode.MULTIPLY);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Pages only when no request is running, at least one row exists and the end has
                // not been reached. Because rows exist only after a page 1 reply has created
                // layoutManager, layoutManager is never null when it is read below.
                if (!loading && submittedCases.size() > 0 && !scrollFlag) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    // Reached the end when the visible rows plus the rows above them cover every
                    // item. Example: 20 items, first visible 15, 5 visible gives 15 + 5 = 20 ≥ 20,
                    // so page 2 is fetched.
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {

                        // pageNo is advanced before the request and is not rolled back on failure.
                        // onFailure instead sets scrollFlag, which stops further paging.
                        pageNo = pageNo + 1;
                        get_submittedCases(pageNo);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Resets paging and starts over from page 1. First it loads the synced cases stored locally
     * for the current employee, using the type "bgv" or "normal" depending on the user, so that
     * the queued-upload labels are ready before the rows are bound.
     */
    public void getSyncCases() {
        pageNo = 1;
        scrollFlag = false;
        calFlag = true;
        caseList = new ArrayList<>();
        table_cases = new ArrayList<>();

        // fromAction runs the query on the io scheduler because of subscribeOn, and the observer
        // callbacks run on the main thread because of observeOn.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                table_cases = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(),Pref.getIn().isBGVVuser()?"bgv":"normal");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Each synced case adds its case id to caseList and its initial row id to rowList.
                // With no synced cases, the service flag is cleared and Utility.serviceParams is
                // called with 1 instead.
                if (table_cases != null && table_cases.size() > 0) {

                    for (int i = 0; i < table_cases.size(); i++) {
                        caseList.add(table_cases.get(i).getCase_id());
                        rowList.add(table_cases.get(i).getCase_initial_rowid());
                    }
                } else {
                    MyService.isServiceRunning = false;
                    Utility.serviceParams(getActivity(), 1);
                }
                // Any exception here is swallowed. For example, getString throws
                // IllegalStateException if the fragment has been detached by the time the query
                // finishes.
                try {
                    get_submittedCases(pageNo);
                } catch (Exception e) {

                }
            }

            // If the local query fails, no page is fetched, so the list cleared by the caller
            // stays empty.
            @Override
            public void onError(Throwable e) {
                calFlag = false;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Case Data not available").append(e.getMessage());
            }
        });
    }

    /**
     * Page 1 shows the full-screen loader dialog. Later pages show the inline progress bar, so the
     * rows already loaded stay usable.
     */
    void showProgressDialogSumit(String text) {
        try {
            if (pageNo == 1) {
                Utility.showProgressDialog_Loader(getActivity(), text, "");
            } else {
                progressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides both the dialog and the inline bar unless the activity is finishing. Exceptions, such
     * as from a null activity after detach, are caught and printed.
     */
    void dismissDialogSubmit() {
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
     * Posts employee_id, the review-cases action string and the page number. Status 1 fills the
     * list, status 90 forces a logout, and any other status is treated as "no more cases".
     */
    public void get_submittedCases(final int page) {

        calFlag = true;
        loading = true;
        // Page 1 replaces the list when its reply arrives, and later pages append to it.
        showProgressDialogSumit(getString(R.string.loading_cases));
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.bgv_review_cases));
        // The page number is sent as a string, for example "2".
        params.put("page", "" + page);

        RetrofitClient.getInstance().apiCall(getActivity(), params, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Throws if "status" is missing or not an int. The outer catch then only
                        // hides the loaders.
                        int statusCode = jsonObject.getInt("status");
                        calFlag = false;
                        if (statusCode == 1) {
                            // Cleared here as well as in the finally block, so the scroll listener
                            // may page again once this reply is handled.
                            loading = false;
                            if (page == 1) {
                                submittedCases.clear();
                                if (casesAdapter != null) {
                                    casesAdapter.notifyDataSetChanged();
                                }
                            }
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("cases");
                                if (jsonArray.length() > 0) {
                                    // A short page is the last one. For example, 7 cases sets
                                    // scrollFlag and scrolling fetches nothing more. A full page
                                    // of 20 keeps paging, and an empty next page then sets
                                    // scrollFlag in the else branch.
                                    if (jsonArray.length() < 20) {
                                        scrollFlag = true;
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        SubmittedCases submittedCasesList = new SubmittedCases();
                                        Gson gson = new Gson();
                                        // Each array element is turned back into its JSON text and
                                        // mapped by Gson onto SubmittedCases. The instance created
                                        // just above is replaced.
                                        submittedCasesList = gson.fromJson(jsonArray.get(i).toString(), SubmittedCases.class);
                                        submittedCases.add(submittedCasesList);
                                    }
                                    // Page 1 creates a fresh layout manager and adapter; later
                                    // pages only notify the existing adapter. The scroll listener
                                    // depends on layoutManager, which is assigned here.
                                    if (page == 1) {
                                        layoutManager = new LinearLayoutManager(getActivity());
                                        recyclerView.setLayoutManager(layoutManager);
                                        casesAdapter = new SubmitCasesAdapter();
                                        recyclerView.setAdapter(casesAdapter);
                                    } else {
                                        casesAdapter.notifyDataSetChanged();
                                    }
                                    dismissDialogSubmit();
                                } else {
                                    scrollFlag = true;
                                    dismissDialogSubmit();
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                            // Hides the inline bar whether or not parsing the cases array
                            // succeeded.
                            if (progressBar.isShown()) {
                                progressBar.setVisibility(View.GONE);
                            }
                            // Shows the "no cases" text only when nothing at all is loaded, not
                            // when a later page comes back empty.
                            if (submittedCases.size() == 0) {
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText(getString(R.string.no_cases));
                            } else {
                                txtError.setVisibility(View.GONE);
                            }

                        } else if (statusCode == 90) {
                            // Forced logout: the loaders are hidden, and the alert uses
                            // popup_header and popup_description from the response. The list is
                            // left unchanged.
                            dismissDialogSubmit();
                            if (progressBar.isShown()) {
                                progressBar.setVisibility(View.GONE);
                            }
                            Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                        }else {
                            // Refreshes the adapter if a page 1 success has already set it.
                            if (casesAdapter != null) {
                                casesAdapter.notifyDataSetChanged();
                            }
                            // Any other status with no rows loaded also resets the stored
                            // review-case count to 0.
                            if (submittedCases.size() == 0) {
                                txtError.setVisibility(View.VISIBLE);
                                txtError.setText(getString(R.string.no_cases));
                                Pref.getIn().setBgv_review_cases_count(0);
                            } else {
                                txtError.setVisibility(View.GONE);
                            }
                            dismissDialogSubmit();
                            if (progressBar.isShown()) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }

                    } catch (Exception e) {
                        // Reached on malformed JSON or on a missing "status" or popup field. Only
                        // the loaders are hidden.
                        dismissDialogSubmit();
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }

                        e.printStackTrace();
                    }

                } finally {
                    // Runs for every reply that reaches onSuccess, including parse failures. If
                    // the list is still empty, the count is reset to 0 and the host refreshes its
                    // counts. A host of another type throws ClassCastException, which is caught
                    // here.
                    loading = false;
                    try {
                        if (submittedCases.size() == 0){
                            Pref.getIn().setBgv_review_cases_count(0);
                            ((BGVPendingCasesActivity) getActivity()).updateCounts();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String result) {
                // A network failure stops paging until the next refresh and shows an error alert
                // titled with the submitted-case string.
                scrollFlag = true;
                loading = false;
                calFlag = false;
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.menu_submitted_case), result, getActivity(), null, null);
                dismissDialogSubmit();
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Binds submittedCases directly and reads caseList and the fragment's resources. Any change to
     * those lists must be followed by a notify call.
     */
    private class SubmitCasesAdapter extends RecyclerView.Adapter<CasesHolder> {

        @NonNull
        @NotNull
        @Override
        public CasesHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
            return new CasesHolder(getLayoutInflater().inflate(R.layout.bgv_underreview_item, parent, false));
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull @NotNull CasesHolder holder, @SuppressLint("RecyclerView") final int position) {

            // The string getters used in this method must return non-null values; a null would
            // throw NullPointerException on equals, trim or switch.
            if (!submittedCases.get(position).getCp_name().equals("")) {
                holder.txt_customer_name.setVisibility(View.VISIBLE);
                holder.txt_customer_name.setText(submittedCases.get(position).getCp_name());
            } else {
                holder.txt_customer_name.setVisibility(View.GONE);
            }
            // Shows the secondary case id when it is present, and otherwise the proposal id.
            if (submittedCases.get(position).getSecondary_case_id().equalsIgnoreCase("")) {
                holder.txtCaseId.setText(submittedCases.get(position).getProposal_id());
            } else {
                holder.txtCaseId.setText(submittedCases.get(position).getSecondary_case_id());
            }
            holder.txtStage.setText(submittedCases.get(position).getStage());
            holder.txtSubmitDate.setText(AppConstants.getDateByCustomFormat(submittedCases.get(position).getSubmitted_date(), "dd-MM-yyyy hh:mm a"));

            // The submitted-by block is INVISIBLE, keeping its space, when submitter is blank or
            // equals the requester after trimming, ignoring case. Example: "Ana " and "ana" hide
            // it.
            if (submittedCases.get(position).getSubmitted_by().trim().equalsIgnoreCase("") || submittedCases.get(position).getRequested_by().trim().equalsIgnoreCase(submittedCases.get(position).getSubmitted_by().trim())) {
                holder.ll_submitted.setVisibility(View.INVISIBLE);
            } else {
                holder.ll_submitted.setVisibility(View.VISIBLE);
                holder.submittedBy.setText(submittedCases.get(position).getSubmitted_by());
                holder.tvRequestedBy.setText(submittedCases.get(position).getRequested_by());
            }
            // The client row appears only with a non-blank client name. The container's visibility
            // set here is overwritten below in both branches, which always make it visible.
            if (!submittedCases.get(position).getCho_name().trim().equalsIgnoreCase("")) {
                holder.ll_client_and_btn.setVisibility(View.VISIBLE);
                holder.ll_client.setVisibility(View.VISIBLE);
                holder.tvClient.setText(submittedCases.get(position).getCho_name());
            } else {
                holder.ll_client_and_btn.setVisibility(View.GONE);
                holder.ll_client.setVisibility(View.GONE);
            }
            holder.imgMenu.setVisibility(View.GONE);

            holder.txt_servicetype.setText(submittedCases.get(position).getService_type_name());
            // A case already queued for upload locally gets a disabled yellow "queued" label,
            // whatever its server status.
            if (caseList.contains(submittedCases.get(position).getProposal_id())) {
                holder.ll_client_and_btn.setVisibility(View.VISIBLE);
                holder.resubmit.setText(getString(R.string.pendingc_queued_upload));
                holder.resubmit.setEnabled(false);
                holder.resubmit.setBackgroundResource(R.drawable.stage_box_yellow);
                holder.resubmit.setTextColor(getResources().getColor(R.color.yellow));
                holder.resubmit.setVisibility(View.VISIBLE);

            } else {
                // Only status "Redo" (any case) gets an enabled blue resubmit button. Every other
                // status gets a disabled yellow pending label. In both branches the view ends up
                // VISIBLE.
                if (submittedCases.get(position).getStatus().equalsIgnoreCase("Redo")){
                    holder.resubmit.setVisibility(View.GONE);
                    holder.resubmit.setText(getString(R.string.bgv_resubmit));
                    holder.resubmit.setEnabled(true);
                    holder.resubmit.setBackgroundResource(R.drawable.stage_box_blue);
                    holder.resubmit.setTextColor(getResources().getColor(R.color.white));
                    holder.resubmit.setVisibility(View.VISIBLE);
                }else {
                    holder.resubmit.setVisibility(View.GONE);
                    holder.resubmit.setText(getString(R.string.bgv_pending));
                    holder.resubmit.setEnabled(false);
                    holder.resubmit.setBackgroundResource(R.drawable.stage_box_yellow);
                    holder.resubmit.setTextColor(getResources().getColor(R.color.yellow));
                    holder.resubmit.setVisibility(View.VISIBLE);
                }

                holder.ll_client_and_btn.setVisibility(View.VISIBLE);
            }
            // Stage colours: "Rejected" is red, "Completed" is green, and any other stage is
            // yellow.
            switch (submittedCases.get(position).getStage()) {
                case "Rejected":
                    holder.txtStage.setTextColor(getResources().getColor(R.color.txt_red));
                    holder.txtStage.setBackgroundResource(R.drawable.stage_box_red);
                    break;
                case "Completed":
                    holder.txtStage.setTextColor(getResources().getColor(R.color.green));
                    holder.txtStage.setBackgroundResource(R.drawable.stage_box_green);
                    break;
                default:
                    holder.txtStage.setTextColor(getResources().getColor(R.color.yellow));
                    holder.txtStage.setBackgroundResource(R.drawable.stage_box_yellow);
                    break;
            }
            holder.payment_info.setVisibility(View.GONE);
            holder.txt_payment_req.setVisibility(View.GONE);

            // Skipping both the disk and memory caches makes every bind reload the thumbnail. The
            // document icon shows while loading and on error.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.document_icon);
            options.error(R.drawable.document_icon);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            options.skipMemoryCache(true);
            Glide.with(getActivity()).
                    applyDefaultRequestOptions(options).
                    load(submittedCases.get(position).getImage()).
                    transform(new CenterCrop(), new RoundedCorners(12))
                    .into(holder.imgCar);


            // Shows the image count as given, except that "0" and the empty string both show "0".
            if (!submittedCases.get(position).getImages_count().equals("0") && !submittedCases.get(position).getImages_count().equals("")) {
                holder.txtImagestatus.setText(submittedCases.get(position).getImages_count());
            } else {
                holder.txtImagestatus.setText("0");
            }
            // The video icon reflects only whether videos_count is "0" or empty.
            if (!submittedCases.get(position).getVideos_count().equals("0") && !submittedCases.get(position).getVideos_count().equals("")) {
                holder.imgVideostatus.setImageResource(R.drawable.ic_video_uploaded);
            } else {
                holder.imgVideostatus.setImageResource(R.drawable.ic_video_not_uploaded);
            }
            // A listener is attached to every row, but a disabled view delivers no clicks. In
            // practice it fires only on enabled "Redo" rows that are not queued.
            holder.resubmit.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| Redo Click","");
                    // Keeps the clicked label so that the step "4" paths can change its text to
                    // the submitting message.
                    viewContinue = holder.resubmit;
                    // Builds a new case from the row, starting at step "1" with status "1". The
                    // row's redo template becomes the template data that decides which screens
                    // follow.
                    BGVCreateCase bgvCreateCase = new BGVCreateCase();
                    bgvCreateCase.setUser_id(Pref.getIn().getEmp_id());
                    bgvCreateCase.setCase_id(submittedCases.get(position).getProposal_id());
                    bgvCreateCase.setCp_mobile(submittedCases.get(position).getCp_mobile());
                    bgvCreateCase.setCp_name(submittedCases.get(position).getCp_name());
                    bgvCreateCase.setCreated_date(submittedCases.get(position).getSubmitted_date());
                    bgvCreateCase.setU_date(Utility.getCurrentDate());
                    bgvCreateCase.setSecondary_case_id(submittedCases.get(position).getSecondary_case_id());
                    bgvCreateCase.setTemplate_id(submittedCases.get(position).getTemplate_id());
                    bgvCreateCase.setService_type_name(submittedCases.get(position).getService_type_name());
                    bgvCreateCase.setCho_name(submittedCases.get(position).getCho_name());
                    bgvCreateCase.setSecondary_case_id(submittedCases.get(position).getSecondary_case_id());
                    bgvCreateCase.setTemplate_data(submittedCases.get(position).getRedo_template());
                    bgvCreateCase.setSteps("1");
                    bgvCreateCase.setStatus("1");
                    checkCaseIdExists(bgvCreateCase);
                }
            });
            holder.txt_link.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return submittedCases.size();
        }
    }

    /**
     * Caches the row's views once per holder so that binding avoids repeated findViewById calls.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        TextView txt_customer_name, tvClient, resubmit, txtCaseId, case_lable, txtImagestatus, txtStage, submittedBy, tvRequestedBy,
                 txtSubmitDate,txt_link, txt_servicetype, txt_payment_req, txt_add_payment_info,txt_resent_link;

        LinearLayout ll_submitted, ll_client,payment_info, ll_client_and_btn;
        ImageView imgVideostatus, imgCar, imgMenu;

        public CasesHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            txt_customer_name = itemView.findViewById(R.id.txt_customer_name);
            tvClient = itemView.findViewById(R.id.tvClient);
            resubmit = itemView.findViewById(R.id.submit);
            txtCaseId = itemView.findViewById(R.id.caseID);
            case_lable = itemView.findViewById(R.id.case_lable);
            txtImagestatus = itemView.findViewById(R.id.img_status);
            imgVideostatus = itemView.findViewById(R.id.video_status);
            txtStage = itemView.findViewById(R.id.stage);
            submittedBy = itemView.findViewById(R.id.submittedBy);
            tvRequestedBy = itemView.findViewById(R.id.requestedBy);
            txtSubmitDate = itemView.findViewById(R.id.submittedDate);
            txt_link=itemView.findViewById(R.id.txt_link);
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

    /**
     * Debounces clicks: a click within 600 ms of the previous one is dropped. The timestamp is
     * updated even for dropped clicks, so taps every 500 ms run only the first. Example: clicks at
     * 1000, 1400 and 2100 run at 1000 and 2100.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        /**
         * Milliseconds measured with SystemClock.uptimeMillis.
         */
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
     * Looks up a stored local case by case id and the current employee on the io thread. If one
     * exists, it resumes from the saved step; otherwise the clicked case is inserted through
     * createCase. Both paths end in updateBGVCaseScreen, except for saved step "4", which submits
     * directly.
     */
    public void checkCaseIdExists(BGVCreateCase createCase) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                createCaseList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getBGVCaseByCaseid(createCase.getCase_id(), Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (createCaseList != null) {
                    // The next step is the saved step advanced past screens the template lacks.
                    // Saved step "1" checks for screen_2, screen_3 and screen_4 in turn. Later
                    // saved steps skip the earlier checks, so a case never goes back before its
                    // saved step. Example: saved "2" with only screen_4 gives step "3". No later
                    // screen gives step "4".
                    if (createCaseList.getSteps().equalsIgnoreCase("1")) {
                        try {
                            // If template_data is not a JSON object, the exception is printed and
                            // nothing is updated or opened.
                            JSONObject jsonObject = new JSONObject(createCaseList.getTemplate_data());
                            if (jsonObject.has("screen_2")) {

                                createCaseList.setSteps("1");

                                updateBGVCaseScreen(createCaseList, getActivity(), "1", createCase.getCase_id(), createCaseList.isScreen_1_flag(), true,true,true);

                            } else if (jsonObject.has("screen_3")) {
                                createCaseList.setSteps("2");

                                updateBGVCaseScreen(createCaseList, getActivity(), "2", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), true,true);
                            } else if (jsonObject.has("screen_4")) {
                                createCaseList.setSteps("3");

                                updateBGVCaseScreen(createCaseList, getActivity(), "3", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), createCaseList.isScreen_3_flag(), true);
                            } else {
                                // Step "4" means no further screen, so it passes false for the
                                // screen 3 and 4 flags and leads to background submission.
                                createCaseList.setSteps("4");

                                updateBGVCaseScreen(createCaseList, getActivity(), "4", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), false,false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (createCaseList.getSteps().equalsIgnoreCase("2")) {
                        try {
                            JSONObject jsonObject = new JSONObject(createCaseList.getTemplate_data());
                            if (jsonObject.has("screen_3")) {
                                createCaseList.setSteps("2");

                                updateBGVCaseScreen(createCaseList, getActivity(), "2", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), true, true);
                            } else if (jsonObject.has("screen_4")) {

                                createCaseList.setSteps("3");

                                updateBGVCaseScreen(createCaseList, getActivity(), "3", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), createCaseList.isScreen_3_flag(),true);
                            } else {
                                createCaseList.setSteps("4");
                                updateBGVCaseScreen(createCaseList, getActivity(), "4", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), false,false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (createCaseList.getSteps().equalsIgnoreCase("3")) {
                        try {
                            JSONObject jsonObject = new JSONObject(createCaseList.getTemplate_data());

                            if (jsonObject.has("screen_4")) {
                                createCaseList.setSteps("3");

                                updateBGVCaseScreen(createCaseList, getActivity(), "3", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), createCaseList.isScreen_3_flag(),true);

                            } else {
                                createCaseList.setSteps("4");
                                updateBGVCaseScreen(createCaseList, getActivity(), "4", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), false,false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (createCaseList.getSteps().equalsIgnoreCase("4")) {
                        // Saved step "4" submits without updating the database again. It relies on
                        // viewContinue, which the click handler has set.
                        if (Utility.checkInternetConnection(getActivity())) {
                            viewContinue.setText(getString(R.string.submitting));

                            // Hands the case id and its local row id, as a string, to SaveOffline
                            // for background submission.
                            SaveOffline.callTable_Cases(getActivity(), createCaseList.getCase_id(), "" + createCaseList.getRowid());
                            Toast.makeText(getActivity(), getString(R.string.background_submission_started_check_pending_cases), Toast.LENGTH_SHORT).show();

                        } else {
                            Utility.serviceParams(getActivity());
                            Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // No local copy yet: the case is marked as a redo with screen 1 unfinished and
                    // inserted. createCase then picks the step.
                    createCase.setRedo("1");
                    createCase.setScreen_1_flag(false);

                    createCase(createCase);
                }

            }

            @Override
            public void onError(Throwable e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("offline data not available").append(e.getMessage());
            }
        });
    }

    /**
     * Saves the chosen step, the update dates, "n" and the four screen flags for the case on the
     * io thread. On success it routes by step: "1" opens step 2 as "assign", "2" opens step 3, "3"
     * opens step 2 as "screen4", and "4" submits in the background. The createCaseList parameter
     * shadows the field, so the intents read the record passed in.
     */
    public void updateBGVCaseScreen(BGVCreateCase createCaseList, Context context, String steps, String case_id, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(steps, Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag,screen3_flag,screen4_flag, Pref.getIn().getEmp_id(), Utility.getCurrentDate());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (steps.equalsIgnoreCase("1")) {
                    // The event label uses the case id, or the local row id when the case id is
                    // empty.
                    Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| Under Review| Redo Click | Screen 2",createCaseList.getCase_id().equalsIgnoreCase("")?""+createCaseList.getRowid():createCaseList.getCase_id());
                    Intent intent = new Intent(getActivity(), BGVNewCaseStep2Activity.class);
                    intent.putExtra("template_id", createCaseList.getTemplate_id());
                    intent.putExtra("template_data", createCaseList.getTemplate_data());
                    intent.putExtra("case_id", createCaseList.getCase_id());
                    intent.putExtra("rowid", createCaseList.getRowid());
                    intent.putExtra("field_values", createCaseList.getField_values());
                    intent.putExtra("field_values_new", createCaseList.getField_values_new());
                    intent.putExtra("fromscreen", "assign");
                    intent.putExtra("screen1_flag", createCaseList.isScreen_1_flag());
                    startActivity(intent);
                } else if (steps.equalsIgnoreCase("2")) {
                    Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| Under Review| Redo Click | Screen 3",createCaseList.getCase_id().equalsIgnoreCase("")?""+createCaseList.getRowid():createCaseList.getCase_id());
                    Intent intent = new Intent(getActivity(), BGVNewCaseStep3Activity.class);
                    intent.putExtra("field_values", createCaseList.getField_values());
                    intent.putExtra("field_values_new", createCaseList.getField_values_new());
                    intent.putExtra("template_id", createCaseList.getTemplate_id());
                    intent.putExtra("template_data", createCaseList.getTemplate_data());
                    intent.putExtra("case_id", createCaseList.getCase_id());
                    intent.putExtra("rowid", createCaseList.getRowid());
                    intent.putExtra("screen1_flag", createCaseList.isScreen_1_flag());
                    intent.putExtra("screen2_flag", createCaseList.isScreen_2_flag());
                    startActivity(intent);
                } else if (steps.equalsIgnoreCase("3")) {
                    Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| Under Review| Redo Click | Screen 4",createCaseList.getCase_id().equalsIgnoreCase("")?""+createCaseList.getRowid():createCaseList.getCase_id());
                    Intent intent = new Intent(getActivity(), BGVNewCaseStep2Activity.class);
                    intent.putExtra("template_id", createCaseList.getTemplate_id());
                    intent.putExtra("template_data", createCaseList.getTemplate_data());
                    intent.putExtra("case_id", createCaseList.getCase_id());
                    intent.putExtra("rowid", createCaseList.getRowid());
                    intent.putExtra("field_values", createCaseList.getField_values());
                    intent.putExtra("field_values_new", createCaseList.getField_values_new());
                    intent.putExtra("fromscreen", "screen4");
                    intent.putExtra("screen1_flag", createCaseList.isScreen_1_flag());
                    intent.putExtra("screen2_flag", createCaseList.isScreen_2_flag());
                    intent.putExtra("screen3_flag", createCaseList.isScreen_3_flag());
                    startActivity(intent);
                } else if (steps.equalsIgnoreCase("4")) {
                    // Step "4" is already saved at this point. Offline, only the toast appears,
                    // and submission waits for a later attempt.
                    if (Utility.checkInternetConnection(getActivity())) {
                        viewContinue.setText(getString(R.string.submitting));
                        SaveOffline.callTable_Cases(getActivity(), createCaseList.getCase_id(), "" + createCaseList.getRowid());
                        Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| Under Review| Redo Click | Background Submit",createCaseList.getCase_id().equalsIgnoreCase("")?""+createCaseList.getRowid():createCaseList.getCase_id());
                    } else {
                        Utility.serviceParams(getActivity());
                        Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Case Data Not inserted oflline").append(e.getMessage());
                // A failed database update shows a toast and opens no screen.
                Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Inserts the new case on the io thread and keeps the returned row id in rowid. onComplete
     * then chooses the step in the same way as checkCaseIdExists and calls updateBGVCaseScreen.
     */
    public void createCase(BGVCreateCase createCase) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                rowid = LocalDB.getInstance(getActivity()).getDb().meltevelDao().insertBGVCase(createCase);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // the freshly inserted case is now the local copy
                createCaseList = createCase;
                if (createCase.getSteps().equals("1")) {
                    // The row id must be stored before updateBGVCaseScreen, because its intents
                    // and SaveOffline read getRowid from this record.
                    createCase.setRowid((int) rowid);
                    try {
                        JSONObject jsonObject = new JSONObject(createCaseList.getTemplate_data());

                        // A newly inserted case has finished neither screen 1 nor screen 2, so
                        // both flags are passed as false on this path.
                        if (jsonObject.has("screen_2")) {
                            createCaseList.setSteps("1");

                            updateBGVCaseScreen(createCase, getActivity(), "1", createCase.getCase_id(), false, true,true,true);

                        } else if (jsonObject.has("screen_3")) {
                            createCaseList.setSteps("2");

                            updateBGVCaseScreen(createCase, getActivity(), "2", createCase.getCase_id(), false, false,true,true);
                        } else if (jsonObject.has("screen_4")) {
                            createCaseList.setSteps("3");

                            updateBGVCaseScreen(createCase, getActivity(), "3", createCase.getCase_id(), false, false, createCaseList.isScreen_3_flag(),true);
                        } else {
                            createCaseList.setSteps("4");

                            updateBGVCaseScreen(createCase, getActivity(), "4", createCase.getCase_id(), false, false,false,false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Reached only when steps is not "1"; the redo click in this file always sets
                    // "1". The screen checks here start at screen_3.
                    createCase.setRowid((int) rowid);
                    try {
                        JSONObject jsonObject = new JSONObject(createCaseList.getTemplate_data());

                        if (jsonObject.has("screen_3")) {
                            createCaseList.setSteps("2");

                            updateBGVCaseScreen(createCase, getActivity(), "2", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), true,true);
                        } else if (jsonObject.has("screen_4")) {
                            createCaseList.setSteps("3");

                            updateBGVCaseScreen(createCase, getActivity(), "3", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), createCaseList.isScreen_3_flag(),true);
                        } else {
                            createCaseList.setSteps("4");

                            updateBGVCaseScreen(createCase, getActivity(), "4", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), false,false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Case Data Not inserted").append(e.getMessage());
                // Insert failure: a toast is shown and no screen is opened.
                Toast.makeText(getActivity(), getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
            }
        });
    }

}
