package com.meltevel.adroitauto.utils;

import android.app.Activity;

import java.text.SimpleDateFormat;

/**
 * App-wide constants. It is an Activity so that subclasses which are never started (RetrofitClient)
 * can post UI work with runOnUiThread: the instance must be created on the main thread, whose
 * handler then runs the posted work.
 */
public class AppConstants extends Activity {

    /** Unique WorkManager names of the background sync workers (see Utility.serviceParams). */
    public static final String TAG_FOLDER_SYNC_WORKER = "folder_sync_worker";
    public static final String TAG_CASE_SYNC_WORKER = "case_sync_worker";

    /** Set while the chat bot's answer is awaited; input rows take no taps meanwhile. */
    public static boolean isWaitingForBotResponse = false;

    /**
     * Re-formats a server date "dd-MM-yyyy HH:mm:ss" with outPattern, e.g. "dd-MM-yyyy hh:mm a".
     * Returns "" when the date cannot be read.
     */
    public static String getDateByCustomFormat(String serverDate, String outPattern) {
        try {
            return new SimpleDateFormat(outPattern).format(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").parse(serverDate));
        } catch (Exception e) {
            return "";
        }
    }
}
