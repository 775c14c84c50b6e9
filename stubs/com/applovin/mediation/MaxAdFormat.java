// Stand-in for the AppLovin MAX SDK's ad format (see README): toString names the format.
package com.applovin.mediation;

/**
 * Only two formats exist here, while the SDK also has banner, MREC and rewarded formats.
 */
public enum MaxAdFormat {
    INTERSTITIAL,
    NATIVE
}
