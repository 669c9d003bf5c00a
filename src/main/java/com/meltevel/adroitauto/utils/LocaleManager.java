/*
 * Applies the user's chosen language to a Context's resources and keeps that choice in Pref.
 * setLocale reapplies the stored language, while setNewLocale stores a new code first and then
 * applies it, so later setLocale calls pick it up. getLocale reads the active locale back in a way
 * that works before and after API 24.
 */
package com.meltevel.adroitauto.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.StringDef;

import com.meltevel.adroitauto.db.Pref;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

public class LocaleManager {

    public static final String ENGLISH = "en";
    public static final String HINDI = "hi";
    public static final String TAMIL = "tamil";
    public static final String TELUGU = "te";
    public static final String MALAYALAM = "malayalam";
    public static final String KANNADA = "kannada";
    public static final String BENGALI = "bengali";


    public static Context setLocale(Context mContext) {
        return updateResources(mContext, Pref.getIn().getLang());
    }

    /**
     * The language is saved before it is applied, so the stored value changes even if nothing
     * reads the returned Context.
     */
    public static Context setNewLocale(Context mContext, @LocaleDef String language) {
        Pref.getIn().setLang(language);
        return updateResources(mContext, language);
    }

    /**
     * Mutates the configuration of the context's own Resources in place and returns the same
     * Context object, not a new configured one.
     */
    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);

        return context;
    }

    public static Locale getLocale(Resources res) {
        Configuration config = res.getConfiguration();
        // From API 24 the configuration holds a locale list and its first entry is the primary
        // locale; older versions only have the single locale field.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                ? config.getLocales().get(0)
                : config.locale;
    }

    /**
     * The lint check limits setNewLocale arguments to ENGLISH and HINDI; with SOURCE retention
     * nothing of this survives at run time.
     */
    @StringDef({ENGLISH, HINDI})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LocaleDef {
        String[] SUPPORTED_LOCALES = {ENGLISH, HINDI};
    }
}
