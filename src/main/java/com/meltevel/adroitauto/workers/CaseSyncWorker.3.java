package com.meltevel.adroitauto.workers;
import android.content.Context;
import androidx.work.Worker;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.meltevel.adroitauto.db.models.CreateCase;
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

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Worker that submits a stored case to the server and then removes the local copy. The media lists
 * below are static, so they hold one case at a time, and the last call of uploadVideosImages
 * replaces whatever an earlier call stored.
 */
public class CaseSyncWorker extends Worker {

    /**
     * uploadVideosImages returns without doing anything unless this is true. Being static, it is
     * shared by every instance.
     */
    public static boolean mRunning;

    private Context mContext;

    /**
     * These empty-string defaults, and retake "0", go to the server unchanged for any field that
     * is never assigned.
     */
    String template_id = "", template_data = "", case_id = "", field_values = "",
            case_auto_id = "", secondary_case_id = "", qc_template_id = "",
            cam_type = "", extra_field_values = "", foldername = "", retake = "0";

    /**
     * Written on the io thread in deleteCaseImages and read in its onComplete on the main thread.
     * The Completable runs onComplete only after the action has finished, so the read sees the
     * loaded rows.
     */
    List<CaseImages> caseImagesArrayList = null;


    //variable initialization
    public static ArrayList<Groups> specialImagesArray;
    /**
     * uploadVideosImages points these at the lists inside the parsed screen_3 blocks.
     * finalTemplateCreation puts whatever they then hold back into those blocks.
     */
    public static ArrayList<Images> signatureImages = new ArrayList<>();
    public static ArrayList<Images> hiddenImages = new ArrayList<>();
    public static ArrayList<Images> videoImages = new ArrayList<>();


    JSONObject jsonObject;
    Screen_3 screen_3;


    /**
     * Writes each static media list back into the screen_3 block whose block_type matches it, then
     * re-serializes the template. template_data is only assigned after the whole rebuild succeeds,
     * so any exception returns the previous template_data unchanged.
     */
    String finalTemplateCreation() {
        try {
            JSONObject jsonObject = new JSONObject(template_data);

            screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);
            // Blocks with any other block_type keep their parsed content. A null getValues()
            // throws and is caught below.
            for (int i = 0; i < screen_3.getValues().size(); i++) {
                Values mValues = screen_3.getValues().get(i);
                if (mValues.getBlock_type().equalsIgnoreCase("video_group")) {
                    mValues.setImages(videoImages);
                } else if (mValues.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                    mValues.setImages(signatureImages);
                } else if (mValues.getBlock_type().equalsIgnoreCase("image_group")) {
                    mValues.setGroups(specialImagesArray);
                } else if (mValues.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                    mValues.setImages(hiddenImages);
                }
            }

            // put replaces only the "screen_3" key, so every other top-level key of the template
            // is kept.
            jsonObject.put("screen_3", new JSONObject(new Gson().toJson(screen_3, Screen_3.class)));
            template_data = jsonObject.toString();


        } catch (Exception e) {
            e.printStackTrace();
        }

