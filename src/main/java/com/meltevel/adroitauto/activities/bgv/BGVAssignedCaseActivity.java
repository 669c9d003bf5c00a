/*
 * Lists the background-verification cases assigned to the signed-in employee, loaded from the
 * server a page at a time, and lets the user accept, reject, mark as insufficient or continue each
 * case. getSyncCases first reads the cases queued locally for upload, so their rows can be shown
 * as queued, and then requests page 1 through get_assignedCases; scrolling to the end asks for
 * further pages. Tapping Continue runs a chain. getTemplate reads the template from the local
 * database and passes the case to checkCaseIdExists. That method resumes a saved local draft at
 * its step, deletes a redo draft and rebuilds it, or inserts a new draft through createCase. When
 * no template is stored locally, get_templates downloads one and featureIconSync fetches its icons
 * one by one before the chain continues. The case list, its parallel popup-info list and the flags
 * loading, scrollFlag, apiFlag and calFlag are fields shared by all these callbacks.
 */
package com.meltevel.adroitauto.activities.bgv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.db.models.BGVCreateCase;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.MultiLanguage;
import com.meltevel.adroitauto.db.models.Table_Cases;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.fragments.OfflineFragment;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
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
import org.json.JSONException;
import org.json.JSONObject;

public class BGVAssignedCaseActivity extends BaseActivity implements UpdateDataCall {
    /**
     * Static handle to the most recently created instance, assigned in onCreate.
     */
    public static BGVAssignedCaseActivity bgvAssignedCaseActivity;
    /**
     * getSyncCases sets both flags to true, and they return to false when the list request answers
     * or the local read fails. calFlag stops onCreate and onNewIntent from starting a second sync
     * while one runs, and apiFlag does the same for updateData().
     */
    boolean apiFlag, calFlag;
    RecyclerView recyclerView;
    AssignedCaseAdapter casesAdapter;
    /**
     * Parallel to assignedCasesPopUpInfo on the next line: entry i there holds the popup_info JSON
     * array string for case i, or "[]" when the server sent none. Every add or remove has to touch
     * both lists at the same index, or showUserDetails shows another case's details.
     */
    List<BGVCreateCase> assignedCases = new ArrayList<>();
    List<String> assignedCasesPopUpInfo = new ArrayList<>();
    TextView no_data_txt;
    LinearLayout rl_nodata;
    /**
     * One-based page number sent as the "page" parameter. getSyncCases and onNewIntent reset it to
     * 1, and the scroll listener increments it before each further request.
     */
    int pageNo = 1;
    /**
     * True from the start of a list request until its response or failure arrives; the scroll
     * listener sends no new page while it is set.
     */
    boolean loading = false;
    /**
     * Once true, scrolling no longer requests pages. It is set by a short or empty page and by a
     * failed request, and only getSyncCases clears it.
     */
    boolean scrollFlag = false;
    ProgressBar progressBar;
    LinearLayoutManager layoutManager;
    /**
     * Local draft row that checkCaseIdExists found for the tapped case, or null. deleteAllImages
     * reads its rowid to locate the draft's media folder.
     */
    BGVCreateCase createCaseList;
    /**
     * Template JSON of the case being opened. getTemplate or get_templates fill it, and the
     * draft-building code rewrites it with the case's field values merged in.
     */
    String template_data = "";
    /**
     * Maps a feature id, as a string, to the FieldValues parsed from a case's field_values JSON.
     * It is replaced whenever a non-empty field_values string is parsed.
     */
    HashMap<String, FieldValues> fieldValuesHashMap = new HashMap<>();
    /**
     * Collects each downloaded icon during the recursive featureIconSync run until the last one
     * arrives, when the whole list is stored at once.
     */
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    /**
     * Row id returned by the local insert in createCase. It also names the draft's media folder,
     * folder_<rowid>.
     */
    long rowid;
    /**
     * Counts the icon requests started in the current sync, so fticons - 1 is the index of the
     * icon being fetched. get_templates resets it to 0.
     */
    int fticons;
    /**
     * Created by the first showFeatureIconDialog call of a sync and set back to null on dismiss,
     * so the next sync builds a new dialog with its own maximum.
     */
    ProgressDialog_Custom progressDialogFeatureIcon;
    TemplateData templateData;
    /**
     * Case ids of the locally queued cases read by getSyncCases; rows whose id is in this list
     * show a disabled "queued upload" button. rowList on the next line receives the matching
     * initial row ids in the same order.
     */
    List<String> caseList = new ArrayList<>();
    List<String> rowList = new ArrayList<>();
    List<Table_Cases> table_cases;
    View child = null;
    String template_data1 = "";
    /**
     * templateData1 and template_data1 on the line above are used only by getTemplateData, apart
     * from the template fields that drive the Continue chain.
     */
    TemplateData templateData1;
    /**
     * Continue button of the row last tapped while its case was accepted. checkCaseIdExists
     * changes its text to "submitting" when it starts a background submit for a step "4" draft.
     */
    MaterialButton viewContinue;
    /**
     * Image rows that deleteCaseImages reads for one case and passes on to deleteAllImages.
     */
    List<CaseImages> caseImagesArrayList = null;

