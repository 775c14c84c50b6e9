/*
 * Shows a native ad built from JSON markup, reports its clicks and tracks its impression by
 * polling visibility. loadAd parses the markup into adData and tells the listener whether it
 * loaded. registerView must then receive that same instance. It fills the icon and MediaView,
 * posts an AdSessionStarter, installs touchListener and starts checkVisibility. The touch listener
 * records each down/up pair. On up, it opens the landing URL and reports a click, but only after
 * an impression has been counted. checkVisibility re-posts itself every second, first counting
 * toward the impression and then watching for the view to disappear.
 */
package com.tornerel.tax.ad.webbanner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tornerel.tax.R;
import com.tornerel.tax.model.AdResponse;
import com.tornerel.tax.model.NativeAdData;
import com.tornerel.tax.report.PendingEvent;
import com.tornerel.tax.ad.report.RenderTracker;
import com.tornerel.tax.report.TouchSnapshot;
import com.tornerel.tax.api.MediaView;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.link.CommonUtil;
import com.tornerel.tax.link.ImageLoader;
import com.tornerel.tax.link.ThreadUtils;
import com.tornerel.tax.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NativeAdRenderer extends AbstractWebAd {
    public NativeAdData adData;
    /**
     * Stays null until checkVisibility counts an impression, so every touch before that is
     * recorded but never treated as a click.
     */
    public ViewGroup adContainer;
    /**
     * Becomes true when the impression is tracked. From then on, checkVisibility watches for
     * hiding instead of counting.
     */
    public boolean viewVisible;

    /**
     * Both records are shared by every view given touchListener, so a down on one view and an up
     * on another merge into one record.
     */
    public PendingEvent touchInfo = new PendingEvent();
    public TouchSnapshot touchTiming = new TouchSnapshot();

    public NativeAdRenderer(String adUnitId, AdResponse adResponse) {
        super(adUnitId, adResponse);
    }

    @Override
    public void loadAd() {
        try {
            // Malformed markup throws into the catch below and is reported as a parse failure
            // instead of escaping loadAd.
            adData = parseAdData(new JSONObject(adItem.adMarkup));
            if (adData == null) {
                listener.onAdLoadFailed(
                        TorneRelAdError.parseError(StringCipher.decrypt(new byte[]{}, new byte[]{107, -105})));
                return;
            }
            listener.onAdLoaded();
        } catch (Throwable error) {
            listener.onAdLoadFailed(
                    TorneRelAdError.parseError(StringCipher.decrypt(new byte[]{}, new byte[]{40, 108})));
        }
    }

    /**
     * Copies each key that is present into a fresh NativeAdData. Absent keys leave their field
     * unset. The returned object is never null.
     */
    public final NativeAdData parseAdData(JSONObject adContent) {
        NativeAdData adData = new NativeAdData();
        if (adContent.has(StringCipher.decrypt(new byte[]{}, new byte[]{-33, 55}))) {
            adData.title = adContent.optString(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }

        if (adContent.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
            adData.description = adContent.optString(StringCipher.decrypt(new byte[]{}, new byte[]{-35, 112}));
        }

        if (adContent.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
            adData.landingUrl = adContent.optString(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }

        if (adContent.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
            // A call-to-action that is present but empty falls back to the localized know-more
            // string. If the key is absent, the field stays unset.
            adData.callToAction = TextUtils.isEmpty(adContent.optString(StringCipher.decrypt(new byte[]{}, new byte[]{-55, 4}))) ? TorneRelAds.getContext().getString(R.string.tornerel_ads_know_more) :
                    adContent.optString(StringCipher.decrypt(new byte[]{}, new byte[]{-12, 85}));
        }

        if (adContent.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
            adData.iconUrl = adContent.optString(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }

        if (adContent.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
            adData.imageUrl = adContent.optString(StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }
        return adData;
    }

    /**
     * Returning true consumes every event, so the views' own click handling never runs once this
     * listener is attached.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchTiming.downTime = System.currentTimeMillis();
                // Coordinates are truncated to whole pixels relative to the touched view. For
                // example, getX() of 12.7 is stored as "12".
                touchInfo.downX = String.valueOf((int) motionEvent.getX());
                touchInfo.downY = String.valueOf((int) motionEvent.getY());
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // The up event completes the record: timings, final coordinates, the touched
                // view's size and a wall-clock timestamp.
                touchTiming.upTime = System.currentTimeMillis();
                touchTiming.eventDownTime = motionEvent.getDownTime();
                touchTiming.eventTime = motionEvent.getEventTime();
                touchTiming.record(motionEvent);
                touchInfo.upX = String.valueOf((int) motionEvent.getX());
                touchInfo.upY = String.valueOf((int) motionEvent.getY());
                touchInfo.height = String.valueOf(view.getHeight());
                touchInfo.width = String.valueOf(view.getWidth());
                touchInfo.timestamp = String.valueOf(System.currentTimeMillis());

                LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{-13, 88}), StringCipher.decrypt(new byte[]{}, new byte[]{-92, -67}) + touchInfo.toString());

                // The container is checked again at click time. A visible impression alone is not
                // enough if the ad has since scrolled away or shrunk.
                if (adContainer != null && isViewVisible(adContainer)) {
                    try {
                        if (adData != null) {
                            // The landing URL is opened first, then the listener is told, then the
                            // click URLs are tracked with the recorded touch. An exception at any
                            // step skips the steps after it.
                            handleClickUrl(view.getContext(), adData.landingUrl);
                            if (listener != null) {
                                listener.onAdClicked();
                            }
                            trackClickEvent(adItem.clickUrls, touchInfo, touchTiming);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return true;
        }
    };

    public void registerView(ViewGroup container, ImageView iconView, MediaView mediaView, List<View> clickViews, NativeAdData nativeAdData) {
        // The tracker is created once per renderer and restarted on every registerView call.
        if (renderTracker == null) {
            renderTracker = RenderTracker.create(this.adResponse);
        }
        renderTracker.start();
        if (container == null) {
            Log.v(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{-76, 24}));
            // Both rejection paths fail the tracker with code 3 and attach nothing.
            renderTracker.fail(3);
            return;
        }
        // This is a reference comparison. Only the exact object loadAd produced is accepted, not
        // an equal copy.
        if (nativeAdData != null && adData != null && nativeAdData == adData) {
            Context context = container.getContext();
            if (iconView != null) {
                ImageLoader.load(iconView, adData.iconUrl);
            }
            if (mediaView != null) {
                // The creative image fills the MediaView, centered and scaled to fit without
                // cropping.
                ImageView imageView = new ImageView(mediaView.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setAdjustViewBounds(true);
                ImageLoader.load(imageView, adData.imageUrl);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                mediaView.addView(imageView, params);
            }
            if (mediaView != null) {
                // The 14dp privacy icon is added after the image, so it draws on top of it.
                ImageView privacyView = new ImageView(context);
                privacyView.setImageResource(R.drawable.tornerel_ic_privacy);
                ViewGroup.LayoutParams params = CommonUtil.createLayoutParams(mediaView, CommonUtil.dpToPx(context, 14), CommonUtil.dpToPx(context, 14), 2);
                privacyView.setOnClickListener(new PrivacyClickListener(this));
                mediaView.addView(privacyView, params);
            }

            String moreUrl;
            // The empty fallback lets the TextUtils check below skip the button when no more-info
            // URL was provided.
            if (adItem != null && adItem.moreInfo != null) {
                moreUrl = adItem.moreInfo.url;
            } else {
                moreUrl = "";
            }
            // The "more" button needs an Activity to open from
            if (!TextUtils.isEmpty(moreUrl) && mediaView != null && context instanceof Activity) {
                ImageView moreView = new ImageView(context);
                moreView.setImageResource(R.drawable.tornerel_ic_more);
                ViewGroup.LayoutParams params = CommonUtil.createLayoutParams(mediaView, CommonUtil.dpToPx(context, 22), CommonUtil.dpToPx(context, 22), 1);
                // The 4dp inset is applied only if createLayoutParams returned margin-capable
                // params.
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
                    marginParams.topMargin = CommonUtil.dpToPx(context, 4);
                    marginParams.rightMargin = CommonUtil.dpToPx(context, 4);
                }
                moreView.setOnClickListener(new MoreClickListener(this, context, moreUrl));
                mediaView.addView(moreView, params);
            }

            // The label appears only when every link from adResponse to display is non-null and
            // showAdLabel is true.
            if (mediaView != null && adResponse != null && adResponse.config != null && adResponse.config.display != null
                    && adResponse.config.display.showAdLabel) {
                TextView labelView = new TextView(context);
                labelView.setText(StringCipher.decrypt(new byte[]{109, 27}, new byte[]{44, 95}));
                labelView.setTextSize(8.0F);
                labelView.setGravity(Gravity.CENTER);
                labelView.setTextColor(Color.parseColor(StringCipher.decrypt(new byte[]{}, new byte[]{-77, -11})));
                ViewGroup.LayoutParams params = CommonUtil.createLayoutParams(mediaView, ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtil.dpToPx(context, 14), 2);
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).leftMargin = CommonUtil.dpToPx(context, 16);
                }
                mediaView.addView(labelView, params);
            }

            try {
                // The same collected list serves two purposes: it supplies the friendly
                // obstructions, and it bounds which views may receive touchListener.
                ArrayList<View> childViews = new ArrayList<>();
                collectChildViews(container, childViews);
                ThreadUtils.postToMain(new AdSessionStarter(this, container, childViews));
                if (clickViews != null) {
                    // Only views inside the container can become clickable
                    for (View clickView : clickViews) {
                        // Click views outside the container are skipped silently. contains is a
                        // linear scan over all collected children.
                        if (!childViews.contains(clickView)) {
                            continue;
                        }
                        clickView.setOnTouchListener(touchListener);
                    }
                } else {
                    // If clickViews is null, every collected child becomes clickable.
                    for (View childView : childViews) {
                        childView.setOnTouchListener(touchListener);
                    }
                }
            } catch (Exception e) {
                Log.v(StringCipher.decrypt(new byte[]{}, new byte[]{-15, 112}), StringCipher.decrypt(new byte[]{}, new byte[]{}) + e);
            }
            // Polling starts even when setup above threw, because the exception is only logged.
            checkVisibility(container);
            return;
        }
        Log.v(StringCipher.decrypt(new byte[]{}, new byte[]{107, 125}), StringCipher.decrypt(new byte[]{}, new byte[]{-52, 40}));
        renderTracker.fail(3);
    }

    // Polls every second; the impression counts once the container has stayed visible long enough
    @Override
    public void checkVisibility(ViewGroup adContainer) {
        // Once checkScheduled is set, no new check is posted, so polling ends for good.
        if (checkScheduled) return;

        ThreadUtils.postToMainDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{-64, -14}),
                        StringCipher.decrypt(new byte[]{}, new byte[]{}) + isViewVisible(adContainer) + StringCipher.decrypt(new byte[]{63}, new byte[]{}) + adWidth + StringCipher.decrypt(new byte[]{-6}, new byte[]{-42, 103}) + adHeight + StringCipher.decrypt(new byte[]{-36}, new byte[]{-16, 48}) + CommonUtil.isCoveredByOthers(adContainer, adResponse, adWidth, adHeight));
                // After the impression, each second only confirms the container is still visible.
                // The first failed check posts ViewHiddenTask and stops polling.
                if (viewVisible) {
                    if (isViewVisible(adContainer)) {
                        checkVisibility(adContainer);
                    } else {
                        ThreadUtils.postToMain(new ViewHiddenTask(NativeAdRenderer.this));
                        checkScheduled = true;
                    }
                } else {
                    // Before the impression, a check passes only if the container is visible and
                    // isCoveredByOthers reports it uncovered.
                    if (isViewVisible(adContainer) && !CommonUtil.isCoveredByOthers(adContainer, adResponse, adWidth, adHeight)) {
                        retryCount++;
                        // Suppose config.ad.seconds is 3. Three consecutive passing checks give
                        // retryCount 1, 2, 3, and the third tracks the impression after about
                        // three seconds. If any link in the config chain is missing, the threshold
                        // is 0, so the first passing check fires.
                        if (retryCount >= (adResponse != null && adResponse.config != null && adResponse.config.ad != null ? adResponse.config.ad.seconds : 0)) {
                            // The container is stored only here, which is what unlocks click
                            // handling in touchListener.
                            NativeAdRenderer.this.adContainer = adContainer;
                            viewVisible = true;
                            trackImpression();
                            checkVisibility(adContainer);
                        } else {
                            checkVisibility(adContainer);
                        }
                    } else {
                        // A single failing second resets the count, so visibility must be
                        // continuous.
                        retryCount = 0;
                        checkVisibility(adContainer);
                    }
                }
            }
        }, 1000L);
    }

    /**
     * The view must be VISIBLE, shown through all its ancestors, and larger than 100 px on both
     * sides, so 101 passes and 100 fails. getGlobalVisibleRect must also report some on-screen
     * area. The rect itself is discarded.
     */
    public boolean isViewVisible(View view) {
        Rect rect = new Rect();
        return view.getVisibility() == View.VISIBLE &&
                view.isShown() &&
                view.getWidth() > 100 &&
                view.getHeight() > 100 &&
                view.getGlobalVisibleRect(rect);
    }
}
