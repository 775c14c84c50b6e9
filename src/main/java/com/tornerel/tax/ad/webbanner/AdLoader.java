/*
 * Base for ad loaders: a caller builds it with an ad ID and an AdResponse and calls load, which
 * builds the event reporter from the response, takes the response's ad data as the config and
 * hands off to the subclass's startVastLoad. Missing ad data, an empty ad data id, or any
 * exception in these steps (a null adRequest included) reaches the listener's onAdLoadFailed
 * instead of being thrown.
 */
package com.tornerel.tax.ad.webbanner;

import android.text.TextUtils;

import com.tornerel.tax.model.AdResponse;
import com.tornerel.tax.report.RequestReporter;
import com.tornerel.tax.api.TorneRelAdError;
import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.log.LogUtil;

/**
 * 广告加载抽象类
 */
public abstract class AdLoader {
    // 广告请求参数
    public AdResponse adRequest;
    // 广告 ID
    public String adId;
    // 广告配置
    public AdResponse.AdData adConfig;
    // 事件数据上报
    public RequestReporter eventReporter;
    // 广告事件监听器
    public AdEventListener listener;

    static {
        // 类加载时先调用一次解密
        StringCipher.decrypt(new byte[]{}, new byte[]{});
    }

    public AdLoader(String adId, AdResponse adRequest) {
        this.adRequest = adRequest;
        this.adId = adId;
    }

    public void load() {
        LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{-122, 41}));
        try {
            // A listener assigned before load is kept; otherwise a default AdEventListener is
            // created so the failure callbacks below always have a target.
            if (listener == null) {
                listener = new AdEventListener();
            }

            eventReporter = RequestReporter.fromAdResponse(adRequest);
            adConfig = adRequest.ad;
            // 如果广告配置为空或者广告 ID 为空，则回调加载失败
            if (adConfig == null || TextUtils.isEmpty(adConfig.id)) {
                listener.onAdLoadFailed(TorneRelAdError.parseError(StringCipher.decrypt(new byte[]{}, new byte[]{-41, 105})));
                return;
            }
            startVastLoad();
        } catch (Exception e) {
            listener.onAdLoadFailed(TorneRelAdError.parseError(StringCipher.decrypt(new byte[]{}, new byte[]{-14, 112})));
        }
    }

    public abstract void startVastLoad();
}