        return template_data;
    }


    //normal case
    public void sendScreen4Data(final String submitted_at, final String bypass_screen2, final String galleryflow, final String normal_gallery_flow, String Screen4Data, String screen2Data) {
        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Normal Case Started|Submitting Final Data", case_id);
        generateNotification(4);
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("qc_template_values", extra_field_values);
        mHashMap.put("template_id", template_id);
        mHashMap.put("field_values", field_values);
        mHashMap.put("screen", "screen_4");
        mHashMap.put("screen_4_data", Screen4Data);
        mHashMap.put("screen_2_data", screen2Data);
        mHashMap.put("gallery_flow", galleryflow);
        mHashMap.put("normal_gallery_flow", normal_gallery_flow);
        mHashMap.put("case_id", case_id);
        mHashMap.put("submit_initiated_at", submitted_at);
        mHashMap.put("qc_template_id", qc_template_id);
        mHashMap.put("bypass_screen2", bypass_screen2);
        mHashMap.put("case_auto_id", case_auto_id);
        mHashMap.put("secondary_case_id", secondary_case_id);
        mHashMap.put("foldername", foldername);
        mHashMap.put("retake", retake);
        mHashMap.put("device_current_time", Utility.getCurrentDate());

        // isCustomer() and the "customer" login type are checked independently. bypass_screen4 is
        // only sent when isCustomer() is true, whatever the login type.
        if (Pref.getIn().isCustomer())
            mHashMap.put("bypass_screen4", Pref.getIn().getBypass_screen4());

        // for customer
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            mHashMap.put("customer_req", "1");
            mHashMap.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            mHashMap.put("customer_req", "0");
        }

        // The coordinates are whatever LocationUpdates holds when the request is built, not where
        // the case was captured.
        mHashMap.put("lat", LocationUpdates.lat + "");
        mHashMap.put("lng", LocationUpdates.lng + "");
        mHashMap.put("employee_id", Pref.getIn().getEmp_id());
        mHashMap.put("action", mContext.getString(R.string.editcasedetails));
        mHashMap.put("capture_type", cam_type);


        // Status 1 removes the local case as served. Status 90 forces a logout. Any other status
        // removes the case only when the reply carries delete_case "y"; otherwise it is reported
        // through apiErrorStatusRes.
        RetrofitClient.getInstance().apiCall(mContext, mHashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A reply without an integer "status", or one that is not JSON, is caught
                    // below and shows no notification.
                    int status = object.getInt("status");
                    if (status == 1) {
                        try {
                            updateNotification();
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        forceLogoutNotification(0, object.getString("popup_header"), object.getString("popup_description"));
                    } else {
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(object.getString("title"), object.getString("msg"));
                                    // Here the local case is deleted with caseServed false. On
                                    // status 1 it is deleted with true.
                                    deleteOfflineCase(case_id, false);
                                } else
                                    apiErrorStatusRes(status, object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            apiErrorStatusRes(status, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String cause) {
                // The first argument is 1 when the failure text contains ".php" and 0 otherwise.
                casefailedNotification(cause.contains(".php") ? 1 : 0, cause);
            }
        });

    }


    //xpress case
    public void xpressCaseUpdate(final String submitted_at, final String bypass_screen2, final String galleryflow, final String normal_gallery_flow) {

        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Xpress Case Started|Submitting Final Data", case_id);
        generateNotification(4);
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("qc_template_values", extra_field_values);
        mHashMap.put("template_id", template_id);
        mHashMap.put("field_values", field_values);
        mHashMap.put("screen", "screen_3");
        mHashMap.put("case_id", case_id);
        mHashMap.put("express_flow", "1");
        mHashMap.put("submit_initiated_at", submitted_at);
        mHashMap.put("bypass_screen2", bypass_screen2);
        mHashMap.put("gallery_flow", galleryflow);
        mHashMap.put("qc_template_id", qc_template_id);
        mHashMap.put("normal_gallery_flow", galleryflow);
        mHashMap.put("device_current_time", Utility.getCurrentDate());
        mHashMap.put("case_auto_id", case_auto_id);
        mHashMap.put("secondary_case_id", secondary_case_id);

        // for customer
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            mHashMap.put("customer_req", "1");
            mHashMap.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            mHashMap.put("customer_req", "0");
        }

        mHashMap.put("lat", LocationUpdates.lat + "");
        mHashMap.put("lng", LocationUpdates.lng + "");
        mHashMap.put("foldername", foldername);
        mHashMap.put("employee_id", Pref.getIn().getEmp_id());
        mHashMap.put("action", mContext.getString(R.string.editcasedetails));
        mHashMap.put("capture_type", cam_type);


        RetrofitClient.getInstance().apiCall(mContext, mHashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (status == 1) {
                        try {
                            updateNotification();
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        forceLogoutNotification(0, object.getString("popup_header"), object.getString("popup_description"));
                    } else {
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(object.getString("title"), object.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                } else
                                    apiErrorStatusRes(status, object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            apiErrorStatusRes(status, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String cause) {
                casefailedNotification(cause.contains(".php") ? 1 : 0, cause);
            }
        });
    }


    //direct case
    public void directCaseUpdate(final String submitted_at, final String bypass_screen2, final String galleryflow, final String normal_gallery_flow) {

        Utility.eventTrack(mContext, "CaseSyncWorker|Automobile", "CaseSyncWorker|Started|Automobile Xpress Case Started|Submitting Final Data", case_id);
        generateNotification(4);
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("qc_template_values", extra_field_values);
        mHashMap.put("template_id", template_id);
        mHashMap.put("field_values", field_values);
        mHashMap.put("screen", "screen_3");
        mHashMap.put("case_id", case_id);
        mHashMap.put("direct_flow", "1");
        mHashMap.put("submit_initiated_at", submitted_at);
        mHashMap.put("bypass_screen2", bypass_screen2);
        mHashMap.put("gallery_flow", galleryflow);
        mHashMap.put("qc_template_id", qc_template_id);
        mHashMap.put("normal_gallery_flow", galleryflow);
        mHashMap.put("device_current_time", Utility.getCurrentDate());

        // for customer
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            mHashMap.put("customer_req", "1");
            mHashMap.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            mHashMap.put("customer_req", "0");
        }

        mHashMap.put("foldername", foldername);
        mHashMap.put("case_auto_id", case_auto_id);
        mHashMap.put("secondary_case_id", secondary_case_id);
        mHashMap.put("employee_id", Pref.getIn().getEmp_id());
        mHashMap.put("lat", LocationUpdates.lat + "");
        mHashMap.put("lng", LocationUpdates.lng + "");
        mHashMap.put("action", mContext.getString(R.string.editcasedetails_direct));
        mHashMap.put("capture_type", cam_type);


        RetrofitClient.getInstance().apiCall(mContext, mHashMap, false, new APIResponse() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    if (status == 1) {
                        try {
                            updateNotification();
                            deleteOfflineCase(case_id, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (status == 90) {
                        forceLogoutNotification(0, object.getString("popup_header"), object.getString("popup_description"));
                    } else {
                        if (object.has("delete_case")) {
                            try {
                                if (object.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(object.getString("title"), object.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                } else
                                    apiErrorStatusRes(status, object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else
                            apiErrorStatusRes(status, object);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String cause) {
                casefailedNotification(cause.contains(".php") ? 1 : 0, cause);
            }
        });
    }


    /**
     * Turns a non-success status into a case-failed notification. Status 3 and 13 use flag 1 and
     * every other status uses flag 0.
     */
    public void apiErrorStatusRes(int status, JSONObject object) {
        Validation mValidation = new Validation();
        if (status == 3) {
            try {

                // getString throws when "details" is absent. A status-3 reply without it therefore
                // shows no notification.
                object.getString("details");
                JSONObject bs = object.getJSONObject("validationErrors");
                JSONArray valArray = bs.getJSONArray("validationerror");
                String description = "";
                // An empty validationerror array still produces a notification, with an empty
                // description.
                if (valArray.length() > 0) {
                    description = valArray.getJSONObject(0).getString("description");
                }
                casefailedNotification(1, description);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (status == 13) {
                    casefailedNotification(1, object.getString("details"));
                } else {
                    casefailedNotification(0, object.getString("details"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Removes every local row for the case on the io thread. Image cleanup runs only after all the
     * deletes finish. If any DAO call throws, the remaining deletes are skipped and
     * deleteCaseImages is never called.
     */
    public void deleteOfflineCase(final String case_id, boolean caseServed) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // BGV users keep their cases in a separate table, so only the matching delete is
                // run.
                if (Pref.getIn().isBGVVuser()) {
                    LocalDB.getInstance(mContext).getDb().meltevelDao().deleteBGVCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(mContext).getDb().meltevelDao().deleteCaseByCaseId(case_id, Pref.getIn().getEmp_id());
                }

                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteCaseFromCasesTable(case_id, Pref.getIn().getEmp_id());
                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteCaseImagesOfflineByCaseId("" + case_id);
                LocalDB.getInstance(mContext).getDb().meltevelDao().deleteCaseLocations(case_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                deleteCaseImages(case_id, caseServed);
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder("Failed to delete case  ").append(e.getMessage());
            }
        });
    }


    /**
     * Loads the case's image rows off the main thread, then passes them and caseServed to
     * deleteAllImages on the main thread.
     */
    public void deleteCaseImages(final String case_id, boolean caseServed) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                caseImagesArrayList = LocalDB.getInstance(mContext).getDb().meltevelDao().getCaseImages(case_id);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                deleteAllImages(caseImagesArrayList, caseServed);
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder("Failed to delete case  ").append(e.getMessage());
            }
        });
    }


    /**
     * Reads the media blocks out of the template and starts the upload. If the template has no
     * "screen_3", it goes straight to the submit call for the given type instead. Nothing happens
     * when template_data is null or mRunning is false.
     */
    public void uploadVideosImages(CreateCase mCaseModel, String type, String cameratype) {
        Utility.eventTrack(mContext,
                "CaseSyncWorker|" + ((Pref.getIn().isBGVVuser()) ? "BGV" : "Automobile")
                , "CaseSyncWorker|Started|Automobile "
                        + ((!Pref.getIn().isBGVVuser()) ? "Automobile" : "BGV") + " Case Started|Video && Images Uploading"
                , case_id);
        try {
            if (template_data != null) {
                if (mRunning) {
                    jsonObject = new JSONObject(template_data);

                    if (jsonObject.has("screen_3")) {
                        screen_3 = new Gson().fromJson(jsonObject.getJSONObject("screen_3").toString(), Screen_3.class);
                        if (screen_3 != null) {
                            // If two blocks share a block_type, the later one wins, because each
                            // match overwrites the static field.
                            for (int i = 0; i < screen_3.getValues().size(); i++) {
                                Values mValues = screen_3.getValues().get(i);
                                if (mValues.getBlock_type().equalsIgnoreCase("video_group")) {
                                    videoImages = mValues.getImages();
                                } else if (mValues.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                                    signatureImages = mValues.getImages();
                                } else if (mValues.getBlock_type().equalsIgnoreCase("image_group")) {
                                    specialImagesArray = mValues.getGroups();
                                } else if (mValues.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                                    hiddenImages = mValues.getImages();
                                }
                            }
                            new UploadImageTask(type, cameratype).execute(screen_3);
                        } else {
                            // Gallery flags come from getCame_type(). "gallery" gives
                            // ("yes","no"), "normal_gallery_flow" gives ("yes","yes"), and any
                            // other value gives ("no","no").
                            if (type.equalsIgnoreCase("direct_case")) {
                                directCaseUpdate(mCaseModel.getSubmit_initiated_at(), mCaseModel.getBypass_screen2(),
                                        ((mCaseModel.getCame_type().equalsIgnoreCase("gallery")
                                                || mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                                ? "yes"
                                                : "no"),
                                        (mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                                ? "yes"
                                                : "no");
                            } else if (type.equalsIgnoreCase("xpress")) {
                                xpressCaseUpdate(mCaseModel.getSubmit_initiated_at(), mCaseModel.getBypass_screen2(),
                                        ((mCaseModel.getCame_type().equalsIgnoreCase("gallery")
                                                || mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                                ? "yes"
                                                : "no"),
                                        (mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                                ? "yes"
                                                : "no");
                            } else {
                                sendScreen4Data(mCaseModel.getSubmit_initiated_at(), mCaseModel.getBypass_screen2(),
                                        ((mCaseModel.getCame_type().equalsIgnoreCase("gallery")
                                                || mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                                ? "yes"
                                                : "no"),
                                        (mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                                ? "yes"
                                                : "no",
                                        mCaseModel.getScreen_4_data(), mCaseModel.getScreen_2_data());
                            }
                        }
                    } else {
                        // No screen_3 means there is no media to upload, so the case is submitted
                        // right away. type "direct_case" and "xpress" use the flow-specific calls,
                        // and any other type uses sendScreen4Data.
                        if (type.equalsIgnoreCase("direct_case")) {
                            directCaseUpdate(mCaseModel.getSubmit_initiated_at(), mCaseModel.getBypass_screen2(),
                                    ((mCaseModel.getCame_type().equalsIgnoreCase("gallery")
                                            || mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                            ? "yes"
                                            : "no"),
                                    (mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                            ? "yes"
                                            : "no");
                        } else if (type.equalsIgnoreCase("xpress")) {
                            directCaseUpdate(mCaseModel.getSubmit_initiated_at(), mCaseModel.getBypass_screen2(),
                                    ((mCaseModel.getCame_type().equalsIgnoreCase("gallery")
                                            || mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                            ? "yes"
                                            : "no"),
                                    (mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                            ? "yes"
                                            : "no");
                        } else {
                            sendScreen4Data(mCaseModel.getSubmit_initiated_at(), mCaseModel.getBypass_screen2(),
                                    ((mCaseModel.getCame_type().equalsIgnoreCase("gallery")
                                            || mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                            ? "yes"
                                            : "no"),
                                    (mCaseModel.getCame_type().equalsIgnoreCase("normal_gallery_flow"))
                                            ? "yes"
                                            : "no",
                                    mCaseModel.getScreen_4_data(), mCaseModel.getScreen_2_data());
                        }
                    }

                }
            }

        } catch (
                Exception e) {
            // Malformed template JSON, or a null came_type or type, ends here. Nothing is
            // submitted and no notification is shown.
            e.printStackTrace();
        }
    }


}
