package com.belranor.custominterstitial;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belranor.example.Screen.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MaxInterstitialAdsForUnityTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<List<Object>> events = new ArrayList<>();
    private final MaxInterstitialListenerCallback callback =
            (code, unit, format, network, networkPlacement, placement, revenue, precision, test, error) ->
                    events.add(Arrays.asList(code, unit, format, network, networkPlacement, placement,
                            revenue, precision, test, error));

    private static List<Object> event(int code, String unit, String format, String network,
                                      String networkPlacement, String placement, double revenue,
                                      String precision, String test, String error) {
        return Arrays.asList(code, unit, format, network, networkPlacement, placement, revenue,
                precision, test, error);
    }

    private static List<Object> filled(int code, String unit) {
        return event(code, unit, "INTERSTITIAL", "AppLovin", "net-1", "level_end", 0.25, "exact",
                "waterfall-a", "");
    }

    private static MaxAd fill() {
        return new MaxAd("AppLovin", 0.25, "exact", "level_end", "net-1",
                new MaxAdWaterfallInfo("waterfall-a"), null);
    }

    @Test
    public void everyEventOfALoadedAndShownAdReachesUnityAsItsCode() {
        MaxInterstitialAdsForUnity ads = new MaxInterstitialAdsForUnity("job", activity, callback);
        MaxAd ad = fill();
        MaxStandIn.queue("job", ad);
        ads.load();
        idle();
        assertTrue(ads.canShow());
        ads.show();
        idle();
        ads.onAdClicked(ad);
        ads.onAdHidden(ad);

        assertEquals(Arrays.asList(filled(1, "job"), filled(2, "job"), filled(7, "job"),
                filled(4, "job"), filled(3, "job")), events);
    }

    @Test
    public void nullAdFieldsAndANullWaterfallReachUnityAsEmptyStrings() {
        MaxInterstitialAdsForUnity ads = new MaxInterstitialAdsForUnity("nulls", activity, callback);
        MaxStandIn.queue("nulls", new MaxAd(null, 0.5, null, null, null, null, null));
        ads.load();
        idle();

        assertEquals(Arrays.asList(event(1, "nulls", "INTERSTITIAL", "", "", "", 0.5, "", "", "")),
                events);
    }

    @Test
    public void failuresCarryTheStoredIdTheMessageEmptyFieldsAndNoRevenue() {
        MaxInterstitialAdsForUnity ads = new MaxInterstitialAdsForUnity("fails", activity, callback);
        ads.load();
        idle();
        ads.show();
        idle();

        assertEquals(Arrays.asList(event(5, "fails", "", "", "", "", 0, "", "", "No fill"),
                event(6, "fails", "", "", "", "", 0, "", "", "Ad not ready")), events);
    }

    @Test
    public void revenueAndReadinessFollowTheLoadedAd() {
        MaxInterstitialAdsForUnity ads = new MaxInterstitialAdsForUnity("revenue", activity, callback);
        assertFalse(ads.canShow());
        assertEquals(0, ads.getRevenue(), 0);

        MaxStandIn.queue("revenue", fill());
        ads.load();
        idle();
        assertEquals(0.25, ads.getRevenue(), 0);

        MaxStandIn.queue("revenue", new MaxAd("AppLovin", 0.75, "exact", "", "", null, null));
        ads.load();
        assertEquals(0, ads.getRevenue(), 0);
        idle();
        assertEquals(0.75, ads.getRevenue(), 0);
    }

    @Test
    public void reCreatingDestroysTheOldAdAndTheFreshOneLoads() {
        MaxInterstitialAdsForUnity ads = new MaxInterstitialAdsForUnity("again", activity, callback);
        MaxStandIn.queue("again", fill());
        ads.load();
        ads.reCreateInterstitialAd();
        idle();
        assertFalse(ads.canShow());
        assertTrue(events.isEmpty());

        MaxStandIn.queue("again", fill());
        ads.load();
        idle();
        assertTrue(ads.canShow());
        assertEquals(Arrays.asList(filled(1, "again")), events);
    }
}
