package com.belranor.example;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxStandIn;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.belranor.ads.MaxNativeCallBack;
import com.belranor.ads.NativeAD;
import com.belranor.ads.R;
import com.belranor.custominterstitial.MaxInterstitialAdsForUnity;
import com.belranor.custominterstitial.MaxInterstitialListenerCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.belranor.example.Screen.advance;
import static com.belranor.example.Screen.idle;
import static com.belranor.example.Screen.tap;

/**
 * Does Unity's part: builds the player's Activity, creates both Unity-facing classes with
 * callbacks that print what they get, and drives them as a C# script would. The AppLovin MAX SDK
 * is the stand-in in stubs/, and MaxStandIn queues what each load returns.
 * Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void interstitial() {
        MaxInterstitialAdsForUnity ads = new MaxInterstitialAdsForUnity("inter-unit", activity,
                new MaxInterstitialListenerCallback() {
                    @Override
                    public void onEvent(int eventCode, String adUnitId, String format, String networkName,
                                        String networkPlacement, String placement, double revenue,
                                        String revenuePrecision, String testMode, String errorMessage) {
                        System.out.println("  code " + eventCode + " unit=" + adUnitId + " format=" + format
                                + " network=" + networkName + " networkPlacement=" + networkPlacement
                                + " placement=" + placement + " revenue=" + revenue
                                + " precision=" + revenuePrecision + " test=" + testMode
                                + " error=" + errorMessage);
                    }
                });

        System.out.println("canShow() before any load: " + ads.canShow() + "; show()");
        ads.show();
        idle();

        System.out.println("load() with no fill");
        ads.load();
        idle();

        System.out.println("load() with a fill");
        MaxAd fill = new MaxAd("AppLovin", 0.012, "exact", "level_end", "net-inter-1",
                new MaxAdWaterfallInfo("waterfall-a"), null);
        MaxStandIn.queue("inter-unit", fill);
        ads.load();
        idle();
        System.out.println("canShow(): " + ads.canShow() + "; getRevenue(): " + ads.getRevenue() + "; show()");
        ads.show();
        idle();

        System.out.println("the SDK reports a click, then the ad closing");
        ads.onAdClicked(fill);
        ads.onAdHidden(fill);
    }

    @Test
    public void nativeAd() {
        NativeAD ad = new NativeAD("native-unit", activity, new MaxNativeCallBack() {
            @Override
            public void onNativeAdLoaded(String adJson) {
                System.out.println("  onNativeAdLoaded " + adJson);
            }

            @Override
            public void onNativeAdLoadFailed(String error) {
                System.out.println("  onNativeAdLoadFailed " + error);
            }

            @Override
            public void onNativeAdClicked(String adJson) {
                System.out.println("  onNativeAdClicked " + adJson);
            }

            @Override
            public void onRevenuePaid(String adJson) {
                System.out.println("  onRevenuePaid " + adJson);
            }

            @Override
            public void onNativeAdExpired() {
                System.out.println("  onNativeAdExpired");
            }

            @Override
            public void onAdClosed(Boolean click) {
                System.out.println("  onAdClosed " + click);
            }
        });

        System.out.println("canShow() before any load: " + ad.canShow() + "; load() with no fill");
        ad.load();
        idle();

        System.out.println("load() with a fill from AppLovin");
        MaxStandIn.queue("native-unit", new MaxAd("AppLovin", 0.02, "estimated", "menu", "net-native-1",
                null, new MaxNativeAd("Castle Quest", "Build your kingdom", "Install")));
        ad.load();
        idle();
        System.out.println("canShow(): " + ad.canShow() + "; show()");
        ad.show();
        idle();
        printScreen();
        System.out.println("7 s later, past the countdown");
        advance(7000);
        printScreen();
        System.out.println("tap on the call-to-action");
        tap(activity, activity.findViewById(R.id.ad_call_to_action));
        System.out.println("tap on the close button");
        tap(activity, activity.findViewById(R.id.btn_close));
        System.out.println("canShow() after close: " + ad.canShow());

        System.out.println("load() with a fill from Facebook; show()");
        MaxStandIn.queue("native-unit", new MaxAd("Facebook", 0.03, "exact", "menu", "net-native-2",
                null, new MaxNativeAd("Dragon Run", "Fly and fight", "Play")));
        ad.load();
        idle();
        ad.show();
        idle();
        printScreen();
        System.out.println("close()");
        ad.close();
        idle();

        System.out.println("load() with a fill that then expires");
        MaxNativeAd expiring = new MaxNativeAd("Farm Days", "Grow crops", "Open");
        MaxStandIn.queue("native-unit", new MaxAd("AppLovin", 0.01, "exact", "menu", "net-native-3",
                null, expiring));
        ad.load();
        idle();
        expiring.expire();
        idle();
        System.out.println("canShow() after expiry: " + ad.canShow());
    }

    private void printScreen() {
        String layout = "full";
        TextView label = activity.findViewById(R.id.delay_time);
        View close = activity.findViewById(R.id.btn_close);
        if (label == null) {
            layout = "half";
            ViewGroup row = Screen.halfRow(activity);
            close = row.getChildAt(0);
            label = (TextView) row.getChildAt(1);
        }
        System.out.println("  layout: " + layout + ", countdown " + label.getText()
                + (label.getVisibility() == View.VISIBLE ? " shown" : " hidden")
                + ", close button " + (close.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
    }
}
