/*
 * Lists the signed-in employee's in-progress inspection cases from the local database and lets the
 * user continue, reject, delete or reschedule each one. getCIPCases loads rows on an io thread
 * into createCase, which RecyclerAdapterForOffline renders. getRejectedCases then sends the case
 * ids to the server so removeRejectedCases can drop rejected ones. Continuing a case runs
 * caseServed, then checkCase, then afterCaseServed, which opens the screen matching the case's
 * steps value. Deletion runs deleteOfflineCase, then deleteCaseImages, then deleteAllImages. The
 * reject sheet shares files, captured_time and alert_dialog with onActivityResult and
 * rejectionApi.
 */
package com.meltevel.adroitauto.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.activities.NewCaseStep4Activity;
import com.meltevel.adroitauto.activities.SaveOffline;
import com.meltevel.adroitauto.activities.bgv.adapter.SlidingImageAdapter;
import com.meltevel.adroitauto.activities.rejection.CameraActivityReject;
import com.meltevel.adroitauto.calendardaterangepicker.customviews.CalendarRangeUtilsKt;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.services.LocationUpdateService;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.archit.calendardaterangepicker.timepicker.AwesomeTimePickerDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment loads its list only when it is both started and visible to the user, which the
 * isStarted and isVisible flags track together. Most database work runs inside
 * Completable.fromAction on the io scheduler, and the UI is updated in onComplete on the main
 * thread after checking that getActivity is still non-null.
 */
public class CaseInProgressFragment extends Fragment {
    /**
     * Created anew by getCIPCases each time rows are found. The rejection, deletion and
     * appointment handlers call notify methods on it after changing createCase, so those paths
     * expect the list to have been loaded at least once.
     */
    RecyclerAdapterForOffline adapter;
    RecyclerView recyclerView;
    LinearLayout zoom_activity, dot_layout;
    ImageView uploadimage;
    /**
     * Static, so every instance of this fragment shares it. deleteCaseImages1 and deleteCaseImages
     * each fill it on the io thread and read it back in their own onComplete.
     */
    static List<CaseImages> caseImagesArrayList;
    LinearLayout rl_fullcase, nodata;
    /**
     * The list the adapter renders; the adapter reads this field directly on every bind and count.
     * Row positions passed to click handlers index into it, so any removal is followed by a notify
     * call to keep positions and rows in step.
     */
    List<CreateCase> createCase;
    /**
     * Holds the reject sheet built by rejectCase so that rejectionApi can dismiss it once the
     * upload succeeds. Opening another reject sheet replaces the reference.
     */
    public BottomSheetDialog alert_dialog;
    TextView txt_files_count;
    TextView err_files, no_data_txt;
    ProgressDialog_Custom progressDialogFeatureIcon;
    /**
     * Download counter for featureIconSync. It is raised before each request, so while a download
     * is in flight it equals one more than the index being fetched.
     */
    int fticons;
    /**
     * Icons fetched during the current featureIconSync pass. They are written to the local
     * database in one batch when the pass reaches its last icon, then the list is replaced for the
     * next pass.
     */
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<FeatureIcons>();
    /**
     * Template JSON for the case being rebuilt. When get_templates receives several templates,
     * this keeps the last one.
     */
    String template_data = "";
    /**
     * Overlay images read from the templates response. They are synced as a second pass after the
     * feature icons, or as the only pass when there are no feature icons.
     */
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();

    /**
     * Row id returned by insertCase inside createCase. It is read on the main thread afterwards
     * and passed to the step screen as an int.
     */
    long rowid;

