package com.belranor.example;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belranor.ads.R;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The player's side of the screen for the example and the tests: runs the main Looper and taps
 * through the Activity's window, as a finger would.
 */
public final class Screen {
    private Screen() {
    }

    /** Runs what the main Looper has due now, callbacks of the MAX stand-in among them. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The view's centre on screen. */
    public static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    public static void tap(Activity activity, View view) {
        float[] centre = centre(view);
        tapAt(activity, centre[0], centre[1]);
    }

    public static void tapAt(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
            activity.getWindow().getCallback().dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /**
     * The half layout's close button (child 0) and countdown label (child 1) have no ids: NativeAD
     * puts them in the row above the ad view that holds the layout.
     */
    public static ViewGroup halfRow(Activity activity) {
        View layout = (View) activity.findViewById(R.id.ad_media_content).getParent();
        ViewGroup column = (ViewGroup) layout.getParent().getParent();
        return (ViewGroup) column.getChildAt(0);
    }
}
