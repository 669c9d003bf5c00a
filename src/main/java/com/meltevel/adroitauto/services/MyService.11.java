package com.meltevel.adroitauto.services;
import android.app.Service;
import android.os.AsyncTask;
import com.meltevel.adroitauto.model.casevalues.FieldValuesAuto;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Images;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.model.imagedata.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyService extends Service {


    /**
     * The image_group handling in UploadImageTask reads this static list instead of the block's
     * own images. Each element supplies its own block id.
     */
    public static ArrayList<Groups> specialImagesArray;
    static int id = 1;
    /**
     * Used in the fallback video file names (Automobile_<rowid>.mp4) when foldername is empty or
     * null.
     */
    int rowid;
    /**
     * Incremented for each entry added to imagesDataList and never reset in this class, so it is a
     * running total across runs.
     */
    int count;
    ArrayList<String> imagesDataList = new ArrayList<>();

    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();

    /**
     * Each flag is set when a mandatory item in its group has an empty value. Nothing here resets
     * them.
     */
    public boolean vehicleValidflag;
    public boolean videoValidflag;
    public boolean signatureValidflag;

    /**
     * An empty foldername makes video lookup fall back to rowid-based names.
     */
    String cam_type = "", foldername = "";

    // Walks the screen's value blocks and collects image, video, signature and audio entries for upload;
    // entries without a local file are stored in fieldValuesHashMap instead.
    public class UploadImageTask extends AsyncTask<Screen_3, Integer, ArrayList<String>> {
        /**
         * This hides MyService.cam_type, and the gallery check reads this field rather than the
         * service's.
         */
        String cam_type;

        @Override
        protected ArrayList<String> doInBackground(Screen_3... params) {
            // Only the first Screen_3 passed to execute is processed. Any further ones are
            // ignored.
            Screen_3 localScreen3 = params[0];

            // The returned list is this service field, not a copy. The next run clears it under
            // anyone still holding the result.
            imagesDataList.clear();


            // Blocks whose type matches none of the four handled types add nothing to either
            // collection.
            for (int i = 0; i < localScreen3.getValues().size(); i++) {
                String blockId = localScreen3.getValues().get(i).getId();
                Values value1 = localScreen3.getValues().get(i);

                // This reads the task's own cam_type field, which hides the service field of the
                // same name, so it must be set on the task before execute. Any value other than
                // "gallery" (case-insensitive) takes this branch.
                if (!cam_type.equalsIgnoreCase("gallery")) {
                    if (value1.getBlock_type().equalsIgnoreCase("video_group")) {
                        for (int k = 0; k < value1.getImages().size(); k++) {
                            // getValue() must not be null, since equalsIgnoreCase is called on it.
                            // The flag is only ever set to true here, so the caller has to clear
                            // it between checks.
                            if (value1.getImages().get(k).getValidation_rules().getMandatory() == 1 && value1.getImages().get(k).getValue().equalsIgnoreCase("")) {
                                videoValidflag = true;
                            }
                            // Values that are empty, or that contain "http" anywhere, are not
                            // uploaded. Their field name and location go into fieldValuesHashMap
                            // under the image id instead. An empty mandatory value is also flagged
                            // just above.
                            if (value1.getImages().get(k).getValue().equalsIgnoreCase("") || value1.getImages().get(k).getValue().contains("http")) {
                                FieldValuesAuto valuesimage = new FieldValuesAuto();
                                valuesimage.setValue(value1.getImages().get(k).getFieldname());
                                valuesimage.setLongitude(value1.getImages().get(k).getLongitude());
                                valuesimage.setLatitude(value1.getImages().get(k).getLatitude());
                                // Keys are the image id as a string, so a repeated id overwrites
                                // the earlier entry.
                                fieldValuesHashMap.put(value1.getImages().get(k).getId() + "", valuesimage);
                            } else {
                                File file = new File(value1.getImages().get(k).getValue());
                                if (file.exists()) {
                                    // count is never reset here, so it keeps growing across runs.
                                    // A video entry is counted only when some file for it exists.
                                    count++;
                                    // Entry format, ten fields joined by "@@@": blockId, imageId,
                                    // media type, path, group tag, latitude, longitude, capture
                                    // time, compress type, file size. For example
                                    // "B1@@@42@@@video@@@/x/v.mp4@@@video@@@12.9@@@77.5@@@t@@@c@@@2048".
                                    // The same order is kept by every branch.
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + value1.getImages().get(k).getValue() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                } else {
                                    if (foldername != null && !foldername.equalsIgnoreCase("")) {

                                        // The recorded path is gone, so the compressed copy is
                                        // tried first and the temp file after it. If neither
                                        // exists, the entry is neither listed nor put in
                                        // fieldValuesHashMap, so it is dropped.
                                        file = new File(getFilesDir().getAbsolutePath(), "Compressed_" + foldername + ".mp4");
                                        if (file.exists()) {
                                            count++;
                                            imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + file.getAbsolutePath() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());

                                        } else {
                                            // This is the second fallback, the uncompressed file
                                            // named after foldername under VideoCompressor/Temp in
                                            // filesDir.
                                            file = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", foldername + ".mp4");
                                            if (file.exists()) {
                                                count++;
                                                imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + file.getAbsolutePath() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());

                                            }
                                        }
                                    } else {
                                        // With no foldername, the row id names the file. For
                                        // example, rowid 7 tries
                                        // filesDir/Compressed_Automobile_7.mp4 and then
                                        // VideoCompressor/Temp/Automobile_7.mp4.
                                        file = new File(getFilesDir().getAbsolutePath(), "Compressed_Automobile_" + rowid + ".mp4");

                                        if (file.exists()) {
                                            count++;
                                            imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + file.getAbsolutePath() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());

                                        } else {
                                            file = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "Automobile_" + rowid + ".mp4");
                                            if (file.exists()) {
                                                count++;
                                                imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + file.getAbsolutePath() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else if (value1.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                        for (int k = 0; k < value1.getImages().size(); k++) {
                            if (value1.getImages().get(k).getValidation_rules().getMandatory() == 1 && value1.getImages().get(k).getValue().equalsIgnoreCase("")) {
                                signatureValidflag = true;
                            }
                            // The same rule as for video: empty or "http" values go to the map,
                            // and anything else is treated as a local path.
                            if (value1.getImages().get(k).getValue().equalsIgnoreCase("") || value1.getImages().get(k).getValue().contains("http")) {
                                FieldValuesAuto valuesimage = new FieldValuesAuto();
                                valuesimage.setValue(value1.getImages().get(k).getFieldname());
                                valuesimage.setLongitude(value1.getImages().get(k).getLongitude());
                                valuesimage.setLatitude(value1.getImages().get(k).getLatitude());
                                fieldValuesHashMap.put(value1.getImages().get(k).getId() + "", valuesimage);
                            } else {
                                // Unlike video, signature and document paths are not checked for
                                // existence before they are counted and listed.
                                count++;
                                // Only element_type "signature" is tagged "signature". Any other
                                // element is tagged "image", and both keep the "signature" group
                                // tag.
                                if (value1.getImages().get(k).getElement_type().equalsIgnoreCase("signature")) {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@signature@@@" + value1.getImages().get(k).getValue() + "@@@signature@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                } else {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@image@@@" + value1.getImages().get(k).getValue() + "@@@signature@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                }
                            }
                        }
                    } else if (value1.getBlock_type().equalsIgnoreCase("image_group")) {
                        // image_group ignores value1's own images and walks the whole static
                        // specialImagesArray, using each group's id as the block id. If the screen
                        // has two image_group blocks, every special image is added twice. The
                        // array must be filled before the task runs.
                        for (int k = 0; k < specialImagesArray.size(); k++) {
                            String specialBlockId = specialImagesArray.get(k).getId();
                            for (int l = 0; l < specialImagesArray.get(k).getImages().size(); l++) {
                                // Only this non-gallery image_group branch sets vehicleValidflag.
                                // The gallery branch below skips the mandatory check.
                                if (specialImagesArray.get(k).getImages().get(l).getValidation_rules().getMandatory() == 1 && specialImagesArray.get(k).getImages().get(l).getValue().equalsIgnoreCase("")) {
                                    vehicleValidflag = true;
                                }
                                if (specialImagesArray.get(k).getImages().get(l).getValue().equalsIgnoreCase("") || specialImagesArray.get(k).getImages().get(l).getValue().contains("http")) {
                                    FieldValuesAuto valuesimage = new FieldValuesAuto();
                                    valuesimage.setValue(specialImagesArray.get(k).getImages().get(l).getFieldname());
                                    valuesimage.setLongitude(specialImagesArray.get(k).getImages().get(l).getLongitude());
                                    valuesimage.setLatitude(specialImagesArray.get(k).getImages().get(l).getLatitude());
                                    fieldValuesHashMap.put(specialImagesArray.get(k).getImages().get(l).getId() + "", valuesimage);
                                } else {
                                    count++;
                                    // The group tag is "vehicle" for every entry taken from
                                    // specialImagesArray.
                                    imagesDataList.add(specialBlockId + "@@@" + specialImagesArray.get(k).getImages().get(l).getId() + "@@@image@@@" + specialImagesArray.get(k).getImages().get(l).getValue() + "@@@vehicle@@@" + specialImagesArray.get(k).getImages().get(l).getLatitude() + "@@@" + specialImagesArray.get(k).getImages().get(l).getLongitude() + "@@@" +specialImagesArray.get(k).getImages().get(l).getCapture_time()+ "@@@" + specialImagesArray.get(k).getImages().get(l).getCompressType() + "@@@" + specialImagesArray.get(k).getImages().get(l).getFile_size());
                                }
                            }
                        }
                    } else if (value1.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                        // audio_selfie has no mandatory check and sets no validation flag.
                        for (int k = 0; k < value1.getImages().size(); k++) {
                            if (value1.getImages().get(k).getValue().equalsIgnoreCase("") || value1.getImages().get(k).getValue().contains("http")) {
                                FieldValuesAuto valuesimage = new FieldValuesAuto();
                                valuesimage.setValue(value1.getImages().get(k).getFieldname());
                                valuesimage.setLongitude(value1.getImages().get(k).getLongitude());
                                valuesimage.setLatitude(value1.getImages().get(k).getLatitude());
                                fieldValuesHashMap.put(value1.getImages().get(k).getId() + "", valuesimage);
                            } else {
                                count++;
                                // element_type "audio" is tagged "audio" and anything else
                                // "image". Both carry the "hidden" group tag.
                                if (value1.getImages().get(k).getElement_type().equalsIgnoreCase("audio")) {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@audio@@@" + value1.getImages().get(k).getValue() + "@@@hidden@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                } else {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@image@@@" + value1.getImages().get(k).getValue() + "@@@hidden@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                }
                            }
                        }
                    }
                } else {
                    // The gallery branch repeats the per-block handling, except that the video
                    // file lookup and the image_group validation differ.
                    if (value1.getBlock_type().equalsIgnoreCase("video_group")) {
                        for (int k = 0; k < value1.getImages().size(); k++) {
                            if (value1.getImages().get(k).getValidation_rules().getMandatory() == 1 && value1.getImages().get(k).getValue().equalsIgnoreCase("")) {
                                videoValidflag = true;
                            }
                            if (value1.getImages().get(k).getValue().equalsIgnoreCase("") || value1.getImages().get(k).getValue().contains("http")) {
                                FieldValuesAuto valuesimage = new FieldValuesAuto();
                                valuesimage.setValue(value1.getImages().get(k).getFieldname());
                                valuesimage.setLongitude(value1.getImages().get(k).getLongitude());
                                valuesimage.setLatitude(value1.getImages().get(k).getLatitude());
                                fieldValuesHashMap.put(value1.getImages().get(k).getId() + "", valuesimage);
                            } else {
                                File file = new File(value1.getImages().get(k).getValue());
                                if (file.exists()) {
                                    count++;
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + value1.getImages().get(k).getValue() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                } else {
                                    // In gallery mode the video fallback always uses rowid file
                                    // names and never foldername.
                                    file = new File(getFilesDir().getAbsolutePath(), "Compressed_Automobile_" + rowid + ".mp4");


                                    if (file.exists()) {
                                        count++;
                                        imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + file.getAbsolutePath() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());

                                    } else {
                                        file = new File(getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "Automobile_" + rowid + ".mp4");
                                        if (file.exists()) {
                                            count++;
                                            imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@video@@@" + file.getAbsolutePath() + "@@@video@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());

                                        }
                                    }
                                }
                            }
                        }
                    } else if (value1.getBlock_type().equalsIgnoreCase("signature_docs_group")) {

                        for (int k = 0; k < value1.getImages().size(); k++) {
                            if (value1.getImages().get(k).getValidation_rules().getMandatory() == 1 && value1.getImages().get(k).getValue().equalsIgnoreCase("")) {
                                signatureValidflag = true;
                            }
                            if (value1.getImages().get(k).getValue().equalsIgnoreCase("") || value1.getImages().get(k).getValue().contains("http")) {
                                FieldValuesAuto valuesimage = new FieldValuesAuto();
                                valuesimage.setValue(value1.getImages().get(k).getFieldname());
                                valuesimage.setLongitude(value1.getImages().get(k).getLongitude());
                                valuesimage.setLatitude(value1.getImages().get(k).getLatitude());
                                fieldValuesHashMap.put(value1.getImages().get(k).getId() + "", valuesimage);
                            } else {
                                count++;
                                if (value1.getImages().get(k).getElement_type().equalsIgnoreCase("signature")) {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@signature@@@" + value1.getImages().get(k).getValue() + "@@@signature@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                } else {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@image@@@" + value1.getImages().get(k).getValue() + "@@@signature@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                }
                            }
                        }
                    } else if (value1.getBlock_type().equalsIgnoreCase("image_group")) {

                        // As in the other branch, this walks the static specialImagesArray for
                        // each image_group block, not value1's images.
                        for (int k = 0; k < specialImagesArray.size(); k++) {
                            String specialBlockId = specialImagesArray.get(k).getId();
                            for (int l = 0; l < specialImagesArray.get(k).getImages().size(); l++) {


                                if (specialImagesArray.get(k).getImages().get(l).getValue().equalsIgnoreCase("") || specialImagesArray.get(k).getImages().get(l).getValue().contains("http")) {
                                    FieldValuesAuto valuesimage = new FieldValuesAuto();
                                    valuesimage.setValue(specialImagesArray.get(k).getImages().get(l).getFieldname());
                                    valuesimage.setLongitude(specialImagesArray.get(k).getImages().get(l).getLongitude());
                                    valuesimage.setLatitude(specialImagesArray.get(k).getImages().get(l).getLatitude());
                                    fieldValuesHashMap.put(specialImagesArray.get(k).getImages().get(l).getId() + "", valuesimage);
                                } else {
                                    count++;
                                    imagesDataList.add(specialBlockId + "@@@" + specialImagesArray.get(k).getImages().get(l).getId() + "@@@image@@@" + specialImagesArray.get(k).getImages().get(l).getValue() + "@@@vehicle@@@" + specialImagesArray.get(k).getImages().get(l).getLatitude() + "@@@" + specialImagesArray.get(k).getImages().get(l).getLongitude() + "@@@" + specialImagesArray.get(k).getImages().get(l).getCapture_time() + "@@@" + specialImagesArray.get(k).getImages().get(l).getCompressType() + "@@@" + specialImagesArray.get(k).getImages().get(l).getFile_size());
                                }
                            }
                        }



                    } else if (value1.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                        for (int k = 0; k < value1.getImages().size(); k++) {
                            if (value1.getImages().get(k).getValue().equalsIgnoreCase("") || value1.getImages().get(k).getValue().contains("http")) {
                                FieldValuesAuto valuesimage = new FieldValuesAuto();
                                valuesimage.setValue(value1.getImages().get(k).getFieldname());
                                valuesimage.setLongitude(value1.getImages().get(k).getLongitude());
                                valuesimage.setLatitude(value1.getImages().get(k).getLatitude());
                                fieldValuesHashMap.put(value1.getImages().get(k).getId() + "", valuesimage);
                            } else {
                                count++;
                                if (value1.getImages().get(k).getElement_type().equalsIgnoreCase("audio")) {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@audio@@@" + value1.getImages().get(k).getValue() + "@@@hidden@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                } else {
                                    imagesDataList.add(blockId + "@@@" + value1.getImages().get(k).getId() + "@@@image@@@" + value1.getImages().get(k).getValue() + "@@@hidden@@@" + value1.getImages().get(k).getLatitude() + "@@@" + value1.getImages().get(k).getLongitude() + "@@@" + value1.getImages().get(k).getCapture_time() + "@@@" + value1.getImages().get(k).getCompressType() + "@@@" + value1.getImages().get(k).getFile_size());
                                }
                            }
                        }
                    }
                }
            }

            // This holds one entry per local file found, in block order and then item order within
            // each block.
            return imagesDataList;
        }
    }
}
