package com.belranor.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxStandIn;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.belranor.example.Screen;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.belranor.example.Screen.advance;
import static com.belranor.example.Screen.idle;
import static com.belranor.example.Screen.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NativeADTest {
    private final ActivityController<Activity> player = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = player.get();
    private final List<String> events = new ArrayList<>();
    private final MaxNativeCallBack callback = new MaxNativeCallBack() {
        @Override
        public void onNativeAdLoaded(String adJson) {
            events.add("loaded " + adJson);
        }

        @Override
        public void onNativeAdLoadFailed(String error) {
            events.add("failed " + error);
        }

        @Override
        public void onNativeAdClicked(String adJson) {
            events.add("clicked " + adJson);
        }

        @Override
        public void onRevenuePaid(String adJson) {
            events.add("revenue " + adJson);
        }

        @Override
        public void onNativeAdExpired() {
            events.add("expired");
        }

        @Override
        public void onAdClosed(Boolean click) {
            events.add("closed " + click);
        }
    };

    private static void queueFill(String unit, String network) {
        MaxStandIn.queue(unit, new MaxAd(network, 0.5, "exact", "menu", "net-1", null,
                new MaxNativeAd("Title", "Body", "Install")));
    }

    /** Loads and shows a fill from the network, then forgets the events so far. */
    private NativeAD shown(String unit, String network) {
        NativeAD ad = new NativeAD(unit, activity, callback);
        queueFill(unit, network);
        ad.load();
        idle();
        ad.show();
        idle();
        events.clear();
        return ad;
    }

    /** The JSON of the first event not yet taken. */
    private JSONObject takeJson() throws JSONException {
        String event = events.remove(0);
        return new JSONObject(event.substring(event.indexOf(' ') + 1));
    }

    private static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    @Test
    public void aLoadedAdShowsFullScreenCountsDownAndClosesByItsButton() throws JSONException {
        NativeAD ad = new NativeAD("job", activity, callback);
        queueFill("job", "AppLovin");
        ad.load();
        idle();
        assertEquals("AppLovin", takeJson().getString("network"));
        assertTrue(ad.canShow());

        ad.show();
        idle();
        assertEquals("Title", ((TextView) activity.findViewById(R.id.ad_headline)).getText().toString());
        TextView label = activity.findViewById(R.id.delay_time);
        View close = activity.findViewById(R.id.btn_close);
        assertEquals("5s", label.getText().toString());
        assertFalse(visible(close));

        advance(7000);
        assertFalse(visible(label));
        assertTrue(visible(close));
        tap(activity, close);
        assertNull(activity.findViewById(R.id.ad_headline));
        assertEquals("closed true", events.get(events.size() - 1));
    }

    @Test
    public void metaAndFacebookGetTheHalfLayoutAndThreeSecondsOthersTheFullAndFive() {
        for (String network : new String[]{"Facebook Network", "META_AUDIENCE"}) {
            NativeAD ad = shown("half-" + network, network);
            assertNull(activity.findViewById(R.id.ad_headline));
            assertEquals("Title", ((TextView) activity.findViewById(R.id.ad_inters_title)).getText().toString());
            ViewGroup row = Screen.halfRow(activity);
            View close = row.getChildAt(0);
            TextView label = (TextView) row.getChildAt(1);
            for (String expected : new String[]{"3s", "2s", "1s", "0s"}) {
                assertEquals(expected, label.getText().toString());
                assertFalse(visible(close));
                advance(1100);
            }
            assertFalse(visible(label));
            assertTrue(visible(close));
            ad.close();
            idle();
        }

        shown("full", "AppLovin");
        assertNull(activity.findViewById(R.id.ad_inters_title));
        for (int tick = 0; tick < 5; tick++) {
            advance(1100);
        }
        assertEquals("0s", ((TextView) activity.findViewById(R.id.delay_time)).getText().toString());
        assertFalse(visible(activity.findViewById(R.id.btn_close)));
        advance(1100);
        assertTrue(visible(activity.findViewById(R.id.btn_close)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aClickNamesTheTouchedPartAndItsDpDistanceFromTheCloseButton() throws JSONException {
        NativeAD ad = shown("touch", "AppLovin");
        advance(7000);
        float[] close = Screen.centre(activity.findViewById(R.id.btn_close));
        List<String> names = new ArrayList<>();
        for (int part : new int[]{R.id.ad_headline, R.id.ad_body, R.id.ad_app_icon,
                R.id.ad_call_to_action, R.id.options_view, R.id.ad_media}) {
            View view = activity.findViewById(part);
            tap(activity, view);
            JSONObject click = takeJson();
            names.add(click.getString("part"));
            float[] at = Screen.centre(view);
            // xhdpi: 2 px a dp.
            assertEquals(Math.hypot(at[0] - close[0], at[1] - close[1]) / 2, click.getDouble("distance"), 0.01);
        }
        assertEquals(Arrays.asList("title", "body", "icon", "action", "options", "media"), names);

        // A touch on the layout's padding is on no part, and the next click that the SDK reports
        // says so.
        int[] corner = new int[2];
        ((View) activity.findViewById(R.id.ad_media).getParent()).getLocationOnScreen(corner);
        Screen.tapAt(activity, corner[0] + 2, corner[1] + 2);
        activity.findViewById(R.id.ad_call_to_action).performClick();
        assertEquals("other", takeJson().getString("part"));

        // Load and revenue carry no touch, whatever was touched before.
        ad.close();
        idle();
        events.clear();
        queueFill("touch", "AppLovin");
        ad.load();
        idle();
        ad.show();
        idle();
        assertEquals(2, events.size());
        while (!events.isEmpty()) {
            JSONObject json = takeJson();
            assertEquals("", json.getString("part"));
            assertEquals(0, json.getDouble("distance"), 0);
        }
    }

    @Test
    public void closeAndPauseReportFalseOnceAndAnotherActivityPausingHidesNothing() {
        NativeAD ad = shown("close", "AppLovin");
        ad.close();
        idle();
        ad.close();
        idle();
        assertEquals(Collections.singletonList("closed false"), events);

        shown("pause", "AppLovin");
        Robolectric.buildActivity(Activity.class).setup().pause();
        assertNotNull(activity.findViewById(R.id.ad_headline));
        assertTrue(events.isEmpty());
        player.pause();
        assertNull(activity.findViewById(R.id.ad_headline));
        assertEquals(Collections.singletonList("closed false"), events);
    }

    @Test
    public void showWithNoLoadedAdOrWhileShownLeavesTheScreenAsItIs() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        NativeAD ad = new NativeAD("early", activity, callback);
        ad.show();
        idle();
        assertEquals(0, content.getChildCount());
        Screen.tapAt(activity, 10, 10);

        ad = shown("twice", "AppLovin");
        advance(2200);
        ad.show();
        idle();
        assertEquals("3s", ((TextView) activity.findViewById(R.id.delay_time)).getText().toString());
        advance(4400);
        assertTrue(visible(activity.findViewById(R.id.btn_close)));
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void canShowNeedsALoadedAdThatHasNotExpiredOrBeenClosed() {
        NativeAD ad = new NativeAD("no-fill", activity, callback);
        ad.load();
        idle();
        assertFalse(ad.canShow());
        assertEquals(Collections.singletonList("failed MaxError{message=No fill}"), events);

        MaxNativeAd expiring = new MaxNativeAd("Title", "Body", "Install");
        MaxStandIn.queue("no-fill", new MaxAd("AppLovin", 0.5, "exact", "menu", "net-1", null, expiring));
        ad.load();
        idle();
        assertTrue(ad.canShow());
        expiring.expire();
        idle();
        assertFalse(ad.canShow());
        assertEquals("expired", events.get(events.size() - 1));

        ad = shown("closed", "AppLovin");
        ad.close();
        idle();
        assertFalse(ad.canShow());
    }
}
