package com.meltevel.adroitauto.guestuser;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.BaseActivity;
import com.meltevel.adroitauto.activities.NewCaseStep2Activity;
import com.meltevel.adroitauto.activities.NewCaseStep3Activity;
import com.meltevel.adroitauto.constants.UIUpdateConstants;
import com.meltevel.adroitauto.customviews.MaterialSpinner;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.guestuser.adapter.AgencyCustomAdapter;
import com.meltevel.adroitauto.guestuser.model.Agencies_list;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Bt_Dialog;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This screen drives guest case creation. It requests a case from the server, optionally lets the
 * user pick an agency, downloads feature and preview icons into the local database, stores the
 * case locally, and then opens the next step screen.
 */
public class NewCaseActivity extends BaseActivity implements UIUpdateConstants {


    long rowid;
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    int fticons = 0;
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();
    String agency_id = "0";

    public void requestChoseAgencyDialog(ArrayList<Agencies_list> agenciesLists, CreateCase createCase, Dialog mapsDialog) {
        // The locale is applied before the dialog inflates, so its strings use the app's chosen
        // language.
        LocaleManager.setLocale(this);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.CloseBottomSheetDialogTheme);
        dialog.setDismissWithAnimation(true);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.choose_agency_alert);
        // The sheet opens fully expanded and cannot be dragged or cancelled, so only the OK and
        // Cancel buttons close it.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getBehavior().setDraggable(false);

        MaterialSpinner agency = dialog.findViewById(R.id.agency);
        TextView txt_ok = dialog.findViewById(R.id.txt_ok);
        TextView txt_cancel = dialog.findViewById(R.id.txt_cancel);
        AgencyCustomAdapter adapter = new AgencyCustomAdapter(NewCaseActivity.this, agenciesLists);

        agency.setAdapter(adapter);
        agency.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(MaterialSpinner adapterView, View view, int position, long l) {
                // Position 0 is the "select agency" placeholder and resets agency_id to "0", the
                // value that means no choice.
                if (position > 0) {
                    Agencies_list agencies_list = agenciesLists.get(position);
                    agency_id = agencies_list.getAgency_id();
                    // Agencies with disable_flag 1 show their disable message as a spinner error.
                    // agency_id is still set from the selected item.
                    if (agencies_list.getDisable_flag() == 1)
                        agency.setError(agencies_list.getDisable_msg());
                    else
                        agency.setError("");
                } else {
                    agency_id = "0";
                    agency.setError("");
                }

            }

            @Override
            public void onNothingSelected(MaterialSpinner adapterView) {

            }
        });


        txt_cancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dialog.dismiss();
            }
        });
        txt_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                // OK is accepted only after a real agency is picked. It then closes both dialogs
                // and sends the allocate request with no maps dialog.
                if (!agency_id.equalsIgnoreCase("0")) {
                    dialog.dismiss();
                    if (mapsDialog != null)
                        mapsDialog.dismiss();
                    requestCases("2", createCase, "allocate", null);
                } else {
                    Toast.makeText(NewCaseActivity.this, getString(R.string.screen1_pls_select_active_agency_user), Toast.LENGTH_SHORT).show();
                }

            }
        });

        dialog.setCancelable(false);
        dialog.show();
    }


    public void requestCases(String stepFlag, CreateCase createCase, String subAction, Dialog mapsDialog) {

        HashMap<String, String> parm = new HashMap<>();

        parm.put("case_id", createCase.getCase_id());
        parm.put("fr_request", stepFlag);
        // sub_action and agency_id are sent only for step "2" requests, and agency_id is still "0"
        // if no agency was chosen.
        if (stepFlag.equalsIgnoreCase("2")) {
            parm.put("sub_action", subAction);
            parm.put("agency_id", agency_id);

        }
        parm.put("employee_id", Pref.getIn().getEmp_id());
        parm.put("action", getResources().getString(R.string.guest_request_service));


        RetrofitClient.getInstance().apiCall(NewCaseActivity.this, parm, true, new APIResponse() {

            @Override
            public void onSuccess(String resp) {
                JSONObject obj;

                try {

                    obj = new JSONObject(resp);
                    switch (obj.getInt("status")) {


                        case 1:


                            // stepFlag "9" loads templates and builds the local case. Other
                            // success responses either open the agency chooser or only show the
                            // server message.
                            if (stepFlag.equalsIgnoreCase("9")) {
                                TemplateData templateData = null;

                                try {
                                    JSONArray myCustomArray = obj.getJSONArray("templates");
                                    ArrayList<TemplateData> templateDataArrayList = new ArrayList<>();
                                    String template_id = "";
                                    String qc_template_id = "";

                                    // Each iteration overwrites template_id, qc_template_id and
                                    // template_data, so with two templates the case keeps the
                                    // second one's values.
                                    for (int i = 0; i < myCustomArray.length(); i++) {
                                        templateData = new TemplateData();
                                        template_id = myCustomArray.getJSONObject(i).getString("template_id");
                                        qc_template_id = myCustomArray.getJSONObject(i).getString("qc_template_id");

                                        String client_id = myCustomArray.getJSONObject(i).getString("client_id");
                                        String product_category_id = myCustomArray.getJSONObject(i).getString("product_category_id");
                                        String product_type_id = myCustomArray.getJSONObject(i).getString("product_type_id");
                                        String service_type_id = myCustomArray.getJSONObject(i).getString("service_type_id");
                                        String business_type_id = myCustomArray.getJSONObject(i).getString("business_type_id");
                                        String templatejson = myCustomArray.getJSONObject(i).getString("template_json");
                                        templateData.setTemplate_id(template_id);
                                        templateData.setClient_id(client_id);
                                        templateData.setProduct_category_id(product_category_id);
                                        templateData.setProduct_type_id(product_type_id);
                                        templateData.setService_type_id(service_type_id);
                                        templateData.setBusiness_type_id(business_type_id);
                                        templateData.setTemplate_json(templatejson);
                                        templateDataArrayList.add(templateData);
                                        template_data = templatejson;
                                    }
                                    createCase.setStatus("1");
                                    createCase.setTemplate_id(template_id);
                                    createCase.setQc_template_id(qc_template_id);
                                    createCase.setTemplate_data(template_data);


                                    createCase.setSteps("1");
                                    createCase.setScreen_1_flag(false);
                                    createCase.setScreen_2_flag(true);

                                    // A "y" value, in any case, marks screens 1 and 2 as done and
                                    // moves the case to steps "2".
                                    if (obj.getJSONObject("data").getString("bypass_screen2").equalsIgnoreCase("y")) {
                                        createCase.setSteps("2");
                                        createCase.setScreen_1_flag(false);
                                        createCase.setScreen_2_flag(false);
                                    }
                                    createCase.setScreen_3_flag(true);
                                    createCase.setScreen_4_flag(true);


                                    if (obj.getJSONObject("data").getString("bypass_screen2").equalsIgnoreCase("y")) {
                                        createCase.setSteps("2");

                                    }
                                    createCase.setBypass_screen2(obj.getJSONObject("data").getString("bypass_screen2"));


                                    // With no templates returned, nothing further happens: no case
                                    // row, no navigation and no message.
                                    if (templateDataArrayList.size() > 0) {

                                        try {
                                            // A missing "featureicons" array throws into the catch
                                            // below, which shows the exception message in an
                                            // alert.
                                            JSONArray featurearray = obj.getJSONArray("featureicons");
                                            ArrayList<FeatureIcon> featurimages = new ArrayList<>();
                                            for (int i = 0; i < featurearray.length(); i++) {
                                                featurimages.add(new Gson().fromJson(featurearray.get(i).toString(), FeatureIcon.class));
                                            }

                                            if (obj.has("overlay_images")) {
                                                JSONArray overlayarray = obj.getJSONArray("overlay_images");
                                                for (int i = 0; i < overlayarray.length(); i++) {
                                                    FeatureIcon feature = new Gson().fromJson(overlayarray.get(i).toString(), FeatureIcon.class);
                                                    previewUrlList.add(feature);

                                                }
                                            }
                                            // Overlay icons take priority. Preview icons alone are
                                            // synced only when the response has no feature icons.
                                            if (featurimages != null && featurimages.size() > 0) {
                                                featureIconsArrayList = new ArrayList<>();
                                                fticons = 0;
                                                featureIconSync(createCase, featurimages, 1);
                                            } else if (previewUrlList != null && previewUrlList.size() > 0) {
                                                featureIconsArrayList = new ArrayList<>();
                                                fticons = 0;
                                                featureIconSync(createCase, previewUrlList, 2);
                                            } else {
                                                createCase(createCase);
                                            }
                                        } catch (Exception featureError) {
                                            featureError.printStackTrace();
                                            Validation validation = new Validation();
                                            validation.alertMessageDialog(NewCaseActivity.this, getString(R.string.add_case), featureError.getMessage());
                                        }


                                    }


                                } catch (Exception iteem) {
                                    iteem.printStackTrace();


                                }


                            } else if (subAction.equalsIgnoreCase("request") && stepFlag.equalsIgnoreCase("2")) {

                                JSONArray myCustomArray = obj.getJSONArray("agencies_list");

                                ArrayList<Agencies_list> agenciesLists = new ArrayList<>();
                                // The placeholder is added at index 0 only when the server
                                // returned agencies, so spinner positions above 0 index straight
                                // into real agencies. An empty list shows the server message
                                // instead.
                                Agencies_list agencies_list = new Agencies_list();
                                agencies_list.setAgency_name(getString(R.string.screen1_select_agency));
                                if (myCustomArray.length() > 0)
                                    agenciesLists.add(agencies_list);

                                for (int i = 0; i < myCustomArray.length(); i++) {
                                    Agencies_list agencyList = new Gson().fromJson(myCustomArray.getString(i), Agencies_list.class);
                                    agenciesLists.add(agencyList);
                                }

                                if (agenciesLists.size() > 0) {
                                    requestChoseAgencyDialog(agenciesLists, createCase, mapsDialog);
                                } else {
                                    alertDialog(obj.getString("message"));
                                }

                            } else {
                                alertDialog(obj.getString("message"));


                            }


                            break;
                        // Status 90 forces a logout, using the header and description sent in the
                        // response.
                        case 90:
                            Utility.forceLogoutAlert(NewCaseActivity.this, obj.getString("popup_header"), obj.getString("popup_description"));

                            break;

                        // Statuses 23 and 26 show the server message. Confirming it returns to the
                        // cases list.
                        case 23:
                        case 26:

                            alertDialog(obj.getString("message"));

                            break;

                        default:
                            Utility.apiErrorStatusRes(NewCaseActivity.this, obj.getInt("status"), obj);

                            break;


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(String result) {
                Validation mValidation = new Validation();
                // The alert title uses the stored case name when one is set, and the generic
                // add-case text otherwise.
                if (Pref.getIn().getCaseName().equals("")) {

                    mValidation.showErrorAlert(getString(R.string.add_case), result, NewCaseActivity.this, null, null);
                } else {

                    mValidation.showErrorAlert(getString(R.string.add) + " " + (Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()), result, NewCaseActivity.this, null, null);
                }


            }
        });


    }

    String template_data = "";

    /**
     * The existing local row for this case and employee is deleted before inserting, so at most
     * one local copy is kept for each case and employee.
     */
    public void createCase(CreateCase createCase) {
        // The database work runs on the io scheduler and the callbacks run on the main thread, so
        // onComplete can start activities. rowid is set in the background action and read only
        // after completion.
        Completable.fromAction(() -> {

            LocalDB.getInstance(NewCaseActivity.this).getDb().meltevelDao().deleteCaseByCaseId(createCase.getCase_id(), Pref.getIn().getEmp_id());


            rowid = LocalDB.getInstance(NewCaseActivity.this).getDb().meltevelDao().insertCase(createCase);


        }).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeOn(Schedulers.io()).
                subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        String toastMsg = getString(R.string.screen1_case_created_sus);

                        // Steps "1" opens the second step screen. Any other value, which is "2"
                        // when bypass_screen2 is set, skips straight to the third step screen.
                        if (createCase.getSteps().equals("1")) {
                            createCase.setRowid((int) rowid);
                            Intent nextint = new Intent(getApplicationContext(), NewCaseStep2Activity.class);
                            nextint.putExtra("selfinspection", createCase.getService_id());
                            nextint.putExtra("assigned_flag", createCase.getAssigned_flag());
                            nextint.putExtra("template_id", createCase.getTemplate_id());
                            nextint.putExtra("carType", createCase.getProduct_id());
                            nextint.putExtra("template_data", createCase.getTemplate_data());
                            nextint.putExtra("field_values", createCase.getField_values());
                            nextint.putExtra("case_id", createCase.getCase_id());
                            // "0" marks a case without a case id, and "1" marks one that has an
                            // id.
                            nextint.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                            nextint.putExtra("rowid", (int) rowid);
                            nextint.putExtra("screen1_flag", false);
                            startActivity(nextint);
                            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                            finish();
                        } else {
                            createCase.setRowid((int) rowid);
                            Intent nextintStep3 = new Intent(getApplicationContext(), NewCaseStep3Activity.class);
                            nextintStep3.putExtra("carType", createCase.getProduct_id());
                            nextintStep3.putExtra("template_id", createCase.getTemplate_id());
                            nextintStep3.putExtra("template_data", createCase.getTemplate_data());
                            nextintStep3.putExtra("field_values", createCase.getField_values());
                            nextintStep3.putExtra("case_id", createCase.getCase_id());
                            nextintStep3.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                            nextintStep3.putExtra("rowid", (int) rowid);
                            nextintStep3.putExtra("screen1_flag", false);
                            nextintStep3.putExtra("screen2_flag", false);
                            startActivity(nextintStep3);
                            overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                            finish();
                        }


                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMsg = "Case Data Not inserted" + e.getMessage();
                        Toast.makeText(NewCaseActivity.this, getString(R.string.assignedc_case_not_created), Toast.LENGTH_SHORT).show();

                    }
                });


    }

    void featureIconSync(CreateCase createCase, ArrayList<FeatureIcon> image_path, int icontype) {
        showFeatureIconDialog(getString(icontype == 1 ? R.string.syncing_icons : R.string.syncing_preview_icons), image_path.size(), fticons);
        fticons++;

        // fticons is a one-based count of downloads started, so index fticons - 1 is the icon
        // being fetched. Icons download one at a time, and the next request starts only from this
        // success callback.
        RetrofitClient.getInstance().getImageFromUrl(this, image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] resp) {
                // A success that arrives after the counter was reset to 0 is ignored.
                if (fticons != 0) {

                    // A count below the list size means more icons remain. For three icons the
                    // counts run 1 and 2 through this branch, and count 3 reaches the else branch.
                    if (fticons < image_path.size()) {
                        FeatureIcons featureIcon = new FeatureIcons();
                        featureIcon.setImageurl(image_path.get(fticons - 1).getValue());
                        featureIcon.setImage(resp);
                        featureIcon.setFromscreen("internal");
                        featureIcon.setType(icontype == 1 ? "overlay" : "preview");
                        featureIcon.setIcon_id("" + image_path.get(fticons - 1).getId());
                        featureIconsArrayList.add(featureIcon);

                        featureIconSync(createCase, image_path, icontype);

                    } else {
                        // This stores the last icon, then writes the whole collected list to the
                        // local database in one call.
                        if (fticons == image_path.size()) {
                            FeatureIcons featureIcon = new FeatureIcons();
                            featureIcon.setImageurl(image_path.get(fticons - 1).getValue());
                            featureIcon.setIcon_id("" + image_path.get(fticons - 1).getId());
                            featureIcon.setImage(resp);
                            featureIcon.setType(icontype == 1 ? "overlay" : "preview");
                            featureIcon.setFromscreen("internal");
                            featureIconsArrayList.add(featureIcon);
                        }
                        if (featureIconsArrayList.size() > 0) {
                            LocalDB.getInstance(NewCaseActivity.this).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                        }
                        dismissFeatureIconDialog();
                        // Overlay icons sync first. Preview icons follow only if any exist, and
                        // the case row is written only after the last pass completes.
                        if (icontype == 1) {


                            if (previewUrlList.size() > 0) {
                                fticons = 0;
                                featureIconSync(createCase, previewUrlList, 2);
                            } else {
                                createCase(createCase);
                            }
                        } else {
                            createCase(createCase);
                        }

                    }
                }
            }

            @Override
            public void onFailure(String error) {
                dismissFeatureIconDialog();
                Toast.makeText(NewCaseActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    ProgressDialog_Custom progressDialogFeatureIcon;

    /**
     * The first call creates the dialog with its max set to the pass total. Later calls only move
     * the progress to the number of icons already fetched. Because dismissal nulls the field, the
     * preview pass gets a fresh dialog with its own max.
     */
    void showFeatureIconDialog(final String message, final int total, final int fticons) {
        try {

            if (progressDialogFeatureIcon == null) {

                progressDialogFeatureIcon = new ProgressDialog_Custom(NewCaseActivity.this, R.style.ProgressDialog);

                progressDialogFeatureIcon.setwidth();

                progressDialogFeatureIcon.setMessage(message, "imagecnt");
                progressDialogFeatureIcon.setMax(total);
                progressDialogFeatureIcon.setProgress(0);
                progressDialogFeatureIcon.show();
            } else {
                progressDialogFeatureIcon.setProgress(fticons);
            }

        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    void dismissFeatureIconDialog() {
        try {

            // Nothing is dismissed while the activity is finishing. The field is cleared only when
            // a showing dialog is actually dismissed.
            if (!isFinishing()) {
                if (progressDialogFeatureIcon != null && progressDialogFeatureIcon.isShowing()) {
                    progressDialogFeatureIcon.dismiss();
                    progressDialogFeatureIcon = null;

                }
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    public void alertDialog(String message) {
        Bt_Dialog alert_dialog = new Bt_Dialog(NewCaseActivity.this);
        alert_dialog.setdata(false, getString(R.string.alert_title), message, "", getResources().getString(R.string.ok));

        alert_dialog.btn_ok.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                alert_dialog.dismiss();

                Intent nextintloc = new Intent(NewCaseActivity.this, CasesActivity.class);
                nextintloc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // setFlags replaces the flags set on the line above, so the cases list starts as a
                // new task that clears the whole back stack.
                nextintloc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(nextintloc);
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                finish();
            }
        });
        alert_dialog.show();

    }

    @Override
    public void onBackPressed() {

        // Back always leaves for the home screen in a cleared task instead of returning to the
        // previous activity.
        Intent nextintloc = new Intent(NewCaseActivity.this, HomeActivity.class);
        nextintloc.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        nextintloc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(nextintloc);
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
        finish();
    }


}
