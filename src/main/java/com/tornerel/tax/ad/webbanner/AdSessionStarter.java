/*
 * Creates a native-display measurement session for a NativeAdRenderer and starts it. It runs as a
 * Runnable that registerView posts to the main thread. The session and its AdEvents are written
 * straight into the renderer's fields. The container is registered as the ad view, and each
 * collected view is declared a friendly obstruction. The session is then started and loaded() is
 * sent. Any Throwable is caught and logged, so a failure never reaches the posting thread.
 */
package com.tornerel.tax.ad.webbanner;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.taurusx.adsession.AdEvents;
import com.iab.omid.library.taurusx.adsession.CreativeType;
import com.iab.omid.library.taurusx.adsession.FriendlyObstructionPurpose;
import com.tornerel.tax.ad.DeviceUtils;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.crypto.StringCipher;

import java.util.ArrayList;

public class AdSessionStarter implements Runnable {
    public final ViewGroup container;
    public final ArrayList<View> friendlyViews;
    public final NativeAdRenderer adRenderer;

    public AdSessionStarter(NativeAdRenderer renderer, ViewGroup container, ArrayList<View> friendlyViews) {
        this.adRenderer = renderer;
        this.container = container;
        this.friendlyViews = friendlyViews;
    }

    @Override
    public void run() {
        try {
            // The result is assigned before the null check, so a null session overwrites any
            // earlier reference on the renderer.
            adRenderer.adSession = DeviceUtils.createAdSession(TorneRelAds.getContext(), null, CreativeType.NATIVE_DISPLAY, adRenderer.adItem);
            if (adRenderer.adSession != null) {
                adRenderer.adEvents = AdEvents.createAdEvents(adRenderer.adSession);
                adRenderer.adSession.registerAdView(container);
                if (friendlyViews != null) {
                    for (View view : friendlyViews) {
                        // Null entries in the collected list are skipped rather than passed to the
                        // session.
                        if (view != null) {
                            adRenderer.adSession.addFriendlyObstruction(view,
                                    FriendlyObstructionPurpose.OTHER,
                                    null);
                        }
                    }
                }
                adRenderer.adSession.start();
                // loaded() is sent only after start(), and only when AdEvents creation returned an
                // object.
                if (adRenderer.adEvents != null) {
                    adRenderer.adEvents.loaded();
                }
            }
        } catch (Throwable e) {
            Log.d(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{17, 62}), e);
        }
    }
}
