/*
 * Stores and reads a single ad flag in the default shared preferences; enableAds writes it
 * asynchronously with apply, and areAdsEnabled reports true until a false value has been stored.
 */
package de.bridarix.vierhinweiseeinort;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHandler {

    public static void enableAds(Context pContext, boolean enable) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        SharedPreferences.Editor edit = preferences.edit();
        edit.putBoolean("ENABLE_APP_ADS", enable);
        edit.apply();
    }

    public static boolean areAdsEnabled(Context pContext) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(pContext);
        return preferences.getBoolean("ENABLE_APP_ADS", true);
    }
}
