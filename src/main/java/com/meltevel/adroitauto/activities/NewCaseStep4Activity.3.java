package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.LocationUpdateService;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import java.util.HashMap;
import org.json.JSONObject;

/**
 * Fourth screen of the new-case flow. Before the case is queued for background submission, the
 * case fee is checked with the server. An unpaid fee opens a payment sheet (online or cash). A
 * paid fee, or status 34, marks the fee as "y" and queues the case.
 */
public class NewCaseStep4Activity extends BaseActivity {
    String case_id  = "", from = "";
    int rowid;
    boolean screen1_flag = false, screen2_flag = false, screen3_flag = false, screen4_flag = false;

    BottomSheetDialog fee_alert_dialog;
    JSONObject jsonObject;
    String template_id = "", template_data = "";
    HashMap<String, Object> finalValuesHashMap = new HashMap<>();
    String field_values = "";
    String userEmail = "", userPhone = "";
    boolean isAllGood = true;


    /**
     * Stores screen 4 locally with the fee status set to "n" but does not queue it for sync. This
     * is the fallback offered from the payment response sheet.
     */
    private void saveOfflineCaseData(String field_values) {

        // An empty case_id means the case exists only locally, so its row is found by rowid
        // instead.
        if (!case_id.equalsIgnoreCase("")) {
            LocalDB.getInstance(this).getDb().meltevelDao().updateNotifyDateWithCaseId(case_id, Utility.getCurrentDate());
        } else {
            LocalDB.getInstance(this).getDb().meltevelDao().updateNotifyDateWithRowId(rowid, Utility.getCurrentDate());
        }

         LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao()
                .updateCaseFeeStatus(case_id, "n");
        Utility.eventTrack(this, "Android|Screen4", "Screen4|Next button Click|Background Image Started",
                "" + ((case_id.equals("")) ? rowid : case_id) + "|" + Utility.getCurrentDate());
        SaveOffline.updateCaseScreen(this, "4", field_values,
                template_data, template_id, case_id, rowid, from,
                screen1_flag, screen2_flag, screen3_flag, screen4_flag, MeltevelApplication.getCurrentTime(),
                new Gson().toJson(finalValuesHashMap));
        Toast.makeText(this, getString(R.string.save_case_in_local), Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onDestroy() {
        // Closes the loader first so it does not outlive this activity's window.
        dismissDialogSubmit();
        super.onDestroy();
    }

    // FOR PROGRESS DIALOG
    void showProgressDialogSubmit(String msg) {
        Utility.showProgressDialog_Loader(this, msg,"");
    }

    void dismissDialogSubmit() {
        Utility.dismissDialog_Loader(this);
    }


    /**
     * Asks the server whether this case's fee is paid. Status 1 with paid 0 and an amount above 0
     * opens the payment sheet. Paid 1 marks the fee as "y" and queues the case. Status 34 is
     * handled the same as paid, 33 shows the response sheet with the server's details, and 90
     * forces a logout. Anything else goes to the generic error handler.
     */
    public void callPaymentInfoApi(String field_values) {
        showProgressDialogSubmit(getString(R.string.pls_wait));
        HashMap<String, String> map = new HashMap<>();
        map.put("case_id", case_id);
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.get_payment_info));
        if (Pref.getIn().isCustomer()) {
            map.put("customer_req", "1");
        } else {
            map.put("customer_req", "0");
        }
        Utility.eventTrack(NewCaseStep4Activity.this, "Android|Get payment Info", "Screen 4|Normal CaseCase id|", "" + case_id);
        RetrofitClient.getInstance().apiCall(this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject object = new JSONObject(res);
                    int status = object.getInt("status");
                    if (status == 1) {
                        JSONObject jsonObject = object.getJSONObject("data");
                        // Absent keys default to 0 or "", so a response with no amount never opens
                        // the payment sheet.
                        int paid = (jsonObject.has("paid") ? jsonObject.getInt("paid") : 0);
                        double paymentAmount = (jsonObject.has("payment_amount") ? jsonObject.getDouble("payment_amount") : 0);
                        String link = (jsonObject.has("link") ? jsonObject.getString("link") : "");

                        // Paid 0 with an amount of 0 matches neither branch and falls through to
                        // the error handler.
                        if (paid == 0 && paymentAmount > 0) {
                            // The fee is kept as text built from the double, e.g. 250 becomes
                            // "250.0". Both sheets display it after the currency string.
                            caseFee = "" + paymentAmount;
                            openCasePaymentDialog(field_values, link, jsonObject);
                        } else if (paid == 1) {
                            LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao()
                                    .updateCaseFeeStatus(case_id, "y");
                            updateCaseDetails(field_values);
                        } else
                            Utility.apiErrorStatusRes(NewCaseStep4Activity.this, status, object);
                    } else if (status == 90) {
                        Utility.forceLogoutAlert(NewCaseStep4Activity.this, object.getString("popup_header"), object.getString("popup_description"));
                    } else if (status == 34) {
                        LocalDB.getInstance(NewCaseStep4Activity.this).getDb().meltevelDao()
                                .updateCaseFeeStatus(case_id, "y");
                        updateCaseDetails(field_values);
                    } else if (status == 33) {
                        dialogCasePaymentResponse("failure", object.getString("details"));
                    } else
                        Utility.apiErrorStatusRes(NewCaseStep4Activity.this, status, object);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every outcome, including a JSON parse exception, so the loader is
                    // never left showing after a response.
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String res) {
                dismissDialogSubmit();
                new Validation().showErrorAlert(getString(R.string.alert), res, NewCaseStep4Activity.this, null, null) ;
            }
        });
    }

    /**
     * Saves screen 4 and hands the case to the background submission table. For customers this
     * only happens when the case is not already in the sync table for this employee. That way a
     * case queued earlier by the online payment path is not saved and queued a second time.
     */
    private void updateCaseDetails(String field_values) {

        Utility.eventTrack(this, "Android|Screen4", "Screen4|Next button Click|Background Image Started",
                "" + ((case_id.equals("")) ? rowid : case_id) + "|" + Utility.getCurrentDate());
        if (Pref.getIn().isCustomer()) {
            if (LocalDB.getInstance(this).getDb().meltevelDao().getCaseFromSyncTableByCaseID(case_id, Pref.getIn().getEmp_id()) == null) {
                SaveOffline.updateCaseScreen(this, "4", field_values, template_data,
                        template_id, case_id, rowid, from,
                        screen1_flag, screen2_flag, screen3_flag, screen4_flag, MeltevelApplication.getCurrentTime(),
                        new Gson().toJson(finalValuesHashMap));
                SaveOffline.callTable_Cases(NewCaseStep4Activity.this, case_id, "" + rowid);
            }
        } else {
            SaveOffline.updateCaseScreen(this, "4", field_values, template_data,
                    template_id, case_id, rowid, from,
                    screen1_flag, screen2_flag, screen3_flag, screen4_flag, MeltevelApplication.getCurrentTime(),
                    new Gson().toJson(finalValuesHashMap));
            SaveOffline.callTable_Cases(NewCaseStep4Activity.this, case_id, "" + rowid);
        }
        Toast.makeText(this, getString(R.string.background_submission_started_check_pending_cases), Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing unless the location service is currently running.
     */
    private void stopLocationUpdateService() {
        if (Utility.isMyServiceRunning(this, LocationUpdateService.class)) {
            Utility.serviceParams(this);
            Intent intent = new Intent(this, LocationUpdateService.class);
            intent.setAction("stop");
            stopService(intent);
        }
    }

    /**
     * Shows the payment result. "success" shows only a Done button. "failed" shows Try again plus
     * the close row. Any other status shows Cancel. Every status other than "success" also gets
     * the failure icon and the option to save the case locally.
     */
    @SuppressLint("SetTextI18n")
    public void dialogCasePaymentResponse(String status, String statusMessage) {
        LocaleManager.setLocale(this);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setContentView(R.layout.dialog_payment_response);
        dialog.setCancelable(false);
        dialog.setDismissWithAnimation(true);
        dialog.getBehavior().setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        TextView txtResponse = dialog.findViewById(R.id.txt_response);
        TextView btnSaveData = dialog.findViewById(R.id.btn_save_data);
        TextView btnClose = dialog.findViewById(R.id.btn_close);
        TextView txtSaveInDb = dialog.findViewById(R.id.txt_save_in_db);
        ImageView ivPaymentIcon = dialog.findViewById(R.id.iv_payment_icon);
        LinearLayout llClose = dialog.findViewById(R.id.ll_close);
        llClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dialog.dismiss();
            }
        });

        // The amount line is skipped for an empty fee or exactly "0". With a fee of "250.0", the
        // text reads as the currency string, "250.0", a blank line, then the message.
        if (!caseFee.equalsIgnoreCase("") && !caseFee.equalsIgnoreCase("0")) {
            txtResponse.setText(getResources().getString(R.string.Rs) + " " + caseFee + "\n\n" + statusMessage);
        } else {
            txtResponse.setText(statusMessage);
        }
        if (!status.equalsIgnoreCase("") && status.equalsIgnoreCase("success")) {
            ivPaymentIcon.setImageResource(R.drawable.ic_success);
            btnSaveData.setVisibility(View.GONE);
            llClose.setVisibility(View.GONE);
            btnClose.setText(getString(R.string.done));
            txtSaveInDb.setVisibility(View.GONE);
            DrawableCompat.setTint(btnClose.getBackground(), ContextCompat.getColor(this, R.color.blue));
        } else if (status.equalsIgnoreCase("failed")) {
            llClose.setVisibility(View.VISIBLE);
            btnClose.setText(getString(R.string.try_again));
            DrawableCompat.setTint(btnClose.getBackground(), ContextCompat.getColor(this, R.color.txt_red));
        } else {
            btnClose.setText(getString(R.string.cancel));
            llClose.setVisibility(View.GONE);
            DrawableCompat.setTint(btnClose.getBackground(), ContextCompat.getColor(this, R.color.gray_light));
        }

        // This block applies to every non-success status, including the Cancel branch above.
        if (!status.equalsIgnoreCase("success")) {
            ivPaymentIcon.setImageResource(R.drawable.ic_failure);
            btnSaveData.setVisibility(View.VISIBLE);
            txtSaveInDb.setVisibility(View.VISIBLE);
            // The flag-taking fromHtml overload exists only from API 24. Older devices get the
            // string as it is, with any markup left uninterpreted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtSaveInDb.setText(Html.fromHtml(getString(R.string.save_case_in_db), Html.FROM_HTML_MODE_COMPACT));
            } else {
                txtSaveInDb.setText(getString(R.string.save_case_in_db));
            }
        }

        btnSaveData.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // With no field values there is nothing to save, but the sheet still closes.
                if (!field_values.equalsIgnoreCase(""))
                    saveOfflineCaseData(field_values);
                dialog.dismiss();
            }
        });
        btnClose.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Try again calls the server again only for "failed", with non-empty field values,
                // a connection and a server case id. In every other case the button just closes
                // the sheet.
                if (!field_values.equalsIgnoreCase("")) {
                    if (status.equalsIgnoreCase("failed")) {
                        if (Utility.checkInternetConnection(NewCaseStep4Activity.this)) {
                            if (!case_id.equalsIgnoreCase("")) {
                                callPaymentInfoApi(field_values);
                            }
                        }
                    }
                }
                dialog.dismiss();
            }
        });
        // Showing a dialog on a finishing activity can fail because its window is going away.
        if (!isFinishing())
            dialog.show();
    }

    int CASE_FEE_REQUEST_CODE = 1110;
    String caseFee = "";
    /**
     * Collects phone, email and payment mode for an unpaid fee. For online payment it opens the
     * payment screen. For cash it sends the remark to the server together with the payment-info
     * data object.
     */
    private void openCasePaymentDialog(String field_values, String link, JSONObject data) {
        Utility.eventTrack(this, "Android|Screen4", "Screen4|Next button Click|Background Image Started",
                "" + ((case_id.equals("")) ? rowid : case_id) + "|" + Utility.getCurrentDate());
        LocaleManager.setLocale(this);
        fee_alert_dialog = new BottomSheetDialog(context, R.style.CloseBottomSheetDialogTheme);
        fee_alert_dialog.setContentView(R.layout.bt_case_fee_dialog);
        fee_alert_dialog.setCancelable(true);
        fee_alert_dialog.getBehavior().setDraggable(false);
        fee_alert_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        Button btnContinue = fee_alert_dialog.findViewById(R.id.btn_continue);
        final TextView edittexterror = fee_alert_dialog.findViewById(R.id.edittexterror);
        TextView tvAmount = fee_alert_dialog.findViewById(R.id.tvAmount);
        tvAmount.setText(getResources().getString(R.string.Rs) + " " + caseFee);

        TextInputLayout error_mobile_no = fee_alert_dialog.findViewById(R.id.tl_mobile_no);
        TextInputEditText mobile_no = fee_alert_dialog.findViewById(R.id.mobile_no);
        TextInputLayout error_email = fee_alert_dialog.findViewById(R.id.tl_email);
        TextInputEditText email = fee_alert_dialog.findViewById(R.id.email);
        TextView remarks = fee_alert_dialog.findViewById(R.id.remarks);
        TextInputLayout tl_remark = fee_alert_dialog.findViewById(R.id.tl_remark);

        // Cleared so values typed into a previous sheet do not carry into this one.
        userEmail = "";
        userPhone = "";

        final LinearLayout ll_close = fee_alert_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                fee_alert_dialog.dismiss();
            }
        });

        final RadioGroup radioGroup = fee_alert_dialog.findViewById(R.id.radioGroup);
        // Customers cannot choose cash, so that option is hidden and only online payment remains.
        if (Pref.getIn().isCustomer()) {
            RadioButton radioButton = radioGroup.findViewById(R.id.radio_fee_cash);
            radioButton.setVisibility(View.GONE);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Picking any mode clears the "select a mode" error. The remark field is shown
                // only for cash.
                edittexterror.setVisibility(View.INVISIBLE);
                RadioButton rb = group.findViewById(checkedId);
                switch (checkedId) {
                    case R.id.radio_fee_cash: {
                        tl_remark.setVisibility(View.VISIBLE);
                        break;
                    }

                    case R.id.radio_fee_online: {
                        tl_remark.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });

        mobile_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // userPhone takes a value only when the text is exactly 10 characters long. Other
                // lengths show the mobile error instead.
                if (s.toString().length() == 10) {
                    error_mobile_no.setError("");
                    userPhone = mobile_no.getText().toString().trim();
                } else {
                    error_mobile_no.setError(getString(R.string.err_mobile));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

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
            public void afterTextChanged(Editable s) {
                // Remarks are required for cash, so clearing the field shows the error again at
                // once.
                if (remarks.getText().toString().length() > 0) {
                    tl_remark.setError("");
                } else {
                    tl_remark.setError(getString(R.string.remarks_mandatory));
                }
            }
        });

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // userEmail is set only from text that passes validateEmail.
                if (validateEmail(s.toString())) {
                    error_email.setError("");
                    userEmail = email.getText().toString().trim();
                } else {
                    error_email.setError(getString(R.string.screen1_pls_enter_valid_email));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnContinue.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (userPhone.length() != 10) {
                    error_mobile_no.setError(getString(R.string.err_mobile));
                    isAllGood = false;
                } else {
                    isAllGood = true;
                }

                if (!validateEmail(userEmail)) {
                    error_email.setError(getString(R.string.screen1_pls_enter_valid_email));
                    isAllGood = false;
                } else {
                    isAllGood = true;
                }

                // -1 means no payment mode is selected. The error text is shown and nothing else
                // happens.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                if (selectedId == -1) {
                    edittexterror.setVisibility(View.VISIBLE);
                } else {
                    edittexterror.setVisibility(View.INVISIBLE);
                    if (selectedId == R.id.radio_fee_online) {
                        // Customers have the case saved with "screen_5" and queued before the
                        // payment screen opens. Because of this, a later paid check in
                        // updateCaseDetails finds it already in the sync table.
                        if (Pref.getIn().isCustomer()) {
                            Utility.eventTrack(NewCaseStep4Activity.this, "Android|Screen4",
                                    "Screen4|Next button Click|Customer automatic Background Started",
                                    "" + ((case_id.equals("")) ? rowid : case_id) + "|" + Utility.getCurrentDate());
                            SaveOffline.updateCaseScreen(NewCaseStep4Activity.this, "4", field_values,
                                    template_data, template_id, case_id, rowid, "screen_5",
                                    screen1_flag, screen2_flag, screen3_flag, screen4_flag, MeltevelApplication.getCurrentTime(),
                                    new Gson().toJson(finalValuesHashMap));
                            SaveOffline.callTable_Cases(NewCaseStep4Activity.this, case_id, "" + rowid);
                        }
                        // The case id is sent as both case id and order id, along with the gateway
                        // link from the payment-info response. The result returns under request
                        // code 1110.
                        Intent i = new Intent(NewCaseStep4Activity.this, CasePaymentActivity.class);
                        i.putExtra("case_fee", caseFee);
                        i.putExtra("case_id", case_id);
                        i.putExtra("order_id", case_id);
                        i.putExtra("gateway_url", link);
                        startActivityForResult(i, CASE_FEE_REQUEST_CODE);
                    } else {
                        // Cash needs a non-blank remark. The sheet is closed before the cash
                        // status call so it does not stay open behind that request.
                        if (!remarks.getText().toString().trim().equals("")) {
                            if (fee_alert_dialog != null)
                                fee_alert_dialog.dismiss();
                            updateCashPaymentStatusApi(field_values, data, remarks.getText().toString().trim());
                        } else {
                            tl_remark.setError(getString(R.string.remarks_mandatory));
                        }
                    }
                }
            }
        });
        fee_alert_dialog.show();
    }

}
