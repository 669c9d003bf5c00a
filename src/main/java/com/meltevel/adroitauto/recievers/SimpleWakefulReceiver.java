/*
 * When it fires, starts MyService with the start action as a wakeful service, but only if the
 * MyService running flag is unset and the device is below API 26; otherwise nothing is started.
 */
package com.meltevel.adroitauto.recievers;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.meltevel.adroitauto.services.MyService;

public class SimpleWakefulReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {


            if (!MyService.isServiceRunning) {
                Intent myServiceIntent = new Intent(context, MyService.class);
                myServiceIntent.setAction("start");
                String s = "Starting service @ " + SystemClock.elapsedRealtime();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    // startWakefulService holds a wake lock for this intent until
                    // completeWakefulIntent is called with it.
                    startWakefulService(context, myServiceIntent);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
