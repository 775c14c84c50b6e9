/*
 * Supplies device and advertising identifiers through the ComponentProvider interface, each from
 * its own source. The Android ID is read once from system settings and kept in the shared static
 * DeviceInfo.cachedAndroidId, the stored ID and its limit flag come from InfoCache, and the
 * advertising ID and its flag come from AdIdProviderFactory. When a source object is absent,
 * getStoredId and getAdId return "" and both limit checks return false.
 */
package com.tornerel.tax.deviceinfo;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.adid.AdIdInfo;
import com.tornerel.tax.adid.AdIdProviderFactory;
import com.tornerel.tax.j.ads.IdInfo;
import com.tornerel.tax.device.DeviceInfo;
import com.tornerel.tax.infocache.InfoCache;
import com.tornerel.tax.log.LogUtil;

public class DeviceInfoProvider implements ComponentProvider {

    @Override
    public String getAndroidId(Context context) {
        // The settings lookup repeats while the cache is null or empty, so an empty result is
        // retried on the next call instead of being kept.
        if (TextUtils.isEmpty(DeviceInfo.cachedAndroidId)) {
            DeviceInfo.cachedAndroidId = Settings.System.getString(context.getContentResolver(),
                    StringCipher.Decryptor.decrypt(new byte[0], new byte[0]));
            Log.d(DeviceInfo.TAG, StringCipher.Decryptor.decrypt(new byte[0], new byte[]{105, 110}) + DeviceInfo.cachedAndroidId);
        }

        return DeviceInfo.cachedAndroidId;
    }

    @Override
    public String getStoredId(Context context) {
        IdInfo idInfo = InfoCache.getInfo(context);
        // A missing cache entry and an empty id both give "", so callers cannot tell them apart.
        if (idInfo == null || TextUtils.isEmpty(idInfo.id)) return "";
        LogUtil.d(StringCipher.Decryptor.decrypt(new byte[0], new byte[]{18, 56}), StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-115, 119}));
        return idInfo.id;
    }

    @Override
    public boolean isIdLimited(Context context) {
        IdInfo idInfo = InfoCache.getInfo(context);
        if (idInfo != null) {
            LogUtil.d(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]), StringCipher.Decryptor.decrypt(new byte[0], new byte[0]));
            return idInfo.limited;
        }
        // No cached info counts as not limited.
        return false;
    }

    @Override
    public String getAdId(Context context) {
        // The factory is asked again on every call, because this class keeps no copy of the
        // advertising ID.
        AdIdInfo adIdInfo = AdIdProviderFactory.getAdIdProvider(context);
        if (adIdInfo != null && !TextUtils.isEmpty(adIdInfo.adId)) {
            LogUtil.d(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]), StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-56, -23}));
            return adIdInfo.adId;
        }
        return "";
    }

    @Override
    public boolean isAdIdLimited(Context context) {
        AdIdInfo adIdInfo = AdIdProviderFactory.getAdIdProvider(context);
        if (adIdInfo != null) {
            LogUtil.d(StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-99, 87}), StringCipher.Decryptor.decrypt(new byte[0], new byte[0]));
            return adIdInfo.limited;
        }
        return false;
    }
}
