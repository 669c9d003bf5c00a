/*
 * Lists the logged-in employee's in-progress BGV cases from the local database and lets the user
 * continue, flag as insufficient or delete each one. getCIPCases runs the query on the io
 * scheduler into the shared createCase list, then builds a RecyclerAdapterForOffline over that
 * same list; when online it sends the listed server ids to removeRejectedCases, which deletes
 * rejected cases locally. A Continue tap goes either through caseServed, a server check, or
 * straight to afterCaseServed, which picks the next step from template_data, stores it with
 * updateBGVCaseScreen and then opens a step screen or starts background submission. The delete
 * icon, the insufficiency submit, the sync alert and deleteApi all end in deleteOfflineCase, which
 * removes an entry by index, so createCase and the adapter positions must stay in step. Loading
 * runs only once the fragment is both started and visible to the user.
 */
package com.meltevel.adroitauto.activities.bgv.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingFragment extends Fragment {

    /**
     * List of the offline_fragment layout; it is given a fresh adapter and layout manager on every
     * load that finds cases.
     */
    RecyclerView recyclerView;
    RecyclerAdapterForOffline adapter;
    TextView no_data_txt;
    LinearLayout rl_fullcase, nodata;
    /**
     * Shared with the adapter by reference, so removals made here show up after
     * notifyDataSetChanged. It is null until the first query completes and is replaced on each
     * load.
     */
    List<BGVCreateCase> createCase;
    /**
     * Together with isVisible, this gates loading. Whichever of onStart or setUserVisibleHint sets
     * the second flag triggers getCIPCases.
     */
    private boolean isStarted = false;
    private boolean isVisible = false;
    protected SharedPreferences preferences;
    /**
     * Server case ids wrapped in double quotes. It is cleared at the start of each load so ids
     * never pile up across reloads.
     */
    ArrayList<String> case_ids = new ArrayList<String>();
    /**
     * Read from the "position" argument in onCreateView; the methods below take their own position
     * or pos parameters, which shadow it.
     */
    int position;
    /**
     * Label of the last tapped Continue button. Once background submission starts it shows the
     * submitting text, and the tap handler then ignores taps whose label equals "submitting",
     * ignoring case.
     */
    TextView viewContinue;

    /**
     * The index is stored under "position" so that it survives fragment re-creation; onCreateView
     * reads it back with a default of 0.
     */
    public static PendingFragment newInstance(int instance) {
        PendingFragment f = new PendingFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", instance);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onStop() {
        // Clearing the flag stops a later setUserVisibleHint(true) from querying while the
        // fragment is stopped.
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The list reloads on every start while visible, so coming back from a step screen shows
        // the updated steps.
        isStarted = true;
        Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| In Progress", "");
        if (isVisible) {
            getCIPCases();
        }
    }

    /**
     * The pager can call this before onStart, so the flag is kept and the load waits for onStart
     * in that case.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser && isStarted) {
            getCIPCases();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Relies on the arguments that newInstance sets; a fragment built without them has no
        // Bundle to read here.
        position = getArguments().getInt("position", 0);
        View view = inflater.inflate(R.layout.offline_fragment, container, false);
        rl_fullcase = view.findViewById(R.id.rl_pending);
        nodata = view.findViewById(R.id.rl_nodata);
        recyclerView = view.findViewById(R.id.recycler_view);
        no_data_txt = view.findViewById(R.id.error);

        return view;
    }

    /**
     * The query runs on the io scheduler because subscribeOn sits on the chain, and onComplete
     * runs on the main thread. The views set up in onCreateView must exist by then.
     */
    public void getCIPCases() {
        // Cleared on the calling thread before the async query, so ids from a previous load are
        // gone before onComplete adds the new ones.
        case_ids.clear();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Reassigns the field instead of filling the old list, so any adapter built
                // earlier keeps the stale list until onComplete sets a new one.
                createCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCIPBGVCases(Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The user may have left the screen before the query completed.
                        if (!isAdded()) {
                            return;
                        }
                        // A new adapter is built on each load with data, rather than the old one
                        // being notified, because createCase is now a different list object.
                        if (createCase.size() > 0) {
                            rl_fullcase.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            adapter = new RecyclerAdapterForOffline(createCase);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setNestedScrollingEnabled(false);
                        } else {
                            rl_fullcase.setVisibility(View.GONE);
                            nodata.setVisibility(View.VISIBLE);
                            no_data_txt.setText(getString(R.string.no_cases));
                        }

                        // Only cases with a server id are collected; offline-only cases with an
                        // empty id are skipped. With ids 12 and 15, case_ids.toString() gives
                        // ["12", "15"], which is the format sent to the server.
                        for (int pos = 0; pos < createCase.size(); pos++) {
                            if (!createCase.get(pos).getCase_id().equals("")) {
                                case_ids.add("\"" + createCase.get(pos).getCase_id() + "\"");
                            }
                        }

                        // The rejected-case check runs only when a connection is present and at
                        // least one server id exists; any exception is printed and the list stays
                        // as shown.
                        try {
                            if (Utility.checkInternetConnection(getActivity())) {
                                if (case_ids.size() > 0) {
                                    removeRejectedCases(case_ids.toString());
                                }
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
     * Binds each case to a bgv_pendingcaseslist row and wires that row's Continue, insufficiency,
     * company-name and delete taps back into the fragment's methods.
     */
    public class RecyclerAdapterForOffline extends RecyclerView.Adapter<RecyclerAdapterForOffline.MyViewHolder> {
        private List<BGVCreateCase> table_data;

        public RecyclerAdapterForOffline(List<BGVCreateCase> table_data) {
            this.table_data = table_data;
        }


        public class MyViewHolder extends RecyclerView.ViewHolder {
            /**
             * in_suff is looked up in a field initializer, which runs after super(view) has set
             * itemView, so the lookup sees the inflated row.
             */
            TextView id, submit, date, cusMobile, customer, chasislabel, caseID, headpending, txt_servicetype,
                    txt_client_company, in_suff = itemView.findViewById(R.id.in_suff);
            ImageView imageView, imgDelete;
            View headerView;
            LinearLayout ll_submit;

            public MyViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.thumb);
                chasislabel = view.findViewById(R.id.chasislabel);
                customer = view.findViewById(R.id.cusName);
                cusMobile = view.findViewById(R.id.cusNumber);
                submit = view.findViewById(R.id.submit);
                caseID = view.findViewById(R.id.caseID);
                date = view.findViewById(R.id.createdDate);
                imgDelete = view.findViewById(R.id.delete);
                headpending = view.findViewById(R.id.pending);
                headerView = view.findViewById(R.id.pendingView2);
                txt_servicetype = itemView.findViewById(R.id.txt_servicetype);
                txt_client_company = itemView.findViewById(R.id.txt_client_company);
                ll_submit = itemView.findViewById(R.id.ll_submit);

            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bgv_pendingcaseslist, parent, false);
            return new MyViewHolder(itemView);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int pos) {
            // An empty case id marks an offline-only case: the label switches to the offline id
            // text and the local row id is shown instead.
            if (table_data.get(pos).getCase_id().equals("")) {
                holder.chasislabel.setText(getString(R.string.offline_id));
                holder.caseID.setText("" + table_data.get(pos).getRowid());

            } else {
                // A non-empty secondary id takes precedence over the primary case id for display.
                if (table_data.get(pos).getSecondary_case_id().equalsIgnoreCase("")) {
                    holder.caseID.setText(table_data.get(pos).getCase_id());
                } else {
                    holder.caseID.setText(table_data.get(pos).getSecondary_case_id());
                }
                if (Pref.getIn().isIsMnova()) {
                    holder.chasislabel.setText(getString(R.string.case_id_mnova));
                } else {
                    holder.chasislabel.setText(getString(R.string.case_id));
                }
            }

            // Customers get no delete icon; other users keep whatever visibility the inflated row
            // has.
            if (Pref.getIn().isCustomer()) {
                holder.imgDelete.setVisibility(View.GONE);
            }

            holder.txt_servicetype.setText(table_data.get(pos).getService_type_name());
            holder.txt_client_company.setText(table_data.get(pos).getCho_name());
            // Tapping the company name shows it in full in a toast, for names the row view may
            // truncate.
            holder.txt_client_company.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Toast.makeText(getActivity(), table_data.get(pos).getCho_name(), Toast.LENGTH_SHORT).show();

                }
            });
            // The insufficiency button appears only when the insuff_flow preference is "y",
            // ignoring case, and the case is at step 1, 2 or 3. INVISIBLE keeps the button's space
            // in the layout.
            if (Pref.getIn().getInsuff_flow().equalsIgnoreCase("y")) {
                if (table_data.get(pos).getSteps().equalsIgnoreCase("1") || table_data.get(pos).getSteps().equalsIgnoreCase("2")
                        || table_data.get(pos).getSteps().equalsIgnoreCase("3")) {
                    holder.in_suff.setVisibility(View.VISIBLE);
                } else {
                    holder.in_suff.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.in_suff.setVisibility(View.INVISIBLE);
            }


            // An empty name hides the row's name view instead of leaving a blank line.
            if (!table_data.get(pos).getCp_name().equals("")) {
                holder.customer.setVisibility(View.VISIBLE);
                holder.customer.setText(table_data.get(pos).getCp_name());
            } else {
                holder.customer.setVisibility(View.GONE);
            }
            holder.cusMobile.setText(table_data.get(pos).getCp_mobile());

            // The date shows only for status "1". The updated date is preferred and parsed by this
            // fragment's getDateByCustomFormat, so a time of 14:30:00 is shown as 02:30 PM; if
            // there is no updated date, the created date is formatted by AppConstants.
            if (table_data.get(pos).getStatus().equals("1")) {
                holder.date.setVisibility(View.VISIBLE);
                String selectedTime = "";
                if (table_data.get(pos).getU_date().equalsIgnoreCase("")) {
                    selectedTime = AppConstants.getDateByCustomFormat(table_data.get(pos).getCreated_date(), "dd-MM-yyyy hh:mm a");
                } else {
                    selectedTime = getDateByCustomFormat(table_data.get(pos).getU_date(), "dd-MM-yyyy hh:mm a");
                }
                // Steps 1 to 3 relabel the button as an upper-case Continue with a next arrow; for
                // other steps the label from the layout is left as it is.
                if (table_data.get(pos).getSteps().equalsIgnoreCase("1") || table_data.get(pos).getSteps().equalsIgnoreCase("2")
                        || table_data.get(pos).getSteps().equalsIgnoreCase("3")) {
                    holder.date.setText(selectedTime);
                    holder.submit.setText(getString(R.string.dialog_continue).toUpperCase());
                    holder.ll_submit.setVisibility(View.VISIBLE);
                    holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_next_small, 0);
                } else {
                    holder.date.setText(selectedTime);
                    holder.ll_submit.setVisibility(View.VISIBLE);
                }
            } else {
                holder.date.setVisibility(View.GONE);
            }

            // pos is the position at bind time. Each deletion calls notifyDataSetChanged, which
            // rebinds the rows so that their listeners capture fresh positions.
            holder.in_suff.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    inSuffCaseDialog(pos, table_data.get(pos).getCase_id());
                }
            });
            // Runs after the branches above, so the submit area ends up visible for every row
            // whatever its status.
            holder.ll_submit.setVisibility(View.VISIBLE);
            holder.submit.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Remembered so that updateBGVCaseScreen can relabel this exact button when a
                    // step-4 case starts submitting.
                    viewContinue = holder.submit;
                    // Continuing requires the microphone permission; without it only a toast
                    // appears.
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED) {
                        if (!holder.submit.getText().toString().equalsIgnoreCase("submitting")) {
                            // Online cases with a server id that are not redo cases are first
                            // checked with the server through caseServed. Offline, offline-only or
                            // redo cases go straight to the local step logic.
                            if (Utility.checkInternetConnection(getActivity()) && !table_data.get(pos).getCase_id().equals("")
                                    && !table_data.get(pos).getRedo().equals("redo")) {
                                caseServed(table_data.get(pos), pos);
                            } else {
                                afterCaseServed(table_data.get(pos));
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.need_audio_permission), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Deletion asks for confirmation first; only OK removes the case from the device
            // through deleteOfflineCase.
            holder.imgDelete.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
                    alert_dialog.setdata(true, getString(R.string.alert), getString(R.string.do_want_to_delete_case_from_device_bgv), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
                    alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            alert_dialog.dismiss();
                        }
                    });
                    alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            deleteOfflineCase(pos, table_data.get(pos).getCase_id());
                            alert_dialog.dismiss();
                        }
                    });
                    alert_dialog.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            return table_data.size();
        }
    }

    /**
     * Sends the quoted id list to the server. On status 1 its "list" holds the rejected ids, and
     * every local case and its offline images that match one are deleted. A failure response
     * leaves everything unchanged.
     */
    public void removeRejectedCases(String case_ids) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.rejected_cases_list));
        map.put("case_ids", case_ids);
        RetrofitClient.getInstance().apiCall(getActivity(), map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int status = object.getInt("status");
                    ArrayList<String> rejectedIds = new ArrayList<>();
                    if (status == 1) {
                        JSONArray array = object.getJSONArray("list");
                        for (int i=0;i<array.length();i++){
                            // Each entry is turned into a string so that numeric ids from JSON
                            // compare equal to the string case ids held locally.
                            rejectedIds.add(array.get(i).toString());
                        }
                        // For a list [A, B, C] where B is rejected at i = 1, B is removed, i drops
                        // to 0 and the loop's i++ lands on C, which has shifted into index 1.
                        if(createCase.size()>0){
                            for (int i = 0; i < createCase.size(); i++) {
                                if(rejectedIds.contains(createCase.get(i).getCase_id())){
                                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteBGVCaseByCaseId(createCase.get(i).getCase_id(), Pref.getIn().getEmp_id());
                                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesOfflineByCaseId(createCase.get(i).getCase_id());
                                    createCase.remove(i);
                                    // the next case has shifted into index i
                                    i--;
                                    adapter.notifyDataSetChanged();
                                    // The no-data panel is shown without setting no_data_txt here;
                                    // the text keeps whatever it held before.
                                    if(createCase.size()==0){
                                        rl_fullcase.setVisibility(View.GONE);
                                        nodata.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }else{
                            // When the list is already empty, the rejected ids are deleted from
                            // the database only, since there are no rows left to update.
                            for (int i = 0; i < rejectedIds.size(); i++) {
                                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteBGVCaseByCaseId(rejectedIds.get(i),Pref.getIn().getEmp_id());
                                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesOfflineByCaseId(rejectedIds.get(i));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {

            }
        });
    }

    /**
     * Builds a bottom sheet that the user cannot drag or dismiss by tapping outside, opens it
     * expanded, and collects remarks for an insufficient case. Only a non-blank remark passes on
     * to inSuffCaseSubmit; close and cancel just dismiss it. position indexes createCase and is
     * used only in the tracking calls.
     */
    public void inSuffCaseDialog(final int position, final String case_id) {
        try {
            // Wrapped in try so that a tracking failure, such as an index missing from createCase,
            // does not stop the dialog from opening.
            Utility.eventTrack(getActivity(), "BGV Pending Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "BGV Pending Cases Screen|InSuff Case  Button Click|InSuff Case Dialog", createCase.get(position).getCase_id());
        } catch (Exception e) {
            e.printStackTrace();
        }

        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setCancelable(false);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bt_dialog_insuff);
        final EditText remarks = alert_dialog.findViewById(R.id.edt_remarks);
        TextView txtCaseId = alert_dialog.findViewById(R.id.txt_case_id);
        TextView alertTitle = alert_dialog.findViewById(R.id.alert_title);
        final TextView txtOk = alert_dialog.findViewById(R.id.txt_ok);
        final TextInputLayout tl_remark = alert_dialog.findViewById(R.id.tl_remark);
        final LinearLayout llClose = alert_dialog.findViewById(R.id.ll_close);
        TextView txtCancel = alert_dialog.findViewById(R.id.txt_cancel);
        txtCaseId.setText(case_id);
        alertTitle.setText(getString(R.string.bgv_additional_dtl_required));

        // Any edit clears the earlier "enter remarks" error at once.
        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                tl_remark.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        llClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                Utility.eventTrack(getActivity(), "BGV Pending Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "BGV Assigned Cases Screen|InSuff Button Click|InSuff Case Dialog|Cancel Click", createCase.get(position).getCase_id());
            }
        });

        txtCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                Utility.eventTrack(getActivity(), "BGV Pending Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "BGV Assigned Cases Screen|InSuff Button Click|InSuff Case Dialog|Cancel Click", createCase.get(position).getCase_id());
            }
        });

        txtOk.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Utility.eventTrack(getActivity(), "BGV Pending Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "BGV Pending Cases Screen|InSuff Button Click|InSuff Case Dialog|Ok Click", createCase.get(position).getCase_id());
                // Trimming rejects remarks made only of whitespace, but the untrimmed text is what
                // gets submitted.
                if (remarks.getText().toString().trim().length() == 0) {
                    tl_remark.setError(getString(R.string.please_enter_remarks));
                } else {
                    alert_dialog.dismiss();
                    inSuffCaseSubmit(position, case_id, remarks.getText().toString());
                }
            }
        });
        // Showing a dialog for a finishing activity is skipped, so no window is attached to an
        // activity that is going away.
        if (!getActivity().isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Shows a blocking loader, then posts the case id and remarks. Status 1 removes the case from
     * the device through deleteOfflineCase, 90 forces a logout and any other status goes to the
     * shared error handler. The loader is dismissed in every outcome: in finally on success and
     * directly on failure.
     */
    public void inSuffCaseSubmit(final int position, String caseid, String remarks) {
        final HashMap<String, String> map = new HashMap<>();
        if (Pref.getIn().isIsMnova()) {
            showProgressDialogInternal(getString(R.string.myservice_submiting_case_mnova) + "...", 0);
        } else {
            showProgressDialogInternal(getString(R.string.myservice_submiting_case) + "...", 0);
        }
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.bgv_insuff_submit_remarks));
        map.put("case_id", caseid);
        map.put("remarks", remarks);
        RetrofitClient.getInstance().apiCall(getActivity(), map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int status = object.getInt("status");
                    if (status == 1) {
                        deleteOfflineCase(position, caseid);
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(getActivity(), object.getString("popup_header"), object.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(getActivity(), status, object);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogInternal();
                }
            }

            @Override
            public void onFailure(String res) {
                new Validation().showErrorAlert(getString(R.string.bgv_insufficient_cases), res, getActivity(), null, null);
                dismissDialogInternal();
            }
        });
    }

    /**
     * Either value of i shows the same loader with the given message. Exceptions are printed, not
     * thrown, so callers can call it without checks.
     */
    void showProgressDialogInternal(String message, int i) {
        try {
            if (i == 0) {
                Utility.showProgressDialog_Loader(getActivity(), message, "");
            } else {
                Utility.showProgressDialog_Loader(getActivity(), message, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loader is left alone while the activity finishes. An exception, including one from a
     * detached fragment whose activity is null, is caught and printed.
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
     * Picks the screen that follows the case's current step from the screen_N keys present in
     * template_data, then stores the new step and screen flags through updateBGVCaseScreen. For
     * example, step "1" with only screen_4 present becomes step "3" with flags (s1, s2, s3, true),
     * which opens the screen-4 flow. When no later screen exists, the step becomes "4" with s3 and
     * s4 false. Step "4" submits at once when online, and any other step value does nothing.
     */
    void afterCaseServed(BGVCreateCase bgvCreateCase) {
        if (bgvCreateCase.getSteps().equalsIgnoreCase("1")) {
            try {
                // Unparseable template_data throws JSONException, which is printed, and the case
                // stays where it was.
                JSONObject object = new JSONObject(bgvCreateCase.getTemplate_data());
                if (object.has("screen_2")) {
                    bgvCreateCase.setSteps("1");
                    updateBGVCaseScreen(bgvCreateCase, getActivity(), "1", bgvCreateCase.getCase_id(), bgvCreateCase.isScreen_1_flag(), true, true, true);
                } else if (object.has("screen_3")) {
                    bgvCreateCase.setSteps("2");
                    updateBGVCaseScreen(bgvCreateCase, getActivity(), "2", bgvCreateCase.getCase_id(), bgvCreateCase.isScreen_1_flag(), bgvCreateCase.isScreen_2_flag(), true, true);
                } else if (object.has("screen_4")) {
                    bgvCreateCase.setSteps("3");
                    updateBGVCaseScreen(bgvCreateCase, getActivity(), "3", bgvCreateCase.getCase_id(), bgvCreateCase.isScreen_1_flag(), bgvCreateCase.isScreen_2_flag(), bgvCreateCase.isScreen_3_flag(), true);
                } else {
                    // No later screen remains, so the case becomes ready for submission;
                    // updateBGVCaseScreen then starts the background upload for step "4".
                    bgvCreateCase.setSteps("4");
                    updateBGVCaseScreen(bgvCreateCase, getActivity(), "4", bgvCreateCase.getCase_id(), bgvCreateCase.isScreen_1_flag(), bgvCreateCase.isScreen_2_flag(), false, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bgvCreateCase.getSteps().equalsIgnoreCase("2")) {
            try {
                JSONObject object = new JSONObject(bgvCreateCase.getTemplate_data());
                if (object.has("screen_3")) {
                    bgvCreateCase.setSteps("2");
                    updateBGVCaseScreen(bgvCreateCase, getActivity(), "2", bgvCreateCase.getCase_id(), bgvCreateCase.isScreen_1_flag(), bgvCreateCase.isScreen_2_flag(), true, true);
                } else if (object.has("screen_4")) {
                    bgvCreateCase.setSteps("3");
                    updateBGVCaseScreen(bgvCreateCase, getActivity(), "3", bgvCreateCase.getCase_id(), bgvCreateCase.isScreen_1_flag(), bgvCreateCase.isScreen_2_flag(), bgvCreateCase.isScreen_3_flag(), true);
                } else {
                    bgvCreateCase.setSteps("4");
                    updateBGVCaseScreen(bgvCreateCase, getActivity(), "4", bgvCreateCase.getCase_id(), bgvCreateCase.isScreen_1_flag(), bgvCreateCase.isScreen_2_flag(), false, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bgvCreateCase.getSteps().equalsIgnoreCase("3")) {
            try {
                JSONObject object = new JSONObject(bgvCreateCase.getTemplate_data());
                if (object.has("screen_4")) {
                    bgvCreateCase.setSteps("3");
                    updateBGVCaseScreen(bgvCreateCase, getActivity(), "3", bgvCreateCase.getCase_id(), bgvCreateCase.isScreen_1_flag(), bgvCreateCase.isScreen_2_flag(), bgvCreateCase.isScreen_3_flag(), true);
                } else {
                    bgvCreateCase.setSteps("4");
                    updateBGVCaseScreen(bgvCreateCase, getActivity(), "4", bgvCreateCase.getCase_id(), bgvCreateCase.isScreen_1_flag(), bgvCreateCase.isScreen_2_flag(), false, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (bgvCreateCase.getSteps().equalsIgnoreCase("4")) {
            // A case already at step 4 skips the database update and starts the upload directly.
            // Offline, it refreshes service parameters and shows a no-internet toast.
            if (Utility.checkInternetConnection(getActivity())) {
                SaveOffline.callTable_Cases(getActivity(), bgvCreateCase.getCase_id(), bgvCreateCase.getRowid() + "");
            } else {
                Utility.serviceParams(getActivity());
                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes the step, the current date, the four screen flags and "n" to the case row on the io
     * scheduler, then on the main thread acts on bgvCreateCase.getSteps(), not on the step
     * argument. Callers must set both to the same value first, as afterCaseServed does. A failed
     * write shows a toast and navigates nowhere.
     */
    public void updateBGVCaseScreen(BGVCreateCase bgvCreateCase, Context context, String step, String case_id, boolean s1, boolean s2, boolean s3, boolean s4) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // An offline-only case has no server id, so only its own row is updated, by row id.
                if (case_id.equals("")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOfflineByRowId(step, Utility.getCurrentDate(), bgvCreateCase.getRowid(), "n", s1, s2, s3, s4, Pref.getIn().getEmp_id(), Utility.getCurrentDate());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(step, Utility.getCurrentDate(), case_id, "n", s1, s2, s3, s4, Pref.getIn().getEmp_id(), Utility.getCurrentDate());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The tracking label uses the row id when the case has no server id, so
                        // offline-only cases are still told apart.
                        if (bgvCreateCase.getSteps().equalsIgnoreCase("1")) {
                            Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| In Progress| Continue Click | " + "Screen 2", bgvCreateCase.getCase_id().equalsIgnoreCase("") ? bgvCreateCase.getRowid() + "" : bgvCreateCase.getCase_id());
                            // Step "1" reopens the screen-2 flow with the template and both sets
                            // of saved field values, so the user resumes with earlier input.
                            Intent intent = new Intent(getActivity(), BGVNewCaseStep2Activity.class);
                            intent.putExtra("template_id", bgvCreateCase.getTemplate_id());
                            intent.putExtra("template_data", bgvCreateCase.getTemplate_data());
                            intent.putExtra("case_id", bgvCreateCase.getCase_id());
                            intent.putExtra("rowid", bgvCreateCase.getRowid());
                            intent.putExtra("field_values", bgvCreateCase.getField_values());
                            intent.putExtra("field_values_new", bgvCreateCase.getField_values_new());
                            startActivity(intent);
                        } else if (bgvCreateCase.getSteps().equalsIgnoreCase("2")) {
                            Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| In Progress| Continue Click | " + "Screen 3", bgvCreateCase.getCase_id().equalsIgnoreCase("") ? bgvCreateCase.getRowid() + "" : bgvCreateCase.getCase_id());
                            // Step "2" opens the step-3 screen. A null case id is sent as "" so
                            // that the receiving screen gets a non-null string.
                            Intent intent = new Intent(getActivity(), BGVNewCaseStep3Activity.class);
                            intent.putExtra("template_id", bgvCreateCase.getTemplate_id());
                            intent.putExtra("field_values", bgvCreateCase.getField_values());
                            intent.putExtra("field_values_new", bgvCreateCase.getField_values_new());
                            intent.putExtra("template_data", bgvCreateCase.getTemplate_data());
                            intent.putExtra("case_id", bgvCreateCase.getCase_id() != null ? bgvCreateCase.getCase_id() : "");
                            intent.putExtra("rowid", bgvCreateCase.getRowid());
                            intent.putExtra("screen1_flag", bgvCreateCase.isScreen_1_flag());
                            intent.putExtra("field_values", bgvCreateCase.getField_values());
                            intent.putExtra("screen2_flag", bgvCreateCase.isScreen_2_flag());
                            startActivity(intent);
                        } else if (bgvCreateCase.getSteps().equalsIgnoreCase("3")) {
                            Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| In Progress| Continue Click | " + "Screen 4", bgvCreateCase.getCase_id().equalsIgnoreCase("") ? bgvCreateCase.getRowid() + "" : bgvCreateCase.getCase_id());
                            // Step "3" reuses the step-2 screen; the fromscreen extra "screen4"
                            // together with the three screen flags selects the screen-4 stage
                            // there.
                            Intent intent = new Intent(getActivity(), BGVNewCaseStep2Activity.class);
                            intent.putExtra("template_id", bgvCreateCase.getTemplate_id());
                            intent.putExtra("template_data", bgvCreateCase.getTemplate_data());
                            intent.putExtra("case_id", bgvCreateCase.getCase_id());
                            intent.putExtra("rowid", bgvCreateCase.getRowid());
                            intent.putExtra("field_values", bgvCreateCase.getField_values());
                            intent.putExtra("field_values_new", bgvCreateCase.getField_values_new());
                            intent.putExtra("fromscreen", "screen4");
                            intent.putExtra("field_values", bgvCreateCase.getField_values());
                            intent.putExtra("screen1_flag", bgvCreateCase.isScreen_1_flag());
                            intent.putExtra("screen2_flag", bgvCreateCase.isScreen_2_flag());
                            intent.putExtra("screen3_flag", bgvCreateCase.isScreen_3_flag());
                            startActivity(intent);
                        } else if (bgvCreateCase.getSteps().equalsIgnoreCase("4")) {
                            // Step "4" needs a connection. Relabelling the tapped button makes the
                            // row's tap handler ignore repeat taps while the upload runs.
                            if (Utility.checkInternetConnection(getActivity())) {
                                if (null != viewContinue) {
                                    viewContinue.setText(getString(R.string.submitting));
                                }
                                SaveOffline.callTable_Cases(getActivity(), bgvCreateCase.getCase_id(), bgvCreateCase.getRowid() + "");
                                Toast.makeText(getActivity(), getString(R.string.background_submission_started_check_pending_cases), Toast.LENGTH_SHORT).show();
                                Utility.eventTrack(getActivity(), "BGV Pending Cases", "BGV Pending Cases| In Progress| Continue Click | " + "Background Submit", bgvCreateCase.getCase_id().equalsIgnoreCase("") ? bgvCreateCase.getRowid() + "" : bgvCreateCase.getCase_id());
                            } else {
                                Utility.serviceParams(getActivity());
                                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        // Both branches show the same message.
                        if (Pref.getIn().isIsMnova()) {
                            Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Asks the server whether this case may continue, sending its id and redo value. Status 1 goes
     * on to afterCaseServed, 90 forces a logout and 19 shows the server's details in a dialog
     * whose OK removes the case locally. Any other status goes to the shared error handler, and a
     * failure shows an error alert.
     */
    public void caseServed(final BGVCreateCase bgvCreateCase, final int pos) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("case_id", bgvCreateCase.getCase_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("is_redo", bgvCreateCase.getRedo());
        map.put("action", getResources().getString(R.string.bgv_case_served));
        RetrofitClient.getInstance().apiCall(getActivity(), map, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int status = object.getInt("status");
                    if (status == 1) {
                        try {
                            afterCaseServed(bgvCreateCase);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(getActivity(), object.getString("popup_header"), object.getString("popup_description"));
                    } else if (status == 19) {
                        try {
                            alertSyncDialog(getString(R.string.alert), object.getString("details"), pos, bgvCreateCase);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new Validation().showErrorAlert(getString(R.string.case_served), e.getMessage(), getActivity(), null, null);
                        }
                    } else {
                        Utility.apiErrorStatusRes(getActivity(), status, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                new Validation().showErrorAlert(getString(R.string.case_served), res, getActivity(), null, null);
            }
        });
    }

    /**
     * Shows the server's message with only an OK action wired to a result. Closing just dismisses,
     * while OK dismisses and then deletes the case from the device at position pos.
     */
    public void alertSyncDialog(String title, String message, final int pos, final BGVCreateCase bgvCreateCase) {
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
                deleteOfflineCase(pos, bgvCreateCase.getCase_id());
            }
        });
        alert_dialog.show();
    }

    /**
     * Deletes the case (and, for a case with a server id, its offline images) on the io scheduler,
     * then removes index pos from the list on the main thread. pos is the adapter position
     * captured when the row was bound. An empty list triggers a reload so the empty state is
     * shown. The host activity must be a BGVPendingCasesActivity for the count refresh.
     */
    public void deleteOfflineCase(final int pos, final String case_id) {
        // An offline-only case has no server id: only the row at pos is deleted, by its row id,
        // since an empty case id would match every other offline-only case and image.
        final int rowid = createCase.get(pos).getRowid();
        // rowid is read on the calling thread before anything changes the list, so the io action
        // never touches createCase.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (case_id.equals("")) {
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteBGVCaseByRowId(rowid, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteBGVCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesOfflineByCaseId(case_id);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // Removes by index, so pos must still point at this case; a list reloaded
                        // or shortened since binding would remove a different row.
                        createCase.remove(pos);
                        adapter.notifyDataSetChanged();
                        // Reloading an empty list routes through getCIPCases' empty branch, which
                        // sets the no-cases text as well as the panel visibility.
                        if (createCase.size() == 0) {
                            getCIPCases();
                        }
                        ((BGVPendingCasesActivity) getActivity()).updateCounts();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Asks the server to delete the case. Status 1 removes it locally. Status 17 shows the
     * server's details followed by a delete-from-device question, and OK then removes the case
     * locally. 90 forces a logout and any other status goes to the shared error handler.
     */
    public void deleteApi(final BGVCreateCase bgvCreateCase, final int pos) {
        final HashMap<String, String> map = new HashMap<>();
        map.put("case_id", bgvCreateCase.getCase_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.casedeletion));
        RetrofitClient.getInstance().apiCall(getActivity(), map, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int status = object.getInt("status");
                    if (status == 1) {
                        try {
                            deleteOfflineCase(pos, bgvCreateCase.getCase_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(getActivity(), object.getString("popup_header"), object.getString("popup_description"));
                    } else if (status == 17) {
                        final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
                        alert_dialog.setdata(false, getString(R.string.alert), object.getString("details") + getString(R.string.do_want_to_delete_case_from_device), "", getResources().getString(R.string.ok));
                        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                alert_dialog.dismiss();
                            }
                        });
                        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View view) {
                                deleteOfflineCase(pos, bgvCreateCase.getCase_id());
                                alert_dialog.dismiss();
                            }
                        });
                        alert_dialog.show();

                    } else {
                        Utility.apiErrorStatusRes(getActivity(), status, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String res) {
                new Validation().showErrorAlert("Delete Case", res, getActivity(), null, null);
            }
        });
    }

    /**
     * Parses a dd-MM-yyyy HH:mm:ss string and reformats it with requiredPattern; both formats use
     * the default locale and time zone, so the time is not shifted. With the pattern dd-MM-yyyy
     * hh:mm a, a time of 14:30:00 becomes 02:30 PM. Any parse failure or other exception returns
     * "".
     */
    public String getDateByCustomFormat(String getDate, String requiredPattern) {
        String strActualDate = "";
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        SimpleDateFormat outDate = new SimpleDateFormat(requiredPattern);
        Date myDate = null;
        try {
            myDate = sdf.parse(getDate);
            Date newDate = new Date(myDate.getTime());
            strActualDate = outDate.format(newDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strActualDate;
    }

    /**
     * Adds 8 * 60 * 60000 = 28,800,000 ms, which is eight hours, to the parsed time before
     * formatting it as dd-MM-yyyy hh:mm a. A time of 20:00:00 thus moves to 04:00 AM of the
     * following day. A ParseException returns "".
     */
    public String getPreviousDate(String actualDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        SimpleDateFormat outDate = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        Date myDate = null, newDate = null;
        String strActualDate = "";
        try {
            myDate = sdf.parse(actualDate);
            newDate = new Date(myDate.getTime() + (8 * 60 * 60000));
            strActualDate = outDate.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strActualDate;
    }

    // Ignores a click that follows the previous one within MIN_CLICK_INTERVAL milliseconds
    public abstract class OnSingleClickListener implements View.OnClickListener {
        /**
         * Each listener instance keeps its own timer, so rapid taps are filtered per listener; a
         * rebind creates new listeners and starts their timing afresh.
         */
        private static final long MIN_CLICK_INTERVAL = 600;
        /**
         * Starts at 0, so the first click passes as long as device uptime is above 600 ms.
         */
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            // Uptime does not jump when the user changes the wall clock, so the interval cannot go
            // negative.
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // Updated even for ignored clicks, so a steady stream of taps keeps being ignored.
            // Taps at 1000, 1400 and 1800 ms fire only the first, since each gap of 400 ms is no
            // more than 600.
            mLastClickTime = currentClickTime;

            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }
}
