package com.meltevel.adroitauto.services;
import android.app.Service;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.activities.InternalCaseActivity;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CreateCase;
import com.meltevel.adroitauto.fragments.AssignedCasesFragment;
import com.meltevel.adroitauto.fragments.CaseImageOnlineFragment;
import com.meltevel.adroitauto.fragments.DirectCaseFragment;
import com.meltevel.adroitauto.fragments.ExpressFragment;
import com.meltevel.adroitauto.fragments.OfflineFragment;
import com.meltevel.adroitauto.interfaces.UpdateDataCall;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.model.imagedata.Values;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.LocationUpdates;
import com.meltevel.adroitauto.utils.Utility;
import com.meltevel.adroitauto.utils.Validation;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background service that uploads a case's captured media and then submits the case's final data.
 * The per-case fields are read when a request is built, so they must be set before
 * uploadVideosImages runs.
 */
public class MyService extends Service {
    String template_data = "";
    JSONObject jsonObject;
    Screen_3 screen_3;
    String template_id = "";
    String case_id = "";
    String field_values = "";
    String case_auto_id = "";
    String secondary_case_id = "";
    String qc_template_id = "";
    String cam_type = "";
    String extra_field_values = "";
    String foldername = "";
    String retake = "0";
    public static boolean mRunning;
    /**
     * These lists are static, so every instance of the service shares them. uploadVideosImages
     * fills them from the template, and finalTemplateCreation writes them back, so only one case's
     * media can be held here at a time.
     */
    public static ArrayList<Groups> specialImagesArray;
    public static ArrayList<Images> signatureImages = new ArrayList();
    public static ArrayList<Images> hiddenImages = new ArrayList();
    public static ArrayList<Images> videoImages = new ArrayList();
    int rowid;

