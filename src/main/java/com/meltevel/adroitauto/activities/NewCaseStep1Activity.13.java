package com.meltevel.adroitauto.activities;

import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.db.MeltevelDao;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewCaseStep1Activity extends BaseActivity implements UIUpdateConstants {

    /**
     * "0" is the default when nothing is selected and is sent to the server as is.
     */
    String selectedCompId = "0";
    String selectedCompRoId = "0";
    String selectedBranchId = "0";
    String selectedBranchMangerId = "0";
    String selectedExeId = "0";
    // assigned case data
    String selectedCategoryID = "", selectedProductID = "", selectedProductSubID = "";
    String selectedBusinessID = "", selectedServiceID = "";
    String template_id = "", template_data = "";
    String client_id = "", case_id = "", offline_id = "";
    TemplateData templateData = null;

    CreateCase createCaseFrom;
    long rowid;

    /**
     * Builds a local case from a server case JSON object. Its keys must match the AssignedCases
     * fields for Gson to fill them.
     */
    public void createCase(JSONObject jsonObject) {

        AssignedCases assignedCase = new Gson().fromJson(jsonObject.toString(), AssignedCases.class);
        CreateCase createCase = new CreateCase();

        // The boolean flag is stored as 1 or 0.
        createCase.setShow_preview_image(assignedCase.isShow_preview_image() ? 1 : 0);
        createCase.setPreview_image_timer(assignedCase.getPreview_image_timer());
        createCase.setCase_id(assignedCase.getCase_id());
        createCase.setClient_id(assignedCase.getCho_id());
        createCase.setClient_name(assignedCase.getCho_id());
        createCase.setRo_id(assignedCase.getCro_id());
        createCase.setRo_name(assignedCase.getCro_id());
        createCase.setBo_id(assignedCase.getCbo_id());
        createCase.setBo_name(assignedCase.getCbo_id());
        createCase.setBm_id(assignedCase.getCbom_id());
        createCase.setBm_name(assignedCase.getCbom_id());
        createCase.setBe_id(assignedCase.getCbe_id());
        createCase.setBe_name(assignedCase.getCbe_id());
        createCase.setBusiness_id(assignedCase.getBusiness_type_id());
        createCase.setBusiness_name(assignedCase.getBusiness_type_id());
        createCase.setService_id(assignedCase.getService_type_id());
        createCase.setService_name(assignedCase.getServiceTypeName());
        createCase.setCp_name(assignedCase.getCp_name());
        createCase.setCp_mobile(assignedCase.getCp_mobile());
        createCase.setVehicle_location(assignedCase.getVehicle_location());
        createCase.setReg_num(assignedCase.getReg_no());
        createCase.setProduct_id(assignedCase.getProduct_type_id());
        createCase.setProduct_sub_type_id(assignedCase.getProduct_sub_type_id());
        createCase.setProduct_name(assignedCase.getProductTypeName());
        createCase.setMake(assignedCase.getAsset_make());
        createCase.setMake_id(assignedCase.getAsset_make());
        createCase.setModel(assignedCase.getAsset_model());
        createCase.setModel_id(assignedCase.getAsset_model());
        createCase.setVariant_name(assignedCase.getAsset_variant());
        createCase.setVariant_id(assignedCase.getAsset_variant());
        createCase.setTemplate_id(assignedCase.getTemplate_id());
        createCase.setProposer_name(assignedCase.getProposer_name());
        createCase.setQc_template_id(assignedCase.getQc_template_id());
        createCase.setOffline_id(assignedCase.getCase_auto_id());
        createCase.setSecondary_case_id(assignedCase.getSecondary_case_id());
        createCase.setRetake(assignedCase.getRetake());
        createCase.setTemplate_data("");
        createCase.setField_values(assignedCase.getField_values());
        createCase.setCat_id("");
        createCase.setCat_name("");
        createCase.setMmv_name(assignedCase.getMmv());
        createCase.setStatus("1");
        createCase.setImg_status("n");
        createCase.setUser_id(Pref.getIn().getEmp_id());

        createCase.setCreated_source(assignedCase.getCreated_source());

        // Marks the row as coming from a server-assigned case.
        createCase.setAssigned_flag("1");
        // The server's created date is reformatted to dd-MM-yyyy HH:mm:ss; u_date is the device's
        // current time.
        createCase.setC_date(AppConstants.getDateByCustomFormat(assignedCase.getCreated_date(), "dd-MM-yyyy HH:mm:ss"));
        createCase.setU_date(Utility.getCurrentDate());
        createCase.setBypass_screen2(assignedCase.getBypass_screen2());
        createCase.setCase_fee(getCaseFee(assignedCase));
        createCase.setFee_payment_mode(assignedCase.getPayment_mode());

        // Only mode "1" marks the fee as paid; every other mode, including "2", records "n".
        if (assignedCase.getPayment_mode().equalsIgnoreCase("1"))
            createCase.setCase_payment_done("y");
        else
            createCase.setCase_payment_done("n");

        // The proposal id comes from stored preferences, not from the response.
        createCase.setProposal_id(Pref.getIn().getProposalID());

        // An empty screen value is treated like "screen_1". Screen 2 stays pending only when the
        // case resumes at step 1; screens 3 and 4 are always left pending.
        if (assignedCase.getScreen().equalsIgnoreCase("screen_1") ||
                assignedCase.getScreen().equalsIgnoreCase("")) {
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

        getTemplate(createCase);
    }

    /**
     * Returns "" unless the payment mode is "2". Any exception while reading the fee also yields
     * "".
     */
    private String getCaseFee(AssignedCases assignedCase) {
        String case_fee = "";
        try {
            // the fee is only kept for payment mode "2", without the currency prefix
            if (assignedCase.getPayment_mode().equalsIgnoreCase("2")) {

                // The contains check is literal, but replaceAll treats "." as any character. "Rs.
                // 1,200 " becomes "1,200".
                case_fee = assignedCase.getTotal_fee().contains("Rs.") ? assignedCase.getTotal_fee().replaceAll("Rs.", "").trim():assignedCase.getTotal_fee().trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return case_fee;
    }

    public void getTemplate(final String cat_id, final String type_id) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                MeltevelDao meltevelDao = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao();
                // The lookup uses the activity's selected business, service, company and product
                // sub-type, so those must be set before this runs.
                templateData = meltevelDao.getTemplateData(cat_id, type_id, selectedBusinessID,selectedServiceID,selectedCompId,selectedProductSubID);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // When no template matches, template_id, template_data and client_id keep whatever
                // values they already had.
                if (templateData != null) {
                    template_id = templateData.getTemplate_id();
                    template_data = templateData.getTemplate_json();
                    client_id = templateData.getClient_id();
                }

                // The make/model/variant fetch runs whether or not a template was found.
                fetchMMV(0, selectedCategoryID, selectedProductID, "", "");
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted").append(e.getMessage());
                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void alertMessageDialog(String title, final String message, final int from) {

        final Bt_Dialog alert_dialog = new Bt_Dialog(NewCaseStep1Activity.this);
        alert_dialog.setdata(true, title, message, getResources().getString(R.string.cancel),
                getResources().getString(R.string.ok));

        // from 0 gives a single OK that only dismisses. from 1 gives Continue, which saves the
        // case, and Edit, which just closes so the user can change fields.
        if (from == 0)
            alert_dialog.btn_close.setVisibility(View.GONE);
        else {
            alert_dialog.btn_ok.setText(getString(R.string.screen1_continue));
            alert_dialog.btn_close.setText(getString(R.string.edit));
        }

        alert_dialog.btn_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
                if (from == 1)
                    createCaseInDB();
            }
        });

        // Showing a dialog on a finishing activity fails on Android because its window is going
        // away, so it is skipped.
        if (!isFinishing()) {
            alert_dialog.show();
        }
    }

    /**
     * This overload goes straight to the offline step-1 flow after saving, with no confirmation
     * dialog.
     */
    public void createCase(final CreateCase createCase) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // Delete the earlier local row before inserting, so an edited case replaces its
                // old record instead of leaving a duplicate. The insert must come next, because
                // the folder below is named after the new row id.
                if (createCaseFrom != null)
                    LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().deleteCaseByRowID(createCaseFrom.getRowid(), Pref.getIn().getEmp_id());
                rowid = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().insertCase(createCase);
                createFolder(rowid + "");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

                // rowid is written on the io thread; it is read here only after completion, on the
                // main thread.
                createCase.setRowid((int) rowid);

                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Case Created popup", createCase.getCase_id());

                screen1_Offline(context, createCase, 1);

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted").append(e.getMessage());
                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This overload shows the confirmation dialog after saving, passing from through.
     */
    public void createCase(final CreateCase createCase, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // Same order as the other overload: drop the row being edited, insert the new one,
                // then create the folder named after the new row id.
                if (createCaseFrom != null)
                    LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().deleteCaseByRowID(createCaseFrom.getRowid(), Pref.getIn().getEmp_id());
                rowid = LocalDB.getInstance(NewCaseStep1Activity.this).getDb().meltevelDao().insertCase(createCase);
                createFolder(rowid + "");
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {

                createCase.setRowid((int) rowid);

                Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1|Case Created popup", createCase.getCase_id());

                alertMessageDialog(createCase, from);

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted").append(e.getMessage());
                Toast.makeText(NewCaseStep1Activity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void addCaseApi(final CreateCase createCaseData) {
        // The progress dialog is shown only when editing an existing case, but both outcomes call
        // dismissDialogSubmit.
        if (createCaseFrom != null)
            showProgressDialogSubmit(getString(R.string.screen1_updating_case_dtl));

        HashMap<String, String> map = new HashMap<>();

        // Replaced by the server's case_auto_id once the call succeeds.
        offline_id = Utility.generateID();

        map.put("product_category_id", selectedCategoryID);
        map.put("case_offline_id", createCaseData.getCase_offline_id());

        // The company and branch ids come from the activity's current selections, not from
        // createCaseData, and stay "0" when nothing was picked.
        map.put("cho_id", selectedCompId);
        map.put("cro_id", selectedCompRoId);
        map.put("cbo_id", selectedBranchId);
        map.put("cbom_id", selectedBranchMangerId);
        map.put("cbe_id", selectedExeId);

        map.put("business_type_id", createCaseData.getBusiness_id());
        map.put("service_type_id", createCaseData.getService_id());
        map.put("cp_name", createCaseData.getCp_name());
        map.put("cp_mobile", createCaseData.getCp_mobile());
        map.put("cp_relation", createCaseData.getRelation());
        map.put("cp_email", createCaseData.getEmail());
        map.put("cp_address", createCaseData.getAddress());
        map.put("cp_state", createCaseData.getState());
        map.put("cp_city", createCaseData.getCity());
        map.put("vehicle_state", createCaseData.getVehicle_state());
        map.put("vehicle_city", createCaseData.getVehicle_city());

        map.put("cp_lat", "" + LocationUpdates.lat);
        map.put("cp_lon", "" + LocationUpdates.lng);

        // Strips the free-text marker, e.g. "Other|Yard 4" is sent as "Yard 4".
        map.put("vehicle_location", createCaseData.getVehicle_location().replace("Other|", ""));
        map.put("reg_no", createCaseData.getReg_num());
        map.put("product_type_id", createCaseData.getProduct_id());
        map.put("product_sub_type_id", createCaseData.getProduct_sub_type_id());
        map.put("asset_make", createCaseData.getMake_id());
        map.put("asset_model", createCaseData.getModel_id());
        map.put("asset_variant", createCaseData.getVariant_id());
        map.put("template_id", createCaseData.getTemplate_id());

        map.put("actual_client_id", createCaseData.getActual_client_id());
        map.put("actual_client_name", createCaseData.getActual_client_name());
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("submit_initiated_at", createCaseData.getC_date());
        map.put("fee_payment_mode", createCaseData.getFee_payment_mode());
        map.put("chk_version", "y");
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("chassis_no", createCaseData.getChassis_no());
        map.put("mfg_year", createCaseData.getMfg_year());
        map.put("case_id", createCaseData.getCase_id());
        map.put("client_ofe_user_id", createCaseData.getClient_ofe_user_id());
        map.put("client_ofe_mobile", createCaseData.getClient_ofe_mobile());
        map.put("search_mobile", createCaseData.getSearch_mobile());
        map.put("proposer_name", createCaseData.getProposer_name());
        map.put("c_lan_no", createCaseData.getAdd_ref_number());

        map.put("action", getResources().getString(R.string.addcasedetails));

        Utility.eventTrack(NewCaseStep1Activity.this, "Android|Screen1|Normal", "New Case Creation|Normal|Screen1", "");

        RetrofitClient.getInstance().apiCall(NewCaseStep1Activity.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {

                try {
                    JSONObject jsonObject = new JSONObject(res);

                    // Status 1 means the case was created. 90 forces a logout. 15 shows the update
                    // popup from stored preferences, not from this response. 3 with a "data"
                    // object, when the Mnova flag is set, lists validation errors. Anything else
                    // goes to the generic error handler.
                    int status = jsonObject.getInt("status");
                    int status_code = status;

                    if (status_code == 1) {

                        try {

                            JSONObject data = jsonObject.getJSONObject("data");

                            case_id = data.getString("case_id");
                            // case_auto_id must be an integer in the response; it is stored as a
                            // string, e.g. 4521 becomes "4521".
                            offline_id = "" + data.getInt("case_auto_id");
                            // secondary_case_id is optional; when it is absent, the case keeps its
                            // current value.
                            if (data.has("secondary_case_id"))
                                createCaseData.setSecondary_case_id(data.getString("secondary_case_id"));

                            createCaseData.setCase_id(case_id);
                            createCaseData.setOffline_id(offline_id);
                            createCaseData.setScreen_1_flag(false);

                            createCase(createCaseData, 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status_code == 90) {
                        Utility.forceLogoutAlert(NewCaseStep1Activity.this, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                    } else if (status_code == 15) {
                        updatePopup(Pref.getIn().getIsCritical(), Pref.getIn().getPopup_header(), Pref.getIn().getPopup_description());
                    } else {
                        if (Pref.getIn().isIsMnova() && status_code == 3 && jsonObject.has("data")) {
                            Validation validation = new Validation();
                            try {

                                String validationError = "";
                                JSONObject validationErrors = jsonObject.getJSONObject("validationErrors");
                                JSONArray array = validationErrors.getJSONArray("validationerror");
                                for (int cIndex = 0; cIndex < array.length(); cIndex++) {
                                    // Each description gets a leading newline, so two errors "A"
                                    // and "B" give "\nA\nB".
                                    validationError += "\n" + array.getJSONObject(cIndex).getString("description");
                                }
                                // Choosing Continue in this sheet builds and stores the local case
                                // from the response's "data" object.
                                alertMessageDialogMnova("Alert", validationError, jsonObject.getJSONObject("data"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Utility.apiErrorStatusRes(NewCaseStep1Activity.this, status, jsonObject);

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The progress dialog is closed even when parsing fails or the status is not
                    // 1.
                    dismissDialogSubmit();
                }
            }

            @Override
            public void onFailure(String res) {

                dismissDialogSubmit();

                Validation validation = new Validation();

                if (Pref.getIn().isIsMnova())
                    validation.showErrorAlert(getString(R.string.add_case_mnova), res, NewCaseStep1Activity.this, null, null);
                else
                    validation.showErrorAlert(getString(R.string.add_case), res, NewCaseStep1Activity.this, null, null);
            }
        });
    }

    /**
     * Bottom sheet shown when the server rejects the case with validation errors. Continue creates
     * the case from the returned data; Cancel and back only close it.
     */
    public void alertMessageDialogMnova(String title, final String message, JSONObject jsonObject) {
        // The locale is applied before the layout is inflated, so its strings use the chosen
        // language.
        LocaleManager.setLocale(NewCaseStep1Activity.this);
        final BottomSheetDialog alert_dialog = new BottomSheetDialog(NewCaseStep1Activity.this, R.style.CloseBottomSheetDialogTheme);
        alert_dialog.setDismissWithAnimation(true);
        alert_dialog.setContentView(R.layout.bt_alert_dialog);

        LinearLayout ll_close = alert_dialog.findViewById(R.id.ll_close);
        ll_close.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });
        // The close icon is hidden, so only Cancel, Continue or the back key dismiss the sheet.
        ll_close.setVisibility(View.GONE);

        TextView tv_title = alert_dialog.findViewById(R.id.alert_title);
        TextView tv_description = alert_dialog.findViewById(R.id.txt_alert_description);
        TextView tv_submit_btn = alert_dialog.findViewById(R.id.txt_ok);

        TextView tv_cancel_btn = alert_dialog.findViewById(R.id.txt_cancel);
        tv_cancel_btn.setVisibility(View.VISIBLE);

        tv_title.setText(title);
        tv_description.setText(message);

        SpannableString spannableString = new SpannableString(message);

        // Turns web addresses in the message into links. LinkMovementMethod is what makes them
        // respond to taps.
        Linkify.addLinks(spannableString, Linkify.WEB_URLS);

        tv_description.setText(spannableString);
        tv_description.setMovementMethod(LinkMovementMethod.getInstance());

        tv_cancel_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();
            }
        });

        tv_submit_btn.setText(getString(R.string.dialog_continue));
        tv_submit_btn.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                alert_dialog.dismiss();

                createCase(jsonObject);
            }
        });

        alert_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // Back is consumed here, so it closes the sheet without further handling; other
                // keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alert_dialog.dismiss();
                    return true;
                } else
                    return false;
            }
        });

        if (!isFinishing()) {
            alert_dialog.show();
        }
    }

}
