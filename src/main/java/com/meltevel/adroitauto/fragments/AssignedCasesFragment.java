/*
 * Shows the cases assigned to the signed-in employee, fetched page by page into assignedCases and
 * drawn by the inner AssignedCaseAdapter with CasesHolder rows. Tapping Continue turns a row into
 * a CreateCase and passes it to checkCaseIdExists, which looks the case up in the local database.
 * From there the flow either resumes the stored case, checks the template with the server,
 * downloads templates and icons, or submits the finished case. Bottom sheets built here handle
 * rejection with photos, appointment rescheduling, offline payment confirmation, payment link
 * resend and lead details, and each one acts on an index into the list. Database work runs on the
 * io scheduler and results come back on the main thread. Fields such as createCaseList,
 * template_data, fticons, files and viewContinue carry state from one async step to the next, so
 * the flows expect one case to be handled at a time.
 */
package com.meltevel.adroitauto.fragments;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.interfaces.OfflineCasePaymentDone;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.LocationUpdateService;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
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
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;
import com.archit.calendardaterangepicker.timepicker.AwesomeTimePickerDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.reflect.TypeToken;
import com.meltevel.adroitauto.activities.AssignedCasesActivity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.activities.NewCaseStep4Activity;
import com.meltevel.adroitauto.activities.bgv.adapter.SlidingImageAdapter;
import com.meltevel.adroitauto.activities.rejection.CameraActivityReject;
import com.meltevel.adroitauto.calendardaterangepicker.customviews.CalendarRangeUtilsKt;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.LocaleManager;
import java.io.File;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Locale;

/**
 * Lists cases assigned to the employee, paged from the server 20 per page. It also reacts to
 * upload progress, sync and payment callbacks for those cases.
 *
 * Screen for cases assigned to the employee in Pref; the bottom-sheet dialogs for rejecting,
 * rescheduling and confirming offline payment all act on an index into assignedCases.
 *
 * Builds the bottom sheet dialogs for actions on assigned cases.
 *
 * Drives assigned cases from the list into the local database and on to step 2, step 3, payment or
 * submission. Database work runs on the io thread and user interface work on the main thread.
 *
 * Lists the cases assigned to the employee and moves each one through acceptance, the template
 * check and the multi-step case screens.
 *
 * Fragment that lists assigned cases and handles appointment rescheduling, payment updates, icon
 * syncing and an image pager for them. The download code shares fields, such as fticons, the icon
 * lists and the progress dialog, across calls, so only one sync should run at a time.
 *
 * A simple {@link Fragment} subclass.
 */
public class AssignedCasesFragment extends Fragment implements UpdateDataCall, OfflineCasePaymentDone {
    /**
     * Rows shown by the adapter, in server order. A page-1 response clears it and later pages
     * append, so a row's index stays valid until the next refresh or removal. The dialogs, the
     * accept call and updateData all address rows by this index.
     */
    List<AssignedCases> assignedCases = new ArrayList<>();
    /**
     * Built lazily on the first prompt about switching the tracked case and reused afterwards. Its
     * button listeners are replaced each time it is shown, so they always act on the latest case.
     */
    private Bt_Dialog locationUpdateAlertDialog;

    /**
     * True while the user is dragging the list and false again once it goes idle, as set by the
     * scroll listener in onCreateView. While it is true, refreshes and row removal are skipped,
     * and a refresh that has already read the database ends without calling the server.
     */
    boolean scrollDetect = false;
    /**
     * Overlay preview icons from the last template response. get_templates resets it, and
     * featureIconSync downloads it as a second pass after the feature icons.
     */
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();

