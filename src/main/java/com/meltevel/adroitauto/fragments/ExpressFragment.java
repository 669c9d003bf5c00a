/*
 * Lists the signed-in employee's pending express cases from the local database in a RecyclerView,
 * and lets the user continue, submit or delete each case. A reload runs in two background stages.
 * getSyncCases first collects the row ids already queued for upload, then getOfflineData loads the
 * express cases and builds a new adapter that disables the queued rows. Continuing a row goes
 * through caseServed when the case already has a server id, then through afterCaseServed. That
 * method either opens the step screen matching the saved step, or creates the case on the server
 * (addXpressCaseApi), stores the returned ids (updateFromOffline) and reloads with
 * isReadyForUpload set, so that checkCaseStatus resumes the same row. The static context,
 * itemPosition and isReadyForUpload fields carry state between these callbacks, the hosting
 * activity and other screens. Deleting a row removes its case rows, then its image files and image
 * rows, then the adapter item.
 */
package com.meltevel.adroitauto.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.NewCaseStep1Activity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.activities.NewCaseStep4Activity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.interfaces.OfflineCasePaymentDone;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpressFragment extends Fragment implements UpdateDataCall, OfflineCasePaymentDone {

    /**
     * Row ids, as strings, of the cases returned by getAllSynCases. getSyncCases refills this list
     * on every reload, and onBindViewHolder checks a row's rowid against it to show the
     * queued-upload label with a disabled button.
     */
    List<String> rowList = new ArrayList<>();
    /**
     * Containers toggled by getOfflineData. rl_fullcase and the list are shown when there are
     * cases, and nodata with a message is shown when there are none.
     */
    LinearLayout nodata, rl_fullcase;
    TextView no_data_txt;
    RecyclerView recyclerView;
    /**
     * Rebuilt on every non-empty getOfflineData, so it stays null until the first load that finds
     * cases. updateProgress does nothing while it is null.
     */
    RecyclerAdapterForOffline adapter;
    List<Table_Cases> table_cases;
    /**
     * Points at the instance currently shown. onStart and setUserVisibleHint set it and clear the
     * matching static references of the sibling fragments, so at most one of these screens is
     * reachable this way at a time.
     */
    public static ExpressFragment context;
    /**
     * The same list object is handed to the adapter, so removing an element here and calling
     * notifyDataSetChanged updates the screen without reloading.
     */
    List<CreateCase> createCase;
    /**
     * Static flag asking the next reload to resume the row at itemPosition. onPaymentComplete and
     * updateFromOffline set it just before reloading, and checkCaseStatus always clears it, so one
     * request resumes a row at most once.
     */
    static boolean isReadyForUpload;
    /**
     * Adapter position of the row whose button was last tapped, with -1 meaning none yet. Being
     * static, it survives across instances, and it is also passed to the payment call in
     * afterCaseServed.
     */
    static int itemPosition = -1;
    /**
     * Server case id taken from the addXpressCaseApi response. updateFromOffline writes this
     * field, not a parameter, into the database rows.
     */
    String caseId = "";
    String template_id = "";
    String template_data = "";
    String field_values = "";
    /**
     * Copied from the model before addXpressCaseApi, then overwritten with the server's
     * case_auto_id on success. It is stored only by the submit_1 branch of updateFromOffline.
     */
    String case_auto_id = "";
    /**
     * Copied from the model and replaced when the create response carries its own
     * secondary_case_id. updateFromOffline always writes it for the row.
     */
    String secondary_case_id = "";
    /**
     * Set to the holder created last by onCreateViewHolder.
     */
    RecyclerAdapterForOffline.MyViewHolder myholder;
    /**
     * Local primary key of the case being created, copied in afterCaseServed so the create
     * callback can pass it to updateFromOffline.
     */
    int rowid;

    /**
     * Marks the fragment as no longer started.
     */

    @Override
    public void onStop() {
        super.onStop();
        // With isStarted false, a later visibility change does not reload while the fragment is
        // stopped.
        isStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Another instance may already have claimed the static reference, so it is cleared only
        // when it still points here.
        if (context == this) {
            context = null;
        }
    }

    /**
     * Reloads the case list when the fragment is started while visible.
     */

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // A reload needs both flags. Whichever of onStart or setUserVisibleHint(true) arrives
        // second performs it, so the order of the two calls does not matter.
        if (isVisible && getActivity() != null) {
            context = this;
            DirectCaseFragment.context = null;
            AssignedCasesFragment.context = null;
            OfflineFragment.context = null;
            CaseImageOnlineFragment.caseImageFragment = null;
            CaseImageOfflineFragment.caseImageFragment = null;
            // Records an analytics event for opening this tab, then reloads the list.
            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct", "");
            getSyncCases();
        }
    }

    /**
     * Visibility as last reported through setUserVisibleHint. It is combined with isStarted to
     * decide when a reload may run.
     */
    private boolean isVisible;
    private boolean isStarted;

    /**
     * Set the fragment visibility status.
     *
     * @param isVisibleToUser {@link Boolean} value for hidden status.
     */

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.isVisible = isVisibleToUser;

        // Same condition as onStart. Arriving visible after the fragment has started claims the
        // static references and reloads here.
        if (this.isVisible && this.isStarted && getActivity() != null) {

            DirectCaseFragment.context = null;
            AssignedCasesFragment.context = null;
            OfflineFragment.context = null;
            CaseImageOnlineFragment.caseImageFragment = null;
            CaseImageOfflineFragment.caseImageFragment = null;
            context = this;
            getSyncCases();

        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Inflates the layout and binds the views.
     *
     * @param inflater           a {@link LayoutInflater}
     * @param container          a {@link ViewGroup}
     * @param savedInstanceState a {@link Bundle}
     * @return a {@link View}
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the shared offline_fragment layout. The adapter is attached later, once
        // getOfflineData has data.
        View view = inflater.inflate(R.layout.offline_fragment, container, false);
        rl_fullcase = view.findViewById(R.id.rl_pending);
        nodata = view.findViewById(R.id.rl_nodata);
        recyclerView = view.findViewById(R.id.recycler_view);
        no_data_txt = view.findViewById(R.id.error);

        return view;
    }

    /**
     * This method is used to fetch data from table cases table in background
     */

    public void getSyncCases() {
        // Readers see an empty list until the background query replaces it.
        table_cases = new ArrayList<>();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Runs on an IO thread. It filters by the stored employee id and by a mode string
                // chosen from the Pref flag, either "bgv" or "normal".
                table_cases = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Cleared before refilling, so rows that are no longer queued lose the queued
                // label on the next bind.
                rowList.clear();
                if (table_cases != null && table_cases.size() > 0) {
                    for (int i = 0; i < table_cases.size(); i++) {
                        // Each entry is the case_initial_rowid of a queued record.
                        // onBindViewHolder compares it with the row's rowid converted to a string.
                        rowList.add(new String(table_cases.get(i).getCase_initial_rowid()));
                    }
                } else {
                    Utility.serviceParams(getActivity(), 0);
                }
                // Both branches continue to the second stage, so the list refreshes whether or not
                // anything is queued.
                getOfflineData();
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("fragment Case Data not available").append(e.getMessage());
            }
        });
    }

    /**
     * This Method is used to get offline created case information<br>
     * The data is loaded in background and shown on the main thread
     *
     */

    public void getOfflineData() {

        // Runs only after getSyncCases has filled rowList, so the adapter built here binds against
        // the current queue.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Loads the express cases of the stored employee on an IO thread into the shared
                // createCase field.
                createCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getExpressCases(Pref.getIn().getEmp_id());
            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // The query may finish after the fragment has detached, and the UI work below
                // needs the activity.
                if (getActivity() != null) {
                    ((InternalTabsActivity) getActivity()).updateCounts();
                    // Assumes the DAO returned a list. An empty list shows the no-cases message
                    // instead of the adapter.
                    if (createCase.size() > 0) {

                        rl_fullcase.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                        // A fresh adapter each time wraps the new createCase list, so view ids and
                        // positions match the current order.
                        adapter = new RecyclerAdapterForOffline(createCase);
                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setNestedScrollingEnabled(false);
                        // Runs right after setAdapter. If layout has not happened yet,
                        // findViewHolderForAdapterPosition can return null, and then only the
                        // button relabelling is skipped.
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
                new StringBuilder().append("fragment Case Data not available").append(e.getMessage());
            }
        });
    }

    /**
     * Resumes the row stored in itemPosition after a reload. For example, when the row at position
     * 2 had no server id and reached step "4", the create flow gives it a case id, reloads with
     * the flag set, and this method then sends row 2 through caseServed. The position is applied
     * to the reloaded list, so the row must keep its position across the reload.
     */
    private void checkCaseStatus() {
        // Does nothing unless a resume was requested and a row was tapped earlier.
        if (itemPosition >= 0 && isReadyForUpload) {
            RecyclerAdapterForOffline.MyViewHolder rowHolder = (RecyclerAdapterForOffline.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(itemPosition);
            // Rows that already have a server case id are checked with the server before
            // continuing, and offline-only rows skip that call.
            if (!createCase.get(itemPosition).getCase_id().equals("")) {
                // rowHolder is the laid-out holder of the row at itemPosition, if any. Its button
                // text changes only when it currently reads "Submit".
                if (rowHolder != null && rowHolder.submit.getText().toString().equalsIgnoreCase("Submit")) {
                    rowHolder.submit.setText("Submitting");
                    rowHolder.submit.setEnabled(false);
                    rowHolder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // caseServed calls afterCaseServed only when the server returns status 1.
                caseServed(createCase.get(itemPosition), itemPosition);
            } else {
                if (rowHolder != null && rowHolder.submit.getText().toString().equalsIgnoreCase("Submit")) {
                    rowHolder.submit.setText("Submitting");
                    rowHolder.submit.setEnabled(false);
                    rowHolder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                afterCaseServed(createCase.get(itemPosition));
            }
        }
        // Cleared on every path, so a later plain reload does not resubmit a row.
        isReadyForUpload = false;
    }


    /**
     * This Method is an Callback Method<br>
     * Reloads the case list.<br>
     *
     *
     */

    @Override
    public void updateData() {
        try {
            if (getActivity() != null) {
                // Callback from other screens. A reload is started only while the fragment is
                // attached.
                getSyncCases();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This Method is an Callback Method<br>
     * Shows the upload progress on the Submit Button of the matching case.<br>
     *
     * @param size    total count
     * @param percent uploaded count
     * @param caseId  case_id
     * @param data    if not empty then show data on Submit Button
     * @param rowid   primary id of table cases
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void updateProgress(int size, int percent, String caseId, String data, int rowid) {
        // Finds the row's button and progress bar through the view ids set in onBindViewHolder,
        // which are 10000 and 8000 plus the adapter position. For example, a case at position 3
        // uses button id 10003 and bar id 8003. Rows without a server id are located by rowid,
        // because their case id is empty and would not identify them.
        try {
            if (getActivity() != null && adapter != null) {
                View caseView;
                TextView view_btn = null;
                ProgressBar progressBar = null;
                if (caseId.equalsIgnoreCase("")) {

                    // getItemPositionByRowid returns -1 when no row matches, and then no view is
                    // looked up.
                    caseView = adapter.getItemPositionByRowid(rowid) != -1 ? getActivity().findViewById(10000 + adapter.getItemPositionByRowid(rowid)) : null;
                    progressBar = adapter.getItemPositionByRowid(rowid) != -1 ? getActivity().findViewById(8000 + adapter.getItemPositionByRowid(rowid)) : null;
                } else {
                    caseView = adapter.getItemPosition(caseId) != -1 ? getActivity().findViewById(10000 + adapter.getItemPosition(caseId)) : null;
                    progressBar = adapter.getItemPosition(caseId) != -1 ? getActivity().findViewById(8000 + adapter.getItemPosition(caseId)) : null;
                }
                // The button is found only if that row's view is currently attached under the
                // activity.
                if (caseView != null) {
                    view_btn = (MaterialButton) caseView;
                    // A non-empty data string replaces the label. Otherwise a counter is appended,
                    // so percent 3 of size 10 shows the uploading-media text followed by "
                    // (3/10)".
                    view_btn.setText(!data.equalsIgnoreCase("") ? data : getString(R.string.offline_uploading_media) + " (" + percent + "/" + size + ")");
                    view_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * This Method is an Callback Method<br>
     * This Method is called after check Payment done.<br>
     *
     * @param context  context
     * @param position position
     */
    @Override
    public void onPaymentComplete(Context context, int position) {
        // Called after the payment flow started in afterCaseServed. The row resumed is the one
        // held in itemPosition.
        isReadyForUpload = true;
        getSyncCases();
    }


    /**
     * Continues the case from its saved step: opens the matching screen<br>
     * or submits the case when all steps are done<br>
     *
     * @param model single case object
     */

    @SuppressLint("WrongConstant")
    void afterCaseServed(CreateCase model) {
        if (getActivity() != null) {
            // Routes on the saved step string. "-1" and "-2" open the express step 3 screen. "-3"
            // and "4" submit and need a connection. "0", "1", "2" and "3" open normal steps 1 to
            // 4. Any other value does nothing.
            if (model.getSteps().equalsIgnoreCase("-1") || model.getSteps().equalsIgnoreCase("-2")) {
                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Continue Click | Xpress Screen3", model.getCase_id().equalsIgnoreCase("") ? model.getRowid() + "" : model.getCase_id());
                // Uses the express-flow step 3 activity by its full name, which is a different
                // class from the imported NewCaseStep3Activity used for step "2".
                Intent i = new Intent(getActivity(), com.meltevel.adroitauto.activities.expressflow.NewCaseStep3Activity.class);
                i.putExtra("template_id", model.getTemplate_id());
                i.putExtra("carType", model.getProduct_id());
                i.putExtra("field_values", "");
                i.putExtra("template_data", model.getTemplate_data());
                i.putExtra("case_id", model.getCase_id());
                i.putExtra("rowid", model.getRowid());
                i.putExtra("screen1_flag", false);
                i.putExtra("screen2_flag", true);
                i.putExtra("express", true);
                // "0" marks a case without a server id, and "1" marks one that has it. The same
                // rule is used for every step screen.
                i.putExtra("from", model.getCase_id().equals("") ? "0" : "1");
                i.putExtra("fromscreen", "xpress");
                startActivity(i);
            } else if (model.getSteps().equalsIgnoreCase("-3")) {
                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Continue Click | Normal Screen 1", model.getCase_id().equalsIgnoreCase("") ? model.getRowid() + "" : model.getCase_id());
                // Both submission branches, "-3" here and "4" below, need a connection.
                if (Utility.checkInternetConnection(getActivity())) {
                    // With the payment flow enabled, the case is first created on the server when
                    // needed, then checked for payment before it is handed to SaveOffline.
                    if (Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y")) {
                        // No server id yet, so the values are copied into fields. The create
                        // response callback and updateFromOffline read these fields rather than
                        // the model.
                        if (model.getCase_id().equals("")) {
                            // A null capture type is sent as an empty string.
                            cam_type = model.getCame_type() != null ? model.getCame_type() : "";
                            rowid = model.getRowid();
                            foldername = model.getFoldername();
                            template_id = model.getTemplate_id();
                            template_data = model.getTemplate_data();
                            secondary_case_id = model.getSecondary_case_id();
                            case_auto_id = model.getOffline_id();
                            field_values = model.getField_values();
                            addXpressCaseApi(model);
                        } else {

                            // An unpaid case goes to the activity's payment API with itemPosition.
                            // Completion comes back through onPaymentComplete, which reloads and
                            // resumes the row.
                            if (model.getCase_payment_done().equalsIgnoreCase("n")) {
                                ((InternalTabsActivity) getActivity()).callPaymentInfoApi(model.getCase_id(), "Xpress_Case", itemPosition, getContext());
                            } else {
                                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Continue Click | Background Submit", model.getCase_id().equalsIgnoreCase("") ? model.getRowid() + "" : model.getCase_id());
                                // Hands the case id and the rowid, as a string, to SaveOffline for
                                // the background submit.
                                SaveOffline.callTable_Cases(getActivity(), model.getCase_id(), model.getRowid() + "");
                                // Clears any pending resume so the next reload does not send the
                                // same row again.
                                isReadyForUpload = false;
                            }
                        }
                    } else {
                        // With the payment flow off, the payment check is skipped and the case
                        // goes directly to SaveOffline.
                        Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Continue Click | Background Submit", model.getCase_id().equalsIgnoreCase("") ? model.getRowid() + "" : model.getCase_id());
                        SaveOffline.callTable_Cases(getActivity(), model.getCase_id(), model.getRowid() + "");
                        isReadyForUpload = false;
                    }

                } else {
                    // Without a connection the case stays in the list, and a toast asks the user
                    // to retry.
                    Utility.serviceParams(getActivity());
                    Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                }

            } else if (model.getSteps().equalsIgnoreCase("0")) {
                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Continue Click | Normal Screen 1", model.getCase_id().equalsIgnoreCase("") ? model.getRowid() + "" : model.getCase_id());
                Intent ii = new Intent(getActivity(), NewCaseStep1Activity.class);
                // Step "0" hands the whole case to the first screen as Gson JSON, while the later
                // steps pass individual extras.
                ii.putExtra("data", new Gson().toJson(model));
                ii.putExtra("fromscreen", "xpress");
                startActivity(ii);
            } else if (model.getSteps().equalsIgnoreCase("1")) {
                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Continue Click | Normal Screen 2", model.getCase_id().equalsIgnoreCase("") ? model.getRowid() + "" : model.getCase_id());
                Intent i = new Intent(getActivity(), NewCaseStep2Activity.class);
                i.putExtra("selfinspection", model.getService_id());
                i.putExtra("assigned_flag", model.getAssigned_flag());
                i.putExtra("carType", model.getProduct_id());
                i.putExtra("template_id", model.getTemplate_id());
                i.putExtra("template_data", model.getTemplate_data());
                i.putExtra("case_id", model.getCase_id());
                i.putExtra("rowid", model.getRowid());
                i.putExtra("express", true);
                i.putExtra("field_values", "");
                i.putExtra("fromscreen", "xpress");
                i.putExtra("from", model.getCase_id().equals("") ? "0" : "1");
                startActivity(i);
            } else if (model.getSteps().equalsIgnoreCase("2")) {
                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Continue Click | Normal Screen 3", model.getCase_id().equalsIgnoreCase("") ? model.getRowid() + "" : model.getCase_id());
                // Step "2" resumes the normal step 3 screen with the saved field values and the
                // flags of the two earlier screens.
                Intent i = new Intent(getActivity(), NewCaseStep3Activity.class);
                i.putExtra("carType", model.getProduct_id());
                i.putExtra("template_id", model.getTemplate_id());
                i.putExtra("template_data", model.getTemplate_data());
                i.putExtra("case_id", model.getCase_id());
                i.putExtra("express", true);
                i.putExtra("from", model.getCase_id().equals("") ? "0" : "1");
                i.putExtra("rowid", model.getRowid());
                i.putExtra("field_values", model.getField_values());
                i.putExtra("screen1_flag", model.isScreen_1_flag());
                i.putExtra("screen2_flag", model.isScreen_2_flag());
                startActivity(i);
            } else if (model.getSteps().equalsIgnoreCase("3")) {
                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Continue Click | Normal Screen 4", model.getCase_id().equalsIgnoreCase("") ? model.getRowid() + "" : model.getCase_id());
                // Step "3" resumes step 4, carrying the flags of all three earlier screens.
                Intent i = new Intent(getActivity(), NewCaseStep4Activity.class);
                i.putExtra("carType", model.getProduct_id());
                i.putExtra("template_id", model.getTemplate_id());
                i.putExtra("template_data", model.getTemplate_data());
                i.putExtra("case_id", model.getCase_id());
                i.putExtra("from", model.getCase_id().equals("") ? "0" : "1");
                i.putExtra("rowid", model.getRowid());
                i.putExtra("express", true);
                i.putExtra("field_values", model.getField_values());
                i.putExtra("screen1_flag", model.isScreen_1_flag());
                i.putExtra("screen2_flag", model.isScreen_2_flag());
                i.putExtra("screen3_flag", model.isScreen_3_flag());
                i.putExtra("fromscreen", "xpress");
                startActivity(i);
            } else if (model.getSteps().equalsIgnoreCase("4")) {
                // Same submission path as step "-3", except no Continue-click event is recorded
                // before the connection check.
                if (Utility.checkInternetConnection(getActivity())) {
                    if (Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y")) {
                        if (model.getCase_id().equals("")) {
                            cam_type = model.getCame_type() != null ? model.getCame_type() : "";
                            rowid = model.getRowid();
                            foldername = model.getFoldername();
                            template_id = model.getTemplate_id();
                            template_data = model.getTemplate_data();
                            secondary_case_id = model.getSecondary_case_id();
                            case_auto_id = model.getOffline_id();
                            field_values = model.getField_values();
                            addXpressCaseApi(model);
                        } else {

                            if (model.getCase_payment_done().equalsIgnoreCase("n")) {
                                ((InternalTabsActivity) getActivity()).callPaymentInfoApi(model.getCase_id(), "Xpress_Case", itemPosition, getContext());
                            } else {
                                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Continue Click | Background Submit", model.getCase_id().equalsIgnoreCase("") ? model.getRowid() + "" : model.getCase_id());
                                SaveOffline.callTable_Cases(getActivity(), model.getCase_id(), model.getRowid() + "");
                                isReadyForUpload = false;
                            }
                        }
                    } else {
                        Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Continue Click | Background Submit", model.getCase_id().equalsIgnoreCase("") ? model.getRowid() + "" : model.getCase_id());
                        SaveOffline.callTable_Cases(getActivity(), model.getCase_id(), model.getRowid() + "");
                        isReadyForUpload = false;
                    }

                } else {
                    Utility.serviceParams(getActivity());
                    Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Shows the shared loader dialog with the given message. dismissDialogSubmit closes it.
     */
    void showProgressDialogSubmit(String msg) {
        Utility.showProgressDialog_Loader(getContext(), msg, "");
    }

    void dismissDialogSubmit() {
        Utility.dismissDialog_Loader(getContext());
    }


    /**
     * Copied from the model in afterCaseServed and sent with the create request as foldername and
     * capture_type.
     */
    String foldername = "";
    String cam_type = "";

    /**
     * This method is used to create new case.
     * Creates the case on the server and then updates the local record with the returned ids<br>
     *
     */
    public void addXpressCaseApi(CreateCase model) {
        Utility.eventTrack(getContext(), "My Service|Automobile", "My Service|Started|Automobile Xpress Case Started|Submitting Screen1", model.getCase_id());
        // The loader is closed in the finally block of onSuccess or in onFailure. In onFailure it
        // is closed only while the fragment is attached.
        showProgressDialogSubmit(getString(R.string.pls_wait));

        // Final alias so the response callback can store the returned ids on the same model
        // object.
        final CreateCase createCase = model;
        HashMap<String, String> params = new HashMap<>();
        Utility.generateID();
        params.put("product_category_id", createCase.getCat_id());
        params.put("case_offline_id", createCase.getCase_offline_id());
        params.put("cho_id", createCase.getClient_id());
        params.put("cro_id", createCase.getRo_id());
        params.put("cbo_id", createCase.getBo_id());
        params.put("business_type_id", createCase.getBusiness_id());
        params.put("service_type_id", createCase.getService_id());
        // The current coordinates are read from the static fields of LocationUpdates when the
        // request is built.
        params.put("cp_lat", LocationUpdates.lat + "");
        params.put("cp_lon", LocationUpdates.lng + "");
        // Removes every "Other|" substring, so "Other|Garage" is sent as "Garage".
        params.put("vehicle_location", createCase.getVehicle_location().replace("Other|", ""));
        params.put("reg_no", createCase.getReg_num());
        // Uses the fragment field set in afterCaseServed, not a value read from the model here.
        params.put("foldername", foldername);
        params.put("product_type_id", createCase.getProduct_id());
        params.put("product_sub_type_id", createCase.getProduct_sub_type_id());
        params.put("template_id", createCase.getTemplate_id());
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("submit_initiated_at", createCase.getC_date());
        params.put("chk_version", "y");
        params.put("fee_payment_mode", createCase.getFee_payment_mode());
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("actual_client_id", createCase.getActual_client_id());
        params.put("actual_client_name", createCase.getActual_client_name());
        params.put("cp_name", createCase.getCp_name());
        params.put("cp_mobile", createCase.getCp_mobile());
        params.put("cp_email", createCase.getEmail());
        params.put("cp_address", createCase.getAddress());
        params.put("cp_state", createCase.getState());
        params.put("cp_city", createCase.getCity());
        params.put("vehicle_state", createCase.getVehicle_state());
        params.put("vehicle_city", createCase.getVehicle_city());
        params.put("client_ofe_user_id", createCase.getClient_ofe_user_id());
        params.put("client_ofe_mobile", createCase.getClient_ofe_mobile());
        params.put("search_mobile", createCase.getSearch_mobile());
        params.put("proposer_name", createCase.getProposer_name());
        params.put("c_lan_no", createCase.getAdd_ref_number());
        // The action name comes from a string resource and selects the server operation.
        params.put("action", getResources().getString(R.string.add_express_case));
        params.put("capture_type", cam_type);

        RetrofitClient.getInstance().apiCall(getActivity(), params, false, new APIResponse() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject mainObj = new JSONObject(res);
                    int status = mainObj.getInt("status");
                    // Status 1 is the success case. Status 90 shows a forced-logout alert built
                    // from popup_header and popup_description, and any other status goes to
                    // apiErrorStatusRes.
                    if (status == 1) {
                        try {
                            JSONObject obj = mainObj.getJSONObject("data");
                            // Both ids are kept in fields because updateFromOffline writes the
                            // fields, not the model.
                            caseId = obj.getString("case_id");
                            case_auto_id = obj.getInt("case_auto_id") + "";
                            // When the response has no secondary_case_id, the value copied from
                            // the model stays in the field.
                            if (obj.has("secondary_case_id")) {
                                createCase.setSecondary_case_id(obj.getString("secondary_case_id"));
                                secondary_case_id = obj.getString("secondary_case_id");
                            }
                            createCase.setCase_id(caseId);
                            createCase.setOffline_id(case_auto_id);
                            createCase.setScreen_1_flag(false);
                            // Cases whose from_mode is "xpress_direct" are saved with step "-3",
                            // and all others with step "4". Both branches pass submit_1 with
                            // screen flags false, true, true, true.
                            if (createCase.getFrom_mode().equalsIgnoreCase("xpress_direct")) {
                                updateFromOffline("submit_1", "-3", field_values, template_data, template_id, rowid, getActivity(), false, true, true, true, "xpress");
                            } else {
                                updateFromOffline("submit_1", "4", field_values, template_data, template_id, rowid, getActivity(), false, true, true, true, "xpress");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (status == 90) {
                            Utility.forceLogoutAlert(getActivity(), mainObj.getString("popup_header"), mainObj.getString("popup_description"));
                        } else {
                            Utility.apiErrorStatusRes(getActivity(), status, mainObj);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes the loader for every outcome of the response, including parse errors.
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String res) {
                if (getActivity() != null) {
                    dismissDialogSubmit();
                    new Validation().showErrorAlert(getActivity().getString(R.string.alert), res, getActivity(), null, null);
                }

            }
        });
    }


    /**
     * This method is used to update case after add new case from offline<br>
     */

    public void updateFromOffline(final String submit, final String steps, final String field_values, final String template_data, String template_id, final int rowid, final Context context,
                                  final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag, String from) {
        // Links the local rows to the server case on an IO thread, then reloads with the resume
        // flag set. It reads the caseId, case_auto_id and secondary_case_id fields, so
        // addXpressCaseApi must have set them first.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The first three updates tag the case row and both sets of image rows for this
                // rowid with the server caseId.
                LocalDB.getInstance(getContext()).getDb().meltevelDao().updateCaseOffline(caseId, rowid + "", Pref.getIn().getEmp_id());
                LocalDB.getInstance(getContext()).getDb().meltevelDao().updateCaseImagesOffline(caseId, rowid + "");
                LocalDB.getInstance(getContext()).getDb().meltevelDao().updateCaseImages(caseId, rowid + "");
                LocalDB.getInstance(getContext()).getDb().meltevelDao().updateCaseSecondaryID(rowid + "", secondary_case_id);
                // submit_1 also stores case_auto_id, and other values use the plain
                // updateCaseOffline. The flag passed is "y" only for submit_3, so in the submit_1
                // branch it is always "n".
                if (submit.equalsIgnoreCase("submit_1")) {
                    LocalDB.getInstance(getContext()).getDb().meltevelDao().updateCaseOfflineCaseAutoID(field_values, template_data, steps, Utility.getCurrentDate(), caseId, case_auto_id, rowid,
                            submit.equalsIgnoreCase("submit_3") ? "y" : "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                }
                else {
                    LocalDB.getInstance(getContext()).getDb().meltevelDao().updateCaseOffline(field_values, template_data, steps, Utility.getCurrentDate(), caseId, rowid,
                            submit.equalsIgnoreCase("submit_3") ? "y" : "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                }

            }

        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // The reload ends in checkCaseStatus, which continues the row that was just
                // created on the server.
                isReadyForUpload = true;
                getSyncCases();
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted from oflline").append(e.getMessage());
            }
        });
    }


    /**
     * This method is used to update Case served in current Status<br>
     *
     * @param model        single case object
     * @param itemPosition position of recycler adapter<br>
     */

    public void caseServed(final CreateCase model, int itemPosition) {
        // Reports the case to the server before it continues. Status 1 proceeds to
        // afterCaseServed, status 19 offers to delete the local copy through alertSyncDialog,
        // status 90 forces a logout alert, and other statuses go to apiErrorStatusRes.
        HashMap<String, String> params = new HashMap<>();
        params.put("case_id", model.getCase_id());
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.caseserved));

        RetrofitClient.getInstance().apiCall(getActivity(), params, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject mainObj = new JSONObject(res);
                    int status = mainObj.getInt("status");
                    // The response can arrive after the fragment has detached, and in that case
                    // every status is ignored.
                    if (getActivity() != null) {
                        if (status == 1) {
                            try {
                                afterCaseServed(model);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (status == 90) {
                                Utility.forceLogoutAlert(getActivity(), mainObj.getString("popup_header"), mainObj.getString("popup_description"));
                            } else if (status == 19) {
                                try {
                                    // If details is missing, the JSONException is shown in an
                                    // error alert instead of the dialog.
                                    alertSyncDialog(getString(R.string.alert), mainObj.getString("details"), itemPosition, model);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new Validation().showErrorAlert(getString(R.string.case_served), e.getMessage(), getActivity(), null, null);
                                }
                            } else {

                                Utility.apiErrorStatusRes(getActivity(), status, mainObj);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(String res) {
                if (getActivity() != null) {
                    new Validation().showErrorAlert(getString(R.string.case_served), res, getActivity(), null, null);
                }
            }
        });
    }


    /**
     * Builds a dialog with only an OK button. OK deletes the local case by its rowid, and close
     * only dismisses the dialog.
     */
    public void alertSyncDialog(String title, String s, final int pos, final CreateCase createCase) {
        Bt_Dialog alert_dialog;
        alert_dialog = new Bt_Dialog(getActivity());
        alert_dialog.setdata(false, title, s, "", getResources().getString(R.string.ok));
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (getActivity() != null) {
                    alert_dialog.dismiss();
                    deleteOfflineCase(pos,createCase.getRowid());
                }
            }
        });
        // The dialog is shown only while the activity is alive and not finishing.
        if (getActivity() != null && !getActivity().isFinishing())
            alert_dialog.show();
    }


    /**
     * Static holder filled on the IO thread in deleteCaseImages and read on the main thread when
     * that work completes.
     */
    static List<CaseImages> caseImagesArrayList;

    /**
     * Loads the images of the case from the database and then deletes them<br>
     *
     * @param pos   row position for delete
     * @param rowid primary id of table_cases
     */
    public void deleteCaseImages(final int pos, final int rowid) {
        // Loads the image rows for this rowid in the background, then passes them to
        // deleteAllImages. Placing subscribeOn after fromAction still runs the query on the IO
        // scheduler.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                caseImagesArrayList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseImagesByRow(rowid + "");
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (getActivity() != null) {
                    // The deletion uses the activity for file paths, so it starts only while the
                    // fragment is attached.
                    deleteAllImages(caseImagesArrayList, pos, rowid);
                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
            }
        });
    }


    /**
     * Delete all particular case images from folder path which is related to offline case<br>
     */
    void deleteAllImages(final List<CaseImages> caseImagesArrayList, final int pos, final int rowid) {
        // Deletes each listed image file, then the contents of filesDir/onlineflow/folder_<rowid>,
        // then that folder, and finally the image rows. For rowid 42 the folder is
        // onlineflow/folder_42 under the app files directory.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (caseImagesArrayList != null) {
                    for (int i = 0; i < caseImagesArrayList.size(); i++) {
                        File f = new File(caseImagesArrayList.get(i).getImage_path());
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    // The folder's files are removed first, because File.delete does not remove a
                    // directory that still has entries.
                    if (new File(getActivity().getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                        File[] oldfiles = new File(getActivity().getFilesDir() + "/onlineflow/folder_" + rowid).listFiles();
                        if (oldfiles.length > 0) {
                            for (int i = 0; i < oldfiles.length; i++) {
                                if (oldfiles[i].exists()) {
                                    oldfiles[i].delete();
                                }
                            }
                        }
                        new File(getActivity().getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                    }
                }
                // The folder is also removed when no image list was loaded.
                if (new File(getActivity().getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                    new File(getActivity().getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                }
                // The image rows are deleted only after the files, inside the same background
                // action.
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesByRowId(rowid + "");

            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                try {
                    if (getActivity() != null) {
                        // Removes the item at the position captured when delete was tapped from
                        // the list the adapter shares, then redraws every row.
                        createCase.remove(pos);
                        adapter.notifyDataSetChanged();
                        // When the last row is gone, a reload shows the no-cases message and
                        // refreshes the queue list.
                        if (createCase.size() == 0) {
                            getSyncCases();
                        }
                        ((InternalTabsActivity) getActivity()).updateCounts();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Errors while updating the list are reported to Crashlytics rather than
                    // thrown.
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());

            }
        });
    }

    /**
     * Binds the createCase list to adb_express_list rows. It assigns position-based view ids so
     * that updateProgress can find a row's button, and it routes row taps into the submit and
     * delete flows of the fragment.
     */
    public class RecyclerAdapterForOffline extends RecyclerView.Adapter<RecyclerAdapterForOffline.MyViewHolder> {

        /**
         * Same list instance as the fragment's createCase, not a copy.
         */
        private List<CreateCase> table_data;

        /**
         * RecyclerAdapter Constructor
         *
         * @param data datasource
         */
        public RecyclerAdapterForOffline(List<CreateCase> data) {
            this.table_data = data;
        }

        /**
         * Inflate recycler adapter layout values.
         *
         * @param parent   a {@link ViewGroup} object
         * @return recycler_list view
         */
        @NonNull
        @Override
        public RecyclerAdapterForOffline.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adb_express_list, parent, false);

            // Every new holder replaces the one stored in the fragment's myholder field.
            myholder = new RecyclerAdapterForOffline.MyViewHolder(itemView);
            return myholder;
        }

        /**
         * Binding the objects from database to recycler adapter and secondly perform button click event.
         *
         * @param holder contains data of recycler adapter
         * @param pos current item position
         */
        @SuppressLint({"SetTextI18n", "UseCompatLoadingForDrawables", "ResourceType"})
        @Override
        public void onBindViewHolder(@NonNull final RecyclerAdapterForOffline.MyViewHolder holder, @SuppressLint("RecyclerView") final int pos) {
            // The ids are reassigned on every bind, so a recycled holder takes the ids of its new
            // position. For example, position 0 uses button id 10000 and bar id 8000.
            holder.submit.setId(pos + 10000);
            holder.progressbar.setId(pos + 8000);
            // Offline-only rows show the local rowid under the offline-id label. Server cases show
            // the secondary id when it is set, otherwise the case id.
            if (table_data.get(pos).getCase_id().equals("")) {
                holder.chasislabel.setText(getString(R.string.offline_id));
                holder.caseID.setText("" + table_data.get(pos).getRowid());
            } else {
                if (table_data.get(pos).getSecondary_case_id().equalsIgnoreCase(""))
                    holder.caseID.setText(table_data.get(pos).getCase_id());
                else
                    holder.caseID.setText(table_data.get(pos).getSecondary_case_id());
                holder.chasislabel.setText(getString(R.string.pendingc_caseid));
            }

            // Customer users get no delete icon.
            if (Pref.getIn().isCustomer()) {
                holder.imgDelete.setVisibility(View.GONE);
            }
            holder.reg_num.setText(table_data.get(pos).getReg_num());
            // The button row stays hidden unless the status is "14", which also shows the
            // formatted creation date.
            holder.ll_submit.setVisibility(View.GONE);
            if (table_data.get(pos).getStatus().equals("14")) {
                holder.date.setVisibility(View.VISIBLE);
                String oldDate = table_data.get(pos).getC_date();
                // Converts the stored 24-hour time to 12-hour form, so 14:30:00 is shown as 02:30
                // PM.
                holder.date.setText(getDateByCustomFormat(oldDate, "dd-MM-yyyy hh:mm a"));
                holder.ll_submit.setVisibility(View.VISIBLE);
                // Queued rows show the queued label with a disabled button, and every other row
                // gets the enabled continue button with an arrow.
                if (rowList.contains(table_data.get(pos).getRowid() + "")) {
                    holder.submit.setText(getString(R.string.pendingc_queued_upload));
                    holder.submit.setEnabled(false);
                    holder.ll_submit.setVisibility(View.VISIBLE);
                    holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    holder.submit.setText(getString(R.string.dialog_continue));
                    holder.submit.setEnabled(true);
                    holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_next_small, 0);
                }
            }
            holder.submit.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    // Saved so that a later reload through checkCaseStatus can resume this row.
                    itemPosition = pos;
                    // Online, server cases go through caseServed, while offline-only rows go
                    // straight to afterCaseServed. Offline, every row goes to afterCaseServed,
                    // where steps "-3" and "4" show the no-internet toast and the other steps
                    // still open their screens.
                    if (Utility.checkInternetConnection(getActivity())) {
                        if (!table_data.get(pos).getCase_id().equals("")) {
                            // The button is relabelled only while it reads the literal "Submit".
                            if (holder.submit.getText().toString().equalsIgnoreCase("Submit")) {
                                holder.submit.setText("Submitting");
                                holder.submit.setEnabled(false);
                                holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                            caseServed(table_data.get(pos), itemPosition);
                        } else {
                            if (holder.submit.getText().toString().equalsIgnoreCase("Submit")) {
                                holder.submit.setText("Submitting");
                                holder.submit.setEnabled(false);
                                holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                            afterCaseServed(table_data.get(pos));
                        }
                    } else {
                        Utility.serviceParams(getActivity());
                        afterCaseServed(table_data.get(pos));
                    }
                }
            });
            holder.imgDelete.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Delete icon Click", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? table_data.get(pos).getRowid() + "" : table_data.get(pos).getCase_id());
                    // Deletion is offered only while the button shows the continue text. Queued
                    // rows get an already-submitted toast instead.
                    if (holder.submit.getText().toString().equalsIgnoreCase(getString(R.string.dialog_continue))) {
                        Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Delete icon Click|Delete Popup", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? table_data.get(pos).getRowid() + "" : table_data.get(pos).getCase_id());
                        final Bt_Dialog alert_dialog;
                        alert_dialog = new Bt_Dialog(getActivity());
                        alert_dialog.setdata(true, getString(R.string.alert), getString(R.string.do_want_to_delete), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
                        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View view) {
                                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Delete icon Click|Delete Popup|Cancel Click", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? table_data.get(pos).getRowid() + "" : table_data.get(pos).getCase_id());
                                alert_dialog.dismiss();
                            }
                        });
                        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Xpress Direct| Delete icon Click|Delete Popup|Ok Click", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? table_data.get(pos).getRowid() + "" : table_data.get(pos).getCase_id());
                                // An offline-only case is deleted locally. A case with a server id
                                // is first deleted on the server, which needs a connection.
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
                                // The dialog closes whichever branch ran, including the
                                // no-internet toast.
                                alert_dialog.dismiss();
                            }
                        });
                        if (getActivity() != null && !getActivity().isFinishing())
                            alert_dialog.show();
                    } else {
                        // The toast uses the configured case name, or the default case text when
                        // that name is empty.
                        Toast.makeText(getActivity(), getString(R.string.already_submitted_msg_1) + " " + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()) + " " + getString(R.string.already_submitted_msg_2), Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }

        /**
         * Return table_cases size Value.
         *
         * @return table_cases values
         */
        @Override
        public int getItemCount() {
            return table_data.size();
        }


        /**
         * Linear search for the first row whose case id matches, ignoring case, returning -1 when
         * none does. An empty id would match the first offline-only row, which is why
         * updateProgress looks those rows up by rowid instead.
         */
        public int getItemPosition(String case_id) {
            int itempos = -1;
            for (int i = 0; i < getItemCount(); i++) {
                if (case_id.equalsIgnoreCase(table_data.get(i).getCase_id())) {
                    itempos = i;
                    break;
                }
            }
            return itempos;
        }

        /**
         * Same search by rowid, returning -1 when the row is not in the list.
         */
        public int getItemPositionByRowid(int rowid) {
            int itempos = -1;
            for (int i = 0; i < getItemCount(); i++) {
                if (rowid == table_data.get(i).getRowid()) {
                    itempos = i;
                    break;
                }
            }
            return itempos;
        }

        /**
         * Holds the row views that onBindViewHolder fills and wires. The submit button and the
         * progress bar receive the position-based ids.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView, imgDelete;
            MaterialButton submit;
            View headerView;
            ProgressBar progressbar;
            TextView chasislabel, caseID, reg_num, date;
            LinearLayout ll_submit;

            @SuppressLint("ResourceType")
            public MyViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.thumb);
                submit = view.findViewById(R.id.submit);
                ll_submit = view.findViewById(R.id.ll_submit);
                chasislabel = view.findViewById(R.id.chasislabel);
                caseID = view.findViewById(R.id.caseID);
                reg_num = view.findViewById(R.id.reg_num);
                date = view.findViewById(R.id.createdDate);
                imgDelete = view.findViewById(R.id.delete);
                headerView = view.findViewById(R.id.pendingView2);
                progressbar = view.findViewById(R.id.progressbar);
            }
        }
    }


    /**
     * This method is used to delete case information from table_cases and also deleting case images related to case.
     *
     * @param pos     item position of recycler adapter
     * @param row_id  id of table_cases
     */

    public void deleteOfflineCase(final int pos, final int row_id) {
        // Deletes the case rows for this rowid and employee, plus the offline image rows, on an IO
        // thread. It then continues with deleteCaseImages, which removes files and the adapter
        // item.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByRowID(row_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteRowFromCasesTable(row_id + "", Pref.getIn().getEmp_id());
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesOfflineByRowId(row_id + "");
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (getActivity() != null) {
                    // The next step removes the item at pos, so pos must still match the row that
                    // was deleted.
                    deleteCaseImages(pos, row_id);
                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
            }
        });
    }


    /**
     * This method is used to convert Date to another format.
     *
     * @param oldDate      date to be converted
     * @param afterFormat  date format of converting
     * @return {@link String}
     */
    public String getDateByCustomFormat(String oldDate, String afterFormat) {
        // Parses "dd-MM-yyyy HH:mm:ss" and reformats it with the given pattern. Any failure,
        // including a null or malformed input, returns an empty string.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        DateFormat dateFormat2 = new SimpleDateFormat(afterFormat);
        Date date = null;
        try {
            date = dateFormat.parse(oldDate);
            long milliseconds = date.getTime();
            Date date5 = new Date(milliseconds);
            return dateFormat2.format(date5);
        } catch (Exception exception) {
            exception.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the given date moved eight hours later, in display format.
     *
     * @param oldDate      date to be converted
     * @return {@link String}
     */
    public String getPreviousDate(String oldDate) {
        // Parses "dd-MM-yyyy HH:mm:ss", shifts the time, and formats it as "dd-MM-yyyy hh:mm a".
        // Only ParseException is caught here.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        DateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        Date date = null;
        try {
            date = dateFormat.parse(oldDate);
            long milliseconds = date.getTime();
            // 8 * 60 * 60 * 1000 is 28,800,000 ms, so 20:00:00 becomes 04:00 AM on the next day.
            milliseconds = milliseconds + (8 * 60 * 60 * 1000);
            Date date5 = new Date(milliseconds);
            return dateFormat2.format(date5);
        } catch (ParseException exception) {
            exception.printStackTrace();
        }
        return "";
    }

    /**
     * This Method is used to delete created case from server<br>
     * Server case_id required to update<br>
     *
     * @param model        single case object
     * @param itemPosition position of recycler adapter
     */

    public void deleteApi(final CreateCase model, final int itemPosition) {
        // Deletes the case on the server. Status 1 removes the local copy, and status 17 shows a
        // confirmation whose OK button also removes it. Status 90 forces a logout alert, and other
        // statuses go to apiErrorStatusRes.
        HashMap<String, String> params = new HashMap<>();
        params.put("case_id", model.getCase_id());
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.casedeletion));
        RetrofitClient.getInstance().apiCall(getActivity(), params, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                if (getActivity() != null) {
                    try {
                        JSONObject mainObj = new JSONObject(res);
                        int status = mainObj.getInt("status");
                        if (status == 1) {
                            try {
                                deleteOfflineCase(itemPosition, model.getRowid());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (status == 90) {
                                Utility.forceLogoutAlert(getActivity(), mainObj.getString("popup_header"), mainObj.getString("popup_description"));
                            } else if (status == 17) {
                                final Bt_Dialog alert_dialog;
                                alert_dialog = new Bt_Dialog(getActivity());
                                // The dialog text joins the server details with the second half of
                                // the already-submitted message.
                                alert_dialog.setdata(true, getString(R.string.alert), mainObj.getString("details") + getString(R.string.already_submitted_msg_2), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
                                alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View v) {
                                        alert_dialog.dismiss();
                                    }
                                });
                                alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
                                    @Override
                                    public void onSingleClick(View v) {
                                        deleteOfflineCase(itemPosition, model.getRowid());
                                        alert_dialog.dismiss();
                                    }
                                });
                                if (getActivity() != null && !getActivity().isFinishing())
                                    alert_dialog.show();
                            } else {
                                Utility.apiErrorStatusRes(getActivity(), status, mainObj);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                if (getActivity() != null) {
                    Validation validation = new Validation();
                    // The failure alert title is the add-case text when no case name is
                    // configured, otherwise "add" followed by that name.
                    if (Pref.getIn().getCaseName().equals("")) {
                        validation.showErrorAlert(getString(R.string.add_case), res, getActivity(), null, null);
                    } else {
                        validation.showErrorAlert(getString(R.string.add) + " " + (Pref.getIn().getCaseName().equals("") ? getActivity().getString(R.string.case_text) : Pref.getIn().getCaseName()), res, getActivity(), null, null);
                    }
                }
            }
        });
    }

    /**
     * This Method is an Callback Method<br>
     * Not used by this screen<br>
     *
     * @param case_id case_id from server
     */
    @Override
    public void updateData(String case_id) {

    }

    /**
     * Abstract class to make click event only single time
     *
     *
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        /**
         * Clicks arriving 600 ms or less after the previous one on the same listener instance are
         * dropped.
         */
        private static final long MIN_CLICK_INTERVAL = 600;

        /**
         * Starts at 0, so the first click passes once uptime exceeds the interval.
         */
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // Updated before the check, so ignored clicks also restart the window. For example,
            // clicks at 1000, 1400 and 1900 ms run only the first one, because the gaps are 400
            // and 500 ms.
            mLastClickTime = currentClickTime;

            // perform action when onClick event occurs after MIN_CLICK_INTERVAL
            if (elapsedTime <= MIN_CLICK_INTERVAL) return;

            // Reached only when more than MIN_CLICK_INTERVAL has passed since the previous click.
            onSingleClick(v);
        }
    }
}
