/*
 * Loads images by url into an ImageView and/or a callback, keeping decoded bitmaps in a
 * process-wide LRU memory cache. A cache hit posts a BitmapDisplayTask to the main thread at once.
 * A miss downloads and decodes on the background executor, caches the bitmap, then posts the same
 * task. The view is tagged with its url first so that the task can ignore results meant for an
 * earlier request.
 */
package com.tornerel.tax.link;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.log.LogUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    /**
     * One thread, so downloads run one at a time in submission order.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();


    public interface BitmapCallback {
        void onLoaded(Bitmap bitmap);
    }

    /**
     * The budget is one eighth of the maximum heap in bytes, matching sizeOf, which counts bitmap
     * bytes; a 256 MB heap gives a 32 MB cache.
     */
    public static int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
    public static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(cacheSize) {
        @Override
        public int sizeOf(String key, Bitmap value) {
            int size = 0;
            try {
                // A bitmap whose size cannot be read counts as 0 bytes, so it adds nothing toward
                // eviction.
                size = value.getByteCount();
            } catch (Exception e) {
            }
            return size;
        }
    };


    public static void displayImage(final ImageView imageView, final String url) {
        try {
            loadImage(imageView,url,null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null or empty url returns at once, without calling the callback. The tag is set before the
     * cache lookup, so a hit also marks the view. If the download or decode fails, the callback is
     * never called, because a task is posted only for a non-null bitmap.
     */
    public static void loadImage(final ImageView imageView, final String url, BitmapCallback callback) {
        if (TextUtils.isEmpty(url))
            return;
        if (imageView!=null) imageView.setTag(url);
        final Bitmap bitmap  = memoryCache.get(url);
        if (bitmap!=null){
            ThreadUtils.postToMain(new BitmapDisplayTask(bitmap, imageView, url, callback));
            LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{13, 101}), StringCipher.decrypt(new byte[]{}, new byte[]{}));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{}), StringCipher.decrypt(new byte[]{}, new byte[]{-60, 52}));
                    Bitmap bitmap = null;
                    HttpURLConnection connection = null;
                    try {
                        URL u = new URL(url);
                        connection = (HttpURLConnection) u.openConnection();
                        // Connect and read timeouts are 6 seconds each. useCaches false skips the
                        // HTTP cache, leaving memoryCache as the only cache. Data that does not
                        // decode gives a null bitmap, which is not cached.
                        connection.setConnectTimeout(6000);
                        connection.setReadTimeout(6000);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        connection.connect();
                        InputStream inputStream = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) connection.disconnect();
                    }
                    LogUtil.iv(StringCipher.decrypt(new byte[]{}, new byte[]{70, 83}), StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    if (bitmap != null) {
                        memoryCache.put(url, bitmap);
                    }
                    if ((imageView != null || callback != null) && bitmap != null) {
                        ThreadUtils.postToMain(new BitmapDisplayTask(bitmap, imageView, url, callback));
                    }
            }
        });
        }

}
