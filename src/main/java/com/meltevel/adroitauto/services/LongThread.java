package com.meltevel.adroitauto.services;

import android.content.Context;
import android.os.Handler;

import com.meltevel.adroitauto.db.LocalDB;
import com.meltevel.adroitauto.db.models.FeatureIcon;
import com.meltevel.adroitauto.db.models.FeatureIcons;
import com.meltevel.adroitauto.utils.Utility;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Downloads one feature icon and stores it in the local DB. It reports to the handler with
 * threadNo as the message's what value.
 */
public class LongThread  implements Runnable {
    public static final String TAG = "LongThread";
    int threadNo;
    Handler handler;
    FeatureIcon featureIcon;
    Context context;
    int from;

    public LongThread(int threadNo, FeatureIcon featureIcon, int from, Context context, Handler handler) {
        this.threadNo = threadNo;
        this.handler = handler;
        this.featureIcon = featureIcon;
        this.from = from;
        this.context = context;
    }

    /**
     * Leaves handler, context and featureIcon null. run and sendMessage need them set, so this
     * instance is not usable as it stands.
     */
    public LongThread() {

    }

    @Override
    public void run() {
        "Starting Thread : ".concat("" + threadNo);
        // Connectivity is checked here and again inside getBitmap. If it drops in between, the
        // handler receives "no internet" and then "Thread Completed".
        if (Utility.checkInternetConnection(context)) {
            getBitmap(featureIcon);
            // Sent even when the download failed, because getBitmap catches its own exceptions.
            sendMessage(threadNo, "Thread Completed");
        } else {
            sendMessage(threadNo, "no internet");
        }
        "Thread Completed ".concat("" + threadNo);
    }

    public void sendMessage(int what, String response) {
        handler.obtainMessage(what, response).sendToTarget();
    }

    public void getBitmap(final FeatureIcon featureIcon) {

        try {
            if (Utility.checkInternetConnection(context)) {
                HttpURLConnection conn;
                InputStream input;
                URL url = new URL(featureIcon.getValue());
                conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                // The User-Agent is "cartrade" followed by today's date as day, month and
                // four-digit year, formatted in the device locale.
                conn.setRequestProperty("User-Agent", "cartrade" + new SimpleDateFormat("ddMMyyyy", Locale.getDefault()).format(new Date()));
                conn.setRequestProperty("Connection", "Close");
                conn.setDoInput(true);
                conn.connect();
                input = conn.getInputStream();
                try {
                    byte[] byteData = null;
                    byteData = toByteArray(input);
                    "icon".concat("" + byteData.length);
                    FeatureIcons featureIcons = new FeatureIcons();
                    featureIcons.setImageurl(featureIcon.getValue());
                    featureIcons.setImage(byteData);
                    featureIcons.setFromscreen("sync");
                    // from == 1 stores the icon as "overlay"; any other value stores it as "preview".
                    featureIcons.setType(from == 1 ? "overlay" : "preview");
                    featureIcons.setIcon_id("" + featureIcon.getId());
                    LocalDB.getInstance(context).getDb().meltevelDao().insertFeatureIcons(featureIcons);
                } finally {
                    // The stream is closed and the connection released whether or not the read and
                    // insert succeed.
                    if (input != null) {
                        input.close();
                    }
                    conn.disconnect();
                }
            } else {
                // Going offline shuts down the whole shared IconSyncService executor, which also
                // cancels the other queued icon downloads.
                if (IconSyncService.executor != null) {
                    IconSyncService.executor.shutdownNow();
                }
                sendMessage(threadNo, "no internet");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads until end of stream in 1 KB chunks and returns everything read; an empty stream gives
     * a zero-length array. The caller closes the stream.
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            os.write(buffer, 0, len);
        }
        return os.toByteArray();
    }
}
