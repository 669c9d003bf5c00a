/*
 * Builds the guest agent's home screen: a horizontal row of action cards, pending and submitted
 * buttons, and a pie chart of pending against submitted cases. onCreate wires the views and starts
 * a full sync of the local sync tables when the device is online and either the stored version is
 * below 88 or Utility.comparetime accepts the last guest sync date. It then checks for stored sync
 * cases to decide whether to start MyService, draws the chart once, and runs the first-run
 * spotlight tour if its preference flag is unset. onResume recounts local cases on an IO thread,
 * rebuilds the card adapter, calls the home API (which saves server settings and counts into Pref)
 * and redraws the chart. Both async paths call loadPieChart again when they finish, so the chart
 * always reads whatever Pref and the shared static pendingCaseCount hold at that moment.
 */
package com.meltevel.adroitauto.guestuser;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.MeltevelApplication;
import com.meltevel.adroitauto.activities.FaqActivity;
import com.meltevel.adroitauto.activities.HelpLineActivity;
import com.meltevel.adroitauto.activities.HomeBaseActivity;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.TutorialsActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AggregateClients;
import com.meltevel.adroitauto.db.models.BranchUsers;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.button.MaterialButton;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.CirclePromptFocal;
import uk.co.samuelwall.materialtaptargetprompt.extras.focals.RectanglePromptFocal;

public class HomeActivity extends HomeBaseActivity {

    /**
     * Slice colors applied in entry order: loadPieChart adds the pending entry first and the
     * submitted entry second, so the first color paints pending and the second paints submitted.
     */
    public static final int[] JOYFUL_COLORS = {
            Color.rgb(139, 0, 0),
            Color.rgb(79, 79, 79)
    };
    /**
     * Rows returned by the getSyncCases query; set to null before each query and read only in
     * onComplete on the main thread after the IO-thread query has filled it.
     */
    public List<Table_Cases> table_cases;
    ArrayList<BranchUsers> branchUsersArrayList = new ArrayList<>();
    ArrayList<AggregateClients> aggregatorClientArrayList = new ArrayList<>();
    /**
     * Tap guard for the home cards. It is set on a tap and cleared only after the 200 ms delayed
     * action runs, so any taps in between are dropped.
     */
    boolean createCase = false;
    /**
     * Card labels shown by AdapterForHome, index-aligned with sting_id_list_array, whose ids
     * ("Create", "Pending", "Submitted") decide what a tap does.
     */
    ArrayList<String> sting_list_array;
    ArrayList<String> sting_id_list_array;
    /**
     * Card icons indexed by adapter position, so the card list must not hold more entries than
     * this array; active_arraylist is handed to the adapter alongside it.
     */
    int[] default_arraylist = {R.drawable.ic_menu_create_case, R.drawable.ic_menu_pending_cases, R.drawable.ic_menu_submitted_cases};
    int[] active_arraylist = {R.drawable.ic_menu_create_case, R.drawable.ic_menu_pending_cases, R.drawable.ic_menu_submitted_cases};
    AdapterForHome adapterForHome;
    RecyclerView recyclerView;
    TextView helpText;
    Button btnSubmittedCases, btnPendingCases;
    MeltevelApplication app;
    ProgressDialog progressDialog;
    List<CreateCase> createCaseList;
    MaterialButton btnTutorials;
    MaterialButton btnFaqs;
    TextView btnCase;
    TextView btnCases;
    PieChart pieChart;
    PieData pieData;
    PieDataSet pieDataSet;
    TextView tvCasesCount;
    /**
     * Raw list of PieEntry objects reused across redraws; loadPieChart clears it before building
     * each new data set.
     */
    ArrayList pieEntries = new ArrayList<>();
    MaterialButton btnSkipSpotlight;
    /**
     * The running tour, kept so the back press and the skip button can dismiss it; it stays null
     * when the tour was never started.
     */
    MaterialTapTargetSequence spotlightView;
    ProgressBar progressBarChart;