    /**
     * Reads the stored template for the case's template id, client id and product sub-type id,
     * then passes the case on to checkCaseIdExists. With from 0 a found template maps to 0 and a
     * missing one to 1. Any other from value maps to 4 or 5, which first delete the stored case
     * row. Example: getTemplate(c, 1) with a stored template calls checkCaseIdExists(c, 4), which
     * deletes the old row, merges the field values into the template and inserts the case again.
     */
    public void getTemplate(final com.meltevel.adroitauto.db.models.CreateCase createCase, int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Runs on the io thread and writes the field templateData, which onComplete reads
                // on the main thread after the action has finished.
                templateData = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getTemplate(createCase.getTemplate_id(),
                        createCase.getClient_id(), createCase.getProduct_sub_type_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (getActivity() != null) {
                            // Null means no template is stored locally for this combination. Codes
                            // 1 and 5 then make checkCaseIdExists download templates through
                            // get_templates.
                            if (templateData != null) {
                                // template_data is the field that checkCaseIdExists later fills
                                // with the case's field values before saving the case.
                                template_data = templateData.getTemplate_json();
                                createCase.setTemplate_data(template_data);
                                checkCaseIdExists(createCase, from == 0 ? 0 : 4);
                            } else {
                                checkCaseIdExists(createCase, from == 0 ? 1 : 5);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Label in the rejection sheet that shows how many photos were captured. onActivityResult
     * fills it when the camera screen returns.
     */
    TextView txt_files_count;
    /**
     * Original file paths of the photos captured for a rejection. Submitting needs at least 2. The
     * list is replaced when a sheet opens, on retake and on each camera result. zoomImage and
     * addimage also page through it.
     */
    ArrayList<String> files = new ArrayList<>();
    /**
     * Error label in the rejection sheet, shown when fewer than 2 photos are available.
     */
    TextView err_files;

    /**
     * One-based count of icons requested so far in the current featureIconSync pass. The download
     * in flight is image_path[fticons - 1]. It is reset to 0 before each pass.
     */
    int fticons;
    /**
     * The instance that last created its view, started or became visible. onDestroy clears it only
     * when it still points to this instance, so a newer instance keeps its reference.
     */
    public static AssignedCasesFragment context;
    /**
     * Created on the first showFeatureIconDialog call of a pass and set to null on dismissal, so
     * the next pass builds a new dialog with its own maximum.
     */
    ProgressDialog_Custom progressDialogFeatureIcon;
    /**
     * Continue button of the row tapped last. It is relabelled "Submitting" when that case is
     * submitted, and the adapter checks that label to block a second submission.
     */
    MaterialButton viewContinue;
    ImageView uploadimage;
    /**
     * templateData is used by the Continue flow. templateData1 is used only by the lead details
     * sheet, so the two async reads write to different fields.
     */
    TemplateData templateData, templateData1;
    /**
     * The rejection sheet that is open. rejectionApi dismisses it after a successful rejection.
     */
    public BottomSheetDialog alert_dialog;
    String template_data1 = "";
    /**
     * Stored case row read by checkCaseIdExists or deleteCaseImages. It is null when the database
     * has no row for the case, and onPaymentComplete submits whichever row it holds.
     */
    CreateCase createCaseList;

    /**
     * Resets paging to page 1 and marks a load as running. apiFlag and calFlag stay true until the
     * list request answers, the database read fails, or the request is skipped during a drag.
     */
    public void getSyncCases() {
        // Each refresh starts again from the first page. get_assignedCases clears assignedCases
        // when the page is "1".
        pageNo = 1;
        apiFlag = true;
        calFlag = true;
        // Clearing scrollFlag lets onScrolled request more pages after a previous short page or
        // failure.
        scrollFlag = false;
        // caseList and table_cases are rebuilt from the sync table on each refresh. The adapter
        // marks rows whose case id is in caseList as queued for upload.
        caseList = new ArrayList<>();
        table_cases = new ArrayList<>();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Rows waiting to sync for this employee, filtered by the literal "bgv" or
                // "normal" depending on the user type stored in Pref.
                table_cases = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(),
                        Pref.getIn().isBGVVuser() ? "bgv" : "normal");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (getActivity() != null) {
                            // Each queued row adds its case id to caseList and its initial row id
                            // to rowList. Nothing in this class resets rowList.
                            if (table_cases != null && table_cases.size() > 0) {
                                for (int i = 0; i < table_cases.size(); i++) {
                                    caseList.add(table_cases.get(i).getCase_id());
                                    rowList.add(table_cases.get(i).getCase_initial_rowid());
                                }
                            } else {
                                // Utility.serviceParams is called with 0 only when nothing is
                                // queued.
                                if (getActivity() != null)
                                    Utility.serviceParams(getActivity(), 0);
                            }

                            if (getActivity() != null && !getActivity().isFinishing()) {
                                // While the user is dragging, no request is sent. The flags are
                                // cleared so a later updateData call can start the refresh again.
                                if (!scrollDetect) {
                                    get_assignedCases("" + pageNo);
                                } else {
                                    apiFlag = false;
                                    calFlag = false;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed database read clears both flags. Otherwise updateData and
                        // onCreateView would never start another load.
                        apiFlag = false;
                        calFlag = false;
                    }
                });
    }


    /**
     * rl_nodata is the empty-list panel shown for an empty or failed first page. dot_layout holds
     * the pager dots of the photo zoom sheet and is reassigned each time that sheet opens.
     */
    LinearLayout rl_nodata, dot_layout;
    /**
     * isStarted follows onStart and onStop, and isVisible follows setUserVisibleHint. A refresh
     * from either path needs both to be true.
     */
    boolean isStarted, isVisible;
    AssignedCaseAdapter casesAdapter;
    /**
     * Sync-table rows read by getSyncCases, used only to fill caseList and rowList.
     */
    List<com.meltevel.adroitauto.db.models.Table_Cases> table_cases;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    /**
     * total_records is the server's count as a string. onScrolled parses it with Integer.parseInt,
     * so a non-numeric value throws there. template_data holds the JSON of the current template,
     * which checkCaseIdExists rewrites with the case's values.
     */
    String total_records = "", template_data = "";
    /**
     * The one-based page requested last. onScrolled increments it before each request, and it is
     * not rolled back when a request fails.
     */
    int pageNo = 1;
    /**
     * Set when a list request starts. It is cleared only on a status 1 response or onFailure, and
     * while it is set onScrolled does not request another page.
     */
    boolean loading = false;
    /**
     * Set after a page with fewer than 20 cases or a failed request, which ends paging until
     * getSyncCases resets it.
     */
    boolean scrollFlag = false;
    /**
     * True from the start of getSyncCases until the list request answers or the load is abandoned.
     * updateData does not start a refresh while it is set.
     */
    boolean apiFlag;
    /**
     * Same lifetime as apiFlag. onCreateView checks it so that recreating the view does not start
     * a second load.
     */
    boolean calFlag;

    /**
     * Feature id, as a string, mapped to the value stored for it. It is parsed from the case's
     * field_values JSON in checkCaseIdExists.
     */
    HashMap<String, FieldValues> fieldValuesHashMap = new HashMap<>();
    /**
     * Icons downloaded in the current featureIconSync pass. They are inserted in one batch when
     * the pass ends and the list is replaced before the next pass.
     */
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    /**
     * caseList holds the case ids queued for upload and rowList their initial row ids, both filled
     * by getSyncCases.
     */
    List<String> caseList = new ArrayList<>();
    List<String> rowList = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * Set to 1 when the radio button labelled "Cash" is checked and to 2 for any other button. It
     * is sent as payment_mode by the payment confirmation sheet.
     */
    int payment_mode;
    TextView no_data_txt;
    /**
     * Product sub-type name of the row tapped last, used in the text of the Continue confirmation
     * alert.
     */
    String productSubTypeName = "";

    ProgressBar progressBar;
    /**
     * Image entries returned by the rejection camera screen. Entries with an empty original path
     * are skipped when files is built.
     */
    ArrayList<Images> result_arl_images_pojo = new ArrayList<>();
    /**
     * Zoom container of the photo sheet, reassigned each time zoomImage opens it.
     */
    LinearLayout zoom_activity;
    TextView retake_photo;
    LocationUpdates gpstracker;
    /**
     * Row id returned by insertCase in createCase. It is cast to int when passed to the step
     * screens.
     */
    long rowid;
    /**
     * Time stamp taken when camera photos arrive for a rejection. It is sent as captured_time with
     * the rejection upload.
     */
    String captured_time = "";
    String assignedFlagCase = "0";
    /**
     * Adapter index of the row tapped last. It is passed to the host activity when that case needs
     * payment before submission.
     */
    int itemPosition = -1;

    @Override
    public void onStop() {
        super.onStop();
        // Marks the fragment as not started, so setUserVisibleHint stops triggering refreshes
        // until onStart runs again.
        isStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points here, because another instance may
        // already have claimed it in its own onStart.
        if (context == this) {
            context = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // Claims the static reference and clears the static references held by the other case
        // screens listed here.
        context = this;
        ExpressFragment.context = null;
        DirectCaseFragment.context = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        Utility.eventTrack(getActivity(), "Assigned Cases", "Assigned Cases| In Progress", "");
        // Refreshes only when the page is also visible. A page that becomes visible later
        // refreshes through setUserVisibleHint instead.
        if (isVisible) {
            getSyncCases();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the page becomes visible after onStart, it claims the static reference and
        // refreshes. Before onStart, only the flag is stored and onStart performs the refresh.
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        context = this;
        if (isVisibleToUser && isStarted) {
            ExpressFragment.context = null;
            DirectCaseFragment.context = null;
            CaseImageOnlineFragment.caseImageFragment = null;
            CaseImageOfflineFragment.caseImageFragment = null;
            getSyncCases();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = this;
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_in_progress, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        rl_nodata = view.findViewById(R.id.rl_nodata);
        no_data_txt = view.findViewById(R.id.error);
        progressBar = view.findViewById(R.id.load_progress_submitted_cases);
        // Tints the paging progress bar's spinner with the red colour through a multiply filter.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.txt_red), PorterDuff.Mode.MULTIPLY);
        // Online, a load starts unless one is already running (calFlag) or the user is dragging.
        // Offline, serviceParams is called without the extra argument and a toast is shown.
        if (Utility.checkInternetConnection(getActivity())) {
            if (!calFlag && !scrollDetect) {
                getSyncCases();
            }
        } else {
            Utility.serviceParams(getActivity());
            Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }
        // Tracks whether the user is dragging and requests the next page when the end of the list
        // comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Only the idle state clears scrollDetect. A fling keeps it true through
                        // the settling state until the list stops.
                        scrollDetect = false;
                        System.out.println("The RecyclerView is not scrolling");
                        break;

                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        scrollDetect = true;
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
                // loading blocks a second request while one is in flight. scrollFlag stops paging
                // once a short page or a failure has been seen, until the next refresh.
                if (!loading && assignedCases.size() > 0 && !scrollFlag) {
                    // Worked example: 20 rows loaded, 8 children visible, first visible index 12.
                    // Then 8 + 12 >= 20, and with total_records "35" the check 20 < 35 holds, so
                    // page 2 is requested.
                    int itemCount = layoutManager.getItemCount();
                    // Load the next page once the end of the list is visible and more records exist
                    if ((layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= itemCount)
                            && itemCount < Integer.parseInt(total_records)) {
                        // pageNo is advanced before the request. If the request fails, onFailure
                        // sets scrollFlag so the same page is not requested again until the next
                        // refresh.
                        pageNo++;
                        get_assignedCases("" + pageNo);
                    }
                }
            }
        });

        return view;

    }

    /**
     * With from 0 the full-screen loader is always shown. With from 1, used for list pages, only
     * page 1 shows the loader and later pages show the small progress bar at the bottom. Any
     * exception is only printed.
     */
    void showProgressDialogInternal(String s, int from) {
        try {
            if (getActivity() != null) {
                if (from == 0) {
                    Utility.showProgressDialog_Loader(getActivity(), s, "");
                } else {
                    if (pageNo == 1) {
                        Utility.showProgressDialog_Loader(getActivity(), s, "");
                    } else {
                        progressBar.setVisibility(View.VISIBLE);

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Image rows read by deleteCaseImages. They are kept as a field because the io action fills
     * the list and onComplete reads it.
     */
    List<CaseImages> caseImagesArrayList = null;

    /**
     * Hides both the loader and the paging bar, so every path can call it whichever one was shown.
     * It does nothing while the activity is finishing.
     */
    void dismissDialogInternal() {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                Utility.dismissDialog_Loader(getActivity());
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of assigned cases for the employee in Pref. Status 1 fills or extends the
     * list, status 90 forces logout, and any other status shows the server message or the empty
     * panel. pageNo here is the string parameter, which shadows the field of the same name.
     */
    public void get_assignedCases(final String pageNo) {
        // Blocks onScrolled from asking for another page while this one is in flight.
        loading = true;
        showProgressDialogInternal(getString(R.string.assignedc_loading), 1);
        HashMap<String, String> map = new HashMap<>();

        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.assignedcases));
        map.put("page", pageNo);
        RetrofitClient.getInstance().apiCall(getActivity(), map, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                // Any answer ends the load for updateData and onCreateView, even if the fragment
                // has already lost its activity.
                apiFlag = false;
                calFlag = false;
                if (getActivity() != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.getInt("status");
                        String message = object.getString("details");
                        // Read before the status check. A response without total_records throws
                        // into the outer catch, which only hides the loaders.
                        total_records = object.getString("total_records");
                        if (status == 1) {
                            // Page 1 replaces the whole list. Later pages append to it.
                            if (pageNo.equalsIgnoreCase("1")) {
                                assignedCases.clear();
                            }
                            AssignedCases cases;
                            loading = false;
                            try {
                                JSONArray jsonArray = object.getJSONArray("cases");
                                if (jsonArray.length() > 0) {
                                    // A page shorter than 20 cases is taken as the last one.
                                    // Example: with 35 cases, page 2 returns 15, so scrollFlag is
                                    // set and no page 3 is requested.
                                    if (jsonArray.length() < 20) {
                                        scrollFlag = true;
                                    }

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        cases = new AssignedCases();
                                        // The AssignedCases created just before this is replaced
                                        // by the object Gson builds from the array element.
                                        cases = new Gson().fromJson(jsonArray.get(i).toString(), AssignedCases.class);
                                        assignedCases.add(cases);
                                    }
                                    // Page 1 installs a new layout manager and adapter, which also
                                    // scrolls back to the top. Later pages only notify the
                                    // existing adapter.
                                    if (pageNo.equalsIgnoreCase("1")) {
                                        layoutManager = new LinearLayoutManager(getActivity());
                                        recyclerView.setLayoutManager(layoutManager);
                                        casesAdapter = new AssignedCaseAdapter();
                                        recyclerView.setAdapter(casesAdapter);
                                        rl_nodata.setVisibility(View.GONE);
                                    } else {
                                        if (casesAdapter != null) {
                                            casesAdapter.notifyDataSetChanged();
                                        }
                                    }
                                } else if (pageNo.equalsIgnoreCase("1")) {
                                    if (casesAdapter != null) {
                                        casesAdapter.notifyDataSetChanged();
                                    }
                                    rl_nodata.setVisibility(View.VISIBLE);
                                    no_data_txt.setText(getString(R.string.no_cases));
                                }
                                // also after an empty page (no cases assigned)
                                dismissDialogInternal();
                            } catch (Exception e) {
                                e.printStackTrace();
                                dismissDialogInternal();
                                new Validation().showErrorAlert(getString(R.string.assignedc_cases),
                                        e.getMessage(), getActivity(), null, null);
                            }
                            if (progressBar.isShown())
                                progressBar.setVisibility(View.GONE);

                        } else if (status == 90) {
                            dismissDialogInternal();
                            if (progressBar.isShown())
                                progressBar.setVisibility(View.GONE);
                            Utility.forceLogoutAlert(getActivity(), object.getString("popup_header"), object.getString("popup_description"));
                        } else {
                            // For any other status, an existing list is kept and the server
                            // message is shown only for pages after the first. An empty list shows
                            // the no-cases panel instead.
                            if (assignedCases.size() != 0) {
                                rl_nodata.setVisibility(View.GONE);
                                Validation validation = new Validation();
                                if (!pageNo.equalsIgnoreCase("1"))
                                    validation.showErrorAlert(getString(R.string.assignedc_cases), message, getActivity(), null, null);
                            } else {
                                rl_nodata.setVisibility(View.VISIBLE);
                                no_data_txt.setText(getString(R.string.no_cases));
                            }
                            dismissDialogInternal();
                            if (progressBar.isShown())
                                progressBar.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissDialogInternal();
                        if (progressBar.isShown())
                            progressBar.setVisibility(View.GONE);

                    }
                }
            }

            // A failed request clears the load flags, stops paging and shows the error. This runs
            // only while the activity is alive.
            @Override
            public void onFailure(String response) {
                try {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        apiFlag = false;
                        calFlag = false;
                        scrollFlag = true;
                        loading = false;
                        new Validation().showErrorAlert(getString(R.string.assignedc_cases),
                                response, getActivity(), null, null);
                        dismissDialogInternal();
                        if (progressBar.isShown())
                            progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Removes the row of a case that was handled elsewhere. The position comes from
     * getItemPosition. For a case that is not listed that is -1, remove throws, and the catch
     * leaves the list as it was. Nothing is removed while the user is dragging.
     */
    @Override
    public void updateData(String caseId) {

        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (!scrollDetect) {
                    assignedCases.remove(casesAdapter.getItemPosition(caseId));
                    if (casesAdapter != null) {
                        casesAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes from page 1 only when online, when no load is running and when the user is not
     * dragging the list.
     */
    @Override
    public void updateData() {
        try {
            if (getActivity() != null && Utility.checkInternetConnection(getActivity())) {
                if (!getActivity().isFinishing()) {
                    if (!apiFlag && !scrollDetect) {
                        getSyncCases();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the row's Continue button and progress bar by the ids that onBindViewHolder gives
     * them, position + 10000 and position + 8000. For example, row 3 uses 10003 and 8003. An empty
     * status shows the upload count, such as "(2/5)" for remaining 2 of total 5. Any other status
     * is shown as given. If no such view is found, nothing changes.
     */
    @Override
    public void updateProgress(int total_files, int remaining_files, String caseid, String status, int downloaded_files_count) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (casesAdapter != null) {
                    MaterialButton viewContinue = null;
                    ProgressBar progressBar = null;
                    if (casesAdapter.getItemPosition(caseid) != -1) {
                        viewContinue = getActivity().findViewById(casesAdapter.getItemPosition(caseid) + 10000);
                        progressBar = getActivity().findViewById(casesAdapter.getItemPosition(caseid) + 8000);
                    }
                    if (viewContinue != null) {
                        viewContinue.setText(status.equalsIgnoreCase("") ? getString(R.string.assignedc_uploading) + "(" + remaining_files + "/" + total_files + ")" : status);
                        viewContinue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPaymentComplete(Context routeMapping, int success) {
        // viewContinue is the button of the row whose Continue started this submission.
        if (viewContinue != null) {
            viewContinue.setText("Submitting");
        }
        // createCaseList is the stored row found by checkCaseIdExists, and its case id and row id
        // are handed to SaveOffline.callTable_Cases for submission.
        if (createCaseList != null) {
            try {
                Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Submit|Background", createCaseList.getCase_id() + "|" + createCaseList.getTemplate_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
            SaveOffline.callTable_Cases(getActivity(), createCaseList.getCase_id(), "" + createCaseList.getRowid());
        }
    }

    /**
     * Sends the "stop" action only while the location service is running. It is not called
     * elsewhere in this class.
     */
    private void stopLocationUpdateService() {
        if (Utility.isMyServiceRunning(requireActivity(), LocationUpdateService.class)) {
            Intent intent = new Intent(requireActivity(), LocationUpdateService.class);
            intent.setAction("stop");
            requireActivity().stopService(intent);
        }
    }

    /**
     * Requests fine and background location separately, both with request code 1020, which
     * onRequestPermissionsResult handles. If the system says to explain background access first,
     * dialog 3 is shown instead of the background request.
     */
    private void askPermission() {
        boolean isForegroundLocationAccessNeedToPermission = false;
        boolean isBackgroundLocationAccessNeedToPermission = false;
        if (ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            isForegroundLocationAccessNeedToPermission = true;
        }
        if (ContextCompat.checkSelfPermission(requireActivity(),
                Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            isBackgroundLocationAccessNeedToPermission = true;
        }

        if (isForegroundLocationAccessNeedToPermission) {
            ActivityCompat.requestPermissions(requireActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1020);
        }
        if (isBackgroundLocationAccessNeedToPermission) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                // Explain why background location is needed before asking again
                alertPermissionDialog(3);
            } else {
                ActivityCompat.requestPermissions(requireActivity(),
                        new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                        1020);
            }
        }
    }

    /**
     * Click listener that drops any click within 800 ms of the previous click on the same
     * listener. The time is updated on every click, including dropped ones. Example: taps at t,
     * t+500 and t+1000 give gaps of 500 and 500, so only the tap at t runs.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        // Clicks within 800ms of the previous one are ignored to prevent double clicking
        private static final long MIN_CLICK_INTERVAL = 800;
        /**
         * Starts at 0, so the first click is far more than 800 ms past it and always passes. Each
         * listener instance keeps its own time.
         */
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;

            // The comparison is <=, so a click exactly 800 ms after the previous one is also
            // dropped.
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1020 is handled, which askPermission and requestLocationPermission
        // use.
        if (requestCode == 1020) {
            for (int i = 0; i < permissions.length; i++) {

                if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // A negative grant result means denied (PERMISSION_DENIED is -1). A denied
                    // fine location shows dialog 2 and returns without reading the remaining
                    // entries.
                    if (grantResults[i] < 0) {
                        alertPermissionDialog(2);
                        Toast.makeText(requireActivity(), getResources().getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(requireActivity(), getResources().getString(R.string.permission_foreground_allowed), Toast.LENGTH_SHORT).show();
                    }
                } else if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (grantResults[i] < 0) {
                        // A denied background location shows dialog 3 only on Android 10 and
                        // above, the first version that has that permission.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            alertPermissionDialog(3);
                            Toast.makeText(requireActivity(), getResources().getString(R.string.permission_background_denied), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(requireActivity(), getResources().getString(R.string.permission_background_allowed), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Bottom sheet about location permission. from 1 asks for access and OK requests it again.
     * from 2 or 3 explains the limited functionality and OK opens the app's system settings page.
     * Any other value leaves the title and text empty.
     */
    public void alertPermissionDialog(int from) {
        LocaleManager.setLocale(requireActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(requireActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);
        TextView txt_alert_title = alert_dialog.findViewById(R.id.alert_title);
        TextView txt_alert_description = alert_dialog.findViewById(R.id.txt_alert_description);
        TextView txt_ok = alert_dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = alert_dialog.findViewById(R.id.txt_cancel);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);

        String alertTitle = "";
        String alertDescrip = "";

        if (from == 1) {//location permission
            txt_cancel.setText(getResources().getString(R.string.permission_reject));
            txt_ok.setText(getResources().getString(R.string.permission_accept));
            alertTitle = getResources().getString(R.string.permission_location);
            alertDescrip = getResources().getString(R.string.permission_location_text_background);
        } else if (from == 2) {//location permission is rejected
            txt_ok.setText(getResources().getString(R.string.ok));
            txt_cancel.setText(getResources().getString(R.string.cancel));
            alertTitle = getResources().getString(R.string.permission_functionality_limited);
            alertDescrip = getResources().getString(R.string.permission_location_rejected);
        } else if (from == 3) {//background location  permission is rejected
            txt_ok.setText(getResources().getString(R.string.ok));
            txt_cancel.setText(getResources().getString(R.string.cancel));
            alertTitle = getResources().getString(R.string.permission_functionality_limited);
            alertDescrip = getResources().getString(R.string.permission_background_location_limited);
        }

        txt_alert_title.setText(alertTitle);
        // The HTML-formatted text is replaced at once by the plain string with web links made
        // clickable, so the linkified raw text is what the user sees.
        txt_alert_description.setText(Html.fromHtml(alertDescrip));
        SpannableString betOnFancy = new SpannableString(alertDescrip);
        Linkify.addLinks(betOnFancy, Linkify.WEB_URLS);
        txt_alert_description.setText(betOnFancy);
        txt_alert_description.setMovementMethod(LinkMovementMethod.getInstance());

        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        txt_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        txt_ok.setOnClickListener(new OnSingleClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                if (from == 1) {
                    requestLocationPermission();
                } else {
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });

        // Back closes the sheet and consumes the key event.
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

        if (!requireActivity().isFinishing())
            alert_dialog.show();
    }

    /**
     * Below Android 10 there is no background location permission, so only fine location decides
     * the result there.
     */
    private boolean isBackGroundPermissionAllowed() {
        boolean foregroundLocationPermission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        boolean backgroundLocationPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backgroundLocationPermission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }

        return foregroundLocationPermission && backgroundLocationPermission;
    }

    /**
     * If fine location is granted, only background location is requested, and only when it is
     * missing. Otherwise Android 11 and above get fine location alone and older versions get both
     * in one request. Both use request code 1020.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestLocationPermission() {

        boolean foregroundLocationPermission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (foregroundLocationPermission) {
            boolean backgroundLocationPermission = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if (!backgroundLocationPermission) {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1020);
            }
        } else {
            //permission is not granted
            ActivityCompat.requestPermissions(requireActivity(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                    : new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1020);
        }
    }

    /**
     * Warns that location tracking is running for another case. The message has two %s slots,
     * filled first with the case id being tracked in Pref and then with the new case id. Continue
     * starts or switches tracking through startLocationUpdateService.
     */
    private void startLocationUpdateServiceForNewCaseAlertDialog(int position, String case_id, CreateCase createCase) {
        if (locationUpdateAlertDialog == null) {
            LocaleManager.setLocale(requireActivity());
            locationUpdateAlertDialog = new Bt_Dialog(requireActivity());
        }
        String alertMsg = String.format(getString(R.string.location_update_alert_msg_1) + " :%s " + getString(R.string.location_update_alert_msg_2) + "%s ", Pref.getIn().getLocationUpdateCaseId(), case_id);
        locationUpdateAlertDialog.setdata(false, getString(R.string.location_update_alert), alertMsg, getResources().getString(R.string.done_close), getResources().getString(R.string.dialog_continue));

        locationUpdateAlertDialog.btn_ok.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startLocationUpdateService(position, case_id, createCase);
                if (locationUpdateAlertDialog.isShowing()) locationUpdateAlertDialog.dismiss();
            }
        });

        locationUpdateAlertDialog.btn_close.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (locationUpdateAlertDialog.isShowing()) locationUpdateAlertDialog.dismiss();
            }
        });

        // Shown only when the activity is alive and the reused dialog is not already on screen.
        if (!requireActivity().isFinishing() && !locationUpdateAlertDialog.isShowing()) {
            locationUpdateAlertDialog.show();
        }
    }

    /**
     * Shown on Continue while IconSyncService is running. OK clears progressDialog and goes on
     * with the same case through checkCaseIdExists(createCase, 2). Cancel only closes the alert.
     */
    public void iconSyncalert(CreateCase createCase) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
        alert_dialog.setdata(true, getString(R.string.alert), getString(R.string.alert_description), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));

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
                progressDialog = null;

                if (getActivity() != null) {
                    checkCaseIdExists(createCase, 2);
                }

            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Opens the rejection sheet for the row at remove_pos. The reason list comes from the JSON
     * array in Pref, remarks need more than 4 characters, and at least 2 photos are needed from
     * CameraActivityReject, which returns under request code 13. A valid submission calls
     * rejectionApi with the same index.
     */
    public void rejectCase(final int remove_pos) {
        // Photos from an earlier sheet are dropped.
        files = new ArrayList<>();
        int wid = getResources().getDisplayMetrics().widthPixels;
        LocaleManager.setLocale(getActivity());
        alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        // The sheet opens expanded and cannot be dragged down to close, so it closes only through
        // its close control or a successful submit.
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bt_rejection_activity);
        MaterialSpinner spinner_reason = alert_dialog.findViewById(R.id.spinner_reason);
        EditText edt_remarks = alert_dialog.findViewById(R.id.edt_remarks);
        edt_remarks.setFilters(Utility.getFilter());
        uploadimage = alert_dialog.findViewById(R.id.uploadimage);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        MaterialButton txt_upload = alert_dialog.findViewById(R.id.txt_upload);
        retake_photo = alert_dialog.findViewById(R.id.retake_photo);
        TextView reason = alert_dialog.findViewById(R.id.txt_case_id);
        TextInputLayout tl_remark = alert_dialog.findViewById(R.id.tl_remark);
        err_files = alert_dialog.findViewById(R.id.err_files);
        txt_files_count = alert_dialog.findViewById(R.id.txt_file_count);
        // The secondary case id is shown when the row has one. Otherwise the primary case id is
        // shown.
        if (assignedCases.get(remove_pos).getSecondary_case_id().equalsIgnoreCase("")) {
            reason.setText(assignedCases.get(remove_pos).getCase_id());
        } else {
            reason.setText(assignedCases.get(remove_pos).getSecondary_case_id());
        }
        List<String> categories = new ArrayList<String>();


        tl_remark.setHint(Utility.Hintwithstar(alert_dialog.getContext(), tl_remark.getHint() + " *"));

        try {

            // The spinner gets an adapter only when Pref holds a non-empty reason list. Each array
            // element is added as its string form, and an element that fails is skipped.
            if (!Pref.getIn().getFe_reject_reasons().equalsIgnoreCase("")) {

                JSONArray list = new JSONArray(Pref.getIn().getFe_reject_reasons());
                for (int i = 0; i < list.length(); i++) {

                    try {

                        categories.add(list.get(i).toString());

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }

                ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), R.layout.text_rejection_spiner, categories);
                adapter.setDropDownViewResource(R.layout.text_fl_spiner);

                spinner_reason.setAdapter(adapter);
                spinner_reason.setSelection(0);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        // While the remarks field has focus, the parent is asked not to intercept touches, so a
        // long remark scrolls inside the field instead of scrolling the sheet. Returning false
        // lets the field handle the touch as usual.
        edt_remarks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                try {
                    if (edt_remarks.hasFocus()) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_SCROLL:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });

        // Retake clears the earlier photos and labels and opens the camera again with a fresh set
        // of slots.
        retake_photo.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                result_arl_images_pojo.clear();
                files = new ArrayList<>();
                err_files.setVisibility(View.INVISIBLE);
                retake_photo.setVisibility(View.INVISIBLE);
                txt_files_count.setText("");
                ArrayList<Images> images_pojo = new ArrayList<>();

                // The camera screen receives four empty Images slots as JSON under "data",
                // starting at position 0.
                for (int i = 0; i < 4; i++) {
                    Images images = new Images();
                    images_pojo.add(images);
                }

                try {
                    Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Cases|Reject Button Click|Retake Button Click", assignedCases.get(remove_pos).getCase_id() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Intent intent = new Intent(getActivity(), CameraActivityReject.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "Test");
                bundle.putString("case_id", "");
                Gson gson = new Gson();
                String json = gson.toJson(images_pojo);
                bundle.putString("data", json);
                bundle.putInt("Position", 0);
                intent.putExtras(bundle);
                startActivityForResult(intent, 13);
            }
        });
        // With no photos yet, a tap opens the camera. With photos, it opens zoomImage to page
        // through them.
        uploadimage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {


                if (files != null && files.size() == 0) {
                    result_arl_images_pojo.clear();
                    err_files.setVisibility(View.INVISIBLE);
                    txt_files_count.setText("");
                    ArrayList<Images> images_pojo = new ArrayList<>();

                    for (int i = 0; i < 4; i++) {
                        Images images = new Images();
                        images_pojo.add(images);
                    }

                    try {
                        Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Cases|Reject Button Click|Upoad Image Click", assignedCases.get(remove_pos).getCase_id() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final Intent intent = new Intent(getActivity(), CameraActivityReject.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Test");
                    bundle.putString("case_id", "");
                    Gson gson = new Gson();
                    String json = gson.toJson(images_pojo);
                    bundle.putString("data", json);
                    bundle.putInt("Position", 0);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 13);

                } else {

                    zoomImage();
                }
            }
        });
        edt_remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


                // More than 4 characters clears the error. For example, "abcd" (4 characters)
                // still shows it.
                if (s.length() > 4) {

                    tl_remark.setError("");

                } else {

                    tl_remark.setError(getString(R.string.please_enter_remarks));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        txt_upload.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // Submission needs remarks longer than 4 characters and at least 2 photos. The
                // branches below only show errors. Example: remarks of exactly 4 characters with 1
                // photo fail the < 4 test, so only the remarks error from the <= 4 branch appears.
                if (edt_remarks.getText().toString().length() > 4 && files.size() >= 2) {
                    try {
                        Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Cases|Reject Button Click|Upoad Image Submit", assignedCases.get(remove_pos).getCase_id() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    rejectionApi(spinner_reason.getSelectedItem().toString(), edt_remarks.getText().toString(), remove_pos);

                } else if (edt_remarks.getText().toString().length() < 4 && files.size() < 2) {

                    tl_remark.setError(getString(R.string.please_enter_remarks));
                    err_files.setVisibility(View.VISIBLE);
                } else if (edt_remarks.getText().toString().length() <= 4) {

                    tl_remark.setError(getString(R.string.please_enter_remarks));
                } else if (files.size() < 2) {

                    err_files.setVisibility(View.VISIBLE);
                }


            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent i) {
        super.onActivityResult(requestcode, resultcode, i);
        if (i != null) {
            // Images captured by CameraActivityReject
            if (requestcode == 13) {
                Type listType = new TypeToken<ArrayList<Images>>() {
                }.getType();
                // Stamped when the result is received here. It is sent as captured_time by
                // rejectionApi.
                captured_time = Utility.getCurrentDate();

                // Rebuilds files from the returned slots, keeping only those with a non-empty
                // original path. With 4 slots of which 2 were filled, files ends with 2 paths.
                result_arl_images_pojo = new Gson().fromJson(i.getExtras().getString("data"), listType);
                files = new ArrayList<>();
                for (int index = 0; index < result_arl_images_pojo.size(); index++) {
                    if (!result_arl_images_pojo.get(index).getOrg_path().equalsIgnoreCase(""))
                        files.add(result_arl_images_pojo.get(index).getOrg_path());

                }
                if (uploadimage != null) {
                    // Two or more photos show the retake link, the count label and the first photo
                    // as the thumbnail. Fewer photos clear files, show the error and reset the
                    // thumbnail.
                    if (files.size() >= 2) {

                        if (retake_photo != null)
                            retake_photo.setVisibility(View.VISIBLE);

                        if (files.size() == 1) {

                            txt_files_count.setText(getString(R.string.one_img_selected));
                        } else {
                            // Label such as "3" followed by the images-selected string.
                            txt_files_count.setText(files.size() + getString(R.string.imgs_selected));
                        }
                        if (err_files != null)
                            err_files.setVisibility(View.INVISIBLE);
                        if (files.get(0).length() > 0) {

                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.placeholder(R.drawable.ic_upload_bg);
                            requestOptions.error(R.drawable.ic_upload_bg);
                            // Disk and memory caching are off, so a photo written again to the
                            // same path is loaded fresh rather than from the cache.
                            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                            requestOptions.skipMemoryCache(true);

                            Glide.with(getActivity())
                                    .applyDefaultRequestOptions(requestOptions).load(files.get(0)).transform(new CenterCrop(), new RoundedCorners(12))
                                    .into(uploadimage);
                        }
                    } else {
                        files = new ArrayList<>();
                        if (err_files != null)
                            err_files.setVisibility(View.VISIBLE);
                        if (retake_photo != null)
                            retake_photo.setVisibility(View.INVISIBLE);

                        Glide.with(getActivity()).load(getResources().getDrawable(R.drawable.ic_upload_bg)).into(uploadimage);
                    }
                }

            }
        }
    }

    /**
     * Uploads the rejection as a multipart request with the reason, remarks, location from
     * LocationUpdates, capture time, case id and every file in files. On status 1 the local copy
     * is deleted, the row is removed, the sheet is closed and the server's details are shown. Any
     * other status goes to Utility.apiErrorStatusRes.
     */
    public void rejectionApi(String rejectionReason, String remarks, final int pos){
        final HashMap<String,String> map = new HashMap<>();
        map.put("action",getResources().getString(R.string.case_fe_reject));
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("rejection_reason", rejectionReason);
        map.put("remarks", remarks);
        // Coordinates come from the static fields of LocationUpdates, read as they are when the
        // request is built.
        map.put("lat", ""+ LocationUpdates.lat);
        map.put("lng", ""+ LocationUpdates.lng);
        map.put("captured_time",captured_time);
        map.put("case_id", assignedCases.get(pos).getCase_id());

        // One File for each captured path, in capture order.
        File [] docs=new File[files.size()];
        for(int j=0;j<files.size();j++){
            docs[j]=new File(files.get(j));
        }

        showProgress(getString(R.string.assignedc_uploading));
        RetrofitClient.getInstance().uploadFiles("/",  docs, map, new RetrofitClient.FileUploaderCallback() {
            @Override
            public void onError(String msg) {
                if(getActivity()!=null){
                    hideProgress();
                    Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFinish(String responses) {
                hideProgress();
                try {
                    JSONObject jsonObject=new JSONObject(responses);
                    int status=jsonObject.getInt("status");
                    if(status == 1){

                       // The case id is read at pos before the row is removed, because removal
                       // shifts every later index down by one.
                       deleteOfflineCase(assignedCases.get(pos).getCase_id());

                        assignedCases.remove(pos);
                        if(casesAdapter!=null)
                            casesAdapter.notifyDataSetChanged();
                        // Closes the rejection sheet stored in the field by rejectCase.
                        alert_dialog.dismiss();
                        alertMessageDialog(getString(R.string.customer_not_cooprate),jsonObject.getString("details"));
                    }else
                        Utility.apiErrorStatusRes(getActivity(),status,jsonObject);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes the offline case row for this employee and the images of its stored row on the io thread. It
     * then continues on the main thread, only while the fragment still has an activity.
     */
    public void deleteOfflineCase(String case_id){
        Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The stored row is read before it is deleted, so its row id is still
                        // known for deleting its offline images.
                        CreateCase offlineCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseByCaseid(case_id, Pref.getIn().getEmp_id());
                        LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                        if (offlineCase != null)
                            LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesOfflineByRowId(offlineCase.getRowid()+"");

                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if(getActivity()!=null){
                            // Then calls deleteCaseImages(String), which reads the case row and
                            // its image rows into the fields.
                            deleteCaseImages(case_id);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // a failed local delete is ignored
                    }
                });

    }
    /**
     * Always shows the "please wait" loader. The message argument is not used.
     */
    public void showProgress(String message) {
        try {
            Utility.showProgressDialog_Loader(getActivity(),getString(R.string.please_wait),"");
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgress() {
        try {
            Utility.dismissDialog_Loader(getActivity());
        } catch ( Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Information sheet with a single OK. Cancel is hidden, and the close control, OK and Back all
     * only dismiss it. Web links in the message become clickable.
     */
    public void alertMessageDialog(String title, final String message) {
        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(),R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);
        TextView alert_title = alert_dialog.findViewById(R.id.alert_title);
        TextView description = alert_dialog.findViewById(R.id.txt_alert_description);
        TextView okay = alert_dialog.findViewById(R.id.txt_ok);
        TextView cancel = alert_dialog.findViewById(R.id.txt_cancel);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);

        cancel.setVisibility(View.GONE);
        alert_title.setText(title);
        // Replaced straight away by the linkified copy of the same text.
        description.setText(message);

        SpannableString spannableString = new SpannableString(message);
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
        description.setText(spannableString);
        description.setMovementMethod(LinkMovementMethod.getInstance());

        cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                alert_dialog.dismiss();
            }
        });
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                alert_dialog.dismiss();
            }
        });
        okay.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                alert_dialog.dismiss();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        if(getActivity()!=null && !getActivity().isFinishing())
            alert_dialog.show();
    }
    /**
     * Opens the appointment sheet for the row at pos. The field is prefilled with the current
     * appointment in display format 1, tapping it opens dateTimePicker, and Submit needs both a
     * date and non-blank remarks.
     */
    private void rescheduleAppointment(final int pos,final List<AssignedCases> assignedCasesList) {
        // This local shadows the list field of the same name and holds only the chosen row.
        final AssignedCases assignedCases=assignedCasesList.get(pos);
        int width = getActivity().getResources().getDisplayMetrics().widthPixels;

        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(),R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.setContentView(R.layout.bt_dialog_reschedule_appointment);

        Button  btn_submit= alert_dialog.findViewById(R.id.btn_submit);
        final EditText  appointmentDateTime= alert_dialog.findViewById(R.id.tvDateTime);
        final TextView remarks= alert_dialog.findViewById(R.id.remarks);
        final TextInputLayout  tl_datetime=alert_dialog.findViewById(R.id.tl_datetime);
        final TextInputLayout  tl_remark=alert_dialog.findViewById(R.id.tl_remark);
        LinearLayout ll_close=alert_dialog.findViewById(R.id.ll_close);

        if(assignedCases.getAppointmentDateTime()!=null &&
                !assignedCases.getAppointmentDateTime().equalsIgnoreCase(""))
            appointmentDateTime.setText(Utility.formattedDateTime(assignedCases.getAppointmentDateTime(),1));

        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                try {
                    Utility.eventTrack(getActivity(),"AssignedCases",
                            "Assigned Case|Reschedule Appointment|Close",assignedCases.getCase_id()+"");
                }catch (Exception e){
                    e.printStackTrace();
                }
                alert_dialog.dismiss();
            }
        });
        appointmentDateTime.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                // Passes the original appointment, not the field text, so cancelling the time
                // picker puts the original value back.
                dateTimePicker(appointmentDateTime,Utility.formattedDateTime(assignedCases.getAppointmentDateTime(),1));
            }
        });
        appointmentDateTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field shows the mandatory message, any other text clears it.
                if (appointmentDateTime.getText().toString().length() > 0) {
                    // An empty field shows the mandatory error, and any other text clears it.
                    tl_datetime.setError("");
                } else {
                    tl_datetime.setError(getString(R.string.date_time_mandatory));
                }
            }
        });
        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Remarks made only of spaces still count as empty because the text is trimmed
                // first.
                if (remarks.getText().toString().trim().length() > 0) {
                    tl_remark.setError("");
                } else {
                    tl_remark.setError(getString(R.string.remarks_mandatory));
                }
            }
        });
        // A plain click listener, so this button has no 800 ms double-click guard.
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                try {
                    Utility.eventTrack(getActivity(),"AssignedCases", "Assigned Case|Reschedule Appointment Submit |Save",assignedCases.getCase_id()+"");

                    if (!appointmentDateTime.getText().toString().equalsIgnoreCase("")) {
                        if (!remarks.getText().toString().trim().equalsIgnoreCase("")) {

                            // The displayed text is converted back with format 2 before it is sent
                            // as appointment_datetime.
                            String date= Utility.formattedDateTime(appointmentDateTime.getText().toString(),2);
                            // The adapter passes the ArrayList field, so the cast holds. from 2 is
                            // passed, and the dialog is passed so the request can close it.
                            updateAppointmentDate(pos, (ArrayList<AssignedCases>) assignedCasesList,
                                    remarks.getText().toString(), date, 2, alert_dialog);

                        } else {
                            tl_remark.setError(getString(R.string.remarks_mandatory));
                        }
                    } else {
                        tl_datetime.setError(getString(R.string.date_time_mandatory));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        if(getActivity()!=null && !getActivity().isFinishing())
            alert_dialog.show();
    }


    /**
     * Two steps: a date sheet limited to the next 30 days, then a time dialog limited to hours
     * 6:00 to 19:00. The result written to tvDateTime is the date in format 3, a space, then the
     * printed time. Cancelling the time dialog writes selected_date back.
     */
    private void dateTimePicker(final TextView tvDateTime, final String selected_date) {
        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(),R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        // The sheet cannot be cancelled by Back or an outside touch. It closes through its close
        // control, a chosen time or a cancelled time dialog.
        alert_dialog.setCancelable(false);
        alert_dialog.setCanceledOnTouchOutside(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.setContentView(R.layout.date_picker_layout);

        TextView btn_apply = alert_dialog.findViewById(R.id.btn_apply);
        final DatePicker datePicker = alert_dialog.findViewById(R.id.datePicker);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                alert_dialog.dismiss();
            }
        });
         final Calendar cal  = Calendar.getInstance(Locale.getDefault());
        // The latest selectable date is 30 days from now.
        cal.add(Calendar.DATE, 30);

        datePicker.setMaxDate(cal.getTimeInMillis());
        // The earliest selectable moment is one second before now, so past days cannot be picked.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);

        try {
            if (!selected_date.equalsIgnoreCase("")) {
              // Format 4 gives day, month and year separated by spaces. The month is one-based, so
              // month 3 becomes index 2 for DatePicker.
              String split[]=  Utility.formattedDateTime(selected_date,4).split(" ");
                datePicker.init(Integer.parseInt(split[2]),Integer.parseInt(split[1])-1,Integer.parseInt(split[0]), null);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Seeded with the picker's current date as d/m/y. For example, day 5 and month index 2
        // give "5/3/" followed by the year, so Apply works without any change of date.
        final StringBuilder dateBuilder = new StringBuilder();
        dateBuilder.setLength(0);
        dateBuilder.append(datePicker.getDayOfMonth() + "/");
        dateBuilder.append(datePicker.getMonth() + 1 + "/");
        dateBuilder.append(datePicker.getYear());

        final AwesomeTimePickerDialog awesomeTimePickerDialog = new AwesomeTimePickerDialog(getActivity(),getString(R.string.select_time),new AwesomeTimePickerDialog.TimePickerCallback() {
            @Override
            public void onTimeSelected(int hour, int min) {
                // A chosen time completes the text and closes the date sheet.
                tvDateTime.setText(Utility.formattedDateTime(dateBuilder.toString(), 3) + " " + CalendarRangeUtilsKt.printTime(hour,min));
                alert_dialog.dismiss();
            }
            @Override
            public void onCancel() {
                tvDateTime.setText(selected_date);
                alert_dialog.dismiss();
            }
        });
        // Limits the time dialog to the hours from 6:00 to 19:00.
        awesomeTimePickerDialog.setMax(19, 0);
        awesomeTimePickerDialog.setMin(6, 0);
        btn_apply.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                try {
                    if (dateBuilder.length()==0) {
                        dateBuilder.append(datePicker.getDayOfMonth() + "/");
                        dateBuilder.append(datePicker.getMonth() + 1 + "/");
                        dateBuilder.append(datePicker.getYear());
                    }
                    tvDateTime.setText(Utility.formattedDateTime(dateBuilder.toString(),3));
                    if (!awesomeTimePickerDialog.isShowing())
                        awesomeTimePickerDialog.showDialog();

                } catch (Exception e1) {
                    // errors while applying the date are ignored
                }
            }
        });


      // Re-initialising with the same date attaches the change listener. Any change rewrites the
      // builder and opens the time dialog at once.
      datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int month, int dayOfMonth) {
                dateBuilder.setLength(0);
                dateBuilder.append(dayOfMonth + "/");
                dateBuilder.append(month + 1 + "/");
                dateBuilder.append(year);
                if (!awesomeTimePickerDialog.isShowing())
                    awesomeTimePickerDialog.showDialog();
            }
        });
        if (getActivity() != null && !alert_dialog.isShowing())
            alert_dialog.show();
    }


    /**
     * Offline payment confirmation for the row at pos. It shows the fee when set, and needs a
     * radio choice and at least one character of remarks. Save closes the sheet and calls
     * updatePaymentInfo with from 2 and the fields collected in the map.
     */
    public void  paymentInfoDialog(final int pos,final List<AssignedCases> assignedCasesList){
        try {
            Utility.eventTrack(getActivity(),"Assigned Cases|"+((Pref.getIn().isBGVVuser())?"BGV":"Automobile")
                    , "Assigned Case|Offline payment confirmation",assignedCasesList.get(pos).getCase_id());
        }catch (Exception e){
            e.printStackTrace();
        }
        final AssignedCases assignedCases=assignedCasesList.get(pos);
        int width = AssignedCasesFragment.context.getResources().getDisplayMetrics().widthPixels;
          LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(),R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setContentView(R.layout.bt_dialog_payment);
        alert_dialog.setCancelable(false);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        TextView btn_ok = alert_dialog.findViewById(R.id.btn_ok);
        TextView tv_amount = alert_dialog.findViewById(R.id.tvamount);
        TextView error = alert_dialog.findViewById(R.id.edittexterror);
        TextView edittextamount = alert_dialog.findViewById(R.id.edittextamount);
        // An empty total fee hides both the fee label and the fee value.
        if(assignedCasesList.get(pos).getTotal_fee().equalsIgnoreCase("")){
            edittextamount.setVisibility(View.GONE);
            tv_amount.setVisibility(View.GONE);
        }else{
            edittextamount.setText(assignedCasesList.get(pos).getTotal_fee());
            edittextamount.setVisibility(View.VISIBLE);
            tv_amount.setVisibility(View.VISIBLE);
        }

        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        TextInputLayout tl_payment_remark = alert_dialog.findViewById(R.id.tl_remark);
        EditText payment_remark = alert_dialog.findViewById(R.id.remarks);
        final RadioGroup radioGroup=alert_dialog.findViewById(R.id.radioGroup);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                error.setVisibility(View.INVISIBLE);
                RadioButton rb = (RadioButton) radioGroup.findViewById(checkedId);
                // The mode is chosen by comparing the button text to the literal "Cash", so any
                // other label, including a translated one, gives mode 2.
                if(rb.getText().equals("Cash")){
                    payment_mode=1;
                    try {
                        Utility.eventTrack(getActivity(),"Assigned Cases|"+((!Pref.getIn().isBGVVuser())?"Automobile":"BGV")
                                , "Assigned Case|Offline payment confirmation|Cash",assignedCasesList.get(pos).getCase_id());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else{
                    payment_mode=2;
                    try {
                        Utility.eventTrack(getActivity(),"Assigned Cases|"+((!Pref.getIn().isBGVVuser())?"Automobile":"BGV")
                                , "Assigned Case|Offline payment confirmation|Cheque",assignedCasesList.get(pos).getCase_id());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

            }
        });
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){
                try {
                    Utility.eventTrack(getActivity(),"Assigned Cases|"+((Pref.getIn().isBGVVuser())?"BGV":"Automobile")
                            , "Assigned Case|Offline payment confirmation|Close",assignedCasesList.get(pos).getCase_id());
                }catch (Exception e){
                    e.printStackTrace();
                }
                alert_dialog.dismiss();
            }
        });
        payment_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if(payment_remark.getText().toString().length() >=1){
                    tl_payment_remark.setError("");
                }else{
                    tl_payment_remark.setError(getString(R.string.screen1_pls_enter_review));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v){

                try {
                    Utility.eventTrack(getActivity(),"Assigned Cases|"+((Pref.getIn().isBGVVuser())?"BGV":"Automobile")
                            , "Assigned Case|Offline payment confirmation|Save",assignedCasesList.get(pos).getCase_id());
                }catch (Exception e){
                    e.printStackTrace();
                }
                // No radio choice shows the error label and sends nothing.
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    error.setVisibility(View.VISIBLE);
                } else {
                    if (payment_remark.getText().toString().length() < 1){
                        tl_payment_remark.setError(getString(R.string.screen1_pls_enter_review));
                    } else {
                        // The keys here are the ones updatePaymentInfo reads: payment_id, mobile,
                        // order_id, case_id, payment_mode and remarks.
                        final HashMap<String, String> map = new HashMap<>();
                        map.put("payment_id",assignedCases.getPayment_id());
                        map.put("mobile", assignedCases.getPayment_mobile());
                        map.put("order_id", assignedCases.getOrder_id());
                        map.put("case_id",assignedCases.getCase_id());
                        map.put("payment_mode", ""+payment_mode);
                        map.put("remarks", payment_remark.getText().toString());

                        alert_dialog.dismiss();
                        updatePaymentInfo(pos,(ArrayList<AssignedCases>)assignedCasesList,map,2);
                    }
                }
            }
        });
        if (getActivity() != null && !getActivity().isFinishing())
            alert_dialog.show();
    }

    /**
     * Resend-link sheet for the row at pos. It shows the stored payment mobile read-only. The end
     * icon first enables editing and then clears the field. Send calls updatePaymentInfo with from
     * 1.
     */
    public void resendLinkDialog(final int pos, final List<AssignedCases> assignedCasesList) {

        try {
            Utility.eventTrack(getActivity(), "Assigned Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Assigned Case|Resend Payment Link", assignedCasesList.get(pos).getCase_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final AssignedCases assignedCases = assignedCasesList.get(pos);

        int width = context.getResources().getDisplayMetrics().widthPixels;
        LocaleManager.setLocale(getActivity());

        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setCancelable(false);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        alert_dialog.setContentView(R.layout.bt_dialog_resend_paylink);

        final TextInputLayout tl_mobile = alert_dialog.findViewById(R.id.tl_mobile);
        TextView btnOk = alert_dialog.findViewById(R.id.btn_ok);
        final EditText mobile = alert_dialog.findViewById(R.id.mobile);
        LinearLayout closeLayout = alert_dialog.findViewById(R.id.ll_close);

        mobile.setText(assignedCases.getPayment_mobile());
        mobile.setEnabled(false);
        mobile.setTextColor(getResources().getColor(R.color.gray));

        tl_mobile.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When editing is on, the end icon clears the text. The first tap only enables
                // editing and switches the icon to the clear icon.
                if (mobile.isEnabled()) {
                    mobile.setText("");
                } else {
                    try {
                        Utility.eventTrack(getActivity(), "Assigned Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Assigned Case|Resend Payment Link|EDIT", assignedCasesList.get(pos).getCase_id());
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

        mobile.setText(assignedCases.getPayment_mobile());
        mobile.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // 10 or more characters clear the error, empty text asks for a number, and
                // anything else asks for a correct number. Example: 9 digits show the
                // correct-number error.
                if (mobile.getText().toString().length() >= 10) {
                    tl_mobile.setError("");
                } else if (mobile.getText().toString().trim().length() == 0) {
                    tl_mobile.setError(getString(R.string.screen1_pls_enter_mobile));
                } else {
                    tl_mobile.setError(getString(R.string.screen1_pls_enter_correct_mobile));
                }
            }
        });

        closeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                try {
                    Utility.eventTrack(getActivity(), "Assigned Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Assigned Case|Resend Payment Link|Cancel", assignedCasesList.get(pos).getCase_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnOk.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    Utility.eventTrack(getActivity(), "Assigned Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "Assigned Case|Resend Payment Link|Send", assignedCasesList.get(pos).getCase_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // An edited number is sent only when it has exactly 10 characters, and otherwise
                // the sheet stays open. An untouched number is sent as stored.
                if (mobile.isEnabled()) {
                    if (mobile.getText().toString().length() == 10) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("payment_id", assignedCases.getPayment_id());
                        hashMap.put("mobile", mobile.getText().toString());
                        hashMap.put("order_id", assignedCases.getOrder_id());
                        hashMap.put("case_id", assignedCases.getCase_id());
                        alert_dialog.dismiss();
                        updatePaymentInfo(pos, (ArrayList<AssignedCases>) assignedCasesList, hashMap, 1);
                    }
                } else {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("payment_id", assignedCases.getPayment_id());
                    hashMap.put("mobile", mobile.getText().toString());
                    hashMap.put("order_id", assignedCases.getOrder_id());
                    hashMap.put("case_id", assignedCases.getCase_id());
                    alert_dialog.dismiss();
                    updatePaymentInfo(pos, (ArrayList<AssignedCases>) assignedCasesList, hashMap, 1);
                }
            }
        });

        if (getActivity() != null && !getActivity().isFinishing())
            alert_dialog.show();
    }

    /**
     * Chooser sheet whose options depend on payment_status_id. 0 or 2 offers only resend, 1 offers
     * nothing, and 3 offers both confirm and resend. Any other id leaves the layout's default
     * visibility.
     */
    public void showPaymentDialog(int position, final List<AssignedCases> assignedCases) {
        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.setContentView(R.layout.dialog_choose_payment);
        TextView txtPaymentConfirm = alert_dialog.findViewById(R.id.txt_payment_confirm);
        TextView txtResend = alert_dialog.findViewById(R.id.txt_resend);
        View paymentView = alert_dialog.findViewById(R.id.payment_view);
        View resendView = alert_dialog.findViewById(R.id.resend_view);
        LinearLayout closeLayout = alert_dialog.findViewById(R.id.ll_close);

        switch (assignedCases.get(position).getPayment_status_id()) {
            case 0:
            case 2:
                txtResend.setVisibility(View.VISIBLE);
                resendView.setVisibility(View.VISIBLE);
                txtPaymentConfirm.setVisibility(View.GONE);
                paymentView.setVisibility(View.GONE);
                break;
            case 1:
                txtPaymentConfirm.setVisibility(View.GONE);
                txtResend.setVisibility(View.GONE);
                resendView.setVisibility(View.GONE);
                paymentView.setVisibility(View.GONE);
                break;
            case 3:
                txtPaymentConfirm.setVisibility(View.VISIBLE);
                txtResend.setVisibility(View.VISIBLE);
                resendView.setVisibility(View.VISIBLE);
                paymentView.setVisibility(View.VISIBLE);
                break;
        }

        txtResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
                resendLinkDialog(position, assignedCases);
            }
        });

        txtPaymentConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert_dialog.dismiss();
                paymentInfoDialog(position, assignedCases);
            }
        });

        closeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });

        if (getActivity() != null && !getActivity().isFinishing())
            alert_dialog.show();
    }

    /**
     * Lead details sheet. Each non-empty field of the row adds one lead_detail_item view, in the
     * order written here. The mobile row opens the dialer. For cases with created_source "2" and a
     * template id, getTemplateData appends the template fields to the separate container ll.
     */
    public void showUserDetails(final AssignedCases assignedCaseDao) {

        LocaleManager.setLocale(getActivity());

        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.setContentView(R.layout.lead_details_alert);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        LinearLayout mainLayout = alert_dialog.findViewById(R.id.main_layout);
        LinearLayout ll = alert_dialog.findViewById(R.id.ll);
        LinearLayout closeLayout = alert_dialog.findViewById(R.id.ll_close);

        if (!assignedCaseDao.getChoName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_client_company));
            txtValue.setText(assignedCaseDao.getChoName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getCroName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_region_office));
            txtValue.setText(assignedCaseDao.getCroName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getCboName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_branch_office));
            txtValue.setText(assignedCaseDao.getCboName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getCbomName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_branch_manager));
            txtValue.setText(assignedCaseDao.getCbomName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getCbeName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_branch_executive));
            txtValue.setText(assignedCaseDao.getCbeName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getCp_name().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.name));
            txtValue.setText(assignedCaseDao.getCp_name());
            mainLayout.addView(viewCho);
        }

        // The mobile row uses the second value view, and tapping it opens the dialer with the
        // number filled in. ACTION_DIAL does not place the call.
        if (!assignedCaseDao.getCp_mobile().equalsIgnoreCase("")) {

            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            TextView txtValue1 = viewCho.findViewById(R.id.txt_value1);
            txtHead.setText(getActivity().getString(R.string.mobile));
            txtValue.setVisibility(View.GONE);
            txtValue1.setVisibility(View.VISIBLE);
            txtValue1.setText(assignedCaseDao.getCp_mobile());
            mainLayout.addView(viewCho);
            txtValue1.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + assignedCaseDao.getCp_mobile()));
                    startActivity(intent);
                }
            });
        }

        if (!assignedCaseDao.getCpAddress().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_address));
            txtValue.setText(assignedCaseDao.getCpAddress());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getProposer_name().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_proposer_name));
            txtValue.setText(assignedCaseDao.getProposer_name());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getReg_no().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_reg_no));
            txtValue.setText(assignedCaseDao.getReg_no());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getServiceTypeName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_service_type));
            txtValue.setText(assignedCaseDao.getServiceTypeName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getProductTypeName().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_product_type));
            txtValue.setText(assignedCaseDao.getProductTypeName());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getVehicle_location().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.vehicle_location));
            txtValue.setText(assignedCaseDao.getVehicle_location());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getMmv().equals("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.vehicle_name));
            txtValue.setText(assignedCaseDao.getMmv());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getPayment_mode_text().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_payment_mode));
            txtValue.setText(assignedCaseDao.getPayment_mode_text());
            mainLayout.addView(viewCho);
        }

        if (!assignedCaseDao.getTotal_fee().equalsIgnoreCase("")) {
            View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txtHead = viewCho.findViewById(R.id.txt_head);
            TextView txtValue = viewCho.findViewById(R.id.txt_value);
            txtHead.setText(getActivity().getString(R.string.screen1_payment_amount));
            txtValue.setText(assignedCaseDao.getTotal_fee());
            mainLayout.addView(viewCho);
        }

        // Only cases with created_source "2" and a template id get the template field rows.
        if (assignedCaseDao.getCreated_source().equals("2") && !assignedCaseDao.getTemplate_id().equals("")) {
            getTemplateData(assignedCaseDao, ll);
        }

        closeLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });

        if (getActivity() != null && !getActivity().isFinishing())
            alert_dialog.show();

    }

    /**
     * Reads the stored template into templateData1 on the io thread. For each feature in screen_2,
     * it looks up the value stored under the feature id in the case's field_values JSON and adds a
     * row when that value is non-empty. Labels are translated through getLanguageText when the app
     * language is not "en".
     */
    public void getTemplateData(final AssignedCases assignedCases, final LinearLayout linearLayout) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                templateData1 =
                        LocalDB.getInstance(getActivity()).getDb().meltevelDao().getTemplate(assignedCases.getTemplate_id(), assignedCases.getCho_id(), assignedCases.getProduct_sub_type_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

                if (getActivity() != null) {
                    if (templateData1 != null) {
                        template_data1 = templateData1.getTemplate_json();
                    } else {
                        template_data1 = "";
                    }
                    // Nothing is added when the case has no field values or no template is stored.
                    if (assignedCases.getField_values() != null && !assignedCases.getField_values().equals("") && !template_data1.equals("")) {

                        try {
                            JSONArray values1 = new JSONObject(template_data1).getJSONObject("screen_2").getJSONArray("values");
                            for (int j = 0; j < values1.length(); j++) {
                                JSONArray feat = values1.getJSONObject(j).getJSONArray("features");
                                for (int i = 0; i < feat.length(); i++) {
                                    JSONObject obj = new JSONObject(assignedCases.getField_values());
                                    Gson gson = new Gson();
                                    // A feature id missing from field_values throws here, and the
                                    // catch stops adding rows for every remaining feature.
                                    Features features = gson.fromJson(obj.getString(feat.getJSONObject(i).getString("id")), Features.class);
                                    View viewCho = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
                                    TextView txtHead = viewCho.findViewById(R.id.txt_head);
                                    TextView txtValue = viewCho.findViewById(R.id.txt_value);

                                    if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                                        txtHead.setText("" + feat.getJSONObject(i).getString("name"));
                                        txtValue.setText("" + features.getValue());
                                    } else {
                                        txtHead.setText(Utility.getLanguageText(getActivity(), feat.getJSONObject(i).getString("name"), "Features"));
                                        txtValue.setText("" + features.getValue());
                                    }

                                    if (!features.getValue().equals("")) {
                                        linearLayout.addView(viewCho);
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
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Simple alert whose buttons both only dismiss it. The position and case arguments are not
     * read.
     */
    public void alertSyncDialog(String title, String msg, final int pos, final CreateCase createCaseListPosition) {

        Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());
        alert_dialog.setdata(false, title, msg, "",getResources().getString(R.string.ok));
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
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Dispatches a case by from code after the stored row is read or deleted. With no stored row,
     * 2 asks for confirmation, 0 and 4 merge the values into template_data and save the case
     * through createCase, and any other code downloads templates. With a stored row, steps "4"
     * leads to payment or submission, and any other step goes to checkCase. Codes 4 and 5 delete
     * the row first, so they always take the no-row path.
     */
    public void checkCaseIdExists(final CreateCase createCaseListPosition, final int from) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Cleared first so a row from an earlier call cannot be mistaken for this case's
                // row.
                createCaseList = null;
                // 4 and 5 drop the stored case instead of looking it up
                if ((from != 4) && (from != 5))
                    createCaseList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseByCaseid(createCaseListPosition.getCase_id(), Pref.getIn().getEmp_id());
                else
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByCaseId(createCaseListPosition.getCase_id(), Pref.getIn().getEmp_id());

            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

                if (getActivity() != null) {
                    // No stored row for this case and employee, or codes 4 and 5 deleted it.
                    if (createCaseList == null) {

                        if (from == 2) {
                            // Code 2 is the Continue tap. The alert is opened with from 0, so
                            // confirming goes to get_templates for retakes and to checkCase with
                            // no stored row otherwise.
                            alertMessageDialog(createCaseListPosition, getString(R.string.alert), (getString(R.string.assigned_continue_msg_1) + " " + createCaseListPosition.getService_name() + " / " + createCaseListPosition.getProduct_name() + " / " + productSubTypeName + " " + getString(R.string.assigned_continue_msg_2)), 0);
                        } else if(from== 4||from==0){
                            // An empty field_values string gives an empty map, so no values of
                            // a previous case are merged.
                            if (!createCaseListPosition.getField_values().equalsIgnoreCase(""))
                                fieldValuesHashMap = new Gson().fromJson(createCaseListPosition.getField_values(), new TypeToken<HashMap<String, FieldValues>>() {
                                }.getType());
                            else
                                fieldValuesHashMap = new HashMap<>();
                            // Writes each screen_2 feature's stored value into template_data,
                            // using "" when none is stored. Example: field_values {"7": {"value":
                            // "Red"}} gives feature 7 the value "Red" and every other feature "".
                            // Parse errors leave template_data as it was.
                            try {
                                JSONObject obj = new JSONObject(template_data);
                                if (obj.has("screen_2")) {
                                    JSONArray values = obj.getJSONObject("screen_2").getJSONArray("values");

                                    for (int i = 0; i < values.length(); i++) {
                                        JSONArray jsonArray = values.getJSONObject(i).getJSONArray("features");

                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            // Each feature makes a round trip through the Features
                                            // model, so the rewritten JSON has only the fields
                                            // that model maps.
                                            Features features = new Gson().fromJson(jsonArray.get(j).toString(), Features.class);

                                            features.setValue((fieldValuesHashMap.get("" + features.getId()) != null) ? (fieldValuesHashMap.get("" + features.getId()).getValue()) : "");
                                            jsonArray.put(j, new JSONObject(new Gson().toJson(features)));

                                        }

                                        obj.getJSONObject("screen_2").getJSONArray("values").getJSONObject(i).put("features", jsonArray);
                                    }
                                    template_data = obj.toString();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The merged template becomes the case's template data before the case
                            // is saved.
                            createCaseListPosition.setTemplate_data(template_data);
                            createCase(createCaseListPosition);
                        }else {
                            // Codes 1 and 5, or any other code not listed, download templates from
                            // the server.
                            get_templates(createCaseListPosition);
                        }
                    } else {
                        // Steps "4" means every screen is complete, so the case goes to payment or
                        // submission instead of a screen.
                        if (createCaseList.getSteps().equalsIgnoreCase("4")) {
                            if (Utility.checkInternetConnection(getActivity())) {
                                // With the payment flow switched on and the case not yet paid, the
                                // host activity, which must be an AssignedCasesActivity for this
                                // cast, takes over. It receives the case id, "Normal_Case" and the
                                // tapped row's index.
                                if((Pref.getIn().getShow_payment_flow().equalsIgnoreCase("y"))&&(!createCaseList.getCase_payment_done().equalsIgnoreCase("y")))
                                    ((AssignedCasesActivity) getActivity()).callPaymentInfoApi(createCaseListPosition.getCase_id(),"Normal_Case",itemPosition,getContext());
                                else
                                {
                                    // viewContinue was set by the Continue tap that started this
                                    // check.
                                    viewContinue.setText("Submitting");
                                    try {
                                        Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Submit|Background", createCaseList.getCase_id() + "|" + createCaseList.getTemplate_id());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    SaveOffline.callTable_Cases(getActivity(), createCaseList.getCase_id(), "" + createCaseList.getRowid());
                                }
                            } else {
                                Utility.serviceParams(getActivity());

                                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Any other stored step is checked against the server template before
                            // the case resumes.
                            checkCase(createCaseListPosition, createCaseList);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("offline data not available").append(e.getMessage());

            }
        });


    }

    /**
     * Reads the stored row into createCaseList and its image rows into caseImagesArrayList.
     * Completion does nothing more here.
     */
    public void deleteCaseImages(final String caseID) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                createCaseList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseByCaseid(caseID, Pref.getIn().getEmp_id());
                caseImagesArrayList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseImages(caseID);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
            }
        });
    }
/**
 * Deletes the image files recorded for the case and row, then the files and folder at
 * onlineflow/folder_<rowid>, then the image rows. After that it opens step 3. With from 0 the
 * stored row's row id and screen flags are passed on. Otherwise the rowid argument is passed and
 * both screen flags are false.
 */
public void deleteCaseImages(final CreateCase createCaseList, final int rowid, final int from) {
    Completable.fromAction(new Action() {
        @Override
        public void run() throws Exception {
            caseImagesArrayList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseImages(createCaseList.getCase_id(), rowid + "");

        }
    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
        @Override
        public void onSubscribe(Disposable d) {

        }

        @Override
        public void onComplete() {
            if (getActivity() != null) {
                // The files, the folder and the image rows are removed only when the image query
                // returned a list.
                if (caseImagesArrayList != null) {

                    for (int y = 0; y < caseImagesArrayList.size(); y++) {
                        File file_delete = new File(caseImagesArrayList.get(y).getImage_path());
                        if (file_delete.exists()) {
                            file_delete.delete();
                        }
                    }
                    if (new File(getActivity().getFilesDir() + "/onlineflow/folder_" + rowid).exists()) {
                        // Each file in the row's folder is deleted before the folder itself,
                        // because File.delete does not remove a directory that still has contents.
                        File[] list = new File(getActivity().getFilesDir() + "/onlineflow/folder_" + rowid).listFiles();
                        if (list.length > 0) {
                            for (int i = 0; i < list.length; i++) {
                                if (list[i].exists())
                                    list[i].delete();
                            }
                        }
                        new File(getActivity().getFilesDir() + "/onlineflow/folder_" + rowid).delete();
                    }
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImages(createCaseList.getCase_id(), createCaseList.getRowid() + "");
                }
                if (!new File(getActivity().getFilesDir() + "/onlineflow/folder_" + createCaseList.getRowid()).exists()) {
                    new File(getActivity().getFilesDir() + "/onlineflow/folder_" + createCaseList.getRowid()).delete();
                }
                // from 0 resumes with the stored flags. Any other value starts step 3 with screens
                // 1 and 2 marked not done.
                if (from == 0) {
                    Intent intent = new Intent(getActivity(), NewCaseStep3Activity.class);
                    intent.putExtra("carType", createCaseList.getProduct_id());
                    intent.putExtra("template_id", createCaseList.getTemplate_id());
                    intent.putExtra("template_data", createCaseList.getTemplate_data());
                    intent.putExtra("field_values", createCaseList.getField_values());
                    intent.putExtra("case_id", createCaseList.getCase_id());
                    intent.putExtra("from", (!createCaseList.getCase_id().equals("")) ? "1" : "0");
                    intent.putExtra("rowid", createCaseList.getRowid());
                    intent.putExtra("field_values", createCaseList.getField_values());
                    intent.putExtra("screen1_flag", createCaseList.isScreen_1_flag());
                    intent.putExtra("screen2_flag", createCaseList.isScreen_2_flag());

                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), NewCaseStep3Activity.class);
                    intent.putExtra("carType", createCaseList.getProduct_id());
                    intent.putExtra("template_id", createCaseList.getTemplate_id());
                    intent.putExtra("template_data", createCaseList.getTemplate_data());
                    intent.putExtra("field_values", createCaseList.getField_values());
                    intent.putExtra("case_id", createCaseList.getCase_id());
                    intent.putExtra("from", (!createCaseList.getCase_id().equals("")) ? "1" : "0");
                    intent.putExtra("rowid", rowid);
                    intent.putExtra("screen1_flag", false);
                    intent.putExtra("screen2_flag", false);

                    startActivity(intent);
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            new StringBuilder().append("Failed to delete case  ").append(e.getMessage());
        }
    });
}

    /**
     * On the io thread, a retake ("1") is forced to step "2". Any earlier row for this case and
     * employee is deleted and the case is inserted fresh. On the main thread, step "1" opens step
     * 2 and any other step opens step 3, passing the new row id.
     */
    public void createCase(final CreateCase createCaseListObj) {
            Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {

                    if(createCaseListObj.getRetake().equalsIgnoreCase("1"))
                    {
                        createCaseListObj.setSteps("2");
                    }

                    // Deleting before inserting keeps one stored row per case id and employee.
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByCaseId(createCaseListObj.getCase_id(), Pref.getIn().getEmp_id());
                    rowid = LocalDB.getInstance(getActivity()).getDb().meltevelDao().insertCase(createCaseListObj);
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onComplete() {


                    if (getActivity() != null) {
                        // Reads the step after the retake adjustment. Example: a retake that came
                        // in as step "1" is now "2", so it opens step 3.
                        if (createCaseListObj.getSteps().equals("1")) {
                            createCaseListObj.setRowid((int) rowid);
                            try {
                                Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Continue|Screen2", createCaseListObj.getCase_id() + "|" + createCaseListObj.getTemplate_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(getActivity(), NewCaseStep2Activity.class);
                            intent.putExtra("selfinspection", createCaseListObj.getService_id());
                            intent.putExtra("assigned_flag", createCaseListObj.getAssigned_flag());
                            intent.putExtra("template_id", createCaseListObj.getTemplate_id());
                            intent.putExtra("carType", createCaseListObj.getProduct_id());
                            intent.putExtra("template_data", createCaseListObj.getTemplate_data());
                            intent.putExtra("field_values", createCaseListObj.getField_values());
                            intent.putExtra("case_id", createCaseListObj.getCase_id());
                            // "1" marks a case that has a case id and "0" one without.
                            intent.putExtra("from", (createCaseListObj.getCase_id().equals("")) ? "0" : "1");
                            intent.putExtra("rowid", (int) rowid);
                            intent.putExtra("screen1_flag", false);
                            startActivity(intent);

                        } else {
                            createCaseListObj.setRowid((int) rowid);

                            try {
                                Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Continue|Screen3", createCaseListObj.getCase_id() + "|" + createCaseListObj.getTemplate_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Intent intent = new Intent(getActivity(), NewCaseStep3Activity.class);
                            intent.putExtra("carType", createCaseListObj.getProduct_id());
                            intent.putExtra("template_id", createCaseListObj.getTemplate_id());
                            intent.putExtra("template_data", createCaseListObj.getTemplate_data());
                            intent.putExtra("field_values", createCaseListObj.getField_values());
                            intent.putExtra("case_id", createCaseListObj.getCase_id());
                            intent.putExtra("from", (createCaseListObj.getCase_id().equals("")) ? "0" : "1");
                            intent.putExtra("rowid", (int) rowid);
                            intent.putExtra("screen1_flag", false);
                            intent.putExtra("screen2_flag", false);
                            startActivity(intent);
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    new StringBuilder().append("Case Data Not inserted").append(e.getMessage());

                    // A failed insert opens no screen and shows only a toast.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    /**
     * @param createCase
     * @param from       1 continues with the template, any other value checks the case
     */
    public void alertMessageDialog(final CreateCase createCase, String title, final String msg, final int from) {
        int wid = getResources().getDisplayMetrics().widthPixels;

        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);
        TextView alert_title = alert_dialog.findViewById(R.id.alert_title);
        TextView txt_alert_description = alert_dialog.findViewById(R.id.txt_alert_description);
        TextView txt_ok = alert_dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = alert_dialog.findViewById(R.id.txt_cancel);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        // The OK button is relabelled Continue.
        txt_ok.setText(getString(R.string.dialog_continue));
        alert_title.setText(title);
        txt_alert_description.setText(msg);
        SpannableString s = new SpannableString(msg);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        txt_alert_description.setText(s);
        txt_alert_description.setMovementMethod(LinkMovementMethod.getInstance());
        txt_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        txt_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
                // from 1 comes from checkCase after the server changed the template. A retake
                // downloads templates. Otherwise getTemplate(createCase, 1) leads to code 4 or 5,
                // which drops the stored row.
                if (from == 1) {
                    if (createCase.getRetake().equalsIgnoreCase("1")) {
                        get_templates(createCase);
                    }else {
                        getTemplate(createCase, 1);
                    }
                } else {
                    // Any other from value: a retake downloads templates. Otherwise the case is
                    // checked with the server with no stored row.
                    if (createCase.getRetake().equalsIgnoreCase("1")) {
                            get_templates(createCase);
                        }else {

                        checkCase(createCase, null);

                    }
                }

            }
        });

        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }
    }

  /**
   * Tells the server the case is accepted, sending the location from LocationUpdates. On status 1
   * the row hides its accept button, stores trip_started_on from the response and is redrawn. The
   * loader is dismissed in finally whatever the outcome.
   */
  public void acceptCase(final int position, String caseid) {
    showProgressDialogInternal(getString(R.string.accepting_case) + "...", 0);
    HashMap<String, String> map = new HashMap<>();
    map.put("employee_id", Pref.getIn().getEmp_id());
    map.put("action", getResources().getString(R.string.accept_case_location));
    map.put("case_id", caseid);
    map.put("accept_case_lat", "" + LocationUpdates.lat);
    map.put("accept_case_lon", "" + LocationUpdates.lng);
    RetrofitClient.getInstance().apiCall(getActivity(), map, false, new APIResponse() {
      @Override
      public void onSuccess(String res) {
        if (getActivity() != null) {
          try {
            JSONObject object = new JSONObject(res);
            int status = object.getInt("status");
            if (status == 1) {
              // position is the index captured when the row was tapped, so it refers to the row
              // only while the list is unchanged.
              assignedCases.get(position).setShow_accept_case_button(0);
              assignedCases
                .get(position)
                .setTrip_started_on(object.getJSONObject("data").getString("trip_started_on"));
              casesAdapter.notifyItemChanged(position);
            } else if (status == 90) {
              Utility.forceLogoutAlert(
                getActivity(),
                object.getString("popup_header"),
                object.getString("popup_description")
              );
            } else {
              Utility.apiErrorStatusRes(getActivity(), status, object);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          } finally {
            dismissDialogInternal();
          }
        }
      }

      @Override
      public void onFailure(String res) {
        if (getActivity() != null) {
          new Validation()
            .showErrorAlert(
              getString(R.string.accepting_case),
              res,
              getActivity(),
              null,
              null
            );
          dismissDialogInternal();
        }
      }
    });
  }

  /**
   * Starts the location service for caseid if it is not running, or points the running service at
   * caseid if it tracks another case. With a CreateCase it then continues Continue, through the
   * icon sync alert or checkCaseIdExists(createCase, 2). Without one it accepts the case at
   * position, or only redraws the list when position is -1.
   */
  private void startLocationUpdateService(
    int position,
    String caseid,
    CreateCase createCase
  ) {
    if (
      !Utility.isMyServiceRunning(
        requireActivity(),
        LocationUpdateService.class
      )
    ) {
      Intent intent = new Intent(
        requireActivity(),
        LocationUpdateService.class
      );
      intent.setAction("start");
      intent.putExtra("case_id", caseid);
      // ContextCompat uses startForegroundService on Android 8 and above and startService on older
      // versions.
      ContextCompat.startForegroundService(requireActivity(), intent);
    } else {
      if (!caseid.equals(Pref.getIn().getLocationUpdateCaseId())) {
        LocationUpdateService.updateCaseId(caseid);
      }
    }
    if (createCase != null) {
      if (IconSyncService.isServiceRunning) {
        iconSyncalert(createCase);
      } else {
        checkCaseIdExists(createCase, 2);
      }
    } else if (casesAdapter != null) {
      if (position == -1) {
        casesAdapter.notifyDataSetChanged();
      } else {
        acceptCase(position, caseid);
      }
    }
  }

  /**
   * Asks the server which template the case uses. With no stored row, the case takes that template
   * id and goes on to template loading. A stored row with the same template resumes at its step: 1
   * refreshes the stored template and opens step 2, 2 opens step 3 and 3 opens step 4. A different
   * template resets the case's steps and values and asks the user to continue with from 1.
   */
  public void checkCase(
    final CreateCase createCase,
    final CreateCase createCaseList
  ) {
    try {
      Utility.eventTrack(
        getActivity(),
        "AssignedCases",
        "Assigned Case|Continue|Case Check",
        createCase.getCase_id() + "|" + createCase.getTemplate_id()
      );
    } catch (Exception e) {
      e.printStackTrace();
    }
    showProgressDialogInternal(getString(R.string.assignedc_checking_data), 0);
    HashMap<String, String> map = new HashMap<>();
    map.put("employee_id", Pref.getIn().getEmp_id());
    map.put(
      "action",
      getResources().getString(R.string.get_case_template_id)
    );
    map.put("template_id", createCase.getTemplate_id());
    map.put("case_id", createCase.getCase_id());
    RetrofitClient.getInstance().apiCall(getActivity(), map, false, new APIResponse() {
        @Override
        public void onSuccess(String res) {
          try {
            JSONObject object = new JSONObject(res);
            int status = object.getInt("status");
            if (status == 1) {
              // No stored row. A retake downloads templates, otherwise getTemplate(createCase, 0)
              // uses a stored template when one exists.
              if (createCaseList == null) {
                createCase.setTemplate_id(
                  object.getJSONObject("data").getString("template_id")
                );
                if (createCase.getRetake().equalsIgnoreCase("1")) {
                  get_templates(createCase);
                } else {
                  getTemplate(createCase, 0);
                }
              } else {
                if (
                  createCaseList
                    .getTemplate_id()
                    .equalsIgnoreCase(
                      object.getJSONObject("data").getString("template_id")
                    )
                ) {
                  if (createCaseList.getSteps().equalsIgnoreCase("1")) {
                    createCaseList.setTemplate_data(
                      object.getJSONObject("data").getString("template")
                    );
                    // Saves the fresh template against the case, so step 2 and later reads use it.
                    LocalDB
                      .getInstance(getActivity())
                      .getDb()
                      .meltevelDao()
                      .updateCasedTempalateData(
                        createCaseList.getCase_id(),
                        object.getJSONObject("data").getString("template"),
                        object
                          .getJSONObject("data")
                          .getString("template_id")
                      );
                    try {
                      Utility.eventTrack(
                        getActivity(),
                        "AssignedCases",
                        "Assigned Case|Continue|Screen2",
                        createCase.getCase_id() +
                        "|" +
                        createCase.getTemplate_id()
                      );
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                    Intent n2s = new Intent(
                      getActivity(),
                      NewCaseStep2Activity.class
                    );
                    n2s.putExtra(
                      "selfinspection",
                      createCaseList.getService_id()
                    );
                    n2s.putExtra(
                      "assigned_flag",
                      createCaseList.getAssigned_flag()
                    );
                    n2s.putExtra(
                      "carType",
                      createCaseList.getProduct_id()
                    );
                    n2s.putExtra(
                      "created_source",
                      createCaseList.getCreated_source()
                    );
                    n2s.putExtra(
                      "template_id",
                      createCaseList.getTemplate_id()
                    );
                    n2s.putExtra(
                      "template_data",
                      createCaseList.getTemplate_data()
                    );
                    n2s.putExtra("case_id", createCaseList.getCase_id());
                    n2s.putExtra(
                      "from",
                      createCaseList.getCase_id().equals("") ? "0" : "1"
                    );
                    n2s.putExtra("rowid", createCaseList.getRowid());
                    n2s.putExtra(
                      "field_values",
                      createCaseList.getField_values()
                    );
                    n2s.putExtra(
                      "screen1_flag",
                      createCaseList.isScreen_1_flag()
                    );
                    startActivity(n2s);
                  } else if (createCaseList.getSteps().equalsIgnoreCase("2")) {
                    try {
                      Utility.eventTrack(
                        getActivity(),
                        "AssignedCases",
                        "Assigned Case|Continue|Screen3",
                        createCase.getCase_id() + "|" + createCase.getTemplate_id()
                      );
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                    try {
                      Intent n3s = new Intent(
                        getActivity(),
                        NewCaseStep3Activity.class
                      );
                      n3s.putExtra(
                        "carType",
                        createCaseList.getProduct_id()
                      );
                      n3s.putExtra(
                        "template_id",
                        createCaseList.getTemplate_id()
                      );
                      n3s.putExtra(
                        "template_data",
                        createCaseList.getTemplate_data()
                      );
                      n3s.putExtra("case_id", createCaseList.getCase_id());
                      n3s.putExtra(
                        "from",
                        createCaseList.getCase_id().equals("") ? "0" : "1"
                      );
                      n3s.putExtra("rowid", createCaseList.getRowid());
                      n3s.putExtra(
                        "field_values",
                        createCaseList.getField_values()
                      );
                      n3s.putExtra(
                        "screen1_flag",
                        createCaseList.isScreen_1_flag()
                      );
                      n3s.putExtra(
                        "screen2_flag",
                        createCaseList.isScreen_2_flag()
                      );
                      startActivity(n3s);
                    } catch (Exception ex) {
                      ex.printStackTrace();
                    }
                  } else if (
                    createCaseList.getSteps().equalsIgnoreCase("3")
                  ) {
                    try {
                      Utility.eventTrack(
                        getActivity(),
                        "AssignedCases",
                        "Assigned Case|Continue|Screen4",
                        createCase.getCase_id() + "|" + createCase.getTemplate_id()
                      );
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                    Intent n4s = new Intent(
                      getActivity(),
                      NewCaseStep4Activity.class
                    );
                    n4s.putExtra(
                      "template_id",
                      createCaseList.getTemplate_id()
                    );
                    n4s.putExtra(
                      "carType",
                      createCaseList.getProduct_id()
                    );
                    n4s.putExtra(
                      "template_data",
                      createCaseList.getTemplate_data()
                    );
                    n4s.putExtra("case_id", createCaseList.getCase_id());
                    n4s.putExtra(
                      "from",
                      createCaseList.getCase_id().equals("") ? "0" : "1"
                    );
                    n4s.putExtra("rowid", createCaseList.getRowid());
                    n4s.putExtra(
                      "field_values",
                      createCaseList.getField_values()
                    );
                    n4s.putExtra(
                      "screen1_flag",
                      createCaseList.isScreen_1_flag()
                    );
                    n4s.putExtra(
                      "screen2_flag",
                      createCaseList.isScreen_2_flag()
                    );
                    n4s.putExtra(
                      "screen3_flag",
                      createCaseList.isScreen_3_flag()
                    );
                    startActivity(n4s);
                  }
                } else {
                  createCase.setTemplate_id(
                    object.getJSONObject("data").getString("template_id")
                  );
                  // A server screen of "screen_1" or empty restarts at step 1 with screen 2 still
                  // pending. Any other screen restarts at step 2.
                  if (
                    object
                      .getJSONObject("data")
                      .getString("screen")
                      .equalsIgnoreCase("screen_1") ||
                    object
                      .getJSONObject("data")
                      .getString("screen")
                      .equalsIgnoreCase("")
                  ) {
                    createCase.setSteps("1");
                    createCase.setScreen_1_flag(false);
                    createCase.setScreen_2_flag(true);
                  } else {
                    createCase.setSteps("2");
                    createCase.setScreen_1_flag(false);
                    createCase.setScreen_2_flag(false);
                  }
                  createCase.setBypass_screen2(
                    object.getJSONObject("data").getString("bypass_screen2")
                  );
                  createCase.setScreen_3_flag(true);
                  createCase.setScreen_4_flag(true);
                  // Values saved under the earlier template are dropped, so none carry over into
                  // the new one.
                  createCase.setField_values("");
                  alertMessageDialog(
                    createCase,
                    getString(R.string.alert_title),
                    getString(R.string.case_dtl_updated_fill_dtl),
                    1
                  );
                }
              }
            } else if (status == 90) {
              Utility.forceLogoutAlert(
                getActivity(),
                object.getString("popup_header"),
                object.getString("popup_description")
              );
            } else {
              Utility.apiErrorStatusRes(getActivity(), status, object);
            }
          } catch (Exception ex) {
            ex.printStackTrace();
          } finally {
            // The loader is dismissed whatever the response held.
            dismissDialogInternal();
          }
        }

        @Override
        public void onFailure(String res) {
          if (getActivity() != null) {
            new Validation()
              .showErrorAlert("Case Check", res, getActivity(), null, null);
            dismissDialogInternal();
          }
        }
      });
  }


  //get templates data

  public void get_templates(final CreateCase createCase) {
    // Downloads the case's templates, keeps the last template_json in template_data and stores
    // language data. It then syncs feature icons (pass 1) and overlay previews (pass 2) through
    // featureIconSync, ending in checkCaseIdExists(createCase, 0). With no icons at all it goes
    // straight there.
    previewUrlList = new ArrayList<>();
    try {
      Utility.eventTrack(
        getActivity(),
        "AssignedCases",
        "Assigned Case|Continue|Get Template",
        createCase.getCase_id() + "|" + createCase.getTemplate_id()
      );
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Resets the icon counter before any pass can start.
    fticons = 0;
    showProgressDialogInternal(getString(R.string.loading_template_data), 0);
    HashMap<String, String> map = new HashMap<>();
    map.put("employee_id", Pref.getIn().getEmp_id());
    map.put("action", getResources().getString(R.string.templates));
    map.put("template_id", createCase.getTemplate_id());
    map.put("product_sub_type_id", createCase.getProduct_sub_type_id());
    map.put("client_id", createCase.getClient_id());
    // Retakes also send the case id and the retake flag.
    if (createCase.getRetake().equalsIgnoreCase("1")) {
      map.put("case_id", createCase.getCase_id());
      map.put("retake", createCase.getRetake());
    }
    RetrofitClient.getInstance().apiCall(getActivity(), map, false, new APIResponse() {
        @Override
        public void onSuccess(String res) {
          try {
            JSONObject object = new JSONObject(res);
            int status = object.getInt("status");
            if (status == 1) {
              try {
                ArrayList<TemplateData> templateDataArrayList = new ArrayList<>();
                try {
                  JSONArray templates = object.getJSONArray("templates");
                  for (int j = 0; j < templates.length(); j++) {
                    templateData = new TemplateData();
                    String template_id = templates
                      .getJSONObject(j)
                      .getString("template_id");
                    String client_id = templates
                      .getJSONObject(j)
                      .getString("client_id");
                    String product_category_id = templates
                      .getJSONObject(j)
                      .getString("product_category_id");
                    String product_type_id = templates
                      .getJSONObject(j)
                      .getString("product_type_id");
                    String service_type_id = templates
                      .getJSONObject(j)
                      .getString("service_type_id");
                    String business_type_id = templates
                      .getJSONObject(j)
                      .getString("business_type_id");
                    String template_json = templates
                      .getJSONObject(j)
                      .getString("template_json");
                    templateData.setTemplate_id(template_id);
                    templateData.setClient_id(client_id);
                    templateData.setProduct_category_id(product_category_id);
                    templateData.setProduct_type_id(product_type_id);
                    templateData.setService_type_id(service_type_id);
                    templateData.setBusiness_type_id(business_type_id);
                    templateData.setTemplate_json(template_json);
                    templateDataArrayList.add(templateData);
                    // When several templates arrive, the last one in the array is the one kept in
                    // template_data.
                    template_data = template_json;
                  }
                } catch (Exception e) {
                  // a malformed template list is only logged, no alert is shown
                  e.printStackTrace();
                  // A malformed template list ends the handling here. The finally block still
                  // dismisses the loader.
                  return;
                }
                // An empty template list stops here, and no icons are synced and no case is saved.
                if (templateDataArrayList.size() > 0) {
                  JSONArray jsonArray = object.getJSONArray("featureicons");
                  ArrayList<FeatureIcon> featureIconsArrayList = new ArrayList<>();
                  for (int i = 0; i < jsonArray.length(); i++) {
                    FeatureIcon featureIcons = new Gson()
                      .fromJson(jsonArray.get(i).toString(), FeatureIcon.class);
                    featureIconsArrayList.add(featureIcons);
                  }
                  dismissDialogInternal();
                  ArrayList<MultiLanguage> langdatalist = new ArrayList<>();
                  JSONArray languageArray = object.getJSONArray(
                    "language_data"
                  );
                  Type listType = new TypeToken<
                    ArrayList<MultiLanguage>
                  >() {}
                    .getType();
                  langdatalist =
                    new Gson()
                      .fromJson(languageArray.toString(), listType);
                  if (langdatalist.size() > 0) {
                    LocalDB
                      .getInstance(getActivity())
                      .insertAllMultiLanguage(langdatalist);
                  }

                  if (object.has("overlay_images")) {
                    JSONArray previewUrlArray = object.getJSONArray(
                      "overlay_images"
                    );
                    for (int i2 = 0; i2 < previewUrlArray.length(); i2++) {
                      FeatureIcon previewUrls = new Gson()
                        .fromJson(
                          previewUrlArray.get(i2).toString(),
                          FeatureIcon.class
                        );
                      previewUrlList.add(previewUrls);
                    }
                  }
                  // Feature icons go first. Pass 1 starts the preview pass itself when
                  // previewUrlList is non-empty, so previews are only started directly here when
                  // there are no feature icons.
                  if (featureIconsArrayList.size() > 0) {
                    AssignedCasesFragment.this.featureIconsArrayList =
                      new ArrayList<>();
                    fticons = 0;
                    featureIconSync(
                      createCase,
                      featureIconsArrayList,
                      1
                    );
                  } else if (
                    previewUrlList != null && previewUrlList.size() > 0
                  ) {
                    AssignedCasesFragment.this.featureIconsArrayList =
                      new ArrayList<>();
                    fticons = 0;
                    featureIconSync(
                      createCase,
                      previewUrlList,
                      2
                    );
                  } else {
                    checkCaseIdExists(createCase, 0);
                  }
                }
              } catch (Exception e) {
                e.printStackTrace();
                try {
                  // Any error in the later steps is shown in an alert titled "Login".
                  new Validation()
                    .alertMessageDialog(
                      getActivity(),
                      "Login",
                      e.getMessage()
                    );
                } catch (Exception ex) {
                  ex.printStackTrace();
                }
              } finally {
                dismissDialogInternal();
              }
            } else if (status == 90) {
              dismissDialogInternal();
              Utility.forceLogoutAlert(
                getActivity(),
                object.getString("popup_header"),
                object.getString("popup_description")
              );
            } else {
              Utility.apiErrorStatusRes(getActivity(), status, object);
              dismissDialogInternal();
            }
          } catch (Exception e) {
            e.printStackTrace();
            dismissDialogInternal();
          }
        }

        @Override
        public void onFailure(String res) {
          if (getActivity() != null) {
            new Validation()
              .showErrorAlert("Alert!", res, getActivity(), null, null);
            dismissDialogInternal();
          }
        }
      });
  }

    /**
     * The first call of a pass creates and shows the dialog with pmsg and maxcnt. Later calls only
     * set the progress to cnt.
     */
    void showFeatureIconDialog(String pmsg, int maxcnt, int cnt) {
        try {
            if (progressDialogFeatureIcon == null) {
                progressDialogFeatureIcon = new ProgressDialog_Custom(getActivity(), R.style.ProgressDialog);
                progressDialogFeatureIcon.setwidth();
                progressDialogFeatureIcon.setMessage(pmsg, "imagecnt");
                progressDialogFeatureIcon.setMax(maxcnt);
                progressDialogFeatureIcon.setProgress(0);
                progressDialogFeatureIcon.show();
            } else {
                progressDialogFeatureIcon.setProgress(cnt);
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Set to null after dismissal, so the next pass builds a new dialog with its own maximum.
     */
    void dismissFeatureIconDialog() {
        try {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if ((progressDialogFeatureIcon != null) && progressDialogFeatureIcon.isShowing()) {
                progressDialogFeatureIcon.dismiss();
                progressDialogFeatureIcon = null;
            }
        } catch (Exception er) {
            er.printStackTrace();
        }
    }

    /**
     * Downloads image_path one item at a time. Each call increments fticons and fetches item
     * fticons - 1, and a response either stores the icon and recurses or, for the last item,
     * finishes the pass. Example with 3 icons: calls fetch indexes 0, 1 and 2, and after the third
     * success fticons equals 3, so the collected icons are inserted, the dialog closes and the
     * next step runs.
     */
    void featureIconSync(CreateCase createCase, ArrayList<FeatureIcon> image_path, int from) {
        try {
            Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Continue|Get Template|Sync template and icons", createCase.getCase_id() + "|" + createCase.getTemplate_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Progress shows the count before the increment, so 3 icons show 0, 1 and 2.
        showFeatureIconDialog(from == 1 ? "Syncing icons.." : "Syncing preview icons..", image_path.size(), fticons);
        fticons++;
        RetrofitClient.getInstance().getImageFromUrl(getActivity(), image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] res) {
                // A counter reset to 0 means this response is no longer handled.
                if (fticons != 0) {
                    if (fticons < image_path.size()) {
                        FeatureIcons icons = new FeatureIcons();
                        icons.setImageurl(image_path.get(fticons - 1).getValue());
                        icons.setImage(res);
                        icons.setFromscreen("internal");
                        // Pass 1 icons are stored with type "overlay" and pass 2 icons with type
                        // "preview". All are marked as from the "internal" screen.
                        icons.setType(from == 1 ? "overlay" : "preview");
                        icons.setIcon_id("" + image_path.get(fticons - 1).getId());
                        featureIconsArrayList.add(icons);
                        featureIconSync(createCase, image_path, from);
                    } else {
                        if (fticons == image_path.size()) {
                            FeatureIcons icons = new FeatureIcons();
                            icons.setImageurl(image_path.get(fticons - 1).getValue());
                            icons.setIcon_id("" + image_path.get(fticons - 1).getId());
                            icons.setImage(res);
                            icons.setType(from == 1 ? "overlay" : "preview");
                            icons.setFromscreen("internal");
                            featureIconsArrayList.add(icons);
                        }
                        if (featureIconsArrayList.size() > 0) {
                            // All icons of the pass are inserted in one batch.
                            LocalDB.getInstance(getActivity()).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                        }
                        dismissFeatureIconDialog();
                        // After pass 1 the preview pass starts if there are previews. Otherwise,
                        // and after pass 2, the case goes to checkCaseIdExists(createCase, 0).
                        if (from == 1) {
                            if (previewUrlList.size() > 0) {
                                featureIconsArrayList = new ArrayList<>();
                                fticons = 0;
                                featureIconSync(createCase, previewUrlList, 2);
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
            public void onFailure(String error) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    // A failed download before the last item is skipped and the next one is
                    // fetched. A failure on the last item ends the pass with whatever was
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
                                checkCaseIdExists(createCase, 0);
                            }
                        } else {
                            checkCaseIdExists(createCase, 0);
                        }
                    }
                }
            }
        });
    }


    /*Update Appointment Date*/
    public void updateAppointmentDate(int position, ArrayList<AssignedCases> appointmentDateArrayList, String remark, String appointmentDate, int from, Dialog alert_dialog) {
        // Sends the new appointment for the case at position in the list field. On status 1 the
        // row in the passed list takes the server's time and is redrawn, the message is shown and
        // the stored copy is updated. The sheet is closed in finally or on failure. The from
        // argument is not read.
        showProgressDialogInternal("Rescheduling Appointment...", 0);
        HashMap<String, String> apiParam = new HashMap<>();
        apiParam.put("employee_id", Pref.getIn().getEmp_id());
        apiParam.put("action", getString(R.string.appointment_update));
        apiParam.put("case_id", assignedCases.get(position).getCase_id());
        apiParam.put("appointment_datetime", appointmentDate);
        apiParam.put("remarks", remark);
        RetrofitClient.getInstance().apiCall(getActivity(), apiParam, false, new APIResponse() {
            @Override
            public void onSuccess(String success) {
                try {
                    JSONObject job = new JSONObject(success);
                    int statusres = job.getInt("status");
                    if (statusres == 1) {
                        JSONObject job2 = job.getJSONObject("data");
                        AssignedCases assign = appointmentDateArrayList.get(position);
                        assign.setAppointmentDateTime(job2.getString("appointment_datetime"));
                        appointmentDateArrayList.set(position, assign);
                        casesAdapter.notifyItemChanged(position);
                        alertMessageDialog(getString(R.string.schedule_appointment), job.getString("msg"));
                        updateAppointmentDateInLocalDB(assign.getAppointmentDateTime(), assign.getCase_id());
                    } else {
                        // Non-1 statuses go to this class's apiErrorStatusRes, not Utility's.
                        apiErrorStatusRes(getActivity(), statusres, job);
                    }
                } catch (Exception e) {
                    new Validation().alertMessageDialog(getActivity(), getString(R.string.reschedule_appointment), e.getMessage());
                } finally {
                    dismissDialogInternal();
                    if (getActivity() != null && alert_dialog != null && alert_dialog.isShowing()) {
                        alert_dialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(String error_msg) {
                if (getActivity() != null) {
                    if (alert_dialog != null && alert_dialog.isShowing()) {
                        alert_dialog.dismiss();
                    }
                    new Validation().showErrorAlert(getString(R.string.reschedule_appointment), error_msg, getActivity(), null, null);
                    dismissDialogInternal();
                }
            }
        });
    }

    /**
     * Updates the stored copy's appointment only when the case has a stored row. Any error is
     * ignored.
     */
    private void updateAppointmentDateInLocalDB(String appointmentDatetime, String case_id) {
        try {
            CreateCase createCaseObject = LocalDB.getInstance(requireActivity()).getDb().meltevelDao().getCaseByCaseid(case_id, Pref.getIn().getEmp_id());
            if (createCaseObject != null) {
                LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseAppointment(case_id, appointmentDatetime);
            }
        } catch (Exception e) {
            // the local copy is optional; failures are ignored
        }
    }

    /*Update Payment Info*/
    public void updatePaymentInfo(int position, ArrayList<AssignedCases> paymentInfoList, HashMap<String, String> paymentParams, int from) {
        // from 1 requests a new payment link, and from 2 records an offline payment with mode and
        // remarks. Status 1 and status 29 both copy the server's order, payment id, mobile and
        // status into the row and redraw it. Status 29 also shows the server details.
        showProgressDialogInternal(from == 1 ? getString(R.string.assignedc_resend_payment_link) + "..." : getString(R.string.updating_payment_info), 0);
        HashMap<String, String> apiParam = new HashMap<>();
        apiParam.put("employee_id", Pref.getIn().getEmp_id());
        apiParam.put("payment_id", paymentParams.get("payment_id"));
        apiParam.put("payment_mobile", paymentParams.get("mobile"));
        apiParam.put("order_id", paymentParams.get("order_id"));
        apiParam.put("case_id", paymentParams.get("case_id"));
        if (from == 2) {
            apiParam.put("action", getResources().getString(R.string.update_payment_status));
            apiParam.put("payment_mode", paymentParams.get("payment_mode"));
            apiParam.put("remarks", paymentParams.get("remarks"));
        } else {
            apiParam.put("action", getResources().getString(R.string.request_payment_link));
        }
        RetrofitClient.getInstance().apiCall(getActivity(), apiParam, false, new APIResponse() {
            @Override
            public void onSuccess(String success) {
                try {
                    JSONObject job = new JSONObject(success);
                    int statusres = job.getInt("status");
                    if (statusres == 1) {
                        JSONObject job2 = job.getJSONObject("data");
                        AssignedCases assign = paymentInfoList.get(position);
                        assign.setOrder_id(job2.getString("order_id"));
                        assign.setPayment_id(job2.getString("payment_id"));
                        assign.setPayment_mobile(job2.getString("payment_mobile"));
                        assign.setPayment_status(job2.getString("payment_status"));
                        assign.setPayment_status_id(job2.getInt("payment_status_id"));
                        paymentInfoList.set(position, assign);
                        casesAdapter.notifyItemChanged(position);
                        Toast.makeText(getActivity(), job.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        if (statusres == 29) {
                            new Validation().alertMessageDialog(getActivity(), getString(R.string.payment_info), job.getString("details"));
                            JSONObject job2 = job.getJSONObject("data");
                            AssignedCases assign = paymentInfoList.get(position);
                            assign.setOrder_id(job2.getString("order_id"));
                            assign.setPayment_id(job2.getString("payment_id"));
                            assign.setPayment_mobile(job2.getString("payment_mobile"));
                            assign.setPayment_status(job2.getString("payment_status"));
                            assign.setPayment_status_id(job2.getInt("payment_status_id"));
                            paymentInfoList.set(position, assign);
                            casesAdapter.notifyItemChanged(position);
                        } else if (statusres == 90) {
                            Utility.forceLogoutAlert(getActivity(), job.getString("popup_header"), job.getString("popup_description"));
                        } else {
                            apiErrorStatusRes(getActivity(), statusres, job);
                        }
                    }
                } catch (Exception e) {
                    new Validation().alertMessageDialog(getActivity(), getString(R.string.payment_info), e.getMessage());
                } finally {
                    dismissDialogInternal();
                }
            }

            @Override
            public void onFailure(String error_msg) {
                if (getActivity() != null) {
                    new Validation().showErrorAlert(getString(R.string.payment_info), error_msg, getActivity(), null, null);
                    dismissDialogInternal();
                }
            }
        });
    }

    /**
     * Status 3 shows the details as the title and a validation description as the message. The
     * loop keeps only the last one, so of two errors the second is shown. Any other status shows
     * the details under the generic alert title.
     */
    public void apiErrorStatusRes(Context context, int statusres, JSONObject job) {
        if (getActivity() == null) {
            return;
        }
        Validation valid = new Validation();
        if (statusres == 3) {
            JSONObject jsonObject;
            try {
                String msgs = job.getString("details");
                jsonObject = job.getJSONObject("validationErrors");
                JSONArray job2 = jsonObject.getJSONArray("validationerror");
                String msgerror = "";
                for (int ik = 0; ik < job2.length(); ik++) {
                    JSONObject josin = job2.getJSONObject(ik);
                    msgerror = josin.getString("description");
                }
                valid.alertMessageDialog(context, msgs, msgerror);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                valid.alertMessageDialog(context, context.getString(R.string.alert_title), job.getString("details"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Photo pager sheet for the captured rejection photos, with dots below it. The pager height is
     * the screen width divided by 1.33. Example: 1080 px wide gives 812 px.
     */
    public void zoomImage() {
        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bgv_sliding_dialgo);
        LinearLayout close = alert_dialog.findViewById(R.id.ll_close);
        ViewPager imag = alert_dialog.findViewById(R.id.car_image_pager);
        zoom_activity = alert_dialog.findViewById(R.id.zoom_activity);
        dot_layout = alert_dialog.findViewById(R.id.big_pager_dots);
        alert_dialog.show();

        int screenWidthPixels = getResources().getDisplayMetrics().widthPixels;
        float screenWidthDP = (float) screenWidthPixels;
        double heightRatioForImage = 1.33;
        int heightForPrefferedPic = (int) (screenWidthDP / heightRatioForImage);
        ViewGroup.LayoutParams params = imag.getLayoutParams();
        params.height = heightForPrefferedPic;
        // Keeps two pages on each side of the current one in memory.
        imag.setOffscreenPageLimit(2);
        imag.setAdapter(new SlidingImageAdapter(getActivity(), files));
        // The start page comes from the activity's intent extra "pos" and defaults to 0.
        imag.setCurrentItem(getActivity().getIntent().getIntExtra("pos", 0));
        addimage(getActivity().getIntent().getIntExtra("pos", 0));
        close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });

        imag.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Rebuilds the dots so the selected page is the red one.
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
     * Rebuilds one dot per photo, red for page po and white for the others. Example: 3 photos with
     * po 1 give white, red, white.
     */
    public void addimage(int po) {
        LayoutInflater inflater = getLayoutInflater();
        dot_layout.removeAllViews();
        if (files != null) {
            View view;
            ImageView image;
            for (int i = 0; i < files.size(); i++) {
                view = inflater.inflate(R.layout.dotedimageview, null);
                image = view.findViewById(R.id.dotedimage);
                if (i == po) {
                    image.setBackgroundResource(R.drawable.pagerindicator_red);
                } else {
                    image.setBackgroundResource(R.drawable.pagerindicator_white);
                }
                // Each dot's id is its page index.
                image.setId(i);
                dot_layout.addView(view);
            }
        }
    }

    /**
     * Binds rows from the assignedCases field. Every listener captures its row index, so taps act
     * on whatever row is at that index when tapped.
     */
    private class AssignedCaseAdapter extends RecyclerView.Adapter<CasesHolder> {

        @NonNull
        @Override
        public CasesHolder onCreateViewHolder(@NonNull final ViewGroup viewGroup, int i) {

            return new CasesHolder(getLayoutInflater().inflate(R.layout.item_assigned_cases, viewGroup, false));
        }

        @SuppressLint({"SetTextI18n", "RecyclerView"})
        @Override
        public void onBindViewHolder(final CasesHolder holder, @SuppressLint("RecyclerView") final int position) {
            try {
                // Gives the Continue button id position + 10000 and the progress bar id position +
                // 8000, so updateProgress can find them. Example: row 2 uses 10002 and 8002.
                holder.btn_continue.setId(position+10000);
                holder.progressbar.setId(position+8000);
                holder.progressbar.setVisibility(View.GONE);
                holder.imgEyeView.setVisibility(View.VISIBLE);
                holder.caselabel.setText(getString(R.string.assignedc_caseid));
                holder.vehicle_name.setText(assignedCases.get(position).getMmv());
                if (assignedCases.get(position).getSecondary_case_id().equalsIgnoreCase("")){
                    holder.txt_case_id.setText(assignedCases.get(position).getCase_id());
                }else{
                    holder.txt_case_id.setText(assignedCases.get(position).getSecondary_case_id());
                }

                // The appointment row is hidden when the appointment schedule setting in Pref is
                // "n".
                if(Pref.getIn().getAppointment_schedule().equalsIgnoreCase("n")){
                    holder.appointment_ll.setVisibility(View.GONE);
                }else{
                    holder.appointment_ll.setVisibility(View.VISIBLE);
                    if (assignedCases.get(position).getAppointmentDateTime() != null && !assignedCases.get(position).getAppointmentDateTime().equalsIgnoreCase("")){
                        String input = "";
                        // Format 5 is split on spaces. Index 0 is parsed as the day, and indexes
                        // 1, 3 and 4 follow it in the label, while index 2 is not shown.
                        String[] dateTimeArr = Utility.formattedDateTime(assignedCases.get(position).getAppointmentDateTime(), 5).split(" ");
                        int day1 = Integer.parseInt(dateTimeArr[0].trim());
                        // Days 1, 21 and 31, 2 and 22, and 3 and 23 get their own suffix. Every
                        // other day gets "th", e.g. 12 becomes "12th".
                        switch (day1) {
                            case 1:
                            case 21:
                            case 31:
                                input = dateTimeArr[0]+"st";
                                break;
                            case 2:
                            case 22:
                                input = dateTimeArr[0]+"nd";
                                break;
                            case 3:
                            case 23:
                                input = dateTimeArr[0]+"rd";
                                break;
                            default:
                                input = dateTimeArr[0]+"th";
                                break;
                        }
                        holder.tvAppointmentTitle.setVisibility(View.VISIBLE);
                        holder.tvAppointmentDateTime.setText(input + " " + dateTimeArr[1]+" "+dateTimeArr[3] + " " + dateTimeArr[4]);
                    }else{
                        holder.tvAppointmentDateTime.setText(getString(R.string.schedule_appointment));
                        holder.tvAppointmentTitle.setVisibility(View.GONE);
                    }
                }

                holder.appointment_ll.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        rescheduleAppointment(position,assignedCases);
                    }
                });

                holder.txt_customer_name.setText(assignedCases.get(position).getCp_name());
                holder.txt_mobile_number.setText(assignedCases.get(position).getCp_mobile());
                holder.txt_reg_no.setText(assignedCases.get(position).getReg_no());
                holder.createdDate.setText(AppConstants.getDateByCustomFormat(assignedCases.get(position).getCreated_date(),"dd-MM-yyyy hh:mm a"));
                if (!assignedCases.get(position).getRejection_note().equalsIgnoreCase("")){
                    holder.txt_regected_note.setVisibility(View.VISIBLE);
                    holder.txt_regected_note.setText(assignedCases.get(position).getRejection_note());
                }else{
                    holder.txt_regected_note.setVisibility(View.GONE);
                }

                // Flag 1 shows the accept button. Otherwise the trip start date is shown when
                // there is one.
                if(assignedCases.get(position).getShow_accept_case_button() ==1){
                    holder.ll_start_trip.setVisibility(View.VISIBLE);
                    holder.btn_start_trip.setEnabled(true);
                    holder.trip_date_ll.setVisibility(View.GONE);
                }else{
                    if (assignedCases.get(position).getTrip_started_on().equalsIgnoreCase("")){
                        holder.trip_date_ll.setVisibility(View.GONE);
                    }else{
                        holder.trip_date_ll.setVisibility(View.VISIBLE);
                        holder.tripDate.setText(AppConstants.getDateByCustomFormat(assignedCases.get(position).getTrip_started_on(),"dd-MM-yyyy hh:mm a"));
                    }
                    holder.ll_start_trip.setVisibility(View.GONE);
                    holder.btn_start_trip.setEnabled(false);
                }

                if (assignedCases.get(position).getPayment_status_id()==0){
                    holder.ll_amnt_req.setVisibility(View.VISIBLE);
                    holder.txt_payment_req.setText(getString(R.string.amount)+assignedCases.get(position).getPayment_status());
                } else {
                    holder.ll_amnt_req.setVisibility(View.VISIBLE);
                    holder.txt_payment_req.setText(getString(R.string.amount)+assignedCases.get(position).getPayment_status());
                }

                // The payment menu is hidden when there is no fee or when payment_status_id is 1.
                if(assignedCases.get(position).getTotal_fee().equals("") ||assignedCases.get(position).getPayment_status_id()==1){
                    holder.imgMenu.setVisibility(View.GONE);
                }else{
                    holder.imgMenu.setVisibility(View.VISIBLE);
                }

                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.ic_upload_bg);
                options.error(R.drawable.ic_upload_bg);
                options.diskCacheStrategy(DiskCacheStrategy.NONE);
                options.skipMemoryCache(true);

                holder.txt_mobile_number.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + assignedCases.get(position).getCp_mobile()));
                            startActivity(callIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.cv_call.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + assignedCases.get(position).getCp_mobile()));
                            startActivity(callIntent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // An empty load model leaves the ic_upload_bg drawable from options as the
                // thumbnail.
                Glide.with(getActivity()).applyDefaultRequestOptions(options).load("").into(holder.imgCar);

                // A case waiting in the sync queue cannot be continued or rejected. Its button
                // shows the queued label.
                if (caseList.contains(assignedCases.get(position).getCase_id())) {
                    holder.btn_continue.setText(getString(R.string.assignedc_queued_upload));
                    holder.btn_continue.setEnabled(false);
                    holder.btn_continue.setVisibility(View.VISIBLE);
                    holder.btn_continue.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    holder.reject_case.setVisibility(View.INVISIBLE);
                    holder.reject_case.setEnabled(false);
                } else {
                    // With the reject flow set to "y", reject is offered unless the stored copy of
                    // the case has reached step 3.
                    if (Pref.getIn().getFe_reject_flow().toLowerCase().equalsIgnoreCase("y")) {
                        CreateCase createCase = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseByCaseid(assignedCases.get(position).getCase_id(),Pref.getIn().getEmp_id());
                        if (createCase!=null && createCase.getSteps().equalsIgnoreCase("3")){
                            holder.reject_case.setVisibility(View.INVISIBLE);
                            holder.reject_case.setEnabled(false);
                        }else {
                            holder.reject_case.setVisibility(View.VISIBLE);
                            holder.reject_case.setEnabled(true);
                        }
                    } else {
                        holder.reject_case.setVisibility(View.INVISIBLE);
                        holder.reject_case.setEnabled(false);
                    }
                    holder.btn_continue.setText(getString(R.string.assignedc_continue));
                    holder.btn_continue.setEnabled(true);
                    holder.btn_continue.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow_next_small,0);
                    holder.btn_continue.setVisibility(View.VISIBLE);
                }
                // Continue builds a CreateCase from the row and sends it into checkCaseIdExists
                // with code 2, or through the icon sync alert while IconSyncService runs.
                holder.btn_continue.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        try {
                            itemPosition = position;
                            try {
                                Utility.eventTrack(getActivity(),"AssignedCases","Assigned Case|Continue",""+assignedCases.get(position).getCase_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            /*Check start trip is required or not*/
                            if ((assignedCases.get(position).getStart_trip_mandatory()==1) && (assignedCases.get(position).getShow_accept_case_button()==1)) {
                                Toast.makeText(getActivity(), getString(R.string.assignedc_alert_msg), Toast.LENGTH_SHORT).show();
                            } else {
                                // A button already labelled "Submitting" blocks a second
                                // submission of the same case.
                                if (!holder.btn_continue.getText().toString().equalsIgnoreCase("Submitting")){
                                    viewContinue = holder.btn_continue;
                                    productSubTypeName=assignedCases.get(position).getProduct_sub_type_name();
                                    CreateCase cc = new CreateCase();
                                    cc.setShow_preview_image((assignedCases.get(position).isShow_preview_image() ? 1 : 0));
                                    cc.setPreview_image_timer(assignedCases.get(position).getPreview_image_timer());
                                    cc.setCase_id(assignedCases.get(position).getCase_id());
                                    // The name setters receive the same id values as the id
                                    // setters, as written.
                                    cc.setClient_id(assignedCases.get(position).getCho_id());
                                    cc.setClient_name(assignedCases.get(position).getCho_id());
                                    cc.setRo_id(assignedCases.get(position).getCro_id());
                                    cc.setRo_name(assignedCases.get(position).getCro_id());
                                    cc.setBo_id(assignedCases.get(position).getCbo_id());
                                    cc.setBo_name(assignedCases.get(position).getCbo_id());
                                    cc.setBm_id(assignedCases.get(position).getCbom_id());
                                    cc.setBm_name(assignedCases.get(position).getCbom_id());
                                    cc.setBe_id(assignedCases.get(position).getCbe_id());
                                    cc.setBe_name(assignedCases.get(position).getCbe_id());
                                    cc.setBusiness_id(assignedCases.get(position).getBusiness_type_id());
                                    cc.setBusiness_name(assignedCases.get(position).getBusiness_type_id());
                                    cc.setService_id(assignedCases.get(position).getService_type_id());
                                    cc.setService_name(assignedCases.get(position).getServiceTypeName());
                                    cc.setCp_name(assignedCases.get(position).getCp_name());
                                    cc.setCp_mobile(assignedCases.get(position).getCp_mobile());
                                    cc.setVehicle_location(assignedCases.get(position).getVehicle_location());
                                    cc.setReg_num(assignedCases.get(position).getReg_no());
                                    cc.setProduct_id(assignedCases.get(position).getProduct_type_id());
                                    cc.setProduct_sub_type_id(assignedCases.get(position).getProduct_sub_type_id());
                                    cc.setProduct_name(assignedCases.get(position).getProductTypeName());
                                    cc.setMake(assignedCases.get(position).getAsset_make());
                                    cc.setMake_id(assignedCases.get(position).getAsset_make());
                                    cc.setModel(assignedCases.get(position).getAsset_model());
                                    cc.setModel_id(assignedCases.get(position).getAsset_model());
                                    cc.setVariant_name(assignedCases.get(position).getAsset_variant());
                                    cc.setVariant_id(assignedCases.get(position).getAsset_variant());
                                    cc.setTemplate_id(assignedCases.get(position).getTemplate_id());
                                    cc.setProposer_name(assignedCases.get(position).getProposer_name());
                                    cc.setQc_template_id(assignedCases.get(position).getQc_template_id());
                                    cc.setOffline_id(assignedCases.get(position).getCase_auto_id());
                                    cc.setSecondary_case_id(assignedCases.get(position).getSecondary_case_id());
                                    cc.setRetake(assignedCases.get(position).getRetake());
                                    cc.setTemplate_data("");
                                    cc.setField_values(assignedCases.get(position).getField_values());
                                    cc.setCat_id("");
                                    cc.setCat_name("");
                                    cc.setMmv_name(assignedCases.get(position).getMmv());
                                    cc.setStatus("1");
                                    cc.setImg_status("n");
                                    cc.setUser_id(Pref.getIn().getEmp_id());
                                    cc.setCreated_source(assignedCases.get(position).getCreated_source());
                                    cc.setAssigned_flag("1");
                                    cc.setC_date(AppConstants.getDateByCustomFormat(assignedCases.get(position).getCreated_date(),"dd-MM-yyyy HH:mm:ss"));
                                    cc.setU_date(Utility.getCurrentDate());
                                    cc.setBypass_screen2(assignedCases.get(position).getBypass_screen2());
                                    cc.setAppointmentDateTime(assignedCases.get(position).getAppointmentDateTime());
                                    cc.setCase_fee(getCaseFee(AssignedCasesFragment.this.assignedCases.get(position)));
                                    cc.setFee_payment_mode(assignedCases.get(position).getPayment_mode());

                                    // Payment mode "1" marks the case as already paid, and any
                                    // other mode as unpaid.
                                    if (assignedCases.get(position).getPayment_mode().equalsIgnoreCase("1")){
                                        cc.setCase_payment_done("y");
                                    }else {
                                        cc.setCase_payment_done("n");
                                    }

                                    // A server screen of "screen_1" or empty starts at step 1 with
                                    // screen 2 pending. Any other screen starts at step 2.
                                    if (assignedCases.get(position).getScreen().equalsIgnoreCase("screen_1") || assignedCases.get(position).getScreen().equalsIgnoreCase("")) {
                                        cc.setSteps("1");
                                        cc.setScreen_1_flag(false);
                                        cc.setScreen_2_flag(true);
                                    } else{
                                        cc.setSteps("2");
                                        cc.setScreen_1_flag(false);
                                        cc.setScreen_2_flag(false);
                                    }
                                    cc.setScreen_3_flag(true);
                                    cc.setScreen_4_flag(true);
                                    if (IconSyncService.isServiceRunning){
                                        iconSyncalert(cc);
                                    }else {
                                        checkCaseIdExists(cc,2);
                                    }
                                }else {
                                    Toast.makeText(getActivity(), getString(R.string.already_submitted_msg_1)+" "+(Pref.getIn().getCaseName().equalsIgnoreCase("") ? getString(R.string.case_text) : Pref.getIn().getCaseName())+" "+getString(R.string.already_submitted_msg_2), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Needs a connection and a row still at this index. If tracking runs for another
                // case, the user is asked first, otherwise tracking starts and the case is
                // accepted.
                holder.btn_start_trip.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (assignedCases != null && assignedCases.size() != 0) {
                            Utility.eventTrack(getActivity(),"AssignedCases","Assigned Cases |Strart Trip Button Click",""+assignedCases.get(position).getCase_id());
                        }
                        if (Utility.checkInternetConnection(requireActivity())) {
                            // The index may be past the end after rows were removed, so it is
                            // checked first.
                            if(position<assignedCases.size()){
                                String caseId = assignedCases.get(position).getCase_id();
                                if (Utility.isMyServiceRunning(requireActivity(), LocationUpdateService.class) && !Pref.getIn().getLocationUpdateCaseId().equals(caseId)) {
                                    startLocationUpdateServiceForNewCaseAlertDialog(position, caseId, null);
                                } else {
                                    startLocationUpdateService(position, caseId, null);
                                }
                            }

                        }
                    }
                });
                holder.imgEyeView.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (assignedCases != null && assignedCases.size() != 0) {
                            Utility.eventTrack(getActivity(),"AssignedCases","Assigned Cases |Vehicle name info text click",""+assignedCases.get(position).getCase_id());
                        }
                        if (position<assignedCases.size()){
                            showUserDetails(assignedCases.get(position));
                        }
                    }
                });
                // A plain listener, so the menu has no double-click guard.
                holder.imgMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPaymentDialog(position,assignedCases);
                    }
                });

                holder.reject_case.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Rejection needs a connection. Offline, serviceParams is called and a
                        // toast is shown.
                        if (Utility.checkInternetConnection(getActivity())) {
                            if (assignedCases != null && assignedCases.size() != 0) {
                                Utility.eventTrack(getActivity(),"AssignedCases","Assigned Cases |Reject Button Click",""+assignedCases.get(position).getCase_id());
                            }
                            rejectCase(position);
                        }else {
                            Utility.serviceParams(getActivity());
                            Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only payment mode "2" has a case fee, and every other mode returns "". "Rs." is a regex
         * whose dot matches any character. Example: "Rs. 500" becomes " 500" and is trimmed to
         * "500".
         */
        private String getCaseFee(AssignedCases assignedCases){
            String fee = "";
            try{
                if (assignedCases.getPayment_mode().equalsIgnoreCase("2")){
                    if (assignedCases.getTotal_fee().contains("Rs.")){
                        fee = assignedCases.getTotal_fee().replaceAll("Rs.","").trim();
                    }else{
                        fee = assignedCases.getTotal_fee().trim();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return fee;
        }

        @Override
        public int getItemCount() {
            // The count always reflects the shared list, so changes to assignedCases show after a
            // notify.
            return assignedCases.size();
        }

        /**
         * Case-insensitive linear search over the rows that returns the first match, or -1 when
         * the case is not listed.
         */
        public int getItemPosition(String case_id) {
            for (int i = 0; i < getItemCount(); i++) {
                if (case_id.equalsIgnoreCase(assignedCases.get(i).getCase_id())) {
                    return i;
                }
            }
            return -1;
        }

    }

    /**
     * Holds the views of one item_assigned_cases row, looked up once when the holder is created.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        ImageView imgCar;
        TextView caselabel, vehicle_name, txt_customer_name, txt_case_id, txt_mobile_number, txt_reg_no, createdDate,
                txt_regected_note, tripDate, txt_payment_req;
        MaterialButton btn_continue, btn_start_trip, reject_case,btn_stop_tracking;
        CardView cv_call;
        LinearLayout trip_date_ll, ll_start_trip, ll_amnt_req, appointment_ll;
        TextView tvAppointmentTitle, tvAppointmentDateTime;
        ImageView imgEyeView, imgMenu;
        ProgressBar progressbar;

        public CasesHolder(View itemView) {
            super(itemView);
            caselabel = (TextView) itemView.findViewById(R.id.caselabel);
            vehicle_name = (TextView) itemView.findViewById(R.id.vehicle_name);
            txt_customer_name = (TextView) itemView.findViewById(R.id.txt_customer_name);
            txt_case_id = (TextView) itemView.findViewById(R.id.txt_case_id);
            txt_mobile_number = (TextView) itemView.findViewById(R.id.txt_mobile_number);
            txt_reg_no = (TextView) itemView.findViewById(R.id.txt_reg_no);
            createdDate = (TextView) itemView.findViewById(R.id.createdDate);
            btn_continue = (MaterialButton) itemView.findViewById(R.id.btn_continue);
            btn_start_trip = (MaterialButton) itemView.findViewById(R.id.btn_start_trip);
            txt_regected_note = (TextView) itemView.findViewById(R.id.txt_regected_note);
            tripDate = (TextView) itemView.findViewById(R.id.tripDate);
            trip_date_ll = (LinearLayout) itemView.findViewById(R.id.trip_date_ll);
            ll_start_trip = (LinearLayout) itemView.findViewById(R.id.ll_start_trip);
            txt_payment_req = (TextView) itemView.findViewById(R.id.txt_amnt_req);
            ll_amnt_req = (LinearLayout) itemView.findViewById(R.id.ll_amnt_req);
            reject_case = (MaterialButton) itemView.findViewById(R.id.reject_case);
            tvAppointmentDateTime = itemView.findViewById(R.id.tvAppointmentDateTime);
            tvAppointmentTitle = itemView.findViewById(R.id.tvAppointmentTitle);
            imgEyeView = itemView.findViewById(R.id.imgEyeView);
            imgMenu = itemView.findViewById(R.id.imgMenu);
            appointment_ll = itemView.findViewById(R.id.appointment_ll);
            cv_call = itemView.findViewById(R.id.cv_call);
            imgCar = itemView.findViewById(R.id.thumb);
            progressbar = itemView.findViewById(R.id.progressbar);
            btn_stop_tracking = itemView.findViewById(R.id.btn_stop_tracking);
        }
    }
}
