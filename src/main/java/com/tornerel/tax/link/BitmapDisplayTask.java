/*
 * Carries a decoded bitmap to the main thread for ImageLoader, showing it only if the view still
 * wants this url, then notifying any callback.
 */
package com.tornerel.tax.link;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

public class BitmapDisplayTask implements Runnable {
    public final Bitmap bitmap;
    public final ImageView imageView;
    public final String url;
    public final ImageLoader.BitmapCallback callback;

    public BitmapDisplayTask(Bitmap bitmap, ImageView imageView, String url, ImageLoader.BitmapCallback callback) {
        this.bitmap = bitmap;
        this.imageView = imageView;
        this.url = url;
        this.callback = callback;
    }
    @Override
    public void run() {
        // The tag check drops stale results: if loadImage has since retagged the view with another
        // url, this bitmap is not shown, but the callback below still runs.
        if (bitmap!=null&&imageView!=null&& TextUtils.equals((String)imageView.getTag(),url)){
            imageView.setImageBitmap(bitmap);
        }
        if (callback!=null) callback.onLoaded(bitmap);

    }
}
