package com.dradato.uiutils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.redmadrobot.chronos.gui.activity.ChronosAppCompatActivity;
import com.dradato.core.ads.AdsManager;

/**
 * Base activity that reports start and stop to Google Analytics and shows ads only between
 * onResume and onPause.
 */
public abstract class AbstractActivity extends ChronosAppCompatActivity {


    @Override
    public void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isAdsEnabled()) {
            enableAds();
        }
    }

    @Override
    protected void onPause() {

        // Ads go up after super.onResume and come down before super.onPause. isAdsEnabled() must
        // give the same answer at both points, or a shown ad is never hidden.
        if (isAdsEnabled()) {
            disableAds();
        }

        super.onPause();
    }

    /**
     * Provide custom ads layout id
     * @return adsLayout id of view
     */
    protected int fetchAdsLayoutId() {
        return R.id.adsLayout;
    }

    /**
     * Show banner and interstial ads
     */
    protected void enableAds() {
        // These ad keys must match the ones used in disableAds. Only the banner is tied to a
        // layout id.
        AdsManager.getInstance().showAd("banner", this, fetchAdsLayoutId());
        AdsManager.getInstance().showAd("interstial", this, null);
    }

    /**
     * Hide adds
     */
    protected void disableAds() {
        AdsManager.getInstance().hideAd("banner", this, fetchAdsLayoutId());
        AdsManager.getInstance().hideAd("interstial", this, null);
    }

    /**
     * Determine if ads should be enabled to activity
     * @return true if activity should display ads
     */
    protected boolean isAdsEnabled() {
        return true;
    }
}
