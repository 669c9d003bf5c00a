/*
 * Opens a customer case from an incoming link. When no upload, folder-sync or icon-sync service is
 * flagged as running, it stops those services, clears scheduled work, preferences, local tables
 * and notifications, then reads the mobile number and registration number from the link and
 * requests the customer's case from the server. A successful reply is stored in Pref and the local
 * database. Overlay icons and then preview icons are downloaded one at a time. After that the
 * stored customer is replaced, a CreateCase is built and either the existing case is opened or a
 * fresh row is inserted before routing to the step 2 or step 3 screen. Fields such as fticons,
 * featureIconsArrayList, fromscreen and rowid_off carry state between the asynchronous callbacks,
 * so the chain runs strictly in order: customerRequestApi, featureIconSync, insertCustomer,
 * createCaseInDB, isCustomerCaseExistORNot, createCaseOffline1, deleteCaseImages.
 */
package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.Customer;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.TyreData;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.services.FolderSyncService;
import com.meltevel.adroitauto.services.IconSyncService;
import com.meltevel.adroitauto.services.MyService;
import com.meltevel.adroitauto.utils.ProgressDialog_Custom;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeeplinkingActivity extends Activity {

    /**
     * Row id returned by insertCase in createCaseOffline1, later put into the "rowid" extra by
     * deleteCaseImages; being static, it is shared by every instance of this activity.
     */
    static long rowid_off;
    ProgressDialog_Custom progressDialogFeatureIcon;
    /**
     * Number of downloads started in the current featureIconSync pass; the icon being fetched is
     * at index fticons - 1, and the counter is reset to 0 before each pass.
     */
    int fticons;
    /**
     * Entries from the response's optional "overlay_images" array, downloaded in the second pass
     * with from == 2 after the feature icons.
     */
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();
    /**
     * Icons downloaded in the current pass, written to the database in one
     * insertAllFeatureIconsNew call when the pass ends, then replaced by a new list for the next
     * pass.
     */
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    /**
     * Existing case found by isCustomerCaseExistORNot; written on the io thread and read in
     * onComplete on the main thread, or null when there is none.
     */
    CreateCase customerCreateCase;
    /**
     * Server "screen" value; "" or "screen_1" routes a new case to the step 2 screen, any other
     * value leads to the step 3 screen.
     */
    String fromscreen = "";
    /**
     * Server "bypass_screen2" value, copied onto a newly inserted case.
     */
    String bypass_screen2 = "n";
    /**
     * Image rows of the case being rebuilt, loaded on the io thread by deleteCaseImages and used
     * in its onComplete.
     */
    List<CaseImages> caseImagesArrayList = null;
    private String browser_url;
    private String reg_no = "";
    private String mobile = "";

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // Without intent data browser_url stays null and the activity forwards to Splash.
        if (getIntent().getData() != null) {
            browser_url = getIntent().getData().toString();
        }

        if (browser_url != null) {
            Uri uri = Uri.parse(browser_url);
            // The reset below runs only when none of the three services reports itself as running;
            // otherwise an alert is shown and the activity stays on the splash layout without
            // finishing.
            if (!MyService.isServiceRunning && !FolderSyncService.isFolderServiceRunning && !IconSyncService.isServiceRunning) {
                // A "stop" action is sent to each service anyway so that none keeps running once
                // the stored data below is wiped.
                Intent available = new Intent(DeeplinkingActivity.this, MyService.class);
                available.setAction("stop");
                stopService(available);
                Intent available1 = new Intent(DeeplinkingActivity.this, FolderSyncService.class);
                available1.setAction("stop");
                stopService(available1);
                Intent available2 = new Intent(DeeplinkingActivity.this, IconSyncService.class);
                available2.setAction("stop");
                stopService(available2);

                // From Android M scheduled jobs are cancelled through JobScheduler; on older
                // versions the connectivity receiver is disabled instead, and DONT_KILL_APP keeps
                // the process alive while that setting changes.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    JobScheduler mScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                    mScheduler.cancelAll();
                } else {
                    ComponentName receiver = new ComponentName(getApplicationContext(), ConnectivityReceiver.class);
                    getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }

                // Logs the user out and wipes preferences and local tables before the linked case
                // is loaded; a failure here is only printed, and the request still goes ahead.
                try {
                    Pref.getIn().setUserLoginStatus(false);
                    Pref.clearData();
                    LocalDB.getInstance(DeeplinkingActivity.this).deleteDataTables();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();

                // Two link shapes are read: a "link" query parameter whose own URL carries r_no
                // and mobile, or r_no and mobile directly on the outer URL. contains("link")
                // matches the text anywhere, so the non-null parameter check is what picks the
                // nested form.
                if (browser_url.contains("link") && uri.getQueryParameter("link") != null) {
                    String link = uri.getQueryParameter("link");
                    Uri url_link = Uri.parse(link);
                    reg_no = url_link.getQueryParameter("r_no");
                    mobile = url_link.getQueryParameter("mobile");
                } else {
                    reg_no = uri.getQueryParameter("r_no");
                    mobile = uri.getQueryParameter("mobile");
                }
                // Either value is null when its parameter is absent, and it is passed on as it is.
                customerRequestApi(mobile, reg_no);
            } else {
                // The icon-sync message takes priority; otherwise a running MyService gives the
                // case-submitting message (with a separate variant when isIsMnova is set) and
                // anything else gives the folder-sync message.
                Validation val = new Validation();
                if (IconSyncService.isServiceRunning) {
                    val.alertMessageDialog(DeeplinkingActivity.this, getString(R.string.alert), getString(R.string.icon_sync_in_bg_pls_try_later));
                } else {
                    if (Pref.getIn().isIsMnova()) {
                        val.alertMessageDialog(DeeplinkingActivity.this, getString(R.string.alert), MyService.isServiceRunning ? getString(R.string.case_submitting_in_bg_pls_try_later_mnova) : getString(R.string.folder_sync_in_bg_pls_try_later));
                    } else {
                        val.alertMessageDialog(DeeplinkingActivity.this, getString(R.string.alert), MyService.isServiceRunning ? getString(R.string.case_submitting_in_bg_pls_try_later) : getString(R.string.folder_sync_in_bg_pls_try_later));
                    }
                }
            }
        } else {
            startActivity(new Intent(
                    DeeplinkingActivity.this, Splash.class));
            finish();
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Posts the mobile number, registration number and request action to the server and, on status
     * 1, stores the reply and starts the icon download chain that ends in case creation.
     */
    public void customerRequestApi(final String cust_mobile, final String cust_vehno) {

        HashMap<String, String> param = new HashMap<>();
        param.put("mobile", cust_mobile);
        param.put("reg_no", cust_vehno);
        param.put("action", getResources().getString(R.string.requestcustomer));

        // The phone number is saved before the request, so it stays stored even when the request
        // fails.
        Pref.getIn().setPhone_number(cust_mobile);

        RetrofitClient.getInstance().getMCryptLog(DeeplinkingActivity.this, param, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject mainObj = new JSONObject(response);
                    // Status 1 is success, 14 means the user has no access, and any other status
                    // is handled by Utility.apiErrorStatusRes.
                    int status = mainObj.getInt("status");

                    if (status == 1) {
                        Customer customer = new Customer();
                        JSONObject jsonObject = mainObj.getJSONObject("data");

                        // Keys read with getString and no has() check are required: a missing one
                        // throws JSONException, which the outer catch reports in a login alert,
                        // and no customer is stored.
                        Pref.getIn().setCreated_by_user_id(jsonObject.getString("created_by_user_id"));

                        customer.setCreated_by_user_id(jsonObject.getString("created_by_user_id"));
                        customer.setCase_id(jsonObject.getString("case_id"));
                        customer.setCho_id(jsonObject.getString("cho_id"));
                        customer.setCreated_source(jsonObject.getString("created_source"));
                        customer.setCho_name(jsonObject.getString("cho_name"));
                        customer.setCro_id(jsonObject.getString("cro_id"));
                        customer.setCro_name(jsonObject.getString("cro_name"));
                        customer.setCbo_id(jsonObject.getString("cbo_id"));
                        customer.setCbo_name(jsonObject.getString("cbo_name"));
                        customer.setCbom_id(jsonObject.getString("cbom_id"));
                        customer.setCbom_name(jsonObject.getString("cbom_name"));
                        customer.setCbe_id(jsonObject.getString("cbe_id"));
                        customer.setCbe_name(jsonObject.getString("cbe_name"));
                        customer.setBusiness_type_id(jsonObject.getString("business_type_id"));
                        customer.setBusiness_type_name(jsonObject.getString("business_type_name"));
                        customer.setService_type_id(jsonObject.getString("service_type_id"));
                        customer.setService_type_name(jsonObject.getString("service_type_name"));
                        customer.setCp_name(jsonObject.getString("cp_name"));
                        customer.setCp_mobile(jsonObject.getString("cp_mobile"));
                        customer.setVehicle_location(jsonObject.getString("vehicle_location"));
                        customer.setReg_no(jsonObject.getString("reg_no"));
                        customer.setProduct_type_id(jsonObject.getString("product_type_id"));
                        customer.setProduct_type_name(jsonObject.getString("product_type_name"));
                        customer.setAsset_make_id(jsonObject.getString("asset_make_id"));
                        customer.setAsset_make(jsonObject.getString("asset_make"));
                        customer.setAsset_model_id(jsonObject.getString("asset_model_id"));
                        customer.setAsset_model(jsonObject.getString("asset_model"));
                        customer.setAsset_variant_id(jsonObject.getString("asset_variant_id"));
                        customer.setAsset_variant(jsonObject.getString("asset_variant"));
                        customer.setTemplate_id(jsonObject.getString("template_id"));
                        customer.setTemplate_value(jsonObject.getString("template_value"));
                        customer.setTemplate_json(jsonObject.getString("template_json"));

                        if (jsonObject.has("show_preview_image")) {
                            // The boolean flag is stored as an int, 1 for true and 0 for false.
                            customer.setShow_preview_image(jsonObject.getBoolean("show_preview_image") ? 1 : 0);
                        }
                        if (jsonObject.has("preview_image_timer")) {
                            customer.setPreview_image_timer(jsonObject.getInt("preview_image_timer"));
                        }

                        // The mobile number serves as the customer's user id and as Pref emp_id,
                        // and createCaseInDB and the case lookup later use that emp_id as the
                        // case's user id.
                        customer.setUser_id(cust_mobile);
                        customer.setQc_template_id(jsonObject.getString("qc_template_id"));

                        Pref.getIn().setEmp_id(cust_mobile);
                        // Both values are required and are kept in fields for the routing
                        // decisions in createCaseInDB, createCaseOffline1 and deleteCaseImages.
                        fromscreen = jsonObject.getString("screen");
                        bypass_screen2 = jsonObject.getString("bypass_screen2");
                        // errorApi is read from the top-level object, not from "data".
                        if (mainObj.has("errorApi")) {
                            Pref.getIn().setErrorApi(mainObj.getString("errorApi"));
                        }

                        if (jsonObject.has("mincompression")) {
                            Pref.getIn().setMincompression(jsonObject.getInt("mincompression"));
                        }
                        if (jsonObject.has("mediumcompression")) {
                            Pref.getIn().setMediumcompression(jsonObject.getInt("mediumcompression"));
                        }
                        if (jsonObject.has("compressflag")) {
                            Pref.getIn().setCompressflag(jsonObject.getBoolean("compressflag"));
                        }
                        if (jsonObject.has("maxcompression")) {
                            Pref.getIn().setMaxcompression(jsonObject.getInt("maxcompression"));
                        }
                        if (jsonObject.has("show_payment_flow")) {
                            Pref.getIn().setShow_payment_flow(jsonObject.getString("show_payment_flow"));
                        }

                        //distance
                        if (jsonObject.has("distance_frequency")) {
                            Pref.getIn().setDistance_frequency(jsonObject.getInt("distance_frequency"));
                        }
                        if (jsonObject.has("time_frequency")) {
                            Pref.getIn().setTime_frequency(jsonObject.getInt("time_frequency"));
                        }

                        if (jsonObject.has("bypass_screen4")) {
                            Pref.getIn().setBypass_screen4(jsonObject.getString("bypass_screen4"));
                        }
                        if (jsonObject.has("imageflow_alert_text")) {
                            Pref.getIn().setImageflow_alert_text(jsonObject.getString("imageflow_alert_text"));
                        }

                        if (jsonObject.has("privacy_policy")) {
                            Pref.getIn().setPrivacy_policy(jsonObject.getString("privacy_policy"));
                        }
                        if (jsonObject.has("payment_privacy_policy")) {
                            Pref.getIn().setPayment_policy(jsonObject.getString("payment_privacy_policy"));
                        }

                        if (jsonObject.has("video_timestamp")) {
                            Pref.getIn().setVideo_timestamp(jsonObject.getString("video_timestamp"));
                        }
                        if (jsonObject.has("export_offline_gallery")) {
                            Pref.getIn().setExport_offline_gallery(jsonObject.getString("export_offline_gallery"));
                        }
                        // The helpline and terms keys sit in their own try, so a missing key is
                        // only logged; keys after it in this block are skipped, but the rest of
                        // the reply is still processed.
                        try {
                            Pref.getIn().setPrefString("helpline_south", jsonObject.getString("helpline_south"));
                            Pref.getIn().setPrefString("helpline_north", jsonObject.getString("helpline_north"));
                            Pref.getIn().setPrefString("helpline_west", jsonObject.getString("helpline_west"));
                            Pref.getIn().setPrefString("helpline_east", jsonObject.getString("helpline_east"));
                            Pref.getIn().setPrefString("helpline_email", jsonObject.getString("helpline_email"));
                            Pref.getIn().setPrefString("tc_text", jsonObject.getString("tc_text"));
                            Pref.getIn().setPrefString("tcflag", jsonObject.getString("tcflag"));
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                        // Every entry in "tyres" has a "no_tyres" value and a "tyre_name" array,
                        // and each name yields one TyreData row.
                        try {
                            ArrayList<TyreData> tyresDataList = new ArrayList<>();
                            JSONArray obj_tyres = jsonObject.getJSONArray("tyres");
                            for (int t = 0; t < obj_tyres.length(); t++) {
                                String no_tyres = obj_tyres.getJSONObject(t).getString("no_tyres");
                                JSONArray arr_tyre_name = obj_tyres.getJSONObject(t).getJSONArray("tyre_name");
                                for (int tyre = 0; tyre < arr_tyre_name.length(); tyre++) {
                                    String tyre_values = "";
                                    String tyre_name = arr_tyre_name.getJSONObject(tyre).getString("name");
                                    // Values are joined with a leading comma, for example
                                    // ["a","b"] gives ",a,b"; the substring below drops the first
                                    // character to make "a,b", while an empty array leaves "".
                                    for (int v = 0; v < arr_tyre_name.getJSONObject(tyre).getJSONArray("values").length(); v++) {
                                        String temp = arr_tyre_name.getJSONObject(tyre).getJSONArray("values").getString(v);
                                        tyre_values = tyre_values + "," + temp;
                                    }
                                    TyreData tyresData = new TyreData();
                                    tyresData.setNo_tyres(no_tyres);
                                    tyresData.setTyre_name(tyre_name);
                                    tyresData.setTyre_values(tyre_values.length() > 0 ? tyre_values.substring(1, tyre_values.length()) : tyre_values);
                                    tyresDataList.add(tyresData);
                                }
                            }

                            // Tyres are inserted only when at least one row was built.
                            if (tyresDataList.size() > 0) {
                                LocalDB.getInstance(getApplicationContext()).insertTyres(tyresDataList);
                            }

                            // "featureicons" is required here: if it is missing, the catch below
                            // shows a login alert and the flow stops before any customer is
                            // stored.
                            JSONArray fJsonArray = jsonObject.getJSONArray("featureicons");
                            ArrayList<FeatureIcon> list = new ArrayList<>();
                            for (int i = 0; i < fJsonArray.length(); i++) {
                                // Each array element is turned back into text and mapped onto
                                // FeatureIcon with Gson.
                                FeatureIcon icon = new Gson().fromJson(fJsonArray.get(i).toString(), FeatureIcon.class);
                                list.add(icon);
                            }
                            if (jsonObject.has("overlay_images")) {
                                JSONArray tyre_preview_obj = jsonObject.getJSONArray("overlay_images");
                                for (int i = 0; i < tyre_preview_obj.length(); i++) {
                                    FeatureIcon tyrePreviewImage = new Gson().fromJson(tyre_preview_obj.get(i).toString(), FeatureIcon.class);
                                    previewUrlList.add(tyrePreviewImage);
                                }
                            }

                            // Previously synced overlay and preview icons are deleted first;
                            // featureIconSync writes new rows with these same "sync", "overlay"
                            // and "preview" values, so every sync replaces the last one.
                            LocalDB.getInstance(DeeplinkingActivity.this).getDb().meltevelDao().deleteFeatureIcons("sync", "overlay");
                            LocalDB.getInstance(DeeplinkingActivity.this).getDb().meltevelDao().deleteFeatureIcons("sync", "preview");
                            // With feature icons the overlay pass runs first and its callback
                            // starts the preview pass; with only previews the preview pass runs
                            // alone; with neither the customer is inserted at once.
                            if (list.size() > 0) {
                                fticons = 0;
                                featureIconsArrayList = new ArrayList<>();
                                featureIconSync(customer, list, 1);
                            } else if (previewUrlList != null && previewUrlList.size() > 0) {
                                // No dialog exists at this point, so this call finds a null field
                                // and does nothing.
                                dismissFeatureIconDialog();
                                featureIconsArrayList = new ArrayList<>();
                                fticons = 0;
                                featureIconSync(customer, previewUrlList, 2);
                            } else {
                                insertCustomer(customer);
                                dismissFeatureIconDialog();
                            }
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                            Validation val = new Validation();
                            val.alertMessageDialog(DeeplinkingActivity.this, getString(R.string.login), e.getMessage());
                        }
                    } else if (status == 14) {
                        Validation val = new Validation();
                        val.alertMessageDialog(DeeplinkingActivity.this, getString(R.string.login), getString(R.string.login_no_access_to_this_user));
                    } else {
                        Utility.apiErrorStatusRes(DeeplinkingActivity.this, status, mainObj);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                    Validation val = new Validation();
                    val.alertMessageDialog(DeeplinkingActivity.this, getString(R.string.login), e.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                Validation val = new Validation();
                val.alertMessageDialog(DeeplinkingActivity.this, getString(R.string.login), error);
            }
        });
    }

    /**
     * Creates the progress dialog on the first call of a pass, with its maximum set to size and
     * progress 0; later calls only move the progress to cnt.
     */
    void showFeatureIconDialog(String msg, int size, int cnt) {
        try {
            // The null check is what splits the first call from later ones, which is why
            // dismissFeatureIconDialog sets the field back to null: the next pass then gets a new
            // dialog with its own maximum.
            if (progressDialogFeatureIcon == null) {
                progressDialogFeatureIcon = new ProgressDialog_Custom(DeeplinkingActivity.this, R.style.ProgressDialog);
                progressDialogFeatureIcon.setwidth();
                progressDialogFeatureIcon.setMessage(msg, "imagecnt");
                progressDialogFeatureIcon.setMax(size);
                progressDialogFeatureIcon.setProgress(0);
                progressDialogFeatureIcon.show();
            } else {
                progressDialogFeatureIcon.setProgress(cnt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void dismissFeatureIconDialog() {
        try {
            // Skipped while the activity is finishing; in that case the field also stays set.
            if (!isFinishing()) {
                if (progressDialogFeatureIcon != null && progressDialogFeatureIcon.isShowing()) {
                    progressDialogFeatureIcon.dismiss();
                    progressDialogFeatureIcon = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Downloads the icons one by one, calling itself again until the last one has been fetched
    void featureIconSync(final Customer customer, final ArrayList<FeatureIcon> imagePath, int from) {
        // The count is shown before it is incremented, so for 3 icons the calls show 0, 1 and 2
        // and the dialog starts at the first call.
        showFeatureIconDialog(from == 1 ? getString(R.string.syncing_icons) : getString(R.string.syncing_preview_icons), imagePath.size(), fticons);
        // Incrementing before the request makes fticons - 1 the index of the icon being fetched,
        // the same index the callbacks read.
        fticons++;
        RetrofitClient.getInstance().getImageFromUrl(DeeplinkingActivity.this, imagePath.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] bytes_image) {
                // For a list of 3, the requests run with fticons at 1 and 2, which take this
                // branch and fetch the next icon, and then at 3, which takes the last-icon branch.
                // A count beyond the list size falls to the final branch, which saves what was
                // collected without adding this image.
                if (fticons < imagePath.size()) {
                    FeatureIcons featureIcons = new FeatureIcons();
                    featureIcons.setImageurl(imagePath.get(fticons - 1).getValue());
                    featureIcons.setImage(bytes_image);
                    // The "sync" screen and the overlay or preview type match the values deleted
                    // in customerRequestApi, so the next sync clears these rows.
                    featureIcons.setFromscreen("sync");
                    featureIcons.setType(from == 1 ? "overlay" : "preview");
                    featureIcons.setIcon_id("" + imagePath.get(fticons - 1).getId());
                    featureIconsArrayList.add(featureIcons);
                    featureIconSync(customer, imagePath, from);
                } else if (fticons == imagePath.size()) {
                    FeatureIcons featureIcons = new FeatureIcons();
                    featureIcons.setImageurl(imagePath.get(fticons - 1).getValue());
                    featureIcons.setImage(bytes_image);
                    featureIcons.setType(from == 1 ? "overlay" : "preview");
                    featureIcons.setIcon_id("" + imagePath.get(fticons - 1).getId());
                    featureIcons.setFromscreen("sync");
                    featureIconsArrayList.add(featureIcons);
                    // The whole pass is written in one call, with from telling the insert which
                    // pass it belongs to.
                    if (featureIconsArrayList.size() > 0) {
                        LocalDB.getInstance(DeeplinkingActivity.this).insertAllFeatureIconsNew(featureIconsArrayList, from);
                    }
                    dismissFeatureIconDialog();

                    // After the overlay pass the counter and the batch are reset and the preview
                    // pass starts if there are previews; after the preview pass, or when there are
                    // none, the customer is inserted.
                    if (from == 1) {
                        fticons = 0;
                        featureIconsArrayList = new ArrayList<>();
                        if (previewUrlList.size() > 0) {
                            featureIconSync(customer, previewUrlList, 2);
                        } else {
                            insertCustomer(customer);
                        }
                    } else {
                        insertCustomer(customer);
                    }
                } else {
                    if (featureIconsArrayList.size() > 0) {
                        LocalDB.getInstance(DeeplinkingActivity.this).insertAllFeatureIconsNew(featureIconsArrayList, from);
                    }
                    dismissFeatureIconDialog();
                    if (from == 1) {
                        fticons = 0;
                        featureIconsArrayList = new ArrayList<>();
                        if (previewUrlList.size() > 0) {
                            featureIconSync(customer, previewUrlList, 2);
                        } else {
                            insertCustomer(customer);
                        }
                    } else {
                        insertCustomer(customer);
                    }
                }

            }

            @Override
            public void onFailure(final String error) {
                // Dismissing nulls the dialog, so the next showFeatureIconDialog builds a new one
                // and progress restarts at 0.
                dismissFeatureIconDialog();
                Toast.makeText(DeeplinkingActivity.this, error, Toast.LENGTH_SHORT).show();
                // A failed icon is skipped, not retried, and the download moves on to the next
                // index; when the failure was the last icon, the icons collected so far are saved
                // and the flow carries on as after a success.
                if (fticons < imagePath.size()) {
                    featureIconSync(customer, imagePath, from);
                } else {
                    if (featureIconsArrayList.size() > 0) {
                        LocalDB.getInstance(DeeplinkingActivity.this).insertAllFeatureIconsNew(featureIconsArrayList, from);
                    }
                    if (from == 1) {
                        fticons = 0;
                        featureIconsArrayList = new ArrayList<>();
                        if (previewUrlList.size() > 0) {
                            featureIconSync(customer, previewUrlList, 2);
                        } else {
                            insertCustomer(customer);
                        }
                    } else {
                        insertCustomer(customer);
                    }
                }
            }
        });
    }

    @SuppressLint("CheckResult")
    public void insertCustomer(final Customer customer) {

        // Deletes every stored customer and inserts this one on the io thread, so only one
        // customer row remains; onComplete runs on the main thread and continues to
        // createCaseInDB.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().deleteCustomerData();
                LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().insertCustomerData(customer);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {

                createCaseInDB(customer);
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Data Not inserted").append(e.getMessage());
            }
        });


    }

    /**
     * Copies the customer's fields onto a new CreateCase under the case's own field names, for
     * example cro to ro, cbo to bo, cbom to bm and cbe to be.
     */
    void createCaseInDB(Customer customer) {
        CreateCase createCase_ = new CreateCase();
        createCase_.setPreview_image_timer(customer.getPreview_image_timer());
        createCase_.setShow_preview_image(customer.getShow_preview_image());

        createCase_.setRo_id(customer.getCro_id());
        createCase_.setRo_name(customer.getCro_name());

        createCase_.setBo_id(customer.getCbo_id());
        createCase_.setBo_name(customer.getCbo_name());

        createCase_.setBm_id(customer.getCbom_id());
        createCase_.setBm_name(customer.getCbom_name());

        createCase_.setBe_id(customer.getCbe_id());
        createCase_.setBe_name(customer.getCbe_name());

        createCase_.setBusiness_id(customer.getBusiness_type_id());
        createCase_.setBusiness_name(customer.getBusiness_type_name());

        createCase_.setService_id(customer.getService_type_id());
        createCase_.setService_name(customer.getService_type_name());

        createCase_.setCp_name(customer.getCp_name());
        createCase_.setCp_mobile(customer.getCp_mobile());
        createCase_.setVehicle_location(customer.getVehicle_location());
        createCase_.setReg_num(customer.getReg_no());

        createCase_.setProduct_id(customer.getProduct_type_id());
        createCase_.setProduct_name(customer.getProduct_type_name());

        createCase_.setMake(customer.getAsset_make());
        createCase_.setMake_id(customer.getAsset_make_id());

        createCase_.setModel(customer.getAsset_model());
        createCase_.setModel_id(customer.getAsset_model_id());

        createCase_.setVariant_name(customer.getAsset_variant());
        createCase_.setVariant_id(customer.getAsset_variant_id());
        createCase_.setC_date(Utility.getCurrentDate());
        createCase_.setU_date(Utility.getCurrentDate());
        // The display name joins make and model with a space, for example "M1" and "X2" give "M1
        // X2".
        createCase_.setMmv_name(customer.getAsset_make() + " " + customer.getAsset_model());
        createCase_.setTemplate_id(customer.getTemplate_id());
        createCase_.setTemplate_data(customer.getTemplate_json());
        createCase_.setQc_template_id(customer.getQc_template_id());
        createCase_.setCreated_source(customer.getCreated_source());
        // The case starts with status "1" and image status "n".
        createCase_.setStatus("1");
        createCase_.setCase_id(customer.getCase_id());
        // An empty or "screen_1" screen gives steps "1". Any other screen gives "2" only when
        // created_source is "2" or the screen is "screen_2", so for example "screen_3" with source
        // "1" leaves steps unset.
        if (!fromscreen.equalsIgnoreCase("") && !fromscreen.equalsIgnoreCase("screen_1")) {
            if (customer.getCreated_source().equals("2") || fromscreen.equalsIgnoreCase("screen_2")) {
                createCase_.setSteps("2");
            }
        } else {
            createCase_.setSteps("1");
        }

        createCase_.setImg_status("n");
        // emp_id holds the mobile number stored in customerRequestApi, which ties the case to that
        // user for the lookup that follows.
        createCase_.setUser_id(Pref.getIn().getEmp_id());
        createCase_.setField_values(customer.getTemplate_value());
        // Screen 2 is marked pending unless the server said the case starts on "screen_2".
        createCase_.setScreen_1_flag(false);
        createCase_.setScreen_2_flag(true);
        if (fromscreen.equalsIgnoreCase("screen_2")) {
            createCase_.setScreen_2_flag(false);
        }
        isCustomerCaseExistORNot(createCase_);
    }

    public void isCustomerCaseExistORNot(final CreateCase createCase) {

        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Looks up a stored case by case id and user on the io thread; the result is left
                // in customerCreateCase for onComplete to read.
                customerCreateCase = LocalDB.getInstance(DeeplinkingActivity.this).getDb().meltevelDao().getCaseByCaseid(createCase.getCase_id(), Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // No stored case means a new one is inserted with from 1.
                if (customerCreateCase == null) {
                    createCase.setBypass_screen2(bypass_screen2);
                    createCaseOffline1(DeeplinkingActivity.this, createCase, 1);
                } else {
                    // A stored case with the same template is reused as it is: the user is marked
                    // as a logged-in customer and the internal tabs screen opens without any
                    // insert.
                    if (customerCreateCase.getTemplate_id().equalsIgnoreCase(createCase.getTemplate_id())) {
                        createCase.setRowid(customerCreateCase.getRowid());
                        Pref.getIn().setCustomerFlag(true);
                        Pref.getIn().setUserLoginStatus(true);
                        Pref.getIn().setLoginType("customer");
                        Intent mainIntent = new Intent(DeeplinkingActivity.this, InternalTabsActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // setFlags replaces the flags set on the line before, so the intent
                        // carries NEW_TASK | CLEAR_TASK and opens as the root of a fresh task.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                        finish();
                    } else {
                        // A stored case with a different template is rebuilt with from 2, which
                        // makes createCaseOffline1 clear that case's images.
                        createCase.setBypass_screen2(bypass_screen2);
                        createCaseOffline1(DeeplinkingActivity.this, createCase, 2);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data not available").append(e.getMessage());
            }
        });
    }

    /**
     * Replaces the case row for this case id and user, then marks the user as a logged-in customer
     * and routes to the next screen, clearing images first where needed.
     */
    public void createCaseOffline1(final Context context, final CreateCase createCase, final int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // Deleting before inserting keeps one row per case id and user; the new row id is
                // kept in the static rowid_off for later intents.
                LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseByCaseId(createCase.getCase_id(), Pref.getIn().getEmp_id());
                rowid_off = LocalDB.getInstance(context).getDb().meltevelDao().insertCase(createCase);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {

                createCase.setRowid((int) rowid_off);
                Pref.getIn().setCustomerFlag(true);
                Pref.getIn().setUserLoginStatus(true);
                Pref.getIn().setLoginType("customer");

                // from 2 (template changed) always clears images and lets deleteCaseImages choose
                // the screen; from 1 clears images only when the case starts past screen 1, and
                // otherwise opens step 2 directly.
                if (from == 2) {
                    deleteCaseImages(DeeplinkingActivity.this, createCase, (int) rowid_off, 2);
                } else {
                    if (!fromscreen.equalsIgnoreCase("") && !fromscreen.equalsIgnoreCase("screen_1")) {
                        deleteCaseImages(DeeplinkingActivity.this, createCase, (int) rowid_off, 1);
                    } else {
                        Intent i = new Intent(DeeplinkingActivity.this, NewCaseStep2Activity.class);
                        i.putExtra("assigned_flag", createCase.getAssigned_flag());
                        i.putExtra("selfinspection", createCase.getService_id());
                        i.putExtra("carType", createCase.getProduct_id());
                        i.putExtra("template_id", createCase.getTemplate_id());
                        i.putExtra("template_data", createCase.getTemplate_data());
                        i.putExtra("case_id", createCase.getCase_id());
                        // "from" is "0" for an empty case id and "1" otherwise.
                        i.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                        i.putExtra("rowid", (int) rowid_off);
                        i.putExtra("field_values", createCase.getField_values());
                        i.putExtra("screen1_flag", false);
                        i.putExtra("screen2_flag", true);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }
                // Called on every success path, right after the image cleanup is scheduled, so
                // deleteCaseImages' callback runs once this activity has begun finishing.
                finish();

            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted offline").append(e.getMessage());
                // On failure a toast is shown and no screen is opened.
                Toast.makeText(context, getString(R.string.case_not_updated_offline), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Deletes the case's image files, its "onlineflow/folder_<rowid>" directory and its image
     * rows, then opens step 3, or step 2 when from is 2 and the case starts at screen 1.
     */
    public void deleteCaseImages(final Context context, final CreateCase createCase, final int rowid, int from) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Image rows are matched by case id and by the row id as text, for example row 42
                // gives "42".
                caseImagesArrayList = LocalDB.getInstance(context).getDb().meltevelDao().getCaseImages(createCase.getCase_id(), "" + rowid);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                if (caseImagesArrayList != null) {
                    // Each image file is deleted if it exists; files already gone are skipped.
                    for (int i = 0; i < caseImagesArrayList.size(); i++) {
                        File f = new File(caseImagesArrayList.get(i).getImage_path());
                        if (f.exists()) {
                            f.delete();
                        }
                    }
                    // The folder is emptied before it is deleted because File.delete does not
                    // remove a directory that still holds files; for row 42 the path is the files
                    // dir plus "/onlineflow/folder_42".
                    if (new File(getFilesDir() + "/onlineflow/folder" + "_" + rowid).exists()) {
                        File[] files = new File(getFilesDir() + "/onlineflow/folder" + "_" + rowid).listFiles();
                        if (files.length > 0) {
                            for (int i = 0; i < files.length; i++) {
                                if (files[i].exists()) {
                                    files[i].delete();
                                }
                            }
                        }
                        new File(getFilesDir() + "/onlineflow/folder" + "_" + rowid).delete();
                    }
                    LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseImages(createCase.getCase_id(), "" + rowid);
                }
                // Runs whether or not the list was null, so an empty leftover folder is removed in
                // both cases, and the image rows are deleted again here.
                if (new File(getFilesDir() + "/onlineflow/folder" + "_" + rowid).exists()) {
                    new File(getFilesDir() + "/onlineflow/folder" + "_" + rowid).delete();
                }
                LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseImages(createCase.getCase_id(), "" + rowid);
                // from 1 means the case starts past screen 1, so step 3 opens with both screen
                // flags false; from 2 chooses between step 3 and step 2 using fromscreen, the same
                // rule createCaseOffline1 uses.
                if (from == 1) {
                    Intent i = new Intent(context, NewCaseStep3Activity.class);
                    i.putExtra("from_screen", getString(R.string.login));
                    i.putExtra("template_id", createCase.getTemplate_id());
                    i.putExtra("carType", createCase.getProduct_id());
                    i.putExtra("template_data", createCase.getTemplate_data());
                    i.putExtra("case_id", createCase.getCase_id());
                    i.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                    // rowid_off holds the same value as the rowid parameter, since
                    // createCaseOffline1 passes it in.
                    i.putExtra("rowid", (int) rowid_off);
                    i.putExtra("field_values", createCase.getField_values());
                    i.putExtra("screen1_flag", false);
                    i.putExtra("screen2_flag", false);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(i);
                } else {
                    if (!fromscreen.equalsIgnoreCase("") && !fromscreen.equalsIgnoreCase("screen_1")) {
                        Intent i = new Intent(context, NewCaseStep3Activity.class);
                        i.putExtra("from_screen", getString(R.string.login));
                        i.putExtra("template_id", createCase.getTemplate_id());
                        i.putExtra("carType", createCase.getProduct_id());
                        i.putExtra("template_data", createCase.getTemplate_data());
                        i.putExtra("case_id", createCase.getCase_id());
                        i.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                        i.putExtra("rowid", (int) rowid_off);
                        i.putExtra("field_values", createCase.getField_values());
                        i.putExtra("screen1_flag", false);
                        i.putExtra("screen2_flag", false);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        context.startActivity(i);
                    } else {
                        Intent i = new Intent(DeeplinkingActivity.this, NewCaseStep2Activity.class);
                        i.putExtra("assigned_flag", createCase.getAssigned_flag());
                        i.putExtra("selfinspection", createCase.getService_id());
                        i.putExtra("carType", createCase.getProduct_id());
                        i.putExtra("template_id", createCase.getTemplate_id());
                        i.putExtra("template_data", createCase.getTemplate_data());
                        i.putExtra("case_id", createCase.getCase_id());
                        i.putExtra("from", createCase.getCase_id().equals("") ? "0" : "1");
                        i.putExtra("rowid", (int) rowid_off);
                        i.putExtra("field_values", createCase.getField_values());
                        i.putExtra("screen1_flag", false);
                        i.putExtra("screen2_flag", true);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Failed to delete case  ").append(e.getMessage());

            }
        });

    }

}
