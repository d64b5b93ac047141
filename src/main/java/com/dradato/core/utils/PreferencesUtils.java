/*
 * Reads and writes single string values in a private SharedPreferences file chosen by name; each
 * call opens that file itself, so callers share only the file name and the key.
 */
package com.dradato.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in a named private preferences file.
 */
public class PreferencesUtils {

    public static String readPreferences(Context context, String preferencesName, String key, String defaultValue) {
        return context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void savePreferences(Context context, String preferencesName, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply() updates the in-memory values at once and writes the file in the background, so a
        // read right after this call already sees the value.
        editor.apply();
    }
}
