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

/**
 * Lists cases assigned to the employee, paged from the server 20 per page. It also reacts to
 * upload progress, sync and payment callbacks for those cases.
 */
public class AssignedCasesFragment extends Fragment implements UpdateDataCall, OfflineCasePaymentDone {
    List<AssignedCases> assignedCases = new ArrayList<>();
    private Bt_Dialog locationUpdateAlertDialog;

    boolean scrollDetect = false;
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();

    public void getTemplate(final com.meltevel.adroitauto.db.models.CreateCase createCase, int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // templateData is written on the io thread and read in onComplete on the main
                // thread. It is a field so that both callbacks can see it.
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
                        // The fragment may be detached by the time the database read finishes.
                        if (getActivity() != null) {
                            if (templateData != null) {
                                template_data = templateData.getTemplate_json();
                                createCase.setTemplate_data(template_data);
                                // The second argument encodes two facts. 0 or 4 means a template
                                // was found and 1 or 5 means it was not; 0 or 1 is used when from
                                // is 0, and 4 or 5 for any other value.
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

    TextView txt_files_count;
    ArrayList<String> files = new ArrayList<>();
    TextView err_files;

    int fticons;
    public static AssignedCasesFragment context;
    ProgressDialog_Custom progressDialogFeatureIcon;
    MaterialButton viewContinue;
    ImageView uploadimage;
    TemplateData templateData, templateData1;
    public BottomSheetDialog alert_dialog;
    String template_data1 = "";
    CreateCase createCaseList;

    /**
     * Resets paging to page 1 and marks a load as running. apiFlag and calFlag stay true until the
     * list request answers or the database read fails.
     */
    public void getSyncCases() {
        pageNo = 1;
        apiFlag = true;
        calFlag = true;
        caseList = new ArrayList<>();
        table_cases = new ArrayList<>();
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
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
                            if (table_cases != null && table_cases.size() > 0) {
                                for (int i = 0; i < table_cases.size(); i++) {
                                    // Collects the case ids of locally synced cases for the
                                    // current employee and user type.
                                    caseList.add(table_cases.get(i).getCase_id());
                                    rowList.add(table_cases.get(i).getCase_initial_rowid());
                                }
                            } else {
                                // Runs only when no synced local cases were found.
                                if (getActivity() != null)
                                    Utility.serviceParams(getActivity(), 0);
                            }

                            if (getActivity() != null && !getActivity().isFinishing()) {
                                // No list request is started while the user is dragging the list.
                                if (!scrollDetect) {
                                    get_assignedCases("" + pageNo);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing both flags on a database error lets updateData and onCreateView
                        // start a new sync later.
                        apiFlag = false;
                        calFlag = false;
                    }
                });
    }


    LinearLayout rl_nodata, dot_layout;
    boolean isStarted, isVisible;
    AssignedCaseAdapter casesAdapter;
    List<com.meltevel.adroitauto.db.models.Table_Cases> table_cases;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    String total_records = "", template_data = "";
    int pageNo = 1;
    boolean loading = false;
    boolean scrollFlag = false;
    boolean apiFlag;
    boolean calFlag;

    HashMap<String, FieldValues> fieldValuesHashMap = new HashMap<>();
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    List<String> caseList = new ArrayList<>();
    List<String> rowList = new ArrayList<>();
    ProgressDialog progressDialog;
    int payment_mode;
    TextView no_data_txt;
    String productSubTypeName = "";

    ProgressBar progressBar;
    ArrayList<Images> result_arl_images_pojo = new ArrayList<>();
    LinearLayout zoom_activity;
    TextView retake_photo;
    LocationUpdates gpstracker;
    long rowid;
    String captured_time = "";
    String assignedFlagCase = "0";
    int itemPosition = -1;

    @Override
    public void onStop() {
        super.onStop();
        isStarted = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Syncing needs the fragment to be both started and visible. Whichever of onStart or
        // setUserVisibleHint happens last triggers it.
        isStarted = true;
        // The static context points at this fragment, and the other fragments' static references
        // are cleared, so only this one is registered.
        context = this;
        ExpressFragment.context = null;
        DirectCaseFragment.context = null;
        CaseImageOnlineFragment.caseImageFragment = null;
        CaseImageOfflineFragment.caseImageFragment = null;
        Utility.eventTrack(getActivity(), "Assigned Cases", "Assigned Cases| In Progress", "");
        if (isVisible) {
            getSyncCases();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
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
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.txt_red), PorterDuff.Mode.MULTIPLY);
        if (Utility.checkInternetConnection(getActivity())) {
            // calFlag is true while a sync started by getSyncCases has not yet answered, so a
            // second one is not started.
            if (!calFlag && !scrollDetect) {
                getSyncCases();
            }
        } else {
            Utility.serviceParams(getActivity());
            Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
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
                // for good once a short page or a failure has been seen.
                if (!loading && assignedCases.size() > 0 && !scrollFlag) {
                    int itemCount = layoutManager.getItemCount();
                    // Load the next page once the end of the list is visible and more records exist
                    if ((layoutManager.getChildCount() + layoutManager.findFirstVisibleItemPosition() >= itemCount)
                            && itemCount < Integer.parseInt(total_records)) {
                        pageNo++;
                        get_assignedCases("" + pageNo);
                    }
                }
            }
        });

