/*
 * Callback fired when payment finishes, given a Context and integer case id.
 */
package com.meltevel.adroitauto.interfaces;

import android.content.Context;

public interface OfflineCasePaymentDone {
    public abstract void onPaymentComplete(Context context, int caseid_int);
}
