package com.dradato.core.ads.sources;

import android.app.Activity;
import android.content.Context;

import com.dradato.core.ads.AdsConfiguration;

import java.util.List;

/**
 * Ad provider whose ads are selected by zone names taken from availableZones().
 */
public interface AdsSource {

    /**
     * Use this zone as identifier of Ads
     * @return
     */
    List<String> availableZones();

    /**
     * Reads the provider settings from the given configuration.
     */
    void setup(Context context, AdsConfiguration adsConfiguration);

    /**
     * Show ad
     * @param zone
     * @param activity
     * @param adContainerResId Resource id of ad container
     */
    void showAd(String zone, Activity activity, Integer adContainerResId);

    /**
     * Hide ad
     * @param zone
     * @param activity
     * @param adContainerResId Resource id of ad container
     */
    void hideAd(String zone, Activity activity, Integer adContainerResId);

    String getName();
}
