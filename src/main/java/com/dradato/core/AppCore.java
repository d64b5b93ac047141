package com.dradato.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.dradato.core.di.AppContext;
import com.dradato.core.utils.Utils;

/**
 * Base class for application wide functionality
 */
public class AppCore {

    /**
     * Instance name of this object in AppContext
     */
    public static final String INSTANCE_NAME = "appCore";

    /**
     * Default preferences file name. Every get/set reads this field at call time, so changing it
     * later switches all later reads and writes to a different file.
     */
    protected String preferencesName = "preferences";

    /**
     * Return application wide instance of AppCore
     *
     * @return
     */
    public static AppCore getInstance() {
        return getInstance(AppCore.class);
    }

    /**
     * Generic get methods for app core component
     *
     * @param classToMake
     * @param <T>
     * @return
     */
    public static <T> T getInstance(Class<T> classToMake) {
        // Every lookup uses the same INSTANCE_NAME, whichever class is requested.
        return AppContext.getInstance(INSTANCE_NAME, classToMake);
    }

    /**
     * Setup init method
     */
    public <T extends AppCore> T init(Context context) {
        // empty method to call in order to init app wide class
        return (T) this;
    }

    /**
     * Setup init method
     * @param preferencesName Shared preferences name
     */
    public <T extends AppCore> T init(Context context, String preferencesName) {
        // Call this before any get/set so that values go to this file rather than the default one.
        this.preferencesName = preferencesName;
        return (T) this;
    }

    /**
     * Return application wide shared preferences, based on preferencesName
     * @param context
     * @return
     */
    public SharedPreferences fetchSharedPreferences(Context context) {
        // Opened in private mode under the current preferencesName, the same file get and set use.
        SharedPreferences settings = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        return settings;
    }

    /**
     * Get application wide preference value
     * @param key
     * @return
     */
    public String get(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        // A missing key yields an empty string, not null.
        return settings.getString(key, "");
    }

    /**
     * Get preference value with custom default value
     *
     * @param key
     * @param defaultValue
     * @return
     */
    public String get(Context context, String key, String defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    /**
     * Set application wide preference value
     * @param key
     * @param value
     */
    public void set(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(getPreferencesName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // with no success result.
        editor.apply();
    }


    public boolean isConnectedToInternet(Context context) {
        return Utils.isConnectedToNetwork(context);
    }

    /**
     * Return device ID
     *
     * @param context - app context
     * @return - device id
     */
    public String getDeviceId(Context context) {
        return Utils.getDeviceId(context);
    }

    public String getApplicationPackage(Context context) {
        return context.getPackageName();
    }

    public String getPreferencesName() {
        return preferencesName;
    }

    public void setPreferencesName(String preferencesName) {
        this.preferencesName = preferencesName;
    }
}
