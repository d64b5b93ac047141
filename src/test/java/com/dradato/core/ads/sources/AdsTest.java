/*
 * Robolectric tests of ads as StorygenApplication sets them up, with a PolyDataServer started
 * ahead of the app's own start-up. They check that the fetched configuration reaches the
 * registered AdMob source and the preferences cache. A fresh AdsManager applies the cached
 * configuration when the feed fails and keeps the cache when the feed is not a list. MainActivity
 * requests an interstitial on the third hit, and ids missing from a configuration are never
 * picked.
 */
package com.dradato.core.ads.sources;

import android.app.Activity;
import android.content.Context;
import android.widget.LinearLayout;

import com.dradato.core.ads.AdsConfiguration;
import com.dradato.core.ads.AdsConfigurationList;
import com.dradato.core.ads.AdsManager;
import com.dradato.core.utils.PreferencesUtils;
import com.dradato.storygen.Host;
import com.dradato.storygen.R;
import com.dradato.storygen.StorygenApplication;
import com.dradato.storygen.main.MainActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.Collections;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import stub.PolyDataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Ads as the app sets them up: the configuration feed of the backend stand-in, its cache, and the
 * AdMob source through an activity's resume and pause.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AdsTest.BackendFirstApplication.class)
public class AdsTest {

    /**
     * Ad unit ids that the server's configuration feed is expected to carry; the tests compare the
     * source's state against them.
     */
    private static final String BANNER_ID = "ca-app-pub-0000000000000000/0000000001";
    private static final String INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000002";
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The app with the backend stand-in up before its start asks for the ads configuration.
     */
    public static class BackendFirstApplication extends StorygenApplication {
        /**
         * Kept so that tearDown can stop the server this application started.
         */
        PolyDataServer backend;

