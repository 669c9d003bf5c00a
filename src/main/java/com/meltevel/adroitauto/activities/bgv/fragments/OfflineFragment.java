/*
 * Lists the signed-in employee's offline BGV cases and drives background submission of a case at
 * step 4. getSyncCases loads the queued row ids from the sync table, then getOfflineData loads the
 * cases and binds them to the adapter, so queued rows show a disabled label. For submission,
 * uploadVideosImages parses the template's screen_3 into the static media lists, and
 * UploadImageTask queues every local file. apiCall then uploads the queue one file per request,
 * and updateBGVCaseScreen records each outcome in the local database. A step "5" save then
 * triggers multi-file uploads per field and, last, sendBGVDataSubmit. Progress uses notification
 * id 1, failures and deletions id 3, and success id 2.
 */
package com.meltevel.adroitauto.activities.bgv.fragments;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep2Activity;
import com.meltevel.adroitauto.activities.bgv.BGVNewCaseStep3Activity;
import com.meltevel.adroitauto.activities.bgv.BGVPendingCasesActivity;
import com.meltevel.adroitauto.activities.bgv.BGVSubmittedCasesActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.BGVCreateCase;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.model.imagedata.Values;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the pending-uploads page and as the upload engine for one case at a time. Through
 * UpdateDataCall, the same callbacks it sends to other screens (updateData, updateProgress) can be
 * aimed at it. The working fields below hold one case's state, so starting a second submission
 * while one runs overwrites them.
 */
public class OfflineFragment extends Fragment implements UpdateDataCall {

    /**
     * Set to this instance only when the page is both started and visible. It is a static
     * reference, so it stays set after the page is hidden.
     */
    public static OfflineFragment context;
    View v_fullcase;
    /**
     * These static lists hold the media items parsed from the template's screen_3 block. apiCall
     * writes each uploaded item's returned url and fieldname into them. finalTemplateCreation then
     * copies them back into template_data, so the stored template records which files are already
     * on the server.
     */
    public static ArrayList<Images> specialImages = new ArrayList<>();
    public static ArrayList<Images> signatureImages = new ArrayList<>();
    public static ArrayList<Images> videoImages = new ArrayList<>();
    /**
     * Holds the image groups of the "image_group" block. doInBackground reads this field rather
     * than the block's own groups, so uploadVideosImages must have set it first.
     */
    public static ArrayList<Groups> specialImagesArray;
    /**
     * Filled on the io thread by deleteCaseImages and read in its main-thread completion callback.
     */
    static List<CaseImages> caseImagesArrayList = null;
    /**
     * Set in doInBackground when a mandatory item has an empty value, and reset in onPreExecute.
     * onPostExecute checks them in the order video, vehicle, signature and stops the upload on the
     * first one set.
     */
    public boolean vehicleValidflag;
    public boolean signatureValidflag;
    public boolean videoValidflag;
    RecyclerAdapterForOffline adapter;
    RecyclerView recyclerView;
    LinearLayout nodata;
    TextView no_data_txt;
    TextView tv_fullcase;
    LinearLayout rl_fullcase;
    JSONObject jsonObject;
    Screen_3 screen_3;
    List<Table_Cases> table_cases;
    List<BGVCreateCase> createCase;
    /**
     * Row ids from the sync table, kept as strings. onBindViewHolder checks membership with the
     * case's row id converted to text, to show a queued row as not clickable.
     */
    List<String> rowList = new ArrayList<>();
    /**
     * Incremented once for every file that doInBackground adds to the upload queue.
     */
    int count;
    /**
     * inc counts the upload requests started in the current run, and max is the queue size
     * captured when the run began. Together they form the "inc/max" shown in the notification and
     * on the row button.
     */
    int inc;
    int max;
    /**
     * The entry at the head of arrayList while its files are uploading. onFinish reads its "name"
     * to know which field to update, so this must stay the entry being sent.
     */
    HashMap<String, Object> map;
    /**
     * The working copy of the case being submitted. afterCaseServed fills it at step 4, and
     * apiCall, the template builders, the notifications and sendBGVDataSubmit read it. rowid is
     * parsed back to an int in generateNotification(int), so it must hold digits.
     */
    String template_data = "";
    String field_values = "";
    String template_id = "";
    String case_id = "";
    String rowid = "";
    /**
     * The upload queue of "@@@"-joined item descriptors built by doInBackground. apiCall always
     * uploads the head entry and removes it after a success.
     */
    ArrayList<String> imagesDataList = new ArrayList<>();
    ArrayList<String> uploadedimageData = new ArrayList<>();
    /**
     * Field values keyed by item id, seeded from field_values in onPreExecute. Entries for
     * already-uploaded or empty items are added in doInBackground, and entries for newly uploaded
     * items in apiCall.
     */
    HashMap<String, FieldValues> fieldValuesHashMap = new HashMap<>();
    /**
     * Parsed from the JSON saved at step "5". uploadMultipleFiles replaces one entry per finished
     * field, and the serialized map is what the final submit sends.
     */
    HashMap<String, FieldValues> finalFieldValuesHashMap = new HashMap<>();
    /**
     * Set once the first apiCall of a run has captured max, so the progress total stays fixed
     * while the queue shrinks. It is cleared when the queue empties or a new task starts.
     */
    boolean showflag;
    /**
     * Both flags must be true before the list loads. onStart and setUserVisibleHint each check the
     * other flag, so the load happens on whichever of the two comes last.
     */
    private boolean isStarted;
    private boolean isVisible;
    /**
     * Copied from the case and sent unchanged as submit_initiated_at in the final submit.
     */
    private String submit_initiated_at = "";
    /**
     * Adapter position of the row whose button was tapped last. A server "delete_case" reply
     * removes the row at this position, so it assumes the list has not been reordered since.
     */
    int cardPos;
    /**
     * Shared across instances because they are static. Manager and builder pair 1 posts progress
     * (id 1), pair 2 posts failure or deletion notices (id 3), and the third pair posts success
     * (id 2). Each pair is created the first time it is needed.
     */
    private static NotificationManager mNotifyManager;
    private static NotificationManager mNotifyManager1;
    private static NotificationManager mNotifyManager2;
    private static NotificationCompat.Builder mBuilder;
    private static NotificationCompat.Builder mBuilder1;
    private static NotificationCompat.Builder mBuilder2;
    /**
     * Cached by getManager on its first call.
     */
    NotificationManager notificationManager = null;
    /**
     * Fields whose images still need a multi-file upload, as {"name", "value"} maps.
     * updateBGVCaseScreen rebuilds it at step "5", and uploadMultipleFiles consumes it from the
     * front.
     */
    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
    int position;
    /**
     * The position goes into the arguments bundle because onCreateView reads it from there, with 0
     * as the default when it is missing.
     */
    public static OfflineFragment newInstance(int position) {
        OfflineFragment f = new OfflineFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }
    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag stops a later visibility change from loading data while the page is
        // stopped.
        isStarted = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // If the page became visible before it started, this is the point where the first load
        // happens.
        if(isVisible) {
            context=this;
            Utility.eventTrack(getActivity(),"BGV Pending Cases","BGV Pending Cases| Pending Uploads","");
            getSyncCases();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;
        //if started and just became visible, load the content for display
        if(isVisibleToUser && isStarted) {
            context=this;
            getSyncCases();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is read without a null check, so the fragment must be created through
        // newInstance.
        position = getArguments().getInt("position", 0);
        // This only binds the views. Data is loaded once the page is both started and visible.
        final View view = inflater.inflate(R.layout.offline_fragment, container, false);

        rl_fullcase = (LinearLayout) view.findViewById(R.id.rl_pending);
        tv_fullcase = (TextView) view.findViewById(R.id.pending);

        nodata = (LinearLayout) view.findViewById(R.id.rl_nodata);
        v_fullcase = view.findViewById(R.id.pendingView2);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        no_data_txt = (TextView) view.findViewById(R.id.error);
        return view;
    }

    /**
     * Reads the sync-table rows for this employee on the io thread, then on the main thread
     * rebuilds rowList and calls getOfflineData. rowList has to be filled before the adapter is
     * built, or queued cases would bind with an active Submit button.
     */
    public void getSyncCases() {

        // The background action replaces this list with the query result. onComplete reads
        // whatever it holds.
        table_cases = new ArrayList<>();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The sync rows are filtered by employee and by the session kind: "bgv" for BGV
                // users, "normal" otherwise.
                table_cases = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(),Pref.getIn().isBGVVuser()?"bgv":"normal");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                rowList.clear();
                if (table_cases != null && table_cases.size() > 0) {
                    for (int i = 0; i < table_cases.size(); i++) {
                        rowList.add(new String(table_cases.get(i).getCase_initial_rowid()));
                    }
                }else{
                    Utility.serviceParams(getActivity(),1);
                }
                // Called in both branches, so the case list is refreshed even when the sync table
                // is empty.
                getOfflineData();
            }

