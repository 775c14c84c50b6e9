// Stand-in for the AppLovin MAX SDK's interstitial (see README). It has no screen: fills come from
// MaxStandIn, and hidden and clicked come only from whoever plays the SDK's part calling the
// listener. Callbacks come on the main thread.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxStandIn;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd readyAd;

    /**
     * The activity is ignored here, while the SDK uses it to show the ad.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * The fill is taken at once rather than after a network wait; only the callback waits for the
     * main thread.
     */
    public void loadAd() {
        MaxAd ad = MaxStandIn.next(adUnitId, MaxAdFormat.INTERSTITIAL);
        handler.post(() -> {
            if (ad == null) {
                listener.onAdLoadFailed(adUnitId, new MaxError("No fill"));
                return;
            }
            readyAd = ad;
            listener.onAdLoaded(ad);
        });
    }

    /**
     * True from a fill until the ad is shown or destroyed.
     */
    public boolean isReady() {
        return readyAd != null;
    }

    public void showAd(Activity activity) {
        MaxAd ad = readyAd;
        readyAd = null;
        handler.post(() -> {
            if (ad == null) {
                listener.onAdDisplayFailed(null, new MaxError("Ad not ready"));
                return;
            }
            listener.onAdDisplayed(ad);
            revenueListener.onAdRevenuePaid(ad);
        });
    }

    /**
     * Drops the ready ad and every callback not yet delivered.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        readyAd = null;
    }
}
