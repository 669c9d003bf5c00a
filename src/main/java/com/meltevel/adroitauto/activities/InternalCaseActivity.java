/*
 * Shows the logged-in employee's assigned cases as a paged list and lets them continue, reject,
 * start a trip for, or record payment on each case. getSyncCases first loads the case ids already
 * queued in the local upload table, then get_assignedCases fetches page 1, so the adapter can mark
 * queued rows; scrolling to the end fetches further pages. Continue builds a CreateCase and enters
 * checkCaseIdExists, which loops through checkCase, getTemplate, get_templates and featureIconSync
 * until createCase stores a local row and opens the right step screen. State is shared through
 * fields (assignedCases, caseList, template_data, createCaseList and the paging and scroll flags),
 * and every database call runs on the IO scheduler with its result handled on the main thread.
 */
package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.adapter.SlidingImageAdapter;
import com.meltevel.adroitauto.activities.rejection.CameraActivityReject;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.fragments.OfflineFragment;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three UpdateDataCall callbacks below let outside code change the list: show upload progress
 * on a row, drop a row by case id, or ask for a full reload. Each of them does nothing while the
 * activity is finishing.
 */
public class InternalCaseActivity extends BaseActivity implements UpdateDataCall {
    /**
     * Written on the IO thread by getTemplate's action and on the main thread by the loop in
     * get_templates; the onComplete that follows each write reads it.
     */
    TemplateData templateData;
    /**
     * Separate holder used only by getTemplateData for the details dialog, so showing details
     * never overwrites the template being loaded for Continue.
     */
    TemplateData templateData1;
    ProgressBar progressBar;
    LinearLayoutManager layoutManager;
    List<AssignedCases> assignedCases = new ArrayList<>();
    /**
     * The "total_records" string from the most recent page response; onScrolled parses it as an
     * int each time to decide whether another page exists.
     */
    String total_records = "";
    /**
     * One-based page index: getSyncCases and onNewIntent reset it to 1 and onScrolled increases it
     * by one before each further page request.
     */
    int pageNo = 1;
    /**
     * True from the start of get_assignedCases until a status 1 reply or a failure; while it is
     * true onScrolled starts no new page request, so pages are never requested in parallel.
     */
    boolean loading = false;
    /**
     * Set once a page brings back fewer than 20 cases or a request fails; it stops onScrolled from
     * paging until getSyncCases clears it for the next reload.
     */
    boolean scrollFlag = false;
    /**
     * Template JSON for the case being continued. getTemplate or get_templates fills it, and
     * checkCaseIdExists rewrites it with the saved field values before createCase stores it.
     */
    String template_data = "";
    /**
     * Field id to FieldValues, parsed from the case's field_values JSON in checkCaseIdExists; an
     * empty field_values string gives an empty map.
     */
    HashMap<String, FieldValues> fieldValuesHashMap = new HashMap<>();
    /**
     * Icons downloaded so far in the current featureIconSync run; they are written to the local
     * database in one batch once the last icon arrives.
     */
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    /**
     * Number of icons requested so far in the current featureIconSync run; fticons - 1 is the
     * index of the icon whose download is in flight.
     */
    int fticons;
    /**
     * The local case row for the case being continued, or null; checkCaseIdExists sets it to null
     * before each query so a row from an earlier call is not reused.
     */
    CreateCase createCaseList;
    /**
     * Case ids that have a row in the local sync table; onBindViewHolder gives these rows a
     * disabled "queued" Continue button and hides Reject.
     */
    List<String> caseList = new ArrayList<>();
    /**
     * Local row ids collected from the same sync rows as caseList, in the same loop.
     */
    List<String> rowList = new ArrayList<>();
    /**
     * The reject bottom sheet, kept in a field so the upload callback in rejectionApi can dismiss
     * it after the server accepts the rejection.
     */
    public BottomSheetDialog alert_dialog;
    /**
     * Sub-type name of the row whose Continue was tapped, used in the confirmation text built by
     * checkCaseIdExists in mode 2.
     */
    String productSubTypeName = "";
    /**
     * Both are set by getSyncCases and cleared when the page answers or the reload stops.
     * updateData() checks apiFlag, and onCreate and onNewIntent check calFlag, so a second reload
     * is not started while one is running.
     */
    boolean apiFlag, calFlag;
    RecyclerView recyclerView;
    AssignedCaseAdapter casesAdapter;
    LinearLayout rl_nodata;
    TextView no_data_txt;
    /**
     * True while the user is dragging the list (set in onScrollStateChanged). A reload, a removal
     * by updateData, or the page request in getSyncCases is skipped while it is true.
     */
    boolean scrollDetect = false;
    /**
     * Image list returned by CameraActivityReject for request code 13; the retake and upload
     * buttons clear it before relaunching the camera.
     */
    ArrayList<Images> result_arl_images_pojo = new ArrayList<>();
    /**
     * Time stamped when the rejection photos come back in onActivityResult; rejectionApi sends it
     * as captured_time.
     */
    String captured_time = "";
    /**
     * Paths of the rejection photos that have a non-empty original path. Submitting needs at least
     * 2, and zoomImage and addimage page through the same list.
     */
    ArrayList<String> files = new ArrayList<>();
    HashMap<String, FieldValues> finalValuesHashMap = new HashMap<>();
    String template_data1 = "";
    /**
     * Image rows for a case, loaded by either deleteCaseImages overload.
     */
    List<CaseImages> caseImagesArrayList = null;
    /**
     * Progress dialog for icon downloads; made on the first showFeatureIconDialog call and set
     * back to null on dismiss, so the next run builds a new one with its own maximum.
     */
    ProgressDialog_Custom progressDialogFeatureIcon;
    TextView txt_files_count;
    /**
     * Entries from the "overlay_images" array of the templates response; featureIconSync downloads
     * them after the feature icons, or on their own when there are no feature icons.
     */
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();
    /**
     * Static handle to the live instance; onCreate sets it and onDestroy clears it only while it
     * still points at this instance, so an older instance being destroyed cannot clear a newer
     * one.
     */
    public static InternalCaseActivity internalCaseActivity;
    /**
     * Rows read from the local sync table by getSyncCases; the IO action replaces this list and
     * onComplete reads it on the main thread.
     */
    List<Table_Cases> table_cases;
    /**
     * Views inside the reject sheet kept in fields so onActivityResult can update them; they stay
     * null until rejectCase has run once.
     */
    ImageView uploadimage;
    TextView retake_photo;
    LinearLayout dot_layout;
    TextView err_files;
    /**
     * Created in onCreate; rejectionApi and acceptCase read the static LocationUpdates.lat and
     * LocationUpdates.lng rather than this instance.
     */
    LocationUpdates gpstracker;
    LinearLayout zoom_activity;
    /**
     * Continue button of the row last tapped; checkCaseIdExists changes its text to "Submitting",
     * and the click handler refuses any button that shows that text.
     */
    MaterialButton viewContinue;
    /**
     * The id of the row last inserted by createCase.
     */
    long rowid;
    /**
     * Payment mode chosen in paymentInfoDialog: 1 when the "Cash" radio button is checked, 2 for
     * any other button.
     */
    int payment_mode;

