package com.meltevel.adroitauto.activities;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.meltevel.adroitauto.utils.AudioRecorder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application: keeps the app context for code without one (Pref, default preferences),
 * starts Firebase and holds the one background audio recording of a BGV case screen.
 */
public class MeltevelApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    public static Context app_ctx;

    /** Set while a photo is being taken, so the camera preview is not released meanwhile. */
    public static boolean captureFlag = false;

    private static AudioRecorder audioRecorder;

    @Override
    public void onCreate() {
        super.onCreate();
        app_ctx = getApplicationContext();
        FirebaseApp.initializeApp(this);
    }

    /** Now as "dd-MM-yyyy HH:mm:ss", the form the case dates are stored and sent in. */
    public static String getCurrentTime() {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Records audio for one screen of a BGV case into its case folder. The file name carries the
     * screen, by which the uploader tells the recordings apart. A recording still running is
     * dropped first.
     */
    public static void startAudioRecording(String case_id, String rowid, String screen) {
        stopAudioRecording(0);
        File folder = new File(app_ctx.getFilesDir() + "/BGV/onlineflow/folder_" + rowid);
        folder.mkdirs();
        audioRecorder = new AudioRecorder(app_ctx, new File(folder, screen + "audiorecorder.m4a").getPath(), case_id, rowid, screen);
        audioRecorder.startRecording();
    }

    /** Stops the running recording; save 0 deletes it, any other value stores it with the case. */
    public static void stopAudioRecording(int save) {
        if (audioRecorder != null) {
            audioRecorder.stopRecording(save);
            audioRecorder = null;
        }
    }
}
