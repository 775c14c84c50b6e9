/*
 * Static helpers for ad display: reading the ad config from an AdResponse, hashing and
 * hex-encoding, reading and copying streams, converting dp to pixels, building LayoutParams that
 * pin a child to a corner, blurring a bitmap and deciding whether a view is hidden. The methods
 * keep no shared state, and the strings they use come from Decryptor.decrypt at the point of use.
 * getShowPercent, isZeroValue and isCoveredByOthers all read the same config.ad fields, and each
 * treats a null link anywhere in that chain as a default rather than an error.
 */
package com.tornerel.tax.link;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tornerel.tax.model.AdResponse;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.stringcipher.Decryptor;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Random;

public class CommonUtil {
    static {
        // The static initializer makes this call once, when the class is first loaded, and
        // discards the result.
        Decryptor.decrypt(new byte[] {}, new byte[] { -54, 89 });
    }

    /**
     * Returns the visibility threshold in percent, or 0 when any link of the config chain is null;
     * isCoveredByOthers treats 0 as "skip the check".
     */
    public static int getShowPercent(AdResponse adResponse) {
        if (adResponse == null || adResponse.config == null || adResponse.config.ad == null) {
            // 返回默认值
            return 0;
        }
        return adResponse.config.ad.percent;
    }

    /**
     * Hashes the whole array with the algorithm named by the decoded string and formats each
     * digest byte with the decoded pattern. The result is lowercased with Locale.US so it does not
     * vary with the device locale. Any exception, including a null array, gives "" rather than a
     * partial hash.
     */
    public static String digestToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance(
                    Decryptor.decrypt(new byte[] {}, new byte[] { 99, 50 }));
            digest.update(bytes, 0, bytes.length);
            for (byte b : digest.digest()) {
                sb.append(String.format(Decryptor.decrypt(new byte[] {}, new byte[] { 78, -98 }), b));
            }
        } catch (Exception ignored) {
            return "";
        }
        return sb.toString().toLowerCase(Locale.US);
    }

    /**
     * True when the chain is incomplete or when both percent and seconds are 0; if either is
     * non-zero, for example percent 50 with seconds 0, the result is false.
     */
    public static boolean isZeroValue(AdResponse adResponse) {
        if (adResponse == null || adResponse.config == null || adResponse.config.ad == null) {
            // 返回默认值
            return true;
        }
        if (adResponse.config.ad.percent == 0 && adResponse.config.ad.seconds == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds 0.5 before truncating, which rounds to the nearest pixel: 10dp at density 1.5 gives
     * 15.0 + 0.5 = 15.5, cast to 15.
     */
    public static int dipToPx(float dipValue, Context context) {
        return (int)(0.5F + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, context.getResources().getDisplayMetrics()));
    }

    public static String streamToString(InputStream stream) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();
        byte[] buffer = new byte[4096];
        int length = 0;
        // length starts at 0, so the first pass appends an empty string before any read. The loop
        // ends once read returns -1, and each chunk is decoded on its own with the platform
        // default charset.
        while (length != -1) {
            stringBuilder.append(new String(buffer, 0, length));
            length = stream.read(buffer);
        }
        // The method closes the stream after reaching end of data. If read throws, the exception
        // propagates and closing is left to the caller.
        stream.close();

        return stringBuilder.toString();
    }

    /**
     * Tolerates null and swallows IOException; runtime exceptions thrown by close still propagate.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignore) {
        }
    }

    /**
     * Reads text from the specified file, and returns it, or returns
     * null if an {@link Exception} occurs.
     */
    public static String readFile(String path) {
        // Any failure, including a missing file, becomes null; readStreamSafely closes the stream
        // once it has read to the end.
        try {
            return readStreamSafely(new FileInputStream(path));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads text from the specified InputStream, logging any error and
     * returning null if an {@link Exception} occurs.
     */
    public static String readStreamSafely(InputStream ins) {
        try {
            StringBuilder text = new StringBuilder();
            byte[] buffer = new byte[1024];
            int size;
            // Stops as soon as read returns 0 or -1; each chunk is decoded separately with the
            // platform default charset.
            while ((size = ins.read(buffer)) > 0) {
                text.append(new String(buffer, 0, size));
            }
            ins.close();
            return text.toString();
        } catch (Exception e) {
            // Logs the exception with a decoded tag and message prefix, then returns null, so
            // callers can tell a failure apart from empty text, which returns "".
            LogUtil.e(Decryptor.decrypt(new byte[] {}, new byte[] {}), Decryptor.decrypt(new byte[] {}, new byte[] { -20, 113 }) + e);
            return null;
        }
    }

    /**
     * Copies in 16 KB chunks until end of input and neither flushes nor closes either stream, so
     * the caller owns both. A null input raises IOException with a decoded message before anything
     * is written.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        if (input == null) throw new IOException(Decryptor.decrypt(new byte[] {}, new byte[] { -46, 112 }));

        byte[] buffer = new byte[16384];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Encodes the string with the decoded charset name, digests it and hex-encodes the result
     * through bytesToHex. An unknown algorithm or charset prints the stack trace and returns "". A
     * null string throws NullPointerException out of this method.
     */
    public static String digestString(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(Decryptor.decrypt(new byte[] {}, new byte[] { 23, -105 }));
            messageDigest.update(str.getBytes(Decryptor.decrypt(new byte[] {}, new byte[] { -59, 44 })));
            byte[] digest = messageDigest.digest();
            return bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String bytesToHex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xFF maps a signed byte onto 0..255, so -1 becomes "ff". A
            // one-character result, such as "a" for 10, gets the decoded string appended before
            // it.
            String hex = Integer.toHexString(0xFF & data[i]);
            if (hex.length() == 1) {
                sb.append(Decryptor.decrypt(new byte[] { -103 }, new byte[] { -87, -50 }));
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * The first digit is never 0: a 0 drawn while the builder is empty is discarded without
     * advancing i. For count 3, the draws 0, 4, 0, 7 give "407". A count of 0 or less returns "".
     */
    public static String randomDigits(int count) {
        Random rand = new Random();
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        while (i < count) {
            int n = rand.nextInt(10);
            String num = Integer.toString(n);
            if (stringBuilder.length() == 0) {
                if (n > 0) {
                    stringBuilder.append(num);
                } else {
                    continue;
                }
            }else {
                stringBuilder.append(num);
            }
            ++i;
        }

        return stringBuilder.toString();
    }

    public static boolean isSilentMode(Context context) {
        // Casts the service looked up by the decoded name to AudioManager. Only RINGER_MODE_SILENT
        // counts as silent, so vibrate mode returns false.
        AudioManager audioManager = (AudioManager) context.getSystemService(Decryptor.decrypt(new byte[] {}, new byte[] {}));
        return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * Produces a blurred, darkened copy at one third of the width and height using integer
     * division, so 100x50 becomes 33x16. The source is converted to ARGB_8888 if needed, scaled
     * down, blurred at radius 25 (the intrinsic's maximum) and overlaid with black at alpha 0x33.
     * A source under 3 px on a side gives a zero dimension, createBitmap throws, and the method
     * returns null. RenderScript is destroyed in finally on every path.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        RenderScript rs = null;
        try {
            Bitmap argbBitmap;
            if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
                argbBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } else {
                argbBitmap = bitmap;
            }
                Bitmap outBitmap = Bitmap.createBitmap(argbBitmap.getWidth() / 3, bitmap.getHeight() / 3, Bitmap.Config.ARGB_8888);
                rs = RenderScript.create(context);
                ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                Allocation tmpIn = Allocation.createFromBitmap(rs,
                        Bitmap.createScaledBitmap(argbBitmap, outBitmap.getWidth(), outBitmap.getHeight(), true));
                Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);
                theIntrinsic.setRadius(25f);
                theIntrinsic.setInput(tmpIn);
                theIntrinsic.forEach(tmpOut);
                tmpOut.copyTo(outBitmap);
                Canvas canvas = new Canvas(outBitmap);
                canvas.drawColor(0x33000000);
                return outBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) rs.destroy();
        }
        return null;
    }

    /**
     * orientation: 1 右上, 2 左上, 3 右下, 4 左下, 其它值不设置位置
     */
    public static ViewGroup.LayoutParams createLayoutParams(ViewGroup viewGroup, int width, int height, int orientation) {
        // Uses the LayoutParams subclass that matches the container, so the corner placement
        // survives addView. Any other container gets plain ViewGroup.LayoutParams, and the
        // orientation is ignored.
        ViewGroup.LayoutParams layoutParams;
        if (viewGroup instanceof FrameLayout) {
            layoutParams = new FrameLayout.LayoutParams(width, height);
            switch (orientation) {
                case 1:
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 2:
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 3:
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 4:
                    ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                default:
                    break;
            }
        } else if (viewGroup instanceof RelativeLayout) {
            layoutParams = new RelativeLayout.LayoutParams(width, height);
            // RelativeLayout child params have no gravity field, so each corner is expressed as
            // two ALIGN_PARENT rules instead.
            switch (orientation) {
                case 1:
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case 2:
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                case 3:
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    break;
                case 4:
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    break;
                default:
                    break;
            }
        } else if (viewGroup instanceof LinearLayout) {
            layoutParams = new LinearLayout.LayoutParams(width, height);
            // LinearLayout applies child gravity only across its own axis; in a vertical layout,
            // for example, only the LEFT or RIGHT part takes effect.
            switch (orientation) {
                case 1:
                    ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case 2:
                    ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case 3:
                    ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                case 4:
                    ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                default:
                    break;
            }
        } else {
            layoutParams = new ViewGroup.LayoutParams(width, height);
        }
        return layoutParams;
    }

    /**
     * Uses the raw display density and the same half-up rounding: 24dp at density 2.75 gives 66.0
     * + 0.5, cast to 66.
     */
    public static int dipToPxInt(Context context, int dip) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dip * scale + 0.5f);
    }

    /**
     * 判断View是否可见比例不足或被其它背景不透明的View覆盖
     */
    public static boolean isCoveredByOthers(View v, AdResponse adResponse, int realWidth, int realHeight) {
        // Works in two stages. First, the on-screen visible rect of v must reach percent% of
        // realWidth x realHeight. Then the ancestors are walked upward: any visible,
        // non-transparent sibling drawn after the current branch that overlaps v by percent% of
        // v's measured area counts as a cover. Exceptions are printed and treated as not covered.
        try {
            // Logs the supplied real width and height, framed by decoded strings.
            LogUtil.iv(Decryptor.decrypt(new byte[] {}, new byte[] { 58, -121 }), Decryptor.decrypt(new byte[] {}, new byte[] { 72, 49 }) + realWidth + Decryptor.decrypt(new byte[] {}, new byte[] { -14, -7 }) + realHeight);
            int percent = adResponse == null || adResponse.config == null ||
                    adResponse.config.ad == null ? 0 : adResponse.config.ad.percent;
            // A missing or zero percent disables the whole check, and the view is reported as not
            // covered.
            if (percent == 0) {
                return false;
            }
            Rect rect = new Rect();
            boolean visible = v.getGlobalVisibleRect(rect);
            int rectSize = (rect.bottom - rect.top) * (rect.right - rect.left);
            int areaSize = realWidth * realHeight;
            // Cross-multiplies to stay in integers. With percent 50 and a real size of 200x100
            // (20000 px²), a visible rect of 200x60 gives 1,200,000 >= 1,000,000 and passes, while
            // 200x40 fails.
            boolean okByPercent = (rectSize * 100 >= areaSize * percent);
            if (! (visible && okByPercent)) { // 可见区域比例不足
                return true;
            }
            View lastView = v;
            // The walk ends at the first ancestor whose parent is not a ViewGroup, such as the
            // view root, after which the method returns false.
            while (lastView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) lastView.getParent();
                if (parent.getVisibility() != View.VISIBLE) {
                    return true;
                }
                // 寻找Position
                int index;
                View child;
                // Finds lastView among its siblings. Children after it are drawn later, so they
                // sit on top in default drawing order. If lastView is not found, index ends at the
                // child count and the next loop does nothing.
                for (index = 0; index < parent.getChildCount(); index++) {
                    child = parent.getChildAt(index);
                    if (child == lastView) break;
                }
                // 上一级View同级的index之后的所有View
                for (index = index + 1; index < parent.getChildCount(); index++) {
                    // 遮挡策略：判断区域交集是否大于当前显示View的区域
                    Rect orgRect = new Rect();
                    v.getGlobalVisibleRect(orgRect);
                    child = parent.getChildAt(index);
                    if (child == null || child.getVisibility() != View.VISIBLE) {
                        continue;
                    }
                    Drawable bg = child.getBackground();
                    // Skips siblings with no background and ColorDrawables with alpha 0. Any other
                    // drawable counts as opaque whatever its pixels.
                    if (bg == null || (bg instanceof ColorDrawable && ((ColorDrawable) bg).getAlpha() == 0)) { // backgroundColor为transparent的也不算
                        continue;
                    }
                    Rect tempRect = new Rect();
                    child.getGlobalVisibleRect(tempRect);
                    // 是否有交集
                    if (Rect.intersects(orgRect, tempRect)) {
                        // 交集大小
                        int width = Math.min(orgRect.right, tempRect.right) - Math.max(orgRect.left, tempRect.left);
                        // The threshold uses v's measured size, not its visible rect. For a
                        // measured 100x100 view at 30%, an overlap of at least 3000 px² counts as
                        // covering.
                        int height = Math.min(orgRect.bottom, tempRect.bottom) - Math.max(orgRect.top, tempRect.top);
                        if (width * height * 100 >= v.getMeasuredHeight() * v.getMeasuredWidth() * percent) { // 区域大于某比例则认为被覆盖
                            return true;
                        }
                    }
                }
                // Moving up one level means the next pass checks the parent's later siblings,
                // which can cover the whole branch that contains v.
                lastView = parent;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A view with no parent, or with a parent that is not a ViewGroup, is left as it is; a null
     * view throws NullPointerException.
     */
    public static void removeFromParent(View view) {
        if (view.getParent() == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) (view.getParent())).removeView(view);
        }
    }
}
