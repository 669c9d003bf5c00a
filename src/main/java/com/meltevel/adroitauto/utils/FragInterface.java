/*
 * Callback through which a fragment receives the request code, result code and data Intent of an
 * activity result.
 */
package com.meltevel.adroitauto.utils;

import android.content.Intent;

public interface FragInterface {

    void onActivityresultFragment(int requestCode, int resultCode, Intent data);
}