    @Override
    protected int getLayoutResourceId() {
        // Applies the saved locale each time the layout id is requested, before returning the
        // guest home layout.
        LocaleManager.setLocale(this);
        return R.layout.activity_guest_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These placeholders are replaced by accessFlags just below, before any adapter reads
        // them.
        sting_list_array = new ArrayList<>();
        sting_id_list_array = new ArrayList<>();

        Utility.eventTrack(this, "Agent Home", "Agent Home Screen", "");

        app = (MeltevelApplication) getApplication();

        getIntent().getStringExtra("logout");

        btnCase = findViewById(R.id.btnCase);
        btnCases = findViewById(R.id.btnCases);
        btnSkipSpotlight = findViewById(R.id.btnSkipSpotlight);


        accessFlags();
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        adapterForHome = new AdapterForHome(sting_list_array, sting_id_list_array, default_arraylist, active_arraylist);
        recyclerView.setAdapter(adapterForHome);

        helpText = (TextView) findViewById(R.id.help_text);
        helpText.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(HomeActivity.this, "Agent Home Screen", "Help Line text click", "");
                Intent call_intent = new Intent(HomeActivity.this, HelpLineActivity.class);
                startActivity(call_intent);
            }
        });

        // The sync check needs the network; when offline the app only refreshes service parameters
        // through Utility.serviceParams and shows a toast.
        if (Utility.checkInternetConnection(this)) {

            // Triggers a full resync when the stored version is 0 or below 88, or when
            // Utility.comparetime accepts the saved guest sync date. Pagination is reset to page 1
            // and the sync tables are emptied first, so the paged branch-user fetch refills the
            // tables from scratch.
            if (Pref.getIn().getVersion() == 0 || Pref.getIn().getVersion() < 88 || Utility.comparetime(Pref.getIn().getSync_updatedate_guest())) {
                branchuser_pagination = 1;
                LocalDB.getInstance(this).deleteSyncDataTables();
                Utility.eventTrack(this, "Agent Home Screen", "Sync process started", DateFormat.format("dd-MM-yyyy hh:mm:ss", new java.util.Date()).toString());
                get_branch_users_guest();
            }
        } else {
            Utility.serviceParams(HomeActivity.this);
            Toast.makeText(this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }

        // Runs whether or not the device is online; its completion handler decides between
        // starting MyService and only refreshing service parameters.
        getSyncCases();

        btnTutorials = findViewById(R.id.btnTutorials);
        btnTutorials.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(HomeActivity.this, TutorialsActivity.class);
                startActivity(i);
            }
        });

        btnFaqs = findViewById(R.id.btnFaqs);
        btnFaqs.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(HomeActivity.this, FaqActivity.class);
                startActivity(i);
            }
        });

        TextView tvUserName = findViewById(R.id.tvUserName);
        tvUserName.setText(Pref.getIn().getAgentName());
        btnPendingCases = findViewById(R.id.btnPendingCases);
        btnSubmittedCases = findViewById(R.id.btnSubmittedCases);
        btnSubmittedCases.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(HomeActivity.this, CasesActivity.class);
                startActivity(i);
            }
        });

        btnPendingCases.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent i = new Intent(HomeActivity.this, InternalTabsActivity.class);
                startActivity(i);
            }
        });

        // Chart setup: the description and legend are turned off so that only the ring and its
        // center text are shown.
        pieChart = (PieChart) findViewById(R.id.pieChart);
        pieChart.setCenterText(getString(R.string.home_cases));
        pieChart.getDescription().setEnabled(false);
        pieChart.setDrawEntryLabels(true);
        pieChart.setDrawMarkers(false);
        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);

        progressBarChart =  findViewById(R.id.progressBarChart);
        tvCasesCount =  findViewById(R.id.tvCasesCount);

        // This first draw uses the counts already in Pref and the current static pending count;
        // the getCounts and homeApi calls from onResume redraw it once they finish.
        loadPieChart();

        // The tour shows once: startSpotlightView stores the flag as soon as the sequence starts
        // showing.
        if (!Pref.getIn().isSpotLightShownForGuest()){
            startSpotlightView();
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, any visible tour is dismissed and the skip button
        // hidden, so it does not stay on screen.
        super.onBackPressed();

        if (spotlightView != null){
            spotlightView.dismiss();
            btnSkipSpotlight.setVisibility(View.GONE);
        }
    }

    /**
     * Chains five prompts in this order: pending button, submitted button, pie chart, FAQ button,
     * tutorials button. If building or showing throws, the exception is swallowed before the
     * shown-flag is stored, so the tour is tried again on the next launch.
     */
    private void startSpotlightView(){

        try {
            btnSkipSpotlight.setVisibility(View.VISIBLE);

            spotlightView = new MaterialTapTargetSequence()
                    .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(btnPendingCases)
                            .setPrimaryText(getString(R.string.menu_pending_cases))
                            .setSecondaryText(getString(R.string.pending_case_mgs))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal())
                    )
                    .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(btnSubmittedCases)
                            .setPrimaryText(getString(R.string.menu_submitted_case))
                            .setSecondaryText(getString(R.string.submitted_case_mgs))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal())
                    )
                    .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(pieChart)
                            .setPrimaryText(getString(R.string.case_piechart))
                            .setSecondaryText(getString(R.string.case_piechart_msg))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new CirclePromptFocal())
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {

                                    // When the chart prompt reports state 3 or 8, the skip button
                                    // is moved to the top of its parent with a 110 px top margin.
                                    // Passing 0 for ALIGN_PARENT_BOTTOM removes that rule, so the
                                    // two alignments do not conflict.
                                    if (state == 3 || state == 8) {
                                        try {
                                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnSkipSpotlight.getLayoutParams();
                                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, findViewById(R.id.rlHome).getId());
                                            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                                            layoutParams.topMargin = 110;
                                            btnSkipSpotlight.setLayoutParams(layoutParams);
                                        }
                                        catch (Exception e){
                                            String error= "onPromptStateChanged: Error="+e.getLocalizedMessage();
                                        }
                                    }
                                }
                            }))
                    .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(btnFaqs)
                            .setPrimaryText(getString(R.string.menu_faq))
                            .setSecondaryText(getString(R.string.faq_mgs))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal()))
                    .addPrompt(new MaterialTapTargetPrompt.Builder(this)
                            .setTarget(btnTutorials)
                            .setPrimaryText(getString(R.string.menu_tutorial))
                            .setSecondaryText(getString(R.string.tutorial_msg))
                            .setAnimationInterpolator(new CycleInterpolator(0))
                            .setPromptFocal(new RectanglePromptFocal())
                            .setPromptStateChangeListener(new MaterialTapTargetPrompt.PromptStateChangeListener() {
                                @Override
                                public void onPromptStateChanged(@NonNull MaterialTapTargetPrompt prompt, int state) {

                                    // Fires on every state change of the last prompt, including
                                    // its first appearance, so the skip button disappears as soon
                                    // as the tutorials prompt begins.
                                    btnSkipSpotlight.setVisibility(View.GONE);
                                }
                            }))
                    .show();

            //Skip Spotlight
            btnSkipSpotlight.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {

                    // Dismisses the whole sequence, not just the current prompt.
                    if (spotlightView != null) {
                        spotlightView.dismiss();
                        btnSkipSpotlight.setVisibility(View.GONE);
                    }
                }
            });

            // Stored right after show() rather than at the end of the tour, so leaving mid-tour
            // still counts as shown.
            Pref.getIn().setSpotLightShownForGuest(true);
        }
        catch (Exception e){
            String error= "startSpotlightView: Error="+e.getLocalizedMessage();
        }
    }

    /**
     * Picks the pending and submitted totals, then sets the progress bar, the pie slices and the
     * two button labels. Pending always comes from the static pendingCaseCount. Submitted comes
     * from getSubmitted_cases_count for non-BGV users and from the BGV submitted count otherwise.
     * Any exception is printed and leaves the chart as it was.
     */
    private void loadPieChart() {

        try {

            double totalBgvAssignedCases = Pref.getIn().getBgv_assigned_cases_count();
            double totalBgvSubmittedCases = Pref.getIn().getBgv_submitted_cases_count();
            double totalPendingCases = HomeBaseActivity.pendingCaseCount;

            double totalAllPendingCases;
            double totalAllSubmittedCases;

            if (!Pref.getIn().isBGVVuser()) {
                totalAllPendingCases = totalPendingCases;
                totalAllSubmittedCases = Pref.getIn().getSubmitted_cases_count();
            } else if (!Pref.getIn().isBGVVuser()) {
                totalAllPendingCases = totalPendingCases;
                totalAllSubmittedCases = 0;
            } else {
                totalAllPendingCases = totalPendingCases;
                totalAllSubmittedCases = totalBgvSubmittedCases;
            }

            // With no pending cases the progress bar is emptied and its background tinted gray;
            // otherwise it is filled to 100.
            if (totalAllPendingCases == 0) {

                progressBarChart.setProgress(0);
                Drawable drawable = progressBarChart.getBackground();
                DrawableCompat.setTint(drawable, ContextCompat.getColor(HomeActivity.this, R.color.gray_ic));
            }
            else {
                progressBarChart.setProgress(100);
            }

            pieEntries.clear();
            pieDataSet = new PieDataSet(pieEntries, "");

            // When both totals are 0, a single placeholder slice of value 1 in light gray keeps
            // the ring drawn instead of leaving the chart empty.
            if (totalAllPendingCases == 0 && totalAllSubmittedCases == 0) {
                pieEntries.add(new PieEntry(Math.abs(1), ""));
                pieDataSet.setColor(Color.rgb(216, 216, 216));
            }
            else {
                // Totals are truncated to int and made non-negative. For example, 3 pending and 5
                // submitted give slices of 3 and 5, that is 37.5% and 62.5% of the ring.
                pieEntries.add(new PieEntry(Math.abs((int) totalAllPendingCases), ""));
                pieEntries.add(new PieEntry(Math.abs((int) totalAllSubmittedCases), ""));

                pieDataSet.setColors(JOYFUL_COLORS);
            }

            pieDataSet.setDrawValues(false);

            pieData = new PieData(pieDataSet);
            pieChart.setData(pieData);
            // Hole radius is a percentage of the chart radius, so 80 leaves a thin ring around the
            // centered "cases" text.
            pieChart.setHoleRadius(80);
            pieDataSet.setHighlightEnabled(true);
            pieDataSet.setSliceSpace(1f);
            pieDataSet.setSelectionShift(8f);
            pieDataSet.setValueTextColor(Color.WHITE);
            pieDataSet.setValueTextSize(10f);

            // The label is the count, a line break, then the word, e.g. "4\nSubmitted"; the count
            // source follows the same BGV split as the chart.
            if (!Pref.getIn().isBGVVuser()) {
                btnSubmittedCases.setText(String.valueOf(Pref.getIn().getSubmitted_cases_count()) + "\n" + getString(R.string.submitted));
            } else if (Pref.getIn().isBGVVuser()) {
                btnSubmittedCases.setText(String.valueOf(Pref.getIn().getBgv_submitted_cases_count()) + "\n" + getString(R.string.submitted));
            }

            // The pending label shows the static count as it is at this moment, which is 0 while
            // getCounts is still querying.
            btnPendingCases.setText(String.valueOf(HomeBaseActivity.pendingCaseCount) + "\n" + getString(R.string.pending));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Adapter over the parallel label, id and icon collections. It keeps the references passed in,
     * so after accessFlags replaces the lists, a new adapter must be built, as onResume does.
     */
    private class AdapterForHome extends RecyclerView.Adapter<CasesHolder> {
        private ArrayList<String> table_data;
        private int[] def_array, act_array;
        private ArrayList<String> sting_id_list_array;

        AdapterForHome(ArrayList<String> table_data, ArrayList<String> sting_id_list_array, int[] def_array, int[] act_array) {
            this.sting_id_list_array = sting_id_list_array;
            this.table_data = table_data;
            this.def_array = def_array;
            this.act_array = act_array;
        }

        @Override
        public CasesHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.home_item_new, parent, false);
            return new CasesHolder(v);
        }

        @Override
        public void onBindViewHolder(final CasesHolder holder, @SuppressLint("RecyclerView") final int position) {

            // The same position indexes the label list, the icon array and the id list, so all
            // three must stay aligned.
            holder.txt_create_case.setText(table_data.get(position));
            holder.img_create_case.setImageResource(def_array[position]);

            // A card whose id contains "pending" gets the live count appended while that count is
            // nonzero, e.g. "Pending(3)".
            if (pendingCaseCount != 0 && sting_id_list_array.get(position).toLowerCase().contains("pending")) {
                holder.txt_create_case.setText(table_data.get(position) + "(" + pendingCaseCount + ")");
            }

            holder.cardView_create_case.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {

                    // Only the first tap is handled; after 200 ms the action is chosen by the
                    // card's id. "create" calls callMain(1), "pending" opens InternalTabsActivity
                    // and "submitted" opens CasesActivity.
                    if (!createCase) {
                        createCase = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                if (sting_id_list_array.get(position).toLowerCase().equalsIgnoreCase("create")) {
                                    callMain(1);
                                } else if (sting_id_list_array.get(position).toLowerCase().equalsIgnoreCase("pending")) {
                                    Intent i = new Intent(HomeActivity.this, InternalTabsActivity.class);
                                    startActivity(i);
                                } else if (sting_id_list_array.get(position).toLowerCase().equalsIgnoreCase("submitted")) {
                                    Intent i = new Intent(HomeActivity.this, CasesActivity.class);
                                    startActivity(i);
                                }
                                // Reset after dispatch, so the next tap is accepted once the 200
                                // ms action has run.
                                createCase = false;
                            }
                        }, 200);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // The card count follows the label list, so the id list and icon array must be at
            // least as long.
            return table_data.size();
        }
    }


    /**
     * Builds fresh label and id lists holding the single "Create" card, replacing the old lists
     * rather than appending to them, so repeated calls never duplicate cards.
     */
    public void accessFlags() {

        sting_list_array = new ArrayList<>();
        sting_id_list_array = new ArrayList<>();

        sting_list_array.add(getResources().getString(R.string.home_card_create));
        sting_id_list_array.add("Create");
    }


    /**
     * Posts the employee id and the home action through RetrofitClient. On status 1 the "fields"
     * object is copied into Pref, popups are raised and the chart is redrawn. A missing required
     * key or a bad value throws, and the catch stops the remaining steps, including the redraw.
     * Values saved before the failing key stay saved.
     */
    public void homeApi() {

        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("employee_id", Pref.getIn().getEmp_id());
        parameters.put("action", getResources().getString(R.string.homeapi));

        RetrofitClient.getInstance().apiCall(HomeActivity.this, parameters, false, new APIResponse() {
            @Override
            public void onSuccess(String data) {

                try {
                    JSONObject jobj = new JSONObject(data);

                    int status = jobj.getInt("status");

                    String message = "onSuccess: data=" + data;

                    if (status == 1) {
                        JSONObject jobj1 = jobj.getJSONObject("fields");

                        Pref.getIn().setCaseName(jobj1.getString("case_alias_name"));
                        Pref.getIn().setCreate_case_flow(jobj1.getString("create_case_flow"));
                        // new_version arrives as a string and is parsed to int; a non-numeric
                        // value throws NumberFormatException, which the outer catch swallows.
                        Pref.getIn().setNewVersion(Integer.parseInt(jobj1.getString("new_version")));
                        Pref.getIn().setIsCritical(jobj1.getBoolean("iscritical"));
                        Pref.getIn().setOffline_delete_time(jobj1.getString("offline_delete_time"));
                        Pref.getIn().setOffline_disable_time(jobj1.getInt("offline_disable_time"));
                        Pref.getIn().setPopup_description(jobj1.getString("popup_description"));
                        Pref.getIn().setPopup_header(jobj1.getString("popup_header"));
                        Pref.getIn().setVideo_link(jobj1.getString("video_link"));
                        Pref.getIn().setTcflag(jobj1.getString("tcflag"));
                        Pref.getIn().setTc_text(jobj1.getString("tc_text"));
                        Pref.getIn().setHelpline_east(jobj1.getString("helpline_east"));
                        Pref.getIn().setHelpline_west(jobj1.getString("helpline_west"));
                        Pref.getIn().setHelpline_north(jobj1.getString("helpline_north"));
                        Pref.getIn().setHelpline_south(jobj1.getString("helpline_south"));

                        // Optional keys are saved only when present, so an absent key leaves the
                        // earlier Pref value in place.
                        if (jobj1.has("profile_pic")) {
                            Pref.getIn().setProfileImage(jobj1.getString("profile_pic"));
                        }
                        if (jobj1.has("name")) {
                            Pref.getIn().setAgentName(jobj1.getString("name"));

                            // The header name is refreshed right away, not only on the next
                            // onCreate.
                            TextView tvusername = (TextView) findViewById(R.id.tvUserName);
                            tvusername.setText(Pref.getIn().getAgentName());
                        }

                        if (jobj1.has("mincompression")) {
                            Pref.getIn().setMincompression(jobj1.getInt("mincompression"));
                        }
                        if (jobj1.has("mediumcompression")) {
                            Pref.getIn().setMediumcompression(jobj1.getInt("mediumcompression"));
                        }
                        if (jobj1.has("maxcompression")) {
                            Pref.getIn().setMaxcompression(jobj1.getInt("maxcompression"));
                        }
                        if (jobj1.has("show_payment_flow")) {
                            Pref.getIn().setShow_payment_flow(jobj1.getString("show_payment_flow"));
                        }
                        if (jobj1.has("compressflag")) {
                            Pref.getIn().setCompressflag(jobj1.getBoolean("compressflag"));
                        }
                        if (jobj1.has("variant_optional")) {
                            Pref.getIn().setVariant_optional(jobj1.getString("variant_optional"));
                        }
                        if (jobj1.has("distance_frequency")) {
                            Pref.getIn().setDistance_frequency(jobj1.getInt("distance_frequency"));
                        }
                        if (jobj1.has("time_frequency")) {
                            Pref.getIn().setTime_frequency(jobj1.getInt("time_frequency"));
                        }
                        if (jobj1.has("video_timestamp")) {
                            Pref.getIn().setVideo_timestamp(jobj1.getString("video_timestamp"));

                        }
                        // errorApi is read from the top-level response, not from "fields".
                        if (jobj.has("errorApi")) {
                            Pref.getIn().setErrorApi(jobj.getString("errorApi"));
                        }
                        if (jobj1.has("branch_users_count")) {
                            Pref.getIn().setBranchusercount(jobj1.getInt("branch_users_count"));
                        }

                        // Records the time of the last successful home API call.
                        Pref.getIn().setHomeApi_Update(DateFormat.format("dd-MM-yyyy hh:mm:ss", new java.util.Date()).toString());

                        // A true time_difference_flag shows the time-settings alert and skips the
                        // update popup. Otherwise the update popup appears only when the server
                        // version exceeds 88, passing along the critical flag just saved.
                        if (jobj1.getBoolean("time_difference_flag")) {
                            updateTimeSetting(getString(R.string.alert_title), jobj1.getString("time_popup_description"));
                        } else {
                            if (88 < Pref.getIn().getNewVersion())
                                updatePopup(Pref.getIn().getIsCritical(), Pref.getIn().getPopup_header(), Pref.getIn().getPopup_description());
                        }

                        // Counts are nested under counts.automobile and counts.bgv; each count is
                        // stored only when its key exists, so missing ones keep their previous
                        // values.
                        if (jobj1.has("counts")) {

                            if (jobj1.getJSONObject("counts").has("automobile")) {
                                JSONObject fobj = jobj1.getJSONObject("counts").getJSONObject("automobile");

                                if (fobj.has("assigned_cases")) {
                                    Pref.getIn().setAssigned_cases_count(fobj.getInt("assigned_cases"));
                                }

                                if (fobj.has("submitted_cases")) {
                                    Pref.getIn().setSubmitted_cases_count(fobj.getInt("submitted_cases"));
                                }

                                if (fobj.has("requested_cases")) {
                                    Pref.getIn().setRequested_cases_count(fobj.getInt("requested_cases"));
                                }
                            }

                            if (jobj1.getJSONObject("counts").has("bgv")) {
                                JSONObject bgvObj = jobj1.getJSONObject("counts").getJSONObject("bgv");

                                if (bgvObj.has("bgv_assigned_cases")) {
                                    Pref.getIn().setBgv_assigned_cases_count(bgvObj.getInt("bgv_assigned_cases"));
                                }

                                if (bgvObj.has("bgv_submitted_cases")) {
                                    Pref.getIn().setBgv_submitted_cases_count(bgvObj.getInt("bgv_submitted_cases"));
                                }
                                if (bgvObj.has("insuff_cases")) {
                                    Pref.getIn().setBgv_insuff_cases_count(bgvObj.getInt("insuff_cases"));
                                }
                                if (bgvObj.has("review_cases")) {
                                    Pref.getIn().setBgv_review_cases_count(bgvObj.getInt("review_cases"));
                                }
                            }
                        }

                        // Redraws with the counts just stored, since loadPieChart reads them from
                        // Pref.
                        loadPieChart();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String message = "" + e.getMessage();
                }
            }

            @Override
            public void onFailure(String jsonResponse) {
                // Failures are not shown to the user; Pref keeps whatever the last successful call
                // stored.
                String message = "" + jsonResponse;
            }
        });
    }

    public void onClick(View v) {
        // Dispatches by view id. btnCase starts case creation through callMain(1). btnCases opens
        // CasesActivity with FLAG_ACTIVITY_CLEAR_TOP, so an existing CasesActivity in the task is
        // brought forward and the activities above it are closed.
        switch (v.getId()) {
            case R.id.btnCase:

                callMain(1);
                break;

            case R.id.btnCases:

                Intent intent = new Intent(this, CasesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onResume() {
        // Order matters: the local count query and the home API run asynchronously, the cards are
        // rebuilt in between, and the final loadPieChart draws at once with the current values
        // until both callbacks redraw.
        super.onResume();

        LocaleManager.setLocale(this);
        getCounts();
        accessFlags();
        // A new adapter is needed because accessFlags just replaced the lists the old adapter
        // refers to.
        adapterForHome = new AdapterForHome(sting_list_array, sting_id_list_array, default_arraylist, active_arraylist);
        recyclerView.setAdapter(adapterForHome);
        homeApi();
        loadPieChart();
    }

    /**
     * Resets the shared pending count to 0, then counts this employee's local cases on an IO
     * thread. For example, 3 rows set the count to 3, then the cards and chart refresh. On error
     * the count stays 0.
     */
    public void getCounts() {

        HomeBaseActivity.pendingCaseCount = 0;
        createCaseList = null;

        // subscribeOn runs the database query on the IO scheduler; observeOn delivers onComplete
        // on the main thread, where views may be touched.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                createCaseList = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getAllCases(Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        if (createCaseList != null && createCaseList.size() > 0) {
                            pendingCaseCount = createCaseList.size();
                        } else {
                            pendingCaseCount = 0;
                        }
                        adapterForHome.notifyDataSetChanged();
                        loadPieChart();
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = "offline data not available" + e.getMessage();
                    }
                });
    }

    /**
     * Only REQUEST_CHECK_SETTINGS is handled, whatever the resultCode; other request codes are
     * ignored.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CHECK_SETTINGS) {
            callHomeFn();
        }
    }

    @Override
    public void callHomeFn() {
        // Does nothing until a nonzero latitude is known. With a stored version of 0 or below 88
        // it asks for a sync first; otherwise it opens NewCaseActivity.
        if (LocationUpdates.lat != 0) {
            if (Pref.getIn().getVersion() == 0 || Pref.getIn().getVersion() < 88) {
                alertSyncDialogGuest();
            } else {
                Intent i = new Intent(HomeActivity.this, NewCaseActivity.class);
                startActivity(i);
            }
        }
    }

    /**
     * Cancel only dismisses the dialog. OK repeats the onCreate resync steps: pagination back to
     * 1, sync tables emptied, branch-user fetch restarted.
     */
    public void alertSyncDialogGuest() {
        final Bt_Dialog alert_dialog = new Bt_Dialog(HomeActivity.this);
        alert_dialog.setdata(true, getString(R.string.sync_title), getString(R.string.db_not_updated), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));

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
                branchuser_pagination = 1;
                LocalDB.getInstance(HomeActivity.this).deleteSyncDataTables();
                get_branch_users_guest();
            }
        });
        // The dialog is skipped while the activity is finishing, since showing a dialog on a
        // finishing window can fail.
        if (!this.isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Queries this employee's sync cases of type "bgv" or "normal" (by user kind) on an IO thread.
     * With rows and a connection it starts MyService unless it is already running. With rows but
     * no connection it only refreshes service parameters. With no rows it calls serviceParams with
     * 0.
     */
    public void getSyncCases() {
        table_cases = null;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                table_cases = LocalDB.getInstance(HomeActivity.this).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");

            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        if (table_cases != null && table_cases.size() > 0) {
                            if (Utility.checkInternetConnection(HomeActivity.this)) {
                                try {
                                    // The static isServiceRunning flag prevents a second start
                                    // request while MyService is already active.
                                    if (!MyService.isServiceRunning) {
                                        Intent intent = new Intent(HomeActivity.this, MyService.class);
                                        intent.setAction("start");
                                        // From Android 8.0 (API 26), background service starts are
                                        // restricted, so startForegroundService is used there; the
                                        // started service is then expected to promote itself to
                                        // the foreground promptly.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            ContextCompat.startForegroundService(HomeActivity.this, intent);
                                        } else {
                                            startService(intent);
                                        }
                                    }
                                } catch (Exception error) {
                                    error.printStackTrace();
                                }
                            } else {
                                Utility.serviceParams(HomeActivity.this);
                            }
                        } else {
                            Utility.serviceParams(HomeActivity.this, 0);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String message = "internal tabs Case Data not available" + e.getMessage();
                    }
                });
    }

    /**
     * Caches the image, label and card views of one home_item_new row so onBindViewHolder does not
     * look them up again.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {

        ImageView img_create_case;
        TextView txt_create_case;
        CardView cardView_create_case;

        public CasesHolder(View itemView) {
            super(itemView);

            img_create_case = itemView.findViewById(R.id.img_create_case);
            txt_create_case = itemView.findViewById(R.id.txt_create_case);
            cardView_create_case = itemView.findViewById(R.id.cardView_create_case);
        }
    }
}
