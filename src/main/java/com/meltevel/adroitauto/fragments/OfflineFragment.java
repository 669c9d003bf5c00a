/*
 * Lists the signed-in user's locally stored pending cases and moves each one forward: it reopens
 * the next entry screen, gets a server case id for a case that exists only on the device, checks a
 * served case with the server before a background upload, or deletes a case with its files and
 * database rows. A load runs getSyncCases, which collects the row ids already queued for upload,
 * and then getOfflineData, which reads the pending cases, binds the adapter and calls
 * checkCaseStatus. checkCaseStatus resumes the row saved in the static itemPosition when the
 * static isReadyForUpload flag is set. Instance fields such as rowid, foldername, caseId and
 * template_data carry state between asynchronous steps, so each step sets them before a later
 * callback reads them. Database work runs on the RxJava io scheduler, and each follow-up runs on
 * the Android main thread.
 */
package com.meltevel.adroitauto.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.activities.NewCaseStep4Activity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.interfaces.OfflineCasePaymentDone;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives upload callbacks through UpdateDataCall (updateData, updateProgress,
 * updateData(String)) and the payment result through OfflineCasePaymentDone (onPaymentComplete);
 * each of these either reloads the list or updates one row's button.
 */
public class OfflineFragment extends Fragment implements UpdateDataCall, OfflineCasePaymentDone {
    /**
     * A new adapter is built on every load that finds cases, and the field is null until then,
     * which is why updateProgress checks it before looking up rows.
     */
    RecyclerAdapterForOffline adapter;
    /**
     * Rows from the queued-upload table for this employee; they are used only to fill rowList with
     * their initial row ids.
     */
    List<Table_Cases> table_cases;
    /**
     * Pending cases shown in the list; the adapter receives this same list object, so removing an
     * entry here and calling notifyDataSetChanged changes what is displayed.
     */
    List<CreateCase> createCase;
    /**
     * Row ids as strings of cases already queued for upload; onBindViewHolder compares "" + rowid
     * against them, so row 42 matches the entry "42" and shows the queued label.
     */
    List<String> rowList = new ArrayList<>();
    /**
     * Static so that it survives between instances; updateFromOffline's completion and
     * onPaymentComplete set it, and checkCaseStatus reads it after the next reload and then always
     * clears it.
     */
    static boolean isReadyForUpload;
    /**
     * Adapter position of the last tapped submit button, -1 until a tap; checkCaseStatus and the
     * payment calls reuse it after the list reloads.
     */
    static int itemPosition = -1;
    LinearLayout nodata;
    LinearLayout rl_fullcase;
    TextView no_data_txt;
    /**
     * Set to whichever holder onCreateViewHolder created last; checkCaseStatus changes the button
     * text on this holder.
     */
    RecyclerAdapterForOffline.MyViewHolder myholder;
    RecyclerView recyclerView;

    //Online flow variables
    String caseId = "";
    /**
     * Row id of the case being worked on. afterCaseServed sets it before createCaseId, createCase
     * sets it after the insert, and onPaymentComplete sets it before deleting a paid case.
     * updateFromOffline, deleteAllImages and the folder and
     * video names read this field.
     */
    int rowid;
    /**
     * Filled from the tapped case in afterCaseServed; template_data is also overwritten by
     * getTemplate and get_templates, and field_values and template_data are passed on to
     * updateFromOffline after a server case id is issued.
     */
    String template_id = "", template_data = "", field_values = "";
    //local variables
    String case_auto_id = "", secondary_case_id = "";

    /**
     * Folder name copied from the case in afterCaseServed and onPaymentComplete. createCaseId
     * sends it as "foldername",
     * and deleteAllImages uses it to find "<foldername>.mp4" and "Compressed_<foldername>.mp4".
     */
    String foldername = "";
    /**
     * Sent as capture_type in createCaseId; afterCaseServed stores "" when the case has no camera
     * type, so the parameter is never null.
     */
    String cam_type = "";

    /**
     * The list loads only when isStarted and isVisible are both true; onStart and
     * setUserVisibleHint each check the other flag, so whichever of the two happens last triggers
     * the load.
     */
    private boolean isStarted;
    private boolean isVisible;

    /**
     * Filled on the io thread by the deleteCaseImages overloads and read in their main-thread
     * completion, so its value is meaningful only between those two steps.
     */
    List<CaseImages> caseImagesArrayList = null;

    /**
     * Result of the local template lookup in getTemplate; null means the template is not stored,
     * and get_templates then fetches it from the server. get_templates also reuses this field
     * while parsing.
     */
    TemplateData templateData = null;
    /**
     * Collects the icons downloaded during one featureIconSync pass; it is replaced with an empty
     * list before each pass and written to the database when the pass ends.
     */
    public ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    /**
     * Number of downloads started in the current featureIconSync pass, so the item being fetched
     * is at index fticons - 1; resetting it to 0 starts a new pass.
     */
    int fticons;

    /**
     * Entries from the template response's overlay_images array; after the feature icons they are
     * downloaded as a second pass of type "preview".
     */
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();

    /**
     * Created by the first showFeatureIconDialog call of a pass and set back to null by
     * dismissFeatureIconDialog, so each pass gets a new dialog with its own maximum.
     */
    ProgressDialog_Custom progressDialogFeatureIcon;

