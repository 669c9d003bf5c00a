package com.meltevel.adroitauto.services;
import android.app.Service;
import android.content.Context;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Utility;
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
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background service that uploads one case's media as a chain of callbacks, one request at a time.
 * Single files from imagesDataList go first through bgvApiCall. When that queue empties, the case
 * is saved as step "5", which starts the multi-image stage in uploadMultipleFiles. That stage ends
 * with the case submit.
 */
public class MyService extends Service {

    String template_id = "", template_data = "", case_id = "", field_values = "";
    /**
     * Static, so it is shared by every instance. When false, completed saves and finished uploads
     * do not start the next request or the submit.
     */
    public static boolean mRunning;
    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
    HashMap<String, Object> map;
    ArrayList<String> imagesDataList = new ArrayList<>();
    ArrayList<String> uploadedimageData = new ArrayList<>();
    /**
     * Per-id results of finished uploads. It is serialized as field_values at every save.
     */
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    int rowid;
    String cam_type = "";
    /**
     * "1" sends the REDO submit instead of the normal submit.
     */
    String redo = "0";
    boolean showflag;
    int max, inc;
    public static ArrayList<Groups> specialImagesArray;
    public static ArrayList<Images> signatureImages = new ArrayList<Images>();
    public static ArrayList<Images> hiddenImages = new ArrayList<Images>();
    public static ArrayList<Images> videoImages = new ArrayList<Images>();

