// Stand-in for the AppLovin MAX SDK's ad (see README): one filled load, as queued in MaxStandIn.
package com.applovin.mediation;

import com.applovin.mediation.nativeAds.MaxNativeAd;

/**
 * Unlike the SDK, where MaxAd is an interface the app never constructs, this class is built
 * directly and then handed out by MaxStandIn.
 */
public class MaxAd {
    private final String networkName;
    private final double revenue;
    private final String revenuePrecision;
    private final String placement;
    private final String networkPlacement;
    private final MaxAdWaterfallInfo waterfall;
    String adUnitId;
    MaxAdFormat format;
    MaxNativeAd nativeAd;

    /**
     * waterfall may be null; nativeAd is null for an interstitial.
     */
    public MaxAd(String networkName, double revenue, String revenuePrecision, String placement,
                 String networkPlacement, MaxAdWaterfallInfo waterfall, MaxNativeAd nativeAd) {
        this.networkName = networkName;
        this.revenue = revenue;
        this.revenuePrecision = revenuePrecision;
        this.placement = placement;
        this.networkPlacement = networkPlacement;
        this.waterfall = waterfall;
        this.nativeAd = nativeAd;
    }

    /**
     * Null until MaxStandIn.next hands the ad to a loader.
     */
    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getRevenuePrecision() {
        return revenuePrecision;
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkPlacement() {
        return networkPlacement;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }

    /**
     * Null once the native loader has destroyed the ad.
     */
    public MaxNativeAd getNativeAd() {
        return nativeAd;
    }
}