        return view;

    }

    /**
     * With from 0 the full-screen loader is always shown. Otherwise only page 1 uses it, and later
     * pages show the inline progress bar.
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

    List<CaseImages> caseImagesArrayList = null;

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

    public void get_assignedCases(final String pageNo) {
        // loading is cleared only in the status 1 path and in onFailure.
        loading = true;
        showProgressDialogInternal(getString(R.string.assignedc_loading), 1);
        HashMap<String, String> map = new HashMap<>();

        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.assignedcases));
        map.put("page", pageNo);
        RetrofitClient.getInstance().apiCall(getActivity(), map, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                apiFlag = false;
                calFlag = false;
                if (getActivity() != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        int status = object.getInt("status");
                        String message = object.getString("details");
                        // total_records is read before the status check. If it is missing,
                        // getString throws and the outer catch only hides the loaders.
                        total_records = object.getString("total_records");
                        if (status == 1) {
                            // Page "1" replaces the list and later pages append to it.
                            if (pageNo.equalsIgnoreCase("1")) {
                                assignedCases.clear();
                            }
                            AssignedCases cases;
                            loading = false;
                            try {
                                JSONArray jsonArray = object.getJSONArray("cases");
                                if (jsonArray.length() > 0) {
                                    // A page with fewer than 20 cases is treated as the last one,
                                    // so scroll paging stops.
                                    if (jsonArray.length() < 20) {
                                        scrollFlag = true;
                                    }

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        cases = new AssignedCases();
                                        cases = new Gson().fromJson(jsonArray.get(i).toString(), AssignedCases.class);
                                        assignedCases.add(cases);
                                    }
                                    // Page 1 gets a new layout manager and adapter, while later
                                    // pages only refresh the existing adapter.
                                    if (pageNo.equalsIgnoreCase("1")) {
                                        layoutManager = new LinearLayoutManager(getActivity());
                                        recyclerView.setLayoutManager(layoutManager);
                                        casesAdapter = new AssignedCaseAdapter();
                                        recyclerView.setAdapter(casesAdapter);
                                    } else {
                                        if (casesAdapter != null) {
                                            casesAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    dismissDialogInternal();
                                }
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
                            // Status 90 forces a logout, using the header and description sent in
                            // the response.
                            Utility.forceLogoutAlert(getActivity(), object.getString("popup_header"), object.getString("popup_description"));
                        } else {
                            // For any other status, a list that already has cases is kept and the
                            // server message is shown only for pages after the first. An empty
                            // list shows the no-data view instead.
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

            @Override
            public void onFailure(String response) {
                try {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        apiFlag = false;
                        calFlag = false;
                        // After a failure, paging and load flags are reset, and scrollFlag stays
                        // set so scrolling will not retry further pages.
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


    @Override
    public void updateData(String caseId) {

        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (!scrollDetect) {
                    // Skipped while the list is being dragged, so the row stays until a later
                    // refresh.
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

    @Override
    public void updateData() {
        try {
            if (getActivity() != null && Utility.checkInternetConnection(getActivity())) {
                if (!getActivity().isFinishing()) {
                    // A refresh starts only when no list request is pending and the list is not
                    // being dragged.
                    if (!apiFlag && !scrollDetect) {
                        getSyncCases();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateProgress(int total_files, int remaining_files, String caseid, String status, int downloaded_files_count) {
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                if (casesAdapter != null) {
                    MaterialButton viewContinue = null;
                    ProgressBar progressBar = null;
                    if (casesAdapter.getItemPosition(caseid) != -1) {
                        // Row views are found by id in the whole activity: the button id is the
                        // adapter position plus 10000 and the progress bar id is the position plus
                        // 8000. For position 3 that is 10003 and 8003, so these offsets must match
                        // the ids given to the row views.
                        viewContinue = getActivity().findViewById(casesAdapter.getItemPosition(caseid) + 10000);
                        progressBar = getActivity().findViewById(casesAdapter.getItemPosition(caseid) + 8000);
                    }
                    if (viewContinue != null) {
                        // An empty status shows the upload count, for example "(3/10)" after the
                        // uploading text. Any other status text is shown as is.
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
        // This uses the viewContinue field, not the local button found in updateProgress.
        if (viewContinue != null) {
            viewContinue.setText("Submitting");
        }
        if (createCaseList != null) {
            try {
                Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Submit|Background", createCaseList.getCase_id() + "|" + createCaseList.getTemplate_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The row id is passed as a string.
            SaveOffline.callTable_Cases(getActivity(), createCaseList.getCase_id(), "" + createCaseList.getRowid());
        }
    }

    private void stopLocationUpdateService() {
        if (Utility.isMyServiceRunning(requireActivity(), LocationUpdateService.class)) {
            Intent intent = new Intent(requireActivity(), LocationUpdateService.class);
            // The "stop" action is set on the stop intent, and the service is stopped only when it
            // is running.
            intent.setAction("stop");
            requireActivity().stopService(intent);
        }
    }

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
        // On Android 11 and later, background location has to be requested on its own, apart from
        // fine location. Both requests use code 1020, so one result handler covers them.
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
}
