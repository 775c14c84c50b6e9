package com.tornerel.tax.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.tornerel.tax.StringCipher;

public class PrefsCache {
    public static PrefsCache instance;
    public Context appContext;
    public SharedPreferences preferences;

    public static PrefsCache getInstance() {
        if (instance == null) {
            synchronized (PrefsCache.class) {
                if (instance == null) {
                    instance = new PrefsCache();
                }
            }
        }
        return instance;
    }

    public final SharedPreferences getPreferences() {
        if (this.preferences == null && this.appContext != null) {
            this.preferences = this.appContext.getApplicationContext().getSharedPreferences(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-85, -81}), Context.MODE_PRIVATE);
        }
        return this.preferences;
    }

    public void init(Context context) {
        this.appContext = context.getApplicationContext();
        getPreferences();
    }

    public long getLong(String key) {
        long value = 0;
        try {
            if (getPreferences().contains(key)) {
                value = getPreferences().getLong(key, 0L);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return value;
    }
}
