/*
 * Receives each interstitial event as a numeric code with flattened ad fields, revenue and error
 * text.
 */
package com.belranor.custominterstitial;

public interface MaxInterstitialListenerCallback {
    void onEvent(
            int eventCode, String adUnitId, String format, String networkName, String networkPlacement,
            String placement, double revenue, String revenuePrecision,
            String testMode,
            String errorMessage);
}
