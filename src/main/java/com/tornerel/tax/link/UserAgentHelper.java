/*
 * Works out a user agent string once per process and returns the cached value afterward.
 */
package com.tornerel.tax.link;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tornerel.tax.crypto.StringCipher;

/**
 * User-Agent Helper
 */
public class UserAgentHelper {

    public static String userAgent = null;
    public static String defaultUserAgent = System.getProperty(StringCipher.decrypt(new byte[]{}, new byte[]{-100, 60}));

    /**
     * Double-checked locking ensures only one thread computes the value. From API 17 the
     * WebSettings lookup is used. On older versions a throwaway WebView is built, but only on the
     * main thread. Otherwise, or on any error, the system property value is used. If that value is
     * null, userAgent stays null and the next call tries again.
     */
    public static String getUserAgent(Context context) {
        if (userAgent == null) {
            synchronized (UserAgentHelper.class) {
                if (userAgent == null) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            userAgent = WebSettings.getDefaultUserAgent(context);
                        } else if (Looper.myLooper() == Looper.getMainLooper()) {
                            userAgent = new WebView(context).getSettings().getUserAgentString();
                        } else {
                            userAgent = defaultUserAgent;
                        }
                    } catch (Exception e) {
                        userAgent = defaultUserAgent;
                    }
                }
            }
        }
        return userAgent;
    }
}
