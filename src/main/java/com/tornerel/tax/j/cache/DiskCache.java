package com.tornerel.tax.j.cache;

import android.content.Context;
import android.os.StatFs;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.link.CommonUtil;
import com.tornerel.tax.log.LogUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static access to a {@link DiskLruCache} kept in a folder under the app's cache directory
 */
public class DiskCache {

	public static final String cacheDirName = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-115, -82});

	public static DiskLruCache cache = null;

	public static boolean initCache(Context context) {
		if (cache == null) {
			final File dir = getCacheDir(context, cacheDirName);
			if (dir == null) {
				return false;
			}
			StatFs statFs;
			// a fiftieth of the volume, kept between 30 MB and 100 MB
			long maxSize = 31457280L;
			try {
				statFs = new StatFs(dir.getAbsolutePath());
				maxSize = statFs.getBlockCount() * (long) statFs.getBlockSize();
				maxSize = maxSize / 50L;
			} catch (IllegalArgumentException e) {
				LogUtil.v(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{10, 13}));
			}
			maxSize = Math.min(maxSize, 104857600L);
			maxSize = Math.max(maxSize, 31457280L);
			try {
				cache = DiskLruCache.open(dir, 1, 1, maxSize);

			} catch (IOException e) {
				LogUtil.v(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{7, 31}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + e);
				return false;
			}
		}
		return true;
	}

	private static File getCacheDir(Context context, String name) {
		File cache = context.getCacheDir();
		if (cache == null) return null;
		String path = cache.getPath();
		return new File(path + File.separator + name);
	}

	public static boolean writeEntry(String url, InputStream data) {
		if (cache == null) return false;

		DiskLruCache.Editor editor = null;
		BufferedOutputStream out = null;
		try {
			editor = cache.edit(CommonUtil.digestString(url));
			if (editor == null) return false;
			out = new BufferedOutputStream(editor.newOutputStream(0));

			CommonUtil.copyStream(data, out);
			out.flush();
			out.close();

			synchronized (cache) {
				cache.checkNotClosed();
				cache.trimToSize();
				cache.journalWriter.flush();
			}

			if (editor.hasErrors) {
				DiskLruCache.completeEdit(cache, editor, false);
				cache.remove(editor.entry.key);
				return false;
			} else {
				DiskLruCache.completeEdit(cache, editor, true);
			}

			return true;

		} catch (Exception e) {
			LogUtil.v(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{77, 87}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{33, 105}) + e);
			CommonUtil.closeQuietly(out);
			if (editor != null) {
				try {
					editor.abort();
				} catch (IOException ignored) {
				}
			}
			return false;
		}
	}
}
