package com.meltevel.adroitauto.services;
import android.app.Service;
import android.content.Context;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.Pref;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.model.casevalues.FieldValuesAuto;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.retrofit.APIResponse;
import com.meltevel.adroitauto.retrofit.RetrofitClient;
import com.meltevel.adroitauto.utils.Utility;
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import org.json.JSONObject;

public class MyService extends Service {
    public static boolean mRunning = false;
    boolean showflag;
    int inc, max;
    String template_data = "", case_id = "", field_values = "",
            case_auto_id = "", secondary_case_id = "";
    ArrayList<String> imagesDataList = new ArrayList<>(),
            uploadedimageData = new ArrayList<>();
    /**
     * These lists are static and shared by every instance of the service. Uploads update their
     * entries in place, and they are later read to build the template. specialImagesArray stays
     * null until it is assigned elsewhere.
     */
    public static ArrayList<Groups> specialImagesArray;
    public static ArrayList<Images> signatureImages = new ArrayList<>();
    public static ArrayList<Images> hiddenImages = new ArrayList<>();
    public static ArrayList<Images> videoImages = new ArrayList<>();
    /**
     * Holds one value per media id that has been uploaded. It is serialised to JSON as
     * field_values each time the case is saved.
     */
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    String foldername = "";
    int rowid;

