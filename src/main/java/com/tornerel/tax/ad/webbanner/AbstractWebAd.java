/*
 * Shared click routing and once-only event reporting for ads shown in a web view. handleClickUrl
 * chooses a target from the ad config's clickUrl and trackUrl first and otherwise from the passed
 * URL's prefix, then hands it to openDeepLink, an intent-scheme handler or openLandingPage, each
 * of which ends in safeStartActivity. trackImpression and trackClickEvent use the inherited
 * adConfig, adRequest, listener and eventReporter, and flip boolean fields so that each tracker
 * group goes out at most once per instance. The OMID impression is posted to the main thread,
 * while the URL trackers fire on the calling thread.
 */
package com.tornerel.tax.ad.webbanner;

import static com.tornerel.tax.StringCipher.Decryptor.decrypt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.AdSession;
import com.safedk.android.utils.Logger;
import com.tornerel.tax.ad.AdServiceHub;
import com.tornerel.tax.model.AdResponse;
import com.tornerel.tax.report.EventReporter;
import com.tornerel.tax.report.PendingEvent;
import com.tornerel.tax.report.TouchSnapshot;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.link.Checks;
import com.tornerel.tax.link.MacroReplacer;
import com.tornerel.tax.link.NavigationUtils;
import com.tornerel.tax.link.ThreadUtils;
import com.tornerel.tax.link.cache.AdResponseCache;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.TaxWebViewActivity;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

public abstract class AbstractWebAd extends AdLoader {
    /**
     * OMID session and event helper; an OMID impression is recorded only while both are non-null.
     */
    public AdSession adSession;
    public AdEvents adEvents;
    /**
     * Set before impressionOccurred, so a call that throws is not retried.
     */
    public boolean impressionSent;
    /**
     * Ad size in dp: WebBannerAd converts these with dipToPxInt for layout, but also compares them
     * directly with pixel sizes in isViewVisible.
     */
    public int adWidth;
    public int adHeight;
    public boolean trackersSent;
    /**
     * Guards the startUrls group that trackImpression sends, not the click URLs.
     */
    public boolean clickTrackersSent;
    /**
     * Guards trackClickEvent, so only the first click is reported.
     */
    public boolean extraTrackersSent;
    /**
     * Counts the one-second visibility checks in WebBannerAd that found the ad visible and
     * uncovered.
     */
    public int retryCount;
    public boolean checkScheduled;

    public AbstractWebAd(String adId, AdResponse adRequest) {
        super(adId, adRequest);
    }