    /*
     * <p>
     * Update partially completed CASE Details in DB
     * </p>
     */
    public void updateBGVCaseScreen(final Context context, final String steps,
                                    final String field_values_new, final String template_data, final String case_id, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        // The DB write runs on the io scheduler. Completion and the error Toast run on the main
        // thread, so the next upload also starts from there.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Step "5" is stored as step "4" with flag "y"; any other step is stored unchanged
                // with flag "n".
                LocalDB.getInstance(context).getDb().meltevelDao().updateBGVCaseOffline(field_values_new, template_data, steps.equals("5") ? "4" : steps, Utility.getCurrentDate(), case_id, steps.equals("5") ? "y" : "n", screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id(), Utility.getCurrentDate());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Only step "5" starts uploading. Every failure path saves with step "4", so
                // progress is kept without restarting the chain from inside its own error handler.
                if (steps.equalsIgnoreCase("5")) {
                    // The queue is rebuilt from field_values_new each time. Only fields with at
                    // least one image and upload "0" are queued, so fields already marked "1" are
                    // skipped when the chain resumes.
                    arrayList.clear();
                    HashMap<String, Object> fieldValues = new HashMap<>();
                    fieldValues = new Gson().fromJson(field_values_new, fieldValues.getClass());
                    for (Map.Entry<String, Object> entry : fieldValues.entrySet()) {
                        String key = entry.getKey();
                        HashMap<String, Object> map1 = new HashMap<>();
                        FieldValues fieldValues1 = new FieldValues();
                        JSONObject fieldvalues_obj = null;
                        try {
                            fieldvalues_obj = new JSONObject(field_values_new);
                            // Each key is parsed again on its own. A key that is not an object, or
                            // whose images or upload is missing, throws and drops only that key
                            // from the queue.
                            fieldValues1 = new Gson().fromJson(fieldvalues_obj.getJSONObject("" + key).toString(), FieldValues.class);
                            if (fieldValues1.getImages().size() > 0 && fieldValues1.getUpload().equalsIgnoreCase("0")) {
                                map1.put("name", key);
                                map1.put("value", fieldValues1);
                                arrayList.add(map1);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if(mRunning) {
                        if (arrayList.size() > 0) {
                            inc = 0;
                            uploadMultipleFiles(arrayList, field_values_new);
                        } else {
                            if (redo.equalsIgnoreCase("1"))
                                sendBGVREDOCaseSubmit(field_values_new);
                            else
                                sendBGVDataSubmit(field_values_new);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                Toast.makeText(context, getString(R.string.myservice_not_uploaded_offline), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Uploads one queued media file and then continues with the next queued entry.
     *
     * @param image_path "@@@"-separated media entry
     */
    void bgvApiCall(final String image_path) {
        // max is captured once per batch so the progress total stays fixed while the queue
        // shrinks. showflag is reset when the queue empties, and uploadMultipleFiles shares the
        // same showflag, max and inc.
        if (!showflag) {
            showflag = true;
            max = imagesDataList.size();
        }
        generateNotification(inc, max, 0);
        int fileType = 1;
        HashMap<String, String> params = new HashMap<>();
        // Entry fields by index: 0 feature group, 1 image id, 2 media type, 3 local path, 4
        // category, 5 latitude, 6 longitude, 7 capture time, 8 compress type, 9 original size.
        // String.split drops trailing empty strings, so an entry ending in empty fields yields a
        // shorter array. Reading a missing index throws here, outside any catch.
        final String[] img_data = image_path.split("@@@");
        // inc is raised after the notification is posted, so the notification shows how many
        // entries were already sent. For example, the third of five entries posts 2 of 5.
        inc++;
        CapturedImages capturedImage = null;
        // For "camera" captures there is no DB lookup, so the size and compression always come
        // from fields 8 and 9 of the entry.
        if (!cam_type.equalsIgnoreCase("camera"))
            capturedImage = LocalDB.getInstance(this).getDb().meltevelDao().getCapturedImagesDataByPath(img_data[3]);
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            params.put("customer_req", "1");
            params.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            params.put("customer_req", "0");
            params.put("created_by_user_id", "");
        }
        params.put("latitude", img_data[5]);
        params.put("longitude", img_data[6]);
        params.put("feature_group_id", img_data[0]);
        params.put("image_id", img_data[1]);
        // image_type is always field 2. Only hidden audio also gets a "screen" value, taken from
        // the path and shifted down by one (screen2 gives screen_1). A path matching none of them
        // sends no screen.
        if (img_data[2].equalsIgnoreCase("geo"))
            params.put("image_type", img_data[2]);
        else if (!img_data[4].equalsIgnoreCase("hidden")) {
            params.put("image_type", img_data[2]);
        } else {
            if (img_data[2].equalsIgnoreCase("audio")) {
                params.put("image_type", img_data[2]);

                if (img_data[3].contains("screen2audiorecorder"))
                    params.put("screen", "screen_1");
                else if (img_data[3].contains("screen3audiorecorder")) {
                    params.put("screen", "screen_2");
                } else if (img_data[3].contains("screen4audiorecorder"))
                    params.put("screen", "screen_3");
            } else
                params.put("image_type", img_data[2]);
        }
        params.put("capture_time", img_data[7]);
        if (img_data[2].equalsIgnoreCase("video") && capturedImage == null) {
            params.put("original_file_size", img_data[9]);
            params.put("compressType", img_data[8]);
        } else {
            if (img_data[2].equalsIgnoreCase("video") && capturedImage != null) {
                // A stored size of "0" falls back to the current length of the file on disk.
                params.put("original_file_size", capturedImage.getFile_size().equalsIgnoreCase("0") ? (new File(img_data[3])).length() + "" : capturedImage.getFile_size());
                params.put("compressType", capturedImage.getCompress_type());
            } else {
                params.put("original_file_size", img_data[9]);
                params.put("compressType", img_data[8]);
            }
        }
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("case_id", case_id);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("action", getResources().getString(R.string.bgv_media_upload));
        params.put("redo", redo);
        params.put("capture_type", cam_type);

        // A file missing on disk is dropped without an upload, and the next head entry is tried at
        // once. If it was the last one, the case is finalized exactly as after a successful
        // upload.
        if (!new File(img_data[3]).exists()) {
            // The queue is always consumed from index 0. remove() deletes only the first equal
            // string, so a duplicate entry is processed again.
            imagesDataList.remove(image_path);
            if (imagesDataList.size() > 0) {
                String[] img_data1 = imagesDataList.get(0).split("@@@");
                bgvApiCall(imagesDataList.get(0));
            } else {
                showflag = false;
                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                updateBGVCaseScreen(MyService.this, "5", field_values, template_data, case_id, false, false, true, true);
            }
            return;
        } else {
            try {
                params.put("filesize", (new File(img_data[3])).length() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The extension is searched in the whole entry string, not only the path. Images are 1,
        // mp4 is 2 and wav is 3.
        if (image_path.contains(".mp4"))
            fileType = 2;
        else if (image_path.contains(".wav"))
            fileType = 3;
        RetrofitClient.getInstance().getNoCryptResImages(this, params, getMultiPart(img_data[3], fileType), new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    new StringBuilder().append("response:").append(res);
                    JSONObject resObj = new JSONObject(res);
                    int status = resObj.getInt("status");
                    if (status == 1) {
                        String url = resObj.getString("url");
                        String fieldname = resObj.getString("fieldname");
                        // The category picks which static list gets the server URL and fieldname.
                        // Every item whose id matches is updated, and its field value stores the
                        // server fieldname with the item's own coordinates. Other categories
                        // record only the uploaded path.
                        if (img_data[4].equalsIgnoreCase("hidden")) {
                            for (int i = 0; i < hiddenImages.size(); i++) {
                                if (hiddenImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                    Images images = new Images();
                                    images = hiddenImages.get(i);
                                    images.setValue(url);
                                    images.setFieldname(fieldname);
                                    hiddenImages.set(i, images);
                                    FieldValues fieldValues1 = new FieldValues();
                                    fieldValues1.setValue(fieldname);
                                    fieldValues1.setLongitude(images.getLongitude());
                                    fieldValues1.setLatitude(images.getLatitude());
                                    fieldValuesHashMap.put("" + hiddenImages.get(i).getId(), fieldValues1);
                                }
                            }
                        } else if (img_data[4].equalsIgnoreCase("signature")) {
                            for (int i = 0; i < signatureImages.size(); i++) {
                                if (signatureImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                    Images images = new Images();
                                    images = signatureImages.get(i);
                                    images.setValue(url);
                                    images.setFieldname(fieldname);
                                    signatureImages.set(i, images);
                                    FieldValues fieldValues1 = new FieldValues();
                                    fieldValues1.setValue(fieldname);
                                    fieldValues1.setLongitude(images.getLongitude());
                                    fieldValues1.setLatitude(images.getLatitude());
                                    fieldValuesHashMap.put("" + signatureImages.get(i).getId(), fieldValues1);
                                }
                            }
                        } else if (img_data[4].equalsIgnoreCase("video")) {
                            for (int i = 0; i < videoImages.size(); i++) {
                                if (videoImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                    Images images = new Images();
                                    images = videoImages.get(i);
                                    images.setValue(url);
                                    images.setFieldname(fieldname);
                                    videoImages.set(i, images);
                                    FieldValues fieldValues1 = new FieldValues();
                                    fieldValues1.setValue(fieldname);
                                    fieldValues1.setLongitude(images.getLongitude());
                                    fieldValues1.setLatitude(images.getLatitude());
                                    fieldValuesHashMap.put("" + videoImages.get(i).getId(), fieldValues1);
                                }
                            }
                        } else if (img_data[4].equalsIgnoreCase("vehicle")) {
                            // specialImagesArray has no initializer, so it must be set before a
                            // "vehicle" entry succeeds.
                            for (int i = 0; i < specialImagesArray.size(); i++) {
                                Groups groups = specialImagesArray.get(i);
                                ArrayList<Images> images = groups.getImages();
                                for (int j = 0; j < images.size(); j++) {
                                    if (images.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                        Images images1 = new Images();
                                        images1 = images.get(j);
                                        images1.setValue(url);
                                        images1.setFieldname(fieldname);
                                        images.set(j, images1);
                                        FieldValues fieldValues1 = new FieldValues();
                                        fieldValues1.setValue(fieldname);
                                        fieldValues1.setLongitude(images1.getLongitude());
                                        fieldValues1.setLatitude(images1.getLatitude());
                                        fieldValuesHashMap.put("" + images.get(j).getId(), fieldValues1);
                                    }
                                }
                                groups.setImages(images);
                                specialImagesArray.set(i, groups);
                            }
                        }
                        uploadedimageData.add(img_data[3]);
                        imagesDataList.remove(image_path);
                        if (imagesDataList.size() > 0) {
                            String[] img_data1 = imagesDataList.get(0).split("@@@");
                            bgvApiCall(imagesDataList.get(0));
                        } else {
                            showflag = false;
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateBGVCaseScreen(MyService.this, "5", field_values, template_data, case_id, false, false, true, true);
                        }
                    } else {
                        // delete_case "y" deletes the offline case and saves nothing. Any other
                        // delete_case value only reports the error, without saving.
                        if (resObj.has("delete_case")) {
                            if (resObj.getString("delete_case").equalsIgnoreCase("y")) {
                                caseServedNotification(resObj.getString("title"), resObj.getString("msg"));
                                deleteOfflineCase(case_id, false);
                            } else {
                                apiErrorStatusRes(status, resObj);
                            }
                        } else {
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, false, true);
                            apiErrorStatusRes(status, resObj);
                        }
                    }
                } catch (Exception e) {
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, false, true);
                    casefailedNotification(1, e.getMessage());
                }
            }

            @Override
            public void onFailure(String res) {
                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, false, true);
                // The failure is reported with code 1 when the message mentions ".php", and 0
                // otherwise.
                casefailedNotification(res.contains(".php") ? 1 : 0, res);
            }
        });
    }

    public void uploadMultipleFiles(final ArrayList<HashMap<String, Object>> arrayList, final String field_values_new) {
        Utility.eventTrack(this, "My Service|BGV", "My Service|Started|BGV Case|uploading multiple media", case_id);
        if (!showflag) {
            showflag = true;
            max = arrayList.size();
        }
        generateNotification(inc, max, 1);
        // The head entry is kept in the map field because the callbacks read its name after the
        // request returns.
        map = arrayList.get(0);
        String imageId = map.get("name").toString();
        FieldValues values = (FieldValues) map.get("value");
        ArrayList<String> list = values.getImages();
        inc++;
        // All images of one field go in a single request.
        File[] files = new File[list.size()];
        for (int i = 0; i < list.size(); i++) {
            files[i] = new File(list.get(i));
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("action", getResources().getString(R.string.bgv_multiple_media_upload));
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer"))
            params.put("is_customer", "1");
        else
            params.put("is_customer", "0");
        params.put("latitude", values.getLatitude());
        params.put("longitude", values.getLongitude());
        params.put("feature_group_id", values.getFeature_group_id());
        params.put("image_id", imageId);
        params.put("image_type", "image");
        params.put("capture_time", values.getCapture_time());
        params.put("device_current_time", Utility.getCurrentDate());
        params.put("case_id", case_id);
        params.put("employee_id", Pref.getIn().getEmp_id());
        params.put("redo", redo);
        RetrofitClient.getInstance().uploadMultipleFiles(this, "/", files, params, new RetrofitClient.FileUploaderCallback() {
            @Override
            public void onError(String res) {
                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                // This error path saves through updateCaseScreen with "screen_5" and the uploaded
                // paths, unlike the other failure paths here.
                updateCaseScreen(MyService.this, "4", field_values, template_data, template_id, case_id, rowid, "screen_5", false, false, true, true, uploadedimageData);
                casefailedNotification(1, res);
            }

            @Override
            public void onFinish(String response) {
                try {
                    new StringBuilder().append("url").append(response);
                    JSONObject resObj = new JSONObject(response);
                    int status = resObj.getInt("status");
                    if (status == 1) {
                        FieldValues fieldValues = new FieldValues();
                        try {
                            JSONObject fieldvalues_obj = new JSONObject(field_values_new);
                            // The field is read again from the JSON passed to this call. Its local
                            // paths are replaced by the server fieldnames in response order, and
                            // upload is set to "1" so it is not queued again.
                            fieldValues = new Gson().fromJson(fieldvalues_obj.getJSONObject(""
                                    + map.get("name").toString()).toString(), fieldValues.getClass());
                            if (fieldValues.getImages().size() > 0) {
                                JSONArray jsonArray = resObj.getJSONArray("fieldname");
                                ArrayList<String> list = new ArrayList<>();
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    list.add(jsonArray.getString(k));
                                }
                                fieldValues.setImages(list);
                                fieldValues.setUpload("1");
                            }
                            fieldValuesHashMap.put(map.get("name").toString(), fieldValues);
                            // Progress is saved as step "4" after every field, so an interruption
                            // keeps finished fields without triggering a new upload.
                            updateBGVCaseScreen(MyService.this, "4", new Gson().toJson(fieldValuesHashMap), template_data, case_id, false, false, false, true);
                            // The head is removed only after success. The next round receives the
                            // accumulated fieldValuesHashMap as its JSON.
                            if (arrayList.size() > 0)
                                arrayList.remove(0);
                            // mRunning is checked again, so clearing it stops the chain before the
                            // next field or the submit.
                            if(mRunning) {
                                if (arrayList.size() > 0) {
                                    uploadMultipleFiles(arrayList, new Gson().toJson(fieldValuesHashMap));
                                } else {
                                    if (redo.equalsIgnoreCase("1"))
                                        sendBGVREDOCaseSubmit(new Gson().toJson(fieldValuesHashMap));
                                    else
                                        sendBGVDataSubmit(new Gson().toJson(fieldValuesHashMap));
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        if (resObj.has("delete_case")) {
                            try {
                                if (resObj.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(resObj.getString("title"), resObj.getString("msg"));
                                    deleteOfflineCase(case_id, false);
                                } else {
                                    apiErrorStatusRes(status, resObj);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, false, true);
                            apiErrorStatusRes(status, resObj);
                        }
                    }
                } catch (Exception e) {
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, false, true);
                    casefailedNotification(1, e.getMessage());
                }
            }
        });
    }

}
