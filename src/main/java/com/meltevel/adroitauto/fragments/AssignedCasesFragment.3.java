package com.meltevel.adroitauto.fragments;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.calendardaterangepicker.customviews.CalendarRangeUtilsKt;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.interfaces.OfflineCasePaymentDone;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.archit.calendardaterangepicker.timepicker.AwesomeTimePickerDialog;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Screen for cases assigned to the employee in Pref; the bottom-sheet dialogs for rejecting,
 * rescheduling and confirming offline payment all act on an index into assignedCases.
 */
public class AssignedCasesFragment extends Fragment implements UpdateDataCall,OfflineCasePaymentDone {
    public static AssignedCasesFragment context;

    List<AssignedCases> assignedCases=new ArrayList<>();
    /**
     * Dialog that rejectionApi dismisses on success. The other methods build their own local
     * dialogs under the same name, which hide this field inside them.
     */
    public  BottomSheetDialog  alert_dialog;

    /**
     * Sent unchanged as "captured_time" with a rejection; an empty string is sent if nothing set
     * it.
     */
    String captured_time="";
    /**
     * File paths uploaded with a rejection; an empty list uploads an empty array.
     */
    ArrayList<String> files =new ArrayList<>();
    /**
     * 1 when the "Cash" button was last checked, 2 for any other button; sent as "payment_mode".
     */
    int payment_mode;

    /**
     * Row id whose offline images deleteOfflineCase removes, sent as text.
     */
    long rowid;

