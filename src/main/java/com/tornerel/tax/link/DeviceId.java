/*
 * Returns a persistent identifier by trying three sources in order: shared preferences, then a
 * file on external storage when the checked permission is granted, and only then createDeviceId.
 * Whatever is found or created is written back to preferences, so later calls skip storage. An
 * empty result is replaced by a decoded fallback string when returned.
 */
package com.tornerel.tax.link;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.tornerel.tax.j.ads.AdIdHelper;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.stringcipher.Decryptor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

public class DeviceId {
    public static final String PREF_NAME = Decryptor.decrypt(new byte[] {}, new byte[] {});
    public static final String PREF_KEY_ID = Decryptor.decrypt(new byte[] {}, new byte[] { 12, 60 });

    /**
     * Both paths are built once, at class load, from the external storage root plus decoded
     * directory and file names.
     */
    public static final String EXTERNAL_DIR = Environment.getExternalStorageDirectory() + File.separator + Decryptor.decrypt(new byte[] {}, new byte[] { -118, 58 });
    public static final String ID_FILE_PATH = EXTERNAL_DIR + File.separator + Decryptor.decrypt(new byte[] {}, new byte[] { -22, 75 });

    public static String getDeviceId(Context context) {
        String id = PrefsHelper.getInstance().getStringFrom(context, PREF_NAME, PREF_KEY_ID);
        if (TextUtils.isEmpty(id)) {
            // Without this permission, storage is skipped and a freshly generated ID is cached
            // only in preferences.
            if (ContextCompat.checkSelfPermission(context, Decryptor.decrypt(new byte[] {}, new byte[] {})) == PackageManager.PERMISSION_GRANTED) {
                File file = new File(ID_FILE_PATH);
                if (file.exists()) {
                    try {
                        InputStream inputStream = new FileInputStream(file);
                        // The file content is used verbatim as the ID. A read failure, including
                        // an Error, falls back to a generated ID, which is not written back to the
                        // file.
                        id = StreamUtils.readStream(inputStream, Charset.forName(Decryptor.decrypt(new byte[] {}, new byte[] { -49, 105 })));
                        inputStream.close();
                    } catch (Exception | Error e) {
                        LogUtil.iv(Decryptor.decrypt(new byte[] {}, new byte[] {}), Decryptor.decrypt(new byte[] {}, new byte[] {}) + e);
                        id = createDeviceId(context);
                    }
                } else {
                    File dir = new File(EXTERNAL_DIR);
                    if (!dir.exists()) dir.mkdirs();
                    id = createDeviceId(context);
                    try {
                        // A second, decoded permission gates the write. Without it, the new ID
                        // lives only in preferences, and write failures are logged and ignored.
                        if (ContextCompat.checkSelfPermission(context, Decryptor.decrypt(new byte[] {}, new byte[] { -99, -112 })) == PackageManager.PERMISSION_GRANTED) {
                            OutputStream outputStream = new FileOutputStream(file);
                            outputStream.write(id.getBytes());
                            outputStream.close();
                        }
                    } catch (Exception | Error e) {
                        LogUtil.iv(Decryptor.decrypt(new byte[] {}, new byte[] { -98, -26 }), Decryptor.decrypt(new byte[] {}, new byte[] { -29, 95 }) + e);
                    }
                }
            } else {
                id = createDeviceId(context);
            }
            // An empty ID read from the file is cached too; TextUtils.isEmpty then sends the next
            // call through storage again.
            PrefsHelper.getInstance().putStringTo(context, PREF_NAME, PREF_KEY_ID, id);
        }
        return !TextUtils.isEmpty(id) ? id : Decryptor.decrypt(new byte[] {}, new byte[] { -43, 113 });
    }

    /**
     * Prefers the system setting string, then the advertising ID. A source that is found is
     * combined with the package name into a name-based UUID, so the same source gives the same ID
     * within one app but a different ID in each package. With neither available, a random UUID
     * makes each call differ.
     */
    public static String createDeviceId(Context context) {
        String packageName = context.getPackageName();
        String id = NavigationUtils.readSystemSettingString(context);
        String adId = AdIdHelper.getAdId(context);
        if (!TextUtils.isEmpty(id)) {
            LogUtil.iv(Decryptor.decrypt(new byte[] {}, new byte[] { -71, -39 }), Decryptor.decrypt(new byte[] {}, new byte[] {}) + id);
        } else if (!TextUtils.isEmpty(adId)) {
            LogUtil.iv(Decryptor.decrypt(new byte[] {}, new byte[] { -127, 82 }), Decryptor.decrypt(new byte[] {}, new byte[] { -17, 119 }) + adId);
            id = adId;
        }
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
        } else {
            UUID uuid = UUID.nameUUIDFromBytes((id + packageName).getBytes());
            id = uuid.toString();
        }
        return id;
    }
}
