/*
 * Wraps one interstitial ad for a single ad unit and reports every load, display, hide, click,
 * failure and revenue event to one callback. Each event is sent as a numeric code plus flat string
 * and double fields. The constructor builds the ad object. A caller then calls load(), checks
 * canShow() and calls show(), and the outcomes arrive asynchronously through the listener methods.
 * The most recently loaded ad is kept so its revenue can be read before showing.
 */
package com.belranor.custominterstitial;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

public class MaxInterstitialAdsForUnity implements MaxAdListener, MaxAdRevenueListener {
    private Activity activity;
    private String id;
    private MaxInterstitialAd interstitialAd;
    private MaxInterstitialListenerCallback callback;
    /**
     * Holds the ad delivered by the last onAdLoaded. It is cleared by load() and by
     * createInterstitialAd, so getRevenue returns 0 until a new load succeeds.
     */
    private MaxAd cacheAd;

    public MaxInterstitialAdsForUnity(String id, Activity activity, MaxInterstitialListenerCallback callback) {
        Log.d("MaxInterstitialAds", "id:" + id);
        this.id = id;
        this.activity = activity;
        this.callback = callback;
        // Only the ad object is created here; nothing is requested until load() is called.
        createInterstitialAd();
    }

    void createInterstitialAd() {
        interstitialAd = new MaxInterstitialAd(id, activity);
        // This instance is registered as both the ad listener and the revenue listener, so every
        // callback below funnels into toUnity.
        interstitialAd.setListener(this);
        interstitialAd.setRevenueListener(this);
        cacheAd = null;
    }

    /**
     * Destroys the current ad before building a replacement with the same id and activity.
     * createInterstitialAd also drops the cached ad.
     */
    void reCreateInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        createInterstitialAd();
    }

    public void load() {
        // Cleared before requesting, so a pending or failed load never reports the previous ad's
        // revenue.
        cacheAd = null;
        if (interstitialAd != null) {
            interstitialAd.loadAd();
        }
    }

    public boolean canShow() {
        return interstitialAd != null && interstitialAd.isReady();
    }

    public double getRevenue() {
        // Returns 0 when no ad has loaded since the last load() or recreation.
        return cacheAd != null ? cacheAd.getRevenue() : 0;
    }

    public void show() {
        if (interstitialAd != null) {
            interstitialAd.showAd(activity);
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        // Cached so getRevenue can report this ad's value before it is shown.
        this.cacheAd = ad;
        toUnity(1, ad.getAdUnitId(), ad.getFormat().toString(), ad.getNetworkName(),
                ad.getNetworkPlacement(), ad.getPlacement(),
                ad.getRevenue(), ad.getRevenuePrecision(),
                ad.getWaterfall() == null ? "" : ad.getWaterfall().getTestName(),
                "");
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        toUnity(2, ad.getAdUnitId(), ad.getFormat().toString(), ad.getNetworkName(),
                ad.getNetworkPlacement(), ad.getPlacement(),
                ad.getRevenue(), ad.getRevenuePrecision(),
                ad.getWaterfall() == null ? "" : ad.getWaterfall().getTestName(),
                "");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        toUnity(3, ad.getAdUnitId(), ad.getFormat().toString(), ad.getNetworkName(),
                ad.getNetworkPlacement(), ad.getPlacement(),
                ad.getRevenue(), ad.getRevenuePrecision(),
                ad.getWaterfall() == null ? "" : ad.getWaterfall().getTestName(),
                "");
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        toUnity(4, ad.getAdUnitId(), ad.getFormat().toString(), ad.getNetworkName(),
                ad.getNetworkPlacement(), ad.getPlacement(),
                ad.getRevenue(), ad.getRevenuePrecision(),
                ad.getWaterfall() == null ? "" : ad.getWaterfall().getTestName(),
                "");
    }

    /**
     * Both failure codes, 5 for load and 6 for display, send the stored id rather than the
     * callback's arguments. All other text fields are empty and revenue is 0; only the error
     * message is filled.
     */
    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        toUnity(5, id, "", "",
                "", "", 0,
                "", "",
                error.getMessage());
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        toUnity(6, id, "", "",
                "", "", 0,
                "", "",
                error.getMessage());
    }

    @Override
    public void onAdRevenuePaid(MaxAd ad) {
        toUnity(7, ad.getAdUnitId(), ad.getFormat().toString(), ad.getNetworkName(),
                ad.getNetworkPlacement(), ad.getPlacement(),
                ad.getRevenue(), ad.getRevenuePrecision(),
                ad.getWaterfall() == null ? "" : ad.getWaterfall().getTestName(),
                "");
    }

    /**
     * Event codes: 1 loaded, 2 displayed, 3 hidden, 4 clicked, 5 load failed, 6 display failed, 7
     * revenue paid.
     */
    void toUnity(int eventCode, String adUnitId, String format, String networkName,
                 String networkPlacement, String placement,
                 double revenue, String revenuePrecision,
                 String testMode,
                 String errorMessage) {
        // Each null string becomes "", so the callback never receives null text. Revenue is a
        // primitive and passes through unchanged.
        if (adUnitId == null) adUnitId = "";
        if (format == null) format = "";
        if (networkName == null) networkName = "";
        if (networkPlacement == null) networkPlacement = "";
        if (placement == null) placement = "";
        if (revenuePrecision == null) revenuePrecision = "";
        if (testMode == null) testMode = "";
        if (errorMessage == null) errorMessage = "";
        callback.onEvent(eventCode, adUnitId, format, networkName, networkPlacement,
                placement, revenue, revenuePrecision, testMode, errorMessage);
    }
}
