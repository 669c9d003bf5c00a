package com.meltevel.adroitauto.workers;
import android.content.Context;
import androidx.work.Worker;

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

/**
 * Worker that uploads a case's captured media one file at a time and keeps the offline copy of the
 * case up to date. Each upload starts the next one from inside its response callback, so only one
 * request is in flight at once.
 */
public class CaseSyncWorker extends Worker {
    private Context mContext;
    /*Imgs*/
    public static ArrayList<Groups> specialImagesArray;
    /**
     * These static lists are shared by every instance. A successful upload writes its url and
     * fieldname back into the matching entry, found by id.
     */
    public static ArrayList<Images> signatureImages = new ArrayList<>(),hiddenImages= new ArrayList<>(),videoImages= new ArrayList<>();
    /*Imgs Ends*/
    boolean showflag;
    String template_data = "", case_id = "";
    String field_values = "";
    String case_auto_id = "", secondary_case_id = "";
    int inc, max;
    /**
     * Static stop flag. When it is false, the current response is still handled, but no further
     * file is uploaded and the final submit never happens.
     */
    public static boolean mRunning;
    int rowid;
    ArrayList<String> imagesDataList = new ArrayList<>();
    ArrayList<String> uploadedimageData = new ArrayList<>();
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    String foldername = "";
    String retake = "0";

