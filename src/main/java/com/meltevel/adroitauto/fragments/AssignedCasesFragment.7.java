package com.meltevel.adroitauto.fragments;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.bgv.adapter.SlidingImageAdapter;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.interfaces.OfflineCasePaymentDone;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment that lists assigned cases and handles appointment rescheduling, payment updates, icon
 * syncing and an image pager for them. The download code shares fields, such as fticons, the icon
 * lists and the progress dialog, across calls, so only one sync should run at a time.
 */
public class AssignedCasesFragment extends Fragment implements UpdateDataCall, OfflineCasePaymentDone {
    AssignedCaseAdapter casesAdapter;
    LinearLayout zoom_activity, dot_layout;
    List<AssignedCases> assignedCases = new ArrayList<>();

    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    ArrayList<String> files = new ArrayList<>();
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();
    int fticons;
    ProgressDialog_Custom progressDialogFeatureIcon;

    /**
     * Only the first call builds the dialog, and it sets maxcnt and a starting progress of 0.
     * Later calls ignore pmsg and maxcnt and only move the progress to cnt. A new title or maximum
     * needs dismissFeatureIconDialog first, because that clears the field.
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
     * Nulling the field after dismiss lets the next showFeatureIconDialog build a fresh dialog,
     * for example the preview pass with its own maximum. While the activity is gone or finishing,
     * the dialog and the field are left as they are.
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
     * Downloads image_path one entry per call, recursing from the callback, with fticons as the
     * shared cursor. image_path must hold at least one entry, and fticons must be 0 on the first
     * call. With 3 entries, the calls show progress 0, 1 and 2, fetch indices 0, 1 and 2, and the
     * third success stores the batch. A from value of 1 marks overlay icons and then runs
     * previewUrlList as a second pass with from 2. Any other value marks preview icons and ends
     * the sync.
     */
    void featureIconSync(CreateCase createCase, ArrayList<FeatureIcon> image_path, int from) {
        try {
            Utility.eventTrack(getActivity(), "AssignedCases", "Assigned Case|Continue|Get Template|Sync template and icons", createCase.getCase_id() + "|" + createCase.getTemplate_id());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Progress shows the count before this download, so the bar lags one item behind the fetch
        // that is running.
        showFeatureIconDialog(from == 1 ? "Syncing icons.." : "Syncing preview icons..", image_path.size(), fticons);
        // The counter is bumped before the request, so the callbacks read the current item at
        // fticons - 1.
        fticons++;
        RetrofitClient.getInstance().getImageFromUrl(getActivity(), image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] res) {
                // A cursor of 0 means nothing was requested, and the callback does nothing.
                if (fticons != 0) {
                    if (fticons < image_path.size()) {
                        FeatureIcons icons = new FeatureIcons();
                        icons.setImageurl(image_path.get(fticons - 1).getValue());
                        icons.setImage(res);
                        icons.setFromscreen("internal");
                        icons.setType(from == 1 ? "overlay" : "preview");
                        icons.setIcon_id("" + image_path.get(fticons - 1).getId());
                        featureIconsArrayList.add(icons);
                        featureIconSync(createCase, image_path, from);
                    } else {
                        // Last item. Its icon is added here and not by recursion, then the whole
                        // batch is written in one insert.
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
                            LocalDB.getInstance(getActivity()).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                        }
                        dismissFeatureIconDialog();
                        if (from == 1) {
                            if (previewUrlList.size() > 0) {
                                // The cursor is reset so the preview pass starts at index 0.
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
                // A failed item is skipped and not retried. The sync goes on to the next entry, or
                // stores whatever was collected if it was the last one. Nothing runs if the
                // fragment has no activity, and the sync stops there.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                    if (fticons != 0 && fticons < image_path.size()) {
                        featureIconSync(createCase, image_path, from);
                    } else {
                        if (featureIconsArrayList.size() > 0) {
                            LocalDB.getInstance(getActivity()).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                        }
                        dismissFeatureIconDialog();
                        if (from == 1) {
                            if (previewUrlList.size() > 0) {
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
        // Reschedules the case's appointment on the server, then updates the row, the adapter and
        // the local copy. The progress dialog and alert_dialog are closed on every success path,
        // including parse errors, through finally.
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
                        // The local copy gets the date value returned by the server, not the one
                        // that was sent.
                        updateAppointmentDateInLocalDB(assign.getAppointmentDateTime(), assign.getCase_id());
                    } else {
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

    private void updateAppointmentDateInLocalDB(String appointmentDatetime, String case_id) {
        try {
            // The local row is only updated when this employee already has the case stored
            // locally.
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
        // A from value of 2 sends update_payment_status with payment_mode and remarks. Any other
        // value requests a payment link, and 1 only changes the progress label. The mobile number
        // is read from the "mobile" key but sent as payment_mobile.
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
                        // Status 29 shows the server's details but still applies the returned
                        // payment data to the row.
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
                            // Status 90 forces a logout using the popup texts from the response.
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
     * Status 3 shows "details" as the title and a validation description as the message. Any other
     * status shows "details" under the generic alert title. If the JSON is missing a field, only a
     * stack trace is printed and no dialog appears.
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
                // Each pass overwrites msgerror, so only the last validation description is shown.
                // An empty array shows an empty message.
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
     * Shows files in a full-width pager inside a bottom sheet. Starts at the host activity's "pos"
     * extra, 0 if absent. This also sets dot_layout, which addimage needs.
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
        // Height is width / 1.33 in pixels. For example, 1080 px wide gives (int)(1080 / 1.33) =
        // 812 px.
        int heightForPrefferedPic = (int) (screenWidthDP / heightRatioForImage);
        ViewGroup.LayoutParams params = imag.getLayoutParams();
        params.height = heightForPrefferedPic;
        // Keeps two pages on each side of the current one built, so swiping nearby images does not
        // reload them.
        imag.setOffscreenPageLimit(2);
        imag.setAdapter(new SlidingImageAdapter(getActivity(), files));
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
     * Rebuilds every dot on each call, with the dot at po red and the rest white. A po outside
     * 0..files.size()-1 leaves every dot white. This needs dot_layout from zoomImage.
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
                // Each dot's id is its page index, from 0 to files.size() - 1.
                image.setId(i);
                dot_layout.addView(view);
            }
        }
    }

    private class AssignedCaseAdapter extends RecyclerView.Adapter<CasesHolder> {

        @Override
        public CasesHolder onCreateViewHolder(ViewGroup parent, int i) {
            LayoutInflater layoutInflater = getLayoutInflater();
            // Inflated against parent without attaching, as RecyclerView attaches and lays out the
            // row itself.
            return new CasesHolder(layoutInflater.inflate(R.layout.internalcase_list, parent, false));
        }

    }

    /**
     * Drops a click that comes 800 ms or less after the previous one. For example, clicks at 1000,
     * 1500 and 2400 ms run at 1000, drop 1500 (500 ms) and run at 2400 (900 ms).
     */
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            // The time is recorded even for dropped clicks, so steady rapid tapping stays
            // suppressed until an 800 ms gap.
            mLastClickTime = currentClickTime;

            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;

            onSingleClick(v);
        }
    }

}
