/*
 * Keeps the app's ad sources by name, applies configurations to them and routes show and hide
 * requests by zone. Callers register sources, then call loadConfigurations, which first replays
 * the configuration cached in shared preferences and then asks the remote service for a fresh list
 * on an I/O thread. Each fresh list is applied to the sources and written back as the new cache.
 * Zones are resolved by asking each registered source which zones it serves.
 */
package com.dradato.core.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dradato.core.ads.sources.AdsSource;
import com.dradato.core.di.AppContext;
import com.dradato.core.utils.PreferencesUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Singleton based ads manager
 */
public class AdsManager {

    /**
     * Same value as AdsConstants.VERSION, which is the one sent in the Version request header.
     */
    public static final String VERSION = "1.1.0";

    /**
     * Banner and interstial zone
     */
    public static final String BANNER_ZONE = "banner";
    public static final String INTERSTIAL_ZONE = "interstial";

    /**
     * Shared preferences file and key that hold the cached configuration list as the JSON text
     * from AdsConfigurationList.toJSON.
     */
    public static final String ADS_PROPERTIES = "adsProperties";
    public static final String ADS_CONFIG_KEY = "adsConfig";

    /**
     * Name under which AppContext stores the shared instance returned by getInstance.
     */
    public static String ADS_MANAGER = "adsManager";

    public static final String USER_AGENT = System.getProperty("http.agent");
    /**
     * Milliseconds, applied separately to connect, write and read, so each phase may take up to 30
     * seconds.
     */
    public static final Integer REQUEST_TIMEOUT = 30000;


    /**
     * Keyed by AdsSource.getName; registering a second source with the same name replaces the
     * first.
     */
    protected Map<String, AdsSource> adsSources = new HashMap<String, AdsSource>();

    protected String applicationPackage = "com.default.package";

    protected String remoteService = "https://adfeed2.api.vendor.example/ads";

    public AdsManager() {
    }

    /**
     * Fetch app wide ads manager instance
     *
     * @return
     */
    public static AdsManager getInstance() {
        return AppContext.getInstance(ADS_MANAGER, AdsManager.class);
    }

    /**
     * Init method
     */
    public void init(Context appContext) {

    }


    /**
     * Register ads source
     *
     * @param adsSource
     * @return
     */
    public <T extends AdsManager> T registerSource(AdsSource adsSource) {
        adsSources.put(adsSource.getName(), adsSource);
        return (T) this;
    }

    /**
     * Perform ads setup by configuration
     *
     * @param adsConfiguration
     * @return
     */
    public <T extends AdsManager> T setup(Context appContext, AdsConfiguration adsConfiguration) {
        // Sources must be registered before a configuration arrives; an unmatched name is only
        // logged and that configuration is dropped, not kept for later.
        AdsSource adsSource = adsSources.get(adsConfiguration.getSourceName());
        if (adsSource == null) {
            Log.w("adsManager", "Ads source " + adsConfiguration.getSourceName() + " not registered");
        } else {
            adsSource.setup(appContext, adsConfiguration);
        }
        return (T) this;
    }

    /**
     * Find by zone
     *
     * @param zone
     */
    public AdsSource findSourceByZone(String zone) {
        AdsSource foundSource = null;
        // HashMap order is unspecified, so when two sources list the same zone, which one is
        // returned is not defined. Returns null when no source lists the zone.
        for (AdsSource adsSource : adsSources.values()) {
            if (adsSource.availableZones().contains(zone)) {
                foundSource = adsSource;
                break;
            }
        }
        return foundSource;
    }

    /**
     * Show advertisement by zone
     *
     * @param zone     Name of configuration zone
     * @param activity Current activity
     */
    public <T extends AdsManager> T showAd(String zone, Activity activity, Integer layoutId) {

        // A null layoutId skips the view check and goes straight to the source; a non-null id that
        // the activity cannot find ends the call with only a warning.
        if (layoutId != null && activity.findViewById(layoutId) == null) {
            Log.w("adsManager", "Layout for ads zone " + zone + " not found ");
        } else {
            AdsSource adsSource = findSourceByZone(zone);
            if (adsSource == null) {
                Log.w("adsManager", "Ads zone " + zone + " not found ");
            } else {
                adsSource.showAd(zone, activity, layoutId);
            }
        }

        return (T) this;
    }

    /**
     * Hide advertisement by zone
     *
     * @param zone Name of configuration zone
     * @param activity Current activity
     * @param layoutId Id of layout
     */
    public <T extends AdsManager> T hideAd(String zone, Activity activity, Integer layoutId) {
        // Same layout and zone checks as showAd, ending in the source's hideAd.
        if (layoutId != null && activity.findViewById(layoutId) == null) {
            Log.w("adsManager", "Layout for ads zone " + zone + " not found ");
        } else {

            AdsSource adsSource = findSourceByZone(zone);
            if (adsSource == null) {
                Log.w("adsManager", "Ads zone " + zone + " not found ");
            } else {
                adsSource.hideAd(zone, activity, layoutId);
            }

        }

        return (T) this;
    }