    /**
     * Static pointer to the instance that is currently started and visible; onStart and
     * setUserVisibleHint set it and clear the matching static fields of the other case fragments.
     */
    public static OfflineFragment context;


    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag stops setUserVisibleHint from loading while the fragment is stopped.
        isStarted = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points to this instance, so a newer instance that has
        // already taken over keeps its reference.
        if (context == this) {
            context = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Loads only when the fragment is also visible to the user; this path alone records the
        // screen event, and setUserVisibleHint repeats the rest without it.
        if (isVisible) {
            context = this;
            AssignedCasesFragment.context = null;
            ExpressFragment.context = null;
            DirectCaseFragment.context = null;
            CaseImageOnlineFragment.caseImageFragment = null;
            CaseImageOfflineFragment.caseImageFragment = null;
            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Pending Uploads", "");
            getSyncCases();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Covers the case where the fragment becomes visible after it has already started; the
        // same static fields are reset and the list is reloaded.
        if (isVisible && isStarted) {
            context = this;
            AssignedCasesFragment.context = null;
            ExpressFragment.context = null;
            DirectCaseFragment.context = null;
            CaseImageOnlineFragment.caseImageFragment = null;
            CaseImageOfflineFragment.caseImageFragment = null;
            getSyncCases();
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public OfflineFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds the views; the adapter is attached later, when getOfflineData completes on
        // the main thread.
        View view = inflater.inflate(R.layout.offline_fragment, container, false);

        rl_fullcase = (LinearLayout) view.findViewById(R.id.rl_pending);
        nodata = (LinearLayout) view.findViewById(R.id.rl_nodata);
        recyclerView = view.findViewById(R.id.recycler_view);
        no_data_txt = view.findViewById(R.id.error);

        return view;
    }

    /**
     * First stage of every refresh: it reads the queued uploads for the employee, filtered by
     * "bgv" or "normal" according to isBGVVuser, rebuilds rowList on the main thread and then
     * calls getOfflineData, so the queued labels are known before the rows are bound.
     */
    public void getSyncCases() {
        // Replaced before the query so that the previous load's rows are not read while the io
        // work runs.
        table_cases = new ArrayList<>();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                table_cases = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                rowList.clear();
                // When nothing is queued, the two-argument serviceParams call is made with 0
                // before the pending cases load.
                if (table_cases != null && table_cases.size() > 0) {
                    for (int i = 0; i < table_cases.size(); i++) {
                        // Initial row ids are kept as strings so that onBindViewHolder can compare
                        // them with the text form of each case's row id.
                        rowList.add(new String(table_cases.get(i).getCase_initial_rowid()));
                    }

                } else {
                    Utility.serviceParams(getActivity(), 0);
                }
                // Called even when nothing is queued, so the empty state or the case list is still
                // shown.
                getOfflineData();
            }

            @Override
            public void onError(Throwable e) {
                // A failed query is only printed; getOfflineData is not called, and the list keeps
                // its previous contents.
                System.out.println("fragment Case Data not available" + e.getMessage());
            }
        });
    }

    /**
     * Second stage of a refresh: a customer gets the customer query first; otherwise, when
     * isIsMnova is set, the query is narrowed by the stored proposal id; otherwise the general
     * query for the employee runs.
     */
    public void getOfflineData() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (Pref.getIn().isCustomer()) {
                    createCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getOfflineCustomerCases(Pref.getIn().getEmp_id());
                } else if (Pref.getIn().isIsMnova()) {
                    createCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getOfflineCasesMnova(Pref.getIn().getEmp_id(), Pref.getIn().getProposalID());
                } else {
                    createCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getOfflineCases(Pref.getIn().getEmp_id());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // If the fragment has been detached, the whole UI update is skipped, including the
                // tab counts, because the activity and getString are not available.
                if (getActivity() != null) {
                    ((InternalTabsActivity) getActivity()).updateCounts();
                    if (createCase.size() > 0) {
                        rl_fullcase.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        // A new adapter on every load reassigns positions, so the button and
                        // progress bar ids set in onBindViewHolder always match the current list.
                        adapter = new RecyclerAdapterForOffline(createCase);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setNestedScrollingEnabled(false);
                        // Runs after the new adapter is set, so a resume armed by
                        // updateFromOffline or onPaymentComplete acts on the refreshed list at
                        // itemPosition.
                        checkCaseStatus();
                    } else {
                        nodata.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        no_data_txt.setText(getString(R.string.no_cases));
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("fragment Case Data not available" + e.getMessage());
            }
        });
    }

    /**
     * Resumes the tapped case once the list reloads while isReadyForUpload is set. A case with a
     * server id either opens the payment info for an unpaid customer case at step "18" or goes
     * through caseServed. A case that exists only on the device goes to afterCaseServed.
     */
    private void checkCaseStatus() {
        if (itemPosition >= 0) {
            if (isReadyForUpload) {
                if (!createCase.get(itemPosition).getCase_id().equals("")) {
                    // Only a button that still reads Submit is changed to Submitting and disabled;
                    // Continue and queued labels are left as they are.
                    if (myholder.submit.getText().toString().equalsIgnoreCase(getString(R.string.submit))) {
                        myholder.submit.setText("Submitting");
                        myholder.submit.setEnabled(false);
                        myholder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    if (Pref.getIn().isCustomer() && createCase.get(itemPosition).getSteps().equalsIgnoreCase("18") && createCase.get(itemPosition).getCase_payment_done().equalsIgnoreCase("n")) {
                        ((InternalTabsActivity) getActivity()).callPaymentInfoApi(createCase.get(itemPosition).getCase_id(), "Normal_Case", itemPosition, getContext());
                    } else {
                        caseServed(createCase.get(itemPosition), itemPosition);
                    }
                } else {
                    // For a case that exists only on the device, the button is relabelled only
                    // when the payment is marked "y".
                    if (myholder.submit.getText().toString().equalsIgnoreCase(getString(R.string.submit)) && createCase.get(itemPosition).getCase_payment_done().equalsIgnoreCase("y")) {
                        myholder.submit.setText("Submitting");
                        myholder.submit.setEnabled(false);
                        myholder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    afterCaseServed(createCase.get(itemPosition));
                }
            }
        }
        // Always cleared, so a later reload that has nothing to do with this case does not submit
        // it again.
        isReadyForUpload = false;
    }

    /**
     * Upload callback; it reloads only while the fragment is attached, and any exception is
     * printed.
     */
    @Override
    public void updateData() {
        try {
            if (getActivity() != null) {
                getSyncCases();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds a row's button and progress bar through the ids set in onBindViewHolder: 10000 +
     * position and 8000 + position. For example, a case at position 2 gives button id 10002 and
     * progress bar id 8002. With an empty btn_text and counts 3 and 10, the label becomes the
     * uploading text followed by " (3/10)".
     */
    @Override
    public void updateProgress(int media_cnt, int current_upload_cnt, String case_id, String btn_text, int rowid) {
        try {
            if (getActivity() != null && adapter != null) {
                MaterialButton button = null;
                ProgressBar progressBar = null;
                // Cases without a server id have an empty case_id, so they are found by row id;
                // otherwise getItemPosition would match the first row whose case_id is also empty.
                if (case_id.equalsIgnoreCase("")) {
                    if (adapter.getItemPositionByRowid(rowid) != -1) {
                        button = getActivity().findViewById(10000 + adapter.getItemPositionByRowid(rowid));
                        progressBar = getActivity().findViewById(8000 + adapter.getItemPositionByRowid(rowid));
                    }
                } else {
                    if (adapter.getItemPosition(case_id) != -1) {
                        button = getActivity().findViewById(10000 + adapter.getItemPosition(case_id));
                        progressBar = getActivity().findViewById(8000 + adapter.getItemPosition(case_id));
                    }
                }
                if (button != null) {
                    // The progress bar is shown only when the button was found, because both ids
                    // come from the same position.
                    button.setText(btn_text.equalsIgnoreCase("") ? getString(R.string.offline_uploading_media) + " (" + current_upload_cnt + "/" + media_cnt + ")" : btn_text);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Binds pending cases to rows; table_data is the same list object as the fragment's createCase
     * when this adapter is built.
     */
    public class RecyclerAdapterForOffline extends RecyclerView.Adapter<RecyclerAdapterForOffline.MyViewHolder> {
        private List<CreateCase> table_data;

        public RecyclerAdapterForOffline(List<CreateCase> table_data) {
            this.table_data = table_data;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adb_offline_list, parent, false);
            // Also stored in myholder, which checkCaseStatus later uses.
            myholder = new MyViewHolder(itemView);
            return myholder;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int pos) {


            // The button and progress bar get ids derived from the position, so updateProgress can
            // find them with the activity's findViewById; each rebind replaces these ids.
            holder.submit.setId(10000 + pos);
            holder.progressbar.setId(8000 + pos);


            // An empty case_id means the case exists only on the device, so the local row id is
            // shown with the offline label; otherwise the secondary id is preferred over the case
            // id when it is not empty.
            if (table_data.get(pos).getCase_id().equals("")) {
                holder.chasislabel.setText(getString(R.string.offline_id));
                holder.caseID.setText("" + table_data.get(pos).getRowid());
            } else {
                if (table_data.get(pos).getSecondary_case_id().equalsIgnoreCase("")) {
                    holder.caseID.setText(table_data.get(pos).getCase_id());
                } else {
                    holder.caseID.setText(table_data.get(pos).getSecondary_case_id());
                }

                if (Pref.getIn().isIsMnova()) {
                    holder.chasislabel.setText(getString(R.string.pendingc_caseid_mnova));
                } else {
                    holder.chasislabel.setText(getString(R.string.pendingc_caseid));
                }
            }

            // The delete icon is hidden at steps "3" and "4", and the next check hides it for all
            // customers whatever the step.
            if (table_data.get(pos).getSteps().equalsIgnoreCase("3") || table_data.get(pos).getSteps().equalsIgnoreCase("4")) {
                holder.imgDelete.setVisibility(View.GONE);
            } else {
                holder.imgDelete.setVisibility(View.VISIBLE);
            }

            if (Pref.getIn().isCustomer()) {
                holder.imgDelete.setVisibility(View.GONE);
            }

            holder.customer.setText(table_data.get(pos).getCp_name());
            holder.cusMobile.setText(table_data.get(pos).getCp_mobile());
            holder.veh.setText(table_data.get(pos).getMmv_name());
            holder.reg_num.setText(table_data.get(pos).getReg_num());

            // Hidden by default; cases with status "10" or "11" skip the block below, so their
            // submit area stays hidden and their date view is left as it was.
            holder.ll_submit.setVisibility(View.GONE);

            if (!table_data.get(pos).getStatus().equals("10") && !table_data.get(pos).getStatus().equals("11")) {
                holder.date.setVisibility(View.VISIBLE);
                String dateStr = table_data.get(pos).getC_date();
                // Steps "1" and "2" show Continue, which reopens the entry screens; any other step
                // shows either the queued label or Submit.
                if (table_data.get(pos).getSteps().equalsIgnoreCase("1") || table_data.get(pos).getSteps().equalsIgnoreCase("2")) {
                    holder.date.setText(getDateByCustomFormat(dateStr, "dd-MM-yyyy hh:mm a"));
                    holder.submit.setText(getString(R.string.pendingc_continue));
                    holder.ll_submit.setVisibility(View.VISIBLE);
                    holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_next_small, 0);
                    holder.submit.setEnabled(true);
                } else {
                    holder.date.setText(getDateByCustomFormat(dateStr, "dd-MM-yyyy hh:mm a"));
                    holder.ll_submit.setVisibility(View.VISIBLE);
                    // A row already in rowList shows the queued label with the button disabled, so
                    // it cannot be submitted twice.
                    if (rowList.contains("" + table_data.get(pos).getRowid())) {
                        holder.submit.setText(getString(R.string.pendingc_queued_upload));
                        holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.submit.setEnabled(false);
                        holder.ll_submit.setVisibility(View.VISIBLE);
                    } else {
                        holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_next_small, 0);
                        holder.submit.setText(getString(R.string.submit));
                        holder.submit.setEnabled(true);
                    }
                }
            }

            // Records itemPosition first, because a later reload, payment callback or
            // checkCaseStatus refers back to it. With a connection, the case is sent to the
            // payment info, caseServed or afterCaseServed. Without one, afterCaseServed still
            // runs, so steps "1" to "3" can reopen their screens offline, while step "4" shows the
            // no-internet toast.
            holder.submit.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    itemPosition = pos;
                    if (Utility.checkInternetConnection(getActivity())) {
                        if (!table_data.get(pos).getCase_id().equals("")) {
                            // createCase.get(itemPosition) and table_data.get(pos) give the same
                            // case, because the adapter holds the fragment's list and itemPosition
                            // was just set to pos.
                            if (holder.submit.getText().toString().equalsIgnoreCase(getString(R.string.submit)) && createCase.get(itemPosition).getCase_payment_done().equalsIgnoreCase("y")) {
                                holder.submit.setText("Submitting");
                                holder.submit.setEnabled(false);
                                holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }

                            // An unpaid customer case at step "18" opens the payment info first;
                            // onPaymentComplete later reloads or removes the case.
                            if (Pref.getIn().isCustomer() && table_data.get(itemPosition).getSteps().equalsIgnoreCase("18") && table_data.get(itemPosition).getCase_payment_done().equalsIgnoreCase("n")) {
                                ((InternalTabsActivity) getActivity()).callPaymentInfoApi(table_data.get(itemPosition).getCase_id(), "Normal_Case", itemPosition, getContext());
                            } else {
                                caseServed(table_data.get(itemPosition), itemPosition);
                            }

                        } else {
                            if (holder.submit.getText().toString().equalsIgnoreCase(getString(R.string.submit)) && createCase.get(itemPosition).getCase_payment_done().equalsIgnoreCase("y")) {
                                holder.submit.setText("Submitting");
                                holder.submit.setEnabled(false);
                                holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                            if (Pref.getIn().isCustomer() && table_data.get(itemPosition).getSteps().equalsIgnoreCase("18") && table_data.get(itemPosition).getCase_payment_done().equalsIgnoreCase("n")) {
                                ((InternalTabsActivity) getActivity()).callPaymentInfoApi(table_data.get(itemPosition).getCase_id(), "Normal_Case", itemPosition, getContext());
                            } else {
                                afterCaseServed(table_data.get(pos));
                            }
                        }
                    } else {
                        // The payment check runs before the connection matters, so the payment
                        // call is still made offline.
                        if (Pref.getIn().isCustomer() && table_data.get(itemPosition).getSteps().equalsIgnoreCase("18") && table_data.get(itemPosition).getCase_payment_done().equalsIgnoreCase("n")) {
                            ((InternalTabsActivity) getActivity()).callPaymentInfoApi(table_data.get(itemPosition).getCase_id(), "Normal_Case", itemPosition, getContext());
                        }else {
                            afterCaseServed(table_data.get(pos));
                        }
                        // Called after the offline branch so that, with no connection, the
                        // one-argument serviceParams runs once the case has been handled.
                        Utility.serviceParams(getActivity());
                    }
                }
            });


            // Deletion needs the button to read Submit or Continue; each step of the dialog is
            // recorded with the case id, or with the row id for a case that exists only on the
            // device.
            holder.imgDelete.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Pending Uploads| Delete icon Click", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? "" + table_data.get(pos).getRowid() : table_data.get(pos).getCase_id());
                    // Deletion is offered only while the button reads Submit or Continue; any
                    // other label leads to the already-submitted toast instead.
                    if (holder.submit.getText().toString().equalsIgnoreCase(getString(R.string.submit)) || holder.submit.getText().toString().equalsIgnoreCase(getString(R.string.pendingc_continue))) {
                        Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Pending Uploads| Delete icon Click|Delete Popup", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? "" + table_data.get(pos).getRowid() : table_data.get(pos).getCase_id());

                        final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());

                        alert_dialog.setdata(true, getString(R.string.alert), getString(R.string.do_want_to_delete), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
                        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Pending Uploads| Delete icon Click|Delete Popup|Cancel Click", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? "" + table_data.get(pos).getRowid() : table_data.get(pos).getCase_id());

                                alert_dialog.dismiss();
                            }
                        });
                        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Pending Uploads| Delete icon Click|Delete Popup|Ok Click", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? "" + table_data.get(pos).getRowid() : table_data.get(pos).getCase_id());

                                // A case that exists only on the device is deleted locally at
                                // once; a case with a server id needs a connection and goes to
                                // deleteApi, which removes the local copy only after the server
                                // answers.
                                if (table_data.get(pos).getCase_id().equals("")) {
                                    deleteOfflineCase(pos, table_data.get(pos).getRowid());
                                } else {
                                    if (Utility.checkInternetConnection(getActivity())) {
                                        deleteApi(table_data.get(pos), pos);
                                    } else {
                                        Utility.serviceParams(getActivity());
                                        Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();

                                    }
                                }
                                alert_dialog.dismiss();
                            }
                        });
                        // The dialog is shown only while the activity is attached and not
                        // finishing.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            alert_dialog.show();
                        }
                    } else {
                        // The toast wording uses the isIsMnova case text, or else the stored case
                        // name with the default case text when that name is empty.
                        if (Pref.getIn().isIsMnova()) {
                            Toast.makeText(getActivity(), getString(R.string.already_submitted_msg_1) + " " + getString(R.string.case_text_mnova) + " " + getString(R.string.already_submitted_msg_2), Toast.LENGTH_SHORT).show();

                        } else {
                            String case_name = Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName();
                            Toast.makeText(getActivity(), getString(R.string.already_submitted_msg_1) + " " + case_name + " " + getString(R.string.already_submitted_msg_2), Toast.LENGTH_SHORT).show();

                        }
                    }
                }
            });

        }


        @Override
        public int getItemCount() {
            return table_data.size();
        }

        /**
         * Linear search that returns the first row whose case_id matches without regard to case,
         * or -1 when none does.
         */
        public int getItemPosition(String case_id) {
            int position = -1;
            for (int i = 0; i < getItemCount(); i++) {
                if (case_id.equalsIgnoreCase(table_data.get(i).getCase_id())) {
                    position = i;
                    break;
                }
            }
            return position;
        }


        /**
         * Exact match on the local row id; returns the first matching position, or -1.
         */
        public int getItemPositionByRowid(int rowid) {
            int position = -1;
            for (int i = 0; i < getItemCount(); i++) {
                if (rowid == table_data.get(i).getRowid()) {
                    position = i;
                    break;
                }
            }
            return position;
        }

        /**
         * Holds the views of one row; onBindViewHolder changes the ids of submit and progressbar
         * after they are found here.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView id, chasislabel, customer, cusMobile, veh, date, headpending, caseID;
            MaterialButton submit;
            TextView reg_num;
            ImageView imageView, imgDelete;
            View headerView;
            LinearLayout ll_submit;
            ProgressBar progressbar;

            @SuppressLint("ResourceType")
            public MyViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.thumb);
                chasislabel = (TextView) view.findViewById(R.id.chasislabel);
                customer = (TextView) view.findViewById(R.id.cusName);
                cusMobile = (TextView) view.findViewById(R.id.cusNumber);
                submit = (MaterialButton) view.findViewById(R.id.submit);
                veh = (TextView) view.findViewById(R.id.vehiclename);
                caseID = (TextView) view.findViewById(R.id.caseID);
                reg_num = (TextView) view.findViewById(R.id.reg_num);
                date = (TextView) view.findViewById(R.id.createdDate);
                imgDelete = (ImageView) view.findViewById(R.id.delete);
                headpending = (TextView) view.findViewById(R.id.pending);
                headerView = view.findViewById(R.id.pendingView2);
                progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
                ll_submit = (LinearLayout) view.findViewById(R.id.ll_submit);

            }
        }
    }

    /**
     * Chooses the next step from the case's steps value: "1" opens step 2 with an empty
     * field_values, "2" opens step 3 with the screen 1 and 2 flags, "3" opens step 4 with the
     * screen 1 to 3 flags, and "4" submits. Any other value, such as "18", does nothing here.
     */
    void afterCaseServed(CreateCase createCase) {
        if (createCase.getSteps().equalsIgnoreCase("1")) {
            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Pending Uploads| Continue Click | Screen 2", createCase.getCase_id().equalsIgnoreCase("") ? "" + createCase.getRowid() : createCase.getCase_id());
            Intent intent_edit = new Intent(getActivity(), NewCaseStep2Activity.class);
            intent_edit.putExtra("selfinspection", createCase.getService_id());
            intent_edit.putExtra("assigned_flag", createCase.getAssigned_flag());
            intent_edit.putExtra("carType", createCase.getProduct_id());
            intent_edit.putExtra("template_id", createCase.getTemplate_id());
            intent_edit.putExtra("template_data", createCase.getTemplate_data());
            intent_edit.putExtra("case_id", createCase.getCase_id());
            intent_edit.putExtra("rowid", createCase.getRowid());
            intent_edit.putExtra("field_values", "");
            // The from extra is "0" for a case that exists only on the device and "1" for a case
            // with a server id.
            intent_edit.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
            startActivity(intent_edit);
        } else if (createCase.getSteps().equalsIgnoreCase("2")) {
            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Pending Uploads| Continue Click | Screen 3", createCase.getCase_id().equalsIgnoreCase("") ? "" + createCase.getRowid() : createCase.getCase_id());
            Intent intent_step3 = new Intent(getActivity(), NewCaseStep3Activity.class);
            intent_step3.putExtra("carType", createCase.getProduct_id());
            intent_step3.putExtra("template_id", createCase.getTemplate_id());
            intent_step3.putExtra("template_data", createCase.getTemplate_data());
            intent_step3.putExtra("case_id", createCase.getCase_id());
            intent_step3.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
            intent_step3.putExtra("rowid", createCase.getRowid());
            intent_step3.putExtra("field_values", createCase.getField_values());
            intent_step3.putExtra("screen1_flag", createCase.isScreen_1_flag());
            intent_step3.putExtra("screen2_flag", createCase.isScreen_2_flag());
            startActivity(intent_step3);
        } else if (createCase.getSteps().equalsIgnoreCase("3")) {
            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Pending Uploads| Continue Click | Screen 4", createCase.getCase_id().equalsIgnoreCase("") ? "" + createCase.getRowid() : createCase.getCase_id());
            Intent intent_step4 = new Intent(getActivity(), NewCaseStep4Activity.class);
            intent_step4.putExtra("carType", createCase.getProduct_id());
            intent_step4.putExtra("template_id", createCase.getTemplate_id());
            intent_step4.putExtra("template_data", createCase.getTemplate_data());
            intent_step4.putExtra("case_id", createCase.getCase_id());
            intent_step4.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
            intent_step4.putExtra("rowid", createCase.getRowid());
            intent_step4.putExtra("field_values", createCase.getField_values());
            intent_step4.putExtra("screen1_flag", createCase.isScreen_1_flag());
            intent_step4.putExtra("screen2_flag", createCase.isScreen_2_flag());
            intent_step4.putExtra("screen3_flag", createCase.isScreen_3_flag());
            startActivity(intent_step4);
        } else if (createCase.getSteps().equalsIgnoreCase("4")) {
            // Submission at step "4" needs a connection. When the payment flow flag is "y", a case
            // that exists only on the device first gets a server id and an unpaid server case goes
            // to the payment info; every other case is queued for background upload.
            if (Utility.checkInternetConnection(getActivity())) {
                if (Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y")) {
                    if (createCase.getCase_id().equals("")) {
                        // Copied into fields because the asynchronous createCaseId callback and
                        // updateFromOffline read them after this method has returned.
                        cam_type = createCase.getCame_type() != null ? createCase.getCame_type() : "";
                        rowid = createCase.getRowid();
                        foldername = createCase.getFoldername();
                        template_id = createCase.getTemplate_id();
                        template_data = createCase.getTemplate_data();
                        secondary_case_id = createCase.getSecondary_case_id();
                        case_auto_id = createCase.getOffline_id();
                        field_values = createCase.getField_values();
                        createCaseId(createCase, itemPosition);
                    } else {
                        if (createCase.getCase_payment_done().equalsIgnoreCase("n")) {
                            ((InternalTabsActivity) getActivity()).callPaymentInfoApi(createCase.getCase_id(), "Normal_Case", itemPosition, getContext());
                        } else {
                            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Pending Uploads| Continue Click | Background Submit", createCase.getCase_id().equalsIgnoreCase("") ? "" + createCase.getRowid() : createCase.getCase_id());
                            SaveOffline.callTable_Cases(getActivity(), createCase.getCase_id(), "" + createCase.getRowid());
                            // Cleared because the case has just been queued; otherwise the next
                            // reload would submit it again through checkCaseStatus.
                            isReadyForUpload = false;
                        }
                    }
                } else {
                    Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Pending Uploads| Continue Click | Background Submit", createCase.getCase_id().equalsIgnoreCase("") ? "" + createCase.getRowid() : createCase.getCase_id());
                    SaveOffline.callTable_Cases(getActivity(), createCase.getCase_id(), "" + createCase.getRowid());
                    isReadyForUpload = false;
                }
            } else {
                Utility.serviceParams(getActivity());
                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Both loader helpers go through Utility with getContext, so they depend on the fragment still
     * being attached.
     */
    void showProgressDialogSubmit(String message) {
        Utility.showProgressDialog_Loader(getContext(), message, "");
    }

    void dismissDialogSubmit() {
        Utility.dismissDialog_Loader(getContext());
    }

    /**
     * Sends the stored case to the addcasedetails action together with the last known location and
     * the fields set by afterCaseServed. Status 1 stores the returned ids in fields and in
     * createCaseData, then updateFromOffline moves the row to the new case id. Status 90 forces
     * logout; with isIsMnova, status 3 carrying data opens the validation dialog; other statuses
     * go to apiErrorStatusRes.
     */
    public void createCaseId(final CreateCase createCaseData, int from) {
        Utility.eventTrack(getActivity(), "My Service|Automobile", "My Service|Started|Automobile Normal Case Started|Submitting Screen1", createCaseData.getCase_id());
        showProgressDialogSubmit(getString(R.string.pls_wait));

        final HashMap<String, String> jsonParam = new HashMap<>();
        Utility.generateID();
        jsonParam.put("product_category_id", createCaseData.getCat_id());
        jsonParam.put("case_offline_id", createCaseData.getCase_offline_id());
        jsonParam.put("cho_id", createCaseData.getClient_id());
        jsonParam.put("cro_id", createCaseData.getRo_id());
        jsonParam.put("cbo_id", createCaseData.getBo_id());
        jsonParam.put("cbom_id", createCaseData.getBm_id());
        jsonParam.put("cbe_id", createCaseData.getBe_id());
        jsonParam.put("business_type_id", createCaseData.getBusiness_id());
        jsonParam.put("service_type_id", createCaseData.getService_id());
        jsonParam.put("cp_name", createCaseData.getCp_name());
        jsonParam.put("cp_mobile", createCaseData.getCp_mobile());
        jsonParam.put("cp_relation", createCaseData.getRelation());
        jsonParam.put("cp_email", createCaseData.getEmail());
        jsonParam.put("cp_address", createCaseData.getAddress());
        jsonParam.put("cp_state", createCaseData.getState());
        jsonParam.put("cp_city", createCaseData.getCity());
        jsonParam.put("vehicle_state", createCaseData.getVehicle_state());
        jsonParam.put("vehicle_city", createCaseData.getVehicle_city());
        // The coordinates come from the static LocationUpdates values at the moment of sending,
        // not from when the case was recorded.
        jsonParam.put("cp_lat", "" + LocationUpdates.lat);
        jsonParam.put("cp_lon", "" + LocationUpdates.lng);
        // Every "Other|" marker is removed, so a stored "Other|Depot 5" is sent as "Depot 5".
        jsonParam.put("vehicle_location", createCaseData.getVehicle_location().replace("Other|", ""));
        jsonParam.put("reg_no", createCaseData.getReg_num());
        jsonParam.put("foldername", foldername);
        jsonParam.put("product_type_id", createCaseData.getProduct_id());
        jsonParam.put("product_sub_type_id", createCaseData.getProduct_sub_type_id());
        jsonParam.put("asset_make", createCaseData.getMake_id());
        jsonParam.put("asset_model", createCaseData.getModel_id());
        jsonParam.put("asset_variant", createCaseData.getVariant_id());
        jsonParam.put("template_id", createCaseData.getTemplate_id());
        jsonParam.put("actual_client_id", createCaseData.getActual_client_id());
        jsonParam.put("actual_client_name", createCaseData.getActual_client_name());
        jsonParam.put("employee_id", Pref.getIn().getEmp_id());
        jsonParam.put("submit_initiated_at", createCaseData.getC_date());
        jsonParam.put("device_current_time", Utility.getCurrentDate());
        jsonParam.put("chassis_no", createCaseData.getChassis_no());
        jsonParam.put("client_ofe_user_id", createCaseData.getClient_ofe_user_id());
        jsonParam.put("client_ofe_mobile", createCaseData.getClient_ofe_mobile());
        jsonParam.put("search_mobile", createCaseData.getSearch_mobile());
        jsonParam.put("fee_payment_mode", createCaseData.getFee_payment_mode());
        jsonParam.put("mfg_year", createCaseData.getMfg_year());
        jsonParam.put("case_id", createCaseData.getCase_id());
        jsonParam.put("proposer_name", createCaseData.getProposer_name());
        jsonParam.put("c_lan_no", createCaseData.getAdd_ref_number());
        jsonParam.put("action", getResources().getString(R.string.addcasedetails));
        jsonParam.put("capture_type", cam_type);
        RetrofitClient.getInstance().apiCall(getActivity(), jsonParam, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // The case id, the auto id and the optional secondary id are stored in fields
                    // because updateFromOffline writes them to several tables on the io thread.
                    if (status == 1) {
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            caseId = data.getString("case_id");
                            // The numeric case_auto_id is kept as a string, for example 731
                            // becomes "731", and is saved as the offline id.
                            case_auto_id = "" + data.getInt("case_auto_id");
                            if (data.has("secondary_case_id")) {
                                createCaseData.setSecondary_case_id(data.getString("secondary_case_id"));
                                secondary_case_id = data.getString("secondary_case_id");
                            }
                            createCaseData.setCase_id(caseId);
                            createCaseData.setOffline_id(case_auto_id);
                            createCaseData.setScreen_1_flag(false);
                            // Uses steps "4" and screen flags false, true, true, true with the
                            // rowid and field values set by afterCaseServed; the completion of
                            // that update arms the resume that leads to caseServed.
                            updateFromOffline("submit_1", "4", field_values, template_data, rowid, false, true, true, true);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            if (status == 90) {
                                Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                            } else {
                                // Only isIsMnova users with status 3 and a data object see this
                                // dialog; every other non-success status takes the generic error
                                // path.
                                if (Pref.getIn().isIsMnova() && status == 3 && jsonObject.has("data")) {
                                    new Validation();
                                    try {
                                        JSONArray jsonArray = jsonObject.getJSONObject("validationErrors").getJSONArray("validationerror");
                                        String validation_msg = "";
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            // Each description is placed on its own line, so the
                                            // errors "A" and "B" become "\nA\nB".
                                            validation_msg = validation_msg + "\n" + jsonArray.getJSONObject(i).getString("description");
                                        }
                                        alertMessageDialogMnova("Alert", validation_msg, jsonObject.getJSONObject("data"), createCaseData.getRowid());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Utility.apiErrorStatusRes(getActivity(), status, jsonObject);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The loader is dismissed in finally, so it also closes when the response
                    // cannot be parsed; onFailure dismisses it separately.
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String response) {
                // A network failure is shown only while the fragment is attached, because the
                // alert needs the activity.
                if (getActivity() != null) {
                    dismissDialogSubmit();
                    Validation validation = new Validation();
                    validation.showErrorAlert(getActivity().getString(R.string.alert), response, getActivity(), null, null);
                }
            }
        });
    }

    /**
     * Shows the server's validation text in a bottom sheet. Continue removes the local case rows
     * for row_id and rebuilds a new local case from the server data through
     * createCase(JSONObject); Cancel or Back only close the sheet.
     */
    public void alertMessageDialogMnova(String title, final String message, JSONObject jsonObject, int row_id) {
        // The locale is applied before the layout is inflated, so the sheet's strings match the
        // chosen language.
        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);

        LinearLayout btn_close = (LinearLayout) alert_dialog.findViewById(R.id.ll_close);
        btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        // The close button is hidden, so only Cancel, Continue or the Back key dismiss the sheet.
        btn_close.setVisibility(View.GONE);

        TextView headerText = (TextView) alert_dialog.findViewById(R.id.alert_title);
        TextView textDescription = (TextView) alert_dialog.findViewById(R.id.txt_alert_description);
        TextView txtBtn1 = (TextView) alert_dialog.findViewById(R.id.txt_ok);
        View txt_Cancel = (TextView) alert_dialog.findViewById(R.id.txt_cancel);

        txt_Cancel.setVisibility(View.VISIBLE);
        headerText.setText(title);
        textDescription.setText(message);
        // Linkify adds spans for web URLs in the message, and LinkMovementMethod makes them
        // respond to taps.
        SpannableString s = new SpannableString(message);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        textDescription.setText(s);
        textDescription.setMovementMethod(LinkMovementMethod.getInstance());
        txt_Cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        txtBtn1.setText(getString(R.string.dialog_continue));
        txtBtn1.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                // These three deletions run directly in the click handler on the main thread, not
                // through a Completable as the other deletions do.
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByRowID(row_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteRowFromCasesTable("" + row_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesOfflineByRowId("" + row_id);

                //creating case mnova
                createCase(jsonObject);
            }
        });
        // Back dismisses the sheet and consumes the key; every other key is passed on.
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The sheet is shown only when the activity is not finishing.
        if (!getActivity().isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Maps the server's case JSON, parsed with Gson into AssignedCases, onto a new local case.
     * Status "1", image status "n" and assigned flag "1" are fixed, and category fields are blank.
     * Screen "screen_1" or an empty screen gives step "1"; anything else gives step "2".
     * getTemplate then attaches the template before the insert.
     */
    public void createCase(JSONObject data) {
        Gson gson = new Gson();
        AssignedCases assignedCases = gson.fromJson(data.toString(), AssignedCases.class);
        CreateCase createCase = new CreateCase();
        createCase.setShow_preview_image(assignedCases.isShow_preview_image() ? 1 : 0);
        createCase.setPreview_image_timer(assignedCases.getPreview_image_timer());
        createCase.setCase_id(assignedCases.getCase_id());
        createCase.setClient_id(assignedCases.getCho_id());
        // The name fields for client, regional office, branch, branch manager, branch executive
        // and business type receive the same id values as their id fields.
        createCase.setClient_name(assignedCases.getCho_id());
        createCase.setRo_id(assignedCases.getCro_id());
        createCase.setRo_name(assignedCases.getCro_id());
        createCase.setBo_id(assignedCases.getCbo_id());
        createCase.setBo_name(assignedCases.getCbo_id());
        createCase.setBm_id(assignedCases.getCbom_id());
        createCase.setBm_name(assignedCases.getCbom_id());
        createCase.setBe_id(assignedCases.getCbe_id());
        createCase.setBe_name(assignedCases.getCbe_id());
        createCase.setBusiness_id(assignedCases.getBusiness_type_id());
        createCase.setBusiness_name(assignedCases.getBusiness_type_id());
        createCase.setService_id(assignedCases.getService_type_id());
        createCase.setService_name(assignedCases.getServiceTypeName());
        createCase.setCp_name(assignedCases.getCp_name());
        createCase.setCp_mobile(assignedCases.getCp_mobile());
        createCase.setVehicle_location(assignedCases.getVehicle_location());
        createCase.setReg_num(assignedCases.getReg_no());
        createCase.setProduct_id(assignedCases.getProduct_type_id());
        createCase.setProduct_sub_type_id(assignedCases.getProduct_sub_type_id());
        createCase.setProduct_name(assignedCases.getProductTypeName());
        createCase.setMake(assignedCases.getAsset_make());
        createCase.setMake_id(assignedCases.getAsset_make());
        createCase.setModel(assignedCases.getAsset_model());
        createCase.setModel_id(assignedCases.getAsset_model());
        createCase.setVariant_name(assignedCases.getAsset_variant());
        createCase.setVariant_id(assignedCases.getAsset_variant());
        createCase.setTemplate_id(assignedCases.getTemplate_id());
        createCase.setProposer_name(assignedCases.getProposer_name());
        createCase.setQc_template_id(assignedCases.getQc_template_id());
        createCase.setOffline_id(assignedCases.getCase_auto_id());
        createCase.setSecondary_case_id(assignedCases.getSecondary_case_id());
        createCase.setRetake(assignedCases.getRetake());
        createCase.setTemplate_data("");
        createCase.setField_values(assignedCases.getField_values());
        createCase.setCat_id("");
        createCase.setCat_name("");
        createCase.setMmv_name(assignedCases.getMmv());
        createCase.setStatus("1");
        createCase.setImg_status("n");
        createCase.setUser_id(Pref.getIn().getEmp_id());
        createCase.setCreated_source(assignedCases.getCreated_source());
        createCase.setAssigned_flag("1");
        // The created date is stored as "dd-MM-yyyy HH:mm:ss", the pattern that
        // getDateByCustomFormat parses when the list is bound.
        createCase.setC_date(AppConstants.getDateByCustomFormat(assignedCases.getCreated_date(), "dd-MM-yyyy HH:mm:ss"));
        createCase.setU_date(Utility.getCurrentDate());
        createCase.setBypass_screen2(assignedCases.getBypass_screen2());
        createCase.setCase_fee(getCaseFee(assignedCases));
        createCase.setFee_payment_mode(assignedCases.getPayment_mode());
        // Payment mode "1" marks the case as paid ("y"); any other mode stores "n", which later
        // sends customer cases at step "18" to the payment info.
        if (assignedCases.getPayment_mode().equalsIgnoreCase("1")) {
            createCase.setCase_payment_done("y");
        } else {
            createCase.setCase_payment_done("n");
        }
        // An empty screen value is treated like "screen_1", so the case starts at step "1" with
        // screen 2 still flagged.
        if (assignedCases.getScreen().equalsIgnoreCase("screen_1") || assignedCases.getScreen().equalsIgnoreCase("")) {
            createCase.setSteps("1");
            createCase.setScreen_1_flag(false);
            createCase.setScreen_2_flag(true);
        } else {
            createCase.setSteps("2");
            createCase.setScreen_1_flag(false);
            createCase.setScreen_2_flag(false);
        }
        createCase.setScreen_3_flag(true);
        createCase.setScreen_4_flag(true);
        // The insert does not happen here; getTemplate loads the template json, either locally or
        // from the server, and then calls createCase(CreateCase).
        getTemplate(createCase);
    }

    /**
     * Returns a fee only for payment mode "2", with "Rs." removed and spaces trimmed, so "Rs. 500
     * " becomes "500". Other modes return "", and any exception, such as a null value, is printed
     * and also gives "".
     */
    private String getCaseFee(final AssignedCases assignedCases) {
        String total_fee = "";
        try {
            if (assignedCases.getPayment_mode().equalsIgnoreCase("2")) {
                total_fee = assignedCases.getTotal_fee().contains("Rs.") ? assignedCases.getTotal_fee().replaceAll("Rs.", "").trim() : assignedCases.getTotal_fee().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total_fee;
    }

    /**
     * On the io thread it writes caseId onto the pending case, the offline images and the images
     * for rowid. For "submit_1" it also stores the secondary id and uses the update overload that
     * includes case_auto_id. The flag argument is "y" only for "submit_3"; the one call in this
     * class passes "submit_1", so "n" is written.
     */
    public void updateFromOffline(final String status, final String steps, final String field_values, final String template_data, final int rowid, final boolean screen_1_flag, final boolean screen_2_flag,
                                  final boolean screen_3_flag, final boolean screen_4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // update case id in pending cases table
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseOffline(caseId, "" + rowid, Pref.getIn().getEmp_id());

                // update case id in case_images_offline table
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseImagesOffline(caseId, "" + rowid);

                //update case id in case_images table
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseImages(caseId, "" + rowid);

                // update secondary case id in Normal case table
                if (status.equalsIgnoreCase("submit_1")) {
                    // secondary_case_id is the field set by createCaseId, or the value
                    // afterCaseServed copied when the server returned none.
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseSecondaryID("" + rowid, secondary_case_id);
                }

                //update offline case details
                if (status.equalsIgnoreCase("submit_1")) {
                    // Passes the case_auto_id field, which createCaseId has just replaced with the
                    // server's value.
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseOffline(field_values, template_data, steps, Utility.getCurrentDate(), caseId, case_auto_id, rowid, status.equalsIgnoreCase("submit_3") ? "y" : "n",
                            screen_1_flag, screen_2_flag, screen_3_flag, screen_4_flag, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseOffline(field_values, template_data, steps, Utility.getCurrentDate(), caseId, rowid, status.equalsIgnoreCase("submit_3") ? "y" : "n",
                            screen_1_flag, screen_2_flag, screen_3_flag, screen_4_flag, Pref.getIn().getEmp_id());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // Arms the resume and reloads, so the row at itemPosition now has a server id and
                // checkCaseStatus sends it through caseServed, then afterCaseServed at step "4",
                // and finally to the upload queue.
                isReadyForUpload = true;
                getSyncCases();
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("Case Data Not inserted from oflline" + e.getMessage());
            }
        });
    }

    /**
     * Reads the images stored for the case id and row id, deletes their files and the case folder,
     * deletes the image rows, then opens step 3 so the images can be captured again.
     */
    public void deleteCaseImages(final CreateCase createCase) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                caseImagesArrayList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseImages(createCase.getCase_id(), "" + createCase.getRowid());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                if (caseImagesArrayList != null) {
                    for (int i = 0; i < caseImagesArrayList.size(); i++) {
                        File imgFile = new File(caseImagesArrayList.get(i).getImage_path());
                        if (imgFile.exists()) {
                            imgFile.delete();
                        }
                    }
                    // The folder is emptied first, because File.delete removes a directory only
                    // when it is empty.
                    File dir = new File(getActivity().getFilesDir() + "/onlineflow/folder_" + createCase.getRowid());
                    if (dir.exists()) {
                        File[] children = dir.listFiles();
                        if (children.length > 0) {
                            for (int i = 0; i < children.length; i++) {
                                File imgFile = new File(children[i].toString());
                                if (imgFile.exists()) {
                                    imgFile.delete();
                                }
                            }
                        }
                        // Deletes the folder after its children have been removed.
                        dir.delete();
                    }
                }
                // Checked again outside the null branch, so an empty folder is removed even when
                // the image query returned null.
                File dir = new File(getActivity().getFilesDir() + "/onlineflow/folder_" + createCase.getRowid());
                if (dir.exists()) {
                    dir.delete();
                }

                // The image rows are deleted on the main thread inside the completion, after the
                // files have gone.
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImages(createCase.getCase_id(), "" + createCase.getRowid());
                // Reopens step 3 with the case's current flags so the user can take the images
                // again.
                Intent intent_step3 = new Intent(getActivity(), NewCaseStep3Activity.class);
                intent_step3.putExtra("carType", createCase.getProduct_id());
                intent_step3.putExtra("template_id", createCase.getTemplate_id());
                intent_step3.putExtra("template_data", createCase.getTemplate_data());
                intent_step3.putExtra("case_id", createCase.getCase_id());
                intent_step3.putExtra("field_values", createCase.getField_values());
                intent_step3.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                intent_step3.putExtra("rowid", createCase.getRowid());
                intent_step3.putExtra("field_values", createCase.getField_values());
                intent_step3.putExtra("screen1_flag", createCase.isScreen_1_flag());
                intent_step3.putExtra("screen2_flag", createCase.isScreen_2_flag());
                startActivity(intent_step3);
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("Failed to delete case  " + e.getMessage());
            }
        });
    }

    //API FOR OFFLINE CASE
    public void caseServed(final CreateCase createCase, final int pos) {
        // Asks the server, through the caseserved action, whether this case may continue. Status 1
        // goes on to afterCaseServed; status 19 shows the server's details and, after OK, deletes
        // the local copy; status 90 forces logout; other statuses go to apiErrorStatusRes.
        final HashMap<String, String> jsonParam = new HashMap<>();
        jsonParam.put("case_id", createCase.getCase_id());
        jsonParam.put("employee_id", Pref.getIn().getEmp_id());
        jsonParam.put("action", getResources().getString(R.string.caseserved));
        RetrofitClient.getInstance().apiCall(getActivity(), jsonParam, true, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // The success path is wrapped separately, so an exception in afterCaseServed
                    // is printed and no error alert is shown.
                    if (status == 1) {
                        try {
                            afterCaseServed(createCase);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (status == 90) {
                            Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                        } else if (status == 19) {
                            try {
                                // If details is missing, the JSONException's message is shown in a
                                // served-case alert instead.
                                alertSyncDialog(getString(R.string.alert), jsonObject.getString("details"), pos, createCase);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Validation validation = new Validation();
                                validation.showErrorAlert(getString(R.string.case_served), e.getMessage(), getActivity(), null, null);
                            }
                        } else {
                            Utility.apiErrorStatusRes(getActivity(), status, jsonObject);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                if (getActivity() != null) {
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.case_served), response, getActivity(), null, null);
                }
            }
        });
    }

    /**
     * The first setdata argument is false and the cancel text empty, so the dialog offers only OK,
     * which deletes the case locally by its row id.
     */
    public void alertSyncDialog(String title, String details, final int pos, final CreateCase createCase) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
        // Shown with a single OK button whose click runs deleteOfflineCase with the captured
        // position and row id.
        alert_dialog.setdata(false, title, details, "", getResources().getString(R.string.ok));
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                deleteOfflineCase(pos, createCase.getRowid());
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Deletes a case by its server id from the case table (a separate table for isBGVVuser users),
     * its locations, the queued table and the offline images, then continues through
     * deleteCaseImages(String) and deleteAllImages to a reload. onPaymentComplete sets rowid and
     * foldername before calling it, because deleteAllImages builds file paths from them.
     */
    public void deleteOfflineCase(final String case_id) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (Pref.getIn().isBGVVuser()) {
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteBGVCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                }
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseLocations(case_id);
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseFromCasesTable(case_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesOfflineByCaseId("" + case_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // File removal starts only after the rows are gone; if any deletion throws,
                // onError prints it and no files are touched.
                deleteCaseImages(case_id);
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("Failed to delete case  " + e.getMessage());
            }
        });
    }

    /**
     * Reads the image rows by case id on the io thread and passes them to deleteAllImages, which
     * also deletes those rows at the end.
     */
    public void deleteCaseImages(final String case_id) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                caseImagesArrayList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseImages(case_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                deleteAllImages(case_id, caseImagesArrayList);
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("Failed to delete case  " + e.getMessage());
            }
        });
    }

    /**
     * All file work runs on the io thread: image files, then the row's folder, then the videos,
     * then the image rows, then a reload. For example, with rowid 12, a user who is not a BGV user
     * and foldername "F1", it removes Automobile_12.mp4 and F1.mp4 from VideoCompressor/Temp and
     * Compressed_Automobile_12.mp4 and Compressed_F1.mp4 from the files directory.
     */
    void deleteAllImages(final String case_id, final List<CaseImages> caseImagesArrayList) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                if (caseImagesArrayList != null) {
                    for (int i = 0; i < caseImagesArrayList.size(); i++) {
                        File imgFile = new File(caseImagesArrayList.get(i).getImage_path());
                        if (imgFile.exists()) {
                            imgFile.delete();
                        }
                    }

                    // Built from the rowid field, not from a parameter, so the caller must have
                    // set rowid to this case's row first; BGV users have an extra "BGV/" level in
                    // the path.
                    File dir = new File(getActivity().getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid);

                    if (dir.exists()) {
                        File[] children = dir.listFiles();
                        if (children.length > 0) {
                            for (int i = 0; i < children.length; i++) {
                                if (children[i].exists()) {
                                    children[i].delete();
                                }
                            }
                        }
                        dir.delete();
                    }
                }
                // bgv video

                if (Pref.getIn().isBGVVuser()) {
                    // For BGV users, only the rowid-based BGV videos are removed; foldername is
                    // not used on this branch.
                    String bgv_path = getActivity().getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/";

                    File videoFile1 = new File(bgv_path, "BGV_" + rowid + ".mp4");
                    if (videoFile1.exists()) {
                        videoFile1.delete();
                    }
                    // compressed video
                    File compressedVideo = new File(getActivity().getFilesDir().getAbsolutePath(), "Compressed_BGV_" + rowid + ".mp4");
                    if (compressedVideo.exists()) {
                        compressedVideo.delete();
                    }
                } else {
                    // Videos for other users are also named after the row id; the temp copy and
                    // the compressed copy are in different directories.
                    String path = getActivity().getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/";

                    //Automobile video
                    File videoFile = new File(path, "Automobile_" + rowid + ".mp4");
                    if (videoFile.exists()) {
                        videoFile.delete();
                    }
                    // compressed video
                    File compressedVideo = new File(getActivity().getFilesDir().getAbsolutePath(), "Compressed_Automobile_" + rowid + ".mp4");
                    if (compressedVideo.exists()) {
                        compressedVideo.delete();
                    }

                    // Videos named after the folder are removed only when a folder name was set,
                    // so nothing is built from an empty name.
                    if (foldername != null && !foldername.equalsIgnoreCase("")) {
                        // video in temp folder
                        File videoFile1 = new File(path, foldername + ".mp4");
                        if (videoFile1.exists()) {
                            videoFile1.delete();
                        }
                        // compressed video
                        File compressedVideo1 = new File(getActivity().getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                        if (compressedVideo1.exists()) {
                            compressedVideo1.delete();
                        }
                    }
                }


                // Checked again outside the null branch, so an empty folder is removed even when
                // no image list was read.
                File dir1 = new File(getActivity().getFilesDir() + "/" + (Pref.getIn().isBGVVuser() ? "BGV/" : "") + "onlineflow/folder_" + rowid);

                if (dir1.exists()) {
                    dir1.delete();
                }
                // Rows are deleted by case id after the files, so a failure partway through leaves
                // the rows for a later retry.
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteAllCaseImages(case_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                getSyncCases();
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("Failed to delete case  " + e.getMessage());
            }
        });
    }

    /**
     * Row-id variant used when deleting from the list: it reads the images for row_id and then
     * finishes through deleteAllImages(List, int, int), which removes the row from the screen.
     */
    public void deleteCaseImages(final int pos, final int row_id) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                caseImagesArrayList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseImagesByRow("" + row_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                deleteAllImages(caseImagesArrayList, pos, row_id);
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("Failed to delete case  " + e.getMessage());
            }
        });
    }


    void deleteAllImages(final List<CaseImages> caseImagesArrayList, final int pos, final int rowid) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // Removes the entry at the position captured when the row was bound;
                // notifyDataSetChanged then rebinds every row, so positions and view ids shift,
                // for example, the third of three rows becomes position 1 with button id 10001.
                createCase.remove(pos);
                adapter.notifyDataSetChanged();
                // A full reload happens only when the last case was removed, so that the empty
                // state is shown and rowList is refreshed.
                if (createCase.size() == 0) {
                    getSyncCases();
                }
                ((InternalTabsActivity) getActivity()).updateCounts();
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("Failed to delete case  " + e.getMessage());
            }
        });
    }

    /**
     * Deletes the pending case, its queued row and its offline images by row id, then runs
     * deleteCaseImages(pos, row_id) to update the list.
     */
    public void deleteOfflineCase(final int pos, final int row_id) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByRowID(row_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteRowFromCasesTable("" + row_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesOfflineByRowId("" + row_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                deleteCaseImages(pos, row_id);
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("Failed to delete case  " + e.getMessage());
            }
        });
    }

    /**
     * Parses the stored "dd-MM-yyyy HH:mm:ss" text and writes it again in the given pattern; for
     * example, a time of 14:30:00 becomes 02:30 PM with the "hh:mm a" pattern used by the list.
     * Text that cannot be parsed prints the exception and returns "".
     */
    public String getDateByCustomFormat(String _date, String format) {
        String date_return = "";
        String dateStr = _date;
        SimpleDateFormat curFormater = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        Date dateObj1;
        try {

            dateObj1 = curFormater.parse(dateStr);

            SimpleDateFormat postFormater = new SimpleDateFormat(format);

            // The round trip through getTime builds a new Date with the same instant before
            // formatting.
            date_return = postFormater.format(new Date(dateObj1.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date_return;
    }

    /**
     * Asks the server to delete the case through the casedeletion action. Status 1 removes the
     * local copy; status 17 shows the server's details followed by a question and removes the
     * local copy after OK; status 90 forces logout. On a failure, the alert title depends on the
     * stored case name and on isIsMnova.
     */
    public void deleteApi(final CreateCase createCase, final int pos) {
        final HashMap<String, String> jsonParam = new HashMap<>();
        jsonParam.put("case_id", createCase.getCase_id());
        jsonParam.put("employee_id", Pref.getIn().getEmp_id());
        jsonParam.put("action", getResources().getString(R.string.casedeletion));
        RetrofitClient.getInstance().apiCall(getActivity(), jsonParam, true, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    // The local rows and files are removed only after the server has accepted, so
                    // a failed request leaves the case on the device.
                    if (status == 1) {
                        try {
                            deleteOfflineCase(pos, createCase.getRowid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (status == 90) {
                            Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                        } else if (status == 17) {
                            // The server's details and the delete-from-device question are joined
                            // into one message, and only OK deletes the local copy.
                            final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
                            alert_dialog.setdata(true, getString(R.string.alert), jsonObject.getString("details") + getString(R.string.do_want_to_delete_case_from_device), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));

                            alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    alert_dialog.dismiss();
                                }
                            });
                            alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    deleteOfflineCase(pos, createCase.getRowid());
                                    alert_dialog.dismiss();
                                }
                            });
                            if (getActivity() != null && !getActivity().isFinishing()) {
                                alert_dialog.show();
                            }
                        } else {
                            Utility.apiErrorStatusRes(getActivity(), status, jsonObject);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                if (getActivity() != null) {
                    Validation validation = new Validation();

                    // When no case name is stored, the title uses the add-case strings; otherwise
                    // "add" is followed by the isIsMnova case text or by the stored name.
                    if (Pref.getIn().getCaseName().equals("")) {
                        if (Pref.getIn().isIsMnova()) {
                            validation.showErrorAlert(getString(R.string.add_case_mnova), response, getActivity(), null, null);
                        } else {
                            validation.showErrorAlert(getString(R.string.add_case), response, getActivity(), null, null);
                        }
                    } else {
                        if (Pref.getIn().isIsMnova()) {
                            validation.showErrorAlert(getString(R.string.add) + " " + getString(R.string.case_text_mnova), response, getActivity(), null, null);
                        } else {
                            validation.showErrorAlert(getString(R.string.add) + " " + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()), response, getActivity(), null, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Looks up the template by template id, client id and product sub type on the io thread. If
     * found, its json goes into template_data and the case before the insert; otherwise
     * get_templates fetches it from the server.
     */
    public void getTemplate(final CreateCase createCase) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                //get template
                templateData = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getTemplate(createCase.getTemplate_id(), createCase.getClient_id(), createCase.getProduct_sub_type_id());

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                if (templateData != null) {
                    template_data = templateData.getTemplate_json();
                    createCase.setTemplate_data(template_data);
                    // createCase here names the CreateCase parameter, which hides the list field,
                    // so the call resolves to the overload that inserts the case.
                    createCase(createCase);

                } else {
                    get_templates(createCase);
                }


            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The loader appears only when from is 0; every call in this class passes 0.
     */
    void showProgressDialogInternal(String message, int from) {
        try {
            if (from == 0) {
                Utility.showProgressDialog_Loader(getActivity(), message, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only while the activity is not finishing; a detached fragment throws here, and the
     * exception is printed.
     */
    void dismissDialogInternal() {
        try {
            if (!getActivity().isFinishing()) {
                Utility.dismissDialog_Loader(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the templates for the case, saves the language data, and then downloads the feature
     * icons and the preview images in up to two featureIconSync passes before createCase inserts
     * the case. If the template list is empty or cannot be parsed, no insert follows and only the
     * loader is dismissed.
     */
    public void get_templates(final CreateCase createCase) {
        previewUrlList = new ArrayList<>();
        fticons = 0;
        showProgressDialogInternal(getString(R.string.loading_template_data), 0);
        final HashMap<String, String> jsonParam = new HashMap<>();
        jsonParam.put("employee_id", Pref.getIn().getEmp_id());
        jsonParam.put("action", getResources().getString(R.string.templates));
        jsonParam.put("template_id", createCase.getTemplate_id());
        jsonParam.put("product_sub_type_id", createCase.getProduct_sub_type_id());
        jsonParam.put("client_id", createCase.getClient_id());
        // Only retake cases send their case id and retake flag with the request.
        if (createCase.getRetake().equalsIgnoreCase("1")) {
            jsonParam.put("case_id", createCase.getCase_id());
            jsonParam.put("retake", createCase.getRetake());
        }
        RetrofitClient.getInstance().apiCall(getActivity(), jsonParam, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            List<TemplateData> templateDataList = new ArrayList<>();
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("templates");
                                for (int a = 0; a < jsonArray.length(); a++) {
                                    templateData = new TemplateData();
                                    String template_id = jsonArray.getJSONObject(a).getString("template_id");
                                    String client_id = jsonArray.getJSONObject(a).getString("client_id");
                                    String product_category_id = jsonArray.getJSONObject(a).getString("product_category_id");
                                    String product_type_id = jsonArray.getJSONObject(a).getString("product_type_id");
                                    String service_type_id = jsonArray.getJSONObject(a).getString("service_type_id");
                                    String business_type_id = jsonArray.getJSONObject(a).getString("business_type_id");
                                    String template_json = jsonArray.getJSONObject(a).getString("template_json");
                                    templateData.setTemplate_id(template_id);
                                    templateData.setClient_id(client_id);
                                    templateData.setProduct_category_id(product_category_id);
                                    templateData.setProduct_type_id(product_type_id);
                                    templateData.setService_type_id(service_type_id);
                                    templateData.setBusiness_type_id(business_type_id);
                                    templateData.setTemplate_json(template_json);
                                    templateDataList.add(templateData);
                                    // Overwritten on each entry, so with three templates the json
                                    // of the third one is kept and is used later for the case.
                                    template_data = template_json;

                                }
                            } catch (Exception e) {
                                // a malformed template list is only logged, without an alert
                                e.printStackTrace();
                                // Returning inside the try still runs the finally block below, so
                                // the loader is dismissed.
                                return;
                            }

                            // Continues only when at least one template was parsed; the parsed
                            // entries themselves are not saved here.
                            if (templateDataList.size() > 0) {

                                JSONArray featureIcons = jsonObject.getJSONArray("featureicons");
                                ArrayList<FeatureIcon> data_list = new ArrayList<>();
                                for (int j = 0; j < featureIcons.length(); j++) {
                                    FeatureIcon featureIcons_data = new Gson().fromJson(featureIcons.get(j).toString(), FeatureIcon.class);
                                    data_list.add(featureIcons_data);
                                }

                                // The loader closes before the icon progress dialog can open; the
                                // finally block calls the same dismissal again, which is harmless
                                // because of its try.
                                dismissDialogInternal();

                                JSONArray languageArray = new JSONArray();
                                languageArray = jsonObject.getJSONArray("language_data");
                                Type type4 = new TypeToken<ArrayList<MultiLanguage>>() {
                                }.getType();
                                ArrayList<MultiLanguage> languageData = new Gson().fromJson(languageArray.toString(), type4);
                                // The language rows are inserted only when the array is not empty.
                                if (languageData.size() > 0) {
                                    LocalDB.getInstance(getActivity()).insertAllMultiLanguage(languageData);
                                }

                                //getting previews image urls
                                if (jsonObject.has("overlay_images")) {
                                    // Each overlay entry is parsed as a FeatureIcon, and its value
                                    // is later used as the download URL in the preview pass.
                                    JSONArray overLayImages = jsonObject.getJSONArray("overlay_images");
                                    for (int j = 0; j < overLayImages.length(); j++) {
                                        FeatureIcon featureIcons_data = new Gson().fromJson(overLayImages.get(j).toString(), FeatureIcon.class);
                                        previewUrlList.add(featureIcons_data);
                                    }
                                }


                                // Feature icons are downloaded first and the previews are chained
                                // from their completion; with only previews, the preview pass
                                // starts directly; with neither, the case is inserted at once.
                                if (data_list.size() > 0) {
                                    featureIconsArrayList = new ArrayList<>();
                                    fticons = 0;
                                    featureIconSync(createCase, data_list, 1);
                                } else if (previewUrlList != null && previewUrlList.size() > 0) {
                                    featureIconsArrayList = new ArrayList<>();
                                    fticons = 0;
                                    featureIconSync(createCase, previewUrlList, 2);
                                } else {
                                    createCase(createCase);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Validation validation = new Validation();
                            validation.alertMessageDialog(getActivity(), "Login", e.getMessage());
                        } finally {
                            dismissDialogInternal();
                        }
                    } else if (status == 90) {
                        dismissDialogInternal();
                        Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));

                    } else {
                        Utility.apiErrorStatusRes(getActivity(), status, jsonObject);
                        dismissDialogInternal();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialogInternal();
                }
            }

            @Override
            public void onFailure(String response) {
                Validation validation = new Validation();
                validation.showErrorAlert("Alert!", response, getActivity(), null, null);
                dismissDialogInternal();
            }
        });
    }

    /**
     * The first call of a pass creates the dialog with the message, the maximum and progress 0;
     * later calls only move the progress. For a pass of four icons, it is called with 0, 1, 2 and
     * 3.
     */
    void showFeatureIconDialog(final String message, final int max, final int progress) {
        try {
            if (progressDialogFeatureIcon == null) {
                progressDialogFeatureIcon = new ProgressDialog_Custom(getActivity(), R.style.ProgressDialog);
                progressDialogFeatureIcon.setwidth();
                progressDialogFeatureIcon.setMessage(message, "imagecnt");
                progressDialogFeatureIcon.setMax(max);
                progressDialogFeatureIcon.setProgress(0);
                progressDialogFeatureIcon.show();
            } else {
                progressDialogFeatureIcon.setProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void dismissFeatureIconDialog() {
        try {
            if (null != progressDialogFeatureIcon && progressDialogFeatureIcon.isShowing()) {
                progressDialogFeatureIcon.dismiss();
                // Set to null so that the next pass creates a new dialog with its own count.
                progressDialogFeatureIcon = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads the items one at a time, each success or failure starting the next request. With
     * three icons: fticons 1 stores item 0, 2 stores item 1, and 3 equals the size, so item 2 is
     * stored, all three are saved together and the next stage starts. Pass 1 saves type "overlay"
     * and pass 2 "preview".
     */
    void featureIconSync(final CreateCase createCase, final ArrayList<FeatureIcon> image_path, int from) {
        showFeatureIconDialog(from == 1 ? "Syncing icons.." : "Syncing preview icons..", image_path.size(), fticons);
        // Advanced before the request, so the callback reads the current item at index fticons -
        // 1.
        fticons = fticons + 1;
        RetrofitClient.getInstance().getImageFromUrl(getActivity(), image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] response) {
                // A counter of zero means the pass has been reset, so a response arriving then is
                // ignored.
                if (fticons != 0) {
                    // More items remain: the icon is kept in memory only and the next download
                    // starts; nothing is written until the pass ends.
                    if (fticons < image_path.size()) {
                        FeatureIcons featureIcons = new FeatureIcons();
                        featureIcons.setImageurl(image_path.get(fticons - 1).getValue());
                        featureIcons.setImage(response);
                        featureIcons.setFromscreen("internal");
                        featureIcons.setType(from == 1 ? "overlay" : "preview");
                        featureIcons.setIcon_id("" + image_path.get(fticons - 1).getId());
                        featureIconsArrayList.add(featureIcons);
                        featureIconSync(createCase, image_path, from);
                    } else {
                        // The last item is added only when the counter equals the size exactly,
                        // and then the whole pass is written in one insert.
                        if (fticons == image_path.size()) {
                            FeatureIcons featureIcons = new FeatureIcons();
                            featureIcons.setImageurl(image_path.get(fticons - 1).getValue());
                            featureIcons.setIcon_id("" + image_path.get(fticons - 1).getId());
                            featureIcons.setImage(response);
                            featureIcons.setType(from == 1 ? "overlay" : "preview");
                            featureIcons.setFromscreen("internal");
                            featureIconsArrayList.add(featureIcons);
                        }
                        if (featureIconsArrayList.size() > 0) {
                            LocalDB.getInstance(getActivity()).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                        }
                        dismissFeatureIconDialog();

                        // After the feature icon pass, the preview pass runs if there are
                        // previews; after the preview pass, or when there are none, the case is
                        // inserted.
                        if (from == 1) {
                            if (previewUrlList.size() > 0) {
                                featureIconsArrayList = new ArrayList<>();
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
            public void onFailure(String response) {
                Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                // A failed item is skipped and not stored; for example, a failure on item 2 of 3
                // goes on to item 3, and a failure on the last item ends the pass with what was
                // collected.
                if (fticons != 0 && fticons < image_path.size()) {
                    featureIconSync(createCase, image_path, from);
                } else {
                    if (featureIconsArrayList.size() > 0) {
                        LocalDB.getInstance(getActivity()).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                    }
                    dismissFeatureIconDialog();

                    if (from == 1) {
                        if (previewUrlList.size() > 0) {
                            featureIconsArrayList = new ArrayList<>();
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
        });
    }

    /**
     * Called after the payment flow. It arms isReadyForUpload so the reload resumes the submit,
     * unless the case is removed. A
     * stored fee status means paid: a paid customer case at step 18 is removed from the device,
     * and any other case just reloads.
     */
    @Override
    public void onPaymentComplete(Context context, int position) {
        isReadyForUpload = true;
        // The position comes from the payment callback and indexes the current createCase list; a
        // case is treated as paid only when a fee status record exists for its case id.
        String paymentStatus = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseFeeStatus(createCase.get(position).getCase_id()) == null ? "n" : "y";
        if (Pref.getIn().isCustomer() && paymentStatus.equalsIgnoreCase("y") && createCase.get(position).getSteps().equalsIgnoreCase("18")) {
            isReadyForUpload = false;
            // For a paid customer case at step "18", deletion replaces the resume, so the flag is
            // cleared and rowid and foldername are set before deleteOfflineCase for the later file
            // cleanup.
            rowid = createCase.get(position).getRowid();
            foldername = createCase.get(position).getFoldername();
            deleteOfflineCase(createCase.get(position).getCase_id());
        } else {

            getSyncCases();
        }
    }

    /**
     * On the io thread it stores the proposal id, inserts the case, keeps the new row id in the
     * rowid field and creates its folder; on the main thread it copies the row id into the case
     * and opens step 2.
     */
    public void createCase(final CreateCase createCase) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                createCase.setProposal_id(Pref.getIn().getProposalID());
                // The inserted row id is narrowed to int, because the list, the intents and the
                // folder names all use int row ids.
                rowid = (int) LocalDB.getInstance(getActivity()).getDb().meltevelDao().insertCase(createCase);
                createFolder("" + rowid);

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // Copied from the field only after the insert has finished, because the field is
                // written on the io thread.
                createCase.setRowid(rowid);
                Utility.eventTrack(getActivity(), "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Case Created popup", createCase.getCase_id());
                screen1_Offline(getActivity(), createCase, 1);
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("Case Data Not inserted" + e.getMessage());
                Toast.makeText(getActivity(), getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * mkdirs also creates the missing onlineflow parent; an existing folder is left as it is.
     */
    public void createFolder(String name) {
        File folder = new File(getActivity().getFilesDir(), "onlineflow/folder_" + name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Shows the created toast, then opens step 2 with an empty case_id and empty field values;
     * isOFfline becomes the from extra, and createCase passes 1.
     */
    private void screen1_Offline(final Context context, final CreateCase createCase, int isOFfline) {
        if (Pref.getIn().isIsMnova()) {
            Toast.makeText(context, getString(R.string.screen1_case_creation_success_mnova), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, getString(R.string.screen1_case_creation_success), Toast.LENGTH_SHORT).show();
        }
        Intent intent_edit = new Intent(context, NewCaseStep2Activity.class);
        intent_edit.putExtra("assigned_flag", createCase.getAssigned_flag());
        intent_edit.putExtra("selfinspection", createCase.getService_id());
        intent_edit.putExtra("carType", createCase.getProduct_id());
        intent_edit.putExtra("template_id", createCase.getTemplate_id());
        intent_edit.putExtra("template_data", createCase.getTemplate_data());
        intent_edit.putExtra("case_id", "");
        intent_edit.putExtra("field_values", "");
        intent_edit.putExtra("rowid", createCase.getRowid());
        // The integer is turned into text because the step screens read from as a string such as
        // "0" or "1".
        intent_edit.putExtra("from", "" + isOFfline);
        context.startActivity(intent_edit);
    }

    /**
     * The string form of the upload callback has no effect in this fragment; only updateData()
     * reloads the list.
     */
    @Override
    public void updateData(String data) {

    }

    /**
     * Drops a click that comes within 600 ms of the previous click on the same listener instance,
     * timed with SystemClock.uptimeMillis.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 600;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            // uptimeMillis does not change when the wall clock is adjusted, so changing the clock
            // cannot let clicks through or block them.
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // Updated even when the click is dropped, so continuous tapping keeps being ignored:
            // clicks at 1000, 1500 and 1700 ms pass only the first.
            mLastClickTime = currentClickTime;

            // ignore double clicks
            if (elapsedTime <= MIN_CLICK_INTERVAL) {

                return;
            }
            // The first click always passes, because mLastClickTime starts at 0 and the uptime by
            // then is far above 600 ms.
            onSingleClick(v);
        }

    }
}
