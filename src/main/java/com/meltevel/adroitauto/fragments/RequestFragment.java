/*
 * Shows the signed-in employee's requested cases, read from the local database, in a list and
 * keeps that list in step with the server. getRequestedCases loads the rows off the main thread
 * and fills the adapter, then get_submittedCases asks the server which cases are already submitted
 * and removes those rows locally. The field createCase is the same list object the adapter shows,
 * so every removal from it must be followed by an adapter notify. Row actions run through a
 * debounced click listener: deleting goes to the server first when the case has a server id, and
 * the menu can copy, share or resend the customer link.
 */
package com.meltevel.adroitauto.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.SubmittedCases;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RequestFragment extends Fragment {

    /**
     * The list the adapter wraps by reference, so removing from it changes what the RecyclerView
     * shows.
     */
    List<CreateCase> createCase;
    RecyclerAdapterForOffline adapter;
    LinearLayout rl_fullcase, nodata;
    RecyclerView recyclerView;
    TextView no_data_txt;
    protected SharedPreferences preferences;
    /**
     * isStarted and isVisible together gate loading: whichever of onStart or setUserVisibleHint
     * happens second triggers getRequestedCases, so the query runs only when the tab is both
     * started and visible.
     */
    private boolean isStarted;
    private boolean isVisible;

    public RequestFragment() {
        // Required empty public constructor
    }


    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set before the visibility check so a later setUserVisibleHint(true) sees the started
        // state.
        isStarted = true;
        Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Requested", "");
        if (isVisible) {
            getRequestedCases();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Store visibility first so onStart can reload when the tab was made visible before it
        // started.
        isVisible = isVisibleToUser;
        if (isVisibleToUser && isStarted) {
            getRequestedCases();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.offline_fragment, container, false);
        rl_fullcase = v.findViewById(R.id.rl_pending);
        nodata = v.findViewById(R.id.rl_nodata);


        recyclerView = v.findViewById(R.id.recycler_view);
        no_data_txt = v.findViewById(R.id.error);
        return v;
    }


    /**
     * Runs the DAO query for this employee on an io thread, because subscribeOn applies to the
     * fromAction body; observeOn moves onComplete to the main thread where views can be touched.
     * Each call replaces createCase with a fresh list and builds a new adapter over it.
     */
    public void getRequestedCases() {
        Completable.fromAction(() -> {
                    createCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getRequestedCases(Pref.getIn().getEmp_id());
                }
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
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
                        // With rows, the list is shown and the submitted-case check starts;
                        // get_submittedCases runs only here, after the adapter exists, because it
                        // calls adapter.notifyDataSetChanged.
                        if (createCase.size() > 0) {
                            rl_fullcase.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                            adapter = new RecyclerAdapterForOffline(createCase);
                            recyclerView.setLayoutManager(layoutManager);
                            recyclerView.setAdapter(adapter);
                            recyclerView.setNestedScrollingEnabled(false);
                            get_submittedCases();
                        } else {
                            // With no rows, only the no-data panel and its text are set; the list
                            // panel's visibility is left as it was.
                            nodata.setVisibility(View.VISIBLE);
                            no_data_txt.setText(getString(R.string.no_cases));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });


    }

    /**
     * Builds a bottom sheet that cannot be dragged and opens fully expanded. Copy link passes
     * resend 0 and resend link passes 1 to resendCopyLinkApi; each dismisses the sheet before the
     * request starts.
     */
    public void showMenu(CreateCase createCase) {
        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.dialog_request_fg_menu);
        TextView txt_resend_link = alert_dialog.findViewById(R.id.txt_resend_link);
        TextView txt_copy_link = alert_dialog.findViewById(R.id.txt_copy_link);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        txt_copy_link.setOnClickListener(new RequestFragment.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                resendCopyLinkApi(createCase.getCase_id(), 0);
            }
        });
        txt_resend_link.setOnClickListener(new RequestFragment.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                resendCopyLinkApi(createCase.getCase_id(), 1);
            }
        });
        ll_close.setOnClickListener(new RequestFragment.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        // The sheet is shown only while the host activity exists and is not finishing, as a dialog
        // cannot be attached to a finishing window.
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                alert_dialog.show();
            }
        }
    }

    /**
     * Sends one request whose resend_link flag picks the outcome: with status 1, resend 1 shows
     * the server message in an alert, and resend 0 opens a share chooser with the returned url as
     * plain text. Status 90 shows a forced-logout popup built from popup_header and
     * popup_description; any other status goes to Utility.apiErrorStatusRes.
     */
    public void resendCopyLinkApi(String case_id, int resend) {
        HashMap<String, String> map = new HashMap<>();
        map.put("case_id", case_id);
        map.put("employee_id", Pref.getIn().getEmp_id());
        // The int is sent as text, so 0 becomes "0" and 1 becomes "1".
        map.put("resend_link", resend + "");
        map.put("action", getResources().getString(R.string.customer_service_link));
        RetrofitClient.getInstance().apiCall(getActivity(), map, true, new APIResponse() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        if (resend == 1) {
                            alertMessageDialog(getActivity().getString(R.string.alert), jsonObject.getString("msg"));
                        } else {
                            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing Link");
                            sharingIntent.putExtra(Intent.EXTRA_TEXT, jsonObject.getString("url"));
                            getActivity().startActivity(Intent.createChooser(sharingIntent, "Share Link"));
                        }
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(getActivity(), status, jsonObject);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                // The failure alert is skipped when the fragment is detached, since getString and
                // the dialog both need the activity.
                if (getActivity() != null) {
                    Validation validation = new Validation();
                    validation.showErrorAlert(getString(R.string.alert), message, getActivity(), null, null);
                }
            }
        });
    }

    /**
     * Deletes a case by its local row id: the case row for this employee and its offline images
     * are removed on an io thread, then on the main thread the item at pos is removed from
     * createCase and the list redrawn. pos must still index the same case in createCase when
     * onComplete runs.
     */
    public void deleteOfflineCase(int pos, int row_id) {

        Completable.fromAction(() -> {
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByRowID(row_id, Pref.getIn().getEmp_id());
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesOfflineByRowId("" + row_id);
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        try {

                            if (getActivity() != null) {

                                createCase.remove(pos);
                                // notifyDataSetChanged rebinds every row, so the positions
                                // captured by row click listeners are refreshed after the removal.
                                adapter.notifyDataSetChanged();
                                // Reloading when the list becomes empty lets getRequestedCases
                                // switch to the no-data panel.
                                if (createCase.size() == 0) {
                                    getRequestedCases();
                                }

                                // updateCounts is reached by casting the host to
                                // InternalTabsActivity; a failing cast or call is printed and the
                                // local delete still stands.
                                try {
                                    ((InternalTabsActivity) getActivity()).updateCounts();
                                } catch (Exception f) {
                                    f.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Asks the server to delete a case that has a server id; only status 1 goes on to the local
     * delete by row id, so a refused deletion leaves the local row and list untouched. Status 90
     * and other statuses are handled as in resendCopyLinkApi.
     */
    public void deleteApi(CreateCase createCase, int pos) {
        HashMap<String, String> map = new HashMap<>();
        map.put("case_id", createCase.getCase_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.casedeletion));
        RetrofitClient.getInstance().apiCall(getActivity(), map, true, new APIResponse() {
            @Override
            public void onSuccess(String data) {
                try {

                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        try {
                            deleteOfflineCase(pos, createCase.getRowid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(getActivity(), status, jsonObject);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                if (getActivity() != null) {
                    Validation validation = new Validation();
                    // The alert title depends on the stored case name: with an empty name it is
                    // the add_case string, otherwise the add string followed by a space and that
                    // name.
                    if (Pref.getIn().getCaseName().equals("")) {
                        validation.showErrorAlert(getString(R.string.add_case), message, getActivity(), null, null);

                    } else {
                        validation.showErrorAlert(getString(R.string.add) + " " + (Pref.getIn().getCaseName().equals("") ? getActivity().getString(R.string.case_text) : Pref.getIn().getCaseName()), message, getActivity(), null, null);

                    }
                }

            }
        });
    }

    /**
     * Reparses a date stored as day-month-year with 24-hour time into the caller's pattern. For
     * example "05-03-2021 14:30:00" with "dd-MM-yyyy hh:mm a" gives "05-03-2021 02:30" followed by
     * the default locale's afternoon marker. Text that does not parse, including null, is caught
     * and gives an empty string.
     */
    public String getDateByCustomFormat(String date, String expectedFormat) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        // Change the format to the expected date format
        @SuppressLint("SimpleDateFormat") SimpleDateFormat targetFormat = new SimpleDateFormat(expectedFormat);
        try {
            Date newDate = originalFormat.parse(date);
            Date newDate1 = new Date(newDate.getTime());
            return targetFormat.format(newDate1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Requests up to 500 submitted cases for the employee with an empty page value. Every local
     * requested case whose case_id matches a returned proposal_id is removed locally, since it no
     * longer belongs in the requested list.
     */
    public void get_submittedCases() {
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.submitted_cases));
        map.put("page", "");
        map.put("no_of_records", "500");
        RetrofitClient.getInstance().apiCall(getActivity(), map, false, new APIResponse() {
            @Override
            public void onSuccess(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int status = jsonObject.getInt("status");
                    List<String> submittedCases = new ArrayList<>();
                    // The cases array is read before status is checked, so a reply without it
                    // jumps to the catch block and nothing is removed.
                    JSONArray proposal_ids = jsonObject.getJSONArray("cases");
                    if (status == 1) {
                        for (int i = 0; i < proposal_ids.length(); i++) {
                            SubmittedCases case_history = new SubmittedCases();
                            case_history = new Gson().fromJson(proposal_ids.getString(i), SubmittedCases.class);
                            submittedCases.add(case_history.getProposal_id());

                        }

                        // Removing while indexing forward needs the step back. With [A, B, C]
                        // where A and B are submitted: at m 0 A is removed giving [B, C], m drops
                        // to -1 and returns to 0, B is removed giving [C], m returns to 0 and C is
                        // kept.
                        for (int m = 0; m < createCase.size(); m++) {
                            if (submittedCases.contains(createCase.get(m).getCase_id())) {
                                // The database delete runs asynchronously by case id, while the
                                // in-memory removal right after it happens at once, so the list
                                // changes before the database does.
                                deleteOfflineCase(createCase.get(m).getCase_id());
                                createCase.remove(m);
                                // stay on this index, the next case has moved into it
                                m--;
                                adapter.notifyDataSetChanged();
                                // With the list emptied here the panels are switched directly
                                // instead of reloading.
                                if (createCase.size() == 0) {
                                    rl_fullcase.setVisibility(View.GONE);
                                    nodata.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
            }
        });
    }


    /**
     * Removes a case and its offline images by server case id on an io thread, then refreshes the
     * tab counts through the host activity on the main thread if the fragment is still attached.
     */
    public void deleteOfflineCase(String case_id) {

        Completable.fromAction(() -> {
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesOfflineByCaseId(case_id);

                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        if (getActivity() != null) {
                            ((InternalTabsActivity) getActivity()).updateCounts();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Binds each CreateCase to an adb_offline_list row; table_data is the fragment's createCase
     * list, not a copy, so the fragment's removals are what this adapter shows.
     */
    public class RecyclerAdapterForOffline extends RecyclerView.Adapter<RecyclerAdapterForOffline.MyViewHolder> {

        private List<CreateCase> table_data;

        public RecyclerAdapterForOffline(List<CreateCase> table_data) {
            this.table_data = table_data;
        }

        @Override
        public RecyclerAdapterForOffline.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adb_offline_list, parent, false);
            return new RecyclerAdapterForOffline.MyViewHolder(itemView);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onBindViewHolder(final RecyclerAdapterForOffline.MyViewHolder holder, @SuppressLint("RecyclerView") final int pos) {


            // An empty case id marks a case that only exists locally, so the label reads as an
            // offline id and the local row id is shown in its place.
            if (table_data.get(pos).getCase_id().equals("")) {
                holder.chasislabel.setText(getString(R.string.offline_id));
                holder.caseID.setText(table_data.get(pos).getRowid() + "");
            } else {
                // For server cases a non-empty secondary id is shown in preference to the case id,
                // and the label text depends on the isMnova preference.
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

            holder.customer.setText(table_data.get(pos).getCp_name());
            holder.cusMobile.setText(table_data.get(pos).getCp_mobile());
            holder.veh.setText(table_data.get(pos).getMmv_name());
            holder.reg_num.setText(table_data.get(pos).getReg_num());


            // ll_submit is made visible and then hidden again two lines later, so for every status
            // the submit area ends up hidden; only the registration-date row stays shown.
            holder.ll_submit.setVisibility(View.VISIBLE);
            holder.createdDate_reg_ll.setVisibility(View.VISIBLE);
            holder.createdDate_ll.setVisibility(View.GONE);
            holder.ll_submit.setVisibility(View.GONE);
            // Only statuses 11, 12 and 13 fill the date and submit text; status 1 and any other
            // value leave whatever a recycled holder last showed in those views.
            if (!table_data.get(pos).getStatus().equals("1")) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                if (table_data.get(pos).getStatus().equals("13")) {
                    holder.date.setText(getDateByCustomFormat(table_data.get(pos).getC_date(), "dd-MM-yyyy hh:mm a"));
                    holder.submit.setText(getString(R.string.resend_sms));
                    holder.ll_submit.setVisibility(View.GONE);

                } else if (table_data.get(pos).getStatus().equals("11")) {
                    holder.date.setText(getDateByCustomFormat(table_data.get(pos).getC_date(), "dd-MM-yyyy hh:mm a"));
                    holder.submit.setText(getString(R.string.resend_request));
                    holder.ll_submit.setVisibility(View.GONE);

                } else if (table_data.get(pos).getStatus().equals("12")) {
                    holder.date.setText(getDateByCustomFormat(table_data.get(pos).getC_date(), "dd-MM-yyyy hh:mm a"));
                    holder.submit.setText(getString(R.string.resend_request));
                    holder.ll_submit.setVisibility(View.GONE);

                }

            }
            // Cases at step 3 or 4 cannot be deleted from this list, so the delete icon is hidden
            // for them.
            if (table_data.get(pos).getSteps().equalsIgnoreCase("3") || table_data.get(pos).getSteps().equalsIgnoreCase("4")) {
                holder.imgDelete.setVisibility(View.GONE);
            } else {
                holder.imgDelete.setVisibility(View.VISIBLE);
            }
            // The delete flow logs the tap and the popup, then asks for confirmation; each log
            // uses the case id, or the row id when the case id is empty.
            holder.imgDelete.setOnClickListener(new RequestFragment.OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Requested| Delete icon Click", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? "" + table_data.get(pos).getRowid() : table_data.get(pos).getCase_id());
                    Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Requested| Delete icon Click|Delete Popup", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? "" + table_data.get(pos).getRowid() : table_data.get(pos).getCase_id());

                    Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
                    alert_dialog.setdata(true, getString(R.string.alert), getString(R.string.do_want_to_delete), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
                    alert_dialog.btn_close.setOnClickListener(new RequestFragment.OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            alert_dialog.dismiss();
                            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Requested| Delete icon Click|Delete Popup| Cancel Click", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? "" + table_data.get(pos).getRowid() : table_data.get(pos).getCase_id());
                        }

                    });

                    alert_dialog.btn_ok.setOnClickListener(new RequestFragment.OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View view) {
                            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Requested| Delete icon Click|Delete Popup| Ok Click", table_data.get(pos).getCase_id().equalsIgnoreCase("") ? "" + table_data.get(pos).getRowid() : table_data.get(pos).getCase_id());
                            // A case with no server id is deleted locally only; one with a server
                            // id must be deleted on the server first through deleteApi.
                            if (table_data.get(pos).getCase_id().equals("")) {
                                deleteOfflineCase(pos, table_data.get(pos).getRowid());
                            } else {
                                deleteApi(table_data.get(pos), pos);
                            }
                            alert_dialog.dismiss();
                        }

                    });
                    alert_dialog.show();

                }
            });

            // The link menu applies only to status 13 rows, the same status that labels its button
            // as resend SMS.
            if (table_data.get(pos).getStatus().equals("13")) {
                holder.imgMenu.setVisibility(View.VISIBLE);
            } else {
                holder.imgMenu.setVisibility(View.GONE);
            }

            // This listener is the utils OnSingleClickListener class, not the inner one defined
            // below, so its click rules come from that class.
            holder.imgMenu.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showMenu(table_data.get(pos));
                }
            });
        }

        @Override
        public int getItemCount() {
            return table_data.size();
        }


        /**
         * Holds the row views found once per inflated row so binding does not search the layout
         * again; several of them are never set during binding.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, imgMenu, imgDelete;
            TextView reg_num, id, chasislabel, customer, cusMobile, caseID, veh, date, headpending;
            MaterialButton submit;
            View headerView;
            LinearLayout createdDate_reg_ll, createdDate_ll, ll_submit;

            public MyViewHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.thumb);
                chasislabel = view.findViewById(R.id.chasislabel);
                customer = view.findViewById(R.id.cusName);
                cusMobile = view.findViewById(R.id.cusNumber);
                submit = view.findViewById(R.id.submit);
                veh = view.findViewById(R.id.vehiclename);
                caseID = view.findViewById(R.id.caseID);
                reg_num = view.findViewById(R.id.reg_num);
                date = view.findViewById(R.id.createdDate_reg);
                imgDelete = view.findViewById(R.id.delete);
                imgMenu = view.findViewById(R.id.imgMenu);
                headpending = view.findViewById(R.id.pending);
                headerView = view.findViewById(R.id.pendingView2);
                createdDate_reg_ll = view.findViewById(R.id.createdDate_reg_ll);
                createdDate_ll = view.findViewById(R.id.createdDate_ll);
                ll_submit = view.findViewById(R.id.ll_submit);
            }

        }
    }

    /**
     * Drops a click that arrives within 600 ms of the previous one, counting dropped clicks too:
     * taps at 1000, 1400 and 1900 ms give gaps of 400 and 500, so only the first reaches
     * onSingleClick. SystemClock.uptimeMillis is used, so changes to the wall clock do not affect
     * the gap.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 600;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The time is stored before the check, so steady taps under 600 ms apart keep being
            // dropped until a pause longer than that.
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }

    /**
     * Shows a one-button alert: the cancel label is empty and the first setdata argument is false,
     * and both buttons and the back key simply dismiss it.
     */
    public void alertMessageDialog(String title, final String msg) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
        alert_dialog.setdata(false, title, msg, "", getResources().getString(R.string.ok));
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }

        });

        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }

        });

        // Returning true for the back key consumes it after dismissing; other keys return false
        // and keep their default handling.
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });

        // As in showMenu, the alert is shown only while the activity exists and is not finishing.
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                alert_dialog.show();
            }
        }
    }
}
