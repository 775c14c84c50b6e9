/*
 * Chooses one AdIdProvider by comparing the upper-cased Build.MANUFACTURER against decrypted
 * strings, asks it for an AdIdInfo, and keeps the answer in the static instance field. The
 * comparisons run in order and the first match wins; a manufacturer that matches none of them is
 * only logged. Later calls return the stored value without repeating the lookup, as long as that
 * value is not null.
 */
package com.tornerel.tax.adid;

import android.content.Context;
import android.os.Build;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.j.provider.ProviderInfoFetcher;
import com.tornerel.tax.j.reflect.ReflectionInfoFetcher;
import com.tornerel.tax.adid.service.ServiceAdIdProvider;
import com.tornerel.tax.device.adid.vendor.VendorAdIdProviderE;
import com.tornerel.tax.device.adid.vendor.VendorAdIdProviderF;
import com.tornerel.tax.log.LogUtil;

public class AdIdProviderFactory {
    /**
     * Shared by all callers and null until a provider returns a result, so every call before then
     * repeats the whole lookup.
     */
    public static AdIdInfo instance;

    // Picks a provider by device manufacturer; a non-null result is cached.
    public static AdIdInfo getAdIdProvider(Context context) {
        if (instance == null) {
            AdIdProvider adIdProvider = null;
            // Upper-casing the device value means each decrypted name it is compared against has
            // to be upper-case to match.
            String manufacturer = Build.MANUFACTURER.toUpperCase();
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{-98, -35}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}) + manufacturer);

            if (StringCipher.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                adIdProvider = new ServiceAdIdProvider(context);
            } else if (StringCipher.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                adIdProvider = new ReflectionInfoFetcher(context);
            } else if (StringCipher.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                adIdProvider = new VendorAdIdProviderE(context);
            } else if (StringCipher.decrypt(new byte[]{}, new byte[]{-116, 58}).equals(manufacturer)) {
                adIdProvider = new ProviderInfoFetcher(context);
            } else if (StringCipher.decrypt(new byte[]{}, new byte[]{}).equals(manufacturer)) {
                adIdProvider = new VendorAdIdProviderF(context);
            } else {
                LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{113, 113}),
                        StringCipher.decrypt(new byte[]{}, new byte[]{}) + manufacturer);
            }

            // When no provider was chosen, null is stored. When the chosen provider returns null,
            // instance also stays null. Neither case is cached, so the next call tries again.
            if (adIdProvider != null) {
                AdIdInfo adIdInfo = adIdProvider.getAdIdInfo();
                if (adIdInfo != null) {
                    LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{113, 117}),
                            StringCipher.decrypt(new byte[]{}, new byte[]{})
                                    + adIdInfo.adId + StringCipher.decrypt(new byte[]{}, new byte[]{}) + adIdInfo.adTrackingLimited);
                }
                instance = adIdInfo;
            } else {
                instance = null;
            }
        }
        return instance;
    }
}
