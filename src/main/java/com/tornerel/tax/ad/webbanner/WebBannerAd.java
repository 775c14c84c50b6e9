/*
 * Shows an ad in a web view placed inside a caller-supplied FrameLayout. startVastLoad, on the
 * main thread, creates a RichWebView or SimpleWebView, calls buildLayout to place it with a
 * privacy icon, an optional caption and a web view listener, and registers a GlobalLayoutWatcher
 * that loads the HTML after layout. scheduleVisibilityCheck then polls every second until the ad
 * has been visible and uncovered for the configured number of checks, reports the impression, and
 * keeps polling until the container becomes invisible. The urlHandling flag, set by a click,
 * decides whether later navigations are followed or only reported.
 */
package com.tornerel.tax.ad.webbanner;

import static com.tornerel.tax.StringCipher.Decryptor.decrypt;

import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornerel.tax.R;
import com.tornerel.tax.model.AdResponse;
import com.tornerel.tax.report.EventReporter;
import com.tornerel.tax.report.PendingEvent;
import com.tornerel.tax.report.TouchSnapshot;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.link.CommonUtil;
import com.tornerel.tax.link.ThreadUtils;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.view.RichWebView;
import com.tornerel.tax.webview.BaseWebView;
import com.tornerel.tax.webview.SimpleWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebBannerAd extends AbstractWebAd {
    /**
     * Shared with GlobalLayoutWatcher, which sets it so the HTML loads only once.
     */
    public boolean loaded = false;
    public BaseWebView webView;
    public FrameLayout container;
    /**
     * Ensures that navigation before any click is reported only once.
     */
    public boolean infoSent;
    /**
     * Set on the first click and never cleared, so from then on every navigation goes through
     * handleClickUrl.
     */
    public boolean urlHandling;
    /**
     * Once true, the impression has been counted, and the checks only keep rescheduling.
     */
    public boolean forceShow;

    public WebBannerAd(String adId, AdResponse adRequest, FrameLayout container) {
        super(adId, adRequest);
        this.container = container;
    }

    /**
     * The root is sized in px from the dp size when both are positive. A cover size from 1 to 100
     * adds that percentage of the height for a caption showing cover.url. For example, adHeight 50
     * with size 20 gives a root of 50 + 20*50/100 = 60 dp, while the web view stays at 50 dp. Any
     * other size adds nothing.
     */
    public void buildLayout() {
        RelativeLayout root = new RelativeLayout(container.getContext());
        FrameLayout.LayoutParams containerParams;
        TextView sizeDebugView = null;
            if (adWidth > 0 && adHeight > 0) {
                int height = adHeight;
                if (adConfig != null && adConfig.video != null && adConfig.video.cover != null) {
                    int sizeHeight = adConfig.video.cover.size;
                    if (sizeHeight > 0 && sizeHeight <= 100) {
                        height += sizeHeight * adHeight / 100;
                        sizeDebugView = new TextView(container.getContext());
                        sizeDebugView.setGravity(Gravity.CENTER);
                        sizeDebugView.setTextSize(8);
                        sizeDebugView.setText(adConfig.video.cover.url);
                    }
                }
                containerParams = new FrameLayout.LayoutParams(
                        CommonUtil.dipToPxInt(container.getContext(), adWidth),
                        CommonUtil.dipToPxInt(container.getContext(), height));
            } else {
                containerParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
        containerParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        container.addView(root, containerParams);

        RelativeLayout.LayoutParams webViewParams;
        if (adWidth > 0 && adHeight > 0) {
            webViewParams = new RelativeLayout.LayoutParams(CommonUtil.dipToPxInt(container.getContext(), adWidth), CommonUtil.dipToPxInt(container.getContext(), adHeight));
        } else {
            webViewParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        root.addView(webView, webViewParams);

        // With no layout rules, the 14 dp privacy icon sits at the root's top-left, over the web
        // view.
        ImageView privacyIcon = new ImageView(webView.getContext());
        privacyIcon.setImageResource(R.drawable.tornerel_ic_privacy);
        privacyIcon.setOnClickListener(new PrivacyClickListener(this));
        RelativeLayout.LayoutParams privacyParams = new RelativeLayout.LayoutParams(
                CommonUtil.dipToPxInt(webView.getContext(), 14),
                CommonUtil.dipToPxInt(webView.getContext(), 14));
        root.addView(privacyIcon, privacyParams);
        if (sizeDebugView != null) {
            RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The caption is pinned to the bottom, inside the extra height added above.
            sizeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            root.addView(sizeDebugView, sizeParams);
        }

        webView.setWebViewListener(new BaseWebView.WebViewListener() {
            @Override
            public void onClick(PendingEvent event, TouchSnapshot touchSnapshot) {
                LogUtil.v(decrypt(new byte[] {}, new byte[]{33, 101}), decrypt(new byte[] {}, new byte[] {}));
                urlHandling = true;
                if (listener != null) {
                    listener.onAdClicked();
                }
                // Click trackers go out only for the first click, but onAdClicked fires on every
                // click.
                trackClickEvent(adConfig.clickUrls, event, touchSnapshot);
            }

            @Override
            public void onFinish() {
                // Nulled after finish, so the session ends once.
                if (adSession != null) {
                    adSession.finish();
                    adSession = null;
                }
            }

            @Override
            public boolean shouldOverrideUrl(String url) {
                LogUtil.v(decrypt(new byte[] {}, new byte[] {}), decrypt(new byte[] {}, new byte[] {}) + url);
                boolean handled = false;
                if (urlHandling) {
                    handled = handleClickUrl(container.getContext(), url);
                } else if (!infoSent) {
                    JSONObject info = new JSONObject();
                    try {
                        info.put(decrypt(new byte[] {}, new byte[]{85, -49}), adConfig.id);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    EventReporter.trackEventWithExtras(webView.getContext(), adConfig.content, decrypt(new byte[] {}, new byte[]{-126, 45}), 0, adRequest, info, null);
                    infoSent = true;
                }
                return handled;
            }

            @Override
            public void onPageLoaded() {
                // The posted task runs only when no OMID session exists yet, and only on KITKAT
                // and later.
                if (adSession == null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        ThreadUtils.postToMain(new VisibilityCheckTask(WebBannerAd.this));
                    }
                }
            }
        });
    }


    /**
     * webView is declared as BaseWebView, so the instanceof test fails only when webView is null;
     * then one immediate check runs and nothing is scheduled. Otherwise a check is posted for 1000
     * ms later and reschedules itself. An invisible container calls onAdClosed and stops the
     * polling, and a covered one simply retries.
     */
    public void scheduleVisibilityCheck(ViewGroup parent) {
        if (!(webView instanceof BaseWebView)) {
            if (isViewVisible(container) && !CommonUtil.isCoveredByOthers(container, adRequest, CommonUtil.dipToPxInt(parent.getContext(), adWidth), CommonUtil.dipToPxInt(parent.getContext(), adHeight))) {
                trackImpression();
            }
            return;
        }

        if (checkScheduled) {
            return;
        }

        Runnable checkTask = new Runnable() {
            @Override
            public void run() {
                LogUtil.d(decrypt(new byte[] {}, new byte[] {}), decrypt(new byte[] {}, new byte[] {}) + isViewVisible(container) + decrypt(new byte[] {-95}, new byte[]{-115, 42}) + adWidth + decrypt(new byte[] {-36}, new byte[] {}) + adHeight + decrypt(new byte[] {13}, new byte[] {}) + CommonUtil.isCoveredByOthers(container, adRequest, CommonUtil.dipToPxInt(parent.getContext(), adWidth), CommonUtil.dipToPxInt(parent.getContext(), adHeight)));
                if (!isViewVisible(container)) {
                    if (listener != null) {
                        listener.onAdClosed();
                    }
                } else if (CommonUtil.isCoveredByOthers(container, adRequest, CommonUtil.dipToPxInt(parent.getContext(), adWidth), CommonUtil.dipToPxInt(parent.getContext(), adHeight))) {
                    scheduleVisibilityCheck(parent);
                } else {
                    if (forceShow) {
                        scheduleVisibilityCheck(parent);
                    } else {
                        // retryCount is not reset when the ad is covered, so the visible checks
                        // need not be consecutive. With seconds 2, the first visible check counts
                        // 1 and retries, and the second reaches 2 and reports the impression. A
                        // missing config gives a limit of 0, which reports on the first visible
                        // check.
                        retryCount++;
                        int limit = 0;
                        if (adRequest != null && adRequest.config != null && adRequest.config.ad != null) {
                            limit = adRequest.config.ad.seconds;
                        }
                        if (retryCount >= limit) {
                            forceShow = true;
                            trackImpression();
                            scheduleVisibilityCheck(parent);
                        } else {
                            scheduleVisibilityCheck(parent);
                        }
                    }
                }
            }
        };

        ThreadUtils.postToMainDelayed(checkTask, 1000L);
    }

    @Override
    public void startVastLoad() {
        // Runs on the main thread because it creates and attaches views; any Throwable while
        // building is reported through onAdLoadFailed.
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                try {
                    // The web view class depends on whether the ad id contains a decrypted marker.
                    // The duration == 7 result is passed to either constructor.
                    if (adConfig.id.contains(decrypt(new byte[] {-106, -78, -102, -87, -97, -18, -111, -77}, new byte[]{-5, -64}))) {
                        webView = new RichWebView(container.getContext(), adConfig != null && adConfig.duration == 7);
                    } else {
                        webView = new SimpleWebView(container.getContext(), adConfig != null && adConfig.duration == 7);
                    }
                    buildLayout();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                    // Cleared after onAdLoaded, so the GlobalLayoutWatcher added next will perform
                    // the HTML load.
                    loaded = false;

                    ViewTreeObserver vto = container.getViewTreeObserver();
                    if (vto.isAlive()) {
                        vto.addOnGlobalLayoutListener(new GlobalLayoutWatcher(WebBannerAd.this, vto));
                    }
                } catch (Throwable e) {
                    if (listener != null) {
                        listener.onAdLoadFailed(TorneRelAdError.internalError(decrypt(new byte[] {}, new byte[] {})));
                    }
                }
            }
        });
    }

    /**
     * Requires VISIBLE and isShown, a view strictly wider than adWidth and taller than adHeight,
     * and a visible on-screen rect strictly larger on both sides. For example, with a 320x50 ad, a
     * 1080x200 container whose visible rect is 1080x120 passes, but a 300-wide container fails.
     */
    public final boolean isViewVisible(View view) {
        if (view.getVisibility() == View.VISIBLE && view.isShown()) {
            if (view.getWidth() <= adWidth || view.getHeight() <= adHeight) {
                return false;
            }
            Rect rect = new Rect();
            if (!view.getGlobalVisibleRect(rect)) {
                return false;
            } else {
                return rect.width() > adWidth && rect.height() > adHeight;
            }
        } else {
            LogUtil.d(decrypt(new byte[] {}, new byte[] {}), decrypt(new byte[] {}, new byte[] {}));
            return false;
        }
    }

}
