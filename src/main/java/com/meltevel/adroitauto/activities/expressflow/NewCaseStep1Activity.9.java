package com.meltevel.adroitauto.activities.expressflow;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.HomeActivity;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.model.ContactsPojo;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import org.json.JSONObject;

/**
 * First screen of the express case flow. regCheck asks the server about the registration number,
 * addCaseApi creates the case there, createCase stores it locally, and the success popup moves the
 * user to the next step.
 */
public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {
    long rowid;
    BottomSheetDialog recepnt_dialog;
    FloatingActionButton button;
    /**
     * Company, RO and branch ids start at "0" and the other selections start empty. addCaseApi
     * sends them exactly as they are, so an untouched selection goes out as "0" or "".
     */
    String selectedCompId = "0", selectedCompRoId = "0", selectedBranchId = "0", selectedCategoryID = "", selectedProductID = "",
            selectedProductSubID = "", selectedBusinessID = "", selectedServiceID = "";
    String template_id = "", template_data = "";
    TemplateData templateData = null;
    String client_id = "";
    /**
     * Only "y" (any case) makes the success popup call vahanApi. Every other value, including this
     * default, goes to vahanSubmitRedirect instead.
     */
    String vahan_cal = "n";

    /**
     * Inserts the case on an io thread, then reports the result on the main thread. "from" is
     * passed through unchanged to the success popup.
     */
    public void createCase(final CreateCase createCase, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // The row id is written here on the io thread and read in onComplete.
                // observeOn(mainThread) hands the completion to the main thread after this action
                // has finished.
                rowid = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().insertCase(createCase);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // The insert can finish after the user has left the screen. Showing a
                        // dialog on a finishing activity would fail, so the update and popup are
                        // skipped then.
                        if (!isFinishing()) {
                            // The long row id from the insert is narrowed to int, because setRowid
                            // and the step 3 intent extra carry it as int.
                            createCase.setRowid((int) rowid);
                            Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Case Created popup", createCase.getCase_id());
                            alertMessageDialog(createCase, from);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted").append(e.getMessage());
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Looks up the template for the category and type, together with whatever business, service,
     * company and product sub-type are selected when the io action runs.
     */
    public void getTemplate(final String cat_id, final String type_id) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                templateData = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().getTemplateData(cat_id, type_id, selectedBusinessID, selectedServiceID, selectedCompId, selectedProductSubID);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {
                        // When no template matches, template_id, template_data and client_id keep
                        // their previous values. Those start empty.
                        if (templateData != null) {
                            template_id = templateData.getTemplate_id();
                            template_data = templateData.getTemplate_json();
                            client_id = templateData.getClient_id();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted").append(e.getMessage());
                        Toast.makeText(NewCaseStep1Activity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void alertMessageDialog(String title, final String message) {
        final Bt_Dialog alert_dialog = new Bt_Dialog(this);
        alert_dialog.setdata(false, title, message, "", getResources().getString(R.string.ok));
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back only closes this dialog. Returning true consumes the key, so the activity
                // does not also handle it.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                }
                return false;
            }
        });
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Creates the case on the server. On status 1 it copies the returned ids into createCaseData
     * and saves it locally with from = 1.
     */
    public void addCaseApi(final CreateCase createCaseData) {
        HashMap<String, String> parms = new HashMap<String, String>();

        Utility.generateID();

        parms.put("product_category_id", selectedCategoryID);
        parms.put("case_offline_id", createCaseData.getCase_offline_id());
        parms.put("cho_id", selectedCompId);
        parms.put("cro_id", selectedCompRoId);
        parms.put("cbo_id", selectedBranchId);
        parms.put("business_type_id", createCaseData.getBusiness_id());
        parms.put("service_type_id", createCaseData.getService_id());
        // The last known coordinates are sent as text. The "" + turns the numeric values into
        // strings for the parameter map.
        parms.put("cp_lat", "" + LocationUpdates.lat);
        parms.put("cp_lon", "" + LocationUpdates.lng);
        // Strips the "Other|" marker before sending. For example, "Other|Pune" is sent as "Pune".
        // The call needs a non-null vehicle location.
        parms.put("vehicle_location", createCaseData.getVehicle_location().replace("Other|", ""));
        parms.put("reg_no", createCaseData.getReg_num());
        parms.put("product_type_id", createCaseData.getProduct_id());
        parms.put("product_sub_type_id", createCaseData.getProduct_sub_type_id());
        parms.put("template_id", createCaseData.getTemplate_id());
        parms.put("employee_id", Pref.getIn().getEmp_id());
        parms.put("submit_initiated_at", createCaseData.getC_date());
        parms.put("chk_version", "y");
        parms.put("fee_payment_mode", createCaseData.getFee_payment_mode());
        parms.put("device_current_time", Utility.getCurrentDate());
        parms.put("actual_client_id", createCaseData.getActual_client_id());
        parms.put("actual_client_name", createCaseData.getActual_client_name());
        parms.put("cp_name", createCaseData.getCp_name());
        parms.put("cp_mobile", createCaseData.getCp_mobile());
        parms.put("cp_email", createCaseData.getEmail());
        parms.put("cp_address", createCaseData.getAddress());
        parms.put("cp_state", createCaseData.getState());
        parms.put("cp_city", createCaseData.getCity());

        parms.put("vehicle_state", createCaseData.getVehicle_state());
        parms.put("vehicle_city", createCaseData.getVehicle_city());

        parms.put("client_ofe_user_id", createCaseData.getClient_ofe_user_id());
        parms.put("client_ofe_mobile", createCaseData.getClient_ofe_mobile());

        parms.put("search_mobile", createCaseData.getSearch_mobile());
        parms.put("proposer_name", createCaseData.getProposer_name());
        parms.put("c_lan_no", createCaseData.getAdd_ref_number());


        parms.put("action", getResources().getString(R.string.add_express_case));

        Utility.eventTrack(this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1", "");

        RetrofitClient.getInstance().apiCall(this, parms, false,
                new APIResponse() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject root = new JSONObject(response);
                            int status = root.getInt("status");
                            if (status == 1) {
                                try {
                                    JSONObject object = root.getJSONObject("data");
                                    String case_id = object.getString("case_id");
                                    // case_auto_id is read as an int and kept as its decimal
                                    // string. For example, 4521 becomes "4521".
                                    String offline_id = object.getInt("case_auto_id") + "";

                                    // The secondary case id is optional in the reply. When it is
                                    // present, the success popup shows it instead of case_id.
                                    if (object.has("secondary_case_id"))
                                        createCaseData.setSecondary_case_id(object.getString("secondary_case_id"));

                                    createCaseData.setCase_id(case_id);
                                    createCaseData.setOffline_id(offline_id);
                                    createCaseData.setScreen_1_flag(false);
                                    createCase(createCaseData, 1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {

                                // Status 90 forces a logout using the header and text sent by the
                                // server. Status 15 shows the update popup using values already
                                // held in Pref.
                                if (status == 90) {
                                    Utility.forceLogoutAlert(NewCaseStep1Activity.this, root.getString("popup_header"), root.getString("popup_description"));
                                } else if (status == 15) {
                                    updatePopup(Pref.getIn().getIsCritical(), Pref.getIn().getPopup_header(), Pref.getIn().getPopup_description());
                                } else {
                                    Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, root);
                                }
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        } finally {
                            // The progress loader is closed on every outcome, including an
                            // unparseable reply. That includes the loader opened in regCheck,
                            // which stays up through a status 1 hand-off to addCaseApi.
                            dismissDialogLocal();
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        dismissDialogLocal();
                        new Validation().showErrorAlert(getString(R.string.add_case), error, NewCaseStep1Activity.this, null, null);
                    }
                });
    }

    /**
     * Checks the registration number and mobile before creating the case. Status 1 goes straight
     * to addCaseApi. Status 20 asks the user whether to continue anyway.
     */
    public void regCheck(final CreateCase createCaseData) {
        HashMap<String, String> parms = new HashMap<String, String>();

        showProgressDialogLocal(getString(R.string.screen1_creating_case));

        parms.put("employee_id", Pref.getIn().getEmp_id());

        parms.put("express_case", "1");
        parms.put("reg_no", createCaseData.getReg_num());
        parms.put("cp_mobile", createCaseData.getCp_mobile());

        parms.put("action", getResources().getString(R.string.case_check));

        Utility.eventTrack(this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|CaseCheck api call", "");

        RetrofitClient.getInstance().apiCall(this, parms, false,
                new APIResponse() {
                    @Override
                    public void onSuccess(String response) {
                        // The button is re-enabled on every reply and on failure, so the user can
                        // try again.
                        button.setEnabled(true);
                        try {
                            JSONObject root = new JSONObject(response);
                            int status = root.getInt("status");

                            // The loader is deliberately left open here; addCaseApi closes it when
                            // its own call ends.
                            if (status == 1) {
                                addCaseApi(createCaseData);
                            } else if (status == 20) {
                                // The loader closes before the duplicate popup appears. regnoPop's
                                // OK button opens it again for addCaseApi.
                                dismissDialogLocal();

                                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Duplicate Registration Check Popup", "");
                                try {
                                    String message = root.getString("details");

                                    regnoPop(createCaseData, message);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {

                                if (status == 90) {
                                    dismissDialogLocal();
                                    Utility.forceLogoutAlert(NewCaseStep1Activity.this, root.getString("popup_header"), root.getString("popup_description"));
                                } else {
                                    dismissDialogLocal();
                                    Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, root);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dismissDialogLocal();
                        }

                    }

                    @Override
                    public void onFailure(String error) {
                        button.setEnabled(true);

                        dismissDialogLocal();
                        new Validation().showErrorAlert(getString(R.string.add_case), error, NewCaseStep1Activity.this, null, null);
                    }
                });
    }

    /**
     * Duplicate registration prompt. It cannot be cancelled, dragged or dismissed by touching
     * outside, so only OK or Cancel closes it.
     */
    public void regnoPop(final CreateCase createCase, String message) {
        LocaleManager.setLocale(this);
        final BottomSheetDialog dialog = new BottomSheetDialog(NewCaseStep1Activity.this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        BottomSheetBehavior behaviour = dialog.getBehavior();
        behaviour.setDraggable(false);
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.setContentView(R.layout.popup_add_case);

        final TextView tv_title = (TextView) dialog.findViewById(R.id.alert_title);
        TextView tv_desc = (TextView) dialog.findViewById(R.id.alert_text);
        TextView cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
        TextView btn_ok = (TextView) dialog.findViewById(R.id.btn_ok);

        tv_title.setText(getString(R.string.add_case));
        // The server's message is shown first, followed directly by the local "click OK" text. No
        // separator is added.
        tv_desc.setText(message + getString(R.string.screen1_click_ok_for_regno));


        dialog.setCancelable(false);
        btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Duplicate Registration Check Popup|Continue button Click", "");
                dialog.dismiss();
                showProgressDialogLocal(getString(R.string.screen1_creating_case));
                // Continuing skips the registration check and creates the case directly.
                addCaseApi(createCase);
            }
        });

        cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Duplicate Registration Check Popup|Cancel button Click", "");
                dialog.dismiss();
            }
        });

        if (!isFinishing())
            dialog.show();
    }

    /**
     * Success popup after the case is stored locally. Its OK button either continues online or,
     * with no connection, opens step 3 directly.
     */
    public void alertMessageDialog(final CreateCase createCase, final int from) {

        final Bt_Dialog alert_dialog = new Bt_Dialog(this);

        // An empty secondary id means the primary case id goes in the title. The call needs a
        // non-null value.
        if (createCase.getSecondary_case_id().equalsIgnoreCase("")) {
            alert_dialog.setdata(false, getString(R.string.case_id) + createCase.getCase_id(), getString(R.string.screen1_case_created_successfully),
                    "", getResources().getString(R.string.ok));
        } else {
            alert_dialog.setdata(false, getString(R.string.case_id) + createCase.getSecondary_case_id(), getString(R.string.screen1_case_created_successfully),
                    "", getResources().getString(R.string.ok));
        }

        if (alert_dialog.iv_alert != null) {
            alert_dialog.iv_alert.setVisibility(View.VISIBLE);
            // The icon size is given in pixels, not dp.
            LinearLayout.LayoutParams imgParas = new LinearLayout.LayoutParams(65, 65);
            alert_dialog.iv_alert.setLayoutParams(imgParas);
            alert_dialog.iv_alert.setImageResource(R.drawable.ic_check_white_bg);
        }
        if (alert_dialog.btn_ok != null)
            alert_dialog.btn_ok.setText(getString(R.string.proceed_to_fill_dtls));

        if (alert_dialog.tv_title != null) {
            alert_dialog.tv_title.setTextColor(getResources().getColor(R.color.txt_black));
            alert_dialog.tv_title.setTypeface(alert_dialog.tv_title.getTypeface(), Typeface.BOLD);
        }

        if (alert_dialog.tv_desc != null) {
            alert_dialog.tv_desc.setTextColor(getResources().getColor(R.color.green));
            alert_dialog.tv_desc.setTextSize(26);
            alert_dialog.tv_desc.setTypeface(alert_dialog.tv_desc.getTypeface(), Typeface.BOLD);
        }

        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Case Created popup|Cancel button click", createCase.getCase_id());
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Xpress", "New Case Creation|Xpress|Screen1|Case Created popup|Continue button click", createCase.getCase_id());
                // The network state is checked when OK is tapped, not when the case was created.
                if (Utility.checkInternetConnection(getApplicationContext())) {
                    if (vahan_cal != null && vahan_cal.equalsIgnoreCase("y")) {
                        vahanApi(createCase, from);
                    } else {
                        vahanSubmitRedirect(createCase, from);
                    }
                } else {
                    // Offline path. It goes straight to step 3 with the template loaded by
                    // getTemplate. The template fields are empty if none was found.
                    Intent case_inf_intent = new Intent(context, NewCaseStep3Activity.class);

                    case_inf_intent.putExtra("template_id", template_id);
                    case_inf_intent.putExtra("carType", selectedProductID);
                    case_inf_intent.putExtra("field_values", "");
                    case_inf_intent.putExtra("template_data", template_data);
                    case_inf_intent.putExtra("case_id", createCase.getCase_id());
                    case_inf_intent.putExtra("rowid", createCase.getRowid());
                    case_inf_intent.putExtra("screen1_flag", false);
                    case_inf_intent.putExtra("screen2_flag", true);
                    // "from" is sent as a string extra, not an int.
                    case_inf_intent.putExtra("from", from + "");
                    startActivity(case_inf_intent);
                    // Step 1 is closed, so going back from step 3 does not return here.
                    finish();

                }
                alert_dialog.dismiss();
            }
        });
        if (!isFinishing())
            alert_dialog.show();
    }

    /**
     * Bottom sheet listing contacts with a live search. It is kept in recepnt_dialog so the close
     * row can dismiss it.
     */
    private void showRecipients(final ArrayList<ContactsPojo> conList) {
        LocaleManager.setLocale(this);
        final View dialogContactList;
        recepnt_dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        recepnt_dialog.setDismissWithAnimation(true);
        BottomSheetBehavior behaviour = recepnt_dialog.getBehavior();
        behaviour.setDraggable(false);
        recepnt_dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        dialogContactList = getLayoutInflater().inflate(R.layout.dialog_contact_list, null);
        recepnt_dialog.setContentView(dialogContactList);
        RecyclerView recipentsLL = (RecyclerView) dialogContactList.findViewById(R.id.list_contacts);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        final ContactsAdapter contactsAdapter = new ContactsAdapter(conList);

        recipentsLL.setLayoutManager(mLayoutManager);
        recipentsLL.setAdapter(contactsAdapter);
        final EditText et_contact_search = (EditText) dialogContactList.findViewById(R.id.et_contact_search);
        LinearLayout ll_close = (LinearLayout) recepnt_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                recepnt_dialog.dismiss();
            }
        });
        et_contact_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence,
                                      int i, int i1, int i2) {
                // When user changed the Text
                String text = charSequence.toString().toLowerCase(Locale.getDefault());
                contactsAdapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0,
                                          int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        if (!isFinishing())
            recepnt_dialog.show();
    }

    void showProgressDialogLocal(String message) {
        Utility.showProgressDialog_Loader(NewCaseStep1Activity.this, message, "");
    }

    void dismissDialogLocal() {
        Utility.dismissDialog_Loader(NewCaseStep1Activity.this);
    }

    /**
     * Back always returns to the home screen, not the previous screen. CLEAR_TASK with NEW_TASK
     * leaves home as the only activity in the task.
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
