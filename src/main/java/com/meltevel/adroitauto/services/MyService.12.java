package com.meltevel.adroitauto.services;

import android.app.Service;
import android.os.AsyncTask;
import android.widget.Toast;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.casevalues.FieldValuesAuto;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.model.imagedata.Values;
import com.meltevel.adroitauto.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyService extends Service {
    public static boolean mRunning;
    public static ArrayList<Groups> specialImagesArray;
    static int id = 1;
    public static boolean isServiceRunning = false;
    int count;
    int inc;
    int rowid;
    public boolean signatureValidflag;
    public boolean vehicleValidflag;
    public boolean videoValidflag;
    String template_data = "";
    String case_id = "";
    String field_values = "";
    ArrayList<String> imagesDataList = new ArrayList<>();
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();

    /**
     * Collects the captured videos, signatures, images and audio of a screen into an
     * upload list ("@@@"-separated entries) and records the empty fields; then starts
     * the upload or updates the case.
     */
    public class UploadBGVImageTask extends AsyncTask<Screen_3, Integer, ArrayList<String>> {
        /**
         * The flags are cleared before every run because doInBackground only ever sets them to
         * true, and onPostExecute reads them afterwards.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            videoValidflag = false;
            vehicleValidflag = false;
            signatureValidflag = false;
            inc = 0;
        }

        @Override
        protected ArrayList<String> doInBackground(Screen_3... params) {

            // Only the first Screen_3 passed to execute is processed; any others are ignored.
            Screen_3 screen3 = params[0];

            // imagesDataList is a service field that is also the returned result, so it is cleared
            // to drop the previous run's entries.
            imagesDataList.clear();

            for (int i = 0; i < screen3.getValues().size(); i++) {

                String block_Id = screen3.getValues().get(i).getId();

                if (screen3.getValues().get(i).getBlock_type().equalsIgnoreCase("video_group")) {

                    Values results = screen3.getValues().get(i);

                    for (int j = 0; j < results.getImages().size(); j++) {

                        // A mandatory item with an empty value blocks the upload. The item still
                        // falls through to the field-value map below.
                        if (results.getImages().get(j).getValidation_rules().getMandatory() == 1 && results.getImages().get(j).getValue().equalsIgnoreCase("")) {
                            videoValidflag = true;
                        }


                        // Empty values and values containing "http" are not queued for upload.
                        // Instead they are recorded in fieldValuesHashMap with their field name
                        // and location.
                        if (!results.getImages().get(j).getValue().equalsIgnoreCase("") && !results.getImages().get(j).getValue().contains("http")) {

                            File compressedVideo = new File(results.getImages().get(j).getValue());
                            if (compressedVideo.exists()) {

                                count++;
                                // Each entry splits on "@@@" into ten parts: block id, item id,
                                // kind, path, category, latitude, longitude, capture time,
                                // compress type, file size.
                                imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@video@@@" + results.getImages().get(j).getValue() + "@@@video@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());

                            } else {

                                // If the stored path is gone, the compressed copy named by rowid
                                // is tried first, then the compressor's temp file. If neither
                                // exists, the video is neither queued nor recorded in the map.
                                File comp = new File(getFilesDir().getAbsolutePath(), "Compressed_BGV_" + rowid + ".mp4");
                                if (comp.exists()) {
                                    count++;
                                    imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@video@@@" + comp.getAbsolutePath() + "@@@video@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());
                                } else {

                                    File compressedData = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "BGV_" + rowid + ".mp4");

                                    if (compressedData.exists()) {

                                        count++;

                                        imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@video@@@" + compressedData.getAbsolutePath() + "@@@video@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());
                                    }
                                }
                            }

                        } else {

                            // The key is the item id as a string, so a later item with the same id
                            // replaces the earlier one.
                            FieldValues values = new FieldValues();
                            values.setValue(results.getImages().get(j).getFieldname());
                            values.setLongitude(results.getImages().get(j).getLongitude());
                            values.setLatitude(results.getImages().get(j).getLatitude());
                            fieldValuesHashMap.put(results.getImages().get(j).getId() + "", values);

                        }
                    }
                } else if (screen3.getValues().get(i).getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                    Values results = screen3.getValues().get(i);

                    for (int j = 0; j < results.getImages().size(); j++) {

                        if (results.getImages().get(j).getValidation_rules().getMandatory() == 1 && results.getImages().get(j).getValue().equalsIgnoreCase("")) {
                            signatureValidflag = true;
                        }

                        if (!(results.getImages().get(j).getValue().equalsIgnoreCase("")) && !results.getImages().get(j).getValue().contains("http")) {

                            count++;

                            // Both branches use the "signature" category. Only the kind differs:
                            // "signature" for signature elements and "image" for everything else.
                            if (results.getImages().get(j).getElement_type().equalsIgnoreCase("signature")) {
                                imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@signature@@@" + results.getImages().get(j).getValue() + "@@@signature@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());
                            } else {
                                imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@image@@@" + results.getImages().get(j).getValue() + "@@@signature@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());
                            }

                        } else {

                            FieldValues values = new FieldValues();
                            values.setValue(results.getImages().get(j).getFieldname());
                            values.setLongitude(results.getImages().get(j).getLongitude());
                            values.setLatitude(results.getImages().get(j).getLatitude());
                            fieldValuesHashMap.put(results.getImages().get(j).getId() + "", values);

                        }
                    }
                } else if (screen3.getValues().get(i).getBlock_type().equalsIgnoreCase("image_group")) {

                    // image_group blocks take their items from the static specialImagesArray
                    // rather than from the block. The group's own id is used in place of block_Id.
                    // When the array is null, nothing is added. Each image_group block walks the
                    // whole array again.
                    if (specialImagesArray != null) {
                        for (int j = 0; j < specialImagesArray.size(); j++) {

                            String id = specialImagesArray.get(j).getId();

                            for (int k = 0; k < specialImagesArray.get(j).getImages().size(); k++) {

                                if ((specialImagesArray.get(j).getImages().get(k).getValidation_rules().getMandatory() == 1) && (specialImagesArray.get(j).getImages().get(k).getValue().equalsIgnoreCase(""))) {
                                    vehicleValidflag = true;
                                }

                                if (!(specialImagesArray.get(j).getImages().get(k).getValue().equalsIgnoreCase("")) && !specialImagesArray.get(j).getImages().get(k).getValue().contains("http")) {

                                    count++;

                                    imagesDataList.add(id + "@@@" + specialImagesArray.get(j).getImages().get(k).getId() + "@@@image@@@" + specialImagesArray.get(j).getImages().get(k).getValue() + "@@@vehicle@@@" + specialImagesArray.get(j).getImages().get(k).getLatitude() + "@@@" + specialImagesArray.get(j).getImages().get(k).getLongitude() + "@@@" + specialImagesArray.get(j).getImages().get(k).getCapture_time() + "@@@" + specialImagesArray.get(j).getImages().get(k).getCompressType() + "@@@" + specialImagesArray.get(j).getImages().get(k).getFile_size());
                                } else {

                                    FieldValues values = new FieldValues();
                                    values.setValue(specialImagesArray.get(j).getImages().get(k).getFieldname());
                                    values.setLongitude(specialImagesArray.get(j).getImages().get(k).getLongitude());
                                    values.setLatitude(specialImagesArray.get(j).getImages().get(k).getLatitude());
                                    fieldValuesHashMap.put(specialImagesArray.get(j).getImages().get(k).getId() + "", values);

                                }
                            }
                        }
                    }
                } else if (screen3.getValues().get(i).getBlock_type().equalsIgnoreCase("audio_selfie")) {
                    Values results = screen3.getValues().get(i);

                    for (int j = 0; j < results.getImages().size(); j++) {
                        // audio_selfie items have no mandatory check, so an empty one never blocks
                        // the upload. Items are queued with the "hidden" category.
                        if (!(results.getImages().get(j).getValue().equalsIgnoreCase("")) && !results.getImages().get(j).getValue().contains("http")) {
                            count++;
                            if (results.getImages().get(j).getElement_type().equalsIgnoreCase("audio")) {
                                imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@audio@@@" + results.getImages().get(j).getValue() + "@@@hidden@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());
                            } else {
                                imagesDataList.add(block_Id + "@@@" + results.getImages().get(j).getId() + "@@@image@@@" + results.getImages().get(j).getValue() + "@@@hidden@@@" + results.getImages().get(j).getLatitude() + "@@@" + results.getImages().get(j).getLongitude() + "@@@" + results.getImages().get(j).getCapture_time() + "@@@" + results.getImages().get(j).getCompressType() + "@@@" + results.getImages().get(j).getFile_size());
                            }
                        } else {
                            // This branch stores FieldValuesAuto, whereas the other blocks store
                            // FieldValues.
                            FieldValuesAuto values = new FieldValuesAuto();
                            values.setValue(results.getImages().get(j).getFieldname());
                            values.setLongitude(results.getImages().get(j).getLongitude());
                            values.setLatitude(results.getImages().get(j).getLatitude());
                            fieldValuesHashMap.put(results.getImages().get(j).getId() + "", values);
                        }
                    }
                }
            }
            return imagesDataList;
        }

        @Override
        protected void onPostExecute(ArrayList<String> data) {
            super.onPostExecute(data);

            // Only one message is shown, checked in this order: video, then vehicle images, then
            // signature. When any of them shows, nothing is uploaded or updated.
            if (videoValidflag) {
                Toast.makeText(MyService.this, getString(R.string.myservice_capture_video), Toast.LENGTH_SHORT).show();
            } else if (vehicleValidflag) {
                Toast.makeText(MyService.this, getString(R.string.myservice_capture_img), Toast.LENGTH_SHORT).show();
            } else if (signatureValidflag) {
                Toast.makeText(MyService.this, getString(R.string.myservice_capture_signature), Toast.LENGTH_SHORT).show();
            } else {

                //Here we check the internet connection.
                if (Utility.checkInternetConnection(MyService.this)) {

                    if (data.size() > 0) {
                        // Only the first queued entry is handed to bgvApiCall.
                        bgvApiCall(data.get(0));
                    } else {
                        template_data = finalTemplateCreation();
                        // With nothing left to upload, the case is updated straight away with
                        // status "5".
                        updateBGVCaseScreen(MyService.this, "5", field_values, template_data, case_id, false, false, false, true);
                    }

                } else {
                    // When offline, the running flags are cleared and the case is saved with
                    // status "4" instead of uploading.
                    mRunning = false;
                    isServiceRunning = false;
                    template_data = finalTemplateCreation();
                    updateBGVCaseScreen(MyService.this, "4", field_values, template_data, case_id, false, false, true, true);
                }

            }
        }
    }
}