        @Override
        public void onCreate() {
            try {
                // onCreate cannot declare IOException, so a failed start is rethrown unchecked and
                // the run fails at application start.
                backend = Host.startBackend();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        ((BackendFirstApplication) context).backend.stop();
        Host.newProcess();
    }

    private String cached() {
        return PreferencesUtils.readPreferences(context, AdsManager.ADS_PROPERTIES, AdsManager.ADS_CONFIG_KEY, null);
    }

    private AdMobSource configuredSource() throws InterruptedException {
        // Polls until the configuration answer has been written to the preferences cache, which
        // the tests treat as the app's own request having finished.
        Host.await(() -> cached() != null);
        return (AdMobSource) AdsManager.getInstance().findSourceByZone("banner");
    }

    @Test
    public void feedSetsUpRegisteredSourceAndIsCached() throws Exception {
        AdMobSource source = configuredSource();

        assertEquals(BANNER_ID, source.adsConfiguration.config().getString(AdMobSource.BANNER_ID));
        // This hit count of 3 from the feed is the threshold that the resume test below reaches.
        assertEquals(3, source.adsConfiguration.config().getInt(AdMobSource.INTERSTIAL_HIT_COUNT));
        // The cache holds the raw configuration list, so parsing it back gives the AdMob entry
        // first, with the interstitial id.
        assertEquals(INTERSTITIAL_ID, new AdsConfigurationList(cached()).get(0).config().getString(AdMobSource.INTERSTIAL_ID));
    }

    @Test
    public void newManagerAppliesCacheBeforeFeedDropsUnregisteredSourceAndKeepsCacheOnBadFeed() throws Exception {
        configuredSource(); // the app's own request has answered
        // The cache names two sources: admob, which the new manager's registered source picks up,
        // and other, which has no registered source and is dropped.
        PreferencesUtils.savePreferences(context, AdsManager.ADS_PROPERTIES, AdsManager.ADS_CONFIG_KEY,
                "[{\"sourceName\":\"admob\",\"configuration\":{\"bannerAdId\":\"cached\"}},"
                        + "{\"sourceName\":\"other\",\"configuration\":{\"bannerAdId\":\"other\"}}]");
        // The feed answers 404 here, so only the cache configures the source.
        AdsManager.getInstance().withRemoteService(context.getString(R.string.polydata_service) + "none");
        AdMobSource source = new AdMobSource();

        // A fresh manager rather than the singleton, so this source starts unconfigured and the
        // assertion below sees only what this load applied.
        new AdsManager().registerSource(source).loadConfigurations(context);

        assertEquals("cached", source.adsConfiguration.config().getString(AdMobSource.BANNER_ID));

        // A feed that answers with something other than a list keeps the cache.
        String cache = cached();
        // This path answers with the statistics object, whose top level is an object with a data
        // array, not a JSON array.
        AdsManager.getInstance().withRemoteService(context.getString(R.string.polydata_service) + "insights/plots/statistics?interval=MONTH");
        // Running IO-scheduled work on the calling thread lets the load finish inside
        // loadConfigurations, so the cache check needs no waiting; the reset in finally restores
        // the schedulers for later tests.
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        try {
            new AdsManager().registerSource(new AdMobSource()).loadConfigurations(context);
        } finally {
            RxJavaHooks.reset();
        }
        assertEquals(cache, cached());
    }

    @Test
    public void bannerShownAndKeptAcrossPauseAndNthHitRequestsInterstitial() throws Exception {
        AdMobSource source = configuredSource();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.settle(controller.get());

        LinearLayout adsLayout = (LinearLayout) controller.get().findViewById(R.id.adsLayout);
        AdView banner = (AdView) adsLayout.getChildAt(0);
        assertEquals(BANNER_ID, banner.getAdUnitId());
        // Starting the activity counts as the first interstitial hit.
        assertEquals(1, (int) source.interstialHits.get(INTERSTITIAL_ID));

        // The resume brings the count to 2, below the threshold of 3, so no interstitial is
        // requested yet.
        controller.pause().resume();
        assertNull(source.interstitialCache.get(INTERSTITIAL_ID));
        // The third hit reaches the threshold, so the interstitial is requested and cached.
        controller.pause().resume();
        InterstitialAd interstitial = source.interstitialCache.get(INTERSTITIAL_ID);
        assertNotNull(interstitial);
        // Not loaded, so not shown: the count stays at the threshold and the ad is not requested again.
        controller.pause().resume();
        assertEquals(3, (int) source.interstialHits.get(INTERSTITIAL_ID));
        assertSame(interstitial, source.interstitialCache.get(INTERSTITIAL_ID));

        // Across three pause and resume cycles the banner is reused rather than added again, so
        // the layout still holds only the first AdView.
        assertEquals(1, adsLayout.getChildCount());
        assertSame(banner, adsLayout.getChildAt(0));
    }

    @Test
    public void adIdMissingFromConfigurationIsNeverPicked() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout adsLayout = new LinearLayout(activity);
        adsLayout.setId(R.id.adsLayout);
        activity.setContentView(adsLayout);
        AdMobSource source = new AdMobSource();
        source.setup(activity, new AdsConfiguration("admob",
                new JSONObject("{\"bannerAdList\":[\"listed-banner\"],\"interstialAdList\":[\"listed-interstitial\"],\"interstialHits\":1}")));

        // Each pick is random: ten picks would find an empty id with odds of 1 in 1024.
        for (int i = 0; i < 10; i++) {
            // Cleared each round so that the banner checked is the one this showAd call added.
            adsLayout.removeAllViews();
            source.showAd("banner", activity, R.id.adsLayout);
            assertEquals("listed-banner", ((AdView) adsLayout.getChildAt(0)).getAdUnitId());
            source.showAd("interstial", activity, null);
        }
        // The cache's key set gathers every interstitial id requested over the ten rounds, so a
        // single listed key shows that no other id was picked.
        assertEquals(Collections.singleton("listed-interstitial"), source.interstitialCache.keySet());
    }
}
