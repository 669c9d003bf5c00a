package com.meltevel.adroitauto.workers;
import android.content.Context;
import android.widget.Toast;
import androidx.work.Worker;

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

public class CaseSyncWorker extends Worker {

    /**
     * Checked after each save and each bulk upload. When it is false, the chain stops without
     * submitting.
     */
    public static boolean mRunning;

    String template_id = "", template_data = "";
    String case_id = "";
    String field_values = "";
    ArrayList<String> imagesDataList = new ArrayList<>();
    ArrayList<String> uploadedimageData = new ArrayList<>();
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    int rowid;
    boolean showflag;
    int inc, max;
    String cam_type = "";
    /**
     * Static lists shared by every worker instance. Uploads write url and fieldname back into the
     * matching entries.
     */
    public static ArrayList<Images> signatureImages = new ArrayList<>();
    public static ArrayList<Images> hiddenImages = new ArrayList<>();
    public static ArrayList<Images> videoImages = new ArrayList<>();
    public static ArrayList<Groups> specialImagesArray;
    HashMap<String, Object> map;

    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
    String redo = "0";

    private Context mContext;


    /**
     * Uploads one queued media entry, then starts the next one from the upload callback, so only
     * one request is in flight at a time. When the queue empties, the case is saved as step "5",
     * which triggers the bulk upload and submit. A failure or a non-1 status saves step "4" and
     * ends the chain. Non-video entries must split into at least ten "@@@" parts, because indices
     * 0 to 9 are read.
     */
    void bgvApiCall(final String image_path) {
        // max is fixed from the queue size on the first call of a run and showflag is cleared when
        // the queue drains, so the denominator stays constant while the list shrinks. inc is shown
        // before it is incremented: with three entries the notification reads 0/3, 1/3, 2/3.
        if (!showflag) {
            showflag = true;
            max = imagesDataList.size();
        }

        generateNotification(inc, max, 0);

        HashMap<String, String> map = new HashMap<>();
        // Entry layout: feature_group_id@@@image_id@@@image_type@@@path@@@category@@@latitude@@@longitude@@@capture_time@@@compressType@@@original_file_size
        final String[] img_data = image_path.split("@@@");

        inc++;
        CapturedImages capturedImages = null;

        // Only non-camera captures are looked up in the local table. For camera captures
        // capturedImages stays null, and video metadata comes from the entry string itself.
        if (!cam_type.equalsIgnoreCase("camera"))
            capturedImages = LocalDB.getInstance(mContext).getDb().meltevelDao().getCapturedImagesDataByPath(img_data[3]);

        // Only customer logins send a creator id; other logins send an empty value.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            map.put("customer_req", "1");
            map.put("created_by_user_id", Pref.getIn().getCreated_by_user_id());
        } else {
            map.put("customer_req", "0");
            map.put("created_by_user_id", "");
        }

        map.put("latitude", img_data[5]);
        map.put("longitude", img_data[6]);
        map.put("feature_group_id", img_data[0]);
        map.put("image_id", img_data[1]);
        map.put("image_type", img_data[2]);

        // For hidden audio, the screen is taken from the recorder name in the path, and each
        // screen number maps to one lower (screen2 gives screen_1). A path matching none of these
        // sends no screen key.
        if (img_data[4].equalsIgnoreCase("hidden") && img_data[2].equalsIgnoreCase("audio")) {
            map.put("image_type", img_data[2]);
            if (img_data[3].contains("screen2audiorecorder")) {
                map.put("screen", "screen_1");
            } else if (img_data[3].contains("screen3audiorecorder")) {
                map.put("screen", "screen_2");
            } else if (img_data[3].contains("screen4audiorecorder")) {
                map.put("screen", "screen_3");
            }
        } else {
            map.put("image_type", img_data[2]);
        }
        map.put("capture_time", img_data[7]);


        if (img_data[2].equalsIgnoreCase("video")) {
            if (capturedImages == null) {
                map.put("original_file_size", img_data[9]);
                map.put("compressType", img_data[8]);
            } else {
                // A stored size of "0" is treated as unknown, so the file's current length on disk
                // is sent instead.
                map.put("original_file_size", capturedImages.getFile_size().equalsIgnoreCase("0") ? "" + new File(img_data[3]).length() : capturedImages.getFile_size());
                map.put("compressType", capturedImages.getCompress_type());
            }
        } else {
            map.put("original_file_size", img_data[9]);
            map.put("compressType", img_data[8]);
        }

        map.put("device_current_time", Utility.getCurrentDate());
        map.put("case_id", case_id);
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("action", mContext.getString(R.string.bgv_media_upload));
        map.put("redo", redo);
        map.put("capture_type", cam_type);

