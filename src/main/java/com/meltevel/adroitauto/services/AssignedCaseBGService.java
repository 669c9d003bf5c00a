/*
 * Pulls one assigned case for the logged-in employee from the server and stores it in the local
 * database, reporting progress through notifications. Control runs from onHandleIntent to
 * checkCaseIdExists, a local lookup. If the case is absent, get_assignedCases fetches it and maps
 * each returned case to a CreateCase. Each case then gets its template, either from the local
 * table (getTemplate) or from the server (get_templates). A server template may trigger
 * featureIconSync to download feature icons and overlay images. createCase then inserts the row,
 * and updateNotification announces success. The static flag, the template fields, the icon counter
 * and the lists are shared across these asynchronous callbacks. Notification ids 5, 6 and 7 carry
 * progress, success and failure.
 */
package com.meltevel.adroitauto.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.AssignedCasesActivity;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.activities.InternalTabsActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.AssignedCases;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.db.models.TemplateData;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.dynamiclayout.Features;
import com.meltevel.adroitauto.recievers.ConnectivityReceiver;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.FeatureIconAPIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.AppConstants;
import com.meltevel.adroitauto.utils.LocaleManager;
import com.meltevel.adroitauto.utils.NotificationActivityNew;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssignedCaseBGService extends IntentService {
    /**
     * Result of the local lookup in checkCaseIdExists. It is written on the io thread and read in
     * onComplete; null means the case is not stored yet for this employee.
     */
    CreateCase createCaseList;
    /**
     * Filled by getTemplate's database query, and reused as the per-entry object while
     * get_templates parses the server's template array.
     */
    private TemplateData templateData;
    /**
     * Saved answers of the case, parsed from its field_values JSON and keyed by feature id as a
     * string. It is rebuilt before each merge into a template.
     */
    HashMap<String, FieldValues> fieldValuesHashMap = new HashMap<>();
    /**
     * Icons downloaded in the current featureIconSync pass. It is reset to a new list before each
     * pass and inserted into the database once that pass reaches its last item.
     */
    ArrayList<FeatureIcons> featureIconsArrayList = new ArrayList<>();
    /**
     * Entries of the optional overlay_images array from the template response. featureIconSync
     * downloads them as a second pass (from = 2) after the feature icons, or as the only pass when
     * there are no feature icons.
     */
    ArrayList<FeatureIcon> previewUrlList = new ArrayList<>();
    /**
     * One-based count of downloads requested in the current featureIconSync pass. The item being
     * fetched is at index fticons - 1.
     */
    int fticons;
    /**
     * Manager and builder for the progress notification, id 5. They are created lazily in
     * generateNotification and reused for each progress step.
     */
    private NotificationManager mNotifyManager;
    /**
     * Manager for the success notification, id 6, posted by updateNotification.
     */
    private NotificationManager mNotifyManager1;
    /**
     * Manager for the failure notification, id 7, posted by casefailedNotification.
     */
    private NotificationManager mNotifyManager2;
    private NotificationCompat.Builder mBuilder;
    private NotificationCompat.Builder mBuilder1;
    private NotificationCompat.Builder mBuilder2;
    /**
     * Static, so it is shared by every instance of this service. It is set true when a sync
     * starts, and the terminal success, failure and logout paths set it back to false. While it is
     * true, onHandleIntent ignores new intents.
     */
    public static boolean flag = false;

    public AssignedCaseBGService() {
        // Name passed to IntentService for its worker thread.
        super("Cashback IntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent that arrives while a sync is running is dropped, not deferred. If case A is
        // syncing and an intent for case B arrives, B is skipped until some later intent arrives
        // after flag is cleared.
        if (!flag && intent != null) {
            LocaleManager.setLocale(AssignedCaseBGService.this);
            flag = true;
            // Returns as soon as the lookup is scheduled; the rest of the pipeline runs in Rx and
            // network callbacks.
            checkCaseIdExists(intent.getStringExtra("case_id"));
        }
    }

    public void checkCaseIdExists(final String case_id) {
        // Cleared first so a result left from an earlier run cannot make onComplete skip the
        // download.
        createCaseList = null;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Looks the case up by its case id together with the employee id held in Pref.
                createCaseList = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getCaseByCaseid(case_id, Pref.getIn().getEmp_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // A missing case is fetched from the server. An existing one only releases flag,
                // with no notification shown.
                if (createCaseList == null) {
                    get_assignedCases(case_id);
                } else {
                    flag = false;
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed query releases flag and shows no notification.
                String errorResponse = "offline data not available" + e.getMessage();
                flag = false;
            }
        });
    }

    public void getTemplate(final CreateCase createCase) {
        // Cleared so onComplete sees only the template found for this case.
        templateData = null;
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Template rows are matched on template id, client id and product sub-type id
                // together.
                templateData = LocalDB.getInstance(AssignedCaseBGService.this).getDb().meltevelDao().getTemplate(createCase.getTemplate_id(),
                        createCase.getClient_id(), createCase.getProduct_sub_type_id());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // A template found locally is merged with the case's answers and inserted right
                // away. Otherwise the template is requested from the server.
                if (templateData != null) {
                    String template_json = templateData.getTemplate_json();
                    // An empty field_values string gives an empty map, so no values of a previous
                    // case are merged.
                    if (!createCase.getField_values().equalsIgnoreCase("")) {
                        fieldValuesHashMap = new Gson().fromJson(createCase.getField_values(), new TypeToken<HashMap<String, FieldValues>>() {
                        }.getType());
                    } else {
                        fieldValuesHashMap = new HashMap<>();
                    }
                    try {
                        // Walks screen_2.values[j].features[k] and sets each feature's value from
                        // the answer map by its id. For example, feature id 12 with the map {"12":
                        // {value: "Red"}} gets "Red", and a feature id absent from the map gets
                        // "".
                        JSONObject jsonObject = new JSONObject(template_json);
                        JSONArray valuesArray = jsonObject.getJSONObject("screen_2").getJSONArray("values");
                        for (int j = 0; j < valuesArray.length(); j++) {
                            JSONArray featureArray = valuesArray.getJSONObject(j).getJSONArray("features");
                            for (int k = 0; k < featureArray.length(); k++) {
                                Features featureList = new Gson().fromJson(featureArray.get(k).toString(), Features.class);
                                featureList.setValue(fieldValuesHashMap.get("" + featureList.getId()) != null ? fieldValuesHashMap.get("" + featureList.getId()).getValue() : "");
                                // put(k, ...) overwrites the k-th element, so the array length and
                                // order stay the same.
                                featureArray.put(k, new JSONObject(new Gson().toJson(featureList)));
                            }
                            // Stores the updated array back under features of the j-th section of
                            // screen_2.
                            jsonObject.getJSONObject("screen_2").getJSONArray("values").getJSONObject(j).put("features", featureArray);
                        }
                        template_json = jsonObject.toString();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    createCase.setTemplate_data(template_json);
                    createCase(createCase);
                } else {
                    get_templates(createCase);
                }
            }

            @Override
            public void onError(Throwable e) {
                // A failed template query releases flag without a failure notification.
                flag = false;
            }
        });
    }

    /**
     * Inserts the case built in get_assignedCases, then posts the success notification.
     */
    public void createCase(final CreateCase createCase) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Checks again just before inserting, so an existing row for this case id and
                // employee is left unchanged rather than inserted a second time.
                CreateCase createCaseList = LocalDB.getInstance(getApplicationContext()).getDb().meltevelDao().getCaseByCaseid(createCase.getCase_id(), Pref.getIn().getEmp_id());
                if (createCaseList == null) {
                    LocalDB.getInstance(AssignedCaseBGService.this).getDb().meltevelDao().insertCase(createCase);
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                flag = false;
                updateNotification();
            }

            @Override
            public void onError(Throwable e) {
                // A failed insert only releases flag; the progress notification is left as it was.
                flag = false;
            }
        });
    }

    public void get_templates(final CreateCase createCase) {
        // Progress step 2 tells the user that the template is being synced.
        generateNotification(2);
        // The overlay list and the download counter start empty for this template.
        previewUrlList = new ArrayList<>();
        fticons = 0;
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", getResources().getString(R.string.templates));
        map.put("template_id", createCase.getTemplate_id());
        map.put("product_sub_type_id", createCase.getProduct_sub_type_id());
        map.put("client_id", createCase.getClient_id());
        // Only retake cases add case_id and retake to the template request.
        if (createCase.getRetake().equalsIgnoreCase("1")) {
            map.put("case_id", createCase.getCase_id());
            map.put("retake", createCase.getRetake());
        }
        RetrofitClient.getInstance().apiCall(this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(result);
                    // Status 1 is success, 90 forces a logout, and any other status is reported
                    // through apiErrorStatusRes.
                    int response_code = jsonObject.getInt("status");
                    switch (response_code) {
                        case 1:
                            try {
                                JSONArray jsonArray = jsonObject.getJSONArray("templates");
                                ArrayList<TemplateData> templateList = new ArrayList<>();
                                String template_json = "";
                                // Each entry becomes a TemplateData. template_json is overwritten
                                // on each pass, so after the loop it holds the last entry's JSON,
                                // and that is the template merged and stored with the case.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    templateData = new TemplateData();
                                    String template_id = jsonArray.getJSONObject(i).getString("template_id");
                                    String client_id = jsonArray.getJSONObject(i).getString("client_id");
                                    String product_category_id = jsonArray.getJSONObject(i).getString("product_category_id");
                                    String product_type_id = jsonArray.getJSONObject(i).getString("product_type_id");
                                    String service_type_id = jsonArray.getJSONObject(i).getString("service_type_id");
                                    String business_type_id = jsonArray.getJSONObject(i).getString("business_type_id");
                                    template_json = jsonArray.getJSONObject(i).getString("template_json");
                                    templateData.setTemplate_id(template_id);
                                    templateData.setClient_id(client_id);
                                    templateData.setProduct_category_id(product_category_id);
                                    templateData.setProduct_type_id(product_type_id);
                                    templateData.setService_type_id(service_type_id);
                                    templateData.setBusiness_type_id(business_type_id);
                                    templateData.setTemplate_json(template_json);
                                    templateList.add(templateData);
                                }
                                // An empty templates array releases flag and stores nothing.
                                if (templateList.size() > 0) {
                                    try {
                                        //insert feature icones and preview icons if exit
                                        JSONArray featureIconsArray = jsonObject.getJSONArray("featureicons");
                                        ArrayList<FeatureIcon> featureIconList = new ArrayList<>();
                                        for (int j = 0; j < featureIconsArray.length(); j++) {
                                            FeatureIcon featureIcons = new Gson().fromJson(featureIconsArray.get(j).toString(), FeatureIcon.class);
                                            featureIconList.add(featureIcons);
                                        }
                                        if (jsonObject.has("overlay_images")) {
                                            JSONArray previewUrlArray = jsonObject.getJSONArray("overlay_images");
                                            for (int j = 0; j < previewUrlArray.length(); j++) {
                                                FeatureIcon featureIcons = new Gson().fromJson(previewUrlArray.get(j).toString(), FeatureIcon.class);
                                                previewUrlList.add(featureIcons);
                                            }
                                        }
                                        // Chooses the first pass. Feature icons go first with from
                                        // = 1, and featureIconSync starts the overlay pass itself
                                        // afterwards. Without feature icons, overlays run alone
                                        // with from = 2. With neither, the template is merged
                                        // inline and the case inserted.
                                        if (featureIconList.size() > 0) {
                                            fticons = 0;
                                            featureIconsArrayList = new ArrayList<>();
                                            // The merged template is computed before any download
                                            // starts, and the same string is carried through every
                                            // recursive call.
                                            featureIconSync(createCase, featureIconList, mergeFieldValues(createCase, template_json), 1);
                                        } else if (previewUrlList != null && previewUrlList.size() > 0) {
                                            fticons = 0;
                                            featureIconsArrayList = new ArrayList<>();
                                            featureIconSync(createCase, previewUrlList, mergeFieldValues(createCase, template_json), 2);
                                        } else {
                                            // Same merge as mergeFieldValues, done inline because
                                            // no icon download follows.
                                            String template_data = template_json;
                                            if (!createCase.getField_values().equalsIgnoreCase("")) {
                                                fieldValuesHashMap = new Gson().fromJson(createCase.getField_values(), new TypeToken<HashMap<String, FieldValues>>() {
                                                }.getType());
                                            } else {
                                                fieldValuesHashMap = new HashMap<>();
                                            }
                                            try {
                                                JSONObject jsonObject1 = new JSONObject(template_data);
                                                JSONArray valuesArray = jsonObject1.getJSONObject("screen_2").getJSONArray("values");
                                                // Only a template with screen_2 is rewritten;
                                                // otherwise template_data stays as received.
                                                if (jsonObject1.has("screen_2")) {
                                                    for (int j = 0; j < valuesArray.length(); j++) {
                                                        JSONArray featureArray = valuesArray.getJSONObject(j).getJSONArray("features");
                                                        for (int k = 0; k < featureArray.length(); k++) {
                                                            Features featureList = new Gson().fromJson(featureArray.get(k).toString(), Features.class);
                                                            featureList.setValue(fieldValuesHashMap.get("" + featureList.getId()) != null ? fieldValuesHashMap.get("" + featureList.getId()).getValue() : "");
                                                            featureArray.put(k, new JSONObject(new Gson().toJson(featureList)));
                                                        }
                                                        jsonObject1.getJSONObject("screen_2").getJSONArray("values").getJSONObject(j).put("features", featureArray);
                                                    }
                                                    template_data = jsonObject1.toString();
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            createCase.setTemplate_data(template_data);
                                            createCase(createCase);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        flag = false;
                                        // casefailedNotification also clears flag, so each failure
                                        // path here ends with flag released.
                                        casefailedNotification(0, e.getMessage());
                                    }
                                } else {
                                    flag = false;
                                }
                            } catch (Exception e) {
                                // flag is released inside casefailedNotification.
                                casefailedNotification(0, e.getMessage());
                                e.printStackTrace();
                            }
                            break;
                        case 90:
                            flag = false;
                            // A forced-logout status carries a popup header and description, which
                            // are shown in the logout notification.
                            forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                            break;
                        default:
                            flag = false;
                            apiErrorStatusRes(response_code, jsonObject);
                            // flag has already been cleared above before this return.
                            return;
                    }
                } catch (Exception e) {
                    flag = false;
                    e.printStackTrace();
                    casefailedNotification(0, e.getMessage());
                }
            }

            @Override
            public void onFailure(String result) {
                // Network failures, including timeouts, reach the user as the failure
                // notification, which also releases flag.
                casefailedNotification(0, result);
            }
        });
    }

    /**
     * Returns the template with each screen_2 feature's value filled from the case's field_values.
     * If parsing fails, the input string is returned unchanged.
     */
    private String mergeFieldValues(CreateCase createCase, String template_data) {
        if (!createCase.getField_values().equalsIgnoreCase("")) {
            fieldValuesHashMap = new Gson().fromJson(createCase.getField_values(), new TypeToken<HashMap<String, FieldValues>>() {
            }.getType());
        } else {
            fieldValuesHashMap = new HashMap<>();
        }
        try {
            JSONObject jsonObject1 = new JSONObject(template_data);
            JSONArray valuesArray = jsonObject1.getJSONObject("screen_2").getJSONArray("values");
            for (int j = 0; j < valuesArray.length(); j++) {
                JSONArray featureArray = valuesArray.getJSONObject(j).getJSONArray("features");
                for (int k = 0; k < featureArray.length(); k++) {
                    Features featureList = new Gson().fromJson(featureArray.get(k).toString(), Features.class);
                    featureList.setValue(fieldValuesHashMap.get("" + featureList.getId()) != null ? fieldValuesHashMap.get("" + featureList.getId()).getValue() : "");
                    // featureArray is the live array inside jsonObject1, so put(k, ...) updates
                    // the template in place without a write-back.
                    featureArray.put(k, new JSONObject(new Gson().toJson(featureList)));
                }
            }
            template_data = jsonObject1.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return template_data;
    }

    /**
     * Downloads the icons one at a time: each successful download stores the item and requests the
     * next. For 3 icons, call 1 sets fticons to 1 and fetches item 0, and its success stores item
     * 0 and recurses. Call 2 fetches item 1. Call 3 sets fticons to 3 and fetches item 2, and its
     * success takes the last-item branch and inserts all 3 icons.
     */
    void featureIconSync(final CreateCase createCase, final ArrayList<FeatureIcon> image_path, final String template_data, int from) {
        // Progress step 3 covers feature icons (from = 1) and step 4 covers previews (from = 2).
        generateNotification(from == 1 ? 3 : 4);
        fticons = fticons + 1;
        // The download URL is the item's value field.
        RetrofitClient.getInstance().getImageFromUrl(AssignedCaseBGService.this, image_path.get(fticons - 1).getValue(), new FeatureIconAPIResponse() {
            @Override
            public void onSuccess(byte[] res) {
                try {
                    // A counter already reset to 0, for example by a new get_templates run, makes
                    // this callback do nothing.
                    if (fticons != 0) {
                        // Not the last item yet: store this download and request the next one.
                        if (fticons < image_path.size()) {
                            FeatureIcons featureIcons = new FeatureIcons();
                            featureIcons.setImageurl(image_path.get(fticons - 1).getValue());
                            featureIcons.setImage(res);
                            featureIcons.setFromscreen("internal");
                            // Icons from the first pass are stored with type "overlay" and those
                            // from the second pass with type "preview", all with fromscreen
                            // "internal".
                            featureIcons.setType(from == 1 ? "overlay" : "preview");
                            featureIcons.setIcon_id("" + image_path.get(fticons - 1).getId());
                            featureIconsArrayList.add(featureIcons);
                            featureIconSync(createCase, image_path, template_data, from);
                        } else {
                            if (fticons == image_path.size()) {
                                FeatureIcons featureIcons = new FeatureIcons();
                                featureIcons.setImageurl(image_path.get(fticons - 1).getValue());
                                featureIcons.setIcon_id("" + image_path.get(fticons - 1).getId());
                                featureIcons.setType(from == 1 ? "overlay" : "preview");
                                featureIcons.setImage(res);
                                featureIcons.setFromscreen("internal");
                                featureIconsArrayList.add(featureIcons);
                            }
                            // All icons of this pass are written together in a single insert.
                            if (featureIconsArrayList.size() > 0) {
                                LocalDB.getInstance(AssignedCaseBGService.this).insertSingleTemplateFeatureIcons(featureIconsArrayList);
                            }
                            createCase.setTemplate_data(template_data);
                            // After the first pass, the overlay list is synced next with a fresh
                            // list and counter, so that pass's insert holds only its own icons.
                            // The case is inserted only once no pass remains.
                            if (from == 1) {
                                if (previewUrlList.size() > 0) {
                                    fticons = 0;
                                    featureIconsArrayList = new ArrayList<>();
                                    featureIconSync(createCase, previewUrlList, template_data, 2);
                                } else {
                                    createCase.setTemplate_data(template_data);
                                    createCase(createCase);
                                }
                            } else {
                                createCase.setTemplate_data(template_data);
                                createCase(createCase);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error while storing icons or inserting the case goes to the failure
                    // notification, which also releases flag.
                    casefailedNotification(0, e.getMessage());
                }
            }

            @Override
            public void onFailure(String result) {
                // A failed download ends the whole chain; icons already collected in this pass are
                // not inserted.
                casefailedNotification(0, result);
            }
        });
    }

    public void get_assignedCases(String case_id) {
        // Progress step 1 tells the user that the case data is being synced.
        generateNotification(1);
        HashMap<String, String> map = new HashMap<>();
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("case_id", case_id);
        // Marks the request as coming from this background service.
        map.put("api_call", "from_service");
        map.put("action", getResources().getString(R.string.assignedcases));
        RetrofitClient.getInstance().apiCall(AssignedCaseBGService.this, map, false, new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    int response_code = jsonObject.getInt("status");
                    switch (response_code) {
                        case 1:
                            try {
                                JSONArray cases = jsonObject.getJSONArray("cases");
                                // Each returned case starts its own template lookup, and every
                                // lookup works through this service's shared fields and the single
                                // static flag.
                                if (cases.length() > 0) {
                                    for (int i = 0; i < cases.length(); i++) {
                                        AssignedCases assignedCases = new AssignedCases();
                                        assignedCases = new Gson().fromJson(cases.get(i).toString(), AssignedCases.class);
                                        /*Now fill assigned case data to case list Table*/
                                        CreateCase createCase = new CreateCase();
                                        createCase.setShow_preview_image(assignedCases.isShow_preview_image() ? 1 : 0);
                                        createCase.setPreview_image_timer(assignedCases.getPreview_image_timer());
                                        createCase.setCase_id(assignedCases.getCase_id());
                                        createCase.setClient_id(assignedCases.getCho_id());
                                        createCase.setClient_name(assignedCases.getCho_id());
                                        createCase.setRo_id(assignedCases.getCro_id());
                                        createCase.setRo_name(assignedCases.getCro_id());
                                        createCase.setBo_id(assignedCases.getCbo_id());
                                        createCase.setBo_name(assignedCases.getCbo_id());
                                        createCase.setBm_id(assignedCases.getCbom_id());
                                        createCase.setBm_name(assignedCases.getCbom_id());
                                        createCase.setBe_id(assignedCases.getCbe_id());
                                        createCase.setBe_name(assignedCases.getCbe_id());
                                        createCase.setBusiness_id(assignedCases.getBusiness_type_id());
                                        createCase.setBusiness_name(assignedCases.getBusiness_type_id());
                                        createCase.setService_id(assignedCases.getService_type_id());
                                        createCase.setService_name(assignedCases.getServiceTypeName());
                                        createCase.setCp_name(assignedCases.getCp_name());
                                        createCase.setCp_mobile(assignedCases.getCp_mobile());
                                        createCase.setVehicle_location(assignedCases.getVehicle_location());
                                        createCase.setReg_num(assignedCases.getReg_no());
                                        createCase.setProduct_id(assignedCases.getProduct_type_id());
                                        createCase.setProduct_sub_type_id(assignedCases.getProduct_sub_type_id());
                                        createCase.setProduct_name(assignedCases.getProductTypeName());
                                        createCase.setMake(assignedCases.getAsset_make());
                                        createCase.setMake_id(assignedCases.getAsset_make());
                                        createCase.setModel(assignedCases.getAsset_model());
                                        createCase.setModel_id(assignedCases.getAsset_model());
                                        createCase.setVariant_name(assignedCases.getAsset_variant());
                                        createCase.setVariant_id(assignedCases.getAsset_variant());
                                        createCase.setTemplate_id(assignedCases.getTemplate_id());
                                        createCase.setRetake(assignedCases.getRetake());
                                        // The template text starts empty and is filled by
                                        // getTemplate or get_templates before the insert.
                                        createCase.setTemplate_data("");
                                        createCase.setField_values(assignedCases.getField_values());
                                        createCase.setCat_id("");
                                        createCase.setCat_name("");
                                        createCase.setSecondary_case_id(assignedCases.getSecondary_case_id());
                                        createCase.setMmv_name(assignedCases.getMmv());
                                        createCase.setStatus("1");
                                        createCase.setImg_status("n");
                                        createCase.setUser_id(Pref.getIn().getEmp_id());
                                        createCase.setCreated_source(assignedCases.getCreated_source());
                                        createCase.setAssigned_flag("1");
                                        // The server's created date is converted with the pattern
                                        // dd-MM-yyyy HH:mm:ss; the update date is the current
                                        // date.
                                        createCase.setC_date(AppConstants.getDateByCustomFormat(assignedCases.getCreated_date(), "dd-MM-yyyy HH:mm:ss"));
                                        createCase.setU_date(Utility.getCurrentDate());
                                        createCase.setBypass_screen2(assignedCases.getBypass_screen2());
                                        createCase.setOffline_id(assignedCases.getCase_auto_id());
                                        // A case on screen_1, or with no screen given, resumes at
                                        // step 1 with screen_2_flag true. Any other screen value
                                        // resumes at step 2 with both flags false. Screens 3 and 4
                                        // are flagged true in both branches.
                                        if (assignedCases.getScreen().equalsIgnoreCase("screen_1") || assignedCases.getScreen().equalsIgnoreCase("")) {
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
                                        // A retake case skips the local template and fetches it
                                        // from the server; other cases try the local table first.
                                        if (createCase.getRetake().equalsIgnoreCase("1")) {
                                            get_templates(createCase);
                                        } else {
                                            getTemplate(createCase);
                                        }
                                    }
                                } else {
                                    // An empty cases array releases flag and shows nothing.
                                    flag = false;
                                }
                            } catch (Exception e) {
                                flag = false;
                                casefailedNotification(0, e.getMessage());
                            }
                            break;
                        case 90:
                            flag = false;
                            forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                            break;
                        default:
                            // Other statuses clear the progress, success and failure
                            // notifications and release flag; no failure text is shown.
                            try {
                                if (mNotifyManager != null) {
                                    mNotifyManager.cancel(5);
                                }
                                if (mNotifyManager1 != null) {
                                    mNotifyManager1.cancel(6);
                                }
                                if (mNotifyManager2 != null) {
                                    mNotifyManager2.cancel(7);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                flag = false;

                            }
                            flag = false;
                            return;
                    }
                } catch (Exception e) {
                    // A response that cannot be parsed clears the progress, success and failure
                    // notifications, releases flag, and shows no message.
                    try {
                        if (mNotifyManager != null) {
                            mNotifyManager.cancel(5);
                        }
                        if (mNotifyManager1 != null) {
                            mNotifyManager1.cancel(6);
                        }
                        if (mNotifyManager2 != null) {
                            mNotifyManager2.cancel(7);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    flag = false;

                }
            }

            @Override
            public void onFailure(String res) {
                // Network failure: show the failure notification, which also releases flag.
                casefailedNotification(0, res);
            }
        });
    }

    /**
     * Turns a non-success status into a failure notification. For status 3, the loop keeps only
     * the last validationerror's description, so errors A then B show B. Other statuses show the
     * details text. If a required key is missing, the exception only releases flag and no
     * notification is shown.
     */
    public void apiErrorStatusRes(int response_code, JSONObject jsonObject) {
        Validation validation = new Validation();
        if (response_code == 3) {
            try {
                String details_data = jsonObject.getString("details");
                JSONArray errorArray = jsonObject.getJSONObject("validationErrors").getJSONArray("validationerror");
                String description = "";
                for (int k = 0; k < errorArray.length(); k++) {
                    description = errorArray.getJSONObject(k).getString("description");
                }
                casefailedNotification(1, description);
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
        } else {
            try {
                String details_data = jsonObject.getString("details");
                casefailedNotification(0, details_data);
            } catch (Exception e) {
                e.printStackTrace();
                flag = false;
            }
        }
    }

    /**
     * Replaces the progress and any earlier failure notification with a new failure notification,
     * id 7, carrying res as its text. Tapping it opens AssignedCasesActivity when on_duty is "y"
     * and InternalCaseActivity otherwise, with from = "service". It ends by releasing flag.
     */
    public void casefailedNotification(int from, String res) {
        if (mNotifyManager != null) {
            mNotifyManager.cancel(5);
        }

        if (mNotifyManager2 != null) {
            mNotifyManager2.cancel(7);
        }
        mNotifyManager2 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so
            // repeating this on each call keeps one "adroitauto" channel.
            NotificationChannel androidChannel = new NotificationChannel("adroitauto",
                    "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT);
            androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = getManager(getApplicationContext());
            manager.createNotificationChannel(androidChannel);
            mBuilder2 = new NotificationCompat.Builder(this, "adroitauto");
        } else {
            mBuilder2 = new NotificationCompat.Builder(this, "");
        }
        // Empty, null, timeout, gateway, server-error and connection or host-resolution messages
        // are replaced with the no-internet text. For example, "Failed to connect to host" becomes
        // the no-internet text, while "Invalid case" is shown as it is.
        if (res == null ||
                res.equals("") || res.contains("timeout") ||
                res.equals("http_gateway_timeout") ||
                res.equals("http_client_timeout") ||
                res.equals("http_bad_gateway") ||
                res.equals("http_internal_error") ||
                res.equals("http_req_too_long") ||
                res.contains("failed to connect to ") ||
                res.contains("Failed to connect to ") ||
                res.contains("Unable to resolve host")) {
            res = getString(R.string.oops_no_internet);
        }
        Intent intent = new Intent(this, InternalCaseActivity.class);
        if (Pref.getIn().getOn_duty().equalsIgnoreCase("y")) {
            intent = new Intent(this, AssignedCasesActivity.class);
        }
        intent.putExtra("from", "service");
        // Request code 0 is reused on each call, and FLAG_IMMUTABLE keeps the extras fixed once
        // the intent is created.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        mBuilder2.setContentTitle(getString(R.string.assign_casebg_sync_failed))
                .setContentText(res).setAutoCancel(true).setSmallIcon(R.mipmap.meltevel_noti).setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MIN)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(res))
                .setOnlyAlertOnce(true);
        // Zero max and progress with indeterminate false removes any progress bar from the
        // notification.
        mBuilder2.setProgress(0, 0, false);
        mNotifyManager2.notify(7, mBuilder2.build());
        flag = false;
    }

    /**
     * Shows or updates the progress notification, id 5, for steps 1 to 4: case data, template,
     * feature icons and preview icons. Any other type gets empty text. The manager and builder are
     * made once and reused, so each step replaces the text of the previous one.
     */
    public void generateNotification(int type) {
        if (mNotifyManager == null) {
            mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel androidChannel = new NotificationChannel("adroitauto",
                        "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT);
                androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager manager = getManager(getApplicationContext());
                manager.createNotificationChannel(androidChannel);
                mBuilder = new NotificationCompat.Builder(this, "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(this, "");
            }
        }
        String text = "";
        if (type == 1) {
            text = getString(R.string.assign_casebg_sync_data);
        } else if (type == 2) {
            text = getString(R.string.assign_casebg_sync_template);
        } else if (type == 3) {
            text = getString(R.string.assign_casebg_sync_template_icon);
        } else if (type == 4) {
            text = getString(R.string.assign_casebg_sync_template_preview_icon);
        }
        mBuilder.setContentTitle(getString(R.string.assign_casebg))
                .setContentText(text).setSmallIcon(R.mipmap.meltevel_noti).setPriority(Notification.PRIORITY_MIN).setAutoCancel(true).setOnlyAlertOnce(true);
        Notification notification = mBuilder.build();
        // Sets auto-cancel directly on the built notification as well as through the builder.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotifyManager.notify(5, notification);
    }

    /**
     * Handles forced logout. It releases flag, clears all notifications, and stops the service. It
     * then cancels scheduled jobs on Android M and later, or disables ConnectivityReceiver on
     * earlier versions. Finally it posts a sounding notification that opens
     * NotificationActivityNew with the server's header and description.
     */
    private void forceLogoutNotification(int from, String header, String decription) {
        flag = false;
        try {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancelAll();
            // stopSelf(1) stops the service only if 1 is its most recent start id.
            stopSelf(1);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                JobScheduler tm = (JobScheduler) this.getSystemService(JOB_SCHEDULER_SERVICE);
                tm.cancelAll();
            } else {
                ComponentName receiver = new ComponentName(this, ConnectivityReceiver.class);
                PackageManager pm = this.getPackageManager();
                pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.meltevel_noti);
            Intent resultIntent = new Intent(this, NotificationActivityNew.class);
            resultIntent.putExtra("push_msg", decription);
            resultIntent.putExtra("push_img_url", "");
            resultIntent.putExtra("push_id", "9");
            resultIntent.putExtra("push_name", header);
            resultIntent.putExtra("push_title", header);
            resultIntent.putExtra("push_screen_name", header);

            // The action string and the time-based request code below keep this PendingIntent from
            // matching an earlier one.
            resultIntent.setAction("0");
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code is seconds since the epoch modulo Integer.MAX_VALUE, plus 1000. For
            // 5000 seconds, it is 6000.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                    (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE) + 1000, resultIntent, PendingIntent.FLAG_IMMUTABLE);
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel androidChannel = new NotificationChannel("adroitauto",
                        "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT);
                androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager manager = getManager(getApplicationContext());
                manager.createNotificationChannel(androidChannel);
                mBuilder = new NotificationCompat.Builder(this, "adroitauto");
            } else {
                mBuilder = new NotificationCompat.Builder(getApplicationContext(), "");
            }
            mBuilder.setSmallIcon(R.mipmap.meltevel_noti);
            mBuilder.setLargeIcon(bitmap);
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setColor(ContextCompat.getColor(this, R.color.primary));
            mBuilder.setContentTitle(header);
            mBuilder.setContentText(decription);
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.setBigContentTitle(header);
            bigTextStyle.bigText(decription);
            mBuilder.setStyle(bigTextStyle);
            mBuilder.setContentIntent(resultPendingIntent);
            mBuilder.setSound(alarmSound);
            mBuilder.setAutoCancel(true);
            NotificationManager notificationManager = getManager(getApplicationContext());
            // All notifications are cleared again so only this logout notice remains.
            notificationManager.cancelAll();
            // The id uses the same seconds value without the 1000 offset. For 5000 seconds it is
            // 5000, so a later logout notice gets a new id instead of replacing this one.
            notificationManager.notify((int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE) + 0, mBuilder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the "adroitauto" channel under the name "Foreground Service"; the other paths
     * register the same channel id with the name "MeltevelAuto App".
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("adroitauto",
                    "Foreground Service",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(notificationChannel);
        }

    }

    /**
     * Ends a successful sync. It releases flag, removes the progress notification and any earlier
     * success notification, then posts the success notification, id 6, opening
     * InternalTabsActivity with from = "assigned_service".
     */
    public void updateNotification() {
        flag = false;
        if (mNotifyManager != null) {
            mNotifyManager.cancel(5);
        }

        if (mNotifyManager1 != null) {
            mNotifyManager1.cancel(6);
        }
        // The success manager and builder are created only on first use and then reused.
        if (mNotifyManager1 == null) {
            mNotifyManager1 = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel androidChannel = new NotificationChannel("adroitauto",
                        "MeltevelAuto App", NotificationManager.IMPORTANCE_DEFAULT);
                androidChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                NotificationManager manager = getManager(getApplicationContext());
                manager.createNotificationChannel(androidChannel);
                mBuilder1 = new NotificationCompat.Builder(this, "adroitauto");
            } else {
                mBuilder1 = new NotificationCompat.Builder(this, "");
            }
        }
        Intent intent = new Intent(this, InternalTabsActivity.class);
        intent.putExtra("from", "assigned_service");
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        // The text starts with the case name from Pref, or the default case text when that name is
        // "", followed by the synced message.
        mBuilder1.setContentTitle(getString(R.string.assign_casebg_sync))
                .setContentText((Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()) + " " + getString(R.string.assign_casebg_successfully_sync_to_local_db)).setAutoCancel(true).setSmallIcon(R.mipmap.meltevel_noti).setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText((Pref.getIn().getCaseName().equals("") ? getString(R.string.case_text) : Pref.getIn().getCaseName()) + " " + getString(R.string.assign_casebg_sync_to_local_db))).setPriority(Notification.PRIORITY_MIN).setOnlyAlertOnce(true);
        mBuilder1.setProgress(0, 0, false);
        mNotifyManager1.notify(6, mBuilder1.build());
    }

    /**
     * Cached manager returned by getManager and used when registering channels and posting the
     * logout notification.
     */
    NotificationManager notificationManager = null;

    /**
     * Looks the manager up once from the given context and returns the same instance on later
     * calls.
     */
    private NotificationManager getManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

}
