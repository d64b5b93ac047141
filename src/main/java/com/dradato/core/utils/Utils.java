package com.dradato.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.List;
import java.util.Random;

/**
 * Device and collection helpers shared by the libraries and the app.
 */
public class Utils {

    private static final Random RANDOM = new Random();

    /**
     * True when the active network is connected.
     */
    public static boolean isConnectedToNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The device's ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A random element; an empty list throws IllegalArgumentException.
     */
    public static <T> T getRandomValue(List<T> values) {
        return values.get(RANDOM.nextInt(values.size()));
    }
}
