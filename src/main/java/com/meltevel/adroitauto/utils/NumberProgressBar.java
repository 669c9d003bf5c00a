package com.meltevel.adroitauto.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served NumberProgressBar (com.daimajia.numberprogressbar:library:1.4) taking the app's
 * OnProgressBarListener: the library reports (current, max), handed on as (percentage, remTime).
 */
public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {

    public NumberProgressBar(Context context) {
        super(context);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressBarListener(final OnProgressBarListener listener) {
        super.setOnProgressBarListener(listener == null ? null : new com.daimajia.numberprogressbar.OnProgressBarListener() {
            @Override
            public void onProgressChange(int current, int max) {
                listener.onProgressChange(current, max);
            }
        });
    }
}
