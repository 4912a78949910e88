/*
 * Stores a language choice as an integer in the private "launcher" preferences and applies it by
 * changing the locale of the activity's base-context resources. initLocale reads the stored index
 * and passes it to switchLocale. switchLocale applies the matching locale and saves the index
 * back, so each switch is remembered for later reads.
 */
package com.dortaren.android.whalen.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LocaleUtils {

    /**
     * 选择locale
     */
    public static void initLocale(Activity activity) {
        int index = getLocaleIndex(activity);
        switchLocale(activity, index);
    }

    /**
     * 保存locale
     */
    public static void saveLocale(Activity activity, int localeId) {
        SharedPreferences sp = activity.getSharedPreferences("launcher",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("language", localeId);
        // apply writes to disk asynchronously, but the new value is visible to readers of these
        // preferences at once.
        editor.apply();
    }

    /**
     * 获取locale 索引 1为英文  2为spanish
     */
    public static int getLocaleIndex(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("launcher",
                Context.MODE_PRIVATE);
        // Returns -1 when no language has been saved yet.
        return sp.getInt("language", -1);
    }

    /**
     * 切换语言
     */
    public static void switchLocale(Activity activity, int index) {
        // Indexes other than 1 and 2, including the default -1, leave the locale unchanged but are
        // still saved.
        switch (index) {
            case 1:
                switchLocale(activity, Locale.ENGLISH);
                break;
            case 2:
                switchLocale(activity, new Locale("es"));
                break;
        }
        saveLocale(activity, index);
    }

    /**
     * 切换语言
     *
     * @param activity 当前Activity
     * @param locale   选择的语言Locale 如：English
     */
    public static void switchLocale(Activity activity, Locale locale) {
        Resources resources = activity.getBaseContext().getResources();
        Configuration config = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        config.setLocale(locale);
        // Changes the configuration held by these Resources in place, so later lookups through
        // them use the new locale.
        resources.updateConfiguration(config, dm);
    }

    /**
     * 获取当前语言"en", "es"
     */
    public static String getLocaleLanguage(Activity activity) {
        Resources resources = activity.getBaseContext().getResources();
        Configuration config = resources.getConfiguration();
        // Returns the current configuration's language code, for example "en" after index 1 was
        // applied.
        return config.locale.getLanguage();
    }
}
