// Stand-in for the AppLovin MAX SDK's native ad (see README): the assets the loader renders, and
// a life that the example or a test can end with expire().
package com.applovin.mediation.nativeAds;

public class MaxNativeAd {
    /**
     * Only text assets are held here, with no getters, unlike the SDK's native ad, which also
     * offers an icon and media.
     */
    final String title;
    final String body;
    final String callToAction;
    Runnable onExpired;
    private boolean expired;

    public MaxNativeAd(String title, String body, String callToAction) {
        this.title = title;
        this.body = body;
        this.callToAction = callToAction;
    }

    public boolean isExpired() {
        return expired;
    }

    /**
     * Stand-in only: ends the ad's life, as its network would; the loader that served it reports
     * onNativeAdExpired.
     */
    public void expire() {
        expired = true;
        if (onExpired != null) {
            onExpired.run();
        }
    }
}