    @Override
    protected int getLayoutResourceId() {
        // The locale is set each time the layout id is asked for, before the id is returned.
        LocaleManager.setLocale(this);
        return R.layout.activity_in_progress;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Locale is set again on every resume, so strings looked up after returning from another
        // screen use the chosen language.
        LocaleManager.setLocale(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared only when the static field still holds this instance.
        if (internalCaseActivity == this) {
            internalCaseActivity = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Utility.checkInternetConnection(InternalCaseActivity.this)) {
            if (!calFlag && !scrollDetect) {
                pageNo = 1;
                getSyncCases();
            }
        } else {
            // Offline: Utility.serviceParams is called and a no-internet toast is shown; the
            // current list stays as it is.
            Utility.serviceParams(this);
            Toast.makeText(InternalCaseActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gpstracker = new LocationUpdates(this);
        // Published before any loading starts, so the static handle is set for as long as this
        // instance is alive.
        internalCaseActivity = this;

        Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Cases Screen","");

        // Clears the static context fields of both OfflineFragment classes and of ExpressFragment
        // when this screen opens.
        OfflineFragment.context = null;
        ExpressFragment.context = null;
        com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context = null;
        recyclerView = findViewById(R.id.recycler_view);
        rl_nodata = findViewById(R.id.rl_nodata);
        no_data_txt = findViewById(R.id.error);


        progressBar = findViewById(R.id.load_progress_submitted_cases);
        // Tints the inline bar that showProgressDialogInternal shows for page requests after the
        // first.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.txt_red), PorterDuff.Mode.MULTIPLY);

        // First load; the same guard as onNewIntent, except pageNo is still at its initial 1.
        if (Utility.checkInternetConnection(InternalCaseActivity.this)) {
            if (!calFlag && !scrollDetect) {
                getSyncCases();
            }
        } else {
            Utility.serviceParams(this);
            Toast.makeText(InternalCaseActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // IDLE clears scrollDetect and DRAGGING sets it; SETTLING leaves it alone, so a
                // fling that follows a drag still counts as scrolling until the list comes to
                // rest.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        scrollDetect=false;
                        System.out.println("The RecyclerView is not scrolling");
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrollDetect=true;
                        System.out.println("Scrolling now");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        System.out.println("Scroll Settling");
                        break;

                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Paging starts only when no page request is in flight, the list already has rows,
                // and no earlier page marked the end.
                if (!loading && assignedCases.size() > 0 && !scrollFlag) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // End of the list is reached when the visible count plus the first visible
                    // index covers every item. Example: 5 visible, first visible 15, 20 items
                    // gives 20 >= 20; with total_records "45" that is less than 45, so pageNo goes
                    // from 1 to 2 and page 2 is requested.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        if (totalItemCount < Integer.parseInt(total_records)) {
                            pageNo += 1;
                            get_assignedCases("" + pageNo);
                        }
                    }
                }
            }
        });


    }

    /**
     * from 0 (accept, check, template and payment calls) always shows the full-screen loader. from
     * 1 (page loads) shows it only for page 1 and otherwise shows the small inline bar under the
     * list.
     */
    void showProgressDialogInternal(String message, int from) {
        try {
            if (from == 0) {
                Utility.showProgressDialog_Loader(InternalCaseActivity.this, message, "");
            } else {
                if (pageNo == 1) {
                    Utility.showProgressDialog_Loader(InternalCaseActivity.this, message, "");
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides both kinds of loader, so either one set by showProgressDialogInternal is cleared;
     * nothing is touched while the activity is finishing.
     */
    void dismissDialogInternal() {
        try {
            if (!isFinishing()) {
                Utility.dismissDialog_Loader(InternalCaseActivity.this);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the cached template for the case's template, client and sub-type ids, then hands
     * the case on to checkCaseIdExists. from 0 maps to mode 0 when found and 1 when missing; any
     * other from maps to 4 or 5, and those modes delete the local row first.
     */
    public void getTemplate(final CreateCase createCase, final int from) {
        Completable.fromAction(new Action() {


            @Override
            public void run() throws Exception {
                templateData = LocalDB
                        .getInstance(InternalCaseActivity.this)
                        .getDb()
                        .meltevelDao()
                        .getTemplate(createCase.getTemplate_id(), createCase.getClient_id(), createCase.getProduct_sub_type_id());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {


                    }

                    @Override
                    public void onComplete() {
                        // A cached template is copied into template_data and into the case, so
                        // mode 0 or 4 can merge saved values into it.
                        if (templateData != null) {
                            template_data = templateData.getTemplate_json();
                            createCase.setTemplate_data(template_data);
                            checkCaseIdExists(createCase, from == 0 ? 0 : 4);
                        } else {
                            // No cached template: mode 1 or 5 sends checkCaseIdExists into its
                            // last branch, get_templates, which downloads the template.
                            checkCaseIdExists(createCase, from == 0 ? 1 : 5);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A database error shows only a toast with the exception message; the
                        // Continue flow stops here.
                        Toast.makeText(InternalCaseActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Reloads the ids of cases already queued locally for upload before fetching page 1, so the
     * adapter can mark those rows as queued. apiFlag and calFlag stay true until the page request
     * answers, the local query fails, or the request is skipped during a drag.
     */
    public void getSyncCases() {
        // Paging state is reset before the reload so onScrolled can page again after an earlier
        // list ended.
        pageNo = 1;
        scrollFlag = false;
        apiFlag = true;
        calFlag = true;
        // Fresh lists, so ids from an earlier reload do not keep marking rows as queued.
        caseList = new ArrayList<>();
        table_cases = new ArrayList<>();
        Completable.fromAction(new Action() {

            @Override
            public void run() throws Exception {
                table_cases = LocalDB
                        .getInstance(InternalCaseActivity.this)
                        .getDb()
                        .meltevelDao()
                        .getAllSynCases(Pref.getIn().getEmp_id(), Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        // Each sync row adds its case id to caseList and its local row id to
                        // rowList.
                        if (table_cases != null && table_cases.size() > 0) {
                            for (int i = 0; i < table_cases.size(); i++) {
                                caseList.add(table_cases.get(i).getCase_id());
                                rowList.add(table_cases.get(i).getCase_initial_rowid());
                            }
                        } else {
                            // With no queued rows, Utility.serviceParams is called with 0.
                            Utility.serviceParams(InternalCaseActivity.this, 0);
                        }
                        // The page request waits for the local query, so caseList is filled before
                        // rows bind. If a drag is under way the request is dropped and both flags
                        // are cleared, so a later updateData() can start again.
                        if (!isFinishing()) {
                            if (!scrollDetect) {
                                get_assignedCases("" + pageNo);
                            } else {
                                apiFlag = false;
                                calFlag = false;
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed local query clears the flags and fetches no page.
                        apiFlag = false;
                        calFlag = false;
                    }
                });
    }

    /**
     * Fetches one page of assigned cases; the pageNo parameter hides the field, and its value "1"
     * decides whether the list is replaced or added to.
     */
    public void get_assignedCases(final String pageNo) {
        // loading is cleared again only by a status 1 reply or by onFailure.
        loading = true;
        showProgressDialogInternal(getString(R.string.assignedc_loading), 1);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("employee_id", Pref.getIn().getEmp_id());
        headers.put("action", getResources().getString(R.string.assignedcases));
        // The page number goes as a plain string, as built by the caller.
        headers.put("page", pageNo);

        RetrofitClient.getInstance().apiCall(this, headers, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {

                // Any reply ends the reload started by getSyncCases, so updateData() and
                // onNewIntent may start another one.
                apiFlag = false;
                calFlag = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("details");
                    // total_records is read before status is checked, so a reply without that key
                    // throws and falls to the outer catch, which only hides the loaders.
                    total_records = jsonObject.getString("total_records");
                    if (status == 1) {
                        // Page 1 clears the list and tells the adapter before the new rows are
                        // added, so old rows are not shown against a changed list.
                        if (pageNo.equalsIgnoreCase("1")) {
                            assignedCases.clear();
                            if (casesAdapter != null) {
                                casesAdapter.notifyDataSetChanged();
                            }
                        }
                        loading = false;
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("cases");
                            if (jsonArray.length() > 0) {

                                rl_nodata.setVisibility(View.GONE);
                                // A page of fewer than 20 rows is treated as the last one.
                                // Example: 45 records arrive as 20, 20 and 5, and the 5-row page
                                // sets scrollFlag.
                                if (jsonArray.length() < 20) {
                                    scrollFlag = true;
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    AssignedCases casesPojo = new AssignedCases();
                                    Gson gson = new Gson();
                                    casesPojo = gson.fromJson(jsonArray.get(i).toString(), AssignedCases.class);
                                    assignedCases.add(casesPojo);
                                }

                                // Page 1 creates a new layout manager and adapter. onScrolled
                                // reads the layoutManager field, and it only runs when
                                // assignedCases has rows, which happens only after this branch has
                                // set the field.
                                if (pageNo.equals("1")) {

                                    layoutManager = new LinearLayoutManager(getApplicationContext());
                                    recyclerView.setLayoutManager(layoutManager);
                                    casesAdapter = new AssignedCaseAdapter();
                                    recyclerView.setAdapter(casesAdapter);
                                } else {
                                    if (casesAdapter != null) {
                                        casesAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (assignedCases.size() == 0) {
                                rl_nodata.setVisibility(View.VISIBLE);
                                no_data_txt.setText(getString(R.string.no_cases));
                            }
                            // also after an empty page (no cases assigned)
                            dismissDialogInternal();
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogInternal();
                            Validation validation = new Validation();
                            validation.showErrorAlert(getString(R.string.menu_assigned_cases), e.getMessage(), InternalCaseActivity.this, null, null);
                        }

                        // Hides the inline page bar even when the parse above failed.
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else if (status == 90) {
                        dismissDialogInternal();
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        Utility.forceLogoutAlert(InternalCaseActivity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else {
                        if (assignedCases.size() != 0) {
                            rl_nodata.setVisibility(View.GONE);
                            Validation validation = new Validation();
                            if (!pageNo.equals("1")) {
                                validation.showErrorAlert(getString(R.string.menu_assigned_cases), "" + msg, InternalCaseActivity.this, null, null);
                            }
                        } else {
                            rl_nodata.setVisibility(View.VISIBLE);
                            no_data_txt.setText(getString(R.string.no_cases));
                        }
                        dismissDialogInternal();

                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialogInternal();
                    if (progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }

                }

            }

            @Override
            public void onFailure(String errorMessage) {
                apiFlag = false;
                calFlag = false;
                scrollFlag = true;
                loading = false;
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.menu_assigned_cases), errorMessage, InternalCaseActivity.this, null, null);
                dismissDialogInternal();
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }

            }
        });

    }

    @Override
    public void updateData(String case_id) {
        try {
            if (!isFinishing()) {
                if (!scrollDetect) {
                    assignedCases.remove(casesAdapter.getItemPosition(case_id));
                    if (casesAdapter != null) {
                        casesAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateData() {
        try {
            if (Utility.checkInternetConnection(InternalCaseActivity.this)) {
                if (!isFinishing()) {
                    if (!apiFlag) {
                        if (!scrollDetect) {
                            getSyncCases();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateProgress(int total, int status, String case_id, String message, int pending_count) {
        try {
            if (!isFinishing()) {
                if (casesAdapter != null) {
                    MaterialButton button = null;
                    // This local progressBar hides the list-level field of the same name.
                    ProgressBar progressBar = null;

                    if (casesAdapter.getItemPosition(case_id) != -1) {
                        button = findViewById(casesAdapter.getItemPosition(case_id) + 10000);
                        progressBar = findViewById(casesAdapter.getItemPosition(case_id) + 8000);
                    }

                    if (button != null) {
                        // An empty message shows the uploading text with a count, e.g. status 2
                        // and total 5 gives "(2/5)"; a non-empty message is shown as it is. The
                        // arrow icon is removed while uploading.
                        button.setText(message.equalsIgnoreCase("") ? (getString(R.string.offline_uploading_media) + " (" + status + "/" + total + ")") : message);
                        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shown from Continue when IconSyncService is running. OK clears Utility.progressDialog_loader
     * and goes on with checkCaseIdExists in mode 2; Cancel drops the request.
     */
    public void iconSyncalert(CreateCase createCase) {
        Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(true, getString(R.string.alert_title), getString(R.string.icon_alert_text), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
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
                // Clears the shared loader reference before the Continue flow starts.
                Utility.progressDialog_loader = null;
                checkCaseIdExists(createCase, 2);
            }
        });
        alert_dialog.show();
    }

    public void rejectCase(int remove_pos) {
        // files is reset, so photos taken for an earlier rejection do not count towards this one.
        files = new ArrayList<>();
        LocaleManager.setLocale(this);
        // Stored in the field so rejectionApi can dismiss it; each call replaces the previous
        // sheet.
        alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bt_rejection_activity);
        MaterialSpinner spinner_reason = alert_dialog.findViewById(R.id.spinner_reason);
        EditText edt_remarks = alert_dialog.findViewById(R.id.edt_remarks);
        // Remarks input uses the input filters from Utility.getFilter.
        edt_remarks.setFilters(Utility.getFilter());
        uploadimage = alert_dialog.findViewById(R.id.uploadimage);
        ImageView img_close = alert_dialog.findViewById(R.id.img_close);
        img_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();

            }
        });
        TextView txt_upload = alert_dialog.findViewById(R.id.txt_upload);
        retake_photo = alert_dialog.findViewById(R.id.retake_photo);
        TextView txt_case_id = alert_dialog.findViewById(R.id.txt_case_id);
        TextInputLayout tl_remark = alert_dialog.findViewById(R.id.tl_remark);
        err_files = alert_dialog.findViewById(R.id.err_files);
        txt_files_count = alert_dialog.findViewById(R.id.txt_file_count);

        // Shows the primary case id of the row at remove_pos.
        txt_case_id.setText(assignedCases.get(remove_pos).getCase_id());
        tl_remark.setHint(Utility.Hintwithstar(InternalCaseActivity.this, tl_remark.getHint() + " *"));
        List<String> spinner_data = new ArrayList<>();
        try {
            // Rejection reasons come from a JSON array string in Pref; when that string is empty,
            // no adapter is set on the spinner.
            if (!Pref.getIn().getFe_reject_reasons().equalsIgnoreCase("")) {
                JSONArray jsonArray = new JSONArray(Pref.getIn().getFe_reject_reasons());
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each entry is read in its own try, so a bad entry is skipped and the rest
                    // are still listed.
                    try {
                        spinner_data.add(jsonArray.get(i).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                ArrayAdapter<String> workout_que_adapter = new ArrayAdapter<>(this, R.layout.text_rejection_spiner, spinner_data);
                workout_que_adapter.setDropDownViewResource(R.layout.text_fl_spiner);
                spinner_reason.setAdapter(workout_que_adapter);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        edt_remarks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow ScrollView to intercept touch events.
                if (edt_remarks.hasFocus()) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // Let the parent intercept again on scroll events.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the touch to the EditText, so the cursor and selection
                // still work.
                return false;
            }
        });
        // Retake drops the earlier photos and error state, then opens the camera screen again with
        // request code 13, which onActivityResult handles.
        retake_photo.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                result_arl_images_pojo.clear();
                files = new ArrayList<>();
                err_files.setVisibility(View.INVISIBLE);
                retake_photo.setVisibility(View.INVISIBLE);
                txt_files_count.setText("");
                ArrayList<Images> rejectedImages = new ArrayList<>();

                // The camera screen is given four empty Images slots as its "data" extra.
                for (int i = 0; i < 4; i++) {
                    Images caseImagesPojo = new Images();
                    rejectedImages.add(caseImagesPojo);
                }

                try {
                    Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Cases|Reject Button Click|Retake Button Click",""+assignedCases.get(remove_pos).getCase_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent cameraActivityReject = new Intent(InternalCaseActivity.this, CameraActivityReject.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "Test");
                bundle.putString("case_id", "");
                bundle.putString("data", new Gson().toJson(rejectedImages));
                bundle.putInt("Position", 0);
                cameraActivityReject.putExtras(bundle);
                // Request code 13 is the only code onActivityResult acts on.
                startActivityForResult(cameraActivityReject, 13);
            }
        });

        uploadimage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // While no photos are held, tapping the image opens the camera as Retake does;
                // once photos exist, it opens zoomImage to page through them.
                if (files!=null && files.size() == 0) {
                    result_arl_images_pojo.clear();
                    err_files.setVisibility(View.INVISIBLE);
                    txt_files_count.setText("");
                    ArrayList<Images> rejectedImages = new ArrayList<>();

                    for (int i = 0; i < 4; i++) {
                        Images caseImagesPojo = new Images();
                        rejectedImages.add(caseImagesPojo);
                    }
                    try {
                        Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Cases|Reject Button Click|Upoad Image Click",""+assignedCases.get(remove_pos).getCase_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent cameraActivityReject = new Intent(InternalCaseActivity.this, CameraActivityReject.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Test");
                    bundle.putString("case_id", "");
                    bundle.putString("data", new Gson().toJson(rejectedImages));
                    bundle.putInt("Position", 0);
                    cameraActivityReject.putExtras(bundle);
                    startActivityForResult(cameraActivityReject, 13);
                } else {
                    zoomImage();
                }
            }
        });
        edt_remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live check: more than 4 characters clears the error. Example: "abcd" (4) keeps
                // the error and "abcde" clears it.
                if (s.length() > 4) {
                    tl_remark.setError("");
                } else {
                    tl_remark.setError(getString(R.string.remarks_lenght_greater_then_4));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txt_upload.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Submit needs more than 4 characters and at least 2 photos. Otherwise: 3
                // characters and 1 photo shows both errors; "abcd" with 3 photos shows only the
                // remarks error; 6 characters with 1 photo shows only the photo error.
                if (edt_remarks.getText().toString().length() > 4 && files.size() >= 2) {
                    try {
                        Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Cases|Reject Button Click|Upoad Image Submit",""+assignedCases.get(remove_pos).getCase_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Sends the spinner's selected text as the reason.
                    rejectionApi(spinner_reason.getSelectedItem().toString(), edt_remarks.getText().toString(), remove_pos);
                } else if (edt_remarks.getText().toString().length() < 4 && files.size() < 2) {
                    tl_remark.setError(getString(R.string.remarks_lenght_greater_then_4));
                    err_files.setVisibility(View.VISIBLE);
                } else if (edt_remarks.getText().toString().length() <= 4) {
                    tl_remark.setError(getString(R.string.remarks_lenght_greater_then_4));
                } else if (files.size() < 2) {
                    err_files.setVisibility(View.VISIBLE);
                }
            }
        });
        alert_dialog.show();

    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent intent) {
        super.onActivityResult(requestcode, resultcode, intent);
        if (intent != null) {
            if (requestcode == 13) {
                Type typeResult2 = new TypeToken<ArrayList<Images>>() {
                }.getType();
                // The time is stamped when the photos return, not when they are uploaded.
                captured_time = Utility.getCurrentDate();
                result_arl_images_pojo = new Gson().fromJson(intent.getExtras().getString("data"), typeResult2);
                files = new ArrayList<>();

                // Only images with a non-empty original path count as photos.
                for (int i = 0; i < result_arl_images_pojo.size(); i++) {
                    if (!result_arl_images_pojo.get(i).getOrg_path().equals("")) {
                        files.add(result_arl_images_pojo.get(i).getOrg_path());
                    }
                }
                // If the reject sheet was never built, the photos are still stored but no view is
                // updated.
                if (uploadimage != null) {
                    // Two or more photos: show Retake and the count, hide the error, and show the
                    // first photo. Example: 3 paths gives "3" plus the imgs_selected text.
                    if (files.size() >= 2) {

                        if (retake_photo != null) {
                            retake_photo.setVisibility(View.VISIBLE);
                        }
                        txt_files_count.setText(files.size() == 1 ? getString(R.string.one_img_selected) : (files.size() + getString(R.string.imgs_selected)));
                        if (err_files != null) {
                            err_files.setVisibility(View.INVISIBLE);
                        }
                        String path = files.get(0);
                        if (path.length() > 0) {
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.placeholder(R.drawable.ic_upload_bg);
                            requestOptions.error(R.drawable.ic_upload_bg);
                            // Disk and memory caching are off, so a new photo written to a path
                            // shown before is read again from the file.
                            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                            requestOptions.skipMemoryCache(true);
                            Glide.with(InternalCaseActivity.this)
                                    .applyDefaultRequestOptions(requestOptions)
                                    .load(path)
                                    .into(uploadimage);

                        }

                    } else {
                        files = new ArrayList<>();
                        if (err_files != null) {
                            err_files.setVisibility(View.VISIBLE);
                        }
                        if (retake_photo != null) {
                            retake_photo.setVisibility(View.INVISIBLE);
                        }
                        Glide.with(InternalCaseActivity.this)
                                .load(getResources().getDrawable(R.drawable.ic_upload_bg))
                                .into(uploadimage);
                    }
                }
            }
        }
    }

    /**
     * Uploads the rejection photos with the reason, remarks, location and capture time as one
     * multipart request; remove_pos must still point at the same row.
     */
    public void rejectionApi(String spinner_val, String edt_remarks, int remove_pos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", getResources().getString(R.string.case_fe_reject));
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("rejection_reason", spinner_val);
        params.put("remarks", edt_remarks);
        // Location comes from the static LocationUpdates fields, whatever values they hold at the
        // time.
        params.put("lat", "" + LocationUpdates.lat);
        params.put("lng", "" + LocationUpdates.lng);
        params.put("captured_time", captured_time);
        params.put("case_id", assignedCases.get(remove_pos).getCase_id());
        // One File per stored path, in the order the camera returned them.
        File[] photoList = new File[files.size()];

        for (int i = 0; i < files.size(); i++) {
            photoList[i] = new File(files.get(i));

        }
        // The full-screen loader stays until onError or onFinish hides it.
        showProgress(getString(R.string.offline_uploading_media) + " ...");
        RetrofitClient.getInstance().uploadFiles("/", photoList, params, new RetrofitClient.FileUploaderCallback() {
            @Override
            public void onError(String message) {
                hideProgress();
                Toast.makeText(InternalCaseActivity.this, message, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFinish(String responses) {
                hideProgress();
                try {
                    JSONObject jobj = new JSONObject(responses);
                    int status = jobj.getInt("status");
                    // On status 1 the local copy is deleted using the case id read before the row
                    // is removed, since remove shifts later positions; the sheet is closed and a
                    // dialog shows the server's details.
                    if (status == 1) {
                        deleteOfflineCase(assignedCases.get(remove_pos).getCase_id());
                        assignedCases.remove(remove_pos);
                        casesAdapter.notifyDataSetChanged();
                        alert_dialog.dismiss();
                        alertMessageDialog(getString(R.string.customer_not_cooprate), jobj.getString("details"));
                    } else {
                        // Other statuses go to Utility.apiErrorStatusRes; the sheet stays open so
                        // the user can submit again.
                        Utility.apiErrorStatusRes(InternalCaseActivity.this, status, jobj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Deletes the case row for this employee, then the image rows for that row's local id.
     */
    public void deleteOfflineCase(String case_id) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The row is read before it is deleted, because its local row id is needed to
                // delete the image rows afterwards.
                CreateCase localCase = LocalDB
                        .getInstance(InternalCaseActivity.this)
                        .getDb()
                        .meltevelDao()
                        .getCaseByCaseid(case_id, Pref.getIn().getEmp_id());
                LocalDB
                        .getInstance(InternalCaseActivity.this)
                        .getDb()
                        .meltevelDao()
                        .deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                if (localCase != null) {
                    LocalDB
                            .getInstance(InternalCaseActivity.this)
                            .getDb()
                            .meltevelDao()
                            .deleteCaseImagesOfflineByRowId("" + localCase.getRowid());
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // After the local deletes, deleteCaseImages(case_id) loads the case and
                        // image rows again.
                        deleteCaseImages(case_id);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Full-screen loader with the pls_wait title and the given message, used by the rejection
     * upload.
     */
    public void showProgress(String message) {
        try {
            Utility.showProgressDialog_Loader(InternalCaseActivity.this, getString(R.string.pls_wait), message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any error while hiding the loader is ignored.
     */
    public void hideProgress() {
        try {
            Utility.dismissDialog_Loader(InternalCaseActivity.this);
        } catch (Exception e) {

        }
    }


    /**
     * Single-button message dialog; OK, close and the back key all dismiss it.
     */
    @Override
    public void alertMessageDialog(String title, String message) {
        Bt_Dialog alert_dialog = new Bt_Dialog(this);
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
            }
        });

        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back is consumed after dismissing; other keys return false and are handled as
                // usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }

                return false;
            }
        });
        alert_dialog.show();
    }


    /**
     * Bottom sheet for recording an offline payment for the row at pos; the row is read once when
     * the sheet opens.
     */
    public void paymentInfoDialog(int pos, List<AssignedCases> assignedCases) {
        AssignedCases assignedCase;
        assignedCase = assignedCases.get(pos);
        LocaleManager.setLocale(this);
        BottomSheetDialog alert_dialog = new BottomSheetDialog(context, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setContentView(R.layout.bt_dialog_payment);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        TextView btn_ok = alert_dialog.findViewById(R.id.btn_ok);
        TextView edittexterror = alert_dialog.findViewById(R.id.edittexterror);
        TextView edittextamount = alert_dialog.findViewById(R.id.edittextamount);
        // The amount line is hidden when total_fee is empty.
        if (assignedCases.get(pos).getTotal_fee().equalsIgnoreCase("")) {
            edittextamount.setVisibility(View.GONE);
        } else {
            edittextamount.setText(getString(R.string.amount) + ": " + assignedCases.get(pos).getTotal_fee());
            edittextamount.setVisibility(View.VISIBLE);
        }
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        EditText remarks = alert_dialog.findViewById(R.id.remarks);
        RadioGroup radioGroup = alert_dialog.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Picking any option hides the "choose a mode" error.
                edittexterror.setVisibility(View.INVISIBLE);

                RadioButton checkedRb = group.findViewById(checkedId);
                // A checked button whose text equals "Cash" gives mode 1; any other checked button
                // gives 2.
                if (checkedRb.getText().equals("Cash")) {
                    payment_mode = 1;

                    try {
                        Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Offline payment confirmation|Cash",""+assignedCase.getCase_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    payment_mode = 2;

                    try {
                        Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Offline payment confirmation|Cheque",""+assignedCase.getCase_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();

                try {
                    Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Offline payment confirmation|Close",""+assignedCase.getCase_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Offline payment confirmation|Save",""+assignedCase.getCase_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With no radio button checked the error shows and the sheet stays open.
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    edittexterror.setVisibility(View.VISIBLE);
                } else {
                    edittexterror.setVisibility(View.INVISIBLE);
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("payment_id", assignedCase.getPayment_id());
                    headers.put("mobile", assignedCase.getPayment_mobile());
                    headers.put("order_id", assignedCase.getOrder_id());
                    headers.put("case_id", assignedCase.getCase_id());
                    // payment_mode holds the value set by the last radio change.
                    headers.put("payment_mode", payment_mode + "");
                    headers.put("remarks", remarks.getText().toString());
                    alert_dialog.dismiss();
                    // Type 2 tells updatePaymentInfo to send a payment-status update rather than a
                    // link request.
                    updatePaymentInfo(pos, (ArrayList<AssignedCases>) assignedCases, headers, 2);
                }


            }
        });
        alert_dialog.show();
    }

    /**
     * Bottom sheet for resending the payment link; the number is prefilled and locked until the
     * user taps the edit icon.
     */
    public void resendLinkDialog(int pos, List<AssignedCases> assignedCases) {
        AssignedCases assignedCase;
        assignedCase = assignedCases.get(pos);
        LocaleManager.setLocale(this);
        BottomSheetDialog alert_dialog = new BottomSheetDialog(context, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bt_dialog_resend_paylink);

        TextInputLayout tl_mobile = alert_dialog.findViewById(R.id.tl_mobile);
        TextView btn_ok = alert_dialog.findViewById(R.id.btn_ok);
        EditText mobile = alert_dialog.findViewById(R.id.mobile);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);

        mobile.setText(assignedCase.getPayment_mobile());
        // The field starts disabled and grey.
        mobile.setEnabled(false);

        mobile.setTextColor(getResources().getColor(R.color.gray));
        tl_mobile.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The end icon does two jobs: the first tap unlocks the field and switches to a
                // clear icon, and later taps empty the field.
                if (mobile.isEnabled()){
                    mobile.setText("");
                }
                else {
                    try {
                        Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Resend Payment Link|Edit",""+assignedCases.get(pos).getCase_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mobile.setEnabled(true);
                    mobile.setFocusable(true);
                    tl_mobile.setEndIconDrawable(R.drawable.ic_bt_clear_24);
                    mobile.setTextColor(getResources().getColor(R.color.black));
                }

            }
        });

        mobile.setText(assignedCase.getPayment_mobile());
        mobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live check: 10 or more characters clears the error, blank asks for a number, and
                // anything else asks for a correct one. Example: "98765" gets the correct-mobile
                // error.
                if (mobile.getText().toString().length() >= 10) {
                    tl_mobile.setError("");
                } else if (mobile.getText().toString().trim().length() == 0) {
                    tl_mobile.setError(getString(R.string.screen1_pls_enter_mobile));
                } else {
                    tl_mobile.setError(getString(R.string.screen1_pls_enter_correct_mobile));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Resend Payment Link|Send",""+assignedCases.get(pos).getCase_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Submit needs exactly 10 characters, so an 11-character entry passes the live
                // check but is refused here.
                if (mobile.getText().toString().length() != 10) {
                    tl_mobile.setError(getString(R.string.screen1_pls_enter_correct_mobile));
                } else {
                    tl_mobile.setError("");
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("payment_id", assignedCase.getPayment_id());
                    headers.put("mobile", mobile.getText().toString());
                    headers.put("order_id", assignedCase.getOrder_id());
                    headers.put("case_id", assignedCase.getCase_id());
                    alert_dialog.dismiss();
                    // Type 1 makes updatePaymentInfo request a new payment link.
                    updatePaymentInfo(pos, (ArrayList<AssignedCases>) assignedCases, headers, 1);
                }
            }
        });
        alert_dialog.show();
    }

    /**
     * Details dialog for one case; each optional section is hidden when its value is an empty
     * string.
     */
    public void showUserDetails(AssignedCases assignedCaseDao) {

        AlertDialog.Builder mBuilder = new AlertDialog.Builder(InternalCaseActivity.this);
        final View mView = getLayoutInflater().inflate(R.layout.assingedcase_view_details, null);
        mBuilder.setView(mView);
        TextView text_ins_cmpany = mView.findViewById(R.id.text_ins_cmpany);
        TextView txt_ins_cmpany_val = mView.findViewById(R.id.txt_ins_cmpany_val);
        TextView txt_regname = mView.findViewById(R.id.txt_regname);
        TextView txt_regname_val = mView.findViewById(R.id.txt_regname_val);
        TextView txt_branchname = mView.findViewById(R.id.txt_branchname);
        TextView txt_branchname_val = mView.findViewById(R.id.txt_branchname_val);
        TextView txt_branch_manager = mView.findViewById(R.id.txt_branch_manager);
        TextView txt_branch_manager_val = mView.findViewById(R.id.txt_branch_manager_val);
        TextView txt_agentname = mView.findViewById(R.id.txt_agentname);
        TextView txt_agentname_val = mView.findViewById(R.id.txt_agentname_val);
        TextView txt_regno_val = mView.findViewById(R.id.txt_regno_val);
        TextView txt_vehicle_type_val = mView.findViewById(R.id.txt_vehicle_type_val);
        TextView txt_vehicle_name_val = mView.findViewById(R.id.txt_vehicle_name_val);
        TextView txt_vehicle_location = mView.findViewById(R.id.txt_vehicle_location);
        TextView txt_vehicle_location_val = mView.findViewById(R.id.txt_vehicle_location_val);
        TextView txt_vehicle_servicetype = mView.findViewById(R.id.txt_vehicle_servicetype);
        TextView txt_vehicle_servicetype_val = mView.findViewById(R.id.txt_vehicle_servicetype_val);
        TextView txt_address = mView.findViewById(R.id.txt_address);
        TextView txt_address_val = mView.findViewById(R.id.txt_address_val);
        TextView txt_contact_val = mView.findViewById(R.id.txt_contact_val);
        TextView customer_name_val = mView.findViewById(R.id.customer_name_val);
        TextView txt_payment_mode_val = mView.findViewById(R.id.txt_payment_mode_val);
        TextView txt_payment_amount_val = mView.findViewById(R.id.txt_payment_amount_val);
        LinearLayout ll = mView.findViewById(R.id.ll);
        LinearLayout ll_payment_mode = mView.findViewById(R.id.payment_mode_ll);
        LinearLayout ll_payment_amount = mView.findViewById(R.id.payment_amount_ll);
        LinearLayout proposar_name_ll = mView.findViewById(R.id.proposar_name_ll);
        TextView proposar_name = mView.findViewById(R.id.proposar_name);

        if (assignedCaseDao.getPayment_mode_text().equalsIgnoreCase("")) {
            ll_payment_mode.setVisibility(View.GONE);
        } else {
            ll_payment_mode.setVisibility(View.VISIBLE);
            txt_payment_mode_val.setText(assignedCaseDao.getPayment_mode_text());
        }
        // The proposer row is made visible only when a name exists; otherwise its visibility stays
        // as the layout sets it.
        if (!assignedCaseDao.getProposer_name().equalsIgnoreCase("")) {
            proposar_name_ll.setVisibility(View.VISIBLE);
            proposar_name.setText(assignedCaseDao.getProposer_name());
        }
        if (assignedCaseDao.getTotal_fee().equalsIgnoreCase("")) {
            ll_payment_amount.setVisibility(View.GONE);
        } else {
            ll_payment_amount.setVisibility(View.VISIBLE);
            txt_payment_amount_val.setText(assignedCaseDao.getTotal_fee());
        }
        if (assignedCaseDao.getCbeName().equals("")) {
            txt_agentname.setVisibility(View.GONE);
            txt_agentname_val.setVisibility(View.GONE);

        } else {
            txt_agentname_val.setText(assignedCaseDao.getCbeName());
        }
        if (assignedCaseDao.getChoName().equals("")) {
            text_ins_cmpany.setVisibility(View.GONE);
            txt_ins_cmpany_val.setVisibility(View.GONE);

        } else {
            txt_ins_cmpany_val.setText(assignedCaseDao.getChoName());
        }
        if (assignedCaseDao.getCroName().equals("")) {
            txt_regname.setVisibility(View.GONE);
            txt_regname_val.setVisibility(View.GONE);

        } else {
            txt_regname_val.setText(assignedCaseDao.getCroName());
        }
        if (assignedCaseDao.getCboName().equals("")) {
            txt_branchname.setVisibility(View.GONE);
            txt_branchname_val.setVisibility(View.GONE);
        } else {
            txt_branchname_val.setText(assignedCaseDao.getCboName());
        }
        if (assignedCaseDao.getCbomName().equals("")) {
            txt_branch_manager.setVisibility(View.GONE);
            txt_branch_manager_val.setVisibility(View.GONE);

        } else {
            txt_branch_manager_val.setText(assignedCaseDao.getCbomName());
        }
        if (assignedCaseDao.getVehicle_location().equals("")) {
            txt_vehicle_location.setVisibility(View.GONE);
            txt_vehicle_location_val.setVisibility(View.GONE);
        } else {
            txt_vehicle_location_val.setText(assignedCaseDao.getVehicle_location());
        }
        if (assignedCaseDao.getServiceTypeName().equals("")) {
            txt_vehicle_servicetype.setVisibility(View.GONE);
            txt_vehicle_servicetype_val.setVisibility(View.GONE);

        } else {
            txt_vehicle_servicetype_val.setText(assignedCaseDao.getServiceTypeName());
        }
        if (assignedCaseDao.getCpAddress().equals("")) {
            txt_address_val.setVisibility(View.GONE);
            txt_address.setVisibility(View.GONE);

        } else {
            txt_address_val.setText(assignedCaseDao.getCpAddress());
        }
        txt_contact_val.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                intent.setData(Uri.parse("tel:" + assignedCaseDao.getCp_mobile()));
                startActivity(intent);
            }
        });
        txt_vehicle_type_val.setText(assignedCaseDao.getProductTypeName());
        txt_regno_val.setText(assignedCaseDao.getReg_no());
        txt_vehicle_name_val.setText(assignedCaseDao.getMmv());
        txt_contact_val.setText(Html.fromHtml("<u>" + assignedCaseDao.getCp_mobile() + "</u>"));
        customer_name_val.setText(assignedCaseDao.getCp_name());

        // Cases with created_source "2" and a template id also list their template answers;
        // getTemplateData adds those rows later, after the dialog is already showing.
        if (assignedCaseDao.getCreated_source().equals("2")) {
            if (!assignedCaseDao.getTemplate_id().equals("")) {
                getTemplateData(assignedCaseDao, ll);
            }
        }
        final AlertDialog mDialog = mBuilder.create();
        mDialog.show();
        // Not cancelable, so only the close icon dismisses it.
        mDialog.setCancelable(false);
        ImageView img_Close = mDialog.findViewById(R.id.img_Close);
        img_Close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mDialog.dismiss();
            }
        });

    }

    /**
     * Adds a row for each answered template field of the case to the given layout, using the
     * cached template JSON and the case's field_values.
     */
    public void getTemplateData(final AssignedCases assignedCases, LinearLayout linearLayout) {

        Completable.fromAction(new Action() {


            @Override
            public void run() throws Exception {
                templateData1 = LocalDB
                        .getInstance(InternalCaseActivity.this)
                        .getDb()
                        .meltevelDao()
                        .getTemplate(assignedCases.getTemplate_id(), assignedCases.getCho_id(), assignedCases.getProduct_sub_type_id());

            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {


                    }

                    @Override
                    public void onComplete() {
                        // A missing template gives an empty string, and no rows are added.
                        if (templateData1 != null) {
                            template_data1 = templateData1.getTemplate_json();
                        } else {
                            template_data1 = "";
                        }


                        if (assignedCases.getField_values() != null) {
                            if (!assignedCases.getField_values().equals("") && !template_data1.equals("")) {
                                try {
                                    JSONObject jobj = new JSONObject(template_data1);
                                    // Walks screen_2's values and their features. Each feature id
                                    // is looked up as a key in field_values, and a row is added
                                    // only when its value is non-empty. A key that is missing
                                    // throws and stops the remaining rows, and the catch hides
                                    // that.
                                    JSONArray jarr = jobj.getJSONObject("screen_2").getJSONArray("values");
                                    for (int i = 0; i < jarr.length(); i++) {

                                        JSONArray featureArray = jarr.getJSONObject(i).getJSONArray("features");
                                        for (int j = 0; j < featureArray.length(); j++) {
                                            // field_values is parsed again for every feature.
                                            JSONObject jobj2 = new JSONObject(assignedCases.getField_values());
                                            Features features = new Gson().fromJson(jobj2.getString(featureArray.getJSONObject(j).getString("id")), Features.class);
                                            View view = getLayoutInflater().inflate(R.layout.view_layout, null);
                                            TextView textView = view.findViewById(R.id.txt_head);
                                            TextView textView1 = view.findViewById(R.id.txt_value);
                                            textView.setText("" + featureArray.getJSONObject(j).getString("name"));
                                            textView1.setText("" + features.getValue());

                                            if (!features.getValue().equals("")) {
                                                linearLayout.addView(view);
                                            }
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(InternalCaseActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });

    }


    /**
     * Both buttons only dismiss the dialog.
     */
    public void alertSyncDialog(String title, String message, int pos, CreateCase createCase) {
        Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(false, title, message, "", getResources().getString(R.string.dialog_continue));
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
            }
        });
        alert_dialog.show();
    }


    /**
     * Continue dispatcher. Modes 4 and 5 delete the local row; other modes load it. A row at step
     * "4" is sent for background submit; any other row is checked with the server. With no row,
     * mode 2 asks for confirmation, modes 0 and 4 fill the template and create the case, and any
     * other mode downloads templates.
     */
    public void checkCaseIdExists(final CreateCase createCase, final int from) {
        Completable.fromAction(new Action() {


            @Override
            public void run() throws Exception {

                // Reset first, so modes 4 and 5 always reach the no-row branch.
                createCaseList = null;

                if (from == 4 || from == 5) {
                    LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteCaseByCaseId(createCase.getCase_id(), Pref.getIn().getEmp_id());
                } else {
                    createCaseList = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getCaseByCaseid(createCase.getCase_id(), Pref.getIn().getEmp_id());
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


                        if (createCaseList != null) {
                            // A step "4" row is passed to SaveOffline.callTable_Cases with its
                            // case and local row ids, and the tapped button is labelled
                            // "Submitting" so it cannot be used again.
                            if (createCaseList.getSteps().equalsIgnoreCase("4")) {
                                if (Utility.checkInternetConnection(InternalCaseActivity.this)) {
                                    viewContinue.setText("Submitting");
                                    try {
                                        Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Submit|Background",createCaseList.getCase_id()+"|"+createCaseList.getTemplate_id());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    SaveOffline.callTable_Cases(InternalCaseActivity.this, createCaseList.getCase_id(), "" + createCaseList.getRowid());
                                } else {
                                    Utility.serviceParams(InternalCaseActivity.this);
                                    Toast.makeText(InternalCaseActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();

                                }
                            } else {
                                // Any other step: checkCase compares the server's template id with
                                // the stored row.
                                checkCase(createCase, createCaseList);

                            }


                        } else {
                            // Fresh case: the confirmation dialog (from 0) calls
                            // checkCase(createCase, null) on Continue.
                            if (from == 2) {
                                alertMessageDialog(createCase, getString(R.string.alert_title), getString(R.string.assigned_continue_msg_1) + createCase.getService_name() + " / " + createCase.getProduct_name() + " / " + productSubTypeName + getString(R.string.assigned_continue_msg_2), 0);
                            } else if (from == 0 || from == 4) {
                                // Field values are parsed only when the string is non-empty;
                                // otherwise an empty map is used.
                                if (!createCase.getField_values().equalsIgnoreCase("")) {
                                    fieldValuesHashMap = new Gson().fromJson(createCase.getField_values(), new TypeToken<HashMap<String, FieldValues>>() {
                                    }.getType());
                                } else {
                                    fieldValuesHashMap = new HashMap<>();
                                }
                                try {
                                    JSONObject jobj = new JSONObject(template_data);
                                    JSONArray jarr = jobj.getJSONObject("screen_2").getJSONArray("values");
                                    for (int i = 0; i < jarr.length(); i++) {
                                        JSONArray featureArray = jarr.getJSONObject(i).getJSONArray("features");
                                        for (int j = 0; j < featureArray.length(); j++) {
                                            Features features = new Gson().fromJson(featureArray.get(j).toString(), Features.class);
                                            // Each feature's value becomes the saved value under
                                            // its id, or "" when none. Example: a map entry for
                                            // "12" with value Red sets feature 12 to Red and
                                            // leaves the others empty.
                                            features.setValue(fieldValuesHashMap.get("" + features.getId()) != null ? fieldValuesHashMap.get("" + features.getId()).getValue() : "");
                                            // The changed feature is written back at the same
                                            // index, and the array is then set again under
                                            // "features" of its values entry.
                                            featureArray.put(j, new JSONObject(new Gson().toJson(features)));
                                        }
                                        jobj.getJSONObject("screen_2").getJSONArray("values").getJSONObject(i).put("features", featureArray);
                                    }
                                    template_data = jobj.toString();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                createCase.setTemplate_data(template_data);
                                // The case is stored with the filled template, and createCase
                                // opens the next screen.
                                createCase(createCase);
                            } else {
                                get_templates(createCase);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Loads the local row into createCaseList and the case's image rows into caseImagesArrayList
     * on the IO thread.
     */
    public void deleteCaseImages(String case_id) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                createCaseList = LocalDB
                        .getInstance(getApplicationContext())
                        .getDb()
                        .meltevelDao()
                        .getCaseByCaseid(case_id, Pref.getIn().getEmp_id());

                caseImagesArrayList = LocalDB
                        .getInstance(InternalCaseActivity.this)
                        .getDb()
                        .meltevelDao()
                        .getCaseImages(case_id);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }

    /**
     * Deletes the case's image files, its onlineflow folder and its image rows, then opens step 3.
     * from 0 passes the case's own row id and screen flags; any other from passes the rowid
     * argument and false flags.
     */
    public void deleteCaseImages(CreateCase createCase, int rowid, int from) {
        Completable
                .fromAction(new Action() {
                    @Override
                    public void run() throws Exception {

                        caseImagesArrayList = LocalDB
                                .getInstance(InternalCaseActivity.this)
                                .getDb()
                                .meltevelDao()
                                .getCaseImages(createCase.getCase_id(), "" + rowid);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // Files are deleted only when the image query returned a list.
                        if (caseImagesArrayList != null) {
                            for (int i = 0; i < caseImagesArrayList.size(); i++) {
                                File file = new File(caseImagesArrayList.get(i).getImage_path());
                                if (file.exists()) {
                                    file.delete();
                                }
                            }
                            // Folder path is filesDir/onlineflow/folder_<rowid>, e.g. rowid 42
                            // gives folder_42. Its files are deleted first because File.delete
                            // removes a directory only when it is empty.
                            if (new File(getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                                File[] fileArray = new File(getFilesDir() + "/onlineflow/folder_" + rowid).listFiles();

                                if (fileArray.length > 0) {
                                    for (int i = 0; i < fileArray.length; i++) {
                                        if (fileArray[i].exists()) {
                                            fileArray[i].delete();
                                        }
                                    }
                                }

                                new File(getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                            }

                            LocalDB
                                    .getInstance(InternalCaseActivity.this)
                                    .getDb()
                                    .meltevelDao()
                                    .deleteCaseImages(createCase.getCase_id(), createCase.getRowid() + "");
                        }
                        // The folder named after createCase's own row id is removed too, which
                        // succeeds only if it is empty.
                        if (new File(getApplicationContext().getFilesDir() + "/onlineflow/folder_" + createCase.getRowid()).exists()) {
                            new File(getApplicationContext().getFilesDir() + "/onlineflow/folder_" + createCase.getRowid()).delete();
                        }
                        if (from == 0) {
                            Intent intent = new Intent(InternalCaseActivity.this, NewCaseStep3Activity.class);
                            intent.putExtra("carType", createCase.getProduct_id());
                            intent.putExtra("template_id", createCase.getTemplate_id());
                            intent.putExtra("template_data", createCase.getTemplate_data());
                            intent.putExtra("field_values", createCase.getField_values());
                            intent.putExtra("case_id", createCase.getCase_id());
                            // "from" is "0" for a case without an id and "1" otherwise.
                            intent.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                            intent.putExtra("rowid", createCase.getRowid());
                            intent.putExtra("field_values", createCase.getField_values());
                            intent.putExtra("screen1_flag", createCase.isScreen_1_flag());
                            intent.putExtra("screen2_flag", createCase.isScreen_2_flag());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), NewCaseStep3Activity.class);
                            intent.putExtra("carType", createCase.getProduct_id());
                            intent.putExtra("template_id", createCase.getTemplate_id());
                            intent.putExtra("template_data", createCase.getTemplate_data());
                            intent.putExtra("field_values", createCase.getField_values());
                            intent.putExtra("case_id", createCase.getCase_id());
                            intent.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                            intent.putExtra("rowid", rowid);
                            intent.putExtra("screen1_flag", false);
                            intent.putExtra("screen2_flag", false);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }


    /**
     * Replaces any stored row for this case id and employee with the given case, so the employee
     * keeps one local row per case, then opens step 2 or step 3.
     */
    public void createCase(final CreateCase createCase) {
        Completable
                .fromAction(new Action() {


                    @Override
                    public void run() throws Exception {
                        // Delete comes before insert so the new row is the only one for this case
                        // id; insertCase returns the new row id.
                        LocalDB
                                .getInstance(InternalCaseActivity.this)
                                .getDb()
                                .meltevelDao()
                                .deleteCaseByCaseId(createCase.getCase_id(), Pref.getIn().getEmp_id());
                        rowid = LocalDB
                                .getInstance(InternalCaseActivity.this)
                                .getDb()
                                .meltevelDao()
                                .insertCase(createCase);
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
                        // Steps "1" opens step 2; any other value opens step 3. The row id is cast
                        // to int for the case and the extras.
                        if (createCase.getSteps().equals("1")) {
                            createCase.setRowid((int) rowid);
                            try {
                                Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Continue|Screen2",""+createCase.getCase_id()+"|"+createCase.getTemplate_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(getApplicationContext(), NewCaseStep2Activity.class);
                            intent.putExtra("selfinspection", createCase.getService_id());
                            intent.putExtra("assigned_flag", createCase.getAssigned_flag());
                            intent.putExtra("template_id", createCase.getTemplate_id());
                            intent.putExtra("carType", createCase.getProduct_id());
                            intent.putExtra("template_data", createCase.getTemplate_data());
                            intent.putExtra("field_values", createCase.getField_values());
                            intent.putExtra("case_id", createCase.getCase_id());
                            intent.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                            intent.putExtra("rowid", (int) rowid);
                            intent.putExtra("screen1_flag", false);
                            startActivity(intent);
                        } else {
                            createCase.setRowid((int) rowid);
                            try {
                                Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Continue|Screen3",""+createCase.getCase_id()+"|"+createCase.getTemplate_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(getApplicationContext(), NewCaseStep3Activity.class);
                            intent.putExtra("carType", createCase.getProduct_id());
                            intent.putExtra("template_id", createCase.getTemplate_id());
                            intent.putExtra("template_data", createCase.getTemplate_data());
                            intent.putExtra("field_values", createCase.getField_values());
                            intent.putExtra("case_id", createCase.getCase_id());
                            intent.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                            intent.putExtra("rowid", (int) rowid);
                            intent.putExtra("screen1_flag", false);
                            intent.putExtra("screen2_flag", false);
                            startActivity(intent);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A database error shows the case-not-created toast and no screen opens.
                        Toast.makeText(InternalCaseActivity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * Confirm dialog: Continue with from 1 calls getTemplate(createCase, 1), whose modes 4 and 5
     * delete the stored row; any other from asks the server through checkCase with no stored row.
     */
    public void alertMessageDialog(CreateCase createCase, String title, String message, int from) {
        Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(true, title, message, getResources().getString(R.string.cancel), getResources().getString(R.string.dialog_continue));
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
                if (from == 1) {
                    getTemplate(createCase, 1);
                } else {
                    checkCase(createCase, null);
                }
            }
        });
        alert_dialog.show();
    }

    /**
     * Starts the trip for the row at position and sends the location taken from the static
     * LocationUpdates fields.
     */
    public void acceptCase(final int position, String caseid) {

        showProgressDialogInternal(getString(R.string.accepting_case) + "....", 0);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("employee_id", Pref.getIn().getEmp_id());
        headers.put("action", getResources().getString(R.string.accept_case_location));
        headers.put("case_id", caseid);
        headers.put("accept_case_lat", "" + LocationUpdates.lat);
        headers.put("accept_case_lon", "" + LocationUpdates.lng);

        RetrofitClient.getInstance().apiCall(InternalCaseActivity.this, headers, false, new APIResponse() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    int status = jobj.getInt("status");
                    if (status == 1) {
                        // Success hides the start-trip button and stores the trip start time;
                        // notifyItemChanged rebinds that row so the trip date shows.
                        assignedCases.get(position).setShow_accept_case_button(0);
                        assignedCases.get(position).setTrip_started_on(jobj.getJSONObject("data").getString("trip_started_on"));
                        casesAdapter.notifyItemChanged(position);
                    } else if (status == 90) {
                        // Status 90 shows the forced-logout alert.
                        Utility.forceLogoutAlert(InternalCaseActivity.this, jobj.getString("popup_header"), jobj.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(InternalCaseActivity.this, status, jobj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The loader is hidden in finally, so it closes even if the reply fails to
                    // parse.
                    dismissDialogInternal();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.accepting_case), errorMessage, InternalCaseActivity.this, null, null);
                dismissDialogInternal();
            }
        });
    }

    /**
     * Asks the server for the case's current template id and screen, then decides whether to start
     * the case, resume the stored row, or reset it.
     */
    public void checkCase(final CreateCase createCase, final CreateCase tableCases) {
        try {
            Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Continue|Case Check",""+createCase.getCase_id()+"|"+createCase.getTemplate_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        showProgressDialogInternal(getString(R.string.assignedc_checking_data), 0);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("employee_id", Pref.getIn().getEmp_id());
        headers.put("action", getResources().getString(R.string.get_case_template_id));
        headers.put("template_id", createCase.getTemplate_id());
        headers.put("case_id", createCase.getCase_id());

        RetrofitClient.getInstance().apiCall(InternalCaseActivity.this, headers, false, new APIResponse() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    int status = jobj.getInt("status");
                    if (status == 1) {
                        // No stored row: the server's template id is used and
                        // getTemplate(createCase, 0) loads it.
                        if (tableCases == null) {
                            createCase.setTemplate_id(jobj.getJSONObject("data").getString("template_id"));
                            getTemplate(createCase, 0);
                        } else {
                            // Same template id: the stored row resumes at step 2, 3 or 4 screen
                            // according to its steps "1", "2" or "3"; any other steps value opens
                            // nothing. For steps "1" the server's template JSON is written to the
                            // row first.
                            if (tableCases.getTemplate_id().equalsIgnoreCase(jobj.getJSONObject("data").getString("template_id"))) {
                                if (tableCases.getSteps().equalsIgnoreCase("1")) {
                                    tableCases.setTemplate_data(jobj.getJSONObject("data").getString("template"));
                                    LocalDB.getInstance(InternalCaseActivity.this).getDb().meltevelDao().updateCasedTempalateData(tableCases.getCase_id(), jobj.getJSONObject("data").getString("template"), jobj.getJSONObject("data").getString("template_id"));
                                    try {
                                        Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Continue|Screen2",""+createCase.getCase_id()+"|"+createCase.getTemplate_id());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(InternalCaseActivity.this, NewCaseStep2Activity.class);
                                    intent.putExtra("selfinspection", tableCases.getService_id());
                                    intent.putExtra("assigned_flag", tableCases.getAssigned_flag());
                                    intent.putExtra("carType", tableCases.getProduct_id());
                                    intent.putExtra("created_source", tableCases.getCreated_source());
                                    intent.putExtra("template_id", tableCases.getTemplate_id());
                                    intent.putExtra("template_data", tableCases.getTemplate_data());
                                    intent.putExtra("case_id", tableCases.getCase_id());
                                    intent.putExtra("from", tableCases.getCase_id().equals("") ? "0" : "1");
                                    intent.putExtra("rowid", tableCases.getRowid());
                                    intent.putExtra("field_values", tableCases.getField_values());
                                    intent.putExtra("screen1_flag", tableCases.isScreen_1_flag());
                                    startActivity(intent);
                                } else if (tableCases.getSteps().equalsIgnoreCase("2")) {
                                    try {
                                        Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Continue|Screen3",""+createCase.getCase_id()+"|"+createCase.getTemplate_id());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(InternalCaseActivity.this, NewCaseStep3Activity.class);
                                    intent.putExtra("carType", tableCases.getProduct_id());
                                    intent.putExtra("template_id", tableCases.getTemplate_id());
                                    intent.putExtra("template_data", tableCases.getTemplate_data());
                                    intent.putExtra("case_id", tableCases.getCase_id());
                                    intent.putExtra("from", tableCases.getCase_id().equals("") ? "0" : "1");
                                    intent.putExtra("rowid", tableCases.getRowid());
                                    intent.putExtra("field_values", tableCases.getField_values());
                                    intent.putExtra("screen1_flag", tableCases.isScreen_1_flag());
                                    intent.putExtra("screen2_flag", tableCases.isScreen_2_flag());
                                    startActivity(intent);
                                } else if (tableCases.getSteps().equalsIgnoreCase("3")) {
                                    try {
                                        Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Continue|Screen4",""+createCase.getCase_id()+"|"+createCase.getTemplate_id());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    Intent intent = new Intent(InternalCaseActivity.this, NewCaseStep4Activity.class);
                                    intent.putExtra("template_id", tableCases.getTemplate_id());
                                    intent.putExtra("carType", tableCases.getProduct_id());
                                    intent.putExtra("template_data", tableCases.getTemplate_data());
                                    intent.putExtra("case_id", tableCases.getCase_id());
                                    intent.putExtra("from", tableCases.getCase_id().equals("") ? "0" : "1");
                                    intent.putExtra("rowid", tableCases.getRowid());
                                    intent.putExtra("field_values", tableCases.getField_values());
                                    intent.putExtra("screen1_flag", tableCases.isScreen_1_flag());
                                    intent.putExtra("screen2_flag", tableCases.isScreen_2_flag());
                                    intent.putExtra("screen3_flag", tableCases.isScreen_3_flag());
                                    startActivity(intent);
                                }
                            } else {
                                // Different template id: the case is reset to the server's screen
                                // ("screen_1" or "" means steps "1"), field_values is cleared, and
                                // a dialog with from 1 reloads the template.
                                createCase.setTemplate_id(jobj.getJSONObject("data").getString("template_id"));
                                if (jobj.getJSONObject("data").getString("screen").equalsIgnoreCase("screen_1") || jobj.getJSONObject("data").getString("screen").equalsIgnoreCase("")) {
                                    createCase.setSteps("1");
                                    createCase.setScreen_1_flag(false);
                                    createCase.setScreen_2_flag(true);
                                } else {
                                    createCase.setSteps("2");
                                    createCase.setScreen_1_flag(false);
                                    createCase.setScreen_2_flag(false);
                                }
                                createCase.setBypass_screen2(jobj.getJSONObject("data").getString("bypass_screen2"));
                                createCase.setScreen_3_flag(true);
                                createCase.setScreen_4_flag(true);
                                // field_values is cleared, so the new template starts with no
                                // saved answers.
                                createCase.setField_values("");

                                alertMessageDialog(createCase, getString(R.string.alert_title), getString(R.string.case_dtl_updated_fill_dtl), 1);
                            }
                        }

                    } else if (status == 90) {
                        Utility.forceLogoutAlert(InternalCaseActivity.this, jobj.getString("popup_header"), jobj.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(InternalCaseActivity.this, status, jobj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The loader is hidden in finally on every reply.
                    dismissDialogInternal();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.casecheck), errorMessage, InternalCaseActivity.this, null, null);
                dismissDialogInternal();
            }
        });
    }

    /**
     * Downloads the template for the case's template, sub-type and client ids, collects its
     * feature icons and overlay images, and syncs them before continuing with checkCaseIdExists in
     * mode 0.
     */
    public void get_templates(final CreateCase createCase) {
        previewUrlList = new ArrayList<>();
        try {
            Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Continue|Get Template",""+createCase.getCase_id()+"|"+createCase.getTemplate_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The icon counter is reset before any download starts.
        fticons = 0;
        showProgressDialogInternal(getString(R.string.loading_template_data), 0);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("employee_id", Pref.getIn().getEmp_id());
        headers.put("action", getResources().getString(R.string.templates));
        headers.put("template_id", createCase.getTemplate_id());
        headers.put("product_sub_type_id", createCase.getProduct_sub_type_id());
        headers.put("client_id", createCase.getClient_id());

        RetrofitClient.getInstance().apiCall(InternalCaseActivity.this, headers, false, new APIResponse() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    int status = jobj.getInt("status");
                    if (status == 1) {
                        try {
                            JSONArray jsonArray = jobj.getJSONArray("templates");

                            List<TemplateData> templateDataArrayList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                templateData = new TemplateData();

                                String template_id = jsonArray.getJSONObject(i).getString("template_id");
                                String client_id = jsonArray.getJSONObject(i).getString("client_id");
                                String product_category_id = jsonArray.getJSONObject(i).getString("product_category_id");
                                String product_type_id = jsonArray.getJSONObject(i).getString("product_type_id");
                                String service_type_id = jsonArray.getJSONObject(i).getString("service_type_id");
                                String business_type_id = jsonArray.getJSONObject(i).getString("business_type_id");
                                String template_json = jsonArray.getJSONObject(i).getString("template_json");

                                templateData.setTemplate_id(template_id);
                                templateData.setClient_id(client_id);
                                templateData.setProduct_category_id(product_category_id);
                                templateData.setProduct_type_id(product_type_id);
                                templateData.setService_type_id(service_type_id);
                                templateData.setBusiness_type_id(business_type_id);
                                templateData.setTemplate_json(template_json);

                                templateDataArrayList.add(templateData);
                                // template_data keeps the JSON of the last entry. Example: two
                                // templates leave the second one's JSON.
                                template_data = template_json;
                            }

                            // An empty templates array ends the flow here after the loader hides.
                            if (templateDataArrayList.size() > 0) {
                                try {
                                    List<FeatureIcon> featureIcons = new ArrayList<>();
                                    JSONArray featureiconarray = jobj.getJSONArray("featureicons");
                                    for (int i = 0; i < featureiconarray.length(); i++) {
                                        featureIcons.add(new Gson().fromJson(featureiconarray.get(i).toString(), FeatureIcon.class));
                                    }

                                    // The loader is hidden before the icon progress dialog
                                    // appears.
                                    dismissDialogInternal();
                                    if (jobj.has("overlay_images")){
                                        JSONArray overlay_array = jobj.getJSONArray("overlay_images");
                                        for (int i = 0; i < overlay_array.length(); i++) {
                                            FeatureIcon feature= new Gson().fromJson(overlay_array.get(i).toString(), FeatureIcon.class);
                                            previewUrlList.add(feature);
                                        }
                                    }
                                    // Feature icons are synced first (from 1). With none, the
                                    // overlay images are synced as from 2. With neither, the case
                                    // continues straight to mode 0.
                                    if (featureIcons.size() > 0) {

                                        featureIconsArrayList = new ArrayList<>();
                                        fticons = 0;
                                        featureIconSync(createCase, (ArrayList<FeatureIcon>) featureIcons, 1);

                                    } else if (previewUrlList != null && previewUrlList.size() > 0) {
                                        featureIconsArrayList = new ArrayList<>();
                                        fticons = 0;
                                        featureIconSync(createCase, previewUrlList, 2);
                                    } else {
                                        checkCaseIdExists(createCase, 0);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A parse error here shows an alert titled "Login" with the
                                    // exception message.
                                    new Validation().alertMessageDialog(InternalCaseActivity.this, "Login", e.getMessage());
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissDialogInternal();
                        }
                    } else if (status == 90) {
                        dismissDialogInternal();
                        Utility.forceLogoutAlert(InternalCaseActivity.this, jobj.getString("popup_header"), jobj.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(InternalCaseActivity.this, status, jobj);
                        dismissDialogInternal();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialogInternal();

                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.alert_title), errorMessage, InternalCaseActivity.this, null, null);
                dismissDialogInternal();
            }
        });
    }

    /**
     * The first call creates and shows the dialog with the given max; later calls only move the
     * progress, so message and max apply only at creation.
     */
    void showFeatureIconDialog(String message, int max, int progress) {
        try {
            if (progressDialogFeatureIcon == null) {
                progressDialogFeatureIcon = new ProgressDialog_Custom(InternalCaseActivity.this, R.style.ProgressDialog);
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

    /**
     * The dialog is cleared to null after dismissal, so the next sync creates a new one.
     */
    void dismissFeatureIconDialog() {
        try {
            if (!isFinishing()) {
                if (progressDialogFeatureIcon != null) {
                    if (progressDialogFeatureIcon.isShowing()) {
                        progressDialogFeatureIcon.dismiss();
                        progressDialogFeatureIcon = null;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the icons one at a time by calling itself from the success callback. Example with
     * 3 icons: calls download index 0, 1 and 2; the third reply meets fticons == size, so all 3
     * rows are stored in one batch.
     */
    void featureIconSync(CreateCase createCase, ArrayList<FeatureIcon> image_path, int from) {
        try {
            Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Continue|Get Template|Sync template and icons",createCase.getCase_id()+"|"+createCase.getTemplate_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Progress shows how many icons were requested before this one.
        showFeatureIconDialog(from == 1 ? getString(R.string.sync_icons) : getString(R.string.sync_preview_icons), image_path.size(), fticons);

        // The counter goes up before the request, so fticons - 1 is the index fetched in this
        // call.
        fticons = fticons + 1;
        RetrofitClient.getInstance().getImageFromUrl(InternalCaseActivity.this, image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] response) {
                // A counter reset to 0 while a reply is pending makes that reply do nothing.
                if (fticons != 0) {
                    // More icons remain: store this one and request the next; with a single icon,
                    // 1 < 1 is false and the last-item branch runs.
                    if (fticons < image_path.size()) {
                        FeatureIcons featureIcons = new FeatureIcons();
                        featureIcons.setImageurl(image_path.get(fticons - 1).getValue());
                        featureIcons.setImage(response);
                        featureIcons.setFromscreen("internal");
                        // from 1 rows are typed "overlay" and from 2 rows "preview", all marked
                        // with fromscreen "internal".
                        featureIcons.setType(from == 1 ? "overlay" : "preview");
                        featureIcons.setIcon_id("" + image_path.get(fticons - 1).getId());
                        featureIconsArrayList.add(featureIcons);


                        featureIconSync(createCase, image_path, from);
                    } else {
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
                            LocalDB.getInstance(InternalCaseActivity.this).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                        }
                        dismissFeatureIconDialog();

                        // After the feature icons, the preview list is synced when it has entries;
                        // after that, or when it is empty, the case continues with
                        // checkCaseIdExists in mode 0.
                        if (from == 1) {
                            if (previewUrlList.size() > 0) {
                                featureIconsArrayList = new ArrayList<>();
                                fticons=0;
                                featureIconSync(createCase, previewUrlList,2);
                            } else {
                                checkCaseIdExists(createCase, 0);
                            }
                        } else {
                            checkCaseIdExists(createCase, 0);
                        }


                    }


                }
            }

            @Override
            public void onFailure(String errorMessage) {
                // A failed download closes the dialog and shows a toast; nothing is stored and the
                // case is not opened.
                dismissFeatureIconDialog();
                Toast.makeText(InternalCaseActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Type 1 requests a new payment link; type 2 records an offline payment with its mode and
     * remarks. The input key "mobile" is sent as "payment_mobile".
     */
    public void updatePaymentInfo(int pos, ArrayList<AssignedCases> casesPojoArrayList, HashMap<String, String> inputParams, int type) {
        showProgressDialogInternal(type == 1 ? getString(R.string.assignedc_resend_payment_link) + "..." : getString(R.string.updating_payment_info), 0);
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("employee_id", Pref.getIn().getEmp_id());
        headers.put("payment_id", inputParams.get("payment_id"));
        headers.put("payment_mobile", inputParams.get("mobile"));
        headers.put("order_id", inputParams.get("order_id"));
        headers.put("case_id", inputParams.get("case_id"));

        if (type == 2) {
            headers.put("action", getResources().getString(R.string.update_payment_status));
            headers.put("payment_mode", inputParams.get("payment_mode"));
            headers.put("remarks", inputParams.get("remarks"));
        } else {
            headers.put("action", getResources().getString(R.string.request_payment_link));
        }


        RetrofitClient.getInstance().apiCall(InternalCaseActivity.this, headers, false, new APIResponse() {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    int status = jobj.getInt("status");
                    // Status 1 copies the new order, payment and status fields into the row at pos
                    // and redraws it.
                    if (status == 1) {
                        JSONObject jpaymentObj = jobj.getJSONObject("data");
                        AssignedCases casesPojo = casesPojoArrayList.get(pos);
                        casesPojo.setOrder_id(jpaymentObj.getString("order_id"));
                        casesPojo.setPayment_id(jpaymentObj.getString("payment_id"));
                        casesPojo.setPayment_mobile(jpaymentObj.getString("payment_mobile"));
                        casesPojo.setPayment_status(jpaymentObj.getString("payment_status"));
                        casesPojo.setPayment_status_id(jpaymentObj.getInt("payment_status_id"));
                        casesPojoArrayList.set(pos, casesPojo);
                        casesAdapter.notifyItemChanged(pos);
                        Toast.makeText(InternalCaseActivity.this, jobj.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else if (status == 29) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(InternalCaseActivity.this, getString(R.string.payment_info), jobj.getString("details"));
                        JSONObject jpaymentObj = jobj.getJSONObject("data");
                        AssignedCases casesPojo = casesPojoArrayList.get(pos);
                        casesPojo.setOrder_id(jpaymentObj.getString("order_id"));
                        casesPojo.setPayment_id(jpaymentObj.getString("payment_id"));
                        casesPojo.setPayment_mobile(jpaymentObj.getString("payment_mobile"));
                        casesPojo.setPayment_status(jpaymentObj.getString("payment_status"));
                        casesPojo.setPayment_status_id(jpaymentObj.getInt("payment_status_id"));
                        casesPojoArrayList.set(pos, casesPojo);
                        casesAdapter.notifyItemChanged(pos);
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(InternalCaseActivity.this, jobj.getString("popup_header"), jobj.getString("popup_description"));
                    } else {
                        // Other statuses use the static apiErrorStatusRes below.
                        apiErrorStatusRes(InternalCaseActivity.this, status, jobj);
                    }
                } catch (Exception e) {
                    Validation validation = new Validation();
                    validation.alertMessageDialog(InternalCaseActivity.this, getString(R.string.payment_info), e.getMessage());
                } finally {
                    dismissDialogInternal();
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Validation validation = new Validation();
                validation.showErrorAlert(getString(R.string.payment_info), errorMessage, InternalCaseActivity.this, null, null);
                dismissDialogInternal();
            }
        });
    }

    /**
     * Status 3 shows the response's details as the title and the description of the last entry in
     * validationErrors.validationerror; with two entries only the second is shown. Any other
     * status shows the details under the alert title.
     */
    public static void apiErrorStatusRes(Context context, int status, JSONObject jobj) {
        Validation validation = new Validation();
        if (status == 3) {
            try {
                String msg = jobj.getString("details");
                JSONArray jsonArray = jobj.getJSONObject("validationErrors").getJSONArray("validationerror");
                String errorMsg = "";
                for (int i = 0; i < jsonArray.length(); i++) {
                    errorMsg = jsonArray.getJSONObject(i).getString("description");
                }
                validation.alertMessageDialog(context, msg, errorMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                validation.alertMessageDialog(context, context.getString(R.string.alert), jobj.getString("details"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full-width pager over the rejection photos in files, with dots that mark the current page.
     */
    public void zoomImage() {
        LocaleManager.setLocale(this);
        BottomSheetDialog alert_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        alert_dialog.setContentView(R.layout.bgv_sliding_dialgo);

        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        ViewPager car_image_pager = alert_dialog.findViewById(R.id.car_image_pager);
        zoom_activity = alert_dialog.findViewById(R.id.zoom_activity);
        dot_layout = alert_dialog.findViewById(R.id.big_pager_dots);
        alert_dialog.show();

        // Pager height is the screen width divided by 1.33, e.g. 1080 px gives 812 px.
        car_image_pager.getLayoutParams().height = (int) (getResources().getDisplayMetrics().widthPixels / 1.33);
        car_image_pager.setOffscreenPageLimit(2);
        SlidingImageAdapter slidingImageAdapter = new SlidingImageAdapter(context, files);
        car_image_pager.setAdapter(slidingImageAdapter);
        // The starting page is this activity's "pos" intent extra, 0 when absent.
        car_image_pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
        addimage(getIntent().getIntExtra("pos", 0));
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        car_image_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                addimage(position);

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        alert_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {


            }
        });
    }


    /**
     * Rebuilds one dot per photo; the dot at pos is red and the others white, and each dot's view
     * id is set to its index.
     */
    public void addimage(int pos) {
        LayoutInflater inflater = getLayoutInflater();
        dot_layout.removeAllViews();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                View view = inflater.inflate(R.layout.dotedimageview, null);
                ImageView imageView = view.findViewById(R.id.dotedimage);

                if (i == pos) {
                    imageView.setBackgroundResource(R.drawable.pagerindicator_red);
                } else {
                    imageView.setBackgroundResource(R.drawable.pagerindicator_white);
                }
                imageView.setId(i);
                dot_layout.addView(view);
            }
        }
    }

    /**
     * Binds assignedCases; ids set on each row's Continue button and progress bar let
     * updateProgress find them.
     */
    private class AssignedCaseAdapter extends RecyclerView.Adapter<CasesHolder> {

        @Override
        public CasesHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = getLayoutInflater().inflate(
                    R.layout.internalcase_list, viewGroup, false);
            return new CasesHolder(v);
        }

        @Override
        public void onBindViewHolder(final CasesHolder holder, @SuppressLint("RecyclerView") final int position) {
            try {
                // Offsets 10000 and 8000 turn a position into view ids that updateProgress
                // rebuilds, and the bar is hidden on every bind so a reused holder shows no old
                // progress.
                holder.btn_continue.setId(position + 10000);
                holder.progressbar.setId(position + 8000);
                holder.progressbar.setVisibility(View.GONE);
                if (Pref.getIn().isIsMnova()){
                    holder.caselabel.setText(getString(R.string.submitted_caseid_mnova));
                }
                else {
                    holder.caselabel.setText(getString(R.string.submitted_caseid));
                }

                holder.vehicle_name.setText(assignedCases.get(position).getMmv());
                // The secondary case id is shown when present, and the primary id otherwise.
                if (assignedCases.get(position).getSecondary_case_id().equalsIgnoreCase("")) {
                    holder.txt_case_id.setText(assignedCases.get(position).getCase_id());
                } else {
                    holder.txt_case_id.setText(assignedCases.get(position).getSecondary_case_id());
                }
                holder.txt_customer_name.setText(assignedCases.get(position).getCp_name());
                holder.txt_mobile_number.setText(assignedCases.get(position).getCp_mobile());
                holder.txt_reg_no.setText(assignedCases.get(position).getReg_no());
                holder.createdDate.setText(AppConstants.getDateByCustomFormat(assignedCases.get(position).getCreated_date(), "dd-MM-yyyy hh:mm a"));
                if (!assignedCases.get(position).getRejection_note().equalsIgnoreCase("")) {
                    holder.txt_regected_note.setVisibility(View.VISIBLE);
                    holder.txt_regected_note.setText(assignedCases.get(position).getRejection_note());
                } else {
                    holder.txt_regected_note.setVisibility(View.GONE);
                }

                // Flag 1 shows the start-trip button; any other value shows the trip date when one
                // is recorded.
                if (assignedCases.get(position).getShow_accept_case_button() == 1) {
                    holder.ll_start_trip.setVisibility(View.VISIBLE);
                    holder.btn_start_trip.setEnabled(true);
                    holder.trip_date_ll.setVisibility(View.GONE);
                } else {
                    if (assignedCases.get(position).getTrip_started_on().equalsIgnoreCase("")) {
                        holder.trip_date_ll.setVisibility(View.GONE);
                    } else {
                        holder.trip_date_ll.setVisibility(View.VISIBLE);
                        holder.tripDate.setText(AppConstants.getDateByCustomFormat(assignedCases.get(position).getTrip_started_on(), "dd-MM-yyyy hh:mm a"));
                    }
                    holder.ll_start_trip.setVisibility(View.GONE);
                    holder.btn_start_trip.setEnabled(false);
                }

                // Status id 0 shows the resend-link and offline-payment links; the amount line
                // with payment_status is shown either way.
                if (assignedCases.get(position).getPayment_status_id() == 0) {
                    holder.payment_info.setVisibility(View.VISIBLE);
                    holder.ll_amnt_req.setVisibility(View.VISIBLE);
                    holder.txt_resent_link.setText(getString(R.string.assignedc_resend_payment_link));
                    Utility.underline(holder.txt_resent_link);
                    holder.txt_add_payment_info.setText(getString(R.string.assignedc_offline_payment));
                    Utility.underline(holder.txt_add_payment_info);
                    holder.txt_payment_req.setText(getString(R.string.amount) + assignedCases.get(position).getPayment_status());
                } else {
                    holder.payment_info.setVisibility(View.GONE);
                    holder.ll_amnt_req.setVisibility(View.VISIBLE);
                    holder.txt_payment_req.setText(getString(R.string.amount) + assignedCases.get(position).getPayment_status());

                }
                holder.txt_add_payment_info.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (assignedCases != null && assignedCases.size() != 0) {
                            Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Offline payment confirmation",""+assignedCases.get(position).getCase_id());
                        }
                        paymentInfoDialog(position, assignedCases);
                    }
                });
                holder.txt_resent_link.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (assignedCases != null && assignedCases.size() != 0) {
                            Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Resend Payment Link",""+assignedCases.get(position).getCase_id());
                        }
                        resendLinkDialog(position, assignedCases);
                    }
                });
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.ic_upload_bg);
                requestOptions.error(R.drawable.ic_upload_bg);
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                requestOptions.skipMemoryCache(true);

                holder.txt_mobile_number.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + assignedCases.get(position).getCp_mobile()));
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                Glide.with(getApplicationContext())
                        .applyDefaultRequestOptions(requestOptions)
                        .load("")
                        .transform(new CenterCrop(), new RoundedCorners(12))
                        .into(holder.imgCar);


                // Cases queued for upload get a disabled Continue button and no Reject.
                if (caseList.contains(assignedCases.get(position).getCase_id())) {
                    holder.btn_continue.setText(
                            getString(R.string.assignedc_queued_upload));
                    holder.btn_continue.setEnabled(false);
                    holder.btn_continue.setVisibility(View.VISIBLE);
                    holder.reject_case.setVisibility(View.INVISIBLE);
                    holder.reject_case.setEnabled(false);
                    holder.btn_continue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                } else {

                    // Reject shows only when the Pref flag is "y" and the stored row is not at
                    // steps "3"; this reads the local database during binding.
                    if (Pref.getIn().getFe_reject_flow().toLowerCase().equalsIgnoreCase("y")) {
                        CreateCase tableCases = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getCaseByCaseid(assignedCases.get(position).getCase_id(), Pref.getIn().getEmp_id());
                        if (tableCases!=null && tableCases.getSteps().equalsIgnoreCase("3")) {
                            holder.reject_case.setVisibility(View.INVISIBLE);
                            holder.reject_case.setEnabled(false);
                        } else {
                            holder.reject_case.setVisibility(View.VISIBLE);
                            holder.reject_case.setEnabled(true);
                        }
                    } else {
                        holder.reject_case.setVisibility(View.INVISIBLE);
                        holder.reject_case.setEnabled(false);
                    }
                    holder.btn_continue.setText(getString(R.string.dialog_continue));
                    holder.btn_continue.setEnabled(true);
                    holder.btn_continue.setVisibility(View.VISIBLE);
                    holder.btn_continue.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0, R.drawable.ic_arrow_next_small, 0
                    );


                }
                holder.btn_continue.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        try {
                            Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Case|Continue",""+assignedCases.get(position).getCase_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // When a trip is mandatory and not yet started, Continue only shows a
                            // toast.
                            if (assignedCases.get(position).getStart_trip_mandatory() == 1 && assignedCases.get(position).getShow_accept_case_button() == 1) {
                                Toast.makeText(InternalCaseActivity.this, "Please start trip before continue.", Toast.LENGTH_SHORT).show();
                            } else {
                                // A button labelled "Submitting" by checkCaseIdExists is refused
                                // with the already-submitted toast.
                                if (!holder.btn_continue.getText().toString().equalsIgnoreCase("Submitting")) {
                                    viewContinue = holder.btn_continue;
                                    productSubTypeName = assignedCases.get(position).getProduct_sub_type_name();
                                    // Builds the case to store from the listed row, stamped with
                                    // the employee id, the created date and the current time.
                                    CreateCase createCase = new CreateCase();

                                    createCase.setShow_preview_image(assignedCases.get(position).isShow_preview_image()?1:0);
                                    createCase.setPreview_image_timer(assignedCases.get(position).getPreview_image_timer());
                                    createCase.setCase_id(assignedCases.get(position).getCase_id());
                                    createCase.setClient_id(assignedCases.get(position).getCho_id());
                                    createCase.setClient_name(assignedCases.get(position).getCho_id());
                                    createCase.setRo_id(assignedCases.get(position).getCro_id());
                                    createCase.setRo_name(assignedCases.get(position).getCro_id());
                                    createCase.setBo_id(assignedCases.get(position).getCbo_id());
                                    createCase.setBo_name(assignedCases.get(position).getCbo_id());
                                    createCase.setBm_id(assignedCases.get(position).getCbom_id());
                                    createCase.setBm_name(assignedCases.get(position).getCbom_id());
                                    createCase.setBe_id(assignedCases.get(position).getCbe_id());
                                    createCase.setBe_name(assignedCases.get(position).getCbe_id());
                                    createCase.setBusiness_id(assignedCases.get(position).getBusiness_type_id());
                                    createCase.setBusiness_name(assignedCases.get(position).getBusiness_type_id());
                                    createCase.setService_id(assignedCases.get(position).getService_type_id());
                                    createCase.setService_name(assignedCases.get(position).getServiceTypeName());
                                    createCase.setCp_name(assignedCases.get(position).getCp_name());
                                    createCase.setCp_mobile(assignedCases.get(position).getCp_mobile());
                                    createCase.setVehicle_location(assignedCases.get(position).getVehicle_location());
                                    createCase.setReg_num(assignedCases.get(position).getReg_no());
                                    createCase.setProduct_id(assignedCases.get(position).getProduct_type_id());
                                    createCase.setProduct_sub_type_id(assignedCases.get(position).getProduct_sub_type_id());
                                    createCase.setProduct_name(assignedCases.get(position).getProductTypeName());
                                    createCase.setMake(assignedCases.get(position).getAsset_make());
                                    createCase.setMake_id(assignedCases.get(position).getAsset_make());
                                    createCase.setModel(assignedCases.get(position).getAsset_model());
                                    createCase.setModel_id(assignedCases.get(position).getAsset_model());
                                    createCase.setVariant_name(assignedCases.get(position).getAsset_variant());
                                    createCase.setVariant_id(assignedCases.get(position).getAsset_variant());
                                    createCase.setTemplate_id(assignedCases.get(position).getTemplate_id());
                                    createCase.setProposer_name(assignedCases.get(position).getProposer_name());
                                    createCase.setQc_template_id(assignedCases.get(position).getQc_template_id());

                                    createCase.setOffline_id(assignedCases.get(position).getCase_auto_id());
                                    createCase.setSecondary_case_id(assignedCases.get(position).getSecondary_case_id());
                                    createCase.setTemplate_data("");
                                    createCase.setField_values(assignedCases.get(position).getField_values());

                                    createCase.setCat_id("");
                                    createCase.setCat_name("");
                                    createCase.setMmv_name(assignedCases.get(position).getMmv());
                                    createCase.setStatus("1");
                                    createCase.setImg_status("n");
                                    createCase.setUser_id(Pref.getIn().getEmp_id());
                                    createCase.setCreated_source(assignedCases.get(position).getCreated_source());
                                    createCase.setAssigned_flag("1");
                                    createCase.setC_date(AppConstants.getDateByCustomFormat(assignedCases.get(position).getCreated_date(), "dd-MM-yyyy HH:mm:ss"));
                                    createCase.setU_date(Utility.getCurrentDate());
                                    createCase.setBypass_screen2(assignedCases.get(position).getBypass_screen2());
                                    // The fee is filled only for payment mode "2"; mode "1" marks
                                    // payment as done.
                                    createCase.setCase_fee(getCaseFee(assignedCases.get(position)));
                                    createCase.setFee_payment_mode(assignedCases.get(position).getPayment_mode());
                                    if (assignedCases.get(position).getPayment_mode().equalsIgnoreCase("1")) {
                                        createCase.setCase_payment_done("y");
                                    } else {
                                        createCase.setCase_payment_done("n");
                                    }
                                    // The server screen maps to steps: "screen_1" or "" gives "1"
                                    // with the screen 2 flag set, anything else gives "2".
                                    if (assignedCases.get(position).getScreen().equalsIgnoreCase("screen_1") || assignedCases.get(position).getScreen().equalsIgnoreCase("")) {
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
                                    // While icon sync runs, the user confirms first through
                                    // iconSyncalert; otherwise the flow starts at mode 2.
                                    if (IconSyncService.isServiceRunning) {
                                        iconSyncalert(createCase);
                                    } else {
                                        checkCaseIdExists(createCase, 2);
                                    }

                                } else {

                                    if (Pref.getIn().isIsMnova()){
                                        Toast.makeText(InternalCaseActivity.this, getString(R.string.already_submitted_msg_1) + " " + getString(R.string.case_text_mnova)+ " " + getString(R.string.already_submitted_msg_2), Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        Toast.makeText(InternalCaseActivity.this, getString(R.string.already_submitted_msg_1) + " " + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()) + " " + getString(R.string.already_submitted_msg_2), Toast.LENGTH_SHORT).show();
                                    }

                                }

                            }
                        } catch (
                                Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.btn_start_trip.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (assignedCases != null && assignedCases.size() != 0) {
                            Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Cases |Strart Trip Button Click",""+assignedCases.get(position).getCase_id());
                        }
                        // The position is checked against the current size, since the list can
                        // shrink after the row was bound.
                        if (position < assignedCases.size())
                            acceptCase(position, assignedCases.get(position).getCase_id());
                    }
                });
                holder.vehicle_name.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (assignedCases != null && assignedCases.size() != 0) {
                            Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Cases |Vehicle name info text click",""+assignedCases.get(position).getCase_id());
                        }
                        if (position < assignedCases.size())
                            showUserDetails(assignedCases.get(position));
                    }
                });
                holder.reject_case.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (Utility.checkInternetConnection(InternalCaseActivity.this)) {
                            if (assignedCases != null && assignedCases.size() != 0) {
                                Utility.eventTrack(InternalCaseActivity.this,"AssignedCases","Assigned Cases |Reject Button Click",""+assignedCases.get(position).getCase_id());
                            }
                            rejectCase(position);
                        } else {
                            Utility.serviceParams(InternalCaseActivity.this);
                            Toast.makeText(InternalCaseActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * For payment mode "2", strips "Rs." from the total fee and trims it. replaceAll treats
         * "Rs." as a regex, so it matches "Rs" plus any character: "Rs.500" gives "500". Other
         * modes return "".
         */
        private String getCaseFee(AssignedCases assignedCases) {
            String finalCaseFee = "";
            try {
                if (assignedCases.getPayment_mode().equalsIgnoreCase("2")) {
                    finalCaseFee = (assignedCases.getTotal_fee().contains("Rs.") ? assignedCases.getTotal_fee().replaceAll("Rs.", "") : assignedCases.getTotal_fee()).trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return finalCaseFee;
        }

        @Override
        public int getItemCount() {
            return assignedCases.size();
        }

        /**
         * Case-insensitive linear search that returns the first matching position, or -1 if the id
         * is not listed.
         */
        public int getItemPosition(String case_id) {
            int pos = -1;
            for (int i = 0; i < getItemCount(); i++) {
                if (case_id.equalsIgnoreCase(assignedCases.get(i).getCase_id())) {
                    pos = i;
                    break;
                }
            }

            return pos;
        }
    }

    /**
     * Holds the row views looked up once per inflated item.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {

        TextView vehicle_name, txt_customer_name, txt_reg_no, txt_mobile_number, txt_case_id, createdDate,
                txt_add_payment_info, txt_resent_link, txt_payment_req, txt_regected_note, tripDate,caselabel;
        ImageView imgCar;
        ProgressBar progressbar;
        MaterialButton btn_continue, reject_case, btn_start_trip;
        LinearLayout trip_date_ll, payment_info, ll_amnt_req, ll_start_trip;

        public CasesHolder(View itemView) {
            super(itemView);
            caselabel = itemView.findViewById(R.id.caselabel);
            vehicle_name = itemView.findViewById(R.id.vehicle_name);
            txt_customer_name = itemView.findViewById(R.id.txt_customer_name);
            txt_case_id = itemView.findViewById(R.id.txt_case_id);
            txt_mobile_number = itemView.findViewById(R.id.txt_mobile_number);
            txt_reg_no = itemView.findViewById(R.id.txt_reg_no);
            createdDate = itemView.findViewById(R.id.createdDate);
            btn_continue = itemView.findViewById(R.id.btn_continue);
            btn_start_trip = itemView.findViewById(R.id.btn_start_trip);
            txt_regected_note = itemView.findViewById(R.id.txt_regected_note);
            tripDate = itemView.findViewById(R.id.tripDate);
            trip_date_ll = itemView.findViewById(R.id.trip_date_ll);
            payment_info = itemView.findViewById(R.id.payment_info);
            ll_start_trip = itemView.findViewById(R.id.ll_start_trip);
            txt_add_payment_info = itemView.findViewById(R.id.txt_add_payment_info);
            txt_resent_link = itemView.findViewById(R.id.txt_resend_link);
            txt_payment_req = itemView.findViewById(R.id.txt_amnt_req);
            ll_amnt_req = itemView.findViewById(R.id.ll_amnt_req);
            reject_case = itemView.findViewById(R.id.reject_case);
            imgCar = itemView.findViewById(R.id.thumb);
            progressbar = itemView.findViewById(R.id.progressbar);
        }
    }

    /**
     * Back returns to HomeActivity. The second setFlags call replaces the first, so the flags in
     * effect are CLEAR_TASK and NEW_TASK, and this activity then finishes.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }

}
