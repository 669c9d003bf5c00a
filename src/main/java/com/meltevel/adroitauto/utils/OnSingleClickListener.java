package com.meltevel.adroitauto.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Ignores a click that comes within 800 ms of the previous one, measured with uptimeMillis, so a
 * double tap runs onSingleClick once.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    // the minimum interval milliseconds between two clicks
    private static final long MIN_CLICK_INTERVAL = 800;
    private long mLastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // Updated even for ignored clicks. Taps every 500 ms therefore stay ignored after the
        // first one.
        mLastClickTime = currentClickTime;
        // ignore this click if the click time is too short
        if (elapsedTime <= MIN_CLICK_INTERVAL) {
            return;
        }
        onSingleClick(v);
    }

}