    AssignedCasesFragment.AssignedCaseAdapter casesAdapter;
    /**
     * Uploads the rejection fields and files. On status 1 it drops the case locally and shows the
     * server's "details" text. pos must still point at the same case when the response arrives.
     */
    public void rejectionApi(String rejectionReason, String remarks, final int pos){
        final HashMap<String,String> map = new HashMap<>();
        map.put("action",getResources().getString(R.string.case_fe_reject));
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("rejection_reason", rejectionReason);
        map.put("remarks", remarks);
        // Coordinates are sent as text by concatenation, so they read however LocationUpdates
        // holds them at call time.
        map.put("lat", ""+ LocationUpdates.lat);
        map.put("lng", ""+ LocationUpdates.lng);
        map.put("captured_time",captured_time);
        map.put("case_id", assignedCases.get(pos).getCase_id());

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
                    // Status 1 is success; any other status goes to Utility.apiErrorStatusRes.
                    if(status == 1){

                       // The case id has to be read before remove(pos) below, or the next case's
                       // offline data would be deleted.
                       deleteOfflineCase(assignedCases.get(pos).getCase_id());

                        assignedCases.remove(pos);
                        if(casesAdapter!=null)
                            casesAdapter.notifyDataSetChanged();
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
     * Deletes the offline case row for this employee and the images of rowid on the io thread. It
     * then continues on the main thread, only while the fragment still has an activity.
     */
    public void deleteOfflineCase(String case_id){
        Completable.fromAction(new Action() {
                    @Override
                    public void run() throws Exception {
                        LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                        LocalDB.getInstance(getActivity()).getDb().meltevelDao().deleteCaseImagesOfflineByRowId(rowid+"");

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
     * Always shows the generic "please wait" text. Errors, such as a fragment with no activity,
     * are logged and not thrown.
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
     * Shows a title and message in a non-draggable, expanded sheet with only an OK and a close
     * control.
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
        description.setText(message);

        // Text set again as a span so web addresses in server text become links; the movement
        // method below is what makes those links respond to taps.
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
                // Back closes the sheet and is consumed; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Showing a dialog for a missing or finishing activity fails, so the dialog is then never
        // shown.
        if(getActivity()!=null && !getActivity().isFinishing())
            alert_dialog.show();
    }
    // ignores clicks that follow the previous one within MIN_CLICK_INTERVAL ms
    public abstract class OnSingleClickListener implements View.OnClickListener {
        private static final long MIN_CLICK_INTERVAL = 800;
        private long mLastClickTime;

        public abstract void onSingleClick(View view);

        @Override
        public final void onClick(View v) {
            long currentClickTime = SystemClock.uptimeMillis();
            long elapsedTime = currentClickTime - mLastClickTime;
            mLastClickTime = currentClickTime;
            if (elapsedTime <= MIN_CLICK_INTERVAL)
                return;
            onSingleClick(v);
        }
    }
    /**
     * Edits the appointment date/time and remarks of the case at pos. The case is read once here,
     * so later changes to the list entry are not seen by this dialog.
     */
    private void rescheduleAppointment(final int pos,final List<AssignedCases> assignedCasesList) {
        final AssignedCases assignedCases=assignedCasesList.get(pos);
        int width = (int)(getActivity().getResources().getDisplayMetrics().widthPixels);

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

        // Pre-fills only when the case has a non-empty appointment; otherwise the field starts
        // empty and submit will ask for it.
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
                // Any edit clears the field error; the mandatory messages are set by the submit
                // handler.
                if (appointmentDateTime.getText().toString().length() >= 0) {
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
                if (remarks.getText().toString().length() >= 0) {
                    tl_remark.setError("");
                } else {
                    tl_remark.setError(getString(R.string.remarks_mandatory));
                }
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                try {
                    Utility.eventTrack(getActivity(),"AssignedCases", "Assigned Case|Reschedule Appointment Submit |Save",assignedCases.getCase_id()+"");

                    // Date must be non-empty and remarks non-blank after trimming before anything
                    // is sent; the date is checked first, so only one error shows per tap.
                    if (!appointmentDateTime.getText().toString().equalsIgnoreCase("")) {
                        if (!remarks.getText().toString().trim().equalsIgnoreCase("")) {

                            // Field text is in display format 1 and is converted with format 2
                            // before sending.
                            String date= Utility.formattedDateTime(appointmentDateTime.getText().toString(),2);
                            // The cast needs the caller's list to be an ArrayList; a
                            // ClassCastException is caught below and only logged.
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
     * Date sheet followed by a time picker. Only the close button or a time-picker outcome closes
     * it, since cancel and outside touch are turned off.
     */
    private void dateTimePicker(final TextView tvDateTime, final String selected_date) {
        LocaleManager.setLocale(getActivity());
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(getActivity(),R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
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
        // Latest selectable date is 30 days from now.
        cal.add(Calendar.DATE, 30);

        datePicker.setMaxDate(cal.getTimeInMillis());
        // Earliest is one second before now, so past days are blocked while today stays
        // selectable.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);

        try {
            if (!selected_date.equalsIgnoreCase("")) {
              // Format 4 gives "day month year" separated by spaces; DatePicker wants a 0-based
              // month, hence the - 1. Any parse failure leaves the picker on today.
              String split[]=  Utility.formattedDateTime(selected_date,4).split(" ");
                datePicker.init(Integer.parseInt(split[2]),Integer.parseInt(split[1])-1,Integer.parseInt(split[0]), null);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // Holds the chosen date as d/M/yyyy without padding. It is filled from the picker's
        // starting date so Apply works even if the user never changes the date.
        final StringBuilder dateBuilder = new StringBuilder();
        dateBuilder.setLength(0);
        dateBuilder.append(datePicker.getDayOfMonth() + "/");
        dateBuilder.append(datePicker.getMonth() + 1 + "/");
        dateBuilder.append(datePicker.getYear());

        final AwesomeTimePickerDialog awesomeTimePickerDialog = new AwesomeTimePickerDialog(getActivity(),getString(R.string.select_time),new AwesomeTimePickerDialog.TimePickerCallback() {
            @Override
            public void onTimeSelected(int hour, int min) {
                // The date goes through format 3 before the time is appended.
                tvDateTime.setText(Utility.formattedDateTime(dateBuilder.toString(), 3) + " " + CalendarRangeUtilsKt.printTime(hour,min));
                alert_dialog.dismiss();
            }
            @Override
            public void onCancel() {
                // On cancel the field goes back to the value passed in, dropping any date written
                // by Apply.
                tvDateTime.setText(selected_date);
                alert_dialog.dismiss();
            }
        });
        // Time choices are limited to 06:00 through 19:00.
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
                    // Apply shows the date alone first; the time is appended once a time is
                    // picked.
                    tvDateTime.setText(Utility.formattedDateTime(dateBuilder.toString(),3));
                    if (!awesomeTimePickerDialog.isShowing())
                        awesomeTimePickerDialog.showDialog();

                } catch (Exception e1) {
                    // errors while applying the date are ignored
                }
            }
        });


      // Re-initialising with the current values keeps the date and attaches the change listener.
      // Every date change rebuilds the text and opens the time picker if it is not already up.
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
     * Confirms an offline payment for the case at pos. A payment mode and a non-empty remark are
     * required before updatePaymentInfo is called.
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
        // With no total fee, both the amount label and value are hidden.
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
                // The mode depends on the button's displayed text, so changing or translating the
                // "Cash" label makes it send 2.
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

                // Remark errors update on every keystroke; saving checks the same length rule
                // again.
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
                // -1 means no payment mode is checked yet.
                if (radioGroup.getCheckedRadioButtonId() == -1) {
                    error.setVisibility(View.VISIBLE);
                } else {
                    if (payment_remark.getText().toString().length() < 1){
                        tl_payment_remark.setError(getString(R.string.screen1_pls_enter_review));
                    } else {
                        final HashMap<String, String> map = new HashMap<>();
                        map.put("payment_id",assignedCases.getPayment_id());
                        map.put("mobile", assignedCases.getPayment_mobile());
                        map.put("order_id", assignedCases.getOrder_id());
                        map.put("case_id",assignedCases.getCase_id());
                        map.put("payment_mode", ""+payment_mode);
                        map.put("remarks", payment_remark.getText().toString());

                        // The sheet closes before the update is started, so a failed update does
                        // not reopen it.
                        alert_dialog.dismiss();
                        updatePaymentInfo(pos,(ArrayList<AssignedCases>)assignedCasesList,map,2);
                    }
                }
            }
        });
        if (getActivity() != null && !getActivity().isFinishing())
            alert_dialog.show();
    }
}
