package com.meltevel.adroitauto.workers;
import android.content.Context;
import android.os.AsyncTask;
import androidx.work.Worker;
import com.meltevel.adroitauto.model.casevalues.FieldValuesAuto;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.model.imagedata.Values;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds what UploadImageTask fills in: upload entries, field values for elements with nothing to
 * upload, a running count and per-category mandatory flags.
 */
public class CaseSyncWorker extends Worker {
    /**
     * Static, so every worker and task shares the same groups. It must be set before any screen
     * with an image_group block is processed.
     */
    public static ArrayList<Groups> specialImagesArray;
    /**
     * These three flags are set to true only when a mandatory element in the matching block type
     * has an empty value.
     */
    public boolean signatureValidflag;
    public boolean vehicleValidflag;
    public boolean videoValidflag;
    static int id = 1;
    ArrayList<String> imagesDataList = new ArrayList<>();
    HashMap<String, Object> fieldValuesHashMap = new HashMap<>();
    int count;
    String cam_type = "";
    /**
     * A null or empty value makes the video lookup fall back to rowid-based file names.
     */
    String foldername = "";
    int rowid;
    /**
     * Supplies the files directory for the compressed and temp video lookups. It must be set
     * before a video element whose recorded file is missing is processed.
     */
    private Context mContext;

    // Walks a screen's value blocks and collects media entries, validation flags and field values.
    public class UploadImageTask extends AsyncTask<Screen_3, Integer, ArrayList<String>> {

        String cam_type;

