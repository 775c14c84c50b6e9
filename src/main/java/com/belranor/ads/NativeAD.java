/*
 * Wraps a MAX native ad loader so that one ad unit can be loaded, shown as a full-screen overlay
 * on the host activity and closed, with each event passed to a MaxNativeCallBack as a JSON string
 * or as error text. The constructor hooks the activity's lifecycle, so the overlay is hidden on
 * pause, and its window callback, which on each touch-down while showing records which ad part was
 * hit and how far the touch was from the close control in dp. A later click report carries those
 * two values. load() replaces the loader and ad, the listener stores the loaded ad, and show()
 * only does something after a load succeeded, since showOnUiThread returns until canShow() holds.
 * Showing picks one of two layouts by network name, then runs a one-second countdown on the
 * UI-thread handler before the close control appears.
 */
package com.belranor.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAD {
    /**
     * Host activity: the overlay is added to its content, its pause hides the overlay, and show
     * and close post their work to its UI thread.
     */
    private Activity activity;
    private String adUnitId;
    private MaxNativeCallBack callback;

    private MaxNativeAdLoader nativeAdLoader;
    private MaxAd nativeAd;

    /**
     * Seconds left before the close control appears; each renderer sets it (5 full, 3 half) and
     * the countdown decrements it.
     */
    private int delayTime;
    /**
     * Label showing the remaining seconds; the renderer in use provides it and the countdown hides
     * it at the end.
     */
    private TextView delayView;

    /**
     * Close control of the current layout; it stays hidden until the countdown ends, its clicks
     * close with click=true, and its center is the reference point for the recorded touch
     * distance.
     */
    private View controlBtn;

    /**
     * Used only for the countdown; assigned inside a runnable posted to the UI thread, so it stays
     * null until that runnable has run.
     */
    private Handler handler;

    /**
     * Distance in dp from the last touch-down to the close control's center, read when a click is
     * reported.
     */
    private float distance;
    /**
     * Name of the ad part under the last touch-down, or "other"; null until the first touch-down
     * while showing.
     */
    private String part;

    public NativeAD(String id, Activity act,MaxNativeCallBack back){
        Log.d("MaxNativeForUnity","id:"+id +" activity: "+act.getLocalClassName());
        adUnitId = id;
        activity = act;
        callback = back;
        // Registered on the whole application, so every activity's events arrive here; the
        // identity checks below limit the effect to the wrapped activity.
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity paused) {

                // Hides with a null view, so a pause is reported to the callback as a close
                // without a click.
                if(NativeAD.this.activity == paused && showing){
                    Log.d("MaxNativeForUnity","id:"+id +" close");
                    NativeAD.this.HideView(null);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Stops listening once the wrapped activity is destroyed; events from other
                // activities leave the registration in place.
                if(NativeAD.this.activity == activity)
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        });

        Window window = activity.getWindow();
        // The previous callback is captured before replacement, and every method below forwards to
        // it, so the activity's normal dispatch is kept.
        Window.Callback originalCallback = window.getCallback();

        window.setCallback(new Window.Callback() {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                return originalCallback.dispatchKeyEvent(event);
            }

            @Override
            public boolean dispatchKeyShortcutEvent(KeyEvent event) {
                return originalCallback.dispatchKeyShortcutEvent(event);
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {

                // Only a touch-down while the overlay is showing is inspected; the event is
                // forwarded afterwards in every case, so recording never consumes a touch.
                if(showing){
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            float rawX = event.getRawX();
                            float rawY = event.getRawY();
                            int[] closeLocation = new int[2];
                            controlBtn.getLocationOnScreen(closeLocation);

                            // Center of the close control in screen pixels, matching the raw event
                            // coordinates.
                            float closeCenterX = closeLocation[0] + controlBtn.getWidth() / 2.0f;
                            float closeCenterY = closeLocation[1] + controlBtn.getHeight() / 2.0f;
                            float dx = rawX - closeCenterX;
                            float dy = rawY - closeCenterY;
                            // Example: dx 90 and dy 120 give 150 px; at density 3 that is stored
                            // as 50 dp.
                            float pixelDistance = (float) Math.sqrt(dx * dx + dy * dy);
                            float density  = root.getResources().getDisplayMetrics().density;
                            distance = pixelDistance/density;

                            // Kept when the touch hits none of the tracked views, such as the
                            // black background.
                            part = "other";

                            // The views are tested in a fixed order and the first one containing
                            // the point wins, so where rectangles overlap the earlier name is
                            // recorded (options before media, for instance).
                            if(isInside(title,rawX,rawY)){
                                Log.d("MaxNativeForUnity","id:"+id +"On AD ACTION_DOWN name: title");
                                part = "title";
                            }else if(isInside(body,rawX,rawY)){
                                Log.d("MaxNativeForUnity","id:"+id +"On AD ACTION_DOWN name: body");
                                part = "body";
                            }else if(isInside(icon,rawX,rawY)){
                                Log.d("MaxNativeForUnity","id:"+id +"On AD ACTION_DOWN name: icon");
                                part = "icon";
                            }else if(isInside(action,rawX,rawY)){
                                Log.d("MaxNativeForUnity","id:"+id +"On AD ACTION_DOWN name: action");
                                part = "action";
                            }else if(isInside(options,rawX,rawY)){
                                Log.d("MaxNativeForUnity","id:"+id +"On AD ACTION_DOWN name: options");
                                part = "options";
                            }else if(isInside(media,rawX,rawY)){
                                Log.d("MaxNativeForUnity","id:"+id +"On AD ACTION_DOWN name: media");
                                part = "media";
                            }
                            break;
                    }
                }
                return originalCallback.dispatchTouchEvent(event);
            }

            @Override
            public boolean dispatchTrackballEvent(MotionEvent event) {
                return originalCallback.dispatchTrackballEvent(event);
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                return originalCallback.dispatchGenericMotionEvent(event);
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
                return originalCallback.dispatchPopulateAccessibilityEvent(event);
            }

            @Override
            public View onCreatePanelView(int featureId) {
                return originalCallback.onCreatePanelView(featureId);
            }

            @Override
            public boolean onCreatePanelMenu(int featureId, Menu menu) {
                return originalCallback.onCreatePanelMenu(featureId, menu);
            }

            @Override
            public boolean onPreparePanel(int featureId, View view, Menu menu) {
                return originalCallback.onPreparePanel(featureId, view, menu);
            }

            @Override
            public boolean onMenuOpened(int featureId, Menu menu) {
                return originalCallback.onMenuOpened(featureId, menu);
            }

            @Override
            public boolean onMenuItemSelected(int featureId, MenuItem item) {
                return originalCallback.onMenuItemSelected(featureId, item);
            }

            @Override
            public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
                originalCallback.onWindowAttributesChanged(attrs);
            }

            @Override
            public void onContentChanged() {
                originalCallback.onContentChanged();
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                originalCallback.onWindowFocusChanged(hasFocus);
            }

            @Override
            public void onAttachedToWindow() {
                originalCallback.onAttachedToWindow();
            }

            @Override
            public void onDetachedFromWindow() {
                originalCallback.onDetachedFromWindow();
            }

            @Override
            public void onPanelClosed(int featureId, Menu menu) {
                originalCallback.onPanelClosed(featureId, menu);
            }

            @Override
            public boolean onSearchRequested() {
                return originalCallback.onSearchRequested();
            }

            @Override
            public boolean onSearchRequested(SearchEvent searchEvent) {
                return originalCallback.onSearchRequested(searchEvent);
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
                return originalCallback.onWindowStartingActionMode(callback);
            }

            @Override
            public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
                return originalCallback.onWindowStartingActionMode(callback, type);
            }

            @Override
            public void onActionModeStarted(ActionMode mode) {
                originalCallback.onActionModeStarted(mode);
            }

            @Override
            public void onActionModeFinished(ActionMode mode) {
                originalCallback.onActionModeFinished(mode);
            }
        });

        // Created once and reused by every show; showOnUiThread attaches it to the content and
        // HideView detaches it.
        root = new FrameLayout(activity);

        // A Handler built with no looper argument binds to the current thread's looper, so
        // building it in a UI-thread runnable ties the countdown to the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NativeAD.this.handler = new Handler();
            }
        });
    }
    /**
     * Starts a fresh load; results arrive through NativeAdListener, not as a return value.
     */
    public void load(){

        // The old ad is destroyed before the loader, because tryDestroyAd needs the loader that
        // rendered it.
        tryDestroyAd();
        if (nativeAdLoader != null)
            nativeAdLoader.destroy();

        // A new loader is created on every load; the previous ad and loader are destroyed just before.
        nativeAdLoader = new MaxNativeAdLoader (adUnitId);
        // Revenue reports carry no touch data, so part is empty and distance is 0.
        nativeAdLoader.setRevenueListener(maxAd -> {
            Log.d("MaxNativeForUnity","id:"+adUnitId +"onRevenuePaid");
            callback.onRevenuePaid(getMaxAdJson(maxAd,"",0));
        });
        nativeAdLoader.setNativeAdListener(new NativeAdListener());
        nativeAdLoader.loadAd();

        Log.d("MaxNativeForUnity","id:"+adUnitId +"start load");
    }

    /**
     * Needs both ad and loader; clearing the ad makes canShow() false until the next successful
     * load.
     */
    private void tryDestroyAd() {
        if (nativeAd != null && nativeAdLoader != null) {
            nativeAdLoader.destroy (nativeAd);
            nativeAd = null;
        }
    }

    /**
     * Posts to the UI thread; exceptions are only printed, so the caller gets no sign of a
     * failure.
     */
    public void show(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    showOnUiThread();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes on the UI thread as a close without a click, since HideView gets a null view.
     */
    public void close(){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    HideView(null);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lowercases the loaded ad's network name and matches two substrings; the result picks the
     * half layout over the full one, and a loaded ad must be present.
     */
    public boolean IsMeta(){
        String s = nativeAd.getNetworkName().toLowerCase();

        return s.contains("facebook") || s.contains("meta");
    }

    public void showOnUiThread(){

        // Without a loaded ad there is nothing to show, and an ad already shown stays as it is.
        if(!canShow() || showing)
            return;

        // Set before the views are built, so a repeated call returns at the guard and the touch
        // hook starts recording.
        showing = true;

        // Drops any countdown still pending from an earlier show before a new one starts.
        if(countdownRunnable != null)
            handler.removeCallbacks(countdownRunnable);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // The overlay covers the whole content area on top of what the activity already shows.
        activity.addContentView(root,params);

        // root is reused, so children left from an earlier show are removed before rebuilding.
        root.removeAllViews();

        View background = new View(activity);
        background.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        background.setBackgroundColor(Color.BLACK);
        // A clickable, focusable full-size background consumes touches on empty overlay areas, so
        // they don't reach the content underneath.
        background.setClickable(true);
        background.setFocusable(true);
        root.addView(background);

        if(IsMeta()){
            renderHalfNative();
        }else{
            renderFullNative();
        }

        // Started after rendering, because it uses the delayView and controlBtn that the chosen
        // renderer just assigned.
        showDelayTime();

        Log.d("MaxNativeForUnity","id:"+adUnitId +"start show  "+nativeAd.getNetworkName());
    }

    /**
     * Views used for hit testing by the touch hook; each render reassigns them from the views now
     * in root.
     */
    private View action,media,options,title,body,icon,adView;
    /**
     * Inflates the full layout, binds its view ids to the ad, lets the loader fill them and adds
     * the result to root centered and full size.
     */
    public void renderFullNative() {
        delayTime = 5;
        adView = LayoutInflater.from(activity).inflate(R.layout.max_native_full_style, null);

        delayView = adView.findViewById(R.id.delay_time);
        // Shows the starting value, for example "5s".
        delayView.setText(delayTime + "s");

        controlBtn = adView.findViewById(R.id.btn_close);
        controlBtn.setVisibility(View.GONE);
        controlBtn.setOnClickListener((v) -> HideView(v));

        MaxNativeAdView mView = new MaxNativeAdView(
                new MaxNativeAdViewBinder.Builder(adView)
                        .setTitleTextViewId(R.id.ad_headline)
                        .setBodyTextViewId(R.id.ad_body)
                        .setIconImageViewId(R.id.ad_app_icon)
                        .setMediaContentViewGroupId(R.id.ad_media)
                        .setCallToActionButtonId(R.id.ad_call_to_action)
                        .setOptionsContentViewGroupId(R.id.options_view)
                        .build(),
                activity);
        // Add this custom view to our container view.
        FrameLayout.LayoutParams decorParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        decorParam.gravity = Gravity.CENTER;
        // The loader fills the bound views before the ad view is added to root.
        nativeAdLoader.render(mView, nativeAd);
        root.addView(mView, decorParam);

        // Looked up through root after adding, so the hit test uses the views actually on screen.
        title = root.findViewById(R.id.ad_headline);
        body = root.findViewById(R.id.ad_body);
        icon = root.findViewById(R.id.ad_app_icon);
        media = root.findViewById(R.id.ad_media);
        action = root.findViewById(R.id.ad_call_to_action);
        options = root.findViewById(R.id.options_view);
    }

    /**
     * Builds a column centered in root: a strip with the close control at the bottom-left and the
     * countdown label at the bottom-right, then the rendered ad below it at its own size.
     */
    public void renderHalfNative(){
        delayTime = 3;
        adView = LayoutInflater.from(activity).inflate(R.layout.max_native_half_style, null);


        float RawbtnClickWidth = 12f;
        float RawbtnClickMarginRight = 5f;
        float RawbtnClickMarginBottom = 5f;
        float RawadInterstitialTemplateViewHei = 22f;

        // Strip height in dp: max(12, 22) + 5 = 27 dp, converted to pixels below.
        float RAWheight = Math.max(RawbtnClickWidth,RawadInterstitialTemplateViewHei)
                + Math.max(RawbtnClickMarginBottom, RawbtnClickMarginBottom);

        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER);
        container.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        root.addView(container);

        RelativeLayout contentLayout = new RelativeLayout(activity);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dp2px(activity,RAWheight)
        ));

        container.addView(contentLayout);

        ImageView btnClose = new ImageView(activity);
        btnClose.setImageResource(R.drawable.btn_close_half);
        btnClose.setVisibility(View.GONE);

        // 12 dp square; at density 2 this is (int)(24 + 0.5) = 24 px.
        int btnSize = dp2px(activity,RawbtnClickWidth);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(btnSize, btnSize);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        int marginLeft  = dp2px(activity,10);
        int marginRight = 0;
        int marginTop   = 0;
        int marginBottom= dp2px(activity,RawbtnClickMarginBottom);
        closeParams.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        contentLayout.addView(btnClose,closeParams);

        // Label height is max(12, 25) = 25 dp; text size 17.5 is in sp, as setTextSize(float) uses
        // that unit; width is 25 × 1.2 = 30 dp.
        float widInter = Math.max(RawbtnClickWidth, 25f);

        TextView textView = new TextView(activity);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(widInter * 0.7f);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.back_time_half);

        RelativeLayout.LayoutParams textParams =
                new RelativeLayout.LayoutParams(dp2px(activity,widInter*1.2f), dp2px(activity,widInter));
        textParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Keeps the label 5 dp from the right edge and 5 dp from the bottom of the strip.
        textParams.setMargins(0, 0,
                dp2px(activity,5f),
                dp2px(activity,Math.max(RawbtnClickMarginBottom, RawbtnClickMarginBottom)));

        contentLayout.addView(textView,textParams);

        delayView = textView;
        delayView.setText(delayTime + "s");

        controlBtn = btnClose;
        controlBtn.setVisibility(View.GONE);
        controlBtn.setOnClickListener((v) -> HideView(v));

        MaxNativeAdView mView = new MaxNativeAdView(
                new MaxNativeAdViewBinder.Builder(adView)
                        .setTitleTextViewId(R.id.ad_inters_title)
                        .setBodyTextViewId(R.id.ad_inters_desc)
                        .setIconImageViewId(R.id.ad_inters_icon_img)
                        .setMediaContentViewGroupId(R.id.ad_media_content)
                        .setCallToActionButtonId(R.id.ad_inters_click_btn)
                        .build(),
                activity);

        nativeAdLoader.render(mView, nativeAd);
        // Wraps its content and is centered horizontally by the column's gravity.
        container.addView(mView,new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        title = root.findViewById(R.id.ad_inters_title);
        body = root.findViewById(R.id.ad_inters_desc);
        icon = root.findViewById(R.id.ad_inters_icon_img);
        media = root.findViewById(R.id.ad_media_content);
        action = root.findViewById(R.id.ad_inters_click_btn);
        // Looked up by id in the inflated half layout for hit testing.
        options = root.findViewById(R.id.ad_options_view);
    }

    private Runnable countdownRunnable;
    /**
     * Ticks every second: each run lowers delayTime and updates the label, and the run after it
     * reaches 0 hides the label and shows the close control. Example: starting at 5 the label
     * reads 4s…0s, and the close control appears on the sixth tick, about six seconds after
     * showing.
     */
    public void showDelayTime() {
        countdownRunnable = new Runnable() {
            @Override
            public void run() {

                Log.d("MaxNativeForUnity","delay time:"+delayTime);

                // Ends the countdown without reposting, so no further ticks run.
                if (delayTime <= 0) {
                    delayView.setVisibility(View.GONE);
                    controlBtn.setVisibility(View.VISIBLE);
                    return;
                }
                delayTime--;

                if(delayView != null)
                    delayView.setText(delayTime + "s");

                // Reposts after decrementing, including when the value just became 0, so one more
                // tick runs to reveal the close control.
                if (delayTime >= 0) {
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * True only when an ad is stored, it holds native ad content and that content has not expired.
     */
    public boolean canShow(){
        return nativeAd != null && nativeAd.getNativeAd() != null && !nativeAd.getNativeAd().isExpired();
    }

    /**
     * Tests a point in raw screen pixels against the view's on-screen rectangle with inclusive
     * edges; null or non-visible views never match.
     */
    private boolean isInside(View view, float rawX, float rawY) {

        if(view == null || view.getVisibility() != View.VISIBLE)
            return false;

        boolean isInside = false;

        int[] location = new int[2];
        view.getLocationOnScreen(location);

        if (rawX >= location[0] && rawX <= location[0] + view.getWidth() &&
                rawY >= location[1] && rawY <= location[1] + view.getHeight()) {
            isInside = true;
        }

        if(isInside)
            Log.d("MaxNativeForUnity","id:"+adUnitId+"On AD ACTION_DOWN name: "+view);
        return isInside;
    }

    /**
     * The ad is destroyed before the callback runs, so canShow() is already false there and
     * another load is needed to show again.
     */
    public void onNativeAdClosed(Boolean click){

        tryDestroyAd();

        callback.onAdClosed(click);
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation; for example 27
     * dp at density 2.75 is (int)(74.25 + 0.5) = 74 px.
     */
    private int dp2px(Context context,float dpValue){
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Overlay container shared by showing, hiding and the touch hook's density lookup.
     */
    private FrameLayout root;
    /**
     * True from the start of showOnUiThread until HideView detaches the overlay; gates touch
     * recording, pause hiding and repeated shows.
     */
    private boolean showing;
    /**
     * Stops the countdown, detaches the overlay, destroys the ad and reports the close; a non-null
     * view means the close control was tapped.
     */
    public void HideView(View view) {

        if(handler != null)
            handler.removeCallbacks(countdownRunnable);

        // If the overlay isn't attached there is nothing to close, so repeated or early calls
        // report no close and leave showing unchanged.
        if (root == null || root.getParent() == null) {
            return;
        }

        ((ViewGroup) root.getParent()).removeView(root);
        // Reports click=true only for the close control's own listener; close() and pause pass
        // null.
        onNativeAdClosed(view != null);

        showing = false;
    }

    /**
     * Builds the JSON payload shared by the load, revenue and click callbacks; a JSONException is
     * printed and the fields put so far are still returned.
     */
    private String getMaxAdJson(MaxAd maxAd,String part,float distance) {
        JSONObject adInfoJson = new JSONObject();
        try
        {
            adInfoJson.put("network", maxAd.getNetworkName());
            adInfoJson.put("revenue", maxAd.getRevenue());
            adInfoJson.put("precision", maxAd.getRevenuePrecision());
            adInfoJson.put("network_placement", maxAd.getNetworkPlacement());
            adInfoJson.put("placement", maxAd.getPlacement());
            adInfoJson.put("part", part);
            adInfoJson.put("distance", distance);
        }
        catch ( JSONException jsonException )
        {
            jsonException.printStackTrace();
        }

        return adInfoJson.toString();
    }

    /**
     * Receives load results from the loader created in load(); its callbacks read and update the
     * enclosing instance's ad state.
     */
    private class NativeAdListener extends MaxNativeAdListener {
        @Override
        public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd maxAd) {
            // Cleanup any pre-existing native ad to prevent memory leaks.
            if (nativeAd != null)
                nativeAdLoader.destroy( nativeAd );

            // Save ad for cleanup.
            nativeAd = maxAd;

            // The ad is stored before the callback runs, so canShow() is already true for the
            // receiver.
            callback.onNativeAdLoaded(getMaxAdJson(maxAd,"",0));

            Log.d("MaxNativeForUnity","id:"+adUnitId +"onNativeAdLoaded  "+maxAd.getNetworkName());
        }

        @Override
        public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
            // The callback gets only the error's string form, and the stored ad is left as it was.
            callback.onNativeAdLoadFailed(error.toString());

            Log.d("MaxNativeForUnity","id:"+NativeAD.this.adUnitId +"onNativeAdLoadFailed  "+error.toString());
        }

        @Override
        public void onNativeAdClicked(final MaxAd maxAd) {

            // part and distance come from the most recent touch-down the window hook recorded, not
            // from this click.
            Log.d("MaxNativeForUnity","id:"+adUnitId +"onNativeAdClicked part:"+part + " distance:"+distance);

            callback.onNativeAdClicked(getMaxAdJson(maxAd,part,distance));
        }

        @Override
        public void onNativeAdExpired(final MaxAd maxAd) {

            // No payload is sent; the expired ad stays stored, and canShow() rejects it through
            // its isExpired check.
            callback.onNativeAdExpired();

            Log.d("MaxNativeForUnity","id:"+adUnitId +"onNativeAdExpired");
        }
    }
}
