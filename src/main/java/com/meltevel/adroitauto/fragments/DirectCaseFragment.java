/*
 * Shows the signed-in employee's locally stored direct cases as a list in a tab, and lets the user
 * resume, submit or delete each one. getSyncCases first collects the row ids already queued for
 * upload, then getOfflineData loads the cases, rebuilds the adapter and calls checkBookingStatus.
 * When the static isReadyForUpload flag is set, checkBookingStatus resumes the row saved in
 * itemPosition. afterCaseServed picks a step screen or a submit path from the case's steps value;
 * a case with no server id is first registered by addDirectCaseApi and updateFromOffline, which
 * set the flag and reload. Deletion runs deleteApi for server cases, then deleteOfflineCase,
 * deleteCaseImages and deleteAllImages in that order.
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

import androidx.annotation.Nullable;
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
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives reload and upload-progress callbacks through UpdateDataCall (updateData,
 * updateProgress) and payment results through OfflineCasePaymentDone (onPaymentComplete); each of
 * them ends up in getSyncCases or edits a row's button in place.
 */
public class DirectCaseFragment extends Fragment implements UpdateDataCall, OfflineCasePaymentDone {
    RecyclerView recyclerView;
    List<Table_Cases> table_cases;
    /**
     * Values of the case being registered, copied from a CreateCase by afterCaseServed just before
     * addDirectCaseApi and read again by its response handler and by updateFromOffline; each
     * registration overwrites them.
     */
    String caseId = "", template_id = "", template_data = "", field_values = "", case_auto_id = "", secondary_case_id = "", foldername = "", cam_type = "";
    /**
     * Assigned by onCreateViewHolder to the holder it has just created.
     */
    RecyclerAdapterForOffline.MyViewHolder myholder;
    /**
     * isVisible mirrors the last visibility hint and isStarted tracks onStart/onStop; the tab
     * registers itself and loads only when both are true, whichever of the two callbacks comes
     * last.
     */
    private boolean isVisible;
    private boolean isStarted;
    LinearLayout rl_fullcase, nodata;
    TextView no_data_txt;
    RecyclerAdapterForOffline adapter;
    /**
     * Adapter position of the row whose submit button was last tapped, or -1 before any tap. It is
     * static, so it outlives this instance, and checkBookingStatus and the payment call both use
     * it to find the row again after a reload.
     */
    static int itemPosition = -1;
    /**
     * Instance set as current by onStart or setUserVisibleHint; null until one of them runs with
     * the tab visible, and again once that instance is destroyed.
     */
    public static DirectCaseFragment context;
    /**
     * Filled on an IO thread by deleteCaseImages and handed to deleteAllImages from its completion
     * callback.
     */
    static List<CaseImages> caseImagesArrayList;
    List<CreateCase> createCase;
    /**
     * Row ids, as strings, of cases already in the synced cases table; onBindViewHolder shows any
     * row listed here as queued, with a disabled button.
     */
    List<String> rowList = new ArrayList<>();
    /**
     * Set by onPaymentComplete and by updateFromOffline once its writes finish; checkBookingStatus
     * reads it after the next reload and always clears it, so one set causes at most one resumed
     * submit.
     */
    static boolean isReadyForUpload;

