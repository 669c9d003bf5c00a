/*
 * Shows a paged list of the employee's pending insufficient-data verification cases, fetched from
 * the server, and lets a tapped case resume in the local case-entry flow. get_submittedCases posts
 * the employee id, an action string and a page number, parses each returned case into the shared
 * submittedCases list, and SubmitCasesAdapter renders that list while a scroll listener asks for
 * the next page once the last row shows. A reload from page 1 runs when the fragment is both
 * started and visible, tracked by isStarted and isVisible. On a resubmit click, checkCaseIdExists
 * looks the case up in the local database and either routes it through updateBGVCaseScreen, which
 * saves the step and then opens the matching step screen or starts background submission, or first
 * inserts it through createCase. The three database methods do their work on an IO thread and
 * continue on the main thread.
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
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BGVCreateCase;
import com.meltevel.adroitauto.db.models.SubmittedCases;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class InSuffFragment extends Fragment {

    /**
     * Page to request next; 1 means a fresh load whose reply replaces the list, and the scroll
     * listener raises it by one per extra page.
     */
    int pageNo = 1;
    /**
     * True from the moment a request is sent until its reply or failure arrives; the scroll
     * listener checks it so that only one page request is in flight at a time.
     */
    boolean loading = false;
    boolean scrollFlag = false;
    boolean calFlag = false;
    /**
     * Stays null until the first non-empty page 1 arrives, which is why every notify call on it is
     * guarded.
     */
    SubmitCasesAdapter casesAdapter;
    LinearLayoutManager layoutManager;
    /**
     * Single backing list read by position in the adapter, so each clear or append here is
     * followed by a notify before the RecyclerView lays out again.
     */
    List<SubmittedCases> submittedCases = new ArrayList<>();
    RecyclerView recyclerView;
    ProgressBar progressBar;
    LinearLayout rl_nodata;
    LinearLayout layTop;
    TextView txtError;
    /**
     * The button last tapped in a row; its text is switched to the submitting label when a case
     * goes to background submission.
     */
    TextView viewContinue;
    /**
     * Local row id returned by insertBGVCase; it is written on the IO thread and read in
     * onComplete on the main thread after the insert finishes.
     */
    long rowid;
    /**
     * Case found by the last checkCaseIdExists lookup, or null when no local row matched the case
     * id and employee id.
     */
    BGVCreateCase createCaseList;
    List<Table_Cases> table_cases;
    /**
     * isVisible and isStarted must both be true for a reload, so whichever of onStart or
     * setUserVisibleHint comes last triggers it.
     */
    private boolean isVisible;
    private boolean isStarted;
    /**
     * Tab position read from the arguments in onCreateView, defaulting to 0.
     */
    int position;
    protected SharedPreferences preferences;

    /**
     * The position goes into the arguments bundle so it survives recreation; onCreateView reads it
     * back with getArguments, so this fragment needs to be built through this method.
     */
    public static InSuffFragment newInstance(int position) {
        InSuffFragment fragmentFirst = new InSuffFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragmentFirst.setArguments(args);

        return fragmentFirst;
    }


    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| Insuff Data", "");


        if (isVisible) {
            // Without a connection the list is left as it was and only serviceParams and a toast
            // run.
            if (Utility.checkInternetConnection(getActivity())) {
                pageNo = 1;
                // The list is cleared and the adapter notified before the request so no row points
                // at an old position while page 1 is loading.
                submittedCases.clear();
                if (casesAdapter != null) {
                    casesAdapter.notifyDataSetChanged();
                }
                get_submittedCases(pageNo);
            } else {
                Utility.serviceParams(getActivity());
                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser && isStarted) {
            if (Utility.checkInternetConnection(getActivity())) {
                pageNo = 1;
                submittedCases.clear();
                if (casesAdapter != null) {
                    casesAdapter.notifyDataSetChanged();
                }
                get_submittedCases(pageNo);
            } else {
                Utility.serviceParams(getActivity());
                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // getArguments is dereferenced directly, relying on the bundle set in newInstance.
        position = getArguments().getInt("position", 0);
        View rootView = inflater.inflate(R.layout.activity_submitcases, container, false);
        layTop = rootView.findViewById(R.id.layTop);
        layTop.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.rvList);
        progressBar = rootView.findViewById(R.id.load_progress_submitted_cases);
        txtError = rootView.findViewById(R.id.error);
        rl_nodata = rootView.findViewById(R.id.rl_nodata);
        // Tints the inline progress bar with the red text colour; the bar is the loader used for
        // pages after the first.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.txt_red), android.graphics.PorterDuff.Mode.MULTIPLY);

        // Endless paging: each scroll event checks whether the last adapter row is on screen and,
        // if so, requests the next page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // No paging while a request is running or before any row exists, so an empty list
                // never asks for page 2.
                if (!loading && (submittedCases.size() > 0)) {
                    // scrollFlag is set once a short page, an empty page or a failure shows there
                    // is nothing more to load. A request for page 1 clears it.
                    if (!scrollFlag) {
                        int visibleItemCount = layoutManager.getChildCount();
                        int totalItemCount = layoutManager.getItemCount();
                        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        // Example: 20 rows loaded, first visible position 14 and 6 rows on screen
                        // gives 14 + 6 = 20 >= 20, so page 2 is requested.
                        if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount) {
                            // This raises the field; get_submittedCases receives the value as a
                            // parameter of the same name, which its callbacks then use.
                            pageNo = pageNo + 1;
                            get_submittedCases(pageNo);
                        }
                    }
                }
            }
        });
        return rootView;
    }


    @SuppressLint("SetTextI18n")
    void showProgressDialogSumit(String message) {

        try {
            if (pageNo == 1)
                Utility.showProgressDialog_Loader(getActivity(), message, "");
            else
                progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides both loaders because the caller does not track which one was shown; nothing is hidden
     * once the activity is finishing, and a null activity throws into the catch.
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
     * Sends one page request; the parameter shadows the pageNo field, so the callbacks below act
     * on the page that was actually requested even if the field moves on in the meantime.
     */
    public void get_submittedCases(int pageNo) {
        if (pageNo == 1) {
            // A page 1 request clears scrollFlag so paging can resume after an earlier last page
            // or failure.
            scrollFlag = false;
        }
        calFlag = true;
        loading = true;
        showProgressDialogSumit(getString(R.string.loading_cases));
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        // The action value comes from a string resource, so the endpoint choice lives in resources
        // rather than here.
        params.put("action", getActivity().getResources().getString(R.string.bgv_insuff_pending_cases));
        params.put("page", pageNo + "");
        RetrofitClient.getInstance().apiCall(getActivity(), params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                // loading is cleared before parsing, so a reply that fails to parse still lets the
                // scroll listener ask again.
                loading = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    calFlag = false;

                    // Status 1 carries cases, 90 ends the session through a logout alert, and any
                    // other value keeps the current rows and only updates the empty state.
                    if (status == 1) {
                        // Page 1 replaces the list when its reply arrives.
                        if (pageNo == 1) {
                            submittedCases.clear();
                            if (casesAdapter != null) {
                                casesAdapter.notifyDataSetChanged();
                            }
                        }
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("cases");
                            if (jsonArray.length() > 0) {
                                int total_count = jsonArray.length();
                                // Pages hold up to 20 cases, so a shorter page is taken as the
                                // last; example: 12 cases sets scrollFlag. A page of exactly 20
                                // leaves it clear, and the next page may come back empty, which
                                // sets it in the else branch below.
                                if ((total_count < 20)) {
                                    scrollFlag = true;
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    SubmittedCases Cases = new SubmittedCases();
                                    // Each array element is parsed on its own with Gson into a
                                    // SubmittedCases and appended in server order.
                                    Gson gson = new Gson();
                                    Cases = gson.fromJson(jsonArray.get(i).toString(), SubmittedCases.class);
                                    submittedCases.add(Cases);
                                }

                                // Page 1 installs a fresh layout manager and adapter; later pages
                                // only notify, relying on the adapter made by page 1.
                                if (pageNo == 1) {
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
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }

                        // Empty state depends on the whole list, not this page, so an empty later
                        // page keeps the rows already shown.
                        if (submittedCases.size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                            txtError.setText(getString(R.string.no_cases));
                        } else {
                            rl_nodata.setVisibility(View.GONE);
                        }

                    } else if (status == 90) {
                        dismissDialogSubmit();
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));

                    } else {
                        // Any other status keeps what is already listed and only shows the
                        // no-cases text when nothing is listed.
                        if (submittedCases.size() == 0) {
                            rl_nodata.setVisibility(View.VISIBLE);
                            txtError.setText(getString(R.string.no_cases));
                        } else {
                            rl_nodata.setVisibility(View.GONE);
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
            public void onFailure(String str) {
                // A failure stops automatic paging until a page 1 reload, so scrolling does not
                // keep retrying; the message from the client is shown in the error alert.
                scrollFlag = true;
                loading = false;
                calFlag = false;
                new Validation().showErrorAlert(getString(R.string.bgv_insufficient_cases), str, getActivity(), null, null);
                dismissDialogSubmit();
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * Click listener that drops rapid repeat taps, so a double tap does not start the resume flow
     * twice.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {

        private static final long MIN_CLICK_INTERVAL = 600;

        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The timestamp moves on every click, skipped ones too; example: taps at 1000, 1400
            // and 1900 ms give gaps of 400 and 500, so only the first passes. The first tap ever
            // compares against 0 and uptime, so it passes.
            mLastClickTime = currentClickTime;

            // A click within MIN_CLICK_INTERVAL of the previous one is skipped as noise
            if (elapsedTime <= MIN_CLICK_INTERVAL) {
                return;
            }
            onSingleClick(v);
        }

    }


    /**
     * Caches the views of one bgv_underreview_item row so each lookup happens once per holder
     * instead of once per bind.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        TextView txtSubmitDate, txtStage, txt_customer_name, txt_servicetype, txt_add_payment_info, txt_resent_link, txt_payment_req, txt_link;
        TextView resubmit;
        TextView txtCaseId, case_lable, submittedBy, tvRequestedBy;
        TextView txtImagestatus;
        ImageView imgVideostatus;
        LinearLayout payment_info, ll_client_and_btn, ll_submitted, ll_client;
        ImageView imgCar, imgMenu;
        TextView tvClient;

        public CasesHolder(View itemView) {
            super(itemView);

            txt_customer_name = itemView.findViewById(R.id.txt_customer_name);
            tvClient = itemView.findViewById(R.id.tvClient);
            resubmit = (TextView) itemView.findViewById(R.id.submit);
            txtCaseId = (TextView) itemView.findViewById(R.id.caseID);
            case_lable = itemView.findViewById(R.id.case_lable);
            txtImagestatus = (TextView) itemView.findViewById(R.id.img_status);
            imgVideostatus = (ImageView) itemView.findViewById(R.id.video_status);
            txtStage = (TextView) itemView.findViewById(R.id.stage);
            submittedBy = itemView.findViewById(R.id.submittedBy);
            tvRequestedBy = itemView.findViewById(R.id.requestedBy);
            txtSubmitDate = (TextView) itemView.findViewById(R.id.submittedDate);
            txt_link = (TextView) itemView.findViewById(R.id.txt_link);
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
     * Binds submittedCases by position; its count is the list size, so it reflects any list change
     * once notified.
     */
    private class SubmitCasesAdapter extends RecyclerView.Adapter<CasesHolder> {


        @NonNull
        @Override
        public CasesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the fragment's own inflater and attached later by the
            // RecyclerView.
            return new CasesHolder(getLayoutInflater().inflate(R.layout.bgv_underreview_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CasesHolder holder, @SuppressLint("RecyclerView") final int position) {

            holder.case_lable.setText(getString(R.string.case_id));

            // An empty secondary case id falls back to the proposal id, so each row shows some
            // case number.
            if (submittedCases.get(position).getSecondary_case_id().equalsIgnoreCase(""))
                holder.txtCaseId.setText(submittedCases.get(position).getProposal_id());
            else
                holder.txtCaseId.setText(submittedCases.get(position).getSecondary_case_id());

            holder.txtStage.setText(submittedCases.get(position).getStage());
            holder.txtSubmitDate.setText(AppConstants.getDateByCustomFormat(submittedCases.get(position).getSubmitted_date(), "dd-MM-yyyy hh:mm a"));
            // The submitted-by row shows only when the submitter is non-blank and differs from the
            // requester, ignoring case and outer spaces; example: requester "A" and submitter " a
            // " hides it.
            if (!submittedCases.get(position).getSubmitted_by().trim().equalsIgnoreCase("") &&
                    !submittedCases.get(position).getRequested_by().trim().equalsIgnoreCase(submittedCases.get(position).getSubmitted_by().trim())) {
                holder.ll_submitted.setVisibility(View.VISIBLE);
                holder.submittedBy.setText(submittedCases.get(position).getSubmitted_by());
                holder.tvRequestedBy.setText(submittedCases.get(position).getRequested_by());
            } else {
                // INVISIBLE rather than GONE keeps the row's space, so rows keep the same height
                // with or without it.
                holder.ll_submitted.setVisibility(View.INVISIBLE);
            }


            // Stage matching is exact and case-sensitive; only "Rejected" and "Completed" get red
            // and green, and every other stage text falls to yellow.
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

            // Client name row and its container show only when the name is not blank.
            if (!submittedCases.get(position).getCho_name().trim().equalsIgnoreCase("")) {
                holder.ll_client_and_btn.setVisibility(View.VISIBLE);
                holder.ll_client.setVisibility(View.VISIBLE);
                holder.tvClient.setText(submittedCases.get(position).getCho_name());
            } else {
                holder.ll_client_and_btn.setVisibility(View.GONE);
                holder.ll_client.setVisibility(View.GONE);
            }


            // Payment, menu and link controls are hidden in this list; each bind resets them
            // because recycled holders may carry other state.
            holder.payment_info.setVisibility(View.GONE);
            holder.txt_payment_req.setVisibility(View.GONE);
            holder.imgMenu.setVisibility(View.GONE);
            holder.txt_servicetype.setText(submittedCases.get(position).getService_type_name());

            holder.resubmit.setVisibility(View.GONE);


            // No disk or memory cache, so the thumbnail is fetched again on each bind; the
            // document icon is shown while loading and on error.
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.document_icon);
            options.error(R.drawable.document_icon);
            options.diskCacheStrategy(DiskCacheStrategy.NONE);
            options.skipMemoryCache(true);
            Glide.with(getActivity())
                    .applyDefaultRequestOptions(options)
                    .load(submittedCases.get(position).getImage())
                    .transform(new CenterCrop(), new RoundedCorners(12))
                    .into(holder.imgCar);

            // An empty image count is shown as "0", same as a zero count.
            if (submittedCases.get(position).getImages_count().equals("0") || submittedCases.get(position).getImages_count().equals(""))
                holder.txtImagestatus.setText("0");
            else
                holder.txtImagestatus.setText(submittedCases.get(position).getImages_count());

            // Video icon shows uploaded only when the count is neither "0" nor empty.
            if (submittedCases.get(position).getVideos_count().equals("0") || submittedCases.get(position).getVideos_count().equals(""))
                holder.imgVideostatus.setImageResource(R.drawable.ic_video_not_uploaded);
            else
                holder.imgVideostatus.setImageResource(R.drawable.ic_video_uploaded);


            // A new listener is set on each bind and captures this bind's position, so the click
            // reads the row bound at that position.
            holder.resubmit.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {

                    Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| Redo Click", "");
                    // Remembered so the background-submission branch later can change this
                    // button's text.
                    viewContinue = holder.resubmit;
                    // Builds a local case from the row with the proposal id as case id, the redo
                    // template as template data, and steps and status both "1"; checkCaseIdExists
                    // then resumes or creates it.
                    BGVCreateCase bgvcc = new BGVCreateCase();
                    bgvcc.setUser_id(Pref.getIn().getEmp_id());
                    bgvcc.setCase_id(submittedCases.get(position).getProposal_id());
                    bgvcc.setCp_mobile(submittedCases.get(position).getCp_mobile());
                    bgvcc.setCp_name(submittedCases.get(position).getCp_name());
                    bgvcc.setCreated_date(submittedCases.get(position).getSubmitted_date());
                    bgvcc.setU_date(Utility.getCurrentDate());
                    bgvcc.setTemplate_id(submittedCases.get(position).getTemplate_id());
                    bgvcc.setService_type_name(submittedCases.get(position).getService_type_name());
                    bgvcc.setSecondary_case_id(submittedCases.get(position).getSecondary_case_id());
                    bgvcc.setCho_name(submittedCases.get(position).getCho_name());
                    bgvcc.setSecondary_case_id(submittedCases.get(position).getSecondary_case_id());
                    bgvcc.setTemplate_data(submittedCases.get(position).getRedo_template());
                    bgvcc.setSteps("1");
                    bgvcc.setStatus("1");
                    checkCaseIdExists(bgvcc);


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
     * Finds the local case by case id and employee id on the IO thread, then routes on the main
     * thread. With a match, the stored step and the screen keys in its template pick the next
     * step; example: stored step "1" and a template with screen_3 but no screen_2 gives step "2"
     * and the step 3 screen. Without a match the built case is inserted through createCase.
     */
    public void checkCaseIdExists(BGVCreateCase createCase) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                createCaseList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getBGVCaseByCaseid(createCase.getCase_id(), Pref.getIn().getEmp_id());

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }


                    @Override
                    public void onError(Throwable e) {
                        // A failed lookup stops here; no screen opens and nothing is shown.
                        new StringBuilder().append("offline data not available").append(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                        if (createCaseList != null) {
                            // From step 1 the first screen key present wins: screen_2 maps to step
                            // "1", screen_3 to "2", screen_4 to "3", none to "4". Flags for
                            // screens after the chosen one are passed true, and step "4" passes
                            // false for screens 3 and 4.
                            if (createCaseList.getSteps().equalsIgnoreCase("1")) {
                                try {
                                    JSONObject templateObj = new JSONObject(createCaseList.getTemplate_data());
                                    if (templateObj.has("screen_2")) {
                                        createCaseList.setSteps("1");
                                        updateBGVCaseScreen(createCaseList, getActivity(), "1", createCase.getCase_id(), createCaseList.isScreen_1_flag(), true, true, true);
                                    } else if (templateObj.has("screen_3")) {
                                        createCaseList.setSteps("2");
                                        updateBGVCaseScreen(createCaseList, getActivity(), "2", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), true, true);
                                    } else if (templateObj.has("screen_4")) {
                                        createCaseList.setSteps("3");
                                        updateBGVCaseScreen(createCaseList, getActivity(), "3", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), createCaseList.isScreen_3_flag(), true);
                                    } else {
                                        createCaseList.setSteps("4");
                                        updateBGVCaseScreen(createCaseList, getActivity(), "4", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), false, false);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (createCaseList.getSteps().equalsIgnoreCase("2")) {
                                try {
                                    JSONObject templateObj = new JSONObject(createCaseList.getTemplate_data());
                                    if (templateObj.has("screen_3")) {
                                        createCaseList.setSteps("2");
                                        updateBGVCaseScreen(createCaseList, getActivity(), "2", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), true, true);
                                    } else if (templateObj.has("screen_4")) {
                                        createCaseList.setSteps("3");
                                        updateBGVCaseScreen(createCaseList, getActivity(), "3", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), createCaseList.isScreen_3_flag(), true);
                                    } else {
                                        createCaseList.setSteps("4");
                                        updateBGVCaseScreen(createCaseList, getActivity(), "4", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), false, false);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (createCaseList.getSteps().equalsIgnoreCase("3")) {
                                try {
                                    JSONObject templateObj = new JSONObject(createCaseList.getTemplate_data());
                                    if (templateObj.has("screen_4")) {
                                        createCaseList.setSteps("3");
                                        updateBGVCaseScreen(createCaseList, getActivity(), "3", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), createCaseList.isScreen_3_flag(), true);

                                    } else {
                                        createCaseList.setSteps("4");
                                        updateBGVCaseScreen(createCaseList, getActivity(), "4", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), false, false);

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (createCaseList.getSteps().equalsIgnoreCase("4")) {
                                if (Utility.checkInternetConnection(getActivity())) {
                                    viewContinue.setText(getString(R.string.submitting));

                                    SaveOffline.callTable_Cases(getActivity(), createCaseList.getCase_id(), createCaseList.getRowid() + "");
                                    Toast.makeText(getActivity(), getString(R.string.background_submission_started_check_pending_cases), Toast.LENGTH_SHORT).show();
                                } else {
                                    Utility.serviceParams(getActivity());
                                    Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // A case with no local row is marked redo with screen 1 unfinished
                            // before insertion, so createCase continues the routing.
                            createCase.setRedo("1");
                            createCase.setScreen_1_flag(false);
                            createCase(createCase);
                        }

                    }
                });
    }


    /**
     * Saves the step, the current date, the case id, an "n" marker, four screen flags and the
     * employee id, then on the main thread acts on steps: "1" opens the step 2 screen with
     * fromscreen "assign", "2" opens the step 3 screen, "3" opens the step 2 screen with
     * fromscreen "screen4", and "4" starts background submission. Nothing opens until the write
     * completes.
     */
    public void updateBGVCaseScreen(BGVCreateCase createCaseList, final Context context, String steps, String case_id, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(steps, Utility.getCurrentDate(), case_id, "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id(), Utility.getCurrentDate());

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                        // A failed write only shows a toast; no step screen is opened.
                        Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                        if (steps.equalsIgnoreCase("1")) {
                            // The tracked label uses the case id, or the local row id when the
                            // case id is empty.
                            Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| Under Review| Redo Click | Screen 2", createCaseList.getCase_id().equalsIgnoreCase("") ? createCaseList.getRowid() + "" : createCaseList.getCase_id());

                            Intent intent = new Intent(getActivity(), BGVNewCaseStep2Activity.class);
                            intent.putExtra("template_id", createCaseList.getTemplate_id());
                            intent.putExtra("template_data", createCaseList.getTemplate_data());
                            intent.putExtra("case_id", createCaseList.getCase_id());
                            intent.putExtra("rowid", createCaseList.getRowid());
                            intent.putExtra("field_values", createCaseList.getField_values());
                            intent.putExtra("field_values_new", createCaseList.getField_values_new());
                            intent.putExtra("fromscreen", "assign");
                            intent.putExtra("screen1_flag", createCaseList.isScreen_1_flag());
                            // Field values travel in both the old and new forms so the step screen
                            // gets whatever this local case holds.
                            startActivity(intent);
                        } else if (steps.equalsIgnoreCase("2")) {
                            Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| Under Review| Redo Click | Screen 3", createCaseList.getCase_id().equalsIgnoreCase("") ? createCaseList.getRowid() + "" : createCaseList.getCase_id());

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
                            Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| Under Review| Redo Click | Screen 4", createCaseList.getCase_id().equalsIgnoreCase("") ? createCaseList.getRowid() + "" : createCaseList.getCase_id());

                            // Step "3" reuses the step 2 screen; the fromscreen value "screen4"
                            // and the extra screen3 flag are what tell that screen apart from step
                            // "1".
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
                            // Connectivity is checked again here because time has passed since the
                            // tap; without it only serviceParams and a toast run.
                            if (Utility.checkInternetConnection(getActivity())) {
                                viewContinue.setText(getString(R.string.submitting));
                                SaveOffline.callTable_Cases(getActivity(), createCaseList.getCase_id(), createCaseList.getRowid() + "");
                                Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| Under Review| Redo Click | Background Submit", createCaseList.getCase_id().equalsIgnoreCase("") ? createCaseList.getRowid() + "" : createCaseList.getCase_id());

                            } else {
                                Utility.serviceParams(getActivity());
                                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }


    /**
     * Inserts the case on the IO thread, keeps the returned row id in rowid, then routes like
     * checkCaseIdExists. From this class it is only called with steps "1", which takes the first
     * branch; example: a template with only screen_4 gives step "3" and opens the step 2 screen in
     * screen4 mode.
     */
    public void createCase(BGVCreateCase createCase) {


        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                rowid = LocalDB.getInstance(getActivity()).getDb().meltevelDao().insertBGVCase(createCase);

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted").append(e.getMessage());
                        Toast.makeText(getActivity(), getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                        if (createCase.getSteps().equals("1")) {

                            // The row id is narrowed from long to int, so the step screens receive
                            // the int form of the inserted row.
                            createCase.setRowid((int) rowid);
                            try {
                                JSONObject templateObj = new JSONObject(createCase.getTemplate_data());
                                // A freshly inserted case passes false for screens 1 and 2, unlike
                                // a resumed case, which passes its stored flags.
                                if (templateObj.has("screen_2")) {
                                    createCase.setSteps("1");
                                    updateBGVCaseScreen(createCase, getActivity(), "1", createCase.getCase_id(), false, true, true, true);
                                } else if (templateObj.has("screen_3")) {
                                    createCase.setSteps("2");
                                    updateBGVCaseScreen(createCase, getActivity(), "2", createCase.getCase_id(), false, false, true, true);
                                } else if (templateObj.has("screen_4")) {
                                    createCase.setSteps("3");
                                    updateBGVCaseScreen(createCase, getActivity(), "3", createCase.getCase_id(), false, false, createCase.isScreen_3_flag(), true);
                                } else {
                                    createCase.setSteps("4");
                                    updateBGVCaseScreen(createCase, getActivity(), "4", createCase.getCase_id(), false, false, false, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // For a steps value other than "1", the template and screen flags come
                            // from createCaseList, the case held from the last lookup, while the
                            // write uses this case's id; routing here starts from step 2.
                            createCase.setRowid((int) rowid);

                            try {
                                JSONObject templateObj = new JSONObject(createCaseList.getTemplate_data());
                                if (templateObj.has("screen_3")) {
                                    createCaseList.setSteps("2");
                                    updateBGVCaseScreen(createCase, getActivity(), "2", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), true, true);
                                } else if (templateObj.has("screen_4")) {
                                    createCaseList.setSteps("3");
                                    updateBGVCaseScreen(createCase, getActivity(), "3", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), createCaseList.isScreen_3_flag(), true);
                                } else {
                                    createCaseList.setSteps("4");
                                    updateBGVCaseScreen(createCase, getActivity(), "4", createCase.getCase_id(), createCaseList.isScreen_1_flag(), createCaseList.isScreen_2_flag(), false, false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        }

                    }
                });


    }


}