            @Override
            public void onError(Throwable e) {
                // On a query error the case list is not reloaded, and the screen keeps whatever it
                // showed before.
                new StringBuilder().append("fragment Case Data not available").append(e.getMessage());
            }
        });

    }

    /**
     * Loads this employee's offline BGV cases on the io thread. On the main thread it then either
     * binds them to a fresh adapter or shows the empty-state text.
     */
    public void getOfflineData() {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                createCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getOfflineBGVCases(Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {

                // The callback can arrive after the fragment has detached. Without this check,
                // getString and the activity cast below would fail.
                if (getActivity() != null) {
                    ((BGVPendingCasesActivity)getActivity()).updateCounts();
                    if (createCase.size() > 0) {

                        rl_fullcase.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                        // A new adapter wraps the same list object as createCase, so
                        // deleteOfflineCase can remove a row from createCase and only needs to
                        // call notifyDataSetChanged.
                        adapter = new RecyclerAdapterForOffline(createCase);
                        recyclerView.setLayoutManager(manager);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setNestedScrollingEnabled(false);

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
     * Drops a tap that comes within 600 ms of the previous tap on the same listener. For example,
     * with taps at 1000, 1400 and 1900 ms of uptime, the second is 400 ms after the first and is
     * dropped. The third is 500 ms after the second and is dropped as well.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {

        //setting the interval to 600 as default
        private static final long MIN_CLICK_INTERVAL = 600;

        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {

            long currentTime = SystemClock.uptimeMillis();
            long elapsedTime = currentTime - mLastClickTime;
            // The time is recorded before the check, so a dropped tap also restarts the 600 ms
            // window, and steady rapid tapping keeps every tap blocked.
            mLastClickTime = currentTime;

            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }
    /**
     * Binds each BGVCreateCase to a pending-case card. It keeps a reference to the caller's list
     * instead of a copy.
     */
    public class RecyclerAdapterForOffline extends RecyclerView.Adapter<RecyclerAdapterForOffline.MyViewHolder> {

        private List<BGVCreateCase> table_data;

        public RecyclerAdapterForOffline(List<BGVCreateCase> table_data) {
            this.table_data = table_data;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bgv_pendingcaseslist, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, @SuppressLint("RecyclerView") final int pos) {

            // view ids are looked up again in updateProgress
            holder.submit.setId(pos + 10000);
            // For example, row 3 gets submit id 10003 and progress-bar id 8003. This only holds
            // while rows stay below 2000, because after that the two id ranges would overlap.
            holder.progressbar.setId(pos + 8000);

            // An empty case_id means the server has not assigned one yet, so the card shows the
            // local row id under the offline label.
            if (table_data.get(pos).getCase_id().equals("")) {

                holder.chasislabel.setText(getString(R.string.offline_id));
                holder.caseID.setText(table_data.get(pos).getRowid()+"");

            } else {

                // When the case has a secondary id, the card shows it in place of the primary case
                // id.
                if(table_data.get(pos).getSecondary_case_id().equalsIgnoreCase("")){
                    holder.caseID.setText(table_data.get(pos).getCase_id());
                }else{
                    holder.caseID.setText(table_data.get(pos).getSecondary_case_id());
                }
                holder.chasislabel.setText(getString(R.string.case_id));
            }

            holder.imgDelete.setVisibility(View.GONE);
            if (!table_data.get(pos).getCp_name().equals("")) {
                holder.customer.setVisibility(View.VISIBLE);
                holder.customer.setText(table_data.get(pos).getCp_name());
            } else {
                holder.customer.setVisibility(View.GONE);
            }
            holder.cusMobile.setText(table_data.get(pos).getCp_mobile());
            // The button area starts hidden and is shown only in the branch below, so cards with
            // status "10" or "11" never show a button.
            holder.ll_submit.setVisibility(View.GONE);

            holder.txt_servicetype.setText(table_data.get(pos).getService_type_name() );
            holder.txt_client_company.setText(table_data.get(pos).getCho_name()  );
            holder.txt_client_company.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    Toast.makeText(getActivity(),table_data.get(pos).getCho_name(),Toast.LENGTH_SHORT).show();
                }
            });
            if (!table_data.get(pos).getStatus().equals("10") && !table_data.get(pos).getStatus().equals("11")) {

                holder.date.setVisibility(View.VISIBLE);
                String u_date = table_data.get(pos).getU_date();

                // Steps "1" and "2" are unfinished forms, so the button reads Continue. Any other
                // step is ready to upload and gets Submit, or the queued label if its row id is in
                // rowList.
                if (table_data.get(pos).getSteps().equalsIgnoreCase("1") || table_data.get(pos).getSteps().equalsIgnoreCase("2")) {

                    holder.date.setText(getDateByCustomFormat(u_date,"dd-MM-yyyy hh:mm a"));
                    holder.submit.setText(getString(R.string.dialog_continue));
                    holder.ll_submit.setVisibility(View.VISIBLE);
                    holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_next_small, 0);

                }else{

                    holder.date.setText(getDateByCustomFormat(u_date,"dd-MM-yyyy hh:mm a"));

                    holder.ll_submit.setVisibility(View.VISIBLE);
                    // The row id is turned into text because rowList holds strings taken from the
                    // sync table.
                    if (rowList.contains(table_data.get(pos).getRowid() + "")) {
                        holder.submit.setText(getString(R.string.assignedc_queued_upload));
                        holder.submit.setEnabled(false);
                        holder.ll_submit.setVisibility(View.VISIBLE); holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    } else {
                        // The click handler compares the button text with this literal "Submit",
                        // so changing the label here changes which taps flip the button to the
                        // queued state.
                        holder.submit.setText("Submit");
                        holder.submit.setEnabled(true);
                        holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_next_small, 0);

                    }

                }
            }

            // A tap with a connection remembers the row in cardPos, flips a Submit button to the
            // queued label at once so it can't be pressed again, and then runs afterCaseServed. A
            // tap without a connection only shows the no-internet toast.
            holder.submit.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {

                    if (Utility.checkInternetConnection(getActivity())) {

                        cardPos = pos;

                        if(holder.submit.getText().toString().equalsIgnoreCase("Submit")){
                            holder.submit.setText(getString(R.string.assignedc_queued_upload));
                            holder.submit.setEnabled(false);
                            holder.ll_submit.setVisibility(View.VISIBLE); holder.submit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                       // This goes straight to afterCaseServed, so the case-served server check in
                       // caseServed is not made on this path.
                       afterCaseServed(table_data.get(pos));

                    } else {
                        Utility.serviceParams(getActivity());
                        Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return table_data.size();
        }

        /**
         * Linear, case-insensitive search that returns the first row whose case id matches, or -1
         * if none does. updateProgress uses it to find a row's button id.
         */
        public int getItemPosition(String case_id) {

            int pos = -1;

            for (int i = 0; i < getItemCount(); i++) {

                if (case_id.equalsIgnoreCase(table_data.get(i).getCase_id())) {
                    return i;
                }
            }
            return pos;
        }

        /**
         * Same search by local row id, used for cases that have no server id yet.
         */
        public int getItemPositionByRowid(int row_id) {
            int pos = -1;

            for (int i = 0; i < getItemCount(); i++) {

                if (row_id==table_data.get(i).getRowid()) {
                    return i;
                }
            }
            return pos;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView chasislabel, id, cusMobile, customer, date, caseID, submit,txt_servicetype,txt_client_company;
            ImageView imageView, imgDelete;
            TextView headpending;
            View headerView;
            ProgressBar progressbar;
            LinearLayout ll_submit;

            @SuppressLint("ResourceType")
            public MyViewHolder(View view) {
                super(view);

                imageView =  view.findViewById(R.id.thumb);
                chasislabel = view.findViewById(R.id.chasislabel);
                customer =  view.findViewById(R.id.cusName);
                cusMobile =  view.findViewById(R.id.cusNumber);
                submit =  view.findViewById(R.id.submit);
                // itemView is the view passed to super, so these lookups search the same card as
                // the other fields.
                txt_servicetype=  itemView.findViewById(R.id.txt_servicetype);
                txt_client_company=  itemView.findViewById(R.id.txt_client_company);
                caseID =  view.findViewById(R.id.caseID);
                date =  view.findViewById(R.id.createdDate);
                imgDelete =  view.findViewById(R.id.delete);
                headpending =  view.findViewById(R.id.pending);
                headerView =  view.findViewById(R.id.pendingView2);
                progressbar =  view.findViewById(R.id.progressbar);
                ll_submit = view.findViewById(R.id.ll_submit);
            }
        }
    }


    /**
     * Picks the next action from the case's step. Steps "1" and "3" reopen the step-2 form, with
     * step "3" marked as coming from screen 4. Step "2" opens the step-3 form, and step "4" starts
     * background submission. Any other step does nothing. The tracking label uses the case id, or
     * the row id when there is no case id yet.
     */
    void afterCaseServed(final BGVCreateCase model){

        if (model.getSteps().equalsIgnoreCase("1")) {
            Utility.eventTrack(getActivity(),"BGV Pending Cases","BGV Pending Cases| Pending Uploads| Continue Click | Screen 2",model.getCase_id().equalsIgnoreCase("")?model.getRowid()+"":model.getCase_id());
            Intent intent = new Intent(getActivity(), BGVNewCaseStep2Activity.class);
            intent.putExtra("template_id", model.getTemplate_id());
            intent.putExtra("template_data", model.getTemplate_data());
            intent.putExtra("case_id", model.getCase_id());
            intent.putExtra("rowid", model.getRowid());
            intent.putExtra("field_values", model.getField_values());
            intent.putExtra("field_values_new", model.getField_values_new());
            startActivity(intent);

        } else if (model.getSteps().equalsIgnoreCase("2")) {
            Utility.eventTrack(getActivity(),"BGV Pending Cases","BGV Pending Cases| Pending Uploads| Continue Click | Screen 3",model.getCase_id().equalsIgnoreCase("")?model.getRowid()+"":model.getCase_id());
            Intent intent = new Intent(getActivity(), BGVNewCaseStep3Activity.class);
            intent.putExtra("template_id", model.getTemplate_id());
            intent.putExtra("field_values",  model.getField_values());
            intent.putExtra("field_values_new", model.getField_values_new());
            intent.putExtra("template_data", model.getTemplate_data());
            intent.putExtra("case_id", model.getCase_id() != null ? model.getCase_id() : "");
            intent.putExtra("rowid", model.getRowid());
            intent.putExtra("screen1_flag", model.isScreen_1_flag());
            intent.putExtra("field_values", model.getField_values());
            intent.putExtra("screen2_flag", model.isScreen_2_flag());
            startActivity(intent);
        } else if (model.getSteps().equalsIgnoreCase("3")) {

            Utility.eventTrack(getActivity(),"BGV Pending Cases","BGV Pending Cases| Pending Uploads| Continue Click | Screen 4",model.getCase_id().equalsIgnoreCase("")?model.getRowid()+"":model.getCase_id());
            Intent intent = new Intent(getActivity(), BGVNewCaseStep2Activity.class);
            intent.putExtra("template_id", model.getTemplate_id());
            intent.putExtra("template_data", model.getTemplate_data());
            intent.putExtra("case_id", model.getCase_id());
            intent.putExtra("rowid", model.getRowid());
            intent.putExtra("field_values", model.getField_values());
            intent.putExtra("field_values_new", model.getField_values_new());
            intent.putExtra("fromscreen", "screen4");
            intent.putExtra("field_values", model.getField_values());
            intent.putExtra("screen1_flag", model.isScreen_1_flag());
            intent.putExtra("screen2_flag", model.isScreen_2_flag());
            intent.putExtra("screen3_flag", model.isScreen_3_flag());
            startActivity(intent);

        } else if (model.getSteps().equalsIgnoreCase("4")) {

            // The working fields are set before SaveOffline.callTable_Cases because the later
            // upload steps in this class read the case from them and not from the model.
            if(Utility.checkInternetConnection(getActivity())){

                template_data = model.getTemplate_data();
                field_values = model.getField_values_new();
                template_id = model.getTemplate_id();
                case_id = model.getCase_id();
                // Kept as text and parsed back with Integer.parseInt when progress is reported.
                rowid = model.getRowid()+"";
                submit_initiated_at = model.getSubmit_initiated_at();
                SaveOffline.callTable_Cases(getActivity(),model.getCase_id(),model.getRowid()+"");
                Utility.eventTrack(getActivity(),"BGV Pending Cases","BGV Pending Cases| Pending Uploads| Continue Click | Background Submit",model.getCase_id().equalsIgnoreCase("")?model.getRowid()+"":model.getCase_id());

            }else{

                Utility.serviceParams(getActivity());
                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Wraps the file at imagepath as a multipart part named with the same resource string that
     * apiCall sends as the action. Type 1 is sent as multipart/form-data and any other type as
     * video/mp4.
     */
    private MultipartBody.Part getMultiPart(String imagepath,int type){
        new StringBuilder().append("imagepath::").append(imagepath);

        File file = new File(imagepath);
        new StringBuilder().append("file exist::").append(file.exists());
        if(type==1) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            return MultipartBody.Part.createFormData(getResources().getString(R.string.bgv_media_upload), file.getName(), requestBody);
        }else {
            RequestBody videoBody = RequestBody.create(MediaType.parse("video/mp4"), file);
           return MultipartBody.Part.createFormData(getResources().getString(R.string.bgv_media_upload),file.getName(),videoBody);
        }

    }

    /**
     * Uploads the head of imagesDataList and, on success, calls itself for the next head. With
     * three queued files, the first call sets max to 3, shows 0/3 and sets inc to 1. Each success
     * removes one entry, and after the third the notification shows 3/3 and the case is saved as
     * step "5". Step "5" starts the per-field multi-file uploads.
     */
    void apiCall(final String image_path){

        MultipartBody.Part body = null;

        // max is captured only on the first call of a run. Later calls see a shorter queue but
        // must keep the original total.
        if (!showflag) {
            showflag = true;
            max = imagesDataList.size();
        }

        // The notification is posted before inc increases, so it shows the number of files
        // finished, not started.
        generateNotification(inc, max);
        HashMap<String, String> params = new HashMap<>();
        // group id, image id, media type, path, kind, latitude, longitude, capture time
        String[] img_data = image_path.split("@@@");

        inc = inc + 1;

        if(Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        }else{
            params.put("customer_req", "0");
            params.put("created_by_user_id", "");
        }
        // The indexes follow the order in which doInBackground joins the fields with "@@@".
        params.put("latitude", img_data[5]);
        params.put("longitude", img_data[6]);
        params.put("feature_group_id", img_data[0]);
        params.put("image_id", img_data[1]);
        params.put("image_type", img_data[2]);
        params.put("capture_time", img_data[7]);
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("case_id", case_id);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.bgv_media_upload));
        final File file = new File(img_data[3]);

        // A missing file fails the whole run. The template's media is blanked, the case is saved
        // as step "2" so it reopens on the step-3 capture screen, and a type-1 failure notice
        // deletes the sync-table row.
        if (file.exists()){

            // A media kind of "image" selects the form-data part, and any other kind the video
            // part.
            body = getMultiPart(img_data[3],img_data[2].equalsIgnoreCase("image")?1:2);

        }else {

            template_data = finalTemplateCreationFailure();
            updateBGVCaseScreen(getActivity(), "2", field_values, template_data, case_id,false,false,true,true);
            casefailedNotification(1, "Some images are lost, please recapture and try again");
            return;
        }

        RetrofitClient.getInstance().getNoCryptResImages(getActivity(), params,body, new APIResponse() {
            @Override
            public void onSuccess(String s) {
                try {

                    new StringBuilder().append("response:").append(s);
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");

                    // On status 1 the returned url and fieldname are written into every item whose
                    // id matches, in the list chosen by the item kind (field 4).
                    if (status == 1) {

                        String value = jsonObject.getString("url");
                        String fieldname = jsonObject.getString("fieldname");

                        if (img_data[4].equalsIgnoreCase("signature")) {

                            for (int h = 0; h < signatureImages.size(); h++) {

                                if (signatureImages.get(h).getId().equalsIgnoreCase(img_data[1])) {

                                    Images imagedata = new Images();
                                    imagedata = signatureImages.get(h);
                                    imagedata.setValue(value);
                                    imagedata.setFieldname(fieldname);
                                    signatureImages.set(h, imagedata);
                                    // The field-value entry stores the server's fieldname as its
                                    // value, not the url, together with the item's coordinates.
                                    FieldValues values = new FieldValues();
                                    values.setValue(imagedata.getFieldname());
                                    values.setLongitude(imagedata.getLongitude());
                                    values.setLatitude(imagedata.getLatitude());
                                    fieldValuesHashMap.put(signatureImages.get(h).getId() + "", values);
                                }
                            }

                        } else if (img_data[4].equalsIgnoreCase("video")) {
                            for (int j = 0; j < videoImages.size(); j++) {

                                if (videoImages.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                    Images imagedata = new Images();
                                    imagedata = videoImages.get(j);
                                    imagedata.setValue(value);
                                    imagedata.setFieldname(fieldname);
                                    videoImages.set(j, imagedata);
                                    FieldValues values = new FieldValues();
                                    values.setValue(imagedata.getFieldname());
                                    values.setLongitude(imagedata.getLongitude());
                                    values.setLatitude(imagedata.getLatitude());
                                    fieldValuesHashMap.put(videoImages.get(j).getId() + "", values);

                                }

                            }
                        } else if (img_data[4].equalsIgnoreCase("vehicle")) {
                            // Vehicle images are nested in groups, so every group is searched.
                            // Each group is written back after its images are updated.
                            for (int m = 0; m < specialImagesArray.size(); m++) {
                                Groups group = specialImagesArray.get(m);
                                ArrayList<Images> images = group.getImages();
                                for (int n = 0; n < images.size(); n++) {

                                        if (images.get(n).getId().equalsIgnoreCase(img_data[1])) {

                                            Images imagedata = new Images();
                                            imagedata = images.get(n);
                                            imagedata.setValue(value);
                                            imagedata.setFieldname(fieldname);
                                            images.set(n, imagedata);
                                            FieldValues values = new FieldValues();
                                            values.setValue(imagedata.getFieldname());
                                            values.setLongitude(imagedata.getLongitude());
                                            values.setLatitude(imagedata.getLatitude());
                                            fieldValuesHashMap.put(images.get(n).getId() + "", values);

                                        }

                                }
                                group.setImages(images);
                                specialImagesArray.set(m, group);

                            }

                        }
                        // remove(Object) drops the first equal string, which is the head that was
                        // just uploaded, so the next call uploads the following file.
                        uploadedimageData.add(img_data[3]);
                        imagesDataList.remove(image_path);
                        if (imagesDataList.size() > 0) {

                            String[] values = imagesDataList.get(0).split("@@@");
                            apiCall(imagesDataList.get(0));

                        } else {
                            generateNotification(inc, max);
                            showflag = false;
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            // Saving with step "5" makes updateBGVCaseScreen continue with the
                            // multi-file uploads or the final submit.
                            updateBGVCaseScreen(getActivity(), "5", field_values, template_data, case_id,false,false,true,true);
                        }

                    } else if(jsonObject.has("delete_case")){

                        try {

                            if(jsonObject.getString("delete_case").equalsIgnoreCase("y")){

                                caseServedNotification(jsonObject.getString("title"),jsonObject.getString("msg"));
                                deleteOfflineCase(cardPos,case_id);

                            }else{
                                apiErrorStatusRes(status, jsonObject);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } else {

                        // Any other status saves the progress so far as step "4". Items that got a
                        // url in this run are written into the template, and on the next run
                        // doInBackground skips any item whose value contains "http".
                        field_values = new Gson().toJson(fieldValuesHashMap);
                        template_data = finalTemplateCreation();
                        updateBGVCaseScreen(getActivity(), "4", field_values, template_data, case_id,false,false,false,true);
                        apiErrorStatusRes(status, jsonObject);

                    }

                } catch (Exception e) {
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(getActivity(), "4", field_values, template_data, case_id,false,false,false,true);
                    casefailedNotification(0, e.getMessage());
                }
            }

            // Network failure saves the same partial progress as an error status. The failure
            // notice is type 0, so the sync row is kept.
            @Override
            public void onFailure(String s) {
                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                updateBGVCaseScreen(getActivity(), "4", field_values, template_data, case_id,false,false,false,true);
                casefailedNotification(0, s);
            }
        });
    }
    /**
     * Uploads all files of the field at the head of arrayList in one request. On success the
     * field's images become the server fieldnames, its upload flag becomes "1", and the whole map
     * is saved. The head is then removed and the next field follows, and after the last field
     * comes the final submit. An error stops the chain at that field.
     */
    public void uploadMultipleFiles(final ArrayList<HashMap<String, Object>> arrayList, final String  field_values_new){

        // Stored in the field because onFinish reads the field name from map after the request
        // returns.
        map = arrayList.get(0);
        String name = map.get("name").toString();
        FieldValues value = (FieldValues) map.get("value");
        ArrayList<String> files = value.getImages();

        // The local paths become File objects in the same order, which is the order matched by the
        // returned fieldname array.
        File[] images =  new File[files.size()];
        for(int i = 0;i<files.size(); i++){
            images[i] = new File(files.get(i));
        }
        showProgress("Uploading media ...");


        HashMap<String,String> params = new HashMap<>();
        params.put("action", getResources().getString(R.string.bgv_multiple_media_upload));

        // This endpoint takes is_customer, while the single-file upload sends customer_req.
        if(Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("is_customer", "1");
        }else{
            params.put("is_customer", "0");
        }
        params.put("latitude", value.getLatitude());
        params.put("longitude", value.getLongitude());
        params.put("feature_group_id", value.getFeature_group_id());
        params.put("image_id", name);
        params.put("image_type", "image");
        params.put("capture_time", value.getCapture_time());
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("case_id", case_id);
        params.put("employee_id", Pref.getIn().getEmp_id());
        RetrofitClient.getInstance().uploadMultipleFiles(getActivity(),"/",images, params, new RetrofitClient.FileUploaderCallback() {
            @Override
            public void onError(String e) {
                hideProgress();
                Toast.makeText(getActivity(), e, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish(String s) {
                hideProgress();
                try {

                    new StringBuilder().append("url").append(s);
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");

                    if (status == 1) {
                        Toast.makeText(getActivity(), jsonObject.getString("details"), Toast.LENGTH_SHORT).show();

                        try{

                                // The field is re-read from the step-5 JSON and not from the head
                                // entry, so its other properties are taken from what was saved.
                                JSONObject jsonObjectNew = new JSONObject(field_values_new);
                                Gson gson = new Gson();
                                FieldValues field_value = gson.fromJson(jsonObjectNew.getJSONObject(map.get("name").toString()).toString(), FieldValues.class);

                                if(field_value.getImages().size()>0){

                                    // Server fieldnames replace the local paths index for index.
                                    // Setting upload to "1" keeps the next step-5 scan from
                                    // sending this field again.
                                    JSONArray array = jsonObject.getJSONArray("fieldname");
                                    ArrayList<String> fieldNames = new ArrayList<>();

                                    for (int h = 0; h < array.length(); h++) {

                                        fieldNames.add(array.getString(h));

                                    }
                                    field_value.setImages(fieldNames);
                                    field_value.setUpload("1");

                                }

                            finalFieldValuesHashMap.put(map.get("name").toString(), field_value);

                            // Saving after each field lets an interrupted chain resume. The next
                            // step-5 scan only picks fields still marked "0".
                            updateBGVCaseScreen(getActivity(), "4", new Gson().toJson(finalFieldValuesHashMap), template_data, case_id,false,false,false,true);

                            arrayList.remove(0);
                            if(arrayList.size()>0){
                                uploadMultipleFiles(arrayList,field_values_new);
                            }else{
                                sendBGVDataSubmit(new Gson().toJson(finalFieldValuesHashMap));
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } else {
                        // A non-1 status only shows the shared error handling. No failure
                        // notification is posted and the chain stops at this field.
                        Utility.apiErrorStatusRes(getActivity(), status, jsonObject);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * Any exception from showing the loader, such as when the fragment is detached, is caught and
     * printed.
     */
    public void showProgress(String msg){
        try {
            Utility.showProgressDialog_Loader(getActivity(), getActivity().getString(R.string.pls_wait),msg);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Dismissal errors are ignored entirely.
     */
    public void hideProgress(){
        try {
            Utility.dismissDialog_Loader(getActivity());
        }catch (Exception e){
        }
    }
    /**
     * Status 3 posts a type-1 failure notice, which deletes the sync-table row, with the
     * validation description. Because the loop overwrites it, only the last entry is used: errors
     * "A" then "B" show "B". Any other status posts the "details" text as a type-0 notice.
     */
    public void apiErrorStatusRes(int status, JSONObject jsonObject) {

        Validation validation = new Validation();

        if (status == 3) {

            try {

                String details = jsonObject.getString("details");

                JSONObject messageObject = jsonObject.getJSONObject("validationErrors");

                JSONArray messageArray = messageObject.getJSONArray("validationerror");
                String validationDescription = "";
                for (int i = 0; i < messageArray.length(); i++) {
                    JSONObject messageArrayJSONObject = messageArray.getJSONObject(i);
                    validationDescription = messageArrayJSONObject.getString("description");

                }

                casefailedNotification(1, validationDescription);


            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {

            try {

                casefailedNotification(0, jsonObject.getString("details"));


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Posts a step message on the shared progress id 1, replacing the upload progress. from 1, 2
     * or 4 picks the text, and any other value keeps the screen-1 text. The progress is then
     * forwarded to the other listeners with the label "Uploading details" and the numeric row id.
     */
    public void generateNotification(int from) {

        if (mNotifyManager == null) {
            mNotifyManager =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android O a builder needs a channel id. This uses "adroitauto", which
            // makeNotificationChannel can create.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(getActivity(), "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(getActivity());
            }
        }
        String content = getString(R.string.myservice_submit_screen1_data);
        if (from == 1) {

            content = getString(R.string.myservice_submit_screen1_data);

        } else if (from == 2) {

            content = getString(R.string.myservice_submit_screen2_data);

        } else if (from == 4) {

            content = getString(R.string.myservice_submit_screen4_data);

        }
        mBuilder.setContentTitle(getString(R.string.myservice_submiting_case))
                .setContentText(content)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);

        Notification notification = mBuilder.build();
        // FLAG_AUTO_CANCEL is also set on the built notification, so it is dismissed when tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager.notify(1, notification);

        if(ExpressFragment.context!=null){
        ExpressFragment.context.updateProgress(max,inc, case_id,"Uploading details",Integer.parseInt(rowid));
         }

        // The fully qualified name refers to the OfflineFragment in the fragments package, a
        // different class from this one. Its static context is checked separately.
        if(com.meltevel.adroitauto.fragments.OfflineFragment.context!=null){
            com.meltevel.adroitauto.fragments.OfflineFragment.context.updateProgress(max,inc, case_id,"Uploading details",Integer.parseInt(rowid));
        }

        if(InternalCaseActivity.internalCaseActivity!=null){
            InternalCaseActivity.internalCaseActivity.updateProgress(max,inc, case_id,"Uploading details",Integer.parseInt(rowid));
        }

    }


    /**
     * Posts a determinate progress bar on id 1, for example "3/5". The listeners get an empty
     * label and row id 0, so their buttons show the uploading-media text with progress. They
     * receive the field inc, which equals incr at both calls in this class.
     */
    public void generateNotification(int incr, int max) {

        if (mNotifyManager == null) {
            mNotifyManager =
                    (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder = new NotificationCompat.Builder(getActivity(), "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(getActivity());
            }
        }
        mBuilder.setContentTitle(getString(R.string.myservice_submiting_case))
                .setContentText(getString(R.string.myservice_uploading_img_videos_dtl) + incr + "/" + max)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true);

        mBuilder.setProgress(max, incr, false);
        Notification notification = mBuilder.build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager.notify(1, notification);

        if(ExpressFragment.context!=null){
            ExpressFragment.context.updateProgress(max,inc, case_id,"",0);
        }

        if(com.meltevel.adroitauto.fragments.OfflineFragment.context!=null){
            com.meltevel.adroitauto.fragments.OfflineFragment.context.updateProgress(max,inc, case_id,"",0);
        }

        if(InternalCaseActivity.internalCaseActivity!=null){
            InternalCaseActivity.internalCaseActivity.updateProgress(max,inc, case_id,"",0);
        }


    }

    /**
     * Creates and caches the manager the first time it is called. "notification" is the value of
     * Context.NOTIFICATION_SERVICE.
     */
    private NotificationManager getManager(Context paramContext) {
        if (this.notificationManager == null)
            this.notificationManager = ((NotificationManager) paramContext.getSystemService("notification"));
        return this.notificationManager;
    }

    /**
     * Used when the server asks to delete a case. It removes the progress notification and posts
     * id 3 saying the case was deleted from pending cases. Tapping it opens the pending-cases
     * screen with from "service".
     */
    public void caseServedNotification(final String  title, final String  msg) {

        if (mNotifyManager != null) {
            mNotifyManager.cancel(1);
        }

        if (mNotifyManager2 == null) {
            mNotifyManager2 = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder2 = new NotificationCompat.Builder(getActivity(), "adroitauto");
            } else {
                mBuilder2 = new NotificationCompat.Builder(getActivity());
            }
        }

        String details = msg;

        // Timeouts, gateway errors and connection failures are replaced with the no-internet text.
        // For example, "Failed to connect to host" becomes that text.
        if (details == null || details.equals("") || details.contains("timeout") || details.equals("http_gateway_timeout")
                || details.equals("http_client_timeout") || details.equals("http_bad_gateway") || details.equals("http_internal_error")
                || details.equals("http_req_too_long") || details.contains("failed to connect to ") || details.contains("Failed to connect to ")
                || details.contains("Sorry! Not connected to internet") || details.contains("Unable to resolve host")) {
            details = getActivity().getString(R.string.oops_no_internet);
        }

        Intent intent = new Intent(getActivity(), BGVPendingCasesActivity.class);
        intent.putExtra("from", "service");
        PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // The short text adds the deletion suffix, while the expanded big-text view shows only the
        // details.
        mBuilder2.setContentTitle(title)
                .setContentText(details + ", so deleted from pending cases")
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pIntent)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(details))
                .setOnlyAlertOnce(true);

        mBuilder2.setProgress(0, 0, false);

        // Cancelling id 3 first makes the notice post as a new notification, so setOnlyAlertOnce
        // does not silence it when an older notice is still showing.
        mNotifyManager2.cancel(3);
        mNotifyManager2.notify(3, mBuilder2.build());

    }

    /**
     * caseName is a type flag, not a name. With 1 the sync-table row for rowid is deleted, unless
     * the message looks like a network problem, which forces 0. For example, (1, "timeout") keeps
     * the row. The list is then reloaded (or serviceParams is called when offline), the other
     * screens are told to refresh, and the notice is posted as id 3.
     */
    public void casefailedNotification(final int caseName, final String message) {

        if (mNotifyManager != null) {
            mNotifyManager.cancel(1);
        }

        // The builder is recreated on every call, so no text or style carries over from the
        // previous notice.
        mNotifyManager2 = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder2 = new NotificationCompat.Builder(getActivity(), "adroitauto");
        } else {
            mBuilder2 = new NotificationCompat.Builder(getActivity());
        }

        String details = message;
        int caseId = caseName;
        // This list lacks the "Sorry! Not connected to internet" check that caseServedNotification
        // has, so such a message is shown as is and keeps its type flag.
        if (details == null || details.equals("") || details.contains("timeout") || details.equals("http_gateway_timeout")
                || details.equals("http_client_timeout") || details.equals("http_bad_gateway") || details.equals("http_internal_error")
                || details.equals("http_req_too_long")  || details.contains("failed to connect to ")
                || details.contains("Failed to connect to ") || details.contains("Unable to resolve host")) {
            details = getActivity().getString(R.string.oops_no_internet);
            caseId = 0;
        }

        Intent intent = new Intent(getActivity(), BGVPendingCasesActivity.class);
        intent.putExtra("from", "service");
        PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

        mBuilder2.setContentTitle((Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()) + " failed")
                .setContentText(details)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pIntent)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(details))
                .setOnlyAlertOnce(true);
        // The delete runs on the calling thread, before the refresh below, so the reloaded list no
        // longer shows this row as queued.
        if (caseId == 1) {
            LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteRowFromCasesTable(rowid + "", Pref.getIn().getEmp_id());
        }
        if(Utility.checkInternetConnection(getActivity())){
            getSyncCases();
        }else{
            Utility.serviceParams(getActivity());
        }

        if(ExpressFragment.context!=null){
            ExpressFragment.context.updateData();
        }

        if(com.meltevel.adroitauto.fragments.OfflineFragment.context!=null){
            com.meltevel.adroitauto.fragments.OfflineFragment.context.updateData();
        }
        if(InternalCaseActivity.internalCaseActivity!=null){
            InternalCaseActivity.internalCaseActivity.updateData();
        }

        mBuilder2.setProgress(0, 0, false);

        mNotifyManager2.cancel(3);
        mNotifyManager2.notify(3, mBuilder2.build());

    }

    /**
     * Posts the success notice as id 2. Tapping it opens the pending cases for customers and the
     * submitted cases for everyone else. cancelAll first removes the progress and failure notices
     * from this manager.
     */
    public void updateNotification() {
        if (mNotifyManager1 == null) {
            mNotifyManager1 = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder1 = new NotificationCompat.Builder(getActivity(), "adroitauto");
            } else {
                mBuilder1 = new NotificationCompat.Builder(getActivity());
            }
        }

        Intent intent;
        if(Pref.getIn().isCustomer()){

            intent = new Intent(getActivity(), BGVPendingCasesActivity.class);

        }else{

            intent = new Intent(getActivity(), BGVSubmittedCasesActivity.class);

        }

        intent.putExtra("from", "service");
        PendingIntent pIntent = PendingIntent.getActivity(getActivity(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder1.setContentTitle((Pref.getIn().getCaseName().equals("") ? getActivity().getString(R.string.case_text) : Pref.getIn().getCaseName()) + " " + getString(R.string.myservice_updated))
                .setContentText((Pref.getIn().getCaseName().equals("") ? getActivity().getString(R.string.case_text) : Pref.getIn().getCaseName()) + getString(R.string.myservice_successfully_submit_to_server))
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.meltevel_noti)
                .setContentIntent(pIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(Pref.getIn().getCaseName() + getString(R.string.myservice_successfully_submit_to_server)))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOnlyAlertOnce(true);
        mBuilder1.setProgress(0, 0, false);

        int id = 2;
        mNotifyManager1.cancelAll();
        mNotifyManager1.notify(id, mBuilder1.build());


    }

    /**
     * Android O and later require a channel before any builder can use that channel id. Badges are
     * turned on for this channel.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    void makeNotificationChannel(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setShowBadge(true);
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Refreshes the list, but only while the fragment is attached, and prints any exception.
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
     * Finds a row's button and progress bar by the ids set in onBindViewHolder: row 2 gives 10002
     * and 8002. Cases without a server id are looked up by row id. An empty btn_txt shows
     * "uploading media (progress/max)", and any other text is shown as is.
     */
    @Override
    public void updateProgress(final int max, final int progress, final String case_id,final String btn_txt,final int rowid) {

        try {

            if (getActivity() != null) {

                if (adapter != null) {
                    MaterialButton button = null;
                    ProgressBar progressBar = null;
                    if(case_id.equalsIgnoreCase("")){

                        if(adapter.getItemPositionByRowid(rowid)!=-1){
                            // The lookup searches the whole activity window, so it finds only rows
                            // that are currently laid out.
                            button = getActivity().findViewById(adapter.getItemPositionByRowid(rowid) + 10000);
                            progressBar = getActivity().findViewById(adapter.getItemPositionByRowid(rowid) + 8000);
                        }


                    }else {

                        if(adapter.getItemPosition(case_id)!=-1) {
                            button = getActivity().findViewById(adapter.getItemPosition(case_id) + 10000);
                            progressBar = getActivity().findViewById(adapter.getItemPosition(case_id) + 8000);
                        }

                    }

                    if(button!=null){

                        button.setText(btn_txt.equalsIgnoreCase("")?getString(R.string.offline_uploading_media)+"("+progress+"/"+max+")":btn_txt);
                        button.setCompoundDrawablesWithIntrinsicBounds(0, 0,0, 0);
                        progressBar.setVisibility(View.VISIBLE);

                    }

                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This overload has an empty body here. List refreshes go through updateData() with no
     * argument.
     */
    @Override
    public void updateData(String case_id) {

    }

    /**
     * Sends the completed field values as screen_4. Success posts the success notice and saves the
     * case as step "6". A delete_case "y" reply removes the case locally, other statuses go to
     * apiErrorStatusRes, and a network failure posts a type-0 failure notice.
     */
    public void sendBGVDataSubmit(final String field_values_new) {

        generateNotification(4);
        HashMap<String, String> params = new HashMap<>();
        params.put("template_id", template_id);
        params.put("field_values", field_values_new);
        params.put("screen", "screen_4");
        params.put("case_id", case_id);
        params.put("submit_initiated_at",submit_initiated_at);
        params.put("bypass_screen2","");
        params.put("device_current_time", Utility.getCurrentDate());

        if(Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        }else{
            // Non-customer requests omit created_by_user_id here, whereas apiCall sends it as an
            // empty string.
            params.put("customer_req", "0");
        }

        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.bgv_submit_case_details));

        RetrofitClient.getInstance().apiCall(getActivity(), params, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {

                JSONObject jsonObject = null;

                try {

                    jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");

                    if (status == 1) {

                        try {

                            updateNotification();
                            // Step "6" is written as is, since only "5" is remapped when saving.
                            updateBGVCaseScreen(getActivity(), "6", field_values_new, template_data, case_id,false,false,false,true);

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } else if(jsonObject.has("delete_case")){

                        try {

                            if(jsonObject.getString("delete_case").equalsIgnoreCase("y")){

                                caseServedNotification(jsonObject.getString("title"),jsonObject.getString("msg"));
                                deleteOfflineCase(cardPos,case_id);

                            }else{
                                apiErrorStatusRes(status, jsonObject);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } else {
                        apiErrorStatusRes(status,jsonObject);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String result) {
                casefailedNotification(0, result);
            }
        });
    }

    /**
     * Saves the case on the io thread. Step "5" is stored as step "4" with the flag "y", and any
     * other step is stored as given with "n". Only a step-"5" save continues: it queues the fields
     * whose images are not yet uploaded and starts uploadMultipleFiles, or, if there are none,
     * sendBGVDataSubmit.
     */
    public void updateBGVCaseScreen(final Context context, final String steps, final String field_values_new, final String template_data,final String case_id,final boolean screen1_flag,final boolean screen2_flag,final boolean screen3_flag,final boolean screen4_flag) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(field_values_new, template_data, steps.equals("5")?"4":steps, Utility.getCurrentDate(), case_id,steps.equals("5")?"y":"n",screen1_flag,screen2_flag,screen3_flag,screen4_flag, Pref.getIn().getEmp_id(),Utility.getCurrentDate());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                if (steps.equalsIgnoreCase("5")) {

                    // The values parsed here are Gson's generic maps. uploadMultipleFiles later
                    // puts FieldValues objects into the same map, and toJson writes both kinds out
                    // as JSON objects.
                    finalFieldValuesHashMap = new Gson().fromJson(field_values_new, HashMap.class);

                    // collect the fields whose images are not uploaded yet
                    arrayList.clear();
                    HashMap<String, Object> hashMap = new Gson().fromJson(field_values_new, HashMap.class);
                    for (Map.Entry<String, Object> e : hashMap.entrySet()) {

                        try {

                            JSONObject jsonObject = new JSONObject(field_values_new);
                            Gson gson = new Gson();
                            FieldValues field_value = gson.fromJson(jsonObject.getJSONObject( e.getKey() + "").toString(), FieldValues.class);
                            // A field with no images or no upload flag throws inside this try, and
                            // the catch skips it, so it is never queued.
                            if(field_value.getImages().size()>0 && field_value.getUpload().equalsIgnoreCase("0")) {
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("name", e.getKey());
                                map.put("value", field_value);
                                arrayList.add(map);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    if(arrayList.size()>0){
                        uploadMultipleFiles(arrayList,field_values_new);
                    }else {
                        // field_values is updated from the map, but the request sends
                        // field_values_new, the JSON that was just saved.
                        field_values = new Gson().toJson(finalFieldValuesHashMap);
                        sendBGVDataSubmit(field_values_new);
                    }

                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                // A failed save shows a toast, and a step-"5" save then starts no uploads.
                Toast.makeText(context, getString(R.string.myservice_not_uploaded_offline), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Parses the template JSON passed as from and points the static lists at the video, signature
     * and image-group blocks of its screen_3. It then starts UploadImageTask on that screen_3. If
     * from is null, the task runs on the screen_3 left from an earlier parse.
     */
    public void uploadVideosImages(String from) {

        try {

            if(from!=null){
                jsonObject = new JSONObject(from);
                screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);

                for(int i = 0; i<screen_3.getValues().size(); i++){

                    Values values = screen_3.getValues().get(i);

                    if(values.getBlock_type().equalsIgnoreCase("video_group")){
                        // The lists are the parsed objects themselves, so the updates apiCall
                        // makes to them are what finalTemplateCreation writes back.
                        videoImages = values.getImages();
                    }else if(values.getBlock_type().equalsIgnoreCase("signature_docs_group")){
                        signatureImages = values.getImages();

                    }else if(values.getBlock_type().equalsIgnoreCase("image_group")){
                        specialImagesArray = values.getGroups();

                    }

                }

            }

            new UploadImageTask(from).execute(screen_3);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Re-parses template_data, replaces screen_3's media lists and groups with the static lists,
     * and stores the result back in template_data. If parsing fails, the unchanged template is
     * returned.
     */
    String finalTemplateCreation(){

        try {

            JSONObject jsonObject = new JSONObject(template_data);

            screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);
            for(int i = 0;i<screen_3.getValues().size(); i++){

                Values values = screen_3.getValues().get(i);
                if(values.getBlock_type().equalsIgnoreCase("video_group")){
                    values.setImages(videoImages);
                }else if(values.getBlock_type().equalsIgnoreCase("signature_docs_group")){
                    values.setImages(signatureImages);
                }else if(values.getBlock_type().equalsIgnoreCase("image_group")){
                    values.setGroups(specialImagesArray);
                }

            }

            jsonObject.put("screen_3",  new JSONObject(new Gson().toJson(screen_3, Screen_3.class)));
            template_data = jsonObject.toString();

        }catch (Exception e){
            e.printStackTrace();
        }

        return template_data;

    }



    /**
     * Like finalTemplateCreation, but first blanks field_value, coordinates and value on every
     * media item. The blanking happens in place in the static lists, so every file must be
     * captured again.
     */
    String finalTemplateCreationFailure(){

        try {

            JSONObject jsonObject = new JSONObject(template_data);
            screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);
            for(int i = 0;i<screen_3.getValues().size(); i++){

                Values values = screen_3.getValues().get(i);
                if(values.getBlock_type().equalsIgnoreCase("video_group")){

                    for(int j = 0; j<videoImages.size();j++){

                        Images images = videoImages.get(j);

                        images.setField_value("");
                        images.setLatitude("");
                        images.setLongitude("");
                        images.setValue("");

                        videoImages.set(j,images);

                    }

                    values.setImages(videoImages);
                }else if(values.getBlock_type().equalsIgnoreCase("signature_docs_group")){

                    for(int j = 0; j<signatureImages.size();j++){

                        Images images = signatureImages.get(j);

                        images.setField_value("");
                        images.setLatitude("");
                        images.setLongitude("");
                        images.setValue("");

                        signatureImages.set(j,images);

                    }
                    values.setImages(signatureImages);
                }else if(values.getBlock_type().equalsIgnoreCase("image_group")){

                    for (int i1 = 0; i1 <specialImagesArray.size() ; i1++) {

                        Groups group = specialImagesArray.get(i1);
                        // Each group gets a new list holding the same item objects.
                        specialImages = new ArrayList<>();
                        for (int i2 = 0; i2 <group.getImages().size() ; i2++) {

                            Images images = group.getImages().get(i2);
                            images.setField_value("");
                            images.setLatitude("");
                            images.setLongitude("");
                            images.setValue("");
                            specialImages.add(images);
                        }
                        group.setImages(specialImages);
                        specialImagesArray.set(i1,group);
                    }
                    values.setGroups(specialImagesArray);
                }

            }
            jsonObject.put("screen_3",  new JSONObject(new Gson().toJson(screen_3, Screen_3.class)));
            template_data = jsonObject.toString();

        }catch (Exception e){
            e.printStackTrace();
        }

        return template_data;

    }

    /**
     * For a CreateCase, deletes every image file listed for it, its image rows and the folder
     * onlineflow/folder_<rowid> under the app's files directory. It then reopens
     * NewCaseStep3Activity with the case data, where "from" is "0" when the case has no server id
     * and "1" when it has one.
     */
    public void deleteCaseImages(final CreateCase createCase) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                caseImagesArrayList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseImages(createCase.getCase_id(), createCase.getRowid() + "");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                if (caseImagesArrayList != null) {

                    for (int i = 0; i < caseImagesArrayList.size(); i++) {
                        File file = new File(caseImagesArrayList.get(i).getImage_path());
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                    // This delete runs in onComplete, which is on the main thread, unlike the
                    // query above it.
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImages(createCase.getCase_id(), createCase.getRowid() + "");

                    if (new File(getActivity().getFilesDir() + "/onlineflow/folder_" + createCase.getRowid()).exists()) {
                        File[] files = new File(getActivity().getFilesDir() + "/onlineflow/folder_" + createCase.getRowid()).listFiles();
                        // listFiles is read right after an exists check, and each file is removed
                        // before the folder, because a folder that still has files in it cannot be
                        // deleted.
                        if (files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].exists()) {
                                    files[i].delete();
                                }
                            }
                        }
                        new File(getActivity().getFilesDir() + "/onlineflow/folder_" + createCase.getRowid()).delete();
                    }
                }
                if (!new File(getActivity().getFilesDir() + "/onlineflow/folder_" + createCase.getRowid()).exists()) {
                    new File(getActivity().getFilesDir() + "/onlineflow/folder_" + createCase.getRowid()).delete();
                }

                Intent intent = new Intent(getActivity(), NewCaseStep3Activity.class);
                intent.putExtra("carType", createCase.getProduct_id());
                intent.putExtra("template_id", createCase.getTemplate_id());
                intent.putExtra("template_data", createCase.getTemplate_data());
                intent.putExtra("case_id", createCase.getCase_id());
                intent.putExtra("field_values", createCase.getField_values());
                intent.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                intent.putExtra("rowid", createCase.getRowid());
                intent.putExtra("field_values", createCase.getField_values());
                intent.putExtra("screen1_flag", createCase.isScreen_1_flag());
                intent.putExtra("screen2_flag", createCase.isScreen_2_flag());
                startActivity(intent);
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
            }
        });
    }

    /**
     * onPreExecute resets the run on the main thread, doInBackground builds the upload queue, and
     * onPostExecute either blocks on a missing mandatory item or starts the uploads. When the
     * queue is empty, it saves the case as step "5" so the flow goes straight to the multi-file
     * uploads or the final submit.
     */
    public class UploadImageTask extends AsyncTask<Screen_3, Integer, ArrayList<String>> {

        String from;

        public UploadImageTask(String from){
            this.from = from;
        }

        @Override
        protected void onPostExecute( ArrayList<String> result) {
            super.onPostExecute(result);

            if (videoValidflag) {
                Toast.makeText(getActivity(), getString(R.string.pls_capture_video), Toast.LENGTH_SHORT).show();
            } else if (vehicleValidflag) {
                Toast.makeText(getActivity(), getString(R.string.myservice_capture_img), Toast.LENGTH_SHORT).show();
            } else if (signatureValidflag) {
                Toast.makeText(getActivity(), getString(R.string.myservice_capture_signature), Toast.LENGTH_SHORT).show();
            } else {

                if(Utility.checkInternetConnection(getActivity())){

                    // A non-empty queue starts the apiCall chain with its head entry.
                    if(result.size()>0){
                        apiCall(result.get(0));
                    }else{
                        template_data = finalTemplateCreation();
                        updateBGVCaseScreen(getActivity(), "5", field_values, template_data, case_id,false,false,false,true);

                    }

                }else{

                    // Offline, the case is saved as step "4" with the template rebuilt, so a later
                    // Submit can pick it up again.
                    Utility.serviceParams(getActivity());
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(getActivity(), "4", field_values, template_data, case_id,false,false,true,true);

                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            videoValidflag = false;
            vehicleValidflag = false;
            signatureValidflag = false;
            // Resetting inc and showflag starts the count again, so the next apiCall captures a
            // fresh max.
            inc = 0;
            showflag = false;

            fieldValuesHashMap = new HashMap<>();
            // An empty field_values leaves the map empty, so only entries added by doInBackground
            // and apiCall are sent.
            if (!field_values.equalsIgnoreCase(""))
                fieldValuesHashMap.putAll(new Gson().fromJson(field_values, HashMap.class));
        }

        @Override
        protected ArrayList<String> doInBackground(Screen_3... screen_3s) {
            Screen_3 screen_3 = screen_3s[0];
            // The same list object is returned and reused across runs, so it is cleared first.
            imagesDataList.clear();

            for (int i = 0; i < screen_3.getValues().size(); i++) {

                String id = screen_3.getValues().get(i).getId();
                Values values_data = screen_3.getValues().get(i);

                if (values_data.getBlock_type().equalsIgnoreCase("video_group")) {


                    for (int j = 0; j < values_data.getImages().size(); j++) {


                        if (values_data.getImages().get(j).getValidation_rules().getMandatory() == 1 && values_data.getImages().get(j).getValue().equalsIgnoreCase("")) {
                            videoValidflag = true;

                        }

                        if (values_data.getImages().get(j).getValue().equalsIgnoreCase("") || values_data.getImages().get(j).getValue().contains("http")) {

                            FieldValues values = new FieldValues();
                            values.setValue(values_data.getImages().get(j).getFieldname());
                            values.setLongitude(values_data.getImages().get(j).getLongitude());
                            values.setLatitude(values_data.getImages().get(j).getLatitude());
                            fieldValuesHashMap.put(values_data.getImages().get(j).getId() + "", values);


                        } else {

                            count = count + 1;
                            // Video items are sent with media type "video" and take the block's
                            // own id as their group id.
                            imagesDataList.add(id + "@@@" + values_data.getImages().get(j).getId() + "@@@" + "video" + "@@@" + values_data.getImages().get(j).getValue() + "@@@" + "video"
                                    + "@@@" + values_data.getImages().get(j).getLatitude() + "@@@" + values_data.getImages().get(j).getLongitude() + "@@@" + values_data.getImages().get(j).getCapture_time());

                        }


                    }
                } else if (values_data.getBlock_type().equalsIgnoreCase("signature_docs_group")) {


                    for (int j = 0; j < values_data.getImages().size(); j++) {

                        if (values_data.getImages().get(j).getValidation_rules().getMandatory() == 1 && values_data.getImages().get(j).getValue().equalsIgnoreCase("")) {
                            signatureValidflag = true;

                        }

                        if (values_data.getImages().get(j).getValue().equalsIgnoreCase("") || values_data.getImages().get(j).getValue().contains("http")) {

                            FieldValues values = new FieldValues();
                            values.setValue(values_data.getImages().get(j).getFieldname());
                            values.setLongitude(values_data.getImages().get(j).getLongitude());
                            values.setLatitude(values_data.getImages().get(j).getLatitude());
                            fieldValuesHashMap.put(values_data.getImages().get(j).getId() + "", values);

                        } else {

                            count = count + 1;
                            // Signature items upload as "image" files but carry the kind
                            // "signature", which apiCall uses to choose the list to update.
                            imagesDataList.add(id + "@@@" + values_data.getImages().get(j).getId() + "@@@" + "image" + "@@@" + values_data.getImages().get(j).getValue() + "@@@" + "signature"
                                    + "@@@" + values_data.getImages().get(j).getLatitude() + "@@@" + values_data.getImages().get(j).getLongitude() + "@@@" + values_data.getImages().get(j).getCapture_time());


                        }

                    }
                } else if (values_data.getBlock_type().equalsIgnoreCase("image_group")) {


                    for (int j = 0; j < specialImagesArray.size(); j++) {

                        String group_id = specialImagesArray.get(j).getId();
                        for (int k = 0; k < specialImagesArray.get(j).getImages().size(); k++) {

                            if (specialImagesArray.get(j).getImages().get(k).getValidation_rules().getMandatory() == 1 && specialImagesArray.get(j).getImages().get(k).getValue().equalsIgnoreCase("")) {
                                vehicleValidflag = true;

                            }
                            if ((specialImagesArray.get(j).getImages().get(k).getValue().equalsIgnoreCase("")) || specialImagesArray.get(j).getImages().get(k).getValue().contains("http")) {


                                FieldValues values = new FieldValues();
                                values.setValue(specialImagesArray.get(j).getImages().get(k).getFieldname());
                                values.setLongitude(specialImagesArray.get(j).getImages().get(k).getLongitude());
                                values.setLatitude(specialImagesArray.get(j).getImages().get(k).getLatitude());
                                fieldValuesHashMap.put(specialImagesArray.get(j).getImages().get(k).getId() + "", values);

                            } else {
                                count = count + 1;
                                // Vehicle items take their group's id, not the block id, as the
                                // feature_group_id.
                                imagesDataList.add(group_id + "@@@" + specialImagesArray.get(j).getImages().get(k).getId() + "@@@" + "image" + "@@@" + specialImagesArray.get(j).getImages().get(k).getValue() + "@@@" + "vehicle"
                                        + "@@@" + specialImagesArray.get(j).getImages().get(k).getLatitude() + "@@@" + specialImagesArray.get(j).getImages().get(k).getLongitude() + "@@@" + specialImagesArray.get(j).getImages().get(k).getCapture_time());


                            }
                        }
                    }
                }
            }

           return imagesDataList;


        }
    }

    /**
     * Asks the server whether the case can be served. Status 1 continues with afterCaseServed, 90
     * forces a logout alert, 19 offers to delete the local copy, and any other status uses the
     * shared error handling. A network failure shows an error alert.
     */
    public void caseServed(final BGVCreateCase createCase, final int pos) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("case_id", createCase.getCase_id());
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.bgv_case_served));
        RetrofitClient.getInstance().apiCall(getActivity(), hashMap, true, new APIResponse() {
            @Override
            public void onSuccess(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {

                        try {
                            afterCaseServed(createCase);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (status == 90) {
                        Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else if (status == 19) {
                        try {
                            alertSyncDialog("Alert", jsonObject.getString("details"), pos, createCase);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Validation validation = new Validation();

                            validation.showErrorAlert(getString(R.string.case_served), e.getMessage(), getActivity(), null, null);
                        }
                    } else {
                        Utility.apiErrorStatusRes(getActivity(), status, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                Validation validation = new Validation();

                validation.showErrorAlert(getString(R.string.case_served), s, getActivity(), null, null);

            }
        });
    }


    /**
     * Shows a one-button alert. Its OK button deletes the local case at pos, while closing the
     * alert only dismisses it.
     */
    public void alertSyncDialog(String alert_message, String details, final int pos, final BGVCreateCase createCase) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());

        alert_dialog.setdata(false, alert_message, details, "", getResources().getString(R.string.ok));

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
                deleteOfflineCase(pos, createCase.getCase_id());
            }
        });
        // The dialog is shown only while the activity is still running, because showing it on a
        // finishing activity would fail.
        if (!getActivity().isFinishing()) {
            alert_dialog.show();
        }

    }


    /**
     * Deletes the case's locations, its BGV row and its sync row on the io thread, matched by
     * case_id. On the main thread it then removes the row at pos from the shared list, refreshes
     * the adapter and updates the host's counts. pos must still point to the same case.
     */
    public void deleteOfflineCase(final int pos, final String case_id) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseLocations(case_id);
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteBGVCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseFromCasesTable(case_id, Pref.getIn().getEmp_id());

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                createCase.remove(pos);
                adapter.notifyDataSetChanged();

                // When the last row is removed, the list is reloaded so the empty-state view is
                // shown.
                if (createCase.size() == 0) {
                    getSyncCases();
                }
                ((BGVPendingCasesActivity)getActivity()).updateCounts();



            }

            @Override
            public void onError(Throwable e) {

                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());

            }
        });
    }

    /**
     * Converts an "dd-MM-yyyy HH:mm:ss" string into customFormat. With "dd-MM-yyyy hh:mm a", a
     * time of 14:30:00 becomes 02:30 PM, with the AM/PM text taken from the default locale. Any
     * failure, including null or text that won't parse, returns "".
     */
    public String getDateByCustomFormat(String newDate, String customFormat) {
        String outputDate = "";
        DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        DateFormat targetFormat = new SimpleDateFormat(customFormat);
        Date date = null;
        try {
            date = originalFormat.parse(newDate);
            outputDate = targetFormat.format(new Date(date.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputDate;
    }
    /**
     * Parses the same input format, adds 28,800 seconds (eight hours) and formats the result with
     * a 12-hour clock. For example, 20:00:00 becomes 04:00 AM on the next day. Only a
     * ParseException is caught, so a null input throws.
     */
    public String getPreviousDate(String newDate) {
        String outputDate = "";
        DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        DateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        Date date = null;
        try {
            date = originalFormat.parse(newDate);

            outputDate = targetFormat.format(new Date(date.getTime()+28800*1000));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return outputDate;
    }

    /**
     * Asks the server to delete the case. Status 1 deletes the local copy, 90 forces a logout, and
     * 17 asks for confirmation with the server's details followed by the delete-from-device
     * question. A network failure shows an error alert titled with the configured case name or the
     * default add-case text.
     */
    public void deleteApi(final CreateCase createCase, final int pos) {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("case_id", createCase.getCase_id());
        hashMap.put("employee_id", Pref.getIn().getEmp_id());
        hashMap.put("action", getResources().getString(R.string.casedeletion));
        RetrofitClient.getInstance().apiCall(getActivity(), hashMap, true, new APIResponse() {
            @Override
            public void onSuccess(String s) {

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    if (status == 1) {

                        try {
                            deleteOfflineCase(pos, createCase.getCase_id());
                        } catch (Exception e) {

                            e.printStackTrace();

                        }
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(getActivity(), jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else if (status == 17) {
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
                                // On confirmation the local case is deleted first, and then the
                                // dialog is dismissed.
                                deleteOfflineCase(pos, createCase.getCase_id());
                                alert_dialog.dismiss();
                            }
                        });
                        if (!getActivity().isFinishing()) {
                            alert_dialog.show();
                        }

                    }  else {
                        Utility.apiErrorStatusRes(getActivity(), status, jsonObject);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String s) {
                Validation validation = new Validation();

                if (Pref.getIn().getCaseName().equals("")) {
                    validation.showErrorAlert(getString(R.string.add_case), s, getActivity(), null, null);
                } else {
                    validation.showErrorAlert(getString(R.string.add) + " " + (Pref.getIn().getCaseName().equals("") ? getActivity().getString(R.string.case_text) : Pref.getIn().getCaseName()), s, getActivity(), null, null);
                }
            }
        });
    }
}