    @Override
    protected int getLayoutResourceId() {
        // The stored locale is applied each time the layout id is requested, and again in
        // onResume, so strings loaded for the screen follow the language chosen in the app.
        LocaleManager.setLocale(BGVAssignedCaseActivity.this);
        return R.layout.activity_in_progress;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LocaleManager.setLocale(BGVAssignedCaseActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the screen is reopened on an existing instance. It resets paging and replaces
        // the case list with a new empty list; the adapter reads the outer field directly, so the
        // next bind sees the new list.
        super.onNewIntent(intent);
        pageNo = 1;
        assignedCases = new ArrayList<>();
        Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "BGV Assigned Cases Screen", "");
        if (Utility.checkInternetConnection(BGVAssignedCaseActivity.this)) {
            // When calFlag is still true, a sync started earlier is running, so no second one is
            // started.
            if (!calFlag)
                getSyncCases();
        } else {
            // Without a connection no list is requested: Utility.serviceParams is called and a
            // short toast tells the user to go online.
            Utility.serviceParams(BGVAssignedCaseActivity.this);
            Toast.makeText(BGVAssignedCaseActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocationUpdates locationUpdates = new LocationUpdates(BGVAssignedCaseActivity.this);
        bgvAssignedCaseActivity = this;
        header.setText(getString(R.string.assignedc_cases));
        OfflineFragment.context = null;
        ExpressFragment.context = null;
        com.meltevel.adroitauto.activities.bgv.fragments.OfflineFragment.context = null;
        recyclerView = findViewById(R.id.recycler_view);
        rl_nodata = findViewById(R.id.rl_nodata);
        no_data_txt = findViewById(R.id.error);
        progressBar = findViewById(R.id.load_progress_submitted_cases);
        // Tints the bottom paging spinner red. MULTIPLY blends the colour into the drawable's
        // existing pixels.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.txt_red), PorterDuff.Mode.MULTIPLY);

        // Same start as in onNewIntent: sync queued cases and load page 1 when online, otherwise
        // call serviceParams and show the no-internet toast.
        if (Utility.checkInternetConnection(BGVAssignedCaseActivity.this)) {
            if (!calFlag)
                getSyncCases();
        } else {
            Utility.serviceParams(BGVAssignedCaseActivity.this);
            Toast.makeText(BGVAssignedCaseActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Three checks gate the next request. loading is true while a page is in flight.
                // The list must not be empty, which also keeps layoutManager from being read
                // before the first page has created it. scrollFlag is set once a page comes back
                // short or empty, or a request fails.
                if (!loading) {
                    if (assignedCases.size() > 0) {
                        if (!scrollFlag) {
                            int visibleItemCount = layoutManager.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            // For example, with 5 rows visible and the first visible at position
                            // 15, 5 + 15 = 20 reaches a total of 20 items, so page 2 becomes page
                            // 3 only after the user scrolls to the last row.
                            if (visibleItemCount + (layoutManager.findFirstVisibleItemPosition()) >= totalItemCount) {
                                pageNo++;
                                get_assignedCases("" + pageNo);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * from 0 always shows the full-screen loader, which single-case actions use. from 1 is the
     * list load: page 1 gets the full loader, and later pages only show the small spinner under
     * the list so the rows stay usable. Any exception is printed and ignored.
     */
    void showProgressDialogInternal(String msg, int from) {
        try {
            if (from == 0)
                Utility.showProgressDialog_Loader(BGVAssignedCaseActivity.this, msg, "");
            else {
                if (pageNo == 1) {
                    Utility.showProgressDialog_Loader(BGVAssignedCaseActivity.this, msg, "");
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void dismissDialogInternal() {
        try {
            // Both the loader and the paging spinner are hidden together, whichever one was shown.
            // Nothing is touched once the activity is finishing.
            if (!isFinishing()) {
                Utility.dismissDialog_Loader(BGVAssignedCaseActivity.this);
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Get Template
    public void getTemplate(BGVCreateCase createCase) {
        // Reads the template for the case's template_id on an io thread into the templateData
        // field and handles the result on the main thread. A found template fills template_data
        // and calls checkCaseIdExists with from 0, which builds a draft from that JSON. A missing
        // template calls it with from 1, which leads to get_templates downloading one.
        Completable.fromAction(() -> {
            templateData = LocalDB.getInstance(BGVAssignedCaseActivity.this).getDb().meltevelDao().getTemplate(createCase.getTemplate_id());
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (templateData != null) {
                            template_data = templateData.getTemplate_json();
                            try {
                                checkCaseIdExists(createCase, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            checkCaseIdExists(createCase, 1);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed local read shows the exception message as a toast, and the
                        // Continue chain stops here.
                        Toast.makeText(BGVAssignedCaseActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Starts a full reload. It resets paging and scrolling, marks a sync as running, then reads on
     * an io thread the queued cases of this employee for the current user kind ("bgv" or
     * "normal"). On the main thread it records their ids, and after that requests page 1.
     */
    public void getSyncCases() {
        pageNo = 1;
        scrollFlag = false;
        apiFlag = true;
        calFlag = true;
        caseList = new ArrayList<>();
        // New lists are made before the read so the ids of an earlier sync do not carry over into
        // caseList.
        table_cases = new ArrayList<>();
        Completable.fromAction(() -> {
            table_cases = LocalDB.getInstance(BGVAssignedCaseActivity.this).getDb().meltevelDao().getAllSynCases(Pref.getIn().getEmp_id(),Pref.getIn().isBGVVuser()?"bgv":"normal");
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        if (table_cases != null && table_cases.size() > 0) {
                            for (int i = 0; i < table_cases.size(); i++) {
                                caseList.add(table_cases.get(i).getCase_id());
                                rowList.add(table_cases.get(i).getCase_initial_rowid());
                            }
                        } else {
                            // No queued cases left: MyService.isServiceRunning is set to false and
                            // serviceParams is called with the extra argument 1.
                            MyService.isServiceRunning = false;
                            Utility.serviceParams(BGVAssignedCaseActivity.this, 1);
                        }
                        // The page request is skipped when the database read finishes after the
                        // user has already left the screen.
                        if(!isFinishing())
                            get_assignedCases("" + pageNo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed read clears both flags so that a later onNewIntent or
                        // updateData can start a sync again; no page is requested.
                        apiFlag = false;
                        calFlag = false;
                    }
                });

    }

    public void get_assignedCases(String pageNo) {
        // Set before anything else so the scroll listener cannot send a second request for the
        // same page while this one is in flight.
        loading = true;
        // Page "1" starts from an empty list. Both parallel lists are cleared and the adapter is
        // told at once, so old rows vanish before the reload.
        if (pageNo.equalsIgnoreCase("1")) {
            assignedCases.clear();
            assignedCasesPopUpInfo.clear();
            if (casesAdapter != null)
                casesAdapter.notifyDataSetChanged();
        }
        showProgressDialogInternal(getString(R.string.assignedc_loading), 1);
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.bgv_assignedcases));
        map.put("page", pageNo);


        // The third argument is false here and in the other list and action calls, while
        // caseServed passes true; its meaning lies in RetrofitClient.
        RetrofitClient.getInstance().apiCall(BGVAssignedCaseActivity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                apiFlag = false;
                calFlag = false;
                loading = false;
                try {
                    JSONObject job = new JSONObject(res);
                    // Status 1 means data, 90 forces a logout, and any other value is treated as
                    // an error. Keys missing from the response throw and land in the outer catch,
                    // which only hides the loaders.
                    int status = job.getInt("status");
                    String details = job.getString("details");
                    if (status == 1) {
                        try {
                            JSONArray jsonArray = job.getJSONArray("cases");
                            if (jsonArray.length() > 0) {
                                // A page of fewer than 20 cases is taken as the last one. With
                                // exactly 20 the next page is still requested when the user
                                // reaches the bottom; with 13, scrolling stops loading.
                                if (jsonArray.length() < 20) {
                                    scrollFlag = true;
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jObject = jsonArray.getJSONObject(i);
                                    BGVCreateCase bgvcc_template = new BGVCreateCase();
                                    // Every case object has to carry template_data. Without it
                                    // getString throws, the inner catch shows an error alert, and
                                    // cases added earlier from this page stay in the list.
                                    bgvcc_template.setTemplate_data(jsonArray.getJSONObject(i).getString("template_data"));

                                    // Gson maps the whole case object onto BGVCreateCase, so field
                                    // names in the response have to match that model.
                                    BGVCreateCase bgvCreateCase = new Gson().fromJson(jsonArray.get(i).toString(), BGVCreateCase.class);

                                    // Keeps the popup list aligned with assignedCases. Cases
                                    // without popup_info get an empty JSON array, so
                                    // showUserDetails adds no extra rows for them.
                                    if(jObject.has("popup_info"))
                                        assignedCasesPopUpInfo.add(jObject.getString("popup_info"));
                                    else
                                        assignedCasesPopUpInfo.add("[]");

                                    assignedCases.add(bgvCreateCase);
                                }
                                // Page 1 builds a new layout manager and adapter. Later pages only
                                // notify the existing adapter. Because layoutManager is first
                                // created here, the scroll listener checks that the list is
                                // non-empty before reading it.
                                if (pageNo.equals("1")) {
                                    layoutManager = new LinearLayoutManager(getApplicationContext());
                                    recyclerView.setLayoutManager(layoutManager);
                                    casesAdapter = new AssignedCaseAdapter();
                                    recyclerView.setAdapter(casesAdapter);
                                } else {
                                    casesAdapter.notifyDataSetChanged();
                                }

                                dismissDialogInternal();
                            } else {
                                // An empty page ends paging. The no-cases message appears only
                                // when nothing was loaded at all; an empty page 3 after 40 rows
                                // leaves the list as it is.
                                scrollFlag = true;
                                if (assignedCases.size() == 0) {
                                    if (casesAdapter != null)
                                        casesAdapter.notifyDataSetChanged();
                                    rl_nodata.setVisibility(View.VISIBLE);
                                    no_data_txt.setText(getString(R.string.no_cases));
                                }
                                dismissDialogInternal();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogInternal();
                            new Validation().showErrorAlert(getString(R.string.home_assigned), e.getMessage(), BGVAssignedCaseActivity.this, null, null);
                        }
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                    } else if (status == 90) {
                        dismissDialogInternal();
                        if (progressBar.isShown()) {
                            progressBar.setVisibility(View.GONE);
                        }
                        // Status 90 signs the user out, using the popup title and text sent by the
                        // server.
                        Utility.forceLogoutAlert(BGVAssignedCaseActivity.this, job.getString("popup_header"), job.getString("popup_description"));
                    } else {
                        // Any other status keeps rows already loaded on screen and shows the
                        // no-cases placeholder only when the list is empty.
                        if (assignedCases.size() != 0) {
                            rl_nodata.setVisibility(View.GONE);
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
            public void onFailure(String res) {
                // A failed request clears the sync flags and sets scrollFlag. Automatic paging
                // therefore stays off until the next getSyncCases, and the server's message is
                // shown in an alert.
                apiFlag = false;
                calFlag = false;
                scrollFlag = true;
                loading = false;
                new Validation().showErrorAlert(getString(R.string.home_assigned), res, BGVAssignedCaseActivity.this, null, null);
                dismissDialogInternal();
                if (progressBar.isShown()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void updateData(String case_id) {
        // Removes the row for a case id from both parallel lists. An unknown id gives position -1,
        // and a missing adapter gives a null reference; in both cases the exception is caught and
        // the list stays as it was.
        try {
            if(!isFinishing()) {
                int pos = casesAdapter.getItemPosition(case_id);
                assignedCases.remove(pos);
                assignedCasesPopUpInfo.remove(pos);
                casesAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateData() {
        try {
            if(!isFinishing()) {
                if (!apiFlag)
                    getSyncCases();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateProgress(int max, int progress, String case_id, String text, int rowid) {
        // Finds the row's button and spinner through the ids set in onBindViewHolder, position +
        // 10000 and position + 8000. Only rows that are currently bound have views with those ids,
        // so for off-screen rows findViewById returns null and nothing changes.
        try {
            if(!isFinishing()) {
                if (casesAdapter != null) {
                    MaterialButton btn_continue = null;
                    ProgressBar progressBar = null;
                    if (casesAdapter.getItemPosition(case_id) != -1) {
                        btn_continue = findViewById(casesAdapter.getItemPosition(case_id) + 10000);
                        progressBar = findViewById(casesAdapter.getItemPosition(case_id) + 8000);
                    }
                    if (btn_continue != null) {
                        // An empty text shows the progress counter instead, for example progress 3
                        // and max 7 gives the uploading-media label followed by " (3/7)". Any
                        // other text replaces the label as given.
                        btn_continue.setText(text.equalsIgnoreCase("") ? (getString(R.string.offline_uploading_media) + " (" + progress + "/" + max + ")") : text);
                        btn_continue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // On Info Icon click show details
    public void showUserDetails(int position, final BGVCreateCase assignedCaseDao) {
        // Builds an expanded, non-draggable bottom sheet of label/value rows. The first row is the
        // sub-service type when it is non-empty; then each entry of the case's popup_info array
        // adds a row. The position must be valid in assignedCasesPopUpInfo.
        LocaleManager.setLocale(BGVAssignedCaseActivity.this);
        BottomSheetDialog alert_dialog = new BottomSheetDialog(BGVAssignedCaseActivity.this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.setContentView(R.layout.lead_details_alert);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        LinearLayout main_layout = alert_dialog.findViewById(R.id.main_layout);
        LinearLayout ll = alert_dialog.findViewById(R.id.ll);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);

        if(!assignedCaseDao.getSub_service_type_name().equals("")) {
            View view = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
            TextView txt_head = view.findViewById(R.id.txt_head);
            TextView txt_value = view.findViewById(R.id.txt_value);
            txt_head.setText(getString(R.string.bgv_sub_service_type));
            txt_value.setText(assignedCaseDao.getSub_service_type_name());
            main_layout.addView(view);
        }

        try {
            // Each entry needs a "name" and a value at value.co.value, as in
            // {"name":…,"value":{"co":{"value":…}}}. A malformed entry stops the loop, but rows
            // added before it are still shown.
            String jsonArray_str = assignedCasesPopUpInfo.get(position);
            JSONArray jsonArray = new JSONArray(jsonArray_str);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);

                View view = getLayoutInflater().inflate(R.layout.lead_detail_item, null);
                TextView txt_head = view.findViewById(R.id.txt_head);
                TextView txt_value = view.findViewById(R.id.txt_value);
                txt_value.setText(jobj.getJSONObject("value").getJSONObject("co").getString("value"));
                // The English label is shown as sent; for other languages it is looked up with
                // Utility.getLanguageText in the "Features" group.
                if (Pref.getIn().getLang().equalsIgnoreCase("en")) {
                    txt_head.setText("" + jobj.getString("name"));
                } else {
                    txt_head.setText(Utility.getLanguageText(BGVAssignedCaseActivity.this, jobj.getString("name"), "Features"));
                }
                main_layout.addView(view);

            }
            } catch(JSONException e){
                e.printStackTrace();
            }
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        // show() is skipped once the activity is finishing, because a dialog cannot be attached to
        // a window that is going away.
        if(!(BGVAssignedCaseActivity.this).isFinishing()) {
            alert_dialog.show();
        }
    }

    public void getTemplateData(AssignedCases assignedCases, LinearLayout ll_details) {
        // Reads the template matching the case's template id, cho id and product sub type id on an
        // io thread. Then, for each feature in screen_2.values[].features[], it looks up that
        // feature's id in the case's field_values JSON and appends a label/value row to ll_details
        // when the value is non-empty.
        Completable.fromAction(() -> {
            templateData1 = LocalDB.getInstance(BGVAssignedCaseActivity.this).getDb().meltevelDao().getTemplate(assignedCases.getTemplate_id(), assignedCases.getCho_id(), assignedCases.getProduct_sub_type_id());
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (templateData1 != null) {
                            template_data1 = templateData1.getTemplate_json();
                        }

                        // Rows are built only when the case has field values and a template string
                        // is available.
                        if (assignedCases.getField_values() != null && !assignedCases.getField_values().equals("") && !template_data1.equals("")) {
                            try {
                                JSONObject jsonObject = new JSONObject(template_data1);
                                JSONArray values = jsonObject.getJSONObject("screen_2").getJSONArray("values");
                                for (int i = 0; i < values.length(); i++) {
                                    JSONArray features = values.getJSONObject(i).getJSONArray("features");
                                    for (int j = 0; j < features.length(); j++) {
                                        // field_values has to contain a key for every feature id
                                        // in the template. A missing key throws, and the single
                                        // catch around both loops then skips all remaining
                                        // features.
                                        JSONObject jsonObject1 = new JSONObject(assignedCases.getField_values());
                                        Features features1 = new Gson().fromJson(jsonObject1.getString(features.getJSONObject(j).getString("id")), Features.class);
                                        View view = (BGVAssignedCaseActivity.this).getLayoutInflater().inflate(R.layout.view_layout, null);
                                        TextView txt_head = view.findViewById(R.id.txt_head);
                                        TextView txt_value = view.findViewById(R.id.txt_value);
                                        txt_head.setText("" + features.getJSONObject(j).getString("name"));
                                        txt_value.setText("" + features1.getValue());
                                        if (!features1.getValue().equals("")) {
                                            ll_details.addView(view);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(BGVAssignedCaseActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }


    // Api Call For Case Served
    public void caseServed(CreateCase createCase, int pos) {
        // Reports the case as served. Status 1 changes nothing on screen. Status 19 shows the
        // server's details in alertSyncDialog, and other statuses go through
        // Utility.apiErrorStatusRes.
        HashMap<String, String> map = new HashMap<>();
        map.put("case_id", createCase.getCase_id());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.caseserved));
        RetrofitClient.getInstance().apiCall(BGVAssignedCaseActivity.this, map, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                JSONObject job = null;
                // If the body is not valid JSON, status stays 0 and the generic error branch below
                // handles it.
                int status = 0;
                try {
                    job = new JSONObject(res);
                    status = job.getInt("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (status != 1) {
                    if (status == 19) {
                        try {
                            alertSyncDialog(getString(R.string.alert), job.getString("details"), pos, createCase);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            new Validation().showErrorAlert(getString(R.string.case_served), e.getMessage(), BGVAssignedCaseActivity.this, null, null);
                        }
                    } else {
                        Utility.apiErrorStatusRes(BGVAssignedCaseActivity.this, status, job);
                    }
                }
            }

            @Override
            public void onFailure(String res) {
                new Validation().showErrorAlert(getString(R.string.case_served), res, BGVAssignedCaseActivity.this, null, null);
            }
        });
    }

    public void alertSyncDialog(String title, String message, int pos, CreateCase createCase) {
        // Shows a message dialog with an OK button. The close button and OK button only dismiss
        // it.
        Bt_Dialog alert_dialog = new Bt_Dialog(BGVAssignedCaseActivity.this);
        alert_dialog.setdata(false, title, message, "", getResources().getString(R.string.ok));
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();

            }
        });

        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                (alert_dialog).dismiss();

            }
        });
        if(!(BGVAssignedCaseActivity.this).isFinishing()) {
            alert_dialog.show();
        }
    }


    // Delete Offline case and media file
    public void deleteOfflineCase(BGVCreateCase createCase, int from) {
        // Deletes, on an io thread, the case's stored locations, its BGV case row and its row in
        // the cases table; the last two are limited to the current employee. It then moves on to
        // deleteCaseImages. An error ends the chain without any message.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(BGVAssignedCaseActivity.this).getDb()
                        .meltevelDao()
                        .deleteCaseLocations(createCase.getCase_id());

                LocalDB.getInstance(BGVAssignedCaseActivity.this).getDb()
                        .meltevelDao()
                        .deleteBGVCaseByCaseId(createCase.getCase_id(), Pref.getIn().getEmp_id());

                LocalDB.getInstance(BGVAssignedCaseActivity.this).getDb()
                        .meltevelDao()
                        .deleteCaseFromCasesTable(createCase.getCase_id(), Pref.getIn().getEmp_id());

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        deleteCaseImages(createCase, from);

                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });

    }

    // Get all images of case
    public void deleteCaseImages(BGVCreateCase createCase, int from) {
        // Loads the image rows of the case on an io thread into caseImagesArrayList, then passes
        // them to deleteAllImages on the main thread.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                caseImagesArrayList = LocalDB.getInstance(BGVAssignedCaseActivity.this).getDb().meltevelDao().getCaseImages(createCase.getCase_id());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        deleteAllImages(caseImagesArrayList, createCase, from);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    // Delete all images of case from storage and local DB
    void deleteAllImages(final List<CaseImages> caseImagesArrayList, BGVCreateCase createCase, int from) {
        // The folder is taken from createCaseList, which must already hold the local draft. That
        // holds on this path because only checkCaseIdExists starts it, and only when a draft was
        // found.
        final String folderPath = getFilesDir() + "/BGV/onlineflow/folder_" + createCaseList.getRowid();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (caseImagesArrayList != null){
                    for (int i = 0; i < caseImagesArrayList.size(); i++) {
                        // Each image file is removed by its stored path first, then any files left
                        // in the draft folder, and then the folder. File.delete removes only empty
                        // directories, so this order matters.
                        File fdelete = new File(caseImagesArrayList.get(i).getImage_path());
                        if (fdelete.exists()) {
                            fdelete.delete();
                        }
                    }
                    if (new File(folderPath).exists()) {
                        File subDir = new File(folderPath);
                        File[] files = subDir.listFiles();
                        if (files.length > 0) {
                            for (int file_len = 0; file_len < files.length; file_len++) {
                                if (files[file_len].exists()) {
                                    files[file_len].delete();
                                }
                            }
                        }
                        subDir.delete();
                    }

                }
                // A second check removes the folder when the image list was null and the block
                // above was skipped.
                if (new File(folderPath).exists()) {
                    File subDir = new File(folderPath);
                    subDir.delete();
                }
                // The image rows are deleted only after the files, so a failure while deleting
                // files leaves the rows in place and ends the chain.
                LocalDB.getInstance(BGVAssignedCaseActivity.this).getDb().meltevelDao().deleteAllCaseImages(createCase.getCase_id());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CompletableObserver() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // from 0 rebuilds the draft from the template held in template_data; any
                        // other value downloads the template again through get_templates.
                        if (from == 0) {
                            if (!createCase.getField_values().equalsIgnoreCase("")) {
                                fieldValuesHashMap = new Gson().fromJson(createCase.getField_values(), new TypeToken<HashMap<String, FieldValues>>() {
                                }.getType());
                            }

                            try {
                                JSONObject jsonObject = new JSONObject(template_data);
                                JSONArray values = jsonObject.getJSONObject("screen_2").getJSONArray("values");
                                for (int i = 0; i < values.length(); i++) {

                                    JSONArray features = values.getJSONObject(i).getJSONArray("features");
                                    for (int j = 0; j < features.length(); j++) {
                                        Features features1 = new Gson().fromJson(features.get(j).toString(), Features.class);

                                        // Fills each template feature with the stored answer for
                                        // its id, for example id 12 with {"12":{"value":"abc"}}
                                        // gets "abc". Features without an entry get "". Each
                                        // feature is written back in place in the same array.
                                        features1.setValue(fieldValuesHashMap.get("" + features1.getId()) != null ? fieldValuesHashMap.get("" + features1.getId()).getValue() : "");
                                        features.put(j, new JSONObject(new Gson().toJson(features1)));
                                    }
                                    jsonObject.getJSONObject("screen_2").getJSONArray("values").getJSONObject(i).put("features", features);

                                }
                                template_data = jsonObject.toString();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The rebuilt draft is marked as not having passed screen 1 before it
                            // is inserted by createCase.
                            createCase.setScreen_1_flag(false);

                            createCase.setTemplate_data(template_data);
                            createCase(createCase);
                        } else {
                            get_templates(createCase);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    // Check whether the case exists in local DB
    public void checkCaseIdExists(BGVCreateCase createCase, int from) {
        // Looks up, on an io thread, the local draft for this case id and employee. On the main
        // thread a draft with redo "1" is deleted and rebuilt. Otherwise its steps value picks
        // where to resume: "1" opens step 2, "2" opens step 3, "3" opens step 2 as "screen4", and
        // "4" submits in the background. Other step values do nothing.
        Completable.fromAction(() -> {
            createCaseList = LocalDB.getInstance(getApplicationContext()).getDb()
                    .meltevelDao()
                    .getBGVCaseByCaseid(createCase.getCase_id(),Pref.getIn().getEmp_id());
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        if (createCaseList != null) {
                            // Redo takes precedence over steps, so a draft marked for redo never
                            // resumes at its saved step.
                            if (createCaseList.getRedo().equalsIgnoreCase("1")) {
                                deleteOfflineCase(createCase, from);

                            } else if (createCaseList.getSteps().equalsIgnoreCase("1")) {
                                Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases", "BGV Assigned Cases|  Continue Click | Screen 2",createCaseList.getCase_id());
                                // Resumes at step 2 with the saved template, field values and
                                // screen-1 flag, and marks the caller as "assign".
                                Intent intent = new Intent(BGVAssignedCaseActivity.this, BGVNewCaseStep2Activity.class);
                                intent.putExtra("template_id", createCaseList.getTemplate_id());
                                intent.putExtra("template_data", createCaseList.getTemplate_data());
                                intent.putExtra("case_id", createCaseList.getCase_id());
                                intent.putExtra("rowid", createCaseList.getRowid());
                                intent.putExtra("fromscreen", "assign");
                                intent.putExtra("field_values", createCaseList.getField_values());
                                intent.putExtra("screen1_flag", createCaseList.isScreen_1_flag());
                                intent.putExtra("field_values_new", createCaseList.getField_values_new());
                                startActivity(intent);
                            } else if (createCaseList.getSteps().equalsIgnoreCase("2")) {
                                Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases", "BGV Assigned Cases|  Continue Click | Screen 3",createCaseList.getCase_id());
                                Intent intent = new Intent(BGVAssignedCaseActivity.this, BGVNewCaseStep3Activity.class);
                                intent.putExtra("field_values", createCaseList.getField_values());
                                intent.putExtra("field_values_new", createCaseList.getField_values_new());
                                intent.putExtra("template_id", createCaseList.getTemplate_id());
                                intent.putExtra("template_data", createCaseList.getTemplate_data());
                                intent.putExtra("case_id", createCaseList.getCase_id());
                                intent.putExtra("rowid", createCaseList.getRowid());
                                intent.putExtra("screen1_flag", createCaseList.isScreen_1_flag());
                                intent.putExtra("screen2_flag", createCaseList.isScreen_2_flag());
                                startActivity(intent);
                            } else if (createCaseList.getSteps().equalsIgnoreCase("3")) {
                                Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases", "BGV Assigned Cases|  Continue Click | Screen 4",createCaseList.getCase_id());
                                // Step "3" also opens the step 2 activity, with fromscreen
                                // "screen4" and the flags for screens 1 to 3.
                                Intent intent = new Intent(BGVAssignedCaseActivity.this, BGVNewCaseStep2Activity.class);
                                intent.putExtra("template_id", createCaseList.getTemplate_id());
                                intent.putExtra("template_data", createCaseList.getTemplate_data());
                                intent.putExtra("case_id", createCaseList.getCase_id());
                                intent.putExtra("rowid", createCaseList.getRowid());
                                intent.putExtra("fromscreen", "screen4");
                                intent.putExtra("field_values", createCaseList.getField_values());
                                intent.putExtra("field_values_new", createCaseList.getField_values_new());
                                intent.putExtra("screen1_flag", createCaseList.isScreen_1_flag());
                                intent.putExtra("screen2_flag", createCaseList.isScreen_2_flag());
                                intent.putExtra("screen3_flag", createCaseList.isScreen_3_flag());
                                startActivity(intent);
                            } else if (createCaseList.getSteps().equalsIgnoreCase("4")) {
                                // A finished draft is handed to SaveOffline.callTable_Cases when
                                // online, and the tapped row's button changes to "submitting".
                                // Offline, only serviceParams and a toast run.
                                if (Utility.checkInternetConnection(BGVAssignedCaseActivity.this)) {
                                    viewContinue.setText(getString(R.string.submitting));
                                    SaveOffline.callTable_Cases(BGVAssignedCaseActivity.this, createCaseList.getCase_id(), "" + createCaseList.getRowid());
                                    Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases", "BGV Assigned Cases|  Continue Click | Background Submit",createCaseList.getCase_id());
                                } else {
                                    Utility.serviceParams(BGVAssignedCaseActivity.this);
                                    Toast.makeText(BGVAssignedCaseActivity.this, getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                                }
                            }

                        }else {
                            // No local draft: from 0 builds one from template_data, which is the
                            // same merge as in deleteAllImages, while from 1 still lacks a
                            // template and downloads it.
                            if (from == 0) {
                                if (!createCase.getField_values().equalsIgnoreCase("")) {
                                    fieldValuesHashMap = new Gson().fromJson(createCase.getField_values(), new TypeToken<HashMap<String, FieldValues>>() {
                                    }.getType());
                                }

                                try {
                                    String templte = template_data;
                                    JSONObject jsonObject = new JSONObject(templte);
                                    JSONArray values = jsonObject.getJSONObject("screen_2").getJSONArray("values");
                                    for (int i = 0; i < values.length(); i++) {

                                        JSONArray features = values.getJSONObject(i).getJSONArray("features");
                                        for (int j = 0; j < features.length(); j++) {
                                            Features features1 = new Gson().fromJson(features.get(j).toString(), Features.class);

                                            features1.setValue(fieldValuesHashMap.get("" + features1.getId()) != null ? fieldValuesHashMap.get("" + features1.getId()).getValue() : "");
                                            features.put(j, new JSONObject(new Gson().toJson(features1)));
                                        }
                                        jsonObject.getJSONObject("screen_2").getJSONArray("values").getJSONObject(i).put("features", features);

                                    }
                                    template_data = jsonObject.toString();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                createCase.setScreen_1_flag(false);

                                createCase.setTemplate_data(template_data);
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

    // Insert case in local DB
    public void createCase(BGVCreateCase createCase) {
        // Logs the event, inserts the draft on an io thread, keeps the new row id and creates
        // folder_<rowid> under files/BGV/onlineflow. This is the folder deleteAllImages later
        // removes. Then it opens the next screen on the main thread.
        Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases", "BGV Assigned Cases|  Continue Click | Case inserted",createCase.getCase_id());
        Completable.fromAction(() -> {
            rowid = LocalDB.getInstance(this).getDb().meltevelDao().insertBGVCase(createCase);
            if (!new File(getFilesDir() + "/BGV/onlineflow/folder_" + rowid).exists()) {
                new File(getFilesDir() + "/BGV/onlineflow/folder_" + rowid).mkdirs();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // steps was set by the Continue click: "1" for a case still on screen_1 or
                        // with no screen, which opens step 2; any other value opens step 3. Both
                        // pass the new row id as an int.
                        if (createCase.getSteps().equals("1")) {
                            Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases", "BGV Assigned Cases|  Continue Click | Screen 2",createCase.getCase_id());
                            createCase.setRowid((int) rowid);
                            Intent intent = new Intent(getApplicationContext(), BGVNewCaseStep2Activity.class);
                            intent.putExtra("template_id", createCase.getTemplate_id());
                            intent.putExtra("template_data", createCase.getTemplate_data());
                            intent.putExtra("field_values", createCase.getField_values());
                            intent.putExtra("field_values_new", createCase.getField_values_new());
                            intent.putExtra("case_id", createCase.getCase_id());
                            intent.putExtra("rowid", (int) rowid);
                            intent.putExtra("fromscreen", "assign");
                            intent.putExtra("screen1_flag", false);
                            startActivity(intent);
                        } else {
                            Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases", "BGV Assigned Cases|  Continue Click | Screen 3",createCase.getCase_id());
                            createCase.setRowid((int) rowid);
                            Intent intent = new Intent(getApplicationContext(), BGVNewCaseStep3Activity.class);
                            intent.putExtra("template_id", createCase.getTemplate_id());
                            intent.putExtra("template_data", createCase.getTemplate_data());
                            intent.putExtra("field_values", createCase.getField_values());
                            intent.putExtra("field_values_new", createCase.getField_values_new());
                            intent.putExtra("case_id", createCase.getCase_id());
                            intent.putExtra("rowid", (int) rowid);
                            intent.putExtra("screen1_flag", false);
                            intent.putExtra("screen2_flag", false);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed insert shows a toast and opens no screen.
                        Toast.makeText(BGVAssignedCaseActivity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // Accept Reject Case
    public void acceptRejectCase(int position, String caseid, int from, String remarks) {
        // from 1 accepts the case and from 2 rejects it with remarks. Any other value sends
        // neither flag. The full-screen loader is shown at once and hidden in finally or on
        // failure.
        HashMap<String, String> map = new HashMap<>();
        if (from == 1) {
            showProgressDialogInternal(getString(R.string.accepting_case) + "....", 0);
            map.put("accept", "1");
        } else if (from == 2) {
            showProgressDialogInternal(getString(R.string.bgv_rejecting_case) + "....", 0);
            map.put("reject", "1");
            map.put("reject_remarks", remarks);
        }
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.bgv_fe_accept_case));
        map.put("case_id", caseid);

        RetrofitClient.getInstance().apiCall(BGVAssignedCaseActivity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject job = new JSONObject(res);
                    int status = job.getInt("status");
                    String details = job.getString("details");

                    if (status == 1) {
                        if (from == 1) {
                            // An accepted case gets fe_accepted "1" and only its row is rebound,
                            // which turns Accept into Continue.
                            assignedCases.get(position).setFe_accepted("1");
                            casesAdapter.notifyItemChanged(position);
                            Toast.makeText(BGVAssignedCaseActivity.this, details, Toast.LENGTH_SHORT).show();
                        } else {
                            assignedCases.get(position).setFe_accepted("2");
                            // A rejected case leaves both parallel lists. notifyItemRangeChanged
                            // rebinds the rows after it, because their click listeners and view
                            // ids were built from their old positions. For example, with 10 rows
                            // and position 3 rejected, rows 3 to 8 are rebound.
                            assignedCases.remove(position);
                            assignedCasesPopUpInfo.remove(position);
                            casesAdapter.notifyItemRemoved(position);
                            casesAdapter.notifyItemRangeChanged(position, assignedCases.size() - position);
                            alertMessageDialog("Alert!", details);
                        }

                    } else if (status == 90) {
                        Utility.forceLogoutAlert(BGVAssignedCaseActivity.this, job.getString("popup_header"), job.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(BGVAssignedCaseActivity.this, status, job);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogInternal();
                }
            }

            @Override
            public void onFailure(String res) {
                new Validation().showErrorAlert(getString(R.string.accepting_case), res, BGVAssignedCaseActivity.this, null, null);
                dismissDialogInternal();
            }
        });
    }

    /**
     * Opens a bottom sheet that can only be closed with its buttons. It asks for remarks
     * explaining why more details are needed and passes non-blank remarks to inSuffCaseSubmit. The
     * tracking call sits in a try, so an out-of-range position skips only the tracking.
     */
    public void inSuffCaseDialog(int position, String case_id) {
        try{
            Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|InSuff Case  Button Click|InSuff Case Dialog",assignedCases.get(position).getCase_id());
        }catch (Exception e){
            e.printStackTrace();
        }

        LocaleManager.setLocale(BGVAssignedCaseActivity.this);
        BottomSheetDialog alert_dialog = new BottomSheetDialog(BGVAssignedCaseActivity.this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setCancelable(false);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bt_dialog_insuff);
        EditText edt_remarks = alert_dialog.findViewById(R.id.edt_remarks);
        TextView txt_case_id = alert_dialog.findViewById(R.id.txt_case_id);
        TextView alert_title = alert_dialog.findViewById(R.id.alert_title);
        Button btn_ok = alert_dialog.findViewById(R.id.txt_ok);
        TextInputLayout tl_remark = alert_dialog.findViewById(R.id.tl_remark);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        Button btn_cancel = alert_dialog.findViewById(R.id.txt_cancel);

        txt_case_id.setText(case_id);
        alert_title.setText(getString(R.string.bgv_additional_dtl_required));

        edt_remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing clears the "enter remarks" error shown by a blank OK tap.
                tl_remark.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|InSuff Button Click|InSuff Case Dialog|Cancel Click",assignedCases.get(position).getCase_id());
            }
        });
        btn_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|InSuff Button Click|InSuff Case Dialog|Cancel Click",assignedCases.get(position).getCase_id());
            }
        });

        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|InSuff Button Click|InSuff Case Dialog|Ok Click",assignedCases.get(position).getCase_id());
                // Remarks made only of spaces count as empty; the text sent later is not trimmed.
                if (edt_remarks.getText().toString().trim().length() == 0) {
                    tl_remark.setError(getString(R.string.please_enter_remarks));
                } else {
                    alert_dialog.dismiss();
                    inSuffCaseSubmit(position, case_id, edt_remarks.getText().toString());
                }
            }
        });
        if(!(BGVAssignedCaseActivity.this).isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Sends the remarks for the case. Status 1 removes the row from both lists and rebinds the
     * rows after it, as a rejection does.
     */
    public void inSuffCaseSubmit(int position, String caseid, String remarks) {
        HashMap<String, String> map = new HashMap<>();
        showProgressDialogInternal(getString(R.string.myservice_submiting_case) + "...", 0);
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.bgv_insuff_submit_remarks));
        map.put("case_id", caseid);
        map.put("remarks", remarks);

        RetrofitClient.getInstance().apiCall(BGVAssignedCaseActivity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject job = new JSONObject(res);
                    int status = job.getInt("status");

                    if (status == 1) {
                        assignedCases.remove(position);
                        assignedCasesPopUpInfo.remove(position);
                        casesAdapter.notifyItemRemoved(position);
                        casesAdapter.notifyItemRangeChanged(position, assignedCases.size() - position);
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(BGVAssignedCaseActivity.this, job.getString("popup_header"), job.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(BGVAssignedCaseActivity.this, status, job);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    dismissDialogInternal();
                }
            }

            @Override
            public void onFailure(String res) {
                new Validation().showErrorAlert(getString(R.string.bgv_insuff_case_submit), res, BGVAssignedCaseActivity.this, null, null);
                dismissDialogInternal();
            }
        });
    }

    /**
     * Uses the same remarks sheet as the insufficient-details flow with a reject title. A
     * non-blank OK calls acceptRejectCase with from 2.
     */
    public void rejectCaseDialog(int position, String case_id) {
        try{
            Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|Reject Button Click|Reject Case Dialog",assignedCases.get(position).getCase_id());

        }catch (Exception e){
            e.printStackTrace();
        }

        LocaleManager.setLocale(BGVAssignedCaseActivity.this);
        BottomSheetDialog alert_dialog = new BottomSheetDialog(BGVAssignedCaseActivity.this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setCancelable(false);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bt_dialog_insuff);
        EditText edt_remarks = alert_dialog.findViewById(R.id.edt_remarks);
        TextView txt_case_id = alert_dialog.findViewById(R.id.txt_case_id);
        TextView alert_title = alert_dialog.findViewById(R.id.alert_title);
        Button btn_ok = alert_dialog.findViewById(R.id.txt_ok);
        TextInputLayout tl_remark = alert_dialog.findViewById(R.id.tl_remark);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        Button btn_cancel = alert_dialog.findViewById(R.id.txt_cancel);

        txt_case_id.setText(case_id);
        alert_title.setText(getString(R.string.bgv_reject_case));

        edt_remarks.addTextChangedListener(new TextWatcher() {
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

        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|Reject Button Click|Reject Case Dialog|Cancel Click",assignedCases.get(position).getCase_id());
            }
        });
        btn_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|Reject Button Click|Reject Case Dialog|Cancel Click",assignedCases.get(position).getCase_id());
            }
        });

        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|Reject Button Click|Reject Case Dialog|Ok Click",assignedCases.get(position).getCase_id());
                if (edt_remarks.getText().toString().trim().length() == 0) {
                    tl_remark.setError(getString(R.string.please_enter_remarks));
                } else {
                    alert_dialog.dismiss();
                    acceptRejectCase(position, case_id, 2, edt_remarks.getText().toString());
                }
            }
        });
        if(!(BGVAssignedCaseActivity.this).isFinishing()) {
            alert_dialog.show();
        }
    }

    //Get Template
    public void get_templates(final BGVCreateCase createCase) {
        // Downloads the templates that match the case's template, product sub type and client, and
        // stores them together with language data. If feature icons were sent, it syncs them
        // first; the chain then continues with checkCaseIdExists and from 0. fticons is reset so
        // that sync starts at the first icon.
        fticons = 0;
        showProgressDialogInternal(getString(R.string.loading_template_data), 0);
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.bgv_templates));
        map.put("template_id", createCase.getTemplate_id());
        map.put("product_sub_type_id", createCase.getProduct_sub_type_id());
        map.put("client_id", createCase.getCho_id());
        RetrofitClient.getInstance().apiCall(BGVAssignedCaseActivity.this, map, false, new APIResponse() {

            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject job = new JSONObject(res);
                    int status = job.getInt("status");
                    if (status == 1) {
                        try {
                            JSONArray jArray = job.getJSONArray("templates");
                            ArrayList<TemplateData> templateDataList = new ArrayList<>();

                            // Declared outside the loop, so an entry without product_sub_type_id
                            // takes the value of the previous entry that had one, or "" when none
                            // did.
                            String product_sub_type_id = "";
                            for (int i = 0; i < jArray.length(); i++) {
                                templateData = new TemplateData();
                                String template_id = jArray.getJSONObject(i).getString("template_id");
                                // qc_template_id is read as an int, so a value that is not numeric
                                // throws and ends the parsing.
                                String qc_temp_id = jArray.getJSONObject(i).getInt("qc_template_id") + "";
                                String cho_id = jArray.getJSONObject(i).getString("client_id");
                                String product_category_id = jArray.getJSONObject(i).getString("product_category_id");
                                String product_type_id = jArray.getJSONObject(i).getString("product_type_id");
                                if (jArray.getJSONObject(i).has("product_sub_type_id")) {
                                    product_sub_type_id = jArray.getJSONObject(i).getInt("product_sub_type_id") + "";
                                }
                                String service_type_id = jArray.getJSONObject(i).getString("service_type_id");
                                String business_type_id = jArray.getJSONObject(i).getString("business_type_id");

                                String template_json = jArray.getJSONObject(i).getString("template_json");
                                templateData.setTemplate_id(template_id);
                                templateData.setClient_id(cho_id);
                                templateData.setProduct_category_id(product_category_id);
                                templateData.setProduct_type_id(product_type_id);
                                templateData.setService_type_id(service_type_id);
                                templateData.setProduct_sub_type_id(product_sub_type_id);
                                templateData.setQc_template_id(qc_temp_id);
                                templateData.setBusiness_type_id(business_type_id);
                                templateData.setTemplate_json(template_json);
                                templateDataList.add(templateData);
                                // template_data ends up holding the JSON of the last template in
                                // the array, which is what checkCaseIdExists merges the field
                                // values into.
                                template_data=template_json;
                            }
                            if (templateDataList.size() > 0) {
                                LocalDB.getInstance(getApplicationContext()).insertAllTemplate(templateDataList,0);
                            } else {
                                new Validation().showErrorAlert(getString(R.string.bgv_template_data), job.getString("details"), BGVAssignedCaseActivity.this, null, null);
                                // With no templates the user sees the server's details and the
                                // chain stops. The finally block below still hides the loader.
                                return;
                            }
                            try {
                                JSONArray featureicons = job.getJSONArray("featureicons");
                                ArrayList<FeatureIcon> featureiconlst = new ArrayList<>();

                                for (int l = 0; l < featureicons.length(); l++) {
                                    FeatureIcon featureIcon = new Gson().fromJson(featureicons.get(l).toString(), FeatureIcon.class);
                                    // Icons with an empty URL are dropped before the sync, so the
                                    // icon count in the progress dialog counts only downloadable
                                    // icons.
                                    if (!featureIcon.getValue().equalsIgnoreCase("")) {
                                        featureiconlst.add(featureIcon);
                                    }
                                }
                                dismissDialogInternal();

                                ArrayList<MultiLanguage> arrayList = new ArrayList<>();
                                JSONArray language_data = job.getJSONArray("language_data");
                                Type type = new TypeToken<ArrayList<MultiLanguage>>() {
                                }.getType();
                                arrayList = new Gson().fromJson(language_data.toString(), type);
                                if (arrayList.size() > 0) {
                                    LocalDB.getInstance(getApplicationContext()).insertAllMultiLanguage(arrayList);
                                }

                                // from 0 is used after the download so that checkCaseIdExists
                                // builds the draft from the template just fetched, instead of
                                // asking for it again.
                                if (featureiconlst.size() > 0) {
                                    featureIconSync(createCase, featureiconlst);
                                } else {
                                    checkCaseIdExists(createCase, 0);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                new Validation().alertMessageDialog(BGVAssignedCaseActivity.this, getString(R.string.login_title), e.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            dismissDialogInternal();
                        }
                    } else if (status == 90) {
                        dismissDialogInternal();
                        Utility.forceLogoutAlert(BGVAssignedCaseActivity.this, job.getString("popup_header"), job.getString("popup_description"));
                    } else {
                        Utility.apiErrorStatusRes(BGVAssignedCaseActivity.this, status, job);
                        dismissDialogInternal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissDialogInternal();
                }

            }

            @Override
            public void onFailure(String res) {
                new Validation().showErrorAlert(getString(R.string.bgv_template_data), res, BGVAssignedCaseActivity.this, null, null);
                dismissDialogInternal();
            }
        });
    }

    // Show Sync Feature Icons dialog
    void showFeatureIconDialog(String msg, int count, int progress) {
        // The first call of a sync creates the dialog with count as its maximum and progress 0.
        // Later calls only update the progress, and msg and count are then ignored. Five icons
        // give the values 0, 1, 2, 3 and 4 before the dialog closes.
        try {
            if (progressDialogFeatureIcon == null) {
                progressDialogFeatureIcon = new ProgressDialog_Custom(BGVAssignedCaseActivity.this, R.style.ProgressDialog);
                progressDialogFeatureIcon.setwidth();
                progressDialogFeatureIcon.setMessage(msg, "imagecnt");
                progressDialogFeatureIcon.setMax(count);
                progressDialogFeatureIcon.setProgress(0);
                progressDialogFeatureIcon.show();
            } else {
                progressDialogFeatureIcon.setProgress(progress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Dismiss Sync Feature Icons Dialog
    void dismissFeatureIconDialog() {
        try {
            // Only a visible dialog is dismissed and the field cleared; if it was never shown, the
            // field keeps its value.
            if (!isFinishing() && progressDialogFeatureIcon != null && progressDialogFeatureIcon.isShowing()) {
                progressDialogFeatureIcon.dismiss();
                progressDialogFeatureIcon = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Feature Icons Sync
    void featureIconSync(final BGVCreateCase createCase, ArrayList<FeatureIcon> image_path) {
        // Downloads the icons one after another, each success calling this method again. fticons
        // is raised before each request, so fticons - 1 is the index just fetched. For 3 icons:
        // requests fetch indexes 0, 1 and 2; after the third, fticons equals 3, the list is stored
        // and checkCaseIdExists runs.
        Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|Feature Icon Syn",createCase.getCase_id());
        showFeatureIconDialog(getString(R.string.syncing_icons), image_path.size(), fticons);
        fticons += 1;
        RetrofitClient.getInstance().getImageFromUrl(BGVAssignedCaseActivity.this, image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] res) {
                if (fticons < image_path.size()) {
                    FeatureIcons fIcon = new FeatureIcons();
                    fIcon.setImageurl(image_path.get(fticons - 1).getValue());
                    fIcon.setImage(res);
                    fIcon.setFromscreen("internal");
                    fIcon.setIcon_id(image_path.get(fticons - 1).getId() + "");
                    featureIconsArrayList.add(fIcon);
                    featureIconSync(createCase, image_path);
                } else {
                    // The last icon is added here because the recursive branch above is taken only
                    // while more icons remain.
                    if (fticons == image_path.size()) {
                        FeatureIcons fIcon = new FeatureIcons();
                        fIcon.setImageurl(image_path.get(fticons - 1).getValue());
                        fIcon.setIcon_id(image_path.get(fticons - 1).getId() + "");
                        fIcon.setImage(res);
                        fIcon.setFromscreen("internal");
                        featureIconsArrayList.add(fIcon);
                    }
                    if (featureIconsArrayList.size() > 0) {
                        LocalDB.getInstance(BGVAssignedCaseActivity.this).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                    }
                    checkCaseIdExists(createCase, 0);
                    dismissFeatureIconDialog();
                }
            }

            @Override
            public void onFailure(String res) {
                // A failed download closes the dialog and shows the message. Icons collected so
                // far are not stored, and the case does not open.
                dismissFeatureIconDialog();
                Toast.makeText(BGVAssignedCaseActivity.this, res, Toast.LENGTH_SHORT).show();
            }
        });
    }


    // Api Call for resend payment or adding payment info
    public void updatePaymentInfo(int pos, ArrayList<AssignedCases> assignedCases_arraylst, HashMap<String, String> payment_info, int type) {
        // type 2 updates the payment status with the mode and remarks; any other type requests a
        // payment link again. Order id, payment id, mobile number and case id are read from
        // payment_info and sent with both.
        showProgressDialogInternal(type == 1 ? (getString(R.string.assignedc_resend_payment_link) + "...") : getString(R.string.updating_payment_info), 0);
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("payment_id", payment_info.get("payment_id"));
        map.put("payment_mobile", payment_info.get("mobile"));
        map.put("order_id", payment_info.get("order_id"));
        map.put("case_id", payment_info.get("case_id"));
        if (type == 2) {
            map.put("action", getResources().getString(R.string.update_payment_status));
            map.put("payment_mode", payment_info.get("payment_mode"));
            map.put("remarks", payment_info.get("remarks"));
        } else {
            map.put("action", getResources().getString(R.string.request_payment_link));
        }

        RetrofitClient.getInstance().apiCall(BGVAssignedCaseActivity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject job = new JSONObject(res);
                    int status = job.getInt("status");
                    // Status 1 and status 29 both copy the returned order, payment and status
                    // fields into the entry at pos and rebind that row. Status 29 also shows the
                    // server's details first.
                    if (status == 1) {
                        JSONObject data = job.getJSONObject("data");
                        AssignedCases assignedCases = assignedCases_arraylst.get(pos);
                        assignedCases.setOrder_id(data.getString("order_id"));
                        assignedCases.setPayment_id(data.getString("payment_id"));
                        assignedCases.setPayment_mobile(data.getString("payment_mobile"));
                        assignedCases.setPayment_status(data.getString("payment_status"));
                        assignedCases.setPayment_status_id(data.getInt("payment_status_id"));
                        assignedCases_arraylst.set(pos, assignedCases);
                        casesAdapter.notifyItemChanged(pos);
                        Toast.makeText(BGVAssignedCaseActivity.this, job.getString("msg"), Toast.LENGTH_SHORT).show();

                    } else if (status == 29) {
                        Validation validation = new Validation();
                        validation.alertMessageDialog(BGVAssignedCaseActivity.this, getString(R.string.payment_info), job.getString("details"));
                        JSONObject data = job.getJSONObject("data");
                        AssignedCases assignedCases = assignedCases_arraylst.get(pos);
                        assignedCases.setOrder_id(data.getString("order_id"));
                        assignedCases.setPayment_id(data.getString("payment_id"));
                        assignedCases.setPayment_mobile(data.getString("payment_mobile"));
                        assignedCases.setPayment_status(data.getString("payment_status"));
                        assignedCases.setPayment_status_id(data.getInt("payment_status_id"));
                        assignedCases_arraylst.set(pos, assignedCases);
                        casesAdapter.notifyItemChanged(pos);
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(BGVAssignedCaseActivity.this, job.getString("popup_header"), job.getString("popup_description"));
                    } else {
                        // Other statuses use the static handler below instead of
                        // Utility.apiErrorStatusRes.
                        BGVAssignedCaseActivity.apiErrorStatusRes(BGVAssignedCaseActivity.this, status, job);
                    }
                } catch (Exception e) {
                    // Any exception, such as a missing "data" key, is shown as a payment-info
                    // dialog. finally then hides the loader in every case.
                    Validation validation = new Validation();
                    validation.alertMessageDialog(BGVAssignedCaseActivity.this, getString(R.string.payment_info), e.getMessage());
                } finally {
                    dismissDialogInternal();
                }
            }

            @Override
            public void onFailure(String res) {
                new Validation().showErrorAlert(getString(R.string.payment_info), res, BGVAssignedCaseActivity.this, null, null);
                dismissDialogInternal();
            }
        });
    }

    /**
     * Status 3 shows the "details" text as the title and a validation error description as the
     * message. The loop keeps only the last entry's description, so with two errors only the
     * second is shown. Any other status shows "details" under the alert title. Missing keys are
     * caught and no dialog appears.
     */
    public static void apiErrorStatusRes(Context ctx, int status, JSONObject job) {
        Validation validation = new Validation();
        if (status == 3) {
            try {
                String msg = job.getString("details");
                JSONObject jobj = job.getJSONObject("validationErrors");
                JSONArray jsonarr = jobj.getJSONArray("validationerror");
                String err_msg = "";
                for (int i = 0; i < jsonarr.length(); i++) {
                    err_msg = jsonarr.getJSONObject(i).getString("description");
                }
                validation.alertMessageDialog(ctx, msg, err_msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                validation.alertMessageDialog(ctx, ctx.getString(R.string.alert), job.getString("details"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(BGVAssignedCaseActivity.this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags overwrites what was set on the line above, so the intent carries only NEW_TASK
        // and CLEAR_TASK. That clears the task and starts HomeActivity at its root before this
        // screen finishes with a slide animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.left_slide_in,
                R.anim.left_slide_out);
        finish();
    }

    /**
     * Binds rows directly from the outer assignedCases field, so replacing or changing that list
     * only needs a notify call. Click handlers call back into the outer activity's methods.
     */
    private class AssignedCaseAdapter extends RecyclerView.Adapter<CasesHolder> {

        @NonNull
        @Override
        public CasesHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new CasesHolder(BGVAssignedCaseActivity.this.getLayoutInflater().inflate(
                    R.layout.bgv_assignedcaselist, viewGroup, false));
        }

        /**
         * Each bind resets the row's views from the case: case id, customer name, service type,
         * client, phone and date. The buttons follow fe_accepted: "0" shows Accept and Reject, "1"
         * shows Continue or a disabled queued-upload label, and "2" shows Rejected.
         */
        @SuppressLint("WrongConstant")
        @Override
        public void onBindViewHolder(CasesHolder holder, @SuppressLint("RecyclerView") int position) {
            BGVCreateCase caseDao = assignedCases.get(position);
            holder.info.setVisibility(View.VISIBLE);
            // Ids derived from the position let updateProgress find the row's views
            holder.btn_continue.setId(position + 10000);
            holder.progressbar.setId(position + 8000);
            holder.progressbar.setVisibility(View.GONE);
            holder.caselabel.setText(BGVAssignedCaseActivity.this.getString(R.string.case_id));
            // The secondary case id is shown when the case has one; otherwise the case id is
            // shown.
            if (assignedCases.get(position).getSecondary_case_id().equalsIgnoreCase("")) {
                holder.txt_case_id.setText(caseDao.getCase_id());
            } else {

                holder.txt_case_id.setText(caseDao.getSecondary_case_id());
            }
            if (!caseDao.getCp_name().equals("")){
                holder.txt_customer_name.setVisibility(View.VISIBLE);
                holder.txt_customer_name.setText(caseDao.getCp_name());
            }
            else
                holder.txt_customer_name.setVisibility(View.GONE);
            holder.txt_servicetype.setText(caseDao.getService_type_name());
            holder.txt_client_company.setText(caseDao.getCho_name());
            holder.txt_client_company.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Toast.makeText(BGVAssignedCaseActivity.this, caseDao.getCho_name(), Toast.LENGTH_SHORT).show();
                }
            });

            // The phone number is underlined through HTML to show that it can be tapped; tapping
            // opens the dialer.
            holder.txt_mobile_number.setText(Html.fromHtml("<u>" + caseDao.getCp_mobile() + "</u>"));
            // Rendered as day-month-year with a 12-hour clock and an AM/PM marker.
            holder.createdDate.setText(AppConstants.getDateByCustomFormat(caseDao.getCreated_date(), "dd-MM-yyyy hh:mm a"));

            if (!caseDao.getRejection_note().equalsIgnoreCase("")) {
                holder.txt_regected_note.setVisibility(View.VISIBLE);
                holder.txt_regected_note.setText(caseDao.getRejection_note());
            } else {
                holder.txt_regected_note.setVisibility(View.GONE);
            }

            holder.ll_amnt_req.setVisibility(View.GONE);
            holder.btn_continue.setVisibility(View.VISIBLE);
            // The insufficient-details button shows only when the stored insuff_flow preference is
            // "y". The fe_accepted "1" branch below sets its visibility again from the queue
            // state.
            if (Pref.getIn().getInsuff_flow().equalsIgnoreCase("y"))
                holder.btn_in_suff.setVisibility(View.VISIBLE);
            else
                holder.btn_in_suff.setVisibility(View.INVISIBLE);
            if (caseDao.getFe_accepted().equalsIgnoreCase("0")) {
                holder.btn_continue.setEnabled(true);
                holder.btn_Reject.setVisibility(View.VISIBLE);
                holder.btn_Reject.setText(BGVAssignedCaseActivity.this.getString(R.string.permission_reject));
                holder.btn_continue.setText(BGVAssignedCaseActivity.this.getString(R.string.permission_accept));
                holder.btn_continue.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_small_tick, 0, 0, 0);
            } else if (caseDao.getFe_accepted().equalsIgnoreCase("1")) {
                holder.btn_continue.setText(BGVAssignedCaseActivity.this.getString(R.string.dialog_continue));
                holder.btn_Reject.setVisibility(View.INVISIBLE);
                // A case waiting in the local upload queue cannot be continued or flagged until
                // its upload finishes and a new sync removes it from caseList.
                if (caseList.contains(caseDao.getCase_id())) {
                    holder.btn_in_suff.setVisibility(View.INVISIBLE);
                    holder.btn_continue.setText(BGVAssignedCaseActivity.this.getString(R.string.assignedc_queued_upload));
                    holder.btn_continue.setEnabled(false);
                    holder.btn_continue.setVisibility(View.VISIBLE);
                    holder.btn_continue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    holder.btn_in_suff.setVisibility(View.VISIBLE);
                    holder.btn_continue.setText(BGVAssignedCaseActivity.this.getString(R.string.dialog_continue));
                    holder.btn_continue.setEnabled(true);
                    holder.btn_continue.setVisibility(View.VISIBLE);
                    holder.btn_continue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_next_small, 0);
                }
            } else if (caseDao.getFe_accepted().equalsIgnoreCase("2")) {
                holder.btn_Reject.setVisibility(View.INVISIBLE);
                holder.btn_continue.setText(BGVAssignedCaseActivity.this.getString(R.string.rejected));
                holder.btn_continue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            holder.txt_mobile_number.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    try{
                        Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|Mobile Number Click",assignedCases.get(position).getCase_id());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Intent in = new Intent("android.intent.action.DIAL");
                    in.setData(Uri.parse("tel:" + caseDao.getCp_mobile()));
                    startActivity(in);
                }
            });
            holder.btn_in_suff.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (position < assignedCases.size()) {
                        inSuffCaseDialog(position, assignedCases.get(position).getCase_id());
                    }
                }
            });

            holder.info.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if (assignedCases != null && assignedCases.size() != 0) {
                        Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|Info icon Click",assignedCases.get(position).getCase_id());
                    }
                    if (position < assignedCases.size()) {
                        showUserDetails(position, assignedCases.get(position));
                    }
                }
            });

            holder.btn_continue.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    try {
                        {
                            // Microphone permission is checked before both accepting and
                            // continuing; without it a toast appears and nothing is sent.
                            int permission = ContextCompat.checkSelfPermission(BGVAssignedCaseActivity.this,
                                    android.Manifest.permission.RECORD_AUDIO);
                            boolean audio_permission_flag = permission == PackageManager.PERMISSION_GRANTED;
                            if (!audio_permission_flag) {
                                Toast.makeText(BGVAssignedCaseActivity.this, getString(R.string.need_audio_permission), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // The case is stamped with the current employee id before it can be
                        // inserted as a local draft.
                        assignedCases.get(position).setUser_id(Pref.getIn().getEmp_id());
                        if (caseDao.getFe_accepted().equalsIgnoreCase("0")) {
                            try{
                                Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|Start Trip Click",assignedCases.get(position).getCase_id());
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            acceptRejectCase(position, assignedCases.get(position).getCase_id(), 1, "");
                        } else if (caseDao.getFe_accepted().equalsIgnoreCase("1")) {
                            try{
                                Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|Continue Button Click",assignedCases.get(position).getCase_id());
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            assignedCases.get(position).setStatus("1");
                            // Kept so that a step "4" draft found later by checkCaseIdExists can
                            // relabel this row's button.
                            viewContinue = holder.btn_continue;
                            // A case still on screen_1, or with no screen, resumes at step "1"
                            // with screen 2 pending; any later screen resumes at step "2" with
                            // both screen flags false. getTemplate then starts the load chain.
                            if (assignedCases.get(position).getScreen().equalsIgnoreCase("screen_1") || assignedCases.get(position).getScreen().equalsIgnoreCase("")) {
                                assignedCases.get(position).setSteps("1");
                                assignedCases.get(position).setScreen_1_flag(false);
                                assignedCases.get(position).setScreen_2_flag(true);
                                getTemplate(assignedCases.get(position));
                            } else {
                                assignedCases.get(position).setSteps("2");
                                assignedCases.get(position).setScreen_1_flag(false);
                                assignedCases.get(position).setScreen_2_flag(false);
                                getTemplate(assignedCases.get(position));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            holder.btn_Reject.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    try {
                        Utility.eventTrack(BGVAssignedCaseActivity.this, "BGV Assigned Cases|"+(Pref.getIn().isBGVVuser()?"BGV":"Automobile"), "BGV Assigned Cases Screen|Reject Button Click",assignedCases.get(position).getCase_id());
                        rejectCaseDialog(position, assignedCases.get(position).getCase_id());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return assignedCases.size();
        }

        /**
         * Linear, case-insensitive search by case id over the current list. It returns -1 when the
         * id is absent; callers such as updateData rely on the try around them for that case.
         */
        public int getItemPosition(String case_id) {
            for (int i = 0; i < getItemCount(); i++) {
                if (case_id.equalsIgnoreCase(assignedCases.get(i).getCase_id()))
                    return i;
            }
            return -1;
        }
    }

    /**
     * Looks up every row view once when the holder is created, so binding only sets values and
     * listeners.
     */
    private class CasesHolder extends RecyclerView.ViewHolder {
        TextView caselabel, txt_case_id, txt_mobile_number, createdDate, txt_servicetype, txt_regected_note, txt_client_company, txt_add_payment_info, txt_resend_link, txt_payment_req, txt_customer_name;
        MaterialButton btn_continue, btn_in_suff, btn_Reject;
        LinearLayout payment_info, ll_amnt_req;
        ImageView imgCar, info;
        ProgressBar progressbar;
        public CasesHolder(View itemView) {
            super(itemView);
            caselabel = itemView.findViewById(R.id.caselabel);
            txt_customer_name = itemView.findViewById(R.id.txt_customer_name);
            txt_case_id = itemView.findViewById(R.id.txt_case_id);
            txt_mobile_number = itemView.findViewById(R.id.txt_mobile_number);
            createdDate = itemView.findViewById(R.id.createdDate);
            btn_continue = itemView.findViewById(R.id.btn_continue);
            btn_in_suff = itemView.findViewById(R.id.btn_in_suff);
            btn_Reject = itemView.findViewById(R.id.btn_Reject);
            txt_regected_note = itemView.findViewById(R.id.txt_regected_note);
            txt_servicetype = itemView.findViewById(R.id.txt_servicetype);
            txt_client_company = itemView.findViewById(R.id.txt_client_company);
            payment_info = itemView.findViewById(R.id.payment_info);
            ll_amnt_req = itemView.findViewById(R.id.ll_amnt_req);
            txt_add_payment_info = itemView.findViewById(R.id.txt_add_payment_info);
            txt_resend_link = itemView.findViewById(R.id.txt_resend_link);
            txt_payment_req = itemView.findViewById(R.id.txt_amnt_req);
            imgCar = itemView.findViewById(R.id.thumb);
            info = itemView.findViewById(R.id.info);
            progressbar=itemView.findViewById(R.id.progressbar);


        }
    }
}
