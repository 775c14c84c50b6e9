/*
 * Video ad loader: startVastLoad creates a VastManager and starts preparation with a
 * VastLoadCallback, which fills vastConfig and isDownloadStarted and then signals the listener.
 * showAd copies the loader's state and the SDK timing settings into an AdLaunchParams, stores it
 * in a process-wide ConfigCache keyed by ad ID, and starts one of two activities, passing only the
 * ad ID. Callers set position, autoClose, adType and placement before showAd.
 */
package com.tornerel.tax.ad.webbanner;

import com.tornerel.tax.model.AdLaunchParams;
import com.tornerel.tax.model.AdResponse;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.ui.AppOpenAdActivity;
import com.tornerel.tax.ui.TaxVideoActivity;
import com.tornerel.tax.vast.VastConfig;
import com.tornerel.tax.vast.VastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频广告加载器
 */
public class VideoAdLoader extends AdLoader {
    // 位置
    public int position;
    // VAST 视频配置
    public VastConfig vastConfig;
    // 是否自动关闭
    public boolean autoClose = false;
    // 是否开始下载
    public boolean isDownloadStarted;
    // 广告类型
    public String adType;
    // 广告展示位置
    public String placement;

    public VideoAdLoader(String adId, AdResponse adRequest) {
        super(adId, adRequest);
    }

    @Override
    public void startVastLoad() {
        LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{-44, 38}), StringCipher.decrypt(new byte[]{}, new byte[]{}));
        final long startTime = System.currentTimeMillis();
        final VastManager vastManager = new VastManager(TorneRelAds.getContext(), true, adRequest);
        // 调用异步方法
        vastManager.prepareVastVideoConfiguration(adConfig.id, new VastLoadCallback(this, vastManager, startTime, adConfig), TorneRelAds.getContext());
    }

    public void showAd() {
        final AdLaunchParams params = new AdLaunchParams();
        params.adId = adId;
        params.adData = adConfig;
        params.vastConfig = vastConfig;
        params.autoClose = autoClose;
        params.position = position;
        params.downloadStarted = isDownloadStarted;
        params.eventReporter = eventReporter;
        params.adResponse = adRequest;
        params.listener = listener;
        params.placement = placement;
        // Without a config or settings, every timing field keeps the AdLaunchParams default.
        if (adRequest != null && adRequest.config != null) {
            final AdResponse.AdConfig.SdkSettings settings = adRequest.config.settings;
            if (settings != null) {
                params.refreshIntervalSec = settings.refreshIntervalMs / 1000;
                // The fixed delay is always 5 when settings exist and does not come from the
                // settings.
                params.fixedDelaySec = 5;
                params.timeoutSec = settings.timeoutMs / 1000;
                params.closeDelayMs = settings.closeDelayMs;
                params.skipOffsetSec = settings.skipOffsetMs / 1000;
                params.clickDelayMs = settings.clickDelayMs;
                params.maxDurationSec = settings.maxDurationSec;
                params.endCardEnabled = settings.endCardEnabled;
                params.showFlags = settings.showFlags;
                // Division happens before the int cast and truncates: expireMs 90500 gives 90, and
                // anything below 1000 gives 0.
                params.expireSec = (int) (settings.expireMs / 1000L);
                params.pollSec = (int) (settings.pollMs / 1000L);
                params.loadDelayMs = settings.loadDelayMs;
            }
        }
        // One shared cache instance comes from the holder class; put replaces any earlier params
        // stored under the same ad ID.
        ConfigCache cache = ConfigCache.SingletonHolder.INSTANCE;
        cache.configs.put(adId, params);
        // Only an adType equal to this string selects AppOpenAdActivity; any other value,
        // including null, selects TaxVideoActivity.
        if (StringCipher.decrypt(new byte[]{}, new byte[]{}).equals(adType)) {
            AppOpenAdActivity.start(adId);
        } else {
            TaxVideoActivity.start(adId);
        }
    }

    public static class ConfigCache {
        public Map<String, AdLaunchParams> configs = new HashMap<>(2);

        public static class SingletonHolder {
            public static final ConfigCache INSTANCE = new ConfigCache();
        }
    }
}