    public <T extends AdsManager> T withRemoteService(String remoteService) {
        this.remoteService = remoteService;
        return (T) this;
    }

    public <T extends AdsManager> T withAppPackage(String appPackage) {
        this.applicationPackage = appPackage;
        return (T) this;
    }

    public String getApplicationPackage() {
        return applicationPackage;
    }

    public String getRemoteService() {
        return remoteService;
    }

    /**
     * Load configuration from preferences and from backend
     *
     * @return
     */
    public <T extends AdsManager> T loadConfigurations(final Context appContext) {

        // load from shared preferences
        String backedConfig = PreferencesUtils.readPreferences(appContext, ADS_PROPERTIES, ADS_CONFIG_KEY, null);
        // Cached text is parsed on the caller's thread; if it is malformed the
        // IllegalArgumentException leaves this method before the backend request is made.
        if (backedConfig != null) {
            AdsConfigurationList adsConfigurations = new AdsConfigurationList(backedConfig);
            for (AdsConfiguration adsConfiguration : adsConfigurations) {
                setup(appContext, adsConfiguration);
            }
        }

        // load configuration from service
        Observable<AdsConfigurationList> observable = loadBackendConfigurations();
        // subscribeOn without observeOn means the request, onNext and therefore every source's
        // setup from the backend list run on an RxJava I/O thread, not the caller's.
        observable.subscribeOn(Schedulers.io()).subscribe(new Subscriber<AdsConfigurationList>() {
            @Override
            public void onCompleted() {
                // nothing todo
            }

            @Override
            public void onError(Throwable e) {
                // IOException and malformed JSON reach here. A non-success status produces no
                // callback at all.
                Log.e("AdsRemoteServiceRequest", "Error on ads service request" + e);
            }

            @Override
            public void onNext(AdsConfigurationList adsConfigurations) {
                processServiceResponse(appContext, adsConfigurations);
            }
        });

        return (T) this;
    }

    /**
     * Process service response, save it to the shared preferences
     * @param appContext
     * @param serviceResponse
     */
    void processServiceResponse(final Context appContext, AdsConfigurationList serviceResponse) {
        // Sources are set up before the list is saved, so the cache is only written once the whole
        // list has been applied in this run.
        for (AdsConfiguration adsConfiguration : serviceResponse) {
            setup(appContext, adsConfiguration);
        }
        // The whole response replaces the cached configuration. A response that fails to parse
        // never gets here, so the previous cache stays.
        String jsonString = serviceResponse.toJSON();
        PreferencesUtils.savePreferences(appContext, ADS_PROPERTIES, ADS_CONFIG_KEY, jsonString);
    }


    /**
     * Fetch ads configurations from remote service
     *
     * @return
     */
    public Observable<AdsConfigurationList> loadBackendConfigurations() {

        // The request runs once per subscription; the observable emits at most one list and never
        // calls onCompleted.
        return Observable.create(new Observable.OnSubscribe<AdsConfigurationList>() {
            @Override
            public void call(Subscriber<? super AdsConfigurationList> subscriber) {

                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                        .writeTimeout(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                        .readTimeout(REQUEST_TIMEOUT, TimeUnit.MILLISECONDS)
                        .build();

                // Package and URL are read from the instance in AppContext, not from this object,
                // so withRemoteService and withAppPackage only reach the request when applied to
                // the registered instance.
                Request request = new Request.Builder()
                        .addHeader("User-Agent", USER_AGENT)
                        .addHeader("Package", AdsManager.getInstance().getApplicationPackage())
                        .addHeader("Version", AdsConstants.VERSION)
                        .addHeader("Device.OS", System.getProperty("os.version"))
                        .addHeader("SDK", ""+ Build.VERSION.SDK_INT)
                        .addHeader("Device", "" + Build.DEVICE)
                        .addHeader("Model", "" + Build.MODEL)
                        .addHeader("Product", "" + Build.PRODUCT)
                        .url(AdsManager.getInstance().getRemoteService())
                        .build();

                Response response;
                ResponseBody body = null;
                try {
                    // execute blocks the subscribing thread; loadConfigurations moves that onto
                    // Schedulers.io().
                    response = okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        body = response.body();
                        // Bad JSON throws from AdsConfigurationList and reaches onError instead.
                        AdsConfigurationList adsConfigurations = new AdsConfigurationList(body.string());
                        subscriber.onNext(adsConfigurations);
                    } else {
                        // response.message() is the status text, not the numeric code.
                        Log.w("AdsRemoteServiceRequest", "Backend error status code " + response.message());
                        response.close();
                    }
                } catch (IOException e) {
                    // Reading the body with string() can also throw IOException, which lands here
                    // too.
                    Log.e("AdsRemoteServiceRequest", "Error on ads service " + e);
                    subscriber.onError(e);
                } finally {
                    // body is only set on a successful response, so this closes the success path
                    // while the else branch closes failed responses itself.
                    if (body != null) {
                        body.close();
                    }
                }
            }
        });
    }
}