    public static void updateCaseScreen(final Context context, final String steps, final String field_values,
                                        final String template_data, final String case_id,
                                        final int rowid, final boolean screen1_flag,
                                        final boolean screen2_flag, final boolean screen3_flag,
                                        final boolean screen4_flag) {
        // The database write runs on the io scheduler. The caller is not told when it finishes,
        // and errors are dropped in onError, so a failed save goes unnoticed.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // A rowid of 0 with a non-empty case id means the case has no local row id yet, so
                // it is updated by case id. Otherwise the row id is used, even when case_id is
                // empty.
                if (rowid == 0 && !case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOfflineByCaseId(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id,"n",screen1_flag,screen2_flag,
                            screen3_flag,screen4_flag, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(field_values, template_data,
                            steps, Utility.getCurrentDate(),
                            case_id, rowid,"n",screen1_flag,screen2_flag, screen3_flag,screen4_flag, Pref.getIn().getEmp_id());
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                    }
                });
    }

    /**
     * This overload saves the case with the same rule as the one above. The template id, the
     * source tag and the uploaded list do not affect what is written.
     */
    public static void updateCaseScreen(final Context context, final String steps, final String field_values,
                                        final String template_data,
                                        final String template_id, final String case_id,
                                        final int rowid, final String from, final boolean screen1_flag,
                                        final boolean screen2_flag, final boolean screen3_flag,
                                        final boolean screen4_flag,final ArrayList<String> uploadedimageData) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Same rule as above: a rowid of 0 with a non-empty case id updates by case id.
                // Otherwise the row id is used.
                if (rowid == 0 && !case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOfflineByCaseId(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id,"n",screen1_flag,screen2_flag,
                            screen3_flag,screen4_flag, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(field_values, template_data,
                            steps, Utility.getCurrentDate(),
                            case_id, rowid,"n",screen1_flag,screen2_flag, screen3_flag,screen4_flag, Pref.getIn().getEmp_id());
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new CompletableObserver() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
                    }
                });
    }


    String retake = "0";


    /**
     * Uploads the first entry of result, then calls itself for the next one from the upload
     * callback, so files go up one at a time and result shrinks as each is handled. Each entry is
     * one media record with fields joined by "@@@": 0 feature group id, 1 image id, 2 media type,
     * 3 file path, 4 category, 5 latitude, 6 longitude, 7 capture time, 8 compress type, 9
     * original file size. An entry with fewer than ten fields throws before any upload.
     */
    void apiCall(final ArrayList<String> result, final String image_path, final String from, final String cam_type) {
        // max is taken only on the first call of a batch; showflag is cleared when the batch ends,
        // so the next batch resets it. inc is never reset here, so progress keeps counting from
        // the previous batch.
        if (!showflag) {
            showflag = true;
            max = imagesDataList.size();
        }
        generateNotification(inc, max, 0);
        final HashMap<String, String> map = new HashMap<>();
        // image_path holds the media's fields joined by "@@@"; index 3 is the file path
        final String[] img_data = image_path.split("@@@");
        CapturedImages capturedImages = null;
        // Only non-camera captures are looked up in the local database by file path. For camera
        // captures the sizes always come from fields 8 and 9.
        if (!cam_type.equalsIgnoreCase("camera")) {
            capturedImages = LocalDB.getInstance(this).getDb().meltevelDao().getCapturedImagesDataByPath(img_data[3]);
        }
        inc++;
        // Customer logins send their creator id. All other logins send an empty creator id.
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
        if (img_data[4].equalsIgnoreCase("hidden") && img_data[2].equalsIgnoreCase("image")) {
            map.put("image_type", "secret_selfie");
        } else {
            map.put("image_type", img_data[2]);
        }
        map.put("capture_time", img_data[7]);
        if (img_data[2].equalsIgnoreCase("video")) {
            if (capturedImages == null) {
                map.put("original_file_size", img_data[9]);
                map.put("compressType", img_data[8]);
            } else {
                try {
                    // A stored size of "0" means the size was never recorded, so the file's
                    // current length on disk is sent instead. If the lookup gives a null size, the
                    // exception is logged and neither key is sent.
                    map.put("original_file_size", capturedImages.getFile_size().equalsIgnoreCase("0") ? new File(img_data[3]).length() + "" : capturedImages.getFile_size());
                    map.put("compressType", capturedImages.getCompress_type());
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else {
            map.put("original_file_size", img_data[9]);
            map.put("compressType", img_data[8]);
        }
        map.put("device_current_time", Utility.getCurrentDate());
        map.put("case_id", case_id);
        map.put("employee_id", Pref.getIn().getEmp_id());
        map.put("case_auto_id", case_auto_id);
        map.put("secondary_case_id", secondary_case_id);
        map.put("foldername", foldername);
        // retake is an instance field. Once the Mnova return flow sets it to "1", every later
        // upload on this service also sends "1", even after the flags change.
        if (Pref.getIn().isIsMnova() && Pref.getIn().isMnovaReturnFlow()) {
            retake = "1";
            map.put("retake", "1");
        } else {
            map.put("retake", retake);
        }
        map.put("action", getResources().getString(R.string.mediaupload));
        map.put("capture_type", cam_type);
        File img_file = new File(img_data[3]);
        // A missing file is dropped from result without being uploaded, and the chain moves on to
        // the next entry. If it was the last one, the case is submitted with what has been
        // uploaded so far.
        if (!img_file.exists()) {
            result.remove(image_path);
            if (mRunning) {
                if (result.size() > 0) {
                    String[] next_data = result.get(0).split("@@@");
                    apiCall(result, result.get(0), from, cam_type);
                } else {
                    generateNotification(inc, max, 0);
                    showflag = false;
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    updateFromOffline("submit_3",
                            "4", field_values, template_data, rowid, false, false, false, true, from);
                }
            }
        } else {
            try {
                map.put("filesize", img_file.length() + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            int img_type_int = 1;
            // The type is chosen by searching the whole joined entry, not only the path. Any field
            // containing ".mp4" or ".wav" changes the upload type. Anything else is sent as an
            // image.
            if (image_path.contains(".mp4")) {
                img_type_int = 2;
            } else if (image_path.contains(".wav")) {
                img_type_int = 3;
            }
            RetrofitClient.getInstance().getNoCryptResImages(this, map,
                    getMultiPart(img_data[3], img_type_int), new APIResponse() {
                        @Override
                        public void onSuccess(String response) {
                            try {

                                new StringBuilder().append("response:").append(response);
                                JSONObject object = new JSONObject(response);
                                int status = object.getInt("status");
                                if (status == 1) {

                                    String url = object.getString("url");
                                    String fieldname = object.getString("fieldname");
                                    // Only the list named by field 4 is searched. Every entry
                                    // whose id matches field 1 gets the returned url and
                                    // fieldname, and fieldValuesHashMap gets a value for that id
                                    // holding the server's fieldname and the entry's location and
                                    // capture time. These values become field_values when the case
                                    // is saved.
                                    if (img_data[4].equalsIgnoreCase("hidden")) {
                                        Images images;
                                        for (int i = 0; i < hiddenImages.size(); i++) {
                                            if (hiddenImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                                images = new Images();
                                                images = hiddenImages.get(i);
                                                images.setValue(url);
                                                images.setFieldname(fieldname);
                                                hiddenImages.set(i, images);
                                                FieldValuesAuto auto = new FieldValuesAuto();
                                                auto.setValue(fieldname);
                                                auto.setLongitude(images.getLongitude());
                                                auto.setLatitude(images.getLatitude());
                                                auto.setCapture_time(images.getCapture_time());

                                                fieldValuesHashMap.remove(hiddenImages.get(i).getId() + "");
                                                fieldValuesHashMap.put(hiddenImages.get(i).getId() + "", auto);
                                            }
                                        }
                                    } else if (img_data[4].equalsIgnoreCase("signature")) {
                                        Images images;
                                        for (int i = 0; i < signatureImages.size(); i++) {
                                            if (signatureImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                                images = new Images();
                                                images = signatureImages.get(i);
                                                images.setValue(url);
                                                images.setFieldname(fieldname);
                                                signatureImages.set(i, images);
                                                FieldValuesAuto auto = new FieldValuesAuto();
                                                auto.setValue(fieldname);
                                                auto.setLongitude(images.getLongitude());
                                                auto.setLatitude(images.getLatitude());
                                                auto.setCapture_time(images.getCapture_time());
                                                fieldValuesHashMap.remove(signatureImages.get(i).getId() + "");
                                                fieldValuesHashMap.put(signatureImages.get(i).getId() + "", auto);
                                            }
                                        }
                                    } else if (img_data[4].equalsIgnoreCase("video")) {
                                        Images images;
                                        for (int i = 0; i < videoImages.size(); i++) {
                                            if (videoImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                                images = new Images();
                                                images = videoImages.get(i);
                                                images.setValue(url);
                                                images.setFieldname(fieldname);
                                                videoImages.set(i, images);
                                                FieldValuesAuto auto = new FieldValuesAuto();
                                                auto.setValue(fieldname);
                                                auto.setLongitude(images.getLongitude());
                                                auto.setLatitude(images.getLatitude());
                                                auto.setCapture_time(images.getCapture_time());
                                                fieldValuesHashMap.remove(videoImages.get(i).getId() + "");
                                                fieldValuesHashMap.put(videoImages.get(i).getId() + "", auto);
                                            }
                                        }
                                    } else if (img_data[4].equalsIgnoreCase("vehicle")) {
                                        Groups groups;
                                        for (int i = 0; i < specialImagesArray.size(); i++) {
                                            groups = specialImagesArray.get(i);
                                            ArrayList<Images> imagesArray = groups.getImages();
                                            Images images;
                                            for (int j = 0; j < imagesArray.size(); j++) {
                                                if (imagesArray.get(j).getId().equalsIgnoreCase(img_data[1])) {
                                                    images = new Images();
                                                    images = imagesArray.get(j);
                                                    images.setValue(url);
                                                    images.setFieldname(fieldname);
                                                    imagesArray.set(j, images);
                                                    FieldValuesAuto auto = new FieldValuesAuto();
                                                    auto.setValue(fieldname);
                                                    auto.setLongitude(images.getLongitude());
                                                    auto.setLatitude(images.getLatitude());
                                                    auto.setCapture_time(images.getCapture_time());
                                                    fieldValuesHashMap.remove(imagesArray.get(j).getId() + "");
                                                    fieldValuesHashMap.put(imagesArray.get(j).getId() + "", auto);
                                                }
                                            }
                                            groups.setImages(imagesArray);
                                            specialImagesArray.set(i, groups);
                                        }
                                    }

                                    // The entry is removed by value after a successful upload. If
                                    // mRunning is false, the chain stops here, and this upload's
                                    // result is not saved to the offline case.
                                    result.remove(image_path);
                                    if (mRunning) {
                                        if (result.size() > 0) {
                                            String[] next_data = result.get(0).split("@@@");
                                            File nextImage = new File(next_data[3]);
                                            // After an upload, a missing next file does not skip
                                            // ahead as it does before an upload. Progress is
                                            // saved, the chain stops, and the user is told to
                                            // retry from the normal flow.
                                            if (nextImage.exists()) {
                                                field_values = new Gson().toJson(fieldValuesHashMap);
                                                template_data = finalTemplateCreation();
                                                updateCaseScreen(MyService.this, "4", field_values,
                                                        template_data, case_id, rowid, false, false, true, true);
                                                apiCall(result, result.get(0), from, cam_type);
                                            } else {
                                                template_data = finalTemplateCreation();
                                                field_values = new Gson().toJson(fieldValuesHashMap);
                                                updateCaseScreen(MyService.this, "4", field_values,
                                                        template_data, case_id, rowid, false, false, true, true);
                                                casefailedNotification(1, getString(R.string.myservice_some_img_lost_try_from_normal));
                                            }
                                        } else {
                                            generateNotification(inc, max, 0);
                                            showflag = false;
                                            field_values = new Gson().toJson(fieldValuesHashMap);
                                            template_data = finalTemplateCreation();
                                            updateFromOffline("submit_3",
                                                    "4", field_values, template_data, rowid, false, false, false, true, from);
                                        }
                                    }
                                } else if (status == 90) {
                                    field_values = new Gson().toJson(fieldValuesHashMap);
                                    template_data = finalTemplateCreation();
                                    updateCaseScreen(MyService.this, "4", field_values,
                                            template_data, case_id, rowid, false, false, true, true);
                                    forceLogoutNotification(0, object.getString("popup_header"),
                                            object.getString("popup_description"));
                                } else if (object.has("delete_case")) {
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
                                    field_values = new Gson().toJson(fieldValuesHashMap);
                                    template_data = finalTemplateCreation();
                                    updateCaseScreen(MyService.this, "4", field_values,
                                            template_data, case_id, rowid, false, false, true, true);
                                    apiErrorStatusRes(status, object);
                                }
                            } catch (Exception e) {
                                field_values = new Gson().toJson(fieldValuesHashMap);
                                template_data = finalTemplateCreation();
                                updateCaseScreen(MyService.this, "4", field_values,
                                        template_data, case_id, rowid, false, false, true, true);
                                casefailedNotification(0, e.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(String message) {
                            field_values = new Gson().toJson(fieldValuesHashMap);
                            template_data = finalTemplateCreation();
                            updateCaseScreen(MyService.this, "4", field_values,
                                    template_data, case_id, rowid, false, false, true, true);
                            // Failure messages that contain ".php" get notification type 1. All
                            // others get type 0.
                            casefailedNotification(message.contains(".php") ? 1 : 0, message);
                        }
                    });
        }
    }


    /**
     * Always uses the part name "gallery_files". Any type other than 1, audio included, is
     * labelled as mp4 video.
     */
    private MultipartBody.Part getMultiPartDirect(String image_path, int img_type_int) {
        MultipartBody.Part fileToUpload = null;
        File file = new File(image_path);
        new StringBuilder().append("file exist::").append(file.exists());
        if (img_type_int == 1) {
            RequestBody mFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            fileToUpload = MultipartBody.Part.createFormData("gallery_files", file.getName(), mFile);
        } else {
            RequestBody mFile = RequestBody.create(MediaType.parse("video/mp4"), file);
            fileToUpload = MultipartBody.Part.createFormData("gallery_files", file.getName(), mFile);
        }
        return fileToUpload;
    }

    /**
     * BGV users send the file under the part name from resources, and everyone else sends it under
     * "mediaupload". Type 1 is sent as form data, type 2 as mp4 video, and any other value as
     * audio.
     */
    private MultipartBody.Part getMultiPart(String path, int img_type_int) {
        final MultipartBody.Part fileToUpload;
        new StringBuilder().append("imagepath::").append(path);
        File file = new File(path);
        new StringBuilder().append("file exist::").append(file.exists());
        if (img_type_int == 1) {
            RequestBody mFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            if (Pref.getIn().isBGVVuser()) {
                fileToUpload = MultipartBody.Part.createFormData(getResources().getString(R.string.bgv_media_upload), file.getName(), mFile);
            } else {
                fileToUpload = MultipartBody.Part.createFormData("mediaupload", file.getName(), mFile);
            }
        } else if (img_type_int == 2) {
            RequestBody mFile = RequestBody.create(MediaType.parse("video/mp4"), file);
            if (Pref.getIn().isBGVVuser()) {
                fileToUpload = MultipartBody.Part.createFormData(getResources().getString(R.string.bgv_media_upload), file.getName(), mFile);
            } else {
                fileToUpload = MultipartBody.Part.createFormData("mediaupload", file.getName(), mFile);
            }
        } else {
            RequestBody mFile = RequestBody.create(MediaType.parse("audio/*"), file);
            if (Pref.getIn().isBGVVuser()) {
                fileToUpload = MultipartBody.Part.createFormData(getResources().getString(R.string.bgv_media_upload), file.getName(), mFile);
            } else {
                fileToUpload = MultipartBody.Part.createFormData("mediaupload", file.getName(), mFile);
            }
        }
        return fileToUpload;
    }

}
