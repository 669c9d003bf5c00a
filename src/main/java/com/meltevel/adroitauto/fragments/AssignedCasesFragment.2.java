package com.meltevel.adroitauto.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.rejection.CameraActivityReject;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.interfaces.OfflineCasePaymentDone;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AssignedCasesFragment extends Fragment implements UpdateDataCall, OfflineCasePaymentDone {

    List<AssignedCases> assignedCases = new ArrayList<>();
    TextView retake_photo;
    public BottomSheetDialog alert_dialog;
    private Bt_Dialog locationUpdateAlertDialog;
    ImageView uploadimage;
    TextView err_files, txt_files_count;
    ProgressDialog progressDialog;
    String captured_time = "";
    ArrayList<Images> result_arl_images_pojo = new ArrayList<>();
    ArrayList<String> files = new ArrayList<>();

    /**
     * Debounces taps. The timestamp is updated even when a tap is ignored, so steady tapping stays
     * blocked. For example, taps at 1000, 1500 and 2100 ms: the second is 500 ms after the first
     * and the third is 600 ms after the second, so both are dropped. A tap at 3000 ms is 900 ms
     * after the last one and goes through.
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        // Clicks within 800ms of the previous one are ignored to prevent double clicking
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            // uptimeMillis does not jump when the wall clock changes. Because mLastClickTime
            // starts at 0, the first tap passes unless the device booted within the last 800 ms.
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;

            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1020 is the request code used by both requestPermissions calls in
        // requestLocationPermission.
        if (requestCode == 1020) {
            for (int i = 0; i < permissions.length; i++) {

                if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // A negative result means PERMISSION_DENIED. Returning stops the loop, so when
                    // fine location is refused, no toast is shown for the background entry that
                    // came with it.
                    if (grantResults[i] < 0) {
                        alertPermissionDialog(2);
                        Toast.makeText(requireActivity(), getResources().getString(R.string.permission_location_denied), Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Toast.makeText(requireActivity(), getResources().getString(R.string.permission_foreground_allowed), Toast.LENGTH_SHORT).show();
                    }
                } else if (permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (grantResults[i] < 0) {
                        // The separate background denial dialog is only shown on Q and later.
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
     * Builds the permission explanation sheet. from is 1 for the first ask, 2 after fine location
     * is refused, and 3 after background location is refused. Any other value leaves the title and
     * description empty, and OK opens settings.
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
        txt_alert_description.setText(Html.fromHtml(alertDescrip));
        // The description is linkified so that web URLs in it can be tapped through the
        // LinkMovementMethod set below.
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
                // Only the first-ask sheet asks again. After a refusal, OK opens this app's system
                // settings page so the user can change the permission there.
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

        // Back closes the sheet and consumes the key.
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

        // Showing a dialog over a finishing activity can fail, so it is skipped.
        if (!requireActivity().isFinishing())
            alert_dialog.show();
    }

    /**
     * Before Q, background access comes with the foreground grant, so only fine location decides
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
     * Fine location is asked for first, together with background. Once fine location is held, only
     * background is asked for. If both are held, nothing is requested.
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
            ActivityCompat.requestPermissions(requireActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1020);
        }
    }

    /**
     * One dialog is created lazily and reused. Its click listeners are replaced on every call, so
     * OK always starts updates for the position and case_id of the latest call.
     */
    private void startLocationUpdateServiceForNewCaseAlertDialog(int position, String case_id, CreateCase createCase) {
        if (locationUpdateAlertDialog == null) {
            LocaleManager.setLocale(requireActivity());
            locationUpdateAlertDialog = new Bt_Dialog(requireActivity());
        }
        // The first %s is the case that location updates currently run for, taken from Pref. The
        // second is the case asked about now.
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

        // Not shown again while it is already up.
        if (!requireActivity().isFinishing() && !locationUpdateAlertDialog.isShowing()) {
            locationUpdateAlertDialog.show();
        }
    }

    /**
     * Confirms the request before checkCaseIdExists is called with mode 2.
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

                // The fragment may be detached by the time OK is tapped, so the call is skipped in
                // that case.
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
     * Opens the rejection sheet for assignedCases[remove_pos]. Submitting needs a reason, more
     * than 4 remark characters and at least 2 captured images.
     */
    public void rejectCase(final int remove_pos) {
        // Clears images from an earlier rejection so they do not count toward this case.
        files = new ArrayList<>();
        int wid = getResources().getDisplayMetrics().widthPixels;
        LocaleManager.setLocale(getActivity());
        alert_dialog = new BottomSheetDialog(getActivity(), R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        // The sheet opens fully expanded and cannot be dragged down.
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
        // Shows the secondary case id when it is set. An empty secondary id falls back to the
        // primary id.
        if (assignedCases.get(remove_pos).getSecondary_case_id().equalsIgnoreCase("")) {
            reason.setText(assignedCases.get(remove_pos).getCase_id());
        } else {
            reason.setText(assignedCases.get(remove_pos).getSecondary_case_id());
        }
        List<String> categories = new ArrayList<String>();


        // The " *" suffix marks remarks as a required field.
        tl_remark.setHint(Utility.Hintwithstar(alert_dialog.getContext(), tl_remark.getHint() + " *"));

        try {

            // Reasons are stored as a JSON array string. If the pref is empty, or the JSON fails
            // to parse (caught below), the spinner gets no adapter.
            if (!Pref.getIn().getFe_reject_reasons().equalsIgnoreCase("")) {

                JSONArray list = new JSONArray(Pref.getIn().getFe_reject_reasons());
                for (int i = 0; i < list.length(); i++) {

                    // A bad element is skipped on its own, so the remaining reasons are still
                    // listed.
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

        // While remarks has focus, the parent is stopped from taking the touch, so drags scroll
        // the field's own text. Returning false leaves normal EditText handling in place.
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

        // Retake discards the current selection and hides the error and retake views before
        // opening the camera again.
        retake_photo.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                result_arl_images_pojo.clear();
                files = new ArrayList<>();
                err_files.setVisibility(View.INVISIBLE);
                retake_photo.setVisibility(View.INVISIBLE);
                txt_files_count.setText("");
                ArrayList<Images> images_pojo = new ArrayList<>();

                // Four blank Images entries are sent as the "data" JSON. onActivityResult reads
                // the filled list back under request code 13.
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
        uploadimage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {


                // With no images yet, a tap opens the camera. Once images exist, it shows them
                // through zoomImage instead.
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


                // Remarks count as entered only from 5 characters upward. Four or fewer show the
                // error.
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

                // Both rules must hold to submit: more than 4 remark characters and 2 or more
                // images. The reason is whatever the spinner has selected.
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
                } else if (edt_remarks.getText().toString().length() < 2) {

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
        // A result with no Intent is ignored, and the previous selection stays as it was.
        if (i != null) {
            // Images captured by CameraActivityReject
            if (requestcode == 13) {
                Type listType = new TypeToken<ArrayList<Images>>() {
                }.getType();
                // Records when this batch of images came back.
                captured_time = Utility.getCurrentDate();

                result_arl_images_pojo = new Gson().fromJson(i.getExtras().getString("data"), listType);
                files = new ArrayList<>();
                // Only entries with a non-empty original path count as captured files, so blank
                // slots are dropped.
                for (int index = 0; index < result_arl_images_pojo.size(); index++) {
                    if (!result_arl_images_pojo.get(index).getOrg_path().equalsIgnoreCase(""))
                        files.add(result_arl_images_pojo.get(index).getOrg_path());

                }
                // uploadimage is set only after rejectCase has built the sheet. Without it, the
                // parsed files are kept but the views are left alone.
                if (uploadimage != null) {
                    if (files.size() >= 2) {

                        if (retake_photo != null)
                            retake_photo.setVisibility(View.VISIBLE);

                        if (files.size() == 1) {

                            txt_files_count.setText(getString(R.string.one_img_selected));
                        } else {
                            // With 3 files, the label is "3" followed by the imgs_selected string.
                            txt_files_count.setText(files.size() + getString(R.string.imgs_selected));
                        }
                        if (err_files != null)
                            err_files.setVisibility(View.INVISIBLE);
                        // The first file becomes the sheet's thumbnail.
                        if (files.get(0).length() > 0) {

                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.placeholder(R.drawable.ic_upload_bg);
                            requestOptions.error(R.drawable.ic_upload_bg);
                            // Disk and memory caching are off, so the thumbnail is decoded from
                            // the file's current contents each time.
                            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
                            requestOptions.skipMemoryCache(true);

                            Glide.with(getActivity())
                                    .applyDefaultRequestOptions(requestOptions).load(files.get(0)).transform(new CenterCrop(), new RoundedCorners(12))
                                    .into(uploadimage);
                        }
                    } else {
                        // Fewer than 2 images are thrown away entirely, so a single image never
                        // counts toward the minimum. The placeholder is restored in its place.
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

}
