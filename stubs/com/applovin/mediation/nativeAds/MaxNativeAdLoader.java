// Stand-in for the AppLovin MAX SDK's native ad loader (see README): fills come from MaxStandIn,
// render fills the bound views and pays the impression. Callbacks come on the main thread.
package com.applovin.mediation.nativeAds;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxStandIn;

public class MaxNativeAdLoader {
    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxNativeAdListener listener;
    private MaxAdRevenueListener revenueListener;

    /**
     * No context is taken here, unlike the SDK's constructor.
     */
    public MaxNativeAdLoader(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Reports onNativeAdLoaded with no view (none was given to render into), or a load failure.
     */
    public void loadAd() {
        MaxAd ad = MaxStandIn.next(adUnitId, MaxAdFormat.NATIVE);
        handler.post(() -> {
            if (ad == null) {
                listener.onNativeAdLoadFailed(adUnitId, new MaxError("No fill"));
                return;
            }
            ad.getNativeAd().onExpired = () -> handler.post(() -> listener.onNativeAdExpired(ad));
            listener.onNativeAdLoaded(null, ad);
        });
    }

    public void render(MaxNativeAdView view, MaxAd ad) {
        MaxNativeAdViewBinder binder = view.binder;
        MaxNativeAd nativeAd = ad.getNativeAd();
        setText(bind(view, binder.titleTextViewId, ad), nativeAd.title);
        setText(bind(view, binder.bodyTextViewId, ad), nativeAd.body);
        setText(bind(view, binder.callToActionButtonId, ad), nativeAd.callToAction);
        // The icon, media and options parts only get a click listener; nothing is drawn into them,
        // unlike in the SDK.
        bind(view, binder.iconImageViewId, ad);
        bind(view, binder.mediaContentViewGroupId, ad);
        bind(view, binder.optionsContentViewGroupId, ad);
        handler.post(() -> revenueListener.onAdRevenuePaid(ad));
    }

    public void destroy(MaxAd ad) {
        MaxStandIn.release(ad);
    }

    /**
     * A destroyed loader reports nothing more.
     */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A bound part reports a click on the ad; an id that the binder left unset finds no view.
     */
    private View bind(View view, int id, MaxAd ad) {
        View part = view.findViewById(id);
        if (part != null) {
            part.setOnClickListener(v -> listener.onNativeAdClicked(ad));
        }
        return part;
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
