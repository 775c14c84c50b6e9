/*
 * Receives the result of VastManager's VAST preparation for a VideoAdLoader and writes the outcome
 * back onto that loader. A config with a disk media file URL reports a type-1 event and marks the
 * ad loaded. Otherwise a type-2 event is reported only if a download had started, and the ad id's
 * content decides between failing the load and setting the loader's isDownloadStarted flag before
 * marking it loaded. The download-start callback separately queues a JSON event record in
 * AdServiceHub's shared event cache.
 */
package com.tornerel.tax.ad.webbanner;

import com.tornerel.tax.ad.AdServiceHub;
import com.tornerel.tax.model.AdResponse;
import com.tornerel.tax.report.RequestReporter;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class VastLoadCallback implements VastManager.VastManagerListener {
    // 视频广告加载器
    public final VideoAdLoader videoAdLoader;
    // vast 管理
    public final VastManager vastManager;
    /**
     * Load start time taken in VideoAdLoader.startVastLoad, passed unchanged with each reportEvent
     * call below.
     */
    public final long startTime;
    public final AdResponse.AdData adConfig;

    public VastLoadCallback(VideoAdLoader videoAdLoader, VastManager vastManager, long startTime, AdResponse.AdData adConfig) {
        this.videoAdLoader = videoAdLoader;
        this.vastManager = vastManager;
        this.startTime = startTime;
        this.adConfig = adConfig;
    }

    @Override
    public void onVastVideoConfigurationPrepared(VastConfig config, String errorCode) {
        LogUtil.v(StringCipher.decrypt(new byte[]{}, new byte[]{9, 61}), StringCipher.decrypt(new byte[]{}, new byte[]{}) + (config == null ? StringCipher.decrypt(new byte[]{}, new byte[]{}) : config.toJsonString()));
        if (config != null && config.getDiskMediaFileUrl() != null) {
            if (videoAdLoader.eventReporter != null) {
                videoAdLoader.eventReporter.reportEvent(StringCipher.decrypt(new byte[]{}, new byte[]{-43, 76}), 1, errorCode, startTime);
            }
        } else {
            if (videoAdLoader.eventReporter != null && vastManager.isStartDownload()) {
                videoAdLoader.eventReporter.reportEvent(StringCipher.decrypt(new byte[]{}, new byte[]{}), 2, errorCode, startTime);
            }
            // 没有本地素材时，根据广告内容决定是否按加载失败处理
            if (adConfig.id.contains(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                if (videoAdLoader.listener != null) {
                    videoAdLoader.listener.onAdLoadFailed(TorneRelAdError.downloadError(errorCode));
                }
                return;
            } else if (!adConfig.id.startsWith(StringCipher.decrypt(new byte[]{92}, new byte[]{96, 127})) && !adConfig.id.contains(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                if (videoAdLoader.listener != null) {
                    videoAdLoader.listener.onAdLoadFailed(TorneRelAdError.downloadError(errorCode));
                }
                return;
            }
            videoAdLoader.isDownloadStarted = true;
        }
        // Reached both on success and on the allowed no-file path, so vastConfig may be null here;
        // showAd later copies it into the launch params.
        videoAdLoader.vastConfig = config;
        if (videoAdLoader.listener != null) {
            videoAdLoader.listener.onAdLoaded();
        }
    }

    @Override
    public void onVastVideoDownloadStart() {
        RequestReporter eventReporter = videoAdLoader.eventReporter;
        String eventType = StringCipher.decrypt(new byte[]{}, new byte[]{-67, 119});
        // Nothing is queued when there is no reporter or the reporter ignores this event type.
        if (eventReporter == null || eventReporter.isIgnored(eventType)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringCipher.decrypt(new byte[]{}, new byte[]{-27, -70}), eventType);
            jsonObject.put(StringCipher.decrypt(new byte[]{}, new byte[]{43, 62}), System.currentTimeMillis());
            jsonObject.put(StringCipher.decrypt(new byte[]{}, new byte[]{117, -71}), eventReporter.appKey);
            jsonObject.put(StringCipher.decrypt(new byte[]{}, new byte[]{33, -99}), eventReporter.sessionId);
            jsonObject.put(StringCipher.decrypt(new byte[]{20}, new byte[]{100, -3}), eventReporter.channel);
            AdServiceHub.getInstance().eventCache.add(jsonObject);
        } catch (JSONException exception) {
            // A JSONException from put is rethrown unchecked, so it propagates out of this
            // callback to whatever invoked it in VastManager.
            throw new RuntimeException(exception);
        }
    }
}
