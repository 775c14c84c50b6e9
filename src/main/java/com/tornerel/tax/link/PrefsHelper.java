/*
 * A lazily created singleton around SharedPreferences. It stores strings and longs in one default
 * file named by prefsName, or strings in a file the caller names. Every access goes through the
 * application context while holding this instance's lock, so calls from different threads run one
 * at a time. Errors are swallowed: writes do nothing, string reads give "" and long reads give 0.
 */
package com.tornerel.tax.link;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornerel.tax.crypto.StringCipher;

/**
 * Settings Helper
 */
public class PrefsHelper {

    public Object lock = new Object();

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile PrefsHelper instance;
    public static final String prefsName = StringCipher.decrypt(new byte[]{}, new byte[]{});

    static {
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{-114, -100});
        StringCipher.decrypt(new byte[]{}, new byte[]{-74, -3});
        StringCipher.decrypt(new byte[]{}, new byte[]{4, 51});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
        StringCipher.decrypt(new byte[]{}, new byte[]{-32, 79});
        StringCipher.decrypt(new byte[]{}, new byte[]{});
    }

    public static PrefsHelper getInstance() {
        if (null == instance) {
            synchronized (PrefsHelper.class) {
                if (null == instance) {
                    instance = new PrefsHelper();
                }
            }
        }
        return instance;
    }

    public void putString(Context context, String key, String value) {

        try {
            synchronized (lock) {
            // commit writes synchronously, blocking the caller until the data is stored, and its
            // result is ignored. A null context throws here and is swallowed like any other error.
            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit(); // 获取编辑器
            editor.putString(key, value);
            editor.commit();
            }
        } catch (Exception e) {
        }

    }

    public String getString(Context context, String key) {
        try {
            synchronized (lock) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // A missing key gives "", the same as a failure, so callers cannot tell an absent key
            // from a stored empty string.
            return sp.getString(key, "");
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Same as putString, except that the prefsName parameter shadows the field and chooses the
     * file.
     */
    public void putStringTo(Context context, String prefsName, String key, String value) {
        try {
            synchronized (lock) {
            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit(); // 获取编辑器
            editor.putString(key, value);
            editor.commit();
            }
        } catch (Exception e) {
        }

    }

    public String getStringFrom(Context context, String prefsName, String key) {
        try {
            synchronized (lock) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            return sp.getString(key, "");
            }
        } catch (Exception e) {
            return "";
        }
    }

    public void putLong(Context context, String key, long value) {
        try {
            synchronized (lock) {
            SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
            editor.putLong(key, value);
            editor.commit();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A missing key, a failure and a stored 0 all give 0.
     */
    public long getLong(Context context, String key) {
        long value = 0;
        try {
            synchronized (lock) {
            SharedPreferences sp = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            value = sp.getLong(key, 0);
            }
        } catch (Exception e) {
        }
        return value;
    }

}
