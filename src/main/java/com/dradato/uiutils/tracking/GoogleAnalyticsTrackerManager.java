package com.dradato.uiutils.tracking;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dradato.core.di.AppContext;

import java.util.HashMap;

/**
 * Manager in order to hold trackers for fast track reporting access
 *
 * Used mainly in order to allow setup of various trackers in more convenient maner
 */
public class GoogleAnalyticsTrackerManager {

    /**
     * GOOGLE_ANALYTICS is the key the shared instance is looked up under in AppContext.
     * GLOBAL_TRACKER is the map key used by registerGlobalTracker.
     */
    public static String GOOGLE_ANALYTICS = "googleAnalytics";
    public static String GLOBAL_TRACKER = "global";

    /**
     * Keyed by tracker name; each name holds at most one tracker.
     */
    protected HashMap<String, Tracker> trackersMap;

    public GoogleAnalyticsTrackerManager() {
        trackersMap = new HashMap<String, Tracker>();
    }

    /**
     * Retrieve current instance from application context
     * @return shared instance for tracker manager
     */
    public static GoogleAnalyticsTrackerManager getInstance() {
        // Returns whatever AppContext holds under GOOGLE_ANALYTICS, typed as this class.
        return AppContext.getInstance(GOOGLE_ANALYTICS, GoogleAnalyticsTrackerManager.class);
    }

    /**
     * Register tracker via xml definition
     * @param context application context
     * @param xmlDefiniton int as id in xml resouces folder
     */
    public synchronized void registerGlobalTracker(Context context, int xmlDefiniton) {
        registerTracker(context, GLOBAL_TRACKER, xmlDefiniton);
    }

    /**
     * Register tracker via tracking id
     * @param context application context
     * @param trackingId as string from google analytics console
     */
    public synchronized void registerGlobalTracker(Context context, String trackingId) {
        registerTracker(context, GLOBAL_TRACKER, trackingId);
    }

    /**
     * Register custom google analytics trackers via xml definition
     * @param context application context
     * @param trackerId custom tracker name
     * @param xmlDefinition int as id in xml resouces folder
     */
    public synchronized void registerTracker(Context context, String trackerId, int xmlDefinition) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        Tracker tracker = googleAnalytics.newTracker(xmlDefinition);
        // Registering a name again replaces the earlier tracker for that name.
        trackersMap.put(trackerId, tracker);
    }

    /**
     * Register custom google analytics trackers via tracking id
     * @param context application context
     * @param trackerId custom tracker name
     * @param trackingId as string from google analytics console
     */
    public synchronized void registerTracker(Context context, String trackerId, String trackingId) {
        GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(context);
        Tracker tracker = googleAnalytics.newTracker(trackingId);
        // Same replace-by-name rule as the xml variant.
        trackersMap.put(trackerId, tracker);
    }

    /**
     * Retrieve tracker by name
     * @param trackerId name of tracket
     * @return instance of tracker or null if no such tracker registered
     */
    public synchronized Tracker getTracker(String trackerId) {
       // Returns null for any name never registered, including "global" before
       // registerGlobalTracker is called.
       return trackersMap.get(trackerId);
    }

}
