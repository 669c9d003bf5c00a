/*
 * Records mono AAC audio to a file path on a background thread and, when stopped, stores a
 * database row describing the recording. The constructor used decides the row type: the
 * folderName/folderPath constructor leads to a CapturedImages row, and the case_id/rowid
 * constructor leads to a CaseImages row, because the stop methods branch on whether folderName is
 * null. startRecording submits a RecordingRunnable that builds and starts the MediaRecorder while
 * holding the instance lock. Both stop methods are synchronized on that same lock, so a stop that
 * arrives during setup waits for it to finish. A stop acts only while recorder is non-null, then
 * releases and clears it, so any further stop does nothing.
 */
package com.meltevel.adroitauto.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.text.format.DateFormat;

import com.meltevel.adroitauto.camera2.CameraFragmentNew;
import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.CapturedImages;
import com.meltevel.adroitauto.db.models.CaseImages;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AudioRecorder {

    /**
     * filename is the full output path; it is both the MediaRecorder output file and the
     * image_path stored in the saved row.
     */
    String mode,filename,case_id,rowid;
    /**
     * Non-null from setup until a stop or a failed prepare; the stop methods use it as their test
     * for an active recording.
     */
    MediaRecorder recorder;
    Context context;
    /**
     * Handle to the submitted recording task, which both stop methods cancel.
     */
    Future longRunningTaskFuture;
    String folderName,folderPath;

    /**
     * Folder constructor: folderName is non-null here, so stops write a CapturedImages row with
     * folderName as reg_no.
     */
    public AudioRecorder(Context context, String filename, String folderName, String foldrPath) {
        this.filename = filename;
        this.context = context;
        this.folderName = folderName;
        this.folderPath = foldrPath;
    }

    /**
     * Case constructor: folderName stays null, so stops write a CaseImages row keyed by case_id
     * and rowid.
     */
    public AudioRecorder(Context context, String filename, String case_id,String rowid,String mode) {
        this.context = context;
        this.case_id = case_id;
        this.rowid = rowid;
        this.mode = mode;
        this.filename = filename;
    }

    public void startRecording()  {

        // Each call creates its own single-thread executor; calling shutdown right after submit
        // still lets the queued task run, and the thread then ends.
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        longRunningTaskFuture = executorService.submit(new RecordingRunnable());
        executorService.shutdown();

    }


    /**
     * Always keeps the recording: it writes the row, stamped with the current time and
     * LocationUpdates coordinates, before the recorder is released.
     */
    public synchronized void stopRecording() {
        if(recorder!=null) {
            if (folderName!=null){
                CapturedImages image = new CapturedImages();
                image.setCaptured_time(
                        DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString());
                image.setLatitude("" + LocationUpdates.lat);
                image.setLongitude("" + LocationUpdates.lng);
                image.setReg_no(folderName);
                image.setFolder_path(folderPath);
                image.setImage_path(filename);
                image.setUploaded("n");
                image.setSegment_image_name("AUDIO");

                // The existing row for this path is deleted before the insert, so recording again
                // to the same file leaves one row, not two.
                LocalDB.getInstance(context).getDb().meltevelDao().deleteCapturedImageBypath(filename);
                LocalDB.getInstance(context).getDb().meltevelDao().insertCapturedImage(image);
            }
            else {
                // Besides building the row, this branch overwrites the shared static capture time
                // and coordinates on CameraFragmentNew.
                CameraFragmentNew.capturedtime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
                CameraFragmentNew.lat = "" + LocationUpdates.lat;
                CameraFragmentNew.lng = "" + LocationUpdates.lng;

                CaseImages caseImages = new CaseImages();
                caseImages.setCase_id(case_id);
                caseImages.setCase_row_id(rowid);
                caseImages.setLatitude(CameraFragmentNew.lat);
                caseImages.setLongitude(CameraFragmentNew.lng);
                caseImages.setCaptured_time(CameraFragmentNew.capturedtime);
                caseImages.setUploaded("n");
                caseImages.setImage_path(filename);
                caseImages.setImage_tag("Audio");

                // Unlike stopRecording(int), this path inserts through LocalDB without first
                // deleting an earlier row for the same path.
                LocalDB.getInstance(context).insertCaseImages(caseImages);
            }
            if(longRunningTaskFuture!=null)
                longRunningTaskFuture.cancel(true);
            recorder.release();
            recorder = null;
        }
    }


    /**
     * A nonzero save keeps the file and writes its row, and save == 0 deletes the file instead;
     * here the recorder is released before any row is written.
     */
    public synchronized void stopRecording(int save)  {
        if(recorder!=null) {
            if(longRunningTaskFuture!=null)
                longRunningTaskFuture.cancel(true);
            recorder.release();
            recorder = null;
            if(save!= 0){


                if (folderName!=null){
                    CapturedImages image = new CapturedImages();
                    image.setCaptured_time(
                            DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString());
                    image.setLatitude("" + LocationUpdates.lat);
                    image.setLongitude("" + LocationUpdates.lng);
                    image.setReg_no(folderName);
                    image.setFolder_path(folderPath);
                    image.setImage_path(filename);
                    image.setUploaded("n");
                    image.setSegment_image_name("AUDIO");

                    LocalDB.getInstance(context).getDb().meltevelDao().deleteCapturedImageBypath(filename);
                    LocalDB.getInstance(context).getDb().meltevelDao().insertCapturedImage(image);
                }
                else {
                    CameraFragmentNew.capturedtime = DateFormat.format("dd-MM-yyyy HH:mm:ss", new Date()).toString();
                    CameraFragmentNew.lat = "" + LocationUpdates.lat;
                    CameraFragmentNew.lng = "" + LocationUpdates.lng;

                    CaseImages caseImages = new CaseImages();
                    caseImages.setCase_id(case_id);
                    caseImages.setCase_row_id(rowid);
                    caseImages.setLatitude(CameraFragmentNew.lat);
                    caseImages.setLongitude(CameraFragmentNew.lng);
                    caseImages.setCaptured_time(CameraFragmentNew.capturedtime);
                    caseImages.setUploaded("n");
                    caseImages.setImage_path(filename);
                    caseImages.setImage_tag("Audio");

                    LocalDB.getInstance(context).getDb().meltevelDao().deleteCaseImagesBypath(filename);
                    LocalDB.getInstance(context).getDb().meltevelDao().insertCaseImages(caseImages);
                }
            }
            else if(new File(filename).exists()){
                new File(filename).delete();
            }


        }
    }

    /**
     * Runs on the executor thread and holds the AudioRecorder lock for the whole setup, so a
     * concurrent stop cannot release a half-configured recorder.
     */
    private class RecordingRunnable implements Runnable {

        @Override
        public void run(){
            synchronized (AudioRecorder.this) {
            // Any earlier file at this path is removed first, so the new recording does not start
            // on top of old data.
            if(new File(filename).exists())
                new File(filename).delete();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            recorder.setOutputFile(filename);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioChannels(1);
            // Caps output at 100,000,000 bytes; reaching it raises
            // MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED in the listener below.
            recorder.setMaxFileSize(100000000);

            try
            {
                // These calls sit in their own try block, so a failure is printed and reported to
                // Crashlytics and setup carries on.
                recorder.setAudioSamplingRate(44100);
                recorder.setAudioEncodingBitRate(192000);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    new StringBuilder().append("size:").append(what);

                    // Reaching the size cap calls stopRecording(1), which keeps the file and
                    // writes its row.
                    if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED){
                        {
                            try {
                                stopRecording(1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }
            });
            try {
                // If prepare fails, the recorder is released and set to null, so later stop calls
                // find nothing to stop and write no row.
                recorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
                return;
            }

            recorder.start();
            }
        }
    }
}
