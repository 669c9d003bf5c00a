package com.meltevel.adroitauto.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltevel.adroitauto.activities.MeltevelApplication;

/**
 * Small string store (e.g. "folder_uri", the download folder the user picked) in the app's own
 * preferences file.
 */
public class SpUtil {

    private static SharedPreferences prefs() {
        return MeltevelApplication.app_ctx.getSharedPreferences("sp_util", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void storeString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}
