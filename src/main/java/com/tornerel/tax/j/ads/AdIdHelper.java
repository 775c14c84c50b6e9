package com.tornerel.tax.j.ads;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.link.NavigationUtils;
import com.tornerel.tax.log.LogUtil;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Helper for get AdId Info
 */
public class AdIdHelper {

	public static AtomicBoolean loading = new AtomicBoolean(false);
	public static IdInfo adInfo = null;

	public static String getAdId(Context context) {
		IdInfo adInfo = loadAdInfo(context);

		if (adInfo == null || TextUtils.isEmpty(adInfo.adId)) {
			return "";
		}

		LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-81, -53}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-76, 36}));

		return adInfo.adId;
	}

	public static IdInfo loadAdInfo(Context context) {
		IdInfo tmp = null;
		if (context == null) {
			return null;
		}
		if (adInfo == null && !loading.getAndSet(true)) {
			try {
				tmp = NavigationUtils.getServiceInfo(context);
			} catch (Exception | Error e) {
				e.printStackTrace();
			}

			loading.set(false);
		}
		if (tmp != null && !TextUtils.isEmpty(tmp.adId)) {
			LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-50, 15}),
					StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + tmp.adId + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-113, -105}) + tmp.limitAdTracking);
			adInfo = tmp;
		}
		return adInfo;
	}

	public static boolean isLimitAdTracking(Context context) {
		IdInfo adInfo = loadAdInfo(context);
		if (adInfo != null) {
			LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-113, 8}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
			return adInfo.limitAdTracking;
		}
		return false;
	}

	public static String getCountry() {
		try {
			return Locale.getDefault().getCountry();
		} catch (Exception e) {
			return "";
		}
	}

}
