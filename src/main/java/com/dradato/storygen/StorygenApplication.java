/*
 * At process start, points Core at the PolyData service address from the resources and loads its
 * saved favorites. It then gives the ads manager the AdMob source, the package name and the ads
 * service before loading configurations, and registers the global analytics tracker.
 */
package com.dradato.storygen;

import android.app.Application;

import com.dradato.core.ads.AdsManager;
import com.dradato.core.ads.sources.AdMobSource;
import com.dradato.storygen.core.Core;
import com.dradato.uiutils.tracking.GoogleAnalyticsTrackerManager;

/**
 * Sets up Core with the PolyData backends, the ads and the analytics tracker at app start.
 */
public class StorygenApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Core.getInstance().withRemoteService(getString(R.string.polydata_service)).init(this);

        AdsManager.getInstance()
                .registerSource(new AdMobSource())
                .withAppPackage(getPackageName())
                .withRemoteService(getString(R.string.ads_service))
                .loadConfigurations(this);

        GoogleAnalyticsTrackerManager.getInstance().registerGlobalTracker(this, R.xml.global_tracker);
    }
}