        // A file that no longer exists is dropped from the queue, and the next entry is started,
        // or the case is saved as ready when none remain.
        if (!new File(img_data[3]).exists() ) {
            imagesDataList.remove(image_path);
            if (imagesDataList.size() > 0) {
                String[] img_data_ = imagesDataList.get(0).split("@@@");
                bgvApiCall(imagesDataList.get(0));
            } else {

                showflag = false;
                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                updateBGVCaseScreen(mContext, "5", field_values, template_data, case_id, false, false, true, true);
            }
        } else {
            try {
                // The current on-disk length is sent as filesize, separately from
                // original_file_size.
                map.put("filesize", ""+new File(img_data[3]).length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The type is chosen from the whole entry string. ".mp4" is checked before ".wav", and
        // anything else is sent as type 1.
        int filesType = 1;

        if (image_path.contains(".mp4")) {
            filesType = 2;
        } else if (image_path.contains(".wav")) {
            filesType = 3;
        }
        RetrofitClient.getInstance().getNoCryptResImages(mContext, map, getMultiPart(img_data[3], filesType), new APIResponse() {
            @Override
            public void onSuccess(String res) {
                try {
                    new StringBuilder().append("response:").append(res);
                    JSONObject jo = new JSONObject(res);
                    final int status = jo.getInt("status");
                    if (status == 1) {
                        final String url = jo.getString("url");
                        String fieldname = jo.getString("fieldname");
                        // The category part selects which shared list receives the result. Ids are
                        // matched case-insensitively and every match is updated. The stored field
                        // value is the returned fieldname, not the url. Latitude and longitude
                        // come from the Images object, not from the queued entry.
                        if (img_data[4].equalsIgnoreCase("hidden")) {
                            for (int j = 0; j < hiddenImages.size(); j++) {
                                if (hiddenImages.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                    Images images = new Images();
                                    images = hiddenImages.get(j);
                                    images.setValue(url);
                                    images.setFieldname(fieldname);
                                    hiddenImages.set(j, images);
                                    FieldValues fieldValues = new FieldValues();
                                    fieldValues.setValue(fieldname);
                                    fieldValues.setLongitude(images.getLongitude());
                                    fieldValues.setLatitude(images.getLatitude());
                                    fieldValuesHashMap.put("" + hiddenImages.get(j).getId(), fieldValues);
                                }
                            }
                        } else if (img_data[4].equalsIgnoreCase("signature")) {
                            for (int j = 0; j < signatureImages.size(); j++) {
                                if (signatureImages.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                    Images images = new Images();
                                    images = signatureImages.get(j);
                                    images.setValue(url);
                                    images.setFieldname(fieldname);
                                    signatureImages.set(j, images);
                                    FieldValues fieldValues = new FieldValues();
                                    fieldValues.setValue(fieldname);
                                    fieldValues.setLongitude(images.getLongitude());
                                    fieldValues.setLatitude(images.getLatitude());
                                    fieldValuesHashMap.put("" + signatureImages.get(j).getId(), fieldValues);

                                }
                            }
                        } else if (img_data[4].equalsIgnoreCase("video")) {
                            for (int j = 0; j < videoImages.size(); j++) {
                                if (videoImages.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                    Images images = new Images();
                                    images = videoImages.get(j);
                                    images.setValue(url);
                                    images.setFieldname(fieldname);
                                    videoImages.set(j, images);
                                    FieldValues fieldValues = new FieldValues();
                                    fieldValues.setValue(fieldname);
                                    fieldValues.setLongitude(images.getLongitude());
                                    fieldValues.setLatitude(images.getLatitude());

                                    fieldValuesHashMap.put("" + videoImages.get(j).getId(), fieldValues);
                                }
                            }
                        } else if (img_data[4].equalsIgnoreCase("vehicle")) {

                            // specialImagesArray must be set before a vehicle entry is uploaded.
                            // Matches are searched across every group's image list.
                            for (int i = 0; i < specialImagesArray.size(); i++) {
                                Groups groups = specialImagesArray.get(i);
                                ArrayList<Images> imagesArrayList = groups.getImages();
                                for (int j = 0; j < imagesArrayList.size(); j++) {
                                    if (imagesArrayList.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                        Images images = new Images();
                                        images = imagesArrayList.get(j);
                                        images.setValue(url);
                                        images.setFieldname(fieldname);
                                        imagesArrayList.set(j, images);
                                        FieldValues fieldValues = new FieldValues();
                                        fieldValues.setValue(fieldname);
                                        fieldValues.setLongitude(images.getLongitude());
                                        fieldValues.setLatitude(images.getLatitude());

                                        fieldValuesHashMap.put("" + imagesArrayList.get(j).getId(), fieldValues);

                                    }
                                }
                                groups.setImages(imagesArrayList);
                                specialImagesArray.set(i, groups);
                            }


                        }

                        // remove(Object) drops only the first equal string, so duplicate entries
                        // are each uploaded in turn.
                        uploadedimageData.add(img_data[3]);
                        imagesDataList.remove(image_path);
                        if (imagesDataList.size() > 0) {
                            String[] img_data_2 = imagesDataList.get(0).split("@@@");
                            bgvApiCall(imagesDataList.get(0));


                        } else {
                            showflag = false;
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateBGVCaseScreen(mContext, "5", field_values, template_data, case_id, false, false, true, true);
                        }

                    } else {

                        // With delete_case "y" the offline case is deleted and nothing is saved.
                        // With any other delete_case value only the error handler runs, and the
                        // step is not saved as "4".
                        if (jo.has("delete_case")) {

                            if (jo.getString("delete_case").equalsIgnoreCase("y")) {
                                caseServedNotification(jo.getString("title"), jo.getString("msg"));
                                deleteOfflineCase(case_id, false);

                            } else {
                                apiErrorStatusRes(status, jo);
                            }

                        } else {
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, false, true);
                            apiErrorStatusRes(status, jo);
                        }
                    }

                } catch (Exception e) {
                    // Any parsing failure, including a missing url or fieldname on status 1, saves
                    // the case as step "4".
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, false, true);
                    casefailedNotification(1, e.getMessage());

                }
            }

            @Override
            public void onFailure(String res) {

                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, false, true);
                // The error type is 1 when the message mentions ".php", otherwise 0.
                casefailedNotification(res.contains(".php") ? 1 : 0, res);


            }
        });
    }

    /**
     * Writes the case row on the io scheduler and handles the result on the main thread. Only step
     * "5" goes further. It collects fields that still have local images, uploads them in bulk, and
     * submits once none remain, using the redo variant when redo is "1".
     */
    public void updateBGVCaseScreen(final Context context, final String steps, final String field_values_new, final String template_data, final String case_id, final boolean screen1_flag, final boolean screen2_flag, final boolean screen3_flag, final boolean screen4_flag) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {

                // Step "5" is stored as step "4" and marked as ready for submission
                LocalDB.getInstance(context).getDb().meltevelDao().
                        updateBGVCaseOffline(field_values_new, template_data, steps.equals("5") ? "4" : steps, Utility.getCurrentDate(),
                                case_id, steps.equals("5") ? "y" : "n",
                                screen1_flag, screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id(), Utility.getCurrentDate());
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                        if (steps.equalsIgnoreCase("5")) {
                            // arrayList is an instance field, so it is cleared before each
                            // collection pass.
                            arrayList.clear();
                            Gson gson_ = new Gson();
                            HashMap<String, Object> fieldValues_ = gson_.fromJson(field_values_new, HashMap.class);
                            for (Map.Entry<String, Object> entry : fieldValues_.entrySet()) {
                                try {

                                    // The whole JSON is parsed again for each key. An entry that
                                    // cannot be read as FieldValues is skipped.
                                    JSONObject jo = new JSONObject(field_values_new);

                                    FieldValues childfieldValues = new Gson().fromJson(jo.getJSONObject("" + entry.getKey()).toString(), FieldValues.class);

                                    // Upload "0" marks a field whose images are still local paths.
                                    // The bulk upload sets it to "1", so the next pass skips that
                                    // field and reaches submission. getUpload() must be non-null;
                                    // otherwise the catch below skips the field.
                                    if (childfieldValues.getImages().size() > 0 && childfieldValues.getUpload().equalsIgnoreCase("0")) {
                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("name", entry.getKey());
                                        map.put("value", childfieldValues);
                                        arrayList.add(map);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (mRunning) {
                                if (arrayList.size() > 0) {
                                    // inc restarts for the bulk phase. showflag was cleared before
                                    // step "5" was saved, so max is set again from this list.
                                    inc = 0;
                                    uploadMultipleFiles(arrayList, field_values_new);
                                } else {
                                    if (redo.equalsIgnoreCase("1")) {
                                        sendBGVREDOCaseSubmit(field_values_new);
                                    } else {
                                        sendBGVDataSubmit(field_values_new);
                                    }
                                }

                            }

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a failed database write shows this message.
                        Toast.makeText(context, mContext.getString(R.string.myservice_not_uploaded_offline), Toast.LENGTH_SHORT).show();
                    }
                });



    }

    /**
     * Sends every file of the first pending field in one request. On success the local paths are
     * replaced by the returned fieldname array, the field is marked uploaded and saved, and the
     * next field is started. The list must not be empty, because get(0) is read unconditionally.
     */
    public void uploadMultipleFiles(final ArrayList<HashMap<String, Object>> arrayList, final String field_values_new) {
        Utility.eventTrack(mContext, "CaseSyncWorker|BGV", "CaseSyncWorker|Started|BGV Case|uploading multiple media", case_id);
        if (!showflag) {
            showflag = true;
            max = arrayList.size();
        }

        generateNotification(inc, max, 1);

        // Kept in a field so the completion callback can read the name of the field being
        // uploaded.
        map = arrayList.get(0);

        String name = "" + map.get("name").toString();
        FieldValues childfieldValues = (FieldValues) map.get("value");

        ArrayList<String> img = childfieldValues.getImages();
        inc++;

        File[] all_files = new File[img.size()];
        for (int i = 0; i < img.size(); i++) {
            all_files[i] = new File(img.get(i));
        }

        HashMap<String, String> requestparams = new HashMap<>();
        requestparams.put("action", mContext.getString(R.string.bgv_multiple_media_upload));
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            requestparams.put("is_customer", "1");
        } else {
            requestparams.put("is_customer", "0");
        }
        requestparams.put("latitude", childfieldValues.getLatitude());
        requestparams.put("longitude", childfieldValues.getLongitude());
        requestparams.put("feature_group_id", childfieldValues.getFeature_group_id());

        requestparams.put("image_id", name);
        requestparams.put("image_type", "image");
        requestparams.put("capture_time", childfieldValues.getCapture_time());
        requestparams.put("device_current_time", Utility.getCurrentDate());
        requestparams.put("case_id", case_id);
        requestparams.put("employee_id", Pref.getIn().getEmp_id());

        requestparams.put("redo", redo);

        RetrofitClient.getInstance().uploadMultipleFiles(mContext, "/", all_files, requestparams, new RetrofitClient.FileUploaderCallback() {
            @Override
            public void onError(String res) {

                field_values = new Gson().toJson(fieldValuesHashMap);
                template_data = finalTemplateCreation();
                updateCaseScreen(mContext, "4", field_values, template_data, template_id, case_id, rowid, "screen_5", false, false, true, true, uploadedimageData);
                casefailedNotification(1, res);
            }

            @Override
            public void onFinish(String res) {
                try {
                    new StringBuilder().append("url").append(res);
                    JSONObject jo = new JSONObject(res);
                    int statusres = jo.getInt("status");
                    if (statusres == 1) {
                        try {

                            JSONObject jsonObject = new JSONObject(field_values_new);

                            Gson gson = new Gson();
                            // The field is read from the JSON passed into this call, which already
                            // includes the fields uploaded earlier in the chain.
                            FieldValues childfieldValues = gson.fromJson(jsonObject.getJSONObject("" + map.get("name").toString()).toString(), FieldValues.class);
                            if (childfieldValues.getImages().size() > 0) {
                                JSONArray jsonArray = jo.getJSONArray("fieldname");

                                ArrayList<String> imgarray = new ArrayList<>();


                                for (int i = 0; i < jsonArray.length(); i++) {

                                    imgarray.add(jsonArray.getString(i));


                                }

                                childfieldValues.setImages(imgarray);
                                childfieldValues.setUpload("1");


                            }

                            fieldValuesHashMap.put(map.get("name").toString(), childfieldValues);
                            // The intermediate save uses step "4", so its onComplete does nothing
                            // and does not start a second collection pass alongside this chain.
                            updateBGVCaseScreen(mContext, "4", new Gson().toJson(fieldValuesHashMap), template_data, case_id, false, false, false, true);
                            // The size check keeps remove(0) from failing when the list is already
                            // empty.
                            if (arrayList.size() > 0) {
                                arrayList.remove(0);
                            }
                            if (mRunning) {
                                if (arrayList.size() > 0) {
                                    // Each recursive call receives freshly serialized values, so
                                    // fields uploaded earlier keep their new state.
                                    uploadMultipleFiles(arrayList, new Gson().toJson(fieldValuesHashMap));
                                } else {
                                    if (redo.equalsIgnoreCase("1")) {
                                        sendBGVREDOCaseSubmit(new Gson().toJson(fieldValuesHashMap));
                                    } else {
                                        sendBGVDataSubmit(new Gson().toJson(fieldValuesHashMap));
                                    }
                                }
                            }

                        } catch (Exception e) {

                            // A failure here is only printed. Nothing is saved or notified, and
                            // the chain stops.
                            e.printStackTrace();
                        }


                    } else {
                        if (jo.has("delete_case")) {

                            try {
                                if (jo.getString("delete_case").equalsIgnoreCase("y")) {
                                    caseServedNotification(jo.getString("title"), jo.getString("msg"));
                                    deleteOfflineCase(case_id, false);

                                } else {
                                    apiErrorStatusRes(statusres, jo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, false, true);
                            apiErrorStatusRes(statusres, jo);
                        }
                    }


                } catch (Exception e) {
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, false, true);
                    casefailedNotification(1, e.getMessage());
                }
            }

        });
    }
}
