/*
 * Lists the auto-allocated case notifications stored locally for the signed-in employee and lets
 * the user view a case's details, accept it, or reject it with a reason. getSyncCases reads the
 * rows on a background thread, then installs the list and a new adapter on the main thread. Each
 * row's buttons lead to acceptRejectApiCal, with reject first going through a reason sheet. On a
 * success status the case is deleted from the local database and from the list by its position.
 * The adapter, the dialogs and the API callback all share autoCaseNotificationsList and index into
 * it by position, so that list must not be changed without notifying the adapter.
 */
package com.meltevel.adroitauto.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.AssignedCasesActivity;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AutoCaseNotifications;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.AutoCaseDataPOJO;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoCasesFragment extends Fragment {

    ProgressBar  progressBar;
    /**
     * Null until the first local read completes, and replaced by a new list on every later read;
     * rows, clicks and the API callback all index into it by adapter position.
     */
    List<AutoCaseNotifications> autoCaseNotificationsList;
    RecyclerView recyclerView;
    LinearLayout rl_nodata;
    LinearLayoutManager layoutManager;
    NotificationAdapter adapter;
    TextView txtError;
    /**
     * When this is true, onCreateView skips its initial load.
     */
    boolean scrollDetect ;
    /**
     * Together these gate reloads: onStart loads only if the page is already visible, and
     * setUserVisibleHint loads only if the fragment is already started, so whichever of the two
     * events arrives second triggers the read.
     */
    boolean isStarted,isVisible;


    /**
     * Clearing isStarted stops visibility changes from loading while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        isStarted=false;

    }

    /**
     * Clears the static references held by the other case fragments and logs an analytics event,
     * then reloads only when this page is the visible one.
     */
    @SuppressLint("SuspiciousIndentation")
    @Override
    public void onStart() {
        super.onStart();
        isStarted=true;
        ExpressFragment.context = null;
        DirectCaseFragment.context = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        if(getActivity()!=null) {
            Utility.eventTrack(getActivity(), "Auto Cases", "Auto Cases| In Progress", "");
        }
        if(isVisible){
            getSyncCases();
        }
    }


    /**
     * Records visibility and clears the same static references as onStart; a load runs only when
     * the page becomes visible while the fragment is started.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible=isVisibleToUser;
        ExpressFragment.context=null;
        DirectCaseFragment.context=null;
        CaseImageOnlineFragment.caseImageFragment=null;
        CaseImageOfflineFragment.caseImageFragment=null;
        if (isVisibleToUser && isStarted) {
            getSyncCases();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up before any load starts, because the completion of getSyncCases
        // writes to them.
        View cases = inflater.inflate(R.layout.activity_auto_case_notifications,container,false);
        rl_nodata = cases.findViewById(R.id.rl_nodata);
        recyclerView = cases.findViewById(R.id.recycler_view);
        txtError = cases.findViewById(R.id.error);
        progressBar = cases.findViewById(R.id.load_progress_submitted_cases);
        // This load can overlap one from onStart, and whichever completes last installs its own
        // list and adapter.
        if(!scrollDetect) {
            getSyncCases();
        }
        return cases;
    }

    /**
     * Reads this employee's notifications on the io thread and updates the views on the main
     * thread. The list is replaced only when the read completes, so the adapter keeps the old list
     * while the read runs. Errors are ignored and the views keep their previous state.
     */
    public void getSyncCases() {
        // The background action fills this local list rather than the field, so the field is
        // swapped only on the main thread in onComplete.
        final List<AutoCaseNotifications> loadedList = new ArrayList<>();
        // subscribeOn runs the query on the io scheduler wherever it sits in the chain, while
        // observeOn moves the completion callbacks to the main thread.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                loadedList.addAll(LocalDB.getInstance(getActivity())
                        .getDb().meltevelDao().getAutoCasesNotifications(Pref.getIn().getEmp_id()));

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // The field is replaced even when the fragment is detached; only the view updates
                // are skipped.
                autoCaseNotificationsList = loadedList;
                if(getActivity()!=null) {
                    if (autoCaseNotificationsList.size() != 0) {
                        // A non-empty result gets a fresh layout manager and adapter each time
                        // rather than a notify on the old adapter.
                        recyclerView.setVisibility(View.VISIBLE);
                        rl_nodata.setVisibility(View.GONE);
                        layoutManager = new LinearLayoutManager(getActivity());
                        recyclerView.setLayoutManager(layoutManager);
                        adapter = new NotificationAdapter();
                        recyclerView.setAdapter(adapter);
                    } else {
                        // An empty result hides the list and shows the placeholder, and the
                        // previous adapter stays attached to the hidden list.
                        recyclerView.setVisibility(View.GONE);
                        rl_nodata.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });

    }

    /**
     * Reads the fragment's list directly, so any change to that list must be followed by a notify
     * call on this adapter.
     */
    private class NotificationAdapter extends RecyclerView.Adapter<CasesHolder> {

        @Override
        public CasesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CasesHolder(getLayoutInflater().inflate(R.layout.notificationtray_item,parent,false));
        }

        @Override
        public void onBindViewHolder(final CasesHolder holder, @SuppressLint("RecyclerView") final int position) {
            AutoCaseNotifications autoCaseNotifications = autoCaseNotificationsList.get(position);
                holder.case_id.setText(autoCaseNotifications.getCase_id());
                holder.message.setText(autoCaseNotifications.getMessage());
                // An unparsable timestamp shows as an empty time.
                holder.time.setText(getTimeFormat(autoCaseNotifications.getTimestamp()));
                holder.title.setText(autoCaseNotifications.getTitle());
                holder.eye.setVisibility(View.VISIBLE);
                holder.button_ll.setVisibility(View.VISIBLE);

                // These listeners capture the position from bind time; after acceptRejectApiCal
                // removes an item it calls notifyDataSetChanged, which rebinds the rows so later
                // clicks see the shifted positions.
                holder.accept.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        acceptRejectApiCal("accept","",
                                autoCaseNotificationsList.get(position).getCase_id(),position);
                    }
                });
                holder.reject.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        rejectAlertMessageDialog(position);
                    }
                });
            holder.eye.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The data field holds a JSON array of title and text pairs that Gson reads
                    // into AutoCaseDataPOJO objects; a null result, as Gson gives for null data,
                    // opens nothing.
                    String data = autoCaseNotificationsList.get(position).getData();
                    Gson gson = new Gson();
                    Type types = new TypeToken<ArrayList<AutoCaseDataPOJO>>(){}.getType();
                    List<AutoCaseDataPOJO> autoCaseDataPOJOArrayList =gson.fromJson(data,types);
                    if(autoCaseDataPOJOArrayList != null) {
                        showUserDetails(autoCaseDataPOJOArrayList);
                    }
                }
            });

        }



        @Override
        public int getItemCount() {
            // Safe to read without a null check, because this adapter is only attached after a
            // read has set the list.
            return autoCaseNotificationsList.size();
        }
    }
    //==========================dialogs============================//
    public void acceptRejectApiCal(String from , String reason, String case_id , final int pos ){
        // The list is shown before the request so the row being acted on stays visible during the
        // call.
        recyclerView.setVisibility(View.VISIBLE);
        rl_nodata.setVisibility(View.GONE);
        HashMap<String , String > map = new HashMap<>();
        map.put("from",from);
        map.put("case_id",case_id);
        map.put("employee_id", Pref.getIn().getEmp_id());
        if(from.equalsIgnoreCase("reject")) {
            map.put("reason", reason);
        }
        map.put("action",getResources().getString(R.string.auto_allocation_accept_reject));
        RetrofitClient.getInstance().apiCall(getActivity(), map, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                if(getActivity()!=null) {
                    try {
                        JSONObject object = new JSONObject(res);
                        int status = object.getInt("status");
                        // Status 90 forces a logout with the server's popup header and
                        // description, and status 3 goes to the shared error handler. Every other
                        // status is treated as success: the local row is deleted, the list entry
                        // is removed and the server message is shown.
                        if (status == 90) {
                            Utility.forceLogoutAlert(getActivity(),object.getString("popup_header"), object.getString("popup_description"));
                        }else if(status == 3) {
                            Utility.apiErrorStatusRes(getActivity(), status, object);
                        } else{
                            LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteAutoCaseNotification(case_id);
                            autoCaseNotificationsList.remove(pos);
                            adapter.notifyDataSetChanged();
                            alertMessageDialog(object.getString("message"));
                            // After the last row is removed, the placeholder replaces the list and
                            // the hosting activity is asked to refresh its counts.
                            if(autoCaseNotificationsList.size()==0){
                                recyclerView.setVisibility(View.GONE);
                                rl_nodata.setVisibility(View.VISIBLE);
                                ((AssignedCasesActivity)getActivity()).updateCounts();
                            }
                        }
                    } catch (Exception e) {
                        // A response that cannot be read is recorded in Crashlytics; a connection
                        // error dialog is shown only when the raw text contains "/vhosts/".
                        if(getActivity()!=null){
                            FirebaseCrashlytics.getInstance().recordException(e);
                            if(res.contains("/vhosts/")){
                                Validation validation = new Validation();
                                validation.alertMessageDialog(getActivity(),getString(R.string.auto_case),getString(R.string.data_connection_error));
                            }
                        }
                       e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                if(getActivity()!=null) {
                    // The failure text from the client is shown as is, in a dialog titled with the
                    // auto case string.
                    new Validation().alertMessageDialog(getActivity(), getString(R.string.auto_case), res);
                }
            }
        });
    }

    /**
     * Shows a single message; the close button, the OK button and the back key all dismiss it, and
     * the back key event is consumed.
     */
    public void alertMessageDialog(String message) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
        alert_dialog.setdata(false, getString(R.string.auto_cases), message, "", getResources().getString(R.string.ok));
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
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // The dialog is shown only while the activity exists and is not finishing, so a late API
        // callback does not open a dialog on a closing screen.
        if(getActivity()!=null && !getActivity().isFinishing()) { alert_dialog.show();}
    }

    /**
     * Builds a bottom sheet with one inflated title and value row per pair, added in list order to
     * main_layout.
     */
    public void showUserDetails(List<AutoCaseDataPOJO> autoCaseDataPOJOArrayList) {
        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        // The sheet opens expanded and cannot be dragged, so the close row is the way the code
        // provides to dismiss it.
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.setContentView(R.layout.lead_details_alert);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        final LinearLayout main_layout = alert_dialog.findViewById(R.id.main_layout);
        final LinearLayout mainLayout = alert_dialog.findViewById(R.id.ll);
        final LinearLayout close_bt_sheet = alert_dialog.findViewById(R.id.ll_close);
        if(autoCaseDataPOJOArrayList!=null && autoCaseDataPOJOArrayList.size()!=0){
            for(int i=0;i<autoCaseDataPOJOArrayList.size();i++){
                AutoCaseDataPOJO autoCaseDataPOJO = autoCaseDataPOJOArrayList.get(i);
                final View child = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
                TextView txt_head = child.findViewById(R.id.txt_head);
                TextView txt_value = child.findViewById(R.id.txt_value);
                txt_head.setText(autoCaseDataPOJO.getTitle());
                txt_value.setText(autoCaseDataPOJO.getText());
                main_layout.addView(child);
            }
        }
        close_bt_sheet.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        if(getActivity() != null && !getActivity().isFinishing()){ alert_dialog.show(); }
    }

    /**
     * Builds the reject sheet in two steps. The first OK press only reveals the reason section;
     * later presses need a real reason and then send the reject for the row at position.
     */
    public void rejectAlertMessageDialog(final int position) {
        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.reject_case_alert_dialogue);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.getBehavior().setDraggable(false);
        final LinearLayout linear_reason = alert_dialog.findViewById(R.id.linear_reason);
        final MaterialSpinner spinner =  alert_dialog.findViewById(R.id.spinner);
        final TextView btn_ok =  alert_dialog.findViewById(R.id.txt_ok);
        final TextView btn_cancel =  alert_dialog.findViewById(R.id.txt_cancel);
        final LinearLayout close_sheet =  alert_dialog.findViewById(R.id.ll_close);
        btn_cancel.setVisibility(View.VISIBLE);
        // Index 0 is always the "Select Reason" placeholder, and the real reasons follow it, so a
        // valid choice has an index of 1 or more.
        List<String> values = new ArrayList<>();
        values.add("Select Reason");
        spinner.setHint("Reason");
        // Reasons come from the stored JSON array; for example, a stored value of ["A","B"] gives
        // the list Select Reason, A, B. An empty stored value, or one that is not a JSON array,
        // falls back to the four built-in reasons. A valid but empty array leaves only the
        // placeholder.
        if(!Pref.getIn().getAuto_allocation_reject_reasons().equalsIgnoreCase("")){
            try {
                JSONArray reason_array = new JSONArray(Pref.getIn().getAuto_allocation_reject_reasons());
                for (int i = 0 ; i<reason_array.length() ; i++){
                    try {
                        values.add(reason_array.get(i).toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                values.add(getString(R.string.long_distance));
                values.add(getString(R.string.already_have_case));
                values.add(getString(R.string.not_interested));
                values.add(getString(R.string.scr1_others));
            }
        }else{
            values.add(getString(R.string.long_distance));
            values.add(getString(R.string.already_have_case));
            values.add(getString(R.string.not_interested));
            values.add(getString(R.string.scr1_others));
        }

        spinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner view, View view1, int i, long l) {
                // Choosing the placeholder shows the select-reason error, and any other choice
                // clears it.
                if(i == 0){
                    spinner.setError( getString(R.string.select_reason) );
                }else{
                    spinner.setError( "" );
                }
            }

            @Override
            public void onNothingSelected(MaterialSpinner view) {

            }
        });

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.text_rejection_spiner, values);
        dataAdapter.setDropDownViewResource(R.layout.text_fl_spiner);
        spinner.setAdapter(dataAdapter);
        btn_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        close_sheet.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The first press reveals the hidden reason section and does not validate
                // anything.
                if(linear_reason.getVisibility() == View.GONE){
                    linear_reason.setVisibility(View.VISIBLE);
                }else{
                    // A selection of zero or below, which includes the placeholder, keeps the
                    // sheet open and shows the error.
                    if(spinner.getSelection() <=0){
                        spinner.setError( getString(R.string.select_reason));
                    }else{
                        // The sheet is dismissed before the request, and the text of the chosen
                        // item is sent as the reason.
                        alert_dialog.dismiss();
                        acceptRejectApiCal("reject" , spinner.getSelectedItem().toString() ,
                                autoCaseNotificationsList.get(position).getCase_id(),position);
                    }
                }
            }
        });
        // Like the message dialog, the back key dismisses the sheet and consumes the event.
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        if(getActivity()!=null && !getActivity().isFinishing()) { alert_dialog.show();}
    }

    /**
     * Holds the views of one notificationtray_item row so that binding does not repeat the
     * lookups.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        TextView case_id;
        TextView time,message,title;
        TextView accept,reject;
        LinearLayout button_ll;
        ImageView eye;

        public CasesHolder(View root_view) {
            super(root_view);
            case_id =  root_view.findViewById(R.id.case_id);
            time =  root_view.findViewById(R.id.time);
            message =  root_view.findViewById(R.id.message);
            title =  root_view.findViewById(R.id.title);
            eye =  root_view.findViewById(R.id.eye);
            accept =  root_view.findViewById(R.id.accept);
            reject =  root_view.findViewById(R.id.reject);
            button_ll = root_view.findViewById(R.id.button_ll);
        }
    }

    /**
     * Drops a click that comes within the minimum interval of the previous one. Each listener
     * instance keeps its own time, so different buttons are throttled separately.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        //To ignore the repeated click performed on the button and to set the minimum interval between two clicks
        private static final long MIN_CLICK_INTERVAL = 800;
        //To store the last clicked time of a button
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The time is stored even for a dropped click, so steady tapping keeps being ignored.
            // For clicks at 1000, 1500 and 2000 ms, the first fires because 1000 is above 800,
            // while the next two each measure 500 and are dropped.
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;
            onSingleClick(v);
        }
    }


    /**
     * Returns "" when the input is not in "yyyy-MM-dd HH:mm:ss" form. The output uses the 12-hour
     * hour with an AM/PM marker.
     */
    public String getTimeFormat(String date) {
        // Both formats use the device's default time zone and locale, so the clock time is not
        // shifted; MMM gives the month name in that locale. Any parse failure, including null
        // input, is caught and leaves the empty result.
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat("dd MMM hh:mm a");
        String time = "";
        try {
            time = outputFormat.format(inputFormat.parse(date));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Returns how long ago the given "yyyy-MM-dd HH:mm:ss" time was, reporting only the largest
     * nonzero unit, or "" if the input cannot be parsed.
     */
    public String compareTime(String date){
        String compareTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = sdf.parse(date);
            Date date2 = new Date();
            // Each unit is the remainder within the next larger unit. For example, a diff of
            // 3,725,000 ms gives 5 seconds, 2 minutes, 1 hour and 0 days, so the result is "1 hour
            // ago..".
            long diff = date2.getTime() - date1.getTime();
            long seconds = diff / 1000 % 60;
            long minutes = diff / (60 * 1000) % 60;
            long hours = diff / (60 * 60 * 1000) % 24;
            long days = diff / (24 * 60 * 60 * 1000);
            if (days == 0) {
                if (hours == 0) {
                    if (minutes == 0) {
                        if (seconds == 1) {
                            compareTime = seconds + " sec ago..";
                        } else {
                            compareTime = seconds + " secs ago..";
                        }
                    } else {
                        if (minutes == 1) {
                            compareTime = minutes + " min ago..";
                        } else {
                            compareTime = minutes + " mins ago..";
                        }
                    }
                } else {
                    if (hours == 1) {
                        compareTime = hours + " hour ago..";
                    } else {
                        compareTime = hours + " hours ago..";
                    }
                }
            } else {
                if (days == 1) {
                    compareTime = days + " day ago..";
                } else {
                    compareTime = days + " days ago..";
                }
            }
            // The full breakdown is printed to standard output; it has no effect on the returned
            // text.
            System.out.print(days + " days, ");
            System.out.print(hours + " hours, ");
            System.out.print(minutes + " minutes, ");
            System.out.print(seconds + " seconds.");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return compareTime;
    }
}
