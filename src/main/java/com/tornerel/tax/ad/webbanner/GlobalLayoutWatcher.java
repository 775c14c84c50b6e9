/*
 * Runs once when the banner's container first lays out: it unregisters itself, loads the ad HTML
 * into the web view, and then either reports the impression at once or starts visibility polling,
 * depending on CommonUtil.isZeroValue(adRequest).
 */
package com.tornerel.tax.ad.webbanner;

import static com.tornerel.tax.StringCipher.Decryptor.decrypt;

import android.view.ViewTreeObserver;

import com.tornerel.tax.link.CommonUtil;
import com.tornerel.tax.log.LogUtil;

public class GlobalLayoutWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public final WebBannerAd banner;
    public final ViewTreeObserver observer;

    public GlobalLayoutWatcher(WebBannerAd webBannerAd, ViewTreeObserver vto) {
        banner = webBannerAd;
        observer = vto;
    }

    @Override
    public void onGlobalLayout() {
        // Removed at the start, so later layout passes do not reach this code again.
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(this);
        }

        LogUtil.d(decrypt(new byte[] {}, new byte[] {}), decrypt(new byte[] {}, new byte[] {}) + banner.container.getWidth() + decrypt(new byte[] {}, new byte[]{31, 56}) + banner.container.getHeight());

        // startVastLoad resets loaded to false just before adding this watcher, so the HTML loads
        // once per load attempt.
        if (banner.loaded) {
            return;
        } else {
            banner.loaded = true;
        }
        banner.webView.loadHtmlResponse(banner.adConfig.id);
        if (CommonUtil.isZeroValue(banner.adRequest)) {
            banner.trackImpression();
        } else {
            banner.scheduleVisibilityCheck(banner.container);
        }
    }
}
