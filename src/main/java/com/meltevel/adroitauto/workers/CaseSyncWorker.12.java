package com.meltevel.adroitauto.workers;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;
import androidx.work.Worker;

import com.meltevel.adroitauto.R;
import com.meltevel.adroitauto.model.casevalues.FieldValues;
import com.meltevel.adroitauto.model.casevalues.FieldValuesAuto;
import com.meltevel.adroitauto.model.imagedata.Groups;
import com.meltevel.adroitauto.model.imagedata.Screen_3;
import com.meltevel.adroitauto.model.imagedata.Values;
import com.meltevel.adroitauto.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CaseSyncWorker extends Worker {

  /**
   * Static, so shared by every worker instance in the process.
   */
  public static boolean mRunning = false;


  public static boolean isServiceRunning = false;

  private Context mContext;
  String case_id = "";
  String template_data = "";
  String field_values = "";

  public boolean videoValidflag = false, vehicleValidflag = false, signatureValidflag = false;
  int count, rowid, inc;

  ArrayList<String> imagesDataList = new ArrayList<>();
  HashMap<String, Object> fieldValuesHashMap = new HashMap<String, Object>();

  static int id = 1;
  public static ArrayList<Groups> specialImagesArray;


  /**
   * This task is a non-static inner class that writes the worker's fields directly. Two tasks
   * running on one worker would share the same list, map and flags.
   */
  public class UploadBGVImageTask extends AsyncTask<Screen_3, Integer, ArrayList<String>> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // This runs on the main thread before doInBackground, so each run starts with no
      // missing-item flags; count is not reset.
      videoValidflag = false;
      vehicleValidflag = false;
      signatureValidflag = false;
      inc = 0;
    }

    /**
     * Collects the local files of the screen to upload and records the fields without a local file.
     */
    @Override
    protected ArrayList<String> doInBackground(Screen_3... params) {
      Screen_3 screen3 = params[0];
      // Only the upload list is cleared on each run; fieldValuesHashMap and count keep what
      // earlier runs added.
      imagesDataList.clear();

      for (int elements = 0; elements < screen3.getValues().size(); elements++) {
        String fieldid = screen3.getValues().get(elements).getId();
        Values values = screen3.getValues().get(elements);


        if (values.getBlock_type().equalsIgnoreCase("video_group")) {

          for (int i = 0; i < values.getImages().size(); i++) {
            // getValue() and getValidation_rules() must be non-null here; a null throws on the
            // background thread.
            if ((values.getImages().get(i).getValidation_rules().getMandatory() == 1) && values.getImages().get(i).getValue().equalsIgnoreCase("")) {
              videoValidflag = true;
            }

            // Empty values and values containing "http" anywhere go to the else branch. That
            // branch records the field name and location in fieldValuesHashMap, keyed by element
            // id, instead of queueing a file.
            if (!(values.getImages().get(i).getValue().equalsIgnoreCase("")) && !(values.getImages().get(i).getValue().contains("http"))) {
              File vfile = new File(values.getImages().get(i).getValue());
              if (vfile.exists()) {
                {
                  count++;
                  // Each record is ten fields joined by "@@@": block id, element id, kind, local
                  // path, tag, latitude, longitude, capture time, compress type and file size. For
                  // example, "7@@@21@@@video@@@/files/a.mp4@@@video@@@12.9@@@77.6@@@..." is one
                  // record. A path that contains "@@@" would shift every later field.
                  String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@video@@@" + values.getImages().get(i).getValue() + "@@@video@@@" + values.getImages().get(i).getLatitude() + "@@@" +
                          values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" + values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                  imagesDataList.add(filename);
                }
              } else {

                // Fall back to the compressed copy, then to the compressor's temp file
                File compressedImageFile = new File(mContext.getFilesDir().getAbsolutePath(), "Compressed_BGV_" + rowid + ".mp4");
                if (compressedImageFile.exists()) {
                  count++;
                  String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@video@@@" + compressedImageFile.getAbsolutePath() + "@@@video@@@" + values.getImages().get(i).getLatitude() + "@@@" +
                          values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" + values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                  imagesDataList.add(filename);

                } else {
                  File InputFile = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "VideoCompressor/Temp/", "BGV_" + rowid + ".mp4");
                  if (InputFile.exists()) {
                    count++;
                    String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@video@@@" + InputFile.getAbsolutePath() + "@@@video@@@" + values.getImages().get(i).getLatitude() + "@@@" +
                            values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" + values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                    imagesDataList.add(filename);
                  }
                }

              }
            } else {
              FieldValues objfieldValues = new FieldValues();
              objfieldValues.setValue(values.getImages().get(i).getFieldname());
              objfieldValues.setLongitude(values.getImages().get(i).getLongitude());
              objfieldValues.setLatitude(values.getImages().get(i).getLatitude());

              fieldValuesHashMap.put(values.getImages().get(i).getId() + "", objfieldValues);
            }

          }

        } else if (values.getBlock_type().equalsIgnoreCase("signature_docs_group")) {
          for (int i = 0; i < values.getImages().size(); i++) {
            if ((values.getImages().get(i).getValidation_rules().getMandatory() == 1) && values.getImages().get(i).getValue().equalsIgnoreCase("")) {
              signatureValidflag = true;
            }

            // Unlike the video group, this group does not check that the local file exists, so
            // count rises for any value that is non-empty and has no "http".
            if (!(values.getImages().get(i).getValue().equalsIgnoreCase("")) && !(values.getImages().get(i).getValue().contains("http"))) {
              count++;
              if (values.getImages().get(i).getElement_type().equalsIgnoreCase("signature")) {
                String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@signature@@@" + values.getImages().get(i).getValue() + "@@@signature@@@" + values.getImages().get(i).getLatitude() + "@@@" +
                        values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" + values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                imagesDataList.add(filename);
              } else {
                // Non-signature elements get the kind "image" but keep the "signature" tag.
                String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@image@@@" + values.getImages().get(i).getValue() + "@@@signature@@@" + values.getImages().get(i).getLatitude() + "@@@" +
                        values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" + values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                imagesDataList.add(filename);
              }

            } else {
              FieldValues objfieldValues = new FieldValues();
              objfieldValues.setValue(values.getImages().get(i).getFieldname());
              objfieldValues.setLongitude(values.getImages().get(i).getLongitude());
              objfieldValues.setLatitude(values.getImages().get(i).getLatitude());
              fieldValuesHashMap.put(values.getImages().get(i).getId() + "", objfieldValues);
            }
          }

        } else if (values.getBlock_type().equalsIgnoreCase("image_group")) {

          // This branch reads the static specialImagesArray instead of this block's images. Its
          // records carry the group id from that array rather than fieldid. If the array is null,
          // nothing is queued and vehicleValidflag stays false.
          if (specialImagesArray != null) {
            for (int imageGroup = 0; imageGroup < specialImagesArray.size(); imageGroup++) {
              String specialid = specialImagesArray.get(imageGroup).getId();

              for (int ima = 0; ima < specialImagesArray.get(imageGroup).getImages().size(); ima++) {
                if ((specialImagesArray.get(imageGroup).getImages().get(ima).getValidation_rules().getMandatory() == 1) &&
                        specialImagesArray.get(imageGroup).getImages().get(ima).getValue().equalsIgnoreCase("")) {
                  vehicleValidflag = true;
                }

                if (!(specialImagesArray.get(imageGroup).getImages().get(ima).getValue().equalsIgnoreCase("")) && !(specialImagesArray.get(imageGroup).getImages().get(ima).getValue().contains("http"))) {
                  count++;

                  String filename = specialid + "@@@" + specialImagesArray.get(imageGroup).getImages().get(ima).getId() + "@@@image@@@" +
                          specialImagesArray.get(imageGroup).getImages().get(ima).getValue() + "@@@vehicle@@@" +
                          specialImagesArray.get(imageGroup).getImages().get(ima).getLatitude() + "@@@" +
                          specialImagesArray.get(imageGroup).getImages().get(ima).getLongitude() + "@@@" +
                          specialImagesArray.get(imageGroup).getImages().get(ima).getCapture_time() + "@@@" +
                          specialImagesArray.get(imageGroup).getImages().get(ima).getCompressType() + "@@@" +
                          specialImagesArray.get(imageGroup).getImages().get(ima).getFile_size();
                  imagesDataList.add(filename);

                } else {
                  FieldValues objfieldValues = new FieldValues();
                  objfieldValues.setValue(specialImagesArray.get(imageGroup).getImages().get(ima).getFieldname());
                  objfieldValues.setLongitude(specialImagesArray.get(imageGroup).getImages().get(ima).getLongitude());
                  objfieldValues.setLatitude(specialImagesArray.get(imageGroup).getImages().get(ima).getLatitude());
                  fieldValuesHashMap.put(specialImagesArray.get(imageGroup).getImages().get(ima).getId() + "", objfieldValues);

                }
              }
            }
          }

        } else if (values.getBlock_type().equalsIgnoreCase("audio_selfie")) {

          // This group has no mandatory check, so a missing audio or selfie never blocks the sync.
          // Fields that are not queued are stored as FieldValuesAuto.
          for (int i = 0; i < values.getImages().size(); i++) {

            if (!(values.getImages().get(i).getValue().equalsIgnoreCase("")) && !(values.getImages().get(i).getValue().contains("http"))) {
              count++;
              if (values.getImages().get(i).getElement_type().equalsIgnoreCase("audio")) {
                String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@audio@@@" + values.getImages().get(i).getValue() + "@@@hidden@@@"
                        + values.getImages().get(i).getLatitude() + "@@@" +
                        values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" +
                        values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                imagesDataList.add(filename);
              } else {
                String filename = fieldid + "@@@" + values.getImages().get(i).getId() + "@@@image@@@" + values.getImages().get(i).getValue()
                        + "@@@hidden@@@" + values.getImages().get(i).getLatitude() + "@@@" +
                        values.getImages().get(i).getLongitude() + "@@@" + values.getImages().get(i).getCapture_time() + "@@@" +
                        values.getImages().get(i).getCompressType() + "@@@" + values.getImages().get(i).getFile_size();
                imagesDataList.add(filename);
              }

            } else {
              FieldValuesAuto objfieldValues = new FieldValuesAuto();
              objfieldValues.setValue(values.getImages().get(i).getFieldname());
              objfieldValues.setLongitude(values.getImages().get(i).getLongitude());
              objfieldValues.setLatitude(values.getImages().get(i).getLatitude());

              fieldValuesHashMap.put(values.getImages().get(i).getId() + "", objfieldValues);
            }

          }

        }

      }

      return imagesDataList;

    }

    /**
     * After completing background task
     **/
    @Override
    protected void onPostExecute(final ArrayList<String> result) {
      super.onPostExecute(result);

      // The flags are checked in a fixed order, so at most one message shows. Any missing
      // mandatory item stops both the upload and the status update.
      if (videoValidflag) {
        Toast.makeText(mContext, mContext.getString(R.string.myservice_capture_video), Toast.LENGTH_SHORT).show();
      } else if (vehicleValidflag) {
        Toast.makeText(mContext, mContext.getString(R.string.myservice_capture_img), Toast.LENGTH_SHORT).show();
      } else if (signatureValidflag) {
        Toast.makeText(mContext, mContext.getString(R.string.myservice_capture_signature), Toast.LENGTH_SHORT).show();
      } else {
        if (Utility.checkInternetConnection(mContext)) {
          if (result.size() > 0) {
            // Only the first queued record is handed to bgvApiCall; the rest of result is not
            // passed on here.
            bgvApiCall(result.get(0));

          } else {
            template_data = finalTemplateCreation();
            updateBGVCaseScreen(mContext, "5", field_values, template_data, case_id, false, false, false, true);
          }

        } else {
          // The running flags are cleared only on this offline path. Status "4" is sent here, and
          // "5" when online with nothing to upload.
          mRunning = false;
          isServiceRunning = false;
          template_data = finalTemplateCreation();
          updateBGVCaseScreen(mContext, "4", field_values, template_data, case_id, false, false, true, true);

        }

      }
    }

  }
}
