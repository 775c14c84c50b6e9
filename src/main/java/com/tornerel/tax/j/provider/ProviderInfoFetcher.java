/*
 * Queries a content provider for an ID string and wraps a non-empty result in an AdIdInfo,
 * returning null otherwise. fetchAdIdInfo reads one named column from the first row of the cursor
 * and closes the cursor whether or not the query throws. It then decides the result from the
 * string alone.
 */
package com.tornerel.tax.j.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.adid.AdIdInfo;
import com.tornerel.tax.adid.AdIdProvider;
import com.tornerel.tax.log.LogUtil;

public class ProviderInfoFetcher extends AdIdProvider {

    public ProviderInfoFetcher(Context context) {
        super(context);
    }

    @Override
    public AdIdInfo fetchAdIdInfo() {
        LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{-62, -44}),
                StringCipher.decrypt(new byte[]{}, new byte[]{}));
        // id starts empty, so a null cursor leaves it empty, and an empty result set sets it to
        // null; both reach the null return below.
        String id = "";
        Cursor cursor = null;

        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(Uri.parse(StringCipher.decrypt(new byte[]{}, new byte[]{91, -71})), null, null, null,
                    null);
            if (cursor != null) {
                // Only the first row is read and later rows are ignored. If the column is missing,
                // getColumnIndex gives -1, getString can throw, and the catch blocks leave id
                // unchanged.
                if (cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndex(StringCipher.decrypt(new byte[]{}, new byte[]{7, 100})));
                } else {
                    id = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}) + e);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}) + e);
        } finally {
            if (cursor != null) cursor.close();
        }

        // TextUtils.isEmpty treats both null and "" as empty, so the no-cursor and no-row cases
        // both return null.
        if (!TextUtils.isEmpty(id)) {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}) + id);
            return new AdIdInfo(id, false);
        } else {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{8, 34}));
            return null;
        }
    }

}