    // Stores the case data offline, by case id when no row id is known, otherwise by row id
    public static void updateCaseScreen(final Context context, final String steps, final String field_values,
                                        final String template_data, final String case_id, final int rowid,
                                        final boolean screen1_flag, final boolean screen2_flag,
                                        final boolean screen3_flag, final boolean screen4_flag) {
        // The write runs on the io scheduler while callbacks come back on the main thread. The
        // caller carries on before the write finishes and never sees its result.
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                // Only a zero rowid together with a non-empty case_id selects the case-id update.
                // An empty case_id falls through to the row-id update, even when rowid is 0.
                if (rowid == 0 && !case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOfflineByCaseId(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id, "n", screen1_flag,
                            screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id, rowid, "n", screen1_flag,
                            screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * This overload performs the same two-way write as the shorter one.
     */
    public static void updateCaseScreen(final Context context, final String steps, final String field_values,
                                        final String template_data, final String template_id, final String case_id,
                                        final int rowid, final String from, final boolean screen1_flag,
                                        final boolean screen2_flag, final boolean screen3_flag,
                                        final boolean screen4_flag, final ArrayList<String> uploadedimageData) {
        Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                if (rowid == 0 && !case_id.equalsIgnoreCase("")) {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOfflineByCaseId(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id, "n", screen1_flag,
                            screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                } else {
                    LocalDB.getInstance(context).getDb().meltevelDao().updateCaseOffline(field_values,
                            template_data, steps, Utility.getCurrentDate(), case_id, rowid, "n", screen1_flag,
                            screen2_flag, screen3_flag, screen4_flag, Pref.getIn().getEmp_id());
                }
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletableObserver() {
            @Override
            public void onError(Throwable e) {
                new StringBuilder().append("Case Data Not inserted oflline").append(e.getMessage());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * The imgpath value must be an element of imgs. It is removed from that list by value, and
     * imgs itself is changed because images is the same list. The path needs at least eight "@@@"
     * fields, and ten unless it is a video with a stored record.
     */
    void apiCall(final ArrayList<String> imgs, final String imgpath, final String from, final String cam_type) {
        ArrayList<String> images = imgs;

        // max is fixed on the first call of a run and kept until showflag is reset at the end.
        // With five queued entries, the progress total stays 5 for the whole run.
        if (!showflag) {
            showflag = true;
            max = imagesDataList.size();
        }

        // This is shown before inc++, so it counts finished files. The first call shows 0 of max.
        generateNotification(inc, max, 0);
        HashMap<String, String> img_param = new HashMap<>();
        String image_path = imgpath;

        // split image path
        String[] img_data = image_path.split("@@@");
        //img_data
        // 0-fg_id, 1-img-id, 2-img_type, 3-original_img_path, 4-section,5-lat,6-long,7, capture_time, 8-compress_type,9-originalpath_filesize
        CapturedImages cdata = null;
        // Camera captures carry their size and compress type inside the path string. Other
        // captures look up their stored record by the original path.
        if (!cam_type.equalsIgnoreCase("camera")) {
            cdata = LocalDB.getInstance(mContext).getDb().meltevelDao().getCapturedImagesDataByPath(img_data[3]);
        }
        inc++;
        String user_type = "0", created_by_user_id = "";
        // Only customer logins send user type "1" and a creator id. Every other login sends "0"
        // and an empty id.
        if (Pref.getIn().getLoginType().equalsIgnoreCase("customer")) {
            user_type = "1";
            created_by_user_id = Pref.getIn().getCreated_by_user_id();
        }

        img_param.put("customer_req", user_type);
        img_param.put("created_by_user_id", created_by_user_id);
        img_param.put("latitude", img_data[5]);
        img_param.put("longitude", img_data[6]);

        img_param.put("feature_group_id", img_data[0]);
        img_param.put("image_id", img_data[1]);

        // A plain image in the hidden section is sent as secret_selfie. Every other combination
        // sends field 2 unchanged.
        if (img_data[4].equalsIgnoreCase("hidden") && img_data[2].equalsIgnoreCase("image")) {
            img_param.put("image_type", "secret_selfie");
        } else {
            img_param.put("image_type", img_data[2]);
        }

        img_param.put("capture_time", img_data[7]);
        //putting original file size
        /*Video*/
        if (img_data[2].equalsIgnoreCase("video")) {
            if (cdata == null) {
                img_param.put("original_file_size", img_data[9]);
                img_param.put("compressType", img_data[8]);
            } else {
                try {
                    // A stored size of "0" is treated as unknown, so the current file length on
                    // disk is sent instead. If the first lookup throws, neither key is set and the
                    // upload still goes ahead.
                    img_param.put("original_file_size", cdata.getFile_size().equalsIgnoreCase("0") ? "" + new File(img_data[3]).length() : cdata.getFile_size());
                    img_param.put("compressType", cdata.getCompress_type());
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } else {
            img_param.put("original_file_size", img_data[9]);
            img_param.put("compressType", img_data[8]);
        }
        /*Video*/
        img_param.put("device_current_time", Utility.getCurrentDate());

        img_param.put("case_id", case_id);
        img_param.put("employee_id", Pref.getIn().getEmp_id());
        img_param.put("case_auto_id", case_auto_id);
        img_param.put("secondary_case_id", secondary_case_id);
        img_param.put("foldername", foldername);
        img_param.put("retake", retake);
        // Sync API

        img_param.put("action", mContext.getString(R.string.mediaupload));
        img_param.put("capture_type", cam_type);

        // A file missing from disk is dropped without an upload. inc has already counted it, so
        // the progress still moves forward.
        if (!new File(img_data[3]).exists()) {
            images.remove(image_path);

            if (mRunning) {
                if (images.size() > 0) {
                    // next image
                    images.get(0).split("@@@");

                    // call next image
                    apiCall(images, images.get(0), from, cam_type);

                } else {
                    /*No more images left in Offline Mode*/
                    generateNotification(inc, max, 0);
                    // Resetting showflag makes the next run count max again.
                    showflag = false;
                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();

                    // The final submit only runs when the list is empty and mRunning is still
                    // true.
                    updateFromOffline("submit_3", "4", field_values,
                            template_data, rowid, false, false, false, true, from);

                }


            }
        } else {

            // get file size
            try {
                img_param.put("filesize", "" + new File(img_data[3]).length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // This checks the whole joined path string, not just the file name. A path containing
            // ".mp4" gives 2 (video), ".wav" gives 3 (audio), and anything else gives 1.
            int file_size_type = image_path.contains(".mp4") ? 2 : image_path.contains(".wav") ? 3 : 1;
            // The response arrives asynchronously. Everything after this, including the next
            // upload, happens inside the callback.
            RetrofitClient.getInstance().getNoCryptResImages(mContext, img_param, getMultiPart(img_data[3], file_size_type), new APIResponse() {
                @Override
                public void onSuccess(String res) {
                    try {
                        new StringBuilder().append("response:").append(res);
                        JSONObject jobj = new JSONObject(res);
                        int api_status = jobj.getInt("status");
                        switch (api_status) {
                            case 1:
                                String url = jobj.getString("url");
                                String fieldname = jobj.getString("fieldname");
                                // Field 4 chooses which list gets updated. Every entry whose id
                                // matches, ignoring case, is updated, not just the first. A
                                // section outside these four updates nothing, but the file is
                                // still removed and the chain goes on.
                                if (img_data[4].equalsIgnoreCase("hidden")) {
                                    for (int i = 0; i < hiddenImages.size(); i++) {
                                        if (hiddenImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                            Images tempImage = new Images();
                                            tempImage = hiddenImages.get(i);
                                            tempImage.setValue(url);
                                            tempImage.setFieldname(fieldname);
                                            hiddenImages.set(i, tempImage);

                                            FieldValuesAuto fData = new FieldValuesAuto();
                                            fData.setValue(fieldname);
                                            fData.setLongitude(tempImage.getLongitude());
                                            fData.setLatitude(tempImage.getLatitude());
                                            fData.setCapture_time(tempImage.getCapture_time());
                                            fieldValuesHashMap.remove("" + hiddenImages.get(i).getId());
                                            fieldValuesHashMap.put("" + hiddenImages.get(i).getId(), fData);
                                        }
                                    }
                                } else if (img_data[4].equalsIgnoreCase("signature")) {
                                    for (int i = 0; i < signatureImages.size(); i++) {
                                        if (signatureImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                            Images tempImage = new Images();
                                            tempImage = signatureImages.get(i);
                                            tempImage.setValue(url);
                                            tempImage.setFieldname(fieldname);
                                            signatureImages.set(i, tempImage);

                                            FieldValuesAuto fData = new FieldValuesAuto();
                                            fData.setValue(fieldname);
                                            fData.setLongitude(tempImage.getLongitude());
                                            fData.setLatitude(tempImage.getLatitude());
                                            fData.setCapture_time(tempImage.getCapture_time());
                                            fieldValuesHashMap.remove("" + signatureImages.get(i).getId());
                                            fieldValuesHashMap.put("" + signatureImages.get(i).getId(), fData);
                                        }
                                    }
                                } else if (img_data[4].equalsIgnoreCase("video")) {
                                    for (int i = 0; i < videoImages.size(); i++) {
                                        if (videoImages.get(i).getId().equalsIgnoreCase(img_data[1])) {
                                            Images tempImage = new Images();
                                            tempImage = videoImages.get(i);
                                            tempImage.setValue(url);
                                            tempImage.setFieldname(fieldname);
                                            videoImages.set(i, tempImage);

                                            FieldValuesAuto fData = new FieldValuesAuto();
                                            fData.setValue(fieldname);
                                            fData.setLongitude(tempImage.getLongitude());
                                            fData.setLatitude(tempImage.getLatitude());
                                            fData.setCapture_time(tempImage.getCapture_time());
                                            fieldValuesHashMap.remove("" + videoImages.get(i).getId());
                                            fieldValuesHashMap.put("" + videoImages.get(i).getId(), fData);
                                        }
                                    }
                                } else if (img_data[4].equalsIgnoreCase("vehicle")) {
                                    //Special
                                    for (int x = 0; x < specialImagesArray.size(); x++) {
                                        // Each group's image list is edited in place and then set
                                        // back into the shared array.
                                        Groups g_data = specialImagesArray.get(x);
                                        ArrayList<Images> images_ = g_data.getImages();
                                        for (int y = 0; y < images_.size(); y++) {
                                            if (images_.get(y).getId().equalsIgnoreCase(img_data[1])) {
                                                Images tempImage = new Images();
                                                tempImage = images_.get(y);
                                                tempImage.setValue(url);
                                                tempImage.setFieldname(fieldname);
                                                images_.set(y, tempImage);

                                                FieldValuesAuto fData = new FieldValuesAuto();
                                                fData.setValue(fieldname);
                                                fData.setLongitude(tempImage.getLongitude());
                                                fData.setLatitude(tempImage.getLatitude());
                                                fData.setCapture_time(tempImage.getCapture_time());
                                                fieldValuesHashMap.remove("" + images_.get(y).getId());
                                                fieldValuesHashMap.put("" + images_.get(y).getId(), fData);
                                            }
                                        }
                                        g_data.setImages(images_);
                                        specialImagesArray.set(x, g_data);
                                    }
                                }
                                // Removing by value takes out the first equal string, so duplicate
                                // paths are uploaded once per copy.
                                images.remove(image_path);
                                if (mRunning) {
                                    /*Add to case + Update case offline*/
                                    // Checking images left to upload

                                    if (images.size() > 0) {
                                        // next image following synch
                                        String[] img_path = images.get(0).split("@@@");
                                        // Unlike the skip at the top of this method, a missing
                                        // next file here ends the run with a failure notification
                                        // and no final submit.
                                        if (new File(img_path[3]).exists()) {
                                            //Update case object offline
                                            field_values = new Gson().toJson(fieldValuesHashMap);
                                            template_data = finalTemplateCreation();
                                            // Progress is saved after every successful upload, so
                                            // values already uploaded survive a later failure.
                                            CaseSyncWorker.updateCaseScreen(mContext, "4", field_values,
                                                    template_data, case_id, rowid, false,
                                                    false, true, true);

                                            // This recursion uses the same images list. Each call
                                            // removes one entry, so the chain ends when the list
                                            // is empty.
                                            apiCall(images, images.get(0), from, cam_type);
                                        } else {
                                            template_data = finalTemplateCreation();
                                            field_values = new Gson().toJson(fieldValuesHashMap);
                                            CaseSyncWorker.updateCaseScreen(mContext, "4", field_values,
                                                    template_data, case_id, rowid, false,
                                                    false, true, true);
                                            casefailedNotification(1, mContext.getString(R.string.myservice_some_img_lost_try_from_normal));
                                        }
                                    } else {
                                        // no images left into server
                                        generateNotification(inc, max, 0);
                                        showflag = false;
                                        field_values = new Gson().toJson(fieldValuesHashMap);
                                        template_data = finalTemplateCreation();
                                        updateFromOffline("submit_3", "4", field_values,
                                                template_data, rowid, false, false,
                                                false, true, from);

                                    }
                                }
                                break;

                            // Status 90 saves the case state first and then shows the logout
                            // popup. No further upload starts.
                            case 90:
                                // 90- Force loggout case

                                //update
                                field_values = new Gson().toJson(fieldValuesHashMap);
                                template_data = finalTemplateCreation();
                                CaseSyncWorker.updateCaseScreen(mContext, "4", field_values,
                                        template_data, case_id, rowid, false,
                                        false, true, true);

                                forceLogoutNotification(0, jobj.getString("popup_header"), jobj.getString("popup_description"));

                                break;
                            default:

                                // With delete_case "y", the offline case is deleted and the
                                // current state is not saved. With any other delete_case value,
                                // the error handler runs without a save first.
                                if (jobj.has("delete_case")) {
                                    try {
                                        String delete_case = jobj.getString("delete_case");
                                        if (delete_case.equalsIgnoreCase("y")) {
                                            caseServedNotification(jobj.getString("title"), jobj.getString("msg"));
                                            deleteOfflineCase(case_id, false);
                                        } else {
                                            apiErrorStatusRes(api_status, jobj);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    //update
                                    field_values = new Gson().toJson(fieldValuesHashMap);
                                    template_data = finalTemplateCreation();
                                    CaseSyncWorker.updateCaseScreen(mContext, "4", field_values,
                                            template_data, case_id, rowid, false,
                                            false, true, true);
                                    apiErrorStatusRes(api_status, jobj);
                                }
                        }
                    } catch (Exception e) {
                        field_values = new Gson().toJson(fieldValuesHashMap);
                        template_data = finalTemplateCreation();
                        CaseSyncWorker.updateCaseScreen(mContext, "4", field_values,
                                template_data, case_id, rowid, false,
                                false, true, true);
                        casefailedNotification(0, e.getMessage());
                    }
                }

                @Override
                public void onFailure(String res) {

                    field_values = new Gson().toJson(fieldValuesHashMap);
                    template_data = finalTemplateCreation();
                    CaseSyncWorker.updateCaseScreen(mContext, "4", field_values,
                            template_data, case_id, rowid, false,
                            false, true, true);

                    // Failure text containing ".php" is reported as type 1, and any other text as
                    // type 0.
                    casefailedNotification(res.contains(".php") ? 1 : 0, res);
                }
            });
        }

    }

    /**
     * Every part here uses the form field "gallery_files". Type 1 is sent as multipart/form-data,
     * and any other type, including audio, as video/mp4.
     */
    private MultipartBody.Part getMultiPartDirect(String imagePath, int type) {
        File file = new File(imagePath);
        new StringBuilder().append("file exist::").append(file.exists());

        if (type == 1) {
            RequestBody someData =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"), file);

            MultipartBody.Part imgpart = MultipartBody.Part.createFormData("gallery_files",
                    file.getName(), someData);
            return imgpart;

        } else {
            // Video Part
            RequestBody someData =
                    RequestBody.create(
                            MediaType.parse("video/mp4"), file);

            MultipartBody.Part imgpart = MultipartBody.Part.createFormData("gallery_files",
                    file.getName(), someData);
            return imgpart;
        }

    }

    /**
     * The type comes from the path's extension: 1 for image, 2 for video, anything else for audio.
     * The form field name depends only on whether the login is a BGV user, not on the type.
     */
    private MultipartBody.Part getMultiPart(String imagePath, int type) {

        new StringBuilder().append("imagepath::").append(imagePath);

        File file = new File(imagePath);
        new StringBuilder().append("file exist::").append(file.exists());

        if (type == 1) {
            RequestBody someData =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"), file);
            if (Pref.getIn().isBGVVuser()) {
                MultipartBody.Part imgpart = MultipartBody.Part.createFormData(mContext.getString(R.string.bgv_media_upload),
                        file.getName(), someData);
                return imgpart;
            } else {
                MultipartBody.Part imgpart = MultipartBody.Part.createFormData("mediaupload",
                        file.getName(), someData);
                return imgpart;
            }
        } else if (type == 2) {
            // Video Part
            RequestBody someData =
                    RequestBody.create(
                            MediaType.parse("video/mp4"), file);
            if (Pref.getIn().isBGVVuser()) {
                MultipartBody.Part imgpart = MultipartBody.Part.createFormData(mContext.getString(R.string.bgv_media_upload),
                        file.getName(), someData);
                return imgpart;
            } else {
                MultipartBody.Part imgpart = MultipartBody.Part.createFormData("mediaupload",
                        file.getName(), someData);
                return imgpart;
            }

        } else {
            // Audio Part
            RequestBody someData =
                    RequestBody.create(
                            MediaType.parse("audio/*"), file);
            if (Pref.getIn().isBGVVuser()) {
                MultipartBody.Part imgpart = MultipartBody.Part.createFormData(mContext.getString(R.string.bgv_media_upload),
                        file.getName(), someData);
                return imgpart;
            } else {
                MultipartBody.Part imgpart = MultipartBody.Part.createFormData("mediaupload",
                        file.getName(), someData);
                return imgpart;
            }
        }

    }
}
