/*
 * Loads a class by name at runtime, creates an instance through its no-argument constructor, and
 * calls a method on it that takes a Context and is expected to return the ID as a String. A
 * non-empty result becomes an AdIdInfo. If the class is missing, cannot be created, lacks the
 * method or the call fails, id stays null and the method returns null.
 */
package com.tornerel.tax.j.reflect;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.adid.AdIdInfo;
import com.tornerel.tax.adid.AdIdProvider;
import com.tornerel.tax.log.LogUtil;

import java.lang.reflect.Method;

public class ReflectionInfoFetcher extends AdIdProvider {

    public ReflectionInfoFetcher(Context context) {
        super(context);
    }

    @Override
    public AdIdInfo fetchAdIdInfo() {
        LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                StringCipher.decrypt(new byte[]{}, new byte[]{28, 68}));
        Class<?> baseAdInfoClass = null;
        Object baseAdInfo = null;
        String id = null;
        try {
            baseAdInfoClass = Class.forName(StringCipher.decrypt(new byte[]{}, new byte[]{-37, -124}));
            // newInstance needs an accessible no-argument constructor. A missing class or a failed
            // construction lands in the catch below, which leaves a field null so the method
            // lookup is skipped.
            baseAdInfo = baseAdInfoClass.newInstance();
        } catch (Exception e) {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{-80, 112}));
            e.printStackTrace();
        }

        if (baseAdInfoClass != null && baseAdInfo != null) {
            try {
                // getMethod finds only public methods, inherited ones included, whose single
                // parameter type is exactly Context.
                Method method = baseAdInfoClass.getMethod(StringCipher.decrypt(new byte[]{}, new byte[]{18, 10}), Context.class);
                if (method != null) {
                    try {
                        // The cast assumes a String return. Any other type throws
                        // ClassCastException, which the inner catch swallows, leaving id null.
                        id = (String) method.invoke(baseAdInfo, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                        StringCipher.decrypt(new byte[]{}, new byte[]{}) + e);
            }
        }

        // Null and empty strings both lead to the null return.
        if (!TextUtils.isEmpty(id)) {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{-36, 61}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}) + id);
            return new AdIdInfo(id, false);
        } else {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{111, 115}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }
    }

}
