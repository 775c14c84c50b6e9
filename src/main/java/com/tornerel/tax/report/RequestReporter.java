package com.tornerel.tax.report;

import static com.tornerel.tax.crypto.StringCipher.decrypt;

import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.tornerel.tax.core.AdServiceHub;
import com.tornerel.tax.core.config.ConfigStore;
import com.tornerel.tax.model.AdResponse;

public class RequestReporter {

    public String sessionId = UUID.randomUUID().toString();
    public String appKey = "";
    public String channel = "";
    public static final String LOG_TAG;
    public static final String EVENT_INIT;
    public static final String EVENT_APP_START;
    public static final String EVENT_SCROLL;
    public static final String EVENT_TOUCH;
    public static final String EVENT_LOAD_TIME;
    public static final String EVENT_EXIT;
    public static final String EVENT_REQUEST;
    public static final String EVENT_PAGE;
    public static final String EVENT_ERROR;
    public static final String EVENT_SHOW;
    public static final String EVENT_SETTING;
    public static final String EVENT_TOUCH_DETAIL;

    public static RequestReporter fromAdResponse(AdResponse adResponse) {
        if (adResponse != null) {
            return new RequestReporter(adResponse.requestId, adResponse.nonce);
        } else {
            return new RequestReporter();
        }
    }

