// Stand-in control, not part of the AppLovin MAX SDK (see README): the example and the tests queue
// here, per ad unit id, what the next loads of that unit return.
package com.applovin.mediation;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public final class MaxStandIn {
    /**
     * The map is static, so answers queued for a unit stay until some loader of that unit takes
     * them.
     */
    private static final Map<String, Queue<MaxAd>> FILLS = new HashMap<>();

    private MaxStandIn() {
    }

    /**
     * Queues the answer to one later load of the unit: the ad, or null for no fill. A load with
     * nothing queued gets no fill too.
     */
    public static void queue(String adUnitId, MaxAd ad) {
        FILLS.computeIfAbsent(adUnitId, id -> new LinkedList<>()).add(ad);
    }

    /**
     * For the stand-in's loaders: takes the unit's next answer, stamped with the unit and format.
     */
    public static MaxAd next(String adUnitId, MaxAdFormat format) {
        Queue<MaxAd> fills = FILLS.get(adUnitId);
        MaxAd ad = fills == null ? null : fills.poll();
        if (ad != null) {
            ad.adUnitId = adUnitId;
            ad.format = format;
        }
        return ad;
    }

    /**
     * For the stand-in's native loader: a destroyed ad lets go of its native ad.
     */
    public static void release(MaxAd ad) {
        ad.nativeAd = null;
    }
}