        /**
         * Sorts every element of the screen's known block types into an upload entry or a field
         * value. Block types that match none of the four names are skipped.
         */
        @Override
        protected ArrayList<String> doInBackground(Screen_3... arg0) {

            // Only the first screen is read; extra arguments are ignored, and a call with no
            // arguments throws.
            Screen_3 screen = arg0[0];
            // The returned list is this same worker field, so a later run empties a list that an
            // earlier caller may still hold.
            imagesDataList.clear();

            for (int j = 0; j < screen.getValues().size(); j++) {
                String valueid = screen.getValues().get(j).getId();
                Values value = screen.getValues().get(j);
                // This reads the task's own cam_type field, which shadows the worker's field of
                // the same name, so it must be set before execute; a null value makes this call
                // throw. "gallery" in any letter case selects the second branch. That branch's
                // video lookup ignores foldername, and its image_group walk never sets
                // vehicleValidflag.
                if (!cam_type.equalsIgnoreCase("gallery")) {

                    if (value.getBlock_type().equalsIgnoreCase("video_group")) {
                        for (int a = 0; a < value.getImages().size(); a++) {
                            // Only an empty mandatory element sets the flag; a value holding a
                            // link counts as present. The flag is only ever set to true here,
                            // never reset.
                            if (value.getImages().get(a).getValidation_rules().getMandatory() == 1 && value.getImages().get(a).getValue().equalsIgnoreCase("")) {
                                videoValidflag = true;
                            }
                            // An empty value, or one containing "http" anywhere and not only as a
                            // prefix, has nothing to upload. Such elements go to
                            // fieldValuesHashMap instead of the list.
                            if (!(value.getImages().get(a).getValue().equalsIgnoreCase("") || value.getImages().get(a).getValue().contains("http"))) {
                                File file = new File(value.getImages().get(a).getValue());
                                if (file.exists()) {
                                    // count rises once per queued entry and is never reset here.
                                    // The list is cleared on each run, so after more than one run
                                    // count can exceed the list size.
                                    count++;
                                    // Each entry is ten fields joined by "@@@": group id, element
                                    // id, media kind, path, category, latitude, longitude, capture
                                    // time, compress type and file size. For example, group "5",
                                    // element 12 and a local clip give
                                    // "5@@@12@@@video@@@/data/a.mp4@@@video@@@" followed by the
                                    // last five fields. A field that itself contains "@@@" would
                                    // break that field count.
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + value.getImages().get(a).getValue() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                } else {
                                    // When the recorded file no longer exists, the first fallback
                                    // is a compressed copy named after foldername, and the second
                                    // is the compressor's temp file. If neither exists, the
                                    // element is dropped: no entry, no count and no field value.
                                    if (foldername != null && !foldername.equalsIgnoreCase("")) {
                                        File output = null;
                                        File dir = new File(mContext.getFilesDir().getAbsolutePath());
                                        String filepath = "Compressed_" + foldername + ".mp4";
                                        // The entry points at the substitute file but keeps the
                                        // element's own location, capture time, compress type and
                                        // file size.
                                        output = new File(dir, filepath);
                                        if (output.exists()) {
                                            count++;
                                            imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + output.getAbsolutePath() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                        } else {

                                            File locVideo = null;
                                            // Second choice:
                                            // "VideoCompressor/Temp/<foldername>.mp4" under the
                                            // files directory.
                                            File direct = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/");
                                            String direcoryName = foldername;
                                            String praname = direcoryName + ".mp4";
                                            locVideo = new File(direct, praname);
                                            if (locVideo.exists()) {
                                                count++;
                                                imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + locVideo.getAbsolutePath() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                            }

                                        }
                                    } else {
                                        File output = null;
                                        File dir = new File(mContext.getFilesDir().getAbsolutePath());
                                        // Without a folder name, the file names come from the row
                                        // id. For example, rowid 7 looks first for
                                        // "Compressed_Automobile_7.mp4" in the files directory,
                                        // then for "VideoCompressor/Temp/Automobile_7.mp4".
                                        String filepath = "Compressed_Automobile_" + rowid + ".mp4";
                                        output = new File(dir, filepath);
                                        if (output.exists()) {
                                            count++;
                                            imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + output.getAbsolutePath() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                        } else {

                                            File locVideo = null;
                                            File direct = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/");
                                            String direcoryName = "Automobile_" + rowid;
                                            String praname = direcoryName + ".mp4";
                                            locVideo = new File(direct, praname);
                                            if (locVideo.exists()) {
                                                count++;
                                                imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + locVideo.getAbsolutePath() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                            }

                                        }
                                    }
                                }
                            } else {
                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(value.getImages().get(a).getFieldname());
                                fieldValues.setLongitude(value.getImages().get(a).getLongitude());
                                fieldValues.setLatitude(value.getImages().get(a).getLatitude());
                                // The key is the element id as a string, so a later element with
                                // the same id overwrites the earlier one. The map is never cleared
                                // here, so it gathers values across runs.
                                fieldValuesHashMap.put("" + value.getImages().get(a).getId(), fieldValues);
                            }
                        }
                    } else if (value.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                        for (int a = 0; a < value.getImages().size(); a++) {
                            if (value.getImages().get(a).getValidation_rules().getMandatory() == 1 && value.getImages().get(a).getValue().equalsIgnoreCase("")) {
                                signatureValidflag = true;
                            }
                            if (!(value.getImages().get(a).getValue().equalsIgnoreCase("") || value.getImages().get(a).getValue().contains("http"))) {

                                count++;
                                // Signature elements get the kind "signature" and other documents
                                // get "image"; both use the category "signature".
                                if (value.getImages().get(a).getElement_type().equalsIgnoreCase("signature")) {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@signature" + "@@@" + value.getImages().get(a).getValue() + "@@@signature@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                } else {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@image@@@" + value.getImages().get(a).getValue() + "@@@signature@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                }
                            } else {
                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(value.getImages().get(a).getFieldname());
                                fieldValues.setLongitude(value.getImages().get(a).getLongitude());
                                fieldValues.setLatitude(value.getImages().get(a).getLatitude());
                                fieldValuesHashMap.put("" + value.getImages().get(a).getId(), fieldValues);
                            }
                        }
                    } else if (value.getBlock_type().equalsIgnoreCase("image_group")) {
                        // This walks the static specialImagesArray, not this block's own images,
                        // and keys each entry by the special group's id instead of valueid. Each
                        // image_group block on the screen walks the whole array again, so two such
                        // blocks queue every vehicle image twice.
                        for (int b = 0; b < specialImagesArray.size(); b++) {
                            String Carval = specialImagesArray.get(b).getId();
                            for (int c = 0; c < specialImagesArray.get(b).getImages().size(); c++) {
                                if (specialImagesArray.get(b).getImages().get(c).getValidation_rules().getMandatory() == 1 && specialImagesArray.get(b).getImages().get(c).getValue().equalsIgnoreCase("")) {
                                    vehicleValidflag = true;
                                }
                                if (!(specialImagesArray.get(b).getImages().get(c).getValue().equalsIgnoreCase("") || specialImagesArray.get(b).getImages().get(c).getValue().contains("http"))) {
                                    count++;
                                    imagesDataList.add(Carval + "@@@" + specialImagesArray.get(b).getImages().get(c).getId() + "@@@image@@@" + specialImagesArray.get(b).getImages().get(c).getValue() + "@@@vehicle" + "@@@" + specialImagesArray.get(b).getImages().get(c).getLatitude() + "@@@" + specialImagesArray.get(b).getImages().get(c).getLongitude() + "@@@" + specialImagesArray.get(b).getImages().get(c).getCapture_time() + "@@@" + specialImagesArray.get(b).getImages().get(c).getCompressType() + "@@@" + specialImagesArray.get(b).getImages().get(c).getFile_size());
                                } else {
                                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                                    fieldValues.setValue(specialImagesArray.get(b).getImages().get(c).getFieldname());
                                    fieldValues.setLongitude(specialImagesArray.get(b).getImages().get(c).getLongitude());
                                    fieldValues.setLatitude(specialImagesArray.get(b).getImages().get(c).getLatitude());
                                    fieldValuesHashMap.put("" + specialImagesArray.get(b).getImages().get(c).getId(), fieldValues);
                                }
                            }
                        }
                    } else if (value.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                        // audio_selfie elements get no mandatory check, so no flag tracks them.
                        // Their category is always "hidden", and the kind is "audio" for audio
                        // elements and "image" for everything else.
                        for (int a = 0; a < value.getImages().size(); a++) {
                            if (!(value.getImages().get(a).getValue().equalsIgnoreCase("") || value.getImages().get(a).getValue().contains("http"))) {
                                count++;
                                if (value.getImages().get(a).getElement_type().equalsIgnoreCase("audio")) {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@audio@@@" + value.getImages().get(a).getValue() + "@@@hidden@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                } else {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@image@@@" + value.getImages().get(a).getValue() + "@@@hidden@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                }

                            } else {
                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(value.getImages().get(a).getFieldname());
                                fieldValues.setLongitude(value.getImages().get(a).getLongitude());
                                fieldValues.setLatitude(value.getImages().get(a).getLatitude());
                                fieldValuesHashMap.put("" + value.getImages().get(a).getId(), fieldValues);
                            }
                        }
                    }
                } else {

                    if (value.getBlock_type().equalsIgnoreCase("video_group")) {
                        for (int a = 0; a < value.getImages().size(); a++) {
                            if (value.getImages().get(a).getValidation_rules().getMandatory() == 1 && value.getImages().get(a).getValue().equalsIgnoreCase("")) {
                                videoValidflag = true;
                            }
                            if (!(value.getImages().get(a).getValue().equalsIgnoreCase("") || value.getImages().get(a).getValue().contains("http"))) {
                                File file = new File(value.getImages().get(a).getValue());
                                if (file.exists()) {
                                    count++;
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + value.getImages().get(a).getValue() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                } else {
                                    // In gallery mode foldername is never consulted, so only the
                                    // rowid-based names are tried.
                                    File output = null;
                                    File dir = new File(mContext.getFilesDir().getAbsolutePath());
                                    String filepath = "Compressed_Automobile_" + rowid + ".mp4";
                                    output = new File(dir, filepath);
                                    if (output.exists()) {
                                        count++;
                                        imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + output.getAbsolutePath() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                    } else {

                                        File locVideo = null;
                                        File direct = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/");
                                        String direcoryName = "Automobile_" + rowid;
                                        String praname = direcoryName + ".mp4";
                                        locVideo = new File(direct, praname);
                                        if (locVideo.exists()) {
                                            count++;
                                            imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@video@@@" + locVideo.getAbsolutePath() + "@@@video@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                        }

                                    }
                                }
                            } else {
                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(value.getImages().get(a).getFieldname());
                                fieldValues.setLongitude(value.getImages().get(a).getLongitude());
                                fieldValues.setLatitude(value.getImages().get(a).getLatitude());
                                fieldValuesHashMap.put("" + value.getImages().get(a).getId(), fieldValues);
                            }
                        }
                    } else if (value.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
                        for (int a = 0; a < value.getImages().size(); a++) {
                            if (value.getImages().get(a).getValidation_rules().getMandatory() == 1 && value.getImages().get(a).getValue().equalsIgnoreCase("")) {
                                signatureValidflag = true;
                            }
                            if (!(value.getImages().get(a).getValue().equalsIgnoreCase("") || value.getImages().get(a).getValue().contains("http"))) {

                                count++;
                                if (value.getImages().get(a).getElement_type().equalsIgnoreCase("signature")) {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@signature" + "@@@" + value.getImages().get(a).getValue() + "@@@signature@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                } else {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@image@@@" + value.getImages().get(a).getValue() + "@@@signature@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                }
                            } else {
                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(value.getImages().get(a).getFieldname());
                                fieldValues.setLongitude(value.getImages().get(a).getLongitude());
                                fieldValues.setLatitude(value.getImages().get(a).getLatitude());
                                fieldValuesHashMap.put("" + value.getImages().get(a).getId(), fieldValues);
                            }
                        }
                    } else if (value.getBlock_type().equalsIgnoreCase("image_group")) {
                        for (int b = 0; b < specialImagesArray.size(); b++) {
                            String Carval = specialImagesArray.get(b).getId();
                            for (int c = 0; c < specialImagesArray.get(b).getImages().size(); c++) {
                                // Unlike the non-gallery walk, this one sets no mandatory flag, so
                                // vehicleValidflag stays as it was.
                                if (!(specialImagesArray.get(b).getImages().get(c).getValue().equalsIgnoreCase("") || specialImagesArray.get(b).getImages().get(c).getValue().contains("http"))) {
                                    count++;
                                    imagesDataList.add(Carval + "@@@" + specialImagesArray.get(b).getImages().get(c).getId() + "@@@image@@@" + specialImagesArray.get(b).getImages().get(c).getValue() + "@@@vehicle" + "@@@" + specialImagesArray.get(b).getImages().get(c).getLatitude() + "@@@" + specialImagesArray.get(b).getImages().get(c).getLongitude() + "@@@" + specialImagesArray.get(b).getImages().get(c).getCapture_time() + "@@@" + specialImagesArray.get(b).getImages().get(c).getCompressType() + "@@@" + specialImagesArray.get(b).getImages().get(c).getFile_size());
                                } else {
                                    FieldValuesAuto fieldValues = new FieldValuesAuto();
                                    fieldValues.setValue(specialImagesArray.get(b).getImages().get(c).getFieldname());
                                    fieldValues.setLongitude(specialImagesArray.get(b).getImages().get(c).getLongitude());
                                    fieldValues.setLatitude(specialImagesArray.get(b).getImages().get(c).getLatitude());
                                    fieldValuesHashMap.put("" + specialImagesArray.get(b).getImages().get(c).getId(), fieldValues);
                                }
                            }
                        }
                    } else if (value.getBlock_type().equalsIgnoreCase("audio_selfie")) {
                        for (int a = 0; a < value.getImages().size(); a++) {
                            if (!(value.getImages().get(a).getValue().equalsIgnoreCase("") || value.getImages().get(a).getValue().contains("http"))) {
                                count++;
                                if (value.getImages().get(a).getElement_type().equalsIgnoreCase("audio")) {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@audio@@@" + value.getImages().get(a).getValue() + "@@@hidden@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                } else {
                                    imagesDataList.add(valueid + "@@@" + value.getImages().get(a).getId() + "@@@image@@@" + value.getImages().get(a).getValue() + "@@@hidden@@@" + value.getImages().get(a).getLatitude() + "@@@" + value.getImages().get(a).getLongitude() + "@@@" + value.getImages().get(a).getCapture_time() + "@@@" + value.getImages().get(a).getCompressType() + "@@@" + value.getImages().get(a).getFile_size());
                                }

                            } else {
                                FieldValuesAuto fieldValues = new FieldValuesAuto();
                                fieldValues.setValue(value.getImages().get(a).getFieldname());
                                fieldValues.setLongitude(value.getImages().get(a).getLongitude());
                                fieldValues.setLatitude(value.getImages().get(a).getLatitude());
                                fieldValuesHashMap.put("" + value.getImages().get(a).getId(), fieldValues);
                            }
                        }
                    }

                }
            }
            return imagesDataList;
        }
    }
}