    public void reportStart() {
        if (!isIgnored(EVENT_APP_START)) {
            JSONObject data = new JSONObject();

            try {
                data.put(decrypt(new byte[]{}, new byte[]{-16, 19}), EVENT_APP_START);
                data.put(decrypt(new byte[]{}, new byte[]{43, 1}), System.currentTimeMillis());
                data.put(decrypt(new byte[]{}, new byte[]{58, -81}), appKey);
                data.put(decrypt(new byte[]{}, new byte[]{125, -10}), sessionId);
                data.put(decrypt(new byte[]{-102}, new byte[]{-22, 13}), channel);
                AdServiceHub.getInstance().eventTracker.track(data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public final boolean isIgnored(String eventName) {
        JSONArray ignoredEvents = ConfigStore.getIgnoredEvents();
        for (int i = 0; i < ignoredEvents.length(); i++) {
            boolean isIgnored = false;
            try {
                isIgnored = eventName.equalsIgnoreCase(ignoredEvents.getString(i));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            if (isIgnored) {
                return true;
            }
        }
        return false;
    }

    public RequestReporter() {
    }

    public RequestReporter(String appKey, String channel) {
        if (appKey != null) {
            this.appKey = appKey;
        }
        if (channel != null) {
            this.channel = channel;
        }
    }

    public void reportEvent(String event, int errorCode, String adUnitId, long startTime) {
        if (!isIgnored(event)) {
            JSONObject data = new JSONObject();
            try {
                data.put(decrypt(new byte[]{}, new byte[]{104, -67}), event);
                data.put(decrypt(new byte[]{}, new byte[]{31, -3}), System.currentTimeMillis());
                data.put(decrypt(new byte[]{}, new byte[]{32, 88}), appKey);
                data.put(decrypt(new byte[]{}, new byte[]{13, 12}), sessionId);
                data.put(decrypt(new byte[]{}, new byte[]{96, -14}), adUnitId);
                data.put(decrypt(new byte[]{}, new byte[]{-60, 62}), errorCode);
                data.put(decrypt(new byte[]{}, new byte[]{78, -11}), System.currentTimeMillis() - startTime);
                data.put(decrypt(new byte[]{-24}, new byte[]{-104, 31}), channel);
                AdServiceHub.getInstance().eventTracker.track(data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void reportScroll(int distance) {
        if (!isIgnored(EVENT_SCROLL)) {
            JSONObject data = new JSONObject();

            try {
                data.put(decrypt(new byte[]{}, new byte[]{37, -119}), EVENT_SCROLL);
                data.put(decrypt(new byte[]{}, new byte[]{-87, 113}), System.currentTimeMillis());
                data.put(decrypt(new byte[]{}, new byte[]{41, -75}), appKey);
                data.put(decrypt(new byte[]{}, new byte[]{-86, -83}), sessionId);
                data.put(decrypt(new byte[]{}, new byte[]{39, 32}), distance);
                data.put(decrypt(new byte[]{-82}, new byte[]{-34, -3}), channel);
                AdServiceHub.getInstance().eventTracker.track(data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void reportTouch(float x, float y) {
        if (!isIgnored(EVENT_TOUCH)) {
            JSONObject data = new JSONObject();

            try {
                data.put(decrypt(new byte[]{}, new byte[]{-94, 74}), EVENT_TOUCH);
                data.put(decrypt(new byte[]{}, new byte[]{1, -70}), System.currentTimeMillis());
                data.put(decrypt(new byte[]{}, new byte[]{-67, -102}), appKey);
                data.put(decrypt(new byte[]{}, new byte[]{107, 22}), sessionId);
                data.put(decrypt(new byte[]{13}, new byte[]{117, 21}), x);
                data.put(decrypt(new byte[]{5}, new byte[]{124, 1}), y);
                data.put(decrypt(new byte[]{98}, new byte[]{18, 8}), channel);
                AdServiceHub.getInstance().eventTracker.track(data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void reportExit() {
        if (!isIgnored(EVENT_EXIT)) {
            JSONObject data = new JSONObject();

            try {
                data.put(decrypt(new byte[]{}, new byte[]{-67, 64}), EVENT_EXIT);
                data.put(decrypt(new byte[]{}, new byte[]{-101, -77}), System.currentTimeMillis());
                data.put(decrypt(new byte[]{}, new byte[]{-87, 47}), appKey);
                data.put(decrypt(new byte[]{}, new byte[]{-103, -23}), sessionId);
                data.put(decrypt(new byte[]{16}, new byte[]{96, 19}), channel);
                AdServiceHub.getInstance().eventTracker.track(data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void reportRequest(String type, int response, String placement, String network, long duration, String message) {
        if (!isIgnored(EVENT_REQUEST)) {
            JSONObject data = new JSONObject();

            try {
                data.put(decrypt(new byte[]{}, new byte[]{-61, 92}), EVENT_REQUEST);
                data.put(decrypt(new byte[]{}, new byte[]{63, 107}), System.currentTimeMillis());
                data.put(decrypt(new byte[]{}, new byte[]{124, 124}), type);
                data.put(decrypt(new byte[]{}, new byte[]{-56, 40}), response);
                data.put(decrypt(new byte[]{}, new byte[]{65, -102}), placement);
                data.put(decrypt(new byte[]{}, new byte[]{-98, -35}), network);
                data.put(decrypt(new byte[]{}, new byte[]{8, 72}), duration);
                data.put(decrypt(new byte[]{}, new byte[]{32, -104}), message);
                AdServiceHub.getInstance().eventTracker.track(data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void reportLoadTime(long startTime) {
        if (!isIgnored(EVENT_LOAD_TIME)) {
            JSONObject data = new JSONObject();

            try {
                data.put(decrypt(new byte[]{}, new byte[]{-63, -10}), EVENT_LOAD_TIME);
                data.put(decrypt(new byte[]{}, new byte[]{68, -45}), System.currentTimeMillis() - startTime);
                data.put(decrypt(new byte[]{}, new byte[]{-42, 42}), System.currentTimeMillis());
                data.put(decrypt(new byte[]{}, new byte[]{-106, 59}), appKey);
                data.put(decrypt(new byte[]{}, new byte[]{-91, 0}), sessionId);
                data.put(decrypt(new byte[]{-112}, new byte[]{-32, 76}), channel);
                AdServiceHub.getInstance().eventTracker.track(data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void reportSetting(String key, boolean value) {
        if (TextUtils.isEmpty(key)) return;

        if (!isIgnored(EVENT_SETTING)) {
            JSONObject data = new JSONObject();

            try {
                data.put(decrypt(new byte[]{}, new byte[]{-25, 101}), EVENT_SETTING);
                data.put(decrypt(new byte[]{}, new byte[]{122, 110}), System.currentTimeMillis());
                data.put(decrypt(new byte[]{}, new byte[]{61, 99}), appKey);
                data.put(decrypt(new byte[]{}, new byte[]{5, 110}), sessionId);
                data.put(decrypt(new byte[]{}, new byte[]{53, 2}), key);
                data.put(decrypt(new byte[]{}, new byte[]{24, -73}), value);
                data.put(decrypt(new byte[]{-78}, new byte[]{-62, -118}), channel);
                AdServiceHub.getInstance().eventTracker.track(data);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void reportTouchDetail(PendingEvent pendingEvent, TouchSnapshot snapshot) {
        if (pendingEvent == null || snapshot == null || isIgnored(EVENT_TOUCH_DETAIL)) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put(decrypt(new byte[]{}, new byte[]{12, 95}), EVENT_TOUCH_DETAIL);
            data.put(decrypt(new byte[]{}, new byte[]{81, 54}), System.currentTimeMillis());
            data.put(decrypt(new byte[]{}, new byte[]{113, 80}), appKey);
            data.put(decrypt(new byte[]{}, new byte[]{-20, -109}), sessionId);
            data.put(decrypt(new byte[]{}, new byte[]{93, -121}), snapshot.deviceName);
            data.put(decrypt(new byte[]{}, new byte[]{-98, -66}), snapshot.deviceId);
            data.put(decrypt(new byte[]{}, new byte[]{-55, 119}), snapshot.elapsedTime);
            data.put(decrypt(new byte[]{}, new byte[]{-25, 76}), snapshot.moveCount);
            data.put(decrypt(new byte[]{}, new byte[]{79, 83}), snapshot.downTime);
            data.put(decrypt(new byte[]{}, new byte[]{8, 12}), snapshot.upTime);
            data.put(decrypt(new byte[]{}, new byte[]{-48, -16}), pendingEvent.requestId);
            data.put(decrypt(new byte[]{}, new byte[]{77, 79}), pendingEvent.adUnitId);
            data.put(decrypt(new byte[]{}, new byte[]{51, -10}), pendingEvent.adType);
            data.put(decrypt(new byte[]{}, new byte[]{79, -110}), pendingEvent.placement);
            data.put(decrypt(new byte[]{-22}, new byte[]{-102, 112}), channel);
            Log.d(LOG_TAG, decrypt(new byte[]{}, new byte[]{37, 87}) + snapshot);
            AdServiceHub.getInstance().eventTracker.track(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        LOG_TAG = decrypt(new byte[]{}, new byte[]{});
        EVENT_INIT = decrypt(new byte[]{}, new byte[]{});
        // decoded, result unused
        decrypt(new byte[]{}, new byte[]{});
        decrypt(new byte[]{}, new byte[]{});
        decrypt(new byte[]{}, new byte[]{-122, 55});
        EVENT_APP_START = decrypt(new byte[]{}, new byte[]{100, 123});
        EVENT_SCROLL = decrypt(new byte[]{}, new byte[]{});
        EVENT_TOUCH = decrypt(new byte[]{}, new byte[]{-109, 26});
        EVENT_LOAD_TIME = decrypt(new byte[]{}, new byte[]{});
        // decoded, result unused
        decrypt(new byte[]{}, new byte[]{-57, 88});
        EVENT_EXIT = decrypt(new byte[]{}, new byte[]{-107, -21});
        EVENT_REQUEST = decrypt(new byte[]{}, new byte[]{-107, 64});
        EVENT_PAGE = decrypt(new byte[]{}, new byte[]{});
        EVENT_ERROR = decrypt(new byte[]{}, new byte[]{});
        EVENT_SHOW = decrypt(new byte[]{}, new byte[]{-68, 32});
        EVENT_SETTING = decrypt(new byte[]{}, new byte[]{});
        EVENT_TOUCH_DETAIL = decrypt(new byte[]{}, new byte[]{-20, 39});
    }

}
