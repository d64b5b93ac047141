/*
 * Serves AdMob banner and interstitial ads for named zones. It uses ad unit ids, keywords, a test
 * device id and an interstitial hit threshold that setup reads from a JSON configuration. setup
 * must run before showAd, which otherwise logs a warning and returns. A banner is added to an
 * empty LinearLayout placeholder once; later, showAd resumes it and hideAd pauses it. Interstitial
 * requests are counted per randomly chosen ad unit id in interstialHits. Once a count reaches the
 * threshold, a preloaded InterstitialAd from interstitialCache is shown and a new one is loaded in
 * its place.
 */
package com.dradato.core.ads.sources;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dradato.core.ads.AdsConfiguration;
import com.dradato.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMobSource implements AdsSource {

    /**
     * This instance's zones: banner and interstial, or those given to the constructor.
     */
    protected final List<String> availableZones = new ArrayList<>();
    /**
     * Keys read from the configuration JSON. INTERSTIAL_ID and BANNER_ID each give a single ad
     * unit id, and the two list keys give arrays of them.
     */
    public static final String TEST_DEVICE_ID = "testDeviceId";
    public static final String KEYWORDS = "keywords";
    public static final String INTERSTIAL_ID = "interstialAdId";
    public static final String INTERSTIAL_LIST_ID = "interstialAdList";
    public static final String INTERSTIAL_HIT_COUNT = "interstialHits";
    public static final String BANNER_ID = "bannerAdId";
    public static final String BANNER_LIST_ID = "bannerAdList";
    public static final String ADMOB = "admob";
    /**
     * Threshold used when the configuration gives no hit count, or gives 0.
     */
    public static final Integer DEFAULT_INTERSTIAL_HIT_COUNT = 6;
    private static final String LOG_TAG = "adMobSource";
    protected String name = ADMOB;
    protected AdsConfiguration adsConfiguration = null;
    /**
     * Counts interstitial requests since the last display for each ad unit id, and is cleared on
     * every setup.
     */
    protected Map<String, Integer> interstialHits = new ConcurrentHashMap<>(); // ad id - hits
    /**
     * Holds the most recently created InterstitialAd for each ad unit id. loadInterstitialAds
     * replaces an entry each time it runs for that id, and setup does not clear this map.
     */
    protected Map<String, InterstitialAd> interstitialCache = new ConcurrentHashMap<>();
    /**
     * Ad unit ids collected by setup. showAd picks one at random on each call, and an empty list
     * makes showAd do nothing for that zone.
     */
    private List<String> bannerIds = new ArrayList<>();
    private List<String> interstialIds = new ArrayList<>();
    private List<String> keywords = new ArrayList<>();
    private String testDeviceId = "";
    private Integer interstialHitCount = DEFAULT_INTERSTIAL_HIT_COUNT;
    /**
     * Single background thread used only to wait 500 ms before an interstitial is shown.
     */
    protected ExecutorService executorService = Executors.newSingleThreadExecutor();

    public AdMobSource() {
        availableZones.add("banner");
        availableZones.add("interstial");
    }

    /**
     * showAd matches these names ignoring case, but its switch only acts on the exact strings
     * banner and interstial.
     */
    public AdMobSource(String... zones) {
        for (String zone : zones)
            availableZones.add(zone);
    }

    @Override
    public List<String> availableZones() {
        // Returns the live list, so changes made by a caller affect the zone check in showAd.
        return availableZones;
    }

    @Override
    public void setup(Context context, final AdsConfiguration configuration) {
        this.adsConfiguration = configuration;
        // Resets the counts so that a new configuration starts every ad id from zero.
        interstialHits.clear();
        final JSONObject config = configuration.getConfiguration();
        // test id
        testDeviceId = config.optString(TEST_DEVICE_ID);

        // interstial hits
        interstialHitCount = config.optInt(INTERSTIAL_HIT_COUNT);
        // optInt yields 0 for a missing or non-numeric key, so 0 falls back to 6. A negative value
        // is kept, which means every request reaches the display check.
        if (interstialHitCount == 0)
            interstialHitCount = DEFAULT_INTERSTIAL_HIT_COUNT;

        // keywords
        keywords.clear();
        final JSONArray keywordsJson = config.optJSONArray(KEYWORDS);
        if (keywordsJson != null)
            for (int i = 0; i < keywordsJson.length(); i++) {
                keywords.add(keywordsJson.optString(i));
            }

        // banners
        bannerIds.clear();
        // With a null fallback, a missing key adds no id, so bannerIds can end up empty.
        final String adId = config.optString(BANNER_ID, null);
        if (adId != null)
            bannerIds.add(adId);
        // Ids from the array are appended after the single id. The interstitial lists below follow
        // the same rule.
        final JSONArray adList = config.optJSONArray(BANNER_LIST_ID);
        if (adList != null)
            for (int i = 0; i < adList.length(); i++) {
                final String adUnitId = adList.optString(i);
                if (adUnitId != null)
                    bannerIds.add(adUnitId);
            }

        // interstial
        interstialIds.clear();
        final String intsAdId = config.optString(INTERSTIAL_ID, null);
        if (intsAdId != null)
            interstialIds.add(intsAdId);
        final JSONArray intsAdList = config.optJSONArray(INTERSTIAL_LIST_ID);
        if (intsAdList != null)
            for (int i = 0; i < intsAdList.length(); i++) {
                final String adUnitId = intsAdList.optString(i);
                if (adUnitId != null)
                    interstialIds.add(adUnitId);
            }
    }

    /**
     * Creates a new InterstitialAd, stores it in the cache before its asynchronous load starts,
     * and so replaces any earlier ad for that id. isLoaded stays false until the load completes.
     */
    protected void loadInterstitialAds(Context context, String interstitialAdId) {
        final InterstitialAd createdAd = new InterstitialAd(context);
        createdAd.setAdUnitId(interstitialAdId);
        interstitialCache.put(interstitialAdId, createdAd);
        AdRequest.Builder builder = createAdRequestBuilder();
        createdAd.loadAd(builder.build());
    }

    @Override
    public void showAd(String zone, final Activity activity, Integer placeholder) {
        // Without setup, createAdRequestBuilder has no configuration to read.
        if (adsConfiguration == null) {
            Log.w(LOG_TAG, "Ads source not configured");
            return;
        }

        boolean found = false;
        // The lookup ignores case. For example, BANNER passes here but then falls to the default
        // branch of the switch below.
        for (String availableZone : availableZones) {
            if (availableZone.equalsIgnoreCase(zone)) {
                found = true;
                break;
            }
        }

        if (!found) {
            Log.w(LOG_TAG, "No zone available " + zone);
            return;
        }

        switch (zone) {
            case "banner":
                if (bannerIds.isEmpty())
                    return;

                final String bannerId = Utils.getRandomValue(bannerIds);

                AdView adView = new AdView(activity);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(bannerId);

                // The placeholder must be a LinearLayout in this activity. An empty layout gets
                // the new banner and a request. A non-empty layout keeps its existing AdViews,
                // which are resumed, and the AdView built above is left unused.
                LinearLayout adLayout = (LinearLayout) activity.findViewById(placeholder);
                if (adLayout.getChildCount() == 0) {
                    adLayout.removeAllViews();
                    adLayout.addView(adView);
                    AdRequest.Builder builder = createAdRequestBuilder();
                    AdRequest adRequest = builder.build();
                    adView.loadAd(adRequest);
                } else {
                    for (int i = 0; i < adLayout.getChildCount(); i++) {
// restore banner
                        final View childAt = adLayout.getChildAt(i);
                        if (childAt instanceof AdView) {
                            final AdView adViewChild = (AdView) childAt;
                            adViewChild.resume();
                        }
                    }
                }
                break;

            case "interstial":
                if (interstialIds.isEmpty())
                    return;

                final String interstitialAdId = Utils.getRandomValue(interstialIds);
                // Example with the default threshold of 6: the first five requests for an id store
                // counts 1 through 5, and the sixth reaches 6 and tries to display.
                Integer hitCount = interstialHits.get(interstitialAdId);
                if (hitCount == null) {
                    hitCount = 0;
                }
                // increment
                hitCount++;

                // handle adview
                if (hitCount >= interstialHitCount) {
                    final InterstitialAd interstitialAd = interstitialCache.get(interstitialAdId);
                    // No ad has been created yet, so a load starts. The method returns before the
                    // count is stored, so the stored count stays at its previous value and the
                    // next request for this id tries again.
                    if (interstitialAd == null) {
                        // better luck next time
                        loadInterstitialAds(activity.getApplicationContext(), interstitialAdId);
                        return;
                    }

                    // While the ad is still loading, the count stays at or above the threshold and
                    // is stored, so each later request retries the display.
                    if (interstitialAd.isLoaded()) {
                        // The ad is shown on the UI thread after a 500 ms pause on the executor.
                        // An interrupt is ignored, and the ad is still shown.
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        interstitialAd.show();
                                    }
                                });
                            }
                        });

                        // The count restarts and a new ad replaces the cache entry straight away.
                        // The Runnable keeps its own reference to the ad being shown, so the
                        // replacement does not change what gets displayed.
                        hitCount = 0;
                        loadInterstitialAds(activity.getApplicationContext(), interstitialAdId);
                    }
                }


                interstialHits.put(interstitialAdId, hitCount);

                break;
            default:
                Log.w(LOG_TAG, "No matching zone " + zone);
        }

    }

    @Override
    public void hideAd(String zone, Activity activity, Integer placeholder) {

        // Only the banner zone is handled, and the placeholder must resolve to a LinearLayout.
        // AdViews are paused rather than removed, so a later showAd finds them and resumes them.
        if ("banner".equals(zone)) {
            LinearLayout adLayout = (LinearLayout) activity.findViewById(placeholder);

            for (int i = 0; i < adLayout.getChildCount(); i++) {
// pause banner
                final View childAt = adLayout.getChildAt(i);
                if (childAt instanceof AdView) {
                    final AdView adViewChild = (AdView) childAt;
                    adViewChild.pause();
                }
            }
        }

    }

    /**
     * Adds every configured keyword and, when one is set, the test device id. The id is read again
     * through adsConfiguration.config() instead of the testDeviceId field, so setup must already
     * have stored a configuration.
     */
    protected AdRequest.Builder createAdRequestBuilder() {
        AdRequest.Builder requestBuilder = new AdRequest.Builder();

        if (keywords != null && !keywords.isEmpty()) {
            for (String keyword : keywords)
                requestBuilder.addKeyword(keyword);
        }

        final String deviceId = adsConfiguration.config().optString(TEST_DEVICE_ID);
        if (deviceId != null && !deviceId.isEmpty()) {
            requestBuilder.addTestDevice(deviceId);
        }
        return requestBuilder;
    }

    /**
     * Changes the name this source reports, which defaults to admob.
     */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