    /**
     * Set in onStart and cleared in onStop. Together with isVisible it decides when getCIPCases
     * runs.
     */
    private boolean isStarted;
    /**
     * Mirrors the last value given to setUserVisibleHint. The list loads from whichever of onStart
     * and setUserVisibleHint finds the other flag already true.
     */
    private boolean isVisible;
    /**
     * Set by getTemplate from the local database, or by get_templates for each template in the
     * server response. A null result from the local lookup sends getTemplate to the server
     * instead.
     */
    TemplateData templateData;
    LocationUpdates gpstracker;
    protected SharedPreferences preferences;
    @Override
    public void onStop() {
        super.onStop();
        // Cleared so that a visibility change while stopped does not start a load against a
        // fragment that is not on screen.
        isStarted = false;

    }
    /**
     * Belongs to the current reject sheet. onActivityResult shows it after a valid photo set and
     * hides it otherwise, and the retake handler hides it again.
     */
    TextView retake_photo;
    @Override
    public void onStart() {
        super.onStart();
        isStarted = true;
        // The event is tracked on every start, whether or not the list is reloaded.
        Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| In Progress", "");
        // Covers the case where the tab became visible before the fragment started. Without this
        // check the list would never load for a tab shown at startup.
        if (isVisible) {
            getCIPCases();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored even when the fragment is not started, so that onStart can pick it up later.
        isVisible = isVisibleToUser;

        // Reloads each time the tab becomes visible on a started fragment, so returning to this
        // tab refreshes the list from the database.
        if (isVisibleToUser && isStarted) {
            getCIPCases();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new LocationUpdates is made each time the view is created. Rejection reads the
        // coordinates from LocationUpdates' static lat and lng.
        gpstracker = new LocationUpdates(getActivity());
        View view = inflater.inflate(R.layout.offline_fragment, container, false);
        rl_fullcase = view.findViewById(R.id.rl_pending);
        nodata = view.findViewById(R.id.rl_nodata);
        recyclerView = view.findViewById(R.id.recycler_view);
        // Shows the empty-list message; getCIPCases and rejectionApi set its text to the no_cases
        // string.
        no_data_txt =  view.findViewById(R.id.error);
        return view;
    }

    /**
     * Quoted case ids built by getRejectedCases for the rejected-cases request. getCIPCases and
     * getRejectedCases both clear it first, so each load starts from an empty list.
     */
    ArrayList<String> case_ids = new ArrayList<>();

    /**
     * Set when the reject photos come back in onActivityResult and sent as captured_time by
     * rejectionApi.
     */
    String captured_time = "";

    /**
     * Result of the io-thread query; moved into createCase on the main thread.
     */
    List<CreateCase> loadedCases;

    /**
     * Loads the in-progress cases for the current employee and rebuilds the list. When done, it
     * chains to getRejectedCases, which needs createCase to be in place for removeRejectedCases.
     */
    public void getCIPCases() {
        case_ids.clear();
        Completable.fromAction(() -> {
            // Mnova users get the extra proposal id filter. Everyone else is filtered by employee
            // id only.
            if (Pref.getIn().isIsMnova()) {
                loadedCases = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCIPCases(Pref.getIn().getEmp_id(),Pref.getIn().getProposalID());
            } else {
                loadedCases = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCIPCases(Pref.getIn().getEmp_id());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // The assignment happens on the main thread, so the adapter never sees the list
                // change during a bind.
                createCase = loadedCases;
                // getActivity is null once the fragment is detached. In that case no views are
                // touched and the rejected-cases check is skipped.
                if (getActivity() != null) {
                    if (createCase.size() > 0) {
                        rl_fullcase.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                        // A fresh adapter and layout manager are attached on every non-empty load,
                        // which resets scrolling to the top.
                        adapter = new RecyclerAdapterForOffline();
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setNestedScrollingEnabled(false);

                    } else {
                        // The adapter reads the createCase field, which now holds the empty list.
                        // Notifying it therefore clears any rows left over from the last load.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        nodata.setVisibility(View.VISIBLE);
                        no_data_txt.setText(getString(R.string.no_cases));
                    }
                    // Runs after every successful attached load, empty or not. For an empty list,
                    // removeRejectedCases takes its branch that deletes local rows by case id
                    // alone.
                    getRejectedCases();

                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    List<CreateCase> inProgressCases = null;
    /**
     * Reads every in-progress case for the employee, without the Mnova proposal filter, and sends
     * their server case ids to removeRejectedCases. This only happens when online and when at
     * least one case has a server id.
     */
    public void getRejectedCases() {
        case_ids.clear();
        Completable.fromAction(() -> {
            // Runs on the io thread into the field, which onComplete reads on the main thread.
            inProgressCases = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getAllCIPCases(Pref.getIn().getEmp_id());
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (inProgressCases.size() > 0) {
                    if (getActivity() != null) {
                        for (int i = 0; i < inProgressCases.size(); i++) {
                            // Rows saved offline have an empty case id and are unknown to the
                            // server, so they are left out of the request.
                            if (!inProgressCases.get(i).getCase_id().equalsIgnoreCase("")) {
                                // Each id is wrapped in double quotes. ArrayList.toString then
                                // joins them with ", " inside brackets, so ids A1 and B2 are sent
                                // as ["A1", "B2"].
                                case_ids.add("\"" + inProgressCases.get(i).getCase_id() + "\"");
                            }
                        }
                        try {
                            // The check runs inside try so that an exception from the connectivity
                            // call or from building the request does not escape the Rx callback.
                            if (Utility.checkInternetConnection(getActivity())) {
                                if (case_ids.size() > 0) {
                                    removeRejectedCases(case_ids.toString());
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Requests fine location first, then background location, both under request code 1030, which
     * onRequestPermissionsResult handles.
     */
    private void askPermission() {
        // True when fine location is not yet granted, which is when the request is made.
        boolean isForeGroundAllowed = ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || Build.VERSION.SDK_INT > Build.VERSION_CODES.P && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;

        // True when background location is not granted. This is read separately, so both requests
        // can be issued in one call of this method.
        boolean isBackGroundAllowed = ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED;
        if (isForeGroundAllowed) {
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1030);
        }
        if (isBackGroundAllowed) {
            // When the system says a rationale should be shown, the user gets the
            // limited-functionality sheet (mode 3) instead of a direct request. Its OK button
            // opens the app settings.
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                alertPermissionDialog(3);
            } else {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1030);
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The base call is kept so that the fragment machinery still sees the result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 1030, used by askPermission, is handled. Other request codes get only the base
        // handling.
        if (requestCode == 1030) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // Android reports PERMISSION_GRANTED as 0 and PERMISSION_DENIED as -1, so any
                    // value of 0 or more counts as granted.
                    if (grantResults[i] >= 0) {
                        Toast.makeText(requireActivity(), getResources().getString(R.string.permission_foreground_allowed), Toast.LENGTH_SHORT).show();
                    } else {
                        // A fine-location denial shows the mode 2 sheet and a toast.
                        alertPermissionDialog(2);
                        Toast.makeText(requireActivity(), getResources().getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
                        // Stops checking the remaining results, so a background-location result in
                        // the same array is not reported after a fine-location denial.
                        break;
                    }
                } else if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (grantResults[i] >= 0) {
                        Toast.makeText(requireActivity(), getResources().getString(R.string.permission_background_allowed), Toast.LENGTH_SHORT).show();
                    } else {
                        // Below Android Q, background location is not a separate permission, so a
                        // denial there shows nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            alertPermissionDialog(3);
                            Toast.makeText(requireActivity(), getResources().getString(R.string.permission_background_denied), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a bottom-sheet explanation for the given mode. Mode 1 asks for location and its OK
     * button calls requestLocationPermission. Modes 2 and 3 report limited functionality, and
     * their OK button opens this app's system settings page. Any other mode leaves title and
     * description empty.
     */
    public void alertPermissionDialog(int from) {
        // Applies the saved locale before inflating, so the sheet's strings appear in the chosen
        // language.
        LocaleManager.setLocale(requireActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(requireActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);
        final TextView title = alert_dialog.findViewById(R.id.alert_title);
        final TextView description = alert_dialog.findViewById(R.id.txt_alert_description);
        final TextView txt_ok = alert_dialog.findViewById(R.id.txt_ok);
        final TextView txt_cancel = alert_dialog.findViewById(R.id.txt_cancel);
        final LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);

        String title_string = "";
        String description_string = "";

        // Modes 2 and 3 share button labels and title and differ only in the description text.
        if (from == 1) {
            txt_cancel.setText(getResources().getString(R.string.permission_reject));
            txt_ok.setText(getResources().getString(R.string.permission_accept));
            title_string = getResources().getString(R.string.permission_location);
            description_string = getResources().getString(R.string.permission_location_text_background);
        } else if (from == 2) {
            txt_ok.setText(getResources().getString(R.string.ok));
            txt_cancel.setText(getResources().getString(R.string.cancel));
            title_string = getResources().getString(R.string.permission_functionality_limited);
            description_string = getResources().getString(R.string.permission_location_rejected);
        } else if (from == 3) {
            txt_ok.setText(getResources().getString(R.string.ok));
            txt_cancel.setText(getResources().getString(R.string.cancel));
            title_string = getResources().getString(R.string.permission_functionality_limited);
            description_string = getResources().getString(R.string.permission_background_location_limited);
        }
        title.setText(title_string);
        description.setText(Html.fromHtml(description_string));
        // The text that stays on screen is the raw description with web URLs turned into links.
        // LinkMovementMethod makes those links respond to taps.
        SpannableString s = new SpannableString(description_string);
        Linkify.addLinks(s, Linkify.WEB_URLS);
        description.setText(s);
        description.setMovementMethod(LinkMovementMethod.getInstance());

        // Each close path goes through OnSingleClickListener, so a double tap within 600 ms does
        // not run the handler twice.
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

                // The mode is read from the enclosing parameter, which is effectively final, so
                // each sheet keeps the mode it was opened with.
                if (from == 1) {
                    requestLocationPermission();
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A "package:" URI with this app's package name points
                    // ACTION_APPLICATION_DETAILS_SETTINGS at this app's own settings page.
                    Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }

            }
        });
        alert_dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Consuming the back key here dismisses only the sheet, and the key does not reach
                // the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Showing a window on an activity that is finishing is skipped.
        if (!requireActivity().isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Reports whether tracking can run in the background. From Android Q both fine and background
     * location must be granted; earlier versions only need fine location.
     */
    private boolean isBackGroundPermissionAllowed() {
        boolean isForeGroundAllowed = ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean isBackGroundAllowed = ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            return isForeGroundAllowed && isBackGroundAllowed;
        } else {
            return isForeGroundAllowed;
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestLocationPermission() {
        //Check if ForeGround Permission is Allowed or Not
        boolean isForegroundPermissionAllowed = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // With fine location already granted, background location is requested on its own.
        // Otherwise fine location is requested under code 1020, together with background before
        // Android 11.
        if (isForegroundPermissionAllowed) {
            //Requesting the Background Permissions
            boolean isBackGroundPermissionAllowed = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
            // When both permissions are already granted, nothing is requested.
            if (!isBackGroundPermissionAllowed) {
                ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1020);
            }
        } else {
            ActivityCompat.requestPermissions(requireActivity(), Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                    : new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1020);
        }
    }


    /**
     * Opens the reschedule sheet for the row at pos in aCase. It prefills the current appointment
     * and sends the new date, time and remarks to updateAppointmentDate.
     */
    private void rescheduleAppointment(int pos, List<CreateCase> aCase) {
        CreateCase createCase = aCase.get(pos);

        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;

        LocaleManager.setLocale(getActivity());
        BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);

        // Opened fully expanded and not draggable, so the form cannot be swiped half off screen
        // while typing.
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.getBehavior().setDraggable(false);

        alert_dialog.setContentView(R.layout.bt_dialog_reschedule_appointment);
        Button btn_submit = alert_dialog.findViewById(R.id.btn_submit);
        EditText appointmentDateTime = alert_dialog.findViewById(R.id.tvDateTime);
        TextView remarks = alert_dialog.findViewById(R.id.remarks);
        TextInputLayout tl_datetime = alert_dialog.findViewById(R.id.tl_datetime);
        TextInputLayout tl_remark = alert_dialog.findViewById(R.id.tl_remark);
        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);

        // The stored appointment is converted with formattedDateTime mode 1 before display. Null
        // or empty leaves the field blank.
        if (createCase.getAppointmentDateTime() != null && !createCase.getAppointmentDateTime().equalsIgnoreCase("")) {
            appointmentDateTime.setText(Utility.formattedDateTime(createCase.getAppointmentDateTime(), 1));
        }


        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {

                    Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Reschedule Appointment|Close", "" + createCase.getCase_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alert_dialog.dismiss();
            }
        });

        appointmentDateTime.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The existing appointment, in display form, is handed to the picker so that
                // cancelling the time step can put it back.
                dateTimePicker(appointmentDateTime, Utility.formattedDateTime(createCase.getAppointmentDateTime(), 1));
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
                // Clears the error as soon as any text is present. Setting an empty string rather
                // than null keeps the error slot, so the layout does not jump.
                if (appointmentDateTime.getText().toString().length() > 0) {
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

                // Remarks are trimmed, so spaces alone still count as missing.
                if (remarks.getText().toString().trim().length() > 0) {
                    tl_remark.setError("");
                } else {
                    tl_remark.setError(getString(R.string.remarks_mandatory));
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Reschedule Appointment Submit |Save", "" + createCase.getCase_id());

                    // Date and time are checked first. If both fields are empty, only the date
                    // error appears until a date is chosen.
                    if (!appointmentDateTime.getText().toString().equalsIgnoreCase("")) {
                        if (!remarks.getText().toString().trim().equalsIgnoreCase("")) {
                            // The displayed value is converted with formattedDateTime mode 2
                            // before sending. The raw text in the field is not what the server
                            // receives.
                            String dateTime = Utility.formattedDateTime(appointmentDateTime.getText().toString(), 2);
                            // The list is cast to ArrayList because updateAppointmentDate takes
                            // that type. It updates the same list object the adapter reads.
                            updateAppointmentDate(pos, (ArrayList<CreateCase>) aCase, remarks.getText().toString(), dateTime, 2, alert_dialog);

                        } else {
                            tl_remark.setError(getString(R.string.remarks_mandatory));
                        }

                    } else {
                        tl_datetime.setError(getString(R.string.date_time_mandatory));

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Not shown when the fragment is detached or the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }

    }

    /**
     * Two-step picker: a date sheet bounded to the next 30 days, then a time dialog bounded to
     * hours 6 to 19. Choosing a time writes date and time into view. Cancelling the time step
     * restores dateTime.
     */
    private void dateTimePicker(TextView view,String dateTime) {
        LocaleManager.setLocale(getActivity());
        BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        // Only the close button or a completed choice can dismiss this sheet. Back presses and
        // outside taps are ignored.
        alert_dialog.setCancelable(false);
        alert_dialog.setCanceledOnTouchOutside(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.getBehavior().setDraggable(false);

        alert_dialog.setContentView(R.layout.date_picker_layout);
        TextView btn_apply = alert_dialog.findViewById(R.id.btn_apply);
        DatePicker datePicker = alert_dialog.findViewById(R.id.datePicker);

        ((LinearLayout) alert_dialog.findViewById(R.id.ll_close)).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.add(Calendar.DATE, 30);
        // Calendar.add rolls the month and year forward as needed, so 30 days from any day is a
        // valid upper bound.
        long plus30Day = c.getTimeInMillis();
        datePicker.setMaxDate(plus30Day);
        // One second is subtracted so that the current moment still passes the minimum check when
        // it is applied.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        try {
            // An empty dateTime skips prefilling, and the picker opens on today.
            if (!dateTime.equalsIgnoreCase("")){
                String date = Utility.formattedDateTime(dateTime,4);
                String[] val = date.split(" ");
                // The mode 4 string is split on spaces and read as day, month, year. The month is
                // reduced by one because DatePicker months start at 0. A parse failure is caught
                // and the picker stays on today.
                datePicker.init(Integer.parseInt(val[2]), (Integer.parseInt(val[1]) - 1), Integer.parseInt(val[0]), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // builder holds the chosen date as day/month/year without padding. For example, day 5 of
        // month index 2 gives "5/3/" followed by the year. It is built here so Apply works even if
        // the date is never changed.
        StringBuilder builder = new StringBuilder();
        builder.setLength(0);
        builder.append(datePicker.getDayOfMonth() + "/");
        builder.append((datePicker.getMonth() + 1) + "/");
        builder.append(datePicker.getYear());

        AwesomeTimePickerDialog awesomeTimePickerDialog = new AwesomeTimePickerDialog(
                getActivity(),
                getString(R.string.select_time), new AwesomeTimePickerDialog.TimePickerCallback() {
            @Override
            public void onTimeSelected(int hours, int min) {
                // The final text is the mode 3 date, a space, and the time from printTime. The
                // date sheet is closed only once a time is picked.
                view.setText(Utility.formattedDateTime(builder.toString(), 3) + " " + CalendarRangeUtilsKt.printTime(hours, min));
                alert_dialog.dismiss();
            }

            @Override
            public void onCancel() {
                // Cancelling restores the value passed in, which for reschedule is the previous
                // appointment in display form.
                view.setText(dateTime);
                alert_dialog.dismiss();
            }
        });
        // Limits the time dialog to the range its arguments give, from 6:00 to 19:00.
        awesomeTimePickerDialog.setMax(19, 0);
        awesomeTimePickerDialog.setMin(6, 0);

        btn_apply.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    // Refills builder from the picker if it was left empty, so Apply never formats
                    // an empty date.
                    if (builder.length() == 0) {
                        builder.append(datePicker.getDayOfMonth() + "/");
                        builder.append((datePicker.getMonth() + 1) + "/");
                        builder.append(datePicker.getYear());
                    }
                    // The date alone is shown first, then the time dialog opens to finish the
                    // value.
                    view.setText(Utility.formattedDateTime(builder.toString(), 3));
                    //Let's show another dialog, time picker
                    if (!awesomeTimePickerDialog.isShowing()) {
                        awesomeTimePickerDialog.showDialog();
                    }
                } catch (Exception e1) {
                }
            }
        });

        // init is called again with the current values only to attach the change listener. The
        // first init passed null, and each init replaces the listener.
        datePicker.init(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // The builder is reset on each change, so only the newest date is kept.
                builder.setLength(0);
                builder.append(dayOfMonth + "/");
                builder.append((monthOfYear + 1) + "/");
                builder.append(year);
                //Let's show another dialog, time picker
                if (!awesomeTimePickerDialog.isShowing()) {
                    awesomeTimePickerDialog.showDialog();
                }
            }
        });

        if (getActivity() != null && !alert_dialog.isShowing()) {
            alert_dialog.show();
        }
    }

    /**
     * Sends the new appointment to the server. On status 1 it updates the row in aCase, refreshes
     * that row and stores the returned value locally. from is not consulted; the loader is always
     * shown with mode 0.
     */
    public void updateAppointmentDate(int pos, ArrayList<CreateCase> aCase, String remarks, String dateTime, int from, Dialog alert_dialog) {
        showProgressDialogInternal("Rescheduling Appointment...", 0);
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getString(R.string.appointment_update));
        // The row is read by pos again when the response arrives, so the list must not be
        // reordered while the request runs.
        params.put("case_id", aCase.get(pos).getCase_id());
        params.put("appointment_datetime", dateTime);
        params.put("remarks", remarks);


        RetrofitClient.getInstance().apiCall(getActivity(), params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int apistatus = object.getInt("status");

                    // The value stored locally and shown is the one the server sends back in data,
                    // not the one sent in the request.
                    if (apistatus == 1) {
                        JSONObject jsonObject = object.getJSONObject("data");

                        CreateCase cc = aCase.get(pos);
                        cc.setAppointmentDateTime(jsonObject.getString("appointment_datetime"));
                        aCase.set(pos, cc);
                        // Only the changed row is rebound, which reruns the appointment formatting
                        // in onBindViewHolder.
                        adapter.notifyItemChanged(pos);
                        Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
                        LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCaseAppointment(aCase.get(pos).getCase_id(), jsonObject.getString("appointment_datetime"));

                    } else {

                        // Any other status is handed to Utility's shared status handler with the
                        // full response.
                        Utility.apiErrorStatusRes(getActivity(), apistatus, object);
                    }
                } catch (Exception e) {
                    // A JSON error, such as a missing data or msg key, is shown in an alert with
                    // the exception message.
                    new Validation().alertMessageDialog(getActivity(), getString(R.string.reschedule_appointment), e.getMessage());
                } finally {
                    // The finally block closes the loader and the reschedule sheet for every
                    // outcome of a received response.
                    dismissDialogInternal();
                    if (alert_dialog != null) {
                        if (alert_dialog.isShowing()) {
                            alert_dialog.dismiss();
                        }
                    }
                }
            }

            @Override
            public void onFailure(final String error) {
                // On failure the sheet is closed only when attached, and an error alert is shown.
                if (getActivity() != null) {
                    if (alert_dialog != null) {
                        if (alert_dialog.isShowing()) {
                            alert_dialog.dismiss();
                        }
                    }

                    new Validation().showErrorAlert(getString(R.string.reschedule_appointment), error, getActivity(), null, null);
                    dismissDialogInternal();
                }
            }
        });
    }

    /**
     * Shown when IconSyncService is still running. On OK it takes the same route as the Continue
     * button: with internet and a server case id it calls caseServed, and otherwise it goes
     * straight to afterCaseServed.
     */
    public void iconSyncalert(CreateCase createCase, int pos) {
        Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());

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
                // Clears Utility's shared loader reference before continuing, so the next loader
                // shown is created fresh.
                Utility.progressDialog_loader = null;
                if (Utility.checkInternetConnection(getActivity())) {
                    if (!createCase.getCase_id().equalsIgnoreCase("")) {
                        caseServed(createCase, pos);
                    } else {
                        afterCaseServed(createCase);
                    }
                } else {
                    afterCaseServed(createCase);
                }

            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }

    }

    /**
     * Click listener that drops taps arriving within 600 ms of the previous tap. Subclasses
     * implement onSingleClick; onClick is final so the check cannot be bypassed.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 600;
        /**
         * Starts at 0. Because uptimeMillis is time since boot, the first tap almost always
         * passes.
         */
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {

            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The time is saved even for a dropped tap, so steady rapid tapping keeps being
            // dropped. With taps at 1000, 1400 and 2100 ms, the first runs, the second is dropped
            // (400 ms gap) and the third runs (700 ms gap).
            mLastClickTime = currentClickTime;

            // A gap of exactly 600 ms is still dropped.
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }

    /**
     * Binds each case in createCase to a card. Each card shows the case id, customer and vehicle
     * details and an optional appointment row, plus Continue, Reject, Delete and call actions.
     * Handlers capture the bound pos and read createCase again when clicked.
     */
    public class RecyclerAdapterForOffline extends RecyclerView.Adapter<RecyclerAdapterForOffline.MyViewHolder> {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adb_offline_cip, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int pos) {
            // An empty case id marks a case saved only on the device. Its local row id is shown
            // under the offline label.
            if (createCase.get(pos).getCase_id().equalsIgnoreCase("")) {
                holder.chasislabel.setText(getString(R.string.offline_id));
                holder.caseID.setText(createCase.get(pos).getRowid() + "");
            } else {
                // A non-empty secondary id is shown instead of the primary case id. The label text
                // depends on the Mnova flag.
                if (createCase.get(pos).getSecondary_case_id().equalsIgnoreCase("")) {
                    holder.caseID.setText(createCase.get(pos).getCase_id());
                } else {
                    holder.caseID.setText(createCase.get(pos).getSecondary_case_id());
                }

                if (Pref.getIn().isIsMnova()) {
                    holder.chasislabel.setText(getString(R.string.submitted_caseid_mnova));
                } else {
                    holder.chasislabel.setText(getString(R.string.submitted_caseid));
                }
            }

            // Delete is offered only while steps is neither "3" nor "4", and never to Mnova users.
            if (!createCase.get(pos).getSteps().equalsIgnoreCase("3") && !createCase.get(pos).getSteps().equalsIgnoreCase("4") && (!Pref.getIn().isIsMnova())) {
                holder.imgDelete.setVisibility(View.VISIBLE);
            } else {
                holder.imgDelete.setVisibility(View.GONE);
            }

            // Customers never see Delete, whatever the step.
            if (Pref.getIn().isCustomer()) {
                holder.imgDelete.setVisibility(View.GONE);
            }

            // Java groups this as (schedule enabled AND appointment set) OR (assigned_flag not
            // "0"). So an assigned case shows the row even when appointment_schedule is "n", and
            // an unassigned case needs both scheduling enabled and a stored appointment.
            if (!Pref.getIn().getAppointment_schedule().equalsIgnoreCase("n") && (createCase.get(pos).getAppointmentDateTime() != null && !createCase.get(pos).getAppointmentDateTime().equalsIgnoreCase("")) || (!createCase.get(pos).getAssigned_flag().equalsIgnoreCase("0"))) {
                // Guest logins never see the appointment row.
                if (Pref.getIn().getLoginType().equalsIgnoreCase("guest")) {
                    holder.appointment_ll.setVisibility(View.GONE);

                } else {
                    holder.appointment_ll.setVisibility(View.VISIBLE);
                    if (createCase.get(pos).getAppointmentDateTime() != null && !createCase.get(pos).getAppointmentDateTime().equalsIgnoreCase("")) {
                        // The mode 5 string is split on spaces. Tokens 0, 1, 3 and 4 are shown and
                        // token 2 is skipped, so the string needs at least five space-separated
                        // parts.
                        String dateTime = Utility.formattedDateTime(createCase.get(pos).getAppointmentDateTime(), 5);

                        String[] str = dateTime.split(" ");
                        String date = str[0];
                        // The suffix is added to str[0] as written, so any leading zero or padding
                        // in that token stays in the output.
                        if (date != null && !date.equalsIgnoreCase("")) {
                            // Days 1, 21 and 31, 2 and 22, and 3 and 23 get their own suffix;
                            // every other day number gets "th".
                            switch (Integer.parseInt(str[0].trim())) {
                                case 1:
                                case 21:
                                case 31:
                                    date = str[0] + "st";
                                    break;
                                case 2:
                                case 22:
                                    date = str[0] + "nd";
                                    break;
                                case 3:
                                case 23:
                                    date = str[0] + "rd";
                                    break;
                                default:
                                    date = str[0] + "th";
                                    break;
                            }
                        }

                        holder.tvAppointmentTitle.setVisibility(View.VISIBLE);
                        holder.tvAppointmentDateTime.setText(date + " " + str[1] + " " + str[3] + " " + str[4]);
                    } else {
                        // With no appointment stored, the row shows a prompt to schedule one and
                        // hides the title.
                        holder.tvAppointmentDateTime.setText(getString(R.string.schedule_appointment));
                        holder.tvAppointmentTitle.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.appointment_ll.setVisibility(View.GONE);
            }

            holder.appointment_ll.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // Tapping opens the reschedule sheet even when no appointment exists yet, in
                    // which case the date field starts blank.
                    rescheduleAppointment(pos, createCase);
                }
            });

            holder.customer.setText(createCase.get(pos).getCp_name());
            holder.cusMobile.setText(createCase.get(pos).getCp_mobile());
            holder.veh.setText(createCase.get(pos).getMmv_name());
            holder.reg_num.setText(createCase.get(pos).getReg_num());
            String assigned_time;
            // Only status "1" shows the created date, formatted from the stored c_date. Steps 1 to
            // 3 also get the Continue label.
            if (createCase.get(pos).getStatus().equalsIgnoreCase("1")) {
                holder.date.setVisibility(View.VISIBLE);
                assigned_time = createCase.get(pos).getC_date();
                if (createCase.get(pos).getSteps().equalsIgnoreCase("1") || createCase.get(pos).getSteps().equalsIgnoreCase("2") || createCase.get(pos).getSteps().equalsIgnoreCase("3")) {

                    holder.date.setText(getDateByCustomFormat(assigned_time, "dd-MM-yyyy hh:mm a"));
                    holder.submit.setText(getString(R.string.pendingc_continue));
                    holder.submit.setVisibility(View.VISIBLE);

                } else {
                    holder.date.setText(getDateByCustomFormat(assigned_time, "dd-MM-yyyy hh:mm a"));
                    Utility.dateDifference(assigned_time, 2);
                    holder.submit.setVisibility(View.VISIBLE);
                }
            }

            // Continue is visible on every row, whatever status or step the case has.
            holder.submit.setVisibility(View.VISIBLE);

            // Step 3 never offers Reject. Otherwise Reject needs a non-customer user, the reject
            // flow flag "y" and a server case id.
            if (createCase.get(pos).getSteps().equalsIgnoreCase("3")) {
                holder.reject_case.setVisibility(View.GONE);
            } else if (!Pref.getIn().isCustomer() && Pref.getIn().getFe_reject_flow().toLowerCase().equalsIgnoreCase("y") && !createCase.get(pos).getCase_id().equalsIgnoreCase("")) {
                holder.reject_case.setVisibility(View.VISIBLE);
            } else {
                holder.reject_case.setVisibility(View.GONE);
            }

            if (Pref.getIn().isCustomer()) {
                holder.submit.setVisibility(View.VISIBLE);
            }
            holder.cusMobile.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call. The catch covers devices with no dialer app.
                        intent.setData(Uri.parse("tel:" + createCase.get(pos).getCp_mobile()));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.cv_call.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + createCase.get(pos).getCp_mobile()));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Route for Continue: a running icon sync asks first. Online cases with a server id
            // are reported through caseServed. Offline cases, or cases with no server id, go
            // directly to afterCaseServed.
            holder.submit.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    try {
                        if (IconSyncService.isServiceRunning) {
                            iconSyncalert(createCase.get(pos), pos);

                        } else {
                            if ((Utility.checkInternetConnection(getActivity()))) {
                                if (!createCase.get(pos).getCase_id().equalsIgnoreCase("")) {
                                    caseServed(createCase.get(pos), pos);
                                } else {
                                    afterCaseServed(createCase.get(pos));
                                }
                            } else {
                                afterCaseServed(createCase.get(pos));
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.imgDelete.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    try {
                        // Analytics id rule used throughout: the local row id for offline cases,
                        // otherwise the server case id.
                        Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| In Progress| Delete icon Click", createCase.get(pos).getCase_id().equalsIgnoreCase("") ? createCase.get(pos).getRowid() + "" : createCase.get(pos).getCase_id());
                        Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| In Progress| Delete icon Click|Delete Popup", createCase.get(pos).getCase_id().equalsIgnoreCase("") ? createCase.get(pos).getRowid() + "" : createCase.get(pos).getCase_id());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());

                    alert_dialog.setdata(true, getString(R.string.alert_title), getString(R.string.do_want_to_delete), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
                    alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            alert_dialog.dismiss();
                            try {
                                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| In Progress| Delete icon Click|Delete Popup| Cancel Click", createCase.get(pos).getCase_id().equalsIgnoreCase("") ? createCase.get(pos).getRowid() + "" : createCase.get(pos).getCase_id());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
                        @Override
                        public void onSingleClick(View v) {
                            try {
                                alert_dialog.dismiss();


                                try {
                                    Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| In Progress| Delete icon Click|Delete Popup| Ok Click", createCase.get(pos).getCase_id().equalsIgnoreCase("") ? createCase.get(pos).getRowid() + "" : createCase.get(pos).getCase_id());

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Offline-only cases are deleted locally at once. Server cases are
                                // deleted through deleteApi and need a connection.
                                if (createCase.get(pos).getCase_id().equalsIgnoreCase("")) {
                                    deleteOfflineCase(pos, createCase.get(pos).getRowid());
                                } else {
                                    if (Utility.checkInternetConnection(getActivity())) {

                                        deleteApi(createCase.get(pos), pos);
                                    } else {
                                        // With no connection nothing is deleted.
                                        // Utility.serviceParams is called and a no-internet toast
                                        // is shown.
                                        Utility.serviceParams(getActivity());
                                        Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        alert_dialog.show();
                    }
                }

            });

            holder.reject_case.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (Utility.checkInternetConnection(getActivity())) {

                        try {
                            Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| Reject Case Click", createCase.get(pos).getCase_id().equalsIgnoreCase("") ? createCase.get(pos).getRowid() + "" : createCase.get(pos).getCase_id());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Skips the sheet when pos equals the list size, which would index past
                        // the end.
                        if (pos != createCase.size()) {
                            rejectCase(pos);
                        }
                    } else {
                        Utility.serviceParams(getActivity());
                        Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Read from the field, so the count follows whatever list getCIPCases or the removal
            // paths last left there.
            return createCase.size();
        }

        /**
         * Looks up every view once per inflated card. Some references, such as imageView,
         * headpending, headerView, id and btn_stop_tracking, are not touched by onBindViewHolder.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView customer, cusMobile, date, caseID, reg_num, veh, headpending, id, chasislabel;
            MaterialButton submit, reject_case, btn_stop_tracking;
            ImageView imageView, imgDelete;
            View headerView;
            TextView tvAppointmentDateTime, tvAppointmentTitle;
            LinearLayout appointment_ll;
            CardView cv_call;

            public MyViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.thumb);
                chasislabel = itemView.findViewById(R.id.chasislabel);
                customer = itemView.findViewById(R.id.cusName);
                cusMobile = itemView.findViewById(R.id.cusNumber);

                submit = itemView.findViewById(R.id.submit);
                reject_case = itemView.findViewById(R.id.reject_case);

                veh = itemView.findViewById(R.id.vehiclename);
                caseID = itemView.findViewById(R.id.caseID);
                reg_num = itemView.findViewById(R.id.reg_num);
                date = itemView.findViewById(R.id.createdDate);
                imgDelete = itemView.findViewById(R.id.delete);
                headpending = itemView.findViewById(R.id.pending);
                headerView = itemView.findViewById(R.id.pendingView2);
                tvAppointmentTitle = itemView.findViewById(R.id.tvAppointmentTitle);
                tvAppointmentDateTime = itemView.findViewById(R.id.tvAppointmentDateTime);
                appointment_ll = itemView.findViewById(R.id.appointment_ll);
                cv_call = itemView.findViewById(R.id.cv_call);
                btn_stop_tracking = itemView.findViewById(R.id.btn_stop_tracking);
            }

        }
    }

    /**
     * Paths of the photos picked for a rejection. Written by onActivityResult and reset by
     * rejectCase and retake. Read by the submit check, rejectionApi, zoomImage and addimage.
     */
    ArrayList<String> files = new ArrayList<>();
    /**
     * Last photo set returned by CameraActivityReject; cleared when the user retakes.
     */
    ArrayList<Images> result_arl_images_pojo = new ArrayList<>();

    /**
     * Builds the rejection sheet for the case at pos: a reason spinner, remarks of more than four
     * characters and at least two photos. Submitting calls rejectionApi, which dismisses the sheet
     * through the alert_dialog field once the server accepts.
     */
    public void rejectCase(final int pos) {
        // Each sheet starts with no photos, so a previous case's photos are never uploaded with
        // this one.
        files = new ArrayList<>();
        LocaleManager.setLocale(getActivity());

        alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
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
        MaterialButton btn_submit = alert_dialog.findViewById(R.id.txt_upload);
        retake_photo = alert_dialog.findViewById(R.id.retake_photo);
        TextView txt_case_id = alert_dialog.findViewById(R.id.txt_case_id);
        TextInputLayout tl_remark = alert_dialog.findViewById(R.id.tl_remark);
        err_files = alert_dialog.findViewById(R.id.err_files);
        txt_files_count = alert_dialog.findViewById(R.id.txt_file_count);
        // The secondary id replaces the case id when present, the same rule the card uses.
        txt_case_id.setText(createCase.get(pos).getCase_id());
        if (createCase.get(pos).getSecondary_case_id().equalsIgnoreCase("")) {
            txt_case_id.setText(createCase.get(pos).getCase_id());
        } else {
            txt_case_id.setText(createCase.get(pos).getSecondary_case_id());
        }
        List<String> list = new ArrayList<>();
        // Adds a star to the remarks hint, marking the field as required.
        tl_remark.setHint(Utility.Hintwithstar(alert_dialog.getContext(), tl_remark.getHint() + " *"));

        try {

            // Reasons come from a JSON array stored in Pref. An empty string leaves the spinner
            // without an adapter. A malformed entry is skipped, and a malformed array leaves the
            // spinner empty.
            if (!Pref.getIn().getFe_reject_reasons().equalsIgnoreCase("")) {
                JSONArray jsonArray = new JSONArray(Pref.getIn().getFe_reject_reasons());
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        list.add(jsonArray.get(i).toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final ArrayAdapter<String> adapter1 = new ArrayAdapter<>(getActivity(), R.layout.text_rejection_spiner, list);
                adapter1.setDropDownViewResource(R.layout.text_fl_spiner);
                spinner_reason.setAdapter(adapter1);
                spinner_reason.setSelection(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        retake_photo.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Retake discards the previous set and hides its count, error and retake button
                // before the camera opens.
                result_arl_images_pojo.clear();
                files = new ArrayList<String>();

                if (err_files != null)
                    err_files.setVisibility(View.INVISIBLE);

                if (retake_photo != null)
                    retake_photo.setVisibility(View.INVISIBLE);


                if (txt_files_count != null)
                    txt_files_count.setText("");


                // The camera screen receives four empty Images slots as JSON, one per photo it may
                // fill.
                ArrayList<Images> temp = new ArrayList<Images>();
                for (int i = 0; i < 4; i++) {
                    Images images = new Images();
                    temp.add(images);
                }

                try {
                    Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|Reject Button Click|Retake Button Click", createCase.get(pos).getCase_id() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent photoCollection = new Intent(getActivity(), CameraActivityReject.class);
                Bundle bundle = new Bundle();
                bundle.putString("title", "Test");
                bundle.putString("case_id", "");
                bundle.putString("data", new Gson().toJson(temp));
                bundle.putInt("Position", 0);
                photoCollection.putExtras(bundle);
                // Request code 13 routes the returned photos to onActivityResult.
                startActivityForResult(photoCollection, 13);
            }
        });
        // While remarks has focus, the parent is asked not to intercept touches, so the text box
        // scrolls instead of the sheet. A scroll action hands interception back. Returning false
        // lets the EditText handle the touch normally.
        edt_remarks.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                if (edt_remarks.hasFocus()) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_SCROLL:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        uploadimage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // With no photos yet, tapping opens the camera. Once photos exist, the same tap
                // opens the zoomed gallery.
                if (files != null && files.size() == 0) {

                    if (err_files != null)
                        err_files.setVisibility(View.INVISIBLE);

                    if (txt_files_count != null)
                        txt_files_count.setText("");


                    ArrayList<Images> temp = new ArrayList<Images>();
                    for (int i = 0; i < 4; i++) {
                        Images images = new Images();
                        temp.add(images);
                    }

                    try {
                        Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|Reject Button Click|Upoad Image Click", createCase.get(pos).getCase_id() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Intent photoCollection = new Intent(getActivity(), CameraActivityReject.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "Test");
                    bundle.putString("case_id", "");
                    bundle.putString("data", new Gson().toJson(temp));
                    bundle.putInt("Position", 0);
                    photoCollection.putExtras(bundle);
                    startActivityForResult(photoCollection, 13);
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
                // The error clears only after the fifth character. For example, "late" (4 chars)
                // keeps the error and "later" clears it.
                if (s.length() > 4)
                    tl_remark.setError("");
                else {
                    tl_remark.setError(getActivity().getString(R.string.remarks_lenght_greater_then_4));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_submit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // Both rules must hold to submit. With 4 characters and 3 photos, the first branch
                // fails, the second fails (length is not under 4), and the last branch shows only
                // the remarks error.
                if (edt_remarks.getText().toString().length() > 4 && files.size() >= 2) {
                    try {
                        Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases|Reject Button Click|Upoad Image Click", createCase.get(pos).getCase_id() + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The selected spinner item's text is sent as the reason. If no adapter
                        // was set, getSelectedItem is null, and the exception is caught before any
                        // request goes out.
                        rejectionApi(spinner_reason.getSelectedItem().toString(), edt_remarks.getText().toString(), pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (edt_remarks.getText().toString().length() < 4 && files.size() < 2) {
                    tl_remark.setError(getActivity().getString(R.string.remarks_lenght_greater_then_4));
                    if (err_files != null) {
                        err_files.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (edt_remarks.getText().toString().length() <= 4) {
                        tl_remark.setError(getActivity().getString(R.string.remarks_lenght_greater_then_4));
                    }
                    if (files.size() < 2) {
                        if (err_files != null)
                            err_files.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * Handles photos returned from CameraActivityReject under code 13. It keeps the non-empty
     * original paths and accepts the set only when at least two exist, showing the first as a
     * thumbnail.
     */
    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);
        // A null intent, such as from backing out of the camera, leaves the current photos as they
        // were.
        if (data != null && (!getActivity().isFinishing())) {
            if (requestcode == 13) {
                Type REVIEW_TYPE_images = new TypeToken<ArrayList<Images>>() {
                }.getType();
                // The capture time is taken when the photos arrive, not when the rejection is
                // submitted.
                captured_time = Utility.getCurrentDate();
                result_arl_images_pojo = new Gson().fromJson(data.getExtras().getString("data"), REVIEW_TYPE_images);
                files = new ArrayList<>();
                // Slots with an empty org_path were not filled, so four slots with two photos give
                // a files list of two.
                for (int i = 0; i < result_arl_images_pojo.size(); i++) {
                    if (!result_arl_images_pojo.get(i).getOrg_path().equalsIgnoreCase("")) {
                        files.add(result_arl_images_pojo.get(i).getOrg_path());
                    }
                }
                // Fewer than two photos resets files and shows the photo error, so the previous
                // set is discarded too.
                if (files.size() >= 2) {


                    if (retake_photo != null)
                        retake_photo.setVisibility(View.VISIBLE);
                    if (txt_files_count != null)
                        txt_files_count.setText(files.size() == 1 ? getString(R.string.one_img_selected) : files.size() + getString(R.string.imgs_selected));

                    if (err_files != null)
                        err_files.setVisibility(View.INVISIBLE);

                    // The first photo is loaded without disk or memory caching, so a retaken photo
                    // at the same path is not replaced by a cached copy.
                    if (files.get(0).length() > 0) {
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.placeholder(R.drawable.ic_upload_bg);
                        requestOptions.error(R.drawable.ic_upload_bg);
                        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                        requestOptions.skipMemoryCache(true);
                        Glide
                                .with(getContext())
                                .applyDefaultRequestOptions(requestOptions)
                                .load(files.get(0))
                                .into(uploadimage);
                    }
                }
                else {
                    files = new ArrayList<>();
                    if (err_files != null)
                        err_files.setVisibility(View.VISIBLE);
                    if (retake_photo != null)
                        retake_photo.setVisibility(View.INVISIBLE);
                    // Puts the upload placeholder back in place of any earlier thumbnail.
                    Glide.with(getActivity()).load(getResources().getDrawable(R.drawable.ic_upload_bg)).into(uploadimage);
                }
            }
        }

    }

    /**
     * Uploads the rejection with reason, remarks, location, capture time and photo files. On
     * status 1 it removes the case from the device and from the list, closes the sheet, updates
     * the tab counts and shows the server's details message.
     */
    public void rejectionApi(String reason, String remarks, final int pos) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", getResources().getString(R.string.case_fe_reject));
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("rejection_reason", reason);
        params.put("remarks", remarks);
        params.put("case_id", createCase.get(pos).getCase_id());
        // Coordinates come from LocationUpdates' static fields and are sent as text.
        params.put("lat", "" + LocationUpdates.lat);
        params.put("captured_time", captured_time);
        params.put("lng", "" + LocationUpdates.lng);

        // Each stored path becomes a File in the same order as files.
        File[] arr_images = new File[files.size()];
        for (int k = 0; k < files.size(); k++) {
            arr_images[k] = new File(files.get(k));
        }
        File[] aFile = arr_images;


        // The progress loader is shown before the upload starts and hidden in both callbacks.
        showProgress(getString(R.string.assignedc_uploading));
        RetrofitClient.getInstance().uploadFiles("/", aFile, params, new RetrofitClient.FileUploaderCallback() {
            @Override
            public void onError(String errresp) {
                if (getActivity() != null) {
                    hideProgress();
                    Toast.makeText(getActivity(), errresp, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFinish(String resp) {
                if (getActivity() != null) {
                    hideProgress();

                    try {
                        JSONObject object = new JSONObject(resp);
                        int status = object.getInt("status");
                        if (status == 1) {
                            // Local rows and images are removed by server case id before the list
                            // entry, while pos still points at this case.
                            deleteOfflineCase1(createCase.get(pos).getCase_id(), createCase.get(pos).getRowid() + "");
                            // Removing by pos shifts later rows up, so notifyDataSetChanged
                            // rebinds every card with its new position.
                            createCase.remove(pos);
                            adapter.notifyDataSetChanged();
                            alert_dialog.dismiss();
                            if (createCase.size() == 0) {
                                nodata.setVisibility(View.VISIBLE);
                                no_data_txt.setText(getString(R.string.no_cases));
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            ((InternalTabsActivity) getActivity()).updateCounts();

                            alertMessageDialog(getString(R.string.customer_not_cooprate), object.getString("details"));


                        } else {
                            // Any status other than 1 is left to Utility's shared handler. The
                            // case and the sheet stay as they were.
                            Utility.apiErrorStatusRes(getActivity(), status, object);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * Shows Utility's shared loader with the pls_wait string. Failures while showing are caught
     * and printed.
     */
    public void showProgress(String message) {
        try {
            if (getActivity() != null) {
                Utility.showProgressDialog_Loader(getActivity(), getString(R.string.pls_wait), "");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Closes Utility's shared loader while attached. Exceptions are swallowed.
     */
    public void hideProgress() {
        try {
            if (getActivity() != null) {
                Utility.dismissDialog_Loader(getActivity());
            }
        } catch (Exception exception) {

        }
    }

    /**
     * Deletes the local case row by server case id for the current employee. When a row id other
     * than "0" is given, it then removes the case's images through deleteCaseImages1.
     */
    public void deleteOfflineCase1(String case_id, String rowid) {
        Completable.fromAction(() -> {

            LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (getActivity() != null) {
                    // removeRejectedCases passes "0" when it knows only the case id, so image
                    // cleanup is skipped for those cases.
                    if (rowid != null && !rowid.equalsIgnoreCase("0")) {
                        deleteCaseImages1(case_id, rowid);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * One-button alert. The cancel label is empty and both buttons and the back key just dismiss
     * it.
     */
    public void alertMessageDialog(String title, final String message) {
        Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());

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
        alert_dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }

    }

    /**
     * Opens the next screen for a case from its steps value. "1" goes to step 2, "2" to step 3,
     * and "3" to step 4, or straight to submission for customers with the step 4 bypass. "4"
     * submits in the background when online. Any other value does nothing.
     */
    void afterCaseServed(CreateCase createCase) {
        if (createCase.getSteps().equalsIgnoreCase("1")) {
            try {

                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| In Progress| Continue Click | Screen 2", createCase.getCase_id().equalsIgnoreCase("") ? createCase.getRowid() + "" : createCase.getCase_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent in = new Intent(getActivity(), NewCaseStep2Activity.class);
            in.putExtra("carType", createCase.getProduct_id());
            in.putExtra("assigned_flag", createCase.getAssigned_flag());
            in.putExtra("selfinspection", createCase.getService_id());
            in.putExtra("template_id", createCase.getTemplate_id());
            in.putExtra("template_data", createCase.getTemplate_data());
            in.putExtra("case_id", createCase.getCase_id());
            in.putExtra("rowid", createCase.getRowid());
            in.putExtra("field_values", "");
            // "0" tells the step screen the case exists only on the device, and "1" that it has a
            // server id.
            in.putExtra("from", createCase.getCase_id().equalsIgnoreCase("") ? "0" : "1");
            startActivity(in);
        } else if (createCase.getSteps().equalsIgnoreCase("2")) {
            try {
                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| In Progress| Continue Click | Screen 3", createCase.getCase_id().equalsIgnoreCase("") ? createCase.getRowid() + "" : createCase.getCase_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
            Intent in = new Intent(getActivity(), NewCaseStep3Activity.class);
            in.putExtra("carType", createCase.getProduct_id());
            in.putExtra("template_id", createCase.getTemplate_id());
            in.putExtra("template_data", createCase.getTemplate_data());
            in.putExtra("field_values", createCase.getField_values());
            // A null case id is sent as empty here. The "from" value on the next line calls
            // equalsIgnoreCase on the same getter.
            in.putExtra("case_id", createCase.getCase_id() == null ? "" : createCase.getCase_id());
            in.putExtra("from", createCase.getCase_id().equalsIgnoreCase("") ? "0" : "1");
            in.putExtra("rowid", createCase.getRowid());
            in.putExtra("screen1_flag", createCase.isScreen_1_flag());
            in.putExtra("field_values", createCase.getField_values());
            in.putExtra("screen2_flag", createCase.isScreen_2_flag());
            startActivity(in);
        } else if (createCase.getSteps().equalsIgnoreCase("3")) {
            try {
                Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| In Progress| Continue Click | Screen 4", createCase.getCase_id().equalsIgnoreCase("") ? createCase.getRowid() + "" : createCase.getCase_id());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Customers with bypass_screen4 "y" skip the step 4 screen. The case is marked as step
            // 4 and handed to SaveOffline for submission.
            if (Pref.getIn().isCustomer() && Pref.getIn().getBypass_screen4().equalsIgnoreCase("y")) {
                SaveOffline.updateCaseSteps(getActivity(), "4", createCase.getRowid());
                SaveOffline.callTable_Cases(getActivity(), createCase.getCase_id(), createCase.getRowid() + "");
            } else {
                Intent in = new Intent(getActivity(), NewCaseStep4Activity.class);
                in.putExtra("template_id", createCase.getTemplate_id());
                in.putExtra("template_data", createCase.getTemplate_data());
                in.putExtra("case_id", createCase.getCase_id());
                in.putExtra("from", createCase.getCase_id().equalsIgnoreCase("") ? "0" : "1");
                in.putExtra("rowid", createCase.getRowid());
                in.putExtra("field_values", createCase.getField_values());
                in.putExtra("screen1_flag", createCase.isScreen_1_flag());
                in.putExtra("screen2_flag", createCase.isScreen_2_flag());
                in.putExtra("screen3_flag", createCase.isScreen_3_flag());
                startActivity(in);
            }
        } else if (createCase.getSteps().equalsIgnoreCase("4")) {
            // Background submission needs a connection. Offline, it calls Utility.serviceParams
            // and shows a toast.
            if (Utility.checkInternetConnection(getActivity())) {
                try {
                    Utility.eventTrack(getActivity(), "Pending Cases", "Pending Cases| In Progress| Continue Click | Background Submit", createCase.getCase_id().equalsIgnoreCase("") ? createCase.getRowid() + "" : createCase.getCase_id());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SaveOffline.callTable_Cases(getActivity(), createCase.getCase_id(), createCase.getRowid() + "");
            } else {
                Utility.serviceParams(getActivity());
                Toast.makeText(getActivity(), getString(R.string.oops_no_internet), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * When the location service is already tracking a different case, the user is asked before
     * switching. Otherwise tracking starts or continues for this case. Either way the case then
     * opens through afterCaseServed.
     */
    private void checkLocationUpdateServiceStatus(CreateCase createCase) {
        if ((Utility.isMyServiceRunning(requireActivity(), LocationUpdateService.class) && !Pref.getIn().getLocationUpdateCaseId().equals(createCase.getCase_id()))) {
            startLocationUpdateServiceForNewCaseAlertDialog(createCase);
        } else {
            startLocationUpdateService(createCase);
        }
    }


    /**
     * Starts LocationUpdateService as a foreground service with action "start" for this case. If
     * it is already running, it only switches the tracked case id when that id differs. It then
     * continues to afterCaseServed.
     */
    private void startLocationUpdateService(CreateCase createCase) {
        //if service is not running
        if (!Utility.isMyServiceRunning(requireActivity(), LocationUpdateService.class)) {
            Intent serviceIntent = new Intent(requireActivity(), LocationUpdateService.class);
            serviceIntent.setAction("start");
            serviceIntent.putExtra("case_id", createCase.getCase_id());
            // ContextCompat picks startForegroundService on Android O and later and startService
            // before that.
            ContextCompat.startForegroundService(requireActivity(), serviceIntent);
        }
        //if service is running
        else {
            if (!createCase.getCase_id().equals(Pref.getIn().getLocationUpdateCaseId())) {
                LocationUpdateService.updateCaseId(createCase.getCase_id());
            }
        }
        // Runs after the service start or switch, so the next screen opens only after tracking is
        // set up.
        if (createCase != null) {
            afterCaseServed(createCase);
        }
    }

    /**
     * One dialog instance is reused across calls. Each call resets its text and button handlers
     * before showing.
     */
    Bt_Dialog locationUpdateAlertDialog;

    private void startLocationUpdateServiceForNewCaseAlertDialog(CreateCase createCase) {

        if (locationUpdateAlertDialog == null) {
            LocaleManager.setLocale(requireActivity());
            locationUpdateAlertDialog = new Bt_Dialog(requireActivity());
        }
        // The message has two %s slots: the case currently being tracked, then the case the user
        // is opening.
        String locationUpdateMsg = String.format(getString(R.string.location_update_alert_msg_1) + " :%s" + getString(R.string.location_update_alert_msg_2) + "%s ",
                Pref.getIn().getLocationUpdateCaseId(),
                createCase.getCase_id());
        locationUpdateAlertDialog.setdata(false,
                getString(R.string.location_update_alert),
                locationUpdateMsg,
                getResources().getString(R.string.done_close),
                getResources().getString(R.string.dialog_continue));
        // Continue switches tracking to this case and then opens it. Close leaves tracking on the
        // old case and the case unopened.
        locationUpdateAlertDialog.btn_ok.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                startLocationUpdateService(createCase);
                if (locationUpdateAlertDialog.isShowing()) {
                    locationUpdateAlertDialog.dismiss();
                }
            }
        });
        locationUpdateAlertDialog.btn_close.setOnClickListener(new com.meltevel.adroitauto.utils.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (locationUpdateAlertDialog.isShowing()) {
                    locationUpdateAlertDialog.dismiss();
                }
            }
        });
        // The isShowing check stops the same dialog from being shown twice when Continue is tapped
        // quickly twice.
        if (!requireActivity().isFinishing() && !locationUpdateAlertDialog.isShowing()) {
            locationUpdateAlertDialog.show();
        }
    }

    /**
     * Shows Utility's shared loader with msg only when from is 0 and the fragment is attached.
     * Every call in this fragment passes 0.
     */
    void showProgressDialogInternal(String msg, int from) {
        try {
            if (getActivity() != null && from == 0) {
                Utility.showProgressDialog_Loader(getActivity(), msg, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes Utility's shared loader unless the fragment is detached or its activity is finishing.
     */
    void dismissDialogInternal() {
        try {
            if (getActivity() != null && (!getActivity().isFinishing())) {
                Utility.dismissDialog_Loader(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Asks the server which of the given case ids were rejected, then deletes those cases from the
     * device. With a non-empty list it also removes them from the screen and shows the empty state
     * when nothing is left. A failed request is ignored.
     */
    public void removeRejectedCases(final String case_ids) {
        HashMap<String, String> params = new HashMap<>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.rejected_cases_list));
        // Sent in the bracketed, quoted form built by getRejectedCases.
        params.put("case_ids", case_ids);

        RetrofitClient.getInstance().apiCall(getActivity(), params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int apistatus = object.getInt("status");
                    ArrayList<String> rejected_cases_list = new ArrayList<>();
                    if (apistatus == 1) {
                        JSONArray jsonArray = object.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Ids are compared as strings, so they must match the stored case ids
                            // exactly, case included.
                            rejected_cases_list.add(jsonArray.get(i).toString());
                        }
                        if (createCase.size() > 0) {
                            for (int i = 0; i < createCase.size(); i++) {
                                if (rejected_cases_list.contains(createCase.get(i).getCase_id())) {
                                    // The row's ro_id is passed as the row id, so
                                    // deleteOfflineCase1 also removes that case's images unless
                                    // ro_id is "0".
                                    deleteOfflineCase1(createCase.get(i).getCase_id(), createCase.get(i).getRo_id());
                                    createCase.remove(i);
                                    // the next case has moved into this index
                                    i--;
                                    adapter.notifyDataSetChanged();
                                    if (createCase.size() == 0) {

                                        rl_fullcase.setVisibility(View.GONE);
                                        nodata.setVisibility(View.VISIBLE);
                                    }

                                }
                            }
                        } else {
                            // With no rows on screen, each rejected id is removed from the
                            // database with row id "0", so image cleanup is skipped.
                            for (int i = 0; i < rejected_cases_list.size(); i++) {
                                deleteOfflineCase1(rejected_cases_list.get(i), "0");
                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(final String error) {
            }
        });
    }

    /**
     * Compares the case's local template id with the server's. If they match, it refreshes the
     * stored template for step 1 cases and continues. If they differ, it asks the user to restart
     * the case on the new template.
     */
    public void checkCase(final CreateCase createCaseList) {
        showProgressDialogInternal(getString(R.string.assignedc_checking_data), 0);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.get_case_template_id));
        params.put("template_id", createCaseList.getTemplate_id());
        params.put("case_id", createCaseList.getCase_id());
        RetrofitClient.getInstance().apiCall(getActivity(), params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int status = object.getInt("status");

                    if (status == 1) {


                        // A match means local field values still fit the template, so the case can
                        // continue where it stopped.
                        if (createCaseList.getTemplate_id().equalsIgnoreCase(object.getJSONObject("data").getString("template_id"))) {
                            // Only step 1 cases get the server's template JSON written locally and
                            // on the object, before step 2 opens with it.
                            if (createCaseList.getSteps().equalsIgnoreCase("1")) {
                                LocalDB.getInstance(getActivity()).getDb().meltevelDao().updateCasedTempalateData(createCaseList.getCase_id(), object.getJSONObject("data").getString("template"), object.getJSONObject("data").getString("template_id"));
                                createCaseList.setTemplate_data(object.getJSONObject("data").getString("template"));

                            }
                            afterCaseServed(createCaseList);
                        } else {
                            // Passes the new template id, its starting screen and the bypass flag,
                            // so that accepting can reset the case.
                            alertMessageDialog(createCaseList, getString(R.string.alert_title), getString(R.string.case_dtl_updated_fill_dtl), object.getJSONObject("data").getString("template_id"), object.getJSONObject("data").getString("screen"), object.getJSONObject("data").getString("bypass_screen2"), 1);

                        }

                    } else if (status == 90) {
                        // Status 90 shows Utility's forced-logout alert with the header and
                        // description from the response.
                        Utility.forceLogoutAlert(getActivity(), object.getString("popup_header"), object.getString("popup_description"));

                    } else {
                        Utility.apiErrorStatusRes(getActivity(), status, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block closes the loader for every received response, including
                    // JSON errors.
                    dismissDialogInternal();
                }
            }

            @Override
            public void onFailure(final String error) {
                if (getActivity() != null) {
                    new Validation().showErrorAlert(getString(R.string.casecheck), error, getActivity(), null, null);
                    dismissDialogInternal();

                }
            }
        });
    }

    /**
     * Confirmation alert for a changed template. With from 1, Continue resets the case onto
     * template_id and starts getTemplate. Cancel leaves the case untouched.
     */
    public void alertMessageDialog(final CreateCase createCase, String title, final String message, final String template_id, final String screen, final String bypass, final int from) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());

        alert_dialog.setdata(true, title, message, getResources().getString(R.string.cancel), getResources().getString(R.string.screen1_continue));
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


                // All saved answers are cleared because they belong to the old template.
                if (from == 1) {
                    createCase.setTemplate_id(template_id);
                    createCase.setTemplate_data("");
                    createCase.setField_values("");
                    // A screen other than "screen_1" or empty restarts at step 2 with both screen
                    // flags false. For example, "screen_2" gives steps "2", while "screen_1" or ""
                    // gives steps "1" with screen 2 flagged.
                    if (!screen.equalsIgnoreCase("screen_1") && !screen.equalsIgnoreCase("")) {
                        createCase.setSteps("2");
                        createCase.setScreen_1_flag(false);
                        createCase.setScreen_2_flag(false);
                    } else {
                        createCase.setSteps("1");
                        createCase.setScreen_1_flag(false);
                        createCase.setScreen_2_flag(true);
                    }
                    // Screens 3 and 4 are flagged whichever step the case restarts at.
                    createCase.setScreen_3_flag(true);
                    createCase.setScreen_4_flag(true);
                    createCase.setField_values("");
                    createCase.setBypass_screen2(bypass);


                    // The reset case is held only in memory until createCase replaces its database
                    // row.
                    getTemplate(createCase);
                }


            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }

    }

    /**
     * Looks for the case's template in the local database by template, client and product sub-type
     * id. If found, the case is saved at once; if not, it is downloaded through get_templates.
     */
    public void getTemplate(final CreateCase createCase) {
        // subscribeOn applies to the whole chain wherever it is placed, so the lookup still runs
        // on io, and observeOn delivers onComplete on the main thread.
        Completable.fromAction(() -> {
            templateData = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getTemplate(createCase.getTemplate_id(), createCase.getClient_id(), createCase.getProduct_sub_type_id());

        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (templateData != null) {

                    // The stored JSON becomes the case's template data before createCase writes
                    // the case row.
                    template_data = templateData.getTemplate_json();
                    createCase.setTemplate_data(template_data);
                    createCase(createCase);

                } else {
                    get_templates(createCase);
                }


            }

            @Override
            public void onError(Throwable e) {
                if (getActivity() != null) {
                    // A database error shows its message as a toast and the case is not saved.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Downloads the template and its icons. It then syncs feature icons (pass 1) and overlay
     * images (pass 2) into the local database before createCase. A case with neither icons nor
     * overlays goes straight to createCase.
     */
    public void get_templates(final CreateCase createCase) {
        // The icon counter and overlay list are reset, so a previous sync does not leak into this
        // one.
        fticons = 0;
        previewUrlList = new ArrayList<FeatureIcon>();
        showProgressDialogInternal(getString(R.string.loading_template_data), 0);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.templates));
        params.put("template_id", createCase.getTemplate_id());
        params.put("product_sub_type_id", createCase.getProduct_sub_type_id());
        params.put("client_id", createCase.getClient_id());
        RetrofitClient.getInstance().apiCall(getActivity(), params, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int status = object.getInt("status");

                    if (status == 1) {
                        ArrayList<TemplateData> templateList = new ArrayList<>();
                        try {
                            JSONArray jsonArray = object.getJSONArray("templates");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                // The templateData field is replaced for each entry, so after the
                                // loop it holds the last template received.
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
                                templateList.add(templateData);
                                template_data = template_json;


                            }
                        } catch (Exception e) {
                            // A parse error in any template entry abandons the whole flow after
                            // closing the loader. The case is not saved.
                            e.printStackTrace();
                            dismissDialogInternal();
                            return;
                        }


                        // With an empty templates array nothing else happens, and the user is left
                        // on the list.
                        if (templateList.size() > 0) {
                            try {
                                JSONArray featureIcons = object.getJSONArray("featureicons");
                                ArrayList<FeatureIcon> fiInsp = new ArrayList<>();
                                for (int i = 0; i < featureIcons.length(); i++) {
                                    FeatureIcon featureIcon = new Gson().fromJson(featureIcons.get(i).toString(), FeatureIcon.class);
                                    fiInsp.add(featureIcon);
                                }


                                dismissDialogInternal();
                                createCase.setTemplate_data(template_data);
                                // overlay_images is optional. When missing, the second sync pass
                                // has nothing to do.
                                if (object.has("overlay_images")) {
                                    JSONArray overlay_images = object.getJSONArray("overlay_images");
                                    for (int i = 0; i < overlay_images.length(); i++) {
                                        FeatureIcon featureIcon = new Gson().fromJson(overlay_images.get(i).toString(), FeatureIcon.class);
                                        previewUrlList.add(featureIcon);
                                    }
                                }

                                // Feature icons sync first. Overlays follow from inside
                                // featureIconSync when its pass ends, or sync alone when there are
                                // no feature icons.
                                if (fiInsp.size() > 0) {
                                    featureIconsArrayList = new ArrayList<>();
                                    fticons = 0;
                                    featureIconSync(createCase, fiInsp, 1);
                                } else if (previewUrlList != null && previewUrlList.size() > 0) {
                                    featureIconsArrayList = new ArrayList<>();
                                    fticons = 0;
                                    featureIconSync(createCase, previewUrlList, 2);
                                } else {
                                    createCase(createCase);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // An icon parse or sync-start error shows an alert with the
                                // exception message, and the case is not saved.
                                new Validation().alertMessageDialog(getActivity(), "Login", e.getMessage());
                            }
                        }
                        // This closes the general loader only. The feature icon progress dialog
                        // started above stays open until its own pass ends.
                        dismissDialogInternal();

                    } else if (status == 90) {
                        dismissDialogInternal();
                        Utility.forceLogoutAlert(getActivity(), object.getString("popup_header"), object.getString("popup_description"));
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
            public void onFailure(final String error) {
                try {
                    if (getActivity() != null) {
                        new Validation().showErrorAlert(getString(R.string.alert_title), error, getActivity(), null, null);
                        dismissDialogInternal();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Creates the icon progress dialog on the first call, with max set to count and progress 0.
     * Later calls only move progress, so a new pass needs the dialog dismissed first.
     */
    void showFeatureIconDialog(String msg, int count, int progress) {
        try {
            if (getActivity() != null) {
                if (progressDialogFeatureIcon == null) {
                    progressDialogFeatureIcon = new ProgressDialog_Custom(getActivity(), R.style.ProgressDialog);
                    progressDialogFeatureIcon.setwidth();
                    progressDialogFeatureIcon.setMessage(msg, "imagecnt");
                    progressDialogFeatureIcon.setMax(count);
                    progressDialogFeatureIcon.setProgress(0);
                    progressDialogFeatureIcon.show();
                } else {
                    progressDialogFeatureIcon.setProgress(progress);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses the icon dialog and clears the reference, so the next pass creates a new one with
     * its own maximum.
     */
    void dismissFeatureIconDialog() {
        try {
            if (getActivity() != null && (!getActivity().isFinishing())) {
                if (progressDialogFeatureIcon != null && progressDialogFeatureIcon.isShowing()) {
                    progressDialogFeatureIcon.dismiss();
                    progressDialogFeatureIcon = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Downloads image_path one item at a time, recursing from each success, and saves the whole
     * batch after the last item. With three icons, the first success sees fticons 1 < 3 and
     * recurses, the second sees 2 < 3, and the third sees 3 == 3, adds the final icon and inserts
     * all three.
     */
    void featureIconSync(final CreateCase createCase, final ArrayList<FeatureIcon> image_path, int from) {
        // Progress is set from fticons before it is raised, so the bar shows how many downloads
        // have finished.
        showFeatureIconDialog(from == 1 ? getString(R.string.sync_icons) : getString(R.string.sync_preview_icons), image_path.size(), fticons);
        fticons++;
        // The item to fetch is the one just counted, at index fticons - 1.
        RetrofitClient.getInstance().getImageFromUrl(getActivity(), image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] res) {
                // More items remain, so this one is stored and the next download starts.
                if (fticons < image_path.size()) {
                    FeatureIcons featureIcons = new FeatureIcons();
                    featureIcons.setImageurl(image_path.get(fticons - 1).getValue());
                    featureIcons.setImage(res);
                    featureIcons.setFromscreen("internal");
                    featureIcons.setType(from == 1 ? "overlay" : "preview");
                    featureIcons.setIcon_id(image_path.get(fticons - 1).getId() + "");
                    featureIconsArrayList.add(featureIcons);
                    featureIconSync(createCase, image_path, from);
                } else {
                    // The last item is stored here. Without this branch, the batch would be saved
                    // without it.
                    if (fticons == image_path.size()) {
                        FeatureIcons featureIcons = new FeatureIcons();
                        featureIcons.setImageurl(image_path.get(fticons - 1).getValue());
                        featureIcons.setIcon_id(image_path.get(fticons - 1).getId() + "");
                        featureIcons.setImage(res);
                        featureIcons.setType(from == 1 ? "overlay" : "preview");
                        featureIcons.setFromscreen("internal");
                        featureIconsArrayList.add(featureIcons);
                    }
                    if (featureIconsArrayList.size() > 0) {
                        // The batch is written once per pass, so a pass that fails part way writes
                        // nothing.
                        LocalDB.getInstance(getActivity()).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                    }

                    dismissFeatureIconDialog();
                    // After feature icons, overlays run as a second pass when present. After the
                    // overlay pass, or with no overlays, the case is saved and opened.
                    if (from == 1) {
                        if (previewUrlList.size() > 0) {
                            fticons = 0;
                            featureIconsArrayList = new ArrayList<>();
                            featureIconSync(createCase, previewUrlList, 2);
                        } else {
                            createCase(createCase);
                        }
                    } else {
                        createCase(createCase);
                    }

                }
            }

            @Override
            public void onFailure(final String error) {
                try {
                    if (getActivity() != null) {
                        // One failed download ends the pass. The dialog is closed, the error is
                        // shown, and the case is not saved.
                        dismissFeatureIconDialog();
                        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Replaces the case's local row: it deletes any row with this case id for the employee,
     * inserts the updated case and records the new row id. It then opens step 2 for steps "1", or
     * step 3 for any other step value.
     */
    public void createCase(final CreateCase createCase) {
        Completable.fromAction(() -> {
            // The delete comes first so the insert does not leave two rows for the same case id.
            LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByCaseId(createCase.getCase_id(), Pref.getIn().getEmp_id());
            rowid = LocalDB.getInstance(getActivity()).getDb().meltevelDao().insertCase(createCase);
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (createCase.getSteps().equalsIgnoreCase("1")) {
                    // The object gets the new row id so the opened screen and later saves refer to
                    // the inserted row.
                    createCase.setRowid((int) rowid);
                    Intent in = new Intent(getActivity(), NewCaseStep2Activity.class);
                    in.putExtra("selfinspection", createCase.getService_id());
                    in.putExtra("assigned_flag", createCase.getAssigned_flag());
                    in.putExtra("template_id", createCase.getTemplate_id());
                    in.putExtra("carType", createCase.getProduct_id());
                    in.putExtra("template_data", createCase.getTemplate_data());
                    in.putExtra("field_values", createCase.getField_values());
                    in.putExtra("case_id", createCase.getCase_id());
                    in.putExtra("from", createCase.getCase_id().equalsIgnoreCase("") ? "0" : "1");
                    in.putExtra("rowid", (int) rowid);
                    // screen1_flag false is sent whichever step opens, matching the reset done in
                    // alertMessageDialog.
                    in.putExtra("screen1_flag", false);
                    startActivity(in);
                } else {
                    createCase.setRowid((int) rowid);
                    Intent in = new Intent(getActivity(), NewCaseStep3Activity.class);
                    in.putExtra("carType", createCase.getProduct_id());
                    in.putExtra("template_id", createCase.getTemplate_id());
                    in.putExtra("template_data", createCase.getTemplate_data());
                    in.putExtra("field_values", createCase.getField_values());
                    in.putExtra("case_id", createCase.getCase_id());
                    in.putExtra("from", createCase.getCase_id().equalsIgnoreCase("") ? "0" : "1");
                    in.putExtra("rowid", (int) rowid);
                    in.putExtra("screen1_flag", false);
                    in.putExtra("screen2_flag", false);
                    startActivity(in);
                }
            }


            @Override
            public void onError(Throwable e) {
                if (getActivity() != null) {
                    // A database failure shows a toast, and the user stays on the list.
                    Toast.makeText(getActivity(), getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Removes every file listed for the case in the database. It then empties and removes the
     * onlineflow/folder_<roid> directory under internal storage and deletes the case's image rows.
     */
    public void deleteCaseImages1(String case_id, String roid) {
        Completable.fromAction(() -> {
            caseImagesArrayList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseImages(case_id);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (getActivity() != null) {
                    if (caseImagesArrayList != null) {

                        // Missing files are skipped, so a partly cleaned case does not stop the
                        // loop.
                        for (int i = 0; i < caseImagesArrayList.size(); i++) {
                            File root = new File(caseImagesArrayList.get(i).getImage_path());
                            if (root.exists()) {
                                root.delete();
                            }
                        }
                        // Files are deleted before the directory because File.delete only removes
                        // empty directories.
                        if (new File(getActivity().getFilesDir() + "/onlineflow/folder_" + roid).exists()) {
                            File[] listFile = new File(getActivity().getFilesDir() + "/onlineflow/folder_" + roid).listFiles();
                            if (listFile.length > 0) {
                                for (int i = 0; i < listFile.length; i++) {
                                    if (listFile[i].exists()) {
                                        listFile[i].delete();
                                    }
                                }
                            }
                            new File(getActivity().getFilesDir() + "/onlineflow/folder_" + roid).delete();
                        }

                    }
                    // A second attempt at the directory covers a null image list, where the first
                    // block did not run.
                    if (new File(getActivity().getFilesDir() + "/onlineflow/folder_" + roid).exists()) {
                        new File(getActivity().getFilesDir() + "/onlineflow/folder_" + roid).delete();
                    }
                    // Image rows are deleted by case id after the files, so the paths were still
                    // available to find the files.
                    LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteAllCaseImages(case_id);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Tells the server the user is opening this case. Status 1 continues through checkCase for
     * assigned cases ("1") or afterCaseServed otherwise. Status 90 forces logout, status 19 offers
     * removal through alertSyncDialog, and anything else goes to Utility's handler.
     */
    public void caseServed(final CreateCase createCase, final int pos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("case_id", createCase.getCase_id());
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.caseserved));

        RetrofitClient.getInstance().apiCall(getActivity(), params, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int status = object.getInt("status");
                    if (status == 1) {
                        try {


                            if (createCase.getAssigned_flag().equalsIgnoreCase("1")) {
                                checkCase(createCase);
                            } else {
                                afterCaseServed(createCase);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(getActivity(), object.getString("popup_header"), object.getString("popup_description"));
                    } else if (status == 19) {
                        try {
                            // The server's details text is shown. A missing details key reports
                            // the JSON error instead.
                            alertSyncDialog(getString(R.string.alert), object.getString("details"), pos, createCase);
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
            public void onFailure(final String error) {
                if (getActivity() != null) {

                    // A failed request shows an alert, and the case is not opened.
                    new Validation().showErrorAlert(getString(R.string.case_served), error, getActivity(), null, null);
                }
            }
        });
    }

    /**
     * One-button alert whose OK removes the case at pos from the device and the list through
     * deleteOfflineCase. Close only dismisses.
     */
    public void alertSyncDialog(String title, String message, final int pos, final CreateCase createCase) {
        Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());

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
                deleteOfflineCase(pos, createCase.getRowid());
            }
        });
        if (getActivity() != null && !getActivity().isFinishing()) {
            alert_dialog.show();
        }

    }

    /**
     * Deletes the case row by local row id, then its row in the cases table, then its offline
     * image rows. It then goes on to deleteCaseImages, which leads to the row being removed from
     * the list.
     */
    public void deleteOfflineCase(final int pos, int row_id) {
        Completable.fromAction(() -> {
            // All three deletes run in one io action, so if any one throws, the later ones and the
            // list update do not happen.
            LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByRowID(row_id, Pref.getIn().getEmp_id());
            LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteRowFromCasesTable(row_id + "", Pref.getIn().getEmp_id());
            LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesOfflineByRowId(row_id + "");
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
     * Loads the image rows stored for the local row id into the shared caseImagesArrayList. It
     * then hands them with pos to deleteAllImages.
     */
    public void deleteCaseImages(final int pos, final int rowid) {
        Completable.fromAction(() -> {
            caseImagesArrayList = LocalDB.getInstance(getActivity()).getDb().meltevelDao().getCaseImagesByRow(rowid + "");
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (getActivity() != null) {
                    deleteAllImages(caseImagesArrayList, pos, rowid);
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * The action does no work, so the chain only returns to the main thread before the list is
     * updated.
     */
    void deleteAllImages(final List<CaseImages> caseImages, final int pos, final int rowid) {
        Completable.fromAction(() -> {
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                try {
                    if (getActivity() != null) {
                        // The row at pos is removed and every card is rebound, since later
                        // positions have shifted.
                        createCase.remove(pos);
                        adapter.notifyDataSetChanged();
                        // When the last case is gone, the list is reloaded from the database,
                        // which shows the empty state.
                        if (createCase.size() == 0) {
                            getCIPCases();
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
     * Asks the server to delete a case. Status 1 removes it locally, status 90 forces logout, and
     * status 17 shows the server's details with an offer to delete only the device copy. Other
     * statuses go to Utility's handler.
     */
    public void deleteApi(final CreateCase createCase, final int pos) {
        HashMap<String, String> params = new HashMap<>();
        params.put("case_id", createCase.getCase_id());
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.casedeletion));

        RetrofitClient.getInstance().apiCall(getActivity(), params, true, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int status = object.getInt("status");
                    if (status == 1) {
                        try {
                            deleteOfflineCase(pos, createCase.getRowid());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(getActivity(), object.getString("popup_header"), object.getString("popup_description"));
                    } else if (status == 17) {

                        // The alert text is the server's details followed by the local-delete
                        // question. OK deletes the local copy, and Cancel keeps it.
                        final Bt_Dialog alert_dialog = new Bt_Dialog(getActivity());

                        alert_dialog.setdata(true, getString(R.string.alert_title), object.getString("details") + getString(R.string.do_want_to_delete_case_from_device), getResources().getString(R.string.cancel), getResources().getString(R.string.ok));
                        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                alert_dialog.dismiss();
                            }
                        });
                        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
                            @Override
                            public void onSingleClick(View v) {
                                deleteOfflineCase(pos, createCase.getRowid());
                                alert_dialog.dismiss();
                            }
                        });
                        if (getActivity() != null && (!getActivity().isFinishing())) {
                            alert_dialog.show();
                        }
                    } else {
                        Utility.apiErrorStatusRes(getActivity(), status, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final String error) {
                if (getActivity() != null) {
                    new Validation().showErrorAlert(getString(R.string.delete_case), error, getActivity(), null, null);
                }
            }
        });
    }

    /**
     * Reformats a "dd-MM-yyyy HH:mm:ss" string into dateFormat using the default locale. For
     * example, the time part 14:30:00 becomes 02:30 PM with "hh:mm a". Any parse failure returns
     * an empty string.
     */
    public String getDateByCustomFormat(String date, String dateFormat) {
        DateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        DateFormat outputFormat = new SimpleDateFormat(dateFormat);
        String finalString = "";
        try {
            Date el_date = inputFormat.parse(date);
            finalString = outputFormat.format(new Date(el_date.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finalString;
    }

    /**
     * Parses a "dd-MM-yyyy HH:mm:ss" string, adds 28800000 ms (8 hours) and formats it as
     * "dd-MM-yyyy hh:mm a". For example, 10:00:00 becomes 06:00 PM on the same day. Unparseable
     * input returns an empty string.
     */
    public String getPreviousDate(String startDateString) {
        DateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        DateFormat df1 = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        String returnString = "";
        try {
            Date startDate = df.parse(startDateString);
            long startTime = startDate.getTime();
            long time8hours = 28800000;
            long timehours = startTime + time8hours;
            Date newDate = new Date(timehours);
            returnString = df1.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return returnString;
    }

    /**
     * Shows the rejection photos in a swipeable pager inside a bottom sheet, with one dot per
     * photo marking the current page. It reads the files field, so it shows whatever set
     * onActivityResult last accepted.
     */
    public void zoomImage() {
        LocaleManager.setLocale(getActivity());
        BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);

        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.getBehavior().setDraggable(false);
        alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        alert_dialog.setContentView(R.layout.bgv_sliding_dialgo);
        final LinearLayout close = alert_dialog.findViewById(R.id.ll_close);
        ViewPager mPager = alert_dialog.findViewById(R.id.car_image_pager);
        zoom_activity = alert_dialog.findViewById(R.id.zoom_activity);
        dot_layout = alert_dialog.findViewById(R.id.big_pager_dots);
        // The sheet is shown before the pager is sized. The layout params change takes effect on
        // the next layout pass.
        alert_dialog.show();
        // set pager full width
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screnWidth = displayMetrics.widthPixels;
        float screenRatio = 1.33F;
        // Height is width divided by 1.33, close to a 4:3 frame. A 1080 px wide screen gives 812
        // px, since the fraction is dropped by the int cast.
        int screenHeight = (int) ((float) screnWidth / screenRatio);
        mPager.getLayoutParams().height = screenHeight;
        // Keeps two pages on each side of the current one in memory, so swiping between a few
        // photos does not reload them.
        mPager.setOffscreenPageLimit(2);
        mPager.setAdapter(new SlidingImageAdapter(getActivity(), files));

        mPager.setCurrentItem(0);
        // Draws the dots once for page 0. Later page changes redraw them through onPageSelected.
        addimage(0);
        close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                addimage(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        alert_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });
    }

    /**
     * Rebuilds the dot row from scratch: one inflated dot per file, red for position and white for
     * the rest. It is called on every page change, so the row always matches the current files
     * count.
     */
    public void addimage(int position) {
        LayoutInflater inflater = getLayoutInflater();
        // Old dots are removed first. Otherwise each page change would add another full row.
        dot_layout.removeAllViews();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                View view = inflater.inflate(R.layout.dotedimageview, null);
                ImageView dotedimage = view.findViewById(R.id.dotedimage);
                if (i == position) {
                    dotedimage.setBackgroundResource(R.drawable.pagerindicator_red);
                } else {
                    dotedimage.setBackgroundResource(R.drawable.pagerindicator_white);
                }
                // Each dot's id is its index, so ids run 0 to files.size() - 1 within the dot row.
                dotedimage.setId(i);
                dot_layout.addView(view);
            }
        }
    }

}