    @Override
    public void onStop() {
        super.onStop();
        // Once stopped, a later visibility hint must not register this tab or start a load.
        isStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the registered instance clears the static reference, so destroying an older
        // instance cannot erase a newer one that has already registered.
        if (context == this) {
            context = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Covers a visibility hint that arrived before the fragment started.
        if (isVisible) {
            context = this;
            // Clears the static references of the sibling list and image fragments, so after this
            // step this tab is the only one of them left registered.
            ExpressFragment.context = null;
            OfflineFragment.context = null;
            CaseImageOnlineFragment.caseImageFragment = null;
            CaseImageOfflineFragment.caseImageFragment = null;
            // The analytics event is sent only from this path, not when the tab becomes visible
            // through setUserVisibleHint.
            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Direct", "");
            getSyncCases();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        // Covers a started tab becoming visible; a hint that arrives before onStart only records
        // isVisible here.
        if (isVisibleToUser && isStarted) {
            context = this;
            ExpressFragment.context = null;
            OfflineFragment.context = null;
            CaseImageOnlineFragment.caseImageFragment = null;
            CaseImageOfflineFragment.caseImageFragment = null;
            getSyncCases();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the shared offline_fragment layout; the row list, the no-data panel and its
        // message are cached for getOfflineData.
        View view = inflater.inflate(R.layout.offline_fragment, container, false);
        rl_fullcase = view.findViewById(R.id.rl_pending);
        nodata = view.findViewById(R.id.rl_nodata);
        recyclerView = view.findViewById(R.id.recycler_view);
        no_data_txt = view.findViewById(R.id.error);
        return view;
    }

    /**
     * First stage of every reload. The query runs on an IO thread (subscribeOn) and the completion
     * runs on the main thread (observeOn), where rowList is rebuilt before getOfflineData is
     * started, so rows are bound against the current queue.
     */
    public void getSyncCases() {
        table_cases = new ArrayList<>();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The second query argument is "bgv" or "normal", chosen from the user type saved
                // in Pref.
                table_cases = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // rowList is cleared on each reload so a case that has left the queue is no longer
                // shown as queued.
                rowList.clear();
                if (table_cases != null && table_cases.size() > 0) {
                    for (int i = 0; i < table_cases.size(); i++) {
                        rowList.add(new String(table_cases.get(i).getCase_initial_rowid()));
                    }

                } else {
                    // When nothing is queued, Utility.serviceParams is called with 0.
                    Utility.serviceParams(getActivity(), 0);
                }
                // Chained here so the list is drawn only after rowList is current. If the query
                // fails, onError does nothing and the list on screen stays as it was.
                getOfflineData();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    public void getOfflineData() {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Loads this employee's direct cases into createCase, the same list object the new
                // adapter will hold.
                createCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getDirectCases(Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                // The IO work can finish after the fragment has left its activity; without this
                // check the cast and the view updates would run against a missing host.
                if (getActivity()!=null){
                    ((InternalTabsActivity) getActivity()).updateCounts();
                    if (createCase.size() > 0) {
                        rl_fullcase.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());


                        // A new adapter is built on every reload. It wraps createCase itself, so
                        // later removals from createCase show up after notifyDataSetChanged.
                        adapter = new RecyclerAdapterForOffline(createCase);

                        recyclerView.setLayoutManager(layoutManager);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setNestedScrollingEnabled(false);

                        // Runs right after setAdapter, before the RecyclerView has laid out its
                        // rows, so the holder lookup inside may return null. In that case the
                        // button label is left alone but the submit still continues.
                        checkBookingStatus();

                    } else {
                        // The empty state shows the no-cases message and hides the list;
                        // rl_fullcase keeps whatever visibility it had.
                        nodata.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        no_data_txt.setText(getString(R.string.no_cases));
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Resumes the submit of the row saved in itemPosition, but only when isReadyForUpload is set.
     * A case that already has a server case id goes through caseServed first; one without goes
     * straight to afterCaseServed. Example: after a payment callback with itemPosition 2 and case
     * id "C1" at that index, caseServed runs for that case and position 2.
     */
    private void checkBookingStatus() {
        if (itemPosition >= 0) {
            if (isReadyForUpload) {
                RecyclerAdapterForOffline.MyViewHolder rowHolder = (RecyclerAdapterForOffline.MyViewHolder) recyclerView.findViewHolderForAdapterPosition(itemPosition);
                if (!createCase.get(itemPosition).getCase_id().equals("")) {
                    // The label is switched to "Submitting" and the button disabled only when the
                    // text currently reads "Submit", ignoring case; any other label is kept.
                    if (rowHolder != null && rowHolder.submit.getText().toString().equalsIgnoreCase("Submit")) {
                        rowHolder.submit.setText("Submitting");
                        rowHolder.submit.setEnabled(false);
                        rowHolder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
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
        }
        // Cleared even when no row was resumed, so a stale flag cannot trigger a submit on a later
        // reload.
        isReadyForUpload = false;

    }


    @Override
    public void updateData() {
        try {
            if (getActivity() != null)
                getSyncCases();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateData(String case_id) {

    }

    @Override
    public void updateProgress(int total, int progress, String caseid, String message, int row) {
        try {
            if (getActivity() != null && adapter != null) {
                MaterialButton btn = null;
                ProgressBar progressBar = null;
                if (caseid.equalsIgnoreCase("")) {
                    if (adapter.getItemPositionByRowid(row) != -1) {
                        // The lookup searches the whole activity's view tree, not just this
                        // fragment's list.
                        btn = getActivity().findViewById(10000 + adapter.getItemPositionByRowid(row));
                        progressBar = getActivity().findViewById(8000 + adapter.getItemPositionByRowid(row));
                    }
                } else {
                    if (adapter.getItemPosition(caseid) != -1) {
                        btn = getActivity().findViewById(10000 + adapter.getItemPosition(caseid));
                        progressBar = getActivity().findViewById(8000 + adapter.getItemPosition(caseid));
                    }
                }
                if (btn != null) {
                    btn.setText(message.equalsIgnoreCase("") ? getString(R.string.offline_uploading_media) + " (" + progress + "/" + total + ")" : message);
                    btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            // Any failure here leaves the row's button and progress bar unchanged.
            e.getMessage();
        }
    }

    @Override
    public void onPaymentComplete(Context context, int position) {
        isReadyForUpload = true;
        getSyncCases();
    }

    void showProgressDialogSubmit(String msg) {
        Utility.showProgressDialog_Loader(getContext(), msg, "");
    }


    void dismissDialogSubmit() {
        Utility.dismissDialog_Loader(getContext());
    }


    /**
     * Chooses the next action from the case's steps value. "-1" and "-2" open the direct-flow
     * third screen; "0" to "3" open normal screens 1 to 4; "-3" and "4" take the same submit path;
     * any other value does nothing.
     */
    void afterCaseServed(final CreateCase create_case) {
        if (create_case.getSteps().equalsIgnoreCase("-1") || create_case.getSteps().equalsIgnoreCase("-2")) {
            // The tracked label uses the local row id while the case has no server case id, and
            // the server id after that.
            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Continue Click | Direct Screen3", create_case.getCase_id().equalsIgnoreCase("") ? create_case.getRowid() + "" : create_case.getCase_id());
            // Uses the directcaseflow package's step-3 activity, not the imported
            // NewCaseStep3Activity used by the "2" branch below.
            Intent step3 = new Intent(getActivity(), com.meltevel.adroitauto.activities.directcaseflow.NewCaseStep3Activity.class);
            step3.putExtra("template_id", create_case.getTemplate_id());
            step3.putExtra("carType", create_case.getProduct_id());
            step3.putExtra("field_values", "");
            step3.putExtra("template_data", create_case.getTemplate_data());
            step3.putExtra("case_id", create_case.getCase_id());
            step3.putExtra("rowid",  create_case.getRowid());
            step3.putExtra("screen1_flag", false);
            step3.putExtra("screen2_flag", true);
            step3.putExtra("express", true);
            // "from" is "0" for a case not yet known to the server and "1" once it has a case id;
            // the step branches below compute it the same way.
            step3.putExtra("from", create_case.getCase_id().equals("") ? "0" : "1");
            step3.putExtra("fromscreen", "xpress");
            startActivity(step3);
        }  else if (create_case.getSteps().equalsIgnoreCase("-3")) {
            // Every submit route needs a connection; without one only serviceParams runs and a
            // no-internet toast appears.
            if (Utility.checkInternetConnection(getActivity())) {
                // With the payment flow on, a case with no server id is registered first. A
                // registered but unpaid case asks the host activity for payment info using
                // itemPosition, and a paid case is queued for background upload. With the payment
                // flow off, the case is queued for upload directly.
                if (Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y")) {
                    if (create_case.getCase_id().equals("")) {
                        // Copies this case into the fields that addDirectCaseApi and its response
                        // handler read, since both run after this method returns.
                        cam_type = create_case.getCame_type() != null ? create_case.getCame_type() : "";
                        rowid = create_case.getRowid();
                        foldername = create_case.getFoldername();
                        template_id = create_case.getTemplate_id();
                        template_data = create_case.getTemplate_data();
                        caseId = create_case.getCase_id();
                        secondary_case_id = create_case.getSecondary_case_id();
                        case_auto_id = create_case.getOffline_id();
                        field_values = create_case.getField_values();
                        // Key for the images captured before the case had a server id. Example:
                        // employee "E7" and row id 12 give "Direct_E7_12"; the response handler
                        // relinks those images to the new case id.
                        reg_no = "Direct_" + Pref.getIn().getEmp_id() + "_" + create_case.getRowid();
                        addDirectCaseApi(create_case);
                    } else {
                        if (create_case.getCase_payment_done().equalsIgnoreCase("n")) {
                            ((InternalTabsActivity) getActivity()).callPaymentInfoApi(create_case.getCase_id(), "Direct_Case", itemPosition, getContext());
                        } else {
                            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Continue Click | Background Submit", create_case.getCase_id().equalsIgnoreCase("") ? create_case.getRowid() + "" : create_case.getCase_id());
                            SaveOffline.callTable_Cases(getActivity(), create_case.getCase_id(), create_case.getRowid() + "");
                            // Cleared so the next reload does not queue the same case a second
                            // time.
                            isReadyForUpload = false;
                        }
                    }

                } else {
                    Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Continue Click | Background Submit", create_case.getCase_id().equalsIgnoreCase("") ? create_case.getRowid() + "" : create_case.getCase_id());
                    SaveOffline.callTable_Cases(getActivity(), create_case.getCase_id(), create_case.getRowid() + "");
                    isReadyForUpload = false;
                }
            } else {
                Utility.serviceParams(getActivity());
                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            }
        } else if (create_case.getSteps().equalsIgnoreCase("0")) {
            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Continue Click | Normal Screen 1", create_case.getCase_id().equalsIgnoreCase("") ? create_case.getRowid() + "" : create_case.getCase_id());
            Intent step1 = new Intent(getActivity(), NewCaseStep1Activity.class);
            // Step 1 receives the whole case serialised to JSON by Gson instead of separate
            // extras.
            step1.putExtra("data", new Gson().toJson(create_case));
            step1.putExtra("fromscreen", "xpress");
            startActivity(step1);
        } else if (create_case.getSteps().equalsIgnoreCase("1")) {
            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Continue Click | Normal Screen 2", create_case.getCase_id().equalsIgnoreCase("") ? create_case.getRowid() + "" : create_case.getCase_id());
            Intent step2 = new Intent(getActivity(), NewCaseStep2Activity.class);
            // The service id is passed under the "selfinspection" key.
            step2.putExtra("selfinspection", create_case.getService_id());
            step2.putExtra("assigned_flag", create_case.getAssigned_flag());
            step2.putExtra("carType", create_case.getProduct_id());
            step2.putExtra("template_id", create_case.getTemplate_id());
            step2.putExtra("template_data", create_case.getTemplate_data());
            step2.putExtra("case_id", create_case.getCase_id());
            step2.putExtra("rowid", create_case.getRowid());
            step2.putExtra("express", true);
            step2.putExtra("field_values", "");
            step2.putExtra("fromscreen", "xpress");
            step2.putExtra("from", create_case.getCase_id().equals("") ? "0" : "1");
            startActivity(step2);
        } else if (create_case.getSteps().equalsIgnoreCase("2")) {
            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Continue Click | Normal Screen 3", create_case.getCase_id().equalsIgnoreCase("") ? create_case.getRowid() + "" : create_case.getCase_id());
            Intent step3 = new Intent(getActivity(), NewCaseStep3Activity.class);
            step3.putExtra("carType", create_case.getProduct_id());
            step3.putExtra("template_id", create_case.getTemplate_id());
            step3.putExtra("template_data", create_case.getTemplate_data());
            step3.putExtra("case_id", create_case.getCase_id());
            step3.putExtra("express", true);
            step3.putExtra("from", create_case.getCase_id().equals("") ? "0" : "1");
            step3.putExtra("rowid", create_case.getRowid());
            // Steps 3 and 4 receive the saved field values and screen flags, whereas the "-1"/"-2"
            // branch sends empty field values and fixed flags.
            step3.putExtra("field_values", create_case.getField_values());
            step3.putExtra("screen1_flag", create_case.isScreen_1_flag());
            step3.putExtra("screen2_flag", create_case.isScreen_2_flag());
            startActivity(step3);
        } else if (create_case.getSteps().equalsIgnoreCase("3")) {
            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Continue Click | Normal Screen 4", create_case.getCase_id().equalsIgnoreCase("") ? create_case.getRowid() + "" : create_case.getCase_id());
            Intent step4 = new Intent(getActivity(), NewCaseStep4Activity.class);
            step4.putExtra("carType", create_case.getProduct_id());
            step4.putExtra("template_id", create_case.getTemplate_id());
            step4.putExtra("template_data", create_case.getTemplate_data());
            step4.putExtra("case_id", create_case.getCase_id());
            step4.putExtra("from", create_case.getCase_id().equals("") ? "0" : "1");
            step4.putExtra("rowid", create_case.getRowid());
            step4.putExtra("express", true);
            step4.putExtra("field_values", create_case.getField_values());
            step4.putExtra("screen1_flag", create_case.isScreen_1_flag());
            step4.putExtra("screen2_flag", create_case.isScreen_2_flag());
            step4.putExtra("screen3_flag", create_case.isScreen_3_flag());
            step4.putExtra("fromscreen", "xpress");
            startActivity(step4);
        } else if (create_case.getSteps().equalsIgnoreCase("4")) {
            if (Utility.checkInternetConnection(getActivity())) {
                if (Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y")) {
                    if (create_case.getCase_id().equals("")) {
                        cam_type = create_case.getCame_type() != null ? create_case.getCame_type() : "";
                        rowid = create_case.getRowid();
                        foldername = create_case.getFoldername();
                        template_id = create_case.getTemplate_id();
                        template_data = create_case.getTemplate_data();
                        caseId = create_case.getCase_id();
                        secondary_case_id = create_case.getSecondary_case_id();
                        case_auto_id = create_case.getOffline_id();
                        field_values = create_case.getField_values();
                        reg_no = "Direct_" + Pref.getIn().getEmp_id() + "_" + create_case.getRowid();
                        addDirectCaseApi(create_case);
                    } else {
                    if (create_case.getCase_payment_done().equalsIgnoreCase("n")) {
                        ((InternalTabsActivity) getActivity()).callPaymentInfoApi(create_case.getCase_id(), "Direct_Case", itemPosition, getContext());
                    } else {
                            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Continue Click | Background Submit", create_case.getCase_id().equalsIgnoreCase("") ? create_case.getRowid() + "" : create_case.getCase_id());
                            SaveOffline.callTable_Cases(getActivity(), create_case.getCase_id(), create_case.getRowid() + "");
                            isReadyForUpload = false;
                    }
                    }

                } else {
                    Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Continue Click | Background Submit", create_case.getCase_id().equalsIgnoreCase("") ? create_case.getRowid() + "" : create_case.getCase_id());
                    SaveOffline.callTable_Cases(getActivity(), create_case.getCase_id(), create_case.getRowid() + "");
                    isReadyForUpload = false;
                }
            } else {
                Utility.serviceParams(getActivity());
                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Row id of the case being registered, set in afterCaseServed and passed by the response
     * handler to updateFromOffline.
     */
    int rowid;

    /**
     * Registers a locally created case with the server. A blocking loader is shown, the request
     * map is posted, and on status 1 the returned case_id and case_auto_id are written to the case
     * object, the image links and the database through updateFromOffline. Status 90 forces logout
     * and any other status goes to the shared error handler. The loader is closed in finally on
     * the success path, and on failure only while attached.
     */
    public void addDirectCaseApi(final CreateCase case_item) {
        Utility.eventTrack(getActivity(), "My Service|Automobile", "My Service|Started|Automobile Xpress Case Started|Submitting Screen1", case_item.getCase_id());
        showProgressDialogSubmit(getString(R.string.pls_wait));

        HashMap<String, String> map = new HashMap();
        Utility.generateID();
        map.put("product_category_id", case_item.getCat_id());
        map.put("case_offline_id", case_item.getCase_offline_id());
        map.put("cho_id", case_item.getClient_id());
        map.put("cro_id", case_item.getRo_id());
        map.put("cbo_id", case_item.getBo_id());
        map.put("business_type_id", case_item.getBusiness_id());
        map.put("service_type_id", case_item.getService_id());
        // Uses whatever coordinates LocationUpdates holds when the request is built.
        map.put("cp_lat", LocationUpdates.lat + "");
        map.put("cp_lon", LocationUpdates.lng + "");
        // Drops the "Other|" marker, so "Other|Pune" is sent as "Pune".
        map.put("vehicle_location", case_item.getVehicle_location().replace("Other|", ""));
        map.put("reg_no", case_item.getReg_num());
        // foldername and capture_type come from the fields set by afterCaseServed, not from
        // case_item, so they must be assigned before this call.
        map.put("foldername", foldername);
        map.put("product_type_id", case_item.getProduct_id());
        map.put("product_sub_type_id", case_item.getProduct_sub_type_id());
        map.put("template_id", case_item.getTemplate_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("submit_initiated_at", case_item.getC_date());
        map.put("chk_version", "y");
        map.put("fee_payment_mode", case_item.getFee_payment_mode());
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("actual_client_id", case_item.getActual_client_id());
        map.put("actual_client_name", case_item.getActual_client_name());
        map.put("cp_name", case_item.getCp_name());
        map.put("cp_mobile", case_item.getCp_mobile());
        map.put("cp_email", case_item.getEmail());
        map.put("cp_address", case_item.getAddress());
        map.put("cp_state", case_item.getState());
        map.put("cp_city", case_item.getCity());
        map.put("capture_type", cam_type);
        map.put("vehicle_state", case_item.getVehicle_state());
        map.put("vehicle_city", case_item.getVehicle_city());
        map.put("client_ofe_user_id", case_item.getClient_ofe_user_id());
        map.put("client_ofe_mobile", case_item.getClient_ofe_mobile());
        map.put("search_mobile", case_item.getSearch_mobile());
        map.put("proposer_name", case_item.getProposer_name());
        map.put("format_no", case_item.getFormat_number());
        map.put("c_lan_no", case_item.getAdd_ref_number());
        // The action value, read from a string resource, tells the server which operation to
        // perform.
        map.put("action", getResources().getString(R.string.add_direct_case));

        RetrofitClient.getInstance().apiCall(getActivity(), map, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            JSONObject dataary = jsonObject.getJSONObject("data");
                            caseId = dataary.getString("case_id");
                            // The numeric auto id is kept as a string, like the other id fields.
                            case_auto_id = dataary.getInt("case_auto_id") + "";
                            // The secondary id is optional; when the response lacks it, the field
                            // keeps the value copied from the case.
                            if (dataary.has("secondary_case_id")) {
                                case_item.setSecondary_case_id(dataary.getString("secondary_case_id"));
                                secondary_case_id = dataary.getString("secondary_case_id");
                            }
                            case_item.setCase_id(caseId);
                            case_item.setOffline_id(case_auto_id);
                            case_item.setScreen_1_flag(false);
                            // Moves images saved under the temporary "Direct_..." key onto the new
                            // case id, before the local case rows are rewritten.
                            LocalDB.getInstance(getActivity()).getDb().meltevelDao().updatefolderImageLinkSyncbyCaseid(reg_no, caseId);
                            LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateLinkedImages(reg_no, caseId);
                            // Marks the case as step "-3" with screen 1 cleared and screens 2 to 4
                            // set. The reload that follows makes checkBookingStatus resume it, and
                            // since it now has a case id it goes through caseServed.
                            updateFromOffline("submit_1", "-3", field_values, template_data, template_id, rowid, getActivity(), false, true, true, true, "direct_case");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (status == 90) {
                            Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                        } else {
                            Utility.apiErrorStatusRes(getActivity(), status, jsonObject);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String err_msg) {
                if (getActivity() != null) {
                    dismissDialogSubmit();
                    new Validation().showErrorAlert(getActivity().getString(R.string.alert), err_msg, getActivity(),null,null);

                }
            }
        });

    }


    /**
     * On an IO thread, writes the current caseId into the case, image and offline-image rows for
     * this row id and stores the secondary id. It then updates the steps, values and flags, using
     * the variant that also stores case_auto_id when submit is "submit_1". The ids come from the
     * fields, not from parameters, and context and from are not read. When done it sets
     * isReadyForUpload and reloads.
     */
    public void updateFromOffline(String submit, String steps, String field_values, String template_data, String template_id, int rowid, Context context, boolean screen1_flag, boolean screen2_flag, boolean screen3_flag, boolean screen4_flag, String from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseOffline(caseId, rowid + "", Pref.getIn().getEmp_id());
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseImagesOffline(caseId, rowid + "");
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseImages(caseId, rowid + "");
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseSecondaryID(rowid + "", secondary_case_id);
                if (submit.equalsIgnoreCase("submit_1")) {
                    // The "y"/"n" argument is "y" only when submit is "submit_3"; this branch runs
                    // only for "submit_1", so it passes "n".
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseOfflineCaseAutoID(field_values, template_data, steps, Utility.getCurrentDate(), caseId, case_auto_id, rowid, submit.equalsIgnoreCase("submit_3") ? "y" : "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseOffline(field_values, template_data, steps, Utility.getCurrentDate(), caseId, rowid, submit.equalsIgnoreCase("submit_3") ? "y" : "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // The reload runs checkBookingStatus with the flag set, which resumes
                // itemPosition's row.
                isReadyForUpload = true;
                getSyncCases();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Tells the server the case is being served. Status 1 continues in afterCaseServed; status 19
     * shows the server's details and offers to delete the local copy; 90 forces logout; any other
     * status goes to the shared handler. pos is used only for that deletion.
     */
    public void caseServed(final CreateCase create_case, final int pos) {

        HashMap<String, String> map = new HashMap();
        map.put("case_id", create_case.getCase_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.caseserved));

        RetrofitClient.getInstance().apiCall(getActivity(), map, true, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            afterCaseServed(create_case);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (status == 90) {
                            Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                        } else if (status == 19) {
                            try {
                                alertSyncDialog(getString(R.string.alert_title), jsonObject.getString("details"), pos, create_case);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Reached when a status-19 response carries no "details" text; the
                                // parse error message is shown instead.
                                new Validation().showErrorAlert(getString(R.string.case_served), e.getMessage(), getActivity(),null,null);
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
            public void onFailure(String err_msg) {
                if (getActivity() != null) {
                    new Validation().showErrorAlert(getString(R.string.case_served), err_msg, getActivity(),null,null);
                }
            }
        });
    }

    /**
     * Shows a one-button dialog, since the cancel label passed to setdata is empty. Close only
     * dismisses; OK dismisses and removes the case from the device by row id without any server
     * call.
     */
    public void alertSyncDialog(String title, String message, final int pos, final CreateCase create_case) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
        alert_dialog.setdata(false, title, message, "", getResources().getString(R.string.ok));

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
                deleteOfflineCase(pos, create_case.getRowid());
            }
        });

        alert_dialog.show();
    }

    /**
     * Drops a click that comes within 600 ms of the previous click on the same listener. The
     * timestamp is updated even for dropped clicks: clicks at 1000, 1400 and 2100 ms run the
     * first, drop the second (400 ms gap) and run the third (700 ms after 1400). The first click
     * passes because mLastClickTime starts at 0 and uptime is normally well above 600 ms.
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
     * Binds the list it was built with, which is the fragment's createCase; deleteAllImages edits
     * that list directly and then notifies this adapter.
     */
    public class RecyclerAdapterForOffline extends RecyclerView.Adapter<RecyclerAdapterForOffline.MyViewHolder> {

        private List<CreateCase> table_data;


        public RecyclerAdapterForOffline(List<CreateCase> table_data) {
            this.table_data = table_data;
        }

        //Provides reference to the views for each data item
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView chasislabel, reg_label, caseID, reg_num, date;
            MaterialButton submit;
            LinearLayout ll_submit;
            ImageView imageView, imgDelete;
            View headerView;
            ProgressBar progressbar;

            @SuppressLint("ResourceType")
            public MyViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.thumb);
                submit = view.findViewById(R.id.submit);
                ll_submit = view.findViewById(R.id.ll_submit);
                chasislabel = view.findViewById(R.id.chasislabel);
                reg_label = view.findViewById(R.id.reg_label);
                caseID = view.findViewById(R.id.caseID);
                reg_num = view.findViewById(R.id.reg_num);
                date = view.findViewById(R.id.createdDate);
                imgDelete = view.findViewById(R.id.delete);
                headerView = view.findViewById(R.id.pendingView2);
                progressbar = view.findViewById(R.id.progressbar);
            }
        }

        @Override
        public RecyclerAdapterForOffline.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adb_express_list, parent, false);
            // Keeps the most recently created holder.
            myholder = new MyViewHolder(itemView);
            return myholder;
        }

        @Override
        public void onBindViewHolder(final RecyclerAdapterForOffline.MyViewHolder holder, final int pos) {

            // Ids let updateProgress find this row's button and progress bar
            holder.submit.setId(10000 + pos);
            holder.progressbar.setId(8000 + pos);

            // A case with no server id shows the offline label and its row id; otherwise the
            // secondary id is shown when it is non-empty, else the case id.
            if (table_data.get(pos).getCase_id().equals("")) {
                holder.chasislabel.setText(getString(R.string.offline_id));
                holder.caseID.setText(table_data.get(pos).getRowid() + "");
            } else {
                if (table_data.get(pos).getSecondary_case_id().equalsIgnoreCase("")) {
                    holder.caseID.setText(table_data.get(pos).getCase_id());
                } else {
                    holder.caseID.setText(table_data.get(pos).getSecondary_case_id());
                }
                if (Pref.getIn().isIsMnova()) {
                    holder.chasislabel.setText(getString(R.string.submitted_caseid_mnova));
                } else {
                    holder.chasislabel.setText(getString(R.string.submitted_caseid));
                }
            }

            holder.reg_label.setText(getString(R.string.screen1_owner_mobile));

            // Delete is hidden for customer users; this bind never sets it back to visible.
            if (Pref.getIn().isCustomer()) {
                holder.imgDelete.setVisibility(View.GONE);
            }

            holder.reg_num.setText(table_data.get(pos).getCp_mobile());

            // The submit area stays hidden unless the case status is "15".
            holder.ll_submit.setVisibility(View.GONE);

            if (table_data.get(pos).getStatus().equals("15")) {
                holder.date.setVisibility(View.VISIBLE);
                String date = table_data.get(pos).getC_date();
                holder.date.setText(getDateByCustomFormat(date, "dd-MM-yyyy hh:mm a"));
                holder.ll_submit.setVisibility(View.VISIBLE);
                // A row already in the upload queue gets a disabled button with the queued label;
                // any other status-15 row gets an enabled continue button with an arrow icon.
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


            // A new listener is attached on every bind and captures pos. The tap stores it in
            // itemPosition first so the payment callback and checkBookingStatus can find the row
            // after a reload.
            holder.submit.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    itemPosition = pos;
                    // Online, a case with a server id goes through caseServed and one without goes
                    // straight to afterCaseServed. Offline, afterCaseServed still runs, so step
                    // screens can open, while the submit steps show the no-internet toast.
                    if (Utility.checkInternetConnection(getActivity())) {
                        if (!table_data.get(pos).getCase_id().equals("")) {
                            if (holder.submit.getText().toString().equalsIgnoreCase("Submit")) {
                                holder.submit.setText("Submitting");
                                holder.submit.setEnabled(false);
                                holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                            caseServed(table_data.get(pos), pos);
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
                    Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Delete icon Click", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? table_data.get(pos).getRowid() + "" : table_data.get(pos).getCase_id());
                    // Deletion is offered only while the button shows the continue label. Queued
                    // rows and rows without status "15" get the already-submitted toast, which
                    // uses the configured case name or the default case word.
                    if (holder.submit.getText().toString().equalsIgnoreCase(getString(R.string.dialog_continue))) {
                        Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Delete icon Click" + "|Delete Popup", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? table_data.get(pos).getRowid() + "" : table_data.get(pos).getCase_id());
                        final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
                        alert_dialog.setdata(true, getString(R.string.alert_title), getString(R.string.do_want_to_delete), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
                        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Delete icon Click" + "|Delete Popup|Cancel Click", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? table_data.get(pos).getRowid() + "" : table_data.get(pos).getCase_id());
                                alert_dialog.dismiss();
                            }
                        });

                        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|  Direct| Delete icon Click" + "|Delete Popup|Ok Click", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? table_data.get(pos).getRowid() + "" : table_data.get(pos).getCase_id());
                                // A case that exists only on the device is removed locally; a
                                // server case needs a connection so deleteApi can remove it on the
                                // server first.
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
                        alert_dialog.show();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.already_submitted_msg_1) + " " + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()) + " " + getString(R.string.already_submitted_msg_2), Toast.LENGTH_SHORT).show();

                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return table_data.size();
        }


        /**
         * Returns the first index whose case id equals case_id, ignoring case, or -1 when none
         * matches.
         */
        public int getItemPosition(String case_id) {
            int pos = -1;
            for (int i = 0; i < getItemCount(); i++) {
                if (case_id.equalsIgnoreCase(table_data.get(i).getCase_id())) {
                    pos = i;
                    break;
                }
            }

            return pos;
        }

        /**
         * Returns the first index with this row id, or -1 when none matches.
         */
        public int getItemPositionByRowid(int rowid) {
            int pos = -1;
            for (int i = 0; i < getItemCount(); i++) {
                if (rowid == (table_data.get(i).getRowid())) {
                    pos = i;
                    break;
                }
            }

            return pos;
        }
    }

    /**
     * Reparses a "dd-MM-yyyy HH:mm:ss" string into the requested pattern using the default locale;
     * with "dd-MM-yyyy hh:mm a", a time of 14:07:00 becomes 02:07 PM. An unparsable or null input
     * prints the error and returns "".
     */
    public String getDateByCustomFormat(String date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        SimpleDateFormat formatter2 = new SimpleDateFormat(format);
        try {
            Date dateObj = sdf.parse(date);
            String str = formatter2.format(new Date(dateObj.getTime()));
            return str;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Deletes the case on the server. Status 1 then removes the local copy; status 17 shows the
     * server's details with a question and removes the local copy on OK; 90 forces logout; any
     * other status goes to the shared handler.
     */
    public void deleteApi(final CreateCase create_case, final int pos) {

        HashMap<String, String> map = new HashMap();
        map.put("case_id", create_case.getCase_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.casedeletion));
        RetrofitClient.getInstance().apiCall(getActivity(), map, true, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            deleteOfflineCase(pos, create_case.getRowid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (status == 90) {
                            Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                        }
                        else if (status == 17) {
                            final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
                            alert_dialog.setdata(true, getString(R.string.alert_title), jsonObject.getString("details") + getString(R.string.do_want_to_delete_case_from_device), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
                            alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    alert_dialog.dismiss();
                                }
                            });

                            alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
                                @Override
                                public void onSingleClick(View v) {
                                    deleteOfflineCase(pos, create_case.getRowid());
                                    alert_dialog.dismiss();
                                }
                            });
                            alert_dialog.show();
                        } else {
                            Utility.apiErrorStatusRes(getActivity(), status, jsonObject);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err_msg) {
                if (getActivity() != null) {
                    Validation validation = new Validation();
                    // The failure alert's title is the add-case label, or the add label followed
                    // by the configured case name when one is set.
                    if (Pref.getIn().getCaseName().equals("")) {
                        validation.showErrorAlert(getString(R.string.add_case), err_msg, getActivity(),null,null);
                    } else {
                        validation.showErrorAlert(getString(R.string.add) + " " + ((Pref.getIn().getCaseName().equals("")) ? getActivity().getString(R.string.case_text) : Pref.getIn().getCaseName()), err_msg, getActivity(),null,null);
                    }
                }
            }
        });
    }

    /**
     * Second stage of local deletion: loads the image rows for this row id on an IO thread, then
     * passes them to deleteAllImages on the main thread.
     */
    public void deleteCaseImages(final int pos, final int rowid) {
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
                deleteAllImages(caseImagesArrayList, pos, rowid);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Last stage of local deletion. Each image file in the list is deleted, then the direct
     * entries of filesDir/onlineflow/folder_<rowid> and the folder itself. For row id 12 that is
     * folder_12. The folder delete is tried again outside the null check, so it also runs when the
     * list is null. The image rows are removed last.
     */
    void deleteAllImages(final List<CaseImages> caseImagesArrayList, final int pos, final int rowid) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                if (caseImagesArrayList != null) {
                    for (int i = 0; i < caseImagesArrayList.size(); i++) {
                        File casefile = new File(caseImagesArrayList.get(i).getImage_path());
                        if (casefile.exists()) {
                            casefile.delete();
                        }
                    }
                    File file = new File(getActivity().getFilesDir() + "/onlineflow/" + "folder_" + rowid);

                    if (file.exists()) {
                        File[] files = new File(getActivity().getFilesDir() + "/onlineflow/" + "folder_" + rowid).listFiles();
                        if (files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].exists()) {
                                    files[i].delete();
                                }

                            }

                        }
                        // A directory can only be deleted once it is empty, which is why its files
                        // are removed first.
                        new File(getActivity().getFilesDir() + "/onlineflow/" + "folder_" + rowid).delete();
                    }
                }

                File file = new File(getActivity().getFilesDir() + "/onlineflow/" + "folder_" + rowid);

                if (file.exists()) {
                    new File(getActivity().getFilesDir() + "/onlineflow/" + "folder_" + rowid).delete();
                }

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
                        // pos is the position captured when the row was bound; the in-memory list
                        // is edited in place, and the full reload runs only when the list becomes
                        // empty, so the no-cases view appears.
                        createCase.remove(pos);
                        adapter.notifyDataSetChanged();
                        if (createCase.size() == 0) {
                            getSyncCases();
                        }
                        ((InternalTabsActivity) getActivity()).updateCounts();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * First stage of local deletion: on an IO thread, removes the case row for this employee, its
     * row in the synced cases table and its offline image rows. The image files are deleted next,
     * but only if the fragment is still attached.
     */
    public void deleteOfflineCase(final int pos, final int row_id) {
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
                    deleteCaseImages(pos, row_id);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Key under which pre-registration images were stored, set by afterCaseServed and read by
     * addDirectCaseApi's success handler.
     */
    String reg_no = "";

}
