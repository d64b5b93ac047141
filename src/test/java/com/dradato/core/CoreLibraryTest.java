/*
 * Robolectric tests of library code the app relies on. They cover AppCore preferences under a
 * custom name together with the global tracker that the app's start-up registers, and
 * RxSubscriptions unsubscribing live entries and emptying. They also cover UIUtils' progress
 * dialog when it is shown and hidden from a background thread, and UIUtils' WebView setup and
 * image page.
 */
package com.dradato.core;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;

import com.dradato.core.rx.RxSubscriptions;
import com.dradato.storygen.Host;
import com.dradato.uiutils.UIUtils;
import com.dradato.uiutils.tracking.GoogleAnalyticsTrackerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import rx.Observable;
import rx.Subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AppCore's preferences, the tracker the app registers, and the library calls the app doesn't
 * make itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreLibraryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Host.newProcess();
    }

    @Test
    public void appCorePreferencesUnderItsNameAndGlobalTracker() {
        // Passing a name to init makes it the preferences file, as the raw SharedPreferences read
        // below confirms; get for an absent key gives an empty string.
        AppCore appCore = new AppCore().init(context, "custom");
        appCore.set(context, "key", "value");

        assertEquals("value", context.getSharedPreferences("custom", Context.MODE_PRIVATE).getString("key", null));
        assertEquals("", appCore.get(context, "missing"));
        // No test registers this tracker, so a non-null result shows that the registration in the
        // application's onCreate ran.
        assertNotNull(GoogleAnalyticsTrackerManager.getInstance().getTracker(GoogleAnalyticsTrackerManager.GLOBAL_TRACKER));
    }

    @Test
    public void rxSubscriptionsUnsubscribeLiveOnesAndEmpty() {
        Subscription live = Observable.never().subscribe();
        Subscription ended = Observable.never().subscribe();
        // One subscription has already ended before it is added, showing that unsubscribe handles
        // both states and still clears the set.
        ended.unsubscribe();
        RxSubscriptions subscriptions = new RxSubscriptions().add(live).add(ended);

        subscriptions.unsubscribe();

        assertTrue(live.isUnsubscribed());
        assertTrue(subscriptions.isEmpty());
    }

    @Test
    public void progressHiddenBeforeItIsBuiltStaysHiddenAndShowsAgain() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // On a background thread, hide is called before the show has built its dialog; after the
        // main looper runs the queued work, the latest dialog must still be hidden.
        Thread background = new Thread(() -> {
            UIUtils.showProgress(activity, "Loading...");
            UIUtils.hideProgress();
        });
        background.start();
        background.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A later show on the main thread must still display, so the early hide must not block
        // later shows.
        UIUtils.showProgress(activity, "Loading...");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        UIUtils.hideProgress();
    }

    @Test
    public void webViewConfiguredAndShowsEncodedImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebView webView = new WebView(activity);
        UIUtils.configureWebView(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        // The ampersand in the query must come back as &amp; inside the src attribute, while the
        // base URL keeps it unescaped.
        String url = "http://localhost/plot.png?size=1&format=png";
        UIUtils.showImage(activity, webView, url);

        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(url, loaded.baseUrl);
        assertTrue(loaded.data.contains("src=\"http://localhost/plot.png?size=1&amp;format=png\""));
    }
}
