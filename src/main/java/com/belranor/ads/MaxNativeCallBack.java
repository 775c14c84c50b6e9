package com.belranor.ads;

/**
 * Implemented on the Unity side. NativeAD reports each ad event here; the String arguments of
 * loaded, clicked and revenue are the ad as JSON.
 */
public interface MaxNativeCallBack {
    void onNativeAdLoaded(String adJson);

    void onNativeAdLoadFailed(String error);

    void onNativeAdClicked(String adJson);

    void onRevenuePaid(String adJson);

    void onNativeAdExpired();

    void onAdClosed(Boolean click);
}