    public void uploadVideosImages(CreateCase createCase, String from, String cam_type) {
        Utility.eventTrack(this, "My Service|" + (Pref.getIn().isBGVVuser() ? "BGV" : "Automobile"), "My Service|Started|Automobile " + (!Pref.getIn().isBGVVuser() ? "Automobile" : "BGV") + " Case Started|Video && Images Uploading", case_id);
        try {
            // If template_data is null or mRunning is false, nothing is sent and no notification
            // is raised. Any parse or lookup failure below is caught at the end, and nothing is
            // sent then either.
            if (template_data != null && mRunning) {
                jsonObject = new JSONObject(template_data);
                // If the template has no "screen_3" block, nothing is uploaded and the data goes
                // straight to the submit call chosen by "from".
                if (jsonObject.has("screen_3")) {
                    screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);
                    if (screen_3 != null) {
                        // Block types are compared ignoring case. If two blocks share a type, the
                        // later one overwrites the list taken from the earlier one.
                        for (int i = 0; i < screen_3.getValues().size(); i++) {
                            Values values = screen_3.getValues().get(i);
                            if (values.getBlock_type().equalsIgnoreCase("video_group")) {
                                videoImages = values.getImages();
                            } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                                signatureImages = values.getImages();
                            } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {
                                specialImagesArray = values.getGroups();
                            } else if (values.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                                hiddenImages = values.getImages();
                            }
                        }
                        // The lists assigned in this loop are the ones finalTemplateCreation later
                        // puts back into the template.
                        new UploadImageTask(from, cam_type).execute(screen_3);
                    } else {
                        if (from.equalsIgnoreCase("direct_case")) {

                            // gallery_flow is "yes" for a came type of "gallery" or
                            // "normal_gallery_flow". normal_gallery_flow is "yes" only for
                            // "normal_gallery_flow". For example, "gallery" gives yes/no,
                            // "normal_gallery_flow" gives yes/yes, and any other type gives no/no.
                            directCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                    createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                    createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                        } else if (from.equalsIgnoreCase("xpress")) {
                            xpressCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                    createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                    createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                        } else {
                            sendScreen4Data(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                    createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                    createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase.getScreen_4_data(), createCase.getScreen_2_data());

                        }
                    }
                } else {
                    if (from.equalsIgnoreCase("direct_case")) {
                        directCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                    } else if (from.equalsIgnoreCase("xpress")) {
                        directCaseUpdate(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no");
                    } else {
                        sendScreen4Data(createCase.getSubmit_initiated_at(), createCase.getBypass_screen2(),
                                createCase.getCame_type().equalsIgnoreCase("gallery") || createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no",
                                createCase.getCame_type().equalsIgnoreCase("normal_gallery_flow") ? "yes" : "no", createCase.getScreen_4_data(), createCase.getScreen_2_data());

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds screen_3 from template_data and replaces each block's media with the static lists,
     * then stores the result back in template_data. template_data is assigned last, so if anything
     * throws (for example, "screen_3" is missing) the old template_data is returned unchanged.
     */
    String finalTemplateCreation() {
        try {

            JSONObject requestObject = new JSONObject(template_data);

            screen_3 = new Gson().fromJson(requestObject.getJSONObject("screen_3").toString(), Screen_3.class);
            for (int i = 0; i < screen_3.getValues().size(); i++) {
                Values values = screen_3.getValues().get(i);
                if (values.getBlock_type().equalsIgnoreCase("video_group")) {
                    values.setImages(videoImages);
                } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                    values.setImages(signatureImages);
                } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {
                    values.setGroups(specialImagesArray);
                } else if (values.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                    values.setImages(hiddenImages);
                }
            }
            // Gson output is parsed into a JSONObject so that screen_3 is stored as a nested
            // object rather than as a quoted string.
            requestObject.put("screen_3", new JSONObject(new Gson().toJson(screen_3, Screen_3.class)));
            template_data = requestObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return template_data;
    }

    /**
     * Submits a case that is neither direct nor express, sending it as "screen_4" together with
     * the screen 2 and screen 4 payloads and the stored location trail.
     */
    public void sendScreen4Data(String submit_initiated_at, String bypass_screen2, String gallery_flow, String normal_gallery_flow, String screen_4_data, String screen_2_data) {
        Utility.eventTrack(this, "My Service|Automobile", "My Service|Started|Automobile Normal Case Started|Submitting Final Data", case_id);
        generateNotification(4);
        HashMap<String, String> params = new HashMap<>();
        params.put("qc_template_values", extra_field_values);
        params.put("template_id", template_id);
        params.put("field_values", field_values);
        params.put("screen", "screen_4");
        params.put("screen_4_data", screen_4_data);
        params.put("screen_2_data", screen_2_data);
        params.put("gallery_flow", gallery_flow);
        params.put("normal_gallery_flow", normal_gallery_flow);
        params.put("case_id", case_id);
        params.put("submit_initiated_at", submit_initiated_at);
        params.put("qc_template_id", qc_template_id);
        params.put("bypass_screen2", bypass_screen2);
        params.put("case_auto_id", case_auto_id);
        params.put("secondary_case_id", secondary_case_id);
        params.put("foldername", foldername);
        params.put("retake", retake);
        params.put("device_current_time", Utility.getCurrentDate());
        // bypass_screen4 is sent only when Pref reports a customer. customer_req below depends on
        // the login type instead, which is a separate check.
        if (Pref.getIn().isCustomer())
            params.put("bypass_screen4", Pref.getIn().getBypass_screen4());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            params.put("customer_req", "0");
        }
        // Coordinates are read from LocationUpdates at the moment the request is built and are
        // sent as strings.
        params.put("lat", LocationUpdates.lat + "");
        params.put("lng", LocationUpdates.lng + "");
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.editcasedetails));
        params.put("capture_type", cam_type);
        // This is an empty string when the location lookup throws.
        params.put("tracking_details", getCaseLocations(case_id));
        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object;
                    int status;
                    try {
                        object = new JSONObject(response);
                        // If the response cannot be parsed or has no integer "status", the method
                        // returns silently: no notification is shown and the local case is kept.
                        status = object.getInt("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // Status 1 means success. Status 90 leads to a forced-logout notification. Any
                    // other status either removes the case (when delete_case is "y") or shows the
                    // error notification.
                    if (status == 1) {
                        /*
                         * Success
                         * */
                        try {
                            if (Pref.getIn().isCustomer()) {
                                // A customer case whose fee status is "y" is removed from offline
                                // storage, unless the Mnova flag is set. Otherwise, the row stays
                                // in local storage at step "18" and the open screens are
                                // refreshed.
                                if (LocalDB.getInstance(MyService.this).getDb().meltevelDao().getCaseFeeStatus(case_id).equalsIgnoreCase("y") && !Pref.getIn().isIsMnova()) {
                                    deleteOfflineCase(case_id, true);
                                    updateNotification(1);
                                } else {
                                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().deleteCaseFromCasesTable(case_id, Pref.getIn().getEmp_id());
                                    LocalDB.getInstance(MyService.this).getDb().meltevelDao().updateStep("18", rowid, Pref.getIn().getEmp_id());
                                    updateNotification(2);
                                    /*
                                     * for updating list
                                     * */

                                    UpdateDataCall updateDataCall = ExpressFragment.context;
                                    // Each screen reference is static and may be null, so only the
                                    // non-null ones are refreshed.
                                    if (updateDataCall != null) {
                                        updateDataCall.updateData();
                                    }
                                    if (OfflineFragment.context != null) {
                                        OfflineFragment.context.updateData();
                                    }
                                    if (InternalCaseActivity.internalCaseActivity != null)
                                        InternalCaseActivity.internalCaseActivity.updateData(case_id);
                                    if (CaseImageOnlineFragment.caseImageFragment != null) {
                                        CaseImageOnlineFragment.caseImageFragment.updateData();
                                    }
                                    if (AssignedCasesFragment.context != null) {
                                        AssignedCasesFragment.context.updateData();
                                    }
                                    if (DirectCaseFragment.context != null) {
                                        DirectCaseFragment.context.updateData();
                                    }
                                    getSyncCases();
                                }

                            } else {
                                updateNotification(1);
                                deleteOfflineCase(case_id, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        try {
                            forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // If delete_case is absent, or has any value other than "y", the error
                        // path runs instead.
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(object.getString("title"), object.getString("msg"));
                                    // The case is removed locally even though the server did not
                                    // report success.
                                    deleteOfflineCase(case_id, false);
                                } else {
                                    apiErrorStatusRes(status, object);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, object);
                        }

                    }
                } catch (Throwable throwable) {
                    // Throwables are rethrown unchanged, so anything outside the inner catches
                    // reaches whoever calls onSuccess.
                    throw throwable;
                }
            }

            @Override
            public void onFailure(String response) {
                // The failure notification uses type 1 when the message mentions ".php", and type
                // 0 otherwise.
                casefailedNotification(response.contains(".php") ? 1 : 0, response);
            }
        });

    }

    /**
     * Returns the stored locations for the case serialized by Gson, or an empty string on any
     * exception.
     */
    private String getCaseLocations(String case_id) {
        try {
            String s = new Gson().toJson(LocalDB.getInstance(this).getDb().meltevelDao().getCaseLocations(case_id));
            return s;
        } catch (Exception e) {
            return "";
        }

    }


    /**
     * Submits an express case as "screen_3" with express_flow set to "1". Unlike sendScreen4Data,
     * it sends no screen 2/4 payloads, no tracking_details and no bypass_screen4.
     */
    public void xpressCaseUpdate(String submit_initiated_at, String bypass_screen2, String gallery_flow, String normal_gallery_flow) {
        Utility.eventTrack(this, "My Service|Automobile", "My Service|Started|Automobile Xpress Case Started|Submitting Final Data", case_id);
        generateNotification(4);
        HashMap<String, String> params = new HashMap<>();
        params.put("qc_template_values", extra_field_values);
        params.put("template_id", template_id);
        params.put("field_values", field_values);
        // The screen is "screen_3" because express cases are submitted without screen 4 data.
        params.put("screen", "screen_3");
        params.put("case_id", case_id);
        params.put("express_flow", "1");
        params.put("submit_initiated_at", submit_initiated_at);
        params.put("bypass_screen2", bypass_screen2);
        params.put("gallery_flow", gallery_flow);
        params.put("qc_template_id", qc_template_id);
        params.put("normal_gallery_flow", gallery_flow);
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("case_auto_id", case_auto_id);
        params.put("secondary_case_id", secondary_case_id);
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            params.put("customer_req", "0");
        }
        params.put("lat", LocationUpdates.lat + "");
        params.put("lng", LocationUpdates.lng + "");
        params.put("foldername", foldername);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.editcasedetails));
        params.put("capture_type", cam_type);
        // The response handling matches sendScreen4Data's non-customer path: on success, the case
        // is always removed from offline storage.
        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object;
                    int status;
                    try {
                        object = new JSONObject(response);
                        status = object.getInt("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (status == 1) {
                        try {
                            /*
                             * Success
                             * */
                            updateNotification(1);
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        try {
                            forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(object.getString("title"), object.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                } else {
                                    apiErrorStatusRes(status, object);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, object);
                        }

                    }
                } catch (Throwable throwable) {
                    throw throwable;
                }
            }

            @Override
            public void onFailure(String response) {
                casefailedNotification(response.contains(".php") ? 1 : 0, response);
            }
        });

    }

    /**
     * Submits a direct case as "screen_3" with direct_flow set to "1", using the
     * editcasedetails_direct action instead of editcasedetails.
     */
    public void directCaseUpdate(String submit_initiated_at, String bypass_screen2, String gallery_flow, String normal_gallery_flow) {
        Utility.eventTrack(this, "My Service|Automobile", "My Service|Started|Automobile Xpress Case Started|Submitting Final Data", case_id);
        generateNotification(4);
        HashMap<String, String> params = new HashMap<>();
        params.put("qc_template_values", extra_field_values);
        params.put("template_id", template_id);
        params.put("field_values", field_values);
        params.put("screen", "screen_3");
        params.put("case_id", case_id);
        params.put("direct_flow", "1");
        params.put("submit_initiated_at", submit_initiated_at);
        params.put("bypass_screen2", bypass_screen2);
        params.put("gallery_flow", gallery_flow);
        params.put("qc_template_id", qc_template_id);
        params.put("normal_gallery_flow", gallery_flow);
        params.put("device_current_time", Utility.getCurrentDate());
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            params.put("customer_req", "0");
        }
        params.put("foldername", foldername);
        params.put("case_auto_id", case_auto_id);
        params.put("secondary_case_id", secondary_case_id);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("lat", LocationUpdates.lat + "");
        params.put("lng", LocationUpdates.lng + "");
        params.put("action", getResources().getString(R.string.editcasedetails_direct));
        params.put("capture_type", cam_type);
        // On success, the case is removed from offline storage, as in xpressCaseUpdate.
        RetrofitClient.getInstance().apiCall(this, params, false, new APIResponse() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject object;
                    int status;
                    try {
                        object = new JSONObject(response);
                        status = object.getInt("status");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (status == 1) {
                        try {
                            /*
                             * Success
                             * */
                            updateNotification(1);
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        try {
                            forceLogoutNotification(0, jsonObject.getString("popup_header"), jsonObject.getString("popup_description"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(object.getString("title"), object.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                } else {
                                    apiErrorStatusRes(status, object);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            apiErrorStatusRes(status, object);
                        }

                    }
                } catch (Throwable throwable) {
                    throw throwable;
                }
            }

            @Override
            public void onFailure(String response) {
                casefailedNotification(response.contains(".php") ? 1 : 0, response);
            }
        });
    }

    /**
     * Shows a failure notification for an error status returned by the server.
     *
     * @param status status code from the response
     * @param object response
     */

    public void apiErrorStatusRes(int status, JSONObject object) {
        new Validation();
        // For status 3, only the description of the first validation error is shown, with type 1.
        // If the array is empty, the notification has an empty message. If "validationErrors" or
        // "validationerror" is missing, nothing is shown.
        if(status==3) {
            try {
                // fails when "details" is missing, so no notification is shown then
                object.getString("details");
                JSONObject validationErrors = object.getJSONObject("validationErrors");
                JSONArray validationerror = validationErrors.getJSONArray("validationerror");
                String erroDetail = "";
                if (validationerror.length() > 0) {
                    erroDetail = validationerror.getJSONObject(0).getString("description");
                }
                casefailedNotification(1,erroDetail);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                // Status 13 uses type 1 and every other status uses type 0, each showing
                // "details". If "details" is missing, no notification is shown.
                if(status==13) {
                    String errorDetails = object.getString("details");
                    casefailedNotification( 1,errorDetails);
                }
                else {
                    String errorDetails = object.getString("details");
                    casefailedNotification(0,errorDetails);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


}