    /**
     * Depth-first: a group's descendants are added before the group itself, and parent is never
     * added. For a parent holding group G with child A, views gets [A, G].
     */
    public void collectViews(ViewGroup parent, ArrayList<View> views) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                collectViews((ViewGroup) child, views);
            }
            views.add(child);
        }
    }

    public final void openDeepLink(Context context, String deepLinkUrl) {
        Intent intent = new Intent(decrypt(new byte[] {}, new byte[] {}));
        intent.setData(Uri.parse(deepLinkUrl));
        // NEW_TASK lets the start work from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safeStartActivity(context, intent);
    }

    /**
     * With Checks.supportsCustomIntent set, the URL goes out in an Intent built from a decrypted
     * action and category. Otherwise it opens in TaxWebViewActivity, and adRequest is stored in
     * AdResponseCache under a fresh UUID so that only that key and adId travel in the extras.
     */
    public void openLandingPage(Context context, String clickUrl) {
        Intent intent;
        if (Checks.supportsCustomIntent) {
            intent = new Intent(decrypt(new byte[] {}, new byte[]{99, 104}), Uri.parse(clickUrl));
            intent.addCategory(decrypt(new byte[] {}, new byte[]{-126, 62}));
        } else {
            intent = new Intent(context, TaxWebViewActivity.class);
            intent.putExtra(decrypt(new byte[] {}, new byte[]{-119, -53}), clickUrl);
            String requestId = UUID.randomUUID().toString();
            AdResponseCache.getInstance().put(requestId, adRequest);
            intent.putExtra(decrypt(new byte[] {}, new byte[]{-101, 66}), requestId);
            intent.putExtra(decrypt(new byte[] {}, new byte[] {}), adId);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        safeStartActivity(context, intent);
    }

    /**
     * Returns true once a navigation has been handed off, and false when nothing matched or a
     * navigation step threw. A non-empty config clickUrl wins if it is openable, otherwise
     * trackUrl is used. Only when neither applies is the passed clickUrl tried by prefix: deep
     * link, then intent scheme, then landing page.
     */
    public boolean handleClickUrl(Context context, String clickUrl) {
        String finalUrl = adConfig.clickUrl;
        String fallbackUrl = adConfig.trackUrl;

        if (!TextUtils.isEmpty(finalUrl)) {
            if (NavigationUtils.isOpenableUrl(context, finalUrl)) {
                decrypt(new byte[] {}, new byte[] {});
                NavigationUtils.handleUrlWithHandlers(context, finalUrl);
                return true;
            }
            if (!TextUtils.isEmpty(fallbackUrl)) {
                decrypt(new byte[] {}, new byte[] {});
                NavigationUtils.handleUrlWithHandlers(context, fallbackUrl);
                return true;
            }
        }

        if (!TextUtils.isEmpty(clickUrl)) {
            try {
                if (clickUrl.startsWith(decrypt(new byte[] {}, new byte[]{-49, 24}))) {
                    openDeepLink(context, clickUrl);
                    return true;
                }
                if (NavigationUtils.isIntentScheme(clickUrl)) {
                    return NavigationUtils.handleIntentUrl(context, null, clickUrl);
                }
                if (clickUrl.startsWith(decrypt(new byte[] {}, new byte[]{-110, -86}))) {
                    openLandingPage(context, clickUrl);
                    return true;
                }
            } catch (Throwable e) {
                LogUtil.v(decrypt(new byte[] {}, new byte[] {}), decrypt(new byte[] {}, new byte[]{19, 124}) + e.getMessage());
            }
        }

        return false;
    }

    public void trackImpression() {
        LogUtil.d(decrypt(new byte[] {}, new byte[]{-90, -45}), decrypt(new byte[] {}, new byte[] {}));
        // The OMID call is posted to the main thread, so it may run after the trackers below have
        // already fired.
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adSession != null && !impressionSent && adEvents != null) {
                        impressionSent = true;
                        adEvents.impressionOccurred();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        // The impression and start groups have their own flags and are each sent once when
        // adConfig exists. The listener callback and reportScroll(1) at the end are not guarded
        // and run on every call.
        if (!trackersSent && adConfig != null) {
            EventReporter.trackUrls(TorneRelAds.getContext(), adConfig.impressionUrls, decrypt(new byte[] {}, new byte[]{-78, 63}));
            EventReporter.trackEvent(TorneRelAds.getContext(), adConfig.content, decrypt(new byte[] {}, new byte[] {}), 0, adRequest);
            trackersSent = true;
            AdServiceHub.getInstance().eventStore.saveRecord(decrypt(new byte[] {}, new byte[] {}), adId);
        }

        if (!clickTrackersSent && adConfig != null) {
            EventReporter.trackUrls(TorneRelAds.getContext(), adConfig.startUrls, decrypt(new byte[] {}, new byte[]{-104, -26}));
            EventReporter.trackEvent(TorneRelAds.getContext(), adConfig.content, decrypt(new byte[] {}, new byte[]{5, 56}), 0, adRequest);
            clickTrackersSent = true;
        }

        if (listener != null) {
            listener.onAdImpression();
        }

        if (eventReporter != null) {
            eventReporter.reportScroll(1);
        }
    }

    /**
     * Macros in clickTrackers are filled from event before the URLs are sent. The event is then
     * reported as JSON extras, the touch details are reported, and a record keyed by adId is
     * saved. Nothing happens when a click was already reported or adConfig is null.
     */
    public void trackClickEvent(ArrayList<String> clickTrackers, PendingEvent event, TouchSnapshot touchSnapshot) {
        if (extraTrackersSent || adConfig == null) {
            return;
        }

        ArrayList<String> expandedTrackers = MacroReplacer.replaceMacros(clickTrackers, event);
        EventReporter.trackUrls(TorneRelAds.getContext(), expandedTrackers, decrypt(new byte[] {}, new byte[] {}));
        JSONObject payload = EventReporter.toJsonObject(event);
        EventReporter.trackEventWithExtras(TorneRelAds.getContext(), adConfig.content, decrypt(new byte[] {}, new byte[] {}), 0, adRequest, payload, null);
        extraTrackersSent = true;
        eventReporter.reportTouchDetail(event, touchSnapshot);
        AdServiceHub.getInstance().eventStore.saveRecord(decrypt(new byte[] {}, new byte[] {}), adId);
    }

    // Logs the call for SafeDK, then starts the activity if there is an intent.
    public static void safeStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

}
